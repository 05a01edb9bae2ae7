/*
 * Supplies the seven columns of a table editor whose rows are the ColumnConfiguration entries from
 * getList. The value-source column reads and replaces each row's ValueSourceConfiguration. The
 * details column picks its editor and its value according to that row's current source. The type
 * and name columns wrap base columns and adapt what they show to the source. Column renames and
 * added configurations are forwarded as section model properties only when notifyOnChange is set.
 */
package com.calnolio.common.dom.script.sections.properties;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.common.dom.dashboard.elements.AbstractUIRootNode;
import com.calnolio.common.dom.dashboard.elements.ui.AbstractValueElementValidator;
import com.calnolio.common.dom.script.elements.properties.ColumnConfiguration;
import com.calnolio.common.dom.script.elements.properties.TableValueElement;
import com.calnolio.common.dom.script.elements.properties.ValueSourceCapable;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.FIValueSourceConfiguration;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.ResourceValueSourceConfiguration;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.ScriptTableValueSourceConfiguration;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.ValueSourceConfiguration;
import com.calnolio.common.dom.script.util.DataColumnListEditorModel;
import com.calnolio.lisa.application.preview.FeaturePreviewKey;
import com.calnolio.lisa.widgets.combobox.DefaultLNComboBoxModel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import calnolio.api.dashboard.fidataaccess.FICategory;

/**
 * The column list editor model for a ScriptTableElement.
 */
public class ScriptTableElementDataColumnListEditorModel extends DataColumnListEditorModel {

	private final DOMUIContext uiContext;
	private final DOMDPSectionModel sectionModel;
    /**
     * When false, the two change hooks below do nothing.
     */
    private final boolean notifyOnChange;
    
    /**
     *
     * @param elementModel the detail panel section model
     * @param additionalColumnKey key passed on to the base model
     * @param uiContext the UI context
     * @param notifyOnChange whether property changes should be sent when column names
     *          or column definitions have changed
     * @param isInstanceDocument whether FI data model columns show their category as name
     */
    public ScriptTableElementDataColumnListEditorModel(DOMDPSectionModel elementModel, String additionalColumnKey,
                                                       DOMUIContext uiContext, boolean notifyOnChange, boolean isInstanceDocument) {
        super(elementModel, additionalColumnKey, 7, uiContext);

        this.uiContext = uiContext;
        sectionModel = elementModel;
        this.notifyOnChange = notifyOnChange;
        
        // List order is the display order: row index, key, name, value source, details, type,
        // special feature.
        List<Column> columns = new ArrayList<>();
        //create columns
        columns.add(new RowIndexColumn());
        columns.add(new PrimaryKeyColumn());
        // For instance documents the name column shows an FI row's category instead of its stored
        // name.
        columns.add(isInstanceDocument ? new FICategoryNameColumn() : new NameColumn());
        columns.add(new ValueSourceColumn());
        columns.add(new DetailsColumn());
        columns.add(new ValueTypeColumn());
        columns.add(new SpecialFeatureColumn());

        setColumnList(columns);
    }

    @Override
    protected void columnNameChanged(String oldName, String newName) {
        if(notifyOnChange) {
            // Old and new name travel together as a two-element array, so a listener gets both in
            // one event.
            sectionModel.set("keyColumnNameChanged", new String[]{oldName, newName});
        }
    }
    
    @Override
    protected void columnConfigurationAdded(String index) {
        if(notifyOnChange) {
            // Publishes the index of the newly added configuration to listeners of
            // "keyColumnConfigurationAdded".
            sectionModel.set("keyColumnConfigurationAdded", index);
        }
    }

    /**
     * Every list entry must be a ColumnConfiguration and row must be in range; otherwise this
     * throws.
     */
    private ValueSourceConfiguration getColumnConfiguration(int row) {
        return ((ColumnConfiguration) getList().get(row)).getValueSourceConfiguration();
    }

    private class ValueTypeColumn extends TypeColumn {
        /**
         * One shared format serves every row whose source is not Input.
         */
        private final LNCellFormat nonInputFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

        @Override
        public LNCellFormat getCellFormat(int row) {
            // only input columns use the type column's own format
            return getColumnConfiguration(row).getValueSource() == ValueSourceCapable.ValueSource.Input
                    ? super.getCellFormat(row) : nonInputFormat;
        }

        @Override
        public Object getValue(int row) {
            ValueSourceConfiguration config = getColumnConfiguration(row);
            // The type stays empty (null) until the details are set. For example, a new
            // ScriptTable row without a table reference, or an FI row without a category, shows no
            // type.
            switch (config.getValueSource()) {
            case ScriptTable:
                return ((ScriptTableValueSourceConfiguration) config).getTableReference() == null ? null : super.getValue(row);
            case FI_DataModel:
                return ((FIValueSourceConfiguration) config).getFiCategoryContainer().getFICategory() == null
                        ? null : super.getValue(row);
            default:
                return super.getValue(row);
            }
        }
    }

    private class FICategoryNameColumn extends NameColumn {

        @Override
        public String getValue(int row) {
            ValueSourceConfiguration columnConfiguration = getColumnConfiguration(row);
            // For an FI row with a category set, the category's toString is shown; rows with other
            // sources or no category fall back to the base name.
            FICategory currentExtensionCategory = columnConfiguration.getValueSource() == ValueSourceCapable.ValueSource.FI_DataModel ? columnConfiguration.getFICategory() : null;

            return currentExtensionCategory == null ? super.getValue(row) : currentExtensionCategory.toString();
        }
    }
    
    private class ValueSourceColumn implements Column {
        
        private final LNCellFormat cellFormat;
        private final LNTableCellType cellType;

