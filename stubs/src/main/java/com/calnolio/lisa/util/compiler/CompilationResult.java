package com.calnolio.lisa.util.compiler;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import ln.base_data.Data;
import ln.base_data.text.TextBlock;
import ln.xml.LNElement;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.util.compiler.CompilationResult}.
 * <p>
 * What a run of the {@link DynamicCompiler} produced: the class bytes by binary class name and the compiler
 * messages. It can be stored in a property map or an XML element and read back from them.
 */
public class CompilationResult {
	private static final String CLASS = ".class.";
	private static final String MESSAGES = ".messages";
	private static final String UNITS = ".units";

	private final Map<String, byte[]> classBytes = new ConcurrentHashMap<>();
	private final List<CompilerMessage> messages = new CopyOnWriteArrayList<>();
	private final ReentrantReadWriteLock messageLock = new ReentrantReadWriteLock();
	private final Set<String> unitNames = new LinkedHashSet<>();
	private boolean noCompilerFound;

	CompilationResult(Collection<String> unitNames) {
		this.unitNames.addAll(unitNames);
	}

	static CompilationResult createNoCompilerFound() {
		CompilationResult result = new CompilationResult(List.of());
		result.noCompilerFound = true;
		return result;
	}

	/** Reads a result stored by {@link #fillPropertiesMap(Map, String)} under the key; empty if there is none. */
	@SuppressWarnings("rawtypes")
	public CompilationResult(Map<String, Data> propertyMap, String key) {
		String classPrefix = key + CLASS;
		for (Map.Entry<String, Data> entry : propertyMap.entrySet()) {
			if (entry.getKey().startsWith(classPrefix) && entry.getValue() != null && !entry.getValue().isNIL()) {
				classBytes.put(entry.getKey().substring(classPrefix.length()),
						Base64.getDecoder().decode(entry.getValue().encode()));
			}
		}
		Data<?> units = propertyMap.get(key + UNITS);
		if (units != null && !units.isNIL()) {
			for (String name : units.encode().split("\n")) {
				unitNames.add(name);
			}
		}
		Data<?> storedMessages = propertyMap.get(key + MESSAGES);
		if (storedMessages != null && !storedMessages.isNIL()) {
			for (String line : storedMessages.encode().split("\n")) {
				String[] parts = line.split("\t", 7);
				if (parts.length == 7) {
					messages.add(new CompilerMessage(CompilerMessage.Type.valueOf(parts[0]),
							parts[1].isEmpty() ? null : parts[1], Long.parseLong(parts[2]), Long.parseLong(parts[3]),
							Long.parseLong(parts[4]), Long.parseLong(parts[5]),
							TextBlock.safeValueOf(parts[6].replace("\\n", "\n").replace("\\t", "\t"))));
				}
			}
		}
	}

	/** Reads a result from the element written by {@link #getXMLElement(String)}. */
	public CompilationResult(LNElement element) {
		for (LNElement classElement : element.<LNElement> getChildren("Class")) {
			classBytes.put(classElement.getAttribute("name"), Base64.getDecoder().decode(classElement.getText()));
		}
		for (LNElement unitElement : element.<LNElement> getChildren("Unit")) {
			unitNames.add(unitElement.getAttribute("name"));
		}
		for (LNElement m : element.<LNElement> getChildren("Message")) {
			String file = m.getAttribute("file");
			messages.add(new CompilerMessage(CompilerMessage.Type.valueOf(m.getAttribute("type")), file,
					Long.parseLong(m.getAttribute("start")), Long.parseLong(m.getAttribute("end")),
					Long.parseLong(m.getAttribute("line")), Long.parseLong(m.getAttribute("column")),
					TextBlock.safeValueOf(m.getText())));
		}
	}

	void putClassBytes(String className, byte[] bytes) {
		classBytes.put(className, bytes);
	}

