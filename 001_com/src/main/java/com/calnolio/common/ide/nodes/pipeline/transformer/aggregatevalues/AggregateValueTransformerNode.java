/*
 * Aggregates the rows of a pipeline into summary columns, either over all input or per group of
 * chosen columns, and keeps the settings for that in the IDE. The settings are four fields: group
 * columns, aggregate configurations, a grouped flag and a sorted-input flag. They are written out
 * by fillInAdditionalProperties and read back by loadFromPropertyMap. The editor changes them
 * through the registered property-change operations, whose setters rebuild the output columns via
 * buildOutputMetaData. At run time the transformer builds an AggregateGroupingAlg in init, passes
 * it every row in transform and closes it in flush, so init must come first.
 */
package com.calnolio.common.ide.nodes.pipeline.transformer.aggregatevalues;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.PropertyChangeAction;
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
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.pipeline.AbstractPipelineEntryNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.AbstractTransformerNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.IDEDataRowTransformer;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.pipeline.PipelineDebugTab;
import com.calnolio.common.ide.sections.pipeline.dataflow.InputEqualsOutputTab;
import com.calnolio.common.ide.sections.pipeline.transformer.AggregateValueConfigurationTab;
import com.calnolio.common.ide.util.InternalIDEUtil;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;
import com.calnolio.lisa.transformer.aggregatevalues.AggregateFunction;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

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
import ln.base_data.num.Int64;
import ln.base_data.num.NumericData;
import ln.base_data.other.Bool;
import ln.base_data.text.Identifier;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_util.StringUtil;
import ln.modeling.node.NodeID;
import ln.source.api.ScriptExecutionException;

public class AggregateValueTransformerNode extends AbstractTransformerNode {

	/**
	 * These keys serve both as map keys for saving and loading and as the property names of the
	 * change operations and events, so renaming one breaks saved nodes and editor bindings alike.
	 */
	public static final String PROPERTY_COLUMNS_TO_GROUP = "namesOfColumnToGroup";
	public static final String PROPERTY_AGGREGATE_CONTAINER_LIST = "aggregateConfigContainerList";
	public static final String PROPERTY_IS_GROUPED = "isGrouped";
	public static final String PROPERTY_INPUT_SORTED = "inputSorted";

	/**
	 * Order is kept as chosen, and it decides the order of the leading output columns; the list
	 * counts only while grouped is true.
	 */
	private final List<Name> columnsToGroup = new ArrayList<Name>();
	/**
	 * Each entry normally yields one output column, named by its alias or else by its source
	 * column.
	 */
	private final List<AggregateConfigContainer> aggregateConfigContainers = new ArrayList<AggregateConfigContainer>();
	/**
	 * While FALSE, the group columns stay stored but are left out of the output metadata, the
	 * validation and the grouper.
	 */
	private Bool grouped = Bool.FALSE;
	/**
	 * Only passed on to the grouper; it has no effect on the output columns.
	 */
	private Bool inputSorted = Bool.FALSE;

	public AggregateValueTransformerNode(IDEContext context, NewNodeConfigurationContainer nodeConfigurationContainer) {
		super(context, nodeConfigurationContainer,
				AbstractPipelineEntryNode.OutputType.FIXED);
	}

	/**
	 * The superclass reads its own properties first, then the lists, which start empty here, are
	 * filled from the map.
	 */
	public AggregateValueTransformerNode(ImportHandler importHandler, Map<String, Data> properties) {
		super(importHandler, properties);
		loadFromPropertyMap(properties);
	}

	/**
	 * Registers the editor tabs for this node type and the four operations that route
	 * property-name changes to the private setters below.
	 */
	public static void initEditControllerProperties() {
		AbstractTransformerNode.initEditControllerProperties();

		IDENodeEditController.registerTabMetaInfos(
				IDENodeMetaInfo.NODE_ID_AGGREGATE_VALUE_TRANSFORMER_NODE,
				AggregateValueConfigurationTab.TAB_META_INFO,
				InputEqualsOutputTab.TAB_META_INFO,
				PipelineDebugTab.TAB_META_INFO, IDEDescriptionTab.TAB_META_INFO
		);

		IDENodeEditController.registerPropertyChangeOperation(new ColumnsToGroupOperation(),
				new AggregateConfigListOperation(), new IsGroupedOperation(),
				new InputSortedOperation());
	}

