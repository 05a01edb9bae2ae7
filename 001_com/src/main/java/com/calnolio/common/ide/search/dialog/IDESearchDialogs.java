/*
 * Opens search dialogs for picking IDE nodes, data types or task input parameters, and builds each
 * one the same way. It chooses a set of SearchField values, builds an IDESearchHandler with a
 * NodeSearchType and node constraints, and collects two operator sets before handing everything to
 * DefaultSearchDialogCreator. Result operators, keyed by result class, turn a chosen
 * IDESearchResult into the returned value, and item operators turn such a value into a string.
 * When creation is allowed, the CREATION_NODE field and a CreationClassOperator are added
 * together. The shared static operators keep no per-call state.
 */
package com.calnolio.common.ide.search.dialog;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.tasks.TaskConfigurationHolder;
import com.calnolio.common.ide.nodes.tasks.parameter.TaskParameter;
import com.calnolio.common.ide.search.IDESearchHandler;
import com.calnolio.common.ide.search.SearchConfiguration;
import com.calnolio.common.ide.search.SearchConstraints;
import com.calnolio.common.ide.search.SearchField;
import com.calnolio.common.ide.search.database.NodeSearchType;
import com.calnolio.common.ide.search.result.AbstractNodeSearchResult;
import com.calnolio.common.ide.search.result.DataTypeSearchResult;
import com.calnolio.common.ide.search.result.IDESearchResult;
import com.calnolio.common.ide.search.result.InputParameterSearchResult;
import com.calnolio.lisa.widgets.complexdata.ComplexDataResult;

import java.util.Collection;
import java.util.EnumSet;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.i18n.UIText;
import ln.base_util.ClassOperator;
import ln.base_util.ClassOperators;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This provides several functions to display dialogs for searching
 */
public final class IDESearchDialogs {

  /**
   * Maps any AbstractNodeSearchResult to the IDENode it wraps, so a node hit is returned as the
   * node itself.
   */
  private static final ClassOperator<IDESearchResult, AbstractNodeSearchResult, Object> nodeResultOperator =
      ClassOperator.onFunction(AbstractNodeSearchResult.class, AbstractNodeSearchResult::getNode);

  /**
   * Maps a DataTypeSearchResult to its DataType; the Object target type lets it share a
   * ClassOperators collection with the node operator.
   */
  private static final ClassOperator<IDESearchResult, DataTypeSearchResult, Object> dataTypeResultOperator =
      ClassOperator.onFunction(DataTypeSearchResult.class, DataTypeSearchResult::getDataType);

  /**
   * Turns an IDENode value into its node name string for the item operators.
   */
  private static final ClassOperator<Object, IDENode, String> nodeNameOperator =
      ClassOperator.onFunction(IDENode.class, o -> o.getNodeName().stringValue() );

  private IDESearchDialogs() {
  }

  /**
   * Creates a dialog for searching nodes
   */
  public static ComplexDataResult<Object> showNodeDialog(IDEContext ctx, IDENode node,
      SearchConfiguration configuration, boolean showOptions, boolean allowCreation,
      @Nullable Object initialValue) {
    // Delegates with a null title, which selects the untitled dialog variant.
    return showNodeDialog(null, ctx, node, configuration, showOptions, allowCreation, initialValue);
  }

