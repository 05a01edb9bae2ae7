/*
 * Models one OLAP cube in the script DOM. It holds a fact table, dimension containers, a measure
 * group name, measure containers and writeback settings. Each dimension container maps the key
 * columns of a dimension's key attribute, by position, to fact-table column names, and each
 * measure container ties a measure name to one column. State is written to and read from XML, with
 * the table and dimension references filled in later by the import handler. As a node listener,
 * the cube drops the table, column names and dimensions that disappear from the model. getASSLCube
 * turns the settings into ASSL objects, and the nested edit controller reads and writes them
 * through string field keys.
 */
package com.calnolio.common.dom.script.elements.datamodel.olap.cube;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.script.ScriptDesignerUserActions;
import com.calnolio.common.dom.script.elements.ActivatableElement;
import com.calnolio.common.dom.script.elements.ActivatableElementEditControllerOperation;
import com.calnolio.common.dom.script.elements.datamodel.jdbc.JDBCDataModelTableElement;
import com.calnolio.common.dom.script.elements.datamodel.olap.AbstractAnalysisServicesDataModelMember;
import com.calnolio.common.dom.script.elements.datamodel.olap.dimension.AnalysisServicesDimensionElement;
import com.calnolio.common.dom.script.elements.tasks.analysisservices.AnalysisServicesTaskUtil;
import com.calnolio.common.dom.script.sections.datamodel.AnalysisServicesCubeElementDPSection;
import com.calnolio.common.dom.script.util.InternalScriptUtil;
import com.calnolio.lisa.datawrapper.data.DataColumn;
import com.calnolio.lisa.olap.xmla.assl.ASSLAttribute;
import com.calnolio.lisa.olap.xmla.assl.ASSLCube;
import com.calnolio.lisa.olap.xmla.assl.ASSLDimension;
import com.calnolio.lisa.olap.xmla.assl.ASSLMeasure;
import com.calnolio.lisa.olap.xmla.assl.ASSLMeasureGroup;
import com.calnolio.lisa.olap.xmla.assl.SQLTable;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.util.Resources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.base_util.StringUtil;
import ln.base_util.Util;
import ln.source.api.ScriptExecutionException;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AnalysisServicesCubeElement extends AbstractAnalysisServicesDataModelMember implements DOMNodeListener,
        ActivatableElement {

    /**
     * Fact table the cube is built on. It may be null: validateNode reports that, nodeKilled and
     * subjectChanged reset it, and after XML loading it stays null until the handler resolves the
     * reference.
     */
    private JDBCDataModelTableElement tableElement;
    /**
     * Kept in user order, and getASSLCube follows that order. subjectChanged removes entries whose
     * dimension has left the OLAP data model.
     */
    private final List<DimensionContainer> dimensionContainers = new ArrayList<>();
    private String measureGroupName;
    private final List<MeasureContainer> measureContainers = new ArrayList<>();
    /**
     * When false, getWritebackTableName reports null even if writebackTableName still holds a name
     * loaded from XML.
     */
    private boolean writebackEnabled;
    private String writebackTableName;

    /**
     * New cubes and XML without an "activated" attribute both start activated.
     */
    private boolean activated = true;

    /**
     * Cached edit controller reference.
     */
    private DOMEditController editController;

    public AnalysisServicesCubeElement() {
        super();
    }

    /**
     * Table and dimension references are only queued here, so they can still be null right after
     * construction.
     */
    public AnalysisServicesCubeElement(DOMImportExportHandler hndImport, LNElement elem) {
        super(hndImport, elem);
        loadFromElement(hndImport, elem);
    }

    @Override
    @NotNull
    public Data getTypeName() {
        return UIText.DE("Cube");
    }

    @Override
    @NotNull
    public Symbol getSymbol() {
        // A deactivated cube shows the disabled form of the same symbol and, in getRowFormatID,
        // gray instead of blue row text.
        return isActivated() ? Symbol.BII_CUBES_BLUE : Symbol.createDisabledSymbol(Symbol.BII_CUBES_BLUE);
    }

    @Override
    public int getRowFormatID() {
        return isActivated() ? Resources.FORMAT_CONTENT_BLUE : Resources.FORMAT_CONTENT_GRAY;
    }

    public JDBCDataModelTableElement getTableElement() {
        return tableElement;
    }

    /**
     * Returns the backing list itself, so changes made through it skip the change notification
     * that the setters send.
     */
    public List<DimensionContainer> getDimensionList() {
        return dimensionContainers;
    }

    public String getWritebackTableName() {
        // Example: writebackEnabled false with writebackTableName "WB" gives null, so the measure
        // group built in getASSLCube gets no writeback table.
        return useWriteback() ? writebackTableName : null;
    }

    public boolean useWriteback() {
        return writebackEnabled;
    }

    @Override
    public void setActivated(DOMUIContext uiContext, boolean activated) {
        // Returns early when nothing changes, so no change notification is sent.
        if (this.activated == activated)
            return;
        this.activated = activated;
        nodeChanged(uiContext);
    }

    @Override
    public boolean isActivated() {
        return activated;
    }

    /**
     * Expects a fact table whose string form is a key of mapTables, since the SQLTable found there
     * is dereferenced for every key column and measure. Dimensions are matched to ASSL dimensions
     * by name, measures to the table's data columns by column name, and calculated members are
     * taken from this cube's child script elements.
     */
    public ASSLCube getASSLCube(Map<String, SQLTable> mapTables, List<ASSLDimension> listASSLDimensions) throws ScriptExecutionException {
        SQLTable table = mapTables.get(getTableElement().toString());

        // LinkedHashMap keeps the dimension order of dimensionContainers. A container with no
        // same-named ASSL dimension is left out of the map.
        Map<ASSLDimension, List<ASSLAttribute.TableColumnContainer>> mapDimensionIDsToAttributeIDs = new LinkedHashMap<>();
        for (DimensionContainer dimContainer : this.dimensionContainers) {
            for (ASSLDimension assDim : listASSLDimensions) {
                // The first ASSL dimension with a matching name wins, because of the break below.
                if (Util.equals(assDim.getName(), dimContainer.getOLAPDimension().toString())) {
                    // One TableColumnContainer per key column, in index order. Example: a
                    // two-column key with element IDs ["K1","K2"] gives containers for table
                    // columns K1 and K2.
                    List<ASSLAttribute.TableColumnContainer> listContainers = new ArrayList<>(dimContainer.getNeededColumnCount());
                    for (int i = 0; i < dimContainer.getNeededColumnCount(); i++)
                        listContainers.add(
                                new ASSLAttribute.TableColumnContainer(table, table.getColumn(dimContainer.getElementID(i)))
                        );
                    mapDimensionIDsToAttributeIDs.put(assDim, listContainers);
                    break;
                }
            }
        }

        List<ASSLMeasure> listAssMeasures = new ArrayList<>(measureContainers.size());
        // A measure whose column is not among the table's data columns is silently left out of the
        // measure group.
        for (MeasureContainer cont : measureContainers)
            for (DataColumn dc : getTableElement().getDataColumns())
                if (Util.equals(dc.getColumnName(), cont.getMeasureColumn())) {
                    // The ASSL data type comes from the matched column's base data type, mapped
                    // through AnalysisServicesTaskUtil.
                    listAssMeasures.add(new ASSLMeasure(cont.getName(), table, table.getColumn(cont.getMeasureColumn()),
                            AnalysisServicesTaskUtil.getDataType(dc.getDataType().getBaseDataType()),
                            cont.isVisible()));
                    break;
                }
        ASSLMeasureGroup assMeasureGroup = new ASSLMeasureGroup(
                measureGroupName, listAssMeasures, getWritebackTableName()
        );

        // Every calculated member found below this cube adds one calculation, in the order the
        // lookup returns them.
        List<AnalysisServicesCalculatedMemberElement> listCalculatedMembers =
                InternalScriptUtil.getScriptElements(this, AnalysisServicesCalculatedMemberElement.class);
        List<ASSLCube.ASSLCalculation> listCalculations = new ArrayList<>(listCalculatedMembers.size());
        for (AnalysisServicesCalculatedMemberElement calcMember : listCalculatedMembers)
            listCalculations.add(new ASSLCube.ASSLCalculation(calcMember.getCalculation()));

        return new ASSLCube(toString(), table,
                assMeasureGroup,
                mapDimensionIDsToAttributeIDs,
                listCalculations
        );
    }

    @Override
    public void validateNode(List<Data> listErrorMessages) {
        // Collects every problem instead of stopping at the first, so one run can report table,
        // dimension, name and measure errors together.
        if (getTableElement() == null)
            listErrorMessages.add(UIText.DE("Bitte w\u00e4hlen Sie eine Tabelle!"));
        if (dimensionContainers.isEmpty()) {
            listErrorMessages.add(UIText.DE("Bitte w\u00e4hlen Sie mindestens eine Dimension!"));
        } else {
            for (DimensionContainer container : dimensionContainers) {
                // The continue skips the key check, which needs the dimension for its message
                // text.
                if (container.getOLAPDimension() == null) {
                    listErrorMessages.add(UIText.DE("Bitte w\u00e4hlen Sie eine Dimension!"));
                    continue;
                }
                // The break limits each dimension to one missing-key message, however many slots
                // are empty.
                for (int i = 0; i < container.getNeededColumnCount(); i++)
                    if (StringUtil.isEmpty(container.getElementID(i))) {
                        listErrorMessages.add(UIText.textDE("Bitte w\u00e4hlen Sie einen Elementschl\u00fcssel f\u00fcr die Dimensionen '%1'!")
                                .param("%1", Text.safeValueOf(container.getOLAPDimension().toString())).build());
                        break;
                    }
            }
        }
        if (StringUtil.isEmpty(measureGroupName)) {
            listErrorMessages.add(UIText.DE("Bitte w\u00e4hlen Sie einen Namen f\u00fcr die MeasureGroup!"));
        }
        if (measureContainers.isEmpty()) {
            listErrorMessages.add(UIText.DE("Bitte w\u00e4hlen Sie mindestens ein Measure!"));
        } else {
            for (MeasureContainer container : measureContainers) {
                // A measure without a name gets one generic message, and its column check is
                // skipped.
                if (StringUtil.isEmpty(container.getName())) {
                    listErrorMessages.add(UIText.DE("Bitte w\u00e4hlen Sie ein Measure!"));
                    continue;
                }
                if (StringUtil.isEmpty(container.getMeasureColumn())) {
                    listErrorMessages.add(UIText.textDE("Bitte w\u00e4hlen Sie eine Spalte f\u00fcr das Measure '%1'!")
                            .param("%1", Text.safeValueOf(container.getName())).build());
                }
            }
        }
    }

    @Override
    public void register(Set<Subject> set) {
        // Subjects this cube listens to: the fact table, the JDBC data model (only while the node
        // is attached to a DOM root), and each chosen dimension together with its key attribute.
        set.add(tableElement);
        if (getDOMRootNode() != null)
            set.add(getJDBCDataModelElement());

        for (DimensionContainer container : dimensionContainers) {
            AnalysisServicesDimensionElement dimension = container.getOLAPDimension();
            if (dimension != null) {
                set.add(dimension);
                set.add(dimension.getKeyAttribute());
            }
        }
    }

    @Override
    public void subjectChanged(DOMExecutionContext domExecutionContext, Subject subject) {
        // The table is reset first, so that refreshColumns checks the column names against
        // whatever table remains. Only after that are dimension containers pruned against the
        // current OLAP data model.
        if (!tableInModel(getTableElement()))
            setTableElement(domExecutionContext, null);

        refreshColumns(domExecutionContext);
        List<AnalysisServicesDimensionElement> elements = InternalScriptUtil.getScriptElements(getOLAPDataModelElement(), AnalysisServicesDimensionElement.class);
        // An explicit iterator lets containers be removed during the loop. Removal here sends no
        // nodeChanged of its own.
        for (Iterator<DimensionContainer> iterator = dimensionContainers.iterator(); iterator.hasNext(); ) {
            DimensionContainer container = iterator.next();
            if (!elements.contains(container.getOLAPDimension())) {
                iterator.remove();
            }
        }
    }

    @Override
    public void nodeKilled(DOMExecutionContext context, AbstractDOMNode killedNode, AbstractDOMNode parent) {
        // Only the loss of the fact table is handled here: the field is cleared and every stored
        // column name is rechecked.
        if (Util.equals(killedNode, tableElement)) {
            tableElement = null;
            refreshColumns(context);
        }
    }

    /**
     * Returns an edit controller for editing this element.
     *
     * @return An edit controller object capable of editing this element.
     */
    @Override
    public DOMEditController getEditController() {
        if (editController == null) {
            editController = new AnalysisServicesCubeElement.AnalysisServicesCubeEditController(this);
        }
        return editController;
    }

    @Override
    public DOMDPSection createDOMDPSection(DOMUIContext uiContext, DOMDPSectionModel model, boolean tabbed, DOMGUIController.Mode mode, DOMGUIController.Options... options) {
        return new AnalysisServicesCubeElementDPSection(uiContext, model, mode);
    }

    @Override
    protected DOMVersion getLeastAvailableElementVersion() {
        // The cube element type exists from DOM version V8_1 on.
        return DOMVersion.V8_1;
    }

    @Override
    protected void doFillXMLElement(LNElement elem) {
        // With no table the attribute is omitted, so loading finds no UUID and leaves the table
        // null.
        if (tableElement != null)
            elem.setAttribute("factTableElementID", XMLUtil.toString(tableElement.getElementID()));
        elem.setAttribute("useWriteback", XMLUtil.toString(writebackEnabled));
        elem.setAttribute("writebackTableName", XMLUtil.toString(writebackTableName));
        elem.setAttribute("measureGroupName", XMLUtil.toString(measureGroupName));

        // Dimension containers are written before measure containers. The loader reads each group
        // by tag name, so the two groups do not depend on each other's position.
        for (DimensionContainer cont : dimensionContainers)
            elem.addChild(cont.toElement());
        for (MeasureContainer cont : measureContainers)
            elem.addChild(cont.toElement());
        elem.setAttribute("activated", XMLUtil.toString(activated));
    }

    private void loadFromElement(DOMImportExportHandler reader, LNElement elem) {
        UUID uuid = XMLUtil.getUUIDOrNull(elem, "factTableElementID");
        if (uuid != null)
            reader.addReferenceSetter(uuid, new DOMImportExportHandler.DefaultReferenceSetter() {
                @Override
                public void setReference(DOMNode node) {
                    tableElement = (JDBCDataModelTableElement) node;
                }
            });
        // Missing attributes default to writeback off and, further down, to activated.
        writebackEnabled = XMLUtil.getBoolean(elem, "useWriteback", false);
        writebackTableName = XMLUtil.getStringOrNull(elem, "writebackTableName");
        measureGroupName = XMLUtil.getStringOrNull(elem, "measureGroupName");
        // getChildren returns a raw list, hence the double cast before iterating the LNElement
        // children.
        for (LNElement elemDim : (List<LNElement>) (List) elem.getChildren("DimensionContainer")) {
            DimensionContainer dc = new DimensionContainer(reader, elemDim);
            dimensionContainers.add(dc);
        }
        for (LNElement elemMeas : (List<LNElement>) (List) elem.getChildren("MeasureContainer"))
            measureContainers.add(new MeasureContainer(elemMeas));

        activated = XMLUtil.getBoolean(elem, "activated", true);
    }

    private void setTableElement(DOMExecutionContext domExecutionContext, @Nullable JDBCDataModelTableElement tableElement) {
        // Notifies only on a real change. Stored column names are not rechecked here.
        if (!Util.equals(this.tableElement, tableElement)) {
            this.tableElement = tableElement;
            nodeChanged(domExecutionContext);
        }
    }

    private void setWritebackTableName(DOMUIContext domExecutionContext, @Nullable String name) {
        if (!Util.equals(writebackTableName, name)) {
            writebackTableName = name;
            nodeChanged(domExecutionContext);
        }
    }

    /**
     * Turning writeback off also clears the table name, so switching it back on starts without a
     * name. Turning it on fires one notification; turning it off can fire two.
     */
    private void setWritebackEnabled(DOMUIContext domExecutionContext, boolean enabled) {
        if (writebackEnabled == enabled)
            return;
        writebackEnabled = enabled;
        if (!enabled)
            setWritebackTableName(domExecutionContext, null);
        nodeChanged(domExecutionContext);
    }

    private void setMeasureGroupName(DOMUIContext domExecutionContext, String listMeasureGroupName) {
        if (Util.equals(measureGroupName, listMeasureGroupName))
            return;
        measureGroupName = listMeasureGroupName;
        nodeChanged(domExecutionContext);
    }

    /**
     * Column names come from the base class for the current table. Example: table columns {A,B}
     * and a measure on column "C" set that measure's column to null. Dimension containers are
     * resized and cleaned in the same way by refreshElementIds.
     */
    private void refreshColumns(DOMExecutionContext context) {
        Set<String> availableColumns = super.getColumns(getTableElement());
        for (DimensionContainer dc : dimensionContainers)
            dc.refreshElementIds(context, availableColumns);
        for (MeasureContainer mc : measureContainers) {
            // A measure whose column is already null stays unchanged without a notification,
            // because setMeasureColumn compares first.
            if (!availableColumns.contains(mc.getMeasureColumn()))
                mc.setMeasureColumn(context, null);
        }
    }

    private String getMeasureGroupName() {
        return measureGroupName;
    }

    private boolean isWritebackEnabled() {
        return writebackEnabled;
    }

    /**
     * The container constructors are private and the classes are inner classes, so outside code
     * creates containers through these factories, which bind them to this cube.
     */
    public DimensionContainer createDimensionContainer(DOMUIContext domExecutionContext, AnalysisServicesDimensionElement dimensionElement) {
        return new DimensionContainer(domExecutionContext, dimensionElement);
    }

    public MeasureContainer createMeasureContainer(String name) {
        return new MeasureContainer(name);
    }

    private static ScriptExecutionException asScriptException(ScriptExecutionException e) {
        return e;
    }

    /**
     * An inner class, so its setters can call the cube's nodeChanged. elementIds holds one
     * fact-table column name per key column of the dimension's key attribute, aligned by index.
     */
    public class DimensionContainer {

        private AnalysisServicesDimensionElement olapDimension;
        private List<String> elementIds = new ArrayList<>();

        /**
         * Delegates to setDimension, which sizes elementIds for the given dimension.
         */
        private DimensionContainer(DOMUIContext context, AnalysisServicesDimensionElement dimensionElement) {
            setDimension(context, dimensionElement);
        }

        /**
         * The dimension arrives later through the reference setter. The stored IDs are kept as
         * written, including null slots, and refreshElementIds fixes their count later.
         */
        private DimensionContainer(DOMImportExportHandler reader, LNElement element) {
            UUID uuid = XMLUtil.getUUIDOrNull(element, "dimensionID");
            if (uuid != null)
                reader.addReferenceSetter(uuid, new DOMImportExportHandler.DefaultReferenceSetter() {
                    @Override
                    public void setReference(DOMNode node) {
                        olapDimension = (AnalysisServicesDimensionElement) node;
                    }
                });
            for (LNElement elemEleID : (List<LNElement>) (List) element.getChildren("ElementID"))
                elementIds.add(XMLUtil.getStringOrNull(elemEleID, "elementID"));
        }

        public void setDimension(DOMUIContext context, AnalysisServicesDimensionElement dimensionElement) {
            if (Util.equals(olapDimension, dimensionElement))
                return;
            olapDimension = dimensionElement;
            // Choosing another dimension discards all mappings. Example: a key attribute with two
            // key columns leaves [null, null].
            this.elementIds.clear();
            for (int i = 0; i < getOLAPDimension().getKeyAttribute().getKeyColumnCount(); i++)
                this.elementIds.add(null);
            nodeChanged(context);
            // The subjects collected by register depend on the chosen dimensions, so the listener
            // manager is told that this cube changed as a listener.
            context.getDOMListenerManager().listenerModified(AnalysisServicesCubeElement.this);
        }

        public AnalysisServicesDimensionElement getOLAPDimension() {
            return olapDimension;
        }

        public int getNeededColumnCount() {
            // Returns 0 while no dimension is set, so loops over key columns do nothing in that
            // case.
            return getOLAPDimension() == null ? 0 : getOLAPDimension().getKeyAttribute().getKeyColumnCount();
        }

        public String getElementID(int nElementIdIndex) {
            // An index past the end gives null instead of an exception, so readers cope with a
            // list shorter than getNeededColumnCount.
            return elementIds.size() <= nElementIdIndex ? null : elementIds.get(nElementIdIndex);
        }

        public void setElementID(DOMExecutionContext context, int nElementIdIndex, @Nullable String sColumnNameID) {
            // The index must be below the list size; unlike getElementID, no bounds check happens
            // here.
            if (!Util.equals(elementIds.get(nElementIdIndex), sColumnNameID)) {
                elementIds.set(nElementIdIndex, sColumnNameID);
                nodeChanged(context);
            }
        }

        /**
         * Writes one ElementID child per slot, null slots included, so the positions of the key
         * columns survive a save and reload.
         */
        private LNElement toElement() {
            LNElement elem = new LNElement("DimensionContainer");
            if (olapDimension != null)
                elem.setAttribute("dimensionID", XMLUtil.toString(olapDimension.getElementID()));
            for (String sID : elementIds) {
                LNElement elemEleID = new LNElement("ElementID");
                elemEleID.setAttribute("elementID", XMLUtil.toString(sID));
                elem.addChild(elemEleID);
            }
            return elem;
        }

        /**
         * Pads or trims elementIds to the needed count, then clears names the table lacks.
         * Example: needed 2, IDs ["K1","K2","K3"], columns {K1}: the trim gives ["K1","K2"], then
         * K2 is cleared to ["K1",null]. Only the clearing sends notifications.
         */
        private void refreshElementIds(DOMExecutionContext context, Set<String> availableColumns) {
            int expectedColumnCount = getNeededColumnCount();
            for (int i = elementIds.size(); i < expectedColumnCount; i++)
                elementIds.add(null);
            // Removes from the end so the indices still to visit stay valid.
            for (int i = elementIds.size() - 1; i >= expectedColumnCount; i--)
                elementIds.remove(i);
            for (int i = 0; i < expectedColumnCount; i++) {
                String elementId = getElementID(i);
                if (!availableColumns.contains(elementId))
                    setElementID(context, i, null);
            }
        }
    }


    /**
     * Ties one measure name to a fact-table column, with a visibility flag passed on to the ASSL
     * measure.
     */
    public class MeasureContainer {
        private String name;
        private String measureColumn;
        private boolean visible;

        /**
         * A new container starts with no column and visible false; in the XML constructor a
         * missing isVisible defaults to true instead.
         */
        private MeasureContainer(String name) {
            this.name = name;
        }

        private MeasureContainer(LNElement element) {
            name = XMLUtil.getString(element, "name");
            measureColumn = XMLUtil.getStringOrNull(element, "measureColumn");
            visible = XMLUtil.getBoolean(element, "isVisible", true);
        }

        public String getName() {
            return name;
        }

        public void setName(DOMUIContext context, String s) {
            if (Util.equals(name, s))
                return;
            name = s;
            nodeChanged(context);
        }

        public String getMeasureColumn() {
            return measureColumn;
        }

        /**
         * Called with null by refreshColumns when the column disappears from the fact table.
         */
        public void setMeasureColumn(DOMExecutionContext context, @Nullable String measureColumn) {
            if (!Util.equals(this.measureColumn, measureColumn)) {
                this.measureColumn = measureColumn;
                nodeChanged(context);
            }
        }

        public boolean isVisible() {
            return visible;
        }

        public void setVisible(DOMUIContext context, boolean visible) {
            if (this.visible == visible)
                return;
            this.visible = visible;
            nodeChanged(context);
        }

        /**
         * Saves name, column and visibility as attributes, read back by the XML constructor.
         */
        private LNElement toElement() {
            LNElement elem = new LNElement("MeasureContainer");
            elem.setAttribute("name", XMLUtil.toString(name));
            elem.setAttribute("measureColumn", XMLUtil.toString(measureColumn));
            elem.setAttribute("isVisible", XMLUtil.toString(visible));
            return elem;
        }
    }

    /**
     * Gives editors access to the cube through the string keys below. Some keys can only be read,
     * and DIMENSION_LIST changes are made on the containers directly.
     */
    public static class AnalysisServicesCubeEditController extends AbstractDOMEditController<AnalysisServicesCubeElement> {

        public static final String JDBC_DATA_MODEL = "jdbcDataModel";
        public static final String OLAP_DATA_MODEL = "olapDataModel";
        public static final String CUBE_ELEMENT = "cubeElement";
        public static final String FACT_TABLE = "factTable";
        public static final String DIMENSION_LIST = "dimensionList";
        public static final String MEASUREGROUP_NAME = "measuregroupName";
        public static final String MEASURE_LIST = "measureList";
        public static final String USE_WRITEBACK = "useWriteback";
        public static final String WRITEBACK_TABLE_NAME = "writebackTableName";

        public AnalysisServicesCubeEditController(AnalysisServicesCubeElement node) {
            super(node);
            ActivatableElementEditControllerOperation.registerEditControllerOperation(node, this);
        }

        /**
         * Unknown field names give null. MEASURE_LIST returns the live measure list, not a copy.
         */
        @Override
        protected Object doGetValue(DOMUIContext context, AnalysisServicesCubeElement node, String fieldName) {
            if (Util.equals(fieldName, JDBC_DATA_MODEL)) {
                return node.getJDBCDataModelElement();
            }
            if (Util.equals(fieldName, OLAP_DATA_MODEL)) {
                return node.getOLAPDataModelElement();
            }
            if (Util.equals(fieldName, CUBE_ELEMENT)) {
                return node;
            }
            if (Util.equals(fieldName, FACT_TABLE)) {
                return node.getTableElement();
            }
            if (Util.equals(fieldName, DIMENSION_LIST)) {
                return node.getDimensionList();
            }
            if (Util.equals(fieldName, MEASUREGROUP_NAME)) {
                return node.getMeasureGroupName();
            }
            if (Util.equals(fieldName, MEASURE_LIST)) {
                return node.measureContainers;
            }
            if (Util.equals(fieldName, USE_WRITEBACK)) {
                return node.isWritebackEnabled();
            }
            if (Util.equals(fieldName, WRITEBACK_TABLE_NAME)) {
                return node.getWritebackTableName();
            }
            return null;
        }

        /**
         * Keys without a branch are ignored, which makes the data models and the cube itself
         * read-only. DIMENSION_LIST stores nothing and only tells the listener manager to collect
         * the cube's subjects again. Every call reports just the given field name as changed.
         */
        @Override
        protected List<String> doSetValue(DOMUIContext context, AnalysisServicesCubeElement node, String fieldName, Object value) {
            if (Util.equals(fieldName, FACT_TABLE)) {
                node.setTableElement(context, (JDBCDataModelTableElement) value);
            } else if (Util.equals(fieldName, MEASUREGROUP_NAME)) {
                node.setMeasureGroupName(context, (String) value);
            } else if (Util.equals(fieldName, USE_WRITEBACK)) {
                node.setWritebackEnabled(context, (Boolean) value);
            } else if (Util.equals(fieldName, WRITEBACK_TABLE_NAME)) {
                node.setWritebackTableName(context, (String) value);
            } else if (Util.equals(fieldName, DIMENSION_LIST)) {
                context.getDOMListenerManager().listenerModified(node);
            }
            return Arrays.asList(fieldName);
        }

        @Override
        public boolean doIsForcedProperty(String propertyName) {
            return Util.equals(propertyName, DIMENSION_LIST) || super.doIsForcedProperty(propertyName);
        }

        @Override
        protected UserActionList doGetUserActionList(AnalysisServicesCubeElement node, DOMExplorerDetailSection explorerSection) {
            // Offers a new calculated member, then cut and copy, paste limited to calculated
            // members, and delete, followed by rename and the activation toggle, with separators
            // between the groups.
            UserActionList list = new UserActionList();

            list.addChildren(new DOMUserActions.NewNodeUserActionList(explorerSection, node,
                    new DOMUserActions.NewNodeConfiguration<>(AnalysisServicesCalculatedMemberElement.class,
                            UIText.DE("berechnetes Element"), Symbol.DIFFERENCE_ELIMINATION_16)
            ));
            list.addSeparator();
            list.add(new DOMUserActions.CutOrCopyNodeUserAction(explorerSection, node, true));
            list.add(new DOMUserActions.CutOrCopyNodeUserAction(explorerSection, node, false));
            list.add(new DOMUserActions.PasteUserAction(explorerSection, node, AnalysisServicesCalculatedMemberElement.class));
            list.add(new DOMUserActions.DeleteNodeUserAction(explorerSection, node));
            list.addSeparator();
            list.add(new DOMUserActions.RenameUserAction(explorerSection, node));
            list.addSeparator();
            list.add(new ScriptDesignerUserActions.ActivateUserAction(explorerSection, node));
            return list;
        }
    }


}
