// Stand-in for wingS (org.wings), which no registry serves: it keeps what its callers set and renders no HTML.
package org.wings.style;

import java.io.Serializable;

public final class CSSProperty implements Serializable {

    public static final CSSProperty WIDTH = new CSSProperty("width");

    private final String _name;

    private CSSProperty(final String name) {
        _name = name;
    }

    public String getName() {
        return _name;
    }
}
