package com.calnolio.lisa.applicationframe.section;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.applicationframe.section.SectionGenerator}.
 * <p>
 * Makes the sections of a {@link SectionClass}.
 */
public interface SectionGenerator {

	DefaultExplorerDetailSection generate(SectionGeneratorConfig config, SectionClass sectionClass);
}
