/*
 * Imports per-language label texts and element IDs for a taxonomy from an Excel workbook picked in
 * a dialog, then shows a status report. The first sheet's header row decides which column holds
 * which language. Data rows from every sheet are collected into maps keyed by the UUID in column
 * 0. A walk over the taxonomy tree matches each node to its own row and to an optional row keyed
 * UUID plus ".SUM", merging label and sum-name values into the node's attribute maps. Changed IDs
 * are marked with a suffix during the walk and set only after it, or reverted if a later row
 * fails; unmatched rows and the counts feed the report.
 */
package com.calnolio.common.dom.taxonomy.widgets;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.common.dom.base.node.DOMIdManager;
import com.calnolio.common.dom.base.node.DOMLanguage;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementFolderElement;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.lisa.doc.editor.PhraseTokenizer;
import com.calnolio.lisa.doc.html.ListBlock;
import com.calnolio.lisa.doc.html.ListBulletBlock;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.doc.html.TableBlock;
import com.calnolio.lisa.doc.html.TableDataBlock;
import com.calnolio.lisa.doc.html.TableRowBlock;
import com.calnolio.lisa.useraction.AbstractUserAction;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.complexdata.ComplexDataResult;
import com.calnolio.lisa.widgets.dialogs.MediaDocumentDialogCreator;
import com.calnolio.lisa.widgets.dialogs.pleasewait.PleaseWaitBuilder;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.exception.LNCheckedException;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.other.UITextBlockGlobalBuilder;
import ln.base_data.text.Text;
import ln.base_util.Tuple;

import calnolio.plaf.jre.service.excel.JREExcelUtil;
import calnolio.service.excel.ExcelException;
import calnolio.service.excel.ExcelHandler;
import calnolio.service.excel.ExcelRow;
import calnolio.service.excel.ExcelSheet;
import calnolio.service.excel.ExcelWorkbook;

import org.jetbrains.annotations.NotNull;

/**
 * User action that runs the import into the taxonomy given at construction; the detail section
 * supplies the UI context, the current DOM root, the panel refresh and the changed flag.
 */
class ImportAttributesAction extends AbstractUserAction {

	private static final long serialVersionUID = 769686571026905843L;

	private final Taxonomy taxonomy;
	private final DOMExplorerDetailSection detailSection;

	/**
	 * Key under which each row map carries the column 2 element ID; it is removed from the row
	 * before any merge, so it never ends up among the attributes.
	 */
	private static final String ELEMENT_IDENTIFIER_KEY = "ELEMENT_IDENTIFIER";
	/**
	 * Appended to the ID of each element awaiting a rename, and cut off again by its length in
	 * revertPendingIds.
	 */
	private static final String PREP_FOR_DELETE_SUFFIX = "__LN__PREP_FOR_DELETE";

	ImportAttributesAction(DOMExplorerDetailSection detailSection, Taxonomy taxonomy) {

		super(detailSection.getUIContext(), (Data) UIText.DE("Attribute importieren"));
		this.taxonomy = taxonomy;
		this.detailSection = detailSection;
	}

	@Override
	protected void execute(ActionEvent event) {

		DOMUIContext uiContext = detailSection.getUIContext();

		ComplexDataResult result = ImportAttributesDialog.showDialog(uiContext);

		if (!result.wasDialogCanceled()) {

			try {
				// DOM listeners stay off while the import task runs; the finally block turns them
				// back on even when building or showing the wait dialog throws.
				uiContext.getDOMListenerManager().deactivateManager();
				new PleaseWaitBuilder().setUiContext(uiContext)
						.setMessage((Data) UIText.DE("Attribute importieren...")).setTask(() -> {
							importFile(uiContext, (File) result.getResult());
						}).setPrefWidth(415).setPrefHeight(105).buildAndShow();
			} finally {
				uiContext.getDOMListenerManager().activateManager(uiContext);
			}
		}
	}

