/*
 * Builds a row that controls whether a node shows scroll bars. The row has an unbound master
 * checkbox and two fields bound to "keyHorizontalScrollbar" and "keyVerticalScrollbar". The row
 * appears only when the layout type supports scroll bars and "keyColumnWidthEditable" is false.
 * The two detail fields appear only when, in addition, one of the scroll bar keys is true. The
 * master checkbox takes its state from the two keys, and unticking it resets both keys to false.
 * fillUserActionList applies the same visibility rule to the context-menu checkbox actions.
 */
package com.calnolio.common.ide.nodes.ui.layoutingrows;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.button.LNCheckBox;
import com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.awt.Component;
import java.beans.PropertyChangeListener;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;

import calnolio.api.dashboard.configuration.SwingContainerConfiguration;

/**
 * A {@link RowBuilder} which adds a row for the scrollability of a node.
 */
final class ScrollBarRowBuilder implements RowBuilder {
    @Override
    public void create(IDERowPanel rowPanel, IDEContext context, IDEDPSectionModel model) {
        LNLabel labelScrollbar = LNLabel.createCaption(UIText.DE("Bildlaufleisten:"));

        LNCheckBox checkBoxShowScrollbars = new LNCheckBox();
        InnerFormPanel scrollPanelRight = new InnerFormPanel();
        PanelDataField checkBoxV =
                new PanelDataField(context, UserDefinedDataType.valueOf(Bool.TYPE));
        PanelDataField checkBoxH =
                new PanelDataField(context, UserDefinedDataType.valueOf(Bool.TYPE));
        BoolCheckBoxRenderingHint.setLabelText(checkBoxV, UIText.DE("Vertikale Bildlaufleiste"));
        BoolCheckBoxRenderingHint.setLabelText(checkBoxH, UIText.DE("Horizontale Bildlaufleiste"));
        // An action listener reacts to user clicks; the programmatic setSelected calls in
        // updateScrollBarVisibility do not fire action events, so they never trigger the reset.
        checkBoxShowScrollbars.addActionListener(
                l -> updateScrollBarFields(checkBoxShowScrollbars.isSelected(), checkBoxV, checkBoxH, model));

        // One listener serves four keys, so any change to layout, column scaling or either scroll
        // bar key recomputes visibility and the master checkbox state.
        PropertyChangeListener pl = l -> updateScrollBarVisibility(model, labelScrollbar, checkBoxShowScrollbars, checkBoxV, checkBoxH);
        model.getPropertyChangeFacade().addPropertyChangeListener("keyHorizontalScrollbar", pl);
        model.getPropertyChangeFacade().addPropertyChangeListener("keyVerticalScrollbar", pl);
        model.getPropertyChangeFacade().addPropertyChangeListener("keyColumnWidthEditable", pl);
        model.getPropertyChangeFacade().addPropertyChangeListener("keyPanelLayoutType", pl);

        checkBoxH.setModelAndKey(model, "keyHorizontalScrollbar");
        checkBoxV.setModelAndKey(model, "keyVerticalScrollbar");

        // The initial master state is ticked if either key is TRUE; for example, vertical TRUE and
        // horizontal FALSE gives a ticked box. The casts assume both values are non-null Bool
        // instances.
        Bool scrollY = (Bool) model.get("keyVerticalScrollbar");
        Bool scrollX = (Bool) model.get("keyHorizontalScrollbar");
        checkBoxShowScrollbars.setSelected(scrollY.booleanValue() || scrollX.booleanValue());
        // Applies the visibility rule once for the initial state; the listeners registered above
        // handle every later change.
        updateScrollBarVisibility(model, labelScrollbar, checkBoxShowScrollbars, checkBoxV, checkBoxH);

        // The master checkbox sits in column 0, with the horizontal field beside it in column 1
        // and the vertical field directly below that one.
        FormLayout scrollbarLayout = FormLayout.createEmbeddedDefault(scrollPanelRight);
        scrollbarLayout.add(0, 0, checkBoxShowScrollbars);
        scrollbarLayout.add(1, 0, checkBoxH);
        scrollbarLayout.add(1, 1, checkBoxV);
        rowPanel.addRow(labelScrollbar, new DefaultMainComponent(scrollPanelRight), FormAlignment.WEST);
    }

