package com.calnolio.common.ide;

import com.calnolio.common.ide.action.IDEActionHandler;
import com.calnolio.common.ide.columnsupport.DefaultExplorerColumnManager;
import com.calnolio.common.ide.columnsupport.ExplorerColumnManager;
import com.calnolio.common.ide.credentials.IDECredentialsManager;
import com.calnolio.common.ide.debug.IDEDebugManager;
import com.calnolio.common.ide.editor.develop.EditorManager;
import com.calnolio.common.ide.execution.ExecutableIDEExternalAccessManager;
import com.calnolio.common.ide.execution.IDEProcessManager;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.externaleditor.ExternalEditorSynchronisation;
import com.calnolio.common.ide.externaleditor.configuration.ExternalEditorConfiguration;
import com.calnolio.common.ide.externaleditor.start.ProjectGeneratorFactory.ExternalEditor;
import com.calnolio.common.ide.models.ModelManager;
import com.calnolio.common.ide.shortcuts.DefaultIDEAcceleratorManager;
import com.calnolio.common.ide.shortcuts.IDEAcceleratorManager;
import com.calnolio.common.ide.template.IDETemplateManager;
import com.calnolio.common.ide.text.DefaultIDEFormatter;
import com.calnolio.common.ide.text.IDEFormatter;
import com.calnolio.common.ide.usersettings.UserDefinedConfigurationManager;
import com.calnolio.common.ide.validation.DefaultNodeManager;
import com.calnolio.common.ide.validation.NodeManager;
import com.calnolio.common.ide.viewsettings.ViewConfigurationManager;
import com.calnolio.lisa.application.viewconfig.AppFrameViewConfig;
import com.calnolio.lisa.applicationframe.UIContainer;
import com.calnolio.lisa.applicationframe.navigation.InternalNavigationPoint;
import com.calnolio.lisa.applicationframe.navigation.NavigationManager;
import com.calnolio.lisa.ui.UIContext;

import java.io.File;

import ln.base_binding.object.ObjectProperty;
import ln.base_binding.object.ObservableObject;
import ln.base_binding.object.SimpleObjectProperty;
import ln.ui_x.frame.XFrame;

import calnolio.api.dashboard.systemvariable.SystemVariableInformation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The context of one IDE panel, handed to every part of the IDE. It is the {@link UIContext} of the IDE (window, UI
 * container and view configuration come from the host) and it owns the managers of the IDE session: validation,
 * accelerators, models and execution configurations, user settings, templates, editors, debugging, view settings,
 * explorer columns, navigation, external editor synchronisation, processes and credentials.
 */
public class IDEContext implements UIContext {

	private final XFrame xOwner;
	private final UIContext hostContext;
	private final IDEPanel idePanel;
	private final IDEExternalAccessManager externalAccessManager;
	private final IDEActionHandler actionHandler;
	private final SystemVariableInformation systemVariableInformation;
	private final IDEUserSettings ideUserSettings;
	/**
	 * Whether the project was just created rather than loaded.
	 */
	private final boolean newProject;

	private final NodeManager nodeManager;
	private final IDEAcceleratorManager acceleratorManager;
	private final UserDefinedConfigurationManager userDefinedConfigurationManager = new UserDefinedConfigurationManager();
	private final IDETemplateManager templateManager = new IDETemplateManager();
	private final IDEDebugManager debugManager = new IDEDebugManager();
	private final EditorManager editorManager;
	private final ViewConfigurationManager viewConfigurationManager;
	private final ExplorerColumnManager explorerColumnManager;
	private final IDEFormatter formatter;
	private final ExternalEditorConfiguration externalEditorConfiguration;
	private final IDEProcessManager processManager;
	private final IDECredentialsManager credentialsManager;
	private final ObjectProperty<ExternalEditorSynchronisation> editorSynchronisation = new SimpleObjectProperty<>(null);
	/**
	 * Used when the host has no UI container (and so no navigation history) of its own.
	 */
	private final NavigationManager ownNavigationManager = new NavigationManager();

