/*
 * Keeps a REST schema node that stores a jar of compiled Java classes, the builder class name
 * those classes belong to, and facts about the last class import. uploadClassFile walks a chosen
 * directory, packs each .class file into an in-memory jar through addFilesToJar and addFileEntry,
 * and stores the jar and its counts through property-change actions. uploadClasses does the same
 * from an iterator of SourceElement but assigns the fields directly. inspectClasses runs the class
 * inspector over the node and spreads its errors onto the path segment nodes below it, while
 * deleteClasses resets the import state. Each persisted field moves through
 * fillInAdditionalProperties, the import constructor and one nested operation class registered in
 * initEditControllerProperties.
 */
package com.calnolio.common.ide.nodes.rest;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.RList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.CompoundAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.rest.schema.RQLNamespaceResourceWrapper;
import com.calnolio.common.ide.nodes.rest.util.URIUtil;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.rest.IMDBSchemaConfigurationTab;
import com.calnolio.common.ide.util.IDEPredicates;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.exception.LNException;
import ln.base_data.exception.LNIOException;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.num.Int32;
import ln.base_data.num.Int64;
import ln.base_data.other.Binary;
import ln.base_data.text.ID;
import ln.base_data.text.Identifier;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_data.text.URIPathSegment;
import ln.base_data.time.point.UTC;
import ln.base_locale.BaseLocaleManager;
import ln.base_util.IteratorUtil;
import ln.base_util.Util;
import ln.modeling.node.NodeID;
import ln.ui_x.XComponent;
import ln.ui_x.XWindow;

import calnolio.api.rest.contract.ResourceDefinition;
import calnolio.api.rest.contract.ResourceDefinitionRoot;
import calnolio.plaf.jre.service.res.codegenerator.JavaClassInspectorGadget;

import org.jetbrains.annotations.NotNull;

/**
 * Serves as its own resource-definition root: the definitions it exposes come from walking its
 * subtree, while the three URI path lookups of ResourceDefinitionRoot are refused.
 */
public class IMDBSchemaNode extends AbstractIDENode implements ResourceDefinitionRoot, IDEResourceDefinition {

    /**
     * Property keys shared by the import constructor, fillInAdditionalProperties, the
     * PropertyChangeAction calls and the nested operation classes; changing a key string changes
     * which stored value a persisted node loads.
     */
    public static final String PROPERTY_IMDB_BUILDER = "propIMDBBuilderKey";
    public static final String PROPERTY_CLASSES_ZIP = "propClassesZipKey";

    public static final String PROPERTY_CLASS_IMPORT_CLASS_COUNT = "propClassImportClassCountKey";
    public static final String PROPERTY_CLASS_IMPORT_BYTES_COUNT = "propClassImportBytesCountKey";
    public static final String PROPERTY_CLASS_IMPORT_USERNAME = "propClassImportUsernameKey";
    public static final String PROPERTY_CLASS_IMPORT_UPLOAD_TIME = "propClassImportUploadTimeKey";
    public static final String PROPERTY_CLASS_IMPORT_INFO_LABEL_TEXT = "propClassImportInfoLabelTextKey";
    public static final String PROPERTY_JAVA_CLASS_WARNINGS = "propJavaClassWarningsKey";

    /**
     * Label for the state with no stored classes; it is the initial label and the one
     * deleteClasses writes back.
     */
    private static final Text noClassesText =
        UIText.DE("(Keine Klassen geladen)").translate(BaseLocaleManager.getDataFormatContext());

    @NotNull
    private ID builderKey = ID.NIL;
    @NotNull
    private Binary classZipFile = Binary.NIL;
    @NotNull
    private Int32 classImportClassCount = Int32.NIL;
    @NotNull
    private Int64 classImportBytesCount = Int64.NIL;
    @NotNull
    private Name classImportUsername = Name.NIL;
    @NotNull
    private UTC classImportUploadTime = UTC.NIL;
    @NotNull
    private Text classImportInfoLabelText = noClassesText;
    /**
     * Inspection messages kept on the node, each reported as an error by doValidate;
     * setJavaClassWarnings replaces the whole list object rather than editing it.
     */
    @NotNull
    private List<UIText> javaClassWarnings = new ArrayList<>();

    public IMDBSchemaNode(IDEContext context, NewNodeConfigurationContainer container) {
        super(context, container);
    }

