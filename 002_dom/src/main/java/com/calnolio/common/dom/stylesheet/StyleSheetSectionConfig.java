/*
 * Describes the style sheet section of the document model: its display name from the file name, a
 * new StyleSheet as the empty document, the lnstil extension with its XML stream handler, the
 * dialog type, password checks on both load and save, and a menu holding the password action. The
 * no-argument constructor fills in an application section named stylesheet.lnstil with owner 0 and
 * an empty, mutable property map.
 */
package com.calnolio.common.dom.stylesheet;

import com.calnolio.common.dom.base.DOMMenuController;
import com.calnolio.common.dom.base.io.DOMXMLStreamHandler;
import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.common.dom.base.section.AbstractDOMSectionConfig;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMSectionConfig;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.stylesheet.elements.StyleSheet;
import com.calnolio.common.dom.stylesheet.xml.StyleSheetXMLStreamHandler;
import com.calnolio.lisa.application.viewconfig.DialogBoundsConfig;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.text.Name;
import ln.base_data.text.NameData;

public class StyleSheetSectionConfig extends AbstractDOMSectionConfig {
  /**
   * Used only for the section name. The extension comes fixed from getFileExtension, so a file
   * name with another ending does not change it.
   */
  private final String fileName;
  private final long ownerOid;

  public StyleSheetSectionConfig() {
    this("Application", "stylesheet.lnstil", 0, new HashMap<String, Object>());
  }

  public StyleSheetSectionConfig
  (String sectionKey, String fileName, long ownerOid, Map<String, Object> executionProperties) {
    super(sectionKey, executionProperties);
    this.fileName = fileName;
    this.ownerOid = ownerOid;
  }

  @Override
  public NameData getDOMSectionName() {
    return Name.safeValueOf(fileName);
  }

  @Override
  public AbstractDOMRootNode createNewDOM() {
    return new StyleSheet();
  }

  @Override
  public String getFileExtension() {
    return "lnstil";
  }

  @Override
  public DOMXMLStreamHandler createDOMXMLStreamHandler() {
    return new StyleSheetXMLStreamHandler();
  }

  @Override
  public DialogBoundsConfig.Type getDialogType() {
    return DialogBoundsConfig.Type.StyleSheetDialog;
  }

  @Override
  public Set<DOMSectionConfig.PasswordCheckOption> getPasswordCheckOption() {
    return EnumSet.of(DOMSectionConfig.PasswordCheckOption.LOAD, DOMSectionConfig.PasswordCheckOption.SAVE);
  }

  @Override
  public List<DOMMenuController> createMenuControllerList(DOMExplorerDetailSection explorer) {
    List<DOMMenuController> result = new ArrayList<>();
    // explorer.getCurrentDOMRoot() is evaluated once when the list is built, so the action holds
    // the root that was current at that moment.
    result.add(new DOMUserActions.DOMUserActionMenuController(new DOMUserActions.PasswordUserAction(explorer, explorer.getCurrentDOMRoot())));
    return result;
  }

  @Override
  public long getOwnerOID() {
    // Returns the owner OID given at construction, which is 0 for the default constructor.
    return ownerOid;
  }
}
