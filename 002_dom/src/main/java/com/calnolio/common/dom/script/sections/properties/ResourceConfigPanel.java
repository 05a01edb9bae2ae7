/*
 * Edits a resource value source in a form: a generic/service radio pair, an RQL statement or
 * service text, an RQL connection picked from the script's connection tree, a fixed table of
 * predefined columns and an editable list of validation strings. The panel works in one of two
 * modes. Bound to a DOMDPSectionModel, its widgets read and write named keys and changes come back
 * as property events. Seeded from a ResourceValueSourceConfiguration, callers pull values through
 * the getters and hear about type switches through TypeChangeCallback. Both modes build the same
 * layout and then call updateForType.
 */
package com.calnolio.common.dom.script.sections.properties;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.common.dom.dashboard.widgets.CalnoLioConnectionValidator;
import com.calnolio.common.dom.script.elements.Script;
import com.calnolio.common.dom.script.elements.connections.ConnectionFolderRootElement;
import com.calnolio.common.dom.script.elements.connections.CalnoLioRQLConnectionElement;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.ResourceValueSourceConfiguration;
import com.calnolio.lisa.datawrapper.data.DataColumn;
import com.calnolio.lisa.panelwidgets.PanelRadioButtonModel;
import com.calnolio.lisa.panelwidgets.PanelStringField;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.button.LNCheckBox;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldModel;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.AbstractListEditorModel;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.listeditor.ListEditorModelListener;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;
import ln.base_locale.BaseLocaleManager;

import org.jetbrains.annotations.NotNull;

class ResourceConfigPanel extends InnerFormPanel {
    private final LNRadioButton genericRadio   = new LNRadioButton(UIText.DE("generisch"));
    private final LNRadioButton serviceRadio   = new LNRadioButton(UIText.DE("Via Service"));
    /**
     * A PanelStringField bound to keyResource in section-model mode, or a plain StringField filled
     * from the configuration in the other mode.
     */
    private final StringField   resourceField;
    private final DOMTreeSelectionField connectionField;
    /**
     * Starts without text; updateForType sets it to the statement or service caption before the
     * panel is shown.
     */
    private final LNLabel               statementLabel        = LNLabel.createCaption(Text.NIL);
    private final LNLabel               columnAssignmentLabel = LNLabel.createCaption(UIText.DE("Spaltenbelegung:"));
    private final ListEditor            columnEditor;
    private final GenericColumnEditorModel columnModel;
    private final LNLabel               validationLabel       = LNLabel.createCaption(UIText.DE("Validierung:"));
    private final ListEditor            validationEditor      = new ListEditor();
    private final ValidationListEditorModel validationModel;

