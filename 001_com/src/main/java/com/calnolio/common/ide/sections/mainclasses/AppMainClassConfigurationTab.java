/*
 * Configuration tab for an app main class. It adds the shared main-class rows by key, then keeps
 * the initial-task and delete-task rows in step with the deployment classes. Whenever
 * "propertyDeploymentClasses" changes, both rows are shown only if some entry is a group statement
 * application. When they are hidden, any task references still set are cleared through one
 * compound action handed to the IDE action handler.
 */
package com.calnolio.common.ide.sections.mainclasses;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.CompoundAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.apps.AppDeploymentClass;
import com.calnolio.common.ide.apps.AppDeploymentClassProperty;
import com.calnolio.common.ide.sections.DefaultRowBuilderTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.common.ide.sections.mainclasses.rowbuilder.MainClassRowKey;
import com.calnolio.common.ide.sections.rows.RowComponentContainer;

import java.beans.PropertyChangeEvent;
import java.util.Collections;
import java.util.List;

import ln.base_data.i18n.UIText;

public class AppMainClassConfigurationTab extends DefaultRowBuilderTab {

  public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = AppMainClassConfigurationTab::new;

  private AppMainClassConfigurationTab(final IDEContext ideContext, final IDEDPSectionModel model) {
    super(ideContext, model, UIText.DE("Konfiguration"), Collections.emptyList());

    add(MainClassRowKey.PROGRAM_NAME);
    add(MainClassRowKey.PROGRAM_IDENTIFIER);
    add(MainClassRowKey.PROGRAM_ID);
    add(MainClassRowKey.LICENSE_TYPE);
    add(MainClassRowKey.DEPLOYMENT_CLASS);
    add(MainClassRowKey.DATABASE_USAGE);
    add(MainClassRowKey.IMDB_MODULE);

    add(MainClassRowKey.DELETE_TASK_REFERENCE);
    add(MainClassRowKey.INITIAL_TASK_REFERENCE);

    registerAndExecuteRowComponentChangeListener(
        "propertyDeploymentClasses", this::updateTaskRows);
  }

  private void updateTaskRows(
      final PropertyChangeEvent evt,
      final IDEDPSectionModel detailPanelBossModel,
      final RowComponentContainer rowComponentContainer) {

    // The rows are visible when any deployment class equals GROUP_STATEMENT_APPLICATION. An empty
    // list gives false, which hides both rows.
    final boolean visible =
        ((List<AppDeploymentClassProperty>)
                detailPanelBossModel.getValue("propertyDeploymentClasses"))
            .stream()
                .anyMatch(
                    appDeploymentClassProperty ->
                        appDeploymentClassProperty.getDeploymentClass()
                            == AppDeploymentClass.GROUP_STATEMENT_APPLICATION);

    rowComponentContainer.setRowsVisible(MainClassRowKey.INITIAL_TASK_REFERENCE, visible);
    rowComponentContainer.setRowsVisible(MainClassRowKey.DELETE_TASK_REFERENCE, visible);

    // Hiding the rows also resets their references: "initialTask" and "deleteTask" each get a
    // property change to null when non-null, so no hidden reference stays stored on the node.
    if (!visible) {
      final IDEContext ideContext = getIDEContext();
      final CompoundAction compoundAction = new CompoundAction();
      if (detailPanelBossModel.get("initialTask") != null) {
        compoundAction.addAction(
            new PropertyChangeAction(
                ideContext,
                detailPanelBossModel.getCurrentNode(),
                "initialTask",
                null));
      }
      if (detailPanelBossModel.get("deleteTask") != null) {
        compoundAction.addAction(
            new PropertyChangeAction(
                ideContext,
                detailPanelBossModel.getCurrentNode(),
                "deleteTask",
                null));
      }
      // Both resets go to the action handler together as one compound action.
      ideContext.getActionHandler().executeNowUndoBeforeCurrentAction(ideContext, compoundAction);
    }
  }
}
