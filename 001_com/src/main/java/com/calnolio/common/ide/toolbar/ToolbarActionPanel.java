package com.calnolio.common.ide.toolbar;

import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.RList;
import com.calnolio.binding.collection.list.W_ObservableList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.IDEActionListener;
import com.calnolio.common.ide.shortcuts.AcceleratorCategory;
import com.calnolio.common.ide.shortcuts.KeyStrokeConfiguration;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.util.print.DefaultLNTreeTablePrintHandler;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNButton;
import com.calnolio.lisa.widgets.SearchComponent;
import com.calnolio.lisa.widgets.borders.DefaultFormPanelBorder;
import com.calnolio.lisa.widgets.button.LNButtonFactory;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.search.LNTreeTableSearchProvider;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.SelectionVetoException;
import com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel;
import com.calnolio.lisa.widgets.treetable.DefaultLNTreeTableFormatModel;
import com.calnolio.lisa.widgets.treetable.ExpandUserAction;
import com.calnolio.lisa.widgets.treetable.LNTreeTable;
import com.calnolio.lisa.widgets.treetable.LNTreeTableRowFormat;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelection;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelectionEvent;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelectionListener;
import com.calnolio.ui_scaling.dto.UIScaleContext;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JComponent;
import javax.swing.tree.TreePath;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.base_locale.BaseLocaleManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Handles the user changes for toolbar configuration
 */
class ToolbarActionPanel extends InnerFormPanel {

  /**
   * Orders actions by short description using the locale's data format context, so the order
   * follows locale collation rather than raw character codes.
   */
  private static final Comparator<IDEActionListener> actionComparator =
      (a1, a2) -> {
        UIText sd1 = a1.getShortDescription();
        UIText sd2 = a2.getShortDescription();
        return sd1.compareTo(sd2, BaseLocaleManager.getDataFormatContext());
      };

  private final LNTreeTable treeTable;
  private final ToolbarTreeModel treeModel;
  private final LNButton addButton =
      LNButton.createToolbarButton(Text.NIL, Symbol.ARROW_RIGHT_16, UIText.DE("Hinzufügen"));
  private final LNButton removeButton =
      LNButton.createToolbarButton(Text.NIL, Symbol.ARROW_LEFT_16, UIText.DE("Entfernen"));
  private final IDEContext ideContext;
  private final Map<AcceleratorCategory, List<IDEActionListener>> categoryActions =
      new HashMap<>();
  private final W_ObservableList<String> actionIds;
  @NotNull private final W_ObservableList<Integer> selectedIndices;

  private InnerFormPanel actionPanel;

  private LNTreeTableSelectionListener selectionListener =
      new LNTreeTableSelectionListener() {

        @Override
        public void selectionWillChange(LNTreeTableSelectionEvent event)
            throws SelectionVetoException {
          // yet not implemented
        }

        @Override
        public void selectionChanged(LNTreeTableSelectionEvent event) {
          // enable button only, if one or more items are selected
          updateAddButtonState();
        }
      };

  /**
   * Standard constructor
   *
   * @param ideContext Toolbar context provider
   * @param actionIds The list of action IDs to configure
   * @param selectedIndices List of selected items in toolbar that can be removed via remove button
   */
  ToolbarActionPanel(
      IDEContext ideContext,
      W_ObservableList<String> actionIds,
      @NotNull W_ObservableList<Integer> selectedIndices) {
    this.ideContext = ideContext;
    this.actionIds = actionIds;
    this.selectedIndices = selectedIndices;
    // Categories must be filled before the model is built, because the model keeps a reference to
    // this map.
    populateCategories();
    treeModel = new ToolbarTreeModel(categoryActions);
    ToolbarFormatModel formatModel = new ToolbarFormatModel();
    treeTable = new LNTreeTable(treeModel, formatModel);
    // This runs after the model exists so every category shows its actions from the start.
    treeTable.expandAll();
    selectedIndices.addChangeListener(
        (list, change, startIndex, endIndex, oldContent, newContent) -> {
          // The remove button follows the toolbar selection reported by the change event. It is
          // enabled whenever the new content is non-null.
          removeButton.setEnabled(newContent != null);
        });
    // This small minimum matches the crunch limit of 10 set in buildLayout, so the panel can
    // shrink when space is tight.
    setMinimumSize(new Dimension(10, 10));
    buildLayout();
  }

