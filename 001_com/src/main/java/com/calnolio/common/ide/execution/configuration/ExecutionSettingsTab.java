package com.calnolio.common.ide.execution.configuration;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.mainclasses.IDEMainClass;
import com.calnolio.common.ide.nodes.mainclasses.ScriptMainClass;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.panelwidgets.PanelLabel;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.beans.PropertyChangeListener;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;

import org.jetbrains.annotations.Nullable;

/**
 * Shows the detail information of an execution configuration.
 */
final class ExecutionSettingsTab extends AbstractConfigureExecutionConfigurationTab {

  /** The context of the current IDE. */
  private final IDEContext ideContext;

  /** Field to enter the name. */
  private final PanelDataField nameField;
  /** Field to display the type. */
  private final PanelLabel typeLabel = new PanelLabel();
  /** Field to enter VM options. */
  private final PanelDataField vmOptionField;
  /** Field to select the main class. */
  private final ListSelectionField mainClassField;
  /** Field to select if the project should be compiled. */
  private final PanelDataField compileProjectField;
  /** Field to select if the values should be written at the end. */
  private final PanelDataField writeValuesField;
  /** Field to select the define position. */
  private final PanelDataField definePositionField;
  /** Field to select the define size. */
  private final PanelDataField defineSizeField;
  /** Field to select the XPosition. */
  private final PanelDataField defineXPositionField;
  /** Field to select the YPosition. */
  private final PanelDataField defineYPositionField;
  /** Field to select the width. */
  private final PanelDataField defineWidthField;
  /** Field to select the height. */
  private final PanelDataField defineHeightField;
  /** Field to enter X value. */
  private final PanelDataField xField;
  /** Field to enter y value. */
  private final PanelDataField yField;
  /** Field to enter the width. */
  private final PanelDataField widthField;
  /** Field to enter the height. */
  private final PanelDataField heightField;

  /** The panel model. */
  private PanelModel model;
  /** The change listener. */
  private final PropertyChangeListener changeListener;
  /** Listener for changes on define*-fields. */
  private final PropertyChangeListener defineListener = event -> updateVisibility();
  /** Listener for changes on startclass. */
  private final PropertyChangeListener mainClassListener = event -> updateForMainClass(
                         (IDEMainClass) event.getNewValue());
  /** The hint label for visibility. */
  private LNLabel hintLabel = LNLabel.createCaption(UIText.DE("Ausführungsdialog:"));

  /** The pane for the position and size fields. */
  private InnerFormPanel innerPanel;


  /**
   * Creates a new pane for configuring an execution configuration.
   *
   * @param ideContext
   *        The context of the current IDE. Must not be {@code null}.
   * @param changeListener
   *        The main change listener.
   */
  ExecutionSettingsTab(final IDEContext ideContext,
                          final PropertyChangeListener changeListener) {
    // Fields are created before buildLayout, which places them, so this order must stay.
    super(UIText.DE("Konfiguration"), false);
    this.ideContext = ideContext;
    this.changeListener = changeListener;
    // Initialize the field
    this.nameField = new PanelDataField(ideContext);
    // The main class field is not bound by key like the others. bindFields gives it a new combo
    // box model on every activation instead.
    this.mainClassField = new ListSelectionField();
    this.vmOptionField = new PanelDataField(ideContext);
    this.compileProjectField = new PanelDataField(ideContext);
    this.writeValuesField = new PanelDataField(ideContext);
    this.definePositionField = new PanelDataField(ideContext);
    this.defineSizeField = new PanelDataField(ideContext);
    this.defineXPositionField = new PanelDataField(ideContext);
    this.defineYPositionField = new PanelDataField(ideContext);
    this.defineWidthField = new PanelDataField(ideContext);
    this.defineHeightField = new PanelDataField(ideContext);
    this.xField = new PanelDataField(ideContext);
    this.yField = new PanelDataField(ideContext);
    this.widthField = new PanelDataField(ideContext);
    this.heightField = new PanelDataField(ideContext);
    // Set labels for checkbox-fields
    BoolCheckBoxRenderingHint.setLabelText(compileProjectField, UIText.DE(
                              "Projekt vor der Ausführung kompilieren"));
    BoolCheckBoxRenderingHint.setLabelText(writeValuesField, UIText.DE(
                              "Werte vor Ausführung des Skripts löschen"));
    BoolCheckBoxRenderingHint.setLabelText(definePositionField, UIText.DE("Position"));
    BoolCheckBoxRenderingHint.setLabelText(defineXPositionField, UIText.DE("Horizontal"));
    BoolCheckBoxRenderingHint.setLabelText(defineYPositionField, UIText.DE("Vertikal"));
    BoolCheckBoxRenderingHint.setLabelText(defineSizeField, UIText.DE("Größe"));
    BoolCheckBoxRenderingHint.setLabelText(defineWidthField, UIText.DE("Breite"));
    BoolCheckBoxRenderingHint.setLabelText(defineHeightField, UIText.DE("Höhe"));
    buildLayout();
  }


