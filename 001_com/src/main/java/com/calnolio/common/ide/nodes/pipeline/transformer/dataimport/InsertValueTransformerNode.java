/*
 * Holds the configuration of a pipeline transformer node that fills output columns from input
 * columns or fixed values, and produces the row transformer that applies it. The state is a list
 * of dimension codes, a list of per-output-column mappings and two flags that each add one
 * optional output column. A node is either seeded with defaults for a new node or loaded from an
 * imported property map, and fillInAdditionalProperties writes the same keys back. Edits reach the
 * private setters through the property-change operations registered in
 * initEditControllerProperties. Those setters rebuild the output metadata and add or remove
 * mapping rows through undoable actions.
 */
package com.calnolio.common.ide.nodes.pipeline.transformer.dataimport;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.CompoundAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.action.list.complex.AddComplexListRowAction;
import com.calnolio.common.ide.action.list.complex.RemoveComplexListRowAction;
import com.calnolio.common.ide.data.ColumnConfiguration;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.data.StaticDataTypeBuilder;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractListPropertyChangeOperation;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.pipeline.PipelineUtil;
import com.calnolio.common.ide.nodes.pipeline.transformer.AbstractTransformerNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.IDEDataRowTransformer;
import com.calnolio.common.ide.nodes.pipeline.transformer.changeoutputtransformer.OutputToInputMapping;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.pipeline.PipelineDebugTab;
import com.calnolio.common.ide.sections.pipeline.dataflow.InputFixedOutputTab;
import com.calnolio.common.ide.sections.pipeline.transformer.dataimport.InsertValueTransformerNodeConfigurationTab;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.i18n.UIText;
import ln.base_data.num.Float64;
import ln.base_data.num.Int32;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Name;
import ln.base_data.text.VarChar;
import ln.base_util.Util;
import ln.modeling.node.NodeID;
import ln.source.api.ScriptExecutionException;

