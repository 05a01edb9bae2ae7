package com.calnolio.common.dom.taxonomy.sections.ebalance;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMIdManager;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMLanguage;
import com.calnolio.common.dom.base.node.DOMNodeValidationManager;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.ConceptRootElement;
import com.calnolio.common.dom.taxonomy.elements.CubeElement;
import com.calnolio.common.dom.taxonomy.elements.Properties.PropertyEnum;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.common.dom.taxonomy.elements.TaxonomyContainerElement;
import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.common.dom.taxonomy.elements.enums.FieldType;
import com.calnolio.common.dom.taxonomy.xml.TaxonomyXMLStreamHandler;
import com.calnolio.lisa.doc.html.MediaContent;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.doc.html.TableBlock;
import com.calnolio.lisa.doc.html.TableDataBlock;
import com.calnolio.lisa.doc.html.TableRowBlock;
import com.calnolio.lisa.doc.html.TextContent;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.Spliterators;
import java.util.regex.Pattern;
import java.util.stream.StreamSupport;

import javax.xml.parsers.ParserConfigurationException;

import ln.base_data.other.Symbol;

import org.apache.commons.lang.StringUtils;
import org.xml.sax.SAXException;

/**
 * This factory loads the E-Balance template taxonomy and builds its tree from the loaded E-Balance nodes.
 */
class EBalanceTaxonomyFactory {

    private final EBalanceTaxonomyLoader treeBuilder;
    private final DOMUIContext uiContext;
    private final EBalanceXBRLContainerModel containerModel;

    private Taxonomy taxonomy;

    /**
     * The trailing space is part of both the label and the identifier that is looked up.
     */
    private static final String NOT_PERMITTED_LABEL = "LN_Nichtzul\u00e4ssig ";

    private static final String ID_HEADER = "ID";
    private static final String DESCRIPTION_HEADER = "DESCRIPTION";
    private static final String XBRL_ID_HEADER = "XBRL-ID";
    private static final String BESCHREIBUNG_HEADER = "Beschreibung";

    /**
     * The list order defines the row order: id row first, description row second. Both lists must
     * keep the same length as the table's row count.
     */
    List<String> GERMAN_HEADERS = new ArrayList<>(Arrays.asList(XBRL_ID_HEADER, BESCHREIBUNG_HEADER));
    List<String> ENGLISH_HEADERS = new ArrayList<>(Arrays.asList(ID_HEADER, DESCRIPTION_HEADER));

    Set<EBalanceNode> processedNodes = new HashSet<>();

    Map<String, AbstractDOMNode> elementsById = new HashMap<>();
    Map<String, TaxonomyContainerElement> containerElementsById = new HashMap<>();

    EBalanceTaxonomyFactory(DOMUIContext uiContext, EBalanceXBRLContainerModel containerModel) {
        this.uiContext = uiContext;
        this.containerModel = containerModel;
        this.treeBuilder = new EBalanceTaxonomyLoader(containerModel);
        taxonomy = new Taxonomy(DOMGUIController.Options.TAXONOMY_E_BALANCE_MODE);
    }

    public Taxonomy getTaxonomy() {
        return taxonomy;
    }

    public Taxonomy createNodes() throws SAXException, IOException, ParserConfigurationException {

        DOMNodeValidationManager nodeValidationManager = uiContext.getNodeValidationManager();
        // Validation is paused while the whole tree is built, so individual setValue and addChild
        // calls are not validated one by one.
        nodeValidationManager.pauseValidation();
        try {
            treeBuilder.load();

            // The template taxonomy must be loaded first, because that fills containerElementsById.
            // registerElements consults that map to decide whether a node becomes a CubeElement or a
            // ConceptElement.
            loadTaxonomy();
            // Every element must be registered before attaching. attachChildElements looks up both a
            // node and its parent in elementsById, and a missing parent would silently drop the child.
            registerElements();
            attachChildElements();
            registerLanguages();
        } finally {
            // Also when a file can't be read, so validation goes on.
            nodeValidationManager.resumeValidation();
        }

        return taxonomy;
    }

