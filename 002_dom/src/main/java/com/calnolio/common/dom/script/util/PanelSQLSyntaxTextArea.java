/*
 * Edits a section's main statement and its per-variable condition statements in one tabbed editor,
 * storing every edit back into a detail-panel section model. The main statement lives under
 * textPropertyKey and gets the first tab. Conditions live in a map under conditionsPropertyKey,
 * keyed by boolean value element, and each entry gets its own tab. The add-condition link opens a
 * menu of the script's boolean elements, and picking one adds an empty map entry and a new current
 * tab. A condition tab's popup offers a delete action that removes both the entry and the tab.
 * areasByElementId and tabModel are changed together so that each area in one is also in the
 * other.
 */
package com.calnolio.common.dom.script.util;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMNodeTitleFactory;
import com.calnolio.common.dom.script.elements.Script;
import com.calnolio.common.dom.script.elements.connections.ConnectionElement;
import com.calnolio.common.dom.script.elements.properties.FieldValueElement;
import com.calnolio.common.dom.script.sections.pipeline.providers.ProviderMode;
import com.calnolio.lisa.connections.test.TestFrameCallback;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.useraction.AbstractUserAction;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;
import com.calnolio.lisa.widgets.tabbedpane.DefaultLNTabbedPaneModel;
import com.calnolio.lisa.widgets.tabbedpane.LNTabbedPane;
import com.calnolio.lisa.widgets.tabbedpane.PopupManager;
import com.calnolio.lisa.widgets.textarea.EventListener;
import com.calnolio.lisa.widgets.textarea.SyntaxTextArea;
import com.calnolio.lisa.widgets.textarea.SyntaxTextAreaPopupController;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_data.text.NameData;
import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;
import ln.ui_x.XWindow;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PanelSQLSyntaxTextArea extends InnerFormPanel {

    /**
     * Map key and tab identifier for the main statement's area. Condition areas use the encoded
     * element ID instead, and the tab popup compares against this key so that the main tab never
     * offers a delete action.
     */
    private static final String STANDARD_KEY = "Standard";

    /**
     * Keys are STANDARD_KEY or an encoded element UUID. The LinkedHashMap iterates in insertion
     * order, which is the order in which addArea appended the tabs.
     */
    private final Map<String, SyntaxTextArea> areasByElementId = new LinkedHashMap<>();
    private final DefaultLNTabbedPaneModel tabModel = new DefaultLNTabbedPaneModel();
    private final LNTabbedPane tabbedPane = new LNTabbedPane(tabModel);
    private final LNHyperlink addConditionLink = new LNHyperlink();

    private final DOMUIContext uiContext;
    private final DOMDPSectionModel sectionModel;
    private final XWindow window;
    private final ProviderMode providerMode;
    private final String textPropertyKey;
    private final String conditionsPropertyKey;

    public PanelSQLSyntaxTextArea(DOMUIContext uiContext, DOMDPSectionModel sectionModel,
                                  ProviderMode providerMode,
                                  @Nullable AdditionalActionProvider additionalActionProvider, UIText addLinkText,
                                  String textPropertyKey, String conditionsPropertyKey) {
        this.uiContext = uiContext;
        this.sectionModel = sectionModel;
        // May be null; it is passed unchanged to every SyntaxTextArea that createArea builds.
        this.window = uiContext.getCurrentDOMSection().getXWindowOrNull();
        this.providerMode = providerMode;
        this.textPropertyKey = textPropertyKey;
        this.conditionsPropertyKey = conditionsPropertyKey;
        addConditionLink.setText(addLinkText);
        // Once the layout is built, loadAreas fills tabModel with the main tab followed by one tab
        // per stored condition.
        buildLayout(additionalActionProvider);
        loadAreas();
    }

    /**
     * Deactivates every area before dropping it, then empties both the map and the tab model so
     * they stay in step.
     */
    public void destroyTabs() {
        for (SyntaxTextArea area : areasByElementId.values()) {
            area.deactivate();
        }
        areasByElementId.clear();
        tabModel.removeAllTabs();
    }

    public TestFrameCallback.QueryFrameUpdateCallback createQueryCallback() {
        // The current tab is captured when the callback is created, so query results land in that
        // area even if the user switches tabs afterwards.
        final SyntaxTextArea currentArea = (SyntaxTextArea) tabModel.getCurrentTab();
        return currentArea::setText;
    }

    public String getCurrentSelectedStatement() {
        // Relies on a current tab existing; after construction there is at least the main tab,
        // until destroyTabs removes all tabs.
        SyntaxTextArea area = (SyntaxTextArea) tabModel.getCurrentTab();
        return area.getText();
    }

    /**
     * Providers and transformers keep their connection under "connectionElement", tasks under "connection".
     */
    public ConnectionElement getConnectionElement() {
        // The "connectionElement" entry takes precedence, and "connection" is read only when it is
        // null; if neither is set the result is null.
        final Object connection = sectionModel.get("connectionElement");
        return (ConnectionElement) (connection != null ? connection : sectionModel.get("connection"));
    }

    private Map<FieldValueElement, String> getConditions() {
        // Returns the model's own map object, so puts and removes on it change the stored value
        // directly; callers then call set or firePropertyChange so that the change is announced.
        return (Map<FieldValueElement, String>) sectionModel.get(conditionsPropertyKey);
    }

    private void loadAreas() {
        // The main tab is always added first; conditions follow in the map's iteration order, and
        // none is made current here.
        addArea(null, (String) sectionModel.get(textPropertyKey), false);
        Map<FieldValueElement, String> conditions = getConditions();
        for (Map.Entry<FieldValueElement, String> entry : conditions.entrySet()) {
            addArea(entry.getKey(), entry.getValue(), false);
        }
    }

    private void addArea(@Nullable FieldValueElement element, String value, boolean setAsCurrent) {
        // With a null element the id is "Standard" and the title is a fixed label; otherwise the
        // id is the encoded element UUID and the title is the element's toString().
        String id = element == null ? STANDARD_KEY : element.getElementID().encode();
        Data tabTitle = element == null ? UIText.DE("Standard") : Text.safeValueOf(element.toString());
        SyntaxTextArea area = createArea(window, element, value);
        // This id is the string that the tab popup later hands to DeleteAreaAction, which decodes
        // it back to a UUID for removeArea.
        areasByElementId.put(id, area);
        tabModel.addTab(area, tabTitle);

        if (setAsCurrent) {
            tabModel.setCurrentTab(area);
        }
    }

    /**
     * Undoes BooleanVariableAction. It removes the entry from the live map and sets the property
     * again, then removes the tab and deactivates the area. The element is found by UUID in the
     * current DOM section, and its ID is encoded again to find the area, so encode and fromString
     * must round-trip.
     */
    private void removeArea(@NotNull UUID elementId) {
        Map<FieldValueElement, String> conditions = getConditions();
        FieldValueElement element = (FieldValueElement) uiContext.getCurrentDOMSection().findNode(elementId);
        conditions.remove(element);
        sectionModel.set(conditionsPropertyKey, conditions);

        SyntaxTextArea area = areasByElementId.remove(element.getElementID().encode());
        tabModel.removeTab(area);
        area.deactivate();
    }

    private void buildLayout(@Nullable AdditionalActionProvider additionalActionProvider) {

        // Looks up the map key of the current tab. The main tab, or a tab not found in the map,
        // gets no menu (null); a condition tab gets a single delete action carrying its key.
        tabbedPane.setPopupMenuController(new LNTabbedPane.PopupMenuController() {
            public UserActionList getUserActionList(LNTabbedPane tabbedPane) {
                UserActionList actionList = new UserActionList();
                SyntaxTextArea currentArea = (SyntaxTextArea) tabbedPane.getCurrentTab();
                for (Map.Entry<String, SyntaxTextArea> entry : areasByElementId.entrySet()) {
                    if (entry.getValue().equals(currentArea)) {
                        if (entry.getKey().equals(STANDARD_KEY)) {
                            return null;
                        } else {
                            actionList.add(new DeleteAreaAction(uiContext, entry.getKey()));
                            return actionList;
                        }
                    }
                }
                return null;
            }
        });

        InnerFormPanel buttonsPanel = new InnerFormPanel();
        HorizontalFormFlowLayout buttonLayout = HorizontalFormFlowLayout.createEmbeddedDefault(buttonsPanel);
        // Any extra actions from the provider are shown as hyperlinks in one horizontal row, ahead
        // of the add-condition link.
        List<AbstractUserAction> userActions = additionalActionProvider == null ? Collections.emptyList()
                                                       : additionalActionProvider.getAdditionalActions(uiContext, this);
        for (AbstractUserAction action : userActions) {
            buttonLayout.addColumn(action.createHyperLink());
        }
        buttonLayout.addColumn(addConditionLink);

        // The tabbed pane sits in row 0 and fills in both directions, with the button row below
        // it; row 0 and column 0 take any spare space, and row 0 is the row that gives way when
        // space is short.
        FormLayout layout = FormLayout.createEmbeddedDefault(this);
        layout.add(0, 0, tabbedPane, FormLayout.BOTH_FILL);
        layout.add(0, 1, buttonsPanel);
        layout.addRowToFillIfSpaceAvailable(0);
        layout.addColumnToFillIfSpaceAvailable(0);
        layout.setRowToCrunchIfNecessary(0, 20);

        // popupActionListener is declared further down, but field initializers run before the
        // constructor body, so it is already set when buildLayout runs.
        addConditionLink.addActionListener(popupActionListener);
    }

    /**
     * The title joins the simple node title with the area identifier, and the URL joins the
     * recursive node title with it; for an identifier "Standard" and a title "T" this gives
     * "T.Standard". The text is set before the change listener is added, so the initial value is
     * not written back to the model.
     */
    private SyntaxTextArea createArea(XWindow window, @Nullable FieldValueElement element, String value) {
        SyntaxTextArea textArea = new SyntaxTextArea(providerMode.getSyntaxTextAreaType(), window);
        String areaIdentifier = element != null ? element.toString() : STANDARD_KEY;
        AbstractDOMNode currentNode = sectionModel.getCurrentNode();
        NameData sectionName = uiContext.getCurrentDOMSection().getSectionName();
        String webPageTitle = DOMNodeTitleFactory.getSimpleDOMNodeTitle(DisplayDataFormatContextManager.toDisplayString(sectionName), currentNode);
        webPageTitle = concatPath(webPageTitle, areaIdentifier);
        textArea.setMediaDocumentTitle(TextBlock.safeValueOf(webPageTitle));

        String url = DOMNodeTitleFactory.getDOMNodeTitleRecursive(
                DisplayDataFormatContextManager.toDisplayString(sectionName), currentNode);
        url = concatPath(url, areaIdentifier);
        textArea.setMediaDocumentURL(url);
        textArea.setPopupController(new SyntaxTextAreaPopupController(uiContext, textArea));
        textArea.setText(value);
        textArea.addEventListener(new StatementChangeListener(sectionModel, element, textArea));
        textArea.activate();
        return textArea;
    }

    private String concatPath(String s1, String s2) {
        // No escaping: for "a.b" and "c" the result is "a.b.c", so the parts cannot be told apart
        // again.
        return s1 + '.' + s2;
    }

    /**
     * Supplies extra actions for the button row; it receives the panel itself, for example to read
     * the current statement or the connection element.
     */
    public interface AdditionalActionProvider {
        List<AbstractUserAction> getAdditionalActions(DOMUIContext uiContext, PanelSQLSyntaxTextArea target);
    }

    private class DeleteAreaAction extends AbstractUserAction {

        /**
         * The encoded element UUID that is the area's key in areasByElementId.
         */
        private final String areaId;

        private DeleteAreaAction(DOMUIContext uiContext, @NotNull String areaId) {
            super(uiContext, UIText.DE("Löschen"), Symbol.DELETE_16);
            this.areaId = areaId;
        }

        protected void execute(ActionEvent e) {
            PanelSQLSyntaxTextArea.this.removeArea(UUID.fromString(areaId));
        }
    }

    /**
     * Writes one area's text back to the model on each event; a null element marks the main area.
     */
    private class StatementChangeListener implements EventListener {

        @Nullable private final FieldValueElement element;
        @NotNull  private final DOMDPSectionModel  sectionModel;
        @NotNull  private final SyntaxTextArea     area;

        private StatementChangeListener(@NotNull DOMDPSectionModel sectionModel, @Nullable FieldValueElement element, @NotNull SyntaxTextArea area) {
            this.sectionModel = sectionModel;
            this.element = element;
            this.area = area;
        }

        public void eventHappened() {
            if (element != null) {
                storeElementStatement();
            } else {
                storeGlobalStatement();
            }
        }

        private void storeElementStatement() {
            // The map is changed in place, so a plain set would hand the model the same object;
            // the change is announced explicitly with firePropertyChange instead.
            Map<FieldValueElement, String> conditions = getConditions();
            // Reads the text of the area this listener belongs to.
            conditions.put(element, area.getText());
            sectionModel.firePropertyChange(conditionsPropertyKey);
        }

        private void storeGlobalStatement() {
            // The main statement is a plain string property, so set replaces it directly.
            sectionModel.set(textPropertyKey, area.getText());
        }
    }

    /**
     * Reacts only to the add-condition link. The menu starts with a label filled from the "%1 %2
     * %1" template, giving "--- label ---", then a separator, then one action per boolean element
     * of the current root, which is cast to Script. The popup opens just below the link, offset by
     * the link's height.
     */
    private final ActionListener popupActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == addConditionLink) {
                UserActionList actionList = new UserActionList();
                actionList.addLabel(
                        UIText.textGlobal("%1 %2 %1").param("%1", Text.valueOf("---")).param("%2",
                                                              UIText.DE("Globale Wahr/Falsch-Variablen")).build());
                actionList.addSeparator();
                for (FieldValueElement valueElement : ((Script) uiContext.getCurrentDOMSection().getCurrentDOMRoot())
                        .getAllBooleanElements()) {
                    actionList.add(new BooleanVariableAction(PanelSQLSyntaxTextArea.this.uiContext, valueElement));
                }
                PopupManager
                        .showPopup(actionList, addConditionLink, 0, addConditionLink.getHeight(), false);
            }
        }
    };

    /**
     * Adds a condition tab for one boolean element, or shows an error dialog if that element
     * already has a condition.
     */
    private class BooleanVariableAction extends AbstractUserAction {

        private final FieldValueElement element;

        private BooleanVariableAction(UIContext uiContext, FieldValueElement element) {
            super(uiContext, Text.safeValueOf(element.toString()), element.getSymbol());
            this.element = element;
        }

        protected void execute(ActionEvent e) {
            Map<FieldValueElement, String> conditions = getConditions();
            // Without a conditions map nothing is added and no tab is created.
            if (conditions == null) {
                return;
            }
            // The map allows one statement per element, so a second request for the same element
            // is rejected instead of overwriting the existing one.
            if (conditions.containsKey(element)) {
                LNOptionPane.showErrorMessage(getUIContext().getXWindow(), addConditionLink.getTextAsData(),
                                              UIText.textDE("Es wurde bereits eine bedingte Abfrage auf Basis der globalen Variable '%1' hinzugefügt!")
                                                      .param("%1", Text.valueOf(element.toString())).build());
                return;
            }
            // A new condition starts empty, and its tab becomes the current tab so that the user
            // can type right away.
            String value = "";
            conditions.put(element, value);
            sectionModel.set(conditionsPropertyKey, conditions);
            addArea(element, value, true);
        }
    }
}