	@Override
	public NodeID getNodeMetaInfoID() {
		return IDENodeMetaInfo.NODE_ID_AGGREGATE_VALUE_TRANSFORMER_NODE;
	}

	/**
	 * Each call returns a fresh transformer whose grouper exists only after init, so init must run
	 * before transform or flush.
	 */
	@Override
	public IDEDataRowTransformer createDataRowTransformer(ProcessLogger processLogger, ClassLoader classLoader) throws ScriptExecutionException {
		return new IDEDataRowTransformer(processLogger) {
			private AggregateGroupingAlg grouper;

			@Override
			public void init(IDEExecutionContext executionContext, DataRowMetaData inputDataRowMetaData, DataRowMetaData outputDataRowMetaData) {
				// When not grouped an empty list is passed, so the stored group columns play no
				// part at run time; the output column list comes from this node's own output
				// metadata, resolved with the execution context's node resolver.
				grouper = new AggregateGroupingAlg(grouped.booleanValue() ? columnsToGroup : Collections.emptyList(), inputSorted.booleanValue(), aggregateConfigContainers, AggregateValueTransformerNode.this.getOutputMetaData().createDataRowMetaData(executionContext.getExternalAccessManager().getNodeResolver()).toDataColumnList());
			}

			@Override
			public void transform(InputDataRow inputDataRow, OutputDataRow outputDataRow) throws ScriptExecutionException {
				// Every row goes to the grouper together with the output row; the grouper decides
				// what is written.
				grouper.handleValue(inputDataRow, outputDataRow);
			}

			@Override
			public void flush(OutputDataRow outputDataRow) throws ScriptExecutionException {
				// The output row passed in is not used here; the grouper is only told that input
				// has ended.
				grouper.executionFinished();
			}

			@Override
			public void cleanup(Throwable throwable) {
				/* do nothing */
			}
		};
	}

	/**
	 * Returns the live list, not a copy; AggregateConfigListOperation edits the configuration
	 * through it.
	 */
	public List<AggregateConfigContainer> getAggregateConfigContainerList() {
		return aggregateConfigContainers;
	}

	/**
	 * Adds an error when there is nothing to aggregate, and another when two output columns would
	 * share a name. Example: grouped by Region plus a config on Region with no alias gives the
	 * output name Region twice, so an error is reported.
	 */
	@Override
	protected void doValidate(ValidationResult validationResult,
			IDEExternalAccessManager ideExternalAccessManager) {
		super.doValidate(validationResult, ideExternalAccessManager);
		if (aggregateConfigContainers.isEmpty()) {
			validationResult.error(UIText.DE("Bitte geben Sie mindestens eine Spalte an, die aggregiert werden soll!"));
		}

		Set<Name> outputColumns = new HashSet<Name>();
		if (grouped.booleanValue()) {
			outputColumns.addAll(columnsToGroup);
		}
		// Stops at the first clash, so at most one duplicate-name error is added.
		for (AggregateConfigContainer config : aggregateConfigContainers) {
			// Output name rule: the alias when non-empty, otherwise the source column name;
			// buildOutputMetaData uses the same rule and both must stay in step.
			Name outputColumnName = StringUtil.isEmpty(config.getAlias()) ? config.getColumnName() : Name.valueOf(config.getAlias());
			if (outputColumns.contains(outputColumnName)) {
				validationResult.error(UIText.textDE("Die aktuellen Einstellungen führen zur doppelten Ausgabespalte '%1'!").param("%1", outputColumnName).build());
				break;
			}
			else {
				outputColumns.add(outputColumnName);
			}
		}

	}

