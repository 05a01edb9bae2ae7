/*
 * Builds the configuration tab of the CSV transformer detail panel: target connection, character
 * encoding, row separator, header lines and column selection, each widget bound to a key of the
 * shared DOMDPSectionModel so edits go straight into the model. The constructor creates and binds
 * the widgets. buildLayout then lays them out and runs the first rebuildTargetPanel,
 * updateVisibility and updateUsability pass, and only after that does registerListeners hook
 * propertyListener onto five model keys. From then on every change to those keys goes through
 * propertyListener. It rebuilds the target area, forces HTTP defaults, corrects the encoding value
 * or refreshes the byte order mark option, and always ends with updateVisibility.
 */
package com.calnolio.common.dom.script.sections.pipeline.transformers.csv;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.common.dom.script.elements.ColumnMetaData;
import com.calnolio.common.dom.script.elements.connections.FileBasedConnectionElement;
import com.calnolio.common.dom.script.elements.connections.FileSystemConnectionElement;
import com.calnolio.common.dom.script.elements.connections.HTTPConnectionElement;
import com.calnolio.common.dom.script.elements.connections.CalnoLioHTTPConnectionElement;
import com.calnolio.common.dom.script.elements.providers.text.CSVTextProviderUtil;
import com.calnolio.common.dom.script.elements.transformers.csv.CSVTransformerContainer;
import com.calnolio.common.dom.script.sections.FileBasedConnectionElementField;
import com.calnolio.common.dom.script.sections.pipeline.providers.ConnectionElementField;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.panelwidgets.PanelCheckBoxModel;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.panelwidgets.PanelRadioButtonModel;
import com.calnolio.lisa.panelwidgets.PanelStringField;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.field.LNFormattedTextField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.listeditor.SimplePanelModelListEditorModel;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.awt.Dimension;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingConstants;

import ln.base_data.Data;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;

import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;
import static ln.base_data.i18n.UIText.DE;

public class CSVTransformerConfigurationTab extends DOMDPSectionTab {

    /**
     * Section model shared with every bound widget; all state this tab reads or writes lives under
     * its keys.
     */
    private final DOMDPSectionModel model;

    private final PanelStringField customEncodingField;

    private final FormPanel targetPanel = new FormPanel(DE("Ziel"), true);
    private final FormPanel formatPanel = new FormPanel(DE("Dateiformat"), true);
    private final ConnectionElementField targetField;
    private final LNRadioButton defaultRowSeparatorButton = new LNRadioButton(DE("Zeilenumbruch"));
    private final ListSelectionField rowSeparatorField;
    private final LNRadioButton customRowSeparatorButton = new LNRadioButton(DE("benutzerdefiniert"));
    private final PanelStringField customRowSeparatorField;
    private final PanelCheckBox columnNamesCheckBox = new PanelCheckBox(DE("Spaltennamen"));
    private final PanelCheckBox datatypesCheckBox = new PanelCheckBox(DE("Datentypen"));
    private final LNRadioButton allColumnsButton = new LNRadioButton(DE("Alle Spalten übernehmen"));
    private final LNRadioButton selectedColumnsButton = new LNRadioButton(DE("Ausgewählte Spalten übernehmen"));
    private final LNRadioButton defaultEncodingButton = new LNRadioButton(DE("Standard"));
    private final LNRadioButton customEncodingButton = new LNRadioButton(DE("Individuell"));
    private final ListSelectionField encodingField;
    private final PanelCheckBox byteOrderMarkCheckBox = new PanelCheckBox(DE("Byte-Reihenfolge-Markierung schreiben"));

    /**
     * Table of chosen column names, shown only when "useAllColumns" is false and backed by
     * ColumnNameListEditorModel.
     */
    private final ListEditor columnListEditor = new ListEditor();

