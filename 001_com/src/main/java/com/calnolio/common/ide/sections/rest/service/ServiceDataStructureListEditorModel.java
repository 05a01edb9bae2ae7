/*
 * List editor model for the field entries of a service's request or response data structure. The
 * container type picks the section-model list key and sets whether new entries are marked as
 * request entries. New rows and copies are tied to the section's current node, which must be an
 * RQLServiceNode.
 */
package com.calnolio.common.ide.sections.rest.service;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.ConfigurationContainer;
import com.calnolio.common.ide.nodes.rest.RQLServiceNode;
import com.calnolio.common.ide.nodes.rest.ServiceDataStructureEntry;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rest.datastructure.AbstractDataStructureEntryListEditorModel;
import com.calnolio.common.ide.sections.rest.datastructure.columns.DescriptionColumn;
import com.calnolio.common.ide.sections.rest.datastructure.columns.DetailColumn;
import com.calnolio.common.ide.sections.rest.datastructure.columns.ExampleColumn;
import com.calnolio.common.ide.sections.rest.datastructure.columns.ExecuteRequirementColumn;
import com.calnolio.common.ide.sections.rest.datastructure.columns.FieldTypeColumn;
import com.calnolio.common.ide.sections.rest.datastructure.columns.IsArrayColumn;
import com.calnolio.common.ide.sections.rest.datastructure.columns.NameColumn;
import com.calnolio.lisa.widgets.listeditor.Column;

/**
 * List editor model for the entries of the data structure in a RQLServiceNode resource's Request and Response section.
 */
public class ServiceDataStructureListEditorModel extends AbstractDataStructureEntryListEditorModel<ServiceDataStructureEntry> {

    /**
     * Column order: name first, then field type, array flag, execute requirement, example,
     * description and detail. The name column comes first because it is passed as the separate
     * firstColumn argument.
     */
    public static ServiceDataStructureListEditorModel createListEditorModel(IDEContext context, IDEDPSectionModel model, ConfigurationContainer.ContainerType containerType) {
        return new ServiceDataStructureListEditorModel(context, model, containerType, new NameColumn<>(context), FieldTypeColumn.createFieldTypeColumn(context, model.getCurrentNode()), new IsArrayColumn<>(), new ExecuteRequirementColumn<>(), new ExampleColumn<>(context), new DescriptionColumn<>(context), new DetailColumn<>(context));
    }

    @SafeVarargs
    public ServiceDataStructureListEditorModel(IDEContext context, IDEDPSectionModel model, ConfigurationContainer.ContainerType type, Column<ServiceDataStructureEntry> firstColumn, Column<ServiceDataStructureEntry>... columns) {
        // The entry list key comes from the container type, so request and response models edit
        // separate lists.
        super(context, model, type.getEntryListKey(), firstColumn, columns);

        // Only REQUEST gives true; every other container type gives false.
        this.request = type == ConfigurationContainer.ContainerType.REQUEST;
    }

    private boolean request;

    @Override
    protected ServiceDataStructureEntry createNewRowObject(int row, Object value) {
        // The typed value is turned into the entry name by NameColumn.convertToName, and the entry
        // gets this model's request flag.
        return new ServiceDataStructureEntry((RQLServiceNode) this.getDPSectionModel().getCurrentNode(), NameColumn.convertToName(value), this.request);
    }

    @Override
    protected ServiceDataStructureEntry createCopy(ServiceDataStructureEntry entry) {
        // The copy is built from the existing entry with the context's node resolver, for the
        // current service node.
        return new ServiceDataStructureEntry((RQLServiceNode) this.getDPSectionModel().getCurrentNode(), entry, this.getIDEContext().getExternalAccessManager().getNodeResolver());
    }
}
