/*
 * Backs a list editor whose rows each reference one IDE node, with a master column for picking the
 * node and optional extra columns after it. A Creator turns the picked node into a row property
 * and copies rows. isSelectable decides which nodes may be picked, inserted or set: it checks the
 * allowed class set, can reject nodes already referenced by a row, then applies a custom
 * predicate. The same check feeds the reference cell editor of the empty row and the master
 * column's updates. Builder collects these settings, and locked builders serve as shared presets.
 */
package com.calnolio.common.ide.widgets.listeditormodel;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.ui.elements.AbstractLayoutableIDENode;
import com.calnolio.common.ide.nodes.ui.elements.DashboardChildComplexProperty;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.nodes.util.NodeReferenceComplexProperty;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.nodes.variables.IDETableNode;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.widgets.IDEReferenceCellEditor;
import com.calnolio.lisa.widgets.listeditor.Column;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.DefaultLNCellContentFormatter;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Predicate;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Bool;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.base_util.Predicates;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An {@link AbstractIDEListEditorModel} that manages complex data editor lists
 * of {@link NodeReferenceComplexProperty}.
 * 
 * @param <R> the type of {@link IDENode} in which this editor is used
 * @param <T> type of referenced node
 * @param <S> type of {@link NodeReferenceComplexProperty} managed by this model
 */
