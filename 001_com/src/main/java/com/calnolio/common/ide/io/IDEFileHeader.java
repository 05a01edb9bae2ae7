package com.calnolio.common.ide.io;

import com.calnolio.common.ide.apps.AppDeploymentClass;
import com.calnolio.common.ide.nodes.mainclasses.IDEMainClass;
import com.calnolio.common.ide.nodes.mainclasses.LicenseType;
import com.calnolio.common.ide.nodes.mainclasses.ProgramType;
import com.calnolio.common.ide.util.IDEUtil;
import com.calnolio.lisa.license.License;
import com.calnolio.lisa.license.LicenseModule;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.i18n.UIName;
import ln.base_data.num.Int32;
import ln.base_data.other.Binary;
import ln.base_data.other.Bool;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.base_data.uri.URI;
import ln.base_encode.DecodingException;
import ln.base_encode.Encodings;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.eclipse.collections.impl.factory.Maps;
import org.eclipse.collections.impl.list.mutable.FastList;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class holds the meta information that is written in the header of an IDE file.
 *
 */
public final class IDEFileHeader {

    /** Whether the file contains online help data. */
    public static final String OPTIONAL_DATA_HELP = "hasHelp";

    /** Whether the file contains user defined system variables. */
    public static final String OPTIONAL_SYSTEM_VARIABLES = "systemVariables";

    /** Whether the file contains user defined tables. */
    public static final String OPTIONAL_SYSTEM_TABLES = "systemTables";

    /** The content type of the file. */
    private final IDEFileContentType contentType;

    /** The UUID of the main class of the program. */
    private final UUID mainClassID;

    /** The license type of the program. */
    private final LicenseType licenseType;

    /** The module required by the program. */
    @Nullable private final LicenseModule licenseModule;

    /** The program's project revision. */
    private final Int32 projectRevision;

    /** The program's ID. */
    private final URI programID;

    /** The program's name. */
    private final UIName programName;

    /** The program's description. */
    private final Binary programDescription;

    /** The type of the program. */
    private final ProgramType programType;

    /** The software version stored in the file. */
    private final Text softwareVersion;

    /** The program's deployment classes. */
    private final List<AppDeploymentClass> deploymentClasses;

    /** The maximum number of usages with the same database. */
    private final Int32 maximumNumberOfUsagesPerDatabase;

    /** Whether the module can be used unlimited with any number of databases. */
    private final Bool hasUnlimitedUsages;

    /** Optional data contained in the file. */
    private final Map<String, Data> optionalData;

    /**
     * Creates a new file header for writing,
     * with attributes taken from the given main class and version.
     */
    public IDEFileHeader(@NotNull IDEMainClass idemc, Int32 projectRevision, IDEVersion version) {
        this(
            idemc.getProgramType(),
            idemc.getUUID(),
            projectRevision,
            idemc.getProgramID(),
            idemc.getLicenseType(),
            idemc.getLicenseModule(),
            idemc.getProgramName(),
            idemc.getProgramDescription(),
            version,
            idemc.getNumberOfUsages(),
            idemc.hasUnlimitedUsages(),
            idemc.getDeploymentClasses());

        // Called only after the delegated constructor has set every field and created the optional
        // data map, so the main class receives a fully built header.
        idemc.fillFileHeader(this);
    }

    /**
     * Creates a new file header for writing,
     * with the given attributes and the software version of the given version.
     */
    public IDEFileHeader(@NotNull ProgramType programType,
                         UUID mainClassID,
                         Int32 projectRevision,
                         URI programID,
                         LicenseType licenseType,
                         LicenseModule licenseModule,
                         UIName programName,
                         Binary programDescription,
                         IDEVersion version,
                         Int32 maximumNumberOfUsages,
                         Bool hasUnlimitedUsages,
                         List<AppDeploymentClass> deploymentClasses) {
        // Headers built for writing always get the Stream content type. Only the stream-reading
        // constructor and copyWithTypeAndID can carry another content type.
        this(
            IDEFileContentType.Stream,
            programType,
            mainClassID,
            projectRevision,
            programID,
            licenseType,
            licenseModule,
            programName,
            programDescription,
            version.getSoftwareVersion(),
            maximumNumberOfUsages,
            hasUnlimitedUsages,
            deploymentClasses);
    }

