package com.calnolio.common.dom.repository.util;

import com.calnolio.base.collection.list.RList;
import com.calnolio.base.collection.list.WList;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.AbstractDOMUINode;
import com.calnolio.common.dom.base.node.DOMFolderNode;
import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.repository.elements.AbstractURIPathSegmentResourceElement;
import com.calnolio.common.dom.repository.elements.DOMDataStructureEntry;
import com.calnolio.common.dom.repository.elements.DOMResourceDefinition;
import com.calnolio.common.dom.repository.elements.resource.DOMOperation;
import com.calnolio.common.dom.repository.elements.root.IMDBSchemaElement;
import com.calnolio.common.dom.repository.elements.root.RepositoryRESTRootFolder;
import com.calnolio.common.dom.repository.util.fieldtypewrapper.RepositoryTypeFieldNode;
import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.lisa.widgets.LNOptionPane;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.base_data.text.URIPathSegment;
import ln.base_data.time.period.Time;
import ln.base_data.time.point.Date;
import ln.base_data.time.point.DateTime;
import ln.base_data.uri.URIPath;
import ln.base_util.Util;
import ln.source.api.ScriptExecutionException;
import ln.ui_x.optionpane.Answer;

import calnolio.api.dashboard.fidataaccess.DataProvider;
import calnolio.api.rest.contract.ResourceDefinition;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Utility class for really complicated URI stuff
 * 
 */
public final class URIUtil {

	/**
	 * Reluctant match, so "%a% and %b%" yields "%a%" and then "%b%" rather than one match across
	 * both.
	 */
	private static final Pattern PLACEHOLDER_PATTERN = Pattern.compile("%.*?%");

	private URIUtil() {
		throw new UnsupportedOperationException("utility class");
	}

	/**
	 * checks if copiedNode may be pasted relative to newChildInput; asks the user
	 * for confirmation if both belong to different IMDB schema elements
	 */
	public static boolean isPasteValid(@NotNull DOMResourceDefinition newChildInput, AbstractDOMNode copiedNode,
			@Nullable DOMExplorerDetailSection userActionSection, boolean showPopup) {

		/*
		 * if resources are of same tree, URIs do not change.
		 */
		if (showPopup && !Util.equals(getIMDBSchemaElementAncestor(newChildInput), getIMDBSchemaElementAncestor(copiedNode))) {
			// A null section gives the dialog no parent window.
			Answer answer = LNOptionPane.showOKCancelDialog(userActionSection == null ? null
					: userActionSection.getXWindowOrNull(), UIText.DE("Einf\u00fcgen (DE:Kopieren)"), UITextBlock.textDE(
							"Durch das Umh\u00e4ngen der Ressource '%1' \u00e4ndern sich URI-Pfadsegmente.\n Wollen Sie fortfahren?").param(
							"%1", Text.valueOf(newChildInput.toString())).build());
			// Cancel, and closing the dialog, both refuse the paste.
			if (answer != Answer.YES) {
				return false;
			}

		}
		return true;
	}

	/**
	 * adds an error to the result if the node has more than one child with a
	 * dynamic URI path segment
	 */
	public static void validatePlaceholdersVersusAutoURI(List<Data> result, AbstractDOMNode parentSubject) {
		// One error is added however many extra dynamic children there are.
		if (hasMultipleDynamicChildren(parentSubject)) {
			result.add(UIText.DE("Das Element kann nur genau ein Kind mit dynamisch festgelegten Pfadsegmenten haben!"));
		}
	}

	public static IMDBSchemaElement getIMDBSchemaElementAncestor(DOMNode ressource) {
		DOMNode res = ressource;
		while (res != null) {
			if (res instanceof IMDBSchemaElement) {
				return (IMDBSchemaElement) res;
			}
			res = res.getParent();
		}
		return null;
	}

	/**
	 * get repository root folder
	 */
	public static RepositoryRESTRootFolder getRepositoryRootFolder(DOMNode ressource) {
		DOMNode res = ressource;
		while (res != null) {
			if (res instanceof RepositoryRESTRootFolder) {
				return (RepositoryRESTRootFolder) res;
			}
			res = res.getParent();
		}
		// Callers may rely on a non-null result; a node outside a REST root folder throws instead.
		throw new IllegalStateException("not found");
	}

	/**
	 * get all resource definitions below the folder (descending into folder
	 * nodes) whose URI path does not end with a placeholder
	 */
	public static RList<ResourceDefinition> getLinkedURIs(AbstractDOMNode folder) {
		WList<ResourceDefinition> res = WList.of();
		// Works on a copy, used as a breadth-first queue, so the node's own child list is never
		// changed.
		List<AbstractDOMNode> tmpchildren = new ArrayList<AbstractDOMNode>(folder.getChildren());
		while (!tmpchildren.isEmpty()) {
			AbstractDOMNode child = tmpchildren.remove(0);
			if (child instanceof DOMFolderNode) {
				/*
				 * no linked uri... go deeper
				 */
				tmpchildren.addAll(child.getChildren());
			}
			else if (child instanceof DOMResourceDefinition
					&& !((DOMResourceDefinition) child).getURIPath().endsWith("%")) {
				res.inject((DOMResourceDefinition) child);
			}
		}
		return res;
	}

