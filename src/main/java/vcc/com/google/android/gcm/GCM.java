package vcc.com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.text.format.DateUtils;

import com.google.android.gcm.GCMRegistrar;
import com.allelix.core.AppVariables;
import com.allelix.core.Broker;
import com.allelix.core.Functions;
import com.allelix.core.ParcelHelper;

/**
 * Handles GCM registration of the device.
 */
public class GCM
{
	private Context context;
	private ParcelHelper parcelHelper;
	private Functions func;

	private AsyncTask<Void, Void, Void> mRegisterTask;

	public GCM(Context context) 
	{
		this.context = context;
		parcelHelper = Broker.getDefaultBroker().getDefaultParcelHelper(context);
		func = new Functions(null);
	}

	/**
	 * Registers the device with GCM, or with the app server if GCM
	 * registration already exists.
	 */
	public void registerDevice()
	{
	      // Checked before any GCMRegistrar call, so a missing setting fails with its key name in
	      // the message.
	      checkNotNull(CommonUtilities.SERVER_URL, "SERVER_URL");  
	      checkNotNull(CommonUtilities.SENDER_ID, "SENDER_ID");  
	      
	      GCMRegistrar.checkDevice(context);
	      GCMRegistrar.checkManifest(context);
		
		  // The receiver is registered before the registration call, so broadcasts raised during
		  // registration are caught.
		  context.registerReceiver(mHandleMessageReceiver, new IntentFilter(CommonUtilities.DISPLAY_MESSAGE_ACTION));
	      
	      final String regId = GCMRegistrar.getRegistrationId(context); 
	      
	        if (regId.equals(""))
	        { 
	           // Registers the device with GCM. 
	           GCMRegistrar.register(context, AppVariables.GCM_SENDER_ID); 
	        } 
	        else 
	        { 
	           // Device is already registered on GCM, check server. 
	           if (GCMRegistrar.isRegisteredOnServer(context)) 
	           {
	              // Skips registration.               
	           } 
	           else 
	           {
	               // Final local copy that the anonymous task can capture.
	               final Context context = this.context; 
	               mRegisterTask = new AsyncTask<Void, Void, Void>()
	               { 
	                  @Override 
	                  protected Void doInBackground(Void... params) 
	                  { 
	                     // The server call runs on a background thread, never the UI thread.
	                     boolean registered = ServerUtilities.register(context, regId);
	                     // Registration with the app server failed, so
	                     // unregister the device from GCM.
	                     if (!registered)
	                     { 
	                        GCMRegistrar.unregister(context); 
	                     } 
	                     return null;
	                  }

	                  @Override 
	                  protected void onPostExecute(Void result)
	                  { 
	                     GCMRegistrar.getRegistrationId(context); 
	                     // Clearing the field means onDestroy only cancels a task that is still
	                     // running.
	                     mRegisterTask = null;
	                  } 
	               }; 
	               mRegisterTask.execute(null, null, null);
	           } 
	        }
	} 
	
	  /**
	   * registerDevice must run first, because unregisterReceiver throws for a receiver that was
	   * never registered.
	   */
	  public void onDestroy() throws Exception 
	  { 
	      if (mRegisterTask != null) 
	      { 
	         mRegisterTask.cancel(true); 
	      } 
	       
	      if(mHandleMessageReceiver != null) 
	      { 
	         context.unregisterReceiver(mHandleMessageReceiver); 
	      } 
	       
	      GCMRegistrar.onDestroy(context);
	  }
	  
	  /**
	    * Throws a NullPointerException with a configuration error message
	    * if the reference is null.
	    *
	    * @param reference the value to check.
	    * @param name the name used in the error message.
	    */
	   public void checkNotNull(Object reference, String name)
	   {
	      if (reference == null)
	      {
	         throw new NullPointerException(context.getResources().getString(parcelHelper.getStringId("error_config"), name));
	      }
	   }

	   /**
	    * Thirty seconds, in milliseconds; used when no backoff has been stored.
	    */
	   private static long DEFAULT_BACKOFF = 30000;

   private final BroadcastReceiver mHandleMessageReceiver = 
           new BroadcastReceiver() 
   { 
	   @Override
	   public void onReceive(Context context, Intent intent)
	   { 
		   String msg = intent.getExtras().getString(CommonUtilities.EXTRA_MESSAGE);
	   } 
   };
	   
   /**
    *
    * @param context application's context.
    * @return the stored registration ID.
    */
   public String getRegistrationId(Context context)
   {
     // Returns null when no ID has been saved.
     return func.getSharedPreferences(context, "registration_id",  null);
   }

   /**
    * Gets the time when registration ID was changed.
    *
    * @param context application's context.
    * @return the time when registration ID was changed.
    */
   public long getLastRegistrationChange(Context context)
   {
     // Returns 0 when no change was ever recorded; otherwise the value is a day count.
     return func.getSharedPreferences(context, "last_registration_change", 0L);
   }

   /**
    * Gets the backoff period for the next registration attempt.
    *
    * @param context application's context.
    * @return the backoff period.
    */
   public long getBackoff(Context context)
   {
     return func.getSharedPreferences(context, "backoff",  DEFAULT_BACKOFF);
   }

   public void setBackoff(Context context, long backoff) 
   {
     func.setPreferences(context, "backoff",backoff);
   }

   public void clearRegistrationId(Context context)
   {
     func.setPreferences(context, "registration_id",null);
     // Stored as whole days since the epoch, not milliseconds; for example 172800000 ms / 86400000
     // gives 2.
     func.setPreferences(context, "last_registration_change", System.currentTimeMillis() / DateUtils.DAY_IN_MILLIS);
   }
   
   public void setRegistrationId(Context context, String regId)
   {
     func.setPreferences(context, "registration_id", regId);
   }
   
}
