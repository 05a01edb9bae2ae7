/*
 * Lists the two kinds of job execution group. Each kind holds a German UIText, and toString turns
 * that text into a display string.
 */
package com.calnolio.common.dom.taskmanagement;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;

import org.jetbrains.annotations.NotNull;

/**
 * Type of a job execution group.
 */
public enum JobExecutionGroupType {
	EXCLUSIVE(UIText.DE("Exklusiv")), PARALLEL(UIText.DE("Parallel"));
	
	private final UIText displayText;
	
	JobExecutionGroupType(@NotNull UIText displayText) {
		this.displayText = displayText;
	}
	
	@Override
	public String toString() {
		// The cast passes the UIText to the overload of toDisplayString that takes Data, so the
		// result follows the current display format context.
		return DisplayDataFormatContextManager.toDisplayString((Data) displayText);
	}
}
