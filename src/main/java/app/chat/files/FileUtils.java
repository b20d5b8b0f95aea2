package app.chat.files;

import android.net.Uri;

import java.io.File;
import java.io.IOException;

/**
 * File helpers of the chat file picker (ChatAttachment).
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * The local file a file:// Uri (or a bare path) names; null for no Uri, an empty path or
     * another scheme (content://, http://).
     */
    public static File fromUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme != null && !"file".equalsIgnoreCase(scheme)) {
            return null;
        }
        String path = uri.getPath();
        if (path == null || path.isEmpty()) {
            return null;
        }
        return new File(path);
    }

    /**
     * The file with symbolic links (and "." or "..") resolved; the file as given when the path
     * cannot be resolved.
     */
    public static File resolveSymlinks(File file) {
        try {
            return file.getCanonicalFile();
        } catch (IOException e) {
            return file;
        }
    }

    /**
     * The entry named filename inside the folder dir, with links resolved; null when the name is
     * empty or no such entry exists.
     */
    public static File resolve(String dir, String filename) {
        if (filename == null || filename.isEmpty()) {
            return null;
        }
        File file = new File(dir, filename);
        if (!file.exists()) {
            return null;
        }
        return resolveSymlinks(file);
    }
}
