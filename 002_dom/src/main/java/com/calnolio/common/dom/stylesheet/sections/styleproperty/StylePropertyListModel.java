/*
 * A table model that edits a StylePropertyContainer, with one StyleProperty per row taken from the
 * container's list. The constructor builds four columns: property type, value, adaption flag and
 * adaption. Each column reads and writes the row's property directly. Moving, removing and
 * inserting rows go to the container and are followed by fireModelChanged. The master column is
 * edited through one shared TreeSelectionField over PropertyTypeTreeModel, whose validator accepts
 * only PropertyType leaves. Duplicate types are refused through containsProperty. The adaption
 * columns become active only for properties that are valid, have a base value and have an
 * adaptable type.
 */
package com.calnolio.common.dom.stylesheet.sections.styleproperty;

import com.calnolio.common.dom.base.AbstractColumnBasedPanelModelListEditorModel;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.Adaption;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.PropertyType;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.StyleProperty;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.StylePropertyContainer;
import com.calnolio.lisa.application.viewconfig.UserViewConfigSelectionFieldPopupSizeController;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.combobox.DefaultTreeSelectionFieldModel;
import com.calnolio.lisa.widgets.combobox.TreeSelectionField;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldModel;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;
import com.calnolio.lisa.widgets.table.LNCellEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;
import com.calnolio.lisa.widgets.treetable.LNTreeTableModel;
import com.calnolio.lisa.widgets.treetable.NodeFormatModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

/**
 * Model for the table showing all {@link com.calnolio.common.dom.stylesheet.elements.styleproperty.StyleProperty} entries.
 */
class StylePropertyListModel extends AbstractColumnBasedPanelModelListEditorModel<StyleProperty> {

    /**
     * One cell type shared by the property type column and by the empty insertion row, so both
     * accept the same pasted values.
     */
    private static final LNTableCellType propertyTypeCellType = LNTableCellType.createNonStringPastableCellType("propertyType");
    /**
     * Built once when the class loads. The same format object, holding the same editor, is
     * returned for every row and for every instance of this model.
     */
    private static final LNCellFormat masterCellFormat;
    static {
        masterCellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
        masterCellFormat.setCellEditor(createCellEditor());
    }

    /**
     * Looked up from the section model by property name. Any other value type makes the
     * constructor throw a ClassCastException.
     */
    private final StylePropertyContainer container;
    private final DOMUIContext context;
    private final List<Column> columns;

    StylePropertyListModel(DOMUIContext context, DOMDPSectionModel model, String containerPropertyName) {
        super(model, 0, 4, LNTableCellType.STRING_CELL_TYPE, containerPropertyName);
        this.columns = new ArrayList<>();
        this.container = (StylePropertyContainer) model.get(containerPropertyName);
        this.context = context;

        // The add order fixes the column indices: 0 type, 1 value, 2 adaption flag, 3 adaption.
        // getColumnLabelCellSpanning depends on the flag column being at index 2.
        columns.add(new PropertyTypeColumn());
        columns.add(new ValueColumn());
        columns.add(new AdaptionFlagColumn());
        columns.add(new AdaptionColumn());
    }

    @Override
    protected List<StyleProperty> getList() {
        return container.getList();
    }

    /**
     * Delegates the reordering to the container and then notifies listeners, so the table re-reads
     * all rows.
     */
    public void moveRow(int from, int to) {
        container.moveElements(from, to);
        fireModelChanged();
    }

    @Override
    public void removeRows(List<Integer> list) {
        container.remove(list);
        fireModelChanged();
    }

    /**
     * The label of the adaption flag column spans two columns, so both adaption columns share one label.
     */
    @Override
    public int getColumnLabelCellSpanning(int columnViewIndex, int rowSpan) {
        // Index 2 is the adaption flag column. A span of 2 stretches its label over the adaption
        // column at index 3, which is why both columns carry the same label text.
        if (columnViewIndex == 2) return 2;
        else return super.getColumnLabelCellSpanning(columnViewIndex, rowSpan);
    }

