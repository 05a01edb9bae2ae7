/*
 * Builds a detail-panel tab that edits the constraint settings of a user-defined data type and
 * keeps every setting in the shared section model under string keys such as "lengthKey",
 * "minValueKey" and "fixValuesKey". The constructor binds the widgets to those keys. buildLayout
 * then arranges them in overlapping grid cells and runs registerListeners, loadConfig and a
 * deferred refreshView, in that order. refreshView chooses what is visible from the base type in
 * "baseDataTypeKey" and the chosen constraint: length and min/max rows for RANGE, a fixed-value
 * list editor for VALUE. Picking a new base type or constraint clears the stored configuration,
 * and the nested FixValueListModel presents the "fixValuesKey" list to the list editor.
 */
package com.calnolio.common.dom.base.section.datatype;

import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.common.dom.base.node.datatype.UserDefinedDataTypeElement;
import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.InputFieldBuilder.NumberFieldBuilder;
import com.calnolio.common.dom.script.elements.DataTypeBuilder;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.panelwidgets.PanelNaturalFormattedNumberField;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.button.LNCheckBox;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.field.AbstractNumberField;
import com.calnolio.lisa.widgets.field.DayField;
import com.calnolio.lisa.widgets.field.DayTimeField;
import com.calnolio.lisa.widgets.field.FormattedNumberField;
import com.calnolio.lisa.widgets.field.LNFormattedTextField;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.field.TimeOfDayField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.AbstractPanelModelListEditorModel;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.NaturalOrderedData;
import ln.base_data.i18n.UIText;
import ln.base_data.identifier.OID;
import ln.base_data.num.DecimalData;
import ln.base_data.num.Int32;
import ln.base_data.num.NumericData;
import ln.base_data.other.Bool;
import ln.base_data.other.Symbol;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.UnicodeData;
import ln.base_data.text.VarChar;
import ln.base_data.time.period.Time;
import ln.base_data.time.point.Date;
import ln.base_data.time.point.DateTime;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;

/**
 * Detailpanel Tab for configuration of user defined data type specific properties.
 */
public class UserDefinedDataTypeConfigTab extends DOMDPSectionTab {

    /**
     * Model shared with the enclosing section; every bound widget and the fixed-value list read
     * and write their values through its keys.
     */
    private final DOMDPSectionModel sectionModel;

    // UI components
    private final PanelNaturalFormattedNumberField lengthField;
    /**
     * lengthPanel and rangePanel are both later placed in cell (0,0) of the limits layout, so what
     * shows there depends on which of their children refreshView makes visible.
     */
    private final InnerFormPanel lengthPanel = new InnerFormPanel();
    private final FormLayout lengthLayout = FormLayout.createEmbeddedDefault(lengthPanel);
    private final InnerFormPanel rangePanel = new InnerFormPanel();
    private final FormLayout rangeLayout = FormLayout.createEmbeddedDefault(rangePanel);
    private final PanelDataField minValueField;
    private final PanelDataField maxValueField;
    private final LNCheckBox minInclusiveBox;
    private final LNCheckBox maxInclusiveBox;
    private final ListEditor fixValuesEditor;
    private final FixValueListModel fixValuesModel;
    /**
     * Bound to "selectionFieldKey" and offering every Constraint value; its current value, RANGE
     * or VALUE, drives most of refreshView.
     */
    private final ListSelectionField constraintSelection = new ListSelectionField();
    private final PanelCheckBox fillBlanksBox;
    private final PanelCheckBox displayNameBox;
    /**
     * minCheckBox and maxCheckBox are not bound to a model key: loadConfig derives their state
     * from the stored min/max values, and ticking them rewrites those values in
     * ConfigActionListener.
     */
    private final LNCheckBox minCheckBox = new LNCheckBox();
    private final LNCheckBox maxCheckBox = new LNCheckBox();

