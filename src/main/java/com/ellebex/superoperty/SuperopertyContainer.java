package com.ellebex.superoperty;

import com.ellebex.superoperty.event.SuperopertyChangeEvent;
import com.ellebex.superoperty.event.SuperopertyChangeListener;
import com.ellebex.superoperty.event.SuperopertyContainerListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Container to hold and store a set of superoperties and their MetaProperties.
 */
public class SuperopertyContainer {
	private final Map<String, MetaProperty> _metaProps;
	private final Map<MetaProperty, BaseProperty> _baseProps;
	private final Map<String, Map<MetaProperty, DomainProperty>> _domainToProps;

	private final List<SuperopertyContainerListener> _containerListeners;
	private final SuperopertyChangeListener _anyChangeListener;

	private final DomainHierarchyResolver _hierarchyResolver;

	/**
	 * Creates a container without any domain hierarchy.
	 */
	public SuperopertyContainer() {
		this(new DomainHierarchyResolver() {

			@Override
			public String getParentDomainFor(String domain) {
				return null;
			}
		});
	}

	/**
	 * Creates a container with the given domain hierarchy.
	 */
	public SuperopertyContainer(final DomainHierarchyResolver hierarchyResolver) {
		_hierarchyResolver = hierarchyResolver;

		_metaProps = Collections.synchronizedMap(new TreeMap<String, MetaProperty>());
		_baseProps = Collections.synchronizedMap(new HashMap<MetaProperty, BaseProperty>());
		_domainToProps = Collections.synchronizedMap(new HashMap<String, Map<MetaProperty, DomainProperty>>());

		_containerListeners = new ArrayList<SuperopertyContainerListener>();
		_anyChangeListener = this::fireSuperopertyChangeEvent;
	}

	public MetaProperty getMetaProperty(String name) {
		if (name == null) {
			throw new NullPointerException("[null] given for name");
		}
		return _metaProps.get(name);
	}

	public Collection<MetaProperty> getMetaProperties() {
		return Collections.unmodifiableCollection(_metaProps.values());
	}

	public BaseProperty getBaseProperty(MetaProperty meta) {
		return _baseProps.get(meta);
	}

	public DomainProperty getDomainProperty(MetaProperty meta, String domain) {
		if (meta.getInheritance() == InheritanceType.FINAL) {
			return null;
		}
		BaseProperty baseProp = getBaseProperty(meta);
		if (baseProp == null) {
			return null;
		}
		return getOrCreateDomainProperty(meta, domain, null);
	}

	public DomainProperty getDomainPropertyOrNull(MetaProperty meta, String domain) {
		if (meta.getInheritance() == InheritanceType.FINAL) {
			return null;
		}
		BaseProperty baseProp = getBaseProperty(meta);
		if (baseProp == null) {
			return null;
		}
		Map<MetaProperty, DomainProperty> perdomain = _domainToProps.get(domain);
		if (perdomain == null) {
			return null;
		}
		return perdomain.get(meta);
	}

	public Collection<DomainProperty> getDomainProperties(MetaProperty meta) {
		List<DomainProperty> result = new ArrayList<DomainProperty>(_domainToProps.size());

		for (Map<MetaProperty, DomainProperty> map : _domainToProps.values()) {
			DomainProperty domProp = map.get(meta);
			if (domProp != null) {
				result.add(domProp);
			}
		}
		return result;
	}

	public void addSuperopertyContainerListener(SuperopertyContainerListener sl) {
		_containerListeners.add(sl);
	}

	public void removeSuperopertyContainerListener(SuperopertyContainerListener sl) {
		_containerListeners.remove(sl);
	}

	/**
	 * Get a MetaProperty by its name, or create a new one. If it already exists,
	 * its description is updated and its value converter class is changed. This
	 * may result in properties that already have a value becoming incompatible
	 * with the new value converter. In that case, an exception may be thrown.
	 */
	public MetaProperty getOrCreateMetaProperty(
			String name,
			Class<? extends PropertyStringConverter> converter,
			String config,
			String description,
			InheritanceType inherit) {
		if (name == null) {
			throw new IllegalArgumentException("Property-Name cannot be null!");
		}
		MetaProperty result;
		boolean isCreated;
		
		if (_metaProps.containsKey(name)) {
			result = _metaProps.get(name);
			isCreated = false;
		} else {
			result = new MetaProperty(name);
			isCreated = true;
		}

		if (!result.isFinallyDefined()) {

			// update description
			// TODO: should we do this also for finally defined Properties?
			result.setDescription(description);

			boolean anyChange = result.setAndCheckConverterClass(converter, config);

			// may be called only after converter class was set.
			// therefore this check must be done afterwards,
			// since setAndCheckConverterClass may throw an exception.
			// TODO Can we allow a final property to also allow changing its
			// converter class?
			result.setInheritance(inherit);

			if (anyChange) {
				// check value
				// if there is some inconsistency, Exceptions
				// may be thrown!
				reCheckAllProperties(result);
			}
		}

		if (isCreated) {
			// now that everything is OK, store the new MetaProperty permanently.
			_metaProps.put(name, result);
		}

		return result;
	}

