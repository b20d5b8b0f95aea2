/*
 * Appends timestamped log lines to text files under AppConstants.rootFolderPath/Logs and echoes
 * most of them to logcat. Most public entry points funnel into writeTaggedLog or writeLevelLog,
 * which drop messages whose level is above AppConfig.zoomLevel. writeTraceLog and writeDbLog write
 * with no level check. Every writer needs setContext to have been called first, and serialises its
 * file append on the application's shared cacheLock. decryptFile rewrites a whole log file line by
 * line through CryptoUtil into a second folder.
 */
package app.util;

import android.content.Context;
import android.util.Log;

import app.data.RouteControlDao;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

public class AppLogger 
{
    /**
     * Must be set before any write, because each writer casts its application context to
     * XnappPreSalesMain to reach cacheLock; while it is null, the resulting exception is swallowed
     * and nothing is logged.
     */
    public static Context context;
    public static void setContext(Context applicationContext)
    {
        context = applicationContext;
    }
    /**
     * Writes under the fixed tag "xnapppresales" at level 1, so it is kept whenever
     * AppConfig.zoomLevel is at least 1.
     */
    public static void logTrace(String logString)
    {
        writeTaggedLog(logString, "xnapppresales", 1, "TRACE");
    }
    /**
     * Builds "Exception in <method>:<message>,lineNo:<n>" and logs it as ERROR at level 1, using
     * fileName as the tag.
     */
    public static void logException(String methodNmae,Exception ex,String fileName )
    {
        String logString="";
        if(ex != null) {
            int lineNo = 0;
            // Scans every stack frame without breaking, so the last matching frame wins; with no
            // match, lineNo stays 0.
            for (int i = 0; i < ex.getStackTrace().length; i++) {
                if (ex.getStackTrace()[i].getMethodName() != null && ex.getStackTrace()[i].getFileName() != null) {
                    // The frame's method name must occur inside methodNmae, and fileName inside
                    // the frame's file name; e.g. method "loadOrders" with file "OrderActivity"
                    // matches a frame loadOrders in OrderActivity.java.
                    if ((methodNmae.contains(ex.getStackTrace()[i].getMethodName())) && (ex.getStackTrace()[i].getFileName()).contains(fileName)) {
                        lineNo = ex.getStackTrace()[i].getLineNumber();
                    }
                }

            }

            logString = "Exception in " + methodNmae + ":" + ex.getMessage() + ",lineNo:" + lineNo + "";
        }
        else logString = "Exception in "+ methodNmae+ ":"+"null";
        writeTaggedLog(logString,fileName,1,"ERROR");
    }
    // Only messages whose level does not exceed the configured level are written.
    public static  void writeLevelLog(String logString,String tag,int displayLevel)
    {
        try
        {
            if(displayLevel<=AppConfig.zoomLevel)
            {
                // The cast requires the Application class to be XnappPreSalesMain; it happens
                // before the logcat call, so a failure here also suppresses the logcat output.
                final XnappPreSalesMain XnappPreSalesMain=(XnappPreSalesMain)context.getApplicationContext();

                // Logcat output always uses priority ERROR, whatever level the message has.
                Log.e("xnapppresales",tag+"\n"+logString);
                // Every writer in this class takes this same lock around its file append, so lines
                // from different threads are not interleaved.
                XnappPreSalesMain.cacheLock.lock();

                {
                    final String folderPath= AppConstants.rootFolderPath+ "/Logs/";
                    File fileFolder = new File(folderPath);
                    if(!fileFolder.isDirectory() || !fileFolder.exists())
                        fileFolder.mkdirs();

                    // All levelled and tagged messages share one file per AppConstants.logFileId,
                    // opened in append mode below.
                    final String filename="XnappLogs_"+AppConstants.logFileId+".txt";

                    File file = new File(fileFolder,filename);
                    if (!file.exists())
                        file.createNewFile();
                    FileWriter fileWritter = new FileWriter(file, true);
                    BufferedWriter br = new BufferedWriter(fileWritter);
                    // The line is always labelled TRACE here, unlike writeTaggedLog, and the whole
                    // formatted line is passed through CryptoUtil.decryptString before writing.
                    logString =CryptoUtil.decryptString(AppUtils.formatCurrentDate("dd/MM/yyyy HH:mm:ss")+"\tTRACE\t  :  "+tag+"\t"+logString +" ; ",context);
                    br.write(logString+"\r\n");
                    br.close();
                    fileWritter.close();
                }
                XnappPreSalesMain.cacheLock.unlock();
            }

        }catch (Exception ex)
        {
        }
    }

