/*
 * Sets up stylesheet XML conversion for DOMVersion.V2013_12, with a
 * DefaultStyleSheetXMLElementConverter as the only converter.
 */
package com.calnolio.common.dom.stylesheet.xml.version_2013_12;

import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.stylesheet.xml.AbstractStyleSheetXMLTransformer;
import com.calnolio.common.dom.stylesheet.xml.DefaultStyleSheetXMLElementConverter;

/**
 * Stylesheet XML transformer for {@link DOMVersion#V2013_12}.
 */

public class V2013_12_StyleSheetXMLTransformer extends AbstractStyleSheetXMLTransformer {

    public V2013_12_StyleSheetXMLTransformer() {
        // No converter is added after this call, so the default converter passed here handles all
        // conversion for this version.
        super(new DefaultStyleSheetXMLElementConverter(), DOMVersion.V2013_12);
    }
}
