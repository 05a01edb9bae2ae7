package com.calnolio.lisa.olap.xmla.assl;

import java.util.ArrayList;
import java.util.List;

import ln.xml.LNElement;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.olap.xmla.assl.ASSLDataSourceView}.
 * <p>
 * The tables of a data source that a model uses, and their relations.
 */
public class ASSLDataSourceView extends ASSLElement {
	private final ASSLDataSource dataSource;
	private final List<SQLTable> tables;
	private final List<SQLTableRelationship> relationships = new ArrayList<>();

	public ASSLDataSourceView(String name, ASSLDataSource dataSource, SQLTable[] tables) {
		super(name);
		this.dataSource = dataSource;
		this.tables = List.of(tables);
	}

	public List<SQLTable> getTables() {
		return tables;
	}

	public void addTableRelationships(List<? extends SQLTableRelationship> tableRelationships) {
		relationships.addAll(tableRelationships);
	}

	/** @return the data source view in ASSL with its tables and relations */
	public LNElement createElement() {
		LNElement element = named("DataSourceView");
		element.addChild(text("DataSourceID", dataSource.getID()));
		LNElement schema = new LNElement("Schema");
		for (SQLTable table : tables) {
			schema.addChild(table.createElement());
		}
		for (SQLTableRelationship relationship : relationships) {
			schema.addChild(relationship.createElement());
		}
		element.addChild(schema);
		return element;
	}
}