    /**
     * Restores a node from persisted properties. The map is expected to hold every key that
     * fillInAdditionalProperties writes, each with the type cast here; the warnings arrive as a
     * ReadableDataList and are copied into the mutable list.
     */
    public IMDBSchemaNode(ImportHandler importHandler, Map<String, Data> propertiesMap) {
        super(importHandler, propertiesMap);
        this.builderKey = (ID) propertiesMap.get(PROPERTY_IMDB_BUILDER);
        this.classZipFile = (Binary) propertiesMap.get(PROPERTY_CLASSES_ZIP);
        this.classImportClassCount = (Int32) propertiesMap.get(PROPERTY_CLASS_IMPORT_CLASS_COUNT);
        this.classImportBytesCount = (Int64) propertiesMap.get(PROPERTY_CLASS_IMPORT_BYTES_COUNT);
        this.classImportUsername = (Name) propertiesMap.get(PROPERTY_CLASS_IMPORT_USERNAME);
        this.classImportUploadTime = (UTC) propertiesMap.get(PROPERTY_CLASS_IMPORT_UPLOAD_TIME);
        this.classImportInfoLabelText = (Text) propertiesMap.get(PROPERTY_CLASS_IMPORT_INFO_LABEL_TEXT);
        ReadableDataList<UIText> dataWarningList = (ReadableDataList<UIText>) propertiesMap.get(PROPERTY_JAVA_CLASS_WARNINGS);
        for (UIText warning : dataWarningList) {
            javaClassWarnings.add(warning);
        }
    }

    /**
     * Registers the get/set operation for each persisted property and the tabs for this node type
     * with the edit controller; the PropertyChangeAction calls in this class address properties by
     * these same keys.
     */
    public static void initEditControllerProperties() {
        IDENodeEditController.ensurePropertyChangeOperation(
            new BuilderKeyOperation(),
            new ClassZipFileOperation(),
            new ClassCountOperation(),
            new BytesCountOperation(),
            new UsernameOperation(),
            new UploadTimeOperation(),
            new InfoLabelTextOperation(),
            new WarningsOperation()
        );
        IDENodeEditController.ensureTabMetaInfos(
            IDENodeMetaInfo.NODE_ID_IMDB_SCHEMA_NODE,
            IMDBSchemaConfigurationTab.TAB_META_INFO,
            IDEDescriptionTab.TAB_META_INFO
        );
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_IMDB_SCHEMA_NODE;
    }

    @Override @NotNull
    public NodeClassType getNodeClassType() {
        return NodeClassType.REST_SCHEMA;
    }

    @NotNull
    public Binary getClassZipFile() {
        return classZipFile;
    }

    @NotNull
    public Text getImdbBuilderClassName() {
        return Text.valueOf(builderKey);
    }

    /**
     * Walks the subtree from this node through IDENode.getTreeIterator and keeps the nodes that
     * implement ResourceDefinition; the filter answers null for every other node.
     */
    @Override
    public Iterator<ResourceDefinition> getAllResourceDefinitions() {
        return new IteratorUtil.TypeFilterIterator<ResourceDefinition, IDENode>(IDENode.getTreeIterator(this)) {
            @Override
            public ResourceDefinition filter(IDENode input) {
                return input instanceof ResourceDefinition ? (ResourceDefinition) input : null;
            }
        };
    }

    @Override
    public boolean isDynamic() {
        return false;
    }

    @Override
    public @NotNull RList<ResourceDefinition> getLinkedResourceDefinitions(@NotNull ResourceDefinitionRoot rootDefinition) {
        return URIUtil.getLinkedURIs(rootDefinition, this);
    }

    /**
     * Returns the text of the node description, or null when no description is set.
     */
    @Override
    public String getResourceDescription() {
        String description;
        if(getDescription() == null) {
            description = null;
        } else {
            description = getDescription().getText();
        }
        return description;
    }

    @NotNull
    @Override
    public List<IDEResourceDefinition> getResourceDefinitionChildren() {
        return URIUtil.createResourceDefinitionChildrenList(this);
    }

    @NotNull
    public Int32 getClassImportClassCount() {
        return classImportClassCount;
    }

    @NotNull
    public Int64 getClassImportBytesCount() {
        return classImportBytesCount;
    }

    @NotNull
    public Name getClassImportUsername() {
        return classImportUsername;
    }

    @NotNull
    public UTC getClassImportUploadTime() {
        return classImportUploadTime;
    }

    @NotNull
    public Text getClassImportInfoLabelText() {
        return classImportInfoLabelText;
    }

