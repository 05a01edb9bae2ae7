/*
 * Adds to the HTTP connection settings of a file pipeline node a reference to a table node and an
 * action type. The request body is not stored here: it is derived, and it is built by exporting
 * the referenced table, with a header row, as tab-separated text. The table reference and the
 * action type are saved under propertyLNTable and propertyLNActionType next to the base keys, and
 * the import constructor reads them back. A static block registers edit operations for both
 * properties. Validation rejects the write action types when the connection node is read-only.
 */
package com.calnolio.common.ide.nodes.pipeline.file.connectionconfigurations;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.AbstractNodeReferencePropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.PartialImportHandler;
import com.calnolio.common.ide.nodes.connections.AbstractConnectionNode;
import com.calnolio.common.ide.nodes.connections.FileBasedConnectionNode;
import com.calnolio.common.ide.nodes.pipeline.file.FilePipelineNode;
import com.calnolio.common.ide.nodes.pipeline.provider.ProviderNode;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.common.ide.nodes.variables.IDETableNode;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.datawrapper.data.ScriptTable;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;
import com.calnolio.lisa.util.csv.CSVWriter;
import com.calnolio.lisa.util.csv.Data2CSVColumn;
import com.calnolio.lisa.util.csv.DateFormat;
import com.calnolio.lisa.util.csv.TimeFormat;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.function.BiConsumer;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.text.Text;
import ln.base_util.EncodingUtil;

import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.NotNull;

public class CalnoLioHttpConnectionConfiguration extends IDEHTTPConnectionConfiguration {

	/**
	 * Saved as the enum name. It is changed only through the property operation registered in the
	 * static block.
	 */
	private LNDatabaseActionType actionType;

	/**
	 * Points to the table node whose rows become the request body, and is bound to the owner node.
	 */
	private NodeReference<IDETableNode> tableReference;

	public CalnoLioHttpConnectionConfiguration(FilePipelineNode owner) {
		super(owner);
		tableReference = new NodeReference<>((AbstractIDENode) owner);
		// Provider owners start as READ_ELEMENT and every other owner as WRITE_ELEMENT.
		actionType = (owner instanceof ProviderNode) ? LNDatabaseActionType.READ_ELEMENT : LNDatabaseActionType.WRITE_ELEMENT;
	}

	public CalnoLioHttpConnectionConfiguration(FilePipelineNode owner, ImportHandler importHandler, Map<String, Data> propertyMap) {
		super(owner, importHandler, propertyMap);

		tableReference = new NodeReference<>((AbstractIDENode) owner);
		// Resolves the table from the UUID stored under propertyLNTable, using the import handler.
		tableReference.initByUUID(importHandler, propertyMap, "propertyLNTable", owner);
		// A missing key throws through throwMissingValueException, and an unknown name makes
		// valueOf throw. This reads back the name that fillPropertyMap writes.
		actionType = LNDatabaseActionType.valueOf(((Text) propertyMap.computeIfAbsent("propertyLNActionType", PropertyMapDataUtil::throwMissingValueException)).stringValue());
	}

	@Override
	public void fillPropertyMap(@NotNull final Map<String, Data> propertyMap) {
		// Runs first so that the base HTTP keys are in the map as well.
		super.fillPropertyMap(propertyMap);

		tableReference.fillPropertiesMap("propertyLNTable", propertyMap);

		propertyMap.put("propertyLNActionType", Text.valueOf(actionType.name()));
	}

	public LNDatabaseActionType getActionType() {
		return actionType;
	}

	private void setActionType(LNDatabaseActionType actionType) {
		this.actionType = actionType;
	}

	@NotNull
	@Override
	public Bool getIsBodyEnabled() {
		// Computed on each call, and the base bodyEnabled field is not read. For example,
		// READ_CELL_VALUES with an unset table gives false, and WRITE_ELEMENT with a set table
		// also gives false.
		return Bool.valueOf(actionType == LNDatabaseActionType.READ_CELL_VALUES && tableReference.isSet());
	}

	@Override
	public void setIsBodyEnabled(final IDEContext ideContext, @NotNull final Bool bodyEnabled) {
		// The flag is derived from the action type and the table reference, so every call here
		// throws.
		throw new UnsupportedOperationException("The body cannot be enabled/disabled manually");
	}

	@NotNull
	@Override
	public String getBody(DataProvider dataProvider, NodeResolver nodeResolver) {
		// export a complete table as bodyText
		return exportTableAsCsv(dataProvider);
	}

