/*
 * Builds the arrangement row: a combo box bound to "keyPanelLayoutType" that offers only the
 * layout types given to the constructor, and below it two Bool check boxes bound to
 * "keyColumnWidthEditable" and "keyDividerLocationSavable". The first check box shows for every
 * layout except TABS; the second shows only when, in addition, the first holds TRUE. Two property
 * listeners, on the layout type and on the editable flag, reapply these rules. The captions switch
 * between row-height wording for VERTICAL and column-width wording for any other layout.
 * fillUserActionList builds the same rules as menu actions from the node's stored values.
 */
package com.calnolio.common.ide.nodes.ui.layoutingrows;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.RowMainComponent;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.util.Arrays;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;

import calnolio.api.dashboard.configuration.SwingContainerConfiguration.ContainerLayoutType;

public final class ContainerLayoutRowBuilder implements RowBuilder {
    /**
     * The array order sets the order of both the combo items and the radio actions; the varargs
     * array is kept as passed, not copied.
     */
    private final ContainerLayoutType[] layoutTypes;

    public ContainerLayoutRowBuilder(final ContainerLayoutType ... layoutTypes) {
        this.layoutTypes = layoutTypes;
    }

    @Override
    public void create(IDERowPanel contentPanel, IDEContext context, IDEDPSectionModel model) {
        LNLabel caption = LNLabel.createCaption(UIText.DE("Anordnung:"));
        ListSelectionField selectionField = new ListSelectionField();

        PanelDataField fixedColumnWidthHandling = new PanelDataField(context, UserDefinedDataType.valueOf(Bool.TYPE));
        PanelDataField dividerSavable = new PanelDataField(context, UserDefinedDataType.valueOf(Bool.TYPE));

        PanelComboBoxModel comboBoxModel = new PanelComboBoxModel(model, "keyPanelLayoutType");
        comboBoxModel.setItemList(Arrays.asList(layoutTypes));
        selectionField.setModel(comboBoxModel);
        fixedColumnWidthHandling.setModelAndKey(model, "keyColumnWidthEditable");
        dividerSavable.setModelAndKey(model, "keyDividerLocationSavable");
        // Applying visibility and captions before any listener exists makes the first display
        // match the model's current values.
        updateFieldVisibility(model, fixedColumnWidthHandling, dividerSavable);
        dividerSavable.setVisible(isNotTabsLayout(model) && ((Bool)model.get("keyColumnWidthEditable")).booleanValue() );

        // A layout change reruns both visibility rules and resets the captions; a change of the
        // editable flag affects only the divider check box.
        PropertyChangeListener listener = evt -> updateFieldVisibility(model, fixedColumnWidthHandling, dividerSavable);
        PropertyChangeListener columnListener = evt -> updateColumnWidthVisibility(model, dividerSavable);
        model.getPropertyChangeFacade().addPropertyChangeListener("keyPanelLayoutType", listener);
        // Both listeners capture the model and the field instances built in this call, so every
        // create call wires its own pair.
        model.getPropertyChangeFacade().addPropertyChangeListener("keyColumnWidthEditable", columnListener);

        InnerFormPanel innerPanel = new InnerFormPanel();
        FormLayout pane = FormLayout.createEmbeddedDefault(innerPanel);
        pane.add(0, 0, selectionField);
        pane.add(0, 1, fixedColumnWidthHandling);
        pane.add(0, 2, dividerSavable);
        // LayoutMainComponent shows the whole inner panel but passes activation only to the combo
        // box.
        contentPanel.addRow(caption, new LayoutMainComponent(innerPanel, selectionField), FormAlignment.WEST);
    }

