/*
 * Holds the text-file settings of a pipeline node (encoding, first data row, row separator and
 * byte order mark) for the node that owns it, and keeps that node only as the target of
 * property-change actions. The settings are written to a string-keyed property map by
 * fillPropertyMap, read back by initializeFromPropertyMap, and checked by validate. The setters
 * for encoding and for the two "standard/default" flags do more than store a value. They also
 * issue a follow-up PropertyChangeAction on the node, so each flag and the value it governs stay
 * consistent. getPlaceholderContainingString returns only the values the user entered instead of
 * the standard choices.
 */
package com.calnolio.common.ide.nodes.pipeline.file;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.configuration.DataContainerDelegate;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;

import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.num.Int32;
import ln.base_data.other.Bool;
import ln.base_data.text.Name;
import ln.base_data.text.VarChar;

import org.jetbrains.annotations.NotNull;

public class TextFileGenericDataDelegate implements TextFileGenericData<TextFileGenericDataDelegate>, DataContainerDelegate {

    /**
     * The owning node, used only as the target of the PropertyChangeActions issued by the setters
     * and not read anywhere else here.
     */
    private final AbstractIDENode node;

    //region TextFileGenericData Properties

    /**
     * @see #getEncoding()
     */
    private Name encoding = STANDARD_ENCODINGS.get(0);

    /**
     * @see #getIsStandardEncoding()
     */
    private @NotNull Bool isStandardEncoding = Bool.TRUE;

    /**
     * @see #getFirstDataRow()
     */
    private @NotNull Int32 firstDataRow = Int32.valueOf(1);

    /**
     * @see #getUseDefaultRowSeparator()
     */
    private @NotNull Bool useDefaultRowSeparator = Bool.TRUE;

    /**
     * @see #getRowSeparator()
     */
    private @NotNull VarChar rowSeparator = DefaultRowSeparator.CR_LF.getValue();

    /**
     * @see #getUseByteOrderMark()
     */
    private @NotNull Bool useByteOrderMark = Bool.FALSE;

    //endregion

    public <T extends AbstractIDENode & TextFileGenericData> TextFileGenericDataDelegate(T node) {
        // The type bound requires the node to be both an AbstractIDENode and a
        // TextFileGenericData. The field defaults pair each flag with the value it implies: the
        // standard flag goes with the first standard encoding, and the default-separator flag goes
        // with CR LF.
        this.node = node;
    }

    @Override
    public TextFileGenericDataDelegate getTextFileGenericDataDelegate() {
        // A holder of the settings returns its delegate from this method, so asking the delegate
        // itself for one is rejected.
        throw new UnsupportedOperationException("Already inside delegate!");
    }

    @Override
    public void fillPropertyMap(@NotNull Map<String, Data> propertyMap) {
        // The keys written here must match, character for character, the keys read in
        // initializeFromPropertyMap, because saved nodes are restored by these names.
        propertyMap.put("textFileEncoding", encoding);
        propertyMap.put("isTextFileStandardEncoding", isStandardEncoding);
        propertyMap.put("firstDataRow", firstDataRow);
        propertyMap.put("useDafaultRowSeparator", useDefaultRowSeparator);
        propertyMap.put("rowSeparator", rowSeparator);
        propertyMap.put("useByteOrderMark", useByteOrderMark);
    }

    @Override
    public void initializeFromPropertyMap(ImportHandler importHandler, IDENodeListener listener, Map<String, Data> propertyMap) {
        // Every key is mandatory: a missing one is handed to throwMissingValueException rather
        // than falling back to the field default. Each value is cast to the field's type, so a map
        // holding another Data type under a key fails with a ClassCastException.
        encoding = (Name) propertyMap.computeIfAbsent("textFileEncoding", PropertyMapDataUtil::throwMissingValueException);
        isStandardEncoding = (Bool) propertyMap.computeIfAbsent("isTextFileStandardEncoding", PropertyMapDataUtil::throwMissingValueException);
        firstDataRow = (Int32) propertyMap.computeIfAbsent("firstDataRow", PropertyMapDataUtil::throwMissingValueException);
        useDefaultRowSeparator = (Bool) propertyMap.computeIfAbsent("useDafaultRowSeparator", PropertyMapDataUtil::throwMissingValueException);
        rowSeparator = (VarChar) propertyMap.computeIfAbsent("rowSeparator", PropertyMapDataUtil::throwMissingValueException);
        useByteOrderMark = (Bool) propertyMap.computeIfAbsent("useByteOrderMark", PropertyMapDataUtil::throwMissingValueException);
    }

