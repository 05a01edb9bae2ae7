/*
 * Provides the save and load helpers of a DOM explorer section and the menu and toolbar actions
 * that work on its tree. Saving runs through saveToFile: choose a target file, check the password,
 * pick the file version, update the root, refuse deprecated nodes, wait for validation, and then
 * write with DOMImportExportHandler. New and Open replace the section's root, and each records in
 * the app frame view config's "DOMSaveSection" properties the file version that a later save will
 * start from. Cut, copy and paste share one static CutCopyPasteContext across all sections. Node
 * actions keep the section and their target nodes, and they report changes back through
 * structureChanged, dataChanged or refreshDetailPanel.
 */
package com.calnolio.common.dom.base.section;

import com.calnolio.common.dom.base.DOMMenuController;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDetailPanelDialogCreator;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.io.DOMXMLStreamHandler;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.common.dom.base.node.ConceptSeparatorElement;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMLabel;
import com.calnolio.common.dom.base.node.DOMLanguage;
import com.calnolio.common.dom.base.node.DOMNodeValidationManager;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.lib.platform.PlatformUtil;
import com.calnolio.lisa.application.preview.FeaturePreviewKey;
import com.calnolio.lisa.doc.MediaDocumentSourceHyperlinkHandler;
import com.calnolio.lisa.doc.editor.PhraseTokenizer;
import com.calnolio.lisa.doc.html.HyperlinkContent;
import com.calnolio.lisa.doc.html.MediaBlock;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.doc.html.ParagraphBlock;
import com.calnolio.lisa.doc.html.TableBlock;
import com.calnolio.lisa.doc.html.TableDataBlock;
import com.calnolio.lisa.doc.html.TableRowBlock;
import com.calnolio.lisa.doc.html.TextContent;
import com.calnolio.lisa.license.legacy.LicenseException;
import com.calnolio.lisa.resources.SymbolOwner;
import com.calnolio.lisa.security.SecurePassword;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.useraction.AbstractUserAction;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.util.clipboard.ClipboardContent;
import com.calnolio.lisa.util.clipboard.StringClipboardContent;
import com.calnolio.lisa.util.filehandling.LisaFileSupport;
import com.calnolio.lisa.widgets.LNAction;
import com.calnolio.lisa.widgets.LNButton;
import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.lisa.widgets.dialogs.LNOneInputPasswordDialogCreator;
import com.calnolio.lisa.widgets.dialogs.MediaDocumentDialogCreator;
import com.calnolio.lisa.widgets.dialogs.SortingDialogCreator;
import com.calnolio.lisa.widgets.password.DefaultPasswordDialogCreator;
import com.calnolio.lisa.widgets.password.OptionalSecurePassword;
import com.calnolio.lisa.widgets.password.PasswordKeeper;
import com.calnolio.lisa.widgets.tabbedpane.PopupManager;
import com.calnolio.lisa.widgets.table.DefaultLNCellContentFormatter;
import com.calnolio.lisa.widgets.table.LNCellContentFormatter;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import ln.base_data.Data;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.base_data.other.UITextBlockGlobalBuilder;
import ln.base_data.other.UUID;
import ln.base_data.text.NameData;
import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;
import ln.base_io_old.util.FileExecutionException;
import ln.base_reflection.ReflectionUtil;
import ln.base_util.StringUtil;
import ln.base_util.exception.NotSupportedException;
import ln.ui_x.XComponent;
import ln.ui_x.dialog.result.GenericResult;
import ln.ui_x.dialog.result.ResultMap;
import ln.ui_x.optionpane.Answer;

import org.eclipse.collections.impl.map.mutable.UnifiedMap;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds only static helpers and nested classes, and the private constructor below keeps it from
 * being instantiated.
 */
public final class DOMUserActions {

	private DOMUserActions() {}

	//-----------------------------------------------------------------------------------------------------------------
	// Allgemeine Save to...-Funktionen

	public static boolean saveToRootNode(@NotNull final DOMExplorerDetailSection section,
								   		 final String filename) {
		// Writes edits into the in-memory root only and never to a file. If the password check is
		// refused, nothing is updated and false is returned. An unchanged section skips
		// root.update but still returns true, so callers get true when there is nothing to save.
		// The change mode passed here is always 0.
		AbstractDOMRootNode root = section.getCurrentDOMRoot();
		if (!checkPasswordBeforeSave(section)) {
			return false;
		}
		if (section.hasChanged()) {
			assert root != null;
			root.update(filename, 0);
		}
		return true;
	}

	public static boolean saveToFile(@NotNull DOMExplorerDetailSection section,
									 @Nullable final File file,
									 final String filename) {

		// Delegates with change mode 0, the same mode that saveToRootNode passes to root.update.
		return saveToFile(section, file, filename, 0);
	}

	/**
	 * Saves the document of the section to the file; without a file (a new document, or "save as") the user
	 * chooses one first.
	 */
	public static boolean saveToFile(@NotNull DOMExplorerDetailSection section,
									 @Nullable File file,
									 final String filename,
									 final long changeMode) {
		// The steps run in this order: pick the file, check the password, resolve the version,
		// update the root, refuse deprecated nodes, wait for validation, write. A failed step
		// returns false before handler.save is called. Only a completed write calls
		// section.fileSaved, and only an IOException from the write is shown as an exception
		// dialog.
		AbstractDOMRootNode root = section.getCurrentDOMRoot();

		// A null file means there is no target yet. The chooser offers only the section's
		// configured extension, and checkFileForWriting vets the choice. A cancelled chooser or a
		// rejected file gives null, and the method returns false before any password prompt.
		if (file == null) {
			final String extension = section.getSectionConfig().getFileExtension();
			file = LisaFileSupport.checkFileForWriting(LisaFileSupport.displaySaveFileChooser(null,
					new String[] { extension }, 0, UIText.DE("Speichern unter"), section.getXWindow()), extension, section.getXWindow());
			if (file == null) {
				return false;
			}
		}

		// The password check follows the file choice, so cancelling the chooser never opens
		// password dialogs. Cancelling inside the password flow also ends the save with false.
		if (!checkPasswordBeforeSave(section)) {
			return false;
		}

		assert root != null;

		// the target version is the last selected one, but is lowered to the least available version if needed
		DOMVersion leastAvailableVersion = root.getLeastAvailableVersion();
		DOMVersion fileVersion = getLastSelectedVersion(section.getUIContext());

		// The short-circuit && builds the question only when the remembered version is older than
		// the least version all nodes support. No returns false. Yes falls through to the else-if,
		// whose repeated comparison is then true, and the target is lowered. For example, an older
		// remembered version plus Yes saves in the least available version, while an equal or
		// newer version is kept without any dialog.
		if (fileVersion.compareTo(leastAvailableVersion) < 0
				&& !LNOptionPane.showYesNoDialog(section.getUIContext().getXWindow(), UIText.DE("Speichern"),
				UITextBlock.textDE("Die Datei kann nicht in der ausgewählten Version '%1' gespeichert "
							+ "werden, da nicht alle Elemente diese Version unterstützen.\nMöchten Sie die Datei"
							+ " in der Version '%2' speichern?")
							.param("%1", Text.safeValueOf(fileVersion.getSoftwareVersionName()))
							.param("%2", Text.safeValueOf(leastAvailableVersion.getSoftwareVersionName()))
							.build())) {
			return false;
		} else if (fileVersion.compareTo(leastAvailableVersion) < 0) {
			fileVersion = leastAvailableVersion;
		}

		// updates the root node data
		if (section.hasChanged()) {
			// root.update runs before the deprecated-node check. The root therefore already
			// carries the new filename and change mode even when the save is refused just below.
			root.update(filename, changeMode);
		}

		//output error message with list of corrupted nodes and stop saving
		List<String> corruptedNodesList = collectDeprecatedNodes(root);
		// Any deprecated node blocks the whole save. After a blank gap, the message lists each
		// node's toString on its own indented line, and no file is written.
		if (!corruptedNodesList.isEmpty()) {
			UITextBlockGlobalBuilder errorMessageBuilder = UITextBlockGlobalBuilder.create();

			errorMessageBuilder.append(UITextBlock.DE("Die Datei kann nicht gespeichert werden, da sie veraltete Elemente enthält.\n"
					+ "Bitte ersetzen Sie die veralteten Elemente durch aktuelle Elemente!"));
			errorMessageBuilder.appendLines(2);
			for (String s : corruptedNodesList) {
				errorMessageBuilder.append("   - ");
				errorMessageBuilder.append(s);
				errorMessageBuilder.appendLine();
			}
			LNOptionPane.showErrorMessage(section.getXWindowOrNull(),
					UIText.DE("Speichern nicht möglich"),
					errorMessageBuilder.toUITextBlock());
			return false;
		}

		// saves data into file
		section.getUIContext().getNodeValidationManager().waitForValidation();
		DOMImportExportHandler handler = DOMImportExportHandler.createHandlerForDOMEditing(section.getUIContext());
		try {
			// The file and the resolved fileVersion, possibly lowered above, are what get written.
			// fileSaved is reached only when save returns without throwing.
			handler.save(root, file, section.getSectionConfig().createDOMXMLStreamHandler(), fileVersion);
			section.fileSaved(file);
			return true;

		} catch (IOException e) {
			LNExceptionDialogCreator
					.newDialog(section.getUIContext())
					.withTitle(UIText.DE("Speichern"))
					.withMessage(LNException.getMessageDataFrom(e))
					.withThrowable(e)
					.show();
			return false;
		}
	}