    // UI labels
    private final LNLabel messageLabel = LNLabel.createMessageLabel(UIText.DE("Es ist keine Konfiguration f\u00fcr diesen Datentyp verf\u00fcgbar."));
    private final LNLabel lengthLabel = LNLabel.createCaption(UIText.DE("L\u00e4nge:"));
    private final LNLabel minLabel = LNLabel.createCaption(UIText.DE("Minimum festlegen:"));
    private final LNLabel maxLabel = LNLabel.createCaption(UIText.DE("Maximum festlegen:"));


    /**
     * Reads the DataTypeBuilder under "baseDataTypeKey" and returns its type, or null when no base
     * type is chosen yet; callers treat null as a type that cannot be configured.
     */
    private static UserDefinedDataType getUserDefinedDataType(PanelModel model) {
        DataTypeBuilder dataTypeBuilder = (DataTypeBuilder) model.get("baseDataTypeKey");
        return dataTypeBuilder != null ? dataTypeBuilder.getDataType() : null;
    }

    /**
     * Picks a cell editor for the base type behind the chosen user-defined type: day, time-of-day
     * and day-time fields for Date, Time and DateTime, a string field for Unicode text, and a
     * number field for numeric types and OID. Returns null when no type is chosen or the base type
     * matches none of these branches.
     */
    private static LNFormattedTextField createValueField(PanelModel model) {
        DataTypeBuilder dataTypeBuilder = (DataTypeBuilder) model.get("baseDataTypeKey");
        if (dataTypeBuilder != null) {
            DataType baseType = dataTypeBuilder.getDataType().getBaseDataType();

            if (Util.equals(baseType, Date.TYPE)) {
                return new DayField();
            } else if (Util.equals(baseType, Time.TYPE)) {
                return new TimeOfDayField(true);
            } else if (Util.equals(baseType, DateTime.TYPE)) {
                return new DayTimeField();
            } else if (baseType.NIL() instanceof UnicodeData) {
                return new StringField();
            } else if (baseType.NIL() instanceof NumericData || Util.equals(baseType, OID.TYPE)) {
                AbstractNumberField field = NumberFieldBuilder.createNumberFieldForCellType(baseType);
                // For a decimal base, the field from the builder is cast to FormattedNumberField
                // and given a zero value that carries the decimal places of that decimal type.
                if (baseType.NIL() instanceof DecimalData) {
                    ((FormattedNumberField) field).setFormattedNumber(
                            new FormattedNumber(0L, ((DecimalData) baseType.NIL()).getDecimalPlaces(),
                                    true));
                }
                return field;
            }
        }
        return null;
    }

    /**
     * Every final widget field is assigned before buildLayout runs, because buildLayout,
     * registerListeners and loadConfig all use them.
     */
    public UserDefinedDataTypeConfigTab(UIContext uiContext, final DOMDPSectionModel sectionModel) {
        super();
        this.sectionModel = sectionModel;

        // initialize UI components
        PanelComboBoxModel comboBoxModel = new PanelComboBoxModel(sectionModel, "selectionFieldKey");
        // The combo box model is attached and activated first; its item list is then filled with
        // all Constraint values.
        constraintSelection.setModel(comboBoxModel);
        constraintSelection.activate();
        comboBoxModel.setItemList(Arrays.asList(UserDefinedDataTypeElement.Constraint.values()));
        fillBlanksBox = new PanelCheckBox(UIText.DE("Mit Leerzeichen auff\u00fcllen"), sectionModel,
                "shouldFillWithBlanksKey");
        displayNameBox = new PanelCheckBox(UIText.DE("Anzeigenamen festlegen"), sectionModel,
                "hasFixValueDisplayNameKey");
        // The length field accepts natural numbers from 0 up to Integer.MAX_VALUE and writes them
        // to "lengthKey".
        lengthField = new PanelNaturalFormattedNumberField(0d, Integer.MAX_VALUE);
        lengthField.setModelAndKey(sectionModel, "lengthKey");
        minValueField = new PanelDataField(uiContext);
        maxValueField = new PanelDataField(uiContext);
        minValueField.setModelAndKey(sectionModel, "minValueKey");
        maxValueField.setModelAndKey(sectionModel, "maxValueKey");
        minInclusiveBox = new PanelCheckBox(UIText.DE("inklusive"), sectionModel,
                "constraintMinInclusive");
        maxInclusiveBox = new PanelCheckBox(UIText.DE("inklusive"), sectionModel,
                "constraintMaxInclusive");
        // The list model must exist before the ListEditor that displays it is created.
        fixValuesModel = new FixValueListModel(sectionModel);
        fixValuesEditor = new ListEditor(fixValuesModel);

        // arrange components and register listeners
        buildLayout();
    }

