/*
 * Sets up stylesheet XML conversion for DOMVersion.V103, with a
 * DefaultStyleSheetXMLElementConverter as the only converter.
 */
package com.calnolio.common.dom.stylesheet.xml.version_103;

import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.stylesheet.xml.AbstractStyleSheetXMLTransformer;
import com.calnolio.common.dom.stylesheet.xml.DefaultStyleSheetXMLElementConverter;

/**
 * Stylesheet XML transformer for {@link DOMVersion#V103}.
 */

public class V103_StyleSheetXMLTransformer extends AbstractStyleSheetXMLTransformer {
    
    public V103_StyleSheetXMLTransformer() {
        // No converter is added after this call, so the default converter passed here handles all
        // conversion for this version.
        super(new DefaultStyleSheetXMLElementConverter(), DOMVersion.V103);
    }
    
}
