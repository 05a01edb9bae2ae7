package calnolio.api.dashboard.configuration;

/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.ActionConfiguration}: the configuration of an action element (button or hyperlink). */
public interface ActionConfiguration extends SwingDashboardElementConfiguration<ActionConfiguration.ActionLookAndFeelType> {
	TextTypeConfiguration getTextConfiguration();

	/** What the action element does, for the component it is shown by. */
	javax.swing.Action getAction(calnolio.api.dashboard.context.DashboardContext context, calnolio.api.dashboard.SwingDashboardComponent component);

	/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.ActionConfiguration.ActionLookAndFeelType}: the look of an action. */
	enum ActionLookAndFeelType implements LookAndFeelType {
		BUTTON, HYPERLINK
	}
}
