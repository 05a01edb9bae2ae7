/*
 * Holds the layout settings of a field view node and adds two text settings for the labels of a
 * boolean field's true and false choices. Both constructors build these two text settings, either
 * from defaults or from an imported property map. Saving, validation, translation and reference
 * upkeep first run the base class step and then forward to the true setting and then the false
 * setting. Dashboard queries resolve the owner's field node through the context's node resolver
 * and read its value source, data type, FI helper, system variable and table reference from it. A
 * static block registers six property change operations, so the IDE editor can read and write each
 * label property by its name.
 */
package com.calnolio.common.ide.nodes.ui.layoutconfigurations;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.ui.elements.AbstractLayoutableIDENode;
import com.calnolio.common.ide.nodes.ui.elements.IDEFieldViewNode;
import com.calnolio.common.ide.nodes.valuesource.FIValueSourceConfiguration;
import com.calnolio.common.ide.nodes.valuesource.ScriptTableValueSourceConfiguration;
import com.calnolio.common.ide.nodes.valuesource.ValueSourceConfiguration;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.nodes.variables.IDETableNode;
import com.calnolio.common.ide.translation.IDETranslationExportObject;
import com.calnolio.common.ide.translation.IDETranslationImportObject;
import com.calnolio.common.ide.translation.TranslatableIDENode;
import com.calnolio.common.ide.translation.TranslationTextType;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;

import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UserDefinedDataType;
import ln.base_util.Util;

import calnolio.api.dashboard.HorizontalAlignment;
import calnolio.api.dashboard.VerticalAlignment;
import calnolio.api.dashboard.builder.field_and_table.TableProvider;
import calnolio.api.dashboard.builder.field_and_table.dimension.AdditionalColumnHeader;
import calnolio.api.dashboard.configuration.FieldConfiguration;
import calnolio.api.dashboard.configuration.TableDefinition;
import calnolio.api.dashboard.configuration.TextType;
import calnolio.api.dashboard.configuration.TextTypeConfiguration;
import calnolio.api.dashboard.context.DashboardContext;
import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.dashboard.data.ValueSourceType;
import calnolio.api.dashboard.fidataaccess.FICategoryHelper;
import calnolio.api.dashboard.systemvariable.SystemVariableType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Layout configuration implementation class for field design nodes.
 */
public class FieldNodeLayoutConfiguration extends DefaultIDENodeLayoutConfiguration<FieldConfiguration.FieldLookAndFeelType, IDEFieldViewNode> implements FieldConfiguration {

    /**
     * These property names serve two roles: they are keys in the saved property map, and they
     * identify the registered change operations below. Renaming one breaks both the loading of
     * older data and editing.
     */
    public static final String PROPERTY_TRUE_BUTTON_TEXT_TYPE = "propertyTrueButtonTextType";
    public static final String PROPERTY_TRUE_BUTTON_INDIVIDUAL_TEXT = "propertyTrueButtonIndividualtext";
    public static final String PROPERTY_TRUE_BUTTON_TEXT_REFERENCE = "propertyTrueButtonTextReference";

    public static final String PROPERTY_FALSE_BUTTON_TEXT_TYPE = "propertyFalseButtonTextType";
    public static final String PROPERTY_FALSE_BUTTON_INDIVIDUAL_TEXT = "propertyFalseButtonIndividualText";
    public static final String PROPERTY_FALSE_BUTTON_TEXT_REFERENCE = "propertyFalseButtontextReference";

    /**
     * The true label's settings also serve as the checkbox caption, so a single setting drives
     * both the true radio button and the checkbox.
     */
    private final TextConfiguration trueButtonTextConfiguration;
    private final TextConfiguration falseButtonTextConfiguration;

    static {
        // Registration happens once, when the class is loaded, so the editor can only find these
        // six operations after the class has been initialized.
        IDENodeEditController.registerPropertyChangeOperation(
                new FieldNodeLayoutConfiguration.TrueButtonTextTypeOperation(),
                new FieldNodeLayoutConfiguration.TrueButtonIndividualTextOperation(),
                new FieldNodeLayoutConfiguration.TrueButtonTextReferenceOperation(),
                new FieldNodeLayoutConfiguration.FalseButtonTextTypeOperation(),
                new FieldNodeLayoutConfiguration.FalseButtonIndividualTextOperation(),
                new FieldNodeLayoutConfiguration.FalseButtonTextReferenceOperation());
    }

