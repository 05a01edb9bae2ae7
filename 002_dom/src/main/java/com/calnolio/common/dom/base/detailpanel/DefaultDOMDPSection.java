/*
 * Builds the detail panel for one DOM node and keeps it in step with the panel model. It stacks a
 * general panel above a tab pane. The general panel has a type row, an optional name row and an
 * optional ID row. The tab pane stays hidden until a tab is added. Whenever tabs are added or
 * removed, the last selected tab is reselected; that choice is remembered per element in a static
 * map that kill writes. Property listeners on the model prefill the identifier from the name or
 * label, and gate whether the name field is usable. The nested StringFieldModel maps per-language
 * labels stored in the model onto the localizable name field.
 */
package com.calnolio.common.dom.base.detailpanel;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.common.dom.base.node.DOMLanguage;
import com.calnolio.common.dom.dashboard.sections.NoDetailsDOMDPSectionTab;
import com.calnolio.common.dom.taskmanagement.elements.TaskManagement;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.lisa.applicationframe.section.detailpanel.HelpDetailPanelTitleComponent;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.locale.Localizable;
import com.calnolio.lisa.locale.UILocaleManager;
import com.calnolio.lisa.panelwidgets.AbstractLocalizableFieldModel;
import com.calnolio.lisa.panelwidgets.LocalizableStringField;
import com.calnolio.lisa.panelwidgets.PanelLabel;
import com.calnolio.lisa.panelwidgets.PanelStringField;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;
import com.calnolio.lisa.widgets.tabbedpane.DefaultLNTabbedPaneModel;
import com.calnolio.lisa.widgets.tabbedpane.LNTabbedPane;

import java.awt.Component;
import java.awt.Container;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.base_util.StringUtil;
import ln.base_util.Util;

import org.jetbrains.annotations.Nullable;

/**
 * General part of a DOM detail panel, consisting of the name and type fields,
 * along with a tabbed panel containing any specific content tabs.
 *
 * Sub classes add tabs with {@link #addTab(DOMDPSectionTab)}
 * or {@link #insertTab(int, DOMDPSectionTab)}.
 */
public class DefaultDOMDPSection extends AbstractDOMDPSection implements Localizable {
	/**
	 * Shared by all instances. The outer key is the section-config class name from getTabMemory,
	 * the inner key is the element ID, and the value is the class of the tab that was current when
	 * kill ran.
	 */
	private static Map<String, Map<UUID, Class<? extends Container>>> tabMemory =
			new HashMap<String, Map<UUID, Class<? extends Container>>>();

	private final FormPanel generalPanel;
	private final InnerFormPanel generalInnerPanel;
	private final FormLayout generalLayout;
	private final DefaultLNTabbedPaneModel tabModel;
	private final LNTabbedPane tabPane;
	private final InnerFormPanel typeInnerPanel ;
	private final HorizontalFormFlowLayout typeLayout;
	private final DOMUIContext uiContext;
	private final DOMGUIController.Mode mode;
	private final JComponent titleComponent;
	/**
	 * Next free row of generalLayout. addTypePanel and every addGeneralPanelRow take this value
	 * and then increment it, so rows appear in the order of the calls.
	 */
	private int generalRowIndex = 0;
	private final HelpDetailPanelTitleComponent helpTitleComponent;
	private HelpID helpID;
	/**
	 * Assigned only on the default localizable-name path of addNamePanel; with any other name
	 * option it stays null.
	 */
	private LocalizableStringField nameField;
	private final FormLayout.ColumnWidthController columnWidthController = new FormLayout.ColumnWidthController();
	/**
	 * Read by shouldSetUsable for the name field; it becomes false when the model value under
	 * nameUsableKey is true.
	 */
	private boolean nameUsable = true;
	private String nameUsableKey;

	public DefaultDOMDPSection(DOMUIContext uiContext, DOMDPSectionModel model, DOMGUIController.Mode mode, DOMGUIController.Options ... options) {
		this(uiContext, model, null, mode, options);
	}


