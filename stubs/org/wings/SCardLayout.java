// Stand-in for wingS (org.wings), which no registry serves: it keeps what its callers set and renders no HTML.
package org.wings;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows one of the components, each added under a name.
 */
public class SCardLayout implements SLayoutManager {

    private final Map<Object, SComponent> _cards = new HashMap<>();
    private SComponent _visible;

    @Override
    public void addComponent(final SComponent component, final Object constraint) {
        _cards.put(constraint, component);
    }

    /**
     * Shows the card added under that name; an unknown name changes nothing.
     */
    public void show(final String name) {
        SComponent card = _cards.get(name);
        if (card != null) {
            _visible = card;
        }
    }

    public SComponent getVisibleComponent() {
        return _visible;
    }
}
