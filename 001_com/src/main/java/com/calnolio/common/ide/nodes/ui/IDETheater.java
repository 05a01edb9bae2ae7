package com.calnolio.common.ide.nodes.ui;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.NodeResolver;

import calnolio.api.dashboard.DashboardElement;
import calnolio.api.dashboard.TheaterDashboardElement;
import calnolio.api.dashboard.configuration.DashboardElementConfiguration;

/**
 * This Interface extends the DashboardElement and the TheaterDashboardElement
 * for use as a theater node in the IDE-environment.
 *
 */
public interface IDETheater<T extends DashboardElementConfiguration>
		extends IDENode, DashboardElement<T>, TheaterDashboardElement<T>
{
	/**
	 * The child stage node of this theater
	 *
	 * @param resolver the NodeResolver for getting references
	 * @return the child stage node
	 */
	public IDENode getChildrenStageNode(NodeResolver resolver);
}
