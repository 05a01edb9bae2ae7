package com.calnolio.common.dom.base.node;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.DefaultDOMExecutionContext;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.io.DOMXMLStreamHandler;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMLicenseProvider;
import com.calnolio.common.dom.base.section.DefaultDOMLicenseProvider;
import com.calnolio.lisa.license.legacy.LicenseException;
import com.calnolio.lisa.util.clipboard.ClipboardContent;

import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import ln.base_data.Data;
import ln.base_data.DataUtils;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.UUID;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads and writes DOM trees: loads a document from a file or stream, saves a root in a chosen version,
 * and copies nodes to and pastes them from the clipboard.
 * <p>
 * While nodes are built from XML (through their {@code (DOMImportExportHandler, LNElement)} constructor),
 * they register {@link ReferenceSetter}s for the nodes they refer to and finalizers that need the whole
 * tree. When the tree is complete, the references are resolved (first among the imported nodes, then in
 * the document pasted into) and the finalizers run in the order they were added.
 */
public class DOMImportExportHandler {

	/** Where an import comes from. */
	public enum ImportType {
		File,
		PasteAfterCopy,
		PasteAfterCut
	}

	/**
	 * The state of an import when its finalizers run.
	 */
	public static final class ImportState {

		private final ImportType importType;

		ImportState(final ImportType importType) {
			this.importType = importType;
		}

		public ImportType getImportType() {
			return importType;
		}
	}

	/**
	 * Receives the node with a referenced element ID once the import is complete.
	 */
	public interface ReferenceSetter<T extends DOMNode> {

		void setReference(T object);

		/** Called when no node has the referenced element ID. */
		void referenceNotFound();
	}

	/**
	 * A {@link ReferenceSetter} that ignores a reference that is not found.
	 */
	public abstract static class DefaultReferenceSetter<T extends DOMNode> implements ReferenceSetter<T> {

		public static <T extends DOMNode> DefaultReferenceSetter<T> create(final Consumer<T> setter) {
			return new DefaultReferenceSetter<T>() {
				@Override
				public void setReference(final T object) {
					setter.accept(object);
				}
			};
		}

		@Override
		public void referenceNotFound() {
			// the reference stays unset
		}
	}

	/**
	 * Runs once an import is complete and the references are resolved.
	 */
	public interface DOMImportFinalizer {
		void importFinished(ImportType importType, AbstractDOMRootNode rootNode);
	}

	/**
	 * Runs once an import is complete and the references are resolved.
	 */
	public abstract static class ImportFinalizer {
		public abstract void finalizeImport(ImportState importState, AbstractDOMRootNode rootNode);
	}

	/**
	 * Decides whether a node element from the clipboard may be pasted.
	 */
	public interface PasteElementValidator {
		/**
		 * @param element the XML element of a node on the clipboard (its parent is the clipboard content)
		 * @param fromOtherSource whether the element was copied from another document
		 */
		boolean isValid(LNElement element, boolean fromOtherSource);
	}

	private static final DataFlavor DOM_NODES_FLAVOR = new DataFlavor("application/x-calnolio-dom-nodes; class=java.lang.String", "DOM-Elemente");
	private static final String CLIPBOARD_ELEMENT = "DOMClipboardContent";
	private static final String INSTANCE_ID = "instanceID";
	private static final String IS_CUT = "isCut";
	private static final String CURRENT_ACTION = "currentAction";

	private final DOMExecutionContext executionContext;
	private final DOMLicenseProvider licenseProvider;

	private final List<PendingReference> referenceSetters = new ArrayList<>();
	private final List<Object> finalizers = new ArrayList<>();
	/** the nodes built by the running import, by element ID */
	private final Map<UUID, AbstractDOMNode> importedNodes = new HashMap<>();
	/** old to new element IDs of a pasted copy */
	private final Map<UUID, UUID> renamedElementIDs = new HashMap<>();
	/** new element IDs to the IDs the pasted nodes had where they were copied */
	private final Map<UUID, UUID> originalElementIDs = new HashMap<>();

