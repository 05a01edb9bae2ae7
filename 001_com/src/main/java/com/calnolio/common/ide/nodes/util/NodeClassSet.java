/*
 * Read-only set of IDENode classes whose membership test also accepts subclasses of any stored
 * class. Instances come only from the static factories, which fill the private backing HashSet;
 * after that, each mutating Set method throws UnsupportedOperationException. WILD_CARD stores
 * IDENode itself and so contains every IDENode class, while EMPTY contains none.
 */
package com.calnolio.common.ide.nodes.util;

import com.calnolio.common.ide.IDENode;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

public class NodeClassSet implements Set<Class<? extends IDENode>> {

	public static final NodeClassSet WILD_CARD = of(IDENode.class);
	public static final NodeClassSet EMPTY = new NodeClassSet();
	
	@SafeVarargs
	public static NodeClassSet of(NodeClassSet set, Class<? extends IDENode>... classes) {
		NodeClassSet ncs = NodeClassSet.of(classes);
		ncs.classes.addAll(set.classes);
		
		return ncs;
	}
	
	public static NodeClassSet of(NodeClassSet... sets) {
		NodeClassSet ncs = new NodeClassSet();
		
		for (NodeClassSet set : sets) {
			ncs.classes.addAll(set.classes);
		}
		
		return ncs;
	}
	
	/**
	 * Same union as of(NodeClassSet...), taking a list instead of an array.
	 */
	public static NodeClassSet merge(List<NodeClassSet> sets) {
		NodeClassSet ncs = new NodeClassSet();
		
		for (NodeClassSet set : sets) {
			ncs.classes.addAll(set.classes);
		}
		
		return ncs;
	}
	
	@SafeVarargs
	public static NodeClassSet of(Class<? extends IDENode>... classes) {
		NodeClassSet ncs = new NodeClassSet();
		Collections.addAll(ncs.classes, classes);
		
		return ncs;
	}
	
	private final Set<Class<? extends IDENode>> classes;
	
	private NodeClassSet() {
		this.classes = new HashSet<>();
	}

	@Override
	public int size() {
		return classes.size();
	}

	@Override
	public boolean isEmpty() {
		return classes.isEmpty();
	}

	@Override
	public boolean contains(Object obj) {
		
		// Anything that is not a Class object is rejected before the lookup.
		if (obj.getClass() != Class.class) {
			return false;
		}
		
		try {
			// An exact hit is answered by the hash lookup. Otherwise the scan below accepts obj if
			// it is a subclass of any stored class, so when IDENode.class is stored, every node
			// class matches.
			if (classes.contains(obj)) {
				return true;
			}
		} catch (UnsupportedOperationException e) {
			throw NodeClassSet.passThrough(e);
		}
		
		return stream().anyMatch(cls -> cls.isAssignableFrom((Class<?>) obj));
	}

	@Deprecated
	@Override
	@NotNull
	public Iterator<Class<? extends IDENode>> iterator() {
		// Yields only the stored classes, so it cannot list every class that contains accepts;
		// forEach, toArray and stream behave the same way.
		return classes.iterator();
	}

	@Deprecated
	@Override
	public void forEach(Consumer<? super Class<? extends IDENode>> action) {
		classes.forEach(action);
	}

	@Deprecated
	@Override
	@NotNull
	public Object[] toArray() {
		return classes.toArray();
	}

	@Deprecated
	@Override
	@NotNull
	public <T> T[] toArray(@NotNull T[] array) {
		return classes.toArray(array);
	}

	@Deprecated
	@Override
	public boolean add(Class<? extends IDENode> node) {
		// The set cannot change after construction; a changed set has to be built anew with the
		// factories.
		throw new UnsupportedOperationException("Do not use: add");
	}

	@Deprecated
	@Override
	public boolean remove(Object o) {
		throw new UnsupportedOperationException("Do not use: remove");
	}

	@Override
	public boolean containsAll(@NotNull Collection<?> objs) {
		// Each element must pass the subclass-aware contains, and an empty collection gives true.
		return objs.stream().allMatch(this::contains);
	}

	@Deprecated
	@Override
	public boolean addAll(@NotNull Collection<? extends Class<? extends IDENode>> nodes) {
		throw new UnsupportedOperationException("Do not use: addAll");
	}

	@Deprecated
	@Override
	public boolean retainAll(@NotNull Collection<?> objs) {
		throw new UnsupportedOperationException("Do not use: retainAll");
	}

	@Deprecated
	@Override
	public boolean removeAll(@NotNull Collection<?> objs) {
		throw new UnsupportedOperationException("Do not use: removeAll");
	}

	@Deprecated
	@Override
	public void clear() {
		throw new UnsupportedOperationException("Do not use: clear");
	}
	
	@Override
	public Stream<Class<? extends IDENode>> stream() {
		return classes.stream();
	}

	@Override
	public Stream<Class<? extends IDENode>> parallelStream() {
		return classes.parallelStream();
	}

	private static UnsupportedOperationException passThrough(UnsupportedOperationException e) {
		return e;
	}

}
