package vcc.com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import com.allelix.core.AppVariables;

/**
 * Shared GCM constants and helpers.
 */
public final class CommonUtilities {

   /**
    * Read from AppVariables when the class loads; GCM.registerDevice rejects either one if it is
    * null.
    */
   static final String SERVER_URL = AppVariables.GCM_SERVER_URL; 
   static final String SENDER_ID = AppVariables.GCM_SENDER_ID;

    /**
     * Tag used on log messages.
     */
    static final String TAG = "GCMDemo";

    /**
     * Intent used to display a message in the screen.
     */
    static final String DISPLAY_MESSAGE_ACTION =
            "com.allelix.mvc.vouchers.DISPLAY_MESSAGE";

    /**
     * Intent's extra that contains the message to be displayed.
     */
    static final String EXTRA_MESSAGE = "message";

    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    static void  displayMessage(Context context, String message) 
    { 
       // Any receiver registered for this action, such as the one in GCM, gets the text under
       // EXTRA_MESSAGE.
       Intent intent = new Intent(DISPLAY_MESSAGE_ACTION); 
       intent.putExtra(EXTRA_MESSAGE, message); 
       context.sendBroadcast(intent); 
    }

}