	private DOMImportExportHandler(final DOMExecutionContext executionContext, final DOMLicenseProvider licenseProvider) {
		this.executionContext = executionContext;
		this.licenseProvider = licenseProvider;
	}

	/**
	 * Creates a handler for a document edited in a section: the licence is taken from the section of
	 * the context.
	 */
	public static DOMImportExportHandler createHandlerForDOMEditing(final DOMUIContext uiContext) {
		final DOMExplorerDetailSection section = uiContext.getCurrentDOMSection();
		return new DOMImportExportHandler(uiContext,
				section != null ? section.getLicenseProvider() : new DefaultDOMLicenseProvider());
	}

	/**
	 * Creates a handler for a document that is only executed, without a user interface.
	 */
	public static DOMImportExportHandler createHandlerForDOMExecution() {
		return new DOMImportExportHandler(new DefaultDOMExecutionContext(), new DefaultDOMLicenseProvider());
	}

	public DOMExecutionContext getDOMExecutionContext() {
		return executionContext;
	}

	// ----------------------------------------------------------------------------------------------
	// import bookkeeping

	/**
	 * Registers a setter for the node with the given element ID; it is called when the import is
	 * complete. A null ID is reported as not found.
	 */
	public <T extends DOMNode> void addReferenceSetter(@Nullable final UUID elementID, final ReferenceSetter<T> setter) {
		referenceSetters.add(new PendingReference(elementID, setter));
	}

	public void addImportFinalizer(final DOMImportFinalizer finalizer) {
		finalizers.add(finalizer);
	}

