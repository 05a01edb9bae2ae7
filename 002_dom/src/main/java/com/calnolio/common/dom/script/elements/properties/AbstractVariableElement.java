/*
 * Defines the shared base for script variable elements. Each one holds its own local Data value, a
 * data type builder, a dashboard layout configuration, style settings and a placeholder flag.
 * Reads and writes go through the value source configuration: with a Reference source the value
 * comes from, and is also written to, the referenced Variable, and otherwise the local value is
 * used. The same state is written to and read back from an XML element. The class can also emit
 * Java getter and setter source that reads or writes the variable by its element ID through a
 * context object.
 */
package com.calnolio.common.dom.script.elements.properties;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.data.ParameterDataType;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.style.StylableElementImpl;
import com.calnolio.common.dom.dashboard.DashboardReferenceElement;
import com.calnolio.common.dom.dashboard.elements.AbstractDashboardBuilder;
import com.calnolio.common.dom.dashboard.elements.DashboardComponentElement;
import com.calnolio.common.dom.dashboard.elements.UIElement;
import com.calnolio.common.dom.dashboard.elements.ui.DefaultUIComponentLayoutConfiguration;
import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.AbstractValueElementDashboardBuilder;
import com.calnolio.common.dom.dashboard.widgets.DashboardUtil;
import com.calnolio.common.dom.dashboard.widgets.UIComponentLayoutConfiguration;
import com.calnolio.common.dom.script.elements.DataTypeBuilder;
import com.calnolio.common.dom.script.elements.StaticDataTypeBuilder;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.FIValueSourceConfiguration;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.ReferenceValueSourceConfiguration;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.ScriptTableValueSourceConfiguration;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.ValueSourceConfiguration;
import com.calnolio.common.dom.script.java.JavaCode;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.common.dom.script.util.InternalScriptUtil;
import com.calnolio.common.dom.stylesheet.elements.styleclass.AbstractStyleClassElement;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.PropertyType;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.StyleProperty;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.util.CollectionUtil;
import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.util.circle.CircleDetection;

import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.connection.JDBCConnectionConfig;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;
import ln.base_encode.DecodingException;
import ln.base_encode.Encodings;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Represents a variable element.
 */
public abstract class AbstractVariableElement extends TaskableValueElement<Data> implements Variable
{
    /**
     * Built from the default getters when the field is initialised; the XML constructor replaces
     * it in importXML with a configuration read from the element.
     */
    private DefaultUIComponentLayoutConfiguration layoutConfiguration = new DefaultUIComponentLayoutConfiguration(
            getDefaultLookAndFeelType(), getDefaultCaptionType(), getDefaultComponentStateType(),
            getDefaultVerticalAlignment(), getDefaultHorizontalAlignment());

    /**
     * Drives the bold row format and is persisted as an attribute; on import a missing attribute
     * counts as true.
     */
    private boolean placeHolder = false;

    /**
     * All style class and local style property calls are delegated to this object, and the setters
     * here add nodeChanged on top.
     */
    private final StylableElementImpl stylableElement;

    /**
     * Never null after construction; when the node it depends on is killed, it is replaced by a
     * static builder for the base data type.
     */
    private DataTypeBuilder dataTypeBuilder;

    /**
     * The variable's own value; used whenever the value source is not a usable Reference, and
     * still updated by setValue when it is.
     */
    private Data localValue;
    /**
     * Created on first use by getEditController and reused afterwards.
     */
    private DOMEditController editController;

    /**
     * Defaults to a VarChar type; the delegated constructor already sets a NIL value, and the next
     * line sets it explicitly to VarChar.NIL.
     */
    protected AbstractVariableElement()
    {
        this(StaticDataTypeBuilder.getStaticDataTypeBuilder(VarChar.TYPE));
        this.localValue = VarChar.NIL;
    }

