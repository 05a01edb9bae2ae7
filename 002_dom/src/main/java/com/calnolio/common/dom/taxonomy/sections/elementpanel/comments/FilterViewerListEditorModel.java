/*
 * Presents a filter as label/value rows in a list editor and writes edits back to a shared
 * PanelModel. The filter is a concept or account child, an optional month period, and one element
 * for each dimension of that concept. The editing constructor builds the rows from a FieldKey and
 * derives a default month period from the span of comment timestamps stored for that key. It also
 * installs tree-selection and period-chooser cell editors, while the locked constructor builds
 * rows from a concept and UUID list with no period row and no editors. Each non-period edit
 * rebuilds the FieldKey from the rows and sets the "fieldKey" property, and a period edit sets
 * "period"; both fire a property change and a model change. Cell formats are looked up by row
 * label, so a row and its format must be created with equal label Data.
 */
package com.calnolio.common.dom.taxonomy.sections.elementpanel.comments;

import com.calnolio.common.dom.base.detailpanel.DOMTreeTableModel;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElementInterface;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCommentManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors.FilterDOMTreeTableModel;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.additionalchildren.AccountChildKey;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.additionalchildren.AdditionalChildrenNode;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.time.LisaTimeLegacyUtil;
import com.calnolio.lisa.time.MonthRange;
import com.calnolio.lisa.time.PeriodFactory;
import com.calnolio.lisa.widgets.combobox.DefaultPopupSizeController;
import com.calnolio.lisa.widgets.combobox.DefaultTreeSelectionFieldModel;
import com.calnolio.lisa.widgets.combobox.TreeSelectionField;
import com.calnolio.lisa.widgets.listeditor.AbstractListEditorModel;
import com.calnolio.lisa.widgets.periodrangechooser.PeriodRangeChooserCellEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.treetable.NodeFormatModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.base_data.time.interval.MonthInterval;
import ln.base_data.time.interval.UTC_Interval;
import ln.base_data.time.point.Date;
import ln.base_data.time.point.Month;
import ln.base_data.time.point.TimeOfDay;
import ln.base_data.time.point.UTC;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Rows can be edited but never added or removed. Their order is fixed by loadRows: the concept row
 * first, then the period row when shown, then the dimension rows in the concept's dimension order.
 */
public final class FilterViewerListEditorModel extends AbstractListEditorModel<FilterViewerListEditorModel.Row>
{
    /**
     * Label of the first row. It is also the key of that row's cell format and the value
     * updateFieldKey compares against to find the concept row.
     */
    private static final UIText positionFieldAccountText = UIText.DE("Position/Feld/Konto");
    /**
     * Label of the period row and key of its cell format, which resetPeriod fetches to swap in a
     * new editor.
     */
    private static final UIText periodText = UIText.DE("Zeitraum");

    /**
     * A row of the list editor: its label, its value and whether it represents a dimension.
     */
    static final class Row
    {
        private final Data data;
        /**
         * Holds a ConceptElement or AdditionalChildrenNode in the first row, a MonthInterval in
         * the period row, or a DimensionElementElementInterface in dimension rows; setValue
         * replaces it with whatever the editor returns.
         */
        private Object value;
        /**
         * Only rows with this flag contribute a UUID to the rebuilt FieldKey, which keeps the
         * period row out of the dimension list.
         */
        private final boolean dimensionRow;

        private Row(Data data, Object value, boolean dimensionRow)
        {
            this.data = data;
            this.value = value;
            this.dimensionRow = dimensionRow;
        }

        private Data getData()
        {
            return this.data;
        }

        private Object getValue()
        {
            return this.value;
        }

        private void setValue(Object value)
        {
            this.value = value;
        }

        private boolean isDimensionRow()
        {
            return this.dimensionRow;
        }
    }

    private final List<Row> rows = new ArrayList<Row>();
    private InstanceDocumentValueManager documentValueManager;
    /**
     * The key the rows describe. It is replaced by updateFieldKey after every non-period edit and
     * also scopes the comment lookup in getCommentKeys.
     */
    private FieldKey fieldKey;
    private PanelModel panelModel;
    /**
     * Month span of stored comments. It seeds the period row and the period editor's initial
     * range, and isDefaultPeriod and resetPeriod recompute it.
     */
    private MonthInterval period;
    /**
     * Read by loadRows, so it must be set before rows are loaded; when false, dimension rows start
     * at index 1 instead of 2.
     */
    private boolean showPeriodRow;
    /**
     * Keyed by row label, so a label without an entry yields a null format from getCellFormat;
     * every dimension row in the locked constructor is such a label. Two dimensions with equal
     * names share one key, and the later format replaces the earlier one.
     */
    private final Map<Data, LNCellFormat> cellFormats = new HashMap<Data, LNCellFormat>();

