/*
 * Serves as the table model behind a list editor of data-structure entries. Nine column
 * definitions each map one column index to an entry's getter and setter, a header label and span,
 * a cell format with its editor, and a cell type. Rows whose entry is in the removable list are
 * edited in place. Every other row is read and written through a copy kept in a UUID-keyed
 * alternate map stored in the section model. Two validators check what the user picks: one for the
 * data type column and one for the operation supplement column.
 */
package com.calnolio.common.dom.repository.sections.datastructure;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.data.OperationSupplement;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.repository.elements.AbstractURIPathSegmentResourceElement;
import com.calnolio.common.dom.repository.elements.DOMDataStructureEntry;
import com.calnolio.common.dom.repository.elements.DataStructureElement;
import com.calnolio.common.dom.repository.elements.resource.AbstractResourceElement;
import com.calnolio.common.dom.repository.elements.resource.BaseResourceElement;
import com.calnolio.common.dom.repository.elements.resource.RepositoryResourceElement;
import com.calnolio.common.dom.repository.elements.resource.ServiceElement;
import com.calnolio.common.dom.repository.sections.ListEditorIndexesCellEditorWrapper;
import com.calnolio.common.dom.repository.sections.OperationSupplementWrapper;
import com.calnolio.common.dom.repository.util.CircleDetectionUtil;
import com.calnolio.common.dom.repository.util.RestEditorCellTypeUtil;
import com.calnolio.common.dom.repository.util.fieldtypewrapper.RepositoryDefinedFieldNode;
import com.calnolio.common.dom.repository.util.fieldtypewrapper.RepositoryTypeFieldNode;
import com.calnolio.common.dom.repository.util.fieldtypewrapper.RepositoryTypeFieldNodeWrapper;
import com.calnolio.common.dom.repository.util.fieldtypewrapper.RepositoryTypeFieldUtil;
import com.calnolio.common.dom.repository.util.fieldtypewrapper.RepositoryTypeTreeSelectionField;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.doc.ui.HTMLEditorCellEditor;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.combobox.DefaultPopupSizeController;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.combobox.SelectionFieldValidator;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.listeditor.AbstractPanelModelListEditorModel;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.base_util.StringUtil;
import ln.base_util.Util;
import ln.xml.LNElement;

import calnolio.api.rest.contract.OperationRequirement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Each column index is sent to columns.get(index), so the order set in initColumns fixes the
 * indexes. getCellFormat hard-codes 1 for the data type column and 3, 4 and 5 for the create, read
 * and update requirement columns.
 */
public class DataStructureListEditorModel extends AbstractPanelModelListEditorModel<DOMDataStructureEntry> {
   /**
    * Supplies the removable list and the alternate map by key, and the current node that the type
    * editor and the validators work against.
    */
   private final DOMDPSectionModel sectionModel;
   private final DOMUIContext uiContext;
   /**
    * Filled once by initColumns and never changed afterwards, so index i always means the same
    * column for the life of the model.
    */
   private final List<DataStructureListEditorModel.ColumnDefinition> columns = new ArrayList();
   private final String entriesKey;
   /**
    * When null or blank, getRemovableList returns an empty list. No row then counts as removable,
    * and every read or edit goes through the alternate map.
    */
   private final String removableEntriesKey;
   /**
    * May be null. Any row that is not removable then makes getAlternateEntriesMap throw
    * IllegalStateException, on reads as well as writes.
    */
   private final String alternateEntriesKey;
   /**
    * One instance is shared by every cell of a non-removable row that needs no special format.
    */
   private final LNCellFormat defaultCellFormat;
   /**
    * Turns view row and column indexes into model indexes. The data type and operation supplement
    * editors are wrapped with it, so their validators can find the row that is being edited.
    */
   private final ListEditorIndexesCellEditorWrapper.RowIndexProvider rowIndexProvider;

