/*
 * Holds one row-filter condition for a filter transformer node: a column name, an operator, a main
 * value and a secondary value, where each value can be plain data or a placeholder referring to
 * another node. A container is created fresh for a column, rebuilt from another container through
 * a resolver, or restored from the map that getPersistentRepresentation writes, and it retypes its
 * values when the column's type or the operator changes. As a node-dependent property it hands
 * back modifiers when a referenced field node is killed or rekeyed. At run time
 * createResolvedFilter turns it into a ResolvedFilter whose values have placeholders replaced,
 * ready for row evaluation.
 */
package com.calnolio.common.ide.nodes.pipeline.transformer.filter;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.action.NodeDependentProperty;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.PartialImportHandler;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.common.ide.nodes.util.PlaceholderCapableDataProperty;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;

import java.beans.PropertyChangeEvent;
import java.util.HashMap;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_data.text.UnicodeData;
import ln.base_data.text.VarChar;
import ln.base_util.Util;

import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.NotNull;

public class FilterContainer implements ComplexProperty<ReadableDataMap<Text, Data>>, NodeDependentProperty<FilterContainer> {

    /**
     * Keys of the persisted map; the import constructor reads exactly these strings, so changing
     * one leaves previously saved filters without an entry under the new key.
     */
    private static final String COLUMN_NAME_KEY = "columName";
    private static final String OPERATOR_KEY = "operator";
    private static final String VALUE_KEY = "value";
    private static final String ADDITIONAL_PARAM_KEY = "additionalParam";

    private Name columnName = Name.NIL;
    private Operator operator;
    private final PlaceholderCapableDataProperty value;
    /**
     * Secondary filter value; only kept for the CONTAINED_IN and NOT_CONTAINED_IN operators.
     */
    private final PlaceholderCapableDataProperty additionalParam;

    /**
     * Starts a filter on the given column with EQUAL, and both values are bound to the owning node
     * and typed to the column's data type.
     */
    public FilterContainer(
            final FilterDataRowsTransformerNode node,
            final Name columnName,
            final UserDefinedDataType dataType) {
        this.columnName = columnName;
        this.operator = Operator.EQUAL;
        this.value = new PlaceholderCapableDataProperty(node, dataType);
        this.additionalParam = new PlaceholderCapableDataProperty(node, dataType);
    }

    /**
     * Column and operator are taken over as they are, while each value property is rebuilt from
     * the original's through the given resolver.
     */
    public FilterContainer(final FilterContainer original, final NodeResolver nodeResolver) {
        this.columnName = original.columnName;
        this.operator = original.operator;
        this.value = new PlaceholderCapableDataProperty(original.value, nodeResolver);
        this.additionalParam = new PlaceholderCapableDataProperty(original.additionalParam, nodeResolver);
    }

    /**
     * Rebuilds a filter from the map getPersistentRepresentation produces; a map without the
     * operator entry fails with a NullPointerException at stringValue, and the operator must be
     * stored under its constant name for valueOf to find it.
     */
    public FilterContainer(
            final ImportHandler importHandler,
            final FilterDataRowsTransformerNode node,
            final ReadableDataMap<Text, Data> filterRepresentation) {
        final Map<String, Data> filterData = PropertyMapDataUtil.unwrapPropertyMap(filterRepresentation);
        this.columnName = (Name) filterData.get(COLUMN_NAME_KEY);
        this.operator = Operator.valueOf(((Text) filterData.get(OPERATOR_KEY)).stringValue());
        this.value = new PlaceholderCapableDataProperty(importHandler, node, (ReadableDataMap<Text, Data>) filterData.get(VALUE_KEY));
        this.additionalParam = new PlaceholderCapableDataProperty(importHandler, node, (ReadableDataMap<Text, Data>) filterData.get(ADDITIONAL_PARAM_KEY));
    }

    /**
     * Update with new column name and data type.
     */
    public void updateAll(final Name columnName, final UserDefinedDataType newDataType) {
        this.columnName = columnName;
        // The operator falls back to EQUAL only when it is not in the compatible set for the new
        // type; for example, with a Bool column any operator outside the boolean set becomes
        // EQUAL.
        if (!isOperatorCompatible(newDataType)) {
            this.operator = Operator.EQUAL;
        }

        // Checked after the possible reset above: regex operators keep their string-typed pattern
        // values, so only non-regex operators get their values retyped to the column type.
        if (!Operator.isRegexOperator(this.operator)) {
            updateThis(newDataType);
        }
    }

    /**
     * Retypes both values to the given type and reports true; a null type changes nothing and
     * reports false.
     */
    public boolean updateThis(final UserDefinedDataType dataType) {
        if (dataType != null) {
            value.updateData(dataType);
            additionalParam.updateData(dataType);
            return true;
        }
        return false;
    }

