/*
 * Stores a taxonomy rule as a tree node: a main formula held in a FormulaContainer, an optional IF
 * text with an IF-THEN flag, an activation flag and an instance document configuration, all read
 * from and written back to one XML element. Edits arrive through the nested EditController, which
 * maps property keys to operation singletons. The setters store the value, call nodeChanged and
 * return the keys they changed, or an empty list when nothing changed. The rule listens to the
 * nodes its formula refers to and schedules its own validation when one changes or is removed.
 */
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.taxonomy.VariableDelegate;
import com.calnolio.common.dom.taxonomy.elements.container.FormulaContainer;
import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCalculator;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.sections.RuleElementDPSection;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.util.Resources;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.identifier.OID;
import ln.base_data.other.Symbol;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

/**
 * A rule of a taxonomy: a condition over the values of an instance document that must hold, or, as
 * an IF-THEN rule, must hold whenever the IF condition holds. The condition is a formula whose
 * variables stand for concepts and table columns; a variable of a column taken "je Zeile" makes the
 * rule be checked for every row of the table. Rules can be switched off and can be limited to some
 * instance documents.
 */
public class RuleElement extends AbstractLNTaxNode implements FormulaContainerHolder, InstanceDocumentConfigurationHolder, DeactivatableElement, DOMNodeListener {

	private static final long serialVersionUID = 4893265812270361893L;

	/**
	 * The same symbol serves as the active icon, the base of the greyed-out icon for a
	 * switched-off rule, and the icon of new rules.
	 */
	private static final Symbol RULE_SYMBOL = Symbol.OK_16;

	/**
	 * Package-private configuration used to create new rules, giving them the type name and the
	 * rule symbol.
	 */
	static final DOMUserActions.NewNodeConfiguration<RuleElement> ruleConfiguration =
		new DOMUserActions.NewNodeConfiguration<>(RuleElement.class, UIText.DE("Regel"), RULE_SYMBOL);

	/**
	 * Created per rule because it is bound to this instance; the operations it dispatches to are
	 * shared singletons that receive the node as an argument.
	 */
	private final EditController editController = new EditController(this);
	/** the main condition and its variables */
	private FormulaContainer formulaContainer;
	private String ifRuleText = "";
	private boolean ifThenRule = false;
	private boolean activated = true;
	/**
	 * The default configuration is kept when the XML has no InstanceDocumentConfiguration child,
	 * so rules stored without one start with a fresh configuration.
	 */
	private InstanceDocumentConfiguration instanceDocumentConfiguration = new InstanceDocumentConfiguration();

	public RuleElement() {
		formulaContainer = new FormulaContainer(this);
	}

	public RuleElement(DOMImportExportHandler importExportHandler, LNElement element) {
		super(importExportHandler, element);
		formulaContainer = new FormulaContainer(this, importExportHandler, element);
		// Attribute names here must match those written in doFillXMLElement; the defaults (empty
		// IF text, no IF-THEN, activated) apply to elements that lack an attribute.
		ifRuleText = XMLUtil.getString(element, "ifRuleText", "");
		ifThenRule = XMLUtil.getBoolean(element, "isIfThenRule", false);
		activated = XMLUtil.getBoolean(element, "activated", true);
		LNElement configurationElement = element.getChild("InstanceDocumentConfiguration");
		if (configurationElement != null) {
			instanceDocumentConfiguration = new InstanceDocumentConfiguration(configurationElement);
		}
	}

	// ------------------------------------------------------------------------------------------------
	// node basics

	@NotNull
	@Override
	public Data getTypeName() {
		return UIText.DE("Regel");
	}

	@NotNull
	@Override
	public Symbol getSymbol() {
		// A switched-off rule shows a disabled variant of the rule symbol and, through
		// getRowFormatID, a grey row, so deactivation is visible in the tree.
		return activated ? RULE_SYMBOL : Symbol.createDisabledSymbol(RULE_SYMBOL);
	}

	@Override
	public int getRowFormatID() {
		return activated ? super.getRowFormatID() : Resources.FORMAT_CONTENT_GRAY;
	}

