/*
 * Configures a pipeline step that inserts incoming rows into a SQL table over JDBC: the table
 * name, whether to clear the table, and which input columns to write, either all of them or an
 * explicit set. Edits reach the node through the four property-change operations registered in
 * initEditControllerProperties. The same values are saved by fillInAdditionalProperties and read
 * back by restoreAdditionalProperties when a node is imported or reinitialized.
 * createDataRowTransformer turns the current settings into a JDBCInsertDataRowTransformer. The
 * explicit column set is pruned against the input metadata whenever the configuration updates, and
 * flipping the select-all flag resets the selection to every input column.
 */
package com.calnolio.common.ide.nodes.pipeline.transformer.jdbc;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.set.ISet;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.data.ColumnConfiguration;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractListPropertyChangeOperation;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.pipeline.PipelineUtil;
import com.calnolio.common.ide.nodes.pipeline.provider.ProviderNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.IDEDataRowTransformer;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.pipeline.PipelineDebugTab;
import com.calnolio.common.ide.sections.pipeline.dataflow.InputEqualsOutputTab;
import com.calnolio.common.ide.sections.pipeline.transformer.JDBCInsertTransformerNodeTab;
import com.calnolio.common.ide.sections.placeholder.PlaceholderConfigurationTab;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataSet;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.text.Name;
import ln.base_util.StringUtil;
import ln.modeling.node.NodeID;
import ln.source.api.ScriptExecutionException;

public class JDBCInsertTransformerNode extends AbstractJDBCTransformerNode {

	/**
	 * These keys serve both as property-change names and as keys in the saved property map.
	 */
	public static final String PROPERTY_TABLE_NAME = "jdbcInsertTableName";
	public static final String PROPERTY_CLEAR_TABLE = "jdbcInsertClearTable";
	public static final String PROPERTY_SELECT_ALL_COLUMN_NAMES = "jdbcInsertSelectAllColumnNames";
	public static final String PROPERTY_COLUMN_NAMES = "jdbcInsertColumnNames";
	
	private Name tableName;
	private Bool clearTable;
	
	/**
	 * Explicit column selection, read only when selectAllColumnNames is false. It is final and
	 * changed in place, since ColumnSelectionOperation and reinitializeTransformer clear and
	 * refill it.
	 */
	private final Set<Name> columnNames = new HashSet<>();
	private Bool selectAllColumnNames = Bool.FALSE;

	public JDBCInsertTransformerNode(IDEContext context, NewNodeConfigurationContainer nodeConfig) {
		super(context, nodeConfig);
		
		this.tableName = Name.NIL;
		this.clearTable = Bool.FALSE;
	}
	
	public JDBCInsertTransformerNode(ImportHandler handler, Map<String, Data> properties) {
		super(handler, properties);
		// Field initializers have already run when this line executes, so the column set exists
		// and the restore adds to it. The import map must hold all four insert properties, because
		// no defaults are applied for them.
		restoreAdditionalProperties(properties);
	}
	
	public static void initEditControllerProperties() {
		AbstractJDBCTransformerNode.initEditControllerProperties();
		IDENodeEditController.registerTabMetaInfos(
				IDENodeMetaInfo.NODE_ID_JDBC_INSERT_TRANSFORMER_NODE,
				JDBCInsertTransformerNodeTab.TAB_META_INFO,
				PlaceholderConfigurationTab.TAB_META_INFO,
				InputEqualsOutputTab.TAB_META_INFO,
				PipelineDebugTab.TAB_META_INFO,
				IDEDescriptionTab.TAB_META_INFO);

		IDENodeEditController.registerPropertyChangeOperation(
				new TableNameOperation(),
				new ClearTableOperation(),
				new SelectAllColumnNamesOperation(),
				new ColumnSelectionOperation());
	}

	@Override
	public IDEDataRowTransformer createDataRowTransformer(ProcessLogger processLogger,
			ClassLoader classLoader) throws ScriptExecutionException {
		
		final Collection<Name> selectedColumnNames;
		// With select-all, the columns are taken from the input metadata at the moment the
		// transformer is built, so columns added upstream later are included; otherwise only the
		// explicit set is used.
		if (selectAllColumnNames.isTrue()) {
			ColumnMetaData columnMetaData = getInputMetaData();
			selectedColumnNames = PipelineUtil.getColumnNames(columnMetaData);
		} else {
			selectedColumnNames = columnNames;
		}
		
		return new JDBCInsertDataRowTransformer(processLogger, selectedColumnNames, this);
	}

	@Override
	public NodeID getNodeMetaInfoID() {
		return IDENodeMetaInfo.NODE_ID_JDBC_INSERT_TRANSFORMER_NODE;
	}

