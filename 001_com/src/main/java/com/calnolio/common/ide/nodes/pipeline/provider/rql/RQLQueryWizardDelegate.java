/*
 * Holds the query-wizard state of an RQL query provider node and turns it into the provider's
 * "queryStatement" text. That state is the chosen resource, the URI-path field, the rows that say
 * which resource entries are selected, the where-clause parts, and three Bool flags. The state is
 * read from a persistent data map under the PROPERTY_ keys and written back to the same keys. The
 * nested operation classes read and write the fields for property changes on the provider, then
 * run follow-up work such as resetting and reselecting fields, pruning where clauses, rebuilding
 * the statement and syncing the "resource" placeholder. That follow-up work runs as actions on the
 * context's action handler, so it joins the undo history. As an IDENodeObserver, the delegate also
 * reacts when the referenced resource changes its entry list, is killed or gets a new key.
 */
package com.calnolio.common.ide.nodes.pipeline.provider.rql;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.CompoundAction;
import com.calnolio.common.ide.action.NodeKeyUpdateAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.action.list.complex.AddComplexListRowAction;
import com.calnolio.common.ide.action.list.complex.ChangeComplexListRowAction;
import com.calnolio.common.ide.action.list.complex.RemoveMultipleComplexListRowsAction;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractListPropertyChangeOperation;
import com.calnolio.common.ide.nodes.AbstractNodeReferencePropertyChangeOperation;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeObserver;
import com.calnolio.common.ide.nodes.rest.IMDBModuleNode;
import com.calnolio.common.ide.nodes.rest.IMDBSchemaNode;
import com.calnolio.common.ide.nodes.rest.datastructure.IDEDataStructureEntry;
import com.calnolio.common.ide.nodes.rest.resources.AbstractRoleOperationsResourceNode;
import com.calnolio.common.ide.nodes.rest.resources.RQLObjectClassNode;
import com.calnolio.common.ide.nodes.rest.resources.RQLObjectNode;
import com.calnolio.common.ide.nodes.rest.schema.RQLNamespaceResourceWrapper;
import com.calnolio.common.ide.nodes.rest.schema.RQLSchemaNode;
import com.calnolio.common.ide.nodes.rest.util.RQLDataStructureEntryUtil;
import com.calnolio.common.ide.nodes.util.PlaceholderConfiguration;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.validation.ValidationResult;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.UUID;
import ln.base_data.text.ID;
import ln.base_data.text.Name;
import ln.base_data.text.VarChar;
import ln.base_data.uri.URIPath;
import ln.base_util.Util;

import calnolio.api.rest.contract.OperationType;

import org.jetbrains.annotations.NotNull;

/**
 * One instance belongs to one RQLQueryProviderNode, which reaches it through getQueryWizard().
 * Every change it makes to the provider goes through actions bound to that provider node.
 */
public class RQLQueryWizardDelegate implements IDENodeObserver {
	/**
	 * These names are both the persistent-map keys and the property names passed to the actions
	 * and operations below, so renaming one breaks loading of stored data.
	 */
	public static final String PROPERTY_RESOURCE_REFERENCE = "propResourceReference"; //$NON-NLS-1$
	public static final String PROPERTY_URI_PATH_REFERENCE = "propURIPathReference"; //$NON-NLS-1$
	public static final String PROPERTY_FIELD_USAGE_AND_ALIAS_LIST = "propFieldUsageAndAliasMapping"; //$NON-NLS-1$
	public static final String PROPERTY_WHERE_CLAUSE_LIST = "propWhereClauseList"; //$NON-NLS-1$
	public static final String PROPERTY_USE_ALL_FIELDS = "propUseAllFields"; //$NON-NLS-1$
	public static final String PROPERTY_USE_WHERE_CLAUSE = "propUseWhereClause"; //$NON-NLS-1$
	public static final String PROPERTY_COMBINE_CLAUSES_WITH_AND = "propClauseCombiner"; //$NON-NLS-1$
	
	/**
	 * Set to TRUE by selectAllFields, and reset to FALSE by pruneWhereClauses as soon as any row
	 * is no longer used.
	 */
	private Bool useAllFields = Bool.FALSE;
	private Bool useWhereClause = Bool.FALSE;
	/**
	 * TRUE joins where-clause parts with AND, FALSE with OR; see buildQueryStatement.
	 */
	private Bool clauseCombiner = Bool.FALSE;
	private NodeReference<AbstractRoleOperationsResourceNode> resourceReference;
	private NodeReference<IDEFieldNode> uriPathReference;
	/**
	 * Ordered rows, one per selectable entry path. Row positions are the indices used by the add,
	 * remove and change list actions, so the order must follow the path order of the resource.
	 */
	private List<ResourceEntryConfiguration> entryConfigurations = new ArrayList<ResourceEntryConfiguration>();
	private List<WhereClausePart> whereClauseParts = new ArrayList<WhereClausePart>();