	private void importFile(DOMUIContext context, File file) {

		try {

			ExcelWorkbook workbook = ExcelHandler.get().createWorkbook(JREExcelUtil.getFileURI(file));

			AbstractDOMRootNode currentDOMRoot = detailSection.getCurrentDOMRoot();
			// Only checked with assertions enabled; otherwise a null root fails at
			// getEditController with a NullPointerException.
			assert currentDOMRoot != null;
			Map<Integer, String> columnMappings = readColumnMappings(workbook, currentDOMRoot.getEditController());

			// Happens when the header row has no column at index 3 or beyond, because
			// readColumnMappings starts there.
			if (columnMappings.size() == 0) {
				throw new ImportException((Data) UIText.DE("Keine Attribute zum Importieren gefunden."));
			}

			MediaDocument report = applyImportedAttributes(file, columnMappings, workbook);

			MediaDocumentDialogCreator.showDialog(context.getXWindow(), context,
					(Data) UIText.DE("Attribute aus MS Excel importieren"), report, 550, 400, true);

		} catch (ImportException e) {

			// ImportException text is shown after a fixed note about the required file layout, in
			// the form "%1 (%2)".
			LNOptionPane.showErrorMessage(getUIContext().getUiContainer(),
					(Data) UIText.DE("Attribute importieren"),
					(Data) UITextBlock.textGlobal("%1 (%2)")
							.param("%1", (Data) UIText.DE("Die Datei hat nicht den erforderlichen Aufbau."))
							.param("%2", LNException.getMessageDataFrom(e)).build());
		} catch (ExcelException e) {
			// Any ExcelException raised while opening or reading the workbook gets this one fixed
			// message; the exception's own detail is not shown.
			LNOptionPane.showErrorMessage(getUIContext().getUiContainer(),
					(Data) UIText.DE("Attribute importieren"), (Data) UIText.DE("Fehler beim Öffnen der Datei."));
		}
	}