	/**
	 * Creates a new detail panel
	 *
	 * @param uiContext   The application's UI context
	 * @param model       The detail panel model
	 * @param helpID helpID to display if there is an help icon in the details panel. If helpID is null no help icon will
	 *                    be shown
	 * @param mode The edit mode
	 * @param options to customize the detail panel
	 */
	public DefaultDOMDPSection(DOMUIContext uiContext, DOMDPSectionModel model, @Nullable HelpID helpID, DOMGUIController.Mode mode, DOMGUIController.Options ... options) {
		super(uiContext, model, mode);
		this.generalPanel = new FormPanel(UIText.DE("Allgemein"), true, this);
		this.generalLayout = FormLayout.createEmbeddedDefault(generalInnerPanel = new InnerFormPanel());
		// The pane is hidden just below and made visible again only by addTab or insertTab, so a
		// section without tabs shows only the general panel.
		this.tabPane = new LNTabbedPane(tabModel = new DefaultLNTabbedPaneModel(), 1);
		this.typeLayout = HorizontalFormFlowLayout.createEmbeddedDefault(typeInnerPanel = new InnerFormPanel());
		this.uiContext = uiContext;
		this.mode = mode;
		this.helpTitleComponent = new HelpDetailPanelTitleComponent(uiContext);
		// Runs before titleComponent is assigned, but it only needs helpTitleComponent, which was
		// created on the line above.
		updateHelpID(helpID);
		this.titleComponent = helpTitleComponent.getJComponent();
		UILocaleManager.getInstance().addLocalizableWeakReference(this);
		tabPane.setVisible(false);
		generalLayout.addColumnToFillIfSpaceAvailable(1);
		InnerFormPanel detailPanelInner = new InnerFormPanel();
		FormLayout detailPanelLayout = FormLayout.createEmbeddedDefault(detailPanelInner);
		// HIDE_TOP_PANEL only keeps the general panel out of the layout; its rows are still built
		// further down.
		if (!Arrays.asList(options).contains(DOMGUIController.Options.HIDE_TOP_PANEL)) {
			detailPanelLayout.add(0, 1, generalPanel, FormLayout.BOTH_FILL);
		}
		detailPanelLayout.add(0, 2, tabPane, FormLayout.BOTH_FILL);
		detailPanelLayout.addColumnToFillIfSpaceAvailable(0);
		// The tab pane sits in the last row (row 2), so it takes any extra vertical space.
		detailPanelLayout.setLastRowToFillIfSpaceAvailable(1.0);
		addRow(detailPanelInner, true);
		// The type row is added first, so it takes general row 0 and the name row takes row 1; the
		// ID row comes last because addIdPanel runs at the end of the constructor.
		addTypePanel(model);
		addNamePanel(model, options);
		if (mode.isDPSection()) {
			generalPanel.enableToggling("DOMDefaultGeneralPanel");
			// If both EMPTY_DESCRIPTION_PANEL and HIDE_DESCRIPTION_PANEL are given, the empty
			// placeholder tab wins because it is checked first.
			if (Arrays.asList(options).contains(DOMGUIController.Options.EMPTY_DESCRIPTION_PANEL)) {
				addTab(new NoDetailsDOMDPSectionTab(UIName.DE("Beschreibung")));
			}
			else if (!Arrays.asList(options).contains(DOMGUIController.Options.HIDE_DESCRIPTION_PANEL)) {
				addTab(new DOMDescriptionDPSectionTab(uiContext, model));
			}
			// The usages tab is added in every DP-section mode, whatever the description options
			// are.
			ElementUsagesDPSectionTab.createAndAddTab(this, uiContext, model.getCurrentNode(), false);
			updateGeneralTitle();
		}
		if (enableScrollbarsInGeneralPanel()) {
			// Inside the scroll pane the inner panel keeps its own preferred width instead of
			// being stretched or squeezed to the viewport width.
			generalInnerPanel.setScrollableTracksViewPortWidth(false);
			LNScrollPane scroll = LNScrollPane.create(generalInnerPanel);
			scroll.setUsableCallback(this);
			generalPanel.getFormLayout().add(0, 0, scroll, FormAlignment.BOTH_FILL);
			generalPanel.addColToFillIfSpaceAvailable(scroll);
			generalPanel.addRowToFillIfSpaceAvailable(scroll);
		}
		else {
			// Without scrolling, the inner panel fills horizontally and its column may be crunched
			// when space runs short.
			generalPanel.add(0, 0, generalInnerPanel, FormLayout.HORIZONTAL_FILL);
			generalPanel.addColToFillIfSpaceAvailable(generalInnerPanel);
			generalPanel.setColToCrunchIfNecessary(generalInnerPanel, 40);
		}
		// The ID row is shown only for nodes that use unique identifiers and only when
		// HIDE_ID_PANEL is not set.
		if(model.getCurrentNode().usesUniqueIdentifiers() && !Arrays.asList(options).contains(DOMGUIController.Options.HIDE_ID_PANEL)) {
			addIdPanel();
		}
	}