    @Override
    public void fillUserActionList(UserActionList actionList, IDEContext context, IDENode node) {
        UserActionList actions = new UserActionList(UIText.DE("Anordnung"));
        for (ContainerLayoutType type : layoutTypes) {
            actions.add(new RadioButtonUserAction(context, node, "keyPanelLayoutType", type.toData(), type));
        }
        // Reads the node's stored layout type rather than a panel model, so the menu can be built
        // without this row on screen; with TABS only the radio actions are added.
        Object layoutType = IDENodeEditController.getPropertyChangeOperation("keyPanelLayoutType").getValue(context, node);
        if (layoutType != ContainerLayoutType.TABS) {
            UIText columnWidthHandlingText, dividerSavableText;
            // For example, VERTICAL gives the row-height texts, and every other non-TABS value
            // gives the column-width texts, the same test that updateFieldVisibility uses for the
            // captions.
            if (layoutType == ContainerLayoutType.VERTICAL) {
                columnWidthHandlingText = UIText.DE("Benutzer kann Zeilenhöhen ändern");
                dividerSavableText = UIText.DE("Geänderte Zeilenhöhen speichern");
            } else {
                columnWidthHandlingText = UIText.DE("Benutzer kann Spaltenbreiten ändern");
                dividerSavableText = UIText.DE("Geänderte Spaltenbreiten speichern");
            }
            actions.addSeparator();
            actions.add(new CheckBoxUserAction(context, columnWidthHandlingText, node, "keyColumnWidthEditable", Bool.TRUE, Bool.FALSE));
            // The divider action is offered only while the stored editable flag equals Bool.TRUE,
            // mirroring the panel rule in updateColumnWidthVisibility.
            if (IDENodeEditController.getPropertyChangeOperation("keyColumnWidthEditable").getValue(context, node).equals(Bool.TRUE)) {
                actions.add(new CheckBoxUserAction(context, dividerSavableText, node, "keyDividerLocationSavable", Bool.TRUE, Bool.FALSE));
            }
        }
        actionList.addChildren(actions);
    }

    private boolean isNotTabsLayout(PanelModel model) {
        // Identity comparison on the enum; a null layout value counts as not TABS.
        return model.get("keyPanelLayoutType") != ContainerLayoutType.TABS;
    }

    /**
     * The divider rule runs first, then the editable check box's visibility and caption; each call
     * adds a rendering hint carrying the text picked by the VERTICAL test.
     */
    private void updateFieldVisibility(PanelModel model, final PanelDataField fixedColumnWidthHandling, final PanelDataField dividerSavable) {
        updateColumnWidthVisibility(model, dividerSavable);

        fixedColumnWidthHandling.setVisible(isNotTabsLayout(model));
        if (model.get("keyPanelLayoutType") == ContainerLayoutType.VERTICAL) {
            fixedColumnWidthHandling.addRenderingHint(new BoolCheckBoxRenderingHint(UIText.DE("Benutzer kann Zeilenhöhen ändern")));
            dividerSavable.addRenderingHint(new BoolCheckBoxRenderingHint(UIText.DE("Geänderte Zeilenhöhen speichern")));
        } else {
            fixedColumnWidthHandling.addRenderingHint(new BoolCheckBoxRenderingHint(UIText.DE("Benutzer kann Spaltenbreiten ändern")));
            dividerSavable.addRenderingHint(new BoolCheckBoxRenderingHint(UIText.DE("Geänderte Spaltenbreiten speichern")));
        }
    }

    private void updateColumnWidthVisibility(PanelModel model, final PanelDataField dividerSavable) {
        // Precondition: "keyColumnWidthEditable" must hold a Bool, otherwise the cast fails before
        // any visibility changes.
        boolean fixedColumnWidthHandling = ((Bool) model.get("keyColumnWidthEditable")).booleanValue();
        // Example: layout VERTICAL with the flag TRUE shows the box; TABS, or a flag of FALSE,
        // hides it.
        dividerSavable.setVisible(isNotTabsLayout(model) && fixedColumnWidthHandling );
    }

    /**
     * Row component whose displayed component is the whole three-row panel, while activate and
     * deactivate reach only the selection field, not the two check boxes.
     */
    private static class LayoutMainComponent implements RowMainComponent {
        private final InnerFormPanel panel;
        private final ListSelectionField field;

        public LayoutMainComponent(InnerFormPanel panel, ListSelectionField field) {
            this.panel = panel;
            this.field = field;
        }

        @Override
        public void activate() {
            field.activate();
        }

        @Override
        public void deactivate() {
            field.deactivate();
        }

        @Override
        public Component getComponent() {
            return panel;
        }
    }
}
