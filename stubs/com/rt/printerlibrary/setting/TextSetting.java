/*
 * Stand-in for the Rongta printer SDK (com.rt.printerlibrary), which no registry serves: text
 * settings for a text command. The stand-in's text command does not apply a font.
 */
package com.rt.printerlibrary.setting;

public class TextSetting {
    private Object escFontType;

    public void setEscFontType(Object escFontType) {
        this.escFontType = escFontType;
    }
}
