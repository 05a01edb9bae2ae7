package com.calnolio.lisa.olap.xmla.assl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ln.xml.LNElement;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.olap.xmla.assl.ASSLCube}.
 * <p>
 * A cube of an Analysis Services model: its fact table, measures, dimensions (each joined by columns of the fact
 * table) and calculations (MDX script).
 */
public class ASSLCube extends ASSLElement {

	/** A calculation of the cube, as MDX statement (e.g. {@code CREATE MEMBER ...}). */
	public static class ASSLCalculation {
		private final String statement;

		public ASSLCalculation(String statement) {
			this.statement = statement;
		}

		public String getStatement() {
			return statement;
		}
	}

	private final SQLTable factTable;
	private final ASSLMeasureGroup measureGroup;
	private final Map<ASSLDimension, List<ASSLAttribute.TableColumnContainer>> dimensions;
	private final List<ASSLCalculation> calculations;

	public ASSLCube(String name, SQLTable factTable, ASSLMeasureGroup measureGroup,
			Map<ASSLDimension, List<ASSLAttribute.TableColumnContainer>> dimensions, List<ASSLCalculation> calculations) {
		super(name);
		this.factTable = factTable;
		this.measureGroup = measureGroup;
		this.dimensions = new LinkedHashMap<>(dimensions);
		this.calculations = new ArrayList<>(calculations);
	}

	/** @return the cube in ASSL, reading from the data source view */
	public LNElement createElement(ASSLDataSourceView dataSourceView) {
		LNElement element = named("Cube");
		element.addChild(text("DataSourceViewID", dataSourceView.getID()));
		element.addChild(text("FactTable", factTable == null ? "" : factTable.getName()));
		LNElement dimensionElements = new LNElement("Dimensions");
		dimensions.forEach((dimension, joinColumns) -> {
			LNElement dimensionElement = new LNElement("Dimension");
			dimensionElement.addChild(text("DimensionID", dimension.getID()));
			for (ASSLAttribute.TableColumnContainer column : joinColumns) {
				dimensionElement.addChild(column.createElement("KeyColumn"));
			}
			dimensionElements.addChild(dimensionElement);
		});
		element.addChild(dimensionElements);
		element.addChild(measureGroup.createElement());
		if (!calculations.isEmpty()) {
			StringBuilder script = new StringBuilder("CALCULATE;");
			for (ASSLCalculation calculation : calculations) {
				script.append('\n').append(calculation.getStatement());
			}
			element.addChild(text("MdxScript", script));
		}
		return element;
	}
}
