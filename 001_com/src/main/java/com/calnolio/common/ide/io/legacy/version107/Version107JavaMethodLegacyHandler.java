/*
 * Retypes method nodes that act as constructors on upgrade. For each Java class node, it walks the
 * class and all of its nested nodes. Any method node named like the class and with a NIL return
 * type gets the constructor node ID. Downgrade does nothing.
 */
package com.calnolio.common.ide.io.legacy.version107;

import com.calnolio.common.ide.io.legacy.IDENodeLegacyHandler;
import com.calnolio.common.ide.io.legacy.IDENodePropertiesContainer;
import com.calnolio.common.ide.io.legacy.IDEProjectContainer;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;

import java.util.stream.Stream;

import ln.base_data.text.Identifier;

/**
 * JavaMethod-Nodes where descendants of JavaClassNodes with a matching name and NIL return type. This is represented by the
 * JavaConstructor node type in later versions.
 */
public class Version107JavaMethodLegacyHandler implements IDENodeLegacyHandler
{

    @Override
    public void convertToNextVersion(IDENodePropertiesContainer container, IDEProjectContainer projectContainer)
    {
        if (IDENodeMetaInfo.NODE_ID_JAVA_CLASS_NODE.equals(container.getNodeMetaInfoID()))
        {
            final Identifier classNodeName = (Identifier) container.getValue("name");
            // Checks nested nodes at any depth, so a method of a nested class that bears the outer
            // class name and has a NIL return type is retyped as well.
            descendantsAndSelf(container)
                    .filter(descendantResult -> descendantResult.getNodeMetaInfoID().equals(IDENodeMetaInfo.NODE_ID_JAVA_METHOD_NODE))
                    .filter(descendantResult -> descendantResult.getValue("name").equals(classNodeName))
                    .filter(descendantResult -> descendantResult.getValue("returnType").isNIL())
                    .forEach(methodNodeWithNameRef -> methodNodeWithNameRef.replaceNodeID(IDENodeMetaInfo.NODE_ID_JAVA_CONSTRUCTOR_NODE));
        }
    }

    @Override
    public void convertToPreviousVersion(IDENodePropertiesContainer container, IDEProjectContainer projectContainer)
    {
        // irrelevant
    }

    /**
     * Yields a depth-first pre-order stream: the container first, then each child's subtree in
     * child order.
     */
    private Stream<IDENodePropertiesContainer> descendantsAndSelf(final IDENodePropertiesContainer container)
    {
        return Stream.concat(Stream.of(container), container.getChildren().stream().flatMap(this::descendantsAndSelf));
    }

}
