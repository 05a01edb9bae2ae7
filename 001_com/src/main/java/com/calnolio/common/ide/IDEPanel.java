/*
 * Builds and runs the main IDE window: a menu bar above a toolbar, a pane of dockable perspectives
 * and a status bar, all sharing one IDEContext. The private constructor creates the context, loads
 * settings from a shared section-properties map and the user settings, then registers the default
 * perspectives plus any extra ones stored by name. It then lays out the panels and installs the
 * root node. The current-node, selection, root-node and lifecycle-state properties are the
 * observable state other code listens to. shutdown writes the same settings back in reverse and
 * shuts perspectives down, so the section map and user settings round-trip between sessions.
 */
package com.calnolio.common.ide;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.list.RList;
import com.calnolio.common.ide.action.AbstractIDEActionListener;
import com.calnolio.common.ide.action.IDEActionHandler;
import com.calnolio.common.ide.action.IDEActionListener;
import com.calnolio.common.ide.action.IDELocalHistoryPerspective;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.io.IDEVersion;
import com.calnolio.common.ide.menu.IDEMenuBarHandler;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.structure.IDERootNode;
import com.calnolio.common.ide.perspective.IDEAnchoredDetailPanelPerspective;
import com.calnolio.common.ide.perspective.IDEDetailPanelPerspective;
import com.calnolio.common.ide.perspective.IDEExplorerPerspective;
import com.calnolio.common.ide.perspective.IDEHelpPerspective;
import com.calnolio.common.ide.perspective.IDEMetaDataPerspective;
import com.calnolio.common.ide.perspective.IDEPerspective;
import com.calnolio.common.ide.perspective.IDEUsagePerspective;
import com.calnolio.common.ide.perspective.console.IDEConsolePerspective;
import com.calnolio.common.ide.perspective.library.IDELibraryPerspective;
import com.calnolio.common.ide.perspective.preview.IDEPreviewPerspective;
import com.calnolio.common.ide.perspective.properties.IDEPropertiesPerspective;
import com.calnolio.common.ide.perspective.uidebug.IDEUIDebugPerspective;
import com.calnolio.common.ide.shortcuts.AcceleratorCategory;
import com.calnolio.common.ide.toolbar.IDEToolbarHandler;
import com.calnolio.common.ide.toolbar.ToolbarBinding;
import com.calnolio.common.ide.usermode.UserModeButtonPanelModel;
import com.calnolio.common.ide.usersettings.UserDefinedConfigurationManager;
import com.calnolio.common.ide.validation.IDEValidationPerspective;
import com.calnolio.lisa.applicationframe.statusbar.StatusBar;
import com.calnolio.lisa.applicationframe.toolbar.ToolBar;
import com.calnolio.lisa.applicationframe.toolbar.ToolBarGroup;
import com.calnolio.lisa.panelwidgets.AbstractUserActionListButtonPanelModel;
import com.calnolio.lisa.panelwidgets.PanelUserActionListButton;
import com.calnolio.lisa.qftest.QFTestUtil;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.menu.LNMenuBar;
import com.calnolio.lisa.widgets.perspective.DefaultPerspectivePaneModel;
import com.calnolio.lisa.widgets.perspective.Perspective;
import com.calnolio.lisa.widgets.perspective.PerspectivePane;
import com.calnolio.lisa.widgets.perspective.PerspectivePaneModel;
import com.calnolio.lisa.widgets.perspective.PerspectivePaneModel.Location;
import com.calnolio.lisa.widgets.perspective.SetPerspectiveLocationUserAction;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.IntStream;

import ln.base_binding.notnull.NotNullProperty;
import ln.base_binding.notnull.ObservableNotNull;
import ln.base_binding.notnull.SimpleNotNullProperty;
import ln.base_binding.object.ObjectProperty;
import ln.base_binding.object.ObservableObject;
import ln.base_binding.object.SimpleObjectProperty;
import ln.base_data.DataUtils;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.base_log.Logger;
import ln.base_util.IteratorUtil;
import ln.base_util.Util;
import ln.ui_x.XComponent;
import ln.ui_x.frame.XFrame;

import calnolio.api.dashboard.systemvariable.SystemVariableInformation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The panel showing the IDE perspectives.
 */
public class IDEPanel extends InnerFormPanel {
	
	/**
	 * Key under which the whole map of IDE settings is read from and written back to the
	 * application frame's view configuration.
	 */
	private static final String sectionPropertiesKey = "IDESectionproperties";
	
