package com.calnolio.common.ide.execution.configuration;

import com.calnolio.base.collection.map.ILinkedMapBuilder;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.structure.IDERootNode;
import com.calnolio.lisa.panelwidgets.PanelModel;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Bool;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_data.uri.FileURI;
import ln.base_data.uri.URI;
import ln.base_locale.BaseLocaleManager;

import org.jetbrains.annotations.NotNull;

/**
 * The class representing the values of the client execution configuration.<br>
 *
 */
public class ClientIDEExecutionConfiguration extends FileBasedIDEExecutionConfiguration
{
  private Name databaseName = Name.NIL;
  private URI serverUri = URI.NIL;
  private FileURI clientFileUrl = FileURI.NIL;
  private Text vmOptions = Text.NIL;
  private Bool jnlp = Bool.FALSE;

  /**
   * Creates a new instance with the given name and all other values set to their defaults.
   *
   * @param name the name for this instance
   */
  ClientIDEExecutionConfiguration(@NotNull Name name) {
    super(IDEExecutionConfigurationType.CLIENT, name);
  }

  /**
   * Creates a new instance from the given {@link PanelModel}.
   *
   * @param model    the model from which the attributes of this execution configuration are taken
   * @param newIDs   if {@code true} the id will be generated automatically, else the id of the model will be used
   */
  ClientIDEExecutionConfiguration(PanelModel model, boolean newIDs) {
    super(IDEExecutionConfigurationType.CLIENT, model, newIDs);
    // Reads the subclass fields from the same model the base constructor read the name and id
    // from.
    updateValues(model);
  }

  /**
   * Creates a new instance from the given persisted data map.
   * @param data the map from which the attributes of this execution configuration are taken
   */
  ClientIDEExecutionConfiguration(ReadableDataMap<Text, Data> data) {
    super(IDEExecutionConfigurationType.CLIENT, data);
    // Missing keys keep the NIL defaults, since isValid and getVMOptions dereference these
    // fields.
    vmOptions = Objects.requireNonNullElse(data.getIfPresent(Text.valueOf("propVmOption")), vmOptions);
    databaseName = Objects.requireNonNullElse(data.getIfPresent(Text.valueOf("propExecutionDatabaseName")), databaseName);
    serverUri = Objects.requireNonNullElse(data.getIfPresent(Text.valueOf("propExecutionServerName")), serverUri);
    jnlp = Objects.requireNonNullElse(data.getIfPresent(Text.valueOf("propJNLP")), jnlp);
    clientFileUrl = Objects.requireNonNullElse(data.getIfPresent(Text.valueOf("propClientExecutionFileUrl")), clientFileUrl);
  }

  @Override
  @NotNull
  public String getVMOptions() {
    return vmOptions.stringValue();
  }

  @Override
  public IDEExecutionConfiguration createCopy(IDERootNode target, @NotNull NodeResolver nodeResolver,
                                              PanelModel model, boolean newIDs)
  {
    // The target and resolver are ignored; the copy is built only from the model.
    return new ClientIDEExecutionConfiguration(model, newIDs);
  }

  @Override
  public boolean commitChanges(PanelModel model, IDEContext context) {
    // Subclass values are taken over only when the base accepted the name, so a rejected commit
    // changes nothing.
    boolean valid = super.commitChanges(model, context);
    if (valid) {
      updateValues(model);
    }
    return valid;
  }

  @Override
  public IDEExecutionConfigurationType getType() {
    return IDEExecutionConfigurationType.CLIENT;
  }

  @Override
  public boolean isValid() {
    boolean valid = !serverUri.isNIL() && serverUri.toString() != null && !databaseName.isNIL()
                    && databaseName.toString() != null;
    // With Web Start only the server and database are needed; otherwise a client file URL is
    // required as well.
    if (jnlp.isTrue()) {
      return valid;
    }
    return valid && !clientFileUrl.isNIL() && clientFileUrl.toString() != null;
  }

  @Override
  @NotNull
  public Symbol getSymbol() {
    // Invalid configurations show the client symbol overlaid with a small error mark.
    return isValid()
           ? Symbol.SERVERCLIENT_16
           : Symbol.createCascadingSymbol(Symbol.SERVERCLIENT_16, Symbol.SMALL_ERROR_16);
  }

  @Override
  public List<String> getExecutablePaths(IDEContext context, UUID uuid) {
    if (usesJnlp()) {
      return Arrays.asList(
          "javaws.exe" //$NON-NLS-1$
          , serverUri.format(BaseLocaleManager.getDataFormatContext()).stringValue()
          + "/jnlp/jnlpfile/client/" //$NON-NLS-1$
          + databaseName.format(
              BaseLocaleManager.getDataFormatContext()).stringValue()
          + ".jnlp" //$NON-NLS-1$
      );
    } else {
      // The local client receives the IDE port and console id as "-key:value" arguments.
      return Arrays.asList(
          DisplayDataFormatContextManager.toDisplayString(clientFileUrl.getPath()) // filename of client
          , "-" + IDE_REMOTE_CONTROL_PORT + ":" + context.getProcessManager().getIDEPort() //$NON-NLS-1$
          , "-" + IDE_CONSOLE_UUID + ":" + sanitizeConsoleUuid(uuid.toString()) //$NON-NLS-1$
      );
    }
  }

  public static final String IDE_REMOTE_CONTROL_PORT = "jnlp.calnolio.ide-RC-port"; //$NON-NLS-1$
  public static final String IDE_CONSOLE_UUID = "jnlp.calnolio.ide-console-UUID"; //$NON-NLS-1$

  private String sanitizeConsoleUuid(String uuid) {
    // Example: "[Debug:abc]" becomes "abc"; an id without these markers is only trimmed.
    return uuid.replace("[Debug:", "").replace("]", "").trim(); //$NON-NLS-1$
  }

  @Override
  public void updateValues(PanelModel model) {
    super.updateValues(model);
    vmOptions = (Text) model.getValue("propVmOption");
    databaseName = (Name) model.getValue("propExecutionDatabaseName");
    serverUri = (URI) model.getValue("propExecutionServerName");
    jnlp = (Bool) model.getValue("propJNLP");
    clientFileUrl = (FileURI) model.getValue("propClientExecutionFileUrl");
  }

  @Override
  protected void loadAdditionalProperties(ILinkedMapBuilder<Text, Data> mapBuilder) {
    mapBuilder.inject(Text.valueOf("propVmOption"), vmOptions);
    mapBuilder.inject(Text.valueOf("propExecutionServerName"), serverUri);
    mapBuilder.inject(Text.valueOf("propExecutionDatabaseName"), databaseName);
    mapBuilder.inject(Text.valueOf("propJNLP"), jnlp);
    mapBuilder.inject(Text.valueOf("propClientExecutionFileUrl"), clientFileUrl);
  }

  @Override
  protected void addAdditionalPropertiesToPanel(PanelModel model, NodeResolver nodeResolver) {
    model.set("propVmOption", vmOptions);
    model.set("propExecutionDatabaseName", databaseName);
    model.set("propExecutionServerName", serverUri);
    model.set("propJNLP", jnlp);
    model.set("propClientExecutionFileUrl", clientFileUrl);
  }

  private boolean usesJnlp() {
    return jnlp.booleanValue();
  }

}