  /**
   * A null model is accepted here. activate dereferences the model, though, so a non-null one must
   * be set before each activate.
   */
  @Override
  public void setModel(@Nullable final PanelModel model) {
    // Only stores the model; fields are bound and listeners added in activate.
    this.model = model;
  }


  /**
   * Precondition: a non-null model was set since the last deactivate. With null, bindFields passes
   * but the first listener registration throws a NullPointerException.
   */
  @Override
  public void activate() {
    bindFields();
    // Listeners are added on every activation and removed in deactivate, so each activate must be
    // paired with a deactivate or updates fire twice.
    model.getPropertyChangeFacade().addPropertyChangeListener("propDefinePosition", defineListener);
    model.getPropertyChangeFacade().addPropertyChangeListener("propDefineSize", defineListener);
    model.getPropertyChangeFacade().addPropertyChangeListener("propDefineXPosition",
                                                                defineListener);
    model.getPropertyChangeFacade().addPropertyChangeListener("propDefineYPosition",
                                                                defineListener);
    // The key is spelled "propDefineWidht" here, in deactivate and in bindFields; all three must
    // match the model's key or the listener never fires.
    model.getPropertyChangeFacade().addPropertyChangeListener("propDefineWidht", defineListener);
    model.getPropertyChangeFacade().addPropertyChangeListener("propDefineHeight", defineListener);
    model.getPropertyChangeFacade().addPropertyChangeListener("propMainClass", mainClassListener);
    // The outer change listener hears only name and main class changes. Edits to the other fields
    // reach the model without notifying it.
    model.getPropertyChangeFacade().addPropertyChangeListener("propName", changeListener);
    model.getPropertyChangeFacade().addPropertyChangeListener("propMainClass", changeListener);
    // Runs once by hand so the hidden state matches the bound model before any change event
    // arrives.
    updateForMainClass((IDEMainClass) model.get("propMainClass"));
    // The model must hold non-null Bool values for all six define keys, since updateVisibility
    // unboxes each without a null check.
    updateVisibility();
  }


  /**
   * After this the model is null until setModel is called again, so every activate needs a fresh
   * setModel first.
   */
  @Override
  public void deactivate() {
    // A second deactivate, or one before any model was set, does nothing.
    if (model != null) {
      model.getPropertyChangeFacade().removePropertyChangeListener("propDefinePosition",
                                                                    defineListener);
      model.getPropertyChangeFacade().removePropertyChangeListener("propDefineSize", defineListener);
      model.getPropertyChangeFacade().removePropertyChangeListener("propDefineXPosition",
                                                                    defineListener);
      model.getPropertyChangeFacade().removePropertyChangeListener("propDefineYPosition",
                                                                    defineListener);
      model.getPropertyChangeFacade().removePropertyChangeListener("propDefineWidht", defineListener);
      model.getPropertyChangeFacade().removePropertyChangeListener("propDefineHeight",
                                                                    defineListener);
      model.getPropertyChangeFacade().removePropertyChangeListener("propMainClass", mainClassListener);
      model.getPropertyChangeFacade().removePropertyChangeListener("propName", changeListener);
      model.getPropertyChangeFacade().removePropertyChangeListener("propMainClass", changeListener);
      // The combo box is deactivated before the model is dropped, while it still refers to the old
      // model.
      mainClassField.deactivate();
      // Clearing the model first makes the following bindFields unbind every field by binding it
      // to null.
      model = null;
      // With the model null, bindFields skips the combo box; it was deactivated above instead.
      bindFields();
    }
  }


  /**
   * Returns null between deactivate and the next setModel.
   */
  public PanelModel getPanelModel() {
    return model;
  }


  /**
   * Binds the fields to the current configurationModel.
   */
  private void bindFields() {
    // The combo box model is built only for a real model, since PanelComboBoxModel reads
    // "propMainClass" from it; the other fields accept null below.
    if (null != model) {
      // The combo box model and its item list are built anew on every activation. The list
      // therefore shows the main classes the model manager holds at that moment.
      final PanelComboBoxModel plm = new PanelComboBoxModel(model, "propMainClass");
      plm.setItemList(ideContext.getModelManager().getMainClassList());
      mainClassField.setLNComboBoxModel(plm);
      // Paired with mainClassField.deactivate in deactivate.
      mainClassField.activate();
    }
    typeLabel.setModelAndKey(model, "propType");
    nameField.setModelAndKey(model, "propName");
    vmOptionField.setModelAndKey(model, "propVmOption");
    compileProjectField.setModelAndKey(model, "propCompileProjectAuto");
    writeValuesField.setModelAndKey(model, "propWriteValuesAtEnd");
    definePositionField.setModelAndKey(model, "propDefinePosition");
    defineSizeField.setModelAndKey(model, "propDefineSize");
    defineXPositionField.setModelAndKey(model, "propDefineXPosition");
    defineYPositionField.setModelAndKey(model, "propDefineYPosition");
    defineWidthField.setModelAndKey(model, "propDefineWidht");
    defineHeightField.setModelAndKey(model, "propDefineHeight");
    xField.setModelAndKey(model, "propX");
    yField.setModelAndKey(model, "propY");
    // The width value uses the key "propWidht", spelled as the model defines it.
    widthField.setModelAndKey(model, "propWidht");
    heightField.setModelAndKey(model, "propHeight");
  }


