/*
 * Maps a pipeline's input columns to field nodes: at run time each row's value in a mapped column
 * is written into that field through the data provider, and the row is passed on unchanged. The
 * mapping list is loaded from persisted properties in the import constructor or in
 * reinitializeTransformer, rebuilt to follow the input columns in doUpdateConfig, and saved by
 * fillInAdditionalProperties. When referenced nodes are killed or re-keyed, the list is edited
 * through ChangeComplexListRowAction. The one mutable list is shared by the editor, validation and
 * the row transformer, and each change is announced by firing PROPERTY_INPUT_TO_FIELD_MAPPING_LIST
 * with a null old value.
 */
package com.calnolio.common.ide.nodes.pipeline.transformer;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.map.ILinkedMap;
import com.calnolio.base.collection.map.ILinkedMapBuilder;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.action.CompoundAction;
import com.calnolio.common.ide.action.NodeDependentProperty;
import com.calnolio.common.ide.action.list.complex.ChangeComplexListRowAction;
import com.calnolio.common.ide.data.ColumnConfiguration;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractListPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.PartialImportHandler;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.pipeline.AbstractPipelineEntryNode;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.pipeline.PipelineDebugTab;
import com.calnolio.common.ide.sections.pipeline.dataflow.InputEqualsOutputTab;
import com.calnolio.common.ide.sections.pipeline.transformer.FieldTransformerNodeConfigurationTab;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.modeling.node.NodeID;
import ln.source.api.ScriptExecutionException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FieldTransformerNode extends AbstractTransformerNode
{
	
	/**
	 * Serves as the persisted key of the mapping list, as the name of the property change event
	 * and as the property name of InputToFieldMappingListChangeOperation.
	 */
	public static final String PROPERTY_INPUT_TO_FIELD_MAPPING_LIST = "fieldTransformerInputToFieldMappingList";
	
	/**
	 * Key of the column name inside each mapping's persistent map.
	 */
	private static final Text nameKey = Text.valueOf("name");
	/**
	 * Key of the nested field reference map; its string value is also the prefix handed to
	 * fillPropertiesMap and initByUUID, so saving and loading must keep using the same key.
	 */
	private static final Text fieldNodeKey = Text.valueOf("fieldNode");
	
	/**
	 * After doUpdateConfig, holds one entry per input column in input column order;
	 * getInputToFieldMapping returns this same list, so the change operation and the transformer
	 * work on it directly.
	 */
	private final List<InputToFieldMappingProperty> inputToFieldMappings = new ArrayList<>();
	
	public FieldTransformerNode(IDEContext context, NewNodeConfigurationContainer initData)
	{
		// Output metadata is fixed to equal the input; the list stays empty until doUpdateConfig
		// fills it.
		super(context, initData, AbstractPipelineEntryNode.OutputType.FIXED_EQUALS_INPUT);
	}
	
	public FieldTransformerNode(ImportHandler importHandler, Map<String, Data> properties)
	{
		super(importHandler, properties);
		// The properties must hold a list under PROPERTY_INPUT_TO_FIELD_MAPPING_LIST, because
		// loadInputToFieldMappings iterates it without a null check.
		loadInputToFieldMappings(importHandler, properties);
	}
	
	public static void initEditControllerProperties()
	{
		// Runs the base registration first, then registers this node type's tabs in display order
		// and the list change operation.
		AbstractTransformerNode.initEditControllerProperties();
		IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_FIELD_TRANSFORMER_NODE,
				FieldTransformerNodeConfigurationTab.TAB_META_INFO, InputEqualsOutputTab.TAB_META_INFO,
				PipelineDebugTab.TAB_META_INFO, IDEDescriptionTab.TAB_META_INFO);
		
		IDENodeEditController.registerPropertyChangeOperation(new InputToFieldMappingListChangeOperation());
	}
	
	@Override
	public NodeID getNodeMetaInfoID()
	{
		return IDENodeMetaInfo.NODE_ID_FIELD_TRANSFORMER_NODE;
	}
	
	@Override
	public void nodeKilled(IDEContext context, IDENodeKillContext killContext)
	{
		super.nodeKilled(context, killContext);
		// Applies each mapping's nodeKilled modifier; only mappings pointing at the killed node
		// return a non-no-op, so the compound action is empty when none of them referenced it.
		final CompoundAction compoundAction = ChangeComplexListRowAction.modifyComplexList(this,
				PROPERTY_INPUT_TO_FIELD_MAPPING_LIST, inputToFieldMappings,
				c -> c.nodeKilled(killContext));
		if(!compoundAction.isEmpty())
		{
			context.getActionHandler().executeNowUndoAfterCurrentAction(context, compoundAction);
			// Fired only after the undoable action has run, so listeners reread the list with the
			// cleared references.
			firePropertyChangeEvent(context, PROPERTY_INPUT_TO_FIELD_MAPPING_LIST, null, getInputToFieldMapping());
		}
	}
	
	@Override
	public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext keyChangeContext)
	{
		super.nodeKeyChanged(context, keyChangeContext);
		// Same row-wise edit as for kills, but executed only when at least one row changed.
		ChangeComplexListRowAction.modifyComplexList(this, PROPERTY_INPUT_TO_FIELD_MAPPING_LIST,
				inputToFieldMappings, c -> c.nodeKeyChanged(keyChangeContext)).executeIfNotEmpty(context);
		
	}
	
	@Override
	public void nodeChanged(final IDEContext context, @NotNull final IDENode changedNode, final PropertyChangeEvent evt)
	{
		super.nodeChanged(context, changedNode, evt);
		// Any change of a watched node refires the list event, so listeners reread the mappings.
		firePropertyChangeEvent(context, PROPERTY_INPUT_TO_FIELD_MAPPING_LIST, null, getInputToFieldMapping());
	}
	
	@Override
	public NodeClassSet getSupportedNodeClasses()
	{
		// Adds IDEFieldNode to the set of node classes the base class supports.
		return NodeClassSet.of(super.getSupportedNodeClasses(), IDEFieldNode.class);
	}
	
	@Override
	public IDEDataRowTransformer createDataRowTransformer(final ProcessLogger logger, final ClassLoader classLoader)
			throws ScriptExecutionException
	{
		return new IDEDataRowTransformer(logger)
		{
			// Set by init and cleared by cleanup; transform needs init to have run first, or
			// resolving a set mapping throws NullPointerException.
			private IDEExecutionContext executionContext;
			
			@Override
			public void init(final IDEExecutionContext ec, final DataRowMetaData inputMetaData,
					final DataRowMetaData outputMetaData)
			{
				executionContext = ec;
			}
			
			@Override
			public void transform(final InputDataRow row, final OutputDataRow out) throws ScriptExecutionException
			{
				// Reads the node's list on every row rather than a copy taken at creation.
				for(final InputToFieldMappingProperty mapping : inputToFieldMappings)
				{
					// only those mappings where the field is still existing
					NodeReference fieldNodeReference = mapping.getFieldNodeNodeReference();
					// Unset mappings write nothing, but the row is still passed on below.
					if(fieldNodeReference.isSet())
					{
						final String columnName = mapping.getColumnName().stringValue();
						NodeResolver resolver = executionContext.getExternalAccessManager().getNodeResolver();
						final IDEFieldNode fieldNode = (IDEFieldNode) fieldNodeReference.getNode(resolver);
						assert fieldNode != null;
						// The column value is converted by the field's user-defined data type,
						// then stored under the dashboard key built from the field reference.
						executionContext.getDataProvider().setValue(fieldNodeReference.createDashboardDataKey(),
								fieldNode.getUserDefinedDataType(resolver).accept(row.getData(columnName)));
					}
				}
				// The row is written unchanged, matching the FIXED_EQUALS_INPUT output type.
				out.writeDirectly(row);
			}
			
			// Rows are not buffered, so there is nothing to flush.
			@Override
			public void flush(final OutputDataRow out)
			{
			}
			
			@Override
			public void cleanup(@Nullable final Throwable thrown)
			{
				executionContext = null;
			}
		};
	}
	
	@Override
	protected void doValidate(final ValidationResult validationResult, final IDEExternalAccessManager accessMgr)
	{
		super.doValidate(validationResult, accessMgr);
		
		// Collects the field nodes chosen so far; the first duplicate reports a single error and
		// stops the loop, so mappings after it are not checked for type mismatches.
		Set<IDEFieldNode> usedNodes = new HashSet<>();
		boolean hasFieldNode = false;
		// Iterates a snapshot of the mapping list.
		for(InputToFieldMappingProperty itfm : new ArrayList<>(inputToFieldMappings))
		{
			NodeReference nodeReference = itfm.getFieldNodeNodeReference();
			if(!nodeReference.isSet()) // only those mappings where the field is still existing
			{
				continue;
			}
			
			IDEFieldNode fieldNode = (IDEFieldNode) nodeReference.getNode(accessMgr.getNodeResolver());
			
			if(fieldNode != null)
			{
				hasFieldNode = true;
				// Compares the base data type of the output column with the field's own; each
				// mismatching mapping adds a warning.
				if(!getOutputMetaData().getDataTypeBuilder(itfm.getColumnName()).getBaseDataType()
						.equals(fieldNode.getDataTypeBuilder().getBaseDataType()))
				{
					validationResult
							.warning(UIText.DE("Es werden in der Konfiguration unterschiedliche Datentypen f\u00fcr 'Eingabe' und 'Felder' verwendet!"));
				}
			}
			
			if(usedNodes.contains(fieldNode))
			{
				validationResult.error(UIText.DE("Jedes Feld darf nur einmal gew\u00e4hlt werden!"));
				break;
			}
			usedNodes.add(fieldNode);
		}
		// Warns when no set reference resolves to a field node, including when the list is empty.
		if(!hasFieldNode)
		{
			validationResult.warning(UIText.DE("Es werden keine Datens\u00e4tze in Felder eingef\u00fcgt!"));
		}
	}
	
	@Override
	protected void doUpdateConfig(final IDEContext ideContext)
	{
		// find all input columns; reuse/update/delete/create mapping items
		final ColumnMetaData inputMetaData = getInputMetaData();
		// Old mappings are keyed by column name; each current input column either takes back its
		// old mapping with the field reference intact or gets a new unset one, and the leftovers
		// are killed. Example: old [a, b] with input [b, c] gives [b (old), c (new)], and a is
		// killed.
		final Map<Name, InputToFieldMappingProperty> mappingsToDelete = new HashMap<>();
		for(InputToFieldMappingProperty property : inputToFieldMappings)
		{
			mappingsToDelete.put(property.getColumnName(), property);
		}
		inputToFieldMappings.clear();
		
		for(ColumnConfiguration inputColumn : inputMetaData.toColumnList())
		{
			final Name columnName = inputColumn.getColumnName();
			if(mappingsToDelete.containsKey(columnName))
			{
				inputToFieldMappings.add(mappingsToDelete.remove(columnName));
			}
			else
			{
				inputToFieldMappings.add(new InputToFieldMappingProperty(this, columnName));
			}
		}
		
		for(InputToFieldMappingProperty property : mappingsToDelete.values())
		{
			// Kills the references of mappings whose column no longer exists in the input.
			property.kill(ideContext);
		}
		firePropertyChangeEvent(ideContext, PROPERTY_INPUT_TO_FIELD_MAPPING_LIST, null, getInputToFieldMapping());
	}
	
	@Override
	protected void reinitializeTransformer(final IDEContext context, final ImportHandler importHandler,
			final Map<String, Data> properties)
	{
		// delete the old references before creating the new ones
		for(final InputToFieldMappingProperty inputToFieldMapping : inputToFieldMappings)
		{
			inputToFieldMapping.kill(context);
		}
		inputToFieldMappings.clear();
		
		loadInputToFieldMappings(importHandler, properties);
		// The event is posted through LNSwingUtilities.invokeLater instead of being fired inline;
		// it carries the list itself, the same object getInputToFieldMapping returns.
		LNSwingUtilities.invokeLater(
				() -> firePropertyChangeEvent(context, PROPERTY_INPUT_TO_FIELD_MAPPING_LIST, null, inputToFieldMappings));
	}
	
	@Override
	protected void fillInAdditionalProperties(Map<String, Data> properties)
	{
		super.fillInAdditionalProperties(properties);
		// Saves each mapping's persistent map in list order; loadInputToFieldMappings reads them
		// back in the same order.
		properties.put(PROPERTY_INPUT_TO_FIELD_MAPPING_LIST,
				ReadableDataList.valueOf(IList.ofAll(
						JdkCollectionBridge.asYdkObjectIterable(inputToFieldMappings)
								.map(InputToFieldMappingProperty::getPersistentRepresentation))));
	}
	
	private void loadInputToFieldMappings(ImportHandler importHandler, Map<String, Data> properties)
	{
		// An absent key makes this cast yield null, and calling iterator on it then throws
		// NullPointerException.
		final ReadableDataList inputToFieldMappingData = (ReadableDataList) properties.get(PROPERTY_INPUT_TO_FIELD_MAPPING_LIST);
		for(Iterator<ReadableDataMap> iter = inputToFieldMappingData.iterator(); iter.hasNext(); )
		{
			ReadableDataMap data = iter.next();
			inputToFieldMappings.add(new InputToFieldMappingProperty(importHandler, this, data));
		}
	}
	
	public List<InputToFieldMappingProperty> getInputToFieldMapping()
	{
		return inputToFieldMappings;
	}
	
	/**
	 * Pairs an input column name with a reference to a field node owned by the transformer node.
	 * As a ComplexProperty it can be saved and recreated for undoable row edits; as a
	 * NodeDependentProperty it reacts when the referenced node is killed.
	 */
	public static class InputToFieldMappingProperty
			implements ComplexProperty<ReadableDataMap<Text, Data>>,
			           NodeDependentProperty<InputToFieldMappingProperty>
	{
		private final FieldTransformerNode owner;
		private Name columnName;
		private final NodeReference<IDEFieldNode> fieldNodeReference;
		
		public InputToFieldMappingProperty(final FieldTransformerNode owner, final Name columnName)
		{
			this.owner = owner;
			this.columnName = columnName;
			fieldNodeReference = new NodeReference<>(owner);
		}
		
		/**
		 * The copy gets its own NodeReference and is only pointed at the same node, resolved
		 * through nodeResolver, when the source reference is set.
		 */
		public InputToFieldMappingProperty(final InputToFieldMappingProperty property, final NodeResolver nodeResolver)
		{
			this.owner = property.owner;
			this.columnName = property.getColumnName();
			this.fieldNodeReference = new NodeReference<>(owner);
			if(property.getFieldNodeNodeReference().isSet())
			{
				fieldNodeReference.setNewNode(property.getFieldNodeNodeReference().getNode(nodeResolver),
						nodeResolver, owner);
			}
		}
		
		/**
		 * Reads the column name and the nested reference map, whose Text keys are turned into
		 * String keys so that initByUUID can find them under the fieldNode prefix.
		 */
		private InputToFieldMappingProperty(final ImportHandler importHandler, final FieldTransformerNode owner,
				final ReadableDataMap<Text, Data> data)
		{
			this.owner = owner;
			
			this.columnName = (Name) data.get(nameKey);
			final ReadableDataMap<Text, Data> fieldNodeData = (ReadableDataMap<Text, Data>) data.get(fieldNodeKey);
			
			final Map<String, Data> fieldNodeProps = new HashMap<>();
			for(RMap.Entry<Text, Data> fieldNodeData_ : fieldNodeData)
			{
				fieldNodeProps.put(fieldNodeData_.key().stringValue(), fieldNodeData_.value());
			}
			fieldNodeReference = new NodeReference<>(owner);
			fieldNodeReference.initByUUID(importHandler, fieldNodeProps, fieldNodeKey.stringValue(), owner);
		}
		
		public Name getColumnName()
		{
			return columnName;
		}
		
		public NodeReference<IDEFieldNode> getFieldNodeNodeReference()
		{
			return fieldNodeReference;
		}
		
		public void setColumnName(final Name columnName)
		{
			this.columnName = columnName;
		}
		
		/**
		 * Returns the result of setNewNode, resolving through the context's node resolver.
		 */
		public boolean setFieldNodeNodeReference(IDEContext context, final IDEFieldNode node)
		{
			return fieldNodeReference
					.setNewNode(node, context.getExternalAccessManager().getNodeResolver(), owner);
		}
		
		/**
		 * Releases the field reference through the resolver; called when the mapping is dropped or
		 * the mappings are reloaded.
		 */
		@Override
		public void kill(final IDEContext context)
		{
			fieldNodeReference.kill(context.getExternalAccessManager().getNodeResolver());
		}
		
		@NotNull
		@Override
		public com.calnolio.common.ide.action.ComplexProperty.ObjectCreator<ReadableDataMap<Text, Data>> getObjectCreator()
		{
			// Each call opens a PartialImportHandler on the project root node, and the
			// try-with-resources closes it once the property has been built.
			return (context, node, persistentRepresentation) ->
			{
				// recreates the property from its persistent representation using a PartialImportHandler
				try(PartialImportHandler partialImportHandler = new PartialImportHandler((ProjectNode) context
						.getIDEPanel().propRootNode().get(), context.getExternalAccessManager().getNodeResolver()))
				{
					return new InputToFieldMappingProperty(partialImportHandler, (FieldTransformerNode) node,
							persistentRepresentation);
				}
			};
		}
		
		@Override
		public ReadableDataMap<Text, Data> getPersistentRepresentation()
		{
			// A linked builder keeps name before fieldNode; the inner reference entries come from
			// a HashMap, so their order follows hashing.
			final ILinkedMapBuilder<Text, Data> fieldNodeData = ILinkedMapBuilder.of();
			fieldNodeData.inject(nameKey, columnName);
			
			final Map<String, Data> fieldNodeProps = new HashMap<>();
			fieldNodeReference.fillPropertiesMap(fieldNodeKey.stringValue(), fieldNodeProps);
			fieldNodeData.inject(fieldNodeKey, ReadableDataMap.valueOf(ILinkedMap.ofAll(
					JdkCollectionBridge.asYdkObjectIterable(fieldNodeProps.entrySet())
							.map(e -> RMap.Entry.of(Text.valueOf(e.getKey()), e.getValue())))));
			
			return ReadableDataMap.valueOf(fieldNodeData.build());
		}
		
		@NotNull
		@Override
		public com.calnolio.common.ide.action.ComplexProperty.ObjectModifier<InputToFieldMappingProperty> nodeKilled(
				@NotNull final IDENodeKillContext killContext)
		{
			// Only a mapping whose reference points at the killed node's key returns a modifier,
			// and that modifier clears the reference on the row copy it is given.
			if(fieldNodeReference.pointsToNode(killContext.getDashboardDataKey()))
			{
				return (c, o) -> {
					o.fieldNodeReference.clear(c.getExternalAccessManager().getNodeResolver());
					return o;
				};
			}
			return ObjectModifier.noOp();
		}
		
		@NotNull
		@Override
		public com.calnolio.common.ide.action.ComplexProperty.ObjectModifier<InputToFieldMappingProperty> nodeChanged(
				@NotNull final IDENode changedNode, final PropertyChangeEvent evt)
		{
			throw new UnsupportedOperationException("snh - not implemented yet: nodeChanged");
		}
		
		@NotNull
		@Override
		public com.calnolio.common.ide.action.ComplexProperty.ObjectModifier<InputToFieldMappingProperty> nodeKeyChanged(
				@NotNull final IDENodeKeyChangeContext keyChangeContext)
		{
			throw new UnsupportedOperationException("snh - not implemented yet: nodeKeyChanged");
		}
	}
	
	/**
	 * Registered in initEditControllerProperties; it gives the base list operation the property
	 * name and the node's own mapping list.
	 */
	public static class InputToFieldMappingListChangeOperation extends
			AbstractListPropertyChangeOperation<FieldTransformerNode, InputToFieldMappingProperty>
	{
		
		@Override
		public String getPropertyName()
		{
			return PROPERTY_INPUT_TO_FIELD_MAPPING_LIST;
		}
		
		@Override
		protected List<InputToFieldMappingProperty> getList(final IDEContext context, final FieldTransformerNode node)
		{
			return node.getInputToFieldMapping();
		}
	}
}
