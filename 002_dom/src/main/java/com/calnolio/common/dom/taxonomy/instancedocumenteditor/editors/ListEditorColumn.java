package com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;
import com.calnolio.ui_scaling.dto.UIScaleContext;

import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

public interface ListEditorColumn {

    Object getValue(final FieldKey fieldKey);

    void setValue(final FieldKey fieldKey, final Object value);

    /**
     * @return cell type for the value cells of the given field key
     */
    LNTableCellType getCellType(final FieldKey fieldKey);

    /**
     * Shared instance, so any change to it affects every column that uses it.
     */
    LNCellFormat NO_CELL_EDITOR_CELL_FORMAT = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

    LNCellFormat getCellFormat(final FieldKey rowFieldKey);

    /**
     * Number of cells the column header label spans.
     */
    int getColumnLabelCellSpanning();

    /**
     * @return footer value - aka aggregated column value - for given field key and instance document data.
     */
    Object getFooterValue(final FieldKey fieldKey, final InstanceDocumentValueManager instanceDocumentData);

    /**
     * These footer formats are static, shared by all columns.
     */
    LNCellFormat CELL_FORMAT_FOOTER_MAIN = LNCellFormatFactory.FORMAT_ROW_SUM_LEFT.cloneFormat();

    LNCellFormat CELL_FORMAT_FOOTER_DEBIT_CREDIT = LNCellFormatFactory.FORMAT_ROW_SUM_CENTER.cloneFormat();

    LNCellFormat CELL_FORMAT_FOOTER_VALUE = LNCellFormatFactory.FORMAT_ROW_SUM_RIGHT.cloneFormat();

    /**
     * @return display format of the footer cell
     */
    LNCellFormat getFooterCellFormat();

    /**
     * @return label text of the header cell
     */
    @NotNull
    UIText getColumnLabel();

    /**
     * @return the column index to adjust which is in most cases the column itself. A column may adjust another column to
     * ensure proper layout.
     */
    int getColumnIndexToAdjust(int thisIndex);

    int getColumnWidth(int index, UIScaleContext scaleContext);
}
