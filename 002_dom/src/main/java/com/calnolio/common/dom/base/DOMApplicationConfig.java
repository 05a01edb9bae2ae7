package com.calnolio.common.dom.base;

import ln.application.spi.ApplicationComponentBuilder;

/**
 * Configures the DOM application.
 * 
 *
 */
public interface DOMApplicationConfig {

    /**
     * Returns the log file name.
     *
     * @return the log file name.
     */
    String getLogFileName();

    /**
     * Creates a new {@link ApplicationComponentBuilder} for additional application components.
     *
     * @return the new {@link ApplicationComponentBuilder}.
     */
    ApplicationComponentBuilder createApplicationConfigBuilder();

    /**
     * Creates a new {@link ApplicationComponentBuilder} for UI controllers that control the DOM application.
     *
     * @return the new {@link ApplicationComponentBuilder}.
     */
    ApplicationComponentBuilder createUIControllerBuilder();

}
