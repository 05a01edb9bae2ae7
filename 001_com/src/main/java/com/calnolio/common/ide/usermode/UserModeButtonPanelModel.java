/*
 * Backs a button panel for switching the user mode. The model keeps the current mode's symbol
 * under symbol and an action list under userActionList. Each action tells the configuration
 * manager to switch mode, and a listener on the manager copies the new mode's symbol back.
 */
package com.calnolio.common.ide.usermode;

import com.calnolio.common.ide.usersettings.UserDefinedConfigurationManager;
import com.calnolio.lisa.panelwidgets.AbstractUserActionListButtonPanelModel;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.useraction.AbstractUserAction;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.util.LookAndFeel;

import java.awt.event.ActionEvent;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

public class UserModeButtonPanelModel extends AbstractUserActionListButtonPanelModel {

    private static class UserModeAction extends AbstractUserAction {

        private final UserDefinedConfigurationManager configManager;
        private final UserMode userMode;

        private UserModeAction(UIContext ui, UserDefinedConfigurationManager configManager, UserMode userMode) {
            super(ui, userMode.toData(), userMode.getSymbol());
            this.configManager = configManager;
            this.userMode = userMode;
        }

        @Override
        protected void execute(ActionEvent e) {
            configManager.setUserMode(userMode);
        }
    }

    public UserModeButtonPanelModel(UIContext ui, UserDefinedConfigurationManager configManager) {
        // Starts from the manager's current mode, so the right symbol is shown before any change.
        setWithoutFire("symbol", configManager.getUserMode().getSymbol());
        
        UserActionList actionList = new UserActionList();

        // The template %1 %2 %1, with %1 as --- and %2 as the label text, yields the bold heading
        // --- Benutzermodus ---.
        actionList.addLabel(UIText.textGlobal("%1 %2 %1").param("%1",  Text.valueOf("---")).param("%2", UIText.DE("Benutzermodus")).build(), false, LookAndFeel.FONT_STANDARD_BOLD);
        actionList.addSeparator();
        actionList.add(new UserModeAction(ui, configManager, UserMode.BEGINNER));
        // Only BEGINNER and EXPERT get actions; GLOBAL is not offered here.
        actionList.add(new UserModeAction(ui, configManager, UserMode.EXPERT));

        setWithoutFire("userActionList", actionList);

        // Uses set, unlike the initial setWithoutFire writes, so the symbol follows every mode
        // change the manager reports.
        configManager.addUserModeChangeListener((oldConfig, newConfig) -> set("symbol", newConfig.getSymbol()));

    }
}
