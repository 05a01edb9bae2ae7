/*
 * Holds a table-valued script element: a ScriptTable value together with its column metadata, the
 * value source that fills it, and the layout and style settings used to show it on a dashboard.
 * The table, column metadata and drop flag live in a ScriptTableValueState, element-level styling
 * lives in a StylableElementImpl, and placement lives in a DefaultUIComponentLayoutConfiguration;
 * most setters here change one of these and then call nodeChanged. When the value source changes,
 * updateDataTypeAndValue rebuilds the table and metadata, then moves the layout's component state
 * and look-and-feel into the sets the new source allows. Node-graph callbacks (nodeKilled,
 * subjectChanged, register, getDescendants) keep references to other nodes consistent. Per-column
 * style data is kept in three structures keyed by column name, which renameColumn and nodeKilled
 * keep in step. The nested edit controller maps string keys to operations, and these are the same
 * strings the setters return as changed keys.
 */
package com.calnolio.common.dom.script.elements.properties;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.data.ParameterDataType;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.base.style.ColumnStylableElement;
import com.calnolio.common.dom.base.style.ColumnStyleConfigurationContainer;
import com.calnolio.common.dom.base.style.StylableElement;
import com.calnolio.common.dom.base.style.StylableElementImpl;
import com.calnolio.common.dom.base.style.StyleClassValueCondition;
import com.calnolio.common.dom.dashboard.DashboardReferenceElement;
import com.calnolio.common.dom.dashboard.elements.DashboardComponentElement;
import com.calnolio.common.dom.dashboard.elements.UIElement;
import com.calnolio.common.dom.dashboard.elements.ui.DefaultUIComponentLayoutConfiguration;
import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.AbstractValueElementDashboardBuilder;
import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.table.ScriptTableBuilder;
import com.calnolio.common.dom.dashboard.sections.uiconfiguration.UIConfigurationPanelConfig;
import com.calnolio.common.dom.dashboard.widgets.DashboardUtil;
import com.calnolio.common.dom.dashboard.widgets.DefaultDashboardScriptTableSelectionHandler;
import com.calnolio.common.dom.dashboard.widgets.UIComponentLayoutConfiguration;
import com.calnolio.common.dom.script.elements.ColumnMetaData;
import com.calnolio.common.dom.script.elements.datamodel.jdbc.JDBCDataModelTableElement;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.FIValueSourceConfiguration;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.ReferenceValueSourceConfiguration;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.ResourceValueSourceConfiguration;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.ScriptTableValueSourceConfiguration;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.ScriptTableValueSourceConfigurationCapable;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.ValueSourceConfiguration;
import com.calnolio.common.dom.script.java.JavaCode;
import com.calnolio.common.dom.script.sections.properties.ScriptTableElementDPSection;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.common.dom.script.util.InternalScriptUtil;
import com.calnolio.common.dom.stylesheet.elements.styleclass.AbstractStyleClassElement;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.PropertyType;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.StyleProperty;
import com.calnolio.lisa.application.preview.FeaturePreviewKey;
import com.calnolio.lisa.datawrapper.data.DataColumn;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.ScriptTable;
import com.calnolio.lisa.datawrapper.data.ScriptTableUtil;
import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.util.circle.CircleNode;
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
import ln.base_data.i18n.UIText;
import ln.base_data.num.Int32;
import ln.base_data.other.Bool;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.uri.URIPath;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import calnolio.api.dashboard.fidataaccess.FICategory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Table-valued element whose getValue and setValue go straight to dataStore, so the table is never
 * stored in a field of this class.
 */
public class ScriptTableElement extends TaskableValueElement<ScriptTable> implements TableValueElement {

    /**
     * Configuration for creating a new node of this class, using the same label as getTypeName and
     * the same base symbol as getSymbol.
     */
    public static final DOMUserActions.NewNodeConfiguration NEW_NODE_CONFIG = new DOMUserActions.NewNodeConfiguration<>(
                        ScriptTableElement.class, UIText.DE("Tabelle (DE:Darstellung)"), Symbol.BII_TABLE_SQL);

    /**
     * Owns the ScriptTable, its column metadata, the drop-values flag and the value class. Both
     * constructors create it first, because setValue and getColumnMetaData forward to it.
     */
    private final ScriptTableValueState dataStore;
    /**
     * When true, the column metadata is copied from globalFormatElement, and subjectChanged copies
     * it again whenever that element changes. validateNode reports an error if this is true and no
     * element is chosen.
     */
    private boolean useGlobalColumnFormat;
    /**
     * The field initializer runs after super() and before the constructor body, using the default
     * types defined further down. On the XML path, importXML replaces it with one read from the
     * document.
     */
    private DefaultUIComponentLayoutConfiguration layoutConfiguration =
            new DefaultUIComponentLayoutConfiguration(getDefaultLookAndFeelType(),
                                                      getDefaultCaptionType(),
                                                      getDefaultComponentStateType(),
                                                      getDefaultVerticalAlignment(),
                                                      getDefaultHorizontalAlignment());
    /**
     * Element-level style classes and local style properties. In the XML constructor it is
     * assigned only after importXML has run.
     */
    private final StylableElementImpl stylableElement;
    /**
     * Table definition whose column metadata is copied while useGlobalColumnFormat is on. It is
     * cleared when that node is killed and whenever updateDataTypeAndValue runs for any source
     * other than Input. On import it is resolved later through a reference setter.
     */
    private JDBCDataModelTableElement globalFormatElement;
    /**
     * Created on first call to getDashboardBuilder and reused after that.
     */
    private AbstractValueElementDashboardBuilder dashboardBuilder;
    /**
     * Created on first call to getEditController and reused after that.
     */
    private DOMEditController editController;
    /**
     * Only while this is true are the flag and columnStyleConfigContainers written to XML, and
     * importXML reads the containers only when the flag is present and true.
     */
    private boolean useUserDefinedStyleClassForColumns = false;
    /**
     * Style shared by every column; its default style class is DEFAULT_STYLE_TABLE_COLUMN.
     * saveColumnLocalProperties stores its local property map under a single column name.
     */
    private AllColumnStylableElement allColumnStyle = new AllColumnStylableElement();
    /**
     * Final list whose contents, not identity, are replaced by setColumnStyleConfigContainers.
     * Entries are dropped when their style class node is killed and renamed by renameColumn.
     */
    private final List<ColumnStyleConfigurationContainer> columnStyleConfigContainers = new ArrayList<>();
    /**
     * Column name to local style properties for that column. It is written as
     * StylableColumnElement children and read back in importXML. nodeKilled removes any property
     * whose base value is a removed node.
     */
    private final Map<String, Map<PropertyType, StyleProperty>> columnLocalPropertyValues = new HashMap<>();
    /**
     * Transient, and not written by doFillXMLElement. It is filled only through
     * setStylableColumnElements, and renameColumn drops the old name's entry.
     */
    private transient Map<String, ColumnStylableElement> stylableColumnElements = new HashMap<>();

    /**
     * Creates an element with an empty table. dataStore is assigned before setValue because
     * setValue forwards to it.
     */
    public ScriptTableElement() {
        super();
        dataStore = new ScriptTableValueState(this);
        stylableElement = new StylableElementImpl();
        setValue(new ScriptTable());
    }