public class NodeListEditorModel<R extends AbstractIDENode & IDENodeListener, T extends IDENode, S extends NodeReferenceComplexProperty<T>>
		extends AbstractIDEListEditorModel<S> {

	/** A default builder for variable lists (i.e. fields and tables in general) */
	public static final Builder COLUMN_VARIABLES =
			NodeListEditorModel.builder().masterColumnTitle(UIText.DE("Variable")) //$I18N$
					.nodeClassTypes(NodeClassType.FIELD, NodeClassType.TABLE)
					.nodeClasses(NodeClassSet.of(IDEFieldNode.class, IDETableNode.class))
					.distinctNodes()
					.lock();

	/**
	 * Same preset as COLUMN_VARIABLES except that the picker allows several nodes at once. Because
	 * it is locked, any setter call on it throws IllegalStateException, while build still works,
	 * so the shared instance cannot be changed by one caller for all others.
	 */
	public static final Builder COLUMN_MULTI_VARIABLES =
			NodeListEditorModel.builder().masterColumnTitle(UIText.DE("Variable")) //$I18N$
					.nodeClassTypes(NodeClassType.FIELD, NodeClassType.TABLE)
					.nodeClasses(NodeClassSet.of(IDEFieldNode.class, IDETableNode.class))
					.distinctNodes().allowMultipleSelection()
					.lock();

	/**
	 * Shows a null value, such as a row whose node resolves to null, with the unavailable-element
	 * text and symbol; any other value falls through to the default formatting.
	 */
	public static final DefaultLNCellContentFormatter NODE_REFERENCE_CELL_CONTENT_FORMATTER = new DefaultLNCellContentFormatter() {
		@Override
		public String toString(Object value) {
			if (value == null) {
				return DisplayDataFormatContextManager.toDisplayString(IDEReferenceCellEditor.UNAVAILABLE_ELEMENT_TEXT);
			}

			return super.toString(value);
		}

		@Override
		@NotNull
		public Symbol getSymbol(Object value) {
			if (value == null) {
				return IDEReferenceCellEditor.UNAVAILABLE_ELEMENT_SYMBOL;
			}

			return super.getSymbol(value);
		}
	};

	/**
	 * Builds new rows from the picked node and copies existing rows, both bound to the section's
	 * current node.
	 */
	private final Creator<R, T, S> creator;

	/**
	 * Kept first by resetColumns, so extra columns always come after it.
	 */
	private Column<S> masterColumn;
	/**
	 * Format of the master cell in the empty row; its reference editor offers only nodes that pass
	 * isSelectable.
	 */
	private LNCellFormat emptyRowFormat;

	private final NodeClassSet nodeClassSet;
	/**
	 * When true, a node may be referenced by at most one row of the list.
	 */
	private final boolean distinctNodes;

	/**
	 * Extra filter applied last in isSelectable, after the class and distinctness checks.
	 */
	private final Predicate<IDENode> nodePredicate;

	public NodeListEditorModel(IDEContext ideContext, IDEDPSectionModel dpSectionModel, String listPropertyName,
			@NotNull Data masterColumnTitle, Creator<R, T, S> creator, List<NodeClassType> nodeClassTypes,
			NodeClassSet nodeClassSet) {
		// Defaults: duplicate references allowed, single selection, no extra filter.
		this(ideContext, dpSectionModel, listPropertyName, masterColumnTitle, creator, nodeClassTypes, nodeClassSet,
				false, false, Predicates.alwaysTrue());
	}

	public NodeListEditorModel(IDEContext ideContext, IDEDPSectionModel dpSectionModel, String listPropertyName,
			@NotNull Data masterColumnTitle, Creator<R, T, S> creator, List<NodeClassType> nodeClassTypes,
			NodeClassSet nodeClassSet, boolean isDistinctNodes, boolean multiSelection) {
		this(ideContext, dpSectionModel, listPropertyName, masterColumnTitle, creator, nodeClassTypes, nodeClassSet,
				isDistinctNodes, multiSelection, Predicates.alwaysTrue());
	}

	public NodeListEditorModel(IDEContext ideContext, IDEDPSectionModel dpSectionModel, String listPropertyName,
			@NotNull Data masterColumnTitle, Creator<R, T, S> creator, List<NodeClassType> nodeClassTypes,
			NodeClassSet nodeClassSet, boolean isDistinctNodes, boolean multiSelection,
			@NotNull Predicate<IDENode> nodePredicate) {
		// Master column index 0 matches resetColumns, which always puts the master column first.
		super(ideContext, dpSectionModel, listPropertyName, 0);

		this.creator = creator;
		this.nodeClassSet = nodeClassSet;
		this.nodePredicate = nodePredicate;
		this.distinctNodes = isDistinctNodes;

		// master column
		emptyRowFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
		// The node constraint reads the current list each time it is called, so with distinctNodes
		// the nodes already referenced are refused. The owner is the node that is current at
		// construction time.
		emptyRowFormat.setCellEditor(new IDEReferenceCellEditor.Builder(IDEReferenceCellEditor.ReferenceType.NODE).nodeClassTypes(nodeClassTypes)
				.nodeConstraint(this::isSelectable).multipleSelection(multiSelection).
				owner(dpSectionModel.getCurrentNode()).build(ideContext));
		// The column clones this format before setting its own null-aware formatter, so
		// emptyRowFormat itself keeps its formatter.
		masterColumn = new NodeReferenceColumn<>(ideContext, emptyRowFormat, masterColumnTitle, this::isSelectable);

		resetColumns();
	}

	@Override
	public void updateColumnList(List<Column<S>> newColumnList) {
		// Drops every column but the master, re-adds it, then inserts the new columns from index
		// 1; two new columns give master, first, second.
		resetColumns();
		addColumns(1, newColumnList);
	}

	@Override
	protected S createNewRowObject(int index, Object masterColumnContent) {
		// Both casts are unchecked: the section's current node is taken as R and the master value
		// as T, which may be null as Creator allows.
		return creator.createNewRowObject(getIDEContext(), (R) getDPSectionModel().getCurrentNode(), index,
				(T) masterColumnContent);
	}

	@Override
	protected S createCopy(S complexProperty) {
		return creator.createCopy(getIDEContext(), (R) getDPSectionModel().getCurrentNode(), complexProperty);
	}

	@Override
	public boolean isMasterColumnValueInsertable(Object masterColumnContent) {
		// Values that are not nodes, such as plain text, are never insertable.
		return masterColumnContent instanceof IDENode && isSelectable((IDENode) masterColumnContent);
	}

	public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
		return emptyRowFormat;
	}

	/**
	 * Example with distinctNodes: if row 0 points to field A, asking for A returns false even when
	 * A's class is in the set and the predicate accepts it. The scan covers every row, including a
	 * row that is being set to A again.
	 */
	private boolean isSelectable(@Nullable IDENode node) {
		if (node == null || !nodeClassSet.contains(node.getClass())) {
			return false;
		}

		if (distinctNodes) {
			// Linear scan over every row on each call.
			if (getList().stream().anyMatch(complexProperty -> complexProperty.pointsToNode(node))) {
				return false;
			}
		}

		return nodePredicate.test(node);
	}

	private void resetColumns() {
		// Removes all columns, extra ones included, before the master is added back.
		clearColumns();
		addColumn(masterColumn);
	}

	/**
	 * Returns a new {@link Builder} used to construct a new
	 * {@link NodeListEditorModel}. This is for convenience.
	 * 
	 * @return a new builder instance
	 */
	@SuppressWarnings("unchecked")
	public static <O extends AbstractIDENode & IDENodeListener, N extends IDENode, S extends NodeReferenceComplexProperty<N>> Builder<O, N, S> builder() {
		// DefaultCreator makes plain NodeReferenceComplexProperty rows; the cast through a
		// wildcard declares them as S without a check, so the rows have that base type whatever S
		// is.
		return new Builder<>((Creator<O, N, S>) (Creator<O, N, ?>) new DefaultCreator<O, N>());
	}

	public static <O extends AbstractIDENode & IDENodeListener, N extends IDENode, P extends NodeReferenceComplexProperty<N>> Builder<O, N, P> builder(
			Creator<O, N, P> nodeComplexPropertyCreator) {
		return new Builder<>(nodeComplexPropertyCreator);
	}

	/**
	 * Defines methods to construct new {@link NodeReferenceComplexProperty} objects
	 * in a list of the {@link NodeListEditorModel}.
	 * 
	 * @param <R> the type of {@link IDENode} in which this model is used
	 * @param <T> the type of referenced node object of the property list
	 * @param <S> the type of the managed {@link NodeReferenceComplexProperty}
	 */
	public interface Creator<R extends AbstractIDENode & IDENodeListener, T extends IDENode, S extends NodeReferenceComplexProperty<T>> {

		/**
		 * Creates a new {@link NodeReferenceComplexProperty} object of this list.
		 * 
		 * @param ideContext     the {@link IDEContext} of this editor
		 * @param ownerNode      the owner node of the complex property
		 * @param index          the list index
		 * @param masterNodeId   the referenced node
		 * @return a new property object
		 */
		S createNewRowObject(IDEContext ideContext, R ownerNode, int index, @Nullable T masterNodeId);

		/**
		 * Builds a new row for ownerNode that references the same node as source; both creators
		 * here resolve the source's node and build a fresh property.
		 */
		S createCopy(IDEContext ideContext, R ownerNode, S source);
	}

	public static class DefaultCreator<R extends AbstractIDENode & IDENodeListener, T extends IDENode>
			implements Creator<R, T, NodeReferenceComplexProperty<T>> {

		@Override
		public NodeReferenceComplexProperty<T> createNewRowObject(IDEContext ideContext, R ownerNode, int index,
				@Nullable T masterNodeId) {
			// The row keeps the node and the resolver from the context's external access manager.
			return new NodeReferenceComplexProperty<>(ownerNode, masterNodeId, ideContext.getExternalAccessManager().getNodeResolver());
		}

		@Override
		public NodeReferenceComplexProperty<T> createCopy(IDEContext ideContext, R ownerNode,
				NodeReferenceComplexProperty<T> source) {
			NodeResolver resolver = ideContext.getExternalAccessManager().getNodeResolver();
			// The copy references the source's resolved node, but belongs to the new owner.
			T node = source.getNode(resolver);
			return new NodeReferenceComplexProperty<>(ownerNode, node, resolver);
		}
	}

	public static class DashboardCreator implements
		Creator<AbstractLayoutableIDENode, AbstractLayoutableIDENode<?, ?, ?>, DashboardChildComplexProperty> {

		@Override
		public DashboardChildComplexProperty createNewRowObject(IDEContext ideContext, AbstractLayoutableIDENode ownerNode,
				int index, @Nullable AbstractLayoutableIDENode<?, ?, ?> masterNodeId) {
			// New rows get Bool.FALSE in the position where createCopy passes the source's
			// isFillable value.
			return new DashboardChildComplexProperty(ownerNode, masterNodeId, Bool.FALSE,
					ideContext.getExternalAccessManager().getNodeResolver());
		}

		@Override
		public DashboardChildComplexProperty createCopy(IDEContext ideContext, AbstractLayoutableIDENode ownerNode,
				DashboardChildComplexProperty source) {
			NodeResolver resolver = ideContext.getExternalAccessManager().getNodeResolver();
			AbstractLayoutableIDENode<?, ?, ?> node = source.getNode(resolver);
			// Carries the source's isFillable value over to the copy.
			return new DashboardChildComplexProperty(ownerNode, node, Bool.valueOf(source.isFillable()), resolver);
		}
	}

	/**
	 * The first column shown describing the referenced {@link IDENode} of a field.
	 */
	private static class NodeReferenceColumn<T extends IDENode, S extends NodeReferenceComplexProperty<T>>
			implements Column<S> {

		private final IDEContext context;
		private final LNCellFormat cellFormat;
		private final Data label;
		/**
		 * The model's isSelectable, so edits pass the same class, distinctness and filter checks
		 * as picks.
		 */
		private final Predicate<IDENode> nodePredicate;

		private NodeReferenceColumn(IDEContext context, LNCellFormat cellFormat, @NotNull Data label,
				Predicate<IDENode> nodePredicate) {
			this.context = context;
			// Cloned so that setting the formatter below leaves the caller's format object as it
			// was.
			this.cellFormat = cellFormat.cloneFormat();
			this.cellFormat.setCellContentFormatter(NODE_REFERENCE_CELL_CONTENT_FORMATTER);
			this.label = label;
			this.nodePredicate = nodePredicate;
		}

		@Override
		public Object getValue(S rowObject, int rowIndex) {
			// If this is null, NODE_REFERENCE_CELL_CONTENT_FORMATTER shows the unavailable-element
			// text.
			return rowObject.getNode(context.getExternalAccessManager().getNodeResolver());
		}

		@Override
		public boolean updateRowObject(S rowObject, Object value, int rowIndex) {
			// Short-circuits: setNewNode runs only for a node the predicate accepts, and its
			// boolean result becomes the update result.
			return value instanceof IDENode && nodePredicate.test((IDENode) value)
					&& rowObject.setNewNode((T) value, context.getExternalAccessManager().getNodeResolver());
		}

		@Override
		public LNCellFormat getCellFormat(S rowObject) {
			return cellFormat;
		}

		@Override
		public Data getColumnLabel(int index) {
			return label;
		}

		@Override
		public LNTableCellType getCellType(S rowObject) {
			// Master cells take part in no copy and paste.
			return LNTableCellType.NO_COPY_PASTE_SUPPORTED;
		}
	}

	/**
	 * Fluid API to construct {@link NodeListEditorModel}s
	 * 
	 * @param <R> type of containing node
	 * @param <T> type of reference
	 * @param <S> type of {@link NodeReferenceComplexProperty}
	 */
	public static class Builder<R extends AbstractIDENode & IDENodeListener, T extends IDENode, S extends NodeReferenceComplexProperty<T>> {

		private final Creator<R, T, S> creator;
		/**
		 * Title used when masterColumnTitle is never called.
		 */
		private Data masterTitle = Text.NIL;
		/**
		 * This and nodeClassSet stay null unless set and are passed to the model as they are.
		 */
		private List<NodeClassType> nodeTypes;
		private NodeClassSet nodeClassSet;
		private boolean multipleSelection;
		private boolean distinct;
		/**
		 * Takes precedence over predicateFactory in build.
		 */
		private Predicate<IDENode> nodePredicate;
		/**
		 * Called in build with the context and the section's current node, so the filter can
		 * depend on the node being edited.
		 */
		private BiFunction<IDEContext, R, Predicate<IDENode>> predicateFactory;
		/**
		 * Set by lock and never cleared.
		 */
		private boolean locked = false;

		private Builder(Creator<R, T, S> creator) {
			this.creator = creator;
		}

		public Builder<R, T, S> nodeClassTypes(List<NodeClassType> nodeTypes) {
			ensureUnlocked();
			this.nodeTypes = nodeTypes;
			return this;
		}

		public Builder<R, T, S> nodeClassTypes(NodeClassType... types) {
			ensureUnlocked();
			// Arrays.asList gives a fixed-size list view over the arguments.
			this.nodeTypes = Arrays.asList(types);
			return this;
		}

		public Builder<R, T, S> nodeClassType(NodeClassType type) {
			ensureUnlocked();
			this.nodeTypes = Collections.singletonList(type);
			return this;
		}

		public Builder<R, T, S> masterColumnTitle(@NotNull Data title) {
			ensureUnlocked();
			this.masterTitle = title;
			return this;
		}

		public Builder<R, T, S> nodeClasses(NodeClassSet classSet) {
			ensureUnlocked();
			this.nodeClassSet = classSet;
			return this;
		}

		public Builder<R, T, S> nodeClass(Class<? extends IDENode> clazz) {
			ensureUnlocked();
			this.nodeClassSet = NodeClassSet.of(clazz);
			return this;
		}

		public Builder<R, T, S> distinctNodes() {
			ensureUnlocked();
			this.distinct = true;
			return this;
		}

		public Builder<R, T, S> allowMultipleSelection() {
			ensureUnlocked();
			this.multipleSelection = true;
			return this;
		}

		public Builder<R, T, S> setPredicate(Predicate<IDENode> predicate) {
			ensureUnlocked();
			this.nodePredicate = predicate;
			return this;
		}

		public Builder<R, T, S> setPredicateConstructor(BiFunction<IDEContext, R, Predicate<IDENode>> constructor) {
			ensureUnlocked();
			this.predicateFactory = constructor;
			return this;
		}

		/**
		 * Locks any potential further modifications.
		 * 
		 * @return this builder
		 */
		public Builder<R, T, S> lock() {
			// Only the setters check this flag; build and buildAsListEditor keep working on a
			// locked builder, which lets the static presets be reused.
			this.locked = true;
			return this;
		}

		/**
		 * Builds a {@link NodeListEditorModel}
		 * 
		 * @param context      the {@link IDEContext} in which this list is built
		 * @param dpSection    the DP sections from which the list is built
		 * @param propertyName the name of the node property managed by this list
		 * @return new {@link NodeListEditorModel} with data from this builder
		 */
		public NodeListEditorModel<R, T, S> build(IDEContext context, IDEDPSectionModel dpSection, String propertyName) {
			// The filter is chosen in this order: fixed predicate, then factory result, then
			// accept-all.
			Predicate<IDENode> finalNodePredicate;
			if (nodePredicate != null) {
				finalNodePredicate = nodePredicate;
			} else if (predicateFactory != null) {
				// Unchecked cast of the section's current node to R.
				finalNodePredicate = predicateFactory.apply(context, (R) dpSection.getCurrentNode());
			} else {
				finalNodePredicate = Predicates.alwaysTrue();
			}
			return new NodeListEditorModel<>(context, dpSection, propertyName, masterTitle, creator, nodeTypes, nodeClassSet,
					distinct, multipleSelection, finalNodePredicate);
		}

		public ListEditor buildAsListEditor(IDEContext context, IDEDPSectionModel dpSection, String propertyName) {
			return new ListEditor(build(context, dpSection, propertyName));
		}

		/**
		 * Each setter calls this first; once lock has run it throws IllegalStateException.
		 */
		private void ensureUnlocked() {
			try {
				if (this.locked) {
					throw new IllegalStateException("Must not modify locked builder!");
				}
			} catch (IllegalStateException ex) {
				throw passThrough(ex);
			}
		}

		private static IllegalStateException passThrough(IllegalStateException ex) {
			return ex;
		}
	}
}
