/*
 * Builds the dashboard transformer for version 2013.2 by handing the base class an
 * attribute-copying converter and that version, then registering a fixed set of element
 * converters, most of them from the script transformer packages, for actions, panels, scripts,
 * style sheet classes, colour properties, inputs, script tables, data types, JDBC tables and
 * report, insert and load transformers.
 */
package com.calnolio.common.dom.dashboard.xml.version_2013_2;

import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.dashboard.xml.AbstractDashboardXMLTransformer;
import com.calnolio.common.dom.script.xml.version_2013_2.ActionElementConverter;
import com.calnolio.common.dom.script.xml.version_2013_2.DataTypeRootConverter;
import com.calnolio.common.dom.script.xml.version_2013_2.JDBCCreateTableElementConverter;
import com.calnolio.common.dom.script.xml.version_2013_2.JDBCDataModelTableElementConverter;
import com.calnolio.common.dom.script.xml.version_2013_2.ReportAndInsertAndLoadTransformerElementConverter;
import com.calnolio.common.dom.script.xml.version_2013_2.ScriptConverter;
import com.calnolio.common.dom.script.xml.version_2013_2.StyleSheetClassConverter;
import com.calnolio.common.dom.script.xml.version_2013_2.V2013_2_ColorPropertyConverter;
import com.calnolio.common.dom.script.xml.version_2013_2.V2013_2_InputElementConverter;
import com.calnolio.common.dom.script.xml.version_2013_2.V2013_2_ScriptTableElementConverter;
import com.calnolio.common.dom.script.xml.version_9_2.PanelConverter;

public class V2013_2_DashboardXMLTransformer extends AbstractDashboardXMLTransformer
{
	/**
	 * Create a new instance
	 */
    public V2013_2_DashboardXMLTransformer()
    {
        // The package-private CopyAttributesElementConverter copies attributes unchanged in both
        // directions.
        super(new CopyAttributesElementConverter(), DOMVersion.V2013_2);
        addConverter(new ActionElementConverter());
        // Panels are converted with the dashboard variant of the previous panel type.
        addConverter(new PanelConverter(PanelConverter.PreviousPanelType.Dashboard));
        // The script converter is told that its target is a dashboard.
        addConverter(new ScriptConverter(ScriptConverter.ConverterTarget.DASHBOARD));
        addConverter(new StyleSheetClassConverter());
        addConverter(new V2013_2_ColorPropertyConverter());
        addConverter(new V2013_2_InputElementConverter());
        addConverter(new V2013_2_ScriptTableElementConverter());
        addConverter(new DataTypeRootConverter());
        addConverter(new JDBCDataModelTableElementConverter());
        addConverter(new JDBCCreateTableElementConverter());
        addConverter(new ReportAndInsertAndLoadTransformerElementConverter());
    }
}