    @NotNull
    public List<UIText> getJavaClassWarnings() {
        return javaClassWarnings;
    }

    /**
     * Builds a jar from all .class files beneath directory and stores it together with its import
     * statistics. Throws LNIOException when the path is not a directory, when it is not the
     * builder class's package directory, or when no class file is found; in those cases the node
     * keeps its old values.
     */
    public JavaClassImportInfoContainer uploadClassFile(
        final IDEContext ideContext,
        final File directory,
        final String username
    ) throws IOException {
        if(!directory.isDirectory()) {
            throw new LNIOException(UIText.DE("Bitte geben Sie ein Verzeichnis an!"));
        }

        // Go through the directory hierarchy backwards according to the builder class and check if the selected
        // one (directory) is located below the hierarchy structure belonging to the
        // builder class name and get the root directory (rootDir) of the package.
        File rootDir = directory;
        // Example: builder key com.acme.db.Builder splits into com, acme, db, Builder, and the
        // loop starts at db. The chosen directory must be named db, its parent acme and that
        // parent com, as in /work/out/com/acme/db, and rootDir ends as /work/out. With a NIL key
        // the chosen directory itself is the root.
        if(!builderKey.isNIL()) {
            String[] packageDirectories = builderKey.stringValue().split("\\.");
            // The last segment is the simple class name and is skipped
            for(int idx = packageDirectories.length - 2; idx >= 0; --idx) {
                // The null check covers running out of parent directories before all package
                // segments have been matched.
                if(rootDir == null || !Util.equals(rootDir.getName(), packageDirectories[idx])) {
                    throw new LNIOException(UIText.DE("Das angegebene Verzeichnis liegt nicht unterhalb des Root-Package!"));
                }
                rootDir = rootDir.getParentFile();
            }
        }

        final JavaClassImportInfoContainer classImportInfoContainer =
            new JavaClassImportInfoContainer(Name.valueOf(username));

        final Manifest manifest = createManifest();
        final ByteArrayOutputStream baos = new ByteArrayOutputStream(1000);
        final JarOutputStream target = new JarOutputStream(baos, manifest);
        // Entry names are made relative to rootDir, so /work/out/com/acme/db/Builder.class is
        // stored as com/acme/db/Builder.class.
        addFilesToJar(
            directory,
            target,
            rootDir.getPath(),
            classImportInfoContainer
        );
        // Closing writes the jar's trailing zip directory into baos, so toByteArray must be called
        // only after this.
        target.close();

        // Checked after the jar is built, so an empty directory discards the jar without touching
        // the node.
        if(classImportInfoContainer.getClassCount().intValue() == 0) {
            UIText message = (UIText) UIText.textDE("Unter dem Ordner '%1' gibt es keine Klassen!").
                param("%1", Text.valueOf(directory.getPath())).
                build();
            throw new LNIOException(message);
        }

        // Finally set all properties related to the class import like jar file, username and so on.
        ideContext.getActionHandler().executeAction(
            ideContext,
            new CompoundAction(
                new PropertyChangeAction(
                    ideContext,
                    this,
                    PROPERTY_CLASSES_ZIP,
                    Binary.valueOf(baos.toByteArray())
                ),
                new PropertyChangeAction(
                    ideContext,
                    this,
                    PROPERTY_CLASS_IMPORT_CLASS_COUNT,
                    classImportInfoContainer.getClassCount()
                ),
                new PropertyChangeAction(
                    ideContext,
                    this,
                    PROPERTY_CLASS_IMPORT_BYTES_COUNT,
                    classImportInfoContainer.getTotalSize()
                ),
                new PropertyChangeAction(
                    ideContext,
                    this,
                    PROPERTY_CLASS_IMPORT_USERNAME,
                    classImportInfoContainer.getUserName()
                ),
                new PropertyChangeAction(
                    ideContext,
                    this,
                    PROPERTY_CLASS_IMPORT_UPLOAD_TIME,
                    classImportInfoContainer.getUploadTime()
                ),
                new PropertyChangeAction(
                    ideContext,
                    this,
                    PROPERTY_CLASS_IMPORT_INFO_LABEL_TEXT,
                    classImportInfoContainer.getInfoLabelText()
                )
            )
        );
        return classImportInfoContainer;
    }

    /**
     * Supplies one jar entry for uploadClasses: its name inside the jar, its timestamp, and a
     * fresh stream of its bytes, which writeSourceEntry closes after copying.
     */
    public static interface SourceElement {

