package com.calnolio.common.ide.shortcuts;

/**
 * A scope of registered key strokes in which they will be executed
 */
public enum AcceleratorScope {
    /**
     * Scopes are listed from narrowest to widest.
     */
    EXPLORER,

    DETAILS,

    /** anywhere within the IDE */
    IDE;
}
