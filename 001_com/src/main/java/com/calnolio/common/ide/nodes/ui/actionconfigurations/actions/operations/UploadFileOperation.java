/*
 * Reads a file the user chose into the dashboard. The path comes from the base class, the file is
 * converted to Binary data and stored under the context's file key, and a dialog reports the
 * outcome.
 */
package com.calnolio.common.ide.nodes.ui.actionconfigurations.actions.operations;

import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.widgets.LNOptionPane;

import java.io.File;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Binary;
import ln.base_data.other.UserDefinedDataType;

import calnolio.api.dashboard.context.DashboardContext;
import calnolio.api.dashboard.data.DashboardDataKey;

/**
 * Import File from Filesystem to Binary data
 */
public class UploadFileOperation extends AbstractFileOperation
{
   public static void execute(FileOperationContext context)
   {
      new UploadFileOperation(context).execute();

   }


   private UploadFileOperation(FileOperationContext context)
   {
      super(context);
   }


   @Override
   public void execute()
   {
      final DashboardContext dashboardContext = getOperationContext().getDashboardContext();
      // Get and convert file
      final File file = getFile();
      // No path was chosen, and getFile has already shown the error.
      if (file == null)
         return;
      final DashboardDataKey fileKey = getOperationContext().getFileKey();
      try
      {
         // DataUtil first converts the file to the user-defined Binary type, and
         // Binary.TYPE.convert then turns the result into Binary. Any failure in either step lands
         // in the catch below.
         dashboardContext.getDataProvider().setValue(fileKey, Binary.TYPE.convert(DataUtil.convertValue(UserDefinedDataType.valueOf((DataType)Binary.TYPE), file)));
         LNOptionPane.showInformationMessage(
               dashboardContext.getDashboardTargetPanel(),
               getOperationContext().getOperationName(),
               UIText.DE("Die Datei wurde erfolgreich hochgeladen."));
      }
      catch (Exception e)
      {
         // Every exception type yields the same fixed message, and the cause is neither shown nor
         // logged.
         LNOptionPane.showErrorMessage(
               dashboardContext.getDashboardTargetPanel(),
               getOperationContext().getOperationName(),
               UIText.DE("Das Laden der Datei ist fehlgeschlagen!"));
      }
   }


}
