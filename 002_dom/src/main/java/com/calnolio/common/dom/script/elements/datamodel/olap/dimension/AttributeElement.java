/*
 * Models one attribute of a dimension: its key columns and optional name column taken from JDBC
 * data-model tables, an optional sort attribute, hierarchy and aggregation flags, and
 * relationships to other attributes. The element is written to and read from XML. References to
 * tables and attributes are stored as element IDs and filled in later through reference setters
 * registered with the import handler. As a DOMNodeListener it follows the nodes it points at, so
 * that deleting or changing them clears stale references, and it converts itself into
 * ASSLAttribute objects for export. A nested edit controller exposes the settings to the detail
 * panel as named properties, and a creation configuration links each new attribute to its
 * dimension's key attribute.
 */
package com.calnolio.common.dom.script.elements.datamodel.olap.dimension;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.AbstractDOMLeafEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.script.elements.datamodel.jdbc.JDBCDataModelTableElement;
import com.calnolio.common.dom.script.sections.datamodel.AttributeElementDPSection;
import com.calnolio.common.dom.script.util.InternalScriptUtil;
import com.calnolio.lisa.dependency.DependentObject;
import com.calnolio.lisa.olap.xmla.assl.ASSLAttribute;
import com.calnolio.lisa.olap.xmla.assl.SQLTable;
import com.calnolio.lisa.util.Resources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_util.StringUtil;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Besides the listener role, attributeRelations form a directed graph between attributes;
 * isDependent walks it for reachability and getRedundantRelations walks it for attributes reached
 * twice.
 */