	@SuppressWarnings("unchecked")
	private MediaDocument applyImportedAttributes(File file, Map<Integer, String> columnMappings,
			ExcelWorkbook workbook) throws ImportException {

		// UUIDs of elements that do not use unique identifiers; readSheetRows accepts an empty ID
		// cell only for these, or after a .SUM row in the same sheet.
		HashSet<String> uuidsOfLabeledElements = new HashSet<>();

		// find all elements without individual element IDs
		taxonomy.getTreeIterator().forEachRemaining(node -> {
			if (!(node.usesUniqueIdentifiers())) {
				uuidsOfLabeledElements.add(node.getUUID().stringValue());
			}
		});

		// read tab/sheet data
		Map<String, Map<String, String>> remainingRows = readSheetRows(columnMappings, workbook,
				uuidsOfLabeledElements);

		// Counts every row read, .SUM rows included, before matching removes any of them.
		int totalNoElements = remainingRows.keySet().size();
		int elementCount = 0;
		int skippedRenames = 0;

		// iterate over taxonomy tree, match imported rows
		Iterator<AbstractDOMNode> treeIterator = taxonomy.getTreeIterator();

		treeIterator.next(); // skip tree root

		List<Tuple<AbstractDOMNode, String>> pendingElementRenames = new ArrayList<>();

		while (treeIterator.hasNext()) {

			AbstractDOMNode node = treeIterator.next();

			String uuidStr = node.getUUID().encode();
			Map<String, String> rowMap = remainingRows.get(uuidStr);

			@SuppressWarnings("rawtypes")
			HashMap<String, Map> currentNodeAttributeMap = new HashMap<>(node.getAttributeMap());
			boolean previouslyChanged = false;

			if (rowMap != null) {

				// mark element for rename, detect illegal renames
				Tuple<AbstractDOMNode, String> pendingEntry;
				// If the ID check throws, elements already marked earlier in this walk get their
				// suffix removed before the exception leaves; the current element is still
				// unmarked, since markRenamedElement throws before changing its ID.
				try {
					pendingEntry = markRenamedElement(node, rowMap);
				} catch (Exception e) {
					revertPendingIds(pendingElementRenames);
					throw e;
				}
				if (pendingEntry != null) {
					pendingElementRenames.add(pendingEntry);
					previouslyChanged = true;
				}

				// label processing
				Map<String, String> labelMap = currentNodeAttributeMap.get("label");

				// A node without a label map gets no label merge at all; its row still counts as
				// handled and adds to skippedRenames, which the report shows as elements that
				// could not be renamed.
				if (labelMap != null) {
					previouslyChanged = mergeAttributes(node, rowMap, currentNodeAttributeMap, labelMap, "label")
							? true
							: previouslyChanged; // nop if equal
				} else {
					skippedRenames++;
				}
				// A row adds one to elementCount if it brought an ID change, a label change or
				// both.
				if (previouslyChanged) {
					elementCount++;
				}
				// handled, remove from uuid map
				remainingRows.remove(uuidStr);
			}

			// sum name processing
			previouslyChanged = false;
			// Sum-name values come from a separate row keyed by the node UUID plus ".SUM".
			Map<String, String> sumRowMap = remainingRows.get(uuidStr + ".SUM");
			if (sumRowMap != null) {
				// The ID cell of a sum row is dropped so it is not merged into the sum-name map.
				sumRowMap.remove(ELEMENT_IDENTIFIER_KEY);
			}
			// Folder elements enter the merge even without a sum row; mergeAttributes then gets a
			// null row and leaves the node unchanged.
			if ((sumRowMap != null && node instanceof DimensionElement)
					|| node instanceof DimensionElementFolderElement) {
				Map<String, String> sumNameMap = currentNodeAttributeMap.get("keySumName");
				previouslyChanged = mergeAttributes(node, sumRowMap, currentNodeAttributeMap, sumNameMap,
						"keySumName") ? true : previouslyChanged; // nop if equal
			}

			// A node can add to elementCount twice, once for its own row and once for its .SUM
			// row.
			if (previouslyChanged) {
				elementCount++;
			}
			// Removed whatever the node type, so a .SUM row whose UUID matched a node never
			// appears as unmatched.
			remainingRows.remove(uuidStr + ".SUM");
		}

		// Every renamed element already carries the suffixed ID, so none still holds its old one;
		// two elements swapping IDs A and B first become A__LN__PREP_FOR_DELETE and
		// B__LN__PREP_FOR_DELETE, then B and A.
		for (Tuple<AbstractDOMNode, String> rename : pendingElementRenames) {
			AbstractDOMNode node = rename.getElement1();
			String newID = rename.getElement2();
			node.propID()
					.set(Text.valueOf(DOMIdManager.getEnhancedIdentifier(newID, "[_|\\-|\\.|\\+|\\(|\\)]")));
		}

		// Queued with invokeLater so the detail panel re-reads the ID, label and sum-name
		// properties after the import.
		LNSwingUtilities.invokeLater(() -> {
			detailSection.refreshDetailPanelProperty("keyIdentifier");
			detailSection.refreshDetailPanelProperty("keyAttributeMap");
			detailSection.refreshDetailPanelProperty("keySumName");
		});

		// Attribute names for the report are the language IDs from the header row.
		return buildReport(file, new ArrayList<>(columnMappings.values()), totalNoElements, elementCount, skippedRenames,
				remainingRows);
	}

	/**
	 * If we encounter an illegal element rename in
	 * {@link #applyImportedAttributes(File, Map, ExcelWorkbook) applyImportedAttributes()},
	 * we can revert all elements set up for renaming by removing the
	 * <code>PREP_FOR_DELETE_SUFFIX</code>.
	 * 
	 * @param elementIDs elements set up for renaming
	 */
	private void revertPendingIds(List<Tuple<AbstractDOMNode, String>> elementIDs) {

		// Precondition: each node's ID still ends with the suffix added in markRenamedElement;
		// cutting its length turns "A1__LN__PREP_FOR_DELETE" back into "A1".
		int skipLength = PREP_FOR_DELETE_SUFFIX.length();

		for (Tuple<AbstractDOMNode, String> tuple : elementIDs) {

			AbstractDOMNode node = tuple.getElement1();
			String currentID = node.propID().get().stringValue();

			node.propID().set(Text.valueOf(currentID.substring(0, currentID.length() - skipLength)));
		}
	}

