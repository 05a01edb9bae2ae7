/*
 * Runs a configured delete node at execution time. It builds the target resource URI either from a
 * key typed into the node or from the current value of a referenced field, then sends an HTTP
 * DELETE over the node's RQL connection with a lock-key header. Connection failures become script
 * execution exceptions. A not-found response is tolerated when the node suppresses errors, and a
 * user cancel is mapped to the abort exception.
 */
package com.calnolio.common.ide.nodes.tasks.resource;

import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.connections.InvalidConnectionConfigException;
import com.calnolio.common.ide.nodes.connections.CalnoLioRQLConnectionNode;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.tasks.Task;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.io.IOException;
import java.util.Collections;

import ln.base_connection.HTTPConnection;
import ln.base_data.text.Text;
import ln.source.api.ScriptExecutionAbortedException;
import ln.source.api.ScriptExecutionException;

import calnolio.plaf.jre.service.connection.AbstractJREHTTPConnection;

public class DeleteResourceTask extends Task {

  /**
   * Every setting used in doExecute is read from this node when the task runs, not when the task
   * is constructed.
   */
  private final DeleteResourceTaskNode node;

  DeleteResourceTask(ProcessLogger processLogger,
      DeleteResourceTaskNode node) {
    // The task name passed to the base class is the node's name as a plain string.
    super(processLogger, node.getNodeName().stringValue());
    this.node = node;
  }

  @Override
  protected void doExecute(IDEExecutionContext context) throws ScriptExecutionException {
    NodeResolver nodeResolver = context.getExternalAccessManager().getNodeResolver();
    CalnoLioRQLConnectionNode connectionNode = node.getConnectionNode(nodeResolver);

    // In the field branch, the value is read from the data provider at run time and encoded to
    // text before placeholder resolution, so the URI follows whatever the field holds when the
    // task executes.
    final Text deleteElementUri;
    if (node.isIndividualInput()) {
      deleteElementUri = ResConnection.resolveUri(connectionNode,
          node.getIndividualElementKey().stringValue(),
          node.getPlaceholderSupport(),
          context);
    } else {
      deleteElementUri = ResConnection.resolveUri(connectionNode,
          context.getDataProvider()
              .getValue(node.getElementToDelete(nodeResolver).createDashboardDataKey())
              .encode(),
          node.getPlaceholderSupport(),
          context);
    }

    try {
      // Opening happens inside the try so that configuration errors and user aborts raised here
      // are mapped by the catches below.
      HTTPConnection connection = (HTTPConnection) context.openConnection(this, connectionNode);
      // The Accept value ranks binary RQL first, plain RQL next and CSV last. The lock key is sent
      // as X-Lock-Key and is an empty string when the referenced lock field is NIL.
      connection.executeDelete(deleteElementUri,
          "application/ln-binary-rql;q=1, application/rql;q=0.7, text/csv;q=0.5",
          Collections.singletonMap("X-Lock-Key", node.getHeaderLockKey(context)));
    } catch (AbstractJREHTTPConnection.RQLResourceNotFoundIOException e) {
      // default behaviour is to abort if the resource is not found
      // ...unless errors are suppressed
      // A not-found response is only an error while suppression is off. With suppression on, the
      // catch falls through and the task completes normally.
      if (node.getSuppressErrors().isFalse()) {
        throw new ScriptExecutionException(e);
      }
      // otherwise, continue.
    } catch (IOException | InvalidConnectionConfigException e) {
      // Any other I/O or configuration failure always aborts the script, whatever the suppression
      // setting.
      throw new ScriptExecutionException(e);
    } catch (UserAbortedException e) {
      // A user cancel is reported as an abort rather than as an ordinary execution error.
      throw new ScriptExecutionAbortedException(e);
    }
  }

  private static AbstractJREHTTPConnection.RQLResourceNotFoundIOException unwrapNotFound(
      AbstractJREHTTPConnection.RQLResourceNotFoundIOException e) {
    return e;
  }
}
