/*
 * Models a dashboard input field whose data type, value and look and feel follow from its value
 * source: typed input, a system variable, a reference to another element, a script table, the FI
 * data model, or a resource while the REST feature preview is on. When the source changes,
 * updateDataTypeAndValue picks a data type builder, a fallback look and feel and an optional seed
 * value. It then hands off to applyDataTypeBuilder, which converts the current value and adjusts
 * the look and feel when the type moves to or from Bool. A map from style classes to value
 * conditions is written to XML, restored through importer reference setters, registered as
 * listener subjects, pruned when nodes die, and validated. The nested edit controller binds
 * property keys to operations that call the package-private setters here and return the changed
 * property keys the UI must refresh.
 */
package com.calnolio.common.dom.dashboard.elements.ui;

import static com.calnolio.common.dom.script.elements.properties.ValueSourceCapable.ValueSource.FI_DataModel;
import static com.calnolio.common.dom.script.elements.properties.ValueSourceCapable.ValueSource.Input;
import static com.calnolio.common.dom.script.elements.properties.ValueSourceCapable.ValueSource.Reference;
import static com.calnolio.common.dom.script.elements.properties.ValueSourceCapable.ValueSource.Resource;
import static com.calnolio.common.dom.script.elements.properties.ValueSourceCapable.ValueSource.ScriptTable;
import static com.calnolio.common.dom.script.elements.properties.ValueSourceCapable.ValueSource.Systemvariable;
import static calnolio.api.dashboard.systemvariable.SystemVariableType.DATABASE_NAME;
import static calnolio.api.dashboard.systemvariable.SystemVariableType.EXECUTED_BY_DESIGNER;
import static calnolio.api.dashboard.systemvariable.SystemVariableType.INSTANCE_DOCUMENT_COLLECTION_OID;
import static calnolio.api.dashboard.systemvariable.SystemVariableType.MASTER_URI_PATH;
import static calnolio.api.dashboard.systemvariable.SystemVariableType.RELEASE;
import static calnolio.api.dashboard.systemvariable.SystemVariableType.REPORTING_UNIT_NAME;
import static calnolio.api.dashboard.systemvariable.SystemVariableType.REPORTING_UNIT_OID;
import static calnolio.api.dashboard.systemvariable.SystemVariableType.SCRIPT_NAME;
import static calnolio.api.dashboard.systemvariable.SystemVariableType.SCRIPT_OID;
import static calnolio.api.dashboard.systemvariable.SystemVariableType.SERIAL_ID;
import static calnolio.api.dashboard.systemvariable.SystemVariableType.USER;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.data.ParameterDataType;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController.Mode;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController.Options;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener.Subject;
import com.calnolio.common.dom.base.node.datatype.UserDefinedDataTypeElement;
import com.calnolio.common.dom.base.section.AbstractDOMEditController.AbstractEditControllerOperation;
import com.calnolio.common.dom.base.section.AbstractDOMEditController.EditControllerOperation;
import com.calnolio.common.dom.base.section.DOMUserActions.NewNodeConfiguration;
import com.calnolio.common.dom.base.style.StylableElement;
import com.calnolio.common.dom.base.style.StyleClassValueCondition;
import com.calnolio.common.dom.dashboard.DashboardReferenceElement;
import com.calnolio.common.dom.dashboard.elements.DashboardComponentElement;
import com.calnolio.common.dom.dashboard.elements.UIElement.LookAndFeelType;
import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.InputFieldBuilder.InputFieldBuilder;
import com.calnolio.common.dom.dashboard.sections.uiconfiguration.UIConfigurationPanelConfig;
import com.calnolio.common.dom.dashboard.widgets.DashboardUtil;
import com.calnolio.common.dom.dashboard.widgets.FICategoryContainer;
import com.calnolio.common.dom.dashboard.widgets.UIComponentLayoutConfiguration.ComponentStateType;
import com.calnolio.common.dom.dashboard.widgets.UIComponentLayoutConfiguration.VerticalAlignment;
import com.calnolio.common.dom.script.elements.DataTypeBuilder;
import com.calnolio.common.dom.script.elements.DynamicDataTypeBuilder;
import com.calnolio.common.dom.script.elements.StaticDataTypeBuilder;
import com.calnolio.common.dom.script.elements.properties.AbstractVariableElement;
import com.calnolio.common.dom.script.elements.properties.AbstractVariableElement.AbstractVariableEditController;
import com.calnolio.common.dom.script.elements.properties.FieldValueElement;
import com.calnolio.common.dom.script.elements.properties.TableValueElement;
import com.calnolio.common.dom.script.elements.properties.ValueSourceCapable;
import com.calnolio.common.dom.script.elements.properties.ValueSourceCapable.ValueSource;
import com.calnolio.common.dom.script.elements.properties.Variable;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.FIValueSourceConfiguration;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.FIValueSourceConfigurationCapable;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.ReferenceValueSourceConfiguration;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.ScriptTableValueSourceConfiguration;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.ValueSourceConfiguration;
import com.calnolio.common.dom.script.sections.properties.InputFieldElementDPSection;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.common.dom.stylesheet.elements.styleclass.AbstractStyleClassElement;
import com.calnolio.lisa.application.preview.FeaturePreviewKey;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.datawrapper.data.MutableInputDataRow;
import com.calnolio.lisa.jdbc.JDBCConfigPanel;
import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.ParameterCategory;
import ln.base_data.connection.JDBCConnectionConfig;
import ln.base_data.connection.CalnoLioConnectionConfig;
import ln.base_data.connection.MDXConnectionConfig;
import ln.base_data.connection.MSAnalysisServicesConnectionConfig;
import ln.base_data.connection.OLAPConnectionConfig;
import ln.base_data.connection.SMTPConnectionConfig;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UIUnicodeData;
import ln.base_data.identifier.OID;
import ln.base_data.num.DecimalData;
import ln.base_data.num.Int32;
import ln.base_data.num.Int64;
import ln.base_data.num.IntData;
import ln.base_data.other.Binary;
import ln.base_data.other.Bool;
import ln.base_data.other.RowFormat;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Password;
import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;
import ln.base_data.text.VarChar;
import ln.base_data.uri.URIPath;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import calnolio.api.dashboard.fidataaccess.FICategory;
import calnolio.api.dashboard.fidataaccess.FICategoryElement;
import calnolio.api.dashboard.systemvariable.SystemVariableType;

