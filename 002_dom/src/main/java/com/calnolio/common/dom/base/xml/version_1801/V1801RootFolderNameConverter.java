/*
 * Converts the DOM root's folder name between two stored forms: the old attribute "rootFolderName"
 * and the new "rootFolderNameData", which holds an encoded UIName. In each direction, the
 * inherited default converter first copies every attribute unchanged. Only the folder name is then
 * rewritten, and the copied source attribute is removed.
 */
package com.calnolio.common.dom.base.xml.version_1801;

import com.calnolio.common.dom.base.xml.XMLElementConverterContext;
import com.calnolio.common.dom.base.xml.XMLTransformerContext;
import com.calnolio.common.dom.base.xml.version_2013_2.DefaultElementConverter;
import com.calnolio.lisa.locale.legacy.GermanStringToDataLegacy;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.locale.LanguageTag;
import ln.base_data.text.Name;
import ln.base_encode.Encodings;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * Replaces the language-dependent attribute "rootFolderName" of the DOM root by "rootFolderNameData",
 * which holds the value encoded to XML, and converts it back to the German text for the previous version.
 */
public class V1801RootFolderNameConverter<T extends XMLTransformerContext> extends DefaultElementConverter<T>
{
  @Override
  protected void convertAttributesToNextVersion(LNElement from, LNElement to, XMLTransformerContext context)
  {
    super.convertAttributesToNextVersion(from, to, context);
    if (XMLUtil.containsAttribute(from, "rootFolderName"))
    {
      // The value returned for the old attribute is cast to Data and encoded to XML text.
      to.setAttribute("rootFolderNameData", Encodings.encodeToXML(
                (Data) GermanStringToDataLegacy.getUINameByImport(from, "rootFolderName")));
      // The super call has already copied the old attribute, so without this removal both forms
      // would coexist on the target.
      to.removeAttribute("rootFolderName");
    }
  }

  @Override
  protected void convertAttributesToPreviousVersion(XMLElementConverterContext context, LNElement from,
                                                    LNElement to, XMLTransformerContext transformerContext)
  {
    super.convertAttributesToPreviousVersion(context, from, to, transformerContext);
    if (XMLUtil.containsAttribute(from, "rootFolderNameData"))
    {
      final StringBuilder valueAsGerman = new StringBuilder();
      // The decoded value must be a UIName, or the cast throws. Only its de_DE entry is kept, and
      // texts in other languages are dropped.
      final Name germanName = (Name) ((UIName)Encodings.decodeFromXML(XMLUtil.getString(from, "rootFolderNameData")))
          .getLocalizedTexts().get((Data) LanguageTag.de_DE);
      // Missing German text yields "{}", and a German name Ordner yields "{Ordner}".
      valueAsGerman.append('{').append(germanName == null ? "" : germanName.stringValue()).append('}');
      to.setAttribute("rootFolderName", XMLUtil.toString(valueAsGerman.toString()));
      to.removeAttribute("rootFolderNameData");
    }
  }
}