	/**
	 * The dialog receives the expected password and the text for a wrong entry. Only a cancelled
	 * dialog makes this method return false; any other way of closing it counts as verified.
	 */
	static boolean verifyPassword(@NotNull DOMUIContext uiContext,
								  @NotNull SecurePassword password,
								  @NotNull Data messageString) {
		return !LNOneInputPasswordDialogCreator.showDialog(uiContext.getXWindow(), uiContext,
				UIText.DE("Kennwortschutz"),
				UIText.DE("Das Bearbeiten ist kennwortgeschützt."),
				messageString,
				password,
				UIText.DE("Das Kennwort ist nicht korrekt!")).wasDialogCanceled();
	}

	/**
	 * Asks for the view password of a document loaded from a file, where the section checks it on loading.
	 *
	 * @return whether the document may be shown
	 */
	public static boolean checkPasswordBeforeLoad(DOMExplorerDetailSection section, AbstractDOMRootNode root) {
		// Evaluates left to right. If the section config lacks the LOAD option, or the root has no
		// view password, the document may be shown without a prompt. Otherwise the result is
		// whatever verifyPassword returns.
		return !section.getSectionConfig().getPasswordCheckOption().contains(DOMSectionConfig.PasswordCheckOption.LOAD)
				|| !root.getViewPassword().isDefined()
				|| verifyPassword(section.getUIContext(), root.getViewPassword().getPassword(),
						UIText.DE("Bitte geben Sie das Kennwort ein, um die Arbeitsmappe zu öffnen!"));
	}

	// kann nur gerufen werden, wenn Root gesetzt ist
	private static boolean checkPasswordBeforeSave(DOMExplorerDetailSection section) {
		final AbstractDOMRootNode root = section.getCurrentDOMRoot();
		assert root != null;

		// First case: an unprotected document in a usable section whose config asks on save. The
		// user is offered a password. Every answer except Cancel returns true, and the
		// SAVE_PROTECTED check below is then skipped for this call.
		if (section.isUsable()
				&& section.getSectionConfig().getPasswordCheckOption().contains(DOMSectionConfig.PasswordCheckOption.SAVE)
				&& root.getViewPassword().isUndefined()) {
			final Answer answer = askSavePassword(section.getPanel());

			switch (answer) {
			case CANCEL:
				return false;
			case YES:
				// A null result from the password dialog means no password was entered, so null is
				// stored just as for a No answer.
				final SecurePassword newPassword = DefaultPasswordDialogCreator.showDialog(section.getUIContext());
				if (newPassword != null) {
					root.setViewPassword(section.getUIContext(), newPassword);
				} else {
					root.setViewPassword(section.getUIContext(), null);
				}
				break;
			// No, or any answer other than YES and CANCEL, stores null as the view password and
			// lets the save continue.
			default:
				root.setViewPassword(section.getUIContext(), null);
			}

			return true;
		}
		// Second case: under SAVE_PROTECTED, a document that has a view password must be unlocked
		// again for every save, and a cancelled dialog stops the save.
		if (section.getSectionConfig().getPasswordCheckOption()
				.contains(DOMSectionConfig.PasswordCheckOption.SAVE_PROTECTED)
				&& root.getViewPassword().isDefined()) {
			return verifyPassword(section.getUIContext(), root.getViewPassword().getPassword(),
					UIText.DE("Bitte geben Sie das Kennwort ein, um die Änderungen an der Arbeitsmappe zu speichern!"));
		}
		return true;
	}

	private static Answer askSavePassword(final XComponent parent) {
		// Borrows the title of the set-password mode so that this question and the password dialog
		// that may follow share one title. The switch in checkPasswordBeforeSave evaluates the
		// answer.
		return LNOptionPane.showYesNoCancelDialog(parent.getXWindowOrNull(),
				DefaultPasswordDialogCreator.DialogMode.SET_PASSWORD_MODE.getTitle(),
				UIText.DE("Möchten Sie für diese Arbeitsmappe ein Kennwort festlegen?"));
	}

	/** Gets the version that was active when the wrapped document was opened.
	 * The last selected version is remembered in section property "DOMSaveSection#lastSelectedFileVersion".
	 * If no version is remembered, <code>DOMVersion.LATEST_VERSION</code> is returned. */
	private static DOMVersion getLastSelectedVersion(UIContext context) {
		Map<String, Object> section = context.getAppFrameViewConfig().getSectionProperties("DOMSaveSection");
		// A missing property map and a missing key both fall back to LATEST_VERSION. The stored
		// value is the name written by setLastSelectedVersion; it is cast to String and parsed
		// with valueOf, so both methods must keep that format.
		return section != null && section.get("lastSelectedFileVersion") != null ?
				DOMVersion.valueOf((String)section.get("lastSelectedFileVersion"))
				:
				DOMVersion.LATEST_VERSION;
	}

	/** Sets the last selected file version to the specified value. If `null` is passed, the operation is reverted to "undefined"
	 * which means that `DOMVersion.LATEST_VERSION` will be assumed from now on. */
	private static void setLastSelectedVersion(@NotNull UIContext context, @Nullable DOMVersion fileVersion) {
		// A fresh map is handed over instead of editing a stored one. With null the map stays
		// empty, which getLastSelectedVersion reads as no remembered version.
		Map<String, Object> section = new HashMap<>();
		if (fileVersion != null) {
			section.put("lastSelectedFileVersion", fileVersion.name());
		}
		context.getAppFrameViewConfig().setSectionProperties("DOMSaveSection", section);
	}

	/** Collects the names of all nodes that are marked as deprecated.
	 * @param root DOM-Tree root Element
	 * @return List of the names of all deprecated Nodes, empty List if no deprecated Nodes are found */
	private static List<String> collectDeprecatedNodes(AbstractDOMRootNode root) {
		// Each node's toString serves as its display name, and the iterator's traversal order
		// decides the order of the error list.
		final List<String> corruptedNodesList = new ArrayList<>();
		final Iterator<AbstractDOMNode> treeIterator = root.getTreeIterator();
		AbstractDOMNode node;

		while(treeIterator.hasNext()) {
			node = treeIterator.next();
			if (!node.getDeprecatedMessage().isNIL()) {
				// a deprecation message marks the node as deprecated
				corruptedNodesList.add(node.toString());
			}
		}

		return corruptedNodesList;
	}

	private static boolean saveToFileDefault(@NotNull DOMExplorerDetailSection section, File file) {
		// Passes a null filename and, through the three-argument overload, change mode 0. The null
		// filename reaches root.update when the section has changes.
		return saveToFile(section, file, null);
	}

	// ----------------------------------------------------------------------------------------------------------------
	// INNER CLASSES

	public interface StatefulUserAction {

		/**
		 * Refreshes the action from the section's current state. SaveUserAction bases its enabled
		 * state on hasChanged here.
		 */
		void updateState();
	}

	// ----------------------------------------------------------------------------------------------------------------

	public static class DOMUserActionMenuController implements DOMMenuController {

		private final LNAction action;

		public DOMUserActionMenuController(LNAction action) {
			this.action = action;
		}

		@Override
		public AbstractButton createMenuBarButton() {
			// Each call builds a new toolbar button around the same action instance and passes
			// Symbol.NIL as the symbol argument.
			return LNButton.createToolbarButton(Symbol.NIL, this.action).asAbstractButton();
		}
	}

	// ----------------------------------------------------------------------------------------------------------------

	public static class NewNodeUserActionList extends NodeUserActionList {

		public NewNodeUserActionList(@NotNull DOMExplorerDetailSection section, @NotNull AbstractDOMNode parentNode,
									 NewNodeUserActionListEntry... entries) {
			// Fixes the menu name "Neu" and the NEW keystroke; the entries are handled by
			// NodeUserActionList.
			super(UIText.DE("Neu"), LNKeyStroke.NEW, section, parentNode, entries);
		}
	}

	// ----------------------------------------------------------------------------------------------------------------

	public static class NodeUserActionList extends UserActionList implements NewNodeUserActionListEntry {

