/*
 * Models a program's main class node in the IDE, holding its display name, license settings,
 * deployment classes, per-database usage limit and the identifier, variant and version from which
 * its program URI is built. A node is either created fresh from a context and configuration or
 * restored from a persisted property map, and fillInAdditionalProperties writes the same keys
 * back. Edits from the IDE go through the property change operations that
 * initEditControllerProperties registers. The identifier, variant and version setters also record
 * a recomputed program ID through PropertyChangeAction so the URI follows them. Resource roles and
 * schema roots are found by walking the node tree from the root.
 */
package com.calnolio.common.ide.nodes.mainclasses;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.apps.AppDeploymentClass;
import com.calnolio.common.ide.apps.AppDeploymentClassProperty;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.AbstractListPropertyChangeOperation;
import com.calnolio.common.ide.nodes.DefaultPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.rest.IMDBSchemaNode;
import com.calnolio.common.ide.nodes.rest.RoleIDENode;
import com.calnolio.common.ide.sections.PropertyChangeOperation;
import com.calnolio.common.ide.util.IDEUtil;
import com.calnolio.common.ide.util.PropertyData;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.doc.html.MediaPartExternalizer;
import com.calnolio.lisa.license.LicenseModule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.num.Int32;
import ln.base_data.other.Binary;
import ln.base_data.other.Bool;
import ln.base_data.text.Identifier;
import ln.base_data.text.Name;
import ln.base_data.text.VarChar;
import ln.base_data.uri.URI;
import ln.base_encode.HexEncodings;
import ln.base_util.IteratorUtil;

import calnolio.api.rest.contract.RESTContract;
import calnolio.api.rest.contract.ResourceDefinitionRoot;
import calnolio.api.rest.contract.ResourceRole;

import org.jetbrains.annotations.NotNull;

/**
 * This class is the base for all possible main classes of programs.
 */
public abstract class AbstractMainClass extends AbstractIDENode implements IDEMainClass, IDENodeListener, RESTContract {
    /**
     * Keys for the persisted property map and for the change operations; loading and saving must
     * use the same string or the value is silently dropped.
     */
    public static final String PROPERTY_PROGRAM_NAME = "propertyProgramName";
    public static final String PROPERTY_PROGRAM_ID = "propertyProgramID";
    public static final String PROPERTY_DEVELOPER_ACCOUNT = "propertyDeveloperAccount";
    public static final String PROPERTY_LICENSE_TYPE = "propertyLicenseType";
    public static final String PROPERTY_LICENSE_MODULE = "propertyLicenseModule";
    public static final String PROPERTY_PROGRAM_IDENTIFIER = "propertyProgramIdentifier";
    public static final String PROPERTY_PROGRAM_VERSION = "propertyProgramVersion";
    public static final String PROPERTY_PROGRAM_VARIANT = "propertyProgramVariant";
    public static final String PROPERTY_DEPLOYMENT_CLASSES = "propertyDeploymentClasses";
    public static final String PROPERTY_UNLIMITED_USAGES_FOR_DATABASE = "propertyUnlimitedUsages";
    public static final String PROPERTY_NUMBER_OF_USAGES_FOR_DATABASE = "propertyNumberOfUsages";

    /**
     * Bounds for the per-database usage count; the minimum is also the starting value and the
     * value it is reset to when usages become unlimited.
     */
    public static final Int32 MINIMUM_NUMBER_OF_DATABASES = Int32.valueOf(0);
    public static final Int32 MAXIMUM_NUMBER_OF_DATABASES = Int32.valueOf(Integer.MAX_VALUE);

    /**
     * Shared by all instances. The lambdas read and write the private fields directly, except
     * unlimitedUsagesOperation, which goes through setUnlimitedUsages so the usage count is reset
     * along with the flag.
     */
    private static final DefaultPropertyChangeOperation<AbstractMainClass, UIName> programNameOperation = new
            DefaultPropertyChangeOperation<AbstractMainClass, UIName>(PROPERTY_PROGRAM_NAME, node -> node.programName, (node, value) ->  node.programName = value);
    private static final PropertyChangeOperation<AbstractMainClass, Bool> unlimitedUsagesOperation = new
            DefaultPropertyChangeOperation<>(PROPERTY_UNLIMITED_USAGES_FOR_DATABASE, node -> node.unlimitedUsages, AbstractMainClass::setUnlimitedUsages);
    private static final PropertyChangeOperation<AbstractMainClass, Int32> numberOfUsagesOperation = new
            DefaultPropertyChangeOperation<AbstractMainClass, Int32>(PROPERTY_NUMBER_OF_USAGES_FOR_DATABASE, node -> node.numberOfUsages, (node, value) -> node.numberOfUsages = value);

