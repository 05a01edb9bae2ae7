package com.calnolio.common.dom.base;

import com.calnolio.common.dom.base.io.DOMXMLStreamHandler;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.common.dom.base.section.AbstractDOMSectionConfig;
import com.calnolio.common.dom.base.section.DOMAdditionalDetailPerspective;
import com.calnolio.common.dom.base.section.DOMDetailPanelController;
import com.calnolio.common.dom.base.section.DOMExplorerConfig;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMSectionConfig;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.base.section.DefaultDOMLicenseProvider;
import com.calnolio.common.dom.base.test.TestUIController;
import com.calnolio.common.dom.dashboard.widgets.LNDashExplorerConfig;
import com.calnolio.common.dom.dashboard.widgets.LNDashSectionConfig;
import com.calnolio.common.dom.script.ScriptDesignerExplorerConfig;
import com.calnolio.common.dom.script.ScriptDesignerSectionConfig;
import com.calnolio.common.dom.stylesheet.StyleSheetExplorerConfig;
import com.calnolio.common.dom.stylesheet.StyleSheetSectionConfig;
import com.calnolio.common.dom.taskmanagement.TaskManagementDetailPanelController;
import com.calnolio.common.dom.taskmanagement.elements.TaskManagement;
import com.calnolio.common.dom.taskmanagement.xml.TaskManagementXMLStreamHandler;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.common.dom.taxonomy.widgets.TaxonomyPreviewPerspective;
import com.calnolio.common.dom.taxonomy.widgets.TaxonomyUserActions;
import com.calnolio.common.dom.taxonomy.xml.TaxonomyXMLStreamHandler;
import com.calnolio.lisa.application.viewconfig.AppFrameViewConfig;
import com.calnolio.lisa.application.viewconfig.DialogBoundsConfig;
import com.calnolio.lisa.applicationframe.UIContainer;
import com.calnolio.lisa.applicationframe.toolbar.ToolBar;
import com.calnolio.lisa.applicationframe.toolbar.ToolBarGroup;
import com.calnolio.lisa.ui.UIController;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import ln.application.Application;
import ln.base_data.Data;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.ui_x.XWindow;
import ln.ui_x.dialog.XDialog;

import org.jetbrains.annotations.Nullable;

/**
 * Starts the document editor on its own: {@code DOMMain <kind> [file]} opens a new document of the kind, or the
 * file, in the explorer dialog of {@link DOMStart}. Closing the dialog ends the program.
 */
public final class DOMMain implements DialogCallback<DOMUIContext> {

	/** The kinds of document, each with its section and explorer configuration. */
	public enum Kind {
		/**
		 * Each kind holds suppliers, so every open gets fresh configurations.
		 */
		STYLESHEET(StyleSheetSectionConfig::new, StyleSheetExplorerConfig::new),
		// as the host does, the script and dashboard kinds show the debug, preview and UI configuration perspectives
		SCRIPT(() -> new ScriptDesignerSectionConfig() {
			@Override
			public boolean showAdditionalOutlinePerspectives() {
				return true;
			}
		}, ScriptDesignerExplorerConfig::new),
		DASHBOARD(() -> new LNDashSectionConfig() {
			@Override
			public boolean showAdditionalOutlinePerspectives() {
				return true;
			}
		}, LNDashExplorerConfig::new),
		TAXONOMY(TaxonomySectionConfig::new, RootHiddenExplorerConfig::new),
		TASKMANAGEMENT(TaskManagementSectionConfig::new, RootHiddenExplorerConfig::new);

		private final Supplier<DOMSectionConfig> sectionConfig;
		private final Supplier<DOMExplorerConfig> explorerConfig;

		Kind(Supplier<DOMSectionConfig> sectionConfig, Supplier<DOMExplorerConfig> explorerConfig) {
			this.sectionConfig = sectionConfig;
			this.explorerConfig = explorerConfig;
		}

		public DOMSectionConfig createSectionConfig() {
			return sectionConfig.get();
		}
	}

	private final JFrame frame = new JFrame();
	private final boolean exitOnClose;
	/** whether the dialog shows a new document, which it doesn't save to a file of its own */
	private boolean newDocument;
	private XDialog dialog;
	private DOMUIContext dialogContext;