        /**
         * The editor is built once here, so the REST preview flag is read when the column is
         * created.
         */
        private ValueSourceColumn() {
            this.cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
            this.cellType = new LNTableCellType("ValueSource");

            configureEditor();
        }
        /**
         * @see com.calnolio.common.dom.script.util.DataColumnListEditorModel.Column#getColumnLabel()
         */
        @Override
        public Data getColumnLabel() {
            return UIText.DE("Werteherkunft");
        }

        /**
         * @see com.calnolio.common.dom.script.util.DataColumnListEditorModel.Column#getCellFormat(int)
         */
        @Override
        public LNCellFormat getCellFormat(int row) {
            return cellFormat;
        }

        /**
         * @see com.calnolio.common.dom.script.util.DataColumnListEditorModel.Column#getCellType()
         */
        @Override
        public LNTableCellType getCellType() {
            return cellType;
        }

        /**
         * @see com.calnolio.common.dom.script.util.DataColumnListEditorModel.Column#getValue(int)
         */
        @Override
        public Object getValue(int row) {
            return getColumnConfiguration(row).getValueSource();
        }

        /**
         * @see com.calnolio.common.dom.script.util.DataColumnListEditorModel.Column#setValue(int, java.lang.Object)
         */
        @Override
        public void setValue(int row, Object value) {
            ColumnConfiguration columnConfiguration = (ColumnConfiguration) getList().get(row);
            // Installs a new configuration created from the chosen source, so the row's previous
            // details object, such as its table reference, is no longer attached to it.
            columnConfiguration.setValueSourceConfiguration(ValueSourceConfiguration.create((ValueSourceCapable.ValueSource) value));
        }

        private void configureEditor() {
            // The combo offers Input, ScriptTable and FI_DataModel, plus Resource as a fourth
            // entry when the REST preview is active.
            ValueSourceCapable.ValueSource[] valueSources = {
                                          ValueSourceCapable.ValueSource.Input,
                                          ValueSourceCapable.ValueSource.ScriptTable,
                                          ValueSourceCapable.ValueSource.FI_DataModel};   

            if (FeaturePreviewKey.REST.isActivated()) {
                // copyOf adds one empty slot at the end, which the next line fills.
                valueSources = Arrays.copyOf(valueSources, valueSources.length + 1);
                valueSources[valueSources.length - 1] = ValueSourceCapable.ValueSource.Resource;
            }

            ListSelectionField editor = new ListSelectionField(new DefaultLNComboBoxModel(valueSources));
            cellFormat.setCellEditor(editor);
        }
    }

    private class DetailsColumn implements Column {
        private final LNCellFormat pickerFormat;
        private final LNCellFormat  resourceFormat;
        private final LNCellFormat tableFormat;

        private DetailsColumn() {
            this.pickerFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
            this.resourceFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
            this.tableFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

            configureEditor();
        }

        private void configureEditor() {
            // Only the ScriptTable editor is fixed at construction: a tree picker over the root's
            // variable folders, filtered by the script table validator.
            AbstractUIRootNode root = (AbstractUIRootNode) sectionModel.getCurrentNode().getDOMRootNode();
            
            tableFormat.setCellEditor(DOMTreeSelectionField.createCellEditor(AbstractValueElementValidator.createForScriptTableElement(sectionModel),
                                                                             root.getVariableRootFolderElements()));
        }

        @Override
        public Data getColumnLabel() {
            return UIText.DE("Details");
        }

        @Override
        public LNCellFormat getCellFormat(int row) {
            ValueSourceConfiguration config = getColumnConfiguration(row);

            // Resource and FI_DataModel get a fresh editor on every call, and ScriptTable reuses
            // the shared tree editor. Any other source, such as Input, gets a null format.
            switch (config.getValueSource()) {
            case Resource:
                // resourceFormat is shared by all rows, so it carries the editor of the Resource
                // row requested most recently.
                resourceFormat.setCellEditor(new ResourceValueSourceCellEditor(uiContext, sectionModel, 
                                                                               (ResourceValueSourceConfiguration) config));
                return resourceFormat;
                case FI_DataModel:
                    pickerFormat.setCellEditor(new FIValueSourceCellEditor(uiContext, sectionModel));
                    return pickerFormat;
                case ScriptTable:
                    return tableFormat;
            default:
                break;
            }

            return null;
        }

        @Override
        public LNTableCellType getCellType() {
            return null;
        }

        @Override
        public Object getValue(int row) {
            return getDetailValue(row);
        }

        @Override
        public void setValue(int row, Object value) {
            setDetailValue(row, value);
        }

        /**
         * For Resource and FI_DataModel the whole configuration is the cell value, which
         * setDetailValue later installs as returned by the editor; ScriptTable exposes only its
         * table reference.
         */
        private Object getDetailValue(int row) {
            ValueSourceConfiguration config = getColumnConfiguration(row);
            switch (config.getValueSource()) {
            case Resource:
            case FI_DataModel:
                return config;
            case ScriptTable:
                return ((ScriptTableValueSourceConfiguration) config).getTableReference();
            default:
                // fall through
            }
            return null;
        }

        private void setDetailValue(int row, Object value) {
            ValueSourceConfiguration config = getColumnConfiguration(row);
            ColumnConfiguration columnConfig = (ColumnConfiguration) getList().get(row);
            switch (config.getValueSource()) {
            case Resource:
            case FI_DataModel:
                columnConfig.setValueSourceConfiguration((ValueSourceConfiguration) value);
                return;
            case ScriptTable:
                ((ScriptTableValueSourceConfiguration) config).setTableReference((TableValueElement) value);

                columnConfig.setValueSourceConfiguration(config );
                return;
            default:
                // fall through
            }
            // Reached for any source without details, such as Input.
            throw new UnsupportedOperationException("snh: set details is not supported for value source: " + config.getValueSource());
        }
    }
}
