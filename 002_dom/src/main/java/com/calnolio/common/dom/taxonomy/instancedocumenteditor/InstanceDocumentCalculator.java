package com.calnolio.common.dom.taxonomy.instancedocumenteditor;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.common.dom.taxonomy.VariableDelegate;
import com.calnolio.common.dom.taxonomy.elements.ChoiceElement;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.DataTypeHolder;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElementInterface;
import com.calnolio.common.dom.taxonomy.elements.FormulaDimensionElementElement;
import com.calnolio.common.dom.taxonomy.elements.RuleElement;
import com.calnolio.common.dom.taxonomy.elements.RuleType;
import com.calnolio.common.dom.taxonomy.elements.SelectableListElement;
import com.calnolio.common.dom.taxonomy.elements.TableElement;
import com.calnolio.common.dom.taxonomy.elements.ValueEntryElement;
import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.common.dom.taxonomy.elements.table.DefaultColumnContainer;
import com.calnolio.common.dom.taxonomy.elements.table.TableColumnElement;
import com.calnolio.common.dom.taxonomy.elements.table.TaxonomyTableValueRow;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.FieldDataTypeContainer;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.MultiDimensionalValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorMultiDimEntry;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.pivot.FormulaValueEntry;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.util.formula.FormulaResultDataType;
import com.calnolio.lisa.util.formula.cup.DefaultFormulaContext;
import com.calnolio.lisa.util.formula.cup.FormulaContext;
import com.calnolio.lisa.util.formula.cup.FormulaParseException;
import com.calnolio.lisa.util.formula.cup.nodes.ParseTreeNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import ln.base_data.identifier.OID;
import ln.base_data.other.UUID;
import ln.base_util.IteratorUtil;
import ln.base_util.Util;

import org.eclipse.collections.impl.list.mutable.FastList;
import org.eclipse.collections.impl.set.mutable.UnifiedSet;
import org.jetbrains.annotations.Nullable;

/**
 * This is a helper class for calculations and value entry creation for concept and table concept treatment.
 * 
 */
public class InstanceDocumentCalculator {
	/**
	 * Empty private constructor.
	 */
	private InstanceDocumentCalculator() {
	}

	/**
	 * Check a rule element for its validity.
	 * 
	 * @param valueManager the value manager containing all the values to calculate with
	 * @param validatedInstanceDocumentID the instance document to be evaluated
	 * @param ruleElement the rule element frame
	 * @return whether this rule element is valid ({@code true}) or not ({@code false})
	 */
	public static boolean isRuleElementValid(InstanceDocumentValueManager valueManager, long validatedInstanceDocumentID, RuleElement ruleElement) {
		if (!ruleElement.isActivated()) {
			return true;
		}

		// Rules limited to other instance documents are treated as passed, so they never report a
		// violation here.
		if (!(ruleElement.isAllInstanceDocuments() || ruleElement.getInstanceDocuments().contains(OID.valueOf(validatedInstanceDocumentID)))) {
			// not matching the validated instance document, don't return any rule violation
			return true;
		}

		// evaluation context, in this case we do not need to cache data types
		DefaultFormulaContext ruleValidationContext = DefaultFormulaContext.createEmptyContext();

		// Row violation containers carry the row the rule fired for. The row index then selects
		// which table row the ROW-type column delegates read.
		if (ruleElement instanceof RuleManager.RowViolatedContainer) {
			RuleManager.RowViolatedContainer container = (RuleManager.RowViolatedContainer) ruleElement;
			fillContextWithTranslationVariableMap(valueManager, ruleValidationContext, ruleElement.getVariableDelegates(), (container.getRowIndex()));
		} else {
			fillContextWithTranslationVariableMap(valueManager, ruleValidationContext, ruleElement.getVariableDelegates());
		}

		if (ruleElement.isIFThenRule()) {
			Boolean ifResult = evaluateRuleFormula(ruleValidationContext, valueManager, ruleElement, ruleElement.getIfRuleText());
			// A null or false IF condition means the rule does not apply, which counts as valid.
			// The main formula is only evaluated when the condition holds.
			if (ifResult == null || !ifResult) {
				return true;
			} else {
				return evaluateRuleFormula(ruleValidationContext, valueManager, ruleElement, ruleElement.getMainRuleText());
			}
		} else {
			return evaluateRuleFormula(ruleValidationContext, valueManager, ruleElement, ruleElement.getMainRuleText());
		}

	}

	public static boolean isRuleElementValid(InstanceDocumentValueManager valueManager, long validatedInstanceDocumentID,
			RuleElement ruleElement, TaxonomyTableValueRow violatedRow) {
		if (!ruleElement.isActivated()) {
			return true;
		}

		if (!(ruleElement.isAllInstanceDocuments() || ruleElement.getInstanceDocuments().contains(OID.valueOf(validatedInstanceDocumentID)))) {
			// not matching the validated instance document, don't return any rule violation
			return true;
		}
		DefaultFormulaContext ruleValidationContext = DefaultFormulaContext.createEmptyContext();

		// Variables are read straight from the given row instead of looking the row up by index.
		// No cell coordinates are given, so open dimensions resolve to null.
		fillContextForDimensionElementsInRow(valueManager, ruleValidationContext, ruleElement.getVariableDelegates(),
				new HashSet<UUID>(), null, violatedRow);

		if (ruleElement.isIFThenRule()) {
			Boolean ifResult = evaluateRuleFormula(ruleValidationContext, valueManager, ruleElement, ruleElement.getIfRuleText());
			if (ifResult == null || !ifResult) {
				return true;
			} else {
				return evaluateRuleFormula(ruleValidationContext, valueManager, ruleElement, ruleElement.getMainRuleText());
			}
		} else {
			return evaluateRuleFormula(ruleValidationContext, valueManager, ruleElement, ruleElement.getMainRuleText());
		}
	}

