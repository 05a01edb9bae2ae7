package com.calnolio.common.ide.menu;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.credentials.CredentialsMenuConfigurationController;
import com.calnolio.common.ide.editor.develop.EditorMenuConfigurationController;
import com.calnolio.common.ide.externaleditor.configuration.ExternalEditorConfigurationDPSection;
import com.calnolio.common.ide.menu.section.DefaultMenuConfigurationDPSection;
import com.calnolio.common.ide.menu.section.LocalHistoryConfigurationDPSection;
import com.calnolio.common.ide.menu.section.MenuConfigurationDPSection;
import com.calnolio.common.ide.menu.section.ProjectStructureConfigurationDPSection;
import com.calnolio.common.ide.menu.settings.ImportExportSettingsSupport;
import com.calnolio.common.ide.shortcuts.AcceleratorConfigurationDPSection;
import com.calnolio.common.ide.template.TemplateConfigurationDPSection;
import com.calnolio.common.ide.toolbar.DefaultIDEToolbarHandler;
import com.calnolio.common.ide.toolbar.ToolbarConfigurationDPSection;
import com.calnolio.common.ide.usersettings.UserDefinedConfigurationController;
import com.calnolio.common.ide.viewsettings.ViewConfigurationDPSection;
import com.calnolio.lisa.widgets.treetable.Node;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiFunction;

import ln.base_binding.bool.W_ObservableBoolean;
import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;

/**
 * Holds the sections of the configuration dialog, each represented by a
 * {@link MenuConfigurationNode}, and commits their changes.
 */
public class MenuConfigurationHandler {
	
	/**
	 * Section IDs are the keys of nodesById; an ID passed to getDPSectionNode must match one of
	 * these to get a non-null node.
	 */
	public static final String SECTION_ID_KEY_STROKE_CONFIGURATION = "KEY_STROKE_SECTION";
	public static final String SECTION_ID_VIEW_CONFIGURATION = "VIEW_SECTION";
	public static final String SECTION_ID_TOOLBAR_CONFIGURATION = "TOOLBAR_SECTION";
	public static final String SECTION_ID_EXPLORER_STRUCTURE_CONFIGURATION = "EXPLORER_STRUCTURE_SECTION";
	public static final String SECTION_ID_LOCAL_HISTORY_CONFIGURATION = "LOCAL_HISTORY";
	public static final String SECTION_ID_CREDENTIAL_CONFIGURATION = "CREDENTIAL_SECTION";
	public static final String SECTION_ID_USER_SETTINGS_CONFIGURATION = "USER_SETTINGS_SECTION";
	public static final String SECTION_ID_FILE_SYNC_CONFIGURATION = "FILE_SYNC_SECTION";
	public static final String SECTION_ID_EDITOR_CONFIGURATION = "EDITOR_SECTION";
	public static final String SECTION_ID_TEMPLATE_CONFIGURATION = "TEMPLATE_SECTION";
	
	/** Section nodes of this Handler by their section ID */
	private final Map<String, MenuConfigurationNode> nodesById = new LinkedHashMap<>();
	/** Root of the tree of section nodes */
	private final Node rootNode = new Node(null);
	
	@NotNull
	private final IDEContext ideContext;
	@NotNull
	private final W_ObservableBoolean changed;

