package com.calnolio.common.dom.base.section;

import com.calnolio.common.dom.base.DOMMenuController;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.io.DOMXMLStreamHandler;
import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.lisa.application.viewconfig.DialogBoundsConfig;
import com.calnolio.lisa.applicationframe.toolbar.ToolBar;
import com.calnolio.lisa.help.HelpIDHolder;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.treetable.LNTreeTableFormatModel;

import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.text.NameData;

import org.jetbrains.annotations.NotNull;

/**
 * Supplies everything specific to one kind of DOM document: its name, toolbar, menus, model
 * factories, file handling and password rules.
 */
public interface DOMSectionConfig extends HelpIDHolder {

    /**
     * Options telling for which load/save action a password check is needed.
     */
    enum PasswordCheckOption {

        /**
         * A file is loaded.
         */
        LOAD,

        /**
         * A file is saved.
         */
        SAVE,

        /**
         * A file is saved with protection.
         */
        SAVE_PROTECTED
    }

    /**
     * May not be null.
     */
    @NotNull
    NameData getDOMSectionName();

    /**
     * The consumesNavigation flag is handed on as is; how it shapes the toolbar is up to the
     * implementation.
     */
    void fillToolBar(ToolBar toolBar, DOMExplorerDetailSection domSection, boolean consumesNavigation);

    List<DOMMenuController> createMenuControllerList(DOMExplorerDetailSection domExplorerDetailSection);

    /**
     * Produces the root of a new, empty document of this kind.
     */
    AbstractDOMRootNode createNewDOM();

    /**
     * The extension of the files this section loads and saves.
     */
    String getFileExtension();

    DOMExplorerViewModel createDOMExplorerViewModel(DOMUIContext domuiContext, AbstractDOMRootNode node,
            DOMExplorerConfig domExplorerConfig);

    LNTreeTableFormatModel createNodeFormatModel(DOMUIContext domuiContext);

    DOMNavigationController createDOMNavigationController(DOMExplorerDetailSection domSection);

    /**
     * Creates the {@link com.calnolio.common.dom.base.section.DOMDetailPanelController} for the Detail Panel.
     *
     * @return the Detail panel controller
     */
    DOMDetailPanelController createDetailPanelController();

    /**
     * If {@code true} the additional outline perspectives are shown in the UI, otherwise they are not shown
     */
    boolean showAdditionalOutlinePerspectives();

    /**
     * If {@code showAdditionalOutlinePerspectives()} is {@code true} all perspectives specified in the returned list
     * are added to the UI
     */
    List<DOMAdditionalDetailPerspective> createAdditionalDetailPerspectives(DOMUIContext domuiContext);

    /**
     * Informs the calling context if a password query is necessary.
     *
     * @return password check options
     */
    Set<PasswordCheckOption> getPasswordCheckOption();

    /**
     * @param uiContext The ui context for which the section properties are needed
     * @return A map of the relevant properties of the document.
     */
    Map<String, Object> getSectionProperties(UIContext uiContext);

    /**
     * @return the properties key for the section properties.
     */
    String getSectionPropertiesKey();

    /**
     * @return The OID of the owner of the dom config.
     */
    long getOwnerOID();

    /**
     * Returns the {@link java.beans.PropertyChangeListener} to listen on changes of the options.
     *
     * @return a PropertyChangeListener
     */
    PropertyChangeListener getOptionsChangeListener();

    /**
     * Creates a DOM XML stream handler for this specific config.
     *
     * @return a stream handler which is responsible to convert the dom tree from/to an XMLDocument.
     */
    DOMXMLStreamHandler createDOMXMLStreamHandler();

    /**
     * Returns the type of the dialog that will be opened by this {@link DOMSectionConfig}.
     *
     * @return The DialogType for this {@link DOMSectionConfig}
     */
    DialogBoundsConfig.Type getDialogType();

    /**
     * Returns a map that contains properties, that are used to configure the execution of a process referenced by this {@link DOMSectionConfig}.
     *
     * @return Execution properties for this {@link DOMSectionConfig}
     */
    Map<String, Object> getExecutionPropertiesMap();

}
