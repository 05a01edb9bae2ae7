/*
 * Provides the default configuration for a DOM section. It holds a section key and a mutable map
 * of execution properties, and supplies the default toolbar, view model, format model, and
 * navigation and detail panel controllers. fillToolBar fills a "File" group with edit actions and
 * help, and an "Edit" group with an options menu and search; the options action and the search
 * provider come from two overridable factory methods. Many other methods return fixed defaults:
 * only the LOAD password check, no help ID, no extra perspectives and an owner OID of 0.
 */
package com.calnolio.common.dom.base.section;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.lisa.applicationframe.toolbar.ToolBar;
import com.calnolio.lisa.applicationframe.toolbar.ToolBarGroup;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.help.HelpManager;
import com.calnolio.lisa.help.ShowHelpTopicUserAction;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.useraction.UserAction;
import com.calnolio.lisa.widgets.SearchComponent;
import com.calnolio.lisa.widgets.search.SearchProvider;
import com.calnolio.lisa.widgets.treetable.LNTreeTableFormatModel;

import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractDOMSectionConfig implements DOMSectionConfig {

	/**
	 * The same key names this section's properties in the view config and is also returned as the
	 * properties key.
	 */
	private final String sectionKey;
	/**
	 * putAll copies the default entries, so later changes to the caller's defaults map do not
	 * reach this map. The getter returns this live map, so callers can change it directly.
	 */
	private final Map<String, Object> executionProperties = new HashMap<>();

	protected AbstractDOMSectionConfig(String sectionKey) {
		this(sectionKey, null);
	}

	/**
	 * A null defaults map leaves the execution properties empty.
	 */
	protected AbstractDOMSectionConfig(String sectionKey, Map<String, Object> defaultExecutionProperties) {
		this.sectionKey = sectionKey;
		if (defaultExecutionProperties != null) {
			executionProperties.putAll(defaultExecutionProperties);
		}
	}

	@Override
	public final Map<String, Object> getExecutionPropertiesMap() {
		return executionProperties;
	}

	@Override
	public void fillToolBar(ToolBar toolBar, DOMExplorerDetailSection owner, boolean showEditActions) {
		ToolBarGroup fileGroup = toolBar.getOrCreateToolBarGroup("File");
		if (showEditActions) {
			fileGroup.add(
					new DOMUserActions.NewDOMUserAction(owner, true).createToolbarButton());
			fileGroup.add(
					new DOMUserActions.OpenUserAction(owner, true).createToolbarButton());
			fileGroup.add(
					DOMUserActions.SaveUserAction.createSaveAction(owner, true).createToolbarButton());
			fileGroup.add(
					DOMUserActions.SaveUserAction.createSaveAsAction(owner, true).createToolbarButton());
		}

		HelpID helpID = getHelpID();
		// The help button is added only if both the topic and help in general are available.
		if (HelpManager.getInstance().isHelpTopicAvailable(helpID)
				&& HelpManager.getInstance().isHelpAvailable()) {
			ShowHelpTopicUserAction helpAction = new ShowHelpTopicUserAction(owner
					.getUIContext(), helpID, true);
			helpAction.setTooltip(UIText.DE("Hilfe f\u00fcr diesen Arbeitsbereich"));
			fileGroup.add(helpAction.createToolbarButton());
		}

		ToolBarGroup editGroup = toolBar.getOrCreateToolBarGroup("Edit");
		editGroup.add(createOptionsMenuUserAction(owner).createToolbarButton());
		new SearchComponent(createSearchProvider(owner)).addToGroup(editGroup);

	}
	@Override
	public DOMExplorerViewModel createDOMExplorerViewModel(DOMUIContext uiContext, AbstractDOMRootNode domRoot, DOMExplorerConfig detailConfig) {
		return new DOMExplorerViewModel(uiContext, domRoot, detailConfig, new DefaultDOMUserInteractionController(uiContext.getCurrentDOMSection(), DefaultDOMUserInteractionController.DEFAULT_NODE_LIST_BUILDER));
	}

	@Override
	public LNTreeTableFormatModel createNodeFormatModel(final DOMUIContext uiContext) {
		return new DOMNodeFormatModel(uiContext);
	}

	@Override
	public DOMNavigationController createDOMNavigationController(DOMExplorerDetailSection detailSection) {
		return new DOMNavigationController(detailSection, detailSection.isApplication());
	}

	@Override
	public DOMDetailPanelController createDetailPanelController() {
		return new DefaultDOMDetailPanelController();
	}

	@Override
	public Set<PasswordCheckOption> getPasswordCheckOption() {
		return EnumSet.of(PasswordCheckOption.LOAD);
	}

	@Override
	public Map<String, Object> getSectionProperties(UIContext uiContext) {
		// The properties come from the taxonomy configuration view config, looked up by
		// sectionKey.
		return uiContext.getAppFrameViewConfig().getTaxonomyConfigurationViewConfig().getSectionProperties(sectionKey);
	}

	@Override
	public String getSectionPropertiesKey() {
		return sectionKey;
	}

	@Override
	public PropertyChangeListener getOptionsChangeListener() {
		// Null means no listener for option changes.
		return null;
	}

	@Nullable
	public HelpID getHelpID() {
		return null;
	}

	@Override
	public boolean showAdditionalOutlinePerspectives() {
		return false;
	}

	@Override
	public List<DOMAdditionalDetailPerspective> createAdditionalDetailPerspectives(DOMUIContext uiContext) {
		return Collections.<DOMAdditionalDetailPerspective>emptyList();
	}

	@Override
	public long getOwnerOID() {
		return 0;
	}

	protected UserAction createOptionsMenuUserAction(DOMExplorerDetailSection domExplorerDetailSection) {
		return new DOMUserActions.ShowOptionsDropDownMenuUserAction(domExplorerDetailSection);
	}

	protected SearchProvider createSearchProvider(DOMExplorerDetailSection domExplorerDetailSection) {
		return new DefaultDOMSearchProvider(domExplorerDetailSection);
	}
}
