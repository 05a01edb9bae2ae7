package com.calnolio.common.dom.taxonomy.instancedocumenteditor;

import com.calnolio.common.dom.taxonomy.VariableDelegate;
import com.calnolio.common.dom.taxonomy.elements.RuleElement;
import com.calnolio.common.dom.taxonomy.elements.TableElement;
import com.calnolio.common.dom.taxonomy.elements.table.TableColumnElement;
import com.calnolio.common.dom.taxonomy.elements.table.TaxonomyTableValueRow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Checks the rules of a taxonomy against the values of an instance document. Rules validated
 * against each row are checked row by row on the table their variables come from.
 */
public class RuleManager {

	/**
	 * A rule violation in one row of a table.
	 */
	public interface RowViolatedContainer {

		int getRowIndex();
	}

	private final InstanceDocumentValueManager valueManager;

	public RuleManager(InstanceDocumentValueManager valueManager) {
		this.valueManager = valueManager;
	}

	/**
	 * The rows of the rule's table that violate the rule, in row order; empty for rules not checked
	 * per row.
	 */
	public List<RowViolatedContainer> getViolatedRows(RuleElement rule) {
		if (!rule.isValidateAgainstEachRow()) {
			return Collections.emptyList();
		}
		TableElement table = findTable(rule);
		if (table == null) {
			return Collections.emptyList();
		}
		List<RowViolatedContainer> result = new ArrayList<>();
		// A table without stored rows yields an empty list here, so no row is reported.
		List<TaxonomyTableValueRow> rows = valueManager.getOrCreateRowList(table.getUUID());
		for (int i = 0; i < rows.size(); i++) {
			if (!InstanceDocumentCalculator.isRuleElementValid(valueManager, valueManager.getInstanceDocumentOID(), rule, rows.get(i))) {
				// The lambda needs a copy that does not change; with rows 1 and 4 failing, the
				// containers report 1 and 4.
				final int rowIndex = i;
				result.add(() -> rowIndex);
			}
		}
		return result;
	}

	/**
	 * Uses the first variable that is a table column; a rule whose variables include no table
	 * column has no table, and so no violated rows.
	 */
	private static TableElement findTable(RuleElement rule) {
		for (VariableDelegate delegate : rule.getVariableDelegates()) {
			if (delegate.getDelegateNode() instanceof TableColumnElement) {
				return ((TableColumnElement) delegate.getDelegateNode()).getParentTable();
			}
		}
		return null;
	}
}
