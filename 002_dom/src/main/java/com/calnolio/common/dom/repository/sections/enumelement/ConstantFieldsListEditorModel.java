/*
 * Table model for a constant's values, where each row is a constant value entry linked to an enum
 * entry. Five columns show the enum entry's name, its data type node, the constant's own value for
 * that entry, a short description and details. Only column 2 accepts edits: setValue converts the
 * input to the entry's data type, stores it and fires a model change. getCellFormat calls getValue
 * on column 1 to pick a type-specific editor for column 2, and column 4 uses an HTML editor bound
 * to the context given at construction.
 */
package com.calnolio.common.dom.repository.sections.enumelement;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.InputFieldBuilder.NumberFieldBuilder;
import com.calnolio.common.dom.repository.elements.ConstantElement;
import com.calnolio.common.dom.repository.util.RestEditorCellTypeUtil;
import com.calnolio.common.dom.repository.util.fieldtypewrapper.RepositoryStaticDataTypeFieldNode;
import com.calnolio.common.dom.repository.util.fieldtypewrapper.RepositoryTypeFieldNode;
import com.calnolio.common.dom.script.elements.StaticDataTypeBuilder;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.doc.ui.HTMLEditorCellEditor;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.widgets.field.AbstractNumberField;
import com.calnolio.lisa.widgets.field.DayField;
import com.calnolio.lisa.widgets.field.DayTimeField;
import com.calnolio.lisa.widgets.field.FormattedNumberField;
import com.calnolio.lisa.widgets.field.LNFormattedTextField;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.field.TimeOfDayField;
import com.calnolio.lisa.widgets.listeditor.AbstractPanelModelListEditorModel;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import ln.base_data.DataType;
import ln.base_data.i18n.UIText;
import ln.base_data.identifier.OID;
import ln.base_data.num.DecimalData;
import ln.base_data.num.NumericData;
import ln.base_data.text.UnicodeData;
import ln.base_data.time.period.Time;
import ln.base_data.time.point.Date;
import ln.base_data.time.point.DateTime;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ConstantFieldsListEditorModel
        extends AbstractPanelModelListEditorModel<ConstantElement.DOMConstantValueEntry> {

    /**
     * Each model has its own format, whose cell editor is bound to the context passed to that
     * model's constructor.
     */
    private final LNCellFormat valueCellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
    /**
     * Static, so every instance returns the same cell type object for column 2.
     */
    private static final LNTableCellType enumValueCellType = new LNTableCellType("enumValueCellType");

    @Override
    public void insertRow(int row, Object element) {
        // Throws on every call, so rows can never be inserted through this model.
        throw new UnsupportedOperationException("not supported: should only contain inherited rows of "
                + "EnumEntryListEditorModel");
    }

    @Override
    public Object getValue(int row, int column) {
        // Columns 0, 1, 3 and 4 read from the linked enum entry; only column 2 reads the value
        // stored on the constant entry itself.
        ConstantElement.DOMConstantValueEntry dce = getList().get(row);
        switch (column) {
            case 0:
                return dce.getCorrespondingEnumEntry().getCurrentName();
            case 1:
                return dce.getCorrespondingEnumEntry().getDataTypeFieldNode();
            case 2:
                RepositoryTypeFieldNode dataTypeFieldNode = dce.getCorrespondingEnumEntry().getDataTypeFieldNode();
                // Returns null when the enum entry has no data type node; otherwise the stored
                // value is made displayable using the node's delegate, cast to DataType.
                return dataTypeFieldNode != null ? DataUtil.toDisplayableFieldValue(
                        (DataType) (dataTypeFieldNode.getDelegateElement()), dce.getDataValue()) : null;
            case 3:
                return dce.getCorrespondingEnumEntry().getShortDescription();
            case 4:
                return dce.getCorrespondingEnumEntry().getDetails();
        }
        // Reached for any column outside 0 to 4.
        throw new IllegalStateException("invalid column-index!");
    }

    @Override
    public void setValue(int row, int column, Object value) {
        // Writes to the enum-entry columns are ignored without error, so only the value column can
        // change.
        switch (column) {
            case 0:
            case 1:
            case 3:
            case 4:
                return;
            case 2:
                // The value is converted and stored before fireModelChanged, so listeners observe
                // the new value.
                convertAndStoreValue(value, getList().get(row));
                fireModelChanged();
                return;
        }
        throw new IllegalStateException("invalid column-index!");
    }

    public ConstantFieldsListEditorModel(PanelModel model, DOMUIContext context, int startCol, int colCount,
                                         LNTableCellType listType, String listKey, String... listPanelKeys) {
        super(model, startCol, colCount, listType, listKey, listPanelKeys);
        // Each construction attaches a new HTMLEditorCellEditor for the given context to this
        // instance's format, which column 4 uses.
        valueCellFormat.setCellEditor(new HTMLEditorCellEditor(context));
    }

    @Override
    public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
        return LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT;
    }

    @Override
    public LNCellFormat getCellFormat(int row, int column) {
        switch (column) {
            case 0:
            case 1:
            case 3:
                return LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT;
            case 2:
                // Column 1 holds the enum entry's data type node, cast here to the static variant;
                // a null node yields the shared centered format with no typed editor.
                return createCellFormatForNode((RepositoryStaticDataTypeFieldNode) getValue(row, 1));
            case 4:
                // Details get the HTML-editing format only when a value is present; empty details
                // fall back to the plain left format.
                return getValue(row, column) != null ? valueCellFormat : LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT;
        }
        throw new IllegalStateException("invalid column-index!");
    }

    @Override
    public LNTableCellType getCellType(int row, int column) {
        switch (column) {
            case 0:
                // Columns 1 and 4 use shared cell types from RestEditorCellTypeUtil, and column 2
                // uses this class's static type.
                return LNTableCellType.STRING_CELL_TYPE;
            case 1:
                return RestEditorCellTypeUtil.ENUM_TYPE_CELL_TYPE;
            case 2:
                return enumValueCellType;
            case 3:
                return LNTableCellType.STRING_CELL_TYPE;
            case 4:
                return RestEditorCellTypeUtil.DETAILS_CELL_TYPE;
        }
        throw new IllegalStateException("invalid column-index!");
    }

    @Override
    public @NotNull UIText getColumnLabel(int col, int columnSpan) {
        switch (col) {
            case 0:
                return UIText.DE("Name");
            case 1:
                return UIText.DE("Datentyp");
            case 2:
                return UIText.DE("Wert");
            case 3:
                return UIText.DE("Beschreibung");
            case 4:
                return UIText.DE("Details");
        }
        throw new IllegalStateException("invalid column-index!");
    }

    private void convertAndStoreValue(Object value, ConstantElement.DOMConstantValueEntry dce) {
        // A builder is looked up for the enum entry's DataType, and the raw editor value passes
        // through DataUtil.convertValue with the builder's data type before it is set on the
        // constant entry.
        StaticDataTypeBuilder builder = StaticDataTypeBuilder.getStaticDataTypeBuilder((DataType) dce.getCorrespondingEnumEntry
                ().getDataTypeFieldNode().getDelegateElement());
        dce.setEnumContentEntryValue(DataUtil.convertValue(builder.getDataType(), value));
    }

    private LNCellFormat createCellFormatForNode(@Nullable RepositoryStaticDataTypeFieldNode type) {
        // Starts from the shared centered format; when no type is given, that shared instance is
        // returned as it is.
        LNCellFormat tcf = LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER;
        if (type != null) {
            tcf = tcf.cloneFormat(); // the shared format is cloned before it gets a type-specific editor
            // For types that createFieldForType does not match, the clone receives null as its
            // editor.
            tcf.setCellEditor(createFieldForType(type.getDelegateElement()));
        }
        return tcf;
    }

    private static LNFormattedTextField createFieldForType(DataType cellType) {
        // Exact matches on the date, time and date-time types are tried before the instanceof
        // tests on NIL(), so they take precedence.
        if (cellType == null) return null;
        if (Util.equals(cellType, Date.TYPE)) return new DayField();
        if (Util.equals(cellType, Time.TYPE)) return new TimeOfDayField(true);
        if (Util.equals(cellType, DateTime.TYPE)) return new DayTimeField();
        if (cellType.NIL() instanceof UnicodeData) return new StringField();
        // OID types get a number field from NumberFieldBuilder, just like numeric types.
        if (cellType.NIL() instanceof NumericData || Util.equals(cellType, OID.TYPE)) {
            AbstractNumberField ffld = NumberFieldBuilder.createNumberFieldForCellType(cellType);
            // For decimal types the field is cast to FormattedNumberField and seeded with zero at
            // the type's scale; for example, a type with 2 decimal places starts with a
            // FormattedNumber of 0 with 2 places.
            if (cellType.NIL() instanceof DecimalData) {
                ((FormattedNumberField) ffld).setFormattedNumber(
                        new FormattedNumber(0L, ((DecimalData) cellType.NIL()).getDecimalPlaces(), true));
            }
            return ffld;
        }
        // Any other type gets no editor field.
        return null;
    }
}