    /**
     * Starts with the root node, attaches all children with their subtrees to their parents, starting with the node with index 0 in the childList of the root. This method supposes that the tree is
     * sorted in a BFS way.
     */
    private void attachChildElements() {
        Queue<EBalanceNode> nodeQueue = new ArrayDeque<>();

        nodeQueue.addAll(treeBuilder.getResultList());

        while (!nodeQueue.isEmpty()) {
            EBalanceNode currentNode = nodeQueue.remove();
            // Nodes whose id was listed on a template container become cubes. They hang under that
            // container, not under their E-Balance parent.
            if (containerElementsById.containsKey(currentNode.getId())) {
                CubeElement cubeElement = (CubeElement) elementsById.get(currentNode.getId());
                addChildNode(containerElementsById.get(currentNode.getId()), cubeElement);
            } else {
                ConceptElement conceptElement = (ConceptElement) elementsById.get(currentNode.getId());
                // Root nodes (no parent) and ids without a registered element are left unattached.
                if (currentNode.getParent() != null && conceptElement != null) {
                    AbstractDOMNode parentNode = elementsById.get(currentNode.getParent().getId());
                    // The parent is resolved by id. If several nodes share an id, all their
                    // children attach to the single element stored for it.
                    if (parentNode != null) {
                        parentNode.addChild(uiContext, conceptElement);
                    }
                }
            }
            // Children are queued after their parent, so a parent is always handled before its
            // children in this breadth-first pass.
            nodeQueue.addAll(currentNode.getChildren());
        }
    }

    private void registerElements() {
        Queue<EBalanceNode> nodeQueue = new ArrayDeque<>();

        nodeQueue.addAll(treeBuilder.getResultList());

        while (!nodeQueue.isEmpty()) {
            EBalanceNode node = nodeQueue.remove();
            // The createConceptElement argument runs even when the id is already present, so its
            // side effects still happen for duplicates. Only the first element per id is kept in
            // the map.
            elementsById.putIfAbsent(node.getId(), createConceptElement(node));
            processedNodes.add(node);
            // A node whose child list is null ends its branch here.
            if (node.getChildren() != null) {
                nodeQueue.addAll(node.getChildren());
            }
        }
    }

    private CubeElement createCubeElement(EBalanceNode containerNode) {
        CubeElement cb = new CubeElement();
        cb.setIdentifier(uiContext, containerNode.getId());
        cb.getAttributeMap().put("label", containerNode.getLanguageMap());
        return cb;
    }

    private void loadTaxonomy() throws IOException {
        Path templateTaxonomyPath = containerModel.getLntaxFile();
        try {
            taxonomy = (Taxonomy) DOMImportExportHandler.createHandlerForDOMExecution().loadWithoutLicenseChecking(templateTaxonomyPath.toFile(), new TaxonomyXMLStreamHandler(),
                    templateTaxonomyPath.toString());
        } catch (IOException e) {
            // A template that can't be read ends the creation, as an unreadable E-Balance file
            // does, instead of building an empty taxonomy without containers.
            e.printStackTrace();
            throw e;
        }
        if (taxonomy != null) {
            indexContainerElements();
        }
    }

    private void indexContainerElements() {
        // Only container elements whose identifier starts with "LN" and contains "|" are indexed.
        // The first segment is skipped and every later segment maps to the container. For example,
        // "LN_x|A|B" maps both A and B to that container. If an id appears on two containers, the
        // later one overwrites the earlier.
        StreamSupport.stream(Spliterators.spliteratorUnknownSize(taxonomy.getTreeIterator(), 0), false)
                .filter(node -> node instanceof TaxonomyContainerElement)
                .filter(node -> node.getIdentifier().startsWith("LN") && node.getIdentifier().contains("|"))
                .forEach(node -> Arrays.stream(node.getIdentifier().split(Pattern.quote("|")))
                        .skip(1).forEach(id -> containerElementsById.put(id, (TaxonomyContainerElement) node)));
    }

    /**
     * Searches the navigator for the TaxonomyContainer, which includes those E-Balance nodes that should be filtered out of the tree. If there is no such container, this method will create one.
     *
     * @return the TaxonomyContainerElement for the not allowed entries
     */

    private TaxonomyContainerElement findNotPermittedContainer() {
        AbstractDOMNode node = taxonomy.findNode(null, DOMIdManager.getEnhancedIdentifier(NOT_PERMITTED_LABEL, "[_|\\-|\\.|\\+|\\(|\\)]"));
        // The container is created lazily when no node with the derived identifier exists. Later
        // calls find it, so at most one is normally created.
        return (node == null) ? createNotPermittedElement() : (TaxonomyContainerElement) node;
    }

