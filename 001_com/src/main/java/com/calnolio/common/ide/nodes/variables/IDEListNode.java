/*
 * List variable node in the IDE, built on the shared collection base. It supplies an ArrayList as
 * the runtime collection, List as its class and a single debug column. Its edit controller setup
 * runs the base registration and then adds the row-builder, collection-debug and description tabs
 * for the list node id. Debug data is shown as one row per list element, each holding that
 * element's text.
 */
package com.calnolio.common.ide.nodes.variables;

import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.IListBuilder;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.i18n.UIText;
import ln.base_data.text.VarChar;
import ln.modeling.node.NodeID;

import org.jetbrains.annotations.NotNull;

public class IDEListNode extends IDEAbstractCollectionNode
{
    /**
     * One column, so every row built by transformDebugData holds exactly one value.
     */
    private final static IList<UIText> debugDataColumnNames =
        IList.of(UIText.DE("Wert"));
    
    public IDEListNode(IDEContext piIDEContext,
        NewNodeConfigurationContainer container)
    {
        super(piIDEContext, container);
    }

    public IDEListNode(ImportHandler importHandler, Map<String, Data> properties)
    {
        super(importHandler, properties);
    }

    public static void initEditControllerProperties()
    {
        // The base operations are registered before the tabs for this node id.
        IDEAbstractCollectionNode.initEditControllerProperties();
        IDENodeEditController.registerTabMetaInfos(
            IDENodeMetaInfo.NODE_ID_IDE_LIST_NODE,
            DefaultRowBuilderTab.TAB_META_INFO,
            IDECollectionDebugTab.TAB_META_INFO,
            IDEDescriptionTab.TAB_META_INFO);
    }

    @Override
    public NodeID getNodeMetaInfoID()
    {
        return IDENodeMetaInfo.NODE_ID_IDE_LIST_NODE;
    }
    
    @Override
    @NotNull
    public NodeClassType getNodeClassType() {
        return NodeClassType.COLLECTION;
    }

    @Override
    public Object createCollection()
    {
        return new ArrayList<>();
    }

    @Override
    public Class getValueClass()
    {
        return List.class;
    }

    @Override
    @NotNull
    public RList<UIText> getDebugDataColumnNames() {
        return debugDataColumnNames;
    }

    @Override
    @NotNull
    public ReadableDataList<ReadableDataList<VarChar>> transformDebugData(
        Object debugData)
    {
        // The assert is only checked when assertions are enabled; otherwise a non-List fails at
        // the cast below.
        assert debugData instanceof List;
        
        List list = (List)debugData;
        
        final IListBuilder<ReadableDataList<VarChar>> builder = IListBuilder.ofInitialCapacity(list.size());
        // Elements are turned into text with String.valueOf, so a null element gives "null"; the
        // list [1, null] becomes the rows ["1"] and ["null"], in list order.
        for (Object o : list) {
            builder.inject(ReadableDataList.valueOf(IList.of(VarChar.valueOf(String.valueOf(o)))));
        }
        
        return ReadableDataList.valueOf(builder.build());
    }
}
