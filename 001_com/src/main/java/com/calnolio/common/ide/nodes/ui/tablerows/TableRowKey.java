/*
 * Lists the rows of the table section in a fixed order. Each constant passes create on to a
 * builder instance it receives when the enum is initialised. Every create call on a constant
 * reuses that one builder, so any fields a builder held would be shared by all rows it builds.
 */
package com.calnolio.common.ide.nodes.ui.tablerows;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.ui.fieldrows.ExecuteTaskOnChangeRowBuilder;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;

/**
 * the different table rows
 */
public enum TableRowKey implements RowBuilder {

  VALUES(new ValuesRowBuilder()),
  EXECUTE_TASK_ON_CHANGE(new ExecuteTaskOnChangeRowBuilder(false)),
  REMOVE_VALUE_ON_SAVE(new DropValuesOnSaveRowBuilder());

  private TableRowKey(RowBuilder rowBuilder) {
    this.builder = rowBuilder;
  }

  private final RowBuilder builder;

  @Override
  public void create(IDERowPanel rowPanel, IDEContext context, IDEDPSectionModel model) {
    builder.create(rowPanel, context, model);
  }
}
