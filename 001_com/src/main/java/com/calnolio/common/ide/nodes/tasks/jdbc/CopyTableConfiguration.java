/*
 * Holds the settings for copying one table: source and target table names, the query to run, and
 * whether an existing target table is dropped first. It is a self-representing complex property
 * with value-based equals and hashCode over all four fields.
 */
package com.calnolio.common.ide.nodes.tasks.jdbc;

import com.calnolio.common.ide.action.SelfRepresentativeComplexProperty;

import ln.base_data.other.Bool;
import ln.base_data.text.Name;
import ln.base_data.text.VarChar;

public class CopyTableConfiguration extends SelfRepresentativeComplexProperty<CopyTableConfiguration> {
	
	private Name sourceTableName;
	private Name targetTableName;
	private VarChar sqlQuery;
	private Bool deleteTable;
	
	/**
	 * The short form copies into a table with the same name as the source and never drops an
	 * existing table.
	 */
	public CopyTableConfiguration(Name sourceTableName, VarChar sqlQuery) {
		this.sourceTableName = sourceTableName;
		this.targetTableName = sourceTableName;
		this.sqlQuery = sqlQuery;
		this.deleteTable = Bool.FALSE;
	}
	
	public CopyTableConfiguration(Name sourceTableName, Name targetTableName,
			VarChar sqlQuery, Bool deleteTable) {
		this.sourceTableName = sourceTableName;
		this.targetTableName = targetTableName;
		this.sqlQuery = sqlQuery;
		this.deleteTable = deleteTable;
	}

	public Name getSourceTableName() {
		return sourceTableName;
	}

	public Name getTargetTableName() {
		return targetTableName;
	}

	public VarChar getSqlQuery() {
		return sqlQuery;
	}
	
	public Bool getDeleteTable() {
		return deleteTable;
	}
	
	/**
	 * Only the source name changes. A target name copied from the source by the short constructor
	 * keeps its old value.
	 */
	public void setSourceTableName(Name sourceTableName) {
		this.sourceTableName = sourceTableName;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// The instanceof test alone already rejects null, and it also accepts subclasses.
		if (obj == null || !(obj instanceof CopyTableConfiguration))
			return false;
		
		CopyTableConfiguration another = (CopyTableConfiguration)obj;
		return sourceTableName.equals(another.sourceTableName) &&
				targetTableName.equals(another.targetTableName) &&
				deleteTable.equals(another.deleteTable) &&
				sqlQuery.equals(another.sqlQuery);
	}

	@Override
	public int hashCode() {
		// Mixes all four fields that equals compares, so equal configurations give equal hash
		// codes.
		return sourceTableName.hashCode() + 31*(targetTableName.hashCode() + 31*(31*sqlQuery.hashCode() + deleteTable.hashCode()));
	}
	
	
}
