/*
 * Shared base for operations that move file content between dashboard data and the filesystem. A
 * subclass gets a FileOperationContext, implements execute, and calls getFile to turn the path
 * stored under the context's file name key into a File. An empty path shows an error dialog and
 * yields null, so callers must stop on null. enhancedFileName builds a name that does not clash
 * with any file the temp-directory manager already holds.
 */
package com.calnolio.common.ide.nodes.ui.actionconfigurations.actions.operations;

import com.calnolio.lisa.util.filehandling.TempDirManager;
import com.calnolio.lisa.widgets.LNOptionPane;

import java.io.File;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.uri.FileURI;

import calnolio.api.dashboard.data.DashboardDataKey;

public abstract class AbstractFileOperation
{
   /**
    * Supplies the dashboard, both data keys and the dialog title for every step.
    */
   private final FileOperationContext operationContext;


   public abstract void execute();


   protected AbstractFileOperation(FileOperationContext operationContext)
   {
      this.operationContext = operationContext;
   }


   final protected FileOperationContext getOperationContext()
   {
      return operationContext;
   }


   protected final File getFile()
   {
      final DashboardDataKey fileNameKey = operationContext.getFileNameKey();
      // The value under the file name key is cast to FileURI, so that key must hold a file URI.
      final String path = ((FileURI)operationContext.getDashboardContext().getDataProvider().getValue(fileNameKey)).getPath().stringValue();
      if (path.isEmpty())
      {
         LNOptionPane.showErrorMessage(
               operationContext.getDashboardContext().getDashboardTargetPanel().getUiContext().getXWindow(),
               operationContext.getOperationName(),
               UIText.DE("Bitte wählen Sie eine Datei!"));
         return null;
      }
      return new File(path);

   }


   /**
    * Splits at the last dot and appends a growing counter. Example: if report.pdf exists, it tries
    * report1.pdf, then report2.pdf. a.tar.gz keeps .gz as its extension, and a name with no dot
    * gets none.
    */
   protected static String enhancedFileName(File file)
   {
      String name = file.getName();
      String ext = "";
      int dot = name.lastIndexOf('.');
      if (dot > -1)
      {
         ext = name.substring(dot);
         name = name.substring(0, dot);
      }
      // Append a counter until no temp file with that name exists
      int i = 1;
      String result = name;
      while (TempDirManager.getInstance().getFile(result + ext) != null)
      {
         result = name + String.valueOf(i++);
      }
      return result + ext;
   }
}
