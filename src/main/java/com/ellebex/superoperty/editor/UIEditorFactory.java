package com.ellebex.superoperty.editor;

import org.wings.STextField;

/**
 * Makes the editor for a converter's values.
 */
public interface UIEditorFactory {

	/**
	 * Makes an editor that shows the given value; its text is what the user entered.
	 */
	public STextField createEditor(String value);
}
