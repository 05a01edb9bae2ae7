/*
 * Models an element attribute of a dimension that can also define a parent-child hierarchy, made
 * of parent key columns, a parent attribute name, an optional aggregation factor column and an
 * include-all flag. Edits arrive through the property change operations registered in
 * initEditControllerProperties, which call the setters. Switching the hierarchy off queues one
 * compound action that resets the dependent properties. The state is written by
 * fillInAdditionalProperties and read back by the import constructor under the same keys.
 * doValidate checks it, and getASSLAttributes exports a key attribute plus, for a parent-child
 * hierarchy, a related parent attribute.
 */
package com.calnolio.common.ide.nodes.datamodel.olap.dimension;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.CompoundAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.action.list.complex.RemoveComplexListRowAction;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.AbstractListPropertyChangeOperation;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.interfaces.ConditionallyEditableNode;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.datamodel.olap.dimension.ElementAttributeConfigurationTab;
import com.calnolio.common.ide.sections.datamodel.olap.dimension.ElementAttributeParentChildHierarchieTab;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.olap.xmla.assl.ASSLAttribute;
import com.calnolio.lisa.olap.xmla.assl.SQLTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;
import ln.base_util.Util;
import ln.modeling.node.NodeID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Element attribute node that can optionally define a parent-child hierarchy.
 */
public class ElementAttributeNode extends AttributeNode implements ConditionallyEditableNode {

    /**
     * These strings serve both as persistence keys and as property names of the change operations;
     * AGGREGATION_FACTOR_COLUMN's value must stay exactly as written, or maps saved under it can
     * no longer be read.
     */
    public static final String IS_PARENT_CHILD_HIERARCHY = "isParentChildHierarchy";
    public static final String PARENT_ATTRIBUTE_NAME = "parentAttributeName";
    public static final String PARENT_KEY_COLUMNS = "parentKeyColumns";
    public static final String AGGREGATION_FACTOR_ENABLED = "aggregationFactorEnabled";
    public static final String AGGREGATION_FACTOR_COLUMN = "aggragationFactorColumn";
    public static final String INCLUDE_ALL_ELEMENT = "includeAllElement";

    /**
     * Parent columns<br>
     * Used if attribute {@link #parentChildHierarchy parentChildElement} is set to true.
     */
    private final List<TableColumnContainer> parentKeyColumns = new ArrayList<>();
    /**
     * Defines what kind of hierarchy the element attribute has, parent-child or leveled
     */
    private Bool parentChildHierarchy;
    /**
     * Parent attributes name<br>
     * Name of the parent attribute of a parent-child hierarchy.
     */
    private Text parentAttributeName;
    /**
     * Aggregation factor column handling<br>
     * Enable to allow switching on/off<br>
     */
    private Bool aggregationFactorEnabled;
    /**
     * Both constructors create this container, so it exists even while the aggregation factor is
     * disabled; after construction it is swapped only in replaceAggregationColumn.
     */
    private TableColumnContainer aggregationFactorColumn;

    /**
     * Include all elements flag
     */
    private Bool includeAllElementFlag;

    /**
     * New nodes start as a leveled hierarchy with every flag off, no parent name, no parent key
     * columns and an empty aggregation column bound to AGGREGATION_FACTOR_COLUMN.
     */
    public ElementAttributeNode(IDEContext context, NewNodeConfigurationContainer configurationContainer) {
        super(context, configurationContainer);
        this.parentChildHierarchy = Bool.FALSE;
        this.parentAttributeName = Text.NIL;
        this.aggregationFactorEnabled = Bool.FALSE;
        this.includeAllElementFlag = Bool.FALSE;
        this.aggregationFactorColumn = new TableColumnContainer(this, AGGREGATION_FACTOR_COLUMN);
    }

