/*
 * Maintains a static registry that pairs DataTypes with ParameterDataType descriptions, each made
 * of a key prefix, a display name and a symbol. The static block fills two maps through register
 * when the class loads: one from DataType to its ParameterDataType, and one from ParameterCategory
 * to the DataTypes in that category in registration order. The static lookups read those maps by
 * DataType, by category or by case-insensitive display string, or go back from a registered
 * instance to its DataType. Instances also build keys from their prefix and compare by key prefix,
 * display name and symbol, treating two NIL values as equal.
 */
package com.calnolio.common.dom.base.data;

import com.calnolio.lisa.resources.SymbolOwner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.ParameterCategory;
import ln.base_data.connection.ExcelConnectionConfig;
import ln.base_data.connection.FileSystemConnectionConfig;
import ln.base_data.connection.HTTPConnectionConfig;
import ln.base_data.connection.JDBCConnectionConfig;
import ln.base_data.connection.CalnoLioConnectionConfig;
import ln.base_data.connection.MDXConnectionConfig;
import ln.base_data.connection.MSAnalysisServicesConnectionConfig;
import ln.base_data.connection.OLAPConnectionConfig;
import ln.base_data.connection.SMTPConnectionConfig;
import ln.base_data.i18n.UIText;
import ln.base_data.identifier.OID;
import ln.base_data.locale.DisplayDataFormatContextManager;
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
import ln.base_data.other.Binary;
import ln.base_data.other.Bool;
import ln.base_data.other.RowFormat;
import ln.base_data.other.Symbol;
import ln.base_data.other.Unknown;
import ln.base_data.text.EMailAddress;
import ln.base_data.text.ID;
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
import ln.base_data.uri.DirectoryURI;
import ln.base_data.uri.FileURI;
import ln.base_data.uri.HTTPURI;
import ln.base_data.uri.URI;
import ln.base_data.uri.URIPath;

import org.jetbrains.annotations.NotNull;

public class ParameterDataType implements Serializable, SymbolOwner {

    /**
     * Built with the public constructor but never passed to register, so the static lookups never
     * return it and getDataType returns null for it.
     */
    public static final ParameterDataType SCRIPT_TABLE_PARAMETER_DATA_TYPE =
        new ParameterDataType("SCRIPTTABLE", UIText.DE("Tabelle (DE:Darstellung)"), Symbol.BII_TABLE_SQL);

    /**
     * Static initializers run in textual order, so this map and the next exist before the static
     * block below calls register. A later put for the same DataType replaces the earlier value.
     */
    private static final Map<DataType, ParameterDataType> parameterDataTypesByDataType =
        new HashMap<DataType, ParameterDataType>();
    /**
     * Each list holds a category's DataTypes in the order they were registered; a category with no
     * registered type has no key here.
     */
    private static final Map<ParameterCategory, List<DataType>> dataTypesByCategory =
        new HashMap<ParameterCategory, List<DataType>>();

    /**
     * Returns the registry's own list rather than a copy, so changing the result changes later
     * results; returns null for a category with no registered type.
     */
    public static List<DataType> getDataTypes(final ParameterCategory category) {
        return dataTypesByCategory.get(category);
    }

    /**
     * Linear scan comparing each display string from
     * DisplayDataFormatContextManager.toDisplayString while ignoring case; HashMap iteration order
     * is unspecified, so if several names match, which one is returned is not fixed. Returns null
     * when nothing matches, including for a null description.
     */
    public static ParameterDataType getParameterDataTypeByDescription(final String description) {
        for (final ParameterDataType parameterDataType : parameterDataTypesByDataType.values()) {
            if (DisplayDataFormatContextManager.toDisplayString(parameterDataType.getDisplayName())
                .equalsIgnoreCase(description)) {
                return parameterDataType;
            }
        }
        return null;
    }

