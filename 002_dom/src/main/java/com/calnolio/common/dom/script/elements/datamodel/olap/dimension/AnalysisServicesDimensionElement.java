/*
 * Models one OLAP dimension node in the script DOM tree. It holds a reference to its key
 * attribute, the unknown-member and all-member settings and an activation flag, and it reads and
 * writes them as XML attributes. validateNode builds a dependency tree rooted at the key attribute
 * to report a relationship cycle, redundant relations or a missing all-member name.
 * getASSLDimension turns the attribute and hierarchy elements below it into an ASSLDimension. The
 * nested edit controller exposes the settings to the detail panel by string key, and the new-node
 * configuration adds a key attribute child at creation and labels it once the creation dialog
 * validates.
 */
package com.calnolio.common.dom.script.elements.datamodel.olap.dimension;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDetailPanelDialogCreator;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.script.ScriptDesignerUserActions;
import com.calnolio.common.dom.script.elements.ActivatableElement;
import com.calnolio.common.dom.script.elements.ActivatableElementEditControllerOperation;
import com.calnolio.common.dom.script.elements.datamodel.olap.AbstractAnalysisServicesDataModelMember;
import com.calnolio.common.dom.script.sections.datamodel.AnalysisServicesDimensionElementDPSection;
import com.calnolio.common.dom.script.util.InternalScriptUtil;
import com.calnolio.lisa.dependency.CircleReference;
import com.calnolio.lisa.dependency.DependencyCalculator;
import com.calnolio.lisa.dependency.DependencyTree;
import com.calnolio.lisa.dependency.DependentObjectsHandler;
import com.calnolio.lisa.olap.xmla.assl.ASSLAttribute;
import com.calnolio.lisa.olap.xmla.assl.ASSLDimension;
import com.calnolio.lisa.olap.xmla.assl.SQLTable;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.util.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.base_util.IteratorUtil;
import ln.base_util.StringUtil;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public class AnalysisServicesDimensionElement extends AbstractAnalysisServicesDataModelMember implements ActivatableElement
{
	/**
	 * Set either by the new-node configuration, which adds it as a child, or by the reference
	 * setter once the "keyAttributeID" node is resolved on import; validateNode and
	 * doFillXMLElement dereference it, so it must be set before either runs.
	 */
	private ElementAttributeElement keyAttribute;
	private boolean unknownMemberVisible = false;
	private String unknownMemberName;
	private boolean setAllMemberName = false;
	private String allMemberName;
	/**
	 * Defaults to true here and in loadFromXML; when false, getSymbol returns the disabled symbol
	 * and getRowFormatID the gray format.
	 */
	private boolean activated = true;
	/**
	 * Created lazily by getEditController and then reused for this node.
	 */
	private DOMEditController editController;


	public AnalysisServicesDimensionElement()
	{
	}


	/**
	 * The fields are read right away, but the key attribute is only bound later through the
	 * reference setter that loadFromXML registers.
	 */
	public AnalysisServicesDimensionElement(final DOMImportExportHandler importExportHandler, LNElement element)
	{
		super(importExportHandler, element);
		loadFromXML(importExportHandler, element);
	}


	@NotNull
	@Override
	public Data getTypeName()
	{
		return UIText.DE("Analysis Services-Dimension");
	}


	@Override
	@NotNull
	public Symbol getSymbol()
	{
		return activated ? Symbol.BII_NODE : Symbol.createDisabledSymbol(Symbol.BII_NODE);
	}


	@Override
	public int getRowFormatID()
	{
		return activated ? Resources.FORMAT_CONTENT_BLUE : Resources.FORMAT_CONTENT_GRAY;
	}


	@Override
	public void setActivated(DOMUIContext uiContext, boolean activated)
	{
		// The early return means nodeChanged fires only on a real change; the other setters follow
		// the same pattern.
		if (this.activated == activated)
			return;
		this.activated = activated;
		nodeChanged(uiContext);
	}


	@Override
	public boolean isActivated()
	{
		return activated;
	}


	/**
	 * Appends user-facing messages to results; an empty list after the call means the dimension
	 * passed all checks.
	 */
	@Override
	public void validateNode(List<Data> results)
	{
		// check keyAttribute
		KeyAttributeDependencyHandler handler = new KeyAttributeDependencyHandler();
		// The handler offers only the key attribute as the root and every attribute element under
		// this dimension as a possible dependent, so relations not reachable from the key are not
		// examined.
		DependencyTree dependencyTree = new DependencyCalculator(handler).calculateDependencyTree();
		dependencyTree.calculateDependentObjectField(false);

		// check for cycle
		Iterator<CircleReference<AttributeElement>> circleReferences = dependencyTree.getCircleReferences();
		// Only the first cycle is reported, and the return skips the redundant-relation and
		// all-member checks while any cycle exists.
		if (circleReferences.hasNext())
		{
			CircleReference<AttributeElement> circle = circleReferences.next();
			List<AttributeElement> circleItems = circle.getCircleItems();
			StringBuilder sb = new StringBuilder();
			// Items are joined in reverse list order: for circle items [C, B, A] the message reads
			// "A -> B -> C".
			for (int pos = circleItems.size() - 1; pos >= 0; pos--)
			{
				AttributeElement item = circleItems.get(pos);
				if (sb.length() > 0)
					sb.append(" -> ");
				sb.append(item.toString());
			}
			results.add(UIText.textDE(
					"Die Attributbeziehungen bilden einen Zirkel: %1")
					.param("%1", Text.safeValueOf(sb.toString())).build());
			return;
		}
		// check for redundant relations
		for (AttributeElement redundantRelation : getKeyAttribute().getRedundantRelations(new HashSet<AttributeElement>()))
		{
			results.add(UIText.textDE(
					"Es existieren redundante Attributbeziehungen von '%1' zu '%2'!")
					.param("%1", Text.safeValueOf(getKeyAttribute().toString()))
					.param("%2", Text.safeValueOf(redundantRelation.toString())).build());
		}
		// The name is required only when the flag is set; because the setter trims to null, a
		// blank entry counts as empty.
		if (setAllMemberName && StringUtil.isEmpty(allMemberName))
			results.add(UIText.DE("Bitte geben Sie einen Namen für das All-Element an!"));
	}


	public boolean isUnknownMemberVisible()
	{
		return unknownMemberVisible;
	}


	public void setUnknownMemberVisible(DOMUIContext uiContext, boolean unknownMemberVisible)
	{
		if (this.unknownMemberVisible == unknownMemberVisible)
			return;
		this.unknownMemberVisible = unknownMemberVisible;
		nodeChanged(uiContext);
	}


	public boolean isSetAllMemberName()
	{
		return setAllMemberName;
	}


	public void setIsSetAllMemberName(DOMUIContext uiContext, boolean setAllMemberName)
	{
		if (this.setAllMemberName == setAllMemberName)
			return;
		this.setAllMemberName = setAllMemberName;
		nodeChanged(uiContext);
	}


	public String getUnknownMemberName()
	{
		return unknownMemberName;
	}


	public void setUnknownMemberName(DOMUIContext uiContext, String unknownMemberName)
	{
		// Normalising before the comparison means " Total " is stored as "Total" and
		// whitespace-only input becomes null, so neither a padding-only edit nor a blank re-entry
		// fires nodeChanged.
		unknownMemberName = StringUtil.trimToNull(unknownMemberName);
		if (Util.equals(this.unknownMemberName, unknownMemberName))
			return;
		this.unknownMemberName = unknownMemberName;
		nodeChanged(uiContext);
	}


	public String getAllMemberName()
	{
		return allMemberName;
	}


	public void setAllMemberName(DOMUIContext uiContext, String allMemberName)
	{
		// Same normalisation as setUnknownMemberName: blank input becomes null, which validateNode
		// then reports when the all-member flag is set.
		allMemberName = StringUtil.trimToNull(allMemberName);
		if (Util.equals(this.allMemberName, allMemberName))
			return;
		this.allMemberName = allMemberName;
		nodeChanged(uiContext);
	}


	public ElementAttributeElement getKeyAttribute()
	{
		return keyAttribute;
	}


	/**
	 * The first pass collects the ASSL attributes of every attribute element under this node,
	 * keyed by name in insertion order. An attribute with KEY usage becomes the key, and the last
	 * one seen wins if there are several. The second pass looks attributes up by each element's
	 * toString, so it depends on those strings matching the ASSL attribute names.
	 */
	public ASSLDimension getASSLDimension(Map<String, SQLTable> sqlTables)
	{
		// collect the ASSL attributes of all attribute elements
		Map<String, ASSLAttribute> assl = new LinkedHashMap<>();
		ASSLAttribute key = null;
		List<AttributeElement> attributes = InternalScriptUtil.getScriptElements(this, AttributeElement.class);
		for (AttributeElement attribute : attributes)
		{
			for (ASSLAttribute attr : attribute.getASSLAttributes(sqlTables))
			{
				if (attr.getAttributeUsage() == ASSLAttribute.AttributeUsage.KEY)
					key = attr;
				assl.put(attr.getName(), attr);
			}
		}
		// This is checked only when assertions are enabled.
		assert key != null : "no key attribute!";

		// connect sort attributes and attribute relations
		for (AttributeElement me : attributes)
		{
			ASSLAttribute attr = assl.get(me.toString());
			// The sort attribute and each related attribute are resolved through the same name
			// map, so they must be among the attributes collected above.
			if (me.isSortedByAttribute())
				attr.setChildIndexAttribute(assl.get(me.getSortAttribute().toString()));
			for (AttributeElement.AttributeRelationshipContainer relation : me.getAttributeRelations())
				attr.addAdditionalAttribute(assl.get(relation.getAttribute().toString()), relation.getRelationshipName());
		}

		// Each hierarchy receives the whole attribute map, so it can resolve its levels by name.
		List<AttributeHierarchyElement> hierarchyElements = InternalScriptUtil.getScriptElements(this, AttributeHierarchyElement.class);
		List hierarchies = new ArrayList<>(hierarchyElements.size());
		for (AttributeHierarchyElement hierarchyElement : hierarchyElements)
		{
			hierarchies.add(hierarchyElement.getASSLHierarchy(assl));
		}

		return new ASSLDimension(toString(), key, assl.values(), hierarchies, unknownMemberVisible, unknownMemberName, setAllMemberName, allMemberName);
	}


	@Override
	public DOMEditController getEditController()
	{
		if (editController == null)
			editController = new AnalysisServicesDimensionEditController(this);
		return editController;
	}


	@Override
	public DOMDPSection createDOMDPSection(DOMUIContext uiContext, DOMDPSectionModel model, boolean tabbed, DOMGUIController.Mode mode, DOMGUIController.Options... options)
	{
		return new AnalysisServicesDimensionElementDPSection(uiContext, model, mode);
	}


	@Override
	protected DOMVersion getLeastAvailableElementVersion()
	{
		return DOMVersion.V8_1;
	}


	@Override
	protected void doFillXMLElement(LNElement element)
	{
		// keyAttribute is dereferenced here, so a node whose key reference was never resolved
		// cannot be written.
		element.setAttribute("keyAttributeID", XMLUtil.toString(keyAttribute.getElementID()));
		element.setAttribute("setAllMemberName", XMLUtil.toString(setAllMemberName));
		element.setAttribute("allMemberName", XMLUtil.toString(allMemberName));
		element.setAttribute("unknownMemberVisible", XMLUtil.toString(unknownMemberVisible));
		element.setAttribute("unknownMemberName", XMLUtil.toString(unknownMemberName));
		element.setAttribute("activated", XMLUtil.toString(activated));
	}


	/**
	 * Lazily walks the subtree below this node and yields its AttributeElement nodes; the filter
	 * casts attribute nodes and returns null for every other node type.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	Iterator<AttributeElement> attributeIterator()
	{
		return new IteratorUtil.TypeFilterIterator<AttributeElement, AbstractDOMNode>(IteratorUtil.getTreeIterator(new AbstractDOMNode.IteratorTree(this)))
		{
			@Override
			public AttributeElement filter(AbstractDOMNode value)
			{
				return value instanceof AttributeElement ? (AttributeElement) value : null;
			}
		};
	}


	@Override
	protected void parentChanged(DOMExecutionContext context, AbstractDOMNode oldParent, AbstractDOMNode newParent)
	{
		super.parentChanged(context, oldParent, newParent);
		// nodeChanged runs after the parent update, so the node is refreshed in its new position.
		nodeChanged(context);
	}


	private void loadFromXML(DOMImportExportHandler importExportHandler, LNElement element)
	{
		// The key attribute is resolved by UUID once the handler has loaded the referenced node;
		// the remaining defaults below match the field initialisers.
		importExportHandler.addReferenceSetter(XMLUtil.getUUIDOrNull(element, "keyAttributeID"), new DOMImportExportHandler.DefaultReferenceSetter()
		{
			@Override
			public void setReference(DOMNode node)
			{
				setKeyAttribute((ElementAttributeElement) node);
			}
		});
		setAllMemberName = XMLUtil.getBoolean(element, "setAllMemberName", false);
		allMemberName = XMLUtil.getStringOrNull(element, "allMemberName");
		unknownMemberVisible = XMLUtil.getBoolean(element, "unknownMemberVisible", false);
		unknownMemberName = XMLUtil.getStringOrNull(element, "unknownMemberName");
		activated = XMLUtil.getBoolean(element, "activated", true);
	}


	private void setKeyAttribute(ElementAttributeElement keyAttribute)
	{
		this.keyAttribute = keyAttribute;
	}


	/**
	 * The constructor registers the activation operation plus one operation per key constant; the
	 * detail panel reads and writes values through these keys.
	 */
	public static class AnalysisServicesDimensionEditController extends AbstractDOMEditController<AnalysisServicesDimensionElement>
	{
		public static final String UNKNOWN_MEMBER_VISIBLE = "unknownMemberVisible";
		public static final String UNKNOWN_MEMBER_NAME = "unknownMemberName";
		public static final String SET_ALL_MEMBER_NAME = "setAllMemberName";
		public static final String ALL_MEMBER_NAME = "allMemberName";


		private AnalysisServicesDimensionEditController(AnalysisServicesDimensionElement node)
		{
			super(node);
			ActivatableElementEditControllerOperation.registerEditControllerOperation(node, this);
			registerEditControllerOperation(UNKNOWN_MEMBER_VISIBLE, new UnknownMemberVisibleOperation());
			registerEditControllerOperation(UNKNOWN_MEMBER_NAME, new UnknownMemberNameOperation());
			registerEditControllerOperation(SET_ALL_MEMBER_NAME, new SetAllMemberNameOperation());
			registerEditControllerOperation(ALL_MEMBER_NAME, new AllMemberNameOperation());
		}


		/**
		 * Builds the context menu: new-child entries, clipboard, sort and delete actions, rename,
		 * and the activate toggle.
		 */
		@Override
		protected UserActionList doGetUserActionList(AnalysisServicesDimensionElement node, DOMExplorerDetailSection section)
		{
			UserActionList userActionList = new UserActionList();
			userActionList.addChildren(new DOMUserActions.NewNodeUserActionList(section, node,
					new AttributeElement.NewAttributeElementConfiguration(section.getUIContext()),
					new DOMUserActions.NewNodeConfiguration<>(AttributeHierarchyElement.class, UIText.DE("Attributhierarchie"), Symbol.ATTRIBUTE_HIERARCHY),
					DOMUserActions.NewNodeConfiguration.SEPARATOR,
					new DOMUserActions.NewNodeConfiguration<>(AnalysisServicesDimensionFolderElement.class, UIText.DE("Ordner"), Symbol.FOLDER_16)));
			userActionList.addSeparator();
			userActionList.add(new DOMUserActions.CutOrCopyNodeUserAction(section, node, true));
			userActionList.add(new DOMUserActions.CutOrCopyNodeUserAction(section, node, false));
			userActionList.add(new DOMUserActions.PasteUserAction(section, node, AttributeElement.class, AttributeHierarchyElement.class, AnalysisServicesDimensionFolderElement.class));
			userActionList.add(new DOMUserActions.SortChildrenUserAction(section, node));
			userActionList.add(new DOMUserActions.DeleteNodeUserAction(section, node));
			userActionList.addSeparator();
			userActionList.add(new DOMUserActions.RenameUserAction(section, node));
			userActionList.addSeparator();
			userActionList.add(new ScriptDesignerUserActions.ActivateUserAction(section, node));
			return userActionList;
		}
	}


	/**
	 * Each operation's setValue delegates to the node setter, which is a no-op when the value is
	 * unchanged, and returns the single key it affects.
	 */
	private static class UnknownMemberVisibleOperation extends AbstractDOMEditController.AbstractEditControllerOperation<AnalysisServicesDimensionElement, Boolean>
	{
		@Override
		protected List<String> setValue(DOMUIContext uiContext, AnalysisServicesDimensionElement node, Boolean newValue)
		{
			node.setUnknownMemberVisible(uiContext, newValue);
			return Collections.singletonList(AnalysisServicesDimensionEditController.UNKNOWN_MEMBER_VISIBLE);
		}


		@Override
		protected Boolean getValue(DOMUIContext analysisContext, AnalysisServicesDimensionElement node)
		{
			return node.isUnknownMemberVisible();
		}
	}


	/**
	 * Values pass through setUnknownMemberName, so they are trimmed and blanks are stored as null.
	 */
	private static class UnknownMemberNameOperation extends AbstractDOMEditController.AbstractEditControllerOperation<AnalysisServicesDimensionElement, String>
	{
		@Override
		protected List<String> setValue(DOMUIContext uiContext, AnalysisServicesDimensionElement node, String newValue)
		{
			node.setUnknownMemberName(uiContext, newValue);
			return Collections.singletonList(AnalysisServicesDimensionEditController.UNKNOWN_MEMBER_NAME);
		}


		@Override
		protected String getValue(DOMUIContext analysisContext, AnalysisServicesDimensionElement node)
		{
			return node.getUnknownMemberName();
		}
	}


	/**
	 * This operation toggles whether an all-member name is required; AllMemberNameOperation holds
	 * the name itself.
	 */
	private static class SetAllMemberNameOperation extends AbstractDOMEditController.AbstractEditControllerOperation<AnalysisServicesDimensionElement, Boolean>
	{
		@Override
		protected List<String> setValue(DOMUIContext uiContext, AnalysisServicesDimensionElement node, Boolean newValue)
		{
			node.setIsSetAllMemberName(uiContext, newValue);
			return Collections.singletonList(AnalysisServicesDimensionEditController.SET_ALL_MEMBER_NAME);
		}


		@Override
		protected Boolean getValue(DOMUIContext analysisContext, AnalysisServicesDimensionElement node)
		{
			return node.isSetAllMemberName();
		}
	}


	private static class AllMemberNameOperation extends AbstractDOMEditController.AbstractEditControllerOperation<AnalysisServicesDimensionElement, String>
	{
		@Override
		protected List<String> setValue(DOMUIContext uiContext, AnalysisServicesDimensionElement node, String newValue)
		{
			node.setAllMemberName(uiContext, newValue);
			return Collections.singletonList(AnalysisServicesDimensionEditController.ALL_MEMBER_NAME);
		}


		@Override
		protected String getValue(DOMUIContext analysisContext, AnalysisServicesDimensionElement node)
		{
			return node.getAllMemberName();
		}
	}


	/**
	 * Creates dimensions from the menu; configureNewNode remembers the element it configured so
	 * that LabelingNodeValidator can label its key attribute after the dialog.
	 */
	public static class NewAnalysisServicesDimensionElementNodeConfiguration extends DOMUserActions.NewNodeConfiguration<AnalysisServicesDimensionElement>
	{
		private final DOMUIContext uiContext;
		private AnalysisServicesDimensionElement configuredElement = null;


		public NewAnalysisServicesDimensionElementNodeConfiguration(DOMUIContext uiContext)
		{
			super(AnalysisServicesDimensionElement.class, UIText.DE("Analysis Services-Dimension"), Symbol.BII_NODE);
			this.uiContext = uiContext;
		}


		@Override
		protected void configureNewNode(AnalysisServicesDimensionElement element, AbstractDOMNode parent)
		{
			super.configureNewNode(element, parent);
			// Without a UI context no key attribute child is created and configuredElement stays
			// null, so the label step is skipped.
			if (uiContext == null)
				return;
			configuredElement = element;

			ElementAttributeElement keyAttribute = new ElementAttributeElement();
			configuredElement.setKeyAttribute(keyAttribute);
			configuredElement.addChild(uiContext, keyAttribute);
		}


		@Override
		protected void nodeCreationCancelled(AnalysisServicesDimensionElement element, AbstractDOMNode parent)
		{
			super.nodeCreationCancelled(element, parent);
			// The validation manager is told about the removal first; then the key attribute is
			// killed before the dimension that contains it.
			uiContext.getNodeValidationManager().childRemoved(parent, element);
			element.getKeyAttribute().kill(uiContext);
			element.kill(uiContext);
		}


		@Override
		protected DOMDetailPanelDialogCreator.NodeValidator createNodeValidator(final DOMDetailPanelDialogCreator creator)
		{
			return new LabelingNodeValidator(super.createNodeValidator(creator));
		}


		/**
		 * Runs the delegate's validation first and, only if it passes, stores the dialog's
		 * "keyElementName" value as the key attribute's "label" for the currently selected
		 * language.
		 */
		private class LabelingNodeValidator implements DOMDetailPanelDialogCreator.NodeValidator
		{
			private final DOMDetailPanelDialogCreator.NodeValidator delegate;


			private LabelingNodeValidator(DOMDetailPanelDialogCreator.NodeValidator delegate)
			{
				this.delegate = delegate;
			}


			@Override
			public boolean validateNode(DOMUIContext uiContext, DOMDPSectionModel model)
			{
				boolean result = delegate.validateNode(uiContext, model);
				if (result && configuredElement != null)
					configuredElement.getKeyAttribute().addAttributeMapValue(uiContext,
							"label",
							uiContext.getCurrentDOMSection().getCurrentDOMRoot().getSelectedLanguage().getID(),
							(String) model.get("keyElementName"));
				return result;
			}
		}
	}

	/**
	 * Gives the dependency calculator the key attribute as its single root; getPossibleDependents
	 * ignores its argument and returns every attribute element under this dimension.
	 */
	private class KeyAttributeDependencyHandler implements DependentObjectsHandler<AttributeElement>
	{
		@Override
		public Iterator<AttributeElement> getAllObjectsToCheck()
		{
			return IteratorUtil.getSingleIterator(getKeyAttribute());
		}


		@Override
		public Iterator<AttributeElement> getPossibleDependents(AttributeElement object)
		{
			return InternalScriptUtil.getScriptElements(AnalysisServicesDimensionElement.this, AttributeElement.class).iterator();
		}
	}
}
