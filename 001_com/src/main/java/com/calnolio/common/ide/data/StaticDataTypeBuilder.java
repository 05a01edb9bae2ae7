/*
 * Assigns a fixed set of built-in data types an icon and display names that can differ by user
 * mode, and wraps one data type as an immutable, cached builder for the IDE. A static block fills
 * an insertion-ordered table once at class load. Each entry passes through a PropertyBuilder that
 * collects names per mode and is then frozen into a DataTypeProperty. An instance holds a
 * UserDefinedDataType, built either from a DataType through a shared cache or from a flat property
 * map under the key that doFillProperties writes. Name and symbol lookups key the table by the
 * wrapped type's base data type. They fall back to the type's own UI name or a grey bullet icon
 * when no entry exists.
 */
package com.calnolio.common.ide.data;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.usermode.UserMode;
import com.calnolio.common.ide.util.Pair;
import com.calnolio.lisa.doc.richtext.structure.RichTextDocument;
import com.calnolio.lisa.resources.SymbolOwner;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.connection.ExcelConnectionConfig;
import ln.base_data.connection.FileSystemConnectionConfig;
import ln.base_data.connection.HTTPConnectionConfig;
import ln.base_data.connection.JDBCConnectionConfig;
import ln.base_data.connection.CalnoLioConnectionConfig;
import ln.base_data.connection.MDXConnectionConfig;
import ln.base_data.connection.MSAnalysisServicesConnectionConfig;
import ln.base_data.connection.OLAPConnectionConfig;
import ln.base_data.connection.SMTPConnectionConfig;
import ln.base_data.i18n.AnyName;
import ln.base_data.i18n.NameAndAttributes;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.identifier.OID;
import ln.base_data.num.CurrencyConversionRate;
import ln.base_data.num.Decimal0;
import ln.base_data.num.Decimal1;
import ln.base_data.num.Decimal10;
import ln.base_data.num.Decimal11;
import ln.base_data.num.Decimal12;
import ln.base_data.num.Decimal13;
import ln.base_data.num.Decimal14;
import ln.base_data.num.Decimal15;
import ln.base_data.num.Decimal16;
import ln.base_data.num.Decimal17;
import ln.base_data.num.Decimal18;
import ln.base_data.num.Decimal2;
import ln.base_data.num.Decimal3;
import ln.base_data.num.Decimal4;
import ln.base_data.num.Decimal5;
import ln.base_data.num.Decimal6;
import ln.base_data.num.Decimal7;
import ln.base_data.num.Decimal8;
import ln.base_data.num.Decimal9;
import ln.base_data.num.Float32;
import ln.base_data.num.Float64;
import ln.base_data.num.Int16;
import ln.base_data.num.Int32;
import ln.base_data.num.Int64;
import ln.base_data.num.Int8;
import ln.base_data.num.MonetaryItem;
import ln.base_data.other.AnyData;
import ln.base_data.other.Binary;
import ln.base_data.other.Bool;
import ln.base_data.other.DataTypeAsData;
import ln.base_data.other.FileBinary;
import ln.base_data.other.GenericDetailOutline;
import ln.base_data.other.Image;
import ln.base_data.other.RowFormat;
import ln.base_data.other.Skin;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_data.other.Unknown;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.EMailAddress;
import ln.base_data.text.ID;
import ln.base_data.text.Identifier;
import ln.base_data.text.IdentifierPath;
import ln.base_data.text.Name;
import ln.base_data.text.Password;
import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;
import ln.base_data.text.URIHost;
import ln.base_data.text.URIPathSegment;
import ln.base_data.text.URIScheme;
import ln.base_data.text.VarChar;
import ln.base_data.time.financial.PostingPeriod;
import ln.base_data.time.period.Time;
import ln.base_data.time.point.Date;
import ln.base_data.time.point.DateTime;
import ln.base_data.time.point.UTC;
import ln.base_data.uri.DirectoryURI;
import ln.base_data.uri.FileURI;
import ln.base_data.uri.URI;
import ln.base_data.uri.URIPath;
import ln.base_locale.BaseLocaleManager;

import org.jetbrains.annotations.NotNull;