    public ElementAttributeNode(ImportHandler importContext, Map<String, Data> dataProps) {
        super(importContext, dataProps);
        // Flags and the name are cast straight from the imported map, so a key missing from it
        // leaves the field null; doValidate guards only parentChildHierarchy against null.
        this.parentChildHierarchy = (Bool) dataProps.get(IS_PARENT_CHILD_HIERARCHY);
        this.parentAttributeName = (Text) dataProps.get(PARENT_ATTRIBUTE_NAME);
        this.aggregationFactorEnabled = (Bool) dataProps.get(AGGREGATION_FACTOR_ENABLED);
        this.includeAllElementFlag = (Bool) dataProps.get(INCLUDE_ALL_ELEMENT);

        this.aggregationFactorColumn = new TableColumnContainer(this, importContext, (ReadableDataMap<Text, Data>) dataProps.get(AGGREGATION_FACTOR_COLUMN), AGGREGATION_FACTOR_COLUMN);

        // A missing parent key list leaves parentKeyColumns empty; otherwise each element is one
        // persisted TableColumnContainer map, added in list order.
        ReadableDataList parentKeyColunmnsData = (ReadableDataList) dataProps.get(PARENT_KEY_COLUMNS);
        if (parentKeyColunmnsData != null) {
            Iterator iterator = parentKeyColunmnsData.iterator();
            while (iterator.hasNext()) {
                ReadableDataMap<Text, Data> columnData = (ReadableDataMap<Text, Data>) iterator.next();
                this.parentKeyColumns.add(new TableColumnContainer(this, importContext, columnData, PARENT_KEY_COLUMNS));
            }
        }
    }

    /**
     * Runs the inherited registration first, then adds this node type's three tabs and six
     * property change operations, whose property names link editor changes to the setters below.
     */
    public static void initEditControllerProperties() {
        AttributeNode.initEditControllerProperties();

        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_ELEMENT_ATTRIBUTE_NODE,
                ElementAttributeConfigurationTab.TAB_META_INFO,
                ElementAttributeParentChildHierarchieTab.TAB_META_INFO,
                IDEDescriptionTab.TAB_META_INFO
        );


