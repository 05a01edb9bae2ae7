package com.calnolio.common.dom.taxonomy.elements;

import java.awt.event.ActionEvent;
import com.calnolio.lisa.useraction.AbstractUserAction;
import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.taxonomy.sections.DefaultLNTaxDPSection;
import com.calnolio.common.dom.taxonomy.sections.DimensionElementDPSection;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.widgets.LNOptionPane;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.function.Consumer;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_util.IteratorUtil;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Dimension node in the report book designer.
 */
public class DimensionElement extends AbstractSumNameHolder implements DOMGUIController, CalculatedDimensionElementElement, DOMNodeListener, DeactivatableElementParent
{
	private static final long serialVersionUID = -786646215204883417L;
	
    public static final String SHOW_SUM = "showSum";

    /**
     * ID for edit paramety defaultElementCheckBox.
     */
    public static final String DEFAULT_VIEW_ELEMENT_CHECK_BOX = "defaultElementCheckBox";
	
	/**
	 * The default element for the background dimension.
	 */
    public static final String DEFAULT_VIEW_ELEMENT = "defaultElement";

    /**
     * Key for {@link #fillHTTPOutputMap}: Default element, used for dimension.
     */
    public final static String HTTP_OUTPUT_KEY_DIMENSION_DEFAULT_ELEMENT = "DimensionDefaultElement";
    /**
     * Key for {@link #fillHTTPOutputMap}: Dimension type (regular, TC/SE or partner).
     */
    public final static String HTTP_OUTPUT_KEY_DIMENSION_TYPE = "DimensionType";
    /**
     * Key for {@link #fillHTTPOutputMap}: Value indicating, if the sum element should be displayed.
     */
	public final static String HTTP_OUTPUT_KEY_DIMENSION_DISPLAY_TOTAL = "DimensionDisplayTotal";
    
    static final DOMUserActions.NewNodeConfiguration<DimensionElement> newNodeConfiguration =
            new DOMUserActions.NewNodeConfiguration<>(DimensionElement.class, UIText.DE("Dimension"), Symbol.BII_NODE);  

    private DOMEditController editController;
    private boolean showSum;
    private boolean defaultViewElementCheckBox = false;
    private AbstractDOMNode defaultViewElement;
	private DimensionElementElement defaultDimensionElementElement;
    private DimensionElementElement pendingDefaultElement;
    private RuleActivationHandler.ActiveState activeState;

    public DimensionElement()
    {
        this.showSum = true;
    }

    public DimensionElement(DOMImportExportHandler domImportExportHandler, LNElement lnElement)
    {
        super(domImportExportHandler, lnElement);
        readAttributes(domImportExportHandler, lnElement);
    }
    
    @Override
    public void fillStatistics(Map<String, Integer> properties)
    {
        super.fillStatistics(properties);
        properties.merge("dimensionCount", 1, Integer::sum);
    }
    
    @Override
    public DOMDPSection createDOMDPSection(DOMUIContext uiContext, DOMDPSectionModel sectionModel,
    		boolean tabbed, Mode mode, DOMGUIController.Options... options)
    {
        return new DimensionElementDPSection(uiContext, sectionModel,
                Arrays.asList(DefaultLNTaxDPSection.DisplayComponents.ID),
                HelpID.create("ReportBookDesigner.Dimension"), mode, getSymbol(), options);
    }

    @Override
    public void validateNode(List<Data> messages)
    {
        super.validateNode(messages);

        // This check reads the raw field, so a view element that was dropped on delete or sum
        // change is reported here while the box is still checked.
        if (isDefaultViewElementCheckBox() && defaultViewElement == null)
        {
            messages.add(UIText.DE("Bitte wählen Sie ein Standardelement für die Hintergrunddimension."));
        }
    }

    @Override
    public DOMEditController getEditController()
    {
        if (editController == null)
        {
            editController = new DimensionElementEditController<>(this);
        }
        return editController;
    }

    @Override
    @NotNull
    public Data getTypeName() {
        return UIText.DE("Dimension");
    }
    
    @Override
    @NotNull
    public Symbol getSymbol()
	{
		return RuleActivationHandler.applyDisabledSymbol(this, Symbol.tryValueOf(getIconId()));
	}
    
    @Override
    protected int getDefaultIconId()
    {
        return Symbol.BII_NODE.getIconID();
    }