        long lastModified();
        String getEntryName();
        InputStream createInputStream();
    }

    /**
     * Packs every element in iteration order into a jar and assigns the results straight through
     * the private setters, bypassing the action handler that uploadClassFile uses. Each element
     * counts as one class whatever its name, and an empty iterator is not rejected. A duplicate
     * entry name makes putNextEntry throw a ZipException before any field is set.
     */
    public JavaClassImportInfoContainer uploadClasses(
        final Iterator<SourceElement> elements,
        final String username
    ) throws IOException {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream(1000);
        final JavaClassImportInfoContainer container = new JavaClassImportInfoContainer(Name.valueOf(username));
        final JarOutputStream target = new JarOutputStream(baos, createManifest());

        while(elements.hasNext()) {
            SourceElement element = elements.next();
            writeSourceEntry(target, element, container);
        }

        target.close();

        // These setters run only after the jar is closed, so a failure while writing leaves every
        // field as it was.
        setClassZipFile(Binary.valueOf(baos.toByteArray()));
        setClassImportClassCount(container.getClassCount());
        setClassImportBytesCount(container.getTotalSize());
        setClassImportUsername(container.getUserName());
        setClassImportUploadTime(container.getUploadTime());
        setClassImportInfoLabelText(container.getInfoLabelText());

        return container;
    }

    /**
     * Copies one element into its own jar entry in 1024-byte chunks and adds each chunk length to
     * the total size; a 2500-byte element adds 1024, 1024 and 452. The class count is raised only
     * after the whole stream is copied.
     */
    private void writeSourceEntry(
        JarOutputStream target,
        SourceElement element,
        JavaClassImportInfoContainer classImportInfoContainer
    ) throws IOException {
        final JarEntry entry = new JarEntry(element.getEntryName());
        entry.setTime(element.lastModified());
        target.putNextEntry(entry);
        try (InputStream in = element.createInputStream()) {
            byte[] buffer = new byte[1024];
            while (true) {
                int count = in.read(buffer);
                if (count == -1)
                    break;
                target.write(buffer, 0, count);
                classImportInfoContainer.addToTotalSize(count);
            }
            classImportInfoContainer.incrementClassCount();
            target.closeEntry();
        }
    }

    /**
     * Runs the class inspector and records its findings: per-resource errors go onto the path
     * segment nodes, while errors keyed to this node and all general warnings become the stored
     * warning list. showMessages controls only the summary dialogs; an IOException from the
     * inspection is shown in an exception dialog even when it is false.
     */
    public void inspectClasses(final IDEContext context, final XComponent parent, final boolean showMessages) {
        final XWindow parentWindow = parent.getXWindowOrNull();

        if(getClassZipFile().isNIL()) {
            if(showMessages) {
                LNOptionPane.showErrorMessage(parentWindow,
                    UIName.DE("Prüfen"),
                    UIText.DE("Es wurden noch keine Klassen importiert!"));
            }
            return;
        }

        // Clear all existing validation messages on the resource/ protocol definitions.
        {
            // Clearing first means that a resource the new inspection no longer flags is left with
            // no messages.
            Iterator<AbstractURIPathSegmentNode> pathElementIterator = new IteratorUtil.ClassFilterIterator<>(
                IDENode.getTreeIterator(this),
                AbstractURIPathSegmentNode.class
            );
            while(pathElementIterator.hasNext()) {
                AbstractURIPathSegmentNode resourceNode = pathElementIterator.next();
                resourceNode.setClassInspectionValidationMessages(Collections.emptyList(), context);
            }
        }

        // Update the resources with their validation messages
        try {
            JavaClassInspectorGadget.InspectionResult inspectionResult = JavaClassInspectorGadget.inspect(this);

            List<UIText> classWarnings = new ArrayList<>();
            for(Map.Entry<ResourceDefinition, List<UIText>> messages : inspectionResult.getErrors().entrySet()) {
                if(messages.getKey() instanceof AbstractURIPathSegmentNode) {
                    ((AbstractURIPathSegmentNode) messages.getKey()).setClassInspectionValidationMessages(messages.getValue(), context);
                } else if(messages.getKey() instanceof IMDBSchemaNode) {
                    classWarnings.addAll(messages.getValue());
                } else {
                    // Error keys are expected to be path segment nodes or this schema node; any
                    // other key type ends the inspection with an IllegalStateException, which the
                    // IOException handler does not catch.
                    throw new IllegalStateException("snh! unhandled class: " + messages.getKey().getClass().getName());
                }
            }
            classWarnings.addAll(inspectionResult.getWarnings());
            // The warnings are stored by key through the action handler rather than by calling
            // setJavaClassWarnings directly.
            context.getActionHandler().executeAction(context, new PropertyChangeAction(
                context, this, PROPERTY_JAVA_CLASS_WARNINGS, classWarnings
            ));

            if(showMessages) {
                // The summary checks the raw inspection result, so errors keyed to this node also
                // lead to the second message.
                if(inspectionResult.getErrors().isEmpty() && inspectionResult.getWarnings().isEmpty()) {
                    LNOptionPane.showInformationMessage(parentWindow,
                        UIText.DE("Prüfen"),
                        UIText.DE("Die Prüfung wurde erfolgreich abgeschlossen. Es wurden keine Fehler gefunden!"));
                } else {
                    LNOptionPane.showInformationMessage(parentWindow,
                        UIText.DE("Prüfen"),
                        UIText.DE("Die Prüfung wurde erfolgreich abgeschlossen. Die gefundenen Fehler wurden auf den entsprechenden Ressourcen notiert!"));
                }
            }
        } catch(IOException e) {
            LNExceptionDialogCreator.newDialog(context).
                    withTitle(UIText.DE("Prüfen")).
                    withMessage(LNException.getMessageDataFrom(e)).
                    withThrowable(e).
                    show();
        }
    }

