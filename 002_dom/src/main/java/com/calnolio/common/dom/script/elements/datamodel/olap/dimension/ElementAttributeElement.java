/*
 * Extends an element attribute with an optional parent-child hierarchy. The extra settings are a
 * parent attribute name, parent key columns, an include-all flag and an optional aggregation
 * factor column, and all of them matter only while parentChildHierarchy is on. getASSLAttributes
 * turns the element into one key attribute, or into that key attribute plus a linked parent
 * attribute, resolving columns against the given SQL tables. validateNode checks the parent-child
 * settings, and the listener methods keep the extra column containers in step with deleted and
 * changed nodes. doFillXMLElement and loadFromXML persist the settings, and the nested edit
 * controller edits them.
 */
package com.calnolio.common.dom.script.elements.datamodel.olap.dimension;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.script.sections.datamodel.ElementAttributeElementDPSection;
import com.calnolio.lisa.olap.xmla.assl.ASSLAttribute;
import com.calnolio.lisa.olap.xmla.assl.SQLTable;
import com.calnolio.lisa.useraction.UserActionList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_util.StringUtil;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public class ElementAttributeElement extends AttributeElement
{
    private boolean parentChildHierarchy;
    private String parentAttributeName;
    /**
     * Columns that form the parent key, kept in XML order or in the order the edit controller's
     * live list is edited.
     */
    private final List<TableColumnContainer> parentKeyColumns = new ArrayList<TableColumnContainer>();
    private boolean aggregationFactorEnabled;
    /**
     * Holds the unary operator column; the container exists even while the factor is disabled and
     * is written to XML either way.
     */
    private TableColumnContainer aggregationColumn;
    private boolean includeAllElement;

    /**
     * A new element starts with every flag false, whereas XML that lacks includeAllElement loads
     * as true, so the two creation paths differ in that default.
     */
    ElementAttributeElement()
    {
        parentChildHierarchy = false;
        aggregationFactorEnabled = false;
        includeAllElement = false;
        aggregationColumn = new TableColumnContainer();
    }

    public ElementAttributeElement(DOMImportExportHandler importExport, LNElement element)
    {
        super(importExport, element);

        loadFromXML(importExport, element);
    }

    @NotNull
    @Override
    public Data getTypeName()
    {
        return UIText.DE("Elementattribut");
    }

    public boolean isParentChildHierarchy()
    {
        return parentChildHierarchy;
    }

    /**
     * Turning the hierarchy off clears the parent name, the parent keys, the factor flag and the
     * aggregation column, but keeps includeAllElement; turning it on restores nothing. An
     * unchanged value returns before nodeChanged.
     */
    public void setParentChildHierarchy(DOMUIContext context, boolean parentChildHierarchy)
    {
        if (this.parentChildHierarchy == parentChildHierarchy)
            return;
        this.parentChildHierarchy = parentChildHierarchy;

        if (!parentChildHierarchy)
        {
            parentAttributeName = null;
            parentKeyColumns.clear();
            aggregationFactorEnabled = false;
            aggregationColumn.setTable(context, null);
            aggregationColumn.setColumn(context, null);
        }

        nodeChanged(context);
    }

    public boolean isAggregationFactorEnabled()
    {
        return aggregationFactorEnabled;
    }

    public void setAggregationFactorEnabled(DOMUIContext context, boolean aggregationFactorEnabled)
    {
        if (this.aggregationFactorEnabled == aggregationFactorEnabled)
            return;
        this.aggregationFactorEnabled = aggregationFactorEnabled;
        nodeChanged(context);
    }

    public String getParentAttributeName()
    {
        return parentAttributeName;
    }

    public void setParentAttributeName(DOMUIContext context, String parentAttributeName)
    {
        if (Util.equals(this.parentAttributeName, parentAttributeName))
            return;
        this.parentAttributeName = parentAttributeName;
        nodeChanged(context);
    }

    public boolean isIncludeAllElement()
    {
        return includeAllElement;
    }

    public void setIncludeAllElement(DOMUIContext context, boolean includeAllElement)
    {
        if (this.includeAllElement == includeAllElement)
            return;
        this.includeAllElement = includeAllElement;
        nodeChanged(context);
    }

    @Override
    public List<ASSLAttribute> getASSLAttributes(Map<String, SQLTable> sqlTables)
    {
        // Key and name columns come from the superclass, and each container is converted against
        // sqlTables. The key attribute passes attributeHierarchyEnabled, attributeHierarchyVisible
        // and isAggregatable.
        List subKeys = new ArrayList<>(keyColumns.size());
        for (TableColumnContainer key : keyColumns)
        {
            subKeys.add(key.convertToASSLContainer(sqlTables));
        }
        ASSLAttribute mainAttribute = new ASSLAttribute(toString(), ASSLAttribute.AttributeUsage.KEY,
                                                        attributeHierarchyEnabled(), attributeHierarchyVisible(),
                                                        subKeys,
                                                        isAggregatable());
        if (nameColumn != null)
            mainAttribute.setNameColumn(nameColumn.convertToASSLContainer(sqlTables));

        // With parent-child on, a PARENT attribute named by getParentAttributeName is built from
        // the parent keys. It is always enabled and visible, takes includeAllElement as its last
        // argument and is linked to the key attribute. Example: attribute Employee with parent
        // name Manager returns [Employee, Manager].
        if (parentChildHierarchy)
        {
            List subParentKeys = new ArrayList<>(parentKeyColumns.size());
            for (TableColumnContainer parentKey : parentKeyColumns)
            {
                subParentKeys.add(parentKey.convertToASSLContainer(sqlTables));
            }
            ASSLAttribute parentAtt = new ASSLAttribute(getParentAttributeName(), ASSLAttribute.AttributeUsage.PARENT,
                                                        true, true,
                                                        subParentKeys,
                                                        isIncludeAllElement());
            mainAttribute.addRelatedAttribute(parentAtt);
            // The unary operator column is set only when the factor is enabled; a filled
            // aggregation column is otherwise left out.
            if (isAggregationFactorEnabled())
                parentAtt.setUnaryOperatorColumn(aggregationColumn.convertToASSLContainer(sqlTables));

            return Arrays.asList(mainAttribute, parentAtt);
        }

        return Collections.singletonList(mainAttribute);
    }

    @Override
    public void validateNode(List<Data> errors)
    {
        super.validateNode(errors);

        // All checks below apply only to parent-child hierarchies.
        if (isParentChildHierarchy())
        {
            // A blank name is reported first. Otherwise the name must differ from this attribute's
            // own name by exact comparison, so "Region " and "Region" do not clash.
            if (StringUtil.trimToNull(parentAttributeName) == null)
                errors.add(UIText.DE("Bitte geben Sie einen Namen für die Parent-Child-Hierarchie an!"));
            else if (Util.equals(parentAttributeName, toString()))
                errors.add(UIText.DE("Der Name der Parent-Child-Hierarchie darf nicht dem Namen des Elementattributs entsprechen!"));

            for (TableColumnContainer key : parentKeyColumns)
            {
                // Stops at the first parent key without a column, so several blank keys still give
                // one message.
                if (StringUtil.trimToNull(key.getColumn()) == null)
                {
                    errors.add(UIText.DE("Bitte wählen Sie eine Spalte für den Parent-Schlüssel!"));
                    break;
                }
            }

            if (isAggregationFactorEnabled())
            {
                // The table is checked before the column, so a missing table hides a missing
                // column.
                if (aggregationColumn.getTableElement() == null)
                    errors.add(UIText.DE("Bitte wählen Sie eine Tabelle für den Aggregationsfaktor!"));
                else if (StringUtil.trimToNull(aggregationColumn.getColumn()) == null)
                    errors.add(UIText.DE("Bitte wählen Sie eine Spalte für den Aggregationsfaktor!"));
            }
            // This check does not depend on the factor; any non-aggregatable parent-child
            // attribute fails it.
            if (!isAggregatable())
                errors.add(UIText.DE("Elemente einer Parent-Child-Hierarchie müssen aggregierbar sein!"));
        }
    }

    @Override
    public void nodeKilled(DOMExecutionContext context, AbstractDOMNode killedNode, AbstractDOMNode parent)
    {
        // The superclass handles its own columns first; then every parent key container handles
        // the deleted node.
        super.nodeKilled(context, killedNode, parent);

        for (TableColumnContainer parentKey : parentKeyColumns)
        {
            parentKey.handleNodeKilled(context, killedNode);
        }
        // The aggregation column follows deletions whether or not the factor is enabled; only an
        // enabled one follows changes.
        if (aggregationColumn != null)
            aggregationColumn.handleNodeKilled(context, killedNode);
    }

    @Override
    public void subjectChanged(DOMExecutionContext context, DOMNodeListener.Subject subject)
    {
        // Parent key containers are revalidated on every change, the aggregation column only while
        // the factor is enabled.
        super.subjectChanged(context, subject);

        for (TableColumnContainer parentKey : parentKeyColumns)
        {
            parentKey.validateColumns(context);
        }
        if (aggregationFactorEnabled && aggregationColumn != null)
            aggregationColumn.validateColumns(context);
    }

    @Override
    public void register(Set<DOMNodeListener.Subject> subjects)
    {
        // Adds the subjects of the parent key containers and the aggregation container whatever
        // the parent-child flag is.
        super.register(subjects);
        if (parentKeyColumns != null)
        {
            for (TableColumnContainer con : parentKeyColumns)
            {
                con.register(subjects);
            }
            aggregationColumn.register(subjects);
        }

    }

    @Override
    public DOMEditController getEditController()
    {
        // Created once and cached in the editController field inherited from the superclass.
        if (editController == null)
            editController = new ElementAttributeElementEditController(this);
        return editController;
    }

    @Override
    public DOMDPSection createDOMDPSection(DOMUIContext context, DOMDPSectionModel model,
                                           boolean tabbed, DOMGUIController.Mode guiMode,
                                           DOMGUIController.Options... options)
    {
        return new ElementAttributeElementDPSection(context, model, guiMode);
    }

    @Override
    protected Symbol doGetSymbol()
    {
        return Symbol.createCascadingSymbol(new Symbol[]{Symbol.TRANSACTIONTYPE_16, Symbol.DEFAULT_16});
    }

    @Override
    protected void doFillXMLElement(LNElement element)
    {
        super.doFillXMLElement(element);

        // Every flag and the parent name are written unconditionally. The aggregation column is
        // written even while the factor is disabled, so a column chosen before the factor was
        // turned off is still there after a reload.
        element.setAttribute("isParentChildHierarchy", XMLUtil.toString(parentChildHierarchy));
        element.setAttribute("parentAttributeName", XMLUtil.toString(parentAttributeName));
        element.setAttribute("includeAllElement", XMLUtil.toString(includeAllElement));
        element.setAttribute("aggregationFactorEnabled", XMLUtil.toString(aggregationFactorEnabled));

        element.addChild(aggregationColumn.toXMLElement("AggregationColumn"));

        for (TableColumnContainer parentKeyColumn : parentKeyColumns)
        {
            element.addChild(parentKeyColumn.toXMLElement("ParentKeyColumn"));
        }
    }

    private void loadFromXML(DOMImportExportHandler importExport, LNElement element)
    {
        parentChildHierarchy = XMLUtil.getBoolean(element, "isParentChildHierarchy", false);
        // Missing attributes default to false, except includeAllElement, which defaults to true.
        includeAllElement = XMLUtil.getBoolean(element, "includeAllElement", true);
        parentAttributeName = XMLUtil.getStringOrNull(element, "parentAttributeName");
        aggregationFactorEnabled = XMLUtil.getBoolean(element, "aggregationFactorEnabled", false);

        // This constructor does not run the no-argument constructor, so the aggregation container
        // has to be created here before initByXML fills it.
        aggregationColumn = new TableColumnContainer();
        aggregationColumn.initByXML(importExport, element.getChild("AggregationColumn"));

        // Creates one container per ParentKeyColumn child and appends it in document order.
        for (LNElement parentCol : (List<LNElement>) (List) element.getChildren("ParentKeyColumn"))
        {
            TableColumnContainer oneCol = new TableColumnContainer();
            parentKeyColumns.add(oneCol);
            oneCol.initByXML(importExport, parentCol);
        }
    }

    /**
     * Adds the parent-child properties to the attribute controller; names it does not match fall
     * through to the superclass.
     */
    public static class ElementAttributeElementEditController extends AttributeElementEditController<ElementAttributeElement>
    {
        public static final String IS_PARENT_CHILD_HIERARCHY = "isParentChildHierarchy";
        public static final String PARENT_ATTRIBUTE_NAME = "parentAttributeName";
        public static final String PARENT_KEY_COLUMNS = "parentKeyColumns";
        public static final String AGGREGATION_FACTOR_ENABLED = "aggregationFactorEnabled";
        public static final String AGGREGATION_FACTOR_COLUMN = "aggragationFactorColumn";
        public static final String INCLUDE_ALL_ELEMENT = "includeAllElement";

        private ElementAttributeElementEditController(ElementAttributeElement node)
        {
            super(node);
        }

        @Override
        protected Object doGetValue(DOMUIContext context, ElementAttributeElement node, String propName)
        {
            if (Util.equals(propName, IS_PARENT_CHILD_HIERARCHY))
                return node.isParentChildHierarchy();
            if (Util.equals(propName, PARENT_ATTRIBUTE_NAME))
                return node.getParentAttributeName();
            // Returns the live parent key list and the aggregation container wrapped in a
            // one-element list, so the panel edits those containers directly.
            if (Util.equals(propName, PARENT_KEY_COLUMNS))
                return node.parentKeyColumns;
            if (Util.equals(propName, AGGREGATION_FACTOR_ENABLED))
                return node.isAggregationFactorEnabled();
            if (Util.equals(propName, AGGREGATION_FACTOR_COLUMN))
                return Arrays.asList(node.aggregationColumn);
            if (Util.equals(propName, INCLUDE_ALL_ELEMENT))
                return node.isIncludeAllElement();

            return super.doGetValue(context, node, propName);
        }

        @Override
        protected List<String> doSetValue(DOMUIContext context, ElementAttributeElement node, String propName, Object value)
        {
            // Scalar properties go through their setters, which fire nodeChanged only on a real
            // change. For the two column properties the value is not applied and only nodeChanged
            // fires. In every case the superclass's doSetValue runs afterwards and supplies the
            // result.
            if (Util.equals(propName, IS_PARENT_CHILD_HIERARCHY))
                node.setParentChildHierarchy(context, (Boolean) value);
            else if (Util.equals(propName, PARENT_ATTRIBUTE_NAME))
                node.setParentAttributeName(context, (String) value);
            else if (Util.equals(propName, AGGREGATION_FACTOR_ENABLED))
                node.setAggregationFactorEnabled(context, (Boolean) value);
            else if (Util.equals(propName, INCLUDE_ALL_ELEMENT))
                node.setIncludeAllElement(context, (Boolean) value);
            else if (Util.equals(propName, PARENT_KEY_COLUMNS)
                     || Util.equals(propName, AGGREGATION_FACTOR_COLUMN))
                node.nodeChanged(context);

            return super.doSetValue(context, node, propName, value);
        }

        @Override
        public boolean doIsForcedProperty(String propName)
        {
            // Both column properties are forced in addition to the superclass's forced properties.
            return Util.equals(propName, PARENT_KEY_COLUMNS)
                   || Util.equals(propName, AGGREGATION_FACTOR_COLUMN)
                   || super.doIsForcedProperty(propName);
        }

        @Override
        protected UserActionList doGetUserActionList(ElementAttributeElement node, DOMExplorerDetailSection section)
        {
            // This element offers no user actions.
            return UserActionList.EMPTY_USER_ACTION_LIST;
        }
    }
}
