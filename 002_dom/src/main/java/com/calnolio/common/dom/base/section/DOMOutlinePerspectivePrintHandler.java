/*
 * Forwards Excel export and print requests to the outline perspective it was built with, so
 * exporting and printing both reflect that perspective's current content. The print properties are
 * only stored here: whatever the print framework sets is handed back unchanged, and no header is
 * supplied.
 */
package com.calnolio.common.dom.base.section;

import com.calnolio.lisa.excel.export.ExcelExportObject;
import com.calnolio.lisa.excel.export.ExcelExportObjectHandler;
import com.calnolio.lisa.util.print.AbstractScalablePrintHandler;
import com.calnolio.lisa.util.print.HeaderFooter;
import com.calnolio.lisa.util.print.PrintableComponent;
import com.calnolio.lisa.util.print.ScalablePrintProperties;

public class DOMOutlinePerspectivePrintHandler extends AbstractScalablePrintHandler implements ExcelExportObjectHandler {

    /**
     * Source of both the export object and the printable component; fixed at construction.
     */
    private final AbstractDOMOutlinePerspective perspective;

    /**
     * Null until setScalablePrintProperties has been called.
     */
    private ScalablePrintProperties printProperties;

    public DOMOutlinePerspectivePrintHandler(AbstractDOMOutlinePerspective perspective) {
        this.perspective = perspective;
    }

    @Override
    public ExcelExportObject getExcelExportObject() {
        return perspective.createExcelExport();
    }

    @Override
    public PrintableComponent getPrintableComponent() {
        return perspective.getPrintableComponent();
    }

    @Override
    public HeaderFooter getHeader() {
        // No header is provided for printouts of the outline.
        return null;
    }

    @Override
    public ScalablePrintProperties getScalablePrintProperties() {
        return printProperties;
    }

    @Override
    public void setScalablePrintProperties(ScalablePrintProperties printProperties) {
        this.printProperties = printProperties;
    }

}
