/*
 * Ranks how strongly a job affects the system it runs on.
 */
package com.calnolio.common.dom.taskmanagement.elements;

public enum JobPriority {
	// ------------------------------ FIELDS ------------------------------
	DEFAULT,
	LOCKS_DATABASE,
	SHUTS_DOWN_SERVER
}
