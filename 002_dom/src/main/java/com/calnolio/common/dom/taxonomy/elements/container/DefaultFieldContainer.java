/*
 * Holds the field settings of one concept element, which are its data type, selected enumeration,
 * decimals, a send flag and a registry of selectable enum properties, all read and written through
 * string keys. Each setter returns an empty list when the value is unchanged. Otherwise it
 * synchronizes the concept's children where applicable, stores the value, fires a node-changed
 * event and returns the changed keys. validate collects user-facing errors, including a
 * detail-outline report built by a breadth-first walk over the concept's calculation-relevant
 * nodes. fillXMLElement and the XML constructor write and read attributes, and the enumeration is
 * resolved through an import-handler callback.
 */
package com.calnolio.common.dom.taxonomy.elements.container;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.EnumElement;
import com.calnolio.common.dom.taxonomy.elements.Properties.PropertyEnum;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.common.dom.taxonomy.elements.enums.DetailOutlineEnum;
import com.calnolio.common.dom.taxonomy.elements.enums.DrillDownEnum;
import com.calnolio.common.dom.taxonomy.elements.enums.Selectable;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.util.NaturalFormattedNumber;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.other.UITextBlockGlobalBuilder;
import ln.base_util.IteratorUtil;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Storage container for the field properties of a single {@link ConceptElement}.
 */
public class DefaultFieldContainer implements Serializable {

	private static final long serialVersionUID = 1774017894782097241L;

	private DataType dataType;
	/**
	 * Created with this container as its owner. It holds the selectable enum properties addressed
	 * by model key, which setValue, getValue, initContainer and the XML read/write all use.
	 */
	private final SelectablePropertyRegistry selectables;

	private EnumElement selectedEnum;
	private FormattedNumber decimals;

	/**
	 * Set to SEND by the constructor. Unlike data type, enum and decimals, changes to it are never
	 * synchronized to children.
	 */
	private Taxonomy.ConsiderFieldOnSend considerFieldOnSend;

	/**
	 * The owning concept. Its synchronizer propagates value changes to children, and it receives
	 * every node-changed event fired here.
	 */
	private final ConceptElement conceptElement;

	public DefaultFieldContainer(ConceptElement conceptElement) {
		this.considerFieldOnSend = Taxonomy.ConsiderFieldOnSend.SEND;
		this.selectables = new SelectablePropertyRegistry(this);
		this.conceptElement = conceptElement;
	}

	/**
	 * Reads the attributes after the defaults are set, so any attribute absent from the XML keeps
	 * its default. The selected enum is filled in only when the import handler invokes the
	 * registered reference setter.
	 */
	public DefaultFieldContainer(ConceptElement conceptElement, DOMImportExportHandler importExportHandler, LNElement xmlElement) {
		this(conceptElement);
		this.readXMLElement(importExportHandler, xmlElement);
	}

	/**
	 * Dispatches by property key to the matching setter and returns every key that changed, which
	 * can include keys other than the one written, such as defaults filled in on a data type
	 * change. The value is cast to the setter's parameter type, so a value of the wrong type
	 * throws ClassCastException, while null passes through.
	 */
	@SuppressWarnings("unchecked")
	public List<String> setValue(DOMUIContext context, String key, @Nullable Object value) {
		// Both data type keys lead to setDataType, but only keyDataType also resets values that no
		// longer fit the new type.
		if (key.equals("keyDataType"))
			return setDataType(context, (DataType) value, true);
		if (key.equals("keyDataTypeNoReset"))
			return setDataType(context, (DataType) value, false);
		if (key.equals("keySelectionFromEnum"))
			return setSelectedEnum(context, (EnumElement) value);
		if (key.equals("keyDecimals"))
			return setDecimals(context, (FormattedNumber) value);
		if (key.equals("keyConsiderFieldOnSend"))
			return setConsiderFieldOnSend(context, (Taxonomy.ConsiderFieldOnSend) value);

		// Any other key is tried against the selectable registry.
		if (selectables.hasKey(key))
			return selectables.setSelectableByKey(key, context, (Enum & Selectable) value);

		// A key that is neither fixed nor registered stores nothing and is returned as a
		// one-element list.
		return Collections.singletonList(key);
	}