import org.jetbrains.annotations.NotNull;

/**
 * The data type lives in the superclass's DataTypeBuilder and the value in its value slot. Every
 * type change in this class goes through applyDataTypeBuilder, so the builder and the value's type
 * move together.
 */
public class InputFieldElement extends AbstractVariableElement implements JDBCConfigPanel.Parameterizer, TextReference, FieldValueElement {
    /**
     * Factory used when a new field is created in the editor. New fields get the German type label
     * and the blue square symbol.
     */
    public static final NewNodeConfiguration NEW_NODE_CONFIG = new NewNodeConfiguration<InputFieldElement>(InputFieldElement.class, UIText.DE("Feld"), Symbol.SQUARE_BLUE_16){
        @Override
        protected void configureNewNode(InputFieldElement inputFieldElement, AbstractDOMNode parentNode) {
            // The super call runs first so the default layout exists before the look and feel is
            // overridden.
            super.configureNewNode(inputFieldElement, parentNode);
            // A field created under a menu starts as a MenuItem. validateMenuItemDataType later
            // requires such fields to hold Bool.
            if (parentNode instanceof MenuElement){
                DefaultUIComponentLayoutConfiguration layoutConfig = inputFieldElement.getLayoutConfiguration();
                layoutConfig.setSelectedLookAndFeelType(LookAndFeelType.MenuItem);
            }
        }
    };
    /**
     * Only meaningful while the value source is Systemvariable, but it is saved to XML by enum
     * name whatever the source. It defaults to SCRIPT_NAME. updateDataTypeAndValue resets it to
     * SCRIPT_NAME every time the source switches to Systemvariable.
     */
    private SystemVariableType systemVariableType = SystemVariableType.SCRIPT_NAME;
    /**
     * Changed only through setReadOnly, which the ReadOnlyOperation calls under the key
     * "readOnly".
     */
    private boolean readOnly = false;
    /**
     * Keys are the style classes attached to this field; a value may be null, meaning no condition
     * has been entered yet, which validateStyleConditions reports as an error. The map is a
     * HashMap, so XML output follows hash order rather than insertion order.
     */
    private final Map<AbstractStyleClassElement, StyleClassValueCondition> styleConditions = new HashMap<AbstractStyleClassElement, StyleClassValueCondition>();

    /**
     * The no-argument form starts with VarChar NIL. The data type builder is whatever the
     * superclass's default constructor sets up.
     */
    public InputFieldElement() {
        setValue(VarChar.NIL);
    }

    /**
     * The static builder and the NIL value both come from the same data type, so value and builder
     * agree from the start; a null type is excluded by the annotation.
     */
    public InputFieldElement(@NotNull DataType dataType) {
        super(StaticDataTypeBuilder.getStaticDataTypeBuilder(dataType));
        setValue(dataType.NIL());
    }

    /**
     * The superclass reads the shared attributes first. loadFromXML then adds the system variable
     * type and the style conditions. The conditions only land in the map later, when the importer
     * resolves the style class IDs.
     */
    public InputFieldElement(DOMImportExportHandler importer, LNElement element) {
        super(importer, element);
        loadFromXML(importer, element);
    }

    @Override
    @NotNull
    public Data getTypeName() {
        return UIText.DE("Feld");
    }

    /**
     * For row 0 of a placeholder field this returns the field's name in percent signs instead of
     * its value. For example, a field whose toString is "Year" yields "%Year%". All other rows,
     * and non-placeholder fields, go to the superclass.
     */
    @Override
    public Object getDataItem(DOMUIContext context, int row) {
        if (row == 0 && isPlaceHolder()) {
            return "%" + toString() + "%";
        }
        return super.getDataItem(context, row);
    }

    /**
     * The checks run in order and the first match wins. A Reference source mirrors the referenced
     * component, or falls back to Standard. Script table and FI sources offer the selection
     * styles. A Bool value offers the toggle styles, and everything else gets Standard. So the
     * Bool branch is only reached for the Input, Systemvariable and Resource sources.
     */
    @Override
    public Set<LookAndFeelType> getAvailableLookAndFeelTypes() {
        final ValueSourceConfiguration config = getValueSourceConfiguration();
        if(config.getValueSource() == ValueSourceCapable.ValueSource.Reference) {
            // The cast relies on the configuration for the Reference source being a
            // ReferenceValueSourceConfiguration. Any non-component target, including null, falls
            // through to Standard.
            final DashboardReferenceElement referenceElement = ((ReferenceValueSourceConfiguration) getValueSourceConfiguration()).getReferenceElement();
            if (referenceElement instanceof DashboardComponentElement) {
                return ((DashboardComponentElement) referenceElement).getAvailableLookAndFeelTypes();
            }
            return EnumSet.of(LookAndFeelType.Standard);
        }else if (config.getValueSource() == ValueSourceCapable.ValueSource.FI_DataModel || config.getValueSource() == ValueSourceCapable.ValueSource.ScriptTable){
            return EnumSet.of(LookAndFeelType.SelectionField, LookAndFeelType.List, LookAndFeelType.RadioButtonHorizontal, LookAndFeelType.RadioButtonVertical);
        }else if (Util.equals(getValue().getDataType(), Bool.TYPE)) {
            return EnumSet.of(LookAndFeelType.CheckBox, LookAndFeelType.RadioButtonHorizontal, LookAndFeelType.RadioButtonVertical, LookAndFeelType.ToolBarToggleButton,
                    LookAndFeelType.MenuItem);
        }
        return EnumSet.of(LookAndFeelType.Standard);
    }

    @Override
    public Set<ComponentStateType> getAvailableComponentStateTypes() {
        // Fields that resolve to a system variable, directly or through a chain of references, may
        // only be visible, hidden or a reference. Other states come from the superclass.
        if(isSystemVariableReference(this)) {
           return EnumSet.of(ComponentStateType.Visible, ComponentStateType.Hidden, ComponentStateType.Reference);
        }
        return super.getAvailableComponentStateTypes();
    }

