/*
 * Builds the detail panel for a task folder. In detail-panel mode it adds an activation checkbox
 * beside the type label and input and output parameter editors behind a "parametrisieren"
 * checkbox. It also adds a conditional execution panel whose variable and true/false choice are
 * shown only while conditional execution is enabled. That panel follows the
 * "hasConditionalExecution" model key. The parameter checkbox is not bound to the model: it starts
 * checked when either parameter list is non-empty, and unchecking it empties both lists.
 */
package com.calnolio.common.dom.script.sections.tasks;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMFolderDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.common.dom.dashboard.elements.AbstractUIRootNode;
import com.calnolio.common.dom.script.elements.properties.BooleanElementValidator;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.panelwidgets.PanelCheckBoxModel;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.button.LNCheckBox;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

public class TaskFolderElementDPSection extends DOMFolderDPSection {
	/**
	 * formPanel holds the conditional variable and operator rows. It and booleanElementField are
	 * assigned only in buildConditionalPanel, so both stay null outside detail-panel mode.
	 */
	private InnerFormPanel formPanel;
	private PanelCheckBox conditionalCheckBox = new PanelCheckBox(UIText.DE("Bedingte Ausführung"));
	private DOMTreeSelectionField booleanElementField;

	@SuppressWarnings({"OverridableMethodCallInConstructor"})
	public TaskFolderElementDPSection(DOMUIContext uiContext, DOMDPSectionModel dpSectionModel, DOMGUIController.Mode dpMode, DOMGUIController.Options... options) {
		super(uiContext, dpSectionModel, dpMode, options);

		// The parameter rows are added first and the conditional execution panel after them.
		if (dpMode.isDPSection()) {
			// add activation checkbox to section header
			PanelCheckBox activationCheckBox = new PanelCheckBox(UIText.DE("aktiviert"));
			// Bound straight to the "activated" key through setModelAndKey, with no extra
			// listener.
			activationCheckBox.setModelAndKey(dpSectionModel, "activated");
			addComponentNextToTypeLabel(activationCheckBox, FormAlignment.EAST);

			// add parameterisation panel
			buildParameterRows(uiContext, dpSectionModel);

			// add conditional execution panel
			buildConditionalPanel(dpSectionModel, uiContext);
		}
	}

	/**
	 * The guard matches the constructor: booleanElementField exists only in detail-panel mode, so
	 * in any other mode there is nothing to deactivate.
	 */
	public void kill() {
		super.kill();

		if (getMode().isDPSection()) {
			booleanElementField.deactivate();
		}
	}

