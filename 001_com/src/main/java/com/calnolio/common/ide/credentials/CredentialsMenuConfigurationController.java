/*
 * Binds user name, password and database text fields plus a save-password checkbox to the IDE
 * credentials manager. loadConfiguration copies stored values into the fields, saveConfiguration
 * writes them back, and restoreDefault resets them to the manager's defaults. createComponent lays
 * the fields out on a two-column form, and executeWhenConfigurationChanged attaches a callback to
 * every edit. Validation rules throw WrongCharacterException internally. The first rule that fails
 * becomes an error dialog and a false result.
 */
package com.calnolio.common.ide.credentials;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.menu.MenuConfigurationController;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.field.LNPasswordField;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.util.Arrays;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;
import ln.base_encode.OTPEncryptedString;
import ln.base_util.StringUtil;
import ln.imdb.string.WrongCharacterException;
import ln.ui_x.XWindow;

import org.jetbrains.annotations.NotNull;

/**
 * Controller for the credentials dialog.
 */
public class CredentialsMenuConfigurationController implements MenuConfigurationController {

  public static final UIText TITLE = UIText.DE("Zugangsdaten");
  private static final HelpID HELP_ID = HelpID.create("IDECredentialConfigurationDialog");

  private final StringField userNameField = new StringField();
  private final LNPasswordField passwordField = new LNPasswordField();
  private final StringField databaseField = new StringField();
  /**
   * Bool-typed data field rendered as a checkbox. Its data is cast to Bool wherever it is read,
   * and loadConfiguration and restoreDefault always set a Bool.
   */
  @NotNull private final PanelDataField savePasswordField;
  /**
   * The three text fields in form order. They are used only to attach document listeners; the
   * checkbox is watched separately.
   */
  @NotNull private final List<JTextField> fields;

  private final IDECredentialsManager credentialsManager;

  public CredentialsMenuConfigurationController(IDEContext context) {
    this.credentialsManager = context.getCredentialsManager();
    savePasswordField = new PanelDataField(context, UserDefinedDataType.valueOf(Bool.TYPE));
    savePasswordField.addRenderingHint(new BoolCheckBoxRenderingHint(UIText.DE("Kennwort für die nächste Sitzung speichern.")));
    fields = Arrays.asList(userNameField, passwordField, databaseField);
  }

  @Override
  public void executeWhenConfigurationChanged(Runnable runnable) {
    // Insert, remove and attribute changes all run the callback. A new listener is added on each
    // call, so registering twice makes every edit run the callback twice.
    fields.forEach(textField -> textField.getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void insertUpdate(DocumentEvent e) {
        runnable.run();
      }

      @Override
      public void removeUpdate(DocumentEvent e) {
        runnable.run();
      }

      @Override
      public void changedUpdate(DocumentEvent e) {
        runnable.run();
      }
    }));
    // The checkbox is not a text document, so its changes are observed through the "dataChanged"
    // property instead.
    savePasswordField.addPropertyChangeListener("dataChanged", event -> runnable.run());
  }

  @Override
  public void loadConfiguration() {
    userNameField.setText(credentialsManager.getUserName());
    // The stored password is shown only when saving was chosen; otherwise the field is cleared
    // with null.
    passwordField.setText(credentialsManager.isSavePassword() ? credentialsManager.getEncryptedPassword().get() : null);
    savePasswordField.setData(Bool.valueOf(credentialsManager.isSavePassword()));
    databaseField.setText(credentialsManager.getModelKey());
  }

  @Override
  public void saveConfiguration() {
    credentialsManager.setUserName(userNameField.getText());
    credentialsManager.setSavePassword(((Bool) savePasswordField.getData()).booleanValue());
    // The password is written whether or not the checkbox is ticked; the checkbox only sets the
    // flag on the line above.
    credentialsManager.setEncryptedPassword(new OTPEncryptedString(passwordField.getPasswordString()));
    credentialsManager.setModelKey(databaseField.getText());
  }

  @Override
  public void restoreDefault() {
    userNameField.setText(credentialsManager.readDefaultUserName());
    // Defaults never include a password, and the save checkbox is unticked to match.
    passwordField.setText(null);
    savePasswordField.setData(Bool.FALSE);
    databaseField.setText(credentialsManager.readDefaultModelKey());
  }

  @Override
  @NotNull
  public Data getTitle() {
    return TITLE;
  }

  @Override
  public HelpID getHelpID() {
    return HELP_ID;
  }

  @Override
  public void createComponent(InnerFormPanel boxPanel) {
    FormLayout formLayout = FormLayout.createEmbeddedDefault(boxPanel);
    // y advances after each field, so the label/field pairs occupy rows 0, 1 and 2, and the
    // checkbox lands on row 3 spanning both columns.
    int y = 0;

    formLayout.add(0, y, LNLabel.createCaption(UIText.DE("Benutzer:")), FormAlignment.LABEL_WEST);
    formLayout.add(1, y++, userNameField, FormAlignment.WEST);
    formLayout.add(0, y, LNLabel.createCaption(UIText.DE("Kennwort:")), FormAlignment.LABEL_WEST);
    formLayout.add(1, y++, passwordField, FormAlignment.WEST);
    formLayout.add(0, y, LNLabel.createCaption(UIText.DE("Datenbank:")), FormAlignment.LABEL_WEST);
    formLayout.add(1, y++, databaseField, FormAlignment.WEST);

    // Only the field column takes extra width; the label column keeps its size.
    formLayout.addColumnToFillIfSpaceAvailable(1);

    formLayout.add(0, y, 2, 1, savePasswordField, FormAlignment.WEST);
  }

  @Override
  public boolean isValidConfiguration(XWindow xWindow) {
    // Non-strict mode checks the password only when the checkbox asks for it to be saved.
    return validateConfiguration(xWindow, false);
  }

  @Override
  public boolean configurationHasChanged() {
    // Reports a change unconditionally, whatever the fields contain.
    return true;
  }

  /**
   * Returns false after showing the message of the first rule that fails. For example, an empty
   * user name fails before the password or database is examined.
   */
  boolean validateConfiguration(XWindow xWindow, boolean strict) {
    try {
      validateFields(strict);
      return true;
    } catch (WrongCharacterException exc) {
      LNOptionPane.showErrorMessage(xWindow, UIText.DE("Zugangsdaten eingeben"), exc.getMessageData());
      return false;
    }
  }

  private void validateFields(boolean strict) throws WrongCharacterException {
    if (StringUtil.isEmpty(userNameField.getText())) {
      throw new WrongCharacterException(UIText.DE("Bitte geben Sie einen Benutzernamen an!"));
    }
    // the password is only checked when required or when it is to be saved
    if (strict || ((Bool) savePasswordField.getData()).booleanValue()) {
      // A null password or one under 3 characters fails: "ab" is rejected and "abc" passes.
      if (passwordField.getPasswordString() == null
              || passwordField.getPasswordString().length() < 3) {
        throw new WrongCharacterException(UIText.DE("Bitte geben Sie ein Kennwort mit mindestens 3 Zeichen ein!"));
      }
    }
    // Checked last, so a missing database is reported only after the user name and password rules
    // pass.
    if (StringUtil.isEmpty(databaseField.getText())) {
      throw new WrongCharacterException(UIText.DE("Bitte geben Sie eine Datenbank an!"));
    }
  }

}
