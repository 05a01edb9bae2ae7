/*
 * Edits how text and CSV columns are read: column separator (default or custom), decimal and
 * thousands separators, date format, value delimiter and escape character, each bound to a key of
 * the section model. Listeners on the three toggle keys clear the dependent value whenever its
 * toggle changes, and refresh which dependent fields are visible. A change of "source" also reruns
 * the usability check. When the source is a CalnoLioHTTPConnectionElement, every control is made
 * unusable and fixed values are written in. Visibility is first set at the end of layout;
 * usability is set through setUsable and on each source change.
 */
package com.calnolio.common.dom.script.sections.pipeline.transformers;

import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.common.dom.script.elements.connections.CalnoLioHTTPConnectionElement;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.panelwidgets.PanelRadioButtonModel;
import com.calnolio.lisa.panelwidgets.PanelStringField;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.field.LNFormattedTextField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingConstants;

import ln.base_data.Data;
import ln.base_data.other.Symbol;
import ln.base_util.Util;
import ln.source.api.Date;

import org.jetbrains.annotations.NotNull;

import static ln.base_data.i18n.UIText.DE;

public class TextAndCSVTextTransformerColumnFormatTab extends DOMDPSectionTab
{

	private final DOMDPSectionModel model;
	private final PanelStringField columnSeparatorField;
	private final PanelStringField decimalSeparatorField;
	private final PanelStringField thousandsSeparatorField;
	private final ListSelectionField dateFormatField;
	private final LNRadioButton defaultSeparatorRadio = new LNRadioButton(DE("Standard ( , )"));
	private final LNRadioButton customSeparatorRadio = new LNRadioButton(DE("benutzerdefiniert"));

	private final PanelStringField columnValueDelimiterField;
	private final PanelStringField escapeCharacterField;
	private final PanelCheckBox valueDelimiterCheckBox = new PanelCheckBox(DE("Feldinhalte sind begrenzt"));
	private final PanelCheckBox escapeCheckBox = new PanelCheckBox(DE("Escape-Zeichen"));