    /**
     * Builds the element from XML. dataStore reads its own part of the element first, importXML
     * reads the remaining settings, and stylableElement is read last from the StylableElement
     * child, which importXML does not touch.
     */
    public ScriptTableElement(DOMImportExportHandler handler, LNElement xmlElement) {
        super(handler, xmlElement);
        dataStore = new ScriptTableValueState(this, handler, xmlElement);
        importXML(handler, xmlElement);
        stylableElement = new StylableElementImpl(handler, xmlElement.getChild("StylableElement"));
    }

    /**
     * The allowed look-and-feel types depend on the current value source. For example, Resource
     * allows only ChoiseOfList, while ScriptTable and FI_DataModel allow four types. For
     * Reference, the referenced component's own set is used when it is a
     * DashboardComponentElement; otherwise only Standard is allowed.
     */
    @Override
    public Set<UIElement.LookAndFeelType> getAvailableLookAndFeelTypes() {
        ValueSourceCapable.ValueSource valueSource = getValueSourceConfiguration().getValueSource();
        switch (valueSource) {
            case Input:
                return EnumSet.of(UIElement.LookAndFeelType.Standard);
            case Reference:
                // This cast relies on the configuration class matching the Reference source.
                ReferenceValueSourceConfiguration referenceConfig =
                        (ReferenceValueSourceConfiguration) getValueSourceConfiguration();
                DashboardReferenceElement referencedElement = referenceConfig.getReferenceElement();
                if (referencedElement instanceof DashboardComponentElement) {
                    return ((DashboardComponentElement) referencedElement).getAvailableLookAndFeelTypes();
                }
                return EnumSet.of(UIElement.LookAndFeelType.Standard);
            case ScriptTable:
            case FI_DataModel:
                return EnumSet.of(UIElement.LookAndFeelType.Standard, UIElement.LookAndFeelType.ChoiseOfList,
                                  UIElement.LookAndFeelType.CheckBoxHorizontal,
                                  UIElement.LookAndFeelType.CheckBoxVertical);
            case Resource:
                return EnumSet.of(UIElement.LookAndFeelType.ChoiseOfList);
            case SelectedRows:
            case SelectedColumns:
            case SelectedCells:
            case ShownRows:
            case ShownColumns:
                return EnumSet.of(UIElement.LookAndFeelType.Standard);
            default:
                // Any value source without a case here ends up in this branch, so a newly added
                // source needs a case in this method.
                throw new IllegalArgumentException("snh: unknown ValueSourceType: "+valueSource);
        }
    }

    /**
     * Resource is offered only while the REST feature preview is active. The two sets are
     * otherwise identical, so a source added to one list usually belongs in both.
     */
    @Override
    public EnumSet<ValueSourceCapable.ValueSource> getAvailableValueSourceTypes() {
        if (FeaturePreviewKey.REST.isActivated()) {
            return EnumSet.of(ValueSourceCapable.ValueSource.Input, ValueSourceCapable.ValueSource.Reference,
                              ValueSourceCapable.ValueSource.ScriptTable, ValueSourceCapable.ValueSource.FI_DataModel,
                              ValueSourceCapable.ValueSource.SelectedRows,
                              ValueSourceCapable.ValueSource.SelectedColumns,
                              ValueSourceCapable.ValueSource.SelectedCells, ValueSourceCapable.ValueSource.ShownRows,
                              ValueSourceCapable.ValueSource.ShownColumns, ValueSourceCapable.ValueSource.Resource);
        }

        return EnumSet.of(ValueSourceCapable.ValueSource.Input, ValueSourceCapable.ValueSource.Reference,
                          ValueSourceCapable.ValueSource.ScriptTable, ValueSourceCapable.ValueSource.FI_DataModel,
                          ValueSourceCapable.ValueSource.SelectedRows, ValueSourceCapable.ValueSource.SelectedColumns,
                          ValueSourceCapable.ValueSource.SelectedCells, ValueSourceCapable.ValueSource.ShownRows,
                          ValueSourceCapable.ValueSource.ShownColumns);
    }

    @NotNull
    @Override
    public UIText getTypeName() {
        return UIText.DE("Tabelle (DE:Darstellung)");
    }

    /**
     * Removes every reference to the removed node from the global format, the delegated parts and
     * the three column style structures. It collects whether anything changed and calls
     * nodeChanged once at the end.
     */
    @Override
    public void nodeKilled(DOMExecutionContext context, AbstractDOMNode removedNode, AbstractDOMNode parent) {
        super.nodeKilled(context, removedNode, parent);
        boolean changed = false;
        // When the removed node is the global format element, that is handled here and
        // onNodeRemoved is not consulted for it.
        if (removedNode.equals(globalFormatElement)) {
            globalFormatElement = null;
            changed = true;
        } else {
            changed = onNodeRemoved(removedNode);
        }

        // Each call is placed before `|| changed` so that every delegate's nodeKilled runs even
        // after an earlier one has already reported a change.
        changed = dataStore.nodeKilled(removedNode) || changed;
        changed = layoutConfiguration.nodeKilled(removedNode) || changed;
        changed = stylableElement.nodeKilled(removedNode) || changed;

        // Removing through the iterator avoids a ConcurrentModificationException. Properties are
        // matched by identity of their base value against the removed node.
        for (Iterator<PropertyType> iterator = allColumnStyle.getLocalPropertyValues().keySet().iterator();
             iterator.hasNext(); ){
            PropertyType propertyType = iterator.next();
            if (allColumnStyle.getLocalPropertyValues().get(propertyType).getBaseValue() == removedNode) {
                iterator.remove();
                changed = true;
            }
        }
        // The same identity check is applied to every column's local property map. A column whose
        // map becomes empty keeps its empty entry.
        for (Map<PropertyType, StyleProperty> values : columnLocalPropertyValues.values()) {
            for (Iterator<Map.Entry<PropertyType, StyleProperty>> iterator= values.entrySet().iterator();
                 iterator.hasNext(); ){
                Map.Entry<PropertyType, StyleProperty> entry = iterator.next();
                if (entry.getValue().getBaseValue() == removedNode) {
                    iterator.remove();
                    changed = true;
                }
            }
        }
        // Column style containers whose style class is the removed node are dropped entirely, not
        // just cleared.
        for (Iterator<ColumnStyleConfigurationContainer> iterator = columnStyleConfigContainers.iterator();
             iterator.hasNext();) {
            ColumnStyleConfigurationContainer entry = iterator.next();
            if (entry.getStyleClassElement() == removedNode) {
                iterator.remove();
                changed = true;
            }
        }
        // A single notification covers all the removals above.
        if (changed) {
            nodeChanged(context);
        }
    }

    /**
     * Adds to the registry the subjects whose changes this element needs to hear about, so that
     * subjectChanged is called for them. This covers the delegated parts, the global format
     * element and whatever collectSubjects contributes.
     */
    @Override
    public void register(Set<DOMNodeListener.Subject> registry) {
        super.register(registry);
        layoutConfiguration.register(registry);
        stylableElement.register(registry);
        dataStore.register(registry);
        registry.add(globalFormatElement);
        collectSubjects(registry);
    }

