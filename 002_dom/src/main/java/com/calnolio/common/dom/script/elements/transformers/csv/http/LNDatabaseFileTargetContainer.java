/*
 * Adds to the HTTP target settings a database action type, which defaults to WRITE_ELEMENT, and a
 * character set encoding. Both are saved to and loaded from XML and copied into result containers.
 * Session id, host with port and database name are not stored. updateByAndAddToExecutionProperties
 * reads them from the execution properties at run time, and after that the package-private getters
 * return them. Result containers built by createResultContainer do not carry these runtime values.
 */
package com.calnolio.common.dom.script.elements.transformers.csv.http;

import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineEntryElement;
import com.calnolio.common.dom.script.elements.transformers.csv.FileTargetContainer;
import com.calnolio.common.dom.script.elements.transformers.csv.FileTargetFactory.DATABASE_ACTION_TYPE;

import java.util.Map;

import ln.base_util.StringUtil;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.Nullable;

public class LNDatabaseFileTargetContainer extends HTTPFileTargetContainer {

   public static final String DATABASE_ACTION = "targetDatabaseAction";


   // these three will be set at runtime
   @Nullable private transient String sessionId;
   @Nullable private transient String httpHostWithPort;
   @Nullable private transient String databaseName;

   /**
    * Used by containers created without XML; loading from XML replaces it.
    */
   private DATABASE_ACTION_TYPE databaseActionType = DATABASE_ACTION_TYPE.WRITE_ELEMENT;

   private String characterSetEncoding;


   public LNDatabaseFileTargetContainer() {

   }

   public LNDatabaseFileTargetContainer(LNElement xml) {

      // The superclass loads the HTTP settings first, then the database attributes are read from
      // the same element.
      super(xml);
      loadDatabaseAttributes(xml);
   }

   public boolean setDatabaseActionType(DATABASE_ACTION_TYPE databaseActionType) {

      if (this.databaseActionType != databaseActionType) {
         this.databaseActionType = databaseActionType;
         return true;
      }
      return false;
   }

   public DATABASE_ACTION_TYPE getDatabaseActionType() {

      return databaseActionType;
   }

   /**
    * Adds this container to the execution properties and reads the runtime values
    * (session id, host with port, database name) from them.
    * @param executionProperties the execution properties of the workflow
    */
   @SuppressWarnings("unchecked") // should be safe, just loading values into an existing data structure
   @Override
   public void updateByAndAddToExecutionProperties(Map<String, Object> executionProperties) {

      // Registers this container first, then overwrites the three runtime fields. A missing key
      // gives null, and a value that is not a String fails with ClassCastException.
      super.updateByAndAddToExecutionProperties(executionProperties);

      sessionId = (String) executionProperties.get("sessionID");
      httpHostWithPort = (String) executionProperties.get("httpHostWithPort");
      databaseName = (String) executionProperties.get("databaseName");
   }

   @Override
   public FileTargetContainer createResultContainer(PipelineEntryElement context, ScriptExecutionContext execContext) {

      // The cast holds because createContainerInstance is overridden below, so the superclass
      // builds an instance of this class.
      LNDatabaseFileTargetContainer container = (LNDatabaseFileTargetContainer) super.createResultContainer(context, execContext);

      // Direct field access copies the values without the change check of setDatabaseActionType.
      container.databaseActionType = databaseActionType;
      container.characterSetEncoding = characterSetEncoding;

      return container;
   }

   @Override
   public void fillXMLElement(LNElement xml) {

      super.fillXMLElement(xml);

      String databaseAction = XMLUtil.toString(databaseActionType.name());
      xml.setAttribute("databaseActionType", databaseAction);
      // The encoding is written under decode; loading reads decode first and falls back to
      // encoding.
      xml.setAttribute("decode", characterSetEncoding);
   }

   public void setEncodingURLProperty(String decodingCharacterSet) {

      characterSetEncoding = decodingCharacterSet;
   }

   public String getCharacterSetEncoding(){
      return characterSetEncoding;
   }

   //*************************************************************
   // non public
   //*************************************************************

   @Override
   protected LNDatabaseFileTargetContainer createContainerInstance() {

      return new LNDatabaseFileTargetContainer();
   }

   @Nullable
   String getSessionId() {

      return sessionId;
   }

   @Nullable
   String getHttpHostWithPort() {

      return httpHostWithPort;
   }

   @Nullable
   String getDatabaseName() {

      return databaseName;
   }

   private void loadDatabaseAttributes(LNElement xml) {

      String databaseAction = XMLUtil.getString(xml, "databaseActionType");

      // Enum.valueOf needs an exact constant name, so an attribute value that is not one makes the
      // load fail with an exception.
      databaseActionType = DATABASE_ACTION_TYPE.valueOf(databaseAction);
      characterSetEncoding = XMLUtil.getString(xml, "decode");

      //use encoding attribute in old old old style XMLs
      if(StringUtil.isEmpty(characterSetEncoding) && XMLUtil.containsAttribute(xml, "encoding")){
         characterSetEncoding = XMLUtil.getString(xml,"encoding");
      }
   }

}
