/*
 * Builds one tree selection field for each dimension that is neither the row nor the column
 * dimension, adds it to a toolbar group, and binds it to the cube context's dimension model under
 * the dimension's identifier. The toolbar group must be set before initialize, because field
 * creation adds to it. The fields list, the UUID list from the cube context and the saved property
 * keys all follow the order of getOtherDimensions, so index i refers to the same dimension in all
 * three. A shared validator accepts only dimension elements, or folders and dimensions that show a
 * sum.
 */
package com.calnolio.common.dom.taxonomy.sections.elementpanel.pivot;

import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElementInterface;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementFolderElement;
import com.calnolio.common.dom.taxonomy.elements.FormulaDimensionElementElement;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors.FilterDOMTreeTableModel;
import com.calnolio.lisa.application.viewconfig.TaxonomyConfigurationViewConfig;
import com.calnolio.lisa.applicationframe.toolbar.ToolBarGroup;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.tree.TreePath;

import ln.base_data.i18n.UIText;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.base_util.Util;

/**
 * Dimension selectors for the PivotCubeElementPanel
 * <p>
 * Creates {@link DOMTreeSelectionField}s and manages their behavior.
 * 
 */
final class PivotDimensionSelector implements Usable.Callback {

    private final PivotCubeContext cubeContext;

    /**
     * Filled in the order of getOtherDimensions, so fields.get(i) matches property key index i.
     */
    private final List<DOMTreeSelectionField> fields = new ArrayList<DOMTreeSelectionField>();
    private ToolBarGroup toolBarGroup;

    PivotDimensionSelector(PivotCubeContext cubeContext) {
        this.cubeContext = cubeContext;
    }

    @Override
    public boolean shouldSetUsable(Usable usable, boolean value) {
        // Selection fields may be enabled or disabled. Any other usable may only be enabled,
        // because disabling is refused.
        return usable instanceof DOMTreeSelectionField || value;
    }

    void initialize() {
        createFields();
    }

    void deactivate() {
        deactivateFields();
    }

    void setToolBarGroup(ToolBarGroup toolBarGroup) {
        this.toolBarGroup = toolBarGroup;
    }

    /**
     * Deactivated or empty fields are skipped. With onlySubdimensions set, every remaining field
     * is reset to its first item; otherwise only fields with no selection are.
     */
    void selectDefaults(boolean onlySubdimensions) {
        for (DOMTreeSelectionField field : fields) {
            if(!field.isActivated() || field.getItemCount()<=0)
            	continue;
            if (onlySubdimensions || field.getSelectedItem() == null) {
                field.setSelectedIndex(0);
            }
        }
    }

    void loadSelections(Map<String, Object> properties) {
        // Calls fields.get(i), so createFields must have run first.
        for (int i = 0; i < cubeContext.getOtherDimensions().size(); i++) {
            String uuidString = (String) TaxonomyConfigurationViewConfig.loadProperty(
                    properties, 
                    cubeContext.getCubeElement().getElementID(), 
                    getPropertyKey(i));
            // A missing property, or a UUID no longer found in that dimension's tree, leaves the
            // field as it is.
            if (uuidString != null) {
                DimensionElementElementInterface element = findElement(
                        cubeContext.getOtherDimensions().get(i), 
                        UUID.fromString(uuidString));
                if (element != null) {
                    DOMTreeSelectionField field = fields.get(i);
                    TreePath treePath = field.getTreeSelectionFieldModel().toTreePath(element);
                    field.setSelectedItem(treePath);
                }
            }
        }
    }

    void saveSelections(Map<String, Object> properties) {
        // A null UUID means the dimension has no selection, and no property is written for that
        // index.
        List<UUID> uuids = cubeContext.getDimensionUuids();
        for (int i = 0; i < uuids.size(); i++) {
            UUID uuid = uuids.get(i);
            if(uuid != null) {
            	TaxonomyConfigurationViewConfig.saveProperty(
                    properties, 
                    cubeContext.getCubeElement().getElementID(), 
                    getPropertyKey(i), 
                    uuid.encode());
            }
        }
    }

