/*
 * Stand-in for the Rongta printer SDK (com.rt.printerlibrary), which no registry serves: builds
 * the bytes of an ESC/POS print job. The header is ESC @ (initialise), a line end is LF CR, and
 * text is encoded in the charset set by setChartsetName (UTF-8 until set).
 */
package com.rt.printerlibrary.cmd;

import com.rt.printerlibrary.setting.TextSetting;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

public class Cmd {

    private final ByteArrayOutputStream commands = new ByteArrayOutputStream();
    private String charsetName = "UTF-8";

    public void append(byte[] bytes) {
        if (bytes != null) {
            commands.write(bytes, 0, bytes.length);
        }
    }

    public byte[] getHeaderCmd() {
        return new byte[]{0x1B, 0x40};
    }

    public byte[] getLFCRCmd() {
        return new byte[]{0x0A, 0x0D};
    }

    public void setChartsetName(String charsetName) {
        this.charsetName = charsetName;
    }

    public byte[] getTextCmd(TextSetting setting, String text) throws UnsupportedEncodingException {
        return text.getBytes(charsetName);
    }

    public byte[] getAppendCmds() {
        return commands.toByteArray();
    }
}
