package com.calnolio.common.dom.stylesheet.xml.version_2014_02;

import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.stylesheet.xml.AbstractStyleSheetXMLTransformer;
import com.calnolio.common.dom.stylesheet.xml.DefaultStyleSheetXMLElementConverter;

/**
 * Stylesheet XML transformer for {@link DOMVersion#V2014_02}.
 */

public class V2014_02_StyleSheetXMLTransformer extends AbstractStyleSheetXMLTransformer {

    public V2014_02_StyleSheetXMLTransformer() {
        super(new DefaultStyleSheetXMLElementConverter(), DOMVersion.V2014_02);
    }
}
