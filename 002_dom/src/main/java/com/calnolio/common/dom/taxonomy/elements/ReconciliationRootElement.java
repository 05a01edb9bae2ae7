/*
 * Root folder of the reconciliation section of the DOM. It holds an active flag and a
 * reconciliation type, persists both as XML attributes, and lets its edit controller change them
 * through two operations registered under KEY_TYPE and KEY_IS_ACTIVE. Activating creates static
 * children in the collect-milestone folder. Deactivating kills every reconciliation child and
 * removes those static children, so the flag and the tree stay in step. Iterators over the subtree
 * yield reconciliation and pair elements, and a scan reports whether any reconciliation element
 * uses per-group-currency detail.
 */
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.AbstractDOMRootFolderNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.taxonomy.elements.enums.ReconciliationType;
import com.calnolio.common.dom.taxonomy.sections.reconciliation.ReconciliationRootElementDPSection;
import com.calnolio.lisa.useraction.UserActionList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_util.IteratorUtil;
import ln.base_util.Tree;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public class ReconciliationRootElement extends AbstractDOMRootFolderNode {

   private static final long serialVersionUID = -3191013826509466369L;

   /**
    * Edit-operation key for the type; the XML attribute uses a different name, reconciliationType.
    */
   public static final String KEY_TYPE = "type";
   /**
    * Serves both as the edit-operation key and as the XML attribute name for the active flag.
    */
   public static final String KEY_IS_ACTIVE = "isActive";

   /**
    * Built together with the node and returned by createEditController, so every caller shares the
    * one controller that holds the registered operations.
    */
   private final DOMEditController editController  = new RootElementEditController(this);

   /**
    * These defaults apply to newly created roots; the file-reading constructor overwrites both
    * from XML.
    */
   private boolean active = false;
   private ReconciliationType reconciliationType = ReconciliationType.RECEIVER_RESOLVES;

   /**
    * Creates the root element with the given name.
    *
    * @param name the name of the node
    */
   public ReconciliationRootElement(final @NotNull UIName name) {
      super(name);
   }

   /**
    * Use this constructor when reading the object from the dom file.
    *
    * @param importExportHandler the importExportHandler
    * @param element the given xml element
    */
   public ReconciliationRootElement(final DOMImportExportHandler importExportHandler, final LNElement element) {
      super(importExportHandler, element);
      // Runs after the superclass has read the element, replacing the field defaults with the
      // stored values.
      loadAttributes(element, importExportHandler);
   }

   @Override
   public DOMDPSection createDOMDPSection(DOMUIContext domUIContext, DOMDPSectionModel model, boolean tabbed, DOMGUIController.Mode mode, DOMGUIController.Options... options) {
      return new ReconciliationRootElementDPSection(domUIContext, model, mode, options);
   }

   public ReconciliationType getServiceRelationshipReconciliationType() {
      return reconciliationType;
   }

   public boolean isActive() {
      return active;
   }

   public PartnerDimensionNode getPartnerDimension() {
      // Scans the direct children of the dimension root for the first partner dimension and throws
      // IllegalStateException if there is none.
      for (final AbstractDOMNode child: getDOMRootNode().getChildByClassType(DimensionRootElement.class).getChildren()) {
         if (child instanceof PartnerDimensionNode) {
            return (PartnerDimensionNode) child;
         }
      }
      throw new IllegalStateException("snh: no partner dimension node found!");
   }

   /**
    * Wraps this node's subtree as a Tree and filters its iteration, mapping each node to itself
    * when it is a ReconciliationElement and to null for any other node type.
    */
   public Iterator<ReconciliationElement> getReconciliations() {
      final Tree<AbstractDOMNode> tree = new Tree<AbstractDOMNode>() {

         @Override
         public AbstractDOMNode getRoot() {
            return ReconciliationRootElement.this;
         }

         @Override
         public Iterator<AbstractDOMNode> getChildren(AbstractDOMNode node) {
            return node.getChildren().iterator();
         }
      };
      return new IteratorUtil.TypeFilterIterator<ReconciliationElement, AbstractDOMNode>(IteratorUtil.getTreeIterator(tree)) {

         @Override
         public ReconciliationElement filter(AbstractDOMNode element) {
            return element instanceof ReconciliationElement ? (ReconciliationElement) element : null;
         }

      };
   }

   /**
    * Uses the same traversal as getReconciliations, filtered for
    * PairRelationshipReconciliationElement instead.
    */
   public Iterator<PairRelationshipReconciliationElement> getPairReconciliations() {
      final Tree<AbstractDOMNode> tree = new Tree<AbstractDOMNode>() {

         @Override
         public AbstractDOMNode getRoot() {
            return ReconciliationRootElement.this;
         }

         @Override
         public Iterator<AbstractDOMNode> getChildren(AbstractDOMNode node) {
            return node.getChildren().iterator();
         }
      };
      return new IteratorUtil.TypeFilterIterator<PairRelationshipReconciliationElement, AbstractDOMNode>(IteratorUtil.getTreeIterator(tree)) {

         @Override
         public PairRelationshipReconciliationElement filter(AbstractDOMNode element) {
            return element instanceof PairRelationshipReconciliationElement ? (PairRelationshipReconciliationElement) element : null;
         }

      };
   }

   /**
    * Answers false at once while inactive. When active, it returns true at the first
    * reconciliation element whose detail type is VALUE_PER_GROUP_CURRENCY, and false after a full
    * walk finds none.
    */
   public boolean hasGroupCurrencyReconciliationElement() {
      if (active) {
         final Iterator<AbstractDOMNode> treeIterator = getTreeIterator();
         while (treeIterator.hasNext()) {
            final AbstractDOMNode cur = treeIterator.next();
            if (cur instanceof AbstractReconciliationElement &&
                    ((AbstractReconciliationElement) cur).getDetailType() == AbstractReconciliationElement.DetailType.VALUE_PER_GROUP_CURRENCY) {
               return true;
            }
         }
      }
      return false;
   }

   @Override
   protected DOMEditController createEditController() {
      return editController;
   }

   /**
    * Returns the type key only on a real change, after calling nodeChanged; setting the current
    * type again returns an empty list and notifies nothing.
    */
   private List<String> setReconciliationType(final ReconciliationType type, final DOMExecutionContext context) {
      if (this.reconciliationType != type) {
         this.reconciliationType = type;
         nodeChanged(context);
         return Collections.singletonList(KEY_TYPE);
      }
      return Collections.emptyList();
   }

   /**
    * Returns early when the flag is unchanged, so static children are never created or removed
    * twice in a row.
    */
   public void setIsActive(boolean active, final DOMUIContext context) {
      if (this.active == active) {
         return;
      }
      if (active) {
         // Static children are created for the ID of the DOM root's selected language.
         getCollectMilestoneFolder().createStaticChildren(context, getDOMRootNode().getSelectedLanguage().getID());
      }
      else {
         // Iterates over a copy so that killing children does not run over the live child list
         // while it may shrink.
         for (final AbstractDOMNode child : new ArrayList<>(getChildren())) {
            child.kill(context);
         }
         getCollectMilestoneFolder().removeStaticChildren(context);
      }
      // The flag and tree change even with a null context; only the structure refresh and the
      // change notification need one.
      this.active = active;
      if(context != null) {
         context.getCurrentDOMSection().structureChanged(true);
         nodeChanged(context);
      }
   }

   /**
    * Expects the milestone root to hold exactly one child, a CollectMilestoneFolderElement. The
    * assertion checks that count only when assertions are enabled, and the cast fails if the first
    * child has another type.
    */
   private CollectMilestoneFolderElement getCollectMilestoneFolder() {
      final MilestoneRootElement milestoneRootElement = getDOMRootNode().getChildByClassType(MilestoneRootElement.class);
      assert milestoneRootElement.getChildren().size() == 1;
      return (CollectMilestoneFolderElement) milestoneRootElement.getChildren().get(0);
   }

   @Override
   protected void doFillXMLElement(final LNElement root) {
      super.doFillXMLElement(root);
      // Writes the enum constant name so that loadAttributes can read it back with valueOf.
      root.setAttribute(KEY_IS_ACTIVE, XMLUtil.toString(active));
      root.setAttribute("reconciliationType", reconciliationType.name());
   }

   private void loadAttributes(final LNElement root, DOMImportExportHandler importExportHandler) {
      // valueOf throws IllegalArgumentException if the stored text is not a ReconciliationType
      // constant name, while the active flag is read with false as its default.
      reconciliationType = ReconciliationType.valueOf(XMLUtil.getString(root, "reconciliationType"));
      active = XMLUtil.getBoolean(root, KEY_IS_ACTIVE, false);
   }

   /**
    * Registers the type and active operations so that the edit controller can route value changes
    * by key to this node.
    */
   private static final class RootElementEditController extends DefaultDOMRootFolderEditController<ReconciliationRootElement> {

      private static final long serialVersionUID = -7437516409519345661L;

      private RootElementEditController(final ReconciliationRootElement reconciliationRootElement) {
         super(reconciliationRootElement);
         registerEditControllerOperation(KEY_TYPE, ReconciliationTypeOperation.instance);
         registerEditControllerOperation(KEY_IS_ACTIVE, IsActiveOperation.instance);
      }

      @Override
      protected UserActionList doGetUserActionList(ReconciliationRootElement element, DOMExplorerDetailSection section) {
         final UserActionList actions = new UserActionList();
         actions.add(new DOMUserActions.AsRootUserAction(section, element, false));
         actions.add(new DOMUserActions.OneFolderUpUserAction(section, false));
         actions.addSeparator();
         // Each new-node entry receives the root's active flag as its last argument.
         actions.addChildren(
                 new DOMUserActions.NewNodeUserActionList(section, element,
                         new DOMUserActions.NewNodeConfiguration<ReconciliationElement>(ReconciliationElement.class, UIText.DE("Leistungsbeziehung"), Symbol.ARROW_LEFT_RIGHT_BLUE_16, element.isActive()),
                         new DOMUserActions.NewNodeConfiguration<PairRelationshipReconciliationElement>(PairRelationshipReconciliationElement.class, UIText.DE("Paarkombination"), Symbol.MEETING_16, element.isActive()),
                         DOMUserActions.NewNodeConfiguration.SEPARATOR,
                         new DOMUserActions.NewNodeConfiguration<ReconciliationFolderElement>(ReconciliationFolderElement.class, UIText.DE("Ordner"), Symbol.FOLDER_16, element.isActive())));
         actions.addSeparator();
         final DOMUserActions.PasteUserAction pasteAction = new DOMUserActions.PasteUserAction(section, element, ReconciliationFolderElement.class,
                 ReconciliationElement.class,
                 PairRelationshipReconciliationElement.class);
         // Paste stays in the menu but is disabled while the reconciliation root is inactive.
         if (!element.isActive()) {
            pasteAction.setEnabled(false);
         }
         actions.add(pasteAction);
         actions.add(new DOMUserActions.SortChildrenUserAction(section, element));
         actions.addSeparator();
         return actions;
      }
   };

   /**
    * Stateless adapter that reads and writes the reconciliation type; one shared instance is
    * registered with every root's controller.
    */
   private static class ReconciliationTypeOperation extends AbstractDOMEditController.AbstractEditControllerOperation<ReconciliationRootElement, ReconciliationType> {

      private static final long serialVersionUID = 7090176433041160889L;

      @Override
      protected List<String> setValue(DOMUIContext context, ReconciliationRootElement node, ReconciliationType object) {
         return node.setReconciliationType(object, context);
      }

      @Override
      protected ReconciliationType getValue(DOMUIContext context, ReconciliationRootElement node) {
         return node.getServiceRelationshipReconciliationType();
      }

      private static final ReconciliationTypeOperation instance = new ReconciliationTypeOperation();
   }

   private static class IsActiveOperation extends AbstractDOMEditController.AbstractEditControllerOperation<ReconciliationRootElement, Boolean> {

      private static final long serialVersionUID = -6207615583131533377L;

      private static final IsActiveOperation instance = new IsActiveOperation();

      @Override
      protected List<String> setValue(DOMUIContext context, ReconciliationRootElement node, Boolean object) {
         // Unboxing throws NullPointerException if a null Boolean is passed.
         final boolean active = object;
         node.setIsActive(active,context);
         // Always reports the active key plus keyChildrenReport, even when setIsActive changed
         // nothing.
         return Arrays.asList(KEY_IS_ACTIVE, "keyChildrenReport");
      }

      @Override
      protected Boolean getValue(DOMUIContext context, ReconciliationRootElement node) {
         return node.isActive();
      }

   }
}