	private DOMMain(boolean exitOnClose) {
		this.exitOnClose = exitOnClose;
	}

	public static void main(String[] args) throws Exception {
		// Wrong argument counts end with exit code 2; a file that cannot be loaded ends with 1.
		if (args.length < 1 || args.length > 2) {
			System.err.println("Aufruf: DOMMain stylesheet|script|dashboard|taxonomy|taskmanagement [Datei]");
			System.exit(2);
		}
		// Locale.ROOT keeps the match independent of the default locale. In a Turkish locale,
		// "script".toUpperCase() gives "SCRİPT", which valueOf would not find. An unknown kind
		// makes valueOf throw.
		Kind kind = Kind.valueOf(args[0].toUpperCase(Locale.ROOT));
		File file = args.length > 1 ? new File(args[1]) : null;
		// open has to run on the event thread, and the IOException is turned into an exit there.
		SwingUtilities.invokeAndWait(() -> {
			try {
				open(kind, file, true);
			} catch (IOException e) {
				System.err.println("Die Datei '" + file + "' kann nicht geladen werden: " + e.getMessage());
				System.exit(1);
			}
		});
	}

	/**
	 * Opens a new document of the kind, or the file, in the explorer dialog. To be called on the event thread.
	 *
	 * @param exitOnClose whether closing the dialog ends the program
	 */
	public static DOMMain open(Kind kind, @Nullable File file, boolean exitOnClose) throws IOException {
		// A UI controller is installed only when none is; the frame title below is read from it,
		// so this has to come first.
		if (!UIController.isInstalled()) {
			Application.registerApplicationComponentBuilder(TestUIController.createApplicationComponentBuilder());
		}
		// no server behind the editor: the access manager without one, which offers the default style sheet
		Application.registerApplicationComponentBuilder(new EmptyDOMExternalAccessManagerBuilder());
		DOMMain main = new DOMMain(exitOnClose);
		// the host's window: the dialog belongs to it
		UIContainer container = new UIContainer(new AppFrameViewConfig());
		main.frame.setContentPane(container);
		main.frame.setTitle(UIController.getInstance().getApplicationFrameTitle().toString());
		UIController.getInstance().setCurrentUIContainer(container);
		DOMUIContext hostContext = new DOMUIContext(XWindow.of(main.frame), container);
		container.setUIContext(hostContext);

		DOMSectionConfig sectionConfig = kind.createSectionConfig();
		Data caption = (Data) sectionConfig.getDOMSectionName();
		// This is set before the dialog is shown, so canCommit sees it from the first callback on.
		main.newDocument = file == null;
		if (file == null) {
			main.dialog = DOMStart.showDialogFromRootNode(hostContext, caption, sectionConfig, kind.explorerConfig.get(),
					new DefaultDOMLicenseProvider(), sectionConfig.createNewDOM(), main, true, null);
		} else {
			main.dialog = DOMStart.showDialogFromFileWithoutPleaseWait(hostContext, caption, sectionConfig,
					kind.explorerConfig.get(), new DefaultDOMLicenseProvider(), file, main, true, file.getName(), 0);
		}
		return main;
	}

	/** @return the editor section of the dialog, or null when the document could not be shown */
	@Nullable
	public DOMExplorerDetailSection getSection() {
		// This is null until init has run.
		return dialogContext == null ? null : dialogContext.getCurrentDOMSection();
	}

	public XDialog getDialog() {
		return dialog;
	}

	/** Closes the dialog as its cancel button does (asking first whether unsaved changes shall be saved). */
	public void close() {
		dialog.cancel();
	}

	@Override
	public void init(DOMUIContext context) {
		this.dialogContext = context;
		// the editor's section is the one the user works in in the host's window
		context.getUiContainer().getSectionManager().addSection(context.getCurrentDOMSection());
	}

	@Override
	public void dialogCanceled() {
		end();
	}

	@Override
	public void dialogCommitted() {
		end();
	}

	/**
	 * The frame is disposed on both cancel and commit; the program exits with 0 only when asked
	 * to.
	 */
	private void end() {
		frame.dispose();
		if (exitOnClose) {
			System.exit(0);
		}
	}

