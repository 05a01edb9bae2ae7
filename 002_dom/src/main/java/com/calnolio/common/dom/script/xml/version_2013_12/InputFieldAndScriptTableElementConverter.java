/*
 * Upgrades and downgrades script-table and input-field elements, which are selected by the two
 * class names given to the base converter. On upgrade the base conversion runs first. The
 * element's value source attributes are then turned into a ValueSourceConfiguration, and for
 * script tables that configuration is also pushed down to the data columns. Finally a
 * transaction-type category element is added where needed. On downgrade the configuration is
 * written back into the flat attributes that older readers expect. Attributes are copied unchanged
 * in both directions.
 */
package com.calnolio.common.dom.script.xml.version_2013_12;

import com.calnolio.common.dom.base.xml.XMLElementConverterContext;
import com.calnolio.common.dom.script.xml.AbstractScriptXMLElementConverter;
import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;

import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public class InputFieldAndScriptTableElementConverter extends AbstractScriptXMLElementConverter {

	private static final String SCRIPT_TABLE_CLASS_NAME =
			"com.calnolio.common.dom.script.elements.properties.ScriptTableElement";
	private static final String INPUT_FIELD_CLASS_NAME =
			"com.calnolio.common.dom.dashboard.elements.ui.InputFieldElement";

	public InputFieldAndScriptTableElementConverter() {
		super(SCRIPT_TABLE_CLASS_NAME, INPUT_FIELD_CLASS_NAME);
	}

	@Override
	public LNElement convertElementToPreviousVersion(XMLElementConverterContext converterContext,
			LNElement source,
			@NotNull ScriptXMLTransformerContext context,
			LNElement target) {
        LNElement result = super.convertElementToPreviousVersion(converterContext, source, context,
				target);
		// Needs a ValueSourceConfiguration child on the converted element, because valueSource,
		// variableReference, fiDataType and FI category children are rebuilt from it.
		ValueSourceHelper.restoreValueSourceAttributes(result);
		return target;
	}

	@Override
	public LNElement convertElementToNextVersion(LNElement source,
			@NotNull ScriptXMLTransformerContext context,
			LNElement target) {
		LNElement result = super.convertElementToNextVersion(source, context, target);
		// Passes the source element so that ScriptTable lookups of variableReference search the
		// source document's tree.
		ValueSourceHelper.addValueSourceConfig(source, result);
		// Only script tables have columns to convert. Input fields skip this step.
		if (target.getValue("classname")
				.equals(SCRIPT_TABLE_CLASS_NAME)) {
			// Must follow addValueSourceConfig, because ColumnConverter reads the table-level
			// configuration created there.
			ColumnConverter.convertToNextVersion(source, result);
		}
		//--- convert transaction type into new location 'FICategoryElement'
		ValueSourceHelper.addTransactionTypeElement(
				target.getChild("ValueSourceConfiguration"));
		return result;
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