    /**
     * Reacts to a change in an observed subject. The global format's metadata is re-copied only
     * while useGlobalColumnFormat is on. dataStore returns the previous metadata of any columns it
     * altered, and a non-empty result causes the whole column metadata to be stored again.
     */
    @Override
    public void subjectChanged(DOMExecutionContext context, DOMNodeListener.Subject subject) {
        super.subjectChanged(context, subject);
        boolean changed = false;
        if (subject.equals(globalFormatElement) && useGlobalColumnFormat) {
            // setMetaData stores the copied metadata and notifies. refreshMetaData then lets
            // dataStore refresh the table against the new columns.
            setMetaData(context, globalFormatElement.getColumnMetaData());
            refreshMetaData();
            changed = true;
        }
        changed = layoutConfiguration.subjectChanged(subject) || changed;
        // Called without a short-circuit so that dataStore always processes the subject, whatever
        // happened above.
        List<?> oldColumnMetaDataList = dataStore.subjectChanged(subject);

        //Update meta data map for all columns if any altered
        if (!oldColumnMetaDataList.isEmpty()) {
            setMetaData(context, getColumnMetaData());
        }

        changed = changed || !oldColumnMetaDataList.isEmpty();
        if (changed) {
            nodeChanged(context);
        }
        subjectChanged(subject);
    }

    /**
     * Collects the nodes this element depends on: the inherited descendants, plus the table or
     * variable that each column's value source points to. Using a set keeps each node only once,
     * even when several columns reference it.
     */
    @Override
    public Iterator<? extends CircleNode> getDescendants() {
        Set<CircleNode> descendants = new HashSet<>();
        for (Iterator<? extends CircleNode> iterator = super.getDescendants(); iterator.hasNext();) {
            descendants.add(iterator.next());
        }
        for (ColumnConfiguration column : getColumnMetaData().toColumnList()) {
            ValueSourceConfiguration config = column.getValueSourceConfiguration();
            // The casts here rely on the configuration class matching its source: ScriptTable
            // sources implement ScriptTableValueSourceConfigurationCapable, and FI_DataModel
            // sources are FIValueSourceConfiguration.
            if (config.getValueSource() == ValueSourceCapable.ValueSource.ScriptTable) {
                TableValueElement tableValueElement =
                        ((ScriptTableValueSourceConfigurationCapable) config).getTableReference();
                if (tableValueElement != null) {
                    descendants.add(tableValueElement);
                }
            } else if (config.getValueSource() == ValueSourceCapable.ValueSource.FI_DataModel) {
                Variable referencedVar =
                        ((FIValueSourceConfiguration) config).getFiCategoryContainer().getRefNode();
                if (referencedVar != null) {
                    descendants.add(referencedVar);
                }
            }
        }
        return descendants.iterator();
    }

    @Override
    public ColumnMetaData getColumnMetaData() {
        return dataStore.getColumnMetaData();
    }

    /**
     * Replaces the column metadata in dataStore and always notifies, even when the metadata is
     * unchanged.
     */
    public void setMetaData(DOMExecutionContext context, ColumnMetaData metaData) {
        dataStore.setColumnMetaData(metaData);
        nodeChanged(context);
    }

    /**
     * Returns the changed keys, or an empty list (with no notification) when the value is already
     * set. Turning the flag off also clears the global format element. For example, going from
     * true to false with an element set returns useGlobalFormat, globalFormat and columns; with no
     * element set it returns only useGlobalFormat.
     */
    public List<String> setUseGlobalColumnFormat(DOMUIContext uiContext, boolean value) {
        if (useGlobalColumnFormat == value) {
            return Collections.emptyList();
        }
        useGlobalColumnFormat = value;
        List<String> changedKeys = new ArrayList<>();
        changedKeys.add("useGlobalFormat");
        if (!value) {
            changedKeys.addAll(setGlobalColumnFormat(uiContext, null));
        }
        nodeChanged(uiContext);
        return changedKeys;
    }

    public boolean isUseGlobalColumnFormat() {
        return this.useGlobalColumnFormat;
    }

    /**
     * When the new element equals the current one according to Util.equals, the method returns an
     * empty list without notifying. A non-null element has its column metadata copied at once, and
     * scriptTable is added to the keys. Passing null leaves the current metadata in place.
     */
    public List<String> setGlobalColumnFormat(DOMUIContext uiContext,
                                              @Nullable JDBCDataModelTableElement globalFormatElement) {
        if (Util.equals(this.globalFormatElement, globalFormatElement)) {
            return Collections.emptyList();
        }
        this.globalFormatElement = globalFormatElement;
        List<String> changedKeys = new ArrayList<>();
        changedKeys.add("globalFormat");
        changedKeys.add("columns");
        if (globalFormatElement != null) {
            setMetaData(uiContext, globalFormatElement.getColumnMetaData());
            changedKeys.add("scriptTable");
        }
        nodeChanged(uiContext);
        return changedKeys;
    }

    public JDBCDataModelTableElement getGlobalFormatElement() {
        return this.globalFormatElement;
    }

    /**
     * The detail panel section is told whether the element sits under a panel, using the same
     * check as validateNode.
     */
    @Override
    public DOMDPSection createDOMDPSection(DOMUIContext uiContext, DOMDPSectionModel model, boolean tabbed,
                                           DOMGUIController.Mode mode, DOMGUIController.Options... options) {
        return new ScriptTableElementDPSection(uiContext, model, mode,
                                               DashboardUtil.hasPanelParent(this));
    }

    /**
     * Adds errors from the inherited checks and from dataStore. The layout is checked only when
     * the element has a panel parent. Turning on the global column format without choosing a table
     * definition adds one more error text.
     */
    @Override
    public void validateNode(List<Data> errors) {
        super.validateNode(errors);
        dataStore.validate(errors);
        if (DashboardUtil.hasPanelParent(this)) {
            layoutConfiguration.validateConfiguration(errors);
        }

        // The two early returns mean the error below is added only when the global format is on
        // and globalFormatElement is null.
        if (!useGlobalColumnFormat) {
            return;
        }
        if (globalFormatElement != null) {
            return;
        }
        errors.add(UIText.DE("Bitte wählen Sie eine Tabellendefinition!"));
    }

    /**
     * Debug logging shows only the value that dataStore holds.
     */
    @Override
    public void logDebug(ProcessLogger log, DOMVariableDataProvider variableDataProvider) throws UserAbortedException {
        dataStore.logValue(log, variableDataProvider);
    }

    /**
     * This getter and the four that follow read their indices from the current table through
     * ScriptTableUtil, so they reflect whatever table was last passed to setValue.
     */
    @Override
    public int getPrimaryKeyColumn() {
        return ScriptTableUtil.getPrimaryKeyColumn(getValue());
    }

    @Override
    public int getShowColumn() {
        return ScriptTableUtil.getShowColumn(getValue());
    }

    @Override
    public int getSymbolIndex() {
        return ScriptTableUtil.getSymbolIndex(getValue());
    }

    @Override
    public int getLevelIndex() {
        return ScriptTableUtil.getLevelIndex(getValue());
    }

    @Override
    public int getRowFormatIndex() {
        return ScriptTableUtil.getRowFormatIndex(getValue());
    }

    /**
     * The selection and shown-rows/columns sources allow every component state except Usable; all
     * other sources allow every state. Because the default state is Usable, switching to such a
     * source makes updateDataTypeAndValue pick another state.
     */
    @Override
    public Set<UIComponentLayoutConfiguration.ComponentStateType> getAvailableComponentStateTypes() {
        ValueSourceCapable.ValueSource valueSource = getValueSourceConfiguration().getValueSource();
        if (valueSource == ValueSourceCapable.ValueSource.SelectedRows ||
            valueSource == ValueSourceCapable.ValueSource.SelectedColumns ||
            valueSource == ValueSourceCapable.ValueSource.SelectedCells ||
            valueSource == ValueSourceCapable.ValueSource.ShownRows ||
            valueSource == ValueSourceCapable.ValueSource.ShownColumns) {
            return EnumSet.complementOf(EnumSet.of(UIComponentLayoutConfiguration.ComponentStateType.Usable));
        }
        return EnumSet.allOf(UIComponentLayoutConfiguration.ComponentStateType.class);
    }

