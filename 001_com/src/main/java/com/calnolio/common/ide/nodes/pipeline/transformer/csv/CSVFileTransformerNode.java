/*
 * Holds the configuration of the CSV-writing transformer and creates a CSVFileDataRowTransformer
 * that reads it at run time. Settings are split between three delegates (file connection, text
 * file and CSV column data) and this class's own fields for header rows, column selection, time
 * format, quoting and the two custom-character flags. Values arrive through the default
 * constructor, through the import constructor via initFromPropertyMap, or through the property
 * change operations registered in initEditControllerProperties. fillInAdditionalProperties writes
 * them back under the same keys. Dependent settings are kept in step: enabling all columns clears
 * the selection, and disabling delimiter or escape use resets the custom flags and then the
 * characters.
 */
package com.calnolio.common.ide.nodes.pipeline.transformer.csv;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.DefaultPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.connections.FileSystemConnectionNode;
import com.calnolio.common.ide.nodes.connections.HTTPConnectionNode;
import com.calnolio.common.ide.nodes.connections.CalnoLioHttpConnectionNode;
import com.calnolio.common.ide.nodes.pipeline.AbstractPipelineEntryNode;
import com.calnolio.common.ide.nodes.pipeline.file.CSVGenericColumnData;
import com.calnolio.common.ide.nodes.pipeline.file.CSVGenericColumnDataDelegate;
import com.calnolio.common.ide.nodes.pipeline.file.CSVPipelineNode;
import com.calnolio.common.ide.nodes.pipeline.file.FileConnectionData;
import com.calnolio.common.ide.nodes.pipeline.file.FileConnectionDataDelegate;
import com.calnolio.common.ide.nodes.pipeline.file.FilePipelineNode;
import com.calnolio.common.ide.nodes.pipeline.file.TextFileGenericData;
import com.calnolio.common.ide.nodes.pipeline.file.TextFileGenericDataDelegate;
import com.calnolio.common.ide.nodes.pipeline.transformer.AbstractPlaceholderSupportingTransformerNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.IDEDataRowTransformer;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.pipeline.PipelineDebugTab;
import com.calnolio.common.ide.sections.pipeline.dataflow.InputEqualsOutputTab;
import com.calnolio.common.ide.sections.pipeline.file.IDETextFileConfigurationSplitTab;
import com.calnolio.common.ide.sections.pipeline.transformer.CSVTransformerColumnFormatTab;
import com.calnolio.common.ide.sections.placeholder.PlaceholderConfigurationTab;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;
import com.calnolio.lisa.util.csv.TimeFormat;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.other.Bool;
import ln.base_data.text.Name;
import ln.base_data.text.VarChar;
import ln.base_util.StringUtil;
import ln.modeling.node.NodeID;
import ln.source.api.ScriptExecutionException;

import org.jetbrains.annotations.NotNull;

/**
 * A data row transformer, which will write incoming data into a file. See {@link CSVFileDataRowTransformer}
 */
