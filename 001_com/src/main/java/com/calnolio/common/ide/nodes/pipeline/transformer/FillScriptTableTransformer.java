/*
 * Collects every incoming row into a table through a FillScriptTableHandler and passes each row on
 * unchanged. The handler is created in init, receives rows in transform, applies the collected
 * rows in flush and is released in cleanup, so init must run before transform and flush. A node
 * setting decides whether the table is cleared during init, before any rows arrive.
 */
package com.calnolio.common.ide.nodes.pipeline.transformer;

import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.util.Collection;

import ln.base_data.text.Name;
import ln.source.api.ScriptExecutionException;

class FillScriptTableTransformer extends AbstractInsertTableDataRowTransformer {
   private final FillTableTransformerNode node;
   /**
    * Null before init and after cleanup; transform and flush assert it is set.
    */
   private FillScriptTableHandler handler;

   protected FillScriptTableTransformer(ProcessLogger processLogger, Collection<Name> columnNameListToUse, FillTableTransformerNode node) {
      super(processLogger, columnNameListToUse);
      this.node = node;
   }

   @Override
   public void init(IDEExecutionContext executionContext, DataRowMetaData inputMetaData, DataRowMetaData outputMetaData) throws ScriptExecutionException {
      // The handler is assigned before the try block, so cleanup can release it even when a later
      // init step throws.
      this.handler = new FillScriptTableHandler(executionContext.getDataProvider(), this.node.createTableNodeKey());

      try {
         // Needs the handler's table metadata, so it has to run after the handler is created.
         this.doInit(inputMetaData, this.handler.getTableMetaData());
         this.handler.initDataRowMetaData(this.getColumnNameListToUse(), inputMetaData);
         // Clearing happens once, before any row is added, so it only removes content that was
         // there before this run.
         if (this.node.getClearTable().isTrue()) {
            this.handler.clearTable();
         }
      } catch (UserAbortedException e) {
         // init only declares ScriptExecutionException, so a user abort is rethrown wrapped in
         // one.
         throw new ScriptExecutionException(e);
      }
   }

   @Override
   public void transform(InputDataRow inputRow, OutputDataRow outputRow) throws ScriptExecutionException {
      assert this.handler != null;

      this.handler.add(inputRow);
      // The row is also copied unchanged to the output, so nodes further down see the same rows
      // that were stored.
      outputRow.writeDirectly(inputRow);
   }

   @Override
   public void flush(OutputDataRow outputRow) throws ScriptExecutionException {
      assert this.handler != null;

      // The table is set only here, once at the end; the output row is not used.
      this.handler.setTable();
   }

   @Override
   public void cleanup(Throwable throwable) throws Exception {
      // This check lets cleanup run when init never created a handler; a second call does nothing
      // because the field is cleared.
      if (this.handler != null) {
         this.handler.cleanup();
         this.handler = null;
      }

   }
}
