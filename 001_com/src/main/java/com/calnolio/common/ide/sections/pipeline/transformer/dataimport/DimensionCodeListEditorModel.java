/*
 * Backs a one-column list editor of dimension codes, stored as Name values under the given
 * property of the section model. Existing rows are shown and edited with a cell format built for
 * the Name type. The empty row instead offers a selection field over the predefined dimension
 * list. Values picked there arrive as DimensionContainer objects, and convert reduces them to
 * their code.
 */
package com.calnolio.common.ide.sections.pipeline.transformer.dataimport;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.pipeline.transformer.dataimport.DimensionContainer;
import com.calnolio.common.ide.nodes.pipeline.transformer.dataimport.LNDataModelConstants;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.widgets.listeditormodel.AbstractSimpleIDEListEditorModel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.field.datafield.DataFieldCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;

import org.jetbrains.annotations.NotNull;

public class DimensionCodeListEditorModel extends AbstractSimpleIDEListEditorModel<Name>
{
    private final LNCellFormat cellFormat;
    /**
     * Cloned so that setting the cell editor in the constructor changes only this model's copy,
     * not the shared FORMAT_TRAVERSABLE_LEFT format.
     */
    private final LNCellFormat emptyRowCellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

    public DimensionCodeListEditorModel (IDEContext ideContext, IDEDPSectionModel dpSectionModel, String propertyName)
    {
        super(ideContext, dpSectionModel, propertyName);
        cellFormat = DataFieldCellFormatFactory.getCellFormat(ideContext, Name.TYPE);
        ListSelectionField preDefinedDimensionsListSelectionField = new ListSelectionField(LNDataModelConstants.getPreDefinedDimensionList());
        preDefinedDimensionsListSelectionField.setRenderer(new DimensionContainer.DimensionCodeListCellRenderer());
        emptyRowCellFormat.setCellEditor(preDefinedDimensionsListSelectionField);
    }

    @Override
    public boolean isMasterColumnValueInsertable(Object newValue)
    {
        // Only DimensionContainer instances, which is what the predefined-dimension selection
        // field supplies, may be inserted into the master column; any other value is rejected.
        return newValue instanceof DimensionContainer;
    }

    @Override
    protected Name convert(Object newValue)
    {
        // Picked dimensions become their code, other Data is converted by the Name type, and
        // anything else, including null, yields Name.NIL.
        if (newValue instanceof DimensionContainer)
        {
            return ((DimensionContainer) newValue).getCode();
        }
        else if (newValue instanceof Data)
        {
            return Name.TYPE.convert((Data) newValue);
        }
        return Name.NIL;
    }

    public LNCellFormat getCellFormat(int row, int column)
    {
        return cellFormat;
    }

    public LNTableCellType getCellType(int row, int column)
    {
        // Every cell uses the Name cell type, whatever the row or column, matching the cell format
        // built in the constructor.
        return DataFieldCellFormatFactory.getCellType(Name.TYPE);
    }

    public LNCellFormat getCellFormatForMasterColumnInEmptyRow()
    {
        return emptyRowCellFormat;
    }

    @NotNull
    @Override
    public Data getColumnLabel(int row, int column)
    {
        return UIText.DE("DimensionCode");
    }
}
