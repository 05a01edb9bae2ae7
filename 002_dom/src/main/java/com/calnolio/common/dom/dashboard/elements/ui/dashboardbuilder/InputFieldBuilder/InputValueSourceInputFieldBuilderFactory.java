/*
 * Picks and constructs the input field builder that renders a dashboard input field element, based
 * on the element's user-defined data type. A value-list constraint on that type takes precedence
 * and yields a value-list builder regardless of the base type. Otherwise the base data type is
 * matched against a fixed order of checks, and several types share one builder: the four
 * JDBC-style connection configs all get the JDBC config builder with a different ConnectionType,
 * and TimeOfDay and Time both get the time-of-day builder. The UI context is handed only to the
 * connection-config builders that take it, and an unmatched base type ends in an
 * IllegalStateException.
 */
package com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.InputFieldBuilder;

import com.calnolio.common.dom.dashboard.elements.ui.InputFieldElement;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.ui.UIContext;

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
import ln.base_data.constraints.DataConstraint;
import ln.base_data.constraints.ValueListDataConstraint;
import ln.base_data.identifier.OID;
import ln.base_data.jdbc.ConnectionType;
import ln.base_data.num.NumericData;
import ln.base_data.other.Binary;
import ln.base_data.other.Bool;
import ln.base_data.other.RowFormat;
import ln.base_data.other.Symbol;
import ln.base_data.other.UserDefinedDataType;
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
import ln.base_data.time.point.TimeOfDay;
import ln.base_data.uri.DirectoryURI;
import ln.base_data.uri.FileURI;
import ln.base_data.uri.HTTPURI;
import ln.base_data.uri.URI;
import ln.base_data.uri.URIPath;
import ln.base_locale.BaseLocaleManager;
import ln.base_util.Util;

/**
 * Produces the correct {@link AbstractInputFieldBuilder} depending on the parameter specification for a given {@link InputFieldElement}.
 */