    /**
     * Creates a new file header for writing,
     * with the given attributes and the software version of the given version.
     * The maximum number of usages is nil, unlimited usages are allowed and there are no deployment classes.
     */
    public IDEFileHeader(@NotNull ProgramType programType,
                         UUID mainClassID,
                         LicenseType licenseType,
                         LicenseModule licenseModule,
                         Int32 projectRevision,
                         URI programID,
                         UIName programName,
                         Binary programDescription,
                         IDEVersion version) {
        // These defaults match what the reading constructor uses when the attributes are missing:
        // NIL usages per database, unlimited usages TRUE, and no deployment classes.
        this(
            IDEFileContentType.Stream,
            programType,
            mainClassID,
            projectRevision,
            programID,
            licenseType,
            licenseModule,
            programName,
            programDescription,
            version.getSoftwareVersion(),
            Int32.NIL,
            Bool.TRUE,
            Collections.emptyList());
    }

    /** Creates a new file header for writing. */
    private IDEFileHeader(IDEFileContentType contentType,
                          @NotNull ProgramType programType,
                          UUID mainClassID,
                          Int32 projectRevision,
                          URI programID,
                          LicenseType licenseType,
                          LicenseModule licenseModule,
                          UIName programName,
                          Binary programDescription,
                          Text softwareVersion,
                          Int32 maximumNumberOfUsagesPerDatabase,
                          Bool hasUnlimitedUsages,
                          List<AppDeploymentClass> deploymentClasses) {

        // The deployment classes are copied into a list owned by this header, so later changes to
        // the caller's list do not affect it. The optional data always starts empty and is filled
        // afterwards.
        this.deploymentClasses = new FastList<>();
        this.optionalData = Maps.mutable.empty();
        this.contentType = contentType;
        this.mainClassID = mainClassID;
        this.projectRevision = projectRevision;
        this.programID = programID;
        this.licenseType = licenseType;
        this.licenseModule = licenseModule;
        this.programName = programName;
        this.programDescription = programDescription;
        this.programType = programType;
        this.softwareVersion = softwareVersion;
        this.maximumNumberOfUsagesPerDatabase = maximumNumberOfUsagesPerDatabase;
        this.hasUnlimitedUsages = hasUnlimitedUsages;
        this.deploymentClasses.addAll(deploymentClasses);
    }

    /** Creates this header from the given IO stream. */
    IDEFileHeader(InputStream stream) throws IOException {
        this.deploymentClasses = new FastList<>();
        this.optionalData = Maps.mutable.empty();

        // The header is a single XML element. Its attributes hold the fields, and its
        // DeploymentClass and OptionalData children hold the lists.
        LNElement element = IDESerializationUtil.readXmlElement(stream);

        try {
            contentType = IDEFileContentType.valueOf(XMLUtil.getString(element, "contentType"));
            // A missing attribute yields the type's NIL value rather than an error.
            mainClassID = getAttribute(UUID.TYPE, element, "mainClassID");
            projectRevision = getAttribute(Int32.TYPE, element, "projectRevision");

            // Files store the program ID either as programURI or, in the legacy form, as a
            // programID UUID. That UUID is converted with IDEUtil.legacyUUIDToURI. write always
            // emits programURI, so a header that is read and written again takes the first branch.
            URI programURI = getAttribute(URI.TYPE, element, "programURI");
            programID = programURI.isNIL() ? IDEUtil.legacyUUIDToURI(getAttribute(UUID.TYPE, element, "programID"))
                                           : programURI;

            programName = getAttribute(UIName.TYPE, element, "programName");
            programDescription = getAttribute(Binary.TYPE, element, "programDescription");
            // The defaults are the same as in the constructor without usage arguments.
            maximumNumberOfUsagesPerDatabase = getAttributeOrDefault(Int32.TYPE, element,
                                                                     "maximumNumberOfUsagesPerDatabase", Int32.NIL);
            hasUnlimitedUsages = getAttributeOrDefault(Bool.TYPE, element, "hasUnlimitedUsages", Bool.TRUE);

            // The double cast turns the child list into a list of LNElement without checking each
            // item.
            for (LNElement deploymentClassElement : (List<LNElement>)(List<?>)element.getChildren("DeploymentClass")) {
                String name = XMLUtil.getString(deploymentClassElement, "deploymentClass");
                // A "general" entry expands into four classes. write emits each class as its own
                // child, so a rewritten file no longer contains "general".
                List<AppDeploymentClass> classes = parseDeploymentClasses(name);
                deploymentClasses.addAll(classes);
            }

            // Some files store the version as two integers, which are joined as "major.minor". For
            // example, 3 and 7 give "3.7". write always uses the softwareVersion attribute
            // instead.
            if (XMLUtil.containsAttribute(element, "majorVersion")) {
                softwareVersion = Text.valueOf(XMLUtil.getInteger(element, "majorVersion") + "."
                                               + XMLUtil.getInteger(element, "minorVersion"));
            } else {
                softwareVersion = getAttribute(Text.TYPE, element, "softwareVersion");
            }

            // files without a program type attribute yield no program type
            programType = XMLUtil.containsAttribute(element, "programType")
                          ? ProgramType.valueOf(XMLUtil.getString(element, "programType"))
                          : null;

            // A missing license type means NONE, which isLicenseSupported always accepts.
            licenseType = XMLUtil.containsAttribute(element, "licenseType")
                          ? LicenseType.valueOf(XMLUtil.getString(element, "licenseType"))
                          : LicenseType.NONE;

            // A missing module stays null. write omits the attribute when it is null, so null
            // survives a round trip.
            licenseModule = XMLUtil.containsAttribute(element, "licenseModule")
                        ? LicenseModule.valueOf(XMLUtil.getString(element, "licenseModule"))
                        : null;

            readOptionalData(element);
        } catch (DecodingException e) {
            throw new IOException(e);
        }
    }

