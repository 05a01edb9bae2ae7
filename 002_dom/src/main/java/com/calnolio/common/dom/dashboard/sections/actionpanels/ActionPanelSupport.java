package com.calnolio.common.dom.dashboard.sections.actionpanels;

import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Helpers of the panels of the action tab.
 */
final class ActionPanelSupport {

	private ActionPanelSupport() {
	}

	/**
	 * Registers the listener for the key of the section model and calls it once right away with
	 * the current value as new value, so a panel starts in the state the model is in.
	 */
	static void addPropertyListener(DOMDPSectionModel model, String key, PropertyChangeListener listener) {
		listener.propertyChange(new PropertyChangeEvent(model, key, null, model.get(key)));
		model.getPropertyChangeFacade().addPropertyChangeListener(key, listener);
	}
}