	/**
	 * Accepts the same keys as setValue except keyDataTypeNoReset. An unknown key yields null,
	 * which cannot be told apart from an unset value.
	 */
	public Object getValue(String key) {
		if (key.equals("keyDataType"))
			return this.getDataType();
		if (key.equals("keySelectionFromEnum"))
			return this.getSelectedEnum();
		if (key.equals("keyDecimals"))
			return this.getDecimals();
		if (key.equals("keyConsiderFieldOnSend"))
			return getSelectedConsiderFieldOnSend();
		if (selectables.hasKey(key))
			return selectables.getSelectableByKey(key);
		return null;
	}

// Constructor/Creation

	/**
	 * Creates a container for the same concept element, initialised with the values of
	 * {@code this} container.
	 *
	 * @return a new container initialised from {@code this} instance
	 */
	public DefaultFieldContainer createContainer(DOMUIContext context) {
		DefaultFieldContainer container = new DefaultFieldContainer(conceptElement);
		// Because the new container starts from defaults, a non-null enum or decimals value from
		// this instance shows up as a change and fires events on the shared concept element.
		container.initContainer(context, this);
		return container;
	}

	/**
	 * Initialises {@code this} container with the data type, selectables, selected enum and
	 * decimals of {@code mainContainer}. Values already present in {@code this} instance are
	 * overwritten.
	 *
	 * @return Property keys that have finally changed
	 */
	public List<String> initContainer(DOMUIContext context, DefaultFieldContainer mainContainer) {
		List<String> changedFields = new ArrayList<String>();

		// Assigned directly rather than through setDataType. The data type is therefore not
		// synchronized, gets no defaults, fires no event and is missing from the returned keys.
		this.dataType = mainContainer.getDataType();

		changedFields.addAll(selectables.setAllSelectables(context, mainContainer.selectables));

		changedFields.addAll(setSelectedEnum(context, mainContainer.selectedEnum));
		changedFields.addAll(setDecimals(context, mainContainer.decimals));

		return changedFields;
	}

	/**
	 * At most one of the three type-related errors is added, checked in the order data type,
	 * enumeration, decimals. All three are read from the concept element rather than from this
	 * container's fields. Decimals are required only for DECIMAL_NUMBER and PERCENT.
	 */
	public void validate(List<Data> errorData) {
		DataType dataType = conceptElement.getDataType();

		if (dataType == null) {
			errorData.add(UIText.DE("Bitte w\u00e4hlen Sie einen Datentyp!"));
		} else if (dataType.isSingleOrMultipleChoice() && conceptElement.getSelectedEnum() == null) {
			errorData.add(UIText.DE("Bitte w\u00e4hlen Sie eine Aufz\u00e4hlung!"));
		}
		else if (DataType.DECIMAL_NUMBER.equals(dataType) || DataType.PERCENT.equals(dataType)) {
			if (conceptElement.getDecimalsAsFormattedNumber() == null) {
				errorData.add(UIText.DE("Bitte geben Sie eine Anzahl an Nachkommastellen an!"));
			}
		}

		// The detail-outline report is built only when the concept has an outline and its field
		// type is not a reference. It is added only when the built block is not NIL.
		if (conceptElement.getDetailOutline() != null && !conceptElement.getFieldType().isReference()) {
			UITextBlock detailOutlineBlock = buildDetailOutlineBlock(conceptElement.getRelevantNodesForCalculation());
			if (!detailOutlineBlock.isNIL()) {
				errorData.add(detailOutlineBlock);
			}
		}
	}

	@Nullable
	public DataType getDataType() {
		return dataType;
	}

	/**
	 * The cast to T is unchecked, so a caller expecting the wrong enum type gets a
	 * ClassCastException where the result is used, not here.
	 */
	@Nullable
	@SuppressWarnings("unchecked")
	public <T extends Enum & Selectable> T getSelectable(String key) {
		return (T) selectables.getSelectableByKey(key);
	}

