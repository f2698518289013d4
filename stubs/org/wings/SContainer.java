// Stand-in for wingS (org.wings), which no registry serves: it keeps what its callers set and renders no HTML.
package org.wings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SContainer extends SComponent {

    private final List<SComponent> _components = new ArrayList<>();
    private SLayoutManager _layout;

    public SLayoutManager getLayout() {
        return _layout;
    }

    public void setLayout(final SLayoutManager layout) {
        _layout = layout;
    }

    public void add(final SComponent component) {
        add(component, null);
    }

    public void add(final SComponent component, final Object constraint) {
        _components.add(component);
        if (_layout != null) {
            _layout.addComponent(component, constraint);
        }
    }

    public List<SComponent> getComponents() {
        return Collections.unmodifiableList(_components);
    }
}