    /**
     * Default style class for the element as a whole. Column styling uses the one in
     * AllColumnStylableElement instead.
     */
    @NotNull
    @Override
    public UUID getDefaultStyleClassID() {
        return StylableElement.DEFAULT_STYLE_SCRIPT_TABLE;
    }

    /**
     * No value conditions are provided for this element type.
     */
    @Override
    public Map<AbstractStyleClassElement, StyleClassValueCondition> getValueConditionMap() {
        return Collections.emptyMap();
    }

    /**
     * The UI configuration panel for this element hides the text option.
     */
    @NotNull
    @Override
    public UIConfigurationPanelConfig createUIConfigurationPanelConfig() {
        return new UIConfigurationPanelConfig().showText(false);
    }

    /**
     * Combines the table symbol with the overlay of the current value source, so the icon follows
     * updates to the source.
     */
    @Override
    @NotNull
    public final Symbol getSymbol() {
        return Symbol.createCascadingSymbol(Symbol.BII_TABLE_SQL,
                                            getValueSourceConfiguration().getValueSource().getOverlaySymbol());
    }

    /**
     * The builder keeps this element and is created once; later calls return the same instance.
     */
    @Override
    public AbstractValueElementDashboardBuilder getDashboardBuilder() {
        if (dashboardBuilder == null) {
            dashboardBuilder = new ScriptTableBuilder(this);
        }
        return dashboardBuilder;
    }

    /**
     * Caches the controller in editController; createEditController builds an instance of the same
     * class.
     */
    @Override
    public DOMEditController getEditController() {
        if (editController == null) {
            editController = new ScriptTableElementEditController(this);
        }
        return editController;
    }

    @Override
    public DefaultUIComponentLayoutConfiguration getLayoutConfiguration() {
        return layoutConfiguration;
    }

    @Override
    public ScriptTable getValue() {
        return dataStore.getScriptTable();
    }

    @Override
    public void setValue(ScriptTable value) {
        dataStore.setScriptTable(value);
    }

    /**
     * A new validator is built on each call from the current column metadata, both as row metadata
     * and as a column list.
     */
    @Override
    public VariableDataValidator getValidator(DOMVariableDataProvider provider) {
        return new TableDataValidator(getColumnMetaData().createDataRowMetaData(), getColumnMetaData().toColumnList());
    }

    /**
     * The value class comes from dataStore and is also used by fillSourceCode to pick the
     * generated Java type.
     */
    @Override
    protected Class getValueClass() {
        return dataStore.getTableClass();
    }

    @Override
    public ParameterDataType getParameterDataType() {
        return ParameterDataType.SCRIPT_TABLE_PARAMETER_DATA_TYPE;
    }

    @Override
    public int getRowFormatID() {
        return Resources.FORMAT_CONTENT_BLUE;
    }

    @Override
    protected DOMEditController createEditController() {
        return new ScriptTableElementEditController(this);
    }

    /**
     * Writes the attributes and children that importXML and the XML constructor read back:
     * dataStore's part, the layout, the style, the flags, the global format UID, the all-column
     * style and the per-column properties. The global-format flag is written under both
     * useGlobalColumnFormat and useGlobalFormat.
     */
    @Override
    protected void doFillXMLElement(LNElement toElement) {
        super.doFillXMLElement(toElement);
        dataStore.fillXMLElement(toElement);
        toElement.addChild(layoutConfiguration.getXMLElement("LayoutConfiguration"));
        toElement.addChild(stylableElement.getXMLElement("StylableElement"));
        toElement.setAttribute("useGlobalColumnFormat", XMLUtil.toString(useGlobalColumnFormat));
        // The UID is written only when an element is set. On import, a missing attribute leaves
        // the field null.
        if (globalFormatElement != null) {
            toElement.setAttribute("globalFormatElementUID", XMLUtil.toString(globalFormatElement.getElementID()));
        }
        toElement.setAttribute("useGlobalFormat", XMLUtil.toString(useGlobalColumnFormat));
        toElement.addChild(allColumnStyle.getXMLElement("AllColumn"));
        // Both the flag and the containers are omitted while the feature is off, so importing
        // reads the flag as false and skips the containers.
        if (isUseUserDefinedStyleClassForColumns()) {
            toElement.setAttribute("useStyleClassForColumns", XMLUtil.toString(useUserDefinedStyleClassForColumns));
            for (ColumnStyleConfigurationContainer container : columnStyleConfigContainers) {
                toElement.addChild(container.doFillXMLElement("ColumnStyleConfigContainer"));
            }
        }
        // Each column becomes a StylableColumnElement with a columnName attribute. Each of its
        // properties becomes a PropertyElement holding the enum name and a StyleProperty child. A
        // column with an empty map still produces an element, just with no PropertyElement
        // children.
        for (Map.Entry<String, Map<PropertyType, StyleProperty>> entry : columnLocalPropertyValues.entrySet()) {
            LNElement columnStyleElement = new LNElement("StylableColumnElement");
            columnStyleElement.setAttribute("columnName", XMLUtil.toString(entry.getKey()));
            for (Map.Entry<PropertyType, StyleProperty> propertyEntry : entry.getValue().entrySet()) {
                LNElement propertyElement = new LNElement("PropertyElement");
                propertyElement.setAttribute("propertyType", XMLUtil.toString(propertyEntry.getKey().name()));
                propertyElement.addChild(propertyEntry.getValue().getXMLElement("StyleProperty"));
                columnStyleElement.addChild(propertyElement);
            }
            toElement.addChild(columnStyleElement);
        }
    }

    /**
     * Works out the oldest DOM version able to hold this element, starting from V2013_10. Only
     * when the element's own source is Input are its columns checked: each column whose source is
     * not Input brings in its own least version and V2014_02 through DOMVersion.highestOf. The
     * element's own source version is combined last.
     */
    @Override
    protected DOMVersion getLeastAvailableElementVersion() {
        DOMVersion versionInMeta = DOMVersion.V2013_10;
        //iterate over each column and check if any have value sources that are newly introduced with some version.
        if (getValueSourceConfiguration().getValueSource() == ValueSourceCapable.ValueSource.Input) {
            ColumnMetaData metaData = dataStore.getColumnMetaData();
            for (ColumnConfiguration config : metaData.toColumnList()) {
                ValueSourceConfiguration columnValueSource = config.getValueSourceConfiguration();
                if (columnValueSource.getValueSource() != ValueSourceCapable.ValueSource.Input) {
                    versionInMeta = DOMVersion.highestOf(versionInMeta, columnValueSource.getLeastAvailableDOMVersion(),
                                                         DOMVersion.V2014_02);
                }
            }
        }

        return DOMVersion.highestOf(versionInMeta, getValueSourceConfiguration().getLeastAvailableDOMVersion());
    }

    @Override
    protected boolean isDropValues() {
        return dataStore.isDropValue();
    }

