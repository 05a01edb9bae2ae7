/*
 * Strategy for getting a new node's configuration from the IDE context, the node's meta info and
 * the parent it will be placed under. A null result means no configuration was obtained.
 */
package com.calnolio.common.ide.useractions.nodecreation;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@FunctionalInterface
public interface NewNodeParameterSupplier {
    @Nullable
    NewNodeConfigurationContainer queryNewNodeConfiguration(@NotNull IDEContext ideContext, @NotNull IDENodeMetaInfo nodeCreationInfo, AbstractIDENode futureParent);
}