		public NodeUserActionList(@NotNull UIText menuName, LNKeyStroke keyStroke,
								  DOMExplorerDetailSection section, AbstractDOMNode parentNode,
								  NewNodeUserActionListEntry... entries) {
			super(menuName, keyStroke);

			for (NewNodeUserActionListEntry entry : entries) {
				// SEPARATOR is itself a NewNodeConfiguration, so this identity test must come
				// before the instanceof NewNodeConfiguration branch. Otherwise the sentinel would
				// become a creation action.
				if (entry == NewNodeConfiguration.SEPARATOR) {
					addSeparator();
				} else if (entry instanceof NewNodeLabelEntry) {
					// A label entry always gets a separator before and after it, which is what its
					// factory method's name promises.
					addSeparator();
					addLabel(((NewNodeLabelEntry)entry).getLabel());
					addSeparator();
				} else if (entry instanceof NewNodeConfiguration) {
					add(new NewNodeUserAction(section, parentNode, (NewNodeConfiguration)entry));
				} else if (entry instanceof NodeUserActionList) {
					// Nested lists are merged in as children. Entries of any other type match no
					// branch and are dropped without notice.
					addChildren((NodeUserActionList)entry);
				}
			}
		}
	}

	/**
	 * Base for actions on a fixed selection. The node list is copied at construction, so later
	 * changes to the caller's list are not seen. getNodeList, however, returns the internal list
	 * itself.
	 */
	private static abstract class SectionNodeAction extends AbstractUserAction {

		private final DOMExplorerDetailSection section;
		private final List<AbstractDOMNode> nodes = new ArrayList<>();

		SectionNodeAction(@NotNull DOMExplorerDetailSection section, @NotNull Data name, Symbol symbol,
						  List<AbstractDOMNode> nodes) {
			super(section.getUIContext(), name, symbol);
			this.section = section;
			this.nodes.addAll(nodes);
		}

		protected List<AbstractDOMNode> getNodeList() {
			return nodes;
		}

		protected DOMExplorerDetailSection getSection() {
			return section;
		}
	}

	public static class CopyNameUserAction extends SectionNodeAction implements ClipboardContent.Owner {

		public CopyNameUserAction(@NotNull DOMExplorerDetailSection section, @NotNull AbstractDOMNode node) {
			super(section, UIText.DE("Kopieren"), Symbol.COPY_16, Collections.singletonList(node));
		}

		public CopyNameUserAction(@NotNull DOMExplorerDetailSection section, @NotNull List<AbstractDOMNode> nodes) {
			// The list constructor always uses the count label, even for a single node, unlike
			// CutOrCopyNodeUserAction.
			super(section, UIText.textDE("%1 Elemente kopieren").param("%1", nodes.size()).build(), Symbol.COPY_16, nodes);
		}

		@Override
		protected void execute (ActionEvent e) {
			// Joins the node names with line breaks and adds none at the end, so nodes A and B put
			// "A", a newline and "B" on the clipboard. This action registers itself as the
			// clipboard owner.
			StringBuilder out = new StringBuilder();
			for (Iterator<AbstractDOMNode> iterator = getNodeList().iterator(); iterator.hasNext(); ) {
				AbstractDOMNode each = iterator.next();
				out.append(each.toString());
				if (iterator.hasNext()) out.append("\n");
			}
			new StringClipboardContent(out.toString()).toClipboard(this);
		}

		@Override
		public void lostOwnership() {
			// nothing to do
		}
	}

	/**
	 * Keeps the last cut or copy in static fields, so a single state is shared by every section
	 * and action in the process. Each setNodes call replaces the previous state.
	 */
	public static class CutCopyPasteContext {

		public interface ExtendedPasteContextProvider {

			void updateContextBeforePaste(@NotNull Map<UUID, Object> extendedContext);
		}

		private static boolean cut = false;
		private static final List<AbstractDOMNode> nodes = new ArrayList<>();
		/**
		 * Set by PasteUserAction only for the duration of pasteFromClipboard and reset to null in
		 * its finally block.
		 */
		private static AbstractDOMNode pendingNode;
		/**
		 * Filled by nodes that implement ExtendedPasteContextProvider whenever nodes are set, and
		 * read back by UUID key during or after a paste.
		 */
		private static final Map<UUID, Object> extendedContext = new UnifiedMap<>();

		public static boolean isCut() {
			return cut;
		}

		public static void setCut(final boolean cut) {
			CutCopyPasteContext.cut = cut;
		}

		public static List<AbstractDOMNode> getNodes() {
			return nodes;
		}

		/**
		 * Clears both collections before refilling them. A failed cut or copy that calls this with
		 * an empty list therefore also discards the extended context.
		 */
		public static void setNodes(@NotNull List<AbstractDOMNode> newNodes) {
			// clean last state
			nodes.clear();
			extendedContext.clear();

			// accumulate context
			newNodes.forEach(node -> {
				// Nodes are kept in the given order, and providers write into the shared map in
				// that same order.
				nodes.add(node);
				if (node instanceof ExtendedPasteContextProvider) {
					((ExtendedPasteContextProvider) node).updateContextBeforePaste(extendedContext);
				}
			});
		}

		static void setPendingNode(@Nullable AbstractDOMNode node) {
			pendingNode = node;
		}

		@SuppressWarnings("unchecked")
		@Nullable public static <T> T getExtendedContextAfterPaste(final UUID key) {
			// The cast is unchecked because the caller's target type is not verified here; a wrong
			// type appears as a ClassCastException where the result is used. A null result can
			// mean either a missing key or a key stored with null, and isContextAvailable tells
			// the two apart.
			return (T) extendedContext.get(key);
		}

		public static boolean isContextAvailable(final UUID key) {
			return extendedContext.containsKey(key);
		}

	}

	public static class CutOrCopyNodeUserAction extends SectionNodeAction implements ClipboardContent.Owner {

		private final DOMExplorerDetailSection section;
		private final boolean cut;

		public CutOrCopyNodeUserAction(@NotNull DOMExplorerDetailSection section, @NotNull AbstractDOMNode node, boolean cut) {
			this(section, cut ? UIText.DE("Ausschneiden") : UIText.DE("Kopieren"), cut, Collections.singletonList(node));
		}

		public CutOrCopyNodeUserAction(@NotNull DOMExplorerDetailSection section, @NotNull List<AbstractDOMNode> nodes, boolean cut) {
			// Chooses the label by list size. Three nodes to cut give "3 Elemente ausschneiden";
			// one node gives plain "Ausschneiden" or "Kopieren".
			this(section, cut ? UIText.iif(nodes.size() == 1).thenDE("Ausschneiden").otherwise("%1 Elemente ausschneiden").param("%1", nodes.size()).build()
					: UIText.iif(nodes.size() == 1).thenDE("Kopieren").otherwise("%1 Elemente kopieren").param("%1", nodes.size()).build(), cut, nodes);
		}

		private CutOrCopyNodeUserAction(@NotNull DOMExplorerDetailSection section, @NotNull Data name, boolean cut, @NotNull List<AbstractDOMNode> nodes) {
			super(section, name, cut ? Symbol.CUT_16 : Symbol.COPY_16, nodes);

			this.section = section;
			this.cut = cut;

			setAccelerator(cut ? LNKeyStroke.CUT : LNKeyStroke.COPY);
		}

		@Override
		protected void execute (ActionEvent e) {
			// The shared context is set before the clipboard write, so it already names these
			// nodes while the handler runs.
			CutCopyPasteContext.setCut(cut);
			CutCopyPasteContext.setNodes(getNodeList());

			final DOMImportExportHandler handler = DOMImportExportHandler.createHandlerForDOMEditing(section.getUIContext());
			try {
				handler.toClipboard(section, getNodeList(), cut, this);
				// Only a cut marks nodes, and the marking plus repaint happen on a later
				// event-dispatch turn. A copy leaves the nodes unmarked.
				if (cut) {
					LNSwingUtilities.invokeLater(() -> {
						for (AbstractDOMNode node: getNodeList()) {
							section.getUIContext().getCuttedNodesManager().setMarkedAsCut(node, true);
						}
						// DOM hat sich geaendert -> repaint noetig
						section.dataChanged(false);
					});
				}
			} catch (IOException ioe) {
				// On a failed write the shared context is reset to an empty list, which also
				// clears the extended context.
				CutCopyPasteContext.setNodes(Collections.emptyList());
				LNExceptionDialogCreator
						.newDialog(getUIContext())
						.withTitle(getName())
						.withMessage(TextBlock.safeValueOf(ioe.getMessage()))
						.withThrowable(ioe)
						.show();
			}
		}

		@Override
		public void lostOwnership() {
			// Runs when this content loses the clipboard. Every node is unmarked, which changes
			// nothing after a copy where none were marked, and dataChanged(false) then triggers
			// the repaint.
			for (AbstractDOMNode node: getNodeList()) {
				section.getUIContext().getCuttedNodesManager().setMarkedAsCut(node, false);
			}
			// DOM hat sich geaendert -> repaint noetig
			section.dataChanged(false);
		}
	}

	public static class PasteUserAction extends AbstractUserAction {

		private static final boolean enabled = true;

