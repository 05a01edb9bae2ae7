package com.calnolio.common.ide.nodes.pipeline.file;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.DefaultPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.configuration.DataContainerDelegate;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.num.Int32;
import ln.base_data.other.Bool;
import ln.base_data.text.Name;
import ln.base_data.text.VarChar;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Node data that is common to all nodes using special text files as data source or target.
 */
public interface TextFileGenericData<T extends DataContainerDelegate & TextFileGenericData> {
    /**
     * The UTF-8 encoding.
     */
    Name UTF8_ENCODING = Name.valueOf("UTF-8");

    /**
     * A list of standard encoding names.
     */
    List<Name> STANDARD_ENCODINGS = Arrays.asList(
            UTF8_ENCODING,
            Name.valueOf("US-ASCII"),
            Name.valueOf("ISO-8859-1"),
            Name.valueOf("UTF-16BE"),
            Name.valueOf("UTF-16LE"),
            Name.valueOf("UTF-16"),
            Name.valueOf("windows-1252")
    );

    /**
     * The property name for the text file encoding.
     */
    String PROPERTY_FILE_ENCODING = "textFileEncoding";

    /**
     * The property name for whether the standard encoding is set.
     */
    String PROPERTY_IS_STANDARD_ENCODNG = "isTextFileStandardEncoding";

    /**
     * The property name for the first data row.
     */
    String PROPERTY_FIRST_DATA_ROW = "firstDataRow";

    /**
     * The property name for whether the default row separator is used.
     */
    String PROPERTY_USE_DEFAULT_ROW_SEPARATOR = "useDafaultRowSeparator";

    /**
     * The property name for the row separator.
     */
    String PROPERTY_ROW_SEPARATOR = "rowSeparator";

    /**
     * The property name for whether the byte order mark is used.
     */
    String PROPERTY_USE_BYTE_ORDER_MARK = "useByteOrderMark";

    /**
     * A list of properties used by the {@link TextFileGenericData}.
     */
    List<String> PROPERTIES = Arrays.asList(
            PROPERTY_FILE_ENCODING,
            PROPERTY_IS_STANDARD_ENCODNG,
            PROPERTY_FIRST_DATA_ROW,
            PROPERTY_USE_DEFAULT_ROW_SEPARATOR,
            PROPERTY_ROW_SEPARATOR
    );

    /**
     * Registers the PropertyChangeOperations for the data of this interface.
     */
    static void registerPropertyChangeOperations() {
        // Binds each property name to its getter and setter, so PropertyChangeAction can change
        // these properties by name, for example the defaults set in FileConnectionType.
        IDENodeEditController.ensurePropertyChangeOperation(
                new DefaultPropertyChangeOperation<>(PROPERTY_FILE_ENCODING,
                        TextFileGenericData<?>::getEncoding, TextFileGenericData<?>::setEncoding),
                new DefaultPropertyChangeOperation<>(PROPERTY_IS_STANDARD_ENCODNG,
                        TextFileGenericData<?>::getIsStandardEncoding, TextFileGenericData<?>::setIsStandardEncoding),
                new DefaultPropertyChangeOperation<>(PROPERTY_FIRST_DATA_ROW,
                        TextFileGenericData<?>::getFirstDataRow, TextFileGenericData<?>::setFirstDataRow),
                new DefaultPropertyChangeOperation<>(PROPERTY_USE_DEFAULT_ROW_SEPARATOR,
                        TextFileGenericData<?>::getUseDefaultRowSeparator, TextFileGenericData<?>::setUseDefaultRowSeparator),
                new DefaultPropertyChangeOperation<>(PROPERTY_ROW_SEPARATOR,
                        TextFileGenericData<?>::getRowSeparator, TextFileGenericData<?>::setRowSeparator),
                new DefaultPropertyChangeOperation<>(PROPERTY_USE_BYTE_ORDER_MARK,
                        TextFileGenericData<?>::getUseByteOrderMark, TextFileGenericData<?>::setUseByteOrderMark)
        );
    }

    /**
     * Allows subtypes to access the delegate of this TextFileGenericData.
     *
     * @return the delegate
     */
    T getTextFileGenericDataDelegate();

    /**
     * Gets the encoding of the text file.
     *
     * @return the encoding
     */
    @NotNull
    default Name getEncoding() {
        return getTextFileGenericDataDelegate().getEncoding();
    }

    /**
     * Sets the encoding of the text file.
     *
     * @param context       the IDE context
     * @param encodingValue the encoding
     */
    default void setEncoding(IDEContext context, @NotNull Name encodingValue) {
        getTextFileGenericDataDelegate().setEncoding(context, encodingValue);
    }

    /**
     * Gets whether the encoding of the text file is a standard.
     *
     * @return whether the encoding is standard
     */
    @NotNull
    default Bool getIsStandardEncoding() {
        return getTextFileGenericDataDelegate().getIsStandardEncoding();
    }

    /**
     * Sets whether the encoding of the text file is a standard.
     *
     * @param context   the IDE context
     * @param isStandardValue whether the encoding is standard
     */
    default void setIsStandardEncoding(IDEContext context, @NotNull Bool isStandardValue) {
        getTextFileGenericDataDelegate().setIsStandardEncoding(context, isStandardValue);
    }

