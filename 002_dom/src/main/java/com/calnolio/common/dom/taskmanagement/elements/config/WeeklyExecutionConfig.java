/*
 * Holds a weekly job schedule (times of day, weekdays and a repeat interval in weeks) and turns it
 * into the date-times that fall due between the last relevant run and now. Values are read and
 * written by string key through doGetValue and doSetValue, whose setters sort the lists and mark
 * the owning job map changed. The same state is stored as attributes and child elements of an XML
 * element and restored from one. Times are shifted by the client-to-server offset in opposite
 * directions on write and read, so the shifts cancel when the offset is the same both times.
 */
package com.calnolio.common.dom.taskmanagement.elements.config;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.taskmanagement.elements.JobExecutionTrigger;
import com.calnolio.common.dom.taskmanagement.elements.JobMapElement;
import com.calnolio.lisa.time.Weekday;
import com.calnolio.lisa.util.CollectionUtil;
import com.calnolio.lisa.util.FormattedNumber;

import java.util.ArrayList;
import java.util.Calendar;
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

public class WeeklyExecutionConfig extends AbstractJobMapExecutionConfig {

    public static final String TIMES = "times";

    public static final String WEEKDAYS = "weekdays";

    public static final String REPEATING_WEEKS = "repeatingWeeks";


    /**
     * Kept sorted by the setters, which matters because timeConfigurationEquals compares lists in
     * order; lists read from XML keep document order.
     */
    private List<TimeOfDay> timesOfDay;
    private List<Weekday> weekdays;
    /**
     * Number of weeks between scheduled weeks: 1 means every week, 2 every other week.
     */
    private int repeatingWeeks;

    public WeeklyExecutionConfig(LNElement executionConfigElement) {
        super(JobExecutionTrigger.WEEKLY, executionConfigElement);
    }

    /**
     * Starts with empty lists and a one-week interval, so doValidate reports both lists as missing
     * until they are set.
     */
    public WeeklyExecutionConfig() {
        super(JobExecutionTrigger.WEEKLY);
        this.timesOfDay = new ArrayList<>();
        this.weekdays = new ArrayList<>();
        this.repeatingWeeks = 1;
    }

    /**
     * Adds to the superclass check an exact match of interval, times and weekdays; the lists
     * compare element by element in order, so the same weekdays in a different order are unequal.
     */
    @Override
    public boolean timeConfigurationEquals(AbstractJobMapExecutionConfig equalityTestConfig) {
        if (!super.timeConfigurationEquals(equalityTestConfig)) {
            return false;
        }

        if (!(equalityTestConfig instanceof WeeklyExecutionConfig)) {
            return false;
        }

        WeeklyExecutionConfig other = (WeeklyExecutionConfig) equalityTestConfig;

        if (this.repeatingWeeks != other.repeatingWeeks) {
            return false;
        }

        if (this.timesOfDay != null ? !this.timesOfDay.equals(other.timesOfDay) : other.timesOfDay != null) {
            return false;
        }

        return this.weekdays != null ? this.weekdays.equals(other.weekdays) : other.weekdays == null;
    }