	/**
	 * Builds the ID row: a bold prefix label and an editable field bound to keyIdentifier. It then
	 * registers keyListener so that edits to the name or labels can prefill an empty identifier.
	 */
	private void addIdPanel() {
		final PanelStringField idField = new PanelStringField(getDPSectionModel(), "keyIdentifier");
		InnerFormPanel idPanel = new InnerFormPanel();
		FormLayout layout = FormLayout.createEmbeddedDefault(idPanel);
		String idPrefix = getDPSectionModel().getCurrentNode().getIdentifierPrefix();
		LNLabel prefixLabel = new LNLabel(Text.safeValueOf(idPrefix));
		prefixLabel.setFont(LookAndFeel.FONT_STANDARD_BOLD);
		layout.add(0, 0, prefixLabel);
		layout.add(1, 0, idField, FormAlignment.HORIZONTAL_FILL);
		layout.addColumnToFillIfSpaceAvailable(idField);
		// The minor gap is added only when there is a prefix, so an empty prefix leaves no space
		// before the field.
		if(!StringUtil.isEmpty(idPrefix)) {
			layout.setHorizontalGapBefore(idField, FormGap.MINOR_GAP);
		}
		layout.setVerticalGapBefore(idField, FormGap.NO_GAP);
		addGeneralPanelRow(LNLabel.createCaption(UIText.DE("ID:")), FormAlignment.NORTHWEST, idPanel, FormAlignment.HORIZONTAL_FILL);
		getDPSectionModel().getPropertyChangeFacade().addPropertyChangeListener("keyElementName", keyListener);
		getDPSectionModel().getPropertyChangeFacade().addPropertyChangeListener("keyAttributeMap", keyListener);
	}

	/**
	 * Copies into keyIdentifier only while it is still empty, so an identifier already entered is
	 * never overwritten. For example, with an empty ID, current language "de" and a new attribute
	 * map {"label": {"de": "Kunde"}}, the ID becomes "Kunde".
	 */
	private final PropertyChangeListener keyListener = event -> {
		if (event.getPropertyName().equals("keyElementName")) {
			if (StringUtil.isEmpty((String) getDPSectionModel().get("keyIdentifier"))) {
				getDPSectionModel().set("keyIdentifier", event.getNewValue());
			}
		}
		else if (event.getPropertyName().equals("keyAttributeMap")) {
			if(StringUtil.isEmpty((String) getDPSectionModel().get("keyIdentifier"))) {
				Map<String, Map<String, String>> attributeMap = (Map<String, Map<String, String>>) event.getNewValue();
				// If there is no "label" entry, or no label for the selected language, the
				// identifier stays empty.
				if(attributeMap.containsKey("label") && attributeMap.get("label") != null ) {
					Map<String, String> attributeNamesPerLanguage = attributeMap.get("label");
					DOMLanguage currentLanguage = getUiContext().getCurrentDOMSection().getCurrentDOMRoot().getSelectedLanguage();
					if(attributeNamesPerLanguage.get(currentLanguage.getID()) != null) {
						getDPSectionModel().set("keyIdentifier", attributeNamesPerLanguage.get(currentLanguage.getID()));
					}
				}
			}
		} else if (event.getPropertyName().equals("keyUseReferenceName")) {
			updateNameUsable();
		}
	};

