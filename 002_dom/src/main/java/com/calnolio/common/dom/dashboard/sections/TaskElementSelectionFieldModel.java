/*
 * Tree selection model for tasks, backed by a DOM tree table model that serves both tree-related
 * constructor arguments. Its validator accepts an empty path, so a selection can be cleared. A
 * non-empty path whose last node is not a TaskableElement is rejected with a SelectionException
 * carrying a German prompt to pick a task or task folder. The backing tree table model stays
 * available through getTableModel.
 */
package com.calnolio.common.dom.dashboard.sections;

import com.calnolio.common.dom.base.detailpanel.DOMTreeTableModel;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.script.elements.tasks.TaskableElement;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.combobox.DefaultTreeSelectionFieldModel;
import com.calnolio.lisa.widgets.treetable.NodeFormatModel;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

public class TaskElementSelectionFieldModel extends DefaultTreeSelectionFieldModel
{
    private final DOMTreeTableModel treeTableModel;

    public TaskElementSelectionFieldModel(DOMTreeTableModel treeTableModel)
    {
        super(treeTableModel, treeTableModel, new NodeFormatModel(), null, true);
        this.treeTableModel = treeTableModel;

        setSelectionValidator(path -> {
            // An empty path skips the check and is accepted.
            if (!path.isEmpty())
            {
                // Only the last node of the path is checked; its ancestors can be of any type.
                AbstractDOMNode selectedNode = (AbstractDOMNode) path.getTreePath().getLastPathComponent();
                if (!(selectedNode instanceof TaskableElement))
                {
                    throw new SelectionException(UIText.DE("Bitte wählen Sie eine Aufgabe oder einen Aufgabenordner!"));
                }
            }
        });
    }

    public DOMTreeTableModel getTableModel()
    {
        return treeTableModel;
    }
}
