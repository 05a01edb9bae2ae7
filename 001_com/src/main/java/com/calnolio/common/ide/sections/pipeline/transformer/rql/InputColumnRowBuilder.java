/*
 * Row builder that adds a single column-selection combo box to a row panel, storing the chosen
 * column under propertyInputColumn in the section model. Its choices follow the
 * transformerInputMetaData property, and a vetoable listener rejects a null selection.
 */
package com.calnolio.common.ide.sections.pipeline.transformer.rql;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.nodes.pipeline.PipelineUtil;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.pipeline.transformer.TransformerColumnNamePanelComboBoxModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.awt.Dimension;
import java.beans.PropertyVetoException;

import ln.base_data.i18n.UIText;
import ln.base_data.uri.URIPath;

public class InputColumnRowBuilder implements RowBuilder {

  @Override
  public void create(
      IDERowPanel rowPanel, IDEContext ctx, final IDEDPSectionModel nodeSectionModel) {
    final PanelComboBoxModel columnCombo =
        new TransformerColumnNamePanelComboBoxModel(nodeSectionModel, "propertyInputColumn");
    // A null new value raises PropertyVetoException, which leaves the listener and reaches the
    // facade's caller as a veto of the change.
    columnCombo
        .getVetoableChangeFacade()
        .addVetoableChangeListener(
            event -> {
              try {
                if (event.getNewValue() == null) {
                  throw new PropertyVetoException("No null values allowed", event);
                }
              } catch (PropertyVetoException e) {
                throw unwrapVeto(e);
              }
            });

    ListSelectionField columnComboField = new ListSelectionField(columnCombo);
    // Fixes the minimum width at 100 while keeping the field's own minimum height.
    Dimension size = new Dimension(100, columnComboField.getMinimumSize().height);
    columnComboField.setMinimumSize(size);

    // Each new metadata value replaces the combo items with the column identifiers that
    // PipelineUtil derives from it for URIPath.TYPE.
    nodeSectionModel.registerAndExecutePropertyChangeListener(
        "transformerInputMetaData",
        event ->
            columnCombo.setItemList(
                PipelineUtil.getColumnIdentifiers(
                    ctx, (ColumnMetaData) event.getNewValue(), URIPath.TYPE)));

    columnComboField.activate();

    rowPanel.addRow(
        LNLabel.createCaption(UIText.DE("Spalte:")),
        new DefaultMainComponent(columnComboField),
        FormLayout.WEST);
  }

  /**
   * Returns the given exception unchanged.
   */
  private static PropertyVetoException unwrapVeto(PropertyVetoException e) {
    return e;
  }
}
