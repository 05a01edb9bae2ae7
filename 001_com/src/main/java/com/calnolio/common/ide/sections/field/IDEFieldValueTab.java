/*
 * Builds a field's configuration tab as a fixed list of rows and keeps three rows that only apply
 * to one value source in step with the chosen source. The constructor adds the rows in display
 * order, from value source down to caption. It then registers updateRowVisibility for changes of
 * keyValueSource, which shows or hides the system variable, table reference and table view
 * reference rows.
 */
package com.calnolio.common.ide.sections.field;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.ui.fieldrows.FieldRowKey;
import com.calnolio.common.ide.nodes.ui.layoutingrows.RowKey;
import com.calnolio.common.ide.sections.DefaultRowBuilderTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.common.ide.sections.rows.RowComponentContainer;

import java.beans.PropertyChangeEvent;
import java.util.Collections;

import ln.base_data.i18n.UIText;

import calnolio.api.dashboard.data.ValueSourceType;

public class IDEFieldValueTab extends DefaultRowBuilderTab {

  public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = IDEFieldValueTab::new;

  public IDEFieldValueTab(final IDEContext ideContext, final IDEDPSectionModel model) {
    // Starts with an empty row builder list; every row comes from the add calls below, in the
    // order they appear.
    super(ideContext, model, UIText.DE("Konfiguration"), Collections.emptyList());

    add(FieldRowKey.VALUE_SOURCE);
    add(FieldRowKey.FI_CATEGORY_CONFIGURATION);
    add(FieldRowKey.SYSTEM_VARIABLE);
    add(FieldRowKey.TABLE_REFERENCE);
    add(FieldRowKey.TABLE_VIEW_REFERENCE);
    add(FieldRowKey.DATA_TYPE);
    add(FieldRowKey.VALUE);
    add(FieldRowKey.CONSTANT);
    add(FieldRowKey.EXECUTE_TASK_ON_CHANGE);
    add(FieldRowKey.REMOVE_VALUE_ON_SAVE);
    add(FieldRowKey.OPTIONAL_DECLARATION_VALUE);
    add(RowKey.CAPTION);

    // The listener toggles the system variable, table reference and table view reference rows,
    // which are all added above.
    registerAndExecuteRowComponentChangeListener("keyValueSource", this::updateRowVisibility);
  }

  private void updateRowVisibility(final PropertyChangeEvent event, final IDEDPSectionModel model,
      final RowComponentContainer container) {
    // A null or any other source hides all three rows, because each comparison is then false; for
    // example, ScriptTable shows only the table reference row.
    final ValueSourceType valueSource = (ValueSourceType) model.getValue("keyValueSource");
    container.setRowsVisible(FieldRowKey.SYSTEM_VARIABLE, valueSource == ValueSourceType.Systemvariable);
    container.setRowsVisible(FieldRowKey.TABLE_REFERENCE, valueSource == ValueSourceType.ScriptTable);
    container.setRowsVisible(FieldRowKey.TABLE_VIEW_REFERENCE, valueSource == ValueSourceType.SelectedRowKey);
  }
}
