/*
 * Defines the common base for pipeline steps that carry an output column layout, an activation
 * flag, debug settings and an optional reference to a table definition used as a shared column
 * format. Edits arrive through the nested property-change operations, which call the setters here.
 * The setters fire property-change events and call updateOutput when the layout really changes.
 * The listener callbacks turn changes to referenced nodes into undoable actions that run after the
 * current action. State is written by fillInAdditionalProperties and read back by loadProperties
 * under the same keys. reinitialize reloads from such a map and then lets the subclass reload its
 * own state.
 */
package com.calnolio.common.ide.nodes.pipeline;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.action.CompoundAction;
import com.calnolio.common.ide.action.NodeKeyUpdateAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.action.list.complex.ChangeComplexListRowAction;
import com.calnolio.common.ide.data.ColumnConfiguration;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.AbstractListPropertyChangeOperation;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.columnmetadatahandler.ColumnMetaDataHandlerNode;
import com.calnolio.common.ide.nodes.columnmetadatahandler.PipelineColumnMetaDataHandler;
import com.calnolio.common.ide.nodes.datastructure.TableDefinitionNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.TransformerBranchNode;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.nodes.valuesource.ValueSourceConfiguration;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.beans.PropertyChangeEvent;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.num.Int16;
import ln.base_data.other.Bool;
import ln.base_data.text.Text;

