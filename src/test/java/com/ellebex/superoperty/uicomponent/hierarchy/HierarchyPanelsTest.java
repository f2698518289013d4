/*
 * Drives the wingS hierarchy panels without a browser. It builds a small domain tree and a
 * container with one final and two overridable float metas, then finds components by type or
 * button text and clicks them. The helper all walks the component tree depth first, and first,
 * button, texts, cell and visibleCard build on it to read what a panel shows. Hierarchy is the
 * test's own adapter over an insertion-ordered parent map. It keeps non-superoperty children per
 * domain and reads overrides back from the container.
 */
package com.ellebex.superoperty.uicomponent.hierarchy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellebex.superoperty.DefaultSuperopertyDomain;
import com.ellebex.superoperty.Domain;
import com.ellebex.superoperty.DomainHierarchyAdapter;
import com.ellebex.superoperty.DomainProperty;
import com.ellebex.superoperty.InheritanceType;
import com.ellebex.superoperty.MetaProperty;
import com.ellebex.superoperty.Property;
import com.ellebex.superoperty.SuperopertyContainer;
import com.ellebex.superoperty.converter.FloatConverter;
import com.ellebex.superoperty.event.SuperopertyChangeEvent;
import com.ellebex.superoperty.uicomponent.DomainPropertyEditorPane;

import java.awt.Font;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.table.TableModel;

import org.junit.jupiter.api.Test;
import org.wings.SButton;
import org.wings.SCardLayout;
import org.wings.SComponent;
import org.wings.SContainer;
import org.wings.SLabel;
import org.wings.STable;
import org.wings.STextField;

class HierarchyPanelsTest {

    private final SuperopertyContainer _container;
    private final Hierarchy _hierarchy;
    private final MetaProperty _rate;
    private final MetaProperty _speed;
    /**
     * Counts calls of the callback given to the configuration panel; the basis button should raise
     * it to 1.
     */
    private int _basisShown;

    HierarchyPanelsTest() {
        // root has child and other, and child has grandchild.
        _hierarchy = new Hierarchy().child("child", "root").child("other", "root").child("grandchild", "child");
        _container = new SuperopertyContainer(_hierarchy);
        // Set after the container is built, because the container takes the adapter and the
        // adapter reads overrides from the container.
        _hierarchy._container = _container;
        // Only child has a non-superoperty domain, which the Filialen view lists.
        _hierarchy._nonSuperoperty.put("child", List.of(new DefaultSuperopertyDomain("Filiale Nord", "f1", "f1")));

        // limit is final, so no domain gets a row for it. speed and rate are overridable, with
        // base values 1 and 2.
        _container.defineFinalProperty("limit", FloatConverter.class, ">0", "fest", "9");
        _speed = _container.getOrCreateMetaProperty("speed", FloatConverter.class, ">=0", "km/h", InheritanceType.OVERRIDABLE);
        _rate = _container.getOrCreateMetaProperty("rate", FloatConverter.class, "0..10", "Prozent", InheritanceType.OVERRIDABLE);
        _container.getOrCreateProperty(_speed, null, "1");
        _container.getOrCreateProperty(_rate, null, "2");
    }

    private HierarchyConfigurationPanel open(final String domain) {
        // The authorization lets every meta except speed be changed on any domain; the editor test
        // relies on this.
        return new HierarchyConfigurationPanel(domain, () -> _basisShown++, _hierarchy,
                (meta, onDomain) -> !meta.getName().equals("speed"), _container);
    }

