package com.calnolio.common.dom.taxonomy.instancedocumenteditor;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.taxonomy.VariableDelegate;
import com.calnolio.common.dom.taxonomy.elements.ChoiceElement;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.ConceptRootElement;
import com.calnolio.common.dom.taxonomy.elements.CurrencyDimensionNode;
import com.calnolio.common.dom.taxonomy.elements.DataTypeHolder;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElementInterface;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementFolderElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionRootElement;
import com.calnolio.common.dom.taxonomy.elements.FormulaDimensionElementElement;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.common.dom.taxonomy.elements.table.FormulaColumnContainer;
import com.calnolio.common.dom.taxonomy.elements.table.TableColumnElement;
import com.calnolio.common.dom.taxonomy.elements.table.TaxonomyTableValueRow;
import com.calnolio.lisa.util.formula.cup.FormulaParserProxy;
import com.calnolio.lisa.util.formula.cup.nodes.ParseTreeNode;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import ln.base_data.other.UUID;
import ln.base_util.Util;

import org.eclipse.collections.impl.map.mutable.ConcurrentHashMap;
import org.eclipse.collections.impl.map.mutable.UnifiedMap;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Data structure to quickly access the complete containing dimension of a given dimension element uuid.
 */
public class TaxonomyDependencyCache implements DOMNodeListener, Serializable {

	private final DimensionRootElement dimensionRoot;

	/** Maps element uuid to dimension uuid. */
	private final Map<UUID, UUID> dimensionUUIDByElement = new HashMap<>();
	/**
	 * Maps a dimension or folder uuid to the element ids of all non-formula element elements
	 * anywhere below it, so a lookup needs no tree walk.
	 */
	private final Map<UUID, Set<UUID>> nonCalculatedChildren = new HashMap<>();
	/**
	 * Per dimension or folder uuid, every element element below it at any depth, formula elements
	 * included; computeFormulaDependencies expects an entry for each folder it sees.
	 */
	private final Map<UUID, Set<DimensionElementElement>> elementElementsByDimension = new HashMap<>();
	/**
	 * Memo of the flattened non-formula leaves a formula element depends on, filled lazily by
	 * getCachedFormulaDependencies and cleared whenever a node changes or is deleted.
	 */
	private final Map<UUID, Set<UUID>> formulaDependencies = new HashMap<>();
	private final Map<UUID, DimensionElementElementInterface> dimensionElementsByUUID = new HashMap<>();
	@Nullable
	private DimensionElement currencyDimension;
	/** Relevant nodes per node, compared during sum dependency change detection. */
	private Map<AbstractDOMNode, Set<AbstractDOMNode>> relevantNodes = new ConcurrentHashMap();

	/**
	 * Keyed by element id during initial indexing but by uuid in subjectChanged, so both kinds of
	 * key can occur.
	 */
	private final HashMap<UUID, AbstractDOMNode> elementsById = new HashMap<>();
	private final Map<UUID, Map<String, ParseTreeNode>> formulaCache = new UnifiedMap<>();

	/**
	 * Maps a concept or column element id to the ids of formula columns whose formula refers to
	 * it.
	 */
	private final Map<UUID, Set<UUID>> columnDependencies = new HashMap<>();

	/**
	 * Creates a new cache/dependency data structure
	 * @param taxonomy the Taxonomy
	 */
	public TaxonomyDependencyCache(Taxonomy taxonomy) {
		// Must be set before register is called, since register walks this subtree.
		this.dimensionRoot = taxonomy.getChildByClassType(DimensionRootElement.class);
		indexTaxonomy(taxonomy);
		initColumnDependencies(taxonomy);
	}
	
	public void initColumnDependencies(Taxonomy taxonomy) {
		Iterator<AbstractDOMNode> it = taxonomy.getChildByClassType(ConceptRootElement.class).getTreeIterator();
		while(it.hasNext()) {
			AbstractDOMNode node = it.next();
			if(node instanceof TableColumnElement && ((TableColumnElement)node).isFormula()) {
				addColumnDependency((TableColumnElement)node);
			}
		}
	}

