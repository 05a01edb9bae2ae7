/*
 * Turns each input row into one account line whose output columns come from an ordered list of
 * output-to-input column mappings. By default these are AccountCode and Value, and a
 * TechnicalPostingID column can be added. Settings are saved into a property map by
 * fillInAdditionalProperties and read back by restoreFromProperties. IDE edits go through the
 * three registered change operations into the private setters. These rebuild the node's output
 * meta data, while doUpdateConfig and doValidate keep the settings in line with the current input
 * columns. At run time the node hands itself to LoadAccountLinesDataRowTransformer.
 */
package com.calnolio.common.ide.nodes.pipeline.transformer.drilldown;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.data.ColumnConfiguration;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.data.DataTypeBuilder;
import com.calnolio.common.ide.data.StaticDataTypeBuilder;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractListPropertyChangeOperation;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.pipeline.AbstractPipelineEntryNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.AbstractTransformerNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.IDEDataRowTransformer;
import com.calnolio.common.ide.nodes.pipeline.transformer.changeoutputtransformer.SimpleOutputToInputMapping;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.pipeline.PipelineDebugTab;
import com.calnolio.common.ide.sections.pipeline.dataflow.InputFixedOutputTab;
import com.calnolio.common.ide.sections.pipeline.transformer.drilldown.LoadAccountLinesTransformerConfigurationTab;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.num.Float64;
import ln.base_data.other.Bool;
import ln.base_data.text.Identifier;
import ln.base_data.text.Name;
import ln.base_data.text.VarChar;
import ln.modeling.node.NodeID;
import ln.source.api.ScriptExecutionException;

