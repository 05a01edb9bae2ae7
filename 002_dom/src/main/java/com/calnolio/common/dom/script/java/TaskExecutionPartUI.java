/*
 * Detail panel for choosing which task element a task execution part runs, using a tree selection
 * field over the script's task root. updateContent activates the field and preselects the part's
 * current element, and updateInputs deactivates the field. Every property change event writes the
 * current selection back to the part through updateOutputs.
 */
package com.calnolio.common.dom.script.java;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMTreeTableModel;
import com.calnolio.common.dom.base.section.DefaultDomNodeTreeCellRenderer;
import com.calnolio.common.dom.dashboard.sections.TaskElementSelectionFieldModel;
import com.calnolio.common.dom.script.elements.tasks.TaskableElement;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.DefaultPopupSizeController;
import com.calnolio.lisa.widgets.combobox.TreeSelectionField;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.tree.TreePath;

import ln.base_data.i18n.UIText;

public class TaskExecutionPartUI extends AbstractPartPanel implements PropertyChangeListener
{
	private TaskElementSelectionFieldModel selectionModel;
	private TreeSelectionField selectionField;
	private TaskExecutionPart part;
	
	public TaskExecutionPartUI(DOMUIContext pCtx, TaskExecutionPart pPart)
	{
		super(pCtx, pPart);
		part = pPart;
		
		buildLayout();
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		updateOutputs();
	}
	
	
	@Override
	void updateContent()
	{
		selectionField.activate();
		// A selection is made only for a non-null task element; otherwise the field keeps its
		// existing selection.
		if(part.getTaskElement() != null)
		{
			TreePath taskPath = selectionModel.getTableModel().getPath(part.getTaskElement());
			selectionModel.setSelection(new TreeSelectionFieldTreePath(0, taskPath));
		}
	}

	@Override
	void updateInputs()
	{
		selectionField.deactivate();
	}

	@Override
	void updateOutputs()
	{
		// The last component of the selected path is cast to TaskableElement and passed on;
		// setTaskElement ignores it when it equals the current element.
		TreePath path = selectionModel.getSelection().getTreePath();
		part.setTaskElement(getUiContext(), (TaskableElement) path.getLastPathComponent());
	}
	
	private void buildLayout()
	{
		// The tree model is built once from the task root at construction and serves every later
		// updateContent.
		selectionModel = new TaskElementSelectionFieldModel(new DOMTreeTableModel(part.getScript().getTaskRoot()));
		
		selectionField = new TreeSelectionField(selectionModel);
		selectionField.setPopupSizeController(new DefaultPopupSizeController());
		selectionField.setRenderer(new DefaultDomNodeTreeCellRenderer());
		
		getTopPanel().add(0, 0, LNLabel.createCaption(UIText.DE("Ausf\u00fchren der Aufgabe:")));
		getTopPanel().add(1, 0, selectionField);
	}
}
