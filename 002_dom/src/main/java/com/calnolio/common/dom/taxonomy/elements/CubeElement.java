/*
 * Models a cube node in the taxonomy DOM. It holds a list of dimension references, a column and a
 * row dimension that matter only under the pivot table look-and-feel, an isVariable flag and a
 * CubeWriteProtectionSupport helper. Edits come in through the nested EditController, which maps
 * string keys to singleton operation objects; these call the cube's private setters, and each
 * setter calls nodeChanged and returns the keys of the properties it changed. As a DOMNodeListener
 * the cube registers its dimensions and related nodes as subjects, and it clears references or
 * write-protection entries when such a node is killed or changed. Persistence writes references as
 * element IDs, and import reads them back through import-handler reference setters that assign the
 * fields later.
 */
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.ConceptSeparatorElement;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.node.ReferenceListImportHelper;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.dashboard.elements.AbstractDashboardBuilder;
import com.calnolio.common.dom.dashboard.elements.UIElement;
import com.calnolio.common.dom.dashboard.sections.uiconfiguration.UIConfigurationPanelConfig;
import com.calnolio.common.dom.taxonomy.elements.dashboardBuilder.CubeBuilder;
import com.calnolio.common.dom.taxonomy.elements.enums.DrillDownEnum;
import com.calnolio.common.dom.taxonomy.elements.enums.FieldType;
import com.calnolio.common.dom.taxonomy.sections.ConceptCategoryElementDPSection;
import com.calnolio.common.dom.taxonomy.sections.CubeWriteProtectionSupport;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.util.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.eclipse.collections.impl.list.mutable.FastList;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Cube node that also listens to other DOM nodes, so that its dimension references and
 * write-protection data stay consistent when those nodes change or disappear.
 */
public class CubeElement extends AbstractFieldGroupHolderElement implements DOMNodeListener {

    private static final long serialVersionUID = 3289173834403416600L;
    /**
     * Keys for the maps built by fillHTTPOutputMap and getHttpOutputDimensionIterator. One map per
     * dimension uses the first key; the look-and-feel key and the row and column keys go into the
     * cube's own variable map.
     */
    public static final String HTTP_OUTPUT_KEY_CUBE_DIMENSION = "CubeDimension";
    public static final String HTTP_OUTPUT_KEY_CUBE_ROW_DIMENSION = "CubeRowDimension";
    public static final String HTTP_OUTPUT_KEY_CUBE_COLUMN_DIMENSION = "CubeColumnDimension";
    public static final String HTTP_OUTPUT_KEY_CUBE_LOOK_AND_FEEL = "CubeLookAndFeel";
    /**
     * Configuration to add new Nodes.
     */
    public static DOMUserActions.NewNodeConfiguration NEW_NODE_CONFIG =
            new DOMUserActions.NewNodeConfiguration<>(CubeElement.class, UIText.DE("Cube"), Symbol.BII_CUBES_BLUE);

    /**
     * Controller for this Class.
     */
    private final DOMEditController editController = new EditController(this);
    /**
     * Reference List with all Dimensions in the Cube.
     */
    private final List<DimensionElement> dimensions = new FastList<>();
    /**
     * This flag is used to specify if the Cube is variable.
     */
    private boolean isVariable = false;
    /**
     * Not final because importFromElement replaces it with an instance read from XML. The import
     * constructor sets it only there, while the default constructor creates an empty one.
     */
    private CubeWriteProtectionSupport writeProtectionSupport;
    /**
     * Reference to the Dimension which is displayed as the column.
     * This is only relevant in case of the pivot table Look and Feel Type.
     */
    private DimensionElement columnDimension;
    /**
     * Reference to the Dimension which is displayed as Drilldown in the row.
     * This is only relevant in case of the pivot table Look and Feel Type.
     */
    private DimensionElement rowDimension;

    /**
     * Collects validation messages, but only when the pivot table look-and-feel is selected. For
     * any other type it returns an empty list, so a cube with no dimensions raises no issue
     * outside pivot mode.
     */
    public static List<Data> validateCubeElement(CubeElement cube) {
        List<Data> problems = new FastList<>();
        if (cube.getLayoutConfiguration().getSelectedLookAndFeelType() == UIElement.LookAndFeelType.Pivottabelle) {
            if (!cube.hasDimensions()) {
                problems.add(UIText.DE("Die Liste der Dimensionen ist leer!"));
            }
            // A pivot table needs a column dimension, but a row dimension is optional. Only a row
            // dimension that is set yet has no default dimension element is reported.
            if (cube.getColumnDimension() == null) {
                problems.add(UIText.DE("Es ist keine Dimension als Spalte definiert!"));
            }
            // Inside this branch getRowDrillDownDimension returns the rowDimension field itself,
            // because the look-and-feel was just checked to be the pivot table.
            final DimensionElement rowDrillDownDimension = cube.getRowDrillDownDimension();
            if (rowDrillDownDimension != null && rowDrillDownDimension.getDefaultDimensionElementElement() == null) {
                problems.add(UIText.DE("Bitte legen Sie ein Standarddimensionselement in der Zeilenaufrissdimension an!"));
            }
        }
        return problems;
    }

