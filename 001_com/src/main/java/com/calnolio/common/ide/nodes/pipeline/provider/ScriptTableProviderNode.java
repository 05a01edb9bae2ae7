/*
 * Feeds the rows of a table node selected in the IDE into a pipeline whose output columns are
 * fixed. The chosen table is held in a NodeReference. That reference is saved and loaded under
 * PROPERTY_TABLE_VALUE_ELEMENT and changed through the registered TableElementChangeOperation,
 * which calls assignTableNode to copy the table's column metadata into outputMetaData. Kill,
 * key-change and change notifications keep the reference and the copied metadata in step with the
 * table. At run time the row provider's init looks the table up in the execution context's data
 * provider, and start then streams each of its rows to the output.
 */
package com.calnolio.common.ide.nodes.pipeline.provider;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.NodeKeyUpdateAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.pipeline.AbstractPipelineEntryNode;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.nodes.variables.IDETableNode;
import com.calnolio.common.ide.sections.pipeline.dataflow.FixedOutputTab;
import com.calnolio.common.ide.sections.pipeline.provider.ScriptTableProviderNodeConfigTab;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.beans.PropertyChangeEvent;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.modeling.table.ListBasedTable;
import ln.modeling.node.NodeID;
import ln.source.api.ScriptExecutionException;

import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.NotNull;

/**
 * A node providing the output of a table.
 */
public class ScriptTableProviderNode extends AbstractProviderNode {

	/** The constant providing an identifier for the property storing the table node reference */
	public static final String PROPERTY_TABLE_VALUE_ELEMENT = "scriptTableProviderValueElement";

	/** The reference to the table this provider should use */
	private final NodeReference<IDETableNode> tableNodeReference;

	/**
	 * Node constructor.
	 * @param context The current IDE context
	 * @param config The configuration container
	 */
	public ScriptTableProviderNode(IDEContext context, NewNodeConfigurationContainer config){
		// The output columns are fixed rather than derived from upstream nodes; they are set from
		// the selected table's metadata in assignTableNode and nodeChanged.
		super(context, config, AbstractPipelineEntryNode.OutputType.FIXED);
		// A newly created node starts with no table selected, so doValidate reports an error until
		// one is chosen.
		this.tableNodeReference = new NodeReference<>(this);
	}

	/**
	 * Constructor for loading and copying
	 *
	 * @param importHandler The importHandler
	 * @param properties The node properties
	 */
	public ScriptTableProviderNode(ImportHandler importHandler, Map<String, Data> properties) {
		super(importHandler, properties);
		this.tableNodeReference = new NodeReference<>(this);
		// Restores the table selection from the UUID that fillInAdditionalProperties stored under
		// the same key.
		this.tableNodeReference.initByUUID(importHandler, properties, PROPERTY_TABLE_VALUE_ELEMENT, this);
	}

