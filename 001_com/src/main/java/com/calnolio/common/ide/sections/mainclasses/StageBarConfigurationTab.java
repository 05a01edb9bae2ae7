/*
 * Builds three checkbox rows, each a Bool field bound to one model key: history actions, the
 * current scene title and editing functions. The tab has no other state, so activate and
 * deactivate do nothing.
 */
package com.calnolio.common.ide.sections.mainclasses;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;

import org.jetbrains.annotations.NotNull;

/**
 * Detail panel tab for the stage bar node. It provides all relevant components for the properties
 * and their values.
 */
public class StageBarConfigurationTab extends AbstractIDEDetailPanelTab {

  /**
   * Factory reference to the private constructor, so code outside the class can build this tab
   * only through this field.
   */
  public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO =
      StageBarConfigurationTab::new;

  private StageBarConfigurationTab(IDEContext ideContext, IDEDPSectionModel model) {
    super(ideContext, model, UIText.DE("Konfiguration"));

    addCheckBoxRow(
        ideContext, model, UIText.DE("Verlaufsaktionen aktivieren"),
        "keyActivateHistoryProperty");
    addCheckBoxRow(
        ideContext, model, UIText.DE("Titel der aktuellen Szene anzeigen"),
        "keyShowTitleOfCurrentSceneProperty");
    addCheckBoxRow(
        ideContext, model, UIText.DE("Bearbeitungsfunktionen anzeigen"),
        "keyActivateEditingFunctionsProperty");
  }

  @Override
  public void activate() {
  }

  @Override
  public void deactivate() {
  }

  /**
   * Creates a Bool-typed field and lets the checkbox rendering hint carry the label text. It then
   * binds the field to the given model key and adds it as a spanned row with no separate caption.
   * The constructor calls it once per checkbox.
   */
  private void addCheckBoxRow(
      final IDEContext ideContext, final IDEDPSectionModel model,
      @NotNull final Data checkboxText, final String key) {

    final PanelDataField checkBox =
        new PanelDataField(ideContext, UserDefinedDataType.valueOf(Bool.TYPE));
    BoolCheckBoxRenderingHint.setLabelText(checkBox, checkboxText);
    checkBox.setModelAndKey(model, key);

    addSpannedRow(checkBox, FormAlignment.WEST);
  }
}