    /**
     * Only the registered instance itself matches: for example, an instance built with the same
     * arguments as the Int32 entry is equal to it but yields null here. Returns null when no entry
     * matches.
     */
    public static DataType getDataType(final ParameterDataType parameterDataType) {
        // Matches by instance identity, not by equals()
        for (final Map.Entry<DataType, ParameterDataType> entry : parameterDataTypesByDataType.entrySet()) {
            if (System.identityHashCode(entry.getValue()) == System.identityHashCode(parameterDataType)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Returns the map's live values view, so later registrations show up and the order is
     * unspecified; SCRIPT_TABLE_PARAMETER_DATA_TYPE is not among them.
     */
    public static Iterable<ParameterDataType> getAllParameterDataTypes() {
        return parameterDataTypesByDataType.values();
    }

    private static void register(final DataType dataType, final ParameterDataType parameterDataType) {
        parameterDataTypesByDataType.put(dataType, parameterDataType);
        final ParameterCategory category = dataType.getCategory();
        List<DataType> types = dataTypesByCategory.get(category);
        // A category's list is created when its first type is registered; the put below stores it,
        // and putting an existing list again leaves it unchanged.
        if (types == null) {
            types = new ArrayList<DataType>();
        }
        // Registering the same DataType twice adds it to its category list a second time, even
        // though the map above keeps only one entry for it.
        types.add(dataType);
        dataTypesByCategory.put(category, types);
    }

    static {
        // Runs once when the class loads. The category of each type comes from
        // DataType.getCategory, so each category list follows the order of the calls here.
        register(VarChar.TYPE, new ParameterDataType("VARCHAR", UIText.DE("Zeichenkette (Varchar)"),
            Symbol.VARCHAR_16));
        register(Text.TYPE, new ParameterDataType("TEXTLINE", UIText.DE("Text"), Symbol.LABEL_16));
        register(Name.TYPE, new ParameterDataType("NAME", UIText.DE("Name"), Symbol.LABEL_16));
        register(ID.TYPE, new ParameterDataType("ID", UIText.DE("ID"), Symbol.LABEL_16));
        register(Password.TYPE, new ParameterDataType("PASSWORD", UIText.DE("Kennwort"), Symbol.createCascadingSymbol(
            Symbol.LABEL_16, Symbol.SMALL_LOCK_16)));
        register(TextBlock.TYPE, new ParameterDataType("TEXTBLOCK", UIText.DE("Textblock"), Symbol.TEXTAREA_16));
        register(EMailAddress.TYPE, new ParameterDataType("EMAIL", UIText.DE("E-Mail-Adresse"), Symbol.MAIL_16));
        register(URIScheme.TYPE, new ParameterDataType("URI_SCHEME", UIText.DE("URI-Scheme"), Symbol.BULLET_BLUE_16));
        register(URIHost.TYPE, new ParameterDataType("URI_HOST", UIText.DE("URI-Host"), Symbol.BULLET_BLUE_16));
        register(URIPathSegment.TYPE, new ParameterDataType("URI_PATH_SEGMENT", UIText.DE("URI-Pfadsegment"),
            Symbol.BULLET_BLUE_16));
        register(URI.TYPE, new ParameterDataType("URI", UIText.DE("URI"), Symbol.BULLET_BLUE_16));
        register(URIPath.TYPE, new ParameterDataType("URI_PATH", UIText.DE("URI-Pfad"), Symbol.BULLET_BLUE_16));
        register(HTTPURI.TYPE, new ParameterDataType("HTTP_URI", UIText.DE("HTTP-URI"), Symbol.BULLET_BLUE_16));
        register(FileURI.TYPE, new ParameterDataType("FILE", UIText.DE("Dateiname"), Symbol.FILE_16));
        register(DirectoryURI.TYPE, new ParameterDataType("DIRECTORY", UIText.DE("Verzeichnis"),
            Symbol.createCascadingSymbol(Symbol.FILE_16, Symbol.SMALL_FOLDER_16)));

        register(MonetaryItem.TYPE, new ParameterDataType("MONETARY_ITEM", UIText.DE("Geldbetrag"),
            Symbol.CURRENCY_16));
        register(Int8.TYPE, new ParameterDataType("BYTE", UIText.DE("Ganzzahl (Byte)"), Symbol.BYTE_16));
        register(Int16.TYPE, new ParameterDataType("SHORT", UIText.DE("Ganzzahl (Short)"), Symbol.SHORT_16));
        register(Int32.TYPE, new ParameterDataType("INTEGER", UIText.DE("Ganzzahl (Int)"), Symbol.INT_16));
        register(Int64.TYPE, new ParameterDataType("LONG", UIText.DE("Ganzzahl (Long)"), Symbol.LONG_16));
        // The nineteen entries Decimal0 to Decimal18 share one symbol and differ only by key
        // prefix and display name; prefix DECIMAL_n goes with a display name whose second number
        // is n.
        register(Decimal0.TYPE, new ParameterDataType("DECIMAL_0", UIText.DE("Dezimalzahl (18,0)"), Symbol.DECIMAL_16));
        register(Decimal1.TYPE, new ParameterDataType("DECIMAL_1", UIText.DE("Dezimalzahl (18,1)"), Symbol.DECIMAL_16));
        register(Decimal2.TYPE, new ParameterDataType("DECIMAL_2", UIText.DE("Dezimalzahl (18,2)"), Symbol.DECIMAL_16));
        register(Decimal3.TYPE, new ParameterDataType("DECIMAL_3", UIText.DE("Dezimalzahl (18,3)"), Symbol.DECIMAL_16));
        register(Decimal4.TYPE, new ParameterDataType("DECIMAL_4", UIText.DE("Dezimalzahl (18,4)"), Symbol.DECIMAL_16));
        register(Decimal5.TYPE, new ParameterDataType("DECIMAL_5", UIText.DE("Dezimalzahl (18,5)"), Symbol.DECIMAL_16));
        register(Decimal6.TYPE, new ParameterDataType("DECIMAL_6", UIText.DE("Dezimalzahl (18,6)"), Symbol.DECIMAL_16));
        register(Decimal7.TYPE, new ParameterDataType("DECIMAL_7", UIText.DE("Dezimalzahl (18,7)"), Symbol.DECIMAL_16));
        register(Decimal8.TYPE, new ParameterDataType("DECIMAL_8", UIText.DE("Dezimalzahl (18,8)"), Symbol.DECIMAL_16));
        register(Decimal9.TYPE, new ParameterDataType("DECIMAL_9", UIText.DE("Dezimalzahl (18,9)"), Symbol.DECIMAL_16));
        register(Decimal10.TYPE, new ParameterDataType("DECIMAL_10", UIText.DE("Dezimalzahl (18,10)"),
            Symbol.DECIMAL_16));
        register(Decimal11.TYPE, new ParameterDataType("DECIMAL_11", UIText.DE("Dezimalzahl (18,11)"),
            Symbol.DECIMAL_16));
        register(Decimal12.TYPE, new ParameterDataType("DECIMAL_12", UIText.DE("Dezimalzahl (18,12)"),
            Symbol.DECIMAL_16));
        register(Decimal13.TYPE, new ParameterDataType("DECIMAL_13", UIText.DE("Dezimalzahl (18,13)"),
            Symbol.DECIMAL_16));
        register(Decimal14.TYPE, new ParameterDataType("DECIMAL_14", UIText.DE("Dezimalzahl (18,14)"),
            Symbol.DECIMAL_16));
        register(Decimal15.TYPE, new ParameterDataType("DECIMAL_15", UIText.DE("Dezimalzahl (18,15)"),
            Symbol.DECIMAL_16));
        register(Decimal16.TYPE, new ParameterDataType("DECIMAL_16", UIText.DE("Dezimalzahl (18,16)"),
            Symbol.DECIMAL_16));
        register(Decimal17.TYPE, new ParameterDataType("DECIMAL_17", UIText.DE("Dezimalzahl (18,17)"),
            Symbol.DECIMAL_16));
        register(Decimal18.TYPE, new ParameterDataType("DECIMAL_18", UIText.DE("Dezimalzahl (18,18)"),
            Symbol.DECIMAL_16));
        register(Float32.TYPE, new ParameterDataType("FLOAT", UIText.DE("Fließkommazahl (Float)"), Symbol.FLOAT_16));
        register(Float64.TYPE, new ParameterDataType("DOUBLE", UIText.DE("Fließkommazahl (Double)"), Symbol.DOUBLE2_16));

        register(Date.TYPE, new ParameterDataType("DATE", UIText.DE("Datum"), Symbol.DEVIANTYEAR_16));
        register(Time.TYPE, new ParameterDataType("TIME", UIText.DE("Zeit"), Symbol.DAILYTASKS_16));
        register(DateTime.TYPE, new ParameterDataType("DATE_TIME", UIText.DE("Datum und Zeit"),
            Symbol.DATE_AND_TIME_16));
        register(PostingPeriod.TYPE, new ParameterDataType("POSTING_PERIOD", UIText.DE("Buchungsperiode"),
            Symbol.DEVIANTYEAR_16));

        // Connection configuration types are registered the same way as value types, so they
        // appear in getDataTypes under whatever category their DataType reports.
        register(CalnoLioConnectionConfig.TYPE,
            new ParameterDataType("LN_APPLICATION_SERVER", UIText.DE("CalnoLio-Server"), Symbol.createCascadingSymbol(
                Symbol.FORM_BRAMBLE, Symbol.LOGO_CALNOLIO_16_SMALL)));
        register(JDBCConnectionConfig.TYPE, new ParameterDataType("JDBC_CONNECTION", UIText.DE("SQL-Server"),
            Symbol.BUSINESSEVENT_FORM));
        register(MDXConnectionConfig.TYPE, new ParameterDataType("MDX_CONNECTION", UIText.DE("MDX-Server"),
            Symbol.OLAP_DATAMODEL));
        register(SMTPConnectionConfig.TYPE, new ParameterDataType("SMTP_CONNECTION", UIText.DE("SMTP-Server"),
            Symbol.FORM_RED));
        register(MSAnalysisServicesConnectionConfig.TYPE, new ParameterDataType("MS_ANALYSIS_CONNECTION",
            UIText.DE("MS Analysis Services"), Symbol.OLAP_DATAMODEL));
        register(ExcelConnectionConfig.TYPE, new ParameterDataType("EXCEL_CONNECTION", UIText.DE("Excel-Arbeitsmappe"),
            Symbol.EXCEL_16));
        register(FileSystemConnectionConfig.TYPE, new ParameterDataType("FILE_SYSTEM", UIText.DE("Dateisystem"),
            Symbol.FORM_WHITE));
        register(HTTPConnectionConfig.TYPE, new ParameterDataType("HTTP_CONNECTION", UIText.DE("HTTP-Server"),
            Symbol.FORM_GREEN));
        register(OLAPConnectionConfig.TYPE, new ParameterDataType("OLAP_CONNECTION",
            UIText.DE("OLAP-Verbindungsinformation"), Symbol.OLAP_DATAMODEL));

        register(Bool.TYPE, new ParameterDataType("BOOL", UIText.DE("Wahr/Falsch"), Symbol.TASK_CLOSED_16));
        register(Binary.TYPE, new ParameterDataType("BINARY", UIText.DE("Binary"), Symbol.BINARY));
        register(RowFormat.TYPE, new ParameterDataType("ROW_FORMAT", UIText.DE("Zeilenformat"), Symbol.ROW_FORMAT_16));

        register(Symbol.TYPE, new ParameterDataType("SYMBOL", UIText.DE("Symbol 16x16"), Symbol.IMAGE_16));
        register(OID.TYPE, new ParameterDataType("OID", UIText.DE("OID"), Symbol.OID_16));

        // Registered last like any other entry; nothing maps unregistered types onto it.
        register(Unknown.TYPE, new ParameterDataType("UNKNOWN", UIText.DE("Unbekannt"), Symbol.ERROR_16));
    }

    /**
     * Plain map lookup: a DataType that was never registered gives null and does not fall back to
     * the Unknown entry.
     */
    public static ParameterDataType getParameterDataTypeFor(final DataType dataType) {
        return parameterDataTypesByDataType.get(dataType);
    }

    /**
     * Read only by createKey, equals and hashCode; unlike the other two fields it carries no
     * NotNull annotation, and both equals and hashCode handle null.
     */
    private final String keyPrefix;
    private final Data displayName;
    private final Symbol symbol;

    /**
     * Public, so further instances can be created; they work with equals and createKey but never
     * appear in the static lookups, which only hold instances passed to register.
     */
    public ParameterDataType(final String keyPrefix,
                             @NotNull final Data displayName,
                             @NotNull final Symbol symbol) {
        this.keyPrefix = keyPrefix;
        this.displayName = displayName;
        this.symbol = symbol;
    }

    @NotNull
    public Data getDisplayName() {
        return displayName;
    }

    @NotNull
    @Override
    public Symbol getSymbol() {
        return symbol;
    }

    /**
     * Joins prefix and suffix with an underscore: the Decimal2 entry with suffix "MIN" gives
     * "DECIMAL_2_MIN", and a null suffix is concatenated as the text "null".
     */
    public String createKey(final String suffix) {
        return keyPrefix + "_" + suffix;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ParameterDataType)) {
            return false;
        }

        final ParameterDataType parameterDataType = (ParameterDataType) other;
        // Two NIL display names count as equal without calling equals; otherwise Data.equals
        // decides. Symbols below follow the same rule.
        if (!(displayName.isNIL() ?
            parameterDataType.displayName.isNIL() : displayName.equals(parameterDataType.displayName))) {
            return false;
        }
        if (!(symbol.isNIL() ? parameterDataType.symbol.isNIL() : symbol.equals(parameterDataType.symbol))) {
            return false;
        }
        // A null prefix equals only another null prefix.
        return keyPrefix != null ? keyPrefix.equals(parameterDataType.keyPrefix) : parameterDataType.keyPrefix == null;
    }

    @Override
    public int hashCode() {
        // Mirrors equals: a null prefix and a NIL display name or symbol each contribute 0, so
        // equal instances hash alike. With prefix hash h and NIL name and symbol the result is
        // 31*(31*h) = 961*h, wrapping on int overflow.
        int result = keyPrefix != null ? keyPrefix.hashCode() : 0;
        result = 31 * result + (displayName.isNIL() ? 0 : displayName.hashCode());
        result = 31 * result + (symbol.isNIL() ? 0 : symbol.hashCode());
        return result;
    }
}
