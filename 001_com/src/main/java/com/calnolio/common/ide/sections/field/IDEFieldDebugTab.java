/*
 * Shows a field's debug value in a read-only data field bound to keyFieldDebugValue of the section
 * model. Whenever keyValue changes, the listener makes the current node fire a change event for
 * keyFieldDebugValue with null old and new values, so views bound to that key can pick up the new
 * debug value.
 */
package com.calnolio.common.ide.sections.field;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.AbstractDebugTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.lisa.panelwidgets.PanelDataField;

import java.awt.Component;

/**
 * Tab which displays the debug value of a field.
 */
public class IDEFieldDebugTab extends AbstractDebugTab {

  public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = IDEFieldDebugTab::new;

  public IDEFieldDebugTab(final IDEContext ideContext, final IDEDPSectionModel model) {
    super(ideContext, model, "keyFieldDebugValue");
    model.getPropertyChangeFacade().addPropertyChangeListener("keyValue",
        event -> model.getCurrentNode().firePropertyChangeEvent(ideContext, "keyFieldDebugValue", null,
            null));
  }

  @Override
  protected Component createDataViewer() {
    final PanelDataField field = new PanelDataField(getIDEContext());
    field.setModelAndKey(getDPSectionModel(), "keyFieldDebugValue");
    // Not usable, so the debug value can be viewed but not edited here.
    field.setUsable(false);
    return field;
  }
}
