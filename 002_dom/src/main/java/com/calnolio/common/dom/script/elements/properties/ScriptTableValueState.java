/*
 * Holds the table-valued state of a script variable node: its ScriptTable, the column metadata
 * that defines the table's rows, and a flag passed to the table's XML writer. Listener
 * registration, subject changes, node removal and validation are forwarded to the column metadata.
 * When loaded from XML, the column metadata is read at once, but the table is built by an import
 * finalizer, so it stays null until the import handler runs its finalizers. fillXMLElement,
 * setColumnMetaData and refreshTable dereference the table and need it to be set.
 */
package com.calnolio.common.dom.script.elements.properties;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.script.elements.ColumnMetaData;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.datawrapper.data.ScriptTable;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.Nullable;

class ScriptTableValueState {
	private final DOMNode node;

	private ScriptTable scriptTable;
	private boolean dropValue;
	private ColumnMetaData columnMetaData = new ColumnMetaData();

	ScriptTableValueState(final DOMNode node) {
		this.node = node;
		// New nodes default dropValue to true, whereas the XML constructor uses false when the
		// dropValue attribute is absent.
		dropValue = true;
	}

	ScriptTableValueState(final DOMNode node, final DOMImportExportHandler importExportHandler, final LNElement xmlElem) {
		this(node);
		columnMetaData = new ColumnMetaData(importExportHandler, xmlElem.getChild("ColumnMetaData"));
		// The table is built only when the import handler runs its finalizers, from the row
		// metadata of the column metadata read above.
		importExportHandler.addImportFinalizer((changer, subj) ->
			scriptTable = new ScriptTable(columnMetaData.createDataRowMetaData(), xmlElem.getChild("Table"))
		);
		dropValue = XMLUtil.getBoolean(xmlElem, "dropValue", false);
	}

	void register(final Set<DOMNodeListener.Subject> subjects) {
		columnMetaData.register(subjects);
	}

	List<String> subjectChanged(final DOMNodeListener.Subject subj) {
		return columnMetaData.subjectChanged(subj);
	}

	boolean nodeKilled(final AbstractDOMNode killedNode) {
		return columnMetaData.nodeKilled(killedNode);
	}

	ScriptTable getScriptTable() {
		return scriptTable;
	}

	void setScriptTable(final ScriptTable scriptTable) {
		this.scriptTable = scriptTable;
	}

	final Class getTableClass() {
		return ln.source.api.ScriptTable.class;
	}

	void logValue(final ProcessLogger pl, final DOMVariableDataProvider dataProv) throws UserAbortedException {
		final String prefix = toString();
		// Logs the runtime table the data provider holds for this element's ID, not the
		// scriptTable field.
		final ScriptTable tableValue = dataProv.getScriptTable(node.getElementID());
		// For a three-row table this reads: toString() followed by " = '3 elements'
		// [ScriptTable]". A missing table counts as 0 elements.
		final String valueDescription = prefix + " = '" + (tableValue == null ? 0 : tableValue.size()) + " elements' ["
				+ this.getTableClass().getSimpleName() + "]";
		final String tableContentString = describeTable(tableValue);
		try {
			// An absent or empty table yields no content string, so a plain debug line without
			// details is logged instead.
			if (tableContentString == null) {
				pl.logDebug(UIText.textDE("%1: %2")
					.param("%1", AbstractValueElement.VARIABLE)
					.param("%2", Text.safeValueOf(valueDescription))
					.build());
				return;
			}
		} catch (UserAbortedException ex) {
			throw unwrapAbort(ex);
		}
		pl.logDebugWithDebugDetails(UITextBlock.textDE("%1: %2")
			.param("%1", AbstractValueElement.VARIABLE)
			.param("%2", Text.safeValueOf(valueDescription))
			.build(), TextBlock.safeValueOf(tableContentString));
	}

	void fillXMLElement(final LNElement xmlElem) {
		xmlElem.addChild(columnMetaData.getXMLElement("ColumnMetaData"));
		// The dropValue flag goes to the table's XML writer and is also stored as an attribute for
		// the XML constructor to read back.
		xmlElem.addChild(scriptTable.getXMLElement("Table", dropValue));
		xmlElem.setAttribute("dropValue", XMLUtil.toString(dropValue));
	}

	boolean isDropValue() {
		return dropValue;
	}

	void setDropValue(final boolean dropValue) {
		this.dropValue = dropValue;
	}

	void setColumnMetaData(final ColumnMetaData columnMetaData) {
		this.columnMetaData = columnMetaData.createCopy();
		scriptTable.setMetaData(columnMetaData.createDataRowMetaData());
	}

	ColumnMetaData getColumnMetaData() {
		return columnMetaData;
	}

	void refreshTable() {
		// The row metadata is rebuilt from the current column metadata before the rows are
		// refreshed, so the rows follow any column changes.
		scriptTable.setMetaData(columnMetaData.createDataRowMetaData());
		scriptTable.refreshRows();
	}

	void validate(List<Data> issues) {
		columnMetaData.validate(issues);
	}

	// lists at most the first 100 rows, followed by the count of the remaining ones
	private static String describeTable(@Nullable final ScriptTable tableValue) {
		// Each row is cast to InputDataRow, so the table must hold only such rows. For 250 rows,
		// 100 row lines are written, followed by a remainder line with 150.
		if (tableValue != null && !tableValue.isEmpty()) {
			final StringBuilder sb = new StringBuilder();
			final int rowCount = Math.min(100, tableValue.size());
			for (int i = 0; i < rowCount; i++) {
				final InputDataRow dataRow = (InputDataRow) tableValue.get(i);
				sb.append(dataRow.toString()).append("\n");
			}
			if (tableValue.size() > 100) {
				sb.append(tableValue.size() - 100).append(" weitere Datensätze...");
			}
			return sb.toString();
		} else {
			return null;
		}
	}

	private static UserAbortedException unwrapAbort(UserAbortedException ex) {
		return ex;
	}
}
