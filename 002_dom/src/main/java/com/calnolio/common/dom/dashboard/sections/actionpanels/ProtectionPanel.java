/*
 * A form panel that edits whether an action is guarded by a confirmation and where that
 * confirmation comes from. The panel writes every widget value into a shared DOMDPSectionModel
 * under string keys, and property listeners on those keys set which parts are visible. Two radio
 * buttons on "keyProtectedType" choose between a free-text area ("keySecurityText") and a task
 * from the script's task tree ("keySecurityTask"). When a task is picked, its input parameters can
 * be mapped under "keySecurityTaskInput". The protect checkbox is not part of this panel's layout,
 * so callers must place it themselves using getProtectCheckBox.
 */
package com.calnolio.common.dom.dashboard.sections.actionpanels;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.common.dom.dashboard.elements.ui.actionconfiguration.DefaultActionConfiguration;
import com.calnolio.common.dom.script.elements.Script;
import com.calnolio.common.dom.script.elements.tasks.TaskFolderRootElement;
import com.calnolio.common.dom.script.elements.tasks.TaskableElement;
import com.calnolio.common.dom.script.sections.ActionElementValidator;
import com.calnolio.common.dom.script.sections.tasks.TaskParameterSelectionListEditorModel;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.panelwidgets.PanelRadioButtonModel;
import com.calnolio.lisa.panelwidgets.PanelStringArea;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.EmptyListEditorModel;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.Nullable;

final class ProtectionPanel extends InnerFormPanel {
    private final DOMUIContext context;
    private final DOMDPSectionModel model;

    /**
     * Bound to "keyProtected"; its selection decides whether this whole panel is visible, which is
     * why it lives outside the panel.
     */
    private final PanelCheckBox protectCheckBox;

    /**
     * Builds the panel only when the current DOM root is a Script, because the task tree comes
     * from the script; for any other root it returns null, so callers must check.
     */
    @Nullable
    public static ProtectionPanel createPanel(DOMUIContext context, DOMDPSectionModel model) {
        final AbstractDOMRootNode currentDOMRoot = context.getCurrentDOMSection().getCurrentDOMRoot();
        return (currentDOMRoot instanceof Script) ? new ProtectionPanel(context, model, (Script) currentDOMRoot) : null;
    }

    private ProtectionPanel(DOMUIContext context, DOMDPSectionModel model, Script script) {
        this.context = context;
        this.model = model;
        this.protectCheckBox = new PanelCheckBox(UIText.DE("Aktion durch Sicherheitsabfrage sch\u00fctzen"));
        this.protectCheckBox.setModelAndKey(model, "keyProtected");
        buildLayout(script);
    }

    final JComponent getProtectCheckBox() {
        return protectCheckBox;
    }

    final void deactivate() {
        // NOP
    }

