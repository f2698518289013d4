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
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Container to hold and store a set of superoperties and their MetaProperties.
 * 
 * Holds meta properties by name, one base property per meta, and per-domain overrides. Every
 * property change is forwarded to the container listeners.
 */
public class SuperopertyContainer {
	
	private final Map< String, MetaProperty > 				_metaProps;
	
	private final Map< MetaProperty, BaseProperty > 		_baseProps;

	private final Map< String, Map<MetaProperty, DomainProperty> > 	_domainToProps;
	
	private final List< SuperopertyContainerListener > 		_containerListeners;
	
	private final SuperopertyChangeListener 				_anyChangeListener;
	
	private final DomainHierarchyResolver					_hierarchyResolver;
	
	/**
	 * Creates a container without any domain hierarchy.
	 */
	public SuperopertyContainer() {
		// With no hierarchy, every domain property's parent is the base property.
		this(new DomainHierarchyResolver() {
			
			@Override
			public String getParentDomainFor(final String domain) {
				return null;
			}
		});
	}
	
	/**
	 * Creates a container with the given domain hierarchy.
	 */
	public SuperopertyContainer(final DomainHierarchyResolver hierarchyResolver) {
		
		_hierarchyResolver =  hierarchyResolver;

		// TreeMap keeps getMetaProperties in name order.
		_metaProps = Collections.synchronizedMap(new TreeMap<>());
		_baseProps = Collections.synchronizedMap(new HashMap<>());
		_domainToProps = Collections.synchronizedMap(new HashMap<>());

		_containerListeners = new CopyOnWriteArrayList<>();
		
		// One shared listener is attached to every property created here, so any property change
		// reaches all container listeners.
		_anyChangeListener = (event) -> {
			fireSuperopertyChangeEvent(event);
		};
		
	}
	
	public MetaProperty getMetaProperty(final String name) {
		if (name == null) {
			throw new NullPointerException("[null] given for name");
		}
		return _metaProps.get(name);
	}
	
	public Collection< MetaProperty > getMetaProperties() {
		return Collections.unmodifiableCollection( _metaProps.values() );
	}

	public BaseProperty getBaseProperty(final MetaProperty meta) {
		return _baseProps.get(meta);
	}
	
	/**
	 * Returns null for FINAL metas or when no base property exists. Otherwise it creates the
	 * domain property, and any missing ancestors, on demand.
	 */
	public DomainProperty getDomainProperty(final MetaProperty meta, final String domain) {
		if (meta.getInheritance() == InheritanceType.FINAL) {
			return null;
		}
		if (getBaseProperty(meta) == null) {
			return null;
		}
		return getOrCreateDomainProperty(meta, domain, null);
	}

	/**
	 * Lookup only; never creates anything.
	 */
	public DomainProperty getDomainPropertyOrNull(final MetaProperty meta, final String domain) {
		if (meta.getInheritance() == InheritanceType.FINAL) {
			return null;
		}
		if (getBaseProperty(meta) == null) {
			return null;
		}
		Map<MetaProperty, DomainProperty> perdomain = _domainToProps.get(domain);
		if (perdomain == null) {
			return null;
		}
		return perdomain.get(meta);
	}

	/**
	 * One entry per domain that overrides meta, returned as a new list.
	 */
	public Collection< DomainProperty > getDomainProperties(final MetaProperty meta) {
		List< DomainProperty > result = new ArrayList<DomainProperty>(_domainToProps.size());
		for (Map<MetaProperty, DomainProperty> map : _domainToProps.values()) {
			DomainProperty domProp = map.get(meta);
			if (domProp != null) {
				result.add(domProp);
			}
		}
		return result;
	}

	public void addSuperopertyContainerListener(final SuperopertyContainerListener listener) {
		_containerListeners.add(listener);
	}
	
	public void removeSuperopertyContainerListener(final SuperopertyContainerListener listener) {
		_containerListeners.remove(listener);
	}
	
