/*
 * Sets up stylesheet XML conversion for DOMVersion.V105, with a
 * DefaultStyleSheetXMLElementConverter as the only converter.
 */
package com.calnolio.common.dom.stylesheet.xml.version_105;

import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.stylesheet.xml.AbstractStyleSheetXMLTransformer;
import com.calnolio.common.dom.stylesheet.xml.DefaultStyleSheetXMLElementConverter;

/**
 * Stylesheet XML transformer for {@link DOMVersion#V105}.
 */

public class V105_StyleSheetXMLTransformer extends AbstractStyleSheetXMLTransformer {
    
    public V105_StyleSheetXMLTransformer() {
        // No converter is added after this call, so the default converter passed here handles all
        // conversion for this version.
        super(new DefaultStyleSheetXMLElementConverter(), DOMVersion.V105);
    }
}
