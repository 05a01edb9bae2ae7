package ln.ui_data.keyboard;

/** Stands in for the framework type {@code ln.ui_data.keyboard.KeyStroke}. */
public class KeyStroke {
}
