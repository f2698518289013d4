package com.ellebex.superoperty.editor;

import org.wings.STextField;

/**
 * Makes text fields with a tooltip that take at most a given number of characters.
 */
public class StringEditorFactory implements UIEditorFactory {

	private final String _tooltip;
	private final int _maxLength;

	public StringEditorFactory(final String tooltip, final int maxLength) {
		_tooltip = tooltip;
		_maxLength = maxLength;
	}

	@Override
	public STextField createEditor(final String value) {
		STextField field = new STextField(value);
		field.setToolTipText(_tooltip);
		field.setMaxColumns(_maxLength);
		return field;
	}
}