    /**
     * Editing constructor; the panel model is required because every setValue call writes into it.
     */
    public FilterViewerListEditorModel(final PanelModel panelModel,
            InstanceDocumentValueManager documentValueManager, FieldKey fieldKey)
    {
        super(0);
        this.panelModel = panelModel;
        this.documentValueManager = documentValueManager;
        this.fieldKey = fieldKey;
        // Must follow the fieldKey assignment, since the comment lookup filters by this.fieldKey.
        // The all-time interval makes the period cover every comment of the key, or only the
        // current month if there are none.
        this.period = commentMonthInterval(UTC_Interval.valueOf(UTC.FIRST, UTC.LAST));
        this.showPeriodRow = true;

        // Fill rows
        loadRows(fieldKey, fieldKey.getDimensionKey());

        // Init cell formats
        initCellFormats(fieldKey.getConceptElement(documentValueManager.getTaxonomyCache()), false);

        // Set row label count
        setRowLabelColumnCount(1);
    }

    /**
     * Locked constructor: rows come from the given concept and dimension UUIDs, the panel model
     * stays null, and neither a period row nor cell editors are created.
     */
    public FilterViewerListEditorModel(ConceptElement conceptElement, List<UUID> dimension,
            InstanceDocumentValueManager documentValueManager)
    {
        super(0);
        // Set before loadRows, so no period row is added and the dimension rows start at index 1.
        this.showPeriodRow = false;

        this.documentValueManager = documentValueManager;

        // Set row label count
        setRowLabelColumnCount(1);

        // Fill rows
        FieldKey fieldKey = InstanceDocumentValueManager.createFieldKey(conceptElement);
        // This key only drives loadRows; this.fieldKey is not assigned, and the locked
        // initCellFormats call below does not read it.
        loadRows(fieldKey, dimension);

        // Init cell formats
        initCellFormats(conceptElement, true);
    }

    @Override
    public void insertRow(int beforeRow, Object value)
    {
        // Rows are fixed by loadRows, so inserting is refused outright.
        throw new UnsupportedOperationException("snh: New rows should be added !!!"); //$NON-NLS-1$
    }

    public boolean isRowRemovable(int row)

    {
        return false;
    }

    /**
     * The column is ignored because each row shows one value.
     */
    public Object getValue(int row, int col)
    {
        return this.rows.get(row).getValue();
    }

    /**
     * Period edits arrive as a MonthRange from the period chooser; any other value comes from a
     * tree-selection editor on the concept row or a dimension row.
     */
    public void setValue(int row, int column, @Nullable Object value)
    {
        if (value instanceof MonthRange)
        {
            MonthRange monthRange = (MonthRange) value;

            // Converts the chooser's MonthRange into the MonthInterval type that the period row
            // stores.
            MonthInterval monthInterval =
                    LisaTimeLegacyUtil.lisaMonthRangeToMonthInterval(monthRange);

            // Publishes the period as a UTC interval from the first day of the start month at
            // TimeOfDay.ZERO to the last day of the end month at TimeOfDay.LAST. For a range of
            // March to May, the end day is 31, taken from getLastDayOfMonth of May.
            this.panelModel.set("period", UTC_Interval.valueOf(UTC.valueOf(Date.valueOf(
                    monthInterval.getStart().getYear(), monthInterval.getStart().getMonth(), 1),
                    TimeOfDay.ZERO), UTC.valueOf(
                    Date.valueOf(monthInterval.getEnd().getYear(), monthInterval.getEnd().getMonth(),
                            monthInterval.getEnd().getLastDayOfMonth().getDay()), TimeOfDay.LAST)));
            // The property is set before the change is fired, so listeners reading "period" see
            // the new interval.
            this.panelModel.firePropertyChange("period");
            this.rows.get(row).setValue(monthInterval);
        }
        else
        {
            // The row takes the new value before the key is rebuilt from the rows, so the
            // published fieldKey reflects this edit.
            this.rows.get(row).setValue(value);
            updateFieldKey();
            this.panelModel.set("fieldKey", this.fieldKey);

            // Copies the first row value that is a UTC_Interval, if one exists, into the period
            // property; the loop stops at the first match.
            for (Row r : this.rows)
            {
                if (r.getValue() instanceof UTC_Interval)
                {
                    this.panelModel.set("period", r.getValue());
                    break;
                }
            }
            // Listeners are notified only about fieldKey here, even when period was also set in
            // the loop above.
            this.panelModel.firePropertyChange("fieldKey");
        }

        // Both branches end with a model change so that views of this model refresh after any
        // edit.
        fireModelChanged();

    }

