package com.ellebex.superoperty;

/**
 * Parent lookup lets a domain property inherit from its ancestor chain.
 */
public interface DomainHierarchyResolver {
	/**
	 * Returns the parent domain of the given domain, or null for the base level.
	 */
	public String getParentDomainFor(String domain);
}
