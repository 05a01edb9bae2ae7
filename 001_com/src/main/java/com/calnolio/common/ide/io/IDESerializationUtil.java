/*
 * Converts IDE project node trees to and from a UUID-keyed map of per-node property maps
 * (IDESerializedTree), in XML or node form, and reads and writes executable files built from them.
 * A file starts with a raw two-byte signature, followed by an encrypted zip stream holding a
 * "header" entry and then a "content" entry, always in that order. Writers serialize the tree,
 * downgrade it to the target language level, then store header and content. Readers check the
 * signature, decrypt, verify entry names in sequence, upgrade the tree to the current version and
 * rebuild nodes through a shared ImportHandler that is finished only after every node exists.
 */
package com.calnolio.common.ide.io;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.io.legacy.IDELegacyHandler;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.DefaultImportHandler;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.mainclasses.HelpConfiguration;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutable;
import com.calnolio.common.ide.nodes.mainclasses.IDEMainClass;
import com.calnolio.common.ide.nodes.mainclasses.ProgramType;
import com.calnolio.common.ide.nodes.structure.IDERootNode;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.common.ide.nodes.util.IDENodeHelper;
import com.calnolio.lisa.license.legacy.LicenseException;
import com.calnolio.lisa.util.EncryptionUtil;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.util.status.Status;
import com.calnolio.lisa.util.status.StatusListener;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataSet;
import ln.base_data.exception.LNIOException;
import ln.base_data.i18n.UIText;
import ln.base_data.num.Int32;
import ln.base_data.other.Bool;
import ln.base_data.other.UUID;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_encode.DecodingException;
import ln.base_encode.Encodings;
import ln.base_io_old.util.filehandling.FileSupport;
import ln.base_util.Util;
import ln.modeling.node.NodeID;
import ln.xml.LNElement;
import ln.xml.XMLReader;
import ln.xml.XMLUtil;

import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.dashboard.data.SingleDimensionDashboardDataKey;
import calnolio.api.dashboard.fidataaccess.ExternalAccessManager;