	public FormattedNumber getDecimals() {
		return decimals;
	}

	public void fireNodeChanged(DOMExecutionContext context) {
		conceptElement.fireNodeChanged(context);
	}

	/**
	 * True only for ACTIVATED; an unset drill-down, which is null, counts as not activated.
	 */
	public boolean isDrillDownActivated() {
		return DrillDownEnum.ACTIVATED == getSelectable(PropertyEnum.DRILL_DOWN.getModelKey());
	}

	ConceptElement getConceptElement() {
		return conceptElement;
	}

	protected EnumElement getSelectedEnum() {
		return selectedEnum;
	}

	protected Taxonomy.ConsiderFieldOnSend getSelectedConsiderFieldOnSend() {
		return considerFieldOnSend;
	}

	/**
	 * Order matters here. Children are synchronized with the old and the new type, defaults are
	 * filled, the field is assigned, and only then are incompatible values reset. An equal type
	 * returns an empty list without events or synchronization.
	 */
	protected List<String> setDataType(DOMUIContext context, DataType dataType, boolean resetIncompatibleValues) {

		if (Util.equals(this.dataType, dataType)) {
			return Collections.emptyList();
		}

		List<String> changedFields = new ArrayList<String>();

		//01 Synchronize if changed

		conceptElement.getSynchronizer().synchronizeChildrenValues(PropertyEnum.DATA_TYPE, context, this.dataType, dataType);

		// 02 Fill defaults after synchronize and reset inactive

		if (dataType != null) {
			// Runs before the assignment so the synchronizer still receives the old type along
			// with the new one. It is skipped when the type is cleared to null.
			changedFields.addAll(conceptElement.getSynchronizer().fillDefaultValues(context, this.dataType, dataType));
		}
		this.dataType = dataType;

		if (resetIncompatibleValues) {
			// The reset uses the new type together with the concept's field type, and the keys it
			// changes are reported too.
			changedFields.addAll(conceptElement.getSynchronizer().resetInactiveValues(context, conceptElement.getFieldType(), dataType));
		}

		// 03 Set change flags

		changedFields.add("keyDataType");

		fireNodeChanged(context);
		// Only a data type change schedules validation for the ancestors; the other setters just
		// fire the change event.
		conceptElement.scheduleValidationForAncestors(context);
		return changedFields;

	}

	/**
	 * Wraps an iterator so that non-concept nodes and concepts whose field type is a sum are
	 * rejected by returning null from filter. Every other concept element is returned as is.
	 */
	static Iterator<AbstractDOMNode> filterNonSumConcepts(Iterator<AbstractDOMNode> iterator) {
		return new IteratorUtil.TypeFilterIterator<AbstractDOMNode, AbstractDOMNode>(iterator) {

			@Override
			public ConceptElement filter(AbstractDOMNode input) {
				if (!(input instanceof ConceptElement)) {
					return null;
				}
				ConceptElement concept = (ConceptElement) input;

				if (concept.getFieldType().isSum()) {
					return null;
				}

				return (ConceptElement) input;
			}
		};
	}

