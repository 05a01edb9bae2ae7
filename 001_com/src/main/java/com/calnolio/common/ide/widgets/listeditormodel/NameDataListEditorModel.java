/*
 * Provides a list editor of Name values with a single column, whose label and cell editor the
 * caller supplies. Every cell, including the master column of the empty row, shares one format.
 * New entries are converted to Name and are rejected when they convert to NIL or are already in
 * the list.
 */
package com.calnolio.common.ide.widgets.listeditormodel;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.lisa.widgets.table.LNCellEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;

import ln.base_data.Data;
import ln.base_data.InvalidDataException;
import ln.base_data.i18n.UIName;
import ln.base_data.text.Name;

import org.jetbrains.annotations.NotNull;

public class NameDataListEditorModel extends AbstractSimpleIDEListEditorModel<Name> {
    private final LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
    private final UIName label;

    public NameDataListEditorModel(IDEContext context,
                                   IDEDPSectionModel sectionModel,
                                   String successorUUID,
                                   UIName label,
                                   LNCellEditor qualifiedReferenceEditor) {
        super(context, sectionModel, successorUUID);
        cellFormat.setCellEditor(qualifiedReferenceEditor);
        this.label = label;
    }

    public LNCellFormat getCellFormat(int columnIndex, int rowIndex) {
        return cellFormat;
    }

    public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
        return cellFormat;
    }

    @Override @NotNull public UIName getColumnLabel(int columnIndex, int rowIndex) {
        return label;
    }

    @Override
    public boolean isMasterColumnValueInsertable(Object addObject) {
        // An object that converts to Name.NIL, such as a string that fails to parse, can never be
        // inserted.
        if (convert(addObject).isNIL())
            return false;
        // The duplicate check looks up the object as it was passed in, not its converted Name.
        return !getList().contains(addObject);
    }

    @Override protected Name convert(Object addObject) {
        // Data values go through Name.TYPE, while any other object is parsed from its toString
        // form.
        if (addObject instanceof Data) return (Name) Name.TYPE.convert((Data) addObject);
        try {
             return Name.tryValueOf(addObject.toString());
        } catch (InvalidDataException e) {
            // A parse failure becomes Name.NIL instead of an exception, which
            // isMasterColumnValueInsertable then rejects.
            return Name.NIL;
        }
    }
}