	/**
	 * Merges one row into the map stored under rootKey and returns true only when it called
	 * setAttributeMap; labelMap is the map currently under rootKey, or null if the node has none.
	 */
	private boolean mergeAttributes(AbstractDOMNode currentNode, Map<String, String> rowMap,
			@SuppressWarnings("rawtypes") HashMap<String, Map> currentNodeAttributeMap, Map<String, String> labelMap,
			String rootKey) {

		boolean previouslyChanged = false;

		// With no existing map the whole row becomes the new one; a null row is only put into the
		// copy and the node is not touched.
		if (labelMap == null) {
			currentNodeAttributeMap.put(rootKey, rowMap);
			if (rowMap != null) {

				currentNode.setAttributeMap(detailSection.getUIContext(), currentNodeAttributeMap);
				previouslyChanged = true;
			}
		} else if (rowMap != null) {

			// asymmetric: update values that differ in the excel row, keep any
			// other attributes in node map

			boolean changedNodeAttributes = false;

			for (Map.Entry<String, String> eachAttribute : rowMap.entrySet()) {

				String currentAttValue = labelMap.get(eachAttribute.getKey());
				// A value is written when it differs from an existing one, or when none exists and
				// the new one is non-empty: existing "Haus" with cell "" becomes "", but a missing
				// "en" with cell "" stays missing.
				if (currentAttValue != null ? !currentAttValue.equals(eachAttribute.getValue())
						: eachAttribute.getValue() != null && !eachAttribute.getValue().equals("")) {
					labelMap.put(eachAttribute.getKey(), eachAttribute.getValue());
					changedNodeAttributes = true;
				}
			}

			// The node gets the updated map only if at least one value was written.
			if (changedNodeAttributes) {  
				currentNodeAttributeMap.put(rootKey, labelMap);
				currentNode.setAttributeMap(detailSection.getUIContext(), currentNodeAttributeMap);
				previouslyChanged = true;
			}
		}
		return previouslyChanged;
	}

	/**
	 * Marks an element for renaming if the imported element ID differs from its
	 * current one.
	 * 
	 * @param element   the element to check
	 * @param rowData   row data with <code>ELEMENT_IDENTIFIER</code> keys.
	 * @return the pending rename, or <code>null</code> if none
	 * @throws ImportException if the imported element ID is empty
	 */
	private Tuple<AbstractDOMNode, String> markRenamedElement(AbstractDOMNode element, Map<String, String> rowData)
			throws ImportException {

		Tuple<AbstractDOMNode, String> result = null;

		// Only elements using unique identifiers take part in renaming; for the others the ID cell
		// is ignored.
		if (element.usesUniqueIdentifiers()) {

			String newId = rowData.get(ELEMENT_IDENTIFIER_KEY);

			// Thrown before the element's ID is changed, which lets the caller revert only earlier
			// elements.
			if (newId == null || newId.isEmpty()) {
				throw new ImportException((Data) UIText.textDE(
						"Die Element-ID des Elements mit der UUID '%1' darf nicht leer sein.")
						.param("%1", (Data) element.getUUID()).build());
			}

			String currentID = element.propID().get().stringValue();

			// update id in case changed
			if (!newId.equals(currentID)) {
				result = new Tuple<>(element, newId);
				// The old ID gets the suffix now; the tuple keeps the new ID until
				// applyImportedAttributes sets it after the walk.
				element.propID().set(Text.valueOf(currentID + PREP_FOR_DELETE_SUFFIX));
			}
		}

		// Removed in every case, including elements without unique identifiers and rows with an
		// unchanged ID.
		rowData.remove(ELEMENT_IDENTIFIER_KEY);

		return result;
	}

