package com.calnolio.lisa.olap.xmla.assl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ln.xml.LNElement;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.olap.xmla.assl.ASSLAttribute}.
 * <p>
 * An attribute of a dimension: its key columns, name column, use (key, parent for parent-child hierarchies, or
 * regular), and the attributes related to it.
 */
public class ASSLAttribute {

	/** The use of an attribute in its dimension. */
	public enum AttributeUsage {
		KEY("Key"), PARENT("Parent"), REGULAR("Regular");

		private final String asslName;

		AttributeUsage(String asslName) {
			this.asslName = asslName;
		}

		public String getASSLName() {
			return asslName;
		}
	}

	/** A column of a source table. */
	public static class TableColumnContainer {
		private final SQLTable table;
		private final SQLTable.SQLColumn column;

		public TableColumnContainer(SQLTable table, SQLTable.SQLColumn column) {
			this.table = table;
			this.column = column;
		}

		public SQLTable getTable() {
			return table;
		}

		public SQLTable.SQLColumn getColumn() {
			return column;
		}

		LNElement createElement(String elementName) {
			LNElement element = new LNElement(elementName);
			element.setAttribute("table", table.getName());
			element.setAttribute("column", column == null ? "" : column.getName());
			if (column != null) {
				element.setAttribute("type", column.getDataType().getASSLName());
			}
			return element;
		}
	}

	private final String name;
	private final AttributeUsage usage;
	private final boolean hierarchyEnabled;
	private final boolean hierarchyVisible;
	private final List<TableColumnContainer> keyColumns;
	private final boolean aggregatable;
	private TableColumnContainer nameColumn;
	private TableColumnContainer unaryOperatorColumn;
	private ASSLAttribute childIndexAttribute;
	private final Map<ASSLAttribute, String> relatedAttributes = new LinkedHashMap<>();

	/**
	 * @param hierarchyEnabled whether the attribute forms a hierarchy of its own
	 * @param hierarchyVisible whether that hierarchy is shown
	 * @param aggregatable whether the attribute has an "All" level
	 */
	public ASSLAttribute(String name, AttributeUsage usage, boolean hierarchyEnabled, boolean hierarchyVisible,
			List<TableColumnContainer> keyColumns, boolean aggregatable) {
		this.name = name;
		this.usage = usage;
		this.hierarchyEnabled = hierarchyEnabled;
		this.hierarchyVisible = hierarchyVisible;
		this.keyColumns = new ArrayList<>(keyColumns);
		this.aggregatable = aggregatable;
	}

	public String getName() {
		return name;
	}

	public AttributeUsage getAttributeUsage() {
		return usage;
	}

	public void setNameColumn(TableColumnContainer nameColumn) {
		this.nameColumn = nameColumn;
	}

	/** Sets the column with the operator (+, -, ~) by which a member adds to its parent. */
	public void setUnaryOperatorColumn(TableColumnContainer unaryOperatorColumn) {
		this.unaryOperatorColumn = unaryOperatorColumn;
	}

	/** Sets the attribute by whose key the members of this one are sorted. */
	public void setChildIndexAttribute(ASSLAttribute childIndexAttribute) {
		this.childIndexAttribute = childIndexAttribute;
	}

	/** Relates another attribute to this one under the name of the relationship. */
	public void addAdditionalAttribute(ASSLAttribute attribute, String relationshipName) {
		relatedAttributes.put(attribute, relationshipName);
	}

	public void addRelatedAttribute(ASSLAttribute attribute) {
		relatedAttributes.put(attribute, attribute.getName());
	}

	LNElement createElement() {
		LNElement element = new LNElement("Attribute");
		element.addChild(ASSLElement.text("ID", ASSLElement.toID(name)));
		element.addChild(ASSLElement.text("Name", name));
		element.addChild(ASSLElement.text("Usage", usage.getASSLName()));
		element.addChild(ASSLElement.text("AttributeHierarchyEnabled", hierarchyEnabled));
		element.addChild(ASSLElement.text("AttributeHierarchyVisible", hierarchyVisible));
		element.addChild(ASSLElement.text("IsAggregatable", aggregatable));
		LNElement keys = new LNElement("KeyColumns");
		for (TableColumnContainer key : keyColumns) {
			keys.addChild(key.createElement("KeyColumn"));
		}
		element.addChild(keys);
		if (nameColumn != null) {
			element.addChild(nameColumn.createElement("NameColumn"));
		}
		if (unaryOperatorColumn != null) {
			element.addChild(unaryOperatorColumn.createElement("UnaryOperatorColumn"));
		}
		if (childIndexAttribute != null) {
			element.addChild(ASSLElement.text("OrderByAttributeID", ASSLElement.toID(childIndexAttribute.getName())));
		}
		if (!relatedAttributes.isEmpty()) {
			LNElement relationships = new LNElement("AttributeRelationships");
			relatedAttributes.forEach((attribute, relationName) -> {
				LNElement relationship = new LNElement("AttributeRelationship");
				relationship.addChild(ASSLElement.text("AttributeID", ASSLElement.toID(attribute.getName())));
				relationship.addChild(ASSLElement.text("Name", relationName));
				relationships.addChild(relationship);
			});
			element.addChild(relationships);
		}
		return element;
	}
}
