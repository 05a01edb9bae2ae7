/*
 * Builds the user settings page for the external editor: the shared editor/directory panel plus a
 * checkbox for the overwrite warning, all bound to the panel model of the configuration obtained
 * from the context. Any change in that model raises the caller's changed flag, and saveChanges
 * writes the model to the IDE user settings. A toolbar offers a help button and a link that resets
 * the model to defaults.
 */
package com.calnolio.common.ide.externaleditor.configuration;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.menu.section.AbstractMenuConfigurationDPSection;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.help.ShowHelpTopicUserAction;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;

import javax.swing.AbstractButton;

import ln.base_binding.bool.W_ObservableBoolean;
import ln.base_data.i18n.UIText;

/**
 * User settings page for external editor.
 * 
 */
public class ExternalEditorConfigurationDPSection extends AbstractMenuConfigurationDPSection {

    /**
     * Bound to the show-warnings key in buildUi, so toggling it writes the Boolean straight into
     * the panel model.
     */
    private final PanelCheckBox showWarningsCheckBox = new PanelCheckBox(UIText.DE(
            "Sicherheitsabfrage beim Überschreiben von Dateien anzeigen"));
    
    private final IDEContext context;
    /**
     * Shared with the caller, which uses it to learn that the page has unsaved edits.
     */
    private final W_ObservableBoolean changedFlag;
    private final ExternalEditorConfiguration configuration;
    private final ExternalEditorConfigurationPanel configurationPanel;
    

    /**
     * Constructor
     * 
     * @param context the context
     * @param changedFlag the boolean which states whether configuration changed or not
     */
    public ExternalEditorConfigurationDPSection(final IDEContext context, final W_ObservableBoolean changedFlag) {
        super(UIText.DE("Quellcode synchronisieren"));
        this.context = context;
        this.changedFlag = changedFlag;
        this.configuration = context.getExternalEditorConfiguration();
        this.configurationPanel = new ExternalEditorConfigurationPanel(configuration);
        buildUi();
    }

    @Override
    public void saveChanges() {
        // Until this runs, edits live only in the panel model and are not in the user settings.
        configuration.saveSettings(context.getIdeUserSettings());
    }

    private void buildUi() {
        ShowHelpTopicUserAction action = new ShowHelpTopicUserAction(context, HelpID
                .create("ExternalEditorConfigurationDPSection"), false); 
        AbstractButton button = action.createToolbarButton(true);
        
        LNHyperlink link = new LNHyperlink(UIText.DE("Standard wiederherstellen"));
        link.addActionListener(e -> restoreDefaults());
        addToolbarButtons(button, link);

        FormPanel formPanel = new FormPanel(UIText.DE("Konfiguration"), true);
        formPanel.add(0, 0, configurationPanel);
        formPanel.add(0, 1, showWarningsCheckBox);
        
        addFillableRow(formPanel);
        
        showWarningsCheckBox.setModelAndKey(configuration.getPanelModel(), ExternalEditorConfiguration.PROPERTY_SHOW_WARNINGS);
        
        // Listens to every property of the model, so editor choice, directory, checkbox and
        // restoring defaults all mark the page changed.
        configuration.getPanelModel().getPropertyChangeFacade().addPropertyChangeListener(e -> markChanged());
    }

    private void restoreDefaults() {
        // Does not touch the user settings; the reset values are stored only when saveChanges
        // runs.
        configuration.resetToDefaults();
    }

    private void markChanged() {
        this.changedFlag.set(true);
    }
    

}
