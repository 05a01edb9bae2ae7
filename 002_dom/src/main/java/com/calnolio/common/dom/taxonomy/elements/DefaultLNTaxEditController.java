/*
 * Provides a base edit controller for taxonomy nodes that registers three shared operations under
 * fixed keys: namespace, row format and icon. It also reports keyAttributeMap as a forced
 * property. Each operation reads from and writes to the owner node and returns the edited mask as
 * a one-element list. A static helper builds a delete action that deactivates the listener manager
 * while it runs.
 */
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;

public abstract class DefaultLNTaxEditController<T extends AbstractLNTaxNode>
  extends AbstractDOMEditController<T>
{
  private static final long serialVersionUID = 8302012992883237040L;

  // keys under which the operations below are registered
  public static final String FORMAT = "keyFormatId";
  public static final String NAMESPACE = "keyNamespace";
  public static final String ICON_ID = "keyIconId";

  protected DefaultLNTaxEditController(T owner)
  {
    super(owner);

    // The operations are stateless singletons, so every controller instance shares the same
    // objects; their raw INSTANCE types let one instance serve any T.
    registerEditControllerOperation(NAMESPACE, NamespaceOperation.INSTANCE);
    registerEditControllerOperation(FORMAT, RowFormatOperation.INSTANCE);
    registerEditControllerOperation(ICON_ID, IconOperation.INSTANCE);
  }

  @Override
  public boolean doIsForcedProperty(String mask)
  {
    // Only the keyAttributeMap mask is reported as forced here; every other mask returns false.
    return mask.equals("keyAttributeMap");
  }

  private static class NamespaceOperation<T extends AbstractLNTaxNode>
      implements AbstractDOMEditController.EditControllerOperation<T, NamespaceElement>
  {
    private static final long serialVersionUID = -2781691380075003057L;

    private static final NamespaceOperation INSTANCE = new NamespaceOperation();

    @Override
    public boolean isForcedProperty(T object, String mask)
    {
      return false;
    }

    @Override
    public List<String> setValue(DOMUIContext dctx, String mask, T owner, NamespaceElement namespace)
    {
      owner.setNamespaceElement(dctx, namespace);
      // Reports the edited mask itself as the one changed property.
      return Arrays.asList(mask);
    }

    @Override
    public NamespaceElement getValue(DOMUIContext dctx, String mask, T owner)
    {
      return owner.getNamespaceElement();
    }
  }

  private static class RowFormatOperation<T extends AbstractLNTaxNode>
      implements AbstractDOMEditController.EditControllerOperation<T, Integer>
  {
    private static final long serialVersionUID = -9081170702260031873L;

    private static final RowFormatOperation INSTANCE = new RowFormatOperation();

    @Override
    public boolean isForcedProperty(T object, String mask)
    {
      return false;
    }

    @Override
    public List<String> setValue(DOMUIContext dctx, String mask, T owner, Integer o)
    {
      // A null format leaves both the node and the section untouched; the mask is returned either
      // way.
      if (o != null) {
        owner.setRowFormat(dctx, o);
        // refresh the whole section structure after the format change
        dctx.getCurrentDOMSection().structureChanged(true);
      }

      return Arrays.asList(mask);
    }

    @Override
    public Integer getValue(DOMUIContext dctx, String mask, T owner)
    {
      return owner.getRowFormatID();
    }
  }

  private static class IconOperation<T extends AbstractLNTaxNode>
      implements AbstractDOMEditController.EditControllerOperation<T, Symbol>
  {
    private static final long serialVersionUID = -4238242988945006209L;

    private static final IconOperation INSTANCE = new IconOperation();

    @Override
    public boolean isForcedProperty(T object, String mask)
    {
      return false;
    }

    @Override
    public List<String> setValue(DOMUIContext dctx, String mask, T owner, @NotNull Symbol o)
    {
      // A NIL symbol leaves the stored icon unchanged; otherwise only the symbol's icon ID is
      // stored, and getValue rebuilds a Symbol from that ID.
      if (!o.isNIL())
        owner.setIconId(dctx, o.getIconID());

      return Collections.singletonList(mask);
    }

    @Override
    public Symbol getValue(DOMUIContext dctx, String mask, T owner)
    {
      return Symbol.valueOf(owner.getIconId());
    }
  }

  static DOMUserActions.DeleteNodeUserAction createDeleteNodeUserAction(DOMExplorerDetailSection section,
    AbstractDOMNode parent)
  {
    // Anonymous subclass whose only change is to have the listener manager deactivated while the
    // delete executes.
    return new DOMUserActions.DeleteNodeUserAction(section, parent)
      {

        @Override
        protected boolean deactivateListenerManagerDuringExecution()
        {
          return true;
        }
      };
  }
}