    protected AbstractVariableElement(@NotNull DataTypeBuilder dataTypeBuilder)
    {
        this.dataTypeBuilder = dataTypeBuilder;

        this.stylableElement = new StylableElementImpl();
        // A new variable starts with the NIL value of its builder's data type.
        this.localValue = dataTypeBuilder.getDataType().NIL();
    }

    protected AbstractVariableElement(DOMImportExportHandler handler, LNElement root)
    {
        super(handler, root);

        // Runs before the style element is built, so the layout, placeholder flag, type builder
        // and value are already restored at that point.
        this.importXML(handler, root);

        this.stylableElement = new StylableElementImpl(handler, root.getChild("StylableElement"));
    }

    protected abstract AbstractValueElementDashboardBuilder createDashboardBuilder();

    /**
     * Returns the Symbol for this elements KEY.
     *
     * @return the Symbol
     */
    protected abstract Symbol getBaseSymbol();

    /**
     * Combines the base symbol with the overlay symbol of the current value source, so the symbol
     * changes when the value source changes.
     */
    @NotNull
    @Override
    public final Symbol getSymbol()
    {
        ValueSourceConfiguration configuration = getValueSourceConfiguration();

        return Symbol.createCascadingSymbol(getBaseSymbol(), configuration.getValueSource().getOverlaySymbol());
    }

    @Override
    public void nodeKilled(final DOMExecutionContext context, final AbstractDOMNode source, final AbstractDOMNode origin)
    {
        super.nodeKilled(context, source, origin);

        boolean changed = onNodeRemoved(source);

        // Putting the call before "|| changed" makes every part receive the kill notice; with the
        // operands swapped, short-circuiting would skip later parts once one reported a change.
        changed = layoutConfiguration.nodeKilled(source) || changed;
        changed = stylableElement.nodeKilled(source) || changed;

        // If the type builder relied on the killed node, it falls back to a static builder of the
        // base type, so the variable keeps a type it can resolve.
        if(dataTypeBuilder.isKilled(source))
        {
            dataTypeBuilder = StaticDataTypeBuilder.getStaticDataTypeBuilder(dataTypeBuilder.getDataType().getBaseDataType());
            changed = true;
        }

        // Listeners are told once, however many parts reacted.
        if(changed)
        {
            nodeChanged(context);
        }
    }

    @Override
    public void subjectChanged(DOMExecutionContext context, DOMNodeListener.Subject source)
    {
        super.subjectChanged(context, source);
        if(layoutConfiguration.subjectChanged(source))
            nodeChanged(context);
    }

    /**
     * Collects every subject this variable depends on: layout, style, data type builder, then the
     * subclass's own subjects, then the parent's.
     */
    @Override
    public void register(Set<DOMNodeListener.Subject> result)
    {
        layoutConfiguration.register(result);
        stylableElement.register(result);

        dataTypeBuilder.register(result);

        collectSubjects(result);

        super.register(result);
    }

    @Override
    public final DOMEditController getEditController()
    {
        if(this.editController == null)
            this.editController = createEditController();

        return this.editController;
    }

    @Override
    public final int getRowFormatID()
    {
        if(isPlaceHolder())
            return Resources.FORMAT_CONTENT_BLUE_BOLD;
        else
            return Resources.FORMAT_CONTENT_BLUE;
    }

    @Override
    public DashboardComponentElement getParentComponent()
    {
        return DashboardUtil.getParentComponent(this);
    }

    /**
     * A fresh builder is created on every call; nothing is cached.
     */
    @Override
    public final AbstractDashboardBuilder getDashboardBuilder()
    {
        return createDashboardBuilder();
    }

    @Override
    public final Iterator<DashboardComponentElement> getChildComponents()
    {
        return DashboardUtil.unwrapChildComponents(this);
    }

    @Override
    public final UIElement.TitleType getDefaultCaptionType()
    {
        return UIElement.TitleType.ElementName;
    }

    @Override
    public final DefaultUIComponentLayoutConfiguration getLayoutConfiguration()
    {
        return layoutConfiguration;
    }

    @Override
    public void layoutChanged(DOMUIContext context)
    {
        nodeChanged(context);
    }

