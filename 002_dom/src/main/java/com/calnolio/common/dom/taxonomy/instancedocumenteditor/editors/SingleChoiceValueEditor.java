/*
 * Edits a single-choice value, stored as one UUID, by picking an entry from a tree popup built
 * from the concept element's selected enum. When the enum references a dimension, ChoiceTreeField
 * shows that dimension's tree; otherwise it shows the enum itself. A HiddenNodeTreeModel leaves
 * out the hidden UUIDs and, for dimensions, also leaves out deactivated elements, formula elements
 * that are not displayed, and empty or fully deactivated folders. ValidatingSelectionModel accepts
 * only selections that end at a selectable list element and turns them into element IDs. The form
 * editor binds the field to its panel model in both directions and must be deactivated to detach
 * those listeners.
 */
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors;

import com.calnolio.common.dom.base.detailpanel.DOMTreeTableModel;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementFolderElement;
import com.calnolio.common.dom.taxonomy.elements.EnumElement;
import com.calnolio.common.dom.taxonomy.elements.FormulaDimensionElementElement;
import com.calnolio.common.dom.taxonomy.elements.RuleActivationHandler;
import com.calnolio.common.dom.taxonomy.elements.SelectableListElement;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.AbstractInstanceDocumentValueEditorModel;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.combobox.DefaultPopupSizeController;
import com.calnolio.lisa.widgets.combobox.DefaultTreeSelectionFieldModel;
import com.calnolio.lisa.widgets.combobox.TreeSelectionField;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldModel;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.treetable.NodeFormatModel;

