/*
 * Models an IDE field node that holds one Data value, the data type that value must conform to (a
 * DataTypeBuilder), and a value source configuration that decides where the value comes from.
 * Edits arrive through the property change operations that initEditControllerProperties registers
 * under the property keys. Each operation calls a private setter, and those setters queue further
 * undoable actions: a new value source type resets the value, replaces the configuration and
 * resets the data type source, and a new data type source rebuilds the builder and re-conforms the
 * value. The listener callbacks react to other nodes being killed, re-keyed or changed by queuing
 * the same kinds of actions. The importing constructor and fillInAdditionalProperties read and
 * write the same set of map keys.
 */
package com.calnolio.common.ide.nodes.variables;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.action.ModificationPropertyChangeAction;
import com.calnolio.common.ide.action.NodeDependentProperty;
import com.calnolio.common.ide.action.NodeKeyUpdateAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.action.useractions.PasteReferenceAction;
import com.calnolio.common.ide.data.DataTypeBuilder;
import com.calnolio.common.ide.data.DynamicDataTypeBuilder;
import com.calnolio.common.ide.data.StaticDataTypeBuilder;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.datatype.UserDefinedDataIDENode;
import com.calnolio.common.ide.nodes.interfaces.DebugDataCarryingIDENode;
import com.calnolio.common.ide.nodes.interfaces.ReferenceableNode;
import com.calnolio.common.ide.nodes.interfaces.ValueDependentSource;
import com.calnolio.common.ide.nodes.property.CompositeProperty;
import com.calnolio.common.ide.nodes.property.DefaultPropertyDependency;
import com.calnolio.common.ide.nodes.property.SimpleProperty;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.tasks.TaskNode;
import com.calnolio.common.ide.nodes.ui.elements.IDETableViewNode;
import com.calnolio.common.ide.nodes.ui.elements.LocalizableNameHolderIDENode;
import com.calnolio.common.ide.nodes.ui.layoutconfigurations.TextConfiguration;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.nodes.valuesource.ScriptTableValueSourceConfiguration;
import com.calnolio.common.ide.nodes.valuesource.SelectedIMDBModulePropertyChangeOperation;
import com.calnolio.common.ide.nodes.valuesource.SelectedRowKeyValueSourceConfiguration;
import com.calnolio.common.ide.nodes.valuesource.SystemVariableTypePropertyChangeOperation;
import com.calnolio.common.ide.nodes.valuesource.SystemVariableValueSourceConfiguration;
import com.calnolio.common.ide.nodes.valuesource.TableReferencePropertyChangeOperation;
import com.calnolio.common.ide.nodes.valuesource.TableViewReferencePropertyChangeOperation;
import com.calnolio.common.ide.nodes.valuesource.ValueSourceConfiguration;
import com.calnolio.common.ide.nodes.valuesource.fi.FIValueKey;
import com.calnolio.common.ide.nodes.valuesource.fi.controller.FICategoryAttributePropertyChangeOperation;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.PropertyChangeOperation;
import com.calnolio.common.ide.sections.field.IDEFieldDebugTab;
import com.calnolio.common.ide.sections.field.IDEFieldValueTab;
import com.calnolio.common.ide.translation.IDETranslationExportObject;
import com.calnolio.common.ide.translation.IDETranslationImportObject;
import com.calnolio.common.ide.translation.TranslatableIDENode;
import com.calnolio.common.ide.translation.TranslationTextType;
import com.calnolio.common.ide.util.PropertyData;
import com.calnolio.common.ide.validation.ValidationResult;

import java.beans.PropertyChangeEvent;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.stream.Stream;

import ln.base_binding.notnull.NotNullProperty;
import ln.base_binding.notnull.SimpleNotNullProperty;
import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.connection.MSAnalysisServicesConnectionConfig;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.identifier.OID;
import ln.base_data.jdbc.JDBCDatabase;
import ln.base_data.other.Bool;
import ln.base_data.other.Symbol;
import ln.base_data.other.Unknown;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Name;
import ln.base_data.text.Password;
import ln.base_data.text.Text;
import ln.modeling.node.NodeID;