	/**
	 * Sections are added in tree display order; nodesById keeps the same order because it is a
	 * LinkedHashMap, so validation and saving run in this order too.
	 */
	public MenuConfigurationHandler(@NotNull IDEContext ideContext, @NotNull W_ObservableBoolean changed) {
		this.ideContext = ideContext;
		this.changed = changed;
		addSection(SECTION_ID_KEY_STROKE_CONFIGURATION, Symbol.KEYBOARD_KEY_16, UIText.DE("Tastaturkürzel"), AcceleratorConfigurationDPSection::new, ideContext.getAcceleratorManager());
		addSection(SECTION_ID_VIEW_CONFIGURATION, Symbol.WINDOW_16, UIText.DE("Ansicht"), ViewConfigurationDPSection::new, ideContext.getViewConfigurationManager());
		addSection(SECTION_ID_TOOLBAR_CONFIGURATION, Symbol.ARROW_LEFT_RIGHT_BLUE_16, UIText.DE("Symbolleiste"), ToolbarConfigurationDPSection::new, (DefaultIDEToolbarHandler) ideContext.getIDEPanel().getToolbarHandler());
		addSection(SECTION_ID_TEMPLATE_CONFIGURATION, Symbol.VIEW_ALL_ACCOUNTS_16, UIText.DE("Live-Templates"), TemplateConfigurationDPSection::new, ideContext.getTemplateManager());
		addSection(SECTION_ID_EXPLORER_STRUCTURE_CONFIGURATION, Symbol.VIEW_EXPLORER_16, UIText.DE("Strukturansicht"), ProjectStructureConfigurationDPSection::new, ideContext.getExplorerColumnManager());
		addSection(SECTION_ID_LOCAL_HISTORY_CONFIGURATION, Symbol.HISTORY_EDIT_16, UIText.DE("Historie"), LocalHistoryConfigurationDPSection::new, ideContext.getActionHandler().getHistoryManager());
		addControllerSection(SECTION_ID_CREDENTIAL_CONFIGURATION, Symbol.USER_READONLY, new CredentialsMenuConfigurationController(ideContext), ideContext.getCredentialsManager());
		addSection(SECTION_ID_FILE_SYNC_CONFIGURATION, Symbol.SYNCHRONIZE_16, UIText.DE("Quellcode synchronisieren"), ExternalEditorConfigurationDPSection::new, ideContext.getExternalEditorConfiguration());
		addControllerSection(SECTION_ID_USER_SETTINGS_CONFIGURATION, Symbol.CONFIG_16, new UserDefinedConfigurationController(ideContext), ideContext.getUserDefinedConfigurationManager());
		addControllerSection(SECTION_ID_EDITOR_CONFIGURATION, Symbol.EDIT_16, new EditorMenuConfigurationController(ideContext), ideContext.getEditorManager());
	}

	public Node getRoot() {
		return rootNode;
	}
	
	/**
	 * Returns null for an ID that was never added.
	 */
	public MenuConfigurationNode getDPSectionNode(String id) {
		return nodesById.get(id);
	}
	
	/**
	 * Attempts to save the changes made in the Configuration Dialog. 
	 * If one of the Sections is not valid, nothing is saved and
	 * the Node allocated to this Section is returned
	 * @return the invalid Node or null, if everything was saved
	 */
	public MenuConfigurationNode commit() {
		// Every section is validated before any is saved, so a commit either saves all sections or
		// none.
		MenuConfigurationNode invalid = findInvalidNode();
		if (invalid == null) {
			// Saving creates any section not yet opened, since getSection builds it on demand.
			for (MenuConfigurationNode sectionNode : nodesById.values()) {
				sectionNode.saveSection();
			}
			return null;
		}
		return invalid;
	}

	/**
	 * Creates a new MenuConfigurationNode which holds a new DefaultMenuConfigurationDPSection
	 * represented by the controller and adds it to this Handler.
	 */
	private void addControllerSection(String id, @NotNull Symbol symbol, MenuConfigurationController controller, ImportExportSettingsSupport importExportSupport) {
		// The controller is created eagerly and its title is used as the caption, while the
		// section wrapping it is built only when first needed.
		addNode(new MenuConfigurationNode(id, symbol, controller.getTitle(), () -> new DefaultMenuConfigurationDPSection(ideContext, changed, controller), importExportSupport));
	}
	
	/**
	 * Creates a new MenuConfigurationNode whose section is built by the given factory
	 * and adds it to this Handler.
	 */
	private void addSection(String id, @NotNull Symbol symbol, @NotNull Data caption, BiFunction<IDEContext, W_ObservableBoolean, MenuConfigurationDPSection> sectionFactory, ImportExportSettingsSupport importExportSupport) {
		// The factory receives the same context and changed flag for every section, so every
		// section reports edits to the one dialog-wide flag.
		addNode(new MenuConfigurationNode(id, symbol, caption, () -> sectionFactory.apply(ideContext, changed), importExportSupport));
	}
	
	private void addNode(MenuConfigurationNode node) {
		// With a duplicate ID the first node stays in the map and is the only one validated and
		// saved, yet the second is still added to the tree.
		nodesById.putIfAbsent(node.getDPSectionID(), node);
		rootNode.addChild(node);
	}

	/**
	 * Iterates over all {@link MenuConfigurationDPSection} objects of this Handler to
	 * find out, if they all have a valid Configuration.
	 * Should there be multiple invalid sections, takes the last one.
	 *
	 * @return Node of the invalid section, null if all are valid
	 */
	private MenuConfigurationNode findInvalidNode() {
		// The loop does not stop at the first invalid node, so every section is validated and the
		// last invalid one wins.
		MenuConfigurationNode invalidNode = null;
		for (MenuConfigurationNode sectionNode : nodesById.values()) {
			if (! sectionNode.isConfigurationValid()) {
				invalidNode = sectionNode;
			}
		}
		return invalidNode;
	}
}