    /**
     * Section-model mode: every widget reads and writes keys of dpSectionModel, so the panel
     * itself holds no copy of the settings.
     */
    ResourceConfigPanel(DOMUIContext uiContext, final DOMDPSectionModel dpSectionModel)
    {
        // Both radios share the key keyIsGenericType: TRUE selects genericRadio, FALSE selects
        // serviceRadio.
        this.genericRadio.setModel(new PanelRadioButtonModel(dpSectionModel, "keyIsGenericType", Boolean.TRUE));
        this.serviceRadio.setModel(new PanelRadioButtonModel(dpSectionModel, "keyIsGenericType", Boolean.FALSE));
        LNSwingUtilities.groupRadioButtons(new LNRadioButton[] {genericRadio, serviceRadio});
        this.columnModel = new GenericColumnEditorModel(dpSectionModel);
        // The column model changes its configuration object in place. Both callbacks write that
        // whole object back to keyGenericColumnConfiguration, so every checkbox toggle reaches the
        // section model.
        this.columnModel.addModelListener(new ListEditorModelListener() {
            public void modelChanged()
            {
                dpSectionModel.set("keyGenericColumnConfiguration", columnModel.configuration);
            }

            public void columnValueChanged(int column)
            {
                dpSectionModel.set("keyGenericColumnConfiguration", columnModel.configuration);
            }
        });
        this.columnEditor = new ListEditor(columnModel);
        // The rows are the fixed CONFIG_COLUMNS list, so add, remove and move are turned off;
        // insertRow on this model would throw anyway.
        this.columnEditor.setAddAndRemoveAvailable(false);
        this.columnEditor.setMoveAvailable(false);
        this.validationModel = new ValidationListEditorModel(dpSectionModel);
        this.validationEditor.setModel(validationModel);
        this.resourceField   = new PanelStringField(dpSectionModel, "keyResource");
        // The connection tree is rooted at the connection folder of the current DOM root. The cast
        // requires that root to be a Script.
        ConnectionFolderRootElement connectionRoot = ((Script)uiContext.getCurrentDOMSection().getCurrentDOMRoot()).getConnectionRoot();
        this.connectionField = new DOMTreeSelectionField(dpSectionModel, "keyConnectionElement",
                                                         new CalnoLioConnectionValidator(), connectionRoot);
        buildLayout();

        // A later change of the key updates visibility and, on a switch to the service type,
        // resets columns and validation. The cast fails if the new value is null.
        dpSectionModel.getPropertyChangeFacade().addPropertyChangeListener("keyIsGenericType",
            e -> {
                updateForType(((Boolean) e.getNewValue()).booleanValue());
                clearValidationIfNotGeneric(((Boolean) e.getNewValue()).booleanValue());
            });
        // The first sync only sets visibility and does not clear, so an element that is already of
        // service type keeps its stored columns and validation entries.
        updateForType(((Boolean) dpSectionModel.get("keyIsGenericType")).booleanValue());
    }

    /**
     * Configuration mode: the column and validation models wrap the configuration's own objects,
     * while the connection field is still bound to the section model's keyConnectionElement.
     */
    ResourceConfigPanel(DOMUIContext uiContext, final DOMDPSectionModel dpSectionModel,
                        ResourceValueSourceConfiguration configuration, final TypeChangeCallback typeChangeCallback)
    {
        LNSwingUtilities.groupRadioButtons(new LNRadioButton[] {genericRadio, serviceRadio});
        this.genericRadio.setSelected(configuration.isGenericType());
        // Shares the configuration's GenericColumnConfiguration, so checkbox edits change it
        // directly.
        this.columnModel = new GenericColumnEditorModel(configuration.getGenericColumnConfiguration());
        this.columnEditor = new ListEditor(columnModel);
        this.columnEditor.setAddAndRemoveAvailable(false);
        this.columnEditor.setMoveAvailable(false);
        // Shares the configuration's validation list, so inserts and edits in the editor go
        // straight into it.
        this.validationModel = new ValidationListEditorModel(configuration.getValidationList());
        this.validationEditor.setModel(validationModel);
        this.resourceField   = new StringField();
        // Copies the statement once; later edits stay in the field and are read back through
        // getRQLStatement.
        this.resourceField.setStringValue(configuration.getRQLStatement().stringValue());
        ConnectionFolderRootElement connectionRoot = ((Script)uiContext.getCurrentDOMSection().getCurrentDOMRoot()).getConnectionRoot();
        this.connectionField = new DOMTreeSelectionField(dpSectionModel, "keyConnectionElement",
                                                         new CalnoLioConnectionValidator(), connectionRoot);
        buildLayout();

        // Only genericRadio is watched. Because the radios are grouped, choosing serviceRadio
        // deselects genericRadio and fires a DESELECTED event, so option becomes false. The
        // callback runs after the panel has updated itself.
        genericRadio.addItemListener(e -> {
            boolean option = e.getStateChange() == ItemEvent.SELECTED;
            updateForType(option);
            clearValidationIfNotGeneric(option);
            typeChangeCallback.typeChanged();
        });
        // The listener is added after setSelected, so the initial state is applied here by hand,
        // without clearing and without calling the callback.
        updateForType(configuration.isGenericType());
    }

    // Getter und Setter fuer die Properties des Panels
    List<String> getValidationList()
    {
        return validationModel.getList();
    }

