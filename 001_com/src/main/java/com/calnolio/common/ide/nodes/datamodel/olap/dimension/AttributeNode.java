/*
 * Models one attribute of an OLAP dimension as an IDE node: its key columns, a single name column,
 * an optional sort attribute, hierarchy and aggregation flags, and relations to other attributes.
 * A node is built either fresh from an IDE context or from a persisted properties map, and
 * fillInAdditionalProperties writes the same keys back. Edits from the UI go through the property
 * change operations registered in initEditControllerProperties, each tied to one property name and
 * one field. getASSLAttributes turns the node into an ASSL attribute. Moving the node between
 * dimensions queues undoable row actions that keep the dimension key attribute's relation list in
 * step.
 */
package com.calnolio.common.ide.nodes.datamodel.olap.dimension;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.action.list.complex.AddComplexListRowAction;
import com.calnolio.common.ide.action.list.complex.RemoveComplexListRowAction;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.io.IDEVersion;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.AbstractListPropertyChangeOperation;
import com.calnolio.common.ide.nodes.AbstractNodeReferencePropertyChangeOperation;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.DefaultNodeResolver;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.datastructure.TableDefinitionNode;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.datamodel.olap.dimension.AttributeConfigurationTab;
import com.calnolio.common.ide.util.PropertyData;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.dependency.DependentObject;
import com.calnolio.lisa.olap.xmla.assl.ASSLAttribute;
import com.calnolio.lisa.olap.xmla.assl.SQLTable;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.text.VarChar;
import ln.base_util.Util;
import ln.modeling.node.NodeID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Acts as a DependentObject through its attributeRelations list, and as a node listener so it can
 * drop its sort attribute when that node is killed.
 */
public class AttributeNode extends AbstractIDENode implements DependentObject<AttributeNode>, IDENodeListener {

	// ------------------------------------------------------------------------
	// node property names
	// ------------------------------------------------------------------------

	public static final String KEY_COLUMNS = "keyColumns"; //$NON-NLS-1$
	/**
	 * Also used as the list name for the name column container and as the nested map key when
	 * persisting it.
	 */
	public static final String NAME_COLUMN = "nameColumn"; //$NON-NLS-1$
	public static final String IS_SORTED_BY_ATTRIBUTE = "isSortedByAttribute"; //$NON-NLS-1$
	public static final String SORT_ATTRIBUTE = "sortAttribute"; //$NON-NLS-1$
	public static final String JDBC_DATA_MODEL = "jdbcDataModelNode"; //$NON-NLS-1$

	public static final String HIERARCHY_ENABLED = "hierarchyEnabled"; //$NON-NLS-1$
	public static final String HIERARCHY_VISIBLE = "hierarchyVisible"; //$NON-NLS-1$

	public static final String AGGREGATABLE = "aggregatable"; //$NON-NLS-1$

	public static final String ATTRIBUTE_RELATIONS = "attributeRelations"; //$NON-NLS-1$

	// ------------------------------------------------------------------------
	// members
	// ------------------------------------------------------------------------

	private final List<TableColumnContainer> keyColumns = new ArrayList<TableColumnContainer>();
	/**
	 * When this is true, doValidate requires sortAttribute to be set, and turning it off clears
	 * sortAttribute.
	 */
	private Bool sortedByAttribute = Bool.FALSE;
	/**
	 * Reference owned by this node that is resolved on demand through a NodeResolver; it is
	 * persisted and restored by UUID under SORT_ATTRIBUTE.
	 */
	private final NodeReference<AttributeNode> sortAttribute = new NodeReference<AttributeNode>(this);
	private Bool hierarchyEnabled = Bool.TRUE;
	private Bool hierarchyVisible = Bool.FALSE;
	private Bool aggregatable = Bool.TRUE;
	/**
	 * Holds the single name column in slot 0 and is kept as a list so NameColumnChangeOperation
	 * can edit it with the generic list operation; both constructors put one container in it.
	 */
	private final List<TableColumnContainer> nameColumns;

	/**
	 * Each entry points to another AttributeNode; isDependent and getRedundantRelations walk these
	 * links as a graph.
	 */
	private final List<AttributeRelationshipContainer> attributeRelations = new ArrayList<AttributeRelationshipContainer>();