    @Test
    void editorCardAppliesRejectsAndResetsValues() {
        List<SuperopertyChangeEvent> events = new ArrayList<>();
        _container.addSuperopertyContainerListener((container, event) -> events.add(event));
        DomainPropertyEditorPane pane = first(visibleCard(open("child")), DomainPropertyEditorPane.class);
        List<SContainer> rows = all(pane, SContainer.class);
        // The rows are rate then speed: limit has no row, and the rest follow name order.
        assertEquals(List.of("rate", "speed"), rows.stream().map(row -> first(row, SLabel.class).getText()).collect(Collectors.toList()));
        SContainer rateRow = rows.get(0);
        STextField rateEditor = first(rateRow, STextField.class);
        DomainProperty rate = _container.getDomainPropertyOrNull(_rate, "child");
        // child has no value of its own, so the editor shows the base rate 2 in normalized form.
        assertEquals("2.0", rateEditor.getText());

        rateEditor.setText("7");
        button(rateRow, "Übernehmen").doClick();
        assertEquals(7.0f, rate.getValue());
        assertFalse(rate.isValueInherited());
        assertEquals("7.0", rateEditor.getText());
        assertTrue(texts(rateRow).contains("hier gesetzt"));
        // Exactly one event so far: the added override of rate on child.
        assertEquals(1, events.size());

        rateEditor.setText("abc");
        // "abc" is not a number, so the apply throws inside the listener and the row keeps 7.
        button(rateRow, "Übernehmen").doClick();
        assertEquals(7.0f, rate.getValue());
        // The pane's message label is its last component.
        String message = ((SLabel) pane.getComponents().get(pane.getComponents().size() - 1)).getText();
        // The message is the meta name, a colon and the converter's text.
        assertTrue(message.startsWith("rate: 'abc' ist keine Zahl!"), message);

        // Reset clears child's own rate and fires a removed event, the second one counted.
        button(rateRow, "Zurücksetzen").doClick();
        assertTrue(rate.isValueInherited());
        assertEquals("2.0", rateEditor.getText());
        assertTrue(texts(rateRow).contains("geerbt"));

        SContainer speedRow = rows.get(1);
        first(speedRow, STextField.class).setText("5");
        // speed is not changeable here: the disabled button changes nothing, no event fires, and
        // the count stays at 2 from rate's add and remove.
        button(speedRow, "Übernehmen").doClick();
        assertFalse(first(speedRow, STextField.class).isEnabled());
        assertEquals(1.0f, _container.getDomainPropertyOrNull(_speed, "child").getValue());
        assertEquals(2, events.size());
    }

    @Test
    void pathButtonsNavigateTheHierarchy() {
        HierarchyConfigurationPanel panel = open("child");
        SComponent childCard = visibleCard(panel);
        SContainer path = (SContainer) ((SContainer) childCard).getComponents().get(0);
        // Path for child: the basis button, root, the overview of root's children, child itself,
        // then links one level down and to Filialen.
        assertEquals(List.of("Basis-Einstellungen", " > ", "root", " > ", "Übersicht", " > ", "child", "    >  ", "Ebene tiefer", "Filialen"),
                texts(path));
        // The current domain is bold, and the others have no font of their own.
        assertEquals(Font.BOLD, button(path, "child").getFont().getStyle());
        assertNull(button(path, "root").getFont());

        button(path, "Basis-Einstellungen").doClick();
        assertEquals(1, _basisShown);

        // Ebene tiefer shows the overview of child's children, which is one row for grandchild.
        button(path, "Ebene tiefer").doClick();
        SComponent childOverview = visibleCard(panel);
        STable table = first(childOverview, STable.class);
        assertEquals(1, table.getModel().getRowCount());
        List<SButton> overviewPath = all(((SContainer) childOverview).getComponents().get(0), SButton.class);
        // The overview's last path button leaves that same card visible.
        overviewPath.get(overviewPath.size() - 1).doClick();
        assertSame(childOverview, visibleCard(panel));
        // Names are HTML button texts, and clicking one opens that domain's editor card.
        button(cell(table, 0, 0), "<html>grandchild").doClick();
        assertEditorCardOf("grandchild", visibleCard(panel));

        // Übersicht goes to root's children, child and other; that path ends at Übersicht.
        button(path, "Übersicht").doClick();
        assertEquals(List.of("Basis-Einstellungen", " > ", "root", " > ", "Übersicht"),
                texts((SContainer) ((SContainer) visibleCard(panel)).getComponents().get(0)));
        STable siblings = first(visibleCard(panel), STable.class);
        assertEquals(2, siblings.getModel().getRowCount());
        // other is in row 1, after child; with two children the table has one column.
        button(cell(siblings, 1, 0), "<html>other").doClick();
        assertEditorCardOf("other", visibleCard(panel));

        // Filialen lists child's non-superoperty domains as labels.
        button(path, "Filialen").doClick();
        STable clients = first(visibleCard(panel), STable.class);
        assertEquals("Filiale Nord", ((SLabel) cell(clients, 0, 0)).getText());

        // Going back to child shows the editor card built earlier, and Ebene tiefer shows the same
        // overview object again.
        panel.showPropertyEditorPane("child");
        assertSame(childCard, visibleCard(panel));
        button(path, "Ebene tiefer").doClick();
        assertSame(childOverview, visibleCard(panel));

        button(path, "root").doClick();
        // Clicking root in the path opens root's own editor card.
        assertEditorCardOf("root", visibleCard(panel));
    }