    /**
     * Same steps as writeLevelLog, but the caller supplies the level label written into the line.
     */
    public static  void writeTaggedLog(String logString,String tag,int displayLevel,String LogLevelName)
    {
        try
        {
            if(displayLevel<=AppConfig.zoomLevel)
            {
                final XnappPreSalesMain XnappPreSalesMain=(XnappPreSalesMain)context.getApplicationContext();

                Log.e("xnapppresales",tag+"\n"+logString);
                XnappPreSalesMain.cacheLock.lock();

                {
                    final String folderPath= AppConstants.rootFolderPath+ "/Logs/";
                    File fileFolder = new File(folderPath);
                    if(!fileFolder.isDirectory() || !fileFolder.exists())
                        fileFolder.mkdirs();

                    final String filename="XnappLogs_"+AppConstants.logFileId+".txt";

                    File file = new File(fileFolder,filename);
                    if (!file.exists())
                        file.createNewFile();
                    FileWriter fileWritter = new FileWriter(file, true);
                    BufferedWriter br = new BufferedWriter(fileWritter);
                    // Produces e.g. "dd/MM/yyyy HH:mm:ss\tINFO\t  :  tag\tmessage ; " before the
                    // CryptoUtil pass and the CRLF terminator.
                    logString =CryptoUtil.decryptString(AppUtils.formatCurrentDate("dd/MM/yyyy HH:mm:ss")+"\t"+LogLevelName+"\t  :  "+tag+"\t"+logString +" ; ",context);
                    br.write(logString+"\r\n");
                    br.close();
                    fileWritter.close();
                }
                XnappPreSalesMain.cacheLock.unlock();
            }

        }catch (Exception ex)
        {
        }
    }




    /**
     * Writes with no level check, so it is written at any AppConfig.zoomLevel.
     */
    public static void writeTraceLog(String text, final String strActivityName)
    {
        final String filePath;
        final XnappPreSalesMain XnappPreSalesMain;
        try {
            XnappPreSalesMain=(XnappPreSalesMain)context.getApplicationContext();
            XnappPreSalesMain.cacheLock.lock();

            filePath= AppConstants.rootFolderPath+ "/Logs/";
            File fileFolder = new File(filePath);
            if(!fileFolder.isDirectory() || !fileFolder.exists())
                fileFolder.mkdirs();

            // This file has no extension and no logFileId, so it is separate from
            // XnappLogs_<id>.txt.
            final String filename = "XnappLogs";
            File file = new File(fileFolder, filename);
            if (!file.exists())
                file.createNewFile();

            FileWriter fileWritter = new FileWriter(file, true);
            @SuppressWarnings("resource")
            BufferedWriter br = new BufferedWriter(fileWritter);

            text = CryptoUtil.decryptString(AppUtils.formatCurrentDate("dd/MM/yyyy HH:mm:ss") + " Trace : " + strActivityName + "\t" + text + " ; ", context);
            br.write(text + "\r\n");
            br.close();
            fileWritter.close();

            XnappPreSalesMain.cacheLock.unlock();
        } catch (Exception e) {
        }
    }

