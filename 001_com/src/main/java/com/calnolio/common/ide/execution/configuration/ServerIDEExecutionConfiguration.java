package com.calnolio.common.ide.execution.configuration;

import com.calnolio.base.collection.map.ILinkedMapBuilder;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.structure.IDERootNode;
import com.calnolio.lisa.panelwidgets.PanelModel;

import java.util.ArrayList;
import java.util.Objects;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_data.uri.FileURI;
import ln.base_locale.BaseLocaleManager;

import org.jetbrains.annotations.NotNull;

/**
 * This class is an implementation of the {@link IDEExecutionConfiguration} interface that can be used to run
 * a server on a custom machine.
 */
public class ServerIDEExecutionConfiguration extends FileBasedIDEExecutionConfiguration {

	private Text vmOptions = Text.NIL;
	private FileURI executionFileUrl = FileURI.NIL;

	/**
	 * Constructor to create a new configuration with the given name
	 *
	 * @param name The name of the configuration
	 */
	public ServerIDEExecutionConfiguration(@NotNull Name name) {
		super(IDEExecutionConfigurationType.SERVER, name);
	}

	/**
	 * Constructor to create a new configuration with the properties from the PanelModel
	 *
	 * @param model The model which contains the configurations properties
	 */
	public ServerIDEExecutionConfiguration(PanelModel model, boolean isPanelModelWritable) {
		super(IDEExecutionConfigurationType.SERVER, model, isPanelModelWritable);
		updateValues(model);
	}

	/**
	 * Constructor to create a new configuration with the provided properties
	 *
	 * @param propertyMap Properties of the configuration
	 */
	public ServerIDEExecutionConfiguration(ReadableDataMap<Text, Data> propertyMap) {
		super(IDEExecutionConfigurationType.SERVER, propertyMap);
		// A value of another type throws ClassCastException. A missing entry keeps the NIL default.
		executionFileUrl= Objects.requireNonNullElse(propertyMap.getIfPresent(Text.valueOf(SERVER_EXECUTION_FILE_URL_PROPERTY)), executionFileUrl);
		vmOptions= Objects.requireNonNullElse(propertyMap.getIfPresent(Text.valueOf(VM_OPTION_PROPERTY)), vmOptions);
	}

	@NotNull
	@Override
	public String getVMOptions() {
		return vmOptions.stringValue();
	}

	@Override
	public IDEExecutionConfiguration createCopy(IDERootNode configurationRootNode, @NotNull NodeResolver resolver,
												PanelModel model, boolean isModelWritable) {
		return new ServerIDEExecutionConfiguration(model, isModelWritable);
	}

	@Override
	public UUID getID() {
		return id;
	}

	@Override
	public IDEExecutionConfigurationType getType() {
		return IDEExecutionConfigurationType.SERVER;
	}


	@Override
	public boolean isValid() {
		// Valid only when a start file is set. The file is not checked to exist.
		return !executionFileUrl.isNIL() && executionFileUrl.toString() != null;
	}

	@NotNull
	@Override
	public Symbol getSymbol() {
		return isValid() ? Symbol.BII_SERVER : Symbol.createCascadingSymbol(Symbol.BII_SERVER, Symbol.SMALL_ERROR_16);
	}

	@Override
	public boolean commitChanges(PanelModel sourceModel, IDEContext context) {
		// Local fields are refreshed only after the base commit succeeds, so a failed commit
		// leaves the old values in place.
		boolean valid = super.commitChanges(sourceModel, context);
		if (valid){
			updateValues(sourceModel);
		}
		return valid;
	}

	@Override
	public ArrayList<String> getExecutablePaths(IDEContext context, UUID runID) {
		ArrayList<String> executableFiles = new ArrayList<>();
		// The path is formatted with the current data format context; the result is the single
		// command passed to ProcessBuilder, with no arguments. The VM options are not part of it.
		executableFiles.add(executionFileUrl.getPath().format(BaseLocaleManager.getDataFormatContext()).toString());
		return executableFiles;
	}

	@Override
	public void updateValues(PanelModel model){
		super.updateValues(model);
		// Casts assume the model holds Text and FileURI values under these keys. A null value here
		// makes getVMOptions or isValid throw later.
		this.vmOptions = (Text) model.getValue(VM_OPTION_PROPERTY);
		this.executionFileUrl = (FileURI) model.getValue(SERVER_EXECUTION_FILE_URL_PROPERTY);
	}

	@Override
	protected void addAdditionalPropertiesToPanel(PanelModel model, NodeResolver resolver) {
		model.set(SERVER_EXECUTION_FILE_URL_PROPERTY, executionFileUrl);
		model.set(VM_OPTION_PROPERTY, vmOptions);
	}

	@Override
	protected void loadAdditionalProperties(ILinkedMapBuilder<Text, Data> propertyMap) {
		propertyMap.inject(Text.valueOf(SERVER_EXECUTION_FILE_URL_PROPERTY), executionFileUrl)
				.inject(Text.valueOf(VM_OPTION_PROPERTY), vmOptions);
	}


}
