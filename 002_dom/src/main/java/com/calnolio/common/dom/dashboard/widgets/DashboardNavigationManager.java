/*
 * Looks up a Dashboard, or a Script that may also be a dashboard, by a nullable OID; both lookups
 * may return null.
 */
package com.calnolio.common.dom.dashboard.widgets;

import com.calnolio.common.dom.dashboard.elements.Dashboard;
import com.calnolio.common.dom.script.elements.Script;

import org.jetbrains.annotations.Nullable;

public interface DashboardNavigationManager
{
   @Nullable
   Dashboard getDashboardForOID(@Nullable Long oid);

   @Nullable Script getScriptOrDashboardForOID(@Nullable Long oid);
}
