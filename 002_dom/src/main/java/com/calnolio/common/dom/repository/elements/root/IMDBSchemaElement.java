/*
 * Models an IMDB schema node in the repository tree that acts as the root of its resource
 * definitions and holds an uploaded bundle of compiled Java classes. The node stores a root
 * package, a builder class name, the class jar as Binary, a JavaClassImportInfoContainer with
 * upload statistics and a list of class warnings. doFillXMLElement writes all of these, and
 * loadFromElement reads them back. uploadClassFile walks a class directory and packs matching
 * .class files into an in-memory jar through addDirectoryToJar and writeJarEntry; it replaces the
 * stored jar only once at least one class was packed. The nested edit controller exposes the
 * package, the builder name and a read-only upload summary to the detail panel.
 */
package com.calnolio.common.dom.repository.elements.root;

import com.calnolio.base.collection.list.RList;
import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.AbstractDOMUINode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.repository.elements.AbstractURIPathSegmentResourceElement;
import com.calnolio.common.dom.repository.elements.DOMResourceDefinition;
import com.calnolio.common.dom.repository.elements.ResourceDirectoryElement;
import com.calnolio.common.dom.repository.elements.resource.BaseResourceElement;
import com.calnolio.common.dom.repository.elements.resource.RepositoryResourceElement;
import com.calnolio.common.dom.repository.elements.resource.ServiceElement;
import com.calnolio.common.dom.repository.sections.structure.IMDBSchemaElementDPSection;
import com.calnolio.common.dom.repository.util.RepositoryUserActionsUtil;
import com.calnolio.common.dom.repository.util.URIUtil;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.locale.legacy.GermanStringToDataLegacy;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.util.Resources;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import ln.base_data.Data;
import ln.base_data.exception.LNIOException;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Binary;
import ln.base_data.other.Symbol;
import ln.base_data.text.Identifier;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_data.text.URIPathSegment;
import ln.base_data.text.VarChar;
import ln.base_encode.DecodingException;
import ln.base_encode.Encodings;
import ln.base_util.IteratorUtil;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import calnolio.api.rest.contract.ClassNameProvider;
import calnolio.api.rest.contract.ContainerResourceDefinition;
import calnolio.api.rest.contract.ResourceDefinition;
import calnolio.api.rest.contract.ResourceDefinitionRoot;

import org.jetbrains.annotations.NotNull;

/**
 * As the ResourceDefinitionRoot, the node reports an empty URI path and a NIL path segment for
 * itself. The overloads that take a root delegate to that root cast to DOMResourceDefinition.
 */
