/*
 * Table model behind the field list editor of the fixed-width text transformer. Each row is a
 * FieldRow in the model's fieldRowList and is shown as index, field name, start, end, field
 * length, read flag and data type. A row stores its name, length, enabled flag and data type
 * builder. Start and end are computed from the list by FieldRow's helpers, so editing a start or
 * an end is turned into a length change, and for a start that change lands on the preceding row.
 * New rows are created from a name typed into the master column. setValue and insertRow both
 * finish with fireModelChanged, which lets the editor refresh.
 */
package com.calnolio.common.dom.script.sections.pipeline.transformers.fixedwidthtexttransformer;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.DataTypeTreeSelectionField;
import com.calnolio.common.dom.base.data.ParameterDataType;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.script.elements.DataTypeBuilder;
import com.calnolio.common.dom.script.elements.StaticDataTypeBuilder;
import com.calnolio.common.dom.script.elements.transformers.text.fixedwidth.FixedWidthTextTransformerContainer;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.util.NaturalFormattedNumber;
import com.calnolio.lisa.widgets.button.LNCheckBox;
import com.calnolio.lisa.widgets.field.NaturalFormattedNumberField;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.listeditor.AbstractPanelModelListEditorModel;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import ln.base_data.Data;
import ln.base_data.ParameterCategory;
import ln.base_data.text.Text;
import ln.base_locale.BaseLocaleManager;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static ln.base_data.i18n.UIText.DE;

final class FieldRowListModel extends AbstractPanelModelListEditorModel<FixedWidthTextTransformerContainer.FieldRow>
{

    /**
     * Formats are cloned from the factory templates, and configureCellEditors then attaches
     * editors and renderers to the clones.
     */
    private LNCellFormat indexFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_RIGHT.cloneFormat();

    private LNCellFormat fieldNameFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
    private LNCellFormat startFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat();
    /**
     * The first row's start gets a non-traversable format with no editor, because setStartPosition
     * refuses row 0.
     */
    private LNCellFormat firstStartFormat = LNCellFormatFactory.FORMAT_NONE_TRAVERSABLE_CENTER.cloneFormat();
    private LNCellFormat endFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat();
    private LNCellFormat fieldLengthFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat();
    private LNCellFormat enabledFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat();
    private LNCellFormat dataTypeFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
    private LNCellFormat textFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat();

    private final DOMUIContext context;

    FieldRowListModel(DOMUIContext context, DOMDPSectionModel model)
    {
        // FIELDNAME is the master column, where a typed value creates a new row through insertRow.
        super(model, Column.FIELDNAME.ordinal(), Column.values().length, LNTableCellType.STRING_CELL_TYPE, "fieldRowList");

        this.context = context;
        // configureCellEditors reads context, so it must run after the assignment above.
        configureCellEditors();
    }

    /**
     * Rejects a new row whose name equals the name of any existing row.
     */
    @Override
    public boolean isMasterColumnValueInsertable(Object value)
    {
        for (FixedWidthTextTransformerContainer.FieldRow item : getList())
            if (Util.equals(item.getFieldName(), value))
                return false;

        return true;
    }

    @Override
    public void insertRow(int row, Object value)
    {
        // The typed master value becomes the field name of the new FieldRow at the given position.
        getList().add(row, new FixedWidthTextTransformerContainer.FieldRow((String) value));
        fireModelChanged();
    }

    @Override
    public Object getValue(int rowIndex, int columnIndex)
    {
        FixedWidthTextTransformerContainer.FieldRow item = getList().get(rowIndex);

        switch (Column.values()[columnIndex])
        {
            case INDEX:
                // The index is 1-based for display, so row 0 shows 1.
                return new FormattedNumber(rowIndex + 1, 0, true);
            case FIELDNAME:
                return item.getFieldName();
            case START:
                // Start and end are not stored; they are derived each time from the list and this
                // row's position.
                return new NaturalFormattedNumber(FixedWidthTextTransformerContainer.FieldRow.calculateStartNumber(getList(), rowIndex), true);
            case END:
                return new NaturalFormattedNumber(FixedWidthTextTransformerContainer.FieldRow.calculateEndNumber(getList(), rowIndex), true);
            case FIELDLENGTH:
                return new NaturalFormattedNumber(item.getFieldLength(), true);
            case ENABLED:
                return item.isRowEnabled();
            case DATATYPE:
                return item.getDataTypeBuilder() != null ? item.getDataTypeBuilder() : null;
            default:
                throw new IllegalStateException("snh: unsupported columnIndex: " + columnIndex);
        }
    }

