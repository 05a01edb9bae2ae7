/*
 * Backs a one-column list editor of distinct, non-NIL Text values bound to a section property.
 * Every cell, including the empty insertion row, shares one Text-based cell format built at
 * construction, while cell types are derived from the Text type on each call. Incoming values pass
 * through convert before the insertability check against the current list.
 */
package com.calnolio.common.ide.widgets.listeditormodel;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.lisa.widgets.field.datafield.DataFieldCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.InvalidDataException;
import ln.base_data.i18n.UIName;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

/**
 * A list editor model which allows editing of the master column.
 */
public class TextDataListEditorModel extends AbstractSimpleIDEListEditorModel<Text> {
    private final LNCellFormat textCellFormat;
    private final UIName columnLabelName;

    public TextDataListEditorModel(IDEContext ideContext,
                                   IDEDPSectionModel section,
                                   String propertyName,
                                   UIName columnLabelName) {
        super(ideContext, section, propertyName);
        this.columnLabelName = columnLabelName;
        // Built once and returned for every row and for the empty row, so all cells get the same
        // formatter and editor.
        textCellFormat = DataFieldCellFormatFactory.getCellFormat(
                ideContext,
                UserDefinedDataType.valueOf(
                        (DataType) Text.TYPE
                )
        );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isMasterColumnValueInsertable(Object object) {
        // Goes through convert, so a string that cannot be parsed as text becomes NIL and is
        // rejected here, while an invalid Data instance throws instead.
        Text text = convert(object);
        // Rejects duplicates as well as NIL: with "a" already in the list, entering "a" again
        // returns false.
        return !text.isNIL() && !getList().contains(text);
    }

    /**
     * {@inheritDoc}
     */
    public LNCellFormat getCellFormat(int row, int col) {
        return this.textCellFormat;
    }

    /**
     * {@inheritDoc}
     */
    public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
        return this.textCellFormat;
    }

    /**
     * {@inheritDoc}
     *
     * <p>Returns the column label for every cell.
     */
    @Override
    public @NotNull Data getColumnLabel(int row, int col) {
        // Returns the same label for every row and column; the cast requires the stored name to be
        // a Data instance.
        return (Data) this.columnLabelName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LNTableCellType getCellTypeForMasterColumnInEmptyRow() {
        return DataFieldCellFormatFactory.getCellType(
                UserDefinedDataType.valueOf(
                        (DataType) Text.TYPE
                )
        );
    }

    /**
     * {@inheritDoc}
     */
    public LNTableCellType getCellType(int row, int col) {
        return DataFieldCellFormatFactory.getCellType(
                UserDefinedDataType.valueOf(
                        (DataType) Text.TYPE
                )
        );
    }

    @Override
    protected Text convert(Object object) {
        try {
            // Data values use the Text type's own conversion, and its InvalidDataException reaches
            // the caller rather than being mapped to NIL.
            if (object instanceof Data) {
                return (Text) Text.TYPE.convert((Data) object);
            }
        } catch (InvalidDataException e) {
            throw passThroughInvalidData(e);
        }
        try {
            // Any other object is parsed from its toString form, so object must not be null; a
            // parse failure yields Text.NIL instead of an exception.
            return Text.tryValueOf(object.toString());
        } catch (InvalidDataException e) {
            return Text.NIL;
        }
    }

    private static InvalidDataException passThroughInvalidData(InvalidDataException e) {
        return e;
    }
}