	public static HelpID getHelpID(DOMUIContext uiContext, HelpID taxonomyHelpID, HelpID dataHelpID) {
		// Chooses the taxonomy help when the current DOM root is a Taxonomy, and the data help for
		// any other root.
		return uiContext.getCurrentDOMSection().getCurrentDOMRoot() instanceof Taxonomy ? taxonomyHelpID : dataHelpID;
	};

	public static HelpID getHelpID(DOMUIContext uiContext, HelpID taxonomyHelpID, HelpID processHelpID, HelpID tasksHelpID) {
		AbstractDOMRootNode domRoot = uiContext.getCurrentDOMSection().getCurrentDOMRoot();
		// Checked in order: Taxonomy gives taxonomyHelpID, TaskManagement gives processHelpID, and
		// any other root gives tasksHelpID.
		return domRoot instanceof Taxonomy ? taxonomyHelpID : domRoot instanceof TaskManagement ? processHelpID : tasksHelpID;
	};

	@Override
	public final @Nullable HelpID getHelpID() {
		return helpID;
	}

	@Override
	public boolean shouldSetUsable(Usable usable, boolean isUsed) {
		// The title component is always allowed to change usability, whatever isUsed is.
		if (usable == titleComponent) {
			return true;
		}
		else {
			if (Util.equals(usable, nameField)) {
				// The name field becomes usable only when it is asked for and nameUsable also
				// allows it.
				return isUsed && nameUsable;
			}
			else {
				return super.shouldSetUsable(usable, isUsed);
			}
		}
	}

	@Override
	public void kill() {
		super.kill();
		// Remembers the current tab's class under this element's ID so that restoreCurrentTab can
		// reselect it later. This happens, and the tabs are killed, only in DP-section mode and
		// only when a tab is selected.
		if (tabModel.getCurrentTab() != null && mode.isDPSection()) {
			getTabMemory(uiContext).put(getDPSectionModel().getCurrentNode().getElementID(), tabModel.getCurrentTab().getClass());
			for (int i=0; i<tabModel.getTabCount(); i++) {
				((DOMDPSectionTab) tabModel.getTabAt(i)).kill();
			}
		}
	}

	@Override
	public void requestFocus() {
		// Focuses the first visible, focusable Usable in the general rows, such as the name field;
		// if none is found, focus falls back to the superclass behaviour.
		for (Component component : generalInnerPanel.getComponents()) {
			if (component.isVisible() && component.isFocusable() && component instanceof Usable) {
				component.requestFocus();
				return;
			}
		}
		super.requestFocus();
	}

	/**
	 * Updates the help id. The help icon is not shown, if there is no helpID
	 *
	 * @param helpID {@link HelpID} to display if there is an help icon in the details panel. If helpID is null no help icon will
	 *                    be shown
	 */
	protected final void updateHelpID(@Nullable HelpID helpID) {
		this.helpID = helpID;
		// Tells the title component that the help ID changed, so it can show or hide its help
		// icon.
		helpTitleComponent.currentHelpIDHolderChanged(this);
	}

	/**
	 * Inserts a tab at the specified position.
	 */
	protected final void insertTab(int index, DOMDPSectionTab tab) {
		// Each insert runs restoreCurrentTab, so the selection can move as tabs arrive. If a
		// remembered tab class appears later, it becomes selected once its tab is added.
		tabPane.setVisible(true);
		tab.setTabbedPaneModel(tabModel);
		tabModel.insertTab(index, tab, tab.getTabName(), tab.getSymbol(), tab.getTooltip());
		updateGeneralTitle();
		restoreCurrentTab();
	}

