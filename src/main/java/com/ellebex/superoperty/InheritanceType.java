package com.ellebex.superoperty;

/**
 * Whether domains may override a property's base value.
 */
public enum InheritanceType {
	FINAL,
	OVERRIDABLE
}
