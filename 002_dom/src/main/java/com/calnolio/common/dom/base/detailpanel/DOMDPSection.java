package com.calnolio.common.dom.base.detailpanel;

import com.calnolio.common.dom.base.section.DOMNavigationPoint;

import ln.ui_x.XComponent;

import org.jetbrains.annotations.NotNull;

/**
 * Form panel for showing the details of a certain node type
 * for the purpose of either viewing or editing the data of
 * the node inside the DOM detail panel.
 * 
 */
public interface DOMDPSection {

	/**
	 * Destroys this section and deregisters it from any model
	 * or other event sources.
	 */
	void kill();

	/**
	 * @return the GUI component corresponding to the panel.
	 */
	XComponent getComponent();

	/**
	 * Navigates within this detail panel section to the specified point.
	 * 
	 * @param navigationPoint
	 *            the point to navigate to.
	 */
	void navigateTo(DOMNavigationPoint navigationPoint);

	/**
	 * @return the model for this DP section.
	 */
	@NotNull
	DOMDPSectionModel getDPSectionModel();

}
