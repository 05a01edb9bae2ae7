/*
 * Holds an ordered list of data structure entries and derives read-only XML and CSV example
 * representations from them through DataStructureExampleBuilder. When another node is killed,
 * renamed or changed, each entry is asked for a modifier. Modifiers that are not no-ops are
 * batched into one CompoundAction of UUID-matched row changes and handed to the action handler.
 * The XML and CSV properties are never stored: their change operations recompute them on each read
 * and ignore writes. They are re-announced by firing events whenever the entry list is set or a
 * node's "name" property changes. The entries are written out in list order and rebuilt in the
 * same order by the import constructor.
 */
package com.calnolio.common.ide.nodes.rest.datastructure;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.action.CompoundAction;
import com.calnolio.common.ide.action.list.complex.ChangeComplexListRowAction;
import com.calnolio.common.ide.editor.text.SyntaxStyle;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.AbstractListPropertyChangeOperation;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.columnmetadatahandler.ColumnMetaDataHandler;
import com.calnolio.common.ide.nodes.columnmetadatahandler.ColumnMetaDataHandlerNode;
import com.calnolio.common.ide.nodes.columnmetadatahandler.DataStructureColumnMetaDataHandler;
import com.calnolio.common.ide.nodes.datastructure.IDEDataStructure;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.rest.resources.IDEResourceDataStructureEntryActionFactory;
import com.calnolio.common.ide.nodes.rest.type.RepositoryTypeBuilder;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.sections.DefaultRowBuilderTab;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.rest.datastructure.CSVRepresentationTab;
import com.calnolio.common.ide.sections.rest.datastructure.DataStructureNodeConfigurationTab;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.rowbuilder.EditorRowBuilder;
import com.calnolio.common.ide.util.PropertyData;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.lisa.util.rest.DataStructureExampleBuilder;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;
import ln.modeling.node.NodeID;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public class RQLDataStructureNode extends AbstractIDENode implements IDENodeListener, IDEDataStructure, ColumnMetaDataHandlerNode<RQLDataStructureNode> {

	public static final String PROPERTY_DATA_STRUCTURE_ENTRY_LIST = "dataStructureEntryList";
	public static final String PROPERTY_XML_REPRESENTATION        = "dataStructureXMLRepresentation";
	public static final String PROPERTY_CSV_REPRESENTATION        = "dataStructureCSVRepresentation";

	/**
	 * Shared by every node's XML tab, since the tab lambda in initEditControllerProperties reuses
	 * this single instance.
	 */
	private static final RowBuilder xmlRowBuilder = new EditorRowBuilder(Text.NIL, RQLDataStructureNode.PROPERTY_XML_REPRESENTATION, SyntaxStyle.XML, false);

	/**
	 * The live list is handed out by getDataStructureEntries, so EntryListChangeOperation reads
	 * and edits this same list rather than a copy.
	 */
	private final List<IDEDataStructureEntry<IDEDataStructureEntry<?>>> entries = new ArrayList<>();
	/**
	 * Re-entrancy guard for the forced entry-list event in nodeChanged; it is transient, so it is
	 * not part of the node's saved state.
	 */
	private transient boolean firing = false;

	public RQLDataStructureNode(IDEContext context, NewNodeConfigurationContainer container) {
		super(context, container);
	}

	public RQLDataStructureNode(ImportHandler importHandler, Map<String, Data> data) {
		super(importHandler, data);

		// Reads the same key that fillInAdditionalProperties writes, so entries come back in their
		// saved order.
		for(ReadableDataMap entry : PropertyData.<ReadableDataMap>getReadableDataList(data, PROPERTY_DATA_STRUCTURE_ENTRY_LIST)) {
			entries.add(new IDEDataStructureEntry<IDEDataStructureEntry<?>>(this, importHandler, entry));
		}
	}

	public static void initEditControllerProperties() {
		IDENodeEditController.registerTabMetaInfos(
				IDENodeMetaInfo.NODE_ID_RQL_DATA_STRUCTURE_NODE, 
				DataStructureNodeConfigurationTab.TAB_META_INFO,
				(context, model) -> new DefaultRowBuilderTab(context, model, Text.valueOf("XML"), Collections.singletonList(xmlRowBuilder)),
				CSVRepresentationTab.TAB_META_INFO,
				IDEDescriptionTab.TAB_META_INFO			
		);
		// The XML and CSV operations are registered here even though their doSetValue stores
		// nothing; they exist so the edit controller can read the recomputed values.
		IDENodeEditController.registerPropertyChangeOperation(new EntryListChangeOperation(), new XmlRepresentationChangeOperation(), new CsvRepresentationChangeOperation());
	}

	@Override
	public NodeID getNodeMetaInfoID() {
		return IDENodeMetaInfo.NODE_ID_RQL_DATA_STRUCTURE_NODE;
	}

	@Override
	public @NotNull NodeClassType getNodeClassType() {
		return NodeClassType.RESOURCE_FIELD_TYPE;
	}

	@Override
	public void nodeKilled(IDEContext context, IDENodeKillContext killContext) {
		final CompoundAction baseAction = new CompoundAction();

		for(IDEDataStructureEntry<IDEDataStructureEntry<?>> entry : entries) {

			// Each entry decides for itself whether the killed node affects it; a no-op modifier
			// means nothing to record.
			ComplexProperty.ObjectModifier modifier = entry.nodeKilled(killContext);

			if(!modifier.isNoOp()) {
				baseAction.addAction(
						new ChangeComplexListRowAction<>(this, PROPERTY_DATA_STRUCTURE_ENTRY_LIST, entry, modifier)
						.useEqualityCheck(IDEResourceDataStructureEntryActionFactory.UUID_EQUALITY_CHECK)
						);
			}
		}

		// Nothing is handed to the action handler unless at least one entry produced a real
		// modification.
		if(!baseAction.isEmpty()) {
			context.getActionHandler().executeNowUndoAfterCurrentAction(context, baseAction);
		}
	}

	@Override
	public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext keyChangeContext) {
		final CompoundAction baseAction = new CompoundAction();

		for(IDEDataStructureEntry<IDEDataStructureEntry<?>> entry : entries) {

			// Same batching as nodeKilled, but driven by a key change of the referenced node.
			ComplexProperty.ObjectModifier modifier = entry.nodeKeyChanged(keyChangeContext);

			if(!modifier.isNoOp()) {
				baseAction.addAction(
						new ChangeComplexListRowAction<>(this, PROPERTY_DATA_STRUCTURE_ENTRY_LIST, entry, modifier)
						.useEqualityCheck(IDEResourceDataStructureEntryActionFactory.UUID_EQUALITY_CHECK)
						);
			}
		}

		if(!baseAction.isEmpty()) {
			context.getActionHandler().executeNowUndoAfterCurrentAction(context, baseAction);
		}
	}

	@Override
	public void nodeChanged(IDEContext context, @NotNull IDENode node, PropertyChangeEvent propertyChangeEvent) {
		final CompoundAction baseAction = new CompoundAction();

		for(IDEDataStructureEntry<IDEDataStructureEntry<?>> entry : entries) {

			// Same batching as nodeKilled, but driven by an arbitrary property change on the other
			// node.
			ComplexProperty.ObjectModifier modifier = entry.nodeChanged(node, propertyChangeEvent);

			if(!modifier.isNoOp()) {
				baseAction.addAction(
						new ChangeComplexListRowAction<>(this, PROPERTY_DATA_STRUCTURE_ENTRY_LIST, entry, modifier)
						.useEqualityCheck(IDEResourceDataStructureEntryActionFactory.UUID_EQUALITY_CHECK)
						);
			}
		}

		if(!baseAction.isEmpty()) {
			context.getActionHandler().executeNowUndoAfterCurrentAction(context, baseAction);
		} else if(!firing && !propertyChangeEvent.getPropertyName().equals("transientPropertySourceCodeCompilerMessages")) {
			firing = true;
			try {
				//Force a change event for the entry list even though no entry produced a modification.
				firePropertyChangeEvent(context, PROPERTY_DATA_STRUCTURE_ENTRY_LIST, null, entries);
			} finally {
				// Reset in finally so an exception from a listener cannot leave the guard stuck at
				// true and suppress all later refreshes.
				firing = false;
			}
		}

		// Runs whether or not a compound action was executed above. The derived representations
		// are pushed with a null old value, so listeners always treat them as changed.
		if(propertyChangeEvent.getPropertyName().equals("name")) {
			firePropertyChangeEvent(context, RQLDataStructureNode.PROPERTY_XML_REPRESENTATION, null, VarChar.valueOf(DataStructureExampleBuilder.createXMLString(this, new NodeResolverContentProvider(context.getExternalAccessManager().getNodeResolver()))));
			firePropertyChangeEvent(context, RQLDataStructureNode.PROPERTY_CSV_REPRESENTATION, null, DataStructureExampleBuilder.createSimpleTableReport(this, new NodeResolverContentProvider(context.getExternalAccessManager().getNodeResolver())));
		}
	}


	@Override
	public NodeClassSet getSupportedNodeClasses() {
		return RepositoryTypeBuilder.SUPPORTED_NODE_CLASSES;
	}

	@Override
	public List<IDEDataStructureEntry<IDEDataStructureEntry<?>>> getDataStructureEntries() {
		return entries;
	}

	@Override
	protected void doKill(IDEContext context) {
		// Entries are killed in list order; the list itself is not cleared here.
		for(IDEDataStructureEntry<IDEDataStructureEntry<?>> entry : entries) {

			entry.kill(context);
		}
	}

	@Override
	protected void fillInAdditionalProperties(Map<String, Data> data) {
		// Each entry contributes its own persistent representation, so an empty list is saved as
		// an empty data list rather than omitted.
		data.put(PROPERTY_DATA_STRUCTURE_ENTRY_LIST, ReadableDataList.valueOf(
				IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(entries)
				.map(IDEDataStructureEntry::getPersistentRepresentation))
				)
				);
	}

	@Override
	protected void doValidate(ValidationResult result, IDEExternalAccessManager eam) {
		// The node's string form must be usable as an XML attribute name, because the XML
		// representation is built from this node.
		if(LNElement.checkAttributeName(this.toString()) != null) {
			result.error(UIText.DE("Der Name ist nicht XML-konform!"));
		}
		// Entry-level checks are delegated, so name validation and entry validation add to the
		// same result.
		IDEDataStructureEntryUtil.validateDataStructureEntries(entries, result, eam);
	}

	@Override
	public ColumnMetaDataHandler<RQLDataStructureNode> createHandler() {
		return new DataStructureColumnMetaDataHandler<>();
	}
	
	@Override
	public boolean hasTableDefinition() {
		// True as soon as one entry exists, even if that entry's type cannot be resolved.
		return !getDataStructureEntries().isEmpty();
	}

	/**
	 * Read-only derived property: every read rebuilds the table report from the current entries
	 * using the context's node resolver.
	 */
	private static class CsvRepresentationChangeOperation extends AbstractPropertyChangeOperation<RQLDataStructureNode, SimpleTableReport>{

		@Override
		public String getPropertyName() {
			return PROPERTY_CSV_REPRESENTATION;
		}

		@Override
		protected boolean doSetValue(IDEContext context, RQLDataStructureNode node, SimpleTableReport oldValue, SimpleTableReport newValue) {
			// Writes are ignored and reported as no change, so edits in the CSV tab never alter
			// the node.
			return false;
		}

		@Override
		public SimpleTableReport getValue(IDEContext context, RQLDataStructureNode node) {
			return DataStructureExampleBuilder.createSimpleTableReport(node, new NodeResolverContentProvider(context.getExternalAccessManager().getNodeResolver()));
		}
	}

	/**
	 * Read-only derived property: every read regenerates the XML string from the current entries.
	 */
	private static class XmlRepresentationChangeOperation extends AbstractPropertyChangeOperation<RQLDataStructureNode, VarChar> {

		@Override
		public String getPropertyName() {
			return PROPERTY_XML_REPRESENTATION;
		}

		@Override
		protected boolean doSetValue(IDEContext context, RQLDataStructureNode node, VarChar oldValue, VarChar newValue) {
			// As with CSV, a write stores nothing and returns false.
			return false;
		}

		@Override
		public VarChar getValue(IDEContext context, RQLDataStructureNode node) {
			return VarChar.valueOf(DataStructureExampleBuilder.createXMLString(node, new NodeResolverContentProvider(context.getExternalAccessManager().getNodeResolver())));
		}
	}

	/**
	 * List property backed directly by the node's live entry list.
	 */
	private static class EntryListChangeOperation extends AbstractListPropertyChangeOperation<RQLDataStructureNode, IDEDataStructureEntry<IDEDataStructureEntry<?>>>{

		@Override
		public String getPropertyName() {
			return PROPERTY_DATA_STRUCTURE_ENTRY_LIST;
		}

		@Override
		protected void setList(IDEContext context, RQLDataStructureNode node, List<IDEDataStructureEntry<IDEDataStructureEntry<?>>> newList) {
			// After the list is stored, both derived representations are regenerated and fired so
			// the XML and CSV tabs follow the new entries.
			super.setList(context, node, newList);
			node.firePropertyChangeEvent(context, PROPERTY_XML_REPRESENTATION, null, VarChar.valueOf(DataStructureExampleBuilder.createXMLString(node, new NodeResolverContentProvider(context.getExternalAccessManager().getNodeResolver()))));
			node.firePropertyChangeEvent(context, PROPERTY_CSV_REPRESENTATION, null, DataStructureExampleBuilder.createSimpleTableReport(node, new NodeResolverContentProvider(context.getExternalAccessManager().getNodeResolver())));
		}

		@Override
		protected List<IDEDataStructureEntry<IDEDataStructureEntry<?>>> getList(IDEContext context, RQLDataStructureNode node) {
			// Returns the node's own mutable list, not a snapshot.
			return node.getDataStructureEntries();
		}
	}
}