	public void addImportFinalizer(final ImportFinalizer finalizer) {
		finalizers.add(finalizer);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void finishImport(final ImportType importType, final AbstractDOMRootNode rootNode) {
		final Map<UUID, AbstractDOMNode> documentNodes = rootNode == null ? Collections.emptyMap()
				: AbstractDOMNode.collectByElementID(rootNode);
		// setters and finalizers may register further ones while they run
		for (int i = 0; i < referenceSetters.size(); i++) {
			final PendingReference reference = referenceSetters.get(i);
			AbstractDOMNode target = null;
			if (reference.elementID != null) {
				final UUID id = renamedElementIDs.getOrDefault(reference.elementID, reference.elementID);
				target = importedNodes.get(id);
				if (target == null) {
					target = documentNodes.get(id);
				}
			}
			if (target != null) {
				((ReferenceSetter) reference.setter).setReference(target);
			} else {
				reference.setter.referenceNotFound();
			}
		}
		referenceSetters.clear();

		final ImportState state = new ImportState(importType);
		for (int i = 0; i < finalizers.size(); i++) {
			final Object finalizer = finalizers.get(i);
			if (finalizer instanceof DOMImportFinalizer) {
				((DOMImportFinalizer) finalizer).importFinished(importType, rootNode);
			} else {
				((ImportFinalizer) finalizer).finalizeImport(state, rootNode);
			}
		}
		finalizers.clear();
	}

	private void resetImport() {
		referenceSetters.clear();
		finalizers.clear();
		importedNodes.clear();
		renamedElementIDs.clear();
		originalElementIDs.clear();
	}

	/**
	 * @return the child node elements of a node element
	 */
	@SuppressWarnings("unchecked")
	public static List<LNElement> getChildren(final LNElement element) {
		return (List<LNElement>) element.getChildren(AbstractDOMNode.XML_ELEMENT_NAME);
	}

	/**
	 * Builds the node of an element and, below it, its children.
	 */
	private AbstractDOMNode importNode(final LNElement element) throws IOException {
		final String className;
		try {
			className = DomXmlClassNameConverter.convertIfConvertable(XMLUtil.getString(element, AbstractDOMNode.XML_CLASS_NAME));
		} catch (final UnsupportedElementException e) {
			throw new IOException("Das Element '" + DisplayDataFormatContextManager.toDisplayString((Data) e.elementName())
					+ "' wird nicht mehr unterstützt.", e);
		}
		final AbstractDOMNode node;
		try {
			final Constructor<?> constructor = Class.forName(className)
					.getDeclaredConstructor(DOMImportExportHandler.class, LNElement.class);
			constructor.setAccessible(true);
			node = (AbstractDOMNode) constructor.newInstance(this, element);
		} catch (final ClassNotFoundException | NoSuchMethodException | InstantiationException | IllegalAccessException e) {
			throw new IOException("Das Element der Klasse '" + className + "' kann nicht gelesen werden.", e);
		} catch (final InvocationTargetException e) {
			throw new DOMImportException(e.getCause());
		}
		importedNodes.put(node.getElementID(), node);
		for (final LNElement childElement : getChildren(element)) {
			node.addImportedChild(importNode(childElement));
		}
		return node;
	}

	// ----------------------------------------------------------------------------------------------
	// load and save

	/**
	 * Loads a document from a file and checks that the licence supports it.
	 *
	 * @throws LicenseException when the licence keys of the document exclude the current licence
	 */
	public AbstractDOMRootNode load(final File file, final DOMXMLStreamHandler streamHandler) throws IOException, LicenseException {
		final AbstractDOMRootNode root = loadWithoutLicenseChecking(file, streamHandler, file.getPath());
		checkLicense(root);
		return root;
	}

	/**
	 * Loads a document from a stream (which is closed) and checks that the licence supports it.
	 *
	 * @throws LicenseException when the licence keys of the document exclude the current licence
	 */
	public AbstractDOMRootNode load(final InputStream stream, final DOMXMLStreamHandler streamHandler, @Nullable final String inputName)
			throws IOException, LicenseException {
		if (stream == null) {
			throw new IOException("Die Datei '" + inputName + "' wurde nicht gefunden.");
		}
		final AbstractDOMRootNode root = importRoot(streamHandler.loadElementFromStream(stream, inputName, true));
		checkLicense(root);
		return root;
	}

	/**
	 * Loads a document from a file without looking at its licence keys.
	 */
	public AbstractDOMRootNode loadWithoutLicenseChecking(final File file, final DOMXMLStreamHandler streamHandler, @Nullable final String inputName)
			throws IOException {
		try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
			return importRoot(streamHandler.loadElementFromStream(in, inputName, true));
		}
	}

	private AbstractDOMRootNode importRoot(final LNElement rootElement) throws IOException {
		final DOMListenerManager listenerManager = executionContext.getDOMListenerManager();
		resetImport();
		listenerManager.deactivateManager();
		try {
			final AbstractDOMNode node = importNode(rootElement);
			if (!(node instanceof AbstractDOMRootNode)) {
				throw new IOException("Die Datei enthält kein vollständiges Dokument.");
			}
			final AbstractDOMRootNode root = (AbstractDOMRootNode) node;
			finishImport(ImportType.File, root);
			return root;
		} finally {
			listenerManager.flushPendingChanges();
			resetImport();
		}
	}

	private void checkLicense(final AbstractDOMRootNode root) throws LicenseException {
		if (!root.isLicenseSupported(licenseProvider.getLicense())) {
			throw new LicenseException();
		}
	}