    /**
     * Checks if the currently saved node defined by its ID is within the valid set of nodes based on the selected taxonomy type and a specific legal form and sector. If the confine condition is met, it
     * will be added to the not permitted container.
     *
     * @param node                 the node which should be checked
     * @param conceptBubbleElement the created ConceptElement belonging to the same id as the current EBalanceNode
     */

    private void applyRelevanceFilter(EBalanceNode node, ConceptElement conceptBubbleElement) {
        EBalanceNode.Sector selectedSector = containerModel.getSectorEnumElement();
        EBalanceNode.LegalForm selectedLegalForm = containerModel.getLegalFormEnumElement();

        // The not-permitted container is looked up or created for every concept, even when the
        // node passes the filter.
        TaxonomyContainerElement notPermittedContainer = findNotPermittedContainer();

        // The sector is checked only for BRANCHENTAXONOMIE with a selected sector. A node with no
        // sector list is never excluded by sector.
        boolean isInvalidSector = (containerModel.getTaxonomyEnumElement() == EBalanceNode.TaxonomyTypes.BRANCHENTAXONOMIE && selectedSector != null
                && node.getRelevantForSectors() != null) && !node.getRelevantForSectors().contains(selectedSector);
        // A node with no legal-form list, or no selected legal form, is never excluded by form.
        boolean isInvalidForm = (selectedLegalForm != null && (node.getLegalForms() != null) && !node.getLegalForms().contains(selectedLegalForm));

        if (isInvalidSector || isInvalidForm) {
            // The check uses the element already stored for this id. For a duplicate id it can
            // refer to the first node's element rather than the one just built.
            if (elementsById.get(node.getId()) instanceof ConceptElement) {
                addChildNode(notPermittedContainer, conceptBubbleElement);
            }
        }
    }

    private void registerLanguages() {
        List<DOMLanguage> languages = new ArrayList<>();
        for (EBalanceXBRLContainerModel.LanguageInformationContainer informationContainer : containerModel.getLabelInformationHolderList()) {
            DOMLanguage language = new DOMLanguage(informationContainer.getLanguageKey());
            language.setLongName(informationContainer.getLanguageKeyMapping());
            language.setSymbol(Symbol.FLAG_EU);
            languages.add(language);
        }
        taxonomy.setAvailableLanguages(uiContext, languages);
    }

    /**
     * Creates a document from the German guidance text of the E-Balance node, headed by the node ID.
     *
     * @return the MediaDocument object content related to this Node
     */
    private MediaDocument createGuidanceDocument(EBalanceNode node) {
        final MediaDocument mediaDocument = new MediaDocument();
        String conceptId = node.getId();
        String guidanceMessage = node.getGuidance_de();
        TableBlock headerTable = createHeaderTable();

        // Null is normalised to "" so the guidance cell always gets a non-null text.
        if (StringUtils.isEmpty(guidanceMessage)) {
            guidanceMessage = "";
        }
        // Without an id the document has no blocks.
        if ((conceptId != null)) {
            this.fillHeaderTexts(headerTable, conceptId, guidanceMessage);
            mediaDocument.addBlock(headerTable);
        }
        return mediaDocument;
    }

    /**
     * Fills the header information text into predefined spaces within the header table of the guidance text document.
     *
     * @param headerTable    table for the header and other content
     * @param conceptId      the node ID
     * @param guidanceMessage the German guidance text
     */
    private void fillHeaderTexts(TableBlock headerTable, String conceptId, String guidanceMessage) {
        TextContent id = new TextContent(conceptId);
        TextContent messageFromGuidance = new TextContent(guidanceMessage);

        List<TextContent> languageInformation = new ArrayList<>(Arrays.asList(id, messageFromGuidance));

        // Row 0 receives the id and row 1 the guidance text. This relies on createHeaderTable
        // building exactly two rows, matching the two entries in languageInformation.
        for (int rows = 0; rows < headerTable.getRowCount(); rows++) {
            for (MediaContent mediaContent : headerTable.getContentChildren()) {
                // Only cells still holding an English header placeholder, which is the second
                // column, are replaced. The German header column stays as is.
                if (ENGLISH_HEADERS.contains(mediaContent.getText())) {
                    headerTable.getTableRow(rows).replaceContent(mediaContent, languageInformation.get(rows));
                }
            }
        }
    }

