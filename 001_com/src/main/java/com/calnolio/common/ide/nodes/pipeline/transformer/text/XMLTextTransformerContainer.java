/*
 * Holds the XML text transformer settings: input column, attribute output switch, HTML switch and
 * attribute names. It reads and writes them as node properties, validates them, and makes them
 * editable through the property change operations registered in the static block. Setters return
 * whether the value changed. Changing the attribute switch or the attribute list makes the node
 * rebuild its output metadata, because the output columns follow those attributes. resolveCopy
 * produces the copy with placeholders resolved in the attribute names.
 */
package com.calnolio.common.ide.nodes.pipeline.transformer.text;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.validation.ValidationResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Name;
import ln.base_data.text.UnicodeData;
import ln.base_util.Util;

import calnolio.api.dashboard.fidataaccess.DataProvider;

/**
 * Container class for XML text transformer configuration options.
 */
public final class XMLTextTransformerContainer {

    /**
     * Defaults for a newly created node; the saved-node constructor overwrites all four from the
     * properties.
     */
    private Name inputColumn = Name.NIL;
    private Bool useAttributes = Bool.FALSE;
    private Bool useHtml = Bool.FALSE;
    /**
     * Replaced as a whole, never modified in place. After readProperties it is a fixed-size list
     * from Arrays.asList, so adding to it would fail.
     */
    private List<Name> attributesList = new ArrayList<>();

    /**
     * Owning node, used to fire property change events and to rebuild its output metadata.
     */
    private final XMLTextTransformerNode node;

    XMLTextTransformerContainer(final XMLTextTransformerNode node) { this.node = node; }

    /**
     * readProperties does not touch node, so assigning node after it is harmless.
     */
    XMLTextTransformerContainer(final XMLTextTransformerNode node, final ImportHandler importHandler, final Map<String, Data> existingProps) {
        this.readProperties(importHandler, existingProps);
        this.node = node;
    }

    /** Validates the active configuration, reporting invalid properties to the passed ValidationResult. */
    public void validate(final ValidationResult result, final NodeResolver nodeResolver) {
        // An unselected input column is always an error.
        if (inputColumn.isNIL()) {
            result.error(UIText.DE("Bitte wählen Sie eine Textspalte aus!"));
        }
        // Attribute names are checked only when attribute output is on. An empty list is one
        // error; otherwise each name that matches a predefined column gets its own error, because
        // that value is already read automatically.
        if (useAttributes.isTrue()) {
            if (attributesList.isEmpty()) {
                result.error(UIText.DE("Es ist kein Attribut angegeben!"));
            } else {
                for (final Name attribute : attributesList) {
                    if (XMLTextSaxHandler.PREDEFINED_COLUMNS.contains(attribute.stringValue())) {
                        result.error(UIText.textDE("Das Attribut '%1' wird bereits automatisch ausgelesen!").param("%1", attribute).build());
                    }
                }
            }
        }
    }

    /** Updates the configuration container, resetting all configuration values from the passed saved properties. */
    public void reinitialize(final IDEContext context, final ImportHandler importHandler, final Map<String, Data> existingProps) {
        // Both events pass null as the old value so listeners always refresh. Only the attribute
        // list and the attribute switch are announced; the input column and HTML switch are not.
        readProperties(importHandler, existingProps);
        node.firePropertyChangeEvent(context, PROPERTY_ATTRIBUTES_LIST, null, this.attributesList);
        node.firePropertyChangeEvent(context, PROPERTY_USE_ATTRIBUTES, null, this.useAttributes);
    }

    /**
     * Gives the placeholder support all attribute names as one space-separated string, for example
     * id and name become "id name". It returns null when attribute output is off, since the names
     * are then unused.
     */
    public String getPlaceholderContainingString() {
        if (useAttributes.isTrue()) {
            return attributesList.stream().map(name -> name.stringValue()).collect(Collectors.joining(" "));
        } else {
            return null;
        }
    }

    /**
     * Returns true only when the value actually changed, so the caller can tell whether anything
     * happened.
     */
    boolean setInputColumn(final Name inputColumn) {
        if (!Util.equals(this.inputColumn, inputColumn)) {
            this.inputColumn = inputColumn;
            return true;
        }
        return false;
    }

    Name getInputColumn() {
        return inputColumn;
    }

    Bool getUseAttributes() {
        return useAttributes;
    }

