package ln.ui_style.structure;

import ln.base_data.DataType;
import ln.base_data.i18n.UIName;
import ln.base_data.text.Identifier;

/** A style property (helper of the style stand-ins): its identifier, display name and the type of its values. */
public final class Property {
	private final Identifier identifier;
	private final UIName uiName;
	private final DataType<?> dataType;

	public Property(Identifier identifier, UIName uiName, DataType<?> dataType) {
		this.identifier = identifier;
		this.uiName = uiName;
		this.dataType = dataType;
	}

	public Identifier getIdentifier() {
		return identifier;
	}

	public UIName getUIName() {
		return uiName;
	}

	public DataType<?> getDataType() {
		return dataType;
	}

	/** The type of the property's values. */
	public Type getType() {
		return new Type(dataType);
	}

	/** The type of the values of a style property. */
	public static final class Type {
		private final DataType<?> dataType;

		Type(DataType<?> dataType) {
			this.dataType = dataType;
		}

		public DataType<?> getDataType() {
			return dataType;
		}
	}

	@Override
	public String toString() {
		return identifier.stringValue();
	}
}
