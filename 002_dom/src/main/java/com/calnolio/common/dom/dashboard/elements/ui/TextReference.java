package com.calnolio.common.dom.dashboard.elements.ui;

import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.common.dom.base.node.DOMNodeListener;

import java.util.List;

import ln.base_data.Data;

/**
 * An element whose value can be shown as the text of another dashboard element (title, caption,
 * tooltip, text, radio button text or component state). The layout configuration stores the
 * reference by element ID and listens to it, so a reference is always a listenable DOM node.
 */
public interface TextReference extends DOMNode, DOMNodeListener.Subject {

	/**
	 * @return true if the referenced value is a single-line text, the only kind a text reference
	 *         may point to
	 */
	boolean isSingleLineTextDataType();

	/**
	 * Adds a message to the list if this element cannot serve as text reference.
	 */
	void validateTextReference(List<Data> errors);
}
