// Stand-in for wingS (org.wings), which no registry serves: it keeps what its callers set and renders no HTML.
package org.wings;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.wings.style.CSSProperty;

/**
 * Keeps what callers set: font, enabled flag, tooltip, and CSS attributes keyed by selector plus
 * property name.
 */
public class SComponent implements Serializable {

    public static final String SELECTOR_ALL = "all";

    private final Map<String, String> _attributes = new HashMap<>();
    private SFont _font;
    private boolean _enabled = true;
    private String _toolTipText;

    public void setAttribute(final String selector, final CSSProperty property, final String value) {
        _attributes.put(selector + " " + property.getName(), value);
    }

    public SFont getFont() {
        return _font;
    }

    public void setFont(final SFont font) {
        _font = font;
    }

    public boolean isEnabled() {
        return _enabled;
    }

    public void setEnabled(final boolean enabled) {
        _enabled = enabled;
    }

    public String getToolTipText() {
        return _toolTipText;
    }

    public void setToolTipText(final String text) {
        _toolTipText = text;
    }
}
