package com.calnolio.lisa.applicationframe.section;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * The sections of a {@link com.calnolio.lisa.applicationframe.UIContainer} and which one is current (a helper of the
 * application frame stand-ins; the project reaches it through {@code UIContainer.getSectionManager()}).
 */
public class SectionManager {

	private final List<DefaultExplorerDetailSection> sections = new ArrayList<>();
	private DefaultExplorerDetailSection currentSection;
	private final List<Consumer<DefaultExplorerDetailSection>> listeners = new CopyOnWriteArrayList<>();

	/** Registers {@code listener}, told the new current section (or null) whenever it changes. */
	public void addListener(Consumer<DefaultExplorerDetailSection> listener) {
		listeners.add(listener);
	}

	public void addSection(DefaultExplorerDetailSection section) {
		sections.add(section);
		if (currentSection == null) {
			setCurrentSection(section);
		}
	}

	public void removeSection(DefaultExplorerDetailSection section) {
		sections.remove(section);
		if (currentSection == section) {
			setCurrentSection(sections.isEmpty() ? null : sections.get(0));
		}
	}

	public List<DefaultExplorerDetailSection> getSections() {
		return Collections.unmodifiableList(sections);
	}

	/** @return the section the user works in, or null */
	public DefaultExplorerDetailSection getCurrentSection() {
		return currentSection;
	}

	/** Makes {@code section} the current one and tells it so. */
	public void setCurrentSection(DefaultExplorerDetailSection section) {
		currentSection = section;
		if (section != null) {
			section.selected();
		}
		for (Consumer<DefaultExplorerDetailSection> listener : listeners) {
			listener.accept(section);
		}
	}
}
