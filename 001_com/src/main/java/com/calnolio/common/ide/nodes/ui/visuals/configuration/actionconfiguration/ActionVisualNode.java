package com.calnolio.common.ide.nodes.ui.visuals.configuration.actionconfiguration;

import com.calnolio.common.ide.nodes.configuration.NodeConfigurationHolder;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.IDEActionConfiguration;
import com.calnolio.common.ide.nodes.ui.visuals.CreationContext;
import com.calnolio.common.ide.nodes.ui.visuals.VisualIDENode;
import com.calnolio.common.ide.nodes.ui.visuals.configuration.layoutconfiguration.AbstractLayoutConfiguration;

/**
 * This interface marks all {@link VisualIDENode}s that can have an {@link IDEActionConfiguration}
 * <p>
 */
public interface ActionVisualNode<L extends AbstractLayoutConfiguration, C extends CreationContext>  extends
        VisualIDENode<L, C>, NodeConfigurationHolder<IDEActionConfiguration> {
}