    @Override
    public LNCellFormat getCellFormat(int row, int column)
    {
        // Formats are shared per row label, so the column index does not affect the result.
        Row r = this.rows.get(row);
        return this.cellFormats.get(r.getData());
    }

    @Override
    public LNCellFormat getCellFormatForMasterColumnInEmptyRow()
    {
        return LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT;
    }

    public boolean showColumnLabels()
    {
        return false;
    }

    @Override
    @NotNull
    public Text getColumnLabel(int column, int row)
    {
        return Text.NIL;
    }

    @NotNull
    public Data getRowLabel(int row, int column)
    {
        return this.rows.get(row).getData();
    }

    @Override
    protected List<Row> getList()
    {
        // Returns a read-only view, so callers of getList, including updateFieldKey, cannot add or
        // remove rows.
        return Collections.unmodifiableList(this.rows);
    }

    /**
     * Holds the interval computed at construction or by the latest isDefaultPeriod or resetPeriod
     * call; a period edit through setValue does not update it.
     */
    MonthInterval getPeriod()
    {
        return this.period;
    }

    /**
     * Rebuilds all rows from scratch. A null dimension means each dimension row shows the
     * concept's own dimension element. Otherwise the UUID list is read by position and must have
     * at least as many entries as the concept has dimensions.
     */
    private void loadRows(FieldKey fieldKey, @Nullable List<UUID> dimension)
    {

        // Reset
        this.rows.clear();

        // Create rows
        ConceptElement conceptElement = fieldKey.getConceptElement(this.documentValueManager.getTaxonomyCache());

        Taxonomy taxonomy = conceptElement.getDOMRootNode();
        // Language and label id choose which element name becomes each dimension row label;
        // initCellFormats uses the same pair so the format keys match.
        String language = taxonomy.getSelectedLanguage().getID();
        String label = taxonomy.getSelectedDOMLabel().getId();

        // Create default rows for taxonomy, period and dimension
        this.rows.add(new Row(positionFieldAccountText, fieldKey.getAccountChildFilter() != null
                ? new AdditionalChildrenNode(fieldKey.getAccountChildFilter(), conceptElement)
                        : conceptElement, false));

        // When shown, the period row is always at index 1, which resetPeriod relies on.
        if (this.showPeriodRow)
        {
            this.rows.add(new Row(periodText, this.period, false));
        }

        // Load dimension elements
        if (conceptElement.getDimensionList() != null)
        {
            // Dimension rows follow the order of the concept's dimension list, and updateFieldKey
            // collects UUIDs in this same row order.
            for (int i = 0; i < conceptElement.getDimensionList().size(); i++)
            {

                DimensionElementElementInterface dimensionElement = null;

                // Use the given dimension element or the concept's default one
                if (dimension != null)
                {
                    dimensionElement =
                            this.documentValueManager.getTaxonomyCache().getDimensionElementForUUID(dimension.get(i));
                }
                else
                {
                    dimensionElement = conceptElement.getDimensionList().get(i);
                }
                // The label is the parent dimension's name, not the element's, so it stays the
                // same when another element of that dimension is selected.
                this.rows.add(new Row(
                        Text.safeValueOf(dimensionElement.getParentDimension().getElementName(language, label)),
                        dimensionElement, true));
            }
        }
    }

