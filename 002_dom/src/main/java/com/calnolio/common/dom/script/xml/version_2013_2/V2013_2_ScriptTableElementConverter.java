/*
 * Converts a script table property element to the next version in four hooks that share state on
 * the instance. The attribute hook clears the cached Value element and the FI data model flag. The
 * content hook holds back the Value element and records whether an FI data model is in use. The
 * additional-content hook appends the rebuilt table and its metadata. The element hook
 * post-processes the finished element: columns backed by an FI_DataModel / YearsOfAllTimelevel
 * source get an Int16 data type, and their row values are re-encoded. Because the state lives in
 * fields, one instance must convert one element at a time.
 */
package com.calnolio.common.dom.script.xml.version_2013_2;

import com.calnolio.common.dom.base.xml.AbstractXMLElementConverter;
import com.calnolio.common.dom.base.xml.XMLElementConverterContext;
import com.calnolio.common.dom.script.elements.StaticDataTypeBuilder;
import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.num.Int16;
import ln.base_data.num.Int32;
import ln.base_encode.Encodings;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * Converts the script table element to the next version:
 * - Converts the data type of FI_DataModel / YearsOfAllTimelevel columns to Int16
 * - Converts data according to scripttable column data type
 * - Creates the table meta data
 */
public class V2013_2_ScriptTableElementConverter extends AbstractXMLElementConverter<ScriptXMLTransformerContext> {
  /**
   * Element class this converter is registered for. It is passed to the base constructor.
   */
  static final String CLASS_NAME = "com.calnolio.dom.script.elements.properties.ScriptTableElement";
  private LNElement valueElement;
  private boolean usesFiDataModel;

  public V2013_2_ScriptTableElementConverter() {
    super(CLASS_NAME);
  }

  @Override
  protected LNElement convertContentToNextVersion(LNElement oldContent, ScriptXMLTransformerContext context){
    // cache element to only add the new meta data at the end of the property
    // and detect FIDataModel
    usesFiDataModel = usesFiDataModel || oldContent.getParent().getAttributes().containsKey("fiDataType");
    // Returning null keeps Value out of the normal content. Its Table is rebuilt later in
    // getAdditionalContentForNextVersion, so it lands at the end of the property.
    if (oldContent.getName().equals("Value")) {
      valueElement = oldContent;
      return null;
    } else if (oldContent.getName().equals("ValueSourceConfiguration")) {
      // This is a plain assignment, not an OR, so the value source overrides what was gathered
      // before. For example, a valueSource of "Other" sets the flag to false even after an
      // fiDataType attribute was seen.
      usesFiDataModel = "FI_DataModel".equals(XMLUtil.getString(oldContent, "valueSource"));
    }

    return super.convertContentToNextVersion(oldContent, context);
  }

  @Override
  protected List<LNElement> getAdditionalContentForNextVersion(ScriptXMLTransformerContext context) {
    // add meta data if necessary

    List<LNElement> content = new ArrayList<>(2);
    content.addAll(super.getAdditionalContentForNextVersion(context));

    // Requires that content conversion met a Value element with a Table child; otherwise
    // valueElement is still null from the attribute hook.
    LNElement valueContent = ((LNElement)valueElement.getChild("Table"));
    LNElement metaData = valueContent.getChild("TableMetaData");

    // The table is added before its metadata, and both come after any content from the base class.
    content.add(V2013_2_LegacyUtil.handleScriptTable(valueContent, "Table"));
    content.add(V2013_2_LegacyUtil.handleTableMetaData(context, metaData, usesFiDataModel));

    return content;
  }

  @Override
  public LNElement convertElementToNextVersion(LNElement scriptTableElement, ScriptXMLTransformerContext context, LNElement parent) {
    LNElement transformedElement = super.convertElementToNextVersion(scriptTableElement, context, parent);

    // This runs on the already converted element, so it sees the ColumnToValueSourceConfig and
    // ColumnMetaData children in their new form.
    List<LNElement> fiTimeLevel = transformedElement.getChildren("ColumnToValueSourceConfig");
    List<String> columnNames = new ArrayList<String>();

    // determine all columns with FI_DataModel / YearsOfAllTimelevel value source
    for (LNElement columnConfig : fiTimeLevel) {
      LNElement valueSource = columnConfig.getChild("ValueSourceConfiguration");
      // Both conditions must hold. A column configured with FI_DataModel is expected to have a
      // FiCategoryHelper child.
      if (Util.equals(valueSource.getAttribute("valueSource"), "FI_DataModel")
          && Util.equals(valueSource.getChild("FiCategoryHelper").getAttribute("fiDataType"), "YearsOfAllTimelevel")) {
        columnNames.add(columnConfig.getAttribute("columnName"));
      }
    }

    // convert data type of columns
    List<?> columnMetaData = transformedElement.getChild("ColumnMetaData").getChildren();
    // The position i in ColumnMetaData doubles as the column number for the data rows. Matching
    // the second metadata entry (i = 1) rewrites only the cells whose column attribute is 1.
    for(int i = 0; i < columnMetaData.size(); i++){
      if(columnNames.contains(((LNElement)columnMetaData.get(i)).getAttribute("columnName"))){
        LNElement oldDataType = ((LNElement)columnMetaData.get(i)).getChild("DataType");
        ((LNElement)columnMetaData.get(i)).removeChild(oldDataType);
        // The old DataType is removed and the new Int16 one is appended, so it becomes the last
        // child of that column's metadata.
        LNElement newDataType = StaticDataTypeBuilder.getStaticDataTypeBuilder(Int16.TYPE).createXMLElement("DataType");
        ((LNElement)columnMetaData.get(i)).addChild(newDataType);
        convertDataRowValues(i,transformedElement.getChild("Table").getChildren("DataRow"));
      }
    }
    return transformedElement;
  }

  @Override
  protected void convertAttributesToNextVersion(LNElement oldElement, LNElement newElement, ScriptXMLTransformerContext context){
    // cache element to only add the new meta data at the end of the property
    valueElement = null;
    usesFiDataModel = false;

    copyAttributes(oldElement, newElement);
  }

  @Override
  protected void convertAttributesToPreviousVersion(XMLElementConverterContext context, LNElement newElement, LNElement oldElement,
      ScriptXMLTransformerContext additional){
    // Conversion back to the previous version is not supported; any call throws.
    throw new UnsupportedOperationException("we don't do this!!!");
  }

  private void convertDataRowValues(int columnNumber, List<LNElement> rows){
    rows.stream()
        .flatMap(dataRow -> ((List<LNElement>) dataRow.getChildren("Column")).stream())
        .filter(column -> XMLUtil.getInteger(column, "column") == columnNumber)
        .forEach(column -> {
          LNElement dataElement = column.getChild("DataValue");
          // The stored value is expected to decode as Int32. It is narrowed through
          // Int16.TYPE.convert and written back into the same data attribute.
          Int32 value = (Int32) Encodings.decodeFromXML(dataElement.getAttribute("data"));
          dataElement.setAttribute("data", Encodings.encodeToXML(Int16.TYPE.convert((Data) value)));
        });
  }
}