	private final RQLQueryProviderNode queryProvider;
	
	/**
	 * Creates empty state with unbound references; the persistent constructor builds on this one.
	 */
	RQLQueryWizardDelegate(RQLQueryProviderNode queryProvider) {
		this.queryProvider = queryProvider;
		resourceReference = new NodeReference<AbstractRoleOperationsResourceNode>(queryProvider);
		uriPathReference = new NodeReference<>(queryProvider, false);
	}
	
	/**
	 * Missing keys fall back to FALSE or an empty list. A stored value of another type fails the
	 * cast with a ClassCastException.
	 */
	RQLQueryWizardDelegate(RQLQueryProviderNode queryProvider, ImportHandler importHandler, Map<String, Data> persistentData) {
		// Must run first, because it creates the two references that initByUUID fills.
		this(queryProvider);
		
		useAllFields = (Bool) persistentData.getOrDefault(PROPERTY_USE_ALL_FIELDS, Bool.FALSE);
		useWhereClause = (Bool) persistentData.getOrDefault(PROPERTY_USE_WHERE_CLAUSE, Bool.FALSE);
		clauseCombiner = (Bool) persistentData.getOrDefault(PROPERTY_COMBINE_CLAUSES_WITH_AND, Bool.FALSE);
		resourceReference.initByUUID(importHandler, persistentData, PROPERTY_RESOURCE_REFERENCE, queryProvider);
		uriPathReference.initByUUID(importHandler, persistentData, PROPERTY_URI_PATH_REFERENCE, queryProvider);
		ReadableDataList entryList = (ReadableDataList) persistentData.getOrDefault(PROPERTY_FIELD_USAGE_AND_ALIAS_LIST, ReadableDataList.GENERIC_NIL()); 
		for(Object data:entryList) {
			entryConfigurations.add(new ResourceEntryConfiguration((ReadableDataMap) data));
		}
		ReadableDataList whereList = (ReadableDataList) persistentData.getOrDefault(PROPERTY_WHERE_CLAUSE_LIST, ReadableDataList.GENERIC_NIL()); 
		for(Object data:whereList) {
			whereClauseParts.add(new WhereClausePart((ReadableDataMap) data));
		}
	}
	
	/**
	 * A null node yields false, because instanceof is false for null; validate relies on this when
	 * the reference does not resolve.
	 */
	public static boolean isSelectableResource(IDENode node) {
		return node instanceof AbstractRoleOperationsResourceNode && ((AbstractRoleOperationsResourceNode) node).isOperationSupported(OperationType.READ).isTrue();
	}
	
	/**
	 * Accepts only field nodes whose base data type is URIPath; null yields false.
	 */
	public static boolean isSelectableField(IDENode node) {
		return node instanceof IDEFieldNode && ((IDEFieldNode) node).getDataTypeBuilder().getBaseDataType().equals(URIPath.TYPE);
	}
	
