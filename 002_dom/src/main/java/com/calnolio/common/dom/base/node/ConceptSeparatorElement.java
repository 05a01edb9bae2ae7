/*
 * Models a separator row in the node tree whose only state is one of four separator modes, each
 * mapped to the row format used to draw the row. A new node starts as a whole empty line. A loaded
 * node reads its mode from an XML attribute, and saving writes the mode back under the same key.
 * The mode is changed through the node's own edit controller, whose registered operation updates
 * the node and asks the current section to redraw its structure. The node is its own GUI
 * controller, supplying a dedicated detail-panel section, and offers a short action list whose
 * delete action uses a separator-specific confirmation text.
 */
package com.calnolio.common.dom.base.node;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.ConceptSeparatorElementDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDetailPanelDialogCreator;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.taxonomy.elements.HttpOutputTaxonomyNode;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.util.Resources;

import java.util.Arrays;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public class ConceptSeparatorElement extends AbstractDOMNode implements DOMGUIController, HttpOutputTaxonomyNode {
  private static final long serialVersionUID = 9158020053275899620L;
  
  /**
   * The constant names are what gets stored in XML, so renaming one stops documents saved with the
   * old name from loading, because valueOf in readSeparatorMode throws for a name that matches no
   * constant.
   */
  public enum SeparatorMode {
    EMPTY_HALF_LINE(UIText.DE("Trennzeile - halbe Leerzeile"), Resources.FORMAT_EMPTY_HALF_LINEHEIGHT_TRAVERSABLE),
    
    EMPTY_WHOLE_LINE(UIText.DE("Trennzeile - ganze Leerzeile"), Resources.FORMAT_EMPTY_WHOLELINE),
    
    SEVERAL_LINE(UIText.DE("Trennzeile - einfache Linie"), Resources.FORMAT_EMPTY_SEVERALLINE),
    
    DOUBLE_LINE(UIText.DE("Trennzeile - doppelte Linie"), Resources.FORMAT_EMPTY_DOUBLELINE);
    

    /**
     * The display text is localized through the display-format context on each call rather than
     * cached.
     */
    @Override
    public String toString() {
      return DisplayDataFormatContextManager.toDisplayString(displayText);
    }

    public int getRowFormatID() {
      return rowFormatId;
    }

    private final UIText displayText;
    private final int rowFormatId;

    private SeparatorMode(@NotNull UIText text, int formatID) {
      displayText = text;
      rowFormatId = formatID;
    }
  }
  
  private SeparatorMode separatorMode;
  
  /**
   * Describes how the new-node action creates separators; createNodeValidator returns null, so
   * this configuration supplies no validator object.
   */
  private static final class SeparatorModeConfiguration extends DOMUserActions.NewNodeConfiguration<ConceptSeparatorElement> {
    private SeparatorModeConfiguration() {
      super(ConceptSeparatorElement.class, UIText.DE("Trennzeile"), Symbol.NIL);
    }

    @Override
    protected DOMDetailPanelDialogCreator.NodeValidator createNodeValidator(DOMDetailPanelDialogCreator creator) {
      return null;
    }
  }
  
  public static final DOMUserActions.NewNodeConfiguration NEW_NODE_CONFIG = new SeparatorModeConfiguration();
  
  /**
   * Created per node in the field initializer, so each separator owns one controller bound to
   * itself, and that controller registers the mode operation in its constructor.
   */
  private final DOMEditController editController = new EditController(this);
  
  public ConceptSeparatorElement() {
    this.separatorMode = SeparatorMode.EMPTY_WHOLE_LINE;
  }
  
  /**
   * The superclass reads the common node data first; the mode attribute must then name exactly one
   * SeparatorMode constant or loading throws.
   */
  public ConceptSeparatorElement(DOMImportExportHandler domIOHandler, LNElement xmlElement) {
    super(domIOHandler, xmlElement);
    readSeparatorMode(xmlElement);
  }
  
  @Override
  public String getHttpStructureIOName() {
    return "Separator";
  }
  
  @Override
  public DOMGUIController getGUIController() {
    return this;
  }
  
  @Override
  public DOMEditController getEditController() {
    return editController;
  }
  
  @Override
  @NotNull
  public Data getTypeName() {
    return UIText.DE("Trennzeile");
  }
  
  @Override
  public DOMDPSection createDOMDPSection(DOMUIContext context, DOMDPSectionModel model, boolean tabbed, DOMGUIController.Mode defaultMode, DOMGUIController.Options... options) {
    return new ConceptSeparatorElementDPSection(context, model, defaultMode);
  }
  
  /**
   * Column 0 yields null and every other column yields the node itself.
   */
  @Override
  public Object getDataItem(DOMUIContext context, int col) {
    if (col == 0) {
      return null;
    } else {
      return this;
    }
  }

  public SeparatorMode getSeparatorMode() {
    return separatorMode;
  }
  
  public final void setSeparatorMode(SeparatorMode mode) {
    separatorMode = mode; 
  }

  @Override
  public void validateNode(List<Data> warnings) {
    // no validation required
  }
  
  @Override
  @NotNull
  public Symbol getSymbol() {
    return Symbol.EMPTY_16;
  }
  
  /**
   * Delegates to the current mode, so for example DOUBLE_LINE gives
   * Resources.FORMAT_EMPTY_DOUBLELINE; the mode field must be non-null when this runs.
   */
  @Override
  public int getRowFormatID() {
    return separatorMode.getRowFormatID();
  }
  
  @Override
  public String toString() {
    return "";
  }
  
  @Override
  protected DOMVersion doGetLeastAvailableVersion() {
    return DOMVersion.V9_0;
  }

  /**
   * Stores the enum constant name, for example EMPTY_HALF_LINE, under the same key that
   * readSeparatorMode reads, so saving and loading round-trip.
   */
  @Override
  protected void doFillXMLElement(LNElement xmlElement) {
    xmlElement.setAttribute(EditController.SEPARATOR_MODE, XMLUtil.toString(separatorMode.name()));
  }

  @Override
  protected void doKill(DOMExecutionContext execContext) {
    // nothing to do
  }
  
  private void readSeparatorMode(LNElement node) {
    setSeparatorMode(SeparatorMode.valueOf(XMLUtil.getString(node, EditController.SEPARATOR_MODE)));
  }

  /**
   * SEPARATOR_MODE serves both as the key of the edit operation and as the XML attribute name.
   */
  public static class EditController extends AbstractDOMEditController<ConceptSeparatorElement> {
    public static final String SEPARATOR_MODE = "keySeparatorMode";

    private EditController(ConceptSeparatorElement element) {
      super(element);
      registerEditControllerOperation(SEPARATOR_MODE, separatorModeOperation);
    }
    
    /**
     * Offers root navigation and one-level-up, then a separator, then two CutOrCopyNodeUserAction
     * entries that differ only in their flag, then the separator-specific delete action.
     */
    @Override
    protected UserActionList doGetUserActionList(ConceptSeparatorElement element, DOMExplorerDetailSection section) {
      UserActionList actionList = new UserActionList();

      actionList.add(new DOMUserActions.AsRootUserAction(section, element, false));
      actionList.add(new DOMUserActions.OneFolderUpUserAction(section, false));
      actionList.addSeparator();
      actionList.add(new DOMUserActions.CutOrCopyNodeUserAction(section, element, true));
      actionList.add(new DOMUserActions.CutOrCopyNodeUserAction(section, element, false));
      actionList.add(new SeparatorDeleteAction(section, element));
      return actionList;
    }
    
    private static final EditControllerOperation<ConceptSeparatorElement, SeparatorMode> separatorModeOperation = new SeparatorModeOperation();
  }
  
  private static class SeparatorModeOperation implements AbstractDOMEditController.EditControllerOperation<ConceptSeparatorElement, SeparatorMode> {

    @Override
    public boolean isForcedProperty(ConceptSeparatorElement node, String key) {
      return false;
    }

    @Override
    public SeparatorMode getValue(DOMUIContext execContext, String key, ConceptSeparatorElement node) {
      return node.getSeparatorMode();
    }

    /**
     * Returns the key as the changed property even when the mode was already equal and nothing was
     * applied.
     */
    @Override
    public List<String> setValue(DOMUIContext execContext, String key, ConceptSeparatorElement node, SeparatorMode value) {
      applySeparatorMode(execContext, node, value);
      return Arrays.asList(key);
    }
    
    /**
     * A redraw is requested only on a real change: setting DOUBLE_LINE on a node already in
     * DOUBLE_LINE leaves both the node and the section untouched.
     */
    private void applySeparatorMode(DOMUIContext execContext, ConceptSeparatorElement node, SeparatorMode mode) {
      if (!Util.equals(node.getSeparatorMode(), mode)) {
        node.setSeparatorMode(mode);
        execContext.getCurrentDOMSection().structureChanged(true);
      }
    }
  }
  
  /**
   * Differs from the default delete action only in its confirmation text.
   */
  private static class SeparatorDeleteAction extends DOMUserActions.DeleteNodeUserAction {
    private SeparatorDeleteAction(DOMExplorerDetailSection section, AbstractDOMNode node) {
      super(section, node);
    }

    @Override
    @NotNull
    protected Data getSingleConfirmationMessage(AbstractDOMNode node) {
      return UIText.DE("Soll die Trennzeile wirklich gel\u00f6scht werden?");
    }
  }
}
