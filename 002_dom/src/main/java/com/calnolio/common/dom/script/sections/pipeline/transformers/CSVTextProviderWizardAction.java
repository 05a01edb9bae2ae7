package com.calnolio.common.dom.script.sections.pipeline.transformers;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.script.elements.ColumnMetaData;
import com.calnolio.common.dom.script.elements.StaticDataTypeBuilder;
import com.calnolio.common.dom.script.elements.properties.ColumnConfiguration;
import com.calnolio.common.dom.script.elements.providers.text.CSVTextProviderUtil;
import com.calnolio.common.dom.script.elements.providers.text.TextFileProviderContainer;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineEntryElement;
import com.calnolio.common.dom.script.elements.transformers.text.csv.CSVTextTransformerContainer;
import com.calnolio.common.dom.script.sections.pipeline.providers.AbstractWizardUserAction;
import com.calnolio.lisa.datawrapper.data.DataTypes;
import com.calnolio.lisa.util.ExcelAndCSVCreateOutputMetaDataWizardActionDialogCreator;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.util.csv.CSVParser;
import com.calnolio.lisa.util.csv.ConverterUtil;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import ln.base_data.DataType;
import ln.base_data.i18n.UIText;
import ln.base_data.num.Float64;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;
import ln.source.api.Date;
import ln.ui_x.dialog.result.ResultMap;

/**
 * Wizard action of the CSV file provider that builds the "outputMetaData" column list from the
 * beginning of the CSV file itself: it reads the file from its first row with the source settings
 * of the section ("container") and splits the records with the CSV settings ("resultContainer").
 * The column names come from a chosen row (or are COL_0, COL_1, ...); the data types come from a
 * chosen row of type names or are guessed from the first data row.
 */
public class CSVTextProviderWizardAction extends AbstractWizardUserAction {

	private final DOMDPSectionModel sectionModel;
	/**
	 * Set in prepare and used in execute and readRows, so prepare must run first.
	 */
	private DOMUIContext uiContext;

	// -1 if no row is selected
	private int columnNameRowIndex = -1;
	private int dataTypeRowIndex = -1;

	public CSVTextProviderWizardAction(DOMUIContext uiContext, DOMDPSectionModel model) {
		super(uiContext, UIText.DE("Ausgabeformat anhand der Datei erzeugen"));
		this.sectionModel = model;
	}

	@Override
	protected void prepare(DOMUIContext uiContext, ActionEvent event) throws WizardActionException {
		this.uiContext = uiContext;
		// Pending edits are committed first, so the file is read with the values just typed.
		if (event != null && event.getSource() instanceof Component) {
			LNSwingUtilities.commitChanges((Component) event.getSource());
		}
		// Checked after the commit, so the check sees the values just typed.
		if (getSourceContainer() == null || !getSourceContainer().isValid()) {
			throw new WizardActionException(UIText.DE("Bitte geben Sie zuerst eine gültige Datei an!"));
		}
		showOptionsDialog();
	}

	@Override
	protected void execute() throws WizardActionException {
		try {
			buildOutputMetaData();
		} catch (Exception e) {
			// WizardActionExceptions keep their message; other exceptions are wrapped.
			throw e instanceof WizardActionException ? (WizardActionException) e : new WizardActionException(e);
		}
	}

	private void buildOutputMetaData() throws Exception {
		final int firstDataRowIndex = getFirstDataRowIndex();
		// Without a type row, types are guessed from the first data row. Without a name row, the
		// names are generated and the index only limits the column count. For example, first data
		// row 3 and no rows chosen gives index 2 for both, and 3 rows are read.
		final int typeRowIndex = dataTypeRowIndex != -1 ? dataTypeRowIndex : firstDataRowIndex;
		final int nameRowIndex = columnNameRowIndex != -1 ? columnNameRowIndex : typeRowIndex;

		// Only as many rows as needed are read; for example, name row 0 and type row 4 read 5
		// rows.
		List<List<String>> rows = readRows(Math.max(nameRowIndex, typeRowIndex) + 1);
		if (rows.size() <= Math.max(nameRowIndex, typeRowIndex)) {
			throw new WizardActionException(UIText.textDE("Die Datei enthält weniger als %1 Zeilen!")
					.param("%1", Text.valueOf(String.valueOf(Math.max(nameRowIndex, typeRowIndex) + 1))).build());
		}

		// The column count is limited to the shorter of the name row and the type row.
		final List<String> rawColumnNames = rows.get(nameRowIndex);
		final List<String> rawDataTypes = rows.get(typeRowIndex);
		final int columnCount = Math.min(rawColumnNames.size(), rawDataTypes.size());
		if (columnCount == 0) {
			throw new WizardActionException(UIText.DE("In der Datei wurden keine Spalten gefunden!"));
		}

		final ColumnMetaData columnMetaData = new ColumnMetaData();
		for (int c = 0; c < columnCount; ++c) {
			String columnName = columnNameRowIndex != -1 ? rawColumnNames.get(c) : "COL_" + c;
			// With a type row, the cell holds a type name; otherwise it is a sample value.
			DataType dataType = dataTypeRowIndex != -1 ? DataTypes.fromString(rawDataTypes.get(c)).getBaseDataType()
					: detectDataType(rawDataTypes.get(c));
			columnMetaData.addDataColumn(new ColumnConfiguration(columnName, StaticDataTypeBuilder.getStaticDataTypeBuilder(dataType)));
		}

		sectionModel.set("outputMetaData", columnMetaData);
	}

