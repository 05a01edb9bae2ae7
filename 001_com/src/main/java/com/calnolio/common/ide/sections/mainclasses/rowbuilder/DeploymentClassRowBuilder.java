/*
 * Picks one of two row layouts for a main class's deployment classes, depending on how many
 * classes AppDeploymentClass reports as supported for the current node. With exactly one, a
 * non-editable text field shows the name of the first entry of "propertyDeploymentClasses".
 * Otherwise a ListEditor edits that same list through DeploymentClassListEditorModel, whose single
 * column offers the supported classes in a selection field and rejects a class that is already
 * listed. Rows are AppDeploymentClassProperty objects created from the chosen AppDeploymentClass
 * and updated in place when the selection changes.
 */
package com.calnolio.common.ide.sections.mainclasses.rowbuilder;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.apps.AppDeploymentClass;
import com.calnolio.common.ide.apps.AppDeploymentClassProperty;
import com.calnolio.common.ide.nodes.mainclasses.AbstractMainClass;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.common.ide.widgets.listeditormodel.AbstractIDEListEditorModel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.field.datafield.DataField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.listeditor.Column;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.VarChar;
import ln.base_locale.BaseLocaleManager;

/**
 * A {@link RowBuilder} that already differentiates between the following two possible rows:
 * <ol>
 *     <li>A {@link DataField} containing the one deployment class that the passed {@link IDEDPSectionModel} is
 *         allowed to have.<br>
 *     This case occurs when the {@link IDEDPSectionModel} belongs to a {@link AbstractMainClass} that supports only
 *     one deployment class.</li>
 *     <li>A {@link ListEditor} where the user can choose deployment classes and specify their locations. The choice
 *     of deployment classes offered is narrowed by the {@link AbstractMainClass} of the given
 *     {@link IDEDPSectionModel}.</li>
 * </ol>
 */
public class DeploymentClassRowBuilder implements RowBuilder {

    @Override
    public void create(IDERowPanel rowPanel, IDEContext globalContext, IDEDPSectionModel model) {
        // The current node is cast to AbstractMainClass, so this builder can only be used in
        // sections whose node is a main class; any other node type fails here with a
        // ClassCastException.
        List<AppDeploymentClass> availableDeploymentClasses = AppDeploymentClass.getSupportedDeploymentClasses((AbstractMainClass)model.getCurrentNode());
        // Exactly one supported class leaves nothing to choose; zero or several supported classes
        // both lead to the list editor, and with zero the selection field has no items.
        if (availableDeploymentClasses.size() == 1) {
            addSingleDeploymentClassRow(rowPanel, globalContext, model);
        } else {
            LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
            // The same cellFormat instance serves as the column format and as the master format
            // for the empty row, so new and existing rows offer the same supported classes.
            cellFormat.setCellEditor(new ListSelectionField(availableDeploymentClasses));
            DeploymentClassListEditorModel listEditorModel = new DeploymentClassListEditorModel(globalContext, model, cellFormat);
            ListEditor listEditor = new ListEditor(listEditorModel);
            rowPanel.addRow(LNLabel.createCaption(UIText.DE("Installationsorte:")), new DefaultMainComponent(listEditor), FormAlignment.BOTH_FILL);
        }
    }

