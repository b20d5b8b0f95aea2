package app.chat.files;

import android.graphics.drawable.Drawable;

/**
 * One entry of the chat file picker (ChatAttachment): the file or folder name and its icon.
 * Entries sort by name, ignoring case.
 */
public class FileItem implements Comparable<FileItem> {

    private final String name;
    private final Drawable icon;

    public FileItem(String name, Drawable icon) {
        this.name = name;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public Drawable getIcon() {
        return icon;
    }

    @Override
    public int compareTo(FileItem other) {
        int byName = name.compareToIgnoreCase(other.name);
        return byName != 0 ? byName : name.compareTo(other.name);
    }
}
