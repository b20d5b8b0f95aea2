/*
 * Rebuilds SQL statements from a per-route text log and hands them to RepairDbAdapter to run
 * again. The constructor opens the adapter and derives the log path from the route key, so it must
 * run before repairDatabase. repairDatabase reads the log through readLogLines. It keeps
 * executeNonQuery statements as written. For executeInsertOrUpdate entries, it fetches the named
 * query template, lists its placeholders with parseParameters and substitutes the logged values.
 * parseParameters hands back the placeholder count in the paramCount field. logPath and logLines
 * are static, so every instance shares them.
 */
package app.util;

import android.content.Context;

import app.data.RepairDbAdapter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;

public class DatabaseRepair {
	private RepairDbAdapter database;
	private Context context;
	private static String logPath="";
	private int paramCount=0;
	private static String[] logLines=null;

	/**
	 * Any failure while opening the adapter or building logPath is only logged, so logPath can
	 * stay as the previous instance left it.
	 */
	public DatabaseRepair(Context context) {
		try {
			this.context=context;
			this.database = new RepairDbAdapter(context);
			logLines=null;
			database.openDatabase();
			logPath=AppConstants.APP_FOLDER+"/Logs/DBLog_"+database.getRouteKey()+".txt";
		} catch (Exception e) {
			FileLogger.logException("Repair", e, "Repair");
		}
	}

	/**
	 * Returns -1 when the log is missing or empty or an exception occurs, otherwise whatever
	 * executeQueries returns; closeDatabase is reached only on the -1 paths.
	 */
	public int repairDatabase(){
		String query = "";
		Map<String,String> queryPVal = new LinkedHashMap<String,String>();
		try{
			FileLogger.writeTaggedLog("ConfigAdvancedSettingsV1 - Start Repairing:", this.getClass().getSimpleName(), 3, "NAV");
			logLines=readLogLines();
			if(logLines==null || logLines.length<=0){
				FileLogger.writeTaggedLog("executeQueries - DbLog file does not exist",this.getClass().getSimpleName(), 5, "REPAIR");
				return -1;
			}
			// Sized to the number of log lines, so slots past indexq stay null when some lines are
			// skipped or are not statements.
			String[] lines=new String[logLines.length];
			int indexq = 0;
			String previousText="";
			String date="";
			String value="";
			for(String line:logLines){
				if (line.contains("executeNonQuery")){
					String[] val=line.split("->");
					// Drops the last two characters of the text after the first "->"; for
					// "x->DELETE FROM t; " the kept statement is "DELETE FROM t;".
					value=val[1].substring(0, val[1].length()-2);
					if(value!="")
					{
						lines[indexq]=value;
						indexq++;
					}
				}
				else if (line.contains("executeInsertOrUpdate")){
					String[] value1=line.split("->");
					// The line prefix starts with a dd/MM/yyyy date (characters 0-9) and a time
					// (characters 11-18); together they become "yyyy-MM-dd HH:mm:ss" for DATETIME
					// slots.
					String dateTime=AppUtils.convertDateString(value1[0].substring(0, 10),"dd/MM/yyyy","yyyy-MM-dd");
					date=dateTime+" "+value1[0].substring(11,19);
					String[] value2 = value1[1].split(",");
					// Strips one leading and three trailing characters from the first
					// comma-separated field to get the template name passed to getQuery.
					String tableName=value2[0].substring(1, value2[0].length()-3);
					if(tableName.contains("clsReportLog_InsertPrintLog")) continue;
					query=database.getQuery(tableName);
					String[] qParms=parseParameters(query);
					queryPVal.clear();
					// pvIndex steps through qParms once per loop pass, while i may be stepped
					// back, so the two can drift apart.
					int pvIndex=0;
					for(int i=1;i<value2.length;i++)
					{
						if(i==value2.length-1){
							// the last value carries the statement terminator
							if(value2[i].endsWith(" ; "))
								previousText=value2[i].substring(0, value2[i].length()-3);
							else if(value2[i].endsWith("; "))
								previousText=value2[i].substring(0, value2[i].length()-2);
							else if(value2[i].endsWith(";"))
								previousText=value2[i].substring(0, value2[i].length()-1);
							else
								previousText="";
						}
						else if(qParms[pvIndex] != null && (qParms[pvIndex].equals("DATETIME('NOW', 'LOCALTIME')"))){
							// the logged timestamp replaces DATETIME; re-read the same value unless the counts already match
							if(value2.length-2!=paramCount){
								// When the logged values hold no entry for the DATETIME slot,
								// stepping i back makes the next parameter take the value at this
								// same position.
								i=i-1;
							}
							previousText= "'"+date+"'";
						}
						else{
							previousText=value2[i];
						}
						// Keys are the exact text to replace in the template: the DATETIME
						// expression itself, or "?" plus the parameter name. The LinkedHashMap
						// applies replacements in parameter order, and a repeated key keeps only
						// its latest value.
						queryPVal.put(((qParms[pvIndex] != null && qParms[pvIndex].equals("DATETIME('NOW', 'LOCALTIME')")) ? qParms[pvIndex] : "?" + qParms[pvIndex])
								, previousText);
						pvIndex++;

					}
					// A template without parameters is used unchanged.
					if(queryPVal.isEmpty())
						previousText=query;
					if(queryPVal.size()>0){
						for (Map.Entry<String, String> entry : queryPVal.entrySet())
						{
							query = query.replace(entry.getKey(), entry.getValue());
						}
						previousText=query;
					}
					value=previousText;

						if(value!="")
						{
							lines[indexq]=value;
							indexq++;
						}
				}
			}

			if (logLines.length > 0)
				return database.executeQueries(lines);//execute query
			else {
				FileLogger.writeTaggedLog("executeQueries", this.getClass().getSimpleName(), 5, "REPAIR");
			}
		}
		catch(Exception e)
		{
			FileLogger.logException("executeQueries", e, "Repair");
			FileLogger.writeTaggedLog("executeQueries", DatabaseRepair.class.getSimpleName(), 5, "REPAIR");
		}
		database.closeDatabase();
		return -1;
	}

