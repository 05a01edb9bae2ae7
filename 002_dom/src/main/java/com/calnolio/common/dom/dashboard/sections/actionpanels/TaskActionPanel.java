/*
 * Builds the task settings of a dashboard action inside a detail panel. It is built only when the
 * current root is a Script. It has three blocks: a task that runs before the action, a condition
 * block that shows the before-task's output parameters, and a task that runs after the action.
 * Every widget is tied to a key of the shared DOMDPSectionModel through bindListener, which runs
 * each listener once straight away and then on each change of that key. So the widgets start out
 * matching the model and then follow it. deactivateFields may only be called once the constructor
 * has built both selection fields.
 */
package com.calnolio.common.dom.dashboard.sections.actionpanels;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.common.dom.base.section.DOMNavigationPoint;
import com.calnolio.common.dom.dashboard.elements.ui.ActionElement;
import com.calnolio.common.dom.dashboard.elements.ui.TasksConfiguration;
import com.calnolio.common.dom.script.elements.Script;
import com.calnolio.common.dom.script.elements.tasks.TaskFolderRootElement;
import com.calnolio.common.dom.script.elements.tasks.TaskableElement;
import com.calnolio.common.dom.script.elements.tasks.parameter.TaskParameter;
import com.calnolio.common.dom.script.sections.ActionElementValidator;
import com.calnolio.common.dom.script.sections.tasks.TaskParameterSelectionListEditorModel;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.listeditor.EmptyListEditorModel;
import com.calnolio.lisa.widgets.listeditor.ListEditor;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lays out the task settings in a vertical flow. The selection fields are kept as fields only so
 * that deactivateFields can reach them later.
 */
final class TaskActionPanel extends InnerFormPanel {
  private final DOMUIContext context;
  private final DOMDPSectionModel model;
  private DOMTreeSelectionField beforeCloseField;
  private DOMTreeSelectionField afterCloseField;

  /**
   * Callers must handle null, which is returned whenever the current root is not a Script, because
   * the task tree is read from the script.
   */
  static @Nullable TaskActionPanel create(DOMUIContext context,
                                          DOMDPSectionModel model) {
    final AbstractDOMRootNode currentDOMRoot =
        context.getCurrentDOMSection().getCurrentDOMRoot();

    return (currentDOMRoot instanceof Script)
           ? new TaskActionPanel(context, model, (Script)currentDOMRoot)
           : null;
  }

  private TaskActionPanel(DOMUIContext context, DOMDPSectionModel model,
                          Script script) {
    this.context = context;
    this.model = model;
    buildLayout(script);
  }

  void deactivateFields() {
    afterCloseField.deactivate();
    beforeCloseField.deactivate();
  }

  private void buildLayout(Script script) {
    final TaskFolderRootElement taskRoot = script.getTaskRoot();
    final ActionElementValidator validator = new ActionElementValidator();

    // Both fields share one validator and offer the same tree of the script's tasks. Each writes
    // its selection to its own model key.
    beforeCloseField =
        new DOMTreeSelectionField(model, "keyTaskBeforeClose", validator,
                                  taskRoot);
    afterCloseField =
        new DOMTreeSelectionField(model, "keyTaskAfterClose", validator,
                                  taskRoot);

    final VerticalFormFlowLayout layout =
        VerticalFormFlowLayout.createEmbeddedDefault(this);

    // Rows are added top to bottom in this order: the before-task, its condition block (which
    // reads the TASK_BEFORE outputs), then the after-task.
    addTaskRow(layout, (Data)UIText.DE("Aufgabe vor der Aktion ausf\u00fchren"),
               beforeCloseField, TasksConfiguration.Configuration.TASK_BEFORE, false);
    addConditionalTaskRow(layout, TasksConfiguration.Configuration.TASK_BEFORE);

    addTaskRow(layout, (Data)UIText.DE("Aufgabe nach der Aktion ausf\u00fchren"),
               afterCloseField, TasksConfiguration.Configuration.TASK_AFTER, true);

    // Hides the whole panel for action types without task settings. Because bindListener runs this
    // at once, the key must already hold an ActionType when the panel is built.
    bindListener("keySelectedFormatType",
                 new PropertyChangeListener() {
                   @Override
                   public void propertyChange(PropertyChangeEvent event) {
                     final ActionElement.ActionType actionType =
                         (ActionElement.ActionType)model.get("keySelectedFormatType");
                     setVisible(actionType.getHasTaskConfigurations());
                   }
                 });
  }