    @Override
    public Data getTabName() {
        return UIText.DE("Konfiguration");
    }

    @NotNull
    @Override
    public Symbol getSymbol() {
        return Symbol.NIL;
    }

    @Override
    protected Data getTooltip() {
        return getTabName();
    }

    @Override
    protected void kill() {
    }


    // ======================== ARRANGEMENT AND LISTENERS ============================

    private void buildLayout() {
        // Outer panel placed in the tab's first column, with that column taking any spare width.
        final InnerFormPanel panel = new InnerFormPanel();
        FormLayout layout = FormLayout.createEmbeddedDefault(panel);
        add(0, 0, panel, FormAlignment.HORIZONTAL_FILL);
        addColToFillIfSpaceAvailable(0);

        // Every widget starts hidden, including the message label, until refreshView decides what
        // the current type and constraint allow.
        hideAll();

        // create inner panels and other components not shown by default
        final InnerFormPanel limitsPanel = new InnerFormPanel();
        FormLayout limitsLayout = FormLayout.createEmbeddedDefault(limitsPanel);
        // LengthPanel
        this.lengthLayout.add(0, 0, lengthLabel, FormAlignment.NORTHWEST);
        this.lengthLayout.add(1, 0, lengthField, FormAlignment.NORTHWEST);
        // The fill-blanks box sits under the length field and spans two columns.
        this.lengthLayout.add(1, 1, 2, 1, fillBlanksBox, FormAlignment.NORTHWEST);
        this.lengthLayout.setHideMode(FormLayout.HideMode.REMOVE_NOTHING);
        // RangePanel
        minValueField.setMinimumSize(new Dimension(100, 0));
        maxValueField.setMinimumSize(new Dimension(100, 0));
        this.rangeLayout.add(0, 1, minLabel, FormAlignment.NORTHWEST);
        this.rangeLayout.add(1, 1, minCheckBox, FormAlignment.CENTER);
        this.rangeLayout.add(2, 1, minValueField, FormAlignment.NORTHWEST);
        this.rangeLayout.add(3, 1, minInclusiveBox, FormAlignment.CENTER);
        this.rangeLayout.add(0, 2, maxLabel, FormAlignment.NORTHWEST);
        this.rangeLayout.add(1, 2, maxCheckBox, FormAlignment.CENTER);
        this.rangeLayout.add(2, 2, maxValueField, FormAlignment.NORTHWEST);
        this.rangeLayout.add(3, 2, maxInclusiveBox, FormAlignment.CENTER);
        this.rangeLayout.setHideMode(FormLayout.HideMode.REMOVE_NOTHING);

        // add LengthPanel and RangePanel to one layout using HideMode.REMOVE_NOTHING
        limitsLayout.add(0, 0, this.lengthPanel, FormAlignment.NORTHWEST);
        limitsLayout.add(0, 0, this.rangePanel, FormAlignment.NORTHWEST);
        limitsLayout.setHideMode(FormLayout.HideMode.REMOVE_NOTHING);

        // FixValuePanel
        final InnerFormPanel fixValuesPanel = new InnerFormPanel();
        FormLayout fixValuesLayout = FormLayout.createEmbeddedDefault(fixValuesPanel);
        fixValuesLayout.add(0, 0, fixValuesEditor, FormAlignment.BOTH_FILL);
        fixValuesLayout.add(0, 1, displayNameBox, FormAlignment.WEST);

        // The message label and the constraint combo share cell (0,0), and limitsPanel and
        // fixValuesPanel share row 1 across two columns. refreshView never shows the message
        // together with the combo, and it never shows range widgets and fixed-value widgets at
        // once.
        layout.add(0, 0, messageLabel, FormAlignment.NORTHWEST);
        layout.add(0, 0, constraintSelection, FormAlignment.NORTHWEST);
        layout.add(0, 1, 2, 1, limitsPanel);
        layout.add(0, 1, 2, 1, fixValuesPanel);
        layout.setHideMode(FormLayout.HideMode.REMOVE_NOTHING);

        // Listeners are registered before the stored configuration is loaded into the unbound
        // checkboxes.
        registerListeners();
        loadConfig();

        // The first refresh is queued on the Swing event thread, so it runs after the current
        // event task, and with it this constructor, has finished.
        SwingUtilities.invokeLater(this::refreshView);
    }

