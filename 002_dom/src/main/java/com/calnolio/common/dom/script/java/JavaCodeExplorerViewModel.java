/*
 * Supplies the one-column tree model and the context menu for a Java code explorer. A placeholder
 * object serves as root with three fixed children, the import, member and method folders of the
 * JavaCode, and each folder's children are its parts. getUserActionList wraps the tree selection
 * in ActionSelection to decide which actions apply, then fills the menu with inner action classes
 * that create, copy, delete, rename, sort or paste parts. The actions read the editor's UI context
 * and write their changes back through the JavaCode or a PartFolder, handing that context along.
 */
package com.calnolio.common.dom.script.java;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.script.elements.properties.AbstractVariableElement;
import com.calnolio.common.dom.script.elements.properties.JavaVariableSource;
import com.calnolio.common.dom.script.elements.properties.PropertyElement;
import com.calnolio.common.dom.script.elements.properties.ScriptTableElement;
import com.calnolio.lisa.useraction.AbstractUserAction;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.useraction.UserActionSelection;
import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.lisa.widgets.dialogs.LNOneInputDialogCreator;
import com.calnolio.lisa.widgets.dialogs.SortChildrenDialogCreator;
import com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel;
import com.calnolio.lisa.widgets.treetable.LNTreeTableContext;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelection;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.ui_x.dialog.result.ResultMap;

import org.jetbrains.annotations.NotNull;

/**
 * Das Tree-Table-Model für den Quellcode-Explorer des JavaCodeEditor
 */
public class JavaCodeExplorerViewModel extends AbstractLNTreeTableViewModel {
    private JavaCode code;
    private JavaCodeEditor editor;
    /**
     * Cached result of getRoot(); every tree method compares nodes with it by identity to
     * recognise the top level.
     */
    private final Object root;
    
    /**
     * The root handed to super is a fresh Object with no data, so it can only be matched by
     * identity; root is read from getRoot() after super has stored it.
     */
    public JavaCodeExplorerViewModel(JavaCodeEditor parent, JavaCode code) {
        super(new Object());
        this.editor = parent;
        this.code = code;
        root = getRoot();
    }


    /**
     * Folders hang directly under the root, and each part is mapped to its folder by its runtime
     * type alone. The root itself, or any other object, falls through to the
     * IllegalArgumentException.
     */
    public Object getParent(Object child) {
        if (child instanceof PartFolder) {
            return root;
        }
        if (child instanceof ImportPart) {
            return code.getImportPartFolder();
        }
        if (child instanceof MemberPart) {
            return code.getMemberPartFolder();
        }
        if (child instanceof MethodPart) {
            return code.getMethodPartFolder();
        }
        throw new IllegalArgumentException(""+child);
    }

    /**
     * Root children come in the fixed order import (0), member (1), method (2), and
     * getIndexOfChild must return the same positions. Any other root index throws. Parts have no
     * children, so asking a part for a child also throws.
     */
    public Object getChild(Object parent, int index) {
        if (parent == root) {
            if (index == 0) {
                return code.getImportPartFolder();
            }
            if (index == 1) {
                return code.getMemberPartFolder();
            }
            if (index == 2) {
                return code.getMethodPartFolder();
            }
            throw new IllegalArgumentException(""+parent);
        }
        if (parent instanceof PartFolder) {
            return ((PartFolder)parent).getPartAt(index);
        }
        throw new IllegalArgumentException(""+parent);
    }

    /**
     * Unlike the other tree methods, unknown nodes and parts yield 0 here instead of an exception,
     * and isLeaf depends on that.
     */
    public int getChildCount(Object parent) {
        if (parent == root) {
            return 3;
        }
        if (parent instanceof PartFolder) {
            return ((PartFolder)parent).getPartCount();
        }
        return 0;
    }

    /**
     * Folders are compared by identity, so an equal but different folder instance is not found and
     * throws. Within a folder the position comes from getIndexOfVisibleChild.
     */
    public int getIndexOfChild(Object parent, Object child) {
        if (parent == root) {
            if (child == code.getImportPartFolder()) {
                return 0;
            }
            if (child == code.getMemberPartFolder()) {
                return 1;
            }
            if (child == code.getMethodPartFolder()) {
                return 2;
            }
            throw new IllegalArgumentException();
        }
        if (parent instanceof PartFolder) {
            return ((PartFolder)parent).getIndexOfVisibleChild(child);
        }
        throw new IllegalArgumentException(""+parent);
    }
    
