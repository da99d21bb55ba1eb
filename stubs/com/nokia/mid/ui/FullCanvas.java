/*
 * Stand-in for Nokia's UI API (com.nokia.mid.ui.FullCanvas), which no package registry serves.
 * It is not Nokia's code: just an abstract MIDP Canvas that switches itself to full-screen mode,
 * which is all that MainCanvas uses of it (its soft keys are the literals -6 and -7).
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
