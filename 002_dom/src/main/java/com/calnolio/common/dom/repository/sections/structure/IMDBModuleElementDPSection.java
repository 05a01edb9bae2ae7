/*
 * Builds the detail panel for an IMDB module element, adding rows only in DP-section mode. It adds
 * an alias row, where a checkbox toggles the alias text field, and a schema field that accepts
 * IMDB schema elements under the nearest REST root folder. When the UI context supplies a preview
 * database handler, it adds create, delete and update links. Each link first checks the module
 * with isModuleValid; delete and update then ask for confirmation before calling the handler with
 * the module's element ID. Create and delete then refresh the links, so create shows only while
 * the handler reports the module as not created.
 */
package com.calnolio.common.dom.repository.sections.structure;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSection;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.repository.elements.root.IMDBModuleElement;
import com.calnolio.common.dom.repository.elements.root.IMDBSchemaElement;
import com.calnolio.common.dom.repository.elements.root.RepositoryRESTRootFolder;
import com.calnolio.common.dom.script.preview.PreviewDatabaseHandler;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.panelwidgets.PanelStringField;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

/**
 * Detail Panel Section for the {@link IMDBModuleElement}
 */
public class IMDBModuleElementDPSection extends DefaultDOMDPSection {

	/**
	 * Walks from the given node up through getParent, including the node itself. It returns the
	 * first RepositoryRESTRootFolder found, or throws IllegalStateException if the top is reached
	 * without one.
	 */
	private static RepositoryRESTRootFolder findRestRootFolder(final AbstractDOMNode currentNode) {
		AbstractDOMNode node = currentNode;
		while(node != null) {
			if (node instanceof RepositoryRESTRootFolder) {
				return (RepositoryRESTRootFolder)node;
			}
			node = node.getParent();
		}
		throw new IllegalStateException("no rest folder above '" + currentNode
				+ "' found");
	}

	/**
	 * The links are kept as fields so that refreshButtonVisibility can toggle them after each
	 * action.
	 */
	private final LNHyperlink createLink = new LNHyperlink(UIText.DE("Erzeugen"));
	private final LNHyperlink deleteLink = new LNHyperlink(UIText.DE("Löschen"));
	private final LNHyperlink updateLink = new LNHyperlink(UIText.DE("Aktualisieren"));

	/**
	 * Constructor.
	 *
	 * @param uiContext ui context
	 * @param model The DPSection model.
	 * @param mode The mode
	 * @param option Optional {@link com.calnolio.common.dom.base.detailpanel.DOMGUIController.Options}
	 */
	public IMDBModuleElementDPSection(
			final DOMUIContext uiContext, final DOMDPSectionModel model,
			final DOMGUIController.Mode mode,
			final DOMGUIController.Options... option) {
		super(uiContext, model, mode, option);
		// In other modes only the content from the superclass is shown.
		if (mode.isDPSection()) {
			addGeneralPanelRow(
					LNLabel.createCaption(UIText.DE("Alias:")),
					FormAlignment.LABEL_WEST,
					createAliasPanel(model),
					FormAlignment.HORIZONTAL_FILL);
			addGeneralPanelRow(
					LNLabel.createCaption(UIText.DE("IMDB-Schema:")),
					FormAlignment.LABEL_WEST,
					createSchemaSelectionField(model),
					FormAlignment.HORIZONTAL_FILL);
			PreviewDatabaseHandler previewDatabaseHandler = (PreviewDatabaseHandler)
					uiContext.getExternalParameter("previewDatabaseHandler");
			// The handler is optional; without it the project-module row and its links are never
			// added.
			if (previewDatabaseHandler != null) {

				addGeneralPanelRow(
						LNLabel.createCaption(UIText.DE("Projekt-IMDB-Modul:")),
						FormAlignment.LABEL_WEST,
						InnerFormPanel.createWithHorizontalEmbeddedDefault(
								createLink, deleteLink, updateLink),
						FormAlignment.WEST);
				createLink.addActionListener(e -> createModule());
				deleteLink.addActionListener(e -> deleteModule());
				updateLink.addActionListener(e -> updateModule());
				// Sets the initial link visibility from the handler's current state.
				refreshButtonVisibility(previewDatabaseHandler);

			}
		}

	}

	private DOMTreeSelectionField createSchemaSelectionField(final DOMDPSectionModel model) {
		// Binds the field to the "schemaElement" property; construction throws if no REST root
		// folder lies above the current node.
		return new DOMTreeSelectionField(
				findRestRootFolder(model.getCurrentNode()),
				model, "schemaElement",
				new DOMTreeSelectionField.AbstractValidator() {

					@Override
					public void validateSelection(final TreeSelectionFieldTreePath selection)
							throws SelectionException {
						Object selectedElement = selection.getTreePath().getLastPathComponent();
						if (!(selectedElement instanceof IMDBSchemaElement)) {
							throw new SelectionException(
									UIText.DE("Bitte wählen Sie ein IMDB-Schema-Element!"));
						}
					}
				}, true);
	}

