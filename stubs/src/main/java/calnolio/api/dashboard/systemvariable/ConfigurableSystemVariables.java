package calnolio.api.dashboard.systemvariable;

/** Stands in for the framework type {@code calnolio.api.dashboard.systemvariable.ConfigurableSystemVariables}. */
public class ConfigurableSystemVariables {
}