    /**
     * Defaults for a freshly created node; the persistence constructor replaces most of them with
     * the loaded values.
     */
    private UIName programName = UIName.NIL;
    private URI programID = URI.NIL;
    private LicenseType licenseType = LicenseType.NONE;
    /**
     * Null means no module is chosen; it is saved as Name.NIL and restored as null again.
     */
    private LicenseModule licenseModule = null;
    /**
     * Loading skips any class whose getName() matches an entry already present;
     * DeploymentClassesChangeOperation edits this same list in place.
     */
    private final List<AppDeploymentClassProperty> deploymentClasses = new ArrayList<>();
    /**
     * Starts unlimited, so numberOfUsages stays at the minimum of 0 until a limit is switched on
     * and a count is entered.
     */
    private Bool unlimitedUsages = Bool.TRUE;
    private Int32 numberOfUsages = MINIMUM_NUMBER_OF_DATABASES;
    private Int32 programVersion = Int32.valueOf(0);
    private Int32 programVariant = Int32.valueOf(0);
    private VarChar developerAccount = VarChar.NIL;
    private Identifier programIdentifier = Identifier.NIL;

    protected AbstractMainClass(IDEContext context, NewNodeConfigurationContainer config) {
        super(context, config);
    }

    /**
     * Seeds the list with one deployment class chosen at creation time.
     */
    protected AbstractMainClass(IDEContext context, NewNodeConfigurationContainer config, AppDeploymentClassProperty classProperty) {
        this(context, config);
        this.deploymentClasses.add(classProperty);
    }

    /**
     * Deployment classes are restored first, then the scalar properties. Each stored entry goes
     * through parseDeploymentClasses, which may expand one entry into several classes, and a class
     * is added only if no class with the same getName() is already in the list, so overlapping
     * entries produce no duplicates.
     */
    protected AbstractMainClass(ImportHandler importHandler, Map<String, Data> persistedState) {
        super(importHandler, persistedState);

        final ReadableDataList deploymentClassesList = loadProperty(ReadableDataList.TYPE, persistedState, PROPERTY_DEPLOYMENT_CLASSES);
        deploymentClassesList.forEach(entry -> {
            final List<AppDeploymentClass> parsedClasses = parseDeploymentClasses(entry.toString());
            for(AppDeploymentClass appDeploymentClass : parsedClasses) {
                AppDeploymentClassProperty deploymentClassNode = new AppDeploymentClassProperty(appDeploymentClass);
                boolean alreadyIn = false;
                for(AppDeploymentClassProperty deploymentClass : deploymentClasses) {
                    if(deploymentClass.getDeploymentClass().getName().equals(deploymentClassNode.getDeploymentClass().getName())) {
                        alreadyIn = true;
                        break;
                    }
                }
                if(!alreadyIn) {
                    deploymentClasses.add(deploymentClassNode);
                }
            }
        });

        programName = loadProperty(UIName.TYPE, persistedState, PROPERTY_PROGRAM_NAME);
        programID = loadProperty(URI.TYPE, persistedState, PROPERTY_PROGRAM_ID);
        // License type and module are read with PropertyData.get and parsed only when not NIL, so
        // a missing value keeps NONE and null; a name that matches no constant makes valueOf throw
        // IllegalArgumentException.
        final Name licenseTypeName = PropertyData.get(Name.TYPE, persistedState, PROPERTY_LICENSE_TYPE);
        if (!licenseTypeName.isNIL()) {
            licenseType = LicenseType.valueOf(licenseTypeName.stringValue());
        }
        final Name licenseModuleName = PropertyData.get(Name.TYPE, persistedState, PROPERTY_LICENSE_MODULE);
        if (!licenseModuleName.isNIL()) {
            licenseModule = LicenseModule.valueOf(licenseModuleName.stringValue());
        }
        unlimitedUsages = loadProperty(Bool.TYPE, persistedState, PROPERTY_UNLIMITED_USAGES_FOR_DATABASE);
        numberOfUsages = loadProperty(Int32.TYPE, persistedState, PROPERTY_NUMBER_OF_USAGES_FOR_DATABASE);
        programVersion = loadProperty(Int32.TYPE, persistedState, PROPERTY_PROGRAM_VERSION);
        programVariant = loadProperty(Int32.TYPE, persistedState, PROPERTY_PROGRAM_VARIANT);
        programIdentifier = loadProperty(Identifier.TYPE, persistedState, PROPERTY_PROGRAM_IDENTIFIER);
    }