   public DataStructureListEditorModel(DOMUIContext uiContext, DOMDPSectionModel sectionModel, String entriesKey, String removableEntriesKey, @Nullable String alternateEntriesKey, String... additionalKeys) {
      super(sectionModel, 0, entriesKey, additionalKeys);
      this.defaultCellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
      // Each method looks up getIndexHandler() when it is called, so the provider follows the
      // handler current at that time rather than one captured here.
      this.rowIndexProvider = new ListEditorIndexesCellEditorWrapper.RowIndexProvider() {
         @Override
         public boolean isEmptyRowIndex(int rowIndex) {
            return DataStructureListEditorModel.this.getIndexHandler().isEmptyRowIndex(rowIndex);
         }

         @Override
         public int getRowIndex(int rowIndex) {
            return DataStructureListEditorModel.this.getIndexHandler().getAdjustedRowIndex(rowIndex);
         }

         @Override
         public int getColumnIndex(int columnIndex) {
            return DataStructureListEditorModel.this.getIndexHandler().getAdjustedColumnIndex(columnIndex);
         }
      };
      this.sectionModel = sectionModel;
      this.uiContext = uiContext;
      this.entriesKey = entriesKey;
      this.removableEntriesKey = removableEntriesKey;
      this.alternateEntriesKey = alternateEntriesKey;
      // Runs last because DetailsColumn receives uiContext, which must already be assigned.
      this.initColumns();
   }

   private void initColumns() {
      this.columns.add(new DataStructureListEditorModel.NameColumn());
      this.columns.add(new DataStructureListEditorModel.DataTypeColumn());
      this.columns.add(new DataStructureListEditorModel.OperationSupplementColumn());
      this.columns.add(new DataStructureListEditorModel.CreateRequirementColumn());
      this.columns.add(new DataStructureListEditorModel.ReadRequirementColumn());
      this.columns.add(new DataStructureListEditorModel.UpdateRequirementColumn());
      this.columns.add(new DataStructureListEditorModel.ExampleColumn());
      this.columns.add(new DataStructureListEditorModel.DescriptionColumn());
      this.columns.add(new DataStructureListEditorModel.DetailsColumn(this.uiContext));
   }

   /**
    * Takes every current row out of the removable list before clearing the rows, so no removable
    * entry is left behind without a row. The alternate map is left as it is.
    */
   public void clearList() {
      this.getRemovableList().removeAll(this.getList());
      this.getList().clear();
      this.fireModelChanged();
   }

   public int getColumnCount() {
      return this.columns.size();
   }

   /**
    * The master-column editor of the empty row is a StringField, so value arrives as a String. Any
    * other type fails the cast. The new entry is added to the removable list only when that key is
    * set and differs from the entries key, so with a null key the new row is treated as
    * non-removable.
    */
   public void insertRow(int index, Object value) {
      DOMDataStructureEntry newEntry = new DOMDataStructureEntry((String)value);
      this.getList().add(index, newEntry);
      if (this.removableEntriesKey != null && !this.removableEntriesKey.equals(this.entriesKey)) {
         this.getRemovableList().add(newEntry);
      }

      this.fireModelChanged();
   }

   /**
    * Entries are collected first and then removed by object, so earlier removals cannot shift the
    * later indexes. For example, rows [0, 2] of [a, b, c] collect a and c. Removing by index 0 and
    * then 2 would fail, because c would have moved to index 1. Each index must be valid for
    * list.get.
    */
   @Override
   public void removeRows(List<Integer> rows) {
      List<DOMDataStructureEntry> removables = this.getRemovableList();
      List<DOMDataStructureEntry> list = this.getList();
      Iterator<Integer> rowIterator = rows.iterator();
      List<DOMDataStructureEntry> removedEntries = new ArrayList<>();

      while(rowIterator.hasNext()) {
         int row = rowIterator.next();
         removedEntries.add(list.get(row));
      }

      for (DOMDataStructureEntry removedEntry : removedEntries) {
         removables.remove(removedEntry);
         // When both references point to the same list, the removal above has already taken the
         // entry out, so it is not removed a second time.
         if (removables != list) {
            list.remove(removedEntry);
         }
      }

      this.fireModelChanged();
   }

   /**
    * Reads with allowAlternate false, so a non-removable row shows its pending alternate copy if
    * one exists.
    */
   public Object getValue(int rowIndex, int columnIndex) {
      DataStructureListEditorModel.ColumnDefinition column = this.columns.get(columnIndex);
      DOMDataStructureEntry entry = this.getEntry(rowIndex, false);
      return column.getValue(entry);
   }

