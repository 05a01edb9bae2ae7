/*
 * Serializable outcome of a commit, built through constructors that each fix one case: success
 * with a revision and optional project and workspace OIDs, a plain failure, conflicts given as
 * chip containers or as resolution points keyed by UUID, or an error message and code. Fields that
 * the chosen case does not use hold NIL, EMPTY or empty collections instead of null.
 */
package com.calnolio.common.ide.io;

import com.calnolio.common.ide.ChipContainer;
import com.calnolio.common.ide.RevisionID;
import com.calnolio.common.ide.conflicts.ResolutionPoint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.num.Int64;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

public class IDECommitResult implements Serializable {
    private final boolean successful;
    private final RevisionID commitRevision;
    private final Data errorMessage;
    private final ErrorCode errorCode;
    private final List<ChipContainer> conflictingChips;
    private final Map<UUID, Collection<ResolutionPoint>> resolutionPoints;
    private final Int64 projectOID;
    private final Int64 workspaceOID;

    /**
     * NONE is used both for success and for the no-argument failure, so the code alone does not
     * tell success from failure. Use wasSuccessful for that.
     */
    public enum ErrorCode {
        NONE,
        ERROR,
        UNSUPPORTED_TARGET_VERSION,
        WRONG_REVISION,
        UNNECESSARY_UPDATE,
        CONFLICTS
    }

    public IDECommitResult(RevisionID commitRevision) {
        // Both OIDs default to Int64.NIL when only the revision is known.
        this(commitRevision, Int64.NIL, Int64.NIL);
    }

    public IDECommitResult(RevisionID commitRevision, Int64 projectOID, Int64 workspaceOID) {
        this.projectOID = projectOID;
        this.workspaceOID = workspaceOID;
        this.successful = true;
        this.commitRevision = commitRevision;
        this.errorMessage = Text.NIL;
        this.errorCode = ErrorCode.NONE;
        this.conflictingChips = Collections.emptyList();
        this.resolutionPoints = Collections.emptyMap();
    }

    /**
     * A failure with no message, no conflicts and error code NONE.
     */
    public IDECommitResult() {
        this.successful = false;
        this.commitRevision = RevisionID.EMPTY;
        this.errorMessage = Text.NIL;
        this.errorCode = ErrorCode.NONE;
        this.projectOID = Int64.NIL;
        this.workspaceOID = Int64.NIL;
        this.conflictingChips = Collections.emptyList();
        this.resolutionPoints = Collections.emptyMap();
    }

    public IDECommitResult(List<ChipContainer> conflictingChips) {
        this.successful = false;
        this.commitRevision = RevisionID.EMPTY;
        this.errorMessage = Text.NIL;
        this.errorCode = ErrorCode.CONFLICTS;
        this.projectOID = Int64.NIL;
        this.workspaceOID = Int64.NIL;
        // Copies the list, so later changes to the caller's list do not affect this result.
        this.conflictingChips = new ArrayList<>(conflictingChips);
        this.resolutionPoints = Collections.emptyMap();
    }

    public IDECommitResult(Map<UUID, Collection<ResolutionPoint>> rps) {
        this.successful = false;
        this.commitRevision = RevisionID.EMPTY;
        this.errorMessage = Text.NIL;
        this.errorCode = ErrorCode.CONFLICTS;
        this.projectOID = Int64.NIL;
        this.workspaceOID = Int64.NIL;
        this.conflictingChips = Collections.emptyList();
        // Copies only the outer map. The collections inside it are shared with the caller.
        this.resolutionPoints = new HashMap<>(rps);
    }

    public IDECommitResult(@NotNull Data errorMessage) {
        this(errorMessage, ErrorCode.ERROR);
    }

    public IDECommitResult(ErrorCode errorCode) {
        this(Text.NIL, errorCode);
    }

    public IDECommitResult(@NotNull Data errorMessage, ErrorCode errorCode) {
        this.successful = false;
        this.commitRevision = RevisionID.EMPTY;
        this.errorMessage = errorMessage;
        this.errorCode = errorCode;
        this.projectOID = Int64.NIL;
        this.workspaceOID = Int64.NIL;
        this.conflictingChips = Collections.emptyList();
        this.resolutionPoints = Collections.emptyMap();
    }

    /**
     * Example: this result has wasSuccessful false, error code UNSUPPORTED_TARGET_VERSION and a
     * NIL message, so hasError returns false.
     */
    public static IDECommitResult unsupportedTargetVersion() {
        return new IDECommitResult(ErrorCode.UNSUPPORTED_TARGET_VERSION);
    }

    public boolean wasSuccessful() {
        return successful;
    }

    /**
     * Looks only at the message, so results built from just an error code report false even though
     * they failed.
     */
    public boolean hasError() {
        return !errorMessage.isNIL();
    }

    public RevisionID getCommitRevision() {
        return commitRevision;
    }

    public List<ChipContainer> getConflictingChips() {
        return conflictingChips;
    }

    @NotNull
    public Data getErrorMessage() {
        return errorMessage;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public Int64 getProjectOID() {
        return projectOID;
    }

    public Int64 getWorkspaceOID() {
        return workspaceOID;
    }

    public Map<UUID, Collection<ResolutionPoint>> getResolutionPoints() {
        return resolutionPoints;
    }
}