    /**
     * Registers every editable property of this node with the edit controller. ID, version,
     * variant and identifier use the public setters, so a change to any of the last three also
     * records a new program ID.
     */
    public static void initEditControllerProperties() {
        IDENodeEditController.ensurePropertyChangeOperation(programNameOperation,
            new DefaultPropertyChangeOperation<AbstractMainClass, URI>(PROPERTY_PROGRAM_ID, AbstractMainClass::getProgramID, AbstractMainClass::setProgramID),
            new DefaultPropertyChangeOperation<AbstractMainClass, Int32>(PROPERTY_PROGRAM_VERSION, AbstractMainClass::getProgramVersion, AbstractMainClass::setProgramVersion),
            new DefaultPropertyChangeOperation<AbstractMainClass, Int32>(PROPERTY_PROGRAM_VARIANT, AbstractMainClass::getProgramVariant, AbstractMainClass::setProgramVariant),
            new DefaultPropertyChangeOperation<AbstractMainClass, Identifier>(PROPERTY_PROGRAM_IDENTIFIER, AbstractMainClass::getProgramIdentifier, AbstractMainClass::setProgramIdentifier),
            new DefaultPropertyChangeOperation<AbstractMainClass, VarChar>(PROPERTY_DEVELOPER_ACCOUNT, AbstractMainClass::getDeveloperAccount, AbstractMainClass::setDeveloperAccount),
            new DefaultPropertyChangeOperation<AbstractMainClass, LicenseType>(PROPERTY_LICENSE_TYPE, AbstractMainClass::getLicenseType, AbstractMainClass::setLicenseType),
            new DefaultPropertyChangeOperation<AbstractMainClass, LicenseModule>(PROPERTY_LICENSE_MODULE, AbstractMainClass::getLicenseModule, AbstractMainClass::setLicenseModule),
            new DeploymentClassesChangeOperation(),
            unlimitedUsagesOperation,
            numberOfUsagesOperation
        );
    }

    /**
     * Walks every node under the root and keeps the RoleIDENode instances; the lambda creates a
     * new iterator each time the result is iterated, so later tree changes are visible.
     */
    public ObjectIterable<? extends ResourceRole> getResourceRoles() {
        return ((ObjectIterable) () -> JdkCollectionBridge.asYdkObjectIterator(new IteratorUtil.ClassFilterIterator(IDENode.getTreeIterator(getRootNode()),
                RoleIDENode.class))).map(node -> node);
    }

    /**
     * Like getResourceRoles but for IMDBSchemaNode, except that the filtered nodes are first
     * gathered with IteratorUtil.buildSet and then iterated from that collection.
     */
    public ObjectIterable<? extends ResourceDefinitionRoot> getResourceDefinitionRoots() {
        return ((ObjectIterable) () -> JdkCollectionBridge.asYdkObjectIterator(IteratorUtil.buildSet(new IteratorUtil.ClassFilterIterator(IDENode.getTreeIterator(getRootNode()),
                IMDBSchemaNode.class)).iterator())).map(node -> node);
    }

    /**
     * Finds the ResourceDefinitionRoot whose underlying data model has the provided ID, or returns null if there is no such
     * root.
     * @param modelID a model ID
     * @return the ResourceDefinitionRoot that has the provided model ID or null
     */
    public ResourceDefinitionRoot getResourceDefinitionRoot(Identifier modelID) {
        // Linear scan over a fresh tree walk; the first root with a matching schema ID wins.
        // modelID must not be null, since equals is called on it.
        for (ResourceDefinitionRoot root : getResourceDefinitionRoots()) {
            if (modelID.equals(root.getSchemaID())) {
                return root;
            }
        }
        return null;
    }

    @Override
    public URI getProgramID() {
        return programID;
    }

    public void setProgramID(@NotNull URI programID) {
        this.programID = programID;
    }

    @Override
    public LicenseType getLicenseType() {
        return licenseType;
    }

    @Override
    public LicenseModule getLicenseModule() {
        return licenseModule;
    }

    @Override
    public UIName getProgramName() {
        return programName;
    }