  /**
   * Creates a dialog for searching nodes
   */
  public static ComplexDataResult<Object> showNodeDialog(@Nullable Data name, IDEContext ctx, IDENode node,
      SearchConfiguration configuration, boolean showOptions, boolean allowCreation,
      @Nullable Object initialValue) {
    // EnumSet.of returns a mutable set, so the creation field can be added below.
    EnumSet<SearchField> searchFields = EnumSet.of(SearchField.NODE);
    ClassOperators<IDESearchResult, Object> resultClassOperators = new ClassOperators<>();
    resultClassOperators.add(nodeResultOperator);

    ClassOperators<Object, String> itemClassOperators = new ClassOperators<>();
    itemClassOperators.add(nodeNameOperator);

    // The CREATION_NODE field and the CreationClassOperator are added as a pair, so creation
    // entries are both searched for and convertible into a returned value.
    if (allowCreation) {
      resultClassOperators.add(new CreationClassOperator(ctx));
      searchFields.add(SearchField.CREATION_NODE);
    }

    // The owner node and the BASIC search type go into the handler, and the caller's configuration
    // is passed on unchanged.
    IDESearchHandler searchHandler = new IDESearchHandler.Builder(ctx).owner(node).nodeSearchType(NodeSearchType.BASIC).searchFields(searchFields).searchConstraints(new SearchConstraints.NodeConstraints())
        .configuration(configuration).build();
    // A non-null name becomes the dialog title; otherwise the untitled variant is shown. The
    // options flag and the initial value pass through in both cases.
    if (name != null) {
      return DefaultSearchDialogCreator.showSearchDialogWithTitle(name, ctx, searchHandler, resultClassOperators, itemClassOperators, showOptions, initialValue);
    } else {
      return DefaultSearchDialogCreator.showSearchDialog(ctx, searchHandler, resultClassOperators, itemClassOperators, showOptions, initialValue);
    }
  }

  /**
   * Returns a DataType instead of Object because the local operator shadows the static one with a
   * DataType target type, and single operators replace the collections. NodeSearchType.NONE with
   * only the DATA_TYPE field limits the search to data types, and the dialog has no options and no
   * initial value.
   */
  public static ComplexDataResult<DataType> showStaticDataTypeDialog(IDEContext ctx, SearchConfiguration configuration) {
    ClassOperator<IDESearchResult, DataTypeSearchResult, DataType> dataTypeResultOperator =
        ClassOperator.onFunction(DataTypeSearchResult.class, dtsr -> dtsr.getDataType());
    DataTypeClassOperator dataTypeOperator = new DataTypeClassOperator(ctx);
    return DefaultSearchDialogCreator.showSearchDialog(ctx,
        new IDESearchHandler.Builder(ctx)
                            .nodeSearchType(NodeSearchType.NONE)
                            .searchFields(SearchField.DATA_TYPE)
                            .searchConstraints(new SearchConstraints.NodeConstraints())
                            .configuration(configuration)
                            .build(),
        dataTypeResultOperator,
        dataTypeOperator,
        false, null);
  }

  /**
   * Searches nodes and data types with NodeSearchType.ONLY_DATA_TYPE and no owner node; each
   * chosen result is converted by the operator that matches its class, node or data type.
   */
  public static ComplexDataResult<Object> showDataTypeDialog(IDEContext ctx, SearchConfiguration configuration, boolean allowCreation) {
    EnumSet<SearchField> searchFields = EnumSet.of(SearchField.NODE, SearchField.DATA_TYPE);
    ClassOperators<IDESearchResult, Object> resultClassOperators = new ClassOperators<>();
    resultClassOperators.add(nodeResultOperator);
    resultClassOperators.add(dataTypeResultOperator);

    ClassOperators<Object, String> itemClassOperators = new ClassOperators<>();
    itemClassOperators.add(nodeNameOperator);
    itemClassOperators.add(new DataTypeClassOperator(ctx));

    if (allowCreation) {
      resultClassOperators.add(new CreationClassOperator(ctx));
      searchFields.add(SearchField.CREATION_NODE);
    }

    return DefaultSearchDialogCreator.showSearchDialog(ctx,
        new IDESearchHandler.Builder(ctx)
                            .nodeSearchType(NodeSearchType.ONLY_DATA_TYPE)
                            .searchFields(searchFields)
                            .searchConstraints(new SearchConstraints.NodeConstraints())
                            .configuration(configuration)
                            .build(),
        resultClassOperators,
        itemClassOperators,
        false, null);
  }