  /**
   * Get the selected action within in the tree table
   *
   * @return The action listener selected or null, if no action is selected
   */
  public IDEActionListener getSelection() {
    // The focused cell is the row object, so a category or separator row gives null.
    return treeTable.getSelectionModel().getSelection().getFocusedCell()
            instanceof IDEActionListener
        ? (IDEActionListener) treeTable.getSelectionModel().getSelection().getFocusedCell()
        : null;
  }

  /**
   * Update the configuration map: removes the default toolbar actions and adds the configured
   * actions that are not default actions
   */
  public void updateConfigurationMap() {
    // Default toolbar actions are taken out of the available lists, then configured non-default
    // actions are put back. The lists are re-sorted and the tree reset so the display matches.
    RList<String> defaultActions = ideContext.getIDEPanel().getDefaultToolbarActionIDs();
    for (String action : defaultActions) {
      IDEActionListener actionListener =
          ideContext.getAcceleratorManager().getActionListener(action);
      if (actionListener != null) {
        categoryActions.get(actionListener.getAcceleratorCategory()).remove(actionListener);
      }
    }

    for (String actionId : actionIds) {
      if (!defaultActions.contains(actionId)) {
        IDEActionListener actionListener =
            ideContext.getAcceleratorManager().getActionListener(actionId);
        if (actionListener != null) {
          categoryActions.get(actionListener.getAcceleratorCategory()).add(actionListener);
        }
      }
    }
    sortCategories();
    treeModel.fireTreeTableTotalReset();
  }

  /** @return The action panel */
  public InnerFormPanel getActionPanel() {
    return actionPanel;
  }

  /**
   * Creates a print button linked to the toolbar tree table
   *
   * @param context The UI context
   * @return the print button
   */
  JComponent createPrintButton(UIContext context) {
    DefaultLNTreeTablePrintHandler printHandler =
        new DefaultLNTreeTablePrintHandler(treeTable, UIText.DE("Symbolleiste"));
    return LNButtonFactory.createPrintSectionButton(context, printHandler, printHandler, false);
  }

  /**
   * Creates a search button linked to the toolbar tree table
   *
   * @param context the UI context
   * @return the search button
   */
  JComponent createSearchButton(UIContext context) {
    return new SearchComponent(
            new LNTreeTableSearchProvider(context, treeTable, 0, treeModel), Symbol.FIND_16)
        .createToolbarButton();
  }

  /**
   * Creates an expand/collapse button linked to the toolbar tree table
   *
   * @param context the UI context
   * @return the expand button
   */
  JComponent createExpandButton(UIContext context) {
    return new ExpandUserAction(context, treeTable).createToolbarButton(true);
  }

  /** Populate the category list with the relevant action listeners */
  private void populateCategories() {
    // Actions already in actionIds are left out of the available list. The category key is still
    // created by computeIfAbsent, so later get calls for that category find a list.
    for (KeyStrokeConfiguration config :
        ideContext.getAcceleratorManager().getAcceleratorMap().values()) {
      IDEActionListener action = config.getActionListener();
      if (action != null) {
        AcceleratorCategory category = action.getAcceleratorCategory();
        List<IDEActionListener> actionList =
            categoryActions.computeIfAbsent(category, cat -> new ArrayList<>());
        // This check is per action ID. An action whose ID is in the toolbar never appears as
        // available at start.
        if (!actionIds.contains(action.getActionID())) {
          actionList.add(action);
        }
      }
    }
    sortCategories();
  }

  /** Builds the UI layout for the panel */
  private void buildLayout() {
    treeTable.getSelectionModel().setSelectionPolicy(3);
    treeTable.getSelectionModel().addSelectionListener(selectionListener);
    treeTable.setRootVisible(false);
    treeTable.setRenderOuterCellBorder(false);
    addButton.addActionListener(e -> addSelectedToToolbar());
    removeButton.addActionListener(e -> removeSelectedFromToolbar());
    // Both buttons start disabled. Selection listeners enable them once something is selected.
    addButton.setEnabled(false);
    removeButton.setEnabled(false);

    FormPanel availableActionPanel = new FormPanel(UIText.DE("Verfügbare Aktionen"), true);
    availableActionPanel.setFadingEnabled(false);
    ((DefaultFormPanelBorder) availableActionPanel.getBorder())
        .setBorderColor(LookAndFeel.FORM_PANEL_BORDER_COLOR);

    actionPanel = new InnerFormPanel();

    VerticalFormFlowLayout controlLayout = VerticalFormFlowLayout.createEmbeddedDefault(actionPanel);
    // Fillable rows of equal weight above and below keep the two buttons vertically centred.
    controlLayout.addFillableRow(new InnerFormPanel(), 0.5);
    controlLayout.addRow(addButton);
    controlLayout.addRow(removeButton);
    // Fill up empty space under buttons
    controlLayout.addFillableRow(new InnerFormPanel(), 0.5);

    FormLayout avActLayout = availableActionPanel.getFormLayout();
    avActLayout.add(0, 0, treeTable, FormAlignment.BOTH_FILL);
    avActLayout.addColumnToFillIfSpaceAvailable(treeTable);

    FormLayout layout = FormLayout.createEmbeddedDefault(this);
    layout.add(0, 0, availableActionPanel, FormAlignment.BOTH_FILL);
    layout.addRowToFillIfSpaceAvailable(0);
    layout.addColumnToFillIfSpaceAvailable(0);
    // Column 0 may shrink down to 10 when space runs short.
    layout.setColumnToCrunchIfNecessary(0, 10);
  }

