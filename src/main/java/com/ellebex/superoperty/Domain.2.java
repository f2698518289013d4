package com.ellebex.superoperty;

/**
 * Read-only view of a domain; implementations may still be mutable.
 */
public interface Domain {

	String getName();
	
	String getDomain();
	
	String getDisplayDomain();
}
