/*
 * Adds the two FILE rows of an action configuration: a picker for Binary-typed field nodes stored
 * under "keyFile", and a picker for FileURI-typed field nodes stored under "keyFileName". Each
 * picker is created without a model and bound through LateModelBinder, which is given
 * ActionRowKey.FILE, "keySelectedActionType", the model key and setModelAndKey.
 */
package com.calnolio.common.ide.sections.ui.actionrows;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.common.ide.util.IDEPredicates;
import com.calnolio.common.ide.util.LateModelBinder;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Binary;
import ln.base_data.uri.FileURI;

public class FileRowBuilder implements RowBuilder
{
    @Override
    public void create(IDERowPanel rowPanel, IDEContext context, IDEDPSectionModel actionModel)
    {
        LNLabel fileLabel = LNLabel.createCaption(UIText.DE("Datei:"));

        // The data-type predicate, built with the context's node resolver, limits the choices to
        // fields of type Binary; the null model and key are supplied by the binding below.
        NodeReferencePanel fileField = NodeReferencePanel.createPanel(context, null, null, NodeClassType.FIELD,
                IDEPredicates.filterDataType(context.getExternalAccessManager().getNodeResolver(), Binary.TYPE));
        LateModelBinder.bind(ActionRowKey.FILE, "keySelectedActionType", fileField, actionModel,
                "keyFile", NodeReferencePanel::setModelAndKey);

        rowPanel.addRow(ActionRowKey.FILE, fileLabel, new DefaultMainComponent(fileField), FormAlignment.WEST);

        LNLabel fileNameLabel = LNLabel.createCaption(UIText.DE("Dateiname:"));

        // Same pattern as the file picker, but only fields of type FileURI are offered.
        NodeReferencePanel fileNameField = NodeReferencePanel.createPanel(context, null, null, NodeClassType.FIELD,
                IDEPredicates.filterDataType(context.getExternalAccessManager().getNodeResolver(), FileURI.TYPE));
        LateModelBinder.bind(ActionRowKey.FILE, "keySelectedActionType", fileNameField, actionModel,
                "keyFileName", NodeReferencePanel::setModelAndKey);

        rowPanel.addRow(ActionRowKey.FILE, fileNameLabel, new DefaultMainComponent(fileNameField), FormAlignment.WEST);

    }
}
