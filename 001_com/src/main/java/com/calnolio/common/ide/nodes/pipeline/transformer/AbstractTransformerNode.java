/*
 * Base for pipeline transformer nodes. Each one takes its input column metadata from its nearest
 * active predecessor: an active, non-branch earlier sibling, the parent provider, or whatever a
 * parent branch resolves to. When the input changes, it recomputes its output metadata according
 * to its output type and then lets the subclass react through doUpdateConfig. updateOutput passes
 * output changes forward by calling the next sibling. A header lock key is held either as free
 * text or as a reference to a field node; undoable property actions keep the two exclusive, and
 * all three values are written to and read back from the configuration map under matching keys.
 */
package com.calnolio.common.ide.nodes.pipeline.transformer;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.NodeKeyUpdateAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.data.ColumnConfiguration;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.AbstractListPropertyChangeOperation;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.datastructure.TableDefinitionNode;
import com.calnolio.common.ide.nodes.interfaces.HeaderLockKeyIDENode;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.pipeline.AbstractPipelineEntryNode;
import com.calnolio.common.ide.nodes.pipeline.PipelineEntryNode;
import com.calnolio.common.ide.nodes.pipeline.PipelineEntryOutputChangeAction;
import com.calnolio.common.ide.nodes.pipeline.provider.ProviderNode;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.tasks.TaskConfiguration;
import com.calnolio.common.ide.nodes.tasks.parameter.InputParameterChangeListener;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractTransformerNode extends AbstractPipelineEntryNode implements TransformerNode,
    HeaderLockKeyIDENode {

    /**
     * These property names are used both to register the read-only operations and as event names
     * when the Swing-thread callbacks announce new input metadata.
     */
    public static final String PROPERTY_INPUT_META_DATA = "transformerInputMetaData";
    public static final String PROPERTY_INPUT_META_DATA_COLUMN_LIST = "transformerInputMetaDataColumnList";

    /**
     * Exposes the input metadata as a read-only property: getValue recomputes it from the
     * predecessor on each call, and doSetValue ignores the new value and returns false.
     */
    public static class InputMetaDataOperation extends
        AbstractPropertyChangeOperation<AbstractTransformerNode, ColumnMetaData> {

        @Override
        public String getPropertyName() {
            return PROPERTY_INPUT_META_DATA;
        }

        // this is read-only
        @Override
        protected boolean doSetValue(
            IDEContext ideContext, AbstractTransformerNode targetObj, ColumnMetaData oldValue,
            ColumnMetaData newValue) {
            return false;
        }

        @Override
        public ColumnMetaData getValue(IDEContext ideContext, AbstractTransformerNode targetObj) {
            return targetObj.getInputMetaData();
        }

    }

    /**
     * Column-list view of the same input metadata, derived on each call through toColumnList;
     * setList discards the list it is given.
     */
    public static final class InputMetaDataColumnListReadOnlyOperation extends
        AbstractListPropertyChangeOperation<AbstractTransformerNode, ColumnConfiguration> {

        @Override
        protected List<ColumnConfiguration> getList(IDEContext ideContext, AbstractTransformerNode targetObj) {
            return targetObj.getInputMetaData().toColumnList();
        }

        @Override
        protected void setList(
            IDEContext ideContext, AbstractTransformerNode targetObj, List<ColumnConfiguration> newValue) {
            // do nothing
        }

        @Override
        public String getPropertyName() {
            return PROPERTY_INPUT_META_DATA_COLUMN_LIST;
        }
    }

    /**
     * Registers the superclass operations first, then the two read-only input operations, then the
     * header lock key operations.
     */
    public static void initEditControllerProperties() {
        AbstractPipelineEntryNode.initEditControllerProperties();
        IDENodeEditController.ensurePropertyChangeOperation(
            new InputMetaDataOperation(), new InputMetaDataColumnListReadOnlyOperation());
        HeaderLockKeyIDENode.registerPropertyChangeOperation();

    }

    /**
     * Field node whose dashboard value supplies the header lock key while
     * headerLockKeyIsIndividualInput is FALSE; nodeKilled and nodeKeyChanged clear or re-key it.
     */
    private final NodeReference<IDEFieldNode> headerLockKeyReference = new NodeReference<IDEFieldNode>(this);

    private Text headerLockKeyText = Text.NIL;

    private Bool headerLockKeyIsIndividualInput = Bool.FALSE;

    /**
     * constructor for creating a new node with the given output type.
     *
     * @param ideContext
     *            the ide context
     * @param newNodeConfiguration
     *            all configuration settings of the new node
     */
    protected AbstractTransformerNode(
        IDEContext ideContext, NewNodeConfigurationContainer newNodeConfiguration, OutputType defaultOutputType) {
        super(ideContext, newNodeConfiguration, defaultOutputType);
    }

    /**
     * constructor for creating a new node from input meta data.
     *
     * @param ideContext
     *            the ide context
     * @param configContainer
     *            contains all configuration settings of the new node
     * @param inputMetaDataRef
     *            the input meta data of the new node
     */
    protected AbstractTransformerNode(
        IDEContext ideContext, NewNodeConfigurationContainer configContainer, @NotNull ColumnMetaData inputMetaDataRef) {
        super(ideContext, configContainer, inputMetaDataRef);
    }

    /**
     * constructor for import.
     *
     * @param importHandler
     *            the import handler
     * @param configuration
     *            contains all configuration parameters of the node as one map
     */
    public AbstractTransformerNode(ImportHandler importHandler, Map<String, Data> configuration) {
        super(importHandler, configuration);
        // Missing keys fall back to NIL and FALSE, so configurations saved without header lock
        // settings still load; a stored value of another type fails on the cast.
        this.headerLockKeyText = (Text)configuration.getOrDefault("headerLockKeyText", Text.NIL);
        this.headerLockKeyIsIndividualInput = (Bool)configuration.getOrDefault("headerLockKeyIsIndividualInput", Bool.FALSE);
        this.headerLockKeyReference.initByUUID(importHandler, configuration, "headerLockKeyReference", this);
    }

    @Override
    @NotNull
    public NodeClassType getNodeClassType() {
        return NodeClassType.TRANSFORMER;
    }

    /**
     * Never returns null. Without a parent or an active predecessor it returns a fresh empty
     * ColumnMetaData; otherwise it returns the predecessor's output metadata as that node hands it
     * out.
     */
    public ColumnMetaData getInputMetaData() {
        if (getParent() == null) {
            return new ColumnMetaData();
        }
        PipelineEntryNode predecessor = getDirectActivePredecessor();
        if (predecessor != null) {
            return predecessor.getOutputMetaData();
        }
        return new ColumnMetaData();
    }

    /**
     * Only two output types touch the output here. EqualsInput replaces it with a deep copy of the
     * input, so later edits to the output cannot reach the predecessor's metadata. Global column
     * format recopies the table definition and skips the copy when no such node resolves.
     * doUpdateConfig runs afterwards, so the subclass sees the adjusted output.
     */
    @Override
    public final void updateConfigForChangedInput(final IDEContext ideContext) {
        // update output for use global column format or equals
        if (getOutputType().isEqualsInput()) {
            setOutputMetaData(
                ideContext,
                getInputMetaData().createDeepCopy(this, ideContext.getExternalAccessManager().getNodeResolver()));
        } else if (getOutputType().isUseGlobalColumnFormat()) {
            // copy the global columns again to update them; setting the same output type again
            // would change nothing
            NodeResolver nodeResolver = ideContext.getExternalAccessManager().getNodeResolver();
            TableDefinitionNode globalColumnFormatNode = getGlobalColumnFormatNode(nodeResolver);
            if (globalColumnFormatNode != null) {
                setOutputMetaData(ideContext, globalColumnFormatNode.getColumnMetaData().createDeepCopy(this, nodeResolver));
            }
        }
        // trigger concrete update of the transformer
        doUpdateConfig(ideContext);

        // Events are deferred to the Swing thread with a null old value, so listeners always see a
        // change; the input is read again when the event runs, not when it was scheduled.
        LNSwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                firePropertyChangeEvent(ideContext, PROPERTY_INPUT_META_DATA, null, getInputMetaData());
                ColumnMetaData inputMetaData = getInputMetaData();
                firePropertyChangeEvent(ideContext, PROPERTY_INPUT_META_DATA_COLUMN_LIST, null, inputMetaData
                    .toColumnList());
            }
        });
    }

    /**
     * The output change action for this node is queued first; then only the next sibling is told,
     * and when that sibling is a transformer it repeats the step for its own successor.
     */
    @Override
    public final void updateOutput(final IDEContext ideContext) {

        ideContext.getActionHandler().executeAfterUndoBeforeCurrentAction(
            ideContext, new PipelineEntryOutputChangeAction(this));

        AbstractIDENode parent = getParent();
        if (parent == null) {
            return;
        }

        // update all following pipeline elements
        final List<AbstractIDENode> projectChildren = parent.getProjectChildren();
        final int i = projectChildren.indexOf(this);
        // With children [A, this, C], i is 1, which is less than 2, so C.updateOutput runs; when
        // this is the last child (i equals size - 1), nothing follows.
        if (i < projectChildren.size() - 1) {
            ((AbstractPipelineEntryNode)projectChildren.get(i + 1)).updateOutput(ideContext);
        }
    }

    /**
     * Subclass hook, called by updateConfigForChangedInput after any output metadata replacement
     * for EqualsInput or global column format.
     */
    protected abstract void doUpdateConfig(IDEContext ideContext);

    /**
     * The subclass rebuilds its own state first, so the deferred input events and the scheduled
     * validation both see the reinitialized node.
     */
    @Override
    protected final void doReinitialize(
        IDEContext ideContext, ImportHandler importHandler, Map<String, Data> configuration) {
        reinitializeTransformer(ideContext, importHandler, configuration);
        LNSwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                firePropertyChangeEvent(ideContext, PROPERTY_INPUT_META_DATA, null, getInputMetaData());
                ColumnMetaData inputMetaData = getInputMetaData();
                firePropertyChangeEvent(ideContext, PROPERTY_INPUT_META_DATA_COLUMN_LIST, null, inputMetaData
                    .toColumnList());
            }
        });
        // re-validate the node
        ideContext.getNodeManager().scheduleValidation(this);
    }

    /**
     * Subclass hook that restores transformer-specific settings from the configuration map during
     * doReinitialize.
     */
    protected abstract void reinitializeTransformer(
        IDEContext ideContext, ImportHandler importHandler, Map<String, Data> configuration);

    /**
     * A node without an active predecessor reports nothing. Otherwise the predecessor's output
     * metadata is compared with the input this node resolves, and any difference becomes an error
     * that names the predecessor.
     */
    @Override
    protected void doValidate(ValidationResult vr, IDEExternalAccessManager ideExternalAccessManager) {

        PipelineEntryNode predecessor = getDirectActivePredecessor();
        if (predecessor == null) {
            return;
        }
        ColumnMetaData predecessorOutputMetaData = predecessor.getOutputMetaData();
        ColumnMetaData inputMetaData = getInputMetaData();
        if (!predecessorOutputMetaData.equals(inputMetaData)) {
            vr.error(UIText.textDE(
                "Ungültiger Pipeline-Fluss: Eingabemetadaten sind inkompatibel zu den "
                    + "Ausgabemetadaten des letzten aktivierten Vorgängerelements '%1'!")
                .param("%1", predecessor.getNodeName()).build());
        }
    }

    /**
     * Writes the header lock values under the same keys that the import constructor reads back.
     */
    @Override
    protected void fillInAdditionalProperties(Map<String, Data> result) {
        super.fillInAdditionalProperties(result);
        this.headerLockKeyReference.fillPropertiesMap("headerLockKeyReference", result);
        result.put("headerLockKeyText", headerLockKeyText);
        result.put("headerLockKeyIsIndividualInput", headerLockKeyIsIndividualInput);
    }

    /**
     * Searches the direct active predecessor that provides input for this transformer. Inactive elements are not
     * considered.
     * 
     * @return the direct active predecessor node or <code>null</code> if this node has no parent
     */
    protected PipelineEntryNode getDirectActivePredecessor() {
        AbstractIDENode parent = getParent();
        if (parent == null) {
            return null;
        }

        // Position of this node among its parent's project children, used both for the first-child
        // cases and for stepping back one sibling.
        int i = parent.getProjectChildren().indexOf(this);

        // direct predecessor may be provider node
        if (i == 0 && parent instanceof ProviderNode) {
            // The first child of a provider reads directly from the provider.
            return (ProviderNode)parent;
        }
        // or a branch node
        if (i == 0 && parent instanceof TransformerBranchNode) {
            // The first child of a branch looks through the branch, taking whatever predecessor
            // the branch itself resolves.
            return ((TransformerBranchNode)parent).getDirectActivePredecessor();
        }

        // otherwise look at the previous sibling
        return findActivePredecessor(parent, i);
    }

    /**
     * Climbs the parent chain to the nearest ProviderNode ancestor and returns null if there is
     * none.
     */
    @Nullable
    protected ProviderNode getProviderNode() {
        // search for parent provider node
        AbstractIDENode parentNode = getParent();
        while (true) {
            if (parentNode == null) {
                return null;
            }
            if (parentNode instanceof ProviderNode) {
                return (ProviderNode)parentNode;
            }
            // otherwise, climb up
            parentNode = parentNode.getParent();
        }
    }

    /**
     * Only a branch takes transformers as children: the first child of any other transformer finds no predecessor
     * ({@link #getDirectActivePredecessor()}).
     */
    @Override
    public IDENodeMetaInfo.NewNodeValidator getNewNodeValidator() {
        // isAssignableFrom also matches subclasses and implementors, so a non-branch node rejects
        // every kind of transformer child.
        return metaInfo -> this instanceof TransformerBranchNode || !TransformerNode.class.isAssignableFrom(metaInfo.getNodeClass());
    }

    // returns the previous sibling if it is active and no branch node, else continues from it
    private PipelineEntryNode findActivePredecessor(AbstractIDENode parent, int i) {
        List<AbstractIDENode> children = parent.getProjectChildren();
        // Every earlier sibling is cast to AbstractTransformerNode.
        AbstractTransformerNode predecessor = (AbstractTransformerNode)children.get(i - 1);
        if (predecessor.isActivated() && !(predecessor instanceof TransformerBranchNode)) {
            return predecessor;
        }

        // An inactive or branch sibling hands the search to its own predecessor lookup. Example: a
        // provider with children [A, B, this] where B is inactive: B looks at A, and A is returned
        // if active; if A is also inactive, A, as the provider's first child, yields the provider.
        return predecessor.getDirectActivePredecessor();
    }

    @Override
    @NotNull
    public TaskConfiguration getTaskConfiguration(@NotNull NodeResolver nodeResolver) {
        // The task configuration always comes from the nearest enclosing provider, so a
        // transformer outside any provider fails with IllegalStateException.
        ProviderNode providerNode = getProviderNode();
        if (providerNode == null) {
            throw new IllegalStateException("Transformer " + this + " has no provider to look up the task configuration!");
        }
        return providerNode.getTaskConfiguration(nodeResolver);

    }

    /**
     * Only inputParameterList changes are forwarded, and only to subclasses that implement
     * InputParameterChangeListener; newValue is passed on as a raw List, and propertyName must be
     * non-null.
     */
    @Override
    public void providerPropertyChanged(
        IDEContext ideContext, String propertyName, Object oldValue, Object newValue) {
        // check concrete type of transformer
        if (!(this instanceof InputParameterChangeListener)) {
            return;
        }
        if (propertyName.equals("inputParameterList")) {
            InputParameterChangeListener transformer = (InputParameterChangeListener)this;
            transformer.inputParameterListChanged(ideContext, (List)newValue);
        }
    }

    /**
     * Unless the individual-input flag is exactly FALSE, the stored text is used. Otherwise the
     * field's current value is read from the data provider: NIL yields an empty string, and any
     * other value is cast to Text.
     */
    @Override
    public String getHeaderLockKey(IDEExecutionContext executionContext) {
        if (Bool.FALSE.equals(headerLockKeyIsIndividualInput)) {
            Data value = executionContext.getDataProvider().getValue(headerLockKeyReference.createDashboardDataKey());
            if (value.isNIL()) {
                return "";
            }
            Text textData = (Text)executionContext.getDataProvider().getValue(headerLockKeyReference.createDashboardDataKey());
            return textData.stringValue();
        }
        return headerLockKeyText.stringValue();
    }

    /**
     * Once the superclass has handled the kill, a reference to the killed field is cleared through
     * an undoable property action.
     */
    @Override
    public void nodeKilled(IDEContext ideContext, IDENodeKillContext killContext) {
        super.nodeKilled(ideContext, killContext);

        if (headerLockKeyReference.pointsToNode(killContext.getDashboardDataKey())) {
            // unset reference if it pointed to the killed field node
            ideContext.getActionHandler().executeNowUndoAfterCurrentAction(
                ideContext,
                new PropertyChangeAction(
                    ideContext, this, "headerLockKeyReference", null));
        }
    }

    /**
     * NodeKeyUpdateAction receives an accessor that returns the reference of the transformer it is
     * given, so it can rewrite the stored key to the new node key.
     */
    @Override
    public void nodeKeyChanged(IDEContext ideContext, IDENodeKeyChangeContext keyChangeContext) {
        super.nodeKeyChanged(ideContext, keyChangeContext);
        if (headerLockKeyReference.pointsToNode(keyChangeContext.getOldNodeKey())) {
            // update reference to new node key

            ideContext.getActionHandler().executeNowUndoAfterCurrentAction(
                ideContext,
                new NodeKeyUpdateAction(this, transformer -> {
                    return ((AbstractTransformerNode)transformer).headerLockKeyReference;
                }, keyChangeContext));
        }
    }

    /**
     * Values are compared by identity. Switching to TRUE clears a set field reference and leaves
     * the text alone; switching to FALSE clears the text. Switching to TRUE with no reference set
     * changes nothing.
     */
    @Override
    public void headerLockKeyIsIndividualInputChanged(
        IDEContext context, Bool oldValue, final Bool newValue) {
        if (oldValue == newValue) {
            // same value, nothing to do
            return;
        }
        // clear the other value
        if (newValue.isTrue() && headerLockKeyReference.isSet()) {
            context.getActionHandler().executeNowUndoAfterCurrentAction(
                context,
                new PropertyChangeAction(
                    context, this, "headerLockKeyReference", null));
            return;
        }
        if (newValue.isFalse()) {
            context.getActionHandler().executeNowUndoAfterCurrentAction(
                context,
                new PropertyChangeAction(context, this, "headerLockKeyText", Text.NIL));
        }
    }

    @Override
    public NodeReference<IDEFieldNode> getHeaderLockKeyReference() {
        return headerLockKeyReference;
    }

    @Override
    public Text getHeaderLockKeyText() {
        return headerLockKeyText;
    }

    @Override
    public void setHeaderLockKeyText(Text value) {
        headerLockKeyText = value;
    }

    @Override
    public Bool getHeaderLockKeyIsIndividualInput() {
        return headerLockKeyIsIndividualInput;
    }

    @Override
    public void setHeaderLockKeyIsIndividualInput(Bool value) {
        headerLockKeyIsIndividualInput = value;
    }

    /**
     * The node counts as in use if the superclass says so or if its enclosing provider is in use;
     * the instanceof test also covers a missing provider.
     */
    @Override
    public boolean inUse() {
        ProviderNode providerNode = getProviderNode();
        if (super.inUse()) {
            return true;
        }
        if (providerNode instanceof AbstractIDENode) {

            if (((AbstractIDENode)providerNode).inUse()) {

                return true;
            }
        }
        return false;
    }

    /**
     * Setting the same output type again is ignored. Switching to EqualsInput runs the output
     * change action right away, so the output is recomputed to match the input.
     */
    @Override
    protected final void setOutputType(IDEContext context, OutputType value) {
        OutputType oldValue = getOutputType();
        if (oldValue == value) {
            return;
        }
        super.setOutputType(context, value);
        if (value.isEqualsInput()) {
            // refresh the output so that it equals the input
            context
                .getActionHandler()
                .executeNowUndoAfterCurrentAction(
                    context,
                    new PipelineEntryOutputChangeAction(AbstractTransformerNode.this));
        }
    }

    /**
     * A node moved under a new parent may have a different predecessor, so its output is
     * recomputed; detaching, or a change without a context, skips this.
     */
    @Override
    protected void parentChanged(
        @Nullable IDEContext ideContext, AbstractIDENode oldParent, AbstractIDENode newParent) {
        super.parentChanged(ideContext, oldParent, newParent);
        if (ideContext == null || newParent == null) {
            return;
        }
        ideContext.getActionHandler().executeAfterUndoBeforeCurrentAction(
            ideContext,
            new PipelineEntryOutputChangeAction(this));

    }
}
