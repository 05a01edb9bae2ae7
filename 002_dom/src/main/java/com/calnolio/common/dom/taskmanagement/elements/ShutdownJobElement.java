/*
 * A job element without settings whose priority is SHUTS_DOWN_SERVER. Its execution parameters are
 * an empty map and its debug details are NIL. Validation flags two placements: inside a job map
 * whose trigger is SERVER_STARTUP, and with any jobs following this one.
 */
package com.calnolio.common.dom.taskmanagement.elements;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMUserActions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

/**
 * Job stopping the application server.
 */
public class ShutdownJobElement extends AbstractJobElement {

    private static final Data typeName = UIText.DE("Server herunterfahren");

    static final DOMUserActions.NewNodeConfiguration<ShutdownJobElement> NEW_NODE_CONFIGURATION =
            new DOMUserActions.NewNodeConfiguration<ShutdownJobElement>(ShutdownJobElement.class, (Data) UIText
                    .DE("Server herunterfahren"), TASK_ELEMENT_SYMBOL);

    /**
     * A plain base controller, since this element adds no editable properties of its own.
     */
    private AbstractJobElement.JobElementEditController<ShutdownJobElement> editController =
            new JobElementEditController<ShutdownJobElement>(this);

    public ShutdownJobElement() {
    }

    public ShutdownJobElement(DOMImportExportHandler importHandler, LNElement xmlElement) {
        super(importHandler, xmlElement);
    }

    @Override
    public Map<String, Object> getExecutionParameters() {
        // no parameters necessary for a shutdown - return an empty map
        return new HashMap<String, Object>();
    }

    @Override
    public DOMEditController getEditController() {
        return editController;
    }

    @Override
    public Object getDataItem(DOMUIContext uiContext, int column) {
        return this;
    }

    @NotNull
    @Override
    public UITextBlock getDebugDetails() {
        return UITextBlock.NIL;
    }

    @Override
    @NotNull
    protected Data doGetTypeName() {
        return typeName;
    }

    @Override
    protected void doValidateNode(List<Data> messages) {
        // Looks at the trigger of the job map that contains this element. A startup-triggered map
        // gets an error message here.
        if (getJobMapElementParent(this).getTrigger() == JobExecutionTrigger.SERVER_STARTUP) {
            messages.add(UIText.DE("Die Konfiguration ist fehlerhaft. Eine Job-Mappe vom Typ 'nach Start des Servers' "
                + "darf keinen Job vom Typ 'Server herunterfahren' enthalten!"));
        }
        // Any following job, even one, produces the message, since jobs after this one are not
        // run.
        if (getFollowingJobs().hasNext()) {
            messages.add(UIText.DE("Jobs nach diesem Job werden nicht mehr ausgeführt. Bitte entfernen Sie alle "
                + "nachfolgenden Jobs!"));
        }
    }

    @Override
    @NotNull
    protected JobPriority getJobPriority() {
        // Unlike the other job elements in this package, which return DEFAULT, this element
        // reports SHUTS_DOWN_SERVER.
        return JobPriority.SHUTS_DOWN_SERVER;
    }
}