    /**
     * Database log lines go to a per-route file and are written at any AppConfig.zoomLevel.
     */
    public static void writeDbLog(String text)
    {

        try
        {
            final String filePath;
            final XnappPreSalesMain XnappPreSalesMain=(XnappPreSalesMain)context.getApplicationContext();
            XnappPreSalesMain.cacheLock.lock();

            filePath = AppConstants.rootFolderPath+ "/Logs/" ;
            File fileFolder = new File(filePath);
            if(!fileFolder.isDirectory() || !fileFolder.exists())
                fileFolder.mkdirs();

            // The route key is read on every call, so a change of route starts a new DBLog file.
            final String filename = "DBLog_"+ RouteControlDao.getRouteKey()+".txt";
            File file = new File(fileFolder, filename);
            if (!file.exists())
                file.createNewFile();

            FileWriter fileWritter = new FileWriter(file, true);
            @SuppressWarnings("resource")
            BufferedWriter br = new BufferedWriter(fileWritter);

            text = CryptoUtil.decryptString(AppUtils.formatCurrentDate("dd/MM/yyyy HH:mm:ss")+"\t"+text +" ; ",context);
            br.write(text + "\r\n");

            br.close();
            fileWritter.close();

            XnappPreSalesMain.cacheLock.unlock();
        }
        catch (Exception e) {
        }
    }
    // Converts each line of folderPath/fileName into a copy in folderpath named without the "_current" suffix.
    public static String decryptFile(String folderPath,String fileName,String folderpath)
    {
        String strfileName ="";
        // Start timestamp for the elapsed time reported as " Decrypt Time" at the end.
        long dCurrentTime = System.currentTimeMillis();
        try
        {
            logTrace("Start time = "+System.currentTimeMillis(),"XnappLogs");
            // Only the output name drops "_current"; e.g. "log_current.txt" is read and "log.txt"
            // is written into folderpath.
            strfileName = fileName.replace("_current","");
            File file =new File(folderpath,strfileName);


            if(!file.exists())
                file.createNewFile();
            // Opened with append false, so an existing output file is overwritten; it is created
            // before the input is opened, so a missing input leaves an empty output.
            FileWriter fileOutputStream 			= new FileWriter(file,false);
            BufferedWriter bufferedWriter 	   		= new BufferedWriter(fileOutputStream);



            // The input path is built from folderPath with a "/" separator, while the output goes
            // into folderpath.
            FileInputStream fis = new FileInputStream(folderPath+"/"+fileName);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader bufReader= new BufferedReader(isr);
            String aReceiptString, data = "";
            String decryptString="";
            while ((data = bufReader.readLine()) != null)
            {
                try{
                    aReceiptString =data;
                    // Empty lines and lines whose CryptoUtil.encryptString call throws both become
                    // "", and the check below drops them from the output.
                    if(!aReceiptString.isEmpty())
                        decryptString = CryptoUtil.encryptString(aReceiptString, context);
                    else decryptString="";
                }catch (Exception e) {
                    Log.e("XnappLog","Decrypy Error: "+e.toString());
                    decryptString="";
                }
                if(!decryptString.isEmpty())
                    bufferedWriter.write(decryptString+"\r\n");
            }
            bufReader.close(); isr.close();
            fis.close();

            bufferedWriter.close();
            fileOutputStream.close();
            logTrace("End time = "+System.currentTimeMillis(),"XnappLogs");
            logTrace(" Decrypt Time = "+(System.currentTimeMillis()-dCurrentTime),"XnappLogs");
            // On success the stripped output name is returned. On a caught error the same name is
            // returned from the end of the method, even if the output is incomplete.
            return strfileName;
        }catch (FileNotFoundException e) {
            Log.e("XnappLog","File not found: "+e.toString());
        } catch (IOException e) {
            Log.e("XnappLog","Can not read file: "+e.toString());
        }
        catch (Exception ex){
            Log.e("XnappLog","Decrypy Error1: "+ex.toString());
        }
        return strfileName;
    }

    /**
     * Passes level 4, so these messages are written only when AppConfig.zoomLevel is 4 or more.
     * decryptFile uses it for its timing lines.
     */
    public static void logTrace(String functionName, String tag)
    {
        writeLevelLog(functionName,tag,4);
    }

    // A message with the caller's tag, written at level 1 like the one-argument logTrace.
    public static void logWithTag(String logString, String tag)
    {
        writeLevelLog(logString,tag,1);
    }

    /**
     * Same path as the one-argument logTrace but labelled INFO with the caller's tag.
     */
    public static void logMessage(String logString, String tag)
    {
        writeTaggedLog(logString,tag,1,"INFO");
    }

    /**
     * Alias of the one-argument logTrace: tag "xnapppresales", level 1, TRACE.
     */
    public static void log(String logString)
    {
        logTrace(logString);
    }

    /**
     * log, logEvent and writeLog are identical pass-throughs to writeTaggedLog.
     */
    public static void log(String logString,String tag,int displayLevel,String LogLevelName)
    {
        writeTaggedLog(logString,tag,displayLevel,LogLevelName);
    }

    public static void logEvent(String logString,String tag,int displayLevel,String LogLevelName)
    {
        writeTaggedLog(logString,tag,displayLevel,LogLevelName);
    }

    public static void writeLog(String logString,String tag,int displayLevel,String LogLevelName)
    {
        writeTaggedLog(logString,tag,displayLevel,LogLevelName);
    }

    /**
     * Delegates unchanged to logException, so the line number lookup and ERROR label are the same.
     */
    public static void logError(String methodName,Exception ex,String fileName)
    {
        logException(methodName,ex,fileName);
    }
}