    /**
     * Returns the value source types that this element can have.
     * 
     * @return value source types
     */
    @Override
    public EnumSet<ValueSourceCapable.ValueSource> getAvailableValueSourceTypes() {
        // Resource is only offered while the REST feature preview is activated. Otherwise the set
        // has five sources.
        if(FeaturePreviewKey.REST.isActivated()) {
            return EnumSet.of(Input, Systemvariable, Reference, ScriptTable, FI_DataModel, Resource);
        }
        return EnumSet.of(Input, Systemvariable, Reference, ScriptTable, FI_DataModel);
    }

    @Override
    public DOMDPSection createDOMDPSection(DOMUIContext context, DOMDPSectionModel sectionModel, boolean tabbed, Mode mode, Options... options) {
        // The tabbed flag and the options are ignored. The section is told whether the field sits
        // inside a panel, which it reads from DashboardUtil.
        return new InputFieldElementDPSection(context, sectionModel, mode, DashboardUtil.hasPanelParent(this));
    }

    public boolean isSystemVariable(){
        // Checks only this field's own source; a reference to a system variable field is not
        // counted here, unlike isSystemVariableReference.
        return getValueSourceConfiguration().getValueSource() == Systemvariable;
    }

    /**
     * Errors are appended in a fixed order: superclass checks, the menu data type check, the
     * missing system variable check, the look and feel check when the parent is a field, then
     * style conditions.
     */
    @Override
    public void validateNode(List<Data> errors) {
        super.validateNode(errors);

        if(getParentComponent() instanceof MenuElement){
            validateMenuItemDataType(errors);
        }

        // Asks the user to choose a system variable when the source is Systemvariable but no type
        // is set.
        if (getValueSourceConfiguration().getValueSource() == Systemvariable && systemVariableType == null) {
            errors.add(UIText.DE("Bitte wählen Sie eine Systemvariable!"));
        }

        AbstractDOMNode parent = getParent();
        // The parent field's look and feel is tested, not this field's. The text type check only
        // runs when that parent uses something other than Standard.
        if(parent instanceof  InputFieldElement && ((InputFieldElement) parent).getLayoutConfiguration().getSelectedLookAndFeelType() != LookAndFeelType.Standard){
            validateLookAndFeelCompatibility(errors);
        }

        validateStyleConditions(errors);
    }

    /**
     * Returns the configuration unchanged, so as a JDBC parameterizer this field substitutes
     * nothing.
     */
    public JDBCDatabaseConfig getParameterizedDatabaseConfig(JDBCDatabaseConfig config) {
        return config;
    }

    public SystemVariableType getSystemVariableType(){
        return systemVariableType;
    }

    @Override
    public VerticalAlignment getDefaultVerticalAlignment(){
        return VerticalAlignment.TOP;
    }

    @Override
    public void validateTextReference(List<Data> errors) {
        // A field used as a text reference must have a static type in the STRING category;
        // otherwise an error asking for a text field is added.
        if (!isSingleLineTextDataType()) {
            errors.add(UIText.DE("Bitte wählen Sie ein Feld der Kategorie 'Text'!"));
        }
    }

    @Override
    public boolean isSingleLineTextDataType() {
        // Looks at the static data type's category, not the runtime value, so a user-defined type
        // built on a string base passes.
        return getStaticDataType().getCategory() == ParameterCategory.STRING;
    }

    @Override
    public void logDebug(ProcessLogger logger, DOMVariableDataProvider dataProvider) throws UserAbortedException {
        // The placeholder flag is passed on, so placeholder fields are logged as such.
        logFieldValueElement(logger, dataProvider, isPlaceHolder());
    }

    /**
     * Input and Systemvariable fields get the borderless style for Bool, binary, row format,
     * symbol and the connection configuration types, which are not drawn as text boxes; other
     * types get the bordered standard style. A Reference takes the referenced element's default
     * when that element is stylable. Script table, FI and resource sources get the borderless
     * style.
     */
    @NotNull
    @Override
    public UUID getDefaultStyleClassID() {
        switch (getValueSourceConfiguration().getValueSource()) {
        case Input:
        case Systemvariable:
            final DataType dataType = getValue().getDataType();
            if(Util.equals(dataType, Bool.TYPE) || Util.equals(dataType, Binary.TYPE) || Util.equals(dataType, RowFormat.TYPE) || Util.equals(dataType, Symbol.TYPE)
                    || Util.equals(dataType, JDBCConnectionConfig.TYPE)|| Util.equals(dataType, OLAPConnectionConfig.TYPE)
                    || Util.equals(dataType, MDXConnectionConfig.TYPE) || Util.equals(dataType, MSAnalysisServicesConnectionConfig.TYPE) 
                    || Util.equals(dataType, SMTPConnectionConfig.TYPE) || Util.equals(dataType, CalnoLioConnectionConfig.TYPE)) {
                return DEFAULT_STYLE_INPUT_FIELD_STANDARD_NO_BORDER;
            }
            return DEFAULT_STYLE_INPUT_FIELD_STANDARD;
        case Reference:
            final DashboardReferenceElement referenceElement = ((ReferenceValueSourceConfiguration) getValueSourceConfiguration()).getReferenceElement();
            if (referenceElement instanceof StylableElement) {
                return ((StylableElement) referenceElement).getDefaultStyleClassID();
            }
            return DEFAULT_STYLE_INPUT_FIELD_STANDARD_NO_BORDER;
        default:
            return DEFAULT_STYLE_INPUT_FIELD_STANDARD_NO_BORDER;
        }
    }

    @Override
    public Map<AbstractStyleClassElement, StyleClassValueCondition> getValueConditionMap() {
        // The live map is returned, not a copy, so changes through it affect the saved conditions
        // and the listener registration directly.
        return styleConditions;
    }

    @NotNull
    @Override
    public UIConfigurationPanelConfig createUIConfigurationPanelConfig() {
        return new UIConfigurationPanelConfig();
    }

    /**
     * Each style class becomes a subject, so its changes and its deletion reach subjectChanged and
     * nodeKilled here. Each non-null condition then adds whatever nodes it depends on.
     */
    @Override
    public void register(Set<Subject> subjects) {
        super.register(subjects);
        for (Map.Entry<AbstractStyleClassElement, StyleClassValueCondition> entry :styleConditions.entrySet()){
            subjects.add(entry.getKey());
            if (entry.getValue() != null){
                entry.getValue().register(subjects);
            }
        }
    }

