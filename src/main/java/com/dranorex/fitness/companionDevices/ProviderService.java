/*
 * Runs the companion-device layer as an Android service. It owns one instance each of the GATT,
 * Android Wear, Fitbit and Garmin clients, and builds a WorkoutHelper from them lazily. Static
 * helpers start the service with intent extras, and onStartCommand reads them to either promote
 * the service to foreground with a workout or waiting-room notification, or stop the running
 * workout. Bound callers reach the service instance through LocalBinder. The Samsung client
 * arrives asynchronously through the accessory SDK callback, so it stays null until
 * onAgentAvailable runs. Ending a workout drops the helper and posts true on workoutEndedLiveData
 * so observers can refresh.
 */
package com.dranorex.fitness.companionDevices;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;

import androidx.lifecycle.MutableLiveData;

import com.samsung.android.sdk.accessory.SAAgentV2;
import com.dranorex.fitness.companionDevices.androidwear.AndroidWearClient;
import com.dranorex.fitness.companionDevices.fitbit.FitbitClient;
import com.dranorex.fitness.companionDevices.garmin.GarminClient;
import com.dranorex.fitness.companionDevices.gatt.GATTHelper;
import com.dranorex.fitness.companionDevices.samsung.SamsungClient;
import com.dranorex.fitness.data.entity.companiondevice.PairedDevice;
import com.dranorex.fitness.notification.NotificationHelper;
import com.dranorex.fitness.repository.activities.ActivitiesRepositoryImpl;
import com.dranorex.fitness.repository.onboarding.companiondevice.CompanionDevicesRepositoryImpl;
import com.dranorex.fitness.ui.activity.ongoing.WorkoutHelper;
import com.dranorex.fitness.utill.AppLog;

public class ProviderService extends Service {
    /**
     * Intent extra keys that onStartCommand checks in this order: workout or waiting-room first,
     * then hide.
     */
    private static final String KEY_SHOW_WOKOUT_NOTIFICATION = "key_show_workout_notification";
    private static final String KEY_HIDE_NOTIFICATION = "key_hide_foreground";
    private static final String KEY_SHOW_WAITING_ROOM_NOTIFICATION = "key_show_waiting_room_notification";
    private final static String TAG = "ProviderService";
    private WorkoutHelper workoutHelper;
    private GATTHelper gattHelper;
    private AndroidWearClient androidWearClient;
    private FitbitClient fitbitClient;
    private GarminClient garminClient;
    private SamsungClient samsungClient;
    /**
     * Observers get true when a workout ends or a refresh is requested, and false when the refresh
     * is cleared.
     */
    private final MutableLiveData<Boolean> workoutEndedLiveData = new MutableLiveData<>();
    private PairedDevice mTempPairedDevice;

    private final IBinder mBinder = new LocalBinder();
    /**
     * Exactly one extra is set, and the waiting-room flag takes precedence; the foreground
     * promotion itself happens in onStartCommand.
     */
    public static void runInForeground(Context context,boolean isShowWaitingRoom) {
        Intent intent = new Intent(context, ProviderService.class);
        if(isShowWaitingRoom)
            intent.putExtra(KEY_SHOW_WAITING_ROOM_NOTIFICATION, true);
        else
            intent.putExtra(KEY_SHOW_WOKOUT_NOTIFICATION, true);
        context.startService(intent);
    }
    /**
     * The hide extra makes onStartCommand drop the notification, stop any workout and return
     * START_NOT_STICKY.
     */
    public static void stopWorkout(Context context) {
        Intent intent = new Intent(context, ProviderService.class);
        intent.putExtra(KEY_HIDE_NOTIFICATION, true);
        context.startService(intent);
    }
    /**
     * An intent without extras falls through to the last branch of onStartCommand, which also
     * leaves foreground and stops any workout.
     */
    public static void runInBackground(Context context) {
        context.startService(new Intent(context, ProviderService.class));
    }

