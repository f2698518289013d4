package com.ellebex.superoperty;

import java.util.List;

/**
 * Adds domain queries, each keyed by a domain string, to parent lookup.
 */
public interface DomainHierarchyAdapter extends DomainHierarchyResolver {
	
	String getDisplayName(String domain);
	
	List< Domain > getChildDomains(String domain);
	
	List< Domain > getNonSuperopertyChildDomains(String domain);

	List< Property > getOverriddenProperties(String domain);
	
	boolean isRootDomain(String domain);
	
}
