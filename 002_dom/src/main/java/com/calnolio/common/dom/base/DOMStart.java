/*
 * Static entry points that open a DOM explorer in a docked dialog, either from a file or from an
 * already built root node. Both paths build a fresh DOMUIContext seeded with the section config's
 * execution properties, generate a DOMExplorerDetailSection through the private section generator,
 * create a dialog handle and then call showDialog with a success flag. The file path loads the
 * root node, optionally inside a please-wait dialog while the caller waits on a latch, and checks
 * the document password before the root is installed. The root node path instead stores the node
 * in the context and registers the tree's listeners before the section is built.
 */
package com.calnolio.common.dom.base;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.DOMExplorerConfig;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMLicenseProvider;
import com.calnolio.common.dom.base.section.DOMSectionConfig;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.lisa.application.viewconfig.AppFrameViewConfig;
import com.calnolio.lisa.applicationframe.UIContainer;
import com.calnolio.lisa.applicationframe.section.DefaultSectionClass;
import com.calnolio.lisa.applicationframe.section.SectionClass;
import com.calnolio.lisa.applicationframe.section.SectionGenerator;
import com.calnolio.lisa.applicationframe.section.SectionGeneratorConfig;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.license.legacy.LicenseException;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.dialogs.pleasewait.PleaseWaitFactory;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.menu.LNMenuBar;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.swing.AbstractButton;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_log.Logger;
import ln.base_util.IteratorUtil;
import ln.ui_x.dialog.XDialog;

import org.jetbrains.annotations.NotNull;

public abstract class DOMStart {
    /**
     * Key under which showDialogFromRootNode stores the shown root node in the DOMUIContext
     * properties, where getProperty can read it back.
     */
    public static final String ROOT_NODE = "rootNode";

    /**
     * Private and throwing, so the class serves only as a holder of static methods; even
     * reflective construction fails.
     */
    private DOMStart(){
        throw new UnsupportedOperationException("Not meant to be instantiated!");
    }

    /**
     * Opens a new dialog window to show a dom instance in it.
     *
     * @param context The application context. Must not be <code>null</code>.
     * @param dialogCaption The caption of the dialog window. Must not be <code>null</code>.
     * @return XDialog The docked DOM Dialog.
     */
    public static XDialog showDialogFromFileWithPleaseWait( UIContext context,
                                         @NotNull Data dialogCaption, DOMSectionConfig sectionConfig, DOMExplorerConfig baseExplorerConfig,
                                                            DOMLicenseProvider licenseProvider, File f,
                                                            DialogCallback<DOMUIContext> dialogCallback, boolean allwaysEditable, String dialogCallbackResult, long pseudoSizeForPleaseWaitController) throws IOException {

        // Same as the variant without please-wait except for the final flag, which makes the file
        // load run as a please-wait task.
        return showDialogFromFile(context, dialogCaption,sectionConfig,  baseExplorerConfig,
                licenseProvider,f,dialogCallback,allwaysEditable, dialogCallbackResult, pseudoSizeForPleaseWaitController, true);
    }

    public static XDialog showDialogFromFileWithoutPleaseWait( UIContext context,
                                         @NotNull Data dialogCaption, DOMSectionConfig sectionConfig, DOMExplorerConfig baseExplorerConfig,
                                                            DOMLicenseProvider licenseProvider, File f,
                                                            DialogCallback<DOMUIContext> dialogCallback, boolean allwaysEditable, String dialogCallbackResult, long pseudoSizeForPleaseWaitController) throws IOException {

        // Passing false makes loadRootNode read the file directly on the calling thread, with no
        // please-wait dialog.
        return showDialogFromFile(context, dialogCaption,sectionConfig,  baseExplorerConfig,
                licenseProvider,f,dialogCallback,allwaysEditable, dialogCallbackResult, pseudoSizeForPleaseWaitController, false);
    }

