/*
 * Holds the settings of one database connection node: whether to use the current server or a named
 * one, the database name and login, and proxy settings. Values come in from XML through the
 * element constructor and readAttributes and go out through doFillXMLElement. The nested
 * EditController edits them by mapping attribute-name keys to private setters. Each setter returns
 * early when the value is unchanged and otherwise calls nodeChanged. toMap and buildProxyConfig
 * turn the stored state into a key/value map and a ProxyConfig, and validateNode reports missing
 * required fields as German UI messages.
 */
package com.calnolio.common.dom.taskmanagement.elements;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.AbstractDOMLeafEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.web.client.ProxyConfig;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Password;
import ln.base_encode.OTPEncryptedString;
import ln.base_util.StringUtil;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A leaf node with no children; getDataItem, getTypeName and getSymbol give the same label and
 * symbol for every instance, matching the static newNodeConfiguration.
 */
public class ConnectionElement extends AbstractTaskManagementDOMElement
{
   /*------------------------------------------------------------------------------------------------------------------
    * Public constants
   /*----------------------------------------------------------------------------------------------------------------*/
   public static final String USE_CURRENT_SERVER = "useCurrentServer";
   /**
    * These names are used at once as XML attribute names in doFillXMLElement and readAttributes,
    * as attribute keys in EditController, and as map keys in toMap, so changing a value breaks
    * documents already stored under the old name.
    */
   public static final String USE_PROXY_SERVER = "useProxyServer";
   public static final String PROXY_SERVER_MODE = "proxyServerModeKey";
   public static final String USE_PROXY_AUTHENTICATION_CB = "useProxySeverAuthentication";
   public static final String CUSTOM_PROXY_SERVER = "customProxyServer";
   public static final String CUSTOM_PROXY_SERVER_PORT = "customProxyPort";
   public static final String SERVER = "server";
   public static final String DATABASE = "databaseName";
   public static final String DATABASE_USERNAME = "userName";
   public static final String DATABASE_PASSWORD = "password";
   public static final String PROXY_USERNAME = "proxyUserName";
   public static final String PROXY_PASSWORD = "proxyPassword";
   /**
    * Never written to XML; doGetValue and toMap compute its value from buildProxyConfig on every
    * request.
    */
   public static final String PROXY_CONFIG_KEY = "proxyConfig";

   /**
    * Modes are saved with name() and restored with valueOf, so renaming a constant makes older
    * documents fail to load. setUseProxyServer picks THIS_SERVERS_SETTINGS when switched on and
    * NO_PROXY when switched off.
    */
   public enum PROXY_MODE
   {
      NO_PROXY,
      THIS_SERVERS_SETTINGS,
      BROWSER_SETTINGS,
      CUSTOM_SETTINGS;
   }

   /*------------------------------------------------------------------------------------------------------------------
    * Fields
   /*----------------------------------------------------------------------------------------------------------------*/
   static DOMUserActions.NewNodeConfiguration newNodeConfiguration = new DOMUserActions.NewNodeConfiguration<>(
         ConnectionElement.class, UIText.DE("Verbindung"), Symbol.DATABASE_BLUE);

   /**
    * One controller per element, bound to this instance when the field is initialized;
    * getEditController always returns this same object.
    */
   private final DOMEditController editController = new EditController(this);

   /**
    * When true, toMap omits the server, validation does not require one, and
    * needsProxyAuthentication and buildProxyConfig treat the connection as having no proxy.
    */
   private boolean useCurrentServer;
   /**
    * Only the checkbox state; buildProxyConfig, validation and needsProxyAuthentication read
    * proxyMode, not this flag.
    */
   private boolean useProxyServer = false;
   private PROXY_MODE proxyMode = PROXY_MODE.NO_PROXY;
   private boolean useProxyAuthentication = false;

   private String server;
   private String customProxyServer;
   /**
    * setProxyMode resets the port to 0 and the custom server to null whenever the mode leaves
    * CUSTOM_SETTINGS.
    */
   private int customProxyPort;
   private String databaseName;
   private String userName;
   /**
    * The holders are final; setters and readAttributes replace their content with set, and get
    * returns the plain string that is written to XML and put in the map.
    */
   private final OTPEncryptedString password = new OTPEncryptedString();
   private String proxyUserName;
   private final OTPEncryptedString proxyPassword = new OTPEncryptedString();