	@Override
	protected int getDefaultIconId() {
		return RULE_SYMBOL.getIconID();
	}

	@Override
	public DOMEditController getEditController() {
		return editController;
	}

	@Override
	public DOMDPSection createDOMDPSection(DOMUIContext uiContext, DOMDPSectionModel model, boolean tabbed, DOMGUIController.Mode mode,
			DOMGUIController.Options... options) {
		return new RuleElementDPSection(uiContext, model, mode, options);
	}

	@Override
	public String getHttpStructureIOName() {
		return "Rule";
	}

	// ------------------------------------------------------------------------------------------------
	// rule

	public String getMainRuleText() {
		return formulaContainer.getFormulaText();
	}

	public String getIfRuleText() {
		return ifRuleText;
	}

	public boolean isIFThenRule() {
		return ifThenRule;
	}

	public List<VariableDelegate> getVariableDelegates() {
		return formulaContainer.getVariableDelegateList();
	}

	/**
	 * A rule with a variable taken "je Zeile" is checked for every row of its table.
	 */
	public boolean isValidateAgainstEachRow() {
		// Stops at the first variable of type ROW; a rule with no variables, or with only non-ROW
		// variables, returns false.
		for (VariableDelegate delegate : getVariableDelegates()) {
			if (delegate.getRuleType() == RuleType.ROW) {
				return true;
			}
		}
		return false;
	}

	private List<String> setIfRuleText(DOMUIContext context, String text) {
		// Null is stored as the empty string, so clearing the field from the client and an empty
		// text compare as equal and produce no change.
		String newText = text == null ? "" : text;
		if (Util.equals(ifRuleText, newText)) {
			return Collections.emptyList();
		}
		ifRuleText = newText;
		nodeChanged(context);
		// The returned key must match the key IfRuleTextOperation is registered under, since
		// callers use it to learn which property changed.
		return Collections.singletonList("keyIfRuleText");
	}

	private List<String> setIfThenRule(DOMUIContext context, Boolean value) {
		// A null Boolean counts as false, so unsetting the checkbox and sending null behave the
		// same.
		boolean newValue = value != null && value;
		if (newValue == ifThenRule) {
			return Collections.emptyList();
		}
		ifThenRule = newValue;
		nodeChanged(context);
		return Collections.singletonList("keyIfThenCheckbox");
	}

	/**
	 * Whether the rule holds for the instance document of the context; without a document it counts
	 * as kept.
	 */
	private boolean isRuleValid(DOMUIContext context) {
		// The value manager is looked up under "keyValueManager" on the UI context; a null context
		// skips the lookup.
		Object valueManager = context == null ? null : context.getProperty("keyValueManager");
		// Covers both a missing property and an object of another type, in which case the rule is
		// reported as valid.
		if (!(valueManager instanceof InstanceDocumentValueManager)) {
			return true;
		}
		InstanceDocumentValueManager manager = (InstanceDocumentValueManager) valueManager;
		// The check runs against the document the manager currently holds, identified by its OID.
		return InstanceDocumentCalculator.isRuleElementValid(manager, manager.getInstanceDocumentOID(), this);
	}

	// ------------------------------------------------------------------------------------------------
	// FormulaContainerHolder

	@Override
	public FormulaContainer getFormulaContainer() {
		return formulaContainer;
	}

	@Override
	public void fireNodeChanged(DOMExecutionContext context) {
		nodeChanged(context);
	}

	/**
	 * Rules compare values of any dimension, so they have none of their own.
	 */
	@Override
	public List<DimensionElement> getDimensionList() {
		return Collections.emptyList();
	}

	/**
	 * A rule condition is a truth value.
	 */
	@Override
	public DataType getDataType() {
		return DataType.TRUE_FALSE;
	}

	// ------------------------------------------------------------------------------------------------
	// activation

	@Override
	public boolean isActivated() {
		return activated;
	}