  /** Update the button state (enabled or disabled) */
  private void updateAddButtonState() {
    // Only actions and separators count as selected. Category rows map to null and are dropped, so
    // selecting only categories leaves the add button disabled.
    addButton.setEnabled(!getSelectedActionIds().isEmpty());
  }

  /**
   * @return The list of action IDs currently focused/selected
   */
  @NotNull
  private List<String> getSelectedActionIds() {
    // The result keeps the order of the selected nodes. The last entry decides which neighbour
    // gets selected after adding.
    return Stream.of(treeTable.getSelectionModel().getSelection().getSelectedNodes())
        .map(this::toActionId)
        .filter(Objects::nonNull)
        .collect(Collectors.toList());
  }

  /**
   * @param node The node to convert
   * @return The action ID from a given node
   */
  @Nullable
  private String toActionId(Object node) {
    String actionId = null;
    if (node instanceof IDEActionListener) {
      actionId = ((IDEActionListener) node).getActionID();
    } else if (node == "__SEPARATOR__") {
      actionId = "__SEPARATOR__";
    }

    return actionId;
  }

  /** Sort the action lists of all categories with comparator actionComparator */
  private void sortCategories() {
    // The lists are sorted in place. The tree model reads these same lists, so a reset is needed
    // afterwards.
    categoryActions.values().forEach(list -> Collections.sort(list, actionComparator));
  }

  /** Add all selected items from current selection to toolbar */
  private void addSelectedToToolbar() {
    // the selected items in a provided sorted sequence
    List<String> selectedItems = getSelectedActionIds();
    if (!selectedItems.isEmpty()) {
      // The last selected item
      String lastSelectedItem = selectedItems.get(selectedItems.size() - 1);
      for (String actionId : selectedItems) {
        // A separator has no listener and no category list, so it skips the removal step.
        if (!actionId.equals("__SEPARATOR__")) {
          IDEActionListener action =
              ideContext.getAcceleratorManager().getActionListener(actionId);
          if (action != null) {
            AcceleratorCategory category = action.getAcceleratorCategory();
            List<IDEActionListener> actionList = categoryActions.get(category);
            // in case of the last selected, an appropriate neighboring item shall be selected
            if (lastSelectedItem.equals(actionId)) {
              // The neighbour must be found before the action is removed, because removal shifts
              // the indices findNeighbor relies on.
              Object neighbor = findNeighbor(actionList, category, action);
              selectNode(neighbor);
            }
            actionList.remove(action);
          }
        }
        // Every selected ID goes to the toolbar, including separators and IDs with no listener.
        // Only real actions leave the available list, so the separator can be added any number of
        // times.
        actionIds.inject(actionId);
      }
      // The reset comes after all list edits so the tree rebuilds once from the final state.
      treeModel.fireTreeTableTotalReset();
    }
  }

  /**
   * Find a neighboring node and return it (the successor, or the predecessor if no successor
   * could be found); returns the category if no neighbor was found
   *
   * @param actionList The action list of the category
   * @param category The category of the target node
   * @param action The action that is the target of search
   * @return The neighbor
   */
  private Object findNeighbor(
      List<IDEActionListener> actionList,
      AcceleratorCategory category,
      IDEActionListener action) {
    Object neighbor;
    int targetIndex = actionList.indexOf(action);
    // search post-context
    ListIterator<IDEActionListener> targetList = actionList.listIterator(targetIndex + 1);
    if (targetList.hasNext()) {
      neighbor = targetList.next();
    } else {
      targetList = actionList.listIterator(targetIndex);
      if (targetList.hasPrevious()) {
        neighbor = targetList.previous();
      } else {
        neighbor = category;
      }
    }
    return neighbor;
  }

