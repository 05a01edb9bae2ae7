/*
 * Holds the stage-bar settings of a stage bar node: the base layout options plus three Bool flags
 * for showing the current scene's title, the history and the editing functions. A new
 * configuration starts with all three flags FALSE. A loaded configuration reads them from the
 * property map, and fillPropertyMap writes them back under the same keys, so saving and reloading
 * keeps their values.
 */
package com.calnolio.common.ide.nodes.ui.layoutconfigurations;

import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.ui.elements.IDEStageBarNode;

import java.util.Map;

import ln.base_data.Data;
import ln.base_data.other.Bool;

import calnolio.api.dashboard.HorizontalAlignment;
import calnolio.api.dashboard.VerticalAlignment;
import calnolio.api.dashboard.configuration.StageBarConfiguration;
import calnolio.api.dashboard.configuration.TextType;

import org.jetbrains.annotations.NotNull;

public class StageBarNodeLayoutConfiguration extends DefaultIDENodeLayoutConfiguration<StageBarConfiguration.StageBarLookAndFeelType, IDEStageBarNode> implements StageBarConfiguration {

    /**
     * These keys are both read by the loading constructor and written by fillPropertyMap; changing
     * one makes previously saved maps load that flag as FALSE.
     */
    public static final String SHOW_TITLE_PROPERTY = "keyShowTitleOfCurrentSceneProperty";
    public static final String ACTIVATE_HISTORY_PROPERTY = "keyActivateHistoryProperty";
    public static final String ACTIVATE_EDITING_FUNCTIONS_PROPERTY = "keyActivateEditingFunctionsProperty";

    /**
     * Defaults apply to new nodes and to saved maps that lack the key.
     */
    private Bool showTitleOfCurrentScene = Bool.FALSE;
    private Bool historyActivated = Bool.FALSE;
    private Bool editingFunctionsActivated = Bool.FALSE;

    public StageBarNodeLayoutConfiguration(@NotNull IDEStageBarNode owner) {
        // New stage bars start with the standard look, no text and fill alignment in both
        // directions.
        super(owner, StageBarLookAndFeelType.STANDARD, TextType.NO_TEXT, VerticalAlignment.FILL, HorizontalAlignment.FILL);
    }

    public StageBarNodeLayoutConfiguration(@NotNull IDEStageBarNode owner, ImportHandler importHandler, @NotNull Map<String, Data> properties) {
        super(owner, importHandler, properties, StageBarLookAndFeelType.class);
        // When loading, a key absent from the map keeps the FALSE default.
        // The unchecked cast fails if a stored value is not a Bool.
        this.showTitleOfCurrentScene = (Bool) properties.getOrDefault(SHOW_TITLE_PROPERTY, Bool.FALSE);
        this.historyActivated = (Bool) properties.getOrDefault(ACTIVATE_HISTORY_PROPERTY, Bool.FALSE);
        this.editingFunctionsActivated = (Bool) properties.getOrDefault(ACTIVATE_EDITING_FUNCTIONS_PROPERTY, Bool.FALSE);
    }

    /**
     * Final, so subclasses cannot drop the three flags from the saved map; the base entries are
     * written first, then the flags are added under their own keys.
     */
    @Override
    public final void fillPropertyMap(@NotNull Map<String, Data> properties) {
        // fill base type data
        super.fillPropertyMap(properties);

        // fill our additional type data
        properties.put(SHOW_TITLE_PROPERTY, showTitleOfCurrentScene);
        properties.put(ACTIVATE_HISTORY_PROPERTY, historyActivated);
        properties.put(ACTIVATE_EDITING_FUNCTIONS_PROPERTY, editingFunctionsActivated);
    }

    public Bool isShowTitleOfCurrentScene() {
        return showTitleOfCurrentScene;
    }

    /**
     * Only the field is changed; the new value reaches the property map at the next
     * fillPropertyMap call.
     */
    public void setShowTitleOfCurrentScene(Bool showTitleOfCurrentScene) {
        this.showTitleOfCurrentScene = showTitleOfCurrentScene;
    }

    public Bool isHistoryActivated() {
        return historyActivated;
    }

    public void setHistoryIsActivated(Bool historyActivated) {
        this.historyActivated = historyActivated;
    }

    public Bool isEditingFunctionsActivated() {
        return editingFunctionsActivated;
    }

    public void setEditingFunctionsAreActivated(Bool editingFunctionsActivated) {
        this.editingFunctionsActivated = editingFunctionsActivated;
    }
}