		private final DOMExplorerDetailSection section;
		private final AbstractDOMNode node;

		public PasteUserAction(@NotNull DOMExplorerDetailSection section, @NotNull AbstractDOMNode node,
							   @NotNull Class<?>... allowedNodeTypes) {
			this(section, Collections.emptySet(), node, allowedNodeTypes);
		}

		public PasteUserAction(@NotNull DOMExplorerDetailSection section,
							   @NotNull DOMImportExportHandler.PasteElementValidator pasteElementValidator,
							   @NotNull AbstractDOMNode node,
							   @NotNull Class<?>... allowedNodeTypes) {
			this(section, Collections.singleton(pasteElementValidator), node, allowedNodeTypes);
		}

		public PasteUserAction(@NotNull DOMExplorerDetailSection section,
							   @NotNull Iterable<DOMImportExportHandler.PasteElementValidator> pasteElementValidatorList,
							   @NotNull AbstractDOMNode node,
							   @NotNull Class<?>... allowedNodeTypes) {
			this(section, pasteElementValidatorList, node, new ShowErrorMessagePasteUserActionExceptionHandler(), allowedNodeTypes);
		}

		public PasteUserAction(@NotNull DOMExplorerDetailSection section,
							   @NotNull Iterable<DOMImportExportHandler.PasteElementValidator> pasteElementValidatorList,
							   @NotNull AbstractDOMNode node,
							   PasteUserActionExceptionHandler errorHandler,
							   @NotNull Class<?>... allowedNodeTypes) {
			super(section.getUIContext(), UIText.DE("Einfügen (DE:Kopieren)"), Symbol.PASTE_16);

			this.section = section;
			this.node = node;
			// Enabled only when at least one node type is allowed and the handler reports the
			// clipboard as pastable for these validators. The state is computed once here, so
			// later clipboard changes do not update it.
			this.setEnabled(allowedNodeTypes.length > 0
					&& DOMImportExportHandler.isPastable(section, pasteElementValidatorList, true, allowedNodeTypes));

			setAccelerator(LNKeyStroke.PASTE);
		}

		@Override
		protected void execute (ActionEvent e) {
			final DOMImportExportHandler handler = DOMImportExportHandler.createHandlerForDOMEditing(section.getUIContext());
			// Validation is paused for the whole paste and resumed in finally, so even an
			// exception leaves the manager running again. The pending node is likewise set only
			// while pasteFromClipboard runs.
			section.getUIContext().getNodeValidationManager().pauseValidation();
			try {
				CutCopyPasteContext.setPendingNode(node);
				handler.pasteFromClipboard(section, node, true);
			} catch (IOException ioe) {
				LNExceptionDialogCreator
						.newDialog(getUIContext())
						.withTitle(getName())
						.withMessage(TextBlock.safeValueOf(ioe.getMessage()))
						.withThrowable(ioe)
						.show();
			} finally {
				CutCopyPasteContext.setPendingNode(null);
				section.getUIContext().getNodeValidationManager().resumeValidation();
			}
		}
	}

	public static class PasteUserActionException extends Exception {
		private final String title;
		private final String message;

		public PasteUserActionException(final String title, final String message) {
			// The message is also kept in its own field and returned by the getMessage override,
			// so title and message reach the handler together.
			super(message);
			this.title = title;
			this.message = message;
		}

		public String getTitle() {
			return title;
		}

		@Override
		public String getMessage() {
			return message;
		}
	}

	public interface PasteUserActionExceptionHandler {
		/**
		 * Lets callers choose how a failed paste is reported. The error-message implementation
		 * below shows the exception's title and message in an error box.
		 */
		void handleException(DOMExplorerDetailSection section, PasteUserActionException exception);
	}

	public static class ShowErrorMessagePasteUserActionExceptionHandler implements PasteUserActionExceptionHandler {
		@Override
		public void handleException(final DOMExplorerDetailSection section, final PasteUserActionException exception) {
			// Title and message are wrapped with safeValueOf before display.
			LNOptionPane.showErrorMessage(section.getXWindowOrNull(), Text.safeValueOf(exception.getTitle()), TextBlock.safeValueOf(exception.getMessage()));
		}
	}

	// ----------------------------------------------------------------------------------------------------------------

	public static class NewNodeUserAction extends AbstractUserAction {

		private final DOMExplorerDetailSection section;
		private final AbstractDOMNode parentNode;
		private final NewNodeConfiguration configuration;

		/**
		 * Outcome of the most recent execute, which subclasses read through the getters. Before
		 * the first run they are null and false.
		 */
		private AbstractDOMNode createdNode;
		private boolean creationCanceled;

		public NewNodeUserAction(@NotNull DOMExplorerDetailSection section, @NotNull AbstractDOMNode parentNode, @NotNull NewNodeConfiguration configuration) {
			super(section.getUIContext(), configuration.getNodeTypeNameData(), configuration.getSymbol());

			this.section = section;
			this.parentNode = parentNode;
			this.configuration = configuration;

			// Enabled and visible states are taken from the configuration once, at construction.
			// Visibility therefore follows the feature preview key as it stood at that moment.
			setEnabled(configuration.isEnabled());
			setVisible(configuration.isVisible());
		}

		@Override
		protected void execute (ActionEvent e) {
			// createNode already records the parent as the new node's future parent through
			// configureNewNode, so that link exists while the naming dialog is open.
			createdNode = configuration.createNode(parentNode);
			// The new node, not the parent, is passed to askNewNodeName, whose parameter is named
			// parentNode.
			ResultMap<String> nodeName = configuration.askNewNodeName(section, createdNode);
			creationCanceled = nodeName.wasDialogCanceled();

			if (!creationCanceled) {
				// The future-parent link is removed before addChild attaches the node for real.
				// structureChanged(true) then updates the tree, and the detail panel is refreshed
				// on a later event turn.
				createdNode.removeFutureParent();
				parentNode.addChild(section.getUIContext(), createdNode);
				createdNode.configurePostCreation(section.getUIContext());
				section.structureChanged(true);
				SwingUtilities.invokeLater(section::refreshDetailPanel);
			} else {
				// On cancel, the configuration's hook runs while the future parent is still set,
				// and only then is the link removed. The node is never added to the tree.
				configuration.nodeCreationCancelled(createdNode, parentNode);
				createdNode.removeFutureParent();
			}
		}

		protected AbstractDOMNode getCreatedNode() {
			return createdNode;
		}

		protected boolean isCreationCanceled() {
			return creationCanceled;
		}
	}

	// ----------------------------------------------------------------------------------------------------------------

	public static class NewDOMUserAction extends AbstractUserAction {

		private final DOMExplorerDetailSection section;

		NewDOMUserAction(@NotNull DOMExplorerDetailSection section, boolean bigIcons) {
			super(section.getUIContext(), UIText.DE("Neu"), bigIcons ? Symbol.NEWWINDOW_24 : Symbol.NEWWINDOW_16);
			setTooltip(getName());
			setAccelerator(LNKeyStroke.NEW_DOCUMENT);
			this.section = section;
		}

		@Override
		protected void execute (ActionEvent e) {
			// An unchanged section skips the question. Listeners are cleared before the new root
			// is installed, and the remembered version is reset, so the next save starts from
			// LATEST_VERSION.
			if (!section.hasChanged() || checkBeforeNew()) {
				section.getUIContext().getDOMListenerManager().clear();
				section.setNewDOMRoot(section.getSectionConfig().createNewDOM(), null);
				setLastSelectedVersion(section.getUIContext(), null);
			}
		}

		/** @return true if data can be discarded */
		private boolean checkBeforeNew() {
			Answer answer = LNOptionPane.showYesNoCancelDialog(section.getXWindow(), UIName.DE("Neu"),
					UITextBlock.DE("Es existieren noch ungespeicherte Daten. Diese gehen bei der Neuanlage verloren.\nMöchten Sie die Daten jetzt speichern?"));
			// Cancel returns false and keeps everything. No returns true and discards the changes.
			// Yes returns true only if saveToFileDefault succeeds, and without a current file that
			// first opens the chooser.
			return (answer != Answer.CANCEL &&
					(answer != Answer.YES || saveToFileDefault(section, section.getCurrentFile())));
		}
	}

	public static class OpenUserAction extends AbstractUserAction {

		private final DOMExplorerDetailSection section;

		OpenUserAction(@NotNull DOMExplorerDetailSection section, boolean bigIcons) {
			super(section.getUIContext(), UIText.DE("Öffnen"), bigIcons ? Symbol.OPEN_24 : Symbol.OPEN_16);
			setTooltip(getName());
			setAccelerator(LNKeyStroke.OPEN_DOCUMENT);
			this.section = section;
		}