   /*------------------------------------------------------------------------------------------------------------------
    * Constructors
    *----------------------------------------------------------------------------------------------------------------*/
   public ConnectionElement()
   {
      // Matches the default of true that readAttributes uses when the attribute is absent, so new
      // and loaded nodes start alike.
      this.useCurrentServer = true;
   }

   public ConnectionElement(DOMImportExportHandler importExportHandler, LNElement element)
   {
      super(importExportHandler, element);
      // Field initializers have already run, so any attribute missing from the XML keeps its
      // initializer value, such as NO_PROXY or false for the flags.
      readAttributes(element);
   }

   @Override
   public DOMEditController getEditController()
   {
      return this.editController;
   }

   @NotNull
   @Override
   public Data getTypeName()
   {
      return UIText.DE("Verbindung");
   }

   @NotNull
   @Override
   public Symbol getSymbol()
   {
      return Symbol.DATABASE_BLUE;
   }

   @Override
   public int getRowFormatID()
   {
      return Resources.FORMAT_CONTENT_BLUE;
   }

   @Override
   public Object getDataItem(DOMUIContext uiContext, int columnIndex)
   {
      // Returns the node itself for every column; neither the UI context nor the column index is
      // read.
      return this;
   }

   public String getDatabaseName()
   {
      return this.databaseName;
   }

   public String getUserName()
   {
      return this.userName;
   }

   @Override
   public void validateNode(List<Data> problems)
   {
      // Appends to the caller's list and never clears it; each check is independent, so one call
      // can add several messages. A server name is required only when useCurrentServer is false.
      if (!this.useCurrentServer && StringUtil.isEmpty (this.server))
         problems.add(UIText.DE("Bitte geben Sie einen Server an!"));

      if (this.proxyMode == ConnectionElement.PROXY_MODE.CUSTOM_SETTINGS && StringUtil.isEmpty (this.customProxyServer))
         problems.add(UIText.DE("Bitte geben Sie einen Proxy-Server an!"));

      // Example: useCurrentServer false, checkbox on, mode CUSTOM_SETTINGS requires a proxy user;
      // with THIS_SERVERS_SETTINGS no user is required even with the checkbox on.
      if (needsProxyAuthentication() && StringUtil.isEmpty (this.proxyUserName))
         problems.add(UIText.DE("Bitte geben Sie einen Benutzer f\u00fcr die Proxy-Authentifizierung an!"));

      if (StringUtil.isEmpty (this.databaseName))
         problems.add(UIText.DE("Bitte geben Sie eine Datenbank an!"));

      if (StringUtil.isEmpty (this.userName))
         problems.add(UIText.DE("Bitte geben Sie einen Benutzer f\u00fcr die Datenbank an!"));

      if (this.password.isEmpty ())
         problems.add(UIText.DE("Bitte geben Sie ein Kennwort an!"));
   }

   public boolean isUseCurrentServer()
   {
      return this.useCurrentServer;
   }

   /**
    * Accepts any key object and stores its toString, so an Integer 7 becomes "7"; null clears the
    * name. nodeChanged fires only when the stored string actually changes.
    */
   public void setDatabaseName(@Nullable DOMUIContext context,
                               @Nullable Object databaseNameKey)
   {
      if (databaseNameKey == null)
      {
         if (this.databaseName != null)
         {
            this.databaseName = null;
            nodeChanged(context);
         }
         return;
      }

      if (Util.equals(this.databaseName, databaseNameKey.toString()))
         return;

      this.databaseName = databaseNameKey.toString();
      nodeChanged(context);
   }