    /**
     * Returns the months spanned by the timestamps of all comments stored for this.fieldKey within
     * the interval. For example, comments stamped in March and in July of one year give March to
     * July; with no comments, the current month is both start and end.
     */
    private MonthInterval commentMonthInterval(UTC_Interval utc_Interval)
    {

        // Get first date
        UTC min = null;

        // Get last date
        UTC max = null;

        // Loop over comment keys
        Iterator<InstanceDocumentCommentManager.CommentKey> nodeCommentKeyIterator =
                getCommentKeys(utc_Interval).iterator();

        // A single pass tracks the earliest and latest timestamps. The first comment seeds both
        // bounds, and each later comment can move at most one bound, since min never exceeds max.
        while (nodeCommentKeyIterator.hasNext())
        {
            InstanceDocumentCommentManager.CommentKey commentKey = nodeCommentKeyIterator.next();
            UTC currentCommentDateTime =
                    this.documentValueManager.comment().getTimeStamp(commentKey);

            // Set first date
            if (min == null)
            {
                max = currentCommentDateTime;
                min = currentCommentDateTime;
            }
            else
            {
                // Set last date
                if (currentCommentDateTime.isAfter(max))
                {
                    max = currentCommentDateTime;
                }
                else
                {
                    if (currentCommentDateTime.isBefore(min))
                    {
                        min = currentCommentDateTime;
                    }
                }
            }
        }

        // With no matching comments, the current moment is used so the result is never null.
        if (min == null)
        {
            min = UTC.now();
            max = min;
        }

        // Only year and month are kept, so days and times within the boundary months are dropped.
        return MonthInterval.valueOf(Month.valueOf(min.getYear(), min.getMonth()),
                Month.valueOf(max.getYear(), max.getMonth()));
    }

    private List<InstanceDocumentCommentManager.CommentKey> getCommentKeys(
            UTC_Interval utc_Interval)
    {
        return this.documentValueManager.comment().getCommentKeys(this.fieldKey, utc_Interval);
    }

    /**
     * Registers cell formats for the concept row and the period row in both modes. With lockEditor
     * false, it also attaches a concept tree editor, a month-range chooser and one tree editor per
     * dimension.
     */
    private void initCellFormats(final ConceptElement field, boolean lockEditor)
    {

        // Create formats
        LNCellFormat taxonomyFormat =
                LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
        LNCellFormat periodFormat =
                LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

        // Create editors and register cell formats
        Taxonomy taxonomy =
                field.getDOMRootNode();
        String language = taxonomy.getSelectedLanguage().getID();
        String label = taxonomy.getSelectedDOMLabel().getId();

        // Register default cell formats
        this.cellFormats.put(positionFieldAccountText, taxonomyFormat);
        this.cellFormats.put(periodText, periodFormat);

        // The period editor below starts at this.period, so in editing mode the period must
        // already be computed when this runs.
        if (!lockEditor)
        {

            // Set cell editor for taxonomy format
            taxonomyFormat.setCellEditor(new ConceptSelectionField(field, this.documentValueManager));

            // Set cell editor for period format
            periodFormat.setCellEditor(PeriodRangeChooserCellEditor.createForMonthSelection(
                    // Get month range from month interval
                    PeriodFactory
                            .createMonthRange(
                                    // Get start month
                                    com.calnolio.lisa.time.Month.create(this.period.getStart().getYear(),
                                            this.period.getStart().getMonth()),
                                    // Get end month
                                    com.calnolio.lisa.time.Month.create(this.period.getEnd().getYear(),
                                            this.period.getEnd().getMonth())),
                    PeriodRangeChooserCellEditor.MonthSelectMode.ALL_MONTH));

            // Create and set cell editors and register cell formats for dimensions
            if (this.fieldKey.getConceptElement(this.documentValueManager.getTaxonomyCache()).getDimensionList() != null)
            {
                // This branch reads this.fieldKey rather than the field argument, so it depends on
                // the key set by the editing constructor; its UUID list is read by position, as in
                // loadRows.
                List<UUID> dimension = this.fieldKey.getDimensionKey();
                List<DimensionElement> dimensionList =
                        this.fieldKey.getConceptElement(this.documentValueManager.getTaxonomyCache()).getDimensionList();
                for (int i = 0; i < dimensionList.size(); i++)
                {

                    DimensionElement dimensionElement = dimensionList.get(i);
                    LNCellFormat format = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
                    // Each dimension editor offers the elements of the parent dimension of the
                    // concept's default element for that position.
                    format.setCellEditor(new DimensionSelectionField(
                            dimensionElement.getParentDimension(), this.documentValueManager));

                    // Register value
                    DimensionElementElementInterface selectedValue = dimensionElement;
                    // With an explicit dimension key, the format key is taken from the selected
                    // element, which is the same element loadRows used for the row label.
                    if (dimension != null)
                    {
                        selectedValue =
                                this.documentValueManager.getTaxonomyCache().getDimensionElementForUUID(dimension.get(i));
                    }

                    // Uses the parent dimension's name of selectedValue, as loadRows does for the
                    // row label, so both produce the same Text key.
                    this.cellFormats.put(Text.safeValueOf(selectedValue.getParentDimension().getElementName(language, label)), format);
                }
            }
        }
    }