	/**
	 * creates the URIPath (Ordered list of {@link URIPathSegment}) for a
	 * DOMResourceDefinition
	 * 
	 */
	public static String getURIPath(DOMResourceDefinition resDef) {
		List<URIPathSegment> uriPathSegmentList = new ArrayList<URIPathSegment>();
		uriPathSegmentList.add(getFullPathSegment(resDef));

		// Starts at the parent because the definition's own segment was added above; each dynamic
		// ancestor is put in front, so segments run from root to leaf.
		DOMResourceDefinition dynamicDefinition = findDynamicDefinition(resDef.getParent());
		while (dynamicDefinition != null) {
			// Static ancestors add nothing by themselves; they only appear as the prefix of a
			// dynamic child's segment.
			uriPathSegmentList.add(0, getFullPathSegment(dynamicDefinition));

			dynamicDefinition = findDynamicDefinition(dynamicDefinition.getParent());
		}

		return URIPath.valueOf(uriPathSegmentList.toArray(new URIPathSegment[uriPathSegmentList.size()])).stringValue();
	}

	/**
	 * @return the parent if it is a ResourceDefinition, otherwise null
	 */
	@Nullable
	public static ResourceDefinition getResourceParent(AbstractDOMUINode currentConstant) {
		final AbstractDOMNode parent = currentConstant.getParent();
		return parent instanceof ResourceDefinition ? (ResourceDefinition) parent : null;
	}

	/**
	 * replaces LisaDataObject-style-placeholders (%name% in text) with the
	 * encoded dashboard values
	 * 
	 * @param orig text to replace tokens in
	 * @param scr script execution context providing the DataProvider
	 * @param joinBinding use jdbc escape formats for Date, DateTime and Time values
	 * @return replaced text
	 * @throws ScriptExecutionException if a placeholder could not be found in
	 *           DataProvider
	 */
	public static String replacePlaceholders(String orig, ScriptExecutionContext scr, final boolean joinBinding)
			throws ScriptExecutionException {
		return replacePlaceholders(orig, scr.getDataProvider(), joinBinding);
	}

	/**
	 * replaces LisaDataObject-style-placeholders (%name% in text) with the
	 * encoded dashboard values
	 * 
	 * @param orig text to replace tokens in
	 * @param dp DataProvider used to resolve the placeholders
	 * @param joinBinding use jdbc escape formats for Date, DateTime and Time values
	 * @return replaced text
	 * @throws ScriptExecutionException if a placeholder could not be found in
	 *           DataProvider
	 */
	public static String replacePlaceholders(String orig, DataProvider dp, final boolean joinBinding)
			throws ScriptExecutionException {
		String result = orig;
		int start = 0;
		boolean foundX;
		// Searches on after each inserted value, so percent signs in a value are never read as a
		// placeholder.
		do {
			Matcher matcher = PLACEHOLDER_PATTERN.matcher(result);
			foundX = matcher.find(start);
			if (foundX) {
				String group = matcher.group();
				// Strips the enclosing percent signs: "%year%" gives "year". "%%" gives an empty
				// name.
				String variableName = group.substring(1, group.length() - 1);
				final UUID variableUUID = dp.getLNVariableUUIDfor(variableName);
				if (variableUUID == null) {
					throw new ScriptExecutionException(UIText.textDE("F\u00fcr den Namen '%1' konnte kein Platzhalter gefunden werden!").param(
							"%1", Text.safeValueOf(variableName)).build());
				}

				Data dataObject = dp.getValue(dp.createDashboardDataKey(variableUUID));
				String format;
				// With joinBinding, 2024-3-5 becomes "{d '2024-03-05'}"; other types, or
				// joinBinding off, use the plain encoding.
				if (joinBinding && dataObject instanceof Date) {
					Date date = (Date) dataObject;
					format = String.format("{d '%04d-%02d-%02d'}", date.getYear(), date.getMonth(), date.getDay());
				}
				else if (joinBinding && dataObject instanceof DateTime) {
					DateTime dtm = (DateTime) dataObject;
					format = String.format("{ts '%04d-%02d-%02d %02d:%02d:%02d'}", dtm.getYear(), dtm.getMonth(), dtm.getDay(), dtm
							.getHours(), dtm.getMinutes(), dtm.getSeconds());
				}
				else if (joinBinding && dataObject instanceof Time) {
					Time dtm = (Time) dataObject;
					format = String.format("{t '%02d:%02d:%02d'}", dtm.getHours(), dtm.getMinutes(), dtm.getSeconds());
				}
				else {
					// A null value from the provider throws here.
					format = dataObject.encode();
				}

				// The value is inserted literally in place of the placeholder.
				result = result.substring(0, matcher.start()) + format + result.substring(matcher.end());
				start = matcher.start() + format.length();

			}
		}
		while (foundX);

		return result;
	}

