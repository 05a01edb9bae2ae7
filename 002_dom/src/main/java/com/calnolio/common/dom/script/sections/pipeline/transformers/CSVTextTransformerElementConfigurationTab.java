/*
 * Configuration tab for the CSV text transformer with two bound inputs: a column chooser writing
 * the model's "inputColumn" key from the choices under "inputColumnList", and a number field
 * writing "firstDataRow". Both widgets are built and bound in the constructor, then laid out on a
 * form grid.
 */
package com.calnolio.common.dom.script.sections.pipeline.transformers;

import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.panelwidgets.PanelFormattedNumberField;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.field.LNFormattedTextField;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

public class CSVTextTransformerElementConfigurationTab extends DOMDPSectionTab {
    private final PanelFormattedNumberField firstDataRowField;
    private final ListSelectionField inputColumnField;

    public CSVTextTransformerElementConfigurationTab(final DOMDPSectionModel dpSectionModel) {
        // The lower bound of 1.0 keeps the first data row at 1 or above, while Double.MAX_VALUE
        // leaves no practical upper limit.
        firstDataRowField = new PanelFormattedNumberField(LNFormattedTextField.WIDTH_VERY_SMALL_NUMBER_FIELD, 1.0, Double.MAX_VALUE);
        firstDataRowField.setModelAndKey(dpSectionModel, "firstDataRow");

        PanelComboBoxModel inputColumnModel = new PanelComboBoxModel(dpSectionModel, "inputColumn");
        //noinspection unchecked
        inputColumnModel.setItemList((List<Data>)dpSectionModel.get("inputColumnList"));
        inputColumnField = new ListSelectionField(inputColumnModel);
        inputColumnField.activate();

        buildLayout();
    }

    @Override
    public @NotNull Symbol getSymbol() {
        return Symbol.NIL;
    }

    @Override
    public Data getTabName() {
        return UIText.DE("Konfiguration");
    }

    @Override
    protected Data getTooltip() {
        return Text.NIL;
    }

    @Override
    protected void kill() {
    }

    /**
     * Two rows on a form grid: captions in column 0, the column chooser spanning columns 1 and 2
     * on row 0, and the number field west-aligned in column 1 on row 1.
     */
    private void buildLayout()
    {
        add(0, 0, LNLabel.createCaption(UIText.DE("Textspalte:")), FormLayout.LABEL_WEST);
        add(1, 0, 2, 1, inputColumnField);

        add(0, 1, LNLabel.createCaption(UIText.DE("Erste einzulesende Zeile:")), FormLayout.LABEL_WEST);
        add(1, 1, firstDataRowField, FormLayout.WEST);
    }
}
