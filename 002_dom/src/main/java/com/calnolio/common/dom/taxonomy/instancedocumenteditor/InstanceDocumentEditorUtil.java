package com.calnolio.common.dom.taxonomy.instancedocumenteditor;

import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.ValueEntryElement;
import com.calnolio.common.dom.taxonomy.elements.enums.AggregationType;
import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.common.dom.taxonomy.elements.enums.DebitCreditConf;
import com.calnolio.common.dom.taxonomy.elements.enums.DetailOutlineEnum;
import com.calnolio.common.dom.taxonomy.elements.table.TableColumnElement;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.BooleanValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.DateTimeValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.DateValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.DecimalValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentDecimalValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.LocalCurrencyValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.MultiLineTextValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.MultipleChoiceValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.PercentageValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.SingleChoiceValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.SingleLineTextValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.TimeValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorDetailOutlineEntry;
import com.calnolio.lisa.locale.UILocaleManager;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.widgets.field.RestrictedStringField;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_util.StringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Util class that offers static methods needed for different use cases */
public class InstanceDocumentEditorUtil {

  /**
   * Matches only digits at the very start of the input; "123abc" yields "123", and "abc123" yields
   * no match.
   */
  private static final Pattern NUMBER_PREFIX_PATTERN = Pattern.compile("^[0-9]+");

  /** Private constructor. Should never be called. */
  private InstanceDocumentEditorUtil() {
    throw new UnsupportedOperationException("no instance necessary");
  }

  /**
   * Returns if the value entry that is in the given fieldKey and that is a multi dimensional value
   * entry containing data from the explorer is editable.
   *
   * <p>This is only true in the following cases:
   *
   * <p>1. the fieldKey has an detailOutline value entry which uses the detail outline enum {@code
   * DetailOutlineEnum.ACCOUNTS_WITH_SHAREHOLDER_ID} or {@code DetailOutlineEnum.ACCOUNTS}
   *
   * <p>2. the detail outline value entry only has one row
   *
   * @param valueManager the InstanceDocumentValueManager
   * @param fieldKey the FieldKey
   * @return if is explorer editable entry
   */
  public static boolean isExplorerEditableEntry(
      InstanceDocumentValueManager valueManager, FieldKey fieldKey) {
    // getDetailOutline may return null, and this comparison treats null as not editable.
    DetailOutlineEnum detailOutlineEnum =
        fieldKey.getConceptElement(valueManager.getTaxonomyCache()).getDetailOutline();
    if (detailOutlineEnum == DetailOutlineEnum.ACCOUNTS_WITH_SHAREHOLDER_ID
        || detailOutlineEnum == DetailOutlineEnum.ACCOUNTS) {
      // Editable only when exactly one detail outline row exists; zero rows or several rows both
      // return false.
      if (valueManager.read().getDetailOutlineRowCount(fieldKey) == 1) {
        return true;
      }
    }
    return false;
  }

  /**
   * Negates the value of the given {@link FormattedNumber} object and returns a new object.
   *
   * @param amount the number
   * @return a new number with opposite sign to the initial number. If amount is null or 0, the
   *     initial number is returned.
   */
  @Nullable
  public static FormattedNumber negate(@Nullable FormattedNumber amount) {
    if (amount == null) {
      return null;
    }

    // Zero is returned as the same object rather than a clone, so callers must not rely on getting
    // a new instance.
    if (amount.longValue() == 0) {
      return amount;
    }
    // Works on the raw long, so decimals stay as they are; Long.MIN_VALUE wraps back to itself.
    return amount.createClone(amount.longValue() * -1);
  }

  /**
   * Long.MIN_VALUE has no positive counterpart and is returned unchanged by overflow.
   */
  public static long negate (long debitCreditBasedBookValue) {
    return debitCreditBasedBookValue * -1;
  }
  /**
   * Gets the debit credit based formatted number value.
   *
   * @param debitCreditConf the debit credit conf
   * @param bookValue the book value
   * @return the display value
   */
  @Nullable
  public static FormattedNumber getDisplayValue(
      final DebitCreditConf debitCreditConf, @Nullable FormattedNumber bookValue) {
    if (bookValue == null) {
      return null;
    }
    return getDisplayValue(
        debitCreditConf, bookValue.longValue(), bookValue.getDecimals(), bookValue.isShowZero());
  }

