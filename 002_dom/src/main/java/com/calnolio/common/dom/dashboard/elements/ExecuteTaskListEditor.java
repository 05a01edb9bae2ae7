/*
 * A list editor whose table pastes through an ExecuteTaskListEditorPasteHandler, so that pasting
 * runs with the dashboard's value-change handler suspended.
 */
package com.calnolio.common.dom.dashboard.elements;

import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.listeditor.ListEditorModel;

public class ExecuteTaskListEditor extends ListEditor {

  public ExecuteTaskListEditor(DashboardUIContext context, ListEditorModel model) {
    super(model);

    getLNTable().setPasteHandler(new ExecuteTaskListEditorPasteHandler(this, model, context));
  }
}
