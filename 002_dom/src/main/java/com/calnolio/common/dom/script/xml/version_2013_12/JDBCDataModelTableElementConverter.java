/*
 * Upgrades JDBC data-model table elements. After the base conversion, each DataColumn under
 * ColumnMetaData receives a fresh Input ValueSourceConfiguration. Unlike ColumnConverter, no
 * setting is taken from the table and existing column configurations are not checked. Attributes
 * are copied unchanged in both directions.
 */
package com.calnolio.common.dom.script.xml.version_2013_12;

import com.calnolio.common.dom.base.xml.AbstractXMLElementConverter;
import com.calnolio.common.dom.base.xml.XMLElementConverterContext;
import com.calnolio.common.dom.script.elements.properties.ValueSourceCapable.ValueSource;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.ValueSourceConfiguration;
import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;

import java.util.List;

import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

class JDBCDataModelTableElementConverter
		extends AbstractXMLElementConverter<ScriptXMLTransformerContext> {

	private static final String JDBC_DATA_MODEL_TABLE_CLASS_NAME =
			"com.calnolio.common.dom.script.elements.datamodel.jdbc.JDBCDataModelTableElement";

	JDBCDataModelTableElementConverter() {
		// Registers this converter for the one JDBC data-model table class name only.
		super(JDBC_DATA_MODEL_TABLE_CLASS_NAME);
	}

	@Override
	public LNElement convertElementToNextVersion(LNElement source,
			@NotNull ScriptXMLTransformerContext context,
			LNElement target) {
		// Runs the base conversion first, so the columns edited below belong to the converted
		// target. That target must have a ColumnMetaData child.
		target = super.convertElementToNextVersion(source, context, target);
		for (LNElement element : (List<LNElement>)target.getChild("ColumnMetaData")
				.getChildren("DataColumn")) {
			// add an Input value source configuration to every data column
			element.addChild(
					ValueSourceConfiguration.create(ValueSource.Input)
							.getXMLElement(
									"ValueSourceConfiguration"));
		}
		// Returns the converted target, with each of its columns now holding an Input
		// configuration.
		return target;
	}

	@Override
	protected void convertAttributesToNextVersion(LNElement source,
			LNElement target,
			ScriptXMLTransformerContext context) {
		copyAttributes(source, target);
	}

	@Override
	protected void convertAttributesToPreviousVersion(
			@SuppressWarnings("UnusedParameters") XMLElementConverterContext converterContext,
			LNElement source,
			LNElement target,
			@SuppressWarnings("UnusedParameters") ScriptXMLTransformerContext context) {
		copyAttributes(source, target);
	}
}
