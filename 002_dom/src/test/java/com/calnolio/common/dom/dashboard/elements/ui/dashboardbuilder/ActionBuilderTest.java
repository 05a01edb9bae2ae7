/*
 * Builds a dashboard in a newly opened editor, puts an action on a page, shows the page in the
 * preview perspective and clicks the action's button to check what the action does. Each test
 * first builds the model on the event thread and then works on the built page in a later
 * event-thread step. The editor and preview fields carry the open editor and its preview from one
 * step to the next. The first test checks that an execute-task action runs a pipeline that copies
 * the table "Quelle" into "Ziel". The second checks that a modal scene dialog is shown at its
 * preferred size. Both end by killing the preview, clearing the change flag and closing the
 * editor.
 */
package com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder;

import static com.calnolio.common.dom.base.UserSteps.answerDialog;
import static com.calnolio.common.dom.base.section.NewNodes.add;
import static com.calnolio.common.dom.base.section.NewNodes.onEventThread;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calnolio.common.dom.base.DOMMain;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.section.DOMAdditionalDetailPerspective;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.dashboard.elements.Dashboard;
import com.calnolio.common.dom.dashboard.elements.ui.ActionElement;
import com.calnolio.common.dom.dashboard.elements.ui.LNPanelElement;
import com.calnolio.common.dom.dashboard.elements.ui.SceneElement;
import com.calnolio.common.dom.dashboard.elements.ui.actionconfiguration.PerformSceneConfiguration;
import com.calnolio.common.dom.dashboard.elements.ui.actionconfiguration.StageActionConfiguration;
import com.calnolio.common.dom.dashboard.widgets.PreviewPerspective;
import com.calnolio.common.dom.script.ScriptDataProvider;
import com.calnolio.common.dom.script.elements.ColumnMetaData;
import com.calnolio.common.dom.script.elements.StaticDataTypeBuilder;
import com.calnolio.common.dom.script.elements.properties.ColumnConfiguration;
import com.calnolio.common.dom.script.elements.properties.ScriptTableElement;
import com.calnolio.common.dom.script.elements.providers.ScriptTableProviderElement;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineElement;
import com.calnolio.common.dom.script.elements.transformers.FillScriptTableTransformerElement;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.datawrapper.data.MutableInputDataRow;
import com.calnolio.lisa.datawrapper.data.ScriptTable;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractButton;

import ln.base_data.text.Text;

import org.junit.jupiter.api.Test;

/**
 * An action of a dashboard page that executes a task, clicked in the page's running UI, runs the task: the rows
 * of one table are copied into another.
 */
class ActionBuilderTest {

	/**
	 * Set anew by each test when it opens its editor, and read again in that test's later
	 * event-thread steps.
	 */
	private DOMMain editor;
	/**
	 * Set to the perspective that preview finds, so a later step can search its component for
	 * buttons and kill it at the end.
	 */
	private PreviewPerspective preview;

	@Test
	void clickedActionExecutesItsTask() throws Exception {
		// Returns both tables so the later step can read the target: index 0 is the source and
		// index 1 is the target.
		ScriptTableElement[] tables = onEventThread(() -> {
			editor = DOMMain.open(DOMMain.Kind.DASHBOARD, null, false);
			DOMExplorerDetailSection section = editor.getSection();
			DOMUIContext ctx = section.getUIContext();
			Dashboard dashboard = (Dashboard) section.getCurrentDOMRoot();
			ScriptTableElement source = table(ctx, dashboard, "Quelle");
			ScriptTableElement target = table(ctx, dashboard, "Ziel");
			// The task under the dashboard's task root is a pipeline that reads "Quelle" and fills
			// "Ziel" with the rows it reads.
			PipelineElement copy = add(ctx, dashboard.getTaskRoot(), PipelineElement.NEW_NODE_CONFIGURATION, "Kopieren");
			ScriptTableProviderElement read = add(ctx, copy, ScriptTableProviderElement.NEW_NODE_CONFIGURATION, "Lesen");
			read.getEditController().setValue(ctx, "scriptTableElement", source);
			FillScriptTableTransformerElement write = add(ctx, copy, FillScriptTableTransformerElement.NEW_NODE_CONFIGURATION, "Schreiben");
			write.getEditController().setValue(ctx, "scriptTableElement", target);
			// Puts rows a and b into the source before anything runs, so the target can only hold
			// them if the clicked action ran the pipeline.
			fill(new ScriptDataProvider(dashboard, new HashMap<>()), source, "a", "b");

			LNPanelElement page = add(ctx, dashboard.getRootElementUI(), LNPanelElement.NEW_NODE_CONFIG, "Seite");
			ActionElement action = add(ctx, page, ActionElement.NEW_NODE_CONFIG, "Kopieren");
			// The action type is set first, then the task element, which is the pipeline built
			// above.
			action.getEditController().setValue(ctx, ActionElement.EditController.SELECTED_ACTION_TYPE, ActionElement.ActionType.EXECUTE_TASK);
			action.getEditController().setValue(ctx, ActionElement.EditController.TASK_ELEMENT, copy);
			preview = preview(section);
			preview.setCurrentNode(ctx, page, null);
			return new ScriptTableElement[] { source, target };
		});
		// the page is built on the event thread after the selection; then the user clicks the action
		List<String> copied = onEventThread(() -> {
			try {
				List<AbstractButton> buttons = new ArrayList<>();
				buttons(preview.getComponent(), buttons);
				// The page holds only this one action, so exactly one button is expected and
				// get(0) is the action's button.
				assertEquals(1, buttons.size());
				buttons.get(0).doClick();
				Dashboard dashboard = (Dashboard) editor.getSection().getCurrentDOMRoot();
				// A new provider over the dashboard reads the target's rows as the task left them
				// in the element; tables[1] is the target.
				return names(new ScriptDataProvider(dashboard, new HashMap<>()), tables[1]);
			} finally {
				// Runs even when the click or the assertion throws; the change flag is cleared
				// before the editor is closed.
				preview.kill();
				editor.getSection().clearChangeFlag();
				editor.close();
			}
		});
		// The target is expected to hold the source's two names in the order they were filled.
		assertEquals(List.of("a", "b"), copied);
	}

