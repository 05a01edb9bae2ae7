/*
 * Builds the CSV column format tab, a form whose radio buttons, checkboxes, text fields and format
 * lists each read and write one key of the shared section model. After the controls are bound, one
 * listener is registered for seven keys. Any change to those keys recomputes which controls are
 * visible, and a change to "fileTargetType" also recomputes which are usable. When the target is
 * an HTTP connection element, most controls are disabled and fixed values are pushed into them.
 * buildLayout runs both updates once at construction and again through a one-shot hierarchy
 * listener the first time the tab is shown.
 */
package com.calnolio.common.dom.script.sections.pipeline.transformers.csv;

import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.common.dom.script.elements.connections.CalnoLioHTTPConnectionElement;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.panelwidgets.PanelCheckBoxModel;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.panelwidgets.PanelRadioButtonModel;
import com.calnolio.lisa.panelwidgets.PanelStringField;
import com.calnolio.lisa.util.csv.DateFormat;
import com.calnolio.lisa.util.csv.TimeFormat;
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

import java.awt.Dimension;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingConstants;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;

public class CSVTransformerColumnFormatTab extends DOMDPSectionTab {

	private final InnerFormPanel contentPanel = new InnerFormPanel();
	private final LNRadioButton defaultSeparatorButton = new LNRadioButton(UIText.DE("Standard ( , )"));
	private final LNRadioButton customSeparatorButton = new LNRadioButton(UIText.DE("benutzerdefiniert"));
	private final PanelStringField userColumnSeparatorField;
	private final PanelStringField decimalSeparatorField;
	private final PanelCheckBox thousandsGroupCheckBox = new PanelCheckBox(UIText.DE("Tausendertrennzeichen"));
	private final PanelStringField thousandsGroupMarkerField;
	private final ListSelectionField dateFormatField;
	private final ListSelectionField timeFormatField;
	private final PanelCheckBox columnValueDelimiterCheckBox = new PanelCheckBox(UIText.DE("Spalteninhaltsbegrenzer"));
	private final LNRadioButton defaultDelimiterButton = new LNRadioButton(UIText.DE("Standard ( \" )"));
	private final LNRadioButton customDelimiterButton = new LNRadioButton(UIText.DE("benutzerdefiniert"));
	private final PanelStringField columnValueDelimiterField;
	private final LNRadioButton stringColumnsOnlyButton = new LNRadioButton(UIText.DE("nur Spalten mit Zeichenketten"));
	private final LNRadioButton allColumnsButton = new LNRadioButton(UIText.DE("alle Spalten"));
	private final PanelCheckBox escapeCharacterCheckBox = new PanelCheckBox(UIText.DE("Escape-Zeichen:"));
	private final LNRadioButton defaultEscapeButton = new LNRadioButton(UIText.DE("Standard ( \" )"));
	private final LNRadioButton customEscapeButton = new LNRadioButton(UIText.DE("benutzerdefiniert"));
	private final PanelStringField escapeCharacterField;

	private final DOMDPSectionModel sectionModel;

	/**
	 * Visibility is recomputed on every registered property change, including "fileTargetType".
	 * Usability, and possibly the HTTP defaults, run only for "fileTargetType".
	 */
	private final PropertyChangeListener propertyListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// fileTargetType changes are necessary
			// to update usability
			if (Util.equals(evt.getPropertyName(), "fileTargetType")) {
				updateUsability();
			}