    /**
     * Returns a list of all valid dimension element nodes in this dimension.
     *
     * @return A list of all valid dimension element nodes in this dimension.
     * @deprecated Consider using {@link #iterateAvailableDimensionElementElements(Consumer)}.
     */
    @Deprecated
    public List<DimensionElementElement> createAvailableDimensionElementElementList()
    {
        List<DimensionElementElement> dimensionElementElementList = new ArrayList<>();

        //fill dimensionElementElementList
        Queue<AbstractDOMNode> candidates = new ArrayDeque<>();
        candidates.addAll(getChildren());
        while (!candidates.isEmpty())
        {
            AbstractDOMNode newCandidate = candidates.remove();

            if (isSelectableElement(newCandidate))
            {
                dimensionElementElementList.add(((DimensionElementElement) newCandidate));
            }
            candidates.addAll(newCandidate.getChildren());
        }

        return dimensionElementElementList;
    }
    
    /**
     * Passes all {@link DimensionElementElement} nodes of the tree iterator to the consumer.
     *
     * @param consumer The consumer called for each {@link DimensionElementElement} in the dimension. Must not be null.
     */
    public void iterateAvailableDimensionElementElements(Consumer<DimensionElementElement> consumer) {
        // The consumer sees elements in tree-iterator order, which can differ from the
        // breadth-first order of the deprecated list.
        IteratorUtil.buildStream(getTreeIterator()).filter(this::isSelectableElement).forEach(node -> consumer.accept((DimensionElementElement) node));
    }

    /**
     * Returns an {@link Iterator} over all {@link DimensionElementElement} nodes of the tree iterator.
     * @see #iterateAvailableDimensionElementElements(Consumer)
     *
     * @return Iterator over all DimensionElementElements in the dimension, never null.
     */
    public Iterator<DimensionElementElement> availableDimensionElementElements() {
        return IteratorUtil.getTypeFilterIterator(IteratorUtil.buildStream(getTreeIterator()).filter(this::isSelectableElement).iterator(), DimensionElementElement.class::cast);
    }

    @Override
    public List<DimensionElementElement> getCalculatedRelevantElements()
    {
        return createAvailableDimensionElementElementList();
    }

    /**
     * Searches for an element with the specified identifier and returns it.
     *
     * @param identifier The identifier to find.
     *
     * @return An element with the specified identifier whee
     * {@link DimensionElementElement#getIdentifier()} returns the
     * <code>identifier</code>, or null if no such exists.
     */
    public DimensionElementElement getDimensionElementElementByIdentifier(String identifier)
    {
        // This is a linear scan that returns the first match in breadth-first order.
        // de.getIdentifier() must not be null.
        for (DimensionElementElement de : createAvailableDimensionElementElementList())
        {
        	if (de.getIdentifier().equals(identifier))
                return de;
        }
        return null;
    }

    /**
     * Maps nodes with given {@link UUID}s to instances of {@link DimensionElementElement}.
     *
     * @param uuids A {@link Set} of {@link UUID}s from nodes of {@link DimensionElementElement} in this dimension.
     *
     * @return A {@link Map} from {@link UUID} to {@link DimensionElementElement} for every element in <code>uuids</code> that belongs to this dimension.
     */
	public Map<UUID, DimensionElementElement> getDimensionElementElementsByUUIDs(Set<UUID> uuids)
	{
		// UUIDs that belong to no selectable element of this dimension are silently absent from
		// the result, and an empty input set yields an empty map.
		Map<UUID, DimensionElementElement> elements = new HashMap<>();
		for(DimensionElementElement element : createAvailableDimensionElementElementList())
		{
			if(uuids.contains(element.getUUID()))
				elements.put(element.getUUID(), element);
		}
		return elements;
	}

	@Nullable
	public DimensionElementElement getDefaultDimensionElementElement()
	{
		return defaultDimensionElementElement;
	}

	public boolean isShowSum()
    {
        return showSum;
    }

    @Override
    public boolean isCalculationRelevant()
    {
        return isShowSum();
    }
    
    /**
     * Returns the node that is marked as the default element for the background dimension of this dimension.
     *
     * @return The default element for this dimension, or null if not set.
     */
    @Nullable
    public AbstractDOMNode getDefaultViewElement()
    {
        return defaultViewElementCheckBox ? defaultViewElement : null;
    }

    /**
     * Returns the flag, that, if true signifies that a the {@link DimensionElement} should display a default element, otherwise not.
     *
     * @return The flag for the default element of this dimension.
     */
    boolean isDefaultViewElementCheckBox()
    {
        return defaultViewElementCheckBox;
    }

