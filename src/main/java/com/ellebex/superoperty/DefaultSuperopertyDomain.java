/*
 * Mutable implementation of Domain that returns three strings stored by the constructor; each
 * setter replaces one of them, so later getter calls return the new value.
 */
package com.ellebex.superoperty;

public class DefaultSuperopertyDomain implements Domain {
	
	private String _name;
	private String _domain;
	private String _displayDomain;

	/**
	 * No argument is checked, so null values are stored and later returned unchanged.
	 */
	public DefaultSuperopertyDomain(final String name, final String domain, final String displayDomain) {
		_name = name;
		_domain = domain;
		_displayDomain = displayDomain;
	}

	@Override
	public String getDisplayDomain() {
		return _displayDomain;
	}

	public void setDisplayDomain(final String displayDomain) {
		_displayDomain = displayDomain;
	}

	@Override
	public String getDomain() {
		return _domain;
	}

	public void setDomain(final String domain) {
		_domain = domain;
	}

	@Override
	public String getName() {
		return _name;
	}

	public void setName(final String name) {
		_name = name;
	}
}
