/*
 * Builds and shows OK/Cancel dialogs that host a detail-panel section for a node: options, rename,
 * new node, single-tab options and properties. Most entry points wrap a DefaultDOMDPSectionModel
 * in a caching or pass-through model and build the section on that wrapper. The new-node dialog
 * instead wraps the model of a section it creates first. Each entry point hands the section and
 * its wrapper to a private instance, which embeds the section component in a panel.
 * buildOkCancelDialog wires the dialog callbacks to that instance: cancel kills the section, and
 * OK runs the optional validator before killing the section, committing the wrapper and refreshing
 * the detail panel. While the dialog is open, a mouse-aware listener repacks it after model
 * changes, except for milestone nodes.
 */
package com.calnolio.common.dom.base.detailpanel;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.taxonomy.elements.MilestoneElement;
import com.calnolio.lisa.panelwidgets.AbstractPanelModel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.swing.SwingUtilities;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_util.StringUtil;
import ln.base_util.Util;
import ln.ui_data.ColorStore;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.OKCancelDialogBuilder;
import ln.ui_x.dialog.XDialog;
import ln.ui_x.dialog.result.ResultMap;

import org.jetbrains.annotations.NotNull;

public class DOMDetailPanelDialogCreator {

    /**
     * One repacker per dialog instance. It listens only between onShow and onClose, and never when
     * milestone is true.
     */
    private final MouseTrackingRepacker tracker = new MouseTrackingRepacker();

    /**
     * Section model that can keep edits apart from the node's own model and write them back in
     * commit. commitIfValid calls commit only after validation has passed and the section has been
     * killed.
     */
    public interface DelegateDOMDPSectionModel extends DOMDPSectionModel {

        /**
         * Commits all property changes to the delegate.
         */
        void commit();
    }

    /**
     * Gate for the OK action. Returning false makes commitIfValid return before it kills the
     * section, commits, or runs the dialog's commit continuation.
     */
    public interface NodeValidator {

        boolean validateNode(DOMUIContext uiContext, DOMDPSectionModel sectionModel);
    }

    /**
     * The wrapper model that all edits go through. The validator reads from it, and the repacker
     * listens to its change events.
     */
    private final DelegateDOMDPSectionModel model;
    private final DOMExplorerDetailSection detailSection;
    /**
     * Its component fills the panel. It is killed both on cancel and on a valid commit.
     */
    private final DOMDPSection section;

    /**
     * Optional. When it is null, every OK commits.
     */
    private NodeValidator validator;
    private final LNPanel panel = new LNPanel();
    private final Data title;

    /**
     * True only for a new MilestoneElement node. In that case runTracked and stopTracking skip the
     * repacker entirely.
     */
    private final boolean milestone;

