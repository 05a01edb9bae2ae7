/*
 * Translates value source settings between the flat attributes of older elements (valueSource,
 * variableReference, fiDataType, FI category children) and a nested ValueSourceConfiguration
 * element. addValueSourceConfig builds that element on upgrade or adjusts one already present, and
 * restoreValueSourceAttributes reverses this on downgrade. FI data model settings travel inside a
 * FiCategoryHelper child. Currency is renamed DisplayCurrency going up and back to Currency going
 * down, and the Value element's data is cleared to OID.NIL. For ScriptTable sources, FI settings
 * are found by following variableReference to another element in the same document.
 */
package com.calnolio.common.dom.script.xml.version_2013_12;

import com.calnolio.common.dom.script.elements.properties.ValueSourceCapable.ValueSource;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.identifier.OID;
import ln.base_data.other.UUID;
import ln.base_util.StringUtil;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import calnolio.api.dashboard.fidataaccess.FICategory;
import calnolio.api.dashboard.fidataaccess.FICategoryElement;

/**
 * Moves value source settings between the old element attributes and the ValueSourceConfiguration element.
 */
class ValueSourceHelper {

	private ValueSourceHelper() {
		super();
	}

	/**
	 * Adds a ValueSourceConfiguration element to the holder element, or adjusts the existing one. <br>
	 *
	 * @param holder the subelement to which the new conf element should be added.<br>
	 */
	@SuppressWarnings("ConstantConditions")
	static void addValueSourceConfig(LNElement sourceElement, LNElement holder) {
		// An existing configuration is only adjusted, so calling this a second time does not add a
		// duplicate.
		if (holder.getChild("ValueSourceConfiguration") == null) {
			LNElement targetConfElement =
					new LNElement("ValueSourceConfiguration");
			// A missing valueSource defaults to Input. A holder without attributes therefore gets
			// a configuration with only valueSource="Input".
			String conValSrcVal =
					XMLUtil.getString(holder, "valueSource",
							ValueSource.Input.name());
			// Enum.valueOf throws IllegalArgumentException for a name that is not a ValueSource
			// constant.
			ValueSource conValSrc = ValueSource.valueOf(conValSrcVal);
			targetConfElement.setAttribute("valueSource",
					XMLUtil.toString(conValSrcVal));
			if (conValSrc == ValueSource.FI_DataModel) {
				convertFIDataModelToNextVersion(holder, targetConfElement);
			} else if (conValSrc == ValueSource.ScriptTable) {
				// For ScriptTable, the old variableReference is stored as tableReference, which is
				// the inverse of what restoreValueSourceAttributes does.
				if (XMLUtil.containsAttribute(holder, "variableReference")) {
					targetConfElement.setAttribute("tableReference",
							holder.getValue("variableReference"));
				}
				//--- if values of a fi element had been set, this information needs to get stored
				LNElement fiCategoryHelper = createFiCategoryHelper(sourceElement);
				// The helper is null when the source has no variableReference or the element it
				// points to has no fiDataType.
				if (fiCategoryHelper != null) {
					targetConfElement.addChild(fiCategoryHelper);
				}
			} else if (conValSrc == ValueSource.Reference) {
				//--- convert old reference tag into a table element reference
				if (XMLUtil.containsAttribute(
						 holder, "variableReference")) {
					if (conValSrc == ValueSource.Reference) {
						targetConfElement.setAttribute("variableReference",
								holder.getValue("variableReference"));
					} else {
						targetConfElement.setAttribute("tableReference",
								holder.getValue("variableReference"));
					}
				}
			}
			// The old attributes stay on the holder, and only the new child is added.
			holder.addChild(targetConfElement);
		} else {
			adjustValueSourceConfig(holder);
		}
	}

