package com.calnolio.common.ide.usermode;

/**
 * Listener for changes to the user mode configuration.
 *
 */
@FunctionalInterface
public interface UserModeChangeListener {
    /**
     * Receives the mode before and after each change.
     */
    void userModeChanged(UserMode oldMode, UserMode newMode);
}