    /**
     * Edits the current root through a caching model, so changes reach the root's model only on a
     * valid OK. The validator rejects OK when the selected language is not in the list of
     * available languages. It then shows an error and switches to the general tab. If selectedTab
     * is given, it is selected before the dialog opens.
     */
    public static void showOptionsDialog(
        DOMExplorerDetailSection section, Data title, Class<? extends DOMDPSectionTab> selectedTab) {
        AbstractDOMNode root = section.getCurrentDOMRoot();
        // This is only checked when assertions are enabled. The call to root.getGUIController()
        // below dereferences root in any case.
        assert root != null;
        DefaultDOMDPSectionModel defaultSectionModel = new DefaultDOMDPSectionModel(section, root);
        CachingSectionModel sectionModel = new CachingSectionModel(defaultSectionModel);
        // The section is built on the caching wrapper, so its fields read and write the cache
        // rather than the root's model.
        DOMDPSection dpSection = root.getGUIController().createDOMDPSection(section.getUIContext(), sectionModel, true, DOMGUIController.Mode.DPSECTION);
        DOMDetailPanelDialogCreator contentPanel = new DOMDetailPanelDialogCreator(
            section, UIText.DE("Optionen"), dpSection, sectionModel, false);

        // contentPanel is captured so that the error message is parented to this dialog's panel.
        NodeValidator validator = (uiContext, theSectionModel) -> {
            @SuppressWarnings("unchecked")
            List<String> availableLanguages = (List<String>) theSectionModel.get("keyAvailableLanguages");
            if (!availableLanguages.contains(theSectionModel.get("keySelectedLanguage"))) {
                LNOptionPane.showErrorMessage(contentPanel.panel, title,
                    UIText.DE("Bitte w\u00e4hlen Sie eine Sprache aus die in der Strukturansicht angezeigt werden soll!"));
                // setCurrentTab throws ClassCastException when the section is neither a
                // DefaultDOMRootDPSection nor a DefaultDOMDPSection.
                contentPanel.setCurrentTab(DOMRootGeneralTab.class);
                return false;
            } else {
                return true;
            }
        };
        contentPanel.setValidator(validator);
        if (selectedTab != null) {
            contentPanel.setCurrentTab(selectedTab);
        }
        OKCancelDialogBuilder dialogBuilder = buildOkCancelDialog(contentPanel, section);
        dialogBuilder.okayButtonNotDefault();
        XDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * Uses the same caching pattern, but builds a DefaultDOMDPSection in DIALOG mode directly and
     * forwards the caller's options. There is no validator, so OK always commits.
     */
    public static void showRenameDialog(DOMExplorerDetailSection section, AbstractDOMNode node, DOMGUIController.Options... options) {
        DefaultDOMDPSectionModel defaultSectionModel = new DefaultDOMDPSectionModel(section, node);
        CachingSectionModel sectionModel = new CachingSectionModel(defaultSectionModel);
        DOMDPSection dpSection = new DefaultDOMDPSection(section.getUIContext(), sectionModel, DOMGUIController.Mode.DIALOG, options);
        DOMDetailPanelDialogCreator contentPanel = new DOMDetailPanelDialogCreator(
            section, UIText.DE("Umbenennen"), dpSection, sectionModel, false);
        buildOkCancelDialog(contentPanel, section).create().show();
    }

    /**
     * The section comes from the section config's detail-panel controller in CREATION_DIALOG mode.
     * The wrapper passes every set straight to that section's own model, so commit has nothing
     * left to write. The factory receives the finished creator, which lets the validator use it,
     * for example through showErrorDialog. The returned ResultMap is built only from whether the
     * dialog was canceled.
     */
    public static ResultMap<String> showNewNodeDialog(DOMExplorerDetailSection section, AbstractDOMNode node,
                                                      Function<DOMDetailPanelDialogCreator, NodeValidator> nodeValidator) {
        DOMDPSection dpSection = section.getSectionConfig().createDetailPanelController()
            .createDPSection(node, section.getUIContext(), DOMGUIController.Mode.CREATION_DIALOG);
        PassThroughSectionModel sectionModel = new PassThroughSectionModel(dpSection.getDPSectionModel(), node);
        DOMDetailPanelDialogCreator contentPanel = new DOMDetailPanelDialogCreator(
            section, UIText.DE("Element anlegen"), dpSection, sectionModel, node instanceof MilestoneElement);

        // If the section implements Usable.Callback, it is passed to updateUsability as the
        // decider for the panel's widgets; otherwise null is passed.
        Usable.Callback usableDecider = dpSection instanceof Usable.Callback ? (Usable.Callback) dpSection : null;
        LNSwingUtilities.updateUsability(contentPanel.panel, usableDecider, true);
        contentPanel.setValidator(nodeValidator.apply(contentPanel));
        OKCancelDialogBuilder dialogBuilder = buildOkCancelDialog(contentPanel, section);
        XDialog dialog = dialogBuilder.create();
        dialog.show();
        return new ResultMap<>(dialog.isCanceled());
    }

    /**
     * Works like showOptionsDialog, but in DIALOG mode and with no validator. When the section is
     * a DefaultDOMRootDPSection, it is reduced to selectedTab alone.
     */
    public static ResultMap<String> showSingleTabOptionsDialog(
        @NotNull DOMExplorerDetailSection section,
        @NotNull Data title,
        Class<? extends DOMDPSectionTab> selectedTab,
        PropertyChangeListener changeListener) {

        AbstractDOMNode root = section.getCurrentDOMRoot();
        assert root != null;
        DefaultDOMDPSectionModel defaultSectionModel = new DefaultDOMDPSectionModel(section, root);
        CachingSectionModel sectionModel = new CachingSectionModel(defaultSectionModel);
        DOMDPSection dpSection = root.getGUIController().createDOMDPSection(section.getUIContext(), sectionModel, true, DOMGUIController.Mode.DIALOG);
        if (dpSection instanceof DefaultDOMRootDPSection) {
            ((DefaultDOMRootDPSection) dpSection).keepOnlyTab(selectedTab);
        }
        DOMDetailPanelDialogCreator contentPanel = new DOMDetailPanelDialogCreator(
            section, title, dpSection, sectionModel, false);
        // The listener is registered on the default model, yet it still sees cached edits. This is
        // because the wrapper's firePropertyChange forwards each changed property name to its
        // delegate.
        if (changeListener != null) {
            defaultSectionModel.getPropertyChangeFacade().addPropertyChangeListener(changeListener);
        }
        OKCancelDialogBuilder dialogBuilder = buildOkCancelDialog(contentPanel, section);
        XDialog dialog = dialogBuilder.create();
        dialog.show();
        return new ResultMap<>(dialog.isCanceled());
    }

    /**
     * With passThrough, edits go straight to the node's model and Cancel is hidden, since nothing
     * would be left to discard. Otherwise, edits stay cached until a valid OK.
     */
    public static void showPropertiesDialog(DOMExplorerDetailSection section, AbstractDOMNode node, boolean passThrough) {
        DefaultDOMDPSectionModel defaultSectionModel = new DefaultDOMDPSectionModel(section, node);
        DelegatingSectionModel sectionModel = passThrough
            ? new PassThroughSectionModel(defaultSectionModel, node)
            : new CachingSectionModel(defaultSectionModel, node);
        DOMDPSection dpSection =
            node.getGUIController().createDOMDPSection(section.getUIContext(), sectionModel, true, DOMGUIController.Mode.DPSECTION);
        DOMDetailPanelDialogCreator contentPanel = new DOMDetailPanelDialogCreator(
            section, UIText.DE("Eigenschaften"), dpSection, sectionModel, false);
        contentPanel.panel.setPreferredSize(new Dimension(700, 500));
        OKCancelDialogBuilder dialogBuilder = buildOkCancelDialog(contentPanel, section);
        dialogBuilder.cancelButtonVisible(!passThrough);
        dialogBuilder.create().show();
    }

    /**
     * Each callback receives a continuation Runnable. Cancel kills the section and then continues.
     * Commit continues only when commitIfValid accepts. onShow starts tracking before the show
     * task runs, and onClose stops tracking.
     */
    private static OKCancelDialogBuilder buildOkCancelDialog(DOMDetailPanelDialogCreator contentPanel, DOMExplorerDetailSection section) {
        return DialogBuilder
            .forOKCancel(section.getUIContext())
            .owner(section.getUIContext())
            .title(contentPanel.title)
            .content(contentPanel.panel)
            .onCancel(r -> {
                contentPanel.killSection();
                r.run();
            }).onCommit(contentPanel::commitIfValid)
            .onShow(contentPanel::runTracked)
            .onClose(contentPanel::stopTracking);
    }

    /**
     * The section component must be an LNPanel. It fills cell 0,0, and that single row and column
     * grow with the dialog.
     */
    private DOMDetailPanelDialogCreator(
        DOMExplorerDetailSection detailSection,
        @NotNull Data title,
        DOMDPSection section,
        DelegateDOMDPSectionModel model,
        boolean milestone) {
        this.detailSection = detailSection;
        this.title = title;
        this.model = model;
        this.section = section;
        this.milestone = milestone;
        panel.setBackground(new Color(ColorStore.ALICE_BLUE.getRGB()));
        FormLayout layout = FormLayout.createEmbeddedDefault(panel);
        layout.add(0, 0, (LNPanel) section.getComponent(), FormLayout.BOTH_FILL);
        layout.addColumnToFillIfSpaceAvailable(0);
        layout.addRowToFillIfSpaceAvailable(0);
    }

    public void showErrorDialog(UIText title, UIText message) {
        LNOptionPane.showErrorMessage(panel, title, message);
    }

    /**
     * Listening starts before runTask, so model changes fired while the dialog is first shown are
     * already caught.
     */
    private void runTracked(Runnable runTask) {
        if (!milestone) {
            tracker.startListening();
        }
        runTask.run();
    }

    private void stopTracking() {
        if (!milestone) {
            tracker.stopListening();
        }
    }

    private void killSection() {
        section.kill();
    }

    /**
     * The order is: validate, kill the section, write the wrapper into the node model, refresh the
     * explorer's detail panel so it shows the committed values, then let the dialog continue. A
     * failed validation skips every one of these steps.
     */
    private void commitIfValid(Runnable onCommit) {
        if (validator != null && !validator.validateNode(detailSection.getUIContext(), model)) {
            return;
        }
        section.kill();
        model.commit();
        detailSection.refreshDetailPanel();
        onCommit.run();
    }

    private void setValidator(NodeValidator validator) {
        this.validator = validator;
    }

    /**
     * Only the two concrete section types are supported; any other type throws ClassCastException.
     */
    private void setCurrentTab(Class<? extends DOMDPSectionTab> tabClass) {
        if (section instanceof DefaultDOMRootDPSection) {
            ((DefaultDOMRootDPSection) section).selectTab(tabClass);
        } else if (section instanceof DefaultDOMDPSection) {
            ((DefaultDOMDPSection) section).setCurrentTab(tabClass);
        } else {
            throw new ClassCastException();
        }
    }

    /**
     * Repacks the dialog on model changes, deferring the repack while the left mouse button is held down.
     */
    private class MouseTrackingRepacker implements AWTEventListener, PropertyChangeListener {

        /**
         * Tracks button 1 across every window of the application, because the listener is
         * registered globally on the toolkit.
         */
        private boolean mouseDown = false;
        private boolean repackPending = false;
        /**
         * Collapses several changes made before the queued task runs into a single pack.
         */
        private boolean repackScheduled = false;

        private void startListening() {
            // This mask delivers press, release, click, enter and exit events, but not motion
            // events.
            Toolkit.getDefaultToolkit().addAWTEventListener(this, MouseEvent.MOUSE_EVENT_MASK);
            model.getPropertyChangeFacade().addPropertyChangeListener(this);
        }

        private void stopListening() {
            Toolkit.getDefaultToolkit().removeAWTEventListener(this);
            model.getPropertyChangeFacade().removePropertyChangeListener(this);
        }

        @Override
        public void eventDispatched(AWTEvent event) {
            if (!(event instanceof MouseEvent)) {
                return;
            }
            MouseEvent mouseEvent = (MouseEvent) event;
            // Example: the user presses button 1, a value changes, then the user releases. The
            // change only sets repackPending, and the release schedules one pack.
            if (mouseEvent.getID() == MouseEvent.MOUSE_PRESSED && mouseEvent.getButton() == MouseEvent.BUTTON1) {
                mouseDown = true;
            } else if (mouseEvent.getID() == MouseEvent.MOUSE_RELEASED && mouseEvent.getButton() == MouseEvent.BUTTON1) {
                mouseDown = false;
                if (repackPending) {
                    scheduleRepack();
                    repackPending = false;
                }
            }
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Deferring the repack while the button is held keeps the dialog from resizing under
            // an ongoing click or drag.
            if (mouseDown) {
                repackPending = true;
            } else {
                scheduleRepack();
            }
        }

        private void scheduleRepack() {
            if (!repackScheduled) {
                repackScheduled = true;
                // The flag is cleared inside the task, so a change that arrives after the task
                // starts schedules a new pack. getXDialogAncestor must find the dialog around the
                // panel at that moment.
                SwingUtilities.invokeLater(() -> {
                    repackScheduled = false;
                    XDialog dialog = LNSwingUtilities.getXDialogAncestor(panel);
                    dialog.pack();
                });
            }
        }
    }

    /**
     * Base wrapper with listeners of its own. It re-fires every delegate change on itself and
     * pushes its own changes to the delegate's listeners.
     */
    private abstract static class DelegatingSectionModel extends AbstractPanelModel implements DelegateDOMDPSectionModel, PropertyChangeListener {
        private final DOMDPSectionModel delegate;
        private final AbstractDOMNode node;

        DelegatingSectionModel(DOMDPSectionModel delegate) {
            // When no node is given, the node defaults to the delegate's current node.
            this(delegate, delegate.getCurrentNode());
        }

        DelegatingSectionModel(DOMDPSectionModel delegate, AbstractDOMNode node) {
            this.delegate = delegate;
            this.node = node;
            // Registered in the constructor, so delegate changes reach the wrapper's listeners
            // from creation onward.
            delegate.getPropertyChangeFacade().addPropertyChangeListener(this);
        }

        @Override
        public AbstractDOMNode getCurrentNode() {
            return node;
        }

        public DOMDPSectionModel getDelegate() {
            return delegate;
        }

        @Override
        public void firePropertyChange(String propertyName) {
            // Notifies the delegate's listeners first, which include this wrapper through
            // propertyChange, and then the wrapper's own listeners.
            delegate.firePropertyChange(propertyName);
            super.firePropertyChange(propertyName);
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Uses super so the event fires only on this wrapper. Calling the overridden method
            // would send it back into the delegate, which would call this method again in an
            // endless loop.
            super.firePropertyChange(evt.getPropertyName());
        }
    }

    /**
     * Reads and writes go straight to the delegate. The wrapper learns of changes only through the
     * delegate's events.
     */
    private static final class PassThroughSectionModel extends DelegatingSectionModel {

        private PassThroughSectionModel(DOMDPSectionModel delegate, AbstractDOMNode node) {
            super(delegate, node);
        }

        @Override
        public void set(String key, Object value) {
            getDelegate().set(key, value);
        }

        @Override
        public Object get(String key) {
            return getDelegate().get(key);
        }

        @Override
        public void commit() {
            // model is passed through to the node at any time, so commit is done already at that point
        }
    }

    private static final class CachingSectionModel extends DelegatingSectionModel {

        /**
         * Holds both values that were read and values that were edited, keyed by property name.
         * commit writes back every entry, whether it was read or edited.
         */
        private final Map<String, Object> cache = new HashMap<>();

        private CachingSectionModel(DOMDPSectionModel delegate, AbstractDOMNode node) {
            super(delegate, node);
        }

        private CachingSectionModel(DOMDPSectionModel delegate) {
            super(delegate);
        }

        @Override
        public void set(String key, Object value) {
            // Example: setting "a" to the value it already holds fires nothing. Setting it to a
            // new value fires "a" on both the delegate's listeners and the wrapper's listeners.
            Object oldValue = cache.put(key, value);
            if (!Util.equals(oldValue, value)) {
                firePropertyChange(key);
            }
        }

        @Override
        public Object get(String key) {
            // Null and empty-string results are not cached. Later gets therefore ask the delegate
            // again, and commit never writes them back. An empty string from the delegate comes
            // back from this method as null.
            if (!cache.containsKey(key)) {
                Object data = getDelegate().get(key);
                if (!isEmptyValue(data)) {
                    cache.put(key, data);
                }
            }
            return cache.get(key);
        }

        @Override
        public void commit() {
            // Iterates over a copy of the entries, so cache changes made by listeners during the
            // delegate's set calls do not disturb the loop.
            for (Map.Entry<String, Object> entry : new HashSet<>(cache.entrySet())) {
                getDelegate().set(entry.getKey(), entry.getValue());
            }
        }

        private boolean isEmptyValue(Object data) {
            // A String counts as empty when StringUtil.isEmpty says so; any other value counts as
            // empty only when it is null.
            return (data instanceof String) ? StringUtil.isEmpty((String) data) : data == null;
        }
    }
}