	/**
	 * Returns the given ids plus the non-formula elements under each of them; ids with no entry
	 * contribute only themselves.
	 */
	public Set<UUID> getDeepNonCalculatedChildrenUUIDS(Collection<UUID> elementUUID) {
		Set<UUID> deepChildren = new HashSet<>();
		for (UUID id : elementUUID) {
			deepChildren.add(id);
			Set<UUID> localChildren = nonCalculatedChildren.get(id);
			if (localChildren != null) deepChildren.addAll(localChildren);
		}
		return deepChildren;
	}

	@Override
	public void nodeKilled(DOMExecutionContext context, AbstractDOMNode deletedNode, AbstractDOMNode parent) {
		// Entries are not invalidated during paste after cut
		if (!DOMImportExportHandler.ImportType.PasteAfterCut.equals(context.getExternalParameter("currentAction"))) {
			formulaDependencies.clear();
			// Removes only the deleted node's own entries; entries of its descendants stay in
			// place.
			dimensionUUIDByElement.remove(deletedNode.getUUID());
			nonCalculatedChildren.remove(deletedNode.getUUID());
			elementsById.remove(deletedNode.getElementID());
			// Remove the element from the children of every indexed parent
			for (Set<UUID> children : this.nonCalculatedChildren.values()) {
				children.remove(deletedNode.getUUID());
			}
		}
	}

	@Override
	public void subjectChanged(DOMExecutionContext context, Subject subject) {
		formulaDependencies.clear();
		if (subject instanceof DimensionElement) {
			UUID dimensionUUID = ((DimensionElement) subject).getUUID();
			// Drops the old children set and its dimension mappings first, so elements moved out
			// of the dimension are not left mapped to it.
			clearDimensionEntries(dimensionUUID);
			// computeIfAbsent keeps an instance that is already registered for this uuid.
			dimensionElementsByUUID.computeIfAbsent(((DimensionElement) subject).getUUID(), (k) -> (DimensionElement) subject);
			Set<UUID> rootParents = new HashSet<>();
			rootParents.add(dimensionUUID);
			indexChildren(dimensionUUID, (AbstractDOMNode) subject, rootParents);
			dimensionUUIDByElement.put(((DimensionElement) subject).getUUID(), ((DimensionElement) subject).getUUID());
		}
		else if (subject instanceof DimensionElementFolderElement) {
			UUID folderUUID = ((DimensionElementFolderElement) subject).getUUID();
			// A folder is reindexed only if its dimension is already known from an earlier
			// indexing pass.
			UUID dimensionUUID = dimensionUUIDByElement.get(folderUUID);
			if (dimensionUUID != null) {
				// Only the sets of the folder and its subfolders are cleared; the parent dimension's
				// sets still hold moved elements until that dimension itself is reindexed.
				clearDimensionEntries(folderUUID);
				Set<UUID> rootParents = new HashSet<>();
				rootParents.add(folderUUID);
				// The dimension is added as a root parent too, so folder children are also
				// registered on the dimension's sets.
				rootParents.add(dimensionUUID);
				indexChildren(dimensionUUID, (AbstractDOMNode) subject, rootParents);
			}
			// Folders without a known dimension are not tracked
		}
		if (subject instanceof AbstractDOMNode) {
			elementsById.put(((AbstractDOMNode) subject).getUUID(), (AbstractDOMNode) subject);
		}
	}

	@Override
	public void register(Set<Subject> allSubjects) {
		Iterator<AbstractDOMNode> it = dimensionRoot.getTreeIterator();
		allSubjects.add(dimensionRoot);
		while (it.hasNext()) {
			AbstractDOMNode node = it.next();
			if (node instanceof DimensionElement || node instanceof DimensionElementFolderElement) {
				allSubjects.add(node);
			}
		}
	}

	@Override
	public UUID getElementID() {
		// This listener has no element id of its own.
		throw new UnsupportedOperationException();
	}

	/**
	 * Returns the UUID of the complete dimension for a given element uuid
	 * @param elementUUID the element uuid to get the dimension for
	 * @return the uuid of the dimension that contains this element
	 */
	public UUID getDimensionUUIDForElement(UUID elementUUID) {
		return dimensionUUIDByElement.get(elementUUID);
	}