    //Standard constructor for make default
    public FieldNodeLayoutConfiguration(@NotNull IDEFieldViewNode owner) {
        super(owner, FieldLookAndFeelType.STANDARD, TextType.ELEMENT_NAME, VerticalAlignment.TOP, HorizontalAlignment.FILL);
        // By default, the true choice shows the element name and the false choice shows no text. A
        // new boolean field therefore has one labelled true option and an unlabelled false option.
        trueButtonTextConfiguration = new TextConfiguration(owner, TranslationTextType.TEXT, TextType.ELEMENT_NAME, PROPERTY_TRUE_BUTTON_TEXT_TYPE, PROPERTY_TRUE_BUTTON_INDIVIDUAL_TEXT, PROPERTY_TRUE_BUTTON_TEXT_REFERENCE);
        falseButtonTextConfiguration = new TextConfiguration(owner, TranslationTextType.TEXT, TextType.NO_TEXT, PROPERTY_FALSE_BUTTON_TEXT_TYPE, PROPERTY_FALSE_BUTTON_INDIVIDUAL_TEXT, PROPERTY_FALSE_BUTTON_TEXT_REFERENCE);
    }

    //Constructor used for import
    public FieldNodeLayoutConfiguration(@NotNull IDEFieldViewNode owner, ImportHandler handler, Map<String, Data> properties) {
        super(owner, handler, properties, FieldLookAndFeelType.class);
        // The text settings read their values from the same property map as the base layout, using
        // their own keys, so one map holds every setting of the node.
        trueButtonTextConfiguration = new TextConfiguration(owner, TranslationTextType.TEXT, handler, properties, PROPERTY_TRUE_BUTTON_TEXT_TYPE, PROPERTY_TRUE_BUTTON_INDIVIDUAL_TEXT, PROPERTY_TRUE_BUTTON_TEXT_REFERENCE);
        falseButtonTextConfiguration = new TextConfiguration(owner, TranslationTextType.TEXT, handler, properties, PROPERTY_FALSE_BUTTON_TEXT_TYPE, PROPERTY_FALSE_BUTTON_INDIVIDUAL_TEXT, PROPERTY_FALSE_BUTTON_TEXT_REFERENCE);
    }

    @NotNull
    @SuppressWarnings("ConstantConditions")
    public DashboardDataKey getFieldNodeKey() {
        return getOwner().getFieldNodeKey();
    }

    @NotNull
    public ValueSourceType getValueSourceType(DashboardContext dc) {
        // Each call resolves the field node again, so the result always reflects the field's
        // current value source configuration.
        return getFieldNode(dc).getValueSourceConfiguration().getValueSource();
    }

    @NotNull
    public UserDefinedDataType<?> getDataType(DashboardContext dc) {
        return getFieldNode(dc).getUserDefinedDataType(getNodeResolver(dc));
    }

    @Nullable
    public FICategoryHelper getFICategoryHelper(DashboardContext dc) {
        ValueSourceConfiguration vsc = getFieldNode(dc).getValueSourceConfiguration();
        // An FI helper exists only when the field's value source is an FI configuration, which
        // itself acts as the helper; any other source yields null.
        return vsc instanceof FIValueSourceConfiguration ? (FIValueSourceConfiguration) vsc : null;
    }

    @Nullable
    public SystemVariableType getSystemVariableType(DashboardContext dc) {
        return getFieldNode(dc).getSystemVariableType();
    }

    @Nullable
    public TableDefinition getTableReferenceTableDefinition(DashboardContext dc) {
        ValueSourceConfiguration vsc = getFieldNode(dc).getValueSourceConfiguration();
        // A table definition exists only for fields whose values come from a script table; every
        // other value source gets null.
        if (!(vsc instanceof ScriptTableValueSourceConfiguration)) {
            return null;
        }
        final ScriptTableValueSourceConfiguration scriptTableValueSourceConfiguration = (ScriptTableValueSourceConfiguration) vsc;
        // The referenced table may no longer resolve, for example after it has been deleted, and
        // in that case no definition is built.
        final IDETableNode tableReference = scriptTableValueSourceConfiguration.getTableReference(getNodeResolver(dc));
        if (tableReference == null) {
            return null;
        }
        // The definition is built from the resolved table node, and its methods read column data
        // from that node when they are called.
        return createTableDefinition(dc, scriptTableValueSourceConfiguration, tableReference);
    }