  /**
   * Gets the debit credit based formatted number value.
   *
   * @param debitCreditConf the debit credit conf
   * @param bookValue the book value
   * @param decimals the decimals
   * @param showZero the show zero
   * @return the debit credit based formatted number value
   */
  public static FormattedNumber getDisplayValue(
      final DebitCreditConf debitCreditConf,
      final long bookValue,
      final int decimals,
      final boolean showZero) {
    long debitCreditBasedBookValue;
    // The debit/credit look shows the magnitude only, because the sign is shown separately as a
    // debit or credit code. Otherwise assets keep the book sign and all other accounts are
    // inverted, e.g. a book value of -500 on a non-asset account is shown as 500.
    if (debitCreditConf.isDebitCreditLookAndFeel()) {
      // Math.abs(Long.MIN_VALUE) stays negative.
      debitCreditBasedBookValue = Math.abs(bookValue);
    } else if (debitCreditConf.isAssets()) {
      debitCreditBasedBookValue = bookValue;
    } else {
      debitCreditBasedBookValue = negate(bookValue);
    }
    return new FormattedNumber(debitCreditBasedBookValue, decimals, showZero);
  }

  /**
   * Returns null for zero so no debit/credit code is shown; a positive value is debit and a
   * negative value is credit.
   */
  @Nullable
  public static String getDebitCreditValue(final long valueAsLong) {
    String retString = null;

    if (valueAsLong != 0) {
      if (valueAsLong > 0) {
        retString = UILocaleManager.getUIDebitCreditCode().getDebitCode();
      } else {
        retString = UILocaleManager.getUIDebitCreditCode().getCreditCode();
      }
    }

    return retString;
  }

  /**
   * Returns the number of decimals of the value entry.
   *
   * @param valueManager the value manager
   * @param conceptElement the concept element
   * @return number of decimals
   */
  public static int getDecimals(
      final InstanceDocumentValueManager valueManager, final ValueEntryElement conceptElement) {
    // Decimal and percent elements use their own configured decimals. All other types use the
    // local currency digits, or 0 when no local currency is set.
    return conceptElement.getDataType() == DataType.DECIMAL_NUMBER
            || conceptElement.getDataType() == DataType.PERCENT
        ? conceptElement.getDecimalsAsFormattedNumber().intValue()
        : (valueManager.getLocalCurrency() != null
            ? valueManager.getLocalCurrency().getDecimalDigits()
            : 0);
  }

  /**
   * Gets the decimals.
   *
   * @param valueManager the value manager
   * @param instanceDocumentValueEntry the instance document value entry
   * @return the decimals
   */
  public static int getDecimals(InstanceDocumentValueManager valueManager, InstanceDocumentValueEntry instanceDocumentValueEntry) {
    int decimals;
    if (instanceDocumentValueEntry instanceof InstanceDocumentDecimalValueEntry) {
      Integer loadedValueDecimals =
          ((InstanceDocumentDecimalValueEntry) instanceDocumentValueEntry).getDecimals();
      if (loadedValueDecimals == null) {
        // Unlike the overload above, this does not check for a missing local currency and throws
        // NullPointerException if it is absent.
        loadedValueDecimals = valueManager.getLocalCurrency().getDecimalDigits();
      }
      decimals = loadedValueDecimals;
    } else {
      decimals = valueManager.getLocalCurrency().getDecimalDigits();
    }
    return decimals;
  }

  /**
   * Parses the number in a string.
   * Returns the number without leading zeros.
   * @param accountNumber the {@link String} that contains the actual account number.
   * @return the numbers only. Null, if no number is contained.
   */
  @Nullable
  public static String parseAccountNumberPrefix(@Nullable String accountNumber) {
    // Example: "00123-4 Cash" cuts at the first space to "00123-4", keeps only digits to get
    // "001234", then strips leading zeros to get "1234". An input such as "000" ends up empty and
    // returns null.
    if (!StringUtil.isEmpty(accountNumber)) {
      // cut description
      int whiteSpace = accountNumber.indexOf(" ");
      // A leading space (index 0) is not treated as a separator, so the whole string is kept and
      // cleaned.
      if (whiteSpace > 0) {
        accountNumber = accountNumber.substring(0, whiteSpace);
      }

      // remove everything that's not a number and leading zeros
      accountNumber = accountNumber.replaceAll("\\D", "").replaceAll("^0*", "");

      if (accountNumber.length() > 0) {
        return accountNumber;
      }
    }

    return null;
  }

  /**
   * Returns the number prefix of the given string.
   *
   * @param s the input string
   * @return the number prefix, or {@code null} if such a prefix could not be found
   */
  @Nullable
  public static String parseNumberPrefix(@Nullable String s) {
    if (!StringUtil.isEmpty(s)) {
      final Matcher matcher = NUMBER_PREFIX_PATTERN.matcher(s);
      if (matcher.find()) {
        return matcher.group();
      }
    }
    return null;
  }

