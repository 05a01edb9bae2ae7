/*
 * Base for pipeline transformer nodes that take data from a resource addressed by a URI over a
 * supported connection node. It holds the typed-in resource URI, the individual-input flag and a
 * column handler recording which resource columns are used, writes them into the node's property
 * map and restores them on import. Edits pass through five property-change operations registered
 * in initEditControllerProperties, each either changing a field of the node or delegating to the
 * column handler. For execution it creates a RESTDataRowTransformer, while subclasses supply the
 * REST operation, how the reference URI string is composed and how a change of individual input is
 * handled. Validation checks the connection and, with individual input on, a non-empty URI whose
 * placeholders and RQL syntax must be valid.
 */
package com.calnolio.common.ide.nodes.pipeline.transformer.res;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractListPropertyChangeOperation;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.connections.CalnoLioRQLConnectionNode;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.pipeline.AbstractPipelineEntryNode;
import com.calnolio.common.ide.nodes.pipeline.provider.ProviderNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.AbstractConnectionTransformerNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.IDEDataRowTransformer;
import com.calnolio.common.ide.nodes.pipeline.transformer.TransformerNodeColumnHandler;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.nodes.variables.IDETableNode;
import com.calnolio.common.ide.validation.IDENodeValidationState;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.io.RQLUtil;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.source.api.ScriptExecutionException;

import org.jetbrains.annotations.NotNull;

/**
 * Represents transformer pipeline entries which consume data from some kind of rest-resource.
 *
 */
public abstract class AbstractResourceTransformerNode extends AbstractConnectionTransformerNode {

    /**
     * Property keys written by fillInAdditionalProperties and read back on import, so saved nodes
     * are only restored while these exact strings stay the same.
     */
    public static final String PROPERTY_RESOURCE_TRANSFORMER_COLUMN_NAMES = "resourceTransformerColumnnNames";
    public static final String PROPERTY_RESOURCE_TRANSFORMER_COLUMN_NAME_LIST =
        "resourceTransformerColumnnNameList";
    public static final String PROPERTY_RESOURCE_TRANSFORMER_RESOURCE_URI = "resourceTransformerResourceURI";
    public static final String PROPERTY_RESOURCE_TRANSFORMER_ALL_COLUMNS = "resourceTransformerAllColumns";
    public static final String PROPERTY_IS_INDIVIDUAL_INPUT = "isIndividualInput";

    /**
     * NIL for new nodes; on import it takes whatever is stored under
     * PROPERTY_RESOURCE_TRANSFORMER_RESOURCE_URI.
     */
    private Text resourceURI;
    private final TransformerNodeColumnHandler columnHandler;
    /**
     * FALSE for new nodes, and on import when the map has no entry for
     * PROPERTY_IS_INDIVIDUAL_INPUT.
     */
    private Bool individualInput;

    protected AbstractResourceTransformerNode(final IDEContext context,
        final NewNodeConfigurationContainer configContainer,
        final AbstractPipelineEntryNode.OutputType outputType) {
        super(context, configContainer, outputType);
        resourceURI = Text.NIL;
        individualInput = Bool.FALSE;
        // The handler gets the three column keys so it reads and writes the column selection under
        // them.
        columnHandler = new TransformerNodeColumnHandler(
            this,
            PROPERTY_RESOURCE_TRANSFORMER_ALL_COLUMNS,
            PROPERTY_RESOURCE_TRANSFORMER_COLUMN_NAMES,
            PROPERTY_RESOURCE_TRANSFORMER_COLUMN_NAME_LIST
        );
    }

    @SuppressWarnings("unchecked")
    protected AbstractResourceTransformerNode(final IDEContext context,
        final NewNodeConfigurationContainer configContainer,
        @NotNull final ColumnMetaData columnMetaData) {
        super(context, configContainer, columnMetaData);
        resourceURI = Text.NIL;
        individualInput = Bool.FALSE;
        columnHandler = new TransformerNodeColumnHandler(
            this,
            PROPERTY_RESOURCE_TRANSFORMER_ALL_COLUMNS,
            PROPERTY_RESOURCE_TRANSFORMER_COLUMN_NAMES,
            PROPERTY_RESOURCE_TRANSFORMER_COLUMN_NAME_LIST
        );
    }

    @SuppressWarnings({"TypeMayBeWeakened", "MagicConstant"})
    protected AbstractResourceTransformerNode(final ImportHandler importHandler,
        final Map<String, Data> valueMap) {
        super(importHandler, valueMap);
        // The URI is taken from the map without a default, unlike the individual-input flag on the
        // next line.
        resourceURI = (Text)valueMap.get(PROPERTY_RESOURCE_TRANSFORMER_RESOURCE_URI);
        individualInput = (Bool)valueMap.getOrDefault(PROPERTY_IS_INDIVIDUAL_INPUT,  Bool.FALSE);
        columnHandler = new TransformerNodeColumnHandler(
            this,
            PROPERTY_RESOURCE_TRANSFORMER_ALL_COLUMNS,
            PROPERTY_RESOURCE_TRANSFORMER_COLUMN_NAMES,
            PROPERTY_RESOURCE_TRANSFORMER_COLUMN_NAME_LIST
        );
        // Only the import constructor restores the column selection from the map; the other
        // constructors start with the handler's own state.
        columnHandler.initByPropertyMap(valueMap);
    }

