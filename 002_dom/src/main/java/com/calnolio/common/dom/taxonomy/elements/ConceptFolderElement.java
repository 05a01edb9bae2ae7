/*
 * Defines a folder node that groups concept elements and separators, and ties its lifecycle to the
 * write protection of the nearest enclosing CubeElement. After creation the folder inherits
 * protection from that cube, and when it is killed its protection entries are removed. On paste
 * the work is handed to CubeWriteProtectionSupport along with a supplier for the cube, so the cube
 * is looked up only when it is needed. Before a paste, the cube is recorded for each configurable
 * node of the subtree.
 */
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.ConceptSeparatorElement;
import com.calnolio.common.dom.base.node.DOMFolderNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.taxonomy.elements.enums.FieldType;
import com.calnolio.common.dom.taxonomy.sections.CubeWriteProtectionSupport;
import com.calnolio.common.dom.taxonomy.sections.DefaultLNTaxFolderDPSection;
import com.calnolio.lisa.useraction.UserActionList;

import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ConceptFolderElement extends DOMFolderNode
                                  implements DOMUserActions.CutCopyPasteContext.ExtendedPasteContextProvider {

  private static final long serialVersionUID = -38801895327521849L;


  /**
   * Menu entry for creating a folder; the folder's own new-node list uses it, so folders can nest.
   */
  static DOMUserActions.NewNodeConfiguration<ConceptFolderElement> newNodeConfiguration =
      new DOMUserActions.NewNodeConfiguration<>(
          ConceptFolderElement.class,
          (Data) UIText.DE("Ordner"),
          Symbol.FOLDER_16);


  public ConceptFolderElement() {
    super();
  }


  public ConceptFolderElement(DOMImportExportHandler importExportHandler, LNElement element) {
    super(importExportHandler, element);
  }


  @Override
  public void configurePostCreation(DOMExecutionContext executionContext) {
    super.configurePostCreation(executionContext);
    // With no enclosing cube, nothing is inherited.
    CubeElement parentCube = getParentCube();
    if (parentCube != null)
      parentCube.getWriteProtectionSupport().inheritWriteProtectionFromParent(this);
  }


  @Override
  public DOMDPSection createDOMDPSection(DOMUIContext uiContext, DOMDPSectionModel detailPanelModel, boolean tabbed, DOMGUIController.Mode mode, DOMGUIController.Options... options) {
    // The tabbed flag is not passed on, so the same folder section is built either way.
    return new DefaultLNTaxFolderDPSection(uiContext, detailPanelModel, mode, options);
  }

  @Override
  public Object getDataItem(DOMUIContext uiContext, int col) {
    // The folder itself serves as the data item for every column.
    return this;
  }


  @Override
  protected void doKill(DOMExecutionContext executionContext) {
    // The base kill runs first, then the cube's protection entries for this folder are removed.
    super.doKill(executionContext);
    CubeElement parentCube = getParentCube();
    if (parentCube != null)
      parentCube.getWriteProtectionSupport().removeWriteProtectionByConceptElement(this);
  }


  @Override
  protected void nodePasted(DOMExecutionContext executionContext, boolean isSpecialImport, boolean isRealCopy, UUID oldParentUUID) {
    CubeWriteProtectionSupport.nodePasted(isRealCopy,
                                          this,
                                          oldParentUUID,
                                          this::getParentCube,
                                          isSpecialImport);
  }


  @Override
  protected UserActionList getUserActionList(DOMExplorerDetailSection explorerDetailSection) {
    UserActionList userActionList = new UserActionList();

    userActionList.add(new DOMUserActions.AsRootUserAction(explorerDetailSection, this, false));
    userActionList.add(new DOMUserActions.OneFolderUpUserAction(explorerDetailSection, false));
    userActionList.addSeparator();

    // Offers positions, fields, references, formulas and sums, then, after a separator, a concept
    // separator and a subfolder.
    userActionList.addChildren(new DOMUserActions.NewNodeUserActionList(explorerDetailSection,
        this,
        DOMUserActions.NewNodeLabelEntry.createLabelWithSeperatorBeforeAndAfter(UIText.textGlobal("--- %1 ---").param("%1", (Data) UIText.DE("Feld")).build()),
        new ConceptElement.NewConceptElementNodeConfiguration(explorerDetailSection.getUIContext(), FieldType.POSITION),
        new ConceptElement.NewConceptElementNodeConfiguration(explorerDetailSection.getUIContext(), FieldType.FIELD),
        new ConceptElement.NewConceptElementNodeConfiguration(explorerDetailSection.getUIContext(), FieldType.REFERENCE),
        new ConceptElement.NewConceptElementNodeConfiguration(explorerDetailSection.getUIContext(), FieldType.FORMULA),
        new ConceptElement.NewConceptElementNodeConfiguration(explorerDetailSection.getUIContext(), FieldType.SUM),
        DOMUserActions.NewNodeConfiguration.SEPARATOR,
        ConceptSeparatorElement.NEW_NODE_CONFIG,
        newNodeConfiguration));

    userActionList.addSeparator();

    userActionList.add(new DOMUserActions.CutOrCopyNodeUserAction(explorerDetailSection, this, true));
    userActionList.add(new DOMUserActions.CutOrCopyNodeUserAction(explorerDetailSection, this, false));
    // Paste accepts only concept elements, concept separators and concept folders.
    userActionList.add(new DOMUserActions.PasteUserAction(explorerDetailSection, this,
        ConceptElement.class,
        ConceptSeparatorElement.class,
        ConceptFolderElement.class));
    userActionList.add(new DOMUserActions.SortChildrenUserAction(explorerDetailSection, this));
    userActionList.add(new DOMUserActions.DeleteNodeUserAction(explorerDetailSection, this));
    userActionList.addSeparator();
    userActionList.add(new DOMUserActions.RenameUserAction(explorerDetailSection, this));

    return userActionList;
  }

  /**
   * Starts from the parent, so the folder itself is never the result; returns null when no cube
   * lies above it.
   */
  @Nullable CubeElement getParentCube() {
    AbstractDOMNode parent = getParent();
    while (parent != null) {
      if (parent instanceof CubeElement)
        return (CubeElement) parent;
      parent = parent.getParent();
    }
    return null;
  }


  @Override
  public void updateContextBeforePaste(@NotNull Map<UUID, Object> map) {
    CubeElement parentCube = getParentCube();
    // Every configurable node's UUID is mapped to the same cube, which is null when the folder
    // lies outside any cube.
    getTreeIterator().forEachRemaining(node -> {
      if (CubeWriteProtectionSupport.isConfigurable(node)) {
        map.put(node.getUUID(), parentCube);
      }
    });
  }
}
