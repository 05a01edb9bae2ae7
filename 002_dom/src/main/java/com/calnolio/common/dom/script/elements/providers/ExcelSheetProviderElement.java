/*
 * Pipeline provider that opens the Excel workbook of a referenced connection element and writes
 * one output row per sheet row. The reference, the optional sheet name and the first data row are
 * read from and written to XML attributes, and the reference is resolved through the import
 * handler after loading. At run time init opens the workbook and picks the sheet, storing it for
 * start. start then walks the rows from the first data row to the last one and converts each cell
 * with getCellValue. The three settings are edited through the EditController, whose setters
 * report the changed key only when a value really changes.
 */
package com.calnolio.common.dom.script.elements.providers;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.connections.ExcelWorkbookConnectionElement;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineEntryElement;
import com.calnolio.common.dom.script.sections.pipeline.providers.ExcelSheetProviderElementDPSection;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.connections.excel.ExcelSheet;
import com.calnolio.lisa.connections.excel.ExcelWorkbook;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.io.IOException;
import java.time.LocalDateTime;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.base_util.StringUtil;
import ln.base_util.Util;
import ln.source.api.ScriptExecutionAbortedException;
import ln.source.api.ScriptExecutionException;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Pipeline provider reading the rows of a sheet of an Excel workbook: the sheet is named (its
 * name may hold placeholders; without one the first sheet is read), and rows are read from the
 * first data row on. The n-th output column takes the value of the n-th cell of a row.
 */
public class ExcelSheetProviderElement extends ProviderElement {

	private static final long serialVersionUID = 6216870338475916125L;

	private static final Symbol SYMBOL = Symbol.createCascadingSymbol(Symbol.EXCEL_16, Symbol.SMALL_NEW_16);

	/**
	 * Pairs this class with its label and SYMBOL for creating new nodes of this type.
	 */
	public static final DOMUserActions.NewNodeConfiguration<ExcelSheetProviderElement> NEW_NODE_CONFIGURATION = new DOMUserActions.NewNodeConfiguration<>(
	        ExcelSheetProviderElement.class, UIText.DE("Excel-Arbeitsblatt"), SYMBOL);

	private DOMEditController editController;
	/**
	 * Null until a connection is chosen or the reference from XML is resolved, and reset to null
	 * when the referenced node is killed; init and validateNode both reject a null value.
	 */
	@Nullable
	private ExcelWorkbookConnectionElement workbookConnectionElement;
	/**
	 * Null or non-empty: setSheetName stores an empty name as null, and null makes init read the
	 * sheet at index 0.
	 */
	@Nullable
	private String sheetName;
	/** the number of the first row read (1 for the first row of the sheet) */
	private long firstDataRow = 1;

	public ExcelSheetProviderElement() {
		super();
	}

	public ExcelSheetProviderElement(DOMImportExportHandler importExportHandler, LNElement xmlElement) {
		super(importExportHandler, xmlElement);
		sheetName = XMLUtil.getStringOrNull(xmlElement, "sheetName");
		firstDataRow = XMLUtil.getLong(xmlElement, "firstDataRow");
		// Only the ID is read here; the field is assigned by the reference setter once the handler
		// resolves that ID to the workbook connection node.
		UUID workbookID = XMLUtil.getUUIDOrNull(xmlElement, "workbookElementID");
		if (workbookID != null) {
			importExportHandler.addReferenceSetter(workbookID,
			        DOMImportExportHandler.DefaultReferenceSetter.<ExcelWorkbookConnectionElement> create(node -> workbookConnectionElement = node));
		}
	}