	@Override
	protected void doUpdateConfig(IDEContext context) {
		// Remove unused column names
		ColumnMetaData columnMetaData = getInputMetaData();
		
		// Iterator.remove is used because removing from the set inside a for-each loop throws
		// ConcurrentModificationException. Example: input columns A and B with a selection of {A,
		// C} leave {A}.
		for (Iterator<Name> iterator = columnNames.iterator(); iterator.hasNext();) {
			Name nextColumnName = iterator.next();
			if (!columnMetaData.containsColumn(nextColumnName)) {
				iterator.remove();
			}
		}
		
		// Fire event
		firePropertyChangeEvent(context, PROPERTY_COLUMN_NAMES, null, columnNames);
	}

	@Override
	protected void reinitializeTransformer(IDEContext context, ImportHandler importHandler,
			Map<String, Data> properties) {
		
		// Cleared first because restoreAdditionalProperties only adds names; without this, names
		// from the previous configuration would remain next to the imported ones.
		columnNames.clear();
		restoreAdditionalProperties(properties);

		// Fire the event on the Swing thread
		LNSwingUtilities.invokeLater(() -> {
			firePropertyChangeEvent(context, PROPERTY_COLUMN_NAMES, null, columnNames);
		});
	}
	
	@Override
    protected void doValidate(
    		ValidationResult result,
    		IDEExternalAccessManager accessManager) {
		
		super.doValidate(result, accessManager);
    	
    	// A NIL name and an empty name raise the same error.
    	if (tableName.isNIL() || StringUtil.isEmpty(tableName.stringValue())) {
			result.error(UIText.DE("Bitte geben Sie einen SQL-Tabellennamen an!"));
		}
    	
    	// Explicit selection mode needs at least one column, while select-all mode accepts an
    	// empty set.
    	if (selectAllColumnNames.isFalse() && columnNames.isEmpty()) {
    		result.error(UIText.DE("Bitte geben Sie mindestens eine Spalte an!"));
    	}

    	ProviderNode providerNode = getProviderNode();
    	// When a provider node exists, placeholders in the table name are checked against its
    	// input parameter list; otherwise only the plain check runs.
    	if (providerNode != null) {
    		getPlaceholderSupport().validate(result, tableName.stringValue(),
    				providerNode.getTaskParameterHandler(accessManager.getNodeResolver()).getInputParameterList());
    	} else {
    		getPlaceholderSupport().validate(result, tableName.stringValue());
    	}
	}
	
	Name getTableName() {
		return this.tableName;
	}
	
	Bool getClearTable() {
		return this.clearTable;
	}

	Bool getSelectAllColumnNames() {
		return this.selectAllColumnNames;
	}
	
	@Override
	protected void fillInAdditionalProperties(Map<String, Data> properties) {
		super.fillInAdditionalProperties(properties);
		
		properties.put(PROPERTY_TABLE_NAME, this.tableName);
		properties.put(PROPERTY_SELECT_ALL_COLUMN_NAMES, this.selectAllColumnNames);
		properties.put(PROPERTY_CLEAR_TABLE, this.clearTable);

		// The Name set is wrapped as a ReadableDataSet so that it can be stored as Data, and
		// restoreAdditionalProperties reads it back element by element as Name.
		properties.put(PROPERTY_COLUMN_NAMES,
				ReadableDataSet.valueOf(ISet.ofAll(JdkCollectionBridge.asYdkObjectIterable(columnNames))));
	}
	
	private void restoreAdditionalProperties(Map<String, Data> properties) {
		// These are plain casts, so a stored value of the wrong type throws ClassCastException.
		this.selectAllColumnNames = (Bool) properties.get(PROPERTY_SELECT_ALL_COLUMN_NAMES);
		this.clearTable = (Bool) properties.get(PROPERTY_CLEAR_TABLE);
		this.tableName = (Name) properties.get(PROPERTY_TABLE_NAME);
		
		ReadableDataSet importedColumnNames = (ReadableDataSet) properties.get(PROPERTY_COLUMN_NAMES);
		// A missing column-names entry leaves importedColumnNames null, and iterator() then throws
		// NullPointerException.
		Iterator columnNameIterator = importedColumnNames.iterator();
		while (columnNameIterator.hasNext()) {
			Name name = (Name) columnNameIterator.next();
			columnNames.add(name);
		}
	}
	
	private boolean setTableName(Name tableName) {
		// Each setter returns false for an equal value so that no change is reported.
		if (this.tableName.equals(tableName)) {
			return false;
		}
		
		this.tableName = tableName;
		return true;
	}
		
	private boolean setClearTable(Bool clearTable) {
		if (this.clearTable.equals(clearTable)) {
			return false;
		}
		
		this.clearTable = clearTable;
		return true;
	}

