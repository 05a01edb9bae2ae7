/*
 * Task node that writes a binary field's bytes to a temporary file and asks the desktop to open
 * it, taking the temp file's suffix from a file-name field. Unlike its sibling nodes it owns a
 * BinaryFileContainer directly: it builds it in both constructors, saves and validates it through
 * the AbstractTaskNode hooks, and forwards kill, key-change and change notifications to it after
 * the superclass has handled them. At run time the task reads both values through the container's
 * keys from the execution context's data provider.
 */
package com.calnolio.common.ide.nodes.tasks.file;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.interfaces.RowBuilderConfigIDENode;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.tasks.AbstractTaskNode;
import com.calnolio.common.ide.nodes.tasks.Task;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.tasks.BasicRowBuilderTaskConfigurationTab;
import com.calnolio.common.ide.sections.tasks.BinaryFileReferenceRowBuilder;
import com.calnolio.common.ide.sections.tasks.advancedconfiguration.AdvancedTaskConfigurationTab;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.awt.Desktop;
import java.awt.GraphicsEnvironment;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Binary;
import ln.base_util.StringUtil;
import ln.modeling.node.NodeID;
import ln.source.api.ScriptExecutionException;

import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.NotNull;

public class OpenFileExternallyTaskNode extends AbstractTaskNode
    implements BinaryFileContainerHolder, RowBuilderConfigIDENode {

  /**
   * singletonList is immutable, so this one list is shared by all instances.
   */
  private static final List<RowBuilder> rowBuilders = Collections.singletonList(
      BinaryFileReferenceRowBuilder.ROW_BUILDER);

  private final BinaryFileContainer binaryFileContainer;

  public OpenFileExternallyTaskNode(IDEContext context, NewNodeConfigurationContainer newNodeConfContainer) {
    super(context, newNodeConfContainer);

    // The container must exist from construction on, because getBinaryFileContainer is how the
    // registered operations reach its references.
    this.binaryFileContainer = new BinaryFileContainer(this);
  }

  public OpenFileExternallyTaskNode(ImportHandler importHandler, Map<String, Data> properties) {
    super(importHandler, properties);

    // Restores both references from the same properties map the superclass reads.
    this.binaryFileContainer = new BinaryFileContainer(importHandler, properties, this);
  }

  public static void initEditControllerProperties() {
    AbstractTaskNode.initEditControllerProperties();

    IDENodeEditController.registerTabMetaInfos(
        IDENodeMetaInfo.NODE_ID_OPEN_FILE_EXTERNALLY_NODE,
        BasicRowBuilderTaskConfigurationTab.TAB_META_INFO,
        AdvancedTaskConfigurationTab.TAB_META_INFO,
        IDEDescriptionTab.TAB_META_INFO
    );
  }

  @Override
  public BinaryFileContainer getBinaryFileContainer() {
    return binaryFileContainer;
  }

  @Override
  protected void fillInFurtherAdditionalProperties(Map<String, Data> additionalProperties) {
    // Adds the two reference keys to what the superclass saves.
    binaryFileContainer.fillPropertiesMap(additionalProperties);
  }

  @Override
  protected void doFurtherValidation(ValidationResult validationResult, IDEExternalAccessManager accessManager) {
    binaryFileContainer.validate(validationResult, accessManager.getNodeResolver());
  }

  @Override
  public @NotNull Task createTask(IDEExecutionContext context, ProcessLogger processLogger, ClassLoader classLoader) {

    return new Task(processLogger, this.toString()) {

      @Override
      protected void doExecute(IDEExecutionContext context) throws ScriptExecutionException {

        // Checked first, so a run without a desktop fails with a readable message before any value
        // is read or any temp file is written.
        if (!Desktop.isDesktopSupported()
            || GraphicsEnvironment.isHeadless()) {
          throw new ScriptExecutionException((Data) UIText.DE(
              "Die Datei kann nicht ge\u00f6ffnet werden, da keine Benutzeroberfl\u00e4che f\u00fcr die Ausf\u00fchrung verf\u00fcgbar ist!"));
        }

        try {
          final DataProvider dataProvider = context.getDataProvider();

          final String filename = (String) DataUtil.getJavaObject(
              dataProvider.getValue(binaryFileContainer.createFileNameNodeKey()));

          // An empty name is rejected, since the suffix comes from it.
          if (StringUtil.isEmpty(filename)) {
            throw new ScriptExecutionException((Data) UIText.DE("Der Dateiname ist leer!"));
          }

          // without an extension the temp file falls back to the default suffix
          int dotIndex = filename.lastIndexOf('.');
          // For example, report.tar.gz gives .gz; .bashrc has its dot at 0 and keeps the whole
          // name as suffix; README gives -1 and so null.
          String suffix = dotIndex >= 0 ? filename.substring(dotIndex) : null;

          final byte[] bytes = ((Binary) (dataProvider.getValue(binaryFileContainer.createBinaryNodeKey()))).getBytes();

          // Only null is rejected; a zero-length array still produces an empty file, which is then
          // opened.
          if (bytes == null) {
            throw new ScriptExecutionException((Data) UIText.DE("Die Datei ist leer!"));
          }

          // The prefix is fixed; only the suffix comes from the name, and it decides which
          // application the desktop picks.
          File tempFile = File.createTempFile("tempFile", suffix);

          // The try-with-resources block closes the stream before the file is handed to the
          // desktop, so all bytes are written by then.
          try (FileOutputStream outputStream = new FileOutputStream(tempFile)) {
            outputStream.write(bytes);
          }

          if (Desktop.isDesktopSupported()) {
            Desktop.getDesktop().open(tempFile);
          }
          // The file is removed only when the JVM exits, so the opened application can still read
          // it while the program runs.
          tempFile.deleteOnExit();

        } catch (IOException e) {
          // Write and open failures surface as a task failure that wraps the IOException.
          throw new ScriptExecutionException(e);
        }
      }
    };

  }

  @Override
  public NodeID getNodeMetaInfoID() {
    return IDENodeMetaInfo.NODE_ID_OPEN_FILE_EXTERNALLY_NODE;
  }

  @Override
  public @NotNull List<RowBuilder> getRowBuilderList() {
    return rowBuilders;
  }

  @Override
  public void nodeKilled(IDEContext context, IDENodeKillContext killContext) {
    // Superclass handling runs first, then the container clears its own references where they
    // point to the killed node.
    super.nodeKilled(context, killContext);

    binaryFileContainer.nodeKilled(context, killContext);
  }

  @Override
  public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext keyChangeContext) {
    // Superclass handling runs first, then the container updates whichever of its references held
    // the old key.
    super.nodeKeyChanged(context, keyChangeContext);

    binaryFileContainer.nodeKeyChanged(context, keyChangeContext);
  }

  @Override
  public void nodeChanged(IDEContext context, @NotNull IDENode node, PropertyChangeEvent evt) {
    // Superclass handling runs first, then the container drops references whose field no longer
    // has the expected base type.
    super.nodeChanged(context, node, evt);

    binaryFileContainer.nodeChanged(context, node, evt);
  }

  @Override
  public NodeClassSet getSupportedNodeClasses() {
    // Adds the container's field-node class to the classes the superclass supports.
    return NodeClassSet.of(super.getSupportedNodeClasses(), BinaryFileContainer.SUPPORTED_NODE_CLASSES);
  }
}
