/*
 * A currency element in a currency dimension tree, identified by its name together with its
 * decimal digit count. Both values are saved as the XML attributes fixedName and decimalDigits.
 * Group-currency status is not stored here: it is read from, and changed through, the nearest
 * CurrencyDimensionNode ancestor. Validation reports a duplicate name-and-digits pair under that
 * ancestor, and it forbids deactivating or restricting the group currency. Edits go through a
 * lazily created EditController, which registers decimal-digit and group-currency operations.
 * Renaming and removal schedule validation of the ancestor's children so that duplicates are
 * checked again.
 */
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.taxonomy.sections.CurrencyDimensionElementNodeDPSection;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.util.NaturalFormattedNumber;
import com.calnolio.lisa.util.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

/**
 * A currency
 */
public class CurrencyDimensionElementNode extends DimensionElementElement
{
    private static final long serialVersionUID = -6678305402191196907L;

    /**
     * Created on the first getEditController call, not in any constructor.
     */
    private DOMEditController editController;

    /**
     * The no-argument constructor keeps these defaults: Name.NIL and 2 decimal digits.
     */
    private Name currencyName = Name.NIL;
    private int decimalDigits = 2;

    public CurrencyDimensionElementNode()
    {
    }

    public CurrencyDimensionElementNode(@NotNull Name currencyName, int decimalDigits)
    {
        this.currencyName = currencyName;
        this.decimalDigits = decimalDigits;
    }

    public CurrencyDimensionElementNode(DOMImportExportHandler handler, LNElement element)
    {
        super(handler, element);

        // Reads back exactly the attributes that doFillXMLElement writes; the two attribute names
        // must stay in step.
        currencyName = Name.safeValueOf(XMLUtil.getString(element, "fixedName"));
        decimalDigits = XMLUtil.getInteger(element, "decimalDigits");
    }

    @Override
    public void validateNode(List<Data> messages)
    {
        super.validateNode(messages);

        CurrencyDimensionNode ancestor = findCurrencyDimensionAncestor();
        // Expects the node to lie below a CurrencyDimensionNode, since the loop uses the result
        // directly.
        assert ancestor != null;
        for (CurrencyDimensionElementNode child : ancestor.getAllCurrencyElements())
        {
            // A duplicate needs both an equal name and equal digits, so EUR with 2 digits and EUR
            // with 0 digits can coexist. The identity check skips this node. A message is added
            // for each match, so with three equal currencies each one gets two messages.
            if (child != this && Util.equals(child.getCurrencyName(), getCurrencyName()) && child.getDecimalDigits() == getDecimalDigits())
            {
                // Chooses the singular wording when the digit count is 1, and otherwise puts the
                // count in for %2.
                messages.add(UIText.iif(getDecimalDigits() == 1)
                    .thenDE("Eine Währung mit dem Namen '%1' und einer Nachkommastelle existiert bereits!")
                    .otherwise("Eine Währung mit dem Namen '%1' und %2 Nachkommastellen existiert bereits!")
                    .param("%1", Text.safeValueOf(getCurrencyName()))
                    .param("%2", getDecimalDigits())
                    .build());
            }
        }

        // Only an inactive node that is also its ancestor's group currency is reported.
        if (!isActivated() && isGroupCurrency())
        {
            messages.add(UIText.DE("Die Konzernwährung kann nicht deaktiviert werden!"));
        }
    }

    @Override
    public String getElementName(String languageKey, String labelKey)
    {
        // Returns the currency name whatever language or label key is asked for.
        return currencyName.stringValue();
    }

    public Name getCurrencyName()
    {
        return currencyName;
    }

    /**
     * Sends no change notification of its own; EditController.setElementName calls nodeChanged and
     * schedules revalidation after it.
     */
    public void setElementName(@NotNull Name name)
    {
        currencyName = name;
    }

    @Override
    public DOMEditController getEditController()
    {
        if (editController == null)
        {
            editController = new EditController(this);
        }

        return editController;
    }

    @Override
    @NotNull
    public UIText getTypeName()
    {
        return UIText.DE("Transaktionswährung");
    }

    @Override
    public DOMDPSection createDOMDPSection(DOMUIContext uiContext, DOMDPSectionModel model, boolean tabbed, DOMGUIController.Mode mode, DOMGUIController.Options... options)
    {
        return new CurrencyDimensionElementNodeDPSection(uiContext, model, mode, getSymbol(), options);
    }

    @NotNull
    @Override
    public Symbol getSymbol()
    {
        Symbol symbol = super.getSymbol();

        // Adds the company overlay only when the reconciliation root has a group-currency element
        // and this node is the group currency.
        if (hasGroupCurrencyReconciliation() && isGroupCurrency())
        {
            symbol = Symbol.createCascadingSymbol(symbol, Symbol.COMPANY_16_SMALL);
        }

        return symbol;
    }

    @Override
    protected int getDefaultIconId()
    {
        return Symbol.CURRENCY_16.getIconID();
    }