   @Override
   protected void doFillXMLElement(LNElement element)
   {
      // Writes every field, mirroring readAttributes so that a save and reload keeps the same
      // state; both passwords are written as the plain result of get().
      element.setAttribute(USE_CURRENT_SERVER, XMLUtil.toString(this.useCurrentServer));
      element.setAttribute(USE_PROXY_SERVER, XMLUtil.toString(this.useProxyServer));
      element.setAttribute(PROXY_SERVER_MODE, XMLUtil.toString(this.proxyMode.name()));
      element.setAttribute(USE_PROXY_AUTHENTICATION_CB, XMLUtil.toString(this.useProxyAuthentication));

      element.setAttribute(SERVER, XMLUtil.toString(this.server));
      element.setAttribute(CUSTOM_PROXY_SERVER, XMLUtil.toString(this.customProxyServer));
      element.setAttribute(CUSTOM_PROXY_SERVER_PORT, XMLUtil.toString(this.customProxyPort));
      element.setAttribute(DATABASE, XMLUtil.toString(this.databaseName));
      element.setAttribute(DATABASE_USERNAME, XMLUtil.toString(this.userName));
      element.setAttribute(DATABASE_PASSWORD, XMLUtil.toString(this.password.get()));
      element.setAttribute(PROXY_USERNAME, XMLUtil.toString(this.proxyUserName));
      element.setAttribute(PROXY_PASSWORD, XMLUtil.toString(this.proxyPassword.get()));
   }

   @Override
   protected void doKill(DOMExecutionContext execContext)
   {
   }

   /**
    * The server is put in only when useCurrentServer is false, so a missing SERVER key means the
    * current server. The proxy config entry is null for THIS_SERVERS_SETTINGS, and this call
    * throws IllegalArgumentException when a custom proxy host cannot be resolved.
    */
   Map<String, Object> toMap()
   {
      Map<String, Object> map = new HashMap<>();

      map.put(USE_CURRENT_SERVER, this.useCurrentServer);
      if (!this.useCurrentServer)
         map.put(SERVER, this.server);
      map.put(DATABASE, this.databaseName);
      map.put(DATABASE_USERNAME, this.userName);
      map.put(DATABASE_PASSWORD, this.password.get());

      map.put(PROXY_SERVER_MODE, this.proxyMode);
      @Nullable ProxyConfig proxyConfig = buildProxyConfig();
      map.put(PROXY_CONFIG_KEY, proxyConfig);

      return map;
   }

   /*------------------------------------------------------------------------------------------------------------------
    * Private methods
    *----------------------------------------------------------------------------------------------------------------*/
   private void readAttributes(LNElement elem)
   {
      // The defaults here match the field initializers. Each attribute below is assigned only when
      // present, so absent ones stay null or 0.
      this.useCurrentServer = XMLUtil.getBoolean(elem, USE_CURRENT_SERVER, true);
      this.useProxyServer = XMLUtil.getBoolean(elem, USE_PROXY_SERVER, false);
      this.useProxyAuthentication = XMLUtil.getBoolean(elem, USE_PROXY_AUTHENTICATION_CB, false);

      if (XMLUtil.containsAttribute(elem, PROXY_SERVER_MODE))
         this.proxyMode = PROXY_MODE.valueOf (XMLUtil.getString (elem, PROXY_SERVER_MODE));

      if (XMLUtil.containsAttribute(elem, SERVER))
         this.server = XMLUtil.getString(elem, SERVER);

      if (XMLUtil.containsAttribute(elem, CUSTOM_PROXY_SERVER))
         this.customProxyServer = XMLUtil.getString(elem, CUSTOM_PROXY_SERVER);

      if (XMLUtil.containsAttribute(elem, CUSTOM_PROXY_SERVER_PORT))
         this.customProxyPort = XMLUtil.getInteger(elem, CUSTOM_PROXY_SERVER_PORT);

      if (XMLUtil.containsAttribute(elem, DATABASE))
         this.databaseName = XMLUtil.getString(elem, DATABASE);

      if (XMLUtil.containsAttribute(elem, DATABASE_USERNAME))
         this.userName = XMLUtil.getString(elem, DATABASE_USERNAME);

      if (XMLUtil.containsAttribute(elem, DATABASE_PASSWORD))
         this.password.set (XMLUtil.getString(elem, DATABASE_PASSWORD));

      if (XMLUtil.containsAttribute(elem, PROXY_USERNAME))
         this.proxyUserName = XMLUtil.getString(elem, PROXY_USERNAME);

      if (XMLUtil.containsAttribute(elem, PROXY_PASSWORD))
         this.proxyPassword.set (XMLUtil.getString(elem, PROXY_PASSWORD));
   }