    @Override
    public void nodeKilled(DOMExecutionContext context, AbstractDOMNode killedNode, AbstractDOMNode parent) {
        // The killed node is first removed as a key, so a deleted style class loses its condition.
        // Then every remaining condition drops its own references to that node. nodeChanged runs
        // even when nothing here pointed at the node.
        super.nodeKilled(context, killedNode, parent);
        styleConditions.remove(killedNode);
        for(StyleClassValueCondition condition : styleConditions.values()) {
            condition.nodeKilled(killedNode);
        }
        nodeChanged(context);
    }

    @Override
    public void subjectChanged(DOMExecutionContext context, Subject subject) {
        super.subjectChanged(context, subject);
        // Any change to a subject schedules revalidation, since a changed style class or condition
        // input can make the conditions invalid.
        context.getNodeValidationManager().scheduleValidation(this);
        // When the subject is a user-defined data type, the field rebuilds its builder from it.
        // applyDataTypeBuilder then converts the value to the edited type and only reports changes
        // if something differs.
        if (subject instanceof UserDefinedDataTypeElement) {
            applyDataTypeBuilder(context, new DynamicDataTypeBuilder((UserDefinedDataTypeElement) subject));
        }
    }

    /**
     * Only removals are handled here. For example, with conditions for A and B and a new list of B
     * and C, A's entry is dropped and "keyStyleClassValueConditions" is reported. C gets no map
     * entry until a condition is set for it. The superclass keys are appended after that.
     */
    @Override
    public List<String> setStyleClassList(DOMUIContext uiContext, List<AbstractStyleClassElement> styleClasses) {
        final List<String> changedProperties = new ArrayList<String>();
        final Set<AbstractStyleClassElement> deletedStyleClasses = new HashSet<AbstractStyleClassElement>(styleConditions.keySet());
        deletedStyleClasses.removeAll(styleClasses);
        if (!deletedStyleClasses.isEmpty()) {
            changedProperties.add("keyStyleClassValueConditions");
            for (Iterator<AbstractStyleClassElement> iterator = deletedStyleClasses.iterator(); iterator.hasNext(); ) {
                AbstractStyleClassElement styleClassElement = iterator.next();
                styleConditions.remove(styleClassElement);
            }
        }
        changedProperties.addAll(super.setStyleClassList(uiContext, styleClasses));
        return changedProperties;
    }

    @NotNull
    @Override
    public Data getDeprecatedMessage() {
        // Only values of the OLAP connection configuration type are flagged; for all others the
        // empty Text.NIL means no deprecation message.
        if(getValue() instanceof OLAPConnectionConfig){
            return UIText.DE("Der verwendete Datentyp ist veraltet. Bitte wählen Sie einen gültigen Datentyp!");
        }
        return Text.NIL;
    }

    /**
     * For the current value source, the switch picks a data type builder, a fallback look and feel
     * and an optional seed value. After the switch the method repairs the component state and look
     * and feel, applies the builder, and sets the resolved value. The returned keys always include
     * the two availability keys and "value".
     */
    @Override
    protected List<String> updateDataTypeAndValue(DOMExecutionContext context) {
        final List<String> changedProperties = new ArrayList<String>();
        final DefaultUIComponentLayoutConfiguration layoutConfig = getLayoutConfiguration();
        DataTypeBuilder newFieldValueBuilder;
        LookAndFeelType newLookAndFeel;
        final ValueSource valueSource = getValueSourceConfiguration().getValueSource();
        Data newValue = null;
        switch (valueSource) {
        case Input:
            newLookAndFeel = LookAndFeelType.Standard;
            newFieldValueBuilder = StaticDataTypeBuilder.getStaticDataTypeBuilder(VarChar.TYPE);
            break;
        case Systemvariable:
            // Switching to Systemvariable resets the type to SCRIPT_NAME and seeds the value with
            // the script's name from the DOM root.
            changedProperties.add(InputFieldEditController.SYSTEM_VARIABLE);
            systemVariableType = SystemVariableType.SCRIPT_NAME;
            String scriptName = getDOMRootNode() == null ? null : getDOMRootNode().toString();
            // A field not yet attached to a root has no getDOMRootNode. In a UI context the root
            // of the section being edited is used instead.
            if (scriptName == null && context instanceof DOMUIContext) {
                AbstractDOMRootNode domRoot = ((DOMUIContext) context).getCurrentDOMSection().getCurrentDOMRoot();
                if (domRoot != null) {
                    scriptName = domRoot.toString();
                }
            }
            newValue = DataUtil.convertValue(UserDefinedDataType.valueOf(VarChar.TYPE), scriptName);
            newLookAndFeel = LookAndFeelType.Standard;
            newFieldValueBuilder = StaticDataTypeBuilder.getStaticDataTypeBuilder(VarChar.TYPE);
            break;
        case ScriptTable:
            // The cast relies on the configuration for ScriptTable being a
            // ScriptTableValueSourceConfiguration.
            final TableValueElement referenceTable = ((ScriptTableValueSourceConfiguration) getValueSourceConfiguration()).getTableReference();

            // With a table and a primary key column, the field takes that column's type. It keeps
            // its current value only if that value appears in the column, otherwise the value
            // becomes NIL of the new type. A negative column index, or no table, falls back to
            // VarChar.
            if(referenceTable != null) {
                final int columnIndex = referenceTable.getPrimaryKeyColumn();
                if (columnIndex >= 0) {
                    newFieldValueBuilder = referenceTable.getColumnMetaData().getDataTypeBuilder(columnIndex);
                    newValue = findTableValue(referenceTable);
                } else {
                    newFieldValueBuilder = StaticDataTypeBuilder.getStaticDataTypeBuilder(VarChar.TYPE);
                }
            } else {
                newFieldValueBuilder = StaticDataTypeBuilder.getStaticDataTypeBuilder(VarChar.TYPE);
            }
            newLookAndFeel = LookAndFeelType.SelectionField;
            break;
        case Reference:
            final DashboardReferenceElement referenceElement = ((ReferenceValueSourceConfiguration) getValueSourceConfiguration()).getReferenceElement();
            // A target that is not a Variable, null included, yields an empty VarChar field with
            // Standard look.
            if (!(referenceElement instanceof Variable)) {
                newFieldValueBuilder = StaticDataTypeBuilder.getStaticDataTypeBuilder(VarChar.TYPE);
                newLookAndFeel = LookAndFeelType.Standard;
                break;
            }
            // A Variable target provides the value. An InputFieldElement target also provides its
            // builder, which keeps user-defined types, and its selected look and feel. Other
            // Variables get a static builder for the value's type with Standard look.
            newValue = ((Variable) referenceElement).getValue();
            newFieldValueBuilder = referenceElement instanceof InputFieldElement ? ((InputFieldElement) referenceElement).getDataTypeBuilder() : StaticDataTypeBuilder.getStaticDataTypeBuilder(newValue.getDataType());
            newLookAndFeel = referenceElement instanceof InputFieldElement ? ((DashboardComponentElement) referenceElement).getLayoutConfiguration().getSelectedLookAndFeelType() : LookAndFeelType.Standard;
            break;
        case FI_DataModel :
            final FICategoryContainer categoryContainer = ((FIValueSourceConfiguration)getValueSourceConfiguration()).getFiCategoryContainer();
            FICategory category = categoryContainer.getFICategory();
            // The FI category decides the data type, with OID when no category is chosen. The
            // value is cleared, so it becomes NIL of that type below.
            newFieldValueBuilder = category == null ? StaticDataTypeBuilder.getStaticDataTypeBuilder(OID.TYPE) : StaticDataTypeBuilder.getStaticDataTypeBuilder(category.getDataType());
            newValue = null;
            newLookAndFeel = LookAndFeelType.SelectionField;
            break;
        case Resource:
            // These two extra keys make the UI refresh the connection and resource editors that
            // the Resource source brings in.
            changedProperties.add("keyConnectionElement");
            changedProperties.add("keyResource");

            newValue = URIPath.NIL;
            newFieldValueBuilder = StaticDataTypeBuilder.getStaticDataTypeBuilder(URIPath.TYPE);
            newLookAndFeel = LookAndFeelType.ChoiseOfList;
            break;
        default:
            // Any other value source stops the update with an unchecked exception before any
            // layout or data type change is made.
            throw new RuntimeException(String.format("Illegal valueSource (%s) for InputFieldElement!", valueSource));
        }

        // If the current component state is not allowed for the new source, the first allowed
        // state is taken. For an EnumSet that is the lowest constant in declaration order.
        if(!getAvailableComponentStateTypes().contains(layoutConfig.getComponentStateType())){
            changedProperties.addAll(layoutConfig.setComponentStateType(getAvailableComponentStateTypes().iterator().next()));
        }

        changedProperties.add("keyAvailableLookAndFeelTypes");
        // The fallback from the switch is only applied when the current look and feel is no longer
        // offered. A still-valid choice is kept.
        if (!getAvailableLookAndFeelTypes().contains(layoutConfig.getSelectedLookAndFeelType())) {
            layoutConfig.setSelectedLookAndFeelType(newLookAndFeel);
            changedProperties.add("keyLookAndFeel");
        }

        changedProperties.add("keyAvailableComponentStateTypes");

        // This step may switch the look and feel again when the type moves to or from Bool, so it
        // has to run after the check above.
        final List<String> appliedBuilderProperties = applyDataTypeBuilder(context, newFieldValueBuilder);
        changedProperties.addAll(appliedBuilderProperties);
        // without a value from the source, the field falls back to the NIL value of the new data type
        final Data resolvedValue = newValue == null ? newFieldValueBuilder.getDataType().NIL() : newValue;
        setLocalValue(resolvedValue);
        // "value" is reported even when the resolved value equals the old one.
        changedProperties.add("value");
        return changedProperties;
    }

