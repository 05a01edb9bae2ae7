/*
 * Pushes a table's value source settings down to its DataColumn children while a script is
 * upgraded. If the table has ColumnToValueSourceConfig entries, each entry is matched to a
 * DataColumn by columnName, completed by ValueSourceHelper, and its ValueSourceConfiguration is
 * attached to that column. Otherwise the table's own ValueSourceConfiguration is applied to every
 * column that has none. In both paths a Reference source becomes a new Input configuration,
 * because columns do not take a Reference source.
 */
package com.calnolio.common.dom.script.xml.version_2013_12;

import com.calnolio.common.dom.base.xml.contenthandler.DeepCopyContentHandler;
import com.calnolio.common.dom.script.elements.properties.ValueSourceCapable.ValueSource;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.ValueSourceConfiguration;

import java.util.List;

import ln.xml.LNElement;
import ln.xml.XMLUtil;

public class ColumnConverter {

	@SuppressWarnings("unchecked")
	public static void convertToNextVersion(LNElement parentElement, LNElement targetElement) {
		List<LNElement> dataColumns = targetElement.getChild("ColumnMetaData")
			.getChildren("DataColumn");
		if (targetElement.getChild("ColumnToValueSourceConfig") != null) {
			syncColumnConfigs(parentElement, targetElement, dataColumns);
		} else {
			LNElement targetConfElement = targetElement.getChild("ValueSourceConfiguration");
			// Relies on the table-level ValueSourceConfiguration already existing, so
			// addValueSourceConfig must run on this element first. Enum.valueOf throws
			// IllegalArgumentException for an unknown name.
			ValueSource conValueSrc = ValueSource.valueOf(
				XMLUtil.getString(targetConfElement, "valueSource"));
			for (LNElement column : dataColumns) {
				// Columns that already carry a configuration keep it unchanged.
				if(column.getChild("ValueSourceConfiguration") == null) {
					// A column gets Input in place of Reference. For example, a table with
					// valueSource="Reference" and two bare columns gives each column its own
					// valueSource="Input" configuration.
					if (conValueSrc == ValueSource.Reference) {
						ValueSourceConfiguration configuration = ValueSourceConfiguration.create(ValueSource.Input);
						column.addChild(configuration.getXMLElement("ValueSourceConfiguration"));
					} else {
						// A copy of the table-level element is added to each column that lacks one.
						column.addChild(DeepCopyContentHandler.convertContent(targetConfElement));
					}
				}
			}
		}
	}

	private static void syncColumnConfigs(LNElement parentElement, LNElement column, List<LNElement> dataColumns) {
		for (LNElement columnToValueElement : (List<LNElement>) column.getChildren("ColumnToValueSourceConfig")) {
			for (LNElement dataColumn : dataColumns) {
				// Pairs entries and columns by equal columnName strings, so an entry whose name
				// matches no column is dropped.
				if (XMLUtil.getString(dataColumn, "columnName")
						.equals(XMLUtil.getString(columnToValueElement, "columnName"))) {
					// Must run before convertReferenceSource reads the ValueSourceConfiguration, which
					// addValueSourceConfig creates from the attributes where there is none yet.
					ValueSourceHelper.addValueSourceConfig(parentElement, columnToValueElement);
					convertReferenceSource(columnToValueElement);
					// Attaches whatever configuration the entry holds after
					// convertReferenceSource, which is the Input replacement when the source was
					// Reference.
					dataColumn.addChild(
						columnToValueElement.getChild("ValueSourceConfiguration"));
				}
			}
		}
	}

	private static void convertReferenceSource(LNElement element) {
		LNElement targetConfElement = element.getChild("ValueSourceConfiguration");
		if (ValueSource.valueOf(XMLUtil.getString(targetConfElement, "valueSource"))
				== ValueSource.Reference) {
			// Removes the old child before adding the replacement, so a later getChild finds only
			// the Input configuration.
			element.removeChild(targetConfElement);
			ValueSourceConfiguration configuration = ValueSourceConfiguration.create(ValueSource.Input);
			element.addChild(configuration.getXMLElement("ValueSourceConfiguration"));
		}
		ValueSourceHelper.addTransactionTypeElement(targetConfElement);
	}

	private ColumnConverter() {
		super();
	}
}
