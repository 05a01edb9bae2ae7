/*
 * Holds the settings of a pipeline transformer node and hands input rows to an
 * XMLDataRowTransformer. The node keeps five fixed output columns (StartElement, AttributeKey,
 * AttributeValue, Content, EndElement), each described by a FixedOutputToInputMapping. A new node
 * builds default mappings and a CR_LF row separator. An imported node restores everything from a
 * property map, and fillInAdditionalProperties writes the same keys back. Edits from the UI reach
 * the node through the property change operations registered in initEditControllerProperties.
 * Lifecycle, validation and placeholder calls are forwarded to the file-connection and text-file
 * delegates.
 */
package com.calnolio.common.ide.nodes.pipeline.transformer.xml;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.data.StaticDataTypeBuilder;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractListPropertyChangeOperation;
import com.calnolio.common.ide.nodes.DefaultPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.connections.FileSystemConnectionNode;
import com.calnolio.common.ide.nodes.connections.HTTPConnectionNode;
import com.calnolio.common.ide.nodes.pipeline.AbstractPipelineEntryNode;
import com.calnolio.common.ide.nodes.pipeline.file.FileConnectionData;
import com.calnolio.common.ide.nodes.pipeline.file.FileConnectionDataDelegate;
import com.calnolio.common.ide.nodes.pipeline.file.TextFileGenericData;
import com.calnolio.common.ide.nodes.pipeline.file.TextFileGenericDataDelegate;
import com.calnolio.common.ide.nodes.pipeline.file.TextFilePipelineNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.AbstractPlaceholderSupportingTransformerNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.IDEDataRowTransformer;
import com.calnolio.common.ide.nodes.pipeline.transformer.changeoutputtransformer.SimpleOutputToInputMapping;
import com.calnolio.common.ide.nodes.pipeline.transformer.drilldown.FixedOutputToInputMapping;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.pipeline.PipelineDebugTab;
import com.calnolio.common.ide.sections.pipeline.dataflow.InputEqualsOutputTab;
import com.calnolio.common.ide.sections.pipeline.transformer.xml.XMLTransformerConfigurationTab;
import com.calnolio.common.ide.sections.placeholder.PlaceholderConfigurationTab;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.i18n.UIName;
import ln.base_data.other.Bool;
import ln.base_data.text.Name;
import ln.base_data.text.VarChar;
import ln.base_util.StringUtil;
import ln.modeling.node.NodeID;
import ln.source.api.ScriptExecutionException;
import ln.xml.LNXMLStreamWriter;

import org.jetbrains.annotations.NotNull;

public class XMLTransformerNode extends AbstractPlaceholderSupportingTransformerNode implements TextFilePipelineNode {

    /**
     * Keys used both for persistence in the property map and as the property names of change
     * events.
     */
    public static final String PROPERTY_USE_PRETTY_FORMAT = "xmlTransformerUsePrettyFormat";
    public static final String PROPERTY_COLUMN_MAPPING_LIST = "xmlTransformerColumnMappingList";

	/**
	 * Output column names used as keys of the default mappings the first constructor creates.
	 */
	static final Name startElementColumn = Name.valueOf("StartElement");
	static final Name attributeKeyColumn = Name.valueOf("AttributeKey");
	static final Name attributeValueColumn = Name.valueOf("AttributeValue");
	static final Name contentColumn = Name.valueOf("Content");
	static final Name endElementColumn = Name.valueOf("EndElement");

	/**
	 * Hold the connection and text-file settings; lifecycle, validation and persistence calls are
	 * forwarded to them.
	 */
	private final FileConnectionDataDelegate fileConnectionDelegate = new FileConnectionDataDelegate(this);
	private final TextFileGenericDataDelegate textFileGenericDataDelegate = new TextFileGenericDataDelegate(this);

	/**
	 * Mutable list kept in the order the constructor adds entries; getColumnMappings and the edit
	 * operation expose this same instance.
	 */
	private final List<FixedOutputToInputMapping> columnMappings = new ArrayList<>();
	/**
	 * Default for new nodes; the import constructor overwrites it from the stored property.
	 */
	private Bool usePrettyFormat = Bool.TRUE;
	
