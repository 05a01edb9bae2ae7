/*
 * Migrates propertyURIPathSegmentMap of a namespace holder node in two independent steps. The
 * upgrade first replaces each UUID key with a map of module key (the project's root element ID)
 * and node key (that UUID). It then replaces each Int64 value with a URI path segment from
 * NamespaceHolderDelegate.convertToURIPathSegment. Each step runs only when its check on the map's
 * first entry shows it is still due. The downgrade reverses both steps at once, rebuilding UUID
 * keys from the node key and Int64 values by decoding each segment.
 */
package com.calnolio.common.ide.io.legacy.version107;

import com.calnolio.base.collection.map.ILinkedMap;
import com.calnolio.base.collection.map.ILinkedMapBuilder;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.common.ide.io.legacy.IDENodeLegacyHandler;
import com.calnolio.common.ide.io.legacy.IDENodePropertiesContainer;
import com.calnolio.common.ide.io.legacy.IDEProjectContainer;
import com.calnolio.common.ide.nodes.rest.schema.NamespaceHolderDelegate;

import java.util.function.Function;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.num.Int64;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.base_data.text.URIPathSegment;
import ln.base_encode.DecodingException;
import ln.base_encode.HexEncodings;

/**
 * Converts the URI path segment map of a name space holder: node UUID keys are replaced by
 * module/node key maps and Int64 values by URI path segments.
 */
public class NameSpaceHolderLegacyHandler implements IDENodeLegacyHandler {
	@Override
	public void convertToNextVersion(final IDENodePropertiesContainer nodePropertiesContainer,
			final IDEProjectContainer projectNodeContainer) {
		// The project's root element ID serves as the module key for every entry.
		UUID projectUuid = projectNodeContainer.getRootPropertiesContainer().getElementID();
		if(hasUuidNamespaceKeys(nodePropertiesContainer)) {
			ReadableDataMap<ReadableDataMap<Text, Data>, Int64> newPathSegmentMap = updateUuidKey(nodePropertiesContainer, uuid -> {
				return buildNamespaceKey(projectUuid, uuid);
			});
			if(newPathSegmentMap != null) {
				nodePropertiesContainer.putValue("propertyURIPathSegmentMap", newPathSegmentMap);
			}
		}
		// This runs after the key step has written its map back, so it reads entries whose keys
		// are already maps.
		if(hasIntNamespaceValues(nodePropertiesContainer)) {
			ReadableDataMap<ReadableDataMap<Text, Data>, Data> newPathSegmentMap = updateIntValue(nodePropertiesContainer, intValue -> {
				return NamespaceHolderDelegate.convertToURIPathSegment(intValue);
			});
			if(newPathSegmentMap != null) {
				nodePropertiesContainer.putValue("propertyURIPathSegmentMap", newPathSegmentMap);
			}
		}
	}
	
	@Override
	public void convertToPreviousVersion(final IDENodePropertiesContainer nodePropertiesContainer,
			final IDEProjectContainer projectNodeContainer) {
		ReadableDataMap<ReadableDataMap<Text, Data>, URIPathSegment> currentPathSegmentMap = (ReadableDataMap<ReadableDataMap<Text, Data>, URIPathSegment>) nodePropertiesContainer.getValue("propertyURIPathSegmentMap");
		// No state check is made here: every key is cast to a map holding a UUID under NODE_KEY
		// and every value to a URIPathSegment, and the module key is dropped.
		if(currentPathSegmentMap != null) {
			nodePropertiesContainer.putValue("propertyURIPathSegmentMap",
					ReadableDataMap.valueOf(ILinkedMap.ofAll(currentPathSegmentMap.map(e -> {
						ReadableDataMap<Text, Data> namespaceMap = e.key();
						UUID uuid = (UUID) namespaceMap.get(NamespaceHolderDelegate.NODE_KEY);
						// A DecodingException from any segment is rethrown as
						// IllegalArgumentException, which stops the downgrade of the whole map.
						try {
							URIPathSegment uriName = e.value();
							long bytes = HexEncodings.decodeCesar(uriName.stringValue());
							Int64 hashValue = Int64.valueOf(bytes);
							return RMap.Entry.of(uuid, hashValue);
						} catch(DecodingException e1) {
							throw new IllegalArgumentException(e1);
						}
					}))));
		}
	}
	