import static com.calnolio.common.ide.data.StaticDataTypeBuilder.PropertyBuilder.*;

public class StaticDataTypeBuilder implements FixedDataTypeBuilder {

    /**
     * Key suffix joined to a caller prefix with a dot; doFillProperties writes under it and the
     * map-based constructor reads it, so prefix "col1" gives "col1.dataType" in both places.
     */
    final static String DATA_TYPE_KEY = "dataType";

    /**
     * A LinkedHashMap keeps registration order, so getStaticDataTypes and
     * getStaticDataTypeProperties list types in the order of the static block below; register is
     * its only writer and is called only during class initialization.
     */
    private static final Map<DataType<? extends Data>, DataTypeProperty> PROPERTIES = new LinkedHashMap<>();

    static {
        // forAllModes gives one name to every UserMode, while expertAndGlobal fills only EXPERT
        // and GLOBAL; a type with only the latter has no BEGINNER entry, so it is left out of
        // getStaticDataTypeProperties(BEGINNER) and shows its own UI name there.
        register(new PropertyBuilder(Bool.TYPE, Symbol.TASK_CLOSED_16).withNames(forAllModes("Bool")));
        register(new PropertyBuilder(Binary.TYPE, Symbol.BINARY).withNames(forAllModes("Binary")));
        register(new PropertyBuilder(FileBinary.TYPE, Symbol.BINARY).withNames(expertAndGlobal("File Binary")));
        register(new PropertyBuilder(Unknown.TYPE, Symbol.ERROR_16).withNames(expertAndGlobal("Unknown")));
        register(new PropertyBuilder(AnyData.TYPE, Symbol.ANY_DATA_16).withNames(expertAndGlobal("Any Data")));
        register(new PropertyBuilder(Image.TYPE, Symbol.IMAGE_16).withNames(expertAndGlobal("Bild")));
        register(new PropertyBuilder(Name.TYPE, Symbol.LABEL_16).withNames(forAllModes("Name")));
        register(new PropertyBuilder(NameAndAttributes.TYPE, Symbol.DICTIONARY_16).withNames(expertAndGlobal("Name and Attributes")));
        register(new PropertyBuilder(UIName.TYPE, Symbol.DICTIONARY_16).withNames(expertAndGlobal("UI Name")));
        register(new PropertyBuilder(AnyName.TYPE, Symbol.DICTIONARY_16).withNames(expertAndGlobal("Any Name")));
        register(new PropertyBuilder(Skin.TYPE, Symbol.DICTIONARY_16).withNames(expertAndGlobal("Skin")));
        register(new PropertyBuilder(Text.TYPE, Symbol.LABEL_16).withNames(forAllModes("Text")));
        register(new PropertyBuilder(UIText.TYPE, Symbol.DICTIONARY_16).withNames(expertAndGlobal("UI Text")));
        // Adding the beginner pair before the expert and global names gives this type an entry for
        // all three of those modes; the two calls must not name the same mode, or the assert in
        // withName fails.
        register(new PropertyBuilder(TextBlock.TYPE, Symbol.TEXTAREA_16).withPair(beginnerPair(UIName.DE("Textdokument"))).withNames(expertAndGlobal("Text Document")));
        register(new PropertyBuilder(RichTextDocument.TYPE, Symbol.TEXTAREA_16).withPair(beginnerPair(UIName.DE("RichText Dokument"))).withNames(expertAndGlobal("Rich Text Document")));
        register(new PropertyBuilder(ID.TYPE, Symbol.LABEL_16).withNames(expertAndGlobal("ID")));
        register(new PropertyBuilder(Identifier.TYPE, Symbol.LABEL_16).withNames(expertAndGlobal("Identifier")));
        register(new PropertyBuilder(IdentifierPath.TYPE, Symbol.LABEL_16).withNames(expertAndGlobal("Qualified Identifier")));
        register(new PropertyBuilder(Password.TYPE, Symbol.PASSWORD).withNames(expertAndGlobal("Password")));
        register(new PropertyBuilder(VarChar.TYPE, Symbol.VARCHAR_16).withNames(expertAndGlobal("Varchar")));
        register(new PropertyBuilder(UUID.TYPE, Symbol.LABEL_16).withNames(expertAndGlobal("UUID")));
        register(new PropertyBuilder(OID.TYPE, Symbol.OID_16).withNames(expertAndGlobal("OID")));
        register(new PropertyBuilder(Decimal0.TYPE, Symbol.DECIMAL_16).withPair(beginnerPair(UIName.DE("Dezimal (0)"))).withNames(expertAndGlobal("Decimal (0)")));
        register(new PropertyBuilder(Decimal1.TYPE, Symbol.DECIMAL_16).withPair(beginnerPair(UIName.DE("Dezimal (1)"))).withNames(expertAndGlobal("Decimal (1)")));
        register(new PropertyBuilder(Decimal2.TYPE, Symbol.DECIMAL_16).withPair(beginnerPair(UIName.DE("Dezimal (2)"))).withNames(expertAndGlobal("Decimal (2)")));
        register(new PropertyBuilder(Decimal3.TYPE, Symbol.DECIMAL_16).withPair(beginnerPair(UIName.DE("Dezimal (3)"))).withNames(expertAndGlobal("Decimal (3)")));
        register(new PropertyBuilder(Decimal4.TYPE, Symbol.DECIMAL_16).withPair(beginnerPair(UIName.DE("Dezimal (4)"))).withNames(expertAndGlobal("Decimal (4)")));
        register(new PropertyBuilder(Decimal5.TYPE, Symbol.DECIMAL_16).withPair(beginnerPair(UIName.DE("Dezimal (5)"))).withNames(expertAndGlobal("Decimal (5)")));
        // From here on the decimals have no beginner pair, so the beginner listing offers only the
        // 0 to 5 precisions.
        register(new PropertyBuilder(Decimal6.TYPE, Symbol.DECIMAL_16).withNames(expertAndGlobal("Decimal (6)")));
        register(new PropertyBuilder(Decimal7.TYPE, Symbol.DECIMAL_16).withNames(expertAndGlobal("Decimal (7)")));
        register(new PropertyBuilder(Decimal8.TYPE, Symbol.DECIMAL_16).withNames(expertAndGlobal("Decimal (8)")));
        register(new PropertyBuilder(Decimal9.TYPE, Symbol.DECIMAL_16).withNames(expertAndGlobal("Decimal (9)")));
        register(new PropertyBuilder(Decimal10.TYPE, Symbol.DECIMAL_16).withNames(expertAndGlobal("Decimal (10)")));
        register(new PropertyBuilder(Decimal11.TYPE, Symbol.DECIMAL_16).withNames(expertAndGlobal("Decimal (11)")));
        register(new PropertyBuilder(Decimal12.TYPE, Symbol.DECIMAL_16).withNames(expertAndGlobal("Decimal (12)")));
        register(new PropertyBuilder(Decimal13.TYPE, Symbol.DECIMAL_16).withNames(expertAndGlobal("Decimal (13)")));
        register(new PropertyBuilder(Decimal14.TYPE, Symbol.DECIMAL_16).withNames(expertAndGlobal("Decimal (14)")));
        register(new PropertyBuilder(Decimal15.TYPE, Symbol.DECIMAL_16).withNames(expertAndGlobal("Decimal (15)")));
        register(new PropertyBuilder(Decimal16.TYPE, Symbol.DECIMAL_16).withNames(expertAndGlobal("Decimal (16)")));
        register(new PropertyBuilder(Decimal17.TYPE, Symbol.DECIMAL_16).withNames(expertAndGlobal("Decimal (17)")));
        register(new PropertyBuilder(Decimal18.TYPE, Symbol.DECIMAL_16).withNames(expertAndGlobal("Decimal (18)")));
        register(new PropertyBuilder(MonetaryItem.TYPE, Symbol.CURRENCY_16).withPair(beginnerPair(UIName.DE("Geldbetrag"))).withNames(expertAndGlobal("Monetary item")));
        register(new PropertyBuilder(CurrencyConversionRate.TYPE, Symbol.CURRENCY_16).withPair(beginnerPair(UIName.DE("Wechselkurs"))).withNames(expertAndGlobal("Currency conversion rate")));
        register(new PropertyBuilder(Int8.TYPE, Symbol.BYTE_16).withNames(expertAndGlobal("Int 8")));
        register(new PropertyBuilder(Int16.TYPE, Symbol.SHORT_16).withNames(expertAndGlobal("Int 16")));
        register(new PropertyBuilder(Int32.TYPE, Symbol.INT_16).withNames(expertAndGlobal("Int 32")));
        register(new PropertyBuilder(Int64.TYPE, Symbol.LONG_16).withPair(beginnerPair(UIName.DE("Ganzzahl"))).withNames(expertAndGlobal("Int 64")));
        register(new PropertyBuilder(Float32.TYPE, Symbol.FLOAT_16).withNames(expertAndGlobal("Float 32")));
        register(new PropertyBuilder(Float64.TYPE, Symbol.DOUBLE2_16).withPair(beginnerPair(UIName.DE("Flie\u00dfkommazahl"))).withNames(expertAndGlobal("Float 64")));
        register(new PropertyBuilder(Date.TYPE, Symbol.DEVIANTYEAR_16).withPair(beginnerPair(UIName.DE("Datum"))).withNames(expertAndGlobal("Date")));
        register(new PropertyBuilder(DateTime.TYPE, Symbol.DATE_AND_TIME_16).withNames(expertAndGlobal("Date Time")));
        register(new PropertyBuilder(UTC.TYPE, Symbol.DATE_AND_TIME_16).withNames(expertAndGlobal("UTC")));
        register(new PropertyBuilder(Time.TYPE, Symbol.DAILYTASKS_16).withPair(beginnerPair(UIName.DE("Zeit"))).withNames(expertAndGlobal("Time")));
        register(new PropertyBuilder(PostingPeriod.TYPE, Symbol.DEVIANTYEAR_16).withNames(expertAndGlobal("Posting Period")));
        register(new PropertyBuilder(EMailAddress.TYPE, Symbol.MAIL_16).withPair(beginnerPair(UIName.DE("E-Mail-Adresse"))).withNames(expertAndGlobal("E-mail address")));
        register(new PropertyBuilder(URI.TYPE, Symbol.BULLET_BLUE_16).withNames(expertAndGlobal("URI")));
        register(new PropertyBuilder(FileURI.TYPE, Symbol.FILE_16).withPair(beginnerPair(UIName.DE("Datei"))).withNames(expertAndGlobal("File URI")));
        register(new PropertyBuilder(DirectoryURI.TYPE, Symbol.DIRECTORY).withPair(beginnerPair(UIName.DE("Verzeichnis"))).withNames(expertAndGlobal("Directory URI")));
        register(new PropertyBuilder(URIHost.TYPE, Symbol.BULLET_BLUE_16).withNames(expertAndGlobal("URI Host")));
        register(new PropertyBuilder(URIPath.TYPE, Symbol.BULLET_BLUE_16).withNames(expertAndGlobal("URI Path")));
        register(new PropertyBuilder(URIPathSegment.TYPE, Symbol.BULLET_BLUE_16).withNames(expertAndGlobal("URI Path Segment")));
        register(new PropertyBuilder(URIScheme.TYPE, Symbol.BULLET_BLUE_16).withNames(expertAndGlobal("URI Scheme")));
        register(new PropertyBuilder(DataTypeAsData.TYPE, Symbol.INT_16).withNames(expertAndGlobal("Data Type")));
        register(new PropertyBuilder(Symbol.TYPE, Symbol.IMAGE_16).withNames(expertAndGlobal("Symbol")));
        register(new PropertyBuilder(RowFormat.TYPE, Symbol.ROW_FORMAT_16).withNames(expertAndGlobal("Row Format")));
        register(new PropertyBuilder(GenericDetailOutline.TYPE, Symbol.BULLET_GREY_16).withNames(expertAndGlobal("Any Details")));
        register(new PropertyBuilder(ExcelConnectionConfig.TYPE, Symbol.EXCEL_16).withNames(expertAndGlobal("MS Excel Workbook")));
        register(new PropertyBuilder(FileSystemConnectionConfig.TYPE, Symbol.FORM_WHITE).withNames(expertAndGlobal("File System")));
        register(new PropertyBuilder(HTTPConnectionConfig.TYPE, Symbol.FORM_GREEN).withNames(expertAndGlobal("HTTP Server")));
        register(new PropertyBuilder(JDBCConnectionConfig.TYPE, Symbol.BUSINESSEVENT_FORM).withNames(expertAndGlobal("JDBC Server")));
        register(new PropertyBuilder(CalnoLioConnectionConfig.TYPE, Symbol.CALNOLIO_DATA_MODEL).withNames(expertAndGlobal("Acme Server")));
        register(new PropertyBuilder(MDXConnectionConfig.TYPE, Symbol.OLAP_DATAMODEL).withNames(expertAndGlobal("MDX Server")));
        register(new PropertyBuilder(MSAnalysisServicesConnectionConfig.TYPE, Symbol.OLAP_DATAMODEL).withNames(expertAndGlobal("MS Analysis Services")));
        register(new PropertyBuilder(SMTPConnectionConfig.TYPE, Symbol.FORM_RED).withNames(expertAndGlobal("SMTP Server")));
        register(new PropertyBuilder(OLAPConnectionConfig.TYPE, Symbol.OLAP_DATAMODEL).withNames(expertAndGlobal("OLAP")));
    }


