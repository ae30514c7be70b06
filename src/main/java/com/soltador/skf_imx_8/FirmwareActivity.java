/*
 * Lists firmware images for the connected device and installs a chosen one over the device link,
 * showing a progress dialog that keeps the screen on until the attempt ends. An install request
 * loads the image from app storage and sends it as an UpdateFirmware command. The device's command
 * events come back through onDeviceCommandEvent, which passes each UpdateFirmware status to
 * onFirmwareUpdated. That method updates the dialog, and on completion or failure it dismisses the
 * dialog, clears the screen-on flag and reports the outcome in a snackbar. The dialog, the
 * installing firmware and dataHolder's current device are shared between these handlers.
 */
package com.soltador.skf_imx_8;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soltador.imx.communication.dataModels.IMxDevice;
import com.soltador.imx.communication.eventSystem.events.OnDeviceCommandEvent;
import com.soltador.skf_imx_8.adapters.FirmwareAdapter;
import com.soltador.skf_imx_8.dataModels.Device;
import com.soltador.skf_imx_8.dataModels.Firmware;
import com.soltador.skf_imx_8.eventSystem.events.FirmwareInfoRequest;
import com.soltador.skf_imx_8.eventSystem.events.FirmwareInstallRequest;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class FirmwareActivity
    extends BaseActivity
{

    FirmwareAdapter adapter;
    private ProgressDialog dialog;
    private Firmware installing;
    RecyclerView firmwareList;
    Toolbar toolbar;

    /**
     * Sets the toolbar as the action bar first, so that the home-as-up setting applies to it.
     */
    void afterViewsInjected() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setFirmwareList();
    }

    private void setFirmwareList() {
        List<Firmware> firmwares = dataHolder.getFirmwareList();
        List<Firmware> releaseFirmwares = new ArrayList<Firmware>();
        // A null list becomes an empty one. When the session user's isSkfUser is false, only
        // release builds remain: a list holding one release build and one non-release build shows
        // just the release build.
        if (firmwares!= null) {
            if (!dataHolder.getLastEnlightSession().getUser().isSkfUser()) {
                for (Firmware f: firmwares) {
                    if (f.isRelease()) {
                        releaseFirmwares.add(f);
                    }
                }
                firmwares = releaseFirmwares;
            }
        } else {
            firmwares = releaseFirmwares;
        }
        LinearLayoutManager layout = new LinearLayoutManager(this);
        layout.setOrientation(RecyclerView.VERTICAL);
        firmwareList.setLayoutManager(layout);
        firmwareList.setAdapter(adapter);
        // This is null when there is no current device or the device has no firmware. In that case
        // setCurrentFirmware is skipped and the adapter's current marker is left unchanged.
        String currentFirmware = ((dataHolder.getCurrentDevice()!= null)?((dataHolder.getCurrentDevice().getFirmware()!= null)?dataHolder.getCurrentDevice().getFirmware().getIdentifier():null):null);
        if (currentFirmware!= null) {
            adapter.setCurrentFirmware(currentFirmware);
        }
        adapter.setItems(firmwares);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Subscribe
    public void onFirmwareInstallRequest(FirmwareInstallRequest event) {
        // The indeterminate dialog appears before the file is read. Every failure path below
        // dismisses it and clears the screen-on flag that updateProgressDialog set.
        updateProgressDialog(getString(R.string.installing_firmware), true, 0);
        try {
            File file = new File(getFilesDir(), event.getFirmware().getFilename());
            // Looks the file up in the app's private files directory, which is the same place
            // openFileInput reads from.
            if (!file.exists()) {
                dialog.dismiss();
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                showSnackbar(getString(R.string.error_could_not_load_firmware), SnackbarStatus.critical);
                return;
            }
            byte[] array;
            try (FileInputStream fin = openFileInput(event.getFirmware().getFilename())) {
                // Sizes the buffer to the whole file, measured through the stream's channel.
                array = new byte[((int) fin.getChannel().size())];
                fin.read(array);
            }
            ByteBuffer bb = ByteBuffer.wrap(array);
            // installing is recorded only once the image is in memory, just before the command
            // goes out.
            installing = event.getFirmware();
            iMxCommunication.sendCommand(dataHolder.getCurrentDevice().getRawDevice(), IMxDevice.Command.UpdateFirmware, bb);
        } catch (Exception e) {
            e.printStackTrace();
            dialog.dismiss();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            installing = null;
            showSnackbar(getString(R.string.firmware_install_fail), SnackbarStatus.critical);
        }
    }

    @Subscribe
    public void onDeviceCommandEvent(OnDeviceCommandEvent event) {
        // Only UpdateFirmware entries are handled, and each gets a fresh Device built from the
        // event's raw device.
        for (Pair<IMxDevice.Command, IMxDevice.CommandEvent> device: event.getDevice().getCommandEvents(true)) {
            if (device.first == IMxDevice.Command.UpdateFirmware) {
                onFirmwareUpdated(device.second, new Device(event.getDevice()));
            }
        }
    }

    void onFirmwareUpdated(IMxDevice.CommandEvent status, Device device) {
        // Cancel returns at once and Disconnected skips the dialog update; every other status
        // refreshes the dialog. Only DataTransferProgress is determinate: a progress value of 40
        // gives a horizontal bar at 40, while the other statuses show a spinner.
        switch (status) {
            case Cancel:
                return;
            case Disconnected:
                break;
            default:
                String text = getStringForUpdateStatus(status);
                boolean indeterminate = (status!= IMxDevice.CommandEvent.DataTransferProgress);
                int progress = device.getRawDevice().getDataTransferProgress();
                updateProgressDialog(text, indeterminate, progress);
                Log.d("SKF IMx-8", ("Progress: "+ progress));
                break;
        }
        switch (status) {
            // On Complete the updated device becomes current and the list is rebuilt, so the
            // adapter is told the newly installed identifier.
            case Complete:
                dialog.dismiss();
                dataHolder.setCurrentDevice(device);
                showSnackbar(getString(R.string.firmware_install_success), SnackbarStatus.positive);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                setFirmwareList();
                break;
            // All five failure statuses share one path. Disconnected and any other status fall
            // through to default and leave the dialog open.
            case Failed:
            case FailedInvalid:
            case FailedNoConnection:
            case FailedNoNetwork:
            case FailedTimeout:
                dialog.dismiss();
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                showSnackbar(getString(R.string.firmware_install_fail), SnackbarStatus.critical);
                break;
            default:
                break;
        }
    }

    /**
     * synchronized so that two concurrent calls cannot both replace the dialog field.
     */
    private synchronized void updateProgressDialog(String message, boolean indeterminate, int progress) {
        // A dialog whose mode differs from the requested one is dropped and rebuilt, because the
        // progress style must be set before showing. For example, the indeterminate install dialog
        // is replaced on the first DataTransferProgress status.
        if (((dialog!= null)&&(dialog.isIndeterminate()!= indeterminate))) {
            dialog.dismiss();
            dialog = null;
        }
        if (((dialog == null)||(!dialog.isShowing()))) {
            dialog = new ProgressDialog(this);
            dialog.setIndeterminate(indeterminate);
            if (!indeterminate) {
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            }
            // Default cancel handling is off. The key listener below turns Back into an explicit
            // cancel, so the OnCancelListener can abort the command.
            dialog.setCancelable(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {


                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    // Cancelling stops the command on the current device, drops the keep-screen-on
                    // flag and forgets the installing firmware.
                    iMxCommunication.cancelCommand(dataHolder.getCurrentDevice().getRawDevice());
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    installing = null;
                    dialogInterface.dismiss();
                }

            });
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {


                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialogInterface.cancel();
                    }
                    // Returning true consumes every key, so only Back has any effect while the
                    // dialog is up.
                    return true;
                }

            });
            // The screen stays on from the moment a new dialog is shown until a finishing path
            // clears the flag.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            dialog.show();
        }
        // Message and progress are applied on every call, whether the dialog is new or reused.
        dialog.setMessage(message);
        dialog.setProgress(progress);
    }

    @Subscribe
    public void onFirmwareInfoButtonRequest(FirmwareInfoRequest event) {
        // Opens the detail screen for the chosen firmware, passing its identifier under IDENTIFIER
        // and animating the shared elements.
        FirmwareInfoActivity_.intent(this).extra("IDENTIFIER", event.getFirmware().getIdentifier()).withOptions(ActivityOptionsCompat.makeSceneTransitionAnimation(this, getSharedElementsArray()).toBundle()).start();
    }

}
