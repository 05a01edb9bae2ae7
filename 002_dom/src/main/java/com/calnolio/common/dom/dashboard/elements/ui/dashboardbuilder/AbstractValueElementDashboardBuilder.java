package com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder;

import com.calnolio.common.dom.dashboard.elements.AbstractDashboardBuilder;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.script.elements.properties.TaskableValueElement;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.ValueSourceConfiguration;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;

import calnolio.api.dashboard.ActivatableDashboardComponent;
import calnolio.api.dashboard.fidataaccess.ExternalAccessManager;
import calnolio.api.dashboard.fidataaccess.FICategory;
import calnolio.api.dashboard.fidataaccess.FIDataModelListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractValueElementDashboardBuilder<T extends TaskableValueElement> extends AbstractDashboardBuilder<T> {
    /**
     * A component of a value element together with an optional listener for FI data model changes.
     */
    public static class ValueElementComponent {
        @NotNull
        private final JComponent component;

        /**
         * Optional update listener, used to repaint components that don't get repainted by default.
         */
        @Nullable
        private final FIDataModelListener listener;

        /**
         * Use this factory method to add a component that doesn't listen for changes in the FI data.
         */
        public static ValueElementComponent createForNonFIComponent(@NotNull JComponent component) {
            return new ValueElementComponent(component, null);
        }

        /**
         * Use this factory method to add a component that listens to events in the FIDataModel, but does not have an own listener.
         * The component will repaint itself when the FI data model changes.
         */
        public static ValueElementComponent createWithRepaintOnFIEvent(@NotNull final JComponent component) {
            return new ValueElementComponent(component, new FIDataModelListener() {
                @Override
                public void fiDataModelChanged() {
                    component.repaint();
                }
            });
        }

        /**
         * Use this factory method to add a component that holds its own listener for updates in the FIDataModel.
         */
        public static ValueElementComponent create(@NotNull JComponent component, @NotNull FIDataModelListener updateListener) {
            return new ValueElementComponent(component, updateListener);
        }

        /**
         * Use this factory method as a shortcut when the component also implements the FIDataModelListener interface.
         */
        public static <T extends JComponent & FIDataModelListener> ValueElementComponent create(@NotNull T component) {
            return new ValueElementComponent(component, component);
        }

        private ValueElementComponent(@NotNull JComponent component, @Nullable FIDataModelListener listener) {
            this.component = component;
            this.listener = listener;
        }

        public JComponent getJComponent() {
            return component;
        }

        /**
         * Does nothing without a listener. Categories are collected once here, so later changes to
         * the value sources are not seen.
         */
        private void activateListeners(DashboardUIContext uiContext, List<ValueSourceConfiguration> valueSourceConfigurations) {
            // Registers the listener for the FI categories of the value sources while the component is active.
            if (this.listener != null) {
                final Set<FICategory> categories = collectCategories(valueSourceConfigurations);
                uiContext.addActivatableComponent(new ActivatableDashboardComponent() {
                    @Override
                    public void activate() {
                        // Registers on activate and deregisters on deactivate, so the listener
                        // only receives events while shown; kill does nothing extra.
                        for (FICategory category : categories) {
                            ExternalAccessManager.getInstance().getFIDataModelAccess(category.getIdentifierFieldDataType()).
                                    registerFIDataModelListener(category, listener);
                        }
                    }

                    @Override
                    public void deactivate() {
                        for (FICategory category : categories) {
                            ExternalAccessManager.getInstance().getFIDataModelAccess(category.getIdentifierFieldDataType()).
                                    deregisterFIDataModelListener(category, listener);
                        }
                    }

                    @Override
                    public void kill() {

                    }
                });
            }
        }

        /**
         * Null categories are skipped, and the set keeps a category shared by several sources to a
         * single registration.
         */
        private Set<FICategory> collectCategories(List<ValueSourceConfiguration> valueSourceConfigurations) {
            final Set<FICategory> categories = new HashSet<FICategory>();
            for (ValueSourceConfiguration valueSourceConfiguration : valueSourceConfigurations) {
                final FICategory category = valueSourceConfiguration.getFICategory();
                if (category != null) {
                    categories.add(category);
                }
            }
            return categories;
        }
    }

    public AbstractValueElementDashboardBuilder(T node) {
        super(node);
    }

    @Override
    public final JComponent doCreateComponent(DashboardUIContext context) {
        final ValueElementComponent valueElementComponent = createValueElementComponent(context);
        valueElementComponent.activateListeners(context, getValueSourceConfigurations());
        return valueElementComponent.getJComponent();
    }

    /**
     * Creates the component of the value element, optionally with a listener for FI data model changes.
     */
    protected abstract ValueElementComponent createValueElementComponent(DashboardUIContext uiContext);

    protected abstract List<ValueSourceConfiguration> getValueSourceConfigurations();
}
