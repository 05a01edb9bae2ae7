/*
 * Builds the configuration tab for importing data from an RQL resource: a connection row, a
 * resource panel with a URI path field, a column selection row and an HTTP header lock-key panel.
 * The superclass gets an empty row builder list, so rows come only from the constructor's add
 * calls. The column list model and the all-columns checkbox share the model key
 * resourceTransformerAllColumns, and the vertical row component also receives the column model.
 */
package com.calnolio.common.ide.sections.pipeline.transformer.rql;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.DefaultRowBuilderTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.common.ide.sections.pipeline.transformer.ColumnSelectionListEditorModel;
import com.calnolio.common.ide.sections.rows.components.VerticalActivatableRowComponent;
import com.calnolio.common.ide.sections.tasks.resource.ResourcePanel;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.listeditor.ListEditor;

import java.util.Collections;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;

/** A tab which allow to select a resource to import data from the RQL system. */
public class ResourceTransformerConfigurationTab extends DefaultRowBuilderTab {
  /**
   * Each invocation builds a new tab for the given context and model.
   */
  public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = ResourceTransformerConfigurationTab::new;

  /**
   * Create a new ResourceTransformerConfigurationTab.
   *
   * @param ctx the {@link IDEContext} which belongs to this dp section. Must not be {@code null}
   * @param model this {@link IDEDPSectionModel}. Must not be {@code null}
   */
  public ResourceTransformerConfigurationTab(IDEContext ctx, IDEDPSectionModel model) {
    super(ctx, model, UIText.DE("Konfiguration"), Collections.emptyList());

    // Resource
    ResourcePanel importPanel =
        ResourcePanel.createForURIPathField(
            ctx, model, "isIndividualInput", "resourceTransformerResourceURI", "resourceReference");

    // Columns
    ListEditor columnSelectionEditor = new ListEditor();
    // Uses the same key names as the create and service tabs for the column list and the
    // all-columns flag.
    ColumnSelectionListEditorModel columnSelectionModel =
        new ColumnSelectionListEditorModel(
            ctx, model, "resourceTransformerColumnnNameList", "resourceTransformerAllColumns");
    columnSelectionEditor.setModel(columnSelectionModel);
    // Adding, removing, moving and printing are switched off, leaving only the supplied column
    // entries to work with.
    columnSelectionEditor.setAddAndRemoveAvailable(false);
    columnSelectionEditor.setMoveAvailable(false);
    columnSelectionEditor.setPrintAvailable(false);

    PanelDataField allColumnsCheckBox = new PanelDataField(ctx, UserDefinedDataType.valueOf(Bool.TYPE));
    allColumnsCheckBox.addRenderingHint(
        new BoolCheckBoxRenderingHint(UIText.DE("Alle Spalten übernehmen")));
    // Binds the checkbox to the same key that the column model was given above.
    allColumnsCheckBox.setModelAndKey(model, "resourceTransformerAllColumns");

    // Add components to panel
    add(RQLRowKey.CONNECTION);

    addRowWithLabel(
        LNLabel.createCaption(UIText.DE("Ressource:")), importPanel, FormAlignment.HORIZONTAL_FILL);

    // Receives the column model in addition to the editor and checkbox, unlike the plain vertical
    // component of the create tab.
    VerticalActivatableRowComponent component =
        new VerticalActivatableRowComponent(columnSelectionModel, columnSelectionEditor, allColumnsCheckBox);
    addRow(LNLabel.createCaption(UIText.DE("Spalten:")), component, FormAlignment.WEST);
    setRowToCrunchIfNecessary(columnSelectionEditor, 10);

    // Stores the lock key under the same three key names as the create and delete tabs.
    ResourcePanel headerLockKeyPanel =
        ResourcePanel.createForTextField(
            ctx,
            model,
            "headerLockKeyIsIndividualInput",
            "headerLockKeyText",
            "headerLockKeyReference");

    addRowWithLabel(
        LNLabel.createCaption(UIText.DE("HTTP Header Lock-Key:")),
        headerLockKeyPanel,
        FormAlignment.HORIZONTAL_FILL);
  }
}