public class LoadAccountLinesTransformerNode
	extends AbstractTransformerNode
{
	/**
	 * These keys serve both as keys in the saved property map and as the property names of the
	 * registered change operations, so renaming one breaks loading of saved nodes.
	 */
	public static final String PROPERTY_ACCOUNT_ROW_COLUMNS = "loadAccountLinesTransformerAccountRowColumns";
	public static final String PROPERTY_LOAD_TECHNICAL_POSTING_IDS = "loadAccountLinesTransformerLoadTechnicalPostingIDs";
	public static final String PROPERTY_TECHNICAL_POSTING_ID = "loadAccountLinesTransformerTechnicalPostingID";

	/**
	 * The default output column names, which buildOutputMetaData also treats as taken when it
	 * makes non-fixed output names unique.
	 */
	static final Name accountCodeColumn = Name.valueOf( "AccountCode" );
	static final Name valueColumn = Name.valueOf( "Value" );

	/**
	 * Ordered mappings; their order is the order of the mapping columns in the built output meta
	 * data, and getMappings hands out this same list rather than a copy.
	 */
	private final List<FixedOutputToInputMapping> mappings = new ArrayList<>();
	/**
	 * technicalPostingId only counts while loadTechnicalPostingIds is true; Name.NIL means no
	 * input column has been chosen.
	 */
	private Bool loadTechnicalPostingIds;
	private Name technicalPostingId;

	/**
	 * A new node starts with the flag off, no technical column and two default mappings:
	 * AccountCode as VarChar and Value as Float64.
	 */
	public LoadAccountLinesTransformerNode( IDEContext ideContext, NewNodeConfigurationContainer newNodeContainer )
	{
		super( ideContext, newNodeContainer, AbstractPipelineEntryNode.OutputType.FIXED );
		loadTechnicalPostingIds = Bool.FALSE;
		technicalPostingId = Name.NIL;
		// default columns
		mappings.add( new FixedOutputToInputMapping( accountCodeColumn, UIName.DE( "Konto" ), Bool.TRUE, StaticDataTypeBuilder.getStaticDataTypeBuilder( VarChar.TYPE ) ) );
		mappings.add( new FixedOutputToInputMapping( valueColumn, UIName.DE( "Wert" ), Bool.TRUE, StaticDataTypeBuilder.getStaticDataTypeBuilder( Float64.TYPE ) ) );
	}

	/**
	 * The fields are filled only from the saved map, so it must hold all three keys with the
	 * expected types; a missing mapping list fails in the restore loop.
	 */
	public LoadAccountLinesTransformerNode( ImportHandler importHandler, Map<String, Data> properties )
	{
		super( importHandler, properties );
		restoreFromProperties( properties );
	}

	/**
	 * Registers this node type's edit tabs and its three change operations with the edit
	 * controller, after the base transformer's own registration.
	 */
	public static void initEditControllerProperties()
	{
		AbstractTransformerNode.initEditControllerProperties();

		IDENodeEditController.registerTabMetaInfos( IDENodeMetaInfo.NODE_ID_LOAD_ACCOUNT_LINES_TRANSFORMER_NODE,
																	   LoadAccountLinesTransformerConfigurationTab.TAB_META_INFO,
																	   InputFixedOutputTab.TAB_META_INFO,
																	   PipelineDebugTab.TAB_META_INFO,
																	   IDEDescriptionTab.TAB_META_INFO );

		IDENodeEditController.registerPropertyChangeOperation( new LoadTechnicalPostingIdsOperation(),
															   new TechnicalPostingIdOperation(),
															   new AccountRowColumnsOperation() );
	}

	@Override
	public NodeID getNodeMetaInfoID()
	{
		return IDENodeMetaInfo.NODE_ID_LOAD_ACCOUNT_LINES_TRANSFORMER_NODE;
	}


	@Override
	public IDEDataRowTransformer createDataRowTransformer( ProcessLogger processLogger, ClassLoader executionContextClassLoader )
	throws ScriptExecutionException
	{
		return new LoadAccountLinesDataRowTransformer( processLogger, this );
	}


	/**
	 * Clears every reference to an input column that no longer exists, for example a Value mapping
	 * whose input column was dropped upstream, which doValidate then reports. The mapping event is
	 * always fired, and the technical ID event only when a mapping or the ID was cleared.
	 */
	@Override
	protected void doUpdateConfig( IDEContext ideContext )
	{
		ColumnMetaData inputMetaData = getInputMetaData();
		boolean l_outputColumnsChanged = false;

		for ( FixedOutputToInputMapping mapping : mappings )
		{
			// Only mappings that read an input column are checked.
			if ( mapping.isUseInputColumn() && !inputMetaData.containsColumn( mapping.getInputColumn() ) )
			{
				mapping.setInputColumn( Name.NIL );
				l_outputColumnsChanged = true;
			}
		}

		if ( loadTechnicalPostingIds.isTrue() && !technicalPostingId.isNIL() && !inputMetaData.containsColumn( technicalPostingId ) )
		{
			technicalPostingId = Name.NIL;
			l_outputColumnsChanged = true;
		}

		// A null old value makes the event count as a change, so listeners refresh even when the
		// list object is the same.
		firePropertyChangeEvent( ideContext, PROPERTY_ACCOUNT_ROW_COLUMNS, null, getMappings() );
		if ( l_outputColumnsChanged )
		{
			firePropertyChangeEvent( ideContext, PROPERTY_TECHNICAL_POSTING_ID, null, getTechnicalPostingId() );
		}
	}


	/**
	 * The list is cleared first because restoreFromProperties appends to it, and calling restore
	 * twice would otherwise duplicate every mapping.
	 */
	@Override
	protected void reinitializeTransformer( IDEContext ideContext, ImportHandler importHandler, Map<String, Data> restoreProperties )
	{
		mappings.clear();
		restoreFromProperties( restoreProperties );
		// The refresh event is deferred to a later run on the Swing event thread through
		// LNSwingUtilities.invokeLater.
		LNSwingUtilities.invokeLater( () -> firePropertyChangeEvent( ideContext, PROPERTY_ACCOUNT_ROW_COLUMNS, null, getMappings() ) );
	}


	@Override
	protected void doValidate( ValidationResult result, IDEExternalAccessManager externalAccessManager )
	{
		super.doValidate( result, externalAccessManager );

		// At most one error is added, however many mappings lack an input column, because the loop
		// stops at the first.
		for ( FixedOutputToInputMapping mapping : mappings )
		{
			if ( mapping.getInputColumn().isNIL() )
			{
				result.error( UIText.DE( "Bitte weisen Sie jeder Spalte der Kontozeilen eine Eingabespalte zu!" ) );
				break;
			}
		}

		// With the flag on, a technical column must be chosen.
		if ( loadTechnicalPostingIds.isTrue() && technicalPostingId.isNIL() )
		{
			result.error( UIText.DE( "Bitte geben Sie eine Spalte f\u00fcr die TechnicalPostingID an!" ) );
		}
	}


	/**
	 * Returns the live list, so callers such as AccountRowColumnsOperation change the node's state
	 * directly.
	 */
	List<FixedOutputToInputMapping> getMappings()
	{
		return mappings;
	}


	Bool getLoadTechnicalPostingIds()
	{
		return loadTechnicalPostingIds;
	}


	Name getTechnicalPostingId()
	{
		return technicalPostingId;
	}


	/**
	 * Mappings are stored as a list of their persistent forms in list order, which
	 * restoreFromProperties reads back one per entry.
	 */
	@Override
	protected void fillInAdditionalProperties( Map<String, Data> properties )
	{
		super.fillInAdditionalProperties( properties );
		properties.put( PROPERTY_LOAD_TECHNICAL_POSTING_IDS, loadTechnicalPostingIds );
		properties.put( PROPERTY_TECHNICAL_POSTING_ID, technicalPostingId );
		properties.put( PROPERTY_ACCOUNT_ROW_COLUMNS, ReadableDataList.valueOf( IList.ofAll( JdkCollectionBridge.asYdkObjectIterable( mappings )
																			 .map(
																					 SimpleOutputToInputMapping::getPersistentRepresentation ) ) ) );
	}

	/**
	 * Casts without checks: a wrong type raises ClassCastException, and a missing flag or ID
	 * becomes null and fails on its first use.
	 */
	private void restoreFromProperties( Map<String, Data> restoreProperties )
	{
		loadTechnicalPostingIds = (Bool) restoreProperties.get( PROPERTY_LOAD_TECHNICAL_POSTING_IDS );
		technicalPostingId = (Name) restoreProperties.get( PROPERTY_TECHNICAL_POSTING_ID );

		for ( ReadableDataMap mapping : (ReadableDataList<ReadableDataMap>) restoreProperties.get( PROPERTY_ACCOUNT_ROW_COLUMNS ) )
		{
			mappings.add( new FixedOutputToInputMapping( PropertyMapDataUtil.unwrapPropertyMap( mapping ) ) );
		}
	}

	/**
	 * Builds output columns in this order: the optional TechnicalPostingID column first, then one
	 * column for each mapping that has an input column.
	 */
	private ColumnMetaData buildOutputMetaData( IDEContext context )
	{
		NodeResolver nodeResolver = context.getExternalAccessManager().getNodeResolver();
		Set<Name> usedColumnNames = new HashSet<>();
		usedColumnNames.add( accountCodeColumn );
		usedColumnNames.add( valueColumn );
		List<ColumnConfiguration> outputColumns = new ArrayList<>();

		// The technical column is added only when the flag is on and a column is chosen, and it
		// always has VarChar type.
		if ( loadTechnicalPostingIds.isTrue() && !technicalPostingId.isNIL() )
		{
			// technical posting id column
			ColumnConfiguration column = ColumnConfiguration.createBuilder()
															.setColumnName( Name.valueOf( "TechnicalPostingID" ) )
															.setDataTypeBuilder( StaticDataTypeBuilder.getStaticDataTypeBuilder( VarChar.TYPE ) )
															.build();
			outputColumns.add( column );
			usedColumnNames.add( column.getColumnName() );
		}

		ColumnMetaData inputMetaData = getInputMetaData();
		// With no input meta data the default from the superclass is returned, and any technical
		// column built above is dropped.
		if ( inputMetaData == null )
		{
			// without input meta data fall back to the default output meta data
			return super.getOutputMetaData();
		}

		for ( FixedOutputToInputMapping simpleOutputColumn : mappings )
		{
			// Unassigned mappings produce no output column, so the output can have fewer columns
			// than there are mappings.
			if ( simpleOutputColumn.getInputColumn().isNIL() )
			{
				continue;
			}

			// Fixed mappings keep their own output name and data type and are not checked against
			// usedColumnNames.
			if ( simpleOutputColumn.isFixedOutputColumn().isTrue() )
			{
				// static column name
				ColumnConfiguration staticOutputColumn = ColumnConfiguration.createBuilder()
																			.setColumnName( simpleOutputColumn.getOutputColumn() )
																			.setDataTypeBuilder( simpleOutputColumn.getFixedDataType() )
																			.build();
				outputColumns.add( staticOutputColumn );
			}
			else
			{
				// get data type builder of used input column
				DataTypeBuilder dataTypeBuilder = inputMetaData.getDataTypeBuilder( simpleOutputColumn.getInputColumn() );

				// get output column name
				Name uniqueColumnName = simpleOutputColumn.getUniqueOutputColumnName( usedColumnNames );

				// create output column and add it to the list
				ColumnConfiguration outputColumn = ColumnConfiguration.createBuilder()
																	  .setOwner( this )
																	  .setColumnIdentifier( (Identifier) Identifier.TYPE
																			  .convert( uniqueColumnName ) )
																	  .setColumnName( uniqueColumnName )
																	  .setDataTypeBuilder( dataTypeBuilder )
																	  .setNodeResolver( nodeResolver )
																	  .build();
				outputColumns.add( outputColumn );
			}
		}
		return new ColumnMetaData( outputColumns );
	}


	/**
	 * Returns false when the value is unchanged, so nothing counts as modified. On a change, a
	 * chosen technical column is reset by issuing a property change for
	 * PROPERTY_TECHNICAL_POSTING_ID instead of writing the field.
	 */
	private boolean setLoadTechnicalPostingIds( IDEContext context, Bool newValue )
	{
		if ( loadTechnicalPostingIds.equals( newValue ) )
		{
			return false;
		}
		loadTechnicalPostingIds = newValue;

		// reset the selected technical posting id column
		if ( !technicalPostingId.isNIL() )
		{
			PropertyChangeAction.executeWithCurrentAction( context, this, PROPERTY_TECHNICAL_POSTING_ID, Name.NIL );
		}
		return true;
	}


	/**
	 * Returns false for an equal value. Otherwise the output meta data is rebuilt, because the
	 * TechnicalPostingID column depends on this value.
	 */
	private boolean setTechnicalPostingId( IDEContext context, Name newValue )
	{
		if ( technicalPostingId.equals( newValue ) )
		{
			return false;
		}
		technicalPostingId = newValue;

		// rebuild the output columns
		PropertyChangeAction.executeWithCurrentAction( context, this, "outputMetaData", buildOutputMetaData( context ) );
		return true;
	}

	/**
	 * The three operations connect the generic edit controller to this node's private getters and
	 * setters by property name.
	 */
	private static class LoadTechnicalPostingIdsOperation
		extends AbstractPropertyChangeOperation<LoadAccountLinesTransformerNode, Bool>
	{
		@Override
		public String getPropertyName()
		{
			return PROPERTY_LOAD_TECHNICAL_POSTING_IDS;
		}

		@Override
		protected boolean doSetValue( IDEContext context, LoadAccountLinesTransformerNode node, Bool oldValue, Bool newValue )
		{
			return node.setLoadTechnicalPostingIds( context, newValue );
		}

		@Override
		public Bool getValue( IDEContext context, LoadAccountLinesTransformerNode node )
		{
			return node.getLoadTechnicalPostingIds();
		}
	}

	private static class TechnicalPostingIdOperation
		extends AbstractPropertyChangeOperation<LoadAccountLinesTransformerNode, Name>
	{
		@Override
		public String getPropertyName()
		{
			return PROPERTY_TECHNICAL_POSTING_ID;
		}

		@Override
		protected boolean doSetValue( IDEContext context, LoadAccountLinesTransformerNode node, Name oldValue, Name newValue )
		{
			return node.setTechnicalPostingId( context, newValue );
		}

		@Override
		public Name getValue( IDEContext context, LoadAccountLinesTransformerNode node )
		{
			return node.getTechnicalPostingId();
		}
	}

	private static class AccountRowColumnsOperation
		extends AbstractListPropertyChangeOperation<LoadAccountLinesTransformerNode, FixedOutputToInputMapping>
	{
		@Override
		protected List<FixedOutputToInputMapping> getList( IDEContext context, LoadAccountLinesTransformerNode node )
		{
			return node.getMappings();
		}

		/**
		 * After the base class replaces the list, the output meta data is rebuilt so the output
		 * columns follow the new mappings.
		 */
		@Override
		protected void setList( IDEContext context, LoadAccountLinesTransformerNode node, List<FixedOutputToInputMapping> newList )
		{
			super.setList( context, node, newList );
			PropertyChangeAction.executeWithCurrentAction( context, node, "outputMetaData", node.buildOutputMetaData( context ) );
		}

		@Override
		public String getPropertyName()
		{
			return PROPERTY_ACCOUNT_ROW_COLUMNS;
		}
	}
}