import org.eclipse.collections.api.map.MutableMap;
import org.eclipse.collections.impl.factory.Maps;
import org.eclipse.collections.impl.list.mutable.FastList;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IDESerializationUtil {

    /**
     * Static-only utility; any reflective instantiation fails immediately.
     */
    private IDESerializationUtil() {
        throw new AssertionError();
    }

    /**
     * Written unencrypted before the zip stream and compared byte by byte by every reader before
     * decryption starts.
     */
    private static final byte[] fileSignature = {(byte) 'I', (byte) 0xDE};

    //Stream stuff
    public static ProgramType extractProgramType(InputStream inputStream) throws IOException {
        // Reads and parses the whole header, so the stream is closed afterwards and cannot be
        // reused.
        return readHeaderFromStream(inputStream).getProgramType();
    }

    /**
     * Walks every node from the tree iterator and stores its property map under its UUID. If the
     * same UUID comes up twice, the later map replaces the earlier one but gets a merged child
     * list. The result is then downgraded to targetVersion.
     */
    public static IDESerializedTree serializeTree(IDENode root, IDEVersion targetVersion) {
        MutableMap<UUID, Map<String, Data>> serializedProperties = Maps.mutable.empty();
        for (Iterator<IDENode> it = IDENode.getTreeIterator(root); it.hasNext(); ) {
            IDENode node = it.next();
            Map<String, Data> props = getNodeProperties(node);
            // Map.put returns the map previously stored for this UUID, or null the first time,
            // which is how duplicates are detected.
            Map<String, Data> previous = serializedProperties.put(node.getUUID(), props);
            if (previous != null) {
                //merge the children of both entries stored for the same node
                LinkedHashSet<UUID> childrenSet = new LinkedHashSet<>();
                getChildrenList(props).forEach((Consumer<? super UUID>) childrenSet::add);
                getChildrenList(previous).forEach((Consumer<? super UUID>) childrenSet::add);
                // Children of the newer entry come first, then unseen children of the older one,
                // with order kept and duplicates dropped: new [A,B] and old [B,C] give [A,B,C].
                props.put("childrenList", ReadableDataList.valueOf(IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(childrenSet))));
            }
        }

        // The tree is built in current-version form and only converted here, so callers always
        // receive targetVersion layout.
        return IDELegacyHandler.createIDELegacyHandler().downgradeToVersion(
                new IDESerializedTree(root.getUUID(), serializedProperties), targetVersion);
    }

    /**
     * Inverse of createLNElement: reads rootID, then one EntryElement per node with elementID and
     * one ValueElement per property holding key and XML-encoded value. A later EntryElement with
     * the same elementID replaces an earlier one.
     */
    @SuppressWarnings("unchecked")
    public static IDESerializedTree serializedTree(LNElement rootElement) throws IOException {
        try {
            UUID rootUUID = (UUID) UUID.TYPE.decode(XMLUtil.getString(rootElement, "rootID"));
            MutableMap<UUID, Map<String, Data>> serializedProperties = Maps.mutable.empty();
            // getChildren yields a raw list, so it is cast through List to the element type.
            for (LNElement nodeElement : (List<LNElement>) (List) rootElement.getChildren("EntryElement")) {
                UUID nodeID = (UUID) UUID.TYPE.decode(XMLUtil.getString(nodeElement, "elementID"));
                MutableMap<String, Data> nodeProperties = Maps.mutable.empty();
                for (LNElement propertyElement : (List<LNElement>) (List) nodeElement.getChildren("ValueElement")) {
                    String key = XMLUtil.getString(propertyElement, "key");
                    Data value = Encodings.decodeFromXML(XMLUtil.getString(propertyElement, "value"));
                    nodeProperties.put(key, value);
                }
                serializedProperties.put(nodeID, nodeProperties);
            }
            return new IDESerializedTree(rootUUID, serializedProperties);
        } catch (DecodingException exc) {
            // Decoding failures of IDs or values surface as IOException, so callers handle a
            // single checked type.
            throw new IOException(exc);
        }
    }

    /**
     * Splits the tree into one new tree per direct child of the root; the root's own entry is in
     * none of them.
     */
    public static Collection<IDESerializedTree> spliceTree(IDESerializedTree originalTree) {
        return collectChildTrees(originalTree, originalTree.getRootID());
    }

    /**
     * Each subtree keeps the source's current-version flag and language level, so later upgrade
     * logic treats it like the original. Nodes not reachable through childrenList are left out.
     */
    private static Collection<IDESerializedTree> collectChildTrees(IDESerializedTree originalTree, UUID subTreeRootID) {
        Map<UUID, Map<String, Data>> properties = originalTree.getSerializedProperties();
        Map<String, Data> rootProps = properties.get(subTreeRootID);
        ReadableDataList<UUID> childIDs = getChildrenList(rootProps);

        FastList<IDESerializedTree> subtrees = new FastList<>(childIDs.size());

        for (UUID childID : childIDs) {
            // A fresh mutable map per subtree, since copySubtree fills it in place.
            IDESerializedTree newSubTree = new IDESerializedTree(childID, Maps.mutable.<UUID, Map<String, Data>>empty());
            if (originalTree.isCurrentVersion()) newSubTree.setCurrentVersionFlag();
            newSubTree.setTreeLanguageLevel(originalTree.getTreeLanguageLevel());
            copySubtree(originalTree, newSubTree, childID);
            subtrees.add(newSubTree);
        }
        return subtrees;
    }

    private static Map<String, Data> getNodeProperties(IDENode node) {
        return node.getProperties();
    }

    /**
     * Recursive depth-first build starting at the root ID; only nodes reachable through
     * childrenList are created.
     */
    public static IDENode createTree(IDESerializedTree tree){
        tree = createCurrentVersionTree(tree);
        ImportHandler importHandler = new DefaultImportHandler();
        AbstractIDENode node = createNode(tree.getSerializedProperties(), tree.getRootID(), importHandler);
        // Must come after every node is built, because the handler is shared by all createNode
        // calls in this build.
        importHandler.importFinished();
        return node;
    }

    /**
     * Builds every node first, then links parents to children breadth-first from the root. A null
     * listener only suppresses progress, reported as 5, 20, 60, 80 and 100 of 100.
     */
    @SuppressWarnings("unchecked")
    public static IDENode createTree(@NotNull IDESerializedTree tree, @Nullable StatusListener listener){
        reportStatus(listener, Text.NIL, 5);

        tree = createCurrentVersionTree(tree);

        Map<UUID, Map<String, Data>>  serializedProperties = tree.getSerializedProperties();
        reportStatus(listener, Text.NIL, 20);

        ImportHandler importHandler = new DefaultImportHandler();
        // Every stored entry becomes a node, even ones unreachable from the root; those are
        // created and registered with the import handler but never attached. Collectors.toMap
        // throws IllegalStateException if two entries yield the same node UUID.
        Map<UUID, AbstractIDENode> createdNodes =
                serializedProperties.values().stream()
                .map(nodePropertiesMap -> createNode(nodePropertiesMap, importHandler))
                .collect(Collectors.toMap(AbstractIDENode::getUUID, Function.identity()));

        reportStatus(listener, Text.NIL, 60);

        // Processing uses an explicit queue, so tree depth does not grow the call stack as it does
        // in the recursive createNode.
        AbstractIDENode rootNode = createdNodes.get(tree.getRootID());
        Deque<AbstractIDENode> nodesToProcess = new ArrayDeque<>();
        nodesToProcess.add(rootNode);

        while(!nodesToProcess.isEmpty()){
            AbstractIDENode node = nodesToProcess.removeFirst();
            Map<String, Data> properties  = serializedProperties.get(node.getUUID());
            // Each node's entry must contain a childrenList; an unknown child UUID puts a null
            // into addChild and the queue.
            for(UUID childUUID : (ReadableDataList<UUID>) properties.get("childrenList")) {
                AbstractIDENode childNode = createdNodes.get(childUUID);
                node.addChild(null, childNode);
                nodesToProcess.add(childNode);
            }
        }

        reportStatus(listener, Text.NIL, 80);

        importHandler.importFinished();

        reportStatus(listener, Text.NIL, 100);

        return rootNode;
    }

    /**
     * Writes each property value with Encodings.encodeToXML and each UUID in encoded form,
     * matching what serializedTree decodes.
     */
    public static LNElement createLNElement(IDESerializedTree tree){
        LNElement root = new LNElement("Root");
        root.setAttribute("rootID", XMLUtil.toString(tree.getRootID().encode()));
        Map<UUID, Map<String, Data>> serializedProperties = tree.getSerializedProperties();

        for(Map.Entry<UUID, Map<String, Data>> entries : serializedProperties.entrySet()){
            LNElement entryElement = new LNElement("EntryElement");
            entryElement.setAttribute("elementID",XMLUtil.toString(entries.getKey().encode()));
            for(Map.Entry<String,Data> entryMap : entries.getValue().entrySet()){
                LNElement valueElement = new LNElement("ValueElement");
                valueElement.setAttribute("key", XMLUtil.toString(entryMap.getKey()));
                valueElement.setAttribute("value",XMLUtil.toString(Encodings.encodeToXML(entryMap.getValue())));
                entryElement.addChild(valueElement);
            }
            root.addChild(entryElement);
        }
        return root;
    }

    /**
     * Trees already flagged as current are returned as-is; otherwise the legacy handler upgrades
     * from the tree's stored language level and may return a different object.
     */
    @SuppressWarnings("deprecation")
    public static IDESerializedTree createCurrentVersionTree(IDESerializedTree tree) {
        if (!tree.isCurrentVersion()) {
            IDEVersion sv = tree.getTreeLanguageLevel();
            IDELegacyHandler legacyHandler = IDELegacyHandler.createIDELegacyHandler();
            tree = legacyHandler.updateToCurrentVersion(tree, sv);
        }
        return tree;
    }

    /**
     * The node class is chosen by the NodeMetaInfo registered under the metaInfoID property; the
     * whole property map is passed on for the node to initialize itself.
     */
    @SuppressWarnings("unchecked")
    public static AbstractIDENode createNode(Map<String, Data> nodePropertiesMap, ImportHandler importHandler) {
        NodeID id = IDENodeHelper.initByPropertiesMap(nodePropertiesMap, "metaInfoID");
        IDENodeMetaInfo metaIfo = IDENodeMetaInfo.getNodeMetaInfo(id);
        if (metaIfo != null) {
            return metaIfo.createNewNode(importHandler, nodePropertiesMap);
        } else {
            // An unknown metaInfoID aborts the whole tree build rather than skipping the node.
            throw new IllegalStateException("there isn't a NodeMetaInfo for id " + id);
        }
    }

    /**
     * Returns false, with an error logged, only when startUUID is not found in the tree; I/O
     * problems and user aborts are thrown instead. The tree is stored at the root's own language
     * level.
     */
    public static boolean writeIDEProgramToFile(File target, ProcessLogger logger,
                                                IDERootNode rootNode, UUID startUUID,
                                                Int32 definedStackSize) throws UserAbortedException, IOException {
        // A found node that is not an IDEMainClass fails with ClassCastException here.
        IDEMainClass mainNode = (IDEMainClass) NodeResolver.findNodeInTree(rootNode, startUUID);
        if (mainNode == null) {
            logger.logError(UIText.DE("Das gew\u00e4hlte ausf\u00fchrbare Element wurde im Projekt nicht gefunden!"));
            return false;
        }
        logger.logInfo(UIText.DE("Projekt zur Zielversion konvertieren"));

        IDEVersion targetLanguageLevel = rootNode.getLanguageLevel();
        logger.logInfo(UIText.textDE("Zielversion: %1")
                .param("%1", targetLanguageLevel.getSoftwareVersion())
                .build()
        );

        // Serializing to the root's own level still runs the legacy handler's downgrade step.
        IDESerializedTree startTree = serializeTree(rootNode, targetLanguageLevel);

        logger.logInfo(UIText.DE("Datei-Header erzeugen"));
        IDEFileHeader header = new IDEFileHeader(mainNode, definedStackSize, targetLanguageLevel);
        // Any help type other than NONE counts as having help.
        boolean hasHelp = mainNode.getHelpConfiguration().getHelpType() != HelpConfiguration.HelpType.NONE;
        header.putOptionalData("hasHelp", Bool.valueOf(hasHelp));
        header.putOptionalData("systemVariables", ReadableDataSet.valueOf(rootNode.composeSystemVariablesSet()));
        header.putOptionalData("systemTables", ReadableDataSet.valueOf(rootNode.composeSystemTablesSet()));

        logger.logInfo(UIText.DE("Projekt in Datei speichern"));
        // Ownership of this stream passes to writeExecutableToStream, which closes the zip stream
        // wrapped around it.
        OutputStream fileStream = new FileOutputStream(target);
        writeExecutableToStream(fileStream, startTree, header);

        return true;
    }

    /**
     * Header entry is written first, then content encoded by the codec the header names; readers
     * depend on both this order and the entry names.
     */
    public static void writeExecutableToStream(OutputStream target, IDESerializedTree toStore, IDEFileHeader header)
            throws IOException {

        // Written directly to target so the signature stays readable without decryption.
        target.write(fileSignature);
        try(ZipOutputStream zou = new ZipOutputStream(EncryptionUtil.encrypt(target))) {
            zou.putNextEntry(new ZipEntry("header"));
            header.write(zou);
            zou.closeEntry();

            zou.putNextEntry(new ZipEntry("content"));
            header.getContentType().getCodec().writeContent(zou, toStore);
            zou.closeEntry();

            zou.flush();
        }
    }

    /**
     * Checks signature and header only, except when the header has a main class ID but no program
     * type, as older files do. Then the content is decoded and the tree built to find the entry
     * point and fill in its type and ID. The input stream is closed in every case.
     */
    public static IDEFileHeader readHeaderFromStream(InputStream inputStream) throws IOException {
        try {
            byte[] signature = new byte[2];
            // A short read counts as a bad format just like wrong bytes.
            if (inputStream.read(signature) == signature.length && signature[0] == fileSignature[0] && signature[1] == fileSignature[1]) {

                final ZipInputStream zis = new ZipInputStream(EncryptionUtil.decryptedStream(inputStream));
                try {
                    verifyZipEntryName(zis.getNextEntry().getName(), "header");
                    IDEFileHeader header = new IDEFileHeader(zis);
                    zis.closeEntry();

                    // Headers that already carry a program type, or have no main class ID, skip
                    // the costly content decoding.
                    if(header.getMainClassID() != null && header.getProgramType() == null) {
                        verifyZipEntryName(zis.getNextEntry().getName(), "content");
                        IDESerializedTree tree = header.getContentType().getCodec().readContent(zis);
                        zis.closeEntry();

                        // If the ID is not found in the tree, the header keeps its missing program
                        // type.
                        IDEExecutable programEntryPoint = (IDEExecutable) NodeResolver.findNodeInTree((ProjectNode) createTree(tree), header.getMainClassID());
                        if (programEntryPoint != null) {
                            header = header.copyWithTypeAndID(programEntryPoint.getProgramType(), programEntryPoint.getUUID());
                        }
                    }
                    return header;
                } finally {
                    FileSupport.close(zis);
                }
            }
            else {
                throw new IOException("Unexpected format");
            }
        } finally {
            // Closing here means the caller's stream is unusable after this call, even on success.
            inputStream.close();
        }

    }

    /**
     * Missing files become LNIOException with a user-facing message; other I/O errors pass through
     * unchanged.
     */
    public static IDEProgram readExecutable(File file) throws IOException {
        try {
            InputStream fis = new FileInputStream(file);
            // 65536 bytes is a 64 KiB read buffer over the file.
            return readExecutable(new BufferedInputStream(fis, 65536));
        } catch (FileNotFoundException e) {
            throw new LNIOException(UIText.DE("Die gew\u00e4hlte Datei existiert nicht!"), e);
        }
    }

    /**
     * Delegates straight to the unchecked reader, so no license check happens on this path.
     */
    @SuppressWarnings("deprecation")
    public static IDEProgram readExecutable(final InputStream inputStream) throws IOException {
        return readExecutableWithoutLicenseChecking(inputStream);
    }

    /**
     * Rejects files whose header software version the current IDE cannot open before decoding any
     * content. The tree is rebuilt into nodes, and a missing program type is filled from the entry
     * point as in readHeaderFromStream.
     */
    @SuppressWarnings("deprecation")
    public static IDEProgram readExecutableWithoutLicenseChecking(final InputStream inputStream) throws IOException{
        try {
            byte[] signature = new byte[2];
            if(inputStream.read(signature) == signature.length && Util.equals(signature, fileSignature)){
                final ZipInputStream zin = new ZipInputStream(EncryptionUtil.decryptedStream(inputStream));
                try {
                    verifyZipEntryName(zin.getNextEntry().getName(), "header");
                    IDEFileHeader header = new IDEFileHeader(zin);
                    zin.closeEntry();

                    if (!IDEVersion.getCurrentVersion().canOpen(header.getSoftwareVersion())) {
                        throw new IDEFileVersionException(header.getSoftwareVersion());
                    }
                    verifyZipEntryName(zin.getNextEntry().getName(), "content");
                    IDESerializedTree tree = header.getContentType().getCodec().readContent(zin);
                    zin.closeEntry();

                    // createTree upgrades legacy trees, so the returned project is always in
                    // current-version form.
                    ProjectNode rootNode = (ProjectNode) createTree(tree);
                    if(header.getMainClassID() != null && header.getProgramType() == null) {
                        IDEExecutable programEntryPoint = (IDEExecutable) NodeResolver.findNodeInTree(rootNode, header.getMainClassID());
                        if (programEntryPoint != null) {
                            header = header.copyWithTypeAndID(programEntryPoint.getProgramType(), programEntryPoint.getUUID());
                        }
                    }
                    return new IDEProgram(header, rootNode);
                } finally {
                    FileSupport.close(zin);
                }
            }
            else{
                // Also covers streams shorter than two bytes.
                throw new IDEFileFormatException();
            }
        }finally {
            inputStream.close();
        }
    }

    /**
     * Loads the program fully, then compares it with the license held by ExternalAccessManager; a
     * failing check discards the loaded program and throws LicenseException.
     */
    public static IDEProgram readExecutableFromStream(final InputStream inputStream) throws IOException, LicenseException {
        IDEProgram result = readExecutableWithoutLicenseChecking(inputStream);
        if (!result.isLicenseSupported(ExternalAccessManager.getInstance().getLicense())) {
            throw new LicenseException();
        }
        return result;

    }

    /**
     * Turns read, format and version failures into an unchecked IllegalStateException that keeps
     * the cause.
     */
    public static IDESerializedProgram readSerializableProgramFromStreamThrowRuntimeException(InputStream inputStream) {
        try {
            return readSerializedProgram(inputStream);
        } catch (IOException e) {
            throw new IllegalStateException("{Die gew\u00e4hlte Datei konnte nicht gelesen werden, da sie ung\u00fcltig ist!}", e);
        }
    }

    /**
     * Same signature, entry order and version checks as readExecutableWithoutLicenseChecking, but
     * keeps the content as a serialized tree, upgraded to current version, without creating nodes.
     */
    @SuppressWarnings("deprecation")
    private static IDESerializedProgram readSerializedProgram(final InputStream inputStream) throws IOException {
        try {
            byte[] signature = new byte[2];
            if (inputStream.read(signature) == signature.length && Util.equals(signature, fileSignature)) {
                final ZipInputStream zin = new ZipInputStream(EncryptionUtil.decryptedStream(inputStream));
                try {
                    verifyZipEntryName(zin.getNextEntry().getName(),"header");
                    IDEFileHeader header = new IDEFileHeader(zin);
                    zin.closeEntry();

                    if (!IDEVersion.getCurrentVersion().canOpen(header.getSoftwareVersion()))
                        throw new IDEFileVersionException(header.getSoftwareVersion());

                    verifyZipEntryName(zin.getNextEntry().getName(),"content");
                    IDESerializedTree tree = header.getContentType().getCodec().readContent(zin);
                    zin.closeEntry();

                    return IDESerializedProgram.serialize(header, createCurrentVersionTree(tree));
                } finally {
                    FileSupport.close(zin);
                }
            } else {
                throw new IDEFileFormatException();
            }
        } finally {
            inputStream.close();
        }
    }

    /**
     * Produces the two string keys that createDashboardDataKeyFromSerializedForm reads back; the
     * key's type is not stored, so the result is always rebuilt as a
     * SingleDimensionDashboardDataKey.
     */
    public static Map<String, String> serializeDashboardDataKey(DashboardDataKey dashboardDataKey) {
        Map<String, String> result = Maps.mutable.empty();
        result.put("moduleID", dashboardDataKey.getModuleUUID().encodeObject());
        result.put("nodeID", dashboardDataKey.getNodeUUID().encodeObject());
        return result;
    }

    /**
     * Undecodable IDs become an unchecked IllegalStateException.
     */
    public static DashboardDataKey createDashboardDataKeyFromSerializedForm(Map<String, String> map) {
        try {
            UUID moduleID = (UUID) Encodings.decodeObject(map.get("moduleID"), UUID.class);
            UUID nodeID = (UUID) Encodings.decodeObject(map.get("nodeID"), UUID.class);
            return new SingleDimensionDashboardDataKey(moduleID, nodeID);
        } catch (DecodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // === helper methods ===

    static void writeXmlElement(OutputStream outputStream, LNElement lnElement) throws IOException{
        // The false flag is passed on unchanged to XMLUtil.flushDocument.
        XMLUtil.flushDocument(lnElement, outputStream, false);
    }

    /**
     * Returns the next complete element from the stream; the reader is not closed here.
     */
    static LNElement readXmlElement(InputStream inputStream){
        XMLReader xmlReader = new XMLReader(inputStream);
        return xmlReader.getCompleteNext();
    }

    /**
     * Depth-first: the node is created before its children, and children are attached in
     * childrenList order. Each level adds a stack frame, and every referenced child UUID must have
     * an entry.
     */
    @SuppressWarnings("unchecked")
    public static AbstractIDENode createNode(Map<UUID, Map<String, Data>> serializedProperties, UUID nodeID, ImportHandler importHandler){
        Map<String, Data> nodeProperties =  serializedProperties.get(nodeID);
        AbstractIDENode node = createNode(nodeProperties, importHandler);

        ReadableDataList<UUID> children = (ReadableDataList<UUID>) nodeProperties.get("childrenList");
        for(UUID child : children){
            AbstractIDENode childNode = createNode(serializedProperties, child, importHandler);
            node.addChild(null, childNode);
        }
        return node;
    }

    /**
     * The stored storage level wins over the project level: an entry with storageLanguageLevel set
     * to a value X and any projectLanguageLevel yields IDEVersion.valueOf(X). A value that is not
     * a Name is treated as absent.
     */
    public static IDEVersion getProjectVersion(Map<String, Data> prop) {
        Data storedLL = prop.get("storageLanguageLevel");
        if (storedLL instanceof Name) return IDEVersion.valueOf(((Name) storedLL).stringValue());

        Data originalLL = prop.get("projectLanguageLevel");
        if (originalLL instanceof Name) return IDEVersion.valueOf(((Name) originalLL).stringValue());

        // Fallback when neither property holds a Name.
        return IDEVersion.V105;
    }

    /**
     * Copies references to the same property maps, not copies, so changes to a subtree's node
     * properties show up in the source tree too.
     */
    private static void copySubtree(IDESerializedTree source, IDESerializedTree target, UUID rootID) {
        Map<String, Data> rootProps = source.getSerializedProperties().get(rootID);
        target.getSerializedProperties().put(rootID, rootProps);
        // Revision data is copied only when both trees have a revision map; otherwise it is
        // skipped silently.
        if (target.getLocalRevisionMap() != null && source.getLocalRevisionMap() != null) {
            target.getLocalRevisionMap().put(rootID, source.getLocalRevisionMap().get(rootID));
        }
        ReadableDataList<UUID> childIDs = getChildrenList(rootProps);
        for (UUID childID : childIDs) {
            copySubtree(source, target, childID);
        }
    }

    /**
     * Unchecked cast; a node without a childrenList yields null and fails in the callers' loops.
     */
    @SuppressWarnings("unchecked")
    private static ReadableDataList<UUID> getChildrenList(Map<String, Data> nodeProperties) {
        return (ReadableDataList<UUID>) nodeProperties.get("childrenList");
    }

    /**
     * Comparing from the expected name means a null actual name is reported as a mismatch rather
     * than throwing here.
     */
    private static void verifyZipEntryName(String actualEntryName, String expectedEntryName) throws IOException {
        if (!expectedEntryName.equals(actualEntryName)) {
            String message = String.format("Unexpected ZipEntry. Expected: '%s', Found: '%s'", expectedEntryName, actualEntryName);
            throw new IOException(message);
        }
    }

    /**
     * Progress is always out of a total of 100, with no extra detail text.
     */
    private static void reportStatus(@Nullable StatusListener listener, @NotNull Data message, int progress) {
        if(listener != null){
            listener.statusChanged(new Status(message, progress, 100, Text.NIL));
        }
    }

}
