package com.zalrenex.maas360.android.dlpsdk;

import android.app.Application;

import com.zalrenex.maas360.android.dlpsdk.eg.EnterpriseGatewayService;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class contains state information of the DLP SDK. This state is updated
 * by the register and handler methods at various points.
 */
public class MaaS360DLPSDK {

    /**
     * Shared default instance.
     */
    private static volatile MaaS360DLPSDK mDefaultInstance;

    /**
     * Most recently set restrict copy/paste, will be false to start.
     */
    private boolean mRestrictCopyPaste;

    /**
     * Most recently set restrict screenshot, will be false to start.
     */
    private boolean mRestrictScreenshot;

    /**
     * Most recently set restrict export, will be false to start.
     */
    private boolean mRestrictExport;

    /**
     * Most recently set whitelisted apps, will be null to start.
     */
    private Set<String> mWhitelistedApps;

    /**
     * Most recently set restrict rooted devices, will be false to start.
     */
    private boolean mRestrictRootedDevice;

    /**
     * Is the container locked?
     */
    private boolean isContainerLocked;

    /**
     * Is secure email enabled?
     */
    private boolean isSecureEmailEnabled;

    /**
     * Is secure browser enabled?
     */
    private boolean isSecureBrowserEnabled;

    /**
     * Is secure viewer enabled?
     */
    private boolean isSecureViewerEnabled;
    
    private boolean isSecureEditorEnabled;

    /**
     * Should we restrict camera import?
     */
    private boolean isRestrictImportFromCamera;
    
    /**
     * Should we restrict sd card import?
     */
    private boolean isRestrictImportFromSDCard;
    
    /**
     * Should we restrict gallery import?
     */
    private boolean isRestrictImportFromGallery;
    
    /**
     * Should we allow importing from MaaS360 apps?
     */
    private boolean isAllowImportFromApps;
    
    /**
     * Set of apps which allow import
     */
    private Set<String> fileImportAllowedApps;
    
    private final IDLPPolicyAutoEnforceInfo mPolicyAutoEnforceInfo;

    private final Application mApplication;

    /**
     * Should we suppress notification while escorting on container lock?
     */
    private boolean shouldSuppressNotificationsOnContainerLock;

    private IMaaS360SDKNotificationConfig mBlockingNotification;

    private final String mMaaS360AppPackageName;

    private boolean restrictImport;

    private boolean restrictPrint;

    private boolean restrictShare;

    private List<String> workplaceApps;

    private EnterpriseGatewayService mEnterpriseGatewayService;

    /**
     * Returns the instance built most recently by any constructor, or null before the first one
     * has finished. Callers across the SDK check for null before use.
     */
    public static MaaS360DLPSDK getInstance() {
        return mDefaultInstance;
    }

    /**
     * Takes the application from MaaS360SecureApplication, so that application must already be set
     * up before this runs.
     */
    public MaaS360DLPSDK(IDLPPolicyAutoEnforceInfo policyAutoEnforceInfo){
        this(MaaS360SecureApplication.getApplication(), policyAutoEnforceInfo);
    }

    /**
     * Every constructor replaces the shared default instance, so the last object built wins. Here
     * the MaaS360 app package name stays null.
     */
    public MaaS360DLPSDK(Application application, IDLPPolicyAutoEnforceInfo policyAutoEnforceInfo) {
        mPolicyAutoEnforceInfo = policyAutoEnforceInfo;
        mApplication = application;
        mMaaS360AppPackageName = null;
        setInitializationData();
        // Published only once the fields above are set, so another thread reading getInstance()
        // sees them all.
        mDefaultInstance = this;
    }

    /**
     * Variant that also sets the blocking notification and the MaaS360 app package name.
     */
    public MaaS360DLPSDK(Application application, IDLPPolicyAutoEnforceInfo policyAutoEnforceInfo,
                         IMaaS360SDKNotificationConfig blockingNotificationData, String maas360AppPackageName) {
        mPolicyAutoEnforceInfo = policyAutoEnforceInfo;
        mApplication = application;
        mBlockingNotification = blockingNotificationData;
        mMaaS360AppPackageName = maas360AppPackageName;
        setInitializationData();
        mDefaultInstance = this;
    }

    public IDLPPolicyAutoEnforceInfo getAutoEnforceInfo() {
        return mPolicyAutoEnforceInfo;
    }

    public boolean isRestrictCopyPaste() {
        return mRestrictCopyPaste;
    }

    public void setRestrictCopyPaste(boolean restrictCopyPaste) {
        this.mRestrictCopyPaste = restrictCopyPaste;
    }

    public boolean isRestrictScreenshot() {
        return mRestrictScreenshot;
    }

    public void setRestrictScreenshot(boolean restrictScreenshot) {
        this.mRestrictScreenshot = restrictScreenshot;
    }

    public boolean isRestrictExport() {
        return mRestrictExport;
    }

    public void setRestrictExport(boolean restrictExport) {
        this.mRestrictExport = restrictExport;
    }

    /**
     * Never null after construction, because setInitializationData seeds the set with the host
     * package. It can become null later only through setWhitelistedApps(null).
     */
    public Set<String> getWhitelistedApps() {
        return mWhitelistedApps;
    }