    @Override
    public int getRowFormatID()
    {
        return isActivated() ? Resources.FORMAT_CONTENT_BLUE : Resources.FORMAT_CONTENT_GRAY;
    }

    public int getDecimalDigits()
    {
        return decimalDigits;
    }

    @Override
    protected boolean checkRestrictionAllowed(List<Data> messages)
    {
        // The base check runs first, so its messages come before the group-currency one.
        if (!super.checkRestrictionAllowed(messages))
        {
            return false;
        }

        if (isGroupCurrency())
        {
            messages.add(UIText.DE("Die Sichtbarkeit der Konzernwährung kann nicht eingeschränkt werden!"));
            return false;
        }

        return true;
    }

    @Override
    protected DOMVersion doGetLeastAvailableVersion()
    {
        return DOMVersion.V9_1;
    }

    boolean isGroupCurrency()
    {
        CurrencyDimensionNode container = getAncestorOrNull(CurrencyDimensionNode.class);

        // True only when an ancestor exists and its group currency is this very object (identity).
        return !(container == null || container.getGroupCurrency() != this);
    }

    List<String> updateGroupCurrency(DOMExecutionContext executionContext, boolean isGroupCurrency)
    {
        // Does nothing when the requested state already holds. Otherwise the ancestor decides
        // whether anything changes. Only when it reports a change is the node marked changed, and
        // GROUP_CURRENCY is returned so callers refresh that attribute.
        if (!Util.equals(isGroupCurrency(), isGroupCurrency))
        {
            CurrencyDimensionNode container = getAncestorOrNull(CurrencyDimensionNode.class);
            if (container != null && container.updateGroupCurrency(executionContext, this))
            {
                nodeChanged(executionContext);
                return Collections.singletonList(EditController.GROUP_CURRENCY);
            }
        }

        return Collections.emptyList();
    }

    @Override
    protected void doFillXMLElement(LNElement element)
    {
        super.doFillXMLElement(element);

        // Attribute names must match those read in the XML constructor.
        element.setAttribute("fixedName", XMLUtil.toString(currencyName.stringValue()));
        element.setAttribute("decimalDigits", XMLUtil.toString(decimalDigits));
    }

    @Override
    protected void doKill(DOMExecutionContext executionContext)
    {
        super.doKill(executionContext);

        // Runs after the base kill. Because scheduleParentValidation checks getParent(), nothing
        // is scheduled if the node has no parent by then.
        scheduleParentValidation(executionContext);
    }

    private boolean hasGroupCurrencyReconciliation()
    {
        return getDOMRootNode().getReconciliationRoot().hasGroupCurrencyReconciliationElement();
    }

    private void setDecimalDigits(DOMExecutionContext executionContext, int digits)
    {
        // Reached only through DecimalDigitsOperation; nodeChanged is called after the field is
        // set.
        decimalDigits = digits;
        nodeChanged(executionContext);
    }

    private CurrencyDimensionNode findCurrencyDimensionAncestor()
    {
        // Starts at the parent and returns the nearest CurrencyDimensionNode, or null at the root.
        AbstractDOMNode ancestor = getParent();
        while (ancestor != null)
        {
            if (ancestor instanceof CurrencyDimensionNode)
            {
                return (CurrencyDimensionNode) ancestor;
            }

            ancestor = ancestor.getParent();
        }
        return null;
    }

    private void scheduleParentValidation(DOMExecutionContext executionContext)
    {
        if (getParent() != null)
        {
            CurrencyDimensionNode ancestor = findCurrencyDimensionAncestor();
            if (ancestor != null)
            {
                // Requests validation of the children of the ancestor, so every currency under it
                // runs validateNode again and duplicate checks pick up the change.
                scheduleChildrenValidation(executionContext, ancestor);
            }
        }
    }

    public static class EditController extends DimensionElementElement.EditController<CurrencyDimensionElementNode>
    {
        private static final long serialVersionUID = -8960812250550107057L;

        /**
         * Operation keys. GROUP_CURRENCY is also the attribute name that a group-currency change
         * returns.
         */
        public final static String DECIMAL_DIGITS = "decimalDigits";
        public final static String GROUP_CURRENCY = "groupCurrency";

        private EditController(CurrencyDimensionElementNode node)
        {
            super(node);

            registerEditControllerOperation(DECIMAL_DIGITS, DecimalDigitsOperation.instance);
            registerEditControllerOperation(GROUP_CURRENCY, GroupCurrencyOperation.instance);
        }

        @Override
        @SuppressWarnings("unchecked")
        protected List<String> setElementName(DOMUIContext uiContext, String panelName)
        {
            List<String> attrs = new ArrayList<String>();
            // updateIDFromName may add attribute names to attrs. After it, the name is stored, the
            // node is marked changed and sibling validation is scheduled, and keyElementName is
            // appended last.
            getNode().updateIDFromName(uiContext, panelName, attrs);
            getNode().setElementName(Name.safeValueOf(panelName));
            getNode().nodeChanged(uiContext);
            // Casts the UI context to an execution context, as the operations below also do.
            getNode().scheduleParentValidation((DOMExecutionContext) uiContext);
            attrs.add("keyElementName");

            return attrs;
        }