    /**
     * Default Constructor.
     */
    public CubeElement() {
        // Only the default constructor creates an empty helper here. The import constructor
        // obtains its helper from the XML in importFromElement.
        writeProtectionSupport = new CubeWriteProtectionSupport(this);
    }

    /**
     * Creates the cube from the given xml element.
     *
     * @param helper Import handler.
     * @param lne    xml element.
     */
    public CubeElement(DOMImportExportHandler helper, LNElement lne) {
        super(helper, lne);
        // Runs after the base constructor has read the shared node state. Dimension, column and
        // row references are only registered with the handler here and are filled in once it
        // resolves the UUIDs.
        importFromElement(helper, lne);
    }

    @Override public @NotNull Data getTypeName() {
        return UIText.DE("Cube");
    }

    @Override public @NotNull Symbol getSymbol() {
        return Symbol.BII_CUBES_BLUE;
    }

    @Override public int getRowFormatID() {
        return Resources.FORMAT_CONTENT_BLUE;
    }

    @Override
    public DOMEditController createEditController() {
        // Despite the method name, this returns the one controller built at field initialization,
        // so every caller shares the same instance.
        return editController;
    }

    @Override public AbstractDashboardBuilder createDashboardBuilder() {
        return new CubeBuilder(this);
    }

    @Override
    public DOMDPSection createDOMDPSection(final DOMUIContext uiColl, final DOMDPSectionModel model,
            final boolean tabbed, final DOMGUIController.Mode mode, final DOMGUIController.Options... options) {
        return new ConceptCategoryElementDPSection(uiColl, model, mode, options);
    }

    @Override public @NotNull UIConfigurationPanelConfig createUIConfigurationPanelConfig() {
        // The UI configuration panel for a cube shows the component state but hides the text and
        // tooltip fields.
        return new UIConfigurationPanelConfig().showText(false).showTooltip(false).showComponentState(true);
    }

    /**
     * @return List with all Dimensions.
     */
    public List<DimensionElement> getDimensionList() {
        // Returns the live backing list, not a copy. Changes made directly on it do not call
        // nodeChanged, whereas edits made through the MULTI_DIMENSION_LIST operation do.
        return dimensions;
    }

    /**
     * @return the Dimension which is displayed as the column.
     */
    @Nullable public DimensionElement getColumnDimension() {
        // Unlike getRowDrillDownDimension, this returns the stored column dimension whatever
        // look-and-feel is selected.
        return columnDimension;
    }

    /**
     * @return {@link #rowDimension} iff current {@link UIElement.LookAndFeelType} is
     * {@link UIElement.LookAndFeelType#Pivottabelle}, otherwise {@code null}.
     */
    @Nullable public DimensionElement getRowDrillDownDimension() {
        // The field keeps its value under other look-and-feel types, but it is hidden from
        // callers. For example, with ExplorerDetail selected and a row dimension set, this returns
        // null.
        if (getLayoutConfiguration().getSelectedLookAndFeelType() == UIElement.LookAndFeelType.Pivottabelle) {
            return rowDimension;
        }
        return null;
    }

    @Override public Set<UIElement.LookAndFeelType> getAvailableLookAndFeelTypes() {
        // Only these two layouts are offered. The pivot-specific fields apply only to
        // Pivottabelle.
        return EnumSet.of(UIElement.LookAndFeelType.ExplorerDetail, UIElement.LookAndFeelType.Pivottabelle);
    }

    @Override public void validateNode(final List<Data> issueCollector) {
        super.validateNode(issueCollector);
        // The base class issues come first, followed by the cube-specific pivot table checks.
        issueCollector.addAll(validateCubeElement(this));
    }

    @Override public UIElement.LookAndFeelType getDefaultLookAndFeelType() {
        return UIElement.LookAndFeelType.ExplorerDetail;
    }

