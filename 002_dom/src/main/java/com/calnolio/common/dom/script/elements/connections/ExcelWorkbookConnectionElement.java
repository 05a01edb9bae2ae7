/*
 * Connection element for an Excel workbook, configured by an ExcelConnectionConfig.
 * createConnection checks that neither the config nor its file path is NIL. It then builds an
 * ExcelWorkbook from the config alone, and otherwise fails with InvalidConnectionConfigException.
 * The remaining overrides supply the display name, a cascaded icon, the detail panel section and
 * the minimum DOM version. A lazily built edit controller exposes the selected connection variable
 * under one property key.
 */
package com.calnolio.common.dom.script.elements.connections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.AbstractDOMLeafEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.script.elements.properties.FieldValueElement;
import com.calnolio.common.dom.script.sections.connections.ExcelWorkbookDPSection;
import com.calnolio.lisa.connections.excel.ExcelWorkbook;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import ln.base_connection.Connection;
import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.connection.ExcelConnectionConfig;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

/**
 * Connection to an Excel workbook: the file named by an Excel connection variable. Opening the
 * connection loads the workbook, e.g. for reading its sheets in a pipeline.
 */
public class ExcelWorkbookConnectionElement extends ConnectionElement<ExcelConnectionConfig> {

	private static final long serialVersionUID = -1573224009148532713L;

	/**
	 * Built on the first call to getEditController and reused afterwards.
	 */
	private DOMEditController editController;

	public ExcelWorkbookConnectionElement() {
		super();
	}

	public ExcelWorkbookConnectionElement(DOMImportExportHandler importExportHandler, LNElement xmlNode) {
		super(importExportHandler, xmlNode);
	}

	@Override
	public Connection createConnection(Map<String, Object> data, @NotNull ExcelConnectionConfig config) throws InvalidConnectionConfigException {
		// isNIL on the config is tested first, so getFilePath is only consulted on a config that
		// is set; either NIL value rejects the connection before any workbook is built.
		if (config.isNIL() || config.getFilePath().isNIL()) {
			throw new InvalidConnectionConfigException(UIText.DE("Die Verbindungsinformation ist ungültig. Bitte wählen Sie eine Excel-Arbeitsmappe!"));
		}
		// The data map is not consulted; everything the workbook needs comes from the config.
		return new ExcelWorkbook(config);
	}

	@Override
	public DataType getNecessaryDataType() {
		return ExcelConnectionConfig.TYPE;
	}

	@NotNull
	@Override
	public Data getTypeName() {
		return UIText.DE("Verbindung (Excel-Arbeitsmappe)");
	}

	@NotNull
	@Override
	public Symbol getSymbol() {
		return Symbol.createCascadingSymbol(Symbol.EXCEL_16, Symbol.SMALL_PLUG);
	}

	@Override
	public DOMDPSection createDOMDPSection(DOMUIContext uiContext, DOMDPSectionModel sectionModel, boolean tabbed, DOMGUIController.Mode mode,
	        DOMGUIController.Options... options) {
		// The tabbed flag and the options are not passed on; the section is built from context,
		// model and mode only.
		return new ExcelWorkbookDPSection(uiContext, sectionModel, mode);
	}

	@Override
	public DOMEditController getEditController() {
		if (editController == null) {
			editController = new EditController(this);
		}
		return editController;
	}

	/**
	 * Excel workbooks came with 2013.2.
	 */
	@Override
	protected DOMVersion getLeastAvailableElementVersion() {
		// highestOf keeps the later of the two versions, so this element never reports an earlier
		// availability than its superclass does.
		return DOMVersion.highestOf(DOMVersion.V2013_2, super.getLeastAvailableElementVersion());
	}

	/**
	 * The Excel connection variable is edited under {@link #FILE_NAME}.
	 */
	public static class EditController extends AbstractDOMLeafEditController<ExcelWorkbookConnectionElement> {

		private static final long serialVersionUID = 1L;

		public static final String FILE_NAME = "fileName";

		public EditController(ExcelWorkbookConnectionElement element) {
			super(element);
			// The single operation maps FILE_NAME onto the connection element held by the
			// superclass.
			registerEditControllerOperation(FILE_NAME, new AbstractDOMEditController.AbstractEditControllerOperation<ExcelWorkbookConnectionElement, FieldValueElement>() {
				@Override
				protected List<String> setValue(DOMUIContext uiContext, ExcelWorkbookConnectionElement node, FieldValueElement value) {
					node.setConnectionElement(uiContext, value);
					// FILE_NAME is reported as changed on every call, whether or not the new value
					// differs from the old one.
					return Collections.singletonList(FILE_NAME);
				}

				@Override
				protected FieldValueElement getValue(DOMUIContext uiContext, ExcelWorkbookConnectionElement node) {
					return node.getConnectionElement();
				}
			});
		}
	}
}
