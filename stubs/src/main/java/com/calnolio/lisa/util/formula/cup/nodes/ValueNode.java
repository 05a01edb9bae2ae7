package com.calnolio.lisa.util.formula.cup.nodes;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;

import com.calnolio.lisa.datawrapper.data.DataTypes;
import com.calnolio.lisa.datawrapper.data.DecimalData;
import com.calnolio.lisa.util.formula.FormulaResultDataType;
import com.calnolio.lisa.util.formula.cup.FormulaContext;

/** A value written in a formula: a number, TRUE or FALSE, or a date, time or timestamp. */
public final class ValueNode extends ParseTreeNode {
	private final Object value;
	private final FormulaResultDataType type;
	private final String text;

	private ValueNode(Object value, FormulaResultDataType type, String text) {
		this.value = value;
		this.type = type;
		this.text = text;
	}

	/** @return the node of a written number, an exact decimal with the written decimals */
	public static ValueNode number(BigDecimal number) {
		BigDecimal value = number.scale() < 0 ? number.setScale(0) : number;
		return new ValueNode(
				DecimalData.valueOf(DataTypes.DECIMAL(18, value.scale()), value.unscaledValue().longValueExact()),
				FormulaResultDataType.DECIMAL, value.toPlainString());
	}

	public static ValueNode bool(boolean value) {
		return new ValueNode(value, FormulaResultDataType.BOOLEAN, value ? "TRUE" : "FALSE");
	}

	public static ValueNode date(LocalDate date) {
		return new ValueNode(date, FormulaResultDataType.DATE, "{d '" + date + "'}");
	}

	public static ValueNode time(LocalTime time) {
		return new ValueNode(time, FormulaResultDataType.TIME, "{t '" + time + "'}");
	}

	public static ValueNode timestamp(LocalDateTime timestamp) {
		return new ValueNode(timestamp, FormulaResultDataType.DATE_TIME,
				"{ts '" + timestamp.toLocalDate() + " " + timestamp.toLocalTime() + "'}");
	}

	@Override
	public Object getResult(FormulaContext context) {
		return value;
	}

	@Override
	protected FormulaResultDataType computeDataType(FormulaContext context) {
		return type;
	}

	@Override
	public String toFormula() {
		return text;
	}
}
