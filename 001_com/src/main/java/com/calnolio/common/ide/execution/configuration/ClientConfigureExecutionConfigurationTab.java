/*
 * Edits a client execution configuration's panel model through a form with a type label, name, VM
 * options, database and server fields, plus a radio pair that chooses between a WebStart URL and a
 * file-system client path. The caller hands a model to setModel, then activate binds the widgets
 * and registers listeners, and deactivate removes them and unbinds. The listener passed in hears
 * six model keys, while modelListener re-runs updateVisibility, which rebuilds the generated URL
 * label and shows either it or the file field.
 */
package com.calnolio.common.ide.execution.configuration;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.panelwidgets.PanelLabel;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.panelwidgets.PanelRadioButtonModel;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.beans.PropertyChangeListener;

import javax.swing.ButtonGroup;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.text.Text;
import ln.base_data.uri.FileURI;
import ln.base_data.uri.URI;
import ln.base_locale.BaseLocaleManager;

import org.jetbrains.annotations.Nullable;

public class ClientConfigureExecutionConfigurationTab extends AbstractConfigureExecutionConfigurationTab {

  /**
   * Null until setModel and again after deactivate; activate and the update methods dereference it
   * without a check, so setModel must be given a non-null model before activate.
   */
  private PanelModel model;
  private final PanelDataField nameField;
  private final PanelDataField vmOptionsField;
  private final PanelDataField serverField;
  private final PanelDataField databaseField;
  private final LNLabel urlLabel = LNLabel.createEmptyText();
  private final PanelDataField fileUrlField;
  private final PanelLabel typeLabel = new PanelLabel();
  private final LNRadioButton fileSystemRadio = new LNRadioButton(Text.valueOf("Dateisystem"));
  private final LNRadioButton webStartRadio = new LNRadioButton(Text.valueOf("Java WebStart"));
  private final ButtonGroup radioGroup = new ButtonGroup();

  /**
   * Kept in a field so deactivate can remove the same instance it registered; a fresh lambda would
   * not match the registered one.
   */
  private final PropertyChangeListener modelListener = evt -> updateVisibility();

  /**
   * Supplied by the creator and notified of all six edited keys, unlike modelListener.
   */
  private PropertyChangeListener listener;

  ClientConfigureExecutionConfigurationTab(IDEContext context, PropertyChangeListener listener) {
    super(UIText.DE("Konfiguration"), false);
    this.listener = listener;

    nameField = new PanelDataField(context);
    vmOptionsField = new PanelDataField(context);
    // The server field is typed as URI and the file field as FileURI, matching the casts in
    // updateUrlLabel and in the configuration's updateValues.
    serverField = new PanelDataField(context, URI.TYPE);
    databaseField = new PanelDataField(context);
    fileUrlField = new PanelDataField(context, FileURI.TYPE);
    buildLayout();
  }

  @Override
  public void setModel(@Nullable PanelModel model) {
    this.model = model;
    // Both radios are backed by the propJNLP key, each standing for one Bool value: FALSE for the
    // file system, TRUE for WebStart.
    fileSystemRadio.setModel(new PanelRadioButtonModel(model, "propJNLP", Bool.FALSE));
    webStartRadio.setModel(new PanelRadioButtonModel(model, "propJNLP", Bool.TRUE));
    radioGroup.add(fileSystemRadio);
    radioGroup.add(webStartRadio);

  }

  @Override
  public void activate() {
    // Widgets are bound before listeners are added, and updateVisibility runs last so the URL
    // label and file field match the model's current values before any change event arrives.
    bindFields();
    model.getPropertyChangeFacade().addPropertyChangeListener("propName", listener);
    model.getPropertyChangeFacade().addPropertyChangeListener("propVmOption", listener);
    model.getPropertyChangeFacade().addPropertyChangeListener("propExecutionDatabaseName", listener);
    model.getPropertyChangeFacade().addPropertyChangeListener("propExecutionServerName", listener);
    model.getPropertyChangeFacade().addPropertyChangeListener("propClientExecutionFileUrl", listener);
    model.getPropertyChangeFacade().addPropertyChangeListener("propJNLP", listener);
    // Only these three keys refresh the visibility and URL label; the listener passed in also
    // hears name, VM option and file URL changes.
    model.getPropertyChangeFacade().addPropertyChangeListener("propExecutionDatabaseName", modelListener);
    model.getPropertyChangeFacade().addPropertyChangeListener("propExecutionServerName", modelListener);
    model.getPropertyChangeFacade().addPropertyChangeListener("propJNLP", modelListener);
    updateVisibility();
  }

  @Override
  public void deactivate() {
    // The guard lets deactivate run before activate or twice; it removes exactly the key and
    // listener pairs that activate added.
    if (model != null) {
      model.getPropertyChangeFacade().removePropertyChangeListener("propName", listener);
      model.getPropertyChangeFacade().removePropertyChangeListener("propVmOption", listener);
      model.getPropertyChangeFacade().removePropertyChangeListener("propExecutionDatabaseName", listener);
      model.getPropertyChangeFacade().removePropertyChangeListener("propExecutionServerName", listener);
      model.getPropertyChangeFacade().removePropertyChangeListener("propClientExecutionFileUrl", listener);
      model.getPropertyChangeFacade().removePropertyChangeListener("propJNLP", listener);
      model.getPropertyChangeFacade().removePropertyChangeListener("propExecutionDatabaseName", modelListener);
      model.getPropertyChangeFacade().removePropertyChangeListener("propExecutionServerName", modelListener);
      model.getPropertyChangeFacade().removePropertyChangeListener("propJNLP", modelListener);
      // The model is cleared before bindFields so every widget is rebound to null and stops
      // editing the old model.
      this.model = null;
      bindFields();
    }
  }

