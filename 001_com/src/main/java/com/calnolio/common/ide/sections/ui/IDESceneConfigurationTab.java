/*
 * Builds the scene's configuration tab in the IDE inspector, binding each widget to a key of the
 * section model. It holds rows for the show and hide task timings and a checkbox for
 * "hasEditMode". Four optional task references accept only tasks with a Bool output, and a
 * mandatory field reference accepts only Bool fields. Two more checkboxes follow. The edit-mode
 * widgets are gathered in one list, and a listener on "hasEditMode" shows or hides them together.
 */
package com.calnolio.common.ide.sections.ui;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.tasks.TaskNode;
import com.calnolio.common.ide.nodes.ui.elements.IDESceneNode;
import com.calnolio.common.ide.nodes.ui.utils.TaskTiming;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.sections.rows.IDERowInnerFormPanel;
import com.calnolio.common.ide.sections.ui.actionrows.OptionalTaskRowBuilder;
import com.calnolio.common.ide.text.IDEMessages;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;

import org.jetbrains.annotations.NotNull;

/**
 * Configuration Inspector Panel for Scene
 */
public class IDESceneConfigurationTab extends AbstractIDEDetailPanelTab {

  /**
   * The constructor reference serves as the tab's factory, so the tab is built from a context and
   * a section model.
   */
  public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = IDESceneConfigurationTab::new;

  public IDESceneConfigurationTab(IDEContext ideContext, final IDEDPSectionModel model) {
    super(ideContext, model, UIText.DE("Konfiguration"), true);

    // One inner panel holds a row for each of the two timings, scene init and scene close, in that
    // order.
    addRowWithLabel(LNLabel.createCaption(UIText.DE("Ein- und Ausblenden:")),
        createTaskTimingPanel(ideContext, model, TaskTiming.INIT_SCENE, TaskTiming.CLOSE_SCENE),
        FormAlignment.WEST);

    // The checkbox goes into no list, so it stays visible and acts as the switch for the rows
    // below.
    PanelDataField pdf_hasEditMode = new PanelDataField(ideContext, UserDefinedDataType.valueOf(Bool.TYPE));
    BoolCheckBoxRenderingHint.setLabelText(pdf_hasEditMode, UIText.DE("Bearbeitungsfunktionen aktivieren"));
    pdf_hasEditMode.setModelAndKey(model, "hasEditMode");
    addSpannedRow(pdf_hasEditMode, FormAlignment.WEST);

    // Every component added here has its visibility tied to "hasEditMode". A label must be added
    // along with its panel, or the label stays behind when the row hides.
    List<JComponent> editModeComponents = new ArrayList<>();
    addOptionalTaskRow(ideContext, model, editModeComponents, UIText.DE("Bearbeiten:"),
        "propertyEnterEditModeTaskReference");
    addOptionalTaskRow(ideContext, model, editModeComponents, UIText.DE("Validieren:"),
        "propertyValidateTaskReference");
    addOptionalTaskRow(ideContext, model, editModeComponents, UIText.DE("Speichern:"),
        "propertyCommitTaskReference");
    addOptionalTaskRow(ideContext, model, editModeComponents, UIText.DE("Abbrechen:"),
        "propertyAbortTaskReference");

    // The reference is mandatory, and the constraint keeps only field nodes for which isBoolField
    // holds.
    final NodeReferencePanel boolFieldPanel = new NodeReferencePanel.Builder(
        NodeReferencePanel.NodeReferencePanelMode.MANDATORY, NodeClassType.FIELD)
        .modelAndKey(model, "propertyDataChangedNodeReference")
        .hintMessage(IDEMessages.textFieldWithDataType(ideContext.getFormatter(), Bool.TYPE))
        .nodeClasses(IDEFieldNode.class)
        .nodeConstraint(node -> IDESceneNode.isBoolField((IDEFieldNode) node, ideContext.getExternalAccessManager().getNodeResolver()))
        .build(ideContext);
    LNLabel fieldLabel = LNLabel.createCaption(UIText.DE("Daten wurden ge\u00e4ndert:"));
    editModeComponents.add(fieldLabel);
    editModeComponents.add(boolFieldPanel);
    addRowWithLabel(fieldLabel, boolFieldPanel);

    PanelDataField pdf_editOnShow = new PanelDataField(ideContext, UserDefinedDataType.valueOf(Bool.TYPE));
    BoolCheckBoxRenderingHint.setLabelText(pdf_editOnShow,
        UIText.DE("Beim Einblenden der Szene Bearbeitungsmodus betreten"));
    pdf_editOnShow.setModelAndKey(model, "propertyEnterEditOnShow");
    editModeComponents.add(pdf_editOnShow);
    addSpannedRow(pdf_editOnShow, FormAlignment.WEST);

    PanelDataField pdf_backAfterCommit = new PanelDataField(ideContext, UserDefinedDataType.valueOf(Bool.TYPE));
    BoolCheckBoxRenderingHint.setLabelText(pdf_backAfterCommit,
        UIText.DE("Nach erfolgreichem Speichern oder Abbrechen zur\u00fcck im Verlauf"));
    pdf_backAfterCommit.setModelAndKey(model, "propertyNavigateBackOnCommitOrAbort");
    editModeComponents.add(pdf_backAfterCommit);
    addSpannedRow(pdf_backAfterCommit, FormAlignment.WEST);

    // The listener is registered only after all the dependent components are in the list, so every
    // change of "hasEditMode" reaches each of them.
    model.registerAndExecutePropertyChangeListener("hasEditMode", 
        e -> updateEditModeVisibility(model, editModeComponents)
    );
  }