    /**
     * Resets every import-related property in one compound action, then clears the inspection
     * messages of the path segment nodes; the builder key is kept. The clearing is done directly
     * on the nodes, outside the compound action.
     */
    public void deleteClasses(IDEContext context) {
        context.getActionHandler().executeAction(context, new CompoundAction(
            new PropertyChangeAction(
                context, this,
                PROPERTY_JAVA_CLASS_WARNINGS,
                Collections.emptyList()
            ),
            new PropertyChangeAction(context, this, PROPERTY_CLASSES_ZIP, Binary.NIL),
            new PropertyChangeAction(context, this, PROPERTY_CLASS_IMPORT_CLASS_COUNT, Int32.NIL),
            new PropertyChangeAction(context, this, PROPERTY_CLASS_IMPORT_BYTES_COUNT, Int64.NIL),
            new PropertyChangeAction(context, this, PROPERTY_CLASS_IMPORT_USERNAME, Name.NIL),
            new PropertyChangeAction(context, this, PROPERTY_CLASS_IMPORT_UPLOAD_TIME, UTC.NIL),
            new PropertyChangeAction(context, this, PROPERTY_CLASS_IMPORT_INFO_LABEL_TEXT, noClassesText)
        ));

        Iterator<AbstractURIPathSegmentNode> pathElementIterator = new IteratorUtil.ClassFilterIterator<>(
            IDENode.getTreeIterator(this),
            AbstractURIPathSegmentNode.class
        );
        while(pathElementIterator.hasNext()) {
            AbstractURIPathSegmentNode resourceNode = pathElementIterator.next();
            resourceNode.setClassInspectionValidationMessages(Collections.emptyList(), context);
        }
    }

    @Override
    public Identifier getSchemaID() {
        return getNodeName();
    }

    public Text getFullIMDBBuilderClassName() {
        return Text.valueOf(builderKey.stringValue());
    }


    /**
     * This and the next two path lookups always throw UnsupportedOperationException for this node
     * type.
     */
    @Override
    public String getURIPath(ResourceDefinition child) {
        throw new UnsupportedOperationException("snh - IMDBSchemaNode is deprecated please use RQL-SchemaNode instead!");
    }

    @Override
    public URIPathSegment getURIPathSegment(ResourceDefinition child) {
        throw new UnsupportedOperationException("snh - IMDBSchemaNode is deprecated please use RQL-SchemaNode instead!");
    }

    @Override
    public ResourceDefinition getResourceDefinitionParent(ResourceDefinition child) {
        throw new UnsupportedOperationException("snh - IMDBSchemaNode is deprecated please use RQL-SchemaNode instead!");
    }

    /**
     * Asks each RQLNamespaceResourceWrapper in the subtree to schedule validation of the accessor
     * of the resource it references; this method only schedules and runs no validation itself.
     */
    public void scheduleValidationOfLinkedRQLResourceAccessors(IDEContext context) {
        Iterator<RQLNamespaceResourceWrapper> i =
            IteratorUtil.getTypeFilterIterator(
                IDENode.getTreeIterator(this), IDEPredicates.createFilterFunction(RQLNamespaceResourceWrapper.class)
            );
        while(i.hasNext()) {
            RQLNamespaceResourceWrapper wrapper = i.next();
            wrapper.scheduleValidationOfAccessorOfReferencedResource(context);
        }
    }

