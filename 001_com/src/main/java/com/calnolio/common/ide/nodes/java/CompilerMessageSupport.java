/*
 * Converts compiler messages into validation errors and warnings, optionally prefixed with their
 * line and column. The messages come either from a supplied list or from a CompilationResult
 * filtered down to one source holder's class. The list is exposed read-only, and isEqual compares
 * it position by position with another list. getMessageMatcher builds the reverse test, which
 * decides for each holder whether a given message's file belongs to it.
 */
package com.calnolio.common.ide.nodes.java;

import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.util.compiler.CompilationResult;
import com.calnolio.lisa.util.compiler.CompilerMessage;

import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.tools.JavaFileObject;

import ln.base_data.i18n.UITextBlock;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

public class CompilerMessageSupport {

	private final List<CompilerMessage> compilerMessages;
	private final boolean includeLocation;

	public CompilerMessageSupport(List<CompilerMessage> pCompilerMessages, boolean pIncludeLocation) {
		compilerMessages = pCompilerMessages;
		includeLocation = pIncludeLocation;
	}

	public CompilerMessageSupport(JavaSourceCodeHolder pSourceCodeHolder,  @NotNull CompilationResult pCompilationResult) {
		// Messages taken from a compilation result always include their location.
		compilerMessages = filterMessages(pSourceCodeHolder, pCompilationResult);
		includeLocation = true;
	}

	public void validateCompilation(ValidationResult pResult) {
		for (CompilerMessage message : compilerMessages) {
			UITextBlock text = (UITextBlock) UITextBlock.textGlobal("%1").param("%1", message.getMessage()).build(); 
			if (includeLocation && message.getLine() >= 0 && message.getColumn() >= 0) {
				text = (UITextBlock) UITextBlock.textGlobal("%1%2%3%4%5%6")
						.param("%1", Text.valueOf("("))
						.param("%2", message.getLine())
						.param("%3", Text.valueOf(","))
						.param("%4", message.getColumn())
						.param("%5", Text.valueOf(") "))
						.param("%6", text)
						.build();
			}
			// Messages that are neither errors nor warnings are dropped from the validation
			// result.
			switch (message.getType()) {
			case ERROR:
				pResult.error(text);
				break;
			case WARNING:
				pResult.warning(text);
				break;
			default:
				break;
			}
		}
	}

	public List<CompilerMessage> getCompilerMessages() {
		return Collections.unmodifiableList(compilerMessages);
	}

	/**
	 * The comparison is order-sensitive and looks only at line, column and message text, not at
	 * file name or type.
	 */
	public boolean isEqual(List<CompilerMessage> pOtherCompilerMessages) {
		if (compilerMessages.size() != pOtherCompilerMessages.size()) {
			return false;
		}
		for (int i = 0; i < compilerMessages.size(); i++) {
			if (!isSameMessage(compilerMessages.get(i), pOtherCompilerMessages.get(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * A message with no file name matches every holder, and a file that does not end with ".java"
	 * matches none. Otherwise "com/x/Foo.java" becomes "com.x.Foo", which matches any holder whose
	 * qualified name it ends with, such as "com.x.Foo".
	 */
	public static Predicate<JavaSourceCodeHolder> getMessageMatcher(CompilerMessage pCompilerMessage) {
        if (pCompilerMessage.getFileName() == null) {
            return holder -> true;
        } else {
            if (!pCompilerMessage.getFileName().endsWith(JavaFileObject.Kind.SOURCE.extension)) {
                return holder -> false;
            }
            String sourceFileName = pCompilerMessage.getFileName().substring(0, pCompilerMessage.getFileName().length() - JavaFileObject.Kind.SOURCE.extension.length()).replace('/', '.');
            return holder -> sourceFileName.endsWith(holder.getQualifiedClassName());
        }
    }

	/**
	 * Keeps messages that have no file name, plus those whose path ends with the class's path; for
	 * example, class com.x.Foo keeps messages whose path ends with "com/x/Foo.java".
	 */
	private List<CompilerMessage> filterMessages(JavaSourceCodeHolder pSourceCodeHolder,  @NotNull CompilationResult pCompilationResult) {
		return pCompilationResult.getCompilerMessageList().stream().filter(
				m -> {
					String fileName = m.getFileName();
					return (fileName == null || fileName.endsWith(pSourceCodeHolder.getQualifiedClassName().replace('.', '/') + JavaFileObject.Kind.SOURCE.extension));
				}).collect(Collectors.toList());
	}

	private boolean isSameMessage(CompilerMessage pMsg1, CompilerMessage pMsg2) {
		return pMsg1.getLine() == pMsg2.getLine() 
				&& pMsg1.getColumn() == pMsg2.getColumn()
				&& ((Object) pMsg1.getMessage()).equals(pMsg2.getMessage());
	}
}
