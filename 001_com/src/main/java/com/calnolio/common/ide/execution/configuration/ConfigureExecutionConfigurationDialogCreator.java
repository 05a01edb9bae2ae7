package com.calnolio.common.ide.execution.configuration;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.structure.IDERootNode;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNButton;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.LNTitle;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.splitpane.LeftRightSplitPane;
import com.calnolio.lisa.widgets.treetable.LNTreeTableCell;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelectionEvent;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelectionListener;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import ln.base_binding.bool.W_ObservableBoolean;
import ln.base_data.i18n.UIText;
import ln.base_util.Util;
import ln.ui_x.dialog.OKCancelDialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates the dialog for configuring {@link IDEExecutionConfiguration IDEExecutionConfigurations}.
 */
public final class ConfigureExecutionConfigurationDialogCreator
{
   /**
    * The default dialog width
    */
   private static final int DIALOG_WIDTH = 1080;
   /**
    * The default dialog height
    */
   private static final int DIALOG_HEIGHT = 720;

   /**
    * The panel that holds the dialog's content
    */
   private final LNPanel contentPanel = new LNPanel();
   /**
    * The current IDE context
    */
   private final IDEContext context;
   /**
    * The {@link IDERootNode} the configuration dialog refers to
    */
   private final IDERootNode rootNode;
   /**
    * The configuration that were present when the dialog was first opened
    */
   private final List<IDEExecutionConfiguration> configurations = new ArrayList<>();
   /**
    * Splitt pane between the execution configuration list and the detailed configuration panel
    */
   private final LeftRightSplitPane splitPane = new LeftRightSplitPane();

   /**
    * The apply button for the dialog (we need it down below)
    */
   private final LNButton applyButton = new LNButton(UIText.DE("\u00dcbernehmen"));

   /**
    * Determines whether the currently selected configuration is dirty
    */
   private final W_ObservableBoolean dirty = W_ObservableBoolean.of(false);
   /**
    * Determines whether the configurations were already handed to the container in this session
    */
   private boolean applied = false;
   /**
    * The configuration table
    */
   private final ExecutionConfigurationOverviewPanel configurationTable;
   /**
    * The detail panel to show for selected configurations
    */
   private final ExecutionConfigurationPanel detailPanel;
   /**
    * The panel to present when no detail panel is to be shown
    */
   private final InnerFormPanel placeholderPanel = new InnerFormPanel();

   /**
    * Opens the execution configuration configuration dialog
    * 
    * @param context The {@link IDEContext} for the current IDE
    */
   public static void showDialog(@NotNull final IDEContext context)
   {
      showDialog(context, null);
   }

   /**
    * Opens the execution configuration configuration dialog
    * 
    * @param context The {@link IDEContext} for the current IDE
    * @param focusedConfiguration The {@link IDEExecutionConfiguration} that will be selected if the
    * dialog is opened and which will appear to the left of the dialog
    */
   public static void showDialog(
         @NotNull final IDEContext context,
         @Nullable final IDEExecutionConfiguration focusedConfiguration)
   {
      final ConfigureExecutionConfigurationDialogCreator creator = new ConfigureExecutionConfigurationDialogCreator(
            context,
            focusedConfiguration);
      final XOKCancelDialog dialog = OKCancelDialogBuilder.forOKCancel(context)
            .owner(context)
            .title(UIText.DE("Ausf\u00fchrungen konfigurieren"))
            .content(creator.contentPanel)
            .onCancel(runnable -> creator.cancelDialog(context, creator, runnable))
            .onCommit(runnable -> creator.commitThen(creator, runnable))
            .applicationModal()
            .minimumSize(DIALOG_WIDTH, DIALOG_HEIGHT)
            .create();
      dialog.addAdditionalLeftButton(creator.applyButton);
      dialog.show();
   }