	/**
	 * Acts only when the referenced resource changes its data structure entry list. It compares
	 * the number of accessible paths with the number of rows: more paths means rows are added,
	 * fewer means rows are removed, and equal counts only refresh. For example, 3 accessible paths
	 * against 2 rows leads to addMissingEntries.
	 */
	@Override
	public void nodeChanged(IDEContext context, @NotNull IDENode node, PropertyChangeEvent event) {
		if(resourceReference.pointsToNode(node) && event.getPropertyName().equals("propDataStructureEntryListKey")) { //$NON-NLS-1$
			//update path list
			List<List<IDEDataStructureEntry>> entryPaths = RQLDataStructureEntryUtil.getDataStructureEntries((AbstractRoleOperationsResourceNode)node, context.getExternalAccessManager().getNodeResolver());
			
			int pathIndexCount = RQLDataStructureEntryUtil.getNumberOfAccessiblePaths(entryPaths, context.getExternalAccessManager().getNodeResolver());
			if(pathIndexCount > entryConfigurations.size()) {
				addMissingEntries(context, entryPaths);
			} else if(pathIndexCount < entryConfigurations.size()) {
				removeObsoleteEntries(context, entryPaths);
			} else {
				//nothing to do, but build query statement again
				queryProvider.firePropertyChangeEvent(context, PROPERTY_FIELD_USAGE_AND_ALIAS_LIST, null, entryConfigurations);
				queryProvider.firePropertyChangeEvent(context, PROPERTY_WHERE_CLAUSE_LIST, null, whereClauseParts);
				PropertyChangeAction.executeWithCurrentAction(context, queryProvider, "queryStatement", buildQueryStatement(context.getExternalAccessManager().getNodeResolver())); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Clears whichever reference points to the killed key. The resource is checked first, so only
	 * one of the two is cleared per call. The clear goes through the same property name that
	 * ResourceReferenceOperation and UriPathReferenceOperation handle.
	 */
	@Override
	public void nodeKilled(IDEContext context, IDENodeKillContext killContext) {
		if(resourceReference.pointsToNode(killContext.getDashboardDataKey())) {
			PropertyChangeAction.executeWithCurrentAction(context, queryProvider, PROPERTY_RESOURCE_REFERENCE, null);
		} else if(uriPathReference.pointsToNode(killContext.getDashboardDataKey())) {
			PropertyChangeAction.executeWithCurrentAction(context, queryProvider, PROPERTY_URI_PATH_REFERENCE, null);
		}
	}

	/**
	 * Rewrites the stored key of the matching reference. The update runs at once, and its undo is
	 * ordered after the current action.
	 */
	@Override
	public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext keyChangeContext) {
		if(resourceReference.pointsToNode(keyChangeContext.getOldNodeKey())) {
			context.getActionHandler().executeNowUndoAfterCurrentAction(context, new NodeKeyUpdateAction(queryProvider, PROPERTY_RESOURCE_REFERENCE, keyChangeContext));
		} else if(uriPathReference.pointsToNode(keyChangeContext.getOldNodeKey())) {
			context.getActionHandler().executeNowUndoAfterCurrentAction(context, new NodeKeyUpdateAction(queryProvider, PROPERTY_URI_PATH_REFERENCE, keyChangeContext));
		}
	}
	
	AbstractRoleOperationsResourceNode getResourceNode(NodeResolver nodeResolver) {
		return resourceReference.getNode(nodeResolver);
	}

	/**
	 * Reports every problem it finds and does not stop at the first. The URI-path check runs even
	 * when the resource check fails.
	 */
	void validate(ValidationResult validationResult, IDEExternalAccessManager externalAccessManager) {
		if(!isSelectableResource(getResourceNode(externalAccessManager.getNodeResolver()))) {
			validationResult.error(UIText.DE("Bitte geben Sie eine RQL-Ressource mit READ-Operation f\u00fcr die RQL-Abfrage an!")); 
		} else {
			AbstractRoleOperationsResourceNode res = resourceReference.getNode(externalAccessManager.getNodeResolver());
			if(res != null) {
				// Modules are collected with duplicates, so a module that uses the resource twice
				// shows up twice. For example, [A, A] has 1 distinct element but size 2, which
				// gives the "used several times" error, while an empty list gives the "not used"
				// error.
				List<IMDBModuleNode> modules = findUsingModules(res);
				if(modules.isEmpty()) {
					validationResult.error(UIText.DE("Die gew\u00e4hlte Ressource wird nicht verwendet!")); 
				} else {
					if(modules.stream().distinct().count() != modules.size()) {
						validationResult.error(UIText.DE("Die gew\u00e4hlte Ressource wird mehrmals vom selben IMDB-Modul verwendet!")); 
					}
				}
			}
		}
		if(!isSelectableField(uriPathReference.getNode(externalAccessManager.getNodeResolver()))) {
			validationResult.error(UIText.DE("Bitte w\u00e4hlen Sie f\u00fcr den URI-Pfad ein Feld vom Typ 'URI-Path'!")); 
		}
	}
	
	/**
	 * Writes the same keys that the persistent constructor reads. Each row and each where part is
	 * stored as its persistent representation.
	 */
	void storeProperties(Map<String, Data> persistentData) {
		persistentData.put(PROPERTY_USE_ALL_FIELDS, useAllFields);
		persistentData.put(PROPERTY_USE_WHERE_CLAUSE, useWhereClause);
		persistentData.put(PROPERTY_COMBINE_CLAUSES_WITH_AND, clauseCombiner);
		persistentData.put(PROPERTY_FIELD_USAGE_AND_ALIAS_LIST, ReadableDataList.valueOf(IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(entryConfigurations).map(ResourceEntryConfiguration::getPersistentRepresentation))));
		persistentData.put(PROPERTY_WHERE_CLAUSE_LIST, ReadableDataList.valueOf(IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(whereClauseParts).map(WhereClausePart::getPersistentRepresentation))));
		resourceReference.fillPropertiesMap(PROPERTY_RESOURCE_REFERENCE, persistentData);
		uriPathReference.fillPropertiesMap(PROPERTY_URI_PATH_REFERENCE, persistentData);
	}
	