        @Override
        protected UserActionList doGetUserActionList(CurrencyDimensionElementNode node, DOMExplorerDetailSection explorerDetailSection)
        {
            UserActionList userActionList = new UserActionList();
            userActionList.add(new DOMUserActions.AsRootUserAction(explorerDetailSection, node, false));
            userActionList.add(new DOMUserActions.OneFolderUpUserAction(explorerDetailSection, false));

            userActionList.addSeparator();
            userActionList.add(new DOMUserActions.CutOrCopyNodeUserAction(explorerDetailSection, node, true));
            userActionList.add(new DOMUserActions.CutOrCopyNodeUserAction(explorerDetailSection, node, false));

            userActionList.add(new DOMUserActions.SortChildrenUserAction(explorerDetailSection, node));
            // Uses the currency-specific delete action, whose confirmation warns about currencies
            // already in use.
            userActionList.add(new DeleteCurrencyElementUserAction(explorerDetailSection, node));

            userActionList.addSeparator();
            userActionList.add(new DOMUserActions.RenameUserAction(explorerDetailSection, node));

            userActionList.addSeparator();
            userActionList.add(new RuleActivationHandler.DeActivateElementUserAction(explorerDetailSection, node));

            return userActionList;
        }
    }

    private static class DecimalDigitsOperation extends AbstractDOMEditController.AbstractEditControllerOperation<CurrencyDimensionElementNode, Number>
    {
        private static final long serialVersionUID = -3905572048568349974L;

        /**
         * A single stateless instance shared by all edit controllers.
         */
        private static final DecimalDigitsOperation instance = new DecimalDigitsOperation();

        private DecimalDigitsOperation()
        {
        }

        @Override
        protected Number getValue(DOMUIContext uiContext, CurrencyDimensionElementNode element)
        {
            return new NaturalFormattedNumber(element.getDecimalDigits(), true);
        }

        @Override
        protected List<String> setValue(DOMUIContext uiContext, CurrencyDimensionElementNode element, Number value)
        {
            // intValue() truncates, so 2.7 becomes 2. The empty list means no further attributes
            // need refreshing.
            element.setDecimalDigits((DOMExecutionContext) uiContext, value.intValue());
            return Collections.emptyList();
        }
    }

    private static class GroupCurrencyOperation extends AbstractDOMEditController.AbstractEditControllerOperation<CurrencyDimensionElementNode, Boolean>
    {
        private static final long serialVersionUID = -2532187059343016348L;
        private static final GroupCurrencyOperation instance = new GroupCurrencyOperation();

        private GroupCurrencyOperation()
        {
        }

        @Override
        protected List<String> setValue(DOMUIContext uiContext, CurrencyDimensionElementNode node, Boolean value)
        {
            // Delegates to updateGroupCurrency, whose returned list names the attributes that
            // changed.
            return node.updateGroupCurrency((DOMExecutionContext) uiContext, value);
        }

        @Override
        protected Boolean getValue(DOMUIContext uiContext, CurrencyDimensionElementNode node)
        {
            return node.isGroupCurrency();
        }
    }

    private static class DeleteCurrencyElementUserAction extends DOMUserActions.DeleteNodeUserAction
    {
        private static final long serialVersionUID = 3554191009338059243L;

        private DeleteCurrencyElementUserAction(@NotNull DOMExplorerDetailSection explorerDetailSection, @NotNull AbstractDOMNode node)
        {
            super(explorerDetailSection, node);
        }

        @Override
        @NotNull
        protected Data getSingleConfirmationMessage(AbstractDOMNode objectNode)
        {
            // Names the node through its toString(). The text warns that deleting a currency
            // already in use blocks saving.
            return UITextBlock.textDE("Soll das Element '%1' wirklich gelöscht werden? Wenn die Währung bereits\n" +
                "verwendet wurde, kann der Berichtsaufbau nicht mehr gespeichert werden!")
                .param("%1", Text.safeValueOf(objectNode.toString())).build();
        }
    }

    public static class NewCurrencyDimensionElementNodeConfiguration extends DOMUserActions.NewNodeConfiguration<CurrencyDimensionElementNode>
    {
        private final DOMUIContext uiContext;

        public NewCurrencyDimensionElementNodeConfiguration(DOMUIContext uiContext)
        {
            super(CurrencyDimensionElementNode.class, UIText.DE("Transaktionswährung"), Symbol.CURRENCY_16);
            this.uiContext = uiContext;
        }

        @Override
        protected void configureNewNode(CurrencyDimensionElementNode newNode, AbstractDOMNode objectNode)
        {
            super.configureNewNode(newNode, objectNode);

            // Runs after the base configuration and sets the icon from the new node's symbol
            // suggestion.
            newNode.setIconId(uiContext, newNode.getSymbolSuggestion().getIconID());
        }
    }

}
