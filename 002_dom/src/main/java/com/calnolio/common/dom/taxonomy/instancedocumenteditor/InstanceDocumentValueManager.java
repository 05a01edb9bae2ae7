package com.calnolio.common.dom.taxonomy.instancedocumenteditor;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.taxonomy.elements.ChoiceElement;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.CubeElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElementInterface;
import com.calnolio.common.dom.taxonomy.elements.EnumElement;
import com.calnolio.common.dom.taxonomy.elements.FieldGroupElement;
import com.calnolio.common.dom.taxonomy.elements.FieldGroupHolder;
import com.calnolio.common.dom.taxonomy.elements.TableElement;
import com.calnolio.common.dom.taxonomy.elements.ValueChangeRestrictionElement;
import com.calnolio.common.dom.taxonomy.elements.ValueEntryElement;
import com.calnolio.common.dom.taxonomy.elements.enums.AggregationType;
import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.common.dom.taxonomy.elements.enums.DetailOutlineEnum;
import com.calnolio.common.dom.taxonomy.elements.enums.FieldType;
import com.calnolio.common.dom.taxonomy.elements.table.TableColumnElement;
import com.calnolio.common.dom.taxonomy.elements.table.TaxonomyTableValueRow;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.AccountWithShareholderIDValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.DetailOutlineValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.FieldDataTypeContainer;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentComment;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDosumentCommentListener;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.MultiDimensionalValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.MultipleChoiceValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.SingleChoiceValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.SingleDocumentValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.SingleItemPercentageValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.SingleItemValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.ValuePerAccountPerTransactionValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.ValuePerAccountValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.ValuePerTransactionValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorAccountWithShareholderIDEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorDetailOutlineEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorMultiDimEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorSingleDocumentEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorSingleItemEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorSingleItemPercentageEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorValuePerAccountEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorValuePerAccountPerTransactionEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorValuePerTransactionEntry;
import com.calnolio.common.dom.taxonomy.sections.CubeWriteProtectionSupport;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.additionalchildren.AccountChildKey;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.additionalchildren.AccountWithShareholderIDChildKey;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.util.formula.cup.nodes.ParseTreeNode;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import ln.base_data.identifier.OID;
import ln.base_data.other.UUID;
import ln.base_data.text.Name;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Central store of the values of one instance document: the value entry of every concept, the rows
 * of every table and the comments. Reading goes through {@link #read()}, writing through
 * {@link #write()} and comments through {@link #comment()}. Values of calculated concepts
 * (positions, sums, formulas, references) and of calculated dimension keys are computed on demand and
 * cached until one of the values they depend on changes; listeners registered for a node are told
 * about every change of its values.
 * <p>
 * The host supplies the currencies of the document by implementing {@link #getLocalCurrency()} and
 * {@link #getTransactionCurrencies()}.
 */
public abstract class InstanceDocumentValueManager {

	/**
	 * What an element may be locked for.
	 */
	public enum LockType {
		/** entering or changing the value in the editor */
		DIALOG_EDITION
	}

	/**
	 * Answer of a lock check.
	 */
	public static final class LockState {

		private static final LockState LOCKED = new LockState(true);
		/**
		 * The constructor is private, so these two are the only instances.
		 */
		private static final LockState UNLOCKED = new LockState(false);

		private final boolean locked;

		private LockState(boolean locked) {
			this.locked = locked;
		}

		public boolean isElementLocked() {
			return locked;
		}
	}

	private final TaxonomyDependencyCache taxonomyCache;
	/** stored value entry of each concept, by concept UUID */
	private final Map<UUID, InstanceDocumentValueEntry> valueEntries = new HashMap<>();
	/** stored rows of each table, by table UUID */
	private final Map<UUID, List<TaxonomyTableValueRow>> tableRows = new HashMap<>();
	/** elements the host has locked for this document; empty when nothing is locked */
	private final Set<UUID> lockedElementIDs = new HashSet<>();
	private final boolean adminUser;
	private final boolean readonly;
	private final long instanceDocumentOID;
	private final boolean updateAdditionalChildrenInformation;
	private final boolean trackChanges;

	/**
	 * Filled only when trackChanges is set, and emptied when values are taken for persistence with
	 * resetChanges.
	 */
	private final Map<UUID, Set<FieldKey>> changedFieldKeys = new HashMap<>();
	private final Map<UUID, Set<TableKey>> changedTableKeys = new HashMap<>();

	private final ValueManagerReadAccess readAccess;
	private final ValueManagerWriteAccess writeAccess;
	private final InstanceDocumentCommentManager commentManager;
	private final EntryCache entryCache;
	private final InstanceDocumentCubeLogic cubeLogic;

	/** listeners per element ID */
	private final Map<UUID, List<InstanceDocumentValueEntryListener>> valueEntryListeners = new HashMap<>();
	/** listeners told about every change */
	private final List<InstanceDocumentValueEntryListener> globalValueEntryListeners = new CopyOnWriteArrayList<>();
	/**
	 * Copy-on-write lists let a listener add or remove listeners while it is being notified,
	 * without a ConcurrentModificationException.
	 */
	private final List<InstanceDosumentCommentListener> commentListeners = new CopyOnWriteArrayList<>();

	/**
	 * @param taxonomyCache the dependency cache of the taxonomy the document is based on
	 * @param valueEntries the stored value entry of each concept, by concept UUID
	 * @param tableRows the stored rows of each table, by table UUID
	 * @param lockedElementIDs elements whose values the host has locked for this document, or null
	 * @param comments the comments of the document
	 * @param adminUser whether the current user may change values restricted to administrators
	 * @param readonly whether the document may not be changed at all
	 * @param instanceDocumentOID the OID of the document, 0 for a document that is not stored (preview)
	 * @param userId the current user, as author of new comments
	 * @param updateAdditionalChildrenInformation whether rows taken over from other concepts are copied
	 * @param trackChanges whether changed keys are collected for saving
	 */
	protected InstanceDocumentValueManager(@NotNull TaxonomyDependencyCache taxonomyCache, Map<UUID, InstanceDocumentValueEntry> valueEntries,
			Map<UUID, List<TaxonomyTableValueRow>> tableRows, @Nullable Set<UUID> lockedElementIDs, Map<FieldKey, InstanceDocumentComment> comments,
			boolean adminUser, boolean readonly, long instanceDocumentOID, long userId, boolean updateAdditionalChildrenInformation, boolean trackChanges) {
		this.taxonomyCache = taxonomyCache;
		// The maps and the row list of each table are copied, so adding rows or entries here does
		// not change the caller's collections. The entries and rows themselves are the same
		// objects.
		this.valueEntries.putAll(valueEntries);
		for (Map.Entry<UUID, List<TaxonomyTableValueRow>> entry : tableRows.entrySet()) {
			this.tableRows.put(entry.getKey(), new ArrayList<>(entry.getValue()));
		}
		if (lockedElementIDs != null) {
			this.lockedElementIDs.addAll(lockedElementIDs);
		}
		this.adminUser = adminUser;
		this.readonly = readonly;
		this.instanceDocumentOID = instanceDocumentOID;
		this.updateAdditionalChildrenInformation = updateAdditionalChildrenInformation;
		this.trackChanges = trackChanges;
		// These helpers get this while the constructor is still running. Fields assigned after
		// them, such as readAccess, writeAccess and commentManager, are still null at that point.
		this.entryCache = new EntryCache(this);
		this.cubeLogic = new InstanceDocumentCubeLogic(this);
		this.readAccess = new ValueManagerReadAccess(this);
		this.writeAccess = new ValueManagerWriteAccess(this);
		this.commentManager = new InstanceDocumentCommentManager(comments, userId, this);
		this.commentManager.setTrackChanges(trackChanges);
	}

	// ------------------------------------------------------------------------------------------------
	// keys

	public static FieldKey createFieldKey(ConceptElement element) {
		return new FieldKey(element, null, null, ValueKey.NO_ROW_VALUE);
	}

	public static FieldKey createFieldKey(ConceptElement element, @Nullable AccountChildKey accountChildKey) {
		return new FieldKey(element, accountChildKey, null, ValueKey.NO_ROW_VALUE);
	}

	public static FieldKey createFieldKey(ConceptElement element, @Nullable List<UUID> dimensionKey) {
		return new FieldKey(element, null, dimensionKey, ValueKey.NO_ROW_VALUE);
	}

	public static FieldKey createFieldKey(ConceptElement element, @Nullable AccountChildKey accountChildKey, @Nullable List<UUID> dimensionKey) {
		return new FieldKey(element, accountChildKey, dimensionKey, ValueKey.NO_ROW_VALUE);
	}

	public static FieldKey createFieldKey(ConceptElement element, @Nullable AccountChildKey accountChildKey, @Nullable List<UUID> dimensionKey,
			int detailOutlineIndex) {
		return new FieldKey(element, accountChildKey, dimensionKey, detailOutlineIndex);
	}

	public static FieldKey createFieldKey(UUID conceptUUID) {
		return new FieldKey(conceptUUID, null, null, ValueKey.NO_ROW_VALUE);
	}

	public static FieldKey createFieldKey(UUID conceptUUID, @Nullable AccountChildKey accountChildKey) {
		return new FieldKey(conceptUUID, accountChildKey, null, ValueKey.NO_ROW_VALUE);
	}

	public static FieldKey createFieldKey(UUID conceptUUID, @Nullable List<UUID> dimensionKey) {
		return new FieldKey(conceptUUID, null, dimensionKey, ValueKey.NO_ROW_VALUE);
	}

	public static FieldKey createFieldKey(UUID conceptUUID, @Nullable List<UUID> dimensionKey, int detailOutlineIndex) {
		return new FieldKey(conceptUUID, null, dimensionKey, detailOutlineIndex);
	}

	public static FieldKey createFieldKey(UUID conceptUUID, @Nullable AccountChildKey accountChildKey, @Nullable List<UUID> dimensionKey) {
		return new FieldKey(conceptUUID, accountChildKey, dimensionKey, ValueKey.NO_ROW_VALUE);
	}

	public static FieldKey createFieldKey(UUID conceptUUID, @Nullable AccountChildKey accountChildKey, @Nullable List<UUID> dimensionKey,
			int detailOutlineIndex) {
		return new FieldKey(conceptUUID, accountChildKey, dimensionKey, detailOutlineIndex);
	}

	/**
	 * Key of the total of a column (the sum row of the table).
	 */
	public static TableKey createTableKey(TableElement table, TableColumnElement column) {
		return new TableKey(table, column, ValueKey.NO_ROW_VALUE);
	}

	public static TableKey createTableKey(TableElement table, TableColumnElement column, Integer row) {
		// A null row gives the total key, the same as the two-argument form.
		return new TableKey(table, column, row == null ? ValueKey.NO_ROW_VALUE : row);
	}

	// ------------------------------------------------------------------------------------------------
	// access

	public ValueManagerReadAccess read() {
		return readAccess;
	}

	public ValueManagerWriteAccess write() {
		return writeAccess;
	}

	public InstanceDocumentCommentManager comment() {
		return commentManager;
	}

	public TaxonomyDependencyCache getTaxonomyCache() {
		return taxonomyCache;
	}

	public EntryCache getEntryCache() {
		return entryCache;
	}

	public boolean isReadonly() {
		return readonly;
	}

	public long getInstanceDocumentOID() {
		return instanceDocumentOID;
	}

	public boolean isUpdateAdditionalChildrenInformation() {
		return updateAdditionalChildrenInformation;
	}

	/**
	 * The currency the values of the document are entered in.
	 */
	public abstract InstanceDocumentCurrency getLocalCurrency();

	/**
	 * The currencies the transaction currency outlines may use.
	 */
	public abstract List<InstanceDocumentCurrency> getTransactionCurrencies();

	/**
	 * The parse tree of a formula, parsed once per element and formula text.
	 */
	public ParseTreeNode getOrCalculateFormula(UUID elementID, @NotNull String formula) {
		return taxonomyCache.getOrCalculateFormula(elementID, formula);
	}

	// ------------------------------------------------------------------------------------------------
	// creating value entries

	/**
	 * A new empty entry for the whole concept: one cell per dimension key for concepts with
	 * dimensions, otherwise the entry of a single cell. For a table column, the entry of one cell of
	 * the column.
	 */
	public InstanceDocumentValueEntry createValueEntry(ValueEntryElement valueEntryElement) {
		// Columns are checked first. Every other element is cast to ConceptElement, so any other
		// kind of ValueEntryElement throws ClassCastException.
		if (valueEntryElement instanceof TableColumnElement) {
			return InstanceDocumentEditorUtil.createValueEntryFromColumn((TableColumnElement) valueEntryElement);
		}
		ConceptElement element = (ConceptElement) valueEntryElement;
		if (element.hasMultiDimensionalDrillDown()) {
			InstanceDocumentCurrency localCurrency = getLocalCurrency();
			// Without a local currency the cells have 0 decimals.
			return new MultiDimensionalValueEntry(localCurrency == null ? 0 : localCurrency.getDecimalDigits());
		}
		return createSingleDimValueEntry(element);
	}

	/**
	 * A new empty entry of one cell of the concept, following its data type and detail outline.
	 */
	public InstanceDocumentValueEntry createSingleDimValueEntry(ConceptElement element) {
		DataType dataType = element.getDataTypeOrRuntimeException();
		DetailOutlineEnum detailOutline = element.getDetailOutline();
		if (detailOutline != null) {
			switch (detailOutline) {
				case SINGLE_ITEM:
					// Percent entries get the configured decimals plus 2, e.g. 1 decimal gives 3,
					// matching TableValueColumn.getCellType.
					return dataType == DataType.PERCENT ? new SingleItemPercentageValueEntry(getConfiguredDecimals(element) + 2) : new SingleItemValueEntry();
				case ACCOUNTS:
					return new ValuePerAccountValueEntry();
				case ACCOUNTS_WITH_SHAREHOLDER_ID:
					return new AccountWithShareholderIDValueEntry();
				case VALUE_TRANSACTION:
					return new ValuePerTransactionValueEntry(getLocalCurrency());
				case ACCOUNTS_TRANSACTION:
					return new ValuePerAccountPerTransactionValueEntry(getLocalCurrency());
				case SINGLE_DOCUMENT:
					return new SingleDocumentValueEntry(getLocalCurrency());
				// Other detail outlines fall through to the entry of the data type.
				default:
					break;
			}
		}
		return InstanceDocumentEditorUtil.createValueEntryFromDataType(dataType, getConfiguredDecimals(element));
	}

	/**
	 * Same as {@link #createSingleDimValueEntry(ConceptElement)}; used as the start value when values of
	 * other concepts are added up.
	 */
	public InstanceDocumentValueEntry createSingleValueEntry(ConceptElement element) {
		return createSingleDimValueEntry(element);
	}

	/**
	 * A new empty single cell entry whose numbers have the given number of decimals.
	 */
	public InstanceDocumentValueEntry createValueEntryWithDecimals(ConceptElement element, int decimals) {
		DataType dataType = element.getDataTypeOrRuntimeException();
		// Only entries without a detail outline take the given decimals; otherwise they are
		// ignored.
		if (element.getDetailOutline() == null) {
			switch (dataType) {
				case VALUE_IN_LOCAL_CURRENCY:
					return new com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.LocalCurrencyValueEntry(new FormattedNumber(0L, decimals, false));
				case DECIMAL_NUMBER:
					return new com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.DecimalValueEntry(decimals);
				case PERCENT:
					return new com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.PercentageValueEntry(decimals);
				default:
					break;
			}
		}
		return createSingleDimValueEntry(element);
	}

	private static int getConfiguredDecimals(ConceptElement element) {
		FormattedNumber decimals = element.getDecimalsAsFormattedNumber();
		return decimals == null ? 0 : decimals.intValue();
	}

	/**
	 * The stored entry of the concept; an empty one is stored first when there is none yet.
	 */
	public InstanceDocumentValueEntry getOrCreateValueEntry(ConceptElement element) {
		InstanceDocumentValueEntry entry = valueEntries.get(element.getUUID());
		// The new entry is stored on the first read, without valueChanged. So it is neither
		// tracked as changed nor reported to listeners.
		if (entry == null) {
			entry = createValueEntry(element);
			valueEntries.put(element.getUUID(), entry);
		}
		return entry;
	}

	/**
	 * Makes sure the stored entry of the concept has a cell for the dimension key of the given key,
	 * even when the key is not complete yet.
	 */
	public void createMultiDimEditorEntryIfNotExist(FieldKey key) {
		ConceptElement element = key.getConceptElement(taxonomyCache);
		InstanceDocumentValueEntry entry = getOrCreateValueEntry(element);
		// Only a missing cell is created and reported, so the change fires once per new dimension
		// key.
		if (entry instanceof MultiDimensionalValueEntry && key.getDimensionKey() != null
				&& ((MultiDimensionalValueEntry) entry).findEntry(key.getDimensionKey()) == null) {
			((MultiDimensionalValueEntry) entry).getOrCreateEntry(this, element, key.getDimensionKey());
			valueChanged(key, AbstractInstanceDocumentValueEditorModel.MULTI_DIMENSION_CHANGED);
		}
	}

	/**
	 * The value of another concept as seen by a reference: the referenced entry is added into a new
	 * entry of the referencing concept, negated when the reference says so. Entries that cannot be
	 * added up are taken as they are.
	 */
	public InstanceDocumentValueEntry adaptReferencedEntry(@Nullable InstanceDocumentValueEntry referencedEntry,
			Supplier<InstanceDocumentValueEntry> entryFactory, ConceptElement element) {
		// The factory runs even when there is nothing to reference, so that case returns an empty
		// entry rather than null.
		InstanceDocumentValueEntry result = entryFactory.get();
		if (referencedEntry == null || element.getReference() == null) {
			return result;
		}
		// Only Boolean.TRUE negates; a missing value or any other type keeps the sign.
		boolean negated = Boolean.TRUE.equals(element.getContainer().getValue("keyReferenceValueNegated"));
		boolean combined;
		try {
			combined = result.combine(this, taxonomyCache, createFieldKey(element), taxonomyCache, referencedEntry,
				createFieldKey(element.getReference()), negated ? AggregationType.MINUS : AggregationType.PLUS);
		} catch (UnsupportedOperationException e) {
			combined = false;
		}
		return combined ? result : referencedEntry;
	}

	// ------------------------------------------------------------------------------------------------
	// reading and writing field entries

	/**
	 * The entry of a field key: the stored entry, one of its cells or detail rows, or the computed
	 * entry of a calculated concept or a calculated dimension key. Null when nothing is stored.
	 */
	@Nullable
	public InstanceDocumentEntry getFieldEntry(FieldKey key) {
		ConceptElement element = key.getConceptElement(taxonomyCache);
		if (element == null) {
			return null;
		}
		// The detail row index is dropped so the cell is looked up and cached once for all its
		// rows; the row is picked at the end.
		FieldKey cellKey = key.getDetailOutlineIndex() > ValueKey.NO_ROW_VALUE ? key.copyWithoutDetailoulineIndex() : key;
		InstanceDocumentValueEntry cell;
		if (isStoredKey(cellKey, element)) {
			cell = getStoredCell(cellKey, element, false);
		} else {
			// Only computed entries go into the cache. A null result is not cached and is computed
			// again on the next read.
			cell = entryCache.get(cellKey);
			if (cell == null) {
				cell = computeEntry(cellKey, element);
				if (cell != null) {
					entryCache.cache(cellKey, cell);
				}
			}
		}
		// An index of NO_ROW_VALUE or below means the whole cell.
		if (cell == null || key.getDetailOutlineIndex() <= ValueKey.NO_ROW_VALUE) {
			return cell;
		}
		return getDetailRow(cell, key.getDetailOutlineIndex());
	}

	/**
	 * Input fields store their values; everything else is computed.
	 */
	private boolean isStoredKey(FieldKey cellKey, ConceptElement element) {
		// Only input fields read without an account filter are stored. With a dimension key the
		// cell is stored unless the key is complete and calculated, so an incomplete key always
		// reads the stored cell.
		if (element.getFieldType() != FieldType.FIELD || cellKey.getAccountChildFilter() != null) {
			return false;
		}
		return cellKey.getDimensionKey() == null || !cellKey.isDimKeyFilled() || !cellKey.isDimensionKeyCalculated(taxonomyCache);
	}

	@Nullable
	private InstanceDocumentValueEntry computeEntry(FieldKey cellKey, ConceptElement element) {
		// Without a data type nothing is computed or cached.
		if (element.getDataType() == null) {
			return null;
		}
		List<UUID> dimensionKey = cellKey.getDimensionKey();
		// A dimension key always goes to the cube logic, whatever the field type.
		if (dimensionKey != null) {
			return cubeLogic.getFieldValueEntry(cellKey.getFieldDataTypeContainer(), dimensionKey);
		}
		AccountChildKey filter = cellKey.getAccountChildFilter();
		switch (element.getFieldType()) {
			case FORMULA:
				return InstanceDocumentCalculator.createConceptValueEntry(this, element);
			case REFERENCE: {
				ConceptElement reference = element.getReference();
				// The reference is read with the same account filter. A referenced entry that is
				// not a value entry counts as no value.
				InstanceDocumentEntry referenced = reference == null ? null : getFieldEntry(createFieldKey(reference.getUUID(), filter));
				return adaptReferencedEntry(referenced instanceof InstanceDocumentValueEntry ? (InstanceDocumentValueEntry) referenced : null,
					() -> createValueEntry(element), element);
			}
			case POSITION:
			case SUM: {
				InstanceDocumentValueEntry total = createValueEntry(element);
				// Each part is added with its own aggregation type. Parts without a data type or
				// without a value are skipped, so no parts give the empty entry.
				Iterator<ConceptElement> it = element.getRelevantConceptElementsForCalculation();
				while (it.hasNext()) {
					ConceptElement part = it.next();
					FieldKey partKey = createFieldKey(part.getUUID(), filter);
					InstanceDocumentEntry partEntry = part.getDataType() == null ? null : getFieldEntry(partKey);
					if (partEntry instanceof InstanceDocumentValueEntry) {
						total.combine(this, taxonomyCache, cellKey, taxonomyCache, (InstanceDocumentValueEntry) partEntry, partKey, part.getAggregationType());
					}
				}
				return total;
			}
			default: {
				// an input field read through an account: only the rows of that account
				InstanceDocumentValueEntry stored = valueEntries.get(element.getUUID());
				InstanceDocumentValueEntry result = createValueEntry(element);
				if (stored != null) {
					result.combine(this, taxonomyCache, cellKey, taxonomyCache, stored, createFieldKey(element.getUUID()), AggregationType.PLUS);
				}
				return result;
			}
		}
	}

	/**
	 * The stored entry of the concept or its cell for the dimension key of the given key.
	 */
	@Nullable
	private InstanceDocumentValueEntry getStoredCell(FieldKey cellKey, ConceptElement element, boolean create) {
		// With create, the entry and the cell are stored without any change event;
		// createFieldEntry fires afterwards.
		InstanceDocumentValueEntry entry = create ? getOrCreateValueEntry(element) : valueEntries.get(element.getUUID());
		if (entry instanceof MultiDimensionalValueEntry && cellKey.getDimensionKey() != null) {
			MultiDimensionalValueEntry multiEntry = (MultiDimensionalValueEntry) entry;
			InstanceDocumentEditorMultiDimEntry cell = create ? multiEntry.getOrCreateEntry(this, element, cellKey.getDimensionKey())
				: multiEntry.findEntry(cellKey.getDimensionKey());
			// The value entry of the cell, not the multi-dimensional entry holding it.
			return cell == null ? null : cell.getValueEntry();
		}
		return entry;
	}

	@Nullable
	private static InstanceDocumentEditorDetailOutlineEntry getDetailRow(InstanceDocumentValueEntry cell, int index) {
		if (cell instanceof DetailOutlineValueEntry) {
			List<?> rows = ((DetailOutlineValueEntry<?, ?>) cell).getValueEntryList();
			// An index out of range gives null; reading never adds rows.
			if (index >= 0 && index < rows.size()) {
				return (InstanceDocumentEditorDetailOutlineEntry) rows.get(index);
			}
		}
		return null;
	}

	/**
	 * Creates the stored entry a key writes to: the entry of the concept, its cell and, for a row
	 * key, the detail rows up to that row.
	 */
	public InstanceDocumentEntry createFieldEntry(FieldKey key) {
		ConceptElement element = key.getConceptElement(taxonomyCache);
		FieldKey cellKey = key.getDetailOutlineIndex() > ValueKey.NO_ROW_VALUE ? key.copyWithoutDetailoulineIndex() : key;
		InstanceDocumentValueEntry cell = getStoredCell(cellKey, element, true);
		InstanceDocumentEntry result = cell;
		if (key.getDetailOutlineIndex() > ValueKey.NO_ROW_VALUE && cell instanceof DetailOutlineValueEntry) {
			List rows = ((DetailOutlineValueEntry<?, ?>) cell).getValueEntryList();
			// Rows are filled up to the index, e.g. index 3 on an entry with 1 row adds rows 1, 2
			// and 3. The raw list is used because the row type depends on the outline.
			while (rows.size() <= key.getDetailOutlineIndex()) {
				rows.add(createDetailRow(cell, key.getAccountChildFilter()));
			}
			result = (InstanceDocumentEntry) rows.get(key.getDetailOutlineIndex());
		}
		// Fires even when nothing had to be created, and before the caller writes the value.
		valueChanged(key, AbstractInstanceDocumentValueEditorModel.SUB_ENTRY_CHANGED);
		return result;
	}

	/**
	 * Like {@link #createFieldEntry(FieldKey)}, but an empty value does not create a row unless
	 * forced; it is then written to a row that is not stored.
	 */
	public InstanceDocumentEntry createFieldEntryForValue(FieldKey key, boolean forceUpdate, @Nullable Object value) {
		// An empty value at a row index gets a new row that is not stored, so clearing a row that
		// does not exist adds no empty rows.
		if (!forceUpdate && value == null && key.getDetailOutlineIndex() > ValueKey.NO_ROW_VALUE) {
			ConceptElement element = key.getConceptElement(taxonomyCache);
			return createDetailRow(createSingleDimValueEntry(element), key.getAccountChildFilter());
		}
		return createFieldEntry(key);
	}

	/**
	 * A new empty row of the given detail outline entry, for the given account if any.
	 */
	InstanceDocumentEditorDetailOutlineEntry createDetailRow(InstanceDocumentValueEntry cell, @Nullable AccountChildKey account) {
		// Without an account, the rows get an account key with null code and name.
		AccountChildKey accountKey = account != null ? account : new AccountChildKey((String) null, (String) null);
		// The first matching type wins, so an entry that is an instance of two of these types gets
		// the row of the earlier check.
		if (cell instanceof SingleItemPercentageValueEntry) {
			return new InstanceDocumentEditorSingleItemPercentageEntry((String) null);
		} else if (cell instanceof SingleItemValueEntry) {
			return new InstanceDocumentEditorSingleItemEntry((String) null);
		} else if (cell instanceof SingleDocumentValueEntry) {
			return new InstanceDocumentEditorSingleDocumentEntry(getLocalCurrency(), Name.NIL, accountKey);
		} else if (cell instanceof ValuePerAccountPerTransactionValueEntry) {
			return new InstanceDocumentEditorValuePerAccountPerTransactionEntry(getLocalCurrency(), accountKey);
		} else if (cell instanceof ValuePerTransactionValueEntry) {
			return new InstanceDocumentEditorValuePerTransactionEntry<>(getLocalCurrency());
		} else if (cell instanceof AccountWithShareholderIDValueEntry) {
			return accountKey instanceof AccountWithShareholderIDChildKey
				? new InstanceDocumentEditorAccountWithShareholderIDEntry((AccountWithShareholderIDChildKey) accountKey)
				: new InstanceDocumentEditorAccountWithShareholderIDEntry(accountKey.getAccountCode(), accountKey.getAccountName(), null, null);
		} else if (cell instanceof ValuePerAccountValueEntry) {
			return new InstanceDocumentEditorValuePerAccountEntry(accountKey);
		}
		// Entries without a detail outline cannot have rows.
		throw new IllegalArgumentException("snh - entry has no detail outline");
	}

	/**
	 * The key of the row a detail row was taken from, or the key itself for rows entered directly.
	 */
	public FieldKey getDetailOriginFieldKey(FieldKey rowKey) {
		InstanceDocumentEntry entry = getFieldEntry(rowKey);
		// Only rows with an original key point elsewhere.
		if (entry instanceof InstanceDocumentEditorDetailOutlineEntry && ((InstanceDocumentEditorDetailOutlineEntry) entry).getOriginalKey() != null) {
			return ((InstanceDocumentEditorDetailOutlineEntry) entry).getOriginalKey();
		}
		return rowKey;
	}

	/**
	 * The value of a concept (with the account of the container) at a dimension key, computed by the
	 * cube logic.
	 */
	public InstanceDocumentValueEntry getFieldValueEntry(FieldDataTypeContainer container, List<UUID> dimensionKey) {
		return cubeLogic.getFieldValueEntry(container, dimensionKey);
	}

	// ------------------------------------------------------------------------------------------------
	// tables

	public List<TaxonomyTableValueRow> getOrCreateRowList(UUID tableUUID) {
		// Reading a table stores an empty list for it on first use.
		return tableRows.computeIfAbsent(tableUUID, uuid -> new ArrayList<>());
	}

	/**
	 * The entry of a cell; the row -1 stands for the total row of the column.
	 */
	@Nullable
	public InstanceDocumentEntry getTableEntryToRead(TableKey key) {
		TableColumnElement column = key.getValueEntryElement(taxonomyCache);
		if (column == null) {
			return null;
		}
		List<TaxonomyTableValueRow> rows = getOrCreateRowList(key.getTableUUID());
		int row = key.getRow();
		if (row == ValueKey.NO_ROW_VALUE) {
			// Only number columns have a total; other columns give null at the total row.
			return column.getDataType() == null || column.getDataType().getGroup() != DataType.DataTypeGroup.NUMBER ? null
				: InstanceDocumentCubeLogic.getValueEntryForTableTotalRow(rows, this, column);
		}
		// A row out of range gives null and adds no row.
		return row >= 0 && row < rows.size() ? rows.get(row).getValueEntryToRead(this, column) : null;
	}

	/**
	 * The entry a cell is written to; writing to the row after the last one adds a row.
	 */
	@Nullable
	public InstanceDocumentEntry getTableEntryToWrite(TableKey key) {
		TableColumnElement column = key.getValueEntryElement(taxonomyCache);
		int row = key.getRow();
		// Calculated columns and negative rows, the total row included, cannot be written.
		if (column == null || row < 0 || column.isCalculated()) {
			return null;
		}
		List<TaxonomyTableValueRow> rows = getOrCreateRowList(key.getTableUUID());
		// Only the row right after the last one is added. With 3 rows, row 3 adds a row and row 5
		// gives null. The new row gets the current column list of the table.
		if (row == rows.size()) {
			rows.add(new TaxonomyTableValueRow(key.getTable(taxonomyCache).getTableColumnElementList()));
		}
		return row < rows.size() ? rows.get(row).getValueEntryToWrite(column) : null;
	}

	public InstanceDocumentValueEntry generateTableSumColumnValueEntry(TaxonomyTableValueRow row, TableColumnElement column) {
		return cubeLogic.generateTableSumColumnValueEntry(row, this, column);
	}

	/**
	 * Formula columns depend on the values of concepts and other columns; registering a column makes
	 * changes of those values clear the calculated cells of the column.
	 */
	public void registerDependency(TableColumnElement column) {
		addColumnDependency(column);
	}

	public void unregisterDependency(TableColumnElement column) {
		removeColumnDependency(column);
	}

	public void addColumnDependency(TableColumnElement column) {
		taxonomyCache.addColumnDependency(column);
	}

	public void removeColumnDependency(TableColumnElement column) {
		// Makes sure the table has a row list before the row map is handed to the cache.
		getOrCreateRowList(column.getParentTable().getUUID());
		taxonomyCache.removeColumnDependency(column, tableRows);
	}

	void tableChanged(TableElement table, TableKey key) {
		// A null key, as from rowsOfTableChanged, is not recorded as changed, but calculated
		// values are still cleared and the change is fired.
		if (trackChanges && key != null) {
			changedTableKeys.computeIfAbsent(table.getUUID(), uuid -> new HashSet<>()).add(key);
		}
		for (TaxonomyTableValueRow row : getOrCreateRowList(table.getUUID())) {
			row.clearCalculatedValues();
		}
		// Clears the calculated values of every column of the table across all stored tables,
		// since columns of other tables may depend on them.
		for (TableColumnElement column : table.getTableColumnElementList()) {
			taxonomyCache.clearCalculatedColumnValues(column.getUUID(), tableRows);
		}
		fireTableValueEntryChanged(table.getElementID(), AbstractInstanceDocumentValueEditorModel.VALUE_CHANGED);
	}

	// ------------------------------------------------------------------------------------------------
	// choices hidden for this document

	/**
	 * The choices of an enumeration that this document may not use.
	 */
	public Set<UUID> getHiddenUUIDs(@Nullable EnumElement enumeration) {
		Set<UUID> hidden = new HashSet<>();
		// A document with OID 0 has no choices hidden.
		if (enumeration == null || instanceDocumentOID == 0) {
			return hidden;
		}
		OID oid = OID.valueOf(instanceDocumentOID);
		for (ChoiceElement choice : enumeration.findChoiceElements()) {
			// A choice is hidden unless it is for all documents or lists this document.
			if (!choice.isAllInstanceDocuments() && !choice.getInstanceDocuments().contains(oid)) {
				hidden.add(choice.getUUID());
			}
		}
		return hidden;
	}

	/**
	 * The elements of a dimension that this document may not use: those switched off and those
	 * limited to other instance documents.
	 */
	public Set<UUID> getHiddenUUIDs(DimensionElement dimension) {
		Set<UUID> hidden = new HashSet<>();
		Set<DimensionElementElement> elements = taxonomyCache.getAllDimensionElementElements(dimension.getUUID());
		// A dimension unknown to the cache has nothing hidden.
		if (elements == null) {
			return hidden;
		}
		OID oid = OID.valueOf(instanceDocumentOID);
		for (DimensionElementElement element : elements) {
			// Switched-off elements are hidden even for OID 0; the per-document limit applies only
			// to stored documents.
			if (!element.isActivated()
					|| (instanceDocumentOID != 0 && !element.isAllInstanceDocuments() && !element.getInstanceDocuments().contains(oid))) {
				hidden.add(element.getUUID());
			}
		}
		return hidden;
	}

	// ------------------------------------------------------------------------------------------------
	// dependencies and caches

	/**
	 * The node itself and every node its value is calculated from, directly or indirectly.
	 */
	public Set<AbstractDOMNode> findRelevantNodes(AbstractDOMNode node) {
		// The set is kept in the taxonomy cache until clearRelevantNodes.
		Set<AbstractDOMNode> cached = taxonomyCache.getRelevantNodes(node);
		if (cached != null) {
			return cached;
		}
		Set<AbstractDOMNode> result = new LinkedHashSet<>();
		ArrayDeque<AbstractDOMNode> queue = new ArrayDeque<>();
		queue.add(node);
		while (!queue.isEmpty()) {
			AbstractDOMNode current = queue.remove();
			// Visited nodes are skipped, so dependency cycles end. The linked set keeps the
			// breadth-first order, starting with the node itself.
			if (current == null || !result.add(current)) {
				continue;
			}
			Iterator<AbstractDOMNode> it = null;
			if (current instanceof ConceptElement) {
				it = ((ConceptElement) current).getRelevantNodesForCalculation();
			} else if (current instanceof TableColumnElement) {
				it = ((TableColumnElement) current).getRelevantNodesForCalculation();
			}
			while (it != null && it.hasNext()) {
				queue.add(it.next());
			}
		}
		taxonomyCache.setRelevantNodes(node, result);
		return result;
	}

	public void clearRelevantNodeUUIDsFromDimensionCache() {
		taxonomyCache.clearRelevantNodes();
	}

	/**
	 * Drops the computed values of the concept and of every concept calculated from it, and the
	 * calculated cells of table columns depending on it.
	 */
	public void clearCalculatedValueEntryCache(UUID conceptUUID, @Nullable FieldKey changedKey) {
		Set<UUID> cleared = new HashSet<>();
		ArrayDeque<UUID> queue = new ArrayDeque<>();
		queue.add(conceptUUID);
		List<ConceptElement> calculatedConcepts = null;
		while (!queue.isEmpty()) {
			UUID uuid = queue.remove();
			// Each UUID is handled once, so cyclic dependencies end.
			if (!cleared.add(uuid)) {
				continue;
			}
			entryCache.removeEntries(uuid);
			taxonomyCache.clearCalculatedColumnValues(uuid, tableRows);
			// The calculated concepts are collected once per call, by walking the whole taxonomy
			// tree.
			if (calculatedConcepts == null) {
				calculatedConcepts = findCalculatedConcepts();
			}
			AbstractDOMNode node = taxonomyCache.getElement(uuid);
			for (ConceptElement concept : calculatedConcepts) {
				// A UUID with no element in the taxonomy queues no dependents. Queued dependents
				// have their own dependents cleared in turn.
				if (!cleared.contains(concept.getUUID()) && node != null && findRelevantNodes(concept).contains(node)) {
					queue.add(concept.getUUID());
				}
			}
		}
	}

	private List<ConceptElement> findCalculatedConcepts() {
		List<ConceptElement> result = new ArrayList<>();
		AbstractDOMNode root = taxonomyCache.getDimensionRoot().getDOMRootNode();
		if (root != null) {
			Iterator<AbstractDOMNode> it = root.getTreeIterator();
			while (it.hasNext()) {
				AbstractDOMNode node = it.next();
				// Every concept that is not an input field counts as calculated.
				if (node instanceof ConceptElement && ((ConceptElement) node).getFieldType() != FieldType.FIELD) {
					result.add((ConceptElement) node);
				}
			}
		}
		return result;
	}

	/**
	 * Bookkeeping after a value of the key changed: the key is marked as changed, values depending on
	 * it are computed again and the listeners are told.
	 */
	void valueChanged(FieldKey key, String changeKey) {
		if (trackChanges) {
			// Keys are grouped per concept; the same key is recorded once.
			changedFieldKeys.computeIfAbsent(key.getConceptElementUUID(), uuid -> new HashSet<>()).add(key);
		}
		// Caches are cleared before listeners are told, so listeners read the new values.
		entryCache.invalidateAccountChildKeys(key);
		clearCalculatedValueEntryCache(key.getConceptElementUUID(), key);
		ConceptElement element = key.getConceptElement(taxonomyCache);
		if (element != null) {
			fireValueEntryChanged(element.getElementID(), null, changeKey);
		}
	}

	// ------------------------------------------------------------------------------------------------
	// listeners

	/**
	 * Registers the listener for the node and every node the value of the node depends on.
	 */
	public void addValueEntryListener(AbstractDOMNode node, InstanceDocumentValueEntryListener listener) {
		// Registering on all nodes the value depends on makes a change of any of them reach the
		// listener.
		for (AbstractDOMNode relevantNode : findRelevantNodes(node)) {
			doAddValueEntryListener(listener, relevantNode.getElementID());
		}
	}

	public void removeValueListener(AbstractDOMNode node, InstanceDocumentValueEntryListener listener) {
		for (AbstractDOMNode relevantNode : findRelevantNodes(node)) {
			doRemoveValueEntryListener(listener, relevantNode);
		}
	}

	/**
	 * Registers a listener told about the changes of all values.
	 */
	public void addValueEntryListener(InstanceDocumentValueEntryListener listener) {
		globalValueEntryListeners.add(listener);
	}

	public void removeValueListener(InstanceDocumentValueEntryListener listener) {
		globalValueEntryListeners.remove(listener);
	}

	protected void doAddValueEntryListener(InstanceDocumentValueEntryListener listener, UUID elementID) {
		valueEntryListeners.computeIfAbsent(elementID, uuid -> new CopyOnWriteArrayList<>()).add(listener);
	}

	protected void doRemoveValueEntryListener(InstanceDocumentValueEntryListener listener, AbstractDOMNode node) {
		List<InstanceDocumentValueEntryListener> listeners = valueEntryListeners.get(node.getElementID());
		if (listeners != null) {
			listeners.remove(listener);
			// Empty lists are dropped so the map does not keep element IDs without listeners.
			if (listeners.isEmpty()) {
				valueEntryListeners.remove(node.getElementID());
			}
		}
	}

	/**
	 * Tells the listeners of the element and the general listeners about a change; the listener that
	 * caused the change is left out.
	 */
	public void fireValueEntryChanged(UUID elementID, @Nullable InstanceDocumentValueEntryListener source, String changeKey) {
		// Each listener is told at most once per change, even if it is registered for the element
		// and globally. The element listeners go first, and the source is never told.
		Set<InstanceDocumentValueEntryListener> told = new HashSet<>();
		if (source != null) {
			told.add(source);
		}
		List<InstanceDocumentValueEntryListener> listeners = valueEntryListeners.get(elementID);
		if (listeners != null) {
			for (InstanceDocumentValueEntryListener listener : listeners) {
				if (told.add(listener)) {
					listener.valueChanged(changeKey, elementID);
				}
			}
		}
		for (InstanceDocumentValueEntryListener listener : globalValueEntryListeners) {
			if (told.add(listener)) {
				listener.valueChanged(changeKey, elementID);
			}
		}
	}

	public void fireTableValueEntryChanged(UUID elementID, String changeKey) {
		fireValueEntryChanged(elementID, null, changeKey);
	}

	/**
	 * A row of the table was deleted: its calculated values and those depending on the table are
	 * computed again.
	 */
	public void fireRowDeleted(TableElement table, String changeKey) {
		for (TaxonomyTableValueRow row : getOrCreateRowList(table.getUUID())) {
			row.clearCalculatedValues();
		}
		for (TableColumnElement column : table.getTableColumnElementList()) {
			taxonomyCache.clearCalculatedColumnValues(column.getUUID(), tableRows);
		}
		fireValueEntryChanged(table.getElementID(), null, changeKey);
	}

	public void addCommentListener(InstanceDosumentCommentListener listener) {
		commentListeners.add(listener);
	}

	public void removeCommentListener(InstanceDosumentCommentListener listener) {
		commentListeners.remove(listener);
	}

	public void fireCommentChanged() {
		for (InstanceDosumentCommentListener listener : commentListeners) {
			listener.commentChanged();
		}
	}

	// ------------------------------------------------------------------------------------------------
	// locks

	/**
	 * Whether the value of the element may not be changed: the document is read only, the host has
	 * locked it, or it may only be changed by data import or by an administrator (also through its
	 * field group).
	 */
	public LockState isElementLockedFor(AbstractDOMNode element, LockType lockType) {
		// Read-only documents and host locks apply to every lock type.
		if (readonly || lockedElementIDs.contains(element.getElementID())) {
			return LockState.LOCKED;
		}
		if (lockType == LockType.DIALOG_EDITION && element instanceof ValueChangeRestrictionElement) {
			ValueChangeRestrictionElement restriction = (ValueChangeRestrictionElement) element;
			// Values changed only by data import are locked even for administrators.
			if (restriction.isValueChangeOnlyViaDataImport() || (restriction.isValueChangeOnlyViaAdminUser() && !adminUser)) {
				return LockState.LOCKED;
			}
		}
		// A column is checked against the field group of its table.
		AbstractDOMNode holder = element instanceof TableColumnElement ? ((TableColumnElement) element).getParentTable() : element;
		if (holder instanceof FieldGroupHolder) {
			FieldGroupElement fieldGroup = ((FieldGroupHolder) holder).getFieldGroup();
			if (fieldGroup != null && fieldGroup.isValueChangeOnlyViaUser() && !adminUser) {
				return LockState.LOCKED;
			}
		}
		return LockState.UNLOCKED;
	}

	/**
	 * Whether the cell of the concept at the dimension key is write protected by its cube: with
	 * detailed write protection, a column dimension element of the key may be protected for the
	 * concept.
	 */
	public LockState isDimensionKeyLockedFor(ConceptElement element, @Nullable Set<UUID> dimensionKey, LockType lockType) {
		if (readonly) {
			return LockState.LOCKED;
		}
		// A null key is unlocked only after the read-only check.
		if (dimensionKey == null) {
			return LockState.UNLOCKED;
		}
		for (UUID uuid : dimensionKey) {
			// A host lock on any element of the key locks the cell; null elements are skipped.
			if (uuid != null && lockedElementIDs.contains(uuid)) {
				return LockState.LOCKED;
			}
		}
		CubeElement cube = element.getParentCube();
		// The detailed protection of the cube counts only when it is configurable for the concept
		// and active.
		if (cube == null || !CubeWriteProtectionSupport.isConfigurable(element)) {
			return LockState.UNLOCKED;
		}
		CubeWriteProtectionSupport protection = cube.getWriteProtectionSupport();
		if (protection == null || !protection.isActive()) {
			return LockState.UNLOCKED;
		}
		for (UUID uuid : dimensionKey) {
			if (uuid != null && protection.isWriteProtected(element, uuid)) {
				return LockState.LOCKED;
			}
		}
		return LockState.UNLOCKED;
	}

	// ------------------------------------------------------------------------------------------------
	// persistence and taxonomy changes

	/**
	 * All values of the document for saving. With {@code resetChanges} the changed keys collected so
	 * far are forgotten afterwards, as after a successful save.
	 */
	public InstanceDocumentDataContainer createContainerWithValueEntriesForPersistence(boolean resetChanges) {
		// The comment keys are copied because clearChangedKeys may run below.
		Set<FieldKey> changedCommentKeys = new HashSet<>(commentManager.getChangedKeys());
		InstanceDocumentDataContainer container = new InstanceDocumentDataContainer(valueEntries, changedFieldKeys, tableRows, changedTableKeys,
			commentManager.getCommentsForPersistence(false), changedCommentKeys);
		if (resetChanges) {
			changedFieldKeys.clear();
			changedTableKeys.clear();
			commentManager.clearChangedKeys();
		}
		return container;
	}

	/**
	 * Takes over the values of a changed taxonomy.
	 *
	 * @param cache the dependency cache of the taxonomy
	 * @param newValueEntries entries replacing the stored ones, by concept UUID
	 * @param removedConceptIDs concepts whose values are dropped
	 * @param removedTableIDs tables whose rows are dropped
	 * @param removedChoiceIDs choices that are no longer selectable; they are taken out of the choice values
	 * @param removedDimensionElementIDs dimension elements that no longer exist; their cells are dropped
	 */
	protected void updateValueEntries(TaxonomyDependencyCache cache, Map<UUID, InstanceDocumentValueEntry> newValueEntries, Set<UUID> removedConceptIDs,
			Set<UUID> removedTableIDs, Set<UUID> removedChoiceIDs, Set<UUID> removedDimensionElementIDs) {
		Set<UUID> changedConcepts = new HashSet<>(newValueEntries.keySet());
		// New entries go in before the removals, so a UUID that is both new and removed ends up
		// removed.
		valueEntries.putAll(newValueEntries);
		for (UUID uuid : removedConceptIDs) {
			// A removed concept counts as changed only if it had a value.
			if (valueEntries.remove(uuid) != null) {
				changedConcepts.add(uuid);
			}
		}
		for (UUID uuid : removedTableIDs) {
			// Dropped rows are neither tracked nor reported here.
			tableRows.remove(uuid);
		}
		for (Map.Entry<UUID, InstanceDocumentValueEntry> entry : valueEntries.entrySet()) {
			// The non-short-circuit | runs both cleanups even when the first one reports a change.
			if (removeChoices(entry.getValue(), removedChoiceIDs) | removeCells(entry.getValue(), removedDimensionElementIDs)) {
				changedConcepts.add(entry.getKey());
			}
		}
		commentManager.removeCommentsForDimensions(removedDimensionElementIDs);
		// The dependency sets are dropped first, because clearCalculatedValueEntryCache below
		// walks them anew.
		cache.clearRelevantNodes();
		for (UUID uuid : changedConcepts) {
			FieldKey key = createFieldKey(uuid);
			if (trackChanges) {
				changedFieldKeys.computeIfAbsent(uuid, u -> new HashSet<>()).add(key);
			}
			clearCalculatedValueEntryCache(uuid, key);
			ConceptElement element = key.getConceptElement(cache);
			// A concept no longer in the taxonomy is reported by its UUID.
			fireValueEntryChanged(element != null ? element.getElementID() : uuid, null, AbstractInstanceDocumentValueEditorModel.VALUE_CHANGED);
		}
	}

	private static boolean removeChoices(InstanceDocumentValueEntry entry, Set<UUID> removedChoiceIDs) {
		// With nothing removed, the cells are not walked at all.
		if (removedChoiceIDs.isEmpty()) {
			return false;
		}
		if (entry instanceof MultiDimensionalValueEntry) {
			boolean changed = false;
			for (Object cell : ((MultiDimensionalValueEntry) entry).getAllValueEntries()) {
				changed |= removeChoices((InstanceDocumentValueEntry) cell, removedChoiceIDs);
			}
			return changed;
		} else if (entry instanceof SingleChoiceValueEntry) {
			UUID value = ((SingleChoiceValueEntry) entry).getDisplayValue(null, null);
			// The choice is cleared only when it is one of the removed ones; setDisplayValue
			// reports whether it changed.
			return value != null && removedChoiceIDs.contains(value) && ((SingleChoiceValueEntry) entry).setDisplayValue(null, null);
		} else if (entry instanceof MultipleChoiceValueEntry) {
			List<UUID> values = ((MultipleChoiceValueEntry) entry).getDisplayValue(null, null);
			if (values != null && values.stream().anyMatch(removedChoiceIDs::contains)) {
				// The list is copied before removing, so the list returned by the entry is not
				// changed in place.
				List<UUID> remaining = new ArrayList<>(values);
				remaining.removeAll(removedChoiceIDs);
				return ((MultipleChoiceValueEntry) entry).setDisplayValue(remaining, null);
			}
		}
		return false;
	}

	private static boolean removeCells(InstanceDocumentValueEntry entry, Set<UUID> removedDimensionElementIDs) {
		if (removedDimensionElementIDs.isEmpty() || !(entry instanceof MultiDimensionalValueEntry)) {
			return false;
		}
		return ((MultiDimensionalValueEntry) entry).getValueEntryList()
			.removeIf(cell -> cell.getDimensionKey() != null && cell.getDimensionKey().stream().anyMatch(removedDimensionElementIDs::contains));
	}

	/**
	 * Drops the values of concepts that were removed or changed so that their values no longer fit.
	 */
	protected void removeValueEntriesForRemovedFields(Collection<? extends AbstractDOMNode> fields, boolean removeComments) {
		for (AbstractDOMNode field : fields) {
			FieldKey key = createFieldKey(field.getUUID());
			if (removeComments) {
				// Comments are prepared before the value is removed.
				commentManager.prepareForRemoveEntryAndChildren(key);
			}
			valueEntries.remove(field.getUUID());
			if (trackChanges) {
				changedFieldKeys.computeIfAbsent(field.getUUID(), u -> new HashSet<>()).add(key);
			}
			read().clearDetailRowKeys(field.getUUID());
			clearCalculatedValueEntryCache(field.getUUID(), key);
		}
	}

	/**
	 * Drops the rows of the tables, e.g. after their columns changed.
	 */
	protected void removeTables(Collection<TableElement> tables, boolean fireChanges) {
		for (TableElement table : tables) {
			// Dropped rows are not tracked as changed.
			tableRows.remove(table.getUUID());
			if (fireChanges) {
				fireTableValueEntryChanged(table.getElementID(), AbstractInstanceDocumentValueEditorModel.VALUE_CHANGED);
			}
		}
	}

	// ------------------------------------------------------------------------------------------------
	// helpers for the write access

	@Nullable
	InstanceDocumentValueEntry getStoredEntry(UUID conceptUUID) {
		return valueEntries.get(conceptUUID);
	}

	@Nullable
	InstanceDocumentValueEntry getStoredCellEntry(FieldKey cellKey, boolean create) {
		ConceptElement element = cellKey.getConceptElement(taxonomyCache);
		return element == null ? null : getStoredCell(cellKey, element, create);
	}

	void tableKeyChanged(TableKey key) {
		TableElement table = key.getTable(taxonomyCache);
		if (table != null) {
			tableChanged(table, key);
		}
	}

	void rowsOfTableChanged(TableElement table) {
		// No table key is recorded as changed for whole-table changes.
		tableChanged(table, null);
	}
}