    /**
     * Reports keyDropValues and notifies only when the flag actually changes; otherwise it returns
     * an empty list.
     */
    @Override
    protected List<String> setDropValues(DOMUIContext context, boolean value) {
        if (dataStore.isDropValue() != value) {
            dataStore.setDropValue(value);
            nodeChanged(context);
            return Collections.singletonList("keyDropValues");
        }
        return Collections.emptyList();
    }

    /**
     * Reads the settings written by doFillXMLElement, except those that dataStore and
     * stylableElement read for themselves. A missing flag attribute is read as false.
     */
    @Override
    void importXML(DOMImportExportHandler handler, LNElement xmlElement) {
        super.importXML(handler, xmlElement);

        useGlobalColumnFormat = XMLUtil.getBoolean(xmlElement, "useGlobalColumnFormat", false);

        UUID globalFormatUID = XMLUtil.getUUIDOrNull(xmlElement, "globalFormatElementUID");
        // The referenced table definition may not exist yet during import, so the field is
        // assigned through the handler's reference setter once the node with this UID is supplied.
        if (globalFormatUID != null) {
            handler.addReferenceSetter(globalFormatUID, new DOMImportExportHandler.DefaultReferenceSetter(){
                @Override
                public void setReference(DOMNode node) {
                    globalFormatElement = (JDBCDataModelTableElement) node;
                }
            });
        }
        LNElement layoutConfigElement = xmlElement.getChild("LayoutConfiguration");
        if (layoutConfigElement == null) {
            //import design time properties from old format
            layoutConfigElement = xmlElement;
        }
        // Replaces the initializer's layout with one read from the chosen element, using this
        // class's default types.
        layoutConfiguration = new DefaultUIComponentLayoutConfiguration(handler, layoutConfigElement,
                                                                        getDefaultLookAndFeelType(),
                                                                        getDefaultComponentStateType(),
                                                                        getDefaultCaptionType(),
                                                                        getDefaultVerticalAlignment(),
                                                                        getDefaultHorizontalAlignment());

        allColumnStyle = new AllColumnStylableElement(handler, xmlElement.getChild("AllColumn"));
        // Rebuilds columnLocalPropertyValues from the format written by doFillXMLElement. If a
        // column name appears twice, the later element replaces the earlier one in the map.
        List<LNElement> list = xmlElement.getChildren("StylableColumnElement");
        for (LNElement columnElement : list) {
            String columnName = XMLUtil.getString(columnElement, "columnName");
            Map<PropertyType, StyleProperty> propertyMap = new HashMap<>();
            List<LNElement> innerList = columnElement.getChildren("PropertyElement");
            for (LNElement propertyElement : innerList) {
                // Enum.valueOf throws IllegalArgumentException for a name that is not a
                // PropertyType constant, which aborts the import.
                PropertyType type = PropertyType.valueOf(XMLUtil.getString(propertyElement, "propertyType"));
                StyleProperty property = type.createStyleProperty(handler, propertyElement.getChild("StyleProperty"));
                propertyMap.put(type, property);
            }
            columnLocalPropertyValues.put(columnName, propertyMap);
        }
        useUserDefinedStyleClassForColumns = XMLUtil.getBoolean(xmlElement, "useStyleClassForColumns",
                                                                false);
        // Containers are read only when the flag is true, which matches when doFillXMLElement
        // writes them.
        if (useUserDefinedStyleClassForColumns) {
            List<LNElement> configContainers = xmlElement.getChildren("ColumnStyleConfigContainer");
            for (LNElement innerElement : configContainers) {
                columnStyleConfigContainers.add(new ColumnStyleConfigurationContainer(handler, innerElement));
            }
        }
    }

    /**
     * Rebuilds the table and column metadata from the current value source and returns the keys
     * that changed. After the switch it stores both, turns off the global format for any source
     * other than Input, and moves the layout's state and look-and-feel into the sets the new
     * source allows.
     */
    @Override
    protected List<String> updateDataTypeAndValue(DOMExecutionContext context) {
        List<String> changedKeys = new ArrayList<>();
        ColumnMetaData columnMetaData = new ColumnMetaData();
        ValueSourceConfiguration valueSourceConfiguration = getValueSourceConfiguration();
        ValueSourceCapable.ValueSource valueSource = getValueSourceConfiguration().getValueSource();
        ScriptTable scriptTable;
        UIElement.LookAndFeelType lookAndFeelType = UIElement.LookAndFeelType.Standard;

        switch (valueSource) {
            // Input starts from an empty table and empty column metadata.
            case Input:
                scriptTable = new ScriptTable();
                break;
            // When the referenced element is a TableValueElement, its metadata and table objects
            // are taken as returned by its getters. Any other reference gives an empty table.
            case Reference:
                ReferenceValueSourceConfiguration referenceConfig =
                        (ReferenceValueSourceConfiguration) valueSourceConfiguration;
                DashboardReferenceElement referenceElement = referenceConfig.getReferenceElement();
                if (referenceElement instanceof TableValueElement) {
                    TableValueElement tableRefElement = (TableValueElement) referenceElement;
                    columnMetaData = tableRefElement.getColumnMetaData();
                    scriptTable = tableRefElement.getValue();
                } else {
                    scriptTable = new ScriptTable();
                }
                break;
            // Builds a one-column table that mirrors the primary key column of the referenced
            // table. The table stays empty when there is no reference, the reference has no value,
            // or it has no primary key.
            case ScriptTable:
                scriptTable = new ScriptTable();
                ScriptTableValueSourceConfiguration scriptTableValueSourceConfiguration =
                        (ScriptTableValueSourceConfiguration) valueSourceConfiguration;
                TableValueElement tableReference = scriptTableValueSourceConfiguration.getTableReference();
                if (tableReference != null) {
                    ScriptTable refScriptTable = tableReference.getValue();
                    if (refScriptTable != null) {
                        int columnIndex = ScriptTableUtil.getPrimaryKeyColumn(refScriptTable);
                        // -2 and -1 mark a missing primary key column
                        if (columnIndex != -2 && columnIndex != -1) {
                            DataColumn newDataColumn =
                                    ScriptTableUtil.getDataColumn(refScriptTable, columnIndex);
                            columnMetaData.addDataColumn(new ColumnConfiguration(newDataColumn,
                                                                                 getValueSourceConfiguration()));
                            scriptTable.getMetaData().addDataColumn(newDataColumn);
                        }
                    }
                }
                break;
            // Builds one column named after the category's toString, with its type taken from the
            // category's data type. Without a category, the table has no columns.
            case FI_DataModel:
                scriptTable = new ScriptTable();
                FIValueSourceConfiguration fiValueSourceConfiguration =
                        (FIValueSourceConfiguration) valueSourceConfiguration;
                FICategory fiCategory = fiValueSourceConfiguration.getFiCategoryContainer().getFICategory();
                if (fiCategory != null) {
                    DataColumn newDataColumn = new DataColumn(fiCategory.toString(),
                                                              UserDefinedDataType.valueOf(fiCategory.getDataType()),
                                                              true,
                                                              null);
                    columnMetaData.addDataColumn(new ColumnConfiguration(newDataColumn, getValueSourceConfiguration()));
                    scriptTable.getMetaData().addDataColumn(newDataColumn);
                }
                break;
            // Resource always reports the connection and resource keys and prefers ChoiseOfList.
            // Its single URIPath column, named after the source, is added only when the
            // configuration is valid.
            case Resource:
                lookAndFeelType = UIElement.LookAndFeelType.ChoiseOfList;
                changedKeys.add("keyConnectionElement");
                changedKeys.add("keyResource");
                scriptTable = new ScriptTable();
                ResourceValueSourceConfiguration fileValueSourceConfiguration =
                        (ResourceValueSourceConfiguration) valueSourceConfiguration;
                if (fileValueSourceConfiguration.isValid()) {
                    DataColumn newDataColumn = new DataColumn(ValueSourceCapable.ValueSource.Resource.toString(),
                                                              UserDefinedDataType.valueOf(URIPath.TYPE),
                                                              true);
                    columnMetaData.addDataColumn(new ColumnConfiguration(newDataColumn, getValueSourceConfiguration()));
                    scriptTable.getMetaData().addDataColumn(newDataColumn);
                }
                break;
            // The selection and shown sources all use a helper built from the referenced element.
            // createSelectionMetaData lays out the columns, and the column metadata is then
            // rebuilt from the resulting row metadata.
            case SelectedRows:
            case SelectedColumns:
            case SelectedCells:
            case ShownRows:
            case ShownColumns:
                scriptTable = new ScriptTable();
                // referenceConfig and referenceElement were declared in the Reference case. Java
                // switch scope makes them visible here, but they are assigned again because that
                // case did not run.
                referenceConfig = ((ReferenceValueSourceConfiguration) getValueSourceConfiguration());
                referenceElement = referenceConfig.getReferenceElement();
                DefaultDashboardScriptTableSelectionHandler.PivotTableReferenceHelper referenceHelper =
                        new DefaultDashboardScriptTableSelectionHandler.PivotTableReferenceHelper(referenceElement);
                DataRowMetaData metaData = createSelectionMetaData(valueSource, referenceHelper, columnMetaData);
                scriptTable.setMetaData(metaData);
                columnMetaData = new ColumnMetaData(metaData);
                break;
            default:
                throw new IllegalArgumentException(String.format("Illegal valueSource (%s) for ScriptTableElement!",
                                                                 valueSource));
        }

        // Only Input can use a global column format. Both keys are reported even if the format was
        // already off.
        if (valueSource != ValueSourceCapable.ValueSource.Input) {
            useGlobalColumnFormat = false;
            globalFormatElement = null;
            changedKeys.add("useGlobalFormat");
            changedKeys.add("globalFormat");
        }

        // The table's rows are refreshed before the table is stored. setMetaData then stores the
        // metadata and notifies.
        scriptTable.refreshRows();
        setValue(scriptTable);
        setMetaData(context, columnMetaData);
        changedKeys.add("scriptTable");
        changedKeys.add("columns");

        DefaultUIComponentLayoutConfiguration layoutConfig = getLayoutConfiguration();
        Set<UIComponentLayoutConfiguration.ComponentStateType> stateTypes = getAvailableComponentStateTypes();
        // When the current state is not allowed, the first allowed one is taken; an EnumSet
        // iterates in declaration order. For example, switching to SelectedRows while the state is
        // Usable picks the first declared state other than Usable.
        if (!stateTypes.contains(layoutConfig.getComponentStateType())) {
            UIComponentLayoutConfiguration.ComponentStateType stateType =
                    getAvailableComponentStateTypes().iterator().next();
            changedKeys.addAll(layoutConfig.setComponentStateType(stateType));
        }

        // When the current look-and-feel is not allowed, it is replaced by the one chosen in the
        // switch: ChoiseOfList for Resource, and Standard for every other source.
        if (!getAvailableLookAndFeelTypes().contains(layoutConfig.getSelectedLookAndFeelType())) {
            layoutConfig.setSelectedLookAndFeelType(lookAndFeelType);
            changedKeys.add("keyLookAndFeel");
        }
        return changedKeys;
    }