    private void addSingleDeploymentClassRow(IDERowPanel rowPanel, IDEContext globalContext, IDEDPSectionModel model) {
        DataField deplymentClassDataField = new DataField(globalContext, UserDefinedDataType.valueOf(VarChar.TYPE));
        // Requires propertyDeploymentClasses to hold at least one AppDeploymentClassProperty; an
        // empty list throws IndexOutOfBoundsException here. Only index 0 is read, which fits the
        // single-supported-class case.
        AppDeploymentClassProperty appDeploymentClassProperty = (AppDeploymentClassProperty) ((List) model.get("propertyDeploymentClasses")).get(0);
        // The class name is formatted with the base locale's data format context, and the result
        // is cast to Data so the field can display it.
        Data identifier = (Data) appDeploymentClassProperty.getDeploymentClass().getName().format(BaseLocaleManager.getDataFormatContext());
        deplymentClassDataField.setData(identifier);
        deplymentClassDataField.setUsable(false);
        // The callback returns false for this field whatever usability the panel requests, and
        // passes the requested value through for every other field, so the field stays read-only.
        rowPanel.registerUsabilityCallback((dataField, usable) -> dataField == deplymentClassDataField ? false : usable);
        rowPanel.addRow(LNLabel.createCaption(UIText.DE("Installationsort:")),
                new DefaultMainComponent(deplymentClassDataField),
                FormAlignment.WEST);
    }

    /**
     * List model over the model key propertyDeploymentClasses with InstallationLocationColumn as
     * its only column and index 0 as the master column.
     */
    private static class DeploymentClassListEditorModel extends AbstractIDEListEditorModel<AppDeploymentClassProperty> {

        private final LNCellFormat masterCellFormat;

        private DeploymentClassListEditorModel(IDEContext globalContext,
                                               IDEDPSectionModel model,
                                               LNCellFormat masterCellFormat) {
            super(globalContext, model, "propertyDeploymentClasses",
                    0, new InstallationLocationColumn(masterCellFormat));
            this.masterCellFormat = masterCellFormat;
        }

        @Override
        protected AppDeploymentClassProperty createNewRowObject(int rowIndex, Object masterColumnValue) {
            // The master column value comes from the ListSelectionField built over
            // AppDeploymentClass items, which is why the cast holds.
            AppDeploymentClass appDeploymentClass = (AppDeploymentClass)masterColumnValue;
            return new AppDeploymentClassProperty(appDeploymentClass);
        }

        @Override
        protected AppDeploymentClassProperty createCopy(AppDeploymentClassProperty peer) {
            // Only the deployment class is passed to the new object; nothing else is read from
            // peer.
            return new AppDeploymentClassProperty(peer.getDeploymentClass());
        }

        /**
         * Returns the same format as the column, so the empty row already shows the selection
         * field with the supported classes.
         */
        public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
            return masterCellFormat;
        }

        @Override
        public boolean isMasterColumnValueInsertable(Object newValue) {
            // Compares by identity with each existing row's class, so choosing a class that is
            // already listed returns false; with an empty list, every value is insertable.
            return getList().stream().noneMatch(appDeploymentClassProperty -> appDeploymentClassProperty.getDeploymentClass() == newValue);
        }

        private static class InstallationLocationColumn implements Column<AppDeploymentClassProperty> {

            /**
             * Static, so one cell type with the id "IDEMainClass.Usage" is shared by all rows and
             * all instances of the column.
             */
            private static final LNTableCellType usageCellType = LNTableCellType.createNonStringPastableCellType("IDEMainClass.Usage");

            private final LNCellFormat cellFormat;

            public InstallationLocationColumn(LNCellFormat cellFormat) {
                this.cellFormat = cellFormat;
            }

            @Override
            public Object getValue(AppDeploymentClassProperty rowObject, int columnIndex) {
                // columnIndex is ignored because this is the only column.
                return rowObject.getDeploymentClass();
            }

            @Override
            public boolean updateRowObject(AppDeploymentClassProperty rowObject, Object newValue, int columnIndex) {
                // The boolean from update is handed back to the list editor as this method's
                // result.
                return rowObject.update((AppDeploymentClass) newValue);
            }

            @Override
            public LNCellFormat getCellFormat(AppDeploymentClassProperty rowObject) {
                return cellFormat;
            }

            @Override
            public Data getColumnLabel(int columnIndex) {
                return UIText.DE("Installationsort");
            }

            @Override
            public LNTableCellType getCellType(AppDeploymentClassProperty rowObject) {
                return usageCellType;
            }

        }

    }

}
