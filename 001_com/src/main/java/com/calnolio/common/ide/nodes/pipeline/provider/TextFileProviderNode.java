/*
 * Reads a text file, reached through a file system or HTTP connection node, line by line into a
 * single VarChar column named Text. Connection settings and generic text file settings live in two
 * delegates. The loading constructor initializes them from the property map,
 * fillInAdditionalProperties writes them back, and doValidate checks both. Only the connection
 * delegate is passed the kill, key-change and change notifications. At run time
 * TextLineRowProvider reads lines through its base class and writes each line as one output row.
 */
package com.calnolio.common.ide.nodes.pipeline.provider;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.data.ColumnConfiguration;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.data.StaticDataTypeBuilder;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.connections.FileSystemConnectionNode;
import com.calnolio.common.ide.nodes.connections.HTTPConnectionNode;
import com.calnolio.common.ide.nodes.pipeline.file.FileConnectionData;
import com.calnolio.common.ide.nodes.pipeline.file.FileConnectionDataDelegate;
import com.calnolio.common.ide.nodes.pipeline.file.TextFileGenericData;
import com.calnolio.common.ide.nodes.pipeline.file.TextFileGenericDataDelegate;
import com.calnolio.common.ide.nodes.pipeline.file.TextFilePipelineNode;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.sections.pipeline.dataflow.FixedOutputTab;
import com.calnolio.common.ide.sections.pipeline.file.IDETextFileConfigurationSplitTab;
import com.calnolio.common.ide.sections.placeholder.PlaceholderConfigurationTab;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.text.Name;
import ln.base_data.text.VarChar;
import ln.base_util.StringUtil;
import ln.modeling.node.NodeID;
import ln.source.api.ScriptExecutionException;

import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.NotNull;

/**
 * A simple {@link TextFilePipelineNode} for reading a single text column from a text file
 */
public class TextFileProviderNode extends AbstractPlaceholderSupportingProviderNode implements TextFilePipelineNode {

	/** The single VarChar output column named "Text" */
	private static final ColumnMetaData TEXT_COLUMN_META_DATA = new ColumnMetaData(ColumnConfiguration.createBuilder()
			.setColumnName(Name.valueOf("Text")).setDataTypeBuilder(StaticDataTypeBuilder.getStaticDataTypeBuilder(VarChar.TYPE)).build());

	/**
	 * The delegate for the associated connection node
	 */
	private FileConnectionDataDelegate fileConnectionDelegate = new FileConnectionDataDelegate(this);

	/**
	 * The generic text file properties
	 */
	private TextFileGenericDataDelegate textFileGenericDelegate = new TextFileGenericDataDelegate(this);

	/**
	 * Create a new TextFileProviderNode
	 * 
	 * @param ideContext current IDEContext
	 * @param configurationContainer The {@link NewNodeConfigurationContainer}
	 */
	public TextFileProviderNode(IDEContext ideContext, NewNodeConfigurationContainer configurationContainer) {
		// The output layout is always the single Text column; the delegates keep their initial
		// state for a newly created node.
		super(ideContext, configurationContainer, TEXT_COLUMN_META_DATA);
	}

	/**
	 * Constructor for loading and copying
	 * @param props The properties map
	 * @param importHandler The import utility
	 */
	public TextFileProviderNode(ImportHandler importHandler, Map<String, Data> props) {
		super(importHandler, props);
		// The delegates are assigned by field initializers, which run after super returns and
		// before this body, so they exist when they are filled from the property map.
		fileConnectionDelegate.initializeFromPropertyMap(importHandler, this, props);
		textFileGenericDelegate.initializeFromPropertyMap(importHandler, this, props);

	}

	/** Initialize the edit controller */
	public static void initEditControllerProperties() {
		AbstractPlaceholderSupportingProviderNode.initEditControllerProperties();
		// Registers the fixed output tab, the text file input configuration tab and the
		// placeholder tab for this node type.
		registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_TEXT_FILE_PROVIDER, FixedOutputTab.TAB_META_INFO,
				IDETextFileConfigurationSplitTab.TAB_META_INFO_INPUT, PlaceholderConfigurationTab.TAB_META_INFO);

