/*
 * Builds and maintains the root of a report-structure node tree and answers lookups across the
 * whole tree. The first constructor creates the fixed top-level children. Group reporting, which
 * holds when workspaceOptions is null, adds a reconciliation root plus partner and currency
 * dimensions; otherwise a namespace root is added instead. The XML constructor relies on the
 * superclass to restore the children and then calls loadSettings. Nine boolean flags choose which
 * DetailColumnHandler singletons go into the shared column list, which is rebuilt on each request.
 * The flags are written to XML and read back under the same attribute names that AdditionalColumn
 * uses as model keys.
 */
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.DefaultDOMExecutionContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMRootDPSection;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.common.dom.base.node.DOMDescriptionRootNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMLabel;
import com.calnolio.common.dom.base.node.DOMLanguage;
import com.calnolio.common.dom.base.node.datatype.UserDefinedDatatypeRootNode;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DefaultDOMRootEditController;
import com.calnolio.common.dom.base.section.DetailColumnHandler;
import com.calnolio.common.dom.dashboard.elements.AbstractUIRootNode;
import com.calnolio.common.dom.dashboard.elements.DashboardComponentElement;
import com.calnolio.common.dom.taxonomy.VariableDelegate;
import com.calnolio.common.dom.taxonomy.elements.container.FormulaFieldContainer;
import com.calnolio.common.dom.taxonomy.elements.enums.AggregationType;
import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.common.dom.taxonomy.elements.enums.DetailOutlineEnum;
import com.calnolio.common.dom.taxonomy.elements.enums.PeriodTypeEnum;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.ui.UIContext;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.base_util.IteratorUtil;
import ln.base_util.StringUtil;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Taxonomy extends AbstractUIRootNode implements HttpOutputTaxonomyNode {
  @Override
  public String getHttpStructureIOName() {
    // Fixed name this root is known by in HTTP structure input and output; it does not depend on
    // mode or language.
    return "Taxonomy";
  }
  private static final long serialVersionUID = -4368138710291517907L;
  /**
   * Root edit controller bound to this instance; getEditController returns this same object for
   * the node's whole lifetime.
   */
  private final DOMEditController editController = new DefaultDOMRootEditController(this);
  /**
   * Each flag defaults to true, so a new taxonomy shows every column. loadSettings uses true as
   * the fallback for any attribute missing from XML, so older files also show all columns.
   */
  private boolean debitCreditVisible = true;
  private boolean debitCreditLookAndFeelVisible = true;
  private boolean periodTypeVisible = true;
  private boolean dataTypeVisible = true;
  private boolean detailDrillDownVisible = true;
  private boolean descriptionVisible = true;
  private boolean aggregationVisible = true;
  private boolean considerFieldOnSendVisible = true;
  private boolean rowDrilldownVisible = true;

  /**
   * Inner, non-static holder whose refresh reads this instance's flags and mode. It is created
   * during field initialisation, so it already exists when either constructor body runs.
   */
  private final AdditionalColumnState columnState = new AdditionalColumnState();

  /**
   * A null value means group reporting. It decides which roots the first constructor adds and
   * whether the consider-field-on-send column can appear. The XML constructor sets it in
   * loadSettings from the workspaceMode attribute.
   */
  private DOMGUIController.Options workspaceOptions;

  /**
   * The children are added in a fixed order: concepts, dimensions, enums, milestones, rules, then
   * the mode-specific roots, field groups and descriptions. The field is assigned first because
   * isGroupReporting, checked below, reads it.
   */
  public Taxonomy(DOMGUIController.Options workspaceMode) {
    workspaceOptions = workspaceMode;
    addChild(null, new ConceptRootElement(UIName.DE("Szenen")));

    final DimensionRootElement dimensionRoot = new DimensionRootElement(UIName.DE("Dimensionen"));
    addChild(null, dimensionRoot);
    addChild(null, new EnumRootElement(UIName.DE("Aufzählungen")));

    // One execution context is reused for every attribute, identifier and child change made while
    // seeding the default structure.
    DefaultDOMExecutionContext context = new DefaultDOMExecutionContext();
    // The milestone root's single folder gets its label in the currently selected language, the
    // same as the labels set on the dimensions below.
    addChild(null, createMilestoneRoot(context, getSelectedLanguage().getID()));
    addChild(null, new RuleRootElement(UIName.DE("Regeln")));

    // True exactly when the constructor was given null options. Only then do the reconciliation
    // root and the partner and currency dimensions exist, which is why getReconciliationRoot is
    // marked nullable.
    if (isGroupReporting()) {
      addChild(null, new ReconciliationRootElement(UIName.DE("IC-Abstimmung")));

      PartnerDimensionNode partnerDimension = new PartnerDimensionNode();
      // The label for the selected language and the identifier are both set to the same translated
      // name.
      partnerDimension.addAttributeMapValue(context, "label", getSelectedLanguage().getID(), UIName.DE("Partner").translateToName().stringValue());
      partnerDimension.setIdentifier(context, UIName.DE("Partner").translateToName().stringValue());
      dimensionRoot.addChild(null, partnerDimension);
      // also create default partner element that always exists
      final DimensionElementElement defaultPartnerElement = new DimensionElementElement();
      // The default element is first attached to the partner dimension, then given its key name,
      // and only after that registered as the dimension's default, so the default always points at
      // a child of that dimension.
      partnerDimension.addChild(context, defaultPartnerElement);
      defaultPartnerElement.getEditController().setValue(null, "keyElementName", "000 Default");
      partnerDimension.setDefaultDimensionElement(context, defaultPartnerElement);

      CurrencyDimensionNode currencyDimension = new CurrencyDimensionNode();
      currencyDimension.addAttributeMapValue(context, "label", getSelectedLanguage().getID(), UIName.DE("Transaktionswährungen").translateToName().stringValue());
      currencyDimension.setIdentifier(context, UIName.DE("Transaktionswährungen").translateToName().stringValue());
      dimensionRoot.addChild(null, currencyDimension);
    } else {
      // Outside group reporting, a namespace root takes the place of the reconciliation root and
      // the extra dimensions.
      addChild(null, new NamespaceRootElement());
    }

    addChild(null, new FieldGroupRootElement());

    addChild(null, new DOMDescriptionRootNode());

    // FYI: We have to initialize a UI column list at this point. It is empty until we call refreshAdditionalColumnList() the first time
    columnState.refreshAdditionalColumnList();

    // Gives every new taxonomy the "ID" label. loadSettings adds the same label when it is missing
    // from loaded data, so both construction paths end up with it.
    addLabel(new DOMLabel("ID"));
  }

  @NotNull
  public static MilestoneRootElement createMilestoneRoot(DOMExecutionContext context, String selectedLanguageId) {
    final MilestoneRootElement root = new MilestoneRootElement(UIName.DE("Meilensteine"));
    CollectMilestoneFolderElement collectMilestoneFolderElement = new CollectMilestoneFolderElement();
    collectMilestoneFolderElement.addAttributeMapValue(context, "label", selectedLanguageId, UIName.DE("Erfassen").translateToName().stringValue());
    root.addChild(null, collectMilestoneFolderElement);
    return root;
  }

  /**
   * The superclass restores the node from the element, after which loadSettings reads mode and
   * column flags from the same element. The column list is not refreshed here; it fills on the
   * first getAdditionalColumnHandlerList call.
   */
  public Taxonomy(DOMImportExportHandler handler, LNElement element) {
    super(handler, element);
    loadSettings(element);
  }

  /**
   * Mode is derived from the options field alone. For example, an XML element without a
   * workspaceMode attribute loads as group reporting.
   */
  public boolean isGroupReporting() {
    return workspaceOptions == null;
  }

  /**
   * Always the opposite of isGroupReporting; the consider-field-on-send column is only offered in
   * this mode.
   */
  public boolean isEBalance() {
    return !isGroupReporting();
  }

  @Override
  public DOMEditController getEditController() {
    return editController;
  }

  @Override
  public Object getDataItem(DOMUIContext context, int colId) {
    return this;
  }

  @Override
  public DefaultDOMRootDPSection createDOMDPSection(DOMUIContext context, DOMDPSectionModel model, boolean isMenu, DOMGUIController.Mode mode, DOMGUIController.Options... options /*NOOP*/) {
    return new DefaultDOMRootDPSection(context, model, mode);
  }

  @Override
  @NotNull
  public Data getTypeName() {
    return UIText.DE("Berichtsaufbau");
  }

  @Override
  public void validateNode(List<Data> msgs) {
    // nothing to do
  }

  @Override
  @NotNull
  public Symbol getSymbol() {
    return Symbol.FOLDER_GREEN_16;
  }

  @Override
  public ConceptRootElement getRootElementUI() {
    return getChildByClassType(ConceptRootElement.class);
  }

  public RuleRootElement getRuleRoot() {
    return getChildByClassType(RuleRootElement.class);
  }

  public EnumRootElement getEnumRootElement() {
    return getChildByClassType(EnumRootElement.class);
  }

  /**
   * Only the group reporting constructor creates this child, so callers must expect it to be
   * absent in e-balance mode.
   */
  @Nullable
  public ReconciliationRootElement getReconciliationRoot() {
    return getChildByClassType(ReconciliationRootElement.class);
  }

  public MilestoneRootElement getMilestoneRoot() {
    return getChildByClassType(MilestoneRootElement.class);
  }

  /**
   * Checks only the direct children of the concept root, not deeper levels, and returns the first
   * dashboard component in child order, or null when there is none.
   */
  public DashboardComponentElement getInitialSelectedElement() {
    for (AbstractDOMNode e : getRootElementUI().getChildren()) {
      if (e instanceof DashboardComponentElement) {
        return (DashboardComponentElement) e;
      }
    }
    return null;
  }

  /**
   * Rebuilds the list on every call, so flag changes from updateAdditionalColumnList show up here
   * without a separate refresh. The same list instance is returned each time and is cleared and
   * refilled on the next call, so a caller holding it will see its contents change.
   */
  public List<DetailColumnHandler> getAdditionalColumnHandlerList() {
    columnState.refreshAdditionalColumnList();
    return columnState.getAdditionalColumnList();
  }

  /**
   * Dispatches on the runtime type of the node, testing dimension elements first, then enums, then
   * concepts. Any other node type, and null, gets an immutable empty list.
   */
  public List<AbstractDOMNode> getUsages(AbstractDOMNode node) {
    if (node instanceof DimensionElement) {
      return findDimensionUsages((DimensionElement) node);
    } else if (node instanceof EnumElement) {
      return findEnumUsages((EnumElement) node);
    } else if (node instanceof ConceptElement) {
      return findConceptUsages((ConceptElement) node);
    }
    return Collections.emptyList();
  }

  /**
   * Walks the concept root's descendants breadth-first using a queue. Children of every node are
   * enqueued, not only of concepts, so fields inside folders or other containers are found. Only
   * concepts whose field type reports isField are put in the map, keyed by element ID; a repeated
   * ID keeps the last node visited.
   */
  public Map<UUID, ConceptElement> getConceptFieldElementMap() {
    final Map<UUID, ConceptElement> conceptElementMap = new HashMap<UUID, ConceptElement>();
    ConceptRootElement conceptRootElement = getChildByClassType(ConceptRootElement.class);
    Queue<AbstractDOMNode> nodeQueue = new ArrayDeque<AbstractDOMNode>(conceptRootElement.getChildren());
    while(!nodeQueue.isEmpty())
    {
      AbstractDOMNode node = nodeQueue.remove();
      if(node instanceof ConceptElement) {
        if (((ConceptElement)node).getFieldType().isField()) {
          conceptElementMap.put(node.getElementID(), (ConceptElement)node);
        }
      }
      nodeQueue.addAll(node.getChildren());
    }
    return conceptElementMap;
  }

  /**
   * Maps every dimension element element under the dimension root, at any depth, by its element
   * ID; a later node with the same ID replaces an earlier one.
   */
  public Map<UUID, DimensionElementElement> getDimensionElementElementMap() {
    Map<UUID, DimensionElementElement> dimensionElementElementNodeMap = new HashMap<UUID, DimensionElementElement>();
    DimensionRootElement dimensionRoot = getChildByClassType(DimensionRootElement.class);
    for (Iterator<AbstractDOMNode> it = dimensionRoot.getTreeIterator(); it.hasNext(); ) {
      AbstractDOMNode node = it.next();
      if (node instanceof DimensionElementElement) {
        dimensionElementElementNodeMap.put(node.getElementID(), (DimensionElementElement) node);
      }
    }
    return dimensionElementElementNodeMap;
  }

  /**
   * The filter returns the node cast to TableElement, or null for any other node. The result is
   * keyed by element ID, so the tables are drawn from the concept subtree only.
   */
  public Map<UUID, TableElement> getAllTableElements() {
    Map<UUID, TableElement> tableElementReportNodeMap = new HashMap<UUID, TableElement>();
    ConceptRootElement conceptRoot = getChildByClassType(ConceptRootElement.class);
    for (Iterator<TableElement> it = new IteratorUtil.TypeFilterIterator<TableElement, AbstractDOMNode>(conceptRoot.getTreeIterator()) {
      @Override
      public TableElement filter(AbstractDOMNode e) {
        return (e instanceof TableElement) ? (TableElement) e : null;
      }
    }; it.hasNext(); ) {
      TableElement tableElement = it.next();
      tableElementReportNodeMap.put(tableElement.getElementID(), tableElement);
    }
    return tableElementReportNodeMap;
  }

  /**
   * Copying into a HashSet drops duplicates that getAllElements may report, and the order of the
   * result is not kept.
   */
  public Set<DimensionElementElement> getAllDimensionElementElements() {
    DimensionRootElement dimensionRoot = getChildByClassType(DimensionRootElement.class);
    return new HashSet<DimensionElementElement>(getAllElements(dimensionRoot, DimensionElementElement.class));
  }

  /**
   * Searches only the partner dimension's subtree, not the whole dimension root. The filter
   * returns partner elements cast to their type and null for all other nodes.
   */
  public Set<PartnerDimensionElementNode> createPartnerSet() {
    DimensionRootElement dimensionRoot = getChildByClassType(DimensionRootElement.class);
    return IteratorUtil.buildSet(new IteratorUtil.TypeFilterIterator<PartnerDimensionElementNode, AbstractDOMNode>(dimensionRoot.getPartnerDimension().getTreeIterator()) {
      @Override
      public PartnerDimensionElementNode filter(AbstractDOMNode e) {
        return (e instanceof PartnerDimensionElementNode) ? (PartnerDimensionElementNode) e : null;
      }
    });
  }

  public Set<DimensionElement> getAllDimensionElements() {
    DimensionRootElement dimensionRoot = getChildByClassType(DimensionRootElement.class);
    return new HashSet<DimensionElement>(getAllElements(dimensionRoot, DimensionElement.class));
  }

  /**
   * Collects cube elements from the concept subtree only, in the order getAllElements yields them.
   */
  public List<CubeElement> getAllCubeElements() {
    return getAllElements(getChildByClassType(ConceptRootElement.class), CubeElement.class);
  }

  public List<ChoiceElement> getAllChoiceElements() {
    return getAllElements(getEnumRootElement(), ChoiceElement.class);
  }

  /**
   * Only stores the flag; it does not rebuild the column list. The next
   * getAdditionalColumnHandlerList call applies the change. A constant not listed falls through to
   * the no-op default.
   */
  public void updateAdditionalColumnList(AdditionalColumn column, boolean visible) {
    switch (column) {
      case DEBIT_CREDIT:
        debitCreditVisible = visible;
        break;
      case DEBIT_CREDIT_LOOK_AND_FEEL:
        debitCreditLookAndFeelVisible = visible;
        break;
      case PERIOD_TYPE:
        periodTypeVisible = visible;
        break;
      case DATA_TYPE:
        dataTypeVisible = visible;
        break;
      case DETAIL_DRILL_DOWN:
        detailDrillDownVisible = visible;
        break;
      case DESCRIPTION:
        descriptionVisible = visible;
        break;
      case AGGREGATION_TYPE:
        aggregationVisible = visible;
        break;
      case CONSIDER_FIELD_ON_SEND:
        considerFieldOnSendVisible = visible;
        break;
      case ROW_DRILL_DOWN:
        rowDrilldownVisible = visible;
        break;
      default:
        break;
    }
  }

  /**
   * Reads the same flags that updateAdditionalColumnList writes. A null column makes the switch
   * throw NullPointerException. The final return true is reached only by a constant without a
   * case; every current constant has one.
   */
  public boolean getAdditionalColumnVisibleValue(AdditionalColumn column) {
    switch (column) {
      case DEBIT_CREDIT:
        return this.debitCreditVisible;
      case DEBIT_CREDIT_LOOK_AND_FEEL:
        return this.debitCreditLookAndFeelVisible;
      case PERIOD_TYPE:
        return this.periodTypeVisible;
      case DATA_TYPE:
        return this.dataTypeVisible;
      case DETAIL_DRILL_DOWN:
        return this.detailDrillDownVisible;
      case DESCRIPTION:
        return this.descriptionVisible;
      case AGGREGATION_TYPE:
        return this.aggregationVisible;
      case CONSIDER_FIELD_ON_SEND:
        return this.considerFieldOnSendVisible;
      case ROW_DRILL_DOWN:
        return this.rowDrilldownVisible;
    }
    return true;
  }

  public DOMDescriptionRootNode getDescriptionRoot() {
    return getChildByClassType(DOMDescriptionRootNode.class);
  }

  /**
   * Walks the whole tree depth-first and returns the first node whose identifier prefix and
   * identifier both equal the arguments. The prefix is normalised first: a null or empty prefix
   * becomes "", and "a/b" becomes "a/b/", while "a/b/" is left unchanged because its last '/' is
   * already at index length-1. Returns null when nothing matches.
   */
  @Deprecated
  @Nullable
  public AbstractDOMNode findNode(@Nullable String idPrefix, final String identifier) {
    String prefix = idPrefix;
    final Iterator<AbstractDOMNode> iter = IteratorUtil.getTreeIterator(IteratorUtil.TreeIteratorType.Depth_First, new AbstractDOMNode.IteratorTree(this));
    if (prefix == null || prefix.isEmpty()) {
      prefix = "";
    } else if (prefix.lastIndexOf('/') != prefix.length() - 1) {
      prefix = prefix + '/';
    }

    while (iter.hasNext()) {
      AbstractDOMNode next = iter.next();
      if (Util.equals(prefix, next.getIdentifierPrefix()) && Util.equals(identifier, next.getIdentifier())) {
        return next;
      }
    }
    return null;
  }

  @Override
  public AbstractDOMNode getVariable(UUID uuid) {
    throw new UnsupportedOperationException("snh - not implemented yet: getVariable");
  }

  /**
   * Looks up the language ID stored under "selectedLanguage" in this root's view-config section.
   * It returns without change when the section or the key is missing, or when no available
   * language has that ID. The first matching language is applied and also passed the view config.
   */
  public void setLanguageFromProperties(UIContext uiContext) {
    Map<?, ?> sectionProps = uiContext.getAppFrameViewConfig().getSectionProperties(AbstractDOMRootNode.VIEW_CONFIG_SECTION_KEY);
    if (sectionProps == null || !sectionProps.containsKey("selectedLanguage")) {
      return;
    }
    String selectedLanguageID = (String) sectionProps.get("selectedLanguage");
    for (DOMLanguage language : getAvailableLanguages()) {
      if (Util.equals(selectedLanguageID, language.getID())) {
        setSelectedLanguage(language, uiContext.getAppFrameViewConfig());
        return;
      }
    }
  }

  @Override
  public void generateNewRandomInstanceID() {
    super.generateNewRandomInstanceID();
  }

  // ----- Import / Export ------
  @Override
  protected DOMVersion doGetLeastAvailableVersion() {
    return DOMVersion.V9_1;
  }

  @Override
  protected void doFillXMLElement(LNElement pThis) {
    super.doFillXMLElement(pThis);
    if (workspaceOptions != null) {
      pThis.setAttribute("workspaceMode", ln.xml.XMLUtil.toString(workspaceOptions.name()));
    }
    pThis.setAttribute("legacyFeature-139", "");
    pThis.setAttribute("columnDebitCreditVisible", XMLUtil.toString(this.debitCreditVisible));
    pThis.setAttribute("columnDebitCreditLookAndFeelVisible", XMLUtil.toString(this.debitCreditLookAndFeelVisible));
    pThis.setAttribute("columnPeriodTypeVisible", XMLUtil.toString(this.periodTypeVisible));
    pThis.setAttribute("columnDataTypeVisible", XMLUtil.toString(this.dataTypeVisible));
    pThis.setAttribute("columnDetailDrillDownVisible", XMLUtil.toString(this.detailDrillDownVisible));
    pThis.setAttribute("columnDescriptionVisible", XMLUtil.toString(this.descriptionVisible));
    pThis.setAttribute("columnAggregationVisible", XMLUtil.toString(this.aggregationVisible));
    pThis.setAttribute("isConsiderFieldOnSendColumnVisible", XMLUtil.toString(this.considerFieldOnSendVisible));
    pThis.setAttribute("columnRowDrilldownFeelVisible", XMLUtil.toString(this.rowDrilldownVisible));
  }

  @Override
  protected void doKill(DOMExecutionContext context) {
    throw new UnsupportedOperationException("snh - Please don't kill me!");
  }

  /**
   * An empty or missing workspaceMode gives null options, meaning group reporting. Any other value
   * goes through Enum.valueOf, which throws IllegalArgumentException for a name that is not a
   * constant. Each column flag falls back to true when its attribute is absent.
   */
  private void loadSettings(LNElement element) {
    String optionName = XMLUtil.getStringOrNull(element, "workspaceMode");
    workspaceOptions = StringUtil.isEmpty(optionName) ? null : DOMGUIController.Options.valueOf(optionName);
    this.debitCreditVisible = XMLUtil.getBoolean(element, "columnDebitCreditVisible", true);
    this.debitCreditLookAndFeelVisible = XMLUtil.getBoolean(element, "columnDebitCreditLookAndFeelVisible", true);
    this.periodTypeVisible = XMLUtil.getBoolean(element, "columnPeriodTypeVisible", true);
    this.dataTypeVisible = XMLUtil.getBoolean(element, "columnDataTypeVisible", true);
    this.detailDrillDownVisible = XMLUtil.getBoolean(element, "columnDetailDrillDownVisible", true);
    this.descriptionVisible = XMLUtil.getBoolean(element, "columnDescriptionVisible", true);
    this.aggregationVisible = XMLUtil.getBoolean(element, "columnAggregationVisible", true);
    this.considerFieldOnSendVisible = XMLUtil.getBoolean(element, "isConsiderFieldOnSendColumnVisible", true);
    this.rowDrilldownVisible = XMLUtil.getBoolean(element, "columnRowDrilldownFeelVisible", true);

    // Guarantees the "ID" label exists even in data saved without it, matching what the first
    // constructor adds.
    if (!getAvailableLabels().contains(new DOMLabel("ID"))) {
      // make sure the "ID" label is always available
      addLabel(new DOMLabel("ID"));
    }

    // Removes the first user-defined datatype root found among the direct children. The break
    // stops iteration right after removeChild, so the child list is not walked any further once it
    // has changed.
    for (AbstractDOMNode abstractDOMNode : getChildren()) {
      if (abstractDOMNode instanceof UserDefinedDatatypeRootNode) {
        removeChild(null, abstractDOMNode);
        break;
      }
    }
  }

  // ----- Column content handler visibility -----

  public enum AdditionalColumn {
    /**
     * Each second argument is both the attribute name written by doFillXMLElement and the key
     * returned by getModelKey. The declaration order here is not the order in which
     * refreshAdditionalColumnList adds the handlers.
     */
    DATA_TYPE(UIText.DE("Datentyp"), "columnDataTypeVisible"),
    PERIOD_TYPE(UIText.DE("Periodentyp"), "columnPeriodTypeVisible"),
    AGGREGATION_TYPE(UIText.DE("Aggregation"), "columnAggregationVisible"),
    DEBIT_CREDIT(UIText.DE("Aktivfeld/Passivfeld"), "columnDebitCreditVisible"),
    DETAIL_DRILL_DOWN(UIText.DE("Detailaufriss"), "columnDetailDrillDownVisible"),
    CONSIDER_FIELD_ON_SEND(UIText.DE("E-Bilanz"), "isConsiderFieldOnSendColumnVisible"),
    DESCRIPTION(UIText.DE("Beschreibung"), "columnDescriptionVisible"),
    ROW_DRILL_DOWN(UIText.DE("Drill-Down"), "columnRowDrilldownFeelVisible"),
    DEBIT_CREDIT_LOOK_AND_FEEL(UIText.DE("+/- / Soll/Haben"), "columnDebitCreditLookAndFeelVisible");

    /**
     * Display name of the option and its persistence key; both are set once in the constructor and
     * only read afterwards.
     */
    private UIText optionName;
    private String modelKey;

    AdditionalColumn(@NotNull UIText optionName, String modelKey) {
      this.modelKey = modelKey;
      this.optionName = optionName;
    }

    public String getModelKey() {
      return modelKey;
    }

    @NotNull
    public UIText getOptionName() {
      return optionName;
    }
  }

  public enum ConsiderFieldOnSend {
    /**
     * The no-send value is shown as a plain "-" text, while the other three use German UI texts.
     */
    DO_NOT_SEND(Text.valueOf("-")),
    SEND(UIText.DE("Mussfeld")),
    SEND_WITH_LIST_OF_ACCOUNTS(UIText.DE("Mussfeld mit Kontennachweis")),
    SEND_IF_VALUE(UIText.DE("Rechnerisch notwendig, soweit vorhanden"));

    private final Data data;

    ConsiderFieldOnSend(@NotNull Data data) {
      this.data = data;
    }

    /**
     * Returns the display string of the stored data. ConsiderFieldOnSendColumnHandler wraps this
     * string into its tooltip.
     */
    @Override
    @SuppressWarnings("MagicNumber")
    public String toString() {
      return DisplayDataFormatContextManager.toDisplayString(data);
    }
  }

  /**
   * Owns the single mutable column list behind getAdditionalColumnHandlerList. Being an inner
   * class, it reads the outer flags through the private getters and calls the outer isEBalance.
   */
  private final class AdditionalColumnState implements Serializable {
    private static final long serialVersionUID = -4660964067469092305L;
    private final List<DetailColumnHandler> columns = new ArrayList<DetailColumnHandler>();

    /**
     * Clears the list, then appends one handler singleton for each enabled flag in a fixed order.
     * The consider-field column also requires e-balance mode. For example, with all nine flags
     * true, group reporting yields eight columns and e-balance mode yields nine.
     */
    protected void refreshAdditionalColumnList() {
      columns.clear();
      if (getDataTypeVisible()) columns.add(DataTypeColumnHandler.INSTANCE);
      if (getPeriodTypeVisible()) columns.add(PeriodTypeColumnHandler.INSTANCE);
      if (getAggregationVisible()) columns.add(AggregationColumnHandler.INSTANCE);
      if (getDebitCreditVisible()) columns.add(DebitCreditColumnHandler.INSTANCE);
      if (getDetailDrillDownVisible()) columns.add(DetailOutlineColumnHandler.INSTANCE);
      if (getConsiderFieldOnSendVisible() && Taxonomy.this.isEBalance()) columns.add(ConsiderFieldOnSendColumnHandler.INSTANCE);
      if (getDescriptionVisible()) columns.add(DescriptionColumnHandler.INSTANCE);
      if (getRowDrilldownVisible()) columns.add(DrillDownColumnHandler.INSTANCE);
      if (getDebitCreditLookAndFeelVisible()) columns.add(DebitCreditLookAndFeelColumnHandler.INSTANCE);
    }

    /**
     * Returns the live internal list, not a copy.
     */
    protected List<DetailColumnHandler> getAdditionalColumnList() {
      return columns;
    }
  }

  /**
   * Private accessors for the flags, used only by AdditionalColumnState when it rebuilds the
   * column list.
   */
  private boolean getDebitCreditVisible() {
    return debitCreditVisible;
  }

  private boolean getDebitCreditLookAndFeelVisible() {
    return debitCreditLookAndFeelVisible;
  }

  private boolean getPeriodTypeVisible() {
    return periodTypeVisible;
  }

  private boolean getDataTypeVisible() {
    return dataTypeVisible;
  }

  private boolean getDetailDrillDownVisible() {
    return detailDrillDownVisible;
  }

  private boolean getDescriptionVisible() {
    return descriptionVisible;
  }

  private boolean getAggregationVisible() {
    return aggregationVisible;
  }

  private boolean getConsiderFieldOnSendVisible() {
    return considerFieldOnSendVisible;
  }

  private boolean getRowDrilldownVisible() {
    return rowDrilldownVisible;
  }

  /**
   * Collects, depth-first over the concept subtree, every cube whose dimension list contains the
   * given element. In group reporting it also adds the reconciliation root when that root exists,
   * is active and its partner dimension equals the element. Each cube appears at most once because
   * it is checked a single time.
   */
  private List<AbstractDOMNode> findDimensionUsages(DimensionElement dimensionElement) {
    Iterator<AbstractDOMNode> iter = IteratorUtil.getTreeIterator(IteratorUtil.TreeIteratorType.Depth_First, new AbstractDOMNode.IteratorTree(getChildByClassType(ConceptRootElement.class)));
    Iterator<CubeElement> cubeElements = new IteratorUtil.TypeFilterIterator<CubeElement, AbstractDOMNode>(iter) {
      @Override
      public CubeElement filter(AbstractDOMNode element) {
        return (element instanceof CubeElement) ? (CubeElement) element : null;
      }
    };

    List<AbstractDOMNode> dimConsumers = new ArrayList<AbstractDOMNode>();
    while (cubeElements.hasNext()) {
      CubeElement cubeElement = cubeElements.next();
      if (cubeElement.getDimensionList().contains(dimensionElement)) {
        dimConsumers.add(cubeElement);
      }
    }

    if(isGroupReporting()) {
      ReconciliationRootElement reconciliationRoot = getReconciliationRoot();
      if(reconciliationRoot != null && reconciliationRoot.isActive()) {
        if(reconciliationRoot.getPartnerDimension() != null && dimensionElement.equals(reconciliationRoot.getPartnerDimension())){
          dimConsumers.add(reconciliationRoot);
        }
      }
    }

    return dimConsumers;
  }

  /**
   * Returns, depth-first over the concept subtree, every concept whose data type is single or
   * multiple choice and whose selected enum equals the given enum. Concepts with a null data type
   * are skipped.
   */
  private List<AbstractDOMNode> findEnumUsages(final EnumElement enumElement) {
    Iterator<AbstractDOMNode> iter = IteratorUtil.getTreeIterator(IteratorUtil.TreeIteratorType.Depth_First, new AbstractDOMNode.IteratorTree(getChildByClassType(ConceptRootElement.class)));
    Iterator<ConceptElement> conceptElements = new IteratorUtil.TypeFilterIterator<ConceptElement, AbstractDOMNode>(iter) {
      @Override
      public ConceptElement filter(AbstractDOMNode element) {
        return (element instanceof ConceptElement) ? (ConceptElement) element : null;
      }
    };

    List<AbstractDOMNode> enumConsumers = new ArrayList<AbstractDOMNode>();
    while (conceptElements.hasNext()) {
      ConceptElement conceptElement = conceptElements.next();
      DataType dataType = conceptElement.getDataType();
      if (dataType != null && dataType.isSingleOrMultipleChoice()
          && Util.equals(enumElement, conceptElement.getSelectedEnum())) {
        enumConsumers.add(conceptElement);
      }
    }
    return enumConsumers;
  }

  /**
   * Walks the whole tree depth-first. It records reference concepts pointing at the target,
   * formula concepts with a variable delegating to it, rules with such a variable, and
   * reconciliation or pair elements listing it among their fields. The formula check compares the
   * delegate node by identity (==), while the rule check uses equals. Each break and else-if chain
   * ensures a node is added at most once.
   */
  private List<AbstractDOMNode> findConceptUsages(ConceptElement conceptElement) {
    Iterator<AbstractDOMNode> iter = IteratorUtil.getTreeIterator(
        IteratorUtil.TreeIteratorType.Depth_First, new AbstractDOMNode.IteratorTree(this));

    List<AbstractDOMNode> nodeReferences = new ArrayList<AbstractDOMNode>();
    while (iter.hasNext()) {
      AbstractDOMNode element = iter.next();

      if (element instanceof ConceptElement) {
        final ConceptElement concept = (ConceptElement) element;
        if (concept.getFieldType().isReference()) {
          if (Util.equals(conceptElement, concept.getReference())) {
            nodeReferences.add(element);
          }
        } else if (concept.getFieldType().isFormula()) {
          for (VariableDelegate variableDelegate : ((FormulaFieldContainer) concept.getContainer())
              .getFormulaContainer().getVariableDelegateList()) {
            if (variableDelegate.getDelegateNode() == conceptElement) {
              nodeReferences.add(element);
              break;
            }
          }
        }
      } else if (element instanceof RuleElement) {
        final RuleElement ruleElement = (RuleElement) element;
        for (VariableDelegate variableDelegate : ruleElement.getVariableDelegates()) {
          if (conceptElement.equals(variableDelegate.getDelegateNode())) {
            nodeReferences.add(element);
            break;
          }
        }
      } else if (element instanceof ReconciliationElement) {
        final ReconciliationElement reconciliationElement = (ReconciliationElement) element;
        if (reconciliationElement.getSupplierFields().contains(conceptElement)
            || reconciliationElement.getReceiverFields().contains(conceptElement)) {
          nodeReferences.add(element);
        }
      } else if (element instanceof PairRelationshipReconciliationElement) {
        final PairRelationshipReconciliationElement pairRelationshipReconciliationElement =
          (PairRelationshipReconciliationElement) element;

        if (pairRelationshipReconciliationElement.getPairFields().contains(conceptElement)) {
          nodeReferences.add(element);
        }
      }
    }
    return nodeReferences;
  }

  /**
   * Shows the data type symbol and a tooltip for value entry elements and formula dimension
   * element elements. Every other node gets an empty symbol and an empty tooltip.
   */
  private static final class DataTypeColumnHandler implements DetailColumnHandler {
    private static final long serialVersionUID = -9210642827742804176L;
    private static final DataTypeColumnHandler INSTANCE = new DataTypeColumnHandler();

    @Override
    public Object getValue(AbstractDOMNode node) {
      DataType dataType = getDataType(node);
      return dataType != null ? dataType.getSymbol() : Symbol.NIL;
    }

    @Override
    @NotNull
    public Data getToolTip(AbstractDOMNode node) {
      final DataType dataType = getDataType(node);
      return dataType != null
        ? UIText.textDE("Datentyp: %1").param("%1", dataType.getName()).build() : Text.NIL;
    }

    @Nullable
    private DataType getDataType(AbstractDOMNode node) {
      DataType type = null;
      if (node instanceof ValueEntryElement) {
        ValueEntryElement vee = (ValueEntryElement) node;
        type = vee.getDataType();
      } else if (node instanceof FormulaDimensionElementElement) {
        FormulaDimensionElementElement relationElement = (FormulaDimensionElementElement) node;
        type = relationElement.getDataType();
      }
      return type;
    }
  }

  /**
   * Reads the aggregation type of concept elements only. The NONE type shows no symbol in the
   * cell, yet its tooltip from getColumnTooltip is still returned.
   */
  private static final class AggregationColumnHandler implements DetailColumnHandler {
    private static final long serialVersionUID = -2799817775475043972L;
    private static final AggregationColumnHandler INSTANCE = new AggregationColumnHandler();

    @Override
    @NotNull
    public Data getToolTip(AbstractDOMNode node) {
      AggregationType aggType = getAggregationType(node);
      return aggType != null ? aggType.getColumnTooltip() : Text.NIL;
    }

    @Override
    public Object getValue(AbstractDOMNode node) {
      AggregationType aggType = getAggregationType(node);
      return aggType == null ? Symbol.NIL : (aggType.equals(AggregationType.NONE) ? Symbol.NIL : aggType.getColumnSymbol());
    }

    @Nullable
    private AggregationType getAggregationType(AbstractDOMNode node) {
      if (node instanceof ConceptElement) {
        ConceptElement ce = (ConceptElement) node;
        return ce.getAggregationType();
      }
      return null;
    }
  }

  /**
   * Cell text is the name of the debit/credit display setting of a value entry element. The
   * tooltip states whether the element uses debit/credit or plus/minus display. This column spans
   * two cells.
   */
  public static final class DebitCreditLookAndFeelColumnHandler implements DetailColumnHandler {
    private static final DebitCreditLookAndFeelColumnHandler INSTANCE = new DebitCreditLookAndFeelColumnHandler();
    private static final UIText debitCreditTooltip = UIText.DE("Soll/Haben-Darstellung");
    private static final UIText plusMinusTooltip = UIText.DE("Plus/Minus-Darstellung");

    @Override
    public Object getValue(AbstractDOMNode node) {
      if (node instanceof ValueEntryElement) {
        ValueEntryElement vee = (ValueEntryElement) node;
        return vee.getDebitCreditConf().getDebitCreditLookAndFeelEnum().getNameData();
      }
      return Symbol.NIL;
    }

    @Override
    @NotNull
    public Data getToolTip(AbstractDOMNode node) {
      if (node instanceof ValueEntryElement) {
        final ValueEntryElement vee = (ValueEntryElement) node;
        final boolean debitCreditLookAndFeel = vee.getDebitCreditConf().isDebitCreditLookAndFeel();
        return debitCreditLookAndFeel ? debitCreditTooltip : plusMinusTooltip;
      }
      return Text.NIL;
    }

    @Override
    public int getColumnSpanning() {
      return 2;
    }
  }

  /**
   * Shows the one-letter acronym of a value entry element's debit/credit setting as a String. The
   * tooltip is chosen by isAssets: assets map to the debit wording and all others to the credit
   * wording.
   */
  private static final class DebitCreditColumnHandler implements DetailColumnHandler {
    private static final long serialVersionUID = -5621729568161895635L;
    private static final DebitCreditColumnHandler INSTANCE = new DebitCreditColumnHandler();
    private static final UIText debitTooltip = UIText.DE("Aktiv/Passiv: positive Werte = Soll");
    private static final UIText creditTooltip = UIText.DE("Aktiv/Passiv: positive Werte = Haben");

    @Override
    public Object getValue(AbstractDOMNode node) {
      if (node instanceof ValueEntryElement) {
        ValueEntryElement vee = (ValueEntryElement) node;
        return vee.getDebitCreditConf().getDebitCreditEnum().getSingleLetterAcronym().toString();
      }
      return Symbol.NIL;
    }

    @Override
    @NotNull
    public Data getToolTip(AbstractDOMNode node) {
      if (node instanceof ValueEntryElement) {
        final ValueEntryElement vee = (ValueEntryElement) node;
        final boolean assets = vee.getDebitCreditConf().isAssets();
        return assets ? debitTooltip : creditTooltip;
      }
      return Text.NIL;
    }
  }

  /**
   * Shows the period type symbol and name for value entry elements; any other node, or a null
   * period type, gives empty output.
   */
  private static final class PeriodTypeColumnHandler implements DetailColumnHandler {
    private static final long serialVersionUID = 9074322301223055527L;
    private static final PeriodTypeColumnHandler INSTANCE = new PeriodTypeColumnHandler();

    @Override
    public Object getValue(AbstractDOMNode node) {
      PeriodTypeEnum periodType = getPeriodType(node);
      return periodType == null ? Symbol.NIL : periodType.getSymbol();
    }

    @Override
    @NotNull
    public Data getToolTip(AbstractDOMNode node) {
      final PeriodTypeEnum periodType = getPeriodType(node);
      return periodType != null
             ? UIText.textDE("Periodentyp: %1").param("%1", periodType.getNameData()).build() : Text.NIL;
    }

    @Nullable
    private PeriodTypeEnum getPeriodType(AbstractDOMNode node) {
      if (node instanceof ValueEntryElement) {
        ValueEntryElement vee = (ValueEntryElement) node;
        return vee.getPeriodType();
      }
      return null;
    }
  }

  /**
   * Every outline other than none shows the same list symbol, so only the tooltip tells which
   * outline is set. A null outline is treated the same as none.
   */
  private static final class DetailOutlineColumnHandler implements DetailColumnHandler {
    private static final long serialVersionUID = -3111262299717083941L;
    private static final DetailOutlineColumnHandler INSTANCE = new DetailOutlineColumnHandler();

    @Override
    public Object getValue(AbstractDOMNode node) {
      DetailOutlineEnum detailOutline = getDetailOutline(node);
      if (detailOutline == null || (detailOutline.isNone())) {
        return Symbol.NIL;
      }
      return Symbol.TEXT_LIST_16;
    }

    @Override
    @NotNull
    public Data getToolTip(AbstractDOMNode node) {
      final DetailOutlineEnum detailOutline = getDetailOutline(node);
      return detailOutline != null && !(detailOutline.isNone())
             ? UIText.textDE("Detailaufriss: %1").param("%1", detailOutline.getNameData()).build()
             : Text.NIL;
    }

    @Nullable
    private DetailOutlineEnum getDetailOutline(AbstractDOMNode node) {
      if (node instanceof ValueEntryElement) {
        ValueEntryElement vee = (ValueEntryElement) node;
        return vee.getDetailOutline();
      }
      return null;
    }
  }

  /**
   * Checks the description of any node type. A null or empty description shows nothing; otherwise
   * the cell gets a tip symbol and a fixed tooltip.
   */
  public static final class DescriptionColumnHandler implements DetailColumnHandler {
    private static final long serialVersionUID = -6846398626296551569L;
    private static final DescriptionColumnHandler INSTANCE = new DescriptionColumnHandler();
    private static final UIText descriptionTooltip = UIText.DE("Es ist eine Beschreibung vorhanden");

    @Override
    public Object getValue(AbstractDOMNode node) {
      final MediaDocument description = node.getDescription();
      if (description == null || (description.isEmpty())) {
        return Symbol.NIL;
      }
      return Symbol.IMAGE_TIP_16;
    }

    @Override
    @NotNull
    public Data getToolTip(AbstractDOMNode node) {
      final MediaDocument description = node.getDescription();
      if (description == null || (description.isEmpty())) {
        return Text.NIL;
      }
      return descriptionTooltip;
    }
  }

  /**
   * Handles both concept and choice elements. Each consider-field value maps to its own symbol;
   * no-send uses the mandatory symbol overlaid with a stop mark. The tooltip embeds the enum's
   * display string. A null value would make the switch throw NullPointerException.
   */
  private static final class ConsiderFieldOnSendColumnHandler implements DetailColumnHandler {
    private static final long serialVersionUID = -4373198300230001393L;
    private static final ConsiderFieldOnSendColumnHandler INSTANCE = new ConsiderFieldOnSendColumnHandler();

    @Override
    public Object getValue(AbstractDOMNode node) {
      if (node instanceof ConceptElement) {
        return selectSymbol(((ConceptElement) node).getConsiderFieldOnSend());
      } else if (node instanceof ChoiceElement) {
        return selectSymbol(((ChoiceElement) node).getConsiderFieldOnSend());
      }
      return Symbol.NIL;
    }

    @Override
    @NotNull
    public Data getToolTip(AbstractDOMNode node) {
      if (node instanceof ConceptElement) {
        return buildTooltip(((ConceptElement) node).getConsiderFieldOnSend());
      } else if (node instanceof ChoiceElement) {
        return buildTooltip(((ChoiceElement) node).getConsiderFieldOnSend());
      }
      return Text.NIL;
    }

    @NotNull
    private Data buildTooltip(ConsiderFieldOnSend considerFieldOnSend) {
      return UIText.textDE("E-Bilanz: %1").param("%1", (Data) Text.safeValueOf(considerFieldOnSend.toString())).build();
    }

    private Symbol selectSymbol(ConsiderFieldOnSend considerFieldOnSend) {
      switch (considerFieldOnSend) {
        case SEND:
          return Symbol.MANDATORY_FIELD_16;
        case SEND_WITH_LIST_OF_ACCOUNTS:
          return Symbol.createCascadingSymbol(new Symbol[]{Symbol.MANDATORY_FIELD_16, Symbol.CATEGORY_SMALL_16});
        case SEND_IF_VALUE:
          return Symbol.MANDATORY_FIELD_IF_AVAILABLE_16;
        case DO_NOT_SEND:
          return Symbol.createCascadingSymbol(new Symbol[]{Symbol.MANDATORY_FIELD_16, Symbol.SMALL_STOP_16});
        default:
          return Symbol.NIL;
      }
    }
  }

  /**
   * Shows a collapse triangle and tooltip only for concept elements with drilldown activated;
   * every other node gets empty output. INSTANCE is declared after the methods, but as a static
   * field it is still created when the class is initialised.
   */
  private static final class DrillDownColumnHandler implements DetailColumnHandler {
    private static final long serialVersionUID = -4902877756040728234L;

    @Override
    public Object getValue(AbstractDOMNode node) {
      return isDrilldownActivated(node) ? Symbol.TRIANGLE_COLLAPSE : Symbol.NIL;
    }

    @Override
    @NotNull
    public Data getToolTip(AbstractDOMNode node) {
      return isDrilldownActivated(node) ? UIText.DE("Drill-down aktiviert") : Text.NIL;
    }

    private static final DrillDownColumnHandler INSTANCE = new DrillDownColumnHandler();

    private boolean isDrilldownActivated(AbstractDOMNode node) {
      if (node instanceof ConceptElement) {
        return ((ConceptElement) node).isDrilldownActivated();
      }
      return false;
    }
  }
}
