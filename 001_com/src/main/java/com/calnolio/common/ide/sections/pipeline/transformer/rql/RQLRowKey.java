/*
 * Enum of RQL row builders that a row-builder tab can add by key; each constant wraps a concrete
 * builder and forwards create and setRowKey to it.
 */
package com.calnolio.common.ide.sections.pipeline.transformer.rql;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.connections.CalnoLioRQLConnectionNode;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.rowbuilder.BoolRowBuilder;
import com.calnolio.common.ide.sections.rows.rowbuilder.NodeReferenceRowBuilder;

import ln.base_data.i18n.UIText;

/** RowBuilders that can be added to a row builder driven tab. */
public enum RQLRowKey implements RowBuilder {
  /**
   * A mandatory reference to a connection node, limited to CalnoLioRQLConnectionNode.
   */
  CONNECTION(
      new NodeReferenceRowBuilder.Builder(
              NodeClassType.CONNECTION,
              "transformerConnectionNodeReference",
              NodeReferencePanel.NodeReferencePanelMode.MANDATORY)
          .setCaption(UIText.DE("Verbindung:"))
          .setNodeClasses(CalnoLioRQLConnectionNode.class)
          .build()),
  INPUT_COLUMN(new InputColumnRowBuilder()),
  /**
   * A checkbox row bound to propertyErrorSuppression.
   */
  ERROR_SUPPRESSION(
      new BoolRowBuilder(
          new BoolRowBuilder.BoolRow(
              "propertyErrorSuppression",
              UIText.DE("Fehlermeldung unterdrücken, wenn Ressource nicht vorhanden ist"))));

  private final RowBuilder rowBuilder;

  RQLRowKey(RowBuilder rowBuilder) {
    this.rowBuilder = rowBuilder;
  }

  static {
    // Runs after all constants exist; because setRowKey forwards, each wrapped builder receives
    // its enum constant as key, not itself.
    for (RowBuilder rowBuilder : values()) {
      rowBuilder.setRowKey(rowBuilder);
    }
  }

  @Override
  public void create(
      IDERowPanel rowPanel, IDEContext ctx, IDEDPSectionModel nodeSectionModel) {
    rowBuilder.create(rowPanel, ctx, nodeSectionModel);
  }

  @Override
  public void setRowKey(Object rowKey) {
    // Forwards instead of storing, so the key lives only in the wrapped builder.
    rowBuilder.setRowKey(rowKey);
  }
}