    @Test
    void overviewTableWrapsIntoUpToFourColumns() {
        // Each triple is children, columns and rows. There is one column up to 19 children, and
        // one more at 20, 40 and 60. Rows are children divided by columns, rounded up: 39 over 2
        // gives 20, and 40 over 3 gives 14.
        int[][] columnsBySize = {{19, 1, 19}, {20, 2, 10}, {39, 2, 20}, {40, 3, 14}, {59, 3, 20}, {60, 4, 15}};
        for (int[] expected : columnsBySize) {
            TableModel model = overviewOfChildren(expected[0]);
            assertEquals(expected[1], model.getColumnCount(), "columns for " + expected[0]);
            assertEquals(expected[2], model.getRowCount(), "rows for " + expected[0]);
        }
        // 41 children fill 3 columns of 14 rows, row by row: row 0 column 1 holds d1, row 1 column
        // 0 holds d3, and the 42nd cell, row 13 column 2, is empty.
        TableModel model = overviewOfChildren(41);
        assertEquals("d1", ((Domain) model.getValueAt(0, 1)).getName());
        assertEquals("d3", ((Domain) model.getValueAt(1, 0)).getName());
        assertEquals("", model.getValueAt(13, 2));
    }

    private static TableModel overviewOfChildren(final int count) {
        Hierarchy many = new Hierarchy();
        for (int i = 0; i < count; i++) {
            many.child("d" + i, "root");
        }
        return first(new HierarchyOverviewPanel(null, "root", many), STable.class).getModel();
    }

    @Test
    void overviewCellsShowHeadingsOverridesAndEscapedNames() {
        Hierarchy hierarchy = new Hierarchy();
        hierarchy._container = _container;
        // Anna and apple share the initial a and Tom starts a new one, so headings appear only in
        // the first and third cells.
        hierarchy.child("Anna", "root").child("apple", "root").child("Tom & Jerry's <Laden> am Markt", "root");
        // apple overrides rate with 3, so its button is bold, shows one override in brackets and
        // lists it in the tooltip.
        _container.getOrCreateProperty(_rate, "apple", null).setStringValue("3");
        STable table = first(new HierarchyOverviewPanel(null, "root", hierarchy), STable.class);

        SContainer anna = (SContainer) cell(table, 0, 0);
        assertEquals("<html><h2>a</h2>", ((SLabel) anna.getComponents().get(0)).getText());
        assertEquals("<html>Anna", first(anna, SButton.class).getText());
        assertNull(first(anna, SButton.class).getFont());

        SContainer apple = (SContainer) cell(table, 1, 0);
        // Only the button is in apple's cell, because its initial repeats Anna's.
        assertEquals(1, apple.getComponents().size());
        SButton overridden = first(apple, SButton.class);
        assertEquals("<html>apple [1]", overridden.getText());
        assertEquals(Font.BOLD, overridden.getFont().getStyle());
        assertEquals("<html><nobr>apple</nobr><br><nobr>rate = 3.0</nobr><br>", overridden.getToolTipText());

        SContainer tom = (SContainer) cell(table, 2, 0);
        assertEquals("<html><h2>t</h2>", ((SLabel) tom.getComponents().get(0)).getText());
        // The ampersand and angle brackets are escaped, the apostrophe is dropped, and the long
        // name is cut and ends in three dots.
        assertEquals("<html>Tom &amp; Jerrys &lt;Laden&gt; am...", first(tom, SButton.class).getText());
    }

    @Test
    void nonSuperopertyListShowsOneRowPerDomain() {
        STable clients = first(new NonSuperopertyClientOverviewPanel("child", _hierarchy), STable.class);
        assertEquals(1, clients.getModel().getRowCount());
        assertEquals("Filiale Nord", ((SLabel) cell(clients, 0, 0)).getText());

        // other has no entry in the non-superoperty map, so the adapter answers null and the panel
        // shows an empty table.
        STable none = first(new NonSuperopertyClientOverviewPanel("other", _hierarchy), STable.class);
        assertEquals(0, none.getModel().getRowCount());
    }

