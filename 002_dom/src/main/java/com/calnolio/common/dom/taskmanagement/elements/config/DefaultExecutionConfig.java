/*
 * Gives triggers that have no extra settings only the shared start and end dates: every hook is a
 * no-op and no execution times are ever calculated. Callers supply the trigger, so one class
 * serves several trigger kinds.
 */
package com.calnolio.common.dom.taskmanagement.elements.config;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.taskmanagement.elements.JobExecutionTrigger;
import com.calnolio.common.dom.taskmanagement.elements.JobMapElement;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.time.point.DateTime;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public class DefaultExecutionConfig extends AbstractJobMapExecutionConfig {

    public DefaultExecutionConfig(JobExecutionTrigger trigger, LNElement xmlElement) {
        super(trigger, xmlElement);
    }

    public DefaultExecutionConfig(JobExecutionTrigger trigger) {
        super(trigger);
    }

    @NotNull
    @Override
    public List<DateTime> calculateNextExecutionDateTimes(DateTime afterTime, DateTime endTime, DateTime executionTime) {
        // Always empty, so any scheduling for these triggers must come from elsewhere and not from
        // this time window.
        return Collections.emptyList();
    }

    /**
     * Nothing to load; the base class has already read the start and end dates.
     */
    @Override
    protected void doInitByXMLElement(LNElement toEdit) {
    }

    @Override
    protected void doFillXMLElement(LNElement xmlElement) {
    }

    @Override
    protected Object doGetValue(String name) {
        return null;
    }

    @Override
    protected List<String> doSetValue(DOMUIContext uiContext, JobMapElement element, String name, Object value) {
        return Collections.emptyList();
    }

    @Override
    protected boolean doUsesValue(String name) {
        return false;
    }

    @Override
    protected void doFillUsedKeys(Set<String> usedKeys) {
    }

    @Override
    protected void doValidate(List<Data> messages) {
    }

    @Override
    protected String doGetDebugDetails() {
        return "";
    }

}