    /**
     * Keeps the caller's set by reference rather than copying it. This replaces the whole set,
     * including the host package added at startup.
     */
    public void setWhitelistedApps(Set<String> whitelistedApps) {
        this.mWhitelistedApps = whitelistedApps;
    }

    public boolean isRestrictRootedDevice() {
        return mRestrictRootedDevice;
    }

    public void setRestrictRootedDevice(boolean restrictRootedDevice) {
        this.mRestrictRootedDevice = restrictRootedDevice;
    }

    public boolean isShouldSuppressNotificationsOnContainerLock() {
        return shouldSuppressNotificationsOnContainerLock;
    }

    public void setShouldSuppressNotificationsOnContainerLock(boolean shouldSuppressNotificationsOnContainerLock) {
        this.shouldSuppressNotificationsOnContainerLock = shouldSuppressNotificationsOnContainerLock;
    }

    public IMaaS360SDKNotificationConfig getBlockingNotification() {
        return mBlockingNotification;
    }

    public void setBlockingNotification(IMaaS360SDKNotificationConfig blockingNotification) {
        mBlockingNotification = blockingNotification;
    }

    /**
     * Called when the container's lock state changes; stores the latest value only.
     */
    public void onContainerLockUpdate(boolean isLocked) {
        this.isContainerLocked = isLocked;
    }

    public boolean isContainerLocked() {
        return this.isContainerLocked;
    }

    public boolean isSecureEmailEnabled() {
        return this.isSecureEmailEnabled;
    }

    public void onSecureEmailPolicyUpdate(boolean enabled) {
        this.isSecureEmailEnabled = enabled;
    }

    public boolean isSecureBrowserEnabled() {
        return this.isSecureBrowserEnabled;
    }

    public void onSecureBrowserPolicyUpdate(boolean enabled) {
        this.isSecureBrowserEnabled = enabled;
    }

    public boolean isSecureViewerEnabled() {
        return this.isSecureViewerEnabled;
    }

    public void onSecureViewerPolicyUpdate(boolean enabled) {
        this.isSecureViewerEnabled = enabled;
    }
    
    public boolean isSecureEditorEnabled() {
        return this.isSecureEditorEnabled;
    }

    public void onSecureEditorPolicyUpdate(boolean enabled) {
        this.isSecureEditorEnabled = enabled;
    }

    public boolean isRestrictImportFromCamera() {
        return isRestrictImportFromCamera;
    }

    public void setRestrictImportFromCamera(boolean restrictImportFromCamera) {
        this.isRestrictImportFromCamera = restrictImportFromCamera;
    }

    public boolean isRestrictImportFromGallery() {
        return isRestrictImportFromGallery;
    }

    public void setRestrictImportFromGallery(boolean restrictImportFromGallery) {
        this.isRestrictImportFromGallery = restrictImportFromGallery;
    }

    public boolean isRestrictImportFromSDCard() {
        return isRestrictImportFromSDCard;
    }

    public void setRestrictImportFromSDCard(boolean restrictImportFromSDCard) {
        this.isRestrictImportFromSDCard = restrictImportFromSDCard;
    }

    public boolean isAllowImportFromApps() {
        return isAllowImportFromApps;
    }

    public void setAllowImportFromApps(boolean allowImportFromApps){
        this.isAllowImportFromApps = allowImportFromApps;
    }

    public Set<String> getFileImportAllowedApps() {
        return fileImportAllowedApps;
    }

    public void setFileImportAllowedApps(Set<String> fileImportAllowedApps) {
        this.fileImportAllowedApps = fileImportAllowedApps;
    }

    /**
     * Puts the host app's own package name on the whitelist by default. This needs mApplication,
     * so it must run after that field is assigned.
     */
    private void setInitializationData() {
        Set<String> whiteListedApps = new HashSet<String>();
        whiteListedApps.add(mApplication.getPackageName());
        setWhitelistedApps(whiteListedApps);
    }

    public boolean isRestrictImport() {
        return restrictImport;
    }

    public void setRestrictImport(boolean isRestrictImport) {
        this.restrictImport = isRestrictImport;
    }

    public void setWorkplaceApps(List<String> workplaceApps){
        this.workplaceApps = workplaceApps;
    }

    public List<String> getWorkplaceApps(){
        return workplaceApps;
    }

    public boolean isRestrictPrint() {
        return restrictPrint;
    }

    public void setRestrictPrint(boolean restrictPrint) {
        this.restrictPrint = restrictPrint;
    }

    public boolean isRestrictShare() {
        return restrictShare;
    }

    public void setRestrictShare(boolean restrictShare) {
        this.restrictShare = restrictShare;
    }

    public String getMaaS360AppPackageName() {
        return mMaaS360AppPackageName;
    }

    public Application  getApplication() {
        return mApplication;
    }

    /**
     * The SDK's one Enterprise Gateway Service, made for the SDK's application on first use.
     */
    public synchronized EnterpriseGatewayService getEnterpriseGatewayService() {
        if (mEnterpriseGatewayService == null) {
            mEnterpriseGatewayService = new EnterpriseGatewayService(mApplication);
        }
        return mEnterpriseGatewayService;
    }
}
