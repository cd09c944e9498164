/*
 * String constants shared across the app: keys, identifiers, a web-service base address and intent
 * argument names, plus small integer codes for request codes, survey tabs, value types and image
 * sources. Nothing here holds state or logic, so any rule comes from the values alone: related
 * codes within a group are distinct, and the groups use separate numeric ranges.
 */
package it.jallario.apollo.util;

/**
 * Constants 
 */
public class Const {

    // General APOLLO Settings
    final public static  String  _AUTHORITY             = "it.jallario.apollo";
    final public static  String  _APPID                 = "1";
    /**
     * The _SHAREDPREF constants are plain key strings; each has a different value, and a new one
     * must not repeat an existing value or the two would share a key.
     */
    final public static  String  _SHAREDPREFLAST        = "lastlogin";
    final public static  String  _SHAREDPREFSYNCHISTORY = "synchistory";
    final public static  String  _SHAREDPREFNAME        = "griguaprefs";
    final public static  String  _SHAREDPREFUTENTEID    = "utenteid";
    final public static  String  _SHAREDPREFVERSION     = "version";
    final public static  String  _SHAREDPREFSYNC        = "lastsync";
    final public static  String  _SHAREDPREFLASTCHK     = "lastcheck";
    final public static  String  _SHAREDPREFLASTCLS     = "lastclear";
    final public static  String  _SHAREDPREFNOME        = "nome";
    final public static  String  _SHAREDPREFCOGNOME     = "cognome";
    /**
     * The value ends with '/', so a relative path can be appended to it with no extra separator.
     */
    final public static  String  _GRBASEURL             = "https://ws.vendor.example/ApolloWSR/wsr/";
    final public static  String  _GR                    = "GR";
    final public static  String  DATENULL               = "20120101010101";
    
    final public static  String  _SHAREDPREFFORCESYNC   = "forcesync";
    final public static  String  _SHAREDPREFUSER        = "username";
    final public static  String  _SHAREDPREFPASS        = "password";
    final public static  String  _SHAREDPREFHISTORY     = "history";
    final public static  String  _SHAREDPREFWSURL       = "wsurl";

	// Activity Request Code
	public static  final  int   REQ_CODE_LOGIN_ACTIVITY  = 1;
	/**
	 * Request codes 1 to 4 are distinct, so a result can be matched to the activity that produced
	 * it.
	 */
	public static  final  int   REQ_CODE_SURVEY_ACTIVITY = 2;
	public static  final  int   REQ_CODE_SYNC_ACTIVITY   = 3;
    public static  final  int   REQ_CODE_INSERT_FORM_ACTIVITY = 4;

	// Survey Tab
	public final static  int    _SURVEY_TAG_HOME   = 1;
	/**
	 * Tab tags run consecutively from 1 to 8 with no gaps.
	 */
	public final static  int    _SURVEY_TAG_SPZMKT = 2;
	public final static  int    _SURVEY_TAG_PROD   = 3;
	public final static  int    _SURVEY_TAG_CONS   = 4;
	public final static  int    _SURVEY_TAG_QUEST  = 5;
	public final static  int    _SURVEY_TAG_STAFF  = 6;
	public final static  int    _SURVEY_TAG_REPORT = 7;
    public final static  int    _SURVEY_TAG_LANCI  = 8;
	
    // TIPI DI DATO TABELLE EAV
    public static final int _TYPE_STRING  = 1;    
    /**
     * Value-type codes 1, 2 and 3 are distinct, and a stored type is identified by comparing
     * against them.
     */
    public static final int _TYPE_INTEGER = 2;
    public static final int _TYPE_DECIMAL = 3;

	// ---- Activity Args ----------------------------------------------------------------
	final public static  String  ARG_SELECTEDITEM        = "it.jallario.apollo.ITEMSELECTED";
	/**
	 * Each argument key starts with the same text as _AUTHORITY, followed by a distinct suffix.
	 */
	final public static  String  ARG_SELECTEDDMNID       = "it.jallario.apollo.DMNSELECTED";
	final public static  String  ARG_SELECTEDQSTID       = "it.jallario.apollo.QSTSELECTED";
	final public static  String  ARG_CURRENTDATAVISITA   = "it.jallario.apollo.CURRENTDATAVISITA";
	final public static  String  ARG_STATUS              = "it.jallario.apollo.STATUS";
   	
    // Image Settings
    final public static int _FROMCAMERA = 100;
    /**
     * Image codes 100 to 102 lie outside both the request codes 1 to 4 here and the range 91 to 96
     * used in Util.
     */
    final public static int _FROMGALLERY = 101;
    final public static int _IMAGETAKEN = 102;

}