    @Override
    public ln.base_data.other.Binary getProgramDescription() {
        // Recomputed on every call by turning the node's description into bytes with
        // MediaPartExternalizer.
        return Binary.valueOf(MediaPartExternalizer.toByteArray(getDescription()));
    }

    @Override
    public Bool hasUnlimitedUsages() {
        return unlimitedUsages;
    }

    @Override
    public Int32 getNumberOfUsages() {
        return numberOfUsages;
    }

    @Override
    public List<AppDeploymentClass> getDeploymentClasses() {
        // Builds a new list each call, so changing the result does not change the node.
        return deploymentClasses.stream()
                .map(AppDeploymentClassProperty::getDeploymentClass)
                .collect(Collectors.toList());
    }

    @NotNull
    public Identifier getProgramIdentifier() {
        return programIdentifier;
    }

    public void setProgramIdentifier(IDEContext context, @NotNull Identifier identifier) {
        // The field is set before building the URI because buildProgramURI reads it; the new ID is
        // then recorded within the current action, and a NIL identifier gives URI.NIL.
        this.programIdentifier = identifier;
        PropertyChangeAction.executeWithCurrentAction(context, this, PROPERTY_PROGRAM_ID, buildProgramURI());
    }

    public Int32 getProgramVariant() {
        return programVariant;
    }

    public void setProgramVariant(IDEContext context, @NotNull Int32 variant) {
        // Same order as setProgramIdentifier: store the variant first, then record the program ID
        // rebuilt from it.
        this.programVariant = variant;
        PropertyChangeAction.executeWithCurrentAction(context, this, PROPERTY_PROGRAM_ID, buildProgramURI());
    }

    @Override
    public Int32 getProgramVersion() {
        return programVersion;
    }

    public void setProgramVersion(IDEContext context, @NotNull Int32 version) {
        // Same order as setProgramIdentifier: store the version first, then record the program ID
        // rebuilt from it.
        this.programVersion = version;
        PropertyChangeAction.executeWithCurrentAction(context, this, PROPERTY_PROGRAM_ID, buildProgramURI());
    }

    /**
     * The ID is derived only from the current time, so two calls within the same millisecond
     * return equal identifiers.
     */
    public Identifier generateAppID() {
        // time elapsed since a fixed reference point, encoded as lowercase text
        long base = System.currentTimeMillis() - 1467295144297L;
        return Identifier.valueOf(HexEncodings.encodeCesar(base).toLowerCase());
    }

    public VarChar getDeveloperAccount() {
        // The value comes from getDeveloperAccountValue, the same string that buildProgramURI
        // passes into the program URI.
        return VarChar.valueOf(getDeveloperAccountValue());
    }

    public void setDeveloperAccount(VarChar developerAccount) {
        this.developerAccount = developerAccount;
    }

    @Override
    protected void doValidate(ValidationResult validationResult, IDEExternalAccessManager externalAccessManager) {
        // Each check adds its own error instead of returning early, so every missing field is
        // reported in one validation run.
        if(!programName.hasAtLeastOneNotNILValue()) {
            validationResult.error(UIText.DE("Bitte geben Sie einen Anzeigename an!"));
        }
        if(programIdentifier.isNIL()) {
            validationResult.error(UIText.DE("Bitte geben Sie einen Schlüssel an!"));
        }
        if(deploymentClasses.isEmpty()) {
            validationResult.error(UIText.DE("Bitte wählen Sie mindestens ein Installationsort aus!"));
        }
        // The count matters only when usages are limited; with a limit, 0 and negative counts are
        // rejected.
        if(!unlimitedUsages.booleanValue() && numberOfUsages.intValue() <= 0) {
            validationResult.error(UIText.DE("Bitte geben Sie einen Wert für die maximale Anzahl der Verwendungen je Datenbank an!"));
        }
        // A module is required only for the MODULE license type; other types pass with a null
        // module.
        if(licenseType == LicenseType.MODULE && licenseModule == null) {
            validationResult.error(UIText.DE("Bitte geben Sie ein Lizenzmodul an!"));
        }
    }

    @Override
    protected void fillInAdditionalProperties(Map<String, Data> target) {
        // Deployment classes are saved by constant name, which parseDeploymentClasses later
        // resolves with valueOf.
        final IList<VarChar> deployPaths = IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(deploymentClasses).map(deploymentClass -> VarChar.valueOf(deploymentClass.getDeploymentClass().name())));