    @Override
    public UIElement.LookAndFeelType getDefaultLookAndFeelType()
    {
        return UIElement.LookAndFeelType.Standard;
    }

    @Override
    public UIComponentLayoutConfiguration.VerticalAlignment getDefaultVerticalAlignment()
    {
        return UIComponentLayoutConfiguration.VerticalAlignment.FILL;
    }

    @Override
    public UIComponentLayoutConfiguration.HorizontalAlignment getDefaultHorizontalAlignment()
    {
        return UIComponentLayoutConfiguration.HorizontalAlignment.FILL;
    }

    /**
     * A variable that references another variable takes that variable's states, recursively
     * through chains of references; any other case allows every state type.
     */
    @Override
    public Set<UIComponentLayoutConfiguration.ComponentStateType> getAvailableComponentStateTypes()
    {
        ValueSourceConfiguration configuration = getValueSourceConfiguration();
        if(configuration.getValueSource() == ValueSourceCapable.ValueSource.Reference)
        {
            DashboardReferenceElement element = ((ReferenceValueSourceConfiguration)configuration).getReferenceElement();
            if(element instanceof AbstractVariableElement)
            {
                return ((AbstractVariableElement)element).getAvailableComponentStateTypes();
            }
        }
        return EnumSet.allOf(UIComponentLayoutConfiguration.ComponentStateType.class);
    }

    @Override
    public UIComponentLayoutConfiguration.ComponentStateType getDefaultComponentStateType()
    {
        return UIComponentLayoutConfiguration.ComponentStateType.Usable;
    }

    /**
     * For a referencing variable this is the referenced variable's value, not the stored local
     * one.
     */
    @Override
    public final Data getValue()
    {
        return getUsableValue();
    }

    public DataTypeBuilder getDataTypeBuilder()
    {
        return dataTypeBuilder;
    }

    /**
     * Listeners are notified only when the builder differs under Util.equals; setting an equal
     * builder changes nothing.
     */
    public void setDataTypeBuilder(DOMExecutionContext context, @NotNull DataTypeBuilder dataTypeBuilder)
    {
        if(!Util.equals(this.dataTypeBuilder, dataTypeBuilder))
        {
            this.dataTypeBuilder = dataTypeBuilder;
            nodeChanged(context);
        }
    }

    /**
     * Writes go to both places, so the local copy stays current and is used if the reference later
     * stops resolving to a Variable.
     */
    @Override
    public void setValue(Data value)
    {
        // The local value is kept also for referencing variables.
        setLocalValue(value);
        ValueSourceConfiguration configuration = getValueSourceConfiguration();
        if(configuration.getValueSource() == ValueSourceCapable.ValueSource.Reference)
        {
            DashboardReferenceElement element = ((ReferenceValueSourceConfiguration)configuration).getReferenceElement();
            if(element instanceof Variable)
            {
                ((Variable)element).setValue(value);
            }
        }
    }

    /**
     * ScriptTable and FI_DataModel sources get a validator bound to their table or category
     * container; every other source falls back to a HierarchyLevelDataValidator.
     */
    @Override
    public VariableDataValidator getValidator(DOMVariableDataProvider dataProvider)
    {
        ValueSourceConfiguration configuration = getValueSourceConfiguration();

        switch(configuration.getValueSource())
        {
        case ScriptTable:
            return new ScriptTableVariableDataValidator(((ScriptTableValueSourceConfiguration)configuration).getTableReference());
        case FI_DataModel:
            return new FIDatamodelVariableDataValidator(((FIValueSourceConfiguration)configuration).getFiCategoryContainer());
        default:
            break;
        }

        return new HierarchyLevelDataValidator();
    }