    @Override
    public void validate(ValidationResult result, NodeResolver resolver) {
        // Only the encoding and the row separator are checked. NIL is exactly what the flag
        // setters put in when a flag is turned off, so these errors remain until the user enters a
        // custom value.
        if (this.encoding.isNIL()) {
            result.error(UIText.DE("Bitte wählen Sie einen Encoding-Standard oder Platzhalter!"));
        }
        if (this.rowSeparator.isNIL()) {
            result.error(UIText.DE("Bitte geben Sie das Trennzeichen zwischen den Zeilen an!"));
        }
    }

    @Override
    public void kill(IDEContext context) {
        // Nothing to do here
    }

    //region TextFileGenericData Methods

    @Override
    public @NotNull Name getEncoding() {
        return this.encoding;
    }

    @Override
    public void setEncoding(IDEContext context, @NotNull Name encoding) {
        // Setting the same encoding again is a no-op, so no byte-order-mark change is issued.
        if (!this.getEncoding().equals(encoding)) {
            // The old value must be read before the field is overwritten. Switching from
            // UTF8_ENCODING to another name records true here and turns the byte order mark off.
            // Switching from another name to UTF-8 leaves it unchanged.
            boolean wasUTF8Encoding = this.getEncoding().equals(UTF8_ENCODING);
            this.encoding = encoding;

            if (wasUTF8Encoding) {
                //leaving UTF-8, so the byte order mark is switched off
                PropertyChangeAction.executeWithCurrentAction(context, node, "useByteOrderMark", Bool.FALSE);
            }
        }
    }

    @Override
    public @NotNull Bool getIsStandardEncoding() {
        return this.isStandardEncoding;
    }

    @Override
    public void setIsStandardEncoding(IDEContext context, @NotNull Bool isStandardEncoding) {
        // The flag is stored first. The encoding is then changed through a PropertyChangeAction
        // for "textFileEncoding" on the node, run by the context's action handler, rather than by
        // assigning the field.
        this.isStandardEncoding = isStandardEncoding;

        //standard encoding selects the first standard encoding, otherwise the encoding is cleared
        Name newEncoding = this.isStandardEncoding.booleanValue() ? TextFileGenericData.STANDARD_ENCODINGS.get(0)
                : Name.NIL;
        // Turning the flag on always resets the encoding to the first standard encoding, even if
        // another standard one was chosen. Turning it off sets Name.NIL, which validate then
        // reports.
        context.getActionHandler().executeNowUndoAfterCurrentAction(context, new PropertyChangeAction(context, node, "textFileEncoding", newEncoding));
    }

    @Override
    public @NotNull Int32 getFirstDataRow() {
        return this.firstDataRow;
    }

    @Override
    public void setFirstDataRow(@NotNull Int32 firstDataRow) {
        this.firstDataRow = firstDataRow;
    }

    @Override
    public @NotNull Bool getUseDefaultRowSeparator() {
        return this.useDefaultRowSeparator;
    }

    @Override
    public void setUseDefaultRowSeparator(IDEContext context, @NotNull Bool useDefaultRowSeparator) {
        // Same pattern as setIsStandardEncoding: the flag is stored, then the governed
        // "rowSeparator" property is changed through an action on the node.
        this.useDefaultRowSeparator = useDefaultRowSeparator;

        //default separator selects CR LF, otherwise the separator is cleared
        VarChar newRowSeparator = this.useDefaultRowSeparator.booleanValue() ? DefaultRowSeparator.CR_LF.getValue()
                : VarChar.NIL;
        // Turning the flag on always resets the separator to CR LF. Turning it off sets
        // VarChar.NIL, which validate reports until a separator is entered.
        context.getActionHandler().executeNowUndoAfterCurrentAction(context, new PropertyChangeAction(context, node, "rowSeparator", newRowSeparator));
    }

    @Override
    public @NotNull VarChar getRowSeparator() {
        return this.rowSeparator;
    }

    @Override
    public void setRowSeparator(@NotNull VarChar rowSeparator) {
        this.rowSeparator = rowSeparator;
    }

    @Override
    public @NotNull Bool getUseByteOrderMark() {
        return this.useByteOrderMark;
    }

    @Override
    public void setUseByteOrderMark(@NotNull Bool useByteOrderMark) {
        this.useByteOrderMark = useByteOrderMark;
    }

    /**
     * Collects only the hand-entered values, which are the ones that may hold placeholders. With
     * both flags false the result is the encoding, a space and the separator. With only a custom
     * separator it is a space followed by the separator. With both flags true it is the empty
     * string, never null.
     */
    public String getPlaceholderContainingString() {
        StringBuilder builder = new StringBuilder();

        if (this.isStandardEncoding.isFalse()) {
            // append(Object) uses the value's toString, so the result depends on how Name and
            // VarChar render themselves.
            builder.append(this.encoding);
        }

        if (this.useDefaultRowSeparator.isFalse()) {
            builder.append(" ").append(this.rowSeparator);
        }
        return builder.toString();
    }

    //endregion TextFileGenericData Methods
}
