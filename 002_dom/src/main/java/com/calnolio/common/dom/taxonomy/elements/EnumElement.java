package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDetailPanelDialogCreator;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMLanguage;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.taxonomy.sections.DefaultLNTaxDPSection;
import com.calnolio.common.dom.taxonomy.sections.EnumElementDPSection;
import com.calnolio.common.dom.taxonomy.widgets.WidgetsUtil;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.util.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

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

/**
 * Either a plain enumeration that owns its choice children, or, when dimensionReference is set, a
 * reference whose selectable entries come from another dimension's subtree.
 */
public class EnumElement extends AbstractLNTaxNode implements DOMGUIController, DOMNodeListener
{
	private static final long serialVersionUID = -145595386914360731L;

	/**
	 * The two configurations differ only in the dimensionReference flag applied to the new node,
	 * plus its icon and label.
	 */
	static final DOMUserActions.NewNodeConfiguration<EnumElement> newElementConfig =
		new NewEnumElementNodeConfiguration(Symbol.TEXT_LIST_UNORDERED_16, UIText.DE("Aufz\u00e4hlung"), false);
	static final DOMUserActions.NewNodeConfiguration<EnumElement> newDimensionReferenceConfig =
		new NewEnumElementNodeConfiguration(Symbol.createCascadingSymbol(
			new Symbol[] { Symbol.TEXT_LIST_UNORDERED_16, Symbol.REFERENCE_16 }),
			UIText.DE("Bezugsdimension"), true);
	private boolean dimensionReference;
	private boolean displayFormulaDimension;
	private DimensionElement dimension;
	/**
	 * Created per instance because the controller is bound to this node.
	 */
	private final DOMEditController editController = new EditController(this);

	/**
	 * Default constructor.
	 */
	public EnumElement()
	{
		super();
	}