	/**
	 * Lifecycle of the panel: START while the constructor runs, RUNNING once createDefault has
	 * finished, SHUTDOWN from the first step of shutdown on.
	 */
	public enum State {
		START, RUNNING, SHUTDOWN
	}

	/**
	 * Fresh identifier made once per panel instance in the constructor.
	 */
	private final UUID editorUUID;
	/**
	 * Holds each registered perspective together with its location; perspectives are addressed by
	 * their index in this model.
	 */
	private final DefaultPerspectivePaneModel perspectivePaneModel = new DefaultPerspectivePaneModel();
	/**
	 * Registered perspectives in registration order; kept in step with the pane model by
	 * registerIDEPerspective and deregisterPerspective.
	 */
	private final List<IDEPerspective> perspectives = new ArrayList<IDEPerspective>();
	private final IDEExplorerPerspective explorerPerspective;
	private final IDEDetailPanelPerspective detailPanelPerspective;
	private final IDELibraryPerspective libraryPerspective;
	private final IDEContext ideContext;
	private final PerspectivePane perspectivePane;
	private final NotNullProperty<IDERootNode> rootNodeProperty;
	/**
	 * Changing this also replaces selectedNodesProperty through the listener added in the
	 * constructor; setting the selection directly does not change it.
	 */
	private final ObjectProperty<IDENode> currentNodeProperty = new SimpleObjectProperty<IDENode>(null);
	private final ObjectProperty<List<? extends IDENode>> selectedNodesProperty = new SimpleObjectProperty<List<? extends IDENode>>(
			Collections.emptyList());
	private final ObjectProperty<State> stateProperty = new SimpleObjectProperty<>(State.START);
	private final NavigationPoints navigationHistory;
	private final IDEToolbarHandler toolbarHandler;
	private final InnerFormPanel toolbarPanel = new InnerFormPanel();
	private final UserModeStatusBar statusBar;


	/**
	 * Order matters: the context must exist before the pane and status bar that take it, and
	 * settings are loaded before perspectives are registered. registerDefaultPerspectives reads
	 * the stored perspective names and registers show accelerators, and setRootNode comes last so
	 * the root is installed into a fully built panel.
	 */
	private IDEPanel(XFrame xOwner, UIContext uiContainer, @NotNull IDERootNode root,
			IDEExternalAccessManager externalAccessManager, IDEActionHandler actionHandler,
			IDEMenuBarHandler menuBarHandler, IDEToolbarHandler toolbarHandler,
			SystemVariableInformation systemVariableDeclarationList, IDEUserSettings userSettings, boolean newProject,
			RevisionID revisionID){
		editorUUID=DataUtils.createUUID();
		rootNodeProperty = new SimpleNotNullProperty<>(root);
		ideContext = new IDEContext(xOwner, uiContainer, this, externalAccessManager, actionHandler, systemVariableDeclarationList, userSettings, newProject);
		perspectivePane = new PerspectivePane(perspectivePaneModel, ideContext);
		explorerPerspective = new IDEExplorerPerspective();
		detailPanelPerspective = new IDEDetailPanelPerspective();
		
		libraryPerspective = new IDELibraryPerspective();
		statusBar = new UserModeStatusBar(uiContainer, ideContext.getUserDefinedConfigurationManager(), revisionID);
		this.toolbarHandler = toolbarHandler;
		
		perspectivePaneModel.addPerspectivePaneModelListener(libraryPerspective);
		navigationHistory = new NavigationPoints(ideContext);
		
		// Keeps the selection in step with the current node: setting the current node to X makes
		// the selection the one-element list [X], and setting it to null makes the selection
		// empty.
		currentNodeProperty.addChangeListener((o, oldNode, newNode) -> {
			if (newNode == null) {
				selectedNodesProperty.set(Collections.emptyList());
			} else {
				selectedNodesProperty.set(Collections.singletonList(newNode));
			}
		});

		// One map serves every loader below; if none is stored yet it is a new empty map, so each
		// loader sees no saved values.
		Map<String, Object> sectionProperties=getSectionProperties();

		ideContext.getAcceleratorManager().loadAcceleratorMap(sectionProperties);
		ideContext.getCredentialsManager().loadCredentialsSettings(sectionProperties);
		ideContext.getIdeUserSettings().loadUserSettings(sectionProperties);
		actionHandler.getHistoryManager().loadHistorySettings(sectionProperties);
		actionHandler.initializeActions(ideContext);
		ideContext.getEditorManager().loadSettings(userSettings);
		ideContext.getTemplateManager().loadSettings(userSettings);
		ideContext.getUserDefinedConfigurationManager().loadSettings(userSettings);
		ideContext.getDebugManager().loadBreakPointsFromMap(userSettings.getBreakPoints());
		registerDefaultPerspectives();
		navigationHistory.loadNavigationPoints(userSettings);
		ideContext.getExplorerColumnManager().loadSettings(userSettings);
		ideContext.getViewConfigurationManager().loadSettings(userSettings);
		this.toolbarHandler.loadToolbar(sectionProperties);
		layoutPanels(menuBarHandler);

		// Although the property already holds root, setRootNode also initialises the Java
		// environment, forces validation and loads view settings, which the bare property does
		// not.
		setRootNode(root);
	}

