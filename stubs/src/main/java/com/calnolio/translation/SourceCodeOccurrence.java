package com.calnolio.translation;

import java.util.Objects;

/** Stands in for the framework type {@code com.calnolio.translation.SourceCodeOccurrence}: a text and the module it occurs in. */
public final class SourceCodeOccurrence {

	private final String text;
	private final ModuleMetaInfo module;

	public SourceCodeOccurrence(String text, ModuleMetaInfo module) {
		this.text = text;
		this.module = module;
	}

	public String getText() {
		return text;
	}

	public ModuleMetaInfo getModule() {
		return module;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof SourceCodeOccurrence && Objects.equals(((SourceCodeOccurrence) obj).text, text)
				&& Objects.equals(((SourceCodeOccurrence) obj).module, module);
	}

	@Override
	public int hashCode() {
		return Objects.hash(text, module);
	}

	@Override
	public String toString() {
		return text + " (" + module + ")";
	}
}