	@NotNull
	@Override
	public ComplexProperty.ObjectCreator<Map<String, Data>> getObjectCreator() {
		// Points the complex-property machinery to this subclass's factory, so rebuilt objects
		// keep the table and action fields.
		return CalnoLioHttpConnectionConfiguration::createFromNode;
	}

	@Override
	public void validate(final ValidationResult result, final NodeResolver resolver) {
		super.validate(result, resolver);
		// only add the error if the connection is set to readonly
		FileBasedConnectionNode fileBasedConnectionNode = owner.getFileConnection().getNode(resolver);
		// Only a connection node that is an AbstractConnectionNode and is flagged read-only
		// counts. The error appears only for WRITE_ELEMENT or WRITE_FACTS, and every other action
		// type passes.
		if (fileBasedConnectionNode instanceof AbstractConnectionNode && ((AbstractConnectionNode) fileBasedConnectionNode).isReadOnly().isTrue() &&
				(actionType == LNDatabaseActionType.WRITE_ELEMENT || actionType == LNDatabaseActionType.WRITE_FACTS)) {
			result.error(UIText.DE("Die Verbindung erlaubt nur Leseoperationen!"));
		}
	}

	private static CalnoLioHttpConnectionConfiguration createFromNode(final IDEContext ideContext, final IDENode owner, final Map<String, Data> propertyMap) {
		// The import handler is built over the project root and the node resolver, and
		// try-with-resources closes it once the constructor has returned.
		try (final PartialImportHandler importHandler = new PartialImportHandler((ProjectNode) ideContext.getIDEPanel().propRootNode().get(), ideContext.getExternalAccessManager().getNodeResolver())) {
			return new CalnoLioHttpConnectionConfiguration((FilePipelineNode) owner, importHandler, propertyMap);
		}
	}

	private String exportTableAsCsv(@NotNull final DataProvider dataProvider) {
		// Uses tabs between fields and "\n" between lines, "." as the decimal separator, dates as
		// YYYY_MM_DD, times as HH_MM_SS and a backslash for escapes.
		CSVWriter writer = new CSVWriter("UTF-8", "\n", "\t", Collections.emptyList(), true, false, new Data2CSVColumn("\t", "\n", ".", null, DateFormat.YYYY_MM_DD, TimeFormat.HH_MM_SS, false, null, false, "\\", true));

		ByteArrayOutputStream outStream = new ByteArrayOutputStream();

		// Closing the PrintWriter at the end of the block flushes the BufferedWriter into
		// outStream. The bytes are read only after that, so no buffered output is lost.
		try (PrintWriter out = new PrintWriter(new BufferedWriter(
				new OutputStreamWriter(outStream, StandardCharsets.UTF_8)
		))) {
			writer.openToWrite(out);

			// The key comes from the table reference, and the result is cast to ScriptTable.
			ScriptTable scriptTable = (ScriptTable) dataProvider.getTable(tableReference.createDashboardDataKey());
			// Writes the header from the table metadata, then appends the rows in the table's
			// iteration order.
			writer.addHeader(scriptTable.getMetaData(), true, false);
			scriptTable.forEach(writer::addRow);
		}
		// Decodes as UTF-8, the same charset the OutputStreamWriter encoded with.
		return EncodingUtil.fromByteArrayUTF8(outStream.toByteArray());
	}

	private static class TableReferenceOperation extends AbstractNodeReferencePropertyChangeOperation<FilePipelineNode, IDETableNode> {

		TableReferenceOperation() {
			super("propertyLNTable");
		}

		@Override
		public NodeReference<IDETableNode> getNodeReference(final NodeResolver resolver, final FilePipelineNode owner) {
			// The cast assumes that the owner's configuration is this subclass.
			return ((CalnoLioHttpConnectionConfiguration) owner.getConnectionConfiguration()).tableReference;
		}
	}

	static {
		// The action type uses the plain setter overload, so a change does not trigger a
		// revalidation or a validity event.
		IDENodeEditController.registerPropertyChangeOperation(
				new IDEHTTPConnectionConfiguration.PropertyOperation<>("propertyLNActionType",
						c -> c.actionType,
						(BiConsumer<CalnoLioHttpConnectionConfiguration, LNDatabaseActionType>) CalnoLioHttpConnectionConfiguration::setActionType),
				new TableReferenceOperation()
		);
	}
}
