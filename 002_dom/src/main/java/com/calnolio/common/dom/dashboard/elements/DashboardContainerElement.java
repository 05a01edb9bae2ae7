package com.calnolio.common.dom.dashboard.elements;

/**
 * This is an intermediate interface for all {@link DashboardComponentElement}s which can hold other components.
 */
public interface DashboardContainerElement extends DashboardComponentElement {
}