    /**
     * Copies first because the argument may be the very list being cleared, for example the result
     * of getValidationList in configuration mode. Clearing it would otherwise empty the source
     * before addAll.
     */
    void setValidationList(List<String> validationList)
    {
        ArrayList<String> copy = new ArrayList<>(validationList);
        validationModel.validationList.clear();
        validationModel.validationList.addAll(copy);
    }

    CalnoLioRQLConnectionElement getConnectionElement()
    {
        return (CalnoLioRQLConnectionElement) connectionField.getSelectedDOMNode();
    }

    /**
     * Turns the element into a tree path of the field's model and selects that path.
     */
    void setConnectionElement(CalnoLioRQLConnectionElement element)
    {
        TreeSelectionFieldModel selectionModel = connectionField.getTreeSelectionFieldModel();
        selectionModel.setSelection(selectionModel.toTreePath(element));
    }

    VarChar getRQLStatement()
    {
        return VarChar.valueOf(resourceField.getStringValue());
    }

    void setRQLStatement(VarChar resource)
    {
        resourceField.setText(resource.stringValue());
    }

    boolean isGenericType()
    {
        return genericRadio.isSelected();
    }

    /**
     * Always selects one radio; the group deselects the other, so false explicitly selects
     * serviceRadio.
     */
    void setGenericType(boolean genericType)
    {
        (genericType ? genericRadio : serviceRadio).setSelected(true);
    }

    ResourceValueSourceConfiguration.GenericColumnConfiguration getGenericColumnConfiguration()
    {
        return columnModel.configuration;
    }

    /**
     * Swaps the reference only. No model event is fired here.
     */
    void setGenericColumnConfiguration(ResourceValueSourceConfiguration.GenericColumnConfiguration configuration)
    {
        columnModel.configuration = configuration;
    }

    /**
     * Generic type hides the column and validation editors; service type shows them. For example,
     * true gives the caption "RQL-Statement:" and hides four widgets, while false gives
     * "RQL-Service:" and shows them.
     */
    private void updateForType(boolean isGenericType)
    {
        statementLabel.setText(isGenericType ? UIText.DE("RQL-Statement:") : UIText.DE("RQL-Service:"));
        columnAssignmentLabel.setVisible(!isGenericType);
        columnEditor.setVisible(!isGenericType);
        validationLabel.setVisible(!isGenericType);
        validationEditor.setVisible(!isGenericType);
    }

    /**
     * Called only on a type switch. Going to the service type turns every predefined column back
     * on and empties the validation list, so no stale entries remain.
     */
    private void clearValidationIfNotGeneric(boolean isGenericType)
    {
        if (!isGenericType) {
            // generische Spalten-Konfiguration zuruecksetzen
            columnModel.enableAllColumns();
            validationModel.getList().clear();
        }
    }

    private void buildLayout()
    {
        // erzeuge das Gesamt-Layout
        FormLayout layout = FormLayout.createEmbeddedDefault(this);
        // Row 0 places the radio pair across both grid columns.
        layout.add(0, 0, 2, 1, InnerFormPanel.createWithHorizontalRadioButtonsLayout(new Component[] {genericRadio, serviceRadio}),
            FormAlignment.HORIZONTAL_FILL);

        // RQL-Statement/-Service
        layout.add(0, 1, statementLabel, FormAlignment.LABEL_WEST);
        layout.add(1, 1, resourceField, FormAlignment.HORIZONTAL_FILL);

        // RQL-Verbindung
        layout.add(0, 2, LNLabel.createCaption(UIText.DE("RQL-Verbindung:")), FormAlignment.LABEL_WEST);
        layout.add(1, 2, connectionField);

        // Validierung und Spaltenbelegung
        layout.add(0, 3, validationLabel, FormAlignment.LABEL_WEST);
        layout.add(1, 3, validationEditor, FormAlignment.BOTH_FILL);
        layout.add(0, 4, columnAssignmentLabel, FormAlignment.LABEL_WEST);
        layout.add(1, 4, columnEditor, FormAlignment.BOTH_FILL);
        // Extra width goes to column 1, which holds the fields and editors.
        layout.addColumnToFillIfSpaceAvailable(1);
    }