	@Override
	public DataRowProvider createDataRowProvider(ProcessLogger processLogger, ClassLoader classLoader, DOMVariableDataProvider variableDataProvider)
	        throws ScriptExecutionException {
		// init must run before start, since start reads the sheet that init stores in the field
		// below.
		return new DataRowProvider(processLogger) {

			private Sheet sheet;

			@Override
			public void init(ScriptExecutionContext context, DataRowMetaData metaData) throws ScriptExecutionException {
				if (workbookConnectionElement == null) {
					throw new ScriptExecutionException(UIText.DE("Bitte wählen Sie eine Verbindung zu einer Excel-Arbeitsmappe!"));
				}
				try {
					// The cast relies on the connection element's createConnection returning an
					// ExcelWorkbook.
					ExcelWorkbook workbook = (ExcelWorkbook) context.openConnection(this, workbookConnectionElement.getElementID());
					// Placeholders in the configured name are replaced through the execution
					// context; an empty name skips this and selects the first sheet.
					String name = StringUtil.isEmpty(sheetName) ? null : ExcelSheetProviderElement.this.replace(sheetName, context);
					ExcelSheet excelSheet = name == null ? workbook.getSheet(0) : workbook.getSheet(name);
					// With no sheet of the resolved name, the error names it; when name is null it
					// was the sheet at index 0 that was missing.
					if (excelSheet == null) {
						throw new ScriptExecutionException(UIText.textDE("Das Arbeitsblatt '%1' gibt es nicht!").param("%1", Text.safeValueOf(name)).build());
					}
					sheet = excelSheet.getSheet();
				} catch (UserAbortedException e) {
					throw new ScriptExecutionAbortedException(e);
				} catch (IOException e) {
					throw new ScriptExecutionException(e);
				}
			}

			@Override
			public void start(OutputDataRow row) throws ScriptExecutionException {
				// The output layout fixes how many cells are read: cell n goes to column n, and
				// cells to the right of the last output column are ignored.
				int columnCount = row.getMetaData().getColumnCount();
				// firstDataRow counts from 1 while sheet rows count from 0: a firstDataRow of 3
				// starts at index 2, and values below 1 start at index 0. The last row index is
				// included.
				for (int rowIndex = (int) Math.max(0, firstDataRow - 1); rowIndex <= sheet.getLastRowNum(); rowIndex++) {
					// Rows never written in the sheet come back as null; such a row is still
					// written with all columns null, so gaps in the sheet stay as empty output
					// rows.
					Row sheetRow = sheet.getRow(rowIndex);
					for (int column = 0; column < columnCount; column++) {
						// A missing cell in an existing row also gives null through getCellValue.
						row.set(column, sheetRow == null ? null : getCellValue(sheetRow.getCell(column)));
					}
					row.write();
				}
			}

			@Override
			public void cleanup(Throwable throwable) throws Exception {
				// the workbook is closed with the connections of the run
			}
		};
	}

	/**
	 * @return the value of the cell as Java value (text, number, truth value, date or date and
	 *         time); the cached result of a formula; null for an empty cell
	 */
	@Nullable
	private static Object getCellValue(@Nullable Cell cell) {
		if (cell == null) {
			return null;
		}
		// For a formula cell the type of its cached result decides, and the formula is not
		// evaluated here: a formula whose cached result is 5 yields the Double 5.0.
		CellType type = cell.getCellType() == CellType.FORMULA ? cell.getCachedFormulaResultType() : cell.getCellType();
		switch (type) {
		case STRING:
			return cell.getStringCellValue();
		case BOOLEAN:
			return cell.getBooleanCellValue();
		case NUMERIC:
			// Numbers shown in a date format become date values instead of a Double.
			if (DateUtil.isCellDateFormatted(cell)) {
				LocalDateTime dateTime = cell.getLocalDateTimeCellValue();
				// A value whose time is 00:00:00 is returned as a LocalDate, any other time as a
				// LocalDateTime.
				return dateTime.toLocalTime().toSecondOfDay() == 0 ? dateTime.toLocalDate() : dateTime;
			}
			// Plain numbers come out as a double, whole numbers included.
			return cell.getNumericCellValue();
		default:
			// Blank, error and any other cell types yield null.
			return null;
		}
	}

	@Override
	public DOMEditController getEditController() {
		if (editController == null) {
			editController = new EditController(this);
		}
		return editController;
	}

	@Override
	@NotNull
	public Data getTypeName() {
		return UIText.DE("Excel-Arbeitsblatt einlesen");
	}

	@Override
	public void validateNode(List<Data> errors) {
		super.validateNode(errors);
		if (workbookConnectionElement == null) {
			errors.add(UIText.DE("Bitte wählen Sie eine Verbindung zu einer Excel-Arbeitsmappe!"));
		}
		if (firstDataRow < 1) {
			errors.add(UIText.DE("Die erste Datenzeile muss mindestens 1 sein!"));
		}
	}

	@Override
	public void nodeKilled(DOMExecutionContext context, AbstractDOMNode node, AbstractDOMNode parent) {
		// When the referenced connection is killed, the reference is dropped and the node marked
		// changed, so validation then reports the missing connection.
		if (node == workbookConnectionElement) {
			workbookConnectionElement = null;
			nodeChanged(context);
		}
		super.nodeKilled(context, node, parent);
	}

	@Override
	public void register(Set<DOMNodeListener.Subject> subjects) {
		super.register(subjects);
		subjects.add(workbookConnectionElement);
	}

	@Override
	public DOMDPSection createDOMDPSection(DOMUIContext uiContext, DOMDPSectionModel model, boolean tabbed, DOMGUIController.Mode mode,
	        DOMGUIController.Options... options) {
		return new ExcelSheetProviderElementDPSection(uiContext, model, mode, HelpID.create("ScriptDesigner.ExcelSheetProvider"), options);
	}

