package calnolio.api.dashboard.builder;

import java.awt.Dimension;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JLabel;

import calnolio.api.dashboard.ActivatableDashboardComponent;
import calnolio.api.dashboard.DashboardComponent;
import calnolio.api.dashboard.DashboardComponentLayoutConstraints;
import calnolio.api.dashboard.DashboardElement;
import calnolio.api.dashboard.SwingDashboardComponent;
import calnolio.api.dashboard.configuration.ComponentStateConfiguration;
import calnolio.api.dashboard.configuration.ComponentUsability;
import calnolio.api.dashboard.configuration.ComponentVisibility;
import calnolio.api.dashboard.configuration.DashboardElementConfiguration;
import calnolio.api.dashboard.configuration.SwingDashboardElementConfiguration;
import calnolio.api.dashboard.context.DashboardContext;
import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.dashboard.fidataaccess.DataProvider;

import ln.base_data.Data;
import ln.base_data.other.Bool;

/** Shared parts of the Swing dashboard builders (helper of the dashboard stand-ins). */
public final class SwingComponents {
	private SwingComponents() {
	}

	/** A Swing dashboard component for the element, laid out, shown and enabled per its configuration. */
	public static SwingDashboardComponent wrap(DashboardContext context, DashboardElement<?> element, JComponent component) {
		SwingDashboardComponent.mark(component, element);
		if (element.getLayoutConfiguration() instanceof SwingDashboardElementConfiguration<?> config) {
			applyConstraints(component, config.getLayoutConstraints());
			bindState(context, component, config.getVisibility(), true);
			bindState(context, component, config.getUsability(), false);
		}
		return new SwingDashboardComponent() {
			@Override
			public JComponent getComponent() {
				return component;
			}

			@Override
			public DashboardElement<?> getDashboardElement() {
				return element;
			}

			@Override
			public void kill() {
				// nothing to release beyond what the context releases
			}
		};
	}

	private static void applyConstraints(JComponent component, DashboardComponentLayoutConstraints c) {
		if (c == null) {
			return;
		}
		Dimension pref = component.getPreferredSize();
		int w = isSet(c.isFixedPreferredWidthSet()) && c.getFixedPreferredWidth() != null && !c.getFixedPreferredWidth().isNIL()
				? c.getFixedPreferredWidth().intValue() : pref.width;
		int h = isSet(c.isFixedPreferredHeightSet()) && c.getFixedPreferredHeight() != null && !c.getFixedPreferredHeight().isNIL()
				? c.getFixedPreferredHeight().intValue() : pref.height;
		if (w != pref.width || h != pref.height) {
			component.setPreferredSize(new Dimension(w, h));
		}
	}

	private static boolean isSet(Bool b) {
		return b != null && !b.isNIL() && b.booleanValue();
	}

	/** Shows/enables the component as the referenced truth value says, where the state refers to one. */
	private static void bindState(DashboardContext context, JComponent component, ComponentStateConfiguration<?> state, boolean visibility) {
		if (state == null || state.getState() == null) {
			return;
		}
		Object s = state.getState();
		boolean follows = s == ComponentVisibility.REFERENCE || s == ComponentUsability.REFERENCE;
		boolean inverse = s == ComponentVisibility.NOT_AS_REFERENCE || s == ComponentUsability.NOT_AS_REFERENCE;
		if (s == ComponentUsability.UNUSABLE) {
			component.setEnabled(false);
			return;
		}
		DashboardDataKey key = state.getReferenceKey();
		if (!(follows || inverse) || !DashboardDataKey.isValid(key)) {
			return;
		}
		DataProvider provider = context.getDataProvider();
		Runnable apply = () -> {
			Data value = provider.getValue(key);
			boolean on = value instanceof Bool b && !b.isNIL() && b.booleanValue();
			boolean result = inverse != on;
			if (visibility) {
				component.setVisible(result);
			} else {
				component.setEnabled(result);
			}
		};
		DataProvider.DataProviderListener listener = (source, value) -> java.awt.EventQueue.invokeLater(apply);
		context.addActivatableComponent(new ActivatableDashboardComponent() {
			@Override
			public void activate() {
				provider.addDataProviderListener(key, listener);
				apply.run();
			}

			@Override
			public void deactivate() {
				provider.removeDataProviderListener(key, listener);
			}

			@Override
			public void kill() {
			}
		});
		apply.run();
	}

	/** The components of the element's children, each made by its own builder. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public static java.util.List<SwingDashboardComponent> children(DashboardContext context, DashboardElement<?> element) {
		java.util.List<SwingDashboardComponent> result = new java.util.ArrayList<>();
		Iterator<? extends DashboardElement> it = element.getDashboardChildrenIterator(context.getDashboardTargetPanel().getDashboardPanelConfig());
		while (it.hasNext()) {
			DashboardElement child = it.next();
			DashboardComponent c = child.getDashboardBuilder().createComponent(context, child, child.getLayoutConfiguration());
			result.add(c instanceof SwingDashboardComponent sc ? sc : wrap(context, child, new JLabel(String.valueOf(child.getName()))));
		}
		return result;
	}

	/** Keeps a text-showing component in step with a value of the data provider while the context is active. */
	public static void follow(DashboardContext context, DashboardDataKey key, Runnable update) {
		if (!DashboardDataKey.isValid(key)) {
			return;
		}
		DataProvider provider = context.getDataProvider();
		DataProvider.DataProviderListener listener = (source, value) -> java.awt.EventQueue.invokeLater(update);
		context.addActivatableComponent(new ActivatableDashboardComponent() {
			@Override
			public void activate() {
				provider.addDataProviderListener(key, listener);
				update.run();
			}

			@Override
			public void deactivate() {
				provider.removeDataProviderListener(key, listener);
			}

			@Override
			public void kill() {
			}
		});
	}

	static boolean isType(DashboardElementConfiguration c, Object lookAndFeel) {
		return c instanceof SwingDashboardElementConfiguration<?> s && s.getSelectedLookAndFeelType() == lookAndFeel;
	}
}
