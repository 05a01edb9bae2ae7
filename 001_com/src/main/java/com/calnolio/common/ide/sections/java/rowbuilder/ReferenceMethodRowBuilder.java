/*
 * Builds the detail rows for a reference method node. These are a reference picker bound to
 * "propertyFieldReference" and limited to the node's supported class types, then a getter
 * checkbox. When the node uses a setter, a setter checkbox follows, and its visibility tracks the
 * model's "propertyIsWritable" value. Rows appear in the order of the addRow calls, not in the
 * order the fields are created.
 */
package com.calnolio.common.ide.sections.java.rowbuilder;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.java.AbstractJavaReferenceMethodNode;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import java.util.Collection;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;

class ReferenceMethodRowBuilder implements RowBuilder {

  @SuppressWarnings("unchecked")
  @Override
  public void create(
      final IDERowPanel ideRowPanel,
      final IDEContext ideContext,
      final IDEDPSectionModel model) {

    // Assumes the current node is a reference method node; any other type fails the cast.
    final AbstractJavaReferenceMethodNode methodNode =
        (AbstractJavaReferenceMethodNode) model.getCurrentNode();

    final PanelDataField isGetterField =
        new PanelDataField(ideContext, UserDefinedDataType.valueOf(Bool.TYPE));
    BoolCheckBoxRenderingHint.setLabelText(isGetterField, UIText.DE("Lesen"));
    isGetterField.setModelAndKey(model, "propertyIsCreateGetter");

    final Collection<NodeClassType> nodeClassTypes =
        methodNode.getSupportedReferenceNodeClassTypes();
    // Choosing the caption: with exactly one supported type whose localized text is T, the caption
    // becomes "T:". With none or several, the generic caption stays. The size check also keeps
    // next() from running on an empty collection.
    Data referenceNodeLabel = UIText.DE("IDE-Element:");
    if (nodeClassTypes.size() == 1) {
      referenceNodeLabel =
          UIText.textDE("%1:")
              .param("%1", nodeClassTypes.iterator().next().getLocalizedText())
              .build();
    }
    ideRowPanel.addRow(
        LNLabel.createCaption(referenceNodeLabel),
        new DefaultMainComponent(
            NodeReferencePanel.createPanel(
                ideContext,
                model,
                "propertyFieldReference",
                nodeClassTypes)),
        FormAlignment.WEST);

    ideRowPanel.addRow(null, new DefaultMainComponent(isGetterField), FormAlignment.WEST);

    if (methodNode.isUseSetter()) {
      final PanelDataField isSetterField =
          new PanelDataField(ideContext, UserDefinedDataType.valueOf(Bool.TYPE));
      BoolCheckBoxRenderingHint.setLabelText(isSetterField, UIText.DE("Schreiben"));
      isSetterField.setModelAndKey(model, "propertyIsCreateSetter");

      ideRowPanel.addRow(null, new DefaultMainComponent(isSetterField), FormAlignment.WEST);
      // Each change of "propertyIsWritable" re-reads the value from the model and shows or hides
      // the setter checkbox. The row itself stays in the panel either way.
      model.registerAndExecutePropertyChangeListener(
          "propertyIsWritable",
          evt ->
              isSetterField.setVisible((Boolean) model.get("propertyIsWritable")));
    }
  }
}
