package com.calnolio.lisa.olap.xmla.assl;

import java.util.ArrayList;
import java.util.List;

import ln.xml.LNElement;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.olap.xmla.assl.ASSLMeasureGroup}.
 * <p>
 * The measures of a cube, with an optional writeback table.
 */
public class ASSLMeasureGroup {
	private final String name;
	private final List<ASSLMeasure> measures;
	private final String writebackTableName;

	/** @param writebackTableName the table writeback values go to, or null for none */
	public ASSLMeasureGroup(String name, List<ASSLMeasure> measures, String writebackTableName) {
		this.name = name;
		this.measures = new ArrayList<>(measures);
		this.writebackTableName = writebackTableName;
	}

	public String getName() {
		return name;
	}

	LNElement createElement() {
		LNElement element = new LNElement("MeasureGroup");
		element.addChild(ASSLElement.text("ID", ASSLElement.toID(name)));
		element.addChild(ASSLElement.text("Name", name));
		LNElement measureElements = new LNElement("Measures");
		for (ASSLMeasure measure : measures) {
			measureElements.addChild(measure.createElement());
		}
		element.addChild(measureElements);
		if (writebackTableName != null) {
			element.addChild(ASSLElement.text("WritebackTable", writebackTableName));
		}
		return element;
	}
}