    @Override
    protected InputFieldBuilder createDashboardBuilder() {
        return new InputFieldBuilder(this);
    }

    @Override
    protected InputFieldEditController createEditController() {
        return new InputFieldEditController(this);
    }

    /**
     * For example, an Int32 value reads "Int" and an Int64 value reads its Java class name from
     * DataUtil. Any decimal reads "Decimal", and all other types use the superclass text.
     */
    @Override
    protected String getTypeDescription() {
        final Data value = getValue();
        if (value instanceof IntData) {
            if (value instanceof Int32) {
                return "Int";
            }
            return DataUtil.getJavaClassName(value.getDataType());
        }else if(value instanceof DecimalData) {
            return "Decimal";
        }
        return super.getTypeDescription();
    }

    @Override
    protected void doFillXMLElement(LNElement element) {
        super.doFillXMLElement(element);

        // The system variable type is saved by enum name even when the source is not
        // Systemvariable, so loadFromXML can always find it.
        element.setAttribute("systemVariableType", XMLUtil.toString(systemVariableType.name()));
        // Each map entry becomes a "StyleCondition" child with the style class's element ID. A
        // nested "ValueCondition" is added only when a condition is set, matching what loadFromXML
        // reads.
        for(Map.Entry<AbstractStyleClassElement, StyleClassValueCondition> styleClassValueConditionEntry : styleConditions.entrySet()){
            final LNElement styleCondition = new LNElement("StyleCondition");
            styleCondition.setAttribute("styleClassID", XMLUtil.toString(styleClassValueConditionEntry.getKey().getElementID()));

            if(styleClassValueConditionEntry.getValue() != null){
                styleCondition.addChild(styleClassValueConditionEntry.getValue().getXMLElement("ValueCondition"));
            }
            element.addChild(styleCondition);
        }
    }

    @Override
    protected Symbol getBaseSymbol(){
        return Symbol.SQUARE_BLUE_16;
    }

    /**
     * Returns the oldest DOM version that can hold this field's configuration. A JDBC value whose
     * driver class name matches the SAP driver returns V2111 at once and skips all later checks. A
     * system variable raises the version to that variable's minimum. Otherwise the value source
     * configuration's own minimum is included at the end.
     */
    @Override
    protected DOMVersion getLeastAvailableElementVersion(){
        DOMVersion version = super.getLeastAvailableElementVersion();
        final Data value = getValue();
        if (value instanceof JDBCConnectionConfig && ((JDBCConnectionConfig) value).getDriverJavaClassName().stringValue().equals("com.calnolio.driver.sap.SAPDriver")){
            return DOMVersion.V2111;
        }
        if(getValueSourceConfiguration().getValueSource() == Systemvariable) {
            version = DOMVersion.highestOf(getSystemVariableVersion(), version);
        }
        // The LegalEntityPartner category needs V1910 when its elements include the partner group
        // or are empty, since an empty selection is treated like the full set here.
        if(getValueSourceConfiguration().getValueSource() == FI_DataModel && getValueSourceConfiguration().getFICategory() == FICategory.LegalEntityPartner){
            FICategoryContainer categoryContainer = ((FIValueSourceConfigurationCapable)getValueSourceConfiguration()).getFiCategoryContainer();
            if(categoryContainer != null && (categoryContainer.getFICategoryElements().contains(FICategoryElement.LegalEntityPartnerGroup) || categoryContainer.getFICategoryElements().isEmpty())){
                version = DOMVersion.highestOf(version, DOMVersion.V1910);
            }
        }
        return DOMVersion.highestOf(version, getValueSourceConfiguration().getLeastAvailableDOMVersion());
    }