    @Override
    public void validateNode(List<Data> messages)
    {
        super.validateNode(messages);

        // Validate the layout only if the variable is placed inside a panel.
        if(DashboardUtil.hasPanelParent(this))
        {
            layoutConfiguration.validateConfiguration(messages);
        }

        // check for circles
        CircleDetection detection = new CircleDetection(this);

        // The detected circle path is joined into one string and reported as a single message.
        if(detection.detect())
            messages.add(UIText.textDE("Zirkel gefunden: '%1'").param("%1", Text.safeValueOf(CollectionUtil.buildListString(detection.getCirclePath()))).build());
    }

    public boolean isPlaceHolder()
    {
        return this.placeHolder;
    }

    /**
     * Taken from the usable value, so a referencing variable reports the referenced variable's
     * type rather than its builder's.
     */
    @Override
    public DataType getStaticDataType()
    {
        return this.getUsableValue().getDataType();
    }

    @Override
    public final ParameterDataType getParameterDataType()
    {
        return ParameterDataType.getParameterDataTypeFor(this.getUsableValue().getDataType());
    }

    @Override
    public boolean isUseUserDefinedStyleClasses()
    {
        return stylableElement.isUseUserDefinedStyleClasses();
    }

    /**
     * nodeChanged is fired unconditionally, even when the flag did not change; the returned list
     * is passed through from the style element.
     */
    @Override
    public List<String> setUseUserDefinedStyleClasses(DOMUIContext context, boolean useUserDefinedStyleClasses)
    {
        List<String> list = stylableElement.setUseUserDefinedStyleClasses(context, useUserDefinedStyleClasses);
        nodeChanged(context);
        return list;
    }

    @NotNull
    @Override
    public List<AbstractStyleClassElement> getStyleClassElements()
    {
        return stylableElement.getStyleClassElements();
    }

    @Override
    public List<String> setStyleClassList(DOMUIContext context, List<AbstractStyleClassElement> styleClassList)
    {
        List<String> list = stylableElement.setStyleClassList(context, styleClassList);
        nodeChanged(context);
        return list;
    }

    @NotNull
    @Override
    public Map<PropertyType, StyleProperty> getLocalPropertyValues()
    {
        return stylableElement.getLocalPropertyValues();
    }

    @Override
    public List<String> setLocalPropertyValues(DOMUIContext context, Map<PropertyType, StyleProperty> styleProperties)
    {
        List<String> list = stylableElement.setLocalPropertyValues(context, styleProperties);
        nodeChanged(context);
        return list;
    }

    /**
     * Emits a private getter and/or setter that go through context by the element's UUID. With
     * isUseNewData and a Bool value the getter is "private Bool is<id>()" calling context.getData.
     * In the other mode a boolean value class gives "boolean is<id>()", and the accessor is the
     * type description with its first letter upper-cased, so a description "integer" would give
     * context.getInteger.
     */
    @Override
    public void fillSourceCode(JavaCode.SourceCodeFiller filler, boolean withGetter, boolean withSetter)
    {
        UUID variableID = getElementID();
        // The element's toString is turned into a Java identifier and used as the suffix of both
        // method names.
        String identifier = InternalScriptUtil.convertToJavaIdentifier(toString());
        String getterPrefix;
        String typeName;
        String accessorType;
        if(filler.isUseNewData())
        {
            Data value = getValue();
            getterPrefix = value instanceof Bool ? "is" : "get";
            typeName = value.getClass().getSimpleName();
            accessorType = "Data";
        }
        else
        {
            // The older mode emits plain Java value types instead of Data subclasses.
            Class valueClass = DataUtil.getValueClass(getValue());
            getterPrefix = valueClass == boolean.class ? "is" : "get";
            String typeDescription = getTypeDescription();
            if(valueClass.isArray())
            {
                // arrays of primitives are written by their simple name, other arrays by their full name
                typeName = valueClass.getComponentType().isPrimitive() ? valueClass.getSimpleName() : valueClass.getName();
            }
            else if(valueClass.isPrimitive() || valueClass.getPackage().getName().equals("java.lang"))
                typeName = valueClass.getSimpleName();
            else
                typeName = valueClass.getName();
            accessorType = typeDescription.substring(0, 1).toUpperCase() + typeDescription.substring(1);
        }

        if(withGetter)
        {
            filler.appendLine("private " + typeName + " " + getterPrefix + identifier + "() {");
            filler.incIndent();
            // The UUID is embedded as its encoded string, and the generated code parses it back at
            // call time.
            filler.appendLine("ln.base_data.other.UUID variableID = ln.base_data.other.UUID.fromString(\""
                    + variableID.encode() + "\");");
            // IllegalDataException from the context is rethrown unchecked, so the generated method
            // needs no throws clause.
            filler.appendLine("try { return context.get" + accessorType + "(variableID); }");
            filler.appendLine("catch (IllegalDataException e) { throw new RuntimeException(e); }");
            filler.decIndent();
            filler.appendLine("}");
        }

        if(!withSetter)
            return;

        // system variables get an empty setter
        boolean writable = getValueSourceConfiguration().getValueSource() != ValueSourceCapable.ValueSource.Systemvariable;

        // A blank line separates the two methods only when both are emitted.
        if(withGetter)
            filler.newLine();

        filler.appendLine("private void set" + identifier + "(" + typeName + " value) {");
        if(writable)
        {
            filler.incIndent();
            filler.appendLine("ln.base_data.other.UUID variableID = ln.base_data.other.UUID.fromString(\""
                    + variableID.encode() + "\");");
            filler.appendLine("try { context.set" + accessorType + "(variableID, value); }");
            filler.appendLine("catch (IllegalDataException e) { throw new RuntimeException(e); }");
            filler.decIndent();
        }
        filler.appendLine("}");
    }

