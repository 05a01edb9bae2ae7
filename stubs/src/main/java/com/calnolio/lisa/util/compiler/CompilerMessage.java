package com.calnolio.lisa.util.compiler;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

import javax.tools.Diagnostic;
import javax.tools.JavaFileObject;

import ln.base_data.Data;
import ln.base_data.text.TextBlock;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.util.compiler.CompilerMessage}.
 * <p>
 * One message of the Java compiler: its kind, the file it is about ({@code /a/b/C.java}, or null), the position in
 * the source (start and end offset, line and column, counted as the compiler does) and the text.
 */
public class CompilerMessage {

	/** The kind of a compiler message. */
	public enum Type {
		ERROR, WARNING, INFO
	}

	private final Type type;
	private final String fileName;
	private final long startPosition;
	private final long endPosition;
	private final long line;
	private final long column;
	private Data<?> message;

	public CompilerMessage(Type type, String fileName, long startPosition, long endPosition, long line, long column,
			Data<?> message) {
		this.type = type;
		this.fileName = fileName;
		this.startPosition = startPosition;
		this.endPosition = endPosition;
		this.line = line;
		this.column = column;
		this.message = message;
	}

	/** @return the message for a diagnostic of javax.tools */
	public static CompilerMessage of(Diagnostic<? extends JavaFileObject> diagnostic) {
		Type type;
		switch (diagnostic.getKind()) {
			case ERROR:
				type = Type.ERROR;
				break;
			case WARNING:
			case MANDATORY_WARNING:
				type = Type.WARNING;
				break;
			default:
				type = Type.INFO;
				break;
		}
		JavaFileObject source = diagnostic.getSource();
		return new CompilerMessage(type, source == null ? null : source.getName(), diagnostic.getStartPosition(),
				diagnostic.getEndPosition(), diagnostic.getLineNumber(), diagnostic.getColumnNumber(),
				TextBlock.safeValueOf(diagnostic.getMessage(Locale.getDefault())));
	}

	/** @return the messages as one text, one message a line */
	public static String toMessage(List<CompilerMessage> messages) {
		StringBuilder text = new StringBuilder();
		for (CompilerMessage message : messages) {
			if (text.length() > 0) {
				text.append('\n');
			}
			text.append(message);
		}
		return text.toString();
	}

	public Type getType() {
		return type;
	}

	public String getFileName() {
		return fileName;
	}

	public int getStartPosition() {
		return (int) startPosition;
	}

	public int getEndPosition() {
		return (int) endPosition;
	}

	public int getLine() {
		return (int) line;
	}

	public int getColumn() {
		return (int) column;
	}

	public Data<?> getMessage() {
		return message;
	}

	/** Replaces the text of the message (e.g. with one naming the file and position). */
	public void setMessage(Data<?> message) {
		this.message = message;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof CompilerMessage)) {
			return false;
		}
		CompilerMessage other = (CompilerMessage) obj;
		return type == other.type && Objects.equals(fileName, other.fileName) && startPosition == other.startPosition
				&& endPosition == other.endPosition && line == other.line && column == other.column
				&& Objects.equals(message, other.message);
	}

	@Override
	public int hashCode() {
		return Objects.hash(type, fileName, startPosition, line, column);
	}

	/** @return e.g. "ERROR Zeile 3, Spalte 12: ';' expected" */
	@Override
	public String toString() {
		return type + " Zeile " + line + ", Spalte " + column + ": " + message;
	}
}
