/*
 * Shows a screen explaining one kind of runtime permission, asks for it, and reports the outcome
 * to the caller as an activity result. A caller launches it through one of the start methods with
 * a PermissionType; init picks the icon, texts, permission set and settings-dialog texts, then
 * checks silently and finishes at once with RESULT_OK if everything is already granted. The
 * Proceed button requests the permissions, and onRequestPermissionsResult then finishes, asks to
 * turn Bluetooth on, or offers the app settings screen. Coming back from settings, or from a
 * successful Bluetooth prompt, runs the check again. The caller receives RESULT_OK, RESULT_SKIP
 * (possibly carrying EXTRA_USER_DATA), RESULT_BACK_PRESS or RESULT_CANCELED.
 */
package com.dranorex.fitness.ui.permission;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.dranorex.fitness.R;
import com.dranorex.fitness.base.view.BaseActivity;
import com.dranorex.fitness.base.viewmodel.ViewModelProviderFactory;
import com.dranorex.fitness.data.entity.UserData;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * An onboarding Bluetooth skip does not finish here on its own; it calls the view model, and the
 * screen ends only when afterSensorApiSuccess is invoked through the observer interface.
 */
public class SystemPermissionActivity extends BaseActivity<SystemPermissionActivityViewModel> implements SystemPermissionViewModelObserver {
    /**
     * The caller reads this key from the data intent of a RESULT_SKIP result that followed an
     * onboarding Bluetooth skip.
     */
    public static final String EXTRA_USER_DATA = "extra_user_data";
    private static final String EXTRA_PERMISSION_TYPE = "extra_permission_type";
    private static final String EXTRA_IS_COMING_FROM_ONBAORDING = "extra_is_coming_from_onbaording";

    //Result Codes
    public static final int RESULT_BACK_PRESS = -2;
    /**
     * These negative codes differ from the platform's RESULT_OK (-1) and RESULT_CANCELED (0), so a
     * caller can tell back and skip apart from success and plain cancellation.
     */
    public static final int RESULT_SKIP = -3;

    // permissions request code
    private static final int PERMISSION_REQ_CODE = 100;
    /**
     * The separate codes let onActivityResult tell a return from the settings screen apart from a
     * return from the Bluetooth prompt.
     */
    private static final int REQUEST_CODE_APP_SETTING = 101;
    private static final int REQUEST_ENABLE_BT = 102;


    /**
     * With SOURCE retention, the IntDef only drives lint checks on start arguments; at runtime the
     * values are plain ints.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({GALLERY, CALL_PHONE, CAMERA, BLUETOOTH, VIDEO_STREAMING})
    public @interface PermissionType {

    }

    // permission types
    public static final int GALLERY = 0;
    /**
     * CALL_PHONE is also the fallback when the extra is missing, and since the switch in init has
     * no case for it, it ends in the default branch.
     */
    public static final int CALL_PHONE = 1;
    public static final int CAMERA = 2;
    public static final int BLUETOOTH = 3;
    public static final int VIDEO_STREAMING = 4;