    /**
     * Tells the owner of a configuration-mode panel that the generic/service choice changed, after
     * visibility and clearing are done.
     */
    public interface TypeChangeCallback
    {
        void typeChanged();
    }

    /**
     * One row per entry of CONFIG_COLUMNS, across six table columns: 0 an enable checkbox, 1 a
     * one-based row number, 2 a primary-key flag, 3 the column name, 4 the localized data type
     * name and 5 the special feature. Only column 0 can be written.
     */
    private static final class GenericColumnEditorModel extends AbstractListEditorModel<DataColumn> {
        /**
         * Both formats are cloned so that setting a renderer or editor does not change the shared
         * factory format. They are static, so all instances use them.
         */
        private static final LNCellFormat editableCenterFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat();
        private static final LNCellFormat readOnlyCenterFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat();
        private ResourceValueSourceConfiguration.GenericColumnConfiguration configuration;

        static {
            // The read-only format gets a checkbox renderer but no editor, so the value shows as a
            // checkbox that cannot be toggled.
            readOnlyCenterFormat.setCellRenderer(new LNCheckBox().getCellRenderer());
            editableCenterFormat.setCellRenderer(new LNCheckBox().getCellRenderer());
            editableCenterFormat.setCellEditor(new LNCheckBox());
        }

        /**
         * Starts with a null configuration and adopts the stored value only if it has the right
         * type. Otherwise column 0 shows empty, read-only cells.
         */
        private GenericColumnEditorModel(DOMDPSectionModel dpSectionModel)
        {
            this((ResourceValueSourceConfiguration.GenericColumnConfiguration) null);
            Object configurationValue = dpSectionModel.get("keyGenericColumnConfiguration");
            if (configurationValue instanceof ResourceValueSourceConfiguration.GenericColumnConfiguration) {
                configuration = (ResourceValueSourceConfiguration.GenericColumnConfiguration) configurationValue;
            }
        }

        private GenericColumnEditorModel(ResourceValueSourceConfiguration.GenericColumnConfiguration configuration)
        {
            super(1, 6, LNTableCellType.STRING_CELL_TYPE);
            this.configuration = configuration;
        }

        @Override
        protected List<DataColumn> getList()
        {
            // A static shared list, so the row count is fixed and the same for every panel.
            return ResourceValueSourceConfiguration.GenericColumnConfiguration.CONFIG_COLUMNS;
        }

        @Override
        public void insertRow(int rowIndex, Object value)
        {
            throw new UnsupportedOperationException("no insert");
        }

        @Override
        public Object getValue(int row, int column)
        {
            switch (column) {
                case 0:
                    // With no configuration the cell is null; otherwise, for example, an enabled
                    // row 2 returns TRUE.
                    return configuration == null ? null : Boolean.valueOf(configuration.isColumnEnabled(row));
                case 1:
                    // Numbers rows from one: row 0 shows 1, row 5 shows 6.
                    return Integer.valueOf(row + 1);
                case 2:
                    return Boolean.valueOf(ResourceValueSourceConfiguration.GenericColumnConfiguration.CONFIG_COLUMNS.get(
                                               row).isPrimaryKey());
                case 3:
                    return ResourceValueSourceConfiguration.GenericColumnConfiguration.CONFIG_COLUMNS.get(row).getColumnName();
                case 4:
                    // Formats the base type's UI name with the current data format context.
                    return ResourceValueSourceConfiguration.GenericColumnConfiguration.CONFIG_COLUMNS.get(row).getColumnDataType().getBaseDataType().getUIName().format(
                               BaseLocaleManager.getDataFormatContext());
                case 5:
                    return ResourceValueSourceConfiguration.GenericColumnConfiguration.CONFIG_COLUMNS.get(row).getSpecialColumnFeature();
                default:
                    throw new IllegalStateException("unknown column: " + column);
            }
        }

        @Override
        public void setValue(int row, int column, Object value)
        {
            switch (column) {
                case 0:
                    // Changes the shared configuration in place. The fireModelChanged that follows
                    // lets the panel's listener push it to the section model.
                    configuration.enableColumn(row, (Boolean) value);
                    break;
                default:
                    throw new IllegalStateException("unknown column: " + column);
            }
            fireModelChanged();
        }