    /**
     * Asks dataStore to refresh the table against the current metadata. It does not notify, so
     * callers that need listeners to hear about it must call nodeChanged themselves.
     */
    void refreshMetaData() {
        dataStore.refreshTable();
    }
    

    /**
     * Emits a private Java getter and/or setter that read or write this element's value through a
     * `context` object, keyed by the element's UUID. The accessor name comes from toString
     * converted to a Java identifier, and the type comes from dataStore's table class. For
     * example, a boolean type gives an `is` prefix and the simple name `boolean`; any class
     * outside java.lang that is not primitive is written with its fully qualified name.
     */
    @Override
    public void fillSourceCode(JavaCode.SourceCodeFiller sourceCodeWriter, boolean getter, boolean setter) {
        Class valueType = dataStore.getTableClass();
        UUID uuid = getElementID();
        String name = InternalScriptUtil.convertToJavaIdentifier(toString());
        String getterName = valueType == boolean.class ? "is" : "get";
        String javaTypeName;
        String dataType = getTypeDescription();
        if(valueType.isArray()) {
            if (valueType.getComponentType().isPrimitive()) {
                javaTypeName = valueType.getSimpleName();
            }
            else {
                javaTypeName = valueType.getName();
            }
        }
        else if(valueType.isPrimitive() || valueType.getPackage().getName().equals("java.lang")) {
            javaTypeName = valueType.getSimpleName();
        }
        else {
            javaTypeName = valueType.getName(); 
        }

        // The type description gets an upper-case first letter so that it forms a context method
        // name such as get<Type> or set<Type>.
        dataType = dataType.substring(0,1).toUpperCase()+dataType.substring(1);

        
        // The generated getter wraps IllegalDataException in a RuntimeException, so the generated
        // code does not declare it.
        if (getter) {
            sourceCodeWriter.appendLine("private "+javaTypeName+" "+getterName+name+"() {");
            sourceCodeWriter.incIndent();
            sourceCodeWriter.appendLine("ln.base_data.other.UUID variableID = ln.base_data.other.UUID.fromString("+
                "\""+uuid.encode()+"\""+");");
            sourceCodeWriter.appendLine("try { return context.get"+dataType+"(variableID); }");
            sourceCodeWriter.appendLine("catch (IllegalDataException e) { throw new RuntimeException(e); }");
            sourceCodeWriter.decIndent();
            sourceCodeWriter.appendLine("}");
        }
        // For a Systemvariable source the setter is emitted with an empty body, so assignments in
        // the generated code have no effect on the value.
        if (setter) {
            //check value source:
            ValueSourceCapable.ValueSource valueSource = getValueSourceConfiguration().getValueSource();
            // A blank line separates the setter from the getter only when both are emitted.
            if (getter) {
                sourceCodeWriter.newLine();
            }
            sourceCodeWriter.appendLine("private void set"+name+"("+javaTypeName+" value) {");
            if (valueSource != ValueSourceCapable.ValueSource.Systemvariable) {
                sourceCodeWriter.incIndent();
                sourceCodeWriter.appendLine("ln.base_data.other.UUID variableID = ln.base_data.other.UUID.fromString("+
                    "\""+uuid.encode()+"\""+");");
                sourceCodeWriter.appendLine("try { context.set"+dataType+"(variableID, value); }");
                sourceCodeWriter.appendLine("catch (IllegalDataException e) { throw new RuntimeException(e); }");
                sourceCodeWriter.decIndent();
            }
            sourceCodeWriter.appendLine("}");
        }
    }
    
    /**
     * This method and the style setters below delegate to stylableElement and then always notify,
     * returning whatever keys the delegate reports.
     */
    @Override
    public List<String> setUseUserDefinedStyleClasses(DOMUIContext context, boolean value) {
        List<String> list = stylableElement.setUseUserDefinedStyleClasses(context, value);
        nodeChanged(context);
        return list;
    }

