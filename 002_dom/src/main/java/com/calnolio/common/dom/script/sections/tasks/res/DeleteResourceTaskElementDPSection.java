package com.calnolio.common.dom.script.sections.tasks.res;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.script.sections.CalnoLioRQLConnectionElementField;
import com.calnolio.common.dom.script.sections.pipeline.providers.ConnectionElementField;
import com.calnolio.common.dom.script.sections.tasks.AbstractDeleteElementConfigurationTab;
import com.calnolio.common.dom.script.sections.tasks.DefaultTaskElementDPSection;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.widgets.LNOptionPane;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

/**
 * A {@link DefaultDOMDPSection detail panel section} for a {@link DeleteResourceTaskElement
 * 'Delete resource' task element}.
 */
public class DeleteResourceTaskElementDPSection extends DefaultTaskElementDPSection {

	
	/**
	 * Creates a new {@link DeleteResourceTaskElementDPSection}.
	 * 
	 * @param context The context.  
	 * @param model The model.
	 * @param mode Whether the section is hosted in a detail panel or in a dialog. 
	 * @param options Any options defined for the UI.
	 */
	public DeleteResourceTaskElementDPSection(DOMUIContext context, DOMDPSectionModel model, DOMGUIController.Mode mode, 
			DOMGUIController.Options... options) {
		// The help ID is fixed here, unlike the timer sections, which receive theirs from the
		// caller.
		super(context, model, HelpID.create("ScriptDesigner.DeleteRQLResource"), mode, options);
		// The delete tab is only added when hosted in a detail panel; in a dialog the section
		// keeps only the tabs the superclass provides.
		if (mode.isDPSection()) {
			insertTab(0, new DeleteResourceTab(context, model));
		}
	}
	
	/**
	 * A concrete implementation of an {@link AbstractDeleteElementConfigurationTab}
	 * for creating a 'Delete resource' task.
	 */
	private static class DeleteResourceTab extends AbstractDeleteElementConfigurationTab {
		
		private CalnoLioRQLConnectionElementField connectionField;
		
		/**
		 * Creates a new {@link DeleteResourceTab}.
		 * 
		 * @param context The context.
		 * @param dpSectionModel The model.
		 */
		private DeleteResourceTab(DOMUIContext context, DOMDPSectionModel dpSectionModel) {
			super(context, dpSectionModel);
		}
		
		@Override
		protected void kill() {
		}
		
		@Override
		@NotNull
		protected UIText getListEditorLabel() {
			return UIText.DE("Ressource:");
		}
		
		@Override
		@NotNull
		protected UIText getListEditorColumnLabel() {
			return UIText.DE("Zu l\u00f6schende Ressourcen");
		}
		
		@Override
		protected ConnectionElementField getConnectionElementField() {
			// Created lazily and cached, so every call returns the same field bound to the
			// "connection" key instead of building a new one each time.
			if (connectionField == null) {
				connectionField = new CalnoLioRQLConnectionElementField(getContext(), getDpSectionModel(), 
					"connection");
			}
			return connectionField;
		}

		@Override
		@NotNull
		protected UIText getAddElementHyperlinkTitle() {
			return UIText.DE("Ressource hinzuf\u00fcgen");
		}

		@Override
		@NotNull
		protected UIText getSuppressErrorsCheckBoxTitle() {
			return UIText.DE("Fehlermeldung unterdr\u00fccken, wenn Ressource " 
					+ "nicht vorhanden ist");
		}
		
		@Override
		protected void doAddElementAction() {
		}
		
		/**
		 * Shown as an error dialog parented to this tab, with no title.
		 */
		@Override
		protected void showErrorMessage() {
			LNOptionPane.showErrorMessage(this, Text.NIL, 
					UIText.DE("Bitte w\u00e4hlen Sie die Quell-Verbindung!"));
		}
	}
}