    /**
     * Stores the new type, switches the data type, and seeds a design-time value. The context must
     * have a current section with a current root, because several branches read it. Both the data
     * type and system variable keys are reported even when the builder did not change.
     */
    List<String> applySystemVariableType(DOMUIContext context, SystemVariableType systemVariableType) {
        List<String> changedProperties = new ArrayList<String>();
        changedProperties.add(InputFieldEditController.DATA_TYPE_CATEGORY);
        changedProperties.add(InputFieldEditController.SYSTEM_VARIABLE);
        this.systemVariableType = systemVariableType;
        // These five types are text. Their preview value is the current DOM root's name, whichever
        // of the five is chosen.
        if(systemVariableType == SCRIPT_NAME || systemVariableType == SERIAL_ID || systemVariableType == USER || systemVariableType == RELEASE || systemVariableType == DATABASE_NAME) {
            changedProperties.addAll(applyDataTypeBuilder(context, StaticDataTypeBuilder.getStaticDataTypeBuilder(VarChar.TYPE)));
            setValue(VarChar.valueOf(context.getCurrentDOMSection().getCurrentDOMRoot().toString()));
            changedProperties.add("value");
        } else if(systemVariableType == SCRIPT_OID) {
            changedProperties.addAll(applyDataTypeBuilder(context, StaticDataTypeBuilder.getStaticDataTypeBuilder(Int64.TYPE)));
            long accessKey;
            try {
                // The section's property key is parsed as a decimal long, so "4711" gives 4711.
                // Long.valueOf throws NumberFormatException for a null or non-numeric string, so
                // both end up as 0.
                accessKey = Long.valueOf(context.getCurrentDOMSection().getSectionConfig().getSectionPropertiesKey());
            } catch(NumberFormatException e) {
                // fall back to 0 if the section key is not numeric
                accessKey = 0;
            }
            setValue(Int64.valueOf(accessKey));
            changedProperties.add("value");
        } else if(systemVariableType == INSTANCE_DOCUMENT_COLLECTION_OID) {
            changedProperties.addAll(applyDataTypeBuilder(context, StaticDataTypeBuilder.getStaticDataTypeBuilder(Int64.TYPE)));
            setValue(Int64.NIL);
            changedProperties.add("value");
        } else if(systemVariableType == MASTER_URI_PATH) {
            changedProperties.addAll(applyDataTypeBuilder(context, StaticDataTypeBuilder.getStaticDataTypeBuilder(URIPath.TYPE)));
            setValue(URIPath.NIL);
            changedProperties.add("value");
        } else if(systemVariableType == REPORTING_UNIT_OID) {
            changedProperties.addAll(applyDataTypeBuilder(context, StaticDataTypeBuilder.getStaticDataTypeBuilder(Int64.TYPE)));
            setValue(Int64.NIL);
            changedProperties.add("value");
        } else if(systemVariableType == REPORTING_UNIT_NAME) {
            changedProperties.addAll(applyDataTypeBuilder(context, StaticDataTypeBuilder.getStaticDataTypeBuilder(Text.TYPE)));
            setValue(Text.NIL);
            changedProperties.add("value");
        } else {
            changedProperties.addAll(applyDataTypeBuilder(context, StaticDataTypeBuilder.getStaticDataTypeBuilder(Bool.TYPE)));
            setValue(systemVariableType == EXECUTED_BY_DESIGNER ? Bool.TRUE : Bool.FALSE);
            changedProperties.add("value");
        }

        // A single nodeChanged after all steps, so listeners see the final type and value
        // together.
        nodeChanged(context);
        return changedProperties;
    }

    /**
     * Only an actual change notifies listeners and reports the "readOnly" key. Setting the same
     * value returns an empty list, so no editor is refreshed.
     */
    List<String> setReadOnly(DOMUIContext context, boolean readOnly) {
        if(this.readOnly != readOnly) {
            this.readOnly = readOnly;
            nodeChanged(context);
            return Collections.singletonList(InputFieldEditController.IS_CONNECTION_READ_ONLY);
        }
        return Collections.emptyList();
    }

    boolean isReadOnly() {
        return readOnly;
    }

    /**
     * Gives the package, such as the edit operations, access to the protected nodeChanged
     * notification.
     */
    void notifyNodeChanged(DOMUIContext context){
        nodeChanged(context);
    }

    /**
     * Works on the value as the new type would accept it. If the user-defined type, the value's
     * base type and the accepted value are all unchanged, nothing is touched and an empty list
     * comes back.
     */
    List<String> applyDataTypeBuilder(DOMExecutionContext context, DataTypeBuilder newDataTypeBuilder) {
        UserDefinedDataType oldDataType = getDataTypeBuilder().getDataType();
        Data value = newDataTypeBuilder.getDataType().accept(getValue());
        if(!Util.equals(oldDataType, newDataTypeBuilder.getDataType()) || !getValue().getDataType().equals(newDataTypeBuilder.getDataType().getBaseDataType()) || !value.equals(getValue())) {
            final List<String> changedPropertyKeys = new ArrayList<String>();
            changedPropertyKeys.add(InputFieldEditController.DATA_TYPE_CATEGORY);
            // The value is converted before the look and feel logic, so
            // getAvailableLookAndFeelTypes below already sees the new type.
            changedPropertyKeys.addAll(convertValue(newDataTypeBuilder.getDataType()));
            changedPropertyKeys.add("keyAvailableLookAndFeelTypes");
            // Leaving Bool resets to Standard, because the toggle styles no longer apply. Entering
            // Bool picks CheckBox when offered, otherwise the first available style. For example,
            // a VarChar Input field switched to Bool becomes a CheckBox.
            if(Util.equals(oldDataType.getBaseDataType(), Bool.TYPE)) {
                getLayoutConfiguration().setSelectedLookAndFeelType(LookAndFeelType.Standard);
                changedPropertyKeys.add("keyLookAndFeel");
            } else if(Util.equals(newDataTypeBuilder.getDataType().getBaseDataType(), Bool.TYPE)) {
                if(getAvailableLookAndFeelTypes().contains(LookAndFeelType.CheckBox)){
                    getLayoutConfiguration().setSelectedLookAndFeelType(LookAndFeelType.CheckBox);
                }else{
                    getLayoutConfiguration().setSelectedLookAndFeelType(getAvailableLookAndFeelTypes().iterator().next());
                }
                changedPropertyKeys.add("keyLookAndFeel");
            }
            // The builder is stored last, after value and layout are adjusted, then listeners are
            // notified.
            super.setDataTypeBuilder(context, newDataTypeBuilder);
            nodeChanged(context);
            return changedPropertyKeys;
        }
        return Collections.emptyList();
    }