public class CSVFileTransformerNode extends AbstractPlaceholderSupportingTransformerNode
		implements FilePipelineNode, CSVPipelineNode {

	/**
	 * The property ID for including column names
	 */
	public static final String PROPERTY_INCLUDE_COLUMN_NAME_ROW = "propertyIncludeColumnNameRow";

	/**
	 * The property ID for including column data types
	 */
	public static final String PROPERTY_INCLUDE_COLUMN_TYPE_ROW = "propertyIncludeColumnTypeRow";

	/**
	 * The property ID for choosing to use all columns
	 */
	public static final String PROPERTY_USE_ALL_COLUMNS = "propertyUseAllColumns";

	/**
	 * The property ID for the selected columns
	 */
	public static final String PROPERTY_SELECTED_COLUMNS = "propertySelectedColumns";

	/**
	 * The property ID for selecting a time format for time columns
	 */
	public static final String PROPERTY_TIME_FORMAT = "propertyTimeFormat";

	/**
	 * The property ID for choosing to quote all values
	 */
	public static final String PROPERTY_QUOTE_ALL = "propertyQuoteAll";

	/**
	 * The property ID for the escape string
	 */
	public static final String PROPERTY_ESCAPE_STRING = "propertyEscapeString";

	/**
	 * The property ID for the decision to use a custom value delimiter
	 */
	public static final String PROPERTY_CUSTOM_COLUMN_VALUE_DELIMITER = "customColumnValueDelimiter";

	/**
	 * The property ID for the decision to use a custom escape character
	 */
	public static final String PROPERTY_CUSTOM_ESCAPE_CHARACTER = "customEscapeCharacter";

	/**
	 * Each delegate stores, exports, imports and validates its part of the settings; both
	 * constructors create all three before any property map is read into them.
	 */
	private final FileConnectionDataDelegate fileConnectionDelegate;
	private final TextFileGenericDataDelegate textFileDelegate;
	private final CSVGenericColumnDataDelegate columnDataDelegate;

	private Bool includeColumnNameRow;
	private Bool includeColumnTypeRow;
	private Bool useAllColumns;
	/**
	 * Column names written when useAllColumns is false. updateSelectedColumns and doUpdateConfig
	 * replace the list object, while reinitializeTransformer clears and refills it in place.
	 * getSelectedColumns returns this list object itself.
	 */
	private List<Name> selectedColumns;
	/**
	 * Exported as the enum constant's name and read back with TimeFormat.valueOf.
	 */
	private TimeFormat timeFormat;
	private Bool quoteAll;
	private Bool customColumnValueDelimiter;
	private Bool customEscapeCharacter;

	/**
	 * Default constructor
	 *
	 * @param context
	 *            the context
	 * @param config
	 *            the new node configuration
	 */
	public CSVFileTransformerNode(final IDEContext context, final NewNodeConfigurationContainer config) {
		// FIXED_EQUALS_INPUT makes the output columns those of the input, which matches the
		// transformer copying each row unchanged.
		super(context, config, AbstractPipelineEntryNode.OutputType.FIXED_EQUALS_INPUT);
		fileConnectionDelegate = new FileConnectionDataDelegate(this);
		textFileDelegate = new TextFileGenericDataDelegate(this);
		columnDataDelegate = new CSVGenericColumnDataDelegate(this, true);
		// New nodes start with no header rows, all columns, HH_MM_SS times, no forced quoting and
		// both custom-character flags off.
		includeColumnNameRow = Bool.FALSE;
		includeColumnTypeRow = Bool.FALSE;
		useAllColumns = Bool.TRUE;
		selectedColumns = new ArrayList<>();
		timeFormat = TimeFormat.HH_MM_SS;
		quoteAll = Bool.FALSE;
		customColumnValueDelimiter = Bool.FALSE;
		customEscapeCharacter = Bool.FALSE;
	}

	/**
	 * Import constructor, constructing a new instance from the given property map as exported by
	 * {@link #fillInAdditionalProperties(Map)}.
	 *
	 * @param handler
	 *            the import handler
	 * @param propMap
	 *            the property map
	 */
	public CSVFileTransformerNode(final ImportHandler handler, final Map<String, Data> propMap) {
		super(handler, propMap);
		fileConnectionDelegate = new FileConnectionDataDelegate(this);
		textFileDelegate = new TextFileGenericDataDelegate(this);
		columnDataDelegate = new CSVGenericColumnDataDelegate(this, true);
		// The list must exist before initFromPropertyMap, which appends to it rather than
		// assigning it; the Bool fields and timeFormat stay unset until that call.
		selectedColumns = new ArrayList<>();
		initFromPropertyMap(handler, propMap);
	}

	/**
	 * Initializes the edit controller
	 */
	public static void initEditControllerProperties() {
		// Base-class registrations run first; the calls below add this node's tabs and property
		// operations.
		AbstractPlaceholderSupportingTransformerNode.initEditControllerProperties();

		IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_CSV_FILE_TRANSFORMER,
				IDETextFileConfigurationSplitTab.TAB_META_INFO_OUTPUT,
				CSVTransformerColumnFormatTab.TAB_META_INFO, PlaceholderConfigurationTab.TAB_META_INFO,
				InputEqualsOutputTab.TAB_META_INFO, PipelineDebugTab.TAB_META_INFO, IDEDescriptionTab.TAB_META_INFO);

		// Each DefaultPropertyChangeOperation ties a property ID to a getter and setter of this
		// class; the selected-columns property instead uses SelectedColumnsChangeOperation so that
		// an actual change also schedules validation.
		IDENodeEditController.registerPropertyChangeOperation(
				new DefaultPropertyChangeOperation<>(PROPERTY_INCLUDE_COLUMN_NAME_ROW,
						CSVFileTransformerNode::getIncludeColumnNameRow, CSVFileTransformerNode::setIncludeColumnNameRow),
				new DefaultPropertyChangeOperation<>(PROPERTY_INCLUDE_COLUMN_TYPE_ROW,
						CSVFileTransformerNode::getIncludeColumnTypeRow, CSVFileTransformerNode::setIncludeColumnTypeRow),
				new DefaultPropertyChangeOperation<>(PROPERTY_USE_ALL_COLUMNS, CSVFileTransformerNode::getUseAllColumns,
						CSVFileTransformerNode::setUseAllColumns),
				new SelectedColumnsChangeOperation(),
				new DefaultPropertyChangeOperation<>(PROPERTY_TIME_FORMAT, CSVFileTransformerNode::getTimeFormat,
						CSVFileTransformerNode::setTimeFormat),
				new DefaultPropertyChangeOperation<>(PROPERTY_QUOTE_ALL, CSVFileTransformerNode::getQuoteAll,
						CSVFileTransformerNode::setQuoteAll),
				new DefaultPropertyChangeOperation<>(PROPERTY_CUSTOM_COLUMN_VALUE_DELIMITER,
						CSVFileTransformerNode::getCustomColumnValueDelimiter,
						CSVFileTransformerNode::setCustomColumnValueDelimiter),
				new DefaultPropertyChangeOperation<>(PROPERTY_CUSTOM_ESCAPE_CHARACTER,
						CSVFileTransformerNode::getCustomEscapeCharacter,
						CSVFileTransformerNode::setCustomEscapeCharacter)
		);

		// Properties owned by the three delegates register their own change operations.
		FileConnectionData.registerPropertyChangeOperations();
		TextFileGenericData.registerPropertyChangeOperations();
		CSVGenericColumnData.registerPropertyChangeOperations();
	}

	@Override
	public NodeID getNodeMetaInfoID() {
		return IDENodeMetaInfo.NODE_ID_CSV_FILE_TRANSFORMER;
	}

	@Override
	public NodeClassSet getAllowedConnectionClasses() {
		// Only these three connection node classes are accepted as the file connection.
		return NodeClassSet.of(
				FileSystemConnectionNode.class,
				HTTPConnectionNode.class,
				CalnoLioHttpConnectionNode.class
		);
	}

	@Override
	public FileConnectionDataDelegate getFileConnectionDelegate() {
		return fileConnectionDelegate;
	}

	@Override
	public TextFileGenericDataDelegate getTextFileGenericDataDelegate() {
		return textFileDelegate;
	}

	@Override
	public CSVGenericColumnDataDelegate getColumnDataDelegate() {
		return columnDataDelegate;
	}

	@Override
	public IDEDataRowTransformer createDataRowTransformer(final ProcessLogger processLogger,
			final ClassLoader classLoader) throws ScriptExecutionException {
		// Each call returns a new transformer holding this node, which reads the current settings
		// when its init runs.
		return new CSVFileDataRowTransformer(processLogger, this);
	}

	/**
	 * Applies a fixed preset as property changes within the current action rather than assigning
	 * fields directly: name row on, type row off, all columns, HH_MM_SS times, and a backslash as
	 * escape string.
	 */
	public void setLNConnectionConfigurationValues(final IDEContext context) {
		PropertyChangeAction.executeWithCurrentAction(context, this, PROPERTY_INCLUDE_COLUMN_NAME_ROW, Bool.TRUE);
		PropertyChangeAction.executeWithCurrentAction(context, this, PROPERTY_INCLUDE_COLUMN_TYPE_ROW, Bool.FALSE);
		PropertyChangeAction.executeWithCurrentAction(context, this, PROPERTY_USE_ALL_COLUMNS, Bool.TRUE);
		PropertyChangeAction.executeWithCurrentAction(context, this, PROPERTY_TIME_FORMAT, TimeFormat.HH_MM_SS);
		PropertyChangeAction.executeWithCurrentAction(context, this, PROPERTY_ESCAPE_STRING, VarChar.valueOf(String.valueOf('\\')));
	}

	@Override
	public NodeClassSet getSupportedNodeClasses() {
		// Extends the base set with the node classes the file connection delegate supports.
		return NodeClassSet.of(super.getSupportedNodeClasses(),
				FileConnectionDataDelegate.SUPPORTED_NODE_CLASSES);
	}

	@Override
	public void nodeKilled(final IDEContext context, final IDENodeKillContext nodeKillContext) {
		// The base handling runs first and then the file connection delegate's, so a removed
		// connection node is also dealt with in the connection settings; the two methods below
		// follow the same order for renamed and changed nodes.
		super.nodeKilled(context, nodeKillContext);
		fileConnectionDelegate.nodeKilled(context, nodeKillContext);
	}

	@Override
	public void nodeKeyChanged(final IDEContext context, final IDENodeKeyChangeContext nodeKeyChangeContext) {
		super.nodeKeyChanged(context, nodeKeyChangeContext);
		fileConnectionDelegate.nodeKeyChanged(context, nodeKeyChangeContext);
	}

	@Override
	public void nodeChanged(final IDEContext context, @NotNull final IDENode changedNode,
			final PropertyChangeEvent event) {
		super.nodeChanged(context, changedNode, event);
		fileConnectionDelegate.nodeChanged(context, changedNode, event);
	}

	@Override
	protected void fillInAdditionalProperties(final Map<String, Data> propMap) {
		// Every key written here is read back by initFromPropertyMap, where a missing key fails,
		// so a key added here must also be read there and the reverse.
		super.fillInAdditionalProperties(propMap);
		fileConnectionDelegate.fillPropertyMap(propMap);
		textFileDelegate.fillPropertyMap(propMap);
		columnDataDelegate.fillPropertyMap(propMap);
		// The Java list is wrapped into a ReadableDataList of Name values; initFromPropertyMap
		// iterates it and casts each element back to Name.
		propMap.put(PROPERTY_SELECTED_COLUMNS,
				ReadableDataList.valueOf(IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(selectedColumns))));
		propMap.put(PROPERTY_INCLUDE_COLUMN_NAME_ROW, includeColumnNameRow);
		propMap.put(PROPERTY_INCLUDE_COLUMN_TYPE_ROW, includeColumnTypeRow);
		propMap.put(PROPERTY_USE_ALL_COLUMNS, useAllColumns);
		propMap.put(PROPERTY_TIME_FORMAT, Name.valueOf(timeFormat.name()));
		propMap.put(PROPERTY_QUOTE_ALL, quoteAll);
		propMap.put(PROPERTY_CUSTOM_COLUMN_VALUE_DELIMITER, customColumnValueDelimiter);
		propMap.put(PROPERTY_CUSTOM_ESCAPE_CHARACTER, customEscapeCharacter);
	}

	@Override
	protected void doValidate(final ValidationResult result, final IDEExternalAccessManager externalAccessManager) {
		// Base validation runs first, then each delegate adds its findings to the same result.
		super.doValidate(result, externalAccessManager);
		fileConnectionDelegate.validate(result, externalAccessManager.getNodeResolver());
		textFileDelegate.validate(result, externalAccessManager.getNodeResolver());
		columnDataDelegate.validate(result, externalAccessManager.getNodeResolver());
	}

	@Override
	protected String getPlaceholderContainingString() {
		// Joins the text-file string, the column-data string, the connection string if it is not
		// empty, and the escape character, separated by single spaces. With text "a", column "b",
		// escape "\" and an empty connection string the result is "a b \"; with connection "c" it
		// is "a b c \".
		String superStr = fileConnectionDelegate.getPlaceholderContainingString();
		if (StringUtil.isEmpty(superStr)) {
			return textFileDelegate.getPlaceholderContainingString() + " " + columnDataDelegate.getPlaceholderContainingString() + " " + columnDataDelegate.getEscapeCharacter().stringValue();
		} else {
			return textFileDelegate.getPlaceholderContainingString() + " " + columnDataDelegate.getPlaceholderContainingString() + " " + superStr + " " + columnDataDelegate.getEscapeCharacter().stringValue();
		}
	}

	@Override
	protected void doUpdateConfig(final IDEContext context) {
		// Pruning runs only when a subset is in use and it is not empty.
		if (!useAllColumns.booleanValue() && selectedColumns.size() > 0) {

			ColumnMetaData.ColumnList columnList = getInputMetaData().getColumnList();
			// The loop walks the original list and removes from a copy, so the list being iterated
			// is never changed during iteration.
			List<Name> newSelection = new ArrayList<>(selectedColumns);
			for (Name columnName : selectedColumns) {
				// A null index means the input no longer has that column. Example: selection [A,
				// B, C] with input columns A and C leaves [A, C].
				if (columnList.getColumnIndex(columnName) == null) {
					newSelection.remove(columnName);
				}
			}

			// The list is replaced and an event fired only if something was removed; in the
			// example 2 < 3, so both happen, with null as the old value.
			if (newSelection.size() < selectedColumns.size()) {
				selectedColumns = newSelection;
				firePropertyChangeEvent(context, PROPERTY_SELECTED_COLUMNS, null,
						selectedColumns);
			}

		}
	}

	@Override
	protected void reinitializeTransformer(final IDEContext context, final ImportHandler handler,
			final Map<String, Data> propMap) {
		// Cleared first because initFromPropertyMap appends; without it the imported names would
		// be added after the old ones.
		selectedColumns.clear();
		initFromPropertyMap(handler, propMap);
		// The event is fired later through invokeLater, not during reinitialization, and carries
		// the refilled list.
		LNSwingUtilities.invokeLater(
				() -> firePropertyChangeEvent(context, PROPERTY_SELECTED_COLUMNS, null, selectedColumns));
	}

	/**
	 * @return the includeColumnNameRow
	 */
	Bool getIncludeColumnNameRow() {
		return includeColumnNameRow;
	}

	/**
	 * @param newValue
	 *            the includeColumnNameRow to set
	 */
	void setIncludeColumnNameRow(final Bool newValue) {
		includeColumnNameRow = newValue;
	}

	/**
	 * @return the includeColumnTypeRow
	 */
	Bool getIncludeColumnTypeRow() {
		return includeColumnTypeRow;
	}

	/**
	 * @param newValue
	 *            the includeColumnTypeRow to set
	 */
	void setIncludeColumnTypeRow(final Bool newValue) {
		includeColumnTypeRow = newValue;
	}

	/**
	 * @return the useAllColumns
	 */
	Bool getUseAllColumns() {
		return useAllColumns;
	}

	/**
	 * @param newValue
	 *            the useAllColumns to set
	 */
	void setUseAllColumns(final IDEContext context, final Bool newValue) {
		// Acts only on a real change. Switching to true clears the selection as a separate
		// property change in the current action; switching to false keeps whatever selection
		// exists.
		if (!useAllColumns.equals(newValue)) {
			useAllColumns = newValue;
			if (newValue.booleanValue()) {
				PropertyChangeAction.executeWithCurrentAction(
						context, this, PROPERTY_SELECTED_COLUMNS, new ArrayList<Name>());
			}
		}
	}

	/**
	 * @return The list of selected columns
	 */
	List<Name> getSelectedColumns() {
		return selectedColumns;
	}

	/**
	 * @param newColumns
	 *            The new list of selected columns
	 * @return {@code true} if the list was updated
	 */
	boolean updateSelectedColumns(final List<Name> newColumns) {
		// List equality compares the names in order, so the same names in another order count as a
		// change; the given list itself is stored.
		if (!this.selectedColumns.equals(newColumns)) {
			this.selectedColumns = newColumns;
			return true;
		}
		return false;
	}

	/**
	 * @return the timeFormat
	 */
	TimeFormat getTimeFormat() {
		return timeFormat;
	}

	/**
	 * @param newValue
	 *            the timeFormat to set
	 */
	void setTimeFormat(final TimeFormat newValue) {
		timeFormat = newValue;
	}

	/**
	 * @return the quoteAll
	 */
	Bool getQuoteAll() {
		return quoteAll;
	}

	/**
	 * @return the customColumnValueDelimiter
	 */
	Bool getCustomColumnValueDelimiter() {
		return customColumnValueDelimiter;
	}

	/**
	 * @return the customEscapeCharacter
	 */
	Bool getCustomEscapeCharacter() {
		return customEscapeCharacter;
	}

	/**
	 * @param newValue
	 *            the quoteAll to set
	 */
	void setQuoteAll(final Bool newValue) {
		quoteAll = newValue;
	}

	@Override
	public void setUseColumnValueDelimiter(final Bool newValue) {
		// Turning delimiter use off also turns the custom flag off, which in turn resets the
		// delimiter to a comma; turning it on leaves the custom flag as it is.
		getColumnDataDelegate().setUseColumnValueDelimiter(newValue);
		if (!newValue.booleanValue()) {
			// reset custom column value delimiter to false
			setCustomColumnValueDelimiter(Bool.FALSE);
		}
	}

	@Override
	public void setUseEscapeCharacter(final Bool newValue) {
		// Turning escape use off also turns the custom flag off, which in turn resets the escape
		// character to a double quote.
		getColumnDataDelegate().setUseEscapeCharacter(newValue);
		if (!newValue.booleanValue()) {
			// reset custom escape character to false
			setCustomEscapeCharacter(Bool.FALSE);
		}
	}

	/**
	 * @param newValue
	 *            the customColumnValueDelimiter to set
	 */
	void setCustomColumnValueDelimiter(final Bool newValue) {
		// When the custom flag goes off, the delimiter is reset to a comma, so a later custom
		// choice starts from that value.
		customColumnValueDelimiter = newValue;
		if (!newValue.booleanValue()) {
			// reset value delimiter to comma
			getColumnDataDelegate().setColumnValueDelimiter(VarChar.valueOf(String.valueOf(',')));
		}
	}

	/**
	 * @param newValue
	 *            the customEscapeCharacter to set
	 */
	void setCustomEscapeCharacter(final Bool newValue) {
		// When the custom flag goes off, the escape character is reset to a double quote.
		customEscapeCharacter = newValue;
		if (!newValue.booleanValue()) {
			// reset escape char to quote
			getColumnDataDelegate().setEscapeCharacter(VarChar.valueOf(String.valueOf('"')));
		}
	}

	private void initFromPropertyMap(final ImportHandler handler, final Map<String, Data> init) {
		// The delegates read their own keys first. Each key below is mandatory: computeIfAbsent
		// calls throwMissingValueException for any absent key, and each cast fails with
		// ClassCastException if the stored value has another type.
		fileConnectionDelegate.initializeFromPropertyMap(handler, this, init);
		textFileDelegate.initializeFromPropertyMap(handler, this, init);
		columnDataDelegate.initializeFromPropertyMap(handler, this, init);
		includeColumnNameRow = (Bool) init.computeIfAbsent(PROPERTY_INCLUDE_COLUMN_NAME_ROW,
				PropertyMapDataUtil::throwMissingValueException);
		includeColumnTypeRow = (Bool) init.computeIfAbsent(PROPERTY_INCLUDE_COLUMN_TYPE_ROW,
				PropertyMapDataUtil::throwMissingValueException);
		useAllColumns = (Bool) init.computeIfAbsent(PROPERTY_USE_ALL_COLUMNS,
				PropertyMapDataUtil::throwMissingValueException);
		// The raw iterator's elements are each cast to Name and appended, so callers pass in an
		// empty list.
		Iterator columnIterator = ((ReadableDataList) init.computeIfAbsent(PROPERTY_SELECTED_COLUMNS,
				PropertyMapDataUtil::throwMissingValueException)).iterator();
		while (columnIterator.hasNext()) {
			Name column = (Name) columnIterator.next();
			selectedColumns.add(column);
		}
		// The stored name goes to TimeFormat.valueOf, which throws IllegalArgumentException for a
		// name that matches no constant.
		timeFormat = TimeFormat.valueOf(((Name) init.computeIfAbsent(PROPERTY_TIME_FORMAT,
				PropertyMapDataUtil::throwMissingValueException)).stringValue());
		quoteAll = (Bool) init.computeIfAbsent(PROPERTY_QUOTE_ALL, PropertyMapDataUtil::throwMissingValueException);
		customColumnValueDelimiter = (Bool) init.computeIfAbsent(PROPERTY_CUSTOM_COLUMN_VALUE_DELIMITER,
				PropertyMapDataUtil::throwMissingValueException);
		customEscapeCharacter = (Bool) init.computeIfAbsent(PROPERTY_CUSTOM_ESCAPE_CHARACTER,
				PropertyMapDataUtil::throwMissingValueException);
	}

	/**
	 * Change operation for the selected-columns list: the node stores the new list, and validation
	 * is scheduled only when the list actually differs.
	 */
	private static class SelectedColumnsChangeOperation extends AbstractPropertyChangeOperation<CSVFileTransformerNode, List<Name>> {
		@Override
		public String getPropertyName() {
			return PROPERTY_SELECTED_COLUMNS;
		}

		@Override
		public List<Name> getValue(final IDEContext context, final CSVFileTransformerNode element) {
			return element.getSelectedColumns();
		}

		@Override
		protected boolean doSetValue(final IDEContext context, final CSVFileTransformerNode element,
				final List<Name> oldValue, final List<Name> newValue) {

			// When the lists are equal, false is returned and no validation is scheduled.
			if (element.updateSelectedColumns(newValue)) {
				context.getNodeManager().scheduleValidation(element);
				return true;
			}
			return false;
		}
	}

}
