/*
 * Builds output column metadata from the debug rows of the preceding pipeline entry, as a wizard
 * action. prepare checks that the predecessor exists, has debug mode on and has captured rows,
 * then asks the user which row holds column names and which holds data types. execute parses those
 * rows with the CSV settings of "resultContainer", derives one ColumnConfiguration per column and
 * stores the result under "outputMetaData". The two row indices persist between runs and are
 * offered again as the dialog's defaults.
 */
package com.calnolio.common.dom.script.sections.pipeline.transformers;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.script.elements.ColumnMetaData;
import com.calnolio.common.dom.script.elements.ScriptElement;
import com.calnolio.common.dom.script.elements.StaticDataTypeBuilder;
import com.calnolio.common.dom.script.elements.properties.ColumnConfiguration;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineEntryElement;
import com.calnolio.common.dom.script.elements.transformers.text.csv.CSVTextTransformerContainer;
import com.calnolio.common.dom.script.sections.pipeline.providers.AbstractWizardUserAction;
import com.calnolio.lisa.datawrapper.data.DataTypes;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.ExcelAndCSVCreateOutputMetaDataWizardActionDialogCreator;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.util.csv.CSVParser;
import com.calnolio.lisa.util.csv.ConverterUtil;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import ln.base_data.DataType;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.num.Float64;
import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;
import ln.base_data.text.VarChar;
import ln.source.api.Date;
import ln.ui_x.dialog.result.ResultMap;

class CreateOutputMetaDataAction extends AbstractWizardUserAction {

	/**
	 * Set in prepare; showOptionsDialog relies on it, so prepare must run before the dialog is
	 * shown.
	 */
	private UIContext  uiContext;

	// -1 if no row is selected
	private int        columnNameRowIndex = -1;
	/**
	 * Same convention as columnNameRowIndex: -1 means type detection from the first data row
	 * instead of an explicit type row.
	 */
	private int        dataTypeRowIndex   = -1;

	private final DOMDPSectionModel sectionModel;

	public CreateOutputMetaDataAction(DOMUIContext uiContext, DOMDPSectionModel model) {
		super(uiContext, UIText.DE("Ausgabeformat anhand der Datenquelle erzeugen"));
		this.sectionModel = model;
	}

	/**
	 * Validation runs before the dialog so the user is not asked for rows that cannot be read.
	 */
	@Override
	protected void prepare(DOMUIContext uiContext, ActionEvent event) throws WizardActionException {
		this.uiContext = uiContext;
		validatePredecessor();
		showOptionsDialog();
	}

	/**
	 * Any failure, including the IllegalStateException from a short row, reaches the wizard as a
	 * WizardActionException.
	 */
	@Override
	protected void execute() throws WizardActionException {
		try {
			buildOutputMetaData();
		} catch (Exception e) {
			throw e instanceof WizardActionException ? (WizardActionException) e : new WizardActionException(e);
		}
	}

	private void buildOutputMetaData() throws WizardActionException {
		PipelineEntryElement element = LNScriptTreeUtil.getAntecessorPipelineEntryElement((ScriptElement) sectionModel.getCurrentNode());

		// Without a selected row, row 0 is used only for counting columns; the values themselves
		// come from other rows below.
		final int startIndex = columnNameRowIndex != -1 ? columnNameRowIndex : 0;
		int columnCount1 = parseDebugRow(element, startIndex).size();
		int columnCount2 = parseDebugRow(element, dataTypeRowIndex != -1 ? dataTypeRowIndex : 0).size();

		// limit column count to the smaller of both rows
		final int columnCount = Math.min(columnCount1, columnCount2);

		final List<String> rawColumnNames = getColumnNameValues(columnCount, element);
		final List<String> rawDataTypes = getDataTypeRowValues(columnCount, element);

		final ColumnMetaData columnMetaData = new ColumnMetaData();

		// An explicit type row is parsed as type names; otherwise each value is classified by
		// detectDataType.
		for (int c = 0; c < columnCount; ++c) {
			DataType dataType;

			if (dataTypeRowIndex != -1) {
				dataType = DataTypes.fromString(rawDataTypes.get(c)).getBaseDataType();
			} else {
				dataType = detectDataType(rawDataTypes.get(c));
			}

			   columnMetaData.addDataColumn(new ColumnConfiguration(rawColumnNames.get(c), StaticDataTypeBuilder.getStaticDataTypeBuilder(dataType)));
		}

		// write meta data in model
		sectionModel.set("outputMetaData", columnMetaData);
	}

	/**
	 * Tries date, then number, then falls back to VarChar.
	 */
	private DataType detectDataType(String rawValue) {
		// is valid date?
		try {
			Date date = ConverterUtil.convertDateEntry(
				(Date.Format) sectionModel.get("dateFormat"),
				rawValue);

			// Dates before 1900-01-01 are thrown inside the try and caught by the catch below, so
			// such values go on to the number check.
			if (date.compareTo(new Date(1900, 1, 1)) < 0)
				throw new WizardActionException(Text.valueOf("invalid date: " + date));

			// valid entry detected, take it
			return ln.base_data.time.point.Date.TYPE;
		} catch (Exception dateParseException) {
			// guess that's no date
		}

		// is valid number?
		try {
			// Only NumberFormatException means "not a number"; any other exception from the
			// conversion propagates to execute.
			ConverterUtil.convertNumber(
				rawValue,
				(String) sectionModel.get("decimalSeperator"),
				(String) sectionModel.get("thousandsGroupMarker"));

			return Float64.TYPE;
		} catch (NumberFormatException exception) {
			// guess that's no number
		}

		return VarChar.TYPE;
	}

