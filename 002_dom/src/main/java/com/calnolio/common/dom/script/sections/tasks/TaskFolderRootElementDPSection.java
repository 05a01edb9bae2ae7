/*
 * Builds the detail panel section where the user chooses whether running the script executes every
 * task or only one chosen task, and which one. The two radio buttons are bound to the model
 * property "executeSpecificTask", with false for all tasks and true for one task. A tree selection
 * field over the script's task tree writes the chosen node into "taskToExecute". A property-change
 * listener on "executeSpecificTask" shows or hides the field and the info label, and re-applies
 * the stored task when switching back to all tasks. The field is activated while the content is
 * built and deactivated in kill.
 */
package com.calnolio.common.dom.script.sections.tasks;

import static ln.base_data.i18n.UIText.DE;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.AbstractDOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DOMTreeTableModel;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.section.DefaultDomNodeTreeCellRenderer;
import com.calnolio.common.dom.script.elements.Script;
import com.calnolio.common.dom.script.elements.tasks.TaskFolderRootElement;
import com.calnolio.common.dom.script.elements.tasks.TaskableElement;
import com.calnolio.lisa.applicationframe.section.detailpanel.HelpDetailPanelTitleComponent;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelRadioButtonModel;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.MultiLineLabel;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.combobox.DefaultPopupSizeController;
import com.calnolio.lisa.widgets.combobox.DefaultTreeSelectionFieldModel;
import com.calnolio.lisa.widgets.combobox.TreeSelectionField;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.treetable.NodeFormatModel;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import javax.swing.tree.TreePath;

import org.jetbrains.annotations.Nullable;

/**
 * Specific detail panel section for the task folder root element.
 */
public class TaskFolderRootElementDPSection extends AbstractDOMDPSection {

    /**
     * Kept as a field rather than a local only so that kill can deactivate it; it is assigned in
     * buildContent.
     */
    private TreeSelectionField selectionField;

    public TaskFolderRootElementDPSection(final DOMUIContext context, final DOMDPSectionModel model,
            final DOMGUIController.Mode mode) {
        super(context, model, mode);
        // Building the content inside the constructor means selectionField is already set by the
        // time any caller can reach kill.
        buildContent(context, model);
    }

    @Override
    @Nullable
    public HelpID getHelpID() {
        return HelpID.create("ScriptDesigner.TaskRoot");
    }

    @Override
    public void kill() {
        super.kill();
        // Pairs with the activate call in buildContent, after the superclass has done its own
        // teardown.
        selectionField.deactivate();
    }