   /**
    * Creates a new instance of this class and builds the dialog content
    * 
    * @param context The current {@link IDEContext}
    * @param focusedConfiguration The {@link IDEExecutionConfiguration} that will be selected if the
    * dialog is opened and which will appear to the left of the dialog
    */
   private ConfigureExecutionConfigurationDialogCreator(
         final IDEContext context,
         @Nullable final IDEExecutionConfiguration focusedConfiguration)
   {
      this.context = context;
      // The root node is taken once here; all later saves and validations in this dialog go to
      // this node, even if the IDE panel's root changes while the dialog is open.
      this.rootNode = (IDERootNode) context.getIDEPanel().propRootNode().get();
      final NodeResolver nodeResolver = context.getExternalAccessManager().getNodeResolver();
      // The dialog edits copies, not the container's own configurations. Nothing reaches the
      // container until saveConfigurations hands the whole list to updateExecutionConfiguration,
      // so cancelling leaves the stored configurations untouched.
      this.configurations.addAll(
            this.rootNode.getExecutionConfigurationContainer()
                  .getExecutionConfigurationList()
                  .stream()
                  .map(input -> input.createCopy(
                        this.rootNode,
                        nodeResolver,
                        input.createPanelModel(nodeResolver),
                        true))
                  .collect(Collectors.toList()));
      // The focused configuration is added as it is, without a copy, after the copies. So its
      // index in the table is the size of the existing list.
      if (focusedConfiguration != null)
      {
         // Add the focused config to the list of edited configs
         this.configurations.add(focusedConfiguration);
      }
      LNTreeTableSelectionListener listener = new LNTreeTableSelectionListener()
      {
         @Override
         public void selectionWillChange(final LNTreeTableSelectionEvent event)
         {
            // Do nothing
         }

         @Override
         public void selectionChanged(final LNTreeTableSelectionEvent event)
         {
            // The listener is built before configurationTable is assigned, and the table may fire
            // a selection event while it is being constructed. The null check covers that window.
            if (ConfigureExecutionConfigurationDialogCreator.this.configurationTable != null)
            {
               ConfigureExecutionConfigurationDialogCreator.this.configurationTable.updateButtonStates();
            }
            LNTreeTableCell newFocus = event.getNewSelection().getFocusedCell();
            // The editor is swapped only when the focused cell changes. Selection changes that
            // keep the same focus leave the detail panel and its pending edits alone.
            if (!Util.equals(event.getOldSelection().getFocusedCell(), newFocus))
            {
               ConfigureExecutionConfigurationDialogCreator.this.showConfigurationEditor(
                     newFocus != null && newFocus.getNode() instanceof IDEExecutionConfiguration
                           ? (IDEExecutionConfiguration) newFocus.getNode()
                           : null);
            }

         }
      };
      // The detail panel must exist before the table is built, because the table's constructor may
      // already select the focused configuration and call showConfigurationEditor.
      this.detailPanel = new ExecutionConfigurationPanel(context);
      this.configurationTable = new ExecutionConfigurationOverviewPanel(
            context,
            listener,
            focusedConfiguration,
            this.configurations);
      // Any commit in the detail panel marks the dialog dirty, which enables the apply button, and
      // refreshes the table so it shows the edited values.
      final Runnable dataChanged = () ->
      {
         this.dirty.set(true);
         this.configurationTable.dataChanged();
      };
      this.detailPanel.setCommitCallback(dataChanged);
      this.dirty.addChangeListener((oldValue , newValue , value) -> this.applyButton.setEnabled(
            value.isTrue()));
      this.applyButton.addActionListener(e -> this.saveConfigurations());
      // Layout all the components
      this.layoutComponents();
   }

   /**
    * The dialog closes only if saving succeeded. If the detail panel rejects its changes, the
    * dialog stays open with the edits still there.
    */
   private void commitThen(
         final ConfigureExecutionConfigurationDialogCreator creator,
         final Runnable runnable)
   {
      if (creator.saveConfigurations())
      {
         runnable.run();
      }
   }

   /**
    * Unless the configurations were already handed to the container, every working configuration,
    * including the focused one, is killed before the dialog closes.
    * This must run before the runnable, because the copies are never used again.
    */
   private void cancelDialog(
         final IDEContext context,
         final ConfigureExecutionConfigurationDialogCreator creator,
         final Runnable runnable)
   {
      final NodeResolver nodeResolver = context.getExternalAccessManager().getNodeResolver();
      if (!creator.applied)
      {
         creator.configurations.forEach(config -> config.kill(nodeResolver));
      }
      runnable.run();
   }

   /**
    * Initializes the components
    */
   private void layoutComponents()
   {
      this.buildPlaceholderPanel();
      // Starts the apply button in line with the dirty flag. The change listener only reacts to
      // later changes.
      this.applyButton.setEnabled(this.dirty.isTrue());
      Dimension minimumSize = new Dimension(50 , 50);
      this.configurationTable.setMinimumSize(minimumSize);
      this.detailPanel.setMinimumSize(minimumSize);
      this.placeholderPanel.setMinimumSize(minimumSize);
      this.configureSplitPane();
      FormLayout layout = FormLayout.createEmbeddedDefault(this.contentPanel);
      layout.add(0 , 0 , this.splitPane , FormAlignment.BOTH_FILL);
      layout.addColumnToFillIfSpaceAvailable(this.splitPane);
      layout.addRowToFillIfSpaceAvailable(this.splitPane);
      layout.setColumnToCrunchIfNecessary(this.splitPane , 20);
   }