	/**
	 * Builds the mismatch report. It counts the descendants that share the concept's data type and
	 * whose outline is not exempt, lists up to three of them, and adds a remainder line.
	 */
	@NotNull
	private UITextBlock buildDetailOutlineBlock(Iterator<? extends AbstractDOMNode> iterator) {
		int matchingCount = 0;
		UITextBlockGlobalBuilder detailOutlineBuilder = UITextBlockGlobalBuilder.create();

		Deque<AbstractDOMNode> deque = new ArrayDeque<AbstractDOMNode>();
		// Copies the relevant nodes into a queue first, so they are visited before any of their
		// children.
		while (iterator.hasNext()) {
			deque.add(iterator.next());
		}

		// breadth-first walk over the relevant nodes and all their descendants
		while (!deque.isEmpty()) {
			AbstractDOMNode node = deque.removeFirst();

			if (node instanceof ConceptElement) {
				ConceptElement child = (ConceptElement) node;

				// Only concept elements with the same data type as this concept take part in the
				// comparison.
				if (Util.equals(conceptElement.getDataType(), child.getDataType())) {
					DetailOutlineEnum detailOutline = child.getDetailOutline();
					if (!isOutlineExempt(detailOutline)) {
						appendIfMismatched(matchingCount, detailOutlineBuilder, conceptElement.getDetailOutline(), child);
						// Incremented for every non-exempt node, even past three, so the final
						// total feeds the remainder line and the header check.
						matchingCount += 1;
					}
				}
			}
			// The children of every node are queued, whether it is a concept or not, so the walk
			// covers the whole subtree below each relevant node.
			deque.addAll(node.getChildren());
		}

		appendMoreCount(detailOutlineBuilder, matchingCount);

		UITextBlockGlobalBuilder detailOutlineBlockBuilder = UITextBlockGlobalBuilder.create();
		// The header and the collected lines are added only when at least one node was counted.
		// Otherwise the result builder stays empty.
		if (matchingCount > 0) {
			detailOutlineBlockBuilder.append(UIText.DE("Die folgenden Elemente haben nicht den erforderlichen Detailaufriss:")) //
									 .appendSpace() //
									 .appendLine();
			detailOutlineBlockBuilder.append(detailOutlineBuilder);
		}
		return detailOutlineBlockBuilder.toUITextBlock();
	}

	/**
	 * Decides whether a descendant's outline is acceptable. The first two checks compare against
	 * this container's DETAIL_OUTLINE selectable: ACCOUNTS accepts ACCOUNTS_TRANSACTION,
	 * SINGLE_DOCUMENT and ACCOUNTS_WITH_SHAREHOLDER_ID, and ACCOUNTS_TRANSACTION accepts
	 * SINGLE_DOCUMENT. The third check and the final equality use the concept element's outline,
	 * where VALUE_TRANSACTION also accepts SINGLE_DOCUMENT.
	 */
	private boolean isOutlineExempt(DetailOutlineEnum detailOutline) {
		DetailOutlineEnum outlineFromChild = selectables.getSelectableByKey(PropertyEnum.DETAIL_OUTLINE.getModelKey());
		if (Util.equals(outlineFromChild, DetailOutlineEnum.ACCOUNTS) && (Util.equals(detailOutline, DetailOutlineEnum.ACCOUNTS_TRANSACTION) || Util.equals(detailOutline, DetailOutlineEnum.SINGLE_DOCUMENT) || Util.equals(detailOutline, DetailOutlineEnum.ACCOUNTS_WITH_SHAREHOLDER_ID))) {
			return true;
		} else if (Util.equals(outlineFromChild, DetailOutlineEnum.ACCOUNTS_TRANSACTION) && Util.equals(detailOutline, DetailOutlineEnum.SINGLE_DOCUMENT)) {
			return true;
		} else if (Util.equals(conceptElement.getDetailOutline(), DetailOutlineEnum.VALUE_TRANSACTION) && Util.equals(detailOutline, DetailOutlineEnum.SINGLE_DOCUMENT)) {
			return true;
		}

		return Util.equals(conceptElement.getDetailOutline(), detailOutline);
	}

	/**
	 * Only three nodes are ever listed, so a total above three adds a line with the remainder. A
	 * total of 5 appends 2 with the plural word, and a total of 4 appends 1 with the singular
	 * word. No line break is added after it.
	 */
	private void appendMoreCount(UITextBlockGlobalBuilder detailOutlineBuilder, int totalMatchingCount) {
		if (totalMatchingCount > 0) {
			if (totalMatchingCount > 3) {
				int more = totalMatchingCount - 3;
				detailOutlineBuilder //
									 .appendTab() //
									 .append("- ") //
									 .append(UIText.DE("und")) //
									 .appendSpace() //
									 .append(String.valueOf(totalMatchingCount - 3)) //
									 .appendSpace();
				if (more > 1) {
					detailOutlineBuilder.append(UIText.DE("weitere"));
				} else {
					detailOutlineBuilder.append(UIText.DE("weiterer"));
				}
			}

		}
	}

