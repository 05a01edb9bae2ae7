/*
 * Shows the persistent properties of the IDE's current node as a tree table, with a checkbox that
 * adds a data-type column. initIDEPerspective stores the context and subscribes to current-node
 * changes; every change, and every explicit refresh, reloads the table from the selected node's
 * property map. Reloading happens only while this perspective is visible. The checkbox and the
 * table model share one observable boolean, kept in sync in both directions.
 */
package com.calnolio.common.ide.perspective.properties;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.perspective.IDEPerspective;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.button.LNCheckBox;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import ln.base_binding.bool.W_ObservableBoolean;
import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

public class IDEPropertiesPerspective extends FormPanel implements IDEPerspective {
   private final TreeTablePropertiesPanel treePanel = new TreeTablePropertiesPanel();
   /**
    * Null until initIDEPerspective runs; refreshProperties dereferences it, so refresh must not be
    * called before initialisation.
    */
   private IDEContext context;

   public IDEPropertiesPerspective() {
      super(true);
      this.buildLayout();
   }

   @Override
   public void initIDEPerspective( IDEContext context ) {
      this.context = context;
      // Every current-node change triggers a reload, but refreshProperties itself skips work while
      // the perspective is hidden.
      context.getIDEPanel().propCurrentNode().addChangeListener((source, oldValue, newValue) -> {
         this.refreshProperties();
      });
      // Initial load, so the table matches the node already selected when the perspective is
      // attached.
      this.refreshProperties();
   }

   @Override
   public void refresh() {
      this.refreshProperties();
   }

   @Override
   public LNPanel getComponent() {
      return this;
   }

   @Override
   @NotNull
   public Data getPerspectiveTitle() {
      return (Data)UIText.DE(new String[]{"Persistente Eigenschaften"});
   }

   @Override
   public List<LNKeyStroke> getDefaultAccelerators() {
      return Collections.emptyList();
   }

   @Override
   public String getShowActionID() {
      return "SHOW_PERSISTENT";
   }

   @Override
   public IDEContext getUIContext() {
      return this.context;
   }

   /**
    * Row 0 holds the headline, row 1 the checkbox panel and row 2 the tree table; only row 2 and
    * column 0 take extra space, so the table grows with the panel.
    */
   private void buildLayout() {
      InnerFormPanel checkboxes = new InnerFormPanel();
      VerticalFormFlowLayout flow = VerticalFormFlowLayout.createEmbeddedDefault(checkboxes);
      flow.addRow(new DataTypeCheckBox((Data)UIText.DE(new String[]{"Datentyp anzeigen"}), this.treePanel.showDataTypeProperty()));
      FormLayout layout = this.getFormLayout();
      layout.add(0, 0, LNLabel.createInnerHeadline((Data)UIText.DE(new String[]{"Eigenschaften"})), FormAlignment.HORIZONTAL_FILL);
      layout.add(0, 1, checkboxes, FormAlignment.HORIZONTAL_FILL);
      layout.add(0, 2, this.treePanel, FormAlignment.BOTH_FILL);
      layout.addColumnToFillIfSpaceAvailable(0);
      layout.addRowToFillIfSpaceAvailable(2);
   }

   private void refreshProperties() {
      // While hidden nothing is reloaded, so the table keeps its old content until a refresh or
      // node change arrives while visible.
      if ( this.context.getIDEPanel().isPerspectiveVisible(this) ) {
         IDENode selectedNode = (IDENode)this.context.getIDEPanel().propCurrentNode().get();
         // With no selected node the empty map clears the tree.
         Map<String, Data> properties = Collections.emptyMap();
         if ( selectedNode != null ) {
            properties = selectedNode.getProperties();
         }

         this.treePanel.update((Map)properties);
      }

   }

   /**
    * Checkbox bound both ways to an observable boolean: user clicks write the wrapper, and wrapper
    * changes from elsewhere update the box.
    */
   private static class DataTypeCheckBox extends LNCheckBox {
      public DataTypeCheckBox( @NotNull Data label, W_ObservableBoolean boolWrapper ) {
         super(label);
         // Initial state comes from the wrapper, so the box starts matching the model's current
         // column setting.
         this.setSelected(boolWrapper.isTrue());
         this.getPropertyChangeFacade().addPropertyChangeListener((evt) -> {
            boolWrapper.set(this.isSelected());
         });
         boolWrapper.addChangeListener((source, oldValue, newValue) -> {
            this.setSelected(boolWrapper.isTrue());
         });
      }
   }
}
