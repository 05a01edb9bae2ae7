/*
 * A dashboard container that holds other dashboard elements and keeps one of its children marked
 * as the "node to fill" in its layout configuration. When a container is created,
 * configureLNPanelElement picks the look and feel and title type from the kind of parent it is
 * placed in. The childAdded, childRemoved and nodeKilled callbacks keep the fill node pointing at
 * the last child as children come and go, and register adds that node to the set of observed
 * targets. The class also supplies the child types that can be created in it, the default style,
 * the minimum file version, paste checks, the edit controller and the panel builder.
 */
package com.calnolio.common.dom.dashboard.elements.ui;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.base.style.StylableElement;
import com.calnolio.common.dom.dashboard.elements.AbstractDashboardBuilder;
import com.calnolio.common.dom.dashboard.elements.DashboardComponentElement;
import com.calnolio.common.dom.dashboard.elements.UIElement;
import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.PanelBuilder;
import com.calnolio.common.dom.dashboard.sections.DashDetailDPSection;
import com.calnolio.common.dom.dashboard.sections.uiconfiguration.UIConfigurationPanelConfig;
import com.calnolio.common.dom.dashboard.sections.uiconfiguration.UIConfigurationTab;
import com.calnolio.common.dom.dashboard.widgets.UIComponentLayoutConfiguration;
import com.calnolio.common.dom.script.elements.properties.ScriptFolderElement;
import com.calnolio.common.dom.script.elements.properties.ScriptTableElement;
import com.calnolio.common.dom.taxonomy.elements.ConceptRootElement;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.lisa.help.HelpID;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_util.IteratorUtil;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

/**
 * <code>LNPanelElement</code> represents a container element in the dashboard.
 */

