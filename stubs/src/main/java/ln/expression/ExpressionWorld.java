package ln.expression;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.calnolio.base.collection.iterate.ObjectIterable;

import ln.base_data.DataType;
import ln.base_data.num.Float64;
import ln.base_data.num.Int32;
import ln.base_data.other.Bool;
import ln.base_data.text.Text;

/**
 * Stands in for the framework type {@code ln.expression.ExpressionWorld}: the types and methods expressions may use. An
 * expression is a constant of a type followed by method calls; a method is applied to the value before it, with
 * arguments that are expressions themselves. A new world knows the types Text, Int32, Float64 and Bool and no methods;
 * its owner registers more with {@link #addType} and {@link #addMethod}.
 */
public class ExpressionWorld {

	/** A method: applied to a value of the receiver type, with arguments of the parameter types, giving the result type. */
	public static final class Method {
		private final String name;
		private final Type receiver;
		private final List<Type> parameters;
		private final Type result;

		Method(String name, Type receiver, List<Type> parameters, Type result) {
			this.name = name;
			this.receiver = receiver;
			this.parameters = Collections.unmodifiableList(new ArrayList<>(parameters));
			this.result = result;
		}

		public String getName() {
			return name;
		}

		public Type getReceiver() {
			return receiver;
		}

		public List<Type> getParameters() {
			return parameters;
		}

		public Type getResult() {
			return result;
		}

		/** {@code name(Type1, Type2)} */
		public String getUsageSignature() {
			return name + parameters.stream().map(Type::getName).collect(Collectors.joining(", ", "(", ")"));
		}
	}

	/** The variables known while expressions of a sheet are checked. */
	public static final class Sheet {
	}

	private final Map<DataType<?>, Type> types = new LinkedHashMap<>();
	private final List<Method> methods = new ArrayList<>();

	public ExpressionWorld() {
		addType(Text.TYPE);
		addType(Int32.TYPE);
		addType(Float64.TYPE);
		addType(Bool.TYPE);
	}

	/** Makes values of {@code dataType} usable in expressions. */
	public Type addType(DataType<?> dataType) {
		return types.computeIfAbsent(dataType, Type::new);
	}

	/** Registers a method; its types are added as needed. */
	public Method addMethod(String name, DataType<?> receiver, List<? extends DataType<?>> parameters, DataType<?> result) {
		List<Type> parameterTypes = new ArrayList<>();
		for (DataType<?> parameter : parameters) {
			parameterTypes.add(addType(parameter));
		}
		Method method = new Method(name, addType(receiver), parameterTypes, addType(result));
		methods.add(method);
		return method;
	}

	/** The types, in the order they were added. */
	public List<Type> getTypes() {
		return Collections.unmodifiableList(new ArrayList<>(types.values()));
	}

	public boolean containsDataType(DataType<?> dataType) {
		return types.containsKey(dataType);
	}

	/** The type of values of {@code dataType}; an InvalidExpressionSheetException if the world has none. */
	public Type lookupTypeByDataType(DataType<?> dataType) {
		Type type = types.get(dataType);
		if (type == null) {
			throw new InvalidExpressionSheetException("no expression type for " + dataType);
		}
		return type;
	}

	/** The usage signatures of all methods ({@code name(Type1, Type2)}). */
	public ObjectIterable<String> getMethodUsageSignatures() {
		List<String> signatures = methods.stream().map(Method::getUsageSignature).distinct().collect(Collectors.toList());
		return signatures::iterator;
	}

	/** A builder of a call of the method given by its name or usage signature. */
	public MethodCallBuilder methodCallBuilder(String method) {
		return new MethodCallBuilder(this, method);
	}

	/** A sheet without variables. */
	public Sheet newSheet() {
		return new Sheet();
	}

	/** The methods called {@code name} (a name or usage signature). */
	List<Method> findMethods(String nameOrSignature) {
		List<Method> found = new ArrayList<>();
		for (Method method : methods) {
			if (method.getName().equals(nameOrSignature) || method.getUsageSignature().equals(nameOrSignature)) {
				found.add(method);
			}
		}
		return found;
	}
}
