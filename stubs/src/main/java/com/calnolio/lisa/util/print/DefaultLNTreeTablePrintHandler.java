package com.calnolio.lisa.util.print;

import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.excel.export.ExcelExportObject;
import com.calnolio.lisa.excel.export.ExcelExportObjectHandler;
import com.calnolio.lisa.excel.export.LNTreeTableExcelExportTree;
import com.calnolio.lisa.widgets.treetable.LNTreeTable;

import ln.base_data.Data;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.util.print.DefaultLNTreeTablePrintHandler}.
 * <p>
 * Prints an {@link LNTreeTable} with its title and the page number in the header, and exports it to Excel as it is
 * shown (collapsed nodes collapsed), the title as sheet name.
 */
public class DefaultLNTreeTablePrintHandler extends AbstractScalablePrintHandler implements ExcelExportObjectHandler {
	private final LNTreeTable treeTable;
	private final Data title;

	public DefaultLNTreeTablePrintHandler(LNTreeTable treeTable, Data title) {
		this.treeTable = treeTable;
		this.title = title;
	}

	@Override
	public PrintableComponent getPrintableComponent() {
		return treeTable;
	}

	@Override
	public HeaderFooter getHeader() {
		HeaderFooter header = new HeaderFooter(true);
		if (title != null && !title.isNIL()) {
			header.setLeftComponent(new DefaultHeaderFooterPart(String.valueOf(DataUtil.format(title))));
		}
		header.setRightComponent(new DefaultHeaderFooterPart(1, true, true));
		return header;
	}

	@Override
	public ExcelExportObject getExcelExportObject() {
		return new LNTreeTableExcelExportTree(treeTable, true, title);
	}
}
