/*
 * Shared base for the app's screens. It registers each activity on two event buses while it is
 * resumed, turns REST client errors and bus events into snackbars, and sends session expiry to a
 * logout that wipes cached data and restarts at the login screen. The injected beans are ready by
 * afterInject. onResume first asks the session timer whether to log out and then registers on both
 * buses, and onPause unregisters, so the @Subscribe handlers here and in subclasses run only while
 * the activity is resumed. Runtime permissions requested by the communication layer go through
 * requestRuntimePermission, and a grant comes back as a bus event.
 */
package com.soltador.skf_imx_8;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.util.Pair;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.soltador.imx.communication.IMxCommunication;
import com.soltador.imx.communication.dataModels.IMxDevice;
import com.soltador.imx.communication.eventSystem.IMxCommunicationBus;
import com.soltador.imx.communication.eventSystem.events.OnCommunicationPermissionNeeded;
import com.soltador.skf_imx_8.dataholder.DataHolder;
import com.soltador.skf_imx_8.eventSystem.OttoBus;
import com.soltador.skf_imx_8.eventSystem.events.OnCoarseLocationPermissionGranted;
import com.soltador.skf_imx_8.eventSystem.events.OnMeasurementEvent;
import com.soltador.skf_imx_8.eventSystem.events.OnSessionExpired;
import com.soltador.skf_imx_8.utils.CacheManager;
import com.soltador.skf_imx_8.utils.GeneratePDFReports;
import com.soltador.skf_imx_8.utils.SessionTimer;
import com.squareup.otto.Subscribe;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.rest.spring.api.RestErrorHandler;
import org.springframework.core.NestedRuntimeException;
import org.springframework.web.client.RestClientException;

/**
 * The class is abstract, so only subclasses are launched. Implementing RestErrorHandler lets the
 * activity be handed to a REST client as its error handler, which sends failures to
 * onRestClientExceptionThrown.
 */
@EActivity
public abstract class BaseActivity extends AppCompatActivity implements RestErrorHandler{

    public static final String TAG = "SKF IMx-8";
    /**
     * Integer codes that results are matched by. Every value in this class is distinct, so a new
     * code must not reuse any of them, including the 9992 of REQUEST_ENABLE_COARSE_LOCATION.
     */
    public static final int MACHINE_TEMPLATE_REQUEST_CODE = 10001;
    public static final int MEASUREMENT_REQUEST_CODE = 10002;
    public static final int MODBUS_REQUEST_CODE = 10003;
    public static final int FIRMWARE_REQUEST_CODE = 10004;
    public static final int THRESHOLD_SETTINGS_REQUEST_CODE = 10005;
    public static final int ADD_SENSOR_REQUEST_CODE = 10006;
    public static final int CONFIGURATION_REQUEST_CODE = 10000;
    public static final int FREQUENCIES_REQUEST_CODE = 10010;
    public static final int SENSOR_VALUES_REQUEST_CODE = 10009;
    public static final int SPEED_INPUT_REQUEST_CODE = 10011;
    public static final int CHANNEL_DETAILS_REQUEST_CODE = 10008;
    /**
     * Shared string keys. Whatever stores a value under one of these and whatever reads it must
     * use the same constant, so a key's text should only change together with all of its uses.
     */
    public static final String CHART_TYPE_TAG = "chart_type_tag";
    public static final String NETWORK_CONFIGURATION_TAG = "network_configuration_tag";
    public static final String CHANNEL_LIST_TAG = "channel_list_tag";
    public static final String TEMPLATE_MODE_TAG = "template_mode_enabled";
    public static final String PREVIEW_MODE_TAG = "preview_mode_enabled";
    public static final String FROM_SAVED_CONFIGURATION_TAG = "from_saved_configuration_tag";
    public static final String CONFIGURATION_TAG = "configuration_tag";
    public static final String MEASUREMENT_CONFIGURATION_TAG = "measurement_configuration_tag";
    public static final String REGULAR_MEASUREMENT_CONFIGURATION_TAG = "regular_measurement_configuration_tag";
    public static final String MEASUREMENT_TYPE_TAG = "measurement_point_type_tag";
    public static final String CHANNEL_POSITION_TAG = "channel_position_tag";
    public static final String MEASUREMENT_POINT_TAG = "measurement_point_tag";
    public static final String SENSOR_TAG = "sensor_tag";
    public static final String CHANNEL_TAG = "channel_tag";
    public static final String CHANNEL_NUMBER_TAG = "channel_number_tag";
    public static final String MEASUREMENT_LIST_TAG = "measurement_tag";
    public static final String RELAY_TYPE_TAG = "relay_type_tag";
    public static final String MODBUS_TAG = "modbus_tag";
    public static final String DEFAULT_VALUES_MEASUREMENT_POINT_TAG = "default_values_measurement_point_type_tag";
    public static final int NETWORK_TEMPLATE_REQUEST_CODE = 10013;
    public static final int CONNECTION_METHOD_REQUEST_CODE = 10012;
    public static final String PAIRED_SENSOR_TAG = "paired_sensor_tag";
    public static final String SAT_ENABLE_AC_HZ_TAG = "sat_enable_ac_hz";
    public static final String SAT_DBIDS_TAG = "sat_dbids";
    public static final String SAT_MODE_TAG = "sat_mode_tag";
    public static final String CHANNEL_TYPE_TAG = "channel_type_tag";
    public static final String DIGITAL_SAT_CHANNEL_VALUES_TAG = "digital_sat_channel_values_tag";
    public static final String ANALOG_SAT_CHANNEL_VALUES_TAG = "analog_sat_channel_values_tag";
    public static final String MONITORING_SETUP_TAG = "monitor_setup_tag";
    public static final String DOUBLE_SENSOR_TAG = "double_sensor_tag";
    public static final int DONT_UPDATE = 99999;