    /**
     * Rebuilds the key from the current row values only. The concept row supplies the field, plus
     * its account child key when it is an AdditionalChildrenNode; dimension rows supply UUIDs in
     * row order.
     */
    private void updateFieldKey()
    {
        // Determine key attributes
        ConceptElement field = null;
        AccountChildKey accountChildKey = null;
        List<UUID> dimension = new ArrayList<UUID>();

        // Loop over rows
        for (Row row : this.getList())
        {
            if (row.getData().equals(positionFieldAccountText)) /* Taxonomy row */
            {
                if (row.getValue() instanceof ConceptElement)
                {
                    field = (ConceptElement) row.getValue();
                    accountChildKey = null;
                }
                else
                {
                    // Any value that is not a ConceptElement is cast to AdditionalChildrenNode,
                    // the only other type the concept editor's validator lets through.
                    field = ((AdditionalChildrenNode) row.getValue()).getField();
                    accountChildKey = ((AdditionalChildrenNode) row.getValue()).getAccountChildKey();
                }
            }
            else
            /* Dimension row */
            {
                // The period row fails this test and contributes nothing to the key.
                if (row.isDimensionRow())
                {
                    DimensionElementElementInterface val = (DimensionElementElementInterface) row.getValue();
                    dimension.add(val.getUUID());
                }
            }
        }

        // Update field key
        this.fieldKey = InstanceDocumentValueManager.createFieldKey(field, accountChildKey, dimension);
    }

    /**
     * Combo-style tree picker over the concept's cube whose validator lets the user confirm only a
     * concept or an account child node.
     */
    private static final class ConceptSelectionField extends TreeSelectionField
    {
        private static final long serialVersionUID = -6208634556960398295L;

        private static final class ConceptSelectionModel extends DefaultTreeSelectionFieldModel
        {
            private ConceptSelectionModel()
            {
                // Accepts an empty selection, or one whose last path component is a ConceptElement
                // or AdditionalChildrenNode. Anything else, including a non-empty selection with
                // no tree path, throws SelectionException with the shown message.
                setSelectionValidator(tst -> {

                    // Check selected value
                    if (!tst.isEmpty())
                    {
                        if (tst.getTreePath() != null)
                        {
                            if (!(tst.getTreePath().getLastPathComponent() instanceof ConceptElement))
                            {
                                if (tst.getTreePath().getLastPathComponent() instanceof AdditionalChildrenNode)
                                {
                                    return;
                                }
                            }
                            else
                            {
                                return;
                            }
                        }

                        // Throw exception
                        throw new SelectionException(UIText.DE("Bitte wählen Sie ein Feld!"));
                    }
                });
            }

        }

        private ConceptSelectionField(ConceptElement field, InstanceDocumentValueManager documentValueManager)
        {

            // Create model
            ConceptSelectionModel model = new ConceptSelectionModel();
            // The tree starts at the field's parent cube, so any concept under it can be chosen,
            // along with the account children inserted by ConceptTreeTableModel.
            ConceptTreeTableModel treeTableModel = new ConceptTreeTableModel(field.getParentCube(), documentValueManager);
            model.add(treeTableModel, treeTableModel,
                    // Set node format model
                    new NodeFormatModel(),
                    null,
                    UIText.NIL,
                    // Set symbol
                    field.getSymbol());

            // Set model
            setTreeSelectionFieldModel(model);

            // Set popup size
            setPopupSizeController(new DefaultPopupSizeController());
        }

    }

    /**
     * Tree model over the DOM that inserts AdditionalChildrenNode entries in front of the regular
     * children of field concepts. These entries are computed once at construction, and getChild,
     * getChildCount and getIndexOfChild apply the same offset so their indices agree.
     */
    private static final class ConceptTreeTableModel extends DOMTreeTableModel
    {
        /**
         * Only concepts that have at least one account child key get an entry; a missing entry
         * means no extra children.
         */
        private final Map<ConceptElement, List<AdditionalChildrenNode>> conceptChildren =
                new HashMap<ConceptElement, List<AdditionalChildrenNode>>();

