package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.base.style.StyleClassValueCondition;
import com.calnolio.common.dom.dashboard.elements.AbstractDashboardBuilder;
import com.calnolio.common.dom.dashboard.elements.DashboardComponentElement;
import com.calnolio.common.dom.dashboard.elements.UIElement;
import com.calnolio.common.dom.dashboard.elements.ui.AvailableComponentStatesEditControllerOperation;
import com.calnolio.common.dom.dashboard.elements.ui.AvailableLookAndFeelTypesEditControllerOperation;
import com.calnolio.common.dom.dashboard.elements.ui.DefaultUIComponentLayoutConfiguration;
import com.calnolio.common.dom.dashboard.elements.ui.DefaultUIComponentLayoutConfigurationEditControllerOperations;
import com.calnolio.common.dom.dashboard.widgets.DashboardUtil;
import com.calnolio.common.dom.dashboard.widgets.UIComponentLayoutConfiguration;
import com.calnolio.common.dom.script.elements.properties.ValueSourceCapable;
import com.calnolio.common.dom.stylesheet.elements.styleclass.AbstractStyleClassElement;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.PropertyType;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.StyleProperty;
import com.calnolio.lisa.useraction.UserActionList;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.other.UUID;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

/**
 * Base for taxonomy nodes that act as dashboard components. Each node pairs with a
 * DefaultUIComponentLayoutConfiguration, which is built from the default getters, saved as a
 * "LayoutConfiguration" child element, validated together with the node, and kept up to date
 * through the node-listener callbacks. Any layout change is reported as nodeChanged. Subclasses
 * supply the edit controller, which is created once and cached, and the dashboard builder, which
 * is created anew on each call. isReference changes the available and default component states and
 * removes the rename action. The style-class methods return empty results and store nothing.
 */
public abstract class AbstractTaxonomyDashboardComponentElement extends AbstractLNTaxNode implements DOMGUIController, DashboardComponentElement, DOMNodeListener, DefaultUIComponentLayoutConfigurationEditControllerOperations.DefaultUIComponentLayoutConfigurationHolder {

	private static final long serialVersionUID = -2482670281741083950L;

	private DOMEditController editController;
	private AbstractDashboardBuilder dashboardBuilder;
	private final DefaultUIComponentLayoutConfiguration layoutConfig;

	protected AbstractTaxonomyDashboardComponentElement() {
		// The default getters are called from the constructor, so a subclass override of
		// getDefaultComponentStateType, and of the isReference it calls, runs before that
		// subclass's fields are initialised.
		layoutConfig = new DefaultUIComponentLayoutConfiguration(
			getDefaultLookAndFeelType(),
			getDefaultCaptionType(),
			getDefaultComponentStateType(),
			getDefaultVerticalAlignment(),
			getDefaultHorizontalAlignment()
		);
	}

	protected AbstractTaxonomyDashboardComponentElement(DOMImportExportHandler importExportHandler, LNElement node) {
		super(importExportHandler, node);
		// If there is no "LayoutConfiguration" child, the layout is read from the node element
		// itself.
		LNElement layoutConfigNode = node.getChild("LayoutConfiguration");
		if (layoutConfigNode == null) {
			layoutConfigNode = node;
		}
		layoutConfig = new DefaultUIComponentLayoutConfiguration(
			importExportHandler,
			layoutConfigNode,
			getDefaultLookAndFeelType(),
			getDefaultComponentStateType(),
			getDefaultCaptionType(),
			getDefaultVerticalAlignment(),
			getDefaultHorizontalAlignment()
		);
	}

	protected abstract DOMEditController createEditController();

	protected abstract AbstractDashboardBuilder createDashboardBuilder();

	@Override
	public DOMEditController getEditController() {
		try {
			// The controller is created on the first call and the same instance is returned
			// afterwards.
			if (editController == null) {
				editController = this.createEditController();
			}
		} catch (UnsupportedOperationException e) {
			throw toUnsupported(e);
		}
		return editController;
	}

	@Override
	public DashboardComponentElement getParentComponent() {
		return DashboardUtil.getParentComponent(this);
	}

	@Override
	public AbstractDashboardBuilder getDashboardBuilder() {
		// Unlike the edit controller, this is not cached; each call returns whatever
		// createDashboardBuilder builds.
		return this.createDashboardBuilder();
	}

	@Override
	public Iterator<DashboardComponentElement> getChildComponents() {
		return DashboardUtil.unwrapChildComponents(this);
	}

