/*
 * Tree node for one settings section. It keeps the section ID, caption, symbol and import/export
 * support, and creates its section lazily through the supplier on the first getSection call,
 * keeping the result afterwards. Validation and saving both go through getSection, so a commit
 * also creates any section that has never been shown.
 */
package com.calnolio.common.ide.menu;

import com.calnolio.common.ide.menu.section.MenuConfigurationDPSection;
import com.calnolio.common.ide.menu.settings.ImportExportSettingsSupport;
import com.calnolio.lisa.widgets.treetable.Node;

import java.util.function.Supplier;

import ln.base_data.Data;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MenuConfigurationNode extends Node {
	
	private final String dpSectionId;
	private final Data name;
	/**
	 * Called at most once, on the first getSection call.
	 */
	private final Supplier<MenuConfigurationDPSection> sectionSupplier;
	private final ImportExportSettingsSupport importExportSupport;
	/** the section is lazy-initialized */
	@Nullable
	private MenuConfigurationDPSection section;

	MenuConfigurationNode(String dpSectionId, @NotNull Symbol symbol, @NotNull Data name, Supplier<MenuConfigurationDPSection> sectionSupplier, @NotNull ImportExportSettingsSupport importExportSupport) {
		super(null);
		this.dpSectionId = dpSectionId;
		this.name = name;
		this.sectionSupplier = sectionSupplier;
		this.importExportSupport = importExportSupport;
		setName(name);
		setSymbol(symbol);
	}

	public String getDPSectionID() {
		return this.dpSectionId;
	}
	
	/**
	 * Returns the Name of the {@link MenuConfigurationDPSection}, represented by this Node.
	 */
	@NotNull
	public Data getDPSectionName() {
		return this.name;
	}

	/**
	 * The first call creates and caches the section, and later calls return that same instance, so
	 * its edited state lasts while the node exists.
	 */
	@NotNull
	MenuConfigurationDPSection getSection() {
		if (section == null) {
			section = sectionSupplier.get();
		}
		return section;
	}

	public ImportExportSettingsSupport getImportExportSupport() {
		return importExportSupport;
	}

	/**
	 * Valid only as the section reports it. Calling this may create the section first.
	 */
	boolean isConfigurationValid() {
		return getSection().isValidConfiguration();
	}

	void saveSection() {
		getSection().saveChanges();
	}
}
