package com.calnolio.common.dom.taskmanagement.elements.config;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.taskmanagement.elements.JobExecutionTrigger;
import com.calnolio.common.dom.taskmanagement.elements.JobMapElement;
import com.calnolio.lisa.util.CollectionUtil;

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
import ln.base_data.time.point.MonthOfYear;
import ln.base_data.time.point.TimeOfDay;
import ln.base_encode.Encodings;
import ln.base_locale.BaseLocaleManager;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

/**
 * A {@link AbstractJobMapExecutionConfig} for jobs that are to be
 * run monthly for a number of days at certain times.
 */
public class MonthlyExecutionConfig extends AbstractJobMapExecutionConfig {

    /**
     * These keys name the values for doGetValue and doSetValue. REPEAT_MONTHLY is also the XML
     * attribute name; the lists are written as "time", "monthOfYear" and "day" children.
     */
    public static final String TIMES = "times";
    public static final String DAYS = "days";
    public static final String REPEAT_MONTHLY = "repeatMonthly";
    public static final String MONTHS = "months";

    private static final String NUMBER_ATTRIBUTE = "number";

    private boolean repeatMonthly;
    private List<TimeOfDay> times;
    private List<MonthOfYear> months;
    /**
     * Days are day-of-month numbers. A 31 therefore never matches in a shorter month, and that
     * month simply gets no run on that day.
     */
    private List<Integer> days;

    /**
     * Creates a new MonthlyExceutionConfig using the given LNElement.
     *
     * @param element the LNElement to parse
     */
    public MonthlyExecutionConfig(LNElement element) {
        super(JobExecutionTrigger.MONTHLY, element);
    }

    /**
     * Creates a new MonthlyExecutionConfig with no times and days,
     * repeating every month.
     */
    public MonthlyExecutionConfig() {
        super(JobExecutionTrigger.MONTHLY);
        times = new ArrayList<>();
        months = new ArrayList<>();
        days = new ArrayList<>();
        //set default settings:
        applyRepeatMonthly(true);
    }

    @Override
    public boolean timeConfigurationEquals(AbstractJobMapExecutionConfig config) {
        if (!super.timeConfigurationEquals(config)) {
            return false;
        }
        if (!(config instanceof MonthlyExecutionConfig)) {
            return false;
        }
        MonthlyExecutionConfig that = (MonthlyExecutionConfig) config;
        if (repeatMonthly != that.repeatMonthly) {
            return false;
        }
        // List equality is order-sensitive. The setters sort, so the same selection made through
        // them compares equal.
        if (days != null ? !days.equals(that.days) : that.days != null) {
            return false;
        }
        if (months != null ? !months.equals(that.months) : that.months != null) {
            return false;
        }
        return times != null ? times.equals(that.times) : that.times == null;
    }

    @NotNull
    @Override
    public List<DateTime> calculateNextExecutionDateTimes(DateTime from, DateTime until, DateTime latestExecutionDateTime) {
        List<DateTime> ret = new ArrayList<>();
        // Without a previous run the scan starts at startDay. Otherwise it starts at the day of
        // the latest run, so later times on that same day can still be found.
        Date date = latestExecutionDateTime.isNIL() ? startDay : latestExecutionDateTime.getDate();

        // Walks one day at a time up to and including until's date. The do-while checks the first
        // day even if it is already past until; the range check below drops such times. A time
        // equal to from is skipped and one equal to until is kept. Example: days [1, 15] and times
        // [08:00, 20:00] over a whole month yield four entries.
        do {
            if (containsMonth(date.getMonth()) && days.contains(date.getDay())) {
                for (TimeOfDay time : this.times) {
                    DateTime nextDate = DateTime.valueOf(date, time);
                    if (nextDate.compareTo(from) > 0 && nextDate.compareTo(until) <= 0) {
                        ret.add(nextDate);
                    }
                }
            }
            date = date.add(Days.valueOf(1));
        } while (date.compareTo(until.getDate()) <= 0);

        return ret;
    }