  /**
   * Select a specific action node
   *
   * @param toSelect The object to be selected
   */
  private void selectNode(Object toSelect) {
    if (toSelect != null) {
      TreePath path = treeModel.getPath(toSelect);
      if (path != null) {
        // The old selection is cleared first so only the chosen node stays selected. Nothing is
        // selected if the node has no path in the model.
        treeTable.getSelectionModel().clearSelection(true);
        treeTable
            .getSelectionModel()
            .setSelection(new LNTreeTableSelection(path, 0), true, true);
      }
    }
  }

  /** Remove selected items from toolbar */
  private void removeSelectedFromToolbar() {
    // selectedIndices holds positions in actionIds. They are turned into IDs before any extract,
    // because extracting shifts the remaining positions.
    if (!selectedIndices.isEmpty()) {
      // Find out which items are selected and remember the id of the last one
      IList<String> selectedItems =
          IList.ofAll(selectedIndices.map(actionIds::get));
      if (!selectedItems.isEmpty()) {
        // within the available actions all items will be added again
        // (and sorted with comparator actionComparator)
        selectedItems
            .filter(id -> !"__SEPARATOR__".equals(id))
            .map(id -> ideContext.getAcceleratorManager().getActionListener(id))
            .filter(Objects::nonNull)
            .forEach(
                action -> {
                  // Each category list is re-sorted after each insertion, so returned actions land
                  // in comparator order.
                  categoryActions.get(action.getAcceleratorCategory()).add(action);
                  categoryActions.get(action.getAcceleratorCategory()).sort(actionComparator);
                });
        // The last selected ID decides what is selected after removal. The separator is selected
        // as the literal constant so reference matching in the model finds it.
        String lastItemId = selectedItems.get(selectedItems.size() - 1);
        // Find it in the tree and select it
        Object toSelect =
            "__SEPARATOR__".equals(lastItemId)
                ? "__SEPARATOR__"
                : ideContext.getAcceleratorManager().getActionListener(lastItemId);
        // and remove them from all action IDs
        selectedItems.forEach(actionIds::extract);
        // Selection happens after the reset, so the path is resolved against the rebuilt tree.
        treeModel.fireTreeTableTotalReset();
        selectNode(toSelect);
      }
    }
  }