    public void setOperator(final Operator newOp, final NodeResolver nodeResolver) {
        this.operator = newOp;

        // Any operator other than the two containment ones clears the secondary value to the NIL
        // of the main value's current type, so no leftover second operand is kept.
        if (newOp != Operator.CONTAINED_IN && newOp != Operator.NOT_CONTAINED_IN) {
            additionalParam.setData(value.getData().getDataType().NIL(), nodeResolver);
        }
        // Runs after the clearing above, so a regex operator ends with both values retyped to
        // VarChar, the cleared secondary one included.
        if (this.operator == Operator.CONFORM_TO_REGEX || this.operator == Operator.NOT_CONFORM_TO_REGEX) {
            // pattern is always string
            updateThis(UserDefinedDataType.valueOf((DataType) VarChar.TYPE));
        }
    }

    /**
     * Copies content into the existing final property instead of storing newValue: a set
     * placeholder wins, otherwise the plain data is taken.
     */
    public void setValue(final PlaceholderCapableDataProperty newValue, final NodeResolver nodeResolver) {
        if (newValue.isPlaceholderSet()) {
            value.setPlaceholder(newValue.getPlaceholder(nodeResolver), nodeResolver);
        } else {
            value.setData(newValue.getData(), nodeResolver);
        }
    }

    /**
     * Same copy rule as setValue, applied to the secondary value.
     */
    public void setAdditionalParam(final PlaceholderCapableDataProperty newParam, final NodeResolver nodeResolver) {
        if (newParam.isPlaceholderSet()) {
            additionalParam.setPlaceholder(newParam.getPlaceholder(nodeResolver), nodeResolver);
        } else {
            additionalParam.setData(newParam.getData(), nodeResolver);
        }
    }

    public Name getColumnName() {
        return columnName;
    }

    public Operator getOperator() {
        return operator;
    }

    public PlaceholderCapableDataProperty getValue() {
        return value;
    }

    public PlaceholderCapableDataProperty getAdditionalParam() {
        return additionalParam;
    }

    @Override
    public void kill(IDEContext ideContext) {
        value.kill(ideContext);
        additionalParam.kill(ideContext);
    }

    @Override
    @NotNull
    public ObjectCreator<ReadableDataMap<Text, Data>> getObjectCreator() {
        // The creator rebuilds a container from a persisted map for the owner, which must be a
        // FilterDataRowsTransformerNode or the cast fails; the import handler is rooted at the
        // panel's project node and closed by try-with-resources once construction is done.
        return (executeContext, owner, newValue) -> {
            try (final PartialImportHandler importHandler =
                    new PartialImportHandler((ProjectNode) executeContext.getIDEPanel().propRootNode().get(),
                            executeContext.getExternalAccessManager().getNodeResolver())) {
                return new FilterContainer(importHandler, (FilterDataRowsTransformerNode) owner, newValue);
            }
        };
    }

    @Override
    public ReadableDataMap<Text, Data> getPersistentRepresentation() {
        // Writes the four keys the import constructor reads, the operator by name and each value
        // in its own persistent form.
        final Map<String, Data> map = new HashMap<>();
        map.put(COLUMN_NAME_KEY, columnName);
        map.put(OPERATOR_KEY, Text.valueOf(operator.name()));
        map.put(VALUE_KEY, value.getPersistentRepresentation());
        map.put(ADDITIONAL_PARAM_KEY, additionalParam.getPersistentRepresentation());

        return PropertyMapDataUtil.wrapPropertyMap(map);
    }

    @Override
    @NotNull
    public ObjectModifier<FilterContainer> nodeKilled(@NotNull IDENodeKillContext nodeKillContext) {
        // Only kills of field nodes are handled; any other node type yields a no-op.
        if (nodeKillContext.getNodeMetaInfoID().equals(IDENodeMetaInfo.NODE_ID_IDE_FIELD_NODE)) {
            ObjectModifier<FilterContainer> valueModifier = ObjectModifier.noOp();
            ObjectModifier<FilterContainer> additionalParamModifier = ObjectModifier.noOp();

            // The reference check runs on this container now, but the modifier acts on whatever
            // container it is later applied to, re-setting that property to its own current data
            // through setData, the plain-data path setValue also uses.
            if (value.pointsToNode(nodeKillContext.getDashboardDataKey())) {
                valueModifier = ((executeContext, currentFilterContainer) -> {
                    currentFilterContainer.value.setData(
                            currentFilterContainer.value.getData(),
                            executeContext.getExternalAccessManager().getNodeResolver());
                    return currentFilterContainer;
                });
            }

            if (additionalParam.pointsToNode(nodeKillContext.getDashboardDataKey())) {
                additionalParamModifier = ((executeContext, currentFilterContainer) -> {
                    currentFilterContainer.additionalParam.setData(
                            currentFilterContainer.getAdditionalParam().getData(),
                            executeContext.getExternalAccessManager().getNodeResolver());
                    return currentFilterContainer;
                });
            }

            // Either, both or neither property may be affected, and the two modifiers are merged
            // into one.
            return ObjectModifier.combine(valueModifier, additionalParamModifier);
        }
        return ObjectModifier.noOp();
    }

