package com.ellebex.superoperty.uicomponent;

import com.ellebex.superoperty.MetaProperty;

/**
 * Handed in by the caller: tells what the current user may change.
 */
public interface AuthorizationAdapter {

    public boolean mayChange(MetaProperty meta, String domain);
}
