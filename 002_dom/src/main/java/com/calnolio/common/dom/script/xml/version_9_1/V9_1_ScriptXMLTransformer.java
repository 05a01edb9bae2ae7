/*
 * Builds the transformer for DOMVersion.V9_1, passing DefaultElementConverter as the default
 * converter and registering the report book load and delete values converters through
 * addConverter.
 */
package com.calnolio.common.dom.script.xml.version_9_1;

import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.script.xml.AbstractDefaultScriptXMLTransformer;

public class V9_1_ScriptXMLTransformer extends AbstractDefaultScriptXMLTransformer {

	/**
	 * <p>Constructor for V9_1_ScriptXMLTransformer</p>
	 */
	public V9_1_ScriptXMLTransformer() {
		super(new DefaultElementConverter(), DOMVersion.V9_1);
		
		addConverter(new ReportBookLoadValuesConverter());
		addConverter(new ReportBookDeleteValuesConverter());
	}

}
