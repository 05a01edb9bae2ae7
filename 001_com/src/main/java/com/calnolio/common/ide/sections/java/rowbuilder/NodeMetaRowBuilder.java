package com.calnolio.common.ide.sections.java.rowbuilder;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.interfaces.ConditionallyEditableNode;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.rowbuilder.PanelDataRowBuilder;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.i18n.UIText;
import ln.modeling.node.NodeID;

/**
 * PanelDataRowBuilder that is conditionally editable, depending on {@link
 * ConditionallyEditableNode#isEditable(IDENode)} or node meta information.
 */
class NodeMetaRowBuilder<T extends Data> extends PanelDataRowBuilder<T> {

  /**
   * Null when the builder was created without a node id; then only the node's own editability
   * decides.
   */
  private final NodeID nodeId;

  /**
   * Creates a new builder that determines editability with {@link
   * ConditionallyEditableNode#isEditable(IDENode)}.
   */
  NodeMetaRowBuilder(final UIText labelText, final DataType<T> type, final String modelProperty) {
    super(labelText, type, modelProperty, FormAlignment.HORIZONTAL_FILL);
    nodeId = null;
  }

  /**
   * Creates a new builder that determines editability with {@link
   * ConditionallyEditableNode#isEditable(IDENode)} or {@link IDENode#getNodeMetaInfoID()} of the
   * current model node, if it matches the specified nodeId.
   */
  NodeMetaRowBuilder(
      final UIText labelText,
      final DataType<T> type,
      final String modelProperty,
      final NodeID nodeId) {
    super(labelText, type, modelProperty, FormAlignment.HORIZONTAL_FILL);
    this.nodeId = nodeId;
  }

  @Override
  protected void addRow(
      final IDEDPSectionModel bossModel,
      final IDERowPanel rowPanel,
      final Object context,
      final LNLabel rowLabel,
      final PanelDataField editorField,
      final FormAlignment mainComponentAlignment) {

    super.addRow(bossModel, rowPanel, context, rowLabel, editorField, mainComponentAlignment);
    // The callback sees every widget of the row panel, so it must pass through the previous
    // usability for widgets other than this editor field.
    rowPanel.registerUsabilityCallback(
        (widget, previousUsability) -> {
          if (widget != editorField) {
            return previousUsability;
          }

          // Never makes the field usable when an earlier callback disabled it; it can only narrow
          // usability further.
          return previousUsability
              && (ConditionallyEditableNode.isEditable(bossModel.getCurrentNode())
                  || matchesNodeId(bossModel.getCurrentNode()));
        });
  }

  private boolean matchesNodeId(final IDENode node) {
    // Null-checked first because the single-id constructor leaves nodeId unset.
    return (nodeId != null) && nodeId.equals(node.getNodeMetaInfoID());
  }
}
