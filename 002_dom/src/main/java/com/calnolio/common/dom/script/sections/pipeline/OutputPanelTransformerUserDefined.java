/*
 * Extends the output column list panel for a data transformer with three radio buttons bound to
 * the outputType property: keep the input format, define columns individually, or pick a JDBC
 * table definition. A listener registered in setupRadioModels calls updateVisibility on each
 * outputType change; it makes the column list usable only for USER_DEFINED, shows the
 * table-definition row only for USER_DEFINED_GLOBAL_FORMAT, and shows the optional wizard link
 * only while the individual button is selected. The constructor builds the combo first because
 * layoutControls places it, then binds the buttons, lays out the controls and applies the current
 * state.
 */
package com.calnolio.common.dom.script.sections.pipeline;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.script.elements.datamodel.jdbc.JDBCDataModelTableElement;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineEntryElement;
import com.calnolio.common.dom.script.sections.pipeline.providers.AbstractWizardUserAction;
import com.calnolio.common.dom.script.util.InternalScriptUtil;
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

import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.Nullable;

/**
 * The output panel with the list of output data columns for a pipeline section of a data transformer.
 * <p>
 * Also contains a link created by a wizard user action (if one is given).
 */
public class OutputPanelTransformerUserDefined extends OutputPanel {

  private final LNRadioButton equalsInputButton = new LNRadioButton(UIText.DE("Eingabeformat \u00fcbernehmen"));
  private final LNRadioButton userDefinedButton = new LNRadioButton(UIText.DE("Individuell festlegen"));
  private final LNRadioButton globalFormatButton = new LNRadioButton(UIText.DE("Tabellendefinition w\u00e4hlen"));
  private final ListSelectionField tableCombo;
  private final InnerFormPanel globalFormatPanel = new InnerFormPanel();
  private AbstractWizardUserAction userAction;
  private LNHyperlink hyperLink;


  /* ************************************* Constructors ****************************************************** */

  public OutputPanelTransformerUserDefined(DOMDPSectionModel sectionModel, DOMUIContext context) {
    // Passes no wizard action, so no hyperlink is created.
    this(sectionModel, null, context);
  }

  public OutputPanelTransformerUserDefined(DOMDPSectionModel sectionModel, @Nullable AbstractWizardUserAction userAction, DOMUIContext context) {
    super(sectionModel, context);
    this.userAction = userAction;
    // the combo boxes
    PanelComboBoxModel jdbcTableBoxModel = new PanelComboBoxModel(sectionModel, "globalColumnFormat");
    // The cast requires the section's current node to be a PipelineEntryElement, otherwise
    // ClassCastException.
    PipelineEntryElement pipelineEntryElement = (PipelineEntryElement) sectionModel.getCurrentNode();
    // Only JDBCDataModelTableElement entries under the script's data model root are offered, read
    // once here.
    jdbcTableBoxModel.setItemList(InternalScriptUtil.getScriptElements(pipelineEntryElement.getScript().getDataModelRoot(), JDBCDataModelTableElement.class));
    // tableCombo is final and assigned here, so it must be built before layoutControls uses it.
    tableCombo = new ListSelectionField(jdbcTableBoxModel);
    tableCombo.activate();

    setupRadioModels(sectionModel);
    layoutControls();
    // Called after layoutControls so that hyperLink is already set; the listener covers only later
    // changes.
    updateVisibility(sectionModel);
  }

  private void setupRadioModels(DOMDPSectionModel sectionModel) {
    PanelRadioButtonModel userDefinedButtonModel =
      new PanelRadioButtonModel(sectionModel, "outputType", PipelineEntryElement.OutputType.USER_DEFINED);
    userDefinedButton.setModel(userDefinedButtonModel);

    PanelRadioButtonModel equalsButtonModel =
      new PanelRadioButtonModel(sectionModel, "outputType", PipelineEntryElement.OutputType.USER_DEFINED_EQUALS_INPUT);
    equalsInputButton.setModel(equalsButtonModel);

    PanelRadioButtonModel globalFormatButtonModel =
      new PanelRadioButtonModel(sectionModel, "outputType", PipelineEntryElement.OutputType.USER_DEFINED_GLOBAL_FORMAT);
    globalFormatButton.setModel(globalFormatButtonModel);

    // Any later change of outputType in the section model, not only a button click, refreshes the
    // panel.
    sectionModel.getPropertyChangeFacade().addPropertyChangeListener("outputType",
      event -> updateVisibility(sectionModel));
  }

  /**
   * Updates the visibility of the UI components depending on the current output type state.
   */
  private void updateVisibility(DOMDPSectionModel sectionModel) {
    // Reads the model value directly: for example USER_DEFINED_EQUALS_INPUT leaves the list
    // unusable and the table row hidden.
    setListUsable(sectionModel.get("outputType") == PipelineEntryElement.OutputType.USER_DEFINED);
    globalFormatPanel.setVisible(sectionModel.get("outputType") == PipelineEntryElement.OutputType.USER_DEFINED_GLOBAL_FORMAT);
    if (hyperLink != null) {
      // Unlike the two lines above, the link follows the button's selection state rather than the
      // model value.
      hyperLink.setVisible(userDefinedButton.isSelected());
    }
  }

  private void layoutControls() {
    // Grouping makes the three buttons mutually exclusive.
    LNSwingUtilities.groupRadioButtons(new LNRadioButton[]{equalsInputButton, userDefinedButton, globalFormatButton});

    //layout tabellendefinition JDBC Table Combo Box
    FormLayout globalFormatLayout = FormLayout.createEmbeddedDefault(globalFormatPanel);
    globalFormatLayout.add(0, 0, LNLabel.createCaption(UIText.DE("Tabellendefinition:")), FormLayout.LABEL_WEST);
    globalFormatLayout.add(1, 0, tableCombo);

    // Row 1 sits below the column list that OutputPanel placed at row 0.
    add(0, 1, InnerFormPanel.createWithVerticalRadioButtonsLayout(new Component[]{equalsInputButton, userDefinedButton, globalFormatButton}));
    add(0, 2, globalFormatPanel);

    // The link exists only when a wizard action was given.
    if (userAction != null) {
      hyperLink = userAction.createHyperLink();
      add(0, 2, hyperLink);
    }
  }
}
