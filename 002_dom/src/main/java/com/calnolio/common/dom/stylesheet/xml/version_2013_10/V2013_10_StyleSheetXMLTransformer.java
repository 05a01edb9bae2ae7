/*
 * Sets up stylesheet XML conversion for DOMVersion.V2013_10, and uses a
 * MoveClassXMLElementConverter in place of the default stylesheet converter.
 */
package com.calnolio.common.dom.stylesheet.xml.version_2013_10;

import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.xml.version_2013_10.MoveClassXMLElementConverter;
import com.calnolio.common.dom.stylesheet.xml.AbstractStyleSheetXMLTransformer;

/**
 * Stylesheet XML transformer for {@link DOMVersion#V2013_10}.
 */

public class V2013_10_StyleSheetXMLTransformer extends AbstractStyleSheetXMLTransformer {

    public V2013_10_StyleSheetXMLTransformer() {
        // The diamond operator lets the compiler infer the converter's type argument from the
        // superclass constructor.
        super(new MoveClassXMLElementConverter<>(), DOMVersion.V2013_10);
    }
}