    /**
     * Freezes the builder and stores the result under its type; registering the same type again
     * would replace the earlier property but keep its first position in the LinkedHashMap.
     */
    private static void register(PropertyBuilder builder) {
        DataTypeProperty build = builder.build();
        PROPERTIES.put(builder.getDataType(), build);
    }

    /**
     * Cache of instances per plain DataType, shared by all callers of getStaticDataTypeBuilder.
     */
    private final static Map<DataType, StaticDataTypeBuilder> BUILDERS = new ConcurrentHashMap<>();

    /**
     * Returns the cached builder for the type and creates and stores one on the first request. The
     * check and the store are separate steps, so concurrent first calls may each create an
     * instance; these compare equal because equals uses only the wrapped type.
     */
    public static StaticDataTypeBuilder getStaticDataTypeBuilder(DataType dataType) {
        StaticDataTypeBuilder builder = BUILDERS.get(dataType);
        if (builder == null) {
            builder = new StaticDataTypeBuilder(dataType);
            BUILDERS.put(dataType, builder);
        }
        return builder;
    }

    /**
     * The only instance state; it is final, and createCopy depends on instances never changing.
     */
    private final UserDefinedDataType<?> userDefinedDataType;

    private StaticDataTypeBuilder(@NotNull DataType dataType) {
        this.userDefinedDataType = UserDefinedDataType.valueOf(dataType);
    }

