/*
 * Converts an RQL enum node between versions. The forward step moves the field list from
 * "propEnumFieldListKey" to "propEnumFieldList". With a module UUID it also wraps each RQL
 * constant child in a namespace resource wrapper and puts the wrapper IDs at the front of
 * "childrenList". The backward step moves the field list back unconditionally. It then drops
 * namespace children whose wrapped node ID appears in "childrenList", removing both their IDs and
 * the containers.
 */
package com.calnolio.common.ide.io.legacy.version111;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.io.legacy.IDENodeLegacyHandler;
import com.calnolio.common.ide.io.legacy.IDENodePropertiesContainer;
import com.calnolio.common.ide.io.legacy.IDEProjectContainer;
import com.calnolio.common.ide.io.legacy.LegacyUtil;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;

import java.util.Iterator;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.other.UUID;

public class RQLEnumLegacyHandler implements IDENodeLegacyHandler
{
    public static boolean needsConversion(
            IDENodePropertiesContainer container)
    {
        // key was renamed from "propEnumFieldListKey" to "propEnumFieldList"
        return container.getValue("propEnumFieldList") == null;
    }

    @Override
    public void convertToNextVersion(
            IDENodePropertiesContainer container,
            IDEProjectContainer projectContainer)
    {
        if (container.getValue("propEnumFieldList") == null)
        {
            // removeValue hands back the old value, so the list is moved to the new key in one
            // step.
            container.putValue("propEnumFieldList", container.removeValue("propEnumFieldListKey"));

            UUID projectId = LegacyUtil.getModuleUUID(container);

            if (projectId != null)
            {
                List<IDENodePropertiesContainer> children = container.getChildren();
                List<Data> childrenIds = PropertyMapDataUtil.fromReadableDataList(
                        (ReadableDataList) container.getValue("childrenList"));

                // Walking backwards while inserting at index 0 keeps wrappers in child order: for
                // constants A then B, B's wrapper goes in first and A's in front of it, giving
                // [wA, wB, ...].
                for (int i = children.size() - 1; i >= 0; i--)
                {
                    if (children.get(i).getNodeMetaInfoID().equals(IDENodeMetaInfo.NODE_ID_RQL_CONSTANT_NODE))
                    {
                        IDENodePropertiesContainer namespaceWrapper = LegacyUtil.createNamespaceResourceWrapper(projectId, container, children.get(i));
                        // The constants' own IDs stay in the list; only the wrapper IDs are added.
                        childrenIds.add(0, namespaceWrapper.getElementID());
                    }
                }
                container.putValue("childrenList", ReadableDataList.valueOf(
                        IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(childrenIds))));
            }
        }
    }

    @Override
    public void convertToPreviousVersion(
            IDENodePropertiesContainer container,
            IDEProjectContainer projectContainer)
    {
        container.putValue("propEnumFieldListKey", container.removeValue("propEnumFieldList"));

        Iterator<IDENodePropertiesContainer> itchildren = container.getChildren().iterator();
        List<Data> childrenIds = PropertyMapDataUtil.fromReadableDataList(
                (ReadableDataList) container.getValue("childrenList"));

        while (itchildren.hasNext())
        {
            IDENodePropertiesContainer child = itchildren.next();
            if (child.getNodeMetaInfoID().equals(IDENodeMetaInfo.NODE_ID_NAMESPACE_NODE)
                    && childrenIds.contains((UUID) child.getValue("propertyWrappedNode.nodeID")))
            {
                // Removes the wrapper's element ID from the stored children list.
                childrenIds.remove(child.getElementID());
                // Removing through the iterator lets the loop keep walking the children without a
                // ConcurrentModificationException.
                itchildren.remove();
            }
        }
        container.putValue("childrenList", ReadableDataList.valueOf(
                IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(childrenIds))));

    }
}