    /**
     * Creates the table structure with cell padding, alignment and related information for the headers of our document.
     *
     * @return headerTable with set margin values, fill and alignment
     */
    private TableBlock createHeaderTable() {
        // Two rows match the two header pairs, and two columns hold the German label and its value
        // cell.
        int rows = 2;
        int columns = 2;
        int tablePadding = 1;
        byte linesOnBorders = 2;
        byte alignBlock = 1;
        TableBlock headerTable = new TableBlock(linesOnBorders);
        headerTable.setMargin(true);
        headerTable.setHorizontalFill(false);
        headerTable.setCellPadding((byte) tablePadding);
        headerTable.setHorizontalAlignment((alignBlock));

        for (int rowCounter = 0; rowCounter < rows; rowCounter++) {
            TableRowBlock headerRow = new TableRowBlock();
            headerTable.addTableRow(headerRow);

            for (int columnCounter = 0; columnCounter < columns; columnCounter++) {
                TableDataBlock headerCell = new TableDataBlock("");
                // The first column is a bold header cell carrying the German caption for its row.
                if (columnCounter == 0) {
                    headerCell.setHeader(true);
                    headerCell.setHorizontalAlignment((byte) 2);

                    for (MediaContent mediaContent : headerCell.getContentChildren()) {
                        TextContent germanLanguageContent = new TextContent(GERMAN_HEADERS.get(rowCounter), "c_strong");
                        headerCell.replaceContent(mediaContent, germanLanguageContent);
                    }
                    headerRow.addTableDataBlock(headerCell);
                } else {
                    // The second column starts with the English header text, which fillHeaderTexts
                    // later swaps for the real values.
                    for (MediaContent mediaContents : headerCell.getContentChildren()) {
                        TextContent englishLanguageContent = new TextContent(ENGLISH_HEADERS.get(rowCounter), "p_cell_paragraph");
                        headerCell.replaceContent(mediaContents, englishLanguageContent);
                    }
                    headerRow.addTableDataBlock(headerCell);
                }
            }
        }
        return headerTable;
    }

    private TaxonomyContainerElement createNotPermittedElement() {
        // Index 0 makes the not-permitted container the first child of the concept root.
        int NOT_PERMITTED_INDEX = 0;
        TaxonomyContainerElement notPermittedElement = new TaxonomyContainerElement();
        Map<String, String> notPermittedMap = new HashMap<>();
        // The label is stored only for the currently selected language.
        notPermittedMap.put(taxonomy.getSelectedLanguage().getID(), NOT_PERMITTED_LABEL);
        notPermittedElement.getAttributeMap().put("label", notPermittedMap);

        ConceptRootElement rootElement = taxonomy.getChildByClassType(ConceptRootElement.class);

        rootElement.addChild(uiContext, notPermittedElement, NOT_PERMITTED_INDEX);

        // The identifier is set after the element is added under the root, using the same label
        // text, including its trailing space.
        notPermittedElement.setIdentifier(uiContext, NOT_PERMITTED_LABEL);
        return notPermittedElement;
    }

    private Taxonomy.ConsiderFieldOnSend resolveSendMode(EBalanceNode node) {
        Taxonomy.ConsiderFieldOnSend sendMode = EBalanceTaxonomyLoader.conceptSendRules.get(node.getFiscalRequirement());

        // Any fiscal requirement without a rule, including null, is not sent.
        if (sendMode == null) {
            sendMode = Taxonomy.ConsiderFieldOnSend.DO_NOT_SEND;
        }

        return sendMode;
    }

