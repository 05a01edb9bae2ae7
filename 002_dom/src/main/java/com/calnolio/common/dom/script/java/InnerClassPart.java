package com.calnolio.common.dom.script.java;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;

import ln.base_data.other.Symbol;
import ln.base_util.LNStringTokenizer;
import ln.xml.LNElement;

/**
 * Represents an inner class for the {@link JavaCode}.
 */
public class InnerClassPart extends Part {

	/**
	 * A generator which is used for generating the source-code of the inner class.
	 */
	private final InnerClassSourceCodeGenerator generator;

	/**
	 * Creates a new instance with the given node-name and with
	 * the given source code generator.
	 *
	 * @param name The name of this node
	 */
	public InnerClassPart(final String name, final InnerClassSourceCodeGenerator generator) {
		// Hidden editability, so the part is generated from code rather than edited by the user.
		super(Part.Editability.HIDDEN, name);
		this.generator = generator;
	}

	/**
	 * Uses the node name as java-class name.
	 */
	public String getJavaClassName() {
		return getName();
	}

	@Override
	public boolean isCopyable() {
		// Inner classes are rebuilt by their generator, so copying is refused here and in
		// createCopy.
		return false;
	}

	@Override
	public Part createCopy() {
		throw new UnsupportedOperationException("cannot copy InnerClassPart");
	}

	/**
	 * Nothing is read from XML; the content always comes from the generator when the source is
	 * filled.
	 */
	@Override
	void readXml(final LNElement node) {
		//do nothing
	}

	@Override
	protected Symbol doGetSymbol() {
		return Symbol.STAR_RED_16;
	}

	@Override
	protected void doKill(final DOMExecutionContext execCtx) {
		//do nothing
	}

	@Override
	AbstractPartPanel createDetailPanel(final DOMUIContext uiContext, final DOMDPSectionModel sectionModel) {
		// No detail panel exists, so selecting this part in the editor shows the empty detail
		// panel.
		return null;
	}

	@Override
	void fillSourceCode(final JavaCode.SourceCodeFiller sourceCodeFiller) {
		// split the generated code in lines
		final String generatedSource = generator.generateSourceCode();
		// Each line is appended separately so the filler can track line positions; a trailing
		// newline in the generated source depends on how the tokenizer treats empty tokens.
		final String[] generatedSourceLines = new LNStringTokenizer(generatedSource, "\n").getTokens();
		// and feed them to the source code filler
		for (final String line : generatedSourceLines) {
			sourceCodeFiller.appendLine(line);
		}
	}

	/**
	 * Used for generating the source code of the {@link InnerClassPart}.
	 */
	@FunctionalInterface
	public interface InnerClassSourceCodeGenerator {

		/**
		 * Generates the source-code of the inner class represented by the {@link InnerClassPart}.
		 *
		 * @return The computed source-code
		 */
		String generateSourceCode();
	}
}
