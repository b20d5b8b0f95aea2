package com.evdenor.xnapppresales.common;

import android.support.multidex.MultiDexApplication;

import app.util.SignalLock;
import app.data.AppDataGateway;
import app.model.KeyValue;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Application subclass holding process-wide state shared across screens. All fields reset when the
 * process restarts. MultiDexApplication enables multidex loading on older Android versions.
 */
public class XnappPreSalesMain extends MultiDexApplication {
    public int state = 1;
    public Boolean debugMode = false;
    public boolean busy = false;
    public double latitude = 0.0;
    public double longitude = 0.0;
    public int retryCount = 0;
    public boolean syncPending = false;
    public String deviceId = "";
    public String appVersion = "";
    public String region = "";
    public double totalAmount = 0.0;
    public double discount = 0.0;
    public double taxRate = 0.0;
    public int selectedRow = -1;
    public boolean dirty = false;
    public int pendingCount;
    public int errorCount = 0;
    /** The code of the last sync error looked up (AppUtils.getSyncErrorMessage); the sync screen asks for a new key on 12 and 32. */
    public int syncErrorCode = 0;
    /** Set (1) when the user answered the update prompt. */
    public int updatePromptResult = 0;
    /** The auto sync time that the advanced settings show when it is set. */
    public String language = "";
    /** Set when product groups carry hierarchy codes (DbCommon): the promotion queries then also match by hierarchy. */
    public boolean locked = false;
    public boolean printing = false;
    public boolean uploading = false;
    public String username;
    public String fullName;
    public String currentScreen = "";
    public boolean firstRun = false;
    /**
     * The lock fields start null and must be assigned before any use.
     */
    public ReentrantLock printLock;
    public ReentrantLock uploadLock;
    public ReentrantLock saveLock;
    public ReentrantLock cacheLock;
    public ReentrantLock syncLock;
    public ReentrantLock sessionLock;
    public SignalLock prefs;
    public int sequenceNo = 0;
    public int queueSize = 0;
    public String lastSearch = "";
    public AppDataGateway database;
    public ArrayList<String> historyList;
    public ArrayList<KeyValue[]> itemBatches;
    public String sessionToken = "";
    public String mode = "";
}