    CSVTransformerConfigurationTab(final DOMDPSectionModel model, final DOMUIContext context) {
        super(true);
        this.model = model;

        // init the ui components
        customEncodingField = new PanelStringField(model, "decode", LNFormattedTextField.WIDTH_VERY_SMALL_NUMBER_FIELD);
        // Each radio pair writes one Boolean key: the TRUE button means default, the FALSE button
        // means custom.
        defaultRowSeparatorButton.setModel(new PanelRadioButtonModel(model, "useDefaultRowSeparator", TRUE));
        customRowSeparatorButton.setModel(new PanelRadioButtonModel(model, "useDefaultRowSeparator", FALSE));
        PanelComboBoxModel panelComboBoxModel = new PanelComboBoxModel(model, "rowSeparator");
        panelComboBoxModel.setItemList(CSVTransformerContainer.DefaultRowSeperator.values());
        rowSeparatorField = new ListSelectionField(panelComboBoxModel);
        rowSeparatorField.activate();
        byteOrderMarkCheckBox.setModelAndKey(model, "useByteOrderMark");
        defaultEncodingButton.setModel(new PanelRadioButtonModel(model, "useDefaultEncoding", TRUE));
        customEncodingButton.setModel(new PanelRadioButtonModel(model, "useDefaultEncoding", FALSE));
        panelComboBoxModel = new PanelComboBoxModel(model, "decode");
        panelComboBoxModel.setItemList(CSVTextProviderUtil.ENCODING_LIST);
        encodingField = new ListSelectionField(panelComboBoxModel);
        encodingField.activate();
        customRowSeparatorField = new PanelStringField(model, "userdefinedRowSeparator", LNFormattedTextField.WIDTH_VERY_SMALL_NUMBER_FIELD);
        // Target picker limited to the three listed connection element classes; its selection is
        // stored under "fileTargetType", which rebuildTargetPanel, updateUsability and
        // resetDefaultsForHttp read.
        targetField = new FileBasedConnectionElementField(context, model, "fileTargetType",
                FileSystemConnectionElement.class, HTTPConnectionElement.class, CalnoLioHTTPConnectionElement.class);
        columnNamesCheckBox.setModel(new PanelCheckBoxModel(model, "useColumnNames", TRUE, FALSE));
        datatypesCheckBox.setModel(new PanelCheckBoxModel(model, "useDatatypes", TRUE, FALSE));
        allColumnsButton.setModel(new PanelRadioButtonModel(model, "useAllColumns", TRUE));
        selectedColumnsButton.setModel(new PanelRadioButtonModel(model, "useAllColumns", FALSE));
        LNCellFormat format = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
        // Column names are read once here from the input metadata, and this tab never re-reads
        // them; the same list feeds both the cell editor's choices and the model's name check, so
        // the two always agree.
        final List<String> columnNames = getColumnNames();
        final ListSelectionField columnNamesComboField = new ListSelectionField(columnNames);
        format.setCellEditor(columnNamesComboField);
        ColumnNameListEditorModel listModel = new ColumnNameListEditorModel(model, format,
                columnNames);
        columnListEditor.setModel(listModel);

        targetPanel.invalidate();
        buildLayout();
        // Listeners come last because buildLayout has already synced the widgets directly;
        // propertyListener is a field initializer, so it is already assigned when this call runs.
        registerListeners();
    }


    @Override
    @NotNull
    public Symbol getSymbol() {
        return Symbol.NIL;
    }

    /**
     * List editor model over the "columnNames" key that accepts only names of existing input
     * columns, matched case-insensitively and stored in the input's own spelling.
     */
    private static final class ColumnNameListEditorModel extends SimplePanelModelListEditorModel<String> {

        private final List<String> columnNames;

        private ColumnNameListEditorModel(
                final DOMDPSectionModel model, final LNCellFormat format, final List<String> columnNames) {
            super(model, "columnNames", DE("Spalten"), format, LNTableCellType.STRING_CELL_TYPE);
            this.columnNames = columnNames;
        }

        @Override
        public void insertRow(final int row, final Object newMasterValue) {
            // Example: with input columns "Id" and "Name", entering "name" inserts "Name", while
            // "Nme" matches nothing and the insert is silently dropped.
            final String masterColumnValue = findColumnName(String.valueOf(newMasterValue));
            if (masterColumnValue != null) {
                super.insertRow(row, masterColumnValue);
            }
        }

        @Override
        public void setValue(final int row, final int column, final Object newMasterValue) {
            // Edits follow the same rule as inserts; an unmatched value leaves the cell unchanged.
            final String masterColumnValue = findColumnName(String.valueOf(newMasterValue));
            if (masterColumnValue != null) {
                super.setValue(row, column, masterColumnValue);
            }
        }