    /** Returns an unmodifiable view of the deployment classes of this program. */
    public List<AppDeploymentClass> getDeploymentClasses() {
        // The view is read-only, but it reflects the list held by this header.
        return Collections.unmodifiableList(deploymentClasses);
    }

    /** Returns the maximum number of usages with a single database. */
    public Int32 getMaximumNumberOfUsagesPerDatabase() {
        return maximumNumberOfUsagesPerDatabase;
    }

    /** Returns whether an unlimited number of usages with different databases is allowed. */
    public Bool hasUnlimitedUsages() {
        return hasUnlimitedUsages;
    }

    /** Returns the program's identifier. */
    public @NotNull URI getProgramID() {
        return programID;
    }

    /** Returns the license type for the program. */
    public LicenseType getLicenseType() {
        return licenseType;
    }

    /** Returns the license module that is required for the program. */
    public @Nullable LicenseModule getLicenseModule() {
        return licenseModule;
    }

    /** Returns the program's name. */
    public @NotNull UIName getProgramName() {
        return programName;
    }

    /**Returns the description of the program's functionality. */
    public Binary getProgramDescription() {
        return programDescription;
    }

    /** Returns the type of the program. */
    public ProgramType getProgramType() {
        return programType;
    }

    /** Stores optional data under a key such as the {@code OPTIONAL_} constants. */
    public void putOptionalData(String key, @NotNull Data data) {
        // Replaces any value already stored under the same key.
        optionalData.put(key, data);
    }

    /** Returns optional data specified by the {@code OPTIONAL_} constants. */
    @SuppressWarnings("unchecked")
    public @Nullable <T extends Data> T getOptionalData(String key) {
        // The cast is unchecked. A wrong T shows up as a ClassCastException where the caller uses
        // the result. An absent key returns null.
        return (T) optionalData.get(key);
    }

    /** Returns the software version stored in the file. */
    public Text getSoftwareVersion() {
        return softwareVersion;
    }

    /** Returns the project revision of the file's program. */
    public Int32 getProjectRevision() {
        return projectRevision;
    }

    /** Returns optional data specified by the {@code OPTIONAL_} constants. */
    public Map<String, Data> getOptionalData() {
        return Collections.unmodifiableMap(optionalData);
    }

    /** Returns the UUID of the program's main class. */
    public UUID getMainClassID() {
        return mainClassID;
    }

