/*
 * Collects an index name, a uniqueness flag and an ordered list of index columns, each sorted
 * ascending or descending, so they can later be copied onto a TableIndexNode.
 */
package com.calnolio.common.ide.nodes.datamodel.jdbc.synchronizing;

import com.calnolio.common.ide.nodes.datamodel.jdbc.TableIndexNode;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.text.Text;

/** Convenience class for easy building of table indexes yet to be brought over to {@link TableIndexNode}s. */
class TableIndexDefinition
{
	private final String name;
	private final boolean unique;
	private final List<TableIndexNode.IndexColumn> columns = new ArrayList<TableIndexNode.IndexColumn>();

	TableIndexDefinition(String name, boolean isUnique)
	{
		this.name = name;
		this.unique = isUnique;
	}

	public String getName()
	{
		return name;
	}

	public boolean isUnique()
	{
		return unique;
	}

	public void addIndexColumn(String name, boolean isDescending)
	{
		// Columns keep the order of the calls; false gives ASC sorting and true gives DESC.
		TableIndexNode.IndexColumn indexColumn = new TableIndexNode.IndexColumn(Text.valueOf(name));
		indexColumn.setSorting(isDescending ? TableIndexNode.Sorting.DESC : TableIndexNode.Sorting.ASC);
		this.columns.add(indexColumn);
	}

	public List<TableIndexNode.IndexColumn> getColumns()
	{
		// Returns the field itself, not a copy, so a caller that changes the list changes this
		// definition.
		return columns;
	}
}