    public static final String REPORT_TYPE = "report_type";
    /**
     * Every permission requested through requestRuntimePermission uses this code, whatever the
     * permission is.
     */
    public static final int REQUEST_ENABLE_COARSE_LOCATION = 9992;

    @Bean
    DataHolder dataHolder;

    @Bean
    CacheManager cacheManager;

    @Bean
    IMxCommunicationBus communicationBus;

    @Bean
    OttoBus bus;

    @Bean
    SessionTimer sessionTimer;

    @Bean
    IMxCommunication iMxCommunication;

    @Bean
    GeneratePDFReports generatePDFReport;

    /**
     * Defaults to true, so each subclass logs out on OnSessionExpired unless it calls
     * setLogoutActivity(false).
     */
    boolean logoutActivity = true;

    /**
     * Set when a rationale dialog opens, and cleared by that dialog's OK button or its dismissal.
     */
    boolean requestPermissionDialogShowing;

    /**
     * Not assigned in this class. A subclass must set it to its CoordinatorLayout, or showSnackbar
     * only logs an error.
     */
    CoordinatorLayout mainLayout;

    /**
     * Defaults to false, so onMeasurementEvent ignores every event until a subclass sets it to
     * true.
     */
    boolean isMeasurementActivity;

    @AfterInject
    void afterInject(){
        cacheManager.updateCacheIfNeeded(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Holds the enter transition until the first draw (see setupAnimationDecor).
        setupAnimationDecor();
        // When the keyboard opens, the window pans to keep the focused field visible instead of
        // resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

    }

    @Override
    protected void onResume() {
        super.onResume();
        sessionTimer.logoutIfSessionExpired();
        // Paired with the unregister calls in onPause, so this activity receives events only while
        // it is resumed.
        communicationBus.register(this);
        bus.register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        communicationBus.unregister(this);
        bus.unregister(this);
    }

    public void showSnackbar(String text){
        // Neutral leaves the snackbar's default background.
        showSnackbar(text, SnackbarStatus.neutral);
    }

    /**
     * Picks the background from status: positive is green, alert is amber, critical is red, and
     * neutral keeps the default. The fixed content description lets the snackbar view be found by
     * that description.
     */
    public void showSnackbar(String text, SnackbarStatus status){
        if (mainLayout != null) {
            Snackbar bar = Snackbar.make(mainLayout, text, Snackbar.LENGTH_LONG);
            bar.getView().setContentDescription("alertView");
            if(status == SnackbarStatus.positive){
                bar.getView().setBackgroundColor(getResources().getColor(R.color.skf_green));
            }else if(status == SnackbarStatus.alert){
                bar.getView().setBackgroundColor(getResources().getColor(R.color.skf_amber));
            }else if(status == SnackbarStatus.critical){
                bar.getView().setBackgroundColor(getResources().getColor(R.color.skf_red));
            }
            bar.show();
        }else
            Log.e("SKF", "The main view of the layout must be a coordinator layout with id \"mainLayout\" in order to show snackbars.");
    }

    @Override
    public void onRestClientExceptionThrown(NestedRuntimeException e) {
        // The cause is checked first. A Spring ResourceAccessException is a RestClientException
        // that wraps I/O errors, so an unresolved host would otherwise show the invalid-login
        // message. Other NestedRuntimeException types fall through to the red general error.
        if (e.getCause() instanceof UnknownHostException) {
            showSnackbar(getString(R.string.error_unknown_host));
        } else if (e instanceof RestClientException) {
            // Show unauthorized error or general error
            showSnackbar(getString(R.string.error_invalid_login));
        } else {
            // General error
            Log.e(TAG, "network error: " + e.getMessage());
            showSnackbar(getString(R.string.error_unknown_error), SnackbarStatus.critical);
        }
    }

    /**
     * Static, so any activity can use it to hide the soft keyboard through its focused view's
     * window token.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Subscribe
    public void onSessionExpired(OnSessionExpired event){
        // Screens that cleared logoutActivity stay open when the session expires.
        if(logoutActivity) {
            logout();
        }
    }

    public void setLogoutActivity(Boolean active){
        logoutActivity = active;
    }

    /**
     * Clears the caches and the data holder with the application context, stops the session timer,
     * then restarts at login with no message.
     */
    public void logout(){
        cacheManager.removeCaches(getApplicationContext());
        dataHolder.onLogout(getApplicationContext());
        sessionTimer.stopTimer();
        clearNavigationStackAndGoToLogin(null);
    }

    public void clearNavigationStackAndGoToLogin(String message){
        Intent intent = new Intent(this, LoginActivity_.class);
        // NEW_TASK with CLEAR_TASK empties the current task, so the login screen becomes the only
        // activity and Back cannot return to the logged-in screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (message != null) {
            // The message is added only when it is non-null, under the "snackbarMessage" key.
            intent.putExtra("snackbarMessage", message);
        }
        startActivity(intent);
        finish();
    }

