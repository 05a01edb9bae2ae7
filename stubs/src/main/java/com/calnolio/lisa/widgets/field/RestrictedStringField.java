package com.calnolio.lisa.widgets.field;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.field.RestrictedStringField}. */
public class RestrictedStringField extends com.calnolio.lisa.widgets.field.StringField {

	/** Stands in for the framework type {@code com.calnolio.lisa.widgets.field.RestrictedStringField.Validator}. */
	public interface Validator {
	}
}
