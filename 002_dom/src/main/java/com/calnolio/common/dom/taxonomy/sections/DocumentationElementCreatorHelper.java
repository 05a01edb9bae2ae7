/*
 * Connects a section model's per-language documentation texts to a localizable text area. initUI
 * wraps a LocalizableStringArea, backed by LanguageAttributeModel, in a scroll pane. That model
 * offers one key per language ID from "keyAvailableLanguages" and reads or writes entries of the
 * "keyDocumentation" map under those IDs. Each write copies the map, changes the copy and sets it
 * back into the model. getSymbol reports whether any text is stored.
 */
package com.calnolio.common.dom.taxonomy.sections;

import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.node.DOMLanguage;
import com.calnolio.common.dom.taxonomy.widgets.LocalizableStringArea;
import com.calnolio.lisa.panelwidgets.AbstractLocalizableFieldModel;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.other.Symbol;

public class DocumentationElementCreatorHelper {

  private final DOMDPSectionModel model;


  public DocumentationElementCreatorHelper(final DOMDPSectionModel dpSectionModel) {
    this.model = dpSectionModel;
  }

  public LNScrollPane initUI() {

    final LocalizableStringArea locStrArea = new LocalizableStringArea(new LanguageAttributeModel(model));
    locStrArea.setUsable(true);
    return LNScrollPane.createForInnerFormPanel(locStrArea);
  }

  @SuppressWarnings("unchecked")
  public Symbol getSymbol() {
    final Map<String, String> documentationTexts = (Map<String, String>) model.get("keyDocumentation");
    // A null or empty map gives NIL; a map such as {"de" -> "text"} gives IMAGE_TIP_16.
    if (documentationTexts == null || documentationTexts.values().isEmpty()) {
      return Symbol.NIL;
    }
    return Symbol.IMAGE_TIP_16;
  }

  private static class LanguageAttributeModel extends AbstractLocalizableFieldModel<String> {

    /**
     * Filled once in the constructor, whereas getAttribute re-reads the language list from the
     * model on every call.
     */
    private final List<String> attributeKeys = new ArrayList<String>();


    @SuppressWarnings("unchecked")
    private LanguageAttributeModel(final DOMDPSectionModel model) {
      super(model, "keyAttributeMap");
      final List<DOMLanguage> availableLanguages = (List<DOMLanguage>) model.get("keyAvailableLanguages");
      for (final DOMLanguage language : availableLanguages)
      {
        attributeKeys.add(language.getID());
      }
    }

    public void activate() {
    }

    public void deactivate() {
    }

    @Override
    public List<String> getAttributeKeys() {
      return attributeKeys;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object getAttribute(final String key) {
      // This is a linear scan by language ID; a key matching no language returns null.
      final List<DOMLanguage> languages = (List<DOMLanguage>) getPanelModel().get("keyAvailableLanguages");
      for (final DOMLanguage language : languages)
      {
        if (language.getID().equals(key))
        {
          return language;
        }
      }
      return null;
    }

    @Override
    public String getAttributeValue(final String key) {
      final Map<String, String> documentationElements = getDocumentationMap();
      return documentationElements.get(key);
    }

    @Override
    public boolean setAttributeValue(final String key, final String value) {
      final Map<String, String> documentationElements = getDocumentationMap();
      // An unchanged value returns false and leaves the model untouched.
      if (documentationElements.get(key) != null && documentationElements.get(key).equals(value))
      {
        return false;
      }
      // An empty text removes the language entry, so when every entry is removed getSymbol returns
      // NIL.
      if (value.isEmpty())
      {
        documentationElements.remove(key);
      }
      else {
        documentationElements.put(key, value);
      }
      // Setting a new map object, rather than mutating the stored one, is how the model receives
      // the change.
      getPanelModel().set("keyDocumentation", documentationElements);
      return true;
    }

    @Override
    public boolean isAttributeEditable(final String key) {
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


    /**
     * Returns an editable copy of the documentation texts.
     */
    @SuppressWarnings("unchecked")
    private Map<String, String> getDocumentationMap() {
      final Map<String, String> originalMap = (Map<String, String>) getPanelModel().get("keyDocumentation");
      // The copy keeps edits away from the model's own map until setAttributeValue stores the
      // result.
      return new HashMap<String, String>(originalMap);
    }

  }

}
