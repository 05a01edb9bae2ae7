/*
 * Keeps an ordered list of field-value entries for a task node and turns the node into a
 * SetFieldValuesTask at run time. The list is built from imported properties in the import
 * constructor and written back in the same order by fillInFurtherAdditionalProperties. When
 * another node is killed, renamed or changed, every entry is asked how it is affected, and the row
 * removals or edits are gathered into one compound action that runs only if it is not empty.
 * Validation resolves each entry's field node and reports every constant field.
 * initEditControllerProperties registers the tabs and a list operation that edits the entries
 * through getFieldValueContainers.
 */
package com.calnolio.common.ide.nodes.tasks.variables;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.action.CompoundAction;
import com.calnolio.common.ide.action.list.complex.ChangeComplexListRowAction;
import com.calnolio.common.ide.action.list.complex.RemoveComplexListRowAction;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractListPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.interfaces.RowBuilderConfigIDENode;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.tasks.AbstractTaskNode;
import com.calnolio.common.ide.nodes.tasks.Task;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.tasks.BasicRowBuilderTaskConfigurationTab;
import com.calnolio.common.ide.sections.tasks.advancedconfiguration.AdvancedTaskConfigurationTab;
import com.calnolio.common.ide.sections.tasks.variables.SetFieldValuesTaskNodeRowBuilder;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.i18n.UIText;
import ln.modeling.node.NodeID;

import org.jetbrains.annotations.NotNull;

/**
 * Creates an execution node that sets field values.
 */
public class SetFieldValuesTaskNode extends AbstractTaskNode implements RowBuilderConfigIDENode {
    /**
     * Key for the entry list in the persisted property map, also used by the row actions and the
     * property-change operation to address that list.
     */
    public static final String PROPERTY_CONFIGURATION_LIST = "setFieldValuesConfigurationList";

    /**
     * One immutable single-element list shared by all instances, so getRowBuilderList hands out
     * the same object every time.
     */
    private static final List<RowBuilder> rowBuilderList = Collections.singletonList(SetFieldValuesTaskNodeRowBuilder.DEFAULT_ROW_BUILDER);

    // List with configuration of fields whose value has to be set
    private final List<FieldValueContainer> fieldValueContainers = new ArrayList<>();

    /**
     * A newly created node starts with no entries.
     */
    public SetFieldValuesTaskNode(IDEContext ideContext, NewNodeConfigurationContainer nodeConf) {
        super(ideContext, nodeConf);
    }

    /**
     * Restores a node from imported properties, one FieldValueContainer per stored map, in stored
     * order, each owned by this node.
     */
    public SetFieldValuesTaskNode(ImportHandler importHandler, Map<String, Data> props) {
        super(importHandler, props);

        ReadableDataList<ReadableDataMap> setFieldValuesconfigurationList
                = loadProperty(ReadableDataList.TYPE, props, PROPERTY_CONFIGURATION_LIST);

        for (ReadableDataMap setFieldValuesConfig : setFieldValuesconfigurationList) {
            fieldValueContainers.add(new FieldValueContainer(importHandler, this,
                    setFieldValuesConfig));
        }
    }

    /**
     * Registers the inherited task properties first, then this node type's three tabs under its
     * meta-info ID, then the operation that lets the edit controller change the entry list.
     */
    public static void initEditControllerProperties() {
        AbstractTaskNode.initEditControllerProperties();
        IDENodeEditController.registerTabMetaInfos(
                IDENodeMetaInfo.NODE_ID_SET_FIELD_VALUE_TASK_NODE,
                BasicRowBuilderTaskConfigurationTab.TAB_META_INFO,
                AdvancedTaskConfigurationTab.TAB_META_INFO,
                IDEDescriptionTab.TAB_META_INFO);
        IDENodeEditController.registerPropertyChangeOperation(new SetFieldValuesPropertyChangeOperation());
    }

    @Override
    public @NotNull Task createTask(IDEExecutionContext executionContext, ProcessLogger processLogger, ClassLoader classLoader) {
        // The node itself is passed so the task works from this node's entries, along with the
        // node name as a plain string.
        return new SetFieldValuesTask(processLogger, getNodeName().stringValue(), this);
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_SET_FIELD_VALUE_TASK_NODE;
    }

    @Override
    public @NotNull List<RowBuilder> getRowBuilderList() {
        return rowBuilderList;
    }

    /**
     * An entry that points at the killed node is removed as a whole row, while any other entry may
     * only need an edit. The results go into one compound action that is executed only when it
     * holds at least one action, so a kill that touches no entry runs nothing.
     */
    @Override
    public void nodeKilled(IDEContext ctx, IDENodeKillContext nodeKilledContext) {
        super.nodeKilled(ctx, nodeKilledContext);

        CompoundAction onNodeKilledCompoundAction = new CompoundAction();
        for (FieldValueContainer fieldValueContainer : fieldValueContainers) {
            if (fieldValueContainer.pointsToNode(nodeKilledContext.getDashboardDataKey())) {
                onNodeKilledCompoundAction.addAction(new RemoveComplexListRowAction<>(this, PROPERTY_CONFIGURATION_LIST, fieldValueContainer));
            }
            else {
                // The entry reports its needed change as a modifier, which is a no-op when it does
                // not refer to the killed node in any way.
                ComplexProperty.ObjectModifier nodeChg = fieldValueContainer.nodeKilled(nodeKilledContext);
                // Only add non-trivial ObjectModifiers
                if (!nodeChg.isNoOp()) {
                    onNodeKilledCompoundAction.addAction(new ChangeComplexListRowAction<>(this, PROPERTY_CONFIGURATION_LIST, fieldValueContainer, nodeChg));
                }
            }
        }

        onNodeKilledCompoundAction.executeIfNotEmpty(ctx);
    }