	/**
	 * Returns the suffix starting at the first chr, or "" when chr is missing or at index 0;
	 * ("a?b", "?") gives "?b".
	 */
	private  String substringFromChr(String source, String chr){
		String results = "";
		int lpos;

		lpos = source.indexOf(chr);
		if (lpos > 0) {
			results = source.substring(lpos);
		}
		return results;
	}

	/**
	 * Returns the prefix before the first chr, or "" when chr is missing or at index 0; ("x,y",
	 * ",") gives "x".
	 */
	private String substringToChr(String source, String chr){
		String results = "";
		int lpos;
		lpos = source.indexOf(chr);
		if (lpos > 0) {
			results = source.substring(0, lpos);
		}
		return results;
	}

	/**
	 * Lists the placeholder names that follow "?" in an INSERT, UPDATE or DELETE template. It
	 * returns null for any other query. The array is sized by the split count, so unused trailing
	 * slots are null; paramCount gets the number of filled slots. Exceptions are logged and the
	 * partial list is returned.
	 */
	private String[] parseParameters(String qry){

		String[] paramList = null;
		int index = 0;
		String param ="", paramSection = "";
		paramCount = 0;
		try {
			//Get parameter list
			if(qry.contains("INSERT")||qry.contains("insert")||qry.contains("Insert")){
				// For "... VALUES (?A, ?B)" the pieces are "?A" and " ?B)", which the trimming
				// below turns into "A" and "B".
				paramSection = substringFromChr(qry, "?");
				String[] pieces = paramSection.split(",");
				paramList = new String[pieces.length];
				for (String rawPiece : pieces){
					String piece = rawPiece;
					if (piece != "" && piece.contains("?") || piece.contains("DATETIME")){
						if (piece.startsWith("?"))
							piece = piece.substring(1);
						else if (piece.startsWith(" ?"))
							piece = piece.substring(2);
						else if (piece.startsWith("  ?"))
							piece = piece.substring(3);
						else if (piece.startsWith("'?"))
							piece = piece.substring(2);
						else if (piece.startsWith(" '?"))
							piece = piece.substring(3);
						else if (piece.startsWith("  '?"))
							piece = piece.substring(2);

						// a lone quote is no parameter
						if (!piece.startsWith("'") || piece.length() != 1) {
							// Any DATETIME call is normalised to the literal that repairDatabase
							// matches on.
							if (piece.contains("DATETIME("))
								piece = "DATETIME('NOW', 'LOCALTIME')";
							else if ((piece.contains("(")) || piece.contains(",")){
								piece = substringToChr(piece, ",");
							}
							else if(piece.contains("'")) {
								if(piece.startsWith("'")) {
									piece = piece.substring(1);
								}
								else if(!piece.endsWith(",'") && !piece.endsWith("')") && !piece.endsWith("'"))
									piece="";
							}
							if (piece != "") {
								if (piece.endsWith(",  "))
									paramList[index] = piece.substring(0, piece.length() - 3);
								else if (piece.endsWith(", "))
									paramList[index] = piece.substring(0, piece.length() - 2);
								else if ((piece.endsWith(",'") || piece.endsWith("')")) && !piece.equals("DATETIME('NOW', 'LOCALTIME')"))
									paramList[index] = piece.substring(0, piece.length() - 2);
								else if (piece.endsWith("'"))
									paramList[index] = piece.substring(0, piece.length() - 1);
								else if (piece.endsWith(" "))
									paramList[index] = piece.substring(0, piece.length() - 1);
								else if (piece.endsWith("' )"))
									paramList[index] = piece.substring(0, piece.length() - 3);
								else if (piece.endsWith(" )"))
									paramList[index] = piece.substring(0, piece.length() - 2);
								else if ((piece.endsWith(")")) && !piece.equals("DATETIME('NOW', 'LOCALTIME')"))
									paramList[index] = piece.substring(0, piece.length() - 1);
								else if ((piece.endsWith(",")))
									paramList[index] = piece.substring(0, piece.length() - 1);
								else
									paramList[index] = piece;

								index++;
							}
						}
					}

				}
			}
			else if(qry.contains("UPDATE")||qry.contains("update")||qry.contains("Update")){
				paramSection = substringFromChr(qry, "?");
				// For "... SET A=?A,B=?B WHERE C=?C" the section is "?A,B=?B WHERE C=?C". The
				// pieces "?A,B", "?B WHERE C" and "?C" each keep their first token, giving A, B, C
				// and paramCount 3.
				String[] pieces = paramSection.split("=");
				paramList = new String[pieces.length];
				for (String rawPiece : pieces){
					if (rawPiece != ""){
						String piece = rawPiece;
						if (piece.startsWith("?"))
							piece = piece.substring(1);
						String[] subPieces;//split by , or space
						if(piece.contains(","))
							subPieces =  piece.split(",");
						else
							subPieces=  piece.split(" ");
						if(subPieces[0].equals("") || subPieces[0].equals(" "))
							subPieces[0]=subPieces[1];
						if(subPieces[0].endsWith("'"))
							subPieces[0]=subPieces[0].substring(0,subPieces[0].length()-1);
						if(subPieces[0].startsWith("?"))
							subPieces[0]=subPieces[0].substring(1);
						paramList[index] = subPieces[0];
						index+=1;
					}

				}
			}
			else if(qry.contains("DELETE")||qry.contains("delete")||qry.contains("Delete")){
				paramSection = substringFromChr(qry, "?");
				String[] pieces = paramSection.split("//?");
				paramList = new String[pieces.length];
				for (String rawPiece : pieces){
					if (rawPiece != ""){
						String piece = rawPiece;
						if (piece.startsWith("?"))
							piece = piece.substring(1);
						String[] subPieces =  piece.split("=");
						for (String subPiece : subPieces){
							param = subPiece.split(" ")[0]; //space split
							paramList[index] = param;
							index+=1;
						}
					}

				}
			}
			FileLogger.writeTaggedLog("getParametersFromQuery", this.getClass().getSimpleName(), 5, "REPAIR");
		} catch (Exception e) {
			FileLogger.writeTaggedLog("getParametersFromQuery - "+e.getMessage(), DatabaseRepair.class.getSimpleName(), 5, "REPAIR");
		}
		paramCount = index;
		return paramList;
	}

	/**
	 * Returns null when the file is absent or an exception occurs. An empty file gives a
	 * one-element array holding "", not an empty array.
	 */
	private String[] readLogLines(){
		String logLines="";
		try{
			File file=new File(logPath);
			if(!file.exists()) return null;
			FileInputStream is = null;
			try {
				is = new FileInputStream(file);
			} catch (FileNotFoundException e) {
			}
			StringBuilder sb = new StringBuilder();
			BufferedReader bReader = new BufferedReader(new InputStreamReader(
					is));
			String line = null;
			try {
				line = bReader.readLine();
			} catch (IOException e) {
			}
			while (line != null) {
				// Each line passes through CryptoUtil.encryptString before it is stored, so
				// repairDatabase's tag checks see the transformed text.
				line=CryptoUtil.encryptString(line, context);
				sb.append(line).append("\n");
				try {
					line = bReader.readLine();
				} catch (IOException e) {
				}
			}
			try {
				is.close();
			} catch (IOException e) {
			}
			logLines=sb.toString();
			return logLines.split("\n");
		}
		catch(Exception ex){
			FileLogger.logException("readTextFile", ex, "Repair");
		}
		return null;
	}
}
