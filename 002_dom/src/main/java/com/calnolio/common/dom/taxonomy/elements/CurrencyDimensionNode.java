/*
 * Models a currency dimension in the taxonomy tree and tracks one descendant
 * CurrencyDimensionElementNode as its group currency. On load, the group currency is restored from
 * the groupCurrencyUUID attribute through a reference setter registered with the import handler,
 * and doFillXMLElement writes it back. It is kept current as children change: childAdded adopts a
 * currency only while none is set, and childRemoved picks a replacement when the removed subtree
 * held the current one. getAllCurrencyElements and findCurrency walk the subtree depth-first and
 * filter it down to currency element nodes, and the nested edit controller builds the explorer
 * actions.
 */
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.lisa.useraction.UserActionList;

import java.util.Iterator;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_util.IteratorUtil;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CurrencyDimensionNode extends DimensionElement
{
  private static final long serialVersionUID = 5667793125422529469L;
  /**
   * Created on the first call to getEditController and reused on every later call.
   */
  private DOMEditController editController;
  /**
   * Descendant currency that acts as the group currency; it is null when the subtree has none or
   * while a loaded reference has not been resolved yet.
   */
  private CurrencyDimensionElementNode groupCurrency;

  /**
   * Create a new {@link CurrencyDimensionNode} from a DOM
   */
  public CurrencyDimensionNode(DOMImportExportHandler ioh, LNElement element)
  {
    super(ioh, element);

    // Only registers a reference for later resolution, so groupCurrency stays null until the
    // import handler supplies the matching node.
    readGroupCurrencyReference(ioh, element);
  }

  /**
   * Starts with no group currency; childAdded sets one once a currency is added below this node.
   */
  public CurrencyDimensionNode()
  {
    super();
  }

  @Override
  public @NotNull Data getTypeName()
  {
    return UIText.DE("Transaktionsw\u00e4hrungs-Dimension");
  }

  @Override
  public DOMEditController getEditController()
  {
    if (editController == null)
      editController = new CurrencyDimensionEditController(this);

    return editController;
  }

  /**
   * Returns all {@link CurrencyDimensionElementNode} in depth-first order. The dimension node itself
   * is not part of the returned list.
   */
  public List<CurrencyDimensionElementNode> getAllCurrencyElements()
  {
    // IteratorTree wraps this node so the depth-first walk covers its whole subtree, and the
    // filter maps every other node type to null so only currency elements end up in the list.
    Iterator<AbstractDOMNode> treeIt = IteratorUtil.getTreeIterator(IteratorUtil.TreeIteratorType.Depth_First,
      new IteratorTree(this));
    return IteratorUtil.buildList(new IteratorUtil.TypeFilterIterator<CurrencyDimensionElementNode, AbstractDOMNode>(
      treeIt)
      {
        @Override
        public CurrencyDimensionElementNode filter(AbstractDOMNode node)
        {
          return (node instanceof CurrencyDimensionElementNode) ? (CurrencyDimensionElementNode) node : null;
        }
      });
  }

  /**
   * Walks the subtree depth-first like getAllCurrencyElements, but stops at the first currency
   * whose element ID equals id.
   */
  public CurrencyDimensionElementNode findCurrency(UUID id)
  {
    Iterator<AbstractDOMNode> treeIt = IteratorUtil.getTreeIterator(IteratorUtil.TreeIteratorType.Depth_First,
      new IteratorTree(this));
    Iterator<CurrencyDimensionElementNode> it = new IteratorUtil.TypeFilterIterator<CurrencyDimensionElementNode, AbstractDOMNode>(
      treeIt)
      {
        @Override
        public CurrencyDimensionElementNode filter(AbstractDOMNode node)
        {
          return (node instanceof CurrencyDimensionElementNode) ? (CurrencyDimensionElementNode) node : null;
        }
      };
    while (it.hasNext()) {
      CurrencyDimensionElementNode currency = it.next();
      if (Util.equals(currency.getElementID(), id))
        return currency;
    }

    // A missing ID is an error rather than a null result, so callers must pass an ID that exists
    // below this node.
    throw new IllegalArgumentException("node with id " + id.encode() + " not found!");
  }

  /**
   * Null when no currency exists below this node or when a loaded reference has not been resolved.
   */
  public @Nullable CurrencyDimensionElementNode getGroupCurrency()
  {
    return groupCurrency;
  }

  @Override
  protected void childRemoved(DOMExecutionContext dctx, AbstractDOMNode child, int formerIndex)
  {
    // Base handling runs first; containsGroupCurrency then checks the whole removed subtree, which
    // covers a folder that holds the group currency as well as the currency itself.
    super.childRemoved(dctx, child, formerIndex);

    if (containsGroupCurrency(child)) {
      // The first currency element the root node still finds under this dimension becomes the
      // replacement; if the loop body never runs, none remains and the group currency is cleared.
      // Unlike updateGroupCurrency, this path does not call nodeChanged.
      for (CurrencyDimensionElementNode currency : getDOMRootNode().<CurrencyDimensionElementNode>getAllElements(this,
        CurrencyDimensionElementNode.class)) {
        groupCurrency = currency;
        return;
      }
      groupCurrency = null;
    }
  }

  @Override
  protected void childAdded(DOMExecutionContext dctx, AbstractDOMNode child)
  {
    super.childAdded(dctx, child);

    if (groupCurrency != null)
      return; // we already have a group currency

    // child could be a CurrencyDimensionElementNode or a hierarchy of nodes
    if (child instanceof CurrencyDimensionElementNode) {
      groupCurrency = (CurrencyDimensionElementNode) child;
    } else {// child might be a root-group of currencies
      // For a subtree such as a folder, each currency in its tree walk is assigned in turn, so the
      // last one visited becomes the group currency; a subtree without currencies leaves it null.
      Iterator<AbstractDOMNode> treeIt = child.getTreeIterator();
      while (treeIt.hasNext()) {
        AbstractDOMNode node = treeIt.next();
        if (node instanceof CurrencyDimensionElementNode)
          groupCurrency = (CurrencyDimensionElementNode) node;
      }
    }
  }

  /**
   * Sets the group currency and marks the node as changed if it differs from the current one.
   * 
   * @return true if the group currency was changed, false otherwise
   */
  boolean updateGroupCurrency(DOMExecutionContext dctx, CurrencyDimensionElementNode currency)
  {
    // Example: if the group currency is A and A is passed again, nothing changes and false is
    // returned; passing B sets B, calls nodeChanged once and returns true.
    if (!Util.equals(groupCurrency, currency)) {
      groupCurrency = currency;
      nodeChanged(dctx);
      return true;
    }
    return false;
  }

  @Override
  protected void doFillXMLElement(LNElement element)
  {
    super.doFillXMLElement(element);

    // Written only when a group currency is set; readGroupCurrencyReference reads this same
    // attribute back on load, so both must use the same name.
    if (groupCurrency != null)
      element.setAttribute("groupCurrencyUUID", XMLUtil.toString(groupCurrency.getElementID()));
  }

  /**
   * @return true if node is or contains groupCurrency, false otherwise.
   */
  private boolean containsGroupCurrency(AbstractDOMNode node)
  {
    // Checks the node itself first, then each node its tree iterator yields.
    if (Util.equals(node, groupCurrency))
      return true;
    Iterator<AbstractDOMNode> treeIt = node.getTreeIterator();
    while (treeIt.hasNext()) {
      AbstractDOMNode n = treeIt.next();
      if (Util.equals(n, groupCurrency))
        return true;
    }
    return false;
  }

  private void readGroupCurrencyReference(DOMImportExportHandler ioh, LNElement element)
  {
    // A missing attribute yields null; then no reference is registered, and the group currency
    // stays unset until a currency child is added.
    UUID groupCurrencyId = XMLUtil.getUUIDOrNull(element, "groupCurrencyUUID");
    if (groupCurrencyId != null) {
      ioh.addReferenceSetter(groupCurrencyId, new DOMImportExportHandler.DefaultReferenceSetter<CurrencyDimensionElementNode>()
        {
          @Override
          public void setReference(CurrencyDimensionElementNode currency)
          {
            // Called by the import handler with the node resolved for the stored UUID; it assigns
            // the field directly, so no nodeChanged notification is raised.
            groupCurrency = currency;
          }
        });
    }
  }

  /**
   * Builds the explorer actions for a currency dimension; getEditController creates it.
   */
  private static class CurrencyDimensionEditController
      extends DimensionElement.DimensionElementEditController<CurrencyDimensionNode>
  {
    private static final long serialVersionUID = -9204584441440068762L;

    private CurrencyDimensionEditController(CurrencyDimensionNode owner)
    {
      super(owner);
    }

    @Override
    protected UserActionList doGetUserActionList(CurrencyDimensionNode parent, DOMExplorerDetailSection section)
    {
      final UserActionList actions = new UserActionList();

      actions.add(new DOMUserActions.AsRootUserAction(section, parent, false));
      actions.add(new DOMUserActions.OneFolderUpUserAction(section, false));

      actions.addSeparator();

      // The new-node menu offers currency elements and formula elements, then, after a separator,
      // folders of type CurrencyDimensionFolderElement.
      actions.addChildren(new DOMUserActions.NewNodeUserActionList(section, parent,
          new CurrencyDimensionElementNode.NewCurrencyDimensionElementNodeConfiguration(section.getUIContext()),
          new FormulaDimensionElementElement.NewFormulaDimensionElementElementConfiguration(section.getUIContext()),
          DOMUserActions.NewNodeConfiguration.SEPARATOR, new DOMUserActions.NewNodeConfiguration<CurrencyDimensionFolderElement>
          (CurrencyDimensionFolderElement.class, UIText.DE("Ordner"), Symbol.FOLDER_16)));
      actions.addSeparator();

      // Paste accepts only the same three node classes that the new-node menu can create.
      actions.add(new DOMUserActions.PasteUserAction(section, parent,
        CurrencyDimensionElementNode.class, CurrencyDimensionFolderElement.class,
          FormulaDimensionElementElement.class));

      actions.add(new DOMUserActions.SortChildrenUserAction(section, parent));

      // The deactivate action is offered only when the dimension has children.
      if (!parent.getChildren().isEmpty())
        actions.add(new RuleActivationHandler.DeActivateParentUserAction(section, parent));

      return actions;
    }

  }
}