    /**
     * @return a list of datetime for the next execution or an empty list, if nothing is to be executed
     */
    @Override
    @NotNull
    public List<DateTime> calculateNextExecutionDateTimes(DateTime lastRelevantDate, DateTime now, DateTime timeFrom) {
        // With zero the anchor would never move, and with a negative value it would move backward,
        // so the do-while below would never end.
        if(this.repeatingWeeks <= 0){
            throw new IllegalArgumentException("snh: repeating weeks must be greater than 0");
        }

        List<DateTime> result = new ArrayList<>();

        Date firstExecutionDate;

        // A NIL timeFrom falls back to the configured start day.
        if (timeFrom.isNIL()) {
            firstExecutionDate = this.startDay;
        } else {
            firstExecutionDate = timeFrom.getDate();
        }

        // Moves back to the Monday of that week; weekday offsets are added to this anchor, so days
        // in that week before the first execution date are still candidates and only the
        // lastRelevantDate check removes them.
        Date possibleExecutionDate = alignToWeekStart(firstExecutionDate);

        // Runs at least once, then steps the anchor by whole intervals while it is on or before
        // today's date; e.g. interval 2, anchor Monday the 1st, now Tuesday the 16th: the weeks
        // starting on the 1st and 15th are scanned, then the anchor becomes the 29th and the loop
        // stops.
        do {
            // for every weekday in the mapping...
            for (Weekday weekday : this.weekdays) {
                // The weekday's ordinal is used as the day offset from the week-start anchor.
                Date possibleExecutionDay = possibleExecutionDate.add(Days.valueOf(weekday.ordinal()));

                // add specific dates for configured times...
                for (TimeOfDay timeOfDay : this.timesOfDay) {
                    DateTime possibleExecutionDateTime = DateTime.valueOf(possibleExecutionDay, timeOfDay);
                    // Keeps only slots strictly after lastRelevantDate and not after now; within
                    // each scanned week the output follows weekday-list order, then time-list
                    // order.
                    if (possibleExecutionDateTime.compareTo(lastRelevantDate) <= 0) {
                        continue;
                    }

                    if (possibleExecutionDateTime.compareTo(now) > 0) {
                        continue;
                    }

                    result.add(possibleExecutionDateTime);
                }
            }
            // shift anchor date to next to repeatable execution week
            possibleExecutionDate = possibleExecutionDate.add(Days.valueOf(7 * repeatingWeeks));
        } while (possibleExecutionDate.compareTo(now.getDate()) <= 0);

        return result;
    }

    /**
     * Returns the live lists, not copies; the interval is wrapped as a FormattedNumber with no
     * decimals, and an unknown key yields null.
     */
    @Override
    protected Object doGetValue(String key) {
        if (Util.equals(key, TIMES)) {
            return this.timesOfDay;
        }
        if (Util.equals(key, WEEKDAYS)) {
            return this.weekdays;
        }
        if (Util.equals(key, REPEATING_WEEKS)) {
            return new FormattedNumber(this.repeatingWeeks, 0, false);
        }
        return null;
    }

    /**
     * Casts newValue by key, so a value of the wrong type throws ClassCastException; the key is
     * reported as changed even when setRepeatingWeeks ignored an equal value, and keys this class
     * does not own give an empty list.
     */
    @Override
    protected List<String> doSetValue(DOMUIContext ctx, JobMapElement jobMap, String key, Object newValue) {
        if (Util.equals(key, TIMES)) {
            setTimesOfDay(ctx, jobMap, (List<TimeOfDay>) newValue);
        } else if (Util.equals(key, WEEKDAYS)) {
            setWeekdays(ctx, jobMap, (List<Weekday>) newValue);
        } else if (Util.equals(key, REPEATING_WEEKS)) {
            setRepeatingWeeks(ctx, jobMap, ((FormattedNumber) newValue).intValue());
        } else {
            return Collections.emptyList();
        }

        return Collections.singletonList(key);
    }

    @Override
    protected boolean doUsesValue(String key) {
        return Util.equals(key, TIMES) ||
               Util.equals(key, WEEKDAYS) ||
               Util.equals(key, REPEATING_WEEKS);
    }

    /**
     * Must list the same three keys that doUsesValue accepts.
     */
    @Override
    protected void doFillUsedKeys(Set<String> usedKeys) {
        usedKeys.add(TIMES);
        usedKeys.add(WEEKDAYS);
        usedKeys.add(REPEATING_WEEKS);
    }

    @Override
    protected void doFillXMLElement(LNElement executionConfigElement) {
        executionConfigElement.setAttribute(REPEATING_WEEKS, XMLUtil.toString(this.repeatingWeeks));

        for (TimeOfDay timeOfDay : this.timesOfDay) {
            LNElement timeElement = new LNElement("time");
            // Subtracts the client-to-server offset before encoding; doInitByXMLElement adds it
            // back after decoding.
            timeElement.setAttribute("timeOfDayData", Encodings.encodeToXML(timeOfDay.add(Time.valueOf(-getClientToServerTimeOffsetInSeconds()))));
            executionConfigElement.addChild(timeElement);
        }

        for (Weekday weekday : this.weekdays) {
            LNElement weekdayElement = new LNElement("weekday");
            // Stored by enum constant name and read back with Weekday.valueOf, so renaming a
            // constant breaks XML saved earlier.
            weekdayElement.setAttribute("name", XMLUtil.toString(weekday.name()));
            executionConfigElement.addChild(weekdayElement);
        }
    }

