package com.calnolio.common.dom.base.section;

import com.calnolio.common.dom.base.DOMStart;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSectionModel;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.common.dom.base.node.UpdatableDOMNode;
import com.calnolio.lisa.applicationframe.section.DefaultExplorerDetailSection;
import com.calnolio.lisa.applicationframe.section.SectionClass;
import com.calnolio.lisa.applicationframe.toolbar.ToolBar;
import com.calnolio.lisa.applicationframe.toolbar.ToolBarPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelectionEvent;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelectionListener;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.UUID;
import ln.base_data.text.NameData;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The editor of one DOM document: the toolbar of the document kind, the explorer tree of the current root
 * on the left and the detail panel of the selected node (with the additional detail perspectives of the
 * document kind) on the right. It keeps the current root and file, the change flag and the navigation.
 * <p>
 * The section is a panel of the application frame (there its content goes into the section's detail panel) or
 * a tab of a {@code DOMExplorerDialog} ({@link #getPanel()}).
 */
public class DOMExplorerDetailSection extends DefaultExplorerDetailSection {

	private static final long serialVersionUID = 4223516716214873165L;

	private static final String DETAILS_TAB_TITLE = "Details";

	private final DOMSectionConfig sectionConfig;
	private final DOMExplorerConfig explorerConfig;
	private final DOMLicenseProvider licenseProvider;
	private final DOMUIContext uiContext;
	/** whether the section is a standalone application working on files */
	private final boolean application;
	private final boolean editable;

	private final DOMDetailPanelController detailPanelController;
	private final DOMNavigationController navigationController;
	private final List<DOMUserActions.StatefulUserAction> statefulUserActions = new ArrayList<>();
	private final List<LNTreeTableSelectionListener> selectionListeners = new ArrayList<>();
	private final List<DOMAdditionalDetailPerspective> additionalPerspectives = new ArrayList<>();

	private final InnerFormPanel panel = new InnerFormPanel();
	private final JPanel toolBarContainer = new JPanel(new BorderLayout());
	private final JPanel explorerContainer = new JPanel(new BorderLayout());
	private final JPanel detailContainer = new JPanel(new BorderLayout());
	@Nullable
	private JTabbedPane perspectiveTabs;

	private DOMOutlinePerspective outline;
	private AbstractDOMRootNode currentRoot;
	private File currentFile;
	private boolean changed;
	private DOMDPSection currentDPSection;
	private AbstractDOMNode detailNode;
	private Map<String, Object> sharedSectionProperties;

	public DOMExplorerDetailSection(final SectionClass sectionClass, final DOMSectionConfig sectionConfig,
			final DOMExplorerConfig explorerConfig, final DOMLicenseProvider licenseProvider, final DOMUIContext uiContext,
			final boolean application, final boolean editable) {
		super(sectionClass);
		this.sectionConfig = sectionConfig;
		this.explorerConfig = explorerConfig;
		this.licenseProvider = licenseProvider;
		this.uiContext = uiContext;
		this.application = application;
		this.editable = editable;

		// the nodes and controllers created below reach the section through the context
		uiContext.setCurrentDOMSection(this);
		// the tree draws each node's validity, which the validation finds only after the node changed
		uiContext.getNodeValidationManager().addGlobalValidationListener((node, validityChanged, state) -> {
			if (validityChanged) {
				dataChanged(false);
			}
		});
		this.detailPanelController = sectionConfig.createDetailPanelController();
		this.navigationController = sectionConfig.createDOMNavigationController(this);

		final Component detailComponent;
		if (!sectionConfig.showAdditionalOutlinePerspectives()) {
			detailComponent = detailContainer;
		} else {
			// the additional perspectives follow in tabs once there is a document
			perspectiveTabs = new JTabbedPane();
			perspectiveTabs.addTab(DETAILS_TAB_TITLE, detailContainer);
			detailComponent = perspectiveTabs;
		}
		final JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, explorerContainer, detailComponent);
		// The explorer gets 40% of any extra width and the detail side 60%.
		splitPane.setResizeWeight(0.4);

		panel.setLayout(new BorderLayout());
		panel.add(toolBarContainer, BorderLayout.NORTH);
		panel.add(splitPane, BorderLayout.CENTER);
		// shown directly until the frame selects the section and puts the content into its detail panel
		add(panel, BorderLayout.CENTER);
	}

	/**
	 * @return the toolbar, explorer and details, for the detail panel of the section
	 */
	@Override
	protected JComponent createContent() {
		return panel;
	}

	// ----------------------------------------------------------------------------------------------
	// configuration

	public DOMSectionConfig getSectionConfig() {
		return sectionConfig;
	}

	public DOMLicenseProvider getLicenseProvider() {
		return licenseProvider;
	}

	public DOMUIContext getUIContext() {
		return uiContext;
	}

	@Override
	public DOMNavigationController getNavigationController() {
		return navigationController;
	}

	@NotNull
	public NameData getSectionName() {
		return sectionConfig.getDOMSectionName();
	}

	/**
	 * @return the component showing this section, e.g. as a tab of a dialog
	 */
	public DOMExplorerDetailSection getPanel() {
		return this;
	}

	/**
	 * @return whether the section is a standalone application working on files
	 */
	public boolean isApplication() {
		return application;
	}

	/**
	 * @return whether the document may be edited
	 */
	public boolean isUsable() {
		return editable;
	}

	/**
	 * @return the properties that all documents of this kind share (e.g. the selected label)
	 */
	public Map<String, Object> getSectionPropertiesSharedOverAllDOM() {
		// Created once and then shared by all documents of this section. A null map from the
		// config becomes an empty one, so callers can always write into it.
		if (sharedSectionProperties == null) {
			final Map<String, Object> properties = sectionConfig.getSectionProperties(uiContext);
			sharedSectionProperties = properties != null ? properties : new HashMap<>();
		}
		return sharedSectionProperties;
	}

	// ----------------------------------------------------------------------------------------------
	// document

	@Nullable
	public AbstractDOMRootNode getCurrentDOMRoot() {
		return currentRoot;
	}

	@Nullable
	public File getCurrentFile() {
		return currentFile;
	}

	/**
	 * Shows a new document.
	 *
	 * @param root the root of the document
	 * @param file the file it was loaded from, or null
	 * @return whether a document is shown
	 */
	public boolean setNewDOMRoot(@Nullable final AbstractDOMRootNode root, @Nullable final File file) {
		// A null root leaves the current document, panels and toolbar as they are.
		if (root == null) {
			return false;
		}
		// The panel of the previous document's node is killed before the root changes. This also
		// clears detailNode, so showDetails(root) below builds a new panel.
		removeDetails();
		if (outline != null) {
			outline.kill();
		}
		this.currentRoot = root;
		this.currentFile = file;
		// A new document starts unchanged. The validations scheduled below report only through
		// dataChanged(false), which never sets the flag.
		this.changed = false;
		uiContext.addProperty(DOMStart.ROOT_NODE, root);
		if (perspectiveTabs != null) {
			createAdditionalPerspectives();
		}

		DOMStart.initListener(root, uiContext);
		// Every node of the new document is validated, so the tree shows validity from the start.
		// The results come back through the global listener registered in the constructor.
		for (final Iterator<AbstractDOMNode> it = root.getTreeIterator(); it.hasNext();) {
			uiContext.getNodeValidationManager().scheduleValidation(it.next());
		}

		outline = new DOMOutlinePerspective(uiContext, sectionConfig, explorerConfig, root);
		outline.addSelectionListener(new LNTreeTableSelectionListener() {
			@Override
			public void selectionWillChange(final LNTreeTableSelectionEvent e) {
				// pending input of the detail panel belongs to the node shown so far
				LNSwingUtilities.commitChanges(detailContainer);
			}

			@Override
			public void selectionChanged(final LNTreeTableSelectionEvent e) {
				showDetails(getSelectedDOMNode());
				// back and forward follow the nodes selected one after another
				navigationController.fireNavigationPerformed();
			}
		});
		// The outline is replaced for each document, so the listeners kept in selectionListeners
		// are attached to every new one.
		for (final LNTreeTableSelectionListener listener : selectionListeners) {
			outline.addSelectionListener(listener);
		}
		explorerContainer.removeAll();
		explorerContainer.add(outline.getComponent(), BorderLayout.CENTER);

		// The actions of the previous toolbar go with it. Only actions added from here on are
		// updated by updateStatefulUserActions.
		statefulUserActions.clear();
		final ToolBar toolBar = new ToolBar();
		// the file actions (new, open, save, save as) wherever the document works on files or may be edited
		sectionConfig.fillToolBar(toolBar, this, application || editable);
		toolBarContainer.removeAll();
		toolBarContainer.add(new ToolBarPanel(toolBar), BorderLayout.CENTER);

		// Until something is selected, the detail panel shows the document root.
		showDetails(root);
		updateStatefulUserActions();
		revalidate();
		repaint();
		return true;
	}

	/**
	 * @return the node of the current document with the given element ID, or null
	 */
	@Nullable
	public AbstractDOMNode findNode(final UUID id) {
		return currentRoot == null ? null : currentRoot.findNode(id);
	}

	// ----------------------------------------------------------------------------------------------
	// change flag

	public boolean hasChanged() {
		return changed;
	}

	public void clearChangeFlag() {
		changed = false;
		updateStatefulUserActions();
	}

	/**
	 * The document was saved to the given file.
	 */
	public void fileSaved(final File file) {
		// The file is set before the change flag is cleared, so the actions updated there already
		// see the new file.
		currentFile = file;
		clearChangeFlag();
	}

	/**
	 * Repaints the explorer after the data of nodes changed.
	 *
	 * @param documentChanged whether the document was changed (not only its display)
	 */
	public void dataChanged(final boolean documentChanged) {
		if (outline != null) {
			outline.dataChanged();
		}
		if (documentChanged) {
			setChanged();
		}
	}

	/**
	 * Rebuilds the explorer after nodes were added, removed or moved.
	 *
	 * @param documentChanged whether the document was changed (not only its display)
	 */
	public void structureChanged(final boolean documentChanged) {
		if (outline != null) {
			// Taken before the rebuild so that the same node can be selected again afterwards.
			final AbstractDOMNode selected = getSelectedDOMNode();
			outline.structureChanged();
			// Only a node that still belongs to the current root is selected again, always with
			// row 0.
			if (selected != null && selected.getDOMRootNode() == currentRoot) {
				outline.selectNode(selected, 0);
			}
		}
		if (documentChanged) {
			setChanged();
		}
	}

	private void setChanged() {
		changed = true;
		updateStatefulUserActions();
	}

	public void addStatefulUserAction(final DOMUserActions.StatefulUserAction action) {
		statefulUserActions.add(action);
		// Updated at once, so a newly added action matches the current change flag and document.
		action.updateState();
	}

	private void updateStatefulUserActions() {
		for (final DOMUserActions.StatefulUserAction action : statefulUserActions) {
			action.updateState();
		}
	}

	// ----------------------------------------------------------------------------------------------
	// explorer

	@Nullable
	public AbstractDOMNode getSelectedDOMNode() {
		return outline == null ? null : outline.getFocusedNode();
	}

	/**
	 * The listener is told about selection changes in the explorer, also after a new document is shown.
	 */
	public void addSelectionListener(final LNTreeTableSelectionListener listener) {
		selectionListeners.add(listener);
		// Attached to the current outline at once and remembered for the outlines of later
		// documents.
		if (outline != null) {
			outline.addSelectionListener(listener);
		}
	}

	/**
	 * Shows the given node as the root of the explorer.
	 */
	public void showAsRoot(@Nullable final AbstractDOMNode node) {
		if (outline != null) {
			outline.tryChangeRoot(node);
		}
	}

	/**
	 * Shows the parent of the explorer's root as its root.
	 */
	public void oneFolderUp() {
		// Does nothing once the explorer's root is the document root, so the explorer never goes
		// above the document.
		if (outline != null && outline.getViewModel().getRoot() != currentRoot) {
			outline.folderUp();
		}
	}

	/**
	 * Selects the node of the navigation point and hands the point on to its detail panel.
	 *
	 * @return false when the node is not in the document
	 */
	public boolean navigateTo(final DOMNavigationPoint navigationPoint) {
		final AbstractDOMNode node = findNode(navigationPoint.getElementID());
		if (node == null || outline == null) {
			return false;
		}
		if (navigationPoint.isSelectOnNavigate()) {
			outline.selectNode(node, navigationPoint.getRow());
		}
		// Also shown when the point does not select, so the point reaches the panel of its node.
		// After a selection the listener has shown it already and this returns early.
		showDetails(node);
		// Null when the controller made no panel for the node.
		if (currentDPSection != null) {
			currentDPSection.navigateTo(navigationPoint);
		}
		return true;
	}

	/** The additional perspectives (e.g. the preview) work on one document: they are made anew for each. */
	private void createAdditionalPerspectives() {
		// The old perspectives are killed and their tabs removed. The Details tab stays first, and
		// the new perspectives follow it.
		for (final DOMAdditionalDetailPerspective perspective : additionalPerspectives) {
			perspective.kill();
			perspectiveTabs.remove((Component) perspective.getComponent());
		}
		additionalPerspectives.clear();
		additionalPerspectives.addAll(sectionConfig.createAdditionalDetailPerspectives(uiContext));
		for (final DOMAdditionalDetailPerspective perspective : additionalPerspectives) {
			perspectiveTabs.addTab(DisplayDataFormatContextManager.toDisplayString(perspective.getPerspectiveTitle()),
					(Component) perspective.getComponent());
		}
	}

	/**
	 * @return the additional detail perspective with the given key, or null
	 */
	@Nullable
	public DOMAdditionalDetailPerspective getAdditionalPerspective(final String detailPerspectiveKey) {
		for (final DOMAdditionalDetailPerspective perspective : additionalPerspectives) {
			if (detailPerspectiveKey.equals(perspective.getDetailPerspectiveKey())) {
				return perspective;
			}
		}
		return null;
	}

	// ----------------------------------------------------------------------------------------------
	// detail panel

	/**
	 * Builds the detail panel of the selected node again.
	 */
	public void refreshDetailPanel() {
		// Without a selection the document root is shown; with no document the node is null and
		// the panel stays empty.
		final AbstractDOMNode node = getSelectedDOMNode() != null ? getSelectedDOMNode() : currentRoot;
		// Removing first defeats the early return in showDetails, so the panel of the same node is
		// really built anew.
		removeDetails();
		showDetails(node);
	}

	/**
	 * Tells the detail panel that a property of its node changed.
	 */
	public void refreshDetailPanelProperty(final String key) {
		// Only a DefaultDOMDPSectionModel can be told of single properties; for other models the
		// key is ignored.
		if (currentDPSection != null && currentDPSection.getDPSectionModel() instanceof DefaultDOMDPSectionModel) {
			((DefaultDOMDPSectionModel) currentDPSection.getDPSectionModel()).firePropertyChange(key);
		}
	}

	/**
	 * Shows the updatable properties of the node in the detail panel again, e.g. after a script run.
	 */
	public void updateCurrentUpdatableDOMNode() {
		if (detailNode instanceof UpdatableDOMNode) {
			for (final String key : ((UpdatableDOMNode) detailNode).getUpdatablePropertiesList()) {
				refreshDetailPanelProperty(key);
			}
		}
	}

	private void showDetails(@Nullable final AbstractDOMNode node) {
		// A node already shown with a panel is not rebuilt, so its pending input and state stay. A
		// node for which the controller made no panel is tried again.
		if (node == detailNode && currentDPSection != null) {
			return;
		}
		removeDetails();
		detailNode = node;
		// Kept so the flag can be put back once the panels are built. A real edit afterwards still
		// sets it through setChanged.
		final boolean changedBefore = changed;
		DOMDPSectionModel sectionModel = null;
		if (node != null) {
			currentDPSection = detailPanelController.createDPSection(node, uiContext, DOMGUIController.Mode.DPSECTION);
			if (currentDPSection != null) {
				sectionModel = currentDPSection.getDPSectionModel();
				detailContainer.add((Component) currentDPSection.getComponent(), BorderLayout.CENTER);
			}
		}
		// Perspectives also get a null node or a null section model when no panel could be built,
		// and must accept both.
		for (final DOMAdditionalDetailPerspective perspective : additionalPerspectives) {
			perspective.setCurrentNode(uiContext, node, sectionModel);
		}
		// building a node's panels writes their defaults, which is no change of the document
		changed = changedBefore;
		updateStatefulUserActions();
		detailContainer.revalidate();
		detailContainer.repaint();
	}

	private void removeDetails() {
		if (currentDPSection != null) {
			// The panel is killed before its component leaves the container.
			currentDPSection.kill();
			currentDPSection = null;
		}
		detailNode = null;
		detailContainer.removeAll();
	}

	// ----------------------------------------------------------------------------------------------
	// view configuration and shut down

	/**
	 * Restores the expanded nodes and the selection of the explorer.
	 */
	public void loadPropertiesFromViewConfiguration() {
		if (outline != null) {
			outline.getViewModel().loadViewConfigurationProperties(getSectionPropertiesSharedOverAllDOM());
		}
	}

	/**
	 * Stores the state of the explorer and releases the panels, listeners and the validation.
	 */
	public void shutDown() {
		if (outline != null) {
			// Stored into the shared properties before the outline is killed.
			// loadPropertiesFromViewConfiguration reads them back from there.
			outline.getViewModel().storeViewConfigurationProperties(getSectionPropertiesSharedOverAllDOM());
			outline.kill();
		}
		removeDetails();
		for (final DOMAdditionalDetailPerspective perspective : additionalPerspectives) {
			perspective.kill();
		}
		uiContext.getNodeValidationManager().shutDown();
		uiContext.getDOMListenerManager().clear();
	}
}
