package com.calnolio.lisa.widgets.complexdata;

import java.util.List;
import java.util.function.Consumer;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.complexdata.ComplexDataResult}: what a
 * compound value's dialog gave back: canceled or not, the value, and further data the dialog collected.
 *
 * @param <T> the type of the value
 */
public class ComplexDataResult<T> {

	private final boolean dialogCanceled;
	private final T result;
	private final List<?> furtherData;

	public ComplexDataResult(boolean dialogCanceled, T result) {
		this(dialogCanceled, result, null);
	}

	public ComplexDataResult(boolean dialogCanceled, T result, List<?> furtherData) {
		this.dialogCanceled = dialogCanceled;
		this.result = result;
		this.furtherData = furtherData;
	}

	public boolean wasDialogCanceled() {
		return dialogCanceled;
	}

	public T getResult() {
		return result;
	}

	/** The further values the dialog collected (e.g. the other selected entries), or null if there are none. */
	public List<?> getFurtherData() {
		return furtherData;
	}

	/**
	 * Hands the value to the consumer if the dialog was not canceled.
	 *
	 * @return whether the value was handed on (the dialog was not canceled)
	 */
	public boolean consume(Consumer<? super T> consumer) {
		if (!dialogCanceled) {
			consumer.accept(result);
		}
		return !dialogCanceled;
	}
}