    private static SComponent visibleCard(final HierarchyConfigurationPanel panel) {
        // The configuration panel is a card layout, and the visible card is what a user would see.
        return ((SCardLayout) panel.getLayout()).getVisibleComponent();
    }

    private static void assertEditorCardOf(final String domain, final SComponent card) {
        // the current domain is the bold one in the path
        assertEquals(Font.BOLD, button(((SContainer) card).getComponents().get(0), domain).getFont().getStyle());
        first(card, DomainPropertyEditorPane.class);
    }

    private static SComponent cell(final STable table, final int row, final int col) {
        // Renders the cell through the table's default renderer, giving the component shown for
        // that value.
        return table.getDefaultRenderer().getTableCellRendererComponent(table, table.getModel().getValueAt(row, col), false, row, col);
    }

    private static List<String> texts(final SContainer container) {
        List<String> texts = new ArrayList<>();
        for (SComponent c : container.getComponents()) {
            // Anything that is neither a button nor a label shows as "?", so a test comparing
            // texts also checks the kind of each component.
            texts.add(c instanceof SButton ? ((SButton) c).getText() : c instanceof SLabel ? ((SLabel) c).getText() : "?");
        }
        return texts;
    }

    private static SButton button(final SComponent root, final String text) {
        // Throws NoSuchElementException when no button has the text, so the test fails at that
        // step.
        return all(root, SButton.class).stream().filter(b -> b.getText().equals(text)).findFirst().orElseThrow();
    }

    private static <T extends SComponent> T first(final SComponent root, final Class<T> type) {
        return all(root, type).get(0);
    }

    /**
     * Depth first, each parent before its children; a matching container is both collected and
     * searched further.
     */
    private static <T extends SComponent> List<T> all(final SComponent root, final Class<T> type) {
        List<T> found = new ArrayList<>();
        if (root instanceof SContainer) {
            for (SComponent c : ((SContainer) root).getComponents()) {
                if (type.isInstance(c)) {
                    found.add(type.cast(c));
                }
                found.addAll(all(c, type));
            }
        }
        return found;
    }

    /**
     * The caller's hierarchy: parents by domain, children in the order added.
     */
    private static final class Hierarchy implements DomainHierarchyAdapter {

        private final Map<String, String> _parents = new LinkedHashMap<>();
        private final Map<String, List<Domain>> _nonSuperoperty = new HashMap<>();
        private SuperopertyContainer _container;

        Hierarchy child(final String domain, final String parent) {
            _parents.put(domain, parent);
            return this;
        }

        @Override
        public String getParentDomainFor(final String domain) {
            return _parents.get(domain);
        }

        @Override
        public String getDisplayName(final String domain) {
            return domain;
        }

        /**
         * Makes new Domain objects on each call, in the order the children were added, since the
         * parent map is linked.
         */
        @Override
        public List<Domain> getChildDomains(final String domain) {
            List<Domain> children = new ArrayList<>();
            _parents.forEach((child, parent) -> {
                if (parent.equals(domain)) {
                    children.add(new DefaultSuperopertyDomain(child, child, child));
                }
            });
            return children;
        }

        @Override
        public List<Domain> getNonSuperopertyChildDomains(final String domain) {
            // Null for a domain without entries, not an empty list.
            return _nonSuperoperty.get(domain);
        }

        @Override
        public List<Property> getOverriddenProperties(final String domain) {
            List<Property> overridden = new ArrayList<>();
            // Without a container there are no overrides; the size test's hierarchies never set
            // one.
            if (_container != null) {
                for (MetaProperty meta : _container.getMetaProperties()) {
                    DomainProperty property = _container.getDomainPropertyOrNull(meta, domain);
                    if (property != null && !property.isValueInherited()) {
                        overridden.add(property);
                    }
                }
            }
            return overridden;
        }

        @Override
        public boolean isRootDomain(final String domain) {
            // Every name that is not a key counts as a root, including root itself and unknown
            // names.
            return !_parents.containsKey(domain);
        }
    }
}
