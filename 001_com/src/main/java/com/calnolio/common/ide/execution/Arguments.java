/*
 * Holds the launch parameters of an executable IDE process and converts them to and from the
 * program environment's installation parameters. One constructor takes the values directly,
 * reading the user name and password from an IDECredentialsManager. The other rebuilds the same
 * values from the identifier-value pairs of a ProgramEnvironment.
 * createProgramEnvironmentParameter writes the fields back under the same nine identifiers into a
 * copy of the current environment's parameters and returns its VM parameter, so both directions
 * must keep identifiers and string formats in step. All fields are final and set once.
 */
package com.calnolio.common.ide.execution;

import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.WList;
import com.calnolio.common.ide.credentials.IDECredentialsManager;
import com.calnolio.lisa.security.SecurePassword;
import com.calnolio.lisa.security.SecurePasswordFactory;
import com.calnolio.program.InstallationParameterValue;
import com.calnolio.program.ProgramEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import ln.base_data.other.UUID;
import ln.base_encode.DecodingException;
import ln.imdb.string.WrongCharacterException;

import org.jetbrains.annotations.Nullable;

/**
 * Class holding arguments for an executable IDE.
 */
public final class Arguments {

  public static final int NO_PORT = -1;

  private final String executableFileName;
  private final long scriptOID;
  private final UUID communicationUUID;
  private final int idePort;
  private final String userName;
  private final int currentExecutionConfigurationIndex;
  private final String uiLocaleKey;
  private final String modelLocaleKey;
  @Nullable
  private final SecurePassword password;

  public Arguments(String executableFileName, long scriptOID, UUID communicationUUID, int idePort,
    IDECredentialsManager idec, int currentExecutionConfigurationIndex, String uiLocaleKey, String modelLocaleKey) {
    this.executableFileName = executableFileName;
    this.scriptOID = scriptOID;
    this.communicationUUID = communicationUUID;
    this.idePort = idePort;
    // User name and password are taken from idec at construction time.
    this.userName = idec.getUserName();
    this.password = idec.getSecurePassword();
    this.currentExecutionConfigurationIndex = currentExecutionConfigurationIndex;
    this.uiLocaleKey = uiLocaleKey;
    this.modelLocaleKey = modelLocaleKey;
  }

  /**
   * Creates arguments from ProgramEnvironment's vm parameters
   * @throws DecodingException Is thrown if the stored communication UUID couldn't be decoded
   */
  public Arguments(ProgramEnvironment programEnvironment) throws DecodingException, WrongCharacterException {
    // Flattens the parameter list into a map; if an identifier occurs twice, the later value wins
    // because put overwrites.
    Map<String, String> installationParameterValues = new HashMap<>();
    for (InstallationParameterValue installationParameterValue : programEnvironment.installationParameterValues) {
      installationParameterValues.put(installationParameterValue.identifier, installationParameterValue.value);
    }
    //non null
    executableFileName = Objects.requireNonNull(installationParameterValues.get("executableFileName"));
    // A missing or non-numeric value makes parseLong throw the unchecked NumberFormatException,
    // for example for a scriptOID of "12a".
    scriptOID = Long.parseLong(installationParameterValues.get("scriptOID"));
    //can throw DecodingException
    communicationUUID = UUID.TYPE.decode(installationParameterValues.get("communicationUUID"));
    // The port and the configuration index follow the same rule: each must be a decimal int
    // string, or parseInt throws.
    idePort = Integer.parseInt(installationParameterValues.get("idePort"));
    userName = Objects.requireNonNull(installationParameterValues.get("userName"));
    // The stored password string is decoded with SecurePasswordFactory; a null result throws
    // NullPointerException.
    password = Objects.requireNonNull(SecurePasswordFactory.decode(installationParameterValues.get("password")));
    currentExecutionConfigurationIndex = Integer.parseInt(installationParameterValues.get("currentExecutionConfigurationIndex"));
    uiLocaleKey = Objects.requireNonNull(installationParameterValues.get("uiLocaleKey"));
    modelLocaleKey = Objects.requireNonNull(installationParameterValues.get("modelLocaleKey"));
  }

  public String getExecutableFileName() {
    return executableFileName;
  }

  public long getScriptOID() {
    return scriptOID;
  }

  public UUID getCommunicationUUID() {
    return communicationUUID;
  }

  public int getIDEPort() {
    return idePort;
  }

  public String getUserName() {
    return userName;
  }

  @Nullable
  public SecurePassword getPassword() {
    return password;
  }

  public String getUILocaleKey() {
    return uiLocaleKey;
  }

  public String getModelLocaleKey() {
    return modelLocaleKey;
  }

  public int getCurrentExecutionConfigurationIndex() {
    return currentExecutionConfigurationIndex;
  }

  /**
   * Creates program environment vm parameter value
   */
  public String createProgramEnvironmentParameter(String model) {
    // Starts from the current ProgramEnvironment; its installation parameters are copied into a
    // mutable list before the nine launch values are injected.
    ProgramEnvironment programEnvironment = ProgramEnvironment.get();
    //copy all installation parameters
    WList<InstallationParameterValue> wList = WList.ofAll(programEnvironment.installationParameterValues);
    wList.inject(InstallationParameterValue.of("executableFileName", executableFileName));
    wList.inject(InstallationParameterValue.of("scriptOID", String.valueOf(scriptOID)));
    wList.inject(InstallationParameterValue.of("communicationUUID", UUID.TYPE.encode(getCommunicationUUID())));
    wList.inject(InstallationParameterValue.of("idePort", String.valueOf(idePort)));
    wList.inject(InstallationParameterValue.of("userName", userName));
    // A null password is written as an empty string, so no null value enters the list.
    wList.inject(InstallationParameterValue.of("password", password != null ? password.encode() : ""));
    wList.inject(InstallationParameterValue.of("currentExecutionConfigurationIndex", String.valueOf(currentExecutionConfigurationIndex)));
    wList.inject(InstallationParameterValue.of("uiLocaleKey", uiLocaleKey));
    wList.inject(InstallationParameterValue.of("modelLocaleKey", modelLocaleKey));

    // Every other environment field is carried over unchanged; only the parameter list, the second
    // flag and the model field, taken from the argument, differ.
    programEnvironment = ProgramEnvironment.of(
        IList.ofAll(wList),
        false,
        programEnvironment.softwareManagerSwReleaseId,
        programEnvironment.swReleaseDirectory,
        programEnvironment.programDescriptorPath,
        programEnvironment.installationDir,
        programEnvironment.programId,
        programEnvironment.programName,
        programEnvironment.installedHost,
        programEnvironment.host,
        programEnvironment.hostProxySettings,
        programEnvironment.dictionaryBundlePath,
        programEnvironment.defaultLanguageTag,
        programEnvironment.defaultUIScale,
        model,
        programEnvironment.gotoURIQuery,
        programEnvironment.gotoURIFragment,
        programEnvironment.trustStorePath,
        programEnvironment.trustStorePassword);
    return programEnvironment.createVMParameter();
  }
}