	/**
	 * Only way to build a panel, since the constructor is private; the state moves to RUNNING only
	 * after construction completes, so listeners never see RUNNING on a half-built panel.
	 */
	public static IDEPanel createDefault(XFrame xOwner, UIContext uiContainer, @NotNull IDERootNode root,
			IDEExternalAccessManager externalAccessManager, IDEActionHandler actionHandler,
			IDEMenuBarHandler menuBarHandler, IDEToolbarHandler toolbarHandler,
			SystemVariableInformation systemVariableDeclarationList, IDEUserSettings userSettings, boolean newProject,
			RevisionID revisionID) {
		IDEPanel panel = new IDEPanel(xOwner, uiContainer, root, externalAccessManager, actionHandler, menuBarHandler,
				toolbarHandler, systemVariableDeclarationList, userSettings, newProject, revisionID);
		panel.stateProperty.set(State.RUNNING);
		QFTestUtil.setNames(panel, "IDEPanel");
		return panel;
	}


	public UUID getEditorUUID() {
		return editorUUID;
	}
	
	/**
	 * Initialises the perspective with the context before the model learns of it, so it is ready
	 * when the model's listeners fire. It then adds it to the model and this panel's list and
	 * registers a show accelerator when the perspective has a show action ID.
	 */
	public void registerIDEPerspective(IDEPerspective perspective, PerspectivePaneModel.Location location) {
		perspective.initIDEPerspective(ideContext);
		perspectivePaneModel.addPerspectivePaneModelListener(perspective);
		perspectivePaneModel.addPerspective(perspective, location);
		perspectives.add(perspective);
		registerShowAccelerator(perspective);
	}

	/**
	 * Undoes registration in the list and the model; any show accelerator registered for the
	 * perspective is not removed here.
	 */
	public void deregisterPerspective(IDEPerspective perspective) {
		perspectives.remove(perspective);
		perspectivePaneModel.removePerspective(perspective);
		perspectivePaneModel.removePerspectivePaneModelListener(perspective);

	}
	
	public Iterator<IDEPerspective> getPerspectiveIterator() {
		return perspectives.iterator();
	}
	
	public void makeVisible(IDEPerspective perspective) {
		assert(perspectives.contains(perspective));
		perspectivePane.makeVisible(perspective);
	}
	
	/**
	* Returns the console perspective if it is visible
	*
	* @return The visible console perspective, or null
	*/
	@Nullable
	public IDEConsolePerspective getVisibleConsolePerspective() {
		// Takes the first registered console perspective only to learn its default location, then
		// asks the pane what is currently shown there. It returns that perspective only when it is
		// a console perspective, so a console hidden behind another perspective at that location
		// yields null.
		Optional<IDEPerspective> consolePerspective = IteratorUtil.buildStream(getPerspectiveIterator()).filter(p -> p instanceof IDEConsolePerspective).findFirst();
		if(consolePerspective.isPresent()) {
			Perspective visiblePerspective = perspectivePane.getCurrentVisiblePerspective(consolePerspective.get().getDefaultLocation());
			if (visiblePerspective instanceof IDEConsolePerspective) {
				return (IDEConsolePerspective) visiblePerspective;
			}
		}
		return null;
	}

	/**
	 * Returns the default detail panel of this IDE panel.
	 * @return never null.
	 */
	public IDEDetailPanelPerspective getDetailPanelPerspective() {
		return detailPanelPerspective;
	}

	/**
	 * Returns the default explorer panel of this IDE panel.
	 * @return never null.
	 */
	public IDEExplorerPerspective getExplorerPerspective() {
		return explorerPerspective;
	}
	

	public IDEToolbarHandler getToolbarHandler() {
		return toolbarHandler;
	}

