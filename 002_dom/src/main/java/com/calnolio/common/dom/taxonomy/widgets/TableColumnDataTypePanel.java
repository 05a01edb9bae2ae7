/*
 * Edits the data-type settings of a table column. Every widget is bound to a key of the
 * TableColumnElementPanelModel, and the widgets sit in a form grid with a formula panel below it.
 * Widgets are shown or hidden from the current column type and data type. One property listener on
 * keyColumnType and keyDataType refreshes the data-type choices when the column type changes and
 * recomputes visibility on either change. The nested validator limits formula variables to concept
 * elements, selectable lists and columns of the table that is currently selected in the DOM
 * section.
 */
package com.calnolio.common.dom.taxonomy.widgets;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.section.DOMNavigationPoint;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.EnumElement;
import com.calnolio.common.dom.taxonomy.elements.EnumRootElement;
import com.calnolio.common.dom.taxonomy.elements.Properties.PropertyEnum;
import com.calnolio.common.dom.taxonomy.elements.SelectableListElement;
import com.calnolio.common.dom.taxonomy.elements.TableElement;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.common.dom.taxonomy.elements.enums.ColumnType;
import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.common.dom.taxonomy.elements.enums.DebitCreditEnum;
import com.calnolio.common.dom.taxonomy.elements.enums.DebitCreditLookAndFeelEnum;
import com.calnolio.common.dom.taxonomy.elements.enums.PeriodTypeEnum;
import com.calnolio.common.dom.taxonomy.elements.table.TableColumnElement;
import com.calnolio.common.dom.taxonomy.elements.table.TableColumnFolderElement;
import com.calnolio.common.dom.taxonomy.sections.TableColumnElementPanelModel;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.panelwidgets.PanelNaturalFormattedNumberField;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.combobox.PreferredSizePopupSizeController;
import com.calnolio.lisa.widgets.combobox.TreeSelectionField;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;
import com.calnolio.lisa.widgets.field.NaturalFormattedNumberField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;

import java.beans.PropertyChangeListener;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

public class TableColumnDataTypePanel extends InnerFormPanel implements Usable {

    private static final long serialVersionUID = 8072953098521826899L;

    private final LNLabel sumHintLabel = LNLabel.createCaption(UIText.DE("Der Wert der Summenspalte ist die Summe aller vorherigen zu aggregierenden Spalten desselben Datentyps."));

    private final PanelCheckBox subSumCheckBox = new PanelCheckBox(UIText.DE("Summe ab der vorherigen Summenspalte berechnen"));

    private final LNLabel dataTypeLabel = LNLabel.createCaption(UIText.DE("Datentyp:"));

    private final DataTypeTreeSelectionField dataTypeField;

    private final LNLabel decimalsLabel = LNLabel.createCaption(UIText.DE("Nachkommastellen:"));

    private final PanelNaturalFormattedNumberField decimalsField;

    private final LNLabel enumLabel = LNLabel.createCaption(UIText.DE("Aufzählung:"));

    private final TreeSelectionField enumField;

    private final LNHyperlink goToEnumLink = new LNHyperlink(UIText.DE("Gehe zu Aufzählung"));

    private final LNLabel periodTypeLabel = LNLabel.createCaption(UIText.DE("Periodentyp:"));

    private final SelectableListSelectionField periodTypeField;

    private final LNLabel debitCreditLabel = LNLabel.createCaption(UIText.DE("Aktivfeld/Passivfeld:"));

    private final SelectableListSelectionField debitCreditField;

    private final LNLabel lookAndFeelLabel = LNLabel.createCaption(UIText.DE("Darstellung:"));

    private final SelectableListSelectionField lookAndFeelField;

    private final FormulaPanel formulaPanel;

    private final TableColumnElementPanelModel elementModel;

    private final DOMUIContext domContext;

    private final DOMGUIController.Mode mode;

    private boolean usable = true;