public class InsertValueTransformerNode extends
		AbstractTransformerNode {

	/**
	 * Property keys used both in the persisted property map and in property-change events, so
	 * renaming one breaks loading of saved nodes.
	 */
	public static final String PROPERTY_DIMENSION_CODE_LIST = "insertValueTransformerDimensionCodeList";
	public static final String PROPERTY_INPUT_TO_OUTPUT_MAPPING_LIST = "insertValueTransformerInputToOutputMappingList";
	public static final String PROPERTY_SHOULD_IMPORT_BOOKING_TEXTS = "insertValueTransformerShouldImportBookingTexts";
	public static final String PROPERTY_SHOULD_IMPORT_TRANSACTION_CURRENCY = "insertValueTransformerShouldImportTransactionCurrency";

	/**
	 * Seven default output columns: data level, adjustment level, legal entity, fiscal year,
	 * period, value and the GL account dimension column. This is exactly what buildOutputMetaData
	 * yields when the dimension list holds only DIM_GL_ACCOUNT and both flags are FALSE, which is
	 * the state the first constructor sets up.
	 */
	private static ColumnMetaData defaultMetaData = new ColumnMetaData(Arrays.asList(
			ColumnConfiguration.createBuilder().setColumnName(LNDataModelConstants.COL_DATA_LEVEL_CODE)
					.setDataTypeBuilder(StaticDataTypeBuilder.getStaticDataTypeBuilder((DataType) VarChar.TYPE)).build(),
			ColumnConfiguration.createBuilder().setColumnName(LNDataModelConstants.COL_ADJUSTMENT_LEVEL_CODE)
					.setDataTypeBuilder(StaticDataTypeBuilder.getStaticDataTypeBuilder((DataType) VarChar.TYPE))
					.build(),
			ColumnConfiguration.createBuilder().setColumnName(LNDataModelConstants.COL_LEGAL_ENTITY_CODE)
					.setDataTypeBuilder(StaticDataTypeBuilder.getStaticDataTypeBuilder((DataType) VarChar.TYPE)).build(),
			ColumnConfiguration.createBuilder().setColumnName(LNDataModelConstants.COL_FISCAL_YEAR)
					.setDataTypeBuilder(StaticDataTypeBuilder.getStaticDataTypeBuilder((DataType) Int32.TYPE)).build(),
			ColumnConfiguration.createBuilder().setColumnName(LNDataModelConstants.COL_PERIOD)
					.setDataTypeBuilder(StaticDataTypeBuilder.getStaticDataTypeBuilder((DataType) Int32.TYPE)).build(),
			ColumnConfiguration.createBuilder().setColumnName(LNDataModelConstants.COL_VALUE)
					.setDataTypeBuilder(StaticDataTypeBuilder.getStaticDataTypeBuilder((DataType) Float64.TYPE)).build(),
			ColumnConfiguration.createBuilder()
					.setColumnName(LNDataModelConstants.createDimensionColumnName(LNDataModelConstants.DIM_GL_ACCOUNT))
					.setDataTypeBuilder(StaticDataTypeBuilder.getStaticDataTypeBuilder((DataType) VarChar.TYPE)).build()));

	/**
	 * Dimension codes in output order; each one becomes one VarChar dimension column after the six
	 * fixed columns.
	 */
	private final List<Name> dimensionCodeList = new ArrayList<>();
	/**
	 * One mapping per output column, in output column order; updateMappingRow relies on the
	 * optional booking-text and currency rows sitting at the end.
	 */
	private final List<OutputToInputMapping> inputToOutputMappingList = new ArrayList<>();
	private Bool shouldImportBookingTexts = Bool.FALSE;
	private Bool shouldImportTransactionCurrency = Bool.FALSE;

	/**
	 * Seeds a new node with one mapping per default column. The data level and adjustment level
	 * columns get the fixed values "Actual" and "LocalGAAP"; every other column starts without a
	 * source.
	 */
	public InsertValueTransformerNode(IDEContext ideContext,
			NewNodeConfigurationContainer nodeConfigurationContainer) {
		super(ideContext, nodeConfigurationContainer, defaultMetaData);

		dimensionCodeList.add(LNDataModelConstants.DIM_GL_ACCOUNT);
		NodeResolver nodeResolver = ideContext.getExternalAccessManager().getNodeResolver();
		for (ColumnConfiguration colCfg : defaultMetaData.getColumnList()) {
			final Name colName = colCfg.getColumnName();
			if (Util.equals(colName, LNDataModelConstants.COL_DATA_LEVEL_CODE)) {
				inputToOutputMappingList.add(new OutputToInputMapping(colCfg.getColumnIdentifier(), colName,
						colCfg.getDataTypeBuilder().getUserDefinedDataType(nodeResolver), "Actual"));
			} else if (Util.equals(colName, LNDataModelConstants.COL_ADJUSTMENT_LEVEL_CODE)) {
				inputToOutputMappingList.add(new OutputToInputMapping(colCfg.getColumnIdentifier(), colName,
						colCfg.getDataTypeBuilder().getUserDefinedDataType(nodeResolver), "LocalGAAP"));
			} else {
				inputToOutputMappingList.add(new OutputToInputMapping(colCfg.getColumnIdentifier(), colName,
						colCfg.getDataTypeBuilder().getUserDefinedDataType(nodeResolver)));
			}
		}
	}

	/**
	 * Import path: the lists start empty and are filled only from the stored properties, so no
	 * default GL account dimension is added here.
	 */
	public InsertValueTransformerNode(ImportHandler importHandler, Map<String, Data> nodeSpecificProperties) {
		super(importHandler, nodeSpecificProperties);
		loadProperties(nodeSpecificProperties);
	}

	/**
	 * Static registration, so it applies to every node of this type: the four tabs shown in the
	 * editor, and the four operations that route property edits to this class.
	 */
	public static void initEditControllerProperties() {
		AbstractTransformerNode.initEditControllerProperties();
		IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_INSERT_VALUE_TRANSFORMER_NODE,
				InsertValueTransformerNodeConfigurationTab.TAB_META_INFO, InputFixedOutputTab.TAB_META_INFO,
				PipelineDebugTab.TAB_META_INFO, IDEDescriptionTab.TAB_META_INFO);
		IDENodeEditController.registerPropertyChangeOperation(new DimensionCodeListOperation(),
				new InputToOutputMappingListOperation(), new ShouldImportBookingTextsOperation(),
				new ShouldImportTransactionCurrencyOperation());
	}

	@Override
	public NodeID getNodeMetaInfoID() {
		return IDENodeMetaInfo.NODE_ID_INSERT_VALUE_TRANSFORMER_NODE;
	}

	@Override
	public IDEDataRowTransformer createDataRowTransformer(ProcessLogger processLogger, ClassLoader scriptClassLoader)
			throws ScriptExecutionException {
		// The returned transformer is handed this node itself, not a snapshot of its lists.
		return new InsertValueDataRowTransformer(processLogger, this);
	}

	@Override
	protected void doUpdateConfig(IDEContext ideContext) {
		// Clears the source column of any mapping whose input column no longer exists upstream.
		// This keeps mappings from pointing at removed columns. The event is then fired with a
		// null old value so listeners always refresh.
		ColumnMetaData inputMetaData = getInputMetaData();
		for (OutputToInputMapping map : inputToOutputMappingList) {
			if (map.isUseInputColumn() && !inputMetaData.containsColumn(map.getInputColumn())) {
				map.setInputColumn(Name.NIL);
			}
		}
		firePropertyChangeEvent(ideContext, PROPERTY_INPUT_TO_OUTPUT_MAPPING_LIST, null,
				getInputToOutputMappingList());
	}

	@Override
	protected void reinitializeTransformer(final IDEContext ideContext,
			ImportHandler importHandler, Map<String, Data> properties) {
		// Both lists are cleared first because loadProperties only appends; without this,
		// reloading would duplicate every dimension and mapping row.
		dimensionCodeList.clear();
		inputToOutputMappingList.clear();
		loadProperties(properties);
		// The change events are deferred to the Swing event thread, so listeners see them after
		// this method has returned.
		LNSwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				firePropertyChangeEvent(ideContext, PROPERTY_DIMENSION_CODE_LIST,
						null, getDimensionCodeList());
				firePropertyChangeEvent(ideContext, PROPERTY_INPUT_TO_OUTPUT_MAPPING_LIST,
						null, getInputToOutputMappingList());
			}
		});
	}

	@Override
	protected void fillInAdditionalProperties(Map<String, Data> outputProperties) {
		super.fillInAdditionalProperties(outputProperties);
		outputProperties.put(PROPERTY_SHOULD_IMPORT_BOOKING_TEXTS, shouldImportBookingTexts);
		outputProperties.put(PROPERTY_SHOULD_IMPORT_TRANSACTION_CURRENCY, shouldImportTransactionCurrency);
		// Both lists are converted into data-list values so they round-trip through
		// loadProperties.
		outputProperties.put(PROPERTY_DIMENSION_CODE_LIST,
				ReadableDataList.valueOf(IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(dimensionCodeList))));
		outputProperties.put(PROPERTY_INPUT_TO_OUTPUT_MAPPING_LIST,
				PipelineUtil.convertPropertyListToReadableDataList(inputToOutputMappingList));
	}

	@Override
	protected void doValidate(ValidationResult result, IDEExternalAccessManager externalAccessManager) {
		super.doValidate(result, externalAccessManager);
		// An empty dimension list is reported as an error.
		if (dimensionCodeList.isEmpty()) {
			result.error(UIText.DE("Bitte geben Sie mindestens einen DimensionCode an!"));
		}
		// Reports at most one mapping error thanks to the break. An invalid mapping is tolerated
		// only when its output column name starts with "Dim_" and it does not use an input column.
		for (OutputToInputMapping m : inputToOutputMappingList) {
			if (!m.isValid()) {
				if (!m.getOutputColumn().stringValue().startsWith("Dim_") || m.isUseInputColumn()) {
					result.error(
							UIText.DE("Bitte weisen Sie jeder Ausgabespalte eine Eingabespalte oder einen festen Wert zu!"));
					break;
				}
			}
		}
	}

	/**
	 * Returns the List of Dimensions to import.
	 */
	List<Name> getDimensionCodeList() {
		return dimensionCodeList;
	}

	List<OutputToInputMapping> getInputToOutputMappingList() {
		return inputToOutputMappingList;
	}

	Bool getShouldImportBookingTexts() {
		return shouldImportBookingTexts;
	}

	Bool getShouldImportTransactionCurrency() {
		return shouldImportTransactionCurrency;
	}

	/**
	 * Both flags default to FALSE when absent. The dimension and mapping list keys must be
	 * present, since a missing key makes get return null and the iterator call throws a
	 * NullPointerException.
	 */
	private void loadProperties(Map<String, Data> nodeSpecificProperties) {
		// An imported property map without these keys falls back to FALSE for both options.
		shouldImportBookingTexts = (Bool) nodeSpecificProperties
				.getOrDefault(PROPERTY_SHOULD_IMPORT_BOOKING_TEXTS, Bool.FALSE);
		shouldImportTransactionCurrency = (Bool) nodeSpecificProperties
				.getOrDefault(PROPERTY_SHOULD_IMPORT_TRANSACTION_CURRENCY, Bool.FALSE);

		// Appends to the existing list, which is why reinitializeTransformer clears it beforehand.
		for (Iterator<Name> i = ((ReadableDataList<Name>) nodeSpecificProperties
				.get(PROPERTY_DIMENSION_CODE_LIST)).iterator(); i.hasNext(); /**/) {
			final Name dimCode = i.next();
			dimensionCodeList.add(dimCode);
		}

		for (Iterator<ReadableDataMap> i = ((ReadableDataList<ReadableDataMap>) nodeSpecificProperties
				.get(PROPERTY_INPUT_TO_OUTPUT_MAPPING_LIST)).iterator(); i.hasNext(); /**/) {
			final ReadableDataMap map = i.next();
			// Each mapping is rebuilt from its unwrapped property map, in the stored order.
			inputToOutputMappingList.add(new OutputToInputMapping(PropertyMapDataUtil.unwrapPropertyMap(map)));
		}
	}

	/**
	 * Builds the output schema from the current state in a fixed order: six fixed columns, one
	 * column per dimension code, then posting description and transaction currency when their
	 * flags are set. For example, codes [GL, X] with both flags TRUE give 6 + 2 + 2 = 10 columns.
	 */
	private ColumnMetaData buildOutputMetaData() {
		ColumnMetaData metaData = new ColumnMetaData();
		metaData.addDataColumn(ColumnConfiguration.createBuilder().setColumnName(LNDataModelConstants.COL_DATA_LEVEL_CODE)
				.setDataTypeBuilder(StaticDataTypeBuilder.getStaticDataTypeBuilder((DataType) VarChar.TYPE)).build());
		metaData
				.addDataColumn(ColumnConfiguration.createBuilder().setColumnName(LNDataModelConstants.COL_ADJUSTMENT_LEVEL_CODE)
						.setDataTypeBuilder(StaticDataTypeBuilder.getStaticDataTypeBuilder((DataType) VarChar.TYPE)).build());
		metaData.addDataColumn(ColumnConfiguration.createBuilder().setColumnName(LNDataModelConstants.COL_LEGAL_ENTITY_CODE)
				.setDataTypeBuilder(StaticDataTypeBuilder.getStaticDataTypeBuilder((DataType) VarChar.TYPE)).build());
		metaData.addDataColumn(ColumnConfiguration.createBuilder().setColumnName(LNDataModelConstants.COL_FISCAL_YEAR)
				.setDataTypeBuilder(StaticDataTypeBuilder.getStaticDataTypeBuilder((DataType) Int32.TYPE)).build());
		metaData.addDataColumn(ColumnConfiguration.createBuilder().setColumnName(LNDataModelConstants.COL_PERIOD)
				.setDataTypeBuilder(StaticDataTypeBuilder.getStaticDataTypeBuilder((DataType) Int32.TYPE)).build());
		metaData.addDataColumn(ColumnConfiguration.createBuilder().setColumnName(LNDataModelConstants.COL_VALUE)
				.setDataTypeBuilder(StaticDataTypeBuilder.getStaticDataTypeBuilder((DataType) Float64.TYPE)).build());
		for (Name dimensionCode : dimensionCodeList) {
			metaData.addDataColumn(ColumnConfiguration.createBuilder()
					.setColumnName(LNDataModelConstants.createDimensionColumnName(dimensionCode))
					.setDataTypeBuilder(StaticDataTypeBuilder.getStaticDataTypeBuilder((DataType) VarChar.TYPE)).build());
		}
		if (shouldImportBookingTexts.isTrue()) {
			metaData.addDataColumn(ColumnConfiguration.createBuilder().setColumnName(LNDataModelConstants.COL_POSTING_DESCRIPTION)
					.setDataTypeBuilder(StaticDataTypeBuilder.getStaticDataTypeBuilder((DataType) VarChar.TYPE)).build());
		}
		if (shouldImportTransactionCurrency.isTrue()) {
			metaData.addDataColumn(ColumnConfiguration.createBuilder().setColumnName(LNDataModelConstants.COL_TRANSACTION_CURRENCY_CODE)
					.setDataTypeBuilder(StaticDataTypeBuilder.getStaticDataTypeBuilder((DataType) VarChar.TYPE)).build());
		}
		return metaData;
	}

	/**
	 * Returns false without queuing any action when the value is unchanged. The field is assigned
	 * before updateMappingRow so that the offset lookup sees the new state; the output metadata is
	 * rebuilt last, after the mapping row change.
	 */
	private boolean setShouldImportBookingTexts(IDEContext context, Bool newValue) {
		if(shouldImportBookingTexts.equals(newValue)) {
			return false;
		}
		shouldImportBookingTexts = newValue;
		updateMappingRow(context, shouldImportBookingTexts, LNDataModelConstants.COL_POSTING_DESCRIPTION);
		PropertyChangeAction.executeWithCurrentAction(context, this, "outputMetaData", buildOutputMetaData());
		return true;
	}

	/**
	 * Same sequence as setShouldImportBookingTexts, for the transaction currency column; it always
	 * works on the last mapping row.
	 */
	private boolean setShouldImportTransactionCurrency(IDEContext context, Bool newValue) {
		if(shouldImportTransactionCurrency.equals(newValue)) {
			return false;
		}
		shouldImportTransactionCurrency = newValue;
		updateMappingRow(context, shouldImportTransactionCurrency, LNDataModelConstants.COL_TRANSACTION_CURRENCY_CODE);
		PropertyChangeAction.executeWithCurrentAction(context, this, "outputMetaData", buildOutputMetaData());
		return true;
	}

	/**
	 * Adds or removes the mapping row for an optional column, assuming the mapping list ends with
	 * posting description followed by transaction currency. Suppose both are on and the list has 9
	 * rows. Turning booking texts off removes index 9 - 1 - 1 = 7, the row before currency.
	 * Turning currency off removes index 8, the last row. Turning booking texts on while currency
	 * is on inserts at size - 1, just before the currency row.
	 */
	private void updateMappingRow(IDEContext context, Bool addRow, Name columnName) {
		int columnOffset = getMappingRowOffset(columnName);
		if (addRow.isFalse()) {
			context.getActionHandler().executeNowUndoAfterCurrentAction(context, new RemoveComplexListRowAction<>(
					this, PROPERTY_INPUT_TO_OUTPUT_MAPPING_LIST, inputToOutputMappingList.size() - 1 + columnOffset));
		} else {
			OutputToInputMapping newMap = new OutputToInputMapping(columnName,
					UserDefinedDataType.valueOf((DataType) VarChar.TYPE));
			context.getActionHandler()
			.executeNowUndoAfterCurrentAction(context,
					new AddComplexListRowAction<>(this, PROPERTY_INPUT_TO_OUTPUT_MAPPING_LIST,
							newMap, inputToOutputMappingList.size() + columnOffset));
		}

	}

	/**
	 * Returns -1 only for the posting description column while currency import is on, because that
	 * row then sits one place before the end; every other case returns 0.
	 */
	private int getMappingRowOffset(Name columnName) {
		if(LNDataModelConstants.COL_POSTING_DESCRIPTION.equals(columnName)) {
			return shouldImportTransactionCurrency.isTrue() ? -1 : 0;
		}
		return 0;
	}

	/**
	 * Replaces the whole mapping list with one row per current output column, keeping existing
	 * mappings whose output column still exists. Everything goes into one compound action, so it
	 * is undone as a single step. It reads getOutputMetaData, so the caller must update the output
	 * metadata first, as DimensionCodeListOperation does.
	 */
	private void rebuildInputMappings(IDEContext context) {
		CompoundAction compoundAction = new CompoundAction();
		// preserve mapping
		ColumnMetaData outputMetaData = getOutputMetaData();
		NodeResolver nodeResolver = context.getExternalAccessManager().getNodeResolver();
		Map<Name, OutputToInputMapping> columnToMapping = new HashMap<>();
		// Removals are queued from the last index down so that each queued index is still valid
		// when the earlier removals have run. Iterating backwards also means that, for duplicate
		// output names, the mapping at the lowest index wins in the map.
		for (int i = inputToOutputMappingList.size() - 1; i >= 0; i--) {
			OutputToInputMapping m = inputToOutputMappingList.get(i);
			columnToMapping.put(m.getOutputColumn(), m);
			compoundAction.addAction(
					new RemoveComplexListRowAction<OutputToInputMapping>(this,
							PROPERTY_INPUT_TO_OUTPUT_MAPPING_LIST,
							i));
		}
		List<OutputToInputMapping> newMappings = new ArrayList<>();
		for (int i = 0; i < outputMetaData.getColumnCount(); i++) {
			Name columnName = outputMetaData.getColumnName(i);
			OutputToInputMapping mapping = columnToMapping.get(columnName);
			// Columns without a previous mapping get the same defaults as in the constructor:
			// fixed values for data level and adjustment level, and an empty mapping otherwise.
			if (mapping == null) {
				if (Util.equals(columnName, LNDataModelConstants.COL_DATA_LEVEL_CODE)) {
					newMappings.add(new OutputToInputMapping(outputMetaData.getColumnIdentifier(i), columnName,
							outputMetaData.getDataTypeBuilder(i).getUserDefinedDataType(nodeResolver), "Actual"));
				} else if (Util.equals(columnName, LNDataModelConstants.COL_ADJUSTMENT_LEVEL_CODE)) {
					newMappings.add(new OutputToInputMapping(outputMetaData.getColumnIdentifier(i), columnName,
							outputMetaData.getDataTypeBuilder(i).getUserDefinedDataType(nodeResolver), "LocalGAAP"));
				} else {
					newMappings.add(new OutputToInputMapping(columnName,
							outputMetaData.getDataTypeBuilder(i).getUserDefinedDataType(nodeResolver)));
				}
			} else {
				newMappings.add(mapping);
			}
		}
		// Rows are added at ascending indexes 0..n-1 after all removals, so the final list matches
		// the output column order exactly.
		for (int i = 0; i < newMappings.size(); i++) {
			OutputToInputMapping rowData = newMappings.get(i);
			compoundAction.addAction(new AddComplexListRowAction<>(this, PROPERTY_INPUT_TO_OUTPUT_MAPPING_LIST, rowData, i));
		}
		context.getActionHandler().executeNowUndoAfterCurrentAction(context, compoundAction);
	}


	/**
	 * Bridges the booking-text flag to the editor. The setter's return value tells the framework
	 * whether anything changed.
	 */
	private static class ShouldImportBookingTextsOperation extends
			AbstractPropertyChangeOperation<InsertValueTransformerNode, Bool> {

		@Override
		public String getPropertyName() {
			return PROPERTY_SHOULD_IMPORT_BOOKING_TEXTS;
		}

		@Override
		protected boolean doSetValue(IDEContext ideContext, InsertValueTransformerNode node, Bool oldValue,
				Bool newValue) {
			return node.setShouldImportBookingTexts(ideContext, newValue);
		}

		@Override
		public Bool getValue(IDEContext ideContext, InsertValueTransformerNode node) {
			return node.getShouldImportBookingTexts();
		}
	}

	/**
	 * Same bridge for the transaction currency flag.
	 */
	private static class ShouldImportTransactionCurrencyOperation extends
			AbstractPropertyChangeOperation<InsertValueTransformerNode, Bool> {

		@Override
		public String getPropertyName() {
			return PROPERTY_SHOULD_IMPORT_TRANSACTION_CURRENCY;
		}

		@Override
		protected boolean doSetValue(IDEContext ideContext, InsertValueTransformerNode node, Bool oldValue,
				Bool newValue) {
			return node.setShouldImportTransactionCurrency(ideContext, newValue);
		}

		@Override
		public Bool getValue(IDEContext ideContext, InsertValueTransformerNode node) {
			return node.getShouldImportTransactionCurrency();
		}
	}

	/**
	 * Bridges the dimension code list to the editor.
	 */
	private static class DimensionCodeListOperation extends
	AbstractPropertyChangeOperation<InsertValueTransformerNode, List<Name>> {

		@Override
		public String getPropertyName() {
			return PROPERTY_DIMENSION_CODE_LIST;
		}

		@Override
		protected boolean doSetValue(IDEContext ideContext, InsertValueTransformerNode node,
				List<Name> oldData, List<Name> newData) {
			// The node's own list is replaced only when the lists differ. The output metadata and
			// mappings are rebuilt on every call, even when nothing changed, and the metadata is
			// rebuilt before the mappings that depend on it.
			boolean changed = !oldData.equals(newData);
			if (changed) {
				// oldData is left untouched, and the node's own list is replaced wholesale.
				List<Name> targetList = node.getDimensionCodeList();
				targetList.clear();
				targetList.addAll(newData);
			}
			PropertyChangeAction.executeWithCurrentAction(ideContext, node, "outputMetaData",
					node.buildOutputMetaData());
			node.rebuildInputMappings(ideContext);
			return changed;
		}

		@Override
		public List<Name> getValue(IDEContext ideContext, InsertValueTransformerNode node) {
			// Returns a copy, so a value obtained earlier stays an independent snapshot when the
			// node's list is later cleared and refilled.
			return new ArrayList<>(node.getDimensionCodeList());
		}
	}

	/**
	 * Exposes the live mapping list, so the add and remove row actions used elsewhere in this
	 * class edit the node's list in place.
	 */
	private static class InputToOutputMappingListOperation extends
			AbstractListPropertyChangeOperation<InsertValueTransformerNode, OutputToInputMapping> {

		@Override
		protected List<OutputToInputMapping> getList(IDEContext ideContext, InsertValueTransformerNode node) {
			return node.getInputToOutputMappingList();
		}

		@Override
		public String getPropertyName() {
			return PROPERTY_INPUT_TO_OUTPUT_MAPPING_LIST;
		}
	}
}