  /**
   * Adds an execute checkbox and, under it, a panel that is shown only while that execute flag is
   * true. The panel holds the task selection with its navigation link in row 0 and the
   * input-parameter editor in row 1.
   */
  private void addTaskRow(
      VerticalFormFlowLayout layout,
      @NotNull final Data checkBoxText,
      DOMTreeSelectionField selectionField,
      TasksConfiguration.Configuration configuration,
      boolean isAfterTask
  ) {
    final PanelCheckBox checkBox = new PanelCheckBox(
        checkBoxText, model, configuration.getExecute());

    // Only the checkbox is hidden for BACK_IN_HISTORY. The panel below it still follows the
    // execute flag alone.
    if (isAfterTask) {
      bindListener("keySelectedFormatType",
                   new PropertyChangeListener() {
                     @Override
                     public void propertyChange(PropertyChangeEvent event) {
                       final ActionElement.ActionType actionType =
                           (ActionElement.ActionType)model.get("keySelectedFormatType");
                       checkBox.setVisible(
                           actionType != ActionElement.ActionType.BACK_IN_HISTORY);
                     }
                   });
    }

    final LNLabel captionForInputOutputTableField = LNLabel.createCaption(
        (Data)UIText.DE("Eingabe:"));
    final ListEditor editor = createListEditor();

    // The caption and the editor show only while the selected task has at least one input
    // parameter.
    bindParameterVisibility(configuration.getTask(), true,
                            captionForInputOutputTableField, editor);
    // The returned listener is not needed here, because createEditorModelListener has already
    // bound it to the task key.
    createEditorModelListener(configuration.getTask(), editor,
                              configuration.getTaskInput(), true);

    final LNPanel formVisibilityPanel =
        createVisibilityPanel(configuration.getExecute());
    final FormLayout formLayout =
        FormLayout.createEmbeddedDefault(formVisibilityPanel);

    addFormRow(formLayout, 0, LNLabel.createCaption((Data)UIText.DE("Aufgabe:")),
               createNavigationRow(configuration.getTask(), selectionField));
    addFormRow(formLayout, 1, captionForInputOutputTableField, editor);

    layout.addRow(checkBox);
    layout.addRow(formVisibilityPanel);
  }

  /**
   * Adds the checkbox under keyExecuteTaskIFClose, which is shown only when the before-task has
   * output parameters. When it is ticked, a panel appears with an editor for those outputs.
   */
  private void addConditionalTaskRow(
      VerticalFormFlowLayout layout,
      TasksConfiguration.Configuration configuration
  ) {
    final PanelCheckBox panelCheckBox = new PanelCheckBox(
        (Data)UIText.DE("Aktion nur ausf\u00fchren, wenn..."), model,
        "keyExecuteTaskIFClose");

    bindParameterVisibility(configuration.getTask(), false, panelCheckBox);

    final LNLabel captionForExtraInputOutputTableField = LNLabel.createCaption(
        (Data)UIText.DE("Ausgabe:"));
    final ListEditor editor = createListEditor();

    // The listener created and bound to the task key is bound a second time to the checkbox key.
    // The editor model is therefore rebuilt on either change, and it is built twice while the
    // panel is constructed.
    bindListener(
        "keyExecuteTaskIFClose",
        createEditorModelListener(configuration.getTask(), editor,
                                  configuration.getTaskOutput(), false));

    final LNPanel formVisibilityPanel =
        createVisibilityPanel("keyExecuteTaskIFClose");
    addFormRow(FormLayout.createEmbeddedDefault(formVisibilityPanel), 0,
               captionForExtraInputOutputTableField, editor);

    layout.addRow(panelCheckBox);
    layout.addRow(formVisibilityPanel);
  }

