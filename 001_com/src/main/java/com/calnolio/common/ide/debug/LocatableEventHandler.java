/*
 * Wraps one JDI locatable event, such as a breakpoint hit or a finished step, from a debugged VM,
 * and offers the IDE's actions around it: listing stack locations, building variable trees for a
 * frame, resolving dotted expressions to a variable node, resuming or stepping the VM, and
 * bringing the matching source into view. The class name and a line number one below JDI's are
 * read from the event's location once, at construction. Expression lookup chains PathSegment
 * objects: a LocalVariableSegment finds the first name among the frame's visible variables, then
 * each FieldSegment looks up the next name among the children of the node found before it. VM
 * control goes through the process manager, using the id given at construction.
 */
package com.calnolio.common.ide.debug;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.java.JavaSourceCodeHolder;
import com.calnolio.common.ide.perspective.IDEDetailPanel;
import com.calnolio.common.ide.perspective.IDEDetailPanelPerspective;
import com.calnolio.common.ide.perspective.IDEPerspective;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.common.ide.sections.java.SourceCodeTab;
import com.sun.jdi.AbsentInformationException;
import com.sun.jdi.IncompatibleThreadStateException;
import com.sun.jdi.LocalVariable;
import com.sun.jdi.Location;
import com.sun.jdi.StackFrame;
import com.sun.jdi.Value;
import com.sun.jdi.VirtualMachine;
import com.sun.jdi.event.LocatableEvent;
import com.sun.jdi.request.EventRequestManager;
import com.sun.jdi.request.StepRequest;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.StringTokenizer;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import ln.base_data.other.UUID;
import ln.base_util.IteratorUtil;

import org.jetbrains.annotations.Nullable;

public class LocatableEventHandler {

    private final LocatableEvent event;
    private final IDEContext context;
    private final UUID vmId;
    @Nullable private final String className;
    private final int lineNumber;

    public LocatableEventHandler(LocatableEvent event, IDEContext context, UUID vmId) {
        this.event = event;
        this.context = context;
        this.vmId = vmId;
        // May be null; isSourceDeclaringClass then matches nothing, so focusing finds no node.
        this.className = DebugUtils.extractClassName(event.location());
        this.lineNumber = event.location().lineNumber() - 1;
    }