    @Override public void nodeKilled(final DOMExecutionContext ec, final AbstractDOMNode killedNode,
            final AbstractDOMNode nodeSurrogate) {
        // Each check below marks a change, and nodeChanged runs once at the end, so several
        // matches still fire a single notification.
        super.nodeKilled(ec, killedNode, nodeSurrogate);
        boolean nodeChanged = false;
        if (dimensions.remove(killedNode)) {
            nodeChanged = true;
        }
        // The detailed write protection is built on the column dimension's elements, so it is
        // switched off when that dimension is killed. Because deactivation happens first, isActive
        // is false at the next check and the row-dimension branch is reached.
        if (Util.equals(killedNode, columnDimension)) {
            columnDimension = null;
            writeProtectionSupport.deactivate();
            nodeChanged = true;
        }
        // The row-dimension check is in the else branch. While protection is active, killing a
        // DimensionElementElement only drops its protection entries and leaves rowDimension
        // untouched.
        if (writeProtectionSupport.isActive() && killedNode instanceof DimensionElementElement) {
            writeProtectionSupport.removeWriteProtectionByDimensionElement(killedNode.getUUID());
            nodeChanged = true;
        } else if (Util.equals(killedNode, rowDimension)) {
            rowDimension = null;
            nodeChanged = true;
        }
        if (nodeChanged) {
            nodeChanged(ec);
        }
    }

    @Override public void subjectChanged(final DOMExecutionContext ec, final Subject subject) {
        super.subjectChanged(ec, subject);

        // When a changed dimension element no longer has the column dimension as its parent, its
        // protection entries are dropped. nodeChanged runs for every subject change, whether or
        // not protection was touched.
        if (writeProtectionSupport.isActive() && subject instanceof DimensionElementElement &&
                !((DimensionElementElement) subject).getParentDimension().equals(columnDimension)) {
            writeProtectionSupport.removeWriteProtectionByDimensionElement(((DimensionElementElement) subject).getUUID());
        }
        nodeChanged(ec);
    }

    /**
     * Registers the dimension list, the row dimension's default element if there is one, and the
     * column dimension's protectable elements. These are the subjects whose kill and change
     * notifications the two listener methods above handle.
     */
    @Override public void register(final Set<Subject> set) {
        super.register(set);
        set.addAll(dimensions);
        if (rowDimension != null) {
            DimensionElementElement defaultDimensionElementElement = rowDimension.getDefaultDimensionElementElement();
            if (defaultDimensionElementElement != null) {
                set.add(defaultDimensionElementElement);
            }
        }
        collectDimensionSubjects(set);
    }

    /**
     * @return the {@link CubeWriteProtectionSupport} that this cube uses.
     */
    public CubeWriteProtectionSupport getWriteProtectionSupport() {
        return writeProtectionSupport;
    }

    @Override protected void nodePasted(final DOMExecutionContext ec, final boolean isCopyToAnotherTaxonomy,
            final boolean includeChildren, final UUID originalNodeUUID) {
        // Within the same taxonomy, the protection entries stored under the original node's UUID
        // are moved to this pasted copy's UUID. Pastes into another taxonomy go through the import
        // finalizer registered in importFromElement instead.
        if (!isCopyToAnotherTaxonomy && writeProtectionSupport.isActive()) {
            writeProtectionSupport.moveToNewUUID(originalNodeUUID, getUUID());
        }
    }

    @Override protected void doKill(final DOMExecutionContext ec) {
    }

    @Override protected void doFillXMLElement(final LNElement root) {
        // Every attribute and child name written here is read back under the same name by
        // importFromElement. For example, two dimensions produce two dimensionElement children,
        // each holding the dimension's element ID under the uuid attribute.
        super.doFillXMLElement(root);
        root.setAttribute("isVariable", XMLUtil.toString(isVariable));

        for (DimensionElement dimension : dimensions) {
            final LNElement childDim = new LNElement("dimensionElement");
            childDim.setAttribute("uuid", XMLUtil.toString(dimension.getElementID()));
            root.addChild(childDim);
        }
        // A null column or row dimension writes no attribute, and getUUIDOrNull then yields null
        // on import, so the field stays unset.
        if (columnDimension != null) {
            root.setAttribute("columnDimension", XMLUtil.toString(columnDimension.getElementID()));
        }
        writeProtectionSupport.fillXMLElement(root);
        if (rowDimension != null) {
            root.setAttribute("rowDimension", XMLUtil.toString(rowDimension.getElementID()));
        }
    }

    @Override protected DOMVersion doGetLeastAvailableVersion() {
        return DOMVersion.V9_0;
    }

