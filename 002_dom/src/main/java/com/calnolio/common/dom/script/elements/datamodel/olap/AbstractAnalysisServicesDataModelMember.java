/*
 * Gives every member below an Analysis Services data model access to that model and, through it,
 * to the JDBC data model it is based on. The enclosing model is found by climbing the parent
 * chain, using future parents where real ones are missing. The JDBC helpers build on that lookup:
 * they test whether a table belongs to the JDBC model and collect a table's column names. When the
 * member is moved under a new parent with a live execution context, validation of its children is
 * scheduled against that parent.
 */
package com.calnolio.common.dom.script.elements.datamodel.olap;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.script.elements.ScriptElement;
import com.calnolio.common.dom.script.elements.datamodel.jdbc.JDBCDataModelElement;
import com.calnolio.common.dom.script.elements.datamodel.jdbc.JDBCDataModelTableElement;
import com.calnolio.common.dom.script.util.InternalScriptUtil;
import com.calnolio.lisa.datawrapper.data.DataColumn;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ln.xml.LNElement;

public abstract class AbstractAnalysisServicesDataModelMember extends ScriptElement {

	protected AbstractAnalysisServicesDataModelMember() {
		// nop
	}

	protected AbstractAnalysisServicesDataModelMember(final DOMImportExportHandler importExportHandler, final LNElement xml) {
		super(importExportHandler, xml);
	}

	/**
	 * Throws IllegalStateException when no model element lies above this member, and returns null
	 * when the model exists but has no JDBC data model chosen yet.
	 */
	public final JDBCDataModelElement getJDBCDataModelElement() {
		return getOLAPDataModelElement().getJDBCDataModelElement();
	}

	/**
	 * Walks parents from the direct parent upward and returns the nearest match; the member itself
	 * is never checked. A node still in its creation dialog has only its future parent.
	 */
	public final AnalysisServicesDataModelElement getOLAPDataModelElement() {

		AbstractDOMNode currentNode = this.getParent() != null ? this.getParent() : this.getFutureParent();

		while (currentNode != null) {
			if (currentNode instanceof AnalysisServicesDataModelElement) {
				return (AnalysisServicesDataModelElement) currentNode;
			}

			currentNode = currentNode.getParent() != null ? currentNode.getParent() : currentNode.getFutureParent();
		}

		// should not happen: every member lies below an AnalysisServicesDataModelElement
		throw new IllegalStateException("snh: no AnalysisServicesDataModelElement found in Hierarchy!");
	}

	/**
	 * Returns false when the table is null or no JDBC model is chosen. Otherwise it collects every
	 * JDBCDataModelTableElement below the JDBC model and tests membership with contains, that is,
	 * by equals. The enclosing model is looked up once per getJDBCDataModelElement call, so twice
	 * here.
	 */
	public final boolean tableInModel(final JDBCDataModelTableElement table) {
		if ((this.getJDBCDataModelElement() == null) || (table == null)) {
			return false;
		}

		final List<JDBCDataModelTableElement> list = InternalScriptUtil.getScriptElements(
			this.getJDBCDataModelElement(), JDBCDataModelTableElement.class);

		return list.contains(table);
	}

	/**
	 * Returns an empty set for a null table; equal column names collapse into one entry and no
	 * order is kept.
	 */
	public static Set<String> getColumns(final JDBCDataModelTableElement table) {
		final Set<String> columns = new HashSet<String>();

		if (table != null) {
			for (final DataColumn dataColumn : table.getDataColumns()) {
				columns.add(dataColumn.getColumnName());
			}
		}
		return columns;
	}

	@Override
	protected void parentChanged(DOMExecutionContext executionContext, AbstractDOMNode oldParent, AbstractDOMNode newParent) {
		super.parentChanged(executionContext, oldParent, newParent);

		// A detached member (null new parent) or a change without an execution context schedules
		// nothing.
		if ((newParent == null) || (executionContext == null)) {
			return;
		}
		this.scheduleChildrenValidation(executionContext, newParent);
	}
}