    /**
     * A single ConfigActionListener serves all checkboxes and tells them apart by event source.
     * The constraint combo has its own listener, and the model listener reacts to a new base type.
     */
    private void registerListeners() {
        final ConfigActionListener l = new ConfigActionListener();
        final ConstraintSelectionListener dropListener = new ConstraintSelectionListener();
        constraintSelection.addActionListener(dropListener);
        minCheckBox.addActionListener(l);
        maxCheckBox.addActionListener(l);
        displayNameBox.addActionListener(l);
        // When "baseDataTypeKey" changes, the previous type's configuration is cleared and
        // reloaded, and only then is visibility recomputed for the new type.
        sectionModel.getPropertyChangeFacade().addPropertyChangeListener(
                "baseDataTypeKey",
                e -> {
                    onBaseTypeChanged();
                    refreshView();
                    }
        );
    }

    /**
     * Returns every stored constraint setting to its default. Length becomes null and fill-blanks
     * false, min and max become the user-defined type's NIL (or null when no type is chosen), and
     * all four min/max checkboxes are unticked. The fixed-value list is emptied and display names
     * are switched off.
     */
    private void resetConfig() {
        fillBlanksBox.setSelected(false);
        sectionModel.set("lengthKey", null);
        sectionModel.set("shouldFillWithBlanksKey", false);

        UserDefinedDataType dataType = getUserDefinedDataType(sectionModel);
        minCheckBox.setSelected(false);
        minInclusiveBox.setSelected(false);
        sectionModel.set("minValueKey", dataType == null ? null : dataType.NIL());
        maxCheckBox.setSelected(false);
        maxInclusiveBox.setSelected(false);
        sectionModel.set("maxValueKey", dataType == null ? null : dataType.NIL());

        // The list model is cleared in place and fires a change, then the key is set to an empty
        // list.
        fixValuesModel.clearList();
        sectionModel.set("fixValuesKey", Collections.emptyList());
        displayNameBox.setSelected(false);
        fixValuesModel.clearDisplayNames();
        sectionModel.set("hasFixValueDisplayNameKey", false);
    }

    /**
     * Sets the unbound min/max checkboxes: each is ticked only when a type is chosen and its
     * stored value is non-null and not NIL. The inclusive and display-name keys are unboxed
     * directly, so they must hold non-null Booleans or a NullPointerException follows.
     */
    private void loadConfig() {
        UserDefinedDataType dataType = getUserDefinedDataType(sectionModel);

        Data min = (Data) sectionModel.get("minValueKey");
        minCheckBox.setSelected(dataType != null && (min != null) && !min.isNIL());
        minInclusiveBox.setSelected((Boolean) sectionModel.get("constraintMinInclusive"));

        Data max = (Data) sectionModel.get("maxValueKey");
        maxCheckBox.setSelected(dataType != null && (max != null) && !max.isNIL());
        maxInclusiveBox.setSelected((Boolean) sectionModel.get("constraintMaxInclusive"));

        displayNameBox.setSelected((Boolean) sectionModel.get("hasFixValueDisplayNameKey"));
    }