    /**
     * Package-private helper for validateCubeElement; it returns true when at least one dimension
     * is referenced.
     */
    boolean hasDimensions() {
        return !this.dimensions.isEmpty();
    }

    private void collectDimensionSubjects(final Set<Subject> subjects) {
        // Protectable elements exist only while detailed protection is active and a column
        // dimension is set. Every DimensionElementElement in that dimension's tree counts, except
        // formula elements.
        if (writeProtectionSupport.isActive() && columnDimension != null) {
            columnDimension.getTreeIterator()
                    .forEachRemaining(node -> {
                        if (node instanceof DimensionElementElement && !(node instanceof FormulaDimensionElementElement)) {
                            subjects.add(node);
                        }
                    });
        }
    }

    private void importFromElement(DOMImportExportHandler helper, LNElement lne) {
        // When the attribute is missing, the flag defaults to false.
        this.isVariable = XMLUtil.getBoolean(lne, "isVariable", false);
        // The helper is created only for what its constructor does with the handler and is not
        // kept. It fills the dimensions list from the dimensionElement children, using each
        // child's uuid attribute. createInstance hands back the resolved node itself, so the list
        // holds the referenced dimensions and not copies.
        new ReferenceListImportHelper<DimensionElement, DimensionElement>(helper, dimensions,
                lne.getChildren("dimensionElement"), "uuid") {
            @Override public DimensionElement createInstance(final LNElement lne, final DimensionElement node) {
                return node;
            }
        };
        UUID columnDim = XMLUtil.getUUIDOrNull(lne, "columnDimension");
        if (columnDim != null) {
            // The setter runs only once the handler has resolved the UUID. The cast means a
            // resolved node that is not a DimensionElement throws ClassCastException.
            helper.addReferenceSetter(columnDim, new DOMImportExportHandler.DefaultReferenceSetter<AbstractDOMNode>() {
                @Override public void setReference(final AbstractDOMNode element) {
                    CubeElement.this.columnDimension = (DimensionElement) element;
                }
            });
        }
        // Builds the helper from the same element that doFillXMLElement wrote it into, replacing
        // any earlier instance.
        writeProtectionSupport = new CubeWriteProtectionSupport(this, lne);
        if (writeProtectionSupport.isActive()) {
            // Registered only if the imported protection is active. After a paste that follows a
            // copy or a cut, the helper is told that the whole cube landed in another taxonomy;
            // other import types leave it unchanged.
            helper.addImportFinalizer((type, nodeWithoutExistingParent) -> {
                if (type == DOMImportExportHandler.ImportType.PasteAfterCopy
                        || type == DOMImportExportHandler.ImportType.PasteAfterCut) {
                    writeProtectionSupport.wholeCubePastedToAnotherTaxonomy();
                }
            });
        }
        // The row dimension is resolved the same way as the column dimension.
        UUID rowDim = XMLUtil.getUUIDOrNull(lne, "rowDimension");
        if (rowDim != null) {
            helper.addReferenceSetter(rowDim, new DOMImportExportHandler.DefaultReferenceSetter<AbstractDOMNode>() {
                @Override public void setReference(final AbstractDOMNode element) {
                    CubeElement.this.rowDimension = (DimensionElement) element;
                }
            });
        }
    }

    /**
     * @return if {@code this} cube is variable.
     */
    private boolean isVariable() {
        return isVariable;
    }

    private List<String> setDimensionList(DOMUIContext ui, @NotNull List<DimensionElement> dims) {
        // The contents are replaced in place rather than by assigning a new list, because the
        // field is final and getDimensionList hands out this same list.
        dimensions.clear();
        dimensions.addAll(dims);
        nodeChanged(ui);
        return Collections.singletonList(EditController.MULTI_DIMENSION_LIST);
    }

    private List<String> setIsVariable(DOMUIContext ui, boolean isVariable) {
        // The Boolean from IsVariableOperation is unboxed here, so a null value throws
        // NullPointerException.
        this.isVariable = isVariable;
        nodeChanged(ui);
        return Collections.singletonList(EditController.IS_VARIABLE);
    }

    /**
     * Switches the detailed write protection on or off. The mode change always reports the
     * IS_DETAILED_WRITE_PROTECTION_ENABLED key.
     */
    private List<String> setDetailedWriteProtectionEnabled(final DOMUIContext ui, final boolean enabled) {
        if (enabled) {
            writeProtectionSupport.activate();
        } else {
            writeProtectionSupport.deactivate();
        }
        nodeChanged(ui);
        return Collections.singletonList(EditController.IS_DETAILED_WRITE_PROTECTION_ENABLED);
    }

