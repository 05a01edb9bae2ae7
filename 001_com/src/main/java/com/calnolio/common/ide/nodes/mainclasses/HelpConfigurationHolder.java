/*
 * Marks a node that owns a HelpConfiguration, so edit operations can reach it.
 */
package com.calnolio.common.ide.nodes.mainclasses;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.AbstractIDENode;

public interface HelpConfigurationHolder<T extends AbstractIDENode & HelpConfigurationHolder<T>> extends IDENode {
    HelpConfiguration<T> getHelpConfiguration();
}