	/**
	 * Returns true only when the value really changes. Turning the flag on marks every unused row
	 * as used, all in one CompoundAction, so a single undo reverts them together. Turning it off
	 * leaves the rows as they are.
	 */
	private boolean setUseAllFields(IDEContext context, Bool useAllFields) {
		if(!Util.equals(this.useAllFields, useAllFields)) {
			if(useAllFields.isTrue() && entryConfigurations.stream().anyMatch(r->r.getUseEntry().isFalse())) {
				CompoundAction action = new CompoundAction();
				entryConfigurations.stream().filter(r->r.getUseEntry().isFalse()).forEach(r->action.addAction(new ChangeComplexListRowAction<>(queryProvider, PROPERTY_FIELD_USAGE_AND_ALIAS_LIST, r, (con,r2)->{ r2.setUseEntry(Bool.TRUE); return r2; } )));
				context.getActionHandler().executeNowUndoAfterCurrentAction(context, action);
			}
			this.useAllFields = useAllFields;
			return true;
		}
		return false;
	}
	
	/**
	 * Turning the flag off removes all where parts. Turning it on does not rebuild the statement
	 * here; the parts are only emitted once some exist.
	 */
	private boolean setUseWhereClause(IDEContext context, Bool useWhereClause) {
		if(!Util.equals(this.useWhereClause, useWhereClause)) {
			this.useWhereClause = useWhereClause;
			if(useWhereClause.isFalse()) {
				clearWhereClauses(context);
			}
			return true;
		}
		return false;
	}
	
	/**
	 * The flag is assigned before the rebuild so that the statement already joins the parts with
	 * the new AND or OR.
	 */
	private boolean setClauseCombiner(IDEContext context, Bool combineWithAnd) {
		if(!Util.equals(this.clauseCombiner, combineWithAnd)) {
			this.clauseCombiner = combineWithAnd;
			PropertyChangeAction.executeWithCurrentAction(context, queryProvider, "queryStatement", buildQueryStatement(context.getExternalAccessManager().getNodeResolver())); //$NON-NLS-1$
			return true;
		}
		return false;
	}
		
	/**
	 * With used rows a and c and unused row b, the result is "SELECT\n<a>,\n<c>\n\nFROM
	 * %resource%". If no row is used, it becomes "SELECT\n*\n\nFROM %resource%". If the resource
	 * does not resolve, the result is an empty string.
	 */
	private VarChar buildQueryStatement(NodeResolver nodeResolver) {
		StringBuilder sb = new StringBuilder();
		AbstractRoleOperationsResourceNode res = resourceReference.getNode(nodeResolver);
		if(res != null) {
			sb.append("SELECT\n"); //$NON-NLS-1$
			String selectPart = entryConfigurations.stream().filter(r->r.getUseEntry().isTrue()).map(r -> r.getQueryString(queryProvider, nodeResolver)).collect(Collectors.joining(",\n")); //$NON-NLS-1$
			sb.append(selectPart.isEmpty()?"*":selectPart); //$NON-NLS-1$
			//TODO prefix all property names (except generated by ResourceQueryConfiguration::getQueryString) with "lp."
			sb.append("\n\nFROM %resource%"); //$NON-NLS-1$
			// The where section is written only when the flag is on and at least one part exists.
			// Two parts p and q with AND give "WHERE\np AND q".
			if(useWhereClause.isTrue() && !whereClauseParts.isEmpty()) {
				sb.append("\n\nWHERE\n"); //$NON-NLS-1$
				String whereString = whereClauseParts.stream().map(p->p.getQueryString(queryProvider, nodeResolver)).collect(Collectors.joining(" " + (clauseCombiner.isTrue()?"AND":"OR") + " ")); //$NON-NLS-1$
				sb.append(whereString);
			}
		}
		return VarChar.valueOf(sb.toString());
	}

	/**
	 * Removes every row in one action: the first index is passed alone and the rest as an array.
	 * For 3 rows that is 0 with [1, 2]. It then switches the where-clause flag off through its
	 * property name, and setUseWhereClause clears the where parts when that change is applied.
	 */
	private void resetFieldSelection(IDEContext context) {
		if(!entryConfigurations.isEmpty()) {
			context.getActionHandler().executeNowUndoAfterCurrentAction(context, new RemoveMultipleComplexListRowsAction(queryProvider, PROPERTY_FIELD_USAGE_AND_ALIAS_LIST,
				0, IntStream.range(1, entryConfigurations.size()).boxed().toArray(Integer[]::new)));
		}
		PropertyChangeAction.executeWithCurrentAction(context, queryProvider, PROPERTY_USE_WHERE_CLAUSE, Bool.FALSE);
	}

