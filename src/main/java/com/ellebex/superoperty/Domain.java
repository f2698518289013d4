/*
 * Read-only contract exposing three strings: a name, a domain and a display domain.
 */
package com.ellebex.superoperty;

public interface Domain {
	public String getName();
	public String getDomain();
	public String getDisplayDomain();
}
