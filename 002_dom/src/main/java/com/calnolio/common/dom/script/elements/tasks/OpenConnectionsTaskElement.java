/*
 * Provides a script task that, at run time, asks the execution context to open the connection
 * named by this element's connection element. The connection element, inherited from
 * AbstractConnectionTaskElement, is looked up on each execution rather than when the Task is
 * built. Failures are mapped to script exceptions, with a user abort kept apart from other errors.
 * The edit controller and the detail panel section reuse the shared connection-task classes.
 */
package com.calnolio.common.dom.script.elements.tasks;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.sections.tasks.ConnectionTaskElementDPSection;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.io.IOException;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.source.api.ScriptExecutionAbortedException;
import ln.source.api.ScriptExecutionException;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public class OpenConnectionsTaskElement extends AbstractConnectionTaskElement {

    private DOMEditController editController;
    
    public OpenConnectionsTaskElement() {
        super();
    }

    public OpenConnectionsTaskElement(DOMImportExportHandler importExportManager, LNElement xmlElement) {
        super(importExportManager, xmlElement);
    }

    @Override
    protected Task doCreateTask(ProcessLogger processLogger, ClassLoader loader) throws ScriptExecutionException {
        return new Task(processLogger, toString()) {

            @Override
            public void doExecute(ScriptExecutionContext currentContext) throws ScriptExecutionException {
                try {
                    // The open call receives the running Task itself along with the connection
                    // element's ID.
                    currentContext.openConnection(this, OpenConnectionsTaskElement.this.getConnectionElement().getElementID());
                } catch (IOException e) {
                    throw new ScriptExecutionException(e);
                } catch (UserAbortedException e) {
                    throw new ScriptExecutionAbortedException(e);
                }
            }
        };
    }

    @Override
    protected DOMVersion doGetLeastAvailableElementVersion() {
        // V8_0 is the lowest DOM version reported as supporting this element.
        return DOMVersion.V8_0;
    }

    @Override
    public @NotNull Data getTypeName() {
        return UIText.DE("Verbindung öffnen");
    }

    @Override
    protected Symbol doGetSymbol() {
        return Symbol.createCascadingSymbol(Symbol.BII_PLUG, Symbol.SMALL_ADD_16);
    }
    
    @Override
    public DOMEditController getEditController() {
        // Anonymous subclass of the shared connection-task controller with no additions, created
        // on first request and then reused.
        if (editController == null) editController = new AbstractConnectionTaskElementEditController<OpenConnectionsTaskElement>(this) {};
        return editController;
    }

    @Override
    public DOMDPSection createDOMDPSection(DOMUIContext domUIContext, DOMDPSectionModel model, boolean tabbed, DOMGUIController.Mode mode, DOMGUIController.Options... options) {
        // Uses the shared connection-task section with this task's own help ID.
        return new ConnectionTaskElementDPSection(domUIContext, model, HelpID.create("ScriptDesigner.ConnectionTask"), mode, options);
    }
}
