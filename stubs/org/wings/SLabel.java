// Stand-in for wingS (org.wings), which no registry serves: it keeps what its callers set and renders no HTML.
package org.wings;

public class SLabel extends SComponent {

    private String _text;

    public SLabel() {
    }

    public SLabel(final String text) {
        _text = text;
    }

    public String getText() {
        return _text;
    }

    public void setText(final String text) {
        _text = text;
    }

    /**
     * A rendering hint; this stand-in renders nothing.
     */
    public void setHorizontalAlignment(final int alignment) {
    }
}
