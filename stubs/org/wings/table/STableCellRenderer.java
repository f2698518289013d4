// Stand-in for wingS (org.wings), which no registry serves: it keeps what its callers set and renders no HTML.
package org.wings.table;

import org.wings.SComponent;
import org.wings.STable;

public interface STableCellRenderer {

    /**
     * The component that shows one cell's value.
     */
    SComponent getTableCellRendererComponent(STable table, Object value, boolean selected, int row, int col);
}