    /**
     * Attribute of the "Value" child that holds the XML-encoded local value; read and written
     * under the same name.
     */
    public static final String DATA_ATTRIBUTE = "data";

    /**
     * Base edit controller for variables; the constants are the operation keys it registers.
     */
    public static abstract class AbstractVariableEditController<T extends AbstractVariableElement> extends
            AbstractValueElement.AbstractValueElementEditController<T>
    {
        public static final String IS_PLACEHOLDER = "isPlaceHolder";

        public static final String AVAILABLE_VALUE_SOURCE_TYPES = "keyAvailableValueSourceTypes";

        public static final String VALUE = "value";

        protected AbstractVariableEditController(T node)
        {
            super(node);
            // The shared taskable operations are registered first, then the node-specific taskable
            // ones, then the three variable keys.
            for(Map.Entry<String, AbstractDOMEditController.EditControllerOperation> entry : TaskableElementEditController.getOperations().entrySet())
            {
                registerEditControllerOperation(entry.getKey(), entry.getValue());
            }
            TaskableElementEditController.registerOperations(node, this);

            this.registerEditControllerOperation(VALUE, EditControllerOperations.inputFieldValueOperation);
            this.registerEditControllerOperation(IS_PLACEHOLDER, EditControllerOperations.placeholderOperation);
            this.registerEditControllerOperation(AVAILABLE_VALUE_SOURCE_TYPES, ValueElementEditControllerOperations.availableValueSourceTypesOperation);
        }

        /**
         * The UI configuration perspective is offered only for variables inside a panel, matching
         * when validateNode checks the layout.
         */
        @Override
        public boolean isDetailPerspectiveSupported(String pKey)
        {
            return (DashboardUtil.hasPanelParent(getNode()) && "Key_UIConfigurationPerspective".equals(pKey))
                    || super.isDetailPerspectiveSupported(pKey);
        }
    }

    /**
     * Returns the class of the value
     *
     * @return the value class
     */
    @Override
    protected Class getValueClass()
    {
        // Derived from getValue, so for a referencing variable this is the referenced value's
        // class.
        return DataUtil.getValueClass(this.getValue());
    }

