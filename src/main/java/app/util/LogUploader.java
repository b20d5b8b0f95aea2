/*
 * Collects diagnostic files into a list, zips them, and either returns the zip's path or uploads
 * it. uploadLogs takes per-call switches and age limits and adds a database copy. It then has
 * collectFiles scan the logs, backup, PODBackup and repair folders, and has addFile pick up print
 * text files; both append to the shared entries list. The zip is written to a temp folder under
 * storagePath and, unless flag is 1, sent through SyncManager.uploadLogFile.
 */
package app.util;

import android.content.Context;

import app.data.DbHelper;
import app.data.LocationConfig;
import app.data.RepairDbAdapter;
import app.data.RouteSettings;
import app.presales.sync.SyncManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;

public class LogUploader {
    /**
     * Path parts for one file to zip; directory ends with a slash, so directory plus fileName is
     * the full path passed to the Compressor.
     */
    public static class LogEntry{
        public String directory = "";
        public String fileName = "";
    }

    public boolean backupEnabled = false;
    public boolean logsEnabled = false;
    public boolean podEnabled = false;
    /**
     * Maximum file age in days per category. These defaults apply only while no call has passed a
     * non-null pbDays, which overwrites them for the life of this object.
     */
    public int backupDays = 2;
    public int logDays = 2;
    public int podDays = 2;

    public Context context;
    public ArrayList<LogEntry> entries;

    public LogUploader(Context context) {
        try {
            this.context = context;
        } catch (Exception ex) {
            FileLogger.logException("UploadLogs", ex, LogUploader.class.getSimpleName());
        }
    }

    /**
     * Returns AppUtils.daysBetween from the file's modification time to now, or -1 if that throws;
     * collectFiles negates this value before comparing it with a limit.
     */
    public static long daysSinceModified(long lastModified) {
        long daysDiff = -1;
        try {
            Calendar aCal = Calendar.getInstance();
            aCal.setTimeInMillis(lastModified);
            Calendar lastDate = aCal;
            Calendar todayDate = Calendar.getInstance();
            daysDiff = AppUtils.daysBetween(lastDate, todayDate);

        } catch (Exception ex) {
            FileLogger.logException("getDateDifferenceOfFile", ex, "MainMenu.java");
        }
        return daysDiff;
    }

