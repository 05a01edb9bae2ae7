package com.calnolio.common.ide;

/**
 * Indicates a position inside a node
 */
public enum NodeLocation {
    /**
     * Structure area inside a node
     */
    STRUCTURE,
    /**
     * Content area inside a node
     */
    CONTENT
}
