package com.calnolio.common.dom.base;

import javax.swing.AbstractButton;

/**
 * A base interface for all entities that control the menu of the DOM application.
 *
 */
public interface DOMMenuController {

    /**
     * Each call builds a new button. The caller decides its visibility and where it is placed.
     */
    AbstractButton createMenuBarButton();

}