   /**
    * For a removable row, entry is the list entry itself, so changed is false and every value,
    * null included, is written. For a non-removable row, the write goes to the alternate copy. If
    * that copy compares unequal to the list entry, a null value is ignored, and no model change is
    * fired.
    */
   public void setValue(int rowIndex, int columnIndex, Object value) {
      DOMDataStructureEntry entry = this.getEntry(rowIndex, true);
      boolean changed = !Util.equals(this.getList().get(rowIndex), entry);
      if (!changed || value != null) {
         DataStructureListEditorModel.ColumnDefinition column = this.columns.get(columnIndex);
         column.setValue(entry, value);
         this.fireModelChanged();
      }

   }

   /**
    * Requirement columns 3 to 5 and every cell of a removable row take the column's own format.
    * Other cells of a non-removable row share defaultCellFormat. The exception is column 1 when
    * its type is a BaseResourceElement with a parent, which gets a sub-resource selection editor.
    * For example, a non-removable row gives defaultCellFormat at column 2 and the read-requirement
    * format at column 4.
    */
   public LNCellFormat getCellFormat(int rowIndex, int columnIndex) {
      DOMDataStructureEntry entry = (DOMDataStructureEntry)this.getList().get(rowIndex);
      LNCellFormat format = this.defaultCellFormat;
      boolean requiresSpecialFormat = columnIndex == 3 || columnIndex == 4 || columnIndex == 5;
      if (!this.isEntryRemovable(entry) && !requiresSpecialFormat) {
         // Checks the data type of the list entry itself, not that of any alternate copy.
         if (columnIndex == 1 && entry.getDataTypeFieldNode() != null) {
            Object delegateElement = entry.getDataTypeFieldNode().getDelegateElement();
            if (delegateElement instanceof BaseResourceElement) {
               BaseResourceElement resource = (BaseResourceElement)delegateElement;
               if (resource.getParent() != null) {
                  format = this.createSubResourcesCellFormat(resource);
               }
            }
         }
      } else {
         format = this.getColumnCellFormat(rowIndex, columnIndex);
      }

      return format;
   }

   // Entries that are not removable are edited through a copy kept in the alternate entries map.
   private DOMDataStructureEntry getEntry(int rowIndex, boolean allowAlternate) {
      DOMDataStructureEntry referenceEntry = (DOMDataStructureEntry)this.getList().get(rowIndex);
      DOMDataStructureEntry entry = referenceEntry;
      // Removable rows return the list entry. For other rows, a write creates a copy on first use,
      // keyed by the list entry's UUID, and reuses it afterwards. A read that finds a copy equal
      // to the list entry removes it from the map, so reads also prune copies whose edits no
      // longer differ.
      if (!this.isEntryRemovable(referenceEntry)) {
         Map<UUID, DOMDataStructureEntry> alternateMap = this.getAlternateEntriesMap();
         DOMDataStructureEntry alternateEntry = alternateMap.get(referenceEntry.getUUID());
         if (allowAlternate) {
            if (alternateEntry != null) {
               return alternateEntry;
            } else {
               alternateEntry = new DOMDataStructureEntry(referenceEntry);
               alternateMap.put(referenceEntry.getUUID(), alternateEntry);
               return alternateEntry;
            }
         } else if (Util.equals(alternateEntry, referenceEntry)) {
            alternateMap.remove(referenceEntry.getUUID());
            return entry;
         } else {
            if (alternateEntry != null) {
               entry = alternateEntry;
            }

            return entry;
         }
      } else {
         return entry;
      }
   }

   /**
    * Uses the list's contains, so membership follows the entries' equals. With a blank removable
    * key the result is always false.
    */
   private boolean isEntryRemovable(DOMDataStructureEntry entry) {
      return this.getRemovableList().contains(entry);
   }

   /**
    * Fetched from the section model on every call, so changes to the stored map are seen straight
    * away.
    */
   private Map<UUID, DOMDataStructureEntry> getAlternateEntriesMap() {
      if (this.alternateEntriesKey == null) {
         throw new IllegalStateException("snh: tried to work on alternate values in a context where alternate values are not supported, 'alternate-entries-map-key' is null!");
      } else {
         return (Map)this.sectionModel.get(this.alternateEntriesKey);
      }
   }