		@Override
		protected void execute (ActionEvent e) {
			if (!section.hasChanged() || checkAndSaveBeforeOpen()) {
				// The chooser offers only the section's extension. A cancelled chooser gives null,
				// and the open document stays untouched.
				final File file = LisaFileSupport.displayOpenFileChooser(
						new String[] { section.getSectionConfig().getFileExtension() },
						0,
						getName(),
						section.getXWindow());
				if (file != null) {
					final DOMImportExportHandler handler = DOMImportExportHandler.createHandlerForDOMEditing(section.getUIContext());
					try {
						final DOMXMLStreamHandler xmlStreamHandler = section.getSectionConfig().createDOMXMLStreamHandler();

						// The file is loaded into a separate root first. The open document is
						// replaced only after both the load and the password check succeed.
						final AbstractDOMRootNode root = handler.load(file, xmlStreamHandler);
						// a refused password or a file that can't be read leaves the open document with its listeners
						if (!checkPasswordBeforeLoad(section, root)) {
							return;
						}
						// The old document's listeners are cleared right before the new root is
						// installed.
						section.getUIContext().getDOMListenerManager().clear();
						section.setNewDOMRoot(root, file);

						// Remembers the version the file was read in, so a later save defaults to
						// that version.
						DOMUserActions.setLastSelectedVersion(section.getUIContext(), xmlStreamHandler.getLastLoadedVersion());
					} catch (IOException ioe) {
						LNExceptionDialogCreator
								.newDialog(getUIContext())
								.withTitle(getName())
								.withMessage(TextBlock.safeValueOf(ioe.getMessage()))
								.withThrowable(ioe)
								.show();
					} catch (LicenseException le) {
						// A license failure shows a fixed message rather than the exception's
						// text.
						LNOptionPane.showErrorMessage(section.getXWindow(), UIText.DE("Datei öffnen"), LicenseException.ERROR_MESSAGE);
					}
				}
			}
		}

		/** @return true if data can be discarded */
		private boolean checkAndSaveBeforeOpen() {
			Answer answer = LNOptionPane.showYesNoCancelDialog(section.getXWindow(), UIText.DE("Datei öffnen"),
					UITextBlock.DE("Es existieren noch ungespeicherte Daten. Diese gehen beim Öffnen einer neuen Datei verloren.\nMöchten Sie die Daten jetzt speichern?"));
			return (answer != Answer.CANCEL &&
					(answer != Answer.YES || saveToFileDefault(section, section.getCurrentFile())));
		}
	}

	// ---------------------------------------------------------------------------------------------

	public static class SaveUserAction extends AbstractUserAction implements StatefulUserAction {

		private final DOMExplorerDetailSection section;
		private final boolean saveAs;

		static SaveUserAction createSaveAsAction(@NotNull DOMExplorerDetailSection section, boolean bigIcons) {
			final SaveUserAction action = new SaveUserAction(section, UIName.DE("Speichern unter"), bigIcons ? Symbol.SAVE_AS_24 : Symbol.SAVE_AS_16, true);
			action.setAccelerator(LNKeyStroke.SAVE_AS);
			return action;
		}

		/**
		 * Only the big-icon Save action is registered with the section for later updateState
		 * calls. Both variants get their initial enabled state here from hasChanged.
		 */
		static SaveUserAction createSaveAction(@NotNull DOMExplorerDetailSection section, boolean bigIcons) {
			final SaveUserAction action = new SaveUserAction(section, UIName.DE("Speichern"), bigIcons ? Symbol.SAVE_24 : Symbol.SAVE_16, false);
			action.setAccelerator(LNKeyStroke.SAVE);
			if (bigIcons) { section.addStatefulUserAction(action); }
			action.updateState();
			return action;
		}

		private SaveUserAction(@NotNull DOMExplorerDetailSection section, @NotNull NameData name, Symbol symbol, boolean saveAs) {
			super(section.getUIContext(), name, symbol);
			setTooltip(getName());
			this.section = section;
			this.saveAs = saveAs;
		}

		@Override
		protected void execute (ActionEvent e) {
			// Save As passes null so that saveToFile opens the chooser. Plain Save uses the
			// current file, which is also null for a never-saved document and then leads to the
			// chooser as well.
			final File currentFile = !saveAs ? section.getCurrentFile() : null;

			// Changes are committed before the save so that their effect is in place when
			// saveToFile checks hasChanged and updates the root.
			LNSwingUtilities.commitChanges(section);

			// The change flag is cleared only after a successful save; a failed or cancelled save
			// leaves the section marked as changed.
			if (DOMUserActions.saveToFileDefault(section, currentFile)) {
				section.clearChangeFlag();
			}
		}

		@Override
		public void updateState() {
			setEnabled(section.hasChanged());
		}
	}

	public static class PasswordUserAction extends AbstractUserAction implements OptionalSecurePassword.PasswordStateListener {

		private final DOMExplorerDetailSection section;
		private final PasswordKeeper<DOMUIContext> passwordKeeper;

		public PasswordUserAction(@NotNull final DOMExplorerDetailSection section, @NotNull final PasswordKeeper<DOMUIContext> passwordKeeper) {
			// The caption starts from whether a view password exists, and the listener registered
			// below keeps it in step afterwards.
			super(section.getUIContext(), passwordKeeper.getViewPassword().isDefined() ? UIText.DE("Kennwort ändern")
					                                                                   : UIText.DE("Kennwort festlegen"));
			this.section = section;
			this.passwordKeeper = passwordKeeper;
			// Registers as a listener on the view password, so password changes that it reports
			// rename this action.
			this.passwordKeeper.getViewPassword().addListener(this);
		}

		@Override
		protected void execute (final ActionEvent e) {
			// The dialog gets the current password and runs in change mode when one is defined,
			// otherwise in set mode.
			final GenericResult result = DefaultPasswordDialogCreator.showDialogWithOldPassword(getUIContext(),
					passwordKeeper.getViewPassword().getPassword(),
					passwordKeeper.getViewPassword().isDefined() ?
							DefaultPasswordDialogCreator.DialogMode.CHANGE_PASSWORD_MODE : DefaultPasswordDialogCreator.DialogMode.SET_PASSWORD_MODE);

			if(!result.wasDialogCanceled()) {
				passwordKeeper.setViewPassword(section.getUIContext(), (SecurePassword) result.getResult());
				// Also calls passwordChanged directly, so the caption follows the new password
				// right after this dialog without relying on a listener callback.
				passwordChanged((SecurePassword) result.getResult());
			}
		}

		@Override
		public void passwordChanged(@Nullable final SecurePassword password) {
			// A null password shows "Kennwort festlegen", and any other shows "Kennwort ändern".
			setName(password != null ? UIText.DE("Kennwort ändern") : UIText.DE("Kennwort festlegen"));
		}
	}

	// ---------------------------------------------------------------------------------------------

	public static class DeleteNodeUserAction extends SectionNodeAction {

		/**
		 * Parallel lists: the node at an index is described by the blocks at the same index in
		 * nodeDetails. Both are cleared at the start of each execute and feed the failure report.
		 */
		private final List<AbstractDOMNode> deletedNodes = new ArrayList<>();
		private final List<List<MediaBlock>> nodeDetails = new ArrayList<>();

		/**
		 * Shared by all instances. The hyperlink text is a node's encoded element ID, written in
		 * buildDetailDocument, and UUID.fromString parses it back to navigate to that node.
		 * Encoding and parsing must therefore stay inverse.
		 */
		private static MediaDocumentSourceHyperlinkHandler hyperlinkHandler = new MediaDocumentSourceHyperlinkHandler() {

			@Override
			public boolean isHyperlinkNavigationAvailable() {
				return true;
			}

			@Override
			public void handleHyperlink(@NotNull final UIContext context, @NotNull final String hyperlink) {
				final UUID nodeID = UUID.fromString(hyperlink);
				context.navigateTo(new DOMNavigationPoint(nodeID, context));
			}
		};

		public DeleteNodeUserAction(@NotNull DOMExplorerDetailSection section, @NotNull AbstractDOMNode node) {
			this(section, UIText.DE("Löschen"), Collections.singletonList(node));
		}

		public DeleteNodeUserAction(@NotNull DOMExplorerDetailSection section, @NotNull List<AbstractDOMNode> nodes) {
			this(section, UIText.textDE("%1 Elemente löschen").param("%1", nodes.size()).build(), nodes);
		}

		private DeleteNodeUserAction(@NotNull DOMExplorerDetailSection section, @NotNull Data name, @NotNull List<AbstractDOMNode> nodes) {
			super(section, name, Symbol.DELETE_16, nodes);

			setAccelerator(LNKeyStroke.DELETE_SELECTION);
		}