	/**
	 * Create a calculation value entry for the table specified.
	 * 
	 * @param aRow a value row from that table
	 * @param valueManager the instance document editor value manager to retrieve other values and write to
	 * @param tableColumnElement the table column element to create a calculation value entry for
	 * @return the value entry if successful, {@code null} otherwise
	 */
	public static InstanceDocumentValueEntry createTableFormulaValueEntry(TaxonomyTableValueRow aRow, InstanceDocumentValueManager valueManager,
			TableColumnElement tableColumnElement) {
		DefaultColumnContainer columnContainer = tableColumnElement.getColumnContainer();
		List<VariableDelegate> variableDelegates = (List<VariableDelegate>) columnContainer.getValue("keyVariableHolder");
		String formulaCode = (String) columnContainer.getValue("keyFormula");
		try {
			// The parse tree is cached per column UUID. A parse failure yields null instead of an
			// entry.
			ParseTreeNode parseTreeNode = valueManager.getOrCalculateFormula(tableColumnElement.getUUID(), formulaCode);
			DefaultFormulaContext formulaContext = DefaultFormulaContext.create(Collections.<String, String> emptyMap(),
					Collections.<String, FormulaResultDataType> emptyMap(), InstanceDocumentFormulaUtil.getMinDecimals(valueManager, tableColumnElement))
					.allowDataTypeCaching();
			return createTableValueEntry(valueManager, formulaContext, aRow, tableColumnElement, variableDelegates, parseTreeNode);
		} catch (FormulaParseException e) {
			return null;
		}
	}

	/**
	 * Create a value entry for the specified concept and fills it with a calculated value if possible. The variables holder is fetched from the
	 * concept element and the formula is calculated (or cached)
	 * 
	 * @param valueManager the value manager
	 * @param element the concept element to create the value entry for
	 * @return the filled value entry, if any of the data could not be filled it is left unset
	 */
	static InstanceDocumentValueEntry createConceptValueEntry(InstanceDocumentValueManager valueManager, ConceptElement element) {
		try {
			List<VariableDelegate> variableDelegates = (List<VariableDelegate>) element.getContainer().getValue("keyVariableHolder");
			String formulaCode = (String) element.getContainer().getValue("keyFormula");
			ParseTreeNode parseTreeNode = null;
			// A concept without a formula still gets an entry. With a null parse tree,
			// createCalculatedValueEntry leaves it unset.
			if (formulaCode != null) {
				parseTreeNode = valueManager.getOrCalculateFormula(element.getUUID(), formulaCode);
			}
			DefaultFormulaContext formulaContext = DefaultFormulaContext.create(Collections.<String, String> emptyMap(),
					Collections.<String, FormulaResultDataType> emptyMap(), InstanceDocumentFormulaUtil.getMinDecimals(valueManager, element))
					.allowDataTypeCaching();
			if (element.hasMultiDimensionalDrillDown()) {
				return createMultiDimensionalValueEntry(valueManager, formulaContext, element, variableDelegates, parseTreeNode);
			} else {
				fillContextWithTranslationVariableMap(valueManager, formulaContext, variableDelegates);
				int decimals = InstanceDocumentEditorUtil.getDecimals(valueManager, element);
				return createCalculatedValueEntry(valueManager, formulaContext, element, parseTreeNode, decimals);
			}

		} catch (FormulaParseException e) {
			return null;
		}
	}

	/**
	 * Creates a concept value entry for a fixed set of coordinates (indicated by {@code selectedDimensionElements}).
	 * 
	 * @param valueManager
	 *            the value manager
	 * @param selectedDimensionElements
	 *            the selected dimension elements in the current {@code hypercube} identifying the cell to calculate the formula result for
	 * @param element
	 *            the concept element for the hypercube
	 * @return the filled value entry, if any of the data could not be filled it is left unset
	 */
	@Nullable
	static InstanceDocumentValueEntry createConceptValueEntryForUUIDs(InstanceDocumentValueManager valueManager, Collection<UUID> selectedDimensionElements,
		ConceptElement element) {
		try {
			List<VariableDelegate> variableDelegates = (List<VariableDelegate>) element.getContainer().getValue("keyVariableHolder");
			String formulaCode = (String) element.getContainer().getValue("keyFormula");

			ParseTreeNode parseTreeNode = null;
			if (formulaCode != null) {
				parseTreeNode = valueManager.getOrCalculateFormula(element.getUUID(), formulaCode);
			}

			DefaultFormulaContext formulaContext = DefaultFormulaContext.create(Collections.<String, String> emptyMap(),
				Collections.<String, FormulaResultDataType> emptyMap(), InstanceDocumentFormulaUtil.getMinDecimals(valueManager, element))
				.allowDataTypeCaching();

			fillContextForDimensionElements(valueManager, formulaContext, variableDelegates, selectedDimensionElements, element, 0);
			int decimals = InstanceDocumentEditorUtil.getDecimals(valueManager, element);
			return createCalculatedValueEntry(valueManager, formulaContext, element, parseTreeNode, decimals);
		} catch (FormulaParseException e) {
			return null;
		}
	}

