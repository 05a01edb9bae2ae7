package calnolio.api.dashboard.fidataaccess.engines;

/**
 * Stands in for the framework type {@code calnolio.api.dashboard.fidataaccess.engines.ExecutionEngine}: what a program
 * runs for when the FI data model server starts it (a drill-down, a value import ...); the program's steps hand their
 * results to the engine. A program started by the user has none.
 */
public abstract class ExecutionEngine {
	protected ExecutionEngine() {
	}
}
