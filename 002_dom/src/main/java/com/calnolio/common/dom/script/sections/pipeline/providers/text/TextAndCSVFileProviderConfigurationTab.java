/*
 * Lays out the configuration tab shared by the text and CSV file providers: a source panel on top
 * and a file-format panel below. The widgets are bound to section-model keys: source, decode,
 * useDefaultEncoding, firstDataRow, useDefaultRowSeperator and rowSeperator. One model listener
 * drives the updates. A source change rebuilds the source panel, with the chosen connection
 * element adding its own rows, and applies the HTTP defaults and usability. An encoding toggle
 * syncs the two encoding inputs. Every change refreshes the "show file" link and field visibility.
 * The link builds a provider container from the current settings and opens the file in a dialog.
 */
package com.calnolio.common.dom.script.sections.pipeline.providers.text;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.common.dom.dashboard.elements.AbstractUIRootNode;
import com.calnolio.common.dom.script.elements.connections.FileBasedConnectionElement;
import com.calnolio.common.dom.script.elements.connections.FileSystemConnectionElement;
import com.calnolio.common.dom.script.elements.connections.HTTPConnectionElement;
import com.calnolio.common.dom.script.elements.connections.CalnoLioHTTPConnectionElement;
import com.calnolio.common.dom.script.elements.properties.TableValueElement;
import com.calnolio.common.dom.script.elements.providers.text.CSVTextProviderUtil;
import com.calnolio.common.dom.script.elements.providers.text.TextFileProviderContainer;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineEntryElement;
import com.calnolio.common.dom.script.sections.FileBasedConnectionElementField;
import com.calnolio.common.dom.script.sections.pipeline.providers.ConnectionElementField;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.datawrapper.data.ScriptTable;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.panelwidgets.PanelFormattedNumberField;
import com.calnolio.lisa.panelwidgets.PanelRadioButtonModel;
import com.calnolio.lisa.panelwidgets.PanelStringField;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.field.LNFormattedTextField;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Map;

import javax.swing.SwingConstants;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.base_util.Util;

import calnolio.api.dashboard.context.DashboardContext;
import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.dashboard.fidataaccess.DataProvider;
import calnolio.api.dashboard.systemvariable.SystemVariableInformation;
import calnolio.api.dashboard.systemvariable.SystemVariableType;

import org.jetbrains.annotations.NotNull;

/**
 * Configuration tab for the text and CSV file providers.
 */
public class TextAndCSVFileProviderConfigurationTab extends DOMDPSectionTab {
	private final FormPanel sourcePanel = new FormPanel(UIText.DE("Quelle"), true);
	private final FormPanel formatPanel = new FormPanel(UIText.DE("Dateiformat"), true);

	/**
	 * Combo box over CSVTextProviderUtil.ENCODING_LIST. It shares the model key decode with
	 * decodeTextField, so both always edit the same stored value.
	 */
	private final ListSelectionField encodingField;
	private final PanelStringField decodeTextField;
	private final LNRadioButton defaultEncodingButton = new LNRadioButton(UIText.DE("Standard"));
	private final LNRadioButton customEncodingButton = new LNRadioButton(UIText.DE("Individuell"));

	/**
	 * Only values from 1 upward are accepted, so the first data row is 1-based.
	 */
	private final PanelFormattedNumberField firstDataRowField = new PanelFormattedNumberField(
		LNFormattedTextField.WIDTH_VERY_SMALL_NUMBER_FIELD, 1.0, Double.MAX_VALUE);

	private final LNRadioButton defaultRowSeparatorButton = new LNRadioButton(UIText.DE("Zeilenumbruch"));
	private final LNRadioButton customRowSeparatorButton = new LNRadioButton(UIText.DE("benutzerdefiniert"));
	private final PanelStringField rowSeparatorField;

	/**
	 * Picker for the source connection element. The classes it offers depend on the constructor
	 * flag.
	 */
	private final ConnectionElementField sourceField;
	private final LNHyperlink showFileLink = new LNHyperlink(UIText.DE("Datei anzeigen"));

