/*
 * Bridges the IDE panel's current node to the navigation framework. Navigation points are built
 * from a node's UUID. Navigating back resolves that UUID in the current project and selects the
 * node on the panel. Every change of the panel's current node is reported to the navigation
 * manager, so selecting a node by hand is also recorded.
 */
package com.calnolio.common.ide;

import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.lisa.applicationframe.navigation.AbstractNavigationController;
import com.calnolio.lisa.applicationframe.navigation.InternalNavigationPoint;
import com.calnolio.lisa.applicationframe.navigation.NavigationException;
import com.calnolio.lisa.applicationframe.navigation.NavigationObserver;

import ln.base_data.DataUtils;
import ln.base_data.text.Text;

public class IDENavigationController extends AbstractNavigationController {
	
	private final IDEPanel panel;
	private final String historyKey;
	private final IDEContext context;

	public IDENavigationController(IDEContext context) {
		super(context.getUiContainer());
		this.context = context;
		this.panel = context.getIDEPanel();
		// A fresh random UUID per controller instance, so each controller gets its own history
		// key.
		this.historyKey = DataUtils.createUUID().encode();
		this.panel.propCurrentNode().addChangeListener((o, oV, nV) -> {
			context.getNavigationManager().navigationPerformed(getCurrentNavigationPoint());
		});
	}

	@Override
	public void navigateTo(InternalNavigationPoint internalNavigationPoint, NavigationObserver navigationObserver) {
		IDENavigationPoint iNP = (IDENavigationPoint) internalNavigationPoint;
		final IDENode node = NodeResolver.findNodeCurrentProject(context, iNP.getElementID());

		if (node != null) {
			panel.propCurrentNode().set(node);
			// Re-reads the property after setting it; if it then holds a different node, the
			// navigation is reported as aborted rather than succeeded.
			if (this.panel.propCurrentNode().get().equals(node)) {
				navigationObserver.navigationSucceeded();
			} else {
				navigationObserver.navigationExceptionOccurred(NavigationException.aborted(internalNavigationPoint));
			}
		} else {
			navigationObserver.navigationExceptionOccurred(NavigationException.invalid(Text.valueOf("node not found")));
		}
	}

	@Override
	public InternalNavigationPoint getCurrentNavigationPoint() {
		return getNavigationPoint(panel.propCurrentNode().get());
	}

	@Override
	public InternalNavigationPoint getNavigationPoint(Object navigationObject) {
		// With no current node there is no navigation point; any other object must be an
		// AbstractIDENode or the cast fails.
		if (navigationObject == null) return null;
		return new IDENavigationPoint(((AbstractIDENode) navigationObject).getUUID(), this.context);
	}

	@Override
	public String getHistoryKey() {
		return this.historyKey;
	}
}