	public DimensionElement getDimensionForElement(@NotNull UUID elementID) {
		UUID dimensionUUID = dimensionUUIDByElement.get(elementID);
		// A null dimensionUUID just misses the HashMap, so an unknown element yields null.
		DimensionElementElementInterface dimension = dimensionElementsByUUID.get(dimensionUUID);
		return (DimensionElement) dimension;
	}

	public Set<DimensionElementElement> getAllDimensionElementElements(UUID dimensionID) {
		return this.elementElementsByDimension.get(dimensionID);
	}

	/**
	 * Returns the root element of the dimension group
	 * @return the root element of the dimensions subtree
	 */
	public DimensionRootElement getDimensionRoot() {
		return dimensionRoot;
	}

	Set<UUID> getCachedFormulaDependencies(FormulaDimensionElementElement formulaNode) {
		Set<UUID> cacheEntry = this.formulaDependencies.get(formulaNode.getUUID());
		if (cacheEntry == null) {
			// The entry is stored before it is filled, so a formula that reaches itself again, as
			// through the folder that holds it, finds it and the recursion ends.
			cacheEntry = new HashSet<>();
			this.formulaDependencies.put(formulaNode.getUUID(), cacheEntry);
			cacheEntry.addAll(this.computeFormulaDependencies(formulaNode));
		}
		return cacheEntry;
	}

	/**
	 * Start the initial indexing of the taxonomy dimensions
	 * @param taxonomy the taxonomy to index
	 */
	private void indexTaxonomy(Taxonomy taxonomy) {
		Iterator<AbstractDOMNode> it = taxonomy.getTreeIterator();

		while (it.hasNext()) {
			AbstractDOMNode node = it.next();
			this.elementsById.put(node.getElementID(), node);
		}

		for (DimensionElement dimension : taxonomy.getAllDimensionElements()) {
			// If several currency dimensions exist, the last one in iteration order wins.
			if(dimension instanceof CurrencyDimensionNode) this.currencyDimension = dimension;
			Set<UUID> rootParents = new HashSet<>();
			dimensionUUIDByElement.put(dimension.getUUID(), dimension.getUUID());
			rootParents.add(dimension.getUUID());
			this.dimensionElementsByUUID.put(dimension.getUUID(), dimension);
			indexChildren(dimension.getUUID(), dimension, rootParents);
		}
	}

	/**
	 * Indexes children and their parents of the requested dimension
	 * @param dimensionUUID the uuid of the dimension that the children belong to
	 * @param subject the dimension element that is indexed in this call
	 * @param parents the list of parent UUIDs to the requested subject
	 */
	private void indexChildren(UUID dimensionUUID, AbstractDOMNode subject, Set<UUID> parents) {
		for (AbstractDOMNode child : subject.getChildren()) {
			dimensionUUIDByElement.put(child.getUUID(), dimensionUUID);
			if (child instanceof DimensionElementElementInterface) this.dimensionElementsByUUID.put(child.getUUID(), (DimensionElementElementInterface) child);
			// Each child is registered on every ancestor folder and the dimension, so the sets
			// hold deep rather than direct children.
			for (UUID parent : parents) {
				registerElementUnder(child, parent);
			}
			if (child instanceof DimensionElementFolderElement) {
				// The folder's sets are built anew, so elements that left it are not kept. An
				// empty folder still gets empty sets, so formulas that refer to it find an entry
				// instead of null.
				clearDimensionEntries(child.getUUID());
				if (child.getChildren().isEmpty()) this.ensureDependencySets(child.getUUID());
				else {
					Set<UUID> subParents = new HashSet<>(parents);
					subParents.add(child.getUUID());
					indexChildren(dimensionUUID, child, subParents);
				}
			}
		}
	}

	private void registerElementUnder(AbstractDOMNode child, UUID parent) {
		this.ensureDependencySets(parent);
		if (child instanceof DimensionElementElement) {
			this.elementElementsByDimension.get(parent).add((DimensionElementElement) child);
			if (!(child instanceof FormulaDimensionElementElement)) this.nonCalculatedChildren.get(parent).add(child.getElementID());
		}
	}

