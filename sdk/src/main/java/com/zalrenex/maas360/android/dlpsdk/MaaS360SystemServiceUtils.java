package com.zalrenex.maas360.android.dlpsdk;

import android.annotation.TargetApi;
import android.content.ClipboardManager;
import android.content.Context;
import android.print.PrintManager;
import android.sec.clipboard.ClipboardExManager;

import com.zalrenex.maas360.android.dlpsdk.print.MaaS360PrintManager;
import com.zalrenex.maas360.android.utilities.BaseProjectUtils;
import com.zalrenex.maas360.copyblocker.CustomClipboardManager;
import com.zalrenex.maas360.copyblocker.ICopypasteRestrictChecker;
import com.zalrenex.maas360.copyblocker.SamsungClipboardManager;
import com.zalrenex.maas360.util.Maas360Logger;

public class MaaS360SystemServiceUtils {
    
    private static final String loggerName = MaaS360SystemServiceUtils.class.getSimpleName(); 
    
    /**
     * Checks if restrict copy paste is auto enforced
     * and if it is allowed to return {@link CustomClipboardManager}
     * @param serviceObject The super's {@link Object} for the clipboard service
     * @param restrictionChecker The copypaste checker implementation
     * @param serviceName The name passed to getSystemService
     * @return A clipboard manager {@link Object} or null
     */
    public static Object handleCopyPasteRestriction(
            Context appContext,
            Object serviceObject, 
            ICopypasteRestrictChecker restrictionChecker, 
            String serviceName
            ) {
        try {
            // Throws NullPointerException on a null name, which the catch turns into a null
            // return.
            if (!serviceName.equals(Context.CLIPBOARD_SERVICE) && !serviceName.equals("clipboardEx"))
                return null;
            
            // Restriction applies only when the SDK instance exists and its auto-enforce settings
            // ask for copy/paste restriction.
            boolean enableRestriction = MaaS360DLPSDK.getInstance() != null && MaaS360DLPSDK.getInstance().getAutoEnforceInfo().shouldAutoEnforceRestrictCopyPaste();
            if (!enableRestriction) {
                Maas360Logger.d(
                        loggerName,
                        new String[]{"Auto enforce mode disabled. Returning super call"}
                        );
                return null;
            }
            
            // Managers are built once and reused. Only the one matching serviceName is created,
            // and the other one is left as it is.
            if (serviceName.equals(Context.CLIPBOARD_SERVICE) ? CustomClipboardManager.getInstance() == null : SamsungClipboardManager.getInstance() == null) {
                CustomClipboardManager clipboardManager = null;
                SamsungClipboardManager samsungClipboardManager = null;

                if (serviceName.equals(android.content.Context.CLIPBOARD_SERVICE)) {
                    // If the platform clipboard class cannot be constructed, null is returned and
                    // the caller falls back to the plain service.
                    boolean isClipboardAccessible = BaseProjectUtils.isClipboardConstructorAccessible(appContext);
                    if (!isClipboardAccessible)
                        return null;
                }

                if (serviceName.equals(android.content.Context.CLIPBOARD_SERVICE))
                    clipboardManager = new CustomClipboardManager(appContext,
                                                      (ClipboardManager) serviceObject);
                else if (serviceName.equals("clipboardEx"))
                    samsungClipboardManager = new SamsungClipboardManager(appContext,
                                                          null, (ClipboardExManager) serviceObject);
                
                if (clipboardManager != null)
                    CustomClipboardManager.setInstance(clipboardManager);
                // The checker is replaced on every build, so the latest caller's checker wins.
                CustomClipboardManager.setCopyPasteRestrictChecker(
                        restrictionChecker
                        );
                if (samsungClipboardManager != null)
                    SamsungClipboardManager.setInstance(samsungClipboardManager);
            }
            
            if (serviceName.equals(Context.CLIPBOARD_SERVICE)) 
                return CustomClipboardManager.getInstance();
            else if (serviceName.equals("clipboardEx")) 
                return SamsungClipboardManager.getInstance();
            else
                return null;
        } catch(Exception e) {
            Maas360Logger.e(loggerName, e, new String[]{"Exception in getSystemService()"});
            return null;
        } catch (Error e) {
            Maas360Logger.e(loggerName, e, new String[]{"Error in getSystemService()"});
            return null;
        }
    }
    
    /**
     * Checks if restrict print is auto enforced
     * and if it is allowed to return {@link MaaS360PrintManager}
     * 
     * This method targets API level 19 (KitKat) and above
     * 
     * @param serviceObject The super's {@link Object} for the print service
     * @param serviceName The name passed to getSystemService
     * @return A {@link MaaS360PrintManager} or null
     */
    @TargetApi(19)
    public static MaaS360PrintManager handlePrintRestriction(
            Context context,
            Object serviceObject,
            String serviceName) {
        try {
            // Only the print service name is handled; any other name returns null.
            if (!serviceName.equals(Context.PRINT_SERVICE))
                return null;
            
            // Print is wrapped only when the SDK instance exists and auto-enforce asks for print
            // restriction.
            boolean enableRestriction = MaaS360DLPSDK.getInstance() != null && MaaS360DLPSDK.getInstance().getAutoEnforceInfo().shouldAutoEnforceRestrictPrint();
            if (!enableRestriction) {
                Maas360Logger.d(
                        loggerName,
                        new String[]{"Auto enforce mode disabled. Returning super call"}
                        );
                return null;
            }
            
            return MaaS360PrintManager.getMaaS360PrintManager(context, (PrintManager)serviceObject);
        } catch (Exception e) {
            // Only Exception is caught here; an Error propagates, unlike
            // handleCopyPasteRestriction.
            Maas360Logger.e(loggerName, e);
        }
        return null;
    }
    
}
