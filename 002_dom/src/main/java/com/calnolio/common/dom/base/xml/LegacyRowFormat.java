/*
 * Maps legacy row-format names to numeric format IDs and back, through a private enum whose
 * constants each pair a German display text with a Resources format constant. getRowFormatID looks
 * a constant up by its exact name, so an unknown name throws IllegalArgumentException and null
 * throws NullPointerException. getRowFormatName goes the other way, scanning the constants in
 * declaration order and returning the name of the first one whose ID matches, or null if none
 * does.
 */
package com.calnolio.common.dom.base.xml;

import com.calnolio.lisa.util.Resources;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Deprecated
public class LegacyRowFormat {
  public static int getRowFormatID(String rowFormatName) {
    return RowFormat.valueOf(rowFormatName).getRowFormatID();
  }

  private enum RowFormat {
    FOLDER(UIText.DE("Ordner - schwarz"), Resources.FORMAT_FOLDER_4_STANDARD),
    FOLDER_DASHED(UIText.DE("Ordner - schwarz + gestrichelte Linie"), Resources.FORMAT_FOLDER_5_DASHED),
    FOLDER_GREY(UIText.DE("Ordner - Grau"), Resources.FORMAT_FOLDER_4_STANDARD_GRAY),
    FOLDER_ROOT_GREY(UIText.DE("Ordner - grauer Hintergrund"), Resources.FORMAT_FOLDER_8_GRAY),
    /**
     * ROOT_FOLDER carries UIText.NIL instead of a German label.
     */
    ROOT_FOLDER(UIText.NIL, Resources.FORMAT_FOLDER_7_LIGHT_BLUE),
    FIELD(UIText.DE("Feld"), Resources.FORMAT_CONTENT_BLUE),
    FIELD_BOLD(UIText.DE("Feld - dick"), Resources.FORMAT_CONTENT_BLUE_BOLD),
    FIELD_GRAY(UIText.DE("Feld - grau"), Resources.FORMAT_CONTENT_GRAY),
    FOLDER_BOLD(UIText.DE("Ordner - schwarz + fett"), Resources.FORMAT_FOLDER_4_STANDARD_BOLD),
    SUM_ROW(UIText.DE("Summenzeile"), Resources.FORMAT_CONTENT_TOTAL_SUM_BLUE),
    EMPTY_HALF_LINE(UIText.DE("Trennzeile - halbe Leerzeile"), Resources.FORMAT_EMPTY_HALF_LINEHEIGHT_TRAVERSABLE),
    EMPTY_WHOLE_LINE(UIText.DE("Trennzeile - ganze Leerzeile"), Resources.FORMAT_EMPTY_WHOLELINE),
    SEVERAL_LINE(UIText.DE("Trennzeile - einfache Linie"), Resources.FORMAT_EMPTY_SEVERALLINE),
    DOUBLE_LINE(UIText.DE("Trennzeile - doppelte Linie"), Resources.FORMAT_EMPTY_DOUBLELINE);

    private final int rowFormatId;
    private final UIText displayText;

    /**
     * Arguments come as display text then ID, the reverse of the field order.
     */
    RowFormat(@NotNull UIText displayText, int rowFormatId) {
      this.rowFormatId = rowFormatId;
      this.displayText = displayText;
    }

    public int getRowFormatID() {
      return rowFormatId;
    }

    @Override
    public String toString() {
      // toString renders the localized display text, so only name() yields the key that
      // getRowFormatID accepts.
      return DisplayDataFormatContextManager.toDisplayString((Data) displayText);
    }
  }

  public static String getRowFormatFolderName() {
    // Returns "FOLDER", which getRowFormatID accepts back.
    return RowFormat.FOLDER.name();
  }

  @Nullable
  public static String getRowFormatName(int rowFormatId) {
    String rowFormatName = null;
    for (RowFormat r : RowFormat.values()) {
      // Because of the break, if two constants share an ID, the one declared earlier is returned.
      if (Util.equals(r.getRowFormatID(), rowFormatId)) {
        rowFormatName = r.name();
        break;
      }
    }
    return rowFormatName;
  }
}
