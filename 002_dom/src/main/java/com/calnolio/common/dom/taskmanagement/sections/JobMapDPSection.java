/*
 * Builds the rows of a job map: its flags, the mail recipients, the trigger choice, and one row
 * per value any start configuration may use. Each configuration row is recorded in configRows
 * under its model key, and showConfigRows shows only the rows whose key the current node's
 * configuration reports as used. It runs once at the end of construction and again on every change
 * of the trigger property, so the rows follow the chosen trigger. Times, weekdays, days and months
 * are turned to and from text through the list field helper, weekday and month names in German.
 */
package com.calnolio.common.dom.taskmanagement.sections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.taskmanagement.JobExecutionGroupType;
import com.calnolio.common.dom.taskmanagement.elements.JobExecutionTrigger;
import com.calnolio.common.dom.taskmanagement.elements.JobMapElement;
import com.calnolio.common.dom.taskmanagement.elements.config.AbstractJobMapExecutionConfig;
import com.calnolio.common.dom.taskmanagement.elements.config.DailyExecutionConfig;
import com.calnolio.common.dom.taskmanagement.elements.config.MonthlyExecutionConfig;
import com.calnolio.common.dom.taskmanagement.elements.config.SingleExecutionConfig;
import com.calnolio.common.dom.taskmanagement.elements.config.UrlExecutionConfig;
import com.calnolio.common.dom.taskmanagement.elements.config.WeeklyExecutionConfig;
import com.calnolio.lisa.panelwidgets.PanelDayField;
import com.calnolio.lisa.time.Weekday;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.time.Month;
import java.time.format.TextStyle;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import javax.swing.JComponent;

import ln.base_data.time.point.MonthOfYear;
import ln.base_data.time.point.TimeOfDay;

/**
 * Section of a job map: whether it is active, how it is started, who is told by mail. The values of the start's
 * configuration are shown as far as the chosen trigger's configuration uses them.
 */
public class JobMapDPSection extends TaskManagementDPSection {

	/** The rows of the configuration values, by key. */
	private final Map<String, JComponent[]> configRows = new LinkedHashMap<>();

