// Stand-in for wingS (org.wings), which no registry serves: it keeps what its callers set and renders no HTML.
package org.wings;

import java.io.Serializable;

public interface SLayoutManager extends Serializable {

    /**
     * Told of every component added to the container, with its constraint.
     */
    default void addComponent(final SComponent component, final Object constraint) {
    }
}