    /**
     * A null connection is ignored; BIND_AUTO_CREATE creates the service if it is not already
     * running.
     */
    public static void bindService(Context context, ServiceConnection serviceConnection) {
        if (serviceConnection == null) return;
        Intent intent = new Intent(context, ProviderService.class);
        context.bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    public static void unbindService(Context context, ServiceConnection serviceConnection) {
        if (serviceConnection == null) return;

        context.unbindService(serviceConnection);
    }

    @Override
    public void onCreate() {
        CompanionDevicesRepositoryImpl companionDevicesRepository = new CompanionDevicesRepositoryImpl();
        // The companion-device repository built above is shared only with the GATT helper.
        gattHelper = new GATTHelper(this, companionDevicesRepository);
        androidWearClient = new AndroidWearClient(this);
        fitbitClient = new FitbitClient();
        garminClient = new GarminClient(this);
        // The Samsung agent is requested asynchronously; samsungClient is set later by
        // mAgentCallback.
        SAAgentV2.requestAgent(getApplicationContext(), SamsungClient.class.getName(), mAgentCallback);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Guarded by the null test so it can be computed before the null branch below.
        boolean shouldShowWaitingRoom=intent!=null && intent.getBooleanExtra(KEY_SHOW_WAITING_ROOM_NOTIFICATION, false);
        // The system passes a null intent when it restarts the service without one; the service
        // then just leaves foreground.
        if (intent == null) {
            stopForeground(true);
            return super.onStartCommand(intent, flags, startId);
        }
        if (intent.getBooleanExtra(KEY_SHOW_WOKOUT_NOTIFICATION, false) || shouldShowWaitingRoom) {
            // The old foreground state is dropped first, so switching between workout and
            // waiting-room replaces the notification.
            stopForeground(true);
            Notification notification = NotificationHelper.INSTANCE.showForgroundServiceNotofication(this, shouldShowWaitingRoom);
            startForeground(1992, notification);
            // If the process is killed, the system redelivers this intent, which puts the service
            // back in foreground.
            return Service.START_REDELIVER_INTENT;
        } else if (intent.getBooleanExtra(KEY_HIDE_NOTIFICATION, false)) {
            stopForeground(true);
            stopWorkoutAndLeaveActivity();
            return Service.START_NOT_STICKY;
        }
        // Any other intent is treated like a stop request but keeps the default restart mode from
        // the superclass.
        stopForeground(true);
        stopWorkoutAndLeaveActivity();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public GATTHelper getGATTHelper() {
        return gattHelper;
    }

    public AndroidWearClient getAndroidWearClient() {
        return androidWearClient;
    }

    public FitbitClient getFitbitClient() {
        return fitbitClient;
    }

    public GarminClient getGarminClient() {
        return garminClient;
    }

    public SamsungClient getSamsungClient() {
        return samsungClient;
    }

    /**
     * Built on first use and reused until stopWorkoutAndLeaveActivity clears it; it gets whatever
     * samsungClient holds at that moment, possibly null.
     */
    public WorkoutHelper getWorkoutHelper() {
        if (workoutHelper == null)
            workoutHelper = new WorkoutHelper(this, new ActivitiesRepositoryImpl(), getGATTHelper(), getAndroidWearClient(), getFitbitClient(), getGarminClient(), samsungClient);
        return workoutHelper;
    }


    /**
     * Ignored unless a workout helper exists; the stored device is cleared again when the workout
     * stops.
     */
    public void setPairedDeviceInWorkout(PairedDevice pairedDevice){
        if(workoutHelper==null) return;
        this.mTempPairedDevice=pairedDevice;
    }

    public PairedDevice getTempPairedDevice(){
        return mTempPairedDevice;
    }
    /**
     * Treats both a missing helper and a null Boolean from the helper as no workout.
     */
    public boolean isWorkoutInProgress() {
        if (workoutHelper == null) {
            return false;
        }
        if (workoutHelper.isWorkoutInProgress() == null) {
            return false;
        }
        return workoutHelper.isWorkoutInProgress();
    }

    public MutableLiveData<Boolean> getWorkoutEndedLiveData() {
        return workoutEndedLiveData;
    }

    /**
     * postValue lets these be called from any thread; observers see the value on the main thread.
     */
    public void setRefreshHomeScreen() {
        workoutEndedLiveData.postValue(true);
    }
    public void disableRefreshHomeScreen() {
        workoutEndedLiveData.postValue(false);
    }

    /**
     * Does nothing without a helper. It stops the companion device before releasing resources,
     * then nulls the helper so the next getWorkoutHelper call builds a fresh one, and finally
     * notifies observers.
     */
    private void stopWorkoutAndLeaveActivity() {
        if (workoutHelper == null) return;
        mTempPairedDevice=null;
        workoutHelper.stopWorkoutOnCompanionDevice(false);
        workoutHelper.stopWorkoutClearResources();
        workoutHelper = null;
        workoutEndedLiveData.postValue(true);
    }

    @Override
    public void onDestroy() {
        stopSelf();
        // Teardown failures are swallowed so the Garmin SDK close and super.onDestroy still run.
        try {
            gattHelper.disconnect();
            if (samsungClient != null)
                samsungClient.releaseAgent();
        }  catch (Exception e) {
        }
        try {
            garminClient.closeGarminSdk();
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    /**
     * Returned by onBind so clients in the same process get the service object directly.
     */
    public class LocalBinder extends Binder {
        public ProviderService getService() {
            return ProviderService.this;
        }
    }


    private SAAgentV2.RequestAgentCallback mAgentCallback = new SAAgentV2.RequestAgentCallback() {

        @Override
        public void onError(int errorCode, String message) {
            AppLog.e(TAG, "Agent initialization error: " + errorCode + ". ErrorMsg: " + message);
        }

        @Override
        public void onAgentAvailable(SAAgentV2 agent) {
            AppLog.e(TAG, "onAgentAvailable ");
            // The cast holds because the agent was requested with the SamsungClient class name.
            samsungClient = (SamsungClient) agent;
        }
    };
}