			updateFieldVisibility();
		}
	};

	public CSVTransformerColumnFormatTab(DOMDPSectionModel sectionModel) {
		super();

		this.sectionModel = sectionModel;
		// Each radio pair shares one key, and each button stands for one Boolean value. Here the
		// default button means TRUE, but for the delimiter and escape pairs below the default
		// button means FALSE on the "custom..." key.
		defaultSeparatorButton.setModel(new PanelRadioButtonModel(sectionModel, "useDefaultColumnSeparator", Boolean.TRUE));
		customSeparatorButton.setModel(new PanelRadioButtonModel(sectionModel, "useDefaultColumnSeparator", Boolean.FALSE));
		userColumnSeparatorField = new PanelStringField(sectionModel, "userDefinedColumnSeparator", LNFormattedTextField.WIDTH_VERY_SMALL_NUMBER_FIELD);
		decimalSeparatorField = new PanelStringField(sectionModel, "decimalSeparator", LNFormattedTextField.WIDTH_VERY_SMALL_NUMBER_FIELD);
		// The checkbox writes TRUE when checked and FALSE when unchecked, which are the values
		// updateFieldVisibility casts to Boolean.
		thousandsGroupCheckBox.setModel(new PanelCheckBoxModel(sectionModel, "useThousandsGroupMarker", Boolean.TRUE, Boolean.FALSE));
		thousandsGroupMarkerField = new PanelStringField(sectionModel, "thousandsGroupMarker");
		// The list holds every DateFormat constant in enum order, so a list index equals that
		// constant's position in DateFormat.values().
		PanelComboBoxModel panelDateFormatModel = new PanelComboBoxModel(sectionModel, "dateFormat");
		panelDateFormatModel.setItemList(DateFormat.values());
		dateFormatField = new ListSelectionField(panelDateFormatModel);
		dateFormatField.activate();
		PanelComboBoxModel panelTimeFormatModel = new PanelComboBoxModel(sectionModel, "timeFormat");
		panelTimeFormatModel.setItemList(TimeFormat.values());
		timeFormatField = new ListSelectionField(panelTimeFormatModel);
		timeFormatField.activate();
		columnValueDelimiterCheckBox.setModel(new PanelCheckBoxModel(sectionModel, "useColumnValueDelimiter", Boolean.TRUE, Boolean.FALSE));
		defaultDelimiterButton.setModel(new PanelRadioButtonModel(sectionModel, "customColumnValueDelimiter", Boolean.FALSE));
		customDelimiterButton.setModel(new PanelRadioButtonModel(sectionModel, "customColumnValueDelimiter", Boolean.TRUE));
		columnValueDelimiterField = new PanelStringField(sectionModel, "columnValueDelimiter", LNFormattedTextField.WIDTH_VERY_SMALL_NUMBER_FIELD);
		stringColumnsOnlyButton.setModel(new PanelRadioButtonModel(sectionModel, "useSeparatorOnlyForStringColumns", Boolean.TRUE));
		allColumnsButton.setModel(new PanelRadioButtonModel(sectionModel, "useSeparatorOnlyForStringColumns", Boolean.FALSE));
		escapeCharacterCheckBox.setModel(new PanelCheckBoxModel(sectionModel, "useEscapeCharacter", Boolean.TRUE, Boolean.FALSE));
		defaultEscapeButton.setModel(new PanelRadioButtonModel(sectionModel, "customEscapeCharacter", Boolean.FALSE));
		customEscapeButton.setModel(new PanelRadioButtonModel(sectionModel, "customEscapeCharacter", Boolean.TRUE));
		escapeCharacterField = new PanelStringField(sectionModel, "escapeCharacter", LNFormattedTextField.WIDTH_VERY_SMALL_NUMBER_FIELD);
		// The listener is registered before buildLayout runs the first updates, so changes made
		// from then on are tracked.
		registerPropertyListeners(sectionModel);

		buildLayout();
	}

	@Override
	public Data getTabName() {
		return UIName.DE("Spaltenformat");
	}

	@Override
	@NotNull
	public Symbol getSymbol() {
		// The tab has no symbol of its own and reports NIL.
		return Symbol.NIL;
	}

	@Override
	protected Data getTooltip() {
		// The tooltip is the tab name.
		return getTabName();
	}

	@Override
	protected void kill() {}

	/**
	 * Register listeners to update usability and visibility on specific property changes.
	 */
	private void registerPropertyListeners(DOMDPSectionModel sectionModel) {
		// Only these seven keys trigger a refresh. A control that depends on any other key is only
		// updated at construction or on first display.
		sectionModel.getPropertyChangeFacade().addPropertyChangeListener("useThousandsGroupMarker", propertyListener);
		sectionModel.getPropertyChangeFacade().addPropertyChangeListener("useDefaultColumnSeparator", propertyListener);
		sectionModel.getPropertyChangeFacade().addPropertyChangeListener("useColumnValueDelimiter", propertyListener);
		sectionModel.getPropertyChangeFacade().addPropertyChangeListener("customColumnValueDelimiter", propertyListener);
		sectionModel.getPropertyChangeFacade().addPropertyChangeListener("useEscapeCharacter", propertyListener);
		sectionModel.getPropertyChangeFacade().addPropertyChangeListener("customEscapeCharacter", propertyListener);
		sectionModel.getPropertyChangeFacade().addPropertyChangeListener("fileTargetType", propertyListener);
	}

	private void updateFieldVisibility() {
		// Each key read here must hold a non-null Boolean, because unboxing null throws
		// NullPointerException. For example, if useColumnValueDelimiter is false, both delimiter
		// buttons, both column-scope buttons and the delimiter field are hidden whatever
		// customColumnValueDelimiter holds. The delimiter field appears only when both keys are
		// true.
		userColumnSeparatorField.setVisible(!(Boolean) sectionModel.get("useDefaultColumnSeparator"));
		thousandsGroupMarkerField.setVisible((Boolean) sectionModel.get("useThousandsGroupMarker"));
		defaultDelimiterButton.setVisible((Boolean) sectionModel.get("useColumnValueDelimiter"));
		customDelimiterButton.setVisible((Boolean) sectionModel.get("useColumnValueDelimiter"));
		columnValueDelimiterField.setVisible((Boolean) sectionModel.get("customColumnValueDelimiter") && (Boolean) sectionModel.get("useColumnValueDelimiter"));
		stringColumnsOnlyButton.setVisible((Boolean) sectionModel.get("useColumnValueDelimiter"));
		allColumnsButton.setVisible((Boolean) sectionModel.get("useColumnValueDelimiter"));
		defaultEscapeButton.setVisible((Boolean) sectionModel.get("useEscapeCharacter"));
		customEscapeButton.setVisible((Boolean) sectionModel.get("useEscapeCharacter"));
		escapeCharacterField.setVisible((Boolean) sectionModel.get("customEscapeCharacter") && (Boolean) sectionModel.get("useEscapeCharacter"));
	}

	private void updateUsability() {
		// This is true only for an instance of CalnoLioHTTPConnectionElement. A null or any other
		// target value gives false and makes the listed controls usable again.
		boolean urlPost = sectionModel.get("fileTargetType") instanceof CalnoLioHTTPConnectionElement;

		defaultSeparatorButton.setUsable(!urlPost);
		customSeparatorButton.setUsable(!urlPost);
		decimalSeparatorField.setUsable(!urlPost);
		thousandsGroupCheckBox.setUsable(!urlPost);
		dateFormatField.setUsable(!urlPost);
		timeFormatField.setUsable(!urlPost);
		columnValueDelimiterCheckBox.setUsable(!urlPost);
		defaultDelimiterButton.setUsable(!urlPost);
		customDelimiterButton.setUsable(!urlPost);
		columnValueDelimiterCheckBox.setUsable(!urlPost);
		defaultEscapeButton.setUsable(!urlPost);
		customEscapeButton.setUsable(!urlPost);
		escapeCharacterField.setUsable(!urlPost);
		escapeCharacterCheckBox.setUsable(!urlPost);

		// Every HTTP update overwrites the current choices with the fixed values. Switching back
		// to another target makes the controls usable but does not restore the earlier values.
		if (urlPost) {
			applyHttpConnectionDefaults();
		}
	}

	/**
	 * Applies default settings for http connections.
	 */
	private void applyHttpConnectionDefaults() {
		// Both radio buttons are set explicitly, not just the custom one. The separator string is
		// a two-character Java literal, a backslash followed by t, not a single tab character.
		defaultSeparatorButton.setSelected(false);
		customSeparatorButton.setSelected(true);
		userColumnSeparatorField.setValue("\\t");

		thousandsGroupCheckBox.setSelected(false);

		// These indices refer to positions in DateFormat.values() and TimeFormat.values(), the
		// item lists set in the constructor. Reordering those enums changes which format is chosen
		// here.
		dateFormatField.setSelectedIndex(4);
		timeFormatField.setSelectedIndex(1);

		defaultDelimiterButton.setSelected(true);
		columnValueDelimiterCheckBox.setSelected(false);
		escapeCharacterCheckBox.setSelected(false);
		defaultEscapeButton.setSelected(true);
		// The escape character is cleared and the decimal separator is set to a dot, while the
		// escape checkbox above is unchecked.
		escapeCharacterField.setValue("");
		decimalSeparatorField.setValue(".");
	}

	/**
	 * Builds the layout of the panel
	 */
	private void buildLayout() {
		// The single-character fields centre their text.
		userColumnSeparatorField.setHorizontalAlignment(SwingConstants.CENTER);
		decimalSeparatorField.setHorizontalAlignment(SwingConstants.CENTER);
		thousandsGroupMarkerField.setHorizontalAlignment(SwingConstants.CENTER);
		columnValueDelimiterField.setHorizontalAlignment(SwingConstants.CENTER);
		escapeCharacterField.setHorizontalAlignment(SwingConstants.CENTER);

		// A zero minimum width with a minimum height taken from a preferred height keeps these
		// checkbox and radio rows from shrinking below that height.
		thousandsGroupCheckBox.setMinimumSize(new Dimension(0, thousandsGroupMarkerField.getPreferredSize().height));
		columnValueDelimiterCheckBox.setMinimumSize(new Dimension(0, columnValueDelimiterField.getPreferredSize().height));
		customSeparatorButton.setMinimumSize(new Dimension(0, userColumnSeparatorField.getPreferredSize().height));
		customDelimiterButton.setMinimumSize(new Dimension(0, customDelimiterButton.getPreferredSize().height));
		customEscapeButton.setMinimumSize(new Dimension(0, customEscapeButton.getPreferredSize().height));

		// Grouping makes each pair mutually exclusive in the UI, in line with the shared model key
		// each pair writes.
		LNSwingUtilities.groupRadioButtons(defaultSeparatorButton, customSeparatorButton);
		LNSwingUtilities.groupRadioButtons(defaultDelimiterButton, customDelimiterButton);
		LNSwingUtilities.groupRadioButtons(stringColumnsOnlyButton, allColumnsButton);
		LNSwingUtilities.groupRadioButtons(defaultEscapeButton, customEscapeButton);

		// Main panel
		FormLayout layout = FormLayout.createEmbeddedDefault(contentPanel);

		// Layout for the separator button group
		final InnerFormPanel userSeparatorPanel = new InnerFormPanel();

		FormLayout userSeparatorLayout = FormLayout.createEmbeddedDefault(userSeparatorPanel);
		userSeparatorLayout.add(0, 0, defaultSeparatorButton);
		userSeparatorLayout.add(0, 1, customSeparatorButton);
		userSeparatorLayout.add(1, 1, userColumnSeparatorField);
		userSeparatorLayout.setHideMode(FormLayout.HideMode.REMOVE_NOTHING);

		// Rows start at 4, and the mix of y++ and ++y places them as follows: separator row 4,
		// decimal separator row 6, thousands marker row 7, date row 8, time row 9, delimiter
		// options rows 10 and 11, column scope row 12, escape options rows 13 and 14.
		int y = 4;
		layout.add(0, y, LNLabel.createCaption(UIText.DE("Trennzeichen zwischen den Spalten:")), FormLayout.LABEL_WEST);
		layout.add(1, y++, 4, 1, userSeparatorPanel);
		layout.add(0, ++y, LNLabel.createCaption(UIText.DE("Dezimaltrennzeichen:")), FormLayout.LABEL_WEST);
		layout.add(1, y++, 4, 1, decimalSeparatorField);
		layout.add(0, y, thousandsGroupCheckBox);
		layout.add(1, y++, 4, 1, thousandsGroupMarkerField);
		layout.add(0, y, LNLabel.createCaption(UIText.DE("Format von Datumswerten:")), FormLayout.LABEL_WEST);
		layout.add(1, y++, dateFormatField, FormLayout.WEST);
		layout.add(0, y, LNLabel.createCaption(UIText.DE("Format von Zeitwerten:")), FormLayout.LABEL_WEST);
		layout.add(1, y, timeFormatField, FormLayout.WEST);
		// An empty panel in column 3 of the time row sits in the column that is later set to take
		// spare width.
		layout.add(3, y++, new InnerFormPanel());
		layout.add(0, y, columnValueDelimiterCheckBox);
		layout.add(1, y++, defaultDelimiterButton);
		layout.add(1, y, customDelimiterButton);
		layout.add(2, y++, 4, 1, columnValueDelimiterField);

		InnerFormPanel stringColumnsOnlyStringPanelOptions = new InnerFormPanel();
		FormLayout stringColumnsOnlyStringPanelOptionsLayout = FormLayout.createEmbeddedDefault(stringColumnsOnlyStringPanelOptions);
		stringColumnsOnlyStringPanelOptionsLayout.add(0, 0, 3, 1, stringColumnsOnlyButton);
		stringColumnsOnlyStringPanelOptionsLayout.add(0, 1, 3, 1, allColumnsButton);
		// A block gap before the first column indents the column-scope buttons relative to the
		// delimiter buttons above them.
		stringColumnsOnlyStringPanelOptionsLayout.setHorizontalGapBefore(0, FormGap.BLOCK_GAP);

		layout.add(1, y++, stringColumnsOnlyStringPanelOptions);
		layout.add(0, y, escapeCharacterCheckBox);
		layout.add(1, y++, defaultEscapeButton);
		layout.add(1, y, customEscapeButton);
		layout.add(2, y++, 4, 1, escapeCharacterField);
		layout.addColumnToFillIfSpaceAvailable(3);

		// Scroll panel
		InnerFormPanel basePanel = new InnerFormPanel();
		FormLayout baseLayout = FormLayout.createEmbeddedDefault(basePanel);
		baseLayout.add(0, 1, contentPanel);
		// The content panel sits in row 1 of the base panel, and column 0 takes any spare width.
		baseLayout.addColumnToFillIfSpaceAvailable(0);

		LNScrollPane scrollPane = LNScrollPane.createForInnerFormPanel(basePanel);

		this.add(0, 0, scrollPane, FormAlignment.BOTH_FILL);

		this.addColToFillIfSpaceAvailable(scrollPane);
		this.addRowToFillIfSpaceAvailable(scrollPane);

		// The first sync sets visibility and usability from the model values present at
		// construction, before any property change has fired.
		updateFieldVisibility();
		updateUsability();

		addHierarchyListener(new HierarchyListener() {
			@Override
			public void hierarchyChanged(HierarchyEvent e) {
				// This reacts only when the showing state changes and the component is now
				// showing. Then it resyncs with model values that may have been set after
				// construction without firing the registered keys.
				if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) > 0 &&
					e.getComponent() != null && e.getComponent().isShowing()) {
					updateFieldVisibility();
					updateUsability();

					// The listener removes itself after the first display, so later showings rely
					// only on the property listener.
					removeHierarchyListener(this);
				}
			}
		});
	}
}
