package com.calnolio.common.dom.script.sections.timer;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.common.dom.script.elements.Script;
import com.calnolio.common.dom.script.elements.timer.TimerElement;
import com.calnolio.common.dom.script.sections.tasks.DefaultTaskElementDPSection;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

/**
 * A {@link DefaultDOMDPSection detail panel section} for a {@link TimerControlElement Timer control task element}.
 */
public class TimerControlDPSection extends DefaultTaskElementDPSection {
	
	/**
	 * Creates a new {@link TimerControlDPSection}.
	 * 
	 * @param context The context.  
	 * @param model The model.
	 * @param mode Whether the section is hosted in a detail panel or in a dialog. 
	 * @param helpId The help ID.
	 * @param options Any options defined for the UI.
	 */
	public TimerControlDPSection(DOMUIContext context, DOMDPSectionModel model, DOMGUIController.Mode mode, HelpID helpId, 
			DOMGUIController.Options... options) {
		super(context, model, helpId, mode, options);
		if (mode.isDPSection()) {
			// Index 0 places the timer selection tab before the tabs inherited from the task
			// section.
			insertTab(0, new TimerSelectionTab(model, context));
		}
	}
	
	/**
	 * A tab which lets the user select which timer is controlled. 
	 */
	private static class TimerSelectionTab extends DOMDPSectionTab {
		
		private final DOMTreeSelectionField timerSelector;
		
		/**
		 * Creates a new TimerSelectionTab.
		 * @param model The model.
		 * @param context The context.
		 */
		private TimerSelectionTab(DOMDPSectionModel model, DOMUIContext context) {
			// Assumes the current DOM root is a Script; any other root type fails here with a
			// ClassCastException.
			Script script = (Script) context.getCurrentDOMSection().getCurrentDOMRoot();
			DOMTreeSelectionField.AbstractValidator validator = 
					new DOMTreeSelectionField.AbstractValidator() {
				@Override
				public void validateSelection(TreeSelectionFieldTreePath selectionPath) throws SelectionException {
					// An empty selection passes validation, so the timer may be left unset.
					if (selectionPath.getTreePath() == null) {
						return;
					}
					Object lastPathComponent = selectionPath.getTreePath().getLastPathComponent();
					// Only a TimerElement is accepted; selecting any other node, such as a folder
					// in the timer tree, is rejected with a message.
					if (!(lastPathComponent instanceof TimerElement)) {
						throw new SelectionException(UIText.DE("Bitte w\u00e4hlen Sie einen Timer aus!"));
					}
				}
			};
			// Offers only the script's timer subtree and writes the choice to "keyTimer".
			timerSelector = new DOMTreeSelectionField(model, "keyTimer", validator, 
					script.getTimerRootElement());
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
			add(0, 0, LNLabel.createCaption(UIText.DE("Timer:")), LABEL_WEST);
			add(1, 0, timerSelector);
		}
	}
}
