package com.calnolio.common.dom.dashboard.widgets;

import com.calnolio.common.dom.dashboard.elements.UIElement;
import com.calnolio.common.dom.dashboard.elements.ui.TextReference;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.lisa.widgets.tabbedpane.DefaultLNTabbedPaneModel;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;

import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.Nullable;

/**
 * The tabs of a container laid out as tabs: one tab per child component, titled with the child's
 * title. A title that refers to a field follows its value while the listeners are on (between
 * {@link #initListeners()} and {@link #killListeners()}, i.e. while the dashboard is active).
 */
public class TabPaneModel extends DefaultLNTabbedPaneModel {

	private final List<UIComponent> tabComponents = new ArrayList<>();
	private final List<Runnable> listenerRemovals = new ArrayList<>();
	@Nullable
	private DashboardUIContext context;

	public TabPaneModel() {
		super();
	}

	/**
	 * Replaces the tabs by the given components, in their order.
	 */
	public void setTabComponents(DashboardUIContext context, List<UIComponent> components) {
		// Whether listeners were on is read before killListeners clears the list, so new listeners
		// are registered only if the old ones were active.
		boolean listening = !listenerRemovals.isEmpty();
		killListeners();
		this.context = context;
		removeAllTabs();
		tabComponents.clear();
		tabComponents.addAll(components);
		for (UIComponent component : components) {
			addTab(component, Text.safeValueOf(getTitle(component)), Symbol.NIL);
		}
		if (listening) {
			initListeners();
		}
	}

	/**
	 * Lets the titles that refer to a field follow the field's value.
	 */
	public void initListeners() {
		// Without a context there is no provider to listen to. While listeners are on, a second
		// call would register every listener twice.
		if (context == null || !listenerRemovals.isEmpty()) {
			return;
		}
		// The lambdas capture this context, so a removal reaches the provider its listener was
		// added to, even after setTabComponents replaces the context.
		DashboardUIContext currentContext = context;
		for (UIComponent component : tabComponents) {
			UIComponentLayoutConfiguration layout = component.getElement().getLayoutConfiguration();
			TextReference reference = layout.getTitleReference();
			if (layout.getSelectedTitleType() == UIElement.TitleType.Reference && reference != null) {
				UUID id = reference.getElementID();
				DataProvider.DataProviderListener listener = (source, value) -> updateTitle(component);
				currentContext.getDataProvider().addDataProviderListener(id, listener);
				listenerRemovals.add(() -> currentContext.getDataProvider().removeDataProviderListener(id, listener));
				// Sets the title at once, because the field's value may have changed while no
				// listener was on.
				updateTitle(component);
			}
		}
	}

	public void killListeners() {
		for (Runnable removal : listenerRemovals) {
			removal.run();
		}
		listenerRemovals.clear();
	}

	private void updateTitle(UIComponent component) {
		// A negative index means the component is not among the tabs, so nothing is updated.
		int index = indexOf(component);
		if (index >= 0) {
			Tab tab = getTabPropertiesAt(index);
			// Only the title changes; the tab's symbol and tooltip are kept.
			setPropertiesAt(index, Text.safeValueOf(getTitle(component)), tab.getSymbol(), tab.getTooltip());
		}
	}

	/**
	 * A tab always needs a title: without one configured the element name is shown.
	 */
	private String getTitle(UIComponent component) {
		UIElement element = component.getElement();
		UIComponentLayoutConfiguration layout = element.getLayoutConfiguration();
		switch (layout.getSelectedTitleType()) {
		case Individual:
			return layout.getIndividualTitle();
		case Reference:
			Object value = layout.getTitleReference() == null ? null
			        : DashboardUtil.getVariableValue(context.getDataProvider(), (InstanceDocumentValueManager) context.getProperty("keyValueManager"),
			                layout.getTitleReference());
			// A reference without a value gives an empty title rather than "null".
			return value == null ? "" : value.toString();
		default:
			return element.toString();
		}
	}
}
