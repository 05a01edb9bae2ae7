/*
 * Transformer for the V103 script format, built from DefaultScriptXMLElementConverter as its
 * default converter plus the nine element converters registered below. The converters shown share
 * state only through the context they receive, such as the provider and connection lists.
 */
package com.calnolio.common.dom.script.xml.version_103;

import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.script.xml.AbstractDefaultScriptXMLTransformer;
import com.calnolio.common.dom.script.xml.DefaultScriptXMLElementConverter;

public class V103_ScriptXMLTransformer extends AbstractDefaultScriptXMLTransformer {

	public V103_ScriptXMLTransformer() {
		super(new DefaultScriptXMLElementConverter(), DOMVersion.V103);
		addConverter(new ConnectionElementConverter());
		addConverter(new JDBCDropTableElementConverter());
		addConverter(new JDBCQueryProviderElementConverter());
		addConverter(new RQLQueryProviderElementConverter());
		addConverter(new JDBCConnectionElementConverter());
		addConverter(new FileBasedProviderElementConverter());
		addConverter(new FileBasedTransformerElementConverter());
		addConverter(new ScriptConverter());
		addConverter(new VariableElementConverter());
	}

}