  /** Updates the visibility of the X, y, widht and height-field. */
  private void updateVisibility() {
    // Each value field is shown only when both its own flag and its group flag are set; with
    // "propDefinePosition" false, x and y stay hidden whatever their own flags say.
    final Bool definePosition = (Bool) model.getValue("propDefinePosition");
    final Bool defineSize = (Bool) model.getValue("propDefineSize");
    final Bool xVisible = (Bool) model.getValue("propDefineXPosition");
    final Bool yVisible = (Bool) model.getValue("propDefineYPosition");
    final Bool widthVisible = (Bool) model.getValue("propDefineWidht");
    final Bool HeightVisible = (Bool) model.getValue("propDefineHeight");
    // The per-value flag checkboxes depend on their group flag alone. Their own value only matters
    // for the value fields below.
    defineXPositionField.setVisible(definePosition.booleanValue());
    defineYPositionField.setVisible(definePosition.booleanValue());
    xField.setVisible(xVisible.booleanValue() && definePosition.booleanValue());
    yField.setVisible(yVisible.booleanValue() && definePosition.booleanValue());
    defineWidthField.setVisible(defineSize.booleanValue());
    defineHeightField.setVisible(defineSize.booleanValue());
    widthField.setVisible(widthVisible.booleanValue() && defineSize.booleanValue());
    heightField.setVisible(HeightVisible.booleanValue() && defineSize.booleanValue());
  }


  /**
   * Update the state for a specific IDEMainClass. <br/>
   * If special settings on this class exists, update the state for
   * them. For the script class, some fields are unnecessary and shall be hidden
   *
   * @param idemc
   *        The new IDEMainClass to show settings for.
   */
  private void updateForMainClass(final IDEMainClass idemc) {
    // The flag is true for every main class except a script main class, so null also shows the
    // position and size settings.
    final boolean showScriptSettings = !isScriptMainClass(idemc);
    // The caption and the inner panel are hidden together. For a script main class, neither the
    // label nor any position or size field is shown.
    hintLabel.setVisible(showScriptSettings);
    innerPanel.setVisible(showScriptSettings);
  }


  /**
   *
   * @param idemc
   *        The MainClass to check.
   * @return True, if the given MainClass is the script-Class. False otherwise.
   */
  private boolean isScriptMainClass(final IDEMainClass idemc) {
    // instanceof is false for null, so a null main class counts as no script class.
    return (idemc instanceof ScriptMainClass);
  }


  /**
   * Builds the layout.
   */
  private void buildLayout() {
    typeLabel.setFont(LookAndFeel.FONT_STANDARD_BOLD);
    // innerPanel is created here in the constructor, so updateForMainClass may use it once
    // activate runs.
    innerPanel = new InnerFormPanel();
    final FormLayout innerLayout = FormLayout.createEmbeddedDefault(innerPanel);
    // The position and size fields take 3 columns and 4 rows
    innerLayout.add(0, 0, definePositionField);
    // Column 0 holds the group flags, column 1 the per-value flags and column 2 the value fields.
    // Rows 0 and 1 are position; rows 2 and 3 are size.
    innerLayout.add(1, 0, defineXPositionField);
    innerLayout.add(2, 0, xField);
    innerLayout.add(1, 1, defineYPositionField);
    innerLayout.add(2, 1, yField);
    innerLayout.add(0, 2, defineSizeField);
    innerLayout.add(1, 2, defineWidthField);
    innerLayout.add(2, 2, widthField);
    innerLayout.add(1, 3, defineHeightField);
    innerLayout.add(2, 3, heightField);


    final FormLayout layout = FormLayout.createDefault(this);
    layout.add(0, 0, LNLabel.createCaption(UIText.DE("Typ:")));
    layout.add(1, 0, typeLabel);
    layout.add(0, 1, LNLabel.createCaption(UIText.DE("Name:")));
    layout.add(1, 1, nameField, HORIZONTAL_FILL);
    layout.add(0, 2, LNLabel.createCaption(UIText.DE("VM-Optionen:")));
    layout.add(1, 2, vmOptionField, HORIZONTAL_FILL);
    layout.add(0, 3, LNLabel.createCaption(UIText.DE("Startklasse:")));
    layout.add(1, 3, mainClassField);
    // These checkboxes span both columns, as they carry their own label text instead of a caption
    // in column 0.
    layout.add(0, 4, 2, 1, compileProjectField);
    layout.add(0, 5, 2, 1, writeValuesField);
    // Add a new label, hidden for script-mainclasses
    layout.add(0, 6, hintLabel, NORTH);
    layout.add(1, 6, innerPanel);

    // Only column 1 grows, so the name and VM option fields take the spare width.
    layout.addColumnToFillIfSpaceAvailable(1);
    // Do not remove any space
    layout.setHideMode(FormLayout.HideMode.REMOVE_NOTHING);

  }

}
