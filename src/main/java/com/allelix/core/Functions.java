/*
 * Provides shared helpers for the app's screens. It saves and loads bitmaps and text either under
 * a folder on external storage or in app-private files, depending on a preferred location that is
 * read once from the Broker's device and then cached. It also fetches images over HTTP, builds
 * dialogs and mail intents, and reads and writes string and long values in a SharedPreferences
 * file. Most methods reach global state through Broker.getDefaultBroker(), and resource ids are
 * looked up by name through the ParcelHelper taken in the constructor. setDefaultApplicationParams
 * fills the Broker with device data and the API key and asks for the user's location; fetchConfig
 * reads the location that manager holds, and postConfigRequest stores the resulting config.
 */
package com.allelix.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.Toast;

import com.allelix.core.resultset.ConfigResultSet;
import com.allelix.core.resultset.ResultSetDelegate;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Functions {
	
	private static final String TAG = "Functions";
	
	/**
	 * Subfolder added to the external storage root; writeFileToDir, readFile and getImages all use
	 * it, so files written to "sdcard" are read back from the same place.
	 */
	String dirName="/mvc/";	
	/**
	 * Category id to drawable id cache, created and filled on first use by
	 * getCategoryResourceIdById.
	 */
	HashMap<Integer,Integer> catHashMap;
	/**
	 * Cached save location, null until the first file call fetches it from the Broker's device.
	 * Only the value "sdcard" selects external storage; any other value means app-private files.
	 * Once set, this instance does not fetch it again, except when getImages is called with a null
	 * location.
	 */
	String location=null;
	/**
	 * Default SharedPreferences file, used whenever a preference method gets a null file name or
	 * has no name parameter.
	 */
	private static final String PREFS_NAME = "mvcpreferences";
	
	/**
	 * Subtracted from the maximum heap size in logHeap; at 0.0 the kill threshold is the maximum
	 * heap size itself.
	 */
	private static final double MEMORY_BUFFER_LIMIT_FOR_RESTART=0.0;
	
	ProgressDialog progressDialog;
	private ParcelHelper parcelHelper;
	
	/**
	 * The activity is handed to the Broker when the parcel helper is obtained; the no-argument
	 * constructor passes null instead.
	 */
	public Functions(Activity context){
		parcelHelper = Broker.getDefaultBroker().getDefaultParcelHelper(context);
	}
	public Functions(){
		parcelHelper = Broker.getDefaultBroker().getDefaultParcelHelper(null);
	}
	
	
	/**
	 * Downloads and decodes the image at imagePath, stores it as a PNG named iconName through
	 * writeFileToDir, and returns the bitmap. Connection and stream errors are thrown to the
	 * caller. Errors while resizing or writing are swallowed, and the bitmap is still returned. If
	 * decoding yields null, the NullPointerException from getWidth is caught and null is returned.
	 */
	public Bitmap requestImagesFromWeb(String imagePath, String iconName, Context context) throws Throwable {
			Bitmap bm = null;
			int newWidth=500;
			int newHeight=500;
			Bitmap resizedBitmap = null;
			
			URL url=new URL(imagePath);
			URLConnection conn = url.openConnection();
			conn.connect();
			BufferedInputStream bis = new BufferedInputStream(conn.getInputStream(), 100);
			bm = BitmapFactory.decodeStream(bis);
			bis.close();
			finalize();

			try{
				// The image is scaled only when both sides exceed 500, and then to exactly 500 x
				// 500 without keeping the aspect ratio. For example, 800 x 600 becomes 500 x 500,
				// while 800 x 400 is kept as it is.
				if(bm.getWidth()>newWidth && bm.getHeight()>newHeight){
					resizedBitmap = Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
				}else{
					resizedBitmap = bm;
				}
				 // text is null here, so writeFileToDir takes the bitmap branch.
				 writeFileToDir(context, iconName, resizedBitmap,null);			
				 freeResources();
			}catch (Exception e) {
				
			}

		return resizedBitmap;
	}


	/**
	 * When text is non-null, its bytes in the platform default charset are written and object is
	 * ignored. Otherwise object must be a Bitmap, which is compressed as PNG. Every exception,
	 * including a ClassCastException from a non-Bitmap object, is swallowed, so callers cannot
	 * tell whether the write succeeded.
	 */
	public void writeFileToDir(Context context, String iconName, Object object,String text){
		FileOutputStream os = null;
		try{
			// The preferred location is fetched lazily from the Broker's device and kept for later
			// calls.
			if(location==null){
				location = Broker.getDefaultBroker().getDefaultDevice().getPreferredSavedLocation();
	
			}
			if(location.equals("sdcard")){
				String root = Environment.getExternalStorageDirectory()+dirName;				
				// The result of mkdirs is ignored, and an existing folder is fine;
				// FileOutputStream fails if the folder still cannot be created.
				new File(root).mkdirs(); //Creating the directory on external storage
				File file = new File(root, iconName);
				os = new FileOutputStream(file);		
			}else{
				// MODE_PRIVATE replaces any existing app file with the same name.
				os = context.openFileOutput(iconName,Activity.MODE_PRIVATE);
			}
			if(text!=null){
				os.write(text.getBytes());
			}else{
				((Bitmap)object).compress(Bitmap.CompressFormat.PNG, 100, os);
			}		
			// The stream is flushed before the finally block closes it; close errors are ignored.
			os.flush();
		}catch(Exception e){
		}finally{
			try{
				if(os!=null){
					os.close();
				}
			}catch(IOException e){}
		}
	}
	/**
	 * Reads a file from the same place writeFileToDir writes to and returns its text with each
	 * line followed by '\n'. For example, a file holding "a\nb" gives "a\nb\n". A missing or
	 * unreadable file gives whatever was read before the error, possibly "", and never null.
	 */
	public String readFile(Context context,String fileName) {
		String root=context.getFilesDir().getAbsolutePath();
		if(location==null){
			location = Broker.getDefaultBroker().getDefaultDevice().getPreferredSavedLocation();															
		}
		if(location.equals("sdcard")){
			root = Environment.getExternalStorageDirectory()+dirName;
		}
        File file = new File(root, fileName);
        StringBuilder text = new StringBuilder();
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
        }catch (IOException e) {
        }
        return text.toString();
	}
	/**
	 * Any Throwable from the call is printed and not rethrown.
	 */
	private void freeResources(){
			try {
				finalize();
			} catch (Throwable e) {
				e.printStackTrace();
			}
	}


	/**
	 * A non-null location argument is used as given for this call only. A null argument is
	 * replaced by the Broker's preferred location, which is also stored in the field. The method
	 * returns null when the file is missing or cannot be decoded, because decodeFile returns null
	 * in those cases.
	 */
	public Bitmap getImages(String iconPath,Context baseContext,String location) {
		if(location==null){
			location = this.location = Broker.getDefaultBroker().getDefaultDevice().getPreferredSavedLocation();
		}
		Bitmap bm=null;
		try{			
			if(location.equals("sdcard")){
				String root = Environment.getExternalStorageDirectory()+dirName;
				File file = new File(root, iconPath);
				bm = BitmapFactory.decodeFile(file.toString());
			}else{
				// getFileStreamPath resolves inside the app files directory, the same place
				// openFileOutput writes to in writeFileToDir.
				File filePath = baseContext.getFileStreamPath(iconPath);
				bm  = BitmapFactory.decodeFile(filePath.toString());
			}
		}catch(Exception e){

		}
		return bm;
	}
	
	/**
	 * Returns the total size of external storage in whole megabytes, not the free space. For
	 * example, 4096-byte blocks times 2,000,000 blocks is 8,192,000,000 bytes, which divided by
	 * 1048576 gives 7812. Casting to long before multiplying keeps the product from overflowing an
	 * int.
	 */
	public long getSdcardMemory(){
	    StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
	    @SuppressWarnings("deprecation")
		long megAvailable = (long) stat.getBlockSize() * stat.getBlockCount() / 1048576L;
	    return megAvailable;
	}
	/**
	 * Returns null on an IOException or when the stream cannot be decoded. Nothing is written to
	 * storage.
	 */
	public Bitmap getRemoteImages(URL url) {
		try {
			Bitmap img;
			URLConnection conn = url.openConnection();
			conn.connect();
			BufferedInputStream bis = new BufferedInputStream(conn.getInputStream(), 15);
			img = BitmapFactory.decodeStream(bis);
			bis.close();
			return img;
		}catch (IOException e) {			
		}
		return null;
	}
	
	
	/**
	 * Only builds the send intent; the caller must start it. The body is parsed as HTML, so tags
	 * become formatting in the mail text.
	 */
	public Intent sendMail(String[] email, String title, String body) { 
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/html");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, email);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,Html.fromHtml(body));
		return emailIntent;
		
	}	
	/**
	 * The message is parsed as HTML, and the single button only dismisses the dialog.
	 */
	public void showAlertDialog(Context pageWhereItIsCalled, String message, String buttonName){
		AlertDialog alertDialog = new AlertDialog.Builder(pageWhereItIsCalled).create();
		alertDialog.setMessage(Html.fromHtml(message));
		alertDialog.setButton(buttonName, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				} 
		    });	
		alertDialog.show();
	}
	
	/**
	 * Same as the three-argument form, but both the title and the body are parsed as HTML.
	 */
	public void showAlertDialog(Context pageWhereItIsCalled, String title, String body, String buttonName){
		AlertDialog alertDialog = new AlertDialog.Builder(pageWhereItIsCalled).create();  
		alertDialog.setMessage(Html.fromHtml(body));
		alertDialog.setTitle(Html.fromHtml(title));  
		alertDialog.setButton(buttonName, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
		    }
		});  
		alertDialog.show();
	}

	/**
	 * The dialog is created on the outermost parent activity found by goUp and is returned without
	 * being shown. A null or empty text falls back to the "deal_dialog_loader_text" string
	 * resource.
	 */
	public LoadingDialog setDefaultLoadingDialog (String text,Activity activity) {
		LoadingDialog loadingDialog = new LoadingDialog(goUp(activity));
		if(text!=null && text.length()>0){
			loadingDialog.setMessage(text);
		}else{
			loadingDialog.setMessage(activity.getResources().getString(parcelHelper.getStringId("deal_dialog_loader_text")));
		}
		return loadingDialog;
	}


	/**
	 * <p>
	 * Dismisses the loading progress dialog.
	 * </p>
	 * 
	 * @param loadingDialog set with text and default properties for the dialog
	 */
	public void dismissLoadingDialog(LoadingDialog loadingDialog) {
		// A null or hidden dialog is left alone, and any exception from dismiss is ignored.
		try{
			if(loadingDialog!=null && loadingDialog.isShowing()){
				loadingDialog.dismiss();
			}
		}catch(Exception e){}
	}
	
	/**
	 * Returns a map of string values for "value", "width", "height" and "density". "value" is a
	 * density_width_height key taken from the first branch that matches. For example, 480 x 800 at
	 * 160 dpi falls in the 475–485 and 795–805 ranges and gives "160_480_800".
	 */
	public HashMap<String, String> getScreenResolution(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay(); 
		
		String value;
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = display.getWidth();
		int height = display.getHeight();
		int density = dm.densityDpi;
		// Heights from 1101 to 1278, except 1152, are folded to 1200 before matching, so for
		// example a 720 x 1184 screen at 320 dpi is reported with height 1200 and matches the last
		// named branch. The "height" entry in the returned map is this adjusted value, not the raw one.
		if(height>1100 && height <1279 && height != 1152) {
			height = 1200;
		}
		HashMap<String, String> hm = new HashMap<String, String>();
		// Branch order matters because the first match wins. Only the 480-wide groups accept
		// ranges; the other branches need exact values.
		if(width>=475 && width <= 485 && height>=849 && height <= 859 && density==240){
			value = "240_480_854";
		}else if(width>=475 && width <= 485 && height>=849 && height <= 859 && density==160){
			value = "160_480_854";
		}else if(width>=475 && width <= 485 && height>=849 && height <= 859 && density==120){
			value = "120_480_854";
		}else if(width>=475 && width <= 485 && height>=795 && height <= 805 && density==240){
			value = "240_480_800";
		}else if(width>=475 && width <= 485 && height>=795 && height <= 805 && density==160){
			value = "160_480_800";
		}else if(width>=475 && width <= 485 && height>=795 && height <= 805 && density==120){
			value = "120_480_800";
		}else if(width==240 && height==320 && density==120){
			value = "120_240_320";
		}else if(width==480 && height==640 && density==240){
			value = "240_480_640";
		}else if(width==240 && height==400 && density==120){
			value = "120_240_400";
		}else if(width==240 && height==432 && density==120){
			value = "120_240_432";
		}else if(width==320 && height==480 && density==160){
			value = "160_320_480";
		}else if(width==600 && height==1024 && density==240){
			value = "240_600_1024";
		}else if(width==600 && height==1024 && density==160){
			value = "160_600_1024";
		}else if(width==640 && height==960 && density==320){
			value = "320_640_960";
		}else if(width==1024 && height==600 && density==120){
			value = "120_1024_600";
		}else if(width==600 && height==1024 && density==120){
			value = "120_1024_600";
		}else if(width==720 && height==1280 && density==320){
			value = "320_720_1280";		
		}else if(width==720 && height==1280 && density==240){
			value = "320_720_1280";
		}else if(width==540 && height==960 && density==240){
			value = "240_540_960";
		}else if(width==1280 && height==800 && density==160){
			value = "160_1280_800";
		}else if(width==1024 && height==768 && density==160){
			value = "160_1024_768";
		}else if(width==1280 && height==768 && density==160){
			value = "160_1280_768";			
		}else if(width==1536 && height==1152 && density==240){
			value = "240_1536_1152";
			
		}else if(width==1920 && height==1152 && density==240){
			value = "240_1920_1152";
			
		}else if(width==1920 && height==1200 && density==240){
			value = "240_1920_1200";	
			
		}else if(width==2048 && height==1536 && density==320){
			value = "320_2048_1536";
			
		}else if(width==2560 && height==1536 && density==320){
			value = "320_2560_1536";
			
		}else if(width==2560 && height==1600 && density==320){
			value = "320_2560_1600";	
		}else if(width==720 && height==1200 && density==320){
				value = "HTC_ONE_X";
			}else{
			// Any combination not listed is built from the raw numbers. For example, 1080 x 1920
			// at 480 dpi is outside the folded range and gives "480_1080_1920".
			value = density+"_"+width+"_"+height;	
		}
		
		hm.put("value", value);
		hm.put("width", width+"");
		hm.put("height", height+"");
		hm.put("density", density+"");
		return hm;
	}
	/**
	 * Reads from the default preferences file through the application context.
	 */
	public String getSharedPreferences(Context context,String keyword, String initialValue){
		return getSharedPreferences(context.getApplicationContext(),keyword,null,initialValue);
	}
	/**
	 * Writes into the default preferences file through the application context.
	 */
	public void setPreferences(Context context,String keyword, String value){
		setPreferences(context.getApplicationContext(),keyword,value,null);
	}
	/**
	 * A null name selects PREFS_NAME. commit writes synchronously, and its boolean result is
	 * ignored. Passing a null value removes the key, which clearCache relies on.
	 */
	public void setPreferences(Context context,String attributeName,String attributeValue,String name){
	    SharedPreferences settings = context.getSharedPreferences(name == null ? PREFS_NAME : name, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putString(attributeName, attributeValue);
	    editor.commit();
	}
	/**
	 * getString throws ClassCastException if the key was stored with another type, for example by
	 * the long setPreferences overload.
	 */
	public String getSharedPreferences(Context context, String attributeName,String name,String defaultValue){		
		SharedPreferences settings = context.getSharedPreferences(name == null ? PREFS_NAME : name, Context.MODE_PRIVATE);
		return settings.getString(attributeName, defaultValue);
	}
	
	/**
	 * The state is stored as a string under AppVariables.APP_State in the default file.
	 */
	public void setAppState(Context context,String state){
		setPreferences(context.getApplicationContext(),AppVariables.APP_State,state);
	}
	
	/**
	 * AppVariables.APP_State_INACTIVE is returned when no state has ever been stored.
	 */
	public String getAppState(Context context){
		return getSharedPreferences(context.getApplicationContext(),AppVariables.APP_State,AppVariables.APP_State_INACTIVE);
	}
	
	/**
	 * Always uses the default file, the same one as the string overloads, so a key must keep a
	 * single type across both.
	 */
	public void setPreferences(Context context,String attributeName,long attributeValue){
	    SharedPreferences settings = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putLong(attributeName, attributeValue);
	    editor.commit();
	}
	/**
	 * getLong throws ClassCastException if the key holds a string.
	 */
	public long getSharedPreferences(Context context, String attributeName, long defaultValue){		
		SharedPreferences settings = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getLong(attributeName, defaultValue);
	}
	public boolean isEmailValid(String email) {
		boolean isValid = false;

		// The pattern is compiled again on every call.
		String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
		CharSequence inputString = email;

		Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(inputString);
		if (matcher.matches()) {
			isValid = true;
		}
		return isValid;
	}
	
	
	/**
	 * <p>
	 * This method is to return the small resource Id based on the category 
	 * specific to the category Id.
	 * </p>
	 * @param categoryId Object of the category id key
	 * @return Integer value of the category id associated with the icon
	 */
	public Integer getCategoryResourceIdById(int categoryId) {
		
		if (catHashMap == null) {
			catHashMap = new HashMap<Integer, Integer>();
		}
		// The map is filled only while empty, so the resource lookups run once per instance. Just
		// fourteen ids are mapped: 2, 3 and 11 to 22. Any other id returns null, which throws if
		// the caller unboxes it to an int.
		if(catHashMap.size() == 0){
			catHashMap.put(2, parcelHelper.getDrawableId("icon_cat_2_small"));
			catHashMap.put(3, parcelHelper.getDrawableId("icon_cat_3_small"));
			catHashMap.put(11, parcelHelper.getDrawableId("icon_cat_11_small"));
			catHashMap.put(12, parcelHelper.getDrawableId("icon_cat_12_small"));
			catHashMap.put(13, parcelHelper.getDrawableId("icon_cat_13_small"));
			catHashMap.put(14, parcelHelper.getDrawableId("icon_cat_14_small"));
			catHashMap.put(15, parcelHelper.getDrawableId("icon_cat_15_small"));
			catHashMap.put(16, parcelHelper.getDrawableId("icon_cat_16_small"));
			catHashMap.put(17, parcelHelper.getDrawableId("icon_cat_17_small"));
			catHashMap.put(18, parcelHelper.getDrawableId("icon_cat_18_small"));
			catHashMap.put(19, parcelHelper.getDrawableId("icon_cat_19_small"));
			catHashMap.put(20, parcelHelper.getDrawableId("icon_cat_20_small"));
			catHashMap.put(21, parcelHelper.getDrawableId("icon_cat_21_small"));
			catHashMap.put(22, parcelHelper.getDrawableId("icon_cat_22_small"));
		}
		
		return catHashMap.get(categoryId);
	}

	/**
	 * Utility method is used to know the stored status of the facebook user,
	 * whether the user is registered in our system or not.
	 */
	public int isRegisteredFBUser(Context ctx){
		// The value is stored as a long, read with a default of 0 and narrowed to an int, so a key
		// never stored reads as 0.
		return (int) this.getSharedPreferences(ctx, AppVariables.IS_REGISTERED_FB_USER, 0);
	}

/*****************************************************************************
************************* LIFE CYCLE METHODS*********************************
******************************************************************************/	
	/**
	 * <p>This method will be called onCreate to Track the <i>app state</i> as <b>ACTIVE</b>.</p>
	 * @param context of the application
	 */
	public void onAppStart(Context context) {
		 // A failure is printed to standard error and not thrown, so startup continues.
		 try {
			//Indicate that app has come into foreground
			 setAppState(context.getApplicationContext(),AppVariables.APP_State_ACTIVE);
		 }catch(Exception e) {			 
			 System.err.println(e.toString());
		 }
	}
	
	
	/**
	 * <p>Finishes the activity and exits the process when no API key is set.</p>
	 * @param activity
	 * @return true if the app was closed, false otherwise
	 */
	public Boolean checkOnAppStart(Activity activity) {
		// With no API key, the activity is finished and System.exit ends the process; otherwise
		// false is returned and nothing changes.
		if(Broker.getDefaultBroker().getApiKey() == null) {
	        activity.finish();
	        System.exit(0);
	        return true;
       } 
		return false;
   }
	
	
	/**
	 * <p>This method is called onPause and does nothing.</p> 
	 * @param context of the application
	 */
	public void onAppMinimized(Context context) {}
	
	
	   /**
     * <p>This method will be called onDestroy to Track the <i>app state</i> as <b>INACTIVE</b>. And will 
     * stop the timer of location manager.</p>
     * @param context of the application
     */
	public void onAppClosed(Context context){
		 // Both steps share one try block, so if storing the state throws, the location timer is
		 // not cancelled.
		 try {
			 setAppState(context.getApplicationContext(),AppVariables.APP_State_INACTIVE);
			 Broker.getDefaultBroker().getDefaultLocationManager().cancelTimer();
		 }catch(Exception e) {
			 System.err.println(e.toString());
		 }
	}

	/**
	 * "vc" returns versionCode as a string, and any other verName returns versionName. A failed
	 * package lookup, or a null verName, is caught and gives null.
	 */
	public String getApplicationInfo(String verName, Activity activity) {
		 String strVersionInfo = null;

		 try {
		  PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(),0);
		  if(verName.equals("vc")) {
			  strVersionInfo = String.valueOf(packageInfo.versionCode);
		  } else {
			  strVersionInfo = packageInfo.versionName;
		  }
		 } catch (Exception e) {
		 }

		 return strVersionInfo;
		}
	
	
	/**
	 * <p>Utility method will call on startup of the application. This will set the default
	 * application parameters in the Broker to access them from other classes easily: the SDK/API 
	 * version, the device type, device id, version code, API key and screen resolution,
	 * and then requests the user location.</p>
	 * @param activity accessed from all over the application
	 * @param apiKey used to authenticate the client
	 */
	public void setDefaultApplicationParams(Activity activity, String apiKey) throws Exception {
		 // Fails with ClassCastException at the end unless the activity implements
		 // LocationManagerDelegate; that error, like others outside the inner try blocks, is
		 // thrown to the caller.
		 TelephonyManager telephonyManager = (TelephonyManager) activity.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		 android.location.LocationManager locationManager = (android.location.LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		 String sdkVersion = null, deviceType = null, deviceId = null, versionCode = null;		 
		 // One try covers all four lookups, so a failure leaves that value and every later one
		 // null. For example, if getDeviceId throws, versionCode also stays null. The nulls are
		 // still stored in the Broker below.
		 try{
			 sdkVersion = Build.VERSION.SDK;
			 deviceType = Broker.getDefaultBroker().getDefaultDevice().getDeviceManufacturer();
			 deviceId = Broker.getDefaultBroker().getDefaultDevice().getDeviceId(telephonyManager);
			 versionCode = getApplicationInfo("vc",activity);
		} catch(Exception e){}
		 
		Broker.getDefaultBroker().setSdkVersion(sdkVersion);
		Broker.getDefaultBroker().setDeviceType(deviceType);
		Broker.getDefaultBroker().setVersionCode(versionCode);
		Broker.getDefaultBroker().setDeviceId(deviceId);
		Broker.getDefaultBroker().setApiKey(apiKey);
		
		// Stores the map from getScreenResolution on the Broker's device, so the resolution key is
		// known before location is requested.
		Broker.getDefaultBroker().getDefaultDevice().setDeviceResolution(getScreenResolution(activity));
		try{
			// The toast is given a string resource id, and any failure in showing it is ignored.
			Toast.makeText(activity.getApplicationContext(), parcelHelper.getStringId("info.dialog.updating.location.text"), Toast.LENGTH_LONG).show();
		}catch (Exception e) {
		}
		// The activity becomes the delegate that receives the location result.
		Broker.getDefaultBroker().getDefaultLocationManager().getUserLocation(locationManager,(LocationManagerDelegate)activity);
	}	
	 

	/**
	 * <p>Sets the current location in the Broker and requests the config,
	 * registering the activity as delegate of the result set.</p>
	 */
	public ConfigResultSet fetchConfig(Activity activity) {
		 // Latitude and longitude are turned into strings by concatenation from the location
		 // manager's current params, which must be set before this call.
		 Broker.getDefaultBroker().setLatitude(Broker.getDefaultBroker().getDefaultLocationManager().getLocationParams().getLatitude()+"");
		 Broker.getDefaultBroker().setLongitude(Broker.getDefaultBroker().getDefaultLocationManager().getLocationParams().getLongitude()+"");
		 
		 // The config request is sent with an empty parameter map.
		 HashMap<String, String> hashMap = new HashMap<String, String>();
		 
		 ConfigResultSet configResultSet = Broker.getDefaultBroker().fetchConfig(hashMap);
		 // The activity must implement ResultSetDelegate, or the cast throws ClassCastException.
		 configResultSet.addDelegate((ResultSetDelegate)activity);
		 // The config held by the result set at this moment is passed straight to the Broker.
		 Broker.getDefaultBroker().getSetDefaultConfig(configResultSet.getConfig());
		 return configResultSet;
	}

	/**
	 * The button opens the system location settings with startActivityForResult, so the activity
	 * receives requestCode in its onActivityResult. Cancelling the dialog, for example with back,
	 * finishes the activity instead. The title is fixed English text.
	 */
	public void showLocationActionDialog(final Activity activity,String message,String buttonText, final int requestCode){
		AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
		alertDialog.setTitle("Action Required");
		alertDialog.setMessage(message);
		alertDialog.setButton(buttonText, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try {
						Intent launchSettings = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						activity.startActivityForResult(launchSettings, requestCode);
						dialog.dismiss();
					}catch(Exception e) {}
	
			    }
		});
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			 public void onCancel(DialogInterface dialog) {
				 dialog.dismiss();
				 activity.finish();
			}
		});
			
		alertDialog.show();

	}

	/** 
	 * This method will display a network error message to the user and finish the activity on close.
	 * @param context
	 * @param message the message to show instead of the default one
	 */
	public void showNetworkErrorDialog(final Activity context,String message) {
		// The message from the resource is replaced when a non-empty message is given. The close
		// button finishes the activity.
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setMessage(context.getResources().getText(parcelHelper.getStringId("error_dialog_nonetwork_title_text")) + "");
		if(message!=null && message.length()>0){
			alertDialog.setMessage(message + "");
		}
		alertDialog.setButton(context.getResources().getText(parcelHelper.getStringId("error_dialog_nonetwork_button_close_text")) + "", new DialogInterface.OnClickListener() {
   				public void onClick(DialogInterface dialog, int which) {
   					context.finish();
   			    } 
		});  
		
		alertDialog.show();
	}
	
	//Stores the language preference and the config, then fetches the saved deals.
	public void postConfigRequest(Activity activity,ConfigResultSet configResultSet){
		// If the "lang" resource lookup throws, the language falls back to the current locale's
		// language. It is stored in lowercase, so "EN" becomes "en", and nothing is stored when it
		// is empty.
		String language = null;
		try{
			language = activity.getResources().getString(parcelHelper.getStringId("lang"));
		}catch(Exception e){
			language = activity.getResources().getConfiguration().locale.getLanguage();
		}						
		if(language!=null && language.length()>0){
			setPreferences(activity,"lang",language.toLowerCase());
		}
		Broker.getDefaultBroker().setResultSet(AppVariables.CONFIG_RESULTSET_OBJECT,configResultSet.getConfig());
		try{
			// Failures while fetching saved deals are ignored, so the config is stored even if
			// that fetch fails.
			Broker.getDefaultBroker().getDefaultSavedDeal().fetchSavedDeal(activity.getApplicationContext(), "savedCoupons");
		}catch (Exception e) {
		}
	}

	/**
	 * <p>Finishes the activity when no API key is set.</p>
	 * @param activity
	 * @return true if the activity was finished, false otherwise
	 */
	public Boolean onAppResumed(Activity activity) {
		// Like checkOnAppStart, but only the activity is finished; the process keeps running.
		if(Broker.getDefaultBroker().getApiKey() == null) {
          activity.finish();
          return true;
        } 
		return false;
	}
	/*****************************************************************************
	************************* END OF LIFE CYCLE METHODS**************************
	******************************************************************************/
	public ArrayList<String> getAvailableChannelList(ArrayList<String> tagList){
		// Returns the channel constants that are absent from tagList, in the fixed order online,
		// in-store, phone call, booking. For example, tagList [online, booking] gives [in-store,
		// phone call]. A null tagList throws.
		ArrayList<String> presentChannels = new ArrayList<String>();
		presentChannels.add(AppVariables.IS_ONLINE_DEAL);
		presentChannels.add(AppVariables.IS_INSTORE_DEAL);
		presentChannels.add(AppVariables.IS_PHONECALL_DEAL);
		presentChannels.add(AppVariables.IS_BOOKING_DEAL);		
		if(tagList.contains(AppVariables.IS_ONLINE_DEAL)){
			presentChannels.remove(AppVariables.IS_ONLINE_DEAL);
		}
		if(tagList.contains(AppVariables.IS_INSTORE_DEAL)){
			presentChannels.remove(AppVariables.IS_INSTORE_DEAL);
		}
		if(tagList.contains(AppVariables.IS_PHONECALL_DEAL)){
			presentChannels.remove(AppVariables.IS_PHONECALL_DEAL);
		}
		if(tagList.contains(AppVariables.IS_BOOKING_DEAL)){
			presentChannels.remove(AppVariables.IS_BOOKING_DEAL);
		}
		return presentChannels;
	}
	
	/*
	 * Used to move upwards to the parent activity in case of Tabs inside a Tab Group
	 */
	public Activity goUp(Activity currentActivity){
		// Follows getParent recursively and returns the outermost ancestor; an activity with no
		// parent is returned as it is.
		if(currentActivity.getParent()!=null){
			currentActivity = currentActivity.getParent();
			currentActivity = goUp(currentActivity);
		}
		return currentActivity;
	}

	/**
	 * Uses the given componentHelper, not the field, to look up the label for each of the four
	 * channel constants. Any other name returns null, and a null channelName throws.
	 */
	public String getStringChannelType(String channelName, Context context, ParcelHelper componentHelper){
		if(channelName.equals(AppVariables.IS_BOOKING_DEAL)){
			return context.getResources().getString(componentHelper.getStringId("coupon_type_booking"));
		}else if(channelName.equals(AppVariables.IS_INSTORE_DEAL)){
			return context.getResources().getString(componentHelper.getStringId("coupon_type_instore"));
		}else if(channelName.equals(AppVariables.IS_ONLINE_DEAL)){
			return context.getResources().getString(componentHelper.getStringId("coupon_type_online"));
		}else if(channelName.equals(AppVariables.IS_PHONECALL_DEAL)){
			return context.getResources().getString(componentHelper.getStringId("coupon_type_phonecall"));
		}
		return null;
	}

  
	/**
	 * The message comes from the "error_config" string, formatted with name as its argument.
	 */
	public void checkNotNull(Object reference,String name,Activity activity) {
		if(reference == null){
			throw new NullPointerException(activity.getResources().getString(parcelHelper.getStringId("error_config"), name));
		}
	}
	
	/* Used to clear the cached latitude, longitude and address
	 * values from Shared Preferences.
	 */
	public void clearCache(Context context){
		// Storing null removes each key, so later reads return their default value.
		this.setPreferences(context, "lat", null);
		this.setPreferences(context, "lng", null);
		this.setPreferences(context, "address", null);
	}
	
	/**
	 * allocated is divided as a long before conversion, so it is whole megabytes; for example,
	 * 63.9 MB allocated reads as 63.0. It is read before the gc calls, so collection does not
	 * change the comparison. The process is killed once native allocation reaches the Java runtime
	 * maximum, minus the buffer.
	 */
	public void logHeap(Class clazz) {
		Double allocated = (double) (Debug.getNativeHeapAllocatedSize() / 1048576L);
	    Double available = new Double(Debug.getNativeHeapSize())/1048576.0;
	    Double free = new Double(Debug.getNativeHeapFreeSize())/1048576.0;
	    DecimalFormat df = new DecimalFormat();
	    df.setMaximumFractionDigits(2);
	    df.setMinimumFractionDigits(2);
	    
	    System.gc();
	    System.gc(); 
	
	    // Kill the process when the allocated native heap reaches the maximum heap size
	    if(allocated >=  (new Double(Runtime.getRuntime().maxMemory())/1048576.0)-MEMORY_BUFFER_LIMIT_FOR_RESTART) {
	    	android.os.Process.killProcess(android.os.Process.myPid());
	    }
	}
	
	/*
	 *Returns the current memory info of the system
	 */
	private ActivityManager.MemoryInfo logAvailableMemory(Context context) {
		// Asks ActivityManager to fill a fresh MemoryInfo and returns it unchanged.
		ActivityManager actManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		actManager.getMemoryInfo(memInfo);
		return memInfo;
	}
	
	/*
	 *Returns the available system memory in megabytes
	 */
	public long getAvailableMemoryInfo(Context context) {
		// availMem is in bytes and is truncated to whole megabytes; for example, 1,610,612,736
		// bytes gives 1536.
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		ActivityManager actManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		actManager.getMemoryInfo(memInfo);
		return memInfo.availMem / 1048576L;
	}
}