public class IMDBSchemaElement
    extends AbstractDOMUINode
    implements DOMGUIController, ResourceDefinitionRoot, DOMResourceDefinition
{
    /**
     * New-node configuration listed in RepositoryRESTFolder's creation menu; its label and symbol
     * match getTypeName and getSymbol.
     */
    public static final DOMUserActions.NewNodeConfiguration CONFIG = new DOMUserActions.NewNodeConfiguration<>(IMDBSchemaElement.class,
                                                                                 UIText.DE("IMDB-Schema"),
                                                                                 Symbol.DATABASE_16);

    /**
     * Root package and builder class name start as NIL. validateNode reports a NIL builder name,
     * and getFullIMDBBuilderClassName joins both parts with a dot.
     */
    private Text packageName = Text.NIL;
    private Text imdbBuilderClassName = Text.NIL;
    /**
     * Jar bytes from the last successful upload; NIL until then, and NIL again after
     * deleteClasses.
     */
    private Binary classZipFile = Binary.NIL;
    /**
     * Upload statistics that belong to classZipFile; null means no classes are loaded, and the
     * edit controller then shows a fixed placeholder label.
     */
    private JavaClassImportInfoContainer classInfoContainer = null;

    /**
     *  Warnings that came up while loading the Java classes; they are added to the validation messages of this node.
     */
    private List<Data> javaClassWarnings = new ArrayList<Data>();

    public IMDBSchemaElement() {
    }

    /**
     * The superclass reads the common node data first, then loadFromElement decodes this node's
     * own attributes and children; a DecodingException propagates out of the constructor.
     */
    public IMDBSchemaElement(DOMImportExportHandler importExportHandler, LNElement element)
        throws DecodingException
    {
        super(importExportHandler, element);
        loadFromElement(importExportHandler, element);
    }

    /**
     * Null when the node has no description document, otherwise the description's plain text.
     */
    public String getResourceDescription()
    {
        MediaDocument description = getDescription();
        return (description == null) ? null : description.getText();
    }

    /**
     * Ignores this node's state and casts the given root to DOMResourceDefinition, so any other
     * ResourceDefinition type fails with a ClassCastException.
     */
    public ResourceDefinition getResourceDefinitionParent(ResourceDefinition resourceDefinitionRoot)
    {
        return ((DOMResourceDefinition) resourceDefinitionRoot).getResourceDefinitionParent();
    }

    @Override
    public ResourceDefinition getResourceDefinitionParent()
    {
        return URIUtil.getResourceParent(this);
    }

    /**
     * The name is whatever toString yields for the node, wrapped as a Name.
     */
    public Name getName()
    {
        return Name.valueOf(toString());
    }

    public String getURIPath(ResourceDefinition resourceDefinitionRoot)
    {
        return ((DOMResourceDefinition) resourceDefinitionRoot).getURIPath();
    }

    @Override
    public String getURIPath()
    {
        // As the root, the schema itself has an empty URI path.
        return "";
    }

    @Override
    public URIPathSegment getURIPathSegment(ResourceDefinition resourceDefinitionRoot)
    {
        return ((DOMResourceDefinition) resourceDefinitionRoot).getURIPathSegment();
    }

    @Override
    public URIPathSegment getURIPathSegment()
    {
        return URIPathSegment.NIL;
    }

    @Override
    public boolean isDynamic()
    {
        return false;
    }

    /**
     * The root argument is unused; URIUtil collects the links starting from this node.
     */
    public RList<ResourceDefinition> getLinkedResourceDefinitions(ResourceDefinitionRoot root)
    {
        return URIUtil.getLinkedURIs(this);
    }

    @Override
    @NotNull
    public Data getTypeName()
    {
        return UIText.DE("IMDB-Schema");
    }

    @Override
    @NotNull
    public Symbol getSymbol()
    {
        return Symbol.DATABASE_16;
    }

    @Override
    public int getRowFormatID()
    {
        return Resources.FORMAT_FOLDER_4_STANDARD_BOLD;
    }

    @Override
    public boolean usesUniqueIdentifiers()
    {
        return true;
    }

    @Override
    public DOMDPSection createDOMDPSection(
        DOMUIContext context,
        DOMDPSectionModel model,
        boolean tabbed,
        Mode mode,
        Options... options)
    {
        // The tabbed flag is not passed on; the section is built from context, model, mode and
        // options only.
        return new IMDBSchemaElementDPSection(context, model, mode, options);
    }

    /**
     * Binds the detail panel's property names to node accessors. Each setter returns the names of
     * the properties it actually changed, so an unchanged value yields an empty list.
     */
    public static class IMDBSchemaElementEditController
        extends AbstractDOMEditController<IMDBSchemaElement>
    {
        public static final String PROPERTY_ROOT_PACKAGE = "rootPackage";
        public static final String PROPERTY_IMDB_BUILDER_CLASS_NAME = "imdbBuilderClassName";
        public static final String PROPERTY_CLASS_INFO_LABEL_TEXT = "classInfoLabelText";

       /**
        * Private, so instances come only from createEditController.
        */
       private IMDBSchemaElementEditController(IMDBSchemaElement node)
        {
            super(node);

            this.registerEditControllerOperation(
                IMDBSchemaElementEditController.PROPERTY_ROOT_PACKAGE,
                new AbstractEditControllerOperation<IMDBSchemaElement, String>() {
                    @Override
                    protected List<String> setValue(DOMUIContext context, IMDBSchemaElement node, String value)
                    {
                        // The raw string is converted via VarChar to Text; setRootPackage then
                        // compares it and calls nodeChanged only on a real change.
                        return node.setRootPackage(context, Text.TYPE.convert(VarChar.valueOf(value)));
                    }

                    @Override
                    protected String getValue(DOMUIContext context, IMDBSchemaElement node)
                    {
                        return node.getRootPackage().stringValue();
                    }
                });

            this.registerEditControllerOperation(
                IMDBSchemaElementEditController.PROPERTY_IMDB_BUILDER_CLASS_NAME,
                new AbstractEditControllerOperation<IMDBSchemaElement, String>() {
                    @Override
                    protected List<String> setValue(DOMUIContext context, IMDBSchemaElement node, String value)
                    {
                        return node.setImdbBuilderClassName(context, Text.TYPE.convert(VarChar.valueOf(value)));
                    }

                    @Override
                    protected String getValue(DOMUIContext context, IMDBSchemaElement node)
                    {
                        return node.getImdbBuilderClassName().stringValue();
                    }
                });

            // Read-only label: setValue discards its input and reports no change. getValue renders
            // either the placeholder for no loaded classes or the summary text from the container.
            this.registerEditControllerOperation(
                IMDBSchemaElementEditController.PROPERTY_CLASS_INFO_LABEL_TEXT,
                new AbstractEditControllerOperation<IMDBSchemaElement, String>() {
                    @Override
                    protected List<String> setValue(DOMUIContext context, IMDBSchemaElement node, String value)
                    {
                        return Collections.emptyList();
                    }

                    @Override
                    protected String getValue(DOMUIContext context, IMDBSchemaElement node)
                    {
                        JavaClassImportInfoContainer classInfoContainer = node.getClassInfoContainer();
                        Data infoLabelText = (classInfoContainer == null)
                            ? UIText.DE("(Keine Klassen geladen)")
                            : classInfoContainer.getInfoLabelText();
                        return DisplayDataFormatContextManager.toDisplayString(infoLabelText);
                    }
                });
        }

        /**
         * Builds the menu in two groups. Creation entries for resource directories, resources,
         * services and base resources come first; after a separator follow the default folder
         * actions for the same four node classes.
         */
        @Override
        protected UserActionList doGetUserActionList(IMDBSchemaElement schemaElement, DOMExplorerDetailSection explorerDetailSection)
        {
            UserActionList list = new UserActionList();

            list.addChildren(new DOMUserActions.NewNodeUserActionList(explorerDetailSection, schemaElement,
                                                       ResourceDirectoryElement.createNewResDirElementConfig(schemaElement),
                                                       RepositoryResourceElement.createNewResourceNodeConfiguration(schemaElement),
                                                       ServiceElement.createNewServiceNodeConfiguration(schemaElement),
                                                       BaseResourceElement.NEW_NODE_CONFIG));
            
            list.addSeparator();

            list.addAll(RepositoryUserActionsUtil.getDefaultFolderUserActionList(explorerDetailSection, schemaElement,
                                                                                 ResourceDirectoryElement.class,
                                                                                 ServiceElement.class,
                                                                                 RepositoryResourceElement.class,
                                                                                 BaseResourceElement.class));

            return list;
        }

    }

    public Text getFullIMDBBuilderClassName() {
        // Joins package and class name with a dot, e.g. package com.acme and class Builder give
        // com.acme.Builder.
        return Text.valueOf(packageName.stringValue() + "." + imdbBuilderClassName.stringValue());
    }

    /**
     * Return the jar file containing all IMDB classes.
     */
    public Binary getClassZipFile()
    {
        return classZipFile;
    }

    /**
     * Clears the warnings first, then drops the jar and its statistics and marks the node changed.
     * Finally it empties the class inspection messages of each
     * AbstractURIPathSegmentResourceElement found in the node tree.
     */
    public void deleteClasses(DOMExecutionContext context)
    {
        setJavaClassesWarnings(Collections.<Data>emptyList(), context);

        classZipFile = Binary.NIL;
        classInfoContainer = null;
        this.nodeChanged(context);

        // The cast below relies on ClassFilterIterator yielding only nodes of the class passed to
        // it.
        for (Iterator iterator = new IteratorUtil.ClassFilterIterator(getTreeIterator(), AbstractURIPathSegmentResourceElement.class);
             iterator.hasNext();) {
            AbstractURIPathSegmentResourceElement uriPathSegmentResourceElement
                = (AbstractURIPathSegmentResourceElement) iterator.next();
            uriPathSegmentResourceElement.setClassInspectionValidationMessages(Collections.<Data>emptyList(), context);
        }
    }

    /**
     * Precondition: rootDir must be a directory, otherwise an LNIOException is raised before
     * anything is read. The user name goes into the new statistics, together with the time of
     * their creation.
     */
    public JavaClassImportInfoContainer uploadClassFile(DOMExecutionContext context, File rootDir, String userName)
        throws IOException
    {
        if (!rootDir.isDirectory()) {
            throw new LNIOException(UIText.DE("Bitte geben Sie ein Verzeichnis an!"));
        }

        // Relative jar paths already written. Both collection passes share this set, so a class
        // met twice is stored once, from whichever pass saw it first.
        Set<String> classNames = new HashSet<String>();
        JavaClassImportInfoContainer uploadInfo = new JavaClassImportInfoContainer(Name.valueOf(userName));

        Manifest jarMan = createManifest();

        // The jar is assembled entirely in memory, in a 1000-byte buffer that grows as entries are
        // written.
        ByteArrayOutputStream jarMemBuffer = new ByteArrayOutputStream(1000);
        JarOutputStream jarStream = new JarOutputStream(jarMemBuffer, jarMan);

        // First pass covers the package tree; e.g. package com.acme under /cls reads /cls/com/acme
        // recursively. Entry names are taken relative to rootDir, so they keep the full package
        // path.
        addDirectoryToJar(
            new File(rootDir, getPackageName().replace('.', File.separatorChar)),
            jarStream,
            rootDir.getPath(),
            uploadInfo,
            classNames);

        // Second pass covers directories named by nodes in the tree; classes the package pass
        // already added are skipped as duplicates.
        addNodeClassesToJar(rootDir, jarStream, rootDir.getPath(), uploadInfo, classNames);

        // Closing writes the jar's central directory; only after this does the buffer hold a
        // complete archive.
        jarStream.close();

        // With zero classes the upload fails with an LNIOException. The fields are assigned only
        // below, so the jar and statistics stored before stay in place.
        if (uploadInfo.getClassCount() == 0) {
            throw new LNIOException(UIText.textDE("Unter dem Ordner '%1' gibt es keine Klassen!")
                .param("%1", Text.valueOf(rootDir.getPath())).build());
        }

        // Jar and statistics are replaced together, then the node change is signalled.
        classZipFile = Binary.valueOf(jarMemBuffer.toByteArray());
        classInfoContainer = uploadInfo;
        this.nodeChanged(context);

        return this.classInfoContainer;
    }

    @Override
    public Iterator<ResourceDefinition> getAllResourceDefinitions()
    {
        // Maps each tree node to itself when it implements ResourceDefinition, and to null
        // otherwise.
        return new IteratorUtil.TypeFilterIterator<ResourceDefinition, AbstractDOMNode>(getTreeIterator()) {
            @Override
            public ResourceDefinition filter(AbstractDOMNode node)
            {
                return node instanceof ResourceDefinition ? (ResourceDefinition) node : null;
            }
        };
    }

    /**
     * Creates the manifest for the class jar.
     */
    private Manifest createManifest()
    {
        // Sets the manifest version, fixed codebase and permission attributes, and the node's
        // display string as Application-Name.
        Manifest mf = new Manifest();
        mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        mf.getMainAttributes().put(new Attributes.Name("Codebase"), "*");
        mf.getMainAttributes().put(new Attributes.Name("Application-Library-Allowable-Codebase"), "*");
        mf.getMainAttributes().put(new Attributes.Name("Caller-Allowable-Codebase"), "*");
        mf.getMainAttributes().put(new Attributes.Name("Permissions"), "all-permissions");
        mf.getMainAttributes().put(new Attributes.Name("Application-Name"), this.toString());
        return mf;
    }

    /**
     * Recurses through directories. A plain file is packed only if its canonical path ends in
     * .class, compared case-insensitively, so Foo.CLASS qualifies. The class count rises only for
     * entries actually written, not for duplicates. A missing directory passed by the callers adds
     * nothing, since it is neither a directory nor has a .class ending.
     */
    private static void addDirectoryToJar(
        File dir,
        JarOutputStream jarStream,
        String pathPrefix,
        JavaClassImportInfoContainer uploadInfo,
        Set<String> classNames)
        throws IOException
    {
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            // listFiles returns null when the directory cannot be listed; such a directory is
            // skipped.
            if (files != null) {
                for (File aFile : files) {
                    addDirectoryToJar(aFile, jarStream, pathPrefix, uploadInfo, classNames);
                }
            }
        }
        else {
            String fileName = dir.getCanonicalPath().toLowerCase();

            if (!fileName.endsWith(".class")) {
                return;
            }

            if (!writeJarEntry(dir, jarStream, pathPrefix, uploadInfo, classNames)) {
                return;
            }

            uploadInfo.incrementClassCount();
        }
    }

    /**
     * Adds the class folders of all class name providers and the message folders of all container resources in the
     * node tree.
     */
    private void addNodeClassesToJar(
        File rootDir,
        JarOutputStream jarStream,
        String pathPrefix,
        JavaClassImportInfoContainer uploadInfo,
        Set<String> classNames)
        throws IOException
    {
        // Walks every node in the tree; a node implementing both interfaces contributes both its
        // class directory and its message folder.
        Iterator treeIterator = getTreeIterator();
        while (treeIterator.hasNext()) {
            AbstractDOMNode node = (AbstractDOMNode) treeIterator.next();
            if (node instanceof ClassNameProvider) {
                ClassNameProvider classNameProvider = (ClassNameProvider) node;
                // The whole directory of the class's package is added. E.g. com.acme.api.Order
                // under /cls adds every .class file below /cls/com/acme/api, not just Order.class.
                addDirectoryToJar(
                    new File(rootDir, classNameProvider.getExpandedJavaClassName().replace('.', File.separatorChar) + ".class")
                        .getParentFile(),
                    jarStream,
                    pathPrefix,
                    uploadInfo,
                    classNames);
            }
            if (node instanceof ContainerResourceDefinition) {
                ContainerResourceDefinition containerDefinition = (ContainerResourceDefinition) node;
                String className = containerDefinition.getClassName();
                className.substring(className.lastIndexOf('.') + 1);
                // Adds the .class files of the _message folder under the container path; e.g.
                // container path a.b under /cls gives /cls/a/b/_message.
                addDirectoryToJar(
                    new File(rootDir,
                             containerDefinition.getContainerPath().replace('.', File.separatorChar) + File.separatorChar + "_message"),
                    jarStream,
                    pathPrefix,
                    uploadInfo,
                    classNames);
            }
        }
    }

    /**
     * Returns false without writing when the relative path was already added, so callers count
     * only newly written classes. The entry keeps the file's modification time. Its bytes are
     * copied in 1024-byte chunks, and each chunk is also added to the upload's total size.
     */
    private static boolean writeJarEntry(
        File dir, JarOutputStream jarStream, String pathPrefix, JavaClassImportInfoContainer uploadInfo,
        Set<String> classNames)
        throws IOException
    {
        String relativePath = relativeJarPath(dir, pathPrefix);

        if (!classNames.add(relativePath)) { // the first occurrence is the correct one
            return false;
        }

        final JarEntry entry = new JarEntry(relativePath);
        entry.setTime(dir.lastModified());
        jarStream.putNextEntry(entry);

        try(BufferedInputStream in = new BufferedInputStream(new FileInputStream(dir)))
        {
            final byte[] buffer = new byte[1024];
            for(;;)
            {
                final int count = in.read(buffer);
                if(count < 0)
                {
                    break;
                }
                jarStream.write(buffer, 0, count);
                uploadInfo.addTotalSize(count);
            }

            jarStream.closeEntry();
        }

        return true;
    }

    /**
     * Turns a file path into a jar entry name relative to pathPrefix, using forward slashes. With
     * prefix /cls, which becomes /cls/, the file /cls/com/acme/A.class yields com/acme/A.class. A
     * path equal to /cls, one character shorter than the prefix, yields an empty name, and any
     * shorter path is returned whole.
     */
    private static String relativeJarPath(File dir, String pathPrefix)
    {
        String fullPath = dir.getPath().replace(File.separator, "/");
        String prefix = pathPrefix.replace(File.separator, "/") + (pathPrefix.endsWith("/") ? "" : "/");

        if (fullPath.length() >= prefix.length()) {
            return fullPath.substring(prefix.length());
        }
        else if (fullPath.length() == prefix.length() - 1) {
            return "";
        }
        else {
            return fullPath;
        }
    }

    public String getPackageName()
    {
        return packageName.stringValue();
    }

    public Text getImdbBuilderClassName()
    {
        return imdbBuilderClassName;
    }

    private Text getRootPackage()
    {
        return packageName;
    }

    /**
     * Returns the changed property name for the edit controller. An equal value returns an empty
     * list and marks nothing changed.
     */
    private List<String> setRootPackage(DOMExecutionContext context, Text text)
    {
        if (!this.packageName.equals(text)) {
            this.packageName = text;
            nodeChanged(context);

            return Collections.singletonList(IMDBSchemaElementEditController.PROPERTY_ROOT_PACKAGE);
        }

        return Collections.emptyList();
    }

    /**
     * Same change detection as setRootPackage, reporting the builder class name property instead.
     */
    private List<String> setImdbBuilderClassName(DOMExecutionContext context, Text text)
    {
        if (!this.imdbBuilderClassName.equals(text)) {
            this.imdbBuilderClassName = text;
            nodeChanged(context);

            return Collections.singletonList(IMDBSchemaElementEditController.PROPERTY_IMDB_BUILDER_CLASS_NAME);
        }

        return Collections.emptyList();
    }

    private JavaClassImportInfoContainer getClassInfoContainer()
    {
        return classInfoContainer;
    }

    /**
     * Writes the three values as encoded attributes, the statistics as a ClassInfoContainer child
     * only when present, and each warning as its own javaClassWarning child with XML-encoded data.
     * loadFromElement reads the same names back.
     */
    @Override
    protected void doFillXMLElement(LNElement element)
    {
        element.setAttribute("rootPackage", packageName.encode());
        element.setAttribute("imdbBuilderClassName", imdbBuilderClassName.encode());
        element.setAttribute("classZipFile", classZipFile.encode());

        if (classInfoContainer != null) {
            element.addChild(classInfoContainer.createLNElement("ClassInfoContainer"));
        }

        for (Data warning : javaClassWarnings) {
            LNElement warningXMLElement = new LNElement("javaClassWarning");
            warningXMLElement.setAttribute("messageData", Encodings.encodeToXML(warning));
            element.addChild(warningXMLElement);
        }
    }

    @Override
    protected void doKill(DOMExecutionContext context)
    {
    }

    /**
     * Decodes the attributes written by doFillXMLElement; a decoding failure propagates to the
     * import constructor.
     */
    private void loadFromElement(DOMImportExportHandler importExportHandler, LNElement element) throws DecodingException
    {
        try {
            packageName = Text.TYPE.decode(XMLUtil.getString(element, "rootPackage"));

            // When imdbRootBuilderClassName is present it takes precedence; doFillXMLElement only
            // ever writes imdbBuilderClassName.
            if (XMLUtil.containsAttribute(element, "imdbRootBuilderClassName")) {
                imdbBuilderClassName = Text.TYPE.decode(XMLUtil.getString(element, "imdbRootBuilderClassName"));
            }
            else {
                imdbBuilderClassName = Text.TYPE.decode(XMLUtil.getString(element, "imdbBuilderClassName"));
            }

            classZipFile = Binary.TYPE.decode(XMLUtil.getString(element, "classZipFile"));
        }
        catch (DecodingException e) {
            throw e;
        }

        // Without a ClassInfoContainer child the statistics stay null, which means no classes are
        // loaded.
        LNElement classInfoElement = element.getChild("ClassInfoContainer");
        if (classInfoElement != null) {
            classInfoContainer = new JavaClassImportInfoContainer(classInfoElement);
        }

        List<Data> warnings = new ArrayList<Data>();

        // A warning with a plain message attribute is read from that attribute; otherwise it is
        // decoded from messageData.
        for (LNElement warningXMLElement : (List<LNElement>) (List<?>) element.getChildren("javaClassWarning")) {
            if (XMLUtil.containsAttribute(warningXMLElement, "message")) {
                // legacy format with a plain message text
                warnings.add(GermanStringToDataLegacy.getUITextBlockByImport(warningXMLElement, "message"));
            }
            else {
                warnings.add(Encodings.decodeFromXML(XMLUtil.getString(warningXMLElement, "messageData")));
            }
        }

        // Goes through the setter so the list is copied. The field starts empty, so an empty
        // loaded list causes no nodeChanged call.
        setJavaClassesWarnings(warnings, importExportHandler.getDOMExecutionContext());
    }

    @Override
    @NotNull
    protected DOMEditController createEditController()
    {
        return new IMDBSchemaElementEditController(this);
    }

    @Override
    public void validateNode(List<Data> messages)
    {
        // After the base class's checks, adds a message when the builder class name is NIL, then
        // every stored class warning.
        super.validateNode(messages);

        if (imdbBuilderClassName.isNIL()) {
            messages.add(UIText.DE("Bitte geben Sie den Namen der Java-Klasse für den IMDB-Builder an!"));
        }

        messages.addAll(javaClassWarnings);
    }

    @Override
    protected DOMVersion doGetLeastAvailableVersion()
    {
        return DOMVersion.V2013_12;
    }

    /**
     * Sets the java class warning list which is attached to the node as optional warning messages.
     *
     * @param javaClassWarnings List containing java class warnings concerning the classes imported into the
     *                          node. <code>null</code> clears the list.
     * @param context DOMExecutionContext, in which the modifications from this method shall be performed.
     */
    public void setJavaClassesWarnings(List<Data> javaClassWarnings, DOMExecutionContext context)
    {
        // ArrayList.equals compares element by element, so an equal list changes nothing. Null is
        // never equal, so passing null clears the list and marks the node changed even when it was
        // already empty.
        if (!this.javaClassWarnings.equals(javaClassWarnings)) {
            if (javaClassWarnings == null) {
                this.javaClassWarnings.clear();
            }
            else {
                // Stores a copy, so later changes to the caller's list do not reach the node.
                this.javaClassWarnings = new ArrayList<Data>(javaClassWarnings);
            }
            this.nodeChanged(context);
        }
    }

    public Identifier getSchemaID() {
        // The node's ID property is read as Text; without a value the schema ID is Identifier.NIL.
        Text imdbuuid = (Text) propID().get();
        return imdbuuid != null ? Identifier.TYPE.convert(imdbuuid) : Identifier.NIL;
    }
}
