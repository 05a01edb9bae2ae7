package com.calnolio.common.ide.sections.mainclasses.rowbuilder;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.mainclasses.AbstractMainClass;
import com.calnolio.common.ide.nodes.rest.IMDBModuleNode;
import com.calnolio.common.ide.nodes.util.NodeReferenceComplexProperty;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.VerticalRowComponent;
import com.calnolio.common.ide.widgets.listeditormodel.NodeListEditorModel;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.listeditor.ListEditor;

import java.beans.PropertyChangeEvent;
import java.util.Collections;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;

/**
 * Creates a row in which the user can enable the usage of IMDB {@link IMDBModuleNode}s for the application.
 * If IMDB module usage is enabled, a list editor for the affected {@link IMDBModuleNode}s is shown in the same row,
 * so that the IMDB {@link IMDBModuleNode}s can be chosen by the user. Disabling it clears the list.
 */
public class IMDBModuleRowBuilder implements RowBuilder {

    /**
     * Shared by all instances; lock() presumably freezes the builder so that later calls cannot
     * change the shared configuration.
     */
    private static final NodeListEditorModel.Builder<AbstractMainClass, IMDBModuleNode, NodeReferenceComplexProperty<IMDBModuleNode>> moduleListBuilder = NodeListEditorModel.<AbstractMainClass, IMDBModuleNode, NodeReferenceComplexProperty<IMDBModuleNode>>builder()
            .masterColumnTitle(UIText.DE("IMDB-Modul"))
            .nodeClassType(NodeClassType.REST_MODULE)
            .nodeClass(IMDBModuleNode.class)
            .lock();

    @Override
    public void create(IDERowPanel rowPanel, IDEContext globalContext, IDEDPSectionModel model) {
        // create and bind checkbox to propertyUsesIMDBModules
        PanelDataField usesIMDBModulesField = new PanelDataField(globalContext, UserDefinedDataType.valueOf(Bool.TYPE));
        // The checkbox label is set through a rendering hint rather than a separate caption.
        BoolCheckBoxRenderingHint.setLabelText(usesIMDBModulesField, UIText.DE("Anwendung besitzt IMDB-Module"));
        usesIMDBModulesField.setModelAndKey(model, "propertyUsesIMDBModules");

        // create and bind list editor to propertyIMDBModuleList
        ListEditor moduleList = moduleListBuilder.buildAsListEditor(globalContext, model, "propertyIMDBModuleList");

        // Checkbox and list are stacked in one row; both-fill lets the list grow.
        rowPanel.addRow(
                LNLabel.createCaption(UIText.DE("IMDB-Module:")),
                new VerticalRowComponent(usesIMDBModulesField, moduleList),
                FormAlignment.BOTH_FILL);

        // change the visibility of the IMDB module list depending on the IMDB module checkbox
        model.registerAndExecutePropertyChangeListener("propertyUsesIMDBModules",
                (PropertyChangeEvent evt) -> {
                    // The listener also runs once on registration, so the initial visibility
                    // matches the stored flag. Casting assumes the property value is always a
                    // Bool; a null value would fail here.
                    updateModuleListVisibility((Bool) evt.getNewValue(), moduleList, globalContext, model);
                });
    }

    private void updateModuleListVisibility(Bool usesIMDBModules, ListEditor moduleList,
                                            IDEContext globalContext, IDEDPSectionModel model) {
        if (usesIMDBModules.booleanValue()) {
            moduleList.setVisible(true);
        } else {
            // Unchecking clears the module list through the node edit controller, not only in the
            // view, so the module references are dropped from the main class.
            IDENodeEditController.getPropertyChangeOperation("propertyIMDBModuleList")
                    .setValue(globalContext, getCurrentMainClass(model), Collections.emptyList());
            moduleList.setVisible(false);
        }
    }

    private static AbstractMainClass getCurrentMainClass(IDEDPSectionModel model) {
        return (AbstractMainClass) model.getCurrentNode();
    }

}
