/*
 * A Swing panel for editing a formula string kept under a property of a section model, with a list
 * of the formula's variables and, in dialog mode, a read-only evaluation of the current rule. Each
 * constructor ends in the private one, which picks the variable list model, loads the text, wires
 * commits on focus loss and on the apply button, builds the layout and then registers model
 * listeners. commitFormula formats the text, writes it back under the property and refreshes the
 * variable list. In dialog mode buildDisplayTexts reads values from the context's
 * "keyValueManager", parses the rule's main text and yields either a text with the variables
 * replaced by their values or, for a single numeric comparison, the two operands plus their
 * deviation. The listeners keep the text area, the variable list and the warning label in step
 * with the model.
 */
package com.calnolio.common.dom.taxonomy.widgets;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.common.dom.base.section.DOMNavigationPoint;
import com.calnolio.common.dom.taxonomy.VariableDelegate;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.RuleElement;
import com.calnolio.common.dom.taxonomy.elements.SelectableListElement;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.common.dom.taxonomy.elements.table.TableColumnElement;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCalculator;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.sections.conceptelement.ConceptElementFormulaListEditorModel;
import com.calnolio.common.dom.taxonomy.sections.conceptelement.FormulaVariableListEditorModel;
import com.calnolio.lisa.datawrapper.data.DecimalData;
import com.calnolio.lisa.datawrapper.data.FormulaDecimalData;
import com.calnolio.lisa.datawrapper.data.NumericData;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.util.formula.FormulaResultDataType;
import com.calnolio.lisa.util.formula.cup.DefaultFormulaContext;
import com.calnolio.lisa.util.formula.cup.FormulaFormatter;
import com.calnolio.lisa.util.formula.cup.FormulaParserProxy;
import com.calnolio.lisa.util.formula.cup.nodes.AbstractLogicalExpressionNode;
import com.calnolio.lisa.util.formula.cup.nodes.AbstractRelationalExpressionNode;
import com.calnolio.lisa.util.formula.cup.nodes.NotNode;
import com.calnolio.lisa.util.formula.cup.nodes.ParseTreeNode;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNButton;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNTextArea;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.combobox.TreeSelectionField;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellEditor;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.IconService;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.num.FormatableNumber;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.base_locale.BaseLocaleManager;

import org.eclipse.collections.impl.list.mutable.FastList;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 *
 * <code>FormulaPanel</code> is a panel which is used to edit a formula.
 */
public class FormulaPanel extends InnerFormPanel implements Usable {

	private static final long serialVersionUID = 840242535892507135L;

	/**
	 * Holds the formula text. It is loaded from the model at construction and by
	 * keyChangeListener, and written back by commitFormula on focus loss or on the apply button.
	 */
	private final LNTextArea formulaArea = new LNTextArea();
	private final DOMUIContext uiContext;
	private final DOMDPSectionModel sectionModel;
	/**
	 * Decides whether the evaluation panels or the warning label are built, and whether the
	 * listeners repaint the variable list and refresh the warning.
	 */
	private final DOMGUIController.Mode mode;

	private final ListEditor variableList = new ListEditor();
	/**
	 * Either a ConceptElementFormulaListEditorModel or a FormulaVariableListEditorModel, chosen by
	 * verifyVariables. It is refreshed by updateColumnList after each commit and by
	 * fireModelChanged on a "keyFieldType" change.
	 */
	private final FormulaVariableListEditorModel variableListModel;
	/**
	 * Hidden whenever setUsable(false) is called.
	 */
	private final LNButton applyButton = LNButton
			.createToolbarButton(Text.NIL, Symbol.COMMIT_16, UIText.DE("Formel übernehmen"));

	private final UIText title;
	/**
	 * Model key that holds the formula text. It is read at construction and by keyChangeListener,
	 * and written by commitFormula.
	 */
	private final String propertyName;
	private final LNLabel warningLabel = LNLabel.createEmptyText();
	/**
	 * Null when the second or third public constructor is used. buildLayout then never replaces
	 * the evaluation with "-".
	 */
	private final RuleElement ruleElement;

