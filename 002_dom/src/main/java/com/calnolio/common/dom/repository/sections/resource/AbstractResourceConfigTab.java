/*
 * Builds the "Konfiguration" tab of a resource's detail panel as a scrollable form, and subclasses
 * fill it by calling the protected init methods in the order the rows should appear. Each row
 * helper appends to or reuses the row tracked in currentRow, so call order decides placement.
 * Every widget is bound to a key of the shared DOMDPSectionModel, and property-change listeners on
 * those keys keep field visibility, the checkboxes and the "Gehe zu" navigation links in step with
 * the model. Two checkbox-guarded list editors, one for base resources and one for data-structure
 * entries, are cleared when their checkbox is unchecked and hidden while it is off.
 */
package com.calnolio.common.dom.repository.sections.resource;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.section.DOMNavigationPoint;
import com.calnolio.common.dom.repository.elements.ContentType;
import com.calnolio.common.dom.repository.elements.resource.AbstractResourceElement;
import com.calnolio.common.dom.repository.elements.resource.BaseResourceElement;
import com.calnolio.common.dom.repository.sections.datastructure.DataStructureListEditorModel;
import com.calnolio.common.dom.repository.util.fieldtypewrapper.RepositoryDefinedFieldNode;
import com.calnolio.common.dom.repository.util.fieldtypewrapper.RepositoryTypeFieldNodeWrapper;
import com.calnolio.common.dom.repository.util.fieldtypewrapper.RepositoryTypeFieldUtil;
import com.calnolio.common.dom.repository.util.fieldtypewrapper.RepositoryTypeTreeSelectionField;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.panelwidgets.PanelRadioButtonModel;
import com.calnolio.lisa.panelwidgets.PanelStringField;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.button.LNCheckBox;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.listeditor.SimplePanelModelListEditorModel;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;
import com.calnolio.lisa.widgets.table.DefaultColumnWidthSupport;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;
import com.calnolio.ui_scaling.api.UIScaleContextAware;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractResourceConfigTab extends DOMDPSectionTab implements UIScaleContextAware {
    private final DOMDPSectionModel model;
    private final LNCheckBox advancedCheckBox;
    private final LNHyperlink baseResourcesLink;
    private final LNCheckBox contentCheckBox;
    private ListSelectionField contentTypeField;
    private ListEditor dataStructureEditor;
    private final LNHyperlink contentLink;
    private DataStructureListEditorModel dataStructureModel;
    private final DOMUIContext context;
    private final AbstractResourceConfigTab.ActionHandler actionListener = new AbstractResourceConfigTab.ActionHandler();
    private ListEditor baseResourcesEditor;
    /**
     * Starts at -1 so that the first addNextRowComponent call, which pre-increments, places its
     * component in row 0.
     */
    private int currentRow = -1;
    private BaseResourceListModel baseResourcesModel;
    private final InnerFormPanel innerPanel = new InnerFormPanel();
    private final LNScrollPane scrollPane = LNScrollPane.createForInnerFormPanel(this.innerPanel);
    private final FormLayout layout = FormLayout.createEmbeddedDefault(this.innerPanel);

    /**
     * Only creates the widgets and puts the scroll pane into the tab; no form rows exist until a
     * subclass calls the init methods.
     */
    protected AbstractResourceConfigTab(DOMDPSectionModel model, DOMUIContext context) {
        this.advancedCheckBox = new LNCheckBox();
        this.contentCheckBox = new LNCheckBox();
        this.contentLink = new LNHyperlink();
        this.baseResourcesLink = new LNHyperlink();
        this.model = model;
        this.context = context;
        this.initLayout();
    }

    @Override
    public Data getTabName() {
        return UIName.DE("Konfiguration");
    }

    @Override
    @NotNull
    public Symbol getSymbol() {
        return Symbol.NIL;
    }

    @Override
    protected Data getTooltip() {
        return this.getTabName();
    }

    @Override
    protected void kill() {
    }

    /**
     * Moves to a new row by pre-incrementing currentRow, then places the component there spanning
     * colSpan columns; for example, with currentRow at 2 the component lands in row 3.
     */
    protected void addNextRowComponent(int columnPos, int colSpan, JComponent component, FormAlignment align) {
        this.layout.add(columnPos, ++this.currentRow, colSpan, 1, component, align);
    }

    protected void addNextRowComponent(int columnPos, JComponent component, FormAlignment align) {
        this.addNextRowComponent(columnPos, 1, component, align);
    }

    /**
     * Places the component in the row last opened by addNextRowComponent; it needs at least one
     * earlier addNextRowComponent call, because currentRow is -1 until then.
     */
    protected void addCurrentRowComponent(int columnPos, int colSpan, JComponent component, FormAlignment align) {
        this.layout.add(columnPos, this.currentRow, colSpan, 1, component, align);
    }

    /**
     * Uses three rows: the caption and the relative-path radio button, then the absolute-path
     * radio button, then two path editors stacked in the same cell. Both radio buttons write the
     * Boolean "usesRelativePathKey" (true for relative, false for absolute). Both string fields
     * edit the same "javaClassNameKey", so only one of them is shown at a time.
     */
    protected void initChoosableJavaClassNameField(AbstractResourceElement element) {
        LNRadioButton relativePathRadioButton = new LNRadioButton(UIText.DE("Relativer Pfad"));
        LNRadioButton absolutePathRadioButton = new LNRadioButton(UIText.DE("Absoluter Pfad"));
        relativePathRadioButton.setModel(new PanelRadioButtonModel(this.model, "usesRelativePathKey", true));
        absolutePathRadioButton.setModel(new PanelRadioButtonModel(this.model, "usesRelativePathKey", false));
        // Grouping the two buttons makes the pair mutually exclusive in the UI, in addition to
        // each being bound to the model value.
        ButtonGroup group = new ButtonGroup();
        group.add(relativePathRadioButton);
        group.add(absolutePathRadioButton);
        this.addNextRowComponent(0, LNLabel.createCaption(UIText.DE("JavaClassName:")), FormAlignment.LABEL_WEST);
        this.addCurrentRowComponent(1, 3, relativePathRadioButton, FormAlignment.WEST);
        this.addNextRowComponent(1, 3, absolutePathRadioButton, FormAlignment.WEST);
        // Shown only in the relative variant as a fixed prefix in front of the editable class-name
        // part.
        LNLabel relativePathFirstPartLabel = new LNLabel(Text.safeValueOf(element.getRelativePackagePart(true)));
        PanelStringField relativePathStringField = new PanelStringField(this.model, "javaClassNameKey");
        PanelStringField absolutePathStringField = new PanelStringField(this.model, "javaClassNameKey");
        // The relative editor and the absolute field share columns 1 to 3 of one row; the
        // visibility switch below makes sure only one of them occupies the cell.
        this.addNextRowComponent(1, 3, InnerFormPanel.createWithNoGap(new Component[]{relativePathFirstPartLabel, relativePathStringField}), FormAlignment.HORIZONTAL_FILL);
        this.addCurrentRowComponent(1, 3, absolutePathStringField, FormAlignment.HORIZONTAL_FILL);
        this.layout.addColumnToFillIfSpaceAvailable(3);
        // Row 1 is this block's second row when it is the first content added, as in the
        // base-resource tab, so the two radio buttons sit close together.
        this.layout.setVerticalGapBefore(1, FormGap.NO_GAP);
        // The listener only reacts to later changes, so the same visibility is also applied once
        // below from the current model value.
        this.model.getPropertyChangeFacade().addPropertyChangeListener("usesRelativePathKey", (evt) -> {
            boolean usesRelativePath = (Boolean)evt.getNewValue();
            relativePathFirstPartLabel.setVisible(usesRelativePath);
            relativePathStringField.setVisible(usesRelativePath);
            absolutePathStringField.setVisible(!usesRelativePath);
        });
        // The unboxing cast requires the key to hold a non-null Boolean.
        boolean usesRelativePath = (Boolean)this.model.get("usesRelativePathKey");
        relativePathFirstPartLabel.setVisible(usesRelativePath);
        relativePathStringField.setVisible(usesRelativePath);
        absolutePathStringField.setVisible(!usesRelativePath);
    }

    /**
     * Both variants occupy the same row and are switched by "usesRelativePathKey". When it is
     * false, the editable container path in columns 1 to 2 is shown, followed by the fixed
     * "._message" label in column 3. When it is true, only a read-only label spanning columns 1 to
     * 3 is shown.
     */
    protected void initContainerField(AbstractResourceElement element) {
        PanelStringField containerPathField = new PanelStringField(this.model, "containerPathKey");
        LNLabel constantPart1 = new LNLabel(Text.safeValueOf("._message"));
        // The text is built once from the container path held at construction time; for example, a
        // path "a.b" gives "a.b._message".
        LNLabel constantPart2 = new LNLabel(Text.safeValueOf(this.model.get("containerPathKey") + "._message"));
        this.addNextRowComponent(0, LNLabel.createCaption(UIText.DE("Container-Pfad:")), FormAlignment.LABEL_WEST);
        this.addCurrentRowComponent(1, 2, containerPathField, FormAlignment.HORIZONTAL_FILL);
        this.addCurrentRowComponent(3, 1, constantPart1, FormAlignment.WEST);
        this.addCurrentRowComponent(1, 3, constantPart2, FormAlignment.WEST);
        this.layout.addColumnToFillIfSpaceAvailable(3);
        this.model.getPropertyChangeFacade().addPropertyChangeListener("usesRelativePathKey", (evt) -> {
            boolean use2LabelVariant = (Boolean)evt.getNewValue();
            containerPathField.setVisible(!use2LabelVariant);
            constantPart1.setVisible(!use2LabelVariant);
            constantPart2.setVisible(use2LabelVariant);
        });
        boolean use2LabelVariant = (Boolean)this.model.get("usesRelativePathKey");
        containerPathField.setVisible(!use2LabelVariant);
        constantPart1.setVisible(!use2LabelVariant);
        constantPart2.setVisible(use2LabelVariant);
    }

    /**
     * Uses two rows: the caption and the editor, then the given note as a caption below the editor
     * in columns 1 to 2.
     */
    protected void initJavaClassNameField(@NotNull Data note) {
        this.addNextRowComponent(0, LNLabel.createCaption(UIText.DE("JavaClassName:")), FormAlignment.LABEL_WEST);
        this.addCurrentRowComponent(1, 3, new PanelStringField(this.model, "javaClassNameKey"), FormAlignment.HORIZONTAL_FILL);
        // Same effect as addNextRowComponent(1, 2, ...), opening a new row for the note.
        this.layout.add(1, ++this.currentRow, 2, 1, LNLabel.createCaption(note), FormAlignment.WEST);
        this.layout.addColumnToFillIfSpaceAvailable(3);
        this.layout.setVerticalGapBefore(1, FormGap.NO_GAP);
    }

    /**
     * The checkbox starts selected exactly when the base-resource list is non-empty.
     * initBaseResourcesField has to run first because it creates the editor placed in column 2,
     * and the link setup needs that editor to find the focused row.
     */
    protected void initAbstractResourcesGUI() {
        this.advancedCheckBox.addActionListener(this.actionListener);
        this.advancedCheckBox.setSelected(!((List)this.model.get("baseResourcesListKey")).isEmpty());
        this.initBaseResourcesField();
        this.addNextRowComponent(0, LNLabel.createCaption(UIText.DE("Erweitert:")), FormAlignment.LABEL_WEST);
        this.addCurrentRowComponent(1, 1, this.advancedCheckBox, FormAlignment.NORTHWEST);
        this.addCurrentRowComponent(2, 1, this.baseResourcesEditor, FormAlignment.WEST);
        this.addCurrentRowComponent(3, 1, this.baseResourcesLink, FormAlignment.WEST);
        this.setupBaseResourcesLinks();
    }

    /**
     * initDataStructureEditor runs first so the editor exists before it is placed in the second
     * row. The content type combo box lists every ContentType value and writes the choice into
     * "isContentTableKey". The final visibility update hides the combo box and the editor when the
     * content checkbox starts unchecked.
     */
    protected void initContentGUI() {
        this.initDataStructureEditor();
        this.contentCheckBox.addActionListener(this.actionListener);
        // Preselected only when the data-structure entry list already holds entries.
        this.contentCheckBox.setSelected(!((List)this.model.get("allDatastructureEntriesListKey")).isEmpty());
        PanelComboBoxModel tableModeComboBoxModel = new PanelComboBoxModel(this.model, "isContentTableKey");
        tableModeComboBoxModel.setItemList(ContentType.values());
        this.contentTypeField = new ListSelectionField(tableModeComboBoxModel);
        this.contentTypeField.activate();
        this.addNextRowComponent(0, LNLabel.createCaption(UIText.DE("Inhalt:")), FormAlignment.LABEL_WEST);
        this.addCurrentRowComponent(1, 1, this.contentCheckBox, FormAlignment.NORTHWEST);
        this.addCurrentRowComponent(2, 1, this.contentTypeField, FormAlignment.WEST);
        this.addNextRowComponent(2, this.dataStructureEditor, FormAlignment.WEST);
        this.addCurrentRowComponent(3, 1, this.contentLink, FormAlignment.WEST);
        this.setupContentLinks();
        this.updateEditorVisibility();
    }

    /**
     * Column 2 takes any spare width and may be squeezed down to 40 when space is short.
     */
    protected void setThirdLayoutColumnToFill() {
        this.layout.addColumnToFillIfSpaceAvailable(2);
        this.layout.setColumnToCrunchIfNecessary(2, 40);
    }

    /**
     * The link is refreshed whenever the focused editor row changes, whenever the base-resource
     * list in the model changes, and once right away. A click navigates to the element in the
     * focused row.
     */
    private void setupBaseResourcesLinks() {
        this.baseResourcesLink.addActionListener((ignored) -> {
            this.context.navigateTo(new DOMNavigationPoint(this.getBaseResourceNode().getElementID(), this.context, true));
        });
        if (this.baseResourcesEditor != null) {
            this.baseResourcesEditor.addListEditorFocusedRowEditorListener((ignored) -> {
                this.updateBaseResourcesLink();
            });
        }

        this.model.getPropertyChangeFacade().addPropertyChangeListener("baseResourcesListKey", (ignored) -> {
            this.updateBaseResourcesLink();
        });
        this.updateBaseResourcesLink();
    }

    private void setupContentLinks() {
        this.contentLink.addActionListener((ignored) -> {
            this.context.navigateTo(new DOMNavigationPoint(this.getDataStructureNode().getElementID(), this.context, true));
        });
        if (this.dataStructureEditor != null) {
            this.dataStructureEditor.addListEditorFocusedRowEditorListener((ignored) -> {
                this.updateContentLink();
            });
        }

        this.model.getPropertyChangeFacade().addPropertyChangeListener("allDatastructureEntriesListKey", (ignored) -> {
            this.updateContentLink();
        });
        this.updateContentLink();
    }

    /**
     * The link is hidden and its text cleared whenever no navigation target exists, for example
     * when no row is focused or a column other than 0 has focus.
     */
    private void updateBaseResourcesLink() {
        AbstractDOMNode element = this.getBaseResourceNode();
        this.baseResourcesLink.setText(element != null ? UIText.DE("Gehe zu") : Text.NIL);
        this.baseResourcesLink.setVisible(element != null);
    }

    private void updateContentLink() {
        AbstractDOMNode element = this.getDataStructureNode();
        this.contentLink.setText(element != null ? UIText.DE("Gehe zu") : Text.NIL);
        this.contentLink.setVisible(element != null);
    }

    /**
     * Resolves through the list model, which returns null for a negative row (no focus) or any
     * column other than 0.
     */
    private AbstractDOMNode getBaseResourceNode() {
        return this.baseResourcesModel.getNavigationTargetNode(this.baseResourcesEditor.getFocusedRowIndex(), this.baseResourcesEditor.getAdjustedFocusedColumnIndex());
    }

    /**
     * Passes only the focused row; the data-structure model decides whether that row has a target.
     */
    private AbstractDOMNode getDataStructureNode() {
        return this.dataStructureModel.getNavigationTargetNode(this.dataStructureEditor.getFocusedRowIndex());
    }

    private void initBaseResourcesField() {
        // Works on a clone so that changing the cell editor leaves the shared
        // FORMAT_TRAVERSABLE_LEFT format untouched.
        LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
        // Only abstract resources are selectable, and none that would create a circular reference
        RepositoryTypeTreeSelectionField.Validator validator = (v) -> {
            // Any path end that is not a RepositoryTypeFieldNodeWrapper falls to the else branch
            // and is refused with the "abstract resource" message.
            Object last = v.getTreePath().getLastPathComponent();
            if (last instanceof RepositoryTypeFieldNodeWrapper) {
                RepositoryTypeFieldNodeWrapper wrapper = (RepositoryTypeFieldNodeWrapper)last;
                // The circularity check only applies when both the edited node and the chosen
                // element are BaseResourceElements; other wrapped nodes pass without a check.
                if (this.model.getCurrentNode() instanceof BaseResourceElement && wrapper.getDelegateNode().getDelegateElement() instanceof BaseResourceElement && ((BaseResourceElement)this.model.getCurrentNode()).hasCircularReferenceTo((BaseResourceElement)wrapper.getDelegateNode().getDelegateElement())) {
                    throw new SelectionException(UIText.DE("Dieses Element kann nicht gewählt werden, da es einen Zirkelschluss verursachen würde!"));
                }
            } else {
                throw new SelectionException(UIText.DE("Bitte wählen Sie eine abstrakte Ressource!"));
            }
        };
        // The selection field is built for the node being edited and throws the validator's
        // SelectionException to refuse a choice.
        cellFormat.setCellEditor(RepositoryTypeFieldUtil.createAbstractResourcesSelectionField(this.model.getCurrentNode(), validator));
        this.baseResourcesModel = new BaseResourceListModel(this.model, "baseResourcesListKey", UIText.DE("RQL-Interface"), cellFormat, new LNTableCellType("abstractResourceCellType"));
        this.baseResourcesEditor = new ListEditor(this.baseResourcesModel);
        // After any change to the base-resource list, the content checkbox is set again from
        // whether the data-structure list is empty, and the editor visibility is refreshed.
        this.model.getPropertyChangeFacade().addPropertyChangeListener("baseResourcesListKey", (ignored) -> {
            this.contentCheckBox.setSelected(!((List)this.model.get("allDatastructureEntriesListKey")).isEmpty());
            this.updateEditorVisibility();
        });
    }

    /**
     * Puts the scroll pane into cell (0, 0) of the tab and lets that row and column take all spare
     * space. Every form row is added to innerPanel through layout, not to the tab itself.
     */
    private void initLayout() {
        this.add(0, 0, this.scrollPane, FormAlignment.BOTH_FILL);
        this.addRowToFillIfSpaceAvailable(0);
        this.addColToFillIfSpaceAvailable(0);
    }

    private void initDataStructureEditor() {
        // Binds the editor model to five model keys, which include the base-resource list and the
        // content type key as well as the entry lists.
        this.dataStructureModel = new DataStructureListEditorModel(this.context, this.model, "allDatastructureEntriesListKey", "userDefinedDataStructureEntriesKey", "alternateEntriesMapKey", "baseResourcesListKey", "isContentTableKey");
        DefaultColumnWidthSupport colWidthSupport = new DefaultColumnWidthSupport() {
            @Override
            public int getMinColumnWidth(int col) {
                // Sets minimum widths of 50 for column 1 and 30 for column 2; every other column
                // keeps the default minimum.
                if (col == 1) {
                    return 50;
                } else {
                    return col == 2 ? 30 : super.getMinColumnWidth(col);
                }
            }
        };
        this.dataStructureEditor = new ListEditor(this.dataStructureModel, colWidthSupport, false);
        // Both user actions and the comment handler read and change the same
        // "allDatastructureEntriesListKey" list that the editor shows.
        this.dataStructureEditor.addListEditorUserAction(new RenameColumnUserAction(this.dataStructureEditor, this.model, "allDatastructureEntriesListKey"));
        this.dataStructureEditor.addListEditorUserAction(new ManageLegacyColumnNamesUserAction(this.dataStructureEditor, this.model, "allDatastructureEntriesListKey"));
        this.dataStructureEditor.setCommentHandler(new LegacyColumnNamesCommentHandler(this.model, "allDatastructureEntriesListKey"));
    }

    /**
     * Each editor stays null until its init method has run, so the checks let this be called
     * whichever of the two GUI blocks a subclass has set up.
     */
    private void updateEditorVisibility() {
        if (this.baseResourcesEditor != null) {
            this.baseResourcesEditor.setVisible(this.advancedCheckBox.isSelected());
        }

        if (this.contentTypeField != null) {
            this.contentTypeField.setVisible(this.contentCheckBox.isSelected());
            this.dataStructureEditor.setVisible(this.contentCheckBox.isSelected());
        }

    }

    /**
     * Stores BaseResourceElement objects in the model list, but the editor only ever sees
     * RepositoryDefinedFieldNode wrappers: values are wrapped on read and unwrapped on write. Any
     * other value type is ignored on insert and on set.
     */
    private static class BaseResourceListModel extends SimplePanelModelListEditorModel<BaseResourceElement> {
        private BaseResourceListModel(PanelModel parentModel, String baseResourcesListKey, @NotNull Data columnTitle, LNCellFormat columnFormat, LNTableCellType columnType) {
            super(parentModel, baseResourcesListKey, columnTitle, columnFormat, columnType);
        }

        /**
         * Accepts a value only if it wraps a BaseResourceElement that is not already in the list,
         * so duplicates are refused; every other value returns false.
         */
        public boolean isMasterColumnValueInsertable(Object obj) {
            if (obj instanceof RepositoryDefinedFieldNode) {
                AbstractDOMNode node = ((RepositoryDefinedFieldNode)obj).getDelegateElement();
                if (node instanceof BaseResourceElement) {
                    return !this.getList().contains(node);
                }
            }

            return false;
        }

        @Override
        public void insertRow(int index, Object obj) {
            if (obj instanceof RepositoryDefinedFieldNode) {
                super.insertRow(index, ((RepositoryDefinedFieldNode)obj).getDelegateElement());
            }

        }

        /**
         * Creates a new wrapper on each call, around the element stored in that row.
         */
        public Object getValue(int row, int column) {
            BaseResourceElement element = (BaseResourceElement)this.getList().get(row);
            return new RepositoryDefinedFieldNode(element);
        }

        @Override
        public void setValue(int row, int column, Object newValue) {
            if (newValue instanceof RepositoryDefinedFieldNode) {
                super.setValue(row, column, ((RepositoryDefinedFieldNode)newValue).getDelegateElement());
            }

        }

        /**
         * Fires a model change after clearing so that the editor and the bound model listeners see
         * the empty list.
         */
        public void clearList() {
            this.getList().clear();
            this.fireModelChanged();
        }

        /**
         * Only column 0 yields a target; a negative row means no row is focused and gives null.
         */
        public AbstractDOMNode getNavigationTargetNode(int row, int column) {
            if (row >= 0) {
                return column == 0 ? (AbstractDOMNode)this.getList().get(row) : null;
            } else {
                return null;
            }
        }
    }

    /**
     * Unchecking a checkbox clears its list, so a hidden editor never keeps stale entries, while
     * checking one only reveals the editor. The visibility refresh runs after every action from
     * either checkbox.
     */
    private final class ActionHandler implements ActionListener {
        private ActionHandler() {
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == AbstractResourceConfigTab.this.contentCheckBox && !AbstractResourceConfigTab.this.contentCheckBox.isSelected()) {
                AbstractResourceConfigTab.this.dataStructureModel.clearList();
            } else if (e.getSource() == AbstractResourceConfigTab.this.advancedCheckBox && !AbstractResourceConfigTab.this.advancedCheckBox.isSelected()) {
                AbstractResourceConfigTab.this.baseResourcesModel.clearList();
            }

            AbstractResourceConfigTab.this.updateEditorVisibility();
        }
    }
}