    @Override
    public void nodeKeyChanged(IDEContext ideContext, IDENodeKeyChangeContext nodeKeyChangeContext) {
        super.nodeKeyChanged(ideContext, nodeKeyChangeContext);

        // modifyComplexList applies each entry's nodeKeyChanged result to its row and yields an
        // action that runs only if some entry actually changed.
        ChangeComplexListRowAction.modifyComplexList(this, PROPERTY_CONFIGURATION_LIST,
                fieldValueContainers, complexObject -> complexObject.nodeKeyChanged(nodeKeyChangeContext)).executeIfNotEmpty(ideContext);
    }

    @Override
    public void nodeChanged(IDEContext ctx, @NotNull IDENode changedNode, PropertyChangeEvent evt) {
        super.nodeChanged(ctx, changedNode, evt);

        // Only field nodes can affect entries, so changes to other node types skip the per-entry
        // pass. Any resulting edits run at once through the action handler as a follow-up to the
        // action in progress.
        if (changedNode instanceof IDEFieldNode) {
            CompoundAction onNodeChangedCompoundAction = new CompoundAction();
            for (FieldValueContainer fieldValueContainer : fieldValueContainers) {
                ComplexProperty.ObjectModifier nodeChg = fieldValueContainer.nodeChanged(changedNode, evt);
                // Only add non-trivial ObjectModifiers
                if (!nodeChg.isNoOp()) {
                    onNodeChangedCompoundAction.addAction(new ChangeComplexListRowAction<>(this, PROPERTY_CONFIGURATION_LIST, fieldValueContainer, nodeChg));
                }
            }
            if (!onNodeChangedCompoundAction.isEmpty()) {
                ctx.getActionHandler().executeNowUndoAfterCurrentAction(ctx, onNodeChangedCompoundAction);
            }
        }
        // This check sits outside the field-node test, so a keyIsConstant event from any node
        // triggers revalidation. That matters because doFurtherValidation rejects constant fields.
        if (evt.getPropertyName().equals("keyIsConstant")) {
            ctx.getNodeManager().scheduleValidation(this);
        }
    }

    @Override
    public NodeClassSet getSupportedNodeClasses() {
        // Adds IDEFieldNode to the inherited set of supported node classes.
        return NodeClassSet.of(super.getSupportedNodeClasses(), IDEFieldNode.class);
    }

    /**
     * Returns the live list, not a copy, so the property-change operation edits the node's own
     * entries in place.
     */
    List<FieldValueContainer> getFieldValueContainers() {
        return fieldValueContainers;
    }

    @Override
    protected void fillInFurtherAdditionalProperties(Map<String, Data> props) {
        super.fillInFurtherAdditionalProperties(props);

        // Mirrors the import constructor: one persistent representation per entry, in list order,
        // wrapped as a ReadableDataList under the same key.
        List<Data> fieldValueContainersPersistentListData = new ArrayList<>();
        for (FieldValueContainer fieldValueContainer : fieldValueContainers) {
            fieldValueContainersPersistentListData.add(fieldValueContainer.getPersistentRepresentation());
        }
        props.put(PROPERTY_CONFIGURATION_LIST,
                ReadableDataList.valueOf(
                        IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(fieldValueContainersPersistentListData))));
    }

    @Override
    protected void doFurtherValidation(ValidationResult validationResult, IDEExternalAccessManager ideExternalAccessManager) {
        super.doFurtherValidation(validationResult, ideExternalAccessManager);

        // Entries whose field node cannot be resolved yield null and are skipped here. Each
        // resolved constant field adds its own error, with %1 replaced by the field's name, so two
        // constant entries give two errors.
        fieldValueContainers.stream().map(fieldValueContainer -> {
            return fieldValueContainer.getFieldNode(ideExternalAccessManager.getNodeResolver());
        }).filter(fieldNode -> fieldNode != null && fieldNode.isConstant().isTrue())
                .forEach(fieldNode -> {
                    validationResult.error(UIText.textDE("Der Wert im Feld '%1' kann nicht gesetzt werden, " +
                            "da der Wert eine Konstante ist! Bitte wählen Sie ein Feld, das keinen konstanten Wert enthält!")
                            .param("%1", fieldNode.getName()).build());
                });
    }

    /**
     * Connects the list property key to the node's live entry list, which lets the generic list
     * operation apply row edits.
     */
    private static class SetFieldValuesPropertyChangeOperation extends AbstractListPropertyChangeOperation<SetFieldValuesTaskNode, FieldValueContainer> {

        @Override
        protected List<FieldValueContainer> getList(IDEContext ideContext, SetFieldValuesTaskNode node) {
            return node.getFieldValueContainers();
        }

        @Override
        public String getPropertyName() {
            return PROPERTY_CONFIGURATION_LIST;
        }
    }
}