    @Override
    public boolean isUseUserDefinedStyleClasses() {
        return stylableElement.isUseUserDefinedStyleClasses();
    }

    /**
     * Any layout change is passed on as a plain node change.
     */
    @Override
    public void layoutChanged(DOMUIContext uiContext) {
        nodeChanged(uiContext);
    }

    @Override
    public List<String> setStyleClassList(DOMUIContext uiContext, List<AbstractStyleClassElement> newStyleClassElements) {
        List<String> changedKeys = stylableElement.setStyleClassList(uiContext, newStyleClassElements);
        nodeChanged(uiContext);
        return changedKeys;
    }

    @Override
    public List<String> setLocalPropertyValues(DOMUIContext uiContext, Map<PropertyType, StyleProperty> localPropertyValues) {
        List<String> changedKeys = stylableElement.setLocalPropertyValues(uiContext, localPropertyValues);
        nodeChanged(uiContext);
        return changedKeys;
    }

    @Override
    @NotNull
    public List<AbstractStyleClassElement> getStyleClassElements() {
        return stylableElement.getStyleClassElements();
    }

    @Override
    @NotNull
    public Map<PropertyType, StyleProperty> getLocalPropertyValues() {
        return stylableElement.getLocalPropertyValues();
    }

    /**
     * These defaults seed the layout configuration, both in the field initializer and in
     * importXML.
     */
    @Override
    public UIElement.TitleType getDefaultCaptionType() {
        return UIElement.TitleType.ElementName;
    }

    @Override
    public UIElement.LookAndFeelType getDefaultLookAndFeelType() {
        return UIElement.LookAndFeelType.Standard;
    }

    @Override
    public UIComponentLayoutConfiguration.ComponentStateType getDefaultComponentStateType() {
        return UIComponentLayoutConfiguration.ComponentStateType.Usable;
    }

    @Override
    public UIComponentLayoutConfiguration.VerticalAlignment getDefaultVerticalAlignment() {
        return UIComponentLayoutConfiguration.VerticalAlignment.FILL;
    }

    @Override
    public UIComponentLayoutConfiguration.HorizontalAlignment getDefaultHorizontalAlignment() {
        return UIComponentLayoutConfiguration.HorizontalAlignment.FILL;
    }

    @Override
    public DashboardComponentElement getParentComponent() {
        return DashboardUtil.getParentComponent(this);
    }

    @Override
    public Iterator<DashboardComponentElement> getChildComponents() {
        return DashboardUtil.unwrapChildComponents(this);
    }

    /**
     * Returns the live list, so changes made by a caller alter this element without a
     * notification.
     */
    public List<ColumnStyleConfigurationContainer> getColumnStyleConfigurationContainerList() {
        return this.columnStyleConfigContainers;
    }

    /**
     * Ensures the column has a local property map, leaving an existing map untouched. It does not
     * notify.
     */
    public void initLocalProperties(String columnName) {
        if (!columnLocalPropertyValues.containsKey(columnName)) {
            columnLocalPropertyValues.put(columnName, new HashMap<PropertyType, StyleProperty>());
        }
    }

    /**
     * Copies the given entries into the existing map unless the caller passed that same map. It
     * always notifies and returns the stylable-elements key.
     */
    List<String> setStylableColumnElements(DOMUIContext uiContext, Map<String, ColumnStylableElement> stylableElements) {
        if (stylableColumnElements != stylableElements) {
            stylableColumnElements.clear();
            stylableColumnElements.putAll(stylableElements);
        }

        nodeChanged(uiContext);
        return Collections.singletonList(ScriptTableElementEditController.STYLABLE_ELEMENTS);
    }

    /**
     * Replaces the contents of the final list unless the caller passed that same list. It always
     * notifies and returns the column-style-list key.
     */
    List<String> setColumnStyleConfigContainers(DOMUIContext uiContext,
                                                List<ColumnStyleConfigurationContainer> configurationContainers) {
        if(this.columnStyleConfigContainers != configurationContainers) {
            this.columnStyleConfigContainers.clear();
            this.columnStyleConfigContainers.addAll(configurationContainers);
        }

        nodeChanged(uiContext);
        return Collections.singletonList(ScriptTableElementEditController.COLUMN_STYLE_CONFIG_LIST);
    }

    public boolean isUseUserDefinedStyleClassForColumns() {
        return useUserDefinedStyleClassForColumns;
    }

    /**
     * Returns null for a column that has no entry; initLocalProperties or renameColumn create one.
     */
    public Map<PropertyType, StyleProperty> getColumnLocalPropertyValues(String columnName) {
        return this.columnLocalPropertyValues.get(columnName);
    }

    /**
     * Returns the live transient map, which is not saved with the element.
     */
    public Map<String, ColumnStylableElement> getStylableColumnElementMap() {
        return stylableColumnElements;
    }

    StylableElement getAllColumnStyleElement() {
        return allColumnStyle;
    }

    /**
     * Empty changed-key list, for operations that alter nothing.
     */
    List<String> noChanges() {
        return Collections.emptyList();
    }

    /**
     * args[0] is the old column name and args[1] the new one. Local properties move to the new
     * name, any entry already under the new name is overwritten, and the old name's cached
     * stylable element is dropped rather than moved. Containers are renamed, and the table is
     * refreshed without a notification.
     */
    List<String> renameColumn(String[] args) {
        String oldName = args[0];
        String newName = args[1];
        // If the old name had no local properties, the new name is mapped to an empty map.
        Map<PropertyType, StyleProperty> propertyMap = columnLocalPropertyValues.get(oldName);
        columnLocalPropertyValues.remove(oldName);
        stylableColumnElements.remove(oldName);
        if (propertyMap == null) {
            propertyMap = new HashMap<PropertyType, StyleProperty>();
        }
        columnLocalPropertyValues.put(newName, propertyMap);
        for (ColumnStyleConfigurationContainer container : columnStyleConfigContainers) {
            if (container.getColumnName().equals(oldName)) {
                container.setColumnName(newName);
            }
        }

        refreshMetaData();
        List<String> changedKeys = new ArrayList<>();
        changedKeys.add(ScriptTableElementEditController.COLUMN_STYLE_CONFIG_LIST);
        changedKeys.add(ScriptTableElementEditController.STYLABLE_ELEMENTS);
        changedKeys.add("columns");
        return changedKeys;
    }

    /**
     * Stores the all-column style's local property map under the given column name, replacing that
     * column's previous entry, then refreshes the table without notifying.
     */
    List<String> saveColumnLocalProperties(String columnName) {
        Map<PropertyType, StyleProperty> columnLocalPropertyMap = allColumnStyle.getLocalPropertyValues();
        columnLocalPropertyValues.put(columnName, columnLocalPropertyMap);
        refreshMetaData();
        return Collections.singletonList("columns");
    }

    /**
     * Disabling keeps the containers in memory, but doFillXMLElement no longer writes them. Both
     * keys are returned only when the flag actually changes.
     */
    List<String> setUseUserDefinedStyleClassForColumns(DOMUIContext uiContext, boolean enabled) {
        if (useUserDefinedStyleClassForColumns == enabled) {
            return Collections.emptyList();
        }
        useUserDefinedStyleClassForColumns = enabled;
        nodeChanged(uiContext);
        List<String> changedKeys = new ArrayList<>();
        changedKeys.add(ScriptTableElementEditController.USE_USER_DEFINED_STYLE_CLASSES_FOR_COLUMN);
        changedKeys.add(ScriptTableElementEditController.COLUMN_STYLE_CONFIG_LIST);
        return changedKeys;
    }