	/**
	 * Sets xml attributes which the next version no longer needs but users of a previous version do.
	 *
	 * @param target the new version of this element.
	 */
	static void restoreValueSourceAttributes(LNElement target) {
		LNElement targetConfElement = target.getChild("ValueSourceConfiguration");
		String conValSrcVal = XMLUtil.getString(targetConfElement, "valueSource");
		ValueSource conValSrc = ValueSource.valueOf(conValSrcVal);
		// Writes the stored valueSource string back without changing it.
		target.setAttribute("valueSource", XMLUtil.toString(conValSrcVal));
		if (conValSrc != ValueSource.FI_DataModel) {
			//--- convert new variable reference tag from table reference attribute for other than fi data model
			// sources
			if (conValSrc == ValueSource.ScriptTable) {
				// tableReference becomes variableReference again for ScriptTable sources, undoing
				// the upgrade rename.
				if (XMLUtil.containsAttribute(targetConfElement, "tableReference")) {
					target.setAttribute("variableReference",
							targetConfElement.getValue("tableReference"));
				}
			} else if (conValSrc == ValueSource.Reference) {
				if (XMLUtil.containsAttribute(targetConfElement, "variableReference")) {
					target.setAttribute("variableReference",
							targetConfElement.getValue("variableReference"));
				}
			}
		} else {
			// The FI branch expects the FiCategoryHelper child that the upgrade created.
			LNElement holderConfElement =
					targetConfElement.getChild("FiCategoryHelper");
			if (XMLUtil.containsAttribute(holderConfElement, "fiDataType")) {
				String fiDataType = holderConfElement.getValue("fiDataType");
				// Reverses the upgrade rename. For example, DisplayCurrency becomes
				// fiDataType="Currency" on the element, and the Value element's data is reset to
				// the encoded OID.NIL.
				if (fiDataType.equals("DisplayCurrency")) {
					fiDataType = "Currency";
					// clear the data of the old Value element
					if (target.getChild("Value") != null) {
						target.getChild("Value")
								.setAttribute("data",
										OID.NIL.encodeObject());
					}
				}
				target.setAttribute("fiDataType", fiDataType);
			}
			for (LNElement element : (List<LNElement>) holderConfElement.getChildren(
					"FICategoryElement")) {
				// Moves the category elements back to being direct children of the element, as the
				// old layout had them.
				target.addChild(element);
			}
			// Reads refNode, written by createFiCategoryHelper, or refNodeID, written by
			// convertFIDataModelToNextVersion.
			if (XMLUtil.containsAttribute(holderConfElement, "refNode")) {
				target.setAttribute("variableReference",
						holderConfElement.getValue("refNode"));
			} else if (XMLUtil.containsAttribute(holderConfElement, "refNodeID")) {
				target.setAttribute("variableReference",
						holderConfElement.getValue("refNodeID"));
			}
		}
	}

	/**
	 * Adds {@code <FICategoryElement additionalFICategoryElement="TransactionTypeElement"/>} to the
	 * FiCategoryHelper of a TransactionType configuration that has no category elements yet.
	 *
	 * @param holder the ValueSourceConfiguration
	 */
	static void addTransactionTypeElement(LNElement holder) {
		// Returns when there is no helper or the helper already has category elements. After one
		// added element a repeat call does nothing, so at most one element is added.
		LNElement fiCategoryHelper = holder.getChild("FiCategoryHelper");
		if (fiCategoryHelper == null || fiCategoryHelper.getChild("FICategoryElement") != null) {
			return;
		}
		String fiDataType = fiCategoryHelper.getValue("fiDataType");
		// Only the TransactionType data type gets the extra TransactionTypeElement category.
		if (fiDataType == null || !fiDataType.equals(FICategory.TransactionType.name())) {
			return;
		}
		LNElement transactionTypeElement = new LNElement("FICategoryElement");
		transactionTypeElement.setAttribute("additionalFICategoryElement",
				FICategoryElement.TransactionTypeElement.name());
		fiCategoryHelper.addChild(transactionTypeElement);
	}

	/**
	 * Builds a FiCategoryHelper element from the old FI settings of the holder element and adds it to the
	 * target element.<br>
	 *
	 * @param holder the old element the information is taken from.<br>
	 * @param targetElement the ValueSourceConfiguration element that receives the helper.
	 */
	@SuppressWarnings("ConstantConditions")
	public static void convertFIDataModelToNextVersion(LNElement holder, LNElement targetElement) {
		// Collects the old FI attributes and children into a new helper, which is appended to the
		// target configuration.
		LNElement fiCategoryHelper =
				new LNElement("FiCategoryHelper");
		if (XMLUtil.containsAttribute(holder, "fiDataType")) {
			String fiDataType = holder.getValue("fiDataType");
			// Currency is stored as DisplayCurrency. The old Value element's data is set to the
			// encoded OID.NIL, the same as on the way back down.
			if (fiDataType.equals("Currency")) {
				fiDataType = "DisplayCurrency";
				// clear the data of the old Value element
				if (holder.getChild("Value") != null) {
					holder.getChild("Value")
							.setAttribute("data",
									OID.NIL.encodeObject());
				}
			}
			fiCategoryHelper.setAttribute("fiDataType", fiDataType);
		}
		// Handles two old layouts. From an fiCategoryElementsList, only each entry's
		// additionalFICategoryElement attribute is copied into a new element. Without that list,
		// direct FICategoryElement children are added as they are.
		LNElement categorySelectionList = holder.getChild("fiCategoryElementsList");
		if (categorySelectionList != null) {
			for (LNElement child :
					(List<LNElement>) categorySelectionList.getChildren(
							"fiCategoryElement")) {
				LNElement element = new LNElement("FICategoryElement");
				element.setAttribute("additionalFICategoryElement",
						child.getValue("additionalFICategoryElement"));
				fiCategoryHelper.addChild(element);
			}
		} else {
			for (LNElement child : (List<LNElement>) holder.getChildren("FICategoryElement")) {
				fiCategoryHelper.addChild(child);
			}
		}
		if (XMLUtil.containsAttribute(holder, "variableReference")) {
			// Stored as refNodeID. restoreValueSourceAttributes checks this only when no refNode
			// is present.
			fiCategoryHelper.setAttribute("refNodeID",
					holder.getValue("variableReference"));
		}
		targetElement.addChild(fiCategoryHelper);
	}