        /** The instance document value manager. */
        private final InstanceDocumentValueManager instanceDocumentValueManager;

        public ConceptTreeTableModel(AbstractDOMNode root,
                InstanceDocumentValueManager instanceDocumentValueManager)
        {
            super(root);
            this.instanceDocumentValueManager = instanceDocumentValueManager;
            indexAccountChildren(root);
        }

        /**
         * Walks the nodes returned by the root's tree iterator. For concepts whose field type is a
         * field and whose detail outline is absent or contains account information, it asks the
         * value manager for the existing account child keys.
         */
        private void indexAccountChildren(AbstractDOMNode parent)
        {
            for (Iterator<?> it = parent.getTreeIterator(); it.hasNext();)
            {
                AbstractDOMNode child = (AbstractDOMNode) it.next();
                if ((child instanceof ConceptElement) && ((ConceptElement) child).getFieldType().isField())
                {
                    if (((ConceptElement) child).getDetailOutline() == null
                            || ((ConceptElement) child).getDetailOutline().containsAccountInformation())
                    {
                        // Load additional children
                        List<AdditionalChildrenNode> additionalChildren = new ArrayList<AdditionalChildrenNode>();
                        for (AccountChildKey accountChildKey : this.instanceDocumentValueManager.read()
                                .getAccountChildKeys(InstanceDocumentValueManager.createFieldKey((ConceptElement) child)))
                        {
                            additionalChildren.add(new AdditionalChildrenNode(accountChildKey, (ConceptElement) child));
                        }

                        // If the ConceptElement fields have additional children then add them into conceptChildren
                        // Map
                        if (additionalChildren.size() > 0)
                        {
                            this.conceptChildren.put((ConceptElement) child, additionalChildren);
                        }
                    }
                }
            }
        }

        /**
         * Any node that is not a DOM node is treated as an AdditionalChildrenNode.
         */
        @Override
        public Object getParent(Object node)
        {
            if (node instanceof AbstractDOMNode)
            {
                return ((AbstractDOMNode) node).getParent();
            }
            else
            {
                return ((AdditionalChildrenNode) node).getParent();
            }

        }

        @Override
        public Object getChild(Object parent, int index)
        {
            if (parent instanceof ConceptElement)
            {
                // Determine if the element has additional children
                List<AdditionalChildrenNode> children = this.conceptChildren.get(parent);

                // Retrieve child; additional children come first
                if ((children == null) || (children.size() <= index))
                {
                    // Regular children are shifted by the number of account children. For example,
                    // with two account children, indices 0 and 1 return them, and index 3 returns
                    // regular child 1 (3 minus 2).
                    return ((ConceptElement) parent).getChildren()
                            .get(index - (children != null ? children.size() : 0));
                }
                else
                {
                    return children.get(index);
                }
            }
            else
            {
                return ((AbstractDOMNode) parent).getChildren().get(index);
            }
        }

        @Override
        public int getChildCount(Object parent)
        {
            if (parent instanceof ConceptElement)
            {
                // Determine if the element has additional children and return total number
                List<AdditionalChildrenNode> children = this.conceptChildren.get(parent);
                // The count is regular children plus account children; account children themselves
                // reach the final branch and so are leaves.
                return ((ConceptElement) parent).getChildren().size() + (children != null ? children.size() : 0);
            }
            else if (parent instanceof AbstractDOMNode)
            {
                return ((AbstractDOMNode) parent).getChildren().size();
            }
            else
            {
                return 0;
            }
        }

        @Override
        public boolean isLeaf(Object parent)
        {
            return getChildCount(parent) == 0;
        }

        @Override
        public int getIndexOfChild(Object parent, Object child)
        {
            if (parent instanceof ConceptElement)
            {
                // Account children come first, so their position in the parent's map list is
                // already their tree index.
                if (child instanceof AdditionalChildrenNode)
                {
                    // Access concept children
                    List<AdditionalChildrenNode> children = this.conceptChildren.get(parent);
                    return children.indexOf(child);
                }
                else
                // Regular children follow the additional children
                {
                    // Access child count
                    List<AdditionalChildrenNode> children = this.conceptChildren.get(parent);

                    // Access index of child
                    return ((AbstractDOMNode) parent).getChildren().indexOf(child)
                            + (children != null ? children.size() : 0);
                }
            }
            else
            // If no conceptElement return index
            {
                // Nodes other than concepts have no inserted children, so the DOM index is used
                // unchanged.
                return ((AbstractDOMNode) parent).getChildren().indexOf(child);
            }
        }

