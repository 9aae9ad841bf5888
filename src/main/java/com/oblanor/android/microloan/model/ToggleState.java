/*
 * Wraps one boolean fixed at construction; there is no setter, so a new instance is needed to
 * change the value.
 */
package com.oblanor.android.microloan.model;

public class ToggleState {
    private boolean enabled;

    public ToggleState(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
