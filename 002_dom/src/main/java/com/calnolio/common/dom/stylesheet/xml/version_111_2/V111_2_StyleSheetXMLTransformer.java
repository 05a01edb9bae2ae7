/*
 * Sets up stylesheet XML conversion for DOMVersion.V111_4, with a
 * DefaultStyleSheetXMLElementConverter as the only converter.
 */
package com.calnolio.common.dom.stylesheet.xml.version_111_2;

import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.stylesheet.xml.AbstractStyleSheetXMLTransformer;
import com.calnolio.common.dom.stylesheet.xml.DefaultStyleSheetXMLElementConverter;

/**
 * Stylesheet XML transformer for {@link DOMVersion#V111_4}.
 */

public class V111_2_StyleSheetXMLTransformer extends AbstractStyleSheetXMLTransformer {
    
    public V111_2_StyleSheetXMLTransformer() {
        // The version constant passed here is V111_4, and it decides which version this
        // transformer is tied to, whatever the class and package are called.
        super(new DefaultStyleSheetXMLElementConverter(), DOMVersion.V111_4);
    }
}