   private void setUseCurrentServer (DOMUIContext context,
                                     boolean useCurrentServer)
   {
      if (Util.equals (this.useCurrentServer, useCurrentServer))
         return;

      this.useCurrentServer = useCurrentServer;
      nodeChanged (context);
   }

   private void setUseProxyServer (DOMUIContext context,
                                   boolean useProxyServer)
   {
      if (Util.equals (this.useProxyServer, useProxyServer))
         return;

      this.useProxyServer = useProxyServer;
      // Switching the proxy on or off also changes the mode, and through setProxyMode may clear
      // the custom server and port, so one toggle can call nodeChanged several times.
      setProxyMode (context, useProxyServer ? PROXY_MODE.THIS_SERVERS_SETTINGS : PROXY_MODE.NO_PROXY);
      nodeChanged (context);
   }

   private void setProxyMode (DOMUIContext context,
                              PROXY_MODE proxyMode)
   {
      if (this.proxyMode == proxyMode)
         return;

      this.proxyMode = proxyMode;
      // Any mode other than CUSTOM_SETTINGS wipes the custom server and port, so going back to
      // CUSTOM_SETTINGS starts with empty fields. The setters called here report their own
      // changes.
      if (proxyMode != PROXY_MODE.CUSTOM_SETTINGS)
      {
         setCustomProxyServer (context, null);
         setCustomProxyPort (context, 0);
      }

      nodeChanged (context);
   }

   private void setUseProxyAuthentication (DOMUIContext context,
                                           boolean useProxyAuthentication)
   {
      if (Util.equals (this.useProxyAuthentication, useProxyAuthentication))
         return;

      this.useProxyAuthentication = useProxyAuthentication;
      nodeChanged (context);
   }

   /**
    * True only when all three hold: a named server is used, the checkbox is on, and the mode is
    * BROWSER_SETTINGS or CUSTOM_SETTINGS. Both validateNode and buildProxyConfig rely on it.
    */
   private boolean needsProxyAuthentication()
   {
      if (isUseCurrentServer())
         return false;

      if (!this.useProxyAuthentication)
         return false;

      if (this.proxyMode == ConnectionElement.PROXY_MODE.BROWSER_SETTINGS
            || this.proxyMode == ConnectionElement.PROXY_MODE.CUSTOM_SETTINGS)
         {
            return true;
         }

      return false;
   }

   private void setServer (DOMUIContext context,
                           @Nullable String server)
   {
      if (Util.equals (this.server, server))
         return;

      this.server = server;
      nodeChanged(context);
   }

   private void setUserName (DOMUIContext context,
                             String userName)
   {
      if (Util.equals (this.userName, userName))
         return;

      // An empty string is stored as null so that validation and getUserName see it as unset;
      // callers pass a non-null string.
      if (userName.isEmpty())
      {
         this.userName = null;
      }
      else
      {
         this.userName = userName;
      }
      nodeChanged(context);
   }

   private void setPassword (DOMUIContext context,
                             String password)
   {
      // Compares the plain values so that setting the same password again does not call
      // nodeChanged.
      if (Util.equals (this.password.get(), password))
         return;

      this.password.set(password);
      nodeChanged (context);
   }

   private void setCustomProxyServer (DOMUIContext context,
                                      @Nullable String server)
   {
      if (Util.equals (this.customProxyServer, server))
         return;

      this.customProxyServer = server;
      nodeChanged (context);
   }

   private void setCustomProxyPort (DOMUIContext context,
                                    int port)
   {
      if (this.customProxyPort == port)
         return;

      this.customProxyPort = port;
      nodeChanged (context);
   }

   private void setProxyUserName (DOMUIContext context,
                                  String userName)
   {
      if (Util.equals (this.proxyUserName, userName))
         return;

      this.proxyUserName = userName;
      nodeChanged (context);
   }

   private void setProxyPassword (DOMUIContext context,
                                  String password)
   {
      if (Util.equals (this.proxyPassword.get(), password))
         return;

      this.proxyPassword.set (password);
      nodeChanged (context);
   }