    /**
     * Both arrays are read in the order backup, logs, POD and need at least three elements; the
     * reads sit outside the try, so a short array throws to the caller. AutoUploadThread passes
     * all true with days {sequenceNo, queueSize, 0}. An empty string comes back when compression
     * or anything else fails.
     */
    public String uploadLogs(int flag,boolean[] pbConfigValue,int []pbDays){
        String pathOfFile = "";
        if(pbConfigValue != null) {
            backupEnabled = pbConfigValue[0];
            logsEnabled = pbConfigValue[1];
            podEnabled = pbConfigValue[2];
        }

        if(pbDays != null) {
            backupDays = pbDays[0];
            logDays = pbDays[1];
            podDays = pbDays[2];
        }

        try {
            entries = new ArrayList<>();
            entries.clear();

            File directoryPath = new File(AppConstants.storagePath + "/" + "UploadLogs");
            if (!directoryPath.isDirectory() && !directoryPath.exists())
                directoryPath.mkdirs();

            String filePath;
            DbHelper dbContext = new DbHelper(context);
            // The file added here is whatever path resolveDbPath returns for a target inside
            // UploadLogs, and only if that file exists.
            File dirPath = new File(dbContext.resolveDbPath(AppConstants.storagePath + "/UploadLogs/XnappPresalesDB.s3db"));

            if (dirPath.exists()) {
                LogEntry logEntry = new LogEntry();
                logEntry.directory = AppConstants.storagePath + "/UploadLogs/";
                logEntry.fileName = dirPath.getName();
                long date = dirPath.lastModified();
                entries.add(logEntry);

                dbContext.close();
            }

            filePath = AppConstants.storagePath + "/Logs/";
            String destinationPath = AppConstants.storagePath + "/UploadLogs";
            // The second argument selects the collectFiles mode: 2 logs, 1 backup databases, 3
            // images, 4 repair databases, all written to UploadLogs. Flag 1 includes logs even
            // when logsEnabled is false.
            if (flag == 1 || logsEnabled)
                collectFiles(filePath, 2, logDays, destinationPath);

            filePath = AppConstants.storagePath + "/Backup/";

            if (backupEnabled)
                collectFiles(filePath, 1, backupDays, destinationPath);

            filePath = AppConstants.storagePath + "/PODBackup/";
            if (podEnabled) {
                collectFiles(filePath, 3, podDays,destinationPath);
            }

            filePath = AppConstants.storagePath + "/Repair/";
            // The repair folder is scanned on every call; mode 4 applies no age check, so the
            // limit of 0 has no effect.
            collectFiles(filePath, 4, 0,destinationPath);

            if (flag == 1) {
                filePath = AppConstants.storagePath + "/OrderPrint.txt";
                addFile(filePath);

                filePath = AppConstants.storagePath + "/InvoicePrint.txt";
                addFile(filePath);

                filePath = AppConstants.storagePath + "/CollectionPrint.txt";
                addFile(filePath);
            }

            String[] files = new String[entries.size()];

            int x = 0;
            for (LogEntry entry : entries) {
                files[x] = entry.directory + entry.fileName;
                x++;
            }

            File tempPath = new File(AppConstants.storagePath + "/xnapppresales/tmpXnappLogs");
            if(! tempPath.isDirectory() && ! tempPath.exists())
                tempPath.mkdirs();

            String zipFileName = "XnappLogs_" + LocationConfig.getTenantCode() + "_" + RouteSettings.getRouteCode() + "_" + AppUtils.getDeviceId2() + "_" + AppUtils.formatCurrentDate("ddMMyyyHHmmss") + ".zip";
            String zipFilePath = AppConstants.storagePath + "/xnapppresales/tmpXnappLogs/" + zipFileName;

            try {
                // A failed compression is logged and nothing is uploaded or returned.
                new Compressor(files, zipFilePath).compress();
            } catch (IOException e) {
                FileLogger.logException("uploadLog->IOException", e, this.getClass().getSimpleName());
                return pathOfFile;
            }

            // Flag 1 stops before any network call and hands back the local zip path.
            if (flag == 1) return zipFilePath;

            File zipFile = new File(zipFilePath);

            SyncManager syncManager = new SyncManager(context, AppConfig.webServiceUrlBase, AppConfig.webServiceUrlDefault, AppConfig.webServiceUrl);
            pathOfFile = syncManager.uploadLogFile(zipFile, zipFileName, zipFilePath);

        } catch (Exception e) {
            FileLogger.logException("uploadLog", e, LogUploader.class.getSimpleName());
        }
        return pathOfFile;
    }

