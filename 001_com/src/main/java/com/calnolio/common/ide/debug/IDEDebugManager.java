/*
 * Keeps the IDE's breakpoints as class-and-line code points, an enabled or disabled state per
 * point for each console, and the line each console is stopped on. Each call that changes what an
 * editor shows collects the affected class names and asks every open source code tab for one of
 * those classes to redraw its breakpoints. Saving writes only the code points, as rows of class
 * name and line number, into the user settings, and loading reads such rows back; activation
 * states and active lines are not written.
 */
package com.calnolio.common.ide.debug;

import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDEUserSettings;
import com.calnolio.common.ide.perspective.IDEDetailPanel;
import com.calnolio.common.ide.perspective.IDEDetailPanelPerspective;
import com.calnolio.common.ide.sections.java.SourceCodeTab;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.collection.ReadableRow;
import ln.base_data.num.Int32;
import ln.base_data.other.UUID;
import ln.base_data.text.VarChar;

import org.jetbrains.annotations.Nullable;

public class IDEDebugManager {

    /**
     * Insertion order is kept and duplicates are not rejected: addBreakPoint appends without
     * checking, and removeBreakPoint removes only the first equal entry.
     */
    private final List<CodePoint> breakPointList = new ArrayList<>();
    /**
     * Keyed by CodePoint, so lookups rely on its equals and hashCode. A console with no entry for
     * a point gets null from getActivationState, which is distinct from DISABLED.
     */
    private final Map<CodePoint, Map<UUID, BreakPointActivationState>> activationStates = new HashMap<>();
    /**
     * At most one stopped-at line per console id; setting a new one replaces the old.
     */
    private final Map<UUID, CodePoint> activeLines = new HashMap<>();

    public IDEDebugManager() {
    }

    public void enableBreakpointForConsole(CodePoint codePoint, UUID consoleId, IDEContext context) {
        setActivationState(codePoint, consoleId, BreakPointActivationState.ENABLED);
        updateSourceCodeTabsFor(getClassNames(Collections.singletonList(codePoint)), context);
    }

    public void disableBreakpointForConsole(CodePoint codePoint, UUID consoleId, IDEContext context) {
        setActivationState(codePoint, consoleId, BreakPointActivationState.DISABLED);
        updateSourceCodeTabsFor(getClassNames(Collections.singletonList(codePoint)), context);
    }

    /**
     * Only consoles that already hold an explicit state for a point are changed; points never set
     * for this console keep no entry and still read as null. Only the classes of changed points
     * are refreshed.
     */
    public void setAllBreakpointsActivationStateForConsole(UUID consoleId, IDEContext context, BreakPointActivationState state) {
        List<CodePoint> affected = new ArrayList<>();
        activationStates.entrySet().forEach(entry -> {
            Map<UUID, BreakPointActivationState> consoleStates = entry.getValue();
            if(consoleStates.containsKey(consoleId)){
                consoleStates.put(consoleId, state);
                affected.add(entry.getKey());
            }
        });
        updateSourceCodeTabsFor(getClassNames(affected), context);
    }

    /**
     * The line number is stored as given and returned unchanged by getActiveDebuggedLineNumberFor.
     */
    public void setActiveLine(String sourceCodeClassName, final int zeroFactorLineNumber, UUID consoleId, IDEContext context) {
        activeLines.put(consoleId, new CodePoint(sourceCodeClassName, zeroFactorLineNumber));
        updateSourceCodeTabsFor(Collections.singleton(sourceCodeClassName), context);
    }

    /**
     * @return the active debugged line number for the given console and class or <code>-1</code> if none
     */
    public int getActiveDebuggedLineNumberFor(UUID consoleId, String className) {
        // Example: console stopped at ("a.B", 4): asking for "a.B" gives 4, asking for "a.C" gives
        // -1, as does a console with no active line.
        if(consoleId == null){
            return -1;
        }
        CodePoint activeLine = activeLines.get(consoleId);
        if(activeLine == null){
            return -1;
        }
        String position = activeLine.getClassName();
        return position != null && position.equals(className) ? activeLine.getLineNumber() : -1;
    }

    public void removeActiveLineForConsole(UUID consoleId, IDEContext context) {
        CodePoint removedLine = activeLines.remove(consoleId);
        if(removedLine != null) {
            updateSourceCodeTabsFor(getClassNames(Collections.singleton(removedLine)), context);
        }
    }

