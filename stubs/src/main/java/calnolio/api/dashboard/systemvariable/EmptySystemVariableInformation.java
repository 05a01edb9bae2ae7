package calnolio.api.dashboard.systemvariable;

/** Stands in for the framework type {@code calnolio.api.dashboard.systemvariable.EmptySystemVariableInformation}. */
public class EmptySystemVariableInformation {

	/** Stands in for the framework type {@code calnolio.api.dashboard.systemvariable.EmptySystemVariableInformation.EmptyConfigurableSystemVariables}. */
	public static abstract class EmptyConfigurableSystemVariables {
	}
}