	/**
	 * Migration needed:<br>
	 * - When the key is a node UUID: Replace it with a map of module key and node key.<br>
	 * - When the value is an Int64: Replace it with a URI path segment.
	 */
	public static boolean needsToBeConverted(IDENodePropertiesContainer nodePropertiesContainer) {
		return hasUuidNamespaceKeys(nodePropertiesContainer) || hasIntNamespaceValues(nodePropertiesContainer);
	}
	
	/**
	 * Builds a two-entry map, MODULE_KEY then NODE_KEY, through the builder's inject calls; the
	 * casts restore the builder type that inject returns.
	 */
	private static ReadableDataMap<Text, Data> buildNamespaceKey(UUID projectId, UUID nodeUuid) {
		return ReadableDataMap.valueOf(((ILinkedMapBuilder<Text, Data>)
				((ILinkedMapBuilder<Text, Data>) ILinkedMapBuilder.<Text, Data> of().inject(NamespaceHolderDelegate.MODULE_KEY, projectId))
						.inject(NamespaceHolderDelegate.NODE_KEY, nodeUuid))
				.build());
	}
	
	private static boolean hasUuidNamespaceKeys(IDENodePropertiesContainer nodePropertiesContainer) {
		ReadableDataMap<Data, Data> currentPathSegmentMap = (ReadableDataMap<Data, Data>) nodePropertiesContainer.getValue("propertyURIPathSegmentMap");
		// An absent or empty map needs no work. Only the first entry is checked, so a map that
		// mixes UUID keys and map keys is judged by its first entry alone.
		if(currentPathSegmentMap == null || currentPathSegmentMap.isEmpty()) return false;
		// If the first entry contains a UUID as key, the migration has not yet been done
		if(!(currentPathSegmentMap.first().key() instanceof UUID)) return false;
		return true;
	}
	
	/**
	 * Rebuilds the map entry by entry into an ILinkedMap, applying the function to each key and
	 * keeping each value unchanged. Returns null when the property is absent.
	 */
	private static ReadableDataMap<ReadableDataMap<Text, Data>, Int64> updateUuidKey(IDENodePropertiesContainer nodePropertiesContainer, Function<UUID, ReadableDataMap<Text, Data>> updateUuidFunction) {
		ReadableDataMap<UUID, Int64> currentPathSegmentMap = (ReadableDataMap<UUID, Int64>) nodePropertiesContainer.getValue("propertyURIPathSegmentMap");
		if(currentPathSegmentMap == null) {
			return null;
		} else {
			return ReadableDataMap.valueOf(ILinkedMap.ofAll(currentPathSegmentMap.map(e -> {
				UUID nameSpaceUUID = e.key();
				ReadableDataMap<Text, Data> newNameSpaceMap = updateUuidFunction.apply(nameSpaceUUID);
				return RMap.Entry.of(newNameSpaceMap, e.value());
			})));
		}
	}
	
	private static boolean hasIntNamespaceValues(IDENodePropertiesContainer nodePropertiesContainer) {
		ReadableDataMap<Data, Data> currentPathSegmentMap = (ReadableDataMap<Data, Data>) nodePropertiesContainer.getValue("propertyURIPathSegmentMap");
		// Uses the same first-entry test as for keys, applied to the value side.
		if(currentPathSegmentMap == null || currentPathSegmentMap.isEmpty()) return false;
		// If the first entry contains anything but an Int64 as value, then the migration has already been done
		if(!(currentPathSegmentMap.first().value() instanceof Int64)) return false;
		return true;
	}
	
	/**
	 * Keeps each key unchanged and maps each value through the function. Every value is cast to
	 * Int64, so all values must still be Int64 at this point.
	 */
	private static ReadableDataMap<ReadableDataMap<Text, Data>, Data> updateIntValue(IDENodePropertiesContainer nodePropertiesContainer, Function<Int64, Data> updateFunction) {
		ReadableDataMap<ReadableDataMap<Text, Data>, Data> currentPathSegmentMap = (ReadableDataMap<ReadableDataMap<Text, Data>, Data>) nodePropertiesContainer.getValue("propertyURIPathSegmentMap");
		if(currentPathSegmentMap == null) {
			return null;
		} else {
			return ReadableDataMap.valueOf(ILinkedMap.ofAll(currentPathSegmentMap.map(e -> {
				ReadableDataMap<Text, Data> key = e.key();
				Int64 intValue = (Int64) e.value();
				Data newValue = updateFunction.apply(intValue);
				return RMap.Entry.of(key, newValue);
			})));
		}
	}
}
