/*
 * A panel that picks the scene a PERFORM_SCENE action opens and optionally lists values to pass
 * into it. The scene field stores its choice under "keySceneElement" and browses the script's UI
 * element tree. The inner ScenePassValuesPanel holds a pass-values checkbox and a list editor
 * whose model is rebuilt whenever the scene changes. Each part, and the captions handed out
 * through getters for callers to place, shows only while "keySelectedFormatType" is PERFORM_SCENE.
 */
package com.calnolio.common.dom.dashboard.sections.actionpanels;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.common.dom.dashboard.elements.ui.ActionElement;
import com.calnolio.common.dom.dashboard.elements.ui.LNPanelElement;
import com.calnolio.common.dom.dashboard.elements.ui.SceneElement;
import com.calnolio.common.dom.dashboard.widgets.UIComponentLayoutConfiguration;
import com.calnolio.common.dom.script.elements.Script;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.TreeSelectionField;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;

import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.Nullable;

final class SceneActionPanel extends InnerFormPanel {
    private final DOMUIContext context;
    private final DOMDPSectionModel model;

    /**
     * The caption is not added to this panel's layout; callers fetch it through getSceneLabel, and
     * its visibility follows the action type.
     */
    private final LNLabel sceneLabel = LNLabel.createCaption(UIText.DE("Szene:"));

    private final TreeSelectionField sceneField;

    private final ScenePassValuesPanel passValuePanel;

    /*
     * Returns null unless the current DOM root is a Script.
     */
    @Nullable public static SceneActionPanel createPanel(DOMUIContext context, DOMDPSectionModel model) {
        final AbstractDOMRootNode currentDOMRoot = context.getCurrentDOMSection().getCurrentDOMRoot();
        return currentDOMRoot instanceof Script ? new SceneActionPanel(context, model, (Script) currentDOMRoot) : null;
    }

    private SceneActionPanel(final DOMUIContext context, final DOMDPSectionModel model, Script script) {
        this.context = context;
        this.model = model;
        // This must come after model and context are assigned, because the inner panel's field
        // initializer and listeners read the outer model.
        this.passValuePanel = new ScenePassValuesPanel(script);
        // The field browses the script's UI tree but accepts only what the validator below allows.
        this.sceneField = new DOMTreeSelectionField(model, "keySceneElement", createValidator(), script.getRootElementUI());
        buildLayout();
    }

    LNLabel getSceneLabel() {
        return sceneLabel;
    }

    ScenePassValuesPanel getPassValuePanel() {
        return passValuePanel;
    }

    void deactivateSceneField() {
        sceneField.deactivate();
    }

    private void buildLayout() {
        // Only the scene field sits in this panel's layout; the pass-values panel is laid out by
        // whoever calls getPassValuePanel.
        VerticalFormFlowLayout.createEmbeddedDefault(this)
            .addRow(sceneField);

        // For any action type other than PERFORM_SCENE, both the panel and its separate caption
        // are hidden.
        HistoryPanel.addPropertyListener(model, "keySelectedFormatType", ev -> {
            final ActionElement.ActionType newFormatType = (ActionElement.ActionType) ev.getNewValue();
            setVisible(newFormatType == ActionElement.ActionType.PERFORM_SCENE);
            sceneLabel.setVisible(newFormatType == ActionElement.ActionType.PERFORM_SCENE);
        });
    }

    private static DOMTreeSelectionField.AbstractValidator createValidator() {
        return new DOMTreeSelectionField.AbstractValidator() {
            /*
             * Only scene elements whose component state is not Hidden are accepted.
             */
            @Override
            public void validateSelection(TreeSelectionFieldTreePath path) throws SelectionException {
                final Object obj = path.getTreePath().getLastPathComponent();
                // Class equality rather than instanceof, so only an exact SceneElement passes and
                // subclasses are rejected.
                if (!obj.getClass().equals(SceneElement.class)) {
                    throw new SelectionException(UIText.DE("Bitte w\u00e4hlen Sie eine Szene aus!"));
                }
                // A SceneElement is read as an LNPanelElement to check its layout state; Hidden
                // scenes cannot be targets.
                final UIComponentLayoutConfiguration.ComponentStateType layoutType =
                        ((LNPanelElement) obj).getLayoutConfiguration().getComponentStateType();
                if (layoutType == UIComponentLayoutConfiguration.ComponentStateType.Hidden) {
                    throw new SelectionException(UIText.DE("W\u00e4hlen Sie eine Szene mit dem Komponentenstatus VISIBLE oder USABLE!"));
                }
            }
        };
    }

    final class ScenePassValuesPanel extends InnerFormPanel {
        /**
         * Reads the outer model in its initializer, so the outer fields must be set before this
         * inner panel is built.
         */
        private final PanelCheckBox passCheckBox = new PanelCheckBox(model, "keySceneIsPassValue");

        private final LNLabel valuesLabel = LNLabel.createCaption(UIText.DE("Werte übergeben:"));

        private ScenePassValuesPanel(Script script) {
            buildContent(script);
        }

        LNLabel getValuesLabel() {
            return valuesLabel;
        }

        private void buildContent(Script script) {
            final VerticalFormFlowLayout layout = VerticalFormFlowLayout.createEmbeddedDefault(this);
            final ListEditor sceneValueEditor = new ListEditor();
            // The editor model is rebuilt only while the action type is PERFORM_SCENE; under any
            // other type, a scene change leaves the old model in place.
            HistoryPanel.addPropertyListener(model, "keySceneElement", ev -> {
                if ((ActionElement.ActionType) model.get("keySelectedFormatType") == ActionElement.ActionType.PERFORM_SCENE) {
                    final SceneElement sceneElement = (SceneElement) ev.getNewValue();
                    // The new model pairs the scene's values with the script's variable folders,
                    // so the user can pick which variables feed which values.
                    sceneValueEditor.setModel(
                            new ScenePassListEditorModel(model, context, script.getVariableRootFolderElements(), sceneElement));
                }
            });
            layout.addRow(passCheckBox);
            layout.addRow(sceneValueEditor);

            // the panel itself is hidden including the checkbox...
            HistoryPanel.addPropertyListener(model, "keySelectedFormatType", ev -> {
                final ActionElement.ActionType newFormatType = (ActionElement.ActionType) ev.getNewValue();
                setVisible(newFormatType == ActionElement.ActionType.PERFORM_SCENE);
                valuesLabel.setVisible(newFormatType == ActionElement.ActionType.PERFORM_SCENE);
            });

            // ...but the checkbox determines visibility of list editor
            HistoryPanel.addPropertyListener(model, "keySceneIsPassValue", ev -> {
                // The checkbox state is read directly; when it is cleared, the list is hidden but
                // its model stays.
                sceneValueEditor.setVisible(passCheckBox.isSelected());
            });
        }
    }
}
