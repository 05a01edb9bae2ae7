/*
 * Builds the "Konfiguration" detail-panel tab for an attribute node: list editors for key columns,
 * the name column and relations to other attributes, followed by a panel of checkboxes. The
 * "isSortedByAttribute" checkbox controls whether a tree selection field for the sort attribute is
 * visible. A listener registered in the constructor keeps that field in step with the checkbox.
 * The relation list uses its own model, which rejects a relation from an attribute to itself and
 * duplicate relations. Its attribute cell editor receives an IDECirclePredicate built with
 * AttributeCircleNode, whose descendants follow each attribute's relations. activate and
 * deactivate are forwarded to the tree selection field, and subclasses can override the protected
 * label getters to change the checkbox texts.
 */
package com.calnolio.common.ide.sections.datamodel.olap.dimension;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NodeLocation;
import com.calnolio.common.ide.action.CompoundAction;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.datamodel.olap.dimension.AttributeNode;
import com.calnolio.common.ide.nodes.datamodel.olap.dimension.AttributeRelationshipContainer;
import com.calnolio.common.ide.nodes.datamodel.olap.dimension.TableColumnContainer;
import com.calnolio.common.ide.nodes.util.AbstractIDECircleNode;
import com.calnolio.common.ide.nodes.util.IDECirclePredicate;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.common.ide.util.IDEPredicates;
import com.calnolio.common.ide.widgets.IDENodeReferenceCellEditor;
import com.calnolio.common.ide.widgets.IDETreeSelectionField;
import com.calnolio.common.ide.widgets.listeditormodel.AbstractIDEListEditorModel;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.util.circle.CircleNode;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.field.datafield.DataFieldCellFormatFactory;
import com.calnolio.lisa.widgets.field.datafield.DataFieldUtil;
import com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.Column;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Name;
import ln.base_util.IteratorUtil.ReverseIterator;

import org.jetbrains.annotations.NotNull;

import static com.calnolio.lisa.widgets.layout.FormAlignment.HORIZONTAL_FILL;
import static com.calnolio.lisa.widgets.layout.FormAlignment.NORTHWEST;
import static com.calnolio.lisa.widgets.layout.FormAlignment.WEST;
import static com.calnolio.lisa.widgets.layout.FormLayout.createEmbeddedDefault;
import static com.calnolio.lisa.widgets.table.LNTableCellType.createUnique;
import static com.calnolio.lisa.widgets.util.LNSwingUtilities.invokeLater;
import static ln.base_data.i18n.UIText.DE;

/**
 * The tab showing the attribute configuration.
 */
public class AttributeConfigurationTab extends AbstractIDEDetailPanelTab {

    /**
     * The meta info describing this tab.
     */
    public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = AttributeConfigurationTab::new;

    /**
     * Field to set the attribute sorting for this attribute.
     */
    private final IDETreeSelectionField sortAttributeField;

    /**
     * Creates a new instance of this class.
     *
     * @param ideContext   The IDEContext to use.
     * @param sectionModel The section model to base on.
     */
    public AttributeConfigurationTab(IDEContext ideContext, IDEDPSectionModel sectionModel) {
        super(ideContext, sectionModel, DE("Konfiguration"));

        // The section model's current node must be an AttributeNode, or this cast throws. The tree
        // field offers ATTRIBUTE nodes under that node's dimension at NodeLocation.STRUCTURE,
        // passes the current node to IDEPredicates.filterNode, and binds its choice to
        // "sortAttribute".
        AttributeNode node = (AttributeNode) sectionModel.getCurrentNode();
        sortAttributeField = new IDETreeSelectionField(node.getDimensionNode(), sectionModel, "sortAttribute",
                NodeClassType.ATTRIBUTE,
                DE("Bitte wählen Sie ein gültiges Attribut!"),
                IDEPredicates.filterNode(node),
                NodeLocation.STRUCTURE
        );
        // registerAndExecute runs the listener once at once, so the field's initial visibility
        // matches the stored flag, and then again on each change. The flag is read back from the
        // model rather than from the event, and the cast to Bool means the property must hold a
        // Bool.
        sectionModel.registerAndExecutePropertyChangeListener("isSortedByAttribute", event ->
                sortAttributeField.setVisible(((Bool) sectionModel.get("isSortedByAttribute")).isTrue())
        );
        // Must run after sortAttributeField is assigned, because buildRows places
        // this.sortAttributeField into the layout and matches a checkbox's height to it.
        buildRows(ideContext, sectionModel);
    }

