/*
 * Deletes each RQL resource listed on a DeleteResourceTaskElement over one HTTP connection built
 * from the element's connection settings and the script engine's execution properties. A
 * resource-not-found failure is ignored when the element suppresses errors; every other I/O
 * failure becomes a ScriptExecutionException.
 */
package com.calnolio.common.dom.script.elements.tasks.res;

import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.connections.CalnoLioRQLConnectionElement;
import com.calnolio.common.dom.script.elements.tasks.Task;
import com.calnolio.common.dom.script.elements.transformers.res.ResConnection;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import ln.base_connection.HTTPConnection;
import ln.source.api.ScriptExecutionException;

import calnolio.plaf.jre.service.connection.AbstractJREHTTPConnection;

public class DeleteResourceTask extends Task {

  private final DeleteResourceTaskElement element;

  DeleteResourceTask(ProcessLogger processLogger, DeleteResourceTaskElement element) {
    super(processLogger, element.toString());
    this.element = element;
  }

  @Override
  protected void doExecute(ScriptExecutionContext ctx) throws ScriptExecutionException {
    CalnoLioRQLConnectionElement con = element.getConnectionElement();
    Map executionProperties = ctx.getScriptEngine().getExecutionPropertiesMap();
    // Try-with-resources closes the connection after the loop, even if a delete throws.
    try (HTTPConnection connection = con.createConnection(executionProperties)) {
      connection.open();
      // Deletes run in list order; a missing resource is skipped when errors are suppressed, any
      // other failing delete ends the loop, so later entries are not attempted.
      for (String elementToDelete : element.getElementsToDeleteList()) {
        try {
          // The target URI is built separately for each entry from the connection element, the
          // entry name and the execution context.
          connection.executeDelete(ResConnection.createUriString(con, elementToDelete, ctx),
                                   "text/csv", Collections.emptyMap());
        }
        catch (AbstractJREHTTPConnection.RQLResourceNotFoundIOException e) {
          if (!element.isSuppressErrors()) {
            throw new ScriptExecutionException(e);
          }
        }
      }
    }
    catch (AbstractJREHTTPConnection.RQLResourceNotFoundIOException e) {
      // A not-found failure raised outside the per-entry deletes, from opening or closing the
      // connection, follows the same suppression rule.
      if (!element.isSuppressErrors()) {
        throw new ScriptExecutionException(e);
      }
    }
    catch (IOException e) {
      // Any other I/O failure is wrapped whatever the suppression setting is.
      throw new ScriptExecutionException(e);
    }
  }
}