    /**
     * This node type has no cleanup of its own when it is removed.
     */
    @Override
    protected void doKill(IDEContext context) {
    }


    /**
     * Writes each field under its property key, the counterpart of the import constructor; the
     * warnings are wrapped into a ReadableDataList because the map holds Data values.
     */
    @Override
    protected void fillInAdditionalProperties(Map<String, Data> propertiesMap) {
        propertiesMap.put(PROPERTY_IMDB_BUILDER, builderKey);
        propertiesMap.put(PROPERTY_CLASSES_ZIP, classZipFile);
        propertiesMap.put(PROPERTY_CLASS_IMPORT_CLASS_COUNT, classImportClassCount);
        propertiesMap.put(PROPERTY_CLASS_IMPORT_BYTES_COUNT, classImportBytesCount);
        propertiesMap.put(PROPERTY_CLASS_IMPORT_USERNAME, classImportUsername);
        propertiesMap.put(PROPERTY_CLASS_IMPORT_UPLOAD_TIME, classImportUploadTime);
        propertiesMap.put(PROPERTY_CLASS_IMPORT_INFO_LABEL_TEXT, classImportInfoLabelText);
        ReadableDataList<UIText> data = ReadableDataList.valueOf(IList.<UIText>ofAll(JdkCollectionBridge.asYdkObjectIterable(javaClassWarnings)));
        propertiesMap.put(PROPERTY_JAVA_CLASS_WARNINGS, data);
    }

    /**
     * Reports a missing builder key and then every stored inspection warning, each as an error
     * rather than a warning.
     */
    @Override
    protected void doValidate(
        ValidationResult validationResult, IDEExternalAccessManager externalAccessManager
    ) {
        validateIMBDBuilderClassName(validationResult);
        for(UIText warning : javaClassWarnings) {
            validationResult.error(warning);
        }
    }

    protected void validateIMBDBuilderClassName(ValidationResult validationResult) {
        if(builderKey.isNIL()) {
            validationResult.error(UIText.DE("Bitte geben Sie den Namen der Java-Klasse für den IMDB-Builder an!"));
        }
    }

    @NotNull
    private ID getBuilderKey() {
        return builderKey;
    }

    /**
     * Like every setter below, returns false and leaves the field as it is when the new value
     * equals the current one, so the edit operation can tell whether anything changed.
     */
    private boolean setBuilderKey(@NotNull ID builderKey) {
        if(Util.equals(this.builderKey, builderKey)) {
            return false;
        }

        this.builderKey = builderKey;
        return true;
    }

    private boolean setClassZipFile(@NotNull Binary classZipFile) {
        if(Util.equals(this.classZipFile, classZipFile)) {
            return false;
        }

        this.classZipFile = classZipFile;
        return true;
    }

    private boolean setClassImportClassCount(@NotNull Int32 classImportClassCount) {
        if(Util.equals(this.classImportClassCount, classImportClassCount)) {
            return false;
        }

        this.classImportClassCount = classImportClassCount;
        return true;
    }

    private boolean setClassImportBytesCount(@NotNull Int64 classImportBytesCount) {
        if(Util.equals(this.classImportBytesCount, classImportBytesCount)) {
            return false;
        }

        this.classImportBytesCount = classImportBytesCount;
        return true;
    }

    private boolean setClassImportUsername(@NotNull Name classImportUsername) {
        if(Util.equals(this.classImportUsername, classImportUsername)) {
            return false;
        }

        this.classImportUsername = classImportUsername;
        return true;
    }

    private boolean setClassImportUploadTime(@NotNull UTC classImportUploadTime) {
        if(Util.equals(this.classImportUploadTime, classImportUploadTime)) {
            return false;
        }

        this.classImportUploadTime = classImportUploadTime;
        return true;
    }

    public boolean setClassImportInfoLabelText(@NotNull Text classImportInfoLabelText) {
        if(Util.equals(this.classImportInfoLabelText, classImportInfoLabelText)) {
            return false;
        }

        this.classImportInfoLabelText = classImportInfoLabelText;
        return true;
    }

