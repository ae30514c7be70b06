/*
 * Renders one device's configuration onto a single A4 PDF page, either as a SAT report with
 * digital and analog channel lists or as a configuration report with a Modbus section. Each
 * generate method inflates a layout, fills and hides its text views from the Device, and draws the
 * view onto the page canvas. It then writes the document to the app's files directory, gets a
 * FileProvider URI for it, and renders the saved file back into a bitmap. That bitmap is posted on
 * the bus as OnPDFgenerated. The share methods reuse the contentUri and companyName left by the
 * last generate call, so they must run after one.
 */
package com.soltador.skf_imx_8.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.print.PrintAttributes;
import android.print.pdf.PrintedPdfDocument;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.soltador.imx.communication.dataModels.IMxDevice;
import com.soltador.skf_imx_8.R;
import com.soltador.skf_imx_8.adapters.SATReportPDFAdapter;
import com.soltador.skf_imx_8.dataModels.Device;
import com.soltador.skf_imx_8.dataModels.ModbusConfig;
import com.soltador.skf_imx_8.dataModels.TimeSyncConfiguration;
import com.soltador.skf_imx_8.dataholder.DataHolder;
import com.soltador.skf_imx_8.eventSystem.OttoBus;
import com.soltador.skf_imx_8.eventSystem.events.OnPDFgenerated;
import com.soltador.skf_imx_8.network.enlight.EnlightUser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

/**
 * Nothing in this class assigns bus, dataHolder or the two adapters, so callers must set them
 * before any generate call. Otherwise the first bus post or adapter call throws a
 * NullPointerException.
 */
public class GeneratePDFReports {

    /**
     * Log tag, used only when the time sync IP address is missing.
     */
    public static final String TAG = "SKF IMx-8";
    /**
     * Read only by getUsername and getCompanyName. The DataHolder passed to the generate methods
     * is checked for null, but that check does not set this field.
     */
    DataHolder dataHolder;
    /**
     * Carries every result as OnPDFgenerated: a bitmap on success, or null when the device or data
     * holder is missing or the saved file cannot be opened.
     */
    OttoBus bus;

    /**
     * Opened read-only on the saved PDF by previewPDF and kept in this field after rendering.
     */
    private ParcelFileDescriptor mFileDescriptor;
    /**
     * Holds the bitmap of the most recently rendered page; previewPDF returns it.
     */
    private Bitmap mBitmap;
    /**
     * Rebuilt from scratch by each direct share call.
     */
    private Intent mShareIntent;

    /**
     * Stream to the PDF file being written; closed in a finally block after each write.
     */
    private OutputStream os;
    /**
     * URI of whichever report was generated last, attached as EXTRA_STREAM by all four share
     * methods. It stays null until a generate call reaches the file step.
     */
    Uri contentUri;

    /**
     * Overwritten on every generate call. companyName stays in use afterwards, because the share
     * methods put it in the message subject.
     */
    private String timeSync, typeOfUnit, modbusIpAddress, dns, failoveralias, failoverServer, serverName, networkCommunication, companyName, firmware, name, macAddress, port, slaveIdNumber;

    /**
     * Adapters for the channel lists, used only by generateSATPDF. Each gets the SAT flag and its
     * items before being attached to its RecyclerView.
     */
    SATReportPDFAdapter analogChannelAdapter;
    SATReportPDFAdapter digitalChannelAdapter;

    /**
     * Registers this instance with the bus so it can receive subscribed events; the generate and
     * share methods post without it.
     */
    void init() {
        bus.register(this);
    }

    /**
     * Maps the device type to a localized label; any constant not listed here gives an empty
     * string. Callers check for null first, because a switch on a null enum throws a
     * NullPointerException.
     */
    private String deviceTypeHumanReadableString(Context context, IMxDevice.DeviceType deviceType) {
        switch (deviceType) {
            case IMxWith8Channels:
                return context.getString(R.string.device_type_imx8_or_8plus);
            case IMxWith16Channels:
                return context.getString(R.string.device_type_imx16_or_16plus);
            case IMx8:
                return context.getString(R.string.device_type_imx8);
            case IMx16:
                return context.getString(R.string.device_type_imx16);
            case IMx8Plus:
                return context.getString(R.string.device_type_imx8plus);
            case IMx16Plus:
                return context.getString(R.string.device_type_imx16plus);
            default:
                return "";
        }
    }



