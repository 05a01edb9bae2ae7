/*
 * Defines two fixed sets of Java import strings, DEFAULT and DATA. Each entry is either a package
 * wildcard such as "ln.base_data.num.*" or a fully qualified class name. Each constant builds its
 * list in the instance initializer of an anonymous JavaImportList subclass. That list mixes single
 * entries with the shared lists DEFAULT_BASE_API_CLASSES and DATA_PACKAGES, which are statics of
 * the nested class. Callers read a constant's list through getImportList.
 */
package com.calnolio.common.ide.nodes.java;

import com.calnolio.common.ide.java.DynamicIDEJavaTask;
import com.calnolio.common.ide.util.IDEUtil;
import com.calnolio.common.ide.util.excel.export.IDEExcelExportTable;
import com.calnolio.common.ide.util.excel.util.IDEExcelExportUtil;
import com.calnolio.lisa.doc.richtext.structure.RichTextDocument;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import ln.base_data.Data;
import ln.base_data.connection.JDBCConnectionConfig;
import ln.base_data.connection.CalnoLioConnectionConfig;
import ln.base_data.i18n.UIName;
import ln.base_data.identifier.OID;
import ln.base_data.num.Int32;
import ln.base_data.other.Bool;
import ln.base_data.other.UUID;
import ln.base_data.text.Name;
import ln.base_data.time.TimeUtil;
import ln.base_data.time.financial.PostingPeriod;
import ln.base_data.time.point.UTC;
import ln.base_data.uri.URI;
import ln.source.api.DataRowMetaData;
import ln.source.api.DataType;
import ln.source.api.Date;
import ln.source.api.DateTime;
import ln.source.api.IllegalDataException;
import ln.source.api.InputDataRow;
import ln.source.api.ListValueType;
import ln.source.api.OutputDataRow;
import ln.source.api.ScriptExecutionException;
import ln.source.api.ScriptTable;
import ln.source.api.ScriptUtil;
import ln.source.api.TaskParameterCollection;
import ln.source.api.Time;
import ln.source.api.struct.StructValueType;
import ln.source.api.struct.ValueType;
import ln.source.java.CallStack;

public enum JavaImport {

    /**
     * Entries keep the order of the add calls. ln.source.api is imported as a wildcard here, and
     * Date, Time and DateTime from it are also added by full name below.
     */
    DEFAULT(
            new JavaImportList(20) {
                {
                    add("java.util.*");
                    addPackage(DynamicIDEJavaTask.class);
                    addPackage(IDEUtil.class);
                    addPackage(IDEExcelExportTable.class);
                    addPackage(IDEExcelExportUtil.class);
                    addPackage(Date.class);
                    // A single-type import takes precedence over on-demand imports in Java.
                    // Without these, the simple name Date would clash with java.util.Date from
                    // java.util.*, and Time would clash with ln.base_data.time.period.Time from
                    // DATA_PACKAGES.
                    addClass(Date.class);
                    addClass(Time.class);
                    addClass(DateTime.class);
                    // The static lists of JavaImportList can be reached here because the anonymous
                    // class extends it. Reading them initializes JavaImportList separately from
                    // the enum's own initialization.
                    addAll(DEFAULT_BASE_API_CLASSES);
                    addPackage(CallStack.class);
                    addAll(DATA_PACKAGES);
                    addClass(Data.class);
                    addClass(UUID.class);
                    addClass(JDBCConnectionConfig.class);
                }
            }
    ),
    /**
     * DATA shares the helper-package and data-package entries with DEFAULT. It does not import
     * ln.source.api by wildcard or Date, Time and DateTime by name. It adds ScriptUtil, OID,
     * PostingPeriod and a different Date.
     */
    DATA(
            new JavaImportList(20) {
                {
                    add("java.util.*");
                    addPackage(DynamicIDEJavaTask.class);
                    addPackage(IDEUtil.class);
                    addPackage(IDEExcelExportTable.class);
                    addPackage(IDEExcelExportUtil.class);
                    addAll(DEFAULT_BASE_API_CLASSES);
                    addClass(ScriptUtil.class);
                    addPackage(CallStack.class);
                    addAll(DATA_PACKAGES);
                    addClass(Data.class);
                    addClass(UUID.class);
                    addClass(JDBCConnectionConfig.class);
                    addClass(OID.class);
                    addClass(PostingPeriod.class);
                    // This single-type import makes the simple name Date mean
                    // ln.base_data.time.point.Date instead of java.util.Date from the java.util.*
                    // entry.
                    addClass(ln.base_data.time.point.Date.class);
                }
            }
    );

    /**
     * Stored as passed in, without a copy, so getImportList returns the same list object on every
     * call.
     */
    private final List<String> importStrings;

    JavaImport(List<String> importStrings) {
        this.importStrings = importStrings;
    }

    public List<String> getImportList() {
        return importStrings;
    }

    /**
     * An ArrayList of import strings with helpers that turn a Class into its package wildcard or
     * its binary name. The enum's anonymous subclasses may call the private constructors because
     * they are nested in the same top-level type.
     */
    public static class JavaImportList extends ArrayList<String> {

        private JavaImportList(int initialCapacity) {
            super(initialCapacity);
        }

        private JavaImportList(Collection<? extends String> classes) {
            super(classes);
        }

        /**
         * For example, Int32.class yields "ln.base_data.num.*", and OID.class through
         * classNameFunction yields "ln.base_data.identifier.OID". Both functions must stay above
         * DATA_PACKAGES and DEFAULT_BASE_API_CLASSES, because statics initialize in textual order.
         * If moved below, packageWildcards and classNames would map with a null function and fail.
         */
        private static final Function<? super Class<?>, String> packageWildcard = clazz -> clazz.getPackage().getName() + ".*";
        private static final Function<? super Class<?>, String> classNameFunction = Class::getName;

        protected void addPackage(Class<?> clazz) {
            add(packageWildcard.apply(clazz));
        }

        protected void addClass(Class<?> clazz) {
            add(classNameFunction.apply(clazz));
        }

        private static List<String> classNames(Class<?>... classes) {
            return Stream.of(classes)
                    .map(classNameFunction)
                    .collect(Collectors.toList());
        }

        private static List<String> packageWildcards(Class<?>... classes) {
            return Stream.of(classes)
                    .map(packageWildcard)
                    .collect(Collectors.toList());
        }

        /**
         * One wildcard per listed class's package. ln.base_data.time.period.Time is written in
         * full because the simple name Time refers to the imported ln.source.api.Time in this
         * file.
         */
        protected static final List<String> DATA_PACKAGES = new JavaImportList(packageWildcards(
                CalnoLioConnectionConfig.class,
                RichTextDocument.class,
                Name.class,
                Int32.class,
                Bool.class,
                TimeUtil.class,
                UTC.class,
                ln.base_data.time.period.Time.class,
                URI.class,
                UIName.class
        ));

        /**
         * Fully qualified names of the base script API types, appended as a block to both enum
         * constants.
         */
        protected static final List<String> DEFAULT_BASE_API_CLASSES = new JavaImportList(classNames(
                TaskParameterCollection.class,
                DataRowMetaData.class,
                InputDataRow.class,
                OutputDataRow.class,
                ScriptExecutionException.class,
                ScriptTable.class,
                DataType.class,
                ValueType.class,
                StructValueType.class,
                ListValueType.class,
                IllegalDataException.class
        ));
    }
}