    private void buildLayout(Script script) {
        // Both radio buttons write the same key with different SecurityType values; grouping them
        // keeps exactly one of TEXT or TASK selected.
        final LNRadioButton individualText = new LNRadioButton(UIText.DE("Individuell festlegen"),
                new PanelRadioButtonModel(model, "keyProtectedType", DefaultActionConfiguration.SecurityType.TEXT));
        final LNRadioButton aufgabe = new LNRadioButton(UIText.DE("Aufgabe"),
                new PanelRadioButtonModel(model, "keyProtectedType", DefaultActionConfiguration.SecurityType.TASK));
        LNSwingUtilities.groupRadioButtons(new LNRadioButton[]{individualText, aufgabe});

        // The task root becomes the tree that the task selection field browses.
        final TaskFolderRootElement taskRoot = script.getTaskRoot();

        // Default TextField
        final ActionElementValidator validator = new ActionElementValidator();
        final PanelStringArea protectTextField = new PanelStringArea(model, "keySecurityText");

        // The selection field stores the chosen task under "keySecurityTask" after the
        // ActionElementValidator accepts it.
        final DOMTreeSelectionField taskSelectionField =
            new DOMTreeSelectionField(model, "keySecurityTask", validator, taskRoot);

        // Editor for input-variables of SecurityTask: no adding, removing, moving or printing
        final ListEditor inputEditor = createTaskEditor();

        final LNLabel inputLabel = LNLabel.createCaption(UIText.DE("Eingabe:"));

        // inputEditor: listen to task-selection ("keySecurityTask") and set the model for that input-editor
        createInputListener("keySecurityTask", inputEditor, inputLabel, "keySecurityTaskInput");

        // enlarge height of componens to be alike:
        Dimension prefSize = individualText.getPreferredSize();
        // Each radio button gets the height of the editor in its row, so the button and the editor
        // line up in the grid.
        prefSize.height = protectTextField.getPreferredSize().height;
        individualText.setPreferredSize(prefSize);

        prefSize = aufgabe.getPreferredSize();
        prefSize.height = taskSelectionField.getPreferredSize().height;
        aufgabe.setPreferredSize(prefSize);

        // Column 0 holds the caption, column 1 the radio buttons or the input label, and column 2
        // the editors; row 0 is text, row 1 is task, row 2 is task input.
        final FormLayout formLayout = FormLayout.createEmbeddedDefault(this);
        formLayout.add(0, 0, LNLabel.createCaption(UIText.DE("Text:")), FormAlignment.NORTH);
        formLayout.add(1, 0, individualText, FormAlignment.NORTH);
        formLayout.add(2, 0, protectTextField, FormAlignment.HORIZONTAL_FILL);

        formLayout.add(1, 1, aufgabe);
        formLayout.add(2, 1, taskSelectionField);

        formLayout.add(1, 2, inputLabel, FormAlignment.LABEL_WEST);
        formLayout.add(2, 2, inputEditor);

        // Extra horizontal space goes to the text area's column, so it widens with the panel.
        formLayout.addColumnToFillIfSpaceAvailable(protectTextField);

        // Set Gap between towo rows:
        formLayout.setVerticalGapBefore(inputEditor, FormGap.MINOR_GAP);
        // No gap before the task row keeps the two alternative options visually together as one
        // choice.
        formLayout.setVerticalGapBefore(aufgabe, FormGap.NO_GAP);

        HistoryPanel.addPropertyListener(model, "keyProtected", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent ev) {
                // The checkbox state is read instead of the event value; both reflect the same
                // "keyProtected" key.
                setVisible(protectCheckBox.isSelected());
            }
        });
        HistoryPanel.addPropertyListener(model, "keyProtectedType", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent ev) {
                // Both fields are updated on every type change, so only the field for the selected
                // option is shown.
                protectTextField.setVisible(individualText.isSelected());
                taskSelectionField.setVisible(aufgabe.isSelected());
            }
        });
    }

    /**
     * The input parameters of a task are fixed by the task, so the editor lets the user edit only
     * the values, not the list itself.
     */
    private static ListEditor createTaskEditor() {
        final ListEditor editor = new ListEditor();
        editor.setAddAndRemoveAvailable(false);
        editor.setMoveAvailable(false);
        editor.setPrintAvailable(false);
        return editor;
    }

    /**
     * On each change of the key, the new value is treated as the chosen TaskableElement (possibly
     * null) and passed on to rebuild the input editor.
     */
    private PropertyChangeListener createInputListener(String key, final ListEditor editor, final LNLabel inputLabel, final String keyTaskInput) {
        final PropertyChangeListener listener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent ev) {
                TaskableElement taskable = (TaskableElement) ev.getNewValue();
                updateInputEditor(inputLabel, editor, taskable, keyTaskInput);
            }
        };
        HistoryPanel.addPropertyListener(model, key, listener);
        return listener;
    }

    /**
     * Shows the editor only for a task that has input parameters; for example, a task with two
     * inputs gets a fresh parameter model and becomes visible, while null or a task with zero
     * inputs gets an empty model and hides the editor and its label, so no earlier task's
     * parameters remain.
     */
    private void updateInputEditor(final LNLabel inputLabel, final ListEditor editor, final TaskableElement taskable, final String key) {
        if (taskable != null && !taskable.getTaskParameterHandler().getInputParameter().isEmpty()) {
            editor.setModel(new TaskParameterSelectionListEditorModel(taskable, context, model, key));
            editor.setVisible(true);
            inputLabel.setVisible(true);
        } else {
            editor.setModel(new EmptyListEditorModel());
            editor.setVisible(false);
            inputLabel.setVisible(false);
        }
    }
}
