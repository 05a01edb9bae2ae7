/*
 * Writes pipeline output to a local file whose path comes from the connection config's file URI,
 * after the pipeline entry replaces its placeholders. createPrintWriter and createOutputStream
 * both go through resolveFile, which may delete an existing file and then prepares it. After that,
 * an appending FileOutputStream is opened on the file. The container argument is not used, and
 * finishExecution and logDebugDetails do nothing, so the caller holds the returned writer or
 * stream and must close it.
 */
package com.calnolio.common.dom.script.elements.transformers.csv.filesystem;

import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineEntryElement;
import com.calnolio.common.dom.script.elements.transformers.csv.FileTargetConnector;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import ln.base_data.connection.FileSystemConnectionConfig;
import ln.base_io_old.util.filehandling.FileSupport;
import ln.source.api.ScriptExecutionException;

import org.jetbrains.annotations.NotNull;

public final class FileSystemFileTargetConnector implements FileTargetConnector<FileSystemFileTargetContainer> {

   private final FileSystemConnectionConfig connectionConfig;
   /** {@code true} if and only if an existing file has to be overwritten. */
   private final boolean overwrite;


   public FileSystemFileTargetConnector(@NotNull FileSystemConnectionConfig connectionConfig, boolean overwrite) {

      this.connectionConfig = connectionConfig;
      this.overwrite = overwrite;
   }

   @Override
   public PrintWriter createPrintWriter(
         PipelineEntryElement context,
         ScriptExecutionContext executionContext,
         FileSystemFileTargetContainer fileTargetContainer,
         String encoding) throws ScriptExecutionException {

      try {

         // Each call resolves the file again, so with overwrite set, a second call deletes
         // whatever an earlier writer or stream wrote there.
         File file = resolveFile(context, executionContext);

         // Opened in append mode. Without overwrite, new output follows the existing content; with
         // overwrite, the file was just deleted, so appending starts on an empty file.
         FileOutputStream stream = new FileOutputStream(file, true);

         // The charset name goes straight to OutputStreamWriter, which throws
         // UnsupportedEncodingException, an IOException, for an unknown name; the catch below
         // wraps it.
         return new PrintWriter(new BufferedWriter(new OutputStreamWriter(stream, encoding)));
      } catch (IOException e) {
         throw new ScriptExecutionException(e);
      }
   }

   @Override
   public OutputStream createOutputStream(
         PipelineEntryElement context,
         ScriptExecutionContext executionContext,
         FileSystemFileTargetContainer fileTargetContainer ) throws ScriptExecutionException {

      try {

         File file = resolveFile(context, executionContext);

         FileOutputStream stream = new FileOutputStream(file, true);

         return new BufferedOutputStream(stream);
      } catch (IOException e) {
         throw new ScriptExecutionException(e);
      }
   }

   @Override
   public void finishExecution() throws ScriptExecutionException {

      // nothing to do
   }

   @Override
   public void logDebugDetails(
         PipelineEntryElement context,
         ScriptExecutionContext executionContext,
         ProcessLogger logger,
         FileSystemFileTargetContainer fileTargetContainer) {

      // not supported
   }


   private File resolveFile(PipelineEntryElement context, ScriptExecutionContext executionContext) throws IOException {

      String path = resolvePath(context, executionContext);

      File file = new File(path);

      // An existing file is deleted only when overwrite is set, and a failed delete stops the step
      // instead of appending to the old data.
      if (file.exists() && overwrite) {
         if (!file.delete()) {
            throw new IOException("Attempt to delete file " + file.getAbsolutePath() + " failed!");
         }
      }

      // Runs after any delete, so with overwrite set it works on a path that no longer exists.
      FileSupport.createFileWithParentStructure(file);

      return file;
   }

   private String resolvePath(PipelineEntryElement context, ScriptExecutionContext executionContext) {

      // Placeholders are replaced in the path part of the file URI, not the whole URI, and the
      // result is used as a plain file path.
      return context.replace(connectionConfig.getFileURI().getPath().stringValue(), executionContext);
   }

}