	/**
	 * Lists the child only while fewer than three nodes have been counted, which keeps it in step
	 * with appendMoreCount. A child without an outline is always listed. SINGLE_ITEM,
	 * SINGLE_DOCUMENT, ACCOUNTS and ACCOUNTS_WITH_SHAREHOLDER_ID list a child whose outline
	 * differs, VALUE_TRANSACTION lists only SINGLE_ITEM, and any other outline lists nothing.
	 */
	private void appendIfMismatched(int matchingCount, UITextBlockGlobalBuilder detailOutlineBuilder, DetailOutlineEnum thisDetailOutline, ConceptElement child) {
		if (matchingCount < 3) {
			if (child.getDetailOutline() == null) {
				appendElementLine(detailOutlineBuilder, child);
			}
			else if (Util.equals(thisDetailOutline, DetailOutlineEnum.SINGLE_ITEM)) {
				if (!Util.equals(child.getDetailOutline(), thisDetailOutline)) {
					appendElementLine(detailOutlineBuilder, child);
				}
			}
			else if (Util.equals(thisDetailOutline, DetailOutlineEnum.SINGLE_DOCUMENT)) {
				if (!Util.equals(child.getDetailOutline(), thisDetailOutline)) {
					appendElementLine(detailOutlineBuilder, child);
				}
			}
			else if (Util.equals(thisDetailOutline, DetailOutlineEnum.VALUE_TRANSACTION)) {
				if (Util.equals(child.getDetailOutline(), DetailOutlineEnum.SINGLE_ITEM)) {
					appendElementLine(detailOutlineBuilder, child);
				}
			}
			else if (Util.equals(thisDetailOutline, DetailOutlineEnum.ACCOUNTS)) {
				if (!Util.equals(child.getDetailOutline(), DetailOutlineEnum.ACCOUNTS)) {
					appendElementLine(detailOutlineBuilder, child);
				}
			}
			else if (Util.equals(thisDetailOutline, DetailOutlineEnum.ACCOUNTS_WITH_SHAREHOLDER_ID)) {
				if (!Util.equals(child.getDetailOutline(), DetailOutlineEnum.ACCOUNTS_WITH_SHAREHOLDER_ID)) {
					appendElementLine(detailOutlineBuilder, child);
				}
			}
		}

	}

	/**
	 * Writes one tab-indented line with the child's string form in quotes, followed by its
	 * outline's name data or a fixed note when it has no outline, and ends the line.
	 */
	private void appendElementLine(UITextBlockGlobalBuilder detailOutlineBuilder, ConceptElement child) {
		detailOutlineBuilder.appendTab().append("- '").append(child.toString()).append("'");
		DetailOutlineEnum detailOutline = child.getDetailOutline();
		if (detailOutline == null) {
			detailOutlineBuilder.append(" (").append(UIText.DE("kein Detailaufriss")).append(")");
		} else {
			detailOutlineBuilder.append(" (").append(detailOutline.getNameData()).append(")");
		}

		detailOutlineBuilder.appendLine();
	}

	/**
	 * If the value is unchanged, nothing happens. Otherwise children are synchronized with the old
	 * and new enum before the field is replaced, and then the change event fires.
	 */
	private List<String> setSelectedEnum(DOMUIContext context, final EnumElement selectedEnum) {

		if (Util.equals(this.selectedEnum, selectedEnum)) {
			return Collections.emptyList();
		}

		conceptElement.getSynchronizer().synchronizeChildrenValues(PropertyEnum.SELECTED_ENUM, context, this.selectedEnum, selectedEnum);
		this.selectedEnum = selectedEnum;
		fireNodeChanged(context);

		return Arrays.asList("keySelectionFromEnum");
	}

	/**
	 * Follows the same sequence as setSelectedEnum, using the DECIMALS property for
	 * synchronization.
	 */
	private List<String> setDecimals(DOMUIContext context, final FormattedNumber decimals) {

		if (Util.equals(this.decimals, decimals)) {
			return Collections.emptyList();
		}

		conceptElement.getSynchronizer().synchronizeChildrenValues(PropertyEnum.DECIMALS, context, this.decimals, decimals);
		this.decimals = decimals;
		fireNodeChanged(context);

		return Arrays.asList("keyDecimals");
	}

