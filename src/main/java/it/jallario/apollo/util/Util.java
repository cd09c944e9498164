/*
 * Static helpers for converting date strings, numbers and SQL placeholders, and for handling
 * Google Play Services errors. Date methods use compact eight-character strings, reorder them by
 * substring position, and return "" or null on failure rather than throw. The Play Services
 * handler maps each error code to a dialog or a resolution request, each with its own request
 * code.
 */
package it.jallario.apollo.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.database.sqlite.SQLiteStatement;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Util {
	
	// ----- Costanti ------------------------------------------------------------------------------

    // Google Play Service 
    final public static int GOOGLE_PLAY_SERVICE_MISSING_CODE     = 91;
    final public static int GOOGLE_PLAY_SERVICE_UPDATE_CODE      = 92;
    final public static int GOOGLE_PLAY_SERVICE_DISABLED_CODE    = 93;
    final public static int GOOGLE_PLAY_SERVICE_SIGN_IN_CODE     = 94;
    final public static int GOOGLE_PLAY_SERVICE_INVALID_ACCT_CODE= 95;
   	final public static int GOOGLE_PLAY_SERVICE_RESOLUTION_CODE  = 96;
	
	// ----- Metodi -------------------------------------------------------------------------------

	/**
	 * Costruttore
	 */
	public Util()
	{
		
	}

    /**
     * Ritorna una data come stringa nel formato indicato
     */
    public static String dateDateToStrDB(Date adData, String asFormat)
    {
    	// Locale.ITALY fixes locale-dependent output, such as month names, regardless of the
    	// device locale.
    	SimpleDateFormat df = new SimpleDateFormat(asFormat, Locale.ITALY);
    	
    	String	rtval = "";
    	// A null date yields "", and a formatting failure is logged and also yields "".
    	if (adData != null)
    	{
    		try{
    			rtval = df.format(adData);
    		}
    		catch (Exception e){
    			System.out.println("Errore durante la conversione di " + adData.toString() + " " + e);
    		}
    	}
    	return rtval;
    }    
    
    public static String dateDateToStrDB(Date adData)
    {
    	return Util.dateDateToStrDB(adData, "yyyyMMdd");
    }

    
    public static Date dateStrToDate(String asData, String asFormat)
    {
		SimpleDateFormat df = new SimpleDateFormat(asFormat, Locale.ITALY);
	    Date		rtval = null;
		
	    try {
			// A string that cannot be parsed is logged and the method returns null, so callers
			// must check for null.
			rtval = df.parse(asData);
		} 
	    catch (Exception e) {
	    	
			System.out.println("Errore durante la conversione di " + asData + " " + e);
		}
	    
	    return rtval;
    }
    
    public static Date dateStrToDate(String asData)
    {
    	return Util.dateStrToDate(asData, "yyyyMMdd");
    }
    
    public static String dateStrToStrDB(String asData)
    {
    	// Requires at least eight characters, or substring throws; an input abcdefgh becomes
    	// abcd-ef-gh, and any characters past the eighth are dropped.
    	return asData.substring(0, 4) + "-" + asData.substring(4, 6) + "-" + asData.substring(6, 8);
    }

    public static String dateStrDBToStr(String asData)
    {
    	// Inverse of dateStrToStrDB: abcd-ef-gh becomes abcdefgh. Fewer than three '-' separated
    	// parts throws ArrayIndexOutOfBoundsException.
    	String[] lsDate = asData.split("-");
    	return lsDate[0] + lsDate[1] + lsDate[2];
    }
    
    public static String dateStrToHuman(String asData)
    {
    	// Reorders abcdefgh to gh/ef/abcd; it needs at least eight characters.
    	return asData.substring(6, 8) + "/" + asData.substring(4, 6) + "/" + asData.substring(0, 4);
    }
    
    public static String datetimeStrToHuman(String asData)
    {
    	String retVal = "";
    	// Inputs shorter than twelve characters return "" instead of throwing; characters 8 to 11
    	// become the time part, and anything after is ignored.
    	if (asData.length() >= 12)
    	{
    		retVal = asData.substring(6, 8) + "/" 
    				 + asData.substring(4, 6) + "/" 
    				 + asData.substring(0, 4) + " " 
    				 + asData.substring(8, 10) + ":" 
    				 + asData.substring(10, 12); 
    	}
    	return retVal;
    }

    public static int getHourFromTime(String asTime)
    {
    	int retVal = -1;
    	try
    	{
    		// Reads the first two characters as the hour, so "HHmm" input is expected; a short,
    		// non-numeric or null string leaves -1.
    		retVal = Integer.parseInt(asTime.substring(0, 2));
    	}
    	catch (Exception e){
    		
    	}
    	
    	return retVal;
    }
    
    public static int getMinuteFromTime(String asTime)
    {
    	int retVal = -1;
    	try
    	{
    		// Characters 2 and 3 hold the minutes; any failure leaves -1.
    		retVal = Integer.parseInt(asTime.substring(2, 4));
    	}
    	catch (Exception e){
    		
    	}
    	
    	return retVal;
    }
    
    /**
     * Formatta un prezzo con due decimali; se abNotZero, lo zero diventa stringa vuota
     */
    public static String prezzoToString(double aPrz, boolean abNotZero){
		String rtval = "";
		// Zero becomes "" only when abNotZero is set; otherwise 0 formats as "0.00", and 3.5 as
		// "3.50".
		if ( !(aPrz == 0 && abNotZero))
		{
			DecimalFormatSymbols dfSymbols = new DecimalFormatSymbols();
		    // Forcing '.' keeps the decimal separator the same whatever the default locale.
		    dfSymbols.setDecimalSeparator('.');
			DecimalFormat df = new DecimalFormat("#0.00");
	        df.setDecimalFormatSymbols(dfSymbols);
			rtval = df.format(aPrz);
		}
		return rtval;
	}
    
	public static String doubleToString(double aValue, String aFormat){
		String rtval = "";
		// Unlike prezzoToString, zero always yields "", whatever the format.
		if (aValue != 0)
		{
			DecimalFormatSymbols dfSymbols = new DecimalFormatSymbols();
		    dfSymbols.setDecimalSeparator('.');
			DecimalFormat df = new DecimalFormat(aFormat);
	        df.setDecimalFormatSymbols(dfSymbols);
			rtval = df.format(aValue);
		}
		return rtval;
	}

	/**
	 * Ritorna aiSize segnaposto "?" separati da virgola
	 */
	public static String makePlaceHolder(int aiSize)
	{
		String lsRetVal = "";
		// For 3, the loop builds "?,?,?," and the trim drops the trailing comma to give "?,?,?"; a
		// size of 0 or less returns "".
		for (int i=0; i < aiSize; i++)
		{
			lsRetVal += "?,";
		}
		if (!lsRetVal.isEmpty())
		{
			lsRetVal = lsRetVal.substring(0, lsRetVal.length()-1);
		}
		return lsRetVal;
	}

    public static void bindParamNullable(SQLiteStatement aStmt, int aiPos, Object aParam)
    {
        // Null binds SQL NULL; a String binds as is, an Integer as its decimal text, and any other
        // non-null type binds "".
        if (aParam != null)
        {
            String lsParam = "";
            if (aParam instanceof String)
            {
                lsParam = (String)aParam;
            }
            else if (aParam instanceof Integer)
            {
                lsParam = Integer.toString((Integer)aParam);
            }
            aStmt.bindString(aiPos, lsParam);
        }
        else
        {
            aStmt.bindNull(aiPos);
        }
    }

    /*
     * Gestisce i problemi relativi a Google Play Services
     */
    static public void handleGooglePlayServices(int result, final Activity activity) {
        Dialog dialog;
        // Only the six listed results are handled; any other value does nothing.
        switch (result) {
            // Google Play Services missing, outdated or disabled: show the error dialog
            case ConnectionResult.SERVICE_MISSING:
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
            case ConnectionResult.SERVICE_DISABLED:
                dialog = null;
                // The inner switch only picks the request code that matches the outer case.
                switch (result) {
                    case ConnectionResult.SERVICE_MISSING:
                        dialog = GooglePlayServicesUtil.getErrorDialog(result, activity, GOOGLE_PLAY_SERVICE_MISSING_CODE);
                        break;
                    case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                        dialog = GooglePlayServicesUtil.getErrorDialog(result, activity, GOOGLE_PLAY_SERVICE_UPDATE_CODE);
                        break;
                    case ConnectionResult.SERVICE_DISABLED:
                        dialog = GooglePlayServicesUtil.getErrorDialog(result, activity, GOOGLE_PLAY_SERVICE_DISABLED_CODE);
                        break;
                }
                // Cancelling the dialog finishes the calling activity.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        activity.finish();
                    }
                });
                dialog.show();
                break;
            case ConnectionResult.SIGN_IN_REQUIRED:
                // Each resolution case wraps the result code in a ConnectionResult and starts the
                // resolution with its own request code; a SendIntentException is only printed.
                ConnectionResult connectionResult = new ConnectionResult(result, null);
                try {
                    connectionResult.startResolutionForResult(activity, GOOGLE_PLAY_SERVICE_SIGN_IN_CODE);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
                break;
            case ConnectionResult.INVALID_ACCOUNT:
                connectionResult = new ConnectionResult(result, null);
                try {
                    connectionResult.startResolutionForResult(activity, GOOGLE_PLAY_SERVICE_INVALID_ACCT_CODE);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
                break;
            case ConnectionResult.RESOLUTION_REQUIRED:
                connectionResult = new ConnectionResult(result, null);
                try {
                    connectionResult.startResolutionForResult(activity, GOOGLE_PLAY_SERVICE_RESOLUTION_CODE);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
