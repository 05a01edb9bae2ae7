package calnolio.api.dashboard.systemvariable;

/** Stands in for the framework type {@code calnolio.api.dashboard.systemvariable.SystemTableType}. */
public enum SystemTableType {
	COMBINATIONS, FINANCIAL_AREAS, TIME_LEVELS, VALUATION_LEVELS;
}