    @Override
    public void setValue(int rowIndex, int columnIndex, Object value)
    {
        // INDEX has no case here, because its value is computed; a set on that column falls
        // through to the exception.
        switch (Column.values()[columnIndex])
        {
            case FIELDNAME:
                setFieldName(rowIndex, value);
                break;
            case START:
                setStartPosition(rowIndex, value);
                break;
            case END:
                setEndPosition(rowIndex, value);
                break;
            case FIELDLENGTH:
                setFieldLength(rowIndex, value);
                break;
            case ENABLED:
                setRowEnabled(rowIndex, value);
                break;
            case DATATYPE:
                setDataType(rowIndex, value);
                break;
            default:
                throw new IllegalStateException("snh: unsupported columnIndex: " + columnIndex);
        }
        // Fires after every edit, including a data type text that matched nothing, so derived
        // starts and ends of later rows are redrawn as well.
        fireModelChanged();
    }

    @Override
    public LNCellFormat getCellFormat(int rowIndex, int columnIndex)
    {
        FixedWidthTextTransformerContainer.FieldRow item = getList().get(rowIndex);

        switch (Column.values()[columnIndex])
        {
            case INDEX:
                return indexFormat;
            case FIELDNAME:
                return fieldNameFormat;
            case START:
                if (rowIndex == 0)
                    return firstStartFormat;
                return startFormat;
            case END:
                return endFormat;
            case FIELDLENGTH:
                return fieldLengthFormat;
            case ENABLED:
                return enabledFormat;
            case DATATYPE:
                // A disabled row gets no format for its data type cell, in line with setRowEnabled
                // clearing that row's data type.
                return item.isRowEnabled() ? dataTypeFormat : null;
            default:
                throw new IllegalStateException("snh: unsupported columnIndex: " + columnIndex);
        }
    }

    @Override
    public LNCellFormat getCellFormatForMasterColumnInEmptyRow()
    {
        return fieldNameFormat;
    }

    @Override
    public LNTableCellType getCellType(int rowIndex, int columnIndex)
    {
        switch (Column.values()[columnIndex])
        {
            case INDEX:
                // The computed index column has no cell type.
                return null;
            case FIELDNAME:
                return LNTableCellType.STRING_CELL_TYPE;
            case START:
            case END:
            case FIELDLENGTH:
                return LNTableCellType.INTEGER_CELL_TYPE;
            case ENABLED:
                return LNTableCellType.BOOLEAN_CELL_TYPE;
            case DATATYPE:
                return LNTableCellType.STRING_CELL_TYPE;
            default:
                throw new IllegalStateException("snh: unsupported columnIndex: " + columnIndex);
        }
    }

    @Override
    @NotNull
    public Data getColumnLabel(int rowIndex, int columnIndex)
    {
        // ListEditorModel.getColumnLabel passes the column first, so rowIndex holds the column.
        return Column.values()[rowIndex].getLabel();
    }

    private void configureCellEditors()
    {
        fieldNameFormat.setCellEditor(new StringField());
        endFormat.setCellEditor(new NaturalFormattedNumberField());
        startFormat.setCellEditor(new NaturalFormattedNumberField());
        fieldLengthFormat.setCellEditor(new NaturalFormattedNumberField());

        LNCheckBox checkbox = new LNCheckBox();
        enabledFormat.setCellRenderer(checkbox.getCellRenderer());
        enabledFormat.setCellEditor(checkbox);

        // The data type editor offers the field category types from the current DOM root of the
        // section.
        dataTypeFormat.setCellEditor(DataTypeTreeSelectionField.createForCategories(context.getCurrentDOMSection().getCurrentDOMRoot(), ParameterCategory.FIELD_CATEGORIES, context));

        textFormat.setCellEditor(new StringField());
    }

    private void setFieldName(int rowIndex, Object value)
    {
        getList().get(rowIndex).setFieldName((String) value);
    }