        /**
         * Linear scan returning the first case-insensitive match, or null when none matches; if
         * two names differ only in case, the earlier one wins.
         */
        private String findColumnName(final String candidate) {
            for (final String columnName : columnNames) {
                if (columnName.equalsIgnoreCase(candidate)) {
                    return columnName;
                }
            }
            return null;
        }
    }

    @Override
    protected Data getTooltip() {
        return Text.NIL;
    }

    @Override
    public Data getTabName() {
        return DE("Konfiguration");
    }

    @Override
    protected void kill() {
    }

    /**
     * Every key is routed to the same propertyListener, which dispatches on the property name.
     */
    private void registerListeners() {
        // add property change listeners
        model.getPropertyChangeFacade().addPropertyChangeListener("useAllColumns", propertyListener);
        model.getPropertyChangeFacade().addPropertyChangeListener("useDefaultRowSeparator", propertyListener);
        model.getPropertyChangeFacade().addPropertyChangeListener("useDefaultEncoding", propertyListener);
        model.getPropertyChangeFacade().addPropertyChangeListener("fileTargetType", propertyListener);
        model.getPropertyChangeFacade().addPropertyChangeListener("decode", propertyListener);
    }


    /**
     * Builds the list in column index order from the ColumnMetaData stored under "inputData"; an
     * input with zero columns gives an empty list, so the editor offers no choices.
     */
    private List<String> getColumnNames() {
        final ColumnMetaData metaData = (ColumnMetaData) model.get("inputData");

        final List<String> resultColumns = new ArrayList<>(metaData.getColumnCount());
        for (int index = 0; index < metaData.getColumnCount(); index++) {
            resultColumns.add(metaData.getColumnName(index));
        }
        return resultColumns;
    }