  /**
   * Adds a caption and an optional task reference as one labelled row and puts both into the list.
   * The node constraint keeps only tasks for which hasBoolOutputParameter holds.
   */
  private void addOptionalTaskRow(IDEContext ideContext, PanelModel panelModel, List<JComponent> editComponents, @NotNull Data labelText, String propertyName) {
    final LNLabel label = LNLabel.createCaption(labelText);
    editComponents.add(label);
    final NodeReferencePanel taskPanel = new NodeReferencePanel.Builder(
        NodeReferencePanel.NodeReferencePanelMode.OPTIONAL, NodeClassType.TASK)
        .modelAndKey(panelModel, propertyName)
        .nodeClasses(TaskNode.class)
        .nodeConstraint(node -> IDESceneNode.hasBoolOutputParameter((TaskNode) node, ideContext.getExternalAccessManager().getNodeResolver()))
        .hintMessage(IDEMessages.textTaskReturnDataType(ideContext.getFormatter(), Bool.TYPE))
        .build(ideContext);
    editComponents.add(taskPanel);
    addRowWithLabel(label, taskPanel);
  }

  /**
   * The cast needs the stored value to be a Bool. Every listed component gets the same visibility
   * from isTrue, so the whole edit-mode block shows or hides together.
   */
  private void updateEditModeVisibility(PanelModel panelModel, List<JComponent> editComponents) {
    boolean isVisible = ((Bool) panelModel.getValue("hasEditMode")).isTrue();
    for (JComponent comp : editComponents) {
      comp.setVisible(isVisible);
    }
  }

  /**
   * Each timing in the varargs gets one OptionalTaskRowBuilder row on the shared panel, in
   * argument order. No timings give an empty panel.
   */
  private InnerFormPanel createTaskTimingPanel(IDEContext ideContext, IDEDPSectionModel model,
      TaskTiming... timings) {
    IDERowInnerFormPanel panel = new IDERowInnerFormPanel();
    for (TaskTiming t : timings) {
      new OptionalTaskRowBuilder(t, null).create(panel, ideContext, model);
    }
    return panel;
  }

  /**
   * The tab keeps no state that needs setup on activation, so activate does nothing, and
   * deactivate is likewise empty.
   */
  @Override
  public void activate() {
  }

  @Override
  public void deactivate() {
  }
}