    /**
     * Adds one message for each empty list; the interval is not checked here.
     */
    @Override
    protected void doValidate(List<Data> messages) {
        if (this.timesOfDay.isEmpty()) {
            messages.add(UIText.DE("Bitte geben Sie eine Uhrzeit an."));
        }

        if(this.weekdays.isEmpty()){
            messages.add(UIText.DE("Bitte geben Sie einen Wochentag an."));
        }
    }

    @Override
    protected String doGetDebugDetails() {
        StringBuilder result = new StringBuilder();
        result.append("times: ").append(CollectionUtil.buildListString(this.timesOfDay)).append("\n");
        result.append("weekdays: ").append(CollectionUtil.buildListString(this.weekdays)).append("\n");
        result.append("repeat all ").append(this.repeatingWeeks).append("weeks \n");
        return result.toString();
    }

    @Override
    protected void doInitByXMLElement(LNElement executionConfigElement) {
        this.repeatingWeeks = XMLUtil.getInteger(executionConfigElement, REPEATING_WEEKS);

        // Lists are rebuilt from scratch, dropping any earlier contents.
        this.timesOfDay = new ArrayList<>();
        for (LNElement timeElement : (List<LNElement>) executionConfigElement.getChildren("time")) {
            TimeOfDay timeOfDay = (TimeOfDay) Encodings.decodeFromXML(XMLUtil.getString(timeElement, "timeOfDayData"));
            this.timesOfDay.add(timeOfDay.add(Time.valueOf(getClientToServerTimeOffsetInSeconds())));
        }

        this.weekdays = new ArrayList<>();
        for (LNElement weekdayElement : (List<LNElement>) executionConfigElement.getChildren("weekday")) {
            // Weekday elements without a name attribute are skipped; an unknown name makes valueOf
            // throw IllegalArgumentException.
            if (XMLUtil.containsAttribute(weekdayElement, "name")) {
                this.weekdays.add(Weekday.valueOf(XMLUtil.getString(weekdayElement, "name")));
            }
        }
    }

    private void setTimesOfDay(DOMUIContext ctx, JobMapElement jobMapElement, List<TimeOfDay> newTimesOfDay) {
        // Keeps the caller's list itself and sorts it in place, so the caller sees the new order;
        // comparison uses the data format context.
        this.timesOfDay = newTimesOfDay;
        this.timesOfDay.sort((TimeOfDay t1, TimeOfDay t2) -> t1.compareTo(t2, BaseLocaleManager.getDataFormatContext()));
        jobMapElement.changed(ctx);
    }

    private void setWeekdays(DOMUIContext ctx, JobMapElement jobMapElement, List<Weekday> newWeekdays) {
        this.weekdays = newWeekdays;
        // Sorted in enum declaration order.
        Collections.sort(this.weekdays);
        jobMapElement.changed(ctx);
    }

    private void setRepeatingWeeks(DOMUIContext ctx, JobMapElement jobMapElement, int weeks){
        // An equal value returns early without calling changed.
        if(Util.equals(this.repeatingWeeks, weeks)){
            return;
        }
        this.repeatingWeeks = weeks;
        jobMapElement.changed(ctx);
    }

    /**
     * Maps the Calendar day of week back to the Monday that starts its week, with Sunday as the
     * last day; e.g. a Thursday goes back 3 days, a Sunday 6.
     */
    private Date alignToWeekStart(Date daySinceStart){
        switch (daySinceStart.getGregorianDayInWeek()) {
            case Calendar.MONDAY:    return daySinceStart;
            case Calendar.TUESDAY:   return daySinceStart.add(Days.valueOf(-1));
            case Calendar.WEDNESDAY: return daySinceStart.add(Days.valueOf(-2));
            case Calendar.THURSDAY:  return daySinceStart.add(Days.valueOf(-3));
            case Calendar.FRIDAY:    return daySinceStart.add(Days.valueOf(-4));
            case Calendar.SATURDAY:  return daySinceStart.add(Days.valueOf(-5));
            case Calendar.SUNDAY:    return daySinceStart.add(Days.valueOf(-6));
            default: throw new IllegalStateException("unknown day of week: " + daySinceStart.getGregorianDayInWeek());
        }
    }
}
