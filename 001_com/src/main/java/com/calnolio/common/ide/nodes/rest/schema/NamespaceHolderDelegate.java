/*
 * Keeps the URI path segments of the resources in one namespace, keyed by each resource's
 * DashboardDataKey, together with a counter used to number generated segments. New segments come
 * from advancing the counter and encoding it until the result is not held by any key, so generated
 * segments never collide with ones already in the map. fillPropertyMap writes the map and the
 * counter into a node's property map, and the import constructor reads them back; on export each
 * key is turned into a small data map holding the module and node UUIDs. Removal, undo of a
 * creation and version checks all work on the same map.
 */
package com.calnolio.common.ide.nodes.rest.schema;

import com.calnolio.base.collection.map.ILinkedMap;
import com.calnolio.base.collection.map.ILinkedMapBuilder;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.base.collection.map.WMap;
import com.calnolio.base.collection.set.ISet;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.io.IDEVersion;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.rest.IDEResourceDefinition;
import com.calnolio.common.ide.nodes.rest.resources.RQLObjectNode;
import com.calnolio.common.ide.validation.ValidationResult;

import java.util.Iterator;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.i18n.UIText;
import ln.base_data.num.Int64;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.base_data.text.URIPathSegment;
import ln.base_encode.DecodingException;
import ln.base_encode.HexEncodings;

import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.dashboard.data.SingleDimensionDashboardDataKey;

import org.jetbrains.annotations.NotNull;

public class NamespaceHolderDelegate {

    /**
     * Property name used both by fillPropertyMap and by the import constructor, so the two must
     * stay identical.
     */
    public static final String PROPERTY_CURRENT_PATH_SEGMENT_NUMBER = "propertyCurrentPathSegmentNumber";

    public static final String PROPERTY_URI_PATH_SEGMENT_MAP = "propertyURIPathSegmentMap";

    /**
     * Entry names inside each exported key map; toKeyDataMap writes them and the import
     * constructor reads them to rebuild a SingleDimensionDashboardDataKey.
     */
    public static final Text NODE_KEY = Text.valueOf("nodeID");

    public static final Text MODULE_KEY = Text.valueOf("moduleID");

    /**
     * setURIPathSegment and createPathSegment only add a segment that no key holds yet.
     */
    private final WMap<DashboardDataKey, URIPathSegment> uriPathSegmentMap = WMap.of();

    /**
     * Holds the last number handed out by createPathSegment; it stays NIL until an import sets it
     * or the first segment is generated.
     */
    private Int64 currentPathSegmentNumber = Int64.NIL;

    static {
        // Runs once when the class is loaded, so the namespace-holder property operation is known
        // to the edit controller before any holder is edited.
        IDENodeEditController.registerPropertyChangeOperation(new NamespaceHolderNodeOperation());
    }

    public NamespaceHolderDelegate() {
        super();
    }

    /**
     * Both property entries must be present, because the map is iterated and the counter is cast
     * without null checks.
     */
    public NamespaceHolderDelegate(ImportHandler importHandler, Map<String, Data> importedProperties) {

        final ReadableDataMap<?, ?> map = (ReadableDataMap<?, ?>) importedProperties.get(PROPERTY_URI_PATH_SEGMENT_MAP);

        final Iterator<?> iterator = map.iterator();
        while (iterator.hasNext()) {
            final RMap.Entry<?, ?> entry = (RMap.Entry<?, ?>) iterator.next();
            final ReadableDataMap<Text, Data> keyMap = (ReadableDataMap<Text, Data>) entry.key();

            final SingleDimensionDashboardDataKey key = new SingleDimensionDashboardDataKey(
                    (UUID) keyMap.get(MODULE_KEY), (UUID) keyMap.get(NODE_KEY));
            final URIPathSegment value = (URIPathSegment) entry.value();

            // When the import resolves the node behind this key, the entry moves to the node's
            // current key if that key differs from the imported one, keeping the same segment.
            importHandler.addReferenceSetter(key, new ImportHandler.ReferenceSetter() {
                @Override
                public void setReference(IDENode node) {
                    final DashboardDataKey nodeKey = node.createDashboardDataKey();
                    if (!nodeKey.equals(key)) {
                        uriPathSegmentMap.extract(key);
                        uriPathSegmentMap.force(nodeKey, value);
                    }
                }
            });
            // The entry is stored under the imported key at once, so lookups work before the
            // reference setters run.
            uriPathSegmentMap.force(key, value);
        }

        // The counter is restored as well, so segments generated after the import continue from
        // the exported number instead of reusing it.
        currentPathSegmentNumber = (Int64) importedProperties.get(PROPERTY_CURRENT_PATH_SEGMENT_NUMBER);
    }

