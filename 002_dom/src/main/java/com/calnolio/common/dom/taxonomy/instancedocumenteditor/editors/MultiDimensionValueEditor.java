/*
 * Builds a split-pane editor for a concept with several dimensions. The left side is a list editor
 * with one row per dimension key and one column per dimension, followed by a value column and, for
 * debit/credit concepts, a debit/credit column. The right side shows a nested value editor for the
 * focused row. MultiDimListEditorModel re-reads its rows from the value manager on each access and
 * hands every per-column question to a ColumnHandler picked by column index. Edits, inserts, moves
 * and deletes go through the value manager's write side, then fire a model change that also
 * announces MULTI_DIMENSION_CHANGED. The shared fireEnabled flag is lowered during those
 * notifications so the detail panel is not rebuilt while they run. getComponent has to run before
 * navigateTo or any listener, because it creates listEditor and listModel and registers the
 * listeners that kill removes.
 */
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors;

import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElementInterface;
import com.calnolio.common.dom.taxonomy.elements.FormulaDimensionElementElement;
import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.common.dom.taxonomy.elements.enums.FieldType;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.AbstractInstanceDocumentValueEditorModel;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCommentManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentEditorUtil;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentNavigationPoint;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueEntryListener;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.CubeContext;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.comments.ShowCommentUserAction;
import com.calnolio.lisa.locale.UILocaleManager;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.LNTextArea;
import com.calnolio.lisa.widgets.borders.BorderFactory;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.AbstractListEditorModel;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.listeditor.ListEditorFocusedRowListener;
import com.calnolio.lisa.widgets.listeditor.ListEditorModel;
import com.calnolio.lisa.widgets.listeditor.ListEditorSelection;
import com.calnolio.lisa.widgets.listeditor.ListEditorUserAction;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;
import com.calnolio.lisa.widgets.splitpane.LNSplitPane;
import com.calnolio.lisa.widgets.splitpane.LeftRightSplitPane;
import com.calnolio.lisa.widgets.table.DefaultColumnWidthSupport;
import com.calnolio.lisa.widgets.table.LNCellBorderStyle;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCell;
import com.calnolio.lisa.widgets.table.LNTableCellType;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;
import com.calnolio.ui_scaling.dto.UIScaleContext;
import com.calnolio.ui_scaling.service.UIScalingManagerService;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.base_util.StringUtil;
import ln.base_util.Util;
import ln.ui_x.XComponent;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.XDialog;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Editor for one multi-dimensional field key. Its component is built lazily in getComponent, and
 * kill must be called to release the nested editor and the listeners.
 */
public class MultiDimensionValueEditor extends AbstractValueEditor {
  /**
   * Shown in the value column for a complete key whose multiple-choice value is still empty; empty
   * values of other data types show nothing.
   */
  private static final String ELLIPSIS = "...";
  /**
   * Placeholder shown on the right when a drill-down is possible but no row, or only an incomplete
   * key, is focused.
   */
  private final InnerFormPanel detailPanel = new InnerFormPanel();
  private final LeftRightSplitPane splitPane = new LeftRightSplitPane(LNSplitPane.InitialDividerLocation.HALF);
  private ListEditor listEditor;
  private MultiDimListEditorModel listModel;
  /**
   * Lowered while change notifications propagate; while it is false, updateDetailPanel skips
   * rebuilding the nested editor and the property listener skips its refresh.
   */
  private boolean fireEnabled = true;
  /**
   * Recomputed in getComponent; false for calculated or reference field types, which disables the
   * whole split pane.
   */
  private boolean editable = true;
  /**
   * Nested editor for the focused row's full key. It is owned here and killed before being
   * replaced or dropped.
   */
  private InstanceDocumentValueEditor detailEditor;
  /**
   * True when the field key carries an account child filter. This changes how inserted and
   * completed keys are stored.
   */
  private final boolean accountChildFiltered;
  
  /**
   * The row supplier passed to the default list model re-reads the multi-dimensional keys of
   * fieldKey from the value manager on each call.
   */
  public static MultiDimensionValueEditor create(InstanceDocumentValueManager valueManager, FieldKey fieldKey, @Nullable CubeContext cubeContext) {
    return new MultiDimensionValueEditor(AbstractInstanceDocumentValueEditorModel.createDefaultListModel(valueManager, fieldKey
        , () -> valueManager.read().getMultiDimKeys(fieldKey), cubeContext));
  }
  
  /**
   * Only styles the placeholder panel and records the filter state; the list editor and listeners
   * are not created until getComponent.
   */
  private MultiDimensionValueEditor(AbstractInstanceDocumentValueEditorModel model) {
    super(model);
    detailPanel.setOpaque(true);
    detailPanel.setBorder(BorderFactory.getDefaultBorderFactory().createLineBorder(LookAndFeel.EXPLORER_BORDER_COLOR));
    detailPanel.setBackground(Color.white);
    this.accountChildFiltered = model.getFieldKey().getAccountChildFilter() != null;
  }
  
  @Override
  public void navigateTo(InstanceDocumentNavigationPoint point) {
    UUID otherDocumentUUID = point.getOtherDocumentUUID();
    listEditor.requestFocus();
    for (int i = 0; i < listModel.getRowCount(); i++) {
      Object value = listModel.getValue(i, 0);
      if (value instanceof AbstractDOMNode && ((AbstractDOMNode)value).getElementID().equals(otherDocumentUUID)) {
        listEditor.setSelection(i);
        // Forwards the point to whatever nested editor exists after the selection, so navigation
        // can continue into the detail view.
        if (detailEditor != null) {
          detailEditor.navigateTo(point);
        }
        return;
      }
    }
  }