    /**
     * Keeps the passed list itself, so later changes the caller makes to that list show up in the
     * node.
     */
    public boolean setJavaClassWarnings(@NotNull List<UIText> javaClassWarnings) {
        if(Util.equals(this.javaClassWarnings, javaClassWarnings)) {
            return false;
        }

        this.javaClassWarnings = javaClassWarnings;
        return true;
    }

    /**
     * Builds the manifest placed in every generated jar, with fixed codebase and permission
     * attributes; the application name is this node's toString() result.
     */
    private Manifest createManifest() {
        Manifest man = new Manifest();

        man.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        man.getMainAttributes().put(new Attributes.Name("Codebase"), "*");
        man.getMainAttributes().put(new Attributes.Name("Application-Library-Allowable-Codebase"), "*");
        man.getMainAttributes().put(new Attributes.Name("Caller-Allowable-Codebase"), "*");
        man.getMainAttributes().put(new Attributes.Name("Permissions"), "all-permissions");
        man.getMainAttributes().put(new Attributes.Name("Application-Name"), toString());
        return man;
    }


    /**
     * Recurses depth-first through directories and adds only files whose canonical path ends in
     * .class, ignoring case, so Foo.CLASS counts too. A directory that listFiles cannot read
     * returns null and is skipped silently. Files are visited in listFiles order, which the
     * platform does not define.
     */
    private static void addFilesToJar(
        final File source,
        final JarOutputStream target,
        final String rootPath,
        final JavaClassImportInfoContainer classImportInfoContainer
    ) throws IOException {
        if(source.isDirectory()) {
            final File[] filesInDir = source.listFiles();
            if(filesInDir != null) {
                for(final File nestedFile : filesInDir)
                    addFilesToJar(nestedFile, target, rootPath, classImportInfoContainer);
            }
        } else {
            if(source.getCanonicalPath().toLowerCase().endsWith(".class")) {
                addFileEntry(source, target, rootPath, classImportInfoContainer);
                // Counted after the entry is written, so a file that fails while being copied is
                // not counted.
                classImportInfoContainer.incrementClassCount();
            }
        }
    }

