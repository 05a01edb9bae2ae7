/*
 * Adapts a NodeResolver to the example builder's ContentProvider for IDE data structure entries.
 * An entry counts as having content when it carries a type builder, and its nested structure is
 * whatever that type builder resolves to through the resolver, if that is an IDEDataStructure.
 */
package com.calnolio.common.ide.nodes.rest.datastructure;

import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.datastructure.IDEDataStructure;
import com.calnolio.common.ide.nodes.rest.type.RepositoryTypeBuilder;
import com.calnolio.lisa.util.rest.DataStructureExampleBuilder;

import calnolio.api.rest.contract.DataStructureEntriesProvider;

import org.jetbrains.annotations.Nullable;

class NodeResolverContentProvider implements DataStructureExampleBuilder.ContentProvider<IDEDataStructureEntry<?>> {

	private final NodeResolver resolver;

	NodeResolverContentProvider(NodeResolver resolver) {
		this.resolver = resolver;
	}

	@Override
	public boolean hasContentType(IDEDataStructureEntry<?> typeHolder) {
		// This only checks that a type builder exists, so it can return true for an entry whose
		// resolved source later turns out not to be a data structure.
		return typeHolder.getTypeBuilder() != null;
	}

	@Override
	public @Nullable DataStructureEntriesProvider getInternalDataStructure(IDEDataStructureEntry<?> typeHolder) {
		RepositoryTypeBuilder typeBuilder = typeHolder.getTypeBuilder();
		
		if(typeBuilder != null) {
			// The resolved source can be any node type; only IDEDataStructure results are passed
			// on, and everything else yields null just like a missing type builder.
			final Object type = typeBuilder.getTypeSource(resolver);
			return (type instanceof IDEDataStructure)?(IDEDataStructure)(type):null;
		} else {
			return null;
		}
	}
}
