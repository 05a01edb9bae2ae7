/*
 * Builds the rows for a value-list constraint. The first is a list editor over ValueListEntry
 * objects bound to the "valueList" key. The second is a check box bound to "showDisplayNames",
 * which switches a display-name column on or off. Entered values are converted to the current
 * "baseDataType", and the value cells take their format and type from it. Listeners on
 * "showDisplayNames" and "baseDataType" make the editor model refresh its columns.
 * ValueListPropertyChangeOperation reaches a node's value list under the same "valueList" property
 * name.
 */
package com.calnolio.common.ide.sections.datatype;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.AbstractListPropertyChangeOperation;
import com.calnolio.common.ide.nodes.datatype.UserDefinedDataIDENode;
import com.calnolio.common.ide.nodes.datatype.UserDefinedDataTypeConstraintConfiguration;
import com.calnolio.common.ide.nodes.datatype.ValueListConstraintConfiguration;
import com.calnolio.common.ide.nodes.datatype.ValueListConstraintConfiguration.ValueListEntry;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.common.ide.widgets.listeditormodel.AbstractIDEListEditorModel;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.field.datafield.DataFieldCellFormatFactory;
import com.calnolio.lisa.widgets.field.datafield.DataFieldUtil;
import com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint;
import com.calnolio.lisa.widgets.listeditor.Column;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.List;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.i18n.UIName;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Name;

import static com.calnolio.common.ide.nodes.datatype.ConstraintConfigurationType.VALUE_LIST;
import static com.calnolio.lisa.widgets.field.datafield.DataFieldUtil.convertToData;
import static com.calnolio.lisa.widgets.layout.FormAlignment.WEST;
import static ln.base_data.i18n.UIText.DE;

/**
 * Builder to add row to manage values of a {@link ValueListConstraintConfiguration}.
 */
public class ValueListRowBuilder implements RowBuilder {

    @Override
    public void create(IDERowPanel rowPanel, IDEContext ideContext, IDEDPSectionModel sectionModel) {
        // One model is shared by the editor and by both listeners below, which refresh its
        // columns.
        ValueListEditorModel editorModel = new ValueListEditorModel(ideContext, sectionModel);
        ListEditor editor = new ListEditor(editorModel);
        // Both rows are added under VALUE_LIST without captions, so the tab shows and hides them
        // as one group.
        rowPanel.addRow(VALUE_LIST, null, new DefaultMainComponent(editor), WEST);

        PanelDataField pdfShowDisplayNames = new PanelDataField(ideContext, UserDefinedDataType.valueOf(Bool.TYPE));
        pdfShowDisplayNames.addRenderingHint(new BoolCheckBoxRenderingHint(DE("Anzeigenamen festlegen")));
        pdfShowDisplayNames.setModelAndKey(sectionModel, "showDisplayNames");
        rowPanel.addRow(VALUE_LIST, null, new DefaultMainComponent(pdfShowDisplayNames), WEST);

        // Toggling the flag switches getColumnCount between 1 and 2, and the refresh makes the
        // editor pick that up.
        sectionModel.getPropertyChangeFacade().addPropertyChangeListener("showDisplayNames", e -> editorModel
                .updateColumnCount());
        // A base type change alters the value column's cell format and type. Columns are refreshed
        // only while VALUE_LIST is the chosen constraint type.
        sectionModel.getPropertyChangeFacade().addPropertyChangeListener("baseDataType", e ->
                updateColumnCountIfValueList(sectionModel, editorModel));
    }

    private void updateColumnCountIfValueList(IDEDPSectionModel sectionModel, ValueListEditorModel editorModel) {
        // Reads "constraintType", the key the constraint type combo box is tied to, and compares
        // it by identity with the enum constant.
        if (sectionModel.<UserDefinedDataTypeConstraintConfiguration.ConstraintType>getValue("constraintType") ==
                UserDefinedDataTypeConstraintConfiguration.ConstraintType.VALUE_LIST) {
            editorModel.updateColumnCount();
        }
    }

    /**
     * Editor model over the "valueList" entries. The value column is passed first and the
     * display-name column second.
     */
    private static class ValueListEditorModel extends AbstractIDEListEditorModel<ValueListEntry> {

        private ValueListEditorModel(IDEContext ideContext, IDEDPSectionModel sectionModel) {
            super(ideContext, sectionModel, "valueList", 0, new ValueColumn(ideContext, sectionModel),
                    new DisplayNameColumn(ideContext));
        }

        /**
         * Empty rows, where new values are typed in, format their cells by the current base data
         * type, just as the value column does.
         */
        public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
            DataType baseDataType = getDPSectionModel().get("baseDataType");
            return DataFieldCellFormatFactory.getCellFormat(getIDEContext(), baseDataType);
        }

        @Override
        public LNTableCellType getCellTypeForMasterColumnInEmptyRow() {
            return DataFieldCellFormatFactory.getCellType(getDPSectionModel().get("baseDataType"));
        }

        @Override
        public int getColumnCount() {
            // Expects "showDisplayNames" to hold a Bool, since a null fails here. For example,
            // true gives 2 columns (value and display name) and false gives 1.
            Bool showDisplayNames = getDPSectionModel().get("showDisplayNames");
            return showDisplayNames.isTrue() ? 2 : 1;
        }

