package com.ellebex.superoperty;

public interface Domain {
	public String getName();
	public String getDomain();
	public String getDisplayDomain();
}
