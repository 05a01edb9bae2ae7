/*
 * Wraps a table paste in one model change. Before the values are prepared, the data provider's
 * value-change handler is disabled and the model change starts; after the paste, the change ends
 * and the handler is enabled again.
 */
package com.calnolio.common.dom.dashboard.elements;

import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.listeditor.ListEditorModel;
import com.calnolio.lisa.widgets.listeditor.ListEditorTablePasteHandler;
import com.calnolio.lisa.widgets.table.DefaultLNTablePasteHandler;

public class ExecuteTaskListEditorPasteHandler extends ListEditorTablePasteHandler {

  private final ListEditorModel model;
  private final DashboardUIContext context;

  ExecuteTaskListEditorPasteHandler(ListEditor table, ListEditorModel model, DashboardUIContext context) {
    super(table);
    this.model = model;
    this.context = context;
  }

  @Override
  protected void preparePasteValues(DefaultLNTablePasteHandler.BeforePasteConfiguration config) {
    context.getDataProvider().disableValueChangeHandler(true);
    model.startChange();
    super.preparePasteValues(config);
  }

  @Override
  protected void afterPasteValues(DefaultLNTablePasteHandler.BeforePasteConfiguration config) {
    // The finally block re-enables the value-change handler even if the base after-paste step or
    // endChange throws; if the base step throws, endChange is not reached.
    try {
      super.afterPasteValues(config);
      model.endChange();
    } finally {
      context.getDataProvider().enableValueChangeHandler();
    }
  }
}
