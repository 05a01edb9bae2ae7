package com.calnolio.common.ide.nodes.ui.visuals;

/**
 * A Default CreationContext.
 * <p>
 */
public class DefaultCreationContext implements CreationContext {
    /**
     * The default instance.
     */
    public static final DefaultCreationContext DEFAULT = new DefaultCreationContext();
}