    public boolean isMasterColumnValueInsertable(Object value) {
        // A group node from the tree is not a PropertyType and is refused here. A type that
        // already has a row is refused as well, for example FONT when a FONT row exists.
        if (!(value instanceof PropertyType)) return false;
        return !container.containsProperty((PropertyType) value);
    }

    public void insertRow(int index, Object value) {
        // No duplicate check is made here; callers test with isMasterColumnValueInsertable or
        // containsProperty first. A null value fails on value.getClass() with a
        // NullPointerException rather than the IllegalArgumentException.
        if (value instanceof PropertyType) {
            PropertyType newType = (PropertyType) value;
            container.insert(index, newType);
            fireModelChanged();
        } else throw new IllegalArgumentException(value.getClass()+" is unusable for row inserting: "+value);
    }

    /**
     * The empty row at the end uses the same format, and therefore the same type picker, as the
     * filled rows.
     */
    public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
        return masterCellFormat;
    }

    public LNTableCellType getCellTypeForMasterColumnInEmptyRow() {
        return propertyTypeCellType;
    }

    @Override
    protected List<Column> getColumnList() {
        return columns;
    }

    private static LNCellEditor createCellEditor() {
        PropertyTypeSelectionField.PropertyTypeTreeModel treeModel = PropertyTypeSelectionField.PropertyTypeTreeModel.create();
        TreeSelectionField editor = new TreeSelectionField();
        // The popup size is kept under the "selectionFieldPopupSizeFonts" key and scaled with the
        // editor's UI scale context.
        editor.setPopupSizeController(new UserViewConfigSelectionFieldPopupSizeController(
                "selectionFieldPopupSizeFonts", editor.getUIScaleContext()));
        editor.setTreeSelectionFieldModel(createSelectionFieldModel(treeModel));
        return editor;
    }

    private static TreeSelectionFieldModel createSelectionFieldModel(LNTreeTableModel treeTableModel) {
        DefaultTreeSelectionFieldModel selectionFieldModel = new DefaultTreeSelectionFieldModel(
                treeTableModel, new NodeFormatModel(), null, false);
        // Only actual property types may be selected, not their group nodes
        selectionFieldModel.setSelectionValidator((TreeSelectionFieldTreePath treeSelectionFieldPath) -> {
            // An empty path passes, so clearing the field is allowed. Any other path must end in a
            // PropertyType, and a path ending in a group node throws a SelectionException carrying
            // the message shown to the user.
            if (treeSelectionFieldPath.isEmpty()) return;
            if (treeSelectionFieldPath.getTreePath().getLastPathComponent() instanceof PropertyType)
                return;

            throw new SelectionException(UIText.DE("Bitte w\u00e4hlen Sie eine Eigenschaft aus!"));
        });
        return selectionFieldModel;
    }

    private class PropertyTypeColumn implements AbstractColumnBasedPanelModelListEditorModel.Column {

        @Override
        public Data getColumnLabel() {
            return UIText.DE("Eigenschaft");
        }

        @Override
        public Object getValue(int row) {
            return getList().get(row).getType();
        }

        @Override
        public boolean setValue(int row, Object val) {
            // The cast assumes the editor only delivers PropertyType values. The change is refused
            // when the new type already has a row in the container.
            PropertyType newType = (PropertyType) val;
            if (container.containsProperty(newType)) return false; //this property exists already
            StyleProperty prop = getList().get(row);
            PropertyType oldType = prop.getType();
            if (oldType == newType) return false;

            // Replaces the row by removing it and inserting the new type at the same index. The
            // old StyleProperty is dropped, so its value and adaption do not carry over, and
            // listeners are notified twice.
            removeRows(Collections.singletonList(row));
            insertRow(row, newType);

            return true;
        }

        @Override
        public LNCellFormat getCellFormat(int row, boolean selected) {
            return masterCellFormat;
        }

        @Override
        public LNTableCellType getCellType(int row) {
            return propertyTypeCellType;
        }
    }

    private class ValueColumn implements AbstractColumnBasedPanelModelListEditorModel.Column {

        @Override
        public Data getColumnLabel() {
            return UIText.DE("Wert");
        }

        @Override
        public Object getValue(int row) {
            // Shows the base value. The format and cell type come from the row's property type, so
            // each row can use a different editor.
            return container.getList().get(row).getBaseValue();
        }

        @Override
        public boolean setValue(int row, Object value) {
            // Passes on the property's own answer, so the property decides whether the value is
            // accepted.
            return container.getList().get(row).setValue(value);
        }

        @Override
        public LNCellFormat getCellFormat(int row, boolean selected) {
            return container.getList().get(row).getType().getCellFormat(context);
        }

        @Override
        public LNTableCellType getCellType(int row) {
            return container.getList().get(row).getType().getCellType();
        }
    }

    private class AdaptionFlagColumn implements AbstractColumnBasedPanelModelListEditorModel.Column {
        @Override
        public Data getColumnLabel() {
            return UIText.DE("Anpassungen");
        }

        @Override
        public Object getValue(int row) {
            StyleProperty prop = container.getList().get(row);
            // A row that cannot be adapted shows an empty string instead of a boolean. Together
            // with the plain format below, this means no checkbox appears for it.
            if (isAdaptable(prop)) return prop.getAdaption() != null;
            else return "";
        }

        @Override
        public boolean setValue(int row, Object value) {
            StyleProperty prop = container.getList().get(row);
            // The value is unboxed directly, so a null value throws. True creates an adaption
            // through initAdaption, false clears it, and the result is always true.
            Boolean adapt = (Boolean) value;
            if (adapt) prop.initAdaption();
            else prop.setAdaption(null);
            return true;
        }

        @Override
        public LNCellFormat getCellFormat(int row, boolean selected) {
            StyleProperty prop = container.getList().get(row);
            if (isAdaptable(prop))
                return LNCellFormatFactory.FORMAT_CHECKBOX_CENTER;
            else
                return LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT;
        }

        @Override
        public LNTableCellType getCellType(int row) {
            return LNTableCellType.BOOLEAN_CELL_TYPE;
        }

        private boolean isAdaptable(StyleProperty prop) {
            // All three conditions must hold. For example, a valid property without a base value
            // is not adaptable.
            if (!prop.isValid()) return false;
            if (prop.getBaseValue() == null) return false;
            if (!prop.getType().adaptable()) return false;
            return true;
        }
    }

    private class AdaptionColumn implements AbstractColumnBasedPanelModelListEditorModel.Column {

        @Override
        public Data getColumnLabel() {
            return UIText.DE("Anpassungen");
        }

        @Override
        public Object getValue(int row) {
            // May be null; the property has an adaption only after the flag column was ticked.
            return container.getList().get(row).getAdaption();
        }

        @Override
        public boolean setValue(int row, Object value) {
            return container.getList().get(row).setAdaption((Adaption) value);
        }

        @Override
        public LNCellFormat getCellFormat(int row, boolean selected) {
            StyleProperty prop = container.getList().get(row);
            Adaption a = prop.getAdaption();
            // With no adaption the cell gets no format. Otherwise the type's format is used, with
            // its editor replaced by the one the adaption supplies for this property.
            if (a == null) return null;

            LNCellFormat format = prop.getType().getCellFormat(context);
            format.setCellEditor(a.getAdaptionCellEditor(context, prop));

            return format;
        }

        @Override
        public LNTableCellType getCellType(int row) {
            // The adaption column takes its cell type from the property type, separate from the
            // type used for the value column.
            return container.getList().get(row).getType().getAdaptionCellType();
        }
    }

}
