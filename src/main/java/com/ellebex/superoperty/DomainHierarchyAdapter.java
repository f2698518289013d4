/*
 * Adds to parent lookup several queries keyed by a domain string: display name, child domains,
 * overridden properties and a root check.
 */
package com.ellebex.superoperty;

import java.util.List;

public interface DomainHierarchyAdapter extends DomainHierarchyResolver {

	public String getDisplayName(String domain);

	public List<Domain> getChildDomains(String domain);
	
	public List<Domain> getNonSuperopertyChildDomains(String domain);

	public List<Property> getOverriddenProperties(String domain);

	public boolean isRootDomain(String domain);
}
