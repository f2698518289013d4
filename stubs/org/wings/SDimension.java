// Stand-in for wingS (org.wings), which no registry serves: it keeps what its callers set and renders no HTML.
package org.wings;

import java.io.Serializable;

/**
 * A width and a height, each a CSS length.
 */
public class SDimension implements Serializable {

    private final String _width;
    private final String _height;

    public SDimension(final String width, final String height) {
        _width = width;
        _height = height;
    }
}
