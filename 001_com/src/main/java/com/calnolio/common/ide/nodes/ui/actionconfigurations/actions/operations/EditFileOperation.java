package com.calnolio.common.ide.nodes.ui.actionconfigurations.actions.operations;

import calnolio.api.dashboard.context.DashboardContext;
import calnolio.api.dashboard.data.DashboardDataKey;

import com.calnolio.lib.platform.PlatformUtil;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.io.temporary.DefaultTempDirManager;
import com.calnolio.lisa.widgets.LNOptionPane;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import ln.base_data.DataType;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Binary;
import ln.base_data.other.UserDefinedDataType;
import ln.base_io_old.util.FileExecutionException;
import ln.base_util.exception.NotSupportedException;

/**
 * Edit a file held as Binary data with the program the system associates with it: the file is written to a temporary
 * directory and opened; when the user confirms, the edited file is taken back into the Binary data.
 */
public class EditFileOperation extends AbstractFileOperation
{
   public static void execute(FileOperationContext context)
   {
      new EditFileOperation(context).execute();
   }


   private EditFileOperation(FileOperationContext context)
   {
      super(context);
   }


   @Override
   public void execute()
   {
      final DashboardContext dashboardContext = getOperationContext().getDashboardContext();
      final DashboardDataKey fileKey = getOperationContext().getFileKey();
      // The stored value must be Binary or null; any other type fails this cast before anything is
      // shown.
      final Binary value = (Binary)dashboardContext.getDataProvider().getValue(fileKey);
      // The name only gives the temporary file its name and so the program it is opened with.
      final File namedFile = getFile();
      // Without a name nothing is written and no message appears; this check comes before the
      // check for a missing value.
      if (namedFile == null)
         return;
      if (value == null || value.isNIL())
      {
         LNOptionPane.showErrorMessage(
               dashboardContext.getDashboardTargetPanel(),
               getOperationContext().getOperationName(),
               UIText.DE("Es ist keine Datei zum Bearbeiten vorhanden!"));
         return;
      }
      File tempFile = null;
      try
      {
         // The file keeps the plain name, so the program chosen for it follows the name's
         // extension, inside a sub directory of the temp directory.
         tempFile = new File(DefaultTempDirManager.getInstance().createTempSubDir().getDirectoryPathAsString(),
               namedFile.getName());
         Files.write(tempFile.toPath(), value.getBytes());
         PlatformUtil.getInstance().execViaShell(tempFile);
         // The editor runs on its own; the user tells when the changes are to be taken over.
         final boolean takeOver = LNOptionPane.showYesNoDialog(
               dashboardContext.getDashboardTargetPanel(),
               getOperationContext().getOperationName(),
               UIText.DE("Die Datei wurde zum Bearbeiten ge\u00f6ffnet. Bitte speichern Sie Ihre \u00c4nderungen.\nSollen die \u00c4nderungen \u00fcbernommen werden?"));
         if (takeOver)
         {
            // The file is read back from disk only at this point, so the program must have saved
            // by now; otherwise the old bytes are taken over.
            dashboardContext.getDataProvider().setValue(fileKey,
                  Binary.TYPE.convert(DataUtil.convertValue(UserDefinedDataType.valueOf((DataType)Binary.TYPE), tempFile)));
            LNOptionPane.showInformationMessage(
                  dashboardContext.getDashboardTargetPanel(),
                  getOperationContext().getOperationName(),
                  UIText.DE("Die \u00c4nderungen an der Datei wurden \u00fcbernommen."));
         }
      }
      catch (IOException | NotSupportedException | FileExecutionException e)
      {
         // A failure before setValue leaves the stored value as it was.
         LNOptionPane.showErrorMessage(
               dashboardContext.getDashboardTargetPanel(),
               getOperationContext().getOperationName(),
               LNException.getMessageDataFrom(e));
      }
      finally
      {
         // Runs on every path, including a "No" answer and a failure, so the copy never outlives
         // the dialog.
         if (tempFile != null)
         {
            tempFile.delete();
         }
      }
   }
}