	public XMLTransformerNode(IDEContext context, NewNodeConfigurationContainer configurationContainer) {
		super(context, configurationContainer, AbstractPipelineEntryNode.OutputType.FIXED_EQUALS_INPUT);

        // Stores the enum constant's name as text, so the separator value is "CR_LF".
        textFileGenericDataDelegate.setRowSeparator(VarChar.valueOf(LNXMLStreamWriter.RowSeparator.CR_LF.name()));

		// Four of the default columns are typed VarChar and only EndElement is typed Bool.
		columnMappings.add(
				new FixedOutputToInputMapping(
						startElementColumn, UIName.GLOBAL("StartElement"), Bool.TRUE, StaticDataTypeBuilder.getStaticDataTypeBuilder(VarChar.TYPE)));
		columnMappings.add(
				new FixedOutputToInputMapping(
						attributeKeyColumn, UIName.GLOBAL("AttributeKey"), Bool.TRUE, StaticDataTypeBuilder.getStaticDataTypeBuilder(VarChar.TYPE)));
		columnMappings.add(
				new FixedOutputToInputMapping(
						attributeValueColumn, UIName.GLOBAL("AttributeValue"), Bool.TRUE, StaticDataTypeBuilder.getStaticDataTypeBuilder(VarChar.TYPE)));
		columnMappings.add(
				new FixedOutputToInputMapping(
						contentColumn, UIName.GLOBAL("Content"), Bool.TRUE, StaticDataTypeBuilder.getStaticDataTypeBuilder(VarChar.TYPE)));
		columnMappings.add(
				new FixedOutputToInputMapping(
						endElementColumn, UIName.GLOBAL("EndElement"), Bool.TRUE, StaticDataTypeBuilder.getStaticDataTypeBuilder(Bool.TYPE)));
    }

    /**
     * Unlike the other constructor, this one adds no default mappings, so the property map must
     * contain PROPERTY_COLUMN_MAPPING_LIST; if the key is missing, loadColumnMappings iterates a
     * null list and throws.
     */
    public XMLTransformerNode(ImportHandler importHandler,
                                           Map<String, Data> propertyMap) {
        super(importHandler, propertyMap);

        fileConnectionDelegate.initializeFromPropertyMap(importHandler, this, propertyMap);
        textFileGenericDataDelegate.initializeFromPropertyMap(importHandler, this, propertyMap);

        usePrettyFormat = loadProperty(Bool.TYPE, propertyMap, PROPERTY_USE_PRETTY_FORMAT);
        loadColumnMappings(propertyMap);
    }

	/**
	 * Static registration of tabs and property operations for this node type; the superclass
	 * registration runs first so inherited operations are in place too.
	 */
	public static void initEditControllerProperties() {
		AbstractPlaceholderSupportingTransformerNode.initEditControllerProperties();

		IDENodeEditController.registerTabMetaInfos(
				IDENodeMetaInfo.NODE_ID_XML_TRANSFORMER_NODE,
				XMLTransformerConfigurationTab.TAB_META_INFO,
				PlaceholderConfigurationTab.TAB_META_INFO,
				InputEqualsOutputTab.TAB_META_INFO,
                PipelineDebugTab.TAB_META_INFO,
                IDEDescriptionTab.TAB_META_INFO);

		// The setter reports whether the value actually changed, which lets the operation tell a
		// real edit from a no-op.
		IDENodeEditController.registerPropertyChangeOperation(
				new DefaultPropertyChangeOperation<>(
						PROPERTY_USE_PRETTY_FORMAT,
						XMLTransformerNode::getUsePrettyFormat,
						XMLTransformerNode::setUsePrettyFormat),
				new XMLTransformerColumnMappingOperation());

		FileConnectionData.registerPropertyChangeOperations();
		TextFileGenericData.registerPropertyChangeOperations();
	}

	@Override
	public NodeID getNodeMetaInfoID() {
		return IDENodeMetaInfo.NODE_ID_XML_TRANSFORMER_NODE;
	}

	@Override
	public NodeClassSet getAllowedConnectionClasses() {
		// Only file-system and HTTP connection nodes may be attached as the output connection.
		return NodeClassSet.of(
				FileSystemConnectionNode.class,
				HTTPConnectionNode.class);
	}

	@Override
	public FileConnectionDataDelegate getFileConnectionDelegate() {
		return fileConnectionDelegate;
	}

	@Override
	public TextFileGenericDataDelegate getTextFileGenericDataDelegate() {
		return textFileGenericDataDelegate;
	}

	@Override
	public IDEDataRowTransformer createDataRowTransformer(
			ProcessLogger pl, ClassLoader classLoader) throws ScriptExecutionException {
		// A new transformer is built for each call and is given the node itself, so it reads the
		// node's current configuration.
		return new XMLDataRowTransformer(pl, this);
	}

	@Override
	public NodeClassSet getSupportedNodeClasses() {
		// Union of the inherited supported classes and those the file-connection delegate needs.
		return NodeClassSet.of(
				super.getSupportedNodeClasses(),
				FileConnectionDataDelegate.SUPPORTED_NODE_CLASSES);
	}

	@Override
	public void nodeKilled(IDEContext context, IDENodeKillContext killContext) {
		// Super runs first, then the delegate, so the connection reference follows removal,
		// renaming and changes of other nodes.
		super.nodeKilled(context, killContext);
		fileConnectionDelegate.nodeKilled(context, killContext);
	}