   @Nullable
   private ProxyConfig buildProxyConfig()
   {
      // Example: with useCurrentServer true, any mode gives NO_PROXY; with a named server and
      // THIS_SERVERS_SETTINGS the result is null, and only the browser and custom modes go on to
      // build a config.
      if (this.isUseCurrentServer () || this.proxyMode == ConnectionElement.PROXY_MODE.NO_PROXY)
         return ProxyConfig.NO_PROXY;

      if (this.proxyMode == ConnectionElement.PROXY_MODE.THIS_SERVERS_SETTINGS)
         return null;

      // BROWSER_SETTINGS maps to 3 and CUSTOM_SETTINGS to 2; the other two modes have already
      // returned above.
      byte proxyMode = (byte)(this.proxyMode == ConnectionElement.PROXY_MODE.BROWSER_SETTINGS ? 3 : 2);

      // resolve the host name directly, falling back to parsing the value as a URL
      String host;
      try
      {
         // The first attempt treats the stored value as a plain host name or IP literal; for a
         // literal, getHostName may do a reverse lookup.
         InetAddress addr = InetAddress.getByName(this.customProxyServer);
         host = addr.getHostName ();
      }
      catch (UnknownHostException uhnex)
      {
         try
         {
            // Fallback for values in URL form, which fail the first lookup: only the URL's host is
            // used, and any port in the URL is ignored in favor of customProxyPort.
            URL url = new URL(this.customProxyServer);
            InetAddress addr = InetAddress.getByName(url.getHost());
            host = addr.getHostName();
         }
         catch (MalformedURLException | UnknownHostException ex)
         {
           // Both lookups failed; the exception propagates out of toMap and out of doGetValue for
           // the proxy config key.
           throw new IllegalArgumentException("invalid proxy-server: " + this.customProxyServer);
         }
      }

      // The authentication flag is recomputed here, so user name and password are passed along
      // even when the flag is false.
      return new ProxyConfig(proxyMode, host, this.customProxyPort, this.needsProxyAuthentication (),
                             this.proxyUserName, this.proxyPassword.get ());
   }

   /*------------------------------------------------------------------------------------------------------------------
    * Inner classes
   /*----------------------------------------------------------------------------------------------------------------*/
   private static class EditController extends AbstractDOMLeafEditController<ConnectionElement>
   {
      protected EditController(ConnectionElement element)
      {
         super (element);
      }

      @Override
      protected Object doGetValue (DOMUIContext ctx, ConnectionElement node, String attributeName)
      {
         // Matches the attribute name against each known key in turn; an unknown name falls
         // through to null.
         if (Util.equals (attributeName, ConnectionElement.USE_CURRENT_SERVER))
            return node.isUseCurrentServer();
         
         if (Util.equals (attributeName, ConnectionElement.USE_PROXY_SERVER))
            return node.useProxyServer;

         if (Util.equals (attributeName, ConnectionElement.PROXY_SERVER_MODE))
            return node.proxyMode;

         if (Util.equals (attributeName, ConnectionElement.USE_PROXY_AUTHENTICATION_CB))
            return node.useProxyAuthentication;

         if (Util.equals (attributeName, ConnectionElement.SERVER))
            return node.server;

         if (Util.equals (attributeName, ConnectionElement.CUSTOM_PROXY_SERVER))
            return node.customProxyServer;

        // The port is wrapped as a FormattedNumber, and doSetValue casts the incoming value for
        // this attribute back to FormattedNumber.
        if (Util.equals (attributeName, ConnectionElement.CUSTOM_PROXY_SERVER_PORT))
           return new FormattedNumber (node.customProxyPort, 0, false);

         if (Util.equals (attributeName, ConnectionElement.DATABASE))
            return node.databaseName;

         if (Util.equals (attributeName, ConnectionElement.DATABASE_USERNAME))
            return node.userName;

         // Both passwords are handed out as plain strings from their holders.
         if (Util.equals (attributeName, ConnectionElement.DATABASE_PASSWORD))
            return node.password.get();

         if (Util.equals (attributeName, ConnectionElement.PROXY_USERNAME))
            return node.proxyUserName;

         if (Util.equals (attributeName, ConnectionElement.PROXY_PASSWORD))
            return node.proxyPassword.get();

         // Computed on every read, so the result can be null or the call can throw, as in
         // buildProxyConfig.
         if (Util.equals (attributeName, PROXY_CONFIG_KEY))
            return node.buildProxyConfig ();

         return null;
      }

