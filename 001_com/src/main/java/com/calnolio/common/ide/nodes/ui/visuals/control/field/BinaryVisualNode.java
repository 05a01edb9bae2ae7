/*
 * Visual node for a field holding Binary data. It shows the data through a BinaryIO control whose
 * data property follows the field's runtime property only while the visual is active. Its editor
 * shows a reduced row list, and validation accepts only fields whose base data type equals
 * Binary.TYPE.
 */
package com.calnolio.common.ide.nodes.ui.visuals.control.field;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.ui.layoutingrows.RowKey;
import com.calnolio.common.ide.nodes.ui.visuals.ActivatableVisual;
import com.calnolio.common.ide.nodes.ui.visuals.DefaultCreationContext;
import com.calnolio.common.ide.nodes.ui.visuals.util.VisualNodeUtil;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.visuals.VisualRowKeys;
import com.calnolio.common.ide.sections.visuals.tabs.IDEVisualLayoutConfigurationTab;
import com.calnolio.common.ide.sections.visuals.tabs.InputFieldViewNodeConfigurationTab;

import java.util.List;
import java.util.Map;

import ln.base_binding.notnull.NotNullProperty;
import ln.base_data.Data;
import ln.base_data.other.Binary;
import ln.base_data.text.Identifier;
import ln.base_util.EqualsAndHashCodeUtil;
import ln.modeling.node.NodeID;
import ln.ui_node.styling.StyleIdentifiers;
import ln.ui_visual.control.BinaryIO;

import calnolio.api.dashboard.context.DashboardContext;

import org.jetbrains.annotations.NotNull;

public class BinaryVisualNode extends AbstractDataFieldVisualNode<Binary> {

  /**
   * This list is used instead of the inherited LAYOUT_ROW_BUILDER. It keeps the title, caption,
   * visibility and editability rows and leaves out the style tag and style sheet rows.
   */
  private static final List<RowBuilder> rowBuilders = VisualNodeUtil.getUnmodifiableList(
      RowKey.TITLE,
      RowKey.CAPTION,
      VisualRowKeys.COMPONENT_VISIBILITY,
      VisualRowKeys.COMPONENT_EDITABILITY
  );

  public BinaryVisualNode(final IDEContext ideContext, final NewNodeConfigurationContainer newNodeConfiguration) {
    super(ideContext, newNodeConfiguration);
  }

  public BinaryVisualNode(final ImportHandler importHandler, final Map<String, Data> properties) {
    super(importHandler, properties);
  }

  /**
   * The parent registration, including the field reference operation, runs first. The tabs follow:
   * layout configuration, the input field tab configured for Binary.TYPE, then the description
   * tab.
   */
  public static void initEditControllerProperties() {
    AbstractDataFieldVisualNode.initEditControllerProperties();

    IDENodeEditController.registerTabMetaInfos(
        IDENodeMetaInfo.NODE_ID_BINARY_VISUAL_NODE,
        IDEVisualLayoutConfigurationTab.TAB_META_INFO,
        InputFieldViewNodeConfigurationTab.createTabMetaInfo(Binary.TYPE),
        IDEDescriptionTab.TAB_META_INFO
    );
  }

  @Override
  public Identifier getElementTypeIdentifier() {
    return StyleIdentifiers.ELEMENT_TYPE_BINARY;
  }

  @NotNull
  @Override
  public List<RowBuilder> getRowBuilderList() {
    return rowBuilders;
  }

  @Override
  public NodeID getNodeMetaInfoID() {
    return IDENodeMetaInfo.NODE_ID_BINARY_VISUAL_NODE;
  }

  @NotNull
  @Override
  protected ActivatableVisual doCreateVisual(
      final DashboardContext creationContext,
      final NodeResolver nodeResolver,
      final DefaultCreationContext context) {

    // The control takes this node's dashboard data key as its identifier.
    final BinaryIO fileInput = new BinaryIO(this.getDashboardDataKeyAsIdentifier());
    // The property is looked up once, when the visual is created. The callbacks below capture it,
    // so each activation binds to the same property.
    final NotNullProperty<Binary> binaryDataProperty = this.getDataProperty(creationContext);

    // The callbacks receive the visual and cast it back to BinaryIO. Binding happens on activation
    // and unbinding on deactivation, so an inactive control does not follow or change the field
    // data.
    return new ActivatableVisual(
        fileInput,
        activatedVisual -> ((BinaryIO) activatedVisual).propData().synchronizeWith(binaryDataProperty),
        deactivatedVisual -> ((BinaryIO) deactivatedVisual).propData().unsynchronize()
    );
  }

  @Override
  protected boolean changedFieldIsAllowed(final IDEFieldNode changedFieldNode, final NodeResolver nodeResolver) {
    // Only the field's base data type is compared, so any field built on Binary.TYPE passes the
    // check.
    return EqualsAndHashCodeUtil.equals(changedFieldNode.getDataTypeBuilder().getBaseDataType(), Binary.TYPE);
  }
}