    /** Returns whether the given license allows running the represented app. */
    public boolean isLicenseSupported(License license) {
        // SINGLE requires this program's ID in the license's app list. MODULE requires this
        // header's module in the license's module list.
        switch (licenseType) {
            case NONE:
                return true;
            case SINGLE:
                return license.getLicensedApps().contains(programID);
            case MODULE:
                return license.getLicenseModules().contains(licenseModule);
            default:
                throw new IllegalStateException("Unknown license type " + licenseType);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        IDEFileHeader header = (IDEFileHeader)o;

        // Equality uses only the program ID and the project revision. Headers that differ in name,
        // type, license or optional data still compare equal.
        if (!programID.equals(header.programID)) {
            return false;
        }
        return projectRevision.equals(header.projectRevision);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, which keeps the two consistent.
        int result = projectRevision.hashCode();
        result = 31 * result + programID.hashCode();
        return result;
    }

    // Writes this header to the given stream.
    void write(OutputStream stream) throws IOException {
        LNElement element = new LNElement("Header");
        element.setAttribute("contentType", XMLUtil.toString(contentType.name()));
        element.setAttribute("mainClassID", XMLUtil.toString(mainClassID.encode()));
        element.setAttribute("projectRevision", XMLUtil.toString(projectRevision.encode()));
        // The program ID is always written as programURI, never in the legacy programID form.
        element.setAttribute("programURI", XMLUtil.toString(programID.encode()));
        element.setAttribute("licenseType", XMLUtil.toString(licenseType.name()));
        if (licenseModule != null) {
            element.setAttribute("licenseModule", XMLUtil.toString(licenseModule.name()));
        }
        element.setAttribute("programName", XMLUtil.toString(programName.encode()));
        element.setAttribute("programDescription", XMLUtil.toString(programDescription.encode()));
        // A null program type is omitted. Reading it back yields null again.
        if (programType != null) {
            element.setAttribute("programType", XMLUtil.toString(programType.name()));
        }
        element.setAttribute("softwareVersion", XMLUtil.toString(softwareVersion.encode()));
        element.setAttribute("maximumNumberOfUsagesPerDatabase", XMLUtil.toString(maximumNumberOfUsagesPerDatabase.encode()));
        element.setAttribute("hasUnlimitedUsages", XMLUtil.toString(hasUnlimitedUsages.encode()));

        for (AppDeploymentClass appDeploymentClass : deploymentClasses) {
            LNElement deploymentClassElement = new LNElement("DeploymentClass");
            // Written by enum name and read back with valueOf, so a renamed constant breaks
            // reading older files.
            deploymentClassElement.setAttribute("deploymentClass", appDeploymentClass.name());
            element.addChild(deploymentClassElement);
        }

        // Optional data children follow the DeploymentClass children. Reading selects children by
        // name, so this order is not required there.
        writeOptionalData(element);
        IDESerializationUtil.writeXmlElement(stream, element);
    }

    /** Returns the content type of the file. */
    IDEFileContentType getContentType() {
        return contentType;
    }

    /** Creates a copy of this file header with the given program type and UUID. */
    IDEFileHeader copyWithTypeAndID(ProgramType programType, UUID mainClassID) {
        // Goes through the private constructor to keep the original content type, which the public
        // constructors would reset to Stream.
        IDEFileHeader header = new IDEFileHeader(contentType,
                                                 programType,
                                                 mainClassID,
                                                 projectRevision,
                                                 programID,
                                                 licenseType,
                                                 licenseModule,
                                                 programName,
                                                 programDescription,
                                                 softwareVersion,
                                                 maximumNumberOfUsagesPerDatabase,
                                                 hasUnlimitedUsages,
                                                 deploymentClasses);
        // The map entries are copied, but the Data values are shared between both headers.
        header.optionalData.putAll(optionalData);
        return header;
    }

    // Returns the attribute from the specified element if given. If it is missing, the default is returned.
    @SuppressWarnings("unchecked")
    private <T extends Data> T getAttributeOrDefault(DataType<T>
        type, LNElement element, String attributeName, T defaultValue) throws DecodingException {

        // An attribute that is present is always decoded, so a decoding failure is never replaced
        // by the default.
        String attribute = XMLUtil.getString(element, attributeName, null);
        return attribute == null ? defaultValue
                                 : (T) type.decode(attribute);
    }

    // Returns the attribute from the specified element if given. If it is missing, the NIL value of the type is returned.
    private <T extends Data> T getAttribute(DataType<T> type, LNElement element, String attributeName)
        throws DecodingException {

        return getAttributeOrDefault(type, element, attributeName, type.NIL());
    }

    private void writeOptionalData(LNElement element) {
        for (Map.Entry<String, Data> entry : optionalData.entrySet()) {
            LNElement dataElement = new LNElement("OptionalData");
            dataElement.setAttribute("key", XMLUtil.toString(entry.getKey()));
            // Values are encoded with Encodings.encodeToXML and read back with
            // Encodings.decodeFromXML.
            dataElement.setAttribute("value", Encodings.encodeToXML(entry.getValue()));
            element.addChild(dataElement);
        }
    }

    private void readOptionalData(LNElement element) {
        for (LNElement dataElement : (List<LNElement>)(List<?>)element.getChildren("OptionalData")) {
            String key = XMLUtil.getString(dataElement, "key");
            // If a key appears twice, the later element replaces the earlier value.
            Data value = Encodings.decodeFromXML(dataElement.getValue("value"));
            optionalData.put(key, value);
        }
    }

    private List<AppDeploymentClass> parseDeploymentClasses(String name) {
        List<AppDeploymentClass> list = new FastList<>();

        // "general" is matched regardless of case. Any other name must equal an AppDeploymentClass
        // constant exactly, or valueOf throws IllegalArgumentException.
        if (name.toLowerCase().equals("general")) {
            list.add(AppDeploymentClass.DIRECTORY_STRUCTURE);
            list.add(AppDeploymentClass.WORKSPACE_AREA);
            list.add(AppDeploymentClass.INSIDE_FIN_STATEMENTS);
            list.add(AppDeploymentClass.OUTSIDE_FIN_STATEMENTS);
        } else {
            list.add(AppDeploymentClass.valueOf(name));
        }

        return list;
    }
}
