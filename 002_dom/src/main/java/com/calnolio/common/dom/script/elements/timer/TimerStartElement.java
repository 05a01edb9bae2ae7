/*
 * A script step that starts the timer selected in it. doCreateTask returns a Task whose doExecute
 * reads the target through the inherited getTimerElement and calls startTimer on it; if no timer
 * is set, the step does nothing. Its detail panel is the shared TimerControlDPSection with the
 * help id "TimerStart", and the element is offered from DOMVersion V2013_2 on.
 */
package com.calnolio.common.dom.script.elements.timer;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.DefaultDOMExecutionContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.tasks.Task;
import com.calnolio.common.dom.script.sections.timer.TimerControlDPSection;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.source.api.ScriptExecutionException;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public class TimerStartElement extends AbstractTimerControlElement {
    /**
     * A single constant that feeds both NEW_NODE_CONFIGURATION and doGetSymbol, so the "new" menu
     * entry and the tree node show the same symbol.
     */
    private static final Symbol icon = Symbol.TIMER_START_16;
    
    /**
     * Public so that menus outside this class can offer a "Starten" entry that creates this
     * element.
     */
    public static final DOMUserActions.NewNodeConfiguration NEW_NODE_CONFIGURATION =
            new DOMUserActions.NewNodeConfiguration(TimerStartElement.class, UIText.DE("Starten"), icon);
    
    public TimerStartElement() {
        super();
    }

    public TimerStartElement(DOMImportExportHandler importExportHandler, LNElement xmlElement) {
        super(importExportHandler, xmlElement);
    }

    @NotNull
    @Override
    public Data getTypeName() {
        return UIText.DE("Timer starten");
    }

    @Override
    public DOMDPSection createDOMDPSection(DOMUIContext domuiContext, DOMDPSectionModel domdpSectionModel, boolean b, DOMGUIController.Mode mode, DOMGUIController.Options... options) {
        return new TimerControlDPSection(domuiContext, domdpSectionModel, mode, HelpID.create("TimerStart"), options);
    }

    @Override
    protected DOMVersion doGetLeastAvailableElementVersion() {
        return DOMVersion.V2013_2;
    }
    
    @Override
    protected Symbol doGetSymbol() {
        return icon;
    }
    
    @Override
    protected Task doCreateTask(final ProcessLogger logger, ClassLoader classLoader) throws ScriptExecutionException {
        // The task takes this element's toString as its name, which the logger can then show.
        return new Task(logger, toString()) {
            @Override
            public void doExecute(ScriptExecutionContext ctx) throws ScriptExecutionException {
                // If no timer is selected, the task ends quietly and throws no exception.
                // Validation of a missing timer, if any, happens elsewhere.
                if (getTimerElement() != null) {
                    // Each run gets a new DefaultDOMExecutionContext. Together with the logger
                    // captured from doCreateTask and the script context, it is passed to
                    // startTimer.
                    getTimerElement().startTimer(new DefaultDOMExecutionContext(), logger, ctx);
                }
            }
        };
    }
}
