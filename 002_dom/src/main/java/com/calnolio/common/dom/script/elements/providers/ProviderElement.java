/*
 * Serves as the abstract base for pipeline entries that supply rows: each subclass builds its
 * runtime DataRowProvider in createDataRowProvider. This class fixes the context-menu actions for
 * such nodes, defaults the output type to USER_DEFINED and turns updateConfig into a no-op for its
 * subclasses.
 */
package com.calnolio.common.dom.script.elements.providers;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.script.ScriptDesignerUserActions;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineEntryElement;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.useraction.AbstractUserAction;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import ln.source.api.ScriptExecutionException;
import ln.xml.LNElement;

public abstract class ProviderElement extends PipelineEntryElement {

	protected ProviderElement() {
		// With no argument the output type defaults to USER_DEFINED.
		this(OutputType.USER_DEFINED);
	}

	protected ProviderElement(OutputType outputType) {
		super(outputType);
	}

	protected ProviderElement(DOMImportExportHandler importExportHandler, LNElement elem) {
		super(importExportHandler, elem);
	}

	public abstract DataRowProvider createDataRowProvider(ProcessLogger processLogger, ClassLoader taskClassLoader, DOMVariableDataProvider variableProvider) throws ScriptExecutionException;

	@Override
	protected <T extends PipelineEntryElement> UserActionList doGetUserActionList(T node, DOMExplorerDetailSection section) {
		UserActionList actionList = new UserActionList();
		AbstractDOMNode parent = getParent();
		// Cut and delete are allowed only for a node with no parent or one that is its parent's
		// only child; for example, under a parent with two children both are disabled while copy
		// stays enabled.
		boolean canBeKilled = parent == null || parent.getChildren().size() == 1;
		// Only the action built with true is gated by canBeKilled; the one built with false below
		// is always enabled.
		AbstractUserAction action = new DOMUserActions.CutOrCopyNodeUserAction(section, node, true);
		action.setEnabled(canBeKilled);
		actionList.add(action);
		actionList.add(new DOMUserActions.CutOrCopyNodeUserAction(section, node, false));

		action = new DOMUserActions.DeleteNodeUserAction(section, node);
		action.setEnabled(canBeKilled);
		actionList.add(action);

		actionList.addSeparator();
		actionList.add(new DOMUserActions.RenameUserAction(section, node));

		actionList.addSeparator();
		actionList.add(new ScriptDesignerUserActions.ToggleDebugStateUserAction(section, node));

		return actionList;
	}

	@Override
	protected void updateConfig(DOMExecutionContext ctx) { }

}