	@NotNull
	@SuppressWarnings("unchecked")
	private Map<String, Map<String, String>> readSheetRows(Map<Integer, String> columnMappings, ExcelWorkbook workbook,
			Set<String> involvedElementUUIDs) throws ImportException {

		Map<String, Map<String, String>> remainingRows = new HashMap<>();

		// Every sheet is read with the column mapping taken from the first sheet's header.
		for (int currentTab = 0; currentTab < workbook.getSheetCount(); currentTab++) {

			ExcelSheet currentSheet = workbook.getSheet(currentTab);

			// Set per sheet; once a .SUM row appears it stays true for all later rows of that
			// sheet.
			boolean hasSumRow = false;

			// Row 0 is the header and is skipped.
			rowLoop: for (int rowNo = 1; rowNo < currentSheet.getRowCount(); rowNo++) {

				ExcelRow currentRow = currentSheet.getOrCreateRow(rowNo);
				// Column 0 holds the UUID key; a UUID seen again in a later row or sheet replaces
				// the earlier row map.
				String currentElementUUID = currentRow.getOrCreateCell(0).getStringValue();

				if (currentElementUUID == null) {
					continue rowLoop;
				}

				if (currentElementUUID.endsWith(".SUM")) {
					hasSumRow = true;
				}

				// read externally editable properties for original element
				// IDs (null values become empty strings)
				Map<String, String> propertyMap = new HashMap<>();

				// Column 2 holds the element ID; column 1 is never read.
				String newIdentifierValue = currentRow.getOrCreateCell(2).getStringValue();

				// An empty or blank ID is an error unless a .SUM row came earlier in this sheet or
				// is this row, or the UUID belongs to an element without unique identifiers.
				if ((newIdentifierValue == null || newIdentifierValue.trim().isEmpty()) && !hasSumRow) {

					if (!involvedElementUUIDs.contains(currentElementUUID)) {
						throw new ImportException((Data) UIText.textDE(
								"Die Element-ID des Elements mit der UUID '%1' darf nicht leer sein.")
								.param("%1", Text.safeValueOf(currentElementUUID)).build());
					}
				}

				// A null ID cell is stored as "", which markRenamedElement rejects for elements
				// that use unique identifiers.
				propertyMap.put(ELEMENT_IDENTIFIER_KEY, newIdentifierValue == null ? "" : newIdentifierValue);

				// read attribute data for original element
				for (Map.Entry<Integer, String> attribute : columnMappings.entrySet()) {
					// Attribute cells are read by column index and stored under the language ID;
					// their values are kept as returned, null included.
					propertyMap.put(attribute.getValue(), currentRow.getOrCreateCell(attribute.getKey()).getStringValue());
				}
				// collect row data by element UUID
				remainingRows.put(currentElementUUID, propertyMap);
			}
		}
		return remainingRows;
	}