    @Override
    public void fillUserActionList(UserActionList actionList, IDEContext context, IDENode currentNode) {
        // The menu reads current values through IDENodeEditController property operations on the
        // node itself, since no panel model is available here.
        SwingContainerConfiguration.ContainerLayoutType type = (SwingContainerConfiguration.ContainerLayoutType) IDENodeEditController
                .getPropertyChangeOperation("keyPanelLayoutType").getValue(context, currentNode);
        boolean scalable = ((Bool) IDENodeEditController.getPropertyChangeOperation("keyColumnWidthEditable")
                .getValue(context, currentNode)).booleanValue();
        // Same condition as updateScrollBarVisibility: the scroll bar actions are offered only for
        // layouts that support scroll bars and only while the column width is not editable.
        if (type.supportsScrollBars() && !scalable) {
            UserActionList scrollBarsList = new UserActionList(UIText.DE("Bildlaufleisten"));
            // Each action toggles its key between Bool.TRUE and Bool.FALSE, the same values the
            // panel's fields write.
            scrollBarsList.add(new CheckBoxUserAction(context, UIText.DE("Horizontal"), currentNode,
                    "keyHorizontalScrollbar", Bool.TRUE, Bool.FALSE));
            scrollBarsList.add(new CheckBoxUserAction(context, UIText.DE("Vertikal"), currentNode, "keyVerticalScrollbar",
                    Bool.TRUE, Bool.FALSE));
            actionList.addChildren(scrollBarsList);
        }
    }

    private boolean isScrollBarSupported(PanelModel model) {
        SwingContainerConfiguration.ContainerLayoutType type =
                (SwingContainerConfiguration.ContainerLayoutType) model.get("keyPanelLayoutType");
        return type.supportsScrollBars();
    }

    private void updateScrollBarVisibility(PanelModel model, LNLabel label, LNCheckBox chk,
            Component... components) {
        // Example: for a layout that supports scroll bars but has "keyColumnWidthEditable" set to
        // TRUE, visible is false and the whole row is hidden, whatever the scroll bar keys hold.
        boolean visible = isScrollBarSupported(model) && !((Bool) model.get("keyColumnWidthEditable")).booleanValue();

        boolean showScrollbars = model.getValue("keyHorizontalScrollbar").equals(Bool.TRUE)
                || model.getValue("keyVerticalScrollbar").equals(Bool.TRUE);

        label.setVisible(visible);
        chk.setVisible(visible);
        // The master checkbox always follows the keys here, being ticked exactly when at least one
        // scroll bar key is TRUE.
        chk.setSelected(showScrollbars);

        // The components are the two detail fields, which are shown only when the row is visible
        // and a scroll bar is switched on.
        for (Component c : components) {
            c.setVisible(visible && showScrollbars);
        }
    }

    /**
     * Ticking the box only reveals the two fields. Unticking it hides them and clears both keys,
     * and the resulting property changes then rerun updateScrollBarVisibility.
     */
    private void updateScrollBarFields(boolean selected, PanelDataField vertical, PanelDataField horizontal,
            PanelModel model) {

        horizontal.setVisible(selected);
        vertical.setVisible(selected);

        if (!selected) {
            resetScrollBar(model, "keyHorizontalScrollbar");
            resetScrollBar(model, "keyVerticalScrollbar");
        }
    }

    /**
     * A key is written only when it currently holds true, which avoids writing FALSE over a value
     * that is already false.
     */
    private void resetScrollBar(PanelModel model, String key) {
        if (((Bool) model.get(key)).booleanValue()) {
            model.set(key, Bool.FALSE);
        }
    }
}