		@Override
		protected void execute (ActionEvent e) {
			deletedNodes.clear();
			nodeDetails.clear();

			Data confirmation;
			// A single node is named in the question through getSingleConfirmationMessage, which
			// subclasses may override. For four nodes the question asks about "4 Elemente".
			if (getNodeList().size() == 1) {
				confirmation = getSingleConfirmationMessage(getNodeList().get(0));
			} else {
				confirmation = UIText.textDE("Sollen die %1 Elemente wirklich gelöscht werden?")
						.param("%1", getNodeList().size())
						.build();
			}

			if (LNOptionPane.showYesNoDialog(getSection().getXWindowOrNull(), UIText.DE("Löschen"), confirmation)) {
				final DOMUIContext uiContext = getSection().getUIContext();
				final DOMNodeValidationManager validationManager = uiContext.getNodeValidationManager();
				// Validation is paused, and optionally the listener manager is deactivated, around
				// the kill loop. The finally block undoes both even if a kill throws.
				validationManager.pauseValidation();
				try {
					// deactivateListenerManagerDuringExecution is queried twice, here and in
					// finally. An override must return the same value both times, or the activate
					// and deactivate calls no longer pair up.
					if (deactivateListenerManagerDuringExecution()) {
						uiContext.getDOMListenerManager().deactivateManager();
					}
					for (AbstractDOMNode each : getNodeList()) {
						// Nodes are killed in list order, each with the section's UI context.
						each.kill(uiContext);
					}
				} finally {
					if (deactivateListenerManagerDuringExecution()) {
						uiContext.getDOMListenerManager().activateManager(uiContext);
					}
					validationManager.resumeValidation();
				}
				if (!deletedNodes.isEmpty()) {
					showFailureReport();
				}
				// Runs after every confirmed delete, after any failure report, so the tree is
				// redrawn in every case.
				getSection().structureChanged(true);
			}
		}

		protected @NotNull Data getSingleConfirmationMessage(AbstractDOMNode node) {
			return UIText.textDE("Soll das Element '%1' wirklich gelöscht werden?")
					.param("%1", Text.safeValueOf(node.toString()))
					.build();
		}

		/**
		 * Subclass hook; by default the listener manager stays active while nodes are killed.
		 */
		protected boolean deactivateListenerManagerDuringExecution() {
			return false;
		}

		private void showFailureReport() {
			final MediaDocument detailDocument = buildDetailDocument(deletedNodes, nodeDetails);
			MediaDocumentDialogCreator.showDialog(getSection().getXWindowOrNull(),
					getUIContext(),
					UIText.DE("Löschen"),
					detailDocument,
					hyperlinkHandler,
					1000,
					600,
					false);
		}

		/**
		 * Builds the report as a header paragraph followed by a table with an "Element" and a
		 * "Details" column, showing at most ten failed nodes plus a summary row for the rest.
		 */
		private static MediaDocument buildDetailDocument(final List<AbstractDOMNode> nodes, final List<List<MediaBlock>> messages) {
			final MediaDocument document = buildHeaderDocument(nodes);
			final TableBlock table = new TableBlock((byte)2);
			table.setHorizontalFill(true);

			// tabellenkopf
			final TableRowBlock rowHeader = new TableRowBlock();
			final TableDataBlock nameHeader = new TableDataBlock(new ParagraphBlock(new TextContent(UIText.DE("Element"))));
			nameHeader.setHeader(true);
			nameHeader.setHorizontalAlignment((byte)2);
			final TableDataBlock messageHeader = new TableDataBlock(new ParagraphBlock(new TextContent(UIText.DE("Details"))));
			messageHeader.setHeader(true);
			messageHeader.setHorizontalAlignment((byte)2);
			rowHeader.addTableDataBlock(nameHeader);
			rowHeader.addTableDataBlock(messageHeader);
			table.addTableRow(rowHeader);

			// die tabellenzeilen
			int limit = 10;
			// The post-decrement test lets exactly ten rows through. On the tenth row limit goes
			// from 1 to 0, and the eleventh test sees 0 and stops the loop. With three nodes, the
			// i < size test ends the loop first.
			for (int i = 0; i < nodes.size() && limit-- != 0; ++i) {
				final TableRowBlock row = new TableRowBlock();
				final TableDataBlock detailsCell = new TableDataBlock();
				messages.get(i).forEach(detailsCell::addBlock);
				// The name cell links to the node by its encoded element ID. messages is indexed
				// in parallel to nodes, so it must hold at least as many entries as the rows
				// built.
				row.addTableDataBlock(new TableDataBlock(new ParagraphBlock(new HyperlinkContent(nodes.get(i).toString(), nodes.get(i).getElementID().encode()))));
				row.addTableDataBlock(detailsCell);
				table.addTableRow(row);
			}
			// Counts the nodes beyond the ten shown. Twelve nodes give 2 and the text "2 weitere
			// Elemente", eleven give "Ein weiteres Element", and ten or fewer add no row.
			final int remaining = nodes.size() - 10;
			if (remaining > 0) {
				final TableRowBlock rowMore = new TableRowBlock();
				// The marker texts wrap the count text, and PhraseTokenizer builds the paragraph
				// from the whole string, as buildHeaderDocument does with the same markers inside
				// its message.
				final Text strong = Text.valueOf("<c_strong>");
				final Text strongClose = Text.valueOf("</c_strong>");
				final UIText remainingMessage = UIText.textGlobal("%1%2%3")
						.param("%1", strong)
						.param("%2", UIText.iif(remaining == 1).thenDE("Ein weiteres Element")
								.otherwise("%1 weitere Elemente")
								.param("%1", remaining).build())
						.param("%3", strongClose)
						.build();
				final TableDataBlock remainingCell = new TableDataBlock(new PhraseTokenizer(remainingMessage).createParagraphBlock());
				// The empty second cell keeps the summary row at two cells, like every other row.
				final TableDataBlock emptyCell = new TableDataBlock(new ParagraphBlock());
				rowMore.addTableDataBlock(remainingCell);
				rowMore.addTableDataBlock(emptyCell);
				table.addTableRow(rowMore);
			}
			document.addBlock(table);
			return document;
		}

		private static MediaDocument buildHeaderDocument(final List<AbstractDOMNode> nodes) {
			final MediaDocument document = new MediaDocument();
			// A single node is named between the markers. Several nodes get a generic sentence,
			// and so does an empty list.
			if (nodes.size() == 1) {
				final AbstractDOMNode singleNode = nodes.iterator().next();
				final UIText message = UIText.textDE("Das Element <c_strong>%1</c_strong> konnte nicht gelöscht werden:")
						.param("%1", Text.valueOf(singleNode.toString()))
						.build();
				document.addBlock(new PhraseTokenizer(message).createParagraphBlock());
			} else {
				document.addBlock(new ParagraphBlock(new TextContent(UIText.DE("Die folgenden Elemente konnten nicht gelöscht werden:"))));
			}
			return document;
		}
	}

	// ---------------------------------------------------------------------------------------------

	public static class SortChildrenUserAction extends AbstractUserAction {

		protected final DOMExplorerDetailSection section;
		protected final AbstractDOMNode parentNode;
		protected final LNCellContentFormatter cellContentFormatter;

		public SortChildrenUserAction(@NotNull DOMExplorerDetailSection section,
									  @NotNull AbstractDOMNode parentNode) {
			// Shows a separator as its mode in brackets, so a mode whose toString is X appears as
			// "[X]". DOM nodes use their own symbol; all other values fall back to the default
			// formatter.
			this(section, parentNode, new DefaultLNCellContentFormatter() {

				@Override
				public String toString(Object value) {
					if (value instanceof ConceptSeparatorElement) {
						return "[" + ((ConceptSeparatorElement)value).getSeparatorMode().toString() + "]";
					}
					return super.toString(value);
				}

				@Override
				@NotNull
				public Symbol getSymbol(Object value) {
					if (value instanceof AbstractDOMNode) {
						return ((AbstractDOMNode)value).getSymbol();
					} else {
						return super.getSymbol(value);
					}
				}
			});


		}

		public SortChildrenUserAction(@NotNull DOMExplorerDetailSection section,
									  @NotNull AbstractDOMNode parentNode,
									  LNCellContentFormatter cellContentFormatter) {
			super(section.getUIContext(), UIText.DE("Reihenfolge festlegen"), Symbol.SORT_16);

			setAccelerator(LNKeyStroke.SORT);
			// Enabled only with at least two children, as counted at construction.
			setEnabled(parentNode.getChildren().size() > 1);

			this.section = section;
			this.parentNode = parentNode;
			this.cellContentFormatter = cellContentFormatter;
		}

