/*
 * Detail panel tab with one row: a node reference picker that binds the model's "DiagramNode"
 * property to a diagram node. The tab keeps no state to update, so activation and deactivation are
 * no-ops.
 */
package com.calnolio.common.ide.sections.legend;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.base_data.i18n.UIText;

public class IDELegendConfigurationTab extends AbstractIDEDetailPanelTab {

  /**
   * Constructor reference used as the tab factory; it matches the public (context, model)
   * constructor.
   */
  public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = IDELegendConfigurationTab::new;

  public IDELegendConfigurationTab(final IDEContext ideContext, final IDEDPSectionModel model) {
    super(ideContext, model, UIText.DE("Konfiguration"));
    NodeReferencePanel diagramReference =
        NodeReferencePanel.createPanel(
            ideContext, model, "DiagramNode", NodeClassType.DIAGRAM);
    addRow(UIText.DE("Diagramm:"), diagramReference, FormAlignment.WEST);
  }

  @Override
  public void activate() {
    // do nothing
  }

  @Override
  public void deactivate() {
    // do nothing
  }
}
