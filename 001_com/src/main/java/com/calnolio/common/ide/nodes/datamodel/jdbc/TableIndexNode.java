/*
 * Models a database index on a table as an IDE node, holding a reference to the table node, an
 * ordered list of index columns with a sort direction each, and a unique flag. The two
 * constructors either start empty or rebuild these three values from a persistent property map,
 * and fillInAdditionalProperties writes them back under the same keys. As a listener on the
 * referenced table, the node clears its columns when the table is killed, follows the table's key
 * when it changes, and drops columns the table no longer has. createIndexStatement turns the state
 * into SQL, and doValidate checks it.
 */
package com.calnolio.common.ide.nodes.datamodel.jdbc;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.action.NodeKeyUpdateAction;
import com.calnolio.common.ide.action.list.complex.ClearComplexListAction;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.io.IDEVersion;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.AbstractListPropertyChangeOperation;
import com.calnolio.common.ide.nodes.AbstractNodeReferencePropertyChangeOperation;
import com.calnolio.common.ide.nodes.DefaultPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.datastructure.TableDefinitionNode;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.datamodel.jdbc.IDETableIndexConfigurationTab;
import com.calnolio.common.ide.util.InternalIDEUtil;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Bool;
import ln.base_data.text.Text;
import ln.modeling.node.NodeID;

import org.jetbrains.annotations.NotNull;

public class TableIndexNode extends AbstractIDENode implements IDENodeListener {

    /**
     * The node reference to the tablenode.
     */
    private final NodeReference<TableDefinitionNode> tableNodeReference = new NodeReference<>(this);

    /**
     * The columns which describe this table index.
     */
    private List<IndexColumn> indexColumns = new ArrayList<>();

    /**
     * True, if there should be a unique constraint.
     */
    private Bool unique;

    /** Property name for the reference to the table. */
    public static final String TABLE_NODE = "tableNode";

    /** Property name for the column list. */
    public static final String INDEX_COLUMNS = "indexColumns";

    /** Property name for the unique property. */
    public static final String IS_UNIQUE = "isUnique";

    /**
     * Creates a new TableIndexNode within a given {@link IDEContext}.
     */
    public TableIndexNode(IDEContext context, NewNodeConfigurationContainer container) {
        super(context, container);
        // A new node starts as non-unique. The import constructor instead takes whatever is stored
        // under IS_UNIQUE and applies no default.
        unique = Bool.FALSE;
    }

    /**
     * Creates a new TableIndexNode within a given {@link ImportHandler}.
     */
    public TableIndexNode(ImportHandler importHandler, Map<String, Data> persistentMap) {
        super(importHandler, persistentMap);
        unique = (Bool) persistentMap.get(IS_UNIQUE);
        // Resolves the table reference from the identifier stored under TABLE_NODE in the same
        // map.
        tableNodeReference.initByUUID(importHandler, persistentMap, TABLE_NODE, this);

        final ReadableDataList<ReadableDataMap<Text, Data>> columns =
                        (ReadableDataList<ReadableDataMap<Text, Data>>) persistentMap.get(INDEX_COLUMNS);
        // Without a stored column list the index stays empty, which doValidate then reports as an
        // error.
        if (columns != null) {
            for (final ReadableDataMap<Text, Data> column : columns) {
                // Stored order is kept, and that order is the column order in the generated
                // statement.
                indexColumns.add(new IndexColumn(column));
            }
        }
    }

