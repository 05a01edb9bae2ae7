/*
 * Restyles the Swing components registered for each stylable element, and does it again whenever
 * focus, mouse hover or a watched data variable changes. An inner registry maps each element to a
 * weak map from component to its style operations. applyStyles walks every pair and resolves each
 * operation's property type from three places in turn: the element's local values, then its
 * referenced style classes, then its default style class. The focused and hovered components are
 * shared state that decide which conditional values apply. Listeners stay attached only between
 * activate and deactivate, and registering while active attaches them at once.
 */
package com.calnolio.common.dom.base.style;

import com.calnolio.common.dom.dashboard.elements.AbstractUIRootNode;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.script.elements.properties.Variable;
import com.calnolio.common.dom.stylesheet.elements.styleclass.AbstractStyleClassElement;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.PropertyType;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.StyleProperty;
import com.calnolio.common.dom.stylesheet.elements.styles.StyleConfigElement;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.FocusManager;
import javax.swing.JComponent;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;

import ln.base_data.other.UUID;
import ln.base_util.IteratorUtil;
import ln.base_util.Util;

import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DefaultDOMStyleManager implements DOMStyleManager {
    /**
     * Listening to this one property means the focus listener fires only when the focus owner
     * changes, not on every focus-manager property.
     */
    private static final String FOCUS_OWNER_PROPERTY = "focusOwner";

    /**
     * Shared by every listener and by the public methods; it is the only record of which
     * components belong to which element.
     */
    private final OperationRegistry operations = new OperationRegistry();
    private final DashboardUIContext context;

    /**
     * Guards activate and deactivate so listeners are added or removed once per transition;
     * registerStyleOperations also reads it to decide whether to hook listeners immediately.
     */
    private boolean active = false;
    /**
     * Read by getActiveConditions to decide the FOCUSED condition; null when focus lies outside
     * the dashboard.
     */
    private Component focusedComponent;
    /**
     * Read by getActiveConditions to decide the HOVERING condition; cleared on mouse exit.
     */
    private Component hoveredComponent;
    /**
     * Fallback cache, created lazily and then reused, for root nodes that do not supply their own.
     */
    private DOMStyleCache defaultStyleCache;

    private final PropertyChangeListener focusListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            Component focusOwner = FocusManager.getCurrentManager().getFocusOwner();
            JComponent rootComponent = (JComponent) context.getDashboardTarget().getComponent();
            // A focus owner outside the dashboard root is treated as no focus, so moving focus
            // elsewhere removes the FOCUSED condition.
            if (!rootComponent.isAncestorOf(focusOwner)) {
                focusOwner = null;
            }

            // Restyles only when the focused component really changes, so repeated focus events
            // don't trigger a full pass each time.
            if (!Util.equals(focusedComponent, focusOwner)) {
                focusedComponent = focusOwner;
                applyStyles();
            }
        }
    };

    private final MouseInputListener mouseListener = new MouseInputAdapter() {
        @Override
        public void mouseMoved(MouseEvent e) {
            // Only registered components carry this listener, so the source is always one of them;
            // a registered container also counts as hovered for its children through
            // matchesComponent.
            Component hoveredComponent = e.getComponent();

            if (!Util.equals(DefaultDOMStyleManager.this.hoveredComponent, hoveredComponent)) {
                DefaultDOMStyleManager.this.hoveredComponent = hoveredComponent;
                applyStyles();
            }
        }

        @Override
        public void mouseExited(MouseEvent e) {
            // Any exit clears the hover state; moving straight onto another registered component
            // sets it again on that component's next mouseMoved.
            if (hoveredComponent != null) {
                hoveredComponent = null;
                applyStyles();
            }
        }
    };

    private final DataProvider.DataProviderListener dataListener = new DataProvider.DataProviderListener() {
        @Override
        public void valuesChanged(@Nullable Object owner, Object attribute) {
            // Restyles every element, whichever variable changed, because any condition may depend
            // on it.
            applyStyles();
        }
    };

    public DefaultDOMStyleManager(DashboardUIContext context) {
        this.context = context;
    }

    /**
     * Hooks listeners onto everything registered so far, then applies styles once so the display
     * matches the current focus, hover and data state; a second call does nothing.
     */
    public void activate() {
        if (!active) {
            for (Component component : operations.getComponents()) {
                addMouseListeners(component);
            }

            for (StylableElement element : operations.getElements()) {
                addVariableListeners(element);
            }

            FocusManager.getCurrentManager().addPropertyChangeListener(FOCUS_OWNER_PROPERTY, focusListener);
            applyStyles();

            active = true;
        }
    }

    /**
     * Detaches what activate attached but does not reapply styles, so components keep their last
     * styling and the stored focus and hover values remain as last seen.
     */
    public void deactivate() {
        if (active) {
            for (Component component : operations.getComponents()) {
                removeMouseListeners(component);
            }

            for (StylableElement element : operations.getElements()) {
                removeVariableListeners(element);
            }

            FocusManager.getCurrentManager().removePropertyChangeListener(FOCUS_OWNER_PROPERTY, focusListener);

            active = false;
        }
    }

    @Override
    public void registerStyleOperations(StylableElement element, Component component, List<? extends StyleOperation> operations) {
        this.operations.register(element, component, operations);

        if (active) {
            addMouseListeners(component);
            addVariableListeners(element);
            applyStyles();
        }
    }

    @NotNull
    @Override
    public List<StyleOperation> getStyleOperations(StylableElement element) {
        // Returns a fresh flattened list across all of the element's components; an unregistered
        // element yields an empty list.
        return operations.getOperationList(element);
    }

    @Override
    public StyleProperty getBaseValue(StylableElement element, PropertyType type) {
        // Null means the element was never registered.
        Map<Component, List<? extends StyleOperation>> componentMap = operations.getComponentMap(element);
        if (componentMap == null) {
            return null;
        }

        Set<Component> componentSet = componentMap.keySet();
        // Uses whichever component the weak map's key set yields first, so with several components
        // the focus and hover conditions come from just one of them; with none the component is
        // null.
        Component component = componentSet.isEmpty() ? null : componentSet.iterator().next();


        return resolveProperty(type, element, component);
    }

    @Override
    public void applyStyles() {
        // Elements come from the registry's own key set, so getComponentMap never returns null in
        // this loop.
        for (StylableElement element : operations.getElements()) {
            for (Map.Entry<Component, List<? extends StyleOperation>> entry : operations.getComponentMap(element).entrySet()) {
                applyOperations(entry.getValue(), entry.getKey(), element);
            }
        }

        // Called once after all operations so the dashboard target is notified a single time per
        // pass.
        context.getDashboardTarget().stylesChanged();
    }

    /**
     * Uses an empty condition set, which gives the class's plain value, ignoring focus and hover.
     */
    public StyleProperty getDefaultStyleProperty(UUID styleClassID, PropertyType type) {
        return getStyleCache().getStyleProperty(styleClassID, type, Collections.<StyleConfigElement.ConditionalValue>emptySet());
    }


    /**
     * An unresolved property throws, which also skips the remaining operations and the
     * stylesChanged call in applyStyles.
     */
    private void applyOperations(List<? extends StyleOperation> operations, Component component, StylableElement element) {
        for (StyleOperation operation : operations) {
            PropertyType propertyType = operation.getPropertyType();
            StyleProperty styleProperty = resolveProperty(propertyType, element, component);
            if (styleProperty == null) {
                throw new IllegalStateException(String.format("No StyleProperty found for: %s on Node %s",
                        propertyType, element.toString()));
            }
            // Operations receive the adapted value; the configuration panel shows the base value
            // instead.
            operation.executeOperation(context, component, styleProperty.getAdaptedValue());
        }
    }

    private StyleProperty resolveProperty(PropertyType type, StylableElement element, @Nullable Component component) {
        // check local value
        Map<PropertyType, StyleProperty> localPropertyValues = element.getLocalPropertyValues();
        // containsKey rather than a null check: a key mapped to null returns null here instead of
        // falling through to the style classes.
        if (localPropertyValues.containsKey(type)) {
            return localPropertyValues.get(type);
        }

        // check referenced style classes
        Set<StyleConfigElement.ConditionalValue> conditions = getActiveConditions(component);
        Iterator<AbstractStyleClassElement> styleClassIterator = styleClassIterator(element);
        while (styleClassIterator.hasNext()) {
            AbstractStyleClassElement styleClassElement = styleClassIterator.next();
            StyleProperty styleProperty = getStyleCache().getStyleProperty(styleClassElement.getElementID(),
                    type, conditions);
            if (styleProperty != null) {
                return styleProperty;
            }
        }

        // check respective default style class
        return getStyleCache().getStyleProperty(element.getDefaultStyleClassID(), type, conditions);
    }

    private DOMStyleCache getStyleCache() {
        // Without a data provider there is no root node, and the fallback cache is used.
        AbstractUIRootNode rootNode = context.getDataProvider() == null ? null : context.getDataProvider().getUIRootNode();

        if (rootNode instanceof StyleableDOMRootNode) {
            return ((StyleableDOMRootNode) rootNode).getStyleCache(context.getUIContext());
        }

        // not every root node will implement StyleableDOMRootNode
        if (defaultStyleCache == null) {
            defaultStyleCache = new DefaultDOMStyleCache(context.getUIContext());
        }
        return defaultStyleCache;
    }

    private Set<StyleConfigElement.ConditionalValue> getActiveConditions(Component component) {
        // A new set on every call; FOCUSED and HOVERING can both be present.
        Set<StyleConfigElement.ConditionalValue> conditions = new HashSet<StyleConfigElement.ConditionalValue>();

        if (matchesComponent(component, focusedComponent)) {
            conditions.add(StyleConfigElement.ConditionalValue.FOCUSED);
        }

        if (matchesComponent(component, hoveredComponent)) {
            conditions.add(StyleConfigElement.ConditionalValue.HOVERING);
        }

        return conditions;
    }

    private boolean matchesComponent(Component baseComponent, Component currentComponent) {
        // Matches the component itself or any descendant, e.g. a registered panel whose child
        // button has focus receives FOCUSED.
        boolean ancestor = baseComponent instanceof Container && ((Container) baseComponent).isAncestorOf(currentComponent);
        return Util.equals(baseComponent, currentComponent) || ancestor;
    } 

    /**
     * With no value conditions, all style classes pass through one ReverseIterator. Otherwise
     * classes whose condition is met are yielded first, then classes with no entry in the map. A
     * class mapped to null or to an unmet condition is skipped entirely.
     */
    private Iterator<AbstractStyleClassElement> styleClassIterator(StylableElement element) {
        final Map<AbstractStyleClassElement, StyleClassValueCondition> valueConditionMap = element.getValueConditionMap();
        final List<AbstractStyleClassElement> styleClassElements = element.getStyleClassElements();

        if (valueConditionMap.isEmpty()) {
            return new IteratorUtil.ReverseIterator<AbstractStyleClassElement>(styleClassElements);
        }
        IteratorUtil.FilterIterator<AbstractStyleClassElement> conditionValidIterator =
                new IteratorUtil.FilterIterator<AbstractStyleClassElement>(
                        new IteratorUtil.ReverseIterator<AbstractStyleClassElement>(styleClassElements)) {
                    @Override
                    public boolean accept(AbstractStyleClassElement o) {
                        final StyleClassValueCondition condition = valueConditionMap.get(o);
                        // Evaluated lazily during iteration against the current data provider, so
                        // each resolution sees the latest data.
                        return condition != null && condition.isConditionMet(context.getDataProvider());
                    }
                };
        IteratorUtil.FilterIterator<AbstractStyleClassElement> noConditionIterator =
                new IteratorUtil.FilterIterator<AbstractStyleClassElement>(
                        new IteratorUtil.ReverseIterator<AbstractStyleClassElement>(styleClassElements)) {
                    @Override
                    public boolean accept(AbstractStyleClassElement o) {
                        return !valueConditionMap.containsKey(o);
                    }
                };

        // Passes conditionValidIterator first, which is why met-condition classes take precedence
        // over unconditioned ones in resolveProperty.
        return new IteratorUtil.MultipleIterator<AbstractStyleClassElement>(new Iterator[]{conditionValidIterator, noConditionIterator});
    }

    private void addMouseListeners(Component component) {
        component.addMouseListener(mouseListener);
        component.addMouseMotionListener(mouseListener);
    }

    private void removeMouseListeners(Component component) {
        component.removeMouseListener(mouseListener);
        component.removeMouseMotionListener(mouseListener);
    }

    /**
     * Registers the data listener for every variable that any of the element's conditions reads;
     * null conditions and null variables are skipped.
     */
    private void addVariableListeners(StylableElement element) {
        for (StyleClassValueCondition condition : element.getValueConditionMap().values()) {
            if (condition != null) {
                for (Variable variable : condition.getVariables()) {
                    if (variable != null) {
                        context.getDataProvider().addDataProviderListener(variable.getElementID(), dataListener);
                    }
                }
            }
        }
    }

    /**
     * Mirrors addVariableListeners; the same variables must still be present for removal to match.
     */
    private void removeVariableListeners(StylableElement element) {
        for (StyleClassValueCondition condition : element.getValueConditionMap().values()) {
            if (condition != null) {
                for (Variable variable : condition.getVariables()) {
                    if (variable != null) {
                        context.getDataProvider().removeDataProviderListener(variable.getElementID(), dataListener);
                    }
                }
            }
        }
    }


    /**
     * The outer HashMap holds elements strongly. The inner WeakHashMap drops a component's
     * operations once nothing else references the component, which can leave an element with an
     * empty map.
     */
    private static final class OperationRegistry {
        private final Map<StylableElement, WeakHashMap<Component, List<? extends StyleOperation>>> operationsByElement =
                new HashMap<StylableElement, WeakHashMap<Component, List<? extends StyleOperation>>>();

        private void register(StylableElement element, Component component, List<? extends StyleOperation> operations) {
            WeakHashMap<Component, List<? extends StyleOperation>> map = this.operationsByElement.get(element);
            if (map == null) {
                map = new WeakHashMap<Component, List<? extends StyleOperation>>();
                this.operationsByElement.put(element, map);
            }

            map.put(component, operations);
        }

        private Set<StylableElement> getElements() {
            // Returns the live key set, not a copy.
            return operationsByElement.keySet();
        }

        private Map<Component, List<? extends StyleOperation>> getComponentMap(StylableElement element) {
            return operationsByElement.get(element);
        }

        private List<StyleOperation> getOperationList(StylableElement element) {
            List<StyleOperation> operationList = new ArrayList<StyleOperation>();
            Map<Component, List<? extends StyleOperation>> map = operationsByElement.get(element);
            if (map != null) {
                for (List<? extends StyleOperation> operations : map.values()) {
                    operationList.addAll(operations);
                }
            }

            return operationList;
        }

        /**
         * Collects the union across elements; the HashSet means a component registered under
         * several elements is visited once per activate or deactivate.
         */
        private Set<Component> getComponents() {
            Set<Component> components = new HashSet<Component>();

            for (Map<Component, List<? extends StyleOperation>> map : operationsByElement.values()) {
                components.addAll(map.keySet());
            }

            return components;
        }
    }
}
