package com.calnolio.common.dom.repository.util;

import com.calnolio.common.dom.base.data.OperationSupplement;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.repository.elements.DOMDataStructureEntry;
import com.calnolio.common.dom.repository.elements.DataStructureElement;
import com.calnolio.common.dom.repository.elements.resource.RepositoryResourceElement;

import java.util.Collections;
import java.util.List;

import calnolio.api.rest.contract.DataStructureEntriesProvider;

/**
 * Utility class for checking for circles between data structures.
 * 
 */
public abstract class CircleDetectionUtil {

	/**
	 * Tries to determine whether two data structures are connected with each
	 * other
	 * 
	 * @param dataStructureOne
	 * @param operationSupplement
	 * @param dataStructureTwo
	 * @return boolean true if the two entities are connected with one another,
	 *         otherwise false
	 */
	public static boolean hasCircle(AbstractDOMNode dataStructureOne,
			OperationSupplement operationSupplement,
			AbstractDOMNode dataStructureTwo) {

		// There is no visited set, so a loop in the entry graph that never reaches the second node
		// recurses until the stack overflows.
		return checkCircle(dataStructureOne, operationSupplement, dataStructureTwo);
	}

	/**
	 * Encapsulates the main logic of the method above... we want to be able to
	 * compare the two data structures and then, based on an operation supplement
	 * value, find a potential relation between any child nodes of the first data
	 * structure and the second data structure.
	 * 
	 * Cases:
	 * <ol>
	 * <li>If either input is null, return false</li>
	 * <li>For a data structure element, check whether it reaches the second data
	 * structure via its entries</li>
	 * <li>For a resource element, check the same but only for the operation
	 * supplement CONTENT</li>
	 * </ol>
	 * 
	 * @param dataStructureOneIn The data structure to be checked
	 * @param operationSupplementIn The operation supplement (only relevant for
	 *          resources)
	 * @param dataStructureTwoIn The data structure to check against
	 * @return See hasCircle()
	 */
	private static boolean checkCircle(AbstractDOMNode dataStructureOneIn,
			OperationSupplement operationSupplementIn, AbstractDOMNode dataStructureTwoIn) {
		// necessary as we need both data structures as inputs for any further
		// checks
		if (dataStructureOneIn == null || dataStructureTwoIn == null) {
			return false;
		}

		// Only these two node kinds are followed; any other node type ends the search with false.
		if (dataStructureOneIn instanceof DataStructureElement == true && reachesNode(dataStructureOneIn,
				dataStructureTwoIn)) {
			return true;
		}

		if (dataStructureOneIn instanceof RepositoryResourceElement == true && reachesViaContent(dataStructureOneIn,
				operationSupplementIn, dataStructureTwoIn)) {
			return true;
		}

		return false;
	}

	/**
	 * Checks if a data structure <-> data structure reference exists
	 * 
	 * @param dataStructureOneIn Data structure where the search is to start (one
	 *          of two)
	 * @param dataStructureTwoIn Second data structure (opposite to the first)
	 * @return boolean True if the data structures are identical or the second one
	 *         is reachable through the entries of the first one.
	 */
	private static boolean reachesNode(AbstractDOMNode dataStructureOneIn,
			AbstractDOMNode dataStructureTwoIn) {
		// Identity, not equals: the search stops only on the very same node instance.
		if (dataStructureOneIn == dataStructureTwoIn) {
			return true;
		}

		/*
		 * Here, the entries of the data structure object are considered where the
		 * entries should function as delegates to define a specific field type.
		 */
		List<DOMDataStructureEntry> entries = dataStructureOneIn instanceof DataStructureEntriesProvider ? (List<DOMDataStructureEntry>) ((DataStructureEntriesProvider) dataStructureOneIn)
				.getDataStructureEntries()
				: Collections.emptyList();

		/*
		 * Only object fields are regarded here - for them the check has to be
		 * continued...
		 */
		for (DOMDataStructureEntry entry : entries) {
			// Assumes every entry has a field node; a null here throws, unlike the null check in
			// URIUtil.isUsedInDataStructureEntriesList.
			Object delegateElement = entry.getDataTypeFieldNode().getDelegateElement();
			// Entries whose delegate is not a DOM node, such as plain field types, cannot lead
			// further and are skipped.
			if (delegateElement instanceof AbstractDOMNode == true) {
				// The delegate's own entry supplement is passed down, so a resource reached here
				// is followed only when that entry uses CONTENT.
				boolean isCircle = checkCircle((AbstractDOMNode) delegateElement, entry.getOperationSupplement(),
						dataStructureTwoIn);

				if (isCircle) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Since the methods checkCircle and reachesNode does allow all kinds of
	 * checks, this method encapsulates the special check for the operation
	 * supplement CONTENT which is only related to resources. Rule: If a resource
	 * with a data structure as content, whether as request or response element
	 * is used, the circle check has to be performed recursively based on the
	 * data fields of this data structure.
	 * 
	 * @param dataStructureOneIn The element to be checked (resource in our case)
	 * @param operationSupplementIn The supplement (in our case only CONTENT)
	 * @param dataStructureTwoIn The data structure of the resource used as
	 *          content
	 * @return boolean True if a data structure <-> data structure circle is
	 *         detected.
	 */
	private static boolean reachesViaContent(AbstractDOMNode dataStructureOneIn,
			OperationSupplement operationSupplementIn, AbstractDOMNode dataStructureTwoIn) {
		// Any supplement other than CONTENT, including null, yields false before the entries are
		// looked at.
		return operationSupplementIn == OperationSupplement.CONTENT == true
				&& (dataStructureOneIn == dataStructureTwoIn || reachesNode(dataStructureOneIn, dataStructureTwoIn) == true);
	}
}
