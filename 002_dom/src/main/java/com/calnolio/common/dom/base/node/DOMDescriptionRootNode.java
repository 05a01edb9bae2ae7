/*
 * Defines the root folder of the documentation tree, named from a fixed label when created new or
 * restored from XML when loaded. It acts as its own GUI controller, showing a root-folder detail
 * section whose help ID depends on the context. Its edit controller builds the action list: the
 * standard root-folder actions, a new-node action that creates DOMDescriptionNode chapters, and,
 * once the root has children, PDF actions built from a help book source wrapping the selected
 * node.
 */
package com.calnolio.common.dom.base.node;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DOMRootFolderDPSection;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSection;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.script.elements.HelpTopicDescriptionElementWrapper;
import com.calnolio.lisa.doc.pdf.action.PDFUserActionList;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.help.HelpMediaDocumentSourceBook;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.util.Resources;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public class DOMDescriptionRootNode extends AbstractDOMRootFolderNode implements DOMGUIController {

  private static final long serialVersionUID = -1885683993942406782L;

  public DOMDescriptionRootNode() {
    super(UIName.DE("Dokumentation"));
  }

  public DOMDescriptionRootNode(DOMImportExportHandler domIOHandler, LNElement xmlElement) {
    super(domIOHandler, xmlElement);
  }

  @Override
  @NotNull
  public Data getTypeName() {
    return UIText.DE("Kapitel");
  }

  @Override
  public int getRowFormatID() {
    return Resources.FORMAT_FOLDER_ROOT;
  }

  @Override
  @NotNull
  public Symbol getSymbol() {
    return Symbol.FOLDER_BLUE_16;
  }

  @Override
  public DOMGUIController getGUIController() {
    return this;
  }

  /**
   * Every column returns the node itself, unlike separators, which return null for column 0.
   */
  @Override
  public Object getDataItem(DOMUIContext context, int col) {
    return this;
  }

  /**
   * DefaultDOMDPSection.getHelpID chooses one of the two help IDs based on the context; the
   * section is built with Boolean.FALSE and the caller's mode and options.
   */
  @Override
  public DOMDPSection createDOMDPSection(DOMUIContext context, DOMDPSectionModel model, boolean tabbed, Mode defaultMode, Options... options) {
    HelpID reportDesignerHelpID = DefaultDOMDPSection.getHelpID(context, HelpID.create("ReportBookDesigner.Description"), HelpID.create("ScriptDesigner.Description"));
    return new DOMRootFolderDPSection(context, model, Boolean.FALSE, reportDesignerHelpID, defaultMode, options);
  }

  /**
   * Supplies the documentation-specific edit controller in place of the default root-folder one.
   */
  @Override
  protected DOMEditController createEditController() {
    return new EditController(this);
  }

  @Override
  protected void doKill(DOMExecutionContext execContext) {
    // do nothing
  }

  public static class EditController extends DefaultDOMRootFolderEditController<DOMDescriptionRootNode> {
    public EditController(DOMDescriptionRootNode node) {
      super(node);
    }

    @Override
    protected UserActionList doGetUserActionList(DOMDescriptionRootNode node, DOMExplorerDetailSection section) {
      // Stays null when the root has no children; only a non-empty tree gets a built PDF action
      // list.
      PDFUserActionList nodeActions = null;
      
      if(!node.getChildren().isEmpty()) {
        // The section's display name and the currently selected node, which need not be this root,
        // are handed to the description wrapper from which the book source is built.
        String sectionName = DisplayDataFormatContextManager.toDisplayString(section.getSectionConfig().getDOMSectionName());
        AbstractDOMNode selectedNode = section.getSelectedDOMNode();
        PDFUserActionList.PDFUserActionListBuilder builder = new PDFUserActionList.PDFUserActionListBuilder(section.getUIContext());
        // create media document source to describe document
        HelpMediaDocumentSourceBook source = new HelpMediaDocumentSourceBook(new HelpTopicDescriptionElementWrapper(sectionName, selectedNode, -1L), null);
        nodeActions = builder.setMediaDocumentSources(source).build();
      }
      
      // Passes the possibly null PDF actions, a new-chapter action list and
      // DOMDescriptionNode.class to the shared root-folder helper.
      return node.defaultDOMRootFolderNodeUserActionList(section, node, nodeActions, new DOMUserActions.NewNodeUserActionList(section, node, DOMDescriptionNode.NEW_NODE_CONFIG), DOMDescriptionNode.class);
    }
  }
}
