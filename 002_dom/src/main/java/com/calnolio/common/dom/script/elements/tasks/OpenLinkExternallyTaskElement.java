/*
 * A script task element that points at one InputFieldElement and reports type problems with that
 * field's current value. The reference is stored only as the field's element ID in XML. On load it
 * is restored later through the import handler's reference setter rather than in the constructor.
 * Edits go through the lazily created edit controller, whose single operation calls setInputField
 * under KEY_VALUE. register, subjectChanged and nodeKilled keep the reference in step with the
 * field's own life cycle. doCreateTask passes whatever field is referenced at that moment, which
 * may be null, into a FieldValueTask.
 */
package com.calnolio.common.dom.script.elements.tasks;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.dashboard.elements.ui.InputFieldElement;
import com.calnolio.common.dom.script.sections.tasks.OpenLinkExternallyTaskElementDPSection;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.connection.FileSystemConnectionConfig;
import ln.base_data.i18n.UIText;
import ln.base_data.identifier.OID;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_data.text.AbstractUnicode;
import ln.base_data.uri.DirectoryURI;
import ln.base_data.uri.FileURI;
import ln.base_data.uri.HTTPURI;
import ln.base_data.uri.URI;
import ln.source.api.ScriptExecutionException;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * allows a user to open a linked file with an external program
 *
 */
public class OpenLinkExternallyTaskElement extends TaskElement
{

    /**
     * Key under which the input-field edit operation is registered, and the key setInputField
     * returns when the reference actually changes.
     */
    public final static String KEY_VALUE = "OpenLinkExternallyTaskElementSourceInputFieldElement";
    /**
     * One symbol instance shared by the new-node configuration and doGetSymbol, so the menu entry
     * and the node show the same icon.
     */
    private static final Symbol SYMBOL = Symbol.createCascadingSymbol(Symbol.BINARY, Symbol.TRIANGLE_GREEN_16);
    final static DOMUserActions.NewNodeConfiguration<OpenLinkExternallyTaskElement> NEW_NODE_CONFIGURATION = new DOMUserActions.NewNodeConfiguration<>(
        OpenLinkExternallyTaskElement.class,
        UIText.DE("Verlinkte Datei mit externem Programm öffnen"),
        SYMBOL);

    /**
     * Stays null until set through the edit controller or resolved by the import handler.
     * validateNode reports null as a problem, while register and doFillXMLElement simply skip it.
     */
    @Nullable
    private InputFieldElement inputField;

    
    /**
     * Created on first request in getEditController and reused afterwards.
     */
    private DOMEditController editController;

    /**
     * Default constructor
     */
    public OpenLinkExternallyTaskElement()
    {
    }

    /**
     * Loading constructor
     */
    public OpenLinkExternallyTaskElement(DOMImportExportHandler importHandler, LNElement xml)
    {
        super(importHandler, xml);

        // If the attribute is missing, the ID is null, no setter is registered and the field stays
        // null. Otherwise the lambda assigns the field once the import handler resolves the ID, so
        // the referenced element need not be loaded before this one.
        UUID inputFieldElementID = XMLUtil.getUUIDOrNull(xml, "inputFieldElementID");
        if (inputFieldElementID != null)
            importHandler.addReferenceSetter(inputFieldElementID,
                    DOMImportExportHandler.DefaultReferenceSetter.<InputFieldElement>create(field -> inputField = field));
    }

    @Override
    public DOMEditController getEditController()
    {
        // Lazy creation means every call after the first returns the same controller instance.
        if (editController == null)
            editController = new OpenLinkExternallyTaskElementEditController(this);

        return editController;
    }

    @Override
    @NotNull
    public UIText getTypeName()
    {
        return UIText.DE("Verlinkte Datei mit externem Programm öffnen");
    }

    @Override
    public DOMDPSection createDOMDPSection(DOMUIContext domuiContext, DOMDPSectionModel model, boolean tabbed,
                                           DOMGUIController.Mode mode, DOMGUIController.Options... options)
    {
        return new OpenLinkExternallyTaskElementDPSection(domuiContext, model, mode, HelpID.create("OpenLinkedFileExternallyTask"), options);
    }

