package app.chat.files;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * File extension to MIME type table (read from res/xml/mimetypes.xml by MimeTypeParser). The
 * extensions are kept in lower case with their dot, for example ".jpg" to "image/jpeg".
 */
public class MimeTypeTable {

    private final Map<String, String> types = new HashMap<String, String>();

    public void put(String extension, String mimeType) {
        types.put(extension.toLowerCase(Locale.ROOT), mimeType);
    }

    /**
     * The MIME type of a file name by its last extension, in any case: "Photo.JPG" gives
     * "image/jpeg". Null when the name has no extension or the extension is not in the table.
     */
    public String typeOf(String fileName) {
        if (fileName == null) {
            return null;
        }
        int dot = fileName.lastIndexOf('.');
        if (dot < 0) {
            return null;
        }
        return types.get(fileName.substring(dot).toLowerCase(Locale.ROOT));
    }
}