		@Override
		protected void execute (ActionEvent e) {
			// The children are copied, so the dialog reorders its own list instead of the parent's
			// live list.
			final List<AbstractDOMNode> children = new ArrayList<>(parentNode.getChildren());
			final ResultMap result = new SortingDialogCreator.Builder()
					.setUiContext(getUIContext())
					.setAlwaysAlphabeticallySortingAvailable(false)
					.setTitle(getName())
					.setElements(children)
					.show();
			if (!result.wasDialogCanceled()) {
				// The sorted order is read under the key "sortedChildren", so this key must match
				// what the sorting dialog stores; the cast to a node list is unchecked.
				final List<AbstractDOMNode> sortedChildren = (List<AbstractDOMNode>) result.get("sortedChildren");
				parentNode.sortChildren(section.getUIContext(), sortedChildren);
				// The parent is re-sorted first, then the tree is updated without the flag that
				// deletion and creation pass, and then the detail panel is refreshed.
				section.structureChanged(false);
				section.refreshDetailPanel();
				// Summenfelder auf geänderte Berechnungsabhängigkeiten prüfen
				InstanceDocumentValueManager keyValueManager = (InstanceDocumentValueManager)section.getUIContext().getProperty("keyValueManager");
				// Runs only when a keyValueManager is stored as a UI property and its instance
				// document OID is 0. It inspects only direct children of the sorted parent that
				// are ConceptElements with a sum field type.
				if (keyValueManager != null && keyValueManager.getInstanceDocumentOID() == 0) {
					for (AbstractDOMNode element : parentNode.getChildren()) {
						if (element instanceof ConceptElement && ((ConceptElement)element).getFieldType().isSum()) {
							keyValueManager.getTaxonomyCache().checkForChangedCalculationDependenciesInSumField((ConceptElement)element, keyValueManager);
						}
					}
				}
			}
		}
	}

	// ----------------------------------------------------------------------------------------------------------------

	public static class ShowOptionsDropDownMenuUserAction extends AbstractUserAction {

		private final DOMExplorerDetailSection section;

		public ShowOptionsDropDownMenuUserAction(@NotNull DOMExplorerDetailSection section) {
			super(section.getUIContext(), UIText.DE("Konfiguration der Ansicht"), Symbol.CONFIG_24);
			this.section = section;

			this.setTooltip(getName());
			// Visible only with more than one language or more than one label, judged once at
			// construction. requireNonNull makes construction throw if the section has no root.
			this.setVisible(Objects.requireNonNull(section.getCurrentDOMRoot()).getAvailableLanguages().size() > 1
					|| section.getCurrentDOMRoot().getAvailableLabels().size() > 1);
		}

		@Override
		protected void execute (ActionEvent e) {
			// The event source must be a JComponent, because the cast fails otherwise. The popup
			// opens at the source's left edge, directly below it.
			JComponent source = (JComponent)e.getSource();
			PopupManager.showPopup(getOptionsUserActionList(), source, 0, source.getHeight(), false);
		}

		protected UserActionList getOptionsUserActionList() {
			// Built fresh on each click, so the radio selections reflect the root's current
			// language and label.
			UserActionList optionsUserActionList = new UserActionList(UIText.DE("Konfiguration der Ansicht"));
			List<DOMLanguage> languages = Objects.requireNonNull(section.getCurrentDOMRoot()).getAvailableLanguages();
			if (languages.size() > 1) {
				// The template repeats the first parameter, so the heading reads "--- Sprache ---"
				// with the localized word in the middle.
				optionsUserActionList.addLabel(UIText.textGlobal("%1 %2 %1")
								.param("%1", Text.valueOf("---"))
								.param("%2", UIText.DE("Sprache"))
								.build(),
						false,
						LookAndFeel.FONT_STANDARD_BOLD);
				optionsUserActionList.addSeparator();
				for (DOMLanguage language : languages) {
					optionsUserActionList.add(new LanguageSelectAction(section, language));
				}
			}
			//DOMLabelConfiguration
			List<DOMLabel> labels = section.getCurrentDOMRoot().getAvailableLabels();
			if (labels.size() > 1) {
				// A separator opens the label block whether or not a language block comes before
				// it.
				optionsUserActionList.addSeparator();
				optionsUserActionList.addLabel(UIText.textGlobal("%1 %2 %1")
								.param("%1", Text.valueOf("---"))
								.param("%2", UIText.DE("Bezeichnung"))
								.build(),
						false,
						LookAndFeel.FONT_STANDARD_BOLD);
				optionsUserActionList.addSeparator();
				for (DOMLabel label : labels) {
					optionsUserActionList.add(new LabelSelectAction(section, label));
				}
			}
			return optionsUserActionList;
		}
	}

	private static class LanguageSelectAction extends AbstractUserAction {

		private final DOMExplorerDetailSection section;
		private final DOMLanguage language;

		private LanguageSelectAction(DOMExplorerDetailSection section, DOMLanguage language) {
			super(section.getUIContext(), Text.safeValueOf(language.toString()));
			this.section = section;
			this.language = language;
			this.setRadioButton(true);
			// The radio button starts selected when this language equals the root's selected
			// language.
			if (Objects.requireNonNull(section.getCurrentDOMRoot()).getSelectedLanguage().equals(language)) {
				this.setSelected(true);
			}
		}

		@Override
		protected void execute(ActionEvent e) {
			// Sets only the language and then notifies the root's listeners. Unlike
			// LabelSelectAction, it triggers no structure change and no refresh.
			Objects.requireNonNull(section.getCurrentDOMRoot()).setSelectedLanguageOnly(language);
			section.getUIContext().getDOMListenerManager().subjectChanged(section.getUIContext(), section.getCurrentDOMRoot());
		}
	}

	private static class LabelSelectAction extends AbstractUserAction {

		private final DOMExplorerDetailSection section;
		private final DOMLabel label;

		private LabelSelectAction(DOMExplorerDetailSection section, DOMLabel label) {
			// The caption is the label's text for the root's currently selected language ID.
			super(section.getUIContext(), Text.safeValueOf(label.getLabelByLanguageKeyOrID(Objects.requireNonNull(section.getCurrentDOMRoot()).getSelectedLanguage().getID())));
			this.label = label;
			this.section = section;
			this.setRadioButton(true);
			if (section.getCurrentDOMRoot().getSelectedDOMLabel().equals(label)) {
				this.setSelected(true);
			}
		}

		@Override
		protected void execute(ActionEvent e) {
			// After the label change, listeners are notified, the structure is updated and the
			// detail panel is refreshed, in that order.
			Objects.requireNonNull(section.getCurrentDOMRoot()).setSelectedDOMLabelOnly(label);
			section.getUIContext().getDOMListenerManager().subjectChanged(section.getUIContext(), section.getCurrentDOMRoot());
			section.structureChanged(false);
			section.refreshDetailPanel();
		}
	}

	// ----------------------------------------------------------------------------------------------------------------

	public static class RenameUserAction extends AbstractUserAction {

		private final DOMExplorerDetailSection section;
		private final AbstractDOMNode node;
		private final DOMGUIController.Options[] options;

		public RenameUserAction(@NotNull DOMExplorerDetailSection section, @NotNull AbstractDOMNode node) {
			// By default the rename dialog hides the ID panel.
			this(section, node, DOMGUIController.Options.HIDE_ID_PANEL);
		}

		public RenameUserAction(@NotNull DOMExplorerDetailSection section, @NotNull AbstractDOMNode node, DOMGUIController.Options... options) {
			super(section.getUIContext(), UIText.DE("Umbenennen"));
			this.setAccelerator(LNKeyStroke.RENAME);
			this.section = section;
			this.node = node;
			// The options array is stored as passed; for varargs calls Java creates a new array
			// per call.
			this.options = options;
		}

		@Override
		protected void execute(ActionEvent e) {
			DOMDetailPanelDialogCreator.showRenameDialog(section, node, options);
		}
	}

	// ----------------------------------------------------------------------------------------------------------------

	public static class ShowPropertiesUserAction extends AbstractUserAction {

		private final DOMExplorerDetailSection section;
		private final AbstractDOMNode node;
		private final boolean showAll;

		public ShowPropertiesUserAction(@NotNull DOMExplorerDetailSection section, @NotNull AbstractDOMNode node, boolean showAll) {
			super(section.getUIContext(), UIText.DE("Eigenschaften"));
			this.setAccelerator(LNKeyStroke.PROPERTIES);
			this.section = section;
			this.node = node;
			this.showAll = showAll;
		}

		@Override
		protected void execute (ActionEvent e) {
			// showAll is handed to the properties dialog unchanged.
			DOMDetailPanelDialogCreator.showPropertiesDialog(section, node, showAll);
		}
	}

	// ----------------------------------------------------------------------------------------------------------------

	public interface NewNodeUserActionListEntry {}
	/**
	 * Marker entry that carries only a label, which NodeUserActionList frames with separators.
	 */
	public static class NewNodeLabelEntry implements NewNodeUserActionListEntry {

		@NotNull private final UIText label;

		public static NewNodeLabelEntry createLabelWithSeperatorBeforeAndAfter(@NotNull UIText label) {
			return new NewNodeLabelEntry(label);
		}

		private NewNodeLabelEntry(@NotNull UIText label) {
			this.label = label;
		}

		@NotNull
		public UIText getLabel() {
			return label;
		}

		@Override
		public String toString() {
			return DisplayDataFormatContextManager.toDisplayString(label);
		}
	}

	public static class NewNodeConfiguration<T extends AbstractDOMNode> implements NewNodeUserActionListEntry, SymbolOwner {