    /**
     * Copies the file into a new entry named relative to rootPath and stamped with the file's
     * modification time, adding each chunk length to the total size.
     */
    private static void addFileEntry(
        final File source,
        final JarOutputStream target,
        final String rootPath,
        final JavaClassImportInfoContainer classImportInfoContainer
    ) throws IOException {
        final JarEntry entry = new JarEntry(relativeEntryName(source, rootPath));
        entry.setTime(source.lastModified());
        target.putNextEntry(entry);
        try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(source))) {
            byte[] buffer = new byte[1024];
            while (true) {
                int count = in.read(buffer);
                if (count == -1)
                    break;
                target.write(buffer, 0, count);
                classImportInfoContainer.addToTotalSize(count);
            }
            target.closeEntry();
        }
    }

    /**
     * Turns a file path into a jar entry name by cutting off the root path. Both paths use / after
     * conversion, and the root gets a trailing / if it lacks one. Example: source
     * C:\out\com\A.class with root C:\out compares C:/out/com/A.class against C:/out/ and gives
     * com/A.class. A source equal to the root without its slash yields an empty name, and a
     * shorter source is returned whole.
     */
    private static String relativeEntryName(final File source, final String rootPath) {
        final String osIndependentSourcePath = source.getPath().replace(File.separator, "/");
        final String osIndependentRootPath = rootPath.replace(File.separator, "/");
        final String rootPathSuffix = osIndependentRootPath.endsWith("/") ? "" : "/";
        final String fixedRootPath = osIndependentRootPath + rootPathSuffix;
        if(osIndependentSourcePath.length() >= fixedRootPath.length()) {
            return osIndependentSourcePath.substring(fixedRootPath.length());
        } else if(osIndependentSourcePath.length() == fixedRootPath.length() - 1) {
            return "";
        }
        return osIndependentSourcePath;
    }

    /**
     * Links the builder key property between the edit controller and the node's private accessors;
     * the other operation classes do the same for their own keys.
     */
    private static class BuilderKeyOperation extends AbstractPropertyChangeOperation<IMDBSchemaNode, ID> {
        @Override
        public String getPropertyName() { return PROPERTY_IMDB_BUILDER; }
        @Override
        public ID getValue(IDEContext ideContext, IMDBSchemaNode node) {
            return node.getBuilderKey();
        }
        @Override
        protected boolean doSetValue(IDEContext ideContext, IMDBSchemaNode node, ID oldValue, ID newValue) {
            return node.setBuilderKey(newValue);
        }
    }

    /**
     * Setting the jar through this operation leaves the count and label fields alone;
     * uploadClassFile changes them together in one compound action.
     */
    private static class ClassZipFileOperation extends AbstractPropertyChangeOperation<IMDBSchemaNode, Binary> {
        @Override
        public String getPropertyName() { return PROPERTY_CLASSES_ZIP; }
        @Override
        public Binary getValue(IDEContext ideContext, IMDBSchemaNode node) {
            return node.getClassZipFile();
        }
        @Override
        protected boolean doSetValue(IDEContext ideContext, IMDBSchemaNode node, Binary oldValue, Binary newValue) {
            return node.setClassZipFile(newValue);
        }
    }

    private static class ClassCountOperation extends AbstractPropertyChangeOperation<IMDBSchemaNode, Int32> {
        @Override
        public String getPropertyName() { return PROPERTY_CLASS_IMPORT_CLASS_COUNT; }
        @Override
        public Int32 getValue(IDEContext ideContext, IMDBSchemaNode node) {
            return node.getClassImportClassCount();
        }
        @Override
        protected boolean doSetValue(IDEContext ideContext, IMDBSchemaNode node, Int32 oldValue, Int32 newValue) {
            return node.setClassImportClassCount(newValue);
        }
    }


    private static class BytesCountOperation extends AbstractPropertyChangeOperation<IMDBSchemaNode, Int64> {
        @Override
        public String getPropertyName() { return PROPERTY_CLASS_IMPORT_BYTES_COUNT; }
        @Override
        public Int64 getValue(IDEContext ideContext, IMDBSchemaNode node) {
            return node.getClassImportBytesCount();
        }
        @Override
        protected boolean doSetValue(IDEContext ideContext, IMDBSchemaNode node, Int64 oldValue, Int64 newValue) {
            return node.setClassImportBytesCount(newValue);
        }
    }


    private static class UsernameOperation extends AbstractPropertyChangeOperation<IMDBSchemaNode, Name> {
        @Override
        public String getPropertyName() { return PROPERTY_CLASS_IMPORT_USERNAME; }
        @Override
        public Name getValue(IDEContext ideContext, IMDBSchemaNode node) {
            return node.getClassImportUsername();
        }
        @Override
        protected boolean doSetValue(IDEContext ideContext, IMDBSchemaNode node, Name oldValue, Name newValue) {
            return node.setClassImportUsername(newValue);
        }
    }

    private static class UploadTimeOperation extends AbstractPropertyChangeOperation<IMDBSchemaNode, UTC> {
        @Override
        public String getPropertyName() { return PROPERTY_CLASS_IMPORT_UPLOAD_TIME; }
        @Override
        public UTC getValue(IDEContext ideContext, IMDBSchemaNode node) {
            return node.getClassImportUploadTime();
        }
        @Override
        protected boolean doSetValue(IDEContext ideContext, IMDBSchemaNode node, UTC oldValue, UTC newValue) {
            return node.setClassImportUploadTime(newValue);
        }
    }


    private static class InfoLabelTextOperation extends AbstractPropertyChangeOperation<IMDBSchemaNode, Text> {
        @Override
        public String getPropertyName() { return PROPERTY_CLASS_IMPORT_INFO_LABEL_TEXT; }
        @Override
        public Text getValue(IDEContext ideContext, IMDBSchemaNode node) {
            return node.getClassImportInfoLabelText();
        }
        @Override
        protected boolean doSetValue(IDEContext ideContext, IMDBSchemaNode node, Text oldValue, Text newValue) {
            return node.setClassImportInfoLabelText(newValue);
        }
    }

    /**
     * Passes the warning list by reference in both directions, because setJavaClassWarnings keeps
     * the list it is given.
     */
    private static class WarningsOperation extends AbstractPropertyChangeOperation<IMDBSchemaNode, List<UIText>> {
        @Override
        public String getPropertyName() { return PROPERTY_JAVA_CLASS_WARNINGS; }
        @Override
        public List<UIText> getValue(IDEContext ideContext, IMDBSchemaNode node) {
            return node.getJavaClassWarnings();
        }
        @Override
        protected boolean doSetValue(IDEContext ideContext, IMDBSchemaNode node, List<UIText> oldValue, List<UIText> newValue) {
            return node.setJavaClassWarnings(newValue);
        }
    }

}
