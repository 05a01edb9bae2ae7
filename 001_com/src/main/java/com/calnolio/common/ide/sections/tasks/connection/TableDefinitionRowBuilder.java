/*
 * Builds rows that define table columns in one of two ways: individually, in a column list editor
 * bound to propColumnConfigurationAsListKey, or by referencing a table definition node stored at
 * propGlobalColumnFormatKey. The Bool at propUseGlobalFormatKey chooses between them, and two
 * grouped radio buttons write FALSE or TRUE to it. The initial setup and a property listener both
 * apply one rule: TRUE shows the reference panel and disables the list editor, and FALSE does the
 * reverse. A usability callback on the row panel enforces the same rule whenever the row panel
 * recomputes which components are enabled.
 */
package com.calnolio.common.ide.sections.tasks.connection;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.datastructure.IDEDataStructureNode;
import com.calnolio.common.ide.nodes.datastructure.TableDefinitionNode;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultActivatableComponent;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.common.ide.widgets.listeditormodel.DataColumnListEditorModel;
import com.calnolio.lisa.panelwidgets.PanelRadioButtonModel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.util.Arrays;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;

public class TableDefinitionRowBuilder implements RowBuilder {

  @SuppressWarnings("boxing")
  @Override
  public void create(final IDERowPanel rowPanel, final IDEContext ideContext, final IDEDPSectionModel dpSectionModel) {
    final DataColumnListEditorModel columnListEditorModel = new DataColumnListEditorModel(ideContext, dpSectionModel, "propColumnConfigurationAsListKey");
    final ListEditor columnListEditor = new ListEditor(columnListEditorModel);

    final LNRadioButton individualFormatRadioButton = new LNRadioButton(UIText.DE("Individuell festlegen"));
    final LNRadioButton useGlobalFormatRadioButton = new LNRadioButton(UIText.DE("Tabellendefinition w\u00e4hlen"));

    final InnerFormPanel globalFormatPanel = new InnerFormPanel();
    // Candidates are restricted to data-model tables and data-structure nodes of class
    // IDEDataStructureNode. The constraint then keeps only those for which
    // TableDefinitionNode.isSQLSupported returns true, checked through the IDE's node resolver.
    final NodeReferencePanel globalFormatReferencePanel = new NodeReferencePanel.Builder(NodeReferencePanel.NodeReferencePanelMode.MANDATORY,
                                                                                         Arrays.asList(NodeClassType.DATA_MODEL_TABLE,
                                                                                                       NodeClassType.DATA_STRUCTURE_NODE)).modelAndKey(dpSectionModel,
                                                                                                                                                       "propGlobalColumnFormatKey").nodeClasses(IDEDataStructureNode.class).nodeConstraint((nodeRef) -> TableDefinitionNode.isSQLSupported(nodeRef,
                                                                                                                                                                                                                                                                                                                                                                                           ideContext.getExternalAccessManager().getNodeResolver())).build(ideContext);

    final FormLayout globalFormatPanelLayout = FormLayout.createEmbeddedDefault(globalFormatPanel);
    globalFormatPanelLayout.add(0, 0, LNLabel.createCaption(UIText.DE("Tabellendefinition:")), FormLayout.LABEL_WEST);
    globalFormatPanelLayout.add(1, 0, globalFormatReferencePanel);

    // The initial state is read once from the model. The cast expects a Bool, and a null value
    // would throw a NullPointerException on isTrue.
    globalFormatPanel.setVisible(((Bool) dpSectionModel.get("propUseGlobalFormatKey")).isTrue());
    columnListEditor.setUsable(((Bool) dpSectionModel.get("propUseGlobalFormatKey")).isFalse());
    // From then on the listener keeps the panel's visibility and the editor's usability in step
    // with every change of the mode property.
    dpSectionModel.getPropertyChangeFacade().addPropertyChangeListener("propUseGlobalFormatKey", (ev) -> {
      globalFormatPanel.setVisible(((Bool) ev.getNewValue()).isTrue());
      columnListEditor.setUsable(((Bool) ev.getNewValue()).isFalse());
    });

    // Each button is tied to one value of the mode property: the individual button to FALSE, the
    // table-definition button to TRUE.
    individualFormatRadioButton.setModel(new PanelRadioButtonModel(dpSectionModel, "propUseGlobalFormatKey", Bool.FALSE));
    useGlobalFormatRadioButton.setModel(new PanelRadioButtonModel(dpSectionModel, "propUseGlobalFormatKey", Bool.TRUE));
    LNSwingUtilities.groupRadioButtons(individualFormatRadioButton, useGlobalFormatRadioButton);

    // The activatable wrapper receives the list model as well as the editor.
    rowPanel.addRow(LNLabel.createCaption(UIText.DE("Tabellendefinition:")),
                    new DefaultActivatableComponent(columnListEditor, columnListEditorModel),
                    FormAlignment.WEST);
    rowPanel.addRow(LNLabel.createCaption(),
                    new DefaultMainComponent(InnerFormPanel.createWithVerticalRadioButtonsLayout(individualFormatRadioButton,
                                                                                                 useGlobalFormatRadioButton)),
                    FormAlignment.WEST);
    rowPanel.addRow(LNLabel.createCaption(), new DefaultMainComponent(globalFormatPanel), FormAlignment.WEST);

    // The callback gets a component and a proposed enabled state. For the column list editor it
    // also requires individual mode, so enabling the whole row panel cannot re-enable the editor
    // in table-definition mode. For example, a proposed true with the property TRUE yields false.
    // Any other component keeps the proposed state.
    rowPanel.registerUsabilityCallback((u, e) -> {
      if (u == columnListEditor) { return e && ((Bool) dpSectionModel.get("propUseGlobalFormatKey")).isFalse(); }
      return e;
    });
  }

  /**
   * Shared instance; create keeps everything in locals, so one object can build rows for many
   * panels.
   */
  public final static RowBuilder ROW_BUILDER = new TableDefinitionRowBuilder();
}
