/*
 * Configuration tab of the fixed-width text transformer's detail panel. It lets the user pick the
 * input text column, edit the list of fixed-width fields, and set the decimal separator, the
 * thousands separator and the date format. Each widget is bound to a named property of the shared
 * section model, so edits go to the model and not to fields of this tab. The constructor creates
 * every widget first and then calls layoutComponents, which places them in a two-column form of
 * five rows with captions on the left.
 */
package com.calnolio.common.dom.script.sections.pipeline.transformers.fixedwidthtexttransformer;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.panelwidgets.PanelStringField;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.field.LNFormattedTextField;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;

import java.awt.Dimension;
import java.util.List;

import javax.swing.SwingConstants;

import ln.base_data.Data;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.source.api.Date;

import org.jetbrains.annotations.NotNull;

import static ln.base_data.i18n.UIText.DE;

final class ConfigTab extends DOMDPSectionTab
{
    private final ListSelectionField inputColumnSelector;
    private final ListEditor fieldListEditor;
    private final PanelStringField decimalSeparatorField;
    private final PanelStringField thousandsSeparatorField;
    private final ListSelectionField dateFormatSelector;


    public ConfigTab(DOMUIContext context, DOMDPSectionModel model)
    {

        // The selectable columns come from the model's inputColumnList property, which is read
        // once when the tab is built.
        PanelComboBoxModel inputColumnCBM = new PanelComboBoxModel(model, "inputColumn");
        inputColumnCBM.setItemList((List) model.get("inputColumnList"));

        inputColumnSelector = new ListSelectionField(inputColumnCBM);
        inputColumnSelector.activate();

        // Row order decides each field's start position, which FieldRowListModel derives from the
        // list, and moving rows is turned off.
        fieldListEditor = new ListEditor(new FieldRowListModel(context, model));
        fieldListEditor.setMoveAvailable(false);

        // Both separator fields use the very small number field width and are centred in
        // layoutComponents.
        decimalSeparatorField = new PanelStringField(model, "decimalSeperator", LNFormattedTextField.WIDTH_VERY_SMALL_NUMBER_FIELD);
        thousandsSeparatorField = new PanelStringField(model, "thousandsGroupMarker", LNFormattedTextField.WIDTH_VERY_SMALL_NUMBER_FIELD);

        PanelComboBoxModel dateFormatCBM = new PanelComboBoxModel(model, "dateFormat");
        dateFormatCBM.setItemList(Date.Format.values());

        dateFormatSelector = new ListSelectionField(dateFormatCBM);
        dateFormatSelector.activate();

        layoutComponents();
    }

    @Override
    @NotNull
    public Symbol getSymbol()
    {
        return Symbol.NIL;
    }

    @Override
    public Data getTabName()
    {
        return DE("Konfiguration");
    }

    @Override
    protected Data getTooltip()
    {
        return Text.NIL;
    }

    /**
     * Left empty; the tab itself registers nothing that needs undoing.
     */
    @Override
    protected void kill()
    {

    }

    private void layoutComponents()
    {
        decimalSeparatorField.setHorizontalAlignment(SwingConstants.CENTER);
        thousandsSeparatorField.setHorizontalAlignment(SwingConstants.CENTER);

        // Keeps the column selector at least 100 pixels wide while it keeps its own minimum
        // height.
        inputColumnSelector.setMinimumSize(new Dimension(100, inputColumnSelector.getMinimumSize().height));

        add(0, 0, LNLabel.createCaption(DE("Textspalte:")), FormLayout.LABEL_WEST);
        add(1, 0, inputColumnSelector, FormLayout.WEST);

        add(0, 1, LNLabel.createCaption(DE("Felder:")), FormLayout.LABEL_WEST);
        add(1, 1, fieldListEditor, FormLayout.HORIZONTAL_FILL);

        add(0, 2, LNLabel.createCaption(DE("Dezimaltrennzeichen:")), FormLayout.LABEL_WEST);
        add(1, 2, decimalSeparatorField);

        add(0, 3, LNLabel.createCaption(DE("Tausendertrennzeichen")), FormLayout.LABEL_WEST);
        add(1, 3, thousandsSeparatorField);

        add(0, 4, LNLabel.createCaption(DE("Format von Datumswerten:")), FormLayout.LABEL_WEST);
        add(1, 4, dateFormatSelector);


        // The field list is the component that takes spare space and the one that is shrunk when
        // space runs short.
        addColToFillIfSpaceAvailable(fieldListEditor);
        setColToCrunchIfNecessary(fieldListEditor, 10);
    }
}