	/**
	 * Adds a new detail panel tab as the last tab.
	 */
	protected final void addTab(DOMDPSectionTab tab) {
		// The tab gets the shared model before it is added, then the remembered or first tab is
		// reselected.
		tabPane.setVisible(true);
		tab.setTabbedPaneModel(tabModel);
		tabModel.addTab(tab, tab.getTabName(), tab.getSymbol(), tab.getTooltip());
		updateGeneralTitle();
		restoreCurrentTab();
	}

	protected final void removeTab(DOMDPSectionTab tab) {
		// The pane stays visible after removal; the selection is recomputed from the tab memory.
		tabModel.removeTab(tab);
		restoreCurrentTab();
	}

	protected final void addGeneralPanelRow(LNLabel keyLabel, FormAlignment labelAlignment, JComponent component, FormAlignment componentAlignment) {
		// The label goes in column 0 and the component spans columns 1 and 2, on the same row.
		generalLayout.add(0, generalRowIndex, keyLabel, labelAlignment);
		generalLayout.add(1, generalRowIndex++, 2, 1, component, componentAlignment);
	}

	protected final void addGeneralPanelRow(int column, JComponent component, FormAlignment alignment) {
		// The component spans three columns starting at the given column, on a row of its own.
		generalLayout.add(column, generalRowIndex++, 3, 1, component, alignment);
	}

	protected final void addGeneralPanelRow(JComponent component, FormAlignment alignment) {
		addGeneralPanelRow(0, component, alignment);
	}

	/**
	 * Only an exact class match is selected; a subclass of tabClass does not match, and with no
	 * match the selection stays as it is.
	 */
	protected void setCurrentTab(Class<? extends DOMDPSectionTab> tabClass) {
		for (int i=0; i<tabModel.getTabCount(); i++) {
			Container tab = tabModel.getTabAt(i);
			if (tab.getClass().equals(tabClass)) {
				tabModel.setCurrentTab(tab);
				break;
			}
		}
	}

	protected final void setHideMode(FormLayout.HideMode dpSecHideMode) {
		generalLayout.setHideMode(dpSecHideMode);
	}

	protected void addComponentNextToTypeLabel(JComponent component, FormAlignment formAlignment) {
		typeLayout.addFillableColumn(component, formAlignment);
	}

	protected FormLayout.ColumnWidthController getColumnWidthController() {
		return columnWidthController;
	}


	/**
	 * A non-null key applies the model's current value right away and then listens for later
	 * changes; a null key is only stored.
	 */
	protected void setNameFieldNotUsableKey(String key) {
		this.nameUsableKey = key;
		if (nameUsableKey != null) {
			updateNameUsable();
			getDPSectionModel().getPropertyChangeFacade().addPropertyChangeListener(nameUsableKey, keyListener);
		}
	}

	/**
	 * Indicates if a scroll pane should be added so that a vertical scrollbar appears if this {@link DefaultDOMDPSection} grows too large.
	 * It is added only in the general panel. To disable this function, override this method to return false.
	 *
	 * @return true if scrollbar should be added
	 */
	protected boolean enableScrollbarsInGeneralPanel() {
		return true;
	}