	/**
	 * Null means no table row. It selects row-specific value keys and is passed to each navigation
	 * point the variable list opens.
	 */
	@Nullable
	private final Integer rowIndex;

	private boolean usable = true;



    /**
     * Creates a new <code>FormulaPanel</code>.
     *
     * @param uiContext The <code>DOMUIContext</code> for this editor.
     * @param sectionModel The <code>DOMDPSectionModel</code> for this editor.
     * @param mode the mode of this formula panel
     */
	public FormulaPanel(DOMUIContext uiContext, DOMDPSectionModel sectionModel, @NotNull UIText title, String propertyName, String cachePropertyName, DOMGUIController.Mode mode, RuleElement ruleElement, @Nullable Integer rowIndex) {
        // Passes no relevant nodes and a field editor bound to no variable delegate.
        // verifyVariables is false, so the variable list gets a FormulaVariableListEditorModel
        // that receives the rule element and row index.
        this(uiContext, sectionModel, title, propertyName, cachePropertyName, Collections.emptyList(), mode, createFieldEditor(uiContext, null), false, ruleElement, rowIndex);
    }

    /**
     * Creates a new <code>FormulaPanel</code>.
     *
     * @param uiContext The <code>DOMUIContext</code> for this editor.
     * @param sectionModel The <code>DOMDPSectionModel</code> for this editor.
     * @param mode the mode of this formula panel
     */
	public FormulaPanel(DOMUIContext uiContext, DOMDPSectionModel sectionModel, @NotNull UIText title, String propertyName, String cachePropertyName, DOMGUIController.Mode mode, TreeSelectionField fieldEditor) {
        // Uses the caller's field editor and passes no rule element and no row. Values are then
        // looked up with non-row keys, and the "-" placeholder never appears.
        this(uiContext, sectionModel, title, propertyName, cachePropertyName, Collections.emptyList(), mode, fieldEditor, false, null, null);
    }

	/**
	 * Creates a new <code>FormulaPanel</code>.
	 *
	 * @param uiContext DOMUIContext for this editor.
	 * @param sectionModel DOMDPSectionModel for this editor.
	 * @param cachePropertyName the cache property name
     * @param mode the mode of this formula panel
	 */
	public FormulaPanel(DOMUIContext uiContext, DOMDPSectionModel sectionModel, @NotNull UIText title, String propertyName, String cachePropertyName, List<DimensionElement> relevantNodes, DOMGUIController.Mode mode) {
        // verifyVariables is true, so the variables are shown by a
        // ConceptElementFormulaListEditorModel limited to the given dimension elements. No rule
        // element or row is passed.
        this(uiContext, sectionModel, title, propertyName, cachePropertyName, relevantNodes, mode, createFieldEditor(uiContext, null), true, null, null);
    }

	/**
	 * The fields are assigned before buildLayout, because buildLayout and buildDisplayTexts read
	 * mode, ruleElement, rowIndex and sectionModel. The listener fields are instance initializers,
	 * which run right after super(), so they are set when registerListeners runs at the end.
	 */
	private FormulaPanel(DOMUIContext uiContext, DOMDPSectionModel sectionModel, @NotNull UIText title, String propertyName, String cachePropertyName, List<DimensionElement> relevantNodes, DOMGUIController.Mode mode, LNCellEditor fieldEditor, boolean verifyVariables, RuleElement ruleElement, @Nullable Integer rowIndex) {
		super();
		this.uiContext = uiContext;
		this.title = title;
		this.sectionModel = sectionModel;
		this.mode = mode;
		this.propertyName = propertyName;
        this.ruleElement = ruleElement;
		this.formulaArea.setLineWrap(false);
		this.formulaArea.setFakePreferredSize(false, false);
		this.rowIndex = rowIndex;

		// This flag is the only thing that makes the two model classes differ. Only the
		// non-verifying model receives ruleElement and rowIndex.
		if (verifyVariables) {
            this.variableListModel = new ConceptElementFormulaListEditorModel(sectionModel, cachePropertyName, relevantNodes, fieldEditor, uiContext, mode.isDialog());
        } else {
		    this.variableListModel = new FormulaVariableListEditorModel(sectionModel, cachePropertyName, relevantNodes, fieldEditor, uiContext, mode.isDialog(), ruleElement, rowIndex);
        }

		this.variableList.setModel(variableListModel);
		this.variableList.setAddAndRemoveAvailable(false);
		this.variableList.setPrintAvailable(false);
		this.variableList.setMoveAvailable(false);
		// Hyperlinks in the variable list carry a node UUID as text. Navigation goes to that node
		// and keeps this panel's row index.
		this.variableList.setHyperlinkHandler(hLink -> {
			UUID uuid = UUID.fromString(hLink);
			uiContext.navigateTo(new DOMNavigationPoint(uuid, uiContext, false, 0, this.rowIndex));
		});
		// The model property must hold a String (or null), otherwise this cast fails.
		this.formulaArea.setText((String) sectionModel.get(propertyName));

		// Leaving the text area commits the formula, so no button press is needed to save an edit.
		final FocusLostHandler focusHandler = new FocusLostHandler();
		this.formulaArea.addFocusListener(focusHandler);
		// The button commits first and then moves focus out of the text area.
		this.applyButton.addActionListener(anActionEvent -> {
			commitFormula();
			formulaArea.transferFocus();
		});

		buildLayout();
		registerListeners(sectionModel, propertyName, cachePropertyName);
	}

