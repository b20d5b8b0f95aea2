/*
 * Lets the user browse the app's storage folder and pick a file, returning its path to the caller.
 * onCreate loads the MIME table, chooses a starting directory from storagePath, the intent data or
 * saved state, and calls openEntry. openEntry either lists a directory through refreshList or
 * returns a chosen file with RESULT_OK and finishes. refreshList rebuilds the shared item lists
 * and the adapter each time, and its click listener feeds the chosen entry back into openEntry.
 * stepsBack counts directories entered by clicks, so the back key and OnBack climb to parents
 * before leaving the screen.
 */
package com.evdenor.xnapppresales.chat.filemanager;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.chat.files.FileItem;
import app.chat.files.FileListAdapter;
import app.chat.files.FileUtils;
import app.chat.files.MimeTypeParser;
import app.chat.files.MimeTypeTable;
import app.util.AppConstants;

import com.evdenor.xnapppresales.forms.XnappBaseActivity;
import com.evdenor.xnappsales.ulca.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class ChatAttachment extends XnappBaseActivity {
  /**
   * items is what the adapter shows and what clicks index into; the other three lists are buckets
   * that refreshList rebuilds and concatenates into it in a fixed order.
   */
  public List<FileItem> items = new ArrayList<FileItem>();
  public List<FileItem> directories = new ArrayList<FileItem>();
  public List<FileItem> files = new ArrayList<FileItem>();
  public List<FileItem> rootEntries = new ArrayList<FileItem>();

  public File currentDir = new File("");
  /**
   * Number of directory levels entered by clicking and not yet undone; it is saved across
   * recreation.
   */
  public int stepsBack;
  public String rootPath = "";

  public ListView listView;

  /**
   * 1 for a plain launch, 2 for PICK_FILE, 3 for PICK_DIRECTORY; onCreate only ever assigns these
   * three values, so openEntry returns any file the user taps.
   */
  public int pickMode;

  public File contextFile = new File("");
  public String contextText;

  public MimeTypeTable mimeMap;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.chat_filelist);
    listView = (ListView)findViewById(R.id.lvchatfile);
    setupToolbars(false, false, true, false,false, null,null,"File List");
		headerToolbar.getMenu().findItem(R.id.menu_search).setVisible(false);
    loadMimeTypes();

    initRootPath();

    // Falls back to the filesystem root only when rootPath is empty.
    File initPath = new File("/");
    if (!TextUtils.isEmpty(rootPath)) {
      initPath = new File(rootPath);
    }
    pickMode = 1;
    Intent intent = getIntent();

    String intentAction = intent.getAction();

    if (intentAction != null) {
      if (intentAction.equals("com.evdenor.xnapppresales.chat.action.PICK_FILE")) {
        pickMode = 2;
      } else if (intentAction.equals("com.evdenor.xnapppresales.chat.action.PICK_DIRECTORY")) {
        pickMode = 3;
      } else {
        pickMode = 1;
      }
    }

    // Intent data pointing at a directory, after symlinks are resolved, overrides the root; a
    // file, or data that fromUri cannot turn into a File, leaves initPath as it was.
    File intentFile = FileUtils.fromUri(intent.getData());
    if (intentFile != null) {
      File realFile = FileUtils.resolveSymlinks(intentFile);
      if (realFile.isDirectory()) {
        initPath = realFile;
      }
    }

    String intentTitle = intent.getStringExtra("com.evdenor.xnapppresales.chat.extra.TITLE");
    if (intentTitle != null) {
      this.setTitle(intentTitle);
    }

    // Initialize back navigation counter
    this.stepsBack = 0;

    // Restore saved state, if any
    if (savedInstanceState != null) {
      // Saved state wins over both the root and the intent data, so a recreated activity reopens
      // the directory it was showing.
      initPath = new File(savedInstanceState.getString("current_directory"));
      this.contextFile = new File(savedInstanceState.getString("context_file"));
      this.contextText = savedInstanceState.getString("context_text");
      this.stepsBack = savedInstanceState.getInt("steps_back");
    }

    // Set item list
    openEntry(initPath);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("current_directory", currentDir.getAbsolutePath());
    outState.putString("context_file", contextFile.getAbsolutePath());
    outState.putString("context_text", contextText);
    outState.putInt("steps_back", stepsBack);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The back key is consumed only while clicked-into levels remain. For example, entering two
    // folders gives stepsBack 2: two presses climb back to the start folder, and the third falls
    // through to the default behaviour.
    if (keyCode == KeyEvent.KEYCODE_BACK && this.stepsBack > 0) {
      goBack();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * Parsing failures are logged and rethrown unchecked, so onCreate fails rather than running
   * without mimeMap, which refreshList needs for every file.
   */
  public final void loadMimeTypes() {
    MimeTypeParser mp = new MimeTypeParser();
    XmlResourceParser in = this.getResources().getXml(R.xml.mimetypes);

    try {
      this.mimeMap = mp.parse(in);
    } catch (XmlPullParserException e) {
      Log.e("FileManagerActivity", "PreselectedChannelsActivity: XmlPullParserException", e);
      throw new RuntimeException("PreselectedChannelsActivity: XmlPullParserException");
    } catch (IOException e) {
      Log.e("FileManagerActivity", "PreselectedChannelsActivity: IOException", e);
      throw new RuntimeException("PreselectedChannelsActivity: IOException");
    }
  }

  public final void initRootPath() {
	  rootPath = AppConstants.storagePath;
  }

  /**
   * Asks the package manager which activities can view that MIME type and uses the icon of the
   * first match; returns null when none can, so the caller falls back to a default.
   */
  public final Drawable iconForMimeType(String mimeType) {
    PackageManager pm = getPackageManager();
    Intent action = new Intent(Intent.ACTION_VIEW);
    action.setType(mimeType);
    List<ResolveInfo> resolveInfos = pm.queryIntentActivities(action, PackageManager.MATCH_DEFAULT_ONLY);
    if (resolveInfos != null && resolveInfos.size() > 0) {
      ResolveInfo mostLikely = resolveInfos.get(0);
      return mostLikely.loadIcon(pm);
    } else {
      return null;
    }
  }

  /**
   * Directories are opened in place. A file is returned as "filePath" with RESULT_OK only when
   * pickMode is 1, 2 or 3.
   */
  public final void openEntry(File newDir) {
    if (newDir.isDirectory()) {
      currentDir = newDir;
      refreshList();
    }
    else if (pickMode == 1 ||
             pickMode == 2 ||
             pickMode == 3) {
         Intent sendback = new Intent();
         sendback.putExtra("filePath", newDir.toString());
         this.setResult(Activity.RESULT_OK, sendback);
         finish();
    }
  }

  public final void appendAll(List<FileItem> to, List<FileItem> what) {
    for (int i = 0, l = what.size(); i < l; ++i) {
      to.add(what.get(i));
    }
  }

  public final void refreshList() {
    // listFiles returns null for an unreadable or non-directory path; the lists then stay empty
    // and the no-files label is shown.
    File[] entries = currentDir.listFiles();

    // All four lists are cleared first because they are fields reused on every refresh.
    items.clear();
    directories.clear();
    files.clear();
    rootEntries.clear();


    if (entries != null) {
      Drawable map = null;
      for (File e : entries) {
        if (e.isDirectory()) {
         // A child whose absolute path equals rootPath goes into rootEntries, which is placed
         // ahead of the sorted folders and files.
         if (e.getAbsolutePath().equals(rootPath)) {
            rootEntries.add(new FileItem(e.getName(), map));
          } else {
            // Use the folder default icon *before* updating the list
            map = getResources().getDrawable(R.drawable.ic_launcher_folder);
            directories.add(new FileItem(e.getName(), map));
          }
        } else {
          String entryName = e.getName();
          String mimeType = mimeMap.typeOf(entryName);

          // Lookup the default icon for that extension, then use it.
          map = iconForMimeType(mimeType);

          // No icon found; load the default
          if (map == null) {
            map = getResources().getDrawable(R.drawable.icon_file);
          }
          files.add(new FileItem(e.getName(), map));
        }
      }
    }

    // Folders and files are sorted separately by FileItem's ordering, then joined as root entries,
    // folders and files.
    Collections.sort(directories);
    Collections.sort(files);

    appendAll(items, rootEntries);
    appendAll(items, directories);
    appendAll(items, files);

    FileListAdapter fileListAdapter = new FileListAdapter(this);
    fileListAdapter.setItems(items);

    listView.setAdapter(fileListAdapter);
    
    if(fileListAdapter.getCount()==0){
    	findViewById(R.id.tvNoFiles).setVisibility(View.VISIBLE);
    }else{
    	findViewById(R.id.tvNoFiles).setVisibility(View.GONE);
    }
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int idx, long id) {
        String dir = currentDir.getAbsolutePath();
        // The click position indexes items, which relies on the adapter showing items in the same
        // order.
        String filename = items.get(idx).getName();
        File newFile = FileUtils.resolve(dir, filename);

        if (newFile != null) {
          if (newFile.isDirectory()) {
            // Only folders count as a step; picking a file ends the screen through openEntry
            // instead.
            stepsBack++;
          }

          openEntry(newFile);
        }
      }
    });
  }

  /**
   * Button handler: climbs one level while stepsBack is positive, otherwise closes without setting
   * a result.
   */
  public void OnBack(View v) {
    if (this.stepsBack > 0) {
      goBack();
    } else {
      finish();
    }
  }

  /**
   * The counter never goes below zero; at the filesystem root, where getParent is null, the
   * directory stays unchanged.
   */
  public final void goBack() {
	  if (this.stepsBack > 0) {
      this.stepsBack--;
    }

    if (currentDir.getParent() != null) {
      openEntry(currentDir.getParentFile());
    }
  }
}
