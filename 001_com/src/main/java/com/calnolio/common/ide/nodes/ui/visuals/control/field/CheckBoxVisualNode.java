/*
 * Visual node for a field holding Bool data, shown as a check box. The check box label comes from
 * the node's title configuration, resolved when the visual is created. Its selected state follows
 * the field's runtime property only while the visual is active. Validation accepts only fields
 * whose base data type equals Bool.TYPE.
 */
package com.calnolio.common.ide.nodes.ui.visuals.control.field;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.ui.visuals.ActivatableVisual;
import com.calnolio.common.ide.nodes.ui.visuals.DefaultCreationContext;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.visuals.tabs.IDEVisualLayoutConfigurationTab;
import com.calnolio.common.ide.sections.visuals.tabs.InputFieldViewNodeConfigurationTab;

import java.util.List;
import java.util.Map;

import ln.base_binding.notnull.NotNullProperty;
import ln.base_data.Data;
import ln.base_data.other.Bool;
import ln.base_data.text.Identifier;
import ln.base_util.EqualsAndHashCodeUtil;
import ln.modeling.node.NodeID;
import ln.ui_node.styling.StyleIdentifiers;
import ln.ui_visual.control.CheckBox;

import calnolio.api.dashboard.DashboardUtil;
import calnolio.api.dashboard.context.DashboardContext;

import org.jetbrains.annotations.NotNull;

public class CheckBoxVisualNode extends AbstractDataFieldVisualNode<Bool> {

  public CheckBoxVisualNode(final IDEContext ideContext, final NewNodeConfigurationContainer newNodeConfiguration) {
    super(ideContext, newNodeConfiguration);
  }

  public CheckBoxVisualNode(final ImportHandler importHandler, final Map<String, Data> properties) {
    super(importHandler, properties);
  }

  /**
   * Calls the parent registration first so the field reference edit operation exists. It then
   * registers the layout tab, the input field tab configured for Bool.TYPE and the description tab
   * under the check box meta-info ID.
   */
  public static void initEditControllerProperties() {
    AbstractDataFieldVisualNode.initEditControllerProperties();

    IDENodeEditController.registerTabMetaInfos(
        IDENodeMetaInfo.NODE_ID_CHECK_BOX_VISUAL_NODE,
        IDEVisualLayoutConfigurationTab.TAB_META_INFO,
        InputFieldViewNodeConfigurationTab.createTabMetaInfo(Bool.TYPE),
        IDEDescriptionTab.TAB_META_INFO
    );
  }

  @Override
  public NodeID getNodeMetaInfoID() {
    return IDENodeMetaInfo.NODE_ID_CHECK_BOX_VISUAL_NODE;
  }

  @NotNull
  @Override
  public List<RowBuilder> getRowBuilderList() {
    // Returns the shared LAYOUT_ROW_BUILDER list, which includes the input field style tag and
    // style sheet rows.
    return LAYOUT_ROW_BUILDER;
  }

  @NotNull
  @Override
  public Identifier getElementTypeIdentifier() {
    // This identifier selects the check box styling. The tag row inside LAYOUT_ROW_BUILDER still
    // uses the input field element type.
    return StyleIdentifiers.ELEMENT_TYPE_CHECK_BOX;
  }

  @NotNull
  @Override
  protected ActivatableVisual doCreateVisual(
      final DashboardContext creationContext,
      final NodeResolver nodeResolver,
      final DefaultCreationContext context) {

    // The label is resolved through DashboardUtil.getText from the title configuration, the
    // dashboard context and its data provider. This happens once, when the visual is created.
    final CheckBox checkBox = new CheckBox(
        this.getDashboardDataKeyAsIdentifier(),
        DashboardUtil.getText(
            creationContext,
            this.getLayoutConfiguration().getTitleConfiguration(),
            creationContext.getDataProvider(),
            this
        )
    );

    // This is fetched once per created visual. Both callbacks below capture the same property.
    final NotNullProperty<Bool> dataProperty = this.getDataProperty(creationContext);

    // Selection is bound to the field property on activation and released on deactivation. While
    // the visual is inactive, toggling it does not write to the field.
    return new ActivatableVisual(
        checkBox,
        activatedVisual -> ((CheckBox) activatedVisual).propSelected().synchronizeWith(dataProperty),
        deactivatedVisual -> ((CheckBox) deactivatedVisual).propSelected().unsynchronize()
    );
  }

  @Override
  protected boolean changedFieldIsAllowed(final IDEFieldNode changedFieldNode, final NodeResolver nodeResolver) {
    // Like the binary variant, this compares only the base data type, here against Bool.TYPE.
    return EqualsAndHashCodeUtil.equals(changedFieldNode.getDataTypeBuilder().getBaseDataType(), Bool.TYPE);
  }
}
