// Stand-in for wingS (org.wings), which no registry serves: it keeps what its callers set and renders no HTML.
package org.wings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

public class SButton extends SComponent {

    private final String _text;
    private final List<ActionListener> _listeners = new ArrayList<>();

    public SButton(final String text) {
        _text = text;
    }

    public String getText() {
        return _text;
    }

    /**
     * Whether it renders as a form button or as a link; this stand-in renders nothing.
     */
    public void setShowAsFormComponent(final boolean showAsFormComponent) {
    }

    public void addActionListener(final ActionListener listener) {
        _listeners.add(listener);
    }

    /**
     * A click as the browser sends it: an enabled button tells its listeners, a disabled one nothing.
     */
    public void doClick() {
        if (!isEnabled()) {
            return;
        }
        ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, _text);
        for (ActionListener listener : new ArrayList<>(_listeners)) {
            listener.actionPerformed(event);
        }
    }
}