    /**
     * Rebuilds an instance from a map filled by doFillProperties with the same prefix; if the key
     * is absent the field is null, and any later method that dereferences it throws a
     * NullPointerException.
     */
    StaticDataTypeBuilder(String prefix, Map<String, Data> quickAccess) {
        this.userDefinedDataType = (UserDefinedDataType) quickAccess.get(prefix + '.' + DATA_TYPE_KEY);
    }

    /**
     * The resolver is not needed because the type is held directly.
     */
    @Override
    public UserDefinedDataType<?> getUserDefinedDataType(NodeResolver nodeResolver) {
        return this.userDefinedDataType;
    }

    @Override
    public UserDefinedDataType<?> getDataType() {
        return this.userDefinedDataType;
    }

    @Override
    public DataType<?> getBaseDataType() {
        return this.userDefinedDataType.getBaseDataType();
    }

    /**
     * Takes the node resolver and the current user mode from the context and delegates to the
     * overload below.
     */
    @Override
    public Name getName(IDEContext context) {
        return getName(context.getExternalAccessManager().getNodeResolver(), context.getUserDefinedConfigurationManager().getUserMode());
    }

    /**
     * Resolves the mode-specific UIName for the base type, formats it with the locale's data
     * format context and converts the text into a Name; the base type is used because the
     * registration table is keyed by base types.
     */
    @Override
    public Name getName(NodeResolver nodeResolver, UserMode mode) {
        return Name.TYPE.convert(StaticDataTypeBuilder.getName(this.userDefinedDataType.getBaseDataType(), mode)
                .format(BaseLocaleManager.getDataFormatContext()));
    }