	/**
	 * Calculates a value entry for a formula dimension element.
	 * 
	 * @param valueManager the value manager
	 * @param selectedDimensionElements the selected dimension element in the current {@code hypercube} identifying the cell to calculate the formula result for
	 * @param container a field data type container (concept element or dimension element with formula calculation)
	 * @return the calculated value entry
	 */
	static InstanceDocumentValueEntry createFormulaDimensionValueEntry(InstanceDocumentValueManager valueManager,
			Collection<UUID> selectedDimensionElements, FieldDataTypeContainer container) {
		FormulaDimensionElementElement dimensionElement = null;
		for (UUID uuid : selectedDimensionElements) {
			DimensionElementElementInterface dimensionElementElement = valueManager.getTaxonomyCache().getDimensionElementForUUID(uuid);
			if (dimensionElementElement instanceof FormulaDimensionElementElement) {
				dimensionElement = (FormulaDimensionElementElement) dimensionElementElement;
				break;
			}
		}
		// selectedDimensionElements must contain a formula dimension element. With assertions
		// disabled, a missing one leads to a NullPointerException on the next dereference instead.
		assert dimensionElement != null;
		try {
			List<VariableDelegate> variableDelegates = dimensionElement.getFormulaContainer().getVariableDelegateList();
			ParseTreeNode parseTreeNode = valueManager.getOrCalculateFormula(dimensionElement.getUUID(), dimensionElement.getFormula());
			int decimals;
			// When the element sets no decimals, the number of digits of the local currency is
			// used.
			if (dimensionElement.getDecimals() == null) {
				decimals = valueManager.getLocalCurrency().getDecimalDigits();
			} else {
				decimals = dimensionElement.getDecimals().intValue();
			}

			int minDecimals = 0;
			if (dimensionElement.getDataType() == DataType.PERCENT) {
				// Percent values get two extra decimals, capped at 18. For example, 2 decimals
				// give 4, and 17 decimals give 18.
				minDecimals = Math.min(18, decimals + 2);
			}
			DefaultFormulaContext formulaContext = DefaultFormulaContext.create(Collections.<String, String> emptyMap(),
					Collections.<String, FormulaResultDataType> emptyMap(), minDecimals);

			for (VariableDelegate delegate : variableDelegates) {
				// A fresh copy is made per delegate, so the additions made for one delegate do not
				// leak into the next.
				List<UUID> sourceElements = new FastList<>(selectedDimensionElements);
				// A delegate on a plain dimension element, with no dimension reference, adds that
				// element to the cell coordinates. The formula dimension element itself is then
				// removed, because it only names the formula and is not a stored coordinate.
				if (delegate.getDelegateNode() instanceof DimensionElementElementInterface && delegate.getDimReferenceEnum() == null) {
					sourceElements.add(((DimensionElementElementInterface) delegate.getDelegateNode()).getUUID());
				}
				sourceElements.remove(dimensionElement.getUUID());
				fillTranslationVariableMapForFieldContainer(valueManager, formulaContext, sourceElements, container, delegate);
			}
			return createCalculatedValueEntry(valueManager, formulaContext, new FormulaValueEntry(container
					.getValueEntryElement(valueManager.getTaxonomyCache()), dimensionElement), parseTreeNode, decimals);
		} catch (FormulaParseException e) {
			return null;
		}
	}

	/**
	 * Creates a value entry for a calculated concept.
	 * 
	 * @param valueManager the value manager
	 * @param formulaContext the formula context to calculate with
	 * @param element the value entry element to create the value entry for
	 * @param resultNode the formula result node
	 * @param decimals the number of decimals
	 * @return the calculated value entry
	 */
	private static InstanceDocumentValueEntry createCalculatedValueEntry(InstanceDocumentValueManager valueManager,
			DefaultFormulaContext formulaContext, ValueEntryElement element, ParseTreeNode resultNode, int decimals) {
		InstanceDocumentValueEntry calculatedEntry = InstanceDocumentEditorUtil.createValueEntryFromDataType(element.getDataType(),
				InstanceDocumentEditorUtil.getDecimals(valueManager, element));
		// An empty variable map means nothing was filled, and the entry is returned without a
		// calculated value.
		if (formulaContext.getVariableTranslationMap().isEmpty()) {
			return calculatedEntry;
		}
		// No formula, an ERROR type, or a type that does not match the element leaves the entry
		// unset rather than storing a mismatched value.
		if (resultNode != null && resultNode.getDataType(formulaContext) != FormulaResultDataType.ERROR) {
			if (!element.getDataType().isDataTypeMatching(resultNode.getDataType(formulaContext))) {
				return calculatedEntry;
			}
		} else {
			return calculatedEntry;
		}
		Object objectValue = InstanceDocumentFormulaUtil.convertResultObjectToInstanceDocumentObject(valueManager.getLocalCurrency(), element.getDataType(),
				decimals, resultNode.getResult(formulaContext), element);
		if (objectValue != null) {
			calculatedEntry.setCalculationValue(objectValue);
		}
		return calculatedEntry;
	}

