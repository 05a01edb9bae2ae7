package com.calnolio.common.ide.widgets;

import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.combobox.DefaultTreeSelectionFieldModel;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;
import com.calnolio.lisa.widgets.combobox.TreeSelectionValidator;
import com.calnolio.lisa.widgets.treetable.NodeFormatModel;

import ln.base_data.Data;
import ln.base_data.text.Text;

import org.jetbrains.annotations.Nullable;

/**
 * Simple wrapper class that is able to display a {@link ProjectExplorerModel} of an {@link AbstractIDENode} in
 * a {@link com.calnolio.lisa.widgets.combobox.TreeSelectionField}.
 */
public class IDENodeTreeSelectionFieldModel extends DefaultTreeSelectionFieldModel {

    /**
     * Shared placeholder without a root; every selection attempt on it is rejected with an empty
     * message.
     */
    public static final IDENodeTreeSelectionFieldModel EMPTY_MODEL = new IDENodeTreeSelectionFieldModel(null, path -> {
        throw new SelectionException((Data) Text.NIL);
    });

    private final ProjectExplorerModel projectExplorerModel;

    /**
     * Creates a new SelectionModel for the specified {@link AbstractIDENode} as root-node.
     *
     * @param modelRoot The {@link AbstractIDENode} to be used in the model.
     */
    public IDENodeTreeSelectionFieldModel(AbstractIDENode modelRoot, @Nullable TreeSelectionValidator validator) {
        // Wraps the root in a fresh ProjectExplorerModel that serves as tree model, view model and
        // last argument of the base model alike.
        this(new ProjectExplorerModel(modelRoot, true));
        // A null validator is accepted, as the parameter annotation allows.
        setSelectionValidator(validator);
    }

    private IDENodeTreeSelectionFieldModel(ProjectExplorerModel model) {
        super(model, model, new NodeFormatModel(), model, true);
        projectExplorerModel = model;
    }

    /**
     * Changes the root in place, so fields already using this model keep it and display the new
     * tree.
     */
    public void setNewModelRoot(AbstractIDENode modelRoot) {
        this.projectExplorerModel.setNewRootNode(modelRoot);
    }

    /**
     * Clears the underlying model.
     * */
    public void clear() {
        this.projectExplorerModel.clear();
    }

}
