/*
 * Shows the IDE user mode as two radio buttons and the forced server library import as a checkbox
 * on one settings page, copying values between these widgets and the
 * UserDefinedConfigurationManager taken from the IDE context. loadConfiguration pushes manager
 * state into the widgets, saveConfiguration writes widget state back, and configurationHasChanged
 * compares the two without writing. The widgets are built once in the constructor, so
 * createComponent only places them, and executeWhenConfigurationChanged hooks listeners onto the
 * same instances.
 */
package com.calnolio.common.ide.usersettings;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.menu.MenuConfigurationController;
import com.calnolio.common.ide.usermode.UserMode;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.button.LNCheckBox;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.ui_x.XWindow;

/**
 * Provides configuration possibilities for the {@link UserDefinedConfigurationManager}.
 */
public class UserDefinedConfigurationController implements MenuConfigurationController {

    private static final UIText userDefinedTitle = UIText.DE("Benutzerdefiniert");
    private static final HelpID helpId = HelpID.create("AcceleratorConfigurationDialog");

    private final LNRadioButton beginnerButton;
    private final LNRadioButton expertButton;

    private final LNCheckBox forceImportCheckBox;

    private final List<AbstractButton> buttons;

    private final UserDefinedConfigurationManager manager;

    /**
     * Constructs a new {@link UserDefinedConfigurationController}.
     */
    public UserDefinedConfigurationController(IDEContext context) {
        beginnerButton = new LNRadioButton(UserMode.BEGINNER.toData());
        expertButton = new LNRadioButton(UserMode.EXPERT.toData());
        forceImportCheckBox = new LNCheckBox(UIText.DE("Alle notwendigen Bibliotheken vom Server importieren"));
        // Holds all three controls so executeWhenConfigurationChanged can attach one listener to
        // each.
        buttons = Arrays.asList(beginnerButton, expertButton, forceImportCheckBox);
        manager = context.getUserDefinedConfigurationManager();
        LNSwingUtilities.groupRadioButtons(beginnerButton, expertButton);
    }

    @Override
    public void saveConfiguration() {
        // The manager stores a Bool, so the checkbox's primitive state is wrapped before saving.
        manager.setForceLibraryImport(Bool.valueOf(forceImportCheckBox.isSelected()));
        manager.setUserMode(getSelectedUserMode());
    }

    @Override
    public void loadConfiguration() {
        forceImportCheckBox.setSelected(manager.isForceLibraryImport().booleanValue());
        selectUserMode(manager.getUserMode());
    }

    @Override
    public void restoreDefault() {
        selectUserMode(UserMode.getDefault());
        forceImportCheckBox.setSelected(false);
    }

    @Override
    public Data getTitle() {
        return userDefinedTitle;
    }

    @Override
    public HelpID getHelpID() {
        return helpId;
    }

    @Override
    public void createComponent(InnerFormPanel panel) {
        FormLayout fl = FormLayout.createEmbeddedDefault(panel);

        // user mode selector
        fl.add(0, 0, LNLabel.createCaption(UIText.DE("Benutzermodus:")), FormAlignment.LABEL_WEST);
        // The radio panel sits in column 1 beside the caption, and the checkbox below it spans
        // both columns of row 1.
        fl.add(1, 0, InnerFormPanel.createWithVerticalRadioButtonsLayout(beginnerButton, expertButton));

        // force library import
        fl.add(0, 1, 2, 1, forceImportCheckBox, FormAlignment.WEST);
    }

    @Override
    public void executeWhenConfigurationChanged(Runnable runnable) {
        // Every call adds new listeners, so calling it twice runs the runnable twice per click.
        buttons.forEach(button -> button.addActionListener(e -> runnable.run()));
    }

    @Override
    public boolean isValidConfiguration(XWindow window) {
        // Any widget state maps to some UserMode, so there is nothing to reject.
        return true; // always valid
    }

    @Override
    public boolean configurationHasChanged() {
        // Either a differing mode or a differing checkbox counts as a change; for example, with
        // the manager on EXPERT and neither button selected, GLOBAL differs from EXPERT and this
        // returns true.
        return getSelectedUserMode() != manager.getUserMode()
                || forceImportCheckBox.isSelected() != manager.isForceLibraryImport().booleanValue();
    }

    /**
     * No selected button is read as GLOBAL, matching selectUserMode, which clears both buttons for
     * GLOBAL.
     */
    private UserMode getSelectedUserMode() {
        if (beginnerButton.isSelected()) {
            return UserMode.BEGINNER;
        }
        if (expertButton.isSelected()) {
            return UserMode.EXPERT;
        }
        return UserMode.GLOBAL;
    }

    private void selectUserMode(UserMode userMode) {
        // BEGINNER and EXPERT only set their own button to selected; GLOBAL deselects both; any
        // other constant throws.
        switch (userMode) {
            case BEGINNER:
                beginnerButton.setSelected(true);
                break;
            case EXPERT:
                expertButton.setSelected(true);
                break;
            case GLOBAL:
                beginnerButton.setSelected(false);
                expertButton.setSelected(false);
                break;
            default:
                throw new IllegalStateException("Used unsupported UserMode");
        }
    }
}
