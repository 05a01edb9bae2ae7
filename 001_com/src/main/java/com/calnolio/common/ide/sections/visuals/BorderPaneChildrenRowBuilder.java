/*
 * Builds five caption rows for a border pane's center, top, bottom, left and right children. Each
 * row holds an optional node-reference panel bound to its own section-model property. The panels
 * only accept CONTENT_VISUAL_TYPES. Each panel is wrapped in DefaultMainComponent so the row panel
 * can manage it like any other row component.
 */
package com.calnolio.common.ide.sections.visuals;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.ui.visuals.VisualIDENode;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.base_data.i18n.UIText;

public class BorderPaneChildrenRowBuilder implements RowBuilder {

  @Override
  public void create(IDERowPanel currentRowPanel, IDEContext ideContext, IDEDPSectionModel sectionModel) {
    // All five panels come from createOptionalPanel with the same type filter, so they differ only
    // in the property key they edit.
    NodeReferencePanel center = NodeReferencePanel.createOptionalPanel(ideContext, sectionModel, "borderPaneChildrenPropertyCenter", VisualIDENode.CONTENT_VISUAL_TYPES);
    NodeReferencePanel top = NodeReferencePanel.createOptionalPanel(ideContext, sectionModel, "borderPaneChildrenPropertyTop", VisualIDENode.CONTENT_VISUAL_TYPES);
    NodeReferencePanel bottom = NodeReferencePanel.createOptionalPanel(ideContext, sectionModel, "borderPaneChildrenPropertyBottom", VisualIDENode.CONTENT_VISUAL_TYPES);
    NodeReferencePanel left = NodeReferencePanel.createOptionalPanel(ideContext, sectionModel, "borderPaneChildrenPropertyLeft", VisualIDENode.CONTENT_VISUAL_TYPES);
    NodeReferencePanel right = NodeReferencePanel.createOptionalPanel(ideContext, sectionModel, "borderPaneChildrenPropertyRight", VisualIDENode.CONTENT_VISUAL_TYPES);

    // The order of the rows on screen is the order of these calls, with center first, not the
    // top-to-bottom order of the layout.
    currentRowPanel.addRow(LNLabel.createCaption(UIText.DE("Zentrum:")), new DefaultMainComponent(center), FormAlignment.WEST);
    currentRowPanel.addRow(LNLabel.createCaption(UIText.DE("Oben:")), new DefaultMainComponent(top), FormAlignment.WEST);
    currentRowPanel.addRow(LNLabel.createCaption(UIText.DE("Unten:")), new DefaultMainComponent(bottom), FormAlignment.WEST);
    currentRowPanel.addRow(LNLabel.createCaption(UIText.DE("Links:")), new DefaultMainComponent(left), FormAlignment.WEST);
    currentRowPanel.addRow(LNLabel.createCaption(UIText.DE("Rechts:")), new DefaultMainComponent(right), FormAlignment.WEST);
  }
}