    @Override
    protected Object doGetValue(String key) {
        if (Util.equals(key, TIMES)) {
            return times;
        } else if (Util.equals(key, REPEAT_MONTHLY)) {
            return repeatMonthly;
        } else if (Util.equals(key, MONTHS)) {
            return months;
        } else if (Util.equals(key, DAYS)) {
            return days;
        }
        return null;
    }

    @Override
    protected List<String> doSetValue(DOMUIContext ctx, JobMapElement parent, String key, Object value) {
        List<String> additionalChanges = new ArrayList<>();
        if (Util.equals(key, TIMES)) {
            setTimes(ctx, parent, (List<TimeOfDay>) value);
        } else if (Util.equals(key, REPEAT_MONTHLY)) {
            // Toggling the flag replaces the month list, so MONTHS is reported as changed before
            // the key itself.
            setRepeatMonthly(ctx, parent, (Boolean) value);
            //reset selected month data
            additionalChanges.add(MONTHS);
        } else if (Util.equals(key, MONTHS)) {
            setMonths(ctx, parent, (List<MonthOfYear>) value);
        } else if (Util.equals(key, DAYS)) {
            setDays(ctx, parent, (List<Integer>) value);
        } else {
            // Unknown keys change nothing and report no changes.
            return Collections.emptyList();
        }
        additionalChanges.add(key);
        return additionalChanges;
    }

    @Override
    protected boolean doUsesValue(String key) {
        return Util.equals(key, TIMES)
                || Util.equals(key, REPEAT_MONTHLY)
                || Util.equals(key, MONTHS)
                || Util.equals(key, DAYS);
    }

    @Override
    protected void doFillUsedKeys(Set<String> usedKeys) {
        usedKeys.add(TIMES);
        usedKeys.add(REPEAT_MONTHLY);
        usedKeys.add(MONTHS);
        usedKeys.add(DAYS);
    }

    @Override
    protected void doFillXMLElement(LNElement trigger) {
        for (TimeOfDay timeOfDay : this.times) {
            LNElement el = new LNElement("time");
            // Times are stored shifted back by the client-to-server offset and shifted forward
            // again in doInitByXMLElement. Example: with an offset of 3600 s, 10:00 is written as
            // 09:00 and read back as 10:00.
            el.setAttribute("timeOfDayData", Encodings.encodeToXML(timeOfDay.add(Time.valueOf(-getClientToServerTimeOffsetInSeconds()))));
            trigger.addChild(el);
        }
        trigger.setAttribute(REPEAT_MONTHLY, XMLUtil.toString(repeatMonthly));
        for (MonthOfYear month : months) {
            LNElement el = new LNElement("monthOfYear");
            el.setAttribute(NUMBER_ATTRIBUTE, XMLUtil.toString(month.getMonth()));
            trigger.addChild(el);
        }
        for (Integer day : days) {
            LNElement el = new LNElement("day");
            el.setAttribute(NUMBER_ATTRIBUTE, XMLUtil.toString(day.intValue()));
            trigger.addChild(el);
        }
    }

    @Override
    protected void doValidate(List<Data> validationMessages) {
        if (times.isEmpty()) {
            validationMessages.add(UIText.DE("Bitte geben Sie eine Uhrzeit an."));
        }
        // A month is only required when not repeating monthly, since repeating fills all twelve.
        if (!repeatMonthly && months.isEmpty()) {
            validationMessages.add(UIText.DE("Bitte geben Sie einen Monat an."));
        }
        if (days.isEmpty()) {
            validationMessages.add(UIText.DE("Bitte geben Sie einen Tag an."));
        }
    }

    @Override
    protected String doGetDebugDetails() {
        StringBuilder sb = new StringBuilder();
        sb.append("times: ").append(CollectionUtil.buildListString(times)).append("\n");
        sb.append("months: ").append(CollectionUtil.buildListString(months)).append("\n");
        sb.append("days: ").append(CollectionUtil.buildListString(days));
        return sb.toString();
    }

