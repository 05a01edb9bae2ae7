/*
 * Tracks the compile state of the activated JavaSourceCodeHolder nodes found under one root node.
 * initiateCompilation compiles their source in one DynamicCompiler run, hands the shared
 * CompilationResult back to each holder and records the class name for each holder UUID.
 * invalidate discards the byte code and marks the project for recompilation. Every state change
 * goes through transitionTo, which can refuse a requested state and drop the result.
 * ProjectClassLoader defines classes from the stored byte code, and the result and UUID map can be
 * saved to and restored from a property map.
 */
package com.calnolio.common.ide.java;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.map.ILinkedMap;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.editor.develop.completion.AutoCompletionSupport;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.java.JavaSourceCodeHolder;
import com.calnolio.common.ide.nodes.structure.IDERootNode;
import com.calnolio.lisa.util.compiler.CompilationResult;
import com.calnolio.lisa.util.compiler.CompilationUnit;
import com.calnolio.lisa.util.compiler.CompilerMessage;
import com.calnolio.lisa.util.compiler.DynamicCompiler;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.other.UUID;
import ln.base_data.text.IdentifierPath;
import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;
import ln.base_log.Logger;
import ln.base_util.classloader.CustomerProgramFileClassLoader;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DynamicIDEJavaEnvironment {

	/**
	 * Key for the UUID-to-class-name map; unlike the compilation result key, it is stored without
	 * keyPrefix.
	 */
	public static final String PROPERTY_CODE_NODE_TO_CLASS_NAME_TRANSLATION = "codeNodeToClassNameTranslation";
	public static final String PROPERTY_COMPILATION_RESULT = "compilationResult";

	private final IDERootNode rootNode;
	/**
	 * Null until a compilation or a non-empty restore, and reset to null when invalidate finds no
	 * activated holders or transitionTo refuses a state.
	 */
	@Nullable
	private CompilationResult compilationResult;
	private CompilationState compilationState;

	private AutoCompletionSupport autoCompletionSupport = new AutoCompletionSupport();

	/**
	 * Maps each holder UUID to its qualified class name; transitionTo only accepts VALID when
	 * every activated holder has an entry, and ProjectClassLoader resolves UUIDs through it.
	 */
	private final Map<UUID, IdentifierPath> identifierPathByUuid = new HashMap<>();

	public DynamicIDEJavaEnvironment(IDERootNode rootNode) {
		this.rootNode = rootNode;
		this.compilationState = CompilationState.VALID;
	}

	/**
	 * The state is not set here and stays null until refreshCompilationState, registered as a
	 * finalizer on the import handler, is run.
	 */
	public DynamicIDEJavaEnvironment(IDERootNode rootNode, ImportHandler importHandler,
									 Map<String, Data> propertyMap, String keyPrefix) {
		this.rootNode = rootNode;
		restoreFromPropertiesMap(propertyMap, keyPrefix);
		importHandler.addFinalizer(this::refreshCompilationState);
	}

	public void initiateCompilation(@NotNull JavaSourceCodeHolder.NotificationHelper helper,
									@NotNull IDEExternalAccessManager externalAccessManager,
									List<File> usedJarFiles, boolean debugDiagnostics) {
		// Passes no logger, so compiler messages reach the holders but are not logged.
		initiateCompilation(null, helper, externalAccessManager, usedJarFiles, debugDiagnostics);
	}

	public void initiateCompilation(@Nullable ProcessLogger logger, @NotNull JavaSourceCodeHolder.NotificationHelper helper,
									@NotNull IDEExternalAccessManager externalAccessManager,
									@NotNull List<File> classesList, boolean checkDeprecations) {
		Set<JavaSourceCodeHolder> initialHolders = this.findActivatedHolders();
		Set<JavaSourceCodeHolder> workingHolders = new HashSet<>(initialHolders);
		if(!workingHolders.isEmpty()) {

			List<CompilationUnit> units = new ArrayList<>();
			for (JavaSourceCodeHolder holder : workingHolders) {
				String className = holder.getQualifiedClassName();
				units.add(new CompilationUnit(className, holder.getSourceCode(externalAccessManager.getNodeResolver()).stringValue()));
				// Recorded before compiling, so the mapping exists even if the compilation reports
				// errors.
				this.identifierPathByUuid.put(holder.getUUID(), (IdentifierPath) IdentifierPath.TYPE.convert(Text.valueOf(className)));
			}

			transitionTo(CompilationState.COMPILING);
			// All units are compiled together in one call against the app module list.
			this.compilationResult = DynamicCompiler.instance().compile(units, checkDeprecations, classesList,
					CompilerInfo.APP_MODULE_INFO_PROVIDER);
			if (logger != null) {
				for (CompilerMessage compilerMessage : this.compilationResult.getCompilerMessageList()) {
					// Each message is logged as an error whose detail has the form 'file name:
					// message'.
					logger.logErrorWithDebugDetails(compilerMessage.getMessage(), UITextBlock.textGlobal("%1: %2")
																							 .param("%1", Text.safeValueOf(compilerMessage.getFileName()))
																							 .param("%2", TextBlock.safeValueOf(compilerMessage.toString()))
																							 .build());
				}
			}
			for (JavaSourceCodeHolder holder : initialHolders) {
				holder.setCompilationResult(helper, externalAccessManager.getNodeResolver(), this.compilationResult);
			}
			// A VALID request can still end as INVALID in transitionTo if an activated holder has
			// no class name entry.
			transitionTo(this.compilationResult.isError() ? CompilationState.ERROR : CompilationState.VALID);
			helper.scheduleValidation(rootNode);
		}
		else {
			// With nothing to compile the state becomes VALID, and any earlier result is kept.
			this.transitionTo(CompilationState.VALID);
		}
	}

	@Nullable
	public CompilationResult getCompilationResult() {
		return compilationResult;
	}

	/**
	 * Returns the class loader for project references.
	 *
	 * @return The class loader.
	 */
	@Deprecated
	public ClassLoader getProjectClassLoader() {
		// Each call returns a new loader whose parent is the CustomerProgramFileClassLoader for
		// this class's own loader.
		return new ProjectClassLoader(CustomerProgramFileClassLoader.getLoader(this.getClass().getClassLoader()));
	}

	public AutoCompletionSupport getAutoCompletionSupport() {
		return autoCompletionSupport;
	}

	public void invalidate() {
		invalidate(null);
	}

	/**
	 * Removes compilation results for a certain sourceCodeHolder.
	 *
	 * @param sourceCodeHolder The sourceCodeHolder.
	 */
	public void invalidate(@Nullable JavaSourceCodeHolder sourceCodeHolder) {
		// Collected before anything is cleared, so the decision below reflects the holders
		// activated at call time.
		final Set<JavaSourceCodeHolder> activatedSourceCodeNodes = findActivatedHolders();

		if(sourceCodeHolder != null) {
			autoCompletionSupport.update(sourceCodeHolder);
		}

		if(compilationResult != null) {
			compilationResult.removeByteCode();
			if(sourceCodeHolder != null) {
				// Only the given holder's messages are removed; with no holder, all messages are
				// kept while the byte code is still dropped.
				compilationResult.getCompilerMessageList().removeAll(sourceCodeHolder.getCompilerMessages());
			}
			// Clearing the map means a later VALID request is turned into INVALID until
			// initiateCompilation fills it again.
			identifierPathByUuid.clear();
		}

		if(activatedSourceCodeNodes.isEmpty()) {
			// With no activated holders VALID is accepted, because the class-map check finds no
			// holder without an entry.
			transitionTo(CompilationState.VALID);
			compilationResult = null;
		}
		else {
			transitionTo(CompilationState.INVALID);
		}
	}

	public void fillPropertiesMap(Map<String, Data> properties, String keyPrefix) {
		if(compilationResult != null) {
			// Example: keyPrefix 'node' writes the result under 'node.compilationResult'.
			compilationResult.fillPropertiesMap(properties, keyPrefix + "." + PROPERTY_COMPILATION_RESULT);
		}
		// byte code translation
		final ILinkedMap<UUID, IdentifierPath> byteCodeTranslationMapCopy = ILinkedMap.ofAll(
				JdkCollectionBridge.asYdkObjectIterable(identifierPathByUuid.entrySet())
								   .map(RMap.Entry::of)
							   );
		properties.put(PROPERTY_CODE_NODE_TO_CLASS_NAME_TRANSLATION,
				ReadableDataMap.valueOf(byteCodeTranslationMapCopy));
	}

	/**
	 * Passes the compilation result to all activated source code holders.
	 *
	 * @param ideContext     The IDE context
	 */
	public void initialize(IDEContext ideContext) {
		// Without a result no holder is touched.
		if(compilationResult != null) {
			Set<JavaSourceCodeHolder> activatedHolders = findActivatedHolders();
			for (JavaSourceCodeHolder activatedHolder : activatedHolders) {
				activatedHolder.setCompilationResult(new JavaSourceCodeHolder.IDEContextNotificationHelper(ideContext),
						ideContext.getExternalAccessManager().getNodeResolver(), compilationResult);
			}
		}
	}

	public CompilationState getState() {
		return compilationState;
	}

	private void restoreFromPropertiesMap(Map<String, Data> propertyMap, String keyPrefix) {
		final CompilationResult result = new CompilationResult(propertyMap,
				keyPrefix + "." + PROPERTY_COMPILATION_RESULT);
		// An empty stored result is ignored, which leaves compilationResult null.
		if(!result.isEmpty()) {
			this.compilationResult = result;
		}
		final ReadableDataMap<UUID, IdentifierPath> codeNodeToClassNameTranslationMap
				= (ReadableDataMap) propertyMap.get(PROPERTY_CODE_NODE_TO_CLASS_NAME_TRANSLATION);
		if(codeNodeToClassNameTranslationMap != null) {
			codeNodeToClassNameTranslationMap.forEach(mapEntry ->
					identifierPathByUuid.put(mapEntry.key(), mapEntry.value()));
		}
	}

	/**
	 * Walks the whole node tree on every call; transitionTo may walk it twice for one state
	 * change.
	 */
	private Set<JavaSourceCodeHolder> findActivatedHolders() {
		Set<JavaSourceCodeHolder> activatedHolders = new HashSet<>();
		Iterator<IDENode> iterator = IDENode.getTreeIterator(rootNode);
		while(iterator.hasNext()) {
			IDENode node = iterator.next();
			if(node instanceof JavaSourceCodeHolder && ((JavaSourceCodeHolder) node).isActivated()) {
				activatedHolders.add((JavaSourceCodeHolder) node);
			}
		}
		return activatedHolders;
	}

	/**
	 * No result gives VALID or INVALID, depending on whether any holder is activated; an erroneous
	 * result gives ERROR; otherwise VALID.
	 */
	private void refreshCompilationState() {
		if(compilationResult == null) {
			if(findActivatedHolders().isEmpty()) {
				transitionTo(CompilationState.VALID);
			}
			else {
				transitionTo(CompilationState.INVALID);
			}
		}
		else if(compilationResult.isError()) {
			transitionTo(CompilationState.ERROR);
		}
		else {
			transitionTo(CompilationState.VALID);
		}
	}

	private void transitionTo(CompilationState state) {
		// Requesting the current state does nothing and skips the checks below, e.g. VALID to
		// VALID never looks at the class name map.
		if(state != compilationState) {
			// Any non-VALID state without activated holders is logged as fatal and forced to
			// INVALID, and the result is dropped.
			if(state != CompilationState.VALID && findActivatedHolders().isEmpty()) {
				Logger.fatal(Text.valueOf("Compilation state was invalid while no source code holders are activated!"));
				this.compilationState = CompilationState.INVALID;
				this.compilationResult = null;
			}
			else if(state == CompilationState.VALID && findActivatedHolders().stream().anyMatch(v -> identifierPathByUuid
					.get(v.getUUID()) == null)) {
				this.compilationState = CompilationState.INVALID;
				this.compilationResult = null;
			}
			else {
				this.compilationState = state;
			}
		}
	}

	/**
	 * Each state carries a UIText description, returned by getDescription.
	 */
	public enum CompilationState {

		VALID(UIText.DE("Das Projekt ist ausführbar.")),
		COMPILING(UIText.DE("Das Projekt wird gerade kompiliert.")),
		INVALID(UIText.DE("Das Projekt muss kompiliert werden.")),
		ERROR(UIText.DE("Das Projekt enthält Fehler."));

		private final UIText uiDescription;

		CompilationState(UIText description) {
			this.uiDescription = description;
		}

		public UIText getDescription() {
			return uiDescription;
		}
	}

	/**
	 * An inner, non-static class that reads the environment's compilationResult and class map at
	 * lookup time, so it sees later compilations and invalidations.
	 */
	public class ProjectClassLoader extends ClassLoader {

		private ProjectClassLoader(ClassLoader parentClassLoader) {
			super(parentClassLoader);
		}

		/**
		 * Returns the class loaded via the classes class loader.
		 *
		 * @param sourceId The UUID of the source node containing the class.
		 *
		 * @return The class loaded via the classes class loader.
		 */
		public Class<?> loadClass(UUID sourceId) throws ClassNotFoundException {
			final IdentifierPath className = identifierPathByUuid.get(sourceId);
			if(className == null) {
				throw new ClassNotFoundException(
						String.format("Node with UUID '%s' not found.", sourceId));
			}
			// Goes through the standard loadClass delegation, so the parent is asked first and
			// findClass below runs only when the parent cannot supply the class.
			return this.loadClass(className.stringValue());
		}

		@Override
		protected Class<?> findClass(String identifierPath) throws ClassNotFoundException {
			if(compilationResult == null) {
				throw new ClassNotFoundException(identifierPath);
			}
			// Byte code is looked up by qualified class name; a missing result or missing bytes
			// both give ClassNotFoundException.
			byte[] classBytes = compilationResult.getClassBytes(identifierPath);
			if(classBytes == null) {
				throw new ClassNotFoundException(identifierPath);
			}
			else {
				return defineClass(identifierPath, classBytes, 0, classBytes.length);
			}
		}

		@Override
		public String toString() {
			return "Classes-ClassLoader @" + hashCode();
		}
	}
}
