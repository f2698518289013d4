package com.ellebex.superoperty;

public interface DomainHierarchyResolver {
	public String getParentDomainFor(String domain);
}
