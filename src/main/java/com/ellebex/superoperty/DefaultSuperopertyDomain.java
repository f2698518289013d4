package com.ellebex.superoperty;

public class DefaultSuperopertyDomain implements Domain {

	private String _name;
	private String _domain;
	private String _displayDomain;

	public DefaultSuperopertyDomain(String name, String domain, String displayDomain) {
		_name = name;
		_domain = domain;
		_displayDomain = displayDomain;
	}

	public String getDisplayDomain() {
		return _displayDomain;
	}

	public void setDisplayDomain(String _displayDomain) {
		this._displayDomain = _displayDomain;
	}

	public String getDomain() {
		return _domain;
	}

	public void setDomain(String _domain) {
		this._domain = _domain;
	}

	public String getName() {
		return _name;
	}

	public void setName(String _name) {
		this._name = _name;
	}

}