	/**
	 * Returns an empty list when the context has no "keyValueManager", otherwise one or two texts.
	 * It casts the current node to RuleElement, so it only works while a rule is shown. The rule's
	 * variables are placed in an empty formula context, so the parse tree can be typed and
	 * evaluated against the current document values.
	 */
	private List<String> buildDisplayTexts(DOMDPSectionModel model) {
		final InstanceDocumentValueManager keyValueManager = (InstanceDocumentValueManager) uiContext.getProperty("keyValueManager");
		List<String> dependentDispayTextList = new ArrayList<>();
        if (keyValueManager != null) {
			final DefaultFormulaContext emptyFormulaContext = DefaultFormulaContext.createEmptyContext();
			String translation = ((RuleElement)model.getCurrentNode()).getMainRuleText();
			// With a row index, the variable values come from that row of their tables.
			if (rowIndex != null) {
				translation = ((RuleElement)model.getCurrentNode()).getMainRuleText();
				InstanceDocumentCalculator.fillContextWithTranslationVariableMap(keyValueManager, emptyFormulaContext, ((RuleElement) model.getCurrentNode()).getVariableDelegates(), rowIndex);
			} else {
				InstanceDocumentCalculator.fillContextWithTranslationVariableMap(keyValueManager, emptyFormulaContext, ((RuleElement) model.getCurrentNode()).getVariableDelegates());
			}

			// Build dependent display texts
			ParseTreeNode parsedTranslation = FormulaParserProxy.parseSelection(translation);
			// Any NOT or logical operator anywhere in the tree yields just the substituted text.
			// Only a single plain comparison gets the operand and deviation readout.
			if (containsLogical(parsedTranslation)) {
				dependentDispayTextList.add(substituteVariables(model, keyValueManager, translation));
			} else if (parsedTranslation instanceof AbstractRelationalExpressionNode && parsedTranslation.getLeftNode().getDataType(emptyFormulaContext) == FormulaResultDataType.DECIMAL && parsedTranslation.getRightNode().getDataType(emptyFormulaContext) == FormulaResultDataType.DECIMAL && parsedTranslation.getLeftNode().getResult(emptyFormulaContext) != null && parsedTranslation.getRightNode().getResult(emptyFormulaContext) != null) {
				final DataFormatContext fmtContext = BaseLocaleManager.getDataFormatContext();
				final int evalDecimals;
				final int refDecimals;
				final int diffDecimals;
				final long evalValue;
				final long refValue;
				final long diffValue;
				// When exactly one side is a FormulaDecimalData, the other is rebuilt as one with
				// type (18, its own decimals) from its double value. For example, a DecimalData
				// 12.5 with 1 decimal becomes a FormulaDecimalData of type (18, 1), so both
				// operands have the same class before addAligned.
				if (parsedTranslation.getLeftNode().getResult(emptyFormulaContext) instanceof FormulaDecimalData) {
					final FormulaDecimalData leftNum = (FormulaDecimalData) parsedTranslation.getLeftNode().getResult(emptyFormulaContext);
					final FormulaDecimalData rightNum;
					if (parsedTranslation.getRightNode().getResult(emptyFormulaContext) instanceof  FormulaDecimalData) {
						rightNum = (FormulaDecimalData) parsedTranslation.getRightNode().getResult(emptyFormulaContext);
					} else {
						final FormulaDecimalData.Type fmtType = FormulaDecimalData.Type.get(18, ((DecimalData)parsedTranslation.getRightNode().getResult(emptyFormulaContext)).getDataType().getDecimals());
						rightNum = FormulaDecimalData.valueOf(fmtType, ((DecimalData)parsedTranslation.getRightNode().getResult(emptyFormulaContext)).doubleValue());
					}
					// Each long value is later paired with its own decimal count in
					// FormatableNumber.valueOf. The deviation's decimals are read from its result
					// rather than taken from either operand.
					evalDecimals = leftNum.getDataType().getDecimals();
					refDecimals = rightNum.getDataType().getDecimals();
					evalValue = leftNum.longValue();
					refValue = rightNum.longValue();
					final FormulaDecimalData diffNum = (FormulaDecimalData)addAligned(evalDecimals, refDecimals, leftNum, rightNum);
					diffDecimals = diffNum.getDataType().getDecimals();
					diffValue = diffNum.longValue();
				} else if (parsedTranslation.getRightNode().getResult(emptyFormulaContext) instanceof FormulaDecimalData) {
					final FormulaDecimalData rightNum = (FormulaDecimalData) parsedTranslation.getRightNode().getResult(emptyFormulaContext);
					final FormulaDecimalData.Type fmtType = FormulaDecimalData.Type.get(18, ((DecimalData)parsedTranslation.getLeftNode().getResult(emptyFormulaContext)).getDataType().getDecimals());
					final FormulaDecimalData leftNum = FormulaDecimalData.valueOf(fmtType, ((DecimalData)parsedTranslation.getLeftNode().getResult(emptyFormulaContext)).doubleValue());
					evalDecimals = leftNum.getDataType().getDecimals();
					refDecimals = rightNum.getDataType().getDecimals();
					evalValue = leftNum.longValue();
					refValue = rightNum.longValue();
					final FormulaDecimalData diffNum = (FormulaDecimalData)addAligned(evalDecimals, refDecimals, leftNum, rightNum);
					diffDecimals = diffNum.getDataType().getDecimals();
					diffValue = diffNum.longValue();
				} else {
					final DecimalData leftNum = (DecimalData) parsedTranslation.getLeftNode().getResult(emptyFormulaContext);
					final DecimalData rightNum = (DecimalData) parsedTranslation.getRightNode().getResult(emptyFormulaContext);
					evalDecimals = leftNum.getDataType().getDecimals();
					refDecimals =rightNum.getDataType().getDecimals();
					evalValue = leftNum.longValue();
					refValue = rightNum.longValue();
					final DecimalData diffNum = (DecimalData)addAligned(evalDecimals, refDecimals, leftNum, rightNum);
					diffDecimals = diffNum.getDataType().getDecimals();
					diffValue = diffNum.longValue();
				}
				addFormattedComparison(dependentDispayTextList, (AbstractRelationalExpressionNode) parsedTranslation, fmtContext, evalDecimals, refDecimals, diffDecimals, evalValue, refValue, diffValue);
			} else {
				dependentDispayTextList.add(substituteVariables(model, keyValueManager, translation));
			}

        }
        return dependentDispayTextList;
    }