	@Override
	public void setActive(boolean active, DOMExecutionContext context, boolean undoable) {
		// Returning early avoids propagation and a change event when the state does not change.
		if (active == activated) {
			return;
		}
		// The flag is set before propagation, so anything reading this rule during propagateState
		// already sees the new state.
		activated = active;
		AbstractDOMNode parent = getParent();
		// Only parents that implement DeactivatableElementParent take part in propagation; other
		// parents are left unchanged.
		if (parent instanceof DeactivatableElementParent) {
			RuleActivationHandler.propagateState((DeactivatableElementParent) parent, context);
		}
		nodeChanged(context);
	}

	/**
	 * Rules hold no values, so switching them off loses nothing.
	 */
	@Override
	public boolean dataLossWhenDeactivated(DOMExecutionContext context) {
		return false;
	}

	// ------------------------------------------------------------------------------------------------
	// instance documents

	@Override
	public InstanceDocumentConfiguration getInstanceDocumentConfiguration() {
		return instanceDocumentConfiguration;
	}

	@Override
	public List<String> setAllInstanceDocuments(DOMUIContext context, boolean allDocuments) {
		// Unchanged values return an empty list and fire no change event.
		if (instanceDocumentConfiguration.isAllInstanceDocuments() == allDocuments) {
			return Collections.emptyList();
		}
		instanceDocumentConfiguration.setAllInstanceDocuments(allDocuments);
		nodeChanged(context);
		return Collections.singletonList(InstanceDocumentConfiguration.ALL_INSTANCE_DOCUMENTS);
	}

	@Override
	public Set<OID> getInstanceDocuments() {
		return instanceDocumentConfiguration.getInstanceDocuments();
	}

	// ------------------------------------------------------------------------------------------------
	// listening, validation, tree changes, XML

	@Override
	public void register(Set<DOMNodeListener.Subject> subjects) {
		// Collects the nodes the formula depends on as subjects; null entries from the iterator
		// are skipped so they are never registered.
		Iterator<AbstractDOMNode> it = formulaContainer.getRelevantNodes();
		while (it.hasNext()) {
			AbstractDOMNode node = it.next();
			if (node != null) {
				subjects.add(node);
			}
		}
	}

	@Override
	public void subjectChanged(DOMExecutionContext context, DOMNodeListener.Subject subject) {
		if (context != null) {
			// Validation is scheduled rather than run at once; without an execution context
			// nothing is scheduled.
			context.getNodeValidationManager().scheduleValidation(this);
		}
	}

	@Override
	public void nodeKilled(DOMExecutionContext context, AbstractDOMNode node, AbstractDOMNode parent) {
		// The removed node is first passed to the formula container, then validation is scheduled
		// so the rule is rechecked after the removal.
		formulaContainer.nodeKilled(node);
		if (context != null) {
			context.getNodeValidationManager().scheduleValidation(this);
		}
	}

	@Override
	public void validateNode(List<Data> messages) {
		// Messages from the base node, the formula and the instance document configuration are
		// appended to the same list in that order.
		super.validateNode(messages);
		formulaContainer.validate(messages);
		instanceDocumentConfiguration.validateNode(messages);
	}

	@Override
	protected void nodePasted(DOMExecutionContext context, boolean cut, boolean intoOtherTaxonomy, ln.base_data.other.UUID oldElementID) {
		super.nodePasted(context, cut, intoOtherTaxonomy, oldElementID);
		// The base paste handling runs first; the instance document configuration is then handled
		// with the information whether the rule moved into another taxonomy.
		handleInstanceDocumentConfigurationChangesAfterIWasPasted(context, intoOtherTaxonomy);
	}

	@Override
	protected void parentChanged(DOMExecutionContext context, AbstractDOMNode oldParent, AbstractDOMNode newParent) {
		super.parentChanged(context, oldParent, newParent);
		// A move changes the children of both parents, so each side that supports activation state
		// is recalculated, the old parent first.
		if (oldParent instanceof DeactivatableElementParent) {
			RuleActivationHandler.propagateState((DeactivatableElementParent) oldParent, context);
		}
		if (newParent instanceof DeactivatableElementParent) {
			RuleActivationHandler.propagateState((DeactivatableElementParent) newParent, context);
		}
	}