	/** A new document is written to its current file; where there is none, the user chooses one ("Speichern unter"). */
	@Override
	public boolean canCommit(DOMUIContext context) {
		// A document opened from a file is committed without writing. For a new one, the commit
		// goes ahead only if saveToFile returns true.
		return !newDocument || DOMUserActions.saveToFile(getSection(), getSection().getCurrentFile(), null);
	}

	/**
	 * A taxonomy (file extension lntax, as the e-balance import asks for it); a new one is a group reporting
	 * taxonomy (no workspace options).
	 */
	private static final class TaxonomySectionConfig extends AbstractDOMSectionConfig {
		TaxonomySectionConfig() {
			super("Taxonomy");
		}

		@Override
		public NameData getDOMSectionName() {
			return Name.valueOf("taxonomy.lntax");
		}

		@Override
		public AbstractDOMRootNode createNewDOM() {
			return new Taxonomy(null);
		}

		@Override
		public String getFileExtension() {
			return "lntax";
		}

		@Override
		public DOMXMLStreamHandler createDOMXMLStreamHandler() {
			return new TaxonomyXMLStreamHandler();
		}

		@Override
		public List<DOMMenuController> createMenuControllerList(DOMExplorerDetailSection section) {
			return Collections.emptyList();
		}

		/** After the file and edit buttons: the e-balance import and the attributes (languages, export, import). */
		@Override
		public void fillToolBar(ToolBar toolBar, DOMExplorerDetailSection section, boolean showEditActions) {
			// The inherited buttons come first; the taxonomy group is added after them.
			super.fillToolBar(toolBar, section, showEditActions);
			ToolBarGroup taxonomyGroup = new ToolBarGroup("taxonomy");
			taxonomyGroup.add(new TaxonomyUserActions.ShowEBalanceUserAction(section));
			taxonomyGroup.add(new TaxonomyUserActions.ShowLanguageDropDownMenu(section,
					(Taxonomy) section.getCurrentDOMRoot(), getOptionsChangeListener()));
			toolBar.addGroup(taxonomyGroup);
		}

		@Override
		public boolean showAdditionalOutlinePerspectives() {
			return true;
		}

		/** The preview: the instance document of the selected concept, cube or table. */
		@Override
		public List<DOMAdditionalDetailPerspective> createAdditionalDetailPerspectives(DOMUIContext uiContext) {
			return List.of(new TaxonomyPreviewPerspective(uiContext));
		}

		@Override
		public DialogBoundsConfig.Type getDialogType() {
			return DialogBoundsConfig.Type.DOMDialog;
		}
	}

	/** The job control of the application server (the files name no extension for it: lntask is ours). */
	private static final class TaskManagementSectionConfig extends AbstractDOMSectionConfig {
		TaskManagementSectionConfig() {
			super("TaskManagement");
		}

		@Override
		public NameData getDOMSectionName() {
			return Name.valueOf("taskmanagement.lntask");
		}

		@Override
		public AbstractDOMRootNode createNewDOM() {
			return new TaskManagement();
		}

		@Override
		public String getFileExtension() {
			return "lntask";
		}

		@Override
		public DOMXMLStreamHandler createDOMXMLStreamHandler() {
			return new TaskManagementXMLStreamHandler();
		}

		@Override
		public DOMDetailPanelController createDetailPanelController() {
			return new TaskManagementDetailPanelController();
		}

		@Override
		public List<DOMMenuController> createMenuControllerList(DOMExplorerDetailSection section) {
			return Collections.emptyList();
		}

		@Override
		public DialogBoundsConfig.Type getDialogType() {
			return DialogBoundsConfig.Type.DOMDialog;
		}
	}

	/** The name column only, two levels open, the document root hidden (as the other kinds). */
	private static final class RootHiddenExplorerConfig implements DOMExplorerConfig {
		@Override
		public int getColumnCount(DOMUIContext uiContext) {
			return 1;
		}

		@Override
		public int getColumnLabelRowCount() {
			return 0;
		}

		@Override
		public Object getColumnLabel(int row, int column) {
			return null;
		}

		@Override
		public int getShowLevelNumber() {
			return 2;
		}

		@Override
		public boolean isRootVisible(AbstractDOMNode root) {
			// Only the document root is hidden; any other node passed in as tree root is shown.
			return !root.equals(root.getDOMRootNode());
		}
	}
}
