package com.calnolio.common.ide.dashboard;

import calnolio.api.dashboard.fidataaccess.DataProvider;
import calnolio.api.dashboard.systemvariable.ConfigurableSystemVariables;

/**
 * Interface for configurable data providers.
 *
 */
public interface ConfigurableDataProvider extends DataProvider {

    /**
     * Returns the set of currently used Configurable SystemVariables.
     * @return the set of currently used Configurable SystemVariables
     */
    ConfigurableSystemVariables getConfigurableSystemVariables();

    /** Changes the Configurable SystemVariables <b>of this data provider</b>.
     *
     * @param described the Configurable SystemVariables for this data provider
     */
    void useConfigurableSystemVariables(ConfigurableSystemVariables described);
}