	/**
	 * Called, when the editor is about to shut down.
	 */
	public void shutdown() {
		// Set first so listeners see SHUTDOWN before any settings are written.
		stateProperty.set(State.SHUTDOWN);

		Map<String, Object> sectionProperties= getSectionProperties();
		// Writes perspective layout, navigation points and column and view settings into the user
		// settings; it has to run before storeUserSettings below copies them into the section map.
		storePerspectiveSettings();
		IDEUserSettings ideUserSettings = ideContext.getIdeUserSettings();
		ideContext.getUserDefinedConfigurationManager().saveSettings(ideUserSettings);
		ideContext.getDebugManager().saveBreakPoints(ideUserSettings);
		ideContext.getEditorManager().saveSettings(ideUserSettings);
		ideContext.getTemplateManager().saveSettings(ideUserSettings);
		// The manager saves just above go into ideUserSettings, so this line must follow them or
		// their values are not carried into the section map.
		ideUserSettings.storeUserSettings(sectionProperties);
		ideContext.getAcceleratorManager().saveAcceleratorMap(sectionProperties);
		toolbarHandler.saveToolbar(sectionProperties);
		ideContext.getActionHandler().getHistoryManager().saveHistorySettings(sectionProperties);
		ideContext.getCredentialsManager().saveCredentialSettings(sectionProperties);
		ideContext.getModelManager().saveSelectedExecutionConfiguration(sectionProperties);
		// Writes the map back, which is what persists everything stored above when
		// getSectionProperties returned a new map not yet held by the view configuration.
		ideContext.getAppFrameViewConfig().setSectionProperties(sectionPropertiesKey, sectionProperties);
		
		// Shut down only after all settings are saved; perspectives are shut down last.
		ideContext.getNodeManager().shutDown();

		perspectives.forEach(IDEPerspective::shutdown);
	}


	/**
	 * Pauses validation display and pools action events while every node in the tree is
	 * force-validated and the root property is set, then releases the pooled events in one go.
	 * Resuming is deferred: it is scheduled as a node-manager task that posts the resume onto the
	 * Swing event queue. The selected execution configuration and perspective pane layout are
	 * loaded afterwards, against the new root.
	 */
	public void setRootNode(IDERootNode root) {
		root.getJavaEnvironment().initialize(ideContext);
		pauseSubTreeValidation(root);
		ideContext.getActionHandler().poolEvents();
		IDENode.getTreeIterator(root).forEachRemaining(ideContext.getNodeManager()::forceValidation);
		rootNodeProperty.set(root);
		ideContext.getActionHandler().releaseEvents(ideContext);
		resumeSubTreeValidation(root);
		ideContext.getModelManager().loadSelectedExecutionConfiguration(getSectionProperties());
		perspectivePane.loadViewConfigurationProperties(ideContext.getIdeUserSettings().getPerspectivePaneSettings());
	}
	
	public void pauseValidationDisplay() {
		pauseSubTreeValidation(rootNodeProperty.get());
	}
	
	public void resumeValidationDisplay() {
		resumeSubTreeValidation(rootNodeProperty.get());
	}
	
	/**
	 * Only perspectives whose location is not HIDDEN are refreshed; hidden ones keep their old
	 * content until shown and refreshed elsewhere.
	 */
	public void refresh() {
		perspectives.stream().filter(this::isPerspectiveVisible).forEach(IDEPerspective::refresh);
	}

	/**
	 * Adds one submenu per registered perspective, titled with the perspective's title, holding
	 * seven actions that move it to TOP_LEFT, LEFT, CENTER, TOP_RIGHT, RIGHT, BOTTOM or DIALOG;
	 * HIDDEN is not offered. Each action holds the perspective's model index as it stands when the
	 * list is filled.
	 */
	public void fillPerspectivePaneUserActions(UserActionList list) {
		perspectives.iterator().forEachRemaining(persp -> {
			UserActionList l = new UserActionList(persp.getPerspectiveTitle());
			for (Location location : Arrays.asList(Location.TOP_LEFT, Location.LEFT, Location.CENTER, Location.TOP_RIGHT, Location.RIGHT,
					Location.BOTTOM, Location.DIALOG)) {
				l.add(new SetPerspectiveLocationUserAction(perspectivePane, perspectivePaneModel.indexOf(persp), location));
			}
			list.addChildren(l);
		});
	}
	
	public IDEContext getIDEContext() {
		return ideContext;
	}

	public ObjectProperty<IDENode> propCurrentNode() {
		return currentNodeProperty;
	}

