/*
 * Base for task nodes that act on one chosen timer node, held as a NodeReference restored by UUID
 * on import and written back under the same key on save. It listens for model events: if the
 * referenced timer is killed, the reference is cleared through an undoable property change. If the
 * timer's key changes, the reference is updated with a key-update action, and if the timer itself
 * changes, this node is revalidated. Validation requires the reference to resolve to a timer that
 * has a task element. Subclasses reach the timer through getTimerNode with a NodeResolver.
 */
package com.calnolio.common.ide.nodes.timer;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.NodeKeyUpdateAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractNodeReferencePropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.interfaces.RowBuilderConfigIDENode;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.tasks.AbstractTaskNode;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.tasks.TimerControlRowBuilder;
import com.calnolio.common.ide.validation.ValidationResult;

import java.beans.PropertyChangeEvent;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

/**
 * Base class of task nodes that control a timer node.
 */
public abstract class AbstractTimerControlNode extends AbstractTaskNode
		implements IDENodeListener, RowBuilderConfigIDENode {
    /**
     * A single row builder in a fixed-size list, shared by all instances and returned by
     * getRowBuilderList.
     */
    private static final List<RowBuilder> rowBuilderList = Arrays.asList(
            new TimerControlRowBuilder()
    );

	/**
	 * Built once and merged into the inherited set by getSupportedNodeClasses.
	 */
	private static final NodeClassSet timerNodeClassSet = NodeClassSet.of(TimerNode.class);

	public static final String PROPERTY_TIMER_NODE = "timerNodeUnderControl";

	/**
	 * Owned by this node and empty for a newly created node until a timer is chosen through the
	 * edit controller.
	 */
	private final NodeReference<TimerNode> timerNodeReference = new NodeReference<>(this);

	protected AbstractTimerControlNode(IDEContext ideContext, NewNodeConfigurationContainer nodeConf) {
		super(ideContext, nodeConf);
	}

	AbstractTimerControlNode(ImportHandler importHandler, final Map<String, Data> nodeMap) {
		super(importHandler, nodeMap);

		// Reads the timer's UUID stored under PROPERTY_TIMER_NODE in the imported map.
		timerNodeReference.initByUUID(importHandler, nodeMap, PROPERTY_TIMER_NODE, this);
	}

	public static void initEditControllerProperties() {
		AbstractTaskNode.initEditControllerProperties();

		// Ensures the edit controller has the operation that changes the timer reference for this
		// property.
		IDENodeEditController.ensurePropertyChangeOperation(new TimerNodeReferenceOperation());
	}

	@Override
	public void nodeKilled(IDEContext ctx, IDENodeKillContext nodeKilledContext) {
		super.nodeKilled(ctx, nodeKilledContext);

		// if a timer, which is under control, is killed,
		// set the timer under control to null
		if (timerNodeReference.pointsToNode(nodeKilledContext.getDashboardDataKey())) {
			// Setting the property to null clears the reference, so validation then reports that
			// no timer is chosen.
			ctx.getActionHandler().executeNowUndoAfterCurrentAction(ctx, new PropertyChangeAction(ctx, this,
					PROPERTY_TIMER_NODE, null));
		}
	}

	@Override
	public void nodeKeyChanged(IDEContext ideContext, IDENodeKeyChangeContext nodeKeyChangeContext) {
		super.nodeKeyChanged(ideContext, nodeKeyChangeContext);

		// The reference is matched against the old key, because the timer already carries its new
		// key when this runs.
		if (timerNodeReference.pointsToNode(nodeKeyChangeContext.getOldNodeKey())) {
			ideContext.getActionHandler().executeNowUndoAfterCurrentAction(ideContext, new NodeKeyUpdateAction(this,
					PROPERTY_TIMER_NODE, nodeKeyChangeContext));
		}
	}

	@Override
	public void nodeChanged(IDEContext ctx, @NotNull IDENode changedNode, PropertyChangeEvent evt) {
		super.nodeChanged(ctx, changedNode, evt);

		// Both tests are needed so that changes to other timers, or to non-timer nodes, do not
		// trigger revalidation of this node.
		if (changedNode instanceof TimerNode && timerNodeReference.pointsToNode(changedNode)) {
			ctx.getNodeManager().scheduleValidation(this);
		}
	}

	@Override
	public NodeClassSet getSupportedNodeClasses() {
		return NodeClassSet.of(super.getSupportedNodeClasses(), timerNodeClassSet);
	}

	@Override
	public @NotNull List<RowBuilder> getRowBuilderList() {
		return rowBuilderList;
	}

	@Override
	protected void fillInFurtherAdditionalProperties(Map<String, Data> props) {
		// Only the timer reference is written, under the same key the import constructor reads.
		timerNodeReference.fillPropertiesMap(PROPERTY_TIMER_NODE, props);
	}

	@Override
	protected void doFurtherValidation(ValidationResult result, IDEExternalAccessManager ideExternalAccessManager) {
		// There are two cases: an empty or unresolvable reference gives "choose a timer", and a
		// resolved timer without a task element gives "choose a valid timer".
		TimerNode timerNode = timerNodeReference.getNode(ideExternalAccessManager.getNodeResolver());

		if (timerNode == null) {
			result.error(UIText.DE("Bitte wählen Sie einen Timer!"));
		}
		else if (!timerNode.hasTaskElement()) {
			result.error(UIText.DE("Bitte wählen Sie einen gültigen Timer!"));
		}
	}

	/**
	 * May return null when the reference is empty or does not resolve, the same case validation
	 * reports.
	 */
	TimerNode getTimerNode(NodeResolver nodeResolver) {
		return timerNodeReference.getNode(nodeResolver);
	}

	/**
	 * Lets the shared reference operation reach this node's timer reference under
	 * PROPERTY_TIMER_NODE.
	 */
	private static class TimerNodeReferenceOperation
			extends AbstractNodeReferencePropertyChangeOperation<AbstractTimerControlNode, TimerNode> {

		TimerNodeReferenceOperation() {
			super(PROPERTY_TIMER_NODE);
		}

		@Override
		public NodeReference<TimerNode> getNodeReference(NodeResolver nodeResolver, AbstractTimerControlNode self) {
			return self.timerNodeReference;
		}
	}
}
