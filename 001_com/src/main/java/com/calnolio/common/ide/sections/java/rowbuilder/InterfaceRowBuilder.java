/*
 * Adds two uncaptioned rows for a Java interface node: an editable list of interface names stored
 * as IdentifierPath values under the model's propertyInterfaceNames property, and a link that
 * generates method nodes. The link asks CodeGenerationUtil which methods to implement for the
 * current node and its source code owner. It bundles one CreateNodeAction per chosen method into a
 * single CompoundAction for the context's action handler. The nested list model turns raw editor
 * input into IdentifierPath values and blocks duplicate entries.
 */
package com.calnolio.common.ide.sections.java.rowbuilder;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.CompoundAction;
import com.calnolio.common.ide.action.CreateNodeAction;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.java.JavaInterfaceNode;
import com.calnolio.common.ide.nodes.java.JavaSourceCodeHolder;
import com.calnolio.common.ide.nodes.java.generation.CodeGenerationUtil;
import com.calnolio.common.ide.nodes.java.generation.MethodContainer;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.common.ide.widgets.listeditormodel.AbstractSimpleIDEListEditorModel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.field.datafield.DataFieldCellFormatFactory;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;

import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Identifier;
import ln.base_data.text.IdentifierPath;
import ln.base_encode.DecodingException;

import org.jetbrains.annotations.NotNull;

class InterfaceRowBuilder implements RowBuilder {

   @Override
   public void create(IDERowPanel rowPanel, IDEContext context,
         IDEDPSectionModel model) {
      // A null caption leaves the row unlabelled; the list model's column label supplies the
      // title.
      rowPanel.addRow(
            null,
            new DefaultMainComponent(new ListEditor(new InterfaceListModel(context, model, "propertyInterfaceNames"))),
            FormAlignment.WEST);

      LNHyperlink createMethodsHyperlink = new LNHyperlink(UIText.DE("Methoden erzeugen"));
      // The current node is read only when the link is clicked, not while the row is built.
      createMethodsHyperlink.addActionListener(event -> createMethods(context));
      rowPanel.addRow(
            null,
            new DefaultMainComponent(createMethodsHyperlink),
            FormAlignment.WEST);
   }

   /**
    * Requires the IDE panel's current node to be a JavaInterfaceNode; the cast fails for any other
    * node type.
    */
   private void createMethods(IDEContext ctx) {
      JavaInterfaceNode node = (JavaInterfaceNode) ctx.getIDEPanel().propCurrentNode().get();
      assert node != null;
      JavaSourceCodeHolder nodeOwner = node.getSourceCodeOwner();
      List<MethodContainer> methods = CodeGenerationUtil.chooseMethodsToImplement(ctx, node,
            nodeOwner);

      // With no methods chosen, nothing is handed to the action handler, so no empty compound
      // action is executed.
      boolean nothingToImplement = methods.isEmpty();
      if (nothingToImplement) {
         return;
      }

      CompoundAction action = new CompoundAction();

      // Each chosen method becomes a node under the source code owner, named after the container's
      // method name and built from its JavaMethodContainer; all of them execute together as one
      // action.
      for (MethodContainer methodContainer : methods) {
         Identifier methodName = Identifier.valueOf(methodContainer.getMethodName());
         CreateNodeAction methodAction = new CreateNodeAction(nodeOwner.createDashboardDataKey(),
               new JavaSourceCodeHolder.JavaMethodNodeCreator(methodName,
                     methodContainer.createJavaMethodContainer(), (AbstractIDENode) nodeOwner),
               false, false);
         action.addAction(methodAction);
      }
      ctx.getActionHandler().executeAction(ctx, action);
   }

   /**
    * Uses one cell format, built from the IdentifierPath data type, for every cell.
    */
   private static class InterfaceListModel extends AbstractSimpleIDEListEditorModel<IdentifierPath> {

      private final LNCellFormat cellFormat;

      private InterfaceListModel(IDEContext ctx, IDEDPSectionModel tableDataProvider, String listPropertyKey) {
         super(ctx, tableDataProvider, listPropertyKey, DataFieldCellFormatFactory.getCellType(UserDefinedDataType.valueOf(IdentifierPath.TYPE)));
         cellFormat = DataFieldCellFormatFactory.getCellFormat(ctx, UserDefinedDataType.valueOf(IdentifierPath.TYPE));
      }

      @Override
      protected IdentifierPath convert(Object object) {
         // Data values are converted by the IdentifierPath type; any other value must be a String,
         // and text that fails to decode becomes IdentifierPath.NIL instead of raising an error.
         if (object instanceof Data) {
            return IdentifierPath.TYPE.convert((Data)object);
         }
         try {
            return IdentifierPath.TYPE.decode((String)object);
         }
         catch (DecodingException e) {
            return IdentifierPath.NIL;
         }
      }

      public LNCellFormat getCellFormat(int column, int row) {
         return cellFormat;
      }

      /**
       * The empty row used for entering a new value shares the format of the filled rows.
       */
      public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
         return cellFormat;
      }

      @Override
      @NotNull
      public Data getColumnLabel(int column, int row) {
         // Every column and row gets the same label.
         return UIText.DE("Interfaces");
      }

      @Override
      public boolean isMasterColumnValueInsertable(Object value) {
         // A value already in the list, judged by contains, cannot be inserted again, so the list
         // holds no duplicates.
         return !getList().contains(value);
      }

   }
}
