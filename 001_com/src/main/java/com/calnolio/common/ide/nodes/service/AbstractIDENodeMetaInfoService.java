package com.calnolio.common.ide.nodes.service;

import com.calnolio.common.ide.io.IDEVersion;
import com.calnolio.common.ide.io.legacy.DefaultIDEProjectLegacyHandler;
import com.calnolio.common.ide.nodes.spi.IDENodeMetaInfoService;

import ln.modeling.node.NodeID;

/**
 * Abstract {@link IDENodeMetaInfoService} implementation that simplifies the legacy handler registration API with basic
 * methods for every available legacy version that can be used in addition to the {@link
 * #registerNodeLegacyHandlers(IDEVersion, DefaultIDEProjectLegacyHandler)} method.
 */
public abstract class AbstractIDENodeMetaInfoService implements IDENodeMetaInfoService {

    /**
     * Final so subclasses override the per-version hooks instead of the dispatch; a version not
     * listed here registers nothing.
     */
    @Override
    public final void registerNodeLegacyHandlers(IDEVersion fileVersion, DefaultIDEProjectLegacyHandler legacyHandler) {
        // Versions are compared by identity, and each version calls only its own hook; earlier
        // versions' hooks are not chained.
        if (fileVersion == IDEVersion.V105) {
            registerV105LegacyHandlers(legacyHandler);
        } else if (fileVersion == IDEVersion.V106) {
            registerV106LegacyHandlers(legacyHandler);
        } else if (fileVersion == IDEVersion.V107) {
            registerV107LegacyHandlers(legacyHandler);
        } else if (fileVersion == IDEVersion.V108) {
            registerV108LegacyHandlers(legacyHandler);
        } else if (fileVersion == IDEVersion.V109) {
            registerV109LegacyHandlers(legacyHandler);
        } else if (fileVersion == IDEVersion.V110) {
            registerV110LegacyHandlers(legacyHandler);
        } else if (fileVersion == IDEVersion.V111) {
            registerV111LegacyHandlers(legacyHandler);
        } else if (fileVersion == IDEVersion.V112) {
            registerV112LegacyHandlers(legacyHandler);
        } else if (fileVersion == IDEVersion.V1801) {
            registerV1801LegacyHandlers(legacyHandler);
        } else if (fileVersion == IDEVersion.V1811) {
            registerV1811LegacyHandlers(legacyHandler);
        } else if (fileVersion == IDEVersion.V1905) {
            registerV1905LegacyHandlers(legacyHandler);
        }
    }

    /** @return the node ID for a given service identifier and local node identifier. */
    static NodeID createNodeId(String serviceIdentifier, int localId) {
        // Package-private so that the XML-based subclass can build allowed-child IDs in the same
        // service namespace.
        return NodeID.valueOf(serviceIdentifier, localId);
    }

    /** Registers the node legacy handlers working on IDE files created with IDE version 1.0.5. By default does nothing. */
    protected void registerV105LegacyHandlers(DefaultIDEProjectLegacyHandler legacyHandler) {
    }

    /** Registers the node legacy handlers working on IDE files created with IDE version 1.0.6. By default does nothing. */
    protected void registerV106LegacyHandlers(DefaultIDEProjectLegacyHandler legacyHandler) {
    }

    /** Registers the node legacy handlers working on IDE files created with IDE version 1.0.7. By default does nothing. */
    protected void registerV107LegacyHandlers(DefaultIDEProjectLegacyHandler legacyHandler) {
    }

    /** Registers the node legacy handlers working on IDE files created with IDE version 1.0.8. By default does nothing. */
    protected void registerV108LegacyHandlers(DefaultIDEProjectLegacyHandler legacyHandler) {
    }

    /** Registers the node legacy handlers working on IDE files created with IDE version 1.0.9. By default does nothing. */
    protected void registerV109LegacyHandlers(DefaultIDEProjectLegacyHandler legacyHandler) {
    }

    /**
     * Registers the node legacy handlers working on IDE files created with IDE version 1.1.0. By default does nothing.
     */
    protected void registerV110LegacyHandlers(DefaultIDEProjectLegacyHandler legacyHandler) {
    }

    /**
     * Registers the node legacy handlers working on IDE files created with IDE version 1.1.1. By default does nothing.
     */
    protected void registerV111LegacyHandlers(DefaultIDEProjectLegacyHandler legacyHandler) {
    }

    /**
     * Registers the node legacy handlers working on IDE files created with IDE version 1.1.2. By default does nothing.
     */
    protected void registerV112LegacyHandlers(DefaultIDEProjectLegacyHandler legacyHandler) {
    }

    /**
     * Registers the node legacy handlers working on IDE files created with IDE version 18.0.1. By default does nothing.
     */
    protected void registerV1801LegacyHandlers(DefaultIDEProjectLegacyHandler legacyHandler) {
    }

    /**
     * Registers the node legacy handlers working on IDE files created with IDE version 18.1.1. By default does nothing.
     */
    protected void registerV1811LegacyHandlers(DefaultIDEProjectLegacyHandler legacyHandler) {
    }

    /**
     * Registers the node legacy handlers working on IDE files created with IDE version 19.0.5. By default does nothing.
     */
    protected void registerV1905LegacyHandlers(DefaultIDEProjectLegacyHandler legacyHandler) {
    }

}