    //region querying and extraction logic
    public List<Location> extractMethodNames() {
        // The result holds locations, not names: one per frame, top of stack first. frames() fails
        // while the thread is not suspended, and that is rethrown as IllegalStateException.
        try {
            return event.thread().frames().stream().map(StackFrame::location)
                    .collect(Collectors.toList());
        } catch (IncompatibleThreadStateException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A synthetic node named Root with no parent and no value. Its children are built from the
     * frame's visible variables when computeChildren is called, so a frame without debug info
     * gives no children rather than an error.
     */
    public DebugVariableNode createRootNode(int frameIndex){
        return new DebugVariableNode(null, null, "Root") {
            @Override
            List<DebugVariableNode> computeChildren() {
                return getVisibleVariables(frameIndex).stream().
                        map(variable -> new DebugVariableNode(null, getStackFrame(frameIndex).getValue(variable), variable.name())).
                        collect(Collectors.toList());
            }
        };
    }

    /**
     * Example: for "a.b" the local a is found first, then a's child named b, giving a node named
     * "a.b" with b's value. If any piece is not found, the result is a placeholder with no value,
     * named after the whole statement. An empty statement, or one of only dots, makes the first
     * nextToken throw NoSuchElementException.
     */
    public DebugVariableNode createNodeForStatement(String statement, int frameIndex, DebugVariableNode parentNode){
        StringTokenizer strtok = new StringTokenizer(statement, ".", false);
        PathSegment foundLastSegment = new LocalVariableSegment(strtok.nextToken(), parentNode, frameIndex);

        try {

            foundLastSegment.findNodeForToken();
            if (foundLastSegment.getFoundNode() == null) {
                // cannot find symbol
                return new DebugVariableNode(parentNode, null, statement);
            }

        } catch (IllegalStateException e) {
            throw wrapIllegalState(e);
        }

        while (strtok.hasMoreTokens()) {
            String fieldName = strtok.nextToken();

            try {
                // Tokens ending in ')' are skipped, so a call adds nothing and the next name is
                // looked up on the node found before it: "a.size().x" resolves like "a.x".
                if(fieldName.endsWith(")")) {
                    // method call expression
                    continue;
                }
            }catch(IllegalStateException e){
                throw wrapIllegalState(e);
            }


            // Each built node gets the caller's parentNode, not the previous segment's node;
            // segments are linked only through parentSegment.
            PathSegment currentSegment = new FieldSegment(fieldName, parentNode, foundLastSegment);
            foundLastSegment = currentSegment;

            try {

                foundLastSegment.findNodeForToken();
                if (foundLastSegment.getFoundNode() == null) {
                    // cannot find symbol
                    return new DebugVariableNode(parentNode, null, statement);
                }
            } catch (IllegalStateException e) {
                throw wrapIllegalState(e);
            }
        }


        return foundLastSegment.getFoundNode();
    }
    //endregion

    //region user interaction related stuff
    public void handleResumeVM(boolean wasStepping){
        VirtualMachine vm = context.getProcessManager().getVmToDebug(vmId).getDelegate();
        // After a step, step requests are disabled rather than deleted, so a pending step does not
        // stop the VM again once resumed.
        if(wasStepping){
            vm.eventRequestManager().stepRequests().forEach(StepRequest::disable);
        }
        vm.resume();
    }

    public void stepOver(){
        VirtualMachine vm = context.getProcessManager().getVmToDebug(vmId).getDelegate();
        EventRequestManager eventRequestManager = vm.eventRequestManager();
        // JDI allows only one pending step request per thread and throws DuplicateRequestException
        // on a second, so old requests are deleted first.
        eventRequestManager.deleteEventRequests(vm.eventRequestManager().stepRequests());

        // Line-granular step over: it stops at the next line of this method or its caller without
        // entering called methods. It takes effect only once the VM is resumed.
        final StepRequest request = eventRequestManager.createStepRequest(event.thread(), StepRequest.STEP_LINE,
                StepRequest.STEP_OVER);
        request.addCountFilter(1); // next step only
        request.enable();
    }

    public void focusLocationInSourceCode(){
        NodeResolver nodeResolver = context.getExternalAccessManager().getNodeResolver();
        // Matches Java source holders whose source declares className. It is applied over the
        // whole node tree below, and each match is made current in turn, so with several matches
        // the last in tree order stays current.
        Predicate<IDENode> predicate = node -> {
            try {

                if(!(node instanceof JavaSourceCodeHolder)) return false;
                if (!isSourceDeclaringClass(((JavaSourceCodeHolder)node).getSourceCode(nodeResolver).stringValue(), className)) // this is not the node to focus
                    return false;

            }catch (IllegalStateException e) {
                throw wrapIllegalState(e);
            }

            // the node containing {@code className} has been found

            try {
                return true;
            }catch (IllegalStateException e){
                throw wrapIllegalState(e);
            }
        };

        // three step process to get to the desired source code tab
        // 1. focus the node containing the source code
        // 2. focus the detail panel containing the source code tab
        // 3. focus the source code tab itself
        IteratorUtil.buildStream(IDENode.<IDENode>getTreeIterator(context.getIDEPanel().propRootNode().get().getRootNode())).
                filter(predicate).
                forEach(node -> context.getIDEPanel().propCurrentNode().set(node));

        // Only the first detail-panel perspective is searched. In each of its panels,
        // focusSourceCodeIfAvailable is tried on the source tabs until one returns true; that
        // panel is made current, its child-node tab index is reset to 0, and the tab is selected.
        // If several panels match, the last one stays current.
        Optional<IDEPerspective> detailPerspective = IteratorUtil.buildStream(context.getIDEPanel().getPerspectiveIterator()).
                filter(p -> p instanceof IDEDetailPanelPerspective).findFirst();

        if(detailPerspective.isPresent()){
            IDEDetailPanelPerspective perspective = (IDEDetailPanelPerspective)detailPerspective.get();
            for(int i = 0; i < perspective.getTabCount(); i ++){
                IDEDetailPanel panel = (IDEDetailPanel) perspective.getTabAt(i);
                Optional<IDEDetailPanelTab> tab = panel.getCurrentTabs().stream().
                        filter(t -> t instanceof SourceCodeTab).
                        filter(t -> ((SourceCodeTab)t).focusSourceCodeIfAvailable(className, lineNumber)).findFirst();

                try {
                    if (tab.isPresent()) {
                        perspective.setCurrentTab(panel);
                        panel.setCurrentChildNodesTabIndex(0);

                        panel.setCurrentTab(tab.get());
                    }
                }catch (IllegalStateException e){
                    throw wrapIllegalState(e);
                }
            }
        }
    }
    //endregion

    public String getFullClassName() {
        return className;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    /**
     * Frame 0 is the top of the stack. A thread that is not suspended surfaces as
     * IllegalStateException; an out-of-range index makes JDI throw IndexOutOfBoundsException,
     * which is not caught here.
     */
    private StackFrame getStackFrame(int frameNumber){
        try {
            return event.thread().frame(frameNumber);
        } catch (IncompatibleThreadStateException e) {
            throw new IllegalStateException("snh: frame not found");
        }
    }

    /**
     * Code compiled without local-variable debug info throws AbsentInformationException. Treating
     * that as no variables lets root nodes and lookups go on, with nothing found.
     */
    private List<LocalVariable> getVisibleVariables(int frameIndex){
        try {
            return getStackFrame(frameIndex).visibleVariables();
        } catch (AbsentInformationException e) {
            return Collections.emptyList();
        }
    }

    /**
     * Matches by text alone: the source must begin exactly with "package p;" for the name's
     * package part, and the text before the first '{' must hold "class Simple" as whole words.
     * Example: for "a.b.Foo", "package a.b;\npublic class Foo {" matches, while "class FooBar"
     * fails the word boundary. Names without a dot, or a source starting with a comment or blank
     * line, never match.
     */
    private boolean isSourceDeclaringClass(String source, @Nullable String className){
        try {
            if(className == null) return false;
        }catch (IllegalStateException e){
            throw wrapIllegalState(e);
        }

        int lastDotIndex = className.lastIndexOf('.');

        try {
            if (lastDotIndex == -1) return false;
        }catch (IllegalStateException e){
            throw wrapIllegalState(e);
        }

        if (source.startsWith("package " + className.substring(0, lastDotIndex) + ";")) {
            // we are in the same package

            String classDeclaration = "class " + className.substring(lastDotIndex + 1);
            int classStartIndex = source.indexOf("{");
            // If the source has no "{", it declares no class and does not match.
            if (classStartIndex >= 0 && Pattern.compile("\\b" + Pattern.quote(classDeclaration) + "\\b")
                    .matcher(source.substring(0, classStartIndex)).find()) {
                // this is the correct class containing the break point
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the exception unchanged, so each catch that uses it rethrows the same instance.
     */
    private static IllegalStateException wrapIllegalState(IllegalStateException e) {
        return e;
    }

    /**
     * One dot-separated piece of an expression. token is the name up to the first '[' and is used
     * for lookup; bracketIndex marks an index suffix. foundNode stays null until findNodeForToken
     * finds a match, and callers read null as an unknown symbol.
     */
    private abstract static class PathSegment{
        private final String name;
        private final String token;
        private final int bracketIndex;
        private final DebugVariableNode parentNode;

        private DebugVariableNode foundNode;

        private PathSegment(String name, DebugVariableNode parentNode) {
            this.name = name;
            this.bracketIndex = name.indexOf('[');
            this.token = name.substring(0, bracketIndex > -1 ? bracketIndex : name.length());
            this.parentNode = parentNode;
        }

        public DebugVariableNode getFoundNode() {
            return foundNode;
        }

        /**
         * Runs only after a name lookup has set foundNode. It replaces the found node with its
         * child at the bracketed index, named as the found node's name followed by the child's own
         * name.
         */
        void resolveIndex() {
            if (bracketIndex > -1) {
                try {
                    // Resolves only the first bracket, so "m[1][2]" uses index 1. An index out of
                    // range or a missing "]" leaves no node found.
                    int index = Integer.parseInt(name.substring(bracketIndex + 1, name.indexOf(']', bracketIndex)));

                    DebugVariableNode indexedNode = foundNode.getChildren().get(index);
                    setFoundNode(new DebugVariableNode(parentNode, indexedNode.getValue(), foundNode.getName() + indexedNode.getName()));
                } catch (NumberFormatException | IndexOutOfBoundsException e) {
                    // intended index is not an integer literal or not a valid index
                    setFoundNode(null);
                }
            }
        }

        String getToken() {
            return token;
        }

        void setFoundNode(DebugVariableNode foundNode) {
            this.foundNode = foundNode;
        }

        DebugVariableNode getParentNode() {
            return parentNode;
        }

        abstract void findNodeForToken();
    }

    private class LocalVariableSegment extends PathSegment{

        private final int frameIndex;

        private LocalVariableSegment(String name, DebugVariableNode parentNode, int frameIndex) {
            super(name, parentNode);
            this.frameIndex = frameIndex;
        }

        @Override
        public void findNodeForToken() {
            // The first visible variable with the token's name wins. If none matches, foundNode
            // stays null.
            Optional<LocalVariable> children = getVisibleVariables(frameIndex).stream().
                    filter(v -> v.name().equals(getToken())).findFirst();

            // the last variable to be explored
            if (children.isPresent()) {
                LocalVariable lastLocalVariableFound = children.get();
                Value lastValueFound = getStackFrame(frameIndex).getValue(lastLocalVariableFound);
                String lastNameFound = lastLocalVariableFound.name();

                setFoundNode(new DebugVariableNode(getParentNode(), lastValueFound, lastNameFound));
                resolveIndex();
            }
        }
    }

    private class FieldSegment extends PathSegment{
        private final PathSegment parentSegment;

        private FieldSegment(String name, DebugVariableNode parentNode, PathSegment parentSegment) {
            super(name, parentNode);
            this.parentSegment = parentSegment;
        }

        @Override
        void findNodeForToken() {
            // Needs parentSegment to hold a found node; createNodeForStatement builds a
            // FieldSegment only after the previous segment succeeded. The first child with the
            // token's name wins, and none leaves foundNode null.
            Optional<DebugVariableNode> foundChild = parentSegment.getFoundNode().getChildren().stream().
                    filter(child -> child.getName().equals(getToken())).findFirst();

            if (foundChild.isPresent()) {
                setFoundNode(new DebugVariableNode(getParentNode(),
                        foundChild.get().getValue(),
                        parentSegment.getFoundNode().getName() + "." + foundChild.get().getName()));
                resolveIndex();
            }
        }
    }
}