	@Override
	protected Symbol doGetSymbol() {
		return SYMBOL;
	}

	@Override
	protected DOMVersion getLeastAvailableElementVersion() {
		// A fixed minimum, unlike the connection element, which also takes its superclass's
		// minimum into account.
		return DOMVersion.V2013_2;
	}

	@Override
	protected void doFillXMLElement(LNElement element) {
		// Mirrors the XML constructor: the connection ID and sheet name are written only when set,
		// firstDataRow always, under the attribute names the constructor reads.
		super.doFillXMLElement(element);
		if (workbookConnectionElement != null) {
			element.setAttribute("workbookElementID", XMLUtil.toString(workbookConnectionElement.getElementID()));
		}
		if (sheetName != null) {
			element.setAttribute("sheetName", XMLUtil.toString(sheetName));
		}
		element.setAttribute("firstDataRow", XMLUtil.toString(firstDataRow));
	}

	private List<String> setWorkbookConnectionElement(DOMExecutionContext context, @Nullable ExcelWorkbookConnectionElement element) {
		// An unchanged value returns an empty list and does not call nodeChanged; otherwise the
		// list holds the edited property key.
		if (Util.equals(workbookConnectionElement, element)) {
			return Collections.emptyList();
		}
		workbookConnectionElement = element;
		nodeChanged(context);
		return Collections.singletonList(EditController.CONNECTION_ELEMENT);
	}

	private List<String> setSheetName(DOMExecutionContext context, @Nullable String name) {
		// Null and an empty name are treated alike and stored as null.
		String newName = StringUtil.isEmpty(name) ? null : name;
		if (Util.equals(sheetName, newName)) {
			return Collections.emptyList();
		}
		sheetName = newName;
		nodeChanged(context);
		return Collections.singletonList(EditController.SHEET_NAME);
	}

	private List<String> setFirstDataRow(DOMExecutionContext context, @Nullable FormattedNumber row) {
		// No value resets the row to 1; values below 1 are stored and left for validateNode to
		// report.
		long newRow = row == null ? 1 : row.longValue();
		if (firstDataRow == newRow) {
			return Collections.emptyList();
		}
		firstDataRow = newRow;
		nodeChanged(context);
		return Collections.singletonList(EditController.FIRST_DATA_ROW);
	}

	public static class EditController extends PipelineEntryElement.PipelineEntryElementEditController<ExcelSheetProviderElement> {

		/**
		 * Property keys of the edit operations; the setters return these same keys to report which
		 * property changed.
		 */
		public static final String CONNECTION_ELEMENT = "connectionElement";
		public static final String SHEET_NAME = "sheetName";
		public static final String FIRST_DATA_ROW = "firstDataRow";

		/**
		 * Private, so instances come only from the element's getEditController.
		 */
		private EditController(ExcelSheetProviderElement element) {
			super(element);
			registerEditControllerOperation(CONNECTION_ELEMENT,
			        new AbstractDOMEditController.AbstractEditControllerOperation<ExcelSheetProviderElement, ExcelWorkbookConnectionElement>() {
				        @Override
				        protected List<String> setValue(DOMUIContext context, ExcelSheetProviderElement node, ExcelWorkbookConnectionElement value) {
					        return node.setWorkbookConnectionElement(context, value);
				        }

				        @Override
				        protected ExcelWorkbookConnectionElement getValue(DOMUIContext context, ExcelSheetProviderElement node) {
					        return node.workbookConnectionElement;
				        }
			        });
			registerEditControllerOperation(SHEET_NAME, new AbstractDOMEditController.AbstractEditControllerOperation<ExcelSheetProviderElement, String>() {
				@Override
				protected List<String> setValue(DOMUIContext context, ExcelSheetProviderElement node, String value) {
					return node.setSheetName(context, value);
				}

				@Override
				protected String getValue(DOMUIContext context, ExcelSheetProviderElement node) {
					return node.sheetName;
				}
			});
			registerEditControllerOperation(FIRST_DATA_ROW,
			        new AbstractDOMEditController.AbstractEditControllerOperation<ExcelSheetProviderElement, FormattedNumber>() {
				        @Override
				        protected List<String> setValue(DOMUIContext context, ExcelSheetProviderElement node, FormattedNumber value) {
					        return node.setFirstDataRow(context, value);
				        }

				        @Override
				        protected FormattedNumber getValue(DOMUIContext context, ExcelSheetProviderElement node) {
					        return new FormattedNumber(node.firstDataRow, 0, false);
				        }
			        });
		}
	}
}
