/*
 * Extends a stage action configuration with the settings for opening a scene: how the history
 * changes, whether it is cleared, the target scene element and a container of values passed into
 * it. These live as value handlers in the inherited key map, so reads and writes go through
 * getValue and setValueChecked by key. The XML constructor lets the superclass load its part
 * first, then registers this class's handlers and reads its own attributes. register,
 * subjectChanged and nodeKilled each run the superclass step before forwarding to the scene
 * element and the pass container.
 */
package com.calnolio.common.dom.dashboard.elements.ui.actionconfiguration;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.dashboard.elements.ui.SceneElement;

import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UUID;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PerformSceneConfiguration extends StageActionConfiguration {

    public static final String HISTORY_TYPE = "keyHistoryType";

    public static final String SCENE_ELEMENT = "keySceneElement";

    public static final String IS_CLEAR_HISTORY = "keyISClearHistory";

    public static final String IS_SCENE_PASSVALUES = "keySceneIsPassValue";

    public static final String SCENE_PASS_CONTAINER = "keyScenePassContainer";

    /**
     * Enum to identify the options to change the history on performing a scene.
     */
    public enum HistoryType {
        ADD_SCENE, REPLACE_CURRENT_SCENE
    }

    PerformSceneConfiguration() {
        registerValueHandlers();
    }

    PerformSceneConfiguration(DOMImportExportHandler handler, LNElement value) {
        // The super constructor loads the base XML before these handlers exist, so the scene keys
        // are loaded afterwards in loadXML.
        super(handler, value);
        // This must come before loadXML, because setValueChecked throws IllegalArgumentException
        // for keys not yet in the map.
        registerValueHandlers();
        loadXML(handler, value);
    }

    /**
     * Adds the value handlers of this configuration to the value map.
     */
    private void registerValueHandlers() {

        DependentValueHandler isClearValue = new DependentValueHandler(IS_CLEAR_HISTORY, false);

        // Each handler is created after the handlers passed to it, so the chain builds from the
        // inner values outward: scenePassContainer before isSceneValue, and isSceneValue before
        // sceneElement.
        DependentValueHandler historyTypeValue = new DependentValueHandler(HISTORY_TYPE, HistoryType.ADD_SCENE,
                isClearValue);

        ScenePassContainerValue scenePassContainer = new ScenePassContainerValue(SCENE_PASS_CONTAINER,
                new ScenePassContainer());

        DependentValueHandler isSceneValue = new DependentValueHandler(IS_SCENE_PASSVALUES, false, scenePassContainer);

        DependentValueHandler sceneElement = new DependentValueHandler(SCENE_ELEMENT, null, isSceneValue);

        // addValueHandler throws on a key that is already present, so these five keys must not
        // clash with the superclass's keys.
        addValueHandler(historyTypeValue, isSceneValue, sceneElement, scenePassContainer, isClearValue);
    }


    @Override
    public void register(Set<DOMNodeListener.Subject> subjects) {
        super.register(subjects);
        // Besides the scene itself, the subjects of every pass value are added through the
        // container.
        subjects.add(getSceneElement());
        getScenePassContainer().registerSubjects(subjects);
    }

    @Override
    public List<String> subjectChanged(DOMNodeListener.Subject subject, List<String> ids) {
        super.subjectChanged(subject, ids);

        getScenePassContainer().notifySubjectChanged(subject, ids);

        // SCENE_ELEMENT is reported on every call, whatever the subject, so the scene value is
        // always among the ids to refresh.
        ids.add(SCENE_ELEMENT);

        return ids;
    }

    @Override
    public List<String> nodeKilled(AbstractDOMNode node, List<String> ids) {
        super.nodeKilled(node, ids);

        if (node.equals(getSceneElement())) {
            // Only the scene reference is cleared here; pass values whose target is the killed
            // node are dropped by the container below.
            setValueChecked(SCENE_ELEMENT, null);
        }

        getScenePassContainer().handleNodeKilled(node, ids);
        return ids;
    }

    public ScenePassContainer getScenePassContainer() {
        return (ScenePassContainer) getValue(SCENE_PASS_CONTAINER);
    }

    /**
     * @return {@link HistoryType} of this {@link PerformSceneConfiguration}
     */
    @NotNull
    public final HistoryType getHistoryType() {
        return (HistoryType) getValue(HISTORY_TYPE);
    }

    /**
     * @return {@link SceneElement} of this {@link PerformSceneConfiguration}
     */
    @Nullable
    public final SceneElement getSceneElement() {
        return (SceneElement) getValue(SCENE_ELEMENT);
    }

    /**
     * @return is before execution of scene Clear all entries of history
     */
    public final boolean isClearHistory() {
        return (boolean) getValue(IS_CLEAR_HISTORY);
    }

    @Override
    public void validationMessages(List<Data> messages) {
        super.validationMessages(messages);

        if (getValue(SCENE_ELEMENT) == null) {
            messages.add(UIText.DE("Bitte w\u00e4hlen Sie eine Szene!"));
        }

        getScenePassContainer().validate(messages);
    }

    private void loadXML(DOMImportExportHandler handler, final LNElement lnElement) {
        setValueChecked(HISTORY_TYPE, HistoryType.valueOf(XMLUtil.getString(lnElement, "historyType")));

        setValueChecked(IS_CLEAR_HISTORY, XMLUtil.getBoolean(lnElement, "isClearHistory", false));

        UUID sceneElementUUID = XMLUtil.getUUIDOrNull(lnElement, "sceneElement");
        // The scene is resolved later by the import handler, so SCENE_ELEMENT keeps its null
        // default until the setter runs.
        if (sceneElementUUID != null) {
            handler.addReferenceSetter(
                    sceneElementUUID,
                    new DOMImportExportHandler.DefaultReferenceSetter<SceneElement>() {
                        @Override
                        public void setReference(SceneElement sceneElement) {
                            setValueChecked(SCENE_ELEMENT, sceneElement);
                        }
                    }
            );
        }

        ScenePassContainer container = new ScenePassContainer(handler, lnElement.getChild("ScenePassContainer"));
        // The flag follows the loaded content: two pass values give true, and an empty container
        // gives false.
        setValueChecked(IS_SCENE_PASSVALUES, container.getValuesList().size() != 0);
        // The container is stored through the one-argument setter, since the two-argument setValue
        // of ScenePassContainerValue would not replace it.
        setValueChecked(SCENE_PASS_CONTAINER, container);
    }

    @Override
    public LNElement getXMLElement(String tagName) {
        LNElement ret = super.getXMLElement(tagName);

        //perform historyType
        ret.setAttribute("historyType", XMLUtil.toString(getHistoryType().name()));

        //perform isClearHistory
        ret.setAttribute("isClearHistory", XMLUtil.toString(isClearHistory()));

        // perform sceneElement if set
        SceneElement scene = getSceneElement();
        // The scene attribute is written only when a scene is set, which matches getUUIDOrNull in
        // loadXML.
        if (scene != null) {
            ret.setAttribute("sceneElement", XMLUtil.toString(scene.getElementID()));
        }

        // perform scenePassContainer
        LNElement containerEl = getScenePassContainer().toXMLElement("ScenePassContainer");
        // The container child is always written, even when it is empty, so loadXML finds it on
        // reload.
        ret.addChild(containerEl);

        return ret;
    }

    /**
     * Keeps one container instance for the configuration, and edits reach it through
     * getScenePassContainer.
     */
    private static class ScenePassContainerValue extends DependentValueHandler {


        private ScenePassContainerValue(String modelKey, ScenePassContainer initialValue) {
            super(modelKey, initialValue);
        }

        @Override
        public void setValue(Object value, List<String> ids) {
            // Leaves the held container as it is and only reports this key as changed.
            ids.add(modelKey());
        }

        /**
         * Resets by emptying the held container's list, keeping the same instance.
         */
        @Override
        public void init() {
            ((ScenePassContainer) getValue()).clearList();
        }
    }
}