    private List<String> setWriteProtection(final DOMUIContext ui, final @NotNull AbstractDOMNode node,
            final @NotNull Set<UUID> protectedDimensionElements, final boolean individuallyConfigurableAfter) {
        // Protecting the cube itself with exactly the all-dimensions marker and no individual
        // configuration afterwards is stored by deactivating detailed protection. For example,
        // node == this with {ALL_DIMENSIONS_PROTECTED} and false deactivates it, while the same
        // call with a second UUID in the set, or with true, goes to setWriteProtection.
        if (node == this && !individuallyConfigurableAfter &&
                protectedDimensionElements.size() == 1 && protectedDimensionElements.contains(CubeWriteProtectionSupport.ALL_DIMENSIONS_PROTECTED)) {
            writeProtectionSupport.deactivate();
        } else {
            writeProtectionSupport.setWriteProtection(node, protectedDimensionElements, individuallyConfigurableAfter);
        }
        nodeChanged(ui);
        return Collections.singletonList(EditController.WRITE_PROTECTION_INFORMATION);
    }

    private List<String> setColumnDimension(final DOMUIContext ui, final @Nullable DimensionElement dimensionElement) {
        // COLUMN_DIMENSION is always reported. Only a real change of dimension also drops the
        // detailed protection and adds its key, so setting the same dimension again keeps the
        // protection. Setting null to null also reports just one key.
        final List<String> changedProperties = FastList.newListWith(EditController.COLUMN_DIMENSION);
        if (!Util.equals(this.columnDimension, dimensionElement)) {
            writeProtectionSupport.deactivate();
            changedProperties.add(EditController.IS_DETAILED_WRITE_PROTECTION_ENABLED);
        }
        this.columnDimension = dimensionElement;
        nodeChanged(ui);
        return changedProperties;
    }

    private List<String> setRowDimension(final DOMUIContext ui, final @Nullable DimensionElement dimensionElement) {
        this.rowDimension = dimensionElement;
        nodeChanged(ui);
        // Setting a non-null row dimension sets keyDrillDown to ACTIVATED on every ConceptElement
        // in this cube's tree, through each concept's own controller. Clearing it leaves those
        // settings as they are, and only ROW_DIMENSION is returned from here.
        if (this.rowDimension != null) {
            for (final Iterator<AbstractDOMNode> it = getTreeIterator(); it.hasNext(); ) {
                final AbstractDOMNode node = it.next();
                if (node instanceof ConceptElement)
                    node.getEditController().setValue(ui, "keyDrillDown", DrillDownEnum.ACTIVATED);
            }
        }
        return Collections.singletonList(EditController.ROW_DIMENSION);
    }

    @Override
    public String getHttpStructureIOName() {
        return "Cube";
    }

    @Override
    public void fillHTTPOutputMap(Map<String, String> variableMap) {
        // The base entries come first. The look-and-feel name is always added, while the row and
        // column identifiers are added only in pivot mode and only when set.
        super.fillHTTPOutputMap(variableMap);
        final UIElement.LookAndFeelType cubeLookNFeel = getLayoutConfiguration().getSelectedLookAndFeelType();
        variableMap.put(HTTP_OUTPUT_KEY_CUBE_LOOK_AND_FEEL, cubeLookNFeel.name());
        if (cubeLookNFeel == UIElement.LookAndFeelType.Pivottabelle) {
            DimensionElement rowDimension = getRowDrillDownDimension();
            if (rowDimension != null) {
                variableMap.put(HTTP_OUTPUT_KEY_CUBE_ROW_DIMENSION, rowDimension.getIdentifier());
            }
            DimensionElement columnDimension = getColumnDimension();
            if (columnDimension != null) {
                variableMap.put(HTTP_OUTPUT_KEY_CUBE_COLUMN_DIMENSION, columnDimension.getIdentifier());
            }
        }
    }

    @Override
    public Iterator<Map<String, String>> getHttpOutputDimensionIterator() {
        // Builds one single-entry map per dimension, in list order. For example, two dimensions
        // give two maps, each holding its dimension's identifier under
        // HTTP_OUTPUT_KEY_CUBE_DIMENSION. The iterator runs over a fresh list, so later changes to
        // the dimensions do not affect it.
        List<Map<String, String>> iterator = new ArrayList<Map<String, String>>();
        for (DimensionElement dimensionElement : dimensions) {
            Map<String, String> connectorMap = new HashMap<String, String>();
            connectorMap.put(HTTP_OUTPUT_KEY_CUBE_DIMENSION, dimensionElement.getIdentifier());
            iterator.add(connectorMap);
        }
        return iterator.iterator();
    }