	public Property getOrCreateProperty(MetaProperty meta, String domain, String defaultValue) {
		if (domain == null) {
			return getOrCreateBaseProperty(meta, defaultValue);
		} else {
			return getOrCreateDomainProperty(meta, domain, defaultValue);
		}
	}

	/**
	 * Gets the base Property for a MetaProperty, or creates a new base Property,
	 * using the given defaultValue, if the property does not yet exist.
	 */
	private BaseProperty getOrCreateBaseProperty(MetaProperty meta, String defaultValue) {

		BaseProperty property;
		if (_baseProps.containsKey(meta)) {
			property = _baseProps.get(meta);
		} else {
			property = new BaseProperty(meta);
			property.setStringValue(defaultValue);
			property.addSuperopertyChangeListener(_anyChangeListener);
			_baseProps.put(meta, property);
		}
		return property;
	}

	/**
	 * Gets a Domain Property for a MetaProperty, or creates a new Domain Property
	 * if the property does not yet exist for the given domain. Missing parent
	 * properties are created using the given defaultValue.
	 */
	private DomainProperty getOrCreateDomainProperty(final MetaProperty meta, final String domain,
			final String defaultValue) throws FinalOverrideException {
		if (meta.getInheritance() == InheritanceType.FINAL) {
			// can't define a domain-property for a final meta property.
			throw new FinalOverrideException(meta, "attemt to override property for domain '" + domain + "'");
		}

		Map<MetaProperty, DomainProperty> domainPropNames = _domainToProps.get(domain);
		if (domainPropNames == null) {
			domainPropNames = new HashMap<MetaProperty, DomainProperty>();
			_domainToProps.put(domain, domainPropNames);
		}

		DomainProperty domainProperty;
		if (domainPropNames.containsKey(meta)) {
			domainProperty = domainPropNames.get(meta);
		} else {
			// find parent domain
			Property parent = getOrCreateProperty(meta, _hierarchyResolver.getParentDomainFor(domain), defaultValue);
			domainProperty = new DomainProperty(parent, domain);
			domainProperty.addSuperopertyChangeListener(_anyChangeListener);
			domainPropNames.put(meta, domainProperty);
		}

		return domainProperty;
	}

	/**
	 * Define a new property that does not have any Domain-specific overrides. This is a shortcut
	 * for creating a final Property and a base property.
	 */
	public Property defineFinalProperty(final String name, Class<? extends PropertyStringConverter> converter,
			final String config, final String description, final String defaultValue) {
		MetaProperty meta = getOrCreateMetaProperty(name, converter, config, description, InheritanceType.FINAL);
		if (meta.isFinallyDefined()) {
			throw new IllegalStateException(meta.getName() + ": cannot define property twice");
		}
		Property result = getOrCreateBaseProperty(meta, defaultValue);
		meta.lockValues();
		return result;
	}

	/**
	 * Re-checks the base property and all domain properties with a local value of the
	 * given MetaProperty. This is necessary, if the converter-class for this property
	 * has been changed.
	 */
	private void reCheckAllProperties(MetaProperty meta) throws IllegalArgumentException {
		reCheckProperty(getBaseProperty(meta));

		for (DomainProperty domProp : getDomainProperties(meta)) {
			if (!domProp.isValueInherited()) {
				reCheckProperty(domProp);
			}
		}
	}

	private void reCheckProperty(Property prop) throws IllegalArgumentException {
		if (prop == null) {
			return;
		}
		prop.setStringValue(prop.getStringValue());
	}

	private void fireSuperopertyChangeEvent(SuperopertyChangeEvent event) {
		for (SuperopertyContainerListener listener : _containerListeners) {
			listener.anyPropertyChange(this, event);
		}
	}
}