        @Override
        public int getColumnCount()
        {
            return 1;
        }

        /**
         * The node itself is the only column value, so rendering works directly on the DOM object
         * or account child.
         */
        @Override
        public Object getDataItem(Object node, int columnIndex)
        {
            return node;
        }

        @Override
        public int getColumnLabelRowCount()
        {
            return 0;
        }

        @Override
        public Object getColumnLabel(int rowIndex, int columnIndex)
        {
            return null;
        }

        /**
         * Returning false keeps the tree from being edited through this model.
         */
        @Override
        protected boolean setDataItem(Object row, int columnIndex, Object value)
        {
            return false;
        }
    }

    /**
     * Tree picker for the elements of one dimension; the value manager's hidden UUIDs for that
     * dimension are passed to FilterDOMTreeTableModel together with the dimension.
     */
    private static final class DimensionSelectionField extends TreeSelectionField
    {
        private static final long serialVersionUID = -6208634556960398295L;

        private static final class DimensionSelectionModel extends DefaultTreeSelectionFieldModel
        {
            private DimensionSelectionModel()
            {
                setSelectionValidator(tst -> {

                    // Check selected value
                    if (!tst.isEmpty())
                    {
                        if (tst.getTreePath() != null)
                        {
                            if (tst.getTreePath()
                                    .getLastPathComponent() instanceof DimensionElementElementInterface)
                            {
                                return;
                            }
                        }

                        // Throw exception
                        throw new SelectionException(UIText.DE("Bitte wählen Sie ein Auswahlelement!"));
                    }
                });
            }

        }

        private DimensionSelectionField(DimensionElement dimension,
                InstanceDocumentValueManager documentValueManager)
        {

            // Create model
            DefaultTreeSelectionFieldModel model = new DefaultTreeSelectionFieldModel();
            FilterDOMTreeTableModel treeTableModel = new FilterDOMTreeTableModel(dimension,
                    documentValueManager.getHiddenUUIDs(dimension));
            model.add(treeTableModel, treeTableModel,
                    // Set node format model
                    new NodeFormatModel(),
                    null,
                    UIText.NIL,
                    // Set symbol
                    dimension.getSymbol());

            // Set model
            setTreeSelectionFieldModel(model);

            // Set popup size
            setPopupSizeController(new DefaultPopupSizeController());
        }

    }

    /**
     * Recomputes this.period from the panel's current "period" value, which is cast to
     * UTC_Interval, and compares it with the all-time comment span. Both sides are reduced to
     * comment months, so any selection that still contains every comment of the key yields true.
     */
    boolean isDefaultPeriod()
    {
        // Retrieve new period selection interval
        this.period = commentMonthInterval((UTC_Interval) this.panelModel.getValue("period"));

        // Retrieve default period interval
        MonthInterval defaultPeriod = commentMonthInterval(UTC_Interval.valueOf(UTC.FIRST, UTC.LAST));

        // Return result
        return Util.equals(this.period, defaultPeriod);
    }

    /**
     * Restores the all-time comment span and installs a new period chooser with that range. It
     * then calls setValue on row 1, the period row from loadRows, which stores the range in the
     * row and publishes it to the panel model.
     */
    void resetPeriod()
    {
        this.period = commentMonthInterval(UTC_Interval.valueOf(UTC.FIRST, UTC.LAST));

        // Set value for cell editor
        MonthRange monthRange =
                PeriodFactory.createMonthRange(
                        // Get start month
                        com.calnolio.lisa.time.Month.create(this.period.getStart().getYear(),
                                this.period.getStart().getMonth()),
                        // Get end month
                        com.calnolio.lisa.time.Month.create(this.period.getEnd().getYear(),
                                this.period.getEnd().getMonth()));

        // Set cell editor with new default period range
        PeriodRangeChooserCellEditor periodEditor = PeriodRangeChooserCellEditor
                .createForMonthSelection(monthRange, PeriodRangeChooserCellEditor.MonthSelectMode.ALL_MONTH);
        // A fresh editor replaces the old one, because an editor's range is fixed when it is
        // created.
        this.cellFormats.get(periodText).setCellEditor(periodEditor);

        // Set value
        setValue(1, 1, monthRange);
    }
}
