package com.calnolio.common.dom.dashboard.xml.version_2014_02;

import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.xml.version_2013_2.DefaultElementConverter;
import com.calnolio.common.dom.dashboard.xml.AbstractDashboardXMLTransformer;

/**
 * {@link XMLTransformer} for Code Version 2014.02
 *
 */
public class V2014_02_DashboardXMLTransformer extends AbstractDashboardXMLTransformer
{
    /**
     * Create new Object of this class
     */
    public V2014_02_DashboardXMLTransformer()
    {
        // Like 2013.12, this step registers no special converters and only moves the document to
        // version 2014.02.
        super(new DefaultElementConverter<>(), DOMVersion.V2014_02);
    }
}
