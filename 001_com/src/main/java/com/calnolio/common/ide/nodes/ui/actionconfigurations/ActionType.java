/*
 * Lists the kinds of action a dashboard action node can perform. Each constant carries a display
 * name, the set of ActionRowKeys it reports through RowKeyHolder, and the builder, translator and
 * restorer for its IDEActionConfiguration subtype. It also overrides two factories: createAction
 * builds a Swing Action, and createActionEventHandler builds a command, both from a configuration
 * that must be of that constant's own configuration class. ActionNode's configuration action uses
 * the translator when a node switches type, and readValue maps stored names back to constants,
 * including one legacy spelling.
 */
package com.calnolio.common.ide.nodes.ui.actionconfigurations;

import com.calnolio.common.ide.nodes.ui.actionconfigurations.actions.CloseDialogAction;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.actions.DownloadFileAction;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.actions.EditFileAction;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.actions.ExecuteTaskAction;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.actions.HistoryAction;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.actions.HistoryDirection;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.actions.OpenURLAction;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.actions.PerformSceneAction;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.actions.TheaterDialogAction;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.actions.UploadFileAction;
import com.calnolio.common.ide.nodes.ui.visuals.configuration.actionconfiguration.commands.CloseDialogCommand;
import com.calnolio.common.ide.nodes.ui.visuals.configuration.actionconfiguration.commands.DownloadFileCommand;
import com.calnolio.common.ide.nodes.ui.visuals.configuration.actionconfiguration.commands.EditFileCommand;
import com.calnolio.common.ide.nodes.ui.visuals.configuration.actionconfiguration.commands.ExecuteTaskCommand;
import com.calnolio.common.ide.nodes.ui.visuals.configuration.actionconfiguration.commands.HistoryCommand;
import com.calnolio.common.ide.nodes.ui.visuals.configuration.actionconfiguration.commands.OpenURLCommand;
import com.calnolio.common.ide.nodes.ui.visuals.configuration.actionconfiguration.commands.PerformSceneCommand;
import com.calnolio.common.ide.nodes.ui.visuals.configuration.actionconfiguration.commands.TheaterDialogCommand;
import com.calnolio.common.ide.nodes.ui.visuals.configuration.actionconfiguration.commands.UploadFileCommand;
import com.calnolio.common.ide.sections.ui.actionrows.ActionRowKey;
import com.calnolio.common.ide.util.RowKeyHolder;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Action;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.text.Text;
import ln.ui_visual.action.ActionEventHandler;

import calnolio.api.dashboard.SwingDashboardComponent;
import calnolio.api.dashboard.context.DashboardContext;

import org.jetbrains.annotations.NotNull;

