/*
 * Builds a menu of three settings sections, each wrapping its own history manager, selects two of
 * them, and writes the selection to a file through the export handler. A reader subclass then
 * loads the file and maps section ids to the sections of a second set of history managers,
 * returning null for ids it does not know. The test checks the settings level the file passes,
 * which entries are offered, and the stored settings version. It also checks that importing the
 * one offered entry changes only the matching new manager.
 */
package com.calnolio.common.ide.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.common.ide.action.DefaultIDEHistoryManager;
import com.calnolio.common.ide.action.useractions.MenuExportConfigurationAction.MenuConfigurationExportHandler;
import com.calnolio.common.ide.menu.settings.ImportExportHandler;
import com.calnolio.common.ide.menu.settings.menuentry.AbstractMenuEntry;
import com.calnolio.common.ide.menu.settings.menuentry.MenuConfigurationEntry;
import com.calnolio.common.ide.menu.settings.menuentry.MenuConfigurationGroupEntry;
import com.calnolio.common.ide.util.Pair;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import ln.base_data.i18n.UIName;
import ln.base_data.other.Bool;
import ln.base_data.other.Symbol;
import ln.ui_x.XComponent;
import ln.xml.LNElement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 37: the selected settings sections are written to an {@code .idesett} file and read back into the sections of
 * another installation, matched by their section id.
 */
class SettingsExportImportTest {

	@TempDir
	Path dir;

	@Test
	void exportedHistoryLimitIsImportedIntoAnotherIDE() throws Exception {
		DefaultIDEHistoryManager exported = new DefaultIDEHistoryManager();
		// Distinct values show which section got imported: unlimited with 7 for the exported
		// section, 3 for the section left unselected.
		exported.setActionNumberLimitationSetting(false, 7);
		DefaultIDEHistoryManager notSelected = new DefaultIDEHistoryManager();
		notSelected.setActionNumberLimitationSetting(false, 3);
		MenuConfigurationGroupEntry menu = new MenuConfigurationGroupEntry();
		MenuConfigurationEntry history = new MenuConfigurationEntry(node("history", exported));
		MenuConfigurationEntry other = new MenuConfigurationEntry(node("other", notSelected));
		// Selected and exported, but the importing side has no section with this id.
		MenuConfigurationEntry unknown = new MenuConfigurationEntry(node("unknown", new DefaultIDEHistoryManager()));
		menu.addChild(history);
		menu.addChild(other);
		menu.addChild(unknown);
		// Only history and unknown are selected; other stays unselected and must not show up among
		// the offered entries.
		history.select(Bool.TRUE);
		unknown.select(Bool.TRUE);

		File file = dir.resolve("einstellungen.idesett").toFile();
		// openFile is overridden to return the fixed file, so the export writes there; onCommit
		// gets no parent component.
		new MenuConfigurationExportHandler() {
			@Override
			public File openFile(XComponent parentComponent) {
				return file;
			}
		}.onCommit(null, menu);

		// the importing IDE knows "history" and "other", not "unknown"
		DefaultIDEHistoryManager imported = new DefaultIDEHistoryManager();
		DefaultIDEHistoryManager untouched = new DefaultIDEHistoryManager();
		Map<String, MenuConfigurationNode> sections = Map.of("history", node("history", imported), "other",
				node("other", untouched));
		// getMenuEntry maps a stored section id to a local entry; returning null for unknown ids
		// is what keeps unknown out of the offered list.
		ImportExportHandler.MenuSettingsXMLReader<MenuConfigurationNode> reader = new ImportExportHandler.MenuSettingsXMLReader<>() {
			@Override
			protected AbstractMenuEntry<MenuConfigurationNode> getMenuEntry(String sectionID, LNElement propertyElement,
					String version) {
				MenuConfigurationNode node = sections.get(sectionID);
				return node == null ? null : new MenuConfigurationEntry(node);
			}
		};
		reader.loadFile(file);
		// The file is expected to pass at the GENERAL level but not at DETAIL.
		assertTrue(reader.validate(ImportExportHandler.SettingsLevel.GENERAL));
		assertFalse(reader.validate(ImportExportHandler.SettingsLevel.DETAIL));
		List<AbstractMenuEntry<MenuConfigurationNode>> entries = reader.loadMenuEntries();
		// Of the three sections, other was never selected and unknown finds no match, leaving one.
		assertEquals(1, entries.size(), "unselected and unknown sections are not offered");
		// The offered entry wraps the importing side's history node, not the exported one.
		assertSame(sections.get("history"), entries.get(0).getValue());

		// Gives the stored property element together with the settings version it was written
		// with.
		Pair<LNElement, String> property = reader.getPropertyElement(entries.get(0));
		assertEquals(exported.getSettingsVersion(), property.getSecond());
		// The import goes through the import/export support of the entry's node, so the values
		// land on the imported manager.
		entries.get(0).getValue().getImportExportSupport().importPropertySettings(property.getFirst(), property.getSecond());
		assertFalse(imported.isActionNumberLimited());
		assertEquals(7, imported.getActionNumberLimit());
		assertTrue(untouched.isActionNumberLimited());
		// Limited with 50 is what a new manager reports, so the section named other was left
		// alone.
		assertEquals(50, untouched.getActionNumberLimit());
	}

	/**
	 * Wraps a history manager as a settings section whose id also serves as its German UI name;
	 * the supplier passed in returns null.
	 */
	private static MenuConfigurationNode node(String id, DefaultIDEHistoryManager settings) {
		return new MenuConfigurationNode(id, Symbol.TOOLBOX_16, UIName.DE(id), () -> null, settings);
	}
}
