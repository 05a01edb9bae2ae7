/*
 * Rewrites cube folder elements to the taxonomy container folder class. The classname attribute
 * gets the new class name, and every other attribute is copied unchanged.
 */
package com.calnolio.common.dom.taxonomy.xml.version_9_1;

import com.calnolio.common.dom.taxonomy.xml.AbstractTaxonomyXMLElementConverter;
import com.calnolio.common.dom.taxonomy.xml.TaxonomyXMLTransformerContext;

import java.util.Iterator;
import java.util.Map.Entry;

import ln.base_util.Util;
import ln.xml.LNElement;

/**
 * Transforms the cube folder class name
 *
 */
public class CubeFolderElementConverter extends AbstractTaxonomyXMLElementConverter {

	/**
	 * Creates a new {@link CubeFolderElementConverter}.
	 */
	public CubeFolderElementConverter() {
		// The old cube folder class name is handed to the base converter.
		super("com.calnolio.dom.taxonomy.elements.CubeFolderElement");
	}

	@Override
	protected void convertAttributesToNextVersion(LNElement old, LNElement newE, TaxonomyXMLTransformerContext context) {
		// set the new class, all other attributes stay the same
		for (Iterator<Entry<String, String>> it = old.getAttributes().entrySet().iterator(); it.hasNext();) {
			Entry<String, String> next = it.next();
			String key = next.getKey();
			// Only the classname value changes. An element without a classname attribute is copied
			// without one, because the new name is written only when that key is met.
			if (Util.equals(key, "classname")) {
				newE.setAttribute(key, "com.calnolio.dom.taxonomy.elements.TaxonomyContainerFolderElement");
			} else {
				newE.setAttribute(key, next.getValue());
			}
		}
	}

}
