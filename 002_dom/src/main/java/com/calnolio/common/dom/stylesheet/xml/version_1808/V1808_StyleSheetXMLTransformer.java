/*
 * Sets up stylesheet XML conversion for DOMVersion.V1808, and uses the shared
 * DefaultElementConverter from the base version_9_1 package.
 */
package com.calnolio.common.dom.stylesheet.xml.version_1808;

import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.xml.version_9_1.DefaultElementConverter;
import com.calnolio.common.dom.stylesheet.xml.AbstractStyleSheetXMLTransformer;

/**
 * Stylesheet XML transformer for {@link DOMVersion#V1808}.
 */

public class V1808_StyleSheetXMLTransformer extends AbstractStyleSheetXMLTransformer {

	public V1808_StyleSheetXMLTransformer() {
		// The diamond operator lets the compiler infer the converter's type argument from the
		// superclass constructor.
		super(new DefaultElementConverter<>(), DOMVersion.V1808);
	}
}
