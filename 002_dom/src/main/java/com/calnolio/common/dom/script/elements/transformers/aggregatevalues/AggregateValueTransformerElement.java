/*
 * Configures and runs a pipeline step that reduces input rows to aggregate values, optionally
 * split by group columns. The element holds the group column names, the list of aggregate
 * configurations and the grouped and sorted flags. That state drives the output column list from
 * getOutputMetaData, the runtime transformer built by createDataRowTransformer, validation, and
 * XML save and load. The nested edit controller registers four operations that read or change the
 * state and return the names of the properties they changed. pruneInvalidColumns removes settings
 * that no longer match the input columns; it runs on a config update and after a paste.
 */
package com.calnolio.common.dom.script.elements.transformers.aggregatevalues;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.script.elements.ColumnMetaData;
import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.StaticDataTypeBuilder;
import com.calnolio.common.dom.script.elements.properties.ColumnConfiguration;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineEntryElement;
import com.calnolio.common.dom.script.elements.transformers.AbstractPipelineTransformerElement;
import com.calnolio.common.dom.script.elements.transformers.DataRowTransformer;
import com.calnolio.common.dom.script.elements.transformers.TransformerElement;
import com.calnolio.common.dom.script.sections.pipeline.transformers.AggregateValueTransformerElementDPSection;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.transformer.aggregatevalues.AggregateFunction;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.num.Int64;
import ln.base_data.num.NumericData;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.base_util.StringUtil;
import ln.source.api.ScriptExecutionException;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public class AggregateValueTransformerElement extends AbstractPipelineTransformerElement {

	/**
	 * Group column names, kept in order. getOutputMetaData and validateNode use them only while
	 * grouped is true, but createDataRowTransformer passes the list whatever the flag.
	 */
	private final List<String> groupColumnNames = new ArrayList<>();
	/**
	 * One entry per aggregate. This order sets the order of the aggregate output columns and of
	 * the AggregateConfigContainer children in XML.
	 */
	private final List<AggregateConfigContainer> aggregateConfigs = new ArrayList<>();
	private boolean grouped = false;
	/**
	 * Passed to the grouping algorithm at run time; setGrouped(false) also forces it back to
	 * false.
	 */
	private boolean sorted = false;

	/**
	 * Created on first use by getEditController and reused after that.
	 */
	private DOMEditController controller;

	public AggregateValueTransformerElement() {
		super(PipelineEntryElement.OutputType.FIXED);
	}

	/**
	 * The superclass reads the shared attributes first, then readFromXml fills this element's own
	 * fields.
	 */
	public AggregateValueTransformerElement(DOMImportExportHandler handler, LNElement from) {
		super(handler, from);
		readFromXml(handler, from);
	}

	@Override
	public ColumnMetaData getOutputMetaData() {
		// Holds the output names already added, so the first column with a given name wins and
		// later ones are dropped. Example: grouped by "city" plus an aggregate on "city" with no
		// alias gives one "city" column, typed from the input.
		Set<String> columnName = new HashSet<>();
		ColumnMetaData inputMetaData = getInputMetaData();
		// With no input yet, the superclass result is used and the aggregate settings are ignored.
		if (inputMetaData == null) {
			return super.getOutputMetaData();
		}
		ColumnMetaData columnMetaData = new ColumnMetaData();
		// With no aggregates there are no output columns at all, even if group columns are set.
		if (aggregateConfigs.isEmpty()) {
			return ColumnMetaData.EMPTY;
		}
		if (grouped) {
			for (String name : groupColumnNames) {
				// A group name that the input no longer has is skipped without error.
				if (inputMetaData.containsColumnName(name)) {
					columnMetaData.addDataColumn(new ColumnConfiguration(name, getInputMetaData().getDataTypeBuilder(name)));
					columnName.add(name);
				}
			}
		}
		for (AggregateConfigContainer aggregateConfig : aggregateConfigs) {
			// The output name is the alias if it is non-empty, else the source column name; ""
			// with column "price" gives "price".
			String name = StringUtil.isEmpty(aggregateConfig.getAlias()) ? aggregateConfig.getColumnName() : aggregateConfig.getAlias();
			if (!columnName.contains(name)) {
				// COUNT always yields an Int64 column whatever the source type; every other
				// function takes its type from the config resolved against the input metadata.
				if (aggregateConfig.getFunction().equals(AggregateFunction.COUNT)) {
					columnMetaData.addDataColumn(new ColumnConfiguration(name, StaticDataTypeBuilder.getStaticDataTypeBuilder(Int64.TYPE)));
					columnName.add(name);
				} else {
					columnMetaData.addDataColumn(new ColumnConfiguration(name, aggregateConfig.getDataTypeBuilder(inputMetaData)));
					columnName.add(name);
				}
			}
		}
		return columnMetaData;
	}

	@Override
	public DataRowTransformer createDataRowTransformer(ProcessLogger processLogger, ClassLoader classLoader) throws ScriptExecutionException {
		return new DataRowTransformer(processLogger) {
			// Built once per transformer, with the output column list computed at that moment from
			// the element's current settings.
			final AggregateGroupingAlg groupingAlg = new AggregateGroupingAlg(groupColumnNames, sorted, aggregateConfigs, AggregateValueTransformerElement.this.getOutputMetaData().createDataRowMetaData().toDataColumnList());

			@Override
			public void init(ScriptExecutionContext ctx, DataRowMetaData inputMetaData, DataRowMetaData outputMetaData) throws ScriptExecutionException {
				//Nothing to do
			}

			@Override
			public void transform(InputDataRow inputDataRow, OutputDataRow outputDataRow) throws ScriptExecutionException {
				// Every input row goes to the grouping algorithm along with the output row; when
				// and how rows are emitted is decided there.
				groupingAlg.handleValue(inputDataRow, outputDataRow);
			}

			@Override
			public void flush(OutputDataRow outputDataRow) throws ScriptExecutionException {
				// Signals the end of input to the grouping algorithm; the outputDataRow given to
				// flush is not passed on.
				groupingAlg.executionFinished();
			}

			@Override
			public void cleanup(Throwable abnormalEnding) throws Exception {
				//Nothing to do
			}
		};
	}

	@Override
	public
	@NotNull
	Data getTypeName() {
		return UIText.DE("Werte aggregieren");
	}

	@Override
	public void validateNode(List<Data> errors) {
		super.validateNode(errors);
		// Matches getOutputMetaData, which yields no columns when this list is empty.
		if (aggregateConfigs.isEmpty()) {
			errors.add(UIText.DE("Bitte geben Sie mindestens eine Spalte an, die aggregiert werden soll!"));
		}
		// Uses the same naming rule as getOutputMetaData, with group names counted only while
		// grouped. It reports the first duplicate and then stops, so at most one such error is
		// added. Example: grouped by "city" with an aggregate on "city" and no alias reports
		// 'city'.
		Set<String> columnName = new HashSet<>();
		if (grouped) {
			columnName.addAll(groupColumnNames);
		}
		for (AggregateConfigContainer aggregateConfig : aggregateConfigs) {
			String name = StringUtil.isEmpty(aggregateConfig.getAlias()) ? aggregateConfig.getColumnName() : aggregateConfig.getAlias();
			if (columnName.contains(name)) {
				errors.add(UIText.textDE("Die aktuellen Einstellungen führen zur doppelten Ausgabespalte '%1'!")
						.param("%1", Text.safeValueOf(name))
						.build());
				break;
			} else {
				columnName.add(name);
			}
		}
	}

	@Override
	public DOMEditController getEditController() {
		if (controller == null) {
			controller = new AggregateValuesEditController(this);
		}
		return controller;
	}

	@Override
	public DOMDPSection createDOMDPSection(DOMUIContext uiContext, DOMDPSectionModel model, boolean tabbed, DOMGUIController.Mode mode, DOMGUIController.Options... options) {
		return new AggregateValueTransformerElementDPSection(uiContext, model, mode, options);
	}

	@Override
	protected void doUpdateConfig(DOMExecutionContext origin) {
		// Listeners are notified only if pruning actually removed or reset something.
		if (pruneInvalidColumns()) {
			nodeChanged(origin);
		}
	}

	@Override
	protected DOMVersion getLeastAvailableElementVersion() {
		return DOMVersion.V8_0;
	}

	@Override
	protected void doFillXMLElement(LNElement root) {
		super.doFillXMLElement(root);
		// These attribute names must match the ones readFromXml reads.
		root.setAttribute("inputSorted", XMLUtil.toString(sorted));
		root.setAttribute("isGroupedCheckBox", XMLUtil.toString(grouped));
		// One Column child per group name, written even when grouped is false, so the list
		// survives a save and load.
		for (String name : groupColumnNames) {
			LNElement column = new LNElement("Column");
			column.setAttribute("name", XMLUtil.toString(name));
			root.addChild(column);
		}
		for (AggregateConfigContainer aggregateConfig : aggregateConfigs) {
			LNElement aggregateConfigContainer = new LNElement("AggregateConfigContainer");
			aggregateConfigContainer.setAttribute("name", XMLUtil.toString(aggregateConfig.getColumnName()));
			aggregateConfigContainer.setAttribute("function", XMLUtil.toString(aggregateConfig.getFunction().name()));
			// The alias is always written, but readFromXml reads it only when defaultAlias is
			// false.
			aggregateConfigContainer.setAttribute("defaultAlias", XMLUtil.toString(aggregateConfig.isDefaultAlias()));
			aggregateConfigContainer.setAttribute("alias", XMLUtil.toString(aggregateConfig.getAlias()));
			root.addChild(aggregateConfigContainer);
		}
	}

	@Override
	protected Symbol doGetSymbol() {
		return Symbol.createCascadingSymbol(Symbol.CHAPTER_16, Symbol.SMALL_DOWN);
	}

	/**
	 * Private accessors for the nested operations; the lists returned are the element's own
	 * fields, not copies.
	 */
	private List<AggregateConfigContainer> getAggregateConfigs() {
		return aggregateConfigs;
	}

	private List<String> getGroupColumnNames() {
		return groupColumnNames;
	}

	private boolean isGrouped() {
		return grouped;
	}

	private boolean isSorted() {
		return sorted;
	}

	/**
	 * Returns the changed property names: empty if the value is the same, otherwise "isSorted"
	 * after notifying listeners.
	 */
	private List<String> setSorted(DOMUIContext uiContext, boolean sorted) {
		if (this.sorted == sorted) {
			return Collections.emptyList();
		}
		this.sorted = sorted;
		nodeChanged(uiContext);
		return Collections.singletonList("isSorted");
	}

	/**
	 * Turning grouping off clears the group columns, refreshes the output and forces sorted to
	 * false through setSorted, appending its names. Example, true to false with sorted true:
	 * isGrouped, namesOfColumnGroups, isSorted, outputDataColumnList, with nodeChanged called
	 * twice. Turning it on only reports isGrouped and outputDataColumnList.
	 */
	private List<String> setGrouped(DOMUIContext uiContext, boolean grouped) {
		if (this.grouped == grouped) {
			return Collections.emptyList();
		}
		List<String> changedProperties = new ArrayList<>();
		this.grouped = grouped;
		changedProperties.add("isGrouped");
		if (!this.grouped) {
			groupColumnNames.clear();
			updateOutput(uiContext);
			changedProperties.add("namesOfColumnGroups");
			changedProperties.addAll(setSorted(uiContext, false));
		}
		changedProperties.add("outputDataColumnList");
		nodeChanged(uiContext);
		return changedProperties;
	}

	private void readFromXml(final DOMImportExportHandler handler, final LNElement from) {
		// Missing attributes read as false.
		sorted = XMLUtil.getBoolean(from, "inputSorted", false);
		grouped = XMLUtil.getBoolean(from, "isGroupedCheckBox", false);
		for (LNElement columnName : from.getChildren("Column")) {
			groupColumnNames.add(XMLUtil.getString(columnName, "name"));
		}
		for (LNElement aggregateConfigContainer : from.getChildren("AggregateConfigContainer")) {
			AggregateConfigContainer aggregationContainer = new AggregateConfigContainer();
			aggregationContainer.setDataColumnName(XMLUtil.getString(aggregateConfigContainer, "name"));
			// If the attribute is absent, defaultAlias is true and the stored alias is not read.
			aggregationContainer.setDefaultAlias(XMLUtil.getBoolean(aggregateConfigContainer, "defaultAlias", true));
			// A function name that is not an AggregateFunction constant makes valueOf throw
			// IllegalArgumentException, which aborts the load.
			aggregationContainer.setFunction(AggregateFunction.valueOf(XMLUtil.getString(aggregateConfigContainer, "function")));
			if (!aggregationContainer.isDefaultAlias())
				aggregationContainer.setAliasWithoutPrefix(XMLUtil.getString(aggregateConfigContainer, "alias"));
			aggregateConfigs.add(aggregationContainer);
		}
		// Runs once the import is finished. Pruning happens only on paste, so a pasted copy drops
		// settings its new input columns do not support. The return value is ignored here and no
		// change is notified.
		handler.addImportFinalizer((t, n) -> {
			if (t == DOMImportExportHandler.ImportType.PasteAfterCopy || t == DOMImportExportHandler.ImportType.PasteAfterCut) {
				pruneInvalidColumns();
			}
		});
	}

	/**
	 * Removes any settings from the element that point to non-existent columns and resets
	 * aggregate functions that need numeric input on non-numeric columns.
	 *
	 * @return true, if anything has been changed
	 */
	private boolean pruneInvalidColumns() {
		boolean wasChanged = false;
		ColumnMetaData inputMetaData = getInputMetaData();
		// Without input metadata nothing is checked and false is returned.
		if (inputMetaData != null) {
			// Removing through the iterator lets entries be dropped while looping without a
			// ConcurrentModificationException.
			for (Iterator<AggregateConfigContainer> it = aggregateConfigs.iterator(); it.hasNext(); ) {
				AggregateConfigContainer aggregateConfig = it.next();
				if (!inputMetaData.containsColumnName(aggregateConfig.getColumnName())) {
					it.remove();
					wasChanged = true;
				} else if (!(aggregateConfig.getDataTypeBuilder(inputMetaData).getDataType().NIL() instanceof NumericData) && (aggregateConfig.getFunction() == AggregateFunction.SUM || aggregateConfig.getFunction() == AggregateFunction.AVERAGE)) {
					aggregateConfig.setFunction(AggregateFunction.COUNT); // reset to some valid value
					wasChanged = true;
				}
			}
			// Group columns are pruned the same way, whether or not grouping is on.
			for (Iterator<String> it = groupColumnNames.iterator(); it.hasNext(); ) {
				String groupColumnName = it.next();
				if (!inputMetaData.containsColumnName(groupColumnName)) {
					it.remove();
					wasChanged = true;
				}
			}
		}
		return wasChanged;
	}

	/**
	 * Each constant is the key of one registered operation, and the same strings appear among the
	 * property names that the setters return.
	 */
	public static class AggregateValuesEditController extends TransformerElement.TransformerElementEditController<AggregateValueTransformerElement> {

		public static final String NAMES_OF_COLUMN_GROUPS = "namesOfColumnGroups";
		public static final String AGGREGATE_CONTAINER_LIST = "aggregateContainerList";
		public static final String IS_GROUPED = "isGrouped";
		public static final String IS_SORTED = "isSorted";

		public AggregateValuesEditController(AggregateValueTransformerElement object) {
			super(object);
			registerEditControllerOperation(NAMES_OF_COLUMN_GROUPS, new NamesOfColumnGroupsOperation());
			registerEditControllerOperation(AGGREGATE_CONTAINER_LIST, new AggregateContainerListOperation());
			registerEditControllerOperation(IS_GROUPED, new IsGroupedOperation());
			registerEditControllerOperation(IS_SORTED, new IsSortedOperation());
		}

	}

	/**
	 * setValue does not store the value argument; it only refreshes the output and notifies
	 * listeners, so the element's list object is never replaced.
	 */
	private static class NamesOfColumnGroupsOperation extends AbstractDOMEditController.AbstractForcedPropertyEditControllerOperation<AggregateValueTransformerElement, List<String>> {
		@Override
		protected List<String> setValue(final DOMUIContext uiContext, final AggregateValueTransformerElement object, final List<String> value) {
			object.updateOutput(uiContext);
			object.nodeChanged(uiContext);
			// Reports both properties, because the group columns feed the output column list.
			return Arrays.asList("namesOfColumnGroups", "outputDataColumnList");
		}

		@Override
		protected List<String> getValue(final DOMUIContext uiContext, final AggregateValueTransformerElement object) {
			return object.getGroupColumnNames();
		}
	}

	private static class AggregateContainerListOperation extends AbstractDOMEditController.AbstractForcedPropertyEditControllerOperation<AggregateValueTransformerElement, List<AggregateConfigContainer>> {
		@Override
		protected List<String> setValue(final DOMUIContext uiContext, final AggregateValueTransformerElement object, final List<AggregateConfigContainer> value) {
			object.updateOutput(uiContext);
			object.nodeChanged(uiContext);
			// Changing aggregates changes output names and types, so the output column list is
			// reported as well.
			return Arrays.asList("aggregateContainerList", "outputDataColumnList");
		}

		@Override
		protected List<AggregateConfigContainer> getValue(final DOMUIContext uiContext, final AggregateValueTransformerElement object) {
			return object.getAggregateConfigs();
		}
	}

	private static class IsGroupedOperation extends AbstractDOMEditController.AbstractEditControllerOperation<AggregateValueTransformerElement, Boolean> {
		@Override
		protected List<String> setValue(final DOMUIContext uiContext, final AggregateValueTransformerElement object, final Boolean value) {
			// Delegates to setGrouped, which can also clear the group columns and reset sorted.
			return object.setGrouped(uiContext, value);
		}

		@Override
		protected Boolean getValue(final DOMUIContext uiContext, final AggregateValueTransformerElement object) {
			return object.isGrouped();
		}
	}

	private static class IsSortedOperation extends AbstractDOMEditController.AbstractEditControllerOperation<AggregateValueTransformerElement, Boolean> {
		@Override
		protected List<String> setValue(final DOMUIContext uiContext, final AggregateValueTransformerElement object, final Boolean value) {
			// Delegates to setSorted, which returns an empty list when the value is unchanged.
			return object.setSorted(uiContext, value);
		}

		@Override
		protected Boolean getValue(final DOMUIContext uiContext, final AggregateValueTransformerElement object) {
			return object.isSorted();
		}
	}
}
