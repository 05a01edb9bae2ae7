/*
 * Builds and wires the editing UI for a rule: a free-text if-condition area with a commit button,
 * plus two FormulaPanels for the plain condition and the then-condition, all inside a scroll pane
 * in a given container. The widgets read and write a DOMDPSectionModel through string keys such as
 * keyIfRuleText, keyIfThenCheckbox and keyIsRuleValid. initGUI must run before setUsable or
 * updateVisibility, because the labels and formula panels they touch are created in initGUI.
 * updateVisibility switches between the plain condition view and the if-then view according to
 * keyIfThenCheckbox.
 */
package com.calnolio.common.dom.taxonomy.sections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.taxonomy.elements.RuleElement;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.RuleManager;
import com.calnolio.common.dom.taxonomy.widgets.FormulaPanel;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.util.formula.cup.FormulaFormatter;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNButton;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNTextArea;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import org.jetbrains.annotations.Nullable;

public class RuleElementCreatorHelper {
	/**
	 * Sub-form panel that holds ruleTextArea and commitButton side by side; it is shown only in
	 * if-then mode.
	 */
	private final FormPanel ifConditionPanel = new FormPanel(UIText.DE("Wenn folgende Bedingung erfüllt ist:"), true);
	private final LNTextArea ruleTextArea = new LNTextArea();

	private final LNButton commitButton = LNButton.createToolbarButton(Text.NIL, Symbol.COMMIT_16,
			UIText.DE("Formel übernehmen"));

	private FormulaPanel conditionPanel;
	private FormulaPanel thenPanel;

	private LNLabel invalidLabel;
	private LNLabel validLabel;

	private final DOMDPSectionModel model;
	private final DOMUIContext context;
	private final RuleElement ruleElement;
	private final RuleManager ruleManager;
	/**
	 * May be null; it is only passed on to both FormulaPanels.
	 */
	@Nullable
	private final Integer rowIndex;

	/**
	 * When the text area loses focus, its text is reformatted and written to keyIfRuleText, so a
	 * typed condition reaches the model even if commit is never pressed.
	 */
	private final FocusAdapter focusListener = new FocusAdapter() {

		@Override
		public void focusLost(final FocusEvent focusEvent) {
			if (focusEvent.getSource() == ruleTextArea) {
				ruleTextArea.setText(FormulaFormatter.format(ruleTextArea.getText()));
				model.set("keyIfRuleText", ruleTextArea.getText());
			}
		}
	};

	/**
	 * The commit button formats and stores the text the same way as focusLost does.
	 */
	private final ActionListener actionListener = new ActionListener() {

		@Override
		public void actionPerformed(final ActionEvent e) {
			if (e.getSource() == commitButton) {
				ruleTextArea.setText(FormulaFormatter.format(ruleTextArea.getText()));
				model.set("keyIfRuleText", ruleTextArea.getText());
			}
		}
	};

	public RuleElementCreatorHelper(final DOMDPSectionModel model, final DOMUIContext context,
									@Nullable final RuleElement ruleElement, final RuleManager ruleManager, @Nullable final Integer rowIndex) {
		this.model = model;
		this.context = context;
		this.ruleElement = ruleElement;
		this.ruleManager = ruleManager;
		this.rowIndex = rowIndex;
	}

	/**
	 * The steps run in a fixed order: create the components, apply the checkbox visibility, lock
	 * everything in dialog mode, then lay out. rowCount lets an optional status label take row 0
	 * and pushes the three panels down by one row.
	 */
	public void initGUI(final Container parentContainer, final DOMGUIController.Mode mode) {
		final FormLayout outerLayout = FormLayout.createDefault(parentContainer);

		final InnerFormPanel innerFormPanel = new InnerFormPanel();
		innerFormPanel.setScrollableTracksViewPortWidth(false);
		final FormLayout innerLayout = FormLayout.createEmbeddedDefault(innerFormPanel);
		final LNScrollPane scrollPane = LNScrollPane.create(innerFormPanel);

		initComponents(mode, ruleElement);
		updateVisibility();

		if (mode.isDialog()) {
			makeReadOnly();
		}

		// Unboxing requires the model to hold a Boolean under keyIsRuleValid; a missing value
		// would throw NullPointerException here.
		final boolean ruleValid = (Boolean) model.get("keyIsRuleValid");

		int rowCount = 0;
		// Example: if each row is validated and getViolatedRows is empty, validLabel goes in row 0
		// and the panels in rows 1 to 3. If rows are violated, no label is shown. Without a rule
		// element or per-row validation, invalidLabel is shown only when ruleValid is false.
		// ruleManager is queried only when ruleElement is non-null.
		if (ruleElement != null && ruleElement.isValidateAgainstEachRow()) {
			if(ruleManager.getViolatedRows(ruleElement).isEmpty()) {
				innerLayout.add(0, rowCount++, validLabel);
			}
		} else {
			if (!ruleValid) {
				innerLayout.add(0, rowCount++, invalidLabel);
			}
		}
		innerLayout.add(0, rowCount++, ifConditionPanel);
		innerLayout.add(0, rowCount++, conditionPanel);
		innerLayout.add(0, rowCount++, thenPanel);

		// The scroll pane takes cell 0,0 and, through the fill settings, all spare space of the
		// parent.
		outerLayout.add(0, 0, scrollPane, FormLayout.BOTH_FILL);
		outerLayout.addColumnToFillIfSpaceAvailable(0);
		outerLayout.addRowToFillIfSpaceAvailable(0);
	}