    @Subscribe
    public void onCommunicationPermissionNeeded(OnCommunicationPermissionNeeded event) {
        // Reaches this activity only while it is resumed and registered on communicationBus.
        Log.d(this.getClass().getSimpleName(), "Communication needs this permission: "  + event.getPermission());
        requestRuntimePermission(event.getPermission());
    }

    void requestRuntimePermission(final String permission) {
        // ActivityCompat returns true when the user has denied this permission before and can
        // still be asked, so an explanation is shown first. Otherwise the system dialog is
        // requested at once.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            // Stops a second rationale dialog from stacking when several permission-needed events
            // arrive. The flag is cleared whenever the dialog is dismissed.
            if (requestPermissionDialogShowing) return;
            requestPermissionDialogShowing = true;
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
            builder.setTitle(R.string.location_permission_alert_title)
                    .setMessage(R.string.location_permission_alert_message);
            builder.setOnDismissListener(dialogInterface -> requestPermissionDialogShowing = false);
            builder.setPositiveButton(R.string.ok, (dialogInterface, i) -> {
                Log.d(this.getClass().getSimpleName(), "Must present rationale for user for: "  + permission);
                // The request starts only when the user taps OK. Dismissing the dialog any other
                // way only clears the flag.
                ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_ENABLE_COARSE_LOCATION);
                requestPermissionDialogShowing = false;
                dialogInterface.dismiss();
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else {
            Log.d(this.getClass().getSimpleName(), "Request directly: "  + permission);
            ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_ENABLE_COARSE_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_ENABLE_COARSE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    // Posted on the app bus whichever permission was granted, since every request
                    // made here shares this request code.
                    bus.post(new OnCoarseLocationPermissionGranted());
                }
            }
        }
    }

    /**
     * Delays the enter transition until the window's views are laid out and about to draw, so the
     * transition runs on real view positions.
     */
    protected void setupAnimationDecor() {
        postponeEnterTransition();
        final View decor = getWindow().getDecorView();
        decor.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself at once, so the transition starts only once and not
                // before every later frame.
                decor.getViewTreeObserver().removeOnPreDrawListener(this);
                startPostponedEnterTransition();
                // Returning true lets the first frame draw.
                return true;
            }
        });
    }

    /**
     * Pairs the status-bar and navigation-bar background views with the platform's transition
     * names, so callers can pass them as shared elements. A view that is missing is skipped; for
     * example, with no navigation bar the array holds only the status-bar pair.
     */
    protected Pair[] getSharedElementsArray() {
        List<Pair> pairs = new ArrayList();
        if (findViewById(android.R.id.statusBarBackground) != null) {
            pairs.add(Pair.create(findViewById(android.R.id.statusBarBackground), Window.STATUS_BAR_BACKGROUND_TRANSITION_NAME));
        }
        if (findViewById(android.R.id.navigationBarBackground) != null) {
            pairs.add(Pair.create(findViewById(android.R.id.navigationBarBackground),
                    Window.NAVIGATION_BAR_BACKGROUND_TRANSITION_NAME));
        }
        return pairs.toArray(new Pair[pairs.size()]);
    }

    /**
     * Assumes dataHolder already has a current device.
     */
    protected IMxDevice.DeviceType getDeviceType(){
        return dataHolder.getCurrentDevice().getDeviceType();
    }

    /**
     * Maps a device command event to user-visible text. FailedInvalid and Failed share one string,
     * as do FailedNoNetwork and FailedNoConnection, and any value not listed gives an empty
     * string.
     */
    public String getStringForUpdateStatus(IMxDevice.CommandEvent event){
        switch (event){
            case Connected:
                return getString(R.string.connected);
            case Connecting:
                return getString(R.string.connecting);
            case Disconnected:
                return getString(R.string.disconnected);
            case FailedInvalid:
            case Failed:
                return getString(R.string.failed);
            case FailedTimeout:
                return getString(R.string.failed_timeout);
            case FailedNoNetwork:
            case FailedNoConnection:
                return getString(R.string.failed_no_connection);
            case Rebooting:
                return getString(R.string.rebooting);
            case DataTransferProgress:
                return getString(R.string.data_transfer_progress);
            case Complete:
                return getString(R.string.complete);
            case Cancel:
                return getString(R.string.cancel);
            default:
                return "";
        }
    }

    public enum SnackbarStatus{
        positive,
        neutral,
        alert,
        critical
    }

    /**
     * On finger-up, if a text field has focus, the touch's raw coordinates are compared with the
     * field's global visible rectangle. For a field covering x 0–500 and y 200–300, a tap at (250,
     * 600) falls outside, so the field loses focus and the keyboard hides. The event is always
     * passed on to super, so the tap still reaches the view it landed on.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            View v = getCurrentFocus();
            if (v instanceof EditText || v instanceof TextInputEditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int)event.getRawX(), (int)event.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Subscribe
    public void onMeasurementEvent(OnMeasurementEvent measurementEvent){
        if (!isMeasurementActivity) {
            return;
        }

        // Only Failed and Restored show a snackbar; other event types are ignored.
        if (measurementEvent.eventType == OnMeasurementEvent.EventType.Failed) {
            showSnackbar(getString(R.string.error_reading_measurements));
        } else if (measurementEvent.eventType == OnMeasurementEvent.EventType.Restored) {
            showSnackbar(getString(R.string.imx_measurements_restored));
        }
    }

    /**
     * Replaces any editor-action listener the field already has. On Done it hides the keyboard and
     * clears focus, and it returns false so the action is not consumed and the default handling
     * still runs.
     */
    public void hideKeyboardOnDone(EditText editText) {

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean consumed = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboardFrom(BaseActivity.this, v);
                    v.clearFocus();
                }
                return consumed;
            }
        });
    }

    /**
     * Hides the keyboard using the given view's window token, not the token of the currently
     * focused view.
     */
    private void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