	private List<String> setConsiderFieldOnSend(DOMUIContext context, final Taxonomy.ConsiderFieldOnSend considerFieldOnSend) {

		// Compared by identity, which is enough for enum constants. Only the field and the event
		// are involved, with no synchronization.
		if (considerFieldOnSend == this.considerFieldOnSend) {
			return Collections.emptyList();
		}

		this.considerFieldOnSend = considerFieldOnSend;
		fireNodeChanged(context);

		return Arrays.asList("keyConsiderFieldOnSend");
	}

	/**
	 * Writes the values of this container as attributes of {@code xmlElement}. The selected enum
	 * is referenced by its {@link EnumElement#getElementID()} instead of being written in full.
	 */
	public void fillXMLElement(LNElement xmlElement) {
		// Data type, decimals and enum are written only when set, so on reading, their
		// containsAttribute checks leave absent values at their defaults.
		if (dataType != null) {
			xmlElement.setAttribute("keyDataType", XMLUtil.toString(dataType.name()));
		}

		selectables.writeXml(xmlElement);

		if (decimals != null) {
			// Decimals are stored as a long and read back as a NaturalFormattedNumber.
			xmlElement.setAttribute("keyDecimals", XMLUtil.toString(decimals.longValue()));
		}
		if (selectedEnum != null) {
			// Only the enum's element ID is stored. On import it becomes a reference resolved by
			// the import handler.
			xmlElement.setAttribute("keySelectionFromEnum", XMLUtil.toString(selectedEnum.getElementID()));
		}

		// Always written, as the enum constant's name.
		xmlElement.setAttribute("selectedConsiderFieldOnSend", XMLUtil.toString(considerFieldOnSend.name()));
	}

	private void readXMLElement(final DOMImportExportHandler importExportHandler, LNElement xmlElement) {

		if (XMLUtil.containsAttribute(xmlElement, "keyDataType")) {
			// Enum valueOf throws IllegalArgumentException when the stored name is not a DataType
			// constant.
			dataType = DataType.valueOf(XMLUtil.getString(xmlElement, "keyDataType"));
		}

		selectables.readXml(xmlElement);

		if (XMLUtil.containsAttribute(xmlElement, "keyDecimals")) {
			decimals = new NaturalFormattedNumber(XMLUtil.getLong(xmlElement, "keyDecimals"), true);
		}

		// A boolean considerFieldOnSend attribute, when present, takes precedence: true maps to
		// SEND and false to DO_NOT_SEND. Otherwise the name written by fillXMLElement is read,
		// with SEND as the default.
		if (XMLUtil.containsAttribute(xmlElement, "considerFieldOnSend"))
			considerFieldOnSend = XMLUtil.getBoolean(xmlElement, "considerFieldOnSend", true) ? Taxonomy.ConsiderFieldOnSend.SEND : Taxonomy.ConsiderFieldOnSend.DO_NOT_SEND;
		else
			considerFieldOnSend = Taxonomy.ConsiderFieldOnSend.valueOf(XMLUtil.getString(xmlElement, "selectedConsiderFieldOnSend", Taxonomy.ConsiderFieldOnSend.SEND.name()));

		if (XMLUtil.containsAttribute(xmlElement, "keySelectionFromEnum")) {
			// Not assigned here but through a callback. setReference stores the resolved node as
			// an EnumElement and referenceNotFound clears it. Neither path synchronizes children
			// or fires events.
			importExportHandler.addReferenceSetter(XMLUtil.getUUIDOrNull(xmlElement, "keySelectionFromEnum"), new DOMImportExportHandler.ReferenceSetter() {

				@Override
				public void setReference(DOMNode referencedNode) {
					selectedEnum = (EnumElement) referencedNode;
				}

				@Override
				public void referenceNotFound() {
					selectedEnum = null;
				}

			});
		}
	}

}