    @Override
    protected void doInitByXMLElement(LNElement trigger) {
        times = new ArrayList<>();
        for (LNElement timeElement : (List<LNElement>) (List) trigger.getChildren("time")) {
            times.add(((TimeOfDay) Encodings.decodeFromXML(XMLUtil.getString(timeElement, "timeOfDayData"))).add(Time.valueOf(getClientToServerTimeOffsetInSeconds())));
        }
        repeatMonthly = XMLUtil.getBoolean(trigger, REPEAT_MONTHLY, true);
        months = new ArrayList<>();
        for (LNElement monthElement : (List<LNElement>) (List) trigger.getChildren("monthOfYear")) {
            // Month and day children without a number attribute are skipped instead of failing the
            // load.
            if (XMLUtil.containsAttribute(monthElement, NUMBER_ATTRIBUTE)) {
                months.add(MonthOfYear.valueOf(XMLUtil.getInteger(monthElement, NUMBER_ATTRIBUTE)));
            }
        }
        days = new ArrayList<>();
        for (LNElement dayElement : (List<LNElement>) (List) trigger.getChildren("day")) {
            if (XMLUtil.containsAttribute(dayElement, NUMBER_ATTRIBUTE)) {
                days.add(XMLUtil.getInteger(dayElement, NUMBER_ATTRIBUTE));
            }
        }
    }

    /**
     * Changes the times of the job config to the given value. Sorts the times ascending
     * by their time. The parent will be marked as changed.
     *
     * @param ctx    the DOMUIContext to change the value in
     * @param parent the parent that will be marked as changed
     * @param value  the new times
     * @throws NullPointerException if parent or value is null
     */
    private void setTimes(DOMUIContext ctx, JobMapElement parent, List<TimeOfDay> value) {
        this.times = value;
        // The caller's list is stored without copying and sorted in place. The comparison needs
        // the data format context.
        this.times.sort((o1, o2) -> o1.compareTo(o2, BaseLocaleManager.getDataFormatContext()));
        parent.changed(ctx);
    }

    private void setRepeatMonthly(DOMUIContext ctx, JobMapElement parent, boolean value) {
        // An unchanged flag returns early so the month selection is not reset and the parent is
        // not marked changed.
        if (repeatMonthly == value) {
            return;
        }
        applyRepeatMonthly(value);
        parent.changed(ctx);
    }

    private void applyRepeatMonthly(boolean value) {
        this.repeatMonthly = value;
        // Switching off leaves no month selected, so one must be picked before validation passes.
        // Switching on selects months 1 to 12.
        months = new ArrayList<>();
        if (repeatMonthly) {
            for (int i = 1; i < 13; i++) {
                months.add(MonthOfYear.valueOf(i));
            }
        }
    }

    /**
     * Changes the months of the job config to the given value. Sorts the months ascending
     * by their month. The parent will be marked as changed.
     *
     * @param ctx    the DOMUIContext to change the value in
     * @param parent the parent that will be marked as changed
     * @param value  the new months
     * @throws NullPointerException if parent or value is null
     */
    private void setMonths(DOMUIContext ctx, JobMapElement parent, List<MonthOfYear> value) {
        this.months = value;
        // Like setTimes, this stores the caller's list and sorts it in place.
        Collections.sort(this.months, (o1, o2) -> o1.compareTo(o2));
        parent.changed(ctx);
    }

    /**
     * Changes the days of the job config to the given value. Sorts the days ascending
     * numerically. The parent will be marked as changed.
     *
     * @param ctx    the DOMUIContext to change the value in
     * @param parent the parent that will be marked as changed
     * @param value  the new days
     * @throws NullPointerException if parent or value is null
     */
    private void setDays(DOMUIContext ctx, JobMapElement parent, List<Integer> value) {
        this.days = value;
        Collections.sort(this.days);
        parent.changed(ctx);
    }

    private boolean containsMonth(int month) {
        // Months are matched by number because calculateNextExecutionDateTimes passes
        // date.getMonth().
        for (MonthOfYear m : months) {
            if (m.getMonth() == month) {
                return true;
            }
        }
        return false;
    }

}