	@Override
	public UIElement.TitleType getDefaultCaptionType() {
		return UIElement.TitleType.NoTitle;
	}

	@Override
	public DefaultUIComponentLayoutConfiguration getLayoutConfiguration() {
		return layoutConfig;
	}

	@Override
	public void layoutChanged(final DOMUIContext uiContext) {
		// A change in the layout configuration counts as a change of the node itself.
		nodeChanged(uiContext);
	}

	@Override
	public Set<UIElement.LookAndFeelType> getAvailableLookAndFeelTypes() {
		return EnumSet.of(UIElement.LookAndFeelType.Standard);
	}

	@Override
	public Set<UIComponentLayoutConfiguration.ComponentStateType> getAvailableComponentStateTypes() {
		try {
			// Reference nodes get every state except Usable; other nodes get all four.
			if (this.isReference()) {
				return EnumSet.of(UIComponentLayoutConfiguration.ComponentStateType.Visible, UIComponentLayoutConfiguration.ComponentStateType.Hidden, UIComponentLayoutConfiguration.ComponentStateType.Reference);
			}
		} catch (UnsupportedOperationException e) {
			throw toUnsupported(e);
		}
		return EnumSet.of(
			UIComponentLayoutConfiguration.ComponentStateType.Usable,
			UIComponentLayoutConfiguration.ComponentStateType.Visible,
			UIComponentLayoutConfiguration.ComponentStateType.Hidden,
			UIComponentLayoutConfiguration.ComponentStateType.Reference
		);
	}

	@Override
	public Set<ValueSourceCapable.ValueSource> getAvailableValueSourceTypes() {
		throw new UnsupportedOperationException("snh - not implemented yet: getAvailableValueSourceTypes");
	}

	@Override
	public UIElement.LookAndFeelType getDefaultLookAndFeelType() {
		return UIElement.LookAndFeelType.Standard;
	}

	@Override
	public UIComponentLayoutConfiguration.ComponentStateType getDefaultComponentStateType() {
		try {
			// The default always lies in the matching set from getAvailableComponentStateTypes:
			// Visible for references, Usable otherwise.
			if (this.isReference()) {
				return UIComponentLayoutConfiguration.ComponentStateType.Visible;
			}
		} catch (UnsupportedOperationException e) {
			throw toUnsupported(e);
		}
		return UIComponentLayoutConfiguration.ComponentStateType.Usable;
	}

	@Override
	public UIComponentLayoutConfiguration.VerticalAlignment getDefaultVerticalAlignment() {
		return UIComponentLayoutConfiguration.VerticalAlignment.FILL;
	}

	@Override
	public UIComponentLayoutConfiguration.HorizontalAlignment getDefaultHorizontalAlignment() {
		return UIComponentLayoutConfiguration.HorizontalAlignment.FILL;
	}

	@Override
	public void validateNode(final List<Data> erroneousItems) {
		super.validateNode(erroneousItems);
		// Layout errors are appended to the same list after the superclass has added its own.
		layoutConfig.validateConfiguration(erroneousItems);
	}

	@Override
	public void nodeKilled(DOMExecutionContext context, AbstractDOMNode nodeBase, AbstractDOMNode parent) {
		// The layout configuration reports whether the killed node affected it, and only then is
		// the node marked changed.
		boolean layoutNodeChanged = layoutConfig.nodeKilled(nodeBase);
		try {
			if (layoutNodeChanged) {
				nodeChanged(context);
			}
		} catch (UnsupportedOperationException e) {
			throw toUnsupported(e);
		}
	}

	@Override
	public void register(Set<DOMNodeListener.Subject> subjects) {
		// Only the subjects the layout configuration adds are registered here; the method does not
		// call any superclass registration.
		layoutConfig.register(subjects);
	}

	@Override
	public void subjectChanged(DOMExecutionContext domExecutionContext, DOMNodeListener.Subject subject) {
		try {
			// The node is marked changed only when the layout configuration reports that the
			// subject affected it.
			if (layoutConfig.subjectChanged(subject)) {
				nodeChanged(domExecutionContext);
			}
		} catch (UnsupportedOperationException e) {
			throw toUnsupported(e);
		}
	}

	@Override
	public boolean isUseUserDefinedStyleClasses() {
		return false;
	}