      @Override
      protected List<String> doSetValue (DOMUIContext ctx,
                                         ConnectionElement node,
                                         String attributeName,
                                         Object value)
      {
         // Collects the names of attributes this edit touched and returns them to the caller; the
         // edited attribute itself is always appended at the end.
         List<String> changedAttributes = new ArrayList<> ();

         if (Util.equals (attributeName, ConnectionElement.USE_CURRENT_SERVER))
         {
            // The value must be a non-null Boolean, since unboxing null throws
            // NullPointerException.
            node.setUseCurrentServer (ctx, (Boolean)value);

            //when switching between current server and user defined server,
            //delete currently stored database name
            node.setDatabaseName (ctx, null);
            // The database name is cleared even when the flag did not actually change, because
            // setUseCurrentServer returns quietly in that case and this line still runs.
            changedAttributes.add(ConnectionElement.DATABASE);

            // Switching to the current server also drops any typed server name; switching away
            // leaves the server unset until the user enters one.
            if (node.isUseCurrentServer())
            {
               node.setServer(ctx, (String)null);
               changedAttributes.add(ConnectionElement.SERVER);
            }
         }
         else if (Util.equals (attributeName, ConnectionElement.USE_PROXY_SERVER))
         {
            Boolean useProxyServer = (Boolean)value;
            node.setUseProxyServer(ctx, useProxyServer);

            // When the proxy is turned off, the checkbox names are listed because
            // setUseProxyServer has reset the mode and may have cleared the custom fields.
            if (!useProxyServer)
            {
               changedAttributes.add(ConnectionElement.USE_PROXY_SERVER);
               changedAttributes.add(ConnectionElement.USE_PROXY_AUTHENTICATION_CB);
            }
         }
         else if (Util.equals (attributeName, ConnectionElement.USE_PROXY_AUTHENTICATION_CB))
         {
            Boolean useProxyAuthentication = (Boolean)value;
            node.setUseProxyAuthentication(ctx, useProxyAuthentication);

            // The proxy user and password are listed for turning authentication off, but their
            // stored values are kept.
            if (!useProxyAuthentication)
            {
               changedAttributes.add(ConnectionElement.PROXY_USERNAME);
               changedAttributes.add(ConnectionElement.PROXY_PASSWORD);
            }
         }
         else if (Util.equals (attributeName, ConnectionElement.PROXY_SERVER_MODE))
         {
            // The mode setter may clear the custom server and port, and the mode affects
            // needsProxyAuthentication, so all three dependent names are listed.
            node.setProxyMode(ctx, (PROXY_MODE)value);

            changedAttributes.add(ConnectionElement.USE_PROXY_AUTHENTICATION_CB);
            changedAttributes.add(ConnectionElement.CUSTOM_PROXY_SERVER);
            changedAttributes.add(ConnectionElement.CUSTOM_PROXY_SERVER_PORT);
         }
         else if (Util.equals (attributeName, ConnectionElement.SERVER))
            node.setServer(ctx, (String)value);
         else if (Util.equals (attributeName, ConnectionElement.CUSTOM_PROXY_SERVER))
            node.setCustomProxyServer(ctx, (String)value);
         else if (Util.equals (attributeName, ConnectionElement.CUSTOM_PROXY_SERVER_PORT))
         {
            // Expects the FormattedNumber that doGetValue hands out for this attribute; any other
            // type throws ClassCastException.
            node.setCustomProxyPort(ctx, ((FormattedNumber)value).intValue ());
         }
         else if (Util.equals (attributeName, ConnectionElement.DATABASE))
            node.setDatabaseName(ctx, value);
         else if (Util.equals (attributeName, ConnectionElement.DATABASE_USERNAME))
            node.setUserName(ctx, (String)value);
         else if (Util.equals (attributeName, ConnectionElement.DATABASE_PASSWORD))
            node.setPassword(ctx, ((Password)value).stringValue());
         else if (Util.equals (attributeName, ConnectionElement.PROXY_USERNAME))
            node.setProxyUserName(ctx, (String)value);
         else if (Util.equals (attributeName, ConnectionElement.PROXY_PASSWORD))
            node.setProxyPassword(ctx, ((Password)value).stringValue());

         // Added last, after any dependent names, for every attribute including unknown ones.
         changedAttributes.add(attributeName);

         return changedAttributes;
      }
   }
}
