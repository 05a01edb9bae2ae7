/*
 * Folder node for grouping reconciliation entries. It shows its own detail section and offers a
 * context menu to navigate, create reconciliation, pair-reconciliation and nested folder nodes,
 * cut, copy, paste, sort, delete and rename.
 */
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.node.DOMFolderNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.taxonomy.sections.reconciliation.ReconciliationFolderDPSection;
import com.calnolio.lisa.useraction.UserActionList;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.xml.LNElement;

public class ReconciliationFolderElement extends DOMFolderNode {

   private static final long serialVersionUID = 5323058611866078523L;

   public ReconciliationFolderElement() {
      super();
   }

   /**
    * Use this constructor when reading the object from the dom file.
    * 
    * @param importExportHandler the importExportHandler
    * @param element the given xml element
    */
   public ReconciliationFolderElement(final DOMImportExportHandler importExportHandler, final LNElement element) {
      super(importExportHandler, element);
   }
   
   @Override
   public DOMDPSection createDOMDPSection(DOMUIContext domUIContext, DOMDPSectionModel model, boolean tabbed, DOMGUIController.Mode mode, DOMGUIController.Options... options) {
      // The tabbed flag and any options are not passed on; the section receives only the context,
      // model and mode.
      return new ReconciliationFolderDPSection(domUIContext, model, mode);
   }

   @Override
   protected UserActionList getUserActionList(DOMExplorerDetailSection section) {
      // Builds the menu anew on every call, in grouped order: navigation, node creation, clipboard
      // and structure actions, then rename.
      final UserActionList actions = new UserActionList();
      actions.add(new DOMUserActions.AsRootUserAction(section, this, false));
      actions.add(new DOMUserActions.OneFolderUpUserAction(section, false));

      actions.addSeparator();

      actions.addChildren(
         new DOMUserActions.NewNodeUserActionList(section, this,
            new DOMUserActions.NewNodeConfiguration<ReconciliationElement>(ReconciliationElement.class, UIText.DE("Leistungsbeziehung"), Symbol.ARROW_LEFT_RIGHT_BLUE_16),
            new DOMUserActions.NewNodeConfiguration<PairRelationshipReconciliationElement>(PairRelationshipReconciliationElement.class, UIText.DE("Paarkombination"), Symbol.MEETING_16),
            DOMUserActions.NewNodeConfiguration.SEPARATOR,
            new DOMUserActions.NewNodeConfiguration<ReconciliationFolderElement>(ReconciliationFolderElement.class, UIText.DE("Ordner"), Symbol.FOLDER_16)));

      actions.addSeparator();
      actions.add(new DOMUserActions.CutOrCopyNodeUserAction(section, this, true));
      actions.add(new DOMUserActions.CutOrCopyNodeUserAction(section, this, false));

      // Paste accepts only folders, reconciliation elements and pair reconciliation elements;
      // unlike the reconciliation root, this folder never disables paste.
      actions.add(new DOMUserActions.PasteUserAction(section, this, ReconciliationFolderElement.class,
         ReconciliationElement.class,
         PairRelationshipReconciliationElement.class));
      actions.add(new DOMUserActions.SortChildrenUserAction(section, this));

      // Delete and rename are offered on folders but not on the reconciliation root's menu.
      actions.add(new DOMUserActions.DeleteNodeUserAction(section, this));

      actions.addSeparator();
      actions.add(new DOMUserActions.RenameUserAction(section, this));

      return actions;
   }
}