  /**
   * Returns a new formattedNumber holding the absolute value of the number, if the books value is
   * negative, otherwise returns the given formattedNumber unchanged.
   *
   * @param number the number
   * @return the formattedNumber
   */
  public static FormattedNumber createAbsoluteValue(FormattedNumber number) {
    // A null input is passed through and returned as null.
    if (number != null && number.longValue() < 0) {
      return number.createClone(-number.longValue());
    } else {
      return number;
    }
  }

  /**
   * Adds a second aggregation type to a initial aggregation type.
   *
   * @param initialCalculationAggregationType the aggregation logic we start from. In e.g. a table
   *     column that could be a table.
   * @param nextCalculationToConcatenate the aggregation logic we want to concatenate to the initial
   *     aggregation logic. In e.g. a table column that could be a row.
   * @return the concatenated aggregation Type Example 1: initialCalculationAggregationType = PLUS,
   *     nextCalculationToConcatenate = MINUS. Result = MINUS Example 2: initialCalculationAggregationType = MINUS,
   *     nextCalculationToConcatenate = MINUS. Result = PLUS. You can read it as
   *     "- (- ( example value ) )
   */
  public static AggregationType concatenate(
      @Nullable AggregationType initialCalculationAggregationType,
      @Nullable AggregationType nextCalculationToConcatenate) {

    if (initialCalculationAggregationType == null) {
      return nextCalculationToConcatenate;
    }
    if (nextCalculationToConcatenate == null) {
      return initialCalculationAggregationType;
    }

    // Sign rule for the two operators: different signs give MINUS and equal signs give PLUS. A
    // null on either side yields the other operand.
    if (initialCalculationAggregationType == AggregationType.PLUS
            && nextCalculationToConcatenate == AggregationType.MINUS
        || initialCalculationAggregationType == AggregationType.MINUS
            && nextCalculationToConcatenate == AggregationType.PLUS) {
      return AggregationType.MINUS;
    }

    return AggregationType.PLUS;
  }

  /**
   * Convert the {@link FormattedNumber} so that it has the currencies precision (e.g. 2)
   *
   * @param instanceCurrency the {@link InstanceDocumentCurrency}
   * @param value the Object to cast
   * @return the renewed formattedNumber or null, if the value is not a FormattedNumber
   */
  public static FormattedNumber formatValue(
      final InstanceDocumentCurrency instanceCurrency, final Object value) {

    if (!(value instanceof FormattedNumber)) {
      return null;
    }

    FormattedNumber the = ((FormattedNumber) value);
    final int numberOfDecimals = the.getDecimals();
    final int currencyNumberOfDecimals = instanceCurrency.getDecimalDigits();

    if (numberOfDecimals == currencyNumberOfDecimals) {
      return the;
    } else {
      // Only the decimals count is replaced and the raw long is kept. Whether this changes the
      // shown magnitude depends on how FormattedNumber scales the long by its decimals.
      return new FormattedNumber(the.longValue(), currencyNumberOfDecimals, the.isShowZero());
    }
  }

  /**
   * Creates a new empty value entry with the correct data type
   *
   * @param tableColumnElement the table column.
   * @return the new empty value entry.
   */
  public static InstanceDocumentValueEntry createValueEntryFromColumn(
      TableColumnElement tableColumnElement) {
    final DataType dataType = tableColumnElement.getDataType();
    if (dataType != null) {
      // Throws NullPointerException if the column has a data type but its decimals are null.
      return createValueEntryFromDataType(dataType, tableColumnElement.getDecimalsAsFormattedNumber().intValue());
    } else {
      return null;
    }
  }

  /**
   * Create a new empty value entry based on a given data type.
   *
   * @param dataType the data type of the value entry to create.
   * @param decimals the number of decimals
   * @return the created empty value entry
   */
  public static InstanceDocumentValueEntry createValueEntryFromDataType(@NotNull final DataType dataType,
      Integer decimals) {
    switch (dataType) {
      case VALUE_IN_LOCAL_CURRENCY:
        return new LocalCurrencyValueEntry();
      case DECIMAL_NUMBER:
        // The boxed decimals are passed on as given, but PERCENT below unboxes them and throws
        // NullPointerException when decimals is null.
        return new DecimalValueEntry(decimals);
      case PERCENT:
        // percentage values carry two more decimals than configured
        return new PercentageValueEntry(decimals + 2);
      case SINGLE_LINE_TEXT:
        return new SingleLineTextValueEntry();
      case MULTI_LINE_TEXT:
        return new MultiLineTextValueEntry();
      case DATE:
        return new DateValueEntry();
      case DATE_TIME:
        return new DateTimeValueEntry();
      case TIME:
        return new TimeValueEntry();
      case TRUE_FALSE:
        return new BooleanValueEntry();
      case SINGLE_CHOICE:
        return new SingleChoiceValueEntry();
      case MULTIPLE_CHOICE:
        return new MultipleChoiceValueEntry();
      default:
        // Any data type without a case here, including values added to the enum later, fails at
        // runtime rather than at compile time.
        throw new IllegalArgumentException("snh - unknow datatype!");
    }
  }