	/** Stores this result in the map under the key. */
	@SuppressWarnings("rawtypes")
	public void fillPropertiesMap(Map<String, Data> propertyMap, String key) {
		classBytes.forEach((name, bytes) -> propertyMap.put(key + CLASS + name,
				TextBlock.valueOf(Base64.getEncoder().encodeToString(bytes))));
		propertyMap.put(key + UNITS, TextBlock.valueOf(String.join("\n", unitNames)));
		StringBuilder text = new StringBuilder();
		for (CompilerMessage m : messages) {
			text.append(m.getType()).append('\t').append(m.getFileName() == null ? "" : m.getFileName()).append('\t')
					.append(m.getStartPosition()).append('\t').append(m.getEndPosition()).append('\t')
					.append(m.getLine()).append('\t').append(m.getColumn()).append('\t')
					.append(String.valueOf(m.getMessage()).replace("\t", "\\t").replace("\n", "\\n")).append('\n');
		}
		propertyMap.put(key + MESSAGES, TextBlock.valueOf(text.toString()));
	}

	/** @return this result as an XML element of the given name */
	public LNElement getXMLElement(String name) {
		LNElement element = new LNElement(name);
		classBytes.forEach((className, bytes) -> {
			LNElement classElement = new LNElement("Class");
			classElement.setAttribute("name", className);
			classElement.setText(Base64.getEncoder().encodeToString(bytes));
			element.addChild(classElement);
		});
		for (String unit : unitNames) {
			LNElement unitElement = new LNElement("Unit");
			unitElement.setAttribute("name", unit);
			element.addChild(unitElement);
		}
		for (CompilerMessage m : messages) {
			LNElement messageElement = new LNElement("Message");
			messageElement.setAttribute("type", m.getType().name());
			if (m.getFileName() != null) {
				messageElement.setAttribute("file", m.getFileName());
			}
			messageElement.setAttribute("start", String.valueOf(m.getStartPosition()));
			messageElement.setAttribute("end", String.valueOf(m.getEndPosition()));
			messageElement.setAttribute("line", String.valueOf(m.getLine()));
			messageElement.setAttribute("column", String.valueOf(m.getColumn()));
			messageElement.setText(String.valueOf(m.getMessage()));
			element.addChild(messageElement);
		}
		return element;
	}

	/** @return the bytes of the class with the binary name, or null */
	public byte[] getClassBytes(String className) {
		return classBytes.get(className);
	}

	/** @return the bytes of the class with the qualified name, or null */
	public byte[] getClassBytes(Data<?> className) {
		return getClassBytes(className.encode());
	}

	/** @return the class names with their bytes */
	public Iterator<Map.Entry<String, byte[]>> getEntryIterator() {
		return classBytes.entrySet().iterator();
	}

	/** @return the messages; a live list, guarded by the read and write locks */
	public List<CompilerMessage> getCompilerMessageList() {
		return messages;
	}

	public ReentrantReadWriteLock.ReadLock getCompilerMessageReadLock() {
		return messageLock.readLock();
	}

	public ReentrantReadWriteLock.WriteLock getCompilerMessageWriteLock() {
		return messageLock.writeLock();
	}

	/** @return true if any message is an error */
	public boolean isError() {
		return noCompilerFound || messages.stream().anyMatch(m -> m.getType() == CompilerMessage.Type.ERROR);
	}

	/** @return true if the result holds neither classes nor messages */
	public boolean isEmpty() {
		return classBytes.isEmpty() && messages.isEmpty();
	}

	/** @return true if the running Java has no compiler, so nothing was compiled */
	public boolean noCompilerFound() {
		return noCompilerFound;
	}

	/** Drops the class bytes, keeping the messages. */
	public void removeByteCode() {
		classBytes.clear();
	}

	/**
	 * Takes over a later result for some of the units: their classes and messages replace the ones this result had
	 * for them. A result updated by itself stays as it is.
	 */
	public void updateBy(CompilationResult other) {
		if (other == this) {
			return;
		}
		messageLock.writeLock().lock();
		try {
			for (String unit : other.unitNames) {
				String path = "/" + unit.replace('.', '/') + ".java";
				messages.removeIf(m -> path.equals(m.getFileName()));
				classBytes.keySet().removeIf(name -> name.equals(unit) || name.startsWith(unit + "$"));
			}
			messages.removeIf(m -> m.getFileName() == null);
			messages.addAll(new ArrayList<>(other.messages));
			classBytes.putAll(other.classBytes);
			unitNames.addAll(other.unitNames);
			noCompilerFound = other.noCompilerFound;
		}
		finally {
			messageLock.writeLock().unlock();
		}
	}
}
