/*
 * Builds the detail-panel section for a style configuration. It has a row of style-class
 * references, edited through a list editor whose cells pick from the style class tree. It also has
 * a row of conditional component states, which is shown only while a checkbox is ticked. Both
 * editors bind to the section model by key, "keyStyleClasses" and "keyConditonals", so edits go
 * straight into the model. The conditional cells pick from a fixed one-level tree: a root node
 * whose children are the ConditionalValue constants, served by its own tree model, format model
 * and validator. A style property tab is placed first among the section's tabs.
 */
package com.calnolio.common.dom.stylesheet.sections.styles;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSection;
import com.calnolio.common.dom.base.style.StyleableDOMRootNode;
import com.calnolio.common.dom.stylesheet.elements.styleclass.AbstractStyleClassElement;
import com.calnolio.common.dom.stylesheet.elements.styles.StyleConfigElement;
import com.calnolio.common.dom.stylesheet.sections.styleproperty.StylePropertyTab;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.button.LNCheckBox;
import com.calnolio.lisa.widgets.combobox.DefaultPopupSizeController;
import com.calnolio.lisa.widgets.combobox.DefaultTreeSelectionFieldModel;
import com.calnolio.lisa.widgets.combobox.TreeSelectionField;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.listeditor.SimplePanelModelListEditorModel;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel;
import com.calnolio.lisa.widgets.treetable.FormatableNode;
import com.calnolio.lisa.widgets.treetable.NodeFormatModel;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;

import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

/**
 * default detailpanelsection for stylesheet
 */
public class StyleConfigDPSection extends DefaultDOMDPSection{

   private final LNLabel styleClassLabel;
   private final LNLabel conditionLabel ;

   /**
    * Both list editors are created in every mode, but they only get a model and a place in the
    * layout in detail-panel mode.
    */
   private final ListEditor styleClassEditor;
   private final ListEditor conditionalEditor;

   public StyleConfigDPSection(DOMUIContext uiContext, DOMDPSectionModel dpSectionModel, DOMGUIController.Mode mode, DOMGUIController.Options... options){
      super(uiContext, dpSectionModel, mode, options);

      this.styleClassLabel = LNLabel.createCaption(UIText.DE("Stilklassen:"));
      this.conditionLabel = LNLabel.createCaption(UIText.DE("Bedingung:"));
      this.styleClassEditor = new ListEditor();
      this.conditionalEditor = new ListEditor();

      // Layout uses getUiContext() and getDPSectionModel() from the superclass and the fields set
      // above, so it must run after them.
      if(mode.isDPSection()){
         this.buildLayout(dpSectionModel);
      }
   }

   /**
    * Cell editor for choosing one style class. The tree starts at the style class folder root of
    * the current DOM root, which is cast to StyleableDOMRootNode, so the current section must hold
    * a styleable root. It is static so that other code can reuse it.
    */
   public static DOMTreeSelectionField getStyleClassSelectionField(final DOMUIContext uiContext){
      final StyleableDOMRootNode root = (StyleableDOMRootNode)uiContext.getCurrentDOMSection().getCurrentDOMRoot();

      return DOMTreeSelectionField.createCellEditor(root.getStyleClassFolderRootElement(), new DOMTreeSelectionField.AbstractValidator(){
         @Override
         public void validateSelection(TreeSelectionFieldTreePath selectionPath) throws SelectionException{
            // Only a style class element can be chosen; a path ending at a folder or any other
            // node raises a SelectionException asking for a style class.
            if(!(selectionPath.getTreePath().getLastPathComponent() instanceof AbstractStyleClassElement)){
               throw new SelectionException(UIText.DE("Bitte wählen Sie eine Stilklasse!"));
            }
         }
      }, false);


   }