    @Override
    public void activate() {
        // Only the tree selection field takes part in activation; the visibility listener stays
        // registered on the section model from construction onward.
        sortAttributeField.activate();
    }

    @Override
    public void deactivate() {
        sortAttributeField.deactivate();
    }

    /**
     * Returns the label for the "sort by attribute" field.
     *
     * @return Label for the field.
     */
    @NotNull
    protected Data getSortLabel() {
        // Each label getter is called once from buildRows during construction, so an override
        // changes the text shown on the matching checkbox.
        return DE("Attribute sortieren");
    }

    /**
     * Returns the label for the "hierarchy active" field.
     *
     * @return Label for the field.
     */
    @NotNull
    protected Data getHierarchyActiveLabel() {
        return DE("Attributhierarchie ist aktiviert");
    }

    /**
     * Returns the label for the "hierarchy visible" field.
     *
     * @return Label for the field.
     */
    @NotNull
    protected Data getHierarchyVisibleLabel() {
        return DE("Attribut ist als Hierarchie sichtbar");
    }

    /**
     * Returns the label for the "attribute aggregatable" field.
     *
     * @return Label for the field.
     */
    @NotNull
    protected Data getAttributeAggregatableLabel() {
        return DE("Attribut ist aggregierbar");
    }

    /**
     * The three list rows come first, top-aligned with their labels, and the checkbox panel is
     * added last as an unlabeled row.
     */
    private void buildRows(IDEContext ideContext, IDEDPSectionModel sectionModel) {
        addRow(DE("Schlüssel:"), createColumnPanel(ideContext, sectionModel, "keyColumns"), NORTHWEST);

        addRow(DE("Name (optional):"), createReadOnlyColumnPanel(ideContext, sectionModel, "nameColumn"), NORTHWEST);
        addRow(DE("Beziehungen:"), createRelationsPanel(ideContext, sectionModel, "attributeRelations"), NORTHWEST);

        InnerFormPanel panel = new InnerFormPanel();
        FormLayout fieldsLayout = createEmbeddedDefault(panel);

        // This local checkbox shadows the tree field of the same name. Toggling it writes
        // "isSortedByAttribute", which the constructor's listener turns into showing or hiding
        // this.sortAttributeField.
        PanelDataField sortAttributeField = new PanelDataField(getIDEContext());
        BoolCheckBoxRenderingHint.setLabelText(sortAttributeField, getSortLabel());
        sortAttributeField.setModelAndKey(sectionModel, "isSortedByAttribute");
        // The height match is queued with invokeLater instead of running at once, so it happens
        // after the current construction code has finished.
        invokeLater(() -> sortAttributeField.setMinimumHeightLike(this.sortAttributeField));

        PanelDataField hierarchyActiveField = new PanelDataField(getIDEContext());
        BoolCheckBoxRenderingHint.setLabelText(hierarchyActiveField, getHierarchyActiveLabel());
        hierarchyActiveField.setModelAndKey(sectionModel, "hierarchyEnabled");

        PanelDataField hierarchyVisible = new PanelDataField(getIDEContext());
        BoolCheckBoxRenderingHint.setLabelText(hierarchyVisible, getHierarchyVisibleLabel());
        hierarchyVisible.setModelAndKey(sectionModel, "hierarchyVisible");

        PanelDataField attributeAggregatable = new PanelDataField(getIDEContext());
        BoolCheckBoxRenderingHint.setLabelText(attributeAggregatable, getAttributeAggregatableLabel());
        attributeAggregatable.setModelAndKey(sectionModel, "aggregatable");

        // Row 0 holds the sort checkbox in column 0 and the tree field beside it in column 1. Rows
        // 1 to 3 each hold one checkbox spanning both columns (width 2, height 1).
        fieldsLayout.add(0, 0, sortAttributeField);
        fieldsLayout.add(1, 0, this.sortAttributeField);
        fieldsLayout.add(0, 1, 2, 1, hierarchyActiveField);
        fieldsLayout.add(0, 2, 2, 1, hierarchyVisible);
        fieldsLayout.add(0, 3, 2, 1, attributeAggregatable);

        addRow(panel, WEST);
    }