    /**
     * Builds the SAT report: one page from the sat_report_pdf layout, which adds the channel
     * lists. It saves the page as SATReport.pdf under files/pdfs, then posts the preview bitmap.
     */
    public void generateSATPDF(Device device, DataHolder dataHolder, Context context, boolean satEnabled){
        PrintAttributes printAttrs;

        // A missing holder or device produces an event with a null bitmap instead of an exception,
        // so listeners always hear back.
        if (dataHolder == null) {
            bus.post(new OnPDFgenerated(null));
            return;
        }
        if (device == null) {
            bus.post(new OnPDFgenerated(null));
            return;
        }

        View vg;

        // Colour A4 portrait with no margins. 2480 x 3508 is A4 at 300 dpi (210 mm and 297 mm
        // divided by 25.4 and multiplied by 300), and the page and view use the same size below.
        printAttrs = new PrintAttributes.Builder().
                setColorMode(PrintAttributes.COLOR_MODE_COLOR).
                setMediaSize(PrintAttributes.MediaSize.ISO_A4.asPortrait()).
                setResolution(new PrintAttributes.Resolution("zooey", "print", 2480, 3508)).
                setMinMargins(PrintAttributes.Margins.NO_MARGINS).
                build();
        PdfDocument document = new PrintedPdfDocument(context, printAttrs);
        // The only page, numbered 1, with the same 2480 x 3508 size as the view drawn onto it.
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(2480, 3508, 1).create();

        PdfDocument.Page page = document.startPage(pageInfo);
        LayoutInflater li =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the size comes only from the explicit measure and layout
        // calls before drawing.
        vg = li.inflate(R.layout.sat_report_pdf, null, false);

        TextView timeSyncNTPAddressView;
        TextView timeSyncNTPView;
        TextView timeSyncValueView;
        TextView networkCommunicationValuesView;
        TextView networkCommunicationSubValuesView;
        TextView networkCommunicationSubView;
        TextView failoverLabelView;
        TextView failoverValuesView;
        TextView textViewTitle;
        TextView textViewFirstValues;
        TextView textViewMonitoringSetupValue;
        TextView textViewSecondValues;
        TextView labelsSecondView;
        TextView failoverAliasView;
        TextView failoverValueView;

        RecyclerView digitalChannelList;
        RecyclerView analogChannelList;

        textViewTitle = vg.findViewById(R.id.textViewTitle);
        textViewFirstValues = vg.findViewById(R.id.textViewFirstValues);
        textViewMonitoringSetupValue = vg.findViewById(R.id.textViewMonitoringSetupValue);
        textViewSecondValues = vg.findViewById(R.id.textViewSecondValues);
        failoverValueView = vg.findViewById(R.id.textViewFailoverValue);
        failoverLabelView = vg.findViewById(R.id.textViewFailoverLabel);
        failoverValuesView = vg.findViewById(R.id.textViewFailoverValues);
        networkCommunicationValuesView = vg.findViewById(R.id.textViewNetworkCommunicationValues);
        networkCommunicationSubValuesView = vg.findViewById(R.id.textViewNetworkCommunicationSubValues);
        networkCommunicationSubView = vg.findViewById(R.id.textViewNetworkCommunicationSub);
        timeSyncValueView = vg.findViewById(R.id.textViewTimeSyncValue);
        labelsSecondView = vg.findViewById(R.id.textViewLabelsSecond);
        failoverAliasView = vg.findViewById(R.id.textViewFailoverAlias);
        timeSyncNTPAddressView = vg.findViewById(R.id.textViewTimeSyncNTPAdress);
        timeSyncNTPView = vg.findViewById(R.id.textViewTimeSyncNTP);

        digitalChannelList = vg.findViewById(R.id.digitalChannelList);
        analogChannelList = vg.findViewById(R.id.analogChannelList);

        // The measurement configuration is dereferenced here without a null check, so it must be
        // present for SAT reports.
        digitalChannelAdapter.setSatEnabledAC(satEnabled);
        digitalChannelAdapter.setItems(device.getMeasurementConfiguration().getDigitalChannels());
        analogChannelAdapter.setSatEnabledAC(satEnabled);
        analogChannelAdapter.setItems(device.getMeasurementConfiguration().getAnalogChannels());

        digitalChannelList.setAdapter(digitalChannelAdapter);
        analogChannelList.setAdapter(analogChannelAdapter);

        // Only the title gets the custom font asset; every other view keeps the layout's typeface.
        textViewTitle.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/SKFChevinMedium.ttf"));

        // Both come back empty when there is no last session. A company id missing from the user's
        // map yields null, which prints as "null" in the text.
        name = getUsername();
        companyName = getCompanyName();

        Calendar calendar = Calendar.getInstance();
        // Device-local time, 24-hour, to the second; the report carries the moment it was
        // generated.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = simpleDateFormat.format(calendar.getTime());
        String deviceName = device.getName();

        if (device.getDeviceType() != null) {
            typeOfUnit = deviceTypeHumanReadableString(context ,device.getDeviceType());
        } else {
            typeOfUnit = "N/A";
        }

        // The SAT report takes the serial from the device itself, while the configuration report
        // reads it from the raw device.
        int serialNumber = device.getSerialNumber();

        if (device.getMacAddress() != null) {
            macAddress = device.getMacAddress();
        } else {
            macAddress = "";
        }
        int deviceID = device.getId();

        // The empty-string prefix turns the identifier into text; a missing firmware or identifier
        // gives "N/A".
        if(device.getFirmware() != null && device.getFirmware().getIdentifier() != null) {
            firmware = "" + device.getFirmware().getIdentifier();
        } else{
            firmware = "N/A";
        }

        // One newline-separated block whose lines line up with a label column, so changing the
        // order here misplaces values. The triple newline leaves two empty lines between the
        // session header (user, company, date) and the device block.
        textViewFirstValues.setText(name + "\n" + companyName + "\n" + date+"\n\n\n"+deviceName+ "\n" + typeOfUnit + "\n" + serialNumber + "\n" + macAddress
                + "\n" + deviceID + "\n" + firmware + "\n");

        // Only InitiatedCommunication keeps the failover and second-value rows. For example,
        // Standalone hides the failover label, value and alias, both second-value views and the
        // failover values, and sets the standalone text. A null setup hides nothing and shows
        // "disabled".
        if(device.getMonitoringSetup() != null) {

            if(device.getMonitoringSetup() != Device.MonitoringSetup.InitiatedCommunication) {
                failoverLabelView.setVisibility(View.GONE);
                failoverValueView.setVisibility(View.GONE);
                failoverAliasView.setVisibility(View.GONE);
                textViewSecondValues.setVisibility(View.GONE);
                labelsSecondView.setVisibility(View.GONE);
            }

            if(device.getMonitoringSetup() == Device.MonitoringSetup.Standalone) {
                textViewMonitoringSetupValue.setText(R.string.standalone);
                textViewSecondValues.setVisibility(View.GONE);
                failoverValuesView.setVisibility(View.GONE);
            }
            if(device.getMonitoringSetup() == Device.MonitoringSetup.InitiatedCommunication) {
                textViewMonitoringSetupValue.setText(R.string.aptitude);
            }
            if(device.getMonitoringSetup() == Device.MonitoringSetup.SoftwareInitiated) {
                textViewMonitoringSetupValue.setText(R.string.local_server);
                labelsSecondView.setVisibility(View.GONE);
                textViewSecondValues.setVisibility(View.GONE);
                failoverValuesView.setVisibility(View.GONE);
            }
        } else {
            textViewMonitoringSetupValue.setText(R.string.disabled);
        }

        // The server row shows the configured server address only for InitiatedCommunication, and
        // the device's own IP otherwise. A missing configuration or a null device IP gives "N/A"
        // even for InitiatedCommunication.
        if (device.getNetworkConfiguration() != null && device.getNetworkConfiguration().getIpAddress() != null) {
            if(device.getMonitoringSetup() != Device.MonitoringSetup.InitiatedCommunication) {
                serverName = device.getNetworkConfiguration().getIpAddress();
            } else {
                serverName = device.getNetworkConfiguration().getServerAddress();
            }
        } else {
            serverName = "N/A";
        }

        // The port is an int turned into text by concatenation, for example 5000 becomes "5000".
        if (device.getNetworkConfiguration() != null) {
            port = device.getNetworkConfiguration().getServerPort() + "";
        } else {
            port = "N/A";
        }

        // Written every time, but visible only when the setup is InitiatedCommunication or null;
        // the other setups hid it above.
        textViewSecondValues.setText(serverName + "\n" + port);

        // A disabled failover alias hides the failover label and values in every setup; the block
        // below can make them visible again.
        if (device.getNetworkConfiguration() != null && device.getNetworkConfiguration().isEnableFailoverAlias()) {
            failoveralias = context.getString(R.string.enabled);

        } else {
            failoveralias = context.getString(R.string.disabled);
            failoverLabelView.setVisibility(View.GONE);
            failoverValuesView.setVisibility(View.GONE);

        }
        failoverValueView.setText(failoveralias);

        // Runs for InitiatedCommunication or a null setup with failover enabled. The server name
        // must be non-null because equals is called on it. An empty name keeps the default label
        // and shows the address and port, for example "address\n5000". Otherwise the label
        // switches to the server-name text and the name is shown.
        if (device.getNetworkConfiguration() != null && device.getNetworkConfiguration().isEnableFailoverAlias() &&
                device.getMonitoringSetup() != Device.MonitoringSetup.Standalone && device.getMonitoringSetup() != Device.MonitoringSetup.SoftwareInitiated) {
            if(device.getNetworkConfiguration().getFailoverAliasServerName().equals("")) {
                failoverLabelView.setVisibility(View.VISIBLE);
                failoverValuesView.setVisibility(View.VISIBLE);
                failoverValuesView.setText(device.getNetworkConfiguration().getFailoverAliasServerAddress().toString() + "\n" + device.getNetworkConfiguration().getFailoverAliasServerPort());
            }
            else {
                failoverServer = device.getNetworkConfiguration().getFailoverAliasServerName();
                failoverLabelView.setVisibility(View.VISIBLE);
                failoverValuesView.setVisibility(View.VISIBLE);
                failoverLabelView.setText(R.string.failover_servername_port);
                failoverValuesView.setText(device.getNetworkConfiguration().getFailoverAliasServerName().toString() + "\n" + device.getNetworkConfiguration().getFailoverAliasServerPort());
            }
        }
        else {
            failoverServer = "N/A";
        }

        // DHCP hides the static address rows; any other case, including a missing configuration,
        // is labelled as a specified IP address.
        if (device.getNetworkConfiguration() != null && device.getNetworkConfiguration().isUseDHCP()) {
            networkCommunication = "DHCP";
            networkCommunicationSubValuesView.setVisibility(View.GONE);
            networkCommunicationSubView.setVisibility(View.GONE);
        } else {
            networkCommunication = context.getString(R.string.specified_ip_address);
        }
        // The static rows are filled even when DHCP hid them. A null or empty DNS prints as
        // 0.0.0.0.
        if (device.getNetworkConfiguration() != null) {
            if(device.getNetworkConfiguration().getDns() != null && !device.getNetworkConfiguration().getDns().isEmpty()) {
                dns = device.getNetworkConfiguration().getDns();
            } else {
                dns = "0.0.0.0";
            }
            networkCommunicationSubValuesView.setText(device.getNetworkConfiguration().getIpAddress() + "\n"
                    + device.getNetworkConfiguration().getSubnetMask() + "\n"
                    + device.getNetworkConfiguration().getGateWay() + "\n" + dns
            );
        }

        // Every setup other than Standalone, including null, reports time sync as enabled without
        // reading the time sync configuration. Only Standalone checks the sync type and may show
        // the NTP rows.
        if (device.getMonitoringSetup() != Device.MonitoringSetup.Standalone) {
            timeSync = context.getString(R.string.enabled);
        } else {
            if (device.getMeasurementConfiguration() != null && device.getMeasurementConfiguration().getTimeSyncConfiguration() != null &&
                    device.getMeasurementConfiguration().getTimeSyncConfiguration().getSyncType() != TimeSyncConfiguration.TimeSyncType.Disabled) {
                timeSync = context.getString(R.string.enabled);
                timeSyncNTPAddressView.setVisibility(View.VISIBLE);
                timeSyncNTPView.setVisibility(View.VISIBLE);
                // A null NTP address throws on toString; the catch hides both NTP rows again, so
                // the value still reads enabled but shows no address.
                try{
                    timeSyncNTPAddressView.setText(device.getMeasurementConfiguration().getTimeSyncConfiguration().getIpAddress().toString());
                } catch (NullPointerException e) {
                    timeSyncNTPAddressView.setVisibility(View.GONE);
                    timeSyncNTPView.setVisibility(View.GONE);
                    Log.d(TAG, "TimeSync IP address exception");
                }
            } else {
                timeSync = context.getString(R.string.disabled);            }
        }
        networkCommunicationValuesView.setText(networkCommunication);
        timeSyncValueView.setText(timeSync);

        // Measure, then layout, then draw, all before finishPage: the page canvas only records
        // content until the page is finished.
        vg.measure(2480, 3508);
        vg.layout(0, 0, 2480, 3508);
        vg.draw(page.getCanvas());
        document.finishPage(page);
        // A fixed name, so each SAT report overwrites the previous one. mkdirs returns false when
        // the folder already exists, and that result is ignored.
        try {
            File dir = new File(context.getFilesDir(), "pdfs");
            dir.mkdirs();
            File newFile = new File(dir, "SATReport.pdf");
            // The authority string must match a FileProvider declared for this directory,
            // otherwise getUriForFile throws IllegalArgumentException before anything is written.
            contentUri = FileProvider.getUriForFile(context.getApplicationContext(), "com.soltador.skf_imx_8.fileprovider", newFile);
            os = new FileOutputStream(newFile);
            // The document is closed once written, and the stream is closed in finally even when
            // writeTo throws.
            try {
                document.writeTo(os);
                document.close();
            } finally {
                os.close();
            }
            Bitmap bitmap;
            // The preview is rendered from the saved file rather than the in-memory document, so
            // it shows what was actually written.
            bitmap = previewPDF(contentUri, newFile);
            sendPDFReport(bitmap);
        }catch (IOException e) {

            // Write failures become an unchecked exception. In that case no OnPDFgenerated event
            // is posted, so listeners get no null result.
            throw new RuntimeException("Error generating file", e);
        }


    }
    /**
     * Uses the field, not a generate argument. A session with a null user throws here.
     */
    private String getUsername() {
        if (dataHolder.getLastEnlightSession() == null) return "";
        return dataHolder.getLastEnlightSession().getUser().getName();
    }
    /**
     * Looks up the company name by the user's company id. A null map gives an empty string, and an
     * id missing from the map gives null.
     */
    private String getCompanyName() {
        if (dataHolder.getLastEnlightSession() == null) return "";
        EnlightUser user = dataHolder.getLastEnlightSession().getUser();
        Map<String, String> map = user.getCompanies();
        if(map == null) return "";
        return map.get(user.getBelongsToCompanyId());
    }