    private void setRowEnabled(int rowIndex, Object value)
    {
        Boolean enabled = (Boolean) value;
        getList().get(rowIndex).setRowEnabled(enabled);

        // Turning a row off also drops its data type; turning it back on leaves the type empty
        // until one is chosen again.
        if (!enabled)
            getList().get(rowIndex).setDataTypeBuilder(null);
    }

    private void setFieldLength(int rowIndex, Object value)
    {
        int newValue = toInt(value);

        // Lengths stay at 1 or more, so an input of 0 or less becomes 1.
        if (newValue < 1)
            newValue = 1;

        getList().get(rowIndex).setFieldLength(newValue);
    }

    /**
     * The end is stored as a length relative to the derived start, both inclusive. For example,
     * start 5 and end 9 give length 5. Lengths below 1 are raised to 1.
     */
    private void setEndPosition(int rowIndex, Object value)
    {
        int end = toInt(value);
        // The start is derived from the rows above, so only this row's length changes, and the
        // starts of later rows shift with it.
        int start = FixedWidthTextTransformerContainer.FieldRow.calculateStartNumber(getList(), rowIndex);

        int newFieldLength = end - start + 1;
        if (newFieldLength < 1)
            newFieldLength = 1;

        getList().get(rowIndex).setFieldLength(newFieldLength);
    }

    // Moving the start of a row changes the length of the preceding row.
    private void setStartPosition(int rowIndex, Object value)
    {
        // Row 0 always starts at the first position, and getCellFormat gives it no editor.
        if (rowIndex == 0)
            throw new IllegalStateException("snh: start value of first row is not editable");

        // The earliest allowed start is one past the preceding row's start, which keeps that row
        // at least 1 long.
        int defaultStart = FixedWidthTextTransformerContainer.FieldRow.calculateStartNumber(getList(), rowIndex - 1) + 1;

        int newStart = toInt(value);
        if (newStart < defaultStart)
            newStart = defaultStart;

        // Example: if the preceding row starts at 5 and the new start is 12, that row gets length
        // 7 (positions 5 to 11). This row keeps its own length, so its end moves along with its
        // start.
        int newFieldLength = newStart - FixedWidthTextTransformerContainer.FieldRow.calculateStartNumber(getList(), rowIndex - 1);

        getList().get(rowIndex - 1).setFieldLength(newFieldLength);
    }

    private void setDataType(int rowIndex, Object value)
    {
        DataTypeBuilder builder;
        // The tree editor yields a DataTypeBuilder directly. Typed text is matched against display
        // names instead, and text with no match leaves the current type unchanged.
        if (value instanceof DataTypeBuilder)
            builder = (DataTypeBuilder) value;
        else
        {
            builder = findDataTypeBuilder(String.valueOf(value));
            if (builder == null)
                return;
        }
        getList().get(rowIndex).setDataTypeBuilder(builder);
    }

    @Nullable
    private DataTypeBuilder findDataTypeBuilder(String value)
    {
        // Compares each display name as formatted in the current data format context, so the match
        // depends on the active locale; the first match wins.
        for (ParameterDataType parameterDataType : ParameterDataType.getAllParameterDataTypes())
            if (parameterDataType.getDisplayName().format(BaseLocaleManager.getDataFormatContext()).stringValue().equals(value))
                return StaticDataTypeBuilder.getStaticDataTypeBuilder(ParameterDataType.getDataType(parameterDataType));
        return null;
    }

    private int toInt(Object value)
    {
        // Integer cells may deliver either an Integer or a NaturalFormattedNumber; a value of any
        // other type fails the cast.
        return value instanceof Integer ? (Integer) value : ((NaturalFormattedNumber) value).intValue();
    }


    /**
     * Constant order is the column order, since ordinals serve as column indexes throughout the
     * model.
     */
    private enum Column
    {
        INDEX(Text.valueOf("#")),
        FIELDNAME(DE("Feldname")),
        START(DE("Start")),
        END(DE("Ende")),
        FIELDLENGTH(DE("Feldlänge")),
        ENABLED(DE("Einlesen")),
        DATATYPE(DE("Datentyp"));

        @NotNull
        private final Data label;

        Column(@NotNull Data labelText)
        {
            label = labelText;
        }

        @NotNull
        public Data getLabel()
        {
            return label;
        }

    }
}
