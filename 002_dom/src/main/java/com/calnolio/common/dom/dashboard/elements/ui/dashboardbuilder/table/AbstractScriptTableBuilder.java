/*
 * Builds the dashboard component for a script table element according to its selected look and
 * feel. Standard gives an ExecuteTaskListEditor over a model that batches change events, styled
 * through one StylableCellFormatHandler. The check box types give a ScriptTableButtonPanel, and
 * any other type is left to the subclass via doCreateListLAFComponent. For the Standard editor,
 * applyColumnStyles keeps one ColumnStylableElement per column in the element's column map. It
 * attaches style classes and value conditions from the element's column style containers, then
 * registers background, foreground and alignment operations for each column. Table-level and
 * column-level operations share the same format handler.
 */
package com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.table;

import com.calnolio.common.dom.base.style.ColumnStylableElement;
import com.calnolio.common.dom.base.style.ColumnStyleConfigurationContainer;
import com.calnolio.common.dom.base.style.operation.DefaultStyleOperationFactory;
import com.calnolio.common.dom.base.style.operation.table.StylableCellFormatHandler;
import com.calnolio.common.dom.base.style.operation.table.TableCellTextAlignmentStyleOperation;
import com.calnolio.common.dom.base.style.operation.table.TableColumnBackgroundStyleOperation;
import com.calnolio.common.dom.base.style.operation.table.TableColumnForegroundStyleOperation;
import com.calnolio.common.dom.base.style.operation.table.TableColumnTextAlignmentStyleOperation;
import com.calnolio.common.dom.dashboard.elements.ExecuteTaskListEditor;
import com.calnolio.common.dom.dashboard.elements.UIElement;
import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.AbstractValueElementDashboardBuilder;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.dashboard.widgets.helper.valuesource.ColumnValueSourceBuilderHelper;
import com.calnolio.common.dom.script.elements.properties.ScriptTableElement;
import com.calnolio.common.dom.script.elements.properties.TableValueElement;
import com.calnolio.lisa.widgets.listeditor.ListEditor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractScriptTableBuilder {

  private final ScriptTableElement tableElement;

  protected AbstractScriptTableBuilder(ScriptTableElement tableElement) {
    this.tableElement = tableElement;
  }

  public AbstractValueElementDashboardBuilder.ValueElementComponent createScriptTableComponent(DashboardUIContext uiContext) {
    // Unchecked cast; the property must hold a Map<String, Object> or be absent, which gives null.
    final Map<String, Object> executionProperties = (Map<String, Object>)uiContext.getProperty("ExecutionPropertiesMap");

    final ColumnValueSourceBuilderHelper filterHelper = new ColumnValueSourceBuilderHelper(uiContext.getUIContext(),
      uiContext.getDataProvider(), executionProperties, tableElement, Collections.emptySet());

    UIElement.LookAndFeelType laf = tableElement.getLayoutConfiguration().getSelectedLookAndFeelType();
    if (laf == UIElement.LookAndFeelType.Standard) {
      final ScriptTableDefaultListEditorModel model = createListEditorModel(uiContext, filterHelper);

      final ExecuteTaskListEditor listEditor = new ExecuteTaskListEditor(uiContext, model);

      // This one handler is set on the editor and passed to every table and column style
      // operation, so all of them format cells through it.
      StylableCellFormatHandler formatHandler = new StylableCellFormatHandler();
      listEditor.setCellFormatHandler(formatHandler);

      List defaultListStyleOperations = new ArrayList<>();
      // The cell text alignment operation is put ahead of the default table operations.
      defaultListStyleOperations.add(new TableCellTextAlignmentStyleOperation(formatHandler));
      defaultListStyleOperations.addAll(DefaultStyleOperationFactory.getDefaultTableStyleOperations());
      uiContext.getStyleManager().registerStyleOperations(tableElement, listEditor, defaultListStyleOperations);

      // Column styles are applied after the table-level registration.
      applyColumnStyles(tableElement, formatHandler, uiContext, listEditor);
      return AbstractValueElementDashboardBuilder.ValueElementComponent.create(listEditor, model);
    } else if (laf == UIElement.LookAndFeelType.CheckBoxHorizontal || laf == UIElement.LookAndFeelType.CheckBoxVertical) {
      return AbstractValueElementDashboardBuilder.ValueElementComponent.create(new ScriptTableButtonPanel(tableElement, uiContext, laf));
    } else {
      return doCreateListLAFComponent(uiContext);
    }
  }

  @NotNull
  protected ScriptTableDefaultListEditorModel createListEditorModel(DashboardUIContext uiContext,
                                                                    ColumnValueSourceBuilderHelper filterHelper) {
    // Model changes between startChange and endChange are collected and fired once at the end
    return new ScriptTableDefaultListEditorModel(uiContext.getDataProvider(), filterHelper, tableElement) {
      // changeDepth counts startChange calls not yet closed by endChange; pendingChange records
      // that a fire was held back while changeDepth was above zero.
      private int changeDepth = 0;
      private boolean pendingChange = false;

      @Override
      protected void fireModelChanged() {
        // Fires happen only outside a change block; inside one they are just recorded. For
        // example, startChange, two model changes, then endChange: depth goes to 1, both fires set
        // pendingChange, and endChange drops depth to 0 and fires once.
        if (changeDepth == 0) {
          super.fireModelChanged();
          pendingChange = false;
        } else {
          pendingChange = true;
        }
      }

      @Override
      public void startChange() {
        changeDepth++;
        super.startChange();
      }

      @Override
      public void endChange() {
        // super.endChange runs before the decrement, so any fire it triggers is still held back.
        super.endChange();
        changeDepth--;
        if (pendingChange) {
          // In nested blocks depth is still above zero here, so this call only sets pendingChange
          // again; the single fire happens at the outermost endChange.
          fireModelChanged();
        }
      }
    };
  }

  /**
   * Called for every look and feel other than Standard and the two check box types.
   */
  protected abstract AbstractValueElementDashboardBuilder.ValueElementComponent doCreateListLAFComponent(DashboardUIContext uiContext);

  protected TableValueElement getScriptTableElement() {
    return tableElement;
  }

  private void applyColumnStyles(final ScriptTableElement valueElement, StylableCellFormatHandler formatHandler,
                                 DashboardUIContext uiContext, ListEditor listEditor) {
    // New column entries are put into this returned map, and the later loops read the same map.
    Map<String, ColumnStylableElement> columnStylabaleElementMap = valueElement.getStylableColumnElementMap();
    for(int i = 0; i < valueElement.getColumnMetaData().getColumnCount(); i++) {
      String columnName = valueElement.getColumnMetaData().getColumnName(i);
      ColumnStylableElement columnStylableElement = columnStylabaleElementMap.get(columnName);
      valueElement.initLocalProperties(columnName);
      // A column without an entry gets a new one carrying its metadata index. An existing entry is
      // reset before style classes are added again below.
      if(columnStylableElement == null) {
        columnStylabaleElementMap.put(columnName, new ColumnStylableElement(valueElement, i, columnName));
      } else {
        columnStylableElement.reset();
      }
    }

    List<ColumnStyleConfigurationContainer> columnStyleConfigurationContainerList =
        valueElement.getColumnStyleConfigurationContainerList();
    for(ColumnStyleConfigurationContainer columnStyleConfigurationContainer : columnStyleConfigurationContainerList) {
      // Containers without a style class contribute nothing.
      if(columnStyleConfigurationContainer.getStyleClassElement() == null) {
        continue;
      }
      // An all-columns container applies to every entry in the map, and its value condition is
      // stored per column under the same style class.
      if(columnStyleConfigurationContainer.isConcernsAllColumns()) {
        for(Map.Entry<String, ColumnStylableElement> entry : columnStylabaleElementMap.entrySet()) {
          entry.getValue().addStyleClass(columnStyleConfigurationContainer.getStyleClassElement());
          if(columnStyleConfigurationContainer.isHasCondition()) {
            columnStylabaleElementMap.get(entry.getKey()).putValueCondition(
                columnStyleConfigurationContainer.getStyleClassElement(),
                columnStyleConfigurationContainer.getStyleClassValueCondition());
          }
        }
      } else {
        String columnName = columnStyleConfigurationContainer.getColumnName();
        // An unknown column name gives no map entry, and such a container is skipped.
        if(columnStylabaleElementMap.get(columnName) == null) {
          continue;
        }
        columnStylabaleElementMap.get(columnName).addStyleClass(columnStyleConfigurationContainer.getStyleClassElement());
        if(columnStyleConfigurationContainer.isHasCondition()) {
          columnStylabaleElementMap.get(columnName).putValueCondition(
              columnStyleConfigurationContainer.getStyleClassElement(),
              columnStyleConfigurationContainer.getStyleClassValueCondition());
        }
      }
    }

    // Each column element gets its own three operations, addressed by its column index, all
    // registered against the same list editor.
    for(ColumnStylableElement columnStylableElement : columnStylabaleElementMap.values()) {
      List defaultListStyleOperations = new ArrayList<>();
      defaultListStyleOperations.add(new TableColumnBackgroundStyleOperation(formatHandler, columnStylableElement.getColumnIndex()));
      defaultListStyleOperations.add(new TableColumnForegroundStyleOperation(formatHandler, columnStylableElement.getColumnIndex()));
      defaultListStyleOperations.add(new TableColumnTextAlignmentStyleOperation(formatHandler, columnStylableElement.getColumnIndex()));
      uiContext.getStyleManager().registerStyleOperations(columnStylableElement, listEditor, defaultListStyleOperations);
    }
  }
}
