/*
 * Extends the output column list panel with two radio buttons that choose between an individually
 * defined column list and a table definition picked from the script's data model. Both buttons are
 * bound to the section model's outputType property, and a listener on that property calls
 * updateVisibility, which shows the table-definition row only for the global-format choice, shows
 * the optional wizard link only for the individual choice, and makes the column list usable only
 * then. The constructor registers the listener, builds the combo and radio models, lays out the
 * controls and then applies the current state once.
 */
package com.calnolio.common.dom.script.sections.pipeline;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.script.elements.Script;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineEntryElement;
import com.calnolio.common.dom.script.sections.pipeline.providers.AbstractWizardUserAction;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.panelwidgets.PanelRadioButtonModel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.awt.Component;
import java.beans.PropertyChangeListener;

import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.Nullable;

/**
 * The output panel that displays a list of output data columns for a pipeline section of a data provider.
 * <p>
 * Also contains a link created by a wizard user action (if one is given).
 */
public class OutputPanelProviderUserDefined extends OutputPanel {

  private final LNRadioButton userDefinedButton = new LNRadioButton(UIText.DE("Individuell festlegen"));
  private final LNRadioButton globalFormatButton = new LNRadioButton(UIText.DE("Tabellendefinition w\u00e4hlen"));
  private final ListSelectionField tableCombo = new ListSelectionField();
  private final InnerFormPanel globalFormatPanel = new InnerFormPanel();
  private AbstractWizardUserAction userAction;
  private LNHyperlink hyperLink;
  /**
   * Recomputes visibility on every outputType change in the section model, whatever its source.
   */
  private PropertyChangeListener outputListener = event -> updateVisibility();


  /* ************************************* Constructors ****************************************************** */

  public OutputPanelProviderUserDefined(DOMDPSectionModel sectionModel, DOMUIContext context) {
    // With no wizard action no hyperlink is made, so hyperLink stays null.
    this(sectionModel, context, null);
  }

  public OutputPanelProviderUserDefined(DOMDPSectionModel sectionModel, DOMUIContext context, @Nullable AbstractWizardUserAction userAction) {
    super(sectionModel, context);
    this.userAction = userAction;

    sectionModel.getPropertyChangeFacade().addPropertyChangeListener("outputType", outputListener);

    setupTableCombo(sectionModel, context);
    setupRadioModels(sectionModel);
    layoutControls();
    // Needed once here because the listener fires only on later changes.
    updateVisibility();
  }

  private void setupRadioModels(DOMDPSectionModel sectionModel) {
    PanelRadioButtonModel userDefinedButtonModel =
      new PanelRadioButtonModel(sectionModel, "outputType", PipelineEntryElement.OutputType.USER_DEFINED);
    userDefinedButton.setModel(userDefinedButtonModel);

    PanelRadioButtonModel globalFormatButtonModel =
      new PanelRadioButtonModel(sectionModel, "outputType", PipelineEntryElement.OutputType.USER_DEFINED_GLOBAL_FORMAT);
    globalFormatButton.setModel(globalFormatButtonModel);
  }

  private void setupTableCombo(DOMDPSectionModel sectionModel, DOMUIContext context) {
    // The cast assumes the current DOM root is a Script; any other root throws ClassCastException.
    Script script = (Script) context.getCurrentDOMSection().getCurrentDOMRoot();

    PanelComboBoxModel comboBoxModel = new PanelComboBoxModel(sectionModel, "globalColumnFormat");
    // Fills the combo with the script's data model table elements as read at construction.
    comboBoxModel.setItemList(script.getAllDataModelTableElements());
    tableCombo.setModel(comboBoxModel);
    tableCombo.activate();
  }

  private void layoutControls() {
    // Grouping makes the two buttons mutually exclusive.
    LNSwingUtilities.groupRadioButtons(new LNRadioButton[]{userDefinedButton, globalFormatButton});

    //layout table definition selection
    FormLayout globalFormatLayout = FormLayout.createEmbeddedDefault(globalFormatPanel);
    globalFormatLayout.add(0, 0, LNLabel.createCaption(UIText.DE("Tabellendefinition:")), FormLayout.LABEL_WEST);
    globalFormatLayout.add(1, 0, tableCombo);

    // Row 1 sits below the column list that OutputPanel placed at row 0.
    add(0, 1, InnerFormPanel.createWithVerticalRadioButtonsLayout(new Component[]{userDefinedButton, globalFormatButton}));
    add(0, 2, globalFormatPanel);

    // The link exists only when a wizard action was passed in.
    if (userAction != null) {
      hyperLink = userAction.createHyperLink();
      add(0, 2, hyperLink);
    }
  }

  /**
   * Updates the visibility of the UI components depending on the current output type state.
   */
  private void updateVisibility() {
    // Hidden while the individual button is chosen, so the table combo appears only for the global
    // format.
    globalFormatPanel.setVisible(globalFormatButton.isSelected());
    if (hyperLink != null) {
      hyperLink.setVisible(userDefinedButton.isSelected());
    }
    // The list becomes usable only in individual mode; OutputPanel stores the flag so
    // shouldSetUsable keeps it off otherwise.
    setListUsable(userDefinedButton.isSelected());
  }
}