	@SuppressWarnings("ConstantConditions")
	private static void adjustValueSourceConfig(LNElement holder) {
		LNElement targetConfElement = holder.getChild("ValueSourceConfiguration");
		ValueSource valueSource =
				ValueSource.valueOf(XMLUtil.getString(targetConfElement, "valueSource"));
		// For ScriptTable, a tableReference is taken from the container element's
		// scriptTableElement UUID when both are present. If either is missing, nothing is written.
		if (valueSource == ValueSource.ScriptTable) {
			LNElement tableElement =
					targetConfElement.getChild("ScriptTableContainerElement");
			if (tableElement != null) {
				UUID refID =
						XMLUtil.getUUIDOrNull(tableElement, "scriptTableElement");
				if (refID != null) {
					targetConfElement.setAttribute("tableReference", XMLUtil.toString(
							refID));
				}
			}
		} else if (valueSource == ValueSource.FI_DataModel) {
			LNElement fiCategoryHelper =
					targetConfElement.getChild("FiCategoryHelper");
			// Existing FI configurations may still hold the old Currency name, so they are renamed
			// and the Value data cleared, the same as in convertFIDataModelToNextVersion.
			if (fiCategoryHelper != null && StringUtil.equalStrings(
					(String) fiCategoryHelper.getAttributes().get("fiDataType"),
					"Currency")) {
				if (holder.getChild("Value") != null) {
					holder.getChild("Value")
							.setAttribute("data", OID.NIL.encodeObject());
				}
				fiCategoryHelper.setAttribute("fiDataType", "DisplayCurrency");
			}
		}
	}

	private static LNElement createFiCategoryHelper(LNElement sourceElement) {
		// Follows variableReference. When the target is itself a ScriptTable or Reference source,
		// the search continues from it. For example, A points to B (ScriptTable), which points to
		// C with fiDataType Currency, so the helper is built from C with DisplayCurrency.
		LNElement referencedElement = findReferencedElement(sourceElement);
		if (referencedElement == null) {
			return null;
		} else if (isTableOrReferenceSource(referencedElement)) {
			return createFiCategoryHelper(referencedElement);
		}
		String fiDataType = referencedElement.getValue("fiDataType");
		// Returns null when the referenced element has no FI data type, and no helper is added.
		if (StringUtil.isEmpty(fiDataType)) {
			return null;
		}
		if (fiDataType.equals("Currency")) {
			fiDataType = "DisplayCurrency";
		}
		LNElement fiCategoryHelper = new LNElement("FiCategoryHelper");
		fiCategoryHelper.setAttribute("fiDataType", fiDataType);
		for (LNElement fiCategoryElement :
				(List<LNElement>) referencedElement.getChildren("FICategoryElement")) {
			// Copies only the attributes of each category element into a new element. Children of
			// the category elements are not copied.
			LNElement element = new LNElement("FICategoryElement");
			for (Map.Entry<String, String> attributes :
					(Set<Map.Entry<String, String>>) fiCategoryElement.getAttributes().entrySet()) {
				element.setAttribute(attributes.getKey(), attributes.getValue());
			}
			fiCategoryHelper.addChild(element);
		}
		String refID = referencedElement.getValue("variableReference");
		if (!StringUtil.isEmpty(refID)) {
			// Written as refNode, the first key restoreValueSourceAttributes checks.
			fiCategoryHelper.setAttribute("refNode", refID);
		}
		return fiCategoryHelper;
	}

	private static boolean isTableOrReferenceSource(LNElement element) {
		String valueSourVal = XMLUtil.getString(element, "valueSource");
		// Compares the raw strings, so a missing or any other value gives false.
		if ("ScriptTable".equals(valueSourVal) || "Reference".equals(valueSourVal)) {
			return true;
		}
		return false;
	}

	private static LNElement findReferencedElement(LNElement sourceElement) {
		String refID = (String) sourceElement.getAttributes().get("variableReference");
		// Without a reference there is nothing to find, so null is returned and no helper is
		// created.
		if (StringUtil.isEmpty(refID)) {
			return null;
		}
		// prepare the search
		LNElement listElement = sourceElement;
		// Climbs to the root so the search covers the whole document and not only the source's
		// subtree.
		while (listElement.getParent() != null) {
			listElement = listElement.getParent();
		}
		// Runs a breadth-first search, so when several elements share the elementID, the one
		// closest to the root is returned.
		Deque<LNElement> queue = new ArrayDeque<>();
		queue.add(listElement);
		while (!queue.isEmpty()) {
			LNElement element = queue.removeFirst();
			if (refID.equals(element.getAttributes().get("elementID"))) {
				return element;
			} else {
				queue.addAll(element.getChildren());
			}
		}
		// A variableReference that matches no elementID throws here and propagates out of
		// addValueSourceConfig.
		throw new IllegalStateException("Reference not found!");
	}
}
