/*
 * Writes binary dashboard data to a file the user chose. execute reads the Binary stored under the
 * context's file key, asks the base class for the target file, and writes all bytes to it. The
 * stream opens without append, so any existing content is replaced. Success and IOException each
 * end in a dialog titled with the operation name.
 */
package com.calnolio.common.ide.nodes.ui.actionconfigurations.actions.operations;

import com.calnolio.lisa.widgets.LNOptionPane;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import ln.base_data.Data;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Binary;

import calnolio.api.dashboard.context.DashboardContext;

/**
 * Export File from Binary Data to Filesystem
 */
public class DownloadFileOperation extends AbstractFileOperation
{
   public static void execute(FileOperationContext context)
   {
      new DownloadFileOperation(context).execute();
   }


   private DownloadFileOperation(FileOperationContext context)
   {
      super(context);
   }


   @Override
   public void execute()
   {
      final DashboardContext dashboardContext = getOperationContext().getDashboardContext();
      // Get and convert file
      final Binary value = (Binary)dashboardContext.getDataProvider().getValue(getOperationContext().getFileKey());
      final File file = getFile();
      // No path was chosen, and getFile has already shown the error, so nothing is written.
      if (file == null)
         return;
      try (FileOutputStream fileOut = new FileOutputStream(file);)
      {
         fileOut.write(value.getBytes());
         fileOut.close();
         LNOptionPane.showInformationMessage(
               dashboardContext.getDashboardTargetPanel(),
               getOperationContext().getOperationName(),
               UIText.DE("Die Datei wurde erfolgreich heruntergeladen!"));
      }
      catch (IOException e)
      {
         // The message comes from the exception, so the user sees the underlying I/O cause.
         LNOptionPane.showErrorMessage(
               dashboardContext.getDashboardTargetPanel(),
               getOperationContext().getOperationName(),
               LNException.getMessageDataFrom(e));
      }
   }
}