	@Override
	public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext keyChangeContext) {
		super.nodeKeyChanged(context, keyChangeContext);
		fileConnectionDelegate.nodeKeyChanged(context, keyChangeContext);
	}

	@Override
	public void nodeChanged(IDEContext context, @NotNull IDENode target, PropertyChangeEvent event) {
		super.nodeChanged(context, target, event);
		fileConnectionDelegate.nodeChanged(context, target, event);
	}

	@Override
	protected void doUpdateConfig(IDEContext context) {
		// Runs when the input changes: a mapping that uses an input column no longer present is
		// reset to Name.NIL, e.g. Content mapped to "text" after the input drops "text".
		ColumnMetaData inputMetaData = getInputMetaData();
		for (FixedOutputToInputMapping mapping : columnMappings) {
			if (mapping.isUseInputColumn()) {
				if (!inputMetaData.containsColumn(mapping.getInputColumn())) {
					mapping.setInputColumn(Name.NIL);
				}
			}
		}

		// The old value is passed as null, so the event always differs from the new value and
		// listeners refresh the mapping list.
		firePropertyChangeEvent(context, PROPERTY_COLUMN_MAPPING_LIST, null, getColumnMappings());
	}

	@Override
	protected void reinitializeTransformer(
			IDEContext context,
			ImportHandler importHandler,
			Map<String, Data> properties) {
		// Clearing first keeps reloaded mappings from being appended to the old ones as
		// duplicates.
		columnMappings.clear();
		loadColumnMappings(properties);

		firePropertyChangeEvent(context, PROPERTY_COLUMN_MAPPING_LIST, null, getColumnMappings());
	}

	@Override
	protected void fillInAdditionalProperties(Map<String, Data> propertyMap) {
		super.fillInAdditionalProperties(propertyMap);

		fileConnectionDelegate.fillPropertyMap(propertyMap);
		textFileGenericDataDelegate.fillPropertyMap(propertyMap);

		propertyMap.put(PROPERTY_USE_PRETTY_FORMAT, usePrettyFormat);
		// Each mapping is stored as its persistent representation; loadColumnMappings reverses
		// this through PropertyMapDataUtil.unwrapPropertyMap.
		propertyMap.put(PROPERTY_COLUMN_MAPPING_LIST,
                ReadableDataList.valueOf(IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(columnMappings)
                        .map(SimpleOutputToInputMapping::getPersistentRepresentation))));
	}

	@Override
	protected void doValidate(ValidationResult result, IDEExternalAccessManager externalAccessManager) {
		super.doValidate(result, externalAccessManager);
		fileConnectionDelegate.validate(result, externalAccessManager.getNodeResolver());
		textFileGenericDataDelegate.validate(result, externalAccessManager.getNodeResolver());
	}

	@Override
    protected String getPlaceholderContainingString() {
	    // The text-file placeholders come first, then a space, then the connection's; e.g. "a" and
	    // "b" give "a b", and an empty connection string gives only "a".
	    String placeholders = fileConnectionDelegate.getPlaceholderContainingString();

	    if (StringUtil.isEmpty(placeholders)) {
            return textFileGenericDataDelegate.getPlaceholderContainingString();
        } else {
	        return textFileGenericDataDelegate.getPlaceholderContainingString() + " " + placeholders;
        }
    }

	/**
	 * Returns the live list, not a copy, so the column mapping operation edits the node's mappings
	 * in place.
	 */
	List<FixedOutputToInputMapping> getColumnMappings() {
		return columnMappings;
	}

	Bool getUsePrettyFormat() {
		return usePrettyFormat;
	}

    @SuppressWarnings("unchecked")
    private void loadColumnMappings(Map<String, Data> propertyMap) {
        // Unchecked cast: the stored value is expected to be a list of maps as written by
        // fillInAdditionalProperties.
        ReadableDataList<ReadableDataMap<Name, Data>> mappingList =
                (ReadableDataList<ReadableDataMap<Name, Data>>) propertyMap.get(PROPERTY_COLUMN_MAPPING_LIST);

        for (ReadableDataMap<Name, Data> mapping : mappingList) {
            this.columnMappings.add(new FixedOutputToInputMapping(PropertyMapDataUtil.unwrapPropertyMap(mapping)));
        }
    }

    private boolean setUsePrettyFormat(Bool newValue) {
        // Returns false and keeps the field unchanged when the new value equals the current one,
        // and true only after an actual change.
        if (usePrettyFormat.equals(newValue)) {
            return false;
        }

        usePrettyFormat = newValue;
        return true;
    }

	/**
	 * Binds list edits on PROPERTY_COLUMN_MAPPING_LIST to the node's live mapping list.
	 */
	private static class XMLTransformerColumnMappingOperation extends
			AbstractListPropertyChangeOperation<XMLTransformerNode, FixedOutputToInputMapping> {

		@Override
		public String getPropertyName() {
			return XMLTransformerNode.PROPERTY_COLUMN_MAPPING_LIST;
		}

		@Override
		protected List<FixedOutputToInputMapping> getList(IDEContext context, XMLTransformerNode owner) {
			return owner.getColumnMappings();
		}
	}
}
