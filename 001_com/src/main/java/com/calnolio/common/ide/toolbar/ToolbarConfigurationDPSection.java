/*
 * Toolbar page of a settings dialog. It copies the IDE panel's toolbar action IDs into an
 * observable list, which a palette of available actions and an editor of the current toolbar,
 * placed side by side, both work on, and saveChanges writes the list back. Any change to the list,
 * or a restore of the defaults, sets a local changed flag and the shared changedFlag, and
 * saveChanges writes only when the local flag is set.
 */
package com.calnolio.common.ide.toolbar;

import com.calnolio.binding.collection.list.W_ObservableList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.menu.section.AbstractMenuConfigurationDPSection;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.help.ShowHelpTopicUserAction;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.splitpane.LeftRightSplitPane;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import ln.base_binding.bool.W_ObservableBoolean;
import ln.base_data.Data;
import ln.base_data.i18n.UIText;

public class ToolbarConfigurationDPSection extends AbstractMenuConfigurationDPSection {

    /**
     * Working copy that both panels edit; it reaches the IDE panel only through saveChanges.
     */
    private final W_ObservableList<String> actionIDs = W_ObservableList.of();
    private final ToolbarActionPanel actionPalette;
    private final ToolbarEditorPanel currentPanel;

    private final IDEContext context;
    private final W_ObservableBoolean changedFlag;
    /**
     * Local flag that saveChanges resets; changedFlag is only ever set to true here.
     */
    private boolean changed = false;


    public ToolbarConfigurationDPSection(IDEContext context, W_ObservableBoolean changedFlag) {
        super((Data) UIText.DE("Symbolleiste"));
        this.context = context;
        this.changedFlag = changedFlag;
        // Loaded before buildLayout attaches the change listener, so the initial fill does not
        // count as a change.
        loadActionIDs();

        // One list object handed to both panels alongside actionIDs.
        W_ObservableList<Integer> filteredActionIDs = W_ObservableList.of();
        this.currentPanel = new ToolbarEditorPanel(context, actionIDs, filteredActionIDs);
        this.actionPalette = new ToolbarActionPanel(context, actionIDs, filteredActionIDs);

        // Uses actionPalette, so it must come after the panel constructors.
        buildButtons(context);
        buildLayout();

        this.setPreferredSize(1024, 512);
    }


    @Override
    public void saveChanges() {
        if (changed) {
            changed = false;
            context.getIDEPanel().setToolbarActionIDs(actionIDs);
        }
    }


    private void buildButtons(IDEContext context) {
        LNHyperlink restoreDefaultsButton = new LNHyperlink((Data) UIText.DE("Standard wiederherstellen"));
        restoreDefaultsButton.addActionListener(e -> restoreDefaults());

        List<Component> components = new ArrayList<>();
        components.add(actionPalette.createPrintButton(context));
        components.add(new ShowHelpTopicUserAction(context, HelpID.create("ToolbarConfigurationDialog"), false).createToolbarButton(true));
        components.add(actionPalette.createSearchButton(context));
        components.add(actionPalette.createExpandButton(context));
        components.add(restoreDefaultsButton);
        this.addToolbarButtons(components);
    }


    private void buildLayout() {
        LeftRightSplitPane rootPane = new LeftRightSplitPane();
        rootPane.setLeftComponent(actionPalette);
        rootPane.setRightComponent(currentPanel);
        rootPane.setDividerComponent(actionPalette.getActionPanel());
        this.addFillableRow(rootPane);
        this.actionIDs.addCollectionListener((wObservableList, change, iterable, iterable1) -> {
            if (change.happened()) {
                markChanged();
            }
        });
    }


    private void loadActionIDs() {
        this.actionIDs.injectAll(context.getIDEPanel().getToolbarActionIDs());
    }


    private void restoreDefaults() {
        actionPalette.updateConfigurationMap();
        actionIDs.clear();
        actionIDs.injectAll(context.getIDEPanel().getDefaultToolbarActionIDs());
        // Marks the section changed even if the listener reported no change.
        markChanged();
    }


    private void markChanged() {
        changed = true;
        changedFlag.set(true);
    }

}
