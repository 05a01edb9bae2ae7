/*
 * Defines the comparison and text-matching operators of a row filter, each with a display label
 * and its own evaluate rule over a row value, an operand and optional extra operands. The ordering
 * operators are built from EQUAL and GREATER by combining or negating them, so changing either of
 * those two changes every operator derived from it. The text operators carry a flag marking them
 * as usable only with string data. The static helpers use that flag and fixed lists to offer the
 * operators that fit a column's data type.
 */
package com.calnolio.common.ide.nodes.pipeline.transformer.filter;

import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import ln.base_data.Data;
import ln.base_data.NaturalOrderedData;
import ln.base_data.SortableData;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.num.Float32;
import ln.base_data.num.Float64;
import ln.base_data.text.Text;
import ln.base_data.text.UnicodeData;
import ln.base_locale.BaseLocaleManager;
import ln.base_util.MathUtil;

import org.jetbrains.annotations.NotNull;

public enum Operator {

	EQUAL(Text.valueOf("=")) {
		@Override
		boolean evaluate(Data value, Data operand, Data... others) {
			// Floating-point values are not compared with equals: the operand is first converted
			// to the value's own float type and then compared through MathUtil.equalsPrecision6.
			if (value instanceof Float64) {
				return MathUtil.equalsPrecision6(((Float64) value).doubleValue(),
						((Float64) Float64.TYPE.convert(operand)).doubleValue());
			}
			if (value instanceof Float32) {
				return MathUtil.equalsPrecision6(((Float32) value).floatValue(),
						((Float32) Float32.TYPE.convert(operand)).floatValue());
			}	
			// Any other type converts the operand to the value's data type first, so a text
			// operand can be compared with a number value as long as that conversion accepts it.
			return value.equals(value.getDataType().convert(operand));
		}
	},
	GREATER(Text.valueOf(">")) {
		@Override
		boolean evaluate(Data value, Data operand, Data... others) {
			// Natural ordering is tried before locale-aware sorting, and a type that supports
			// neither makes GREATER return false.
			if (value instanceof NaturalOrderedData) {
				return (((NaturalOrderedData) value).compareTo((NaturalOrderedData) value.getDataType().convert(operand)) > 0);
			}
			if (value instanceof SortableData) {
				return (((SortableData) value).compareTo((SortableData) value.getDataType().convert(operand), BaseLocaleManager.getDataFormatContext()) > 0);
			}
			return false;
		}
	},
	GREATER_THAN(Text.valueOf(">=")) {
		@Override
		boolean evaluate(Data value, Data operand, Data... others) {
			// Example: value 5 with operand 5 makes EQUAL true, so the result is true without
			// asking GREATER.
			return EQUAL.evaluate(value, operand, others) || GREATER.evaluate(value, operand, others);
		}
	},
	LESS(Text.valueOf("<")) {
		@Override
		boolean evaluate(Data value, Data operand, Data... others) {
			// Defined as the negation of >=: value 5 with operand 5 makes >= true, so < is false.
			return !GREATER_THAN.evaluate(value, operand, others);
		}
	},
	LESS_THAN(Text.valueOf("<=")) {
		@Override
		boolean evaluate(Data value, Data operand, Data... others) {
			return !GREATER.evaluate(value, operand, others);
		}
	},
	UNEQUAL(Text.valueOf("<>")) {
		@Override
		boolean evaluate(Data value, Data operand, Data... others) {
			return !EQUAL.evaluate(value, operand, others);
		}
	},
	CONTAINED_IN(UIText.DE("Ist enthalten in")) {
		@Override
		boolean evaluate(Data value, Data operand, Data... others) {
			// Precondition: others holds the upper bound at index 0, or an
			// ArrayIndexOutOfBoundsException is thrown. Both bounds are inclusive: value 5 with
			// operand 1 and others[0] 10 checks 5 >= 1 and 5 <= 10 and gives true, and value 10
			// passes as well.
			return GREATER_THAN.evaluate(value, operand) && LESS_THAN.evaluate(value, others[0]);
		}
	},
	NOT_CONTAINED_IN(UIText.DE("Ist nicht enthalten in")) {
		@Override
		boolean evaluate(Data value, Data operand, Data... others) {
			return !CONTAINED_IN.evaluate(value, operand, others);
		}
	},
	CONFORM_TO_REGEX(UIText.DE("Entspricht dem regulären Ausdruck"), true) {
		@Override
		boolean evaluate(Data value, Data operand, Data... others) {
			// String operators reject a non-text value with IllegalArgumentException instead of
			// returning false.
			if (!(value instanceof UnicodeData)) {
				throw new IllegalArgumentException("only string data allowed here");
			}

			// The operand's formatted text is the pattern, and Pattern.matches must match the
			// whole formatted value, not just a part of it. An invalid pattern throws
			// PatternSyntaxException.
			return Pattern.matches(DataUtil.format(operand), DataUtil.format(value));
		}
	},
	NOT_CONFORM_TO_REGEX(UIText.DE("Entspricht nicht dem regulären Ausdruck"), true) {
		@Override
		boolean evaluate(Data value, Data operand, Data... others) {
			if (!(value instanceof UnicodeData)) {
				throw new IllegalArgumentException("only string data allowed here");
			}
			
			// Negation of CONFORM_TO_REGEX, so the same whole-match rule applies.
			return !CONFORM_TO_REGEX.evaluate(value, operand, others);
		}
	},
	STARTS_WITH(UIText.DE("Beginnt mit"), true) {
		@Override
		boolean evaluate(Data value, Data operand, Data... others) {
			if (!(value instanceof UnicodeData)) {
				throw new IllegalArgumentException("only string data allowed here");
			}
			
			// The comparison is on formatted text and is case-sensitive, as String.startsWith is,
			// and an empty formatted operand matches every value.
			return DataUtil.format(value).startsWith(DataUtil.format(operand));
		}
	},
	ENDS_WITH(UIText.DE("Endet mit"), true) {
		@Override
		boolean evaluate(Data value, Data operand, Data... others) {
			if (!(value instanceof UnicodeData)) {
				throw new IllegalArgumentException("only string data allowed here");
			}
			
			return DataUtil.format(value).endsWith(DataUtil.format(operand));
		}
	};
	
