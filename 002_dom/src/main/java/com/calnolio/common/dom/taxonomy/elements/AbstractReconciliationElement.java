/*
 * Stores a reconciliation element's settings and keeps them in step with the taxonomy tree around
 * it: the detail type, whether differences are allowed, per-currency tolerance values, and
 * drill-down dimension restrictions. The node registers as a listener on the currency dimension
 * and on the restriction dimensions. When one of those subjects changes, subjectChanged rebuilds
 * the matching list and marks the node changed. The nested edit operations route detail-panel
 * edits through the package-private setters. Those setters return the property keys the panel must
 * refresh. XML export writes the same attributes and child elements that initByXMLElement reads
 * back, resolving currency and dimension UUIDs later through reference setters.
 */
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.common.dom.taxonomy.elements.enums.DetailOutlineEnum;
import com.calnolio.common.dom.taxonomy.elements.enums.FieldType;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.util.PercentageNumber;
import com.calnolio.lisa.util.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.Nullable;

/**
 * Subclasses supply the field bookkeeping (containsField, updateFieldManagers, the relevant cubes)
 * and the wording of each validation error; this base class owns the shared state and the checks
 * that pick which error hook to call.
 */
public abstract class AbstractReconciliationElement extends AbstractDOMNode
		implements DOMGUIController, DOMNodeListener, HttpOutputTaxonomyNode {
	private static final long serialVersionUID = 775797738753327406L;

	/**
	 * Property keys shared by the edit-controller registrations and the lists returned from the
	 * setters, so a returned key names the panel property to redraw.
	 */
	public static final String KEY_DETAIL_TYPE = "detailType";
	public static final String KEY_DIFFERENCES_ALLOWED = "differencesAllowed";
	public static final String KEY_DIFFERENCE_VALUE = "differenceValue";
	public static final String KEY_DRILLDOWN_DIMENSION_RESTRICTIONS = "drilldownDimensionRestrictions";
	/**
	 * Keys of the maps filled by fillHTTPOutputMap and
	 * getHttpDrillDownDimensionRestrictionIterator.
	 */
	public static final String HTTP_OUTPUT_KEY_IC_LEVEL = "ReconciliationLevel";
	public static final String HTTP_OUTPUT_KEY_IC_DIM_RESTRICT_DIM = "ICDimRestrictDimension";
	public static final String HTTP_OUTPUT_KEY_IC_DIM_RESTRICT_DIM_ELEMENT = "ICDimRestrictDimensionElement";
	public static final String HTTP_OUTPUT_KEY_IC_DIM_RESTRICT_DIM_OF_ALL_FIELDS = "ICDimRestrictDimensionOfAllFields";
	public static final String HTTP_OUTPUT_KEY_IC_DIM_RESTRICT_RELEVANT_DIM_ELE = "ICDimRestrictDimensionRelevantElement";
	public static final String HTTP_OUTPUT_KEY_IC_FIELDS = "ICFields";
	public static final String HTTP_OUTPUT_KEY_IC_FIELD_TYPE = "ICFieldType";

	/**
	 * Detail level of a reconciliation; the name() is what XML stores, while getStructureIOName is
	 * the value written to the HTTP output map.
	 */
	public enum DetailType {
		VALUE_PER_TRANSACTION("ValuePerTransaction"),
		SINGLE_DOCUMENT("SingleDocument"),
		VALUE_PER_GROUP_CURRENCY("ValuePerGroupCurrency");

		private final String structureIOName;

		DetailType(String structureIOName) {
			this.structureIOName = structureIOName;
		}

		public String getStructureIOName() {
			return structureIOName;
		}
	}

	/**
	 * Forced-property operation over the currency difference list; getValue hands out the node's
	 * live mutable list, so the panel edits containers in place.
	 */
	private static class DifferenceValueOperation<T extends AbstractReconciliationElement>
			extends AbstractDOMEditController.AbstractForcedPropertyEditControllerOperation<T, List<CurrencyDifferenceContainer>> {
		private static final long serialVersionUID = 3921411039997703174L;

		@Override
		@SuppressWarnings("unchecked")
        public List<CurrencyDifferenceContainer> getValue(DOMUIContext context, T node) {
			return node.getCurrencyDifferences();
		}

		/**
		 * The incoming list is not copied back, because the containers were already edited in
		 * place through getValue; this only marks the node changed and names the property to
		 * refresh.
		 */
		@Override
		protected List<String> setValue(DOMUIContext context, T node, List<CurrencyDifferenceContainer> restrictions) {
			node.nodeChanged(context);
			return Collections.singletonList(KEY_DIFFERENCE_VALUE);
		}
	}

	/**
	 * Forced operation for the drill-down restriction list; unlike DifferenceValueOperation,
	 * getValue returns an unmodifiable view, so edits happen on the containers themselves rather
	 * than on the list.
	 */
	private static class DrilldownRestrictionsOperation<T extends AbstractReconciliationElement>
			implements AbstractDOMEditController.EditControllerOperation<T, List<DimensionReconciliationRestrictionContainer>> {
		private static final long serialVersionUID = -7667543421085198365L;
		/**
		 * One shared stateless instance, registered by every edit controller.
		 */
		private static final DrilldownRestrictionsOperation INSTANCE = new DrilldownRestrictionsOperation<>();

		@Override
		public boolean isForcedProperty(T node, String property) { return true; }

		@Override
        public List<String> setValue(DOMUIContext context, String property, T node,
                                     List<DimensionReconciliationRestrictionContainer> restrictions) {
			node.nodeChanged(context);
			return Collections.singletonList(property);
		}

		@Override
		@SuppressWarnings("unchecked")
        public List<DimensionReconciliationRestrictionContainer> getValue(DOMUIContext context, String property, T node) {
			return node.getDrilldownDimensionRestrictionContainers();
		}
	}

	/**
	 * Boolean toggle operation; nodeChanged fires only when the setter reports a real change, so
	 * setting the same value again triggers no refresh.
	 */
	private static class DifferencesAllowedOperation<T extends AbstractReconciliationElement>
			extends AbstractDOMEditController.AbstractEditControllerOperation<T, Boolean> {
		private static final long serialVersionUID = -7791979775225929787L;

		/**
		 * Unboxing newValue assumes the panel never passes null.
		 */
		@Override
		protected List<String> setValue(DOMUIContext context, T node, Boolean newValue) {
			List<String> propsWithChangedValues = node.setDifferencesAllowed(newValue);
			if (!propsWithChangedValues.isEmpty()) {
				node.nodeChanged(context);
			}
			return propsWithChangedValues;
		}

		@Override
		protected Boolean getValue(DOMUIContext context, T node) {
			return node.areDifferencesAllowed();
		}
	}

	/**
	 * Delegates to setDetailType, which already calls nodeChanged itself, so this operation adds
	 * no second notification.
	 */
	private static class DetailTypeOperation<T extends AbstractReconciliationElement>
			extends AbstractDOMEditController.AbstractEditControllerOperation<T, DetailType> {
		private static final long serialVersionUID = 2310082112601728141L;

		@Override
		protected List<String> setValue(DOMUIContext context, T node, DetailType newValue) {
			return node.setDetailType(context, newValue);
		}

		@Override
		protected DetailType getValue(DOMUIContext context, T node) {
			return node.getDetailType();
		}
	}

	/**
	 * Chosen by the subclass constructor or read from XML; it decides which currency containers
	 * exist and which field checks run.
	 */
	private DetailType detailType;
	private boolean differencesAllowed;
	/**
	 * Language code to name pairs, filled only from "Name" XML children and written back unchanged
	 * by doFillXMLElement.
	 */
	private final Map<String, String> localizedNames;
	/**
	 * One container per currency: a single group-currency entry for VALUE_PER_GROUP_CURRENCY,
	 * otherwise one per currency in the currency dimension; it stays empty while differences are
	 * not allowed.
	 */
	private final List<CurrencyDifferenceContainer> currencyDifferences;
	/**
	 * Rebuilt by refreshDrilldownRestrictions, with all-fields restrictions first and the rest
	 * after.
	 */
	private final List<DimensionReconciliationRestrictionContainer> drilldownRestrictions;

	/**
	 * Constructor for a new node; it starts with empty lists and differences not allowed.
	 */
	protected AbstractReconciliationElement(DetailType detailType) {
		localizedNames = new HashMap<>();
		currencyDifferences = new ArrayList<>();
		drilldownRestrictions = new ArrayList<>();
		this.detailType = detailType;
	}

	/**
	 * Constructor for import; detailType and the lists are filled afterwards by initByXMLElement.
	 */
	protected AbstractReconciliationElement(DOMImportExportHandler importExportHandler, LNElement elem) {
		super(importExportHandler, elem);
		localizedNames = new HashMap<>();
		currencyDifferences = new ArrayList<>();
		drilldownRestrictions = new ArrayList<>();
	}

	@Override
    public DOMGUIController getGUIController() {
		return this;
	}

	@Override
	public int getRowFormatID() {
		return Resources.FORMAT_CONTENT_BLUE;
	}

	/**
	 * Every column gets the node itself, and the GUI controller renders it.
	 */
	@Override
	public Object getDataItem(final DOMUIContext uiContext, final int col) {
		return this;
	}

	public DetailType getDetailType() {
		return detailType;
	}

	public boolean areDifferencesAllowed() { return differencesAllowed; }

	/**
	 * Currency changes rebuild the difference containers. Field changes only update the field
	 * managers. Cube and dimension-element changes also rebuild the restrictions, since those
	 * depend on the cubes' dimension lists. Any other subject still ends in nodeChanged.
	 */
	@Override
	public void subjectChanged(DOMExecutionContext context, Subject subject) {
		if (subject instanceof CurrencyDimensionNode) {
			updateCurrencyDifferences((CurrencyDimensionNode) subject);
		} else if (subject instanceof ConceptElement || subject instanceof ConceptFolderElement) {
			updateFieldManagers(subject);
		} else if (subject instanceof CubeElement || subject instanceof DimensionElementElement ||
				subject instanceof DimensionElementFolderElement) {
			updateFieldManagers(subject);
			refreshDrilldownRestrictions();
		}

		nodeChanged(context);
	}

	/**
	 * Subscribes to whatever each restriction container registers, plus the currency dimension.
	 */
	@Override
	public void register(Set<Subject> intendedSubjects) {
		for (DimensionReconciliationRestrictionContainer drilldownRestriction : drilldownRestrictions) {
			drilldownRestriction.register(intendedSubjects);
		}

		// The currency dimension is looked up from the DOM root, so it is only added once the node
		// is attached to a parent.
		if(getParent() != null) {
			intendedSubjects.add(getCurrencyDimension());
		}
	}
	
	/**
	 * Read-only view; changes go through refreshDrilldownRestrictions or the import path.
	 */
	public List<DimensionReconciliationRestrictionContainer> getDrilldownDimensionRestrictionContainers() {
		return Collections.unmodifiableList(drilldownRestrictions);
	}

	/**
	 * Linear search by currency element UUID; with no matching container, for example when
	 * differences are not allowed and the list is empty, it returns a fresh FormattedNumber built
	 * from 0L, 2, false.
	 */
	public FormattedNumber getDifferenceValue(final UUID currencyElementUUID) {
		for (final CurrencyDifferenceContainer currencyDifference : currencyDifferences) {
			if (Util.equals(currencyDifference.getCurrency().getElementID(), currencyElementUUID)) {
				return currencyDifference.getCurrencyDifference();
			}
		}

		return new FormattedNumber(0L, 2, false);
	}

	/**
	 * Same lookup as getDifferenceValue, but for the percentage; the fallback is built from 0L
	 * with 4 as its second argument.
	 */
	public PercentageNumber getPercentageDifferenceValue(final UUID currencyElementUUID) {
		for (final CurrencyDifferenceContainer currencyDifference : currencyDifferences) {
			if (Util.equals(currencyDifference.getCurrency().getElementID(), currencyElementUUID)) {
				return currencyDifference.getCurrencyPercentageDifference();
			}
		}

		return new PercentageNumber(0L, 4, false, false);
	}
	
	public abstract boolean containsField(ConceptElement field);

	public abstract Set<CubeElement> calculateDimensionRestrictionRelevantCubes();

	public abstract boolean isAnyFieldFulfillingTheGivenPredicate(final Predicate<ConceptElement> predicate);

	/**
	 * Only the removal of dimension elements or dimension folders matters here; every other node
	 * type returns at once.
	 */
	@Override
	public void nodeKilled(DOMExecutionContext context, AbstractDOMNode nodeToKill, AbstractDOMNode oldParent) {
		if(!(nodeToKill instanceof DimensionElementElement) && !(nodeToKill instanceof DimensionElementFolderElement)) {
			return;
		}

		// A restriction whose selected child is being deleted falls back to no selection. The
		// reference comparison (==) matches only the exact node instance.
		for(int i = 0; i < drilldownRestrictions.size(); i++) {
			final DimensionReconciliationRestrictionContainer restriction = drilldownRestrictions.get(i);
			if(restriction.getSelectedDimensionChild() == nodeToKill) {
				restriction.setSelectedDimensionChild(null);
			}
		}

		// A killed currency element also loses its difference container. The loop stops right
		// after the removal, which also avoids iterating further over the list it just changed.
		if(nodeToKill instanceof CurrencyDimensionElementNode) {
			for (CurrencyDifferenceContainer currencyDifference : currencyDifferences) {
				if(currencyDifference.getCurrency().equals(nodeToKill)) {
					currencyDifferences.remove(currencyDifference);
					break;
				}
			}
		}
	}

	/**
	 * Returns the first warning found across the restrictions, in list order, and defers to the
	 * superclass only when none applies. Three cases are checked: a selected element that is
	 * deactivated, a selected parent whose children are all deactivated, or, with other or no
	 * selection, relevant elements that are all deactivated.
	 */
	@Override
	public Data getWarningMessage() {
		for (DimensionReconciliationRestrictionContainer drilldownRestriction : drilldownRestrictions) {
			// A null selection fails both instanceof checks and lands in the last branch.
			if(drilldownRestriction.getSelectedDimensionChild() instanceof DeactivatableElement) {
				var restrictionChild = (DeactivatableElement)drilldownRestriction.getSelectedDimensionChild();

				if(!restrictionChild.isActivated()) {
					return UIText.DE("Hinweis: Die Auswahl von deaktivierten Elementen in den Dimensionen kann zu Abweichungen im erwarteten Ergebnis führen!");
				}
			}else if(drilldownRestriction.getSelectedDimensionChild() instanceof DeactivatableElementParent) {
				var restrictionElementParent = (DeactivatableElementParent)drilldownRestriction.getSelectedDimensionChild();

				if(restrictionElementParent.getActiveState() == RuleActivationHandler.ActiveState.ALL_ELEMENTS_ARE_DEACTIVATED) {
					return UIText.DE("Hinweis: Die Auswahl von deaktivierten Elementen in den Dimensionen kann zu Abweichungen im erwarteten Ergebnis führen!");
				}
			}else {
				// An empty relevant-element list gives no warning here; addEmptyFolderWarnings
				// covers empty folders.
				if(!drilldownRestriction.getRelevantDimensionElementElements().isEmpty()) {
					boolean allDisabled = true;
					for (DimensionElementElement dimensionElementElement : drilldownRestriction.getRelevantDimensionElementElements()) {
						if(dimensionElementElement.isActivated()) {
							allDisabled = false;
							break;
						}
					}
					if(allDisabled) {
						return UIText.DE("Hinweis: Die Auswahl von deaktivierten Elementen in den Dimensionen kann zu Abweichungen im erwarteten Ergebnis führen!");
					}
				}
			}
		}
		return super.getWarningMessage();
	}

	/**
	 * Only the reconciliation level is written; field details come from subclasses or the other
	 * iterator.
	 */
	@Override
	public void fillHTTPOutputMap(Map<String, String> outTargetDOMNoteMap) {
		outTargetDOMNoteMap.put(HTTP_OUTPUT_KEY_IC_LEVEL, getDetailType().getStructureIOName());
	}

	/**
	 * Flattens every restriction into one map per relevant dimension element, keeping the
	 * restrictions' list order.
	 */
	@Override
	public Iterator<Map<String, String>> getHttpDrillDownDimensionRestrictionIterator() {
		List<Map<String, String>> dimensionRestrictionMapList = new ArrayList<>();
		for (DimensionReconciliationRestrictionContainer drilldownDimensionRestriction : getDrilldownDimensionRestrictionContainers()) {
			collectRestrictionMaps(drilldownDimensionRestriction, dimensionRestrictionMapList);
		}
		return dimensionRestrictionMapList.iterator();
	}

	/**
	 * Example: dimension "Region" with folder "EU" selected and relevant elements DE and FR gives
	 * two maps that both carry Region and EU, with the relevant element set to DE in one and FR in
	 * the other. A restriction with no relevant elements adds no map at all.
	 */
	private void collectRestrictionMaps(DimensionReconciliationRestrictionContainer restriction,
                                        List<Map<String, String>> mapList) {
		String dimIdentifier = restriction.getDimension().getIdentifier();
		AbstractLNTaxNode selectedChild = restriction.getSelectedDimensionChild();
		// With nothing selected, the element key gets an empty string instead of being left out,
		// so every map has all four keys.
		String childIdentifier = selectedChild != null ? selectedChild.getIdentifier() : "";
		String isAllFields = String.valueOf(restriction.isDimensionOfAllFields());

		for (DimensionElementElement relevantDimensionElement : restriction.getRelevantDimensionElementElements()) {
			HashMap<String, String> dimensionRestrictionMap = new HashMap<>();
			dimensionRestrictionMap.put(HTTP_OUTPUT_KEY_IC_DIM_RESTRICT_DIM, dimIdentifier);
			dimensionRestrictionMap.put(HTTP_OUTPUT_KEY_IC_DIM_RESTRICT_DIM_ELEMENT, childIdentifier);
			dimensionRestrictionMap.put(HTTP_OUTPUT_KEY_IC_DIM_RESTRICT_DIM_OF_ALL_FIELDS, isAllFields);
			dimensionRestrictionMap.put(HTTP_OUTPUT_KEY_IC_DIM_RESTRICT_RELEVANT_DIM_ELE,
					relevantDimensionElement.getIdentifier());
			mapList.add(dimensionRestrictionMap);
		}
	}
	
	List<CurrencyDifferenceContainer> getCurrencyDifferences() {
		return currencyDifferences;
	}
	
	/**
	 * Rebuilds the restriction list from the dimensions used by the relevant cubes, carrying over
	 * each dimension's previous selection. It returns KEY_DRILLDOWN_DIMENSION_RESTRICTIONS only
	 * when the set of dimensions changed; a change of order or of the all-fields flag alone does
	 * not count.
	 */
	List<String> refreshDrilldownRestrictions() {
		final List<DimensionReconciliationRestrictionContainer> detectedRestrictions = new ArrayList<>();
		final List<DimensionReconciliationRestrictionContainer> detectedOfAllFieldsRestrictions = new ArrayList<>();
		final List<String> simpleSchemaPropertiesToChange = new ArrayList<>();
		final DimensionRootElement dimensionRootElement = getDOMRootNode().getChildByClassType(DimensionRootElement.class);
		final PartnerDimensionNode partnerDimensionNode = dimensionRootElement.getPartnerDimension();
		final CurrencyDimensionNode currencyDimensionNode = dimensionRootElement.getCurrencyDimension();
		final Map<DimensionElement, Integer> dimensionUsage = new HashMap<>();

		// Requires the node to be attached, because the dimension root is looked up from the DOM
		// root above.
		final Set<CubeElement> relevantCubes = calculateDimensionRestrictionRelevantCubes();
		
		for(CubeElement cube : relevantCubes) {
			for(DimensionElement dimension : cube.getDimensionList()) {
				// Currency and partner dimensions never become drill-down restrictions.
				if(dimension == currencyDimensionNode || dimension == partnerDimensionNode) {
					continue;
				}
				dimensionUsage.merge(dimension, 1, Integer::sum);
			}
		}

		final Map<DimensionElement, AbstractLNTaxNode> restrictionSelectedDimensionChildMap = new HashMap<>();
		// Keyed by dimension, so a previous selection survives the rebuild; the same key set later
		// tracks which old dimensions were matched.
		drilldownRestrictions.forEach(restriction -> restrictionSelectedDimensionChildMap.put(restriction.getDimension(), restriction.getSelectedDimensionChild()));

		boolean simpleSchemaPropertiesChanged = false;
		// A live key-set view: removing from it also removes the entry from the map, which is why
		// each lookup below happens before the remove.
		Set<DimensionElement> currentDimensions = restrictionSelectedDimensionChildMap.keySet();

		// determine which dimension should be characterized as "dimension of all fields"
		for (var entry : dimensionUsage.entrySet()) {
			// Example: cube A has dimensions Currency, Region, Product and cube B has Region,
			// Account. Usage becomes Region=2, Product=1, Account=1. With 2 cubes, Region is used
			// in all of them and becomes an all-fields restriction, while Product and Account do
			// not.
			DimensionElement currentDimensionNode = entry.getKey();
			if (entry.getValue() <= 0) {
				continue;
			} else if (entry.getValue() == relevantCubes.size()) {
				detectedOfAllFieldsRestrictions.add(new DimensionReconciliationRestrictionContainer(true, currentDimensionNode, restrictionSelectedDimensionChildMap.get(currentDimensionNode)));
			} else {
				detectedRestrictions.add(new DimensionReconciliationRestrictionContainer(false, currentDimensionNode, restrictionSelectedDimensionChildMap.get(currentDimensionNode)));
			}

			// A dimension that was not restricted before marks a change; continuing the example
			// with old restrictions Region and Cost, Product is new and sets the flag.
			if (currentDimensions.contains(currentDimensionNode)) {
				currentDimensions.remove(currentDimensionNode);
			} else {
				simpleSchemaPropertiesChanged = true;
			}
		}
		// Any leftover old dimension, like Cost in the example, no longer occurs in the cubes and
		// also counts as a change.
		if(!currentDimensions.isEmpty()) {
			simpleSchemaPropertiesChanged = true;
		}

		// Cleared and refilled in place rather than replaced, since the field is final and
		// getDrilldownDimensionRestrictionContainers hands out views of this list.
		drilldownRestrictions.clear();
		drilldownRestrictions.addAll(detectedOfAllFieldsRestrictions);
		drilldownRestrictions.addAll(detectedRestrictions);

		if (simpleSchemaPropertiesChanged) {
			simpleSchemaPropertiesToChange.add(KEY_DRILLDOWN_DIMENSION_RESTRICTIONS);
		}

		return simpleSchemaPropertiesToChange;
	}

	/**
	 * Changing the type discards all difference values and rebuilds the containers for the new
	 * type, so tolerances entered under the old type are lost. An unchanged type returns an empty
	 * immutable list and does nothing.
	 */
	List<String> setDetailType(final DOMExecutionContext context, final DetailType detailType) {
		if (detailType != this.detailType) {
			final List<String> propertiesToChange = new ArrayList<>();

			this.detailType = detailType;

			// The clear is needed: updateCurrencyDifferences keeps existing containers, and
			// without it a switch to group currency could keep a per-currency container.
			currencyDifferences.clear();
			updateCurrencyDifferences(getCurrencyDimension());

			propertiesToChange.add(KEY_DETAIL_TYPE);
			propertiesToChange.add(KEY_DIFFERENCE_VALUE);
			nodeChanged(context);

			return propertiesToChange;
		}

		return Collections.emptyList();
	}

	/**
	 * Unlike setDetailType this does not call nodeChanged; DifferencesAllowedOperation does that
	 * when the returned list is non-empty.
	 */
	List<String> setDifferencesAllowed(final boolean differencesAllowed) {
		if (this.differencesAllowed != differencesAllowed) {
			final List<String> propertiesToChange = new ArrayList<>();

			propertiesToChange.add(KEY_DIFFERENCES_ALLOWED);
			this.differencesAllowed = differencesAllowed;

			// Turning differences off drops every container; turning them on rebuilds them from
			// the current currency dimension.
			if (!this.differencesAllowed) {
				currencyDifferences.clear();
			} else {
				updateCurrencyDifferences(getCurrencyDimension());
			}

			propertiesToChange.add(KEY_DIFFERENCE_VALUE);

			return propertiesToChange;
		}

		return Collections.emptyList();
	}

	protected abstract void updateFieldManagers(Subject subject);

	@Override
	protected void doKill(DOMExecutionContext context) {
	}

	/**
	 * Writes the attributes and children that initByXMLElement and initDrilldownRestrictions read
	 * back; the attribute names must stay in step on both sides.
	 */
	@Override
	protected void doFillXMLElement(LNElement element) {
		for (Map.Entry<String, String> entry : localizedNames.entrySet()) {
	        LNElement childElement = new LNElement("Name");
	        childElement.setAttribute("language", entry.getKey());
	        childElement.setAttribute("name", entry.getValue());
			element.addChild(childElement);
        }

		// Stored by enum constant name, which DetailType.valueOf parses on import, not by the
		// structure IO name.
		element.setAttribute("detailType", detailType.name());
		element.setAttribute("differencesAllowed", XMLUtil.toString(differencesAllowed));

		// Numbers are stored as their longValue; on import the currency's decimal digits are
		// applied again for the value, and 4 for the percentage.
		for (final CurrencyDifferenceContainer currencyDifference : currencyDifferences) {
			final LNElement currencyDiffElem = new LNElement("CurrencyDifference");

			currencyDiffElem.setAttribute("currency",
					XMLUtil.toString(currencyDifference.getCurrency().getElementID()));
			currencyDiffElem.setAttribute("differenceValue",
					XMLUtil.toString(currencyDifference.getCurrencyDifference().longValue()));
			currencyDiffElem.setAttribute("differencePercentageValue",
					XMLUtil.toString(currencyDifference.getCurrencyPercentageDifference().longValue()));

			element.addChild(currencyDiffElem);
		}

		// The list element is always written, even when empty, so import can read it back
		// unconditionally.
		final LNElement drilldownRestrictionsElem = new LNElement("DrilldownRestrictionList");
		for (final DimensionReconciliationRestrictionContainer drilldownRestriction : drilldownRestrictions) {
			final LNElement drilldownRestrictionElem = new LNElement("DrilldownRestriction");

			drilldownRestrictionElem.setAttribute("isAllFields", XMLUtil.toString(drilldownRestriction.isDimensionOfAllFields()));
			drilldownRestrictionElem.setAttribute("dimensionElement",
					XMLUtil.toString(drilldownRestriction.getDimension().getElementID()));
			final AbstractLNTaxNode dimensionElementElement = drilldownRestriction.getSelectedDimensionChild();
			// The selected child is optional; without the attribute, import leaves the selection
			// null.
			if (dimensionElementElement != null) {
				drilldownRestrictionElem.setAttribute("dimensionElementElement",
						XMLUtil.toString(dimensionElementElement.getElementID()));
			}

			drilldownRestrictionsElem.addChild(drilldownRestrictionElem);
		}
		element.addChild(drilldownRestrictionsElem);
	}

	/**
	 * Order matters: the names and flags come first. The currency containers are only added once
	 * their UUIDs resolve, and the import finalizer then sorts them by their position in the
	 * currency dimension.
	 */
	@SuppressWarnings("unchecked")
	protected void initByXMLElement(DOMImportExportHandler importExportHandler, LNElement element) {
		for (LNElement currElement : (List<LNElement>) (List) element.getChildren("Name")) {
			String language = XMLUtil.getString(currElement, "language");
			String name = XMLUtil.getString(currElement, "name");
			localizedNames.put(language, name);
		}

		// valueOf throws for a missing or unknown name, so an element without detailType cannot be
		// imported.
		detailType = DetailType.valueOf(XMLUtil.getString(element, "detailType"));
		differencesAllowed = XMLUtil.getBoolean(element, "differencesAllowed", false);

		for (final LNElement currencyDifferenceElem : (List<LNElement>) (List) element.getChildren("CurrencyDifference")) {
			final UUID currencyElemUUID = XMLUtil.getUUIDOrNull(currencyDifferenceElem, "currency");

			// The container needs the resolved currency node for its decimal digits, so it is
			// created inside the reference setter rather than here.
			importExportHandler.addReferenceSetter(currencyElemUUID,
					new DOMImportExportHandler.DefaultReferenceSetter<CurrencyDimensionElementNode>() {
						@Override
						public void setReference(final CurrencyDimensionElementNode currencyElement) {
							currencyDifferences.add(new CurrencyDifferenceContainer(currencyElement,
									new FormattedNumber(
											XMLUtil.getLong(currencyDifferenceElem, "differenceValue"),
											currencyElement.getDecimalDigits(), false),
									new PercentageNumber(
											XMLUtil.getLong(currencyDifferenceElem,
													"differencePercentageValue"),
											4, false, false)));
						}
					});
		}

		// After all references are resolved, this restores the currency dimension's order; a
		// currency not found in the dimension has index -1 and sorts first.
		importExportHandler.addImportFinalizer((type, hdl) -> currencyDifferences.sort(Comparator
				.comparingInt(currencyDiff -> getCurrencyDimension().getAllCurrencyElements().indexOf(currencyDiff.getCurrency()))));

		// Subclass data is read before the restrictions, which need no subclass state.
		doInitByXMLElement(importExportHandler, element);
		initDrilldownRestrictions(importExportHandler, element.getChild("DrilldownRestrictionList"));
	}
	
	private CurrencyDimensionNode getCurrencyDimension() {
		return getDOMRootNode().getChildByClassType(DimensionRootElement.class).getCurrencyDimension();
	}

	/**
	 * Group-currency mode keeps exactly one container, for the dimension's group currency; other
	 * modes keep one container per currency in the dimension. Without a group currency the list is
	 * left as it is.
	 */
	private void updateCurrencyDifferences(CurrencyDimensionNode currencyDimensionNode) {
		if (detailType == DetailType.VALUE_PER_GROUP_CURRENCY) {
			CurrencyDimensionElementNode groupCurrency = currencyDimensionNode.getGroupCurrency();
			if(groupCurrency == null) {
				return;
			}

			// When the group currency changes, the first container's difference and percentage
			// move to the new currency and all other containers are dropped.
			if (currencyDifferences.isEmpty()) {
				currencyDifferences.add(new CurrencyDifferenceContainer(groupCurrency));
			} else {
				CurrencyDifferenceContainer currencyDifference = currencyDifferences.get(0);
				if(!currencyDifference.getCurrency().equals(groupCurrency)) {
					currencyDifferences.clear();
					currencyDifferences.add(new CurrencyDifferenceContainer(groupCurrency,
							currencyDifference.getCurrencyDifference(),
							currencyDifference.getCurrencyPercentageDifference()));
				}
			}
		} else {
			List<CurrencyDimensionElementNode> allowedCurrencies = currencyDimensionNode.getAllCurrencyElements();
			// When the containers already match the allowed currencies, only the order is adjusted;
			// otherwise stale containers are dropped and missing currencies get new empty
			// containers.
			var containersToRemove = currencyDifferences.stream()
					.filter(c -> !allowedCurrencies.contains(c.getCurrency())).collect(Collectors.toList());
			// Example: allowed currencies [EUR, USD, CHF] and containers [USD, GBP]. GBP is
			// removed, then EUR and CHF get new containers appended after the remaining USD,
			// giving [USD, EUR, CHF].
			if (allowedCurrencies.size() != currencyDifferences.size() || !containersToRemove.isEmpty()) {
				currencyDifferences.removeAll(containersToRemove);

				for (CurrencyDimensionElementNode currency : allowedCurrencies) {
					var currencyFinder = currencyDifferences.stream()
							.filter(c -> c.getCurrency().equals(currency))
							.findAny();
					if (currencyFinder.isEmpty()) {
						currencyDifferences.add(new CurrencyDifferenceContainer(currency));
					}
				}
			} else {
				currencyDifferences.sort(Comparator
						.comparingInt(c -> allowedCurrencies.indexOf(c.getCurrency())));
			}
		}
	}

    /**
     * Walks up from this node itself and returns null when no ancestor is a
     * ReconciliationRootElement.
     */
    private ReconciliationRootElement getReconciliationRoot() {
		AbstractDOMNode potRoot = this;
		while (!(potRoot instanceof ReconciliationRootElement)) {
			potRoot = potRoot.getParent();
			if (potRoot == null) {
				return null;
			}
		}
		return (ReconciliationRootElement) potRoot;
	}

	/**
	 * Checks the selection in two passes. First, every selected node must be a concept folder or a
	 * concept of field or position type. Then each distinct field concept must match the detail
	 * type, and each failure is reported through the subclass hooks.
	 */
	private void collectConceptErrors(ElementSelection currSelection, ReconciliationFieldType fieldType, List<Data> errorMessages) {
		for (AbstractDOMNode selectedFieldAsNode : currSelection.getNodes()) {
			boolean isFieldOrPosition = selectedFieldAsNode instanceof ConceptElement &&
					(((ConceptElement) selectedFieldAsNode).getFieldType().isField() ||
							((ConceptElement) selectedFieldAsNode).getFieldType().isPosition());
			// Folders pass without a type check; their contained fields are covered by the
			// field-concept pass below.
			if (!(selectedFieldAsNode instanceof ConceptFolderElement) && !isFieldOrPosition) {
				errorMessages.add(UIText.textDE("Das Feld '%1' hat nicht den erforderlichen Feldtypen '%2' oder '%3'!")
						.param("%1", Text.safeValueOf(selectedFieldAsNode.toString()))
						.param("%2", Text.safeValueOf(FieldType.FIELD.toString())).param("%3", Text.safeValueOf(FieldType.POSITION.toString()))
						.build());
			}
		}

		// Copied into a HashSet so a field reached through several selected nodes is checked only
		// once.
		for (ConceptElement currField : new HashSet<>(currSelection.getFieldConcepts())) {
			// Group-currency mode does not need a detail outline; the other modes report a field
			// that lacks one.
			if (detailType != DetailType.VALUE_PER_GROUP_CURRENCY && currField.getDetailOutline() == null) {
				fillErrorMessageForDrillDownMisMatch(fieldType, errorMessages, currField, currSelection);
			}

			// A field without multidimensional drill-down gets that error. Otherwise it must
			// include the partner dimension, but only if a reconciliation root with a partner
			// dimension is found.
			if (!currField.hasMultiDimensionalDrillDown()) {
				fillErrorMessageForMultiDimensionMisMatch(fieldType, errorMessages, currField, currSelection);
			} else {
				ReconciliationRootElement reconciliationRoot = getReconciliationRoot();
				if (reconciliationRoot != null) {
					DimensionElement partnerDim = reconciliationRoot.getPartnerDimension();
					if (partnerDim != null && !currField.getDimensionList().contains(partnerDim)) {
						fillErrorMessageForPartnerDimensionMisMatch(fieldType, errorMessages, currField, partnerDim, currSelection);
					}
				}
			}

			// Each detail type accepts different outlines. SINGLE_DOCUMENT requires exactly
			// SINGLE_DOCUMENT. VALUE_PER_TRANSACTION accepts accounts transaction, value
			// transaction or single document. Group currency instead requires local-currency data
			// and a period type.
			if (detailType == DetailType.SINGLE_DOCUMENT) {
				if (currField.getDetailOutline() != DetailOutlineEnum.SINGLE_DOCUMENT) {
					fillErrorMessageForSingleDocumentMisMatch(fieldType, errorMessages, currField, currSelection);
				}
			} else if (detailType == DetailType.VALUE_PER_TRANSACTION) {
				if (!EnumSet.of(DetailOutlineEnum.ACCOUNTS_TRANSACTION,
						DetailOutlineEnum.VALUE_TRANSACTION,
						DetailOutlineEnum.SINGLE_DOCUMENT).contains(currField.getDetailOutline())) {
					fillErrorMessageForTransactionMisMatch(fieldType, errorMessages, currField, currSelection);
				}
			} else if (detailType == DetailType.VALUE_PER_GROUP_CURRENCY) {
				if (currField.getDataType() != DataType.VALUE_IN_LOCAL_CURRENCY) {
					fillErrorMessageForLocalCurrencyMisMatch(fieldType, errorMessages, currField, currSelection);
				}
				if (currField.getPeriodType() == null) {
					fillErrorMessageForNoPeriodType(fieldType, errorMessages, currField, currSelection);
				}
			} else {
				throw new IllegalArgumentException("unknown detailType: " + detailType);
			}
		}
	}

	/**
	 * Walks up from the field's parent toward the enclosing cube and returns the first ancestor
	 * that is itself selected, or null once the cube is reached.
	 */
	@Nullable
	AbstractDOMNode findParentInConcepts(ElementSelection currSelection, ConceptElement innerField) {
		AbstractDOMNode potParent = innerField.getParent();
		while (!(potParent instanceof CubeElement)) {
			if (currSelection.getNodes().contains(potParent)) {
				return potParent;
			}

			// A field outside any cube would reach a null parent; with assertions disabled, the
			// next getParent call would throw instead.
			assert potParent != null : "the field must be within a multidimensional cube so " +
					"the parent must be another field or the cube itself!";
			potParent = potParent.getParent();
		}
		return null;
	}

	protected abstract void fillErrorMessageForDrillDownMisMatch(ReconciliationFieldType fieldType, List<Data> errorMessages,
                                                                 ConceptElement currField, ElementSelection currSelection);

	protected abstract void fillErrorMessageForMultiDimensionMisMatch(ReconciliationFieldType fieldType, List<Data> errorMessages,
                                                                      ConceptElement currField, ElementSelection currSelection);

	protected abstract void fillErrorMessageForPartnerDimensionMisMatch(ReconciliationFieldType fieldType, List<Data> errorMessages,
                                                                        ConceptElement currField, DimensionElement partnerDim,
                                                                        ElementSelection currSelection);

	protected abstract void fillErrorMessageForTransactionMisMatch(ReconciliationFieldType fieldType, List<Data> errorMessages,
                                                                   ConceptElement currField, ElementSelection currSelection);

	protected abstract void fillErrorMessageForNoPeriodType(ReconciliationFieldType fieldType, List<Data> errorMessages,
                                                            ConceptElement currField, ElementSelection currSelection);

	protected abstract void fillErrorMessageForSingleDocumentMisMatch(ReconciliationFieldType fieldType, List<Data> errorMessages,
                                                                      ConceptElement currField, ElementSelection currSelection);

	protected abstract void fillErrorMessageForLocalCurrencyMisMatch(ReconciliationFieldType fieldType, List<Data> errorMessages,
                                                                     ConceptElement currField, ElementSelection currSelection);

	protected abstract void doInitByXMLElement(DOMImportExportHandler importExportHandler, LNElement element);

	/**
	 * A folder chosen explicitly, or a dimension standing in when nothing is selected, produces a
	 * warning only if it is a DimensionElementFolderElement with no relevant elements.
	 */
	void addEmptyFolderWarnings(final List<Data> warningMessages) {
		for (final DimensionReconciliationRestrictionContainer dimensionReconciliationRestrictionContainer : getDrilldownDimensionRestrictionContainers()) {
			AbstractLNTaxNode selectedDimObj = dimensionReconciliationRestrictionContainer.getSelectedDimensionChild();
			// With no selection the dimension itself is tested, which matches the folder check
			// only if it is a DimensionElementFolderElement.
			if(selectedDimObj == null) {
				selectedDimObj = dimensionReconciliationRestrictionContainer.getDimension();
			}

			if(selectedDimObj instanceof DimensionElementFolderElement && dimensionReconciliationRestrictionContainer.getRelevantDimensionElementElements().isEmpty()) {
				warningMessages.add(UIText.textDE("Der gewählte Ordner '%1' der Dimension '%2' enthält keine Dimensionselemente!")
							.param("%1", Text.safeValueOf(selectedDimObj.toString()))
							.param("%2", Text.safeValueOf(dimensionReconciliationRestrictionContainer.getDimension().toString()))
							.build());
			}
		}
	}

	/**
	 * Reports any selected node whose ancestor up to the cube is also selected, which would count
	 * it twice; the message names the ancestor and depends on the pair, receiver or supplier role.
	 * The concept checks then run on the same selection.
	 */
	void collectFieldTypeErrors(ReconciliationFieldType fieldType, ElementSelection currSelection, List<Data> errorMessages) {
		for (AbstractDOMNode selectedFieldAsNode : currSelection.getNodes()) {
			AbstractDOMNode innerField = selectedFieldAsNode;
			AbstractDOMNode potParent = innerField.getParent();
			// The walk is bounded by the enclosing cube, as in findParentInConcepts.
			while (!(potParent instanceof CubeElement)) {
				if (currSelection.getNodes().contains(potParent)) {
					switch (fieldType) {
						case PAIR:
							errorMessages.add(UIText.textDE("Das Element '%1' ist in dem Element '%2' enthalten und kann nicht doppelt ausgewählt werden!")
									.param("%1", Text.safeValueOf(selectedFieldAsNode.toString()))
									.param("%2", potParent != null ? Text.safeValueOf(potParent.toString()) : Text.NIL).build());
							break;
						case RECEIVER:
							errorMessages.add(UIText.textDE("Das Element '%1' ist in dem Element '%2' enthalten und kann nicht doppelt beim Leistungsempfänger ausgewählt werden!")
									.param("%1", Text.safeValueOf(selectedFieldAsNode.toString()))
									.param("%2", potParent != null ? Text.safeValueOf(potParent.toString()) : Text.NIL).build());
							break;
						case SUPPLIER:
							errorMessages.add(UIText.textDE("Das Element '%1' ist in dem Element '%2' enthalten und kann nicht doppelt beim Leistungserbringer ausgewählt werden!")
									.param("%1", Text.safeValueOf(selectedFieldAsNode.toString()))
									.param("%2", potParent != null ? Text.safeValueOf(potParent.toString()) : Text.NIL).build());
							break;
						default:
							throw new IllegalStateException("snh - unknown reconciliation type");
					}
					// Only the nearest selected ancestor is reported, so each selected node adds
					// at most one nesting error.
					break;
				}

				potParent = potParent.getParent();
			}
		}

		collectConceptErrors(currSelection, fieldType, errorMessages);
	}
	
	/**
	 * Rebuilds the restriction list from the saved XML, first as containers with null dimension
	 * and selection, which the reference setters fill in once the UUIDs resolve.
	 */
	@SuppressWarnings("unchecked")
	private void initDrilldownRestrictions(DOMImportExportHandler importExportHandler, LNElement drilldownRestrictionsElem) {
		List<LNElement> drilldownRestrictionElements = (List<LNElement>) (List) drilldownRestrictionsElem.getChildren("DrilldownRestriction");
		Map<UUID, DimensionReconciliationRestrictionContainer> dimensionUUIDToContainerMap = new HashMap<>();
		for (final LNElement drilldownRestrictionElem : drilldownRestrictionElements) {
			final UUID dimensionElementUUID = XMLUtil.getUUIDOrNull(drilldownRestrictionElem, "dimensionElement");
			final UUID dimensionElementElementUUID = XMLUtil.getUUIDOrNull(drilldownRestrictionElem, "dimensionElementElement");

			// remember which container belongs to which dimension UUID so the reference setters can complete it later
			final DimensionReconciliationRestrictionContainer restrictionContainer = new DimensionReconciliationRestrictionContainer(XMLUtil.getBoolean(drilldownRestrictionElem, "isAllFields", true), null, null);
			dimensionUUIDToContainerMap.put(dimensionElementUUID, restrictionContainer);
			drilldownRestrictions.add(restrictionContainer);
			
			// The dimension reference is registered for every entry, even when its UUID is null.
			importExportHandler.addReferenceSetter(dimensionElementUUID,
					new DOMImportExportHandler.DefaultReferenceSetter<DimensionElement>() {
						@Override
						public void setReference(final DimensionElement dimensionElement) {
							dimensionUUIDToContainerMap.get(dimensionElementUUID).setDimension(dimensionElement);
						}
					});
	
			// A selection is resolved only when one was saved; otherwise the container keeps a
			// null selected child.
			if (dimensionElementElementUUID != null) {
				importExportHandler.addReferenceSetter(dimensionElementElementUUID,
						new DOMImportExportHandler.DefaultReferenceSetter<AbstractLNTaxNode>() {
							@Override
							public void setReference(final AbstractLNTaxNode dimensionElementElement) {
								dimensionUUIDToContainerMap.get(dimensionElementUUID).setSelectedDimensionChild(dimensionElementElement);
							}
						});
			}
		}
	}

	/**
	 * Base edit controller for reconciliation nodes; it binds the four property keys to their
	 * operations, so the keys here must match those the setters return.
	 */
	protected static abstract class AbstractReconciliationEditController<T extends AbstractReconciliationElement>
			extends AbstractDOMEditController<T> {
		private static final long serialVersionUID = 8047703022606587858L;

		/**
		 * The operations are registered once per controller; only the drill-down operation is a
		 * shared instance.
		 */
		AbstractReconciliationEditController(final T node) {
			super(node);

			registerEditControllerOperation(KEY_DETAIL_TYPE, new DetailTypeOperation<>());
			registerEditControllerOperation(KEY_DIFFERENCES_ALLOWED, new DifferencesAllowedOperation<>());
			registerEditControllerOperation(KEY_DIFFERENCE_VALUE, new DifferenceValueOperation<>());
			registerEditControllerOperation(KEY_DRILLDOWN_DIMENSION_RESTRICTIONS, DrilldownRestrictionsOperation.INSTANCE);
		}

		/**
		 * Navigation actions come first, then cut, copy, sort and delete, then rename, split into
		 * groups by separators; the boolean arguments are what tell the two
		 * CutOrCopyNodeUserAction entries apart.
		 */
		@Override
		protected UserActionList doGetUserActionList(T contextNode, DOMExplorerDetailSection explorerDetailSection) {
			final UserActionList actionList = new UserActionList();

			actionList.add(new DOMUserActions.AsRootUserAction(explorerDetailSection, contextNode, false));
			actionList.add(new DOMUserActions.OneFolderUpUserAction(explorerDetailSection, false));

			actionList.addSeparator();

			actionList.add(new DOMUserActions.CutOrCopyNodeUserAction(explorerDetailSection, contextNode, true));
			actionList.add(new DOMUserActions.CutOrCopyNodeUserAction(explorerDetailSection, contextNode, false));
			actionList.add(new DOMUserActions.SortChildrenUserAction(explorerDetailSection, contextNode));
			actionList.add(new DOMUserActions.DeleteNodeUserAction(explorerDetailSection, contextNode));

			actionList.addSeparator();

			actionList.add(new DOMUserActions.RenameUserAction(explorerDetailSection, contextNode));

			return actionList;
		}
	}
}
