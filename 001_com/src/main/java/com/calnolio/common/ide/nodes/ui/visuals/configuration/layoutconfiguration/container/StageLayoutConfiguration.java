/*
 * Supplies a layout configuration for a stage node with no text and no settings beyond the
 * inherited ones. It uses the raw AbstractLayoutConfiguration type, so any AbstractVisualNode can
 * own it.
 */
package com.calnolio.common.ide.nodes.ui.visuals.configuration.layoutconfiguration.container;

import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.ui.visuals.AbstractVisualNode;
import com.calnolio.common.ide.nodes.ui.visuals.configuration.layoutconfiguration.AbstractLayoutConfiguration;

import java.util.Map;

import ln.base_data.Data;

import calnolio.api.dashboard.configuration.TextType;

import org.jetbrains.annotations.NotNull;

public final class StageLayoutConfiguration extends AbstractLayoutConfiguration {
    /**
     * Creates a fresh configuration, while the second constructor restores one from an import
     * handler and property map.
     */
    public StageLayoutConfiguration(AbstractVisualNode owner) {
        super(owner, TextType.NO_TEXT);
    }

    public StageLayoutConfiguration(@NotNull AbstractVisualNode owner,
                                    ImportHandler importHandler,
                                    Map<String, Data> propertyMap) {
        super(owner, importHandler, propertyMap);
    }
}