    private void buildContent(final DOMUIContext context, final DOMDPSectionModel model) {
        final LNRadioButton checkBoxAll = new LNRadioButton(DE("Alle Aufgaben ausführen"));
        final LNRadioButton checkBoxSpecific = new LNRadioButton(DE("Nur eine Aufgabe ausführen"));

        final InnerFormPanel topButtonPanel = new InnerFormPanel();
        // Both button models point at the same property, one carrying FALSE and one TRUE, so the
        // two buttons stand for the two values of executeSpecificTask.
        final PanelRadioButtonModel radioButtonModelAll = new PanelRadioButtonModel(model, "executeSpecificTask",
                Boolean.FALSE);
        final PanelRadioButtonModel radioButtonModelSpecific = new PanelRadioButtonModel(model, "executeSpecificTask",
                Boolean.TRUE);
        checkBoxAll.setModel(radioButtonModelAll);
        checkBoxSpecific.setModel(radioButtonModelSpecific);
        LNSwingUtilities.groupRadioButtons(new LNRadioButton[] { checkBoxAll, checkBoxSpecific });

        // Casts the current DOM root to Script, so this section requires a script root; its task
        // root becomes the root of the selectable tree.
        final TaskFolderRootElement rootElement = ((Script) context.getCurrentDOMSection().getCurrentDOMRoot())
                .getTaskRoot();

        final DOMTreeTableModel treeTableModel = new DOMTreeTableModel(rootElement);
        final DefaultTreeSelectionFieldModel treeSelectionFieldModel =
                new DefaultTreeSelectionFieldModel(treeTableModel, treeTableModel, new NodeFormatModel(), null, true);
        // An empty selection passes unchecked. Otherwise the last node of the path must be a
        // TaskableElement other than the task root itself, or a SelectionException with a user
        // message is thrown. For example, picking the root folder is rejected even if the root is
        // itself taskable.
        treeSelectionFieldModel.setSelectionValidator(path -> {
            if (path.isEmpty()) {
                return;
            }
            final AbstractDOMNode lastPathComponent = (AbstractDOMNode) path.getTreePath().getLastPathComponent();
            if (!(lastPathComponent instanceof TaskableElement) || lastPathComponent == rootElement) {
                throw new SelectionException(DE("Bitte wählen Sie eine Aufgabe oder einen Aufgabenordner!"));
            }
        });
        selectionField = new TreeSelectionField(treeSelectionFieldModel);
        selectionField.setPopupSizeController(new DefaultPopupSizeController());
        selectionField.setRenderer(new DefaultDomNodeTreeCellRenderer());
        // Activation here is balanced by deactivate in kill.
        selectionField.activate();

        // Seeds the field from the model's current taskToExecute value, converted into a path of
        // the tree model.
        final TreeSelectionFieldTreePath selectedTreePath =
                selectionField.getTreeSelectionFieldModel().toTreePath(model.get("taskToExecute"));
        selectionField.getTreeSelectionFieldModel().setSelection(selectedTreePath);
        // Only a selection with a non-null tree path is written back, so clearing the field leaves
        // the stored task unchanged.
        selectionField.getTreeSelectionFieldModel().addSelectionListener((c, selection) -> {
            final TreePath treePath = selection.getTreePath();
            if (treePath != null) {
                model.set("taskToExecute", treePath.getLastPathComponent());
            }
        });

        // The all-tasks button spans both columns of row 0, and row 1 holds the one-task button
        // beside the selection field.
        final FormLayout topButtonPanelLayout = FormLayout.createEmbeddedDefault(topButtonPanel);
        topButtonPanelLayout.add(0, 0, 2, 1, checkBoxAll);
        topButtonPanelLayout.add(0, 1, checkBoxSpecific);
        topButtonPanelLayout.add(1, 1, selectionField);
        topButtonPanelLayout.setVerticalGapBefore(checkBoxSpecific, FormGap.MINOR_GAP);

        // Gives the button the field's minimum height so the two line up in row 1.
        checkBoxSpecific.setMinimumHeightLike(selectionField);
        // Initial visibility mirrors the property, and the listener below keeps it in step
        // afterwards.
        selectionField.setVisible((Boolean) model.get("executeSpecificTask"));

        final MultiLineLabel infoLabel = new MultiLineLabel(
                DE("Wenn das Skript ausgeführt wird, wird nur die gewählte Aufgabe ausgeführt. Diese muss die Ausführung weiterer Aufgaben selbst steuern."));
        infoLabel.setVisible((Boolean) model.get("executeSpecificTask"));
        model.getPropertyChangeFacade().addPropertyChangeListener("executeSpecificTask", evt -> {
            final Boolean executeSpecificTask = (Boolean) model.get("executeSpecificTask");
            selectionField.setVisible(executeSpecificTask);
            infoLabel.setVisible(executeSpecificTask);
            // On switching back to all tasks, the hidden field is reset to whatever task the model
            // holds, so it shows that task when made visible again.
            if (!executeSpecificTask) {
                final TreeSelectionFieldTreePath selected =
                        selectionField.getTreeSelectionFieldModel().toTreePath(model.get("taskToExecute"));
                selectionField.getTreeSelectionFieldModel().setSelection(selected);
            }
        });

        final FormPanel formPanel = new FormPanel(true);
        final HelpDetailPanelTitleComponent helpComponent = new HelpDetailPanelTitleComponent(context);
        // Registers this section as the holder whose help ID the title component uses, which is
        // the one returned by getHelpID.
        helpComponent.currentHelpIDHolderChanged(this);

        // Row 0 holds the caption, the radio panel and the help component at the top right. Row 1
        // holds the info label, which spans columns 1 and 2.
        formPanel.add(0, 0, LNLabel.createCaption(DE("Skript ausführen:")), FormAlignment.LABEL_WEST);
        formPanel.add(1, 0, topButtonPanel);
        formPanel.add(2, 0, helpComponent.getJComponent(), FormAlignment.NORTHEAST);
        formPanel.add(1, 1, 2, 1, infoLabel, FormAlignment.HORIZONTAL_FILL);

        // Column 1 takes any spare width and is also the column allowed to shrink when space is
        // short.
        formPanel.addColToFillIfSpaceAvailable(1);
        formPanel.setColToCrunchIfNecessary(1, 20);
        addRow(formPanel, true);
    }
}