	/*
	 * Check, if the structEntry is used in the given list.
	 */
	public static boolean isUsedInDataStructureEntriesList(AbstractDOMNode structEntry,
			List<DOMDataStructureEntry> dataStructureEntries) {
		if (dataStructureEntries != null) {
			// Locks on the list itself, so callers that change it must lock on the same object.
			synchronized (dataStructureEntries) {
				for (DOMDataStructureEntry entry : dataStructureEntries) {
					// Identity match on the delegate; entries without a field node are skipped.
					if (entry.getDataTypeFieldNode() == null || entry.getDataTypeFieldNode().getDelegateElement() != structEntry) {
						continue;
					}
					return true;
				}
			}
		}
		return false;
	}

	/*
	 * checks operations for usage of a datastructure specified by
	 * structEntry for input and output.
	 */
	public static boolean isUsedInOperationEntriesList(AbstractDOMNode structEntry, AbstractURIPathSegmentResourceElement element) {
		for (DOMOperation op : element.getSupportedOperations()) {
			RepositoryTypeFieldNode requestElementNode = op.getRequestElementNode();
			RepositoryTypeFieldNode responseElementNode = op.getResponseElementNode();
			if (requestElementNode != null && requestElementNode.getDelegateElement() == structEntry) {
				return true;
			}
			if (responseElementNode != null && responseElementNode.getDelegateElement() == structEntry) {
				return true;
			}
		}
		return false;
	}

	/**
	 * checks if there are dynamic children, which cannot be merged into single
	 * urispath
	 */
	private static boolean hasMultipleDynamicChildren(AbstractDOMNode parent) {
		// Stops at the second dynamic child; more than one is the error case.
		int onlyOne = 0;
		for (AbstractDOMNode child : parent.getChildren()) {
			if (child instanceof DOMResourceDefinition) {
				DOMResourceDefinition uriDef = (DOMResourceDefinition) child;
				if (uriDef.isDynamic()) {
					onlyOne++;
					if (onlyOne > 1) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * gets the URIPathSegment of the definition; a dynamic segment is prefixed
	 * with the segment of the nearest parent definition if that one is static
	 */
	private static URIPathSegment getFullPathSegment(DOMResourceDefinition childResDef) {
		URIPathSegment myChildSeg = childResDef.getURIPathSegment();
		DOMNode parent = findNearestDefinitionParent(childResDef);
		// Static segments, and dynamic ones with no definition above, are used as they are.
		if (!childResDef.isDynamic() || parent == null || parent == childResDef) {
			return myChildSeg;
		}
		else {
			// make a combined path-segment from parent and child
			if (!((DOMResourceDefinition) parent).isDynamic()) {
				// A dynamic child under a static definition, e.g. "items" and "{id}", becomes the
				// single segment "items/{id}".
				return URIPathSegment.valueOf(((DOMResourceDefinition) parent).getURIPathSegment().stringValue() + '/'
						+ myChildSeg.stringValue());
			}
			else {
				return myChildSeg;
			}
		}
	}

	/**
	 * find node with dynamic URIPathSegment upwards from child on, return null
	 * if none found
	 */
	private static DOMResourceDefinition findDynamicDefinition(DOMNode childResDef) {
		DOMNode parent = childResDef;
		// Starts at the given node itself, so a dynamic node passed in returns itself.
		while (true) {
			if (parent == null) {
				return null;
			}
			if (parent instanceof DOMResourceDefinition && ((DOMResourceDefinition) parent).isDynamic()) {
				return (DOMResourceDefinition) parent;
			}
			parent = parent.getParent();
		}
	}

	/**
	 * find first parent which is a DOMResourceDefinition
	 */
	private static DOMNode findNearestDefinitionParent(DOMNode childWithParent) {
		// Starts above the node, so the node itself is never returned.
		DOMNode nearestParentWithURIPathSegment = childWithParent.getParent();
		//@formatter:off
    while (nearestParentWithURIPathSegment != null
           && !(nearestParentWithURIPathSegment instanceof DOMResourceDefinition)
    ) {
		  //@formatter:on
			nearestParentWithURIPathSegment = nearestParentWithURIPathSegment.getParent();
		}

		return nearestParentWithURIPathSegment;
	}
}
