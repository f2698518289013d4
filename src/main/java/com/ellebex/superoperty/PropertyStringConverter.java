package com.ellebex.superoperty;

import com.ellebex.superoperty.editor.UIEditorFactory;

/**
 * Checks and converts a property's string form, and makes its editor.
 */
public interface PropertyStringConverter {

	/**
	 * Called once, right after the converter is created.
	 */
	public void setConfiguration(String configuration) throws IllegalArgumentException;

	/**
	 * Returns the normalized form of a valid string.
	 */
	public String checkValid(String stringRepresentation) throws IllegalArgumentException;

	public Object convertToObject(String stringRepresentation);

	public String convertFromObject(Object object) throws ClassCastException;

	public UIEditorFactory getEditorFactory();
}