  /** Tree provider for table rows */
  private static class ToolbarTreeModel extends AbstractLNTreeTableViewModel
      implements LNTreeTableSearchProvider.ParentChildTranslator<Object> {

    /**
     * This holds the same map as the enclosing panel, so edits made there show up here after
     * fireTreeTableTotalReset.
     */
    private Map<AcceleratorCategory, List<IDEActionListener>> categoryActions = new HashMap<>();

    private static final Object rootSentinel = new Object();

    /**
     * Standard constructor using categoryActions provided
     *
     * @param categoryActions The model categories of action listeners
     */
    private ToolbarTreeModel(Map<AcceleratorCategory, List<IDEActionListener>> categoryActions) {
      super(rootSentinel);
      this.categoryActions = categoryActions;
    }

    @Override
    public Object getChild(Object parent, int i) {

      if (parent instanceof AcceleratorCategory) {
        // Index i refers to the category's list in the shared map. It is only valid while that
        // list matches what the table last saw, so every list edit must be followed by a reset.
        return categoryActions.get(parent).get(i);
      } else if (i == 0) {
        return "__SEPARATOR__";
      } else {
        return AcceleratorCategory.values()[i - 1];
      }
    }

    @Override
    public int getChildCount(Object parent) {
      // Root children are one separator plus every AcceleratorCategory value. A category with no
      // actions still appears, with zero children.
      if (parent == rootSentinel) {
        // return 1 in addition to categories
        return AcceleratorCategory.values().length + 1;
      } else if (parent instanceof AcceleratorCategory) {
        // getOrDefault returns 0 for a category that was never put into the map.
        return categoryActions.getOrDefault(parent, Collections.emptyList()).size();
      } else {
        // Separators and actions don't have any child nodes
        return 0;
      }
    }

    @Override
    public int getIndexOfChild(Object parent, Object child) {
      if (parent instanceof AcceleratorCategory) {
        // The separator is matched by reference, so only the "__SEPARATOR__" literal constant is
        // recognised, not an equal string built at runtime.
        return categoryActions.get(parent).indexOf(child);
      } else if (child == "__SEPARATOR__") {
        // index for separator is 0 of course (this is of top-level relevance)
        return 0;
      } else {
        // index has to take separator into account
        return ((AcceleratorCategory) child).ordinal() + 1;
      }
    }

    @Override
    public boolean isLeaf(Object node) {
      return getChildCount(node) == 0;
    }

    @Override
    public Object getDataItem(Object node, int columnIndex) {
      if (columnIndex == 0) {
        if (node instanceof IDEActionListener) {
          return ((IDEActionListener) node).getShortDescription();
        } else if (node == "__SEPARATOR__") {
          return UIText.DE("<Linie>");
        } else {
          return node;
        }
      }
      return null;
    }

    @Override
    public int getColumnCount() {
      return 1;
    }

    @Override
    protected boolean setDataItem(Object rowData, int columnIndex, Object dataItem) {
      throw new UnsupportedOperationException("");
    }

    /**
     * Categories and the separator both report the root sentinel as their parent. Actions report
     * their own category, so an action must sit in the list for that category.
     */
    @Override
    public Object getParent(Object node) {
      if (node instanceof IDEActionListener) {
        return ((IDEActionListener) node).getAcceleratorCategory();
      } else {
        return rootSentinel;
      }
    }

    @Override
    public int getColumnLabelRowCount() {
      return 1;
    }

    @Override
    public Object getColumnLabel(int labelRow, int columnIndex) {
      return columnIndex == 0 ? UIText.DE("Aktionen") : null;
    }

    @Override
    public List<?> getChildren(LNTreeTable treeTable, Object parentNode) {
      if (parentNode == rootSentinel) {
        return Arrays.asList(AcceleratorCategory.values());
      } else if (parentNode instanceof AcceleratorCategory) {
        return categoryActions.get(parentNode);
      } else {
        return Collections.emptyList();
      }
    }

    @Override
    public boolean supportsDescriptions() {
      return false;
    }

    @Override
    public String getDescription(Object rowData) {
      throw new UnsupportedOperationException("Description not supported");
    }
  }

  /** Configuration for rendering tree table rows */
  private static class ToolbarFormatModel extends DefaultLNTreeTableFormatModel {

    private final LNCellFormat expandedCellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
    private final LNCellFormat contentCellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
    private final LNTreeTableRowFormat folderRowFormat =
        Resources.getInstance().getRowFormat(Resources.FORMAT_FOLDER_4_STANDARD);
    private final LNTreeTableRowFormat contentRowFormat =
        Resources.getInstance().getRowFormat(Resources.FORMAT_CONTENT_BLUE);

    /** Constructor */
    private ToolbarFormatModel() {
      // Column 0 is the only column and absorbs all extra width through weight 1.0.
      setColumnWidth(0, 400);
      setColumnAdjustingWeight(0, 1.0);
    }

    @Override
    public LNCellFormat getColumnCellFormat(int column, boolean expanded) {
      if (column == 0) {
        return contentCellFormat;
      } else if (expanded) {
        return expandedCellFormat;
      } else {
        return super.getColumnCellFormat(column, false);
      }
    }

    @Override
    public LNCellFormat getRowFormat(Object rowData, boolean expanded) {
      LNTreeTableRowFormat trtf =
          rowData instanceof AcceleratorCategory ? folderRowFormat : contentRowFormat;
      return expanded ? trtf.getExpandedRowFormat() : trtf.getRowFormat();
    }

    @Override
    public LNCellFormat getColumnLabelFormat(int columnIndex, int labelRow, boolean expanded) {
      return expanded ? expandedCellFormat : super.getColumnLabelFormat(columnIndex, labelRow, false);
    }

    @Override
    public int getRowHeight(Object rowData, boolean expanded, UIScaleContext uiScaleContext) {
      // Each row is 2 units taller than the default row height.
      return 2 + super.getRowHeight(rowData, expanded, uiScaleContext);
    }

    @NotNull
    @Override
    public Symbol getSymbol(Object node) {
      if (node instanceof IDEActionListener) {
        Symbol symbol = ((IDEActionListener) node).getMenuItemSymbol();
        // An action without a menu symbol gets an empty 16-size symbol, so action rows keep the
        // same icon space. Other rows get NIL.
        if (symbol.isNIL()) {
          symbol = Symbol.EMPTY_16;
        }
        return symbol;
      } else {
        return Symbol.NIL;
      }
    }
  }
}