	/**
	 * Operators that need a second operand in others; callers use isNonUnaryOperator to know when
	 * to collect it.
	 */
	private static List<Operator> nonUnaryOperators = Arrays.asList(
		CONTAINED_IN, NOT_CONTAINED_IN
	);
	
	public static boolean isNonUnaryOperator(final Operator operator) {
		return nonUnaryOperators.contains(operator);
	}
	
	public static boolean isRegexOperator(final Operator operator) {
		return operator == Operator.CONFORM_TO_REGEX || operator == Operator.NOT_CONFORM_TO_REGEX;
	}
	
	public static List<Operator> getStringDataCompatibleOperators() {
		// Every operator accepts string data, so all enum constants are returned in declaration
		// order.
		return Arrays.asList(Operator.values());
	}

	public static List<Operator> getBooleanDataCompatibleOperators() {
		ArrayList<Operator> operators = new ArrayList<Operator>();;
		operators.add(EQUAL);
		operators.add(UNEQUAL);
		return operators;
	
	}
	
	/**
	 * Excludes the four text operators flagged as string-only, which leaves the comparison and
	 * range operators.
	 */
	public static List<Operator> getDefaultCompatibleOperators() {
		ArrayList<Operator> dataCompatibleOperators = new ArrayList<Operator>();
		
		for (Operator operator : values()) {
			if (!operator.isOnlyUsableForStringData()) {
				dataCompatibleOperators.add(operator);
			}
		}
		
		return dataCompatibleOperators;
	}
	
	@NotNull
	private final Data displayText;
	
	private final boolean onlyUsableForStringData;
	
	Operator(@NotNull Data text) {
		this(text, false);
	}
	
	Operator(@NotNull Data text, boolean onlyUsableForStringData) {
		this.displayText = text;
		this.onlyUsableForStringData = onlyUsableForStringData;
	}
	
	@Override
    public String toString() {
        return DisplayDataFormatContextManager.toDisplayString(displayText);
    }
    
	protected boolean isOnlyUsableForStringData() {
		return onlyUsableForStringData;
	}
	
	/**
	 * Every operator reports the string cell type.
	 */
	public LNTableCellType getCellType() {
		return LNTableCellType.STRING_CELL_TYPE;
	}

	abstract boolean evaluate(Data value, Data operand, Data... others);

}