	/**
	 * Combines the left operand with rightNum.invert(), and buildLayout shows the result as the
	 * deviation. The receiver of add is the operand with more decimals, or the left one on a tie.
	 * For example, 2 left decimals and 3 right decimals call rightNum.invert().add(leftNum).
	 */
	private NumericData addAligned(int evalDecimals, int refDecimals, NumericData leftNum, NumericData rightNum) {
		if (evalDecimals >= refDecimals) {
			return leftNum.add(rightNum.invert());
		} else {
			return rightNum.invert().add(leftNum);
		}
	}

	/**
	 * Appends two entries in the order buildLayout reads them. The first is the formatted left
	 * operand, the operator text and the formatted right operand, joined with no added spaces; the
	 * second is the formatted deviation. All numbers use the locale format context.
	 */
	private void addFormattedComparison(List<String> dependentDispayTextList, AbstractRelationalExpressionNode parsedTranslation, DataFormatContext fmtContext, int evalDecimals, int refDecimals, int diffDecimals, long evalValue, long refValue, long diffValue) {
		final Text evalNum = fmtContext.format(FormatableNumber.valueOf(evalValue, evalDecimals));
		final Text refNum = fmtContext.format(FormatableNumber.valueOf(refValue, refDecimals));
		dependentDispayTextList.add(evalNum + parsedTranslation.getLogicOperator() + refNum);
		dependentDispayTextList.add(fmtContext.format(FormatableNumber.valueOf(diffValue, diffDecimals)).stringValue());
	}