   /**
    * Builds a new format on each call, with an editor that offers the sub-resources of the given
    * resource.
    */
   private LNCellFormat createSubResourcesCellFormat(@NotNull BaseResourceElement resource) {
      LNCellFormat format = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
      format.setCellEditor(RepositoryTypeFieldUtil.createAllSubResourcesSelectionField(resource));
      return format;
   }

   /**
    * Reads with allowAlternate false, so a column that depends on the entry sees the pending copy.
    * For example, ExampleColumn checks the copy's data type.
    */
   private LNCellFormat getColumnCellFormat(int rowIndex, int columnIndex) {
      DataStructureListEditorModel.ColumnDefinition column = this.columns.get(columnIndex);
      return column.getCellFormat(this.getEntry(rowIndex, false));
   }

   /**
    * The text typed into this field is the value that insertRow later casts to String.
    */
   public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
      LNCellFormat format = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
      format.setCellEditor(new StringField());
      return format;
   }

   public LNTableCellType getCellTypeForMasterColumnInEmptyRow() {
      return LNTableCellType.STRING_CELL_TYPE;
   }

   /**
    * The cell type depends only on the column; rowIndex is not used.
    */
   public LNTableCellType getCellType(int rowIndex, int columnIndex) {
      DataStructureListEditorModel.ColumnDefinition column = this.columns.get(columnIndex);
      return column.getCellType();
   }

   @Override
   @NotNull
   public Data getColumnLabel(int colIndex, int span) {
      DataStructureListEditorModel.ColumnDefinition column = this.columns.get(colIndex);
      return column.getColumnLabel();
   }

   /**
    * The data type column returns 2, and the following operation supplement column returns 0 with
    * an empty label, so one header label covers both columns.
    */
   @Override
   public int getColumnLabelCellSpanning(int colIndex, int span) {
      DataStructureListEditorModel.ColumnDefinition column = this.columns.get(colIndex);
      return column.getColumnSpanning();
   }

   /**
    * Returns null for a negative row, for a row without a data type, or when the type's delegate
    * is not an AbstractDOMNode. The lookup sees any alternate copy.
    */
   public AbstractDOMNode getNavigationTargetNode(int rowIndex) {
      Object delegateElement = null;
      if (rowIndex >= 0) {
         RepositoryTypeFieldNode dataTypeFieldNode = this.getEntry(rowIndex, false).getDataTypeFieldNode();
         if (dataTypeFieldNode != null && dataTypeFieldNode.getDelegateElement() instanceof AbstractDOMNode) {
            delegateElement = (AbstractDOMNode)dataTypeFieldNode.getDelegateElement();
         }
      }

      return (AbstractDOMNode)delegateElement;
   }

   public boolean isRowRemovable(int rowIndex) {
      return this.getRemovableList().contains(this.getList().get(rowIndex));
   }

   /**
    * trimToNull treats a null or whitespace-only key as absent. In that case the empty list from
    * Collections is returned instead of reading the section model.
    */
   private List<DOMDataStructureEntry> getRemovableList() {
      return (StringUtil.trimToNull(this.removableEntriesKey) == null ? Collections.<DOMDataStructureEntry>emptyList() : (List)this.sectionModel.get(this.removableEntriesKey));
   }

   /**
    * Each implementation binds one table column: the value shown, how an edited value is stored in
    * the entry, the header label and span, the format that carries the editor, and the cell type.
    */
   private interface ColumnDefinition {
      Object getValue(DOMDataStructureEntry entry);

      void setValue(DOMDataStructureEntry entry, Object value);

      @NotNull
      Data getColumnLabel();

      int getColumnSpanning();

      LNCellFormat getCellFormat(DOMDataStructureEntry entry);

      LNTableCellType getCellType();
   }

   /**
    * Checks a selection made in the data type editor. The row comes from the
    * ListEditorIndexesCellEditorWrapper held in cellFormat. That wrapper is installed only after
    * this validator is built, so the row is looked up at check time.
    */
   private class DataTypeSelectionValidator implements SelectionFieldValidator<Object> {
      private final LNCellFormat cellFormat;
      /**
       * Set again on each checkSelection call, and read by hasCircularReference during the same
       * check.
       */
      private DOMDataStructureEntry entry;
      private final DOMDPSectionModel sectionModel;

      private DataTypeSelectionValidator(LNCellFormat cellFormat, DOMDPSectionModel sectionModel) {
         this.cellFormat = cellFormat;
         this.sectionModel = sectionModel;
      }

      @Override
      public void checkSelection(Object value) throws SelectionException {
         ListEditorIndexesCellEditorWrapper cellEditor = (ListEditorIndexesCellEditorWrapper)this.cellFormat.getCellEditor();
         // With no editor the index is -1, no entry is resolved and the selection passes without
         // checks.
         int rowIndex = cellEditor != null ? cellEditor.getRowIndex() : -1;
         this.entry = rowIndex >= 0 ? DataStructureListEditorModel.this.getEntry(rowIndex, false) : null;
         if (this.entry != null) {
            AbstractDOMNode currentNode = this.sectionModel.getCurrentNode();
            RepositoryTypeFieldNode dataTypeNode = this.resolveDataTypeNode(this.entry, value);
            this.checkNode(value, currentNode, dataTypeNode);
         }

      }

      /**
       * Checks only run when the resolved type delegates an AbstractDOMNode. The selection must
       * then be a RepositoryTypeFieldNodeWrapper that does not wrap a ServiceElement. It must not
       * be an inactive RepositoryResourceElement, and it must not close a cycle. A value that is
       * not a wrapper falls back to the entry's current type and is rejected when that type is a
       * DOM node.
       */
      private void checkNode(Object value, AbstractDOMNode currentNode, RepositoryTypeFieldNode dataTypeNode) throws SelectionException {
         if (dataTypeNode != null && dataTypeNode.getDelegateElement() instanceof AbstractDOMNode) {
            AbstractDOMNode selectedNode = (AbstractDOMNode)dataTypeNode.getDelegateElement();
            if (value instanceof RepositoryTypeFieldNodeWrapper && !(((RepositoryTypeFieldNodeWrapper)value).getDelegateNode().getDelegateElement() instanceof ServiceElement)) {
               Object delegateElement = ((RepositoryTypeFieldNodeWrapper)value).getDelegateNode().getDelegateElement();
               if (delegateElement instanceof RepositoryResourceElement) {
                  RepositoryResourceElement repoResourceElement = (RepositoryResourceElement)delegateElement;
                  if (!repoResourceElement.isActivated()) {
                     throw new SelectionException(AbstractURIPathSegmentResourceElement.getInactiveErrorMessage((RepositoryResourceElement)delegateElement));
                  }
               }

               if (this.hasCircularReference(value, currentNode, selectedNode)) {
                  throw new SelectionException((Data)UIText.DE("Dieses Element kann nicht gewählt werden, da es einen Zirkelschluss verursachen würde!"));
               }
            } else {
               throw new SelectionException((Data)UIText.DE("Bitte wählen Sie einen Datentyp, eine Ressource oder eine Datenstruktur!"));
            }
         }
      }

      /**
       * Cycle detection only runs when both the current node and the selected node are repository
       * resources or data structures; in every other case the result is false.
       */
      private boolean hasCircularReference(Object value, AbstractDOMNode currentNode, AbstractDOMNode selectedNode) {
         return this.isSelectableNode(currentNode) && this.isSelectableNode(selectedNode) ? CircleDetectionUtil.hasCircle(selectedNode, this.resolveOperationSupplement(this.entry, value), currentNode) : false;
      }

      /**
       * A value of type OperationSupplement wins. Any other value falls back to the supplement
       * stored on the entry.
       */
      private OperationSupplement resolveOperationSupplement(DOMDataStructureEntry entry, Object value) {
         return value instanceof OperationSupplement ? (OperationSupplement)value : entry.getOperationSupplement();
      }

      /**
       * A wrapper value yields its delegate node. Any other value falls back to the entry's
       * current data type.
       */
      private RepositoryTypeFieldNode resolveDataTypeNode(DOMDataStructureEntry entry, Object value) {
         return value instanceof RepositoryTypeFieldNodeWrapper ? ((RepositoryTypeFieldNodeWrapper)value).getDelegateNode() : entry.getDataTypeFieldNode();
      }

      private boolean isSelectableNode(AbstractDOMNode node) {
         return node instanceof RepositoryResourceElement || node instanceof DataStructureElement;
      }
   }

   /**
    * The details of an entry are a MediaDocument, edited with an HTML editor built fresh for each
    * requested format.
    */
   private static class DetailsColumn implements DataStructureListEditorModel.ColumnDefinition {
      private final DOMUIContext uiContext;

      private DetailsColumn(DOMUIContext uiContext) {
         this.uiContext = uiContext;
      }

      public Object getValue(DOMDataStructureEntry entry) {
         return entry.getDetails();
      }

      public void setValue(DOMDataStructureEntry entry, Object value) {
         entry.setDetails((MediaDocument)value);
      }

      @NotNull
      public Data getColumnLabel() {
         return (Data)UIText.DE("Details");
      }

      public int getColumnSpanning() {
         return 1;
      }

      /**
       * Returns a new format and editor on each call.
       */
      public LNCellFormat getCellFormat(DOMDataStructureEntry entry) {
         LNCellFormat format = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
         format.setCellEditor(new HTMLEditorCellEditor(this.uiContext));
         return format;
      }

      public LNTableCellType getCellType() {
         return RestEditorCellTypeUtil.DETAILS_CELL_TYPE;
      }
   }

   /**
    * One string-field format is shared by every row of this column.
    */
   private static class DescriptionColumn implements DataStructureListEditorModel.ColumnDefinition {
      private final LNCellFormat cellFormat;

      private DescriptionColumn() {
         this.cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
         this.cellFormat.setCellEditor(new StringField());
      }

      public Object getValue(DOMDataStructureEntry entry) {
         return entry.getShortDescription();
      }

      public void setValue(DOMDataStructureEntry entry, Object value) {
         entry.setShortDescription((String)value);
      }

      @NotNull
      public Data getColumnLabel() {
         return (Data)UIText.DE("Beschreibung");
      }

      public int getColumnSpanning() {
         return 1;
      }

      public LNCellFormat getCellFormat(DOMDataStructureEntry entry) {
         return this.cellFormat;
      }

      public LNTableCellType getCellType() {
         return LNTableCellType.STRING_CELL_TYPE;
      }
   }

   /**
    * The example text is editable only for entries that have a data type which is not a data
    * structure.
    */
   private static class ExampleColumn implements DataStructureListEditorModel.ColumnDefinition {
      private final LNCellFormat cellFormat;

      private ExampleColumn() {
         this.cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
         this.cellFormat.setCellEditor(new StringField());
      }

      public Object getValue(DOMDataStructureEntry entry) {
         return entry.getExample();
      }

      public void setValue(DOMDataStructureEntry entry, Object value) {
         entry.setExample((String)value);
      }

      @NotNull
      public Data getColumnLabel() {
         return (Data)UIText.DE("Beispiel");
      }

      public int getColumnSpanning() {
         return 1;
      }

      public LNCellFormat getCellFormat(DOMDataStructureEntry entry) {
         // Returns null, instead of the string-field format, when the entry has no data type or
         // its type delegates a DataStructureElement.
         return entry.getDataTypeFieldNode() == null || entry.getDataTypeFieldNode().getDelegateElement() instanceof DataStructureElement ? null : this.cellFormat;
      }

      public LNTableCellType getCellType() {
         return LNTableCellType.STRING_CELL_TYPE;
      }
   }

   /**
    * Offers every OperationRequirement value, from the editor the superclass constructor installs.
    * A null value is stored as FORBIDDEN.
    */
   private static class UpdateRequirementColumn extends DataStructureListEditorModel.RequirementColumn {
      private UpdateRequirementColumn() {
      }

      @NotNull
      public Data getColumnLabel() {
         return (Data)Text.valueOf("U");
      }

      public Object getValue(DOMDataStructureEntry entry) {
         return entry.getUpdateOperationRequirement();
      }

      public void setValue(DOMDataStructureEntry entry, Object value) {
         if (value != null) {
            entry.setUpdateRequirement((OperationRequirement)value);
         } else {
            entry.setUpdateRequirement(OperationRequirement.FORBIDDEN);
         }

      }
   }

   private static class ReadRequirementColumn extends DataStructureListEditorModel.RequirementColumn {
      /**
       * Replaces the editor installed by the superclass constructor, so the read column offers
       * only FORBIDDEN and OBLIGATION.
       */
      private ReadRequirementColumn() {
         this.cellFormat.setCellEditor(new ListSelectionField(Arrays.asList(OperationRequirement.FORBIDDEN, OperationRequirement.OBLIGATION)));
      }

      @NotNull
      public Data getColumnLabel() {
         return (Data)Text.valueOf("R");
      }

      public Object getValue(DOMDataStructureEntry entry) {
         return entry.getReadOperationRequirement();
      }

      /**
       * A null value is stored as FORBIDDEN rather than passed on.
       */
      public void setValue(DOMDataStructureEntry entry, Object value) {
         if (value != null) {
            entry.setReadRequirement((OperationRequirement)value);
         } else {
            entry.setReadRequirement(OperationRequirement.FORBIDDEN);
         }

      }
   }

   /**
    * Keeps the superclass editor with every OperationRequirement value. A null value is stored as
    * FORBIDDEN.
    */
   private static class CreateRequirementColumn extends DataStructureListEditorModel.RequirementColumn {
      private CreateRequirementColumn() {
      }

      @NotNull
      public Data getColumnLabel() {
         return (Data)Text.valueOf("C");
      }

      public Object getValue(DOMDataStructureEntry entry) {
         return entry.getCreateOperationRequirement();
      }

      public void setValue(DOMDataStructureEntry entry, Object value) {
         if (value != null) {
            entry.setCreateRequirement((OperationRequirement)value);
         } else {
            entry.setCreateRequirement(OperationRequirement.FORBIDDEN);
         }

      }
   }

   /**
    * Holds one centred format per column instance, shared by every row of that column. Subclasses
    * may swap its editor in their constructors.
    */
   private abstract static class RequirementColumn implements DataStructureListEditorModel.ColumnDefinition {
      protected final LNCellFormat cellFormat;

      private RequirementColumn() {
         this.cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat();
         this.cellFormat.setCellEditor(new ListSelectionField(OperationRequirement.values()));
      }

      public int getColumnSpanning() {
         return 1;
      }

      public LNCellFormat getCellFormat(DOMDataStructureEntry entry) {
         return this.cellFormat;
      }

      public LNTableCellType getCellType() {
         return RestEditorCellTypeUtil.OP_REQUIREMENT_CELL_TYPE;
      }
   }

   /**
    * Entries' supplements are wrapped in OperationSupplementWrapper for display. setValue expects
    * a non-null wrapper and unwraps it before storing.
    */
   private class OperationSupplementColumn implements DataStructureListEditorModel.ColumnDefinition {
      private OperationSupplementColumn() {
      }

      public Object getValue(DOMDataStructureEntry entry) {
         return new OperationSupplementWrapper(entry.getOperationSupplement());
      }

      public void setValue(DOMDataStructureEntry entry, Object value) {
         entry.setOperationSupplement(((OperationSupplementWrapper)value).getOperationSupplement());
      }

      @NotNull
      public Data getColumnLabel() {
         return (Data)Text.NIL;
      }

      public int getColumnSpanning() {
         // Returns 0 because the data type header, which spans 2, already covers this column.
         return 0;
      }

      public LNCellFormat getCellFormat(final DOMDataStructureEntry entry) {
         LNCellFormat format = LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat();
         this.configureEditor(entry, format);
         return format;
      }

      /**
       * An editor is only offered once the entry has a data type, and its choices are that type's
       * choosable supplements. Without a data type the format gets no editor. The popup is fixed
       * at 150 by 160.
       */
      private void configureEditor(final DOMDataStructureEntry entry, final LNCellFormat format) {
         if (entry.getDataTypeFieldNode() != null) {
            SelectionFieldValidator<OperationSupplementWrapper> validator = new SelectionFieldValidator<OperationSupplementWrapper>() {
               @Override
               public void checkSelection(OperationSupplementWrapper selected) throws SelectionException {
                  // The wrapper is only set on this format further below, so it is fetched at
                  // check time.
                  ListEditorIndexesCellEditorWrapper cellEditor = format.getCellEditor() != null ? (ListEditorIndexesCellEditorWrapper)format.getCellEditor() : null;
                  // Reads column 1, the data type, for the edited row through getValue, so a
                  // pending alternate copy's type is the one checked.
                  Object dataTypeValue = cellEditor != null ? DataStructureListEditorModel.this.getValue(cellEditor.getRowIndex(), 1) : null;
                  AbstractDOMNode dataTypeElement = dataTypeValue instanceof RepositoryDefinedFieldNode ? ((RepositoryDefinedFieldNode)dataTypeValue).getDelegateElement() : null;
                  // CONTENT is rejected whenever the row's type is an AbstractResourceElement.
                  // Other supplements, or a null selection, pass.
                  if (dataTypeElement instanceof AbstractResourceElement && selected != null && selected.getOperationSupplement() == OperationSupplement.CONTENT) {
                     throw new SelectionException((Data)UIText.textDE("'%1' wird für das Element '%2' nicht unterstützt!").param("%1", (Data)Text.safeValueOf((new OperationSupplementWrapper(OperationSupplement.CONTENT)).toString())).param("%2", (Data)Text.safeValueOf(((Object)dataTypeElement).toString())).build());
                  }
               }
            };
            ListSelectionField editor = new ListSelectionField(OperationSupplementWrapper.createWrappersFor(entry.getDataTypeFieldNode().getChoosableOperationSupplements()), validator);
            editor.setPopupSizeController(new DefaultPopupSizeController(150, 160));
            format.setCellEditor(new ListEditorIndexesCellEditorWrapper(editor, DataStructureListEditorModel.this.rowIndexProvider));
         } else {
            format.setCellEditor(null);
         }

      }

      public LNTableCellType getCellType() {
         return RestEditorCellTypeUtil.OP_SUPPLEMENT_CELL_TYPE;
      }
   }

   /**
    * A chosen type node is stored with the UI context passed along. Each format gets a new tree
    * selection editor of every type reachable from the section's current node.
    */
   private class DataTypeColumn implements DataStructureListEditorModel.ColumnDefinition {
      private DataTypeColumn() {
      }

      public Object getValue(DOMDataStructureEntry entry) {
         return entry.getDataTypeFieldNode();
      }

      public void setValue(DOMDataStructureEntry entry, Object value) {
         entry.setDataTypeElement((RepositoryTypeFieldNode)value, DataStructureListEditorModel.this.uiContext);
      }

      @NotNull
      public Data getColumnLabel() {
         return (Data)UIText.DE("Datentyp");
      }

      public int getColumnSpanning() {
         return 2;
      }

      public LNCellFormat getCellFormat(DOMDataStructureEntry entry) {
         LNCellFormat format = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
         this.configureEditor(format);
         return format;
      }

      private void configureEditor(LNCellFormat format) {
         DataStructureListEditorModel.DataTypeSelectionValidator typeValidator = DataStructureListEditorModel.this.new DataTypeSelectionValidator(format, DataStructureListEditorModel.this.sectionModel);
         // Adapts the tree selection check by passing the last component of the selected path to
         // DataTypeSelectionValidator.
         RepositoryTypeTreeSelectionField.Validator fieldValidator = selection -> typeValidator.checkSelection(selection.getTreePath().getLastPathComponent());
         format.setCellEditor(new ListEditorIndexesCellEditorWrapper(RepositoryTypeFieldUtil.createRepositoryAllTypesSelectionField(DataStructureListEditorModel.this.sectionModel.getCurrentNode(), fieldValidator), DataStructureListEditorModel.this.rowIndexProvider));
      }

      public LNTableCellType getCellType() {
         return LNTableCellType.DATA_TYPE_CELL_TYPE;
      }
   }

   private static class NameColumn implements DataStructureListEditorModel.ColumnDefinition {
      /**
       * Static, so one format and one StringField are shared by every model instance.
       */
      private static final LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

      static {
         cellFormat.setCellEditor(new StringField());
      }

      public Object getValue(DOMDataStructureEntry entry) {
         return entry.getCurrentName();
      }

      /**
       * The name is stored only when checkAttributeName returns null. Any other result leaves the
       * name unchanged, although the model still fires a change.
       */
      public void setValue(DOMDataStructureEntry entry, Object value) {
         String newName = (String)value;
         if (LNElement.checkAttributeName(newName) == null) {
            entry.setCurrentName(newName);
         }

      }

      @NotNull
      public Data getColumnLabel() {
         return (Data)UIText.DE("Name");
      }

      public int getColumnSpanning() {
         return 1;
      }

      public LNCellFormat getCellFormat(DOMDataStructureEntry entry) {
         return cellFormat;
      }

      public LNTableCellType getCellType() {
         return LNTableCellType.STRING_CELL_TYPE;
      }
   }
}