    /**
     * Same pipeline as generateSATPDF, using the device_report_pdf layout without channel lists
     * and adding a Modbus section. The file name comes from a string resource.
     */
    public void generateDevicePDF(Device device, DataHolder dataHolder, Context context) {
        PrintAttributes printAttrs;

        if (dataHolder == null) {
            bus.post(new OnPDFgenerated(null));
            return;
        }
        if (device == null) {
            bus.post(new OnPDFgenerated(null));
            return;
        }

        View vg;

        printAttrs = new PrintAttributes.Builder().
                setColorMode(PrintAttributes.COLOR_MODE_COLOR).
                setMediaSize(PrintAttributes.MediaSize.ISO_A4.asPortrait()).
                setResolution(new PrintAttributes.Resolution("zooey", "print", 2480, 3508)).
                setMinMargins(PrintAttributes.Margins.NO_MARGINS).
                build();
        PdfDocument document = new PrintedPdfDocument(context, printAttrs);
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(2480, 3508, 1).create();

        PdfDocument.Page page = document.startPage(pageInfo);
        LayoutInflater li =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        vg = li.inflate(R.layout.device_report_pdf, null, false);

        TextView timeSyncNTPAddressView;
        TextView timeSyncNTPView;
        TextView timeSyncValueView;
        TextView networkCommunicationValuesView;
        TextView networkCommunicationSubValuesView;
        TextView networkCommunicationSubView;
        TextView modbusLabelView;
        TextView modbusValuesView;
        TextView valuesFourView;
        TextView labelsFourView;
        TextView failoverLabelView;
        TextView failoverValuesView;
        TextView textViewTitle;
        TextView textViewFirstValues;
        TextView textViewMonitoringSetupValue;
        TextView textViewSecondValues;
        TextView labelsSecondView;
        TextView failoverAliasView;
        TextView failoverValueView;

        textViewTitle = vg.findViewById(R.id.textViewTitle);
        textViewFirstValues = vg.findViewById(R.id.textViewFirstValues);
        textViewMonitoringSetupValue = vg.findViewById(R.id.textViewMonitoringSetupValue);
        textViewSecondValues = vg.findViewById(R.id.textViewSecondValues);
        failoverValueView = vg.findViewById(R.id.textViewFailoverValue);
        failoverLabelView = vg.findViewById(R.id.textViewFailoverLabel);
        failoverValuesView = vg.findViewById(R.id.textViewFailoverValues);
        networkCommunicationValuesView = vg.findViewById(R.id.textViewNetworkCommunicationValues);
        networkCommunicationSubValuesView = vg.findViewById(R.id.textViewNetworkCommunicationSubValues);
        networkCommunicationSubView = vg.findViewById(R.id.textViewNetworkCommunicationSub);
        modbusLabelView = vg.findViewById(R.id.textViewModbusLabel);
        modbusValuesView = vg.findViewById(R.id.textViewModbusValues);
        valuesFourView = vg.findViewById(R.id.textViewValuesFour);
        timeSyncValueView = vg.findViewById(R.id.textViewTimeSyncValue);
        labelsFourView = vg.findViewById(R.id.textViewLabelsFour);
        labelsSecondView = vg.findViewById(R.id.textViewLabelsSecond);
        failoverAliasView = vg.findViewById(R.id.textViewFailoverAlias);
        timeSyncNTPAddressView = vg.findViewById(R.id.textViewTimeSyncNTPAdress);
        timeSyncNTPView = vg.findViewById(R.id.textViewTimeSyncNTP);

        textViewTitle.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/SKFChevinMedium.ttf"));

        name = getUsername();
        companyName = getCompanyName();

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = simpleDateFormat.format(calendar.getTime());
        String deviceName = device.getName();

        if (device.getDeviceType() != null) {
            typeOfUnit = deviceTypeHumanReadableString(context , device.getDeviceType());
        } else {
            typeOfUnit = "N/A";
        }

        // Unlike the SAT report, the serial comes from the raw device, which must therefore be
        // non-null.
        int serialNumber = device.getRawDevice().getSerial();

        if (device.getMacAddress() != null) {
            macAddress = device.getMacAddress();
        } else {
            macAddress = "";
        }
        int deviceID = device.getId();

        if(device.getFirmware() != null && device.getFirmware().getIdentifier() != null) {
            firmware = "" + device.getFirmware().getIdentifier();
        } else{
            firmware = "N/A";
        }

        textViewFirstValues.setText(name + "\n" + companyName + "\n" + date+"\n\n\n"+deviceName+ "\n" + typeOfUnit + "\n" + serialNumber + "\n" + macAddress
                + "\n" + deviceID + "\n" + firmware + "\n");

        if(device.getMonitoringSetup() != null) {

            if(device.getMonitoringSetup() != Device.MonitoringSetup.InitiatedCommunication) {
                failoverLabelView.setVisibility(View.GONE);
                failoverValueView.setVisibility(View.GONE);
                failoverAliasView.setVisibility(View.GONE);
                textViewSecondValues.setVisibility(View.GONE);
                labelsSecondView.setVisibility(View.GONE);
            }

            if(device.getMonitoringSetup() == Device.MonitoringSetup.Standalone) {
                textViewMonitoringSetupValue.setText(R.string.standalone);
                textViewSecondValues.setVisibility(View.GONE);
                failoverValuesView.setVisibility(View.GONE);
            }
            if(device.getMonitoringSetup() == Device.MonitoringSetup.InitiatedCommunication) {
                textViewMonitoringSetupValue.setText(R.string.aptitude);
            }
            if(device.getMonitoringSetup() == Device.MonitoringSetup.SoftwareInitiated) {
                textViewMonitoringSetupValue.setText(R.string.local_server);
                labelsSecondView.setVisibility(View.GONE);
                textViewSecondValues.setVisibility(View.GONE);
                failoverValuesView.setVisibility(View.GONE);
            }
        } else {
            textViewMonitoringSetupValue.setText(R.string.disabled);
        }

        if (device.getNetworkConfiguration() != null && device.getNetworkConfiguration().getIpAddress() != null) {
            if(device.getMonitoringSetup() != Device.MonitoringSetup.InitiatedCommunication) {
                serverName = device.getNetworkConfiguration().getIpAddress();
            } else {
                serverName = device.getNetworkConfiguration().getServerAddress();
            }
        } else {
            serverName = "N/A";
        }

        if (device.getNetworkConfiguration() != null) {
            port = device.getNetworkConfiguration().getServerPort() + "";
        } else {
            port = "N/A";
        }

        textViewSecondValues.setText(serverName + "\n" + port);

        if (device.getNetworkConfiguration() != null && device.getNetworkConfiguration().isEnableFailoverAlias()) {
            failoveralias = context.getString(R.string.enabled);

        } else {
            failoveralias = context.getString(R.string.disabled);
            failoverLabelView.setVisibility(View.GONE);
            failoverValuesView.setVisibility(View.GONE);

        }
        failoverValueView.setText(failoveralias);

        if (device.getNetworkConfiguration() != null && device.getNetworkConfiguration().isEnableFailoverAlias() &&
                device.getMonitoringSetup() != Device.MonitoringSetup.Standalone && device.getMonitoringSetup() != Device.MonitoringSetup.SoftwareInitiated) {
            if(device.getNetworkConfiguration().getFailoverAliasServerName().equals("")) {
                failoverLabelView.setVisibility(View.VISIBLE);
                failoverValuesView.setVisibility(View.VISIBLE);
                failoverValuesView.setText(device.getNetworkConfiguration().getFailoverAliasServerAddress().toString() + "\n" + device.getNetworkConfiguration().getFailoverAliasServerPort());
            }
            else {
                failoverServer = device.getNetworkConfiguration().getFailoverAliasServerName();
                failoverLabelView.setVisibility(View.VISIBLE);
                failoverValuesView.setVisibility(View.VISIBLE);
                failoverLabelView.setText(R.string.failover_servername_port);
                failoverValuesView.setText(device.getNetworkConfiguration().getFailoverAliasServerName().toString() + "\n" + device.getNetworkConfiguration().getFailoverAliasServerPort());
            }
        }
        else {
            failoverServer = "N/A";
        }

        if (device.getNetworkConfiguration() != null && device.getNetworkConfiguration().isUseDHCP()) {
            networkCommunication = "DHCP";
            networkCommunicationSubValuesView.setVisibility(View.GONE);
            networkCommunicationSubView.setVisibility(View.GONE);
        } else {
            networkCommunication = context.getString(R.string.specified_ip_address);
        }
        if (device.getNetworkConfiguration() != null) {
            if(device.getNetworkConfiguration().getDns() != null && !device.getNetworkConfiguration().getDns().isEmpty()) {
                dns = device.getNetworkConfiguration().getDns();
            } else {
                dns = "0.0.0.0";
            }
            networkCommunicationSubValuesView.setText(device.getNetworkConfiguration().getIpAddress() + "\n"
                    + device.getNetworkConfiguration().getSubnetMask() + "\n"
                    + device.getNetworkConfiguration().getGateWay() + "\n" + dns
            );
        }

        if (device.getMonitoringSetup() != Device.MonitoringSetup.Standalone) {
            timeSync = context.getString(R.string.enabled);
        } else {
            if (device.getMeasurementConfiguration() != null && device.getMeasurementConfiguration().getTimeSyncConfiguration() != null &&
                    device.getMeasurementConfiguration().getTimeSyncConfiguration().getSyncType() != TimeSyncConfiguration.TimeSyncType.Disabled) {
                timeSync = context.getString(R.string.enabled);
                timeSyncNTPAddressView.setVisibility(View.VISIBLE);
                timeSyncNTPView.setVisibility(View.VISIBLE);
                try{
                    timeSyncNTPAddressView.setText(device.getMeasurementConfiguration().getTimeSyncConfiguration().getIpAddress().toString());
                } catch (NullPointerException e) {
                    timeSyncNTPAddressView.setVisibility(View.GONE);
                    timeSyncNTPView.setVisibility(View.GONE);
                    Log.d(TAG, "TimeSync IP address exception");
                }
            } else {
                timeSync = context.getString(R.string.disabled);            }
        }
        networkCommunicationValuesView.setText(networkCommunication);
        timeSyncValueView.setText(timeSync);

        // First pass sets the Modbus mode text and the labels. RTU slave uses four labels (slave
        // id, speed, parity bits, stop bits), TCP slave uses only the slave id label, and TCP
        // master fills its values right away. A null config or type hides both fourth-row views
        // and shows "disabled".
        if (device.getMeasurementConfiguration() != null && device.getMeasurementConfiguration().getModbusConfig() != null &&
                device.getMeasurementConfiguration().getModbusConfig().getModbusType() != null) {
            if (device.getMeasurementConfiguration().getModbusConfig().getModbusType() == ModbusConfig.ModbusType.RTU) {
                if(device.getMeasurementConfiguration().getModbusConfig().getState() == ModbusConfig.ModbusState.Master) {
                    modbusValuesView.setText(context.getString(R.string.modbus_rtu_master));
                } else {
                    modbusValuesView.setText(context.getString(R.string.modbus_rtu_slave));
                    labelsFourView.setText(context.getString(R.string.slave_id_numbers) + "\n" +
                            context.getString(R.string.speed_bps) + "\n" +
                            context.getString(R.string.parity_bits) + "\n" +
                            context.getString(R.string.stop_bits));

                }
            } else {
                if (device.getMeasurementConfiguration().getModbusConfig().getState() == ModbusConfig.ModbusState.Master) {
                    modbusValuesView.setText(context.getString(R.string.modbus_tcp_master));
                    if(device.getMeasurementConfiguration().getModbusConfig().getIpAddress() != null) {
                        modbusIpAddress = device.getMeasurementConfiguration().getModbusConfig().getIpAddress().toString();
                    } else{
                        modbusIpAddress = "0.0.0.0";
                    }
                    valuesFourView.setText(device.getMeasurementConfiguration().getModbusConfig().getSlaveIdNumber() + "\n" +
                            modbusIpAddress + "\n" +
                            device.getMeasurementConfiguration().getModbusConfig().getPort());
                } else {
                    modbusValuesView.setText(context.getString(R.string.modbus_tcp_slave));
                    labelsFourView.setText(context.getString(R.string.slave_id_numbers));
                }
            }
        } else {
            valuesFourView.setVisibility(View.GONE);
            labelsFourView.setVisibility(View.GONE);
            modbusValuesView.setText(context.getString(R.string.disabled));

        }
        if (device.getMeasurementConfiguration() != null && device.getMeasurementConfiguration().getModbusConfig() != null) {
            if(device.getMeasurementConfiguration().getModbusConfig().getModbusType() == ModbusConfig.ModbusType.TCP &&
                    device.getMeasurementConfiguration().getModbusConfig().getState() == ModbusConfig.ModbusState.Slave) {
                valuesFourView.setText("" + device.getMeasurementConfiguration().getModbusConfig().getSlaveIdNumber());
            } else {
                if (device.getMeasurementConfiguration().getModbusConfig().getState() == ModbusConfig.ModbusState.Slave) {
                    valuesFourView.setText(device.getMeasurementConfiguration().getModbusConfig().getSlaveIdNumber() + "\n" +
                            device.getMeasurementConfiguration().getModbusConfig().getRTUSpeed() + "\n" +
                            device.getMeasurementConfiguration().getModbusConfig().getRTUParityBit() + "\n" +
                            device.getMeasurementConfiguration().getModbusConfig().getRTUStopBits() +"\n");

                } else {
                    if(device.getMeasurementConfiguration().getModbusConfig().getIpAddress() != null) {
                        modbusIpAddress = device.getMeasurementConfiguration().getModbusConfig().getIpAddress().toString();
                    } else{
                        modbusIpAddress = "0.0.0.0";
                    }
                    valuesFourView.setText(device.getMeasurementConfiguration().getModbusConfig().getSlaveIdNumber() + "\n" +
                            modbusIpAddress + "\n" +
                            device.getMeasurementConfiguration().getModbusConfig().getPort());
                }
            }


        } else {
            // Only reached with no Modbus config; the first pass has already hidden this view, so
            // the "N/A" does not appear on the page.
            valuesFourView.setText("N/A");
        }


        // Same order as the SAT report: the view must be laid out at page size and drawn before
        // the page is finished.
        vg.measure(2480, 3508);
        vg.layout(0, 0, 2480, 3508);
        vg.draw(page.getCanvas());
        document.finishPage(page);
        try {
            File dir = new File(context.getFilesDir(), "pdfs");
            dir.mkdirs();
            // The file name comes from resources and is fixed for a given locale, so each
            // configuration report replaces the last one.
            File newFile = new File(dir, context.getString(R.string.imx_config_report_filename));
            contentUri = FileProvider.getUriForFile(context.getApplicationContext(), "com.soltador.skf_imx_8.fileprovider", newFile);
            os = new FileOutputStream(newFile);
            try {
                document.writeTo(os);
                document.close();
            } finally {
                os.close();
            }
            Bitmap bitmap;
            bitmap = previewPDF(contentUri, newFile);
            sendPDFReport(bitmap);
        }catch (IOException e) {

            throw new RuntimeException("Error generating file", e);
        }
    }
    /**
     * Public so callers can post a result directly. A null bitmap tells listeners that generation
     * failed or was skipped.
     */
    public void sendPDFReport(Bitmap bitmap ) {
        bus.post(new OnPDFgenerated(bitmap));
    }
    /**
     * Opens the saved file read-only and renders each page into a new full-size ARGB_8888 bitmap.
     * At 2480 x 3508 pixels and 4 bytes per pixel that is 34,799,360 bytes per page.
     */
    private Bitmap previewPDF(Uri targetUri, File file) throws IOException {


        try {
            // A missing file is logged and gives a null bitmap, which is then posted as a failed
            // result.
            mFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        PdfRenderer renderer = new PdfRenderer(mFileDescriptor);

        final int pageCount = renderer.getPageCount();
        // Each page replaces mBitmap, so only the last page is returned; with these single-page
        // reports that is page 1.
        for(int i = 0; i < pageCount;++i) {
            PdfRenderer.Page page = renderer.openPage(i);

            mBitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
            page.render(mBitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            page.close();
        }
        renderer.close();
        return mBitmap;
    }
    /**
     * Sends the last generated file straight through ACTION_SEND with no chooser. The subject
     * combines the company name from the last generate call with the SAT report title.
     * startActivity throws ActivityNotFoundException if no app handles the intent.
     */
    public void shareDocumentSAT(Context context) {

        mShareIntent = new Intent();
        mShareIntent.setAction(Intent.ACTION_SEND);
        mShareIntent.setType("application/pdf");
        mShareIntent.putExtra(Intent.EXTRA_SUBJECT, companyName + " - " + context.getString(R.string.imx_sat_report));
        mShareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.send_imx_sat_report_email_body));
        mShareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);

