/*
 * Defines a general folder node whose icon and row format can be changed and are stored as XML
 * attributes. Every constructor first sets the standard folder icon and format. The XML
 * constructor then overrides either value only when its attribute is present. Edits arrive through
 * a lazily created edit controller whose two registered operations set the icon or the row format
 * and ask the current section to redraw. Subclasses supply their own controller and action list by
 * overriding the two protected factory methods.
 */
package com.calnolio.common.dom.base.node;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMFolderDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.taxonomy.elements.HttpOutputTaxonomyNode;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.util.Resources;

import java.util.Arrays;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public class DOMFolderNode extends AbstractDOMNode implements DOMGUIController, HttpOutputTaxonomyNode {

  /**
   * These are the XML attribute names. ICON_ID_KEY has the same text as the controller's ICON_ID
   * key, while the row-format attribute name differs from the FORMAT edit key.
   */
  private static final String ICON_ID_KEY = "keyIconId";
  private static final String ROW_FORMAT_KEY = "rowFormatID";

  private static final long serialVersionUID = 5880493313092983256L;
  
  /**
   * Stored as a raw icon ID and turned into a Symbol with Symbol.valueOf on every getSymbol call.
   */
  private int iconId;
  private int rowFormatId;
  private DOMEditController editController;
  
  /**
   * Sets the same icon and format defaults as the other constructors.
   */
  @Deprecated
  protected DOMFolderNode(UUID elementID) {
    super(elementID);
    iconId = Symbol.FOLDER_16.getIconID();
    rowFormatId = Resources.FORMAT_FOLDER_4_STANDARD;
  }

  public DOMFolderNode() {
    super();
    iconId = Symbol.FOLDER_16.getIconID();
    rowFormatId = Resources.FORMAT_FOLDER_4_STANDARD;
  }

  public DOMFolderNode(DOMImportExportHandler domIOHandler, LNElement xmlElement) {
    super(domIOHandler, xmlElement);
    iconId = Symbol.FOLDER_16.getIconID();
    rowFormatId = Resources.FORMAT_FOLDER_4_STANDARD;
    readAttributes(domIOHandler, xmlElement);
  }

  @Override
  public DOMGUIController getGUIController() {
    return this;
  }

  /**
   * Final and lazy: the controller comes from the overridable createEditController on the first
   * call and is reused afterwards, so a subclass changes controllers only by overriding that
   * factory.
   */
  @Override
  public final DOMEditController getEditController() {
    if (editController == null) {
      editController = this.createEditController();
    }
    return editController;
  }

  @Override
  public Object getDataItem(DOMUIContext context, int col) {
    return this;
  }

  @Override
  public DOMDPSection createDOMDPSection(DOMUIContext context, DOMDPSectionModel model, boolean tabbed, Mode defaultMode, Options... options) {
    return new DOMFolderDPSection(context, model, defaultMode, options);
  }

  @Override
  @NotNull
  public Data getTypeName() {    
    return UIText.DE("Ordner");
  }
  
  public int getIconId() {
    return iconId;
  }

  /**
   * Unlike the row-format path, this setter does not call nodeChanged.
   */
  public void setIconId(int iconId) {
    this.iconId = iconId;
  }

  @Override
  @NotNull
  public Symbol getSymbol() {
    return Symbol.valueOf(iconId);
  }
  
  @Override
  public int getRowFormatID() {
    return rowFormatId;
  }

  /**
   * Final public entry point that defers to the overridable setRowFormatInternal.
   */
  public final void setRowFormat(DOMExecutionContext execContext, int rowFormatID) {
    setRowFormatInternal(execContext, rowFormatID);    
  }

  @Override
  protected DOMVersion doGetLeastAvailableVersion() {
    return DOMVersion.V8_0;
  }

  protected DOMEditController createEditController() {
    return new DefaultDOMFolderEditController<>(this);
  }

  /**
   * The default action list is empty; DefaultDOMFolderEditController returns whatever this yields,
   * so subclasses override it to offer actions.
   */
  protected UserActionList getUserActionList(DOMExplorerDetailSection section) {
    return UserActionList.EMPTY_USER_ACTION_LIST;
  }

  @Override
  protected void doKill(DOMExecutionContext execContext) {
    // do nothing
  }

  /**
   * Writes both values as integer strings so that readAttributes can restore them with
   * XMLUtil.getInteger.
   */
  @Override
  protected void doFillXMLElement(LNElement xe) {
    xe.setAttribute(ICON_ID_KEY, XMLUtil.toString(iconId));
    xe.setAttribute(ROW_FORMAT_KEY, XMLUtil.toString(rowFormatId));
  }

  /**
   * Calls nodeChanged only when the value differs; setting the current format again skips the
   * notification.
   */
  protected void setRowFormatInternal(DOMExecutionContext execContext, int rowFormatID) {
    if (rowFormatId != rowFormatID) {
      rowFormatId = rowFormatID;
      nodeChanged(execContext);
    }
  }

  /**
   * A missing attribute keeps the default set in the constructor. A stored row format that differs
   * from the default goes through setRowFormat, so nodeChanged fires with the import handler's
   * execution context while the node is still loading.
   */
  private void readAttributes(DOMImportExportHandler domIOHandler, LNElement xmlElement) {
    if (XMLUtil.containsAttribute(xmlElement, ROW_FORMAT_KEY)) {
      setRowFormat(domIOHandler.getDOMExecutionContext(), XMLUtil.getInteger(xmlElement, ROW_FORMAT_KEY));
    }
    if (XMLUtil.containsAttribute(xmlElement, ICON_ID_KEY)) {
      setIconId(XMLUtil.getInteger(xmlElement, ICON_ID_KEY));
    }
  }

  @Override
  public String getHttpStructureIOName() {
    return "Folder";
  }
  
  /**
   * Generic so that subclasses of DOMFolderNode can reuse the icon and row-format operations with
   * their own node type.
   */
  public static class DefaultDOMFolderEditController<T extends DOMFolderNode> extends AbstractDOMEditController<T> {
    public static final String ICON_ID = "keyIconId";
    public static final String FORMAT = "keyFormatId";
    
    /**
     * Shared by all controllers; the operations hold no state and act only on the node passed to
     * each call.
     */
    private static final EditControllerOperation iconIdOperation = new FolderIconOperation();
    private static final EditControllerOperation rowFormatOperation = new FolderRowFormatOperation();
    
    protected DefaultDOMFolderEditController(T node) {
      super(node);
      registerEditControllerOperation(ICON_ID, iconIdOperation);
      registerEditControllerOperation(FORMAT, rowFormatOperation);
    }

    @Override
    protected UserActionList doGetUserActionList(T node, DOMExplorerDetailSection section) {
      return node.getUserActionList(section);
    }
    
  }

  private static class FolderIconOperation implements AbstractDOMEditController.EditControllerOperation<DOMFolderNode, Symbol> {
    @Override
    public boolean isForcedProperty(DOMFolderNode node, String property) {
      return false;
    }

    /**
     * Stores the icon's ID and requests a redraw on every call, even when the icon is unchanged;
     * the returned list names the key that changed.
     */
    @Override
    public List<String> setValue(DOMUIContext execContext, String property, DOMFolderNode node, Symbol icon) {
      node.setIconId(icon.getIconID());
      execContext.getCurrentDOMSection().structureChanged(true);
      return Arrays.asList(property);
    }

    @Override
    public Symbol getValue(DOMUIContext execContext, String property, DOMFolderNode node) {
      return Symbol.valueOf(node.getIconId());
    }
  }
  
  private static class FolderRowFormatOperation implements AbstractDOMEditController.EditControllerOperation<DOMFolderNode, Integer> {
    
    @Override
    public boolean isForcedProperty(DOMFolderNode node, String property) {
      return false;
    }

    /**
     * setRowFormatInternal calls nodeChanged only on a real change, but the section redraw is
     * requested on every call.
     */
    @Override
    public List<String> setValue(DOMUIContext execContext, String property, DOMFolderNode node, Integer rowFormatID) {
      node.setRowFormatInternal(execContext, rowFormatID);
      execContext.getCurrentDOMSection().structureChanged(true);
      return Arrays.asList(property);
    }

    @Override
    public Integer getValue(DOMUIContext execContext, String property, DOMFolderNode node) {
      return node.getRowFormatID();
    }
  }
}