	/**
	 * Saves a document to a file in the given version.
	 */
	public void save(final AbstractDOMRootNode root, final File file, final DOMXMLStreamHandler streamHandler, final DOMVersion version)
			throws IOException {
		final LNElement element = getXMLElement(root);
		try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
			streamHandler.saveElementToStream(element, out, version, file.getPath());
		}
	}

	/**
	 * @return the XML element of a node and its subtree
	 */
	public LNElement getXMLElement(final AbstractDOMNode node) {
		return node.createXMLElement();
	}

	// ----------------------------------------------------------------------------------------------
	// clipboard

	/**
	 * Puts the given nodes on the system clipboard; the owner is told when other content replaces them.
	 */
	public void toClipboard(final DOMExplorerDetailSection section, final List<AbstractDOMNode> nodes, final boolean cut,
			final ClipboardContent.Owner owner) throws IOException {
		final LNElement content = new LNElement(CLIPBOARD_ELEMENT);
		final AbstractDOMRootNode root = section.getCurrentDOMRoot();
		if (root != null) {
			content.setAttribute(INSTANCE_ID, root.getInstanceID().encode());
		}
		if (cut) {
			content.setAttribute(IS_CUT, XMLUtil.toString(true));
		}
		for (final AbstractDOMNode node : nodes) {
			content.addChild(getXMLElement(node));
		}
		final String xml = XMLUtil.transformXMLElementToString(content);
		try {
			getClipboard().setContents(new DOMNodesTransferable(xml), (clipboard, contents) -> owner.lostOwnership());
		} catch (final IllegalStateException | HeadlessException e) {
			throw new IOException("Die Zwischenablage ist nicht verfügbar.", e);
		}
	}

	/**
	 * @return whether the clipboard holds DOM nodes of which one is of one of the given classes
	 */
	public static boolean clipboardContainsSupportedClasses(final Class<?>... classes) {
		final LNElement content = readClipboard();
		if (content == null) {
			return false;
		}
		for (final LNElement element : getChildren(content)) {
			final Class<?> nodeClass = nodeClassOf(element);
			for (final Class<?> supported : classes) {
				if (nodeClass != null && supported.isAssignableFrom(nodeClass)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * @return whether the clipboard holds DOM nodes that are all of the allowed types and, when asked
	 * for, accepted by all validators
	 */
	public static boolean isPastable(final DOMExplorerDetailSection section, final Iterable<PasteElementValidator> validators,
			final boolean validate, final Class<?>... allowedNodeTypes) {
		final LNElement content = readClipboard();
		if (content == null || getChildren(content).isEmpty()) {
			return false;
		}
		final boolean fromOtherSource = !isFromDocument(content, section.getCurrentDOMRoot());
		for (final LNElement element : getChildren(content)) {
			final Class<?> nodeClass = nodeClassOf(element);
			boolean allowed = false;
			for (final Class<?> allowedType : allowedNodeTypes) {
				allowed |= nodeClass != null && allowedType.isAssignableFrom(nodeClass);
			}
			if (!allowed) {
				return false;
			}
			if (validate) {
				for (final PasteElementValidator validator : validators) {
					if (!validator.isValid(element, fromOtherSource)) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * @return a validator that refuses elements containing a node of one of the given classes
	 */
	public static PasteElementValidator createPasteValidator(final List<String> notAllowedClassNames) {
		return (element, fromOtherSource) -> {
			final List<LNElement> toInspect = new ArrayList<>();
			toInspect.add(element);
			while (!toInspect.isEmpty()) {
				final LNElement current = toInspect.remove(0);
				if (notAllowedClassNames.contains(XMLUtil.getString(current, AbstractDOMNode.XML_CLASS_NAME, ""))) {
					return false;
				}
				toInspect.addAll(getChildren(current));
			}
			return true;
		};
	}

	/**
	 * @return the nodes of the section's document whose copies are on the clipboard
	 */
	public List<AbstractDOMNode> getNodesToPaste(final DOMExplorerDetailSection section) throws IOException {
		final LNElement content = readClipboard();
		final AbstractDOMRootNode root = section.getCurrentDOMRoot();
		final List<AbstractDOMNode> nodes = new ArrayList<>();
		if (content == null || root == null || !isFromDocument(content, root)) {
			return nodes;
		}
		for (final LNElement element : getChildren(content)) {
			final AbstractDOMNode node = root.findNode(XMLUtil.getUUIDOrNull(element, AbstractDOMNode.ELEMENT_ID_ATTRIBUTE));
			if (node != null) {
				nodes.add(node);
			}
		}
		return nodes;
	}

	/**
	 * Pastes the clipboard nodes as children of the given node. Cut nodes of the same document are moved;
	 * otherwise the nodes are built from their XML, copies getting new element IDs. Cut content can be
	 * pasted once.
	 *
	 * @param refreshSection whether the section is told that its structure changed
	 */
	public void pasteFromClipboard(final DOMExplorerDetailSection section, final AbstractDOMNode targetNode, final boolean refreshSection)
			throws IOException {
		final LNElement content = readClipboard();
		if (content == null) {
			return;
		}
		final AbstractDOMRootNode root = section.getCurrentDOMRoot();
		final boolean cut = XMLUtil.containsAttribute(content, IS_CUT);
		final boolean sameDocument = isFromDocument(content, root);
		final ImportType importType = cut ? ImportType.PasteAfterCut : ImportType.PasteAfterCopy;
		final DOMExecutionContext context = executionContext;
		final DOMListenerManager listenerManager = context.getDOMListenerManager();

		context.getExecutionPropertiesMap().put(CURRENT_ACTION, importType);
		listenerManager.deactivateManager();
		try {
			if (cut && sameDocument) {
				moveNodes(section, content, root, targetNode);
			} else {
				importNodes(section, content, root, targetNode, importType, cut, sameDocument);
			}
		} finally {
			listenerManager.activateManager(context);
			context.getExecutionPropertiesMap().remove(CURRENT_ACTION);
			resetImport();
		}
		if (cut) {
			try {
				getClipboard().setContents(new StringSelection(""), null);
			} catch (final IllegalStateException | HeadlessException e) {
				// the content stays; pasting it again moves nodes that are already there
			}
		}
		if (refreshSection) {
			section.structureChanged(true);
		}
	}

	private void moveNodes(final DOMExplorerDetailSection section, final LNElement content, final AbstractDOMRootNode root,
			final AbstractDOMNode targetNode) {
		final List<AbstractDOMNode> moved = new ArrayList<>();
		for (final LNElement element : getChildren(content)) {
			final AbstractDOMNode node = root.findNode(XMLUtil.getUUIDOrNull(element, AbstractDOMNode.ELEMENT_ID_ATTRIBUTE));
			// a node can't be moved below itself, and the target decides what may be pasted onto it
			if (node != null && !node.isAncestorOf(targetNode) && targetNode.isPasteValid(node, section, true)) {
				targetNode.addChild(executionContext, node);
				moved.add(node);
			}
		}
		for (final AbstractDOMNode node : moved) {
			if (executionContext instanceof DOMUIContext) {
				((DOMUIContext) executionContext).getCuttedNodesManager().setMarkedAsCut(node, false);
			}
			for (final Iterator<AbstractDOMNode> it = node.getTreeIterator(); it.hasNext();) {
				final AbstractDOMNode pasted = it.next();
				pasted.firePasted(executionContext, true, true, pasted.getElementID());
			}
		}
	}

	private void importNodes(final DOMExplorerDetailSection section, final LNElement content, final AbstractDOMRootNode root,
			final AbstractDOMNode targetNode, final ImportType importType, final boolean cut, final boolean sameDocument)
			throws IOException {
		resetImport();
		final List<AbstractDOMNode> nodes = new ArrayList<>();
		for (final LNElement element : getChildren(content)) {
			if (!cut) {
				renewElementIDs(element);
			}
			final AbstractDOMNode node = importNode(element);
			// the target decides what may be pasted onto it; a refused node stays out of the document
			if (targetNode.isPasteValid(node, section, cut)) {
				nodes.add(node);
			}
		}
		for (final AbstractDOMNode node : nodes) {
			targetNode.addChild(executionContext, node);
			for (final Iterator<AbstractDOMNode> it = node.getTreeIterator(); it.hasNext();) {
				final AbstractDOMNode imported = it.next();
				if (imported instanceof DOMNodeListener) {
					executionContext.getDOMListenerManager().listenerModified((DOMNodeListener) imported);
				}
			}
		}
		finishImport(importType, root);
		for (final AbstractDOMNode node : nodes) {
			for (final Iterator<AbstractDOMNode> it = node.getTreeIterator(); it.hasNext();) {
				final AbstractDOMNode pasted = it.next();
				pasted.firePasted(executionContext, cut, sameDocument,
						originalElementIDs.getOrDefault(pasted.getElementID(), pasted.getElementID()));
				executionContext.getNodeValidationManager().scheduleValidation(pasted);
			}
		}
	}

	/**
	 * Gives every node element of a copy a new element ID, so the copy can live beside its original.
	 */
	private void renewElementIDs(final LNElement element) {
		final UUID oldID = XMLUtil.getUUIDOrNull(element, AbstractDOMNode.ELEMENT_ID_ATTRIBUTE);
		final UUID newID = DataUtils.createUUID();
		element.setAttribute(AbstractDOMNode.ELEMENT_ID_ATTRIBUTE, XMLUtil.toString(newID));
		if (oldID != null) {
			renamedElementIDs.put(oldID, newID);
			originalElementIDs.put(newID, oldID);
		}
		for (final LNElement child : getChildren(element)) {
			renewElementIDs(child);
		}
	}

	private static boolean isFromDocument(final LNElement content, @Nullable final AbstractDOMRootNode root) {
		return root != null && Util.equals(root.getInstanceID().encode(), XMLUtil.getStringOrNull(content, INSTANCE_ID));
	}

	@Nullable
	private static Class<?> nodeClassOf(final LNElement element) {
		try {
			return Class.forName(DomXmlClassNameConverter.convertIfConvertable(
					XMLUtil.getString(element, AbstractDOMNode.XML_CLASS_NAME, "")));
		} catch (final ClassNotFoundException | UnsupportedElementException e) {
			return null;
		}
	}

	private static Clipboard getClipboard() {
		return Toolkit.getDefaultToolkit().getSystemClipboard();
	}

	/**
	 * @return the clipboard content element with the node elements as children, or null when the
	 * clipboard holds no DOM nodes
	 */
	@Nullable
	private static LNElement readClipboard() {
		try {
			final Clipboard clipboard = getClipboard();
			if (!clipboard.isDataFlavorAvailable(DOM_NODES_FLAVOR)) {
				return null;
			}
			return XMLUtil.transformStringToXMLElement((String) clipboard.getData(DOM_NODES_FLAVOR));
		} catch (final IllegalStateException | HeadlessException | UnsupportedFlavorException | IOException e) {
			return null;
		}
	}

	private static final class PendingReference {
		private final UUID elementID;
		private final ReferenceSetter<?> setter;

		private PendingReference(final UUID elementID, final ReferenceSetter<?> setter) {
			this.elementID = elementID;
			this.setter = setter;
		}
	}

	/**
	 * The clipboard form of copied nodes: the XML of the clipboard content element.
	 */
	private static final class DOMNodesTransferable implements Transferable {
		private final String xml;

		private DOMNodesTransferable(final String xml) {
			this.xml = xml;
		}

		@Override
		public DataFlavor[] getTransferDataFlavors() {
			return new DataFlavor[] { DOM_NODES_FLAVOR };
		}

		@Override
		public boolean isDataFlavorSupported(final DataFlavor flavor) {
			return DOM_NODES_FLAVOR.equals(flavor);
		}

		@Override
		@NotNull
		public Object getTransferData(final DataFlavor flavor) throws UnsupportedFlavorException {
			if (!isDataFlavorSupported(flavor)) {
				throw new UnsupportedFlavorException(flavor);
			}
			return xml;
		}
	}
}
