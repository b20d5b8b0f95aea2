/*
 * Holds the open chat's name, target, id, mode and attachments in one lazily created singleton
 * whose fields are public. The list fragments write these fields directly before starting
 * ChatActivity. fileCategory maps a path's extension to "Video", "Files", "Image" or "".
 */
package app.chat;

import app.util.AppLogger;

import java.util.ArrayList;

/**
 * Holds the currently-open chat (target, name, id, mode and messages) plus a small
 * helper to classify file types. Shared across the chat fragments and activity.
 */
public class ChatState {
	 public String name = "";
	 public String target = "";
	 public String id = "";
	 public String mode = "direct";
	 public ArrayList<ChatMessage> attachments = new ArrayList<ChatMessage>();
	 /**
	  * Created on first getInstance call; the check-then-create is not synchronized.
	  */
	 public static ChatState instance;
	 
	 public static ChatState getInstance()
	 {
		if(instance == null)
			instance = new ChatState();
		return instance;
	 }
	 
	 /**
	  * Matching ignores case and uses only the last extension. Example: "a/b/clip.MP4" gives
	  * ".MP4", so "Video". "x.tar.gz" gives ".gz", so "", and a name without a dot also gives "".
	  * A null path throws inside fileNameOf, is logged, and yields "".
	  */
	 public String fileCategory(String filePath) {
			try {
				String fileName = fileNameOf(filePath);
				String ext = "";
				if (fileName.contains("."))
					ext = fileName.substring(fileName.lastIndexOf("."));
				if(ext.equalsIgnoreCase(".3gp") || ext.equalsIgnoreCase(".mkv") ||
						ext.equalsIgnoreCase(".mp4") || ext.equalsIgnoreCase(".avi") ||
						ext.equalsIgnoreCase(".flv") || ext.equalsIgnoreCase(".webm") ||
						ext.equalsIgnoreCase(".ts")){
					return "Video";
				}else if (ext.equalsIgnoreCase(".pdf") || ext.equalsIgnoreCase(".doc")
						|| ext.equalsIgnoreCase(".docx") || ext.equalsIgnoreCase(".xls")
						|| ext.equalsIgnoreCase(".xlsx") || ext.equalsIgnoreCase(".txt")
						|| ext.equalsIgnoreCase(".xml") || ext.equalsIgnoreCase(".apk")){
					return "Files";
				}else if(ext.equalsIgnoreCase(".jpg") || ext.equalsIgnoreCase(".jpeg")
						|| ext.equalsIgnoreCase(".png") || ext.equalsIgnoreCase(".gif"))
					return "Image";
			} catch (Exception e) {
				AppLogger.logException("fileType", e, ChatState.class.getSimpleName());
			}

			return "";
		}

 public String fileNameOf(String filePath) {
      // Without a '/' lastIndexOf returns -1, so the whole path is kept; a trailing '/' gives "".
      String fileName = filePath.substring(filePath.lastIndexOf('/')+1);
      return fileName;	 
 }
}