public class LNPanelElement extends AbstractDashboardElement implements DOMGUIController, DOMNodeListener,
        com.calnolio.common.dom.dashboard.elements.DashboardContainerElement {

	private static final long serialVersionUID = -3254023703229103195L;

	/**
	 * Creation entry for containers; the container's own type name and symbol repeat the same text
	 * and icon that are given here.
	 */
	public static final DOMUserActions.NewNodeConfiguration NEW_NODE_CONFIG = new DOMUserActions.NewNodeConfiguration<LNPanelElement>(LNPanelElement.class, UIText.DE("Container"),
	        Symbol.CLIP_16) {

		@Override
		protected void configureNewNode(LNPanelElement newNode, AbstractDOMNode parentNode) {
			// The base configuration runs first, so the parent-dependent look and title set next
			// replace whatever defaults it applied.
			super.configureNewNode(newNode, parentNode);
			LNPanelElement.configureLNPanelElement(parentNode, newNode);
		}

	};

	/**
	 * Without a parent the node keeps its defaults. A container nested in another container gets a
	 * gradient border with the element name as title, and a container under any other parent gets
	 * the empty look with no title. The title type is written through the edit controller under
	 * the "keyTitleType" key with a null UI context.
	 */
	public static void configureLNPanelElement(AbstractDOMNode parentNode, LNPanelElement newNode) {

		if (parentNode == null) {
			return;
		} else {
			if (parentNode instanceof LNPanelElement) {
				newNode.getLayoutConfiguration().setSelectedLookAndFeelType(UIElement.LookAndFeelType.BorderAndColorGradient);
				newNode.getEditController().setValue(null, "keyTitleType", UIElement.TitleType.ElementName);
			} else {
				newNode.getLayoutConfiguration().setSelectedLookAndFeelType(UIElement.LookAndFeelType.Empty);
				newNode.getEditController().setValue(null, "keyTitleType", UIElement.TitleType.NoTitle);
			}
		}
	}

	public LNPanelElement() {
		super();
	}

	public LNPanelElement(DOMImportExportHandler doh, LNElement nodeXML) {
		super(doh, nodeXML);
	}

	@Override
	@NotNull
	public Data getTypeName() {
		return UIText.DE("Container");
	}

	@NotNull
	@Override
	public Symbol getSymbol() {
		return Symbol.CLIP_16;
	}

	/**
	 * Creates a generic Detail Panel section that includes the elements layout
	 * configuration information.
	 */
	@Override
	public DOMDPSection createDOMDPSection(DOMUIContext ctx, DOMDPSectionModel model, boolean tabbed, Mode mode, Options... options) {
		// The Detail Panel section holds the configuration tab built by createConfigurationTab,
		// plus the container's help entry.
		return new DashDetailDPSection(ctx, model, createConfigurationTab(ctx, model, mode), HelpID.create("ScriptDesigner.Container"), mode);
	}

	@Override
	protected void childAdded(DOMExecutionContext context, AbstractDOMNode child) {

		// When the first child is added, or the node to fill was the last child,
		// the new child becomes the node to fill.
		if (isFillNodeEnabled() && getLayoutConfiguration() != null) {
			// The new child is already in this list, so a size of 1 means it is the first child,
			// and size - 2 is the index of the previous last child. Example: children [A, B, C]
			// after adding C with fill node B (index 1 = 3 - 2), so C becomes the fill node; had
			// the fill node been A, it would stay.
			List<AbstractDOMNode> children = getChildren();
			AbstractDOMNode currentChild = getLayoutConfiguration().getNodeToFill();
			if (children.size() == 1 || (currentChild != null && children.indexOf(currentChild) == children.size() - 2)) {
				// nodeChanged is only called when the fill node is actually reassigned, and both
				// steps come before the superclass handling.
				getLayoutConfiguration().setNodeToFill(child);
				nodeChanged(context);
			}
		}
		super.childAdded(context, child);
	}

	@Override
	protected void childRemoved(DOMExecutionContext context, AbstractDOMNode child, int index) {
		// When the node to fill was the last child and is removed, the new last child takes its place.
		List<AbstractDOMNode> children = getChildren();
		if (isFillNodeEnabled() && child == getLayoutConfiguration().getNodeToFill() && index == children.size()) {
			AbstractDOMNode lastChild = children.isEmpty() ? null : children.get(children.size() - 1);
			getLayoutConfiguration().setNodeToFill(lastChild);
			nodeChanged(context);
		}

		super.childRemoved(context, child, index);
	}

	@Override
	public void nodeKilled(DOMExecutionContext context, AbstractDOMNode node, AbstractDOMNode parent) {
		// This runs for killed nodes in general, without checking isFillNodeEnabled, and clears
		// the fill reference only if the killed node was the current fill node.
		super.nodeKilled(context, node, parent);
		if (node == getLayoutConfiguration().getNodeToFill()) {
			getLayoutConfiguration().setNodeToFill(null);
			nodeChanged(context);
		}
	}

	@Override
	public void register(Set<Subject> targetNodes) {
		super.register(targetNodes);
		if (getLayoutConfiguration() != null) {
			// Adds the fill node to the targets, so it is included in the set built by register
			// along with the targets gathered by the superclass.
			targetNodes.add(getLayoutConfiguration().getNodeToFill());
		}
	}

	@Override
	public DOMUserActions.NewNodeConfiguration[] getNewNodeConfigurations(DOMExplorerDetailSection origin) {
		// The list order is the order of the offered creation entries. The SEPARATOR entry sets
		// the folder entry apart from the UI element types above it.
		List<DOMUserActions.NewNodeConfiguration<?>> nodeConfigs = new ArrayList<>();
		nodeConfigs.add(NEW_NODE_CONFIG);
		nodeConfigs.add(InputFieldElement.NEW_NODE_CONFIG);
		nodeConfigs.add(ScriptTableElement.NEW_NODE_CONFIG);
		nodeConfigs.add(PivotTableElement.NEW_NODE_CONFIG);
		nodeConfigs.add(LNLabelElement.NEW_NODE_CONFIG);
		nodeConfigs.add(ActionElement.NEW_NODE_CONFIG);
		nodeConfigs.add(MenuElement.NEW_NODE_CONFIG);
		nodeConfigs.add(ImageElement.NEW_NODE_CONFIG);
		nodeConfigs.add(SeparatorElement.NEW_NODE_CONFIG);
		nodeConfigs.add(DOMUserActions.NewNodeConfiguration.SEPARATOR);
		nodeConfigs.add(ScriptFolderElement.NEW_NODE_CONFIG);
		return nodeConfigs.toArray(new DOMUserActions.NewNodeConfiguration[nodeConfigs.size()]);
	}

	@Override
	public Set<LookAndFeelType> getAvailableLookAndFeelTypes() {
		// Only these three look-and-feel types have a style mapping in getDefaultStyleClassID.
		return EnumSet.of(LookAndFeelType.BorderAndColorGradient, LookAndFeelType.BorderAndColorGray, LookAndFeelType.Empty);
	}

	@Override
	public Set<UIComponentLayoutConfiguration.ComponentStateType> getAvailableComponentStateTypes() {
		return EnumSet.of(UIComponentLayoutConfiguration.ComponentStateType.Usable, UIComponentLayoutConfiguration.ComponentStateType.Visible,
		        UIComponentLayoutConfiguration.ComponentStateType.Hidden, UIComponentLayoutConfiguration.ComponentStateType.Reference);
	}

	@Override
	public LookAndFeelType getDefaultLookAndFeelType() {
		return LookAndFeelType.BorderAndColorGradient;
	}

	/**
	 * Returns the default style class ID for this element depending on the
	 * look and feel type which is set.
	 */
	@Override
	@NotNull
	public UUID getDefaultStyleClassID() {
		// Each offered look-and-feel type maps to its own default panel style. Any other selected
		// type reaches the default branch and raises IllegalStateException instead of falling back
		// to a style.
		switch (getLayoutConfiguration().getSelectedLookAndFeelType()) {
		case BorderAndColorGradient:
			return StylableElement.DEFAULT_PANEL_COLOR_GRADIENT;
		case BorderAndColorGray:
			return StylableElement.DEFAULT_PANEL_GRAY;
		case Empty:
			return StylableElement.DEFAULT_PANEL_EMPTY;
		default:
			throw new IllegalStateException(String.format("Unknown LookAndFeel type: %s", getLayoutConfiguration().getSelectedLookAndFeelType()));
		}
	}

	@Override
	protected void doKill(DOMExecutionContext ctx) {
	}

	@Override
	@SuppressWarnings("rawtypes")
	protected DOMEditController createEditController() {
		return new EditController(this);
	}

	/**
	 * Creates the configuration tab for this element type on the Dashboard
	 * Style Designer.
	 */
	@Override
	protected UIConfigurationTab createConfigurationTab(DOMUIContext ctx, DOMDPSectionModel model, Mode mode) {
		return new UIConfigurationTab(ctx, model, createUIConfigurationPanelConfig(), mode);
	}

	/**
	 * The generic configuration panel used by the configuration tab for this
	 * element type on the Dashboard Style Designer.
	 */
	@NotNull
	@Override
	public UIConfigurationPanelConfig createUIConfigurationPanelConfig() {
		// The panel configuration and title are shown in the configuration panel, while the text
		// and tooltip sections are hidden.
		return new UIConfigurationPanelConfig().showPanelConfig(true).showText(false).showTitle(true).showTooltip(false);
	}

	/**
	 * Creates the dashboard builder for this element.
	 */
	@Override
	protected AbstractDashboardBuilder createDashboardBuilder() {
		return new PanelBuilder(this);
	}

	@Override
	protected DOMVersion doGetLeastAvailableVersion() {
		// The gray border check comes first, so a gray container always reports V2013_2, even
		// inside a taxonomy.
		if (getLayoutConfiguration().getSelectedLookAndFeelType() == LookAndFeelType.BorderAndColorGray) {
			return DOMVersion.V2013_2;
		}

		// inside a taxonomy the version depends on the parent component
		if (getDOMRootNode() instanceof Taxonomy) {
			// A container placed directly under a ConceptRootElement needs V9_0. Any other
			// placement in a taxonomy needs V9_1.
			if (getParentComponent() instanceof ConceptRootElement) {
				return DOMVersion.V9_0;
			} else {
				return DOMVersion.V9_1;
			}
		}

		return super.doGetLeastAvailableVersion();
	}

	@Override
	protected Collection<DOMImportExportHandler.PasteElementValidator> createPasteValidators() {
		// Keeps the validators from the superclass and adds one check for content pasted into this
		// container.
		ArrayList<DOMImportExportHandler.PasteElementValidator> pasteValidators = new ArrayList<DOMImportExportHandler.PasteElementValidator>(super.createPasteValidators());
		pasteValidators.add((element, pasting) -> {
			boolean valid = true;
			// Pasting an action whose selectedActionType is BACK_IN_HISTORY is only allowed where
			// this element or one of its parent components is a scene.
			if (XMLUtil.containsAttribute(element, "selectedActionType") && XMLUtil.getString(element, "selectedActionType").equals(ActionElement.ActionType.BACK_IN_HISTORY.name())) {
				valid = hasSceneAncestor();
			}
			// A pasted scene element (matched on its classname attribute) needs a stage or
			// container target. This check is evaluated second, so for a scene its result replaces
			// the result of the action check.
			if (SceneElement.class.getName().equals(XMLUtil.getString(element, "classname"))) {
				valid = isStageOrContainer();
			}
			return valid;
		});
		return pasteValidators;
	}

	/**
	 * Determines for container element extensions if the layout child should
	 * be managed while adding elements into the container or not.
	 */
	protected boolean isFillNodeEnabled() {
		// Subclasses return false to stop childAdded and childRemoved from moving the fill node.
		// nodeKilled still clears it.
		return true;
	}

	private boolean hasSceneAncestor() {
		// The walk starts at this element itself and follows getParentComponent until it reaches
		// null, so a scene anywhere on that chain counts.
		DashboardComponentElement parentComponent = this;
		while (parentComponent != null) {
			if (parentComponent instanceof SceneElement) {
				return true;
			}
			parentComponent = parentComponent.getParentComponent();
		}
		return false;
	}

	private boolean isStageOrContainer() {
		if (this instanceof StageElement) {
			return true;
		}
		if (this instanceof DashboardContainerElement) {
			return true;
		}
		return false;
	}

	/**
	 * <code>EditController</code> manages the values related to editing this
	 * type of element on the Dashboard View.
	 * 
	 * <code>CHILDREN</code> key refers to the key for getting the nodes
	 * associated as children to this container.
	 */
	public static class EditController extends AbstractDashboardEditController<LNPanelElement> {

		private static final long serialVersionUID = 471373014688436606L;

		public static final String CHILDREN = "keyChildren";

		protected EditController(LNPanelElement obj) {
			super(obj);

			// Exposes the container's child components as a read-only value under the keyChildren
			// key.
			registerEditControllerOperation(CHILDREN, new ChildrenValueOperation());
		}

	}

	private static class ChildrenValueOperation extends AbstractDOMEditController.AbstractReadOnlyPropertyEditControllerOperation<LNPanelElement, List<?>> {

		@Override
		protected List<?> getValue(DOMUIContext ctx, LNPanelElement model) {
			// Builds a list from the child components each time the value is read.
			return IteratorUtil.buildList(model.getChildComponents());
		}
	}
}