	/**
	 * Create a multi-dimensional value entry for the current concept value entry.
	 * 
	 * @param valueManager the value manager
	 * @param formulaContext the formula context
	 * @param element the (hypercube) concept element for which a value entry should be created
	 * @param variableDelegates the variable delegates
	 * @param formulaNode the formula node
	 * @return the multi-dimensional value entry filled with calculated values for all dimension element selections in the value manager
	 */
	private static MultiDimensionalValueEntry createMultiDimensionalValueEntry(InstanceDocumentValueManager valueManager,
			DefaultFormulaContext formulaContext, ConceptElement element, List<VariableDelegate> variableDelegates, ParseTreeNode formulaNode) {
		MultiDimensionalValueEntry valueEntry = (MultiDimensionalValueEntry) valueManager.createValueEntry(element);

		Set<VariableDelegate> usedDelegates = new UnifiedSet<>();
		Set<VariableDelegate> multiDimDelegates = new UnifiedSet<>();
		for (VariableDelegate varDelegate : variableDelegates) {
			DataTypeHolder delegateNode = varDelegate.getDelegateNode();
			// A delegate that points back at the concept being calculated is skipped, so the
			// concept's own value never feeds its formula.
			if (delegateNode instanceof AbstractDOMNode && delegateNode.equals(element)) {
				continue;
			}
			// Delegates to concepts without dimensions resolve to one value and are filled into
			// the context only once, before the loop.
			if (!(delegateNode instanceof ConceptElement) || ((ConceptElement) delegateNode).getDimensionList().isEmpty()) {
				usedDelegates.add(varDelegate);
			} else {
				classifyDelegate(varDelegate, usedDelegates, multiDimDelegates);
			}
		}

		// Single-cell delegates are filled once. Only the multi-dimensional ones are refilled per
		// combination below, and each pass overwrites the same variable names.
		fillContextWithTranslationVariableMap(valueManager, formulaContext, usedDelegates);

		Iterator<List<UUID>> uuidIterator;
		// With no single-cell delegates, the cells are limited to coordinates that the referenced
		// multi-dimensional concepts actually hold. Otherwise every leaf combination of the
		// hypercube is visited, because a fixed value could make any cell non-empty.
		if (usedDelegates.isEmpty()) {
			uuidIterator = getDimensionCombinations(valueManager, element, multiDimDelegates);
		} else {
			uuidIterator = getCartesianUUIDIterator(element.getDimensionList());
		}

		while (uuidIterator.hasNext()) {
			List<UUID> uuidList = uuidIterator.next();

			fillContextForDimensionElements(valueManager, formulaContext, multiDimDelegates, uuidList, element, 0);

			if (formulaNode != null && element.getDataType() != null
					&& element.getDataType().isDataTypeMatching(formulaNode.getDataType(formulaContext))) {
				Object value = InstanceDocumentFormulaUtil.convertResultObjectToInstanceDocumentObject(valueManager.getLocalCurrency(),
						element.getDataType(), InstanceDocumentEditorUtil.getDecimals(valueManager, element), formulaNode.getResult(formulaContext),
						element);
				// Zero and null results add no cell, so the multi-dimensional entry only holds the
				// combinations that carry a value. Note that isNonZeroValue compares longValue(),
				// so a fraction such as 0.4 also counts as zero.
				if (value != null && isNonZeroValue(value)) {
					InstanceDocumentValueEntry entry = valueManager.createSingleDimValueEntry(element);
					if (entry != null) {
						entry.setCalculationValue(value);
						if (!entry.isEmpty()) {
							valueEntry.addValueEntry(new InstanceDocumentEditorMultiDimEntry(uuidList, entry));
						}
					}
				}
			}
		}

		return valueEntry;
	}

	/**
	 * Returns whether the passed value is either not a {@link FormattedNumber}, or the FormattedNumber is non-zero.
	 * 
	 * @param value
	 *            value to check
	 * @return whether the passed value is not a {@link FormattedNumber} or a non-zero one
	 */
	private static boolean isNonZeroValue(Object value) {
		if (value instanceof FormattedNumber) {
			return ((FormattedNumber) value).longValue() != 0;
		} else {
			return true;
		}
	}

	/**
	 * Gets a cartesian iterator (combinations) for the dimensions contained in the specified hypercube concept element. The content of the
	 * iterator represents all UUIDs of leaf dimension elements in order of the corresponding dimension in the hypercube concept element.
	 * 
	 * @param valueManager
	 *            the value manager
	 * @param element
	 *            the hypercube concept element for which dimension coordinate combinations should be retrieved
	 * @param multiDimDelegates
	 *            all variable delegates referring to multidimensional concepts
	 * @return the cartesian iterator containing iterator elements with all coordinates containing a data value
	 */
	static Iterator<List<UUID>> getDimensionCombinations(InstanceDocumentValueManager valueManager, ConceptElement element,
		Set<VariableDelegate> multiDimDelegates) {
		// maps each dimension to its collected domain elements; removed if a delegate fixes the dimension
		Map<UUID, Set<UUID>> fieldRefDomainElements = new HashMap<>();

		for (DimensionElement dimElement : element.getDimensionList()) {
			fieldRefDomainElements.put(dimElement.getUUID(), new HashSet<UUID>());
		}

		// collect the domain values for each field reference that is used from another variable
		for (VariableDelegate delegate : multiDimDelegates) {
			Map<UUID, DimensionElementElementInterface> containedElements = delegate.getDimensionElementElementMap();
			for (DimensionElement dimensionElement : element.getDimensionList()) {
				UUID dimensionUUID = dimensionElement.getUUID();
				// A delegate that lists the dimension but maps it to null leaves the coordinate
				// open, so the values the referenced concept already holds for that dimension
				// become the domain. If any delegate fixes the dimension or does not list it, the
				// dimension is removed from the map, and later delegates no longer collect for it.
				if (containedElements.containsKey(dimensionUUID) && containedElements.get(dimensionUUID) == null) {
					// this is an unset field reference - collect the coordinates used by the referenced concept
					if (fieldRefDomainElements.get(dimensionUUID) != null) {
						Set<UUID> domainElements = fieldRefDomainElements.get(dimensionUUID);
						// dimension is contained in sub element - get all children elements from that dimension selection
						ConceptElement conceptElement = (ConceptElement) delegate.getDelegateNode();
						// Position of this dimension within the referenced concept's own dimension
						// list; the referenced concept's coordinates are read at that index. If
						// the dimension is not part of that concept, indexOf yields -1 and
						// coordinates.get(-1) throws.
						int pos = conceptElement.getDimensionList().indexOf((DimensionElement) valueManager.getTaxonomyCache().getElement(dimensionUUID));
						Iterator<List<UUID>> multiDimIterator = valueManager.read()
								.getMultiDimIterator(InstanceDocumentValueManager.createFieldKey(conceptElement));
						while (multiDimIterator.hasNext()) {
							List<UUID> coordinates = multiDimIterator.next();
							domainElements.add(coordinates.get(pos));
						}
					}
				} else {
					// we got no coordinate to pass on
					fieldRefDomainElements.remove(dimensionUUID);
				}
			}
		}

		List<List<UUID>> dimCoordinates = new ArrayList<>();

		for (DimensionElement dimensionElement : element.getDimensionList()) {
			Set<UUID> fullSet = fieldRefDomainElements.get(dimensionElement.getUUID());
			// A null set means no delegate left this dimension open, so the domain is every
			// non-calculated descendant of the dimension, without the dimension node itself.
			if (fullSet == null) {
				// we got plain dimension coordinates, get all non-calculated children for the dimensions
				fullSet = valueManager.getTaxonomyCache().getDeepNonCalculatedChildrenUUIDS(
					Collections.singletonList(dimensionElement.getUUID()));
				fullSet.remove(dimensionElement.getUUID());
			} else if (fullSet.isEmpty()) { // empty set means we can't use this cartesian product at all
				return Collections.emptyIterator();
			}
			// dimCoordinates keeps the order of element.getDimensionList(), so each combination
			// lists one UUID per dimension in hypercube order. For example, with 2 dimensions of 3
			// and 4 elements, the iterator yields 12 lists of length 2.
			dimCoordinates.add(new ArrayList<>(fullSet));
		}

		return new IteratorUtil.CartesianIterator<>(dimCoordinates);
	}