    /**
     * The root always has three children and is never a leaf; a folder is a leaf only while it
     * holds no parts.
     */
    public boolean isLeaf(Object node) {
        return getChildCount(node) == 0;
    }
    
    /**
     * The node object itself is the cell value of the single column.
     */
    public Object getDataItem(Object node, int column) {
        return node;
    }

    public int getColumnCount(){
        return 1;
    }
    
    /**
     * In-place editing is refused for every cell; names are changed through RenamePartAction
     * instead.
     */
    protected boolean setDataItem(Object node, int column, Object value){
        return false;
    }
    
    /**
     * The table shows no column header rows, so getColumnLabel never has a real label to return.
     */
    public int getColumnLabelRowCount(){
        return 0;
    }
    
    public Object getColumnLabel(int row, int column){
        return null;
    }
    
    /**
     * Liefert in Abhängigkeit von der Selektion die Aktionen für das Kontext-Menü.
     * @param context der Kontext der Tree-Table mit der aktuellen Selektion
     * @return die Aktionen für die Selektion, oder null, wenn der Kontext nicht
     * nutzbar ist oder nicht nur Knoten selektiert sind
     */
    public UserActionList getUserActionList(LNTreeTableContext context){
        // The list is built before the usability check but discarded when the method returns null.
        UserActionList list = new UserActionList();
        UserActionSelection selection = new ActionSelection(context.getSelection());
        if (!context.isUsable() || !selection.isOnlyNodesSelected()) {
            return null;
        }
        // The focused node, not the whole selection, decides which menu is built; only delete acts
        // on every selected object.
        Object currentObject = selection.getCurrentObject();
        List<?> selectedObjectList = Arrays.asList(selection.getSelectedObjects());
        if (currentObject instanceof PartFolder) {
            /* gehört zu Import, Variablen oder Methoden */
            PartFolder folder = (PartFolder)currentObject;
            if (selection.isNewActionEnabled()) {
                
                final Class partClass = folder.getPartClass();
                // Import and method folders get a generic "new" entry titled with the folder
                // title. The member folder instead gets a submenu of variable and access actions
                // plus a paste entry.
                if (partClass != MemberPart.class) {
                    list.add(new NewPartAction(partClass, folder.getFolderTitle()));
                }
                if (partClass == MemberPart.class) {
                    final UserActionList submenu = new UserActionList(UIText.DE("Neu"));
                    submenu.add(new NewVariableAction());
                    submenu.add(new NewAccessAction());
                    submenu.add(new NewLabelAccessAction());
                    list.addChildren(submenu);
                    list.add(new PasteAccessAction());
                }
                else if (partClass == MethodPart.class) {
                    list.add(new NewTaskMethodAction());
                }
                list.addSeparator();
            }
            // Sortieren
            list.add(new SortPartsAction(folder));
        }
        else {
            // Any current object that is not a folder is treated as a Part; the tree holds nothing
            // else besides the root.
            Part part = (Part)currentObject;
            if (selection.isDeleteActionEnabled()) {
                list.add(new DeletePartsAction(selectedObjectList));
            }
            if (part.isCopyable()) {
                list.add(new CopyPartAction(part));
            }
            // The separator is added even when neither delete nor copy was added above it.
            list.addSeparator();
            if (selection.isRenameActionEnabled()) {
                list.add(new RenamePartAction(part));
            }
        }
        return list;
    }
    

    /**
     * Eine spezielle Sortieren-Aktion für die Parts.
     */
    private class SortPartsAction extends AbstractUserAction{
        private PartFolder folder;

        public SortPartsAction(PartFolder folder){
            super(editor.getUiContext(), UIText.DE("Reihenfolge festlegen"), 
                    Symbol.SORT_16); 
            setAccelerator(LNKeyStroke.SORT);
            this.folder = folder;
            // Counts hidden parts too, so one visible and one hidden part already enable the
            // action, even though the dialog would then show a single entry.
            setEnabled(folder.getParts().size() > 1);
        }

        /**
         * Splits the folder's parts by isHidden, keeping their original relative order within each
         * group.
         */
        protected void execute(ActionEvent e){
            List allParts = folder.getParts();
            List visibleParts = new ArrayList();
            List invisibleParts = new ArrayList();
            for (Iterator i = allParts.iterator(); i.hasNext();) {
                Part p = (Part)i.next();
                if (!p.isHidden()) {
                    visibleParts.add(p);
                }
                else {
                    invisibleParts.add(p);
                }
            }
            // Only the visible parts are offered for sorting.
            final SortChildrenDialogCreator.SortChildrenDialogResult result = SortChildrenDialogCreator.showDialog(editor.getXWindow(), getUIContext(), visibleParts);
            if (!result.wasDialogCanceled()) {
                // versteckte Parts bleiben vor den sortierten sichtbaren Parts
                invisibleParts.addAll(result.getChildrenList());
                // Example: hidden H with visible A, B reordered to B, A yields H, B, A, and that
                // list replaces the folder's content in one step.
                folder.replaceParts(invisibleParts, editor.getUiContext());
            }
        }
    }

