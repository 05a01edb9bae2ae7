/*
 * Builds a configuration tab with a multilingual checkbox and a language list editor above a
 * tabbed pane that holds one caption-and-description editor per language. Both controls are bound
 * to the section model keys "propertyIsMultiLingual" and "propertySelectedLanguage", and the
 * listeners on those keys run once at registration and again on every change. Toggling the flag
 * shows or hides the language editor. Changing the selection clears the tabbed pane and re-adds a
 * language-neutral tab plus one tab per selected language, reusing cached panels and keeping the
 * previously current language selected.
 */
package com.calnolio.common.ide.sections;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.documentation.IDEDescriptionNode;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.doc.ui.DescriptionPanel;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.field.datafield.i18n.LanguageListEditorModel;
import com.calnolio.lisa.widgets.field.datafield.i18n.LocaleNode;
import com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.tabbedpane.DefaultLNTabbedPaneModel;
import com.calnolio.lisa.widgets.tabbedpane.LNTabbedPane;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.LanguageTag;
import ln.base_data.other.Bool;
import ln.base_data.other.Symbol;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Name;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

public class IDEMultilingualDescriptionTab extends AbstractIDEDetailPanelTab {

  /**
   * Exposes the constructor as this tab's factory, so the functional method of TabMetaInfo must
   * accept an IDEContext and a section model.
   */
  public static final TabMetaInfo TAB_META_INFO = IDEMultilingualDescriptionTab::new;
  /**
   * Caches panels by language so rebuilds reuse their fields and listeners; nothing here removes
   * entries, so deselected languages keep their panel and its listeners.
   */
  private final Map<LanguageTag, LanguageTabPanel> languageTabs = new HashMap<>();

  public IDEMultilingualDescriptionTab(IDEContext context, IDEDPSectionModel model) {
    super(context, model, UIText.DE("Konfiguration"));
    PanelDataField field = new PanelDataField(context, UserDefinedDataType.valueOf(Bool.TYPE));
    BoolCheckBoxRenderingHint.setLabelText(field, UIText.DE("Sprache der Benutzeroberfläche"));
    field.setModelAndKey(model, "propertyIsMultiLingual");
    // The list editor writes the chosen languages into the model under "propertySelectedLanguage",
    // which rebuildTabs reads back.
    ListEditor editor = new ListEditor(new LanguageListEditorModel(model,
        "propertySelectedLanguage", false));

    InnerFormPanel languageSelection = new InnerFormPanel();
    HorizontalFormFlowLayout langSelectionLayout = HorizontalFormFlowLayout
        .createEmbeddedDefault(languageSelection);
    langSelectionLayout.addColumn(field, FormAlignment.NORTHWEST);
    langSelectionLayout.addColumn(editor);
    addRow(languageSelection, FormAlignment.HORIZONTAL_FILL);

    DefaultLNTabbedPaneModel tabbedPaneModel = new DefaultLNTabbedPaneModel();
    LNTabbedPane tabbedPane = LNTabbedPane.createEmbedded(tabbedPaneModel, 1);
    tabbedPane.setUseDefaultLayoutForSeveralTabs(true);
    addFillableRow(Text.NIL, tabbedPane, FormAlignment.BOTH_FILL);

    // Registered last because each listener runs immediately, so the editor and the tabbed pane
    // model must already exist.
    model.registerAndExecutePropertyChangeListener("propertyIsMultiLingual", event -> updateVisibility(model, editor));
    model.registerAndExecutePropertyChangeListener("propertySelectedLanguage", event -> rebuildTabs(context, model, tabbedPaneModel));
  }

  @Override
  public void activate() {
  }

  @Override
  public void deactivate() {
  }

  /**
   * Only the language editor is passed in, so the checkbox itself stays visible while the flag is
   * false.
   */
  private void updateVisibility(PanelModel model, JComponent... components) {
    // Assumes the model holds a Bool under this key; any other value type fails the cast.
    boolean isVisible = ((Bool) model.getValue("propertyIsMultiLingual")).isTrue();
    for (JComponent component : components) {
      component.setVisible(isVisible);
    }
  }

  private void rebuildTabs(IDEContext context, PanelModel model, DefaultLNTabbedPaneModel tabbedPaneModel) {
    LanguageTabPanel currentTab = (LanguageTabPanel) tabbedPaneModel.getCurrentTab();
    // Remembers the current tab's language before the tabs are removed; with no current tab, NIL
    // reselects the neutral tab.
    LanguageTag selectedTab = currentTab == null ? LanguageTag.NIL : currentTab.locale.getLanguageTag();
    tabbedPaneModel.removeAllTabs();
    // The neutral tab is always first: with languages [de, en] selected and en current, the tabs
    // become NIL, de, en, and en is made current again.
    addLanguageTab(context, model, tabbedPaneModel, LanguageTag.NIL, selectedTab);
    // The selected-language list must not be null here.
    selectedLanguages(model).forEach(lang -> addLanguageTab(context, model, tabbedPaneModel, lang, selectedTab));
  }

