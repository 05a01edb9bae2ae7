/*
 * Holds the shared runtime state of one dashboard section: its data provider, style manager,
 * table-selection handler, navigation handler and free-form properties. It also tracks which
 * components have been activated. activate and deactivate switch the style manager and the
 * registered components, moving activationState through its transitional states. When a data
 * provider is given, the constructor links each reference variable to the elements it draws from.
 * A change there then fires a model-changed event for the dependent variable.
 */
package com.calnolio.common.dom.dashboard.widgets;

import com.calnolio.common.dom.base.style.DOMStyleManager;
import com.calnolio.common.dom.base.style.DefaultDOMStyleManager;
import com.calnolio.common.dom.dashboard.DashboardReferenceElement;
import com.calnolio.common.dom.dashboard.elements.AbstractUIRootNode;
import com.calnolio.common.dom.script.elements.ScriptElement;
import com.calnolio.common.dom.script.elements.properties.ColumnConfiguration;
import com.calnolio.common.dom.script.elements.properties.TableValueElement;
import com.calnolio.common.dom.script.elements.properties.ValueSourceCapable;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.FIValueSourceConfiguration;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.ReferenceValueSourceConfiguration;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.ScriptTableValueSourceConfiguration;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.ValueSourceConfiguration;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.ui.UIContext;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import calnolio.api.dashboard.ActivatableDashboardComponent;
import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DefaultDashboardUIContext implements DashboardUIContext {

    /**
     * Every component ever added, used by kill; activatedComponents holds only those currently
     * activated.
     */
    private final Set<ActivatableDashboardComponent> activatableComponents = new HashSet<>();
    private final Set<ActivatableDashboardComponent> activatedComponents = new HashSet<>();
    /**
     * Both helpers receive this during field initialisation, before the constructor body has
     * assigned dataProvider and the other final fields.
     */
    private final DashboardScriptTableSelectionHandler scriptTableSelectionHandler = new DefaultDashboardScriptTableSelectionHandler(this);
    private final DefaultDOMStyleManager styleManager = new DefaultDOMStyleManager(this);
    private final Map<String, Object> properties = new HashMap<>();
    private final DashboardNavigationHandler navigationHandler = new DefaultDashboardNavigationHandler();
    private final DOMDashboardTarget dashboardTarget;
    private final DOMVariableDataProvider dataProvider;
    private final UIContext uiContext;
    @Nullable
    private final String sectionName;
    /**
     * Starts DEACTIVE and is only changed by activate and deactivate.
     */
    private ActivationState activationState = ActivationState.DEACTIVE;


    public DefaultDashboardUIContext(UIContext uiContext, @NotNull DOMDashboardTarget dashboardTarget, AbstractUIRootNode root,
            @Nullable DOMVariableDataProvider dataProvider, @Nullable String sectionName) {
        this.uiContext = uiContext;
        this.dashboardTarget = dashboardTarget;
        this.dataProvider = dataProvider;
        this.sectionName = sectionName;
        // Runs last, so every field is set before any listener is registered. If dataProvider is
        // null, no reference listeners are registered.
        if (dataProvider != null) {
            registerReferenceListeners(root);
        }
    }

    @Override
    public void activate() {
        // Components already activated are skipped, so calling activate again only activates
        // components added since the last call.
        activationState = ActivationState.ACTIVATING;
        styleManager.activate();
        for (ActivatableDashboardComponent activatableComponent : activatableComponents) {
            if (!activatedComponents.contains(activatableComponent)) {
                activatableComponent.activate();
                activatedComponents.add(activatableComponent);
            }
        }
        activationState = ActivationState.ACTIVE;
    }

    @Override
    public void deactivate() {
        activationState = ActivationState.DEACTIVATING;
        styleManager.deactivate();
        // Removing through the iterator empties activatedComponents, so a later activate will
        // activate every component again.
        for (Iterator iter = activatedComponents.iterator(); iter.hasNext();) {
            ActivatableDashboardComponent activatableComponent = (ActivatableDashboardComponent) iter.next();
            activatableComponent.deactivate();
            iter.remove();
        }
        activationState = ActivationState.DEACTIVE;
    }

    @Override
    public void kill() {
        // Kills every added component, whether or not it is currently activated.
        for (ActivatableDashboardComponent activableComponent : activatableComponents) {
            activableComponent.kill();
        }
        if (dataProvider != null) {
            dataProvider.clearListeners();
        }
    }

    /**
     * Read-only view that tracks later activation and deactivation.
     */
    public Set<ActivatableDashboardComponent> getActivatedComponents() {
        return Collections.unmodifiableSet(activatedComponents);
    }

    @Override
    public void addActivatableComponent(ActivatableDashboardComponent component) {
        activatableComponents.add(component);
    }

    @Override
    public DOMDashboardTarget getDashboardTarget() {
        return dashboardTarget;
    }

    @Override
    public DashboardNavigationHandler getDashboardNavigationHandler() {
        return navigationHandler;
    }

    @Override
    public DOMVariableDataProvider getDataProvider() {
        return dataProvider;
    }

    @Override
    public UIContext getUIContext() {
        return uiContext;
    }

    @NotNull
    @Override
    public Map<String, Object> getViewProperties() {
        return uiContext.getAppFrameViewConfig().getTaxonomyConfigurationViewConfig().getSectionProperties(sectionName);
    }

    @Override
    public void setProperty(String key, Object value) {
        properties.put(key, value);
    }

    @Override
    public Object getProperty(String key) {
        return properties.get(key);
    }

    @Override
    public ActivationState getActivationState() {
        return activationState;
    }

    @Override
    public DashboardScriptTableSelectionHandler getScriptTableSelectionhandler() {
        return scriptTableSelectionHandler;
    }

    @Override
    public DOMStyleManager getStyleManager() {
        return styleManager;
    }

    private void registerReferenceListeners(AbstractUIRootNode root) {
        Iterator variables = root.getVariableIterator();
        while (variables.hasNext()) {
            ScriptElement element = (ScriptElement) variables.next();
            if (element instanceof DashboardReferenceElement) {
                // Each change to a source fires a model-changed event for this element's own ID
                // with the old value. Changes can therefore travel along chains of references.
                registerListener((DashboardReferenceElement) element, (oldValue, newValue) -> dataProvider.fireModelChanged(element.getElementID(), oldValue));
            }
        }
    }

    /**
     * Listens on the element's main source and, for table elements, on each column's source. A
     * column source equal to the main source is skipped, so the listener is not added twice for
     * it.
     */
    private void registerListener(DashboardReferenceElement element, DataProvider.DataProviderListener listener) {
        DashboardReferenceElement refElement = getReferencedElement(element.getValueSourceConfiguration());
        if (refElement != null) {
            dataProvider.addDataProviderListener(refElement.getElementID(), listener);
        }
        if (element instanceof TableValueElement) {
            List<ColumnConfiguration> colList = ((TableValueElement) element).getColumnMetaData().toColumnList();
            for (ColumnConfiguration columnConfiguration : colList) {
                DashboardReferenceElement colRefElement = getReferencedElement(columnConfiguration.getValueSourceConfiguration());
                if (colRefElement != null && !colRefElement.equals(refElement)) {
                    dataProvider.addDataProviderListener(colRefElement.getElementID(), listener);
                }
            }
        }

    }

    @Nullable
    private DashboardReferenceElement getReferencedElement(@NotNull ValueSourceConfiguration config) {
        if (config.getValueSource() == ValueSourceCapable.ValueSource.Reference) {
            return ((ReferenceValueSourceConfiguration) config).getReferenceElement();
        } else if (config.getValueSource() == ValueSourceCapable.ValueSource.FI_DataModel) {
            return ((FIValueSourceConfiguration) config).getFiCategoryContainer().getRefNode();
        } else if (config.getValueSource() == ValueSourceCapable.ValueSource.ScriptTable) {
            return ((ScriptTableValueSourceConfiguration) config).getTableReference();
        }
        return null;
    }

}
