/*
 * Builds the rows for a theater visual. The first row is a stage reference limited to STAGE_VISUAL
 * nodes. Four optional references for top, bottom, left and right follow, limited to
 * THEATER_CONTENT_VISUAL_TYPES. Each panel is bound to its own section-model property and wrapped
 * in DefaultMainComponent.
 */
package com.calnolio.common.ide.sections.visuals;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.ui.visuals.VisualIDENode;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.base_data.i18n.UIText;

public class TheaterComponentsRowBuilder implements RowBuilder {
  @Override
  public void create(IDERowPanel currentRowPanel, IDEContext ideContext, IDEDPSectionModel sectionModel) {
    // The stage uses createPanel with a single node class, unlike the four side panels, which use
    // createOptionalPanel with a set of visual types.
    NodeReferencePanel stageReferencePanel = NodeReferencePanel.createPanel(ideContext, sectionModel, "theaterPropertyStage", NodeClassType.STAGE_VISUAL);
    NodeReferencePanel top = NodeReferencePanel.createOptionalPanel(ideContext, sectionModel, "theaterPropertyTop", VisualIDENode.THEATER_CONTENT_VISUAL_TYPES);
    NodeReferencePanel bottom = NodeReferencePanel.createOptionalPanel(ideContext, sectionModel, "theaterPropertyBottom", VisualIDENode.THEATER_CONTENT_VISUAL_TYPES);
    NodeReferencePanel left = NodeReferencePanel.createOptionalPanel(ideContext, sectionModel, "theaterPropertyLeft", VisualIDENode.THEATER_CONTENT_VISUAL_TYPES);
    NodeReferencePanel right = NodeReferencePanel.createOptionalPanel(ideContext, sectionModel, "theaterPropertyRight", VisualIDENode.THEATER_CONTENT_VISUAL_TYPES);

    // The stage row comes first and the side rows follow in this call order, which sets the order
    // on screen.
    currentRowPanel.addRow(LNLabel.createCaption(UIText.DE("B\u00fchne:")), new DefaultMainComponent(stageReferencePanel), FormAlignment.WEST);

    currentRowPanel.addRow(LNLabel.createCaption(UIText.DE("Oben:")), new DefaultMainComponent(top), FormAlignment.WEST);
    currentRowPanel.addRow(LNLabel.createCaption(UIText.DE("Unten:")), new DefaultMainComponent(bottom), FormAlignment.WEST);
    currentRowPanel.addRow(LNLabel.createCaption(UIText.DE("Links:")), new DefaultMainComponent(left), FormAlignment.WEST);
    currentRowPanel.addRow(LNLabel.createCaption(UIText.DE("Rechts:")), new DefaultMainComponent(right), FormAlignment.WEST);
  }
}
