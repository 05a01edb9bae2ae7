/*
 * Sets up stylesheet XML conversion for DOMVersion.V1806_0, and uses a
 * V1801RootFolderNameConverter in place of the default stylesheet converter.
 */
package com.calnolio.common.dom.stylesheet.xml.version_1801;

import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.xml.version_1801.V1801RootFolderNameConverter;
import com.calnolio.common.dom.stylesheet.xml.AbstractStyleSheetXMLTransformer;

/**
 * Stylesheet XML transformer for {@link DOMVersion#V1806_0}.
 */

public class V1801_StyleSheetXMLTransformer extends AbstractStyleSheetXMLTransformer {

	public V1801_StyleSheetXMLTransformer() {
		// The diamond operator lets the compiler infer the converter's type argument from the
		// parameter of the superclass constructor.
		super(new V1801RootFolderNameConverter<>(), DOMVersion.V1806_0);
	}
}
