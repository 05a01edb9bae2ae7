/*
 * Lets a DOM node add its counts to a map of named statistics, keyed by the constants declared
 * here.
 */
package com.calnolio.common.dom.base.node;

import java.util.Map;

/**
 * Interface for adding statistical information to a DOM node.
 *
 */
public interface Statistics {

    /**
     * The string value of each constant, not its field name, is the stored key; for example,
     * TABLE_ELEMENT_COUNT stores its count under tableCount.
     */
    String FIELD_COUNT = "fieldCount";
    String FORMULA_COUNT = "formulaCount";
    String DIMENSION_COUNT = "dimensionCount";
    String DIMENSION_ELEMENT_COUNT = "dimensionElementCount";
    String DIMENSION_FORMULA_COUNT = "dimensionFormulaCount";
    String TABLE_ELEMENT_COUNT = "tableCount";
    String TABLE_COLUMN_COUNT = "tableColumnCount";
    String TABLE_COLUMN_FORMULA_COUNT = "tableColumnFormulaCount";
    String RECONCILIATION_ELEMENT_COUNT = "reconciliationElementCount";
    String RECONCILIATION_ELEMENT_FIELD_COUNT = "reconciliationElementFieldCount";
    String RULE_ELEMENT_COUNT = "ruleElementCount";
    String RULE_VARIABLE_COUNT = "ruleVariableCount";
    String ELEMENT_COUNT = "elementCount";
    String MILESTONE_ELEMENT_COUNT = "milestoneElementCount";

    void fillStatistics(Map<String, Integer> statistics);
}