   /**
    * Displays a detailed panel view for the given {@link IDEExecutionConfiguration} or no view
    * at all if <code>null</code> is passed
    * 
    * @param configuration The {@link IDEExecutionConfiguration} to be edited or <code>null</code> which
    * shows a dummy panel
    */
   private void showConfigurationEditor(@Nullable final IDEExecutionConfiguration configuration)
   {
      // Clearing the selection counts as a change. Saving then sets the current configuration to a
      // NullIDEExecutionConfiguration, so the apply button is enabled for that.
      if (configuration == null)
      {
         // Add a placeholder panel
         this.splitPane.setRightComponent(this.placeholderPanel);
         LNSwingUtilities.validateAndRepaint(this.splitPane);
         // Mark the panel as dirty to enable the apply button
         this.dirty.set(true);
      }
      else
      {
         // Set the target configuration into the detail panel
         this.detailPanel.setConfiguration(configuration);
         // Add the detail panel
         this.splitPane.setRightComponent(this.detailPanel);
         LNSwingUtilities.validateAndRepaint(this.splitPane);
      }
   }

   /**
    * Stores the current configuration in the left hand table back to the container
    * 
    * @return <code>true</code> if it was possible to persist the configuration (this is always
    * the case if no configuration is selected), else <code>false</code> is returned
    */
   private boolean saveConfigurations()
   {
      // The detail panel is committed only while a row is selected. With no selection there is
      // nothing to validate, so the save always goes ahead.
      if (this.configurationTable.getSelection() != -1)
      {
         // Commit the changes in the configuration panel and deny storing if that operation failed
         if (!this.detailPanel.commitChanges())
         {
            return false;
         }
      }
      // No more changes to store
      this.dirty.set(false);
      // Update the configurations in the container
      this.rootNode.getExecutionConfigurationContainer()
            .updateExecutionConfiguration(this.context , this.configurations);
      this.applied = true;
      this.context.getNodeManager().scheduleValidation(this.rootNode);
      // The selection is read again after the update. The bounds check keeps an index past the
      // list's end from selecting anything; such an index falls back to the null configuration
      // with index -1.
      int index = this.configurationTable.getSelection();
      IDEExecutionConfiguration selectedConfiguration = index >= 0
            && index < this.configurations.size()
                  ? this.configurations.get(index)
                  : null;
      if (selectedConfiguration != null)
      {
         this.context.getModelManager().propCurrentConfig().set(selectedConfiguration);
         this.context.getModelManager().setCurrentExecutionConfigurationIndex(index);
      }
      else
      {
         // No selection within the dialog, so we fall back to a null configuration
         selectedConfiguration = new NullIDEExecutionConfiguration(this.rootNode);
         this.context.getModelManager().propCurrentConfig().set(selectedConfiguration);
         this.context.getModelManager().setCurrentExecutionConfigurationIndex(-1);
      }
      // The project content is refreshed after the current configuration and index are set, so the
      // update sees the new selection.
      this.context.getModelManager().getProjectContentUpdater().run();
      // Set the selection in the execution configuration model too
      this.context.getModelManager().getExecutionConfigurationModel().setSelectedItem(
            selectedConfiguration.getDisplayValue());
      return true;
   }

   private void buildPlaceholderPanel()
   {
      FormPanel subPanel = new FormPanel(true);
      subPanel.add(
            0 , 0 , LNLabel.createCaption(UIText.DE("Keine Details verf\u00fcgbar.")) , FormPanel.CENTER);
      subPanel.addColToFillIfSpaceAvailable(0);
      subPanel.setColToCrunchIfNecessary(0 , 10);
      subPanel.addRowToFillIfSpaceAvailable(0);
      LNTitle title = LNTitle.createPrimary();
      title.setTitle(UIText.DE("Ausf\u00fchrungskonfiguration"));
      VerticalFormFlowLayout layout = VerticalFormFlowLayout.createEmbeddedDefault(
            this.placeholderPanel);
      layout.addRow(title , FormAlignment.HORIZONTAL_FILL);
      layout.addFillableRow(subPanel);
   }

   /**
    * Initializes the {@link #splitPane}
    */
   private void configureSplitPane()
   {
      this.splitPane.setLeftComponent(this.configurationTable);
      // The right side is set to the placeholder only if neither panel is there yet. This keeps a
      // detail panel that was already shown during table construction from being replaced.
      if (this.splitPane.getRightComponent() != this.placeholderPanel && this.splitPane
            .getRightComponent() != this.detailPanel)
      {
         this.splitPane.setRightComponent(this.placeholderPanel);
      }
      // A divider at 320 pixels leaves about 760 pixels for the detail panel at the 1080-pixel
      // minimum width.
      this.splitPane.setDividerLocation(320);
   }
}