        IDENodeEditController.registerPropertyChangeOperation(
                new ParentChildHierarchyOperation(),
                new ParentAttributeNameOperation(),
                new ParentKeyColumnsOperation(),
                new AggregationFactorEnabledOperation(),
                new AggregationFactorColumnOperation(),
                new IncludeAllElementOperation()
        );
    }

    /**
     * Parent columns<br>
     * Used if attribute {@link #parentChildHierarchy parentChildElement} is set to true.
     */
    public List<TableColumnContainer> getParentKeyColumns() {
        // Returns the live list, not a copy; ParentKeyColumnsOperation edits the node's columns
        // through this getter.
        return parentKeyColumns;
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_ELEMENT_ATTRIBUTE_NODE;
    }

    @NotNull
    @Override
    public NodeClassType getNodeClassType() {
        return NodeClassType.ATTRIBUTE;
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    /**
     * Defines what kind of hierarchy the element attribute has, parent-child or leveled
     */
    public Bool isParentChildHierarchy() {
        return parentChildHierarchy;
    }

    /**
     * Sets the property {@link #parentChildHierarchy}
     */
    public void setParentChildHierarchy(IDEContext context, Bool newValue) {
        // The new value is stored before any cleanup, and only switching to false triggers the
        // cleanup.
        this.parentChildHierarchy = newValue;

        if (newValue.isFalse()) {
            // Dependent properties are reset through actions gathered into one compound action, so
            // all the resets run as a single step.
            CompoundAction compoundAction = new CompoundAction();

            if (!parentAttributeName.isNIL()) {
                compoundAction.addAction(new PropertyChangeAction(context, this, PARENT_ATTRIBUTE_NAME, Text.NIL));
            }
            // Rows are removed from the last index down so each queued index still points at its
            // row; with three rows the actions remove indices 2, then 1, then 0, whereas removing
            // upward from 0 would shift later rows.
            for (int k = parentKeyColumns.size() - 1; k >= 0; k--) {
                compoundAction.addAction(new RemoveComplexListRowAction<>(this, PARENT_KEY_COLUMNS, k));
            }
            if (aggregationFactorEnabled.isTrue()) {
                compoundAction.addAction(new PropertyChangeAction(context, this, AGGREGATION_FACTOR_ENABLED, Bool.FALSE));
            }
            if (includeAllElementFlag.isTrue()) {
                compoundAction.addAction(new PropertyChangeAction(context, this, INCLUDE_ALL_ELEMENT, Bool.FALSE));
            }

            // When nothing needed resetting, the empty compound action is not executed at all.
            if (!compoundAction.isEmpty()) {
                context.getActionHandler().executeNowUndoAfterCurrentAction(context, compoundAction);
            }
        }
    }

    /**
     * Aggregation factor column handling<br>
     * Enable to allow switching on/off
     */
    public Bool isAggregationFactorEnabled() {
        return aggregationFactorEnabled;
    }

    /**
     * Aggregation factor column handling<br>
     * Enable to allow switching on/off<br>
     */
    public boolean setAggregationFactorEnabled(IDEContext context, Bool value) {
        // An unchanged value returns false with no side effects.
        if (this.aggregationFactorEnabled.equals(value)) {
            return false;
        }
        this.aggregationFactorEnabled = value;

        // Disabling resets the column to a fresh empty container through a property change within
        // the current action; the key and the single-element list match
        // AggregationFactorColumnOperation's value shape.
        if (this.aggregationFactorEnabled.isFalse()) {
            PropertyChangeAction.executeWithCurrentAction(context, this, AGGREGATION_FACTOR_COLUMN, Collections.singletonList(new TableColumnContainer(this, AGGREGATION_FACTOR_COLUMN)));
        }

        return true;
    }

    /**
     * Parent attributes name<br>
     * Used if attribute {@link #parentChildHierarchy parentChildElement} is set to true.
     */
    public Text getParentAttributeName() {
        return parentAttributeName;
    }

    /**
     * Parent attributes name<br>
     * Used if attribute {@link #parentChildHierarchy parentChildElement} is set to true.
     */
    public void setParentAttributeName(Text newName) {
        // No change check happens here; ParentAttributeNameOperation compares old and new values
        // itself.
        this.parentAttributeName = newName;
    }

    /**
     * Include all elements flag
     */
    public Bool isIncludeAllElement() {
        return includeAllElementFlag;
    }

    /**
     * Include all elements flag
     */
    public void setIncludeAllElement(Bool newValue) {
        this.includeAllElementFlag = newValue;
    }

    /**
     * Aggregation factor column handling<br>
     * Enable to allow switching on/off
     */
    public TableColumnContainer getAggregationColumn() {
        return aggregationFactorColumn;
    }

    @Override
    public boolean isCutActionEnabled() {
        return false;
    }

    @Override
    public List<ASSLAttribute> getASSLAttributes(Map<String, SQLTable> tables, NodeResolver nodeResolver) {
        // The key attribute uses this node's key columns, each converted with the given tables and
        // resolver, and is named after toString().
        List attrColumns = new ArrayList<>(getKeyColumns().size());
        for (TableColumnContainer col : getKeyColumns()) {
            attrColumns.add(col.convertToASSLContainer(tables, nodeResolver));
        }
        ASSLAttribute attr = new ASSLAttribute(toString(), ASSLAttribute.AttributeUsage.KEY, getAttributeHierarchyEnabled().booleanValue(), getAttributeHierarchyVisible().booleanValue(), attrColumns, isAggregatable().booleanValue());
        attr.setNameColumn(getNameColumn().convertToASSLContainer(tables, nodeResolver));

        // For a parent-child hierarchy, a second attribute with PARENT usage is built from the
        // parent key columns and parent name; it is always enabled and visible, and it passes the
        // include-all flag where the key attribute passes isAggregatable.
        if (parentChildHierarchy.isTrue()) {

            List parentAttrColumns = new ArrayList<>(parentKeyColumns.size());
            for (TableColumnContainer col : parentKeyColumns) {
                parentAttrColumns.add(col.convertToASSLContainer(tables, nodeResolver));
            }
            ASSLAttribute parentAttr = new ASSLAttribute(getParentAttributeName().toString(), ASSLAttribute.AttributeUsage.PARENT, true, true, parentAttrColumns, isIncludeAllElement().booleanValue());
            attr.addRelatedAttribute(parentAttr);

            // The unary operator column is set only when the aggregation factor is enabled, even
            // though aggregationFactorColumn always exists.
            if (isAggregationFactorEnabled().isTrue()) {
                parentAttr.setUnaryOperatorColumn(aggregationFactorColumn.convertToASSLContainer(tables, nodeResolver));
            }

            // The result holds the key attribute and then the parent attribute for a parent-child
            // hierarchy, and only the key attribute otherwise.
            return Arrays.asList(attr, parentAttr);
        } else {
            return Collections.singletonList(attr);
        }
    }

    @Override
    protected void fillInAdditionalProperties(Map<String, Data> props) {
        super.fillInAdditionalProperties(props);

        props.put(IS_PARENT_CHILD_HIERARCHY, parentChildHierarchy);
        props.put(PARENT_ATTRIBUTE_NAME, parentAttributeName);
        props.put(AGGREGATION_FACTOR_ENABLED, aggregationFactorEnabled);
        props.put(INCLUDE_ALL_ELEMENT, includeAllElementFlag);
        props.put(AGGREGATION_FACTOR_COLUMN, aggregationFactorColumn.getPersistentRepresentation());
        // Parent key columns are stored as a data list of each container's persistent map, in list
        // order, which the import constructor reads back in the same order.
        props.put(PARENT_KEY_COLUMNS, ReadableDataList.valueOf(IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(parentKeyColumns).map(TableColumnContainer::getPersistentRepresentation))));
    }

    @Override
    protected void doValidate(ValidationResult validationResult, IDEExternalAccessManager externalAccessManager) {
        super.doValidate(validationResult, externalAccessManager);

        // Imported data may lack the hierarchy flag; in that case all parent-child checks are
        // skipped.
        if (parentChildHierarchy == null) {
            return;
        }

        if (isParentChildHierarchy().isTrue()) {
            // The parent name must be set and must differ from this attribute's own name as given
            // by toString(); a NIL name reports only the first error.
            if (parentAttributeName.isNIL()) {
                validationResult.error(UIText.DE("Bitte geben Sie einen Namen für die Parent-Child-Hierarchie an!"));
            } else if (Util.equals(parentAttributeName.toString(), toString())) {
                validationResult.error(UIText.DE("Der Name der Parent-Child-Hierarchie darf nicht dem Namen des Elementattributs entsprechen!"));
            }
            // At most one error is reported for parent key columns, because the loop stops at the
            // first NIL column; an empty list reports nothing.
            for (TableColumnContainer col : parentKeyColumns) {
                if (col.getColumn().isNIL()) {
                    validationResult.error(UIText.DE("Bitte wählen Sie eine Spalte für den Parent-Schlüssel!"));
                    break;
                }
            }

            // The table is checked before the column, so an unresolved table reports only the
            // table error.
            if (isAggregationFactorEnabled().isTrue()) {
                //validate the aggregationFactorColumn
                if (aggregationFactorColumn.getTableReference().getNode(externalAccessManager.getNodeResolver()) == null) {
                    validationResult.error(UIText.DE("Bitte wählen Sie eine Tabelle für den Aggregationsfaktor!"));
                } else if (aggregationFactorColumn.getColumn().isNIL()) {
                    validationResult.error(UIText.DE("Bitte wählen Sie eine Spalte für den Aggregationsfaktor!"));
                }
            }

            // A parent-child hierarchy also requires the attribute to be aggregatable, whatever
            // the other checks found.
            if (isAggregatable().isFalse()) {
                validationResult.error(UIText.DE("Elemente einer Parent-Child-Hierarchie müssen aggregierbar sein!"));
            }
        }
    }


    @Override
    protected void parentChanged(@Nullable IDEContext context, AbstractIDENode oldParent, AbstractIDENode newParent) {
        // Nothing to do for element attributes.
    }


    @Override
    protected Object getDependantColumns(VarChar columnName) {
        // Only the literal "parentKeyColumns", the value of PARENT_KEY_COLUMNS, selects the list;
        // any other name yields the single aggregation factor container.
        if (columnName.stringValue().equals("parentKeyColumns")) {
            return parentKeyColumns;
        }
        return aggregationFactorColumn;
    }

    // used by the aggregation factor column property change operation
    private boolean replaceAggregationColumn(IDEContext context, TableColumnContainer newColumn) {
        // An equal container is kept and false is returned; otherwise the old container is killed
        // before the new one takes its place.
        if (!aggregationFactorColumn.equals(newColumn)) {
            aggregationFactorColumn.kill(context);
            aggregationFactorColumn = newColumn;
            return true;
        }
        return false;
    }

    /**
     * Edits the hierarchy flag through setParentChildHierarchy, so switching to false also queues
     * the cleanup of dependent properties.
     */
    private static class ParentChildHierarchyOperation extends AbstractPropertyChangeOperation<ElementAttributeNode, Bool> {
        @Override
        public String getPropertyName() {
            return IS_PARENT_CHILD_HIERARCHY;
        }

        @Override
        protected boolean doSetValue(IDEContext context, ElementAttributeNode editValueProvider, Bool oldValue, Bool newValue) {
            editValueProvider.setParentChildHierarchy(context, newValue);
            // A change is reported when there was no old value or the value differs; the setter
            // still runs on equal values, and for false an already clean node queues nothing.
            return oldValue == null || !oldValue.equals(newValue);
        }

        @Override
        public Bool getValue(IDEContext context, ElementAttributeNode editValueProvider) {
            return editValueProvider.isParentChildHierarchy();
        }
    }

    /**
     * Edits the parent attribute name, which validation requires for a parent-child hierarchy.
     */
    private static class ParentAttributeNameOperation extends AbstractPropertyChangeOperation<ElementAttributeNode, Text> {
        @Override
        public String getPropertyName() {
            return PARENT_ATTRIBUTE_NAME;
        }

        @Override
        protected boolean doSetValue(IDEContext context, ElementAttributeNode editValueProvider, Text oldValue, Text newValue) {
            editValueProvider.setParentAttributeName(newValue);
            // Reports a change when there was no old name or the name differs.
            return oldValue == null || !oldValue.equals(newValue);
        }

        @Override
        public Text getValue(IDEContext context, ElementAttributeNode editValueProvider) {
            return editValueProvider.getParentAttributeName();
        }
    }

    /**
     * List edits act directly on the live list returned by getParentKeyColumns.
     */
    private static class ParentKeyColumnsOperation extends AbstractListPropertyChangeOperation<ElementAttributeNode, TableColumnContainer> {
        @Override
        protected List<TableColumnContainer> getList(IDEContext context, ElementAttributeNode editValueProvider) {
            return editValueProvider.getParentKeyColumns();
        }

        @Override
        public String getPropertyName() {
            return PARENT_KEY_COLUMNS;
        }
    }

    /**
     * Edits the aggregation factor flag; disabling it also resets the aggregation column.
     */
    private static class AggregationFactorEnabledOperation extends AbstractPropertyChangeOperation<ElementAttributeNode, Bool> {
        @Override
        public String getPropertyName() {
            return AGGREGATION_FACTOR_ENABLED;
        }

        @Override
        protected boolean doSetValue(IDEContext context, ElementAttributeNode editValueProvider, Bool oldValue, Bool newValue) {
            editValueProvider.setAggregationFactorEnabled(context, newValue);
            // The setter's own result is ignored; the change is judged by comparing old and new
            // values here.
            return oldValue == null || !oldValue.equals(newValue);
        }

        @Override
        public Bool getValue(IDEContext context, ElementAttributeNode editValueProvider) {
            return editValueProvider.isAggregationFactorEnabled();
        }
    }

    // property change operation for the aggregation factor column
    private static class AggregationFactorColumnOperation extends AbstractPropertyChangeOperation<ElementAttributeNode, List<TableColumnContainer>> {

        @Override
        public String getPropertyName() {
            return AGGREGATION_FACTOR_COLUMN;
        }

        @Override
        protected boolean doSetValue(IDEContext ctx, ElementAttributeNode editValueProvider, List<TableColumnContainer> oldValue, List<TableColumnContainer> newValue) {
            // The value is a list of at most one container: an empty list resets the column to a
            // fresh empty container, otherwise the first element replaces it; the result is
            // replaceAggregationColumn's change flag.
            return editValueProvider.replaceAggregationColumn(ctx, newValue.isEmpty() ? new TableColumnContainer(editValueProvider, AGGREGATION_FACTOR_COLUMN) : newValue.get(0));
        }

        @Override
        public List<TableColumnContainer> getValue(IDEContext ctx, ElementAttributeNode editValueProvider) {
            // The single column is wrapped in a list to match the list-typed value this operation
            // exchanges.
            return Collections.singletonList(editValueProvider.getAggregationColumn());
        }
    }

    /**
     * Edits the include-all flag, which getASSLAttributes hands to the parent attribute.
     */
    private static class IncludeAllElementOperation extends AbstractPropertyChangeOperation<ElementAttributeNode, Bool> {
        @Override
        public String getPropertyName() {
            return INCLUDE_ALL_ELEMENT;
        }

        @Override
        protected boolean doSetValue(IDEContext context, ElementAttributeNode editValueProvider, Bool oldValue, Bool newValue) {
            editValueProvider.setIncludeAllElement(newValue);
            // Reports a change when there was no old value or the value differs.
            return oldValue == null || !oldValue.equals(newValue);
        }

        @Override
        public Bool getValue(IDEContext context, ElementAttributeNode editValueProvider) {
            return editValueProvider.isIncludeAllElement();
        }
    }
}
