/*
 * Defines the root of the concept tree, under which taxonomy containers and root folders are
 * created and pasted. Its menu has no cut, copy, delete or rename, although the folders below it
 * offer them. Pastes are checked by the inherited validators plus a concept element validator
 * configured from the owning taxonomy. The least file format version it needs depends only on how
 * many children it has.
 */
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DOMRootFolderDPSection;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMRootFolderNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.taxonomy.widgets.ConceptElementPasteValidator;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.useraction.UserActionList;

import java.util.ArrayList;
import java.util.Collection;

import ln.base_data.i18n.UIName;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public class ConceptRootElement extends AbstractDOMRootFolderNode {

  private static final long serialVersionUID = 7082913273280823004L;


  public ConceptRootElement(@NotNull UIName name) {
    super(name);
  }


  public ConceptRootElement(DOMImportExportHandler importExportHandler, LNElement element) {
    super(importExportHandler, element);
  }


  @Override
  public DOMDPSection createDOMDPSection(DOMUIContext uiContext, DOMDPSectionModel detailPanelModel, boolean tabbed, DOMGUIController.Mode mode, DOMGUIController.Options... options) {
    // Uses a fixed help id for the detail section; the tabbed flag is not passed on.
    return new DOMRootFolderDPSection(uiContext, detailPanelModel, HelpID.create("ReportBookDesigner.UI"), mode, options);
  }


  @Override
  protected DOMVersion doGetLeastAvailableVersion() {
    // More than one child requires version 9.1
    int childrenToCheck = 1;
    // Example: two children give V9_1, while one child or none give V9_0.
    return getChildren().size() > childrenToCheck ? DOMVersion.V9_1 : DOMVersion.V9_0;
  }


  @Override
  protected UserActionList getUserActionList(DOMExplorerDetailSection explorerDetailSection) {
    UserActionList userActionList = new UserActionList();

    userActionList.add(new DOMUserActions.AsRootUserAction(explorerDetailSection, this, false));
    userActionList.add(new DOMUserActions.OneFolderUpUserAction(explorerDetailSection, false));
    userActionList.addSeparator();

    userActionList.addChildren(new DOMUserActions.NewNodeUserActionList(explorerDetailSection,
                                                                        this,
                                                                        TaxonomyContainerElement.NEW_NODE_CONFIG,
                                                                        DOMUserActions.NewNodeConfiguration.SEPARATOR,
                                                                        ConceptRootFolderElement.NEW_NODE_CONFIG));

    userActionList.addSeparator();
    // Unlike the folder menus, this paste passes validators, so pasted content is checked before
    // it is accepted.
    userActionList.add(new DOMUserActions.PasteUserAction(explorerDetailSection,
                                                          getPasteValidators(),
                                                          this,
                                                          TaxonomyContainerElement.class,
                                                          ConceptRootFolderElement.class));
    userActionList.add(new DOMUserActions.SortChildrenUserAction(explorerDetailSection, this));
    userActionList.addSeparator();
    return userActionList;
  }


  @Override
  protected Collection<DOMImportExportHandler.PasteElementValidator> createPasteValidators() {
    ArrayList<DOMImportExportHandler.PasteElementValidator> validators = new ArrayList<>(super.createPasteValidators());
    // The cast requires the root of the tree to be a Taxonomy; its eBalance flag is handed to the
    // validator together with false.
    validators.add(new ConceptElementPasteValidator(false, ((Taxonomy) getDOMRootNode()).isEBalance()));
    return validators;
  }
}
