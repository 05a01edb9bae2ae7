/*
 * A member part bound to a JavaVariableSource whose name follows the variable's display string; it
 * cannot be copied or removed. It registers the variable as a DOM listener subject: when the
 * variable changes, the name is refreshed, and when the variable is killed, the part removes
 * itself from its owner. For code generation it emits a private method that returns the variable's
 * label, looked up by the variable's UUID. The variable reference is saved as an element ID and
 * resolved after import.
 */
package com.calnolio.common.dom.script.java;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.script.elements.properties.JavaVariableSource;
import com.calnolio.common.dom.script.util.InternalScriptUtil;

import java.util.Set;

import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

public final class LabelPart
        extends MemberPart
        implements DOMNodeListener {

    /**
     * Stays null if the saved element had no reference; doGetSymbol then shows the error icon and
     * fillSourceCode emits nothing.
     */
    private JavaVariableSource variable;
    /**
     * Only the public constructor sets this; parts loaded from XML keep it null, so setFolder does
     * not notify the listener manager for them.
     */
    private DOMUIContext uiContext;

    public LabelPart(DOMUIContext uiContext, JavaVariableSource source) {
        super(Editability.EDITABLE, source.toString());

        this.variable = source;
        this.uiContext = uiContext;
    }

    LabelPart(DOMImportExportHandler handler, LNElement e) {
        super(handler, e);
        loadFromElement(handler, e);
    }

    public boolean isCopyable() {
        return false;
    }

    public Part createCopy() {
        throw new UnsupportedOperationException();
    }

    public void nodeKilled(DOMExecutionContext context,
                           AbstractDOMNode killed,
                           AbstractDOMNode parent) {

        // The part does not outlive its variable: it takes itself out of its owner and reports the
        // change.
        getOwner().removePart(context, this);
        notifyChanged(context);
    }

    public void subjectChanged(DOMExecutionContext context,
                               DOMNodeListener.Subject subject) {

        // Keeps the part name in step with the variable's display string.
        refreshName(context);
        notifyChanged(context);
    }

    public void register(Set<DOMNodeListener.Subject> set) {
        set.add(variable);
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        // Beyond the inherited equality, two label parts are equal only if neither has a variable
        // or their variables are equal.
        if (!super.equals(o)) {
            return false;
        }

        LabelPart that = (LabelPart) o;

        if (variable != null) {
            if (!Util.equals(variable, that.variable)) {
                return false;
            }
        } else {
            if (that.variable != null) {
                return false;
            }
        }

        return true;
    }

    public int hashCode() {
        int result = super.hashCode();
        // Hashes the variable's element ID, or uses 0 when there is no variable.
        result = 31 * result + (variable != null ?
                variable.getElementID().hashCode() : 0);

        return result;
    }

    public UUID getElementID() {
        // Returns the ID of the script element this part belongs to, not the variable's ID.
        return getScriptElement().getElementID();
    }

    protected void doKill(DOMExecutionContext context) {

        // Unregisters from the DOM listener manager so the part gets no further node events; with
        // a null context nothing is unregistered.
        if (context != null) {
            context.getDOMListenerManager().listenerKilled(this);
        }
    }

    void setFolder(PartFolder f) {
        super.setFolder(f);

        if (uiContext != null) {
            // After a move to a new folder the listener is announced again, but only for parts
            // built with a UI context.
            uiContext.getDOMListenerManager().listenerModified(this);
        }
    }

    boolean isRemovable() {
        return false;
    }

    protected Symbol doGetSymbol() {
        if (getNodeSource() == null) {
            return Symbol.ERROR_16;
        }

        return Symbol.LABEL_16;
    }

    boolean isDetachable() {
        return false;
    }

    void fillSourceCode(JavaCode.SourceCodeFiller filler) {
        if (getNodeSource() != null) {
            UUID nodeID = getNodeSource().getElementID();
            // The method name is getLabelOf followed by the variable's display string converted
            // into a Java identifier.
            String varName = "getLabelOf" + InternalScriptUtil
                    .convertToJavaIdentifier(getNodeSource().toString());

            filler.appendLine("private String " + varName + "() {");
            filler.incIndent();
            // Embeds the encoded UUID as a string literal that the emitted code parses back when
            // it runs. The emitted code uses context and IllegalDataException without declaring
            // them, so the surrounding generated source must supply both, and the checked
            // exception is rethrown unchecked.
            filler.appendLine("ln.base_data.other.UUID variableID = " +
                    "ln.base_data.other.UUID.fromString(\"" + nodeID.encode() + "\");");
            filler.appendLine("try { return context.getLabel(variableID); }");
            filler.appendLine("catch (IllegalDataException e) { throw new RuntimeException(e); }");
            filler.decIndent();
            filler.appendLine("}");
        }
    }

    void refreshName(DOMExecutionContext context) {
        if (getNodeSource() != null) {
            setName(getNodeSource().toString(), context);
        }
    }

    AbstractPartPanel createUI(DOMUIContext uiContext,
                               DOMDPSectionModel sectionModel) {
        return new LabelPartUI(uiContext, this);
    }

    boolean isNodeBacked() {
        return true;
    }

    JavaVariableSource getNodeSource() {
        return variable;
    }

    void setVariable(DOMExecutionContext context,
                     JavaVariableSource variable) {
        // Setting an equal variable again changes nothing and fires no events.
        if (Util.equals(this.variable, variable)) {
            return;
        }

        this.variable = variable;
        setName(variable.toString(), context);

        notifyChanged(context);
        // Tells the manager only after the field changed, so register now reports the new variable
        // as subject.
        context.getDOMListenerManager().listenerModified(this);
    }

    void saveToElement(LNElement e) {
        if (variable != null) {
            // Written only when a variable is set; loadFromElement treats a missing attribute as
            // no reference.
            e.setAttribute("propertyElementID",
                    XMLUtil.toString(variable.getElementID()));
        }

        // Written in every case, marking the element as a label part.
        e.setAttribute("labelPart", XMLUtil.toString(true));
    }

    private void loadFromElement(final DOMImportExportHandler handler,
                                 LNElement e) {

        UUID referenceID = XMLUtil.getUUIDOrNull(e, "propertyElementID");

        if (referenceID != null) {
            // The referenced variable may not exist yet during import, so the handler sets the
            // field later, directly and without notifying anyone.
            handler.addReferenceSetter(referenceID,
                    new DOMImportExportHandler.DefaultReferenceSetter<JavaVariableSource>() {
                        public void setReference(JavaVariableSource reference) {
                            LabelPart.this.variable = reference;
                        }
                    });
        }

        // notify listeners once the import has resolved all references
        handler.addImportFinalizer(new DOMImportExportHandler.DOMImportFinalizer() {
            public void importFinished(DOMImportExportHandler.ImportType importType,
                                       AbstractDOMRootNode rootNode) {
                handler.getDOMExecutionContext().getDOMListenerManager().listenerModified(LabelPart.this);
            }
        });
    }
}