        target.put(PROPERTY_PROGRAM_ID, programID);
        target.put(PROPERTY_PROGRAM_VERSION, programVersion);
        target.put(PROPERTY_PROGRAM_VARIANT, programVariant);
        target.put(PROPERTY_PROGRAM_IDENTIFIER, programIdentifier);
        target.put(PROPERTY_LICENSE_TYPE, Name.valueOf(licenseType.name()));
        // Null is stored as Name.NIL so the persistence constructor skips it and leaves the module
        // null.
        target.put(PROPERTY_LICENSE_MODULE, licenseModule == null ? Name.NIL : Name.valueOf(licenseModule.name()));
        target.put(PROPERTY_PROGRAM_NAME, programName);
        target.put(PROPERTY_DEPLOYMENT_CLASSES, ReadableDataList.valueOf(deployPaths));
        target.put(PROPERTY_UNLIMITED_USAGES_FOR_DATABASE, unlimitedUsages);
        target.put(PROPERTY_NUMBER_OF_USAGES_FOR_DATABASE, numberOfUsages);
    }

    /**
     * Called by DeploymentClassesChangeOperation after the list has been replaced; empty here so
     * subclasses can react to the change.
     */
    protected void deploymentClassesChanged(IDEContext context) {
    }

    private static void setUnlimitedUsages(AbstractMainClass node, Bool unlimitedUsages) {
        node.unlimitedUsages = unlimitedUsages;
        // Turning usages on to unlimited resets the count to 0; turning them off keeps the old
        // count, which is 0 until the user enters one, so validation fails until a positive value
        // is given.
        if (node.unlimitedUsages.booleanValue()) {
            node.numberOfUsages = MINIMUM_NUMBER_OF_DATABASES;
        }
    }

    private URI buildProgramURI() {
        // Without an identifier there is no program URI; otherwise IDEUtil combines account,
        // identifier, variant and version.
        if (getProgramIdentifier().isNIL()) {
            return URI.NIL;
        }
        return IDEUtil.buildURIForAppID(getDeveloperAccountValue(), getProgramIdentifier().stringValue(), programVariant, programVersion);
    }

    private String getDeveloperAccountValue() {
        return "L";
    }

    private void setLicenseType(IDEContext context, LicenseType licenseType) {
        this.licenseType = licenseType;
        // Leaving the MODULE type while a module is set clears the module as a recorded property
        // change in the current action, so a stale module is never kept with a non-module license.
        if (licenseType != LicenseType.MODULE && licenseModule != null) {
            PropertyChangeAction.executeWithCurrentAction(context, this, PROPERTY_LICENSE_MODULE, null);
        }
    }

    private void setLicenseModule(LicenseModule licenseModule) {
        this.licenseModule = licenseModule;
    }

    private List<AppDeploymentClass> parseDeploymentClasses(String className) {
        final List<AppDeploymentClass> classes = new ArrayList<>();
        // "general" is matched case-insensitively and expands into four classes; any other string
        // must equal an AppDeploymentClass constant name exactly, or valueOf throws
        // IllegalArgumentException.
        if(className.toLowerCase().equals("general")) {
            classes.add(AppDeploymentClass.DIRECTORY_STRUCTURE);
            classes.add(AppDeploymentClass.WORKSPACE_AREA);
            classes.add(AppDeploymentClass.INSIDE_FIN_STATEMENTS);
            classes.add(AppDeploymentClass.OUTSIDE_FIN_STATEMENTS);
        } else {
            classes.add(AppDeploymentClass.valueOf(className));
        }
        return classes;
    }

    /**
     * List-edit operation for the deployment classes. getList returns the node's live list, so the
     * base class works on the node's state directly.
     */
    private static class DeploymentClassesChangeOperation extends AbstractListPropertyChangeOperation<AbstractMainClass, AppDeploymentClassProperty> {

        @Override
        public String getPropertyName() {
            return PROPERTY_DEPLOYMENT_CLASSES;
        }

        @Override
        protected List<AppDeploymentClassProperty> getList(IDEContext context, AbstractMainClass appNode) {
            return appNode.deploymentClasses;
        }

        @Override
        protected void setList(IDEContext context, AbstractMainClass appNode, List<AppDeploymentClassProperty> newDeploymentClasses) {
            // The superclass call runs first so the hook sees the updated list.
            super.setList(context, appNode, newDeploymentClasses);
            appNode.deploymentClassesChanged(context);
        }
    }
}