public enum ActionType implements RowKeyHolder<ActionRowKey>
{
	/**
	 * Runs a task. It reports TASK and CONFIRMATION, but not TASK_BEFORE or TASK_AFER, since the
	 * task itself is the action.
	 */
	EXECUTE_TASK(UIName.DE("Aufgabe ausf\u00fchren"), ExecuteTaskActionConfiguration.BUILDER,
			ExecuteTaskActionConfiguration.TRANSLATOR, ExecuteTaskActionConfiguration.RESTORER,
			ActionRowKey.TASK, ActionRowKey.CONFIRMATION)
	{
		@Override
		public Action createAction(DashboardContext context, IDEActionConfiguration config,
				SwingDashboardComponent parent)
		{
			// The assert is checked only with assertions enabled; without it, a wrong
			// configuration fails at the cast with a ClassCastException.
			assert config instanceof ExecuteTaskActionConfiguration;
			return new ExecuteTaskAction((ExecuteTaskActionConfiguration) config, context);
		}

		@Override
		public ActionEventHandler createActionEventHandler(DashboardContext context,
				IDEActionConfiguration config)
		{
			assert config instanceof ExecuteTaskActionConfiguration;
			return new ExecuteTaskCommand((ExecuteTaskActionConfiguration) config, context);
		}
	},
	/**
	 * Opens a URL. It reports the URL row, confirmation, and tasks both before and after the
	 * action.
	 */
	OPEN_URL(UIName.DE("Gehe zu URL"), OpenURLActionConfiguration.BUILDER,
			OpenURLActionConfiguration.TRANSLATOR, OpenURLActionConfiguration.RESTORER,
			ActionRowKey.URL, ActionRowKey.CONFIRMATION, ActionRowKey.TASK_BEFORE,
			ActionRowKey.TASK_AFER)
	{
		@Override
		public Action createAction(DashboardContext context, IDEActionConfiguration config,
				SwingDashboardComponent parent)
		{
			assert config instanceof OpenURLActionConfiguration;
			return new OpenURLAction((OpenURLActionConfiguration) config, context);
		}

		@Override
		public ActionEventHandler createActionEventHandler(DashboardContext context,
				IDEActionConfiguration config)
		{
			return new OpenURLCommand((OpenURLActionConfiguration) config, context);
		}
	},
	/**
	 * Steps back in the history. It reports TASK_BEFORE but not TASK_AFER, and is one of the three
	 * constants whose Action receives the parent component.
	 */
	HISTORY_BACK(UIName.DE("Zur\u00fcck in der Historie"), HistoryBackActionConfiguration.BUILDER,
			HistoryBackActionConfiguration.TRANSLATOR, HistoryBackActionConfiguration.RESTORER,
			ActionRowKey.CONFIRMATION, ActionRowKey.STAGE, ActionRowKey.TASK_BEFORE)
	{
		@Override
		public Action createAction(DashboardContext context, IDEActionConfiguration config,
				SwingDashboardComponent parent)
		{
			assert config instanceof HistoryBackActionConfiguration;
			// HistoryAction and HistoryCommand serve both history constants; the HistoryDirection
			// argument is what makes this one step back.
			return new HistoryAction((HistoryBackActionConfiguration) config, context, parent, HistoryDirection.BACK);
		}

		@Override
		public ActionEventHandler createActionEventHandler(DashboardContext context,
				IDEActionConfiguration config)
		{
			assert config instanceof HistoryBackActionConfiguration;
			return new HistoryCommand((HistoryBackActionConfiguration) config, context, HistoryDirection.BACK);
		}
	},
	/**
	 * Steps forward in the history, using its own builder, translator and restorer. Unlike
	 * HISTORY_BACK it also reports TASK_AFER, and it passes HistoryDirection.NEXT to the shared
	 * history classes.
	 */
	HISTORY_NEXT(UIName.DE("Weiter in der Historie"), HistoryNextActionConfiguration.BUILDER,
			HistoryNextActionConfiguration.TRANSLATOR, HistoryNextActionConfiguration.RESTORER,
			ActionRowKey.CONFIRMATION, ActionRowKey.STAGE, ActionRowKey.TASK_BEFORE,
			ActionRowKey.TASK_AFER)
	{
		@Override
		public Action createAction(DashboardContext context, IDEActionConfiguration config,
				SwingDashboardComponent parent)
		{
			assert config instanceof HistoryBackActionConfiguration;
			return new HistoryAction((HistoryBackActionConfiguration) config, context, parent, HistoryDirection.NEXT);
		}

		@Override
		public ActionEventHandler createActionEventHandler(DashboardContext context,
				IDEActionConfiguration config)
		{
			assert config instanceof HistoryBackActionConfiguration;
			return new HistoryCommand((HistoryBackActionConfiguration) config, context, HistoryDirection.NEXT);
		}
	},
	/**
	 * Performs a scene. It reports stage-or-dialog, history and scene rows, and no task rows.
	 */
	PERFORM_SCENE(UIName.DE("Szene auff\u00fchren"), PerformSceneActionConfiguration.BUILDER,
			PerformSceneActionConfiguration.TRANSLATOR, PerformSceneActionConfiguration.RESTORER,
			ActionRowKey.CONFIRMATION, ActionRowKey.STAGE_OR_DIALOG, ActionRowKey.HISTORY,
			ActionRowKey.SCENE)
	{

		@Override
		public Action createAction(DashboardContext context, IDEActionConfiguration config,
				SwingDashboardComponent parent)
		{
			assert config instanceof PerformSceneActionConfiguration;
			return new PerformSceneAction((PerformSceneActionConfiguration) config, context, parent);
		}

		@Override
		public ActionEventHandler createActionEventHandler(DashboardContext context,
				IDEActionConfiguration config)
		{
			assert config instanceof PerformSceneActionConfiguration;
			// PerformSceneCommand takes the context first and the configuration second, the
			// reverse of the other commands.
			return new PerformSceneCommand(context, (PerformSceneActionConfiguration) config);
		}
	},
	/**
	 * Shows a theater in a dialog. It is the only constant without CONFIRMATION, and it reports
	 * title, theater, scene selection, keyboard, modal and button rows.
	 */
	THEATER_DIALOG(UIName.DE("Theater im Dialog"), TheaterDialogConfiguration.BUILDER,
			TheaterDialogConfiguration.TRANSLATOR, TheaterDialogConfiguration.RESTORER,
			ActionRowKey.TITLE, ActionRowKey.THEATER, ActionRowKey.SELECT_SCENE,
			ActionRowKey.KEYBOARD, ActionRowKey.MODAL_DIALOG, ActionRowKey.SHOW_BUTTONS)
	{
		@Override
		public Action createAction(DashboardContext context, IDEActionConfiguration config,
				SwingDashboardComponent parent)
		{
			assert config instanceof TheaterDialogConfiguration;
			return new TheaterDialogAction((TheaterDialogConfiguration) config, context);
		}

		@Override
		public ActionEventHandler createActionEventHandler(DashboardContext context,
				IDEActionConfiguration config)
		{
			assert config instanceof TheaterDialogConfiguration;
			return new TheaterDialogCommand((TheaterDialogConfiguration) config, context);
		}
	},
	/**
	 * Closes a dialog. It reports only the before and after task rows.
	 */
	CLOSE_DIALOG(UIName.DE("Dialog schlie\u00dfen"), CloseDialogActionConfiguration.BUILDER,
			CloseDialogActionConfiguration.TRANSLATOR, CloseDialogActionConfiguration.RESTORER,
			ActionRowKey.TASK_BEFORE, ActionRowKey.TASK_AFER)
	{
		@Override
		public Action createAction(DashboardContext context, IDEActionConfiguration config,
				SwingDashboardComponent parent)
		{
			assert config instanceof CloseDialogActionConfiguration;
			return new CloseDialogAction((CloseDialogActionConfiguration) config, context);
		}

		@Override
		public ActionEventHandler createActionEventHandler(DashboardContext context,
				IDEActionConfiguration config)
		{
			assert config instanceof CloseDialogActionConfiguration;
			return new CloseDialogCommand((CloseDialogActionConfiguration) config, context);
		}
	},
	/**
	 * CHANGE_FILE, SAVE_FILE and LOAD_FILE share FileActionConfiguration's builder, translator,
	 * restorer and row set. They differ only in the classes they create: edit here, download for
	 * SAVE_FILE and upload for LOAD_FILE.
	 */
	CHANGE_FILE(UIName.DE("Datei bearbeiten"), FileActionConfiguration.BUILDER, FileActionConfiguration.TRANSLATOR,
			FileActionConfiguration.RESTORER, ActionRowKey.FILE, ActionRowKey.CONFIRMATION, ActionRowKey.TASK_BEFORE,
			ActionRowKey.TASK_AFER)
	{

		@Override
		public Action createAction(DashboardContext context, IDEActionConfiguration config,
				SwingDashboardComponent parent)
		{
			assert config instanceof FileActionConfiguration;
			return new EditFileAction((FileActionConfiguration) config, context);
		}

		@Override
		public ActionEventHandler createActionEventHandler(DashboardContext context, IDEActionConfiguration config)
		{
			assert config instanceof FileActionConfiguration;
			return new EditFileCommand((FileActionConfiguration) config, context);
		}
	},
	/**
	 * Saving creates the download action and command.
	 */
	SAVE_FILE(UIName.DE("Datei speichern"), FileActionConfiguration.BUILDER, FileActionConfiguration.TRANSLATOR,
			FileActionConfiguration.RESTORER, ActionRowKey.FILE, ActionRowKey.CONFIRMATION, ActionRowKey.TASK_BEFORE,
			ActionRowKey.TASK_AFER)
	{
		@Override
		public Action createAction(DashboardContext context, IDEActionConfiguration config,
				SwingDashboardComponent parent)
		{
			assert config instanceof FileActionConfiguration;
			return new DownloadFileAction((FileActionConfiguration) config, context);
		}

		@Override
		public ActionEventHandler createActionEventHandler(DashboardContext context, IDEActionConfiguration config)
		{
			assert config instanceof FileActionConfiguration;
			return new DownloadFileCommand((FileActionConfiguration) config, context);
		}
	},
	/**
	 * Loading creates the upload action and command.
	 */
	LOAD_FILE(UIName.DE("Datei laden"), FileActionConfiguration.BUILDER, FileActionConfiguration.TRANSLATOR,
			FileActionConfiguration.RESTORER, ActionRowKey.FILE, ActionRowKey.CONFIRMATION, ActionRowKey.TASK_BEFORE,
			ActionRowKey.TASK_AFER)
	{
		@Override
		public Action createAction(DashboardContext context, IDEActionConfiguration config,
				SwingDashboardComponent parent)
		{
			assert config instanceof FileActionConfiguration;
			return new UploadFileAction((FileActionConfiguration) config, context);
		}

		@Override
		public ActionEventHandler createActionEventHandler(DashboardContext context, IDEActionConfiguration config)
		{
			assert config instanceof FileActionConfiguration;
			return new UploadFileCommand((FileActionConfiguration) config, context);
		}
	};

