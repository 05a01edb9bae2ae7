/*
 * Describes a separator element for a dashboard layout in the IDE. The node gives the editor a
 * fixed set of rows and registers its tabs. When a visual is requested, it builds a Separator
 * control keyed by the node's dashboard data key. The control is wrapped in an ActivatableVisual
 * that is built from the separator alone.
 */
package com.calnolio.common.ide.nodes.ui.visuals.control;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.ui.visuals.AbstractStylableVisualNode;
import com.calnolio.common.ide.nodes.ui.visuals.ActivatableVisual;
import com.calnolio.common.ide.nodes.ui.visuals.DefaultCreationContext;
import com.calnolio.common.ide.nodes.ui.visuals.configuration.layoutconfiguration.DefaultLayoutConfiguration;
import com.calnolio.common.ide.sections.DefaultRowBuilderTab;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.rowbuilder.NodeReferenceRowBuilder;
import com.calnolio.common.ide.sections.visuals.VisualRowKeys;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Identifier;
import ln.modeling.node.NodeID;
import ln.ui_node.styling.StyleIdentifiers;
import ln.ui_visual.control.Separator;

import calnolio.api.dashboard.context.DashboardContext;

import org.jetbrains.annotations.NotNull;

public class SeparatorVisualNode extends AbstractStylableVisualNode<DefaultLayoutConfiguration, DefaultCreationContext> {

  /**
   * One static list is shared by every instance and returned by getRowBuilderList. It holds, in
   * display order, the editability row, a style tag row for the separator element type, and an
   * optional style sheet reference stored under PROPERTY_ELEMENT_STYLE_SHEET.
   */
  private static final List<RowBuilder> rowBuilders = Arrays.asList(
      VisualRowKeys.COMPONENT_EDITABILITY,
      createTagRowBuilder(StyleIdentifiers.ELEMENT_TYPE_SEPARATOR),

      new NodeReferenceRowBuilder(
          new NodeReferenceRowBuilder.Builder(
              UIText.DE("ElementStyleSheet:"),
              NodeClassType.ELEMENT_STYLE_SHEET,
              PROPERTY_ELEMENT_STYLE_SHEET,
              NodeReferencePanel.NodeReferencePanelMode.OPTIONAL
          )
      )
  );

  /**
   * Creates a new node from the IDE's new-node configuration. DefaultLayoutConfiguration::new is
   * passed as the factory the parent uses to build this node's layout configuration.
   */
  public SeparatorVisualNode(final IDEContext ideContext, final NewNodeConfigurationContainer newNodeConfiguration) {
    super(ideContext, newNodeConfiguration, DefaultLayoutConfiguration::new);
  }

  /**
   * Rebuilds a node from an imported property map, using the same layout configuration factory as
   * a newly created node.
   */
  public SeparatorVisualNode(final ImportHandler importHandler, final Map<String, Data> properties) {
    super(importHandler, properties, DefaultLayoutConfiguration::new);
  }

  /**
   * The parent's registration runs first so the inherited property operations exist. Then this
   * node's meta-info ID is tied to the row builder tab and the description tab, in that order.
   */
  public static void initEditControllerProperties() {
    AbstractStylableVisualNode.initEditControllerProperties();

    IDENodeEditController.registerTabMetaInfos(
        IDENodeMetaInfo.NODE_ID_SEPARATOR_VISUAL_NODE,
        DefaultRowBuilderTab.TAB_META_INFO,
        IDEDescriptionTab.TAB_META_INFO
    );
  }

  @Override
  public NodeID getNodeMetaInfoID() {
    return IDENodeMetaInfo.NODE_ID_SEPARATOR_VISUAL_NODE;
  }

  @Override
  public Identifier getElementTypeIdentifier() {
    return StyleIdentifiers.ELEMENT_TYPE_SEPARATOR;
  }

  @Override
  @NotNull
  public List<RowBuilder> getRowBuilderList() {
    return rowBuilders;
  }

  @NotNull
  @Override
  protected ActivatableVisual doCreateVisual(
      final DashboardContext dashboardContext,
      final NodeResolver nodeResolver,
      final DefaultCreationContext context) {

    // The dashboard data key becomes the separator's identifier, so each separator node yields a
    // control with its own key.
    return new ActivatableVisual(
        new Separator(this.getDashboardDataKeyAsIdentifier())
    );
  }
}