    /**
     * Every breakpoint class is refreshed, because any point may have held a state for this
     * console. Per-point maps stay in place even when this leaves them empty.
     */
    public void removeAllBreakPointStatesForConsole(UUID consoleId, IDEContext context){
        activationStates.values().forEach(map -> map.remove(consoleId));
        updateSourceCodeTabsFor(getClassNames(breakPointList), context);
    }

    @Nullable
    public BreakPointActivationState getActivationState(CodePoint codePoint, UUID consoleId) {
        Map<UUID, BreakPointActivationState> consoles = activationStates.get(codePoint);
        if(consoles == null){
            return null;
        } else {
            return consoles.get(consoleId);
        }
    }

    public void addBreakPoint(CodePoint point) {
        breakPointList.add(point);
    }

    /**
     * Drops the point's states for all consoles. No tabs are refreshed here.
     */
    public void removeBreakPoint(CodePoint point) {
        breakPointList.remove(point);
        activationStates.remove(point);
    }

    public void removeAllBreakpointsFor(String sourceCodeClassName) {
        // getBreakpointsForClass returns a new list, so removing from breakPointList while
        // iterating it raises no concurrent modification.
        getBreakpointsForClass(sourceCodeClassName).forEach(this::removeBreakPoint);
    }

    public boolean breakPointExists(CodePoint point) {
        return breakPointList.contains(point);
    }

    public Collection<CodePoint> getBreakpointsForClass(String sourceCodeClassName) {
        return breakPointList.stream().filter(codePoint -> codePoint.getClassName().equals(sourceCodeClassName)).
                collect(Collectors.toList());
    }

    public Set<String> getBreakpointClasses() {
        return breakPointList.stream().map(CodePoint::getClassName).collect(Collectors.toSet());
    }

    public void updateAllSourceCodeTabs(IDEContext context){
        updateSourceCodeTabsFor(getClassNames(breakPointList), context);
    }

    /**
     * The settings' own list is cleared and refilled in place, one row per breakpoint: column 0
     * the class name, column 1 the line number, the layout loadBreakPointsFromMap reads back.
     */
    public void saveBreakPoints(IDEUserSettings settings){
        List<ReadableRow> breakPoints = settings.getBreakPoints();
        breakPoints.clear();
        breakPointList.forEach(codePoint -> {
            breakPoints.add(ReadableRow.valueOf(IList.of(new Data[]{
                    VarChar.valueOf(codePoint.getClassName()),
                    Int32.valueOf(codePoint.getLineNumber())})));
        });
    }

    /**
     * Replaces all breakpoints but leaves activation states untouched. Each row needs a VarChar in
     * column 0 and an Int32 in column 1, or the casts throw ClassCastException.
     */
    public void loadBreakPointsFromMap(List<ReadableRow> points){
        breakPointList.clear();
        points.forEach(point -> breakPointList.add(new CodePoint(((VarChar) point.getColumnData(0)).stringValue(),
                ((Int32) point.getColumnData(1)).intValue())));
    }

    private Set<String> getClassNames(Collection<CodePoint> points){
        Set<String> classNames = new HashSet<>();
        for(CodePoint cp : points) classNames.add(cp.getClassName());
        return classNames;
    }

    /**
     * Every tab of the detail-panel perspective is cast to IDEDetailPanel. Matching source tabs
     * are first collected into a separate list, so updateBreakpoint runs over that list rather
     * than the live stream.
     */
    private void updateSourceCodeTabsFor(Collection<String> sourceCodeClasses, IDEContext context){
        IDEDetailPanelPerspective panel = context.getIDEPanel().getDetailPanelPerspective();

        for (int i = 0; i < panel.getTabCount(); i++) {
            IDEDetailPanel detailPanel = (IDEDetailPanel)panel.getTabAt(i);
            detailPanel.getCurrentTabs().stream().
                    filter(t -> t instanceof SourceCodeTab).
                    filter(t -> sourceCodeClasses.contains(((SourceCodeTab)t).getClassName())).
                    collect(Collectors.toList()).
                    forEach(t -> ((SourceCodeTab) t).updateBreakpoint());
        }
    }

    /**
     * The per-console map is created on first use; the point need not be in breakPointList.
     */
    private void setActivationState(CodePoint codePoint, UUID consoleId, BreakPointActivationState state){
        Map<UUID, BreakPointActivationState> consoles = activationStates.get(codePoint);
        if(consoles == null){
            consoles = new HashMap<>();
            activationStates.put(codePoint, consoles);
        }

        consoles.put(consoleId, state);
    }

    public enum BreakPointActivationState {
        ENABLED,
        DISABLED
    }
}
