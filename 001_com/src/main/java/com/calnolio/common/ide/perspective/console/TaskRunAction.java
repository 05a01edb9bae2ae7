/*
 * Runs or debugs the task node currently focused in the IDE panel. The action tracks the panel's
 * current node and is enabled only while that node is a TaskNode. On execute it wraps the node in
 * a newly built TaskExecutionConfiguration and passes it to the perspective lookup that
 * configuration runs use, starting it in the mode given at construction. The inner configuration
 * is a VM-type configuration whose executable is the wrapped task and whose other answers are
 * fixed values.
 */
package com.calnolio.common.ide.perspective.console;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.AbstractIDEActionListener;
import com.calnolio.common.ide.execution.configuration.DefaultIDEExecutionConfiguration;
import com.calnolio.common.ide.execution.configuration.IDEExecutionConfiguration;
import com.calnolio.common.ide.execution.configuration.IDEExecutionConfigurationType;
import com.calnolio.common.ide.execution.configuration.TaskBasedIDEExecutionConfiguration;
import com.calnolio.common.ide.io.IDEFileHeader;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutable;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.structure.IDERootNode;
import com.calnolio.common.ide.nodes.tasks.TaskNode;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.shortcuts.AcceleratorCategory;
import com.calnolio.lisa.panelwidgets.PanelModel;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_data.text.Name;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class TaskRunAction extends AbstractIDEActionListener {
	
	private final boolean debugMode;
	
	public TaskRunAction(IDEContext context, String code, @NotNull Symbol icon, boolean debugMode) {
		super(context, code, icon);
		this.debugMode=debugMode;
		
		// The listener covers later node changes; the enabled state for the node that is already
		// current is set right after.
		context.getIDEPanel().propCurrentNode().addChangeListener((binding, oldValue, newValue) -> {
			setEnabled(newValue instanceof TaskNode);
			updateComponents();
		});
		setEnabled(context.getIDEPanel().propCurrentNode().get() instanceof TaskNode);
	}
	
	@Override
	@NotNull
	public final AcceleratorCategory getAcceleratorCategory() {
		return AcceleratorCategory.GENERAL;
	}
	
	@Override
	@NotNull
	public UIText getSubCategoryName() {
		return UIText.DE("Ausführen");
	}
	
	@Override
	protected void execute(ActionEvent e) {
		final IDENode currentNode = getIDEContext().getIDEPanel().propCurrentNode().get();
		// If the current node is not a task when the action fires, nothing happens.
		if (currentNode instanceof TaskNode) {
			TaskNode task = (TaskNode) currentNode;
			
			// A new configuration is built on each run, so whether an idle perspective is reused
			// depends on how matchesConfiguration compares it.
			IDEExecutionConfiguration c = new TaskExecutionConfiguration(task);
			ConfigurationRunAction.findOrCreatePerspective(getIDEContext(), c).start(debugMode);
		}
	}
	
	/**
	 * Non-static inner class: each instance wraps one task node and answers configuration queries
	 * from that node or from constants.
	 */
	class TaskExecutionConfiguration extends TaskBasedIDEExecutionConfiguration {
		private final TaskNode node;
		
		TaskExecutionConfiguration(TaskNode node) {
			super(IDEExecutionConfigurationType.VM);
			this.node=node;
		}
		
		@Override
		public UUID getID() {
			// Every task configuration reports the same NIL ID.
			return UUID.NIL;
		}
		
		@Override
		@Nullable
		public IDEExecutable getExecutable(NodeResolver resolver) {
			// The resolver is not consulted; the executable is the task node captured at
			// construction.
			return node;
		}
		
		@Override
		public boolean isValid() {
			// Together with isCompileBeforeRun, this makes every task run count as valid and be
			// compiled first.
			return true;
		}
		
		@Override
		public boolean isCompileBeforeRun() {
			return true;
		}
		
		@Override
		public ReadableDataMap<Text, Data> loadPropertyMap() {
			throw new UnsupportedOperationException("snh - not implemented yet: loadPropertyMap");
		}
		
		/**
		 * This node-kill callback and the node-change, key-change and header callbacks below do
		 * nothing, so the configuration keeps the task node it was built with.
		 */
		@Override
		public void nodeKilled(IDEContext context, IDENodeKillContext killContext) {
		
		}
		
		@Override
		public NodeClassSet getSupportedNodeClasses() {
			return null;
		}
		
		@Override
		@NotNull
		public Symbol getSymbol() {
			return Symbol.NIL;
		}
		
		@Override
		public IDEExecutionConfiguration createCopy(IDERootNode node, @NotNull NodeResolver resolver, PanelModel model, boolean reset) {
			return new DefaultIDEExecutionConfiguration(node, resolver, model, reset);
		}
		
		@Override
		public Name getName() {
			// The display name follows the task node's current name.
			return node.getName();
		}
		
		@Override
		@NotNull
		public String getVMOptions() {
			return "";
		}
		
		@Override
		public void nodeChanged(IDEContext context, @NotNull IDENode node, PropertyChangeEvent evt) {
		
		}
		
		@Override
		public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext changes) {
		
		}
		
		@Override
		public void fillFileHeaderData(IDEFileHeader header) {
		
		}
		
		/**
		 * Matches the type passed to the superclass constructor.
		 */
		@Override
		public IDEExecutionConfigurationType getType() {
			return IDEExecutionConfigurationType.VM;
		}
		
		@Override
		public void kill(NodeResolver resolver) {
		}
	}
}
