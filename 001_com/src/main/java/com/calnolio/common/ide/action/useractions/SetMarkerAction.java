/*
 * Defines one of up to ten explorer shortcuts that store the current node under a numbered
 * navigation marker. Each instance carries its marker index and keystroke; the index shapes its
 * action key and displayed description. When it runs, it reads the IDE panel's current node and,
 * if there is one, records it under that index.
 */
package com.calnolio.common.ide.action.useractions;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.AbstractIDEActionListener;
import com.calnolio.common.ide.shortcuts.AcceleratorCategory;
import com.calnolio.common.ide.shortcuts.AcceleratorScope;
import com.calnolio.lisa.widgets.LNKeyStroke;

import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;

import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

/**
 * Creates an action which will set a marker in the IDE navigation perspective.
 */
public class SetMarkerAction extends AbstractIDEActionListener {
  /**
   * Marker slot from 0 to 9; it feeds the action key, the short description and the marker that
   * execute sets.
   */
  private final int markerIndex;
  private final LNKeyStroke keyStroke;

  /**
   * Gives each marker its own key, for example index 3 gives "SET_MARKER_3", so the ten actions
   * can be registered side by side.
   */
  public static String createActionKey(int markerIndex) {
    return "SET_MARKER_" + markerIndex;
  }

  /**
   * Initializes a action listener for setting a marker in the IDE navigation perspective.
   *
   * @param ideContext  The idecontext.
   * @param markerIndex The id of the marker [0..9].
   * @param key         The keystroke for the marker.
   */
  public SetMarkerAction(IDEContext ideContext, int markerIndex, LNKeyStroke key) {
    super(ideContext, createActionKey(markerIndex));
    // Checked only when assertions are enabled; otherwise an index outside 0..9 passes through
    // unchecked.
    assert markerIndex >= 0 && markerIndex <= 9;
    this.markerIndex = markerIndex;
    this.keyStroke = key;
  }

  @NotNull
  @Override
  public AcceleratorCategory getAcceleratorCategory() {
    return AcceleratorCategory.GENERAL;
  }

  @NotNull
  @Override
  public UIText getSubCategoryName() {
    return UIText.DE("Schnellzugriffe");
  }

  @NotNull
  @Override
  public AcceleratorScope getAcceleratorScope() {
    // Limits the shortcut to the explorer scope, so it fires there and not globally.
    return AcceleratorScope.EXPLORER;
  }

  @NotNull
  @Override
  public UIText getShortDescription() {
    // Substitutes the index into the text, so marker 3 reads "Setze Schnellzugriff '3'".
    return (UIText) UIText.textDE("Setze Schnellzugriff '%1'").param("%1", markerIndex).build();
  }

  @Override
  public UIText getLongDescription() {
    return UIText.DE("Setzt auf dem gewählten Element eine Markierung in der Verwendungsperspektive.");
  }

  @NotNull
  @Override
  public List<LNKeyStroke> getDefaultAccelerators() {
    // The keystroke passed to the constructor becomes the only default shortcut.
    return Collections.singletonList(this.keyStroke);
  }

  @Override
  protected void execute(ActionEvent actionEvent) {
    // The current node may be absent, for example when nothing is focused.
    IDENode node = (IDENode) getIDEContext().getIDEPanel().propCurrentNode().get();

    // With no current node the action does nothing and no marker is changed.
    if (node != null) {
      getIDEContext().getIDEPanel().setNavigationMarker(this.markerIndex, node);
    }
  }
}
