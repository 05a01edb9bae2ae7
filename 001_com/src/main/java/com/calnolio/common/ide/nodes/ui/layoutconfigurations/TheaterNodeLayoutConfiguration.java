/*
 * Lays out a theater node as a container with scene references switched off. The first two
 * constructors fix the container look and feel to STANDARD, while the unmarshalling constructor
 * leaves it to the superclass and the data map. getStageDashboardKey finds the theater's stage
 * child through the node resolver of the dashboard panel config and returns that stage's data key.
 * isUseSceneReference reports false, and getInitialSceneReference always throws.
 */
package com.calnolio.common.ide.nodes.ui.layoutconfigurations;

import com.calnolio.common.ide.dashboard.BasicDashboardPanelConfig;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.ui.elements.AbstractLayoutableIDENode;
import com.calnolio.common.ide.nodes.ui.elements.IDEStageNode;
import com.calnolio.common.ide.nodes.ui.elements.IDETheaterNode;

import java.util.Map;

import ln.base_data.Data;

import calnolio.api.dashboard.DashboardElement;
import calnolio.api.dashboard.DashboardPanel;
import calnolio.api.dashboard.configuration.SceneConfiguration;
import calnolio.api.dashboard.configuration.SwingContainerConfiguration;
import calnolio.api.dashboard.configuration.SwingTheaterConfiguration;
import calnolio.api.dashboard.configuration.TextType;
import calnolio.api.dashboard.context.DashboardContext;
import calnolio.api.dashboard.data.DashboardDataKey;

import org.jetbrains.annotations.NotNull;

public class TheaterNodeLayoutConfiguration extends ContainerNodeLayoutConfiguration implements
        SwingTheaterConfiguration {

	/**
	 * Constructor.
	 *
	 * @param	owner
	 *			the owner of the configuration.
	 */
	public TheaterNodeLayoutConfiguration(@NotNull AbstractLayoutableIDENode owner) {
		super(owner, SwingContainerConfiguration.ContainerLookAndFeelType.STANDARD);
		// Java runs the super call first, so the owner type is checked only afterwards. With
		// assertions disabled, a non-theater owner gets through here and fails later with a
		// ClassCastException in getStageDashboardKey.
		assert owner instanceof IDETheaterNode;
	}

	/**
	 * Constructor.
	 *
	 * @param	owner
	 *			the owner of the configuration.
	 * @param	rootNodeText
	 *			the text type.
	 */
	protected TheaterNodeLayoutConfiguration(
	        @NotNull AbstractLayoutableIDENode owner, @NotNull TextType rootNodeText) {
		super(owner, rootNodeText, SwingContainerConfiguration.ContainerLookAndFeelType.STANDARD);
		assert owner instanceof IDETheaterNode;
	}

	/**
	 * Constructor (for unmarshalling).
	 *
	 * @param	owner
	 *			the owner of the configuration.
	 * @param	importHandler
	 *			the import handler.
	 * @param	dataMap
	 *			the data map.
	 */
	public TheaterNodeLayoutConfiguration(@NotNull AbstractLayoutableIDENode owner,
	        ImportHandler importHandler, Map<String, Data> dataMap) {
		super(owner, importHandler, dataMap);
		assert owner instanceof IDETheaterNode;
	}

	/**
	 * The panel config must be a BasicDashboardPanelConfig, or the cast throws. The owner must be
	 * an IDETheaterNode for the cast on the next step.
	 */
	public DashboardDataKey getStageDashboardKey(DashboardPanel.DashboardPanelConfig dashboardPanelConfig) {
		NodeResolver resolver =
		        ((BasicDashboardPanelConfig) dashboardPanelConfig).getNodeResolver();
		IDEStageNode currentStageNode = ((IDETheaterNode) getOwner()).getChildrenStageNode(resolver);
		// A theater without a stage child stops here only when assertions are enabled. Otherwise
		// the next line throws a NullPointerException.
		assert currentStageNode != null;
		return currentStageNode.createDashboardDataKey();
	}

	/**
	 * This is paired with getInitialSceneReference, which throws. A subclass returning true here
	 * would also have to override that method.
	 */
	@Override
	public boolean isUseSceneReference() {
		return false;
	}

	@Override
	public DashboardElement<? extends SceneConfiguration> getInitialSceneReference(
	        DashboardContext dashboardContext) {
		throw new UnsupportedOperationException("unsupported in default layout configuration");
	}
}