	/** Initialize the edit controller */
	public static void initEditControllerProperties() {
		AbstractProviderNode.initEditControllerProperties();
		registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_SCRIPT_TABLE_PROVIDER_NODE, FixedOutputTab.TAB_META_INFO, ScriptTableProviderNodeConfigTab.TAB_META_INFO);
		// Routes edits of PROPERTY_TABLE_VALUE_ELEMENT through TableElementChangeOperation, whose
		// doSetValue ends in assignTableNode.
		IDENodeEditController.registerPropertyChangeOperation(new TableElementChangeOperation());
	}

	@Override
	public NodeID getNodeMetaInfoID() {
		return IDENodeMetaInfo.NODE_ID_SCRIPT_TABLE_PROVIDER_NODE;
	}

	@Override
	public IDEDataRowProvider createDataRowProvider(ProcessLogger processLogger,
			ClassLoader classLoader, DataProvider dataProvider) throws ScriptExecutionException {
		return new IDEDataRowProvider(processLogger) {

			// Set in init and cleared in cleanup; start relies on init having run first, otherwise
			// it has no rows to iterate.
			private ListBasedTable<InputDataRow> inputRows;
			// Kept from init only so start can resolve the table's name for its error message.
			private IDEExecutionContext executionContext;

			@Override
			public void init(IDEExecutionContext context, DataRowMetaData outputRowMetaData) throws ScriptExecutionException {
				if (tableNodeReference.isSet()) {
					try {
						this.executionContext = context;
						// The table is read from the execution context's data provider by the
						// reference's dashboard key, not from the dataProvider argument; the
						// unchecked cast assumes the stored table holds InputDataRow elements.
						inputRows = (ListBasedTable<InputDataRow>) context.getDataProvider().getTable(tableNodeReference.createDashboardDataKey());
					} catch (RuntimeException e) {
						// identityScriptException returns its argument, so the RuntimeException is
						// rethrown unchanged rather than wrapped.
						throw identityScriptException(e);
					}
				} else {
					// Same message that doValidate reports when the reference is unset.
					throw new ScriptExecutionException(UIText.DE("Bitte w\u00e4hlen Sie eine Tabelle!"));
				}
			}

			@Override
			public void start(OutputDataRow outputRow) throws ScriptExecutionException {
				for (Iterator<InputDataRow> iterator = inputRows.iterator(); iterator.hasNext();) {
					InputDataRow inRow;
					try {
						// Only next() is guarded: a change to the table while the pipeline runs
						// surfaces here as a ConcurrentModificationException and is turned into a
						// ScriptExecutionException that names the table.
						inRow = iterator.next();
					} catch (ConcurrentModificationException e) {
						IDETableNode tableNode = resolveTableNode(executionContext.getExternalAccessManager().getNodeResolver());
						throw new ScriptExecutionException(UITextBlock.textDE("Die Tabelle '%1' darf nicht w\u00e4hrend der Ausf\u00fchrung der Pipeline ge\u00e4ndert werden!")
								.param("%1", tableNode.getNodeName()).build());
					}
					// Each input row is copied into the one reused output row and written before
					// the next row is fetched.
					outputRow.load(inRow);
					outputRow.write();
				}
			}

			@Override
			public void cleanup(Throwable error) throws Exception {
				// Drops the table so the provider holds no rows once the run ends, whether it
				// ended normally or with an error.
				inputRows = null;
			}

			private static <E extends Exception> E identityScriptException(E err) {
				return err;
			}
		};
	}

	@Override
	public void nodeKilled(IDEContext context, IDENodeKillContext killContext) {
		super.nodeKilled(context, killContext);
		// Only a kill of the referenced table matters. The property is then set to null, which is
		// the property TableElementChangeOperation handles, and assignTableNode clears the
		// reference and resets outputMetaData to an empty ColumnMetaData.
		if (tableNodeReference.pointsToNode(killContext.getDashboardDataKey())) {
			context.getActionHandler().executeNowUndoAfterCurrentAction(context,
					new PropertyChangeAction(context, this, PROPERTY_TABLE_VALUE_ELEMENT, null));
		}
	}

	@Override
	public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext keyChangeContext) {
		super.nodeKeyChanged(context, keyChangeContext);
		if (tableNodeReference.pointsToNode(keyChangeContext.getOldNodeKey())) {
			context.getActionHandler().executeNowUndoAfterCurrentAction(context,
					new NodeKeyUpdateAction(this, node -> ((ScriptTableProviderNode) node).tableNodeReference, keyChangeContext));
		}
	}

	@Override
	public void nodeChanged(IDEContext context, @NotNull IDENode changedNode, PropertyChangeEvent changeEvent) {
		super.nodeChanged(context, changedNode, changeEvent);
		// Reacts only when the referenced table's key column metadata property changes; other
		// edits to the table leave this node's output columns as they are.
		if (tableNodeReference.pointsToNode(changedNode) && "keyColumnMetaDataAsListForTable".equals(changeEvent.getPropertyName())) {
			IDETableNode tableNode = (IDETableNode) changedNode;
			// The table's column metadata is deep-copied for this node and stored as
			// outputMetaData, so the output columns follow the table.
			PropertyChangeAction.executeWithCurrentAction(context, this, "outputMetaData",
					tableNode.getColumnMetaData().createDeepCopy(this, context.getExternalAccessManager().getNodeResolver()));
		}
	}

	@Override
	public NodeClassSet getSupportedNodeClasses() {
		// Adds table nodes to the node classes this node can refer to, alongside those of the
		// superclass.
		return NodeClassSet.of(super.getSupportedNodeClasses(), IDETableNode.class);
	}

	@Override
	protected void doValidate(ValidationResult result, IDEExternalAccessManager externalAccessManager) {
		super.doValidate(result, externalAccessManager);
		if (!tableNodeReference.isSet()) {
			result.error(UIText.DE("Bitte w\u00e4hlen Sie eine Tabelle!"));
		}
	}

	@Override
	protected void fillInAdditionalProperties(Map<String, Data> properties) {
		super.fillInAdditionalProperties(properties);
		// Writes under the same key the loading constructor reads, so the selection survives
		// saving, loading and copying.
		tableNodeReference.fillPropertiesMap(PROPERTY_TABLE_VALUE_ELEMENT, properties);
	}

	private IDETableNode resolveTableNode(NodeResolver nodeResolver) {
		return tableNodeReference.getNode(nodeResolver);
	}

	private boolean assignTableNode(IDEContext context, IDETableNode newTableNode) {
		// Selecting the table that is already referenced does nothing and returns false; otherwise
		// both the reference and outputMetaData are updated and true is returned.
		if (!tableNodeReference.pointsToNode(newTableNode)) {
			tableNodeReference.setNewNode(newTableNode, context.getExternalAccessManager().getNodeResolver(), this);
			// Example: choosing null stores an empty ColumnMetaData, so a cleared provider has no
			// output columns; choosing a table with three columns stores a deep copy of those
			// three.
			PropertyChangeAction.executeWithCurrentAction(context, this, "outputMetaData",
					newTableNode == null ? new ColumnMetaData() : newTableNode.getColumnMetaData()
							.createDeepCopy(this, context.getExternalAccessManager().getNodeResolver()));
			return true;
		}
		return false;
	}

	/** Operation for the table element change */
	private static class TableElementChangeOperation extends AbstractPropertyChangeOperation<ScriptTableProviderNode, IDETableNode> {
		@Override
		public String getPropertyName() {
			return PROPERTY_TABLE_VALUE_ELEMENT;
		}

		@Override
		public IDETableNode getValue(IDEContext context, ScriptTableProviderNode node) {
			// The current value is found by resolving the reference, so the editor shows the table
			// the reference points to.
			return node.resolveTableNode(context.getExternalAccessManager().getNodeResolver());
		}

		@Override
		protected boolean doSetValue(IDEContext context, ScriptTableProviderNode node, IDETableNode oldElement, IDETableNode newElement) {
			// oldElement is not needed here, because assignTableNode compares the new table
			// against the stored reference itself.
			return node.assignTableNode(context, newElement);
		}
	}
}