    /**
     * Turning attributes off also clears the attribute list. The clear goes through the action
     * handler as its own PropertyChangeAction instead of assigning the field here. Any change, on
     * or off, then rebuilds the node's output metadata.
     */
    boolean setUseAttributes(final IDEContext context, final Bool useAttributes) {
        if (!Util.equals(this.useAttributes, useAttributes)) {
            this.useAttributes = useAttributes;
            if (useAttributes.isFalse()) {
                context.getActionHandler().executeAfterUndoAfterCurrentAction(
                    context,
                    new PropertyChangeAction(context, node, PROPERTY_ATTRIBUTES_LIST, new ArrayList<>())
                );
            }
            node.updateOutputMetaData(context);
            return true;
        }
        return false;
    }

    Bool getUseHtml() {
        return useHtml;
    }

    /**
     * No metadata update here, as the HTML switch does not change the output columns.
     */
    boolean setUseHtml(final Bool useHtml) {
        if (!Util.equals(this.useHtml, useHtml)) {
            this.useHtml = useHtml;
            return true;
        }
        return false;
    }

    List<Name> getAttributesList() {
        return attributesList;
    }

    /**
     * The passed list is stored by reference, and the output metadata is rebuilt because its
     * columns follow the attribute names.
     */
    boolean setAttributesList(final IDEContext context, final List<Name> attributesList) {
        if (Util.equals(attributesList, this.attributesList)) {
            return false;
        }
        this.attributesList = attributesList;
        node.updateOutputMetaData(context);
        return true;
    }

    /**
     * Returns a copy of this container with all string values resolved by the node resolver.
     *
     * @param node
     *            The calling node
     * @param nodeResolver
     *            The active node resolver
     * @param dataProvider
     *            The data provider for database access in placeholders
     * @return A new, resolved container
     */
    XMLTextTransformerContainer resolveCopy(final XMLTextTransformerNode node, final NodeResolver nodeResolver, final DataProvider dataProvider) {
        // The copy is tied to this container's node; the node parameter only serves as the
        // placeholder supporter below. Input column and both switches are shared as they are.
        final XMLTextTransformerContainer copy = new XMLTextTransformerContainer(this.node);
        copy.inputColumn = this.inputColumn;
        copy.useAttributes = this.useAttributes;
        copy.useHtml = this.useHtml;
        final List<Name> resolvedAttributesList = new ArrayList<>();
        // Each attribute name has its placeholders replaced first, then the escape sequences
        // backslash-n, backslash-r, backslash-t and double backslash turned into line break,
        // carriage return, tab and backslash.
        for (final Name attribute : attributesList) {
            resolvedAttributesList.add(Name.valueOf(
                TextTransformerUtil.replaceCharacters(node, attribute.stringValue(), nodeResolver, dataProvider)
            ));
        }
        copy.attributesList = resolvedAttributesList;
        return copy;
    }

