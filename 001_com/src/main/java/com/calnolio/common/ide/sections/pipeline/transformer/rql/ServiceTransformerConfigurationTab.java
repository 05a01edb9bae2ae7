/*
 * Builds the configuration tab for a service-driven RQL transformation: a connection row, a column
 * selection row and an RQL statement editor, with no resource or lock-key panel. Rows come only
 * from the constructor's add calls, since the superclass gets an empty builder list. The column
 * model and the all-columns checkbox share the key resourceTransformerAllColumns.
 */
package com.calnolio.common.ide.sections.pipeline.transformer.rql;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.DefaultRowBuilderTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.common.ide.sections.pipeline.transformer.ColumnSelectionListEditorModel;
import com.calnolio.common.ide.sections.rows.components.VerticalActivatableRowComponent;
import com.calnolio.common.ide.sections.rows.rowbuilder.EditorRowBuilder;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.listeditor.ListEditor;

import java.util.Collections;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;

/** A tab which allow to configurate a service driven rql transformation. */
public class ServiceTransformerConfigurationTab extends DefaultRowBuilderTab {
  /**
   * Constructor reference used to build a new tab per context and model.
   */
  public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = ServiceTransformerConfigurationTab::new;

  /**
   * Create a new ServiceTransformerConfigurationTab.
   *
   * @param ctx the {@link IDEContext} which belongs to this dp section. Must not be {@code null}
   * @param model this {@link IDEDPSectionModel}. Must not be {@code null}
   */
  public ServiceTransformerConfigurationTab(IDEContext ctx, IDEDPSectionModel model) {
    super(ctx, model, UIText.DE("Konfiguration"), Collections.emptyList());

    // Columns
    ListEditor columnSelectionEditor = new ListEditor();
    // The column keys carry the resourceTransformer prefix here as well, matching the resource
    // tabs.
    ColumnSelectionListEditorModel columnSelectionModel =
        new ColumnSelectionListEditorModel(
            ctx, model, "resourceTransformerColumnnNameList", "resourceTransformerAllColumns");
    columnSelectionEditor.setModel(columnSelectionModel);
    // Only the supplied entries can be worked with: no adding, removing, moving or printing.
    columnSelectionEditor.setAddAndRemoveAvailable(false);
    columnSelectionEditor.setMoveAvailable(false);
    columnSelectionEditor.setPrintAvailable(false);

    PanelDataField allColumnsCheckBox = new PanelDataField(ctx, UserDefinedDataType.valueOf(Bool.TYPE));
    allColumnsCheckBox.addRenderingHint(
        new BoolCheckBoxRenderingHint(UIText.DE("Alle Spalten übernehmen")));
    allColumnsCheckBox.setModelAndKey(model, "resourceTransformerAllColumns");

    // Add components to panel
    add(RQLRowKey.CONNECTION);

    // The activatable component receives the column model as well as the editor and checkbox.
    VerticalActivatableRowComponent component =
        new VerticalActivatableRowComponent(columnSelectionModel, columnSelectionEditor, allColumnsCheckBox);
    addRow(LNLabel.createCaption(UIText.DE("Spalten:")), component, FormAlignment.WEST);
    setRowToCrunchIfNecessary(columnSelectionEditor, 10);

    // Adds an RQL statement editor row stored under the key defined below.
    add(EditorRowBuilder.createRQL(PROPERTY_RESOURCE_TRANSFORMER_RQL_STATEMENT));
  }

  /**
   * Compile-time constant, so declaring it after the constructor that uses it has no effect on its
   * value.
   */
  public static final String PROPERTY_RESOURCE_TRANSFORMER_RQL_STATEMENT = "resourceTransformerRQLStatement";
}
