/*
 * Edits the value cell of a placeholder row, relative to the node that owns the placeholders.
 * Display works by content type: an IDENode becomes an icon label with its symbol and name, and a
 * UUID is resolved to an input parameter of the owner's task configuration. Editing opens a search
 * dialog limited to fields and input parameters. getValidContent keeps only IDENode or
 * TaskParameter values and is the filter behind isEmptyContent and getPreferredWidthContent.
 */
package com.calnolio.common.ide.sections.placeholder;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.tasks.TaskConfigurationHolder;
import com.calnolio.common.ide.nodes.tasks.parameter.TaskParameter;
import com.calnolio.common.ide.search.dialog.IDESearchDialogs;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.complexdata.ComplexDataCellEditor;
import com.calnolio.lisa.widgets.complexdata.ComplexDataResult;
import com.calnolio.lisa.widgets.complexdata.Mode;

import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * Editor zum Bearbeiten der Platzhalterkonfiguration
 */
public class PlaceholderCellEditor extends ComplexDataCellEditor<Object>
{
    /** Die erlaubten Knotentypen für die Suchhilfe */
    private static final List<NodeClassType> allowedNodeTypes =
        Arrays.asList(NodeClassType.FIELD, NodeClassType.INPUT_PARAMETER);

    /** Der Knoten, der die Platzhalter besitzt und zu dem diese Spalte gehört */
    private final IDENode ownerNode;

    /**
     * Erzeugt einen neuen CellEditor
     * 
     * @param context der IDE Context
     * @param ownerNode der Node, der die Platzhalter besitzt und zu dem diese Spalte gehört
     */
    PlaceholderCellEditor(IDEContext context, IDENode ownerNode)
    {
        super(context);
        this.ownerNode = ownerNode;
    }


    /** {@inheritDoc} */
    public boolean isEmptyContent(Object content)
    {
        // A cell counts as empty unless its content is an IDENode or TaskParameter; a UUID
        // therefore counts as empty here, even though getEditorComponent can display it.
        return getValidContent(content) == null;
    }


    /** {@inheritDoc} */
    public boolean isComplexDataEditor(Object content)
    {
        return false;
    }


    /** {@inheritDoc} */
    public JComponent getEditorComponent(Object content)
    {
        // The result stays null for any content that matches neither branch below.
        JComponent component = null;
        if (content instanceof IDENode)
        {
            IDENode node = (IDENode)content;
            component = LNLabel.createIcon(node.getSymbol(), node.getNodeName());
        }
        else if (content instanceof UUID && ownerNode instanceof TaskConfigurationHolder)
        {
            TaskConfigurationHolder holder = (TaskConfigurationHolder)ownerNode;
            // The parameter is looked up through the task configuration resolved with the
            // context's node resolver; the cast of getUIContext holds because the constructor only
            // accepts an IDEContext.
            TaskParameter param = holder
                .getTaskConfiguration(((IDEContext)getUIContext()).getExternalAccessManager().getNodeResolver())
                .getTaskParameterHandler().getInputParameter((UUID)content, false);
            // Uses param without a null check, so the lookup by UUID has to find a parameter.
            component = LNLabel.createIcon(TaskParameter.SYMBOL, param.getName());
        }
        return component;
    }


    /** {@inheritDoc} */
    public Object getCellPaintContent(Object content)
    {
        return content;
    }


    /** {@inheritDoc} */
    public Object getPreferredWidthContent(Object content)
    {
        return getValidContent(content);
    }


    /** {@inheritDoc} */
    protected boolean isInComplexMode()
    {
        return false;
    }


    /** {@inheritDoc} */
    protected ComplexDataResult<Object> showDialog(UIContext context,
            @NotNull Data name,
            Mode editorMode,
            boolean blockShowComplex,
            Object preSelectedNode)
    {
        // This check runs only when assertions are enabled; the cast on the next line fails for
        // any other context type.
        assert context instanceof IDEContext;

        // The dialog is opened relative to ownerNode and restricted to allowedNodeTypes, with the
        // current value passed through as the preselection.
        ComplexDataResult<?> result = IDESearchDialogs.showNodeAndParameterDialog(
            (IDEContext)context, ownerNode, allowedNodeTypes, UIText.DE("Bitte wählen Sie ein Element vom Typ"
                + " 'Feld' oder einen Eingabeparameter!"), true, preSelectedNode);

        // Rewraps the wildcard-typed result as ComplexDataResult<Object>, keeping the cancel flag
        // and the selected value.
        return new ComplexDataResult<Object>(result.wasDialogCanceled(), result.getResult());
    }

    /** {@inheritDoc} */
    @Override
    protected Object getValidContent(Object preSelectedNode)
    {
        // Any other value, including null, yields null.
        return (preSelectedNode instanceof IDENode || preSelectedNode instanceof TaskParameter) ? preSelectedNode :
        null;
    }
}
