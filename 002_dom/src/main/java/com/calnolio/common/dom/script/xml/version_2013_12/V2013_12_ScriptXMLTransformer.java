/*
 * Builds the 2013_12 script transformer. OutputMetaDataConverter and DOMVersion.V2013_12 go to the
 * base class, and the converters for script tables and input fields, JDBC data-model tables, and
 * JDBC create-table tasks are registered.
 */
package com.calnolio.common.dom.script.xml.version_2013_12;

import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.script.xml.AbstractDefaultScriptXMLTransformer;

public class V2013_12_ScriptXMLTransformer extends AbstractDefaultScriptXMLTransformer {

	public V2013_12_ScriptXMLTransformer() {
		super(new OutputMetaDataConverter(), DOMVersion.V2013_12);
		addConverter(new InputFieldAndScriptTableElementConverter());
		addConverter(new JDBCDataModelTableElementConverter());
		addConverter(new JDBCCreateTableElementConverter());
	}
}
