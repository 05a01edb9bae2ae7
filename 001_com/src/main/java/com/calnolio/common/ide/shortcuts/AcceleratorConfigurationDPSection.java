/*
 * Lets the user edit the key strokes of the IDE's actions on working copies, and writes them back
 * to the accelerator manager only on save. The constructor copies every configuration that has an
 * action listener into a ShortcutPanel table, and a KeyStrokeConfigPanel edits the row that has
 * focus. Both share one KeyStrokeIndex, which is rebuilt from the table's list after each change
 * to find key strokes assigned more than once. Detail-pane edits and restoring defaults both go
 * through markChanged, which sets the dirty state, rebuilds the index and refreshes both views.
 */
package com.calnolio.common.ide.shortcuts;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.IDEActionListener;
import com.calnolio.common.ide.menu.section.AbstractMenuConfigurationDPSection;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.help.ShowHelpTopicUserAction;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.splitpane.LeftRightSplitPane;
import com.calnolio.lisa.widgets.table.SelectionVetoException;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelectionEvent;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelectionListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ln.base_binding.bool.W_ObservableBoolean;
import ln.base_data.Data;
import ln.base_data.i18n.UIText;

/**
 * Enables the configuration of {@link com.calnolio.lisa.widgets.LNKeyStroke}s for {@link IDEActionListener}s related
 * to the current {@link IDEContext}.
 */
public class AcceleratorConfigurationDPSection extends AbstractMenuConfigurationDPSection {
    /**
     * The single index shared by the table and the detail pane; it reflects the configurations
     * only as of the last rebuild in refreshDuplicateState.
     */
    private final KeyStrokeIndex keyStrokeIndex = new KeyStrokeIndex();
    private final IDEAcceleratorManager acceleratorManager;
    private final ShortcutPanel configurationTable;
    private final KeyStrokeConfigPanel detailPane;
    private final W_ObservableBoolean dirtyFlag;
    /**
     * Decides whether saveChanges writes anything and is cleared after a write, while the bound
     * dirtyFlag is only ever set to true here.
     */
    private boolean dirty = false;

    public AcceleratorConfigurationDPSection(IDEContext context, W_ObservableBoolean boundDirty) {
        super((Data) UIText.DE("Tastaturkürzel"));
        acceleratorManager = context.getAcceleratorManager();
        dirtyFlag = boundDirty;

        // The table works on copies, so edits made in the dialog do not touch the manager's live
        // configurations until saveChanges hands them over.
        configurationTable = new ShortcutPanel(copyKeyStrokeConfigurations(context), keyStrokeIndex);
        detailPane = new KeyStrokeConfigPanel(keyStrokeIndex);
        addToolbarActions(context);

        buildContent();
        setPreferredSize(1024, 512);
        // Builds the index once before any edit, so isValidConfiguration also catches conflicts
        // already present in the loaded configurations.
        refreshDuplicateState();
    }

    /**
     * Entries without an action listener, such as strokes loaded for actions not registered in
     * this context, are left out of the table.
     */
    private static List<KeyStrokeConfiguration> copyKeyStrokeConfigurations(IDEContext context) {
        Map<String, KeyStrokeConfiguration> acceleratorMap = context.getAcceleratorManager().getAcceleratorMap();
        List<KeyStrokeConfiguration> copies = new ArrayList<>(acceleratorMap.size());
        for (KeyStrokeConfiguration config : acceleratorMap.values()) {
            if (config.getActionListener() != null) {
                copies.add(config.createCopy());
            }
        }
        return copies;
    }

    @Override
    public boolean isValidConfiguration() {
        // A conflict found by the last rebuild blocks saving; the user is told why, and false
        // keeps the changes from being stored.
        if (keyStrokeIndex.isConflicted()) {
            LNOptionPane.showInformationMessage(getComponent(),
                    (Data) UIText.DE("Tastaturkürzel bearbeiten"),
                    (Data) UIText.DE("Die Änderungen können nicht gespeichert werden, da Mehrfachbelegungen von Tastaturkürzeln existieren!"));

            return false;
        }
        return true;
    }

    @Override
    public void saveChanges() {
        // Skips the write-back when nothing was edited, so confirming an untouched dialog does not
        // unregister and re-register every accelerator.
        if (dirty) {
            acceleratorManager.setKeyStrokeConfigurations(configurationTable.getConfigurations());
            dirty = false;
        }
    }

    private void addToolbarActions(IDEContext context) {
        LNHyperlink restoreDefaultsHyper = new LNHyperlink((Data) UIText.DE("Standard wiederherstellen"));
        restoreDefaultsHyper.addActionListener(e -> restoreDefaults());

        List buttons = new ArrayList<>();
        buttons.add(configurationTable.createPrintButton(context));
        buttons.add(new ShowHelpTopicUserAction(context, HelpID.create("AcceleratorConfigurationDialog"), false)
                .createToolbarButton(true));
        buttons.add(configurationTable.createSearchButton(context));
        buttons.add(configurationTable.createExpandButton(context));
        buttons.add(restoreDefaultsHyper);
        addToolbarButtons(buttons);
    }

    private void buildContent() {
        LeftRightSplitPane split = new LeftRightSplitPane();
        split.setLeftComponent(configurationTable);
        split.setRightComponent(detailPane);
        addFillableRow(split);

        // Every key stroke change in the detail pane funnels into markChanged.
        detailPane.addKeyStrokesListener(e -> markChanged());
        configurationTable.addSelectionListener(new LNTreeTableSelectionListener() {
            @Override
            public void selectionWillChange(LNTreeTableSelectionEvent event) throws SelectionVetoException {
            }

            @Override
            public void selectionChanged(LNTreeTableSelectionEvent event) {
                // Keeps the detail pane in step with whichever row the table now focuses.
                detailPane.setConfiguration(configurationTable.getFocusedConfiguration());
            }
        });

        // Initial fill, because the selection listener only reacts to later selection changes.
        detailPane.setConfiguration(configurationTable.getFocusedConfiguration());
    }

    private void markChanged() {
        dirty = true;
        dirtyFlag.set(true);

        refreshDuplicateState();
        configurationTable.refresh();
        // Set again after the table refresh so the pane shows the focused row's current strokes.
        detailPane.setConfiguration(configurationTable.getFocusedConfiguration());
    }

    /**
     * Overwrites each working copy's strokes with its listener's defaults; the manager is
     * untouched until saveChanges, and the section is marked dirty even if nothing differed.
     */
    private void restoreDefaults() {
        for (KeyStrokeConfiguration configuration : configurationTable.getConfigurations()) {
            IDEActionListener actionListener = configuration.getActionListener();
            if (actionListener != null) {
                configuration.replaceKeyStrokes(actionListener.getDefaultAccelerators());
            }
        }

        markChanged();
    }

    private void refreshDuplicateState() {
        // The index is rebuilt from the whole list rather than updated, so conflicts between any
        // two rows are found.
        this.keyStrokeIndex.rebuild(configurationTable.getConfigurations());
    }

}