    /**
     * Eine spezielle Umbenennen-Aktion für die Parts.
     */
    private class RenamePartAction extends AbstractUserAction{
        private Part part;

        private RenamePartAction(Part part){
            super(editor.getUiContext(), UIText.DE("Umbenennen"));
            this.part = part;
            setAccelerator(LNKeyStroke.RENAME);
        }

        /**
         * queryNewName returns null when the user cancels, and the part is then left unchanged.
         */
        protected void execute(ActionEvent e){
            
            final String oldName = part.getName();
            final String newName = LNSwingUtilities.queryNewName(getUIContext(), oldName, getName());
            
            if (newName == null) {
                return;
            }
            // setName needs a DOMUIContext; the action was built with the editor's DOMUIContext,
            // which is cast back here.
            part.setName(newName, (DOMUIContext) getUIContext());
        }
    }

    
    /**
     * Eine spezielle Löschen-Aktion für die Parts.
     */
    private class DeletePartsAction extends AbstractUserAction{
        
        private List<Part> parts;
        
        /**
         * The label shows the count only for more than one element, e.g. three selected parts give
         * "3 Elemente löschen".
         */
        public DeletePartsAction(List<?> parts) {
            super(editor.getUiContext(), UIText.iif(parts.size() == 1)
                    .thenDE("Löschen")
                    .otherwise("%1 Elemente löschen")
                    .param("%1", parts.size())
                    .build(), Symbol.DELETE_16);
            setAccelerator(LNKeyStroke.DELETE_SELECTION);
            // Callers pass the selected objects of the tree; every element is used as a Part.
            this.parts = (List<Part>) parts;
        }
        protected void execute(ActionEvent e){
            // Nachfragen
            boolean delete;
            // A single part is named in the question via its toString; several parts are only
            // counted.
            if (parts.size() == 1) {
                delete = LNOptionPane.showYesNoDialog(editor, getName(), 
                    UIText.textDE("Soll das Element '%1' wirklich gelöscht werden?")
                    .param("%1", Text.safeValueOf(parts.get(0).toString())).build());
            }
            else {
                delete = LNOptionPane.showYesNoDialog(editor, getName(), 
                        UIText.textDE("Sollen alle %1 Elemente gelöscht werden?").param("%1", parts.size()).build());
            }
            
            if (delete) {
                // Löschen
                for (Iterator i = parts.iterator(); i.hasNext();) {
                    Part el = (Part)i.next();
                    el.delete(editor.getUiContext());
                }
            }
        }
    }

    /**
     * Eine spezielle Kopieren-Aktion für die Parts.
     */
    private class CopyPartAction extends AbstractUserAction{
        
        private Part part;
        
        public CopyPartAction(Part part) {
            // The icon combines the copy and add symbols into one cascaded symbol.
            super(editor.getUiContext(), UIText.DE("Kopie erstellen"),
                    Symbol.createCascadingSymbol(new Symbol[] {Symbol.COPY_16, Symbol.SMALL_ADD_16}));
            this.part = part;
        }
        protected void execute(ActionEvent e){
            final DOMUIContext context = editor.getUiContext();
            // isCopyable is checked again at run time, because the action holds the part beyond
            // the moment the menu was built.
            if (part.isCopyable()) {
                Part copy = part.createCopy();
                // The copy is routed to the JavaCode add method that matches its type; a copy of
                // any other type is not added anywhere.
                if (copy instanceof ImportPart) {
                    code.addImportPart((ImportPart) copy, context);
                }
                else if (copy instanceof MemberPart) {
                    code.addMemberPart((MemberPart) copy, context);
                }
                else if (copy instanceof MethodPart) {
                    code.addMethodPart((MethodPart) copy, context);
                }
            }
        }
    }
    
    /**
     * Spezielle Aktion um neue Einträge in Part-Foldern anzulegen.
     */
    private class NewPartAction extends AbstractUserAction{
        private Class partClass;
        
        /**
         * title is the folder title from getUserActionList and becomes the action name and dialog
         * title.
         */
        private NewPartAction(Class forClass, @NotNull Data title){
            super(editor.getUiContext(), title);
            partClass = forClass;
            setAccelerator(LNKeyStroke.NEW);
        }
        