	private void ensureDependencySets(UUID uuid) {
		this.nonCalculatedChildren.computeIfAbsent(uuid, (k) -> new HashSet<>());
		this.elementElementsByDimension.computeIfAbsent(uuid, (k) -> new HashSet<>());
	}

	/**
	 * Removes the children entries of the given uuid and the dimension mappings of those children
	 * @param dimensionUUID the uuid of the dimension or folder to clear
	 */
	private void clearDimensionEntries(UUID dimensionUUID) {
		elementElementsByDimension.remove(dimensionUUID);
		// The removed set holds element ids while dimensionUUIDByElement is keyed by uuid;
		// mappings are only removed where the two match.
		Set<UUID> allEntries = nonCalculatedChildren.remove(dimensionUUID);
		if (allEntries != null) {
			for (UUID uuid : allEntries) dimensionUUIDByElement.remove(uuid);
		}
	}

	private Set<UUID> computeFormulaDependencies(FormulaDimensionElementElement formula) {
		Set<UUID> result = new HashSet<>();
		for (VariableDelegate delegate : formula.getFormulaContainer().getVariableDelegateList()) {
			DataTypeHolder delegateNode = delegate.getDelegateNode();
			if (delegateNode instanceof DimensionElementFolderElement) {
				// Folder references expand to all elements below the folder; formula members are
				// replaced by their own flattened dependencies.
				for (DimensionElementElement e : this.elementElementsByDimension.get(delegateNode.getElementID())) {
					if (e instanceof FormulaDimensionElementElement) result.addAll(getCachedFormulaDependencies((FormulaDimensionElementElement) e));
					else result.add(e.getElementID());
				}
			}
			else if (delegateNode instanceof FormulaDimensionElementElement) result.addAll(this.getCachedFormulaDependencies((FormulaDimensionElementElement) delegateNode));
			else if (delegateNode instanceof DimensionElementElement) result.add(delegateNode.getElementID());
			else if (delegateNode instanceof ChoiceElement) result.add(delegateNode.getElementID());
		}
		return result;
	}

	public DimensionElementElementInterface getDimensionElementForUUID(UUID uuid) {
		return this.dimensionElementsByUUID.get(uuid);
	}

	@Nullable
	public DimensionElement getCurrencyDimension() {
		return currencyDimension;
	}

	/**
	 * Removes all entries from the relevant nodes cache
	 */
	public void clearRelevantNodes() {
		this.relevantNodes.clear();
	}

	/**
	 * Returns the relevant nodes for a certain concept element
	 * @param key the concept to get the nodes from
	 * @return the set of relevant nodes, or null if there is no cache entry
	 */
	public Set<AbstractDOMNode> getRelevantNodes(AbstractDOMNode key) {
		return this.relevantNodes.get(key);
	}

	public void setRelevantNodes(AbstractDOMNode key, Set<AbstractDOMNode> nodeList) {
		this.relevantNodes.put(key, nodeList);
	}

	/**
	 * Checks sum calculation dependency change on all the concept elements on the same level as the requested
	 * @param subject the concept where to start the iteration
	 * @param valueCache the value cache for accessing the current values
	 */
	public void updateSumsOnSameLevel(ConceptElement subject, InstanceDocumentValueManager valueCache) {
		for (AbstractDOMNode child : subject.getParent().getChildren()) {
			if (child instanceof ConceptElement) checkForChangedCalculationDependenciesInSumField((ConceptElement) child, valueCache);
		}
	}

	/**
	 * If the given concept is a sum type, checks if its dependencies have changed and if so invalidates any calculated values
	 * @param concept the concept element to check
	 * @param valueCache the value cache for accessing the current values
	 */
	public void checkForChangedCalculationDependenciesInSumField(ConceptElement concept, InstanceDocumentValueManager valueCache) {
		if (concept.getFieldType().isSum()) {
			Set<AbstractDOMNode> previousIndex = getRelevantNodes(concept);
			// Clears the whole cache, not only this concept, so findRelevantNodes recomputes
			// afresh; the previous set has already been captured above.
			clearRelevantNodes();
			Set<AbstractDOMNode> indexAfterClear = valueCache.findRelevantNodes(concept);
			// Values are cleared only when the set of relevant nodes differs, for example a child
			// added to or removed from the sum.
			if (!Util.equals(previousIndex, indexAfterClear)) {
				valueCache.clearCalculatedValueEntryCache(concept.getUUID(), null);
			}
		}
	}

