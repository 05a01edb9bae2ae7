/*
 * A concrete layout configuration for any AbstractIDENode owner; it adds only constructors to
 * AbstractLayoutConfiguration.
 */
package com.calnolio.common.ide.nodes.ui.visuals.configuration.layoutconfiguration;

import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.ImportHandler;

import java.util.Map;

import ln.base_data.Data;

import calnolio.api.dashboard.configuration.TextType;

import org.jetbrains.annotations.NotNull;

public class DefaultLayoutConfiguration extends AbstractLayoutConfiguration {
    public DefaultLayoutConfiguration(@NotNull AbstractIDENode owner) {
        // Through the two-argument super constructor, both caption and title default to
        // ELEMENT_NAME, and the tooltip defaults to NO_TEXT.
        super(owner, TextType.ELEMENT_NAME);
    }

    public DefaultLayoutConfiguration(@NotNull AbstractIDENode owner, @NotNull ImportHandler importHandler, @NotNull Map<String, Data> dataMap) {
        super(owner, importHandler, dataMap);
    }
}