	/**
	 * Each variable name is replaced as a whole word using replaceAll. The name and the value are
	 * both quoted, so characters such as '$' or '\' are matched and inserted literally.
	 */
	private String substituteVariables(DOMDPSectionModel model, InstanceDocumentValueManager keyValueManager, String result) {
		String value = "";
		for (VariableDelegate vd : ((RuleElement)model.getCurrentNode()).getVariableDelegates()) {
			AbstractDOMNode node = (AbstractDOMNode) vd.getDelegateNode();
			if (node instanceof ConceptElement || node instanceof TableColumnElement) {
				if (node instanceof ConceptElement) {
					value = keyValueManager.read().getStringCalculationValue(InstanceDocumentValueManager.createFieldKey((ConceptElement) node, new FastList<>(vd.getDimensionElementElementMap().values().stream().map(DOMNode::getUUID).collect(Collectors.toList()))));
				} else {
					if (rowIndex != null) {
						value = keyValueManager.read().getStringCalculationValue(InstanceDocumentValueManager.createTableKey(((TableColumnElement) node).getParentTable(), (TableColumnElement) node, rowIndex));
					}
					else {
						value = keyValueManager.read().getStringCalculationValue(InstanceDocumentValueManager.createTableKey(((TableColumnElement) node).getParentTable(), (TableColumnElement) node));
					}
				}
			} else if (node instanceof SelectableListElement) {
				value = node.getElementName(node.getDOMRootNode().getSelectedLanguage().getID(), "label");
			}
			// A blank value becomes the two-character literal "" so the expression keeps an
			// operand in that place.
			value = value.trim().isEmpty() ? "\"\"" : value;
			// Word boundaries keep a variable from matching inside a longer name. With a = 5, the
			// text "a + ab" becomes "5 + ab".
			result = result.replaceAll("\\b" + Pattern.quote(vd.getVariableName()) + "\\b", Matcher.quoteReplacement(value));
		}
		return result;
	}

	/**
	 * Searches the tree depth-first through left and right children only. A null node ends that
	 * branch with false.
	 */
	private boolean containsLogical(ParseTreeNode translationNode) {
		if (translationNode == null) {
			return false;
		}
		if (translationNode instanceof NotNode || translationNode instanceof AbstractLogicalExpressionNode) {
			return true;
		}
		return containsLogical(translationNode.getLeftNode()) || containsLogical(translationNode.getRightNode());
	}

	/**
	 * Sets whether this panel is currently usable.
	 *
	 * @param usable <code>true</code>, if this panel is usable.
	 */
	@Override
	public void setUsable(boolean usable) {
		this.usable = usable;
		applyButton.setVisible(usable);
		LNSwingUtilities.updateUsability(this, null, this.usable);
	}

	/**
	 * Returns whether this panel is currently usable.
	 *
	 * @return <code>true</code>, if this panel is usable, otherwise <code>false</code>
	 */
	@Override
	public boolean isUsable() {
		return this.usable;
	}