	private final DOMDPSectionModel sectionModel;
	private final DOMUIContext uiContext;
	/**
	 * The order matters on a source change. The panel is rebuilt first, so the new element's rows
	 * exist before the defaults touch the model, and usability is applied afterwards so it
	 * reflects the new source.
	 */
	private final PropertyChangeListener modelChangeListener = e -> {
		if (Util.equals(e.getPropertyName(), "source")) {
			rebuildSourePanel();
			applyHttpDefaults();
			updateUsability();
		} else if (Util.equals(e.getPropertyName(), "useDefaultEncoding")) {
			syncEncodingFields();
		}

		// Runs for every property change, whatever its name, so the link and field visibility
		// always match the latest model state.
		updateShowFileUsability();
		updateVisibility();
	};
	/**
	 * Opens the file in a dialog using a container built from the tab's current settings.
	 */
	private final ActionListener showFileListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent event) {
			// Pushes pending edits from focused fields into the model first; without this the
			// container would miss the value still being typed.
			LNSwingUtilities.commitChanges(TextAndCSVFileProviderConfigurationTab.this);
			final PipelineEntryElement pee = (PipelineEntryElement) sectionModel.getCurrentNode();
			final TextFileProviderContainer container =
				getResultContainer().createResultContainer(pee, null,
					new DelegatingVariableDataProvider(pee.getScript().getDataProvider()));
			container.setFirstDataRow(new FormattedNumber(1L, 0, false));
			CSVTextProviderUtil.showFileInDialog(pee, uiContext, container);
		}
	};

	/**
	 * Every widget and model is created and the listener registered before buildLayout, because
	 * buildLayout reads the radio selections and the source through the model.
	 */
	public TextAndCSVFileProviderConfigurationTab(final DOMUIContext context, final DOMDPSectionModel validateModel,
											final boolean showCalnoLioHTTP) {
		super(true);

		this.sectionModel = validateModel;
		this.uiContext = context;
		// Free-text alternative to the combo box, for encodings not in the list.
		this.decodeTextField = new PanelStringField(validateModel, "decode", LNFormattedTextField.WIDTH_SMALL_NUMBER_FIELD);

		final PanelComboBoxModel encodingModel = new PanelComboBoxModel(validateModel, "decode");
		encodingModel.setItemList(CSVTextProviderUtil.ENCODING_LIST);
		encodingField = new ListSelectionField(encodingModel);
		encodingField.activate();

		// Both radio models are bound to the same boolean key; each button counts as selected when
		// the stored value equals its Boolean constant, so TRUE selects "default" and FALSE
		// selects "custom".
		final PanelRadioButtonModel defaultEncodingModel = new PanelRadioButtonModel(validateModel,
			"useDefaultEncoding", Boolean.TRUE);
		defaultEncodingButton.setModel(defaultEncodingModel);
		final PanelRadioButtonModel customEncodingModel = new PanelRadioButtonModel(validateModel,
			"useDefaultEncoding", Boolean.FALSE);
		customEncodingButton.setModel(customEncodingModel);

		// Same pairing as the encoding buttons, for line-break versus custom row separation on the
		// key useDefaultRowSeperator.
		final PanelRadioButtonModel defaultRowSeparatorModel = new PanelRadioButtonModel(validateModel,
			"useDefaultRowSeperator", Boolean.TRUE);
		defaultRowSeparatorButton.setModel(defaultRowSeparatorModel);
		final PanelRadioButtonModel customRowSeparatorModel = new PanelRadioButtonModel(validateModel,
			"useDefaultRowSeperator", Boolean.FALSE);
		customRowSeparatorButton.setModel(customRowSeparatorModel);

		firstDataRowField.setModelAndKey(validateModel, "firstDataRow");
		this.rowSeparatorField = new PanelStringField(validateModel, "rowSeperator",
			LNFormattedTextField.WIDTH_VERY_SMALL_NUMBER_FIELD);

		// true adds CalnoLioHTTPConnectionElement to the file system and HTTP sources offered.
		if (showCalnoLioHTTP) {
			this.sourceField = new FileBasedConnectionElementField(context, validateModel, "source",
				FileSystemConnectionElement.class, HTTPConnectionElement.class,
				CalnoLioHTTPConnectionElement.class);
		} else {
			this.sourceField = new FileBasedConnectionElementField(context, validateModel, "source",
				FileSystemConnectionElement.class, HTTPConnectionElement.class);
		}
		this.showFileLink.addActionListener(showFileListener);

		validateModel.getPropertyChangeFacade().addPropertyChangeListener(modelChangeListener);

		buildLayout();
	}

	@NotNull
	@Override
	public Symbol getSymbol() {
		return Symbol.NIL;
	}

	@Override
	public Data getTabName() {
		return UIText.DE("Konfiguration");
	}

	/**
	 * updateShowFileUsability checks isUsable(), so the link is refreshed whenever the tab is
	 * enabled or disabled.
	 */
	@Override
	public void setUsable(boolean usable) {
		super.setUsable(usable);
		updateShowFileUsability();
	}

	@Override
	protected Data getTooltip() {
		return Text.NIL;
	}

	@Override
	protected void kill() {

	}

	/**
	 * Reads the model value under "container". Any other type there makes the cast throw
	 * ClassCastException.
	 */
	private TextFileProviderContainer getResultContainer() {
		return (TextFileProviderContainer) sectionModel.get("container");
	}

	/**
	 * Builds the nested panels once and then sets their initial visibility and usability. Later
	 * changes only update these widgets, except for the source panel, which is rebuilt.
	 */
	private void buildLayout() {
		customRowSeparatorButton.setMinimumHeightLike(rowSeparatorField);
		rowSeparatorField.setHorizontalAlignment(SwingConstants.CENTER);

		// Grouping makes each pair mutually exclusive on screen.
		LNSwingUtilities.groupRadioButtons(new LNRadioButton[]{defaultRowSeparatorButton, customRowSeparatorButton});
		LNSwingUtilities.groupRadioButtons(new LNRadioButton[]{defaultEncodingButton, customEncodingButton});

		final InnerFormPanel separationPanel = new InnerFormPanel();
		final FormLayout flContainer = FormLayout.createEmbeddedDefault(separationPanel);
		flContainer.add(0, 0, customRowSeparatorButton);
		flContainer.add(1, 0, rowSeparatorField);
		// When hidden components leave a row empty, that row is removed instead of keeping its
		// height.
		flContainer.setHideMode(FormLayout.HideMode.REMOVE_EMPTY_ROWS);

		final InnerFormPanel rowSeparatorPanel = new InnerFormPanel();
		final VerticalFormFlowLayout separationFlowLayout = VerticalFormFlowLayout.createForRadioButtons(rowSeparatorPanel);
		separationFlowLayout.addRow(defaultRowSeparatorButton);
		separationFlowLayout.addRow(separationPanel);

		// Each button takes the height of the input beside it, so the rows keep their height when
		// that input is hidden.
		defaultEncodingButton.setMinimumHeightLike(encodingField);
		customEncodingButton.setMinimumHeightLike(decodeTextField);

		final InnerFormPanel decodePanel = new InnerFormPanel();
		final FormLayout decodePanelLayout = FormLayout.createEmbeddedDefault(decodePanel);
		decodePanelLayout.add(0, 0, defaultEncodingButton);
		decodePanelLayout.add(1, 0, encodingField);
		decodePanelLayout.add(0, 1, customEncodingButton);
		decodePanelLayout.add(1, 1, decodeTextField);
		decodePanelLayout.setVerticalGapBefore(customEncodingButton, FormGap.GAP_BETWEEN_TOOL_BAR_BUTTONS);

		// In the format grid, captions sit in column 0 and controls in column 1, with the encoding
		// and first-row controls spanning two columns.
		final FormLayout flFormatPanel = FormLayout.createDefault(formatPanel);
		flFormatPanel.add(0, 0, LNLabel.createCaption(UIText.DE("Zeichensatzkodierung:")), FormLayout.NORTHWEST);
		flFormatPanel.add(1, 0, 2, 1, decodePanel, FormLayout.WEST);
		flFormatPanel.add(0, 1, LNLabel.createCaption(UIText.DE("Erste einzulesende Zeile:")), FormLayout.LABEL_WEST);
		flFormatPanel.add(1, 1, 2, 1, firstDataRowField, FormLayout.WEST);
		flFormatPanel.add(0, 2, LNLabel.createCaption(UIText.DE("Trennzeichen zwischen den Zeilen:")),
			FormLayout.NORTHWEST);
		flFormatPanel.add(1, 2, rowSeparatorPanel, FormLayout.HORIZONTAL_FILL);

		add(0, 0, sourcePanel, FormLayout.BOTH_FILL);
		add(0, 1, formatPanel, FormLayout.BOTH_FILL);
		// Only the format panel grows, and it may shrink to 50 in both directions, so the source
		// panel keeps its preferred size.
		addColToFillIfSpaceAvailable(formatPanel);
		setColToCrunchIfNecessary(formatPanel, 50);
		addRowToFillIfSpaceAvailable(formatPanel);
		setRowToCrunchIfNecessary(formatPanel, 50);

		// Applies the initial state, since the model listener only reacts to later changes.
		rebuildSourePanel();
		updateVisibility();
		updateUsability();
	}

	/**
	 * Rebuilds the source panel from scratch because the rows depend on the selected element. Row
	 * 0 holds the source picker. The element fills rows from 1 and returns the next free row,
	 * where the link goes. With no source selected the link lands on row 1; if the element returns
	 * 4, it lands on row 4.
	 */
	private void rebuildSourePanel() {
		sourcePanel.removeAll();
		final FormLayout layout = FormLayout.createDefault(sourcePanel);
		layout.add(0, 0, LNLabel.createCaption(UIText.DE("Quelle:")), FormLayout.LABEL_WEST);
		layout.add(1, 0, sourceField, FormLayout.WEST);
		int row = 1;
		// The source value must be a FileBasedConnectionElement or null, or the cast fails.
		FileBasedConnectionElement selected = (FileBasedConnectionElement) sectionModel.get("source");
		if (selected != null) {
			row = selected.fillSourcePanel(layout, row, sectionModel);
		}
		layout.add(0, row, showFileLink, FormLayout.WEST);
		layout.addColumnToFillIfSpaceAvailable(1);
		layout.setColumnToCrunchIfNecessary(1, 20);
		layout.setRowToCrunchIfNecessary(1, 20);
	}

	/**
	 * Only the input that belongs to the selected radio button is visible: the combo box under
	 * default encoding, the text field under custom encoding, and the separator field under a
	 * custom separator.
	 */
	private void updateVisibility() {
		rowSeparatorField.setVisible(customRowSeparatorButton.isSelected());
		encodingField.setVisible(defaultEncodingButton.isSelected());
		decodeTextField.setVisible(customEncodingButton.isSelected());
	}

	private void updateUsability() {
		// A CalnoLioHTTPConnectionElement source fixes the format, so all format controls are
		// disabled; the custom separator and decode text fields are not switched here.
		boolean usable = !(sectionModel.get("source") instanceof CalnoLioHTTPConnectionElement);
		defaultEncodingButton.setUsable(usable);
		encodingField.setUsable(usable);
		customEncodingButton.setUsable(usable);
		firstDataRowField.setUsable(usable);
		defaultRowSeparatorButton.setUsable(usable);
		customRowSeparatorButton.setUsable(usable);
	}

	/**
	 * For a CalnoLioHTTPConnectionElement source this forces standard encoding with the first list
	 * entry, line-break row separation and first data row 3; any other source resets the first
	 * data row to 1.
	 */
	private void applyHttpDefaults() {
		if (sectionModel.get("source") instanceof CalnoLioHTTPConnectionElement) {
			defaultEncodingButton.setSelected(true);
			customEncodingButton.setSelected(false);
			defaultRowSeparatorButton.setSelected(true);
			sectionModel.set("firstDataRow", new FormattedNumber(3L, 0, false));
			customRowSeparatorButton.setSelected(false);
			// Index 0 is the first entry of ENCODING_LIST. It is written through the shared decode
			// key.
			encodingField.setSelectedIndex(0);
		} else {
			sectionModel.set("firstDataRow", new FormattedNumber(1L, 0, false));
		}
	}

	/**
	 * If the custom encoding is selected, the free-text field is cleared; if standard is selected
	 * with a non-list value, the combo box is set to the first list entry; a stored list value is
	 * kept.
	 */
	private void syncEncodingFields() {
		if (!defaultEncodingButton.isSelected()) {
			decodeTextField.setValue("");
		} else if (!Arrays.asList(CSVTextProviderUtil.ENCODING_LIST).contains(sectionModel.get("decode"))) {
			encodingField.setSelectedIndex(0);
		}
	}

	/**
	 * Builds a throwaway container with null arguments only to ask isValid(). The link is enabled
	 * only when the tab is usable and the current settings form a valid container.
	 */
	private void updateShowFileUsability() {
		showFileLink.setUsable(isUsable() &&
			getResultContainer().createResultContainer((PipelineEntryElement) sectionModel.getCurrentNode(), null, null).isValid());
	}

	/**
	 * Wraps the script's data provider for the preview container. Reads, listener calls and
	 * lifecycle calls are forwarded unchanged. setValue, setVariableValue and setScriptTable throw
	 * UnsupportedOperationException, so the preview can read variables but any write through this
	 * provider fails.
	 */
	private static class DelegatingVariableDataProvider implements DOMVariableDataProvider {
		private final DOMVariableDataProvider delegate;

		DelegatingVariableDataProvider(DOMVariableDataProvider delegate) {
			this.delegate = delegate;
		}

		@Override
		public void setValue(UUID uuid, Data data) {
			throw new UnsupportedOperationException("Not meant to be called");
		}

		@Override
		public Data getValue(UUID uuid) {
			return delegate.getValue(uuid);
		}

		@Override
		public Object getVariableValue(DashboardDataKey dashboardDataKey) {
			return delegate.getVariableValue(dashboardDataKey);
		}

		public void setVariableValue(DashboardDataKey dashboardDataKey, Object value) {
			throw new UnsupportedOperationException("snh - not implemented yet: setVariableValue");
		}

		@Override
		public void addDataProviderListener(UUID uuid, DataProvider.DataProviderListener dataProviderListener) {
			delegate.addDataProviderListener(uuid, dataProviderListener);
		}

		@Override
		public void removeDataProviderListener(UUID uuid, DataProvider.DataProviderListener dataProviderListener) {
			delegate.removeDataProviderListener(uuid, dataProviderListener);
		}

		@Override
		public Object getCollection(DashboardDataKey dashboardDataKey) {
			return delegate.getCollection(dashboardDataKey);
		}

		@Override
		public void setScriptTable(UUID uuid, ScriptTable scriptTable) {
			throw new UnsupportedOperationException("Not meant to be called");
		}

		@Override
		public void setValidationCacheState(ValidationCacheState validationCacheState) {
			delegate.setValidationCacheState(validationCacheState);
		}

		@NotNull
		@Override
		public ScriptTable getScriptTable(UUID uuid) {
			// This call does not forward to the delegate. It looks the variable up in the root
			// node and casts it to TableValueElement, so a UUID naming any other element type
			// throws ClassCastException.
			return ((TableValueElement) getUIRootNode().getVariable(uuid)).getValue();
		}

		@Override
		public void fireModelChanged(UUID uuid, Object oldValue) {
			delegate.fireModelChanged(uuid, oldValue);
		}

		@Override
		public UUID getLNVariableUUIDfor(String s) {
			return delegate.getLNVariableUUIDfor(s);
		}

		@Override
		public Map<UUID, Object> getValues() {
			return delegate.getValues();
		}

		@Override
		public void initSystemVariableValue(SystemVariableType systemVariableType, Object o) {
			delegate.initSystemVariableValue(systemVariableType, o);
		}

		@Override
		public boolean containsLNVariable(String s) {
			return delegate.containsLNVariable(s);
		}

		@Override
		public String getName(UUID uuid) {
			return delegate.getName(uuid);
		}

		@Override
		public SystemVariableInformation getSystemVariableInformation() {
			return delegate.getSystemVariableInformation();
		}

		@Override
		public AbstractUIRootNode getUIRootNode() {
			return delegate.getUIRootNode();
		}

		@Override
		public void setExecutionPropertiesMap(Map<String, Object> executionProperties) {
			delegate.setExecutionPropertiesMap(executionProperties);
		}

		@Override
		public void disableValueChangeHandler(boolean disable) {
			delegate.disableValueChangeHandler(disable);
		}

		@Override
		public void enableValueChangeHandler() {
			delegate.enableValueChangeHandler();
		}

		@Override
		public void scriptExecutionFinishedSuccessfully() {
			delegate.scriptExecutionFinishedSuccessfully();
		}

		@Override
		public void shutdown() {
			delegate.shutdown();
		}

		@Override
		public void dashboardContextActivated(DashboardContext dashboardContext) {
			delegate.dashboardContextActivated(dashboardContext);
		}

		@Override
		public void dashboardContextDeactivated(DashboardContext dashboardContext) {
			delegate.dashboardContextDeactivated(dashboardContext);
		}

		@Override
		public void addPersistentDataProviderListener(DashboardDataKey dataKey,
			DataProvider.DataProviderListener dataProviderListener) {
			delegate.addPersistentDataProviderListener(dataKey, dataProviderListener);
		}

		@Override
		public void clearListeners() {
			delegate.clearListeners();
		}
	}
}
