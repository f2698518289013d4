/*
 * Shows the child domains of one domain as a grid of buttons filled row by row, with one to four
 * columns depending on how many children there are. Each button carries the domain's name, with a
 * display domain below it when that differs. When the adapter reports overridden properties, the
 * button is bold, shows their count and lists them in its tooltip. Clicking a button asks the
 * owning HierarchyConfigurationPanel to show that domain's editor card. Letter headings group
 * cells by initial.
 */
package com.ellebex.superoperty.uicomponent.hierarchy;

import com.ellebex.superoperty.Domain;
import com.ellebex.superoperty.DomainHierarchyAdapter;
import com.ellebex.superoperty.Property;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import org.wings.SButton;
import org.wings.SComponent;
import org.wings.SDimension;
import org.wings.SFlowDownLayout;
import org.wings.SFont;
import org.wings.SLabel;
import org.wings.SPanel;
import org.wings.STable;
import org.wings.style.CSSProperty;
import org.wings.table.STableCellRenderer;

@SuppressFBWarnings(value="SE_BAD_FIELD", justification="superoperty session should not be serialized")
public class HierarchyOverviewPanel extends SPanel {

    private static final long serialVersionUID = 3691037681748358457L;
    private final DomainTable _table;
    private final HierarchyConfigurationPanel _configurationPanel;
    private final DomainHierarchyAdapter _adapter;

    /**
     * Initial of the last Domain cell rendered. A letter heading is added at the first cell and
     * when the initial changes, so it depends on the order in which cells are rendered.
     */
    private char _firstChar;

    public HierarchyOverviewPanel(final HierarchyConfigurationPanel panel, final String domain, final DomainHierarchyAdapter adapter) {

        _configurationPanel = panel;
        _adapter = adapter;

        // The list must not be null, since the table model reads its size when built.
        List<Domain> affiliates = _adapter.getChildDomains(domain);

        _table = new DomainTable();
        _table.setValues(new DomainTableModel(affiliates));
        add(_table);
    }

    class DomainTable extends STable {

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
     * Lays the list out row-major, with one more column for each further 20 entries, up to four.
     * Example: 45 entries give 3 columns and 15 rows, and an empty list gives 1 column and no
     * rows.
     */
    static class DomainTableModel extends AbstractTableModel {

        private static final long serialVersionUID = 3691037681748358457L;
        private static final int WRAP_COUNT = 20;

        private int _colCount = 4;
        private int _rowCount;
        private final List<Domain> _affiliates;

        public DomainTableModel(final List<Domain> affiliates) {

            _affiliates = affiliates;

            // The checks run from widest to narrowest, so the last one that matches wins; 60 or
            // more entries keep the default of 4.
            if (affiliates.size() < 3 * WRAP_COUNT) {
                _colCount = 3;
            }
            if (affiliates.size() < 2 * WRAP_COUNT) {
                _colCount = 2;
            }
            if (affiliates.size() < WRAP_COUNT) {
                _colCount = 1;
            }
            // Rows round up so a partly filled last row counts: 41 entries in 3 columns make 13
            // rows with 2 left over, hence 14.
            _rowCount = affiliates.size() / _colCount;
            if (affiliates.size() % _colCount > 0) {
                _rowCount++;
            }
        }

        @Override
        public int getColumnCount() {
            return _colCount;
        }

        @Override
        public int getRowCount() {
            return _rowCount;
        }

        @Override
        public Object getValueAt(final int rowIndex, final int columnIndex) {
            // Example: with 41 entries in 3 columns, row 13 column 2 gives index 41, past the end,
            // so that cell gets an empty string and the renderer shows it as plain text.
            int index = rowIndex * _colCount + columnIndex;
            if (index < _affiliates.size()) {
                return _affiliates.get(index);
            } else {
                return "";
            }
        }
    }

    private class DomainTableCellRenderer implements STableCellRenderer {

        /**
         * One label is reused for every non-Domain cell, so its text is reset on each call.
         */
        private final SLabel _textLabel = new SLabel();

        @Override
        public SComponent getTableCellRendererComponent(final STable table, final Object value, final boolean selected, final int row, final int col) {

            // Center the text
            _textLabel.setHorizontalAlignment(SwingConstants.CENTER);

            if (value instanceof Domain) {

                SPanel panel = new SPanel();
                panel.setLayout(new SFlowDownLayout());
                panel.setAttribute(SComponent.SELECTOR_ALL, CSSProperty.WIDTH, "100%");

                final Domain domain = (Domain) value;
                String domainName = domain.getName();
                String displayDomain = domain.getDisplayDomain();
                // The initial is lowercased, so names that differ only in case share a heading.
                char first = domainName.toLowerCase().charAt(0);
                // Row 0 column 0 forces a heading so the first cell always gets one, whatever
                // _firstChar holds from an earlier render.
                if ((row == 0 && col == 0) || first != _firstChar) {
                    panel.add(new SLabel("<html><h2>" + first + "</h2>"));
                    _firstChar = first;
                }

                String label = "<html>" + escapeHtmlEntities(domainName);
                // Names over 24 characters are cut before escaping, so no entity is split.
                if (domainName.length() > 24) {
                    label = "<html>" + escapeHtmlEntities(domainName.substring(0, 24)) + "...";
                }
                // The display domain goes on its own line only when set and different from the
                // name, and it is never shortened.
                if (displayDomain != null && !domainName.equals(displayDomain)) {
                    label += "<br> (" + escapeHtmlEntities(displayDomain) + ")";
                }

                // The tooltip starts with the full name, even when the label is shortened.
                StringBuilder tooltipBuilder = new StringBuilder("<html><nobr>").append(escapeHtmlEntities(domainName)).append("</nobr><br>");
                // Overridden properties are looked up by getDomain, the same key the click passes
                // to the editor card, while the label uses getName.
                List<Property> overriddenProperties = _adapter.getOverriddenProperties(domain.getDomain());
                SButton button;
                if (overriddenProperties != null && overriddenProperties.size() > 0) {
                    // The bracket holds the number of overridden properties, e.g. [3] for three.
                    button = new SButton(label + " [" + overriddenProperties.size() + "]");

                    SFont font = button.getFont();
                    if (font == null) {
                        font = new SFont();
                        font.setSize(9);
                    }
                    font.setStyle(Font.BOLD);
                    button.setFont(font);

                    // One tooltip line per overridden property, in the form meta-property name =
                    // string value, with both parts escaped.
                    for (Property prop : overriddenProperties) {
                        tooltipBuilder.append("<nobr>").append(escapeHtmlEntities(prop.getMetaProperty().getName())).append(" = ")
                        .append(escapeHtmlEntities(prop.getStringValue())).append("</nobr><br>");
                    }
                } else {
                    button = new SButton(label);
                }

                button.setToolTipText(tooltipBuilder.toString());
                button.setShowAsFormComponent(false);
                button.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(final ActionEvent event) {
                        _configurationPanel.showPropertyEditorPane(domain.getDomain());
                    }
                });

                panel.add(button);

                return panel;
            } else {
                // A null value is shown as the text null.
                _textLabel.setText(value != null ? value.toString() : "null");
                return _textLabel;
            }
        }

        /**
         * The ampersand is replaced first so the entities added next are not escaped again, and
         * apostrophes are removed rather than escaped. Each pattern is a single character with no
         * special regex meaning, so replaceAll acts literally.
         */
        private String escapeHtmlEntities(final String s) {
            return s.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;")
                    .replaceAll("\"", "&quot;").replaceAll("'", "");
        }
    }
}