	/**
	 * An object class resource gets a single row whose path is just UUID.NIL. Any other resource
	 * gets rows per path. A path ending in an array gets an index row, and a path ending in a
	 * non-structure entry gets a value row, so an array entry that is not a data structure gets
	 * both rows, one after the other. The use-all-fields flag is set in the same compound action,
	 * so undo reverts it with the rows. The placeholder is synced even when the resource is null.
	 */
	private void selectAllFields(IDEContext context) {
		AbstractRoleOperationsResourceNode resourceNode = resourceReference.getNode(context.getExternalAccessManager().getNodeResolver());
		CompoundAction action = new CompoundAction();
		if(resourceNode != null) {
			if(resourceNode instanceof RQLObjectClassNode) { //only RQL objects of the whole class in one row
				action.addAction(new AddComplexListRowAction<>(queryProvider, PROPERTY_FIELD_USAGE_AND_ALIAS_LIST,
					new ResourceEntryConfiguration(Bool.TRUE, Collections.singletonList(UUID.NIL), Name.NIL, Bool.FALSE), 0));
			} else {
				List<List<IDEDataStructureEntry>> entryPaths = RQLDataStructureEntryUtil.getDataStructureEntries(resourceNode, context.getExternalAccessManager().getNodeResolver());
				int entryIndex = 0;
				for(List<IDEDataStructureEntry> path:entryPaths) {
					IDEDataStructureEntry entry = path.get(path.size()-1);
					if(entry.isArray()) { //single array entry and complete array
						// entryIndex++ makes each new row land right after the previous one, so
						// the rows keep the path order.
						action.addAction(new AddComplexListRowAction<>(queryProvider, PROPERTY_FIELD_USAGE_AND_ALIAS_LIST,
								new ResourceEntryConfiguration(Bool.TRUE, path.stream().map(IDEDataStructureEntry::getUUID).collect(Collectors.toList()), Name.NIL, Bool.TRUE), entryIndex++));
					}
					if(!RQLDataStructureEntryUtil.isDataStructure(entry, context.getExternalAccessManager().getNodeResolver())) { 
						action.addAction(new AddComplexListRowAction<>(queryProvider, PROPERTY_FIELD_USAGE_AND_ALIAS_LIST,
								new ResourceEntryConfiguration(Bool.TRUE, path.stream().map(IDEDataStructureEntry::getUUID).collect(Collectors.toList()), Name.NIL, Bool.FALSE), entryIndex++));
					}
				}
			}
			action.addAction(new PropertyChangeAction(context, queryProvider, PROPERTY_USE_ALL_FIELDS, Bool.TRUE));
		}
		context.getActionHandler().executeNowUndoAfterCurrentAction(context, action);
		syncResourcePlaceholder(context);
	}
	
	/**
	 * Walks the paths in the same order and with the same index and value rule as selectAllFields.
	 * entryIndex counts every slot an existing or new row occupies, so an inserted row lands at
	 * its place in that order. For example, with rows for P1 and P3 and a new scalar path P2
	 * between them, the new row goes to index 1. New rows take useAllFields as their use flag.
	 */
	private void addMissingEntries(IDEContext context, List<List<IDEDataStructureEntry>> entryPaths) {
		CompoundAction action = new CompoundAction();
		int entryIndex = 0;
		for(List<IDEDataStructureEntry> path:entryPaths) {
			List<UUID> pathUUIDs = path.stream().map(IDEDataStructureEntry::getUUID).collect(Collectors.toList());
			IDEDataStructureEntry entry = path.get(path.size()-1);
			if(entry.isArray()) {
				// Index rows are matched only against existing index rows, so a value row with the
				// same path does not hide a missing index row.
				if(!RQLDataStructureEntryUtil.containsPath(entryConfigurations.stream().filter(c -> c.getIsIndex().isTrue()).map(QueryConfigurationPart::getEntryPathUUIDs).collect(Collectors.toList()), pathUUIDs)) {
					action.addAction(new AddComplexListRowAction<>(queryProvider, PROPERTY_FIELD_USAGE_AND_ALIAS_LIST,
							new ResourceEntryConfiguration(useAllFields, pathUUIDs, Name.NIL, Bool.TRUE), entryIndex));
				}
				entryIndex++;
			}
			if(!RQLDataStructureEntryUtil.isDataStructure(entry, context.getExternalAccessManager().getNodeResolver())) { //non-structure result entry
				// Value rows are matched against the paths of all existing rows.
				if(!RQLDataStructureEntryUtil.containsPath(entryConfigurations.stream().map(QueryConfigurationPart::getEntryPathUUIDs).collect(Collectors.toList()), pathUUIDs)) {
					action.addAction(new AddComplexListRowAction<>(queryProvider, PROPERTY_FIELD_USAGE_AND_ALIAS_LIST,
							new ResourceEntryConfiguration(useAllFields, pathUUIDs, Name.NIL, Bool.FALSE), entryIndex));
				}
				entryIndex++;
			}
		}
		context.getActionHandler().executeNowUndoAfterCurrentAction(context, action);
	}
	