    /**
     * Lays out the selection table's columns in a fixed order, adding each one to both the
     * returned list and columnMetaData. The order is the index columns, then Focused, then
     * mirrored primary keys. For example, SelectedCells gives RowIndex, ColumnIndex, Focused, the
     * Row_ keys and the Column_ keys; ShownColumns gives ColumnIndex, Focused and the Column_
     * keys.
     */
    private DataRowMetaData createSelectionMetaData(ValueSourceCapable.ValueSource valueSource,
                                                    DefaultDashboardScriptTableSelectionHandler.PivotTableReferenceHelper referenceHelper,
                                                    ColumnMetaData columnMetaData) {
        List<DataColumn> columnList = new ArrayList<>();
        if (valueSource == ValueSourceCapable.ValueSource.SelectedRows ||
            valueSource == ValueSourceCapable.ValueSource.SelectedCells ||
            valueSource == ValueSourceCapable.ValueSource.ShownRows) {
            DataColumn rowIndex = new DataColumn("RowIndex",
                                                 UserDefinedDataType.valueOf(Int32.TYPE), false);
            columnList.add(rowIndex);
            columnMetaData.addDataColumn(new ColumnConfiguration(rowIndex));
        }
        if (valueSource == ValueSourceCapable.ValueSource.SelectedColumns ||
            valueSource == ValueSourceCapable.ValueSource.SelectedCells ||
            valueSource == ValueSourceCapable.ValueSource.ShownColumns) {
            DataColumn columnIndex = new DataColumn("ColumnIndex",
                                                    UserDefinedDataType.valueOf(Int32.TYPE), false);
            columnList.add(columnIndex);
            columnMetaData.addDataColumn(new ColumnConfiguration(columnIndex));
        }
        DataColumn focused = new DataColumn("Focused",
                                            UserDefinedDataType.valueOf(Bool.TYPE), false);
        columnList.add(focused);
        columnMetaData.addDataColumn(new ColumnConfiguration(focused));
        if ((valueSource == ValueSourceCapable.ValueSource.SelectedRows ||
             valueSource == ValueSourceCapable.ValueSource.SelectedCells ||
             valueSource == ValueSourceCapable.ValueSource.ShownRows)) {
            // Row key columns come from the helper's row source table, and column key columns come
            // from its column source element.
            addPrimaryKeyColumns("Row_", columnList, referenceHelper.getRowSourceTableValueElement(), columnMetaData);
        }
        if ((valueSource == ValueSourceCapable.ValueSource.SelectedCells ||
             valueSource == ValueSourceCapable.ValueSource.ShownColumns ||
             valueSource == ValueSourceCapable.ValueSource.SelectedColumns)) {
            addPrimaryKeyColumns("Column_", columnList,
                                 referenceHelper.getColumnSourceScriptTableElement(), columnMetaData);
        }
        return new DataRowMetaData(columnList);
    }

    /**
     * For each primary key column of the referenced table, adds a copy with the prefix in front of
     * its name and the same data type. For example, the prefix Row_ and a key column ID give
     * Row_ID. A null element or a null table adds nothing.
     */
    private void addPrimaryKeyColumns(String prefix, List<DataColumn> columnList,
                                      TableValueElement tableValueElement, ColumnMetaData columnMetaData) {
        if (tableValueElement != null) {
            ScriptTable scriptTable = tableValueElement.getValue();
            if (scriptTable != null) {
                for (DataColumn column : scriptTable.getMetaData().getDataColumnList()) {
                    if (column.isPrimaryKey()) {
                        DataColumn primaryKeyMirrorColumn =
                                new DataColumn(prefix + column.getColumnName(), column.getDataType(), false);
                        columnList.add(primaryKeyMirrorColumn);
                        columnMetaData.addDataColumn(new ColumnConfiguration(primaryKeyMirrorColumn));
                    }
                }
            }
        }
    }

    /**
     * Edit controller that first registers the inherited taskable operations and then maps this
     * element's keys to operations in ScriptTableEditOperations.
     */
    public static class ScriptTableElementEditController extends
            AbstractValueElement.AbstractValueElementEditController<ScriptTableElement>{

        /**
         * These constants serve both as operation keys and as the changed keys returned by the
         * element's setters, so a renamed constant changes both at once.
         */
        public static final String AVAILABLE_VALUE_SOURCE_TYPES = "keyAvailableValueSourceTypes";
        public static final String COLUMN_STYLE_CONFIG_LIST = "keyColumnStyleConfigList";
        public static final String USE_USER_DEFINED_STYLE_CLASSES_FOR_COLUMN = "keyUseUserDefinedStyleClassesForColumn";
        public static final String STYLABLE_ELEMENTS = "keyStylableElements";
        public static final String ALL_COLUMNS_CONFIG = "keyAllColumnsConfig";

        protected ScriptTableElementEditController(ScriptTableElement element) {
            super(element);
            // Copies each entry of the shared taskable operation map before the element-specific
            // registration call and the keys below.
            for (Map.Entry<String, AbstractDOMEditController.EditControllerOperation> entry :
                    TaskableValueElement.TaskableElementEditController.getOperations().entrySet()) {
                registerEditControllerOperation(entry.getKey(), entry.getValue());
            }
            TaskableValueElement.TaskableElementEditController.registerOperations(element, this);
            registerEditControllerOperation(AVAILABLE_VALUE_SOURCE_TYPES,
                                            ValueElementEditControllerOperations.availableValueSourceTypesOperation);
            registerEditControllerOperation(USE_USER_DEFINED_STYLE_CLASSES_FOR_COLUMN,
                                            ScriptTableEditOperations.userStyleClassOperation);
            registerEditControllerOperation(COLUMN_STYLE_CONFIG_LIST, ScriptTableEditOperations.columnStyleOperation);
            registerEditControllerOperation(STYLABLE_ELEMENTS, ScriptTableEditOperations.stylableColumnMapOperation);
            registerEditControllerOperation(ALL_COLUMNS_CONFIG, ScriptTableEditOperations.stylableElementOperation);
            registerEditControllerOperation("keyColumnConfigurationAdded",
                                            ScriptTableEditOperations.stringOperation);
            registerEditControllerOperation("keyColumnNameChanged",
                                            ScriptTableEditOperations.stringArrayOperation);
            registerEditControllerOperation("scriptTable", ScriptTableEditOperations.scriptTableOperation);
            registerEditControllerOperation("columns", ScriptTableEditOperations.columnsOperation);
            registerEditControllerOperation("useGlobalFormat", ScriptTableEditOperations.useGlobalFormatOperation);
            registerEditControllerOperation("globalFormat", ScriptTableEditOperations.globalFormatOperation);
        }
    }

    /**
     * Style holder applied to every column. It differs from StylableElementImpl only in its
     * default style class.
     */
    private static final class AllColumnStylableElement extends StylableElementImpl {

        private AllColumnStylableElement(DOMImportExportHandler handler, LNElement xElem) {
            super(handler, xElem);
        }

        private AllColumnStylableElement() {
        }

        @NotNull
        @Override
        public UUID getDefaultStyleClassID() {
            return StylableElement.DEFAULT_STYLE_TABLE_COLUMN;
        }
    }

}