    private DimensionElementElementInterface findElement(DimensionElement root, UUID uuid) {
        // Walks the dimension's whole tree and returns the first node whose element ID equals the
        // UUID, or null if there is none. The cast assumes that a matching node implements
        // DimensionElementElementInterface.
        for (Iterator<AbstractDOMNode> it = root.getTreeIterator(); it.hasNext();) {
            AbstractDOMNode node = it.next();
            if (Util.equals(node.getElementID(), uuid)) {
                return (DimensionElementElementInterface) node;
            }
        }
        return null;
    }

    private String getPropertyKey(int index) {
        // Index 2 gives "PivotDimensionSelector_DimensionUUID_2". Keys depend only on position, so
        // a saved UUID is looked up in whichever dimension now sits at that index.
        return this.getClass().getSimpleName() + "_DimensionUUID_" + index;
    }

    private void createFields() {
        for (DimensionElement dimension : cubeContext.getOtherDimensions()) {

            // Hidden UUIDs are filtered out of the tree. A selection is written to the dimension
            // model under the dimension identifier, which is where PivotCubeContext.getSelection
            // reads it.
            final DOMTreeSelectionField field = new DOMTreeSelectionField(
                    new FilterDOMTreeTableModel(dimension, cubeContext.getHiddenUUIDs(dimension)),
                    cubeContext.getDimensionModel(),
                    dimension.getIdentifier(),
                    validator);
            
            field.setToolTipText(Text.safeValueOf(dimension.getIdentifier()));
            fields.add(field);
            // Throws a NullPointerException if setToolBarGroup was not called before initialize.
            toolBarGroup.addDefaultGap(field.getUIScaleContext());
            toolBarGroup.add(field);

            
            AbstractDOMNode defaultViewElement = dimension.getDefaultViewElement();
            // The dimension's default view element is preselected in the model only when it is not
            // among the hidden UUIDs.
            if(defaultViewElement != null && !cubeContext.getHiddenUUIDs(dimension).contains(defaultViewElement.getElementID()))
            	cubeContext.getDimensionModel().set(dimension.getIdentifier(), defaultViewElement);
        }
    }

    private void deactivateFields() {
        for (DOMTreeSelectionField field : fields) {
            field.deactivate();
        }
    }

    /**
     * Static, so one validator instance is shared by every selector's fields.
     */
    private static DOMTreeSelectionField.Validator validator = new DOMTreeSelectionField.AbstractValidator() {
        @Override
        public void validateSelection(TreeSelectionFieldTreePath selection)
                throws SelectionException {
        	TreePath treePath = selection.getTreePath();
            // A null path means nothing was chosen.
            if (treePath == null) {
                throw new SelectionException(UIText.DE("Bitte w\u00e4hlen Sie ein Dimensionselement oder einen Ordner mit Summenfunktion!"));
            }
            // Formula elements cannot be chosen here.
            if (treePath.getLastPathComponent() instanceof FormulaDimensionElementElement) {
                throw new SelectionException(UIText.DE("Bitte w\u00e4hlen Sie ein Dimensionselement oder einen Ordner mit Summenfunktion!"));
            }
            
            // A folder is accepted only if it shows a sum.
            if((treePath.getLastPathComponent() instanceof DimensionElementFolderElement) && (!((DimensionElementFolderElement) treePath.getLastPathComponent()).isShowSum())) {
            	throw new SelectionException(UIText.DE("Bitte w\u00e4hlen Sie ein Dimensionselement oder einen Ordner mit Summenfunktion!"));
            }
            // A dimension root is likewise accepted only if it shows a sum.
            if((treePath.getLastPathComponent() instanceof DimensionElement) && (!((DimensionElement) treePath.getLastPathComponent()).isShowSum())) {
            	throw new SelectionException(UIText.DE("Bitte w\u00e4hlen Sie ein Dimensionselement oder einen Ordner mit Summenfunktion!"));
            }
        }
    };
}