	/**
	 * Builds the import status report.
	 * 
	 * @param file                 the imported file
	 * @param labelAttributes      names of the imported attributes
	 * @param selectedElementCount Rows read from the file.
	 * @param elementCount         Elements whose attributes changed.
	 * @param skippedAttributes    Elements without a label attribute map.
	 * @param remainingUUIDs       rows that matched no element
	 * @return the report document
	 */
	private MediaDocument buildReport(File file, List<String> labelAttributes, int selectedElementCount,
			int elementCount, int skippedAttributes, Map<String, Map<String, String>> remainingUUIDs) {

		// Layout: an intro paragraph naming the file, then a table with an "Elemente" row of
		// counts and unmatched rows, and an "Attribute" row listing the imported languages.
		MediaDocument mediaDocument = new MediaDocument();

		TableBlock documentBlockUImain = new TableBlock((byte) 2);

		UIText importMessage = (UIText) (Object) UIText
				.textDE("Status nach Einlesen der Datei <c_strong>%1</c_strong>:")
				.param("%1", (Data) Text.safeValueOf(file.getName())).build();
		mediaDocument
				.addBlock(new PhraseTokenizer((Data) importMessage).createParagraphBlock());

		mediaDocument.addBlock(documentBlockUImain);

		TableBlock leftSubTableUI = new TableBlock((byte) 2);

		TableRowBlock rowUILHStop = new TableRowBlock();
		ListBlock importStatusMessages = new ListBlock(false);

		TableDataBlock trecordUILHStop = new TableDataBlock();

		// element status messages

		UIText checkedFilesReport = (UIText) (Object) UIText.iif(selectedElementCount == 1)
				.thenDE("Es wurde <c_strong>%1</c_strong> Element eingelesen.")
				.otherwise("Es wurden <c_strong>%1</c_strong> Elemente eingelesen.").param("%1", selectedElementCount)
				.build();

		// iif picks the singular text when the count is 1, the plural otherwise.
		PhraseTokenizer readCountPhraseTokenizer = new PhraseTokenizer((Data) checkedFilesReport);
		importStatusMessages.addBullet(new ListBulletBlock(readCountPhraseTokenizer.createParagraphBlock()));

		UIText updatedElementsMessage = (UIText) (Object) UIText.iif(elementCount == 1)
				.thenDE("Bei <c_strong>%1</c_strong> Element wurden Attribute aktualisiert.")
				.otherwise("Bei <c_strong>%1</c_strong> Elementen wurden Attribute aktualisiert.")
				.param("%1", elementCount).build();
		PhraseTokenizer updatedElementsPhraseTokenizer = new PhraseTokenizer((Data) updatedElementsMessage);
		importStatusMessages.addBullet(new ListBulletBlock(updatedElementsPhraseTokenizer.createParagraphBlock()));
		
		// Marks the detail section as changed whenever at least one node's ID or attributes were
		// updated.
		if (elementCount != 0) {
			detailSection.dataChanged(true); 
		}

		// Shown only when some matched row had no label map to merge into.
		if (skippedAttributes > 0) {
			UIText skippedRenamesMsg = (UIText) (Object) UIText
					.iif(skippedAttributes == 1)
					.thenDE("<c_warning>%1</c_warning> Element konnte nicht umbenannt werden, weil sein Name "
							+ "nicht veränderbar ist.")
					.otherwise("<c_warning>%1</c_warning> Elemente konnten nicht umbenannt werden, weil ihr Name "
							+ "nicht veränderbar ist.")
					.param("%1", skippedAttributes).build();

			PhraseTokenizer skippedRenamesTokenizer = new PhraseTokenizer((Data) skippedRenamesMsg);

			importStatusMessages.addBullet(new ListBulletBlock(skippedRenamesTokenizer.createParagraphBlock()));
		}

		trecordUILHStop.addBlock(importStatusMessages);

		// unmatched UUIDs list

		if (!remainingUUIDs.isEmpty()) {

			// Unmatched rows are counted by distinct UUID key, .SUM keys included.
			UIText remainingRowsMsg = (UIText) (Object) UIText
					.iif(remainingUUIDs.keySet().size() == 1)
					.thenDE("<c_warning>%1</c_warning> Element konnte nicht anhand der angegebenen UUID identifiziert werden:")
					.otherwise("<c_warning>%1</c_warning> Elemente konnten nicht anhand der angegebenen UUID identifiziert werden:")
					.param("%1", remainingUUIDs.keySet().size()).build();
			PhraseTokenizer remainingRowsTokenizer = new PhraseTokenizer((Data) remainingRowsMsg);
			importStatusMessages.addBullet(new ListBulletBlock(remainingRowsTokenizer.createParagraphBlock()));

			// table of unmatched UUIDs

			TableRowBlock uuidColumns = new TableRowBlock();

			// Header row of the unmatched table: a UUID column, then one column per imported
			// language.
			uuidColumns.addTableDataBlock(new TableDataBlock("UUID"));

			for (String attributeNameCol : labelAttributes) {
				uuidColumns.addTableDataBlock(new TableDataBlock(attributeNameCol));
			}
			leftSubTableUI.addTableRow(uuidColumns);

			for (Map.Entry<String, Map<String, String>> eachRowMap : remainingUUIDs.entrySet()) {

				String eachUUID = eachRowMap.getKey();
				Map<String, String> attributes = eachRowMap.getValue();

				TableRowBlock invalidRowBlock = new TableRowBlock();

				invalidRowBlock.addTableDataBlock(new TableDataBlock(eachUUID));

				for (String attName : labelAttributes) {
					String value = attributes.get(attName);
					// Missing or null values appear as empty cells.
					invalidRowBlock.addTableDataBlock(new TableDataBlock(value != null ? value : ""));
				}
				leftSubTableUI.addTableRow(invalidRowBlock);
			}
			trecordUILHStop.addBlock(leftSubTableUI);
		}

		// Bold label cell for the element row; its counts and unmatched table sit in the cell
		// beside it.
		rowUILHStop.addTableDataBlock(new TableDataBlock(true, (Data) UIName.DE("Elemente")));

		rowUILHStop.addTableDataBlock(trecordUILHStop);

		documentBlockUImain.addTableRow(rowUILHStop);

		// row for imported attributes

		TableRowBlock rowUIRHStop = new TableRowBlock();
		ListBlock attributeStatusMessages = new ListBlock(false);

		UITextBlockGlobalBuilder readAttribsList = UITextBlockGlobalBuilder.create();
		readAttribsList.append((Data) UIText.iif(labelAttributes.size() == 1)
				.thenDE("Es wurde <c_strong>%1</c_strong> Attribut eingelesen:")
				.otherwise("Es wurden <c_strong>%1</c_strong> Attribute eingelesen:").param("%1", labelAttributes.size()).build());

		// Names are joined with ", "; the last gets an empty Text instead of a separator.
		for (int idx = 0; idx < labelAttributes.size(); idx++) {

			readAttribsList.append(labelAttributes.get(idx))
					.append(idx == labelAttributes.size() - 1 ? (Data) Text.NIL : (Data) Text.valueOf(", "));
		}

		PhraseTokenizer readAttribsPhraseTokenizer = new PhraseTokenizer((Data) readAttribsList.toUITextBlock());
		attributeStatusMessages.addBullet(new ListBulletBlock(readAttribsPhraseTokenizer.createParagraphBlock()));

		rowUIRHStop.addTableDataBlock(new TableDataBlock(true, (Data) UIText.DE("Attribute")));

		rowUIRHStop.addTableDataBlock(new TableDataBlock(attributeStatusMessages));

		documentBlockUImain.addTableRow(rowUIRHStop);

		return mediaDocument;
	}

