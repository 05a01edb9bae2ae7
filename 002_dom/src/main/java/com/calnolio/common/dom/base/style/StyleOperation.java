package com.calnolio.common.dom.base.style;

import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.PropertyType;

import java.awt.Component;

/**
 * Interface to set borders, colors, opaque, and so on.
 *
 * @param <T> The Class, which gets the new Style
 * @param <E> the type of the property value applied to the component, e.g. Color or Font.
 */
public interface StyleOperation<T extends Component, E> {

    public PropertyType getPropertyType();
    
    /**
     * The third argument is the already resolved property value of type E that gets applied to the
     * widget.
     */
    public void executeOperation(DashboardUIContext dashbUICtx, T widget, E resolvePropertyKey);

}