  /**
   * Checks if the Data Type of the element is mergeable.
   *
   * @param element the element
   * @return true, if is mergeable
   */
  public static boolean isDataTypeMergeable(ConceptElement element) {
    return element.getDataTypeOrRuntimeException().getGroup().equals(DataType.DataTypeGroup.NUMBER);
  }

  /**
   * Gets if the data type of the element is mergeable based on the data type.
   *
   * <p>This method is used in cases, where the number of dimensions has changed.
   *
   * <p>We therefore don't look at the number of dimensions in the method and only take a look at the
   * data type instead.
   *
   * @param element The element.
   * @return is mergeable.
   */
  public static boolean isMergeableBasedOnDataTypeWhenDimensionListHasChanged(ConceptElement element) {
    // this is only limited to currency and decimal number data types.
    return element.getDataType() == DataType.VALUE_IN_LOCAL_CURRENCY
        || element.getDataType() == DataType.DECIMAL_NUMBER;
  }

  /** Creates the debit credit restricted string field. */
  public static RestrictedStringField createDebitCreditRestrictedStringField() {
    // Accepts only single characters matching the locale's debit or credit code, ignoring case.
    return new RestrictedStringField(
        ch ->
            (UILocaleManager.getUIDebitCreditCode().getDebitCode().equalsIgnoreCase(String.valueOf(ch))
                || UILocaleManager.getUIDebitCreditCode()
                    .getCreditCode()
                    .equalsIgnoreCase(String.valueOf(ch))));
  }

  /**
   * Take a string containing e.g. a reconciliation ID, an account name or account code and
   * concatenate them with a space
   *
   * @param parts the different parts, e.g. account code or account name.
   * @return a concatenated string, e.g. &#91; 001 Forderungen &#93;
   */
  public static String createAccountStringByConcatenatingNameCodeOrReconciliationID(
      @NotNull final String... parts) {
    StringBuilder resultAccountStringBuilder = new StringBuilder();
    for (int i = 0; i < parts.length; i++) {
      String part = parts[i];
      if (StringUtil.isEmpty(part)) {
        continue;
      }
      // The index is checked rather than the builder length, so if the first part is empty the
      // next non-empty part gets a leading space, e.g. ("", "Cash") gives " Cash".
      if (i == 0) {
        resultAccountStringBuilder.append(part);
      } else {
        resultAccountStringBuilder.append(" ").append(part);
      }
    }

    // Applies only when every part was null or empty.
    if (StringUtil.isEmpty(resultAccountStringBuilder.toString())) {
      return DisplayDataFormatContextManager.toDisplayString((Data) UIText.DE("[Keine Details]"));
    }
    return resultAccountStringBuilder.toString();
  }

  /**
   * Removes the entry.
   *
   * @param detailOutlineEntryList the detail outline entry list
   * @param detailOutlineEntry the detail outline entry
   * @param useIdentityComparison the use identity comparison
   * @return true, if successful
   */
  public static boolean removeEntry(
      List<? extends InstanceDocumentEditorDetailOutlineEntry> detailOutlineEntryList,
      InstanceDocumentEditorDetailOutlineEntry detailOutlineEntry,
      boolean useIdentityComparison) {
    if (useIdentityComparison) {
      // we use identity instead of equal() comparison, as there can be entries with equal content
      // but that are not identical
      int removeIndex = -1;
      for (int i = 0; i < detailOutlineEntryList.size(); i++) {
        // Compares with == so only this exact instance is removed, never an equal but distinct
        // entry.
        if (detailOutlineEntry == detailOutlineEntryList.get(i)) {
          removeIndex = i;
          break;
        }
      }
      if (removeIndex >= 0) {
        detailOutlineEntryList.remove(removeIndex);
        return true;
      }
      // removeIndex was < 0, and the removal was hence not successful
      return false;
    }
    // if no identity comparison is used, we use the
    // default list removal.
    return detailOutlineEntryList.remove(detailOutlineEntry);
  }

  /**
   * Checks if is editable in explorer column.
   *
   * @param conceptElement the concept element
   * @return true, if successful
   */
  public static boolean isEditableInExplorerColumn(final ConceptElement conceptElement) {
    // Only elements without a detail outline qualify, and multiple-choice and multi-line text
    // types are excluded even then.
    return conceptElement.getDetailOutline() == null
        && (conceptElement.getDataType() != DataType.MULTIPLE_CHOICE
            && conceptElement.getDataType() != DataType.MULTI_LINE_TEXT);
  }
}
