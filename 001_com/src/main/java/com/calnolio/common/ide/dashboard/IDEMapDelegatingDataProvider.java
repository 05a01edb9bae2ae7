package com.calnolio.common.ide.dashboard;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import ln.base_data.Data;

import calnolio.api.dashboard.data.DashboardDataKey;

/**
 * Data provider implementation that provides data given a "master" data provider.
 * Data is only delegated to the "master" data provider for reading, but changes are saved in this cache. The changes are not forwarded to
 * the master data provider.
 */
public class IDEMapDelegatingDataProvider extends AbstractIDEMapBasedDelegatingDataProvider {

    private final Map<DashboardDataKey, NotifyingNotNullProperty> objectProperties;

    /**
     * Creates a data provider that shares resources with a "master" data provider.
     * 
     * @param delegate The delegate base data provider
     */
    public IDEMapDelegatingDataProvider(AbstractIDEDashboardDataProvider delegate) {
        // The default uses an empty, mutable map, which reset() may clear.
        this(delegate, new HashMap<>());
    }

    /**
     * @param delegate the delegate base data provider
     * @param objectProperties Variable values to be used.
     */
    public IDEMapDelegatingDataProvider(AbstractIDEDashboardDataProvider delegate, Map<DashboardDataKey, Data> objectProperties) {
        super(delegate);
        // Wraps each initial Data value in a property; the caller's map is not kept, only its
        // entries.
        this.objectProperties = objectProperties
                .entrySet()
                .stream()
                .collect(Collectors
                        .toMap( Map.Entry::getKey,
                                e -> new NotifyingNotNullProperty(e.getValue(), e.getKey()),
                                (k, v) -> k,
                                HashMap::new));
    }

    @Override
    public void reset() {
        super.reset();
        // Drops locally set values so the next read recreates properties from the delegate.
        this.objectProperties.clear();
    }

    @Override
    protected Map<DashboardDataKey, NotifyingNotNullProperty> getObjectProperties() {
        return objectProperties;
    }
}
