/*
 * Maps import names between the flat ln.base_data.time package of the previous format and the
 * point, period, interval and financial subpackages of the next. Each direction returns a list
 * because one old wildcard import expands to several new ones, and a name with no matching case
 * comes back unchanged as a one-element list. The mapping is not symmetric: UTC and UTC_MS both
 * upgrade to point.UTC, which downgrades to UTC_MS, and DateRange becomes interval.DateInterval.
 */
package com.calnolio.common.dom.script.xml.version_1801;

import com.calnolio.common.dom.script.xml.AbstractJavaCodeOwnerElementConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

class TimeImportConverter extends AbstractJavaCodeOwnerElementConverter {
    /**
     * Switches on the exact import text, so only a name spelled exactly as a case label is
     * remapped; for example ln.base_data.time.Date becomes ln.base_data.time.point.Date.
     */
    @Override
    protected List<String> convertImportPartToNextVersion(String previousVersionImportPart) {
        switch (previousVersionImportPart) {
            case "ln.base_data.time.PostingPeriod":
                return Collections.singletonList("ln.base_data.time.financial.PostingPeriod");
            case "ln.base_data.time.Date":
                return Collections.singletonList("ln.base_data.time.point.Date");
            case "ln.base_data.time.DateRange":
                return Collections.singletonList("ln.base_data.time.interval.DateInterval");
            case "ln.base_data.time.DateTime":
                return Collections.singletonList("ln.base_data.time.point.DateTime");
            case "ln.base_data.time.TimeOfDay":
                return Collections.singletonList("ln.base_data.time.point.TimeOfDay");
            case "ln.base_data.time.TimeOfDayMS":
                return Collections.singletonList("ln.base_data.time.point.TimeOfDayMS");
            case "ln.base_data.time.UTC":
                return Collections.singletonList("ln.base_data.time.point.UTC");
            // UTC_MS has no target of its own and folds into point.UTC, the same target as UTC.
            case "ln.base_data.time.UTC_MS":
                return Collections.singletonList("ln.base_data.time.point.UTC");
            case "ln.base_data.time.Time":
                return Collections.singletonList("ln.base_data.time.period.Time");
            case "ln.base_data.time.TimeMS":
                return Collections.singletonList("ln.base_data.time.period.TimeMS");
            // The old wildcard expands to four imports: the point and period wildcards plus
            // PostingPeriod and DateInterval alone.
            case "ln.base_data.time.*":
                return Arrays.asList("ln.base_data.time.point.*", "ln.base_data.time.period.*", "ln.base_data.time.financial.PostingPeriod", "ln.base_data.time.interval.DateInterval");
        }
        // Imports outside the time package, and time imports without a case, pass through
        // unchanged.
        return Collections.singletonList(previousVersionImportPart);
    }

    /**
     * Reverses the upgrade table, and every branch, including the fallback, returns exactly one
     * import.
     */
    @Override
    protected List<String> convertImportPartToPreviousVersion(String nextVersionImportPart) {
        switch (nextVersionImportPart) {
            case "ln.base_data.time.financial.PostingPeriod":
                return Collections.singletonList("ln.base_data.time.PostingPeriod");
            case "ln.base_data.time.point.Date":
                return Collections.singletonList("ln.base_data.time.Date");
            case "ln.base_data.time.interval.DateInterval":
                return Collections.singletonList("ln.base_data.time.DateRange");
            case "ln.base_data.time.point.DateTime":
                return Collections.singletonList("ln.base_data.time.DateTime");
            case "ln.base_data.time.point.TimeOfDay":
                return Collections.singletonList("ln.base_data.time.TimeOfDay");
            case "ln.base_data.time.point.TimeOfDayMS":
                return Collections.singletonList("ln.base_data.time.TimeOfDayMS");
            // point.UTC downgrades to UTC_MS, so a plain UTC import that is upgraded and then
            // downgraded comes back as UTC_MS.
            case "ln.base_data.time.point.UTC":
                return Collections.singletonList("ln.base_data.time.UTC_MS");
            case "ln.base_data.time.period.Time":
                return Collections.singletonList("ln.base_data.time.Time");
            case "ln.base_data.time.period.TimeMS":
                return Collections.singletonList("ln.base_data.time.TimeMS");
            // These three wildcards all collapse to the flat wildcard, so the four imports from an
            // upgraded wildcard come back as that wildcard twice plus PostingPeriod and DateRange.
            case "ln.base_data.time.point.*":
            case "ln.base_data.time.period.*":
            case "ln.base_data.time.financial.*":
                return Collections.singletonList("ln.base_data.time.*");
        }
        return Collections.singletonList(nextVersionImportPart);
    }
}
