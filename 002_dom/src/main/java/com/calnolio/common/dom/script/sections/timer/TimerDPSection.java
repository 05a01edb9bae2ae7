/*
 * Builds the detail-panel section for a timer element: in detail-panel mode it inserts a
 * configuration tab that binds a task tree selector, a repeat/delay radio pair, a bounded number
 * field with a unit combo and a task-input list editor to keys of the shared section model.
 * Listeners on the model's property-change facade keep the tab in step: a unit change re-limits
 * the number, a repetition change swaps the delay and interval captions, and a task change
 * rebuilds and shows or hides the input editor. The constructor runs each update once after
 * wiring, so the first display matches the model.
 */
package com.calnolio.common.dom.script.sections.timer;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSection;
import com.calnolio.common.dom.script.elements.Script;
import com.calnolio.common.dom.script.elements.tasks.TaskableElement;
import com.calnolio.common.dom.script.elements.timer.TimerElement;
import com.calnolio.common.dom.script.sections.tasks.TaskParameterSelectionListEditorModel;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.panelwidgets.PanelNaturalFormattedNumberField;
import com.calnolio.lisa.panelwidgets.PanelRadioButtonModel;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.combobox.SelectionField;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;
import com.calnolio.lisa.widgets.field.FormattedNumberField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.EmptyListEditorModel;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import javax.swing.tree.TreePath;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

/**
 * A {@link DefaultDOMDPSection detail panel section} for a {@link TimerElement Timer element}.
 */
public class TimerDPSection extends DefaultDOMDPSection {
	
	/**
	 * Creates a new {@link TimerDPSection}.
	 * 
	 * @param context The context.  
	 * @param model The model.
	 * @param mode Whether the section is hosted in a detail panel or in a dialog. 
	 * @param helpId The help ID.
	 * @param options Any options defined for the UI.
	 */
	public TimerDPSection(DOMUIContext context, DOMDPSectionModel model, DOMGUIController.Mode mode, HelpID helpId, 
			DOMGUIController.Options... options) {
		super(context, model, helpId, mode, options);
		
		// The tab is inserted only when the mode reports a detail-panel section; index 0 places it
		// ahead of any tabs the superclass has already added.
		if (mode.isDPSection()) {
			insertTab(0, new TimerConfigTab(context, model));
		}
	}
	
	/**
	 * A tab for the task, the repetition mode, the interval or delay and the task input of a timer.
	 */
	private static class TimerConfigTab extends DOMDPSectionTab {
		
		/**
		 * The context and model are kept because the update methods read the model later and a new
		 * parameter editor model needs both.
		 */
		private final DOMUIContext context;
		private final DOMDPSectionModel model;
		private final DOMTreeSelectionField taskSelector;
		private final LNRadioButton repeatRadio = new LNRadioButton(UIText.DE("Aufgabe wiederholt ausf\u00fchren"));
		private final LNRadioButton delayRadio = new LNRadioButton(UIText.DE("Aufgabe einmal mit Verz\u00f6gerung ausf\u00fchren"));
		private final LNLabel delayLabel = LNLabel.createCaption(UIText.DE("Verz\u00f6gerung:"));
		private final LNLabel intervalLabel = LNLabel.createCaption(UIText.DE("Intervall:"));
		private final PanelNaturalFormattedNumberField numberField;
		private final SelectionField unitSelector;
		private final LNLabel inputLabel = LNLabel.createCaption(UIText.DE("Eingabe:"));
		private final ListEditor taskParameterEditor = new ListEditor();

