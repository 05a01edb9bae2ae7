/*
 * Schedules a job on chosen times of day, repeating every repeatingDays days from a reference day,
 * on top of the shared start and end dates. Times are kept sorted in client time while in memory
 * and are shifted by the client-to-server offset when read from or written to XML, so the stored
 * form is in server time. calculateNextExecutionDateTimes walks forward from the start day, or
 * from the last execution, collecting every day-and-time pair in a given window.
 */
package com.calnolio.common.dom.taskmanagement.elements.config;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.taskmanagement.elements.JobExecutionTrigger;
import com.calnolio.common.dom.taskmanagement.elements.JobMapElement;
import com.calnolio.lisa.util.CollectionUtil;
import com.calnolio.lisa.util.FormattedNumber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.time.period.Days;
import ln.base_data.time.period.Time;
import ln.base_data.time.point.Date;
import ln.base_data.time.point.DateTime;
import ln.base_data.time.point.TimeOfDay;
import ln.base_encode.Encodings;
import ln.base_locale.BaseLocaleManager;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public class DailyExecutionConfig extends AbstractJobMapExecutionConfig {
    public static final String TIMES = "times";
    public static final String REPEATING_DAYS = "repeatingDays";

    private List<TimeOfDay> times;
    /**
     * Step in days between execution days; it is 1 for a new config and is only checked for being
     * positive when execution times are calculated.
     */
    private int repeatingDays;

    public DailyExecutionConfig(LNElement xmlElement) {
        super(JobExecutionTrigger.DAILY, xmlElement);
    }

    public DailyExecutionConfig() {
        super(JobExecutionTrigger.DAILY);
        times = new ArrayList<>();
        repeatingDays = 1;
    }

    @NotNull
    @Override
    public List<DateTime> calculateNextExecutionDateTimes(@NotNull DateTime afterTime,
        @NotNull DateTime beforeTime, DateTime executionTime) {
        // repeatingDays is not checked when set or validated, so a zero or negative value only
        // fails here, with IllegalArgumentException.
        if (repeatingDays <= 0) {
            throw new IllegalArgumentException("snh: repeating days must be greater than 0");
        }
        List<DateTime> nextExecutionTimes = new ArrayList<>();
        Date currentDay;
        // executionTime must not be null, since isNIL is called on it; a NIL value means the job
        // has not run yet, so counting starts at startDay.
        if (executionTime.isNIL()) {
            currentDay = startDay;
        } else {
            currentDay = executionTime.getDate();
        }        
        // The do-while handles the first day even when it already lies after beforeTime's date.
        do {
            for (TimeOfDay time : times) {
                DateTime executionDateTime = DateTime.valueOf(currentDay, time);
                // The window is open at afterTime and closed at beforeTime; with times [08:00], a
                // two-day step, start on the 1st, after = 1st 09:00 and before = 5th 23:00, the
                // days checked are the 1st, 3rd and 5th, giving 3rd 08:00 and 5th 08:00.
                if (executionDateTime.compareTo(afterTime) > 0                                    
                    && executionDateTime.compareTo(beforeTime) <= 0) {
                    nextExecutionTimes.add(executionDateTime);
                }
            }
            currentDay = currentDay.add(Days.valueOf(repeatingDays));
        } while (currentDay.compareTo(beforeTime.getDate()) <= 0);
        return nextExecutionTimes;
    }

    @Override
    public boolean timeConfigurationEquals(AbstractJobMapExecutionConfig oc) {
        if (!super.timeConfigurationEquals(oc)) return false;
        if (!(oc instanceof DailyExecutionConfig)) return false;
        DailyExecutionConfig doc = (DailyExecutionConfig) oc;
        if (repeatingDays != doc.repeatingDays) return false;
        // List equality depends on order as well as content; the setters keep the list sorted, so
        // equal sets of times compare equal.
        if (times != null ? !times.equals(doc.times) : doc.times != null) return false;
        return true;
    }

    /**
     * Duplicates are ignored and the list is re-sorted after each insert; unlike the setters, this
     * does not call element.changed.
     */
    public void addTime(TimeOfDay time) {
        if (!times.contains(time)) {
            times.add(time);
            times.sort((t1, t2) -> t1.compareTo(t2, BaseLocaleManager.getDataFormatContext()));
        }
    }

    @Override
    protected void doInitByXMLElement(LNElement xmlElement) {
        repeatingDays = XMLUtil.getInteger(xmlElement, REPEATING_DAYS);
        times = new ArrayList<>();
        for (LNElement timeXMLElement : (List<LNElement>) (List) xmlElement.getChildren("time")) {
            TimeOfDay timeOfDay = Encodings.decodeFromXML(XMLUtil.getString(timeXMLElement, "timeOfDayData"));
            // Stored times are shifted by the client offset; with an offset of 3600 s, a stored
            // 07:00 becomes 08:00 in memory. The list is not re-sorted after loading.
            times.add((TimeOfDay) timeOfDay.add(Time.valueOf(getClientToServerTimeOffsetInSeconds())));
        }
    }

    @Override
    protected void doFillXMLElement(LNElement xmlElement) {
        xmlElement.setAttribute(REPEATING_DAYS, XMLUtil.toString(repeatingDays));
        for (TimeOfDay time : times) {
            LNElement timeXMLElement = new LNElement("time");
            timeXMLElement.setAttribute("timeOfDayData", Encodings.encodeToXML(
                    time.add(Time.valueOf(-getClientToServerTimeOffsetInSeconds()))));
            xmlElement.addChild(timeXMLElement);
        }
    }

    @Override
    protected Object doGetValue(String name) {
        if (Util.equals(name, TIMES)) {
            return times;
        }
        if (Util.equals(name, REPEATING_DAYS)) {
            // The value is wrapped as a FormattedNumber for display, and doSetValue expects one
            // back and reads intValue from it.
            return new FormattedNumber(repeatingDays, 0, false);
        }
        return null;
    }

    @Override
    protected List<String> doSetValue(DOMUIContext uiContext, JobMapElement element, String name,
        Object value) {
        if (Util.equals(name, TIMES)) {
            // The name is reported as changed even when the new value equals the old one.
            setTimes(uiContext, element, (List<TimeOfDay>) value);
        } else if (Util.equals(name, REPEATING_DAYS)) {
            setRepeatingDays(uiContext, element, ((FormattedNumber) value).intValue());
        } else {
            return Collections.emptyList();
        }
        return Collections.singletonList(name);
    }

    @Override
    protected boolean doUsesValue(String name) {
        return Util.equals(name, TIMES) || Util.equals(name, REPEATING_DAYS);
    }

    @Override
    protected void doFillUsedKeys(Set<String> usedKeys) {
        usedKeys.add(TIMES);
        usedKeys.add(REPEATING_DAYS);
    }

    @Override
    protected void doValidate(List<Data> messages) {
        // An empty times list always yields a validation message, whatever validationRequired
        // says.
        if (times.isEmpty()) {
            messages.add(UIText.DE("Bitte geben Sie eine Uhrzeit an."));
        }
    }

    @Override
    protected String doGetDebugDetails() {
        StringBuilder builder = new StringBuilder();
        builder.append("times: ").append(CollectionUtil.buildListString(times)).append("\n");
        builder.append("repeat all ").append(repeatingDays).append(" days \n");
        return builder.toString();
    }

    private void setRepeatingDays(DOMUIContext uiContext, JobMapElement element,
        int newRepeatingDays) {
        if (Util.equals(repeatingDays, newRepeatingDays)) {
            return;
        }
        repeatingDays = newRepeatingDays;
        element.changed(uiContext);
    }

    private void setTimes(DOMUIContext uiContext, JobMapElement element,
        List<TimeOfDay> newTimes) {
        // The caller's list is kept and sorted in place, not copied, so it must be mutable and
        // later changes to it affect this config; a null uiContext skips the change notification.
        times = newTimes;
        times.sort((t1, t2) -> t1.compareTo(t2, BaseLocaleManager.getDataFormatContext()));
        if (uiContext != null) {
            element.changed(uiContext);
        }
    }

}
