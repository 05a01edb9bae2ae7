/*
 * Builds the row for the timer's amount and unit. A data field is bound to "timerTimeValue" and a
 * list selection field to "timerTimeUnit", and both sit in one inner form panel. The row caption
 * listens to the "timerRepetitive" property that the repetition row writes into the same section
 * model. The same fields are therefore captioned as an interval or as a delay.
 */
package com.calnolio.common.ide.nodes.ui.timerrows;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.timer.TimerNode;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultActivatableComponent;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.util.Arrays;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;

/**
 * Row for setting the timer value and unit.
 */
public class TimerTimingRowBuilder implements RowBuilder {

    @Override
    public void create(IDERowPanel panel, IDEContext context, IDEDPSectionModel model) {
        InnerFormPanel formPanel = new InnerFormPanel();
        FormLayout layout = FormLayout.createEmbeddedDefault(formPanel);

        PanelDataField textField = new PanelDataField(context);
        textField.setModelAndKey(model, "timerTimeValue");
        layout.add(0, 0, textField);

        // values() returns the constants in declaration order, and the unit choices follow that
        // order.
        List<TimerNode.TimeUnit> timeUnits = Arrays.asList(TimerNode.TimeUnit.values());
        PanelComboBoxModel comboBoxModel = new PanelComboBoxModel(model, "timerTimeUnit");
        ListSelectionField comboBox = new ListSelectionField(comboBoxModel);
        comboBoxModel.setItemList(timeUnits);
        layout.add(1, 0, comboBox);

        LNLabel caption = LNLabel.createCaption(UIText.DE("Intervall:"));
        // Size the label for the longer caption so it keeps its size when the text changes
        caption.setPreferredSize(LNLabel.createCaption(UIText.DE("Verzögerung:")).getPreferredSize());
        // The listener compares the new value against the Bool.TRUE constant by identity. Any
        // other new value, including null, switches the caption to the delay text. Until the
        // property first changes, the caption keeps the interval text it was created with.
        model.getPropertyChangeFacade().addPropertyChangeListener("timerRepetitive", e -> {
            if (e.getNewValue() == Bool.TRUE) {
                caption.setText(UIText.DE("Intervall:"));
            } else {
                caption.setText(UIText.DE("Verzögerung:"));
            }
        });
        // The activatable component gets the whole form panel plus the combo box, and the row
        // fills in both directions.
        panel.addRow(caption, new DefaultActivatableComponent(formPanel, comboBox), FormAlignment.BOTH_FILL);
    }

}