	/**
	 * Classify a variable delegate, depending on the dimension structure.
	 * 
	 * @param varDelegate the variable delegate to classify
	 * @param usedDelegates the target set containing all delegates that only use single dimension element coordinates or a single dimension element
	 *        coordinate
	 * @param multiDimDelegates the target set containing all delegates that use a multi dimensional cartesian product, deriving from itself
	 */
	private static void classifyDelegate(VariableDelegate varDelegate, Set<VariableDelegate> usedDelegates, Set<VariableDelegate> multiDimDelegates) {
		// The caller only passes delegates whose node is a ConceptElement with at least one
		// dimension, so this cast does not fail.
		ConceptElement conceptElement = (ConceptElement) varDelegate.getDelegateNode();
		for (DimensionElement dimensionElement : conceptElement.getDimensionList()) {
			// If any dimension of the referenced concept has no selected element, the delegate
			// spans several cells and must be resolved per combination. Only when every dimension
			// is fixed does it count as a single value.
			if (!varDelegate.getSelectedDimensionElementMap().containsKey(dimensionElement.getUUID())) {
				multiDimDelegates.add(varDelegate);
				return;
			}
		}
		usedDelegates.add(varDelegate);
	}

	/**
	 * Fill the variable mapping for the evaluation during context building.
	 * 
	 * @param valueManager the value manager
	 * @param context the formula context to fill with variable names, values and data types
	 * @param variableDelegates the variable delegates to use. These delegates specify variable names and target entries.
	 */
	public static void fillContextWithTranslationVariableMap(InstanceDocumentValueManager valueManager, DefaultFormulaContext context,
			Collection<VariableDelegate> variableDelegates) {
		fillContextForDimensionElements(valueManager, context, variableDelegates, new HashSet<UUID>(), null, 0);
	}

	/**
	 * Fill the variable mapping for the evaluation during context building, handling the use of the row index parameter
	 * 
	 * @param valueManager the value manager
	 * @param context the formula context to fill with variable names, values and data types
	 * @param variableDelegates the variable delegates to use. These delegates specify variable names and target entries.
	 * @param rowIndex for row rules, the occurring row
	 */
	public static void fillContextWithTranslationVariableMap(InstanceDocumentValueManager valueManager, DefaultFormulaContext context,
			Collection<VariableDelegate> variableDelegates, int rowIndex) {
		fillContextForDimensionElements(valueManager, context, variableDelegates, new HashSet<UUID>(), null, rowIndex);
	}

	/**
	 * Fill the variable mapping for the evaluation during context building. If the underlying variable delegate uses a multidimensional hypercube
	 * and the delegate refers to a selected uuid in {@code newDimensionList}, the given dimension coordinate in {@code newDimensionList} is
	 * returned in the context for the variable name of that variable delegate.
	 * 
	 * @param valueManager the value manager
	 * @param context the formula context to fill with variable names, values and data types
	 * @param variableDelegates the variable delegates to use. These delegates specify variable names and target entries.
	 * @param newDimensionList the new dimension list indicating a specific dimension element cell to calculate. This list represents the leaf
	 *        dimension selection for exactly one context. Unset dimensions (having a unset delegate value) will be set by this method (delegate
	 *        values will be ignored).
	 * @param concept the current concept for which a value entry should be created during a multi dim iteration. This element will be excluded from
	 *        the context if equal to the corresponding value delegate.
	 * @param rowIndex for all row occasions, the occurring row
	 */
	private static void fillContextForDimensionElements(InstanceDocumentValueManager valueManager, DefaultFormulaContext context,
			Collection<VariableDelegate> variableDelegates, Collection<UUID> newDimensionList, @Nullable ConceptElement concept, int rowIndex) {
		Map<UUID, UUID> dimensionIndexMap = new HashMap<>();
		// Each cell coordinate is keyed by its dimension. If two coordinates belong to the same
		// dimension, the later one wins.
		for (UUID dimensionContentID : newDimensionList) {
			UUID dimensionID = valueManager.getTaxonomyCache().getDimensionUUIDForElement(dimensionContentID);
			dimensionIndexMap.put(dimensionID, dimensionContentID);
		}

		for (VariableDelegate variableDelegate : variableDelegates) {
			// The concept being calculated is excluded so that it does not read its own stored
			// value. When concept is null, only delegates with a null node would be skipped.
			boolean skipEvaluation = Util.equals(variableDelegate.getDelegateNode(), concept);
			if (!skipEvaluation) {
				Set<UUID> variableContent = resolveDimensionElementUUIDs(dimensionIndexMap, variableDelegate);
				fillTranslationVariableMapForDataTypeHolder(valueManager, context, new ArrayList<>(variableContent), variableDelegate, rowIndex);
			}
		}
	}