	public ObjectProperty<List<? extends IDENode>> propSelectedNodes() {
		return selectedNodesProperty;
	}

	public ObservableNotNull<IDERootNode> propRootNode() {
		return rootNodeProperty;
	}
	
	public ObservableObject<State> propCurrentState(){
		return stateProperty;
	}

	/**
	 * Assumes the library perspective is registered, which the constructor ensures;
	 * isPerspectiveVisible below handles perspectives that are not.
	 */
	public boolean isLibraryPerspectiveVisible() {
		int indexOf = perspectivePaneModel.indexOf(libraryPerspective);
		return perspectivePaneModel.getLocation(indexOf) != PerspectivePaneModel.Location.HIDDEN;
	}
	
	/**
	 * Guards indexOf returning -1 for a perspective not in the model, so unregistered perspectives
	 * count as not visible instead of being looked up by a bad index.
	 */
	public boolean isPerspectiveVisible(Perspective perspective) {
		int indexOf = perspectivePaneModel.indexOf(perspective);
		return indexOf > -1 && perspectivePaneModel.getLocation(indexOf) != PerspectivePaneModel.Location.HIDDEN;
	}

	/**
	 * Only a hidden library perspective is opened, and always as a dialog; one already docked
	 * elsewhere stays where it is.
	 */
	public void openLibraryPerspective() {
		int indexOf = perspectivePaneModel.indexOf(libraryPerspective);
		if (perspectivePaneModel.getLocation(indexOf) == PerspectivePaneModel.Location.HIDDEN) {
			perspectivePaneModel.setLocation(indexOf, PerspectivePaneModel.Location.DIALOG);
		}
	}