import calnolio.api.dashboard.DashboardTableReferenceField;
import calnolio.api.dashboard.configuration.TextType;
import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.dashboard.data.ValueSourceType;
import calnolio.api.dashboard.fidataaccess.DataProvider;
import calnolio.api.dashboard.systemvariable.SystemVariableType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IDEFieldNode extends AbstractIDENode
        implements LocalizableNameHolderIDENode, DebugDataCarryingIDENode, IDENodeListener, ValueChangeTaskCapable,
        TranslatableIDENode, ReferenceableNode, ValueDependentSource, DashboardTableReferenceField {

    /**
     * Node classes this field depends on: those required by value source configurations, plus user
     * defined data nodes (nodeChanged re-conforms the value when one changes) and task nodes.
     * getSupportedNodeClasses merges this set with the caption and value change task classes.
     */
    private static final NodeClassSet dependentNodeClasses = NodeClassSet.of(ValueSourceConfiguration.DEPENDENT_NODE_CLASSES,
            UserDefinedDataIDENode.class,
            TaskNode.class);

    /**
     * Property keys serve both as map keys for export and import and as the names under which the
     * operations below are registered. Renaming one breaks reading of previously written property
     * maps.
     */
    public static final String PROPERTY_AVAILABLE_VALUE_SOURCE_TYPES = "keyAvailableValueSourceTypes";
    public static final String PROPERTY_DATA_TYPE = "keyDataType";
    public static final String PROPERTY_DATA_TYPE_SOURCE = "keyDataTypeSource";
    public static final String PROPERTY_IS_DROP_VALUES = "keyIsDropValues";
    public static final String PROPERTY_IS_CONSTANT = "keyIsConstant";
    public static final String PROPERTY_VALUE = "keyValue";
    public static final String PROPERTY_VALUE_SOURCE = "keyValueSource";
    public static final String PROPERTY_VALUE_SOURCE_CONFIGURATION = "keyValueSourceConfiguration";
    /**
     * Transient key: fillInAdditionalProperties never writes it, and its operation only reads the
     * current debug data.
     */
    public static final String TRANSIENT_PROPERTY_DEBUG_FIELD_VALUE = "keyFieldDebugValue";
    public static final String PROPERTY_OPTIONAL_DECLARATION_VALUE = "optionalFieldDeclarationValue";

    /**
     * Owns the tasks run on value change; lifecycle, key change, validation and export calls are
     * forwarded to it.
     */
    private final ValueChangeTaskContainer valueChangeTasks;
    /**
     * Starts as Input for new nodes; the importing constructor overwrites it from the stored key.
     */
    private ValueSourceType selectedValueSourceType = ValueSourceType.Input;
    private ValueSourceConfiguration<?> valueSourceConfiguration;
    private DataTypeBuilder dataTypeBuilder;
    /**
     * Current value of the field. setValue stores it only after it passes through the user defined
     * data type's accept.
     */
    private NotNullProperty<Data> fieldProperty;
    private final TextConfiguration captionConfiguration;
    /**
     * When TRUE, the export writes the NIL of the value's data type instead of the value itself;
     * the in-memory value is kept.
     */
    private Bool dropValues = Bool.FALSE;
    private Bool debugEnabled = Bool.FALSE;
    /**
     * Shown as a lock overlay in getSymbol. setValueSourceConfiguration forces it to match a
     * constant system variable.
     */
    private Bool constant = Bool.FALSE;
    /**
     * Defaults to TRUE. Only a FALSE value lets isRetainCurrentValue keep a provider value when
     * the data type becomes NIL.
     */
    private Bool optionalDeclarationValue = Bool.TRUE;

    /**
     * Creates a new node with a Text data type, a Text.NIL value and an Input value source
     * configuration. The configuration is created after the field initializer sets
     * selectedValueSourceType, so it receives Input.
     */
    public IDEFieldNode(IDEContext context,
            NewNodeConfigurationContainer newNodeConfigurationContainer) {
        super(context, newNodeConfigurationContainer);
        dataTypeBuilder = StaticDataTypeBuilder.getStaticDataTypeBuilder(Text.TYPE);
        fieldProperty = new SimpleNotNullProperty<>(Text.NIL);
        valueSourceConfiguration = ValueSourceConfiguration.create(selectedValueSourceType, this);
        valueChangeTasks = new ValueChangeTaskContainer(this);
        captionConfiguration = new TextConfiguration(this, TranslationTextType.CAPTION,
                TextType.ELEMENT_NAME, "localizableNameKeyCaptionType",
                "localizableNameKeyIndividualCaption", "localizableNameKeyCaptionTextReference");
    }

    /**
     * Rebuilds a node from a stored property map. The value is taken from the map as stored; it
     * does not pass through the data type's accept the way setValue does.
     */
    public IDEFieldNode(ImportHandler importHandler,
            Map<String, Data> propertyValues) {
        super(importHandler, propertyValues);
        // The value source type is stored as its enum name in a Text, matching the write in
        // fillInAdditionalProperties.
        selectedValueSourceType = ValueSourceType.readValue((Text) propertyValues.get(PROPERTY_VALUE_SOURCE));
        fieldProperty = new SimpleNotNullProperty<>(propertyValues.get(PROPERTY_VALUE));
        dropValues = (Bool) PropertyData.get((DataType) Bool.TYPE, propertyValues, PROPERTY_IS_DROP_VALUES);
        // The literal key "debugEnabled" has no constant; the same literal is used on export, and
        // the two must stay identical.
        debugEnabled = (Bool) PropertyData.get((DataType) Bool.TYPE, propertyValues, "debugEnabled");
        constant = (Bool) PropertyData.get((DataType) Bool.TYPE, propertyValues, PROPERTY_IS_CONSTANT);
        // getOrDefault supplies TRUE for a missing key. The NIL check below also turns a stored
        // NIL into TRUE, so older maps without a usable value default to optional.
        optionalDeclarationValue = PropertyData.getOrDefault((DataType) Bool.TYPE, propertyValues, PROPERTY_OPTIONAL_DECLARATION_VALUE, Bool.TRUE);
        if (optionalDeclarationValue.isNIL()) {
            optionalDeclarationValue = Bool.TRUE;
        }
        // The data type builder and value source configuration are read after the plain fields,
        // from their own prefixed keys.
        dataTypeBuilder = DataTypeBuilder.createDataTypeBuilder(importHandler, this, PROPERTY_DATA_TYPE, propertyValues);
        valueSourceConfiguration = ValueSourceConfiguration
                .create(importHandler, this, propertyValues, PROPERTY_VALUE_SOURCE_CONFIGURATION);
        valueChangeTasks = new ValueChangeTaskContainer(importHandler, this, propertyValues);
        captionConfiguration = new TextConfiguration(this, TranslationTextType.CAPTION, importHandler,
                propertyValues, "localizableNameKeyCaptionType", "localizableNameKeyIndividualCaption",
                "localizableNameKeyCaptionTextReference");

    }

    /**
     * Registers, for this node kind, the edited properties, their dependency chain, the editor
     * tabs and the operations that map property names to this class's setters.
     */
    public static void initEditControllerProperties() {
        IDENodeEditController.registerProperty(new SimpleProperty(PROPERTY_VALUE_SOURCE),
                new CompositeProperty(PROPERTY_VALUE_SOURCE_CONFIGURATION),
                new CompositeProperty(PROPERTY_DATA_TYPE),
                new SimpleProperty(PROPERTY_VALUE),
                new SimpleProperty(PROPERTY_IS_DROP_VALUES),
                new SimpleProperty(PROPERTY_IS_CONSTANT),
                new SimpleProperty(PROPERTY_OPTIONAL_DECLARATION_VALUE));

        // Dependency chain: value source, then configuration, then data type, then value. This is
        // the same order in which setValueSourceType and updateDataTypeFromSource cascade their
        // changes.
        IDENodeEditController.registerPropertyDependency(
                new DefaultPropertyDependency(PROPERTY_VALUE_SOURCE, PROPERTY_VALUE_SOURCE_CONFIGURATION),
                new DefaultPropertyDependency(PROPERTY_VALUE_SOURCE_CONFIGURATION, PROPERTY_DATA_TYPE),
                new DefaultPropertyDependency(PROPERTY_DATA_TYPE, PROPERTY_VALUE)
        );

        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_IDE_FIELD_NODE,
                IDEFieldValueTab.TAB_META_INFO,
                IDEFieldDebugTab.TAB_META_INFO,
                IDEDescriptionTab.TAB_META_INFO
        );

        // The FI category attribute operations get one instance per FIValueKey property; the
        // remaining entries are the nested operations of this class and the shared value source
        // operations.
        IDENodeEditController.registerPropertyChangeOperation(
                new AvailableValueSourceTypesOperation(),
                new DataTypeOperation(),
                new DataTypeSourceOperation(),
                new ValueOperation(),
                new IsDropValuesOperation(),
                new IsConstantOperation(),
                new ValueSourceOperation(),
                new ValueSourceConfigurationOperation(),
                new FICategoryAttributePropertyChangeOperation(FIValueKey.PROP_FI_BASE_CONSTRAINT_ELEMENT),
                new FICategoryAttributePropertyChangeOperation(FIValueKey.PROP_FI_BASE_CONSTRAINT_ELEMENT_LIST),
                new FICategoryAttributePropertyChangeOperation(FIValueKey.PROP_FI_CATEGORY_ELEMENTS),
                new FICategoryAttributePropertyChangeOperation(FIValueKey.PROP_REF_NODE),
                new FICategoryAttributePropertyChangeOperation(FIValueKey.PROP_FI_ERROR_TOOLTIP),
                new FICategoryAttributePropertyChangeOperation(FIValueKey.PROP_FI_EXPANDED_CONSTRAINTS),
                new FICategoryAttributePropertyChangeOperation(FIValueKey.PROP_FI_EXPANDED_CONSTRAINTS_FOR_SELECTABLE_ELEMENTS),
                new FICategoryAttributePropertyChangeOperation(FIValueKey.PROP_FI_CATEGORY),
                new FICategoryAttributePropertyChangeOperation(FIValueKey.PROP_FI_LEDGER_ACCOUNT_TYPE_CONFIG),
                new FICategoryAttributePropertyChangeOperation(FIValueKey.PROP_FI_LEDGER_ACCOUNT_TYPE_CONFIG_FOR_SELECTABLE_ELEMENTS),
                new FICategoryAttributePropertyChangeOperation(FIValueKey.PROP_FI_TRANSACTION_TYPE_REF_FIELD),
                new SystemVariableTypePropertyChangeOperation(),
                new SelectedIMDBModulePropertyChangeOperation(),
                new TableReferencePropertyChangeOperation(),
                new TableViewReferencePropertyChangeOperation(),
                new FieldDebugValueOperation(),
                new OptionalDeclarationValueOperation()
        );

        // Registers the operations inherited from the debug and localizable name interfaces in the
        // same place.
        DebugDataCarryingIDENode.registerPropertyChangeOperations();
        LocalizableNameHolderIDENode.registerPropertyChangeOperations();
    }

    public NotNullProperty<Data> getFieldProperty() {
        return fieldProperty;
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_IDE_FIELD_NODE;
    }

    @Override
    @NotNull
    public NodeClassType getNodeClassType() {
        return NodeClassType.FIELD;
    }

    @NotNull
    public DataTypeBuilder getDataTypeBuilder() {
        return dataTypeBuilder;
    }

    public ValueSourceConfiguration getValueSourceConfiguration() {
        return valueSourceConfiguration;
    }

    /**
     * Returns null unless the current configuration is a system variable configuration.
     */
    @Nullable
    public SystemVariableType getSystemVariableType() {
        return valueSourceConfiguration instanceof SystemVariableValueSourceConfiguration ?
                ((SystemVariableValueSourceConfiguration) valueSourceConfiguration).getSystemVariableType() :
                null;
    }

    /**
     * Reads the flag from the task container; IsConstantOperation resets this flag to FALSE
     * whenever the constant property is set.
     */
    @Override
    public boolean isExecuteTaskOnValueChange() {
        return valueChangeTasks.getExecuteTaskOnValueChange().booleanValue();
    }

    @NotNull
    public ValueSourceType getSelectedValueSourceType() {
        return selectedValueSourceType;
    }

    @Override
    public ValueChangeTaskContainer getValueChangeTaskContainer() {
        return valueChangeTasks;
    }

    public Bool isOptionalDeclarationValue() {
        return optionalDeclarationValue;
    }

    /**
     * Returns false when the new Bool equals the current one, by equals, so callers can tell
     * whether anything changed.
     */
    public boolean setOptionalDeclarationValue(Bool optionalDeclarationValue) {
        if (this.optionalDeclarationValue.equals(optionalDeclarationValue)) {
            return false;
        }
        this.optionalDeclarationValue = optionalDeclarationValue;
        return true;
    }

    /**
     * Contributes to the translation export only when the data type resolves to a non-NIL user
     * defined type whose base type is UIName or UIText. The value is cast to that type and added
     * as a name or as a text; any other base type adds nothing.
     */
    @Override
    public void fillTranslationExportObject(NodeResolver nodeResolver,
            IDETranslationExportObject translationExportObject) {
        UserDefinedDataType userDefinedDataType = dataTypeBuilder.getUserDefinedDataType(nodeResolver);
        if (!userDefinedDataType.isNIL()) {
            DataType baseDataType = userDefinedDataType.getBaseDataType();
            if (baseDataType.equals(UIName.TYPE)) {
                translationExportObject.addName(this, TranslationTextType.TEXT, (UIName) getValue());
            } else if (baseDataType.equals(UIText.TYPE)) {
                translationExportObject.addText(this, TranslationTextType.TEXT, (UIText) getValue());
            }
        }
    }

    /**
     * Mirrors the export: it resolves the same user defined type and passes PROPERTY_VALUE, so the
     * translated name or text is applied to this node's value property.
     */
    @Override
    public void updateTranslations(IDEContext context,
            IDETranslationImportObject translationImportObject) {
        UserDefinedDataType userDefinedDataType = dataTypeBuilder
                .getUserDefinedDataType(context.getExternalAccessManager().getNodeResolver());

        if (!userDefinedDataType.isNIL()) {
            DataType baseDataType = userDefinedDataType.getBaseDataType();
            if (baseDataType.equals(UIName.TYPE)) {
                translationImportObject.translateName(this, TranslationTextType.TEXT, (UIName) getValue(),
                        PROPERTY_VALUE);
            } else if (baseDataType.equals(UIText.TYPE)) {
                translationImportObject.translateText(this, TranslationTextType.TEXT, (UIText) getValue(),
                        PROPERTY_VALUE);
            }
        }
    }

    /**
     * Forwards the kill to the task container and the caption first. If the data type was built
     * from the killed node, it queues a data type source change back to the builder's base data
     * type. DataTypeSourceOperation then runs updateDataTypeFromSource.
     */
    @Override
    public void nodeKilled(IDEContext context, IDENodeKillContext nodeKillContext) {
        valueChangeTasks.nodeKilled(context, nodeKillContext);
        captionConfiguration.nodeKilled(context, nodeKillContext);
        if (dataTypeBuilder.hasEqualSource(nodeKillContext.getDashboardDataKey())) {
            DataType baseDataType = dataTypeBuilder.getBaseDataType();
            context.getActionHandler().executeNowUndoAfterCurrentAction(context, new PropertyChangeAction(context, this,
                    IDEFieldNode.PROPERTY_DATA_TYPE_SOURCE, baseDataType));
        }
        // Only configurations that implement NodeDependentProperty react. A modifier that is not a
        // no-op is applied as an undoable modification of the configuration property.
        if (valueSourceConfiguration instanceof NodeDependentProperty) {
            ComplexProperty.ObjectModifier<ValueSourceConfiguration<?>> valueSourceConfigurationObjectModifier =
                    ((NodeDependentProperty<ValueSourceConfiguration<?>>) valueSourceConfiguration)
                            .nodeKilled(nodeKillContext);
            if (!valueSourceConfigurationObjectModifier.isNoOp()) {
                context.getActionHandler().executeNowUndoAfterCurrentAction(context, new ModificationPropertyChangeAction(context, this,
                        PROPERTY_VALUE_SOURCE_CONFIGURATION, valueSourceConfigurationObjectModifier));
            }
        }
    }

    /**
     * Same pattern as nodeKilled, but for a renamed key. A builder built from the old key is only
     * updated, not replaced.
     */
    @Override
    public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext nodeKeyChangeContext) {
        valueChangeTasks.nodeKeyChanged(context, nodeKeyChangeContext);
        captionConfiguration.nodeKeyChanged(context, nodeKeyChangeContext);
        if (dataTypeBuilder.hasEqualSource(nodeKeyChangeContext.getOldNodeKey())) {
            // The update lambda takes the node from its arguments and casts its builder to
            // DynamicDataTypeBuilder. The hasEqualSource check on the old key is what selects this
            // case.
            context.getActionHandler().executeNowUndoAfterCurrentAction(context, new NodeKeyUpdateAction(this,
                    (node, resolver, updateContext) ->
                            ((DynamicDataTypeBuilder) ((IDEFieldNode) node).dataTypeBuilder)
                                    .updateNodeKey(resolver, updateContext),
                    nodeKeyChangeContext
            ));
        }
        if (valueSourceConfiguration instanceof NodeDependentProperty) {
            ComplexProperty.ObjectModifier<ValueSourceConfiguration<?>> valueSourceConfigurationObjectModifier =
                    ((NodeDependentProperty<ValueSourceConfiguration<?>>) valueSourceConfiguration)
                            .nodeKeyChanged(nodeKeyChangeContext);
            if (!valueSourceConfigurationObjectModifier.isNoOp()) {
                context.getActionHandler().executeNowUndoAfterCurrentAction(context, new ModificationPropertyChangeAction(context, this,
                        PROPERTY_VALUE_SOURCE_CONFIGURATION, valueSourceConfigurationObjectModifier));
            }
        }
    }

    /**
     * Reacts to a change in a node this field depends on. The three branches form an else-if
     * chain, so at most one applies: a refresh of the primary column type, a configuration
     * modification, or a data type reset from a table view. The steps after the chain run for
     * every event.
     */
    @Override
    public void nodeChanged(IDEContext context, @NotNull IDENode newNode, PropertyChangeEvent event) {
        valueChangeTasks.nodeChanged(context, newNode, event);
        // Applies when the changed node is the table this script table configuration points to and
        // that table's values changed; the field's data type is recomputed from the table's
        // primary column.
        if (event.getPropertyName().equals("keyValuesForTable")
                && valueSourceConfiguration instanceof ScriptTableValueSourceConfiguration &&
                ((ScriptTableValueSourceConfiguration) valueSourceConfiguration).pointsToTable(newNode)) {
            TableReferencePropertyChangeOperation.setPrimaryColumnDataType(context, this,
                    ((ScriptTableValueSourceConfiguration) valueSourceConfiguration)
                            .getTableReference(context.getExternalAccessManager().getNodeResolver()));
        } else if (valueSourceConfiguration instanceof NodeDependentProperty) {
            ComplexProperty.ObjectModifier<ValueSourceConfiguration<?>> valueSourceConfigurationObjectModifier =
                    ((NodeDependentProperty<ValueSourceConfiguration<?>>) valueSourceConfiguration)
                            .nodeChanged(newNode, event);
            // Compares against the shared NOOP instance by identity and passes an extra true flag
            // to the action handler, unlike nodeKilled and nodeKeyChanged.
            if (valueSourceConfigurationObjectModifier != ComplexProperty.ObjectModifier.NOOP) {
                context.getActionHandler().executeNowUndoAfterCurrentAction(context, new ModificationPropertyChangeAction(context, this,
                        PROPERTY_VALUE_SOURCE_CONFIGURATION, valueSourceConfigurationObjectModifier), true);
            }
        } else if (valueSourceConfiguration instanceof SelectedRowKeyValueSourceConfiguration &&
                event.getPropertyName().equals("tableViewConfigurationList") &&
                ((List<?>) event.getNewValue()).isEmpty()) {
            IDETableViewNode tableViewNode = ((SelectedRowKeyValueSourceConfiguration) valueSourceConfiguration)
                    .getTableViewNode(context.getExternalAccessManager().getNodeResolver());
            if (tableViewNode != null) {
                TableViewReferencePropertyChangeOperation.setDataType(context, this, tableViewNode);
            }
        }

        if (event.getPropertyName().equals("keyColumnMetaDataForTable")) {
            //property not directly set to valueSourceConfiguration -> simulate change
            firePropertyChangeEvent(context, PROPERTY_VALUE_SOURCE_CONFIGURATION, null, valueSourceConfiguration);
        }
        // A changed user defined data type may no longer accept the current value. The value is
        // passed through accept again, and a property change is queued only if the result differs.
        // The data type event is fired either way so dependents refresh.
        if (newNode instanceof UserDefinedDataIDENode) {
            Data data = dataTypeBuilder.getUserDefinedDataType(context.getExternalAccessManager().getNodeResolver())
                    .accept(getValue());
            if (!data.equals(getValue())) {
                context.getActionHandler().executeNowUndoAfterCurrentAction(context, new PropertyChangeAction(context, this,
                        PROPERTY_VALUE, data));
            }
            firePropertyChangeEvent(context, PROPERTY_DATA_TYPE, null, dataTypeBuilder);
        }
        // A value that the source no longer supports is replaced by the NIL of the value's own
        // data type.
        if (!valueSourceConfiguration.isCurrentValueSupportedBySource(context, getValue())) {
            PropertyChangeAction.executeWithCurrentAction(context, this, PROPERTY_VALUE, getValue().getDataType().NIL());
        }
        context.getNodeManager().scheduleValidation(this);
    }

    public Data getValue() {
        return fieldProperty.get();
    }

    /**
     * Compares the raw new value with the current one before conforming it. An equal value returns
     * false with no change; otherwise the value is stored as returned by the user defined type's
     * accept.
     */
    public boolean setValue(NodeResolver nodeResolver, Data value) {
        if (!getValue().equals(value)) {
            fieldProperty.set(dataTypeBuilder.getUserDefinedDataType(nodeResolver).accept(value));
            return true;
        }
        return false;
    }

    @Override
    public NodeClassSet getSupportedNodeClasses() {
        return NodeClassSet.of(LocalizableNameHolderIDENode.getAdditionalSupportedNodeClasses(), dependentNodeClasses,
                ValueChangeTaskContainer.SUPPORTED_NODE_CLASSES);
    }

    @Override
    public Bool isDebugEnabled() {
        return debugEnabled;
    }

    @Override
    public void setDebugEnabled(IDEContext context, Bool enabled) {
        this.debugEnabled = enabled;
    }

    public Bool isConstant() {
        return constant;
    }

    /**
     * Layers icons: the base symbol, then the lock when constant is true, then the overlay icon of
     * the selected value source type.
     */
    @Override
    @NotNull
    public Symbol getSymbol() {
        Symbol symbol = super.getSymbol();
        Symbol iconSymbol = (constant.booleanValue() ? Symbol.createCascadingSymbol(symbol, Symbol.LOCK_11) : symbol);
        return Symbol.createCascadingSymbol(iconSymbol, selectedValueSourceType.getOverlayIcon());
    }

    @Override
    public EnumSet<PasteReferenceAction.NodeAccessType> getReferenceAbility() {
        return EnumSet.of(PasteReferenceAction.NodeAccessType.FIELD_REFERENCE, PasteReferenceAction.NodeAccessType.FIELD_VIEW,
                PasteReferenceAction.NodeAccessType.FIELD_VISUAL);
    }

    /**
     * Only script table sources register a handler, keyed by the referenced table. When that
     * table's data changes, a provider value that the source no longer supports is replaced by its
     * type's NIL under this field's key.
     */
    @Override
    public void registerValueChangeHandler(NodeResolver nodeResolver,
            final BiConsumer<DashboardDataKey, Consumer<DataProvider>> valueChangeRegistration) {
        if (valueSourceConfiguration instanceof ScriptTableValueSourceConfiguration) {
            valueChangeRegistration.accept(((ScriptTableValueSourceConfiguration) valueSourceConfiguration).getTableReferenceKey(),
                    dataProvider -> {
                        if (!isValueSupportedByProvider(dataProvider)) {
                            DashboardDataKey dashboardDataKey = createDashboardDataKey();
                            dataProvider.setValue(dashboardDataKey, dataProvider.getValue(dashboardDataKey).getDataType().NIL());
                        }
                    });
        }
    }

    /**
     * Returns the key of the table view behind a selected row key source, or null for any other
     * source.
     */
    @Nullable
    public DashboardDataKey createBaseTableViewNodeKey() {
        if (valueSourceConfiguration instanceof SelectedRowKeyValueSourceConfiguration) {
            final SelectedRowKeyValueSourceConfiguration tableViewSource =
                    (SelectedRowKeyValueSourceConfiguration) valueSourceConfiguration;
            return tableViewSource.getTableViewNodeKey();
        }
        return null;
    }

    @NotNull
    public DashboardDataKey getFieldNodeKey() {
        return createDashboardDataKey();
    }

    /**
     * Resolves through the data type builder on each call, so the result follows the current
     * builder and resolver state.
     */
    public UserDefinedDataType<?> getUserDefinedDataType(NodeResolver nodeResolver) {
        return dataTypeBuilder.getUserDefinedDataType(nodeResolver);
    }

    @Override
    public TextType getTextType() {
        return captionConfiguration.getSelectedTextType();
    }

    @Override
    public void setTextType(IDEContext context, TextType textType) {
        captionConfiguration.setSelectedTextType(context, this, textType);
    }

    @Override
    public IDEFieldNode getTextReference(IDEContext context) {
        return captionConfiguration
                .getTextReference(context.getExternalAccessManager().getNodeResolver());
    }

    @Override
    public void setTextReference(IDEContext context, IDEFieldNode textReference) {
        captionConfiguration.setTextReference(textReference, context.getExternalAccessManager().getNodeResolver(),
                this);
    }

    @Override
    public UIText getIndividualText() {
        return captionConfiguration.getIndividualText();
    }

    @Override
    public void setIndividualText(UIText individualText) {
        captionConfiguration.setIndividualText(individualText);
    }

    @Override
    public TextConfiguration getCaptionText() {
        return captionConfiguration;
    }


    /**
     * Writes the same keys that the importing constructor reads. The data type, configuration,
     * tasks and caption each add their own prefixed entries.
     */
    @Override
    protected void fillInAdditionalProperties(@NotNull Map<String, Data> propertyValueMap) {
        // With dropValues TRUE, for example a Text value, the export holds Text's NIL, and an
        // import restores that NIL instead of the edited value.
        propertyValueMap.put(PROPERTY_VALUE, dropValues.isTrue() ? getValue().getDataType().NIL() : getValue());
        propertyValueMap.put(PROPERTY_VALUE_SOURCE, Text.valueOf(selectedValueSourceType.name()));
        propertyValueMap.put(PROPERTY_IS_DROP_VALUES, dropValues);
        propertyValueMap.put("debugEnabled", debugEnabled);
        propertyValueMap.put(PROPERTY_IS_CONSTANT, constant);
        propertyValueMap.put(PROPERTY_OPTIONAL_DECLARATION_VALUE, optionalDeclarationValue);
        dataTypeBuilder.fillProperties(PROPERTY_DATA_TYPE, propertyValueMap);
        valueSourceConfiguration.fillProperties(PROPERTY_VALUE_SOURCE_CONFIGURATION, propertyValueMap);
        valueChangeTasks.fillPropertiesMap(propertyValueMap);
        captionConfiguration.fillPropertiesMap(propertyValueMap);
    }

    /**
     * Releases the value source configuration and the task container when the node is killed.
     */
    @Override
    protected void doKill(IDEContext context) {
        valueSourceConfiguration.kill(context);
        valueChangeTasks.kill(context);
    }

    /**
     * Validation covers the tasks, the value source configuration (against the resolver) and the
     * caption, keyed by the selected caption type's name.
     */
    @Override
    protected void doValidate(ValidationResult validationResult, IDEExternalAccessManager externalAccessManager) {
        valueChangeTasks.validate(validationResult);
        valueSourceConfiguration.validate(validationResult, externalAccessManager.getNodeResolver());
        captionConfiguration.validate(captionConfiguration.getSelectedTextType().getName(), validationResult);
    }

    /**
     * Returns false when the builder already comes from the same source. The null check covers a
     * builder not yet assigned. Otherwise any ComplexProperty builder is killed before being
     * replaced.
     */
    private boolean updateDataTypeFromSource(IDEContext context, Object dataTypeSource) {
        if (dataTypeBuilder != null && dataTypeBuilder.hasEqualSource(dataTypeSource)) {
            return false;
        }
        NodeResolver nodeResolver = context.getExternalAccessManager().getNodeResolver();
        if (dataTypeBuilder instanceof ComplexProperty) {
            ((ComplexProperty) dataTypeBuilder).kill(context);
        }
        Data val = null;
        // A null source falls back to the Unknown type with Unknown.NIL as the value. Any other
        // source gets a new builder, and the current value is conformed through it.
        if (dataTypeSource == null) {
            dataTypeBuilder = StaticDataTypeBuilder.getStaticDataTypeBuilder(Unknown.TYPE);
            val = Unknown.NIL;
        } else {
            dataTypeBuilder = DataTypeBuilder.createDataTypeBuilder(context, this, dataTypeSource);
            val = dataTypeBuilder.getUserDefinedDataType(nodeResolver).accept(getValue());
            // Applies only when conforming produced a NIL MSAnalysisServicesConnectionConfig; any
            // other NIL value is kept as is.
            if (val.isNIL() && val instanceof MSAnalysisServicesConnectionConfig) {
                //replace a NIL connection config with a placeholder config using JDBCDatabase.MSSSAS2012_Data_Provider
                JDBCDatabase mssssas2012 = JDBCDatabase.MSSSAS2012_Data_Provider;
                // The URL is built from a config map with SSL off and an empty host; user,
                // password and the remaining name stay NIL.
                HashMap<JDBCDatabase.DatabaseConfigKey, Object> dbConfig = new HashMap<>();
                dbConfig.put(JDBCDatabase.DatabaseConfigKey.SSL, false);
                dbConfig.put(JDBCDatabase.DatabaseConfigKey.Host, "");
                val = MSAnalysisServicesConnectionConfig.valueOf
                        (Name.valueOf(mssssas2012.getDriverString()), Text.valueOf(mssssas2012.buildUrlString(dbConfig)),
                                Name.NIL, Name.NIL, Password.NIL);

            }
        }
        // The value is set before the data type event fires, so listeners to the data type see the
        // value that already matches it.
        PropertyChangeAction.executeWithCurrentAction(context, this, IDEFieldNode.PROPERTY_VALUE, val);
        firePropertyChangeEvent(context, IDEFieldNode.PROPERTY_DATA_TYPE, null, dataTypeBuilder);
        return true;
    }

    /**
     * Fixed list of the five value source types offered to the editor; no other type is offered.
     */
    private List<ValueSourceType> getAvailableValueSourceTypes() {
        return Arrays.asList(
                ValueSourceType.Input,
                ValueSourceType.Systemvariable,
                ValueSourceType.ScriptTable,
                ValueSourceType.FI_DataModel,
                ValueSourceType.SelectedRowKey);
    }

    /**
     * Decides whether a provider value survives a NIL data type. Example: a data type of NIL, a
     * provider value of "A", optionalDeclarationValue FALSE and a source that supports "A" gives
     * true. If the value is NIL, the flag is TRUE or the data type is not NIL, it gives false.
     */
    public boolean isRetainCurrentValue(DataProvider dataProvider, Data newDataType) {
        if (newDataType.isNIL()) {
            Data currentValue = dataProvider.getValue(createDashboardDataKey());
            return !currentValue.isNIL() && isOptionalDeclarationValue().isFalse() && isValueSupportedBySource(dataProvider, currentValue);
        }
        return false;
    }

    /**
     * Returns false for the type already selected. Input keeps the current value, while any other
     * type first resets it to its type's NIL. The order matters: the type is stored first, then a
     * fresh configuration and a new data type source are queued as actions.
     */
    private boolean setValueSourceType(IDEContext context, ValueSourceType valueSourceType) {
        if (this.selectedValueSourceType == valueSourceType) {
            return false;
        }
        if (valueSourceType != ValueSourceType.Input) {
            PropertyChangeAction.executeWithCurrentAction(context, this, IDEFieldNode.PROPERTY_VALUE, getValue().getDataType().NIL());
        }
        this.selectedValueSourceType = valueSourceType;
        final ValueSourceConfiguration valueSourceConfiguration = ValueSourceConfiguration.create(valueSourceType, this);
        context.getActionHandler().executeNowUndoAfterCurrentAction(context, new PropertyChangeAction(context, this,
                IDEFieldNode.PROPERTY_VALUE_SOURCE_CONFIGURATION, valueSourceConfiguration));
        context.getActionHandler().executeNowUndoAfterCurrentAction(context, new PropertyChangeAction(context, this,
                IDEFieldNode.PROPERTY_DATA_TYPE_SOURCE, getDataTypeSourceType(valueSourceType)));
        return true;
    }

    private Bool getDropValues() {
        return dropValues;
    }

    private void setDropValues(Bool dropValues) {
        this.dropValues = dropValues;
    }

    private void setConstant(Bool constant) {
        this.constant = constant;
    }

    /**
     * FI data model sources use OID as the data type source; every other source type uses Text.
     */
    private Object getDataTypeSourceType(ValueSourceType valueSourceType) {
        return valueSourceType == ValueSourceType.FI_DataModel ? OID.TYPE : Text.TYPE;
    }

    /**
     * The old configuration is killed before it is replaced. Both configurations' property names
     * are fired afterwards, so editors bound to properties of either the old or the new
     * configuration refresh.
     */
    private void setValueSourceConfiguration(IDEContext context, ValueSourceConfiguration valueSourceConfiguration) {
        ValueSourceConfiguration oldValueSourceConfiguration = this.valueSourceConfiguration;
        oldValueSourceConfiguration.kill(context);
        this.valueSourceConfiguration = valueSourceConfiguration;
        // Because ^ binds tighter than &&, the last test compares the system variable's constant
        // flag with the node's. Example: a constant variable on a non-constant node gives true ^
        // false, so constant is set to TRUE; matching flags do nothing.
        if (valueSourceConfiguration.getValueSource() == ValueSourceType.Systemvariable
                && ((SystemVariableValueSourceConfiguration) valueSourceConfiguration).getSystemVariableType() != null
                && ((SystemVariableValueSourceConfiguration) valueSourceConfiguration).getSystemVariableType().isConstant()
                ^ constant.booleanValue()) {
            //set isConstant according to selected value source system variable
            PropertyChangeAction.executeWithCurrentAction(context, this, PROPERTY_IS_CONSTANT,
                    Bool.valueOf(((SystemVariableValueSourceConfiguration) valueSourceConfiguration).getSystemVariableType().isConstant()));
        }
        Stream.concat(oldValueSourceConfiguration.getProperties().stream(),
                valueSourceConfiguration.getProperties().stream())
                .forEach(propertyName -> firePropertyChangeEvent(context, (String) propertyName, null, null));
    }

    /**
     * Reads this field's current value from the provider and asks the configuration whether it
     * still supports it.
     */
    private boolean isValueSupportedByProvider(DataProvider provider) {
        return isValueSupportedBySource(provider, provider.getValue(createDashboardDataKey()));
    }

    private boolean isValueSupportedBySource(DataProvider provider, Data value) {
        return valueSourceConfiguration.isCurrentValueSupportedBySource(provider, value);
    }

    /**
     * Read-only operation: it exposes the fixed list of source types, and any attempt to set it
     * throws.
     */
    private static class AvailableValueSourceTypesOperation
            extends AbstractPropertyChangeOperation<IDEFieldNode, List<ValueSourceType>> {
        @Override
        public String getPropertyName() {
            return PROPERTY_AVAILABLE_VALUE_SOURCE_TYPES;
        }

        @Override
        public List<ValueSourceType> getValue(IDEContext context, IDEFieldNode node) {
            return node.getAvailableValueSourceTypes();
        }

        @Override
        protected boolean doSetValue(IDEContext context, IDEFieldNode node, List<ValueSourceType> oldValue,
                List<ValueSourceType> newValue) {
            throw new UnsupportedOperationException("Available ValueSource types can't be set!");
        }
    }

    /**
     * Delegates to setValueSourceType, which starts the cascade of resetting the value, replacing
     * the configuration and changing the data type source.
     */
    private static class ValueSourceOperation
            extends AbstractPropertyChangeOperation<IDEFieldNode, ValueSourceType> {
        @Override
        public String getPropertyName() {
            return PROPERTY_VALUE_SOURCE;
        }

        @Override
        public ValueSourceType getValue(IDEContext context, IDEFieldNode node) {
            return node.getSelectedValueSourceType();
        }

        @Override
        protected boolean doSetValue(IDEContext context, IDEFieldNode node,
                ValueSourceType oldValue, ValueSourceType newValue) {
            return node.setValueSourceType(context, newValue);
        }
    }

    /**
     * Reports a change on every set, even when the new configuration equals the old one.
     */
    private static class ValueSourceConfigurationOperation
            extends AbstractPropertyChangeOperation<IDEFieldNode, ValueSourceConfiguration<?>> {
        @Override
        public String getPropertyName() {
            return PROPERTY_VALUE_SOURCE_CONFIGURATION;
        }

        @Override
        public ValueSourceConfiguration<?> getValue(IDEContext context, IDEFieldNode node) {
            return node.valueSourceConfiguration;
        }

        @Override
        protected boolean doSetValue(IDEContext context, IDEFieldNode node,
                ValueSourceConfiguration<?> oldValue, ValueSourceConfiguration<?> newValue) {
            node.setValueSourceConfiguration(context, newValue);
            return true;
        }
    }

    /**
     * The getter derives the source from the current builder through the resolver. The setter
     * rebuilds the builder only when the source differs.
     */
    private static class DataTypeSourceOperation extends AbstractPropertyChangeOperation<IDEFieldNode, Object> {
        @Override
        public String getPropertyName() {
            return PROPERTY_DATA_TYPE_SOURCE;
        }

        @Override
        public Object getValue(IDEContext context, IDEFieldNode node) {
            return DataTypeBuilder.getDataTypeSource(context.getExternalAccessManager().getNodeResolver(),
                    node.dataTypeBuilder);
        }

        @Override
        protected boolean doSetValue(IDEContext context, IDEFieldNode node, Object oldValue, Object newValue) {
            return node.updateDataTypeFromSource(context, newValue);
        }
    }

    /**
     * Implements the interface directly rather than the abstract base; the builder can only change
     * through the data type source operation.
     */
    private static class DataTypeOperation implements PropertyChangeOperation<IDEFieldNode, DataTypeBuilder> {
        @Override
        public String getPropertyName() {
            return PROPERTY_DATA_TYPE;
        }

        @Override
        public DataTypeBuilder getValue(IDEContext context, IDEFieldNode node) {
            return node.dataTypeBuilder;
        }

        @Override
        public boolean setValue(IDEContext context, IDEFieldNode node, DataTypeBuilder value) {
            throw new UnsupportedOperationException(
                    "Read-Only-Operation: DataTypeBuilder must be set using a the source.");
        }
    }

    /**
     * Conforming and change detection happen in IDEFieldNode.setValue.
     */
    private static class ValueOperation extends AbstractPropertyChangeOperation<IDEFieldNode, Data> {
        @Override
        public String getPropertyName() {
            return PROPERTY_VALUE;
        }

        @Override
        protected boolean doSetValue(IDEContext context, IDEFieldNode node, Data oldValue, Data newValue) {
            return node.setValue(context.getExternalAccessManager().getNodeResolver(), newValue);
        }

        @Override
        public Data getValue(IDEContext context, IDEFieldNode node) {
            return node.getValue();
        }
    }

    /**
     * Change is detected by reference inequality of the Bool objects. The flag only affects
     * export, through fillInAdditionalProperties.
     */
    private static class IsDropValuesOperation extends AbstractPropertyChangeOperation<IDEFieldNode, Bool> {
        @Override
        public String getPropertyName() {
            return PROPERTY_IS_DROP_VALUES;
        }

        @Override
        protected boolean doSetValue(IDEContext context, IDEFieldNode node, Bool oldValue, Bool newValue) {
            node.setDropValues(newValue);
            return oldValue != newValue;
        }

        @Override
        public Bool getValue(IDEContext context, IDEFieldNode node) {
            return node.getDropValues();
        }
    }

    /**
     * Every set also queues keyExecuteTaskOnValueChange as FALSE, whether the constant becomes
     * true or false.
     */
    private static class IsConstantOperation extends AbstractPropertyChangeOperation<IDEFieldNode, Bool> {
        @Override
        public String getPropertyName() {
            return PROPERTY_IS_CONSTANT;
        }

        @Override
        protected boolean doSetValue(IDEContext context, IDEFieldNode node, Bool oldValue, Bool newValue) {
            node.setConstant(newValue);
            //disable executing tasks on value change
            context.getActionHandler().executeNowUndoAfterCurrentAction(context,
                    new PropertyChangeAction(context, node, "keyExecuteTaskOnValueChange", Bool.FALSE));
            return oldValue != newValue;
        }

        @Override
        public Bool getValue(IDEContext context, IDEFieldNode node) {
            return node.isConstant();
        }
    }

    /**
     * The value comes from the process manager's current debug data for this node. It is marked
     * read-only and not validation relevant, and setting it changes nothing.
     */
    private static class FieldDebugValueOperation extends AbstractPropertyChangeOperation<IDEFieldNode, Data> {
        @Override
        public String getPropertyName() {
            return TRANSIENT_PROPERTY_DEBUG_FIELD_VALUE;
        }

        @Override
        public Data getValue(IDEContext context, IDEFieldNode node) {
            return context.getProcessManager().getCurrentDebugData().getDataForNode(node);
        }

        @Override
        public boolean isValidationRelevantProperty() {
            return false;
        }

        @Override
        public boolean isReadOnlyProperty() {
            return true;
        }

        @Override
        protected boolean doSetValue(IDEContext context, IDEFieldNode node, Data oldValue, Data newValue) {
            return false;
        }
    }

    /**
     * Stores the flag and reports a change by reference inequality of oldValue and newValue; the
     * setter's own equals-based result is not used.
     */
    private static class OptionalDeclarationValueOperation extends AbstractPropertyChangeOperation<IDEFieldNode, Bool> {
        @Override
        public String getPropertyName() {
            return PROPERTY_OPTIONAL_DECLARATION_VALUE;
        }

        @Override
        protected boolean doSetValue(IDEContext context, IDEFieldNode node, Bool oldValue, Bool newValue) {
            node.setOptionalDeclarationValue(newValue);
            return oldValue != newValue;
        }

        @Override
        public Bool getValue(IDEContext context, IDEFieldNode node) {
            return node.isOptionalDeclarationValue();
        }
    }
}
