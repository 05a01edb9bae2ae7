/*
 * Keeps the IDE's main class list and execution configuration combo model in step with the current
 * root node. The root-node listener, the constructor and the runnable from
 * getProjectContentUpdater all run the same refresh. That refresh reloads the model from the
 * root's configuration list and reselects by ID. The selection is mirrored in the combo model, an
 * index and the currentConfig property. It can be saved to and restored from a property map under
 * one key.
 */
package com.calnolio.common.ide.models;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.execution.configuration.IDEExecutionConfiguration;
import com.calnolio.common.ide.execution.configuration.NullIDEExecutionConfiguration;
import com.calnolio.common.ide.models.history.HistoryTreeModel;
import com.calnolio.common.ide.nodes.mainclasses.IDEMainClass;
import com.calnolio.common.ide.nodes.structure.IDERootNode;
import com.calnolio.lisa.widgets.combobox.DefaultLNComboBoxModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ln.base_binding.object.ObjectProperty;
import ln.base_binding.object.SimpleObjectProperty;
import ln.base_data.other.UUID;
import ln.base_util.IteratorUtil;

public class ModelManager {

    private final IDEContext ideContext;

    private final Runnable projectContentUpdater = this::refreshMainClassesAndConfigs;
    private HistoryTreeModel actionHistoryTreeModel;

    private final ObjectProperty<IDEExecutionConfiguration> currentConfig = new SimpleObjectProperty<>(null);
    private final DefaultLNComboBoxModel executionConfigurationModel = new DefaultLNComboBoxModel();

    private final List<IDEMainClass> mainClassList = new ArrayList<>();
    /**
     * Stays -1 until a configuration is selected by ID, and is left unchanged when a lookup finds
     * no match.
     */
    private int currentExecutionConfigurationIndex = -1;

    public ModelManager(IDEContext ideContext) {
        this.ideContext = ideContext;

        ideContext.getIDEPanel().propRootNode().addChangeListener((observable, oldRootNode, newRootNode) -> {
            refreshMainClassesAndConfigs();
        });
        // Runs once now so the models are filled before any root change arrives; the history model
        // is created after that.
        refreshMainClassesAndConfigs();

        actionHistoryTreeModel = new HistoryTreeModel(ideContext);
    }

    public List<IDEMainClass> getMainClassList() {
        // Returns a copy, so callers cannot change the manager's list.
        return new ArrayList<>(mainClassList);
    }

    public DefaultLNComboBoxModel getExecutionConfigurationModel() {
        return executionConfigurationModel;
    }

    public HistoryTreeModel getActionHistoryTreeModel() {
        return actionHistoryTreeModel;
    }

    public void saveSelectedExecutionConfiguration(Map<String, Object> properties) {
        // Stores UUID.NIL when the selected item is not an execution configuration.
        properties.put("selectedConfig", getSelectedConfigurationId());
    }

    public void loadSelectedExecutionConfiguration(Map<String, Object> properties) {
        // Expects the UUID that saveSelectedExecutionConfiguration wrote under the same key.
        selectConfiguration((UUID) properties.get("selectedConfig"));
    }

    public ObjectProperty<IDEExecutionConfiguration> propCurrentConfig() {
        return currentConfig;
    }

    public int getCurrentExecutionConfigurationIndex() {
        return currentExecutionConfigurationIndex;
    }

    public void setCurrentExecutionConfigurationIndex(int index) {
        this.currentExecutionConfigurationIndex = index;
    }

    public Runnable getProjectContentUpdater() {
        return projectContentUpdater;
    }

    private UUID getSelectedConfigurationId() {
        final Object executionConfigurationSelectedItem = executionConfigurationModel.getSelectedItem();
        if (executionConfigurationSelectedItem != null && executionConfigurationSelectedItem instanceof IDEExecutionConfiguration) {
            return ((IDEExecutionConfiguration) executionConfigurationSelectedItem).getID();
        }
        return UUID.NIL;
    }

    private void selectConfiguration(UUID id) {
        final IDERootNode rootNode=ideContext.getIDEPanel().propRootNode().get();
        boolean found = false;
        for(int i=0; i<executionConfigurationModel.getSize();i++){
            Object selectedItem=executionConfigurationModel.getElementAt(i);
            if (selectedItem instanceof IDEExecutionConfiguration) {
                if(((IDEExecutionConfiguration)selectedItem).getID().equals(id)){
                    executionConfigurationModel.setSelectedItem(selectedItem);
                    currentExecutionConfigurationIndex = i;
                    // Index i is used in the root's configuration list. It matches the combo model
                    // because refresh fills the model from that same list in the same order.
                    currentConfig.set(rootNode.getExecutionConfigurationContainer().getExecutionConfigurationList().get(i));
                    found = true;
                    break;
                }
            }
        }
        if(!found){
            // Any unmatched ID, including UUID.NIL, leaves the combo selection as it was and sets
            // a null configuration bound to the root.
            currentConfig.set(new NullIDEExecutionConfiguration(rootNode));
        }
    }

    private void refreshMainClassesAndConfigs() {
        final IDERootNode rootNode = ideContext.getIDEPanel().propRootNode().get();
        List<IDEMainClass> mainClassList = new ArrayList<>();
        if (rootNode != null) {
            IteratorUtil.buildList(new IteratorUtil.ClassFilterIterator(IDENode.getTreeIterator(rootNode), IDEMainClass.class), mainClassList);
            executionConfigurationModel.setItemList(rootNode.getExecutionConfigurationContainer().getExecutionConfigurationList());
            // Reads the model's selected item after the item list is replaced and selects it again
            // by ID, so that currentConfig and the index point into the new list.
            selectConfiguration(getSelectedConfigurationId());
        }
        // With no root, the main class list ends up empty while the combo model keeps its old
        // items.
        this.mainClassList.clear();
        this.mainClassList.addAll(mainClassList);
    }

}
