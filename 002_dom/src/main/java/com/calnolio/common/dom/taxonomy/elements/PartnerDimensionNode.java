/*
 * Models the partner dimension in the taxonomy DOM tree. It reports its type name and lazily
 * builds an edit controller whose menu offers navigation, creation of dimension elements and
 * folders, paste, sort and conditional deactivation. It also exposes the partner elements found by
 * walking its subtree. Pasting is guarded by a validator that inspects the pasted XML element and
 * every nested DOMNode breadth-first. The validator rejects listed class names, and partner
 * elements that lack the accounting-area attribute or come from a different DOM root instance.
 */
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.lisa.useraction.UserActionList;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UUID;
import ln.base_util.IteratorUtil;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public class PartnerDimensionNode extends DimensionElement {

   private static final long serialVersionUID = -4403249025089340533L;

   /**
    * Null until the first getEditController call, which creates it; every later call reuses that
    * same controller.
    */
   private DOMEditController editController;

   public PartnerDimensionNode() {
      super();
   }

   /**
    * Use this constructor when reading the object from the dom file.
    *
    * @param importExportHandler the importExportHandler
    * @param element             the given xml element
    */
   public PartnerDimensionNode(final DOMImportExportHandler importExportHandler, final LNElement element) {
      super(importExportHandler, element);
   }

   @Override
   @NotNull
   public Data getTypeName() {
      return UIText.DE("Partner-Dimension");
   }

   @Override
   public DOMEditController getEditController() {
      if (editController == null) {
         editController = new PartnerDimensionEditController(this);
      }
      return editController;
   }

   /**
    * Supplies the user actions shown for a partner dimension node; the node is passed in on each
    * call rather than kept in a field of this controller.
    */
   private static class PartnerDimensionEditController extends DimensionElementEditController<PartnerDimensionNode>{

      private static final long serialVersionUID = 416757813623806946L;

      private PartnerDimensionEditController(PartnerDimensionNode node) {
         super(node);
      }

      @Override
      protected UserActionList doGetUserActionList(PartnerDimensionNode node, DOMExplorerDetailSection domTabbedSection) {
         final UserActionList actions = new UserActionList();
         actions.add(new DOMUserActions.AsRootUserAction(domTabbedSection, node, false));
         actions.add(new DOMUserActions.OneFolderUpUserAction(domTabbedSection, false));
         actions.addSeparator();

         actions.addChildren(new DOMUserActions.NewNodeUserActionList(domTabbedSection, node, new DimensionElementElement.NewDimensionElementElementConfiguration(domTabbedSection.getUIContext()),
            new FormulaDimensionElementElement.NewFormulaDimensionElementElementConfiguration(domTabbedSection.getUIContext()),
            DOMUserActions.NewNodeConfiguration.SEPARATOR, DimensionElementFolderElement.newFolderConfiguration));

         actions.addSeparator();

         // Paste accepts dimension elements and dimension folders, but the validator refuses any
         // pasted subtree containing the currency dimension element or currency folder class
         // names.
         actions.add(new DOMUserActions.PasteUserAction(domTabbedSection, createPasteValidator(Arrays.asList(CurrencyDimensionElementNode.class.getName(), CurrencyDimensionFolderElement.class.getName()), node), node, DimensionElementElement.class, DimensionElementFolderElement.class));

         actions.add(new DOMUserActions.SortChildrenUserAction(domTabbedSection, node));
 
         // Deactivation is offered only when the node has at least one child; an empty partner
         // dimension gets no such entry.
         if (!node.getChildren().isEmpty()) {
            actions.add(new RuleActivationHandler.DeActivateParentUserAction(domTabbedSection,node));
         }

         return actions;   
      }
   }

   /**
    * Walks the whole subtree from getTreeIterator and yields only the nodes that are
    * PartnerDimensionElementNode instances.
    */
   public Iterator<PartnerDimensionElementNode> getPartnerIterator() {
      return new IteratorUtil.ClassFilterIterator<>(getTreeIterator(), PartnerDimensionElementNode.class);
   }

   /**
    * Collects the UUIDs of every subtree node that is either a partner dimension element or a
    * dimension element; the set drops duplicates, and a subtree with neither gives an empty set.
    */
   public Set<UUID> getAllPartners() {
      final Set<UUID> result = new HashSet<>();
      final Iterator<AbstractDOMNode> iter = getTreeIterator();
      while(iter.hasNext()) {
         final AbstractDOMNode next = iter.next();
         if (next instanceof  PartnerDimensionElementNode) {
            result.add(next.getUUID());
         }
         else if (next instanceof DimensionElementElement) {
            result.add(next.getUUID());
         }
      }
      return result;
   }

   @Override
   boolean isDefaultCandidate(AbstractDOMNode node) {
      if (super.isDefaultCandidate(node) && !(node instanceof PartnerDimensionElementNode)) {
         return true;
      }
      return false;
   }

   /**
    * Builds a validator bound to a list of forbidden class names and to the partner dimension node
    * whose DOM root any pasted partner element must belong to.
    */
   static DOMImportExportHandler.PasteElementValidator createPasteValidator(final List<String> notAllowedClassname, final PartnerDimensionNode partnerDimensionNode) {
      return new DOMImportExportHandler.PasteElementValidator() {

         // checks the pasted element and all of its nested DOM nodes
         @Override
         public boolean isValid(LNElement element, boolean isRoot) {
            // Breadth-first scan: the first failing element ends it with false, and true means
            // every element in the pasted tree passed both checks.
            final Queue<LNElement> toInspect = new ArrayDeque<>();
            toInspect.add(element);
            while (!toInspect.isEmpty()) {
               final LNElement cur = toInspect.poll();
               if (isNotAllowedClass(cur)) {
                  return false;
               }
               if (!isValidPartnerElement(cur)) {
                  return false;
               }
               // Only children tagged DOMNode are queued, so other child XML elements are never
               // inspected.
               toInspect.addAll(cur.getChildren("DOMNode"));
            }
            return true;
         }

         private boolean isValidPartnerElement(final LNElement element) {
            // Only partner dimension elements are checked further; every other class name passes
            // this test.
            if (XMLUtil.getString(element, "classname").equals(PartnerDimensionElementNode.class.getName())) {
               return XMLUtil.containsAttribute(element, "isAccountingArea") && isInPartnerRoot(element);
            }
            return true;
         }

         private boolean isInPartnerRoot(final LNElement element) {
            LNElement parentElement = element.getParent();
            // Climbs until an ancestor carries an instanceID value. For example, a partner element
            // nested two folders deep is judged by the nearest ancestor that has one.
            while (parentElement.getValue("instanceID") == null) {
               parentElement = parentElement.getParent();
            }
            // The root's instance ID is compared in encoded string form, so a partner element
            // copied from a document with a different root instance is rejected.
            return Util.equals(partnerDimensionNode.getDOMRootNode().getInstanceID().encode(), parentElement.getValue("instanceID"));
         }

         private boolean isNotAllowedClass(final LNElement cur) {
            final String clazz = XMLUtil.getString(cur, "classname");
            return notAllowedClassname.contains(clazz);
         }
      };
   }
}