	/**
	 * Get a MetaProperty by its name, or create a new one. If it already exists,
	 * its description is updated and its value converter class is changed. This
	 * may result in properties that already have a value becoming incompatible
	 * with the new value converter. In that case, an exception may be thrown.
	 */
	public MetaProperty getOrCreateMetaProperty(final String name, 
	        final Class< ? extends PropertyStringConverter > converter, 
	        final String converterConfig, final String description,
	        final InheritanceType inherit) {
		if (name == null) {
			throw new IllegalArgumentException("Property-Name cannot be null!");
		}
		
		// Wenn es das Merkmal schon gibt, wird es wiederverwendet,
		// sonst müssen wir das neue anlegen.
		
		MetaProperty result;
		boolean isCreated;
		if (_metaProps.containsKey(name)) {
			result = _metaProps.get( name );
			isCreated = false;
		}
		else {
			result = new MetaProperty(name);
			isCreated = true;
		}
		
		// Once finally defined, later calls change nothing and just return the existing meta.
		if ( !result.isFinallyDefined() ) {
			
			// update description
			// TODO: should we do this also for finally defined Properties?
			result.setDescription(description);

			// Wenn Converter-Änderung, dann muss alles neu überprüft werden.
			boolean anyChange = result.setAndCheckConverterClass(converter, converterConfig);
			
			// may be called only after converter class was set.
			// therefore this check must be done afterwards,
			// since setAndCheckConverterClass may throw an exception.
			// TODO Can we allow a final property to also allow changing its
			// converter class?
			result.setInheritance(inherit);
			
			// A new meta has no properties yet, so the recheck finds nothing. For an existing
			// meta, a stored value rejected by the new converter throws IllegalArgumentException
			// after the meta is already changed.
			if (anyChange) {
				// check value
				// if there is some inconsistency, Exceptions
				// may be thrown!
				reCheckAllProperties(result);
			}
			
		}
		
		// Only a new meta is registered, so the instance under a name never changes.
		if (isCreated) {
			// now that everything is OK, store the new MetaProperty permanently.
			_metaProps.put(name, result);
		}
		
		return result;
	}
	
	
	/**
	 * BaseProperty für domain === null, sonst DomainProperty.
	 * Achtung: Es wird nur überprüft, dass das finale... nicht überschrieben wird.
	 * Wenn das Property existiert, dann wird der default-value ignoriert!
	 * Das heißt diese Funktion darf nicht zum setzen verwendet werden!
	 */
	public Property getOrCreateProperty(final MetaProperty meta, final String domain, 
	        final String defaultValue) {
		if (domain == null) {
			return getOrCreateBaseProperty(meta, defaultValue);
		}
		else {
			return getOrCreateDomainProperty(meta, domain, defaultValue);
		}
	}
	
	/**
	 * Gets the base Property for a MetaProperty, or creates a new base Property,
	 * using the given defaultValue, if the property does not yet exist.
	 * defaultValue is applied only when the base property is created here.
	 */
	private BaseProperty getOrCreateBaseProperty(final MetaProperty meta, final String defaultValue) {
		BaseProperty property; 
		if (_baseProps.containsKey(meta)) {
			property = _baseProps.get(meta);
		}
		else {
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
			throw new FinalOverrideException(meta, "attemt to override property for domain '" +
			        domain + "'");
		}
		
		DomainProperty domainProperty;
		Map< MetaProperty, DomainProperty > domainProps = _domainToProps.get( domain );
		// The inner map for a domain is created on first use.
		if (domainProps == null) {
			domainProps = new HashMap<>();
			_domainToProps.put(domain, domainProps);
		}
		
		if (domainProps.containsKey(meta)) {
			domainProperty = domainProps.get(meta);
		}
		else {
			// find parent domain
			// Recursion walks up via the resolver until the parent is null, that is, the base
			// property. For "child" → "parent" → null, asking for "child" also creates "parent"
			// and the base if missing. defaultValue matters only if the base is new. A cycle in
			// the resolver overflows the stack.
			Property parent = getOrCreateProperty(meta, _hierarchyResolver.getParentDomainFor( domain ), defaultValue);
			
			domainProperty = new DomainProperty(parent, domain);
			
			domainProperty.addSuperopertyChangeListener(_anyChangeListener);
			
			domainProps.put(meta, domainProperty);
		}
		return domainProperty;
	}

	/**
	 * Define a new property that does not have any Domain-specific overrides. This is a shortcut
	 * for creating a final Property and a base property.
	 */
	public Property defineFinalProperty(final String name, 
	        final Class< ? extends PropertyStringConverter > converter,
	        final String converterConfig, final String description,
	        final String defaultValue) {
		
		MetaProperty meta = getOrCreateMetaProperty(name, converter, converterConfig, description, InheritanceType.FINAL);
		
		// A second definition under the same name throws.
		if (meta.isFinallyDefined()) {
			throw new IllegalStateException(meta.getName() + ": cannot define property twice");
		}
		
		// An already existing base property keeps its value; defaultValue is then ignored.
		Property result = getOrCreateBaseProperty(meta, defaultValue);
		
		// Lock only after the base property holds its value.
		meta.lockValues();
		
		return result;
	}
	
	/**
	 * Re-checks the base property and all domain properties with a local value of the
	 * given MetaProperty. This is necessary, if the converter-class for this property
	 * has been changed.
	 */
	private void reCheckAllProperties(final MetaProperty meta) throws IllegalArgumentException {
		
		reCheckProperty(getBaseProperty(meta));
		
		for (DomainProperty domProp : getDomainProperties(meta)) {
			// Inherited values come from the parent, which is checked on its own.
			if ( !domProp.isValueInherited() ) {
				// Nur prüfen, wenn der Wert nicht vom übergeordneten Property
				// geerbt wird!
				reCheckProperty(domProp);
			}
		}
	}
	
	private void reCheckProperty( final Property prop ) throws IllegalArgumentException {
		if  (prop == null ) {
			return;
		}
		// Writing the value back runs it through the current converter; an invalid value throws.
		prop.setStringValue(prop.getStringValue());
	}

	private void fireSuperopertyChangeEvent(final SuperopertyChangeEvent event) {
		// Listeners are called in registration order on the caller's thread.
		for (SuperopertyContainerListener listener : _containerListeners) {
			listener.anyPropertyChange(this, event);
		}
	}
	
}