    /**
     * The icon comes from the table entry for the base type, or the grey bullet if none exists.
     */
    @Override
    public Symbol getSymbol(NodeResolver nodeResolver) {
        return getSymbol(this.userDefinedDataType.getBaseDataType());
    }

    /**
     * Equality and hashCode both depend only on the wrapped type, which keeps the cache and
     * hash-based collections consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        StaticDataTypeBuilder that = (StaticDataTypeBuilder) o;
        return this.userDefinedDataType.equals(that.userDefinedDataType);
    }

    @Override
    public int hashCode() {
        return this.userDefinedDataType.hashCode();
    }

    @Override
    public DataTypeBuilderType getType() {
        return DataTypeBuilderType.STATIC;
    }

    /**
     * Returns the same instance because no state can change; base, resolver and keepReferences are
     * ignored.
     */
    @Override
    public <T extends AbstractIDENode & IDENodeListener> DataTypeBuilder createCopy(T base, NodeResolver nodeResolver, boolean keepReferences) {
        return this; // we are immutable
    }

    /**
     * True when other is the wrapped user-defined type, an equal builder or the bare base data
     * type, so callers can compare against any of these three forms.
     */
    @Override
    public boolean hasEqualSource(Object other) {
        return this.userDefinedDataType.equals(other) || this.equals(other) || this.userDefinedDataType.getBaseDataType().equals(other);
    }