	/**
	 * Brings the settings in line with changed input columns: it drops configs and group columns
	 * whose source column is gone, and turns SUM or AVERAGE on a non-numeric column into COUNT.
	 * Example: a column changed from integer to text that had SUM becomes COUNT. Events are fired
	 * and validation scheduled only when something changed.
	 */
	@Override
	protected void doUpdateConfig(IDEContext context) {
		ColumnMetaData newMetaData = getInputMetaData();
		// With no input metadata nothing is pruned and the output is left as it is.
		if (newMetaData != null) {
			boolean valuesChanged = false;

			// An explicit iterator is used so entries can be removed during the loop without a
			// ConcurrentModificationException.
			for (final Iterator<AggregateConfigContainer> iterator = aggregateConfigContainers.iterator(); iterator.hasNext(); ) {
				AggregateConfigContainer aggregateConfigContainer = iterator.next();
				if(!newMetaData.containsColumn(aggregateConfigContainer.getColumnName())) {
					iterator.remove();
					valuesChanged = true;
				}
				else {
					// A column counts as numeric when the empty value of its resolved data type is
					// a NumericData.
					if (!(aggregateConfigContainer.getDataTypeBuilder(newMetaData).getUserDefinedDataType(context.getExternalAccessManager().getNodeResolver()).NIL() instanceof NumericData)
							&& (aggregateConfigContainer.getFunction() == AggregateFunction.SUM ||
								aggregateConfigContainer.getFunction() == AggregateFunction.AVERAGE)) {
						aggregateConfigContainer.setFunction(AggregateFunction.COUNT);
						valuesChanged = true;
					}
				}
			}
			for (final Iterator<Name> iterator = columnsToGroup.iterator(); iterator.hasNext(); ) {
				final Name name = iterator.next();
				if (!newMetaData.containsColumn(name)) {
					iterator.remove();
					valuesChanged = true;
				}
			}
			// Rebuilt even when nothing was removed, because the input column types may have
			// changed.
			setOutputMetaData(context, buildOutputMetaData(context));
			if (valuesChanged) {
				// The old value is passed as null, and the live lists are sent as the new values.
				firePropertyChangeEvent(context, PROPERTY_COLUMNS_TO_GROUP, null, columnsToGroup);
				firePropertyChangeEvent(context, PROPERTY_AGGREGATE_CONTAINER_LIST, null, aggregateConfigContainers);
				context.getNodeManager().scheduleValidation(this);
			}
		}
	}

	/**
	 * The lists are cleared first because loadFromPropertyMap appends to them; the two flags are
	 * simply overwritten.
	 */
	@Override
	protected void reinitializeTransformer(IDEContext context, ImportHandler importHandler, Map<String, Data> properties) {
		aggregateConfigContainers.clear();
		columnsToGroup.clear();
		loadFromPropertyMap(properties);

		// The change events are posted later on the Swing event thread rather than fired during
		// the reload.
		LNSwingUtilities.invokeLater(() -> {
				firePropertyChangeEvent(context, PROPERTY_COLUMNS_TO_GROUP, null, columnsToGroup);
				firePropertyChangeEvent(context, PROPERTY_AGGREGATE_CONTAINER_LIST, null, aggregateConfigContainers);
		});
	}