    /**
     * Recomputes visibility. The tab is editable when the base type is Unicode text or naturally
     * ordered but not Bool. Example: with RANGE selected and a naturally ordered, non-Unicode
     * base, only the min/max labels and checkboxes appear, and each value field with its inclusive
     * box appears once its checkbox is ticked.
     */
    private void refreshView() {
        UserDefinedDataType dataType = getUserDefinedDataType(sectionModel);
        boolean isUnicodeType = isUnicode(dataType);
        boolean isVarCharType = isVarChar(dataType);
        boolean isNaturalOrdered = isNaturalOrdered(dataType);
        boolean editable = isUnicodeType || isNaturalOrdered;

        final boolean minMaxAllowed = isNaturalOrdered;

        // A type that cannot be configured, including no type at all, shows only the explanatory
        // message.
        if (!editable) {
            hideAll();
            messageLabel.setVisible(true);
        } else {

            // distinguish between Unicode and other constraint types
            messageLabel.setVisible(false);

            constraintSelection.setVisible(true);
            constraintSelection.setUsable(true);

            // Length label and field appear only for Unicode bases under RANGE; the fill-blanks
            // box needs a VarChar base.
            lengthLabel.setVisible(constraintSelection.getCellEditorValue() == UserDefinedDataTypeElement.Constraint.RANGE && isUnicodeType);

            minLabel.setVisible(constraintSelection.getCellEditorValue() == UserDefinedDataTypeElement.Constraint.RANGE && minMaxAllowed);
            minCheckBox.setVisible(constraintSelection.getCellEditorValue() == UserDefinedDataTypeElement.Constraint.RANGE && minMaxAllowed);
            maxLabel.setVisible(constraintSelection.getCellEditorValue() == UserDefinedDataTypeElement.Constraint.RANGE && minMaxAllowed);
            maxCheckBox.setVisible(constraintSelection.getCellEditorValue() == UserDefinedDataTypeElement.Constraint.RANGE && minMaxAllowed);

            fillBlanksBox.setVisible(constraintSelection.getCellEditorValue() == UserDefinedDataTypeElement.Constraint.RANGE && isVarCharType);
            lengthField.setVisible(constraintSelection.getCellEditorValue() == UserDefinedDataTypeElement.Constraint.RANGE && isUnicodeType);

            // A value field and its inclusive box also need their min or max checkbox to be
            // ticked.
            minValueField.setVisible(constraintSelection.getCellEditorValue() == UserDefinedDataTypeElement.Constraint.RANGE && minMaxAllowed && minCheckBox.isSelected());
            maxValueField.setVisible(constraintSelection.getCellEditorValue() == UserDefinedDataTypeElement.Constraint.RANGE && minMaxAllowed && maxCheckBox.isSelected());
            minInclusiveBox.setVisible(constraintSelection.getCellEditorValue() == UserDefinedDataTypeElement.Constraint.RANGE && minMaxAllowed && minCheckBox.isSelected());
            maxInclusiveBox.setVisible(constraintSelection.getCellEditorValue() == UserDefinedDataTypeElement.Constraint.RANGE && minMaxAllowed && maxCheckBox.isSelected());

            displayNameBox.setVisible(constraintSelection.getCellEditorValue() == UserDefinedDataTypeElement.Constraint.VALUE);
            fixValuesEditor.setVisible(constraintSelection.getCellEditorValue() == UserDefinedDataTypeElement.Constraint.VALUE);

            // Under VALUE the list model fires a change so the editor re-reads its rows and its
            // column count, which depends on the display-name flag.
            if (constraintSelection.getCellEditorValue() == UserDefinedDataTypeElement.Constraint.VALUE) {
                fixValuesModel.fireModelChanged();
            }
        }
    }

    /**
     * Hides every widget, the message label included, so callers can show only the subset they
     * need.
     */
    private void hideAll() {
        messageLabel.setVisible(false);
        constraintSelection.setVisible(false);
        lengthLabel.setVisible(false);
        lengthField.setVisible(false);
        fillBlanksBox.setVisible(false);
        minLabel.setVisible(false);
        minCheckBox.setVisible(false);
        maxLabel.setVisible(false);
        maxCheckBox.setVisible(false);
        minValueField.setVisible(false);
        maxValueField.setVisible(false);
        minInclusiveBox.setVisible(false);
        maxInclusiveBox.setVisible(false);
        displayNameBox.setVisible(false);
        fixValuesEditor.setVisible(false);
    }