	@Override
	protected void doKill(DOMExecutionContext context) {
	}

	@Override
	protected void doFillXMLElement(LNElement element) {
		super.doFillXMLElement(element);
		formulaContainer.fillXMLElement(element);
		// Names written here are the ones the XML constructor reads back; renaming one breaks
		// loading of stored rules.
		element.setAttribute("ifRuleText", XMLUtil.toString(ifRuleText));
		element.setAttribute("isIfThenRule", XMLUtil.toString(ifThenRule));
		element.setAttribute("activated", XMLUtil.toString(activated));
		element.addChild(instanceDocumentConfiguration.toLNElement("InstanceDocumentConfiguration"));
	}

	// ------------------------------------------------------------------------------------------------
	// edit controller

	private static class EditController extends DefaultLNTaxEditController<RuleElement> {

		private static final long serialVersionUID = 2010472640139946542L;

		EditController(RuleElement rule) {
			super(rule);
			// Each key must match the key returned by the related setter or operation, so the UI
			// can map reported changes to the right field.
			registerEditControllerOperation("keyMainRuleText", MainRuleTextOperation.INSTANCE);
			registerEditControllerOperation("keyRuleElements", VariablesOperation.INSTANCE);
			registerEditControllerOperation("keyIfRuleText", IfRuleTextOperation.INSTANCE);
			registerEditControllerOperation("keyIfThenCheckbox", IfThenRuleOperation.INSTANCE);
			registerEditControllerOperation("keyIsRuleValid", RuleValidOperation.INSTANCE);
			registerEditControllerOperation(InstanceDocumentConfiguration.ALL_INSTANCE_DOCUMENTS, AllInstanceDocumentsOperation.INSTANCE);
			registerEditControllerOperation(InstanceDocumentConfiguration.INSTANCE_DOCUMENTS_AND_FOLDERS_LIST_EDITOR_LIST, InstanceDocumentsListOperation.INSTANCE);
		}

		@Override
		protected UserActionList doGetUserActionList(RuleElement node, DOMExplorerDetailSection section) {
			UserActionList result = new UserActionList();
			// The order of adds and separators fixes the order of entries in the rule's context
			// menu; the activation toggle comes last.
			result.add(new DOMUserActions.AsRootUserAction(section, node, false));
			result.add(new DOMUserActions.OneFolderUpUserAction(section, false));
			result.addSeparator();
			result.add(new DOMUserActions.CutOrCopyNodeUserAction(section, node, true));
			result.add(new DOMUserActions.CutOrCopyNodeUserAction(section, node, false));
			result.add(DefaultLNTaxEditController.createDeleteNodeUserAction(section, node));
			result.addSeparator();
			result.add(new DOMUserActions.RenameUserAction(section, node));
			result.addSeparator();
			result.add(new RuleActivationHandler.DeActivateElementUserAction(section, node));
			return result;
		}
	}

	private static class MainRuleTextOperation extends AbstractDOMEditController.AbstractEditControllerOperation<RuleElement, String> {

		private static final long serialVersionUID = -3806930373950187101L;
		private static final MainRuleTextOperation INSTANCE = new MainRuleTextOperation();

		@Override
		protected List<String> setValue(DOMUIContext context, RuleElement node, String value) {
			// The formula container is edited under its own "keyFormula" key, while the rule
			// exposes the text as "keyMainRuleText".
			List<String> changed = node.getFormulaContainer().setValue(context, "keyFormula", value);
			// When the formula changed, the variable list and the validity display are reported as
			// changed too, since both are derived from the formula text.
			return changed.isEmpty() ? changed : Arrays.asList("keyMainRuleText", "keyRuleElements", "keyIsRuleValid");
		}

		@Override
		protected String getValue(DOMUIContext context, RuleElement node) {
			return node.getMainRuleText();
		}
	}

	private static class VariablesOperation extends AbstractDOMEditController.AbstractForcedPropertyEditControllerOperation<RuleElement, Object> {