    /**
     * Writes the wrapped type so that the prefix-and-map constructor can restore an equal
     * instance.
     */
    @Override
    public void doFillProperties(String prefix, Map<String, Data> properties) {
        properties.put(prefix + '.' + DATA_TYPE_KEY, this.userDefinedDataType);
    }

    /**
     * The source is the base data type, which is the third form that hasEqualSource accepts.
     */
    @Override
    public Object getSource(NodeResolver nodeResolver) {
        return this.userDefinedDataType.getBaseDataType();
    }

    /**
     * Applies the extractor to the registered property, or returns the default when the type was
     * never registered; callers evaluate the default eagerly even when it goes unused.
     */
    private static <T> T lookup(DataType dataType, Function<DataTypeProperty, T> property, T defaultValue) {
        DataTypeProperty p = PROPERTIES.get(dataType);
        if (p != null) {
            return property.apply(p);
        } else {
            return defaultValue;
        }
    }

    /**
     * Unregistered types get BULLET_GREY_16, the same icon that PropertyBuilder uses in place of a
     * NIL symbol.
     */
    public static @NotNull Symbol getSymbol(DataType dataType) {
        return lookup(dataType, DataTypeProperty::getSymbol, Symbol.BULLET_GREY_16);
    }

    /**
     * Three fallbacks lead to the type's own UI name: no table entry, an entry without this mode,
     * or a null or NIL result. For example, Int8 in BEGINNER mode is registered only for EXPERT
     * and GLOBAL, so toName returns Int8.TYPE.getUIName().
     */
    public static @NotNull UIName getName(@NotNull DataType dataType, @NotNull UserMode userMode) {
        UIName name = lookup(dataType, p -> p.toName(userMode), dataType.getUIName());
        if (name == null || name.isNIL())
            return dataType.getUIName();
        return name;
    }

    /**
     * A read-only view over the table's keys in registration order, not a copy.
     */
    public static Collection<DataType> getStaticDataTypes() {
        return Collections.unmodifiableCollection(PROPERTIES.keySet());
    }

    /**
     * Keeps only properties that have an explicit name for the mode. For BEGINNER this returns
     * Bool, Binary, Name and Text plus every type given a beginner pair, and it leaves out Int8 or
     * Decimal6.
     */
    public static Collection<DataTypeProperty> getStaticDataTypeProperties(UserMode mode) {
        return PROPERTIES.entrySet().stream().filter(entry -> entry.getValue().hasUserMode(mode)).map(Map.Entry::getValue).collect(Collectors.toList());
    }

    /**
     * Mutable accumulator used only while the static block registers types; the static import at
     * the top lets the block call its helpers unqualified.
     */
    static final class PropertyBuilder {

