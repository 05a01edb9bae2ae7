/*
 * Serializable record of an imported project: the repository OID, the module root UUID, the
 * project name and the revision it was imported at. As a ComplexProperty it is persisted as
 * itself, and its object creator hands the stored instance straight back. Equality and hashing use
 * only the module root and the import revision, so two imports of the same module at the same
 * revision compare equal even when the repository or the name differ.
 */
package com.calnolio.common.ide;

import com.calnolio.common.ide.action.ComplexProperty;

import java.io.Serializable;

import ln.base_data.num.Int32;
import ln.base_data.num.Int64;
import ln.base_data.other.UUID;
import ln.base_data.text.Name;

import org.jetbrains.annotations.NotNull;

/**
 * Container class for holding project import data.
 */
public class ProjectImportContainer implements Serializable, ComplexProperty< ProjectImportContainer > {
    private Int64 repositoryOID;
    private UUID moduleRootID;
    private Name projectName;
    private Int32 importRevisionID;

    public ProjectImportContainer(Int64 repositoryOID, UUID moduleRootID, Name moduleName, Int32 importRevisionID) {
        this.repositoryOID = repositoryOID;
        this.moduleRootID = moduleRootID;
        // The moduleName argument is stored as the project name.
        this.projectName = moduleName;
        this.importRevisionID = importRevisionID;
    }

    @Override
    public @NotNull ObjectCreator<ProjectImportContainer> getObjectCreator() {
        // Ignores the context and the node and returns the persisted value itself, so restoring
        // yields the same object.
        return (context, node, persistentRepresentation) -> persistentRepresentation;
    }

    @Override
    public ProjectImportContainer getPersistentRepresentation() {
        return this;
    }

    public Int64 getRepositoryOID() {
        return this.repositoryOID;
    }

    public UUID getModuleRootID() {
        return this.moduleRootID;
    }

    public Name getProjectName() {
        return this.projectName;
    }

    public boolean setImportRevisionID(Int32 revisionID) {
        Int32 old = this.importRevisionID;
        this.importRevisionID = revisionID;

        // Reports whether the revision actually changed: going from 5 to 6 returns true, while
        // setting 5 again returns false.
        return !old.equals(this.importRevisionID);
    }

    public Int32 getImportRevisionID() {
        return this.importRevisionID;
    }

    @Override
    public void kill(IDEContext context) { /* empty */ }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ProjectImportContainer that = (ProjectImportContainer) o;

        if (!importRevisionID.equals(that.importRevisionID)) return false;
        return moduleRootID.equals(that.moduleRootID);

    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals compares, which keeps the hash consistent with
        // equality.
        int result = moduleRootID.hashCode();
        result = 31 * result + importRevisionID.hashCode();
        return result;
    }
}