    /**
     * Sets the flag that determines if the default element should be used.
     *
     * @param uiContext The current UI context. May not be null.
     * @param defaultViewElementCheckBox The new value of the defaultElementCheckBox flag being set.
     */
    void setDefaultViewElementCheckBox(DOMUIContext uiContext, boolean defaultViewElementCheckBox)
    {
        if (this.defaultViewElementCheckBox != defaultViewElementCheckBox)
        {
            this.defaultViewElementCheckBox = defaultViewElementCheckBox;
            nodeChanged(uiContext);
        }
    }

    /**
     * Mark a node as the default element this dimension.
     *
     * @param uiContext The current UI context. May not be null.
     * @param defaultViewElement The node to mark as default element.
     */
    void setDefaultViewElement(DOMUIContext uiContext, AbstractDOMNode defaultViewElement)
    {
        // The reference is assigned before the notice appears, so the notice only informs the user
        // and never blocks the choice. A null value skips the notice and still fires nodeChanged.
        this.defaultViewElement = defaultViewElement;

        if (defaultViewElement instanceof InstanceDocumentConfigurationHolder
            && !((InstanceDocumentConfigurationHolder) defaultViewElement).isAllInstanceDocuments())
        {
            LNOptionPane.showInformationMessage(uiContext.getXWindow(), UIText.DE("Hinweis"),
                    UITextBlock.DE("Das Dimensionselement ist nicht für alle Berichtseinheiten\n" +
                            "sichtbar und gleichzeitig als Standardelement für eine\n" +
                            "Hintergrunddimension festgelegt. In den Berichtsmappen\n" +
                            "von Berichtseinheiten, die das Dimensionselement nicht\n" +
                            "sehen können, werden daher keine Standardelemente für\n" +
                            "Hintergrunddimensionen angezeigt."));
        }

        nodeChanged(uiContext);
    }

    @Override
    protected void doKill(DOMExecutionContext context)
    {
        // nothing to do
    }

    @Override
    protected void childRemoved(DOMExecutionContext context, AbstractDOMNode child, int index)
    {
        Iterator<AbstractDOMNode> it = child.getTreeIterator();
        while (it.hasNext())
        {
            if (Util.equals(it.next(), defaultDimensionElementElement))
            {
                pendingDefaultElement = defaultDimensionElementElement;
                defaultDimensionElementElement = null;
                selectDefaultElementFromTree();
                break;
            }
        }
    }

    @Override
    protected void childAdded(DOMExecutionContext context, AbstractDOMNode child)
    {
        // The first selectable node seen becomes the default only while no default is set.
        // Otherwise each node is checked against the pending default, and a match restores it and
        // ends the walk. A walk that finds no pending match still falls through to the clear
        // below.
        Iterator<AbstractDOMNode> it = child.getTreeIterator();
        while (it.hasNext())
        {
            AbstractDOMNode node = it.next();
            if (defaultDimensionElementElement == null && isDefaultCandidate(node))
            {
                defaultDimensionElementElement = (DimensionElementElement) node;
            }
            else
            {
                if (restorePendingDefaultElement(node))
                {
                    break;
                }
            }
        }
        // This clears the pending default of every dimension under the root, not only this one. A
        // cut element therefore comes back as the default only when it reappears in the next add,
        // in whichever dimension receives it.
        clearPendingDefaultElements();
    }

    boolean isDefaultCandidate(AbstractDOMNode node)
    {
        return isSelectableElement(node);
    }

    /**
     * Restores the default value, if the pendingDefaultValueElement is placed in the given node.
     *
     * @param node The {@link AbstractDOMNode} that gets checked for a pending default value.
     *
     * @return <code>true</code>, if the default value was restored in the current DimensionElement, else <code>false</code> will be returned.
     */
    boolean restorePendingDefaultElement(AbstractDOMNode node)
    {
        // The match uses Util.equals, so this returns false when both values are null only if
        // Util.equals treats two nulls as unequal. Callers reach it only after the default
        // candidate branch has failed.
        if(Util.equals(node, pendingDefaultElement))
        {
            defaultDimensionElementElement = pendingDefaultElement;
            pendingDefaultElement = null;
            return true;
        }
        return false;
    }