    /**
     * Opens a new dialog window showing the dom instance loaded from the given file, optionally while a
     * please-wait dialog is shown.
     *
     * @param dialogCaption The caption of the dialog window. Must not be <code>null</code>.
     * @param sectionConfig Configures many aspects of the dom plugin. Must not be <code>null</code>.
     * @param baseExplorerConfig The basic configuration of an explorer. Must not be <code>null</code>.
     * @param licenseProvider Provides the licence support.
     * @param f The file that shall be imported. Must not be <code>null</code>.
     * @param dialogResultHandler The result handler that should be invoked if the dialog closes.
     * @return XDialog The docked DOM Dialog.
     */
    private static XDialog showDialogFromFile(UIContext context, @NotNull Data dialogCaption, DOMSectionConfig sectionConfig,
                                              DOMExplorerConfig baseExplorerConfig, DOMLicenseProvider licenseProvider, File f, DialogCallback<DOMUIContext> dialogResultHandler, boolean allwaysEditable, String caption, long pseudoSizeForPleaseWaitController, boolean showPleaseWait) throws IOException {
        // Each dialog gets its own context; the DOMUIContext constructor copies the execution
        // properties into its own map, so later additions do not reach the section config's map.
        DOMUIContext domContext = new DOMUIContext(context.getXWindow(), context.getUiContainer(), sectionConfig.getExecutionPropertiesMap());
        AppFrameViewConfig appViewConf = context.getAppFrameViewConfig();

        // The section is created before the file is loaded because the import handler is built
        // from the section's UI context; false is passed for modalWindow, so the generated section
        // gets showDetails false.
        DOMExplorerDetailSection detailSection =
                createDetailSection(context.getUiContainer(), sectionConfig, baseExplorerConfig, licenseProvider,
                        appViewConf, domContext, false, allwaysEditable);


        // The handle is created before loading so the dialog can be shown afterwards in either
        // outcome; the caption argument here is the dialogCallbackResult string of the public
        // methods.
        DOMExplorerDialog.DialogHandle handle =
                DOMExplorerDialog.createWithFile(context.getXWindow(), domContext, sectionConfig.getDialogType(), dialogCaption, detailSection,
                        dialogResultHandler, caption, pseudoSizeForPleaseWaitController);

        // Stays false when loading yields null, the password check fails, the root cannot be set
        // or a LicenseException occurs; because of short-circuit evaluation setNewDOMRoot runs
        // only after the password check passed.
        boolean success = false;
        try {
            AbstractDOMRootNode rootNode = loadRootNode(context, f, detailSection, sectionConfig, showPleaseWait);
            // a protected document is shown only after its password was typed
            success = rootNode != null && DOMUserActions.checkPasswordBeforeLoad(detailSection, rootNode)
                    && detailSection.setNewDOMRoot(rootNode, f);
        } catch(LicenseException e) {
            // A license failure is reported to the user and not rethrown, so the dialog is still
            // shown below with success false. An IOException, by contrast, leaves this method
            // before showDialog is reached.
            LNOptionPane.showErrorMessage(context.getXWindow(), (Data)LicenseException.ERROR_TITLE, (Data)LicenseException.ERROR_MESSAGE);
        }

        handle.showDialog(success, sectionConfig, allwaysEditable, dialogResultHandler, domContext);
        return handle.getDialog();
    }


