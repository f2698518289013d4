// Stand-in for wingS (org.wings), which no registry serves: it keeps what its callers set and renders no HTML.
package org.wings;

import javax.swing.table.TableModel;

import org.wings.table.STableCellRenderer;

/**
 * Keeps its model and renderer; the layout hints are for a renderer this stand-in does not have.
 */
public class STable extends SComponent {

    private TableModel _model;
    private STableCellRenderer _defaultRenderer;

    public TableModel getModel() {
        return _model;
    }

    public void setModel(final TableModel model) {
        _model = model;
    }

    public STableCellRenderer getDefaultRenderer() {
        return _defaultRenderer;
    }

    public void setDefaultRenderer(final STableCellRenderer renderer) {
        _defaultRenderer = renderer;
    }

    public void setHeaderVisible(final boolean visible) {
    }

    public void setShowGrid(final boolean showGrid) {
    }

    public void setSelectionMode(final int mode) {
    }

    public void setIntercellPadding(final SDimension padding) {
    }

    public void setIntercellSpacing(final SDimension spacing) {
    }
}
