/*
 * Converts a dashboard node forward in two ordered steps. First, if "keyDashboardChildren" is
 * missing and a module UUID exists, it builds that list from persistent references to each child
 * container. Then, if a single fill node is recorded as keyNodeToFill.nodeID and
 * keyNodeToFill.projectID, every child entry gets a "propFillNode" flag, TRUE only for the
 * matching one, and both old keys are removed. Running the list step first lets a freshly built
 * list receive the flags too.
 */
package com.calnolio.common.ide.io.legacy.version111;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.io.legacy.IDENodeLegacyHandler;
import com.calnolio.common.ide.io.legacy.IDENodePropertiesContainer;
import com.calnolio.common.ide.io.legacy.IDEProjectContainer;
import com.calnolio.common.ide.io.legacy.LegacyUtil;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.other.Bool;
import ln.base_data.other.UUID;

public class DashboardChildrenLegacyHandler implements IDENodeLegacyHandler
{
    private static final String nodeToFillKey = "keyNodeToFill";

    public static boolean needsConversion(
        IDENodePropertiesContainer container)
    {
        // Because && binds tighter than ||, this is true when the children list is missing, or
        // when both fill-node keys are present.
        return container.getValue("keyDashboardChildren") == null
            || container.getValue(nodeToFillKey + ".nodeID") != null
                && container.getValue(nodeToFillKey + ".projectID") != null;
    }

    @Override
    public void convertToNextVersion(
        IDENodePropertiesContainer container,
        IDEProjectContainer projectContainer)
    {
        if (container.getValue("keyDashboardChildren") == null)
        {
            UUID projectId = LegacyUtil.getModuleUUID(container);
            // Without a module UUID no list is built, so the second step finds no children and
            // only removes the fill-node keys.
            if (projectId != null)
            {
                container.putValue("keyDashboardChildren", ReadableDataList.valueOf(
                    IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(container.getChildren().stream()
                        .map(child -> LegacyUtil.buildPersistentNodeReference(
                            child.getElementID(), projectId, child.getNodeMetaInfoID()))
                        .collect(Collectors.toList())))));
            }
        }

        // This step runs whether or not the list was just created.
        UUID nodeId = (UUID) container.getValue(nodeToFillKey + ".nodeID");
        UUID projectId = (UUID) container.getValue(nodeToFillKey + ".projectID");
        if (nodeId != null && projectId != null)
        {
            ReadableDataList children = (ReadableDataList) container.getValue("keyDashboardChildren");
            if (children != null)
            {
                List<Data> newChildren = new ArrayList<>();
                for (Iterator<Data> it = children.iterator(); it.hasNext(); )
                {
                    Map<String, Data> child = PropertyMapDataUtil.unwrapPropertyMap((ReadableDataMap) it.next());
                    // Both IDs must match; a child pointing at the same node ID in another project
                    // is flagged FALSE.
                    if (nodeId.equals(child.get("persistentRepresentation.nodeID"))
                        && projectId.equals(child.get("persistentRepresentation.projectID")))
                    {
                        // child is marked as fill node
                        child.put("propFillNode", Bool.TRUE);
                    }
                    else
                    {
                        // all other children are set to false
                        child.put("propFillNode", Bool.FALSE);
                    }
                    newChildren.add(PropertyMapDataUtil.wrapPropertyMap(child));
                }

                container.putValue("keyDashboardChildren", ReadableDataList.valueOf(
                    IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(newChildren))));
            }

            // The old keys are removed even when there was no children list to flag.
            container.removeValue(nodeToFillKey + ".nodeID");
            container.removeValue(nodeToFillKey + ".projectID");
        }
    }
}