    /**
     * Opens a new dialog window to show a dom instance in it.
     *
     * @param dialogCaption The caption of the dialog window. Must not be <code>null</code>.
     * @param sectionConfig Configures many aspects of the dom plugin. Must not be <code>null</code>.
     * @param baseExplorerConfig The basic configuration of an explorer. Must not be <code>null</code>.
     * @param licenseProvider Provides the licence support.
     * @param rootNode The node to show on the dialog. Must not be <code>null</code>.
     * @param dialogResultHandler The result handler that should be invoked if the dialog closes.
     * @return XDialog The docked DOM Dialog.
     */
    public static XDialog showDialogFromRootNode(UIContext context, @NotNull Data dialogCaption, DOMSectionConfig sectionConfig,
                                                 DOMExplorerConfig baseExplorerConfig, DOMLicenseProvider licenseProvider, AbstractDOMRootNode rootNode, DialogCallback<DOMUIContext> dialogResultHandler, boolean allwaysEditable, String caption) {
        // Unlike the file path, this path has the node before the section exists, so the node is
        // stored in the context and prepared first.
        DOMUIContext domContext = new DOMUIContext(context.getXWindow(), context.getUiContainer(), sectionConfig.getExecutionPropertiesMap());
        domContext.addProperty(ROOT_NODE, rootNode);
        AppFrameViewConfig appViewConf = domContext.getAppFrameViewConfig();
        // Language and DOM label selection come from the view config of the new context, while the
        // detail section below is given the view config of the passed UIContext.
        rootNode.initSelectedLanguageFromAppFrameViewConfig(appViewConf);
        rootNode.initSelectedDOMLabelFromAppFrameViewConfig(appViewConf);
        // Registers every listener node of the tree with this context's listener manager before
        // the section shows the tree.
        initListener(rootNode, domContext);

        DOMExplorerDetailSection detailSection =
                createDetailSection(context.getUiContainer(), sectionConfig, baseExplorerConfig, licenseProvider,
                        context.getAppFrameViewConfig(), domContext, false, allwaysEditable);


        DOMExplorerDialog.DialogHandle handle =
                DOMExplorerDialog.createForRootNode(context.getXWindow(), domContext, sectionConfig.getDialogType(), dialogCaption, detailSection,
                        dialogResultHandler, caption);

        // The result of setNewDOMRoot becomes the success flag, so a root that cannot be set is
        // reported through the dialog handle rather than through an exception.
        handle.showDialog(detailSection.setNewDOMRoot(rootNode, null), sectionConfig, allwaysEditable,
                dialogResultHandler, domContext);
        return handle.getDialog();
    }

    /**
     * Walks the whole tree from the root node and passes each node that implements DOMNodeListener
     * to listenerModified of the context's listener manager. Nodes that are not listeners map to
     * null in the filter.
     */
    public static void initListener(AbstractDOMRootNode rootNode, DOMExecutionContext context) {
        IteratorUtil.TypeFilterIterator<DOMNodeListener, AbstractDOMNode> typeFilterIterator = new IteratorUtil.TypeFilterIterator<DOMNodeListener, AbstractDOMNode>(
            rootNode.getTreeIterator()) {
            @Override
            public DOMNodeListener filter(AbstractDOMNode filteredObject) {
                if (filteredObject instanceof DOMNodeListener)
                    return (DOMNodeListener) filteredObject;

                return null;
            }
        };

        while (typeFilterIterator.hasNext()) {
            DOMNodeListener listener = typeFilterIterator.next();
            context.getDOMListenerManager().listenerModified(listener);
        }
    }


    /**
     * Returns the loaded root node or null. With showPleaseWait the load is handed to
     * PleaseWaitFactory as a task and the caller blocks until that task ends; exceptions caught
     * inside the task are carried out and rethrown here, so both branches throw the same checked
     * exceptions.
     */
    private static AbstractDOMRootNode loadRootNode(UIContext context, File f, DOMExplorerDetailSection detailSection, DOMSectionConfig sectionConfig, boolean showPleaseWait) throws IOException, LicenseException {
        AbstractDOMRootNode rootNode;
        if (showPleaseWait) {
            // One-element arrays act as mutable holders, since the lambda may only capture
            // effectively final locals.
            AbstractDOMRootNode[] rootNodeFromFile = {null};
            IOException[] ioException = {null};
            LicenseException[] licenseException = {null};
            // A count of one: the task counts down once, after a successful load or after catching
            // either exception, which releases the await below.
            CountDownLatch loadRootNodeCountDownLatch = new CountDownLatch(1);
            PleaseWaitFactory.showDialog(context, (Data) UIText.DE("Das Skript wird geladen..."), () -> {
                try {
                    rootNodeFromFile[0] = loadRootNodeFromFile(f, detailSection, sectionConfig);
                } catch (IOException ioE) {
                    ioException[0] = ioE;
                } catch (LicenseException licE) {
                    licenseException[0] = licE;
                }
                loadRootNodeCountDownLatch.countDown();
            }, null);
            try {
                // If the wait is interrupted, the error is logged and the method goes on with
                // whatever the holders contain; a null root then makes the caller's success flag
                // false.
                loadRootNodeCountDownLatch.await();
            } catch (InterruptedException e) {
                Logger.fatal(e);
            }

            // The IOException is checked first; the task stores at most one of the two exceptions,
            // because its catch blocks exclude each other.
            if (ioException[0] != null)
                throw ioException[0];

            if (licenseException[0] != null)
                throw licenseException[0];

            rootNode = rootNodeFromFile[0];
        } else {
            rootNode = loadRootNodeFromFile(f, detailSection, sectionConfig);
        }


        return rootNode;
    }