        protected void execute(ActionEvent e){
            String newName = null;
            final LNOneInputDialogCreator.Result result = LNOneInputDialogCreator.showDialog(getUIContext(), getName(), 
                    UIText.DE("Bitte geben Sie einen Namen an:"), Text.NIL, -1, -1);
            
            // A cancelled dialog leaves newName null, and the method returns without changes.
            if (!result.wasDialogCanceled()) {
                newName = result.getString();
            }
            if (newName == null) {
                return;
            }
            
            final DOMUIContext context = editor.getUiContext();
            // The part class chosen when the menu was built decides which kind of part is created
            // and into which folder it goes.
            if (partClass.equals(ImportPart.class)) {
                code.getImportPartFolder().addPart(new ImportPart(
                        Part.Editability.EDITABLE, newName), context);
            }
            else if (partClass.equals(MemberPart.class)) {
                // Eingabe der Form "Typ Name"
                String type = null;
                // Input is split at the first space into type and name: "int count" gives type
                // "int" and name "count". Without a space the type stays null and the whole input
                // is the name.
                int end = newName.indexOf(' ');
                if (end != -1) {
                    type = newName.substring(0, end);
                    newName = newName.substring(end+1);
                }
                code.getMemberPartFolder().addPart(new LocalMemberPart(
                        Part.Editability.EDITABLE, Part.Visibility.PRIVATE, type, newName, null), context);
            }
            else if (partClass.equals(MethodPart.class)) {
                // New methods are private and editable, and are created with the fixed strings
                // "void" and "ScriptExecutionException".
                code.getMethodPartFolder().addPart(new LocalMethodPart(
                        Part.Editability.EDITABLE, Part.Visibility.PRIVATE, "void", newName, 
                        null, "ScriptExecutionException", null), context);
            } else {
                // Any part class other than the three folder classes is rejected.
                throw new RuntimeException();
            }
            
        }
    }
    
    /**
     * Selektion im Quellcode-Explorer, die festlegt, welche Aktionen
     * für die selektierten Elemente möglich sind.
     */
    private class ActionSelection extends UserActionSelection{
        /**
         * Answers the generic selection queries for this model, which in turn decide which actions
         * are enabled.
         */
        ActionSelection(LNTreeTableSelection selection){
            super(selection);
        }
        protected int getChildCount(Object object) {
            return JavaCodeExplorerViewModel.this.getChildCount(object);
        }
        protected boolean isRoot(Object object) {
            return object == JavaCodeExplorerViewModel.this.getRoot();
        }
        protected boolean isNewActionable(Object object) {
            return object instanceof PartFolder;
        }
        /**
         * Every object counts as copyable here, while cutting and hyperlink copies are never
         * allowed.
         */
        protected boolean isCopyable(Object object) {
            return true;
        }
        protected boolean isCopyableAsHyperlink(Object object) {
            return false;
        }
        protected boolean isCuttable(Object object) {
            return false;
        }
        /**
         * Folders are never deletable; every other object is cast to Part and decides for itself.
         */
        protected boolean isDeletable(Object object) {
            if (object instanceof PartFolder) {
                return false;
            }
            return ((Part) object).isDeletable();
        }
        /**
         * Because it calls isDeletable, folders are excluded from renaming as well.
         */
        protected boolean isRenamable(Object object) {
            /* kein Rename für Zugriffe und Task-Methoden, nur für löschbare Parts */
            return !(object instanceof GlobalMemberAccessPart) && isDeletable(object) && !(object instanceof TaskExecutionPart);
        }
        /**
         * Pasting into the tree is never offered by the selection; access parts are pasted only
         * through PasteAccessAction.
         */
        protected boolean isPastable(Object object, Object clipboardItem, byte mode) {
            return false;
        }
    }

    /**
     * Spezieller Action für das Anlegen neuer Task-Methoden
     */
    private class NewTaskMethodAction extends AbstractUserAction {
        private NewTaskMethodAction() {
            super(editor.getUiContext(), UIText.DE("Neue Methode zum Ausführen einer Aufgabe anlegen"));
        }
        @Override
        protected void execute(ActionEvent e) {
            // No name is asked for; the part is built from the script's task root and added
            // straight to the method parts.
            code.addMethodPart(new TaskExecutionPart(code.getScript().getTaskRoot()), editor.getUiContext());
        }
    }
    