    /**
     * Adds only files that exist and records them under storagePath itself, so the path rebuilt
     * for zipping is correct only for files sitting directly in that folder.
     */
    public final void addFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            LogEntry entry = new LogEntry();
            entry.directory = AppConstants.storagePath + "/";
            entry.fileName = file.getName();
            long date = file.lastModified();
            entries.add(entry);
        }
    }

    /**
     * The days argument selects the mode (-1 or 1 to 4), not a count. configDate is the maximum
     * age in days, with -1 meaning no limit, and some modes first decrypt or restore the file into
     * the upload folder.
     */
    public final void collectFiles(String path, int days, int configDate,String destinationPath) {
        int x=0;
        try {

            // Strips one trailing slash; an empty path makes substring throw, and the catch below
            // logs it, adding nothing.
            if (path.substring(path.length() - 1).equals("/"))
                path = path.substring(0, path.length() - 1);

            File f = new File(path);
            boolean exist = false;
            File check = new File(f + "/");

            if (check.isDirectory() && check.exists())
                exist = true;

            if (exist) {
                File[] listFile = f.listFiles();

                Arrays.sort(listFile, new Comparator<File>() {
                    public int compare(File f1, File f2) {
                        return Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
                    }
                });

                for (; x < listFile.length; x++) {
                    LogEntry entry = new LogEntry();
                    // The default entry names the file under destinationPath; mode 2 replaces the
                    // name with the one decryptFile returns, while the database and repair modes
                    // build their own entries.
                    entry.directory = destinationPath + "/";
                    entry.fileName = listFile[x].getName();
                    long date = listFile[x].lastModified();

                    long iDiffDate = daysSinceModified(listFile[x].lastModified());
                    // Negating turns the day difference into the age compared with configDate; for
                    // a value of -3 the age is 3, which passes a limit of 3 but not 2.
                    iDiffDate = iDiffDate * -1;
                    String name = listFile[x].getName();

                    if (days == -1) {
                        // Since && binds before ||, this matches any name containing
                        // XnappPresalesDB or DBLog, and XnappLogs names only when they also
                        // contain logFilter; no age check applies.
                        if (name.contains("XnappPresalesDB") || name.contains("XnappLogs") && name.contains(AppConstants.logFilter) || name.contains("DBLog")) {
                            entries.add(entry);
                        }

                    }
                    else {
                        if (name.contains("XnappPresalesDB") && days == 1) {
                            if((iDiffDate <= configDate)|| configDate==-1) {
                                DbHelper dbContext = new DbHelper(context);
                                File dirPath = new File(dbContext.restoreDatabase(AppConstants.storagePath + "/UploadLogs/" + name, path + "/" + name));
                                if (dirPath.exists()) {
                                    LogEntry logEntry = new LogEntry();
                                    logEntry.directory = AppConstants.storagePath + "/UploadLogs/";
                                    logEntry.fileName = dirPath.getName();
                                    long date_modified = dirPath.lastModified();
                                    entries.add(logEntry);

                                    dbContext.close();
                                }
                            }
                        }
                        else if (name.contains("XnappLogs") || (name.contains("DBLog") && days == 2)) {
                            if(iDiffDate <= configDate || configDate==-1) {
                                entry.fileName = FileLogger.decryptFile(path, entry.fileName, destinationPath);
                                long lastModified = listFile[x].lastModified();
                                entries.add(entry);
                            }
                        }
                        else if((name.contains("jpg") || name.contains("jpeg") || name.contains("png")) && days == 3) {
                            if (iDiffDate<= configDate || configDate==-1)
                                entries.add(entry);
                        }
                        else if (name.contains("XnappPresalesDB_Repair") && days == 4) {
                            RepairDbAdapter dbContext1 = new RepairDbAdapter(context);
                            File dirPath;
                            if (name.contains("XnappPresalesDB_Repair_bk.s3db"))
                                dirPath = new File(dbContext1.decryptRepairDbToFile(AppConstants.storagePath + "/UploadLogs" + "/Repair/" + "XnappPresalesDB_Repair_bk.s3db"));
                            else
                                dirPath = new File(dbContext1.decryptRepairDbToFile(AppConstants.storagePath + "/UploadLogs" + "/Repair/" + "XnappPresalesDB_Repair.s3db"));

                            if (dirPath.exists()) {
                                LogEntry logEntry = new LogEntry();
                                logEntry.directory = AppConstants.storagePath + "/UploadLogs/Repair/";
                                logEntry.fileName = dirPath.getName();
                                long date_modified = dirPath.lastModified();
                                entries.add(logEntry);
                                dbContext1.closeDatabase();
                            }

                        } else if (configDate != -1 && iDiffDate > configDate) {
                            // files are sorted newest first, so stop at the first one past the limit
                            break;
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            // Any exception ends this folder's scan, keeping entries already added.
            FileLogger.logException("listFilesofDir", e, "MainMenu.java");
        }
    }

}