  private void addLanguageTab(IDEContext context, PanelModel model, DefaultLNTabbedPaneModel tabbedPaneModel, LanguageTag language, LanguageTag selectedTab) {
    LanguageTabPanel languagePanel = languageTabs.computeIfAbsent(language, lang -> new LanguageTabPanel(context, model, lang, tabbedPaneModel));
    tabbedPaneModel.addTab(languagePanel, languagePanel.tabTitle(), languagePanel.tabSymbol());
    if (selectedTab.equals(language)) {
      tabbedPaneModel.setCurrentTab(languagePanel);
    }
  }

  /**
   * The cast is unchecked, so a wrong element type only fails when an element is used as a
   * LanguageTag.
   */
  private static List<LanguageTag> selectedLanguages(PanelModel model) {
    @SuppressWarnings("unchecked")
    List<LanguageTag> lst = (List<LanguageTag>) model.getValue("propertySelectedLanguage");
    return lst;
  }

  private static class LanguageTabPanel extends InnerFormPanel {

    private final LocaleNode locale;
    private final PanelModel model;

    private final String descriptionKey;
    private final String captionKey;

    public LanguageTabPanel(IDEContext context, PanelModel model, LanguageTag language, DefaultLNTabbedPaneModel tabbedPaneModel) {
      super();
      // The caption and description keys are derived from the language, so each panel edits its
      // own model entries.
      this.locale = LocaleNode.findLocaleNodeFor(language);
      this.model = model;
      this.descriptionKey = IDEDescriptionNode.createDescriptionKey(language);
      this.captionKey = IDEDescriptionNode.createCaptionKey(language);

      PanelDataField captionField = new PanelDataField(context,
          UserDefinedDataType.valueOf(Name.TYPE));
      captionField.setModelAndKey(model, captionKey);

      FormLayout layout = FormLayout.createEmbeddedDefault(this);
      layout.add(0, 0, LNLabel.createCaption(UIText.DE("Beschriftung:")), FormAlignment.LABEL_WEST);
      layout.add(1, 0, captionField, FormAlignment.HORIZONTAL_FILL);
      // The supplier commits any pending caption edit before reading, so the description panel
      // sees text still being typed.
      layout.add(0, 1, 2, 1, new DescriptionPanel(context, model, descriptionKey, () -> readCaption(captionField)), FormAlignment.BOTH_FILL);
      layout.addColumnToFillIfSpaceAvailable(1);
      layout.addRowToFillIfSpaceAvailable(1);

      // Unlike the outer listeners, these do not run at registration; the initial title and icon
      // come from addLanguageTab.
      model.getPropertyChangeFacade().addPropertyChangeListener(descriptionKey, event -> refreshTab(tabbedPaneModel));
      model.getPropertyChangeFacade().addPropertyChangeListener(captionKey, event -> refreshTab(tabbedPaneModel));
    }

    @NotNull
    private Data readCaption(PanelDataField captionField) {
      captionField.commitEditing();
      return captionField.getData();
    }

    @NotNull
    private Symbol tabSymbol() {
      // Overlays a tip image on the locale symbol to mark tabs with a caption or description.
      if (hasContent()) {
        return Symbol.createMultiSymbol(new Symbol[]{this.locale.getSymbol(), Symbol.IMAGE_TIP_16});
      } else {
        return this.locale.getSymbol();
      }
    }

    @NotNull
    private Data tabTitle() {
      return Text.safeValueOf(this.locale.toString());
    }

    private void refreshTab(DefaultLNTabbedPaneModel tabbedPaneModel) {
      // The panel may be cached but absent from the pane after its language is deselected; then
      // the index is negative and nothing is updated.
      int index = tabbedPaneModel.indexOf(this);
      if (index >= 0) {
        tabbedPaneModel.setPropertiesAt(index, tabTitle(), tabSymbol(), Text.NIL);
      }
    }

    private boolean hasContent() {
      MediaDocument description = (MediaDocument) model.getValue(descriptionKey);
      Data caption = (Data) model.getValue(captionKey);
      // A tab counts as filled when either the description or the caption is set; the casts assume
      // those value types under these keys.
      return !description.isEmpty() || !caption.isNIL();
    }
  }
}