    /**
     * Edit controller of the {@code CubeElement}.
     */
    public static class EditController
            extends AbstractTaxonomyDashboardComponentElement.AbstractTaxonomyDashboardEditController<CubeElement> {

        private static final long serialVersionUID = 2762090830619680994L;
        /**
         * String keyword for isVariable.
         */
        public static final String IS_VARIABLE = "keyIsVariable";
        /**
         * String keyword for MultiDimension-List.
         */
        public static final String MULTI_DIMENSION_LIST = "keyMultiDim";

        /**
         * String keyword for the column dimension.
         */
        public static final String COLUMN_DIMENSION = "keyColumnDimension";

        /**
         * These keys name the properties both when operations are registered and in the
         * changed-property lists returned by the cube's setters.
         */
        public static final String IS_DETAILED_WRITE_PROTECTION_ENABLED = "keyIsDetailedWriteProtectionEnabled";

        public static final String WRITE_PROTECTION_INFORMATION = "keyWriteProtectionInformation";

        public static final String ROW_DIMENSION = "keyRowDimension";

        /**
         * Constructor.
         *
         * @param owner The Controller Owner.
         */
        private EditController(CubeElement owner) {
            super(owner);

            // Each key is bound to a stateless singleton operation that forwards to the owning
            // cube. The last two keys are plain string literals rather than constants.
            registerEditControllerOperation(IS_VARIABLE, IsVariableOperation.INSTANCE);
            registerEditControllerOperation(MULTI_DIMENSION_LIST, DimensionListOperation.INSTANCE);
            registerEditControllerOperation(IS_DETAILED_WRITE_PROTECTION_ENABLED, WriteProtectionEnabledOperation.INSTANCE);
            registerEditControllerOperation(WRITE_PROTECTION_INFORMATION, WriteProtectionInformationOperation.INSTANCE);
            registerEditControllerOperation(COLUMN_DIMENSION, ColumnDimensionOperation.INSTANCE);
            registerEditControllerOperation(ROW_DIMENSION, RowDimensionOperation.INSTANCE);
            registerEditControllerOperation("fieldGroupElement", FieldGroupOperation.INSTANCE);
            registerEditControllerOperation("isIndividualConfigurable", IsIndividualConfigurableOperation.INSTANCE);

            // Override look&feel type operation to reset column and row dimension when leaving Pivottabelle
            AbstractDOMEditController.EditControllerOperation<CubeElement, UIElement.LookAndFeelType> lookAndFeelOperation =
                    getEditControllerOperation("keyLookAndFeel");
            // Fetches the operation already registered under keyLookAndFeel when this constructor
            // runs and wraps it, so the original behaviour still runs after the pivot fields are
            // cleared. This has to come after super(owner), which runs before any registration
            // here.
            registerOverridingEditControllerOperation("keyLookAndFeel", new LookAndFeelOperation(lookAndFeelOperation));
        }

        /**
         * Offers a labelled field section with five concept field types, then a separator,
         * followed by the separator element and folder node types.
         */
        @Override
        protected UserActionList getNewNodeUserActionList(CubeElement ownerObj, DOMExplorerDetailSection detailSection) {
            //generate user actions to add new elements
            return new DOMUserActions.NewNodeUserActionList(detailSection, ownerObj,
                    // Label for field area
                    DOMUserActions.NewNodeLabelEntry.createLabelWithSeperatorBeforeAndAfter(
                            UIText.textGlobal("--- %1 ---").param("%1", UIText.DE("Feld")).build()),
                    new ConceptElement.NewConceptElementNodeConfiguration(detailSection.getUIContext(), FieldType.POSITION),
                    new ConceptElement.NewConceptElementNodeConfiguration(detailSection.getUIContext(), FieldType.FIELD),
                    new ConceptElement.NewConceptElementNodeConfiguration(detailSection.getUIContext(), FieldType.REFERENCE),
                    new ConceptElement.NewConceptElementNodeConfiguration(detailSection.getUIContext(), FieldType.SUM),
                    new ConceptElement.NewConceptElementNodeConfiguration(detailSection.getUIContext(), FieldType.FORMULA),
                    DOMUserActions.NewNodeConfiguration.SEPARATOR,
                    ConceptSeparatorElement.NEW_NODE_CONFIG,
                    ConceptFolderElement.newNodeConfiguration
            );
        }

        @Override protected List<Class<? extends AbstractDOMNode>> getClassList() {
            // Builds a fresh list on each call through an anonymous ArrayList subclass whose
            // initializer adds the three allowed child node types.
            return new ArrayList<Class<? extends AbstractDOMNode>>() {
                {
                    add(ConceptElement.class);
                    add(ConceptSeparatorElement.class);
                    add(ConceptFolderElement.class);
                }
            };
        }
    }