   private void buildLayout(final DOMDPSectionModel dpSectionModel){
      final LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
      // Each editor gets its own format object with its own cell editor set on it.
      cellFormat.setCellEditor(getStyleClassSelectionField(getUiContext()));
      // Binds the editor to the list stored in the section model under "keyStyleClasses".
      this.styleClassEditor.setModel(new SimplePanelModelListEditorModel(dpSectionModel, "keyStyleClasses", UIText.DE("Stilklasse"), cellFormat));

      this.addGeneralPanelRow(this.styleClassLabel, FormAlignment.LABEL_WEST, this.styleClassEditor, FormAlignment.WEST);
      // createConditionalPanel also sets the conditional editor's model, so that editor is only
      // usable once this row has been built.
      this.addGeneralPanelRow(this.conditionLabel, FormAlignment.LABEL_WEST, this.createConditionalPanel(), FormAlignment.NORTHWEST);

      // Index 0 puts the style property tab before any tab the base section already holds.
      this.insertTab(0, new StylePropertyTab(getUiContext(), this.getDPSectionModel()));
   }

   private JComponent createConditionalPanel(){
      // Each cell of the conditional list picks one entry from the fixed status tree of
      // ConditionalStatusSelectionModel.
      final TreeSelectionField conditionalStatusBox = new TreeSelectionField(new ConditionalStatusSelectionModel());
      conditionalStatusBox.setPopupSizeController(new DefaultPopupSizeController());

      final LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
      cellFormat.setCellEditor(conditionalStatusBox);

      // Bound to the list under "keyConditonals", the same key that createToggleBox reads and
      // clears.
      this.conditionalEditor.setModel(new SimplePanelModelListEditorModel(this.getDPSectionModel(), "keyConditonals", UIText.DE("Komponentenstatus"), cellFormat));

      // The toggle box is created after the editor has its model, because its listener is fired at
      // once and changes the editor's visibility.
      final Component toggleBox = this.createToggleBox(this.getDPSectionModel(), this.conditionalEditor);


      final InnerFormPanel panel = new InnerFormPanel();
      final HorizontalFormFlowLayout hflowLayout = HorizontalFormFlowLayout.createEmbeddedDefault(panel);

      // Checkbox first, list editor beside it, both aligned to the top.
      hflowLayout.addColumn(toggleBox, FormAlignment.NORTH);
      hflowLayout.addColumn(this.conditionalEditor, FormAlignment.NORTH);
      return panel;
   }

   /**
    * Returns a checkbox that shows sourceComponent while ticked. Unticking also replaces the list
    * under "keyConditonals" with a new empty list, so hiding the editor drops any entered
    * conditions. Example: the model holds two values, so the box starts ticked and the editor
    * visible. When the user unticks, the list becomes empty and the editor is hidden. Ticking
    * again shows an empty editor.
    */
   private Component createToggleBox(DOMDPSectionModel model, Component sourceComponent){
      final LNCheckBox toggleBox = new LNCheckBox(Text.NIL);

      final ActionListener toggleListener = e -> {
         final boolean selected = toggleBox.isSelected();
         if(!selected){
            model.set("keyConditonals", new ArrayList<>());
         }
         sourceComponent.setVisible(selected);
      };

      // Expects the model to hold a List under this key; a non-empty list starts the box ticked.
      if(((List)model.get("keyConditonals")).size() != 0){ //NOSONAR
         toggleBox.setSelected(true);
      }
      // Runs the listener once by hand, with no event, so the editor's initial visibility matches
      // the box; for an empty list this also writes a fresh empty list to the model.
      toggleListener.actionPerformed(null);
      toggleBox.addActionListener(toggleListener);

      return toggleBox;
   }

   /**
    * Selection model for one conditional-list cell. An empty path is accepted so a cell can be
    * cleared, and a ConditionalValue is accepted. Anything else, which in this tree is the root
    * node, raises a SelectionException.
    */
   private static class ConditionalStatusSelectionModel extends DefaultTreeSelectionFieldModel{
      private ConditionalStatusSelectionModel(){
         super(new ConditionalStatusTreeModel(new ConditionalStatusNode()), new ConditionalStatusFormatModel(), null, true);
         this.setSelectionValidator(path -> {
            if(path.isEmpty()){
               return;
            }
            if(path.getTreePath().getLastPathComponent() instanceof StyleConfigElement.ConditionalValue){
               return;
            }
            throw new SelectionException(UIText.DE("Bitte wählen Sie einen Komponentenstatus!"));
         });
      }
   }

