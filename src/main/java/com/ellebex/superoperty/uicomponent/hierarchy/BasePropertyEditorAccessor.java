/*
 * Callback through which a hierarchy panel has its owner show the base settings.
 */
package com.ellebex.superoperty.uicomponent.hierarchy;

public interface BasePropertyEditorAccessor { 

    public void showBasisPropertyPanel();
}