    /**
     * Scans every row linearly and compares its primary key cell with the current value. It
     * returns that same value on the first match, or null when no row has it, which the caller
     * turns into NIL.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private Data findTableValue(TableValueElement domTableElement) {
        Data value = getValue();
        List<MutableInputDataRow> rowList = (List<MutableInputDataRow>) (List) domTableElement.getValue().getRowList();
        for(MutableInputDataRow row : rowList){
            if(row.getData(domTableElement.getPrimaryKeyColumn()).equals(value)){
                return value;
            }
        }
        return null;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void loadFromXML(DOMImportExportHandler importer, LNElement element) {
        // When the attribute is missing, the current field value is the default, which is
        // SCRIPT_NAME after construction.
        String systemVariableTypeName = XMLUtil.getString(element, "systemVariableType", systemVariableType.name());
        // The stored name MASTER_OID is read as MASTER_URI_PATH. Without this, valueOf would throw
        // IllegalArgumentException because no constant has that name.
        if(systemVariableTypeName.equals("MASTER_OID")) {
            systemVariableTypeName = SystemVariableType.MASTER_URI_PATH.name();
        }
        this.systemVariableType = SystemVariableType.valueOf(systemVariableTypeName);

        // Each condition is parsed right away, but its style class may not be loaded yet. The
        // importer calls the setter once an element with that ID exists, and only then is the
        // entry put into the map.
        for(LNElement oneStyleConditionLNElement : (List<LNElement>) (List) element.getChildren("StyleCondition")){
            final UUID styleClassID = XMLUtil.getUUIDOrNull(oneStyleConditionLNElement, "styleClassID");
            final StyleClassValueCondition valueCondition = StyleClassValueCondition.loadValueCondition(importer, oneStyleConditionLNElement.getChild("ValueCondition"));
            importer.addReferenceSetter(styleClassID, new DOMImportExportHandler.DefaultReferenceSetter<AbstractStyleClassElement>() {
                @Override
                public void setReference(AbstractStyleClassElement target) {
                    styleConditions.put(target, valueCondition);
                }
            });
        }
    }

    /**
     * Only VarChar, Text, TextBlock and Password values pass; any other data type adds an
     * incompatibility error.
     */
    private void validateLookAndFeelCompatibility(List<Data> errorList) {
        final DataType dataType = getValue().getDataType();
        boolean isTextVarChar = Util.equals(dataType, VarChar.TYPE) || Util.equals(dataType, Text.TYPE);
        if(!isTextVarChar && !Util.equals(dataType, TextBlock.TYPE) && !Util.equals(dataType, Password.TYPE)){
            errorList.add(UIText.DE("Der Datentyp ist mit dem gewählten Look And Feel nicht kompatibel!"));
        }
    }
    
    /**
     * The current value is replaced by what the new type accepts from it. "value" is reported
     * whether or not the conversion changed anything.
     */
    private List<String> convertValue(UserDefinedDataType newDataType) {
        final Data oldValue = getValue();
        List<String> changedProperties = new ArrayList<String>();
        setValue(newDataType.accept(oldValue));
        changedProperties.add("value");
        return changedProperties;
    }
    
    /**
     * Maps each system variable to the first DOM version that supports it. Types not listed, such
     * as SERIAL_ID or USER, need V9_0.
     */
    private DOMVersion getSystemVariableVersion() {
        switch(getSystemVariableType()){
            case SCRIPT_NAME:
            case EXECUTED_BY_DESIGNER:
                return DOMVersion.V8_0;
            case SCRIPT_OID:
            case DATABASE_NAME:
                return DOMVersion.V2013_2;
            case INSTANCE_DOCUMENT_COLLECTION_OID:
                return DOMVersion.V105;
            case IS_REPORT_BOOK_UNIT:
            case IS_REPORT_BOOK_DATA_SOURCE:
            case IS_E_BALANCE_BOOK_UNIT:
            case IS_E_BALANCE_BOOK_DATA_SOURCE:
                return DOMVersion.V9_1;
            case REPORTING_UNIT_OID:
            case REPORTING_UNIT_NAME:
                return DOMVersion.V2106;
            default:
                return DOMVersion.V9_0;
        }
    }

    /**
     * Under a menu the field must hold Bool, and the message depends on the source. Script table,
     * FI and resource sources add no error here, whatever their type.
     */
    private void validateMenuItemDataType(List<Data> errors){
        boolean isBool = Util.equals(getValue().getDataType(), Bool.TYPE);
        final ParameterDataType boolParameterDataType = ParameterDataType.getParameterDataTypeFor(Bool.TYPE);
        final ValueSource valueSource = getValueSourceConfiguration().getValueSource();
        if(valueSource == ValueSource.Reference && !isBool){
            errors.add(UIText.textDE("Bitte wählen Sie ein Feld mit dem Datentyp '%1' aus").param("%1", boolParameterDataType.getDisplayName()).build());
        } else if(valueSource == ValueSource.Systemvariable && !isBool) {
            errors.add(UIText.textDE("Bitte wählen Sie eine Systemvariable mit dem Datentyp'%1' aus!").param("%1", boolParameterDataType.getDisplayName()).build());
        }else if(valueSource == ValueSource.Input && !isBool){
            errors.add(UIText.textDE("Unterhalb von Menüs ist nur der Datentyp '%1' erlaubt!").param("%1", boolParameterDataType.getDisplayName()).build());
        }
    }

