package com.calnolio.lisa.olap.xmla.assl;

import java.util.List;

import ln.xml.LNElement;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.olap.xmla.assl.SQLTableRelationship}.
 * <p>
 * A foreign key relation between two tables of a data source view: columns of one table refer to the same number
 * of columns of the other, pairwise by position.
 */
public class SQLTableRelationship {
	private final SQLTable fromTable;
	private final List<SQLTable.SQLColumn> fromColumns;
	private final SQLTable toTable;
	private final List<SQLTable.SQLColumn> toColumns;

	public SQLTableRelationship(SQLTable fromTable, List<SQLTable.SQLColumn> fromColumns, SQLTable toTable,
			List<SQLTable.SQLColumn> toColumns) {
		this.fromTable = fromTable;
		this.fromColumns = List.copyOf(fromColumns);
		this.toTable = toTable;
		this.toColumns = List.copyOf(toColumns);
	}

	LNElement createElement() {
		LNElement relation = new LNElement("Relationship");
		relation.setAttribute("parentTable", fromTable.getName());
		relation.setAttribute("childTable", toTable.getName());
		for (int i = 0; i < fromColumns.size(); i++) {
			LNElement pair = new LNElement("ColumnPair");
			pair.setAttribute("parent", fromColumns.get(i).getName());
			pair.setAttribute("child", toColumns.get(i).getName());
			relation.addChild(pair);
		}
		return relation;
	}
}
