/*
 * Builds one IDE section row holding two radio buttons that are both bound to the section model
 * key "timerRepetitive", one with Bool.TRUE and the other with Bool.FALSE. A Swing ButtonGroup
 * couples the buttons. They sit in an inner form panel that is added as the row's main component
 * and fills the row horizontally.
 */
package com.calnolio.common.ide.nodes.ui.timerrows;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.lisa.panelwidgets.PanelRadioButtonModel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;

import javax.swing.ButtonGroup;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;

/**
 * Radio buttons to determine whether the task is executed after the time has passed, or repetitively.
 */
public class TimerRepetitionRowBuilder implements RowBuilder {

    @Override
    public void create(IDERowPanel panel, IDEContext context, IDEDPSectionModel model) {
        InnerFormPanel formPanel = new InnerFormPanel();
        FormLayout layout = FormLayout.createEmbeddedDefault(formPanel);

        // Both radio models use the same key and differ only in the value their button stands for,
        // so the value stored under "timerRepetitive" depends on which button is selected.
        PanelRadioButtonModel repetitiveModel = new PanelRadioButtonModel(model, "timerRepetitive", Bool.TRUE);
        PanelRadioButtonModel singleTriggerModel = new PanelRadioButtonModel(model, "timerRepetitive", Bool.FALSE);
        LNRadioButton repetitiveButton = new LNRadioButton(UIText.DE("Aufgabe wiederholt ausführen"), repetitiveModel);
        LNRadioButton singleTriggerButton = new LNRadioButton(UIText.DE("Aufgabe einmal mit Verzögerung ausführen"), singleTriggerModel);
        // The ButtonGroup lets at most one of the two buttons be selected, so selecting one
        // deselects the other.
        ButtonGroup bg = new ButtonGroup();
        bg.add(repetitiveButton);
        bg.add(singleTriggerButton);

        layout.add(0, 1, repetitiveButton);
        layout.add(0, 2, singleTriggerButton);

        // The null caption leaves the row without a label.
        panel.addRow(null, new DefaultMainComponent(formPanel), FormAlignment.HORIZONTAL_FILL);
    }

}