    /**
     * Bool is checked by type equality after the NIL-class test, so a Bool base always leads to
     * the message-only view.
     */
    private boolean isNaturalOrdered(UserDefinedDataType dataType) {
        return dataType != null && getBaseNil(dataType) instanceof NaturalOrderedData &&
                // Bool is not configurable within UserDefinedDataType
                !Util.equals(dataType.getBaseDataType(), Bool.TYPE);
    }

    private boolean isUnicode(UserDefinedDataType dataType) {
        return dataType != null && getBaseNil(dataType) instanceof UnicodeData;
    }

    private boolean isVarChar(UserDefinedDataType dataType) {
        return dataType != null && getBaseNil(dataType) instanceof VarChar;
    }

    /**
     * Requires a non-null dataType; all three type checks test for null before calling it.
     */
    private Data getBaseNil(UserDefinedDataType dataType) {
        return dataType.getBaseDataType().NIL();
    }

    /**
     * Reset runs before load, so the reloaded min/max checkboxes see the NIL values and come out
     * unticked.
     */
    private void onBaseTypeChanged() {
        // discard the configuration of the previous base type
        resetConfig();
        loadConfig();
    }

    // =========================== LISTENER CLASSES ==================================

    private final class ConstraintSelectionListener implements ActionListener {

        /**
         * Recomputes visibility for the newly chosen constraint and then clears all stored
         * settings, so switching between RANGE and VALUE discards limits and fixed values entered
         * before.
         */
        @Override
        public void actionPerformed(final ActionEvent e) {
            refreshView();
            resetConfig();
        }
    }

    /**
     * Handles the checkboxes according to event source and always ends with a refresh, so
     * visibility follows the new state.
     */
    private final class ConfigActionListener implements ActionListener {

        @Override
        public void actionPerformed(final ActionEvent e) {
            if (e.getSource() == fillBlanksBox) {
                sectionModel.set("shouldFillWithBlanksKey", fillBlanksBox.isSelected());
            } else if (e.getSource() == minCheckBox) {
                UserDefinedDataType dataType = getUserDefinedDataType(sectionModel);
                Data defaultValue;
                // With no type chosen, Int32.NIL is stored as the placeholder value.
                if (dataType == null) {
                    defaultValue = Int32.NIL;
                } else {
                    DataType baseType = dataType.getBaseDataType();
                    // With a numeric base and the box just ticked, the stored minimum becomes that
                    // type's zero. Unticking it, or any non-numeric base, stores the base NIL,
                    // which loadConfig reads as "no minimum". Every toggle also resets the
                    // inclusive flag to false.
                    defaultValue = baseType instanceof NumericData.NumericDataType && minCheckBox.isSelected() ?
                            ((NumericData.NumericDataType)baseType).zero() : baseType.NIL();
                }
                sectionModel.set("minValueKey", defaultValue);
                sectionModel.set("constraintMinInclusive", false);
            } else if (e.getSource() == maxCheckBox) {
                UserDefinedDataType dataType = getUserDefinedDataType(sectionModel);
                Data defaultValue;
                if (dataType == null) {
                    defaultValue = Int32.NIL;
                } else {
                    DataType baseType = dataType.getBaseDataType();
                    // Same rule as for the minimum: zero of a numeric base when ticked, otherwise
                    // the base NIL, and the inclusive flag is cleared.
                    defaultValue = baseType instanceof NumericData.NumericDataType && maxCheckBox.isSelected() ?
                            ((NumericData.NumericDataType)baseType).zero() : baseType.NIL();
                }
                sectionModel.set("maxValueKey", defaultValue);
                sectionModel.set("constraintMaxInclusive", false);
            } else if (e.getSource() == displayNameBox) {
                // Unticking blanks every entry's display name; ticking only fires a change so the
                // editor picks up the second column.
                if (!displayNameBox.isSelected()) {
                    fixValuesModel.clearDisplayNames();
                } else {
                    fixValuesModel.fireModelChanged();
                }
                sectionModel.set("hasFixValueDisplayNameKey", displayNameBox.isSelected());

            }
            refreshView();
        }
    }

