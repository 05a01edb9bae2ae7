/*
 * Builds one properties row for a node's horizontal and vertical alignment, and a matching nested
 * context-menu list. create binds four radio buttons per axis to the section model under
 * "keyHorizontalAlignmentType" or "keyVerticalAlignmentType", each button standing for one
 * alignment value. It then places both axes in a two-row grid inside a single row of the panel.
 * fillUserActionList builds menu actions that write the same two keys through
 * RadioButtonUserAction, so the panel and the menu edit the same node properties. Both present the
 * options in the order fill, near edge, centre, far edge.
 */
package com.calnolio.common.ide.nodes.ui.layoutingrows;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.panelwidgets.PanelRadioButtonModel;
import com.calnolio.lisa.useraction.UserAction;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;

import javax.swing.ButtonGroup;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import calnolio.api.dashboard.HorizontalAlignment;
import calnolio.api.dashboard.VerticalAlignment;

import org.jetbrains.annotations.NotNull;

/**
 * A {@link RowBuilder} which adds a row for the alignment option of a node.
 */
final class AlignmentRowBuilder implements RowBuilder {

    @Override
    public void create(IDERowPanel rowPanel, IDEContext context, IDEDPSectionModel model) {
        LNLabel labelAlignment = LNLabel.createCaption(UIText.DE("Ausrichtung:"));
        LNLabel labelHorizontal = LNLabel.createCaption(UIText.DE("Horizontal:"));
        LNLabel labelVertical = LNLabel.createCaption(UIText.DE("Vertikal:"));
        LNRadioButton radioHorizontalFill = new LNRadioButton(UIText.DE("Füllen"));
        LNRadioButton radioHorizontalLeft = new LNRadioButton(UIText.DE("Links"));
        LNRadioButton radioHorizontalRight = new LNRadioButton(UIText.DE("Rechts"));
        LNRadioButton radioHorizontalCenter = new LNRadioButton(UIText.DE("Zentriert"));
        LNRadioButton radioVerticalFill = new LNRadioButton(UIText.DE("Füllen"));
        LNRadioButton radioVerticalTop = new LNRadioButton(UIText.DE("Oben"));
        LNRadioButton radioVerticalBottom = new LNRadioButton(UIText.DE("Unten"));
        LNRadioButton radioVerticalCenter = new LNRadioButton(UIText.DE("Mittig"));

        // The buttons get their models before they are laid out, so each one is tied to its
        // alignment value under the shared key from the start.
        setVerticalAlignmentModels(model, radioVerticalFill, radioVerticalTop, radioVerticalBottom, radioVerticalCenter);
        setHorizontalAlignmentModels(model, radioHorizontalFill, radioHorizontalLeft, radioHorizontalRight,
                radioHorizontalCenter);

        InnerFormPanel alignmentPanel = new InnerFormPanel();
        FormLayout alignmentLayout = FormLayout.createEmbeddedDefault(alignmentPanel);

        // The first index of add is the column and the second the row: row 0 holds the horizontal
        // caption followed by Fill, Left, Center and Right in columns 1 to 4, so the centre option
        // sits before Right even though it was created after it.
        alignmentLayout.add(0, 0, labelHorizontal, FormAlignment.LABEL_WEST);
        alignmentLayout.add(1, 0, radioHorizontalFill);
        alignmentLayout.add(2, 0, radioHorizontalLeft);
        alignmentLayout.add(3, 0, radioHorizontalCenter);
        alignmentLayout.add(4, 0, radioHorizontalRight);

        // Row 1 mirrors row 0 for the vertical axis (Fill, Top, Center, Bottom), so each vertical
        // option sits under its horizontal counterpart, for example Center under Center in column
        // 3.
        alignmentLayout.add(0, 1, labelVertical, FormAlignment.LABEL_WEST);
        alignmentLayout.add(1, 1, radioVerticalFill);
        alignmentLayout.add(2, 1, radioVerticalTop);
        alignmentLayout.add(3, 1, radioVerticalCenter);
        alignmentLayout.add(4, 1, radioVerticalBottom);

        // The whole two-row grid becomes the main component of one row, with the alignment caption
        // beside it.
        rowPanel.addRow(labelAlignment, new DefaultMainComponent(alignmentPanel), FormAlignment.WEST);
    }

