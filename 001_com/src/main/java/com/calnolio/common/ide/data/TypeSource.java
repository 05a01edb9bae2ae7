package com.calnolio.common.ide.data;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.PartialImportHandler;
import com.calnolio.common.ide.nodes.datastructure.IDEDataStructureNode;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;

import java.util.Map;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

/**
 * A type source provides access to a prototype Java class which has been created from a
 * data type or data structure.
 */
public interface TypeSource extends ComplexProperty<ReadableDataMap<Text, Data>> {

  /**
   * Key under which the persisted property map stores the TypeSourceType constant name;
   * createTypeSource(ImportHandler, ...) reads it back with TypeSourceType.valueOf, so stored
   * values must match an enum constant name exactly.
   */
  String PROPERTY_TYPE = "propertyTypeSourceType";

  /**
   * Creates a {@link TypeSource} object of the given source.
   * The source can be a data type, an {@link IDEDataStructureNode}, or
   * an existing {@link TypeSource} whose source will be used.
   *
   * @param context the current ide
   * @param owner   the owner node of the new object
   * @param source  a source object
   * @return the new object
   */
  @NotNull
  static <T extends AbstractIDENode & IDENodeListener> TypeSource createTypeSource(IDEContext context,
                                                                                   T owner, Object source) {
    // An existing TypeSource is unwrapped to its own source and dispatched again, so the result is
    // always a DataStructureTypeSource or DataTypeSource built from the underlying object, never a
    // wrapper around another TypeSource.
    if (source instanceof TypeSource) {
      return createTypeSource(context, owner, ((TypeSource) source).getSource(context.getExternalAccessManager().getNodeResolver()));
    }
    if (source instanceof IDEDataStructureNode) {
      return new DataStructureTypeSource<>(context, owner, (IDEDataStructureNode) source);
    }
    // Anything that is neither a TypeSource nor a data structure node falls through to
    // DataTypeSource, so no input type is rejected here.
    return new DataTypeSource<>(context, owner, source);
  }

  /**
   * Rebuilds a type source from persisted properties. The map must contain PROPERTY_TYPE as a Text
   * holding an enum constant name; otherwise the cast, the stringValue call or valueOf throws.
   */
  @NotNull
  static <T extends AbstractIDENode & IDENodeListener> TypeSource createTypeSource(ImportHandler importHandler,
                                                                                   T owner, ReadableDataMap<Text, Data> propertyMap) {
    Map<String, Data> map = PropertyMapDataUtil.unwrapPropertyMap(propertyMap);
    // Dispatch goes through the enum so each constant decides which concrete class reads the
    // remaining properties.
    return TypeSourceType.valueOf(((Text) map.get(PROPERTY_TYPE)).stringValue()).createFromProperties(importHandler, owner, map);
  }

  /**
   * Access the Java class name of the prototype class, without qualifications.
   *
   * @param nodeResolver resolver to use for referenced nodes
   * @return the class name
   */
  String getJavaClassName(NodeResolver nodeResolver);

  /**
   * Access the Java class name of the prototype class, including the qualifying package.
   *
   * @param nodeResolver resolver to use for referenced nodes
   * @return the qualified class name
   */
  String getQualifiedJavaClassName(NodeResolver nodeResolver);

  TypeSourceType getType();

  Object getSource(NodeResolver nodeResolver);

  boolean hasEqualSource(Object source);

  void updateSourceKey(NodeResolver nodeResolver, IDENodeKeyChangeContext context);

  Data getPersistentValue(Object value);

  Object createValue(ImportHandler importHandler, Data data);

  Object convertValue(Object source);

  @Override
  @NotNull
  default ObjectCreator<ReadableDataMap<Text, Data>> getObjectCreator() {
    // The import handler is opened per call and closed by try-with-resources once the type source
    // is built. The node is cast to the intersection type the factory requires.
    return (ide, node, propertyMap) -> {
      try (PartialImportHandler importHandler = new PartialImportHandler((ProjectNode) ide.getIDEPanel().propRootNode().get(),
          ide.getExternalAccessManager().getNodeResolver())) {
        return createTypeSource(importHandler, (AbstractIDENode & IDENodeListener) node, propertyMap);
      }
    };
  }

  /**
   * Names of these constants are what gets persisted under PROPERTY_TYPE; renaming one breaks
   * loading of stored maps.
   */
  enum TypeSourceType {
    DATA_TYPE {
      @Override
      protected <T extends AbstractIDENode & IDENodeListener> TypeSource createFromProperties(ImportHandler importHandler,
                                                                                              T owner, Map<String, Data> map) {
        return new DataTypeSource<>(importHandler, owner, map);
      }
    },
    DATA_STRUCTURE {
      @Override
      protected <T extends AbstractIDENode & IDENodeListener> TypeSource createFromProperties(ImportHandler importHandler,
                                                                                              T owner, Map<String, Data> map) {
        return new DataStructureTypeSource<>(importHandler, owner, map);
      }
    };

    protected abstract <T extends AbstractIDENode & IDENodeListener> TypeSource createFromProperties(ImportHandler importHandler,
                                                                                                     T owner, Map<String, Data> map);
  }

}
