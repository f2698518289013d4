// Stand-in for wingS (org.wings), which no registry serves: it keeps what its callers set and renders no HTML.
package org.wings;

import java.io.Serializable;

public class SFont implements Serializable {

    private int _size;
    private int _style;

    public void setSize(final int size) {
        _size = size;
    }

    /**
     * One of java.awt.Font's styles, such as Font.BOLD.
     */
    public int getStyle() {
        return _style;
    }

    public void setStyle(final int style) {
        _style = style;
    }
}
