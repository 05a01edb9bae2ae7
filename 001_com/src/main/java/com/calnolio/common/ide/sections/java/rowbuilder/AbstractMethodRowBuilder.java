/*
 * Adds one checkbox row to a detail panel for the selected method node, bound to the section
 * model's "isAbstractMethod" key. The row is added only when the method's source code owner is a
 * class node; otherwise the panel is left untouched.
 */
package com.calnolio.common.ide.sections.java.rowbuilder;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.java.JavaClassNode;
import com.calnolio.common.ide.nodes.java.JavaMethodNode;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;

/**
 * Creates the "abstract method" row for {@link JavaMethodNode}s whose source code owner is a
 * {@link JavaClassNode}.
 */
class AbstractMethodRowBuilder implements RowBuilder {
  @Override
  public void create(
      final IDERowPanel rowPanel,
      final IDEContext context,
      final IDEDPSectionModel detailPanelBossModel) {

    // The cast assumes the builder is used only for method nodes; any other current node type
    // throws ClassCastException here.
    final JavaMethodNode methodNode = (JavaMethodNode) detailPanelBossModel.getCurrentNode();
    // A null owner also fails instanceof, so a method without an owner gets no row.
    if (!(methodNode.getSourceCodeOwner() instanceof JavaClassNode)) {
      return;
    }

    // This is a Bool-typed field shown as a checkbox, and its label text comes from the rendering
    // hint below.
    final PanelDataField isAbstractFie =
        new PanelDataField(context, UserDefinedDataType.valueOf(Bool.TYPE));

    isAbstractFie.setModelAndKey(detailPanelBossModel, "isAbstractMethod");
    BoolCheckBoxRenderingHint.setLabelText(
        isAbstractFie, UIText.DE("Als abstrakte Methode verwenden"));

    rowPanel.addRow(
        LNLabel.createCaption(UIText.DE("Methoden:")),
        new DefaultMainComponent(isAbstractFie),
        FormAlignment.WEST);
  }
}