  @Override
  public XComponent getComponent() {
    ConceptElement conceptElement = getPanelModel().getConceptElement();
    editable = !(conceptElement.getFieldType().isCalculated()) && !conceptElement.getFieldType().isReference();
    FormLayout detailLayout = FormLayout.createDefault(detailPanel);
    // Default content of the placeholder panel, centered and filling the right side.
    detailLayout.add(0, 0, LNLabel.createText(UIText.DE("Keine Details verfügbar.")), FormAlignment.CENTER);
    detailLayout.addColumnToFillIfSpaceAvailable(0);
    detailLayout.addRowToFillIfSpaceAvailable(0);
    detailLayout.setColumnToCrunchIfNecessary(0, 10);
    detailPanel.setMinimumSize(new Dimension(0, 0));
    // The list model must exist before the listeners are registered, because both listener bodies
    // call listModel.fireModelChanged.
    listModel = new MultiDimListEditorModel(getPanelModel());
    getPanelModel().getPropertyChangeFacade().addPropertyChangeListener(propertyChangeListener);
    getPanelModel().getValueManager().addValueEntryListener(conceptElement, valueEntryListener);
    // The model serves as both data model and comment handler. Column widths come from the
    // per-column handlers.
    listEditor = new TaxonomyListEditor(listModel, listModel, new MultiDimColumnWidthSupport(listModel), true, false);
    listEditor.addListEditorFocusedRowEditorListener(focusedRowListener);

    listEditor.setButtonOrientation(ListEditor.ButtonOrientation.NORTH);
    // Must run after listEditor is assigned, because CommentDisplayDelegatingUserAction passes the
    // outer listEditor to its super constructor.
    listEditor.addListEditorUserAction(listModel.getUserActionList(listEditor));
    // With at least one row, the first row is selected so the detail side can show its editor
    // straight away.
    if (!listModel.getList().isEmpty()) {
      listEditor.setSelection(0);
    }

    final InnerFormPanel listEditorPanel = new InnerFormPanel();
    {
      final FormLayout listEditorLayout = FormLayout.createDefault(listEditorPanel);
      listEditorLayout.add(0, 0, listEditor, FormAlignment.BOTH_FILL);
      listEditorLayout.setColumnToCrunchIfNecessary(0, 10);
      listEditorLayout.addColumnToFillIfSpaceAvailable(0);
      listEditorLayout.addRowToFillIfSpaceAvailable(0);
      listEditorPanel.setOpaque(true);
      listEditorPanel.setBorder(BorderFactory.getDefaultBorderFactory().createLineBorder(LookAndFeel.EXPLORER_BORDER_COLOR));
      listEditorPanel.setBackground(Color.white);
      listEditorPanel.setMinimumSize(new Dimension(10, 10));
    }

    splitPane.setLeftComponent(listEditorPanel);
    // Starts with no right side; updateDetailPanel decides whether the placeholder or a nested
    // editor goes there.
    splitPane.setRightComponent(null);
    // When nothing is focused the row here is -1, which puts the placeholder on the right if a
    // drill-down is possible at all.
    updateDetailPanel(listEditor.getFocusedCell().getRow());

    // Non-editable concepts get the whole split pane, list and detail alike, switched to unusable.
    if (!editable) {
      LNSwingUtilities.updateUsability(splitPane, null, false);
    }
    
    return splitPane;
  }
  
  /**
   * Returns fresh clones on each call, so callers can change the formats without touching the
   * shared factory formats.
   */
  public static List<LNCellFormat> getCellFormatList() {
    return Arrays.asList(
        LNCellFormatFactory.FORMAT_TRAVERSABLE_RIGHT.cloneFormat(),
        LNCellFormatFactory.FORMAT_NONE_TRAVERSABLE_CENTER.cloneFormat()
    );
  }

  @Override
  public void kill() {
    if (detailEditor != null) {
      detailEditor.kill();
      detailEditor = null;
    }
    super.kill();
    getPanelModel().getPropertyChangeFacade().removePropertyChangeListener(propertyChangeListener);
    getPanelModel().getValueManager().removeValueListener(getPanelModel().getConceptElement(), valueEntryListener);
  }
  
  public int getHorizontalDividerLocation(){
    return splitPane.getHorizontalDividerLocation();
  }
  
  public void setHorizontalDividerLocation(int location){
    splitPane.setHorizontalDividerLocation(location);
  }