    /**
     * Returns the live map rather than a copy, so writes through it skip the uniqueness check of
     * setURIPathSegment.
     */
    public WMap<DashboardDataKey, URIPathSegment> getUriPathSegmentMap() {
        return uriPathSegmentMap;
    }

    /**
     * Object nodes carry their own segment and the schema node has none; every other resource is
     * looked up in the map, which may generate and store a new segment as a side effect.
     */
    public URIPathSegment getURIPathSegment(IDEResourceDefinition resource) {
        if (resource instanceof RQLObjectNode) {
            return ((RQLObjectNode) resource).getURIPathSegment();
        }
        if (resource instanceof RQLSchemaNode) {
            return URIPathSegment.NIL;
        }
        return getOrCreateNewUriPathSegment(resource.createDashboardDataKey());
    }

    /**
     * Compares against the values of every key, so a segment counts as used no matter which
     * resource holds it.
     */
    public boolean isURIPathSegmentUsed(URIPathSegment segment) {
        return ISet.ofAll(uriPathSegmentMap.values()).contains(segment);
    }

    public boolean setURIPathSegment(@NotNull IDEResourceDefinition node, URIPathSegment segment) {
        return setURIPathSegment(node.createDashboardDataKey(), segment);
    }

    public boolean setURIPathSegment(DashboardDataKey key, URIPathSegment segment) {
        // Returns false if any key already holds the segment, including the same key, so setting a
        // resource's current segment again also reports false.
        if (!ISet.ofAll(uriPathSegmentMap.values()).contains(segment)) {
            uriPathSegmentMap.force(key, segment);
            return true;
        }
        return false;
    }

    public URIPathSegment getOrCreateNewUriPathSegment(DashboardDataKey key) {
        URIPathSegment uriPathSegment = uriPathSegmentMap.getOrNull(key);
        // A missing entry and a NIL entry are treated alike; both lead to createPathSegment, which
        // stores the result and advances the counter.
        if (uriPathSegment == null || uriPathSegment.isNIL()) {
            uriPathSegment = createPathSegment(key);
        }
        return uriPathSegment;
    }

    /**
     * Removes the key and steps the counter back by one, pairing with a single creation that
     * advanced it by one.
     */
    public void completeUndoNewURIPathSegmentCreation(DashboardDataKey dashboardDataKey) {
        uriPathSegmentMap.extract(dashboardDataKey);
        currentPathSegmentNumber = (Int64) currentPathSegmentNumber.add(Int64.valueOf(-1L));
    }

    public void fillPropertyMap(Map<String, Data> propertyMap) {
        propertyMap.put(PROPERTY_CURRENT_PATH_SEGMENT_NUMBER, currentPathSegmentNumber);

        // Keys are converted into moduleID/nodeID data maps so they can be stored as data; the
        // linked map keeps the iteration order of the segment map.
        propertyMap.put(PROPERTY_URI_PATH_SEGMENT_MAP,
                ReadableDataMap.valueOf(ILinkedMap.ofAll(uriPathSegmentMap.map(
                        entry -> RMap.Entry.of(toKeyDataMap(entry.key()), entry.value())))));
    }