    private static class FieldGroupOperation
            extends AbstractDOMEditController.AbstractEditControllerOperation<CubeElement, FieldGroupElement> {
        private static final long serialVersionUID = -1151278751745499664L;

        @Override protected List<String> setValue(final DOMUIContext uiContext, final CubeElement target,
                final FieldGroupElement value) {
            // Forwards to the field-group setter and getter the cube inherits. The setter returns
            // the keys of the changed properties.
            return target.setFieldGroup(uiContext, value);
        }

        private static final FieldGroupOperation INSTANCE = new FieldGroupOperation();

        @Override protected FieldGroupElement getValue(final DOMUIContext uiContext, final CubeElement target) {
            return target.getFieldGroup();
        }
    }

    private static class IsIndividualConfigurableOperation
            extends AbstractDOMEditController.AbstractEditControllerOperation<CubeElement, Boolean> {
        private static final long serialVersionUID = -5576039680124887079L;

        @Override protected List<String> setValue(final DOMUIContext uiContext, final CubeElement target, final Boolean value) {
            // Forwards to the inherited individual-configuration setter and getter.
            return target.setIsIndividualConfigurable(uiContext, value);
        }

        @Override protected Boolean getValue(final DOMUIContext uiContext, final CubeElement target) {
            return target.isIndividualConfigurable();
        }

        private static final IsIndividualConfigurableOperation INSTANCE = new IsIndividualConfigurableOperation();
    }

    /**
     * Look and Feel operation which resets column and row dimension for any type other than
     * {@link UIElement.LookAndFeelType#Pivottabelle}.
     */
    private static class LookAndFeelOperation
            implements AbstractDOMEditController.EditControllerOperation<CubeElement, UIElement.LookAndFeelType> {
        private static final long serialVersionUID = 4745036791332980664L;
        /**
         * The operation registered before this wrapper. getValue and isForcedProperty pass
         * straight through to it, and setValue ends with it.
         */
        private final AbstractDOMEditController.EditControllerOperation<CubeElement, UIElement.LookAndFeelType> delegate;

        private LookAndFeelOperation(
                AbstractDOMEditController.EditControllerOperation<CubeElement, UIElement.LookAndFeelType> overriddenOperation) {
            this.delegate = overriddenOperation;
        }

        @Override public boolean isForcedProperty(final CubeElement target, final String propertyName) {
            return delegate.isForcedProperty(target, propertyName);
        }

        @Override public List<String> setValue(final DOMUIContext uiContext, final String key, final CubeElement target,
                final UIElement.LookAndFeelType value) {
            List<String> changedProperties = new FastList<>();

            // if not pivot table we do not want the columnDimension and rowDimension
            if (value != UIElement.LookAndFeelType.Pivottabelle) {
                changedProperties.addAll(target.setColumnDimension(uiContext, null));
                changedProperties.addAll(target.setRowDimension(uiContext, null));
            }

            // When switching to Pivottabelle nothing is cleared, and only the delegate's keys are
            // returned.
            changedProperties.addAll(delegate.setValue(uiContext, key, target, value));

            return changedProperties;
        }

        @Override public UIElement.LookAndFeelType getValue(final DOMUIContext uiContext, final String key,
                final CubeElement target) {
            return delegate.getValue(uiContext, key, target);
        }
    }

    private static class ColumnDimensionOperation
            extends AbstractDOMEditController.AbstractEditControllerOperation<CubeElement, DimensionElement> {
        private static final long serialVersionUID = 8916057199674311745L;
        private static final ColumnDimensionOperation INSTANCE = new ColumnDimensionOperation();

        @Override protected List<String> setValue(final DOMUIContext uiContext, final CubeElement target,
                final DimensionElement value) {
            // A changed column dimension also switches off detailed protection, as described in
            // setColumnDimension.
            return target.setColumnDimension(uiContext, value);
        }

        @Override protected DimensionElement getValue(final DOMUIContext uiContext, final CubeElement target) {
            return target.getColumnDimension();
        }
    }

