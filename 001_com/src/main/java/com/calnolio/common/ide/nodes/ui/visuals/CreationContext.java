package com.calnolio.common.ide.nodes.ui.visuals;

/**
 * Context passed along when visuals are created
 */
public interface CreationContext {
}
