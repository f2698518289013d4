// Stand-in for wingS (org.wings), which no registry serves: it keeps what its callers set and renders no HTML.
package org.wings;

public class STextField extends SComponent {

    private String _text;
    private int _maxColumns;

    public STextField(final String text) {
        _text = text;
    }

    public String getText() {
        return _text;
    }

    /**
     * What the user typed, as the browser sends it.
     */
    public void setText(final String text) {
        _text = text;
    }

    /**
     * The browser takes at most this many characters.
     */
    public void setMaxColumns(final int maxColumns) {
        _maxColumns = maxColumns;
    }
}