	/**
	 * Writes the same keys that loadFromPropertyMap reads: configs as a list of data maps, group
	 * names as a list, and both flags as Bool.
	 */
	@Override
	protected void fillInAdditionalProperties(Map<String, Data> properties) {
		super.fillInAdditionalProperties(properties);
		properties.put(PROPERTY_AGGREGATE_CONTAINER_LIST, ReadableDataList.valueOf(IList.ofAll(
				JdkCollectionBridge.asYdkObjectIterable(aggregateConfigContainers).map(AggregateConfigContainer::toDataMap)
		)));
		properties.put(PROPERTY_COLUMNS_TO_GROUP, ReadableDataList.valueOf(IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(columnsToGroup))));
		properties.put(PROPERTY_IS_GROUPED, grouped);
		properties.put(PROPERTY_INPUT_SORTED, inputSorted);
	}

	/**
	 * A read-only view that still shows later changes to the field.
	 */
	private List<Name> getColumnsToGroup() {
		return Collections.unmodifiableList(columnsToGroup);
	}

	/**
	 * Returns false when the new list has the same names in the same order; otherwise it copies
	 * them in and sets the new output metadata through the current property-change action.
	 */
	private boolean setColumnsToGroup(IDEContext context, List<Name> columnNamesToGroup) {
		if (!columnsToGroup.equals(columnNamesToGroup)) {
			columnsToGroup.clear();
			columnsToGroup.addAll(columnNamesToGroup);
			PropertyChangeAction.executeWithCurrentAction(context, this, "outputMetaData", buildOutputMetaData(context));
			return true;
		}
		return false;
	}

	private Bool getGrouped() {
		return grouped;
	}

	/**
	 * Same pattern as setColumnsToGroup, because turning grouping on or off adds or removes the
	 * leading group columns.
	 */
	private boolean setGrouped(IDEContext context, Bool grouped) {
		if (!this.grouped.equals(grouped)) {
			this.grouped = grouped;
			PropertyChangeAction.executeWithCurrentAction(context, this, "outputMetaData", buildOutputMetaData(context));
			return true;
		}
		return false;
	}

	private Bool getInputSorted() {
		return inputSorted;
	}

	/**
	 * No metadata rebuild, since sorting does not change the output columns.
	 */
	private boolean setInputSorted(Bool sorted) {
		if (!this.inputSorted.equals(sorted)) {
			this.inputSorted = sorted;
			return true;
		}
		return false;
	}

	/**
	 * The aggregate list may be missing, but the group-column list and both flags are read with
	 * plain casts, so the map must hold all three. Each config map supplies dataColumnName,
	 * defaultAlias and aggregateFunction, and alias only when defaultAlias is false; an unknown
	 * function name makes AggregateFunction.valueOf throw.
	 */
	private void loadFromPropertyMap(Map<String, Data> properties) {
		ReadableDataList aggregateConfigList = (ReadableDataList) properties.get(PROPERTY_AGGREGATE_CONTAINER_LIST);
		if (aggregateConfigList != null) {
			for (Object aggregateConfigurationData : aggregateConfigList) {
				Map<String, Data> aggregateConfigurationMap = PropertyMapDataUtil.unwrapPropertyMap((ReadableDataMap) aggregateConfigurationData);

				AggregateConfigContainer configuration = new AggregateConfigContainer();
				configuration.setColumnName((Name) aggregateConfigurationMap.get("dataColumnName"));
				configuration.setDefaultAlias((Bool) aggregateConfigurationMap.get("defaultAlias"));
				configuration.setFunction(AggregateFunction.valueOf(((Text) aggregateConfigurationMap.get("aggregateFunction")).stringValue()));
				if (!configuration.isDefaultAlias()) {
					configuration.setAliasWithoutPrefix(((Text) aggregateConfigurationMap.get("alias")).stringValue());
				}
				aggregateConfigContainers.add(configuration);
			}
		}
		((ReadableDataList<Name>) properties.get(PROPERTY_COLUMNS_TO_GROUP)).forEach(columnsToGroup::add);
		grouped = (Bool) properties.get(PROPERTY_IS_GROUPED);
		inputSorted = (Bool) properties.get(PROPERTY_INPUT_SORTED);
	}

	/**
	 * Builds the output columns: the group columns first when grouped, then one column per config
	 * whose output name is not yet taken. Example: grouped by Region, with SUM of Amount and COUNT
	 * of Id gives Region, Amount with Amount's input type, and Id as Int64.
	 */
	private ColumnMetaData buildOutputMetaData(IDEContext ideContext) {
		NodeResolver nodeResolver = ideContext.getExternalAccessManager().getNodeResolver();
		Set<Name> outputNames = new HashSet<>();
		ColumnMetaData oldMetaData = getInputMetaData();
		// Without input metadata there is nothing to derive from, so the current output metadata
		// is kept.
		if (oldMetaData == null) {
			return super.getOutputMetaData();
		}
		ColumnMetaData newMetaData = new ColumnMetaData();
		if (aggregateConfigContainers.isEmpty()) {
			return ColumnMetaData.EMPTY;
		}
		else {
			if (grouped.booleanValue()) {
				for (Name columnName : columnsToGroup) {
					// Group columns missing from the input are skipped; the kept ones take their
					// identifier and type from the input.
					if (oldMetaData.containsColumn(columnName)) {
						newMetaData.addDataColumn(ColumnConfiguration.createBuilder()
								.setOwner(this)
								.setColumnIdentifier(oldMetaData.getColumnIdentifier(columnName))
								.setColumnName(columnName)
								.setDataTypeBuilder(getInputMetaData().getDataTypeBuilder(columnName))
								.setNodeResolver(nodeResolver)
								.build());
						outputNames.add(columnName);
					}
				}
			}
			// Holds the names of the group columns added so far, as strings, and is the set the
			// unique identifiers below are made against.
			List<String> identifiers = outputNames.stream().map(name -> name.stringValue()).collect(ArrayList::new, List::add, List::addAll);
			for (AggregateConfigContainer config : aggregateConfigContainers) {
				Name outputColumnName = StringUtil.isEmpty(config.getAlias()) ? config.getColumnName() : Name.valueOf(config.getAlias());
				// A name already taken is skipped silently here; doValidate is what reports the
				// clash.
				if (!outputNames.contains(outputColumnName)) {
					Identifier identifierName;
					// COUNT always yields an Int64 column whatever the source type, built without
					// owner or node resolver.
					if (config.getFunction() == AggregateFunction.COUNT) {
						identifierName = InternalIDEUtil.createUniqueIdentifier(outputColumnName, identifiers);
						newMetaData.addDataColumn(ColumnConfiguration.createBuilder()
								.setColumnIdentifier(identifierName)
								.setColumnName(outputColumnName)
								.setDataTypeBuilder(StaticDataTypeBuilder.getStaticDataTypeBuilder(Int64.TYPE))
								.build());
						outputNames.add(outputColumnName);
					}
					else {
						identifierName = InternalIDEUtil.createUniqueIdentifier(outputColumnName, identifiers);
						newMetaData.addDataColumn(ColumnConfiguration.createBuilder()
								.setOwner(this)
								.setColumnIdentifier(identifierName)
								.setColumnName(outputColumnName)
								.setDataTypeBuilder(config.getDataTypeBuilder(oldMetaData))
								.setNodeResolver(nodeResolver)
								.build());
						outputNames.add(outputColumnName);
					}
				}
			}
		}

		return newMetaData;
		}

	/**
	 * Links the group-columns property name to the node's getter and setter; the setter's return
	 * value reports whether anything changed.
	 */
	private static class ColumnsToGroupOperation extends AbstractPropertyChangeOperation<AggregateValueTransformerNode, List<Name>> {

		@Override
		protected boolean doSetValue(IDEContext ideContext,
				AggregateValueTransformerNode node, List<Name> oldValue,
				List<Name> newValue) {
			return node.setColumnsToGroup(ideContext, newValue);
		}

		@Override
		public String getPropertyName() {
			return PROPERTY_COLUMNS_TO_GROUP;
		}

		@Override
		public List<Name> getValue(IDEContext ideContext,
				AggregateValueTransformerNode node) {
			return node.getColumnsToGroup();
		}

		}

	/**
	 * List edits go through the superclass, and afterwards the output metadata is always rebuilt,
	 * since adding, removing or editing a config can change the columns.
	 */
	private static class AggregateConfigListOperation extends AbstractListPropertyChangeOperation<AggregateValueTransformerNode,AggregateConfigContainer> {

		@Override
		public String getPropertyName() {
			return PROPERTY_AGGREGATE_CONTAINER_LIST;
		}

		@Override
		protected List<AggregateConfigContainer> getList(IDEContext ideContext,
				AggregateValueTransformerNode transformerNode) {
			return transformerNode.getAggregateConfigContainerList();
		}

		@Override
		protected void setList(IDEContext ideContext,
				AggregateValueTransformerNode transformerNode,
				List<AggregateConfigContainer> objectList) {
			super.setList(ideContext, transformerNode, objectList);
			PropertyChangeAction.executeWithCurrentAction(ideContext, transformerNode, "outputMetaData", transformerNode.buildOutputMetaData(ideContext));

		}

	}

	/**
	 * Links the grouped flag to setGrouped, which also rebuilds the output columns.
	 */
	private static class IsGroupedOperation extends AbstractPropertyChangeOperation<AggregateValueTransformerNode, Bool> {

		@Override
		protected boolean doSetValue(IDEContext ideContext,
				AggregateValueTransformerNode node, Bool oldValue, Bool newValue) {
			return node.setGrouped(ideContext, newValue);
		}

		@Override
		public String getPropertyName() {
			return PROPERTY_IS_GROUPED;
		}

		@Override
		public Bool getValue(IDEContext ideContext,
				AggregateValueTransformerNode node) {
			return node.getGrouped();
		}

	}

	/**
	 * Links the sorted-input flag to setInputSorted, which changes only the stored flag.
	 */
	private static class InputSortedOperation extends AbstractPropertyChangeOperation<AggregateValueTransformerNode, Bool> {

		@Override
		protected boolean doSetValue(IDEContext ideContext,
				AggregateValueTransformerNode node, Bool oldValue, Bool newValue) {
			return node.setInputSorted(newValue);
		}

		@Override
		public String getPropertyName() {
			return PROPERTY_INPUT_SORTED;
		}

		@Override
		public Bool getValue(IDEContext ideContext,
				AggregateValueTransformerNode node) {
			return node.getInputSorted();
		}

	}

}
