/*
 * Defines a script task that closes a connection. When run, it asks the script execution context
 * to close the connection identified by the chosen connection element's ID. Selecting and editing
 * the connection come from the connection-task base classes. This class adds the run-time action,
 * label, icon, help page and earliest element version.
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
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.source.api.ScriptExecutionException;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public class CloseConnectionTaskElement extends AbstractConnectionTaskElement {

    private DOMEditController editController;

    public CloseConnectionTaskElement() {
        super();
    }

    public CloseConnectionTaskElement(DOMImportExportHandler importExportHandler, LNElement xElement) {
        super(importExportHandler, xElement);
    }

    @Override
    protected Task doCreateTask(ProcessLogger parentLogger, ClassLoader loader) throws ScriptExecutionException {

        // The Task is named after this element's toString. It passes itself to closeConnection
        // together with the connection element's ID, which is read when the task executes.
        return new Task(parentLogger, toString()) {
            @Override
            public void doExecute(ScriptExecutionContext scriptExecutionContext) throws ScriptExecutionException {
                scriptExecutionContext.closeConnection(this, getConnectionElement().getElementID());
            }
        };
    }

    @Override
    public @NotNull Data getTypeName() {
        return UIText.DE("Verbindung schlie\u00dfen");
    }

    /**
     * The controller is an empty anonymous subclass of the generic connection-task controller,
     * built on first use and reused afterwards.
     */
    @Override
    public DOMEditController getEditController() {
        if (editController == null) {
            editController = new AbstractConnectionTaskElementEditController<CloseConnectionTaskElement>(this) {
            };
        }
        return editController;
    }

    @Override
    public DOMDPSection createDOMDPSection(DOMUIContext context, DOMDPSectionModel sectionModel, boolean tabbed,
                                           DOMGUIController.Mode mode, DOMGUIController.Options... options) {
        // Uses the shared connection-task detail section; this task's section differs only in its
        // help ID.
        return new ConnectionTaskElementDPSection(context, sectionModel, HelpID.create("ScriptDesigner.CloseConnectionTask"), mode, options);
    }

    /**
     * Reports V8_0 as the earliest element version in which this task exists.
     */
    @Override
    protected DOMVersion doGetLeastAvailableElementVersion() {
        return DOMVersion.V8_0;
    }

    @Override
    protected Symbol doGetSymbol() {
        return Symbol.createCascadingSymbol(Symbol.BII_PLUG, Symbol.SMALL_DELETE_16);
    }
}