	/**
	 * Builds the GUI elements.
	 */
	private void buildLayout() {
		final VerticalFormFlowLayout layout = VerticalFormFlowLayout.createEmbeddedDefault(this);
		final FormPanel formulaPanel = new FormPanel(title, true);
		formulaPanel.setFormPanelType(FormPanel.FormPanelType.SUB_FORM_PANEL);
		formulaPanel.add(0, 0, formulaArea, FormAlignment.BOTH_FILL);
		formulaPanel.add(1, 0, applyButton, FormAlignment.NORTH);
		formulaPanel.addColToFillIfSpaceAvailable(0);
		formulaPanel.setColToCrunchIfNecessary(0, 25);
		layout.addRow(formulaPanel);

		// buildDisplayTexts runs only here, so the evaluation readout is fixed when the panel is
		// built and no listener refreshes it.
		if (mode.isDialog()) {
			final List<String> dependentDisplayTexts = buildDisplayTexts(this.sectionModel);
			final LNTextArea translation = new LNTextArea();
			translation.setLineWrap(false);
			translation.setFakePreferredSize(false, false);
			assert dependentDisplayTexts.size() >= 1;
			// Rules validated against each row show no evaluation when no row index is known
			final boolean validateRowsIndependently = ruleElement != null && ruleElement.isValidateAgainstEachRow() && rowIndex == null;
			if (validateRowsIndependently) {
				translation.setText("-");
			} else {
				translation.setText(dependentDisplayTexts.get(0));
			}
			final FormPanel translationPanel = new FormPanel(UIText.DE("Auswertung (DE:Evaluation)"), true);
			translationPanel.setFormPanelType(FormPanel.FormPanelType.SUB_FORM_PANEL);
			translationPanel.add(0, 2, translation, FormAlignment.BOTH_FILL);
			translationPanel.addColToFillIfSpaceAvailable(0);
			translationPanel.setColToCrunchIfNecessary(0, 20);
			translationPanel.setEnabled(false);
			translationPanel.setUsable(false);
			layout.addRow(translationPanel);
			// A second non-empty entry exists only after the numeric comparison branch, so the
			// deviation section appears only for a plain decimal comparison.
			if (dependentDisplayTexts.size() > 1 && !(dependentDisplayTexts.get(1).isEmpty())) {
				final LNTextArea dependentTranslationArea = new LNTextArea();
				dependentTranslationArea.setLineWrap(false);
				dependentTranslationArea.setFakePreferredSize(false, false);
				if (validateRowsIndependently) {
					dependentTranslationArea.setText("-");
				} else {
					dependentTranslationArea.setText(dependentDisplayTexts.get(1));
				}
				final FormPanel dependentTranslationPanel = new FormPanel(UIText.DE("Abweichung"), true);
				dependentTranslationPanel.setFormPanelType(FormPanel.FormPanelType.SUB_FORM_PANEL);
				dependentTranslationPanel.add(0, 3, dependentTranslationArea, FormAlignment.BOTH_FILL);
				dependentTranslationPanel.addColToFillIfSpaceAvailable(0);
				dependentTranslationPanel.setColToCrunchIfNecessary(0, 20);
				dependentTranslationPanel.setEnabled(false);
				dependentTranslationPanel.setUsable(false);
				layout.addRow(dependentTranslationPanel);
			}
		}

		final FormPanel formulaVariablePanel = new FormPanel(UIText.DE("Variablen:"), true);
		formulaVariablePanel.setFormPanelType(FormPanel.FormPanelType.SUB_FORM_PANEL);
		formulaVariablePanel.add(0, 0, variableList);
		layout.addRow(formulaVariablePanel);

		// Dialogs get no warning row. updateWarning also checks the mode, so the label would stay
		// hidden there anyway.
		if (!mode.isDialog()) {
			warningLabel.setIcon(IconService.get().createIcon(Symbol.WARNING_16));
			layout.addRow(warningLabel);
			updateWarning();
		}
	}

	/**
	 * The label shows the current node's warning message and is visible only outside dialog mode
	 * when that message is not NIL.
	 */
	private void updateWarning() {
		final Data warningMessage = sectionModel.getCurrentNode().getWarningMessage();
		warningLabel.setText(warningMessage);
		warningLabel.setVisible(!mode.isDialog() && !warningMessage.isNIL());
	}