    @Override
    public void validateNode(List<Data> problems)
    {
        super.validateNode(problems);

        if (inputField == null)
            problems.add(UIText.DE("Es ist kein Feld angegeben!"));
        else
        {

            Data msgData = inputField.getValue();

            // Accepted value kinds are Unicode text, the URI types, file-system connection configs
            // and OIDs. Any other data type adds a message that names the type's UI name.
            if (  (!(msgData instanceof AbstractUnicode) ) &&
                  (!(msgData instanceof HTTPURI) ) && 
                  (!(msgData instanceof URI) ) && 
                  (!(msgData instanceof DirectoryURI) ) && 
                  (!(msgData instanceof FileURI) ) && 
                  (!(msgData instanceof FileSystemConnectionConfig) ) && 
                  (!(msgData instanceof OID) ) )
            {
                problems.add(
                    UIText.textDE("Der Datentyp '%1' wird nicht unterstützt!").param("%1", msgData.getDataType().getUIName()).build());
            }
        }
    }

    @Override
    public void nodeKilled(DOMExecutionContext context, AbstractDOMNode node, AbstractDOMNode parent)
    {
        // Dropping the reference when the referenced field is removed keeps this element from
        // pointing at a deleted node. nodeChanged then signals the edit.
        if (inputField != null && inputField.equals(node))
        {
            inputField = null;
            nodeChanged(context);
        }

        super.nodeKilled(context, node, parent);
    }

    @Override
    public void subjectChanged(DOMExecutionContext context, DOMNodeListener.Subject subject)
    {
        // A change in the referenced field is passed on as a change of this node, for example so
        // validation can be run again.
        if (inputField != null && inputField.equals(subject))
        {
            nodeChanged(context);
        }

        super.subjectChanged(context, subject);
    }

    @Override
    public void register(Set<DOMNodeListener.Subject> subjects)
    {
        super.register(subjects);

        // Adding the field to the watched subjects matches the equality checks in subjectChanged
        // and nodeKilled.
        if (inputField != null)
        {
            subjects.add(inputField);
        }
    }

    @Override
    protected DOMVersion doGetLeastAvailableElementVersion()
    {
        return DOMVersion.V1911;
    }

    @Override
    protected Task doCreateTask(ProcessLogger processlog, ClassLoader classLoader) throws ScriptExecutionException
    {
        // The task gets the current reference, which is null if no field was ever set.
        return new FieldValueTask(processlog, toString(), inputField);
    }

    @Override
    protected Symbol doGetSymbol()
    {
        return SYMBOL;
    }

    @Override
    protected void doFillXMLElement(LNElement xml)
    {
        super.doFillXMLElement(xml);

        // Writes the attribute that the loading constructor reads back. With no field set, nothing
        // is written, so a reload yields null again.
        if (inputField != null)
            xml.setAttribute("inputFieldElementID", XMLUtil.toString(inputField.getElementID()));
    }

    private List<String> setInputField(DOMExecutionContext context, @Nullable InputFieldElement inputField)
    {
        // Setting the same field again, or null twice, returns an empty list and skips
        // nodeChanged, so no change is reported.
        if (Objects.equals(inputField, this.inputField))
            return Collections.emptyList();

        this.inputField = inputField;
        nodeChanged(context);

        // Tells the caller which edit key changed.
        return Collections.singletonList(KEY_VALUE);
    }

    /**
     * edit controller for the referenced input field
     *
     */
    private static final class OpenLinkExternallyTaskElementEditController
        extends AbstractTaskElement.AbstractTaskElementEditController<OpenLinkExternallyTaskElement>
    {

        /**
         * edit operation for the referenced input field
         */
        private static class InputFieldOperation
            extends AbstractDOMEditController.AbstractEditControllerOperation<
            OpenLinkExternallyTaskElement,
            InputFieldElement>
        {

            @Override
            protected List<String> setValue(DOMUIContext domuiContext, OpenLinkExternallyTaskElement node, InputFieldElement inputFieldElement)
            {
                // Routes the edit through setInputField so the equality check and change
                // notification apply.
                return node.setInputField(domuiContext, inputFieldElement);
            }

            @Override
            protected InputFieldElement getValue(DOMUIContext domuiContext, OpenLinkExternallyTaskElement node)
            {
                // Reads the private field directly; this is allowed because the operation is
                // nested inside the element class.
                return node.inputField;
            }
        }

        private OpenLinkExternallyTaskElementEditController(OpenLinkExternallyTaskElement element)
        {
            super(element);

            // Only one operation is registered, so KEY_VALUE is the only editable key this
            // controller adds.
            registerEditControllerOperation(KEY_VALUE, new InputFieldOperation());
        }
    }

}
