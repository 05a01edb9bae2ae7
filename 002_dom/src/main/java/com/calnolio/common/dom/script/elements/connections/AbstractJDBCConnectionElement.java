/*
 * Base for script connections to a JDBC database. Each string of a database config passes through
 * the script's text replacement before use. A read-only flag is kept, saved to XML and shown in
 * the node icon as a lock instead of a plug. The nested edit controller routes the connection
 * variable and the read-only flag to their setters and getters by property name.
 */
package com.calnolio.common.dom.script.elements.connections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.AbstractDOMLeafEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.script.elements.properties.FieldValueElement;
import com.calnolio.lisa.jdbc.JDBCConfigPanel;
import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;

import java.util.Arrays;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.other.Symbol;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Represents a JDBC database connection in a script, which may be marked read-only.
 */
public abstract class AbstractJDBCConnectionElement<T extends Data>
    extends ConnectionElement<T>
    implements JDBCConfigPanel.Parameterizer {

  /**
   * Saved as the isReadOnly attribute; if the attribute is missing in XML, the flag reads as
   * false.
   */
  private boolean readOnly = false;
  private DOMEditController editController;

  protected AbstractJDBCConnectionElement() {
  }

  protected AbstractJDBCConnectionElement(DOMImportExportHandler handler, LNElement xmlElem) {
    super(handler, xmlElem);
    loadReadOnly(xmlElem);
  }

  /**
   * Returns a new config in which the driver class, URL, user, password, catalog and schema have
   * each gone through replace. Replace returns them unchanged when the element has no script.
   */
  public JDBCDatabaseConfig getParameterizedDatabaseConfig(JDBCDatabaseConfig jdbcDatabaseConfig) {
    return new JDBCDatabaseConfig(
        replace(jdbcDatabaseConfig.getDriverJavaClassName()),
        replace(jdbcDatabaseConfig.getUrl()),
        replace(jdbcDatabaseConfig.getUserName()),
        replace(jdbcDatabaseConfig.getPassword()),
        replace(jdbcDatabaseConfig.getCatalogName()),
        replace(jdbcDatabaseConfig.getSchemaName())
    );
  }

  public boolean isReadOnly() {
    return readOnly;
  }

  public void setReadOnly(DOMUIContext context, boolean readOnly) {
    // Setting the same value returns early, so no change notification fires.
    if (readOnly == this.readOnly) {
      return;
    }
    this.readOnly = readOnly;
    nodeChanged(context);
  }

  @Override
  public DOMEditController getEditController() {
    if (editController == null) {
      editController = new JDBCConnectionEditController(this);
    }
    return editController;
  }

  @NotNull
  @Override
  public final Symbol getSymbol() {
    // Subclasses provide only the base symbol. The overlay is chosen here, and the method is
    // final, so every JDBC connection shows the same lock or plug marker.
    if (isReadOnly()) {
      return Symbol.createCascadingSymbol(doGetSymbol(), Symbol.SMALL_LOCK_16);
    }
    return Symbol.createCascadingSymbol(doGetSymbol(), Symbol.SMALL_PLUG);
  }

  protected abstract Symbol doGetSymbol();

  @Override
  protected void doFillXMLElement(LNElement xml) {
    super.doFillXMLElement(xml);
    xml.setAttribute("isReadOnly", XMLUtil.toString(readOnly));
  }

  private void loadReadOnly(LNElement xmlElem) {
    readOnly = XMLUtil.getBoolean(xmlElem, "isReadOnly", false);
  }

  public static class JDBCConnectionEditController extends AbstractDOMLeafEditController<AbstractJDBCConnectionElement> {

    public static final String CONNECTION_CONFIG = "connectionConfig";

    private JDBCConnectionEditController(AbstractJDBCConnectionElement element) {
      super(element);
    }

    /**
     * Any other property name sets nothing but is still reported as changed.
     */
    @Override
    protected List<String> doSetValue(DOMUIContext context, AbstractJDBCConnectionElement element, String property, Object value) {
      if (Util.equals(property, CONNECTION_CONFIG)) {
        element.setConnectionElement(context, (FieldValueElement) value);
      }
      else if (Util.equals(property, READ_ONLY)) {
        element.setReadOnly(context, (Boolean) value);
      }
      return Arrays.asList(property);
    }

    @Override
    protected Object doGetValue(DOMUIContext context, AbstractJDBCConnectionElement element, String property) {
      if (Util.equals(property, CONNECTION_CONFIG)) {
        return element.getConnectionElement();
      }
      else if (Util.equals(property, READ_ONLY)) {
        return element.isReadOnly();
      }
      // Unknown property names read as null.
      return null;
    }
  }
}
