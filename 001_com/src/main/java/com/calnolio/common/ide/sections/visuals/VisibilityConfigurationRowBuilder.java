/*
 * Builds the form row that sets a component's visibility either as a fixed boolean value or as a
 * reference to a boolean field node. Two grouped radio buttons sit in the left column of a two-row
 * grid, each beside its editor in the right column. Selecting a button shows its editor, hides the
 * other one and clears the other editor's model key. The initial selection follows whether the
 * model already holds a node reference, and the finished grid is added to the row under a caption.
 */
package com.calnolio.common.ide.sections.visuals;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.common.ide.util.IDEPredicates;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.awt.event.ItemEvent;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;

public class VisibilityConfigurationRowBuilder implements RowBuilder {

    @Override
    public void create(IDERowPanel rowPanel, IDEContext ideContext, IDEDPSectionModel ideModel) {

        InnerFormPanel panel = new InnerFormPanel();
        FormLayout formLayout = FormLayout.createEmbeddedDefault(panel);

        LNRadioButton radioValue = new LNRadioButton(UIText.DE("Wert"));
        LNRadioButton radioRef = new LNRadioButton(UIText.DE("Referenz"));

        PanelDataField dfValue = new PanelDataField(ideContext,
                UserDefinedDataType.valueOf(Bool.TYPE));

        // The value editor reads and writes the model key "visualVisible", which is the key the
        // reference listener resets.
        dfValue.setModelAndKey(ideModel, "visualVisible");

        // The reference editor only offers field nodes whose resolved data type is Bool.TYPE, and
        // it stores the choice under "visualVisibleNodeReference".
        NodeReferencePanel nrpVisible = new NodeReferencePanel.Builder(
                NodeReferencePanel.NodeReferencePanelMode.MANDATORY, NodeClassType.FIELD)
                        .modelAndKey(ideModel, "visualVisibleNodeReference")
                        .nodeClasses(IDEFieldNode.class)
                        .nodeConstraint(IDEPredicates.filterDataType(
                                ideContext.getExternalAccessManager().getNodeResolver(),
                                Bool.TYPE))
                        .build(ideContext);

        // give the radio buttons the minimum height of the components beside them
        radioValue.setMinimumHeightLike(dfValue);
        radioRef.setMinimumHeightLike(nrpVisible);

        // add components and grouping

        LNSwingUtilities.groupRadioButtons(radioValue, radioRef);

        // Column 0 holds the radio buttons and column 1 their editors; row 0 is the value mode and
        // row 1 the reference mode.
        formLayout.add(0, 0, radioValue);
        formLayout.add(1, 0, dfValue);

        formLayout.add(0, 1, radioRef);
        formLayout.add(1, 1, nrpVisible);

        // logics

        radioValue.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                dfValue.setVisible(true);
                nrpVisible.setVisible(false);
                // The reference is dropped so the model never keeps it beside a fixed value; the
                // initial selection below reads only this key, so a stale reference would reopen
                // the row in reference mode.
                ideModel.set("visualVisibleNodeReference", null);
            }
        });

        radioRef.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                dfValue.setVisible(false);
                nrpVisible.setVisible(true);
                // The fixed value is reset to Bool.NIL so an old value is not kept alongside the
                // reference.
                ideModel.set("visualVisible", Bool.NIL);
            }
        });

        // init defaults
        IDEFieldNode model = (IDEFieldNode) ideModel.getValue("visualVisibleNodeReference");
        // Selection happens after the listeners are registered, so the listener of the chosen
        // button hides the other editor. For example, a null reference selects value mode and
        // hides the reference panel, while an existing reference resets "visualVisible" to
        // Bool.NIL.
        if (model == null) {
            radioValue.setSelected(true);
        } else {
            radioRef.setSelected(true);
        }

        // add rows

        rowPanel.addRow(LNLabel.createCaption(UIText.DE("Sichtbarkeit:")),
                new DefaultMainComponent(panel), FormAlignment.WEST);

    }

}