	private void buildConditionalPanel(DOMDPSectionModel dpSectionModel, DOMUIContext uiContext) {
		// configure conditional checkbox
		PanelCheckBoxModel conditionalCheckBoxModel = new PanelCheckBoxModel(
			dpSectionModel,
			"hasConditionalExecution",
			Boolean.TRUE,
			Boolean.FALSE);
		conditionalCheckBox.setModel(conditionalCheckBoxModel);
		// A change to the flag from any source, not only from the checkbox, re-runs
		// updateFormVisibility.
		dpSectionModel.getPropertyChangeFacade().addPropertyChangeListener("hasConditionalExecution", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				updateFormVisibility();
			}
		});

		// boolean select
		PanelComboBoxModel executeOnTrue = new PanelComboBoxModel(dpSectionModel, "executeOnTrue");
		// Offers exactly two items, TRUE and FALSE, stored under "executeOnTrue".
		executeOnTrue.setItemList(new Boolean[]{Boolean.TRUE, Boolean.FALSE});
		ListSelectionField havingOperatorSelectField = new ListSelectionField(executeOnTrue);
		havingOperatorSelectField.activate();

		// boolean field
		AbstractUIRootNode uiRootNode = (AbstractUIRootNode) uiContext.getCurrentDOMSection().getCurrentDOMRoot();
		// BooleanElementValidator decides which variables can be chosen; the roots are the
		// variable folders of the current UI root node.
		booleanElementField = new DOMTreeSelectionField(dpSectionModel,
			"booleanElementForExecution",
			new BooleanElementValidator(), uiRootNode.getVariableRootFolderElements());

		// add components to form panel
		formPanel = new InnerFormPanel();
		FormLayout layout = FormLayout.createEmbeddedDefault(formPanel);
		layout.add(0, 0, LNLabel.createCaption(UIText.DE("Variable:")));
		layout.add(1, 0, booleanElementField);
		layout.add(0, 1, LNLabel.createCaption(UIText.DE("Ausführen, wenn:")));
		layout.add(1, 1, havingOperatorSelectField);

		InnerFormPanel threadGroupPanel = new InnerFormPanel();
		FormLayout threadGroupLayout = FormLayout.createEmbeddedDefault(threadGroupPanel);
		threadGroupLayout.add(0, 0, conditionalCheckBox, FormLayout.LABEL_WEST);
		// The checkbox and the form share one row, with the form beside the checkbox, so only the
		// form part hides.
		threadGroupLayout.add(1, 0, formPanel);

		addGeneralPanelRow(threadGroupPanel, FormAlignment.HORIZONTAL_FILL);

		// update form visibility
		updateFormVisibility();
	}

	/**
	 * Reads the checkbox rather than the model, and needs formPanel to be assigned; the call at
	 * the end of buildConditionalPanel sets the initial state once it is.
	 */
	private void updateFormVisibility() {
		boolean conditional = conditionalCheckBox.isSelected();
		formPanel.setVisible(conditional);
	}

	@SuppressWarnings({"unchecked"})
	private void buildParameterRows(DOMUIContext uiContext, DOMDPSectionModel dpSectionModel) {
		// The task counts as parameterised if either list has entries: one input and no outputs
		// gives true, both empty gives false.
		boolean parameterized = !((List) dpSectionModel.get("inputParameterList")).isEmpty()
			|| !((List) dpSectionModel.get("outputParameterList")).isEmpty();
		LNCheckBox activateParameterCheckBox = new LNCheckBox(UIText.DE("Aufgabe parametrisieren"));
		activateParameterCheckBox.setSelected(parameterized);
		addGeneralPanelRow(0, activateParameterCheckBox, FormAlignment.WEST);

		addParameterEditor(uiContext, dpSectionModel, activateParameterCheckBox, parameterized, UIText.DE("Eingabe:"), "inputParameterList");
		addParameterEditor(uiContext, dpSectionModel, activateParameterCheckBox, parameterized, UIText.DE("Ausgabe:"), "outputParameterList");
	}

	/**
	 * Adds one caption/editor row whose visibility follows the shared checkbox; the input and
	 * output rows each register their own listener on that checkbox.
	 */
	private void addParameterEditor(DOMUIContext uiContext, final DOMDPSectionModel dpSectionModel, final LNCheckBox activateParameterCheckBox, boolean parameterized, @NotNull Data caption, final String modelKey) {
		final LNLabel label = LNLabel.createCaption(caption);
		final ListEditor listEditor = new ListEditor();
		listEditor.setModel(new TaskParameterListEditorModel(uiContext, dpSectionModel, modelKey));
		addGeneralPanelRow(label, FormAlignment.LABEL_WEST, listEditor, FormAlignment.HORIZONTAL_FILL);

		setParameterRowVisible(label, listEditor, parameterized);

		activateParameterCheckBox.getPropertyChangeFacade().addPropertyChangeListener("property/selected", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				setParameterRowVisible(label, listEditor, activateParameterCheckBox.isSelected());

				// Unchecking clears this list in place and fires a change for its key so bound
				// views refresh. With two input parameters, both are removed, and checking again
				// does not restore them.
				if (!activateParameterCheckBox.isSelected()) {
					((List) dpSectionModel.get(modelKey)).clear();
					dpSectionModel.firePropertyChange(modelKey);
				}
			}
		});
	}

	private static void setParameterRowVisible(LNLabel label, ListEditor editor, boolean value) {
		label.setVisible(value);
		editor.setVisible(value);
	}
}