    public static void initEditControllerProperties() {
        // The parent's operations are registered first, then the five operations of this class.
        AbstractConnectionTransformerNode.initEditControllerProperties();
        IDENodeEditController.ensurePropertyChangeOperation(
            new ColumnNameListOperation(),
            new AllColumnsOperation(),
            new ColumnNamesOperation(),
            new ResourceURIOperation(),
            new IndividualInputOperation()
        );
    }

    @Override
    public IDEDataRowTransformer createDataRowTransformer(ProcessLogger processLogger,
                                                          ClassLoader pipelineExecutorClassLoader)
        throws ScriptExecutionException {
        // Each call creates a new transformer bound to this node, which it reads for its settings.
        return new RESTDataRowTransformer(processLogger, this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public NodeClassSet getSupportedNodeClasses() {
        // Extends the parent's supported node classes with table nodes and RQL connection nodes.
        return NodeClassSet.of(
            super.getSupportedNodeClasses(),
            IDETableNode.class,
            CalnoLioRQLConnectionNode.class
        );
    }

    public Text getResourceURI() {
        return resourceURI;
    }

    public boolean isIndividualInput() {
        return individualInput.booleanValue();
    }

    /**
     * Maps each column identifier string to its selected flag; Collectors.toMap throws an
     * IllegalStateException if two columns share an identifier.
     */
    public Map<String, Boolean> getColumnUsageMapping() {
        return this.getColumnHandler().getColumnWrapperList().stream()
            .collect(Collectors.toMap(
                e -> e.getColumnIdentifier().stringValue(), e -> e.isSelected().booleanValue()));
    }

    /**
     * Yields the URI the transformer works against during execution.
     */
    public abstract String composeReferenceURIString(IDEExecutionContext context);

    @Override
    protected void fillInAdditionalProperties(final Map<String, Data> map) {
        super.fillInAdditionalProperties(map);
        // Stored under the same keys the import constructor reads, with the column handler adding
        // its own entries.
        map.put(PROPERTY_RESOURCE_TRANSFORMER_RESOURCE_URI, resourceURI);
        map.put(PROPERTY_IS_INDIVIDUAL_INPUT, individualInput);
        columnHandler.fillInAdditionalProperties(map);
    }

    @Override
    protected void doUpdateConfig(final IDEContext context) {
        // Configuration updates only refresh the column handler's state.
        columnHandler.doUpdateConfig(context);
    }

    @Override
    protected void reinitializeTransformer(final IDEContext context,
                                           final ImportHandler importHandler,
                                           final Map<String, Data> valueMap) {
        columnHandler.doReinitialize(context, valueMap);
    }

    protected abstract @NotNull RESTOperation getRESTOperation();

    protected abstract void individualInputChanged(IDEContext context, Bool oldValue, Bool newValue);

    @Override
    protected void doValidate(final ValidationResult vr, final IDEExternalAccessManager externalAccessManager) {
        // The connection check goes through validateConnection, which runs the parent's
        // doValidate, so a subclass that overrides validateConnection changes which connection
        // checks run here.
        this.validateConnection(vr, externalAccessManager);
        if (individualInput.isTrue()) {
            // With individual input on, an unset URI is an error and its placeholders and syntax
            // are not checked.
            if (resourceURI.isNIL()) {
                vr.error(UIText.DE("Bitte geben Sie die Ressource oder einen Platzhalter an!"));
            } else {
                // With a provider node, placeholders are checked against the provider's task input
                // parameters; without one, only the general placeholder check runs.
                final ProviderNode providerNode = getProviderNode();
                if (providerNode != null) {
                    getPlaceholderSupport().validate(
                        vr,
                        resourceURI.stringValue(),
                        providerNode
                            .getTaskParameterHandler(externalAccessManager.getNodeResolver())
                            .getInputParameterList());
                } else {
                    getPlaceholderSupport().validate(vr, resourceURI.stringValue());
                }
            }
            // The syntax check runs only if no error has been recorded so far, including
            // connection errors, so a URI with a bad placeholder does not also report a syntax
            // error.
            if (vr.getValidationState() != IDENodeValidationState.ERROR
                    && !RQLUtil.validateResourceURI(resourceURI.stringValue())) {
                vr.error(UIText.DE("Der Bezeichner der Ressource beinhaltet Syntaxfehler!"));
            }
        }
    }

    protected void validateConnection(final ValidationResult vr, final IDEExternalAccessManager externalAccessManager) {
        super.doValidate(vr, externalAccessManager);
    }

    private boolean updateResourceURI(Text resourceURI) {
        // Returns false for an equal value so the operation reports no change; setting the same
        // URI twice changes nothing the second time.
        if (this.resourceURI.equals(resourceURI)) {
            return false;
        }
        this.resourceURI = resourceURI;
        return true;
    }

    private TransformerNodeColumnHandler getColumnHandler() {
        return columnHandler;
    }

    private static class ResourceURIOperation
        extends AbstractPropertyChangeOperation<AbstractResourceTransformerNode, Text> {

        @Override
        public String getPropertyName() {
            return PROPERTY_RESOURCE_TRANSFORMER_RESOURCE_URI;
        }

        @Override
        protected boolean doSetValue(final IDEContext ideContext,
                                     final AbstractResourceTransformerNode transformerNode,
                                     final Text oldResourceURI,
                                     final Text newResourceURI) {
            return transformerNode.updateResourceURI(newResourceURI);
        }

        @Override
        public Text getValue(final IDEContext ideContext, final AbstractResourceTransformerNode transformerNode) {
            return transformerNode.getResourceURI();
        }
    }

    private static class AllColumnsOperation
        extends AbstractPropertyChangeOperation<AbstractResourceTransformerNode, Bool> {

        @Override
        public String getPropertyName() {
            return PROPERTY_RESOURCE_TRANSFORMER_ALL_COLUMNS;
        }

        @Override
        protected boolean doSetValue(final IDEContext ideContext,
                                     final AbstractResourceTransformerNode transformerNode,
                                     final Bool oldAllColumns,
                                     final Bool newAllColumns) {
            // The column handler decides whether the all-columns change counts as a change.
            return transformerNode.getColumnHandler().setAllColumns(ideContext, newAllColumns);
        }

        @Override
        public Bool getValue(final IDEContext ideContext, final AbstractResourceTransformerNode transformerNode) {
            return transformerNode.getColumnHandler().isAllColumns();
        }
    }

    private static class ColumnNamesOperation
        extends AbstractPropertyChangeOperation<AbstractResourceTransformerNode, Set<Name>> {

        @Override
        public String getPropertyName() {
            return PROPERTY_RESOURCE_TRANSFORMER_COLUMN_NAMES;
        }

        @Override
        protected boolean doSetValue(final IDEContext ideContext,
                                     final AbstractResourceTransformerNode transformerNode,
                                     final Set<Name> oldColumnNames,
                                     final Set<Name> newColumnNames) {
            // Equal sets report no change and leave the column handler untouched.
            if (oldColumnNames.equals(newColumnNames)) {
                return false;
            }
            transformerNode.getColumnHandler().setColumnNames(ideContext, newColumnNames);
            return true;
        }

        @Override
        public Set<Name> getValue(final IDEContext ideContext, final AbstractResourceTransformerNode transformerNode) {
            // The handler's current names are returned so the change operation can compare them
            // with the new set in doSetValue.
            return transformerNode.getColumnHandler().getColumnNames();
        }
    }

    private static class ColumnNameListOperation
        extends AbstractListPropertyChangeOperation<AbstractResourceTransformerNode,
        TransformerNodeColumnHandler.ColumnWrapper> {

        @Override
        protected List<TransformerNodeColumnHandler.ColumnWrapper> getList(
            final IDEContext ideContext,
            final AbstractResourceTransformerNode transformerNode) {
            return transformerNode.getColumnHandler().getColumnWrapperList();
        }

        @Override
        protected void setList(
            final IDEContext ideContext,
            final AbstractResourceTransformerNode sourceNode,
            final List<TransformerNodeColumnHandler.ColumnWrapper> columnList) {
            // The whole edited wrapper list is handed to the column handler, which takes over
            // applying it.
            sourceNode.getColumnHandler().setColumnWrapperList(ideContext, columnList);
        }

        @Override
        public String getPropertyName() {
            return PROPERTY_RESOURCE_TRANSFORMER_COLUMN_NAME_LIST;
        }
    }

    private static class IndividualInputOperation
        extends AbstractPropertyChangeOperation<AbstractResourceTransformerNode, Bool> {

        @Override
        protected boolean doSetValue(final IDEContext ideContext,
                                     final AbstractResourceTransformerNode node,
                                     final Bool oldValue,
                                     final Bool newValue) {
            // The new value is stored before the subclass hook runs, so the hook sees
            // isIndividualInput already updated; the hook also runs when the value is unchanged,
            // and the result reports a change only when the values differ.
            node.individualInput = newValue;
            node.individualInputChanged(ideContext, oldValue, newValue);
            return !oldValue.equals(newValue);
        }

        @Override
        public String getPropertyName() {
            return PROPERTY_IS_INDIVIDUAL_INPUT;
        }

        @Override
        public Bool getValue(final IDEContext ideContext, final AbstractResourceTransformerNode node) {
            // Returns the stored Bool directly, the same object the hook and doSetValue compare.
            return node.individualInput;
        }
    }
}