  /**
   * Same as the overload below, with no initial value.
   */
  public static ComplexDataResult<Object> showNodeAndDataTypeDialog(@NotNull IDEContext ctx, IDENode node, SearchConfiguration configuration, boolean allowCreation) {
    return showNodeAndDataTypeDialog(ctx, node, configuration, allowCreation, null);
  }

  /**
   * Like showDataTypeDialog, but with the given owner node, a BASIC node search and an optional
   * initial value that the item operators can label as a node or a data type.
   */
  public static ComplexDataResult<Object> showNodeAndDataTypeDialog(@NotNull IDEContext ctx, IDENode node, SearchConfiguration configuration, boolean allowCreation, @Nullable Object initialValue) {
    EnumSet<SearchField> searchFields = EnumSet.of(SearchField.NODE, SearchField.DATA_TYPE);
    ClassOperators<IDESearchResult, Object> resultClassOperators = new ClassOperators<>();
    resultClassOperators.add(nodeResultOperator);
    resultClassOperators.add(dataTypeResultOperator);

    ClassOperators<Object, String> itemClassOperators = new ClassOperators<>();
    itemClassOperators.add(nodeNameOperator);
    itemClassOperators.add(new DataTypeClassOperator(ctx));

    if (allowCreation) {
      resultClassOperators.add(new CreationClassOperator(ctx));
      searchFields.add(SearchField.CREATION_NODE);
    }

    return DefaultSearchDialogCreator.showSearchDialog(ctx,
        new IDESearchHandler.Builder(ctx)
                            .owner(node)
        .nodeSearchType(NodeSearchType.BASIC)
        .searchFields(searchFields)
        .searchConstraints(new SearchConstraints.NodeConstraints())
        .configuration(configuration)
        .build(),
        resultClassOperators,
        itemClassOperators,
        false, initialValue);
  }

  /**
   * Searches nodes and the input parameters of a task. The node must implement
   * TaskConfigurationHolder, because converting a parameter result casts it; otherwise a
   * ClassCastException is thrown when such a result is chosen.
   */
  public static ComplexDataResult<Object> showNodeAndParameterDialog(
      IDEContext ctx,
      @NotNull IDENode node,
      Collection<NodeClassType> classTypes,
      UIText hintMessage,
      boolean allowCreation, @Nullable Object initialValue) {
    EnumSet<SearchField> searchFields = EnumSet.of(SearchField.NODE, SearchField.PARAMETER);
    ClassOperators<IDESearchResult, Object> resultClassOperators = new ClassOperators<>();
    resultClassOperators.add(nodeResultOperator);
    // The parameter is looked up again by the hit's UUID in the node's task configuration,
    // resolved through the context's node resolver, so the caller receives a TaskParameter rather
    // than the search hit.
    resultClassOperators.add(InputParameterSearchResult.class,
        param -> ((TaskConfigurationHolder)node).getTaskConfiguration(ctx.getExternalAccessManager().getNodeResolver()).getTaskParameterHandler().getInputParameter(param.getUUID(), false));

    ClassOperators<Object, String> itemClassOperators = new ClassOperators<>();
    itemClassOperators.add(nodeNameOperator);
    itemClassOperators.add(TaskParameter.class, p -> p.getName().stringValue());

    if (allowCreation) {
      resultClassOperators.add(new CreationClassOperator(ctx));
      searchFields.add(SearchField.CREATION_NODE);
    }

    // No SearchConfiguration is set here; instead, the allowed node class types restrict the
    // search and the hint message explains it.
    return DefaultSearchDialogCreator.showSearchDialog(ctx,
        new IDESearchHandler.Builder(ctx).owner(node).nodeSearchType(NodeSearchType.BASIC).searchFields(searchFields)
            .searchConstraints(new SearchConstraints.NodeConstraints()).nodeClassTypes(classTypes)
            .hintMessage(hintMessage).build(),
        resultClassOperators, itemClassOperators, false, initialValue);

  }

}
