/*
 * Holds a pipeline node's CSV format settings: delimiter type, column separator, decimal mark,
 * thousands separator, date format, and the quote and escape characters with their on/off flags.
 * fillPropertyMap saves these settings, initializeFromPropertyMap restores them, and validate
 * checks them and reports German error texts. Several getters return effective values rather than
 * stored ones, and fillPropertyMap writes those, so a stored separator or quote character can
 * differ from what is persisted. Two setters can queue actions on the node that clear a dependent
 * property.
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
import com.calnolio.lisa.util.csv.DateFormat;

import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;
import ln.source.api.Date;

import org.jetbrains.annotations.NotNull;

public class CSVGenericColumnDataDelegate implements DataContainerDelegate, CSVGenericColumnData<CSVGenericColumnDataDelegate> {

	/**
	 * The owning node, used as the target of the actions that clear columnDelimiter and
	 * thousandsSeparator.
	 */
	private final AbstractIDENode node;
	/**
	 * Fixed at construction; it selects the constructor defaults and is the only case in which
	 * validate demands a thousands separator.
	 */
	private final boolean germanFormat;
	private final DelimiterType defaultDelimiterType = DelimiterType.COMMA;

	private DelimiterType delimiterType = defaultDelimiterType;
	/**
	 * Field initializers run in declaration order, so delimiterType must stay above this line to
	 * supply COMMA's starting separator.
	 */
	private VarChar columnSeparator = delimiterType.getDefaultValue();
	private VarChar decimalMark = VarChar.valueOf(String.valueOf('.'));

	/**
	 * Stays NIL unless the constructor sets FALSE for the German format.
	 */
	private Bool useThousandsSeparator = Bool.NIL;
	private VarChar thousandsSeparator = VarChar.NIL;
	private Text dateFormat = Text.NIL;
	private Bool useColumnValueDelimiter = Bool.TRUE;
	private VarChar columnValueDelimiter = VarChar.valueOf(String.valueOf('"'));
	private Bool useEscapeCharacter = Bool.TRUE;
	private VarChar escapeCharacter = VarChar.valueOf(String.valueOf('"'));


	/**
	 * The node must be both an AbstractIDENode and a CSVGenericColumnData. The German format turns
	 * the thousands separator flag off and uses DD_MM_YYYY from the CSV DateFormat. Otherwise the
	 * date format is D_M_YYYY from Date.Format. Either format is stored as the enum constant's
	 * name.
	 */
	public <T extends AbstractIDENode & CSVGenericColumnData> CSVGenericColumnDataDelegate(T node, boolean germanFormat) {
		this.node = node;
		this.germanFormat = germanFormat;

		if (germanFormat) {
			useThousandsSeparator = Bool.FALSE;
			dateFormat = Text.valueOf(DateFormat.DD_MM_YYYY.name());
		} else {
			dateFormat = Text.valueOf(Date.Format.D_M_YYYY.name());
		}
	}

	@Override
	public void fillPropertyMap(@NotNull Map<String, Data> properties) {
		// The type is stored by enum name, and the separator, quote and escape entries go through
		// the getters. Effective values are therefore written: with COMMA, the type's default
		// separator, and with a flag off, a double quote.
		properties.put("columnDelimiterType", Text.valueOf(delimiterType.name()));
		properties.put("columnDelimiter", getColumnSeparator());
		properties.put("decimalMark", decimalMark);
		properties.put("useThousandsSeparator", useThousandsSeparator);
		properties.put("thousandsSeparator", getThousandsSeparator());
		properties.put("csvDateFormat", dateFormat);
		properties.put("useColumnValueDelimiter", useColumnValueDelimiter);
		properties.put("columnValueDelimiter", getColumnValueDelimiter());
		properties.put("useEscapeCharacter", useEscapeCharacter);
		properties.put("escapeCharacter", getEscapeCharacter());
	}

	@Override
	public void initializeFromPropertyMap(ImportHandler importHandler, IDENodeListener nodeListener, Map<String, Data> properties) {
		// The type is assigned directly rather than through setDelimiterType, so loading queues no
		// action that clears columnDelimiter.
		delimiterType = DelimiterType.valueOf(((Text) properties.get("columnDelimiterType")).stringValue());
		// Each remaining key is read through computeIfAbsent, so a missing key reaches
		// PropertyMapDataUtil::throwMissingValueException.
		columnSeparator = (VarChar) properties.computeIfAbsent("columnDelimiter", PropertyMapDataUtil::throwMissingValueException);
		decimalMark = (VarChar) properties.computeIfAbsent("decimalMark", PropertyMapDataUtil::throwMissingValueException);
		useThousandsSeparator = (Bool) properties.computeIfAbsent("useThousandsSeparator", PropertyMapDataUtil::throwMissingValueException);
		thousandsSeparator = (VarChar) properties.computeIfAbsent("thousandsSeparator", PropertyMapDataUtil::throwMissingValueException);
		dateFormat = (Text) properties.computeIfAbsent("csvDateFormat", PropertyMapDataUtil::throwMissingValueException);
		columnValueDelimiter = (VarChar) properties.computeIfAbsent("columnValueDelimiter", PropertyMapDataUtil::throwMissingValueException);
		useColumnValueDelimiter = (Bool) properties.computeIfAbsent("useColumnValueDelimiter", PropertyMapDataUtil::throwMissingValueException);
		escapeCharacter = (VarChar) properties.computeIfAbsent("escapeCharacter", PropertyMapDataUtil::throwMissingValueException);
		useEscapeCharacter = (Bool) properties.computeIfAbsent("useEscapeCharacter", PropertyMapDataUtil::throwMissingValueException);
	}

	@Override
	public void validate(ValidationResult result, NodeResolver nodeResolver) {
		// A separator is required only for INDIVIDUAL, because getColumnSeparator supplies its own
		// value for COMMA.
		if (delimiterType == DelimiterType.INDIVIDUAL && columnSeparator.isNIL()) {
			result.error(UIText.DE("Bitte geben Sie das Trennzeichen zwischen den Feldern an!"));
		}
		if (decimalMark.isNIL()) {
			result.error(UIText.DE("Bitte geben Sie ein Dezimaltrennzeichen an!"));
		} else if (decimalMark.equals(thousandsSeparator)) {
			result.error(UIText.DE("Das Dezimal- und das Tausendertrennzeichen dürfen nicht übereinstimmen!"));
		}
		// Only the German format requires a thousands separator when the flag is on.
		if (germanFormat && useThousandsSeparator.booleanValue() && thousandsSeparator.isNIL()) {
			result.error(UIText.DE("Bitte geben Sie ein Tausendertrennzeichen an!"));
		}
		if (useColumnValueDelimiter.booleanValue() && columnValueDelimiter.isNIL()) {
			result.error(UIText.DE("Bitte geben Sie den Feldinhaltsbegrenzer an!"));
		}
		if (useEscapeCharacter.booleanValue() && escapeCharacter.isNIL()) {
			result.error(UIText.DE("Bitte geben Sie das Escape-Zeichen an!"));
		}
	}

	@Override
	public void kill(IDEContext context) {
	}

	@Override
	public CSVGenericColumnDataDelegate getColumnDataDelegate() {
		// Accessors are served from this object's own fields, so asking it for a further delegate
		// is rejected.
		throw new UnsupportedOperationException("Already inside delegate!");
	}

	@Override
	public DelimiterType getDelimiterType() {
		return delimiterType;
	}

	@Override
	public void setDelimiterType(IDEContext context, DelimiterType delimiterType) {
		this.delimiterType = delimiterType;
		// With a context, the stored columnDelimiter is cleared to NIL through an undoable action
		// on the node. A null context changes only the field.
		if (context != null) {
			context.getActionHandler().executeNowUndoAfterCurrentAction(context,
					new PropertyChangeAction(context, node, "columnDelimiter", VarChar.NIL));
		}
	}

	@Override
	public VarChar getColumnSeparator() {
		// For COMMA the stored separator is ignored: type COMMA with a stored ";" still yields
		// COMMA's default value.
		if(getDelimiterType() == DelimiterType.COMMA) {
			return DelimiterType.COMMA.getDefaultValue();
		}
		return columnSeparator;
	}

	@Override
	public void setColumnSeparator(VarChar columnSeparator) {
		this.columnSeparator = columnSeparator;
	}

	@Override
	public VarChar getDecimalMark() {
		return decimalMark;
	}

	@Override
	public void setDecimalMark(VarChar decimalMark) {
		this.decimalMark = decimalMark;
	}

	@Override
	public Bool getUseThousandsSeparator() {
		return useThousandsSeparator;
	}

	@Override
	public void setUseThousandsSeparator(IDEContext context, Bool useThousandsSeparator) {
		// Setting the same value again returns early and queues no action.
		if (this.useThousandsSeparator.equals(useThousandsSeparator)) {
			return;
		}

		this.useThousandsSeparator = useThousandsSeparator;
		// Turning the flag off also clears the thousandsSeparator property through an action
		// joined to the current one, so a stale separator is not compared against the decimal mark
		// in validate.
		if (!useThousandsSeparator.booleanValue()) {
			PropertyChangeAction.executeWithCurrentAction(context, node, "thousandsSeparator", VarChar.NIL);
		}
	}

	@Override
	public VarChar getThousandsSeparator() {
		return thousandsSeparator;
	}

	@Override
	public void setThousandsSeparator(VarChar thousandsSeparator) {
		this.thousandsSeparator = thousandsSeparator;
	}

	@Override
	public Bool getUseColumnValueDelimiter() {
		return useColumnValueDelimiter;
	}

	@Override
	public void setUseColumnValueDelimiter(Bool useColumnValueDelimiter) {
		this.useColumnValueDelimiter = useColumnValueDelimiter;
	}

	@Override
	public VarChar getColumnValueDelimiter() {
		// With quoting off, a double quote is returned instead of the stored value, and
		// fillPropertyMap persists that quote.
		if(useColumnValueDelimiter.isTrue()) {
			return columnValueDelimiter;
		}
		return VarChar.valueOf(String.valueOf('"'));
	}

	@Override
	public void setColumnValueDelimiter(VarChar columnValueDelimiter) {
		this.columnValueDelimiter = columnValueDelimiter;
	}

	@Override
	public Bool getUseEscapeCharacter() {
		return useEscapeCharacter;
	}

	@Override
	public void setUseEscapeCharacter(Bool useEscapeCharacter) {
		this.useEscapeCharacter = useEscapeCharacter;
	}

	@Override
	public VarChar getEscapeCharacter() {
		// Follows the same rule as getColumnValueDelimiter: with the flag off, the result is a
		// double quote.
		if(useEscapeCharacter.isTrue()) {
			return escapeCharacter;
		}
		return VarChar.valueOf(String.valueOf('"'));
	}

	@Override
	public void setEscapeCharacter(VarChar escapeCharacter) {
		this.escapeCharacter = escapeCharacter;
	}

	@Override
	public Text getDateFormat() {
		return dateFormat;
	}

	@Override
	public void setDateFormat(Text dateFormat) {
		this.dateFormat = dateFormat;
	}

	public String getPlaceholderContainingString() {
		// Joins the decimal mark, a space and the thousands separator, adding a space and the
		// stored column separator only for INDIVIDUAL; for example, "." and "," give ". ,", and
		// with INDIVIDUAL and ";" the result is ". , ;".
		StringBuilder builder = new StringBuilder(decimalMark);
		builder.append(" ").append(thousandsSeparator);
		if(delimiterType == DelimiterType.INDIVIDUAL) {
			builder.append(" ").append(columnSeparator);
		}
		return builder.toString();
	}
}