import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.tree.TreePath;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_util.IteratorUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SingleChoiceValueEditor extends ComponentValueEditor {
    private ChoiceTreeField choiceField;

    public static SingleChoiceValueEditor create(InstanceDocumentValueManager valueManager, FieldKey fieldKey) {
        AbstractInstanceDocumentValueEditorModel panelModel =
                AbstractInstanceDocumentValueEditorModel.createDefaultDisplayModel(valueManager, fieldKey);
        return new SingleChoiceValueEditor(panelModel);
    }

    public SingleChoiceValueEditor(AbstractInstanceDocumentValueEditorModel panelModel) {
        super(panelModel);
        buildField();
    }

    public static List<LNCellFormat> getCellFormatList(EnumElement element, boolean applyFromFact, Set<UUID> hiddenUUIDs) {
        LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
        cellFormat = SingleChoiceValueEditor.applyChoiceEditor(element, cellFormat, applyFromFact, hiddenUUIDs);
        return Collections.singletonList(cellFormat);
    }

    /**
     * Deactivates the base editor first, then the choice field, which removes its listeners and
     * deactivates its tree model.
     */
    @Override
    public void deactivate() {
        super.deactivate();
        choiceField.deactivate();
    }

    private void buildField() {
        PanelComboBoxModel model = new PanelComboBoxModel();
        EnumElement element = getPanelModel().getConceptElement().getSelectedEnum();
        model.setItemList(IteratorUtil.buildList(element.getSelectableElementUUIDs()));
        model.setModelAndKey(getPanelModel(), "");
        // The field is built with applyFromFact false. bindModel must run after construction so it
        // can activate the field, load the UUID stored under the empty key and start listening.
        Set<UUID> hiddenUUIDs = getPanelModel().getValueManager().getHiddenUUIDs(element);
        choiceField = new ChoiceTreeField(element, false, hiddenUUIDs);
        choiceField.bindModel(getPanelModel());
        setComponent(choiceField);
    }

    /**
     * Returns the given format unchanged when element is null; otherwise it sets a new
     * ChoiceTreeField as the cell editor. Such a field is never bound, so its deactivate skips
     * listener removal.
     */
    static LNCellFormat applyChoiceEditor(@Nullable EnumElement element, LNCellFormat cellFormat, boolean applyFromFact, Set<UUID> hiddenUUIDs) {
        if (null != element) {
            ChoiceTreeField cellFormField = new ChoiceTreeField(element, applyFromFact, hiddenUUIDs);
            cellFormat.setCellEditor(cellFormField);
        }
        return cellFormat;
    }

    private static final class ChoiceTreeField extends TreeSelectionField {
        private static final long serialVersionUID = -6208634556960398295L;
        private final ValidatingSelectionModel selectionModel;
        private final HiddenNodeTreeModel treeModel;
        private TreeSelectionFieldModel.SelectionListener selectionListener;
        private PropertyChangeListener modelListener;
        /**
         * Stays null until bindModel runs; deactivate uses it to tell whether the two listeners
         * were registered.
         */
        private PanelModel panelModel;

        @Override
        public void deactivate() {
            if (null != panelModel) {
                selectionModel.removeSelectionListener(selectionListener);
                panelModel.getPropertyChangeFacade().removePropertyChangeListener(modelListener);
            }
            treeModel.deactivate();
            super.deactivate();
        }

        /**
         * For a dimension reference whose dimension is present, the tree is rooted at the
         * dimension and hides the collected excluded UUIDs. Otherwise it is rooted at the enum and
         * hides only the given UUIDs. The same model serves as both tree model and table model.
         */
        private ChoiceTreeField(EnumElement element, final boolean applyFromFact, final Set<UUID> hiddenUUIDs) {
            selectionModel = new ValidatingSelectionModel(applyFromFact);
            if (element.isDimensionReference() && element.getDimension() != null) {
                DimensionElement dimension = element.getDimension();
                Set<UUID> excludedUUIDs = collectExcludedUUIDs(element, hiddenUUIDs);
                treeModel = new HiddenNodeTreeModel(dimension, excludedUUIDs);
            } else {
                treeModel = new HiddenNodeTreeModel(element, hiddenUUIDs);
            }
            selectionModel.add(treeModel, treeModel, new NodeFormatModel(), null, UIText.NIL, Symbol.NIL);
            setTreeSelectionFieldModel(selectionModel);
            setPopupSizeController(new DefaultPopupSizeController());
        }

        /**
         * The initial selection is set before either listener is added, so loading it writes
         * nothing back. Afterwards, model changes select the matching element, and field
         * selections write the element ID under the empty key, or null when the selection is
         * cleared.
         */
        private void bindModel(AbstractInstanceDocumentValueEditorModel panelModel) {
            this.panelModel = panelModel;
            activate();
            TreeSelectionFieldModel fieldModel = getTreeSelectionFieldModel();
            UUID key = (UUID) panelModel.get("");
            EnumElement element = panelModel.getConceptElement().getSelectedEnum();
            fieldModel.setSelection(fieldModel.toTreePath(element.findSelectedListElement(key)));
            // Registered without a property name, so it reacts to every property change of the
            // panel model and reads each event's new value as the selected UUID.
            modelListener = e -> {
                UUID uuid = (UUID) e.getNewValue();
                fieldModel.setSelection(fieldModel.toTreePath(element.findSelectedListElement(uuid)));
            };
            panelModel.getPropertyChangeFacade().addPropertyChangeListener(modelListener);
            selectionListener = (oldSelection, newSelection) -> {
                TreePath treePath = newSelection.getTreePath();
                if (treePath != null) {
                    Object value = treePath.getLastPathComponent();
                    // The cast holds because the validator admits only non-empty selections that
                    // end at a SelectableListElement.
                    panelModel.set("", ((SelectableListElement) value).getElementID());
                } else {
                    panelModel.set("", null);
                }
            };
            fieldModel.addSelectionListener(selectionListener);
        }

        /**
         * An element is excluded when it is deactivated, or when it is a formula element and
         * applyFromFact is false. An active formula element is therefore kept only when
         * applyFromFact is true.
         */
        private boolean isExcluded(@NotNull DimensionElementElement elementElement, boolean applyFromFact) {
            return !elementElement.isActivated()
                    || elementElement instanceof FormulaDimensionElementElement && !applyFromFact;
        }

        // Collects deactivated elements, hidden formula elements and empty or fully deactivated folders.
        private Set<UUID> collectExcludedUUIDs(EnumElement element, Set<UUID> hiddenUUIDs) {
            DimensionElement dimension = element.getDimension();
            if (dimension != null) {
                Iterator<AbstractDOMNode> treeIterator = dimension.getTreeIterator();
                Set<UUID> excludedUUIDs = new HashSet<>();
                while (treeIterator.hasNext()) {
                    AbstractDOMNode next = treeIterator.next();
                    // Nodes that are not DimensionElementElements, or that pass isExcluded, are
                    // kept, except folders with no children or with all elements deactivated. The
                    // formula test uses the enum's isDisplayFormulaDimension, not the field's
                    // applyFromFact.
                    if (!(next instanceof DimensionElementElement)
                            || !isExcluded((DimensionElementElement) next, element.isDisplayFormulaDimension())) {
                        if (next instanceof DimensionElementFolderElement) {
                            DimensionElementFolderElement folderElement = (DimensionElementFolderElement) next;
                            RuleActivationHandler.ActiveState state = folderElement.getActiveState();
                            if (folderElement.getChildren().isEmpty() || state == RuleActivationHandler.ActiveState.ALL_ELEMENTS_ARE_DEACTIVATED) {
                                excludedUUIDs.add(folderElement.getElementID());
                            }
                        }
                    } else {
                        DimensionElementElement elementElement = (DimensionElementElement) next;
                        excludedUUIDs.add(elementElement.getElementID());
                    }
                }
                // The caller's hidden UUIDs are merged in, so the result is the union of both
                // rules. Without a dimension, the given set itself is returned.
                excludedUUIDs.addAll(hiddenUUIDs);
                return excludedUUIDs;
            }
            return hiddenUUIDs;
        }

        /**
         * Filters a DOM tree by UUID without changing it: the overrides count only children whose
         * UUID is not in the set, so indices are positions among visible children. For children
         * [a, h, b] with h hidden, getChildCount is 2, getChild(1) returns b and
         * getIndexOfChild(b) is 1.
         */
        private static final class HiddenNodeTreeModel extends DOMTreeTableModel {
            private final Set<UUID> hiddenUUIDs;

            private HiddenNodeTreeModel(AbstractDOMNode root, Set<UUID> hiddenUUIDs) {
                super(root);
                this.hiddenUUIDs = hiddenUUIDs;
            }

            @Override
            public Object getChild(@NotNull Object parent, int index) {
                int shiftedIndex = 0;
                for (AbstractDOMNode child : ((AbstractDOMNode) parent).getChildren()) {
                    if (hiddenUUIDs.contains(child.getUUID())) {
                        continue;
                    }
                    if (shiftedIndex == index) {
                        return child;
                    }
                    shiftedIndex++;
                }
                // An index at or past the visible child count gives null.
                return null;
            }

            @Override
            public int getChildCount(@NotNull Object abstractDOMNode) {
                int count = 0;
                for (AbstractDOMNode child : ((AbstractDOMNode) abstractDOMNode).getChildren()) {
                    if (hiddenUUIDs.contains(child.getUUID())) {
                        continue;
                    }
                    count++;
                }
                return count;
            }

            @Override
            public int getIndexOfChild(@NotNull Object abstractDOMNode, @NotNull Object node) {
                int index = 0;
                for (AbstractDOMNode child : ((AbstractDOMNode) abstractDOMNode).getChildren()) {
                    if (hiddenUUIDs.contains(child.getUUID())) {
                        continue;
                    }
                    if (child == node) {
                        return index;
                    }
                    index++;
                }
                // A node that is hidden, or is not a child of the parent, gives -1.
                return -1;
            }


        }

        private static final class ValidatingSelectionModel extends DefaultTreeSelectionFieldModel {
            private final boolean applyFromFact;

            /**
             * The validator lets an empty selection through, so clearing is allowed. Otherwise it
             * throws a SelectionException with a user message unless the path ends at a
             * SelectableListElement.
             */
            private ValidatingSelectionModel(boolean applyFromFact) {
                this.applyFromFact = applyFromFact;
                this.setSelectionValidator(treeSelectionFieldTreePath -> {
                    if (!treeSelectionFieldTreePath.isEmpty()) {
                        if (treeSelectionFieldTreePath.getTreePath() != null
                                && treeSelectionFieldTreePath.getTreePath().getLastPathComponent() instanceof SelectableListElement) {
                            return;
                        }
                        throw new SelectionException((Data) UIText.DE("Bitte w\u00e4hlen Sie ein Auswahlelement oder Dimensionselement!"));
                    }
                });
            }

            /**
             * A SelectableListElement becomes its element ID. Anything else becomes UUID.NIL when
             * applyFromFact is true and is returned unchanged otherwise.
             */
            @Override
            public Object toObject(TreeSelectionFieldTreePath treeSelectionFieldTreePath) {
                Object obj = super.toObject(treeSelectionFieldTreePath);
                if (obj instanceof SelectableListElement) {
                    return ((SelectableListElement) obj).getElementID();
                }
                return applyFromFact ? UUID.NIL : obj;
            }
        }
    }
}
