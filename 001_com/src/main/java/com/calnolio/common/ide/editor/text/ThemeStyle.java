package com.calnolio.common.ide.editor.text;

import com.calnolio.lisa.locale.FontSize;
import com.calnolio.lisa.locale.UILocaleManager;
import com.calnolio.lisa.util.LNFont;
import com.calnolio.lisa.util.LookAndFeel;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.text.VarChar;
import ln.base_log.Logger;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxScheme;
import org.fife.ui.rsyntaxtextarea.Theme;
import org.fife.ui.rsyntaxtextarea.Token;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Enum which represents available {@link Theme} styles that are packed with the
 * {@link org.fife.ui.rsyntaxtextarea.RSyntaxTextArea RSyntaxTextArea}.
 */
public enum ThemeStyle {

  ECLIPSE(UIName.GLOBAL("Eclipse"), "eclipse"),
  VISUAL_STUDIO(UIName.GLOBAL("Visual Studio"), "vs"),
  IDEA(UIName.GLOBAL("Idea"), "idea"),
  /**
   * An empty path means no theme file is loaded, so this style uses the fallback styling.
   */
  CALNOLIO(UIName.GLOBAL("Standard"), "");

  private static final String THEME_DIR = "org/fife/ui/rsyntaxtextarea/themes/";

  @Nullable private final Theme theme;
  @NotNull private final UIName displayName;

  ThemeStyle(@NotNull final UIName displayName, @NotNull final String path) {
    this.displayName = displayName;
    Theme theme = null;
    if (!path.isEmpty()) {
      try {
        // Loaded once at enum initialization through the system class loader; a failure is logged
        // as fatal and leaves the theme null, so apply falls back.
        theme = Theme.load(ClassLoader.getSystemClassLoader().getResourceAsStream(THEME_DIR + path + ".xml"));
      } catch (IOException e) {
        Logger.fatal(
            true,
            (Data) UIText.textGlobal("Could not load theme '%1' of file path '%2'")
                .param("%1", (Data) displayName)
                .param("%2", (Data) VarChar.valueOf(path))
                .build(),
            e
        );
      }
    }
    this.theme = theme;
  }

  /**
   * Gets the display name of this theme.
   *
   * @return the display name.
   */
  @NotNull
  public String getName() {
    return DisplayDataFormatContextManager.toDisplayString((Data) displayName);
  }

  /**
   * Applies a theme on a {@code textArea}.
   *
   * @param textArea the text area to change theme on.
   */
  public void apply(@NotNull final RSyntaxTextArea textArea) {
    if (theme != null) {
      theme.apply(textArea);
      // scale the theme's font by the UI zoom factor
      final Font font = textArea.getFont();
      FontSize zoom = UILocaleManager.getInstance().getUIFontSize();
      // The font size is multiplied after theme.apply, because the theme sets its own font that
      // would otherwise replace the zoomed one.
      textArea.setFont(font.deriveFont(font.getSize() * zoom.getZoomFactor()));
    } else {
      // The standard style uses e.g. a white background and the look and feel settings
      applyFallbackStyle(textArea);
    }
  }

  @Override
  public String toString() {
    // Returns the localized name, so combo boxes and lists show it directly.
    return getName();
  }

