/*
 * Shows one node's detail panel, without child-node tabs, as a perspective whose default location
 * is a dialog. The constructor builds the detail panel and makes it fill this panel. It also
 * registers a listener on the panel's node. When the node is killed or the close action runs,
 * close() removes that listener, releases the detail panel and deregisters this perspective from
 * the IDE panel. shutdown() does the same cleanup but does not deregister. The perspective is
 * never restored and has no show action or default accelerators.
 */
package com.calnolio.common.ide.perspective;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.perspective.PerspectivePane;
import com.calnolio.lisa.widgets.perspective.PerspectivePaneModel;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;

import ln.base_data.Data;

import org.jetbrains.annotations.NotNull;

public class IDEAnchoredDetailPanelPerspective extends InnerFormPanel implements IDEPerspective {

	private final static NodeClassSet supportedNodeClasses = NodeClassSet.of(IDENode.class);

	private final IDEDetailPanel detailPanel;
	private final IDEContext context;
	/**
	 * Only kill events matter: a killed node closes the whole perspective, while change and
	 * key-change events are ignored. The constructor registers this listener and
	 * unregisterListeners removes it.
	 */
	private IDENodeListener nodeListener = new IDENodeListener() {
		@Override public void nodeKilled(IDEContext context, IDENodeKillContext nodeKillContext) {
			close();
		}
		@Override public void nodeChanged(IDEContext context, @NotNull IDENode node, PropertyChangeEvent evt) {}
		@Override public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext nodeKeyChangeContext) {}
		@Override public NodeClassSet getSupportedNodeClasses() {
			return supportedNodeClasses;
		}
	};

	public IDEAnchoredDetailPanelPerspective(IDEContext context, AbstractIDENode ideNode) {
		this.context = context;
		this.detailPanel = new IDEDetailPanel(context, ideNode, false);

		FormLayout layout = FormLayout.createEmbeddedDefault(this);
		layout.add(0, 0, detailPanel, FormAlignment.BOTH_FILL);
		layout.addColumnToFillIfSpaceAvailable(0);
		layout.addRowToFillIfSpaceAvailable(0);

		// Registered on detailPanel.getIDENode(), which is the node passed to the constructor.
		// unregisterListeners deregisters through the same call, so registration and removal
		// always target the same node.
		detailPanel.getIDENode().registerIDENodeListener(nodeListener);
		LNSwingUtilities.updateUsability(detailPanel, detailPanel, true);
	}

	@Override public void initIDEPerspective(IDEContext aIDEContext) {
	}

	@Override public void shutdown() {
		unregisterListeners();
	}

	@Override public void refresh() {
	}

	@Override public LNPanel getComponent() {
		return this;
	}

	@Override public @NotNull Data getPerspectiveTitle() {
		return detailPanel.getIDENode().getNodeName();
	}

	/**
	 * The returned action runs close(), the same path a node kill takes, so closing by hand and
	 * closing on node removal clean up identically.
	 */
	public Action createCloseAction(PerspectivePane perspectivePane) {
		return new AbstractAction() {
			@Override public void actionPerformed(ActionEvent e) {
				close();
			}
		};
	}

	@Override public String getShowActionID() {
		return null;
	}

	@Override public List<LNKeyStroke> getDefaultAccelerators() {
		return Collections.emptyList();
	}

	@Override public PerspectivePaneModel.Location getDefaultLocation() {
		return PerspectivePaneModel.Location.DIALOG;
	}

	public IDENode getIDENode() {
		return detailPanel.getIDENode();
	}

	@Override public IDEContext getUIContext() {
		return context;
	}

	@Override public boolean shouldBeRestored() {
		return false;
	}

	/**
	 * Listener cleanup runs before deregistration, so a perspective that has been removed from the
	 * IDE panel no longer reacts to events of its node.
	 */
	private void close() {
		unregisterListeners();
		context.getIDEPanel().deregisterPerspective(IDEAnchoredDetailPanelPerspective.this);
	}

	/**
	 * Besides removing the kill listener, this releases the detail panel, which drops its own
	 * listeners and deactivates its tabs. Both shutdown() and close() end up here.
	 */
	private void unregisterListeners() {
		detailPanel.getIDENode().deregisterIDENodeListener(nodeListener);
		detailPanel.release();
	}
}
