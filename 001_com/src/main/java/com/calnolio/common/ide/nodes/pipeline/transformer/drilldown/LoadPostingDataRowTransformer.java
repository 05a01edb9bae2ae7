/*
 * Copies a posting's header values from each input row into the output row by position and writes
 * one output row per input row. On the first row after init, if the execution engine is a
 * drill-down engine in POSTING mode, each value is also registered with the drill-down header
 * helper. Date columns become day properties, other columns become string properties, and the DMS
 * code column can become a hyperlink. init must run before transform; cleanup drops the execution
 * context.
 */
package com.calnolio.common.ide.nodes.pipeline.transformer.drilldown;

import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.pipeline.transformer.IDEDataRowTransformer;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.util.List;

import ln.base_data.i18n.UIText;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.time.point.Date;
import ln.base_util.Util;
import ln.source.api.ScriptExecutionException;

import calnolio.api.dashboard.fidataaccess.engines.ExecutionEngine;
import calnolio.api.dashboard.fidataaccess.engines.drilldown.DrillDownHeaderHelper;
import calnolio.api.dashboard.fidataaccess.engines.drilldown.LNScriptDrillDownEngine;

import org.jetbrains.annotations.Nullable;

public class LoadPostingDataRowTransformer
	extends IDEDataRowTransformer
{
	private final LoadPostingTransformerNode node;
	/**
	 * Set in init and cleared in cleanup; transform reads it only while headerPending is true.
	 */
	private IDEExecutionContext executionContext;
	/**
	 * Set by init so that only the first transformed row feeds the header helper.
	 */
	private boolean headerPending;


	/**
	 * Create a new IDEDataRowTransformer.
	 */
	public LoadPostingDataRowTransformer( ProcessLogger processLogger, LoadPostingTransformerNode node )
	{
		super( processLogger );
		this.node = node;
	}

	@Override
	public void init( IDEExecutionContext executionContext, final DataRowMetaData inputMetaData, final DataRowMetaData outputMetaData )
	throws ScriptExecutionException
	{
		this.executionContext = executionContext;
		headerPending = true;
	}

	@Override
	public void transform( InputDataRow inputRow, OutputDataRow outputRow )
	throws ScriptExecutionException
	{
		DataRowMetaData metaData = outputRow.getMetaData();
		List<FixedOutputToInputMapping> postingHeaderProperties = node.getPostingHeaderProperties();
		// Output position i holds mapping i, and each value is passed through the output column
		// type's accept before it is stored.
		for ( int i = 0; i < postingHeaderProperties.size(); i++ )
		{
			FixedOutputToInputMapping property = postingHeaderProperties.get( i );
			outputRow.set( i, metaData.getDataType( i ).accept( property.getValue( inputRow ) ) );
		}

		// The flag is cleared even when the engine is not a POSTING drill-down engine, so the
		// check runs once per init.
		if ( headerPending )
		{
			ExecutionEngine executionEngine = executionContext.getExecutionEngine();
			if ( executionEngine instanceof LNScriptDrillDownEngine )
			{
				LNScriptDrillDownEngine drillDownEngine = (LNScriptDrillDownEngine) executionEngine;
				if ( drillDownEngine.getExecutionType() == LNScriptDrillDownEngine.ExecutionType.POSTING )
				{
					DrillDownHeaderHelper helper = drillDownEngine.getHelper();

					for ( int i = 0; i < postingHeaderProperties.size(); i++ )
					{
						FixedOutputToInputMapping property = postingHeaderProperties.get( i );
						UserDefinedDataType dataType = metaData.getDataType( i );
						// Every column except a fixed DMS code column is added as a day or string
						// property, depending on the output column's type.
						if ( !property.isFixedOutputColumn().isTrue() || !Util.equals( property.getOutputColumn(), LoadPostingTransformerNode.DMS_CODE_COLUMN ) )
						{
							if ( dataType.NIL() instanceof Date )
							{
								helper.addDayProperty( property.getOutputDisplayName(), outputRow.getDate( i ), i );
							}
							else
							{
								helper.addStringProperty( property.getOutputDisplayName(), outputRow.getString( i ), i );
							}
						}
						else if ( !helper.supportsDMSDrillDown() )
						{
							helper.addStringProperty( property.getOutputDisplayName(), outputRow.getString( i ), i );
						}
						else if ( node.getLoadTechnicalDmsCode().isTrue() )
						{
							helper.addHyperlinkProperty( property.getOutputDisplayName(),
														 UIText.DE( "Zeigt den gescannten Beleg" ),
														 inputRow.getString( property.getInputColumn().stringValue() ),
														 inputRow.getString( node.getTechnicalDmsCodeColumn().stringValue() ),
														 i );
						}
						else
						{
							helper.addHyperlinkProperty( property.getOutputDisplayName(),
														 UIText.DE( "Zeigt den gescannten Beleg" ),
														 inputRow.getString( property.getInputColumn().stringValue() ),
														 i );
						}
					}
				}
			}
			headerPending = false;
		}

		outputRow.write();
	}


	/**
	 * Each row is written in transform, so nothing is held back for flush.
	 */
	@Override
	public void flush( OutputDataRow outputRow )
	throws ScriptExecutionException
	{

	}


	@Override
	public void cleanup( @Nullable Throwable cause )
	throws Exception
	{
		executionContext = null;
	}
}