	// ------------------------------------------------------------------------
	// constructors
	// ------------------------------------------------------------------------

	public AttributeNode(IDEContext context, NewNodeConfigurationContainer configContainer) {
		// A fresh node starts with an empty name column container, so getNameColumn returns the
		// stored list entry and not a throwaway one.
		super(context, configContainer);
		nameColumns = new ArrayList<TableColumnContainer>();
		setNameColumn(new TableColumnContainer(this, NAME_COLUMN));
	}

	public AttributeNode(ImportHandler iph, Map<String, Data> propertiesMap) {
		super(iph, propertiesMap);
		sortedByAttribute = (Bool) propertiesMap.get(IS_SORTED_BY_ATTRIBUTE);
		// Restores the sort attribute reference from the UUID stored under SORT_ATTRIBUTE, in the
		// form written by fillPropertiesMap.
		sortAttribute.initByUUID(iph, propertiesMap, SORT_ATTRIBUTE, this);
		hierarchyEnabled = (Bool) propertiesMap.get(HIERARCHY_ENABLED);
		hierarchyVisible = (Bool) propertiesMap.get(HIERARCHY_VISIBLE);
		aggregatable = (Bool) propertiesMap.get(AGGREGATABLE);

		nameColumns = new ArrayList<TableColumnContainer>();
		// The name column is read from the nested map under NAME_COLUMN, matching the single map
		// written by fillInAdditionalProperties.
		setNameColumn(new TableColumnContainer(this, iph,
				PropertyData.getReadableDataMap(propertiesMap, NAME_COLUMN), NAME_COLUMN));

		// Key columns are stored as a list of maps, one per column, in order; if the key is absent
		// keyColumns stays empty, which doValidate then reports as an error.
		ReadableDataList keyProperties = (ReadableDataList) propertiesMap.get(KEY_COLUMNS);
		if (keyProperties != null) {
			TableColumnContainer container;
			for (Iterator<?> iter = keyProperties.iterator(); iter.hasNext();) {
				ReadableDataMap props = (ReadableDataMap) iter.next();
				container = new TableColumnContainer(this, iph, props, KEY_COLUMNS);
				keyColumns.add(container);
			}
		}
		// Relations are stored as a list of maps, one per related attribute; if the key is absent
		// the node has no relations.
		ReadableDataList relations = (ReadableDataList) propertiesMap.get(ATTRIBUTE_RELATIONS);
		if (relations != null) {
			for (Iterator<?> rdm = relations.iterator(); rdm.hasNext();) {
				ReadableDataMap map = (ReadableDataMap) rdm.next();
				AttributeRelationshipContainer arc = new AttributeRelationshipContainer(this, iph, map);
				attributeRelations.add(arc);
			}
		}
	}

	// ------------------------------------------------------------------------
	// public methods
	// ------------------------------------------------------------------------

	/**
	 * Registers the tab meta infos and the property change operations of
	 * the AttributeNode.
	 */
	public static void initEditControllerProperties() {
		// Registers the configuration tab and the description tab for the attribute node type.
		IDENodeEditController.ensureTabMetaInfos(IDENodeMetaInfo.NODE_ID_ATTRIBUTE_NODE,
				AttributeConfigurationTab.TAB_META_INFO,
				IDEDescriptionTab.TAB_META_INFO);

		// One operation per editable property, so the edit controller can read and write each
		// field by its property name.
		IDENodeEditController.ensurePropertyChangeOperation(
				// key columns
				new KeyColumnsChangeOperation(),
				// name column
				new NameColumnChangeOperation(),
				// is sorted by attribute
				new SortedByAttributeChangeOperation(),
				// sort attribute
				new SortAttributeChangeOperation(),
				// hierarchy enabled flag
				new HierarchyEnabledChangeOperation(),
				// hierarchy visible flag
				new HierarchyVisibleChangeOperation(),
				// aggregatable flag
				new AggregatableChangeOperation(),
				// attribute relations
				new AttributeRelationsChangeOperation());
	}

	// ------------------------------------------------------------------------
	// overriding methods
	// ------------------------------------------------------------------------

	@Override
	public NodeID getNodeMetaInfoID() {
		return IDENodeMetaInfo.NODE_ID_ATTRIBUTE_NODE;
	}

