/*
 * Builds the explorer view of a cube element. `createPanel` validates the cube first and returns
 * an `ErrorPanel` when validation finds any error. Otherwise it returns this split pane, which
 * builds an `ExplorerCubePanel` from a focus helper, a detail-editor holder and a `CubeContext`.
 * The holder receives the editor of the current selection and shows, fills or hides the detail
 * pane with it.
 */
package com.calnolio.common.dom.taxonomy.sections.elementpanel.explorer;

import com.calnolio.common.dom.base.node.DefaultDOMNodeValidationManager;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.dashboard.widgets.helper.focus.OriginalConceptElementFocusHelper;
import com.calnolio.common.dom.taxonomy.elements.CubeElement;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors.InstanceDocumentValueEditor;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.AbstractCubeElementPanel;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.AbstractCubeElementSplitPanePanel;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.AbstractCubePanel;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.AbstractCubeTablePanel;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.CubeContext;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.ErrorPanel;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import java.util.List;

import javax.swing.JComponent;

import ln.base_data.i18n.UIText;
import ln.ui_x.XComponent;

public final class ExplorerCubeElementPanel extends AbstractCubeElementSplitPanePanel {
    private static final long serialVersionUID = 1394145210703228786L;

    public static AbstractCubeElementPanel createPanel(CubeElement cubeElement, DashboardUIContext ctx) {
        // The validation errors are collected in this list, and a failed structure check adds one
        // more message to it.
        List errList = CubeElement.validateCubeElement(cubeElement);
        if (!DefaultDOMNodeValidationManager.isStructureValid(cubeElement)) {
            errList.add(UIText.DE("Im Cube ist ein Fehler enthalten."));
        }
        if (errList.isEmpty()) {
            return new ExplorerCubeElementPanel(cubeElement, ctx);
        } else {
            return new ErrorPanel(cubeElement, ctx, errList);
        }
    }

    /**
     * The constructor is private, so panels are only created through `createPanel` after
     * validation.
     */
    private ExplorerCubeElementPanel(CubeElement cubeElement, DashboardUIContext ctx) {
        super(cubeElement, ctx);
    }

    @Override
    protected AbstractCubePanel createCubePanel(OriginalConceptElementFocusHelper focusHelper) {
        DetailValueEditorHolder holder = new DetailValueEditorHolder();
        return new ExplorerCubePanel(focusHelper, holder, createCubeContext());
    }

    private CubeContext createCubeContext() {
        // The context joins the value manager, the cube element, the UI context and this panel for
        // use by the columns.
        return new CubeContext(getInstanceDocumentValueManager(), getCubeElement(), getUIContext(), this);
    }

    private class DetailValueEditorHolder implements AbstractCubeTablePanel.ValueEditorHolder {
        @Override
        public void setValueEditor(Object valueEditor, boolean readOnly) {
            // A null editor hides the detail pane; any other value shows it before its content is
            // set.
            setDetailPanelVisible(valueEditor != null);

            if (valueEditor instanceof InstanceDocumentValueEditor) {
                // An instance-document editor is editable only for field-type concepts, while the
                // panel is usable and the call is not read-only.
                boolean isText = ((InstanceDocumentValueEditor) valueEditor).getPanelModel().getConceptElement().getFieldType().isField();
                setDetailPanelValueEditor((InstanceDocumentValueEditor) valueEditor, isText && isUsable() && !readOnly);
            } else if (valueEditor instanceof JComponent) {
                // A component editor is cast to `XComponent`, so it must implement that type, and
                // it is filled in both directions.
                setDetailPanelComponent((XComponent) valueEditor, FormAlignment.BOTH_FILL, isUsable() && !readOnly);
            }
        }
    }
}