	/**
	 * An index row stays only while some path that ends in an array still has its UUID path. Any
	 * other row stays while any path matches. Obsolete indices are collected in ascending order
	 * and removed in one action. When nothing is obsolete, an empty compound action is still run.
	 */
	private void removeObsoleteEntries(IDEContext context, List<List<IDEDataStructureEntry>> entryPaths) {
		CompoundAction action = new CompoundAction();
		List<Integer> obsoleteIndices = new ArrayList<Integer>();
		for (int entryIndex = 0; entryIndex < entryConfigurations.size(); entryIndex++) {
			ResourceEntryConfiguration c = entryConfigurations.get(entryIndex);
			if (c.getIsIndex().isTrue() && !RQLDataStructureEntryUtil.containsPath(RQLDataStructureEntryUtil.toUUIDPaths(entryPaths, p->p.get(p.size() - 1).isArray()), c.getEntryPathUUIDs())) {
				obsoleteIndices.add(entryIndex);
			} else if(c.getIsIndex().isFalse() && !RQLDataStructureEntryUtil.containsPath(RQLDataStructureEntryUtil.toUUIDPaths(entryPaths), c.getEntryPathUUIDs())) {
				obsoleteIndices.add(entryIndex);
			}
		}
		if (!obsoleteIndices.isEmpty()) {
			action.addAction(new RemoveMultipleComplexListRowsAction<>(queryProvider, PROPERTY_FIELD_USAGE_AND_ALIAS_LIST, 
				obsoleteIndices.get(0), obsoleteIndices.stream().skip(1).toArray(Integer[]::new)));
		}
		context.getActionHandler().executeNowUndoAfterCurrentAction(context, action);
	}

	/**
	 * Runs after the row list has been replaced. It first drops the use-all-fields flag if any row
	 * is now unused. It then removes where parts whose path no longer has a matching row, again
	 * matching index parts only to index rows.
	 */
	private void pruneWhereClauses(IDEContext context) {
		if(useAllFields.isTrue() && entryConfigurations.stream().anyMatch(c->c.getUseEntry().isFalse())) {
			//not all fields are used any more
			PropertyChangeAction.executeWithCurrentAction(context, queryProvider, PROPERTY_USE_ALL_FIELDS, Bool.FALSE);
		}
		List<Integer> obsoleteIndices = new ArrayList<Integer>();
		for (int i = 0; i < whereClauseParts.size(); i++) {
			WhereClausePart c = whereClauseParts.get(i);
			List<UUID> pathUUIDs = c.getEntryPathUUIDs();
			if (c.getIsIndex().isTrue()) {
				if(!RQLDataStructureEntryUtil.containsPath(entryConfigurations.stream().filter(r -> r.getIsIndex().isTrue()).map(QueryConfigurationPart::getEntryPathUUIDs).collect(Collectors.toList()), pathUUIDs)) { 
					obsoleteIndices.add(i);
				}
			} else {
				if(!RQLDataStructureEntryUtil.containsPath(entryConfigurations.stream().map(QueryConfigurationPart::getEntryPathUUIDs).collect(Collectors.toList()), pathUUIDs)) { 
					obsoleteIndices.add(i);
				}
			}
		}
		if (!obsoleteIndices.isEmpty()) {
			//will update query string
			context.getActionHandler().executeNowUndoAfterCurrentAction(context, new RemoveMultipleComplexListRowsAction<>(queryProvider, PROPERTY_WHERE_CLAUSE_LIST, 
					obsoleteIndices.get(0), obsoleteIndices.stream().skip(1).toArray(Integer[]::new)));
		} else {
			//nothing to do, but build query statement again
			PropertyChangeAction.executeWithCurrentAction(context, queryProvider, "queryStatement", buildQueryStatement(context.getExternalAccessManager().getNodeResolver())); //$NON-NLS-1$
		}
	}

	/**
	 * Removes all where parts in one action, for example index 0 with [1, 2, 3] for 4 parts.
	 * Removing them goes through the where-clause list property, which rebuilds the statement.
	 */
	private void clearWhereClauses(IDEContext context) {
		if(!whereClauseParts.isEmpty()) {
			context.getActionHandler().executeNowUndoAfterCurrentAction(context, new RemoveMultipleComplexListRowsAction(queryProvider, PROPERTY_WHERE_CLAUSE_LIST,
				0, IntStream.range(1, whereClauseParts.size()).boxed().toArray(Integer[]::new)));
		}
	}
	