	@Override
	@NotNull
	public NodeClassType getNodeClassType() {
		return NodeClassType.ATTRIBUTE;
	}

	// ------------------------------------------------------------------------
	// additional methods
	// ------------------------------------------------------------------------

	public List<ASSLAttribute> getASSLAttributes(
			Map<String, SQLTable> tableMap, NodeResolver nodeResolver) {
		// Builds one ASSL key container per key column, in the order of keyColumns, resolving
		// tables through tableMap and nodeResolver.
		List keyContainers = new ArrayList<>(keyColumns.size());

		for (TableColumnContainer keyColumn : keyColumns) {
			keyContainers.add(keyColumn.convertToASSLContainer(tableMap, nodeResolver));
		}

		// create attribute
		ASSLAttribute attribute = new ASSLAttribute(this.toString(), ASSLAttribute.AttributeUsage.REGULAR,
				hierarchyEnabled.booleanValue(), hierarchyVisible.booleanValue(),
				keyContainers, aggregatable.booleanValue());
		// The name column is converted with the same table map and resolver; if nameColumns is
		// empty, an empty fallback container is converted.
		attribute.setNameColumn(getNameColumn().convertToASSLContainer(tableMap, nodeResolver));
		// The result always holds exactly one attribute.
		return Collections.singletonList(attribute);
	}

	public int getKeyColumnCount() {
		return keyColumns.size();
	}

	@Override
	public boolean isDependent(AttributeNode child) {
		// Checks direct relations only: a child reached only through another attribute is not
		// found.
		return isDependent(child, new HashSet<AttributeNode>(), false);
	}