	private Map<Integer, String> readColumnMappings(ExcelWorkbook workbook, DOMEditController editController)
			throws ImportException {

		// Only the first sheet's header defines the attribute columns.
		ExcelSheet firstSheet = workbook.getSheet(0);

		@SuppressWarnings("unchecked")
		List<DOMLanguage> permittedLanguages = new ArrayList<>(
				(Collection<DOMLanguage>) editController.getValue(detailSection.getUIContext(), "keyAvailableLanguages"));
		Map<Integer, String> columnMappings = new HashMap<>();

		ExcelRow headerRow = firstSheet.getOrCreateRow(0);

		// Columns 0 to 2 hold UUID and ID data; a header of UUID, name, ID, de, en maps to {3: de,
		// 4: en}.
		for (int columnNo = 3; columnNo < headerRow.getColumnCount(); columnNo++) {

			String currentColumnName = firstSheet.getOrCreateCell(0, columnNo).getStringValue();

			// A blank or unknown header fails the whole import rather than skipping that column.
			if (currentColumnName == null || permittedLanguages.stream()
					.noneMatch(language -> currentColumnName.equals(language.getID()))) {
				throw new ImportException((Data) UIText.textGlobal("%1%2")
						.param("%1", (Data) UIText.DE("Unbekanntes Attribut:")).param("%2", Text.safeValueOf(currentColumnName))
						.build());
			}
			columnMappings.put(columnNo, currentColumnName);
		}
		return columnMappings;
	}

	/**
	 * Emitted when there has been an issue reading data from an input file.
	 */
	private class ImportException extends LNCheckedException {

		/**
		 * Create a new <code>ImportException</code> from a message data source.
		 * 
		 * @param messageData data source for module messages.
		 */
		private ImportException(@NotNull Data messageData) {
			// The message data is read back in importFile through LNException.getMessageDataFrom
			// for the error dialog.
			super(messageData);
		}
	}
}