    @NotNull
    @Override
    public ObjectModifier<FilterContainer> nodeKeyChanged(@NotNull IDENodeKeyChangeContext nodeKeyChangeContext) {
        // Mirrors nodeKilled: only field-node key changes are handled, and each property is
        // matched against the old key.
        if (nodeKeyChangeContext.getNodeMetaInfoID().equals(IDENodeMetaInfo.NODE_ID_IDE_FIELD_NODE)) {
            ObjectModifier<FilterContainer> valueModifier = ObjectModifier.noOp();
            ObjectModifier<FilterContainer> additionalParamModifier = ObjectModifier.noOp();

            // A matching property is told to update its stored key from the change context through
            // the resolver.
            if (value.pointsToNode(nodeKeyChangeContext.getOldNodeKey())) {
                valueModifier = ((executeContext, currentFilterContainer) -> {
                    currentFilterContainer.value.updateNodeKey(
                            executeContext.getExternalAccessManager().getNodeResolver(),
                            nodeKeyChangeContext);
                    return currentFilterContainer;
                });
            }

            if (additionalParam.pointsToNode(nodeKeyChangeContext.getOldNodeKey())) {
                additionalParamModifier = ((executeContext, currentFilterContainer) -> {
                    currentFilterContainer.additionalParam.updateNodeKey(
                            executeContext.getExternalAccessManager().getNodeResolver(),
                            nodeKeyChangeContext);
                    return currentFilterContainer;
                });
            }

            return ObjectModifier.combine(valueModifier, additionalParamModifier);
        }
        return ObjectModifier.noOp();
    }

    @Override
    @NotNull
    public ObjectModifier<FilterContainer> nodeChanged(@NotNull IDENode node, PropertyChangeEvent propertyChangeEvent) {
        // nothing to update
        return ObjectModifier.noOp();
    }

    /**
     * Picks the compatible operator set by type: a Bool base type is checked first, then types
     * whose NIL is UnicodeData use the string set, and all others use the default set.
     */
    private boolean isOperatorCompatible(final UserDefinedDataType newType) {
        if (Util.equals(newType.getBaseDataType(), Bool.TYPE)) {
            return Operator.getBooleanDataCompatibleOperators().contains(operator);
        }
        if (newType.NIL() instanceof UnicodeData) {
            return Operator.getStringDataCompatibleOperators().contains(operator);
        }
        return Operator.getDefaultCompatibleOperators().contains(operator);
    }

    /**
     * Package-private entry the transformer's init uses to snapshot this filter for one run.
     */
    ResolvedFilter createResolvedFilter(final FilterDataRowsTransformerNode node,
                                        final UserDefinedDataType columnDataType,
                                        final DataProvider dataProvider) {
        return new ResolvedFilter(node, columnDataType, dataProvider);
    }

    /**
     * Inner class: the values are resolved once at construction, but column name and operator are
     * read live from the enclosing container, so an operator changed after resolution affects
     * evaluation while the values stay as resolved.
     */
    class ResolvedFilter {
        private final Data value;
        private final Data additionalValue;

        private ResolvedFilter(final FilterDataRowsTransformerNode node,
                               final UserDefinedDataType columnDataType,
                               final DataProvider dataProvider) {
            // Regex operators resolve their values as Text patterns whatever the column type;
            // other operators resolve to the column's type, with placeholders replaced through the
            // data provider.
            final UserDefinedDataType resolveDataType = Operator.isRegexOperator(operator) ?
                    UserDefinedDataType.valueOf((DataType) Text.TYPE) : columnDataType;
            this.value = FilterContainer.this.value.getReplacedData(resolveDataType, dataProvider);
            this.additionalValue = FilterContainer.this.additionalParam.getReplacedData(resolveDataType, dataProvider);
        }

        String getColumnName() {
            return columnName.stringValue();
        }

        Operator getOperator() {
            return operator;
        }

        Data getValue() {
            return value;
        }

        Data getAdditionalParam() {
            return additionalValue;
        }
    }
}
