package com.calnolio.common.dom.taxonomy.sections.elementpanel.pivot;

import com.calnolio.common.dom.base.node.DefaultDOMNodeValidationManager;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.dashboard.widgets.helper.focus.OriginalConceptElementFocusHelper;
import com.calnolio.common.dom.taxonomy.elements.AbstractLNTaxNode;
import com.calnolio.common.dom.taxonomy.elements.CubeElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionReconciliationRestrictionContainer;
import com.calnolio.common.dom.taxonomy.elements.PartnerDimensionNode;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors.InstanceDocumentValueEditor;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.AbstractCubeElementPanel;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.AbstractCubeElementSplitPanePanel;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.AbstractCubePanel;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.AbstractCubeTablePanel;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.CubeContext;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.ErrorPanel;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import java.util.List;

import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.ui_x.XComponent;

/**
 * Pivot panel which displays a cube as a spreadsheet. This is done by a table
 * panel which is configurable by dimension selectors.
 * <p>
 * User selectable aspects:
 * <ul>
 * <li>For each dimension, its currently selected child
 * </ul>
 * 
 */
public final class PivotCubeElementPanel extends AbstractCubeElementSplitPanePanel {

    private static final long serialVersionUID = -897057500005908422L;

    /**
	 * Create a pivot panel for the given cube. Some properties are validated
	 * for this cube and if the cube is invalid, an error panel is created
	 * instead.
	 * @param cubeElement cube element to display
	 * @param dashboardUIContext context providing the instance document value manager
	 * @return a PivotCubeElementPanel or an ErrorPanel if the cube cannot be displayed
	 */
    public static AbstractCubeElementPanel createPanel(CubeElement cubeElement, DashboardUIContext dashboardUIContext) {
        // Problems from the structural checks below are added to this list; any entry leads to an
        // error panel.
        List problems = CubeElement.validateCubeElement(cubeElement);

        final InstanceDocumentValueManager keyValueManager = (InstanceDocumentValueManager) dashboardUIContext.getProperty("keyValueManager");
        assert keyValueManager != null;
        
        // A short-lived context is built per dimension only to count displayable columns and is
        // killed right after.
        for (DimensionElement d : cubeElement.getDimensionList()) {
        	
        CubeContext cc = new CubeContext(keyValueManager, cubeElement, dashboardUIContext.getUIContext(), null);
        	// A dimension with no displayable elements makes the cube unusable as a pivot.
        	if (DimensionColumnHelper.countColumns(d, cc) == 0) {
                problems.add(
                        UITextBlock
                        .textDE("Die Dimension '%1' hat keine darstellbaren Elemente.\n")
                        .param("%1", Text.safeValueOf(d.getIdentifier()))
                        .build());
            }
        	cc.kill();
        }
        

        boolean validStructure = true;
        // Every dimension and the cube itself must have a valid structure; one failure yields a
        // single generic message.
        for (DimensionElement d : cubeElement.getDimensionList()) {
            validStructure = validStructure && DefaultDOMNodeValidationManager.isStructureValid(d);
        }
        if (!validStructure || !DefaultDOMNodeValidationManager.isStructureValid(cubeElement)) {
            problems.add(UIText.DE("Im Cube ist ein Fehler enthalten."));
        }

        if (problems.isEmpty()) {
            return new PivotCubeElementPanel(cubeElement, dashboardUIContext);
        } else {
            return new ErrorPanel(cubeElement, dashboardUIContext, problems);
        }
    }

    private PivotCubeElementPanel(CubeElement cubeElement, DashboardUIContext dashboardUIContext) {
        super(cubeElement, dashboardUIContext);
    }

    /**
     * Updates the currently selected dimension element of a given dimension
     * @param dimension 	dimension to update
     * @param uuid 			uuid of the dimension element to select
     * @param restrictions 	reconciliation restrictions whose selected children are applied as well
     */
    public void updateBackgroundDimensions(
            PartnerDimensionNode dimension,
            UUID uuid,
            List<DimensionReconciliationRestrictionContainer> restrictions) {
    	// Only pivot contexts keep background selections; other context types ignore the update.
    	final CubeContext ctx = getCubePanel().getContext();
    	if(ctx instanceof PivotCubeContext) {
    		((PivotCubeContext) ctx).applyReconciliation(
                dimension.getIdentifier(),
                (AbstractLNTaxNode) dimension.findNode(uuid),
                 restrictions);
    	}
    }

    @Override
    protected AbstractCubePanel createCubePanel(OriginalConceptElementFocusHelper focusHelper) {
        return new PivotCubePanel(new DetailValueEditorHolder(), createCubeContext(), focusHelper);
    }

    private PivotCubeContext createCubeContext() {
        final CubeElement cubeElement = getCubeElement();
        // The cube's preferred column and row dimensions are stored under the reserved keys, next
        // to one null entry per dimension.
        final DimensionElement preferredColumnDimension = cubeElement.getColumnDimension();

        final PivotDimensionModel dimensionModel = new PivotDimensionModel();
        dimensionModel.init(cubeElement.getDimensionList());
        dimensionModel.set(PivotDimensionModel.COLUMN_DIMENSION_KEY, preferredColumnDimension);
        dimensionModel.set(PivotDimensionModel.ROW_DIMENSION_KEY, cubeElement.getRowDrillDownDimension());

        final UIContext uiContext = getUIContext();

        return new PivotCubeContext(dimensionModel, getInstanceDocumentValueManager(), cubeElement, uiContext, this);
    }

    private class DetailValueEditorHolder implements AbstractCubeTablePanel.ValueEditorHolder {
        @Override
        public void setValueEditor(Object c, boolean markValues) {
        	// Passing null hides the detail panel.
        	setDetailPanelVisible(c != null); 
        	
            if(c instanceof InstanceDocumentValueEditor) {
            	 // Only value editors whose concept is a field can be edited, and never while
            	 // values are being marked.
            	 boolean editable = ((InstanceDocumentValueEditor) c).getPanelModel().getConceptElement().getFieldType().isField();
                
                setDetailPanelValueEditor((InstanceDocumentValueEditor)c, isUsable() && editable && !markValues);
            } else {
                setDetailPanelComponent((XComponent)c, FormAlignment.BOTH_FILL, isUsable() && !markValues);
            }
        }
    }
}