	/**
	 * Without a type row, the first data row supplies sample values; a row shorter than the column
	 * count is rejected.
	 */
	private List<String> getDataTypeRowValues(int columnCount, PipelineEntryElement element) throws WizardActionException {
		// row index, depending on selection
		final int rowIndex = dataTypeRowIndex != -1 ? dataTypeRowIndex : getFirstDataRowIndex();
		List<String> rawDataTypes = parseDebugRow(element, rowIndex);

		if (rawDataTypes.size() >= columnCount)
			return rawDataTypes;

		// The message adds 1 to show the 1-based line number.
		throw new IllegalStateException("line " + (rowIndex + 1) + " has less columns then first line");
	}

	/**
	 * "firstDataRow" is 1-based, so a value of 2 gives index 1.
	 */
	private int getFirstDataRowIndex() {
		return ((FormattedNumber) sectionModel.get("firstDataRow")).intValue() - 1;
	}

	/**
	 * Without a name row, names are generated as COL_0, COL_1 and so on, one per counted column.
	 */
	private List<String> getColumnNameValues(int columnCount, PipelineEntryElement element) throws WizardActionException {


		if (columnNameRowIndex != -1) {
			List<String> rawColumnNames = parseDebugRow(element, columnNameRowIndex);

			if (rawColumnNames.size() >= columnCount)
				return rawColumnNames;

			throw new IllegalStateException("line " + (columnNameRowIndex + 1) + " has less columns then first line");
		} else {
			List<String> columnNames = new ArrayList<>();

			for (int n = 0; n < columnCount; ++n)
				columnNames.add("COL_" + n);

			return columnNames;
		}
	}

	/**
	 * Splits one captured debug row into column values using the separator, delimiter and escape
	 * settings of the CSV container; parse failures are wrapped as WizardActionException, but an
	 * out-of-range row index is not.
	 */
	private List<String> parseDebugRow(PipelineEntryElement element, int rowIndex) throws WizardActionException {
		final CSVTextTransformerContainer container = (CSVTextTransformerContainer) sectionModel.get("resultContainer");
		final InputDataRow dataRow = element.getDebugDataRowList().get(rowIndex);

		try {
			return CSVParser.getColumnValueEntries(
				dataRow.getString(container.getInputColumn()),
				container.getColumnSeperator(),
				container.getColumnValueDelimiter(),
				container.getEscapeCharacter(),
				container.getUseEscapeCharacter(),
				container.getUseColumnValueDelimiter());
		} catch (Exception exception) {
			throw new WizardActionException(exception);
		}
	}

	private void showOptionsDialog() throws WizardActionException {

		ResultMap resultMap = ExcelAndCSVCreateOutputMetaDataWizardActionDialogCreator.showDialog(uiContext, getName(),columnNameRowIndex, dataTypeRowIndex);
		// Cancelling throws from cancelWizard, so the stored indices keep their previous values.
		if (resultMap.wasDialogCanceled())
			cancelWizard();

		// read user values
		columnNameRowIndex = (int) resultMap.get(ExcelAndCSVCreateOutputMetaDataWizardActionDialogCreator.Key.COLUMN_NAME_ROW_INDEX);
		dataTypeRowIndex = (int) resultMap.get(ExcelAndCSVCreateOutputMetaDataWizardActionDialogCreator.Key.DATA_TYPE_ROW_INDEX);
	}

	/**
	 * Each failing condition aborts with a message shown to the user; the empty-list check assumes
	 * debug mode is on.
	 */
	private void validatePredecessor() throws WizardActionException {
		PipelineEntryElement element = LNScriptTreeUtil.getAntecessorPipelineEntryElement((ScriptElement) sectionModel.getCurrentNode());

		if (element == null)
			throw new WizardActionException(UIText.DE("Es konnte kein Vorgänger gefunden werden!"));

		if (!element.isDebugEnabled())
			throw new WizardActionException(UITextBlock.textDE(
				"Bitte aktivieren Sie beim Vorgänger '%1' den Debug-Modus und führen die Pipeline erneut aus!")
				.param("%1", TextBlock.valueOf(element.toString())).build());

		if (element.getDebugDataRowList().isEmpty())
			throw new WizardActionException(UITextBlock.textDE(
				"Der Vorgänger '%1' enhält keine Debug-Ausgaben. Bitte führen Sie die Pipeline erneut aus!")
				.param("%1", TextBlock.valueOf(element.toString())).build());
	}

	/**
	 * Always throws; a WizardActionException without a message signals cancellation.
	 */
	private void cancelWizard() throws WizardActionException {
		throw new WizardActionException();
	}
}