    private void buildLayout() {

        // Gives each radio button a minimum height equal to its paired field's preferred height,
        // so button and field line up in the inner grids.
        customRowSeparatorField.setHorizontalAlignment(SwingConstants.CENTER);
        customRowSeparatorButton.setMinimumSize(new Dimension(0, customRowSeparatorField.getPreferredSize().height));
        defaultRowSeparatorButton.setMinimumSize(new Dimension(0, rowSeparatorField.getPreferredSize().height));
        defaultEncodingButton.setMinimumSize(new Dimension(0, encodingField.getPreferredSize().height));
        customEncodingButton.setMinimumSize(new Dimension(0, customEncodingField.getPreferredSize().height));

        // Pairs the radio buttons that share one model key.
        LNSwingUtilities.groupRadioButtons(new LNRadioButton[]{defaultRowSeparatorButton, customRowSeparatorButton});
        LNSwingUtilities.groupRadioButtons(new LNRadioButton[]{allColumnsButton, selectedColumnsButton});
        LNSwingUtilities.groupRadioButtons(new LNRadioButton[]{defaultEncodingButton, customEncodingButton});

        // Nested two-row grid: the default button goes with the encoding list and the custom
        // button with the text field, and updateVisibility shows only one of the two fields.
        final InnerFormPanel encodingPanel = new InnerFormPanel();
        final FormLayout encodingLayout = FormLayout.createEmbeddedDefault(encodingPanel);
        encodingLayout.add(1, 0, defaultEncodingButton);
        encodingLayout.add(2, 0, encodingField);
        encodingLayout.add(1, 1, customEncodingButton);
        encodingLayout.add(2, 1, customEncodingField);
        encodingLayout.setVerticalGapBefore(customEncodingButton, FormGap.NO_GAP);

        final InnerFormPanel rowSeparatorPanel = new InnerFormPanel();
        final FormLayout rowSeparatorLayout = FormLayout.createEmbeddedDefault(rowSeparatorPanel);
        rowSeparatorLayout.add(0, 0, defaultRowSeparatorButton);
        rowSeparatorLayout.add(1, 0, rowSeparatorField);
        rowSeparatorLayout.add(0, 1, customRowSeparatorButton);
        rowSeparatorLayout.add(1, 1, customRowSeparatorField);
        rowSeparatorLayout.setVerticalGapBefore(customRowSeparatorButton, FormGap.NO_GAP);

        // Main grid: captions in column 0, controls in columns 1 and 2, and the byte order mark
        // checkbox alone in column 3 of the first row.
        final FormLayout formLayout = FormLayout.createDefault(formatPanel);

        formLayout.add(0, 0, LNLabel.createCaption(DE("Zeichensatzkodierung:")), FormLayout.LABEL_WEST);
        formLayout.add(1, 0, encodingPanel);
        formLayout.add(0, 1, LNLabel.createCaption(DE("Trennzeichen zwischen den Zeilen:")), FormLayout.LABEL_WEST);
        formLayout.add(1, 1, rowSeparatorPanel);
        formLayout.add(0, 2, LNLabel.createCaption(DE("Kopfzeilen:")), FormLayout.LABEL_WEST);
        formLayout.add(1, 2, 2, 1, columnNamesCheckBox);
        formLayout.add(1, 3, 2, 1, datatypesCheckBox);
        formLayout.add(0, 4, LNLabel.createCaption(DE("Spalten:")), FormLayout.LABEL_WEST);
        formLayout.add(1, 4, allColumnsButton);
        formLayout.add(1, 5, selectedColumnsButton, FormLayout.NORTHWEST);
        formLayout.add(2, 5, columnListEditor, FormLayout.HORIZONTAL_FILL);
        formLayout.add(3, 0, byteOrderMarkCheckBox, FormLayout.NORTH);
        // let column 2 take up the remaining space
        formLayout.addColumnToFillIfSpaceAvailable(2);

        formLayout.setVerticalGapBefore(selectedColumnsButton, FormGap.MINOR_GAP);
        formLayout.setVerticalGapBefore(datatypesCheckBox, FormGap.MINOR_GAP);


        add(0, 0, targetPanel, FormAlignment.BOTH_FILL);
        add(0, 1, formatPanel, FormAlignment.BOTH_FILL);
        // Column 0 takes any extra width; row 1, the format area, takes any extra height and is
        // the row that gets crunched when space runs short.
        addColToFillIfSpaceAvailable(0);
        addRowToFillIfSpaceAvailable(1);
        setRowToCrunchIfNecessary(1, 200);

        // First sync of the widgets with the model, done directly because no listeners are
        // registered yet.
        rebuildTargetPanel();
        updateVisibility();
        updateUsability();

        // update visibility and usability again once the tab is first shown
        addHierarchyListener(new HierarchyListener() {
            public void hierarchyChanged(final HierarchyEvent event) {
                // Reacts only to the first SHOWING_CHANGED event in which the component is
                // actually showing, then removes itself, so this repeat pass runs once per tab
                // instance.
                if ((event.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) > 0
                        && event.getComponent() != null && event.getComponent().isShowing()) {
                    updateVisibility();
                    updateUsability();
                    removeHierarchyListener(this);
                }
            }
        });
    }

    /**
     * Reads the Boolean keys and hides the inactive alternative of each pair; for example,
     * useDefaultEncoding = false shows customEncodingField and hides encodingField.
     */
    private void updateVisibility() {
        // show suitable fields only
        rowSeparatorField.setVisible((Boolean) model.get("useDefaultRowSeparator"));
        customRowSeparatorField.setVisible(!(Boolean) model.get("useDefaultRowSeparator"));
        encodingField.setVisible((Boolean) model.get("useDefaultEncoding"));
        customEncodingField.setVisible(!(Boolean) model.get("useDefaultEncoding"));
        columnListEditor.setVisible(!(Boolean) model.get("useAllColumns"));
        // The byte order mark option appears only when encodingField's selected item is exactly
        // "UTF-8"; the comparison is case-sensitive.
        boolean isUTF8 = encodingField.getSelectedItem().equals("UTF-8");
        byteOrderMarkCheckBox.setVisible(isUTF8);

    }

