/*
 * Edit controller for a DOM root node that exposes five properties under string keys: the
 * document's file path (read-only), the selected language, the selected label, the view password
 * and the short description. The constructor registers one operation per key, and each operation
 * reads from or writes to the root node, passing the UI context where the node needs it. Every
 * setter returns a one-element list holding its own key, so the key constants act both as lookup
 * names and as the names reported after a change; renaming a constant changes both.
 */
package com.calnolio.common.dom.base.section;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.common.dom.base.node.DOMLabel;
import com.calnolio.common.dom.base.node.DOMLanguage;
import com.calnolio.lisa.security.Password;
import com.calnolio.lisa.useraction.UserActionList;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Default EditController for {@link AbstractDOMRootNode}.
 */
public class DefaultDOMRootEditController extends AbstractDOMEditController<AbstractDOMRootNode> {

    /**
     * Retrieves the file name/path of the node's underlying document.
     */
    private static class FileNameOperation
            extends AbstractDOMEditController.AbstractReadOnlyPropertyEditControllerOperation<AbstractDOMRootNode,
            String> {
        /**
         * The path is read from the context's current DOM section, not from the node, so the node
         * argument is unused here.
         */
        @Override
        protected String getValue(DOMUIContext domuiContext, AbstractDOMRootNode domRootNode) {
            File file = domuiContext.getCurrentDOMSection().getCurrentFile();
            // Yields null when the section has no current file, for example a document that has
            // not yet been saved.
            return file == null ? null : file.getAbsolutePath();
        }
    }

    /**
     * Sets and retrieves the selected language.
     */
    private static class SelectedLanguageOperation
            extends AbstractDOMEditController.AbstractEditControllerOperation<AbstractDOMRootNode, DOMLanguage> {
        @Override
        protected List<String> setValue(DOMUIContext domuiContext, AbstractDOMRootNode domRootNode,
                DOMLanguage selectedLanguage) {
            // The language change also receives the application frame view config from the
            // context.
            domRootNode.setSelectedLanguage(selectedLanguage, domuiContext.getAppFrameViewConfig());
            // Reports the selected-language key as the only property touched by this change.
            return Arrays.asList(SELECTED_LANGUAGE);
        }

        @Override
        protected DOMLanguage getValue(DOMUIContext domuiContext, AbstractDOMRootNode domRootNode) {
            return domRootNode.getSelectedLanguage();
        }
    }

    /**
     * Sets and retrieves the selected DOM label.
     */
    private static class SelectedLabelOperation
            extends AbstractDOMEditController.AbstractEditControllerOperation<AbstractDOMRootNode, DOMLabel> {
        @Override
        protected List<String> setValue(DOMUIContext domuiContext, AbstractDOMRootNode domRootNode,
                DOMLabel selectedLabel) {
            // The label setter takes the UI context as its first argument, unlike the language
            // setter.
            domRootNode.setSelectedDOMLabel(domuiContext, selectedLabel);
            return Arrays.asList(SELECTED_LABEL);
        }

        @Override
        protected DOMLabel getValue(DOMUIContext domuiContext, AbstractDOMRootNode domRootNode) {
            return domRootNode.getSelectedDOMLabel();
        }
    }

    /**
     * Gets and sets the view password.
     */
    private static class ViewPasswordOperation
            extends AbstractDOMEditController.AbstractEditControllerOperation<AbstractDOMRootNode, Password> {
        @Override
        protected List<String> setValue(DOMUIContext domuiContext, AbstractDOMRootNode domRootNode,
                Password viewPassword) {
            // Writes the view password on the node through the UI context; the value read back
            // comes from the node's view-password holder.
            domRootNode.setViewPassword(domuiContext, viewPassword);
            return Arrays.asList(VIEW_PASSWORD);
        }

        @Override
        protected Password getValue(DOMUIContext domuiContext, AbstractDOMRootNode domRootNode) {
            // The node returns a wrapper, so the Password inside it is unwrapped; this requires
            // getViewPassword to return a non-null holder.
            return domRootNode.getViewPassword().getPassword();
        }
    }

    /**
     * Sets and retrieves the short description.
     */
    private static class ShortDescriptionOperation
            extends AbstractDOMEditController.AbstractEditControllerOperation<AbstractDOMRootNode, String> {
        @Override
        protected List<String> setValue(DOMUIContext domuiContext, AbstractDOMRootNode domRootNode,
                String shortDescription) {
            // Short description changes go through the node together with the UI context.
            domRootNode.setShortDescription(domuiContext, shortDescription);
            return Arrays.asList(SHORT_DESCRIPTION);
        }

        @Override
        protected String getValue(DOMUIContext domuiContext, AbstractDOMRootNode domRootNode) {
            return domRootNode.getShortDescription();
        }
    }

    /**
     * Retrieves the file name/path of the node's underlying document.
     */
    public static final String FILE_NAME = "keyFileName";

    /**
     * Sets and gets the selected language.
     */
    public static final String SELECTED_LANGUAGE = "keySelectedLanguage";

    /**
     * Sets and gets the selected label.
     */
    public static final String SELECTED_LABEL = "keySelectedLabel";

    /**
     * Views or sets the node's view password.
     */
    public static final String VIEW_PASSWORD = "keyViewPassword";

    /**
     * Sets and gets the short description.
     */
    public static final String SHORT_DESCRIPTION = "keyShortDescription";

    /**
     * Constructs the controller with the node to be edited and registers the respective operations.
     *
     * @param element the model element to associate with this instance
     */
    public DefaultDOMRootEditController(AbstractDOMRootNode element) {
        // The element is handed to the base class before any operation is registered.
        super(element);

        // Each key below must match the key its operation's setter returns, or change reports will
        // name a property other than the one registered.
        registerEditControllerOperation(FILE_NAME, new FileNameOperation());
        registerEditControllerOperation(SELECTED_LANGUAGE, new SelectedLanguageOperation());
        registerEditControllerOperation(SELECTED_LABEL, new SelectedLabelOperation());
        registerEditControllerOperation(VIEW_PASSWORD, new ViewPasswordOperation());
        registerEditControllerOperation(SHORT_DESCRIPTION, new ShortDescriptionOperation());
    }

    @Override
    protected UserActionList doGetUserActionList(AbstractDOMRootNode abstractDOMRootNode,
            DOMExplorerDetailSection domExplorerDetailSection) {
        throw new UnsupportedOperationException("snh - not implemented yet: doGetUserActionList");
    }
}