        @Override
        public LNCellFormat getCellFormat(int row, int column)
        {
            switch (column) {
                case 0:
                    // Editable only when a configuration exists and it marks this row as editable;
                    // otherwise the checkbox is shown read-only.
                    return configuration != null && configuration.isEditableColumn(row) ? editableCenterFormat : readOnlyCenterFormat;
                case 2:
                    // The primary-key flag is always shown as a checkbox that cannot be toggled.
                    return readOnlyCenterFormat;
                default:
                    return LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT;
            }
        }

        @Override
        public LNCellFormat getCellFormatForMasterColumnInEmptyRow()
        {
            return LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT;
        }

        @NotNull
        @Override
        public UIText getColumnLabel(int column, int absoluteColumnIndex)
        {
            switch (column) {
                case 0:
                    return UIText.NIL;
                case 1:
                    return UIText.DE("#");
                case 2:
                    return UIText.DE("PS");
                case 3:
                    return UIText.DE("Spaltenname");
                case 4:
                    return UIText.DE("Datentyp");
                case 5:
                    return UIText.DE("Besonderheit");
                default:
                    throw new IllegalStateException("unknown column: " + column);
            }
        }

        /**
         * With a null configuration the loop ends at once, but a change event is still fired.
         */
        private void enableAllColumns()
        {
            for (int i = 0; configuration != null && i < ResourceValueSourceConfiguration.GenericColumnConfiguration.CONFIG_COLUMNS.size(); i++) {
                configuration.enableColumn(i, true);
            }
            fireModelChanged();
        }
    }

    /**
     * A single column of strings, backed by either a list given at construction or the section
     * model's keyValidationList.
     */
    private static final class ValidationListEditorModel extends AbstractListEditorModel<String> {
        private static final LNCellFormat editableLeftFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

        static {
            editableLeftFormat.setCellEditor(new StringField());
        }

        private final List<String>         validationList;
        private final DOMDPSectionModel    sectionModel;

        private ValidationListEditorModel(List<String> validationList)
        {
            super(0, 1, LNTableCellType.STRING_CELL_TYPE);
            this.validationList = validationList;
            this.sectionModel = null;
        }

        private ValidationListEditorModel(DOMDPSectionModel sectionModel)
        {
            super(0, 1, LNTableCellType.STRING_CELL_TYPE);
            this.validationList = null;
            this.sectionModel = sectionModel;
        }

        @Override
        protected List<String> getList()
        {
            // In section-model mode the list is fetched from the key on every call, so a list that
            // replaces the key's value is picked up at once. The cast is unchecked.
            return sectionModel != null ? (List<String>) sectionModel.get("keyValidationList") : validationList;
        }

        @Override
        public void insertRow(int rowIndex, Object value)
        {
            // Inserts at rowIndex and shifts later entries down by one.
            getList().add(rowIndex, (String) value);
            fireModelChanged();
        }

        @Override
        public Object getValue(int row, int column)
        {
            return getList().get(row);
        }

        @Override
        public void setValue(int row, int column, Object value)
        {
            getList().set(row, (String) value);
            fireModelChanged();
        }

        @Override
        public LNCellFormat getCellFormat(int row, int column)
        {
            return editableLeftFormat;
        }

        @Override
        public LNCellFormat getCellFormatForMasterColumnInEmptyRow()
        {
            return editableLeftFormat;
        }

        @NotNull
        @Override
        public Data getColumnLabel(int column, int absoluteColumnIndex)
        {
            // All columns get the same header text.
            return Text.valueOf("Type");
        }

        /**
         * The list is changed in place, so the section model would see no set call. The extra
         * property event tells its listeners that keyValidationList changed.
         */
        @Override
        protected void fireModelChanged()
        {
            super.fireModelChanged();
            if (sectionModel != null) {
                sectionModel.firePropertyChange("keyValidationList");
            }
        }
    }
}