	/**
	 * Only the first placeholder with alias "resource" is looked at. If none exists, a new one
	 * whose source is the current URI-path node is inserted at index 0. Otherwise it is changed
	 * only when its source differs from that node. Unlike the other actions here, these are
	 * ordered for undo before the current action.
	 */
	private void syncResourcePlaceholder(IDEContext context) {
		//add or update the placeholder configuration for the resource source
		List<PlaceholderConfiguration> placeholderList = queryProvider.getPlaceholderSupport().getPlaceholderConfigurationList();
		NodeResolver nodeResolver = context.getExternalAccessManager().getNodeResolver();
		int resPlaceholderIndex = -1;
		for(int i=0;i<placeholderList.size();i++) {
			if(placeholderList.get(i).getAlias().stringValue().equals("resource")) { //$NON-NLS-1$
				resPlaceholderIndex = i;
				break;
			}
		}
		
		if(resPlaceholderIndex < 0) {
			PlaceholderConfiguration cfg = new PlaceholderConfiguration(queryProvider, ID.valueOf("resource")); //$NON-NLS-1$
			cfg.setSourceObject(nodeResolver, uriPathReference.getNode(nodeResolver));
			context.getActionHandler().executeNowUndoBeforeCurrentAction(context, new AddComplexListRowAction(queryProvider, "placeholderConfigurationList", cfg, 0)); //$NON-NLS-1$
		} else {
			PlaceholderConfiguration cfg = placeholderList.get(resPlaceholderIndex);
			if(!Util.equals(cfg.getSourceObject(nodeResolver), uriPathReference.getNode(nodeResolver))) {
				context.getActionHandler().executeNowUndoBeforeCurrentAction(context, new ChangeComplexListRowAction<>(queryProvider, "placeholderConfigurationList", cfg, (con, r)->{ r.setSourceObject(nodeResolver, uriPathReference.getNode(nodeResolver)); return r; } )); //$NON-NLS-1$
			}
		}
	}

	/**
	 * An RQLObjectNode is assumed to sit under an RQLObjectClassNode, so the modules of that
	 * parent class are used. For other resources, each live namespace wrapper that uses the
	 * resource is followed up its parent chain. Meeting an RQLObjectNode adds that object's
	 * modules and stops the walk. Reaching a schema node adds the IMDB modules among that schema's
	 * usages. Duplicates are kept for validate.
	 */
	private List<IMDBModuleNode> findUsingModules(@NotNull AbstractRoleOperationsResourceNode resourceNode) {
		if(resourceNode instanceof RQLObjectNode) { //use the modules of the parent object class
			return findUsingModules((RQLObjectClassNode) resourceNode.getParent());
		} else {
			List<IMDBModuleNode> modules = new ArrayList<IMDBModuleNode>();
			for(IDENode reference:resourceNode.getCurrentUsages()) {
				if(reference instanceof RQLNamespaceResourceWrapper && reference.getLifeCycleState().isAlive()) {
					//don't use deleted objects
					IDENode node = reference.getParent();
					while(node != null && !(node instanceof IMDBSchemaNode)) {
						if(node instanceof RQLObjectNode) {
							//TODO there should be an error if two different RQL objects use the same resource (different RQL queries under one RQL object will use the resource once)
							modules.addAll(this.findUsingModules((RQLObjectNode) node));
							break;
						}
						node = node.getParent();
					}
					if(node instanceof IMDBSchemaNode) {
						modules.addAll(((RQLSchemaNode) node).getCurrentUsages().stream().filter(IMDBModuleNode.class::isInstance).map(IMDBModuleNode.class::cast).collect(Collectors.toList()));
					}
				}
			}
			return modules;
		}
	}

	/**
	 * Gives the list machinery access to the entry rows. After any replacement of the list, the
	 * where parts are pruned against the new rows.
	 */
	static class ResourceEntryListOperation extends AbstractListPropertyChangeOperation<RQLQueryProviderNode, ResourceEntryConfiguration> {
		@Override
		protected void setList(IDEContext context, RQLQueryProviderNode componentNode, List<ResourceEntryConfiguration> data) {
			// The new list has to be in place before pruning, because pruneWhereClauses reads
			// entryConfigurations.
			super.setList(context, componentNode, data);
			RQLQueryWizardDelegate delegate = componentNode.getQueryWizard();
			delegate.pruneWhereClauses(context);
		}

		@Override
		protected List<ResourceEntryConfiguration> getList(IDEContext context, RQLQueryProviderNode componentNode) {
			return componentNode.getQueryWizard().entryConfigurations;
		}

		@Override
		public String getPropertyName() {
			return PROPERTY_FIELD_USAGE_AND_ALIAS_LIST;
		}
	}
	
	/**
	 * Gives the list machinery access to the where parts. Every replacement of the list also
	 * rebuilds the query statement, so removals from pruneWhereClauses or clearWhereClauses show
	 * up in the text.
	 */
	static class WhereClauseListOperation extends AbstractListPropertyChangeOperation<RQLQueryProviderNode, WhereClausePart> {
		@Override
		protected void setList(IDEContext context, RQLQueryProviderNode componentNode, List<WhereClausePart> data) {
			super.setList(context, componentNode, data);
			PropertyChangeAction.executeWithCurrentAction(context, componentNode, "queryStatement", componentNode.getQueryWizard().buildQueryStatement(context.getExternalAccessManager().getNodeResolver())); //$NON-NLS-1$
		}

		@Override
		protected List<WhereClausePart> getList(IDEContext context, RQLQueryProviderNode componentNode) {
			return componentNode.getQueryWizard().whereClauseParts;
		}

