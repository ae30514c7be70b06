/*
 * Models one IMx unit as the app sees it: identity, status flags, raw configuration buffers and
 * the single command in flight. Setters that change a tracked value record an Update kind and bump
 * updateCounter. doNotifyUpdates later compares that counter with updateCounterCheck and calls the
 * handler once per batch, while getUpdatesList hands out the recorded kinds. Commands run one at a
 * time: sendCommand and sendCommandReadMeasurement claim the slot only while currentCommand is
 * None. setCommandComplete frees the slot and logs a (command, event) pair that callers poll
 * through isCommandFinished.
 */
package com.soltador.imx.communication.dataModels;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.soltador.imx.communication.protocol.IMxProtocol;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class IMxDevice implements Comparable<IMxDevice>, Serializable
{
    /**
     * Static, so one Context set through setContext serves every device instance.
     */
    protected static Context appContext;
    protected static final String LOG_NAME = "IMxDevice";

    /**
     * Declaration order matters because compareTo sorts by it, putting LostTrack before One
     * through Five.
     */
    public enum Proximity {
        LostTrack,
        One,
        Two,
        Three,
        Four,
        Five
    }

    /**
     * Two generic types named by channel count plus four concrete models; each parser below
     * returns types from only one of these groups.
     */
    public enum DeviceType {
        IMxWith8Channels,
        IMxWith16Channels,
        IMx8,
        IMx16,
        IMx8Plus,
        IMx16Plus;

        /**
         * Maps legacy hardware strings to the generic types, with "8+" giving the 16-channel type.
         * Any other string returns null, and a null argument makes the string switch throw
         * NullPointerException.
         */
        public static IMxDevice.DeviceType getTypeFromOldHardwareString(String value) {
            IMxDevice.DeviceType returnValue = null;
            switch (value) {
                case "8":
                    returnValue = IMxWith8Channels;
                    break;
                case "8+":
                    returnValue = IMxWith16Channels;
                    break;
            }
            return returnValue;
        }

        /**
         * Maps newer hardware codes to concrete models. Codes other than "0", "1", "6" and "7"
         * return null, and a null argument throws NullPointerException.
         */
        public static IMxDevice.DeviceType getTypeFromNewHardwareString(String value) {
            IMxDevice.DeviceType returnValue = null;
            switch (value) {
                case "0":
                    returnValue = IMx8;
                    break;
                case "1":
                    returnValue = IMx16;
                    break;
                case "6":
                    returnValue = IMx8Plus;
                    break;
                case "7":
                    returnValue = IMx16Plus;
                    break;
            }
            return returnValue;
        }

        /**
         * Accepts both the combined and the single-model labels but returns only the two generic
         * types. For example, parsing IMx8.measurementConfigurationString() gives
         * IMxWith8Channels, not IMx8.
         */
        public static IMxDevice.DeviceType getTypeFromMeasurementConfigurationString(String value) {
            IMxDevice.DeviceType returnValue = null;
            switch (value) {
                case "IMx-8/IMx-8Plus":
                case "IMx-8":
                case "IMx-8Plus":
                    returnValue = IMxWith8Channels;
                    break;
                case "IMx-16/IMx-16Plus":
                case "IMx-16":
                case "IMx-16Plus":
                    returnValue = IMxWith16Channels;
                    break;
            }
            return returnValue;
        }

        /**
         * Generic types give the combined label and concrete models give their own. Every current
         * constant has a case, so none of them yields null.
         */
        public String measurementConfigurationString() {
            String returnValue = null;
            switch (this) {
                case IMxWith8Channels:
                    returnValue = "IMx-8/IMx-8Plus";
                    break;
                case IMxWith16Channels:
                    returnValue = "IMx-16/IMx-16Plus";
                    break;
                case IMx8:
                    returnValue = "IMx-8";
                    break;
                case IMx16:
                    returnValue = "IMx-16";
                    break;
                case IMx8Plus:
                    returnValue = "IMx-8Plus";
                    break;
                case IMx16Plus:
                    returnValue = "IMx-16Plus";
                    break;
            }
            return returnValue;
        }

        /**
         * Returns 8 for the eight-channel family and 16 for the sixteen-channel family; the 0
         * default is reached by no current constant.
         */
        public int analogueChannelAmount() {
            int returnValue = 0;
            switch (this)
            {
                case IMxWith8Channels:
                case IMx8:
                case IMx8Plus:
                    returnValue = 8;
                    break;
                case IMxWith16Channels:
                case IMx16:
                case IMx16Plus:
                    returnValue = 16;
                    break;
            }
            return returnValue;
        }

        /**
         * Follows the same split as the analogue count: 2 for eight-channel types, 4 for
         * sixteen-channel types.
         */
        public int digitalChannelAmount() {
            int returnValue = 0;
            switch (this)
            {
                case IMxWith8Channels:
                case IMx8:
                case IMx8Plus:
                    returnValue = 2;
                    break;
                case IMxWith16Channels:
                case IMx16:
                case IMx16Plus:
                    returnValue = 4;
                    break;
            }
            return returnValue;
        }

        /**
         * True for both generic types and both Plus models; only plain IMx8 and IMx16 return
         * false.
         */
        public boolean hasWifiMobile() {
            boolean returnValue = false;
            switch (this)
            {
                case IMxWith8Channels:
                case IMxWith16Channels:
                case IMx8Plus:
                case IMx16Plus:
                    returnValue = true;
                    break;
            }
            return returnValue;
        }
    }

    public static final String NA = "N/A";

    protected String macAddress;
    public IMxProtocol protocol;

    protected Proximity proximity;
    /**
     * updateCounter grows on every addUpdate call, repeats included. updateCounterCheck holds its
     * value from the last notification, so unequal values mean changes are still pending.
     */
    protected int updateCounterCheck;
    protected int updateCounter;

    protected String name = "";
    protected DeviceType deviceType;
    protected int idNumber;
    protected int serial;
    protected String hardware;
    protected String temperature;

    protected int boot;
    protected int configId;
    protected boolean configured;
    protected boolean connectedToServer;
    protected String companyName;
    protected String site;
    protected String machineName;

    private Float[] currents;

    protected boolean maintenanceMode;

    protected boolean systemFault;
    protected boolean measurementAlarm;
    protected boolean measurementWarning;

    protected boolean active;

    /**
     * Stays null when the no-argument constructor is used; every notification path checks for this
     * and then does nothing.
     */
    protected IMxDeviceUpdateHandler updateHandler;

    /**
     * Kinds of change recorded by addUpdate. Not every field has one, so setters such as
     * setDeviceType, setBoot or setHardware change state without causing a notification.
     */
    public enum Update {
        Proximity,
        Name,
        StatusFlags,
        IdNumber,
        SerialNumber,
        FirmwareIdentifier,
        NetworkConfiguration,
        MeasurementConfiguration,
    }

    /**
     * Distinct Update kinds recorded since the last clear; addUpdate keeps each kind at most once.
     */
    protected ArrayList<Update> updates = new ArrayList<>();
    /**
     * Incremented for every added command event, and it keeps counting when the event list is
     * cleared.
     */
    protected int eventCounter;
    protected int eventCounterCheck;
    private boolean isConfigBroken = false;

    public boolean isConfigBroken() {
        return isConfigBroken;
    }

    public void setConfigBroken(boolean configBroken) {
        isConfigBroken = configBroken;
    }

    /**
     * The counter is bumped before the duplicate check, so a repeated kind still triggers a fresh
     * notification while the list keeps one entry. Example: two name changes raise updateCounter
     * by 2 but leave updates as [Name].
     */
    protected void addUpdate(Update update)
    {
        updateCounter++;
        for (Update value : updates)
        {
            if (value == update)
            {
                return;
            }
        }
        updates.add(update);
    }

    /**
     * Compares the counters rather than the list, so it stays true after clearUpdates until
     * doNotifyUpdates runs.
     */
    public boolean shouldNotifyUpdates()
    {
        return (updateCounterCheck != updateCounter);
    }

    /**
     * The check counter is synced first, so pending changes are consumed even when no handler is
     * set. With fullUpdate, the handler also receives onListUpdate(null) after onUpdate.
     */
    public void doNotifyUpdates(boolean fullUpdate)
    {
        if (updateCounterCheck != updateCounter)
        {
            updateCounterCheck = updateCounter;

            if (updateHandler != null)
            {
                updateHandler.onUpdate(this);
                if (fullUpdate) {
                    updateHandler.onListUpdate(null);
                }
            }
        }
    }

    /**
     * Measurement readings bypass the update counters and go straight to the handler.
     */
    public void doNotifyMeasurementReading(IMxMeasurement measurementResponses)
    {
        if (updateHandler != null)
        {
            updateHandler.onMeasurementReading(this, measurementResponses);
        }
    }

    /**
     * Looks at the recorded kinds, not the counters, so it turns false after getUpdatesList(true)
     * or clearUpdates even while a notification is still pending.
     */
    public boolean isUpdated()
    {
        return updates.size() > 0;
    }

    public boolean isUpdated(Update update)
    {
        for (Update value : updates)
        {
            if (value == update)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * With clear, it returns a shallow copy and empties the list. Without clear, it returns the
     * live list itself, so later addUpdate calls show up in it and any change the caller makes
     * alters the device's state.
     */
    public ArrayList<Update> getUpdatesList(boolean clear)
    {
        ArrayList<Update> returnValue;
        if (clear) {
            returnValue = (ArrayList<Update>) updates.clone();
            updates.clear();
        } else {
            returnValue = updates;
        }
        return returnValue;
    }

    public void clearUpdates() {
        updates.clear();
    }

    public enum Command
    {
        None,
        UpdateFirmware,
        GetSettings,
        TimeSyncGetTime,
        TimeSyncGetSetTime,
        SetNetworkConfiguration,
        SetMeasurementConfiguration,
        EnterMaintenanceMode,
        ExitMaintenanceMode,
        ReadMeasurement,
       ReadMeasurementSpectra,
        TestTx
    }

    /**
     * Complete, Cancel and the Failed kinds end a command, as isCommandFinished shows; the other
     * kinds report progress or connection state.
     */
    public enum CommandEvent
    {
        None,
        Connecting,
        Connected,
        Disconnected,
        Rebooting,
        DataTransferProgress,
        Complete,
        Cancel,
        Failed,
        FailedInvalid,
        FailedNoConnection,
        FailedNoNetwork,
        FailedTimeout
    }

    /**
     * None marks the slot as free, and any other value blocks new commands until
     * setCommandComplete. This field is not synchronized, yet the test timer thread writes it
     * through setCommandComplete.
     */
    protected Command currentCommand = Command.None;
    /**
     * Holds the payload for the current command. Measurement reads set it to null and use
     * currentMeasurementPoints instead.
     */
    protected ByteBuffer currentCommandData;
    protected ArrayList<IMxMeasurementPoint> currentMeasurementPoints;
    /**
     * Set by setCommandStatus(Rebooting) and reset when the command completes.
     */
    protected boolean commandRebooting = false;

    /**
     * Ordered log of (command, event) pairs. Only clearCommandEvents and getCommandEvents(true)
     * trim it, so earlier outcomes stay visible to isCommandFinished until then.
     */
    protected ArrayList<Pair<Command, CommandEvent>> commandEvents = new ArrayList<>();
    protected int dataTransferProgress = 100;

    /**
     * Tags the event with whatever command is current at call time. The handler is invoked while
     * the device lock is held.
     */
    public synchronized void addCommandEvent(CommandEvent commandEvent)
    {
        eventCounter++;

        // Add command event
        commandEvents.add(new Pair<>(currentCommand, commandEvent));

        if (updateHandler != null)
        {
            updateHandler.onCommandEvent(this);
        }
    }

    /**
     * Takes an explicit command, which is needed once currentCommand has already been reset to
     * None, as in setCommandComplete.
     */
    public synchronized void addCommandEvent(CommandEvent commandEvent, Command command)
    {
        eventCounter++;

        // Add command event
        commandEvents.add(new Pair<>(command, commandEvent));

        if (updateHandler != null)
        {
            updateHandler.onCommandEvent(this);
        }
    }

    public synchronized boolean hasCommandEvents()
    {
        return commandEvents.size() > 0;
    }

    /**
     * Matches the event kind alone, whatever command it belongs to.
     */
    public synchronized boolean hasCommandEvent(CommandEvent commandEvent)
    {
        for (Pair<Command, CommandEvent> event : commandEvents)
        {
            if (event.second == commandEvent)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Scans oldest to newest and returns the first finishing pair for the given command; a null
     * command matches any. Example: for the log [(GetSettings, Connecting), (GetSettings, Failed),
     * (GetSettings, Complete)] it returns the Failed pair, so the log must be cleared between runs
     * of the same command.
     */
    public synchronized Pair<Command, CommandEvent> isCommandFinished(Command command)
    {
        for (Pair<Command, CommandEvent> event : commandEvents)
        {
            if ((event.first == command) || (command == null))
            {
                switch (event.second)
                {
                    case Complete:
                    case Failed:
                    case FailedInvalid:
                    case FailedNoConnection:
                    case FailedNoNetwork:
                    case FailedTimeout:
                    case Cancel:
                        return event;
                }
            }
        }

        return null;
    }

    public int getDataTransferProgress()
    {
        return dataTransferProgress;
    }

    /**
     * Returns a shallow copy, so callers can iterate it without holding the lock while new events
     * arrive.
     */
    public synchronized ArrayList<Pair<Command, CommandEvent>> getCommandEvents()
    {
        return (ArrayList<Pair<Command, CommandEvent>>) commandEvents.clone();
    }

    /**
     * Copy and clear happen under one lock, so no event added between them is lost.
     */
    public synchronized ArrayList<Pair<Command, CommandEvent>> getCommandEvents(boolean clearOnGet)
    {
        ArrayList<Pair<Command, CommandEvent>> returnValue = (ArrayList<Pair<Command, CommandEvent>>) commandEvents.clone();
        if (clearOnGet) {
            commandEvents.clear();
        }

        return returnValue;
    }

    public synchronized void clearCommandEvents() {
        commandEvents.clear();
    }

    public String getMacAddress()
    {
        return macAddress;
    }

    public void setMacAddress(String macAddress)
    {
        this.macAddress = macAddress;
    }

    public boolean isActive()
    {
        return active;
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        // this.name starts as "" and never becomes null, so the equals call cannot throw. A null
        // argument leaves the name unchanged.
        if (!this.name.equals(name) && (name != null))
        {
            this.name = name;
            addUpdate(Update.Name);
        }
    }

    public DeviceType getDeviceType()
    {
        return deviceType;
    }

    /**
     * Records no Update, so listeners are not told about a type change.
     */
    public void setDeviceType(DeviceType deviceType)
    {
        this.deviceType = deviceType;
    }

    public int getIdNumber()
    {
        return idNumber;
    }

    public void setIdNumber(int idNumber)
    {
        // Only a real change records IdNumber, which keeps repeated reports of the same value from
        // triggering notifications.
        if (this.idNumber != idNumber)
        {
            this.idNumber = idNumber;
            addUpdate(Update.IdNumber);
        }
    }

    public boolean isSystemFault()
    {
        return systemFault;
    }

    /**
     * systemFault, measurementAlarm, measurementWarning, configured and connectedToServer all
     * share the StatusFlags kind, so one pending entry covers changes to any of them.
     */
    public void setSystemFault(boolean systemFault)
    {
        if (this.systemFault != systemFault)
        {
            this.systemFault = systemFault;
            addUpdate(Update.StatusFlags);
        }
    }

    public boolean isMeasurementAlarm()
    {
        return measurementAlarm;
    }

    public void setMeasurementAlarm(boolean measurementAlarm)
    {
        if (this.measurementAlarm != measurementAlarm)
        {
            this.measurementAlarm = measurementAlarm;
            addUpdate(Update.StatusFlags);
        }
    }

    public boolean isMeasurementWarning()
    {
        return measurementWarning;
    }

    public void setMeasurementWarning(boolean measurementWarning)
    {
        if (this.measurementWarning != measurementWarning)
        {
            this.measurementWarning = measurementWarning;
            addUpdate(Update.StatusFlags);
        }
    }

    public boolean isConfigured()
    {
        return configured;
    }

    public void setConfigured(boolean configured)
    {
        if (this.configured != configured)
        {
            this.configured = configured;
            addUpdate(Update.StatusFlags);

            Log.i(LOG_NAME, "IMx :" + getMacAddress() + " - is " + (this.configured ? "" : "NOT") + " configured");
        }
    }

    public boolean isConnectedToServer() {
        return connectedToServer;
    }

    public void setConnectedToServer(boolean connectedToServer) {
        if (this.connectedToServer != connectedToServer) {
            this.connectedToServer = connectedToServer;
            addUpdate(Update.StatusFlags);
        }
    }

    public Proximity getProximity()
    {
        return proximity;
    }

    public void setProximity(Proximity proximity)
    {
        // Comparing with != works here because enum constants are singletons; a null proximity
        // counts as a value like any other.
        if (this.proximity != proximity)
        {
            this.proximity = proximity;
            addUpdate(Update.Proximity);
        }
    }
    public String getCompanyName()
    {
        return companyName;
    }

    /**
     * Company, site and machine name are stored silently, with no Update recorded.
     */
    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getSite()
    {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public String getMachineName()
    {
        return machineName;
    }

    public void setMachineName(String machineName) {
        this.machineName = machineName;
    }

    protected ByteBuffer networkConfiguration;

    public ByteBuffer getRawNetworkConfiguration()
    {
        return networkConfiguration;
    }

    public void setRawNetworkConfiguration(ByteBuffer networkConfiguration)
    {
        // Records a change when exactly one side is null, or when both are non-null and unequal;
        // && binds tighter than ||, so the third line forms one case. ByteBuffer.equals compares
        // only the bytes from position to limit, so moving a buffer's position changes the result.
        // The caller's buffer object is stored as given.
        if (((this.networkConfiguration == null) && (networkConfiguration != null)) ||
            ((this.networkConfiguration != null) && (networkConfiguration == null)) ||
            ((this.networkConfiguration != null) && (networkConfiguration != null)) && !this.networkConfiguration.equals(networkConfiguration))
        {
            this.networkConfiguration = networkConfiguration;
            addUpdate(Update.NetworkConfiguration);
        }
    }

    public Float[] getCurrents()
    {
        return currents;
    }

    /**
     * Stored as given, with no Update recorded.
     */
    public void setCurrents(Float[] currents)
    {
        this.currents = currents;
    }

    protected String firmwareIdentifier = "";

    public String getFirmwareIdentifier() {
        return firmwareIdentifier;
    }

    public void setFirmwareIdentifier(String firmwareIdentifier)
    {
        // A null argument is ignored. Because the field starts as "", equals is always called on a
        // non-null string.
        if ((firmwareIdentifier != null) && !this.firmwareIdentifier.equals(firmwareIdentifier))
        {
            this.firmwareIdentifier = firmwareIdentifier;
            addUpdate(Update.FirmwareIdentifier);
        }
    }

    private Date timeSyncIMXTime;

    public Date getTimeSyncIMXTime() {
        return timeSyncIMXTime;
    }

    public void setTimeSyncIMXTime(Date timeSyncIMXTime) {
        this.timeSyncIMXTime = timeSyncIMXTime;
    }

    public int getBoot() {
        return boot;
    }

    /**
     * Boot count, configId, hardware, maintenance mode and temperature are all set without
     * recording an Update.
     */
    public void setBoot(int boot) {
        this.boot = boot;
    }

    public int getSerial() {
        return serial;
    }

    public void setSerial(int serial)
    {
        if (this.serial != serial)
        {
            this.serial = serial;
            addUpdate(Update.SerialNumber);
        }
    }

    public int getConfigId() { return configId; }

    public void setConfigId(int configId) { this.configId = configId; }

    public String getHardware() {
        return hardware;
    }

    public void setHardware(String hardware) {
        this.hardware = hardware;
    }

    public boolean isMaintenanceMode()
    {
        return maintenanceMode;
    }

    public void setMaintenanceMode(boolean maintenanceMode)
    {
        this.maintenanceMode = maintenanceMode;
    }

    protected ByteBuffer measurementConfiguration;

    public ByteBuffer getRawMeasurementConfiguration()
    {
        return measurementConfiguration;
    }

    public void setRawMeasurementConfiguration(ByteBuffer measurementConfiguration)
    {
        // Applies the same null-aware change test as setRawNetworkConfiguration, recording
        // MeasurementConfiguration instead.
        if (((this.measurementConfiguration == null) && (measurementConfiguration != null)) ||
            ((this.measurementConfiguration != null) && (measurementConfiguration == null)) ||
            ((this.measurementConfiguration != null) && (measurementConfiguration != null)) && !this.measurementConfiguration.equals(measurementConfiguration))
        {
            this.measurementConfiguration = measurementConfiguration;
            addUpdate(Update.MeasurementConfiguration);
        }
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    /**
     * Without a handler, every update and command-event notification is skipped.
     */
    public IMxDevice()
    {

    }

    public IMxDevice(IMxDeviceUpdateHandler updateHandler)
    {
        this.updateHandler = updateHandler;
    }

    public static void setContext(Context context) {
        appContext = context;
    }

    /**
     * Unconfigured devices sort before configured ones. Within the same configured state, order
     * follows the Proximity declaration order. A null proximity on either side throws
     * NullPointerException, because the field has no default.
     */
    @Override
    public int compareTo(IMxDevice device)
    {
        if (isConfigured() != device.isConfigured())
        {
            return isConfigured() ? 1 : -1;
        }
        return getProximity().compareTo(device.getProximity());
    }

    public boolean sendCommand(Command command, ByteBuffer commandData)
    {
        boolean accept = false;
        // A refused call keeps the running command and its data untouched and returns false.
        if (currentCommand == Command.None)
        {
            accept = true;
            currentCommand = command;
            currentCommandData = commandData;
        }

        // Test devices complete their command automatically after a short delay
        if (macAddress.startsWith("test"))
        {
            final Timer timer = new Timer();
            timer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    setCommandComplete(CommandEvent.Complete);
                    timer.cancel();
                }
            }, 200);
        }

        return accept;
    }

    /**
     * The shallow clone keeps later edits to the caller's list out of the stored list, though the
     * point objects are shared. A null list throws only when the slot is free. Unlike sendCommand,
     * test devices get no automatic completion here.
     */
    public boolean sendCommandReadMeasurement(Command command, ArrayList<IMxMeasurementPoint> measurementPoints)
    {
        boolean accept = false;
        if (currentCommand == Command.None)
        {
            accept = true;
            currentCommand = command;
            currentCommandData = null;
            currentMeasurementPoints = (ArrayList<IMxMeasurementPoint>) measurementPoints.clone();
        }

        return accept;
    }

    /**
     * Goes through normal completion, so the slot is freed and a (command, Cancel) pair is logged;
     * with no command running, this logs (None, Cancel).
     */
    public void cancelCommand()
    {
        Log.i(LOG_NAME, "IMx :" + getMacAddress() + " - Cancel command: " + currentCommand);

        setCommandComplete(CommandEvent.Cancel);
    }

    public void setCommandComplete(CommandEvent commandCompleteEvent)
    {
        // The command is saved before the slot is cleared, so the logged event names the command
        // that finished rather than None.
        Command oldCommand = currentCommand;

        currentCommand = Command.None;
        currentCommandData = null;
        currentMeasurementPoints = null;
        commandRebooting = false;

        addCommandEvent(commandCompleteEvent, oldCommand);
    }

    /**
     * Status events leave the command running and are tagged with currentCommand through the
     * one-argument addCommandEvent.
     */
    public void setCommandStatus(CommandEvent commandStatusEvent)
    {
        if (commandStatusEvent == CommandEvent.Rebooting)
        {
            commandRebooting = true;
        }

        addCommandEvent(commandStatusEvent);
    }

    public Command getCurrentCommand() {
        return currentCommand;
    }
}
