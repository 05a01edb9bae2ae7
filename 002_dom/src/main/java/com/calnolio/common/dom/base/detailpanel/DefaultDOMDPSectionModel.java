/*
 * Panel model that reads and writes values through the current node's edit controller, keyed by
 * property names. Writes run only on the Swing event thread and fire a change event for each key
 * the controller reports as changed. Forced properties are always written and re-fired, even when
 * the value is unchanged.
 */
package com.calnolio.common.dom.base.detailpanel;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.lisa.panelwidgets.AbstractPanelModel;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import javax.swing.SwingUtilities;

import ln.base_util.Util;

/**
 * Default implementation of {@link DOMDPSectionModel}.
 */
public class DefaultDOMDPSectionModel extends AbstractPanelModel implements DOMDPSectionModel {

	private final DOMExplorerDetailSection detailSection;
	private final DOMEditController editController;
	private final AbstractDOMNode currentNode;

	public DefaultDOMDPSectionModel(DOMExplorerDetailSection detailSection, AbstractDOMNode currentNode) {
		this.detailSection = detailSection;
		this.currentNode = currentNode;
		// The edit controller is taken from the node once here, and all later reads and writes use
		// it.
		this.editController = currentNode.getEditController();
	}

	@Override
	public final void set(String key, Object value) {
		// Called off the event thread, the write is queued and set returns before it happens.
		// Queued writes still run in the order they were requested.
		if (LNSwingUtilities.isEventDispatchThread()) {
			Object oldValue = get(key);
			// For non-forced keys, an equal value skips the write and fires no event. For example,
			// setting keyElementName to "A" when it is already "A" does nothing.
			if (editController.isForcedProperty(key) || valuesDiffer(key, oldValue, value)) {
				// The controller returns every key its write affected, and each one fires a
				// change, not only the key that was set.
				for (String k : editController.setValue(detailSection.getUIContext(), key, value)) {
					super.firePropertyChange(k);
				}
			}
		} else {
			SwingUtilities.invokeLater(() -> set(key, value));
		}
	}

	@Override
	public final Object get(String key) {
		// Every read goes to the edit controller; nothing is cached here.
		return editController.getValue(detailSection.getUIContext(), key);
	}

	@Override
	public AbstractDOMNode getCurrentNode() {
		return currentNode;
	}

	/**
	 * For forced properties, the current value is set again through the edit controller
	 * and a change is fired for every property it reports as changed.
	 */
	@Override
	public void firePropertyChange(String propertyName) {
		if (editController.isForcedProperty(propertyName)) {
			for (String key : getEditController().setValue(getDetailSection().getUIContext(), propertyName, get(propertyName))) {
				super.firePropertyChange(key);
			}
		} else {
			super.firePropertyChange(propertyName);
		}
	}

	protected DOMEditController getEditController() {
		return editController;
	}

	private boolean valuesDiffer(String key, Object oldValue, Object newValue) {
		return !Util.equals(oldValue, newValue);
	}

	private DOMExplorerDetailSection getDetailSection() {
		return detailSection;
	}
}