import calnolio.api.dashboard.data.ValueSourceType;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractPipelineEntryNode extends AbstractIDENode
    implements PipelineEntryNode, IDENodeListener, ColumnMetaDataHandlerNode {

    /**
     * Reported by getSupportedNodeClasses: the node classes column metadata depends on, plus table
     * definitions, since the global column format references one.
     */
    private static final NodeClassSet supportedNodeClasses =
            NodeClassSet.of(ColumnMetaData.DEPENDENT_NODE_CLASSES, TableDefinitionNode.class);
    /**
     * Row count set when debugging is switched on; switching it off sets NIL instead.
     */
    public static final Int16 DEFAULT_DEBUG_ROW_COUNT = Int16.valueOf((short) 500);
    /**
     * These keys serve as persisted map keys and as property and event names, so renaming one
     * stops stored maps from loading under the old name.
     */
    public static final String PROPERTY_OUTPUT_TYPE = "outputType";
    public static final String PROPERTY_OUTPUT_META_DATA = "outputMetaData";
    public static final String PROPERTY_OUTPUT_META_DATA_AS_LIST = "outputMetaDataAsList";
    public static final String PROPERTY_GLOBAL_COLUM_FORMAT = "globalColumnFormat";
    public static final String PROPERTY_DEBUG_ROW_COUNT = "debugRowCount";

    /**
     * The output layout starts as the empty ColumnMetaData from the field initializer.
     */
    protected AbstractPipelineEntryNode(IDEContext context, NewNodeConfigurationContainer configurationContainer,
                                        OutputType outputType) {
        super(context, configurationContainer);
        this.outputType = outputType;
    }

    /**
     * A node given a fixed layout is always created with type FIXED, replacing the default empty
     * metadata.
     */
    protected AbstractPipelineEntryNode(IDEContext context, NewNodeConfigurationContainer configurationContainer,
                                        @NotNull ColumnMetaData outputMetaData) {
        super(context, configurationContainer);
        this.outputType = OutputType.FIXED;
        this.outputMetaData = outputMetaData;
    }

    /**
     * Field initializers run after super returns and before loadProperties, so the loaded values
     * overwrite the defaults. The output type key must be present, because loadProperties calls
     * stringValue on the value it looks up.
     */
    protected AbstractPipelineEntryNode(ImportHandler importHandler, Map<String, Data> properties) {
        super(importHandler, properties);
        loadProperties(importHandler, properties);
    }

    /**
     * Called by reinitialize after the shared properties are reloaded, so subclasses can reload
     * their own state from the same map.
     */
    protected abstract void doReinitialize(IDEContext context, ImportHandler importHandler, Map<String, Data> properties);

    /**
     * Registers one change operation for each property key declared above, then the operations of
     * the parent interfaces.
     */
    public static void initEditControllerProperties() {
        IDENodeEditController.ensurePropertyChangeOperation(new OutputTypeOperation(), new OutputMetaDataOperation(),
                new OutputMetaDataAsListOperation(), new GlobalColumnFormatChangeOperation(),
                new DebugRowCountOperation());
        PipelineEntryNode.registerPropertyChangeOpertions();
    }

    @Override
    public PipelineColumnMetaDataHandler createHandler() {
        return new PipelineColumnMetaDataHandler<>();
    }

    /**
     * True only for USER_DEFINED with at least one column. For example, USER_DEFINED_GLOBAL_FORMAT
     * with 3 columns gives false, as does USER_DEFINED with 0 columns.
     */
    @Override
    public boolean hasTableDefinition() {
        return getOutputType() == OutputType.USER_DEFINED
                && getOutputMetaData().getColumnCount() > 0;
    }

    @Override
    public Bool isDebugEnabled() {
        return debugEnabled;
    }

    /**
     * The flag itself is stored directly, while the row count changes through an undoable action:
     * 500 when enabling and NIL when disabling. No action is issued if the flag is unchanged.
     */
    @Override
    public void setDebugEnabled(IDEContext context, Bool debugEnabled) {
        boolean changed = !this.debugEnabled.equals(debugEnabled);
        this.debugEnabled = debugEnabled;
        if (changed) {
            PropertyChangeAction action = new PropertyChangeAction(context, this, PROPERTY_DEBUG_ROW_COUNT,
                    debugEnabled.booleanValue() ? DEFAULT_DEBUG_ROW_COUNT : Int16.NIL);
            context.getActionHandler().executeNowUndoAfterCurrentAction(context, action);
        }
    }

    @Override
    public short getDebugRowCount() {
        return debugRowCount.shortValue();
    }

    @Override
    public ColumnMetaData getOutputMetaData() {
        return outputMetaData;
    }

    /**
     * Each column reacts to the removed node. Every modifier that is not a no-op becomes one
     * row-change action, and all of them are gathered into one compound action so they undo
     * together. The output is recomputed only if some row changed. A global column format pointing
     * at the removed node is cleared by a separate action.
     */
    @Override
    public void nodeKilled(IDEContext context, IDENodeKillContext killContext) {
        CompoundAction compoundAction = new CompoundAction();
        for (ColumnConfiguration columnConfiguration : outputMetaData.getColumnList()) {
            ComplexProperty.ObjectModifier killedModifier = columnConfiguration.nodeKilled(killContext);
            if (!killedModifier.isNoOp()) {
                compoundAction.addAction(new ChangeComplexListRowAction<>(this,
                        PROPERTY_OUTPUT_META_DATA_AS_LIST, columnConfiguration, killedModifier));
            }
        }
        if (!compoundAction.isEmpty()) {
            context.getActionHandler().executeNowUndoAfterCurrentAction(context, compoundAction);
            updateOutput(context);
        }
        if (globalColumnFormat.pointsToNode(killContext.getDashboardDataKey())) {
            context.getActionHandler().executeNowUndoAfterCurrentAction(context,
                    new PropertyChangeAction(context, this, PROPERTY_GLOBAL_COLUM_FORMAT, null),
                    true);
        }
    }

    /**
     * Columns are rewritten for the new key and the action runs only when some row changed. The
     * global-format reference is updated by an action that reads the field from the node it is
     * applied to.
     */
    @Override
    public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext keyChangeContext) {
        ChangeComplexListRowAction.modifyComplexList(this, PROPERTY_OUTPUT_META_DATA_AS_LIST, outputMetaData.getColumnList(),
                columnConfiguration -> columnConfiguration.nodeKeyChanged(keyChangeContext))
                .executeIfNotEmpty(context);
        if (globalColumnFormat.pointsToNode(keyChangeContext.getOldNodeKey())) {
            context.getActionHandler().executeNowUndoAfterCurrentAction(context,
                    new NodeKeyUpdateAction(this,
                            node -> ((AbstractPipelineEntryNode) node).globalColumnFormat, keyChangeContext),
                    true);
        }
    }

    /**
     * Column rows are handled as in nodeKilled, but without updateOutput. The layout is replaced
     * by a deep copy of the referenced definition's metadata only in global-format mode, when the
     * changed node is the referenced definition and the property is one of the two names listed.
     * The cast relies on pointsToNode having matched that definition.
     */
    @Override
    public void nodeChanged(IDEContext context, @NotNull IDENode node,
                               PropertyChangeEvent e) {
        CompoundAction compoundAction = new CompoundAction();
        for (ColumnConfiguration columnConfiguration : outputMetaData.getColumnList()) {
            ComplexProperty.ObjectModifier killedModifier = columnConfiguration.nodeChanged(node, e);
            if (!killedModifier.isNoOp()) {
                compoundAction.addAction(new ChangeComplexListRowAction<>(this,
                        PROPERTY_OUTPUT_META_DATA_AS_LIST, columnConfiguration, killedModifier));
            }
        }
        if (!compoundAction.isEmpty()) {
            context.getActionHandler().executeNowUndoAfterCurrentAction(context, compoundAction);
        }
        if (outputType.isUseGlobalColumnFormat() && globalColumnFormat.pointsToNode(node)
                && Arrays.asList("dataColumns", "propertyEntryList")
                    .contains(e.getPropertyName())) {
            ColumnMetaData newColumnMetaData = ((TableDefinitionNode) node).getColumnMetaData().createDeepCopy(this,
                    context.getExternalAccessManager().getNodeResolver());
            context.getActionHandler().executeNowUndoAfterCurrentAction(context,
                    new PropertyChangeAction(context, this, PROPERTY_OUTPUT_META_DATA, newColumnMetaData),
                    true);
        }
    }

    @Override
    public NodeClassSet getSupportedNodeClasses() {
        return supportedNodeClasses;
    }

    /**
     * The current metadata is killed before loadProperties replaces it. The events are fired later
     * on the Swing event thread, and only while the node is alive, with null as the old value; the
     * debugData event carries no values.
     */
    @Override
    public void reinitialize(IDEContext ideContext, ImportHandler importHandler,
                             Map<String, Data> properties) {
        outputMetaData.kill(ideContext);
        loadProperties(importHandler, properties);
        doReinitialize(ideContext, importHandler, properties);
        if (getLifeCycleState().isAlive()) {
            LNSwingUtilities.invokeLater(() -> {
                firePropertyChangeEvent(ideContext, PROPERTY_OUTPUT_META_DATA, null, getOutputMetaData());
                firePropertyChangeEvent(ideContext, PROPERTY_OUTPUT_META_DATA_AS_LIST, null,
                        getOutputMetaData().toColumnList());
                firePropertyChangeEvent(ideContext, "debugData", null, null);
            });
        }
    }

    /**
     * updateOutput runs only on a real change, but the direct active successors are scheduled for
     * validation on every call.
     */
    @Override
    public void setActivationFlag(IDEContext context, Bool activated) {
        if (!this.activated.equals(activated)) {
            this.activated = activated;
            updateOutput(context);
        }
        getDirectActiveSuccessors().forEach(context.getNodeManager()::scheduleValidation);
    }

    @Override
    public Bool getActivationFlag() {
        return activated;
    }

    /**
     * Looks at the siblings after this node in the parent's child order. A node with no parent or
     * in the last position has no successors. Example: with children [A, B inactive, C], A gets
     * {C}.
     */
    public Collection<PipelineEntryNode> getDirectActiveSuccessors() {
        AbstractIDENode parent = getParent();
        if (parent != null) {
            List projectChildren = parent.getProjectChildren();
            int nextIndex = projectChildren.indexOf(this);
            if (nextIndex == projectChildren.size() - 1) {
                return Collections.emptySet();
            }
            return getActiveSuccessorsRecursively(parent, nextIndex+1);
        }
        return Collections.emptySet();
    }

    /**
     * Writes the keys loadProperties reads. The output type is stored by enum name, so renaming a
     * constant makes valueOf throw IllegalArgumentException on older maps.
     */
    @Override
    protected void fillInAdditionalProperties(Map<String, Data> properties) {
        properties.put("activated", activated);
        properties.put("debugEnabled", debugEnabled);
        properties.put(PROPERTY_DEBUG_ROW_COUNT, debugRowCount);
        outputMetaData.fillProperties(PROPERTY_OUTPUT_META_DATA, properties);
        properties.put(PROPERTY_OUTPUT_TYPE, Text.valueOf(outputType.name()));
        globalColumnFormat.fillPropertiesMap(PROPERTY_GLOBAL_COLUM_FORMAT, properties);
    }

    public OutputType getOutputType() {
        return outputType;
    }

    /**
     * The base class does no extra cleanup when killed.
     */
    @Override
    protected void doKill(IDEContext context) {

    }

    /**
     * Inspects the child at index. An active child that is not a branch is the result. An inactive
     * child or an active TransformerBranchNode is skipped by continuing from that child's own
     * successors. The result holds at most one node, and the cast requires every sibling to be an
     * AbstractPipelineEntryNode.
     */
    protected final Collection<PipelineEntryNode> getActiveSuccessorsRecursively(AbstractIDENode parent, int index) {
        AbstractPipelineEntryNode activeSuccessor = (AbstractPipelineEntryNode) parent.getProjectChildren().get(index);
        if (activeSuccessor.isActivated()) {
            if (activeSuccessor instanceof TransformerBranchNode) {
                return activeSuccessor.getDirectActiveSuccessors();
            } else {
                return Collections.singleton(activeSuccessor);
            }
        } else {
            return activeSuccessor.getDirectActiveSuccessors();
        }
    }

    protected TableDefinitionNode getGlobalColumnFormatNode(NodeResolver nodeResolver) {
        return globalColumnFormat.getNode(nodeResolver);
    }

    /**
     * Returns false, with no change, when the reference already points at the node. Otherwise the
     * reference is updated, and in global-format mode the layout is replaced by a deep copy of the
     * new definition's metadata, or by empty metadata when null clears it.
     */
    private boolean setGlobalColumnFormat(IDEContext context, TableDefinitionNode globalColumnFormatNode) {
        if (globalColumnFormat.pointsToNode(globalColumnFormatNode)) {
            return false;
        }
        globalColumnFormat.setNewNode(globalColumnFormatNode, context.getExternalAccessManager().getNodeResolver(), this);
        if (outputType.isUseGlobalColumnFormat()) {
            ColumnMetaData newColumnMetaData = globalColumnFormatNode == null ? new ColumnMetaData()
                : globalColumnFormatNode.getColumnMetaData().createDeepCopy(this,
                            context.getExternalAccessManager().getNodeResolver());
            context.getActionHandler().executeNowUndoAfterCurrentAction(context,
                    new PropertyChangeAction(context, this, PROPERTY_OUTPUT_META_DATA, newColumnMetaData),
                    true);
        }
        return true;
    }

    /**
     * Metadata is rebuilt from the map entries stored under its key prefix; the global-format
     * reference is restored from a stored UUID.
     */
    private void loadProperties(ImportHandler importHandler, Map<String, Data> properties) {
        activated = (Bool) properties.get("activated");
        debugEnabled = (Bool) properties.get("debugEnabled");
        debugRowCount = (Int16) properties.get(PROPERTY_DEBUG_ROW_COUNT);
        outputMetaData = new ColumnMetaData(importHandler, this, PROPERTY_OUTPUT_META_DATA, properties);
        outputType = OutputType.valueOf(((Text)properties.get(PROPERTY_OUTPUT_TYPE)).stringValue());
        globalColumnFormat.initByUUID(importHandler, properties, PROPERTY_GLOBAL_COLUM_FORMAT, this);
    }

    /**
     * The identity check skips the same instance. An equal but different instance is still swapped
     * in and announced. updateOutput, the debugData event and a true result happen only when the
     * content differs. The old metadata is killed with the new one as its argument before the
     * reference is replaced.
     */
    protected boolean setOutputMetaData(IDEContext context, ColumnMetaData outputMetaData) {
        if (this.outputMetaData != outputMetaData) {
            boolean changed = !this.outputMetaData.equals(outputMetaData);
            this.outputMetaData.kill(context, outputMetaData);
            this.outputMetaData = outputMetaData;
            firePropertyChangeEvent(context, PROPERTY_OUTPUT_META_DATA, null, this.outputMetaData);
            firePropertyChangeEvent(context, PROPERTY_OUTPUT_META_DATA_AS_LIST, null, this.outputMetaData.toColumnList());
            if (changed) {
                updateOutput(context);
                firePropertyChangeEvent(context, "debugData", null, null);
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike setOutputMetaData, this compares by equality, so an equal instance is ignored
     * entirely, and it never calls updateOutput.
     */
    protected void setOutputMetaDataWithoutUpdate(IDEContext context, ColumnMetaData outputMetaData) {
        if (!this.outputMetaData.equals(outputMetaData)) {
            this.outputMetaData.kill(context, outputMetaData);
            this.outputMetaData = outputMetaData;
            firePropertyChangeEvent(context, PROPERTY_OUTPUT_META_DATA, null, this.outputMetaData);
            firePropertyChangeEvent(context, PROPERTY_OUTPUT_META_DATA_AS_LIST, null, this.outputMetaData.toColumnList());
            firePropertyChangeEvent(context, "debugData", null, null);
        }
    }

    /**
     * The type is assigned first so that reactions see the new mode. For example, clearing the
     * reference after leaving global-format mode does not rewrite the layout. Leaving
     * global-format mode with a reference set clears the reference. Entering it with none set
     * empties the layout. Switching to USER_DEFINED sets every non-Input column source to Input in
     * one compound action.
     */
    protected void setOutputType(IDEContext context, OutputType newType) {
        if (!outputType.equals(newType)) {
            this.outputType = newType;
            if (!outputType.isUseGlobalColumnFormat() && globalColumnFormat.isSet()) {
                context.getActionHandler().executeNowUndoAfterCurrentAction(context,
                        new PropertyChangeAction(context, this, PROPERTY_GLOBAL_COLUM_FORMAT, null));
            }
            if (outputType.isUseGlobalColumnFormat() && !globalColumnFormat.isSet()) {
                context.getActionHandler().executeNowUndoAfterCurrentAction(context,
                        new PropertyChangeAction(context, this, PROPERTY_OUTPUT_META_DATA, new ColumnMetaData()));
            }
            if (newType == OutputType.USER_DEFINED) {
                CompoundAction compoundAction = new CompoundAction();
                for (ColumnConfiguration configuration : getOutputMetaData().getColumnList()) {
                    if (configuration.getValueSourceConfiguration().getValueSource() != ValueSourceType.Input) {
                        compoundAction.addAction(new ChangeComplexListRowAction<>(this, PROPERTY_OUTPUT_META_DATA_AS_LIST,
                                configuration, new ComplexProperty.ObjectModifier<ColumnConfiguration>() {
                            @Override
                            public ColumnConfiguration modifyObject(IDEContext context, ColumnConfiguration columnConfiguration) {
                                columnConfiguration.setValueSourceConfiguration(context, ValueSourceConfiguration.create(
                                        ValueSourceType.Input, AbstractPipelineEntryNode.this));
                                return columnConfiguration;
                            }
                        }));
                    }
                }
                if (!compoundAction.isEmpty()) {
                    context.getActionHandler().executeNowUndoAfterCurrentAction(context, compoundAction);
                }
            }
        }
    }

    /**
     * Defaults for a new node: active, debugging off, row count NIL, empty layout, USER_DEFINED
     * and an unset reference. The constructors may overwrite them.
     */
    private Bool activated = Bool.TRUE;
    private Bool debugEnabled = Bool.FALSE;
    private Int16 debugRowCount = Int16.NIL;
    private ColumnMetaData outputMetaData = new ColumnMetaData();
    private OutputType outputType = OutputType.USER_DEFINED;
    private NodeReference<TableDefinitionNode> globalColumnFormat = new NodeReference<>(this);

    /**
     * isEqualsInput is true for the two *_EQUALS_INPUT values; isUseGlobalColumnFormat is true
     * only for USER_DEFINED_GLOBAL_FORMAT.
     */
    public enum OutputType {
        FIXED, FIXED_EQUALS_INPUT, USER_DEFINED, USER_DEFINED_GLOBAL_FORMAT, USER_DEFINED_EQUALS_INPUT;

        public boolean isEqualsInput() {
            return equals(FIXED_EQUALS_INPUT) || equals(USER_DEFINED_EQUALS_INPUT);
        }

        public boolean isUseGlobalColumnFormat() {
            return equals(USER_DEFINED_GLOBAL_FORMAT);
        }

    }

    /**
     * Writes the field directly, with no event or output update, and reports a change only when
     * the value differs.
     */
    public static class DebugRowCountOperation extends AbstractPropertyChangeOperation<AbstractPipelineEntryNode, Int16> {

        @Override
        public String getPropertyName() {
            return PROPERTY_DEBUG_ROW_COUNT;
        }

        @Override
        public Int16 getValue(IDEContext context, AbstractPipelineEntryNode target) {
            return target.debugRowCount;
        }

        @Override
        protected boolean doSetValue(IDEContext context, AbstractPipelineEntryNode target, Int16 oldValue, Int16 newValue) {
            if (!target.debugRowCount.equals(newValue)) {
                target.debugRowCount = newValue;
                return true;
            }
            return false;
        }
    }

    /**
     * A list edit is applied by wrapping the list in new ColumnMetaData and passing it to
     * setOutputMetaData. Row changes from the listener callbacks therefore become layout
     * replacements, with events and an output update.
     */
    public static class OutputMetaDataAsListOperation extends AbstractListPropertyChangeOperation<AbstractPipelineEntryNode, ColumnConfiguration> {

        @Override
        public String getPropertyName() {
            return PROPERTY_OUTPUT_META_DATA_AS_LIST;
        }

        @Override
        protected List<ColumnConfiguration> getList(IDEContext context, AbstractPipelineEntryNode target) {
            return target.getOutputMetaData().toColumnList();
        }

        @Override
        protected void setList(IDEContext context, AbstractPipelineEntryNode target, List<ColumnConfiguration> list) {
            target.setOutputMetaData(context, new ColumnMetaData(list));
        }
    }

    /**
     * The change result compares the enum values, independent of what setOutputType did.
     */
    public static class OutputTypeOperation extends AbstractPropertyChangeOperation<AbstractPipelineEntryNode, OutputType> {

        @Override
        public String getPropertyName() {
            return PROPERTY_OUTPUT_TYPE;
        }

        @Override
        public OutputType getValue(IDEContext context, AbstractPipelineEntryNode target) {
            return target.getOutputType();
        }

        @Override
        protected boolean doSetValue(IDEContext context, AbstractPipelineEntryNode target,
                                     OutputType oldValue, OutputType newValue) {
            target.setOutputType(context, newValue);
            return newValue != oldValue;
        }
    }

    /**
     * Reports whatever setOutputMetaData returns, so an equal replacement counts as no change.
     */
    public static class OutputMetaDataOperation extends AbstractPropertyChangeOperation<AbstractPipelineEntryNode, ColumnMetaData> {

        @Override
        public String getPropertyName() {
            return PROPERTY_OUTPUT_META_DATA;
        }

        @Override
        public ColumnMetaData getValue(IDEContext context, AbstractPipelineEntryNode target) {
            return target.getOutputMetaData();
        }

        @Override
        protected boolean doSetValue(IDEContext context, AbstractPipelineEntryNode target, ColumnMetaData oldValue, ColumnMetaData newValue) {
            return target.setOutputMetaData(context, newValue);
        }
    }

    /**
     * Reports whatever setGlobalColumnFormat returns, which is false when the reference already
     * points at the node.
     */
    public static class GlobalColumnFormatChangeOperation extends AbstractPropertyChangeOperation<AbstractPipelineEntryNode, TableDefinitionNode> {

        @Override
        public String getPropertyName() {
            return PROPERTY_GLOBAL_COLUM_FORMAT;
        }

        @Override
        public TableDefinitionNode getValue(IDEContext context, AbstractPipelineEntryNode target) {
            return target.getGlobalColumnFormatNode(context.getExternalAccessManager().getNodeResolver());
        }

        @Override
        protected boolean doSetValue(IDEContext context, AbstractPipelineEntryNode target, TableDefinitionNode oldValue, TableDefinitionNode newValue) {
            return target.setGlobalColumnFormat(context, newValue);
        }
    }
}
