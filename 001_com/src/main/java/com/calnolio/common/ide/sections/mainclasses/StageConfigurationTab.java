/*
 * Tab with two scene reference pickers: one for the scene shown at start ("propertyInitialScene")
 * and one for the error scene ("StageConfiguration.errorScene"). Each picker is limited to scene
 * nodes. Each also gets its own circle predicate, built from the node resolver, the current node
 * and the layoutable node class.
 */
package com.calnolio.common.ide.sections.mainclasses;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.ui.elements.AbstractLayoutableIDENode;
import com.calnolio.common.ide.nodes.ui.layoutingrows.UINodeCircleNode;
import com.calnolio.common.ide.nodes.util.IDECirclePredicate;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.base_data.i18n.UIText;

public class StageConfigurationTab extends AbstractIDEDetailPanelTab {

  public StageConfigurationTab(
      final IDEContext context, final IDEDPSectionModel model) {
    super(context, model, UIText.DE("Konfiguration"));

    // Each picker gets a separate predicate instance, built from the node that is current when the
    // tab is created.
    final NodeReferencePanel sceneReferencePanel =
        NodeReferencePanel.createPanel(
            context,
            model,
            "propertyInitialScene",
            NodeClassType.SCENE,
            new IDECirclePredicate<>(
                context.getExternalAccessManager().getNodeResolver(),
                model.getCurrentNode(),
                AbstractLayoutableIDENode.class,
                UINodeCircleNode::new));

    addRow(UIText.DE("Diese Szene zu Beginn anzeigen:"), sceneReferencePanel, FormAlignment.WEST);

    final NodeReferencePanel errorSceneReferencePanel =
        NodeReferencePanel.createPanel(
            context,
            model,
            "StageConfiguration.errorScene",
            NodeClassType.SCENE,
            new IDECirclePredicate<>(
                context.getExternalAccessManager().getNodeResolver(),
                model.getCurrentNode(),
                AbstractLayoutableIDENode.class,
                UINodeCircleNode::new));

    addRow(UIText.DE("Diese Szene im Fehlerfall anzeigen:"), errorSceneReferencePanel, FormAlignment.WEST);
  }

  /**
   * This field is declared after the constructor but is still static, so it is initialized when
   * the class loads, before any instance exists.
   */
  public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = StageConfigurationTab::new;

  @Override
  public void activate() {
    // nothing to do here
  }

  @Override
  public void deactivate() {
    // nothing to do here
  }
}