    /**
     * Follows Reference chains one link at a time until it reaches a non-reference. It is true
     * only if the chain ends at a Systemvariable source; a null target ends the walk with false.
     */
    private boolean isSystemVariableReference(DashboardReferenceElement element){
        if(element == null){
            return false;
        }
        if(element.getValueSourceConfiguration().getValueSource() == Systemvariable) {
            return true;
        }
        if(element.getValueSourceConfiguration().getValueSource() == ValueSource.Reference) {
            return isSystemVariableReference( ((ReferenceValueSourceConfiguration)element.getValueSourceConfiguration()).getReferenceElement());
        }
        return false;
    }

    /**
     * Gives at most one error per style class: one for a missing condition, or one summary if the
     * condition's own validation reports anything. The detailed condition errors are collected
     * locally and not passed on.
     */
    private void validateStyleConditions(List<Data> errors){
        for(Map.Entry<AbstractStyleClassElement, StyleClassValueCondition> conditionEntry : styleConditions.entrySet()){
            if(conditionEntry.getValue() == null){
                errors.add(UIText.textDE("Für die Stilklasse '%1' ist keine Bedingung angegeben!")
                        .param("%1", Text.safeValueOf(conditionEntry.getKey().toString())).build());
            }else{
                List<UIUnicodeData> styleConditionErrors = new ArrayList<UIUnicodeData>();
                conditionEntry.getValue().validate(styleConditionErrors);
                if(styleConditionErrors.size() > 0){
                    errors.add(UIText.textDE("Die für die Stilklasse '%1' definierte Bedingung ist ungültig!")
                            .param("%1", Text.safeValueOf(conditionEntry.getKey().toString())).build());
                }
            }
        }
    }

    /**
     * Binds property keys from the detail panel to operations on the field. The existing "value"
     * operation has to be fetched from the superclass setup before it is overridden, so the
     * wrapper can delegate to it.
     */
    public static class InputFieldEditController extends AbstractVariableEditController<InputFieldElement> {
        /**
         * Shared by all controllers; these operations hold no state, since the target field is
         * passed in on every call.
         */
        private static final EditControllerOperation systemVariableOperation = new SystemVariableTypeOperation();
        private static final EditControllerOperation readOnlyOperation = new ReadOnlyOperation();
        private static final EditControllerOperation dataTypeCategoryOperation = new DataTypeBuilderOperation();
        
        /**
         * The same keys appear in the changed-property lists returned by the field's setters,
         * which tells the UI which editors to refresh.
         */
        public static final String SYSTEM_VARIABLE = "keySystemVariable";
        public static final String IS_CONNECTION_READ_ONLY = "readOnly";
        public static final String DATA_TYPE_CATEGORY = "keyDataTypeCategory";

        
        protected InputFieldEditController(InputFieldElement element) {
            super(element);
            registerEditControllerOperation("keyStyleClassValueConditions", InputFieldOperations.STYLE_CLASS_CONDITIONS);
            registerEditControllerOperation(SYSTEM_VARIABLE, systemVariableOperation);
            registerEditControllerOperation(IS_CONNECTION_READ_ONLY, readOnlyOperation);
            registerEditControllerOperation(DATA_TYPE_CATEGORY, dataTypeCategoryOperation);

            EditControllerOperation operation = getEditControllerOperation("value");
            registerOverridingEditControllerOperation("value", new DisplayValueOperation(operation));
        }
        
    }
    /**
     * Writes and forced-property checks go to the wrapped operation unchanged. Reads return a
     * displayable form of the value for the field's static type instead of the raw Data.
     */
    private static class DisplayValueOperation implements EditControllerOperation<InputFieldElement, Object> {

        EditControllerOperation<InputFieldElement, Object> delegate;

        private DisplayValueOperation(EditControllerOperation<InputFieldElement, Object> delegate) {
            this.delegate = delegate;
        }

        @Override
        public boolean isForcedProperty(InputFieldElement domNode, String key) {
            return delegate.isForcedProperty(domNode, key);
        }

        @Override
        public List<String> setValue(DOMUIContext uiContext, String key, InputFieldElement target, Object value) {
            return delegate.setValue(uiContext, key, target, value);
        }


        @Override
        public Object getValue(DOMUIContext uiContext, String key, InputFieldElement target) {
            return DataUtil.toDisplayableFieldValue(target.getStaticDataType(), target.getValue());
        }
    }

    /**
     * Reading gives the stored type; writing runs applySystemVariableType, which also switches
     * data type and value.
     */
    private static class SystemVariableTypeOperation extends AbstractEditControllerOperation<InputFieldElement, SystemVariableType> {
        
        @Override
        protected List<String> setValue(DOMUIContext uiContext, InputFieldElement target, SystemVariableType value) {
            return target.applySystemVariableType(uiContext, value);
        }
        
        @Override
        protected SystemVariableType getValue(DOMUIContext uiContext, InputFieldElement target) {
            return target.getSystemVariableType();
        }
    }
    
    /**
     * The setter unboxes the Boolean, so the value passed in must not be null.
     */
    private static class ReadOnlyOperation extends AbstractEditControllerOperation<InputFieldElement, Boolean> {
        
        @Override
        protected List<String> setValue(DOMUIContext uiContext, InputFieldElement target, Boolean value) {
            return target.setReadOnly(uiContext, value);
        }
        
        @Override
        protected Boolean getValue(DOMUIContext uiContext, InputFieldElement target) {
            return target.isReadOnly();
        }
    }

    /**
     * Edits of the data type category go through applyDataTypeBuilder, so the value is converted
     * and the look and feel adjusted, just as for a value source change.
     */
    private static class DataTypeBuilderOperation extends AbstractEditControllerOperation<InputFieldElement, DataTypeBuilder> {
        
        @Override
        protected List<String> setValue(DOMUIContext uiContext, InputFieldElement target, DataTypeBuilder newDataTypeBuilder) {
            return target.applyDataTypeBuilder(uiContext, newDataTypeBuilder);
        }
        
        @Override
        protected DataTypeBuilder getValue(DOMUIContext uiContext, InputFieldElement target) {
            return target.getDataTypeBuilder();
        }
        
    }
}