   /**
    * Read-only one-level tree: only a ConditionalStatusNode has children, and every other object
    * is a leaf with none.
    */
   private static class ConditionalStatusTreeModel extends AbstractLNTreeTableViewModel{

      public ConditionalStatusTreeModel(final ConditionalStatusNode root){
         super(root);
      }

      /**
       * Always returns false, so no value is written through the tree.
       */
      protected boolean setDataItem(Object obj, int column, Object value){
         return false;
      }

      public Object getParent(Object obj){
         return null;
      }

      @Override
      public Object getChild(Object obj, int index){
         // Objects other than the root have no children, so null is returned for them.
         return obj instanceof ConditionalStatusNode ? ((ConditionalStatusNode)obj).getChildAt(index) : null;
      }

      @Override
      public int getChildCount(Object obj){
         return obj instanceof ConditionalStatusNode ? ((ConditionalStatusNode)obj).getConditionals().size() : 0;
      }

      public int getIndexOfChild(Object parent, Object child){
         return parent instanceof ConditionalStatusNode ? ((ConditionalStatusNode)parent).indexOf(child) : -1;
      }

      public boolean isLeaf(Object obj){
         return getChildCount(obj) == 0;
      }

      @Override
      public Object getDataItem(Object obj, int column){
         // The single column's data item is the node object itself.
         return obj;
      }

      @Override
      public int getColumnCount(){
         return 1;
      }

      /**
       * Zero label rows, so there is no header; getColumnLabel returns null to match.
       */
      public int getColumnLabelRowCount(){
         return 0;
      }

      @Override
      public Object getColumnLabel(int column, int rowIndex){
         return null;
      }
   }

   private static class ConditionalStatusFormatModel extends NodeFormatModel{
      @Override
      public LNCellFormat getRowFormat(Object rowObject, boolean forceRefresh){
         // ConditionalValue rows get the blue content format; the root and any other row fall back
         // to NodeFormatModel.
         if(rowObject instanceof StyleConfigElement.ConditionalValue){
            return Resources.getInstance().getRowFormat(Resources.FORMAT_CONTENT_BLUE).getRowFormat();
         }
         return super.getRowFormat(rowObject, forceRefresh);
      }
   }

   /**
    * Root of the status tree. It holds one entry per ConditionalValue constant, in the order
    * values() returns, filled once in the constructor.
    */
   private static class ConditionalStatusNode implements FormatableNode{
      private List<Object> conditionals = new ArrayList<>();

      private ConditionalStatusNode(){
         this.conditionals.addAll(Arrays.asList(StyleConfigElement.ConditionalValue.values()));
      }

      public int getRowFormatID(){
         return Resources.FORMAT_FOLDER_4_STANDARD_BOLD;
      }

      @NotNull
      public Symbol getSymbol(){
         return Symbol.NIL;
      }

      /**
       * Row text of the root, the localized caption "Komponentenstatus".
       */
      public String toString(){
         return DisplayDataFormatContextManager.toDisplayString(UIText.DE("Komponentenstatus"));
      }

      private List<Object> getConditionals(){
         return conditionals;
      }

      private Object getChildAt(int index){
         // An index past the end gives null instead of an exception; for example, with three
         // entries, index 3 yields null.
         return index <= this.conditionals.size() - 1 ? this.conditionals.get(index) : null;
      }

      private int indexOf(Object child){
         // Scans every entry without stopping, so if an object appeared twice the last index would
         // be returned; -1 means not found.
         int foundIndex = -1;
         for(int i = 0; i < this.conditionals.size(); i++){
            if(this.conditionals.get(i).equals(child)){
               foundIndex = i;
            }
         }
         return foundIndex;
      }
   }
}
