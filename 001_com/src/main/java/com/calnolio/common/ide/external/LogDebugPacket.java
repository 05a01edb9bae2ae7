/*
 * Debug packet that, when interpreted, appends its message and a newline to the process entry's
 * output.
 */
package com.calnolio.common.ide.external;

import com.calnolio.common.ide.IDEContext;

import ln.base_data.Data;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.other.UUID;

public class LogDebugPacket implements IDECommunicationHandler.DebugPacket
{
    private final Data message;

    public LogDebugPacket(Data message)
    {
        this.message = message;
    }

    @Override
    public void interpret(IDEContext context, UUID entryID)
    {
        // The message fills the %1 placeholder of a global text block.
        context.getProcessManager().getProcessEntry(entryID).appendMessage(UITextBlock.textGlobal("%1\n").param("%1", message).build());
    }
}