		@Override
		public String getPropertyName() {
			return PROPERTY_WHERE_CLAUSE_LIST;
		}
	}
	
	/**
	 * When the resource actually changes, the old rows and where parts are cleared. For a non-null
	 * new resource, all of its fields are then selected again. Setting the resource to null, as
	 * nodeKilled does, leaves an empty selection.
	 */
	static class ResourceReferenceOperation extends AbstractNodeReferencePropertyChangeOperation<RQLQueryProviderNode, AbstractRoleOperationsResourceNode> {
		ResourceReferenceOperation() {
			super(PROPERTY_RESOURCE_REFERENCE);
		}
		
		@Override
		protected boolean doSetValue(IDEContext context, RQLQueryProviderNode componentNode, AbstractRoleOperationsResourceNode oldValue, AbstractRoleOperationsResourceNode newValue) {
			boolean isChanged = super.doSetValue(context, componentNode, oldValue, newValue);
			if(isChanged) {
				RQLQueryWizardDelegate delegate = componentNode.getQueryWizard();
				delegate.resetFieldSelection(context);
				if(newValue != null) {
					delegate.selectAllFields(context);
				}
			}
			return isChanged;
		}
	
		@Override
		public NodeReference<AbstractRoleOperationsResourceNode> getNodeReference(NodeResolver nodeResolver, RQLQueryProviderNode componentNode) {
			return componentNode.getQueryWizard().resourceReference;
		}
	}

	/**
	 * When the URI-path field actually changes, the "resource" placeholder is pointed at the new
	 * field.
	 */
	static class UriPathReferenceOperation extends AbstractNodeReferencePropertyChangeOperation<RQLQueryProviderNode, IDEFieldNode> {
		UriPathReferenceOperation() {
			super(PROPERTY_URI_PATH_REFERENCE);
		}
		
		@Override
		protected boolean doSetValue(IDEContext context, RQLQueryProviderNode componentNode, IDEFieldNode oldValue, IDEFieldNode newValue) {
			boolean isChanged = super.doSetValue(context, componentNode, oldValue, newValue);
			if(isChanged) {
				RQLQueryWizardDelegate delegate = componentNode.getQueryWizard();
				delegate.syncResourcePlaceholder(context);
			}
			return isChanged;
		}
		
		@Override
		public NodeReference<IDEFieldNode> getNodeReference(NodeResolver nodeResolver, RQLQueryProviderNode componentNode) {
			return componentNode.getQueryWizard().uriPathReference;
		}
	}

	/**
	 * Applies the change through setUseAllFields, whose return value tells whether anything
	 * changed.
	 */
	static class UseAllFieldsOperation extends AbstractPropertyChangeOperation<RQLQueryProviderNode, Bool> {
		@Override
		protected boolean doSetValue(IDEContext context, RQLQueryProviderNode componentNode, Bool oldValue, Bool newValue) {
			return componentNode.getQueryWizard().setUseAllFields(context, newValue);
		}
	
		@Override
		public String getPropertyName() {
			return PROPERTY_USE_ALL_FIELDS;
		}
	
		@Override
		public Bool getValue(IDEContext context, RQLQueryProviderNode componentNode) {
			return componentNode.getQueryWizard().useAllFields;
		}
	}

	/**
	 * Applies the change through setUseWhereClause, which clears the where parts when the flag is
	 * switched off.
	 */
	static class UseWhereClauseOperation extends AbstractPropertyChangeOperation<RQLQueryProviderNode, Bool> {
		@Override
		protected boolean doSetValue(IDEContext context, RQLQueryProviderNode componentNode, Bool oldValue, Bool newValue) {
			return componentNode.getQueryWizard().setUseWhereClause(context, newValue);
		}
	
		@Override
		public String getPropertyName() {
			return PROPERTY_USE_WHERE_CLAUSE;
		}
	
		@Override
		public Bool getValue(IDEContext context, RQLQueryProviderNode componentNode) {
			return componentNode.getQueryWizard().useWhereClause;
		}
	}

	/**
	 * Applies the change through setClauseCombiner, which rebuilds the statement whenever the
	 * value changes.
	 */
	static class ClauseCombinerOperation extends AbstractPropertyChangeOperation<RQLQueryProviderNode, Bool> {
		@Override
		protected boolean doSetValue(IDEContext context, RQLQueryProviderNode componentNode, Bool oldValue, Bool newValue) {
			return componentNode.getQueryWizard().setClauseCombiner(context, newValue);
		}
	
		@Override
		public String getPropertyName() {
			return PROPERTY_COMBINE_CLAUSES_WITH_AND;
		}
	
		@Override
		public Bool getValue(IDEContext context, RQLQueryProviderNode componentNode) {
			return componentNode.getQueryWizard().clauseCombiner;
		}
	}
}