    /**
     * Builds an import handler for DOM editing from the detail section's UI context and reads the
     * file with the stream handler that the section config creates.
     */
    private static AbstractDOMRootNode loadRootNodeFromFile(File f, DOMExplorerDetailSection detailSection, DOMSectionConfig sectionConfig) throws IOException, LicenseException {
        DOMImportExportHandler importHandler = DOMImportExportHandler.createHandlerForDOMEditing(detailSection.getUIContext());
        return importHandler.load(f, sectionConfig.createDOMXMLStreamHandler());
    }

    /**
     * Wraps the section in a SectionClass named after the config class and the DOM section name,
     * with a new MediaDocument and a design mode icon, then lets the generator build it for the
     * container's window and the given view config.
     */
    private static DOMExplorerDetailSection createDetailSection(UIContainer container, DOMSectionConfig sectionConfig, DOMExplorerConfig explorerConfig, DOMLicenseProvider licenseProvider, AppFrameViewConfig viewConfig, DOMUIContext domContext, boolean modalWindow, boolean allwaysEditable) {
        DOMExplorerSectionGenerator generator = new DOMExplorerSectionGenerator(sectionConfig, explorerConfig, licenseProvider, domContext, modalWindow, allwaysEditable);

        SectionClass sectionClass = new DefaultSectionClass(sectionConfig.getClass().getName(), sectionConfig.getDOMSectionName(), new MediaDocument(), Symbol.DESIGNMODE_16, generator.getClass().getName());
        SectionGeneratorConfig sectionGeneratorConfig = new SectionGeneratorConfig(container.getXWindow(), container, viewConfig);
        return generator.generate(sectionGeneratorConfig, sectionClass);
    }

    /**
     * Generator that ignores the passed generator config and builds the detail section only from
     * the values captured at construction plus the passed SectionClass.
     */
    private static class DOMExplorerSectionGenerator implements SectionGenerator {

        private final DOMSectionConfig sectionConfig;
        private final DOMExplorerConfig explorerConfig;
        private final DOMLicenseProvider licenseProvider;
        private final boolean editable;
        private final boolean showDetails;
        private final DOMUIContext context;

        /**
         * modalWindow is stored as showDetails and allwaysEditable as editable; both reach the
         * detail section unchanged.
         */
        DOMExplorerSectionGenerator(DOMSectionConfig sectionConfig, DOMExplorerConfig explorerConfig, DOMLicenseProvider licenseProvider, DOMUIContext context, boolean modalWindow, boolean allwaysEditable) {
            this.sectionConfig = sectionConfig;
            this.explorerConfig = explorerConfig;
            this.licenseProvider = licenseProvider;
            this.editable = allwaysEditable;
            this.showDetails = modalWindow;
            this.context = context;
        }

        @Override
        public DOMExplorerDetailSection generate(SectionGeneratorConfig config, SectionClass sectionClass) {
            return new DOMExplorerDetailSection(sectionClass, sectionConfig, explorerConfig, licenseProvider, context, showDetails, editable);
        }
    }

    private static void addMenuButtons(LNMenuBar helpMenuBar, List<DOMMenuController> menuControllerList, boolean enabled) {
        final InnerFormPanel helpButtonPanel = new InnerFormPanel();
        final FormLayout layout = FormLayout.createNoGap(helpButtonPanel);
        int row = 0;
        for (DOMMenuController menuController : menuControllerList) {
            AbstractButton button = menuController.createMenuBarButton();
            button.setVisible(enabled);
            layout.add(row++, 0, button);
        }
        helpMenuBar.addComponent(helpButtonPanel);
    }

}
