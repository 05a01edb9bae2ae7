/*
 * Shows the section's labels as an editable table, with one row per DOMLabel from
 * keyAvailableLabels. The first column holds the label id, and each further column holds that
 * label's text for one language from keyAvailableLanguages. LabelsListEditorModel adapts the
 * model's list to a ListEditor and fires keyAvailableLabels after an insert or a cell edit, so
 * listeners of that key reload it. When the language list changes, the model takes the new list
 * and fires a model change, so the columns follow it.
 */
package com.calnolio.common.dom.base.detailpanel;

import com.calnolio.common.dom.base.node.DOMLabel;
import com.calnolio.common.dom.base.node.DOMLanguage;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.listeditor.AbstractPanelModelListEditorModel;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.base_util.StringUtil;
import ln.ui_x.XWindow;

import org.jetbrains.annotations.NotNull;

public class DOMRootLabelTab extends DOMDPSectionTab {
   private ListEditor listEditor;

   public DOMRootLabelTab(DOMDPSectionModel panelModel) {
      LabelsListEditorModel listEditorModel = new LabelsListEditorModel(panelModel);
      this.listEditor = new ListEditor(listEditorModel);
      // When the focused row editor changes, the window holding the tab is packed so it fits the
      // table; this is skipped when the tab is not yet in a window.
      this.listEditor.addListEditorFocusedRowEditorListener((event) -> {
         Optional.ofNullable(this.getXWindowOrNull()).ifPresent(XWindow::pack);
      });
      this.layoutForm();
   }

   @Override
   public Data getTabName() {
      return UIName.DE("Bezeichnungen");
   }

   @Override
   @NotNull
   public Symbol getSymbol() {
      return Symbol.NIL;
   }

   @Override
   protected Data getTooltip() {
      return Text.NIL;
   }

   @Override
   protected void kill() {
   }

   private void layoutForm() {
      // The caption sits in row 0 and the table in row 1 of the single column.
      this.getFormLayout().add(0, 0, LNLabel.createCaption(UIText.DE("Bezeichnungen können für die folgenden Zwecke erfasst werden:")));
      this.getFormLayout().add(0, 1, this.listEditor);
   }

   private static final class LabelsListEditorModel extends AbstractPanelModelListEditorModel<DOMLabel> {
      /**
       * Static, so all instances share one id column type. It is also returned for the master
       * column by getCellType.
       */
      private static final LNTableCellType idColumnType = new LNTableCellType("id");
      private final LNCellFormat idCellFormat;
      private final LNTableCellType labelColumnType;
      private final LNCellFormat labelCellFormat;
      private List<DOMLanguage> languages;
      private final PanelModel panelModel;

      public LabelsListEditorModel(PanelModel panelModel) {
         super(panelModel, 0, idColumnType, "keyAvailableLabels", new String[0]);
         this.idCellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
         this.labelColumnType = new LNTableCellType("label");
         this.labelCellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
         this.languages = new ArrayList<>();
         this.panelModel = panelModel;
         // The columns come from the model's language list; languagesListener replaces this
         // reference when that list changes.
         this.languages = (List)panelModel.get("keyAvailableLanguages");
         this.idCellFormat.setCellEditor(new StringField());
         this.labelCellFormat.setCellEditor(new StringField());
         panelModel.getPropertyChangeFacade().addPropertyChangeListener("keyAvailableLanguages", this.languagesListener);
      }

      public int getColumnCount() {
         // One id column plus one per language, so two languages give three columns.
         return this.languages.size() + 1;
      }

      /**
       * Rejects an empty id, the reserved id "__documentation__" and any id already in the list,
       * compared with case-sensitive equals.
       */
      public boolean isMasterColumnValueInsertable(Object newIdObj) {
         String newId = (String)newIdObj;
         if (StringUtil.isEmpty(newId)) {
            return false;
         } else if (newId.equals("__documentation__")) {
            return false;
         } else {
            Iterator labelIterator = this.getList().iterator();

            while(labelIterator.hasNext()) {
               DOMLabel l = (DOMLabel)labelIterator.next();
               if (l.getId().equals(newId)) {
                  return false;
               }
            }

            return true;
         }
      }