    /**
     * Sets the default dimension element. Accepts null values.
     *
     * @param uiContext The current UI context. May not be null.
     * @param defaultDimensionElementElement The new default dimension element for the dimension.
     *
     * @return <code>true</code>, if the default dimension element was changed, else <code>false</code> will be returned.
     */
    public boolean setDefaultDimensionElement(DOMExecutionContext uiContext, DimensionElementElement defaultDimensionElementElement)
    {
        // nodeChanged fires only on a real change, so setting the same element again, or null
        // twice, is a no-op that returns false.
        if(!Util.equals(defaultDimensionElementElement, this.defaultDimensionElementElement))
        {
            this.defaultDimensionElementElement = defaultDimensionElementElement;
            nodeChanged(uiContext);
            return true;
        }
        return false;
    }

    @Override
    protected void doFillXMLElement(LNElement element)
    {
        super.doFillXMLElement(element);
        if(defaultDimensionElementElement != null)
        {
            element.setAttribute("defaultDimensionElementElement", XMLUtil.toString(defaultDimensionElementElement.getElementID()));
        }
        if(defaultViewElement != null)
        {
            element.setAttribute("defaultViewElement", XMLUtil.toString(defaultViewElement.getElementID()));
        }
        element.setAttribute(SHOW_SUM, XMLUtil.toString(showSum));
        element.setAttribute("defaultViewElementCheckBox", XMLUtil.toString(defaultViewElementCheckBox));
    }

  	/**
  	 * The returned list names the changed key, or is empty when nothing changed.
  	 */
  	List<String> setShowSum(DOMUIContext uiContext, boolean showSum)
  	{
  		if (showSum != this.showSum)
        {
            this.showSum = showSum;
            nodeChanged(uiContext);
            return Collections.singletonList(SHOW_SUM);
        }
        return Collections.emptyList();
  	}
    /**
     * Removes the pending default elements of all DimensionElements of the root node.
     */
    void clearPendingDefaultElements()
    {
        // Detached dimensions have no root, so nothing is cleared for them.
        if(getDOMRootNode() != null)
        {
            List<DOMNode> allDimensions = getDOMRootNode().getAllElements(getDOMRootNode(), DimensionElement.class);
            for(DOMNode dimensionNode : allDimensions)
            {
                ((DimensionElement) dimensionNode).pendingDefaultElement = null;
            }
        }
    }

    /**
     * Takes the first selectable element of the tree iterator as the new default element.
     */
    private void selectDefaultElementFromTree()
    {
        // Iterator of all children.
        Iterator<AbstractDOMNode> it = getTreeIterator();
        while(it.hasNext())
        {
            AbstractDOMNode node = it.next();
            if(isDefaultCandidate(node))
            {
                defaultDimensionElementElement = (DimensionElementElement) node;
                break;
            }
        }
    }

    private void readAttributes(DOMImportExportHandler domImportExportHandler, LNElement element)
    {
        showSum = XMLUtil.getBoolean(element, SHOW_SUM, true);
        // A missing attribute reads as false, while an attribute that is present but unparsable
        // falls back to true. This differs from showSum, which defaults to true when it is absent.
        defaultViewElementCheckBox = XMLUtil.containsAttribute(element, "defaultViewElementCheckBox") ?
        		XMLUtil.getBoolean(element, "defaultViewElementCheckBox", true) : false;
        // Referenced nodes may not exist yet while the document is being read, so the default
        // elements are resolved later by UUID through the import handler's reference setters
        // rather than being set here.
        if (XMLUtil.containsAttribute(element, "defaultDimensionElementElement"))
        {
            domImportExportHandler.addReferenceSetter(XMLUtil.getUUIDOrNull(element, "defaultDimensionElementElement"), new DOMImportExportHandler.DefaultReferenceSetter()
            {
                @Override
                public void setReference(DOMNode referenceObject)
                {
                    defaultDimensionElementElement = (DimensionElementElement) referenceObject;
                }
            });
        }
        if (XMLUtil.containsAttribute(element, "defaultViewElement"))
        {
            domImportExportHandler.addReferenceSetter(XMLUtil.getUUIDOrNull(element, "defaultViewElement"), new DOMImportExportHandler.DefaultReferenceSetter()
            {
                @Override
                public void setReference(DOMNode referenceObject)
                {
                    defaultViewElement = (AbstractDOMNode) referenceObject;
                }
            });
        }
    }