	/**
	 * Adds a panel for editing the element's name and for choosing the language of display.
	 */
	private void addNamePanel(DOMDPSectionModel model, DOMGUIController.Options[] options) {
		List<DOMGUIController.Options> optionList = Arrays.asList(options);
		// Allows at most one option whose flag is set; this check runs only when assertions are
		// enabled.
		assert optionList.stream().mapToInt(o -> o != null && o.getFlag() ? 1 : 0).sum() <= 1 : "more than one name option selected!";
		if (!optionList.contains(DOMGUIController.Options.HIDE_NAME_PANEL)) {
			// NO_LOCALIZABLE_NAME gives a plain editable text field,
			// NO_LOCALIZABLE_NAME_NOT_USABLE gives a read-only label, and any other case gives the
			// localizable field.
			if (optionList.contains(DOMGUIController.Options.NO_LOCALIZABLE_NAME)) {
				PanelStringField nameField = new PanelStringField(model, "keyElementName", StringField.WIDTH_LARGE_TEXT_FIELD);
				nameField.setUsable(true);
				addGeneralPanelRow(LNLabel.createCaption(UIText.DE("Name:")), FormAlignment.LABEL_WEST, nameField, FormAlignment.HORIZONTAL_FILL);
			}
			else if (optionList.contains(DOMGUIController.Options.NO_LOCALIZABLE_NAME_NOT_USABLE)) {
				PanelLabel panelLabel = new PanelLabel(model, "keyElementName");
				addGeneralPanelRow(LNLabel.createCaption(UIText.DE("Name:")), FormAlignment.LABEL_WEST, panelLabel, FormAlignment.HORIZONTAL_FILL);
			}
			else {
				// The field shares columnWidthController with the section, and activate is called
				// so that it follows later model changes.
				this.nameField = new LocalizableStringField(new StringFieldModel(model, "keyElementName"), columnWidthController);
				nameField.setUsable(true);
				nameField.activate();
				addGeneralPanelRow(LNLabel.createCaption(UIText.DE("Name:")), FormAlignment.LABEL_WEST, nameField, FormAlignment.HORIZONTAL_FILL);
			}
		}
	}

	private static Map<UUID, Class<? extends Container>> getTabMemory(DOMUIContext context) {
		// Sections with the same section-config class share one memory map, so a remembered tab
		// carries over between them for the same element ID.
		String key =  context.getCurrentDOMSection().getSectionConfig().getClass().getName();
		return tabMemory.computeIfAbsent(key, k -> new HashMap<>());
	}

	private void updateGeneralTitle() {
		generalPanel.setTitle(UIName.DE("Allgemein"));
	}

	/**
	 * The type row holds, in order, the bold type label filling the space, typeInnerPanel (which
	 * addComponentNextToTypeLabel fills) and the help title component aligned east.
	 */
	private void addTypePanel(DOMDPSectionModel model) {
		PanelLabel typeLabel = new PanelLabel(model, "keyElementType");
		typeLabel.setFont(LookAndFeel.FONT_STANDARD_BOLD);
		InnerFormPanel typePanel = new InnerFormPanel();
		HorizontalFormFlowLayout flowLayout = HorizontalFormFlowLayout.createEmbeddedDefault(typePanel);
		flowLayout.addFillableColumn(typeLabel);
		flowLayout.addColumn(typeInnerPanel);
		flowLayout.addColumn(titleComponent, FormAlignment.EAST);
		generalLayout.add(0, generalRowIndex, LNLabel.createCaption(UIText.DE("Typ:")), FormAlignment.WEST);
		generalLayout.add(1, generalRowIndex++, typePanel, FormAlignment.HORIZONTAL_FILL);
	}

	private void restoreCurrentTab() {
		// With a remembered class the first matching tab is selected, and with no match the
		// selection is left as it is. With nothing remembered, tab 0 is selected.
		Class<? extends Container> clazz = getTabMemory(uiContext).get(getDPSectionModel().getCurrentNode().getElementID());
		if (clazz != null) {
			for (int i=0; i<tabModel.getTabCount(); i++) {
				Container tab = tabModel.getTabAt(i);
				if (tab.getClass().equals(clazz)) {
					tabModel.setCurrentTab(tab);
					break;
				}
			}
		}
		else {
			tabModel.setCurrentTab(tabModel.getTabAt(0));
		}
	}

	private void updateNameUsable() {
		// A model value of true means the name is not usable; a null value leaves both nameUsable
		// and the field unchanged.
		Boolean nameUsableByKey = (Boolean) getDPSectionModel().get(nameUsableKey);
		if (nameUsableByKey != null) {
			nameUsable = !nameUsableByKey;
			nameField.setUsable(nameUsable);
		}
	}