	/**
	 * Reads the first records of the file, from its first row on (the first data row of the
	 * section is not applied, so the row indexes count from the start of the file).
	 */
	private List<List<String>> readRows(int count) throws Exception {
		final PipelineEntryElement element = (PipelineEntryElement) sectionModel.getCurrentNode();
		final TextFileProviderContainer container = getSourceContainer().createResultContainer(element, null,
				element.getScript().getDataProvider());
		container.setFirstDataRow(new FormattedNumber(1L, 0, false));
		final CSVTextTransformerContainer csvContainer = (CSVTextTransformerContainer) sectionModel.get("resultContainer");

		List<List<String>> rows = new ArrayList<>();
		// Reader and stream are closed also when parsing fails.
		try (InputStream inputStream = container.createInputStream(element, null, uiContext.getExecutionPropertiesMap());
				CSVTextProviderUtil.LineFilterReader reader = new CSVTextProviderUtil.LineFilterReader(
						new InputStreamReader(inputStream, container.getEncoding()), container, -1)) {
			CSVParser parser = new CSVParser(csvContainer.getColumnSeperator(), csvContainer.getColumnValueDelimiter(),
					csvContainer.getEscapeCharacter(), csvContainer.getUseEscapeCharacter(), csvContainer.getUseColumnValueDelimiter(),
					reader);
			// Stops at the count or the end of the file, so a short file gives fewer rows; the
			// caller checks this.
			while (rows.size() < count && parser.hasMoreValues()) {
				rows.add(parser.nextColumnValues());
			}
		}
		return rows;
	}

	/**
	 * Date is tried before number, so a value both parsers accept becomes a date; anything neither
	 * accepts becomes VarChar.
	 */
	private DataType detectDataType(String rawValue) {
		try {
			Date date = ConverterUtil.convertDateEntry((Date.Format) sectionModel.get("dateFormat"), rawValue);
			// A date before 1900-01-01 is taken as no date.
			if (date.compareTo(new Date(1900, 1, 1)) >= 0) {
				return ln.base_data.time.point.Date.TYPE;
			}
		} catch (Exception dateParseException) {
			// no date
		}

		try {
			ConverterUtil.convertNumber(rawValue, (String) sectionModel.get("decimalSeperator"),
					(String) sectionModel.get("thousandsGroupMarker"));
			return Float64.TYPE;
		} catch (NumberFormatException exception) {
			// no number
		}

		return VarChar.TYPE;
	}

	/**
	 * "firstDataRow" is 1-based, so it is shifted to a 0-based index.
	 */
	private int getFirstDataRowIndex() {
		Object firstDataRow = sectionModel.get("firstDataRow");
		// For example, 3 gives index 2; 0 or less gives 0, and so does a missing or non-number
		// value.
		return firstDataRow instanceof FormattedNumber ? Math.max(0, ((FormattedNumber) firstDataRow).intValue() - 1) : 0;
	}

	private TextFileProviderContainer getSourceContainer() {
		return (TextFileProviderContainer) sectionModel.get("container");
	}

	private void showOptionsDialog() throws WizardActionException {
		ResultMap resultMap = ExcelAndCSVCreateOutputMetaDataWizardActionDialogCreator.showDialog(uiContext, getName(), columnNameRowIndex,
				dataTypeRowIndex);
		if (resultMap.wasDialogCanceled()) {
			// An exception with no message leaves the wizard silently.
			throw new WizardActionException();
		}
		// Kept in fields and passed back to the dialog, so the last choice is preselected next
		// time.
		columnNameRowIndex = (int) resultMap.get(ExcelAndCSVCreateOutputMetaDataWizardActionDialogCreator.Key.COLUMN_NAME_ROW_INDEX);
		dataTypeRowIndex = (int) resultMap.get(ExcelAndCSVCreateOutputMetaDataWizardActionDialogCreator.Key.DATA_TYPE_ROW_INDEX);
	}
}