		private static final long serialVersionUID = 6391418839011958371L;
		private static final VariablesOperation INSTANCE = new VariablesOperation();

		@Override
		protected List<String> setValue(DOMUIContext context, RuleElement node, Object value) {
			// A forced property: the value goes to the container's "keyVariableHolder" and both
			// keys are reported every time, whether or not anything changed.
			node.getFormulaContainer().setValue(context, "keyVariableHolder", value);
			return Arrays.asList("keyRuleElements", "keyIsRuleValid");
		}

		@Override
		protected Object getValue(DOMUIContext context, RuleElement node) {
			return node.getFormulaContainer().getValue("keyVariableHolder");
		}
	}

	private static class IfRuleTextOperation extends AbstractDOMEditController.AbstractEditControllerOperation<RuleElement, String> {

		private static final long serialVersionUID = 1738012268413090877L;
		private static final IfRuleTextOperation INSTANCE = new IfRuleTextOperation();

		@Override
		protected List<String> setValue(DOMUIContext context, RuleElement node, String value) {
			return node.setIfRuleText(context, value);
		}

		@Override
		protected String getValue(DOMUIContext context, RuleElement node) {
			return node.getIfRuleText();
		}
	}

	private static class IfThenRuleOperation extends AbstractDOMEditController.AbstractEditControllerOperation<RuleElement, Boolean> {

		private static final long serialVersionUID = -1140806305626930566L;
		private static final IfThenRuleOperation INSTANCE = new IfThenRuleOperation();

		@Override
		protected List<String> setValue(DOMUIContext context, RuleElement node, Boolean value) {
			return node.setIfThenRule(context, value);
		}

		@Override
		protected Boolean getValue(DOMUIContext context, RuleElement node) {
			return node.isIFThenRule();
		}
	}

	private static class RuleValidOperation extends AbstractDOMEditController.AbstractReadOnlyPropertyEditControllerOperation<RuleElement, Boolean> {

		private static final long serialVersionUID = 4104946924437271226L;
		private static final RuleValidOperation INSTANCE = new RuleValidOperation();

		@Override
		protected Boolean getValue(DOMUIContext context, RuleElement node) {
			return node.isRuleValid(context);
		}
	}

	private static class AllInstanceDocumentsOperation extends AbstractDOMEditController.AbstractEditControllerOperation<RuleElement, Boolean> {

		private static final long serialVersionUID = -3402557700946404812L;
		private static final AllInstanceDocumentsOperation INSTANCE = new AllInstanceDocumentsOperation();

		@Override
		protected List<String> setValue(DOMUIContext context, RuleElement node, Boolean value) {
			// A null value is treated as false before reaching setAllInstanceDocuments.
			return node.setAllInstanceDocuments(context, value != null && value);
		}

		@Override
		protected Boolean getValue(DOMUIContext context, RuleElement node) {
			return node.isAllInstanceDocuments();
		}
	}

	private static class InstanceDocumentsListOperation extends AbstractDOMEditController.AbstractForcedPropertyEditControllerOperation<RuleElement, List<OID>> {

		private static final long serialVersionUID = -8915066735271404779L;
		private static final InstanceDocumentsListOperation INSTANCE = new InstanceDocumentsListOperation();

		@Override
		protected List<String> setValue(DOMUIContext context, RuleElement node, List<OID> value) {
			// The list value passed in is not read here; the node fires a change and then
			// refreshes its list through updateInstanceDocumentsListFromClient.
			node.nodeChanged(context);
			node.updateInstanceDocumentsListFromClient(context);
			// Both the editor list and the plain document list are reported as changed every time.
			return Arrays.asList(InstanceDocumentConfiguration.INSTANCE_DOCUMENTS_AND_FOLDERS_LIST_EDITOR_LIST, InstanceDocumentConfiguration.INSTANCE_DOCUMENTS_LIST);
		}

		@Override
		protected List<OID> getValue(DOMUIContext context, RuleElement node) {
			return node.getInstanceDocumentsAndFoldersList();
		}
	}
}
