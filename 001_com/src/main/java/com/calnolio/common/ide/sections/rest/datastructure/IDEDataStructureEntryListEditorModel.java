/*
 * List editor model for the entries of the current data structure node. It has name as the master
 * column, followed by field type, array flag, create/read/update requirement, example, description
 * and detail columns. Instances come only from the static factory, because the constructor is
 * private. New rows and copies are built as entries owned by the section model's current node.
 */
package com.calnolio.common.ide.sections.rest.datastructure;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.rest.datastructure.IDEDataStructureEntry;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rest.datastructure.columns.CreateRequirementColumn;
import com.calnolio.common.ide.sections.rest.datastructure.columns.DescriptionColumn;
import com.calnolio.common.ide.sections.rest.datastructure.columns.DetailColumn;
import com.calnolio.common.ide.sections.rest.datastructure.columns.ExampleColumn;
import com.calnolio.common.ide.sections.rest.datastructure.columns.FieldTypeColumn;
import com.calnolio.common.ide.sections.rest.datastructure.columns.IsArrayColumn;
import com.calnolio.common.ide.sections.rest.datastructure.columns.NameColumn;
import com.calnolio.common.ide.sections.rest.datastructure.columns.ReadRequirementColumn;
import com.calnolio.common.ide.sections.rest.datastructure.columns.UpdateRequirementColumn;
import com.calnolio.lisa.widgets.listeditor.Column;

import ln.base_data.text.Name;

public class IDEDataStructureEntryListEditorModel
    extends AbstractDataStructureEntryListEditorModel<IDEDataStructureEntry<IDEDataStructureEntry<?>>> {

  public static IDEDataStructureEntryListEditorModel createListEditorModel(IDEContext context,
                                                                           IDEDPSectionModel sectionModel,
                                                                           String propertyKey) {

    // The order of the columns here is their order in the editor. The parent model spans the label
    // of model column 1 over two cells, so with the name column first that label covers the field
    // type and array flag columns; reordering these arguments moves that spanning.
    return new IDEDataStructureEntryListEditorModel(context, sectionModel, propertyKey,
        new NameColumn<>(context),
        FieldTypeColumn.createFieldTypeColumn(context, sectionModel.getCurrentNode()),
        new IsArrayColumn<>(),
        new CreateRequirementColumn<>(),
        new ReadRequirementColumn<>(),
        new UpdateRequirementColumn<>(),
        new ExampleColumn<>(context),
        new DescriptionColumn<>(context),
        new DetailColumn<>(context));
  }

  @SafeVarargs
  private IDEDataStructureEntryListEditorModel(IDEContext context,
                                               IDEDPSectionModel sectionModel,
                                               String propertyKey,
                                               Column<IDEDataStructureEntry<IDEDataStructureEntry<?>>> nameColumn,
                                               Column<IDEDataStructureEntry<IDEDataStructureEntry<?>>>... parameters) {
    super(context, sectionModel, propertyKey, nameColumn, parameters);
  }

  /**
   * The master value is converted with the same NameColumn.convertToName that the parent's
   * insertability check uses. That check accepts only non-NIL names, so the new entry gets the
   * name the user typed.
   */
  @Override
  protected IDEDataStructureEntry<IDEDataStructureEntry<?>> createNewRowObject(int rowIndex, Object masterColumnValue) {
    Name name = NameColumn.convertToName(masterColumnValue);
    // The intersection cast requires the current node to be both an AbstractIDENode and an
    // IDENodeListener; any other node type throws ClassCastException here.
    return new IDEDataStructureEntry<>((AbstractIDENode & IDENodeListener) getDPSectionModel().getCurrentNode(), name);
  }

  @Override
  protected IDEDataStructureEntry<IDEDataStructureEntry<?>> createCopy(IDEDataStructureEntry<IDEDataStructureEntry<?>> value) {
    // The copy is built from the existing entry under the current node. The node resolver from the
    // context's external access manager is passed to the copy constructor.
    return new IDEDataStructureEntry<>((AbstractIDENode & IDENodeListener) getDPSectionModel().getCurrentNode(), value,
        getIDEContext().getExternalAccessManager().getNodeResolver());
  }
}