	@Test
	void modalSceneDialogIsShownAtItsPackedSize() throws Exception {
		onEventThread(() -> {
			editor = DOMMain.open(DOMMain.Kind.DASHBOARD, null, false);
			DOMExplorerDetailSection section = editor.getSection();
			DOMUIContext ctx = section.getUIContext();
			Dashboard dashboard = (Dashboard) section.getCurrentDOMRoot();
			SceneElement scene = add(ctx, dashboard.getRootElementUI(), SceneElement.NEW_NODE_CONFIG, "Hinweis");
			// With MODAL here and the NEW_DIALOG stage type below, the action shows the scene
			// "Hinweis" in a new dialog.
			scene.getEditController().setValue(ctx, SceneElement.SceneElementEditController.DIALOG_TYPE, SceneElement.DialogType.MODAL);
			LNPanelElement page = add(ctx, dashboard.getRootElementUI(), LNPanelElement.NEW_NODE_CONFIG, "Seite");
			ActionElement action = add(ctx, page, ActionElement.NEW_NODE_CONFIG, "Anzeigen");
			action.getEditController().setValue(ctx, ActionElement.EditController.SELECTED_ACTION_TYPE, ActionElement.ActionType.PERFORM_SCENE);
			action.getEditController().setValue(ctx, StageActionConfiguration.STAGE_TYPE, StageActionConfiguration.StageType.NEW_DIALOG);
			action.getEditController().setValue(ctx, PerformSceneConfiguration.SCENE_ELEMENT, scene);
			preview = preview(section);
			preview.setCurrentNode(ctx, page, null);
			return null;
		});
		// the scene's dialog is measured while it is open, then closed with its close button
		Dimension[] sizes = new Dimension[2];
		// The answer is arranged here, before the click in the next step opens the dialog titled
		// "Hinweis".
		answerDialog("Hinweis", dialog -> {
			sizes[0] = dialog.getSize();
			sizes[1] = dialog.getPreferredSize();
			List<AbstractButton> close = new ArrayList<>();
			// The first button found in the dialog is taken as its close button.
			buttons(dialog, close);
			close.get(0).doClick();
		});
		onEventThread(() -> {
			try {
				List<AbstractButton> buttons = new ArrayList<>();
				buttons(preview.getComponent(), buttons);
				// The page's first button is the action; clicking it opens the dialog answered
				// above.
				buttons.get(0).doClick();
				return null;
			} finally {
				preview.kill();
				editor.getSection().clearChangeFlag();
				editor.close();
			}
		});
		// Equal sizes mean the dialog was shown at the size its layout asks for.
		assertEquals(sizes[1], sizes[0]);
	}

	/**
	 * Adds a table variable under the dashboard's variable root with the single Text column
	 * "name", which fill writes and names reads.
	 */
	private static ScriptTableElement table(DOMUIContext ctx, Dashboard dashboard, String name) throws Exception {
		ScriptTableElement table = add(ctx, dashboard.getVariableRootElement(), ScriptTableElement.NEW_NODE_CONFIG, name);
		table.setMetaData(ctx, new ColumnMetaData(
				new ColumnConfiguration("name", StaticDataTypeBuilder.getStaticDataTypeBuilder(Text.TYPE))));
		return table;
	}

	/** The preview among the additional perspectives the section's configuration offers (as the host shows them). */
	private static PreviewPerspective preview(DOMExplorerDetailSection section) {
		// Stays null if the section offers no preview perspective; every other perspective created
		// here is killed at once, since none of them is used.
		PreviewPerspective found = null;
		for (DOMAdditionalDetailPerspective perspective : section.getSectionConfig()
				.createAdditionalDetailPerspectives(section.getUIContext())) {
			if (perspective instanceof PreviewPerspective) {
				found = (PreviewPerspective) perspective;
			} else {
				perspective.kill();
			}
		}
		return found;
	}

	/**
	 * Walks the component tree depth first, in each container's child order, and adds every
	 * AbstractButton it meets; callers rely on that order when they take get(0).
	 */
	private static void buttons(Component component, List<AbstractButton> buttons) {
		if (component instanceof AbstractButton) {
			buttons.add((AbstractButton) component);
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				buttons(child, buttons);
			}
		}
	}

	/** The table's new value (the designer's values live in the elements). */
	private static void fill(ScriptDataProvider data, ScriptTableElement table, String... names) {
		// A new table with the current table's column metadata, so the rows written fit the
		// columns that table set up.
		ScriptTable rows = new ScriptTable(data.getScriptTable(table.getElementID()).getMetaData());
		for (String name : names) {
			MutableInputDataRow row = new MutableInputDataRow(rows.getMetaData());
			row.set("name", Text.valueOf(name));
			rows.add(row);
		}
		// Stores the rows as the table's value: for the names a and b the table holds two rows,
		// with name a and name b.
		data.setScriptTable(table.getElementID(), rows);
	}

	private static List<String> names(ScriptDataProvider data, ScriptTableElement table) {
		List<String> names = new ArrayList<>();
		// Reads the "name" of each row in table order; an empty table gives an empty list.
		for (InputDataRow row : data.getScriptTable(table.getElementID())) {
			names.add(row.getString("name"));
		}
		return names;
	}
}