    @NotNull
    public TextTypeConfiguration getBoolTrueRadioButtonTextConfiguration() {
        return trueButtonTextConfiguration;
    }

    @NotNull
    public TextTypeConfiguration getBoolFalseRadioButtonTextConfiguration() {
        return falseButtonTextConfiguration;
    }

    /**
     * The checkbox caption is the same object as the true radio button text, so editing one always
     * changes the other.
     */
    @NotNull
    public TextTypeConfiguration getBoolCheckBoxTextConfiguration() {
        return trueButtonTextConfiguration;
    }

    @Override
    public void fillPropertyMap(@NotNull Map<String, Data> propertyMapToFill) {
        // The base layout is written first, and then both text settings add their own keys, so a
        // single map holds the whole state of the node for export.
        super.fillPropertyMap(propertyMapToFill);
        trueButtonTextConfiguration.fillPropertiesMap(propertyMapToFill);
        falseButtonTextConfiguration.fillPropertiesMap(propertyMapToFill);
    }

    @Override
    public void nodeKilled(IDEContext context, IDENodeKillContext killContext) {
        super.nodeKilled(context, killContext);
        // Each text setting may point to another field as its text reference, so each one must
        // react when a node is deleted or rekeyed.
        trueButtonTextConfiguration.nodeKilled(context, killContext);
        falseButtonTextConfiguration.nodeKilled(context, killContext);
    }