    @Override
    public void fillUserActionList(UserActionList actionList, IDEContext context, IDENode currentNode) {
        // The menu nests two levels deep: one "Ausrichtung" list holding a horizontal and a
        // vertical sub-list, in the same order as the panel grid.
        UserActionList alignmentList = new UserActionList(UIText.DE("Ausrichtung"));
        UserActionList horizontalList = new UserActionList(UIText.DE("Horizontal"));
        horizontalList.add(createHorizontalAlignmentAction(context, currentNode, UIText.DE("Füllen"),
                HorizontalAlignment.FILL));
        horizontalList.add(createHorizontalAlignmentAction(context, currentNode, UIText.DE("Links"),
                HorizontalAlignment.LEFT));
        horizontalList.add(createHorizontalAlignmentAction(context, currentNode, UIText.DE("Zentriert"),
                HorizontalAlignment.CENTER));
        horizontalList.add(createHorizontalAlignmentAction(context, currentNode, UIText.DE("Rechts"),
                HorizontalAlignment.RIGHT));
        alignmentList.addChildren(horizontalList);
        UserActionList verticalList = new UserActionList(UIText.DE("Vertikal"));
        verticalList.add(
                createVerticalAlignmentAction(context, currentNode, UIText.DE("Füllen"), VerticalAlignment.FILL));
        verticalList.add(createVerticalAlignmentAction(context, currentNode, UIText.DE("Oben"), VerticalAlignment.TOP));
        verticalList
                .add(createVerticalAlignmentAction(context, currentNode, UIText.DE("Mittig"), VerticalAlignment.CENTER));
        verticalList.add(
                createVerticalAlignmentAction(context, currentNode, UIText.DE("Unten"), VerticalAlignment.BOTTOM));
        alignmentList.addChildren(verticalList);
        // The given list receives only the single alignment list as its child, not the individual
        // actions.
        actionList.addChildren(alignmentList);
    }

    /**
     * All four button models share the key "keyVerticalAlignmentType" and differ only in the
     * VerticalAlignment value each one represents; the Fill model is created inline, but it is
     * built the same way as the other three.
     */
    private void setVerticalAlignmentModels(PanelModel model, LNRadioButton radioVerticalFill,
            LNRadioButton radioVerticalTop, LNRadioButton radioVerticalBottom, LNRadioButton radioVerticalCenter) {
        PanelRadioButtonModel buttonModelCenter = new PanelRadioButtonModel(model,
                "keyVerticalAlignmentType", VerticalAlignment.CENTER);
        PanelRadioButtonModel buttonModelTop = new PanelRadioButtonModel(model, "keyVerticalAlignmentType",
                VerticalAlignment.TOP);
        PanelRadioButtonModel buttonModelBottom = new PanelRadioButtonModel(model, "keyVerticalAlignmentType",
                VerticalAlignment.BOTTOM);

        radioVerticalFill.setModel(new PanelRadioButtonModel(model, "keyVerticalAlignmentType",
                VerticalAlignment.FILL));
        radioVerticalTop.setModel(buttonModelTop);
        radioVerticalBottom.setModel(buttonModelBottom);
        radioVerticalCenter.setModel(buttonModelCenter);

        // The models are installed before the buttons join the group, because Swing's ButtonGroup
        // registers itself with the model a button holds at the time it is added; the group then
        // makes choosing one vertical option deselect the other three.
        ButtonGroup verticalBoxGroup = new ButtonGroup();
        verticalBoxGroup.add(radioVerticalFill);
        verticalBoxGroup.add(radioVerticalTop);
        verticalBoxGroup.add(radioVerticalBottom);
        verticalBoxGroup.add(radioVerticalCenter);
    }

    /**
     * Horizontal counterpart of setVerticalAlignmentModels: four models on
     * "keyHorizontalAlignmentType", one per HorizontalAlignment value, grouped so that only one
     * can be selected.
     */
    private void setHorizontalAlignmentModels(PanelModel model, LNRadioButton radioHorizontalFill,
            LNRadioButton radioHorizontalLeft, LNRadioButton radioHorizontalRight,
            LNRadioButton radioHorizontalCenter) {
        PanelRadioButtonModel buttonModelCenter = new PanelRadioButtonModel(model,
                "keyHorizontalAlignmentType", HorizontalAlignment.CENTER);
        PanelRadioButtonModel buttonModelLeft = new PanelRadioButtonModel(model, "keyHorizontalAlignmentType",
                HorizontalAlignment.LEFT);
        PanelRadioButtonModel buttonModelRight = new PanelRadioButtonModel(model, "keyHorizontalAlignmentType",
                HorizontalAlignment.RIGHT);

        radioHorizontalFill.setModel(new PanelRadioButtonModel(model, "keyHorizontalAlignmentType",
                HorizontalAlignment.FILL));
        radioHorizontalLeft.setModel(buttonModelLeft);
        radioHorizontalRight.setModel(buttonModelRight);
        radioHorizontalCenter.setModel(buttonModelCenter);

        ButtonGroup horizontalBoxGroup = new ButtonGroup();
        horizontalBoxGroup.add(radioHorizontalFill);
        horizontalBoxGroup.add(radioHorizontalLeft);
        horizontalBoxGroup.add(radioHorizontalRight);
        horizontalBoxGroup.add(radioHorizontalCenter);
    }

    /**
     * The menu action uses the same key as the panel's vertical radio buttons and targets
     * currentNode directly rather than a panel model.
     */
    private UserAction createVerticalAlignmentAction(IDEContext context, IDENode currentNode, @NotNull Data name,
            VerticalAlignment alignment) {
        return new RadioButtonUserAction(context, currentNode, "keyVerticalAlignmentType", name, alignment);
    }

    /**
     * Horizontal counterpart of createVerticalAlignmentAction, writing
     * "keyHorizontalAlignmentType".
     */
    private UserAction createHorizontalAlignmentAction(IDEContext context, IDENode currentNode, @NotNull Data name,
            HorizontalAlignment alignment) {
        return new RadioButtonUserAction(context, currentNode, "keyHorizontalAlignmentType", name, alignment);
    }
}