    /**
     * Encodes the number with HexEncodings.encodeCesar; createPathSegment feeds it each counter
     * value it tries.
     */
    public static URIPathSegment convertToURIPathSegment(Int64 uriPathSegmentNumber) {
        return URIPathSegment.valueOf(HexEncodings.encodeCesar(uriPathSegmentNumber.longValue()));
    }

    public void validate(ValidationResult validationResult, IDEVersion version) {

        // Only target versions up to V107 are checked: each stored segment must decode with
        // decodeCesar, and every segment that fails adds its own invalid-version message.
        if (version.compareTo(IDEVersion.V107) <= 0) {
            for (URIPathSegment segment : uriPathSegmentMap.values()) {
                try {
                    HexEncodings.decodeCesar(segment.stringValue());
                } catch (DecodingException e) {
                    validationResult.invalidVersion(
                            UIText.textDE("Das Segment '%1' kann in der Zielversion nicht verwendet werden!").param("%1", segment).build());
                }
            }
        }

    }

    public boolean containsResourceDefinition(DashboardDataKey key) {
        return uriPathSegmentMap.containsKey(key);
    }

    /**
     * Generates and stores a fresh segment for the key; if the key already had one, it is
     * overwritten.
     */
    public void addResourceDefinition(DashboardDataKey key) {
        createPathSegment(key);
    }

    /**
     * Unlike completeUndoNewURIPathSegmentCreation, this leaves the counter untouched, so removed
     * numbers are not handed out again.
     */
    public URIPathSegment removeResourceDefinition(DashboardDataKey key) {
        if (!uriPathSegmentMap.containsKey(key)) {
            throw new IllegalStateException(
                    "Resource " + key + " cannot be removed because it had no path segment!");
        }
        return uriPathSegmentMap.absentReturningValue(key);
    }

    private URIPathSegment createPathSegment(DashboardDataKey key) {

        URIPathSegment foundSegment = URIPathSegment.NIL;

        // The set of used segments is taken once before the loop; each iteration only stores when
        // a candidate is not in it, so one pass stores at most one entry.
        ISet<URIPathSegment> set = ISet.ofAll(uriPathSegmentMap.values());

        boolean found = false;
        while (!found) {

            // For example, if the counter is 4 and the segment for 5 is already held, the loop
            // tries 5, skips it, then stores the segment for 6 and leaves the counter at 6.
            currentPathSegmentNumber = Int64.valueOf(currentPathSegmentNumber.longValue() + 1L);

            foundSegment = convertToURIPathSegment(currentPathSegmentNumber);
            if (!set.contains(foundSegment)) {
                found = true;
                uriPathSegmentMap.force(key, foundSegment);
            }
        }
        return foundSegment;
    }

    private static ReadableDataMap<Text, Data> toKeyDataMap(DashboardDataKey key) {

        // The module UUID and node UUID are written under MODULE_KEY and NODE_KEY, the same names
        // the import constructor reads.
        ILinkedMapBuilder<Text, Data> builder = (ILinkedMapBuilder<Text, Data>) ((ILinkedMapBuilder<Text, Data>) ILinkedMapBuilder.<Text, Data>of()
                .inject(MODULE_KEY, key.getModuleUUID()))
                .inject(NODE_KEY, key.getNodeUUID());

        return ReadableDataMap.valueOf(builder.build());
    }

    /**
     * Exposes the holder node as a read-only property whose value is the target itself.
     */
    private static class NamespaceHolderNodeOperation
            extends AbstractPropertyChangeOperation<NamespaceHolder, IDENode> {

        @Override
        protected boolean doSetValue(IDEContext context, NamespaceHolder target, IDENode value,
                                     IDENode oldValue) {
            // Any attempt to set this property fails, because the property is read-only and its
            // value is the holder itself.
            throw new IllegalStateException("snh - namespace holder can not be changed!");
        }

        @Override
        public String getPropertyName() {
            return "propertyNamespaceHolderNode";
        }

        @Override
        public IDENode getValue(IDEContext context, NamespaceHolder target) {
            return target;
        }

        @Override
        public boolean isReadOnlyProperty() {
            return true;
        }
    }
}