        context.startActivity(mShareIntent);

    }

    /**
     * Configuration-report variant of the direct share: same URI field, with configuration-report
     * subject and body strings.
     */
    public void shareDocumentDevice(Context context){

        mShareIntent = new Intent();
        mShareIntent.setAction(Intent.ACTION_SEND);
        mShareIntent.setType("application/pdf");
        mShareIntent.putExtra(Intent.EXTRA_SUBJECT, companyName + " - " + context.getString(R.string.imx_configuration_report));
        mShareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.send_imx_config_report_email_body));
        mShareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);

        context.startActivity(mShareIntent);

    }

    /**
     * Same extras as the direct SAT share, but wrapped in a system chooser titled with the share
     * string, so the user picks the target app each time.
     */
    public void shareChooserSAT(Context context){

        Intent shareIntent = new Intent();
        shareIntent.setAction(android.content.Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, companyName + " - " + context.getString(R.string.imx_sat_report));
        shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.send_imx_sat_report_email_body));
        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
        shareIntent.setType("application/pdf");
        context.startActivity(Intent.createChooser(shareIntent, context.getResources().getText(R.string.share)));

    }

    /**
     * Chooser variant for the configuration report, with its subject and body strings and the URI
     * of whichever report was generated last.
     */
    public void shareChooserDevice(Context context){

        Intent shareIntent = new Intent();
        shareIntent.setAction(android.content.Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, companyName + " - " + context.getString(R.string.imx_configuration_report));
        shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.send_imx_config_report_email_body));
        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
        shareIntent.setType("application/pdf");
        context.startActivity(Intent.createChooser(shareIntent, context.getResources().getText(R.string.share)));

    }



}
