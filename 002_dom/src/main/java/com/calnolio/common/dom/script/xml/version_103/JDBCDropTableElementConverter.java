/*
 * Upgrades JDBC drop-table elements by turning the single TableNames container into one
 * ElementToDelete child per table, after the base conversion has built the new element.
 * Downgrading only copies attributes.
 */
package com.calnolio.common.dom.script.xml.version_103;

import com.calnolio.common.dom.base.xml.AbstractXMLElementConverter;
import com.calnolio.common.dom.base.xml.XMLElementConverterContext;
import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;

import java.util.List;

import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public class JDBCDropTableElementConverter extends AbstractXMLElementConverter<ScriptXMLTransformerContext> {

	private static final String jdbcDropTableClassName =
			"com.calnolio.common.dom.script.elements.tasks.jdbc.JDBCDropTableElement";

	JDBCDropTableElementConverter() {
		super(jdbcDropTableClassName);
	}

	@SuppressWarnings("unchecked") // LNElement.getChildren()
	@Override
	public LNElement convertElementToNextVersion(LNElement oldElement, @NotNull ScriptXMLTransformerContext context,
												 LNElement oldParent) {
		LNElement conversionResult = super.convertElementToNextVersion(oldElement, context, oldParent);
		// An element without a TableNames child is returned exactly as the base conversion built
		// it.
		if (conversionResult.getChild("TableNames") != null) {
			LNElement tableNamesElement = conversionResult.getChild("TableNames");
			List<LNElement> tableElements = tableNamesElement.getChildren();
			// Example: TableNames holding children for tables A and B yields two ElementToDelete
			// children named A and B. They are appended after the element's other children, and
			// the container is then removed.
			for (LNElement table : tableElements) {
				LNElement elementToDelete = new LNElement("ElementToDelete");
				elementToDelete.setAttribute("name", table.getValue("name"));
				conversionResult.addChild(elementToDelete);
			}
			conversionResult.removeChild(tableNamesElement);
		}
		return conversionResult;
	}

	@Override
	protected void convertAttributesToNextVersion(LNElement oldElement, LNElement newElement,
												  ScriptXMLTransformerContext context) {
		copyAttributes(oldElement, newElement);
	}

	@Override
	protected void convertAttributesToPreviousVersion(XMLElementConverterContext parentContext,
													  LNElement newElement, LNElement oldElement,
													  ScriptXMLTransformerContext context) {
		copyAttributes(newElement, oldElement);
	}

}