public class AttributeElement
        extends AbstractDimensionMember
        implements DOMNodeListener, DependentObject<AttributeElement>
{
    /**
     * The ASSL key column list and the XML KeyColumn children keep this order. An empty list is
     * reported by validateNode.
     */
    protected List<TableColumnContainer> keyColumns = new ArrayList<TableColumnContainer>();
    /**
     * Both constructors create this container, so it exists even when no name column is chosen; in
     * that case it simply has no table.
     */
    protected TableColumnContainer nameColumn;
    /**
     * Outgoing relationship edges of this attribute. addAttributeRelation keeps one entry per
     * target, but entries read from XML are added without that check.
     */
    protected List<AttributeRelationshipContainer> attributeRelations =
            new ArrayList<AttributeRelationshipContainer>();

    /**
     * When this is false the sort attribute is cleared by setSortedByAttribute and is not written
     * to XML.
     */
    private boolean sortedByAttribute;
    /**
     * Resolved after XML import by a reference setter, so it can still be null right after the XML
     * constructor returns.
     */
    private AttributeElement sortAttribute;
    /**
     * The defaults (enabled true, visible false, aggregatable true) are the same in the no-arg
     * constructor and in initFromXML, so new and imported elements agree.
     */
    private boolean attributeHierarchyEnabled;
    private boolean attributeHierarchyVisible;
    private boolean aggregatable;
    /**
     * Created lazily by getEditController, so each element owns at most one controller.
     */
    protected DOMEditController editController;

    /**
     * Starts with no key columns, an empty name container and no relationships.
     */
    public AttributeElement()
    {
        this.nameColumn = new TableColumnContainer();
        this.sortedByAttribute = false;
        this.sortAttribute = null;
        this.attributeHierarchyEnabled = true;
        this.attributeHierarchyVisible = false;
        this.aggregatable = true;
    }

    /**
     * The base class reads its own state first; references to other nodes in the XML are only
     * queued here and set once the import resolves them.
     */
    public AttributeElement(DOMImportExportHandler importExportHandler, LNElement element)
    {
        super(importExportHandler, element);
        initFromXML(importExportHandler, element);
    }

    @NotNull
    public Data getTypeName()
    {
        return UIText.DE("Attribut");
    }

    /**
     * Rows are shown in blue while the owning dimension is activated and in gray otherwise.
     */
    public int getRowFormatID()
    {
        return getDimensionElement().isActivated() ? Resources.FORMAT_CONTENT_BLUE : Resources.FORMAT_CONTENT_GRAY;
    }

    /**
     * Each key container is converted through sqlTables, which is looked up by the table element's
     * toString value. Example: two key columns give a list of two ASSL containers, and the result
     * is one REGULAR attribute named by toString carrying the three flags.
     */
    public List<ASSLAttribute> getASSLAttributes(Map<String, SQLTable> sqlTables)
    {
        List columnContainers = new ArrayList(this.keyColumns.size());
        for (TableColumnContainer container : this.keyColumns) {
            columnContainers.add(container.convertToASSLContainer(sqlTables));
        }
        ASSLAttribute result = new ASSLAttribute(toString(), ASSLAttribute.AttributeUsage.REGULAR, this.attributeHierarchyEnabled, this.attributeHierarchyVisible, columnContainers, this.aggregatable);


        // A name container without a table or column converts to null, and that null is what
        // setNameColumn receives.
        if (this.nameColumn != null) {
            result.setNameColumn(this.nameColumn.convertToASSLContainer(sqlTables));
        }
        return Collections.singletonList(result);
    }


    /**
     * Appends messages and never throws, so several problems can be reported in one call.
     */
    public void validateNode(List<Data> validationMessages)
    {
        if (this.keyColumns.isEmpty()) {
            validationMessages.add(UIText.DE("Bitte wählen Sie eine Tabelle für den Schlüssel!"));
        }
        // The loop stops at the first blank column, so at most one column message is added however
        // many key columns are empty.
        for (TableColumnContainer container : this.keyColumns) {
            if (StringUtil.trimToNull(container.getColumn()) == null) {
                validationMessages.add(UIText.DE("Bitte wählen Sie eine Spalte für den Schlüssel!"));
                break;
            }
        }
        // A name column is optional; it is only checked for a column once a table has been chosen.
        if ((this.nameColumn.getTableElement() != null) && (StringUtil.trimToNull(this.nameColumn.getColumn()) == null)) {
            validationMessages.add(UIText.DE("Bitte wählen Sie eine Spalte für den Namen!"));
        }
        // Turning sorting on without choosing the attribute is reported here.
        if ((this.sortedByAttribute) && (this.sortAttribute == null)) {
            validationMessages.add(UIText.DE("Bitte wählen Sie ein Attribut für die Sortierung!"));
        }
        // Every non-key attribute must be reachable from the key attribute through the
        // relationship graph; a fresh set per call lets the recursive walk stop on cycles.
        ElementAttributeElement keyAttribute = getDimensionElement().getKeyAttribute();
        // Example: key attribute K relates to A and A relates to this attribute B.
        // K.isDependent(B, {}, true) finds A, recurses into A, finds B and returns true, so no
        // message is added.
        if ((!Util.equals(this, keyAttribute)) && (!keyAttribute.isDependent(this, new HashSet(), true))) {
            validationMessages.add(UIText.DE("Das Attribut ist nicht über Attributbeziehungen vom Elementattribut aus erreichbar!"));
        }
    }

    public int getKeyColumnCount()
    {
        return this.keyColumns.size();
    }

    /**
     * Clears every reference this element holds to the deleted node: the sort attribute, the
     * tables in key and name containers, and one relationship.
     */
    public void nodeKilled(DOMExecutionContext domContext, AbstractDOMNode deletedNode, AbstractDOMNode parent)
    {
        if (Util.equals(deletedNode, this.sortAttribute))
        {
            setSortAttribute(domContext, null);
        }
        for (TableColumnContainer container : this.keyColumns) {
            container.handleNodeKilled(domContext, deletedNode);
        }
        if (this.nameColumn != null) {
            this.nameColumn.handleNodeKilled(domContext, deletedNode);
        }
        // An explicit iterator is needed so that the matching entry can be removed during the
        // traversal; the loop ends after the first match, so only one relationship is removed.
        for (Iterator iter = this.attributeRelations.iterator(); iter.hasNext();) {
            AttributeRelationshipContainer relationship = (AttributeRelationshipContainer)iter.next();


            if (Util.equals(relationship.getAttribute(), deletedNode))
            {
                iter.remove();
                // A removed relationship can make other attributes unreachable from the key
                // attribute, so the parent is validated again.
                domContext.getNodeValidationManager().scheduleValidation(parent);

                break;
            }
        }
    }

    /**
     * Which subject changed is ignored; any change makes the key and name columns be checked again
     * against the current data model.
     */
    public void subjectChanged(DOMExecutionContext context, DOMNodeListener.Subject changedNode)
    {
        refreshColumns(context);
    }

    /**
     * Collects the subjects this listener follows: sort attribute, container tables, relation
     * targets, the parent and, once attached, the OLAP data model element. listenerModified is
     * called in parentChanged, setSortedByAttribute, setTable and the import finalizer, where this
     * set can change.
     */
    public void register(Set<DOMNodeListener.Subject> relatedNodes)
    {
        relatedNodes.add(this.sortAttribute);
        for (TableColumnContainer container : this.keyColumns) {
            container.register(relatedNodes);
        }
        this.nameColumn.register(relatedNodes);
        for (AttributeRelationshipContainer relation : this.attributeRelations) {
            relatedNodes.add(relation.getAttribute());
        }
        relatedNodes.add(getParent());
        // The OLAP data model element is only looked up once the node is attached to a root node.
        if (getDOMRootNode() != null) {
            relatedNodes.add(getOLAPDataModelElement());
        }
    }

    /**
     * The container is an inner class, so it is bound to this attribute and reports its changes
     * through it.
     */
    public TableColumnContainer createNewContainer(DOMUIContext context, JDBCDataModelTableElement tableElement)
    {
        return new TableColumnContainer(context, tableElement);
    }

    /**
     * Checks direct relationships only, because recursive is false.
     */
    public boolean isDependent(AttributeElement element)
    {
        Set checkedAttributes = new HashSet();

        return isDependent(element, checkedAttributes, false);
    }

    /**
     * Depth-first search over the relationship graph. checkedAttributes is shared across the
     * recursion so each attribute is expanded once. Example: this→A and A→this, searching for X: A
     * is added and expanded, this is then added and expanded, A is skipped, and the result is
     * false instead of endless recursion.
     */
    public boolean isDependent(AttributeElement element, Set<AttributeElement> checkedAttributes, boolean recursive)
    {
        for (AttributeRelationshipContainer container : this.attributeRelations) {
            AttributeElement relationAttribute = container.getAttribute();

            // An attribute already visited on another path is neither compared nor expanded again.
            if (checkedAttributes.contains(relationAttribute))
            {
                continue;
            }
            if (Util.equals(relationAttribute, element)) {
                return true;
            }
            checkedAttributes.add(relationAttribute);

            // A relationship with no resolved attribute is compared but not followed.
            if ((recursive) && (relationAttribute != null) &&
                    (relationAttribute.isDependent(element, checkedAttributes, recursive))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reports every attribute reached a second time while walking the graph from this attribute;
     * the caller seeds checkedAttributes. Example: this→A, this→B and A→B. Visiting A adds A, A's
     * walk adds B, then this→B meets B again and B is returned.
     */
    public Set<AttributeElement> getRedundantRelations(Set<AttributeElement> checkedAttributes)
    {
        Set redundantRelations = new HashSet();
        for (AttributeRelationshipContainer container : this.attributeRelations) {
            AttributeElement relationAttribute = container.getAttribute();

            // Because the set is shared, the second visit is caught even when it happens in a
            // different branch of the walk.
            if (checkedAttributes.contains(relationAttribute)) {
                redundantRelations.add(relationAttribute);
            } else if (relationAttribute != null) {
                checkedAttributes.add(relationAttribute);
                redundantRelations.addAll(relationAttribute.getRedundantRelations(checkedAttributes));
            }
        }
        return redundantRelations;
    }

    /**
     * The controller is created on first use and reused afterwards.
     */
    public DOMEditController getEditController()
    {
        if (this.editController == null) {
            this.editController = new AttributeElementEditController(this);
        }
        return this.editController;
    }

    /**
     * The tabbed flag and options are not passed on; only the context, model and default mode
     * reach the section.
     */
    public DOMDPSection createDOMDPSection(DOMUIContext domContext, DOMDPSectionModel sectionModel, boolean tabbed, DOMGUIController.Mode defaultMode, DOMGUIController.Options... options)
    {
        return new AttributeElementDPSection(domContext, sectionModel, defaultMode);
    }

    /**
     * Adds a relationship to relatedAttribute unless one to it already exists, in which case
     * nothing is changed or validated.
     */
    public void addAttributeRelation(DOMExecutionContext context, AttributeElement relatedAttribute)
    {
        for (AttributeRelationshipContainer relatedAttributeContainer : this.attributeRelations) {
            if (Util.equals(relatedAttributeContainer.getAttribute(), relatedAttribute)) {
                return;
            }
        }

        this.attributeRelations.add(new AttributeRelationshipContainer(relatedAttribute));

        // A new edge can change which attributes are reachable from the key attribute, so all
        // attributes of the dimension and the dimension itself are validated again.
        nodeChanged(context);
        revalidateAttributeRelations(context);
    }

    /**
     * Reports DOMVersion.V8_1 as the least DOM version in which this element type is available.
     */
    protected DOMVersion getLeastAvailableElementVersion()
    {
        return DOMVersion.V8_1;
    }

    /**
     * The listener registration is refreshed because the parent and the OLAP data model element
     * are among the subjects reported by register.
     */
    protected void parentChanged(DOMExecutionContext domContext, AbstractDOMNode oldParent, AbstractDOMNode newParent)
    {
        domContext.getDOMListenerManager().listenerModified(this);
        super.parentChanged(domContext, oldParent, newParent);
    }

    /**
     * The same symbol is passed by NewAttributeElementConfiguration for new attributes.
     */
    protected Symbol doGetSymbol()
    {
        return Symbol.TRANSACTIONTYPE_16;
    }

    protected boolean isSortedByAttribute()
    {
        return this.sortedByAttribute;
    }

    /**
     * No-op when the flag does not change, so no change event is fired for repeated sets.
     */
    protected void setSortedByAttribute(DOMUIContext context, boolean sortedByAttribute)
    {
        if (this.sortedByAttribute == sortedByAttribute) {
            return;
        }
        this.sortedByAttribute = sortedByAttribute;
        // Switching sorting off also drops the chosen sort attribute, so the two fields never
        // disagree after this call.
        if (!this.sortedByAttribute) {
            setSortAttribute(context, null);
        }
        nodeChanged(context);

        // The sort attribute is a listened subject, so the listener set is refreshed after it may
        // have been cleared.
        context.getDOMListenerManager().listenerModified(this);
    }

    protected boolean attributeHierarchyEnabled()
    {
        return this.attributeHierarchyEnabled;
    }

    /**
     * Like the other flag setters, fires nodeChanged only when the value really changes.
     */
    protected void setAttributeHierarchyEnabled(DOMUIContext context, boolean enabled)
    {
        if (this.attributeHierarchyEnabled == enabled) {
            return;
        }
        this.attributeHierarchyEnabled = enabled;
        nodeChanged(context);
    }

    /**
     * The live list is returned, not a copy. doSetValue ignores the passed value for this property
     * and only signals the change, so edits live in this list itself.
     */
    protected List<AttributeRelationshipContainer> getAttributeRelations()
    {
        return this.attributeRelations;
    }

    protected List<TableColumnContainer> getKeyColumns()
    {
        return this.keyColumns;
    }

    protected TableColumnContainer getNameColumn()
    {
        return this.nameColumn;
    }

    protected boolean attributeHierarchyVisible()
    {
        return this.attributeHierarchyVisible;
    }

    protected void setAttributeHierarchyVisible(DOMUIContext context, boolean visible)
    {
        if (this.attributeHierarchyVisible == visible) {
            return;
        }
        this.attributeHierarchyVisible = visible;
        nodeChanged(context);
    }

    public boolean isAggregatable()
    {
        return this.aggregatable;
    }

    public void setAggregatable(DOMUIContext context, boolean aggregatable)
    {
        if (this.aggregatable == aggregatable) {
            return;
        }
        this.aggregatable = aggregatable;
        nodeChanged(context);
    }

    protected AttributeElement getSortAttribute()
    {
        return this.sortAttribute;
    }

    /**
     * Null is allowed and clears the sort attribute; nodeChanged fires only when the reference
     * actually changes.
     */
    protected void setSortAttribute(DOMExecutionContext context, @Nullable AttributeElement sortAttribute)
    {
        if (!Util.equals(this.sortAttribute, sortAttribute)) {
            this.sortAttribute = sortAttribute;
            nodeChanged(context);
        }
    }

    /**
     * Flags are written as XML attributes, then the name column, the key columns in order, and the
     * relationships as child elements.
     */
    protected void doFillXMLElement(LNElement element)
    {
        element.setAttribute("isSortedByAttribute", XMLUtil.toString(this.sortedByAttribute));
        // The ID is written only while sorting is on and an attribute is chosen, so a disabled
        // sort loses its attribute on the next load.
        if ((this.sortedByAttribute) &&
                (this.sortAttribute != null)) {
            element.setAttribute("sortAttributeID", XMLUtil.toString(this.sortAttribute.getElementID()));
        }
        element.setAttribute("attributeHierarchyEnabled", XMLUtil.toString(this.attributeHierarchyEnabled));
        element.setAttribute("attributeHierarchyVisible", XMLUtil.toString(this.attributeHierarchyVisible));
        element.setAttribute("isAggregatable", XMLUtil.toString(this.aggregatable));

        // The name column child is always written; with no table it is an empty element, which
        // initByXML reads back as an empty container.
        element.addChild(this.nameColumn.toXMLElement("NameColumn"));
        for (TableColumnContainer container : this.keyColumns) {
            element.addChild(container.toXMLElement("KeyColumn"));
        }
        // Relationships whose attribute is null are left out, so unresolved edges do not survive a
        // save.
        for (AttributeRelationshipContainer relationship : this.attributeRelations) {

            if (relationship.getAttribute() != null)
            {
                element.addChild(relationship.toXMLElement("AttributeRelationship"));
            }
        }
    }

    /**
     * Schedules validation rather than validating at once, for every attribute of the dimension
     * and then for the dimension.
     */
    protected void revalidateAttributeRelations(DOMExecutionContext context)
    {
        AnalysisServicesDimensionElement dimension = getDimensionElement();


        // All attributes are included because the reachability check in validateNode of any of
        // them can depend on the changed relationships.
        for (Iterator it = dimension.attributeIterator(); it.hasNext(); ) {
            AttributeElement element = (AttributeElement)it.next();
            context.getNodeValidationManager().scheduleValidation(element);
        }

        context.getNodeValidationManager().scheduleValidation(dimension);
    }

    /**
     * Reads the flags with the same defaults as the no-arg constructor and rebuilds the
     * containers; node references are set only by the queued reference setters.
     */
    private void initFromXML(DOMImportExportHandler importExportHandler, LNElement element)
    {
        // A missing attribute counts as false, so elements saved without this flag are not sorted.
        this.sortedByAttribute = XMLUtil.getBoolean(element, "isSortedByAttribute", false);
        UUID attrElementID = XMLUtil.getUUIDOrNull(element, "sortAttributeID");
        if (attrElementID != null) {
            importExportHandler.addReferenceSetter(attrElementID,
                    new DOMImportExportHandler.DefaultReferenceSetter() {
                        public void setReference(DOMNode node) {
                            AttributeElement.this.sortAttribute = ((AttributeElement)node);
                        }
                    });
        }
        // Missing flags fall back to enabled, not visible and aggregatable.
        this.attributeHierarchyEnabled = XMLUtil.getBoolean(element, "attributeHierarchyEnabled", true);
        this.attributeHierarchyVisible = XMLUtil.getBoolean(element, "attributeHierarchyVisible", false);

        this.aggregatable = XMLUtil.getBoolean(element, "isAggregatable", true);


        // initByXML accepts a null child, so a missing NameColumn element still gives an empty
        // container.
        this.nameColumn = new TableColumnContainer();
        this.nameColumn.initByXML(importExportHandler, element.getChild("NameColumn"));


        // getChildren returns an untyped list, so it is cast to a list of LNElement.
        for (LNElement columnElement : (List<LNElement>) (List) element.getChildren("KeyColumn")) {
            TableColumnContainer container = new TableColumnContainer();
            this.keyColumns.add(container);
            container.initByXML(importExportHandler, columnElement);
        }

        for (LNElement attributeRelationElement : (List<LNElement>) (List) element.getChildren("AttributeRelationship")) {
            this.attributeRelations.add(new AttributeRelationshipContainer(importExportHandler, attributeRelationElement, this));
        }

        // Runs once the whole import has finished, when references are resolved and columns can be
        // checked.
        importExportHandler.addImportFinalizer(new DOMImportExportHandler.DOMImportFinalizer() {
            public void importFinished(DOMImportExportHandler.ImportType importType, AbstractDOMRootNode node)
            {
                // After a copy, the pasted element checks its tables against its own JDBC data
                // model, drops tables from another model and unknown columns, and refreshes its
                // listener registration.
                if (importType == DOMImportExportHandler.ImportType.PasteAfterCopy) {
                    AttributeElement.this.refreshColumns(importExportHandler.getDOMExecutionContext());
                    importExportHandler.getDOMExecutionContext().getDOMListenerManager().listenerModified(AttributeElement.this);
                } else if (importType == DOMImportExportHandler.ImportType.PasteAfterCut) {
                    // The execution context is cast to DOMUIContext to reach the current section.
                    AttributeElement restored = (AttributeElement)((DOMUIContext)importExportHandler.getDOMExecutionContext()).getCurrentDOMSection().findNode(AttributeElement.this.getElementID());


                    restored.refreshColumns(importExportHandler.getDOMExecutionContext());

                    importExportHandler.getDOMExecutionContext().getDOMListenerManager().listenerModified(restored);
                }
            }
        });
    }

    /**
     * Checks every key container and then the name container against the current JDBC data model.
     */
    private void refreshColumns(DOMExecutionContext context) {
        for (TableColumnContainer container : this.keyColumns) {
            container.validateColumns(context);
        }
        if (this.nameColumn != null)
            this.nameColumn.validateColumns(context);
    }

    /**
     * An inner class: its setters call nodeChanged and listenerModified of the enclosing
     * attribute, so each container belongs to exactly one AttributeElement.
     */
    public class TableColumnContainer
    {
        private JDBCDataModelTableElement table;
        private String columnName;

        protected TableColumnContainer()
        {
        }

        protected TableColumnContainer(DOMUIContext domContext, JDBCDataModelTableElement tableElement)
        {
            setTable(domContext, tableElement);
        }

        /**
         * A null element leaves the container empty. The table is set later by the reference
         * setter.
         */
        protected void initByXML(DOMImportExportHandler importExportHandler, LNElement element)
        {
            if (element != null) {
                UUID tableID = XMLUtil.getUUIDOrNull(element, "tableID");
                if (tableID != null) {
                    importExportHandler.addReferenceSetter(tableID,
                            new DOMImportExportHandler.DefaultReferenceSetter() {
                                public void setReference(DOMNode node) {
                                    AttributeElement.TableColumnContainer.this.table = ((JDBCDataModelTableElement)node);
                                }
                            });
                    // The column name is read only when a table ID is present, matching
                    // toXMLElement, which writes both or neither.
                    this.columnName = XMLUtil.getStringOrNull(element, "column");
                }
            }
        }

        public JDBCDataModelTableElement getTableElement()
        {
            return this.table;
        }

        /**
         * Changing to another table keeps the column name; validateColumns later drops it if the
         * new table lacks that column.
         */
        public void setTable(DOMExecutionContext context, @Nullable JDBCDataModelTableElement tableElement)
        {
            if (Util.equals(this.table, tableElement)) {
                return;
            }
            this.table = tableElement;
            // Without a table a column name has no meaning, so it is cleared with it.
            if (tableElement == null) {
                this.columnName = null;
            }
            nodeChanged(context);
            // The table is a listened subject, so the enclosing attribute's registration is
            // refreshed.
            context.getDOMListenerManager().listenerModified(AttributeElement.this);
        }

        public String getColumn()
        {
            return this.columnName;
        }

        /**
         * Only fires nodeChanged; the column is not a listened subject, so no listener refresh is
         * needed.
         */
        public void setColumn(DOMUIContext context, String column)
        {
            if (Util.equals(this.columnName, column)) {
                return;
            }
            this.columnName = column;
            nodeChanged(context);
        }

        /**
         * Returns null when no table is chosen or the column name is empty.
         */
        public ASSLAttribute.TableColumnContainer convertToASSLContainer(Map<String, SQLTable> sqlTables)
        {
            if ((this.table == null) || (StringUtil.isEmpty(this.columnName))) {
                return null;
            }


            // The map key is the table element's toString value, so sqlTables must be keyed the
            // same way.
            SQLTable assl = sqlTables.get(getTableElement().toString());

            return new ASSLAttribute.TableColumnContainer(assl, assl.getColumn(this.columnName));
        }

        /**
         * Without a table an empty element is written, so the column is only saved together with
         * its table.
         */
        LNElement toXMLElement(String elementName)
        {
            LNElement element = new LNElement(elementName);
            if (this.table != null) {
                element.setAttribute("tableID", XMLUtil.toString(this.table.getElementID()));
                // The column is written even when it is still null.
                element.setAttribute("column", XMLUtil.toString(this.columnName));
            }
            return element;
        }

        /**
         * Drops the table when it belongs to another JDBC data model than the enclosing attribute,
         * then drops the column when the current table does not list it.
         */
        void validateColumns(DOMExecutionContext context)
        {
            if (this.table != null) {
                // setTable(null) also clears the column and fires change and listener events.
                if (!Util.equals(this.table.getJDBCDataModelElement(), AttributeElement.this.getJDBCDataModelElement())) {
                    setTable(context, null);
                }
            }
            // The column check runs after the table check, so it sees the possibly cleared table;
            // the column is cleared directly without a nodeChanged call.
            if (!InternalScriptUtil.getColumns(getTableElement()).contains(this.columnName)) {
                this.columnName = null;
            }
        }

        /**
         * Clears the table through setTable, which also clears the column and fires the change
         * events.
         */
        void handleNodeKilled(DOMExecutionContext context, AbstractDOMNode deletedNode)
        {
            if (Util.equals(this.table, deletedNode))
                setTable(context, null);
        }

        /**
         * Adds the current table, which may be null when none is chosen.
         */
        public void register(Set<DOMNodeListener.Subject> relatedNodes)
        {
            relatedNodes.add(this.table);
        }
    }

    /**
     * A static nested class holding the target attribute of one relationship and its optional
     * name.
     */
    public static class AttributeRelationshipContainer
    {
        private AttributeElement attribute;
        private String relationshipName;

        public AttributeRelationshipContainer(AttributeElement attribute)
        {
            setAttribute(attribute);
        }

        /**
         * A null element leaves the relationship empty; the attribute itself is set later by the
         * reference setter.
         */
        public AttributeRelationshipContainer(DOMImportExportHandler importExportHandler, LNElement element, AttributeElement topAttribute)
        {
            if (element != null) {
                UUID attributeID = XMLUtil.getUUIDOrNull(element, "attributeID");
                if (attributeID != null) {
                    importExportHandler.addReferenceSetter(attributeID,
                            new DOMImportExportHandler.DefaultReferenceSetter() {
                                public void setReference(DOMNode node) {
                                    AttributeElement.AttributeRelationshipContainer.this.attribute = ((AttributeElement)node);
                                }
                            });
                }
                // Unlike the table container, the name is read even when no attribute ID is
                // present.
                this.relationshipName = XMLUtil.getStringOrNull(element, "relationshipName");
            }
        }

        public AttributeElement getAttribute()
        {
            return this.attribute;
        }

        /**
         * Clearing the attribute also drops the relationship name; setting another attribute keeps
         * it.
         */
        public void setAttribute(AttributeElement attribute)
        {
            if (Util.equals(this.attribute, attribute)) {
                return;
            }
            this.attribute = attribute;
            if (attribute == null) {
                this.relationshipName = null;
            }
        }

        public String getRelationshipName()
        {
            return this.relationshipName;
        }

        /**
         * Surrounding whitespace is trimmed, and a blank name is stored as null.
         */
        public void setRelationshipName(String relationshipName)
        {
            this.relationshipName = StringUtil.trimToNull(relationshipName);
        }

        /**
         * The name is written only together with the attribute ID; without an attribute the
         * element is empty.
         */
        LNElement toXMLElement(String elementName)
        {
            LNElement element = new LNElement(elementName);
            if (this.attribute != null) {
                element.setAttribute("attributeID", XMLUtil.toString(this.attribute.getElementID()));
                element.setAttribute("relationshipName", XMLUtil.toString(this.relationshipName));
            }
            return element;
        }
    }

    /**
     * Maps the property keys below to getters and setters of the subject; the string literals in
     * doGetValue and doSetValue have the same values as these constants.
     */
    public static class AttributeElementEditController<T extends AttributeElement>
            extends AbstractDOMLeafEditController<T>
    {
        public static final String KEY_COLUMNS = "keyColumns";
        public static final String NAME_COLUMN = "nameColumn";
        public static final String IS_SORTED_BY_ATTRIBUTE = "isSortedByAttribute";
        public static final String SORT_ATTRIBUTE = "sortAttribute";
        public static final String JDBC_DATA_MODEL = "jdbcDataModel";
        public static final String HIERARCHY_ENABLED = "hierarchyEnabled";
        public static final String HIERARCHY_VISIBLE = "hierarchyVisible";
        public static final String AGGREGATABLE = "aggregatable";
        public static final String DIMENSION = "dimension";
        public static final String ATTRIBUTE_RELATIONS = "attributeRelations";

        public AttributeElementEditController(T subject)
        {
            super(subject);
        }

        /**
         * Unknown property keys return null.
         */
        protected Object doGetValue(DOMUIContext context, T subject, String property)
        {
            Object value = null;
            if (Util.equals(property, "keyColumns")) {
                value = subject.getKeyColumns();
            } else if (Util.equals(property, "nameColumn")) {
                // The single name container is wrapped in a one-element list so it can be shown in
                // the same way as the key column list.
                value = Arrays.asList(new TableColumnContainer[] { subject.getNameColumn() });
            } else if (Util.equals(property, "isSortedByAttribute")) {
                value = Boolean.valueOf(subject.isSortedByAttribute());
            } else if (Util.equals(property, "sortAttribute")) {
                value = subject.getSortAttribute();
            } else if (Util.equals(property, "hierarchyEnabled")) {
                value = Boolean.valueOf(subject.attributeHierarchyEnabled());
            } else if (Util.equals(property, "hierarchyVisible")) {
                value = Boolean.valueOf(subject.attributeHierarchyVisible());
            } else if (Util.equals(property, "aggregatable")) {
                value = Boolean.valueOf(subject.isAggregatable());
            } else if (Util.equals(property, "jdbcDataModel")) {
                value = subject.getJDBCDataModelElement();
            } else if (Util.equals(property, "dimension")) {
                value = subject.getDimensionElement();
            } else if (Util.equals(property, "attributeRelations")) {
                value = subject.getAttributeRelations();
            }
            return value;
        }

        /**
         * Returns a one-element list naming the property that was set.
         */
        protected List<String> doSetValue(DOMUIContext context, T subject, String property, Object value)
        {
            if (Util.equals(property, "isSortedByAttribute")) {
                subject.setSortedByAttribute(context, ((Boolean)value).booleanValue());
            } else if (Util.equals(property, "sortAttribute")) {
                subject.setSortAttribute(context, (AttributeElement)value);
            } else if (Util.equals(property, "hierarchyEnabled")) {
                subject.setAttributeHierarchyEnabled(context, ((Boolean)value).booleanValue());
            } else if (Util.equals(property, "hierarchyVisible")) {
                subject.setAttributeHierarchyVisible(context, ((Boolean)value).booleanValue());
            } else if (Util.equals(property, "aggregatable")) {
                subject.setAggregatable(context, ((Boolean)value).booleanValue());
            } else if ((Util.equals(property, "attributeRelations")) || (Util.equals(property, "keyColumns")) || (Util.equals(property, "nameColumn"))) {
                subject.nodeChanged(context);
                subject.revalidateAttributeRelations(context);
            }

            // Unknown keys also fall through to here and are reported as changed without touching
            // the subject.
            return Arrays.asList(new String[] { property });
        }

        /**
         * The three list properties are forced in addition to the ones the base class reports.
         */
        public boolean doIsForcedProperty(String property)
        {
            return (Util.equals(property, "attributeRelations")) || (Util.equals(property, "keyColumns")) || (Util.equals(property, "nameColumn")) || (super.doIsForcedProperty(property));
        }
    }

    /**
     * Configures attributes created through the user actions; it keeps the UI context used for the
     * follow-up calls.
     */
    static class NewAttributeElementConfiguration extends DOMUserActions.NewNodeConfiguration<AttributeElement>
    {
        private final DOMUIContext context;

        NewAttributeElementConfiguration(DOMUIContext context)
        {
            super(AttributeElement.class, UIText.DE("Attribut"), Symbol.TRANSACTIONTYPE_16);
            this.context = context;
        }

        /**
         * The new attribute gets a relationship from the dimension's key attribute, so it is
         * reachable from it and passes the reachability check in validateNode.
         */
        protected void configureNewNode(AttributeElement newNode, AbstractDOMNode parentNode)
        {
            super.configureNewNode(newNode, parentNode);
            // When the parent is the dimension itself it is used directly; otherwise the ancestors
            // of the parent are searched.
            if ((parentNode instanceof AnalysisServicesDimensionElement)) {
                AnalysisServicesDimensionElement dimension = (AnalysisServicesDimensionElement)parentNode;
                dimension.getKeyAttribute().addAttributeRelation(this.context, newNode);
            } else {
                AnalysisServicesDimensionElement dimension = getDimensionElement(parentNode);
                dimension.getKeyAttribute().addAttributeRelation(this.context, newNode);
            }
        }

        /**
         * The validation manager is told the child is gone before the node is killed, so no
         * validation is left pending for it.
         */
        protected void nodeCreationCancelled(AttributeElement newNode, AbstractDOMNode parentNode)
        {
            super.nodeCreationCancelled(newNode, parentNode);
            // Uses the stored UI context, since this callback receives no context of its own.
            this.context.getNodeValidationManager().childRemoved(parentNode, newNode);
            newNode.kill(this.context);
        }

        /**
         * Returns the nearest ancestor of the node that is an AnalysisServicesDimensionElement.
         */
        public AnalysisServicesDimensionElement getDimensionElement(AbstractDOMNode node)
        {
            // the search starts at the parent, the given node itself is not checked
            AbstractDOMNode parent = node.getParent();
            while (parent != null) {
                if ((parent instanceof AnalysisServicesDimensionElement)) {
                    return (AnalysisServicesDimensionElement)parent;
                }
                parent = parent.getParent();
            }
            // Reaching the root without such an ancestor is treated as a broken tree and raised as
            // an IllegalStateException.
            throw new IllegalStateException("snh: no AnalysisServicesDimensionElement found in Hierarchy!");
        }
    }
}