    public static void initEditControllerProperties() {
        // Registers the configuration and description tabs for this node type, then one edit
        // operation per persisted key: the column list, the unique flag through its getter and
        // setter, and the table reference through the private getter.
        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_TABLE_INDEX_NODE,
                        IDETableIndexConfigurationTab.TAB_META_INFO,
                        IDEDescriptionTab.TAB_META_INFO);
        IDENodeEditController.registerPropertyChangeOperation(
                new IndexColumnsPropertyOperation(),
                new DefaultPropertyChangeOperation<>(TableIndexNode.IS_UNIQUE, TableIndexNode::isUnique,
                        TableIndexNode::setUnique),
                AbstractNodeReferencePropertyChangeOperation.create(TableIndexNode.TABLE_NODE,
                        TableIndexNode::getTableNodeReference));
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_TABLE_INDEX_NODE;
    }

    @Override
    @NotNull
    public NodeClassType getNodeClassType() {
        return NodeClassType.INDEX;
    }

	/**
	 * Creates the needed sql statement.
	 * 
	 * @param tableName
	 *            the table name
	 * @return the statement
	 */
	public String createIndexStatement(final String tableName) {

		final StringBuilder builder = new StringBuilder();
		builder.append("CREATE ");
		// unique is read without a null check, so the flag must be set before a statement is
		// built.
		if (isUnique().isTrue()) {
			builder.append("UNIQUE ");
		}
		// The index name is this node's toString(), and it is quoted like the table and column
		// names.
		builder.append("INDEX ").append("\"").append(this.toString()).append("\"");
		builder.append(" ON ").append("\"").append(tableName).append("\"");
		builder.append(" (");
		// Example: unique, table Orders, columns id ASC and date DESC gives CREATE UNIQUE INDEX
		// "<name>" ON "Orders" ("id" asc, "date" desc). An empty column list yields an empty "()".
		for (int i = 0; i < indexColumns.size(); i++) {
			final IndexColumn column = indexColumns.get(i);
			// A separator goes before every column except the first, so there is no trailing
			// comma.
			if (i > 0) {
				builder.append(", ");
			}
			// The sort keyword comes from Sorting.getSqlPart(), the lower-case asc or desc, not
			// from the display text.
			builder.append("\"").append(column.getName()).append("\"").append(" ").append(column.getSorting().getSqlPart());
		}
		builder.append(")");
		return builder.toString();
	}
	
	public Bool isUnique() {
        return unique;
    }

    public void setUnique(Bool unique) {
        this.unique = unique;
    }

    /**
     * Get all used columnNames.
     *
     * @return The list
     */
    public List<IndexColumn> getIndexColumns() {
        // Returns the backing list itself, not a copy. IndexColumnsPropertyOperation edits columns
        // through it, and any change is persisted and shows in the statement.
        return indexColumns;
    }

    @Override
    public void nodeKilled(IDEContext context, IDENodeKillContext nodeKillContext) {
        // Only reacts when the killed node is the referenced table. The columns are then cleared
        // by an undoable action queued after the current one, while the reference itself is left
        // as it is; the literal matches INDEX_COLUMNS.
        if (tableNodeReference.pointsToNode(nodeKillContext.getDashboardDataKey())) {
            context.getActionHandler().executeNowUndoAfterCurrentAction(
                    context, new ClearComplexListAction(this, "indexColumns"));
        }
    }

    @Override
    public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext nodeKeyChangeContext) {
        // When the referenced table gets a new key, NodeKeyUpdateAction rewrites the reference
        // through getTableNodeReference so it keeps pointing at the same table.
        if (tableNodeReference.pointsToNode(nodeKeyChangeContext.getOldNodeKey())) {
            context.getActionHandler().executeNowUndoAfterCurrentAction(
                    context, new NodeKeyUpdateAction<>(this, TableIndexNode::getTableNodeReference, nodeKeyChangeContext));
        }
    }

    @Override
    public void nodeChanged(IDEContext context, @NotNull IDENode node, PropertyChangeEvent changeEvent) {
        // Looks up the current table and its column names, so index columns can be matched against
        // them by name.
        TableDefinitionNode tableNode
                = tableNodeReference.getNode(context.getExternalAccessManager().getNodeResolver());
        final List<String> columns = InternalIDEUtil.getColumns(
                tableNode,
                context.getExternalAccessManager().getNodeResolver());

        // Remove all columns which were removed in the table.
        for (Iterator<IndexColumn> iterator = indexColumns.iterator(); iterator.hasNext(); ) {
            // Columns are matched by the encoded string of their name. Example: table columns [id,
            // name] and index columns [id, email] leave only id.
            if (!columns.contains(iterator.next().getName().encode())) {
                iterator.remove();
            }
        }

        // Fired with a null old value, even when nothing was removed. Validation is then
        // rescheduled because the list may now be empty.
        firePropertyChangeEvent(context, INDEX_COLUMNS, null, indexColumns);
        context.getNodeManager().scheduleValidation(this);
    }

    @Override
    public NodeClassSet getSupportedNodeClasses() {
        return NodeClassSet.of(TableDefinitionNode.class);
    }

    @Override
    protected void doKill(final IDEContext context) {
        // no final kill actions
    }

    @Override
    protected void fillInAdditionalProperties(Map<String, Data> persistentMap) {
        // Keys mirror the import constructor: each column becomes its own wrapped map, list order
        // is preserved, and the table reference is written under TABLE_NODE.
        persistentMap.put(IS_UNIQUE, unique);
        persistentMap.put(INDEX_COLUMNS, ReadableDataList.valueOf(IList.ofAll(
                JdkCollectionBridge.asYdkObjectIterable(indexColumns)
                .map(IndexColumn::toPersistentMap))));
        tableNodeReference.fillPropertiesMap(TABLE_NODE, persistentMap);
    }

    @Override
    protected void doValidate(final ValidationResult validationResult,
            final IDEExternalAccessManager externalAccessManager) {
        // An index without columns is an error, not just a warning.
        if (indexColumns.isEmpty()) {
            validationResult.error(UIText.DE("Bitte geben Sie mindestens eine Spalte f\u00fcr den Index an!"));
        }
        // A project language level below V112 marks the node as invalid for that version.
        if ((this.getProjectNode().getLanguageLevel().compareTo(IDEVersion.V112) < 0)) {
            validationResult.invalidVersion();
        }
    }

    private NodeReference<TableDefinitionNode> getTableNodeReference() {
        // Private, so outside code only reaches the reference through the registered operations
        // and key updates passed as method references.
        return tableNodeReference;
    }

    /**
     * Operation to perform changes to the columns attribute of the index.
     */
    private static class IndexColumnsPropertyOperation
            extends AbstractListPropertyChangeOperation<TableIndexNode, IndexColumn> {

        @Override
        public String getPropertyName() {
            return TableIndexNode.INDEX_COLUMNS;
        }

        @Override
        protected List<IndexColumn> getList(final IDEContext context, TableIndexNode node) {
            // Hands the node's live column list to the generic list operation, so its edits act on
            // the node directly.
            return node.getIndexColumns();
        }
    }

    /**
     * The possible types used by {@link IndexColumn}.
     */
    public enum Sorting {

        /**
         * The constant name (ASC/DESC) is what gets persisted and read back with valueOf, so
         * renaming a constant breaks stored data; the first argument is only used in SQL.
         */
        ASC("asc", UIText.DE("Aufsteigend")), //
        DESC("desc", UIText.DE("Absteigend")); //

        private final String sqlPart;
        private final UIText displayText;

        Sorting(final String sqlPart, @NotNull final UIText displayText) {
            this.sqlPart = sqlPart;
            this.displayText = displayText;
        }

        /**
         * @return Returns the sqlPart.
         */
        public String getSqlPart() {
            return sqlPart;
        }

        @Override
        public String toString() {
            // Shows the localized label, so toString() must not be used to build SQL or to
            // persist.
            return DisplayDataFormatContextManager.toDisplayString(displayText);
        }

    }

    /**
     * An class describing a single indexColumn.
     *
     */
    public static class IndexColumn implements ComplexProperty<ReadableDataMap<Text, Data>> {

        /** Property name for the columnName. */
        public static final String PROPERTY_INDEX_COLUM_NAME = "indexColumName";

        /** Property name for the column sorting. */
        public static final String PROPERTY_COLUMN_SORT = "columSort";

        /** The name of the column. */
        private Text name;

        /** The sorting. */
        private Sorting sorting = Sorting.ASC;

        /**
         * Copy the given {@link IndexColumn}.
         *
         * @param copyFrom
         *            the base for the copy
         * @return the new Instance
         */
        public static IndexColumn copy(IndexColumn copyFrom) {
          // The copy shares the same name object and takes over the sorting.
          return new IndexColumn(copyFrom);
        }

        /**
         * Constructor for an indexColumn.
         *
         * @param selectedColumnName
         *            The name of the selected column
         */
        public IndexColumn(final Text selectedColumnName) {
            this.name = selectedColumnName;
            this.sorting = Sorting.ASC;
        }

        private IndexColumn(IndexColumn copyFrom) {
          // Delegates to the name constructor, which resets sorting to ASC, then takes the
          // source's sorting.
          this( copyFrom.name);
          this.sorting = copyFrom.sorting;
        }

        @SuppressWarnings("unchecked")
        private IndexColumn(final ReadableDataMap<Text, Data> persistentMap) {
            // Reverses toPersistentMap: the name is read as Text, and the sorting from its stored
            // constant name.
            final Map<String, Data> unwrappedMap = PropertyMapDataUtil.unwrapPropertyMap(persistentMap);
            name = (Text) unwrappedMap.get(PROPERTY_INDEX_COLUM_NAME);
            // Throws if the stored sorting is missing or is not exactly ASC or DESC.
            sorting = Sorting.valueOf(((Text) unwrappedMap.get(PROPERTY_COLUMN_SORT)).stringValue());
        }

        @Override
        public ReadableDataMap<Text, Data> getPersistentRepresentation() {
            return this.toPersistentMap();
        }

        private ReadableDataMap<Text, Data> toPersistentMap() {
            Map<String, Data> persistentMap = new HashMap<>();
            persistentMap.put(PROPERTY_INDEX_COLUM_NAME, name);
            // Stores the enum name, not the SQL part, to match Sorting.valueOf on load.
            persistentMap.put(PROPERTY_COLUMN_SORT, Text.valueOf(sorting.name()));
            return PropertyMapDataUtil.wrapPropertyMap(persistentMap);
        }

        @Override
        @NotNull
        public ObjectCreator<ReadableDataMap<Text, Data>> getObjectCreator() {
            // The creator ignores the context and node arguments and builds the column only from
            // the map.
            return IndexColumn::fromPersistentMap;
        }

        /**
         * getter for name.
         *
         * @return the name
         */
        public Text getName() {
            return name;
        }

        /**
         * setter for name.
         *
         * @param name
         *            the name to set
         * @return true if there was a change
         */
        public boolean setName(final Text name) {
            // Equal names return false with no assignment, so callers can skip change events when
            // nothing changed.
            if (this.name.equals(name)) {
                return false;
            }
            this.name = name;
            return true;
        }

        /**
         * getter for sorting.
         *
         * @return the sorting
         */
        public Sorting getSorting() {
            return sorting;
        }

        /**
         * setter for sorting.
         *
         * @param sorting
         *            the sorting to set
         * @return true if there was a change
         */
        public boolean setSorting(final Sorting sorting) {
            // Same pattern as setName: the return value tells whether the sorting actually
            // changed.
            if (this.sorting.equals(sorting)) {
                return false;
            }
            this.sorting = sorting;
            return true;
        }

        @Override
        public void kill(IDEContext ignored) {
            // nothing to do
        }

        private static IndexColumn fromPersistentMap(IDEContext ignored, IDENode ignored2,
                                                     final ReadableDataMap<Text, Data> persistentMap) {
            return new IndexColumn(persistentMap);
        }
    }
}