        private final DataType<? extends Data> dataType;
        private final Symbol symbol;
        /**
         * Passed to DataTypeProperty without a copy; no one mutates it afterwards because the
         * builder goes out of scope once register returns.
         */
        private final Map<UserMode, UIName> namesByMode = new HashMap<>();

        private PropertyBuilder(@NotNull DataType<? extends Data> dataType, @NotNull Symbol symbol) {
            this.dataType = dataType;
            // A NIL symbol is replaced with the grey bullet, so a built property always carries a
            // real icon.
            this.symbol = symbol.isNIL() ? Symbol.BULLET_GREY_16 : symbol;
        }

        /**
         * Pairs one shared UIName with each constant of UserMode in enum order.
         */
        static List<Pair<UserMode, UIName>> forAllModes(String name) {
            UIName uiName = UIName.GLOBAL(name);
            return EnumSet.allOf(UserMode.class).stream().map(m -> Pair.create(m, uiName)).collect(Collectors.toList());
        }

        /**
         * Takes an already built UIName, not a string, so the beginner label keeps whatever
         * locale-specific form the caller created.
         */
        static Pair<UserMode, UIName> beginnerPair(UIName name) {
            return Pair.create(UserMode.BEGINNER, name);
        }

        /**
         * Same shape as forAllModes but limited to EXPERT and GLOBAL.
         */
        static List<Pair<UserMode, UIName>> expertAndGlobal(String name) {
            UIName uiName = UIName.GLOBAL(name);
            return EnumSet.of(UserMode.EXPERT, UserMode.GLOBAL).stream().map(m -> Pair.create(m, uiName)).collect(Collectors.toList());
        }

        /**
         * The assert forbids naming the same mode twice; with assertions disabled the later name
         * silently overwrites the earlier one.
         */
        PropertyBuilder withName(UserMode mode, UIName name) {
            assert !namesByMode.containsKey(mode);
            namesByMode.put(mode, name);
            return this;
        }

        /**
         * Applies the pairs in list order through withPair, so each one passes the duplicate-mode
         * assert.
         */
        PropertyBuilder withNames(List<Pair<UserMode, UIName>> names) {
            names.forEach(this::withPair);
            return this;
        }

        PropertyBuilder withPair(Pair<UserMode, UIName> pair) {
            return withName(pair.getFirst(), pair.getSecond());
        }

        public DataType<? extends Data> getDataType() {
            return dataType;
        }

        /**
         * At least one mode must be named; otherwise hasUserMode would be false for every mode and
         * the type would never appear in any listing.
         */
        DataTypeProperty build() {
            assert !namesByMode.isEmpty();
            return new DataTypeProperty(dataType, symbol, namesByMode);
        }

    }

    /**
     * Immutable per-type result of registration, exposed to callers of getStaticDataTypeProperties
     * and queried by lookup for icons and names.
     */
    public final static class DataTypeProperty implements SymbolOwner {
        private final @NotNull DataType<? extends Data> dataType;
        private @NotNull Symbol symbol;
        private final @NotNull Map<UserMode, UIName> namesByMode;

        private DataTypeProperty(@NotNull DataType<? extends Data> dataType, @NotNull Symbol symbol, @NotNull Map<UserMode, UIName> namesByMode) {
            this.dataType = dataType;
            this.symbol = symbol;
            this.namesByMode = namesByMode;
        }


        /**
         * True only for modes registered explicitly; fallback names from toName do not count,
         * which is what the per-mode listing filters on.
         */
        public boolean hasUserMode(UserMode mode) {
            return this.namesByMode.containsKey(mode);
        }

        /**
         * Falls back to the type's own UI name both when the mode has no entry and when the stored
         * name is NIL, so callers never receive a NIL name from here.
         */
        public @NotNull UIName toName(UserMode mode) {
            UIName name = this.namesByMode.getOrDefault(mode, dataType.getUIName());
            if (name.isNIL())
                return dataType.getUIName();
            return name;
        }

        public @NotNull DataType<? extends Data> getDataType() {
            return dataType;
        }

        /**
         * Fulfils SymbolOwner; the value is the icon chosen at registration, already replaced with
         * the grey bullet if it was NIL.
         */
        @Override
        public @NotNull Symbol getSymbol() {
            return symbol;
        }
    }
}