    /**
     * Every widget is created before buildLayout adds it to the layout. Listeners are registered
     * after that, and updateVisibility runs last, so the first display already matches the model
     * values without waiting for a change event.
     */
    public TableColumnDataTypePanel(
            final DOMUIContext domContext,
            final TableColumnElementPanelModel elementModel,
            DOMGUIController.Mode mode) {

        this.elementModel = elementModel;
        this.domContext = domContext;
        this.mode = mode;

        // sum panel
        subSumCheckBox.setModelAndKey(elementModel, "keySubSum");
        subSumCheckBox.setFonts(LookAndFeel.FONT_STANDARD, LookAndFeel.FONT_STANDARD_BOLD);

        // data type field
        dataTypeField = new DataTypeTreeSelectionField(
                domContext,
                elementModel,
                "keyDataType",
                "keyColumnType",
                true);
        // Activation is undone in kill, which deactivates this field together with the other
        // selection fields.
        dataTypeField.activate();

        // decimals field
        decimalsField = new PanelNaturalFormattedNumberField(
                NaturalFormattedNumberField.WIDTH_VERY_SMALL_NUMBER_FIELD,
                0.0,
                10.0);
        // Binds the decimals value to keyDecimals; it is only shown for data types where
        // PropertyEnum.DECIMALS is available.
        decimalsField.setModelAndKey(elementModel, "keyDecimals");

        // enum field
        Taxonomy rootDOMNode = (Taxonomy) domContext.getCurrentDOMSection().getCurrentDOMRoot();

        // The enum tree starts at the taxonomy's EnumRootElement child. This needs the current DOM
        // root to be a Taxonomy, because the cast above throws ClassCastException for any other
        // root.
        enumField = new DOMTreeSelectionField(
                elementModel,
                "keySelectionFromEnum",
                new DOMTreeSelectionField.AbstractValidator() {

                    @Override
                    public void validateSelection(TreeSelectionFieldTreePath treeSelectionFieldTreePath)
                            throws SelectionException {

                        Object selectedObj = treeSelectionFieldTreePath.getTreePath().getLastPathComponent();

                        // Only an EnumElement at the end of the path is accepted; picking the enum
                        // root or any other node throws and shows the request to choose an
                        // enumeration.
                        if (!(selectedObj instanceof EnumElement)) {
                            throw new SelectionException(
                                    UIText.DE("Bitte wählen Sie eine Aufzählung!"));
                        }
                    }
                },
                rootDOMNode.getChildByClassType(EnumRootElement.class));

        // The enum is read from the model when the link is clicked, so navigation follows the
        // latest stored value; with no enum stored, the click does nothing.
        goToEnumLink.addActionListener(e -> {
            EnumElement selectedEnum = (EnumElement) elementModel.get("keySelectionFromEnum");
            if (selectedEnum != null) {
                domContext.navigateTo(
                        new DOMNavigationPoint(selectedEnum.getElementID(), domContext));
            }
        });

        // period type
        periodTypeField = SelectableListSelectionField.createNullableSelectableListSelectionField(
                PeriodTypeEnum.values(),
                PeriodTypeEnum.DURATION_TYPE,
                elementModel,
                "keyPeriodType");
        // Each of the three list fields is nullable, with DURATION_TYPE, DEBIT and PLUS_MINUS as
        // their empty items, so the delete key resets each field to that value. Each field's popup
        // is sized by a PreferredSizePopupSizeController built on that field.
        periodTypeField.activate();
        periodTypeField.setPopupSizeController(new PreferredSizePopupSizeController(periodTypeField));

        // debit/credit
        debitCreditField = SelectableListSelectionField.createNullableSelectableListSelectionField(
                DebitCreditEnum.values(),
                DebitCreditEnum.DEBIT,
                elementModel,
                "keyDebitCredit");
        debitCreditField.activate();
        debitCreditField.setPopupSizeController(new PreferredSizePopupSizeController(debitCreditField));

        // look&feel
        lookAndFeelField = SelectableListSelectionField.createNullableSelectableListSelectionField(
                DebitCreditLookAndFeelEnum.values(),
                DebitCreditLookAndFeelEnum.PLUS_MINUS,
                elementModel,
                "keyDebitCreditLookAndFeel");
        lookAndFeelField.activate();
        lookAndFeelField.setPopupSizeController(new PreferredSizePopupSizeController(lookAndFeelField));

        // formula panel
        FormulaVariableTreeSelectionField variableField = new FormulaVariableTreeSelectionField(
                false,
                null,
                new FormulaVariableValidator(),
                rootDOMNode.getRootElementUI(),
                rootDOMNode.getEnumRootElement());
        // The formula panel gets a variable field that uses FormulaVariableValidator, so the
        // variables that can be picked depend on the table selected at validation time, not at
        // construction.
        formulaPanel = new FormulaPanel(domContext, elementModel,
                UIText.DE("Formel:"), "keyFormula", "keyVariableHolder", mode, variableField);


        // Must follow the creation of every field above; addPropertyListeners and updateVisibility
        // then depend on the widgets already being in place.
        buildLayout();
        addPropertyListeners(elementModel);
        updateVisibility();
    }

    /**
     * Deactivates the five selection fields; the property listener added to the panel model is not
     * removed here.
     */
    public void kill() {
        dataTypeField.deactivate();
        enumField.deactivate();
        periodTypeField.deactivate();
        debitCreditField.deactivate();
        lookAndFeelField.deactivate();
    }

