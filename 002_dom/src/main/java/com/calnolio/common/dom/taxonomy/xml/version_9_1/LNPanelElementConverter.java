/*
 * Turns panel elements into taxonomy container elements. The classname is replaced and the other
 * attributes are copied. If the panel had no id, one is generated from its name in the context's
 * selected language plus a fresh UUID.
 */
package com.calnolio.common.dom.taxonomy.xml.version_9_1;

import com.calnolio.common.dom.base.node.DOMIdManager;
import com.calnolio.common.dom.base.xml.XMLTransformerUtil;
import com.calnolio.common.dom.taxonomy.xml.AbstractTaxonomyXMLElementConverter;
import com.calnolio.common.dom.taxonomy.xml.TaxonomyXMLTransformerContext;

import java.util.Iterator;
import java.util.Map.Entry;

import ln.base_data.DataUtils;
import ln.base_util.StringUtil;
import ln.base_util.Util;
import ln.xml.LNElement;

/**
 * Transforms the panel nodes into taxonomy container nodes
 * 
 *
 */
public class LNPanelElementConverter extends AbstractTaxonomyXMLElementConverter {

	/**
	 * Creates a new {@link LNPanelElementConverter}.
	 */
	public LNPanelElementConverter() {
		super("com.calnolio.dom.dashboard.elements.ui.LNPanelElement");
	}

	@Override
	protected void convertAttributesToNextVersion(LNElement oldElement, LNElement newElement, TaxonomyXMLTransformerContext context) {
		// Becomes true only when the old element already carries an id; that id is then copied as
		// is.
		boolean newAttributeSet = false;
		for (Iterator<Entry<String, String>> it = oldElement.getAttributes().entrySet().iterator(); it.hasNext();) {
			Entry<String, String> next = it.next();
			String key = next.getKey();
			if (Util.equals(key, "classname")) {
				newElement.setAttribute(key, "com.calnolio.dom.taxonomy.elements.TaxonomyContainerElement");
			} else {
				newElement.setAttribute(key, next.getValue());
			}
			if (Util.equals(key, "id")) {
				newAttributeSet = true;
			}

		}
		if (!newAttributeSet) {
			String name = XMLTransformerUtil.getNameFromAttributeMap(oldElement, context.getSelectedLanguage());

			// A panel with no name in the selected language falls back to "Container".
			if (StringUtil.isEmpty(name)) {
				name = "Container";
			}
			// The random UUID keeps generated ids distinct even for panels with equal names. The
			// combined text and the pattern string are passed to
			// DOMIdManager.getEnhancedIdentifier.
			newElement.setAttribute("id", DOMIdManager.getEnhancedIdentifier(name + "_" + DataUtils.createUUID().encode(), "[_|\\-|\\.|\\+|\\(|\\)]"));
		}
	}

}
