package calnolio.api.dashboard.builder;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import calnolio.api.dashboard.DashboardComponent;
import calnolio.api.dashboard.DashboardElement;
import calnolio.api.dashboard.SwingDashboardComponent;
import calnolio.api.dashboard.configuration.SwingContainerConfiguration;
import calnolio.api.dashboard.context.DashboardContext;

import ln.base_data.other.Bool;

/** Stands in for the framework type {@code calnolio.api.dashboard.builder.ContainerBuilder}: shows a container element with its children one below the other, side by side or on tabs. */
public class ContainerBuilder implements DashboardBuilder<SwingContainerConfiguration> {
	@Override
	public DashboardComponent createComponent(DashboardContext context, DashboardElement<SwingContainerConfiguration> element, SwingContainerConfiguration configuration) {
		return SwingComponents.wrap(context, element, layout(context, element, configuration));
	}

	/** The panel with the children of the element laid out per the configuration. */
	static JComponent layout(DashboardContext context, DashboardElement<?> element, SwingContainerConfiguration configuration) {
		SwingContainerConfiguration.ContainerLayoutType type = configuration.getSelectedContainerLayoutType();
		if (type == SwingContainerConfiguration.ContainerLayoutType.TABS) {
			JTabbedPane tabs = new JTabbedPane();
			for (SwingDashboardComponent child : SwingComponents.children(context, element)) {
				tabs.addTab(String.valueOf(child.getDashboardElement().getName()), child.getComponent());
			}
			return tabs;
		}
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, type == SwingContainerConfiguration.ContainerLayoutType.HORIZONTAL ? BoxLayout.X_AXIS : BoxLayout.Y_AXIS));
		for (SwingDashboardComponent child : SwingComponents.children(context, element)) {
			child.getComponent().setAlignmentX(0f);
			panel.add(child.getComponent());
		}
		if (configuration.getSelectedLookAndFeelType() == SwingContainerConfiguration.ContainerLookAndFeelType.GRAY_BACKGROUND) {
			panel.setBackground(java.awt.Color.LIGHT_GRAY);
		} else if (configuration.getSelectedLookAndFeelType() == SwingContainerConfiguration.ContainerLookAndFeelType.BORDER_AND_GRADIENT_BACKGROUND) {
			panel.setBorder(javax.swing.BorderFactory.createEtchedBorder());
		}
		boolean h = isTrue(configuration.isUseHorizontalScrollbar());
		boolean v = isTrue(configuration.isUseVerticalScrollbar());
		if ((h || v) && type.supportsScrollBars()) {
			return new JScrollPane(panel, v ? JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED : JScrollPane.VERTICAL_SCROLLBAR_NEVER,
					h ? JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED : JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		}
		return panel;
	}

	private static boolean isTrue(Bool b) {
		return b != null && !b.isNIL() && b.booleanValue();
	}
}
