package calnolio.api.dashboard;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.Consumer;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import com.calnolio.lisa.ui.UIContext;

import calnolio.api.dashboard.configuration.DashboardElementConfiguration;
import calnolio.api.dashboard.configuration.SceneConfiguration;
import calnolio.api.dashboard.context.DashboardContext;
import calnolio.api.dashboard.context.DashboardStageHandler;
import calnolio.api.dashboard.context.DashboardTaskEngine;
import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.dashboard.fidataaccess.DataProvider;

import ln.base_data.i18n.UIName;
import ln.base_data.other.UUID;

/** Stands in for the framework type {@code calnolio.api.dashboard.DashboardPanel}: a Swing panel that shows a dashboard element: it makes the component of the element with its builder in a dashboard context and keeps the stages of the dashboard. */
public class DashboardPanel extends JPanel {
	/** Stands in for the framework type {@code calnolio.api.dashboard.DashboardPanel.DashboardPanelConfig}: where the shown dashboard takes its elements, data and task engine from. */
	public interface DashboardPanelConfig {
		DataProvider getDataProvider();

		DashboardTaskEngine getDashboardTaskEngine();

		/** The elements of the dashboard of the given class. */
		<T> Iterator<T> getElementIterator(Class<T> startClass);

		/** The element with the key; {@code null} when there is none. */
		DashboardElement<?> getDashboardElement(DashboardDataKey key);

		/** {@code true} when the main stage gets the default stage bar. */
		boolean isUseDefaultStageBar();

		/** The UUID of the main stage's element. */
		UUID getMainStageUUID();

		/** A controller for the main stage's edit buttons other than the default; {@code null} for the default. */
		DashboardStageHandler.EditButtonController getDeviantMainStageEditButtonController();
	}

	/** Stands in for the framework type {@code calnolio.api.dashboard.DashboardPanel.DashboardElementResolver}: decides which element the panel shows. */
	public interface DashboardElementResolver {
		/** The element to show for the one asked for (for example its enclosing theater). */
		DashboardElement getElementToShow(DashboardElement currentElement);

		/** Stores the view settings (column widths ...) in the map. */
		void storeViewConfigurationProperties(Map<String, Object> properties);

		/** Releases the resolver. */
		void kill();
	}

	private final UIContext uiContext;
	private final DashboardPanelConfig config;
	private final DashboardElementResolver resolver;
	private final UIName dashboardName;
	private final ClassLoader classLoader;
	private final List<Consumer<DashboardStage>> stageListeners = new CopyOnWriteArrayList<>();
	private final List<Consumer<DashboardElement<? extends SceneConfiguration>>> sceneListeners = new CopyOnWriteArrayList<>();
	private final Set<Object> pleaseWaits = new CopyOnWriteArraySet<>();
	private DashboardContext context;
	private DashboardElement<?> currentElement;
	private DashboardComponent currentComponent;
	private DashboardStage mainStage;
	private boolean usable = true;

	public DashboardPanel(UIContext uiContext, DashboardPanelConfig config, DashboardElementResolver resolver, UIName dashboardName, ClassLoader classLoader) {
		super(new BorderLayout());
		this.uiContext = uiContext;
		this.config = config;
		this.resolver = resolver;
		this.dashboardName = dashboardName;
		this.classLoader = classLoader;
	}

	public DashboardPanelConfig getDashboardPanelConfig() {
		return config;
	}

	public UIContext getUiContext() {
		return uiContext;
	}

	/** The class loader of the program the dashboard belongs to; {@code null} for the IDE's own. */
	public ClassLoader getClassLoader() {
		return classLoader;
	}

	/** The context of the dashboard shown now; {@code null} before the first element is shown. */
	public DashboardContext getDashboardContext() {
		return context;
	}

	public DashboardElement<?> getCurrentDashboardElement() {
		return currentElement;
	}