	private InnerFormPanel createAliasPanel(final DOMDPSectionModel model) {
		PanelCheckBox checkBox = new PanelCheckBox(model, "aliasSelected");
		PanelStringField stringField = new PanelStringField(model, "alias");
		// The listener keeps the text field visible only while "aliasSelected" is true; the next
		// line sets the initial state, since the listener reacts only to later changes.
		model.getPropertyChangeFacade().addPropertyChangeListener("aliasSelected",
				e -> stringField.setVisible((Boolean)e.getNewValue()));
		stringField.setVisible((Boolean)model.get("aliasSelected"));
		InnerFormPanel panel = new InnerFormPanel();
		FormLayout layout = FormLayout.createEmbeddedDefault(panel);
		layout.add(0, 0, checkBox);
		layout.add(1, 0, stringField, FormAlignment.HORIZONTAL_FILL);
		layout.addColumnToFillIfSpaceAvailable(1);
		return panel;
	}

	private void refreshButtonVisibility(final PreviewDatabaseHandler previewDatabaseHandler) {
		// A module reported as created shows update and delete and hides create; one not created
		// shows only create.
		boolean created = previewDatabaseHandler
				.isCreated(getModuleElement().getElementID());
		createLink.setVisible(!created);
		updateLink.setVisible(created);
		deleteLink.setVisible(created);
	}

	private void updateModule() {
		PreviewDatabaseHandler previewDatabaseHandler = getPreviewHandler();
		// The checks run in this order, so the confirmation dialog appears only after a handler
		// exists and validation has passed. A false result from update shows no message here.
		if (previewDatabaseHandler == null || !isModuleValid() || !confirmUpdate()) {
			return;
		}
		boolean success = previewDatabaseHandler.update(
				getModuleElement().getElementID(),
				getModuleElement().getAlias());
		if (success) {
			LNOptionPane.showInformationMessage(
					getUiContext().getUiContainer(),
					Text.NIL,
					UIText.DE("Die Aktualisierung wurde erfolgreich durchgeführt!"));
		}
	}

	private void deleteModule() {
		PreviewDatabaseHandler previewDatabaseHandler = getPreviewHandler();
		if (previewDatabaseHandler == null || !isModuleValid() || !confirmDelete()) {
			return;
		}
		// Refreshing after delete brings the create link back if the handler now reports the
		// module as not created.
		previewDatabaseHandler.delete(getModuleElement().getElementID());
		refreshButtonVisibility(previewDatabaseHandler);
	}

	private void createModule() {
		PreviewDatabaseHandler previewDatabaseHandler = getPreviewHandler();
		// Create asks for no confirmation, only validation.
		if (!isModuleValid() || previewDatabaseHandler == null) {
			return;
		}
		previewDatabaseHandler.create(
				getModuleElement().getElementID(),
				getModuleElement().getAlias());
		refreshButtonVisibility(previewDatabaseHandler);
	}

	private PreviewDatabaseHandler getPreviewHandler() {
		// The handler is fetched again on each action instead of reusing the one seen in the
		// constructor.
		return (PreviewDatabaseHandler)
				getUiContext().getExternalParameter("previewDatabaseHandler");
	}

	private IMDBModuleElement getModuleElement() {
		// The current node is cast directly; a node of another type throws ClassCastException.
		return (IMDBModuleElement)
				getDPSectionModel().getCurrentNode();
	}

	private boolean confirmDelete() {
		return LNOptionPane.showYesNoDialog(
				getUiContext().getUiContainer(),
				Text.NIL,
				UIText.DE("Soll das Projekt-IMDB-Modul gelöscht werden?"));
	}

	private boolean confirmUpdate() {
		return LNOptionPane.showYesNoDialog(
				getUiContext().getUiContainer(),
				Text.NIL,
				UIText.DE("Soll das Projekt-IMDB-Modul aktualisiert werden?"));
	}

	private boolean isModuleValid() {
		// Only the first validation message is shown. Unsaved changes in the current DOM section
		// also block the action, so handler calls run only when the section has no pending edits.
		IMDBModuleElement moduleElement = getModuleElement();
		List<Data> messages = new ArrayList<>();
		moduleElement.validateNode(messages);
		if (!messages.isEmpty()) {
			LNOptionPane.showErrorMessage(
					getUiContext().getUiContainer(),
					Text.NIL,
					messages.get(0));
			return false;
		}
		if (getUiContext().getCurrentDOMSection().hasChanged()) {
			LNOptionPane.showErrorMessage(
					getUiContext().getUiContainer(),
					Text.NIL,
					UIText.DE("Bitte speichern Sie zuerst Ihre Änderungen!"));
			return false;
		}
		return true;
	}

}