    /**
     * The flag is stored for isUsable and passed to every editing widget, including the formula
     * panel. Captions and the go-to-enum link are left alone, so navigation is still possible when
     * editing is off.
     */
    @Override
    public void setUsable(boolean usable) {
        this.usable = usable;
        dataTypeField.setUsable(this.usable);
        periodTypeField.setUsable(this.usable);
        subSumCheckBox.setUsable(this.usable);
        decimalsField.setUsable(this.usable);
        enumField.setUsable(this.usable);
        debitCreditField.setUsable(this.usable);
        lookAndFeelField.setUsable(this.usable);
        formulaPanel.setUsable(this.usable);
    }

    @Override
    public boolean isUsable() {
        return usable;
    }

    private void buildLayout() {

        InnerFormPanel upperPanel = new InnerFormPanel();
        FormLayout upperLayout = FormLayout.createEmbeddedDefault(upperPanel);

        // The row counter starts at 0 and is increased after each row except the last, giving
        // seven rows from the sum hint down to the look-and-feel field. Captions go in column 0
        // and widgets in column 1.
        int row = 0;

        // row 1: sum label
        upperLayout.add(0, row, 4, 1, sumHintLabel);
        ++row;

        // row 2: sum check box
        upperLayout.add(0, row, 4, 1, subSumCheckBox);
        ++row;

        // row 3: data type
        upperLayout.add(0, row, dataTypeLabel, FormAlignment.LABEL_WEST);
        upperLayout.add(1, row, 2, 1, dataTypeField);
        ++row;

        // row 4: decimals, enum
        InnerFormPanel enumPanel = new InnerFormPanel();
        // Decimals and enum widgets share one row inside a nested horizontal flow panel that has
        // no caption in column 0. Which of them appear depends on the data type through
        // updateVisibility.
        HorizontalFormFlowLayout enumPanelLayout =
                HorizontalFormFlowLayout.createEmbeddedDefault(enumPanel);
        enumPanelLayout.addColumn(decimalsLabel);
        enumPanelLayout.addColumn(decimalsField);
        enumPanelLayout.addColumn(enumLabel);
        enumPanelLayout.addColumn(enumField);
        enumPanelLayout.addColumn(goToEnumLink);

        upperLayout.add(1, row, 2, 1, enumPanel);
        ++row;

        // row 5: period type
        upperLayout.add(0, row, periodTypeLabel, FormAlignment.LABEL_WEST);
        upperLayout.add(1, row, periodTypeField);
        ++row;

        // rows 6 and 7: aktiv/passivfeld and darstellung
        upperLayout.add(0, row, debitCreditLabel, FormAlignment.LABEL_WEST);
        upperLayout.add(1, row, debitCreditField);
        ++row;

        // Last grid row; row is not increased afterwards because nothing else is added to the
        // grid.
        upperLayout.add(0, row, lookAndFeelLabel, FormAlignment.LABEL_WEST);
        upperLayout.add(1, row, lookAndFeelField);


        // outer layout
        VerticalFormFlowLayout layout = VerticalFormFlowLayout.createEmbeddedDefault(this);
        // The grid and the formula panel are stacked as fillable rows; the formula panel is only
        // visible for formula columns.
        layout.addFillableRow(upperPanel);
        layout.addFillableRow(formulaPanel);
    }

    /**
     * The same lambda is registered for both keys. dataTypeField.update runs only on column-type
     * changes, since the data-type field was built with keyColumnType. Visibility is recomputed
     * after either change.
     */
    private void addPropertyListeners(PanelModel panelModel) {

        PropertyChangeListener pcl = e -> {
            if (e.getPropertyName().equals("keyColumnType")) {
                dataTypeField.update();
            }
            updateVisibility();
        };

        panelModel.getPropertyChangeFacade().addPropertyChangeListener("keyColumnType", pcl);
        panelModel.getPropertyChangeFacade().addPropertyChangeListener("keyDataType", pcl);
    }

    /**
     * Both values are read fresh from the model. columnType is used without a null check, so
     * keyColumnType has to hold a value whenever this runs.
     */
    private void updateVisibility() {

        DataType dataType = (DataType) elementModel.get("keyDataType");
        ColumnType columnType = (ColumnType) elementModel.get("keyColumnType");

        updateSumVisibility(columnType);
        updateDecimalsVisibility(dataType);
        updateEnumVisibility(dataType);
        // The link's visibility is recomputed only when keyColumnType or keyDataType changes or at
        // construction, because no listener is registered for keySelectionFromEnum.
        updateEnumLinkVisibility(dataType);
        updateDebitCreditVisibility(dataType);
        updateFormulaVisibility(columnType);
    }