public class InputValueSourceInputFieldBuilderFactory
{
    /**
     * Stateless static entry point that returns a new builder on each call; every builder receives
     * the element and the variable data provider so it can read and write the element's value.
     */
    public static AbstractInputFieldBuilder createBuilder
    (
        UIContext context,
        InputFieldElement element,
        DOMVariableDataProvider variableData
    )
    {
        UserDefinedDataType udt = element.getDataTypeBuilder().getDataType();
        // Constraints are read from the user-defined type, not its base type, so a value list
        // declared on a derived type is seen here.
        DataConstraint constraints = udt.getConstraints();
        // Checked before any base-type dispatch, so for example a Text-based type with a
        // value-list constraint gets a value-list builder instead of a string field; a null
        // constraint fails instanceof and falls through.
        if (constraints instanceof ValueListDataConstraint)
            return new ValueListInputFieldBuilder<>(element, (ValueListDataConstraint)constraints, variableData);

        // From here on, only the underlying base type decides the builder, so other kinds of
        // constraint on the user-defined type do not change the choice.
        DataType dataType = udt.getBaseDataType();
        // Testing the type's NIL value with instanceof NumericData catches every numeric type
        // without naming each one; OID is listed separately because it is matched by type equality
        // rather than by the numeric check.
        if (dataType.NIL() instanceof NumericData || Util.equals(dataType, OID.TYPE))
        {
            // The number builder later derives the field's allowed range and formatting from this
            // same base type.
            return new NumberFieldBuilder(element, variableData);
        }

        // Bool is handled before the text branches; the else-if chain below only runs when it is
        // not Bool.
        if (Util.equals(dataType, Bool.TYPE))
        {
            // A boolean value is edited through a choice component rather than a free-text field.
            return new ChoiceInputFieldBuilder(element, variableData);
        }

        else if (Util.equals(dataType, Text.TYPE) ||
                Util.equals(dataType, EMailAddress.TYPE) ||
                Util.equals(dataType, Name.TYPE) ||
                Util.equals(dataType, ID.TYPE) ||
                Util.equals(dataType, URI.TYPE) ||
                Util.equals(dataType, URIPath.TYPE) ||
                Util.equals(dataType, URIScheme.TYPE) ||
                Util.equals(dataType, URIHost.TYPE) ||
                Util.equals(dataType, URIPathSegment.TYPE) ||
                Util.equals(dataType, HTTPURI.TYPE)
                )
        {
            // Single-line text and all the URI-like text types share one plain string field.
            return new StringFieldBuilder(element, variableData);
        }
        else if (Util.equals(dataType, VarChar.TYPE) || Util.equals(dataType, TextBlock.TYPE))
        {
            // VarChar and TextBlock are edited in a multi-line text area instead of the
            // single-line string field.
            return new TextAreaFieldBuilder(element, variableData);
        }
        else if (Util.equals(dataType, ExcelConnectionConfig.TYPE) || Util.equals(dataType, FileSystemConnectionConfig.TYPE)
                || Util.equals(dataType, FileURI.TYPE) || Util.equals(dataType, DirectoryURI.TYPE))
        {
            // Excel and file-system connection configs are grouped with file and directory URIs
            // because all of them are entered as a file or directory name.
            return new FileNameFieldBuilder(element, variableData);
        }
        else if (Util.equals(dataType, Binary.TYPE))
            return new BinaryInputFieldBuilder(element, variableData);
        else if (Util.equals(dataType, Password.TYPE))
            return new PasswordFieldBuilder(element, variableData);
        else if (Util.equals(dataType, JDBCConnectionConfig.TYPE))
            return new JDBCConfigInputFieldBuilder(context, element, variableData, ConnectionType.JDBC);
        else if (Util.equals(dataType, OLAPConnectionConfig.TYPE))
            return new JDBCConfigInputFieldBuilder(context, element, variableData, ConnectionType.OLAP);
        else if (Util.equals(dataType, MDXConnectionConfig.TYPE))
            return new JDBCConfigInputFieldBuilder(context, element, variableData, ConnectionType.MDX);
        else if (Util.equals(dataType, MSAnalysisServicesConnectionConfig.TYPE))
            return new JDBCConfigInputFieldBuilder(context, element, variableData, ConnectionType.MS_ANALYSIS_SERVICES);
        else if (Util.equals(dataType, SMTPConnectionConfig.TYPE))
            return new SmtpConnectionFieldBuilder(context, element, variableData);
        else if (Util.equals(dataType, CalnoLioConnectionConfig.TYPE))
            return new CalnoLioConnectionFieldBuilder(context, element, variableData);
        else if (Util.equals(dataType, HTTPConnectionConfig.TYPE))
            return new HTTPConnectionConfigFieldBuilder(element, variableData);
        else if (Util.equals(dataType, Date.TYPE))
            return new DayInputFieldBuilder(element, variableData);
        else if (Util.equals(dataType, DateTime.TYPE))
            return new DayTimeInputFieldBuilder(element, variableData);
        else if (Util.equals(dataType, TimeOfDay.TYPE))
            return new TimeOfDayFieldBuilder(element, variableData);
        else if (Util.equals(dataType, Time.TYPE))
            return new TimeOfDayFieldBuilder(element, variableData);
        else if (Util.equals(dataType, RowFormat.TYPE))
            return new RowFormatInputFieldBuilder(element, variableData);
        else if (Util.equals(dataType, Symbol.TYPE))
            return new SymbolInputFieldBuilder(element, variableData);
        else if (Util.equals(dataType, PostingPeriod.TYPE))
            return new PostingPeriodFieldBuilder(element, variableData);
        else
        {
            // The message names the element's parameter data type in the current data format
            // context, so an unsupported type shows up with a readable name.
            throw new IllegalStateException("illegal ParameterDataType: "
                    + element.getParameterDataType().getDisplayName().format(BaseLocaleManager.getDataFormatContext()).stringValue());
        }
    }

}
