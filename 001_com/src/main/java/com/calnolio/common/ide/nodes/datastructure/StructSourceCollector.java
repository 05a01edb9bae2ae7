package com.calnolio.common.ide.nodes.datastructure;

import com.calnolio.base.collection.list.WList;
import com.calnolio.binding.collection.list.W_ObservableList;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.datatype.UserDefinedDataIDENode;
import com.calnolio.common.ide.nodes.java.AutomaticMemberGenerator;
import com.calnolio.common.ide.nodes.java.AutomaticMethodGenerator;
import com.calnolio.common.ide.nodes.java.IDESourceCodeFiller;
import com.calnolio.common.ide.nodes.java.SourceCodeCollector;
import com.calnolio.common.ide.nodes.java.SourceCodeGenerator;
import com.calnolio.common.ide.nodes.rest.datastructure.AbstractReadableStruct;
import com.calnolio.common.ide.nodes.rest.datastructure.IDEDataStructureEntry;
import com.calnolio.common.ide.nodes.rest.datastructure.W_AbstractStruct;
import com.calnolio.common.ide.nodes.rest.type.RepositoryNodeTypeBuilder;
import com.calnolio.common.ide.nodes.rest.type.RepositoryTypeBuilder;
import com.calnolio.common.ide.nodes.rest.type.RepositoryTypeBuilderType;
import com.calnolio.common.ide.util.InternalIDEUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import ln.base_util.Util;
import ln.source.api.DataValueType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class StructSourceCollector extends SourceCodeCollector<IDEDataStructureNode> {
	StructSourceCollector(IDEDataStructureNode classNode) {
		super(classNode);
	}

	@Override
	protected @NotNull String getClassName(boolean isExternalEditor) {
		return classNode.getNodeName().stringValue();
	}

	@Override
	protected @Nullable String getSuperClassName(NodeResolver resolver) {
		return W_AbstractStruct.class.getSimpleName();
	}

	@Override
	protected @NotNull List<String> getAutomaticImports(NodeResolver resolver) {
		List<String> normalizedImports = new ArrayList<>(super.getAutomaticImports(resolver));
		classNode.getDataStructureEntries().stream()
				.filter(entry -> entry.getTypeBuilder() instanceof  RepositoryNodeTypeBuilder)
				.map(entry -> (RepositoryNodeTypeBuilder) entry.getTypeBuilder())
				.map(node -> node.getTypeSource(resolver))
				.filter(node -> node instanceof IDEDataStructureNode
						&& !node.getPackageNode().equals(classNode.getPackageNode()))
				.map(node -> ((IDEDataStructureNode) node).getQualifiedClassName())
				.filter(Objects::nonNull)
				.forEach(normalizedImports::add);
		normalizedImports.add(DataValueType.class.getCanonicalName());
		normalizedImports.add(AbstractReadableStruct.class.getCanonicalName());
		normalizedImports.add(W_AbstractStruct.class.getCanonicalName());

		if (classNode.getDataStructureEntries().stream().anyMatch(IDEDataStructureEntry::isArray)) {
			normalizedImports.add(W_ObservableList.class.getCanonicalName());
			normalizedImports.add(WList.class.getCanonicalName());
		}

		return normalizedImports;
	}

	@Override
	protected List<AutomaticMethodGenerator> getAutomaticConstructors(NodeResolver resolver) {
		return Collections.singletonList(new ConstructorGenerator());
	}

	@Override
	protected List<AutomaticMemberGenerator> getAutomaticMembers(NodeResolver resolver) {
		return Collections.singletonList(new TypeMemberGenerator());
	}

	@Override
	protected List<AutomaticMethodGenerator> getAutomaticMethods(@NotNull NodeResolver resolver) {
		int index = 0;
		List<AutomaticMethodGenerator> methods = new ArrayList<>();
		for (IDEDataStructureEntry entry : classNode.getDataStructureEntries()) {
			RepositoryTypeBuilder builder = entry.getTypeBuilder();
			if (builder != null && InternalIDEUtil.getJavaType(builder.getTypeSource(resolver), entry.isArray()) != null) {
				methods.add(new EntryAccessorGenerator(entry, index++, resolver));
			}
		}
		methods.add(new TypeGetterGenerator());
		return methods;
	}

	@Override
	protected @NotNull List<SourceCodeGenerator> getInnerClassGenerators() {
		return Collections.singletonList(new TypeClassGenerator());
	}

	private class TypeGetterGenerator implements AutomaticMethodGenerator {
		@Override
		public boolean ownsMethod(NodeResolver resolver, String methodName, List<String> parameters, boolean isStatic) {
			return methodName.equals("getType") && parameters.isEmpty();
		}

		@Override
		public void fillSourceCode(IDESourceCodeFiller builder, NodeResolver resolver) {
			if (builder.isForExternalEditor())
				builder.appendLine("// AUTO GENERATED METHOD. DO NOT EDIT OR REMOVE!");
			builder.appendLine("public StructValueType<" + getClassName(false) + "> getType() {");
			builder.incIndent();
			builder.appendLine("return TYPE;");
			builder.decIndent();
			builder.appendLine("}");
		}
	}

	private class TypeMemberGenerator implements AutomaticMemberGenerator {
		@Override
		public boolean ownsMember(String type, String name) {
			return type.equals("StructValueType<" + getClassName(false) + ">") && name.equals("TYPE");
		}

		@Override
		public void fillSourceCode(IDESourceCodeFiller builder, NodeResolver resolver) {
			builder.appendLine("public static StructValueType<" + getClassName(false) + "> TYPE = new Type();");
		}
	}

	private class TypeClassGenerator implements SourceCodeGenerator {
		@Override
		public void fillSourceCode(IDESourceCodeFiller builder, NodeResolver resolver) {
			if (builder.isForExternalEditor())
				builder.appendLine("// AUTO GENERATED CLASS. DO NOT EDIT OR REMOVE!");
			builder.append(getTypeDeclaration());
			builder.appendLine(" {");
			builder.incIndent();
			builder.appendLine("");
			builder.appendLine("private Type() {");
			builder.incIndent();
			builder.append("super(Arrays.asList(");
			List<IDEDataStructureEntry> typedEntries = getTypedEntries(resolver);
			builder.append(typedEntries.stream().map(entry -> "\"" + entry.getIdentifier().stringValue() + "\"")
					.collect(Collectors.joining(", ")));
			builder.appendLine("));");
			builder.decIndent();
			builder.appendLine("}");
			builder.appendLine("");
			builder.appendLine("public boolean isInstance(Object object) {");
			builder.incIndent();
			builder.appendLine("return object instanceof " + getClassName(false) + ";");
			builder.decIndent();
			builder.appendLine("}");
			builder.appendLine("");
			builder.appendLine("public " + getClassName(false) + " newInstance() {");
			builder.incIndent();
			builder.appendLine("return new " + getClassName(false) + "();");
			builder.decIndent();
			builder.appendLine("}");
			builder.appendLine("");
			builder.appendLine("public ValueType<?> getSubType(int index) {");
			builder.incIndent();
			builder.appendLine("switch(index) {");
			builder.incIndent();
			for (int i = 0; i < typedEntries.size(); i++) {
				RepositoryTypeBuilder typeBuilder = typedEntries.get(i).getTypeBuilder();
				Object node = typeBuilder == null ? null : typeBuilder.getTypeSource(resolver);
				String typeString = InternalIDEUtil.getJavaType(node, false) + ".TYPE";
				if (!(node instanceof IDEDataStructureNode)) {
					typeString = "DataValueType.valueOf(" + typeString + ")";
				}
				builder.appendLine("case " + i + " : return " + (typedEntries.get(i).isArray() ? "new ListValueType<>(" + typeString + ")" : typeString) + ";");
			}
			builder.appendLine("default : throw new IndexOutOfBoundsException();");
			builder.decIndent();
			builder.appendLine("}");
			builder.decIndent();
			builder.appendLine("}");
			builder.decIndent();
			builder.appendLine("}");
			builder.appendLine("");
		}

		private String getTypeDeclaration() {
			return "private static class Type extends StructType<" + getClassName(false) + ">";
		}

		private List<IDEDataStructureEntry> getTypedEntries(NodeResolver resolver) {
			List<IDEDataStructureEntry> typed = new ArrayList<>();
			for (IDEDataStructureEntry entry : classNode.getDataStructureEntries()) {
				RepositoryTypeBuilder builder = entry.getTypeBuilder();
				if (builder != null && InternalIDEUtil.getJavaType(builder.getTypeSource(resolver), entry.isArray()) != null) {
					typed.add(entry);
				}
			}
			return typed;
		}
	}

	private class ConstructorGenerator implements AutomaticMethodGenerator{

		@Override
		public void fillSourceCode(IDESourceCodeFiller builder, NodeResolver resolver) {
			if (builder.isForExternalEditor())
				builder.appendLine("// AUTO GENERATED METHOD. DO NOT EDIT OR REMOVE!");
			builder.appendLine("public " + classNode.getNodeName().stringValue() + "() {");
			builder.incIndent();
			getTypedEntries(resolver).forEach(entry -> {
				RepositoryTypeBuilder typeBuilder = entry.getTypeBuilder();
				if (typeBuilder != null && !entry.isArray() && (typeBuilder.getType() == RepositoryTypeBuilderType.STATIC_DATA_TYPE
						|| typeBuilder.getTypeSource(resolver) instanceof UserDefinedDataIDENode)) {
					builder.appendLine("set" + InternalIDEUtil.getCamelCaseName(entry.getIdentifier().stringValue())
							+ "(" + InternalIDEUtil.getJavaType(typeBuilder.getTypeSource(resolver), false) + ".NIL);");
				}
			});
			builder.decIndent();
			builder.appendLine("}");
			builder.appendLine("");
		}

		@Override
		public boolean ownsMethod(NodeResolver resolver, String methodName, List<String> parameters, boolean isStatic) {
			return methodName.equals(classNode.getNodeName().stringValue());
		}

		private List<IDEDataStructureEntry> getTypedEntries(NodeResolver resolver) {
			List<IDEDataStructureEntry> typed = new ArrayList<>();
			for (IDEDataStructureEntry entry : classNode.getDataStructureEntries()) {
				RepositoryTypeBuilder builder = entry.getTypeBuilder();
				if (builder != null && InternalIDEUtil.getJavaType(builder.getTypeSource(resolver), entry.isArray()) != null) {
					typed.add(entry);
				}
			}
			return typed;
		}
	}

	private static class EntryAccessorGenerator implements AutomaticMethodGenerator {
		private EntryAccessorGenerator(IDEDataStructureEntry entry, int index, NodeResolver resolver) {
			RepositoryTypeBuilder builderNode = entry.getTypeBuilder();
			assert (builderNode != null);

			this.identifier = entry.getIdentifier().stringValue();
			this.javaType = InternalIDEUtil.getJavaType(builderNode.getTypeSource(resolver), entry.isArray());
			this.index = index;
		}

		@Override
		public void fillSourceCode(IDESourceCodeFiller builder, NodeResolver resolver) {
			if (javaType != null) {
				// Getter method
				if (builder.isForExternalEditor())
					builder.appendLine("// AUTO GENERATED METHOD. DO NOT EDIT OR REMOVE!");
				builder.appendLine("public " + javaType + " get"
						+ InternalIDEUtil.getCamelCaseName(identifier) + "() {");
				builder.incIndent();
				builder.appendLine("return (" + javaType + ") getValue(" + index + ");");
				builder.decIndent();
				builder.appendLine("}");
				builder.appendLine("");
				// Setter method
				if (builder.isForExternalEditor())
					builder.appendLine("// AUTO GENERATED METHOD. DO NOT EDIT OR REMOVE!");
				builder.appendLine("public void set"
						+ InternalIDEUtil.getCamelCaseName(identifier)
						+ "(" + javaType + " " + identifier + ") {");
				builder.incIndent();
				builder.appendLine("setValue(" + index + ", " + identifier + ");");
				builder.decIndent();
				builder.appendLine("}");
			}
		}

		@Override
		public boolean ownsMethod(NodeResolver resolver, String methodName, List<String> parameters, boolean isStatic) {
			return (Util.equals(methodName, "get" + InternalIDEUtil.getCamelCaseName(identifier))
					&& parameters.isEmpty())
					||
					(Util.equals(methodName, "set" + InternalIDEUtil.getCamelCaseName(identifier))
							&& parameters.size() == 1
							&& parameters.contains(javaType));
		}

		private final String identifier;
		private final String javaType;
		private final int index;
	}
}