	/** Shows the element (or the one the resolver shows for it) in a new context; activates the context when asked to. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public void setCurrentDashboardElement(DashboardElement<?> element, boolean activate) {
		clear();
		DashboardElement<?> toShow = element == null || resolver == null ? element : resolver.getElementToShow(element);
		currentElement = toShow;
		context = new DashboardContext(uiContext, config.getDataProvider(), this, new DashboardStageHandler(config.getMainStageUUID()),
				config.getDashboardTaskEngine(), dashboardName);
		if (toShow == null) {
			revalidate();
			repaint();
			return;
		}
		DashboardElementConfiguration configuration = toShow.getLayoutConfiguration();
		currentComponent = ((DashboardElement) toShow).getDashboardBuilder().createComponent(context, (DashboardElement) toShow, configuration);
		JComponent shown = currentComponent instanceof SwingDashboardComponent sc ? sc.getComponent()
				: new JLabel(String.valueOf(toShow.getName()));
		add(shown, BorderLayout.CENTER);
		mainStage = context.getDashboardStageHandler().getMainStage();
		if (mainStage != null) {
			mainStage.addSceneListener(scene -> sceneListeners.forEach(l -> l.accept(scene)));
			DashboardStageHandler.EditButtonController controller = config.getDeviantMainStageEditButtonController();
			if (controller != null) {
				mainStage.getStageController().addStateListener(controller::editStateChanged);
			}
		}
		stageListeners.forEach(l -> l.accept(mainStage));
		if (activate) {
			context.activate();
		}
		setUsable(usable);
		revalidate();
		repaint();
	}

	/** The main stage of the shown dashboard; {@code null} when it has none. */
	public DashboardStage getCurrentMainStage() {
		return mainStage;
	}

	/** Listens to changes of the main stage and of the scene it shows. */
	public void addMainStageListener(Consumer<DashboardStage> stageListener, Consumer<DashboardElement<? extends SceneConfiguration>> sceneListener) {
		stageListeners.add(stageListener);
		sceneListeners.add(sceneListener);
	}

	/** Which element the point (in the coordinates of this panel) shows; {@code null} for none. */
	public ComponentMetaData getComponentMetaData(int x, int y) {
		Component c = SwingUtilities.getDeepestComponentAt(this, x, y);
		JComponent element = ancestorWithElement(c);
		if (element == null) {
			return null;
		}
		DashboardElement<?> e = (DashboardElement<?>) element.getClientProperty(SwingDashboardComponent.ELEMENT_PROPERTY);
		JComponent parent = ancestorWithElement(element.getParent());
		DashboardDataKey parentKey = parent == null ? null
				: ((DashboardElement<?>) parent.getClientProperty(SwingDashboardComponent.ELEMENT_PROPERTY)).createDashboardDataKey();
		Point p = SwingUtilities.convertPoint(element.getParent(), element.getLocation(), this);
		return new ComponentMetaData(e.createDashboardDataKey(), parentKey, new Rectangle(p.x, p.y, element.getWidth(), element.getHeight()));
	}

	private JComponent ancestorWithElement(Component c) {
		while (c != null && c != this) {
			if (c instanceof JComponent jc && jc.getClientProperty(SwingDashboardComponent.ELEMENT_PROPERTY) instanceof DashboardElement) {
				return jc;
			}
			c = c.getParent();
		}
		return null;
	}

	/** A please-wait indicator of a task running for this dashboard is shown. */
	public void addPleaseWait(Object pleaseWait) {
		pleaseWaits.add(pleaseWait);
	}

	public void removePleaseWait(Object pleaseWait) {
		pleaseWaits.remove(pleaseWait);
	}

	/** {@code true} while a please-wait indicator is shown. */
	public boolean isPleaseWait() {
		return !pleaseWaits.isEmpty();
	}

	/** Makes the shown dashboard usable or not. */
	public void setUsable(boolean usable) {
		this.usable = usable;
		setEnabledDeep(this, usable);
	}

	public boolean isUsable() {
		return usable;
	}

	private static void setEnabledDeep(Component c, boolean enabled) {
		c.setEnabled(enabled);
		if (c instanceof java.awt.Container container) {
			for (Component child : container.getComponents()) {
				setEnabledDeep(child, enabled);
			}
		}
	}

	private void clear() {
		if (context != null) {
			context.kill();
		}
		if (currentComponent != null) {
			currentComponent.kill();
		}
		removeAll();
		currentComponent = null;
		mainStage = null;
	}

	/** Releases the shown dashboard and the resolver. */
	public void kill() {
		clear();
		if (resolver != null) {
			resolver.kill();
		}
	}
}
