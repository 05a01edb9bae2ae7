/*
 * Contract for pipeline entry nodes that build an IDEDataRowTransformer from a process logger and
 * class loader, possibly throwing ScriptExecutionException.
 */
package com.calnolio.common.ide.nodes.pipeline.transformer;

import com.calnolio.common.ide.nodes.pipeline.PipelineEntryNode;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import ln.source.api.ScriptExecutionException;

public interface TransformerNode extends PipelineEntryNode
{

   IDEDataRowTransformer createDataRowTransformer(ProcessLogger processLogger, ClassLoader classLoader)
         throws ScriptExecutionException;

}
