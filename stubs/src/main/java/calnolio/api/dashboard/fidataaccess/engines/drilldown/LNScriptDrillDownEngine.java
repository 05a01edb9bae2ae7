package calnolio.api.dashboard.fidataaccess.engines.drilldown;

import calnolio.api.dashboard.fidataaccess.engines.ExecutionEngine;
import calnolio.api.dashboard.fidataaccess.engines.externalbooking.ExternalBookingBuilder;

/**
 * Stands in for the framework type {@code calnolio.api.dashboard.fidataaccess.engines.drilldown.LNScriptDrillDownEngine}:
 * a drill-down of the FI data model server into a program: the program's steps put the account rows or the posting
 * lines into the booking builder, the posting's header properties into the header helper.
 */
public class LNScriptDrillDownEngine extends ExecutionEngine {
	/** Stands in for the framework type {@code calnolio.api.dashboard.fidataaccess.engines.drilldown.LNScriptDrillDownEngine.ExecutionType}: what the drill-down asks for. */
	public enum ExecutionType {
		/** The rows of an account. */
		ACCOUNT_ROWS,
		/** A posting: its header and its lines. */
		POSTING;
	}

	private final ExecutionType executionType;
	private final ExternalBookingBuilder builder;
	private final DrillDownHeaderHelper helper;
	private final boolean invertValues;

	/**
	 * @param invertValues {@code true} when the values of the value column are booked with the opposite sign
	 */
	public LNScriptDrillDownEngine(ExecutionType executionType, ExternalBookingBuilder builder, DrillDownHeaderHelper helper, boolean invertValues) {
		this.executionType = executionType;
		this.builder = builder;
		this.helper = helper;
		this.invertValues = invertValues;
	}

	public ExecutionType getExecutionType() {
		return executionType;
	}

	/** Takes the rows the program books. */
	public ExternalBookingBuilder getBuilder() {
		return builder;
	}

	/** Takes the header properties of a posting. */
	public DrillDownHeaderHelper getHelper() {
		return helper;
	}

	public boolean isInvertValues() {
		return invertValues;
	}
}
