/*
 * Declares the contract for project root nodes: execution configurations, system variable
 * information, a package prefix path and a file-watch key. Its two default methods walk the whole
 * node tree below the root. They collect, as name sets, the system variable types used by field
 * nodes and the system table types used by table nodes.
 */
package com.calnolio.common.ide.nodes.structure;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.set.ISet;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.execution.configuration.IDEExecutionConfiguration;
import com.calnolio.common.ide.externaleditor.FileSyncableIDENode;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.nodes.variables.IDETableNode;
import com.calnolio.common.ide.util.IDEPredicates;

import java.nio.file.Path;
import java.nio.file.WatchKey;
import java.util.function.Supplier;

import ln.base_data.text.Name;
import ln.base_util.IteratorUtil;

import calnolio.api.dashboard.data.TableValueSourceType;
import calnolio.api.dashboard.data.ValueSourceType;
import calnolio.api.dashboard.systemvariable.SystemVariableInformation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base interface for all nodes, managing project data
 */
public interface IDERootNode extends ProjectNode, FileSyncableIDENode
{
	/**
	 * Storage language level entry
	 */
	String STORAGE_LANGUAGE_LEVEL = "storageLanguageLevel";

	/**
	 * @param executionConfiguration the execution configuration, the systemvariables are created for
	 * @param parentInformation the parent systemvariable information providing values not provided by this node.
	 * @return information about the systemvariables of this node
	 */
	SystemVariableInformation getIDESystemVariableInformation(Supplier<IDEExecutionConfiguration> executionConfiguration, SystemVariableInformation parentInformation);

	@NotNull
	ExecutionConfigurationContainer getExecutionConfigurationContainer();

	/**
	 * CheckoutNode builds this from its local package path segments.
	 */
	Path getPackagePrefixPath();

	/**
	 * Null while no watch is registered.
	 */
	@Nullable
	WatchKey getWatchKey();

	void setWatchKey(@Nullable WatchKey watchKey);

	@Override
	TreeValidationState getSubTreeValidationState();

	/**
	 * Each iteration starts a fresh tree walk from this node and keeps only IDEFieldNodes bound to
	 * a system variable. It maps each to its variable type's enum name. Because the result is a
	 * set, two fields on the same variable type give one entry.
	 */
	default ISet<Name> composeSystemVariablesSet()
	{
		return ISet.ofAll(((ObjectIterable<IDEFieldNode>) () -> JdkCollectionBridge.asYdkObjectIterator(
			IteratorUtil.getTypeFilterIterator(IDENode.getTreeIterator(this),
				IDEPredicates.createFilterFunction(IDEFieldNode.class))))
			.filter(node -> node.getSelectedValueSourceType() == ValueSourceType.Systemvariable)
			.map(IDEFieldNode::getSystemVariableType)
			.map(Enum::name)
			.map(Name::valueOf));
	}

	/**
	 * Works the same way for IDETableNodes whose value source is SYSTEM_VARIABLE, collecting the
	 * enum names of their system table types without duplicates.
	 */
	default ISet<Name> composeSystemTablesSet()
	{
		return ISet.ofAll(((ObjectIterable<IDETableNode>) () -> JdkCollectionBridge.asYdkObjectIterator(
			IteratorUtil.getTypeFilterIterator(IDENode.getTreeIterator(this),
				IDEPredicates.createFilterFunction(IDETableNode.class))))
			.filter(node -> node.getTableValueSourceType() == TableValueSourceType.SYSTEM_VARIABLE)
			.map(IDETableNode::getSystemTableType)
			.map(Enum::name)
			.map(Name::valueOf));
	}
}