	/**
	 * Creates a <code>LNCellEditor</code> which can select a
	 * ConceptElement, a SelectableListElement or a TableColumnElement
	 */
	private static LNCellEditor createFieldEditor(DOMUIContext uiContext, VariableDelegate variableDelegate) {
		final Taxonomy root = (Taxonomy) uiContext.getCurrentDOMSection()
				.getCurrentDOMRoot();

		DOMTreeSelectionField.AbstractValidator validator = new DOMTreeSelectionField.AbstractValidator() {
			@Override
			public void validateSelection(TreeSelectionFieldTreePath path) throws SelectionException {
				if (!path.isEmpty()) {
					if (path.getTreePath() != null) {
						if (path.getTreePath().getLastPathComponent() instanceof ConceptElement) {
							return;
						} else if (path.getTreePath().getLastPathComponent() instanceof SelectableListElement) {
							return;
						} else if (path.getTreePath().getLastPathComponent() instanceof TableColumnElement) {
							return;
						}
					}
					throw new SelectionException(UIText.DE(
						"Bitte wählen Sie ein Feld, ein Auswahlelement oder eine Tabellenspalte!"));
				}
			}
		};

		// The selection tree is built from the current taxonomy's UI root and enum root.
		return new FormulaVariableTreeSelectionField(false, variableDelegate, validator, root.getRootElementUI(), root.getEnumRootElement());
	}

	/**
	 * "keyFieldType" gets both keyChangeListener and modelChangeListener. A field type change
	 * therefore reloads the text, refreshes the variable list model and updates the warning.
	 */
	private void registerListeners(DOMDPSectionModel sectionModel, String propertyName, String cachePropertyName) {
        sectionModel.getPropertyChangeFacade().addPropertyChangeListener(propertyName, keyChangeListener);
        sectionModel.getPropertyChangeFacade().addPropertyChangeListener("keyFieldType", keyChangeListener);
		sectionModel.getPropertyChangeFacade().addPropertyChangeListener(cachePropertyName, cacheChangeListener);
		sectionModel.getPropertyChangeFacade().addPropertyChangeListener("keyFieldType", modelChangeListener);
	}

	/**
	 * Transfers the content of the text area into the node.
	 */
	private void commitFormula() {
		// The text is formatted in place before it is stored, so the area and the model hold the
		// same formatted string. If the facade reports the set as a change, keyChangeListener
		// reloads that same text.
		formulaArea.setText(FormulaFormatter.format(formulaArea.getText()));
		sectionModel.set(propertyName, formulaArea.getText());
		variableListModel.updateColumnList();
	}

	/**
	 * Fires on "keyFieldType". The model is always notified, but repaint and warning refresh
	 * happen only in DP section mode.
	 */
	private final PropertyChangeListener modelChangeListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent anEvent) {
			variableListModel.fireModelChanged();
			if (mode.isDPSection()) {
				LNSwingUtilities.validateAndRepaint(variableList);
				updateWarning();
			}
		}
	};

	/**
	 * Fires on the cache property. It always clears the value manager's dimension cache for
	 * relevant nodes, reading "keyValueManager" from the context on each event.
	 */
	private final PropertyChangeListener cacheChangeListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent event) {
			if (mode.isDPSection()) {
				LNSwingUtilities.validateAndRepaint(variableList);
				updateWarning();
			}
			InstanceDocumentValueManager keyValueManager = (InstanceDocumentValueManager) uiContext.getProperty("keyValueManager");
			keyValueManager.clearRelevantNodeUUIDsFromDimensionCache();
		}
	};

	/**
	 * Replaces the area's content with the model value, so text typed but not yet committed is
	 * lost when the property or field type changes.
	 */
	private final PropertyChangeListener keyChangeListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent anEvent) {
			formulaArea.setText((String) sectionModel.get(propertyName));
			updateWarning();
		}
	};

	/**
	 * Commits on every focus loss, even when the text is unchanged.
	 */
	private final class FocusLostHandler extends FocusAdapter {
		@Override
		public void focusLost(FocusEvent anEvent) {
			commitFormula();
		}
	}

}
