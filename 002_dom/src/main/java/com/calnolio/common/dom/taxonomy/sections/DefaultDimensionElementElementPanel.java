/*
 * Shows a "default dimension element" checkbox bound to the given model key, with an explanatory
 * caption below it. The checkbox is enabled only while the panel is usable and the model's
 * "defaultDimensionElement" value is false. It is re-evaluated whenever the bound key changes and
 * whenever setUsable is called. Once an element is marked as default, this panel does not let the
 * mark be removed.
 */
package com.calnolio.common.dom.taxonomy.sections;

import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

public class DefaultDimensionElementElementPanel extends InnerFormPanel implements Usable {

  private static final long serialVersionUID = -6712281977167943111L;

  private final LNLabel infoLabel = LNLabel.createCaption((Data) UIText.DE("Fehlt die Dimensionsinformation beim Datenimport, wird das Standarddimensionselement verwendet."));
  private final PanelCheckBox defaultCheckBox = new PanelCheckBox((Data) UIText.DE("Standarddimensionselement"));
  private final DOMDPSectionModel sectionModel;
  /**
   * Starts false, so the checkbox stays disabled until setUsable(true) is called.
   */
  private boolean usableFlag = false;

  public DefaultDimensionElementElementPanel(DOMDPSectionModel sectionModel, String defaultDimensionElementKey) {
    this.sectionModel = sectionModel;
    defaultCheckBox.setModelAndKey(sectionModel, defaultDimensionElementKey);
    sectionModel.getPropertyChangeFacade().addPropertyChangeListener(defaultDimensionElementKey, new PropertyChangeListener() {
      @Override
      public void propertyChange(PropertyChangeEvent evt) {
        updateCheckBoxEnabled();
      }
    });
    // The first evaluation runs in the constructor so the checkbox state is right before any
    // change event arrives.
    updateCheckBoxEnabled();
    buildLayout();
  }

  @Override
  public void setUsable(boolean usable) {
    this.usableFlag = usable;
    updateCheckBoxEnabled();
  }

  @Override
  public boolean isUsable() {
    // Reads the fixed "defaultDimensionElement" key, not the key passed to the constructor.
    Boolean wouldBe = (Boolean) sectionModel.get("defaultDimensionElement");
    // For example, with usableFlag true and the value true, the result is false and the checkbox
    // is disabled.
    return usableFlag && !wouldBe;
  }

  private void updateCheckBoxEnabled() {
    defaultCheckBox.setEnabled(isUsable());
  }

  private void buildLayout() {
    FormLayout formLayout = FormLayout.createEmbeddedDefault(this);
    formLayout.add(0, 0, defaultCheckBox);
    formLayout.add(0, 1, infoLabel, FormAlignment.HORIZONTAL_FILL);

    // The checkbox sits in row 0 and the caption fills row 1; column 0 and the caption row take
    // any spare space.
    formLayout.addColumnToFillIfSpaceAvailable(0);
    formLayout.addRowToFillIfSpaceAvailable(1);
  }

}