  /**
   * True if any element of the key is a DimensionElementElement locked for dialog edition. A null
   * key or null dimension key yields false, and entries resolving to other element types are
   * skipped.
   */
  private static boolean hasLockedDimensionElement(InstanceDocumentValueManager valueManager, @Nullable final FieldKey fieldKey) {
    if(fieldKey == null || fieldKey.getDimensionKey() == null) {
      return false;
    }
    for (UUID dimensionElementUUID : fieldKey.getDimensionKey()) {
      final DimensionElementElementInterface dimensionElementForUUID = valueManager.getTaxonomyCache().getDimensionElementForUUID(dimensionElementUUID);
      if(dimensionElementForUUID instanceof DimensionElementElement && isElementLocked(valueManager, (DimensionElementElement)dimensionElementForUUID)) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Asks the value manager about the dialog-edition lock only; other lock types are not considered
   * here.
   */
  private static boolean isElementLocked(InstanceDocumentValueManager valueManager, DimensionElementElement selectedElement){
    return valueManager.isElementLockedFor(selectedElement, InstanceDocumentValueManager.LockType.DIALOG_EDITION).isElementLocked();
  }
  
  /**
   * Shows a detail area only when the concept has a multi-dimensional drill-down, a detail outline
   * or multiple-choice data, and is neither editable in the explorer column nor a formula. In
   * every other case the right side is removed. A row of -1 shows the placeholder.
   */
  private void updateDetailPanel(final int selectedRow) {
    final ConceptElement conceptElement = getPanelModel().getConceptElement();
    if ((conceptElement.hasMultiDimensionalDrillDown() || hasDetailOutline(conceptElement)
            || conceptElement.getDataType() == DataType.MULTIPLE_CHOICE) && !isExplorerEditable() && !conceptElement.getFieldType().isFormula()) {
      if (selectedRow == -1) {
        splitPane.setRightComponent(detailPanel);
        LNSwingUtilities.validateAndRepaint(splitPane);
      }

      // Skipped while fireEnabled is false, so a model change fired from the list does not tear
      // down and rebuild the nested editor during its own notification.
      if (this.fireEnabled && selectedRow >= 0 && !listModel.getList().isEmpty()) {
        final FieldKey fieldKey = listModel.getList().get(selectedRow);

        // The previous nested editor is killed before a new one is made, so only one is alive at a
        // time.
        if (detailEditor != null) {
          detailEditor.kill();
          detailEditor = null;
        }
        // Only a key with every dimension set has a value entry to edit. A pending key such as
        // [A1, null] gets the placeholder instead.
        if (fieldKey.isDimKeyFilled()) {
          detailEditor = getValueManager().read().createValueEditor(fieldKey, getPanelModel().getCubeContext());
          final FormPanel detailFormPanel = new FormPanel(false);
          // The panel is usable only when its parent is usable and the focused row's key is not
          // locked, so a locked row's detail is read-only.
          detailFormPanel.setUsableCallback((parent, usable) -> usable && isFocusedRowUnlocked());
          final FormLayout detailLayout = FormLayout.createDefault(detailFormPanel);
          detailLayout.add(0, 0, (Component) detailEditor.getComponent(), detailEditor.getPreferredFormAlignment());
          detailLayout.setColumnToCrunchIfNecessary(0, 10);
          detailLayout.addColumnToFillIfSpaceAvailable(0);
          detailLayout.addRowToFillIfSpaceAvailable(0);
          detailFormPanel.setOpaque(true);
          detailFormPanel.setBorder(BorderFactory.getDefaultBorderFactory().createLineBorder(LookAndFeel.EXPLORER_BORDER_COLOR));
          detailFormPanel.setBackground(Color.white);
          detailFormPanel.setMinimumSize(new Dimension(10, 10));

          splitPane.setRightComponent(detailFormPanel);
        } else {
          splitPane.setRightComponent(detailPanel);
        }
        // On the first layout the divider is still -1. It is then placed at the list panel's
        // preferred width.
        if (splitPane.getHorizontalDividerLocation() == -1) {
          splitPane.setHorizontalDividerLocation(splitPane.getLeftComponent().getPreferredSize().width);
        }

        // Non-editable concepts stay disabled. Otherwise the split pane follows the list editor's
        // own usability, so a new detail panel does not re-enable what the list has disabled.
        if (!editable) {
          LNSwingUtilities.updateUsability(splitPane, null, false);
        } else if (listEditor != null) {
          LNSwingUtilities.updateUsability(splitPane, null, listEditor.isUsable());
        }
        LNSwingUtilities.validateAndRepaint(splitPane);
      }

    } else {
      splitPane.setRightComponent(null);
    }
  }
  
  /**
   * True when there is no list editor or no focused row; otherwise it checks the lock on the
   * focused row's key.
   */
  private boolean isFocusedRowUnlocked() {
    return listEditor == null || listEditor.getFocusedRowIndex() < 0 || !isKeyLocked(listModel.getList().get(listEditor.getFocusedRowIndex()), getValueManager());
  }
  
  /**
   * A null key counts as unlocked. A key is locked if any single element is locked or if the value
   * manager locks the whole element set. The key is passed as a HashSet, so order and duplicate
   * nulls do not matter.
   */
  private static boolean isKeyLocked(final FieldKey fieldKey, InstanceDocumentValueManager valueManager) {
    return fieldKey != null && (hasLockedDimensionElement(valueManager, fieldKey) || valueManager.isDimensionKeyLockedFor(fieldKey.getConceptElement(valueManager.getTaxonomyCache())
            , fieldKey.getDimensionKey() != null ? new HashSet<>(fieldKey.getDimensionKey()) : null, InstanceDocumentValueManager.LockType.DIALOG_EDITION).isElementLocked());
  }

  /**
   * Concepts editable directly in the explorer column get no detail panel; see updateDetailPanel.
   */
  private boolean isExplorerEditable(){
    return InstanceDocumentEditorUtil.isEditableInExplorerColumn(getPanelModel().getConceptElement());
  }

  private static boolean hasDetailOutline(ConceptElement conceptElement) {
    return conceptElement.getDetailOutline() != null;
  }

  /**
   * Yes/no confirmation before rows are deleted; removeRows deletes only when this returns true.
   */
  private boolean confirmDelete(){
    return LNOptionPane.showYesNoDialog(splitPane.getXWindow(), UIText.DE("Bitte bestätigen"), UIText.DE("Diese Aktion löscht den Datensatz. Möchten Sie fortfahren?"));
  }
  
  /**
   * One handler per table column. MultiDimListEditorModel maps the column index straight to its
   * handler list, so the order of initColumnHandlers sets the meaning of each index.
   */
  private interface ColumnHandler {
    Object getValue(FieldKey fieldKey);
    boolean setValue(FieldKey fieldKey, @Nullable Object value);
    LNCellFormat getCellFormat(FieldKey fieldKey);
    @NotNull
    Data getColumnLabel();
    int getColumnLabelCellSpanning();
    Object getFooterValue();
    LNTableCellType getCellType();
    LNCellFormat getFooterCellFormat();
    int getColumnIndexToAdjust(int column);
    int getColumnWidth(int defaultWidth, UIScaleContext uiScaleContext);
  }

  /**
   * Holds the value manager and concept shared by all handlers. By default a column adjusts its
   * own width.
   */
  private abstract static class AbstractColumnHandler implements ColumnHandler {
    private final InstanceDocumentValueManager valueManager;
    private final ConceptElement conceptElement;

    private AbstractColumnHandler(InstanceDocumentValueManager valueManager, ConceptElement conceptElement) {
      this.valueManager = valueManager;
      this.conceptElement = conceptElement;
    }

    protected final InstanceDocumentValueManager getValueManager() {
      return valueManager;
    }

    protected final ConceptElement getConceptElement() {
      return conceptElement;
    }

    // override this method only if the column to adjust is not the column to get the width of
    @Override
    public int getColumnIndexToAdjust(int column) {
      return column;
    }
  }

  /**
   * Column for the dimension at dimensionIndex; it displays that element of each row's key. Edits
   * never reach setValue here, because MultiDimListEditorModel.setValue handles dimension columns
   * itself and rebuilds the key.
   */
  private final class DimensionColumnHandler extends AbstractColumnHandler {
    private final int dimensionIndex;
    private final LNCellFormat selectFormat;
    private final LNCellFormat rowSumFormat = LNCellFormatFactory.FORMAT_ROW_SUM_LEFT.cloneFormat();

    private DimensionColumnHandler(InstanceDocumentValueManager valueManager, ConceptElement conceptElement, final int dimensionIndex, boolean accountChildFiltered) {
      super(valueManager, conceptElement);
      final DimensionElement dimension = getConceptElement().getDimensionList().get(dimensionIndex);
      this.dimensionIndex = dimensionIndex;

      // Cloned so that attaching this column's tree cell editor does not alter the shared factory
      // format.
      this.selectFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

      // Rejects a selection that is not a plain dimension element, that is a formula element, or
      // that is locked. It then checks the key the edit would produce. For example, focused key
      // {A1, B1} with A2 chosen from A1's dimension becomes {A2, B1}, and that set is refused if
      // the value manager locks it.
      final DOMTreeSelectionField.AbstractValidator validator = new DOMTreeSelectionField.AbstractValidator(){

        @Override
        public void validateSelection(TreeSelectionFieldTreePath selection) throws SelectionException {
          final Object lastPathComponent = selection.getTreePath().getLastPathComponent();
          if (lastPathComponent instanceof FormulaDimensionElementElement || !(lastPathComponent instanceof DimensionElementElement)) {
            throw new SelectionException(UIText.DE("Bitte wählen Sie ein Dimensionselement!"));
          } else if (isElementLocked(valueManager, (DimensionElementElement)lastPathComponent)) {
            throw new SelectionException(UIText.DE("Schreibgeschütztes Dimensionselement! Bitte wählen Sie ein anderes Dimensionselement!"));
          }
          // The focused row is the one being edited. If nothing is focused, only the element
          // checks above apply.
          final int rowIndex = listEditor.getFocusedRowIndex();
          if (rowIndex >= 0) {
            final FieldKey fieldKey = listModel.getList().get(rowIndex);
            // Null entries of a pending key are copied unchanged. Because this is a set, [A1,
            // null, null] becomes {A1, null} before the replacement.
            Set<UUID> sourceKey = new HashSet<>(fieldKey.getDimensionKey());
            Set<UUID> targetKey = new HashSet<>();
            for (UUID oldKeyElement : sourceKey) {
              if (oldKeyElement != null && valueManager.getTaxonomyCache().getDimensionElementForUUID(oldKeyElement).getParentDimension().equals(((DimensionElementElement)lastPathComponent).getParentDimension())) {
                targetKey.add(((DimensionElementElement)lastPathComponent).getUUID());
              } else {
                targetKey.add(oldKeyElement);
              }
            }
            if (valueManager.isDimensionKeyLockedFor(conceptElement, targetKey, InstanceDocumentValueManager.LockType.DIALOG_EDITION).isElementLocked()) {
              throw new SelectionException(UIText.DE("Schreibgeschütztes Dimensionselement! Bitte wählen Sie ein anderes Dimensionselement!"));
            }
          }
        }
      };

      // The cell editor's tree offers only this column's dimension, without the UUIDs the value
      // manager hides for it.
      final DOMTreeSelectionField dimensionField =
              DOMTreeSelectionField.createCellEditor(new FilterDOMTreeTableModel(dimension, valueManager.getHiddenUUIDs(dimension)), validator);
      this.selectFormat.setCellEditor(dimensionField);
    }

    @Override
    public AbstractDOMNode getValue(FieldKey fieldKey) {
      // Returns the element for this dimension's UUID in the key. The still-empty slots of a
      // pending key pass a null UUID to the cache.
      return getValueManager().getTaxonomyCache().getElement(fieldKey.getDimensionKey().get(dimensionIndex));
    }

    @Override
    public boolean setValue(FieldKey fieldKey, Object value) {
      return false;
    }

    @Override
    public LNCellFormat getCellFormat(FieldKey fieldKey) {
      // A locked key gets no format, so the cell has no editor. The empty-row call passes null,
      // which counts as unlocked and yields the selectable format.
      return isKeyLocked(fieldKey, getValueManager()) ? null : selectFormat;
    }

    @Override
    public LNTableCellType getCellType() {
      // The dimension identifier is in the cell type, so each dimension column has its own type.
      return new LNTableCellType("dimensionColumn " + getConceptElement().getDimensionList().get(dimensionIndex).getIdentifier());
    }

    @NotNull
    @Override
    public Data getColumnLabel() {
      return Text.safeValueOf(getConceptElement().getDimensionList().get(dimensionIndex).toString());
    }

    @Override
    public int getColumnLabelCellSpanning() {
      return 1;
    }

    @Override
    public Object getFooterValue() {
      // Only the first dimension column labels the footer row; the other dimension footers stay
      // blank.
      return dimensionIndex == 0 ? UIText.DE("Summe") : null;
    }

    @Override
    public LNCellFormat getFooterCellFormat() {
      return rowSumFormat;
    }

    @Override
    public int getColumnWidth(int defaultWidth, UIScaleContext uiScaleContext) {
      return defaultWidth;
    }
  }

  /**
   * Column showing and editing the concept value of each row's full key, with comment markers in
   * cube contexts.
   */
  private class ValueColumnHandler extends AbstractColumnHandler {
    private final LNCellFormat footerFormat = LNCellFormatFactory.FORMAT_ROW_SUM_RIGHT.cloneFormat();

    private ValueColumnHandler(AbstractInstanceDocumentValueEditorModel model) {
      super(model.getValueManager(), model.getConceptElement());
    }

    @Override
    public Object getValue(FieldKey fieldKey) {
      // Rows with an incomplete key have no value entry yet, so they show nothing.
      if (fieldKey.isDimKeyFilled()) {
        if (getValueManager().read().isEmpty(fieldKey)) {
          DataType dataType = fieldKey.getDataType(getValueManager().getTaxonomyCache());
          return dataType == DataType.MULTIPLE_CHOICE ? ELLIPSIS : null;
        } else {
          return getValueManager().read().getDisplayValueForExplorerColumn(fieldKey);
        }
      }
      return null;
    }

    @Override
    public boolean setValue(FieldKey fieldKey, Object value) {
      return getValueManager().write().setDisplayValue(fieldKey, value);
    }

    @Override
    public LNCellFormat getCellFormat(FieldKey fieldKey) {

      if (fieldKey.isDimKeyFilled()) {
        // Uses the first format of the value manager's list for this key; a null or empty list
        // leaves the cell without a format.
        final List<LNCellFormat> cellFormatList = getValueManager().read().getCellFormatList(fieldKey, false);
        LNCellFormat cellFormat = cellFormatList == null || cellFormatList.isEmpty() ? null : cellFormatList.get(0);
        // remove cell editor if a locked dimension element is used
        if (cellFormat != null && isKeyLocked(fieldKey, getValueManager())) {
          // Cloned before removing the editor, so the value manager's format stays editable for
          // unlocked keys.
          cellFormat = cellFormat.cloneFormat();
          cellFormat.setCellEditor(null);
        }
        // Comment markers appear only inside a cube context. The format is cloned before a corner
        // border is set: red for the key's own comment, gray for an inherited one.
        if(getPanelModel().getCubeContext() != null && fieldKey.isDimKeyFilled()) {
          final InstanceDocumentCommentManager.CommentState commentState =
                  getPanelModel().getValueManager().comment().hasComment(fieldKey);
            if (commentState != InstanceDocumentCommentManager.CommentState.NONE) {
              cellFormat = cellFormat.cloneFormat();
            switch (commentState) {
              case COMMENT:
                cellFormat.setBorderStyle(4, LNCellBorderStyle.RED_CORNER);
                break;
              case INHERIT_COMMENT:
                cellFormat.setBorderStyle(4, LNCellBorderStyle.GRAY_CORNER);
                break;
              case NONE:
              default:
                break;
            }
          }
        }
        return cellFormat;
      }
      return null;
    }

    @NotNull
    @Override
    public Data getColumnLabel() {
      return UIText.DE("Wert");
    }

    @Override
    public int getColumnLabelCellSpanning() {
      // With debit/credit the header spans two cells, covering the debit/credit column whose own
      // label is empty.
      return getConceptElement().hasDebitCreditLookAndFeel() ? 2 : 1;
    }

    @Override
    public Object getFooterValue() {
      // The footer shows the display value of the panel's own field key, not of any row.
      return getValueManager().read().getDisplayValue(getPanelModel().getFieldKey());
    }

    @Override
    public LNCellFormat getFooterCellFormat() {
      return footerFormat;
    }

    @Override
    public int getColumnWidth(int defaultWidth, UIScaleContext uiScaleContext) {
      // Never narrower than 50 scaled units, even when the default width is smaller.
      return Math.max(uiScaleContext.scaleValue(50), defaultWidth);
    }

    @Override
    public LNTableCellType getCellType() {
      final DataType dataType = getConceptElement().getDataType();
      // A concept without a data type gives no cell type. Otherwise the type uses the decimals
      // configured for the concept.
      return dataType != null
              ? dataType.getCellType(InstanceDocumentEditorUtil.getDecimals(getValueManager(), getConceptElement()))
              : null;
    }
  }

  /**
   * Column for the debit/credit indicator of each full-key row. It sits right after the value
   * column and shares its header.
   */
  private static class DebitCreditColumnHandler extends AbstractColumnHandler {
    private final LNCellFormat footerFormat = LNCellFormatFactory.FORMAT_ROW_SUM_CENTER.cloneFormat();
    private final AbstractInstanceDocumentValueEditorModel model;
    private static final LNTableCellType CELL_TYPE = new LNTableCellType("debitCredit");

    private DebitCreditColumnHandler(AbstractInstanceDocumentValueEditorModel model, boolean accountChildFiltered) {
      super(model.getValueManager(), model.getConceptElement());
      this.model = model;
    }

    @Override
    public Object getValue(FieldKey fieldKey) {
      if (!fieldKey.isDimKeyFilled()) {
        return null;
      }
      return getValueManager().read().getDebitCredit(fieldKey);
    }

    @Override
    public boolean setValue(FieldKey fieldKey, Object value) {
      return getValueManager().write().setDebitCredit(fieldKey, (String)value);
    }

    @Override
    public LNCellFormat getCellFormat(FieldKey fieldKey) {
      if (fieldKey.isDimKeyFilled()) {
        final List<LNCellFormat> cellFormatList = getValueManager().read().getCellFormatList(fieldKey, false);
        // Uses the second format of the value manager's list; with fewer than two entries the cell
        // has no format.
        LNCellFormat cellFormat = cellFormatList == null || cellFormatList.size() < 2 ? null : cellFormatList.get(1);
        // remove cell editor if a locked dimension element is used
        if (cellFormat != null && isKeyLocked(fieldKey, getValueManager())) {
          // Cloned before removing the editor, for the same reason as in the value column.
          cellFormat = cellFormat.cloneFormat();
          cellFormat.setCellEditor(null);
        }
        return cellFormat;
      }
      return null;
    }

    @NotNull
    @Override
    public Data getColumnLabel() {
      // Empty label, because the value column's header spans over this column.
      return Text.NIL;
    }

    @Override
    public int getColumnLabelCellSpanning() {
      return 2;
    }

    @Override
    public Object getFooterValue() {
      // Footer shows the debit/credit of the panel's own field key, matching the value column's
      // footer.
      return getValueManager().read().getDebitCredit(model.getFieldKey());
    }

    @Override
    public LNCellFormat getFooterCellFormat() {
      return footerFormat;
    }

    @Override
    public int getColumnIndexToAdjust(int column) {
      return column - 1; // the first column of two
    }

    @Override
    public int getColumnWidth(int defaultWidth, UIScaleContext uiScaleContext) {
      // Width comes from the locale's computed debit/credit width, scaled, and ignores the default
      // width.
      return uiScaleContext.scaleValue(UILocaleManager.getInstance().calcActualDebitCreditWidth());
    }

    @Override
    public LNTableCellType getCellType() {
      return CELL_TYPE;
    }
  }

  /**
   * Starts every column at a default width of 1, then lets each column's handler decide the final
   * width and which column a resize acts on.
   */
  private static class MultiDimColumnWidthSupport extends DefaultColumnWidthSupport {
    private final MultiDimListEditorModel listModel;

    private MultiDimColumnWidthSupport(MultiDimListEditorModel listModel) {
      this.listModel = listModel;
      setDefaultColumnWidth(1);
    }

    @Override
    public int getResizeColumnIndex(int i) {
      return listModel.getColumnHandler(i).getColumnIndexToAdjust(i);
    }

    @Override
    public int getColumnWidth(int i) {
      final int defaultWidth = super.getColumnWidth(i);
      return listModel.getColumnHandler(i).getColumnWidth(defaultWidth, UIScalingManagerService.getDefaultUIScaleContext());
    }
  }
  
  /**
   * List model whose rows are the concept's multi-dimensional keys plus at most one pending key.
   * Every per-column call is routed to the handler at the same index. Each mutation ends in
   * fireModelChanged, which also notifies the value manager.
   */
  private final class MultiDimListEditorModel extends AbstractListEditorModel<FieldKey> implements ListEditor.CommentHandler {
    private final List<ColumnHandler> columnHandlers;
    private final AbstractInstanceDocumentValueEditorModel model;
    /**
     * Kept outside the value manager until all its dimensions are set, and appended as the last
     * row by getList.
     */
    private FieldKey pendingKey = null;//pending key represents a selected - empty dimension elements key until one of the elements is change

    private MultiDimListEditorModel(AbstractInstanceDocumentValueEditorModel model){
      // Column 0, the first dimension, is the master column that insertRow fills.
      super(0, new LNTableCellType("column 0"));
      this.columnHandlers = new ArrayList<>();
      this.model = model;
      initColumnHandlers();
    }
    
    public int getColumnCount() {
      return columnHandlers.size();
    }
    
    @Override
    public boolean isMasterColumnValueInsertable(Object value) {
      if(value instanceof DimensionElementElement){
        DimensionElementElement dimensionElement = (DimensionElementElement) value;
        final ArrayList<UUID> dimensionList = new ArrayList<>(getPanelModel().getFieldKey().getConceptElement(getValueManager().getTaxonomyCache()).getDimensionList().size());
        dimensionList.add(dimensionElement.getElementID());
        final FieldKey fieldKey = InstanceDocumentValueManager.createFieldKey(getPanelModel().getFieldKey().getConceptElementUUID(), getPanelModel().getFieldKey().getAccountChildFilter(), dimensionList);
        if(!getList().contains(fieldKey)){
          return true;
        } else {
          fireModelChanged();
          return false;
        }
      }
      return false;
    }

    @Override
    public boolean isRowMovable(int rowIndex, ListEditorModel.MoveDirection direction) {
      if (pendingKey != null) {
        return false;
      }
      return getPanelModel().getFieldKey().getAccountChildFilter() == null &&
              getPanelModel().getFieldKey().getConceptElement(getValueManager().getTaxonomyCache()).getFieldType().isField();
    }

    @Override
    public void moveRow(int sourceIndex, int targetIndex) {
      getValueManager().write().moveMultiDimRow(getPanelModel().getFieldKey().getConceptElement(getValueManager().getTaxonomyCache()), sourceIndex, targetIndex);
      this.fireModelChanged();
    }

    @Override
    public void insertRow(final int rowIndex, final Object value) {
      final DimensionElementElement dimensionElement = (DimensionElementElement) value;
      final List<UUID> dimensionList = new ArrayList<>(getPanelModel().getFieldKey().getConceptElement(getValueManager().getTaxonomyCache()).getDimensionList().size());
      dimensionList.add(dimensionElement.getElementID());
      
      for (int i = 1; i < getPanelModel().getFieldKey().getConceptElement(getValueManager().getTaxonomyCache()).getDimensionList().size(); i++ ) {
        dimensionList.add(null);
      }
      
      pendingKey = InstanceDocumentValueManager.createFieldKey(getPanelModel().getFieldKey().getConceptElementUUID(), getPanelModel().getFieldKey().getAccountChildFilter(), dimensionList);
      if (pendingKey.isDimKeyFilled()) {
        // With an account filter, the entry is created under the unfiltered key. A detail outline
        // row is then appended at index equal to the current row count, holding the filter's
        // account code and name.
        if (pendingKey.getAccountChildFilter() != null) {
          final FieldKey multiDimFieldKey = InstanceDocumentValueManager.createFieldKey(pendingKey.getConceptElementUUID(), pendingKey.getDimensionKey());
          getValueManager().createMultiDimEditorEntryIfNotExist(multiDimFieldKey);
          int detailOutlineRowIdx = getValueManager().read().getDetailOutlineRowCount(multiDimFieldKey);
          getValueManager().write().setDetailAccountCode(InstanceDocumentValueManager.createFieldKey(multiDimFieldKey.getConceptElementUUID(), multiDimFieldKey.getDimensionKey(), detailOutlineRowIdx), getPanelModel().getFieldKey().getAccountChildFilter().getAccountCode());
          getValueManager().write().setDetailAccountName(InstanceDocumentValueManager.createFieldKey(multiDimFieldKey.getConceptElementUUID(), multiDimFieldKey.getDimensionKey(), detailOutlineRowIdx), getPanelModel().getFieldKey().getAccountChildFilter().getAccountName());
        } else {
          getValueManager().createMultiDimEditorEntryIfNotExist(pendingKey);
        }
      
        pendingKey = null;
      }
      fireModelChanged();
    }

    @Override
    public Object getValue(int rowIndex, int columnIndex) {
      final FieldKey rowObject = getList().get(rowIndex);
      return getColumnHandler(columnIndex).getValue(rowObject);
    }

    @Override
    public void setValue(int rowIndex, int columnIndex, Object aValue) {
      final FieldKey fieldKey = getList().get(rowIndex);
      final ColumnHandler columnHandler = getColumnHandler(columnIndex);
      if (columnHandler instanceof DimensionColumnHandler) {
        if (aValue != null && !isElementLocked(getValueManager(), (DimensionElementElement) aValue)) {
          final List<UUID> newDimKey = new ArrayList<>(fieldKey.getDimensionKey());
          newDimKey.set(columnIndex, ((DimensionElementElementInterface) aValue).getUUID());
          final FieldKey targetFieldKey = InstanceDocumentValueManager.createFieldKey(fieldKey.getConceptElement(getValueManager().getTaxonomyCache()), fieldKey.getAccountChildFilter(), newDimKey); 
          if(!getList().contains(targetFieldKey)){
            // A pending key is rebuilt with the new element. The detail row index is -1 without an
            // account filter and 0 with one. Once complete, it is stored either as a detail
            // outline row or as an entry, and is no longer pending.
            if(fieldKey == pendingKey) {
              pendingKey = InstanceDocumentValueManager.createFieldKey(pendingKey.getConceptElementUUID(), pendingKey.getAccountChildFilter(), newDimKey, pendingKey.getAccountChildFilter() == null ? -1 : 0);
              if (pendingKey.isDimKeyFilled()) {
                if (pendingKey.getAccountChildFilter() != null) {
                  getValueManager().write().addDetailOutlineRow(pendingKey);
                } else {
                  getValueManager().createMultiDimEditorEntryIfNotExist(pendingKey);
                }
                
                pendingKey = null;
              }
            } else {
              // For an existing row, the stored values move from the old key to the new one, so
              // the row keeps its data under its new dimensions.
              getValueManager().write().moveValuesToOtherDimKey(fieldKey.getConceptElement(getValueManager().getTaxonomyCache()), fieldKey.getAccountChildFilter(), fieldKey.getDimensionKey(), newDimKey);
            }
          }
        }
      } else {
        columnHandler.setValue(fieldKey, aValue);
      }
      // Fired even when the edit was ignored, so the table redraws the stored state.
      fireModelChanged();
    }

    @Override
    public LNCellFormat getCellFormat(int rowIndex, int columnIndex) {
      final FieldKey fieldKey = getList().get(rowIndex);
      return getColumnHandler(columnIndex).getCellFormat(fieldKey);
    }

    @Override
    public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
      return getColumnHandler(0).getCellFormat(null);
    }

    @Override
    public LNTableCellType getCellType(int rowIndex, int columnIndex) {
      return getColumnHandler(columnIndex).getCellType();
    }

    @Override
    @NotNull
    public Data getColumnLabel(int rowIndex, int columnIndex) {
      // The row index selects the handler here, not the column index.
      final ColumnHandler columnHandler = getColumnHandler(rowIndex);
      return columnHandler.getColumnLabel();
    }

    @Override
    public boolean isRowRemovable(int rowIndex) {
      return !isKeyLocked(getList().get(rowIndex), model.getValueManager());
    }

    @Override
    public void removeRows(List<Integer> indexList) {
      if (confirmDelete()) {
        List<FieldKey> keysToDelete = indexList.stream().map(idx -> getList().get(idx)).collect(Collectors.toList());
        for (FieldKey fk : keysToDelete) {
          if (fk != pendingKey) {
            getValueManager().write().removeMultiDimRow(fk);
          } else {
            pendingKey = null;
          }
        }
        
        if (detailEditor != null) {
          detailEditor.kill();
          detailEditor = null;
        }
        
        fireModelChanged();
      }
    }

    @Override
    protected void fireModelChanged() {
      super.fireModelChanged();
      fireEnabled = false;
      model.getValueManager().fireValueEntryChanged(model.getConceptElement().getElementID(), model, 
              AbstractInstanceDocumentValueEditorModel.MULTI_DIMENSION_CHANGED);
      fireEnabled = true;
    }

    @Override
    public int getColumnLabelCellSpanning(int rowIndex, int columnIndex) {
      return getColumnHandler(rowIndex).getColumnLabelCellSpanning();
    }

    @Override
    public boolean hasFooterRow() {
      return !getList().isEmpty() && !Util.equals(model.getConceptElement().getDataType(), DataType.SINGLE_CHOICE)
              && !Util.equals(model.getConceptElement().getDataType(), DataType.MULTIPLE_CHOICE)
              && model.getConceptElement().getFieldType() != FieldType.FORMULA;
    }

    @Override
    public Object getFooterValue(int columnIndex) {
      return getColumnHandler(columnIndex).getFooterValue();
    }

    @Override
    public LNCellFormat getFooterCellFormat(int columnIndex) {
      return getColumnHandler(columnIndex).getFooterCellFormat();
    }
    
    @Override
    protected List<FieldKey> getList() {
      List<FieldKey> result = getValueManager().read().getMultiDimKeys(getPanelModel().getFieldKey());
      if (pendingKey != null) {
        result.add(pendingKey);
      }
      return result;
    }

    private void initColumnHandlers() {
      // Column order is each dimension in concept order, then the value column, then debit/credit
      // when the concept has that look and feel. The index logic in setValue and
      // getColumnIndexToAdjust relies on this order.
      final InstanceDocumentValueManager valueManager = model.getValueManager();
      final ConceptElement conceptElement = model.getConceptElement();

      for (int i = 0; i < conceptElement.getDimensionList().size(); i++) {
        columnHandlers.add(new DimensionColumnHandler(valueManager, conceptElement, i, accountChildFiltered));
      }
      final boolean debitCredit = conceptElement.hasDebitCreditLookAndFeel();
      columnHandlers.add(new ValueColumnHandler(model));
      if (debitCredit) {
        columnHandlers.add(new DebitCreditColumnHandler(model, accountChildFiltered));
      }
    }

    private ColumnHandler getColumnHandler(int columnIndex) {
      return columnHandlers.get(columnIndex);
    }

    @Override
    public String getCommentForCell(int row, int column) {
      if (getColumnHandler(column) instanceof ValueColumnHandler && row >= 0 && row < getList().size() && getList().get(row).isDimKeyFilled()) {
        return getPanelModel().getValueManager().comment().getAllComments(getList().get(row));
      }
      else {
        return null;
      }
    }

    @Override
    public List<ListEditorUserAction> getUserActionList(ListEditor listEditor) {
      List<ListEditorUserAction> result = new ArrayList<>();
      CubeContext cubeContext = getPanelModel().getCubeContext();

      if(cubeContext != null) {
        if (!getPanelModel().getValueManager().isReadonly()) {
          result.add(new AddCommentUserAction(listEditor));
        }
        result.add(new CommentDisplayDelegatingUserAction(cubeContext.getUIContext(), getPanelModel().getFieldKey(), getValueManager()));
      }

      return result;
    }

    /**
     * Allows the adding of a comment to the focused field.
     */
    private final class AddCommentUserAction extends ListEditorUserAction {
      /**
       * Used for visibility checks; inside execute, the local variable of the same name is the
       * text area instead.
       */
      private final ListEditor editor;

      private AddCommentUserAction(ListEditor editor) {
        super(editor, UIName.DE("Kommentar anlegen"), Symbol.createCascadingSymbol(Symbol.DESCRIPTION_16, Symbol.SMALL_EDIT_16), null);
        this.editor = editor;
      }

      @Override
      protected void execute(ListEditorSelection selection) {
        final int row = selection.getFocusedRow();
        // The focused row may be past the list, for instance the empty insert row, and then
        // nothing happens.
        if(row < getList().size()) {
          final FormPanel dialogPanel = new FormPanel(true);
          final LNTextArea editor = new LNTextArea();
          final LNScrollPane scrollPane = LNScrollPane.create();
          scrollPane.setViewportView(editor);
          scrollPane.setPreferredSize(new Dimension(300, 100));
          dialogPanel.add(0, 0, scrollPane, FormPanel.BOTH_FILL);
          dialogPanel.addColToFillIfSpaceAvailable(0);
          dialogPanel.addRowToFillIfSpaceAvailable(0);
          final XDialog dialog = DialogBuilder.forOKCancel(getUIContext())
                  .title(UIText.DE("Kommentar anlegen")).content(dialogPanel).owner(getUIContext().getXWindow())
                  .create();
          dialog.show();
          if (!dialog.isCanceled()) {
            // Trailing empty lines are removed. A comment that is empty after trimming shows an
            // error and is not stored.
            final String commentText = StringUtil.trimAndRemoveLastEmptyLines(editor.getText());
            if (commentText.isEmpty()) {
              LNOptionPane.showErrorMessage(getUIContext().getXWindow(), UIText.DE("Eigenschaften"), UIText.DE("Bitte geben Sie einen Kommentar an."));
            }
            else {
              // The key is re-read by row after the modal dialog closes, then the model is
              // refreshed so the red corner marker appears.
              final FieldKey key = getList().get(row);
              getValueManager().comment().addComment(key, commentText);
              fireModelChanged();
            }
          }
        }
      }

      @Override
      protected boolean isVisible(boolean isToolbarOrButton) {
        LNTableCell cell = editor.getFocusedCell();
        if(cell != null) {
          ColumnHandler handler = getColumnHandler(cell.getColumn());
          return handler instanceof ValueColumnHandler && cell.getRow() < getList().size() && getList().get(cell.getRow()).isDimKeyFilled()
                  && handler.getValue(getList().get(cell.getRow())) != null;
        }
        return false;
      }

      @Override
      protected boolean isUsable(ListEditorSelection selection) {
        return true;
      }

      @Override
      public Location getLocation() {
        return Location.POPUP;
      }

      @Override
      public LNKeyStroke getAccelerator() {
        return LNKeyStroke.NEW;
      }
    }


    /**
     * Allows the showing of associated comments to the focused field.
     */
    public final class CommentDisplayDelegatingUserAction extends ListEditorUserAction{
      private final ShowCommentUserAction showCommentAction;

      private CommentDisplayDelegatingUserAction(UIContext uiContext, FieldKey key, InstanceDocumentValueManager valueManager) {
        // Binds to the outer listEditor, which is assigned in getComponent before this action is
        // created.
        super( MultiDimensionValueEditor.this.listEditor, UIText.DE("Kommentare anzeigen"), Symbol.DESCRIPTION_16, null);

        showCommentAction = new ShowCommentUserAction(uiContext, key, valueManager);
      }

      @Override
      protected void execute(ListEditorSelection selection) {
        // Ignores the selection and shows the comments of the panel's field key given at
        // construction, not those of the focused row.
        showCommentAction.executeNow(null);
      }

      @Override
      protected boolean isVisible(boolean isToolbarOrButton) {
        return true;
      }

      @Override
      protected boolean isUsable(ListEditorSelection selection) {
        return true;
      }

      @Override
      public Location getLocation() {
        return Location.POPUP;
      }

      @Override
      public LNKeyStroke getAccelerator() {
        return LNKeyStroke.CTRL_SHIFT_SPACE;
      }
    }
  }
  
  /**
   * VALUE_CHANGED refreshes the model without touching the flag. Other properties refresh only
   * while fireEnabled is true, lowering it during the refresh so the detail panel is not rebuilt.
   */
  private final PropertyChangeListener propertyChangeListener = new PropertyChangeListener() {
    
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
      if(evt.getPropertyName().equals(AbstractInstanceDocumentValueEditorModel.VALUE_CHANGED)){
        listModel.fireModelChanged();
      } else {
        if(fireEnabled){
          fireEnabled = false;
          listModel.fireModelChanged();
          fireEnabled = true;
        }
      }
    }
  };
  
  private final InstanceDocumentValueEntryListener valueEntryListener = new InstanceDocumentValueEntryListener() {
    @Override
    public void valueChanged(String changeDescription, UUID conceptUUID) {
      // Both change kinds refresh the list with the flag lowered, so the nested editor survives
      // the redraw.
      if(Util.equals(changeDescription, AbstractInstanceDocumentValueEditorModel.VALUE_CHANGED) || Util.equals(changeDescription, AbstractInstanceDocumentValueEditorModel.SUB_ENTRY_CHANGED)){
        fireEnabled = false;
        listModel.fireModelChanged();
        fireEnabled = true;
      } else if(Util.equals(changeDescription, AbstractInstanceDocumentValueEditorModel.SUB_ENTRY_CHANGED)){
        if(detailEditor != null){
          detailEditor.getPanelModel().firePropertyChange(changeDescription);
        }
      }
    }
  };
  
  private final ListEditorFocusedRowListener focusedRowListener = new ListEditorFocusedRowListener() {
    // Each focus change rebuilds the right side for the new row, unless fireEnabled is currently
    // lowered.
    @Override
    public void focusedRowChanged(int row) {
      updateDetailPanel(row);
    }
  };
}
