/*
 * Fallback access manager whose dashboard lookups find nothing and whose style sheet manager
 * offers only the built-in default sheet.
 */
package com.calnolio.common.dom.base;

import com.calnolio.common.dom.dashboard.elements.Dashboard;
import com.calnolio.common.dom.dashboard.widgets.DashboardNavigationManager;
import com.calnolio.common.dom.script.elements.Script;
import com.calnolio.common.dom.stylesheet.StyleSheetResourceManager;

import org.jetbrains.annotations.Nullable;

/**
 * An empty implementation of DOMExternalAccessManager that will be used if no concrete
 * implementation is available.
 */
public class EmptyDOMExternalAccessManager extends DOMExternalAccessManager {

  @Override
  public DashboardNavigationManager getDashboardNavigationManager() {
    // A new instance on each call; both lookups return null for every OID, including null.
    return new DashboardNavigationManager() {
      @Override
      public Dashboard getDashboardForOID(@Nullable Long oid) {
        return null;
      }

      @Override
      public Script getScriptOrDashboardForOID(@Nullable Long oid) {
        return null;
      }
    };
  }

  @Override
  public StyleSheetResourceManager getStyleSheetResourceManager() {
    // Also created anew on each call.
    return new EmptyStyleSheetResourceManager();
  }
}
