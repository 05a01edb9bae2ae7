package com.calnolio.common.dom.script.elements.transformers.aggregatevalues;

import com.calnolio.common.dom.script.elements.ColumnMetaData;
import com.calnolio.common.dom.script.elements.DataTypeBuilder;
import com.calnolio.lisa.transformer.aggregatevalues.AggregateFunction;

/**
 * Model container for aggregate tree list config. One AggregateConfigContainer exists for each data column that is configured for aggregation.
 */
public class AggregateConfigContainer
{
	private String dataColumnName;
	private AggregateFunction function;
	private String alias;
	private boolean defaultAlias = true;

	public String getColumnName()
	{
		return dataColumnName;
	}

	public void setDataColumnName(String dataColumnName)
	{
		this.dataColumnName = dataColumnName;
	}

	/**
	 * Must call {@link #setDataColumnName(String)} to take effect
	 */
	public DataTypeBuilder getDataTypeBuilder(ColumnMetaData columnMetaData)
	{
		return columnMetaData.getDataTypeBuilder(dataColumnName);
	}

	public AggregateFunction getFunction()
	{
		return function;
	}

	public void setFunction(AggregateFunction function)
	{
		this.function = function;
		// Recomputes the alias only while it is still the default; setFunction with a null
		// function throws NullPointerException when defaultAlias is true.
		updateAlias();
	}

	public String getAlias()
	{
		return alias;
	}

	/**
	 * alternative name, default alias is calculated from column name and function
	 */
	public void setAliasWithoutPrefix(String alias)
	{
		this.alias = alias;
		// An explicit alias stops setFunction from overwriting it later.
		defaultAlias = false;
	}

	public boolean isDefaultAlias()
	{
		return defaultAlias;
	}

	public void setDefaultAlias(boolean defaultAlias)
	{
		this.defaultAlias = defaultAlias;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		AggregateConfigContainer that = (AggregateConfigContainer) o;

		if (defaultAlias != that.defaultAlias) return false;
		if (alias != null ? !alias.equals(that.alias) : that.alias != null) return false;
		if (dataColumnName != null ? !dataColumnName.equals(that.dataColumnName) : that.dataColumnName != null)
			return false;
		if (function != that.function) return false;

		return true;
	}

	/**
	 * Returns a constant to accomplish the general contract of hashCode and always call equals to check.
	 */
	@Override
	public int hashCode()
	{
		return 1;
	}

	private void updateAlias()
	{
		if (defaultAlias)
		{
			alias = function.createAlias(dataColumnName);
		}
	}
}