	private final UIName										displayName;
	/**
	 * Holds the row keys as an unmodifiable set shared by all callers; it is built once in the
	 * constructor.
	 */
	private final Set<ActionRowKey>								rowKeys;
	private final IDEActionConfiguration.ActionConfigurationBuilder		configurationBuilder;
	private final IDEActionConfiguration.ActionConfigurationTranslator	configurationTranslator;
	private final IDEActionConfiguration.ActionConfigurationRestorer	configurationRestorer;

	ActionType(UIName uiName, IDEActionConfiguration.ActionConfigurationBuilder builder,
			IDEActionConfiguration.ActionConfigurationTranslator translator,
			IDEActionConfiguration.ActionConfigurationRestorer restorer, ActionRowKey... keys)
	{
		this.displayName = uiName;
		// The varargs are copied into a HashSet and wrapped read-only, so duplicates collapse and
		// the order is not kept; OPEN_URL's four keys, for example, give a set of size four.
		this.rowKeys = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(keys)));
		this.configurationBuilder = builder;
		this.configurationTranslator = translator;
		this.configurationRestorer = restorer;
	}

	@NotNull
	public Data getName()
	{
		// Returns the display name viewed as Data, the same value that toString formats for
		// display.
		return (Data) this.displayName;
	}

	@Override
	public Set<ActionRowKey> getRowKeys()
	{
		return this.rowKeys;
	}

	/**
	 * The builder, translator and restorer are fixed per constant. The translator is the one
	 * ActionNode's configuration action calls to convert an existing configuration when the type
	 * changes.
	 */
	public IDEActionConfiguration.ActionConfigurationBuilder getConfigurationBuilder()
	{
		return this.configurationBuilder;
	}

	public IDEActionConfiguration.ActionConfigurationTranslator getConfigurationTranslator()
	{
		return this.configurationTranslator;
	}

	public IDEActionConfiguration.ActionConfigurationRestorer getConfigurationRestorer()
	{
		return this.configurationRestorer;
	}

	/**
	 * config must be an instance of this constant's configuration class. The parent component is
	 * passed on only by HISTORY_BACK, HISTORY_NEXT and PERFORM_SCENE.
	 */
	public abstract Action createAction(DashboardContext context, IDEActionConfiguration config,
			SwingDashboardComponent parent);

	/**
	 * Like createAction, but without a parent component; it returns the command form of the
	 * action.
	 */
	public abstract ActionEventHandler createActionEventHandler(DashboardContext context, IDEActionConfiguration config);
	
	@Override
	public String toString()
	{
		// toString gives the localized display text, not the constant name, so stored values must
		// use name(), which is what readValue expects.
		return DisplayDataFormatContextManager.toDisplayString((Data) this.displayName);
	}
	
	/**
	 * Matching is exact for real constant names, so "EXECUTE_TASK" gives EXECUTE_TASK, while
	 * "execute_task" or any unknown name throws IllegalArgumentException from valueOf. Only the
	 * legacy name is matched ignoring case: "upen_url" gives OPEN_URL.
	 */
	public static ActionType readValue(Text stringValue)
	{
		// replace the misspelled legacy type UPEN_URL with OPEN_URL
		return ActionType.valueOf(stringValue.stringValue().equalsIgnoreCase("UPEN_URL") ? "OPEN_URL" : stringValue.stringValue());
	}
}