    private static class RowDimensionOperation
            extends AbstractDOMEditController.AbstractEditControllerOperation<CubeElement, DimensionElement> {
        private static final long serialVersionUID = 8734065086349298909L;
        private static final RowDimensionOperation INSTANCE = new RowDimensionOperation();

        @Override protected List<String> setValue(final DOMUIContext uiContext, final CubeElement target,
                final DimensionElement value) {
            return target.setRowDimension(uiContext, value);
        }

        @Override protected DimensionElement getValue(final DOMUIContext uiContext, final CubeElement target) {
            // Reads through getRowDrillDownDimension, so the controller reports null outside pivot
            // mode even when the field still holds a dimension.
            return target.getRowDrillDownDimension();
        }
    }

    /**
     * Dimension list method for cube
     **/
    private static class DimensionListOperation
            extends AbstractDOMEditController.AbstractEditControllerOperation<CubeElement, List<DimensionElement>> {
        private static final long serialVersionUID = -3223144090137208498L;

        /**
         * Sets the value(s).
         */
        @Override protected List<String> setValue(DOMUIContext uiColl, CubeElement ownerObj, List<DimensionElement> value) {
            // A null value is treated as an empty list, which clears every dimension reference.
            if (value == null) {
                value = new ArrayList<>();
            }

            return ownerObj.setDimensionList(uiColl, value);
        }

        /**
         * Gets the value(s).
         */
        @Override protected List<DimensionElement> getValue(DOMUIContext uiColl, CubeElement ownerObj) {

            // Returns the cube's live list rather than a copy.
            return ownerObj.getDimensionList();
        }

        private static final DimensionListOperation INSTANCE = new DimensionListOperation();
    }

    /**
     * Operation class for the isVariable flag.
     **/
    private static class IsVariableOperation extends AbstractDOMEditController.AbstractEditControllerOperation<CubeElement, Boolean> {
        private static final long serialVersionUID = 3699899029815542794L;

        private static final IsVariableOperation INSTANCE = new IsVariableOperation();

        /**
         * Sets the value(s).
         */
        @Override protected List<String> setValue(DOMUIContext uiColl, CubeElement ownerObj, Boolean value) {
            // Unboxed in setIsVariable, so the value must not be null.
            return ownerObj.setIsVariable(uiColl, value);
        }

        /**
         * Gets the value(s).
         */
        @Override protected Boolean getValue(DOMUIContext uiColl, CubeElement ownerObj) {
            return ownerObj.isVariable();
        }
    }

    private static class WriteProtectionEnabledOperation
            extends AbstractDOMEditController.AbstractEditControllerOperation<CubeElement, Boolean> {
        private static final long serialVersionUID = -9073234958439213221L;

        private static final WriteProtectionEnabledOperation INSTANCE = new WriteProtectionEnabledOperation();

        /**
         * Sets the value(s).
         */
        @Override protected List<String> setValue(DOMUIContext uiColl, CubeElement ownerObj, Boolean value) {
            // true activates detailed write protection and false deactivates it. A null value
            // fails when it is unboxed.
            return ownerObj.setDetailedWriteProtectionEnabled(uiColl, value);
        }

        /**
         * Gets the value(s).
         */
        @Override protected Boolean getValue(DOMUIContext uiColl, CubeElement ownerObj) {
            // Reports whether detailed protection is currently active.
            return ownerObj.getWriteProtectionSupport().isActive();
        }
    }

    private static class WriteProtectionInformationOperation
            extends AbstractDOMEditController.AbstractEditControllerOperation<CubeElement, SetWriteProtectionArgs> {

        private static final long serialVersionUID = 3219681205392541624L;

        private static final WriteProtectionInformationOperation INSTANCE = new WriteProtectionInformationOperation();

        @Override protected List<String> setValue(final DOMUIContext uiColl, final CubeElement ownerObj, final SetWriteProtectionArgs value) {
            // Unpacks the argument object. Its protect flag is passed as the
            // individuallyConfigurableAfter parameter of setWriteProtection.
            return ownerObj.setWriteProtection(uiColl, value.node, value.uuids, value.protect);
        }

        @Override protected SetWriteProtectionArgs getValue(final DOMUIContext uiColl, final CubeElement ownerObj) {
            // Write-only property: reading it returns null.
            return null;
        }
    }

    /**
     * Carries the node, UUID set and flag for one WRITE_PROTECTION_INFORMATION edit. The fields
     * have no getters and are read only from WriteProtectionInformationOperation, which can reach
     * them because it is nested in the same outer class.
     */
    public static class SetWriteProtectionArgs {
        private AbstractDOMNode node;
        private Set<UUID> uuids;
        private boolean protect;

        public SetWriteProtectionArgs(final AbstractDOMNode node, final Set<UUID> uuids, final boolean protect) {
            this.node = node;
            this.uuids = uuids;
            this.protect = protect;
        }
    }

}
