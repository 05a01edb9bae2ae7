package ln.base_data.other;

import ln.base_data.AbstractDataType;
import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.ParameterCategory;

/** Stands in for the framework type {@code ln.base_data.other.Image}: a picture, given by its {@link Symbol}. */
public final class Image extends Data<Image> {

	private static final long serialVersionUID = 1L;

	public static final Image NIL = new Image(Symbol.NIL);

	public static final DataType<Image> TYPE = new AbstractDataType<>(7, "Image", "Bild", ParameterCategory.OTHER,
			Image.class, () -> NIL, s -> valueOf(Symbol.TYPE.decode(s)));

	private final Symbol symbol;

	private Image(Symbol symbol) {
		this.symbol = symbol;
	}

	/** The picture of the symbol; NIL for NIL. */
	public static Image valueOf(Symbol symbol) {
		return symbol == null || symbol.isNIL() ? NIL : new Image(symbol);
	}

	public Symbol getSymbol() {
		return symbol;
	}

	/** The picture. */
	public java.awt.Image getImage() {
		return symbol.getImage();
	}

	@Override
	protected Object value() {
		return symbol.isNIL() ? null : symbol;
	}

	@Override
	public String encode() {
		return symbol.encode();
	}

	@Override
	public DataType<Image> getDataType() {
		return TYPE;
	}
}