	@Override
	public List<String> setUseUserDefinedStyleClasses(final DOMUIContext uiContext, final boolean value) {
		// This setter and the other style setters below store nothing and report no changed keys,
		// so style classes stay empty for these nodes.
		return Collections.emptyList();
	}

	@Override
	@NotNull
	public List<AbstractStyleClassElement> getStyleClassElements() {
		return Collections.emptyList();
	}

	@Override
	public List<String> setStyleClassList(final DOMUIContext uiContext, final List<AbstractStyleClassElement> styleClassElements) {
		return Collections.emptyList();
	}

	@Override
	@NotNull
	public UUID getDefaultStyleClassID() {
		// The constant is not declared in this class; it comes from an implemented interface.
		return DEFAULT_STYLE_EMPTY_COMPONENT;
	}

	@Override
	@NotNull
	public Map<PropertyType, StyleProperty> getLocalPropertyValues() {
		return Collections.emptyMap();
	}

	@Override
	public List<String> setLocalPropertyValues(final DOMUIContext uiContext, final Map<PropertyType, StyleProperty> styleProperties) {
		return Collections.emptyList();
	}

	@Override
	public Map<AbstractStyleClassElement, StyleClassValueCondition> getValueConditionMap() {
		return Collections.emptyMap();
	}

	@Override
	protected void doFillXMLElement(LNElement lnElement) {
		super.doFillXMLElement(lnElement);
		// The child name matches the one the loading constructor looks for first, so a saved node
		// reloads its layout from this element.
		lnElement.addChild(layoutConfig.getXMLElement("LayoutConfiguration"));
	}

	protected boolean isReference() {
		// Subclasses override this to mark reference nodes. It affects the available and default
		// states, and whether the rename action is offered.
		return false;
	}

	/**
	 * The argument is returned unchanged, so each catch that rethrows through this method
	 * propagates the original exception and stack trace.
	 */
	private static UnsupportedOperationException toUnsupported(UnsupportedOperationException e) {
		return e;
	}

	protected abstract static class AbstractTaxonomyDashboardEditController<T extends AbstractTaxonomyDashboardComponentElement> extends DefaultLNTaxEditController<T> {

		private static final long serialVersionUID = -6804452427903800940L;

		protected AbstractTaxonomyDashboardEditController(T node) {
			super(node);
			// Registers two shared operations for the available-types keys, then lets the layout
			// configuration register its own operations on this controller.
			registerEditControllerOperation("keyAvailableLookAndFeelTypes", AvailableLookAndFeelTypesEditControllerOperation.INSTANCE);
			registerEditControllerOperation("keyAvailableComponentStateTypes", AvailableComponentStatesEditControllerOperation.INSTANCE);
			DefaultUIComponentLayoutConfiguration.registerEditControllerOperations(node, this);
		}

		@Override
		protected UserActionList doGetUserActionList(T node, DOMExplorerDetailSection explorerSection) {
			// Actions are grouped by separators: navigation first, then the subclass's new-node
			// actions, then clipboard, sort and delete, and finally rename.
			UserActionList ret = new UserActionList();
			ret.add(new DOMUserActions.AsRootUserAction(explorerSection, this.getNode(), false));
			ret.add(new DOMUserActions.OneFolderUpUserAction(explorerSection, false));
			ret.addSeparator();

			ret.addChildren(getNewNodeUserActionList(node, explorerSection));
			ret.addSeparator();

			ret.add(new DOMUserActions.CutOrCopyNodeUserAction(explorerSection, node, true));
			ret.add(new DOMUserActions.CutOrCopyNodeUserAction(explorerSection, node, false));
			// The subclass's class list is turned into an array and passed to the paste action.
			// getClassList is called twice here, so it must return the same contents each time.
			final Class[] classes = getClassList().toArray(new Class[getClassList().size()]);
			ret.add(new DOMUserActions.PasteUserAction(explorerSection, node.getPasteValidators(), node, classes));
			ret.add(new DOMUserActions.SortChildrenUserAction(explorerSection, node));
			ret.add(new DOMUserActions.DeleteNodeUserAction(explorerSection, node));


			ret.addSeparator();

			// Reference nodes cannot be renamed, so the action is left out for them.
			if (!node.isReference()) {
				ret.add(new DOMUserActions.RenameUserAction(explorerSection, node));
			}

			return ret;
		}

		protected abstract UserActionList getNewNodeUserActionList(T node, DOMExplorerDetailSection explorerSection);

		protected abstract List<Class<? extends AbstractDOMNode>> getClassList();
	}

}
