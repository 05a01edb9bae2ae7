/*
 * Defines an IDE collection node whose runtime value is a HashSet of elements. It adds no
 * properties of its own, so import and export are left to IDEAbstractCollectionNode, and
 * initEditControllerProperties only adds the set node's tabs to the inherited registrations. Debug
 * output is a single-column table with one row per element.
 */
package com.calnolio.common.ide.nodes.variables;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.RList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.sections.DefaultRowBuilderTab;
import com.calnolio.common.ide.sections.IDECollectionDebugTab;
import com.calnolio.common.ide.sections.IDEDescriptionTab;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.i18n.UIText;
import ln.base_data.text.VarChar;
import ln.modeling.node.NodeID;

import org.jetbrains.annotations.NotNull;

public class IDESetNode extends IDEAbstractCollectionNode {

    /**
     * A single caption, matching the one cell per row built in transformDebugData.
     */
    private static final IList<UIText> debugColumnNames = IList.of(UIText.DE("Wert"));

    public IDESetNode(IDEContext context, NewNodeConfigurationContainer cfg) {
        super(context, cfg);
    }

    public IDESetNode(ImportHandler importContext, Map<String, Data> properties) {
        super(importContext, properties);
    }

    public static void initEditControllerProperties() {
        IDEAbstractCollectionNode.initEditControllerProperties();

        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_IDE_SET_NODE, DefaultRowBuilderTab.TAB_META_INFO,
                IDECollectionDebugTab.TAB_META_INFO, IDEDescriptionTab.TAB_META_INFO);
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_IDE_SET_NODE;
    }

    @Override
    public Object createCollection() {
        // Starts empty; as a HashSet its elements appear in the debug table in no particular
        // insertion order.
        return new HashSet<>();
    }

    @Override
    public Class getValueClass() {
        return Set.class;
    }

    @Override
    @NotNull
    public NodeClassType getNodeClassType() {
        return NodeClassType.COLLECTION;
    }

    @Override
    public @NotNull RList<UIText> getDebugDataColumnNames() {
        return debugColumnNames;
    }

    @Override
    public @NotNull ReadableDataList<ReadableDataList<VarChar>> transformDebugData(Object object) {
        // Only checked with assertions enabled; without them a non-Set object fails at the cast
        // below with a ClassCastException.
        assert object instanceof Set;
        Set<Object> collection = (Set<Object>) object;
        // Each element becomes a one-cell row through String.valueOf, so a null element shows as
        // the text "null"; e.g. a set of 1 and 2 yields two rows, "1" and "2", in the set's
        // iteration order.
        return ReadableDataList.valueOf(IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(collection).map(obj -> ReadableDataList.valueOf(IList.of(VarChar.valueOf(String.valueOf(obj)))))));
    }

}