    /**
     * Locks every encoding, row separator and header widget only when the target is a
     * CalnoLioHTTPConnectionElement; HTTPConnectionElement and file system targets leave them
     * editable, and the column selection widgets are not touched here.
     */
    private void updateUsability() {
        // set usability according to target connection
        boolean httpConnection = model.get("fileTargetType") instanceof CalnoLioHTTPConnectionElement;
        defaultEncodingButton.setUsable(!httpConnection);
        encodingField.setUsable(!httpConnection);
        customEncodingButton.setUsable(!httpConnection);
        customEncodingField.setUsable(!httpConnection);
        defaultRowSeparatorButton.setUsable(!httpConnection);
        rowSeparatorField.setUsable(!httpConnection);
        customRowSeparatorButton.setUsable(!httpConnection);
        customRowSeparatorField.setUsable(!httpConnection);
        columnNamesCheckBox.setUsable(!httpConnection);
        datatypesCheckBox.setUsable(!httpConnection);
        // Byte order mark usability depends only on the encoding, not on the target type.
        updateByteOrderMarkUsable();

    }

    private void updateByteOrderMarkUsable() {
        byteOrderMarkCheckBox.setUsable(encodingField.getSelectedItem().equals("UTF-8"));
    }

    /**
     * Forces the format that the CalnoLio HTTP target expects: default encoding and row separator
     * (first list entries), column names on, data types off. Selecting the widgets writes these
     * values to the model through the bound models.
     */
    private void resetDefaultsForHttp() {
        // reset fields to default if necessary
        if (model.get("fileTargetType") instanceof CalnoLioHTTPConnectionElement) {
            defaultEncodingButton.setSelected(true);
            customEncodingButton.setSelected(false);
            defaultRowSeparatorButton.setSelected(true);
            customRowSeparatorButton.setSelected(false);
            // Index 0 is the first entry of each list, for the encoding list the first of
            // CSVTextProviderUtil.ENCODING_LIST.
            encodingField.setSelectedIndex(0);
            rowSeparatorField.setSelectedIndex(0);
            columnNamesCheckBox.setSelected(true);
            datatypesCheckBox.setSelected(false);
        }
    }

    /**
     * Declared as a field initializer, so it is assigned before the constructor body runs.
     */
    private final PropertyChangeListener propertyListener = new PropertyChangeListener() {
        public void propertyChange(final PropertyChangeEvent event) {
            // Order for a target change: relayout the target area first, then force the HTTP
            // defaults, and only afterwards lock or unlock the widgets.
            if (Util.equals(event.getPropertyName(), "fileTargetType")) {
                rebuildTargetPanel();
                resetDefaultsForHttp();
                updateUsability();
            } else if (Util.equals(event.getPropertyName(), "useDefaultEncoding")) {
                validateEncoding();
            } else if (Util.equals(event.getPropertyName(), "decode")) {
                updateByteOrderMarkUsable();
            }
            // Runs for all five keys; "useAllColumns" and "useDefaultRowSeparator" need nothing
            // beyond this.
            updateVisibility();
        }
    };

    /**
     * Replaces the whole target area on each call. removeAll drops the old rows, the caption and
     * picker fill row 0, and the selected connection element adds its own rows starting at row 1;
     * with no target selected only the picker remains.
     */
    private void rebuildTargetPanel() {
        targetPanel.removeAll();

        final FormLayout layout = FormLayout.createDefault(targetPanel);
        layout.add(0, 0, LNLabel.createCaption(DE("Ziel:")), FormLayout.LABEL_WEST);
        layout.add(1, 0, targetField);

        final FileBasedConnectionElement connectionElement =
                (FileBasedConnectionElement) model.get("fileTargetType");
        if (connectionElement != null) {
            connectionElement.fillTargetPanel(layout, 1, model);
        }
        layout.addColumnToFillIfSpaceAvailable(1);
        layout.setColumnToCrunchIfNecessary(1, 20);
    }

    /**
     * Runs when the encoding mode flips. Switching to default while "decode" holds a value not in
     * ENCODING_LIST, such as an earlier typed name, selects the first list entry; switching to
     * custom sets the custom field to an empty string.
     */
    private void validateEncoding() {
        // update encoding if necessary
        if (defaultEncodingButton.isSelected() && !Arrays.asList(CSVTextProviderUtil.ENCODING_LIST).contains(model.get("decode"))) {
            encodingField.setSelectedIndex(0);
        } else if (!defaultEncodingButton.isSelected()) {
            customEncodingField.setValue("");
        }
    }
}
