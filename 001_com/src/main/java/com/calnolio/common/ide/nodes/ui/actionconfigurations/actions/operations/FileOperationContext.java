/*
 * Immutable bundle of inputs shared by the upload and download operations. It holds the dashboard
 * context, whose data provider is read and written, and a non-null operation name used as the
 * title of every dialog. It also holds the key of the binary content and the key of the file path.
 */
package com.calnolio.common.ide.nodes.ui.actionconfigurations.actions.operations;

import ln.base_data.Data;

import calnolio.api.dashboard.context.DashboardContext;
import calnolio.api.dashboard.data.DashboardDataKey;

import org.jetbrains.annotations.NotNull;

public class FileOperationContext
{
   private final DashboardContext dashboardContext;

   private final Data operationName;

   private final DashboardDataKey fileKey;

   /**
    * AbstractFileOperation.getFile reads the value under this key as a FileURI.
    */
   private final DashboardDataKey fileNameKey;


   public FileOperationContext(final DashboardContext dashboardContext, @NotNull final Data operationName, final DashboardDataKey fileKey, final DashboardDataKey fileNameKey)
   {
      this.dashboardContext = dashboardContext;
      this.operationName = operationName;
      this.fileKey = fileKey;
      this.fileNameKey = fileNameKey;
   }


   public DashboardContext getDashboardContext()
   {
      return dashboardContext;
   }


   @NotNull
   public Data getOperationName()
   {
      return operationName;
   }


   public DashboardDataKey getFileKey()
   {
      return fileKey;
   }


   public DashboardDataKey getFileNameKey()
   {
      return fileNameKey;
   }
}
