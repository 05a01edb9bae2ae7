/*
 * Keeps the settings of an HTTP target: whether custom headers are sent, the header list and extra
 * URL parameters. These settings are loaded from and written to an XML element and checked by
 * getValidationMessages. They are also copied into a result container, with placeholders in header
 * keys, header values and URL parameters resolved for the current pipeline entry.
 * createContainerInstance is the hook that lets a subclass get its own type back from
 * createResultContainer.
 */
package com.calnolio.common.dom.script.elements.transformers.csv.http;

import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.providers.text.TextConverterUtil;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineEntryElement;
import com.calnolio.common.dom.script.elements.transformers.csv.FileTargetContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

public class HTTPFileTargetContainer implements FileTargetContainer {
   //*************************************************************
   // static stuff
   //*************************************************************
   public static final String USE_HEADER = "useHeader";
   public static final String HEADER_LIST = "headerList";
   public static final String URL_PARAMS = "TargetURLParams";


   //*************************************************************
   // non static stuff
   //*************************************************************
   private boolean headerEnabled;
   /**
    * Non-null after either constructor. getHttpHeaderList hands out this list itself, so changes
    * made through it reach the container.
    */
   private List<HTTPHeader> httpHeaders;
   /**
    * Null until set or loaded from XML.
    */
   private String urlParameters;


   public HTTPFileTargetContainer() {

      //noinspection MismatchedQueryAndUpdateOfCollection
      httpHeaders = new ArrayList<HTTPHeader>();
   }

   public HTTPFileTargetContainer(final LNElement xml) {

      loadFromElement(xml);
   }


   public boolean isHeaderEnabled() {
      return headerEnabled;
   }

   /**
    * Returns true only when the flag really changes, so callers can tell whether anything was
    * modified.
    */
   public boolean setHeaderEnabled(boolean isHeaderEnabled) {

      if (!Util.equals(headerEnabled, isHeaderEnabled)) {
         headerEnabled = isHeaderEnabled;
         return true;
      }
      return false;
   }

   public List<HTTPHeader> getHttpHeaderList() {
      return httpHeaders;
   }

   public void setHttpHeaderList(List<HTTPHeader> httpHeaders) {

      // Copies the entries into the existing list instead of keeping the argument, so later
      // changes to the argument do not reach this container.
      this.httpHeaders.clear();
      this.httpHeaders.addAll(httpHeaders);
   }

   /**
    * Follows the same change-reporting rule as setHeaderEnabled, with Util.equals comparing the
    * strings.
    */
   public boolean setURLParameters(String parameters) {

      if (!Util.equals(urlParameters, parameters)) {
         urlParameters = parameters;
         return true;
      }
      return false;
   }

   public String getUrlParameters() {

      return urlParameters;
   }


   @Override
   public List<Data> getValidationMessages() {

      List<Data> messages = new ArrayList<Data>(6);

      // Enabled headers with no entry give exactly one message; in every other case the list is
      // empty.
      if (headerEnabled && httpHeaders.isEmpty()) {
         Data datum = UIText.DE("Es wurde kein HTML-Header angegeben.");
         messages.add(datum);
      }

      return messages;
   }

   @Override
   public void fillXMLElement(LNElement xml) {

      // The flag is always written. A headers element with one entryElement per header appears
      // only when the list has entries, and loadFromElement reads the same names back.
      xml.setAttribute("isHeaderEnabled", XMLUtil.toString(headerEnabled));

      if (!httpHeaders.isEmpty()) {

         LNElement headers = new LNElement("headers");
         xml.addChild(headers);

         for (HTTPHeader header : httpHeaders) {

            LNElement entryElement = new LNElement("entryElement");

            String key = XMLUtil.toString(header.getKey());
            entryElement.setAttribute("key", key);

            String value = XMLUtil.toString(header.getValue());
            entryElement.setAttribute("value", value);

            headers.addChild(entryElement);
         }
      }

      // Stored under databaseURLParams, the attribute loadFromElement reads.
      xml.setAttribute("databaseURLParams", XMLUtil.toString(urlParameters));
   }

   @Override
   public FileTargetContainer createResultContainer(PipelineEntryElement context, ScriptExecutionContext execContext) {

      // Built through the overridable factory, so a subclass gets its own type and can safely cast
      // the result.
      HTTPFileTargetContainer container = createContainerInstance();

      container.setHeaderEnabled(headerEnabled);

      List<HTTPHeader> headers = new ArrayList<HTTPHeader>();
      for (HTTPHeader header : httpHeaders) {
         // Keys and values are resolved with TextConverterUtil, while the URL parameters below use
         // the entry's own replace method.
         String key = TextConverterUtil.replaceCharacters(context, header.getKey(), execContext);
         String value = TextConverterUtil.replaceCharacters(context, header.getValue(), execContext);

         headers.add(new HTTPHeader(key, value));
      }
      container.setHttpHeaderList(headers);
      container.setURLParameters(context.replace(urlParameters, execContext));

      return container;
   }

   @Override
   public void updateByAndAddToExecutionProperties(Map<String, Object> properties) {

      properties.put("keyFileTargetContainer", this);
   }

   //*************************************************************
   // non public
   //*************************************************************

   protected HTTPFileTargetContainer createContainerInstance() {

      return new HTTPFileTargetContainer();
   }

   private void loadFromElement(LNElement xml) {

      // Headers default to disabled when the attribute is missing.
      headerEnabled = XMLUtil.getBoolean(xml, "isHeaderEnabled", false);

      httpHeaders = new ArrayList<HTTPHeader>();

      // Without a headers child the list stays empty, which matches fillXMLElement leaving out
      // that child for an empty list.
      if (xml.getChild("headers") != null) {

         List<LNElement> children = xml.getChild("headers").getChildren("entryElement");

         for (LNElement e : children) {

            // notice the ambiguity between key/value and the value pair (key, value)
            String key = XMLUtil.getString(e, "key");
            String value = XMLUtil.getString(e, "value");

            httpHeaders.add(new HTTPHeader(key, value));
         }
      }

      urlParameters = XMLUtil.getString(xml, "databaseURLParams");
   }
}
