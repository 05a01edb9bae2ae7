/*
 * Builds the size row: a master check box, one flag check box each for width and height, and a
 * number field for each. All four data fields are bound to the section model by key. Listeners on
 * the two flag keys show or hide the matching number field. The master check box shows or hides
 * both flag boxes, and when it is deselected it also sets any true flag to false in the model. The
 * listeners are registered before the initial state is read from the model and applied, so the row
 * starts out matching the stored flags.
 */
package com.calnolio.common.ide.nodes.ui.layoutingrows;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.button.LNCheckBox;
import com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.constraints.NumericDataConstraint;
import ln.base_data.i18n.UIText;
import ln.base_data.num.Int16;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;

/**
 * this class creates the row to edit the width and height
 */
final class SizeRowBuilder implements RowBuilder {

  @Override
  public void create(IDERowPanel rowPanel, IDEContext context, IDEDPSectionModel sectionModel) {
    LNLabel label = LNLabel.createCaption((Data) UIText.DE("Größe:"));

    LNCheckBox checkBox = new LNCheckBox();

    // Both flags are plain Bool fields, so they render as check boxes, and the rendering hint
    // below gives them their labels.
    PanelDataField showWidthDataField =
        new PanelDataField(context, UserDefinedDataType.valueOf((DataType) Bool.TYPE));
    PanelDataField showHeightDataField =
        new PanelDataField(context, UserDefinedDataType.valueOf((DataType) Bool.TYPE));

    // Width and height are Int16 fields whose constraint spans 0 to Short.MAX_VALUE (32767).
    PanelDataField widthDataField =
        new PanelDataField(context, UserDefinedDataType
            .valueOf((DataType) Int16.TYPE, new NumericDataConstraint(Int16.valueOf((short) 0), true,
                Int16.valueOf(Short.MAX_VALUE), true, false)));
    PanelDataField heightDataField =
        new PanelDataField(context, UserDefinedDataType
            .valueOf((DataType) Int16.TYPE, new NumericDataConstraint(Int16.valueOf((short) 0), true,
                Int16.valueOf(Short.MAX_VALUE), true, false)));

    BoolCheckBoxRenderingHint.setLabelText(showWidthDataField, (Data) UIText.DE("Breite"));
    BoolCheckBoxRenderingHint.setLabelText(showHeightDataField, (Data) UIText.DE("Höhe"));

    // These key strings are repeated in the listeners, the initial-state code and clearShowFlag,
    // so renaming a key means changing every occurrence.
    showWidthDataField.setModelAndKey(sectionModel, "keyShowWidth");
    showHeightDataField.setModelAndKey(sectionModel, "keyShowHeight");
    widthDataField.setModelAndKey(sectionModel, "keyWidth");
    heightDataField.setModelAndKey(sectionModel, "keyHeight");

    // Each listener ignores the event and reads the flag from the model again, so the field's
    // visibility follows the stored value.
    PropertyChangeListener showWidthListener =
        (evt) -> applyFieldVisibility(widthDataField, sectionModel, "keyShowWidth");
    PropertyChangeListener showHeightListener =
        (evt) -> applyFieldVisibility(heightDataField, sectionModel, "keyShowHeight");
    // The master check box is not bound to any key; its state exists only in the widget and is
    // derived from the two flags.
    ActionListener checkBoxActionListener =
        (evt) -> applySizeVisibility(checkBox.isSelected(), showWidthDataField, showHeightDataField,
            sectionModel);

    sectionModel.getPropertyChangeFacade().addPropertyChangeListener(
        "keyShowWidth", showWidthListener);
    sectionModel.getPropertyChangeFacade().addPropertyChangeListener(
        "keyShowHeight", showHeightListener);
    checkBox.addActionListener(checkBoxActionListener);

    // The casts expect Bool values under both keys. The master box is selected when either flag is
    // true. For example, width true and height false gives a selected box, both flag boxes
    // visible, the width field shown and the height field hidden. With both flags false the box is
    // unselected, the flag boxes are hidden and clearShowFlag changes nothing.
    Bool showWidth = (Bool) sectionModel.get("keyShowWidth");
    Bool showHeight = (Bool) sectionModel.get("keyShowHeight");
    boolean isActive = showWidth.booleanValue() || showHeight.booleanValue();
    checkBox.setSelected(isActive);
    applySizeVisibility(isActive, showWidthDataField, showHeightDataField, sectionModel);
    applyFieldVisibility(widthDataField, sectionModel, "keyShowWidth");
    applyFieldVisibility(heightDataField, sectionModel, "keyShowHeight");

    // The first index is the column and the second is the row, so the width controls sit on row 0
    // and the height controls on row 1. The master box occupies column 0 of the first row.
    InnerFormPanel formPanel = new InnerFormPanel();
    FormLayout mainLayout = FormLayout.createEmbeddedDefault(formPanel);
    mainLayout.add(0, 0, checkBox);
    mainLayout.add(1, 0, showWidthDataField);
    mainLayout.add(2, 0, widthDataField);
    mainLayout.add(1, 1, showHeightDataField);
    mainLayout.add(2, 1, heightDataField);
    mainLayout.setVerticalGapBefore(heightDataField, FormGap.MINOR_GAP);

    rowPanel.addRow(label, new DefaultMainComponent(formPanel), FormAlignment.WEST);
  }

  /**
   * The field is visible exactly when the Bool stored under the key is true.
   */
  private void applyFieldVisibility(PanelDataField dataField, PanelModel sectionModel, String key) {
    Bool b = (Bool) sectionModel.get(key);
    dataField.setVisible(b.booleanValue());
  }

  /**
   * The flag boxes' visibility follows isActive. On deactivation both flags are reset, so no flag
   * stays true while its check box is hidden.
   */
  private void applySizeVisibility(boolean isActive, PanelDataField showWidthDataField,
      PanelDataField showHeightDataField, PanelModel sectionModel) {
    showWidthDataField.setVisible(isActive);
    showHeightDataField.setVisible(isActive);
    if (!isActive) {
      clearShowFlag(sectionModel, "keyShowWidth");
      clearShowFlag(sectionModel, "keyShowHeight");
    }
  }

  /**
   * A flag is written only when it is currently true; a false flag is left untouched.
   */
  private void clearShowFlag(PanelModel sectionModel, String key) {
    Bool show = (Bool) sectionModel.get(key);
    if (show.booleanValue()) {
      sectionModel.set(key, Bool.FALSE);
    } // Avoid unnecessary data updates.
  }
}
