/*
 * Adds a data-type node reference row and ties whether it can be used to the model's
 * "keyValueSource" value. The superclass builds the selection panel. The override then makes that
 * panel usable only while the value source is ValueSourceType.Input. It re-evaluates this whenever
 * the source changes, so switching the source enables or disables the picker at once.
 */
package com.calnolio.common.ide.nodes.ui.fieldrows;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.rowbuilder.DataTypeRowBuilder;
import com.calnolio.lisa.widgets.Usable;

import ln.base_data.i18n.UIText;

import calnolio.api.dashboard.data.ValueSourceType;

final class DataTypeSourceRowBuilder extends DataTypeRowBuilder {

    DataTypeSourceRowBuilder() {
        // The superclass receives the model key, a reference mode that forbids deletion, a null
        // argument, an empty caption and the DATA_TYPES node class.
        super("keyDataTypeSource", NodeReferencePanel.NodeReferencePanelMode.NOT_DELETABLE, null, UIText.NIL,
            NodeClassType.DATA_TYPES);
    }

    @Override
    protected void add(IDERowPanel panel, IDEContext ideContext, IDEDPSectionModel model,
        NodeReferencePanel dataTypeSourceSelection) {
        super.add(panel, ideContext, model, dataTypeSourceSelection);
        // For the data-type selection, the result depends only on the current value source, so
        // superUsable is ignored; any other component keeps the usability its parent decided.
        Usable.Callback callback = (usable, superUsable) -> {
            if (usable == dataTypeSourceSelection) {
                ValueSourceType vst = (ValueSourceType) model.getValue("keyValueSource");
                return vst == ValueSourceType.Input;
            }
            return superUsable;
        };
        panel.registerUsabilityCallback(callback);
        // The listener is run once on registration as well, so the initial usability matches the
        // stored source before any change happens.
        model.registerAndExecutePropertyChangeListener("keyValueSource", evt -> {
            dataTypeSourceSelection.setUsable(callback.shouldSetUsable(dataTypeSourceSelection, true));
        });
    }
}
