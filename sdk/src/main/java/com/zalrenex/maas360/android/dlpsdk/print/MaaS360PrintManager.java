package com.zalrenex.maas360.android.dlpsdk.print;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.widget.Toast;

import com.zalrenex.maas360.android.dlpsdk.MaaS360DLPSDK;
import com.zalrenex.maas360.android.dlpsdk.localization.SDKLocalizationHelper;
import com.zalrenex.maas360.util.Maas360Logger;

import java.util.List;

/**
 * The system service for allowing applications to create and manage print jobs.
It is the responsibility of the developers to implement this wrapper class as per the
Printmanager API of 4.4+ and override the behaiviour of the methods as per the need to enforce policy.
By default this wrapper would handle enforcement of restricting any kind of printing in the device.
 */

@TargetApi(Build.VERSION_CODES.KITKAT)
public class MaaS360PrintManager {

	private static final String LOG_TAG = MaaS360PrintManager.class.getSimpleName();
	/**
	 * Toasts need a looper thread. Posting to the main looper lets print() be called from any
	 * thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Context mContext;
	/**
	 * This is volatile so the double-checked lock in getMaaS360PrintManager(Context, PrintManager)
	 * publishes a fully built instance.
	 */
	private static volatile MaaS360PrintManager mInstance;
	private PrintManager mPrintManager;

	/**
	 * Constructor
	 * 
	 * @param context the global application context to be used for all communication
	 * @param printManager the printManager for the particular application
	 */
	public MaaS360PrintManager(Context context, PrintManager printManager){
		mContext = context;
		mPrintManager = printManager;
	}

	/**
	 * Get singleton instance of {@link MaaS360PrintManager}
	 * @param context the global application context to be used for all communication
	 * @param printManager the printManager for the particular application
	 * @return singleton instance of {@link MaaS360PrintManager}
	 */
	public static MaaS360PrintManager getMaaS360PrintManager(Context context, PrintManager printManager){
		// Once an instance exists, later context and printManager arguments are ignored.
		if (mInstance == null) {
			synchronized (MaaS360PrintManager.class) {
				if (mInstance == null) {
					mInstance = new MaaS360PrintManager(context, printManager);
				}
			}
		}
		return mInstance;
	}
	
	/**
	 * Get singleton instance of {@link MaaS360PrintManager}
	 * Use this function if the developer has not used PrintManager already.
	 * @param context the global application context to be used for all communication
	 * @return singleton instance of {@link MaaS360PrintManager}
	 */
	public  static MaaS360PrintManager getMaaS360PrintManager (Context context) {
		// Like the other overload, this returns any existing instance without looking at context,
		// including one given to setInstance().
		if (mInstance == null) {
			//If the developer has already used the print manager service call the overloaded function with her print manager.
			context.getSystemService(Context.PRINT_SERVICE);

			if (mInstance == null) {
				mInstance = new MaaS360PrintManager(context, (PrintManager) context.getSystemService(Context.PRINT_SERVICE));
			}
		}

		return mInstance;
	}

	/**
	 *To set the application instance of {@link MaaS360PrintManager} as singleton.
	 * @param printManager the instance to be used as singleton.
	 */
	public static void setInstance(MaaS360PrintManager printManager) {
		// This replaces the singleton for both getters. Passing null makes the next getter call
		// build a new one.
		mInstance = printManager;
	}

	/**
	 * Print a document with a custom print job adapter and print attributes.
	 *
	 * @param printJobName      the print job name - a caption presented to the user
	 * @param documentAdapter   the document adapter supplying document data
	 * @param attributes        the print job attributes or {@code null}
	 * @return the created print job or {@code null} if printing is restricted
	 */
	public PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
		//First check if restrict print is enabled and handle it, whether or not print is auto enforced.
		if (mPrintManager != null && (!MaaS360DLPSDK.getInstance().isRestrictPrint())){
			// mPrintManager is checked first, so with no manager the policy is not read. Otherwise
			// MaaS360DLPSDK.getInstance() must be non-null here. The policy is read on every call,
			// so a change applies to the next print.
			return mPrintManager.print(printJobName, documentAdapter,  attributes);
		} else {
			//Printing is restricted or no print manager is available.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					String msg = SDKLocalizationHelper.getLocalizedString("print_restricted", "As per your corporate policy printing is restricted on this device");
					Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
				}
			});
			Maas360Logger.e(LOG_TAG, new String[]{"As per corporate policy printing is restricted in this device"});
			// Callers get null both when printing is restricted and when no print manager exists.
			// The toast shows the restriction text in both cases.
			return null;
		}
	}

	/**
	 * Gets the print jobs for this app.
	 *
	 * @return The print jobs.
	 */
	public List<PrintJob> getPrintJobs () {
		if (mPrintManager != null && (!MaaS360DLPSDK.getInstance().isRestrictPrint())){
			return mPrintManager.getPrintJobs();
		} else {
			Maas360Logger.e(LOG_TAG, new String[]{"As per corporate policy printing is restricted in this device"});
			// This returns null, not an empty list, so callers must check for null.
			return null;
		}
	}
}