		// Both data kinds register their own property change operations, so edits to connection
		// and text file settings are handled there rather than in this class.
		FileConnectionData.registerPropertyChangeOperations();
		TextFileGenericData.registerPropertyChangeOperations();
	}

	@Override
	public NodeID getNodeMetaInfoID() {
		return IDENodeMetaInfo.NODE_ID_TEXT_FILE_PROVIDER;
	}

	@Override
	public IDEDataRowProvider createDataRowProvider(ProcessLogger processLogger, ClassLoader classLoader, DataProvider dataProvider) throws ScriptExecutionException {
		// A new provider is made for each call and bound to this node, from which it takes its
		// settings.
		return new TextLineRowProvider(processLogger, this);
	}

	@Override
	public FileConnectionDataDelegate getFileConnectionDelegate() {
		return fileConnectionDelegate;
	}

	@Override
	public TextFileGenericDataDelegate getTextFileGenericDataDelegate() {
		return textFileGenericDelegate;
	}

	@Override
	public NodeClassSet getAllowedConnectionClasses() {
		// Limits the connection node this provider may use to file system and HTTP connections.
		return NodeClassSet.of(FileSystemConnectionNode.class, HTTPConnectionNode.class);
	}
	
	@Override
	public NodeClassSet getSupportedNodeClasses() {
		return NodeClassSet.of(super.getSupportedNodeClasses(), FileConnectionDataDelegate.SUPPORTED_NODE_CLASSES);
	}

	@Override
	public void nodeKilled(IDEContext context, IDENodeKillContext killContext) {
		super.nodeKilled(context, killContext);
		// Forwarded after the superclass handling so the connection delegate can react when a node
		// it depends on is removed.
		fileConnectionDelegate.nodeKilled(context, killContext);
	}

	@Override
	public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext keyChangeContext) {
		super.nodeKeyChanged(context, keyChangeContext);
		fileConnectionDelegate.nodeKeyChanged(context, keyChangeContext);
	}

	@Override
	public void nodeChanged(IDEContext context, @NotNull IDENode changedNode, PropertyChangeEvent changeEvent) {
		super.nodeChanged(context, changedNode, changeEvent);
		fileConnectionDelegate.nodeChanged(context, changedNode, changeEvent);
	}

	@Override
	protected void doValidate(ValidationResult result, IDEExternalAccessManager externalAccessManager) {
		super.doValidate(result, externalAccessManager);
		// Both delegates add their errors to the same result that holds the superclass checks.
		fileConnectionDelegate.validate(result, externalAccessManager.getNodeResolver());
		textFileGenericDelegate.validate(result, externalAccessManager.getNodeResolver());
	}

	@Override
	protected void fillInAdditionalProperties(Map<String, Data> props) {
		super.fillInAdditionalProperties(props);
		// Writes the same properties that the loading constructor reads back through the
		// delegates.
		fileConnectionDelegate.fillPropertyMap(props);
		textFileGenericDelegate.fillPropertyMap(props);
	}

	@Override
	protected String getPlaceholderContainingString() {
		String filePlaceholder = fileConnectionDelegate.getPlaceholderContainingString();
		// Joins both strings with one space so placeholders in either are found. For example, a
		// generic string A and a file string B give "A B", and an empty file string gives just A.
		return StringUtil.isEmpty(filePlaceholder) ? textFileGenericDelegate.getPlaceholderContainingString()
				: textFileGenericDelegate.getPlaceholderContainingString() + ' ' + filePlaceholder;
	}

	private static class TextLineRowProvider extends AbstractTextFileDataRowProvider<TextFileProviderNode> {

		protected TextLineRowProvider(ProcessLogger processLogger, TextFileProviderNode fileNode) {
			super(processLogger, fileNode);
		}

		@Override
		public void start(OutputDataRow dataRow) throws ScriptExecutionException {
			try {
				// readLine returns null at the end of input, which ends the loop; each line read
				// becomes one row.
				for (String line = readLine(); line != null; line = readLine()) {
					try {
						// Index 0 is the Text column, the only column in the fixed output layout.
						dataRow.set(0, VarChar.valueOf(line));
						dataRow.write();
					} catch (RuntimeException e) {
						// identityIOException returns its argument, so runtime errors from setting
						// or writing the row escape unchanged and are not caught by the
						// IOException handler below.
						throw identityIOException(e);
					}
				}
			} catch (IOException e) {
				// Only read errors from readLine are wrapped in a ScriptExecutionException.
				throw new ScriptExecutionException(e);
			}
		}

		private static <E extends Exception> E identityIOException(E e) {
			return e;
		}
	}
}