	/**
	 * Constructor for import
	 *
	 * @param importExportHandler The Import/Export Handler
	 * @param element             The XML info, NOT null
	 */
	public EnumElement(DOMImportExportHandler importExportHandler, LNElement element)
	{
		super(importExportHandler, element);
		// Runs after the base constructor, so the reference fields are filled from the same XML
		// element.
		initByXML(importExportHandler, element);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public DOMEditController getEditController()
	{
		return editController;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@NotNull
	public UIText getTypeName()
	{
		return dimensionReference ? UIText.DE("Bezugsdimension") : UIText.DE("Aufz\u00e4hlung");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public EnumElementDPSection createDOMDPSection(DOMUIContext uiContext,
		DOMDPSectionModel model, boolean readOnly,
		DOMGUIController.Mode mode,
		DOMGUIController.Options... options)
	{
		return new EnumElementDPSection(uiContext, model, Collections
			.singletonList(DefaultLNTaxDPSection.DisplayComponents.ID),
			dimensionReference ? HelpID.create("ReportBookDesigner.DimensionCreate")
				: HelpID.create("ReportBookDesigner.EnumCreate"), mode, getSymbol(),
			isDimensionReference(), options);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@NotNull
	public Symbol getSymbol()
	{
		Symbol superSymbol = super.getSymbol();
		return dimensionReference ? Symbol.createCascadingSymbol(
			new Symbol[] { superSymbol, Symbol.REFERENCE_16 }) : superSymbol;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected int getDefaultIconId()
	{
		return Symbol.TEXT_LIST_UNORDERED_16.getIconID();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getRowFormatID()
	{
		return Resources.FORMAT_CONTENT_BLUE;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void nodeKilled(DOMExecutionContext context, AbstractDOMNode deleted,
		AbstractDOMNode parent)
	{
		// Clears the reference when the referenced dimension is deleted; nodeChanged is still
		// fired for every killed node.
		if (deleted.equals(dimension))
		{
			dimension = null;
		}
		nodeChanged(context);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void subjectChanged(DOMExecutionContext context, Subject subject)
	{
		// Do nothing
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void register(Set<Subject> set)
	{
		// Only a non-null dimension is registered as a subject, so the node listens for nothing
		// until a dimension is set.
		if (dimension != null)
		{
			set.add(dimension);
		}
	}

	/**
	 * Returns iterator over all selectable element uuids.
	 *
	 * @return iterator over selectable element uuids
	 */
	public Iterator<UUID> getSelectableElementUUIDs()
	{
		// Falls back to this node's own tree when the reference has no dimension yet, even in
		// reference mode. The filter maps unselectable nodes to null, which drops them.
		return IteratorUtil.getTypeFilterIterator(
			dimensionReference && (dimension != null) ? dimension.getTreeIterator() : getTreeIterator(),
			this::toSelectableUUID
		);
	}

	/**
	 * Returns list of all selectable list elements, taken from the referenced dimension if dimension reference is set
	 *
	 * @return list of selectable list elements
	 */
	public List<SelectableListElement> getSelectableListElements()
	{
		final Iterator<SelectableListElement> iterator = filterSelectable(
			dimensionReference && (dimension != null) ? dimension.getTreeIterator() : getTreeIterator(),
			displayFormulaDimension);
		List<SelectableListElement> result = new ArrayList<>();
		while (iterator.hasNext())
		{
			result.add(iterator.next());
		}
		return result;
	}

	/**
	 * Finds the UUID of the selectable list element whose trimmed identifier equals the given one
	 *
	 * @param elementID identifier or null
	 * @return element UUID or null
	 */
	@Nullable
	public UUID findSelectedElementsUUIDbyElementID(String elementID)
	{
		// Null is treated as an empty string after trimming. Both sides are trimmed: " A " matches
		// an identifier "A ".
		String element = (elementID != null ? elementID.trim() : "");
		// check if in selectable dimensionelement list
		for (SelectableListElement sle : getSelectableListElements())
		{
			if (sle.getIdentifier().trim().equals(element))
			{
				return sle.getUUID();
			}
		}
		return null;
	}

	/**
	 * Finds the UUID of the list element with the given name in the selected language
	 *
	 * @return element UUID or null
	 */
	@Nullable
	public UUID findSelectedElementsUUIDbyElementName(String elementName)
	{
		return this.findSelectedElementsUUIDbyElementName(elementName, getDOMRootNode().getSelectedLanguage());
	}

	/**
	 * Finds the UUID of the list element with the given name in a certain language, falling back to the identifier
	 *
	 * @return element UUID or null
	 */
	@Nullable
	public UUID findSelectedElementsUUIDbyElementName(String elementName, DOMLanguage selectedDOMLanguage)
	{
		UUID elementUUID = null;
		String element = (elementName != null ? elementName.trim() : "");
		// check if in selectable dimensionelement list
		for (SelectableListElement sle : getSelectableListElements())
		{
			// A label match returns at once. An identifier match is only remembered, so a later
			// label match wins over an earlier identifier match.
			if (sle.getElementName(
				selectedDOMLanguage.getID(),
				"label"
			).trim().equals(element))
			{
				return sle.getUUID();
			}
			// save UUID id if element is equal to identifier
			if ((elementUUID == null) && sle.getIdentifier().equals(element))
			{
				elementUUID = sle.getUUID();
			}
		}
		return elementUUID;
	}

	/**
	 * Determine if this enum is a dimension reference.
	 *
	 * @return true if dimension reference, else false
	 */
	public boolean isDimensionReference()
	{
		return dimensionReference;
	}

	/**
	 * (Re)set if this enum is a dimension reference.
	 *
	 * @param dimensionReference the dimensionReference to set
	 */
	public void setDimensionReference(boolean dimensionReference)
	{
		this.dimensionReference = dimensionReference;
	}

	/**
	 * @return true if and only if dimension formula are set for display of selectable list elements
	 */
	public boolean isDisplayFormulaDimension()
	{
		return displayFormulaDimension;
	}

	/**
	 * @param parent to open dialog by
	 * @param value  true if formula dimension should be displayed
	 * @return the dirty key(s) if displayFormulaDimension changed, (re)set displayFormulaDimension from this
	 */
	public List<String> setDisplayFormulaDimension(DOMUIContext parent, boolean value)
	{
		if (!Util.equals(displayFormulaDimension, value))
		{
			// Switching on needs no confirmation; switching off asks first, because values may
			// refer to formula elements that would no longer be selectable.
			if ((value) || (WidgetsUtil.confirmDataLossWhenAnyValuesExists(parent)))
			{
				displayFormulaDimension = value;
				nodeChanged(parent);
				// The returned key tells the edit controller which property is now dirty; an empty
				// list means nothing changed.
				return Collections.singletonList(EditController.DISPLAY_FORMULA_DIMENSIONS);
			}
		}
		return Collections.emptyList();
	}

	/**
	 * Sets the referenced dimension.
	 *
	 * @param parent    the UI context
	 * @param dimension the dimension to set
	 * @return the dirty key(s) if the dimension changed, else an empty list
	 */
	public List<String> setDimension(DOMUIContext parent, DimensionElement dimension)
	{
		if (!Util.equals(this.dimension, dimension))
		{
			this.dimension = dimension;
			nodeChanged(parent);
			return Collections.singletonList(EditController.SELECTED_DIMENSION);
		}
		return Collections.emptyList();
	}

	/**
	 * @return the dimension
	 */
	public DimensionElement getDimension()
	{
		return dimension;
	}

	/**
	 * Searches all children from this {@link AbstractLNTaxNode}.
	 *
	 * @return the list of all choice elements
	 */
	public List<ChoiceElement> findChoiceElements()
	{
		List<ChoiceElement> result = new ArrayList<>();
		collectChoiceElements(result, getChildren());
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void doKill(DOMExecutionContext context)
	{
		// A plain enum keeps its children; only a reference drops its link when it is killed.
		if (dimensionReference)
		{
			dimension = null;
			nodeChanged(context);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected DOMVersion doGetLeastAvailableVersion()
	{
		return DOMVersion.V2010;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void validateNode(List<Data> result)
	{
		super.validateNode(result);

		// A reference without a dimension is reported as invalid rather than rejected while it is
		// being edited.
		if (dimensionReference && (dimension == null))
		{
			result.add(UIText.DE("Bitte w\u00e4hlen Sie eine Dimension aus!"));
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void doFillXMLElement(LNElement xmlElement)
	{
		super.doFillXMLElement(xmlElement);

		xmlElement.setAttribute("isDimensionReference", XMLUtil.toString(dimensionReference));
		// The dimension and the formula flag are written only when a dimension is set, so a
		// reference saved without one loses displayFormulaDimension.
		if (dimensionReference)
		{
			if (dimension != null)
			{
				xmlElement
					.setAttribute("dimensionElement", XMLUtil.toString(dimension.getElementID()));
				xmlElement.setAttribute("displayFormulaDimension",
					XMLUtil.toString(displayFormulaDimension));
			}
		}
	}

	/**
	 * Initializes the dimension reference settings from the given XML element.
	 *
	 * @param importExportHandler the Import/Export Handler
	 * @param xmlElement          the XML info
	 */
	public void initByXML(DOMImportExportHandler importExportHandler, LNElement xmlElement)
	{
		dimensionReference = XMLUtil.getBoolean(xmlElement, "isDimensionReference", false);
		if (dimensionReference)
		{
			if (XMLUtil.containsAttribute(xmlElement, "dimensionElement"))
			{
				// The dimension may not be imported yet, so the link is set later through a
				// reference setter keyed by the element ID.
				importExportHandler
					.addReferenceSetter(XMLUtil.getUUIDOrNull(xmlElement, "dimensionElement"),
						new DOMImportExportHandler.DefaultReferenceSetter<DimensionElement>()
						{
							@Override
							public void setReference(DimensionElement value)
							{
								dimension = value;
							}
						});

				// Read only inside the dimensionElement branch, matching what doFillXMLElement
				// writes.
				displayFormulaDimension = XMLUtil.getBoolean(xmlElement, "displayFormulaDimension", false);
			}
		}
	}

	/**
	 * Finds the selected list element of this enum.
	 *
	 * @param uuid the listelement uuid
	 * @return the selected listelement if found, null if nothing found
	 */
	@Nullable
	public SelectableListElement findSelectedListElement(UUID uuid)
	{
		if (dimensionReference)
		{
			// In reference mode the UUID is looked up in the referenced dimension. The cast throws
			// if the node found is not a SelectableListElement.
			return dimension != null ? (SelectableListElement) dimension.findNode(uuid) : null;
		}
		else
		{
			return (SelectableListElement) findNode(uuid);
		}
	}

	/**
	 * Filters choice elements and activated dimension elements.
	 *
	 * @param iterator                the nodes to filter
	 * @param displayFormulaDimension true if formula dimension elements are included
	 * @return iterator over all selectable choice and dimension elements
	 */
	private static Iterator<SelectableListElement> filterSelectable(
		Iterator<AbstractDOMNode> iterator, boolean displayFormulaDimension)
	{
		return new IteratorUtil.TypeFilterIterator<SelectableListElement, AbstractDOMNode>(iterator)
		{
			@Override
			public SelectableListElement filter(AbstractDOMNode input)
			{
				// Because && binds tighter than ||, a ChoiceElement is always accepted, while a
				// dimension element must also pass isSelectableElement.
				if ((input instanceof DimensionElementElement) && (isSelectableElement(
					(DimensionElementElement) input,
					displayFormulaDimension)) || (input instanceof ChoiceElement))
				{
					return (SelectableListElement) input;
				}
				return null;
			}
		};
	}

	/**
	 * If input is selectable, return the uuid, null otherwise
	 *
	 * @param input to transform in uuid
	 * @return uuid if selectable, null otherwise
	 */
	private UUID toSelectableUUID(AbstractDOMNode input)
	{
		if ((input instanceof DimensionElementElement) && (isSelectableElement(
			(DimensionElementElement) input, displayFormulaDimension)) || (input instanceof ChoiceElement))
		{
			return input.getElementID();
		}
		return null;
	}

	/**
	 * @param input                   to check
	 * @param displayFormulaDimension true if formula dimension elements are selectable
	 * @return true if this is activated element, else false
	 */
	private static boolean isSelectableElement(DimensionElementElement input,
		boolean displayFormulaDimension)
	{
		// Requires an activated element. Formula elements pass only when displayFormulaDimension
		// is true; all other types pass whenever they are activated.
		return input.isActivated() && (!((input instanceof FormulaDimensionElementElement) && (!displayFormulaDimension)));
	}

	/**
	 * Recurses only into ChoiceElementFolder nodes; other node types and their subtrees are
	 * skipped.
	 */
	private void collectChoiceElements(List<ChoiceElement> result,
		List<AbstractDOMNode> objList)
	{
		for (AbstractDOMNode obj : objList)
		{
			if (obj instanceof ChoiceElement)
			{
				result.add((ChoiceElement) obj);
			}
			else
			{
				if ((obj instanceof ChoiceElementFolder) && !obj.getChildren().isEmpty())
				{
					collectChoiceElements(result, obj.getChildren());
				}
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getHttpStructureIOName()
	{
		return "List";
	}

	public static final class EditController extends DefaultLNTaxEditController<EnumElement>
	{
		private static final long serialVersionUID = -5378135340941477426L;

		public static final String SELECTED_DIMENSION = "keySelectedDimension";
		public static final String DISPLAY_FORMULA_DIMENSIONS = "keyDisplayDimensionFormula";

		private EditController(EnumElement domNode)
		{
			super(domNode);
			// The keys registered here are the dirty keys returned by setDimension and
			// setDisplayFormulaDimension.
			registerEditControllerOperation(SELECTED_DIMENSION, DimensionOperation.instance);
			registerEditControllerOperation(DISPLAY_FORMULA_DIMENSIONS, DisplayFormulaOperation.instance);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected UserActionList doGetUserActionList(EnumElement newNode, DOMExplorerDetailSection dpPanel)
		{
			UserActionList list = new UserActionList();
			list.add(new DOMUserActions.AsRootUserAction(dpPanel, newNode, false));
			list.add(new DOMUserActions.OneFolderUpUserAction(dpPanel, false));
			list.addSeparator();

			// A reference has no own choices, so creating, pasting and sorting children are left
			// out.
			if (!newNode.dimensionReference)
			{
				list.addChildren(new DOMUserActions.NewNodeUserActionList(dpPanel, newNode,
					new ChoiceElement.NewChoiceElementNodeConfiguration(dpPanel.getUIContext()),
					DOMUserActions.NewNodeConfiguration.SEPARATOR,
					ChoiceElementFolder.newNodeConfiguration));
			}

			list.addSeparator();
			list.add(new DOMUserActions.CutOrCopyNodeUserAction(dpPanel, newNode, true));
			list.add(new DOMUserActions.CutOrCopyNodeUserAction(dpPanel, newNode, false));

			if (!newNode.dimensionReference)
			{
				list.add(
					new DOMUserActions.PasteUserAction(dpPanel, newNode, ChoiceElement.class, ChoiceElementFolder.class));
				list.add(new DOMUserActions.SortChildrenUserAction(dpPanel, newNode));
			}
			list.add(new DOMUserActions.DeleteNodeUserAction(dpPanel, newNode));
			list.addSeparator();
			list.add(new DOMUserActions.RenameUserAction(dpPanel, newNode));
			return list;
		}
	}

	private static class DimensionOperation
		extends AbstractDOMEditController.AbstractEditControllerOperation<EnumElement, DimensionElement>
	{
		private static final long serialVersionUID = 1917157253134655242L;

		@Override
		protected List<String> setValue(DOMUIContext parent, EnumElement obj,
			DimensionElement value)
		{
			return obj.setDimension(parent, value);
		}

		@Override
		protected DimensionElement getValue(DOMUIContext parent, EnumElement obj)
		{
			return obj.getDimension();
		}

		private static final DimensionOperation instance = new DimensionOperation();
	}

	public static final class NewEnumElementNodeConfiguration extends DOMUserActions.NewNodeConfiguration<EnumElement>
	{
		private final boolean dimensionReference;

		private NewEnumElementNodeConfiguration(Symbol symbol, @NotNull UIText text,
			boolean dimensionReference)
		{
			super(EnumElement.class, (Data) text, symbol);
			this.dimensionReference = dimensionReference;
		}

		@Override
		protected void configureNewNode(EnumElement newNode, AbstractDOMNode parent)
		{
			super.configureNewNode(newNode, parent);

			newNode.setDimensionReference(dimensionReference);
		}

		@Override
		protected DOMDetailPanelDialogCreator.NodeValidator createNodeValidator(
			DOMDetailPanelDialogCreator dialogCreator)
		{
			// create default validator
			final DOMDetailPanelDialogCreator.NodeValidator validator = super.createNodeValidator(
				dialogCreator);

			return (parent, model) ->
			{
				// add validation for dimension
				DimensionElement dimension = (DimensionElement) model.get(
					EnumElement.EditController.SELECTED_DIMENSION);
				// The default validation runs first; its failure short-circuits before the
				// dimension check.
				if (!validator.validateNode(parent, model))
				{
					return false;
				}
				// Rejects the dialog when it is creating a reference that has no dimension chosen.
				if (dimensionReference)
				{
					if (dimension == null)
					{
						UIText error = UIText.DE(
							"Bitte w\u00e4hlen Sie eine Dimension aus!");
						dialogCreator.showErrorDialog(UIText.DE("Element anlegen"), error);
						return false;
					}
				}
				return true;
			};
		}
	}

	/**
	 * Uses the forced-property base class, unlike DimensionOperation.
	 */
	private static class DisplayFormulaOperation
		extends AbstractDOMEditController.AbstractForcedPropertyEditControllerOperation<EnumElement, Boolean>
	{
		private static final long serialVersionUID = 8118123181726121980L;

		@Override
		protected List<String> setValue(DOMUIContext parent, EnumElement obj, Boolean value)
		{
			return obj.setDisplayFormulaDimension(parent, value);
		}

		private static final DisplayFormulaOperation instance = new DisplayFormulaOperation();

		@Override
		protected Boolean getValue(DOMUIContext parent, EnumElement obj)
		{
			return obj.isDisplayFormulaDimension();
		}
	}
}