    @Override
    public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext keyChangeContext) {
        super.nodeKeyChanged(context, keyChangeContext);
        trueButtonTextConfiguration.nodeKeyChanged(context, keyChangeContext);
        falseButtonTextConfiguration.nodeKeyChanged(context, keyChangeContext);
    }

    @Override
    public void validate(@NotNull ValidationResult resultToFill, @NotNull NodeResolver nodeResolver) {
        super.validate(resultToFill, nodeResolver);
        // The German prefixes ("true:" and "false:") mark which choice's text setting a validation
        // message belongs to.
        trueButtonTextConfiguration.validate(UIText.DE("Wahr:"), resultToFill);
        falseButtonTextConfiguration.validate(UIText.DE("Falsch:"), resultToFill);
    }

    @Override
    public void fillTranslationExportObject(TranslatableIDENode sourceNode, IDETranslationExportObject toFill) {
        // Both label texts go into the translation export next to the base layout's texts, so
        // translators see all three settings.
        super.fillTranslationExportObject(sourceNode, toFill);
        trueButtonTextConfiguration.fillTranslationExportObject(sourceNode, toFill);
        falseButtonTextConfiguration.fillTranslationExportObject(sourceNode, toFill);
    }

    @Override
    public void updateTranslations(TranslatableIDENode targetNode, IDETranslationImportObject translations) {
        super.updateTranslations(targetNode, translations);
        // The import order matches the export order, with the base texts first and then the true
        // and false labels.
        trueButtonTextConfiguration.updateTranslations(targetNode, translations);
        falseButtonTextConfiguration.updateTranslations(targetNode, translations);
    }

    /**
     * This is the shared lookup for every dashboard query above: the owner resolves its field node
     * through the resolver the dashboard context supplies.
     */
    private IDEFieldNode getFieldNode(DashboardContext dc) {
        return getOwner().getFieldNode(getNodeResolver(dc));
    }

    private TableDefinition createTableDefinition(final DashboardContext dashboardContext,
                                                  final ScriptTableValueSourceConfiguration scriptTableValueSourceConfiguration,
                                                  @NotNull final IDETableNode tableReference) {
        // This anonymous definition captures the context and the table node, so its methods
        // resolve metadata when called rather than when the definition is created.
        return new TableDefinition() {
            @NotNull
            public DashboardDataKey getTableKey() {
                return scriptTableValueSourceConfiguration.getTableReferenceKey();
            }

            @NotNull
            @Override
            public DataRowMetaData getDataRowMetaData() {
                // Row metadata is derived from the table's column metadata, with nested references
                // resolved through the captured dashboard context.
                return tableReference.getColumnMetaData().createDataRowMetaData(DefaultIDENodeLayoutConfiguration.getNodeResolver(dashboardContext));
            }

            @NotNull
            public ValueSourceType getColumnValueSourceType(int column) {
                // Each column reports the value source from its own configuration in the table's
                // column metadata.
                return tableReference.getColumnMetaData().getValueSourceConfiguration(column).getValueSource();
            }

            @Nullable
            public TableProvider getReferenceTableProvider(int column) {
                // No column of a script table reference provides a further referenced table.
                return null;
            }

            @Nullable
            public FICategoryHelper getFICategoryHelper(int column) {
                // The FI helper is found by searching the table in depth, starting from its
                // primary key column.
                return tableReference.getDeepFICategoryHelper(DefaultIDENodeLayoutConfiguration.getNodeResolver(dashboardContext),
                        tableReference.getColumnMetaData().getPrimaryKeyColumn());
            }

            @NotNull
            public UIText getNotChoosableElementsHint(int column) {
                return tableReference.getNotChoosableElementsHint();
            }

            @NotNull
            public AdditionalColumnHeader getAdditionalColumnHeader() {
                // Script table references add no extra column header, so an empty header is
                // returned.
                return AdditionalColumnHeader.createEmpty();
            }
        };
    }

    /**
     * The generic type ties this operation to layout nodes whose configuration is a field layout
     * configuration, which lets it reach the private true text setting directly.
     */
    private static class TrueButtonTextTypeOperation extends AbstractPropertyChangeOperation<AbstractLayoutableIDENode<FieldNodeLayoutConfiguration, FieldLookAndFeelType, IDEFieldViewNode>, TextType> {
        @Override
        public String getPropertyName() {
            return PROPERTY_TRUE_BUTTON_TEXT_TYPE;
        }

        @Override
        public TextType getValue(IDEContext context, AbstractLayoutableIDENode<FieldNodeLayoutConfiguration, FieldLookAndFeelType, IDEFieldViewNode> objectToTransform) {
            return objectToTransform.getLayoutConfiguration().trueButtonTextConfiguration.getSelectedTextType();
        }

        @Override
        protected boolean doSetValue(IDEContext context, AbstractLayoutableIDENode<FieldNodeLayoutConfiguration, FieldLookAndFeelType, IDEFieldViewNode> objectToTransform, TextType oldValue, TextType newValue) {
            // Changing the text type goes through the owner node, and the setter's own return
            // value decides whether the editor records a change.
            return objectToTransform.getLayoutConfiguration().trueButtonTextConfiguration.setSelectedTextType(context, objectToTransform.getLayoutConfiguration().getOwner(), newValue);
        }
    }

    private static class TrueButtonIndividualTextOperation extends AbstractPropertyChangeOperation<AbstractLayoutableIDENode<FieldNodeLayoutConfiguration, FieldLookAndFeelType, IDEFieldViewNode>, UIText> {
        @Override
        public String getPropertyName() {
            return PROPERTY_TRUE_BUTTON_INDIVIDUAL_TEXT;
        }

        @Override
        public UIText getValue(IDEContext context, AbstractLayoutableIDENode<FieldNodeLayoutConfiguration, FieldLookAndFeelType, IDEFieldViewNode> objectToTransform) {
            return objectToTransform.getLayoutConfiguration().trueButtonTextConfiguration.getIndividualText();
        }

        @Override
        protected boolean doSetValue(IDEContext context, AbstractLayoutableIDENode<FieldNodeLayoutConfiguration, FieldLookAndFeelType, IDEFieldViewNode> objectToTransform, UIText oldValue, UIText newValue) {
            // The text is always stored, but a change is reported only when the new text differs
            // from the old one by equals.
            objectToTransform.getLayoutConfiguration().trueButtonTextConfiguration.setIndividualText(newValue);
            return !oldValue.equals(newValue);
        }
    }

    private static class TrueButtonTextReferenceOperation extends AbstractPropertyChangeOperation<AbstractLayoutableIDENode<FieldNodeLayoutConfiguration, FieldLookAndFeelType, IDEFieldViewNode>, IDEFieldNode> {
        @Override
        public String getPropertyName() {
            return PROPERTY_TRUE_BUTTON_TEXT_REFERENCE;
        }

        @Override
        public IDEFieldNode getValue(IDEContext context, AbstractLayoutableIDENode<FieldNodeLayoutConfiguration, FieldLookAndFeelType, IDEFieldViewNode> objectToTransform) {
            // The reference is stored as a key and is resolved to a field node through the IDE's
            // node resolver each time it is read.
            return objectToTransform.getLayoutConfiguration().trueButtonTextConfiguration.getTextReference(context.getExternalAccessManager().getNodeResolver());
        }

        @Override
        protected boolean doSetValue(IDEContext context, AbstractLayoutableIDENode<FieldNodeLayoutConfiguration, FieldLookAndFeelType, IDEFieldViewNode> objectToTransform, IDEFieldNode oldValue, IDEFieldNode newValue) {
            // The edited layout node is passed along with the reference, and the change is
            // reported only when the old and new fields differ.
            objectToTransform.getLayoutConfiguration().trueButtonTextConfiguration.setTextReference(newValue, context.getExternalAccessManager().getNodeResolver(), objectToTransform);
            return !Util.equals(oldValue, newValue);
        }
    }

    private static class FalseButtonTextTypeOperation extends AbstractPropertyChangeOperation<AbstractLayoutableIDENode<FieldNodeLayoutConfiguration, FieldLookAndFeelType, IDEFieldViewNode>, TextType> {
        @Override
        public String getPropertyName() {
            return PROPERTY_FALSE_BUTTON_TEXT_TYPE;
        }

        @Override
        public TextType getValue(IDEContext context, AbstractLayoutableIDENode<FieldNodeLayoutConfiguration, FieldLookAndFeelType, IDEFieldViewNode> objectToTransform) {
            return objectToTransform.getLayoutConfiguration().falseButtonTextConfiguration.getSelectedTextType();
        }

        @Override
        protected boolean doSetValue(IDEContext context, AbstractLayoutableIDENode<FieldNodeLayoutConfiguration, FieldLookAndFeelType, IDEFieldViewNode> objectToTransform, TextType oldValue, TextType newValue) {
            // This mirrors the true-button type operation, but acts on the false choice's text
            // setting.
            return objectToTransform.getLayoutConfiguration().falseButtonTextConfiguration.setSelectedTextType(context, objectToTransform.getLayoutConfiguration().getOwner(), newValue);
        }
    }

    private static class FalseButtonIndividualTextOperation extends AbstractPropertyChangeOperation<AbstractLayoutableIDENode<FieldNodeLayoutConfiguration, FieldLookAndFeelType, IDEFieldViewNode>, UIText> {
        @Override
        public String getPropertyName() {
            return PROPERTY_FALSE_BUTTON_INDIVIDUAL_TEXT;
        }

        @Override
        public UIText getValue(IDEContext context, AbstractLayoutableIDENode<FieldNodeLayoutConfiguration, FieldLookAndFeelType, IDEFieldViewNode> objectToTransform) {
            return objectToTransform.getLayoutConfiguration().falseButtonTextConfiguration.getIndividualText();
        }

        @Override
        protected boolean doSetValue(IDEContext context, AbstractLayoutableIDENode<FieldNodeLayoutConfiguration, FieldLookAndFeelType, IDEFieldViewNode> objectToTransform, UIText oldValue, UIText newValue) {
            // As with the true text, the value is stored and then compared to decide whether it
            // counts as a change.
            objectToTransform.getLayoutConfiguration().falseButtonTextConfiguration.setIndividualText(newValue);
            return !oldValue.equals(newValue);
        }
    }

    private static class FalseButtonTextReferenceOperation extends AbstractPropertyChangeOperation<AbstractLayoutableIDENode<FieldNodeLayoutConfiguration, FieldLookAndFeelType, IDEFieldViewNode>, IDEFieldNode> {
        @Override
        public String getPropertyName() {
            return PROPERTY_FALSE_BUTTON_TEXT_REFERENCE;
        }

        @Override
        public IDEFieldNode getValue(IDEContext context, AbstractLayoutableIDENode<FieldNodeLayoutConfiguration, FieldLookAndFeelType, IDEFieldViewNode> objectToTransform) {
            return objectToTransform.getLayoutConfiguration().falseButtonTextConfiguration.getTextReference(context.getExternalAccessManager().getNodeResolver());
        }

        @Override
        protected boolean doSetValue(IDEContext context, AbstractLayoutableIDENode<FieldNodeLayoutConfiguration, FieldLookAndFeelType, IDEFieldViewNode> objectToTransform, IDEFieldNode oldValue, IDEFieldNode newValue) {
            // The false choice's reference is resolved and compared in the same way as the true
            // choice's.
            objectToTransform.getLayoutConfiguration().falseButtonTextConfiguration.setTextReference(newValue, context.getExternalAccessManager().getNodeResolver(), objectToTransform);
            return !Util.equals(oldValue, newValue);
        }
    }

}