		/**
		 * Sentinel that NodeUserActionList compares by identity and turns into a plain separator;
		 * its null class and empty name are never used to build an action there.
		 */
		public static final NewNodeConfiguration SEPARATOR = new NewNodeConfiguration(null, Text.NIL, Symbol.NIL);

		private final Class<T> nodeClass;
		private final Data nodeTypeName;
		private final Symbol symbol;
		/**
		 * Constructor arguments for the node class; null selects the no-argument constructor in
		 * createNode.
		 */
		private final Object[] params;
		private final boolean enabled;
		private final FeaturePreviewKey featurePreviewKey;

		public NewNodeConfiguration(Class<T> nodeClass, @NotNull Data nodeTypeName, Symbol symbol) {
			this(nodeClass, nodeTypeName, symbol, null , null, true);
		}

		public NewNodeConfiguration(Class<T> nodeClass, @NotNull Data nodeTypeName, Symbol symbol, FeaturePreviewKey featurePreviewKey) {
			this(nodeClass, nodeTypeName, symbol, featurePreviewKey, null, true);
		}

		public NewNodeConfiguration(Class<T> nodeClass, @NotNull Data nodeTypeName, Symbol symbol, FeaturePreviewKey featurePreviewKey, @Nullable Object... params) {
			this(nodeClass, nodeTypeName, symbol, featurePreviewKey, params, true);
		}

		/**
		 * Java tries candidates without varargs expansion first, so a call with a boolean as
		 * fourth argument resolves to this overload rather than the varargs one. A
		 * FeaturePreviewKey as fourth argument likewise picks the key overload.
		 */
		public NewNodeConfiguration(Class<T> nodeClass, @NotNull Data nodeTypeName, Symbol symbol, boolean enabled) {
			this(nodeClass, nodeTypeName, symbol, null , null, enabled);
		}

		public NewNodeConfiguration(Class<T> nodeClass, @NotNull Data nodeTypeName, Symbol symbol, @Nullable Object... params) {
			this(nodeClass, nodeTypeName, symbol, null , params, true);
		}

		public NewNodeConfiguration(Class<T> nodeClass, @NotNull Data nodeTypeName, Symbol symbol, @Nullable Object[] params, boolean enabled) {
			this(nodeClass, nodeTypeName, symbol, null , params, enabled);
		}

		private NewNodeConfiguration(Class<T> nodeClass, @NotNull Data nodeTypeName, Symbol symbol, @Nullable FeaturePreviewKey featurePreviewKey, @Nullable Object[] params, boolean enabled) {
			this.nodeClass = nodeClass;
			this.nodeTypeName = nodeTypeName;
			this.symbol = symbol;
			// The array is copied, so later changes to the caller's array do not affect creation;
			// the elements themselves are shared.
			this.params = params == null ? null : Arrays.copyOf(params, params.length);
			this.enabled = enabled;
			this.featurePreviewKey = featurePreviewKey;
		}

		public final Data getNodeTypeNameData() {
			return nodeTypeName;
		}

		@Override
		@NotNull
		public final Symbol getSymbol() {
			return symbol;
		}

		public final Class<? extends AbstractDOMNode> getNodeClass() {
			return nodeClass;
		}

		public boolean isEnabled() {
			return enabled;
		}
		
		public boolean isVisible() {
			// A configuration without a preview key is always visible; one with a key is visible
			// only while the key is activated.
			return featurePreviewKey == null || featurePreviewKey.isActivated();
		}

		protected void configureNewNode(T createdNode, AbstractDOMNode parentNode) {
			// NewNodeUserAction removes this link again whether creation is confirmed or
			// cancelled.
			createdNode.setFutureParent(parentNode);
		}

		/**
		 * Called while the cancelled node still has its future parent set.
		 */
		protected void nodeCreationCancelled(T canceledNode, AbstractDOMNode parentNode) {
			// nothing by default!
		}

		protected Object[] getParams() {
			return params;
		}

		protected DOMDetailPanelDialogCreator.NodeValidator createNodeValidator(final DOMDetailPanelDialogCreator parentDialogCreator) {
			// Rejects an empty "keyElementName". With one available language the error simply asks
			// for a name. With several languages it names the selected language's long name, so
			// the user knows which language field is missing. Any non-empty name passes.
			return (context, model) -> {
				if (StringUtil.isEmpty((String) model.get("keyElementName"))
						&& Objects.requireNonNull(context.getCurrentDOMSection().getCurrentDOMRoot()).getAvailableLanguages().size() == 1) {
					parentDialogCreator.showErrorDialog(UIText.DE("Element anlegen"), UIText.DE("Bitte geben Sie einen Namen an!"));
					return false;
				} else if (StringUtil.isEmpty((String) model.get("keyElementName"))) {
					String language = context.getCurrentDOMSection().getCurrentDOMRoot().getSelectedLanguage().getLongName();
					parentDialogCreator.showErrorDialog(UIText.DE("Element anlegen"), UIText.textDE("Bitte geben Sie einen Namen in der aktuellen Anzeigesprache '%1' an!")
							.param("%1", Text.valueOf(language))
							.build());
					return false;
				} else {
					return true;
				}
			};
		}

		@SuppressWarnings("unchecked")
		private AbstractDOMNode createNode(AbstractDOMNode parentNode) {
			try {
				AbstractDOMNode result;
				// A null params array means an empty argument list. Any reflection or
				// configuration failure is wrapped in a RuntimeException, which then surfaces from
				// execute when the action is clicked.
				if (params == null) {
					result = (AbstractDOMNode) ReflectionUtil.newInstanceForClass(nodeClass, new Object[0]);
				} else {
					result = (AbstractDOMNode) ReflectionUtil.newInstanceForClass(nodeClass, params);
				}
				configureNewNode((T) result, parentNode);
				return result;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		private ResultMap<String> askNewNodeName(DOMExplorerDetailSection section, AbstractDOMNode parentNode) {
			// The validator is passed as a method reference, so the dialog creator builds it with
			// itself as the parent for its error dialogs.
			return DOMDetailPanelDialogCreator.showNewNodeDialog(section, parentNode, this::createNodeValidator);
		}
	}

	// ----------------------------------------------------------------------------------------------------------------

	public static class AsRootUserAction extends AbstractUserAction {
		
		private final DOMExplorerDetailSection section;
		private final AbstractDOMNode node;

		public AsRootUserAction(@NotNull DOMExplorerDetailSection section, AbstractDOMNode node, boolean bigIcons) {
			super(section.getUIContext(), UIText.DE("Als Wurzel"), bigIcons ? Symbol.FOLDER_AS_ROOT_24 : Symbol.FOLDER_AS_ROOT_16);
			this.section = section;
			this.node = node;
		}

		public AsRootUserAction(@NotNull DOMExplorerDetailSection section, boolean bigIcons) {
			this(section, null, bigIcons);
		}

		@Override
		protected void execute (ActionEvent e) {
			// Without a fixed node, the selection is read when the action runs rather than when it
			// was built.
			if (node == null) {
				section.showAsRoot(section.getSelectedDOMNode());
			} else {
				section.showAsRoot(node);
			}
		}

		@Override
		public AbstractButton createToolbarButton() {
			// The toolbar button shows the action's caption as text.
			return super.createToolbarButton(UIText.DE("Als Wurzel"));
		}
	}

	// ----------------------------------------------------------------------------------------------------------------

	public static class OneFolderUpUserAction extends AbstractUserAction {

		private final DOMExplorerDetailSection section;

		public OneFolderUpUserAction(@NotNull DOMExplorerDetailSection section, boolean bigIcons) {
			super(section.getUIContext(), UIText.DE("Eine Ebene höher"), bigIcons ? Symbol.FOLDER_UP_24 : Symbol.FOLDER_UP_16);
			this.section = section;
		}

		@Override
		protected void execute (ActionEvent e) {
			// Navigation is left entirely to the section.
			section.oneFolderUp();
		}

		@Override
		public AbstractButton createToolbarButton() {
			return super.createToolbarButton(UIText.DE("Eine Ebene höher"));
		}
	}

	// ----------------------------------------------------------------------------------------------------------------

	public static class OpenHyperlinkUserAction extends AbstractUserAction {

		private final String url;

		public OpenHyperlinkUserAction(UIContext context, String url) {
			super(context, UIText.DE("Öffnen"));
			this.url = url;
		}

		@Override
		protected void execute(ActionEvent e) {
			try {
				// The URL is parsed when the action runs. A syntax error or a failure to open the
				// browser is shown as an error box with the exception's message.
				PlatformUtil.getInstance().browseURI(new URI(url));
			} catch (URISyntaxException | FileExecutionException | NotSupportedException ex) {
				showError(TextBlock.safeValueOf(ex.getMessage()));
			}
		}

		private void showError(@NotNull Data errorMessage) {
			LNOptionPane.showErrorMessage(getUIContext().getXWindow(), getName(), errorMessage);
		}
	}
}