    /**
     * Formula elements are excluded, so they can never become the default element, be listed as
     * available, or be found by identifier or UUID.
     */
    boolean isSelectableElement(AbstractDOMNode abstractDOMNode) {
        return abstractDOMNode instanceof DimensionElementElement && !(abstractDOMNode instanceof FormulaDimensionElementElement);
    }

    @Override
    public void nodeKilled(DOMExecutionContext context, AbstractDOMNode killedNode, AbstractDOMNode parent)
    {
        if (killedNode == defaultViewElement)
        {
            defaultViewElement = null;
            if (!context.isEditMode())
            {
                defaultViewElementCheckBox = false;
            }
            nodeChanged(context);
        }
    }

    @Override
    public void subjectChanged(DOMExecutionContext context, Subject subject)
    {
        if (subject == defaultViewElement)
        {
            if (subject instanceof DimensionElementFolderElement)
                if (!((DimensionElementFolderElement)subject).isShowSum())
                {
                    defaultViewElement = null;
                    nodeChanged(context);
                }
            if (subject instanceof DimensionElement)
                if (!((DimensionElement)subject).isShowSum())
                {
                    defaultViewElement = null;
                    nodeChanged(context);
                }

        }
    }

    @Override
    public void register(Set<Subject> subjectsToAdd) {
        if (defaultViewElement != null)
            subjectsToAdd.add(defaultViewElement);
    }

    @Override
    public RuleActivationHandler.ActiveState getActiveState() {
        return activeState;
    }

    @Override
    public void setActiveState(RuleActivationHandler.ActiveState activeState, DOMExecutionContext executionContext) {
        if (this.activeState != activeState) {
            this.activeState = activeState;
            nodeChanged(executionContext);
        }
    }
    @Override
    public int getRowFormatID() {
        return RuleActivationHandler.getContentFormat(this, super.getRowFormatID());
    }

	
	@Override
	public String getHttpStructureIOName()
	{
		return "Dimension";
	}

	@Override
	public void fillHTTPOutputMap(Map<String, String> map)
	{		
		super.fillHTTPOutputMap(map);
		DimensionElementElement defaultElement = this.getDefaultDimensionElementElement();
		if (defaultElement != null)
		{
			map.put(HTTP_OUTPUT_KEY_DIMENSION_DEFAULT_ELEMENT, defaultElement.getIdentifier());
		}
		// The subclass checks come in order, and anything that is neither type is reported as
		// "Dimension".
		String dimType = "Dimension";
		if(this instanceof PartnerDimensionNode) {
			dimType = "PartnerDimension";
		} else if(this instanceof CurrencyDimensionNode) {
			dimType = "TransactionCurrencyDimension";
		}
		map.put(HTTP_OUTPUT_KEY_DIMENSION_TYPE, dimType);
		map.put(HTTP_OUTPUT_KEY_DIMENSION_DISPLAY_TOTAL, String.valueOf(isShowSum()));
	}
	
	static class DimensionElementEditController<T extends DimensionElement> extends SumNameEditController<T>
    {
        private static final long serialVersionUID = 5376013884216156302L;

        DimensionElementEditController(T editedObject)
        {
            super(editedObject);
            // Both operations are stateless singletons shared by every controller.
            registerEditControllerOperation(DEFAULT_VIEW_ELEMENT_CHECK_BOX, DefaultElementCheckBoxOperation.INSTANCE);
            registerEditControllerOperation(DEFAULT_VIEW_ELEMENT, DefaultElementOperation.INSTANCE);
        }

        @Override
        protected Object doGetValue(DOMUIContext uiContext, T editedObject, String key)
        {
        	if (key.equals(SHOW_SUM))
        	{
        		return editedObject.isShowSum();
        	}
        	return super.doGetValue(uiContext, editedObject, key);
        }

        @Override
		protected List<String> doSetValue(DOMUIContext uiContext, T editedObject, String key, Object value)
		{
        	if (key.equals(SHOW_SUM))
        	{
        		// A SHOW_SUM value must be a non-null Boolean.
        		return editedObject.setShowSum(uiContext, (Boolean) value);
        	}
			return super.doSetValue(uiContext, editedObject, key, value);
		}

