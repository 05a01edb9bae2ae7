/*
 * Models a table display element whose child nodes are table columns and column folders, and which
 * keeps two settings of its own: whether a sum row is shown and the UUID of a fixed column. The
 * settings are loaded from and written to XML attributes, and a paste import rebinds the fixed
 * column to the matching pasted column. The nested edit controller maps property keys to small
 * singleton operations, each of which reads or writes the element through its private setters, and
 * those setters call nodeChanged only when a value actually differs. Column lists are rebuilt from
 * the tree iterator on every call rather than cached.
 */
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.dashboard.elements.AbstractDashboardBuilder;
import com.calnolio.common.dom.dashboard.elements.UIElement;
import com.calnolio.common.dom.dashboard.sections.TableElementDPSection;
import com.calnolio.common.dom.dashboard.sections.uiconfiguration.UIConfigurationPanelConfig;
import com.calnolio.common.dom.taxonomy.elements.dashboardBuilder.TableBuilder;
import com.calnolio.common.dom.taxonomy.elements.enums.ColumnType;
import com.calnolio.common.dom.taxonomy.elements.table.FormulaColumnContainer;
import com.calnolio.common.dom.taxonomy.elements.table.TableColumnElement;
import com.calnolio.common.dom.taxonomy.elements.table.TableColumnFolderElement;
import com.calnolio.common.dom.uniqueidentifier.NamespaceHolder;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.useraction.UserActionList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_util.IteratorUtil;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TableElement extends AbstractFieldGroupHolderElement implements NamespaceHolder {

    private static final long serialVersionUID = -4649960698757328179L;

    /**
     * Shared configuration used when the UI offers to create a new table node; it carries the same
     * type name and symbol that getTypeName and getSymbol return.
     */
    public static final DOMUserActions.NewNodeConfiguration NEW_NODE_CONFIG = new DOMUserActions.NewNodeConfiguration<>(TableElement.class,
            UIText.DE("Tabelle (DE:Darstellung)"), Symbol.TABLE_16);

    /**
     * One controller per element, created with the element and handed out unchanged by
     * createEditController on every call.
     */
    private final DOMEditController editController = new EditController(this);

    /**
     * Defaults to false, which is also the default used when the XML attribute is absent on
     * import.
     */
    private boolean sumRowShown = false;
    /**
     * Null means no column is fixed; childRemoved resets it to null when the fixed column is
     * removed.
     */
    @Nullable
    private UUID columnFixationUuid = null;

    public TableElement() {
        super();
    }

    public TableElement(DOMImportExportHandler importExportHandler, LNElement importElement) {
        super(importExportHandler, importElement);
        // The finalizer runs at the end of the import, after loadXmlAttributes below has set
        // columnFixationUuid. On a paste the stored UUID still names the copied source column. The
        // code looks it up in the new root, takes its position among its own table's columns, and
        // adopts the UUID of the column at the same position here. For example, if the source's
        // third column was fixed (index 2), this table's third column becomes fixed.
        importExportHandler.addImportFinalizer((importType, newRoot) -> {
            if (importType == DOMImportExportHandler.ImportType.PasteAfterCopy) {
                // we use cloned columns with unique ids => update uuid fixation
                if (columnFixationUuid != null) {
                    TableColumnElement oldFixedColumn = (TableColumnElement) newRoot.findNode(columnFixationUuid);
                    if (oldFixedColumn != null) {
                        // The cast requires the fixed column to be a direct child of a
                        // TableElement.
                        TableElement previousTable = (TableElement) oldFixedColumn.getParent();
                        assert previousTable != null;
                        // find index of matching column in current table and use uuid of that column
                        int fixedColumnIndex = previousTable.getTableColumnElementList().indexOf(oldFixedColumn);
                        columnFixationUuid = getTableColumnElementList().get(fixedColumnIndex).getUUID();
                    }
                }
            }
        });
        loadXmlAttributes(importExportHandler, importElement);
    }

    @Override
    public void fillStatistics(Map<String, Integer> statMap) {
        super.fillStatistics(statMap);
        // Adds 1 to any existing count, or starts it at 1 when the key is missing.
        statMap.merge("tableCount", 1, Integer::sum);
    }

    @NotNull
    @Override
    public UIText getTypeName() {
        return UIText.DE("Tabelle (DE:Darstellung)");
    }

    @NotNull
    @Override
    public Symbol getSymbol() {
        return Symbol.TABLE_16;
    }

    @Override
    public DOMDPSection createDOMDPSection(DOMUIContext uiContext,
            DOMDPSectionModel domdpSectionMenuModel,
            boolean tabbed, DOMGUIController.Mode mode,
            DOMGUIController.Options... options) {
        return new TableElementDPSection(uiContext, domdpSectionMenuModel, createUIConfigurationPanelConfig(),
                HelpID.create("ReportBookDesigner.Table"), mode, ColumnType.getColumnTypes(), options);
    }

    @NotNull
    @Override
    public UIConfigurationPanelConfig createUIConfigurationPanelConfig() {
    	// Table elements hide the text option and show the component state option in the UI
    	// configuration panel.
    	return new UIConfigurationPanelConfig().showText(false).showComponentState(true);
    }

    /**
     * Builds a new list on each call, in tree-iterator order, keeping only TableColumnElement
     * nodes so folders and other nodes are left out.
     */
    public List<TableColumnElement> getTableColumnElementList() {
        List<TableColumnElement> result = new ArrayList<>();
        Iterator<AbstractDOMNode> it = getTreeIterator();
        while (it.hasNext()) {
            AbstractDOMNode node = it.next();
            if (node instanceof TableColumnElement) {
                result.add((TableColumnElement) node);
            }
    }
        return result;
    }

    @Override
    public UIElement.TitleType getDefaultCaptionType() {
        return UIElement.TitleType.ElementName;
    }

    @Override
    public DOMEditController createEditController() {
        return editController;
    }

    /**
     * Subscribes this table to every column node in its tree, so a change to any column reaches
     * subjectChanged.
     */
    @Override
    public void register(Set<DOMNodeListener.Subject> subjects) {
        super.register(subjects);
        Iterator<AbstractDOMNode> it = getTreeIterator();
        while (it.hasNext()) {
            AbstractDOMNode node = it.next();
            if (node instanceof TableColumnElement) {
                subjects.add(node);
            }
        }
    }

    @Override
    public void subjectChanged(DOMExecutionContext context, DOMNodeListener.Subject subject) {
        super.subjectChanged(context, subject);
        // A change in any registered column is reported as a change of the table itself.
        nodeChanged(context);
    }

    @Override
    protected void childRemoved(DOMExecutionContext context, AbstractDOMNode child, int oldIndex) {
        super.childRemoved(context, child, oldIndex);
        // Clears the fixation when the removed child is the fixed column, so the element never
        // keeps a UUID for a column that is gone. Only the removed child itself is compared.
        if (child.getUUID().equals(getColumnUuidFixation())) {
            this.columnFixationUuid = null;
        }
    }

    @Override
    protected void childAdded(DOMExecutionContext context, AbstractDOMNode child) {
        super.childAdded(context, child);
        // After any child is added, every formula column in the tree has its formula container
        // rebound to this table. For formula columns the code relies on the column container being
        // a FormulaColumnContainer.
        Iterator<AbstractDOMNode> it = getTreeIterator();
        while (it.hasNext()) {
            AbstractDOMNode node = it.next();
            if (node instanceof TableColumnElement && ((TableColumnElement) node).isFormula()) {
                ((FormulaColumnContainer) ((TableColumnElement) node).getColumnContainer()).getFormulaContainer()
                        .updateVariableDelegatesForDifferentParentTable(this);
            }
        }
    }

    /**
     * The caller must make sure a matching column exists. With assertions disabled and no match,
     * Optional.get throws NoSuchElementException.
     */
    public TableColumnElement findColumn(final Predicate<TableColumnElement> predicate) {
        Optional<TableColumnElement> searchElement = getTableColumnElementList().stream().filter(predicate).findFirst();
        assert searchElement.isPresent(); // assume, that searched element is always present
        return searchElement.get();
    }

    /**
     * Iterate over all {@link TableColumnElement TableColumnElements} of the tree, skipping all other nodes
     * such as {@link TableColumnFolderElement TableColumnFolderElements}.
     */
    public Iterator<TableColumnElement> getColumnIterator() {
        return new IteratorUtil.TypeFilterIterator<TableColumnElement, AbstractDOMNode>(getTreeIterator()) {
            @Override
            public TableColumnElement filter(AbstractDOMNode element) {
                return (element instanceof TableColumnElement) ? (TableColumnElement) element : null;
            }
        };
    }

    @Override
    public void validateNode(List<Data> messages) {
        super.validateNode(messages);

        // Only the first column is checked for being calculated. Column validation stops at the
        // first column that reports any message, and that column adds a single summary message
        // instead of its own. Example: columns [formula, invalid input, invalid input] produce two
        // messages, the first-position error and one summary.
        Iterator<TableColumnElement> it = getColumnIterator();
        int index = 0;
        while (it.hasNext()) {
            TableColumnElement columnElement = it.next();
            if (index == 0 && columnElement.isCalculated()) {
                messages.add(UIText.DE("Spalten vom Typ 'Formel' und 'Summe' dürfen nicht an erster Stelle stehen!"));
            }
            // The column's own messages go into a scratch list and are only used to detect
            // failure.
            List<Data> columnElementMessages = new ArrayList<>();
            columnElement.validateNode(columnElementMessages);
            if (!columnElementMessages.isEmpty()) {
                messages.add(UIText.DE("Mindestens eine Spalte der Tabelle ist fehlerhaft!"));
                break;
            }
            index++;
        }
    }

    @Override
    protected void doKill(DOMExecutionContext context) {}

    @Override
    protected AbstractDashboardBuilder createDashboardBuilder() {
        return new TableBuilder(this);
    }

    @Override
    protected void doFillXMLElement(LNElement element) {
        super.doFillXMLElement(element);
        // showSumRow is always written, while columnUuidFixation is written only when set;
        // loadXmlAttributes reads these back with defaults false and null.
        element.setAttribute("showSumRow", XMLUtil.toString(sumRowShown));
        if (columnFixationUuid != null) {
            element.setAttribute("columnUuidFixation", XMLUtil.toString(columnFixationUuid));
        }
    }

    private void loadXmlAttributes(DOMImportExportHandler importExportHandler, LNElement importElement) {
        sumRowShown = XMLUtil.getBoolean(importElement, "showSumRow", false);
        columnFixationUuid = XMLUtil.getUUIDOrNull(importElement, "columnUuidFixation");
    }

    /**
     * Passing a null value fails when it is unboxed in the comparison. nodeChanged fires only when
     * the value really changes, which avoids redundant change events.
     */
    private void setShowSumRow(DOMUIContext uiContext, Boolean newShowSumRow) {
        if (newShowSumRow.booleanValue() != sumRowShown) {
            sumRowShown = newShowSumRow;
            nodeChanged(uiContext);
        }
    }

    public boolean isShowSumRow() {
        return sumRowShown;
    }

    @Override
    public String getHttpStructureIOName() {
        return "Table";
    }

    /**
     * Same change-only notification as setShowSumRow; a null UUID clears the fixation.
     */
    private void setColumnUuidFixation(UUID columnUuid, DOMExecutionContext context) {
        if (!Util.equals(this.columnFixationUuid, columnUuid)) {
            this.columnFixationUuid = columnUuid;
            nodeChanged(context);
        }
    }

    @Nullable
    public UUID getColumnUuidFixation() {
        return columnFixationUuid;
    }

    /**
     * Connects UI property keys to the operations below, and defines which child types and
     * new-node actions the table offers.
     */
    public static class EditController
            extends AbstractTaxonomyDashboardComponentElement.AbstractTaxonomyDashboardEditController<TableElement> {

        private static final long serialVersionUID = -4634943253529678074L;

        public static final String ROW_LIST_KEY = "rowListKey";
        public static final String SHOW_SUM_ROW = "showSumRow";
        public static final String COLUMN_FIXATION = "keyColumnFixation";

        /**
         * Each key must match the key that the registered operation returns from setValue, since
         * that returned list names the changed properties. The field group and
         * individual-configurable keys are plain literals rather than constants.
         */
        protected EditController(TableElement element) {
            super(element);

            registerEditControllerOperation(ROW_LIST_KEY, RowListOperation.INSTANCE);
            registerEditControllerOperation(SHOW_SUM_ROW, ShowSumRowOperation.INSTANCE);
            registerEditControllerOperation("fieldGroupElement", FieldGroupOperation.INSTANCE);
            registerEditControllerOperation("isIndividualConfigurable", IndividualConfigurableOperation.INSTANCE);
            registerEditControllerOperation(COLUMN_FIXATION, ColumnFixationOperation.INSTANCE);
        }

        @Override
        protected UserActionList getNewNodeUserActionList(final TableElement currentElement,
                final DOMExplorerDetailSection detailSection) {

            TableColumnElement.ColumnElementNodeConfiguration inputColumnType = new TableColumnElement.ColumnElementNodeConfiguration(UIText.DE("Eingabespalte"),
                    ColumnType.INPUT_COLUMN.getSymbol(), ColumnType.INPUT_COLUMN);

            TableColumnElement.ColumnElementNodeConfiguration sumColumnType = new TableColumnElement.ColumnElementNodeConfiguration(UIText.DE("Summenspalte"),
                    ColumnType.SUM_COLUMN.getSymbol(), ColumnType.SUM_COLUMN);

            TableColumnElement.ColumnElementNodeConfiguration formulaColumnType = new TableColumnElement.ColumnElementNodeConfiguration(UIText.DE("Formel"),
                    ColumnType.FORMULA_COLUMN.getSymbol(), ColumnType.FORMULA_COLUMN);

            // Offers a new column folder plus one new column of each of the three column types,
            // each made with a ColumnElementNodeConfiguration carrying its label, symbol and
            // ColumnType.
            return new DOMUserActions.NewNodeUserActionList(detailSection, currentElement, TableColumnFolderElement.NEW_NODE_CONFIG,
                    inputColumnType, sumColumnType, formulaColumnType);
        }

        @Override
        protected List<Class<? extends AbstractDOMNode>> getClassList() {
            // Child node classes the controller works with for this element: columns and column
            // folders.
            List<Class<? extends AbstractDOMNode>> classList = new ArrayList<>();

            classList.add(TableColumnElement.class);
            classList.add(TableColumnFolderElement.class);

            return classList;
        }
    }

    /**
     * Exposes the live column list under ROW_LIST_KEY. getValue rebuilds it from the tree on every
     * read.
     */
    private static class RowListOperation
            extends AbstractDOMEditController.AbstractForcedPropertyEditControllerOperation<TableElement, List<TableColumnElement>> {

        private static final long serialVersionUID = 4569833558590979001L;

        private static final RowListOperation INSTANCE = new RowListOperation();

        private RowListOperation() {
            super();
        }

        @Override
        protected List<String> setValue(DOMUIContext context, TableElement element,
                List<TableColumnElement> rowList) {
            // the column list itself is not stored; only notify about the change
            element.nodeChanged(context);

            // Reports ROW_LIST_KEY as changed even though the element holds no state for it.
            return Arrays.asList(EditController.ROW_LIST_KEY);
        }

        @Override
        protected List<TableColumnElement> getValue(final DOMUIContext context, final TableElement element) {
            return element.getTableColumnElementList();
        }
    }

    private static class ShowSumRowOperation extends AbstractDOMEditController.AbstractEditControllerOperation<TableElement, Boolean> {

        static final AbstractDOMEditController.EditControllerOperation INSTANCE = new ShowSumRowOperation();

        private ShowSumRowOperation() {
            super();
        }

        @Override
        protected List<String> setValue(DOMUIContext context, final TableElement element, Boolean show) {
            element.setShowSumRow(context, show);
            return Collections.singletonList(EditController.SHOW_SUM_ROW);
        }

        @Override
        protected Boolean getValue(DOMUIContext context, TableElement element) {
            return element.isShowSumRow();
        }
    }

    private static class ColumnFixationOperation
            extends AbstractDOMEditController.AbstractEditControllerOperation<TableElement, AbstractDOMNode> {

        static final AbstractDOMEditController.EditControllerOperation INSTANCE = new ColumnFixationOperation();

        private ColumnFixationOperation() {
            super();
        }

        /**
         * A null node clears the fixation; any other node's UUID becomes the fixed column.
         */
        @Override
        protected List<String> setValue(DOMUIContext context, final TableElement element, AbstractDOMNode fixedColumn) {
            UUID columnUuid = null;
            if (fixedColumn != null) {
                columnUuid = fixedColumn.getUUID();
            }
            element.setColumnUuidFixation(columnUuid, context);
            return Collections.singletonList(EditController.COLUMN_FIXATION);
        }

        @Override
        protected AbstractDOMNode getValue(DOMUIContext context, TableElement element) {
            // Only direct children are searched. It returns null when no fixation is set or no
            // child's element ID matches the stored UUID.
            if (element.getColumnUuidFixation() != null) {
                for (AbstractDOMNode child : element.getChildren()) {
                    if (child.getElementID().equals(element.getColumnUuidFixation())) {
                        return child;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Delegates to the inherited field group accessors; the setter's returned list of changed keys
     * is passed straight back to the controller.
     */
    private static class FieldGroupOperation
            extends AbstractDOMEditController.AbstractEditControllerOperation<TableElement, FieldGroupElement> {

        private static final long serialVersionUID = -1151278751745499664L;

        @Override
        protected List<String> setValue(DOMUIContext context, TableElement element, FieldGroupElement fieldGroupElement) {
            return element.setFieldGroup(context, fieldGroupElement);
        }

        @Override
        protected FieldGroupElement getValue(DOMUIContext context, TableElement element) {
            return element.getFieldGroup();
        }

        private static final FieldGroupOperation INSTANCE = new FieldGroupOperation();

    }

    /**
     * Delegates to the inherited individual-configurable flag, returning the setter's list of
     * changed keys unchanged.
     */
    private static class IndividualConfigurableOperation
            extends AbstractDOMEditController.AbstractEditControllerOperation<TableElement, Boolean> {

        private static final long serialVersionUID = 5514454269648271863L;

        @Override
        protected List<String> setValue(DOMUIContext context, TableElement element, Boolean isIndividualEditable) {
            return element.setIsIndividualConfigurable(context, isIndividualEditable);
        }

        private static final IndividualConfigurableOperation INSTANCE = new IndividualConfigurableOperation();

        @Override
        protected Boolean getValue(DOMUIContext context, TableElement element) {
            return element.isIndividualConfigurable();
        }

    }
}