	/**
	 * Returns false when the library was shown as a dialog and has now been hidden; returns true,
	 * changing nothing, when it was hidden or docked in the pane.
	 */
	public boolean closeLibraryPerspective() {
		int indexOf = perspectivePaneModel.indexOf(libraryPerspective);
		if (perspectivePaneModel.getLocation(indexOf) == PerspectivePaneModel.Location.DIALOG) {
			perspectivePaneModel.setLocation(indexOf, PerspectivePaneModel.Location.HIDDEN);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Focus is requested later on the Swing event queue, and only when the explorer is not hidden.
	 */
	public void focusExplorerPerspective() {
		if (perspectivePaneModel.getLocation(perspectivePaneModel.indexOf(explorerPerspective)) != PerspectivePaneModel.Location.HIDDEN) {
			LNSwingUtilities.invokeLater(() -> explorerPerspective.focusPerspective());
		}
	}

	/**
	 * Scans every perspective in the model, so it also finds anchored panels added by
	 * showAnchoredDetailPerspectiveOf.
	 */
	public boolean containsAnchoredPane(IDENode node) {
		for (int i=0;i<perspectivePaneModel.getPerspectiveCount();i++) {
			Perspective perspective = perspectivePaneModel.getPerspective(i);
			if (perspective instanceof IDEAnchoredDetailPanelPerspective
					&& Util.equals(((IDEAnchoredDetailPanelPerspective) perspective).getIDENode(), node)) {
				return true;
			}
		}
		return false;
	}

	@Nullable
	public IDENode getNavigationNode(int index) {
		return navigationHistory.getNode(index);
	}

	/**
	 * Navigation markers are stored by NavigationPoints, which loads them from and saves them to
	 * the user settings.
	 */
	public void setNavigationMarker(int index, @NotNull IDENode node) {
		navigationHistory.putNode(index, node);
	}

	public int getNavigationMarker(@NotNull IDENode node) {
		return navigationHistory.findIndex(node);
	}
	
	/**
	 * Rebuilds the toolbar at once so the new action list is shown without a restart.
	 */
	public void setToolbarActionIDs(ObjectIterable<String> actionIDs) {
		toolbarHandler.setToolbarActions(actionIDs);
		updateToolbarPanel();
	}
	
	public RList<String> getToolbarActionIDs() {
		return toolbarHandler.getToolbarActions(ideContext);
	}
	
	public RList<String> getDefaultToolbarActionIDs() {
		return toolbarHandler.getDefaultToolbarActions();
	}

	public IDEVersion getProjectLanguageLevel() {
		return propRootNode().get().getLanguageLevel();
	}
	
	@NotNull
	public ObservableObject<NodeLocation> focusedNodeLocation() {
		return explorerPerspective.focusedNodeLocation();
	}

	@Nullable
	public Perspective getCurrentFocusPerspective() {
		// Picks the first perspective, in model order, whose component contains the permanent
		// focus owner; when nothing has permanent focus, isAncestorOf(null) is false and the
		// result is null.
		Component permanentFocusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
		return IntStream.range(0, perspectivePaneModel.getPerspectiveCount())
				.mapToObj(perspectivePaneModel::getPerspective)
				.filter(p -> p.getComponent().isAncestorOf(permanentFocusOwner))
				.findFirst()
				.orElse(null);
	}

	@Nullable
	public <T> T getPerspectiveOfClass(Class<T> persClass) {
		// Returns the first registered perspective assignable to the class, in registration order,
		// or null when none matches.
		Iterator<T> iterator = new IteratorUtil.ClassFilterIterator<IDEPerspective, T>(getPerspectiveIterator(), persClass);
		return iterator.hasNext() ? iterator.next() : null;
	}

	/**
	 * Builds a one-off anchored detail perspective for the node that reports componentToLocate,
	 * and registers it as a dialog. refresh is called after registration so the perspective has
	 * already been initialised with the context.
	 */
	public static void showAnchoredDetailPerspectiveOf(IDEContext ideContext, AbstractIDENode node, XComponent componentToLocate) {
		IDEAnchoredDetailPanelPerspective perspective = new IDEAnchoredDetailPanelPerspective(ideContext, node) {
			public XComponent getComponentToLocate() {
				return componentToLocate;
			}
		};
		ideContext.getIDEPanel().registerIDEPerspective(perspective, Location.DIALOG);
		perspective.refresh();
	}

	private void registerDefaultPerspectives() {
		// A copy of the names saved at the last shutdown; the stored list itself is left untouched
		// here.
		List<String> storedPerspectives = new ArrayList<>(ideContext.getIdeUserSettings().getTotalStoredPerspectives());
		registerIDEPerspective(explorerPerspective, PerspectivePaneModel.Location.LEFT);
		registerIDEPerspective(detailPanelPerspective, PerspectivePaneModel.Location.RIGHT);
		registerIDEPerspective(new IDEPreviewPerspective(ideContext), PerspectivePaneModel.Location.CENTER);
		registerIDEPerspective(new IDELocalHistoryPerspective(), PerspectivePaneModel.Location.HIDDEN);
		registerIDEPerspective(libraryPerspective, PerspectivePaneModel.Location.HIDDEN);
		registerIDEPerspective(new IDEValidationPerspective(), PerspectivePaneModel.Location.HIDDEN);
		registerIDEPerspective(new IDEPropertiesPerspective(), PerspectivePaneModel.Location.HIDDEN);
		registerIDEPerspective(new IDEUsagePerspective(), PerspectivePaneModel.Location.HIDDEN);
		registerIDEPerspective(new IDEMetaDataPerspective(ideContext), PerspectivePaneModel.Location.TOP_RIGHT);
		registerIDEPerspective(new IDEHelpPerspective(), PerspectivePaneModel.Location.HIDDEN);
		registerIDEPerspective(new IDEUIDebugPerspective(), PerspectivePaneModel.Location.HIDDEN);

		// Each default perspective removes one matching name from the copy; List.remove drops only
		// the first occurrence. So stored [IDEExplorerPerspective, IDEExplorerPerspective,
		// IDEPreviewPerspective] leaves [IDEExplorerPerspective], and a second, hidden explorer is
		// created below.
		for (int i = 0;i<perspectivePaneModel.getPerspectiveCount();i++) {
			storedPerspectives.remove(perspectivePaneModel.getPerspective(i).getClass().getSimpleName());
		}
		for (String persName : storedPerspectives) {
			IDEPerspective perspective = createPerspectiveByName(persName);
			if(perspective != null) {
				registerIDEPerspective(perspective, PerspectivePaneModel.Location.HIDDEN);
			} else {
				// A stored name with no factory case, such as a second IDEUsagePerspective, is
				// logged and skipped, and construction continues.
				Logger.fatal(Text.safeValueOf("Could not create perspective '" + persName + "'!"));
			}
		}
	}

	private void pauseSubTreeValidation(IDERootNode root) {
		root.getSubTreeValidationState().pauseEvents();
	}

	private void resumeSubTreeValidation(IDERootNode root) {
		// Runs as a node-manager task, then hops to the Swing event queue, so display events
		// resume on the UI thread and only after that task has run.
		ideContext.getNodeManager().scheduleTask(manager -> {
			LNSwingUtilities.invokeLater(() -> root.getSubTreeValidationState().resumeEvents());
		});
	}

	/**
	 * Matches by name prefix, tried in the order shown. The detail and library cases return the
	 * panel's existing instances instead of new ones, while the others build fresh perspectives;
	 * names matching no case give null.
	 */
	@Nullable
	private IDEPerspective createPerspectiveByName(String persName) {
		if(persName.startsWith(IDEExplorerPerspective.class.getSimpleName())) {
			return new IDEExplorerPerspective();
		} else if (persName.startsWith(IDEDetailPanelPerspective.class.getSimpleName())) {
			return detailPanelPerspective;
		} else if (persName.startsWith(IDEPreviewPerspective.class.getSimpleName())) {
			return new IDEPreviewPerspective(ideContext, true);
		} else if (persName.startsWith(IDELocalHistoryPerspective.class.getSimpleName())) {
			return new IDELocalHistoryPerspective();
		} else if (persName.startsWith(IDELibraryPerspective.class.getSimpleName())) {
			return libraryPerspective;
		} else if (persName.startsWith(IDEValidationPerspective.class.getSimpleName())) {
			return new IDEValidationPerspective();
		} else if (persName.startsWith(IDEPropertiesPerspective.class.getSimpleName())) {
			return new IDEPropertiesPerspective();
		} else if (persName.startsWith(IDEMetaDataPerspective.class.getSimpleName())) {
			return new IDEMetaDataPerspective(ideContext);
		} else {
			return null;
		}
	}

	/**
	 * Rewrites the stored names in model order, keeping duplicates, so extra copies of a
	 * perspective come back on the next start. The cast relies on every model entry having been
	 * added through registerIDEPerspective.
	 */
	private void storePerspectiveSettings() {
		IDEUserSettings ideUserSettings = ideContext.getIdeUserSettings();
		List<String> storedPerspectives = ideUserSettings.getTotalStoredPerspectives();
		storedPerspectives.clear();
		for (int i = 0;i<perspectivePaneModel.getPerspectiveCount();i++) {
			IDEPerspective perspective = (IDEPerspective) perspectivePaneModel.getPerspective(i);
			if(perspective.shouldBeRestored()) {
				storedPerspectives.add(perspective.getClass().getSimpleName());
			}
		}
		
		Map<String, Object> perspectivePaneSettings = ideUserSettings.getPerspectivePaneSettings();
		// Cleared first so settings of perspectives that no longer exist are not carried over.
		perspectivePaneSettings.clear();
		perspectivePane.storeViewConfigurationProperties(perspectivePaneSettings);
		
		navigationHistory.storeNavigationPoints(ideUserSettings);
		ideContext.getExplorerColumnManager().saveSettings(ideUserSettings);
		ideContext.getViewConfigurationManager().saveSettings(ideUserSettings);
	}

	private void layoutPanels(IDEMenuBarHandler menuBarHandler) {
		// Sets toolbar and status bar visibility from the view configuration before they are
		// placed in the layout.
		updateToolbarPanel();
		updateStatusBar();
		
		InnerFormPanel panel = new InnerFormPanel();
		// Inner column: toolbar, then the perspective pane as the only row that both grows and
		// shrinks, then the status bar; the outer layout on this panel puts the menu bar above it.
		VerticalFormFlowLayout vertLayout = VerticalFormFlowLayout.create(panel, false, true, true, true);
		vertLayout.addRow(toolbarPanel, FormAlignment.HORIZONTAL_FILL);
		vertLayout.addCrunchableAndFillableRow(perspectivePane, 0);
		vertLayout.addRow(statusBar, FormAlignment.HORIZONTAL_FILL);
		
		VerticalFormFlowLayout menuLayout = VerticalFormFlowLayout.createNoGap(this);
		LNMenuBar bar = new LNMenuBar(ideContext.getXWindow(), ideContext.getUiContainer());
		menuBarHandler.fillMenuBar(ideContext, bar);
		menuLayout.addRow(bar);
		menuLayout.addFillableRow(panel);
	}

	private Map<String, Object> getSectionProperties() {
		// Falls back to a new empty map when nothing is stored; changes to that map persist only
		// once shutdown writes it back, and the constructor and setRootNode each get their own
		// empty map in that case.
		Map<String, Object> sectionProperties= ideContext.getAppFrameViewConfig().getSectionProperties(sectionPropertiesKey);
		if (sectionProperties==null) {
			sectionProperties=new HashMap<String, Object>();
		}
		return sectionProperties;
	}

	private void registerShowAccelerator(IDEPerspective idePerspective) {
		String showActionID = idePerspective.getShowActionID();
		// Perspectives without a show action ID get no accelerator and cannot be opened by
		// shortcut.
		if (showActionID != null) {
			AbstractIDEActionListener action = new AbstractIDEActionListener(ideContext, showActionID) {
				@NotNull
				@Override
				public AcceleratorCategory getAcceleratorCategory() {
					return AcceleratorCategory.GENERAL;
				}

				@NotNull
				@Override
				public UIText getSubCategoryName() {
					return UIText.DE("Perspektiven");
				}

				@NotNull
				@Override
				public UIText getShortDescription() {
					return UIText.textDE("Perspektive '%1' einblenden")
						.param("%1", idePerspective.getPerspectiveTitle()).build();
				}

				@Override
				public UIText getLongDescription() {
					return UIText.textDE("Öffnet die Ansicht '%1'.")
						.param("%1", idePerspective.getPerspectiveTitle()).build();
				}

				@NotNull
				@Override
				public List<LNKeyStroke> getDefaultAccelerators() {
					return idePerspective.getDefaultAccelerators();
				}

				// Shows the perspective in the pane, then moves keyboard focus into it.
				@Override
				protected void execute(ActionEvent e) {
					perspectivePane.makeVisible(idePerspective);
					idePerspective.focusPerspective();
				}
			};
			ideContext.getAcceleratorManager().registerKeyAccelerator(action);
		}
	}
	
	/**
	 * Revalidates and repaints so the memory monitor change is laid out at once.
	 */
	public void updateStatusBar(RevisionID revisionID) {
		statusBar.showMemoryMonitor(revisionID);
		LNSwingUtilities.validateAndRepaint(statusBar);
	}
	
	public void updateStatusBar() {
		statusBar.setVisible(ideContext.getViewConfigurationManager().isShowStatusbar());
	}
	
	/**
	 * Rebuilt from scratch on each call: old components are removed and a new toolbar with one
	 * group is bound. For IDs [a, __SEPARATOR__, b], action a gives a component, then a separator,
	 * then b; IDs with no registered action listener are skipped without notice. Visibility
	 * follows the view configuration even while the toolbar is empty.
	 */
	public void updateToolbarPanel() {
		this.toolbarPanel.setVisible(ideContext.getViewConfigurationManager().isShowToolbar());
		
		ToolBar bar = new ToolBar();
		ToolBarGroup group = bar.newGroup("General");

		toolbarPanel.removeAll();
		for (String actionID : toolbarHandler.getToolbarActions(ideContext)) {
			if (actionID.equals("__SEPARATOR__")) {
				group.addSeparator();
			} else {
				IDEActionListener actionListener = ideContext.getAcceleratorManager().getActionListener(actionID);
				if (actionListener != null) {
					group.add(actionListener.createToolbarComponent(ideContext));
				}
			}
		}
		ToolbarBinding.bind(toolbarPanel, bar);
		LNSwingUtilities.validateAndRepaint(toolbarPanel);
	}
	
	/**
	 * Status bar that adds a user-mode button fed by the user-defined configuration manager, hides
	 * the inherited model-locale button and shows the memory monitor.
	 */
	private static class UserModeStatusBar extends StatusBar {

		private final PanelUserActionListButton userModeButton;

		private UserModeStatusBar(UIContext uiContainer, UserDefinedConfigurationManager manager, RevisionID revisionID) {
			super(uiContainer);
			userModeButton = new PanelUserActionListButton(UIText.DE("Benutzermodus"));
			UserModeButtonPanelModel panelModel = new UserModeButtonPanelModel(uiContainer, manager);
			userModeButton.setModel(panelModel);
			// Places the button at column 4, row 0 of the inherited layout, with toolbar-button
			// spacing before it.
			layout.add(4, 0, userModeButton);
			layout.setHorizontalGapBefore(userModeButton, FormGap.GAP_BETWEEN_TOOL_BAR_BUTTONS);
			modelLocaleStatusBarButton.setVisible(false);
			showMemoryMonitor(revisionID);
		}
		
		private void showMemoryMonitor(RevisionID revisionID) {
			setMemoryMonitorVisible(true);
		}

		/**
		 * Always throws, since this status bar keeps its model-locale button hidden and takes no
		 * model for it.
		 */
		public void setModelLocaleButtonModel(AbstractUserActionListButtonPanelModel modelLocaleButtonModel) {
			throw new UnsupportedOperationException("should not called");
		}
	}


}
