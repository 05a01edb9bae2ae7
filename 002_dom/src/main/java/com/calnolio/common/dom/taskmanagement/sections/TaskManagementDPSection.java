package com.calnolio.common.dom.taskmanagement.sections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSection;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.panelwidgets.PanelFormattedNumberField;
import com.calnolio.lisa.panelwidgets.PanelPasswordField;
import com.calnolio.lisa.panelwidgets.PanelStringField;
import com.calnolio.lisa.panelwidgets.PanelTimeOfDayField;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import javax.swing.JComponent;
import javax.swing.text.DefaultFormatter;

import ln.base_data.i18n.UIText;

/**
 * Detail panel section of a task management element: name and type as every DOM section has them, then one row per
 * value that the element's edit controller offers, each bound to the operation's key.
 */
public class TaskManagementDPSection extends DefaultDOMDPSection {

	public TaskManagementDPSection(DOMUIContext uiContext, DOMDPSectionModel model, DOMGUIController.Mode mode) {
		super(uiContext, model, mode);
	}

	/** A check box for the Boolean under the key. */
	protected final PanelCheckBox addCheckBox(String text, String key) {
		PanelCheckBox checkBox = new PanelCheckBox(UIText.DE(text), getDPSectionModel(), key);
		// A check box carries its own text, so it gets a row of its own without a caption.
		addGeneralPanelRow(checkBox, FormAlignment.WEST);
		return checkBox;
	}

	/** The field with its caption in front; returns the caption, which is shown and hidden with the field. */
	protected final LNLabel addField(String caption, JComponent field) {
		LNLabel label = LNLabel.createCaption(UIText.DE(caption));
		// Caption and field share one row, with the field filling the remaining width.
		addGeneralPanelRow(label, FormAlignment.LABEL_WEST, field, FormAlignment.HORIZONTAL_FILL);
		return label;
	}

	protected final PanelStringField stringField(String key) {
		return new PanelStringField(getDPSectionModel(), key);
	}

	/** A field for the FormattedNumber under the key; numbers outside min and max are not taken. */
	protected final PanelFormattedNumberField numberField(String key, double min, double max) {
		PanelFormattedNumberField field = new PanelFormattedNumberField(min, max);
		field.setModelAndKey(getDPSectionModel(), key);
		return field;
	}

	protected final PanelTimeOfDayField timeField(String key) {
		PanelTimeOfDayField field = new PanelTimeOfDayField(false);
		field.setModelAndKey(getDPSectionModel(), key);
		return field;
	}

	/** A field for the password under the key. */
	protected final PanelPasswordField passwordField(String key) {
		PanelPasswordField field = new PanelPasswordField(new PanelPasswordField.PasswordValueFormatter());
		field.setModelAndKey(getDPSectionModel(), key);
		return field;
	}

	/** A choice among the items for the value under the key. */
	protected final ListSelectionField<Object> choiceField(String key, Object[] items) {
		PanelComboBoxModel model = new PanelComboBoxModel(getDPSectionModel(), key);
		model.setItemList(items);
		ListSelectionField<Object> field = new ListSelectionField<>();
		field.setModel(model);
		// The field offers no empty choice, so one of the items is always selected.
		field.setNullAllowed(false);
		field.activate();
		return field;
	}

	/** A text field for the value under the key, shown and read by the functions; a text the parser refuses (by throwing) is not taken. */
	protected final PanelStringField textField(String key, Function<Object, String> show, Function<String, Object> parse) {
		DefaultFormatter formatter = new DefaultFormatter() {
			@Override
			public Object stringToValue(String text) throws ParseException {
				// Any RuntimeException from the parser becomes a ParseException, which makes the
				// formatter refuse the text instead of committing it. The position is unknown, so
				// the offset is 0.
				try {
					return parse.apply(text);
				} catch (RuntimeException e) {
					throw new ParseException(text, 0);
				}
			}

			@Override
			public String valueToString(Object value) {
				// A null value shows as empty text, so show is never called with null.
				return value == null ? "" : show.apply(value);
			}
		};
		// DefaultFormatter overwrites by default; typing must insert characters instead.
		formatter.setOverwriteMode(false);
		return new PanelStringField(getDPSectionModel(), key, formatter);
	}

	/** A text field for the list under the key, its entries separated by commas. */
	@SuppressWarnings("unchecked")
	protected final <T> PanelStringField listField(String key, Function<T, String> show, Function<String, T> parse) {
		// A value that is not a List shows as empty text.
		return textField(key, value -> {
			List<String> entries = new ArrayList<>();
			// before it is bound the field holds an empty text
			for (T each : value instanceof List ? (List<T>) value : List.<T>of()) {
				entries.add(show.apply(each));
			}
			return String.join(", ", entries);
		}, text -> {
			// An empty or all-blank text gives an empty list, never null. Example: " a, ,b,,"
			// gives the entries "a" and "b".
			List<T> values = new ArrayList<>();
			for (String entry : text.split(",")) {
				if (!entry.isBlank()) {
					// The entry is trimmed before it is parsed; a parser that throws makes the
					// whole text refused.
					values.add(parse.apply(entry.trim()));
				}
			}
			return values;
		});
	}
}