    /**
     * Creates a ConceptElement for the set argument node of type EBalanceNode and fills its property values. If the node is a container type, it returns a CubeElement.
     *
     * @param node to be translated
     * @return the created ConceptElement with all gathered information.
     */
    private AbstractDOMNode createConceptElement(EBalanceNode node) {
        ConceptElement conceptBubbleElement = null;

        // A node whose id is listed on a template container becomes a plain CubeElement. No
        // fields, guidance or relevance filter are applied to it.
        if (containerElementsById.containsKey(node.getId())) {
            return createCubeElement(node);
        }

        conceptBubbleElement = new ConceptElement();
        // Labels are completed before the language map is stored as the "label" attribute, so the
        // element sees the filled map.
        fillMissingLabels(node);

        conceptBubbleElement.setIdentifier(uiContext, node.getId());
        conceptBubbleElement.getAttributeMap().put("label", node.getLanguageMap());
        conceptBubbleElement.setDescription(uiContext, createGuidanceDocument(node));

        setFieldTypeFor(node, conceptBubbleElement);
        // Every concept gets the local-currency data type, whatever its source node holds.
        conceptBubbleElement.getEditController().setValue(uiContext, "keyDataType", DataType.VALUE_IN_LOCAL_CURRENCY);
        conceptBubbleElement.getSynchronizer().syncFromParent(uiContext, PropertyEnum.DETAIL_OUTLINE);
        conceptBubbleElement.getSynchronizer().syncFromParent(uiContext, PropertyEnum.DECIMALS);
        conceptBubbleElement.getEditController().setValue(uiContext, "keyConsiderFieldOnSend", resolveSendMode(node));

        conceptBubbleElement.getEditController().setValue(uiContext, "keyPeriodType", node.getPeriodType());
        conceptBubbleElement.getEditController().setValue(uiContext, "keyDebitCredit", node.getDebitCreditEnum());

        setIconForFieldType(conceptBubbleElement);
        // The filter runs last so the element is fully configured before it may be placed in the
        // not-permitted container.
        applyRelevanceFilter(node, conceptBubbleElement);

        return conceptBubbleElement;
    }

    private void setFieldTypeFor(EBalanceNode node, ConceptElement conceptBubbleElement) {
        // Only the exact value "Summenmussfeld" yields POSITION. Everything else, including null,
        // becomes FIELD.
        if (node.getFiscalRequirement() != null && node.getFiscalRequirement().equals("Summenmussfeld")) {
            conceptBubbleElement.getEditController().setValue(uiContext, "keyFieldType", FieldType.POSITION);
        } else {
            conceptBubbleElement.getEditController().setValue(uiContext, "keyFieldType", FieldType.FIELD);
        }
    }

    private void setIconForFieldType(ConceptElement conceptBubbleElement) {
        // The icon depends on the field type set earlier in createConceptElement, so
        // setFieldTypeFor must run before this.
        switch (conceptBubbleElement.getFieldType()) {
            case FIELD:
                conceptBubbleElement.setIconId(uiContext, Symbol.SQUARE_BLUE_16.getIconID());
                break;
            case FORMULA:
                conceptBubbleElement.setIconId(uiContext,
                        Symbol.createCascadingSymbol(Symbol.BLUE_BULLET_8, Symbol.FORMULA_SMALL_16).getIconID());
                break;
            case POSITION:
                conceptBubbleElement.setIconId(uiContext, Symbol.BULLET_BLUE_16.getIconID());
                break;
            case REFERENCE:
                conceptBubbleElement.setIconId(uiContext,
                        Symbol.createCascadingSymbol(Symbol.SQUARE_BLUE_16, Symbol.REFERENCE_16).getIconID());
                break;
            case SUM:
                conceptBubbleElement.setIconId(uiContext, Symbol.SIGN_EQUAL_16.getIconID());
                break;
            default:
                conceptBubbleElement.setIconId(uiContext, Symbol.QUESTION_ANSWER_16.getIconID());
                break;
        }
    }


    /**
     * For every configured label language whose label of the node is missing, the German label is filled in.
     *
     * @param node the EBalanceNode, where information are taken
     */
    private void fillMissingLabels(EBalanceNode node) {

        // The German label is the fallback for every configured language.
        String lastLabel = node.getLanguageMap().get("de");
        for (EBalanceXBRLContainerModel.LanguageInformationContainer informationContainerFromMap : containerModel.getLabelInformationHolderList()) {
            if (node.getLanguageMap().get(informationContainerFromMap.getLanguageKey()) == null) {
                // replace only changes keys already present with a null value. Languages missing
                // from the map are not added. If there is no "de" label, null is written back.
                node.getLanguageMap().replace(informationContainerFromMap.getLanguageKey(), lastLabel);
            }
        }
    }

    /**
     * Wraps the adding of a child to the parent AbstractDOMNode.
     *
     * @param parent     the given parent node type
     * @param conceptBubbleElement   the child node of type AbstractDOMNode
     */
    private void addChildNode(AbstractDOMNode parent, AbstractDOMNode conceptBubbleElement) {
        parent.addChild(uiContext, conceptBubbleElement);
    }
}
