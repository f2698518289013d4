/*
 * Lists the non-superoperty child domains of one domain in a one-column table, one centred plain
 * name per row, with no buttons or links. The constructor fetches the children from the adapter
 * and hands them to the model. The renderer then draws each row as text.
 */
package com.ellebex.superoperty.uicomponent.hierarchy;

import com.ellebex.superoperty.Domain;
import com.ellebex.superoperty.DomainHierarchyAdapter;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.List;

import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import org.wings.SComponent;
import org.wings.SDimension;
import org.wings.SLabel;
import org.wings.SPanel;
import org.wings.STable;
import org.wings.style.CSSProperty;
import org.wings.table.STableCellRenderer;

@SuppressFBWarnings(value="SE_BAD_FIELD", justification="superoperty session should not be serialized")
public class NonSuperopertyClientOverviewPanel extends SPanel {

    private static final long serialVersionUID = 3691037681748358457L;
    private final DomainTable _table;
    private final DomainHierarchyAdapter _adapter;

    public NonSuperopertyClientOverviewPanel(final String domain, final DomainHierarchyAdapter adapter) {

        _adapter = adapter;
        List<Domain> clients = _adapter.getNonSuperopertyChildDomains(domain);

        _table = new DomainTable();
        _table.setValues(new DomainTableModel(clients));

        add(_table);
    }

    public static class DomainTable extends STable {

        private static final long serialVersionUID = 3691037681748358457L;

        public DomainTable() {
            setHeaderVisible(false);
            setShowGrid(false);
            // -1: no row selection
            setSelectionMode(-1);
            setIntercellPadding(new SDimension("4", "4"));
            setIntercellSpacing(new SDimension("1", "1"));
            setDefaultRenderer(new DomainTableCellRenderer());

            setAttribute(SELECTOR_ALL, CSSProperty.WIDTH, "100%");
        }

        public void setValues(final TableModel tableModel) {
            setModel(tableModel);
        }
    }

    /**
     * With one column, the row count equals the list size, and a null list gives no rows.
     */
    public static class DomainTableModel extends AbstractTableModel {

        private static final long serialVersionUID = 3691037681748358457L;
        private static final int COL_COUNT = 1;

        private final List<Domain> _affiliates;

        public DomainTableModel(final List<Domain> affiliates) {
            _affiliates = affiliates;
        }

        @Override
        public int getColumnCount() {
            return COL_COUNT;
        }

        @Override
        public int getRowCount() {
            // The local holds the row count: entries divided by columns, rounded up, and zero for
            // a null list.
            int cols = 0;
            if (_affiliates != null) {
                cols = _affiliates.size() / getColumnCount();
                if (_affiliates.size() % getColumnCount() > 0) {
                    cols++;
                }
            }
            return cols;
        }

        @Override
        public Object getValueAt(final int rowIndex, final int columnIndex) {
            // With one column the index equals the row; indexes past the list's end give an empty
            // string.
            int index = rowIndex * COL_COUNT + columnIndex;
            if (index < _affiliates.size()) {
                return _affiliates.get(index);
            } else {
                return "";
            }
        }
    }

    /**
     * Shares one label across all cells, resetting its alignment and text on each call and
     * returning that same instance every time.
     */
    private static class DomainTableCellRenderer implements STableCellRenderer {

        private final SLabel _textLabel = new SLabel();

        @Override
        public SComponent getTableCellRendererComponent(final STable table, final Object value, final boolean selected, final int row, final int col) {

            // Center the text
            _textLabel.setHorizontalAlignment(SwingConstants.CENTER);

            if (value instanceof Domain) {
                final Domain domain = (Domain) value;
                // Only the name is shown, not the display domain.
                _textLabel.setText(domain.getName());
            } else {
                // Other values, such as the empty string past the list's end, are shown through
                // toString, and null is shown as the text null.
                _textLabel.setText(value != null ? value.toString() : "null");
            }
            return _textLabel;
        }
    }
}