		@Override
        protected UserActionList doGetUserActionList(DimensionElement dimension, DOMExplorerDetailSection explorerDetailSection)
        {
            UserActionList userActionList = new UserActionList();
            userActionList.add(new DOMUserActions.AsRootUserAction(explorerDetailSection, dimension, false));
            userActionList.add(new DOMUserActions.OneFolderUpUserAction(explorerDetailSection, false));
            userActionList.addSeparator();
            userActionList.addChildren(new DOMUserActions.NewNodeUserActionList(explorerDetailSection, dimension,
                            new DimensionElementElement.NewDimensionElementElementConfiguration(explorerDetailSection.getUIContext()),
                            new FormulaDimensionElementElement.NewFormulaDimensionElementElementConfiguration(explorerDetailSection.getUIContext()),
                            DOMUserActions.NewNodeConfiguration.SEPARATOR,
                            DimensionElementFolderElement.newFolderConfiguration));
            userActionList.addSeparator();
            userActionList.add(new DOMUserActions.CutOrCopyNodeUserAction(explorerDetailSection, dimension, true));
            userActionList.add(new DOMUserActions.CutOrCopyNodeUserAction(explorerDetailSection, dimension, false));
            userActionList.add(new DOMUserActions.PasteUserAction(explorerDetailSection,
                    DOMImportExportHandler.createPasteValidator(Arrays.asList(
                            PartnerDimensionElementNode.class.getName(),
                            CurrencyDimensionElementNode.class.getName(),
                            CurrencyDimensionFolderElement.class.getName()
                    )),
                    dimension,
                    DimensionElementElement.class, DimensionElementFolderElement.class));
            userActionList.add(new DOMUserActions.SortChildrenUserAction(explorerDetailSection, dimension));
            userActionList.add(createSumNameUserAction(explorerDetailSection, dimension));
            userActionList.addSeparator();
            userActionList.add(new DOMUserActions.RenameUserAction(explorerDetailSection, dimension));
            // The deactivate action is offered only for dimensions that have children.
            if(!dimension.getChildren().isEmpty())
                userActionList.add(new RuleActivationHandler.DeActivateParentUserAction(explorerDetailSection, dimension));
            return userActionList;
        }
        
        /**
         * Checkbox action that shows or hides the sum row of the dimension. The value goes through
         * the edit controller, so the detail section and the sum name panel follow the change.
         */
        private static AbstractUserAction createSumNameUserAction(final DOMExplorerDetailSection section,
                final DimensionElement dimension)
        {
            AbstractUserAction action = new AbstractUserAction(section.getUIContext(), UIText.DE("Summe anzeigen"))
            {
                private static final long serialVersionUID = 4081956125617439862L;

                @Override
                protected void execute(ActionEvent e)
                {
                    // The new state is the inverse of the stored value, not of the checkbox state.
                    dimension.getEditController().setValue(section.getUIContext(), SHOW_SUM, !dimension.isShowSum());
                    setSelected(dimension.isShowSum());
                }
            };
            action.setCheckBox(true);
            action.setSelected(dimension.isShowSum());
            return action;
        }

        private static class DefaultElementCheckBoxOperation extends AbstractDOMEditController.AbstractEditControllerOperation<DimensionElement, Object>
        {
            private static final long serialVersionUID = -2059554887914757442L;
            
            private static final DefaultElementCheckBoxOperation INSTANCE = new DefaultElementCheckBoxOperation();
            
            @Override
            protected List<String> setValue(DOMUIContext uiContext, DimensionElement editedObject, Object newValue)
            {
                // The value is unboxed, so a null newValue would throw here.
                editedObject.setDefaultViewElementCheckBox(uiContext, (boolean) newValue);
                return Collections.singletonList(DEFAULT_VIEW_ELEMENT_CHECK_BOX);
            }
            
            @Override
            protected Object getValue(DOMUIContext uiContext, DimensionElement editedObject)
            {
                return editedObject.isDefaultViewElementCheckBox();
            }
            
        }

        private static class DefaultElementOperation extends AbstractDOMEditController.AbstractEditControllerOperation<DimensionElement, AbstractDOMNode>
        {
            private static final long serialVersionUID = 28951605679432341L;

            private static final DefaultElementOperation INSTANCE = new DefaultElementOperation();

            @Override
            protected List<String> setValue(DOMUIContext uiContext, DimensionElement editedObject, AbstractDOMNode newValue)
            {
                editedObject.setDefaultViewElement(uiContext, newValue);
                return Collections.singletonList(DEFAULT_VIEW_ELEMENT);
            }

            @Override
            protected AbstractDOMNode getValue(DOMUIContext uiContext, DimensionElement editedObject)
            {
                return editedObject.getDefaultViewElement();
            }

        }

    }
}