    /**
     * The arrays are passed unchanged to hasPermissions and requestPermissions.
     */
    private static final String[] WRITE_EXTERNAL_STORAGE_PERMISSION = {"android.permission.WRITE_EXTERNAL_STORAGE"};
    private static final String[] CAMERA_PERMISSION = {"android.permission.CAMERA",
            "android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * The BLUETOOTH type asks for these location permissions and additionally needs the adapter to
     * be enabled.
     */
    private static final String[] LOCATION_PERMISSION = {"android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION"};

    public static final String[] STREAMING_PERMISSIONS = {"android.permission.CAMERA",
            "android.permission.RECORD_AUDIO",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    private TextView tvHeading;
    private TextView tvSubHeading;
    private ImageView ivInfoIcon;
    private String[] permissions;
    /**
     * Set only for BLUETOOTH and may be null, so every use checks for null before calling
     * isEnabled.
     */
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Title and message for the settings dialog shown after a denial; each handled type sets them.
     */
    private String dialogTitle;
    private String dialogMessage;
    private boolean isComingFromOnBoarding = false;

    private SystemPermissionActivityViewModel systemPermissionActivityViewModel;

    /**
     * Launches from an activity, with the onboarding flag always false.
     */
    public static void start(Activity context, @PermissionType int requestType, int reqCode) {
        Intent intent = new Intent(context, SystemPermissionActivity.class);
        intent.putExtra(EXTRA_PERMISSION_TYPE, requestType);
        intent.putExtra(EXTRA_IS_COMING_FROM_ONBAORDING, false);
        context.startActivityForResult(intent, reqCode);

    }

    /**
     * The result goes to the fragment's onActivityResult; the onboarding flag only changes what
     * Skip does for BLUETOOTH.
     */
    public static void start(Fragment fragment, @PermissionType int requestType, boolean isComingFromOnboarding, int reqCode) {
        Intent intent = new Intent(fragment.getContext(), SystemPermissionActivity.class);
        intent.putExtra(EXTRA_PERMISSION_TYPE, requestType);
        intent.putExtra(EXTRA_IS_COMING_FROM_ONBAORDING, isComingFromOnboarding);
        fragment.startActivityForResult(intent, reqCode);

    }

    @Override
    public void setScreenTitle(String string) {

    }


    @Override
    public int getLayout() {
        return R.layout.activity_system_permission;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        init();
    }

    private void init() {
        ViewModelProviderFactory viewModelProviderFactory = new ViewModelProviderFactory();
        // The observer is attached before any user action can reach the view model through
        // onSkipClick.
        this.systemPermissionActivityViewModel = new ViewModelProvider(this, viewModelProviderFactory).get(SystemPermissionActivityViewModel.class);
        this.systemPermissionActivityViewModel.attachObserver(this);
        ivInfoIcon = findViewById(R.id.ivInfoIcon);
        tvHeading = findViewById(R.id.tvLiveHeading);
        tvSubHeading = findViewById(R.id.tvSubHeading);
        TextView tvSkip = findViewById(R.id.tvSkip);

        @PermissionType int permissionType = getIntent().getIntExtra(EXTRA_PERMISSION_TYPE,
                CALL_PHONE);

        // Defaults to false, so callers of the activity variant of start never take the onboarding
        // skip path.
        isComingFromOnBoarding = getIntent().getBooleanExtra(EXTRA_IS_COMING_FROM_ONBAORDING, false);

        switch (permissionType) {
            case GALLERY:
                ivInfoIcon.setImageResource(R.drawable.ic_gallery_permission);
                tvHeading.setText(R.string.text_permission_info_heading_gallery);
                tvSubHeading.setText(R.string.text_permission_info_sub_heading_gallery);
                permissions = WRITE_EXTERNAL_STORAGE_PERMISSION;
                dialogTitle = getString(R.string.text_enable_camera_roll);
                dialogMessage = getString(R.string.text_enable_camera_roll_msg);
                break;
            case CAMERA:
                ivInfoIcon.setImageResource(R.drawable.ic_camera_permission);
                tvHeading.setText(R.string.text_permission_info_heading_camera);
                tvSubHeading.setText(R.string.text_permission_info_sub_heading_camera);
                permissions = CAMERA_PERMISSION;
                dialogTitle = getString(R.string.text_enable_camera);
                dialogMessage = getString(R.string.text_enable_camera_msg);
                break;
            case BLUETOOTH:
                permissions = LOCATION_PERMISSION;
                // The cast assumes the system returns a BluetoothManager; getAdapter can still be
                // null.
                mBluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
                ivInfoIcon.setImageResource(R.drawable.ic_bluetooth_permission);
                tvHeading.setText(R.string.text_permission_info_heading_bluetooth);
                tvSubHeading.setText(R.string.text_permission_info_sub_heading_bluetooth);
                dialogTitle = getString(R.string.text_enable_location);
                dialogMessage = getString(R.string.text_enable_location_msg);
                dialogTitle = getString(R.string.text_enable_location);
                dialogMessage = getString(R.string.text_enable_location_msg);
                break;
            case VIDEO_STREAMING:
                ivInfoIcon.setImageResource(R.drawable.ic_camera_permission);
                tvHeading.setText(R.string.text_permission_info_heading_video_streaming);
                tvSubHeading.setText(R.string.text_permission_info_sub_heading_video_streaming);
                permissions = STREAMING_PERMISSIONS;
                dialogTitle = getString(R.string.text_enable_live_streaming);
                dialogMessage = getString(R.string.text_enable_live_streaming_msg);
                break;
            default:
                // No result is set, so the caller receives RESULT_CANCELED; the return skips the
                // check and the listener setup.
                finish();
                return;
        }
        // Checks without requesting; if everything is already granted, the activity finishes with
        // RESULT_OK before the user sees the screen.
        checkAndRequestPermissions(false);

        findViewById(R.id.ivToolbarBack).setOnClickListener(v -> onBackPressed());
        tvSkip.setOnClickListener(v -> onSkipClick());

        // Proceed repeats the same check but now requests whatever is still missing.
        findViewById(R.id.btnProceed).setOnClickListener(v -> checkAndRequestPermissions(true));

    }

    public void onSkipClick() {
        // The type is read again from the intent because init keeps it only in a local variable.
        if (getIntent().getIntExtra(EXTRA_PERMISSION_TYPE, CALL_PHONE) == BLUETOOTH && isComingFromOnBoarding) {
            systemPermissionActivityViewModel.sensorAdded();
        } else {
            // The launching intent is returned as data, so its extras come back to the caller.
            setResult(RESULT_SKIP, getIntent());
            finish();
        }
    }

    private void checkAndRequestPermissions(boolean shouldRequest) {
        int permissionType = getIntent().getIntExtra(EXTRA_PERMISSION_TYPE, CALL_PHONE);
        if (permissionType != BLUETOOTH) {
            // hasPermissions returns true below API 23, so there the activity finishes straight
            // away.
            if (PermissionUtil.hasPermissions(this, permissions)) {
                setResult(RESULT_OK, getIntent());
                finish();
            } else {
                if (shouldRequest) {
                    ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQ_CODE);
                }

            }
        } else {
            checkBluettothPermisson(shouldRequest);

        }
    }

    /**
     * Permissions are checked before the adapter. For example, with permissions granted and the
     * adapter off, a true flag opens the enable prompt, while a false flag leaves the screen
     * waiting.
     */
    private void checkBluettothPermisson(boolean shoudRequest) {
        if (!PermissionUtil.hasPermissions(this, permissions)) {
            if (shoudRequest) {
                ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQ_CODE);
            }
        } else {
            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                setResult(RESULT_OK, getIntent());
                finish();
            } else {
                if (shoudRequest) {
                    startBluetooothActivity();
                }

            }
        }

    }

    private void startBluetooothActivity() {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // The outcome reaches onActivityResult under REQUEST_ENABLE_BT.
        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
    }


    private void showAppSettingsDialog() {
        // The dialog cannot be cancelled, so the user must choose; Not now finishes without a
        // result, which gives RESULT_CANCELED.
        new AlertDialog.Builder(this)
                .setTitle(dialogTitle).setMessage(dialogMessage).setPositiveButton(R.string.text_go_to_settings,
                (dialog, which) -> startInstalledAppDetailsActivity()).setNegativeButton(R.string.text_not_now,
                (dialog, which) -> finish()).setCancelable(false).show();
    }

    private void startInstalledAppDetailsActivity() {
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // Opens this app's own details page, where the user can grant permissions by hand.
        i.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(i, REQUEST_CODE_APP_SETTING);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQ_CODE) {
            if (PermissionUtil.verifyPermissions(grantResults)) {
                // After a grant, BLUETOOTH still needs an enabled adapter, so a missing or
                // disabled adapter leads to the enable prompt instead of finishing.
                if (getIntent().getIntExtra(EXTRA_PERMISSION_TYPE, CALL_PHONE) == BLUETOOTH && (this.mBluetoothAdapter == null || !this.mBluetoothAdapter.isEnabled())) {
                    startBluetooothActivity();
                } else {
                    setResult(RESULT_OK, getIntent());
                    finish();
                }
            } else {
                // Any denial, or an empty result array (which verifyPermissions treats as a
                // denial), leads to the settings dialog.
                showAppSettingsDialog();
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_APP_SETTING) {
            // The settings screen's result code is ignored; returning always re-checks and
            // requests again, so a permission that is still denied can bring back the dialog.
            checkAndRequestPermissions(true);
        } else if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
            // If the user declines to turn Bluetooth on, nothing happens and the screen stays open
            // for another Proceed.
            checkAndRequestPermissions(true);
        }

    }

    @Override
    public void onBackPressed() {
        // Sets no data intent, unlike the skip and success paths.
        setResult(RESULT_BACK_PRESS);
        finish();
    }

    @Override
    public void afterSensorApiSuccess(UserData userData) {
        Intent intent = getIntent();
        intent.putExtra(EXTRA_USER_DATA, userData);
        // This skip result carries the user data under EXTRA_USER_DATA, on the same intent that
        // was used to launch the screen.
        setResult(RESULT_SKIP, intent);

        finish();
    }

    @Override
    public void detachComponent() {
        // The view model drops its observer before the base class tears down, so callbacks no
        // longer reach the closing activity.
        this.systemPermissionActivityViewModel.detachObserver();
        super.detachComponent();
    }
}
