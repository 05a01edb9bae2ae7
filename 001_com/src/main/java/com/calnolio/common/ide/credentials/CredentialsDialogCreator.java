/*
 * Builds and shows a modal OK/Cancel credentials dialog whose input form comes from a
 * CredentialsMenuConfigurationController. The constructor loads the stored credentials, places a
 * bold header above the controller's fields and registers a change listener. The OK button starts
 * disabled and becomes usable on the first edit. On commit the entries are validated strictly and
 * then saved, after which the caller's action runs, followed by the dialog's own commit callback.
 * If validation fails, an error is shown and neither callback runs.
 */
package com.calnolio.common.ide.credentials;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import ln.base_data.i18n.UIText;
import ln.ui_x.XWindow;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;

import org.jetbrains.annotations.NotNull;

/**
 * Factory class for creating the credentials dialog.
 */
public final class CredentialsDialogCreator {

  @NotNull private final CredentialsMenuConfigurationController menuController;
  @NotNull private final IDEContext context;
  @NotNull private final Runnable onCommitAction;
  /**
   * Content handed to the dialog builder, and also the component from which enableOkButton finds
   * the enclosing dialog.
   */
  private final FormPanel formPanel = new FormPanel(true);

  /**
   * Shows a modal credentials dialog. When it is confirmed with the OK button, the entered credentials are validated
   * and saved and the given action is executed.
   *
   * @param xWindow the owning window
   * @param context the IDE context
   * @param runnable the action to execute when committing
   */
  public static void showDialog(@NotNull XWindow xWindow, @NotNull IDEContext context, @NotNull Runnable runnable) {
    CredentialsDialogCreator controller = new CredentialsDialogCreator(context, runnable);

    // OK starts unusable until enableOkButton switches it on. onCommit receives the builder's
    // runnable and calls it only after saving succeeds.
    DialogBuilder.forOKCancel(context).owner(xWindow)
            .title(CredentialsMenuConfigurationController.TITLE)
            .content(controller.formPanel)
            .okayButtonUsable(false)
            .onCommit(controller::onCommit)
            .create().show();
  }

  private CredentialsDialogCreator(@NotNull IDEContext context, @NotNull Runnable onCommitAction) {
    menuController = new CredentialsMenuConfigurationController(context);
    this.context = context;
    this.onCommitAction = onCommitAction;
    InnerFormPanel boxPanel = new InnerFormPanel();
    // The configuration is loaded before the change listener is registered, so filling the fields
    // with stored values does not already enable OK.
    menuController.loadConfiguration();
    menuController.executeWhenConfigurationChanged(this::enableOkButton);

    menuController.createComponent(boxPanel);

    LNLabel headerLabel = LNLabel.createCaption(UIText.DE("Bitte melden Sie sich an:"));
    headerLabel.setFont(LookAndFeel.FONT_STANDARD_BOLD);
    formPanel.add(0, 0, headerLabel, FormLayout.WEST);
    formPanel.add(0, 1, boxPanel, FormLayout.BOTH_FILL);
    formPanel.addColToFillIfSpaceAvailable(0);
    formPanel.addRowToFillIfSpaceAvailable(1);
  }

  public void onCommit(Runnable runnable) {
    // Strict validation requires a password of at least 3 characters even when it will not be
    // saved. Any error is shown over the IDE window.
    if (menuController.validateConfiguration(context.getXWindow(), true)) {
      menuController.saveConfiguration();
      this.onCommitAction.run();
      runnable.run();
    }
  }

  /**
   * Runs on every text edit and on every checkbox change. The button is never disabled again, even
   * if the fields are later cleared.
   */
  private void enableOkButton() {
    ((XOKCancelDialog) LNSwingUtilities.getXDialogAncestor(formPanel)).getOkButton().setUsable(true);
  }

}