	/**
	 * One listener is shared by the three toggle keys and "source". Only a "source" change reruns
	 * updateUsable, while every registered change refreshes visibility.
	 */
	private final PropertyChangeListener propertyListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt)
		{
			if (Util.equals(evt.getPropertyName(), "source")) {
				updateUsable();
			}
			updateVisibility();
		}
	};

	public TextAndCSVTextTransformerColumnFormatTab(DOMDPSectionModel model)
	{
		this.model = model;
		model.getPropertyChangeFacade().addPropertyChangeListener("useDefaultColumnSeperator", propertyListener);
		// Fires on any change of the toggle, in either direction, and empties the custom separator
		// value.
		model.getPropertyChangeFacade().addPropertyChangeListener("useDefaultColumnSeperator", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt)
			{
				model.set("columnSeperator", "");
			}
		});

		model.getPropertyChangeFacade().addPropertyChangeListener("useColumnValueDelimiter", propertyListener);
		model.getPropertyChangeFacade().addPropertyChangeListener("useColumnValueDelimiter", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt)
			{
				model.set("columnValueDelimiter", "");
			}
		});

		model.getPropertyChangeFacade().addPropertyChangeListener("useEscapeCharacter", propertyListener);
		model.getPropertyChangeFacade().addPropertyChangeListener("useEscapeCharacter", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt)
			{
				// Unlike the separator and delimiter, which are set to an empty string, the escape
				// character is reset to null.
				model.set("escapeCharacter", null);
			}
		});
		model.getPropertyChangeFacade().addPropertyChangeListener("source", propertyListener);

		columnSeparatorField = new PanelStringField(model, "columnSeperator",
				LNFormattedTextField.WIDTH_VERY_SMALL_NUMBER_FIELD);
		decimalSeparatorField = new PanelStringField(model, "decimalSeperator",
				LNFormattedTextField.WIDTH_VERY_SMALL_NUMBER_FIELD);
		thousandsSeparatorField = new PanelStringField(model, "thousandsGroupMarker",
				LNFormattedTextField.WIDTH_VERY_SMALL_NUMBER_FIELD);
		valueDelimiterCheckBox.setModelAndKey(model, "useColumnValueDelimiter");
		escapeCheckBox.setModelAndKey(model, "useEscapeCharacter");
		escapeCharacterField = new PanelStringField(model, "escapeCharacter",
				LNFormattedTextField.WIDTH_VERY_SMALL_NUMBER_FIELD);
		columnValueDelimiterField = new PanelStringField(model, "columnValueDelimiter",
				LNFormattedTextField.WIDTH_VERY_SMALL_NUMBER_FIELD);

		final PanelComboBoxModel dateFormatModel = new PanelComboBoxModel(model, "dateFormat");
		// The combo offers the Date.Format values in their declared order, which is the order
		// applyHttpDefaults indexes into.
		dateFormatModel.setItemList(Date.Format.values());
		dateFormatField = new ListSelectionField(dateFormatModel);
		dateFormatField.activate();

		// Both radio models are bound to "useDefaultColumnSeperator", one standing for TRUE and
		// one for FALSE. Together with the grouping in layoutComponents, this makes the pair act
		// as one boolean choice.
		PanelRadioButtonModel defaultSeparatorModel = new PanelRadioButtonModel(this.model, "useDefaultColumnSeperator", Boolean.TRUE);
		defaultSeparatorRadio.setModel(defaultSeparatorModel);
		PanelRadioButtonModel customSeparatorModel = new PanelRadioButtonModel(this.model, "useDefaultColumnSeperator", Boolean.FALSE);
		customSeparatorRadio.setModel(customSeparatorModel);

		layoutComponents();
	}

	@Override
	public Data getTabName()
	{
		return DE("Spaltenformat");
	}

	@Override
	public
	@NotNull
	Symbol getSymbol()
	{
		return Symbol.NIL;
	}

	@Override
	public void setUsable(boolean usable)
	{
		// Runs after the base class, so the source-dependent usable state of each control is
		// applied last.
		super.setUsable(usable);
		updateUsable();
	}

	@Override
	protected Data getTooltip()
	{
		return getTabName();
	}

	@Override
	protected void kill()
	{

	}

	private void updateVisibility()
	{
		// Each dependent input field shows only while its radio button or check box is selected.
		columnSeparatorField.setVisible(customSeparatorRadio.isSelected());
		escapeCharacterField.setVisible(escapeCheckBox.isSelected());
		columnValueDelimiterField.setVisible(valueDelimiterCheckBox.isSelected());
	}

	private void updateUsable()
	{
		// instanceof is false for a null source, so a missing source counts as not HTTP.
		boolean http = model.get("source") instanceof CalnoLioHTTPConnectionElement;
		defaultSeparatorRadio.setUsable(!http);
		customSeparatorRadio.setUsable(!http);
		columnSeparatorField.setUsable(!http);
		decimalSeparatorField.setUsable(!http);
		thousandsSeparatorField.setUsable(!http);
		dateFormatField.setUsable(!http);
		columnValueDelimiterField.setUsable(!http);
		escapeCharacterField.setUsable(!http);
		valueDelimiterCheckBox.setUsable(!http);
		escapeCheckBox.setUsable(!http);
		// Values are written only for an HTTP source. Switching to another source leaves them as
		// they were.
		applyHttpDefaults(http);
	}

	private void applyHttpDefaults(boolean http)
	{
		if (http) {
			// The toggles are set before their dependent values because the listeners on the
			// toggle keys clear those values when a toggle changes.
			defaultSeparatorRadio.setSelected(false);
			customSeparatorRadio.setSelected(true);
			// The Java literal is the two characters backslash and t, not a tab character.
			columnSeparatorField.setValue("\\t");
			decimalSeparatorField.setValue(".");
			thousandsSeparatorField.setValue("");
			// Selects the third entry of the Date.Format list set in the constructor.
			dateFormatField.setSelectedIndex(2);
			valueDelimiterCheckBox.setSelected(true);
			columnValueDelimiterField.setStringValue("\"");
			escapeCheckBox.setSelected(true);
			escapeCharacterField.setStringValue("\"");
		}
	}

	private void layoutComponents()
	{
		InnerFormPanel middle = new InnerFormPanel();
		FormLayout layout = FormLayout.createEmbeddedDefault(middle);

		final LNScrollPane scroll = LNScrollPane.createForInnerFormPanel(middle);
		decimalSeparatorField.setHorizontalAlignment(SwingConstants.CENTER);
		columnSeparatorField.setHorizontalAlignment(SwingConstants.CENTER);
		thousandsSeparatorField.setHorizontalAlignment(SwingConstants.CENTER);
		getFormLayout().setHideMode(FormLayout.HideMode.REMOVE_NOTHING);
		// Grouping makes selecting one radio button deselect the other.
		LNSwingUtilities.groupRadioButtons(new LNRadioButton[]{defaultSeparatorRadio, customSeparatorRadio});

		layout.add(0, 2, LNLabel.createCaption(DE("Trennzeichen zwischen den Feldern:")), FormLayout.LABEL_WEST);
		layout.add(1, 2, defaultSeparatorRadio);
		layout.add(1, 3, customSeparatorRadio);
		layout.add(2, 3, columnSeparatorField);
		layout.add(0, 4, LNLabel.createCaption(DE("Dezimaltrennzeichen:")), FormLayout.LABEL_WEST);
		layout.add(1, 4, decimalSeparatorField);
		layout.add(0, 5, LNLabel.createCaption(DE("Tausendertrennzeichen")), FormLayout.LABEL_WEST);
		layout.add(1, 5, thousandsSeparatorField);
		layout.add(0, 6, LNLabel.createCaption(DE("Format von Datumswerten:")), FormLayout.LABEL_WEST);
		layout.add(1, 6, 2, 1, dateFormatField);
		layout.add(0, 7, valueDelimiterCheckBox);
		layout.add(1, 7, columnValueDelimiterField);
		layout.add(0, 8, escapeCheckBox);
		layout.add(1, 8, escapeCharacterField);
		// Column 2 takes spare width, and the date format combo spans into it.
		layout.addColumnToFillIfSpaceAvailable(2);
		// Puts the custom radio button directly under the default one, so they read as one choice.
		layout.setVerticalGapBefore(customSeparatorRadio, FormGap.NO_GAP);

		// Put it all together:
		add(0, 0, scroll, FormAlignment.BOTH_FILL);
		// The scroll pane fills the whole tab both ways, so the inner form scrolls instead of
		// being clipped.
		addColToFillIfSpaceAvailable(scroll);
		addRowToFillIfSpaceAvailable(scroll);

		// Without this first call, every dependent field would be visible until the first property
		// change.
		updateVisibility();
	}
}