    /**
     * Spezieller Action, um neue Variablen anzulegen.
     */
    private final class NewVariableAction extends AbstractUserAction {
        private NewVariableAction() {
            super(editor.getUiContext(), UIText.DE("Variable"));
            setAccelerator(LNKeyStroke.NEW);
        }
        
        @Override
        protected void execute(ActionEvent e) {
            
            // The dialog result carries the entered variables as a list under the key
            // "variableList".
            final ResultMap result = NewVariableDialog.showDialog(editor.getUiContext());
            if (!result.wasDialogCanceled()) {
                List<NewVariableDialog.Variable> variableList = (List<NewVariableDialog.Variable>) result.get("variableList");

                // Each variable becomes its own editable local member with the visibility, type,
                // name and value given in the dialog; an empty list adds nothing.
                for (NewVariableDialog.Variable variable : variableList) {
                    code.addMemberPart(new LocalMemberPart(Part.Editability.EDITABLE, variable.getVisibility(), 
                            variable.getType(), variable.getName(), variable.getValue()), editor.getUiContext());
                }
                
            }
        }
    }
    
    /**
     * Spezieller Action, um einen neuen Zugriff auf eine Variable anzulegen.
     */
    private class NewAccessAction extends AbstractUserAction {
        private NewAccessAction() {
            super(editor.getUiContext(), UIText.DE("Zugriff"));
            setAccelerator(LNKeyStroke.CONVERT_TO_UNORDERED_LIST);
        }
        @Override
        protected void execute(ActionEvent e) {
            // One global access member is added for each variable source picked in the dialog.
            final AccessDialog.AccessDialogResult result = AccessDialog.showDialog(editor.getUiContext());
            if (!result.wasDialogCanceled()) {
                final List<JavaVariableSource> varSources = result.getSelectedSources();
                for (JavaVariableSource element2 : varSources) {
                    code.addMemberPart(new GlobalMemberAccessPart(editor.getUiContext(), element2), editor.getUiContext());
                }
            }
        }
    }

    /**
     * Uses the same selection dialog as NewAccessAction but creates a label part for each picked
     * source.
     */
    private class NewLabelAccessAction extends AbstractUserAction {
        private NewLabelAccessAction() {
            super(editor.getUiContext(), UIText.DE("Zugriff auf Beschriftung"));
        }
        @Override
        protected void execute(ActionEvent e) {
            final AccessDialog.AccessDialogResult result = AccessDialog.showDialog(editor.getUiContext());
            if (!result.wasDialogCanceled()) {
                final List<JavaVariableSource> varSources = result.getSelectedSources();
                for (JavaVariableSource element2 : varSources) {
                    code.addMemberPart(new LabelPart(editor.getUiContext(), element2), editor.getUiContext());
                }
            }
        }
    }

    /**
     * Spezieller Action um einen Zugriff einzufügen
     */
    private class PasteAccessAction extends AbstractUserAction {
        private PasteAccessAction() {
            super(editor.getUiContext(), UIText.DE("Als Zugriff einfügen"));        
            setAccelerator(LNKeyStroke.PASTE);
            // Enabled state is taken once, when the menu is built, from whether the clipboard
            // holds variable, property or script table elements.
            setEnabled(DOMImportExportHandler.clipboardContainsSupportedClasses(AbstractVariableElement.class, PropertyElement.class, ScriptTableElement.class));
        }

        @Override
        protected void execute(ActionEvent e) {
            DOMImportExportHandler iex = DOMImportExportHandler.createHandlerForDOMEditing(editor.getUiContext());
            try {
                // Nodes are resolved for the editor's current DOM section; only those that are
                // variable sources become access parts, all others are skipped.
                final List<AbstractDOMNode> nodesToPaste = iex.getNodesToPaste(editor.getUiContext().getCurrentDOMSection());
                for (AbstractDOMNode abstractDOMNode : nodesToPaste) {
                    if (abstractDOMNode instanceof JavaVariableSource) {
                        final JavaVariableSource vs = (JavaVariableSource)abstractDOMNode;
                        // Unlike the other member actions, this adds through the member folder
                        // directly instead of through code.addMemberPart.
                        code.getMemberPartFolder().addPart(new GlobalMemberAccessPart(editor.getUiContext(), vs), editor.getUiContext());
                    }
                }
            } catch (IOException ex) {
                // A read failure is shown in an exception dialog titled with the action name,
                // together with the exception's message.
                LNExceptionDialogCreator.newDialog(getUIContext())
                    .withTitle(getName())
                    .withMessage(LNException.getMessageDataFrom(ex))
                    .withThrowable(ex)
                    .show();
            }
        }
        
    }
    
}