	private boolean setSelectAllColumnNames(IDEContext context, Bool selectAll) {
		if (this.selectAllColumnNames.equals(selectAll)) {
			return false;
		}
		
		selectAllColumnNames = selectAll;

		// Whether the flag turns on or off, every input column is marked selected: with input
		// columns A, B and C and a selection of {A}, the list becomes A, B and C, all TRUE.
		List<SelectedColumnConfiguration> list = new ArrayList<>();

		ColumnMetaData columnMetaData = getInputMetaData();
		Collection<ColumnConfiguration> columnList = columnMetaData.toColumnList();

		for (ColumnConfiguration columnConfiguration : columnList) {
			list.add(new SelectedColumnConfiguration(columnConfiguration.getColumnName(), Bool.TRUE));
		}

		// The list is applied as a change of PROPERTY_COLUMN_NAMES, whose operation registered
		// here is ColumnSelectionOperation, so setList refills the set to {A, B, C}. The change
		// runs at once through the action handler rather than by writing the set directly.
		context.getActionHandler().executeNowUndoAfterCurrentAction(context,
				new PropertyChangeAction(context, this, PROPERTY_COLUMN_NAMES, list));

		firePropertyChangeEvent(context, PROPERTY_COLUMN_NAMES, null, list);

		return true;
	}

	/**
	 * Gives the operation the live set itself, which setList clears and refills.
	 */
	private Set<Name> getColumnNameSet() {
		return columnNames;
	}
	
	/**
	 * Binds the table name property to the node's getter and setter; an equal name reports no
	 * change.
	 */
	private static class TableNameOperation extends AbstractPropertyChangeOperation<JDBCInsertTransformerNode, Name> {

		@Override
		public String getPropertyName() {
			return PROPERTY_TABLE_NAME;
		}

		@Override
		protected boolean doSetValue(IDEContext context, JDBCInsertTransformerNode node, Name oldString,
				Name newString) {
			return node.setTableName(newString);
		}

		@Override
		public Name getValue(IDEContext context, JDBCInsertTransformerNode node) {
			return node.getTableName();
		}
		
	}
	
	private static class ClearTableOperation extends AbstractPropertyChangeOperation<JDBCInsertTransformerNode, Bool> {

		@Override
		public String getPropertyName() {
			return PROPERTY_CLEAR_TABLE;
		}

		@Override
		protected boolean doSetValue(IDEContext context, JDBCInsertTransformerNode node, Bool oldBool,
				Bool newBool) {
			return node.setClearTable(newBool);
		}

		@Override
		public Bool getValue(IDEContext context, JDBCInsertTransformerNode node) {
			return node.getClearTable();
		}
		
	}
	
	/**
	 * Delegates to setSelectAllColumnNames, which also resets the column selection.
	 */
	private static class SelectAllColumnNamesOperation extends AbstractPropertyChangeOperation<JDBCInsertTransformerNode, Bool> {

		@Override
		public String getPropertyName() {
			return PROPERTY_SELECT_ALL_COLUMN_NAMES;
		}

		@Override
		protected boolean doSetValue(IDEContext context, JDBCInsertTransformerNode node, Bool oldBool, Bool newBool) {
			return node.setSelectAllColumnNames(context, newBool);
		}

		@Override
		public Bool getValue(IDEContext context, JDBCInsertTransformerNode node) {
			return node.getSelectAllColumnNames();
		}
	}

	private static class ColumnSelectionOperation extends AbstractListPropertyChangeOperation<JDBCInsertTransformerNode, SelectedColumnConfiguration> {

		@Override
		public String getPropertyName() {
			return PROPERTY_COLUMN_NAMES;
		}

		@Override
		protected List<SelectedColumnConfiguration> getList(IDEContext context, JDBCInsertTransformerNode node) {
			
			// One entry per input column, flagged by its membership in the selection; selected
			// names that are no longer input columns do not appear in the list.
			ColumnMetaData columnMetaData = node.getInputMetaData();
			
			List<SelectedColumnConfiguration> list = new ArrayList<>();
			Collection<ColumnConfiguration> columnList = columnMetaData.getColumnList();

			for (ColumnConfiguration columnConfiguration : columnList) {
				list.add(new SelectedColumnConfiguration(columnConfiguration.getColumnName(),
						Bool.valueOf(node.columnNames.contains(columnConfiguration.getColumnName()))));
			}
			
			return list;
		}

		@Override
		protected void setList(IDEContext context, JDBCInsertTransformerNode node,
				List<SelectedColumnConfiguration> list) {
			
			// The selection is replaced, not merged: every entry not flagged as selected is
			// dropped, and a list with no selected entries leaves the set empty.
			Set<Name> selectedColumns = node.getColumnNameSet();
			selectedColumns.clear();

			for (SelectedColumnConfiguration configuration : list) {
				if (configuration.isSelected().isTrue()) {
					selectedColumns.add(configuration.getColumnName());
				}
			}
			
		}
		
	}
}