  /*
   * Applies the standard style based on the look and feel settings.
   */
  private void applyFallbackStyle(@NotNull final RSyntaxTextArea textArea) {
    final LNFont syntaxFont = LookAndFeel.FONT_MONOSPACED_EDITOR;
    final Font plainFont = syntaxFont.getAWTFont();
    final Font boldFont = syntaxFont.deriveFont(true, false).getAWTFont();
    // First create a mutable clone of the current syntax scheme as a basis for our adaption
    final SyntaxScheme updatedSyntaxScheme = (SyntaxScheme) textArea.getSyntaxScheme().clone();
    // Adopt the standard syntax styles
    for (int i = 0; i < updatedSyntaxScheme.getStyleCount(); i++) {
      // Some style slots can be null and are skipped; the later per-token assignments assume those
      // tokens have styles.
      if (updatedSyntaxScheme.getStyle(i) != null) {
        updatedSyntaxScheme.getStyle(i).font = plainFont;
      }
    }
    // Adopt the standard editor color
    textArea.setBackground(Color.WHITE);
    // Apply our updated syntax scheme on the text area
    textArea.setSyntaxScheme(updatedSyntaxScheme);
    // Apply font size
    syntaxFont.installFont(textArea);
    // Now we will adopt the specific style for certain elements
    final SyntaxScheme syntaxScheme = textArea.getSyntaxScheme();
    // Reserved words are shown in bold and dark blue
    syntaxScheme.getStyle(Token.RESERVED_WORD).foreground = LookAndFeel.COLOR_FOREGROUND_DARK_BLUE;
    syntaxScheme.getStyle(Token.RESERVED_WORD).font = boldFont;
    // All kinds of comments are shown in grey
    syntaxScheme.getStyle(Token.COMMENT_EOL).foreground = LookAndFeel.COLOR_FOREGROUND_GREY;
    syntaxScheme.getStyle(Token.COMMENT_MULTILINE).foreground = LookAndFeel.COLOR_FOREGROUND_GREY;
    syntaxScheme.getStyle(Token.COMMENT_DOCUMENTATION).foreground = LookAndFeel.COLOR_FOREGROUND_GREY;
    // Identifiers and functions are shown in black color
    syntaxScheme.getStyle(Token.IDENTIFIER).foreground = Color.BLACK;
    syntaxScheme.getStyle(Token.FUNCTION).foreground = Color.BLACK;
    // Numeric literals are shown in blue color
    syntaxScheme.getStyle(Token.LITERAL_NUMBER_DECIMAL_INT).foreground = LookAndFeel.COLOR_FOREGROUND_BLUE;
    syntaxScheme.getStyle(Token.LITERAL_NUMBER_HEXADECIMAL).foreground = LookAndFeel.COLOR_FOREGROUND_BLUE;
    syntaxScheme.getStyle(Token.LITERAL_NUMBER_FLOAT).foreground = LookAndFeel.COLOR_FOREGROUND_BLUE;
    // Boolean literals and data types are shown in bold and dark blue
    syntaxScheme.getStyle(Token.LITERAL_BOOLEAN).font = boldFont;
    syntaxScheme.getStyle(Token.LITERAL_BOOLEAN).foreground = LookAndFeel.COLOR_FOREGROUND_DARK_BLUE;
    syntaxScheme.getStyle(Token.DATA_TYPE).font = boldFont;
    syntaxScheme.getStyle(Token.DATA_TYPE).foreground = LookAndFeel.COLOR_FOREGROUND_DARK_BLUE;
    // Separators and operators are shown in black color
    syntaxScheme.getStyle(Token.SEPARATOR).foreground = Color.BLACK;
    syntaxScheme.getStyle(Token.OPERATOR).foreground = Color.BLACK;
    // High language specific settings
    final SyntaxStyle syntaxStyle = SyntaxStyle.valueBy(textArea.getSyntaxEditingStyle());
    // The editing style string is mapped back to this enum; unknown styles get only the common
    // settings.
    switch(syntaxStyle) {
      case RQL:
      case SQL:
        // String literals are shown in bold berry
        syntaxScheme.getStyle(Token.LITERAL_STRING_DOUBLE_QUOTE).foreground = LookAndFeel.COLOR_FOREGROUND_BERRY;
        syntaxScheme.getStyle(Token.LITERAL_STRING_DOUBLE_QUOTE).font = boldFont;
        // Character literals are shown in green color
        syntaxScheme.getStyle(Token.LITERAL_CHAR).foreground = LookAndFeel.COLOR_FOREGROUND_GREEN;
        break;
      case JAVA:
        // String literals are shown in green color
        syntaxScheme.getStyle(Token.LITERAL_STRING_DOUBLE_QUOTE).foreground = LookAndFeel.COLOR_FOREGROUND_GREEN;
        // Character literals are shown in green color
        syntaxScheme.getStyle(Token.LITERAL_CHAR).foreground = LookAndFeel.COLOR_FOREGROUND_GREEN;
        break;
      default:
        // Do nothing
        break;
    }
  }
}
