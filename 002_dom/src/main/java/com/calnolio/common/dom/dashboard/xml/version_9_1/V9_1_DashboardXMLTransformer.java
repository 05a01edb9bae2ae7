/*
 * Sets up the 9.1 dashboard transformer. The base class gets the 9.1 default element converter and
 * DOMVersion.V9_1, and four specific converters are registered for actions, panels, the dashboard
 * root and the formatting root. getNextTransformer chains the upgrade on to the 2013.2 dashboard
 * transformer.
 */
package com.calnolio.common.dom.dashboard.xml.version_9_1;

import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.xml.XMLTransformer;
import com.calnolio.common.dom.base.xml.XMLTransformerResult;
import com.calnolio.common.dom.base.xml.version_9_1.DefaultElementConverter;
import com.calnolio.common.dom.dashboard.xml.AbstractDashboardXMLTransformer;
import com.calnolio.common.dom.dashboard.xml.version_2013_2.V2013_2_DashboardXMLTransformer;
import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;
import com.calnolio.common.dom.script.xml.version_2013_2.ActionElementConverter;
import com.calnolio.common.dom.script.xml.version_9_2.FormattingRootElementConverter;
import com.calnolio.common.dom.script.xml.version_9_2.PanelConverter;

/**
 * {@link XMLTransformer} for Code Version 9.1
 *
 */
public class V9_1_DashboardXMLTransformer extends AbstractDashboardXMLTransformer
{
	/**
	 * Create new Object of this class
	 */
    public V9_1_DashboardXMLTransformer()
    {
        super(new DefaultElementConverter<>(), DOMVersion.V9_1);
        addConverter(new ActionElementConverter());
        addConverter(new PanelConverter(PanelConverter.PreviousPanelType.Dashboard));
        // DashboardConverter adds the timer, data type and formatting roots to the dashboard's
        // children on upgrade.
        addConverter(new DashboardConverter());
        addConverter(new FormattingRootElementConverter());
    }

    @SuppressWarnings("unchecked")
    @Override
    public XMLTransformer<XMLTransformerResult, ScriptXMLTransformerContext> getNextTransformer()
    {
        // A new 2013.2 transformer is built on each call.
        return new V2013_2_DashboardXMLTransformer();
    }
}