	/**
	 * Works in opposite directions: a usable editor hides both status labels and shows the commit
	 * button, and a non-usable one does the reverse. The labels can only appear if initGUI added
	 * them to the layout.
	 */
	public void setUsable(boolean usable) {
		invalidLabel.setVisible(!usable);
		validLabel.setVisible(!usable);
		commitButton.setVisible(usable);
	}

	/**
	 * A null checkbox value leaves the current visibility as it is. True shows ifConditionPanel
	 * and thenPanel and hides conditionPanel; false shows conditionPanel only.
	 */
	void updateVisibility() {
		final Boolean checkboxSelected = (Boolean) model.get("keyIfThenCheckbox");
		if (checkboxSelected != null) {
			conditionPanel.setVisible(!checkboxSelected);
			ifConditionPanel.setVisible(checkboxSelected);
			thenPanel.setVisible(checkboxSelected);
		}
	}

	private void initComponents(final DOMGUIController.Mode mode, final RuleElement rule) {
		invalidLabel = new LNLabel(UIText.DE("Folgende Regel wird nicht eingehalten:"));
		invalidLabel.setForeground(LookAndFeel.COLOR_FOREGROUND_RED);
		validLabel = new LNLabel(UIText.DE("Folgende Regel wird für alle Zeilen eingehalten:"));
		validLabel.setForeground(LookAndFeel.COLOR_FOREGROUND_BLUE);

		// Rule text area
		ruleTextArea.setFakePreferredSize(false, false);
		ruleTextArea.setLineWrap(false);
		// Seeds the text area with the formatted model text; the value under keyIfRuleText must be
		// a String.
		ruleTextArea.setText(FormulaFormatter.format((String) model.get("keyIfRuleText")));
		ruleTextArea.addFocusListener(focusListener);

		// IfConditionPanel
		ifConditionPanel.setFormPanelType(FormPanel.FormPanelType.SUB_FORM_PANEL);
		ifConditionPanel.add(0, 0, ruleTextArea, FormAlignment.BOTH_FILL);
		ifConditionPanel.add(1, 0, commitButton, FormAlignment.NORTH);
		ifConditionPanel.addColToFillIfSpaceAvailable(0);

		commitButton.addActionListener(actionListener);

		// ConditionPanel
		conditionPanel = new FormulaPanel(context, model, UIText.DE("Bedingung:"), "keyMainRuleText",
				"keyRuleElements", mode, rule, rowIndex);
		// Both FormulaPanels are bound to the same keys, keyMainRuleText and keyRuleElements, so
		// they edit the same model data under different captions.
		thenPanel = new FormulaPanel(context, model, UIText.DE("Dann wird folgende Bedingung geprüft:"),
				"keyMainRuleText", "keyRuleElements", mode, rule, rowIndex);

		// Each toggle of the if-then checkbox reloads the text area from keyIfRuleText, replacing
		// any unsaved edits with the model value.
		model.getPropertyChangeFacade().addPropertyChangeListener("keyIfThenCheckbox",
			evt -> ruleTextArea.setText(FormulaFormatter.format((String) model.get("keyIfRuleText"))));
	}

	/**
	 * Used in dialog mode: all three panels and the text area are disabled and made non-usable,
	 * and the commit button is hidden.
	 */
	private void makeReadOnly() {
		ifConditionPanel.setEnabled(false);
		ifConditionPanel.setUsable(false);
		conditionPanel.setEnabled(false);
		conditionPanel.setUsable(false);
		thenPanel.setEnabled(false);
		thenPanel.setUsable(false);
		ruleTextArea.setUsable(false);
		ruleTextArea.setEditable(false);
		commitButton.setVisible(false);
	}
}