    private void updateSumVisibility(ColumnType columnType) {
        sumHintLabel.setVisible(columnType.isSum());
        subSumCheckBox.setVisible(columnType.isSum());
    }

    private void updateDecimalsVisibility(DataType dataType) {
        boolean available = isDecimalsAvailable(dataType);
        decimalsLabel.setVisible(available);
        decimalsField.setVisible(available);
    }

    private void updateEnumVisibility(DataType dataType) {
        boolean available = isEnumAvailable(dataType);
        enumLabel.setVisible(available);
        enumField.setVisible(available);
    }

    private void updateEnumLinkVisibility(DataType dataType) {
        boolean available = isEnumAvailable(dataType);
        // Three conditions must all hold: the mode is a DP section, enums apply to the data type,
        // and an enum has been selected.
        goToEnumLink.setVisible(mode.isDPSection() && available
                && elementModel.get("keySelectionFromEnum") != null);
    }

    /**
     * The look-and-feel caption and field follow the debit/credit availability, because they have
     * no availability check of their own.
     */
    private void updateDebitCreditVisibility(DataType dataType) {
        boolean available = isDebitCreditAvailable(dataType);
        debitCreditLabel.setVisible(available);
        debitCreditField.setVisible(available);
        lookAndFeelLabel.setVisible(available);
        lookAndFeelField.setVisible(available);
    }

    private void updateFormulaVisibility(ColumnType columnType) {
        formulaPanel.setVisible(columnType.isFormula());
    }

    /**
     * Each availability check asks one PropertyEnum constant whether its property applies to the
     * given data type.
     */
    private boolean isDecimalsAvailable(DataType dataType) {
        return PropertyEnum.DECIMALS.isPropertyAvailable(dataType);
    }

    private boolean isEnumAvailable(DataType dataType) {
        return PropertyEnum.SELECTED_ENUM.isPropertyAvailable(dataType);
    }

    private boolean isDebitCreditAvailable(DataType dataType) {
        return PropertyEnum.DEBIT_CREDIT.isPropertyAvailable(dataType);
    }

    /**
     * A non-static inner class, so it can reach the panel's domContext when it works out the
     * current table at validation time.
     */
    private class FormulaVariableValidator extends DOMTreeSelectionField.AbstractValidator {

        @Override
        public void validateSelection(TreeSelectionFieldTreePath treeSelectionFieldTreePath)
                throws SelectionException {

            Object selectedObj = treeSelectionFieldTreePath.getTreePath().getLastPathComponent();

            boolean isVariable =
                    selectedObj instanceof ConceptElement // accepts any concept element
                            || selectedObj instanceof SelectableListElement // input-select fields
                            || isInParentTable(selectedObj); // columns of the current table

            // The message names the current table by its identifier, passed through
            // Text.safeValueOf before it replaces %1.
            if (!isVariable) {
                throw new SelectionException(UIText.textDE(
                        "Bitte wählen Sie ein Feld, ein Auswahlelement oder eine Spalte der Tabelle '%1'!")
                        .param("%1", Text.safeValueOf(getCurrentTable().getIdentifier()))
                        .build());
            }
        }

        /**
         * A column is accepted only if its parent table equals the current table; columns of other
         * tables, and columns without a parent table, are rejected.
         */
        private boolean isInParentTable(Object selectedObj) {
            if (! (selectedObj instanceof TableColumnElement)) {
                return false;
            }
            AbstractDOMNode parentTable = ((TableColumnElement) selectedObj).getParentTable();
            return parentTable != null && parentTable.equals(getCurrentTable());
        }

        /**
         * A selected column or column folder is mapped to its parent table. In every other case,
         * the selected node itself is cast to TableElement, which throws ClassCastException if it
         * is some other kind of node.
         */
        private TableElement getCurrentTable() {
            TableElement table;
            if (domContext.getCurrentDOMSection().getSelectedDOMNode() instanceof TableColumnElement) {
                table =
                        ((TableColumnElement) domContext.getCurrentDOMSection()
                                .getSelectedDOMNode()).getParentTable();
            }
            else if (domContext.getCurrentDOMSection().getSelectedDOMNode() instanceof TableColumnFolderElement) {
                table =
                        ((TableColumnFolderElement) domContext.getCurrentDOMSection()
                                .getSelectedDOMNode()).getParentTable();
            }
            else {
                table = (TableElement) domContext.getCurrentDOMSection()
                        .getSelectedDOMNode();
            }
            return table;
        }

    }

}
