/*
 * Builds the "Ansicht" settings page: two checkboxes and a tab-limit number field, all seeded from
 * the view configuration manager when the section is constructed. Edits stay in the widgets until
 * saveChanges copies all three values back to the manager. The manager's setters then refresh the
 * IDE panel. Any checkbox or field change raises the shared modified flag. The restore-defaults
 * link changes only the widgets, so defaults reach the manager only through a later saveChanges.
 */
package com.calnolio.common.ide.viewsettings;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.menu.section.AbstractMenuConfigurationDPSection;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.help.ShowHelpTopicUserAction;
import com.calnolio.lisa.util.NaturalFormattedNumber;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.button.LNCheckBox;
import com.calnolio.lisa.widgets.field.NaturalFormattedNumberField;

import javax.swing.AbstractButton;

import ln.base_binding.bool.W_ObservableBoolean;
import ln.base_data.i18n.UIText;

/**
 * Global view settings section.
 */
public class ViewConfigurationDPSection extends AbstractMenuConfigurationDPSection
{
    // services
    private final ViewConfigurationManager viewManager;
    private final IDEContext ideContext;

    // parameters
    private final W_ObservableBoolean modifiedFlag;

    // components
    private final LNCheckBox showToolbarBox;
    private final LNCheckBox showStatusbarBox;
    private final NaturalFormattedNumberField openTabsField;

    /**
     * Creates this section.
     *
     * @param ideContext  the ide context to obtain <code>IDEManagers</code>
     * @param modifiedFlag  the flag is set when the user makes any configuration
     */
    public ViewConfigurationDPSection(IDEContext ideContext, W_ObservableBoolean modifiedFlag)
    {
        super(UIText.DE("Ansicht"));

        this.ideContext = ideContext;

        // The manager must be fetched before the widgets below, because each widget reads its
        // starting value from it.
        this.viewManager = ideContext.getViewConfigurationManager();

        this.modifiedFlag = modifiedFlag;

        this.showToolbarBox = new LNCheckBox(UIText.DE("Symbolleiste einblenden"), viewManager.isShowToolbar());
        this.showStatusbarBox = new LNCheckBox(UIText.DE("Statusleiste einblenden"), viewManager.isShowStatusbar());
        // Passes the manager's current tab limit into the field, so the form opens with the stored
        // setting.
        NaturalFormattedNumber min = new NaturalFormattedNumber(viewManager.getOpenTabsLimit(), true);
        this.openTabsField = new NaturalFormattedNumberField(min, 1.0, 100.0);

        // Both builders use the component fields assigned above, so they must run after them.
        createToolbar();
        buildForm();
    }

    /**
     * Saves changes in ViewConfigurationManager.
     */
    @Override
    public void saveChanges()
    {
        viewManager.setShowToolbar(showToolbarBox.isSelected());
        viewManager.setShowStatusbar(showStatusbarBox.isSelected());
        // intValue drops any fractional part of the field's number. Each manager setter refreshes
        // the detail panel perspective, so saving triggers three refreshes.
        viewManager.setOpenTabsLimit(openTabsField.getFormattedNumber().intValue());
    }

    // factory
    private void createToolbar()
    {
        ShowHelpTopicUserAction helpAction = new ShowHelpTopicUserAction(ideContext, HelpID.create("IDEViewConfiguration"), false);
        AbstractButton helpButton = helpAction.createToolbarButton(true);

        LNHyperlink restoreDefaults = new LNHyperlink(UIText.DE("Standard wiederherstellen"));
        // Resetting touches only the widgets, so the user can still discard the defaults.
        restoreDefaults.addActionListener(e -> resetDefaults());

        addToolbarButtons(helpButton, restoreDefaults);
    }

    // factory
    private void buildForm()
    {
        LNLabel fieldLabel = LNLabel.createCaption(UIText.DE("Maximale Anzahl offener Reiter:"));

        FormPanel configPanel = new FormPanel(UIText.DE("Konfiguration"), true);
        configPanel.add(0, 0, 2, 1, showToolbarBox);
        configPanel.add(0, 1, 2, 1, showStatusbarBox);
        configPanel.add(0, 3, fieldLabel);
        configPanel.add(1, 3, openTabsField);

        // Listeners are attached after the widgets are seeded, so setting the initial values does
        // not mark the section as modified.
        showToolbarBox.getPropertyChangeFacade().addPropertyChangeListener(
                "property/selected",
                evt -> modifiedFlag.set(true)
        );
        showStatusbarBox.getPropertyChangeFacade().addPropertyChangeListener(
                "property/selected",
                evt -> modifiedFlag.set(true)
        );
        // The number field reports edits through its own "value" property rather than through a
        // facade like the checkboxes.
        openTabsField.addPropertyChangeListener(
                "value",
                evt -> modifiedFlag.set(true)
        );

        addFillableRow(configPanel);
    }

    private void resetDefaults()
    {
        showToolbarBox.setSelected(true);
        showStatusbarBox.setSelected(true);
        // Uses the manager's constant (10) rather than a literal, so the restored value matches
        // the manager's own default.
        NaturalFormattedNumber openTabsFieldValue = new NaturalFormattedNumber(ViewConfigurationManager.DEFAULT_MAXIMUM_TABS_LIMIT, true);
        openTabsField.setValue(openTabsFieldValue);
    }
}
