/*
 * Builds a vertical panel for one domain, with one editing row per meta for which the container
 * returns a domain property, and one shared message label at the bottom. A row shows the name with
 * its description as tooltip, an editor from the converter's factory, a label telling whether the
 * value is inherited, and apply and reset buttons. Apply hands the editor text to setStringValue,
 * and reset clears the local value. Rights are read once from the authorization adapter while the
 * pane is built.
 */
package com.ellebex.superoperty.uicomponent;

import com.ellebex.superoperty.DomainProperty;
import com.ellebex.superoperty.MetaProperty;
import com.ellebex.superoperty.SuperopertyContainer;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.wings.SButton;
import org.wings.SFlowDownLayout;
import org.wings.SFlowLayout;
import org.wings.SLabel;
import org.wings.SPanel;
import org.wings.STextField;

/**
 * Edits one domain's values: one row per meta property that the domain can override, in the
 * container's name order, and below them the message of the last rejected value.
 */
@SuppressFBWarnings(value="SE_BAD_FIELD", justification="superoperty session should not be serialized")
public class DomainPropertyEditorPane extends SPanel {

    private static final long serialVersionUID = 3691037681748358457L;

    /**
     * Shared by all rows: it holds only the most recent rejection and is cleared by the next
     * successful apply or any reset.
     */
    private final SLabel _message = new SLabel();

    public DomainPropertyEditorPane(final SuperopertyContainer container, final String domain, final AuthorizationAdapter authAdapter) {
        setLayout(new SFlowDownLayout());
        for (MetaProperty meta : container.getMetaProperties()) {
            // null for final properties, which no domain can override
            DomainProperty property = container.getDomainProperty(meta, domain);
            if (property != null) {
                // Asked once per row at construction, so a later change of rights does not reach
                // an existing pane.
                add(createRow(property, authAdapter.mayChange(meta, domain)));
            }
        }
        add(_message);
    }

    private SPanel createRow(final DomainProperty property, final boolean mayChange) {
        MetaProperty meta = property.getMetaProperty();

        SLabel name = new SLabel(meta.getName());
        name.setToolTipText(meta.getDescription());
        // Starts from the value in force, so an inherited value is shown as well as a local one.
        final STextField editor = meta.getConverter().getEditorFactory().createEditor(valueInForce(property));
        final SLabel origin = new SLabel(originText(property));

        SButton apply = new SButton("Übernehmen");
        apply.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                try {
                    property.setStringValue(editor.getText());
                    _message.setText(null);
                } catch (IllegalArgumentException ex) {
                    // the value stays as it was
                    _message.setText(meta.getName() + ": " + ex.getMessage());
                    // Skips the refresh so the rejected text stays in the editor, where the user
                    // can correct it.
                    return;
                }
                // Reloaded from the property so the editor shows the normalized form; "7" becomes
                // "7.0".
                editor.setText(valueInForce(property));
                origin.setText(originText(property));
            }
        });

        SButton reset = new SButton("Zurücksetzen");
        reset.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // After the local value is cleared, the domain inherits again, and the row then
                // shows the parent's value and "geerbt".
                property.clearLocalValue();
                _message.setText(null);
                editor.setText(valueInForce(property));
                origin.setText(originText(property));
            }
        });

        // Disabled rows still have both listeners; only the disabled state keeps clicks from
        // acting.
        editor.setEnabled(mayChange);
        apply.setEnabled(mayChange);
        reset.setEnabled(mayChange);

        SPanel row = new SPanel();
        row.setLayout(new SFlowLayout());
        row.add(name);
        row.add(editor);
        row.add(origin);
        row.add(apply);
        row.add(reset);
        return row;
    }

    private static String valueInForce(final DomainProperty property) {
        // Reads the value in force as an object and formats it with the meta's current converter.
        return property.getMetaProperty().getConverter().convertFromObject(property.getValue());
    }

    private static String originText(final DomainProperty property) {
        return property.isValueInherited() ? "geerbt" : "hier gesetzt";
    }
}
