package com.calnolio.common.dom.script.java;

import com.calnolio.common.dom.base.DOMExecutionContext;

import ln.source.api.ScriptUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * {@link PartFolder} containing all {@link ImportPart}s of a {@link JavaCode}.
 */
public class ImportPartFolder extends PartFolder<ImportPart> {

	/**
	 * Creates a new instance with the given parent node
	 */
	public ImportPartFolder(final JavaCode javaCode) {
		super(javaCode, ImportPart.class);
	}

	/**
	 * Overridden to avoid double non-deletable entries: a non-deletable ImportPart is not added if the folder
	 * already contains a non-deletable ImportPart with the same name. Deletable ImportParts are always added.
	 */
	@Override
	public void addPart(@NotNull final ImportPart part, @Nullable final DOMExecutionContext execCtx) {
		// Only non-deletable parts are deduplicated; a deletable part with a name already present
		// is still added, and a non-deletable one is kept even if a deletable one shares its name.
		if (!part.isDeletable()) {
			for (final ImportPart importPart : getParts()) {
				if (!importPart.isDeletable() && ScriptUtil.equals(importPart.getName(), part.getName())) {
					// The existing entry wins and the new part is silently dropped, so the
					// caller's part never reaches the folder.
					return;
				}
			}
		}
		super.addPart(part, execCtx);
	}
}