  private void updateUrlLabel() {
    URI execServerName = (URI) model.getValue("propExecutionServerName");
    Data execDbName = (Data) model.getValue("propExecutionDatabaseName");
    // Shows the prompt when the server has no authority (host and port) or either the server or
    // the database is missing.
    if (execServerName.getAuthority().isNIL() || execServerName.isNIL() || execDbName == null || execDbName.isNIL()) {
      // A server that is set but lacks an authority is reset to URI.NIL in the model; since
      // modelListener watches this key, a resulting event re-enters this method, which then sees
      // URI.NIL and skips the reset.
      if (execServerName != URI.NIL && execServerName.getAuthority().isNIL()) {
        model.set("propExecutionServerName", URI.NIL);
      }
      urlLabel.setText(UIText.DE("Bitte fügen Sie eine Datenbank und einen Server inklusive Port hinzu."));
    } else {
      urlLabel.setText(
          Text.safeValueOf("{" //$NON-NLS-1$
              + execServerName.format(BaseLocaleManager.getDataFormatContext()).stringValue()
              + "/jnlp/jnlpfile/client/" //$NON-NLS-1$
              + execDbName.format(BaseLocaleManager.getDataFormatContext()).stringValue()
              + ".jnlp}" //$NON-NLS-1$
          )
      );
    }

  }

  private void updateVisibility() {
    // Requires propJNLP to hold a Bool; TRUE shows the URL label and hides the file field, FALSE
    // does the reverse.
    Boolean usingWebstartFile = ((Bool) model.getValue("propJNLP")).booleanValue();
    updateUrlLabel();
    urlLabel.setVisible(usingWebstartFile);
    fileUrlField.setVisible(!usingWebstartFile);
  }

  /**
   * Binds each widget to its key in whatever model is current; with a null model this detaches all
   * six widgets.
   */
  private void bindFields() {
    typeLabel.setModelAndKey(model, "propType");
    nameField.setModelAndKey(model, "propName");
    vmOptionsField.setModelAndKey(model, "propVmOption");
    databaseField.setModelAndKey(model, "propExecutionDatabaseName");
    serverField.setModelAndKey(model, "propExecutionServerName");
    fileUrlField.setModelAndKey(model, "propClientExecutionFileUrl");
  }

  private void buildLayout() {
    typeLabel.setFont(LookAndFeel.FONT_STANDARD_BOLD);

    InnerFormPanel connectionOptionsPanel = new InnerFormPanel();
    FormLayout connectionOptionsLayout = FormLayout.createEmbeddedDefault(connectionOptionsPanel);

    // The inner grid pairs each radio with the widget it controls: WebStart with the URL label in
    // row 0, file system with the file field in row 1, and updateVisibility shows only one of the
    // two.
    connectionOptionsLayout.add(0, 0, webStartRadio);
    connectionOptionsLayout.add(1, 0, urlLabel);
    connectionOptionsLayout.add(0, 1, fileSystemRadio);
    connectionOptionsLayout.add(1, 1, fileUrlField, HORIZONTAL_FILL);
    connectionOptionsLayout.setVerticalGapBefore(fileSystemRadio, FormGap.GAP_BETWEEN_TOOL_BAR_BUTTONS);
    connectionOptionsLayout.addColumnToFillIfSpaceAvailable(1);
    connectionOptionsLayout.setHideMode(FormLayout.HideMode.REMOVE_NOTHING);

    FormLayout formLayout = FormLayout.createDefault(this);

    formLayout.add(0, 0, LNLabel.createCaption(UIText.DE("Typ:")));
    formLayout.add(1, 0, typeLabel);

    formLayout.add(0, 1, LNLabel.createCaption(UIText.DE("Name:")));
    formLayout.add(1, 1, nameField, HORIZONTAL_FILL);

    formLayout.add(0, 2, LNLabel.createCaption(UIText.DE("VM-Optionen:")));
    formLayout.add(1, 2, vmOptionsField, HORIZONTAL_FILL);

    formLayout.add(0, 3, LNLabel.createCaption(UIText.DE("Datenbank:")));
    formLayout.add(1, 3, databaseField, HORIZONTAL_FILL);

    formLayout.add(0, 4, LNLabel.createCaption(UIText.DE("Server:")));
    formLayout.add(1, 4, serverField, HORIZONTAL_FILL);

    formLayout.add(0, 5, LNLabel.createCaption(UIText.DE("Verbindungsoptionen:")), FormLayout.NORTHWEST);
    formLayout.add(1, 5, 2, 1, connectionOptionsPanel, HORIZONTAL_FILL);

    formLayout.addColumnToFillIfSpaceAvailable(1);
    formLayout.setHideMode(FormLayout.HideMode.REMOVE_NOTHING);
  }
}