	/**
	 * Created on first use: it listens to the panel's current node, which needs the panel to be built.
	 */
	private ModelManager modelManager;
	private IDENavigationController navigationController;

	/**
	 * Creates the context of an IDE panel and its managers.
	 *
	 * @param xOwner the window of the IDE.
	 * @param uiContainer the context of the host the IDE panel is shown in.
	 * @param idePanel the panel this context belongs to; it is under construction.
	 * @param externalAccessManager access to the model server and the node resolver.
	 * @param actionHandler executes, undoes and redoes the IDE actions.
	 * @param systemVariableInformation the system variables known to the programs of the project.
	 * @param ideUserSettings the user's settings.
	 * @param newProject whether the project was just created.
	 */
	public IDEContext(XFrame xOwner, UIContext uiContainer, IDEPanel idePanel,
			IDEExternalAccessManager externalAccessManager, IDEActionHandler actionHandler,
			SystemVariableInformation systemVariableInformation, IDEUserSettings ideUserSettings, boolean newProject) {
		this.xOwner = xOwner;
		this.hostContext = uiContainer;
		this.idePanel = idePanel;
		this.externalAccessManager = externalAccessManager;
		this.actionHandler = actionHandler;
		this.systemVariableInformation = systemVariableInformation;
		this.ideUserSettings = ideUserSettings;
		this.newProject = newProject;

		// These managers get this context before the constructor has finished, so any field
		// assigned further down is still null if one of them reads it from its own constructor.
		nodeManager = new DefaultNodeManager(this);
		// The panel handed on here is itself still under construction.
		acceleratorManager = new DefaultIDEAcceleratorManager(idePanel);
		editorManager = new EditorManager(this);
		viewConfigurationManager = new ViewConfigurationManager(idePanel);
		explorerColumnManager = new DefaultExplorerColumnManager(this);
		formatter = new DefaultIDEFormatter(this);
		externalEditorConfiguration = new ExternalEditorConfiguration(ideUserSettings);
		processManager = new IDEProcessManager(this);
		// The access manager must not be null: its environment configuration is read right here.
		credentialsManager = new IDECredentialsManager(externalAccessManager.getEnvironmentConfiguration());

		// The synchronisation with an external editor starts once the IDE runs, if the user configured one, and
		// ends with the IDE.
		idePanel.propCurrentState().addChangeListener((o, oldState, newState) -> {
			// The listener runs on every state change. A repeated RUNNING doesn't start a second
			// synchronisation, because startEditorSynchronisation checks for a running one.
			if (newState == IDEPanel.State.RUNNING) {
				startEditorSynchronisation();
			} else if (newState == IDEPanel.State.SHUTDOWN) {
				// The synchronisation is stopped before the processes are shut down. Any other
				// state leaves both as they are.
				stopEditorSynchronisation();
				processManager.shutdown();
			}
		});
	}

	@Override
	public XFrame getXWindow() {
		return xOwner;
	}

	@Override
	public UIContainer getUiContainer() {
		// Delegated to the host. This may be null, which getNavigationManager handles.
		return hostContext.getUiContainer();
	}

	@Override
	public AppFrameViewConfig getAppFrameViewConfig() {
		return hostContext.getAppFrameViewConfig();
	}

	/**
	 * @return the navigation history of the host, or that of this IDE if the host has no UI container.
	 */
	public NavigationManager getNavigationManager() {
		// Looked up on every call, so a container or history the host gets later is used from then
		// on.
		UIContainer container = getUiContainer();
		return container != null && container.getNavigationManager() != null ? container.getNavigationManager()
				: ownNavigationManager;
	}

	/**
	 * Goes to the given point (for example a help topic) and records it in the navigation history.
	 */
	public void navigateTo(InternalNavigationPoint navigationPoint) {
		// The navigation manager gets this IDE context, not the host's, as the source of the step.
		getNavigationManager().navigateTo(this, navigationPoint);
	}

