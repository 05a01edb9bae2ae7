package calnolio.api.dashboard.configuration;

import calnolio.api.dashboard.DashboardComponentLayoutConstraints;

/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.SwingContainerConfigurationDelegate}: a container configuration that hands every call on to another one; subclasses change single answers. */
public class SwingContainerConfigurationDelegate implements SwingContainerConfiguration {
	private final SwingContainerConfiguration delegate;

	public SwingContainerConfigurationDelegate(SwingContainerConfiguration delegate) {
		this.delegate = delegate;
	}

	@Override
	public ContainerLookAndFeelType getSelectedLookAndFeelType() {
		return delegate.getSelectedLookAndFeelType();
	}

	@Override
	public ContainerLayoutType getSelectedContainerLayoutType() {
		return delegate.getSelectedContainerLayoutType();
	}

	@Override
	public ln.base_data.other.Bool isUseHorizontalScrollbar() {
		return delegate.isUseHorizontalScrollbar();
	}

	@Override
	public ln.base_data.other.Bool isUseVerticalScrollbar() {
		return delegate.isUseVerticalScrollbar();
	}

	@Override
	public ComponentStateConfiguration<ComponentUsability> getUsability() {
		return delegate.getUsability();
	}

	@Override
	public ComponentStateConfiguration<ComponentVisibility> getVisibility() {
		return delegate.getVisibility();
	}

	@Override
	public DashboardComponentLayoutConstraints getLayoutConstraints() {
		return delegate.getLayoutConstraints();
	}
}