	/**
	 * Same as the row index variant, but reads table column values from the given row.
	 */
	private static void fillContextForDimensionElementsInRow(InstanceDocumentValueManager valueManager, DefaultFormulaContext context,
			Collection<VariableDelegate> variableDelegates, Collection<UUID> newDimensionList, @Nullable ConceptElement concept,
			TaxonomyTableValueRow violatedRow) {
		Map<UUID, UUID> dimensionIndexMap = new HashMap<>();
		for (UUID dimensionContentID : newDimensionList) {
			UUID dimensionID = valueManager.getTaxonomyCache().getDimensionUUIDForElement(dimensionContentID);
			dimensionIndexMap.put(dimensionID, dimensionContentID);
		}

		for (VariableDelegate variableDelegate : variableDelegates) {
			boolean skipEvaluation = Util.equals(variableDelegate.getDelegateNode(), concept);
			if (!skipEvaluation) {
				Set<UUID> variableContent = resolveDimensionElementUUIDs(dimensionIndexMap, variableDelegate);
				fillTranslationVariableMapForDataTypeHolder(valueManager, context, new ArrayList<>(variableContent), variableDelegate, violatedRow);
			}
		}
	}

	/**
	 * Resolves the dimension element UUIDs of a delegate; unset dimensions are taken from the given dimension map.
	 */
	private static Set<UUID> resolveDimensionElementUUIDs(Map<UUID, UUID> dimensionIndexMap, VariableDelegate variableDelegate) {
		// This is a set, so duplicate UUIDs collapse and the order is lost. The field key built
		// from it gets the coordinates in whatever order the HashSet iterates.
		Set<UUID> variableContent = new HashSet<>();
		for (Map.Entry<UUID, DimensionElementElementInterface> entry : variableDelegate.getDimensionElementElementMap().entrySet()) {
			DimensionElementElementInterface dimensionElement = entry.getValue();
			UUID contentUUID;
			// A null element marks an open dimension and takes the coordinate of the current cell.
			// If the cell has no coordinate for that dimension, null is added to the set.
			if (dimensionElement == null) {
				contentUUID = dimensionIndexMap.get(entry.getKey());
			} else {
				contentUUID = dimensionElement.getElementID();
			}
			variableContent.add(contentUUID);
		}
		return variableContent;
	}

	/**
	 * Read a field value from the value manager.
	 * 
	 * @param valueManager the value manager
	 * @param context the formula context to fill with variable names, values and data types
	 * @param dimensionElements the full dimension element selection that is used for the delegate
	 * @param concept the field container containing all relevant information of the corresponding field concept for the delegate
	 * @param delegate the variable delegate to read the field value from
	 */
	public static void fillTranslationVariableMapForFieldContainer(InstanceDocumentValueManager valueManager, DefaultFormulaContext context,
			List<UUID> dimensionElements, FieldDataTypeContainer concept, VariableDelegate delegate) {
		if (delegate.getDelegateNode() instanceof ChoiceElement) {
			// A choice delegate passes its node's text as a single-choice value, and no stored
			// field is read.
			context.getVariableTranslationMap().put(delegate.getVariableName(),
				InstanceDocumentFormulaUtil.adaptVariableValue(delegate.getDelegateNode().toString(), context, DataType.SINGLE_CHOICE));
			context.getVariableDataTypeMap().put(delegate.getVariableName(), FormulaResultDataType.STRING);
			return;
		}
		ConceptElement valueEntryElement = concept.getValueEntryElement(valueManager.getTaxonomyCache());
		FieldKey fieldKey = InstanceDocumentValueManager.createFieldKey(concept.getConceptElementUUID(), concept.getChildKey(),
				dimensionElements);
		Object sourceValue = valueManager.read().getFormulaValue(fieldKey);
		// The stored value is looked up by the field key of concept, child key and coordinates.
		// The type comes from the concept, not from the delegate.
		context.getVariableTranslationMap().put(delegate.getVariableName(),
				InstanceDocumentFormulaUtil.adaptVariableValue(sourceValue, context, valueEntryElement.getDataType()));

		context.getVariableDataTypeMap().put(delegate.getVariableName(), valueEntryElement.getDataTypeForFormula());
	}