    /**
     * Writes under the same four keys that readProperties expects; the attribute list is wrapped
     * as a ReadableDataList.
     */
    void writeProperties(final Map<String, Data> target) {
        target.put(PROPERTY_INPUT_COLUMN, inputColumn);
        target.put(PROPERTY_USE_ATTRIBUTES, useAttributes);
        target.put(PROPERTY_USE_HTML, useHtml);
        target.put(PROPERTY_ATTRIBUTES_LIST, ReadableDataList.valueOf(IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(attributesList))));
    }

    /**
     * Expects all four keys to be present with exactly these types; there are no defaults for
     * missing entries.
     */
    private void readProperties(final ImportHandler importHandler, final Map<String, Data> existingProps) {
        inputColumn = (Name) existingProps.get(PROPERTY_INPUT_COLUMN);
        useAttributes = (Bool) existingProps.get(PROPERTY_USE_ATTRIBUTES);
        useHtml = (Bool) existingProps.get(PROPERTY_USE_HTML);
        attributesList = Arrays.asList((Name[]) ((ReadableDataList) existingProps.get(PROPERTY_ATTRIBUTES_LIST)).toArray(Name.class));
    }

    /** Validates the input column to have a text meta data type. */
    void validateInputColumn(final IDEContext context, final ColumnMetaData inputMetaData) {
        // Clears the selection and announces NIL when the chosen column is no longer in the input.
        if (!inputMetaData.containsColumn(inputColumn)) {
            inputColumn = Name.NIL;
            node.firePropertyChangeEvent(context, PROPERTY_INPUT_COLUMN, null, Name.NIL);
        } else {
            final UserDefinedDataType dataType = inputMetaData.getDataTypeBuilder(inputColumn).getUserDefinedDataType(context.getExternalAccessManager().getNodeResolver());
            // Also clears the selection when the column's type cannot be resolved or its base type
            // is not text.
            if (dataType == UserDefinedDataType.NIL || !(dataType.getBaseDataType() instanceof UnicodeData)) {
                inputColumn = Name.NIL;
                node.firePropertyChangeEvent(context, PROPERTY_INPUT_COLUMN, null, Name.NIL);
            }
        }
    }

    /**
     * Binds the input column property name to the container getter and setter; doSetValue reports
     * whether the value changed.
     */
    private static class InputColumnOperation extends AbstractPropertyChangeOperation<XMLTextTransformerNode, Name> {
        @Override public String getPropertyName() {
            return PROPERTY_INPUT_COLUMN;
        }

        @Override public Name getValue(final IDEContext context, final XMLTextTransformerNode node) {
            return node.getContainer().getInputColumn();
        }

        @Override protected boolean doSetValue(final IDEContext context, final XMLTextTransformerNode node, final Name oldValue, final Name newValue) {
            return node.getContainer().setInputColumn(newValue);
        }
    }

    /**
     * Routes through setUseAttributes, so an edit can also clear the attribute list and rebuild
     * metadata.
     */
    private static class UseAttributesOperation extends AbstractPropertyChangeOperation<XMLTextTransformerNode, Bool> {
        @Override public String getPropertyName() {
            return PROPERTY_USE_ATTRIBUTES;
        }

        @Override public Bool getValue(final IDEContext context, final XMLTextTransformerNode node) {
            return node.getContainer().getUseAttributes();
        }

        @Override protected boolean doSetValue(final IDEContext context, final XMLTextTransformerNode node, final Bool oldValue, final Bool newValue) {
            return node.getContainer().setUseAttributes(context, newValue);
        }
    }

    private static class UseHtmlOperation extends AbstractPropertyChangeOperation<XMLTextTransformerNode, Bool> {
        @Override public String getPropertyName() {
            return PROPERTY_USE_HTML;
        }

        @Override public Bool getValue(final IDEContext context, final XMLTextTransformerNode node) {
            return node.getContainer().getUseHtml();
        }

        @Override protected boolean doSetValue(final IDEContext context, final XMLTextTransformerNode node, final Bool oldValue, final Bool newValue) {
            return node.getContainer().setUseHtml(newValue);
        }
    }

    /**
     * Routes through setAttributesList, so every real change rebuilds the node's output metadata.
     */
    private static class AttributesListOperation extends AbstractPropertyChangeOperation<XMLTextTransformerNode, List<Name>> {
        @Override public String getPropertyName() {
            return PROPERTY_ATTRIBUTES_LIST;
        }

        @Override public List<Name> getValue(final IDEContext context, final XMLTextTransformerNode node) {
            return node.getContainer().getAttributesList();
        }

        @Override protected boolean doSetValue(final IDEContext context, final XMLTextTransformerNode node, final List<Name> oldValue, final List<Name> newValue) {
            return node.getContainer().setAttributesList(context, newValue);
        }
    }

    /**
     * Pseudo property: its value is computed from the node's current text columns and nothing is
     * stored. doSetValue only reports whether old and new values differ.
     */
    private static class InputColumnListOperation extends AbstractPropertyChangeOperation<XMLTextTransformerNode, List<Name>> {
        @Override public String getPropertyName() {
            return PROPERTY_INPUT_COLUMN_LIST;
        }

        @Override public List<Name> getValue(final IDEContext context, final XMLTextTransformerNode node) {
            return node.getTextColumnNames(context);
        }

        @Override protected boolean doSetValue(final IDEContext context, final XMLTextTransformerNode node, final List<Name> oldValue, final List<Name> newValue) {
            // no set operation
            return !Util.equals(oldValue, newValue);
        }
    }

    /** Property string for storing the text column selected for transformation. */
    public static final String PROPERTY_INPUT_COLUMN = "propXMLInputColumnKey";
    /** Property string for storing whether attributes should be output. */
    public static final String PROPERTY_USE_ATTRIBUTES = "propXMLUseAttributesKey";
    /** Property string for storing whether HTML is used. */
    public static final String PROPERTY_USE_HTML = "propXMLUseHTMLKey";
    /** Property string for storing the names of the attributes to output. */
    public static final String PROPERTY_ATTRIBUTES_LIST = "propXMLAttributesListKey";
    /** Pseudo property holding a list of the text column names in the current input meta data. */
    public static final String PROPERTY_INPUT_COLUMN_LIST = "propXMLInputColumnListKey";

    static {
        // Runs once when the class is loaded; the edit controller then dispatches edits of these
        // five property names to the operations above.
        IDENodeEditController.registerPropertyChangeOperation(
            new InputColumnOperation(),
            new AttributesListOperation(),
            new UseAttributesOperation(),
            new UseHtmlOperation(),
            new InputColumnListOperation()
        );
    }
}