  /**
   * Clicking navigates to the element currently selected under the key. The link is visible only
   * while that key holds a task.
   */
  private LNHyperlink createNavigationLink(final String key) {
    final LNHyperlink navigationCaption =
        new LNHyperlink((Data)UIText.DE("Gehe zu Aufgabe"));

    navigationCaption.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        final AbstractDOMNode selectedNode = (AbstractDOMNode)model.get(key);
        context.navigateTo(new DOMNavigationPoint(selectedNode.getElementID(),
                                                  context, false));
      }
    });

    bindTaskVisibility(key, navigationCaption);
    return navigationCaption;
  }

  /**
   * Column 0 takes the caption, aligned west, and column 1 takes the editor.
   */
  private static void addFormRow(FormLayout layout, final int row,
                                 Component caption, Component editor) {
    layout.add(0, row, caption, FormAlignment.LABEL_WEST);
    layout.add(1, row, editor);
  }

  private LNPanel createVisibilityPanel(String booleanKey) {
    final LNPanel formVisibilityPanel = new LNPanel();
    bindBooleanVisibility(booleanKey, formVisibilityPanel);

    return formVisibilityPanel;
  }

  /**
   * Binds the listener to the task key, which also runs it once now. It returns the listener so
   * that callers can bind it to more keys.
   */
  private PropertyChangeListener createEditorModelListener(
      final String keyTask, final ListEditor listEditor,
      final String propertyName, final boolean isInputEditor) {
    final PropertyChangeListener editorModelListener = new PropertyChangeListener() {
      @Override
      public void propertyChange(PropertyChangeEvent evt) {
        final TaskableElement task = (TaskableElement)model.get(keyTask);
        updateEditorModel(listEditor, task, propertyName, isInputEditor);
      }
    };

    bindListener(keyTask, editorModelListener);
    return editorModelListener;
  }

  /**
   * With no task, or a task without parameters of the relevant kind, the editor gets an empty
   * model. An input editor for a task without inputs falls
   * through to the output branch.
   */
  private void updateEditorModel(ListEditor listEditor, TaskableElement task,
                                 String propertyName, boolean isInputEditor) {
    if (task == null) {
      listEditor.setModel(new EmptyListEditorModel());
    } else {
      // For an input editor and a task with 2 inputs, the editor lists the inputs. With 0 inputs
      // and 3 outputs it goes on to the next branch and lists the 3 outputs. An output editor
      // always starts at the next branch.
      if (isInputEditor && !(task.getTaskParameterHandler()
          .getInputParameter().isEmpty())) {
        listEditor.setModel(
            new TaskParameterSelectionListEditorModel(task, context, model,
                                                      propertyName));
      } else if (!task.getTaskParameterHandler().getOutputParameter().isEmpty()) {
        // Overrides getList so that the rows are the task's output parameters, wrapped read-only.
        listEditor.setModel(
            new TaskParameterSelectionListEditorModel(task, context, model,
                                                      propertyName) {
              @Override
              protected List<TaskParameter> getList() {
                return Collections.unmodifiableList(
                    task.getTaskParameterHandler().getOutputParameter());
              }
            });
      } else {
        listEditor.setModel(new EmptyListEditorModel());
      }
    }
  }

  /**
   * The key must hold a Boolean, because the cast unboxes it and a null would throw.
   */
  private void bindBooleanVisibility(final String booleanKey,
                                     final Component component) {
    bindListener(booleanKey, new PropertyChangeListener() {
      @Override
      public void propertyChange(PropertyChangeEvent evt) {
        final boolean isVisible = (Boolean)model.get(booleanKey);
        component.setVisible(isVisible);
      }
    });
  }

  private void bindTaskVisibility(final String taskKey,
                                  final Component component) {
    bindListener(taskKey, new PropertyChangeListener() {
      @Override
      public void propertyChange(PropertyChangeEvent evt) {
        final TaskableElement task = (TaskableElement)model.get(taskKey);
        component.setVisible(task != null);
      }
    });
  }

  /**
   * A component is visible only if a task is selected and it has parameters of the requested kind.
   * For example, with inputParameter true and a task with 0 inputs and 3 outputs, the components
   * are hidden.
   */
  private void bindParameterVisibility(final String taskKey,
                                       final boolean inputParameter,
                                       final Component... components) {
    bindListener(taskKey, new PropertyChangeListener() {
      @Override
      public void propertyChange(PropertyChangeEvent evt) {
        final TaskableElement task = (TaskableElement)model.get(taskKey);
        boolean isVisible = task != null
            && (inputParameter && !(task.getTaskParameterHandler()
            .getInputParameter().isEmpty()) ||
            (!inputParameter && !(task.getTaskParameterHandler()
                .getOutputParameter().isEmpty())));

        for (Component component : components) {
          component.setVisible(isVisible);
        }
      }
    });
  }

  /**
   * Puts the selection field and its "go to task" link side by side in one panel.
   */
  private Component createNavigationRow(final String bindKey,
                                        Component field) {
    final LNPanel panel = new LNPanel();
    final HorizontalFormFlowLayout layout =
        HorizontalFormFlowLayout.createEmbeddedDefault(panel);

    layout.addColumn(field);
    layout.addColumn(createNavigationLink(bindKey));
    return panel;
  }

  /**
   * Rows can't be added, removed, moved or printed, so the rows are always the task's own
   * parameters.
   */
  private static ListEditor createListEditor() {
    final ListEditor listEditor = new ListEditor();

    listEditor.setAddAndRemoveAvailable(false);
    listEditor.setMoveAvailable(false);
    listEditor.setPrintAvailable(false);
    return listEditor;
  }

  /**
   * Calling the listener with a null event first brings the widget into line with the current
   * model value. None of the listeners in this class read the event. The listener is then
   * registered for this one key only.
   */
  private void bindListener(final String bindKey,
                            final PropertyChangeListener listener) {
    listener.propertyChange(null);
    model.getPropertyChangeFacade().addPropertyChangeListener(bindKey, listener);
  }
}