    /**
     * An editable list of table column containers bound to the given list property, stretched
     * horizontally to fill the spare width.
     */
    private InnerFormPanel createColumnPanel(IDEContext ideContext, IDEDPSectionModel sectionModel, String listPropertyName) {
        ListEditor listEditor = new ListEditor();
        TableColumnContainerListEditorModel model =
                new TableColumnContainerListEditorModel((AttributeNode) sectionModel.getCurrentNode(),
                        ideContext, sectionModel, listPropertyName);
        listEditor.setModel(model);

        InnerFormPanel panel = new InnerFormPanel();
        FormLayout fl = FormLayout.createEmbeddedDefault(panel);
        fl.add(0, 0, listEditor, HORIZONTAL_FILL);
        fl.addColumnToFillIfSpaceAvailable(listEditor);

        return panel;
    }

    /**
     * A non-editable variant: add, remove and move are switched off in the editor, and any removal
     * that still reaches the model is turned into a reset of the row.
     */
    private InnerFormPanel createReadOnlyColumnPanel(IDEContext ideContext, IDEDPSectionModel sectionModel, String listPropertyName) {
        ListEditor listEditor = new ListEditor();
        TableColumnContainerListEditorModel model =
                new TableColumnContainerListEditorModel((AttributeNode) sectionModel.getCurrentNode(),
                        ideContext, sectionModel, listPropertyName) {
                    @Override
                    public void removeRows(List<Integer> rows) {
                        CompoundAction compoundAction = new CompoundAction();
                        // Rows are walked from last to first. Each one is replaced in place by a
                        // fresh TableColumnContainer for the current node and property, so the
                        // list keeps its length; removing row 0 of a one-entry name list leaves
                        // one new container there.
                        Iterator<Integer> i = new ReverseIterator(rows);
                        while (i.hasNext()) {
                            AttributeNode sourceNode = (AttributeNode) sectionModel.getCurrentNode();
                            compoundAction.addAction(createReplaceComplexListRowAction(
                                    sectionModel.getCurrentNode(), listPropertyName, i.next(), new TableColumnContainer(sourceNode, listPropertyName)));
                        }
                        // All replacements are collected in one CompoundAction and executed
                        // together through the action handler; fireModelChanged then makes the
                        // editor reload its rows.
                        getIDEContext().getActionHandler().executeAction(getIDEContext(), compoundAction);
                        fireModelChanged();
                    }
                };
        listEditor.setModel(model);
        listEditor.setAddAndRemoveAvailable(false);
        listEditor.setMoveAvailable(false);

        InnerFormPanel panel = new InnerFormPanel();
        FormLayout fl = FormLayout.createEmbeddedDefault(panel);
        fl.add(0, 0, listEditor, HORIZONTAL_FILL);
        fl.addColumnToFillIfSpaceAvailable(listEditor);

        return panel;
    }

    /**
     * The relations editor gets its columns and insert rules from AttributeRelationsEditorModel,
     * and the panel stretches it horizontally.
     */
    private InnerFormPanel createRelationsPanel(IDEContext context, IDEDPSectionModel sectionModel, String propertyName) {
        AttributeRelationsEditorModel model = new AttributeRelationsEditorModel(
                (AttributeNode) sectionModel.getCurrentNode(), context, sectionModel, propertyName);
        ListEditor listEditor = new ListEditor(model);

        InnerFormPanel panel = new InnerFormPanel();
        FormLayout fl = FormLayout.createEmbeddedDefault(panel);
        fl.add(0, 0, listEditor, HORIZONTAL_FILL);
        fl.addColumnToFillIfSpaceAvailable(listEditor);

        return panel;
    }

