/*
 * The top folder of the execution-group tree. Its context menu creates, sorts and pastes only
 * JobExecutionGroupElement children, and it offers no cut, copy, delete or rename entries for the
 * root itself. Its detail panel is the generic root-folder section tied to the help entry
 * "TaskManagementDPSection.GroupElement". Naming, loading and saving come from
 * AbstractDOMRootFolderNode.
 */
package com.calnolio.common.dom.taskmanagement.elements;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DOMRootFolderDPSection;
import com.calnolio.common.dom.base.node.AbstractDOMRootFolderNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.useraction.UserActionList;

import ln.base_data.i18n.UIName;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public class JobExecutionGroupRootElement extends AbstractDOMRootFolderNode {
  public JobExecutionGroupRootElement(@NotNull UIName name) {
    super(name);
  }

  public JobExecutionGroupRootElement(DOMImportExportHandler helper, LNElement elem) {
    super(helper, elem);
  }

  /****************************************************************** Implementierungen **/
  @Override
  public DOMDPSection createDOMDPSection(DOMUIContext ctx, DOMDPSectionModel model, boolean tabbed, DOMGUIController.Mode mode,
                                         DOMGUIController.Options... options) {
    // The tabbed flag is ignored. Every call builds a root-folder section with the given mode and
    // options.
    return new DOMRootFolderDPSection(ctx, model, HelpID.create("TaskManagementDPSection.GroupElement"), mode, options);
  }

  /**
   * Erstellt die GetUserActionList für das aktuelle Objekt.
   *
   * @param section Explorer DetailSection
   */
  @Override
  protected UserActionList getUserActionList(DOMExplorerDetailSection section) {
    UserActionList userActionList = new UserActionList();
    userActionList.add((new DOMUserActions.AsRootUserAction(section, this, false)));
    userActionList.add(new DOMUserActions.OneFolderUpUserAction(section, false));
    userActionList.addSeparator();
    // The only child this menu can create is a group, through the group's shared configuration,
    // which is labelled as a parallel group.
    userActionList.addChildren(new DOMUserActions.NewNodeUserActionList(section, this, JobExecutionGroupElement.newNodeConfiguration));
    userActionList.addSeparator();
    userActionList.add(new DOMUserActions.SortChildrenUserAction(section, this));
    // Paste is limited to JobExecutionGroupElement nodes, so job maps cannot land directly under
    // the root.
    userActionList.add(new DOMUserActions.PasteUserAction(section, this, JobExecutionGroupElement.class));
    return userActionList;
  }

}
