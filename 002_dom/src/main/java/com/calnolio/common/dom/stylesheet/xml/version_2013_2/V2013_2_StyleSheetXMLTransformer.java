/*
 * Sets up stylesheet XML conversion for DOMVersion.V2013_2, adding the class-name rewrite for
 * config elements to the default converter.
 */
package com.calnolio.common.dom.stylesheet.xml.version_2013_2;

import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.stylesheet.xml.AbstractStyleSheetXMLTransformer;
import com.calnolio.common.dom.stylesheet.xml.DefaultStyleSheetXMLElementConverter;

public class V2013_2_StyleSheetXMLTransformer extends AbstractStyleSheetXMLTransformer {

	public V2013_2_StyleSheetXMLTransformer() {
		super(new DefaultStyleSheetXMLElementConverter(), DOMVersion.V2013_2);
		// This must run after super has set up the transformer, so the config element converter is
		// registered on it alongside the default converter.
		addConverter(new ConfigElementClassNameConverter());
	}
}