      public boolean isRowRemovable(int rowIndex) {
         // The row whose id is "label" cannot be removed; every other row can.
         return !((DOMLabel)this.getList().get(rowIndex)).getId().equals("label");
      }

      /**
       * A duplicate id returns without any change and without firing. Otherwise the new label is
       * inserted at rowIndex, then the editor and the panel model are both notified.
       */
      public void insertRow(int rowIndex, Object newIdObj) {
         String newId = (String)newIdObj;
         Iterator labelIterator = this.getList().iterator();

         while(labelIterator.hasNext()) {
            DOMLabel l = (DOMLabel)labelIterator.next();
            if (l.getId().equals(newId)) {
               return;
            }
         }

         this.getList().add(rowIndex, new DOMLabel(newId));
         this.fireModelChanged();
         this.panelModel.firePropertyChange("keyAvailableLabels");
      }

      /**
       * Column 0 is the id, and column c ≥ 1 is the label for languages[c-1]. For example, with
       * columns [ID, de, en], column 2 reads the label under en's ID.
       */
      public Object getValue(int rowIndex, int columnIndex) {
         if (columnIndex == 0) {
            return ((DOMLabel)this.getList().get(rowIndex)).getId();
         } else if (columnIndex <= this.languages.size()) {
            return ((DOMLabel)this.getList().get(rowIndex)).getLabel(this.languages.get(columnIndex - 1).getID());
         } else {
            throw new IllegalArgumentException("snh: unknow columnIndex: " + columnIndex);
         }
      }

      /**
       * Column 0 renames the label's id. Other columns set the text for the language at
       * columnIndex-1, and only that branch fires a model change. Both branches fire
       * keyAvailableLabels.
       */
      public void setValue(int rowIndex, int columnIndex, Object object) {
         String value = (String)object;
         if (columnIndex == 0) {
            ((DOMLabel)this.getList().get(rowIndex)).setId(value);
         } else if (columnIndex <= this.languages.size()) {
            ((DOMLabel)this.getList().get(rowIndex)).setLabel(this.languages.get(columnIndex - 1).getID(), value);
            this.fireModelChanged();
         } else {
            throw new IllegalArgumentException("snh: unknow columnIndex: " + columnIndex);
         }

         this.panelModel.firePropertyChange("keyAvailableLabels");
      }

      /**
       * The id column returns a null format in filled rows; idCellFormat is used only by
       * getCellFormatForMasterColumnInEmptyRow.
       */
      public LNCellFormat getCellFormat(int rowIndex, int columnIndex) {
         if (columnIndex == 0) {
            return null;
         } else if (columnIndex <= this.languages.size()) {
            return this.labelCellFormat;
         } else {
            throw new IllegalArgumentException("snh: unknow columnIndex: " + columnIndex);
         }
      }

      public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
         return this.idCellFormat;
      }

      public LNTableCellType getCellType(int rowIndex, int columnIndex) {
         if (columnIndex == 0) {
            return idColumnType;
         } else if (columnIndex <= this.languages.size()) {
            return this.labelColumnType;
         } else {
            throw new IllegalArgumentException("snh: unknow columnIndex: " + columnIndex);
         }
      }

      @Override
      @NotNull
      public Data getColumnLabel(int rowIndex, int columnIndex) {
         // Branches on its first argument: 0 gives "ID", and n gives the long name of language
         // n-1. Text.safeValueOf wraps that name.
         if (rowIndex == 0) {
            return UIText.DE("ID");
         } else if (rowIndex <= this.languages.size()) {
            return Text.safeValueOf(this.languages.get(rowIndex - 1).getLongName());
         } else {
            throw new IllegalArgumentException("snh: unknow columnIndex: " + rowIndex);
         }
      }

      private final PropertyChangeListener languagesListener = new PropertyChangeListener() {
         public void propertyChange(PropertyChangeEvent evt) {
            // Takes the new list reference from the model, and fireModelChanged then makes the
            // editor ask for the new column count.
            LabelsListEditorModel.this.languages = (List)LabelsListEditorModel.this.panelModel.get("keyAvailableLanguages");
            LabelsListEditorModel.this.fireModelChanged();
         }
      };
   }
}