    /**
     * Presents the FixValueEntry list stored under "fixValuesKey" to the ListEditor. Column 0
     * holds the value, and column 1, shown only while display names are enabled, holds the display
     * name.
     */
    private static class FixValueListModel extends AbstractPanelModelListEditorModel<UserDefinedDataTypeElement.FixValueEntry> {
        private static final LNTableCellType valueCellType = new LNTableCellType("valueCellType");
        /**
         * These formats are static and so shared by all instances. The display-name editor is
         * replaced in each constructor, and the value editor is replaced every time
         * createValueFormat is called.
         */
        private static final LNCellFormat valueFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat();
        private static final LNCellFormat displayNameFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat();

        private final PanelModel panelModel;

        private FixValueListModel(DOMDPSectionModel sectionModel) {
            super(sectionModel, 0, "fixValuesKey", new String[0]);
            this.panelModel = sectionModel;
            displayNameFormat.setCellEditor(new StringField());
        }

        @Override
        public int getColumnCount() {
            // Two columns while "hasFixValueDisplayNameKey" is true, otherwise one; the key must
            // hold a non-null Boolean.
            return (Boolean) panelModel.get("hasFixValueDisplayNameKey") ? 2 : 1;
        }

        @Override
        public void insertRow(int index, Object value) {
            // New rows hold the input converted to the current user-defined type and an empty
            // display name.
            getList().add(index, new UserDefinedDataTypeElement.FixValueEntry(DataUtil.convertValue(getUserDefinedDataType(panelModel), value), ""));
            fireModelChanged();
        }

        @Override
        public Object getValue(int row, int col) {
            final UserDefinedDataTypeElement.FixValueEntry el = (UserDefinedDataTypeElement.FixValueEntry) getList().get(row);
            // Column 0 returns a displayable form of the value; any other column returns the
            // display name.
            return col == 0 ? DataUtil.toDisplayableFieldValue(el.getFixValue().getDataType(), el.getFixValue()) : el.getDisplayName();
        }

        @Override
        public void setValue(int row, int col, Object value) {
            final UserDefinedDataTypeElement.FixValueEntry el = (UserDefinedDataTypeElement.FixValueEntry) getList().get(row);
            if (col == 0) {
                // Value input is converted to the current user-defined type; any other column
                // expects a String.
                el.setFixValue(DataUtil.convertValue(getUserDefinedDataType(panelModel), value));
            } else {
                el.setDisplayName((String) value);
            }
            fireModelChanged();
        }

        @Override
        public LNCellFormat getCellFormat(int row, int col) {
            // The value editor is rebuilt on each request so it matches the base type chosen at
            // that moment.
            return col == 0 ? createValueFormat() : displayNameFormat;
        }

        @Override
        public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
            return createValueFormat();
        }

        @Override
        public LNTableCellType getCellTypeForMasterColumnInEmptyRow() {
            return valueCellType;
        }

        @Override
        public LNTableCellType getCellType(int row, int col) {
            return col == 0 ? valueCellType : LNTableCellType.STRING_CELL_TYPE;
        }

        @NotNull
        @Override
        public Data getColumnLabel(int row, int col) {
            return row == 0 ? UIText.DE("Wert") : UIText.DE("Anzeigename");
        }

        @Override
        protected void fireModelChanged() {
            super.fireModelChanged();
        }

        private LNCellFormat createValueFormat() {
            // createValueField returns null when no type is chosen or the base type has no
            // matching editor, and that null becomes the format's editor.
            valueFormat.setCellEditor(createValueField(panelModel));
            return valueFormat;
        }

        @SuppressWarnings("unchecked")
        private void clearDisplayNames() {
            // The untyped list is cast through a raw List so its entries can be read as
            // FixValueEntry; the cast is unchecked.
            for (UserDefinedDataTypeElement.FixValueEntry el : (List<UserDefinedDataTypeElement.FixValueEntry>) (List) getList()) {
                el.setDisplayName("");
            }
            fireModelChanged();
        }

        private void clearList() {
            getList().clear();
            fireModelChanged();
        }
    }

}
