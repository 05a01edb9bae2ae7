/*
 * Provides a script task that writes binary content held in script variables to a temporary file
 * and opens it with the desktop's default program. A BinaryFileElementContainer holds the
 * references to the file-name element and the binary element. Kill, subject-change, registration,
 * validation and XML calls are forwarded to it, and nodeChanged fires when it reports a change. At
 * run time the task reads both values from the context's data provider, takes the file extension
 * from the name, writes the bytes to a temp file and hands it to Desktop.
 */
package com.calnolio.common.dom.script.elements.tasks;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.sections.tasks.OpenFileExternallyTaskElementDPSection;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.awt.Desktop;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Binary;
import ln.base_data.other.Symbol;
import ln.base_util.StringUtil;
import ln.source.api.ScriptExecutionException;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public class OpenFileExternallyTaskElement extends TaskElement implements BinaryFileContainerHolder {

    private static final Symbol symbol = Symbol.createCascadingSymbol(Symbol.BINARY, Symbol.TRIANGLE_GREEN_16);
    
    public static final DOMUserActions.NewNodeConfiguration<OpenFileExternallyTaskElement> OPEN_EXTERNALLY_CONFIGURATION = new DOMUserActions.NewNodeConfiguration<OpenFileExternallyTaskElement>(OpenFileExternallyTaskElement.class,
            UIText.DE("Datei mit externem Programm öffnen"), symbol);
    
    private DOMEditController editController;
    /**
     * Final and created with the element. The XML constructor fills it from the same element that
     * the superclass reads, and doFillXMLElement writes it back into that element.
     */
    private final BinaryFileElementContainer binaryFileContainer = new BinaryFileElementContainer();
    
    public OpenFileExternallyTaskElement(){
        super();
    }
    
    public OpenFileExternallyTaskElement(DOMImportExportHandler importExportManager, LNElement xmlElement) {
        super(importExportManager, xmlElement);
        binaryFileContainer.initByXMLElement(importExportManager, xmlElement);
    }
    
    @Override
    public DOMEditController getEditController() {
        if (editController == null) editController = new EditController(this);
        return editController;
    }

    @Override
    public @NotNull Data getTypeName() {
        return UIText.DE("Datei mit externem Programm öffnen");
    }
    
    @Override
    public DOMDPSection createDOMDPSection(DOMUIContext domUIContext, DOMDPSectionModel model, boolean tabbed, DOMGUIController.Mode mode, DOMGUIController.Options... options) {
        return new OpenFileExternallyTaskElementDPSection(domUIContext, model, mode, HelpID.create("OpenFileExternallyTask"), options);
    }
    
    @Override
    public void validateNode(List<Data> errors) {
        super.validateNode(errors);
        binaryFileContainer.validateNode(errors);
    }

    @Override
    public void nodeKilled(DOMExecutionContext context, AbstractDOMNode nod, AbstractDOMNode parent) {
        // The container returns true when the killed node affected it; in that case this node is
        // marked changed before the superclass handles the kill.
        if (binaryFileContainer.nodeKilled(nod)) {
            nodeChanged(context);
        }
        super.nodeKilled(context, nod, parent);
    }
    
    @Override
    public void subjectChanged(DOMExecutionContext context, DOMNodeListener.Subject subject) {
        // Same pattern as nodeKilled: the container decides whether the changed subject affects
        // it, and nodeChanged fires only then.
        if (binaryFileContainer.subjectChanged(subject)) {
            nodeChanged(context);
        }
        super.subjectChanged(context, subject);
    }

    @Override
    public void register(Set<DOMNodeListener.Subject> subjects) {
        super.register(subjects);
        // Adds the container's subjects to the set, next to those of the superclass.
        binaryFileContainer.register(subjects);
    }
    
    @Override
    public BinaryFileElementContainer getBinaryFileElementContainer() {
        return binaryFileContainer;
    }

    @Override
    public void fireBinarFileElementContainerChanged(DOMExecutionContext context) {
        nodeChanged(context);
    }
    
    @Override
    protected Task doCreateTask(final ProcessLogger processLogger, ClassLoader loader) throws ScriptExecutionException {
        return new Task(processLogger, toString()) {
            @Override
            public void doExecute(ScriptExecutionContext currentContext) throws ScriptExecutionException {
                try {
                    // Checked before any variable is read: a headless JVM or a platform without
                    // Desktop support fails at once with a script error.
                    if (!Desktop.isDesktopSupported() || GraphicsEnvironment.isHeadless()) {
                        throw new ScriptExecutionException(UIText.DE("Die aktuelle Umgebung lässt das Öffnen von Dateien nicht zu!"));
                    }
                    DOMVariableDataProvider provider = currentContext.getDataProvider();
                    // The file name is the Java value of the variable whose ID is that of the
                    // container's file-name element, and is cast to String.
                    String fileName = (String) DataUtil.getJavaObject(provider.getValue(binaryFileContainer.getFileNameElement().getElementID()));
                    // A null or empty name is rejected, because the extension below is taken from
                    // it.
                    if (StringUtil.isEmpty(fileName)) {
                        throw new ScriptExecutionException(UIText.DE("Der Dateiname ist leer."));
                    }
                    // For "report.v2.pdf" lastIndexOf gives the dot before "pdf", so the extension
                    // is ".pdf"; for "README" it is -1 and the extension is null.
                    int extensionIndex = fileName.lastIndexOf('.');
                    // without an extension the temp file gets the default suffix
                    String extension = extensionIndex >= 0 ? fileName.substring(extensionIndex) : null;

                    
                    // The binary variable is read the same way as the name, by the container's
                    // binary element ID, and cast to Binary.
                    byte[] content = ((Binary) provider.getValue(binaryFileContainer.getBinaryElement().getElementID())).getBytes();
                    if (content == null) {
                        throw new ScriptExecutionException(UIText.DE("Die Datei ist leer."));
                    }

                    // The prefix is fixed and only the extension comes from the file name, so the
                    // desktop picks a program by the extension alone.
                    File tempFile = File.createTempFile("tempFile", extension);

                    // try-with-resources closes the stream, so all bytes are written before the
                    // file is handed to the desktop.
                    try(FileOutputStream outputStream = new FileOutputStream(tempFile)) {
                        outputStream.write(content);
                    }
                    if (Desktop.isDesktopSupported()) {
                        Desktop.getDesktop().open(tempFile);
                    }
                    // Deletion is deferred to JVM exit, so the file is still there while the
                    // external program has it open.
                    tempFile.deleteOnExit();
                } catch (IOException ex) {
                    throw new ScriptExecutionException(ex);
                }
            }
        };
    }

    @Override
    protected Symbol doGetSymbol() {
        return symbol;
    }

    @Override
    protected DOMVersion doGetLeastAvailableElementVersion() {
        return DOMVersion.V2013_2;
    }

    @Override
    protected void doFillXMLElement(LNElement xmlElement) {
        super.doFillXMLElement(xmlElement);
        binaryFileContainer.doFillXMLElement(xmlElement);
    }

    public static class EditController extends AbstractTaskElementEditController<OpenFileExternallyTaskElement> {
        protected EditController(OpenFileExternallyTaskElement taskElement) {
            super(taskElement);
            // Registers the container's edit operations on this controller, so the file-name and
            // binary references can be edited like the other task properties.
            BinaryFileElementContainer.registerEditControllerOperations(taskElement, this);
        }
    }
}
