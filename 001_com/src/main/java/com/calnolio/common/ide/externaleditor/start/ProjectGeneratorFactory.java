package com.calnolio.common.ide.externaleditor.start;

import com.calnolio.common.ide.externaleditor.start.intellij.IntelliJProjectGeneratorSupplier;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

/**
 * The external editor projects can be generated for different external editors. This factory is responsible to
 * create the corresponding generator depending on the external editor.
 * <p>
 * If an external editor is not supported (i.e. no generator supplier is registered or it supplies none), a fall back
 * generator which does nothing is returned.
 */
public class ProjectGeneratorFactory {

	/**
	 * Available external editors
	 */
	public enum ExternalEditor {
		NONE(Text.valueOf("-")),
		INTELLIJ(UIText.DE("IntelliJ IDEA"));

		private final Data displayName;

		/**
		 * Creates the external editor
		 */
		private ExternalEditor(@NotNull Data displayName) {
			this.displayName = displayName;
		}

		@Override
		public String toString() {
			return DisplayDataFormatContextManager.toDisplayString(displayName);
		}
	}

	/**
	 * Keyed by editor; NONE has no entry, so it always gets the default generator.
	 */
	private static Map<ExternalEditor, Supplier<ProjectGenerator>> generatorSuppliers = new HashMap<>();

	static {
		generatorSuppliers.put(ExternalEditor.INTELLIJ, new IntelliJProjectGeneratorSupplier());
	}

	/**
	 * Fallback for editors without a supplier; it produces no project and returns null instead of
	 * a file.
	 */
	private final ProjectGenerator defaultGenerator = context -> null;

	/**
	 * Creates the factory
	 */
	public ProjectGeneratorFactory() {
		super();
	}

	/**
	 * Returns the project generator for the given external editor. If no generator is available for the given
	 * external editor, a fall back generator is returned.
	 */
	public ProjectGenerator getProjectGenerator(ExternalEditor externalEditor) {
		Supplier<ProjectGenerator> generatorSupplier = generatorSuppliers.get(externalEditor);
		// A fresh generator is requested from the supplier on every call.
		ProjectGenerator generator = generatorSupplier == null ? defaultGenerator : generatorSupplier.get();
		// A supplier may also return null, which leads to the same fallback as a missing supplier.
		return generator == null ? defaultGenerator : generator;
	}
}