	public JobMapDPSection(DOMUIContext uiContext, DOMDPSectionModel model, DOMGUIController.Mode mode) {
		super(uiContext, model, mode);
		addCheckBox("Aktiviert", JobMapElement.ACTIVATED);
		addCheckBox("Folgende Jobs nach einem Fehler ausführen", JobMapElement.EXECUTE_FOLLOWING_TASKS);
		addField("E-Mail-Empfänger:", listField(JobMapElement.RECIPIENTS, Function.identity(), Function.identity()));
		// The trigger choices depend on the execution group type read from the model once here; a
		// later change of that type does not rebuild the list.
		addField("Ausführung:", choiceField(JobMapElement.TRIGGER, JobExecutionTrigger.getTriggerForExecutionGroupType(
				(JobExecutionGroupType) model.get(JobMapElement.EXECUTION_GROUP_TYPE))));

		// From here on every row goes through configField or straight into configRows, so
		// showConfigRows controls its visibility; a row added with addField alone would stay
		// visible.
		configField("Datum:", SingleExecutionConfig.SINGLE_DATE, new PanelDayField(model, SingleExecutionConfig.SINGLE_DATE));
		configField("Uhrzeit:", SingleExecutionConfig.SINGLE_TIME, timeField(SingleExecutionConfig.SINGLE_TIME));
		configField("Uhrzeiten:", WeeklyExecutionConfig.TIMES,
				listField(WeeklyExecutionConfig.TIMES, TimeOfDay::encode, text -> (TimeOfDay) TimeOfDay.TYPE.decode(text)));
		// Repeat intervals of days, and below of weeks, accept 1 to 999.
		configField("Alle n Tage:", DailyExecutionConfig.REPEATING_DAYS, numberField(DailyExecutionConfig.REPEATING_DAYS, 1, 999));
		// Weekdays show as German full names and parse back by a case-insensitive match, so
		// "montag" finds the Weekday whose name is "Montag"; an unknown name is refused.
		configField("Wochentage:", WeeklyExecutionConfig.WEEKDAYS, listField(WeeklyExecutionConfig.WEEKDAYS,
				JobMapDPSection::weekdayName, text -> named(Weekday.values(), JobMapDPSection::weekdayName, text)));
		configField("Alle n Wochen:", WeeklyExecutionConfig.REPEATING_WEEKS, numberField(WeeklyExecutionConfig.REPEATING_WEEKS, 1, 999));
		configField("Tage im Monat:", MonthlyExecutionConfig.DAYS, listField(MonthlyExecutionConfig.DAYS, String::valueOf, text -> {
			int day = Integer.parseInt(text);
			// A day outside 1 to 31, or an entry that is not a number, throws, and textField then
			// refuses the whole text: "0, 15" is not taken at all.
			if (day < 1 || day > 31) {
				throw new IllegalArgumentException(text);
			}
			return day;
		}));
		// addCheckBox returns the box, which is its whole row, so this row hides with just the one
		// component.
		configRows.put(MonthlyExecutionConfig.REPEAT_MONTHLY, new JComponent[] { addCheckBox("Jeden Monat", MonthlyExecutionConfig.REPEAT_MONTHLY) });
		// Month names are matched against the German full names of java.time.Month, and its number
		// 1 to 12 from getValue becomes the MonthOfYear, the same names monthName shows.
		configField("Monate:", MonthlyExecutionConfig.MONTHS, listField(MonthlyExecutionConfig.MONTHS, JobMapDPSection::monthName,
				text -> MonthOfYear.valueOf(named(Month.values(), month -> month.getDisplayName(TextStyle.FULL, Locale.GERMAN), text).getValue())));
		configField("URL:", UrlExecutionConfig.URL, stringField(UrlExecutionConfig.URL));
		configField("Benutzer:", UrlExecutionConfig.USERNAME, stringField(UrlExecutionConfig.USERNAME));
		configField("Kennwort:", UrlExecutionConfig.PASSWORD, passwordField(UrlExecutionConfig.PASSWORD));
		configField("Startdatum:", AbstractJobMapExecutionConfig.START_DATE, new PanelDayField(model, AbstractJobMapExecutionConfig.START_DATE));
		configRows.put(AbstractJobMapExecutionConfig.USE_END_DAY,
				new JComponent[] { addCheckBox("Enddatum verwenden", AbstractJobMapExecutionConfig.USE_END_DAY) });
		configField("Enddatum:", AbstractJobMapExecutionConfig.END_DATE, new PanelDayField(model, AbstractJobMapExecutionConfig.END_DATE));

		// Sets the first visibility, since the listener below reacts only to later trigger
		// changes.
		showConfigRows();
		model.getPropertyChangeFacade().addPropertyChangeListener(JobMapElement.TRIGGER, event -> showConfigRows());
	}

	/**
	 * Stores the caption returned by addField with the field so both hide together; a key used
	 * twice replaces the earlier entry, whose row then stays visible.
	 */
	private void configField(String caption, String key, JComponent field) {
		configRows.put(key, new JComponent[] { addField(caption, field), field });
	}

	/** Shows the rows of the values that the configuration of the chosen trigger uses. */
	private void showConfigRows() {
		// The config is fetched from the current node on each call, not cached; the node must be a
		// JobMapElement or the cast fails.
		AbstractJobMapExecutionConfig config = ((JobMapElement) getDPSectionModel().getCurrentNode()).getConfig();
		for (Map.Entry<String, JComponent[]> row : configRows.entrySet()) {
			for (JComponent component : row.getValue()) {
				// Visibility is set per component, so an unused key hides both caption and field.
				component.setVisible(config.usesValue(row.getKey()));
			}
		}
		// After the visibility changes the section is validated and repainted so that the layout
		// matches the shown rows.
		LNSwingUtilities.validateAndRepaint(this);
	}

	private static String weekdayName(Weekday weekday) {
		return weekday.toDayOfWeek().getDisplayName(TextStyle.FULL, Locale.GERMAN);
	}

	private static String monthName(MonthOfYear month) {
		return Month.of(month.getMonth()).getDisplayName(TextStyle.FULL, Locale.GERMAN);
	}

	/** The value with the name (case ignored). */
	private static <T> T named(T[] values, Function<T, String> name, String text) {
		// Linear search returning the first value whose name matches; no match throws
		// IllegalArgumentException, which textField turns into a refused text.
		for (T value : values) {
			if (name.apply(value).equalsIgnoreCase(text)) {
				return value;
			}
		}
		throw new IllegalArgumentException(text);
	}
}