    /**
     * Gets the first data row.
     *
     * @return the first data row
     */
    @NotNull
    default Int32 getFirstDataRow() {
        return getTextFileGenericDataDelegate().getFirstDataRow();
    }

    /**
     * Sets the first data row.
     *
     * @param firstDataRow the first data row
     */
    default void setFirstDataRow(@NotNull Int32 firstDataRow) {
        getTextFileGenericDataDelegate().setFirstDataRow(firstDataRow);
    }

    /**
     * Gets whether the default row separator shall be used.
     *
     * @return whether the default row separator shall be used
     */
    @NotNull
    default Bool getUseDefaultRowSeparator() {
        return getTextFileGenericDataDelegate().getUseDefaultRowSeparator();
    }

    /**
     * Sets whether the default row separator shall be used.
     *
     * @param context         the IDE context
     * @param useDefaultRowSeparator whether the default row separator shall be used
     */
    default void setUseDefaultRowSeparator(IDEContext context, @NotNull Bool useDefaultRowSeparator) {
        getTextFileGenericDataDelegate().setUseDefaultRowSeparator(context, useDefaultRowSeparator);
    }

    /**
     * Gets the row separator.
     *
     * @return the row separator
     */
    @NotNull
    default VarChar getRowSeparator() {
        return getTextFileGenericDataDelegate().getRowSeparator();
    }

    /**
     * Sets the row separator
     *
     * @param rowSeparator the row separator
     */
    default void setRowSeparator(@NotNull VarChar rowSeparator) {
        getTextFileGenericDataDelegate().setRowSeparator(rowSeparator);
    }

    /**
     * Gets whether the Byte Order Mark shall be used.
     *
     * @return whether the Byte Order Mark shall be used
     */
    @NotNull
    default Bool getUseByteOrderMark() {
        return getTextFileGenericDataDelegate().getUseByteOrderMark();
    }

    /**
     * Sets whether the Byte Order Mark shall be used.
     *
     * @param useByteOrderMark whether the Byte Order Mark shall be used
     */
    default void setUseByteOrderMark(@NotNull Bool useByteOrderMark) {
        getTextFileGenericDataDelegate().setUseByteOrderMark(useByteOrderMark);
    }

    /**
     * The default values of the text file connection configuration properties.
     *
     * @param propertyName the name of the property
     *
     * @return the default value of the property
     */
    static Object getLNConnectionConfigurationValues(final String propertyName) {

        return switch (propertyName) {
            // This is a new Name with the same text as UTF8_ENCODING, not the constant itself.
            case PROPERTY_FILE_ENCODING -> Name.valueOf("UTF-8");
            case PROPERTY_IS_STANDARD_ENCODNG -> Bool.TRUE;
            case PROPERTY_FIRST_DATA_ROW -> Int32.valueOf(3);
            case PROPERTY_USE_DEFAULT_ROW_SEPARATOR -> Bool.TRUE;
            // Defaults to the CR+LF entry, whose stored text is the escaped form with backslashes
            // rather than the control characters.
            case PROPERTY_ROW_SEPARATOR -> DefaultRowSeparator.CR_LF.getValue();
            case PROPERTY_USE_BYTE_ORDER_MARK -> Bool.FALSE;
            default -> throw new IllegalArgumentException("There is no default value for property '" + propertyName + "'!");
        };
    }

    /**
     * The available default row separator options
     */
    enum DefaultRowSeparator {
        /**
         * Carriage Return, Line feed
         */
        CR_LF("CR+LF", VarChar.valueOf("\\r\\n")),

        /**
         * Carriage Return
         */
        CR("CR", VarChar.valueOf("\\r")),

        /**
         * Line feed
         */
        LF("LF", VarChar.valueOf("\\n"));

        /**
         * A Map containing all available {@link VarChar} values with the corresponding {@link DefaultRowSeparator}.
         */
        private static final Map<VarChar, DefaultRowSeparator> valueMap = new HashMap<>(5);

        static {
            // Enum constants are created before this static block runs, so values() and getValue()
            // already return complete entries here.
            for (DefaultRowSeparator defaultRowSeparator : values()) {
                valueMap.put(defaultRowSeparator.getValue(), defaultRowSeparator);
            }
        }

        /**
         * The display name of this DefaultRowSeparator
         */
        private final String displayName;

        /**
         * The row separator value
         */
        private final VarChar rowSeparatorValue;

        /**
         * Creates a new DefaultRowSeparator.
         * @param displayName the display name
         * @param value the row separator value
         */
        DefaultRowSeparator(String displayName, VarChar value) {
            this.displayName = displayName;
            this.rowSeparatorValue = value;
        }

        /**
         * Gets the row separator value.
         *
         * @return the row separator value
         */
        public VarChar getValue() {
            return rowSeparatorValue;
        }

        @Override
        public String toString() {
            return displayName;
        }

        /**
         * Gets the default row separator option for the given value.
         *
         * @param rowSeparatorValue the row separator value
         * @return the corresponding default row separator option or {@code null} if there is no corresponding option.
         */
        @Nullable
        public static DefaultRowSeparator valueOf(VarChar rowSeparatorValue) {
            // Returns null for a custom separator or for one given as actual control characters
            // instead of escaped text. In both cases the separator is not one of the defaults.
            return valueMap.get(rowSeparatorValue);
        }
    }
}
