/*
 * Runs a repeating measurement-polling loop against one device. requestMeasurements stores a
 * filtered request and starts the chain. Each finished ReadMeasurement command triggers either a
 * spectra read or the next measurement read. The loop continues until stop() clears the request or
 * failures pass the retry limit. Command results arrive through the communication bus, and
 * progress is posted as OnMeasurementEvent on the app bus. A one-second ticker re-sends the
 * request if no read has been sent for 640 seconds. When exactly one point is requested, its
 * readings are kept as a history plus the latest measurement and spectra.
 */
package com.soltador.skf_imx_8.utils;

import android.util.Log;
import android.util.Pair;

import com.soltador.imx.communication.IMxCommunication;
import com.soltador.imx.communication.dataModels.IMxDevice;
import com.soltador.imx.communication.dataModels.IMxMeasurement;
import com.soltador.imx.communication.dataModels.IMxMeasurementPoint;
import com.soltador.imx.communication.dataModels.IMxMeasurementSpectra;
import com.soltador.imx.communication.eventSystem.IMxCommunicationBus;
import com.soltador.imx.communication.eventSystem.events.OnDeviceCommandEvent;
import com.soltador.imx.communication.eventSystem.events.OnMeasurementReading;
import com.soltador.skf_imx_8.dataholder.DataHolder;
import com.soltador.skf_imx_8.eventSystem.OttoBus;
import com.soltador.skf_imx_8.eventSystem.events.OnMeasurementEvent;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class MeasurementReader
{
    IMxCommunicationBus communicationBus;
    IMxCommunication iMxCommunication;
    OttoBus bus;

    /**
     * The read methods send whatever request is current. Replacing it mid-chain takes effect on
     * the next send, and setting it to null ends the chain at that point.
     */
    private MeasurementRequest currentRequest = null; // One ongoing request
    /**
     * True while a read chain runs. It keeps a second requestMeasurements call from starting a
     * parallel chain.
     */
    private boolean requesting = false;

    /**
     * Set only while the request has exactly one point, and readings are recorded only for this
     * ID.
     */
    private String currentDbid;
    private IMxMeasurement latestMeasurement;
    private IMxMeasurementSpectra latestSpectra;
    /**
     * Set by a failed command and cleared by the next success, which then posts Restored.
     */
    private boolean onFail = false;

    /**
     * Reset to 0 whenever a read is sent, and advanced once per timer tick.
     */
    int secondsSinceLastEvent = 0;
    /**
     * Above zero while a tick is in progress, so another timeoutChecker call returns without
     * starting a second ticker.
     */
    int timers = 0;

    int failedRequests = 0;

    private String pointsString;
    private String spectraString;

    private ArrayList<IMxMeasurement> measurementHistory;

    DataHolder dataHolder;

    void init()
    {
        bus.register(this);
        communicationBus.register(this);
    }

    /**
     * This method initiates the measurement request chain.
     *
     * @param device       The device to request measurements from.
     * @param points       the measurement points that you would like to request.
     * @param withSpectras if you want to receive spectra or not
     */
    public void requestMeasurements(IMxDevice device, ArrayList<IMxMeasurementPoint> points, boolean withSpectras)
    {
        currentRequest = new MeasurementRequest(device, points, withSpectras);
        // Both lists are filtered copies, so a list holding only null or "0" IDs ends up here and
        // nothing is sent.
        if (currentRequest.spectraPoints.isEmpty() && currentRequest.points.isEmpty())
        {
            Log.d("MeasurementReader", "There are no measurement points");
            currentRequest = null;
            currentDbid = null;
            return;
        }

        pointsString = "";
        for (IMxMeasurementPoint point : currentRequest.points)
        {
            pointsString += " " + point.databaseID;
        }

        spectraString = "";
        for (IMxMeasurementPoint point : currentRequest.spectraPoints)
        {
            spectraString += " " + point.databaseID;
        }

        Log.d("MeasurementReader", "Updating request: " + pointsString + " for trendplot");
        Log.d("MeasurementReader", "Updating request: " + spectraString + " for spectra");

        // currentDbid starts null, and equalsIgnoreCase(null) is false, so the first single-point
        // request always clears the history. Requesting "12" and then "12" again keeps the
        // history, while switching to "7" clears it.
        if (currentRequest.points != null && currentRequest.points.size() == 1)
        {
            String dbid = currentRequest.points.get(0).databaseID;
            if (!dbid.equalsIgnoreCase(currentDbid))
            {
                initializePointData();
            }
            currentDbid = dbid;
        }
        else
        {
            // With several points nothing is recorded, but the old history stays until a different
            // single point is requested.
            currentDbid = null;
        }

        // If a chain is already running, only the request is swapped, and the running chain picks
        // it up on its next send.
        if (!requesting)
        {
            requesting = true;
            failedRequests = 0;
            requestNext();
        }
        // Called every time, even when a chain was already running. The timers counter keeps only
        // one ticker going.
        timeoutChecker();
    }

    private void initializePointData()
    {
        Log.d("MeasurementReader", "Measurement history deleted");
        measurementHistory = new ArrayList<IMxMeasurement>();
        latestMeasurement = null;
        latestSpectra = null;
    }

    /**
     * Tells the measurement reader to stop requesting measurements once the current
     * request has finished.
     */
    public void stop()
    {
        currentRequest = null;
    }

    void requestNext() {
        secondsSinceLastEvent = 0;
        if (currentRequest == null) {
            requesting = false;
            bus.post(new OnMeasurementEvent(OnMeasurementEvent.EventType.Stopped));
            return;
        }

        requesting = true;
        Log.d("MeasurementReader", "Making measurement request: " + pointsString);

        // Sends a fresh copy of the point list, so later changes to currentRequest do not alter
        // what was passed to the device.
        MeasurementRequest copy = new MeasurementRequest(currentRequest.device, new ArrayList<IMxMeasurementPoint>(
                currentRequest.points), currentRequest.withSpectra);

        iMxCommunication.sendCommandReadMeasurement(copy.device, IMxDevice.Command.ReadMeasurement, copy.points);
    }

    void requestSpectra()
    {
        secondsSinceLastEvent = 0;
        if (currentRequest == null)
        {
            requesting = false;
            bus.post(new OnMeasurementEvent(OnMeasurementEvent.EventType.Stopped));
            return;
        }

        requesting = true;
        Log.d("MeasurementReader", "Making spectra request: " + spectraString);
        MeasurementRequest copy = new MeasurementRequest(currentRequest.device,
                                                         new ArrayList<IMxMeasurementPoint>(
                                                                 currentRequest.spectraPoints),
                                                         currentRequest.withSpectra);
        iMxCommunication.sendCommandReadMeasurement(copy.device,
                                                    IMxDevice.Command.ReadMeasurementSpectra,
                                                    copy.spectraPoints);
    }

    @Subscribe
    public void onDeviceCommandEvent(OnDeviceCommandEvent deviceCommandEvent)
    {
        IMxDevice device = deviceCommandEvent.getDevice();
        // A null pair means no command has finished, so there is nothing to handle.
        Pair pair = device.isCommandFinished(null);
        if (pair == null) return;

        if (pair.first == IMxDevice.Command.ReadMeasurement ||
                pair.first == IMxDevice.Command.ReadMeasurementSpectra)
        {
            // Only measurement commands are cleared here. Events for any other command return
            // untouched below.
            device.clearCommandEvents();
        }
        else
        {
            return;
        }

        if (pair.second == IMxDevice.CommandEvent.Complete)
        {
            if (onFail)
            {
                bus.post(new OnMeasurementEvent(OnMeasurementEvent.EventType.Restored));
            }
            onFail = false;
            failedRequests = 0;

            if (pair.first == IMxDevice.Command.ReadMeasurement)
            {
                Log.d("MeasurementReader", "Measurements received");
                // Spectra are read after a measurement read only when the request asked for them
                // and has spectra-capable points. The spectra reply then leads back to
                // requestNext, so the two reads alternate.
                if (currentRequest != null && currentRequest.withSpectra &&
                        currentRequest.spectraPoints != null && currentRequest.spectraPoints.size() > 0)
                {
                    requestSpectra();
                }
                else
                {
                    requestNext();
                }
            }
            else
            {
                Log.d("MeasurementReader", "Spectra received");


                requestNext();
            }
        }
        else
        {
            Log.d("MeasurementReader", "Something went wrong: " + pair.second);
            // The counter is checked before it is incremented. Failures 1 to 1001 in a row each
            // post Failed and retry, and failure 1002 stops the chain. Any success in between
            // resets the count to 0.
            if (failedRequests <= 1000)
            {
                bus.post(new OnMeasurementEvent(OnMeasurementEvent.EventType.Failed));
                requestNext();
            }
            else
            {
                Log.d("MeasurementReader", "Third fail in a row, shutting down measurement requests");
                requesting = false;
                bus.post(new OnMeasurementEvent(OnMeasurementEvent.EventType.Stopped));
            }
            failedRequests++;
            onFail = true;
        }
    }

    public boolean isRequesting()
    {
        return requesting;
    }

    void timeoutChecker()
    {
        if(requesting) {

            // Each tick sleeps one second on the calling thread and then calls timeoutChecker
            // again, so ticking continues until requesting turns false.
            if (timers <= 0) {
                timers++;
                try {
                    Thread.sleep(1000);
                    secondsSinceLastEvent++;
                    Log.d("MeasurementReader", "Measurement timer:" + secondsSinceLastEvent + " seconds since last request.");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Fires only at exactly 640 seconds since the last send. requestNext then sets the
                // count back to 0.
                if (requesting && secondsSinceLastEvent == 640) {
                    Log.d("MeasurementReader", "Restarting measurements from timer");
                    requestNext();
                }
                timers--;
                timeoutChecker();
            }
        }
    }


    @Subscribe
    public void onMeasurementReading(OnMeasurementReading e) {

        // Readings are kept only during a single-point request and only for that point's ID. A
        // non-null currentDbid is always preceded by initializePointData, so the history list
        // exists here.
        if (currentDbid == null) return;
        IMxMeasurement measurement = e.measurement;

        if (!currentDbid.equalsIgnoreCase(measurement.point.databaseID))
        {
            return;
        }

        // Spectra replace only the latest spectra. Plain measurements replace the latest
        // measurement and are also appended to the history.
        if (measurement instanceof IMxMeasurementSpectra) {
            latestSpectra = (IMxMeasurementSpectra) measurement;
        } else {
            latestMeasurement = measurement;
            measurementHistory.add(measurement);
        }
    }

    public String getCurrentDbid() { return currentDbid; }

    /**
     * Returns the live list itself, which is null until the first single-point request.
     */
    public ArrayList<IMxMeasurement> getMeasurementHistory() { return measurementHistory; }

    public IMxMeasurement getLatestMeasurement() { return latestMeasurement; }

    public IMxMeasurementSpectra getLatestSpectra() { return latestSpectra; }

}