	/**
	 * Fill the variable mapping for the evaluation during context building.
	 * 
	 * @param valueManager the value manager
	 * @param context the formula context to fill with variable names, values and data types
	 * @param dimensionList the full dimension element selection that is used for the {@code variableDelegate}
	 * @param variableDelegate the variable delegate to use for filling. This delegate specifies variable names and target entries.
	 * @param aRow the occurring table row containing the variables
	 */
	public static void fillTranslationVariableMapForDataTypeHolder(InstanceDocumentValueManager valueManager, DefaultFormulaContext context,
			List<UUID> dimensionList, VariableDelegate variableDelegate, TaxonomyTableValueRow aRow) {
		DataTypeHolder delegateNode = variableDelegate.getDelegateNode();
		String varName = variableDelegate.getVariableName();

		if (delegateNode instanceof ConceptElement) {
			fillTranslationVariableMapForFieldContainer(valueManager, context, dimensionList,
				new FieldDataTypeContainer((ConceptElement) delegateNode), variableDelegate);
		} else if (delegateNode instanceof SelectableListElement) {
			SelectableListElement selectableListElement = (SelectableListElement) delegateNode;
			context.getVariableTranslationMap().put(varName,
					InstanceDocumentFormulaUtil.adaptVariableValue(selectableListElement.getIdentifier(), context, null));
			if (variableDelegate.getDimReferenceEnum() != null && variableDelegate.getDimReferenceEnum().isDimensionReference()) {
				context.getVariableDataTypeMap().put(varName, FormulaResultDataType.CHOICE);
			} else {
				context.getVariableDataTypeMap().put(varName, selectableListElement.getDataTypeForFormula());
			}
		} else if (delegateNode instanceof TableColumnElement) {
			TableColumnElement tableColumnElement = (TableColumnElement) delegateNode;
			TableElement tableElement = tableColumnElement.getParentTable();
			// ROW-type delegates read the cell of the given row, while all others read the table's
			// total row.
			if (variableDelegate.getRuleType() == RuleType.ROW) {
				InstanceDocumentValueEntry valueEntry = InstanceDocumentCubeLogic.getValueEntryForTableForEachRow(aRow, valueManager, tableColumnElement);
				Object resultObject = valueEntry.getFormulaValue(valueManager, tableColumnElement);
				context.getVariableTranslationMap().put(varName,
						InstanceDocumentFormulaUtil.adaptVariableValue(resultObject, context, tableColumnElement.getDataType()));

				context.getVariableDataTypeMap().put(varName, tableColumnElement.getDataTypeForFormula());
			} else {
				InstanceDocumentValueEntry valueEntry = InstanceDocumentCubeLogic.getValueEntryForTableTotalRow(valueManager.getOrCreateRowList(tableElement.getUUID()), valueManager, tableColumnElement);
				Object resultObject = valueEntry.getFormulaValue(valueManager, tableColumnElement);
				context.getVariableTranslationMap().put(varName,
						InstanceDocumentFormulaUtil.adaptVariableValue(resultObject, context, tableColumnElement.getDataType()));

				context.getVariableDataTypeMap().put(varName, tableColumnElement.getDataTypeForFormula());
			}
		}
	}

	/**
	 * Fill the variable mapping for the evaluation during context building.
	 * 
	 * @param valueManager the value manager
	 * @param context the formula context to fill with variable names, values and data types
	 * @param dimensionList the full dimension element selection that is used for the {@code variableDelegate}
	 * @param variableDelegate the variable delegate to use for filling. This delegate specifies variable names and target entries.
	 * @param rowIndex the occurring row, in case there is a table as data source
	 */
	public static void fillTranslationVariableMapForDataTypeHolder(InstanceDocumentValueManager valueManager, DefaultFormulaContext context,
			List<UUID> dimensionList, VariableDelegate variableDelegate, int rowIndex) {
		DataTypeHolder delegateNode = variableDelegate.getDelegateNode();
		String varName = variableDelegate.getVariableName();

		if (delegateNode instanceof ConceptElement) {
			fillTranslationVariableMapForFieldContainer(valueManager, context, dimensionList,
				new FieldDataTypeContainer((ConceptElement) delegateNode), variableDelegate);
		} else if (delegateNode instanceof SelectableListElement) {
			SelectableListElement selectableListElement = (SelectableListElement) delegateNode;
			context.getVariableTranslationMap().put(varName,
					InstanceDocumentFormulaUtil.adaptVariableValue(selectableListElement.getIdentifier(), context, null));
			if (variableDelegate.getDimReferenceEnum() != null && variableDelegate.getDimReferenceEnum().isDimensionReference()) {
				context.getVariableDataTypeMap().put(varName, FormulaResultDataType.CHOICE);
			} else {
				context.getVariableDataTypeMap().put(varName, selectableListElement.getDataTypeForFormula());
			}
		} else if (delegateNode instanceof TableColumnElement) {
			TableColumnElement tableColumnElement = (TableColumnElement) delegateNode;
			TableElement tableElement = tableColumnElement.getParentTable();
			InstanceDocumentValueEntry valueEntry;
			if (variableDelegate.getRuleType() == RuleType.ROW) {
				// With an empty row list, null is passed as the row. Otherwise rowIndex must be
				// within bounds, or get() throws.
				valueEntry = InstanceDocumentCubeLogic.getValueEntryForTableForEachRow(valueManager.getOrCreateRowList(tableElement.getUUID()).isEmpty() ? null
					: valueManager.getOrCreateRowList(tableElement.getUUID()).get(rowIndex), valueManager,
					tableColumnElement);
			} else {
				valueEntry = InstanceDocumentCubeLogic.getValueEntryForTableTotalRow(valueManager.getOrCreateRowList(tableElement.getUUID()),
						valueManager, tableColumnElement);
			}
			Object resultObject = valueEntry.getFormulaValue(valueManager, tableColumnElement);
			context.getVariableTranslationMap().put(varName,
					InstanceDocumentFormulaUtil.adaptVariableValue(resultObject, context, tableColumnElement.getDataType()));

			context.getVariableDataTypeMap().put(varName, tableColumnElement.getDataTypeForFormula());
		}

	}

