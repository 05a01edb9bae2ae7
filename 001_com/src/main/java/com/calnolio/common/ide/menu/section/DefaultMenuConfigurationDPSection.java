package com.calnolio.common.ide.menu.section;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.menu.MenuConfigurationController;
import com.calnolio.lisa.help.ShowHelpTopicUserAction;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import javax.swing.AbstractButton;

import ln.base_binding.bool.W_ObservableBoolean;
import ln.base_data.Data;
import ln.base_data.i18n.UIText;

/**
 * A simple menu configuration section, directly using the
 * {@link MenuConfigurationController#createComponent(InnerFormPanel)} method.
 *
 */
public class DefaultMenuConfigurationDPSection extends AbstractMenuConfigurationDPSection {
    /**
     * The IDEContext, this tool is used in
     */
    private IDEContext context;
    /**
     * Observable Boolean to indicate to others when properties have changed
     */
    private final W_ObservableBoolean modified;
    /**
     * The controller managing this section's configuration
     */
    private final MenuConfigurationController controller;
    /**
     * Indicates whether this component's configured values have been modified since the last save.
     */
    private boolean dirty = false;

    /**
     * Creates a new menu configuration section for the given {@link IDEContext} ,
     * {@link W_ObservableBoolean} indicating whether configuration properties have changed
     * and {@link MenuConfigurationController}.
     * 
     * @param context the {@link IDEContext}
     * @param modifiedFacade the {@link W_ObservableBoolean} indicating whether configuration properties have changed
     * @param controller the {@link MenuConfigurationController}
     */
    public DefaultMenuConfigurationDPSection(IDEContext context, W_ObservableBoolean modifiedFacade, MenuConfigurationController controller) {
        // The controller is dereferenced here before any field is assigned, so a null controller
        // fails immediately.
        super(controller.getTitle());
        this.context = context;
        this.modified = modifiedFacade;
        this.controller = controller;

        InnerFormPanel panel = new InnerFormPanel();

        // The controller fills this panel itself; it is wrapped in a form panel below rather than
        // added directly.
        controller.createComponent(panel);

        // Create toolbar buttons
        AbstractButton helpButton = new ShowHelpTopicUserAction(context, controller.getHelpID(), false).createToolbarButton(true);
        // Restoring defaults goes through restoreDefaults so the dirty flag is recomputed
        // afterwards.
        LNHyperlink restoreDefaultButton = new LNHyperlink((Data) UIText.DE("Standard wiederherstellen"));
        restoreDefaultButton.addActionListener(e -> restoreDefaults());
        // Called before addFillableRow so the toolbar lands right below the title row.
        addToolbarButtons(helpButton, restoreDefaultButton);

        FormPanel configPanel = new FormPanel((Data) UIText.DE("Konfiguration"), true);
        configPanel.add(0, 0, panel, FormAlignment.BOTH_FILL);
        // Column and row 0 fill so the controller's panel stretches in both directions inside the
        // form panel.
        configPanel.addColToFillIfSpaceAvailable(0);
        configPanel.addRowToFillIfSpaceAvailable(0);
        addFillableRow(configPanel);

        // Load the configuration and track further changes.
        controller.loadConfiguration();
        // Registered after loading, so loading itself is not reported through this callback.
        controller.executeWhenConfigurationChanged(this::updateModified);
    }

    /**
     * Checks whether the {@link MenuConfigurationController controller's configuration} is valid.
     * The check is performed by
     * {@link MenuConfigurationController#isValidConfiguration(LNXWindow)} with
     * {@link IDEContext#getXWindow() this menu's} {@link LNXWindow}.
     * 
     * @see MenuConfigurationDPSection#isValidConfiguration()
     */
    @Override
    public boolean isValidConfiguration() {
        return controller.isValidConfiguration(context.getXWindow());
    }

    /**
     * Saves the {@link MenuConfigurationController controller's current configuration} if it was
     * modified and sets the section's state to non-dirty.
     */
    @Override
    public void saveChanges() {
        // Nothing is saved unless the last change notification or default restore reported a
        // change.
        if (dirty) {
            controller.saveConfiguration();
            dirty = false;
        }
    }

    /**
     * Updates the {@link #dirty} flag from the controller's change state and passes it on to the
     * observable boolean passed to constructor
     * {@link #DefaultMenuConfigurationDPSection(IDEContext, W_ObservableBoolean, MenuConfigurationController)}.
     */
    private void updateModified() {
        // The flag mirrors the controller's own change state, so reverting values by hand can
        // clear it again.
        dirty = controller.configurationHasChanged();
        modified.set(dirty);
    }

    /**
     * Restores the controller managing this component's configuration's default values and
     * updates dirty state accordingly.
     */
    private void restoreDefaults() {
        controller.restoreDefault();
        updateModified();
    }

}
