/*
 * Lets a complex property react when a node it depends on is killed, changed or given a new key.
 * Each callback returns an ObjectModifier for the property type instead of editing the property
 * directly, and is declared never to return null.
 */
package com.calnolio.common.ide.action;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;

import java.beans.PropertyChangeEvent;

import org.jetbrains.annotations.NotNull;

public interface NodeDependentProperty<T extends ComplexProperty<?>> {

    ComplexProperty.@NotNull ObjectModifier<T> nodeKilled(@NotNull IDENodeKillContext killContext);

    ComplexProperty.@NotNull ObjectModifier<T> nodeChanged(@NotNull IDENode affectedPropertyObjectNode, PropertyChangeEvent propertyEvent);

    ComplexProperty.@NotNull ObjectModifier<T> nodeKeyChanged(@NotNull IDENodeKeyChangeContext keyChangeContext);

}
