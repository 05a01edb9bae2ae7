/*
 * Registers EmptyDOMExternalAccessManager under the DOMExternalAccessManager component ID,
 * creating a new instance each time one is requested.
 */
package com.calnolio.common.dom.base;

import ln.application.ApplicationComponent;
import ln.application.ApplicationComponentID;
import ln.application.spi.ApplicationComponentBuilder;

/**
 * Application component builder for the {@link DOMExternalAccessManager}.
 */
public class EmptyDOMExternalAccessManagerBuilder implements ApplicationComponentBuilder {

  @Override
  public ApplicationComponentID getApplicationComponentID() {
    return DOMExternalAccessManager.APPLICATION_COMPONENT_ID;
  }

  @Override
  public ApplicationComponent createApplicationComponentInstance() {
    return new EmptyDOMExternalAccessManager();
  }

  @Override
  public boolean isStartEager() {
    // Returns false, so no eager start is asked for.
    return false;
  }
}
