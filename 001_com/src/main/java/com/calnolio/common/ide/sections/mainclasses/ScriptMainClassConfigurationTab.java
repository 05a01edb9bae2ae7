/*
 * Configuration tab for a script main class. After the shared main-class rows it adds
 * initial-task, delete-task and FWH version rows, and ties their visibility to the deployment
 * classes. On each change of "propertyDeploymentClasses" it scans the list once and sets the row
 * visibility. It then clears any task reference whose row is now hidden, passing those resets to
 * the action handler only when there is at least one.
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

public class ScriptMainClassConfigurationTab extends DefaultRowBuilderTab {

  public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = ScriptMainClassConfigurationTab::new;

  private ScriptMainClassConfigurationTab(final IDEContext ideContext, final IDEDPSectionModel model) {
    super(ideContext, model, UIText.DE("Konfiguration"), Collections.emptyList());

    add(MainClassRowKey.PROGRAM_NAME);
    add(MainClassRowKey.PROGRAM_IDENTIFIER);
    add(MainClassRowKey.PROGRAM_ID);
    add(MainClassRowKey.LICENSE_TYPE);
    add(MainClassRowKey.DEPLOYMENT_CLASS);
    add(MainClassRowKey.DATABASE_USAGE);
    add(MainClassRowKey.IMDB_MODULE);

    add(MainClassRowKey.INITIAL_TASK_REFERENCE);
    add(MainClassRowKey.DELETE_TASK_REFERENCE);
    add(MainClassRowKey.FWH_VERSION);

    registerAndExecuteRowComponentChangeListener(
        "propertyDeploymentClasses", this::updateWizardRows);
  }

  private void updateWizardRows(
      final PropertyChangeEvent evt,
      final IDEDPSectionModel detailPanelBossModel,
      final RowComponentContainer rowComponentContainer) {

    List<AppDeploymentClassProperty> properties = (List<AppDeploymentClassProperty>) detailPanelBossModel
            .getValue("propertyDeploymentClasses");

    // One flag per wizard kind. Each entry can set at most one of them, and other deployment
    // classes set none.
    boolean fwhWizard     = false;
    boolean acAreaWizard  = false;
    boolean groupWizard   = false;

    for (AppDeploymentClassProperty property : properties) {
      if (property.getDeploymentClass() == AppDeploymentClass.FINANCIAL_WAREHOUSE_IMPORT_WIZARD) {
        fwhWizard     = true;
      }
      else if (property.getDeploymentClass() == AppDeploymentClass.ACCOUNTING_AREA_IMPORT_WIZARD) {
        acAreaWizard  = true;
      }
      else if (property.getDeploymentClass() == AppDeploymentClass.CONSOLIDATION_WIZARD) {
        groupWizard   = true;
      }
    }

    // Row rules: FWH version needs the financial warehouse import wizard, the delete task needs
    // any of the three wizards, and the initial task needs the consolidation wizard. For example,
    // a list holding only the accounting area wizard shows the delete task row and hides the other
    // two.
    rowComponentContainer.setRowsVisible(MainClassRowKey.FWH_VERSION, fwhWizard);

    boolean deleteTaskRowVisible = fwhWizard || acAreaWizard || groupWizard;
    rowComponentContainer.setRowsVisible(MainClassRowKey.DELETE_TASK_REFERENCE, deleteTaskRowVisible);

    boolean initinteTaskRowVisible = groupWizard;
    rowComponentContainer.setRowsVisible(MainClassRowKey.INITIAL_TASK_REFERENCE, initinteTaskRowVisible);

    //create action to unset node references if row has been hidden
    final IDEContext ideContext = getIDEContext();
    final CompoundAction compoundAction = new CompoundAction();

    // A reference is reset to null only if its row is hidden and the model still holds a value, so
    // an already empty reference adds no action.
    if (!deleteTaskRowVisible &&
            detailPanelBossModel.get("deleteTask") != null) {
      compoundAction.addAction(new PropertyChangeAction(ideContext,
              detailPanelBossModel.getCurrentNode(),
              "deleteTask",
              null));
    }
    if (!initinteTaskRowVisible &&
            detailPanelBossModel.get("initialTask") != null) {
      compoundAction.addAction(new PropertyChangeAction(ideContext,
              detailPanelBossModel.getCurrentNode(),
              "initialTask",
              null));
    }
    // When both resets are present, they are passed together as one compound action.
    if (!compoundAction.isEmpty()) {
      ideContext.getActionHandler().executeNowUndoBeforeCurrentAction(ideContext, compoundAction);
    }
  }
}