    /**
     * Writes, in order, the layout and style children, the placeholder attribute, the DataType
     * child and the Value child; importXML reads the same names.
     */
    @Override
    protected void doFillXMLElement(LNElement root)
    {
        super.doFillXMLElement(root);

        root.addChild(this.layoutConfiguration.getXMLElement("LayoutConfiguration"));
        root.addChild(stylableElement.getXMLElement("StylableElement"));
        root.setAttribute(AbstractVariableEditController.IS_PLACEHOLDER, XMLUtil.toString(this.placeHolder));
        root.addChild(this.dataTypeBuilder.createXMLElement("DataType"));
        LNElement valueChild = new LNElement("Value");
        // When values are dropped, the NIL of the local value's own type is stored instead, so the
        // type survives but the contents do not.
        valueChild.setAttribute(DATA_ATTRIBUTE, Encodings.encodeToXML(isDropValues() ? localValue.getDataType().NIL() : localValue));
        root.addChild(valueChild);
    }

    /**
     * Falls back to the local value when the source is not Reference or when the referenced
     * element is not a Variable.
     */
    protected final Data getUsableValue()
    {
        ValueSourceConfiguration configuration = getValueSourceConfiguration();

        if(configuration.getValueSource() == ValueSourceCapable.ValueSource.Reference)
        {
            DashboardReferenceElement element = ((ReferenceValueSourceConfiguration)configuration).getReferenceElement();
            if(element instanceof Variable)
            {
                return ((Variable)element).getValue();
            }
        }

        return localValue;
    }

    protected final void setLocalValue(Data localValue)
    {
        this.localValue = localValue;
    }

    /**
     * A JDBC connection configuration using com.calnolio.driver.sap.SAPDriverV3 requires at least {@link DOMVersion#V2111}.
     *
     * {@inheritDoc}
     */
    @Override
    protected DOMVersion getLeastAvailableElementVersion()
    {
        if(localValue instanceof JDBCConnectionConfig && ((JDBCConnectionConfig)localValue).getDriverJavaClassName().stringValue()
                .equals("com.calnolio.driver.sap.SAPDriverV3"))
            return DOMVersion.V2111;
        return DOMVersion.V2013_2;
    }

    /**
     * Overwrites the field-initialised layout and any constructor defaults with what the element
     * holds; decoding failures become IllegalStateException.
     */
    @Override
    void importXML(DOMImportExportHandler handler, LNElement root)
    {
        super.importXML(handler, root);

        // The third argument makes an element without the attribute import as a placeholder.
        this.placeHolder = XMLUtil.getBoolean(root, AbstractVariableEditController.IS_PLACEHOLDER, true);

        LNElement layoutConfigurationChild = root.getChild("LayoutConfiguration");
        // Without a LayoutConfiguration child the layout is read from the element itself.
        if(layoutConfigurationChild == null)
            layoutConfigurationChild = root;

        this.layoutConfiguration = new DefaultUIComponentLayoutConfiguration(handler, layoutConfigurationChild,
                this.getDefaultLookAndFeelType(), this.getDefaultComponentStateType(), this.getDefaultCaptionType(),
                this.getDefaultVerticalAlignment(), this.getDefaultHorizontalAlignment());

        try
        {
            // The type builder is rebuilt from the "DataType" child before the value, because the
            // fallback below needs its data type.
            this.dataTypeBuilder = DataTypeBuilder.createDataTypeBuilder(handler, root.getChild("DataType"));

            LNElement valueChild = root.getChild("Value");
            if(valueChild == null)
            {
                // Without a Value child the value falls back to the NIL of the data type.
                handler.addImportFinalizer((type, node) -> localValue = dataTypeBuilder.getDataType().NIL());
            }
            else
                localValue = Encodings.tryDecodeFromXML(XMLUtil.getString(valueChild, DATA_ATTRIBUTE), Data.class);
        }
        catch(DecodingException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Listeners are notified only on an actual change of the flag.
     */
    void setPlaceHolder(DOMUIContext context, boolean placeHolder)
    {
        if(this.placeHolder != placeHolder)
        {
            this.placeHolder = placeHolder;
            nodeChanged(context);
        }
    }
}
