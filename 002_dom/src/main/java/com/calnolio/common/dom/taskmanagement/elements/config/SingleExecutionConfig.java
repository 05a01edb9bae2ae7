/*
 * Holds a job schedule that fires once, at one date and time of day, and edits it through the
 * string keys SINGLE_DATE and SINGLE_TIME. setDateTime, setDate and doInitByXMLElement each set
 * startDay and endDay to the chosen date, so the inherited day range always covers exactly that
 * one day. The time of day is shifted by getClientToServerTimeOffsetInSeconds when written to XML
 * and shifted back when read, so a write followed by a read gives the same value. The setters
 * reached through doSetValue mark the parent as changed only when the value really differs.
 */
package com.calnolio.common.dom.taskmanagement.elements.config;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.taskmanagement.elements.JobExecutionTrigger;
import com.calnolio.common.dom.taskmanagement.elements.JobMapElement;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.time.period.Time;
import ln.base_data.time.point.Date;
import ln.base_data.time.point.DateTime;
import ln.base_data.time.point.TimeOfDay;
import ln.base_encode.Encodings;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A {@link AbstractJobMapExecutionConfig} for jobs that are to be
 * run exactly once.
 */
public class SingleExecutionConfig extends AbstractJobMapExecutionConfig {

    public static final String SINGLE_DATE = "singleDate";
    public static final String SINGLE_TIME = "singleTimeOfDay";

    private Date date;
    private TimeOfDay timeOfDay;

    /**
     * Creates a new SingleExceutionConfig using the given LNElement.
     *
     * @param element the LNElement to parse
     */
    public SingleExecutionConfig(LNElement element) {
        super(JobExecutionTrigger.SINGLE, element, false);
    }

    /**
     * Creates a new SingleExecutionConfig using the current date
     * which can be quickly modified through the view.
     */
    public SingleExecutionConfig() {
        super(JobExecutionTrigger.SINGLE, false);
        // Set before setDateTime, which then makes endDay equal to the execution date.
        useEndDay = true;
        // On a new instance the date is still null, so setDateTime assigns the date, startDay and
        // endDay from the current moment.
        setDateTime(DateTime.now());
    }

    @Override
    public boolean timeConfigurationEquals(AbstractJobMapExecutionConfig config) {
        if (!super.timeConfigurationEquals(config)) {
            return false;
        }
        if (!(config instanceof SingleExecutionConfig)) {
            return false;
        }
        SingleExecutionConfig that = (SingleExecutionConfig) config;
        if (date != null ? !date.equals(that.date) : that.date != null) {
            return false;
        }
        return timeOfDay != null ? timeOfDay.equals(that.timeOfDay) : that.timeOfDay == null;
    }

    @Override
    @NotNull
    public List<DateTime> calculateNextExecutionDateTimes(DateTime from, DateTime until, @Nullable DateTime latestExecutionDateTime) {
        // The window includes from and excludes until: with from 10:00 and until 12:00, a run at
        // 10:00 is returned but a run at 12:00 is not. latestExecutionDateTime is ignored, so a
        // run that already happened is still returned while it lies inside the window.
        DateTime dt = DateTime.valueOf(date, timeOfDay);
        if (dt.compareTo(from) >= 0 && dt.compareTo(until) < 0) {
            return Collections.singletonList(DateTime.valueOf(date, timeOfDay));
        } else {
            return Collections.emptyList();
        }
    }

    @NotNull
    public DateTime getExecutionDayTime() {
        return DateTime.valueOf(date, timeOfDay);
    }


    /**
     * Unlike setDate and setTimeOfDay, this does not mark any parent as changed.
     */
    public void setDateTime(@NotNull DateTime executionDayTime) {
        // startDay and endDay only need updating together with the date, because every path that
        // sets the date also sets both of them.
        if (!Util.equals(date, executionDayTime.getDate())) {
            this.date = executionDayTime.getDate();
            this.startDay = executionDayTime.getDate();
            this.endDay = executionDayTime.getDate();
        }
        if (!Util.equals(timeOfDay, executionDayTime.getTimeOfDay())) {
            this.timeOfDay = executionDayTime.getTimeOfDay();
        }
    }

    @Override
    protected Object doGetValue(String key) {
        if (Util.equals(key, SINGLE_DATE)) {
            return date;
        } else if (Util.equals(key, SINGLE_TIME)) {
            return timeOfDay;
        }
        return null;
    }

    @Override
    protected List<String> doSetValue(DOMUIContext ctx, JobMapElement parent, String key, Object value) {
        if (Util.equals(key, SINGLE_DATE)) {
            setDate(ctx, parent, (Date) value);
        } else if (Util.equals(key, SINGLE_TIME)) {
            setTimeOfDay(ctx, parent, (TimeOfDay) value);
        } else {
            return Collections.emptyList();
        }
        // The key is reported as changed even when the setter returned early because the value was
        // equal.
        return Collections.singletonList(key);
    }

    @Override
    protected boolean doUsesValue(String key) {
        return Util.equals(key, SINGLE_DATE) || Util.equals(key, SINGLE_TIME);
    }

    @Override
    protected void doFillUsedKeys(Set<String> usedKeys) {
        usedKeys.add(SINGLE_DATE);
        usedKeys.add(SINGLE_TIME);
    }

    @Override
    protected void doValidate(List<Data> validationMessages) {
        // isNIL is called directly, so the date and the time must not be null at this point.
        if (date.isNIL()) {
            validationMessages.add(UIText.DE("Bitte geben Sie ein Datum an."));
        }
        if (timeOfDay.isNIL()) {
            validationMessages.add(UIText.DE("Bitte geben Sie eine Uhrzeit an."));
        }
    }

    @Override
    protected String doGetDebugDetails() {
        // Only the time is listed here; the date does not appear in the debug output.
        return "time: " + timeOfDay + "\n";
    }

    @Override
    protected void doFillXMLElement(LNElement trigger) {
        trigger.setAttribute(SINGLE_DATE, Encodings.encodeToXML(date));
        trigger.setAttribute(SINGLE_TIME, Encodings.encodeToXML(timeOfDay.add(Time.valueOf(-getClientToServerTimeOffsetInSeconds()))));
    }

    @Override
    protected void doInitByXMLElement(LNElement trigger) {
        date = (Date) Encodings.decodeFromXML(XMLUtil.getString(trigger, SINGLE_DATE));
        timeOfDay = ((TimeOfDay) Encodings.decodeFromXML(XMLUtil.getString(trigger, SINGLE_TIME))).add(Time.valueOf(getClientToServerTimeOffsetInSeconds()));
        // Restores the one-day range from the date, since the stored XML holds only the date and
        // the time.
        startDay = date;
        endDay = date;
    }

    private void setDate(DOMUIContext ctx, JobMapElement parent, Date value) {
        if (Util.equals(date, value)) {
            return;
        }
        date = value;
        startDay = value;
        endDay = value;
        parent.changed(ctx);
    }

    private void setTimeOfDay(DOMUIContext ctx, JobMapElement parent, TimeOfDay value) {
        if (Util.equals(timeOfDay, value)) {
            return;
        }
        timeOfDay = value;
        parent.changed(ctx);
    }

}