	/**
	 * checkedNodes is both the visited set and the state shared by the recursion, so a cycle ends
	 * the walk. Example: A relates to B and B to C; A.isDependent(C, {}, true) skips B as not C,
	 * marks it, recurses into B and matches C, giving true; with recursive false the answer is
	 * false.
	 */
	public boolean isDependent(AttributeNode child, Set<AttributeNode> checkedNodes, boolean recursive) {
		NodeResolver nodeResolver = DefaultNodeResolver.INTERNAL_NODE_RESOLVER;

		for (AttributeRelationshipContainer ar : attributeRelations) {
			AttributeNode node = ar.getAttribute(nodeResolver);
			// A node already visited is skipped, even if it is the child being looked for.
			if (checkedNodes.contains(node)) {
				continue;
			}
			if (Util.equals(node, child)) {
				return true;
			}
			checkedNodes.add(node);
			if (recursive) {
				if (node.isDependent(child, checkedNodes, true)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Depth-first walk in which any node reached a second time counts as redundant. Example: A
	 * relates to B and C, and B relates to C; from A, B is marked, then C is marked inside B, and
	 * A's own link to C finds C already checked, so the result is {C}. The caller's checkedNodes
	 * set is filled in as a side effect.
	 */
	public Set<AttributeNode> getRedundantRelations(Set<AttributeNode> checkedNodes, NodeResolver nodeResolver) {
		Set<AttributeNode> result = new HashSet<AttributeNode>();
		for (AttributeRelationshipContainer ar : attributeRelations) {
			AttributeNode node = ar.getAttribute(nodeResolver);
			if (checkedNodes.contains(node)) {
				result.add(node);
				continue;
			}
			checkedNodes.add(node);
			result.addAll(node.getRedundantRelations(checkedNodes, nodeResolver));
		}
		return result;
	}

	public List<AttributeRelationshipContainer> getAttributeRelations() {
		// Read-only view; changes go through AttributeRelationsChangeOperation, which works on the
		// raw list.
		return Collections.unmodifiableList(attributeRelations);
	}

	public List<TableColumnContainer> getKeyColumns() {
		// Read-only view; KeyColumnsChangeOperation edits the underlying list.
		return Collections.unmodifiableList(keyColumns);
	}

	public Bool isAggregatable() {
		return aggregatable;
	}

	public void setAggregatable(Bool aggregatable) {
		this.aggregatable = aggregatable;
	}

	@Override
	public void nodeKilled(IDEContext context, IDENodeKillContext nodeKillContext) {
		// reset the sort attribute if it points to the killed node
		if (sortAttribute.pointsToNode(nodeKillContext.getDashboardDataKey())) {
			PropertyChangeAction.executeWithCurrentAction(context, this, SORT_ATTRIBUTE, null);
		}
	}

	@Override
	public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext replaceContext) {
		throw new UnsupportedOperationException("snh - not implemented yet: nodeKeyChanged");
	}

	@Override
	public void nodeChanged(IDEContext context, @NotNull IDENode node, PropertyChangeEvent event) {
		// do nothing
	}

	@Override
	public NodeClassSet getSupportedNodeClasses() {
		// Only killed or changed AttributeNodes are delivered to this listener.
		return NodeClassSet.of(AttributeNode.class);
	}

	// ------------------------------------------------------------------------
	// public methods
	// ------------------------------------------------------------------------

	public AnalysisServicesDimensionNode getDimensionNode() {
		// Walks up the parent chain starting at this node and throws IllegalStateException if the
		// root is reached without passing a dimension node.
		AbstractIDENode currentNode = this;
		while (!(currentNode instanceof AnalysisServicesDimensionNode)) {
			if ((currentNode = currentNode.getParent()) == null) {
				throw new IllegalStateException("node outside of dimension!");
			}
		}
		return (AnalysisServicesDimensionNode) currentNode;
	}

	public List<TableColumnContainer> getNameColumnList() {
		// Returns the live list, unlike getKeyColumns; callers can change the stored name column
		// through it.
		return nameColumns;
	}

	// ------------------------------------------------------------------------
	// package protected methods
	// ------------------------------------------------------------------------

	TableColumnContainer getNameColumn() {
		// Never returns null. The fallback for an empty list is a new container that is not added
		// to nameColumns, so changes made to it are not kept.
		return nameColumns.isEmpty() ? new TableColumnContainer(this, NAME_COLUMN) : nameColumns.get(0);
	}

	// ------------------------------------------------------------------------
	// protected overriding methods
	// ------------------------------------------------------------------------

	@Override
	protected void parentChanged(@Nullable
								 IDEContext context, AbstractIDENode oldParent, AbstractIDENode newParent) {
		// The base class runs first; the relation update below reads getParent() as a dimension
		// node.
		super.parentChanged(context, oldParent, newParent);
		// Without a context, no relation actions are queued.
		if (context != null) {
			NodeResolver nodeResolver = context.getExternalAccessManager().getNodeResolver();
			// The parent must be an AnalysisServicesDimensionNode, or the cast fails. The new
			// relation row is appended at index size(), at the end of the key attribute's relation
			// list.
			if (newParent != null) {
				// new parent ==> add relation to its key attribute
				ElementAttributeNode keyAttribute = ((AnalysisServicesDimensionNode) getParent())
						.getKeyAttribute(nodeResolver);
				AddComplexListRowAction action = new AddComplexListRowAction<>(keyAttribute,
						ATTRIBUTE_RELATIONS, new AttributeRelationshipContainer(keyAttribute,
						nodeResolver, this), keyAttribute.getAttributeRelations().size());
				// The row action goes to the action handler instead of being applied directly, so
				// it takes part in undo together with the move.
				context.getActionHandler().executeAfterUndoAfterCurrentAction(context, action);
			}
			if (oldParent != null) {
				// old parent ==> remove relation from its key attribute
				ElementAttributeNode keyAttribute = ((AnalysisServicesDimensionNode) oldParent)
						.getKeyAttribute(nodeResolver);
				// The index is -1 when the old key attribute has no relation to this node, and
				// then nothing is removed.
				int index = findRelationIndex(keyAttribute, oldParent, nodeResolver);
				if (index > -1) {
					RemoveComplexListRowAction action = new RemoveComplexListRowAction<>(keyAttribute,
							ATTRIBUTE_RELATIONS, index);
					context.getActionHandler().executeAfterUndoAfterCurrentAction(context, action);
				}
			}
		}
	}

	@Override
	protected void doValidate(ValidationResult result, IDEExternalAccessManager externalAccessManager) {
		// With no key columns at all, the per-column checks below have nothing to report, so this
		// is the only key error.
		if (keyColumns.isEmpty()) {
			result.error(UIText.DE("Bitte wählen Sie eine Tabelle für den Schlüssel!"));
		}

		{
			NodeResolver nodeResolver = externalAccessManager.getNodeResolver();

			// Collects the tables used by key columns that do not support SQL. A set is used so a
			// table shared by several columns is reported once.
			Set<TableDefinitionNode> problems = keyColumns.stream()
					.map(tableColumn -> tableColumn.getTableReference().getNode(nodeResolver))
					.filter(tableDefinitionNode -> !TableDefinitionNode.isSQLSupported(tableDefinitionNode, nodeResolver))
					.collect(HashSet::new, Set::add, Set::addAll);

			// all key columns set?
			for (TableColumnContainer keyColumn : keyColumns) {
				// The break keeps this to one error, however many key columns lack a column.
				if (keyColumn.getColumn().isNIL()) {
					result.error(UIText.DE("Bitte wählen Sie eine Spalte für den Schlüssel!"));
					break;
				}
			}

			{
				// name column set?

				TableDefinitionNode tableDefinitionNode = getNameColumn().getTableReference()
						.getNode(nodeResolver);
				// The name column is checked only once a table is chosen. An unsupported table
				// joins the same problem set, so it is not reported twice if a key column also
				// uses it.
				if (tableDefinitionNode != null) {
					if (TableDefinitionNode.isSQLSupported(tableDefinitionNode, nodeResolver)) {
						if (getNameColumn().getColumn() == null || getNameColumn().getColumn().isNIL()) {
							result.error(UIText.DE("Bitte wählen Sie eine Spalte für den Namen!"));
						}
					} else {
						problems.add(tableDefinitionNode);
					}
				}
			}

			// Reports one error per distinct unsupported table, naming the table.
			problems.forEach(tableDefinitionNode -> result.error(
					UIText.textDE("Das Element '%1' kann in diesem Kontext nicht verwendet werden!")
							.param("%1", tableDefinitionNode.getName())
							.build()));
		}

		// Sorting is switched on but no attribute is chosen.
		if (sortedByAttribute.isTrue() && !sortAttribute.isSet()) {
			result.error(UIText.DE("Bitte wählen Sie ein Attribut für die Sortierung!"));
		}

		// Flags the node as invalid for projects whose language level is below V112.
		if (getProjectNode().getLanguageLevel().compareTo(IDEVersion.V112) < 0) {
			result.invalidVersion();
		}
	}

	@Override
	protected void doKill(IDEContext context) {
		if (Util.equals(this, sortAttribute)) {
			sortAttribute.clear(context.getExternalAccessManager().getNodeResolver());
		} else {
			// The kill context for this node is passed to each key column and to the name column
			// so each can react to this node being removed.
			IDENodeKillContext killContext = new IDENodeKillContext(this);
			for (TableColumnContainer col : keyColumns) {
				col.nodeKilled(context, killContext);
			}
			getNameColumn().nodeKilled(context, killContext);

			// Removes the first relation that points to this node, then schedules the parent for
			// validation; the loop stops after that one removal.
			for (Iterator<AttributeRelationshipContainer> iter = attributeRelations.iterator(); iter.hasNext();) {
				AttributeRelationshipContainer arc = iter.next();
				if (Util.equals(arc.getAttribute(context.getExternalAccessManager().getNodeResolver()), this)) {
					iter.remove();
					context.getNodeManager().scheduleValidation(getParent());
					break;
				}
			}
		}
	}

	@Override
	protected void fillInAdditionalProperties(Map<String, Data> propertiesMap) {
		// These keys are the ones the import constructor reads, so a save and load round-trip
		// keeps every field.
		propertiesMap.put(IS_SORTED_BY_ATTRIBUTE, sortedByAttribute);
		propertiesMap.put(HIERARCHY_ENABLED, hierarchyEnabled);
		propertiesMap.put(HIERARCHY_VISIBLE, hierarchyVisible);
		propertiesMap.put(AGGREGATABLE, aggregatable);

		// Only the name column in slot 0 is persisted.
		propertiesMap.put(NAME_COLUMN,
				getNameColumn().getPersistentRepresentation());

		sortAttribute.fillPropertiesMap(SORT_ATTRIBUTE, propertiesMap);
		// Key columns are stored as a list of persistent maps in list order, the form the import
		// constructor iterates over.
		propertiesMap.put(KEY_COLUMNS,
				ReadableDataList.valueOf(IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(keyColumns).map(
						TableColumnContainer::getPersistentRepresentation))));

		// relations to elements
		propertiesMap.put(ATTRIBUTE_RELATIONS,
				ReadableDataList.valueOf(IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(attributeRelations)
						.map(AttributeRelationshipContainer::toDataMap))));
	}

	// ------------------------------------------------------------------------
	// protected methods
	// ------------------------------------------------------------------------
	@SuppressWarnings("WeakerAccess")
	protected Bool isSortedByAttribute() {
		return sortedByAttribute;
	}

	protected boolean setSortedByAttribute(IDEContext context, Bool useSort) {
		// Returns false for an unchanged value so the change operation reports no change; setting
		// TRUE when it is already TRUE does nothing.
		if (sortedByAttribute.equals(useSort)) {
			return false;
		}
		sortedByAttribute = useSort;
		// Turning sorting off also clears the sort attribute through a nested property change, so
		// one undo restores both.
		if (sortedByAttribute.isFalse() && sortAttribute.isSet()) {
			PropertyChangeAction.executeWithCurrentAction(context,
					this, AttributeNode.SORT_ATTRIBUTE, null);
		}
		return true;
	}

	protected Bool getAttributeHierarchyEnabled() {
		return hierarchyEnabled;
	}

	protected void setAttributeHierarchyEnabled(Bool attributeHierarchyEnabled) {
		this.hierarchyEnabled = attributeHierarchyEnabled;
	}

	protected Bool getAttributeHierarchyVisible() {
		return hierarchyVisible;
	}

	protected void setAttributeHierarchyVisible(Bool attributeHierarchyVisilbe) {
		this.hierarchyVisible = attributeHierarchyVisilbe;
	}

	protected AttributeNode getSortAttribute(NodeResolver nodeResolver) {
		return sortAttribute.getNode(nodeResolver);
	}

	protected Object getDependantColumns(VarChar listName) {
		// Returns the key column list for KEY_COLUMNS and the single name column container for any
		// other name, so callers must handle both types.
		return (listName.stringValue().equals(KEY_COLUMNS)) ? keyColumns : getNameColumn();
	}

	// ------------------------------------------------------------------------
	// private methods
	// ------------------------------------------------------------------------

	@SuppressWarnings("SameParameterValue")
	private void setNameColumn(TableColumnContainer nameColumn) {
		// Keeps the name column in slot 0 and replaces it if one is already there, so the list
		// holds one entry after this call.
		if (nameColumns.isEmpty()) {
			nameColumns.add(nameColumn);
		} else {
			nameColumns.set(0, nameColumn);
		}
	}

	/**
	 * Returns the position of the relation in elem's list that points to this node, or -1 if there
	 * is none; RemoveComplexListRowAction needs that index.
	 */
	private int findRelationIndex(ElementAttributeNode elem, AbstractIDENode oldParent, NodeResolver nodeResolver) {
		int i = 0;
		for (Iterator<AttributeRelationshipContainer> iter = elem.getAttributeRelations()
				.iterator(); iter.hasNext();) {
			AttributeRelationshipContainer container = iter.next();
			if (container.getAttribute(nodeResolver).equals(this)) {
				return i;
			}
			i++;
		}
		return -1;
	}

	/**
	 * Gives the generic list operation the raw keyColumns list, so row edits change the node's key
	 * columns directly.
	 */
	private static class KeyColumnsChangeOperation extends
			AbstractListPropertyChangeOperation<AttributeNode, TableColumnContainer> {

		@Override
		protected List<TableColumnContainer> getList(IDEContext context, AttributeNode node) {
			return node.keyColumns;
		}

		@Override
		public String getPropertyName() {
			return KEY_COLUMNS;
		}

		@Override
		protected void setList(IDEContext context, AttributeNode node, List<TableColumnContainer> list) {
			super.setList(context, node, list);
		}
	}

	/**
	 * Handles the single name column as a one-element list through nameColumns.
	 */
	private static class NameColumnChangeOperation extends
			AbstractListPropertyChangeOperation<AttributeNode, TableColumnContainer> {

		@Override
		public String getPropertyName() {
			return NAME_COLUMN;
		}

		@Override
		protected List<TableColumnContainer> getList(IDEContext context, AttributeNode node) {
			return node.nameColumns;
		}

		@Override
		protected void setList(IDEContext context, AttributeNode node, List<TableColumnContainer> list) {
			super.setList(context, node, list);
		}
	}

	/**
	 * Stores the sort flag through setSortedByAttribute.
	 */
	private static class SortedByAttributeChangeOperation extends AbstractPropertyChangeOperation<AttributeNode, Bool> {
		@Override
		public String getPropertyName() {
			return IS_SORTED_BY_ATTRIBUTE;
		}

		@Override
		protected boolean doSetValue(IDEContext context, AttributeNode node, Bool oldValue, Bool newValue) {
			// Delegates so that switching sorting off also clears the sort attribute; the boolean
			// tells the caller whether the value changed.
			return node.setSortedByAttribute(context, newValue);
		}

		@Override
		public Bool getValue(IDEContext context, AttributeNode node) {
			return node.isSortedByAttribute();
		}
	}

	/**
	 * The base class reads and writes the reference returned by getNodeReference under
	 * SORT_ATTRIBUTE.
	 */
	private static class SortAttributeChangeOperation extends
			AbstractNodeReferencePropertyChangeOperation<AttributeNode, AttributeNode> {

		public SortAttributeChangeOperation() {
			super(SORT_ATTRIBUTE);
		}

		@Override
		public NodeReference<AttributeNode> getNodeReference(NodeResolver nodeResolver, AttributeNode node) {
			return node.sortAttribute;
		}
	}

	private static class HierarchyEnabledChangeOperation extends
			AbstractPropertyChangeOperation<AttributeNode, Bool> {

		@Override
		public String getPropertyName() {
			return HIERARCHY_ENABLED;
		}

		@Override
		protected boolean doSetValue(IDEContext context, AttributeNode node, Bool oldValue, Bool newValue) {
			node.setAttributeHierarchyEnabled(newValue);
			// The new value is stored in every case, but a change is reported only if the old
			// value was null or differed.
			return (oldValue == null || !oldValue.equals(newValue));
		}

		@Override
		public Bool getValue(IDEContext context, AttributeNode node) {
			return node.getAttributeHierarchyEnabled();
		}
	}

	private static class HierarchyVisibleChangeOperation extends
			AbstractPropertyChangeOperation<AttributeNode, Bool> {

		@Override
		public String getPropertyName() {
			return HIERARCHY_VISIBLE;
		}

		/**
		 * Applies the visibility flag as given; the change report follows the same
		 * null-or-different rule as the enabled flag.
		 */
		@Override
		protected boolean doSetValue(IDEContext context, AttributeNode node, Bool oldValue, Bool newValue) {
			node.setAttributeHierarchyVisible(newValue);
			return (oldValue == null || !oldValue.equals(newValue));
		}

		@Override
		public Bool getValue(IDEContext context, AttributeNode node) {
			return node.getAttributeHierarchyVisible();
		}
	}

	private static class AggregatableChangeOperation extends AbstractPropertyChangeOperation<AttributeNode, Bool> {

		@Override
		public String getPropertyName() {
			return AGGREGATABLE;
		}

		/**
		 * Stores the aggregatable flag that getASSLAttributes passes to the ASSL attribute.
		 */
		@Override
		protected boolean doSetValue(IDEContext context, AttributeNode node, Bool oldValue, Bool newValue) {
			node.setAggregatable(newValue);
			return (oldValue == null || !oldValue.equals(newValue));
		}

		@Override
		public Bool getValue(IDEContext context, AttributeNode node) {
			return node.isAggregatable();
		}
	}

	/**
	 * List operation for ATTRIBUTE_RELATIONS, the property name that the row actions in
	 * parentChanged use.
	 */
	private static class AttributeRelationsChangeOperation extends
			AbstractListPropertyChangeOperation<AttributeNode, AttributeRelationshipContainer> {

		@Override
		protected List<AttributeRelationshipContainer> getList(IDEContext context, AttributeNode node) {
			return node.attributeRelations;
		}

		@Override
		public String getPropertyName() {
			return ATTRIBUTE_RELATIONS;
		}
	}
}