	/**
	 * Adapts per-language names for LocalizableStringField. Attribute keys are the language IDs
	 * from keyAvailableLanguages, and values live in the model's keyAttributeMap under "label", as
	 * language ID mapped to text.
	 */
	protected static class StringFieldModel extends AbstractLocalizableFieldModel<String> {

		private final List<String> attributeKeys = new ArrayList<>();
		private final DOMDPSectionModel model;
		private final PropertyChangeListener languageListener = event -> refreshLanguages();

		StringFieldModel(DOMDPSectionModel model, String elementNameKey) {
			super(model, elementNameKey);
			this.model = model;
			// The keys are filled once here; they follow later language changes only between
			// activate and deactivate.
			refreshLanguages();
		}

		private void refreshLanguages() {
			// Clearing first drops the IDs of languages that were removed, instead of adding to
			// the old list.
			attributeKeys.clear();
			List<DOMLanguage> langs = (List<DOMLanguage>) model.getValue("keyAvailableLanguages");
			for (DOMLanguage language : langs) {
				attributeKeys.add(language.getID());
			}
		}

		public void activate() {
			model.getPropertyChangeFacade().addPropertyChangeListener("keyAvailableLanguages", languageListener);
		}

		public void deactivate() {
			model.getPropertyChangeFacade().removePropertyChangeListener("keyAvailableLanguages", languageListener);
		}

		@Override
		public List<String> getAttributeKeys() {
			return attributeKeys;
		}

		@Override
		public Object getAttribute(String languageID) {
			// Returns the DOMLanguage whose ID equals languageID, or null when none does.
			List<DOMLanguage> languages = (List<DOMLanguage>) model.get("keyAvailableLanguages");
			try {
				for (DOMLanguage language : languages) {
					if (language.getID().equals(languageID)) {
						return language;
					}
				}
			} catch (UnsupportedOperationException e) {
				throw toUnsupported(e);
			}
			return null;
		}

		@Override
		public boolean isAttributeEditable(String languageID) {
			return true;
		}

		public boolean isElementNameEditable() {
			return true;
		}

		public String getCurrentAttributeKey() {
			throw new UnsupportedOperationException("snh - not implemented yet: getCurrentAttributeKey");
		}

		public String getAttributeValueMapKey() {
			return "keyAttributeMap";
		}

		@Override
		public String getAttributeValue(String languageID) {
			Map<String, Map<String, String>> attributeMap = getAttributeMap();
			try {
				// Returns null when the map holds no "label" entry, and otherwise the label for
				// that language, which may itself be null.
				if (attributeMap.get(getLabelMapKey()) == null) {
					return null;
				} else {
					return attributeMap.get(getLabelMapKey()).get(languageID);
				}
			} catch (UnsupportedOperationException e) {
				throw toUnsupported(e);
			}
		}

		@Override
		public boolean setAttributeValue(String languageID, String newValue) {
			// Both the outer map and the label map are copied before the change, so the map the
			// model holds is not altered in place. On a write, the model receives a new map and
			// the method returns true.
			Map<String, Map<String, String>> attributeMap = new HashMap<>(getAttributeMap());
			Map<String, String> labels;
			if (attributeMap.get(getLabelMapKey()) == null) {
				labels = new HashMap<>();
			} else {
				labels = new HashMap<>(attributeMap.get(getLabelMapKey()));
			}
			try {
				if (!attributeMap.containsKey(languageID) || !Util.equals(attributeMap.get(languageID), newValue)) {
					labels.put(languageID, newValue);
					attributeMap.put(getLabelMapKey(), labels);
					model.set(getAttributeValueMapKey(), attributeMap);
					return true;
				} else {
					return false;
				}
			} catch (UnsupportedOperationException e) {
				throw toUnsupported(e);
			}
		}

		private Map<String, Map<String, String>> getAttributeMap() {
			return (Map<String, Map<String, String>>) model.get(getAttributeValueMapKey());
		}

		String getLabelMapKey() {
			return "label";
		}

		private static UnsupportedOperationException toUnsupported(UnsupportedOperationException e) {
			return e;
		}
	}
}