	@Nullable
	public AbstractDOMNode getElement(@Nullable UUID elementUUID) {
		return this.elementsById.get(elementUUID);
	}

	public ParseTreeNode getOrCalculateFormula(UUID uuid, @NotNull String formulaString) {
		// Locks on the cache because UnifiedMap and the inner HashMap are not thread-safe.
		synchronized(this) {
			// Parsed trees are cached per uuid and formula text, so a changed formula string is
			// parsed again even without invalidateFormula.
			return this.formulaCache.computeIfAbsent(uuid, (x) -> new HashMap<>()).computeIfAbsent(formulaString, (s) -> FormulaParserProxy.parseSelection(formulaString));
		}
	}

	protected synchronized void invalidateFormula(UUID uuid) {
		this.formulaCache.remove(uuid);
	}

	public void addColumnDependency(TableColumnElement subjectColumn) {
		if (subjectColumn.isFormula()) {
			for (Iterator<AbstractDOMNode> it = ((FormulaColumnContainer) subjectColumn.getColumnContainer()).getFormulaContainer().getRelevantNodes(); it.hasNext(); ) {
				AbstractDOMNode node = it.next();
				if (node instanceof ConceptElement || node instanceof TableColumnElement) {
					// Only concept and column references create edges; other nodes in the formula
					// are ignored.
					columnDependencies.computeIfAbsent(node.getElementID(), (x) -> new HashSet<>()).add(subjectColumn.getElementID());
				}
			}
		}
	}

	public void removeColumnDependency(TableColumnElement subjectColumn, Map<UUID, List<TaxonomyTableValueRow>> rowValuesByTable) {
		Iterator<Map.Entry<UUID, Set<UUID>>> it = columnDependencies.entrySet().iterator();
		// Clear the calculated values of the removed column in all rows of its table
		for (TaxonomyTableValueRow rowCache : rowValuesByTable.get(subjectColumn.getParentTable().getElementID())) {
			rowCache.clearCalculatedValues(subjectColumn.getElementID());
		}
		while (it.hasNext()) {
			Map.Entry<UUID, Set<UUID>> dependencies = it.next();
			dependencies.getValue().remove(subjectColumn.getElementID());
			if (dependencies.getValue().isEmpty()) {
				it.remove();
			}
		}
	}

	public void clearCalculatedColumnValues(UUID dependentUUID, Map<UUID, List<TaxonomyTableValueRow>> rowValuesByTable) {
		Set<UUID> toClear = this.columnDependencies.get(dependentUUID);
		if (toClear != null && !rowValuesByTable.isEmpty()) {
			// A copy, so the stored dependencies keep only the direct ones.
			toClear = new HashSet<>(toClear);
			Queue<UUID> workQueue = new ArrayDeque<>(toClear);
			// Follow transitive dependencies so that columns depending on invalidated columns are cleared too
			while (!workQueue.isEmpty()) {
				UUID clearUUID = workQueue.remove();
				Set<UUID> nextLevel = this.columnDependencies.get(clearUUID);
				if (nextLevel != null) {
					// Only columns not met before are followed, so a cycle between columns ends.
					for (UUID next : nextLevel) if (toClear.add(next)) workQueue.add(next);
				}
			}
			for (UUID clearUUID : toClear) {
				// Every id in toClear is assumed to resolve to a TableColumnElement; anything else
				// fails on this cast or on the call below.
				TableColumnElement column = (TableColumnElement) getElement(clearUUID);
				List<TaxonomyTableValueRow> rowValues = rowValuesByTable.get(column.getParentTable().getElementID());
				// Tables without loaded rows have nothing to clear.
				if (rowValues == null) continue;
				for (TaxonomyTableValueRow rowCache : rowValues) {
					rowCache.clearCalculatedValues(column.getElementID());
				}
			}
		}
	}

}