    /**
     * Model for the list editor to show and edit relations between attributes.
     */
    private static class AttributeRelationsEditorModel
            extends AbstractIDEListEditorModel<AttributeRelationshipContainer> {

        /**
         * The attribute whose relations are edited; it owns each new relation container and is the
         * reference for the self and duplicate checks.
         */
        private final AttributeNode ownerNode;

        private AttributeRelationsEditorModel(AttributeNode node, IDEContext ideContext, IDEDPSectionModel sectionModel,
                                              String listPropertyName) {
            // Column sequence 0 is the master column, so the attribute column is where a new
            // relation row starts.
            super(ideContext, sectionModel, listPropertyName, 0,
                    new RelationAttributeColumn(ideContext, sectionModel),
                    new RelationNameColumn(ideContext));
            this.ownerNode = node;
        }


        @Override
        protected AttributeRelationshipContainer createNewRowObject(int columnSeq, Object columnValue) {
            // The master column's value is cast to AttributeNode and becomes the related attribute
            // of the new container, owned by ownerNode.
            return new AttributeRelationshipContainer(ownerNode, getIDEContext().getExternalAccessManager().getNodeResolver(),
                    (AttributeNode) columnValue);
        }

        @Override
        protected AttributeRelationshipContainer createCopy(AttributeRelationshipContainer origin) {
            // Copies go through AttributeRelationshipContainer.copy with the current node
            // resolver.
            return AttributeRelationshipContainer.copy(origin, getIDEContext().getExternalAccessManager().getNodeResolver());
        }

        /**
         * Checks against the relations already stored on ownerNode. For attribute A with an
         * existing relation to B, inserting A or B returns false, while inserting an unrelated C
         * returns true.
         */
        @Override
        public boolean isMasterColumnValueInsertable(Object toInsert) {
            // prevent a relation to the attribute itself
            if (ownerNode.equals(toInsert)) {
                return false;
            }
            // prevent duplicates
            for (AttributeRelationshipContainer attributeRelationshipContainer : ownerNode.getAttributeRelations()) {
                final NodeResolver resolver = getIDEContext().getExternalAccessManager().getNodeResolver();
                final AttributeNode attribute = attributeRelationshipContainer.getAttribute(resolver);
                // A relation whose attribute doesn't resolve to a node is skipped here.
                if (attribute != null && attribute.equals(toInsert)) {
                    return false;
                }
            }
            return true;
        }

        /**
         * The empty insert row gets a new format built from the current node on each call, with
         * the same editor setup as the attribute column.
         */
        public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
            return createMasterCellFormat(getIDEContext(), getDPSectionModel());
        }

        private static LNCellFormat createMasterCellFormat(final IDEContext ideContext, IDEDPSectionModel
                sectionModel) {
            // The shared factory format is cloned first, so setting a cell editor does not change
            // the shared constant.
            LNCellFormat format = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
            final AttributeNode model = (AttributeNode) sectionModel.getCurrentNode();
            NodeResolver nodeResolver = ideContext.getExternalAccessManager().getNodeResolver();
            // The editor offers only ATTRIBUTE nodes. The current attribute, the resolver and
            // AttributeCircleNode::new are handed to IDECirclePredicate, so the predicate sees
            // each candidate through its relation chain.
            format.setCellEditor(new IDENodeReferenceCellEditor(ideContext, Collections.singletonList(NodeClassType.ATTRIBUTE),
                    new IDECirclePredicate<>(nodeResolver, model, AttributeNode.class,
                            AttributeCircleNode::new), model));
            return format;
        }

        /**
         * Column showing the attribute node.
         */
        private static class RelationAttributeColumn implements Column<AttributeRelationshipContainer> {

            private final IDEContext ideContext;

            private final LNCellFormat cellFormat;

            /**
             * createUnique gives this column its own cell type.
             */
            private final LNTableCellType cellType = createUnique();

