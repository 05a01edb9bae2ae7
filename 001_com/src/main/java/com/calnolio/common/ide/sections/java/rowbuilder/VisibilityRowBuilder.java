/*
 * Adds a Sichtbarkeit: row with a selection field bound to one visibility property of the section
 * model, chosen at construction. The offered visibilities depend on the current node: constructors
 * get CONSTRUCTOR_VISIBILITIES and member variables get every value. Methods switch between
 * ABSTRACT_VISIBILITIES and every value as the model's isAbstractMethod property changes. A
 * usability callback restricts the field to editable nodes or constructor nodes, and the row is
 * added under the key given by setRowKey.
 */
package com.calnolio.common.ide.sections.java.rowbuilder;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.interfaces.ConditionallyEditableNode;
import com.calnolio.common.ide.nodes.java.JavaConstructorNode;
import com.calnolio.common.ide.nodes.java.JavaMemberVariableNode;
import com.calnolio.common.ide.nodes.java.JavaMethodNode;
import com.calnolio.common.ide.nodes.java.JavaVisibility;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultActivatableMainComponent;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;

/**
 * Row builder for the code visibility row.
 */
class VisibilityRowBuilder implements RowBuilder {

   private final String propertyName;
   /**
    * Stays null until setRowKey is called; in JavaRowBuilder this happens in the enum's static
    * block, before any row is built.
    */
   private Object rowKey;

   VisibilityRowBuilder(String propertyName) {
      this.propertyName = propertyName;
   }

   @Override
   public void create(IDERowPanel rowPanel, IDEContext context, IDEDPSectionModel model) {
      final ListSelectionField visibilityField = new ListSelectionField();

      PanelComboBoxModel visibilityFieldModel = new PanelComboBoxModel(model, propertyName);
      IDENode currentNode = model.getCurrentNode();
      if (currentNode instanceof JavaConstructorNode) {
         // Constructors get their own restricted set of visibilities
         visibilityFieldModel.setItemList(JavaVisibility.CONSTRUCTOR_VISIBILITIES);

      }
      else if (currentNode instanceof JavaMemberVariableNode) {
         // Member variables and constants have all visibilities.
         visibilityFieldModel.setItemList(JavaVisibility.values());

      }
      else if (currentNode instanceof JavaMethodNode) {
         // Methods have all visibilities and a special treatment for abstract methods.
         model.registerAndExecutePropertyChangeListener("isAbstractMethod", event -> {
            // Only Bool.TRUE counts as abstract; any other value, including null, offers every
            // visibility. The listener runs once at registration, so the list is right before the
            // first change.
            boolean abstractMethod = Bool.TRUE.equals(event.getNewValue());

            if (abstractMethod) {
               visibilityFieldModel.setItemList(JavaVisibility.ABSTRACT_VISIBILITIES);
            }
            else {
               visibilityFieldModel.setItemList(JavaVisibility.values());
            }
         });

      }
      else {
         // Any other node type gets no visibility row and fails here.
         throw new ClassCastException("invalid current node class");
      }

      visibilityField.setModel(visibilityFieldModel);

      // Only the visibility field is restricted, and never made usable if the panel's own value is
      // false. Otherwise it is usable when ConditionallyEditableNode.isEditable allows the node,
      // and constructor nodes, identified by their meta info ID, are always allowed.
      rowPanel.registerUsabilityCallback((component, delegateValue) -> {
         if (component != visibilityField) {
            return delegateValue;
         }

         if (!delegateValue) {
            return false;
         }

         return ConditionallyEditableNode.isEditable(currentNode) || currentNode.getNodeMetaInfoID().equals(IDENodeMetaInfo.NODE_ID_JAVA_CONSTRUCTOR_NODE);
      });

      // The activatable main component is used so the field's usability can follow the callback
      // above.
      rowPanel.addRow(rowKey, LNLabel.createCaption(UIText.DE("Sichtbarkeit:")), new DefaultActivatableMainComponent(visibilityField), FormAlignment.WEST);
   }

   @Override
   public void setRowKey(Object rowkey) {
      this.rowKey = rowkey;
   }

}