	public IDEPanel getIDEPanel() {
		return idePanel;
	}

	public IDEExternalAccessManager getExternalAccessManager() {
		return externalAccessManager;
	}

	public IDEActionHandler getActionHandler() {
		return actionHandler;
	}

	public SystemVariableInformation getSystemVariableInformation() {
		return systemVariableInformation;
	}

	public IDEUserSettings getIdeUserSettings() {
		return ideUserSettings;
	}

	/**
	 * The project can be edited (and compiled) unless the IDE is shown for an executing program, whose access
	 * manager refuses compiling and session handling.
	 */
	public boolean isEditable() {
		// Only the type of the access manager decides. Nothing else about the project is checked.
		return !(externalAccessManager instanceof ExecutableIDEExternalAccessManager);
	}

	public NodeManager getNodeManager() {
		return nodeManager;
	}

	public IDEAcceleratorManager getAcceleratorManager() {
		return acceleratorManager;
	}

	/**
	 * Synchronized lazy creation: one model manager per context, even when it is first asked for
	 * from several threads.
	 */
	public synchronized ModelManager getModelManager() {
		if (modelManager == null) {
			modelManager = new ModelManager(this);
		}
		return modelManager;
	}

	public UserDefinedConfigurationManager getUserDefinedConfigurationManager() {
		return userDefinedConfigurationManager;
	}

	public IDETemplateManager getTemplateManager() {
		return templateManager;
	}

	public EditorManager getEditorManager() {
		return editorManager;
	}

	public IDEDebugManager getDebugManager() {
		return debugManager;
	}

	public ViewConfigurationManager getViewConfigurationManager() {
		return viewConfigurationManager;
	}

	public ExplorerColumnManager getExplorerColumnManager() {
		return explorerColumnManager;
	}

	public IDEFormatter getFormatter() {
		return formatter;
	}

	/**
	 * Created lazily and synchronized like the model manager, so each context has exactly one
	 * controller.
	 */
	public synchronized IDENavigationController getNavigationController() {
		if (navigationController == null) {
			navigationController = new IDENavigationController(this);
		}
		return navigationController;
	}

	public ExternalEditorConfiguration getExternalEditorConfiguration() {
		return externalEditorConfiguration;
	}

	/**
	 * @return the running synchronisation with an external editor, or <code>null</code> if there is none.
	 */
	@Nullable
	public ExternalEditorSynchronisation getEditorSynchronisation() {
		// Null before RUNNING, after SHUTDOWN, when no external editor is configured, or when
		// starting it failed.
		return editorSynchronisation.get();
	}

	@NotNull
	public ObservableObject<ExternalEditorSynchronisation> propExternalEditorSynchronisation() {
		// Listeners see the new synchronisation when it starts and null when it stops.
		return editorSynchronisation;
	}

	public IDEProcessManager getProcessManager() {
		return processManager;
	}

	public IDECredentialsManager getCredentialsManager() {
		return credentialsManager;
	}

	private void startEditorSynchronisation() {
		ExternalEditor externalEditor = externalEditorConfiguration.getExternalEditor();
		File baseDirectory = externalEditorConfiguration.getBaseDirectory();
		// Starts only with an editor other than NONE, a base directory, and no synchronisation
		// already running.
		if (externalEditor != ExternalEditor.NONE && baseDirectory != null && editorSynchronisation.get() == null) {
			ExternalEditorSynchronisation synchronisation = new ExternalEditorSynchronisation(this, baseDirectory);
			// If startSync fails, the property stays null, and a later RUNNING change tries again.
			if (synchronisation.startSync(externalEditor)) {
				editorSynchronisation.set(synchronisation);
			}
		}
	}

	private void stopEditorSynchronisation() {
		ExternalEditorSynchronisation synchronisation = editorSynchronisation.get();
		if (synchronisation != null) {
			// Stopped before the property is cleared, so listeners see null only once the
			// synchronisation has ended.
			synchronisation.stopSync();
			editorSynchronisation.set(null);
		}
	}
}
