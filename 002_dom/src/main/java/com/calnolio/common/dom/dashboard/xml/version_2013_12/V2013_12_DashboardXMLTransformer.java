package com.calnolio.common.dom.dashboard.xml.version_2013_12;

import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.xml.version_2013_2.DefaultElementConverter;
import com.calnolio.common.dom.dashboard.xml.AbstractDashboardXMLTransformer;

/**
 * {@link XMLTransformer} for Code Version 2013.12
 *
 */
public class V2013_12_DashboardXMLTransformer extends AbstractDashboardXMLTransformer{

    /**
     * Create new Object of this class
     */
    public V2013_12_DashboardXMLTransformer()
    {
        // Uses the plain default converter with no extra element converters, so only the version
        // tag changes when passing through this step.
        super(new DefaultElementConverter<>(), DOMVersion.V2013_12);
    }
}