		/**
		 * Creates a new {@code TimerConfigTab}.
		 * @param context The context.
		 * @param model The model.
		 */
		private TimerConfigTab(DOMUIContext context, DOMDPSectionModel model) {
			this.context = context;
			this.model = model;
			Script script = (Script) context.getCurrentDOMSection().getCurrentDOMRoot();
			// The tree is rooted at the script's task root, and the validator accepts an empty
			// selection but rejects any node that is not a TaskableElement.
			taskSelector = new DOMTreeSelectionField(model, "keyTask", 
					new DOMTreeSelectionField.AbstractValidator() {
				
				@Override
				public void validateSelection(TreeSelectionFieldTreePath selectionPath) throws SelectionException {
					// A null tree path stands for an empty selection, which is accepted.
					TreePath treePath = selectionPath.getTreePath();
					if (treePath == null) {
						return;
					}
					Object lastPathComponent = treePath.getLastPathComponent();
					if (!(lastPathComponent instanceof TaskableElement)) {
							throw new SelectionException(UIText.DE(
									"Bitte w\u00e4hlen Sie eine Aufgabe oder einen Aufgabenordner!"));
					}
				}
				
			}, script.getTaskRoot());
			
			// Both radio models share the key "keyRepetitive", one for true and one for false;
			// grouping them makes them exclusive, so the model value decides which one is
			// selected.
			repeatRadio.setModel(new PanelRadioButtonModel(model, "keyRepetitive", true));
			delayRadio.setModel(new PanelRadioButtonModel(model, "keyRepetitive", false));
			LNSwingUtilities.groupRadioButtons(repeatRadio, delayRadio);
						
			// The lower bound is 1 and the upper bound comes from the current unit, so
			// "keyTimerUnit" must already hold a TimerUnit here or unitMaxValue fails.
			numberField = new PanelNaturalFormattedNumberField(
					FormattedNumberField.WIDTH_SMALL_NUMBER_FIELD, 1., unitMaxValue());
			numberField.setModelAndKey(model, "keyNumber");
			PanelComboBoxModel unitModel = new PanelComboBoxModel(model, "keyTimerUnit");
			unitModel.setItemList(TimerElement.TimerUnit.values());
			unitSelector = new ListSelectionField(unitModel);
			unitSelector.activate();

			// Registered only after every field is assigned, because the handlers touch the
			// labels, the number field and the editor.
			model.getPropertyChangeFacade().addPropertyChangeListener("keyRepetitive", 
					e -> updateRepetitionVisibility());
			model.getPropertyChangeFacade().addPropertyChangeListener("keyTimerUnit", 
					e -> updateNumberLimit());
			// The editor only edits values for the task's fixed input parameters, so adding,
			// removing, moving and printing rows are switched off.
			taskParameterEditor.setAddAndRemoveAvailable(false);
			taskParameterEditor.setMoveAvailable(false);
			taskParameterEditor.setPrintAvailable(false);
			// Installs the editor model for the task already in the model, before the listener
			// below takes over on later changes.
			updateParameterEditor();
			model.getPropertyChangeFacade().addPropertyChangeListener("keyTask", e -> {
				updateParameterEditor();
				updateInputVisibility();
			});
			
			// Initial sync of limit and visibility, since the listeners fire only on later
			// changes.
			updateNumberLimit();
			updateRepetitionVisibility();
			updateInputVisibility();
			buildLayout();
		}
		
		@Override
		public Data getTabName() {
			return UIText.DE("Konfiguration");
		}

		@Override
		@NotNull
		public Symbol getSymbol() {
			return Symbol.NIL;
		}
		
		@Override
		protected Data getTooltip() {
			return Text.NIL;
		}
		
		@Override
		protected void kill() {
		}
		
		private void buildLayout() {
			FormLayout layout = FormLayout.createDefault(this);
			layout.add(0, 0, LNLabel.createCaption(UIText.DE("Aufgabe:")), FormAlignment.LABEL_WEST);
			layout.add(1, 0, 2, 1, taskSelector);
			layout.add(1, 1, 2, 1, repeatRadio);
			layout.add(1, 2, 2, 1, delayRadio);
			// The delay and interval captions share cell (0, 3); updateRepetitionVisibility keeps
			// exactly one of them visible.
			layout.add(0, 3, delayLabel, FormAlignment.LABEL_WEST);
			layout.add(0, 3, intervalLabel, FormAlignment.LABEL_WEST);
			layout.add(1, 3, numberField);
			layout.add(2, 3, unitSelector);
			layout.add(0, 4, inputLabel, FormAlignment.LABEL_WEST);
			layout.add(1, 4, 3, 1, taskParameterEditor);
			layout.setVerticalGapBefore(delayRadio, FormGap.MINOR_GAP);
			layout.setHideMode(FormLayout.HideMode.REMOVE_NOTHING);
		}
		
		private void updateRepetitionVisibility() {
			// The cast unboxes, so "keyRepetitive" must hold a Boolean; for true the interval
			// caption shows and the delay caption hides, for false the reverse.
			boolean repetitive = (Boolean) model.get("keyRepetitive");
			delayLabel.setVisible(!repetitive);
			intervalLabel.setVisible(repetitive);
		}
		
		/**
		 * Called whenever the unit changes, so the number field's maximum always follows the
		 * selected TimerUnit.
		 */
		private void updateNumberLimit() {
			numberField.setMaxValue(unitMaxValue());
		}
		
		private int unitMaxValue() {
			return ((TimerElement.TimerUnit)model.get("keyTimerUnit")).getMaxValue();
		}
		
		private void updateParameterEditor() {
			TaskableElement task = (TaskableElement) model.get("keyTask");
			// Falls back to an empty editor model when no task is chosen or the task has no input
			// parameters, so the typed model is built only for a task with inputs.
			if (task == null || task.getTaskParameterHandler().getInputParameter().isEmpty()) {
				taskParameterEditor.setModel(new EmptyListEditorModel());
			}
			else {
				taskParameterEditor.setModel(new TaskParameterSelectionListEditorModel(task, context, model, 
						"keyTaskParameterValueMap"));
			}
		}
		
		private void updateInputVisibility() {
			TaskableElement task = (TaskableElement) model.get("keyTask");
			// Uses the same test as updateParameterEditor, so the caption and editor are shown
			// exactly when a TaskParameterSelectionListEditorModel is installed.
			boolean showInput = task != null && !task.getTaskParameterHandler().getInputParameter().isEmpty(); 
			inputLabel.setVisible(showInput);
			taskParameterEditor.setVisible(showInput);
		}
	}
}
