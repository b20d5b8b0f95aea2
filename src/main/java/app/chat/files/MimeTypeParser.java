package app.chat.files;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Reads the MIME type table: &lt;MimeTypes&gt; holding one
 * &lt;type extension=".ext" mimetype="type/subtype"/&gt; per extension (res/xml/mimetypes.xml).
 */
public class MimeTypeParser {

    public MimeTypeTable parse(XmlPullParser in) throws XmlPullParserException, IOException {
        MimeTypeTable table = new MimeTypeTable();
        int event = in.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG && "type".equals(in.getName())) {
                String extension = in.getAttributeValue(null, "extension");
                String mimeType = in.getAttributeValue(null, "mimetype");
                if (extension != null && mimeType != null) {
                    table.put(extension, mimeType);
                }
            }
            event = in.next();
        }
        return table;
    }
}
