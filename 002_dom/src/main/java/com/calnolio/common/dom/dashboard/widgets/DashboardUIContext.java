/*
 * Per-dashboard context that extends ActivatableContext. It goes through the four ActivationState
 * values via activate and deactivate, and kill ends it. It collects activatable components and
 * exposes the target, navigation handler, table selection handler, data provider, style manager
 * and UI context. It also holds a string-keyed property store.
 */
package com.calnolio.common.dom.dashboard.widgets;

import com.calnolio.common.dom.base.style.DOMStyleManager;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.ui.UIContext;

import java.util.Map;

import calnolio.api.dashboard.ActivatableDashboardComponent;
import calnolio.api.dashboard.context.ActivatableContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DashboardUIContext extends ActivatableContext {

	/**
	 * Key constant for an execution properties entry.
	 */
	String EXECUTION_PROPERTIES_MAP = "ExecutionPropertiesMap";

	void activate();

	void deactivate();

	void kill();

	void addActivatableComponent(ActivatableDashboardComponent component);

	DOMDashboardTarget getDashboardTarget();

	DashboardNavigationHandler getDashboardNavigationHandler();

	DashboardScriptTableSelectionHandler getScriptTableSelectionhandler();

	/**
	 * Narrows the inherited return type to DOMVariableDataProvider.
	 */
	@Override
	DOMVariableDataProvider getDataProvider();

	DOMStyleManager getStyleManager();

	UIContext getUIContext();

	@NotNull
	Map<String, Object> getViewProperties();

	void setProperty(String key, Object val);

	@Nullable
	Object getProperty(String key);

	ActivationState getActivationState();

	/**
	 * Two stable states, DEACTIVE and ACTIVE, plus the transitional states between them.
	 */
	enum ActivationState {
		DEACTIVE,
		ACTIVATING,
		ACTIVE,
		DEACTIVATING
	}

}