            protected RelationAttributeColumn(IDEContext ideContext, IDEDPSectionModel sectionModel) {
                this.ideContext = ideContext;
                // Built once per column instance and returned for every row; it depends on the
                // current node at the time the model was created.
                this.cellFormat = createMasterCellFormat(ideContext, sectionModel);
            }

            @Override
            public Object getValue(AttributeRelationshipContainer rowObject, int columnSeq) {
                // Returns whatever the container resolves through the current resolver; the
                // duplicate check above allows for this being null.
                return rowObject.getAttribute(ideContext.getExternalAccessManager().getNodeResolver());
            }

            @Override
            public boolean updateRowObject(AttributeRelationshipContainer rowObject, Object columnValue, int columnSeq) {
                // Accepts an AttributeNode or null. Any other value returns false and leaves the
                // row unchanged; otherwise the result of setAttribute decides whether the update
                // counts.
                return (columnValue instanceof AttributeNode || columnValue == null) &&
                        rowObject.setAttribute((AttributeNode) columnValue, ideContext.getExternalAccessManager().getNodeResolver());
            }

            @Override
            public LNCellFormat getCellFormat(AttributeRelationshipContainer rowObject) {
                return cellFormat;
            }

            @Override
            public Data getColumnLabel(int columnSeq) {
                return DE("Attribute");
            }

            @Override
            public LNTableCellType getCellType(AttributeRelationshipContainer rowObject) {
                return cellType;
            }
        }

        /**
         * Column showing the name of the relation.
         */
        private static class RelationNameColumn implements Column<AttributeRelationshipContainer> {

            private final LNCellFormat cellFormat;

            protected RelationNameColumn(IDEContext ideContext) {
                // Cell format for plain Name values, taken from the data-field factory.
                this.cellFormat = DataFieldCellFormatFactory.getCellFormat(ideContext, Name.TYPE);
            }

            @Override
            public Object getValue(AttributeRelationshipContainer rowObject, int columnSeq) {
                return rowObject.getRelationshipName();
            }

            @Override
            public boolean updateRowObject(AttributeRelationshipContainer rowObject, Object columnValue, int columnSeq) {
                // The raw cell value is converted to a Name before it is stored, and
                // setRelationshipName's result is returned as the update result.
                return rowObject.setRelationshipName((Name) DataFieldUtil.convertToData(
                        UserDefinedDataType.valueOf(Name.TYPE), columnValue));
            }

            @Override
            public LNCellFormat getCellFormat(AttributeRelationshipContainer rowObject) {
                return cellFormat;
            }

            @Override
            public Data getColumnLabel(int columnSeq) {
                return DE("Name (optional)");
            }

            @Override
            public LNTableCellType getCellType(AttributeRelationshipContainer rowObject) {
                // The cell type comes from the same factory and Name type as the format, so both
                // describe the same kind of value.
                return DataFieldCellFormatFactory.getCellType(Name.TYPE);
            }
        }
    }

    /**
     * Circle node implementation for the attribute relation model.
     */
    private static class AttributeCircleNode extends AbstractIDECircleNode<AttributeNode> {

        /**
         * Wraps one attribute together with the resolver used to follow its relations.
         */
        protected AttributeCircleNode(NodeResolver nodeResolver, @NotNull AttributeNode node) {
            super(nodeResolver, node);
        }

        /**
         * The descendants are the related attributes, each wrapped in a new circle node, and the
         * stream iterator is consumed lazily. If A relates to B and C, A yields circle nodes for B
         * and C, and B's descendants come from B's own relations.
         */
        public Iterator<? extends CircleNode> getDescendants() {
            return innerNode.getAttributeRelations().stream()
                    .map(relation -> relation.getAttribute(nodeResolver))
                    .map(this::toCircleNode)
                    .iterator();
        }

        /**
         * Gives every wrapped node the same resolver as this one.
         */
        private AttributeCircleNode toCircleNode(AttributeNode nodeToWrap) {
            return new AttributeCircleNode(nodeResolver, nodeToWrap);
        }

    }

}
