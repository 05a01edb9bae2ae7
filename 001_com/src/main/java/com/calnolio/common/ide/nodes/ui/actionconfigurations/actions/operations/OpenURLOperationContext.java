/*
 * Immutable pair of the raw URL string that OpenURLOperation opens and the dashboard context whose
 * UI context and target panel it uses.
 */
package com.calnolio.common.ide.nodes.ui.actionconfigurations.actions.operations;

import calnolio.api.dashboard.context.DashboardContext;

public class OpenURLOperationContext
{
   private final DashboardContext dashboardContext;

   private final String url;


   public OpenURLOperationContext(final DashboardContext dashboardContext, final String url)
   {
      this.dashboardContext = dashboardContext;
      this.url = url;
   }


   public DashboardContext getDashboardContext()
   {
      return dashboardContext;
   }


   public String getURL()
   {
      return url;
   }
}
