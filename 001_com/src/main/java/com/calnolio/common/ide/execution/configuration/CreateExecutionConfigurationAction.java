/*
 * Offers an explorer action that builds a new execution configuration for one selected main class
 * and opens the configuration dialog with it focused. The action is enabled, and so visible, only
 * while the selection is exactly one main class. update keeps that state in step with the
 * selection, and executeAction relies on it as a precondition. After the dialog call returns, the
 * new configuration is looked up by ID in the root node's container so that the model can select
 * it.
 */
package com.calnolio.common.ide.execution.configuration;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.AbstractExplorerIDEActionListener;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.mainclasses.AbstractMainClass;
import com.calnolio.common.ide.nodes.structure.IDERootNode;
import com.calnolio.lisa.widgets.LNKeyStroke;

import java.util.Collections;
import java.util.List;

import ln.base_binding.ObservableValue;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates a execution configuration for the selected startup class
 */
public class CreateExecutionConfigurationAction extends AbstractExplorerIDEActionListener
{
   /**
    * The action key to identify this action
    */
   public static final String ACTION_KEY = "createExecutionConfiguration";

   /**
    * Creates the action
    * 
    * @param context The context for the action
    */
   public CreateExecutionConfigurationAction(IDEContext context)
   {
      // The icon stacks an add symbol on the workspace configuration symbol.
      super(
            context,
            ACTION_KEY,
            Symbol.createCascadingSymbol(new Symbol[] {Symbol.WORKSPACECONFIG_16, Symbol.SMALL_ADD_16}));
      // Starts disabled until update sees a selection of exactly one main class.
      this.setEnabled(false);
   }

   @NotNull
   @Override
   public UIText getShortDescription()
   {
      return UIText.DE("Ausf\u00fchrungskonfiguration anlegen");
   }

   @Override
   public UIText getLongDescription()
   {
      return UIText.DE(
            "Erstellt f\u00fcr die selektierte Startklasse eine Ausf\u00fchrungskonfiguration und \u00f6ffnet einen Dialog zum Bearbeiten dieser Ausf\u00fchrungskonfigurationen.");
   }

   @NotNull
   @Override
   public List<LNKeyStroke> getDefaultAccelerators()
   {
      return Collections.emptyList();
   }

   @Override
   protected void executeAction(@SuppressWarnings("null") List<? extends IDENode> selection)
   {
      // update enables the action only for this selection shape, so the cast below cannot fail
      // while the action is triggered only when enabled.
      assert selection.size() == 1 && selection.get(0) instanceof AbstractMainClass;
      AbstractMainClass mainClass = (AbstractMainClass) selection.get(0);
      IDEContext context = this.getIDEContext();
      final IDERootNode rootNode = (IDERootNode) context.getIDEPanel().propRootNode().get();
      final NodeResolver nodeResolver = context.getExternalAccessManager().getNodeResolver();
      DefaultIDEExecutionConfiguration configuration = new DefaultIDEExecutionConfiguration(
            rootNode,
            nodeResolver,
            mainClass);
      // The new configuration is passed as the focused one, which the dialog appends to its
      // working list and kills on cancel unless changes were already applied.
      ConfigureExecutionConfigurationDialogCreator.showDialog(context , configuration);
      for (IDEExecutionConfiguration executionConfiguration: rootNode
            .getExecutionConfigurationContainer()
            .getExecutionConfigurationList())
      {
         // A match exists only if the dialog handed the working list, including this
         // configuration, to the container; otherwise nothing is selected here.
         if (executionConfiguration.getID().equals(configuration.getID()))
         {
            context.getModelManager().getExecutionConfigurationModel().setSelectedItem(
                  executionConfiguration);
            break;
         }
      }
   }

   @Override
   protected void update(
         @SuppressWarnings("unused") ObservableValue<List<? extends IDENode>> observableValue,
         @SuppressWarnings("unused") @Nullable List<? extends IDENode> oldValue,
         @Nullable List<? extends IDENode> newValue)
   {
      super.update(observableValue, oldValue, newValue);
      // For example, two selected main classes or one non-main node leave the action disabled.
      this.setEnabled(
            newValue != null
                  && newValue.size() == 1
                  && newValue.get(0) instanceof AbstractMainClass);
   }

   @Override
   protected boolean isUserActionVisible()
   {
      // Visibility follows enablement, so the action is hidden whenever it could not run.
      return this.isEnabled();
   }
}
