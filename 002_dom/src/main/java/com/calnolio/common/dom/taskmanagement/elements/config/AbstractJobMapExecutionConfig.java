/*
 * Holds the scheduling settings that every job execution config shares: a start day, an optional
 * end day and the trigger, plus hooks that subclasses fill in for their own settings. Values are
 * read and written by string key through getValue and setValue, which handle the three date keys
 * themselves and pass every other key to the do* hooks. The same split applies to XML persistence,
 * validation, debug output and the used-key set. Each instance also records, at construction, the
 * raw offset between the client and server time zones so that subclasses can convert stored times.
 */
package com.calnolio.common.dom.taskmanagement.elements.config;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.taskmanagement.JobExecutionConfig;
import com.calnolio.common.dom.taskmanagement.elements.JobExecutionTrigger;
import com.calnolio.common.dom.taskmanagement.elements.JobMapElement;
import com.calnolio.common.dom.taskmanagement.spi.TaskManagementService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.time.point.Date;
import ln.base_encode.Encodings;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractJobMapExecutionConfig implements JobExecutionConfig {
    public static final String START_DATE = "startDate";
    public static final String END_DATE = "endDate";
    public static final String USE_END_DAY = "useEndDay";

    protected Date startDay = Date.NIL;
    protected boolean useEndDay;
    protected Date endDay = Date.NIL;

    private final JobExecutionTrigger trigger;
    private final boolean validationRequired;
    /**
     * Difference in seconds between the client and server raw time zone offsets, fixed at
     * construction and never recomputed, so later time zone changes are not picked up.
     */
    private final int clientToServerOffset;

    protected AbstractJobMapExecutionConfig(JobExecutionTrigger trigger) {
        this(trigger, true);
    }

    protected AbstractJobMapExecutionConfig(JobExecutionTrigger trigger, boolean validationRequired) {
        this.trigger = trigger;
        this.validationRequired = validationRequired;
        // A new config starts today with no end day, so only the start check in validate can pass
        // without user input.
        startDay = Date.today();
        useEndDay = false;
        clientToServerOffset = calculateClientToServerOffset();
    }

    protected AbstractJobMapExecutionConfig(JobExecutionTrigger trigger, LNElement xmlElement) {
        this(trigger, xmlElement, true);
    }

    protected AbstractJobMapExecutionConfig(JobExecutionTrigger trigger, LNElement xmlElement, boolean validationRequired) {
        this.trigger = trigger;
        this.validationRequired = validationRequired;
        // The offset must be set before initFromXMLElement runs, because subclass hooks such as
        // the daily config's time decoding read it while loading.
        clientToServerOffset = calculateClientToServerOffset();
        // This calls the subclass hook from inside the superclass constructor, before subclass
        // field initializers run, so a subclass must not give fields it loads here an initializer,
        // or the loaded values would be overwritten.
        initFromXMLElement(xmlElement);  
    }

    /**
     * Compares only the schedule (trigger, start, end and end flag); validationRequired and the
     * client offset are ignored, and subclasses extend this with their own fields.
     */
    public boolean timeConfigurationEquals(AbstractJobMapExecutionConfig oc) {
        if (this == oc) return true;
        if (useEndDay != oc.useEndDay) return false;
        if (!endDay.equals(oc.endDay)) return false;
        if (trigger != oc.trigger) return false;
        if (!startDay.equals(oc.startDay)) return false;
        return true;
    }

    public Object getValue(String key) {
        if (Util.equals(key, START_DATE)) return startDay;
        if (Util.equals(key, USE_END_DAY)) return useEndDay;
        if (Util.equals(key, END_DATE)) return endDay;        
        return doGetValue(key);
    }

    /**
     * Returns the keys whose displayed value may have changed; for non-date keys the subclass list
     * is returned as is.
     */
    public List<String> setValue(DOMUIContext uiContext, JobMapElement element, String name,
        Object value) {
        List<String> changedValues = new ArrayList<>();
        if (Util.equals(name, START_DATE)) {
            setStartDay(uiContext, element, value == null ? Date.NIL : (Date) value);            
        } else if (Util.equals(name, END_DATE)) {
            setEndDay(uiContext, element, value == null ? Date.NIL : (Date) value);
        } else if (Util.equals(name, USE_END_DAY)) {
            // The value must be a non-null Boolean because it is unboxed. END_DATE is also
            // reported, so the list becomes [END_DATE, USE_END_DAY] and the end date field is
            // refreshed when it is switched on or off.
            setUseEndDay(uiContext, element, (boolean) value);
            changedValues.add(END_DATE);
        } else {
            return doSetValue(uiContext, element, name, value);
        }
        changedValues.add(name);
        return changedValues;
    }


    public void fillXMLElement(LNElement xmlElement) {
        xmlElement.setAttribute(START_DATE, Encodings.encodeToXML(startDay));
        xmlElement.setAttribute(USE_END_DAY, XMLUtil.toString(useEndDay));
        xmlElement.setAttribute(END_DATE, Encodings.encodeToXML(endDay));        
        doFillXMLElement(xmlElement);
    }

    public boolean usesValue(String name) {
        return Util.equals(name, START_DATE) ||
            Util.equals(name, USE_END_DAY) ||
            Util.equals(name, END_DATE) ||
            doUsesValue(name);
    }

    public void validate(List<Data> messages) {
        // All three date checks are skipped when validationRequired is false; the end date is only
        // checked while useEndDay is set.
        if (startDay.isNIL() && validationRequired) {
            messages.add(UIText.DE("Bitte geben Sie ein Startdatum an."));
        }
        if (useEndDay && endDay.isNIL() && validationRequired) {
            messages.add(UIText.DE("Bitte geben Sie ein Enddatum an."));
        }
        if (useEndDay && !endDay.isNIL() && !startDay.isNIL() && validationRequired
            && (endDay.compareTo(startDay) < 0)) {
            messages.add(UIText.DE("Das Enddatum liegt vor dem Startdatum."));
        }
        // Subclass validation runs whatever validationRequired says.
        doValidate(messages);
    }

    @Override
    public JobExecutionTrigger getJobExecutionTrigger() {
        return trigger;
    }

    @Override
    public boolean isExecutionAllowedForDay(Date date) {
        // Both bounds are inclusive, and the end day only counts when useEndDay is set; with start
        // on the 10th and end on the 12th, the 12th is allowed and the 13th is not.
        return (date.compareTo(startDay) >= 0) && (!useEndDay || (date.compareTo(endDay) <= 0));
    }

    public String getDebugDetails() {
        StringBuilder builder = new StringBuilder();
        builder.append("start date: ").append(startDay).append("\n");
        if (useEndDay) {
            builder.append("end date: ").append(endDay).append("\n");
        } 
        builder.append(doGetDebugDetails());
        return builder.toString();
    }
    
    /**
     * Final so the three base keys are always present; subclasses add theirs through
     * doFillUsedKeys.
     */
    public final Set<String> getAllUsedKeys() {
        Set<String> usedKeys = new HashSet<>();
        usedKeys.add(START_DATE);
        usedKeys.add(USE_END_DAY);
        usedKeys.add(END_DATE);
        doFillUsedKeys(usedKeys);
        return usedKeys;
    }
    
    protected int getClientToServerTimeOffsetInSeconds() {
        return clientToServerOffset;
    }
    
    protected abstract void doInitByXMLElement(LNElement toEdit);
    
    protected abstract void doFillXMLElement(LNElement xmlElement);

    protected abstract Object doGetValue(String name);
    
    protected abstract List<String> doSetValue(DOMUIContext uiContext, JobMapElement element,
        String name, Object value);

    protected abstract boolean doUsesValue(String name);
    
    protected abstract void doFillUsedKeys(Set<String> usedKeys);
    
    protected abstract void doValidate(List<Data> messages);

    protected abstract String doGetDebugDetails();
    
    private int calculateClientToServerOffset() {
        int serverTime = TaskManagementService.get().getServerTimeZone().getRawOffset();
        java.util.Calendar clientTime = java.util.Calendar.getInstance();
        // Raw offsets ignore daylight saving; for a client at UTC+1 (3600000 ms) and a server at
        // UTC (0 ms) this gives (3600000 - 0) / 1000 = 3600 seconds.
        return (clientTime.getTimeZone().getRawOffset() - serverTime) / 1000;
    }

    /**
     * This and the two setters below call element.changed only when the value really differs, so
     * rewriting the same value sends no change notification.
     */
    private void setStartDay(DOMUIContext uiContext, JobMapElement element,
        @NotNull Date startDay) {
        if (Util.equals(this.startDay, startDay)) {
            return;
        }
        this.startDay = startDay;
        element.changed(uiContext);
    }

    private void setEndDay(DOMUIContext uiContext, JobMapElement element,
        @NotNull Date endDay) {
        if (Util.equals(this.endDay, endDay)) {
            return;
        }
        this.endDay = endDay;
        element.changed(uiContext);
    }

    private void setUseEndDay(DOMUIContext uiContext, JobMapElement element,
        boolean useEndDay) {
        if (this.useEndDay == useEndDay) {
            return;
        }
        this.useEndDay = useEndDay;
        element.changed(uiContext);
    }

    private void initFromXMLElement(LNElement toEdit) {
        // Base fields are loaded before the subclass hook, so subclasses can rely on them while
        // reading their own attributes.
        startDay = Encodings.decodeFromXML(XMLUtil.getString(toEdit, START_DATE));
        useEndDay = XMLUtil.getBoolean(toEdit, USE_END_DAY, false);
        endDay = Encodings.decodeFromXML(XMLUtil.getString(toEdit, END_DATE));
        doInitByXMLElement(toEdit);
    }

}
