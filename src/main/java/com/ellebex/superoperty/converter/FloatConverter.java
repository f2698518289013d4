/*
 * Validates and converts float property values held as strings, within bounds set by a small
 * configuration string. setConfiguration sets the bounds and the tooltip. checkValid parses a
 * string, checks it against those bounds and returns a normalized text, which convertToObject
 * turns into a Float. getEditorFactory builds a string editor from the stored tooltip and a fixed
 * length.
 */
package com.ellebex.superoperty.converter;

import com.ellebex.superoperty.PropertyStringConverter;
import com.ellebex.superoperty.editor.StringEditorFactory;
import com.ellebex.superoperty.editor.UIEditorFactory;

public class FloatConverter implements PropertyStringConverter {
	
	/**
	 * The defaults are the int range, with exclusive bounds.
	 */
	private boolean _minInclusive = false;
	private boolean _maxInclusive = false;
	private float _minValue = Integer.MIN_VALUE;
	private float _maxValue = Integer.MAX_VALUE;
	private String _tooltip;
	private final int _maxLength = 10;

	@Override
	public void setConfiguration(final String configuration) throws IllegalArgumentException {
		// The formats are "<x" or "<=x" (upper bound), ">x" or ">=x" (lower bound), and "a..b"
		// (both inclusive). Null or blank keeps the default bounds.
		String config = configuration;
		
		// Reset every bound first so a new configuration never inherits a bound from the previous
		// call.
		_minInclusive = false;
		_maxInclusive = false;
		_minValue = Integer.MIN_VALUE;
		_maxValue = Integer.MAX_VALUE;

		if (config != null) {
			
			config = config.trim();
			if (config.length() > 0) {
				
				int pos = 0;
				char firstChar = config.charAt(pos);
				boolean isEquals = (config.charAt(pos+1) == '=');
				
				// Skip the '=' so the number starts at pos+1 in both forms: for "<=5", pos becomes
				// 1 and substring(2) yields "5", an inclusive upper bound.
				if (isEquals) {
					pos++;
				}
				
				if (firstChar == '<') {
					// Obergrenze, mit '=' inklusive
					_maxValue = Float.parseFloat(config.substring(pos+1).trim()); 
					_maxInclusive = isEquals;
				}
				else if (firstChar == '>') {
					_minValue = Float.parseFloat(config.substring(pos+1).trim()); 
					_minInclusive = isEquals;
				}
				else {
					// For "1..3", pos is 1, so the lower bound parses "1" and the upper bound
					// parses from index 3, giving "3".
					pos = config.indexOf("..");
					_minValue = Float.parseFloat(config.substring(0,pos).trim()); 
					_maxValue = Float.parseFloat(config.substring(pos+2).trim());
					_minInclusive = true;
					_maxInclusive = true;
				}
				
			}
			
		}
		
		// A one-sided bound is compared with the other side's default, so "<-3e9" fails here
		// because it lies below the default minimum.
		if (_maxValue < _minValue) {
			throw new IllegalArgumentException("Obere Grenze kleiner als untere ("+_maxValue+"!>"+_minValue+")");
		}

		// The trimmed configuration, or null, becomes the editor tooltip.
		_tooltip = config;
	}

	@Override
	public String checkValid(final String stringRepresentation) throws IllegalArgumentException {
		if (stringRepresentation == null) {
			throw new IllegalArgumentException("Wert darf nicht null sein!");
		}
		
		float value = 0;
		try {
			value = Float.parseFloat(stringRepresentation.trim());
		}
		catch (RuntimeException e) {
			throw new IllegalArgumentException("'" + stringRepresentation + "' ist keine Zahl!" + e);
		}
		
		// Exclusive bounds reject equality, so with the defaults the extreme int values themselves
		// are refused.
		if (_minInclusive) {
			if (value < _minValue) {
				throw new IllegalArgumentException("'" + stringRepresentation + "' ist kleiner als der Minimal-Wert ("+_minValue+")!");
			}
		}
		else {
			if (value <= _minValue) {
				throw new IllegalArgumentException("'" + stringRepresentation + "' ist kleiner oder gleich dem Minimal-Wert ("+_minValue+")!");
			}
		}

		if (_maxInclusive) {
			if (value > _maxValue) {
				throw new IllegalArgumentException("'" + stringRepresentation + "' ist größer als der Maximal-Wert ("+_maxValue+")!");
			}
		}
		else {
			if (value >= _maxValue) {
				throw new IllegalArgumentException("'" + stringRepresentation + "' ist größer oder gleich dem Maximal-Wert ("+_maxValue+")!");
			}
		}
		
		// Returns the float's own text, so " 2 " comes back as "2.0".
		return String.valueOf( value );
	}


	@Override
	public Object convertToObject(final String stringRepresentation) {
		// Parses the normalized text from checkValid, so invalid input throws
		// IllegalArgumentException here too.
		return Float.valueOf( checkValid( stringRepresentation ) );
	}
	
	@Override
	public String convertFromObject(final Object object)
			throws ClassCastException {
		return object.toString();
	}

	@Override
	public UIEditorFactory getEditorFactory() {
		return new StringEditorFactory(_tooltip, _maxLength);
	}
}