        @Override
        public void fireModelChanged() {
            super.fireModelChanged();
        }

        public void updateColumnCount() {
            // A change of column count is passed on through the base model's cell format change
            // notification.
            columnCellFormatChanged();
        }

        @Override
        public boolean isMasterColumnValueInsertable(Object newValue) {
            // A new value that converts to NIL under the base data type is rejected, so inserted
            // entries only get non-NIL values.
            Data data = convertToData(getDPSectionModel().get("baseDataType"), newValue);
            return !data.isNIL();
        }

        @Override
        protected ValueListEntry createNewRowObject(int row, Object newValue) {
            DataType baseDataType = getDPSectionModel().get("baseDataType");
            // A new entry holds the converted value and no display name yet (UIName.NIL).
            return new ValueListEntry(convertToData(baseDataType, newValue), UIName.NIL);
        }

        @Override
        protected ValueListEntry createCopy(ValueListEntry rowObject) {
            return new ValueListEntry(rowObject.getData(), rowObject.getDisplayName());
        }

        /**
         * Value column. Each call reads the base data type from the section model, so a base type
         * change affects conversion and formatting at once.
         */
        private static class ValueColumn implements Column<ValueListEntry> {
            private final IDEContext ideContext;
            private final IDEDPSectionModel sectionModel;

            private ValueColumn(IDEContext ideContext, IDEDPSectionModel sectionModel) {
                this.ideContext = ideContext;
                this.sectionModel = sectionModel;
            }

            @Override
            public Object getValue(ValueListEntry rowObject, int rowNumber) {
                return rowObject.getData();
            }

            @Override
            public boolean updateRowObject(ValueListEntry rowObject, Object newValue, int newValueRowNumber) {
                Data newData = convertToData(sectionModel.get("baseDataType"), newValue);
                // Returns true only when the stored data was replaced. Edits that convert to NIL,
                // or to the value already held, change nothing.
                if (!newData.equals(rowObject.getData()) && !newData.isNIL()) {
                    rowObject.setData(newData);
                    return true;
                }
                return false;
            }

            @Override
            public LNCellFormat getCellFormat(ValueListEntry rowObject) {
                DataType baseDataType = sectionModel.get("baseDataType");
                return DataFieldCellFormatFactory.getCellFormat(ideContext, baseDataType);
            }

            @Override
            public Data getColumnLabel(int rowNumber) {
                return DE("Wert");
            }

            @Override
            public LNTableCellType getCellType(ValueListEntry rowObject) {
                return DataFieldCellFormatFactory.getCellType(sectionModel.get("baseDataType"));
            }
        }

        /**
         * Display-name column. Its cell format does not depend on the base type, so it is built
         * once in the constructor.
         */
        private static class DisplayNameColumn implements Column<ValueListEntry> {
            private final LNCellFormat cellFormat;

            private DisplayNameColumn(IDEContext ideContext) {
                cellFormat = DataFieldCellFormatFactory.getCellFormat(ideContext, UserDefinedDataType.valueOf(UIName.TYPE));
            }

            @Override
            public Object getValue(ValueListEntry rowObject, int rowNumber) {
                return rowObject.getDisplayName();
            }

            @Override
            public boolean updateRowObject(ValueListEntry rowObject, Object newValue, int newValueRowNumber) {
                // The cast expects conversion to the UIName type to yield a UIName. Unlike the
                // value column, a NIL name is stored, which clears the display name.
                UIName newUIName = (UIName) DataFieldUtil.convertToData(UserDefinedDataType.valueOf(UIName.TYPE), newValue);
                if (!newUIName.equals(rowObject.getDisplayName())) {
                    rowObject.setDisplayName(newUIName);
                    return true;
                }
                return false;
            }

            @Override
            public LNCellFormat getCellFormat(ValueListEntry rowObject) {
                return cellFormat;
            }

            @Override
            public Data getColumnLabel(int rowNumber) {
                return DE("Anzeigename");
            }

            @Override
            public LNTableCellType getCellType(ValueListEntry rowObject) {
                // The cell type is taken from Name.TYPE, while the cell format and conversion use
                // UIName.TYPE.
                return DataFieldCellFormatFactory.getCellType(UserDefinedDataType.valueOf(Name.TYPE));
            }
        }
    }

    /**
     * Property change operation for {@link com.calnolio.common.ide.nodes.datatype.ValueListConstraintConfiguration.ValueListEntry}
     */
    public static class ValueListPropertyChangeOperation extends AbstractListPropertyChangeOperation<UserDefinedDataIDENode, ValueListEntry> {

        @Override
        public String getPropertyName() {
            // Matches the "valueList" key that the editor model is bound to.
            return "valueList";
        }

        @Override
        protected List<ValueListEntry> getList(IDEContext context, UserDefinedDataIDENode node) {
            // Expects the node's configuration to be a ValueListConstraintConfiguration. Any other
            // configuration makes the cast throw ClassCastException.
            ValueListConstraintConfiguration nodeConfiguration = (ValueListConstraintConfiguration) node
                    .getNodeConfiguration();
            return nodeConfiguration.getDataList();
        }
    }
}