	/**
	 * Evaluate a rule formula using a context and a formula text.
	 * 
	 * @param ruleValidationContext the formula context
	 * @param valueManager the value manager
	 * @param ruleElement the rule element frame
	 * @param formulaCode the formula code to evaluate
	 * @return a true-false-result to the check rule evaluation, or {@code false} if the formula provided does not lead to a boolean result or
	 *         cannot be parsed
	 */
	private static Boolean evaluateRuleFormula(FormulaContext ruleValidationContext, InstanceDocumentValueManager valueManager, RuleElement ruleElement,
			String formulaCode) {
		try {
			ParseTreeNode parseTreeNode = valueManager.getOrCalculateFormula(ruleElement.getElementID(), formulaCode);
			// A formula that is not boolean counts as violated (false), as does one that fails to
			// parse. The parse tree is cached under the rule's element ID, so the IF text and the
			// main text share that key.
			if (parseTreeNode.getDataType(ruleValidationContext) == FormulaResultDataType.BOOLEAN) {
				return (Boolean) parseTreeNode.getResult(ruleValidationContext);
			} else {
				return false;
			}
		} catch (FormulaParseException e) {
			return false;
		}
	}

	/**
	 * Creates a cartesian product iterator that iterates over all combinations of the children UUIDs for the given dimensions.
	 * 
	 * @param dimensionElements
	 *            list of DimensionElement nodes
	 * @return iterator over combinations of the lists of children of the nodes
	 */
	static IteratorUtil.CartesianIterator<UUID> getCartesianUUIDIterator(List<DimensionElement> dimensionElements) {
		List<List<UUID>> iterateList = new ArrayList<>(dimensionElements.size());
		for (DimensionElement baseElement : dimensionElements) {
			iterateList.add(collectLeafUUIDs(baseElement));
		}

		return new IteratorUtil.CartesianIterator<>(iterateList);
	}

	/**
	 * Collects the UUIDs of all non-formula dimension element elements below the given dimension.
	 */
	@SuppressWarnings("unchecked")
	private static List<UUID> collectLeafUUIDs(DimensionElement baseElement) {
		Iterator<AbstractDOMNode> treeIterator = baseElement.getTreeIterator();
		List<UUID> collectedUUIDs = new ArrayList<>();
		while (treeIterator.hasNext()) {
			DOMNode node = treeIterator.next();
			// Only stored dimension element elements count as leaves. Formula dimension elements
			// are excluded, because their values are derived.
			if (node instanceof DimensionElementElement && !(node instanceof FormulaDimensionElementElement)) {
				collectedUUIDs.add(node.getUUID());
			}
		}
		return collectedUUIDs;
	}

	/**
	 * Create a value entry for setting table cell values.
	 * 
	 * @param valueManager the value manager containing all values
	 * @param context the formula context to use
	 * @param aRow the current table row
	 * @param tableColumnElement the value entry element of the corresponding table cell
	 * @param variables the variables for the table formula
	 * @param formulaResultNode the formula node to get the result data from
	 * @return the value entry which is to be set to the designated table cell
	 */
	private static InstanceDocumentValueEntry createTableValueEntry(InstanceDocumentValueManager valueManager, DefaultFormulaContext context,
			TaxonomyTableValueRow aRow, ValueEntryElement tableColumnElement, List<VariableDelegate> variables, ParseTreeNode formulaResultNode) {
		InstanceDocumentValueEntry calculatedEntry = valueManager.createValueEntry(tableColumnElement);
		for (VariableDelegate delegate : variables) {
			DataTypeHolder delegateNode = delegate.getDelegateNode();
			if (delegateNode instanceof TableColumnElement) {
				// 1. case: we got a cross-referenced table
				TableColumnElement columnElement = (TableColumnElement) delegateNode;
				// A column delegate reads from the same row. A missing or empty cell becomes a
				// null variable value, which is left to adaptVariableValue.
				InstanceDocumentValueEntry tableValueEntry = aRow.getValueEntryToRead(valueManager, columnElement);
				Object value = null;
				if (tableValueEntry != null && !tableValueEntry.isEmpty()) {
					value = tableValueEntry.getFormulaValue(valueManager, columnElement);
				}
				context.getVariableTranslationMap().put(delegate.getVariableName(),
						InstanceDocumentFormulaUtil.adaptVariableValue(value, context, columnElement.getDataType()));
				context.getVariableDataTypeMap().put(delegate.getVariableName(), columnElement.getDataTypeForFormula());
			} else { 
				// 2. case: variables refer to other elements
				fillTranslationVariableMapForDataTypeHolder(valueManager, context,
					delegate.getDimensionElementElementMap().values().stream().map(DOMNode::getUUID).collect(Collectors.toList()), delegate, 0);
			}
		}
		// A value is only set when the result type matches the column type. Otherwise the entry
		// stays empty.
		if (tableColumnElement.getDataType().isDataTypeMatching(formulaResultNode.getDataType(context))) {
			Object resultObject = InstanceDocumentFormulaUtil.convertResultObjectToInstanceDocumentObject(valueManager.getLocalCurrency(),
					tableColumnElement.getDataType(), InstanceDocumentEditorUtil.getDecimals(valueManager, tableColumnElement),
					formulaResultNode.getResult(context), tableColumnElement);
			if (resultObject != null) {
				calculatedEntry.setCalculationValue(resultObject);
			}
		}

		return calculatedEntry;
	}
}
