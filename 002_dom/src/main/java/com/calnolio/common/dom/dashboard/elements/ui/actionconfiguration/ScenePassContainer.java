/*
 * Keeps an ordered list of scene pass values, with at most one per target DOM element when they
 * are added through insertElement. It forwards listener events, subject registration and
 * validation to each value. It is read from and written to XML as a sequence of ScenePassValue
 * children in list order.
 */
package com.calnolio.common.dom.dashboard.elements.ui.actionconfiguration;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.xml.LNElement;

public class ScenePassContainer {

    private final List<ScenePassValue> values;

    ScenePassContainer() {
        values = new ArrayList<>();
    }

    ScenePassContainer(DOMImportExportHandler handler, LNElement xml) {
        values = new ArrayList<>();
        loadXML(handler, xml);
    }

    /**
     * Returns a read-only view, so the list is changed only through this class's methods.
     */
    public List<ScenePassValue> getValuesList() {
        return Collections.unmodifiableList(values);
    }

    public void insertElement(int index, ScenePassValue e) {
        // A value whose target is already in the list is ignored without an error.
        if (!containsValue(e)) {
            values.add(index, e);
        }
    }

    public void moveElements(int from, int to) {
        // The second argument acts as an offset from the first and is applied after removal: from
        // 2 and to -1 moves the value from index 2 to index 1.
        ScenePassValue pass = values.remove(from);
        values.add(from + to, pass);
    }

    public void clearList() {
        values.clear();
    }

    public void remove(List<Integer> indexes) {
        // Expects distinct indexes in ascending order, because each removal shifts later entries
        // left and offset drops by one per step. For [1, 3], index 1 is removed, then index 2,
        // which held the former index 3.
        int offset = 0;

        for (int index : indexes) {
            values.remove(index + offset--);
        }
    }

    public void setScenePassValue(int index, ScenePassValue passValue) {
        values.remove(index);
        values.add(index, passValue);
    }

    void notifySubjectChanged(DOMNodeListener.Subject subject, List<String> idList) {
        for (ScenePassValue entry : values) {
            entry.subjectChanged(subject, idList);
        }
    }

    void handleNodeKilled(AbstractDOMNode node, List<String> ids) {
        ScenePassValue remove = null;

        // Scans until the first value whose target is the killed node. Values before it get their
        // own nodeKilled call, and the container key is reported for the removal.
        for (ScenePassValue scenePassValue : values) {
            if (node.equals(scenePassValue.getTargetDOMElement())) {
                remove = scenePassValue;
                ids.add(PerformSceneConfiguration.SCENE_PASS_CONTAINER);
                break;
            }
            scenePassValue.nodeKilled(node, ids);
        }

        // remove can't be in the for each loop
        if (remove != null) {
            values.remove(remove);
        }
    }

    void registerSubjects(Set<DOMNodeListener.Subject> subjects) {
        for (ScenePassValue values1 : values) {
            values1.registerSubjects(subjects);
        }
    }

    void validate(List<Data> messages) {
        for (ScenePassValue passValue : values) {
            passValue.validationMessages(messages);
        }
    }

    private boolean containsValue(ScenePassValue e) {
        for (ScenePassValue value : values) {
            if (value.getTargetDOMElement().equals(e.getTargetDOMElement())) {
                return true;
            }
        }
        return false;
    }

    private void loadXML(DOMImportExportHandler handler, LNElement xml) {
        // Each ScenePassValue child becomes one value through the factory, without the duplicate
        // check that insertElement applies.
        List<LNElement> elements = (List<LNElement>) (List) xml.getChildren("ScenePassValue");

        for (LNElement element : elements) {
            values.add((ScenePassValue.createScenePassValue(handler, element)));
        }
    }

    LNElement toXMLElement(String tagName) {
        LNElement ret = new LNElement(tagName);
        for (ScenePassValue value : values) {
            ret.addChild(value.getXMLElement("ScenePassValue"));
        }
        return ret;
    }
}
