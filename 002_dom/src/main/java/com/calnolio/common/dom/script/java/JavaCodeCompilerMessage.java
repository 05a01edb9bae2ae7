package com.calnolio.common.dom.script.java;

import com.calnolio.lisa.util.compiler.CompilerMessage;

import java.util.List;

/**
 * Holds compiler output for a JavaCode: one message that is not tied to any part plus the per-line
 * compiler messages; both may be null as nothing here assigns them.
 */
public class JavaCodeCompilerMessage {

	private String partIndependentErrorMessage;
	private List<CompilerMessage> compilerMessages;

	/**
	 * Getter for partIndependentErrorMessage.
	 *
	 * @return The partIndependentErrorMessage
	 */
	public String getPartIndependentErrorMessage() {
		return partIndependentErrorMessage;
	}

	/**
	 * Getter for compilerMessageList.
	 *
	 * @return The compilerMessageList
	 */
	public List<CompilerMessage> getCompilerMessageList() {
		return compilerMessages;
	}
}
