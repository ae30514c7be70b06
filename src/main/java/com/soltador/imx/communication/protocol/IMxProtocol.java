/*
 * Runs the host side of a framed binary link to one device: a greeting handshake, an optional
 * firmware download, then a command mode that runs queued protocol commands one at a time. Bytes
 * from dataFromDevice collect in the little-endian buffer inData, and handleBuffer hands them to a
 * parser chosen by commState. Each doCommand call appends a chain of IMxProtocolCommand objects
 * with callbacks, and only the head of protocolCommandList is sent or fed responses. A callback
 * either pops its own entry with finishProtocolCommand so the next one runs, or ends the chain
 * with doCommandOK or doCommandError, which drop entries and report to the device.
 */
package com.soltador.imx.communication.protocol;

import android.util.Log;

import com.soltador.imx.communication.TimeSyncDate;
import com.soltador.imx.communication.dataModels.IMxDataHandler;
import com.soltador.imx.communication.dataModels.IMxDevice;
import com.soltador.imx.communication.dataModels.IMxDevice.Command;
import com.soltador.imx.communication.dataModels.IMxDevice.CommandEvent;
import com.soltador.imx.communication.dataModels.IMxGeneral;
import com.soltador.imx.communication.dataModels.IMxGeneral.CommunicationChannel;
import com.soltador.imx.communication.dataModels.IMxMeasurement;
import com.soltador.imx.communication.dataModels.IMxMeasurementPoint;
import com.soltador.imx.communication.dataModels.IMxMeasurementSpeedProcess;
import com.soltador.imx.communication.dataModels.IMxMeasurementVibration;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Vector;

public class IMxProtocol {

	  private static final String LOG_NAME = "IMxProtocol";
	  
	  /**
	   * Six-byte markers, each GREETING_PRE_SIZE long; checkGreetingDevice searches for the device
	   * marker and sendGreetingServer opens its reply with the client marker.
	   */
	  private static final byte[] GREETING_PRE_DEVICE = {(byte)0x4E,(byte)0xE5,(byte)0x69,(byte)0x4D,(byte)0x61,(byte)0x73};
	  private static final byte[] GREETING_PRE_SERVER = {(byte)0x4E,(byte)0xE5,(byte)0x69,(byte)0x53,(byte)0x72,(byte)0x76};
	  private static final byte[] GREETING_PRE_CLIENT = {(byte)0x4E,(byte)0xE5,(byte)0x69,(byte)0x43,(byte)0x6C,(byte)0x74};

	  private static final int U8_SIZE = 1;
	  private static final int U16_SIZE = 2;
	  private static final int U32_SIZE = 4;
	  
	  /**
	   * Capacity of inData; dataFromDevice discards all pending bytes when a new chunk would not
	   * fit beside them.
	   */
	  private static final int BUFFER_SIZE = 64000;
	  private static final int DATA_OFFSET = 100;
	  
      private static final int COMM_STATUS_OK = 0;
      private static final int COMM_STATUS_ERROR = 10;
      
	  private static final int GREETING_PRE_SIZE = 6;
	  private static final int GREETING_FINISHED = 0;
	  private static final int GREETING_REQUEST = 1;
	  private static final int GREETING_ERROR = 2;
	  private static final int GREETING_PKG_ID_SIZE = 16;
	  private static final int GREETING_PLATFORM_SIZE = 16;
	  /**
	   * The device greeting and the server reply are both 40 bytes; in the reply a 16-byte
	   * firmware id at offset 24 ends exactly at byte 40.
	   */
	  private static final short GREETING_SERVER_SIZE = 40;
	  private static final short GREETING_DEVICE_SIZE = 40;
	  private static final short GREETING_PKG_ID_OFFSET = 24;
	  /**
	   * Extended greeting header: a U16 greeting id at offset 0, then a U16 total length that
	   * includes these 4 bytes.
	   */
	  private static final short GREETING_EXT_SIZE = 4;
	  
	  private static final int PKG_VERSION_SIZE = 16;
	  private static final int PKG_TARGET_SIZE = 16;
	  private static final int PKG_ID_SIZE = 16;
	  private static final int PKG_TIME_SIZE = 20;
	  private static final int PKG_HEADER_SIZE = 72;
	  /**
	   * The version occupies bytes 36 to 51, so it ends where the create-time field begins, which
	   * is why firmwareGetVersion checks the limit against PKG_CREATE_TIME_OFFSET.
	   */
	  private static final int PKG_VERSION_OFFSET = 36;
	  private static final int PKG_CREATE_TIME_OFFSET = 52;
	  
	/**
	 * GreetingInit moves to GreetingReply on a device greeting, then to CommandMode when the
	 * greeting finishes; a firmware request passes through GreetingFirmwareDownload to
	 * GreetingReboot, which accepts a new device greeting; CommandModeReboot and Error make
	 * handleBuffer leave input unparsed.
	 */
	private enum CommState {GreetingInit, GreetingReply, CommandMode, CommandModeReboot, GreetingFirmwareDownload, GreetingReboot, Error};
	
	private IMxDevice device;
	private IMxDataHandler dataHandler;
	/**
	 * Firmware image on offer: while set, its id goes into the server greeting and a device
	 * firmware request is answered by sending it.
	 */
	private ByteBuffer newFirmware;
	/**
	 * Unread data always starts at index 0 and position marks its end, so parsers read with
	 * absolute indices and return how many leading bytes they used.
	 */
	private ByteBuffer inData;
	
	private CommState commState = CommState.GreetingInit;
	/**
	 * Bumped once per spectra read and passed to every command when it is sent.
	 */
	private int orderNo = 0;
	/**
	 * Taken from the device greeting; zero makes runNextProtocolCommand skip
	 * ReadMachineConfiguration commands and the network-config step end the GetSettings chain
	 * early.
	 */
	private int configID = 0;
	
	/**
	 * True until the first measurement read, which alone queues the configuration read and Ack
	 * ahead of the read itself.
	 */
	private boolean readMeasurementsOnce = true;
	/**
	 * Set once the machine configuration has been read or queued, so a measurement read does not
	 * queue a second read of it.
	 */
	private boolean measurementConfigRead = false;
	
	/**
	 * FIFO of pending commands; only element 0 is ever sent or given responses, and entries leave
	 * only from the front.
	 */
	private Vector<IMxProtocolCommand> protocolCommandList = new Vector<IMxProtocolCommand>();
	
	/**
	 * Extract the firmware id from firmware buffer
	 * 
	 * @param data
	 *            An already initialized firmware buffer.
	 * @return byte[16] ID
	 */
	public static byte[] firmwareGetID(ByteBuffer data)
	{
		// get reads from the buffer's current position, not from index 0; if the buffer holds
		// fewer than 16 bytes the array is returned unfilled.
		byte[] id = new byte[PKG_ID_SIZE];
		if (PKG_ID_SIZE <= data.limit())
		{
			data.get(id, 0, PKG_ID_SIZE);
		}
		((Buffer) data).position(0);
		
		return id;
	}
	
	/**
	 * Extract the firmware version from firmware buffer
	 * 
	 * @param data
	 *            An already initialized firmware buffer.
	 * @return Firmware version string.
	 */
	public static String firmwareGetVersion(ByteBuffer data)
	{
		String version = "";
		// An empty string is returned when the buffer is too short to hold the whole version
		// field.
		if (PKG_CREATE_TIME_OFFSET <= data.limit())
		{
			byte[] buffer = new byte[PKG_VERSION_SIZE];
			((Buffer) data).position(PKG_VERSION_OFFSET);
			data.get(buffer); 
			((Buffer) data).position(0);
			// Rewinding before conversion leaves the buffer ready for firmwareGetID or
			// sendFirmware.
			version = IMxGeneral.convertBytesToString(buffer);
		}
		return version;		
	}
	
	public IMxProtocol(IMxDevice device, IMxDataHandler dataHandler)
	{
		this.device = device;
		this.dataHandler = dataHandler;
		inData = ByteBuffer.allocate(BUFFER_SIZE);
		// Little-endian order governs every getShort and getInt used when parsing greetings and
		// responses.
		inData.order(ByteOrder.LITTLE_ENDIAN);
	}
	
	public void dataFromDevice(CommunicationChannel channel, ByteBuffer data)
	{		
		// Data from any other channel is ignored here.
		if (channel == CommunicationChannel.Protocol)
		{
			// Example: with 63,990 bytes pending and 20 arriving, the pending bytes are dropped
			// and the buffer then holds only the new 20.
			if (data.remaining() + inData.position() > BUFFER_SIZE)
			{
				Log.w(LOG_NAME,"Buffer overrun, resetting...");
				((Buffer) inData).position(0);
			}
			inData.put(data);
			handleBuffer();
		}
	}
	
	/**
	 * Loops until a parser consumes nothing, so one call can handle several messages that arrived
	 * together.
	 */
	private void handleBuffer()
	{		
		int bytesHandled = 0;
		do
		{
			switch (commState)
			{
			case GreetingInit:
			case GreetingReboot:
				// Nothing is scanned until at least one full greeting could fit.
				if (inData.position() >= GREETING_DEVICE_SIZE)
					bytesHandled = checkGreetingDevice();
				else
					bytesHandled = 0;
				break;
			case GreetingReply:
				if (inData.position() >= GREETING_EXT_SIZE)
					bytesHandled = handleGreetingExt();
				else
					bytesHandled = 0;
				break;
			// The head command parses the response; once bytes are used, its callback may have
			// popped it, so the next waiting command is started.
			case CommandMode:
				bytesHandled = handleCommandResponse();
				if (bytesHandled > 0)
					runNextProtocolCommand();
				break;
			// In these states input stays buffered untouched and the loop ends.
			case Error:
			case CommandModeReboot:
			case GreetingFirmwareDownload:
			default:
				bytesHandled = 0;
				break;
			
			}
			if (bytesHandled > 0)
			{
				// Because inData is in write mode its limit is the capacity, so compact copies up
				// to the capacity and the position must be restored from the saved index. Example:
				// index 50 and 40 handled leaves bytes 40 to 49 at 0 to 9 with position 10.
				int index = inData.position();
				((Buffer) inData).position(bytesHandled);
				inData.compact();
				if (bytesHandled < index)
				{
					((Buffer) inData).position(index - bytesHandled);
				}
				else if (bytesHandled == index)
				{
					((Buffer) inData).position(0);
				}
				else
				{
					((Buffer) inData).position(0);
					Log.e(LOG_NAME,"Handle this bytesHandled >> 0!!");
				}
			}
		} while (bytesHandled > 0);
	}
	
	/**
	 * Slides a window over every offset where a full 40-byte greeting still fits. Example: with 45
	 * bytes and no match, offsets 0 to 5 are checked and 6 is returned; a match at offset 3
	 * returns 43, consuming the 3 leading bytes and the greeting.
	 */
	private int checkGreetingDevice()
	{
		ByteBuffer idCheck = ByteBuffer.wrap(GREETING_PRE_DEVICE);
		byte[] data = inData.array();
		int start = 0;
		while (start + GREETING_DEVICE_SIZE <= inData.position())
		{
			// ByteBuffer.compareTo compares the remaining bytes, and the wrapped slice has exactly
			// 6 remaining, so zero means the whole marker matches.
			if (idCheck.compareTo(ByteBuffer.wrap(data, start, GREETING_PRE_SIZE)) == 0)
			{
				/* Read device information. */
				short unitID = inData.getShort(start + GREETING_PRE_SIZE + U16_SIZE);
		        Log.i(LOG_NAME, "IMx :" + device.getMacAddress() + " - Greeting UnitID: " + unitID);
				// Fields after the marker, relative to start: unit id at 8, greeting id at 10,
				// boot at 12, serial at 16, config id at 20.
				short greetingData = inData.getShort(start + GREETING_PRE_SIZE + U16_SIZE * 2);
				int boot = inData.getInt(start + GREETING_PRE_SIZE + U16_SIZE * 3);
				int serial = inData.getInt(start + GREETING_PRE_SIZE + U16_SIZE * 3 + U32_SIZE);
				configID = inData.getInt(start + GREETING_PRE_SIZE + U16_SIZE * 3 + U32_SIZE + U32_SIZE);
				// The state changes before the reply goes out, so the device's answer is parsed as
				// an extended greeting.
				commState = CommState.GreetingReply;
				device.setIdNumber(unitID);
				device.setSerial(serial);
				device.setBoot(boot);
				device.setConfigId(configID);
				// A zero config id clears any cached measurement configuration and marks the
				// device unconfigured.
				if (configID == 0)
				{
			        Log.i(LOG_NAME, "IMx :" + device.getMacAddress() + " - Greeting config invalid");
					device.setRawMeasurementConfiguration(null);
					device.setConfigured(false);
				}
				sendGreetingServer(greetingData);
				return start + GREETING_DEVICE_SIZE;
			}
			start++;
		}
		/* Bytes before start cannot begin a complete greeting and are dropped. */
		return start;
	}
	
	/**
	 * Builds the 40-byte reply: marker, size 40, status GREETING_FINISHED and the echoed greeting
	 * id at offsets 6, 8 and 10; other bytes keep their initial value unless a firmware id is
	 * written at 24.
	 */
	private void sendGreetingServer(short greetingID)
	{
		byte[] idByte = new byte[GREETING_SERVER_SIZE];
		ByteBuffer id = ByteBuffer.wrap(idByte);
		id.order(ByteOrder.LITTLE_ENDIAN);
		id.put(GREETING_PRE_CLIENT);
		id.putShort(GREETING_SERVER_SIZE);
		id.putShort((short)GREETING_FINISHED);
		id.putShort(greetingID);
		/* send firmware id if firmware is set */
		if (newFirmware != null)
		{
	        Log.i(LOG_NAME, "IMx :" + device.getMacAddress() + " - Greeting with firmware: " + firmwareGetVersion(newFirmware));
			((Buffer) id).position(GREETING_PKG_ID_OFFSET);
			// firmwareGetID also rewinds newFirmware, so a later sendFirmware starts at byte 0.
			id.put(firmwareGetID(newFirmware));
		}
		((Buffer) id).position(0);
		dataHandler.dataToDevice(CommunicationChannel.Protocol, id);
	}
	
	/**
	 * Waits until the whole message given by its length field is buffered and returns 0 until
	 * then. Lengths are signed shorts, so values above 32767 read as negative and fall into the
	 * invalid-length branch.
	 */
	private int handleGreetingExt()
	{
		short greetingID = inData.getShort(0);
		short length = inData.getShort(U16_SIZE);
		if (length < GREETING_EXT_SIZE)
		{
			Log.w(LOG_NAME, "IMx :" + device.getMacAddress() + " - Greeting invalid length: " + length);
			commState = CommState.Error;
			device.setCommandComplete(CommandEvent.Failed);
			// All buffered bytes are consumed, as nothing can be framed after a bad length.
			return inData.position();
		}
		if (inData.position() >= length)
		{
			switch (greetingID)
			{
			case GREETING_FINISHED:
		        Log.i(LOG_NAME, "IMx :" + device.getMacAddress() + " - Greeting finished");
				commState = CommState.CommandMode;
				// Commands queued before the handshake waited because commState was not
				// CommandMode; they start now, or completion is reported at once if none are
				// queued.
				if (protocolCommandList.size() == 0)
					device.setCommandComplete(CommandEvent.Complete);
				else
					runNextProtocolCommand();
				break;
			case GREETING_REQUEST:
		        Log.i(LOG_NAME, "IMx :" + device.getMacAddress() + " - Greeting request firmware");
		        // A firmware request is answered only when an image was supplied; otherwise the
		        // link goes to Error.
		        if (newFirmware != null)
				{
					commState = CommState.GreetingFirmwareDownload;
					sendFirmware();
				}
				else
				{
					commState = CommState.Error;
					device.setCommandComplete(CommandEvent.Failed);
				}
				break;
			default:
				Log.i(LOG_NAME, "IMx :" + device.getMacAddress() + " - Greeting error");
				commState = CommState.Error;
				// The error text is taken from every buffered byte after the header, not only up
				// to the length field; a decoding failure leaves it empty.
				byte[] dataBytes = new byte[inData.position() - GREETING_EXT_SIZE];
				String errorData = "";
				try {
					System.arraycopy(inData.array(), GREETING_EXT_SIZE, dataBytes, 0, dataBytes.length);
					errorData = new String(dataBytes, "UTF-8");
				} catch (Exception e) {}	
				Log.w(LOG_NAME,"Greeting error: " + errorData);
				device.setCommandComplete(CommandEvent.Failed);
				break;
			}
			// Exactly the message length is consumed; any following bytes stay for the next loop
			// pass.
			return length;
		}
		else
			return 0;
	}
	
	/**
	 * Sends the whole image and waits for the send result: success expects the device to greet
	 * again, handled in GreetingReboot like the first greeting, and failure passes the send event
	 * on.
	 */
	private void sendFirmware()
	{
		dataHandler.dataToDevice(CommunicationChannel.Protocol, newFirmware, new IMxProtocolCompletion() {
			public void onDataSendCompletion(CommandEvent event) {
				if (event == CommandEvent.Complete)
				{
					commState = CommState.GreetingReboot;
					device.setCommandStatus(CommandEvent.Rebooting);
				}
				else
				{
					commState = CommState.Error;
					device.setCommandComplete(event);					
				}
			}
		});
	}
	
	public boolean doCommand(Command command, ByteBuffer configuration)
	{
		return doCommand(command, configuration, IMxDevice.Command.None, null);
	}

	public boolean doCommandReadMeasurement(Command command, ArrayList<IMxMeasurementPoint> point)
	{
		return doCommand(command, null, IMxDevice.Command.None, point);
	}
	
	public void cancel()
	{
		// Only the head command is cancelled; later entries stay queued.
		if (protocolCommandList.size() > 0) 
			protocolCommandList.get(0).cancel();
	}
	
	/**
	 * Expects text such as "ai/cc={1.5,2}": splitting on the brace gives "1.5,2}", the closing
	 * brace is removed, and the result is 1.5 and 2.0. A wrong prefix or any non-number yields
	 * null, so "ai/cc={}" gives null because the empty field fails to parse.
	 */
	public static Float[] parseAICC(String aicc)
	{
		if (!aicc.startsWith("ai/cc={"))
			return null;
		
		String[] parts = aicc.split("\\{");
		if (parts.length < 2)
			return null;
		String first = parts[1];
		first = first.replace("}", "");
		String[] temp = first.split(",");
		ArrayList<Float> currents = new ArrayList<Float>();
		try {
			for (String str : temp)
			{
				currents.add(Float.parseFloat(str));
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return currents.toArray(new Float[currents.size()]);		
	}
	
	/**
	 * Returns false in Error state or for commands with no case; otherwise it queues a chain and
	 * tries to start it, which only sends while in CommandMode. The numbers passed to
	 * doCommandError and doCommandOK count later entries of the same chain to drop with the head.
	 */
	public boolean doCommand(Command command, ByteBuffer configuration, final IMxDevice.Command afterCommand, final ArrayList<IMxMeasurementPoint> point)
	{
		if (commState != CommState.Error)
		switch (command)
		{
		// Six-step chain; a failure at the first step passes 5 so all six entries are removed,
		// while a firmware version failure passes 2, removing itself and the two steps after it.
		case GetSettings:
			// Kept so a later server greeting carries its id and a firmware request can be
			// answered.
			if (afterCommand == Command.UpdateFirmware)
				newFirmware = configuration;
			protocolCommandList.add(new IMxProtocolCommand(IMxProtocolCommand.Type.GetHWType,new IMxProtocolCommandCompletion() {
				public void onCompletion(IMxProtocolCommand commandObject) {
					if (commandObject.state == IMxProtocolCommand.State.CompleteSuccess)
					{
				        // The hardware name is the text inside the first pair of double quotes; a
				        // result with no quote ends the chain as failed.
				        String[] temp = commandObject.result.split("\"");
				        if (temp.length < 2)
				        {
				        	doCommandError(5);
				        	return;
				        }
				        String hardware = temp[1];
						device.setDeviceType(IMxDevice.DeviceType.getTypeFromOldHardwareString(hardware));
						finishProtocolCommand();
					}
					else
					{
						doCommandError(5);
					}
				}
			}));
			// Optional step: on failure or without an '=' the earlier device type stays and the
			// chain goes on.
			protocolCommandList.add(new IMxProtocolCommand(IMxProtocolCommand.Type.GetHWXType,new IMxProtocolCommandCompletion() {
				public void onCompletion(IMxProtocolCommand commandObject) {
					if (commandObject.state == IMxProtocolCommand.State.CompleteSuccess)
					{
				        String[] temp = commandObject.result.split("=");
				        if (temp.length > 1)
				        {
				        	String hardware = temp[1].trim();
				        	device.setDeviceType(IMxDevice.DeviceType.getTypeFromNewHardwareString(hardware));
				        }
					}
					finishProtocolCommand();
				}
			}));
			protocolCommandList.add(new IMxProtocolCommand(IMxProtocolCommand.Type.GetAICC, new IMxProtocolCommandCompletion() {
				public void onCompletion(IMxProtocolCommand commandObject) {
					if (commandObject.state == IMxProtocolCommand.State.CompleteSuccess)
					{
						// An unparsable result sets the currents to null.
						Float[] currents = parseAICC(commandObject.result);
						device.setCurrents(currents);
					}
					finishProtocolCommand();
				}
			}));
			protocolCommandList.add(new IMxProtocolCommand(IMxProtocolCommand.Type.GetFWVersion, new IMxProtocolCommandCompletion() {
				public void onCompletion(IMxProtocolCommand commandObject) {
					if (commandObject.state == IMxProtocolCommand.State.CompleteSuccess)
					{
						device.setFirmwareIdentifier(commandObject.result);
						finishProtocolCommand();
					}
					else
					{
						doCommandError(2);
					}
				}
			}));
			protocolCommandList.add(new IMxProtocolCommand(IMxProtocolCommand.Type.ReadNetworkConfiguration, new IMxProtocolCommandCompletion() {
				public void onCompletion(IMxProtocolCommand commandObject) {
					// Only a timeout aborts the chain here; other failures clear the stored
					// configuration and end the chain as successful.
					if (commandObject.state != IMxProtocolCommand.State.CompleteErrorTimeout)
					{
					    /* Read network configuration even if this fails. */
						if (commandObject.state == IMxProtocolCommand.State.CompleteSuccess)
							device.setRawNetworkConfiguration(commandObject.configuration);
						else
						{
							device.setRawNetworkConfiguration(null);
							device.setRawMeasurementConfiguration(null);
							device.setConfigured(false);
				        	Log.i(LOG_NAME, "IMx :" + device.getMacAddress() + " - network config invalid");
						}
						// With no valid config id the machine-configuration step is skipped by
						// dropping it along with this entry via doCommandOK(1).
						if (configID != 0 && 
								commandObject.state == IMxProtocolCommand.State.CompleteSuccess)
						{
							finishProtocolCommand();
						}
						else
						{
				        	Log.i(LOG_NAME, "IMx :" + device.getMacAddress() + " - skip reading meas config");
							doCommandOK(1);
						}
					}
					else
					{
						doCommandError(1);
					}
				}
			}));				
			protocolCommandList.add(new IMxProtocolCommand(IMxProtocolCommand.Type.ReadMachineConfiguration, new IMxProtocolCommandCompletion() {
				public void onCompletion(IMxProtocolCommand commandObject) {
					if (commandObject.state == IMxProtocolCommand.State.CompleteSuccess)
					{
						// In maintenance mode with a configuration supplied by the caller, that
						// configuration is stored instead of the one read back.
						if (afterCommand == IMxDevice.Command.EnterMaintenanceMode && configuration != null)
						{
                        	Log.i(LOG_NAME, "IMx :" + device.getMacAddress() + " in maintenance/SAT mode - using supplied config");
							device.setRawMeasurementConfiguration(configuration);
						}
						else
						{
							device.setRawMeasurementConfiguration(commandObject.configuration);
						}
						measurementConfigRead = true;
						// handleRebootCommand reports the result itself for the after-commands it
						// knows; for any other it returns false and the chain completes here.
						if (!handleRebootCommand(afterCommand, configuration))
							doCommandOK();
					}
					else if (commandObject.state != IMxProtocolCommand.State.Running)
					{
						doCommandError(0);
					}
					device.doNotifyUpdates(false); 
				}
			}));
			runNextProtocolCommand();
			return true;
		case TimeSyncGetTime:
			protocolCommandList.add(new IMxProtocolCommand(IMxProtocolCommand.Type.ReadTime,new IMxProtocolCommandCompletion() {
				public void onCompletion(IMxProtocolCommand commandObject) {
					if (commandObject.state == IMxProtocolCommand.State.CompleteSuccess)
					{
						device.setTimeSyncIMXTime(TimeSyncDate.dateFromTimeSyncString(commandObject.result));
						doCommandOK();
					}
					else
					{
						doCommandError(0);
					}
				}
			}));
			runNextProtocolCommand();
			return true;
		case TimeSyncGetSetTime:
			// A read failure passes 1 so the queued write is dropped as well.
			protocolCommandList.add(new IMxProtocolCommand(IMxProtocolCommand.Type.ReadTime, new IMxProtocolCommandCompletion() {
				public void onCompletion(IMxProtocolCommand commandObject) {
					if (commandObject.state == IMxProtocolCommand.State.CompleteSuccess)
					{
						finishProtocolCommand();
					}
					else
					{
						doCommandError(1);
					}
				}
			}));
			protocolCommandList.add(new IMxProtocolCommand(IMxProtocolCommand.Type.WriteTime, new IMxProtocolCommandCompletion() {
				public void onCompletion(IMxProtocolCommand commandObject) {
					if (commandObject.state == IMxProtocolCommand.State.CompleteSuccess)
					{
						doCommandOK();
					}
					else
					{
						doCommandError(0);
					}
				}
			}));
			runNextProtocolCommand();
			return true;
		case SetNetworkConfiguration:
			protocolCommandList.add(new IMxProtocolCommand(IMxProtocolCommand.Type.WriteNetworkConfiguration,
					configuration, new IMxProtocolCommandCompletion() {
				public void onCompletion(IMxProtocolCommand commandObject) {
					if (commandObject.state == IMxProtocolCommand.State.CompleteSuccess)
					{
						// Success means the device will reboot: CommandModeReboot stops parsing
						// and sending, and the entry is neither removed nor reported complete
						// here.
						commState = CommState.CommandModeReboot;
						device.setCommandStatus(CommandEvent.Rebooting);
					}
					else if (commandObject.state != IMxProtocolCommand.State.Running)
					{
						doCommandError(0);
					}
				}
			}));
			runNextProtocolCommand();
			return true;
		case ReadMeasurementSpectra:
		case ReadMeasurement:
			// The first read ever made on this object queues a configuration read if needed, then
			// an Ack, ahead of the read itself.
			if (readMeasurementsOnce)
			{
				readMeasurementsOnce = false;
				if (!measurementConfigRead)
				{
					measurementConfigRead = true;
					protocolCommandList.add(new IMxProtocolCommand(IMxProtocolCommand.Type.ReadMachineConfiguration,new IMxProtocolCommandCompletion() {
						public void onCompletion(IMxProtocolCommand commandObject) {
							if (commandObject.state == IMxProtocolCommand.State.CompleteSuccess)
							{
	            				device.setRawMeasurementConfiguration(commandObject.configuration);
								device.doNotifyUpdates(false);
								finishProtocolCommand();
							}
							else if (commandObject.state != IMxProtocolCommand.State.Running)
							{
								// Passing 2 drops this entry, the Ack and the queued measurement
								// read.
								doCommandError(2);
							}
						}
					}));
				}
				protocolCommandList.add(new IMxProtocolCommand(IMxProtocolCommand.Type.Ack, new IMxProtocolCommandCompletion() {
					public void onCompletion(IMxProtocolCommand commandObject) {
						finishProtocolCommand();
					}
				}));
			}
			IMxProtocolCommand.Type next = IMxProtocolCommand.Type.ReadMeasurementValue;
			if (command == Command.ReadMeasurementSpectra)
			{
				// The counter is read when a command is sent, so queued reads use its value at
				// send time.
				orderNo++;
				next = IMxProtocolCommand.Type.ReadMeasurementSpectraWaveform;
			}
			protocolCommandList.add(new IMxProtocolCommand(next, point, new IMxProtocolMeasurementRead() {
				// Called once per measurement received while the command is still Running, and
				// finally with a finished state that ends the chain.
				public void onMeasurementRead(IMxProtocolCommand commandObject, IMxMeasurement measurementData) {
					if (measurementData != null)
					{
            			Log.i(LOG_NAME, "IMx :" + device.getMacAddress() + " - Measurement: " + measurementData.point + " Type: " + measurementData.getClass().getSimpleName()
            					+ " seq: " + measurementData.sequence);
            			// Exact class comparison, so subclasses of these measurement types are
            			// logged only by the generic line.
            			if (measurementData.getClass() == IMxMeasurementVibration.class)
            			{
            				IMxMeasurementVibration vibration = (IMxMeasurementVibration) measurementData;
	            			// This log line reads the overall, components[4], so vibration readings need at
	            			// least five components.
	            			Log.i(LOG_NAME, "Bias: " + vibration.biasVoltage + " Magn: " + vibration.components[IMxMeasurementVibration.VIB_COMPONENT_OVERALL].magnitude 
	            					+ " " + vibration.components[IMxMeasurementVibration.VIB_COMPONENT_OVERALL].pointStatus.toString());
            			}
            			else if (measurementData.getClass() == IMxMeasurementSpeedProcess.class)
            			{
            				IMxMeasurementSpeedProcess process = (IMxMeasurementSpeedProcess) measurementData;
	            			Log.i(LOG_NAME, "Value: " + process.value);
            			}
										
						device.doNotifyMeasurementReading(measurementData);
					}
					if (commandObject.state == IMxProtocolCommand.State.CompleteSuccess)
					{
						doCommandOK();
					}
					else if (commandObject.state != IMxProtocolCommand.State.Running)
					{
						doCommandError(0);
					}
				}
			}));
			runNextProtocolCommand();
			return true;
		case ExitMaintenanceMode:
			// Same pattern as the network configuration write: success leaves the entry queued and
			// enters CommandModeReboot.
			protocolCommandList.add(new IMxProtocolCommand(IMxProtocolCommand.Type.ExitMaintenanceMode, configuration, new IMxProtocolCommandCompletion() {
				public void onCompletion(IMxProtocolCommand commandObject) {
					if (commandObject.state == IMxProtocolCommand.State.CompleteSuccess)
					{
						commState = CommState.CommandModeReboot;
						device.setCommandStatus(CommandEvent.Rebooting);
					}
					else if (commandObject.state != IMxProtocolCommand.State.Running)
					{
						doCommandError(0);
					}
				}
			}));
			runNextProtocolCommand();
			return true;
		case EnterMaintenanceMode:
			protocolCommandList.add(new IMxProtocolCommand(IMxProtocolCommand.Type.EnterMaintenanceMode, configuration, new IMxProtocolCommandCompletion() {
				public void onCompletion(IMxProtocolCommand commandObject) {
					if (commandObject.state == IMxProtocolCommand.State.CompleteSuccess)
					{
						commState = CommState.CommandModeReboot;
						device.setCommandStatus(CommandEvent.Rebooting);
					}
					else if (commandObject.state != IMxProtocolCommand.State.Running)
					{
						doCommandError(0);
					}
				}
			}));
			runNextProtocolCommand();
			return true;
		case SetMeasurementConfiguration:
			protocolCommandList.add(new IMxProtocolCommand(IMxProtocolCommand.Type.WriteMachineConfiguration,
					configuration, new IMxProtocolCommandCompletion() {
				public void onCompletion(IMxProtocolCommand commandObject) {
					if (commandObject.state == IMxProtocolCommand.State.CompleteSuccess)
					{
						commState = CommState.CommandModeReboot;
						device.setCommandStatus(CommandEvent.Rebooting);
					}
					else if (commandObject.state != IMxProtocolCommand.State.Running)
					{
						doCommandError(0);
					}
				}
			}));
			runNextProtocolCommand();
			return true;
		case TestTx:
			// Forces command mode without a handshake and sends a 20,000-byte buffer; with no
			// completion callback, the send callback in runNextProtocolCommand ends the chain.
			commState = CommState.CommandMode;
			protocolCommandList.add(new IMxProtocolCommand(IMxProtocolCommand.Type.TestTx,
					ByteBuffer.allocate(20000), null));
			runNextProtocolCommand();
			return true;
		case UpdateFirmware:
			// Only stores the image for the next greeting; nothing is queued.
			newFirmware = configuration;
			return true;
		default:
			break;
		}
		return false;
	}
	
	/**
 	 * Sync method used to prevent multiple protocol commands running
	 * at the same time.
	 * 
	 */
	private synchronized void runNextProtocolCommand()
	{
		boolean runCommand = true;
		// Only the head is examined, and a head that is not Waiting blocks the queue until its
		// response arrives.
		while (runCommand && protocolCommandList.size() > 0 && commState == CommState.CommandMode)
		{
			runCommand = false;
			IMxProtocolCommand protocolCommand = protocolCommandList.firstElement();
			if (protocolCommand.state == IMxProtocolCommand.State.Waiting)
			{
				// With no valid config id this read is marked complete with setComplete(true)
				// without being sent, and the head is checked again.
				if (configID == 0 && 
						protocolCommand.currentType == IMxProtocolCommand.Type.ReadMachineConfiguration)
				{
		        	Log.i(LOG_NAME, "IMx :" + device.getMacAddress() + " - Invalid config - Skipping protocol command: " + protocolCommand);
					protocolCommand.setComplete(true);
					runCommand = true;
					continue;
				}
				protocolCommand.state = IMxProtocolCommand.State.Running;
				if (protocolCommand.currentType == IMxProtocolCommand.Type.ReadMeasurementSpectraWaveform)
	        		Log.i(LOG_NAME, "IMx :" + device.getMacAddress() + " - Sending protocol command: " + protocolCommand + " order: " + orderNo);
				else
	        		Log.i(LOG_NAME, "IMx :" + device.getMacAddress() + " - Sending protocol command: " + protocolCommand);
				if (protocolCommand.currentType != IMxProtocolCommand.Type.TestTx)
				{
					dataHandler.dataToDevice(CommunicationChannel.Protocol, protocolCommand.toCommandData(device.getIdNumber(),orderNo));
					// An Ack expects no reply, so it is completed right after sending and the loop
					// moves on.
					if (protocolCommand.currentType == IMxProtocolCommand.Type.Ack)
					{
						protocolCommand.setComplete(true);
						runCommand = true;
						continue;
					}
				}
				else
				{
					// The test chain ends as successful once the send finishes, whatever event the
					// send reports.
					dataHandler.dataToDevice(CommunicationChannel.Protocol, protocolCommand.toCommandData(device.getIdNumber(),orderNo), new IMxProtocolCompletion() {
						public void onDataSendCompletion(CommandEvent event) {
							doCommandOK();
						}
					});					
				}
			}
		}
	}
	
	/**
	 * Response bytes go to the head command; with an empty queue any buffered bytes go to
	 * handleExtraData, and an empty buffer returns 0 to end the parse loop.
	 */
	private int handleCommandResponse()
	{
		if (protocolCommandList.size() > 0)
		{
			IMxProtocolCommand protocolCommand = protocolCommandList.firstElement();
			if (protocolCommand != null)
				return protocolCommand.handleResponse(inData);
			return IMxProtocolCommand.handleExtraData(inData);
		}
		if (inData.position() > 0)
		{
			return IMxProtocolCommand.handleExtraData(inData);
		}
		return 0;
	}

	private void finishProtocolCommand()
	{
		// Callbacks call this on success to pop their own entry so runNextProtocolCommand can
		// start the next one.
		protocolCommandList.remove(0);
	}
	
	/**
	 * Validates the after-command by comparing the configuration read back with the one requested;
	 * returns true when it has already reported the outcome.
	 */
	private boolean handleRebootCommand(Command command, ByteBuffer configuration)
	{
		if (command == Command.SetNetworkConfiguration)
		{
			// ByteBuffer.equals compares only the remaining bytes, so the positions of both
			// buffers affect the result.
			if (configuration.equals(device.getRawNetworkConfiguration()))
				doCommandOK();
			else
				doCommandError(CommandEvent.FailedInvalid, 0);
			return true;
		}
		else if (command == Command.SetMeasurementConfiguration)
		{
			if (configuration.equals(device.getRawMeasurementConfiguration()))
				doCommandOK();
			else
				doCommandError(CommandEvent.FailedInvalid, 0);
			return true;
		}
		else if (command == Command.EnterMaintenanceMode)
		{
			// A null configuration counts as a match, so maintenance entry succeeds without a
			// supplied configuration.
			if (configuration != null && !configuration.equals(device.getRawMeasurementConfiguration()))
				doCommandError(CommandEvent.FailedInvalid, 0);
			else
				doCommandOK();
			return true;
		}
		else if (command == Command.ExitMaintenanceMode)
		{
			doCommandOK();
			return true;
		}
		else if (command == Command.UpdateFirmware)
		{
			/* no need to validate new firmware */
			doCommandOK();
			return true;
		}
		return false;
	}
	
	private void doCommandError(int numberToRemove)
	{
		Log.i(LOG_NAME, "IMx :" + device.getMacAddress() + " - Command chain failed");
		CommandEvent event = CommandEvent.Failed;
		// A head that ended by timeout turns the report into FailedTimeout.
		if (protocolCommandList.size() > 0)
			if (protocolCommandList.get(0).state == IMxProtocolCommand.State.CompleteErrorTimeout)
				event = CommandEvent.FailedTimeout;
		doCommandError(event, numberToRemove);
	}
	
	private void doCommandError(CommandEvent event, int numberToRemove)
	{
		// Removes numberToRemove + 1 entries, stopping early if the queue empties; for example 5
		// removes up to six.
		numberToRemove++;
		while (protocolCommandList.size() > 0 && numberToRemove-- > 0)
		{
			protocolCommandList.remove(0);
		}
		device.setCommandComplete(event);
	}
	
	private void doCommandOK()
	{
		doCommandOK(0);
	}

	private void doCommandOK(int numberToRemove)
	{
		// Same counting as the error path: 0 removes only the head, 1 the head and the next entry.
		numberToRemove++;
		while (protocolCommandList.size() > 0 && numberToRemove-- > 0)
		{
			protocolCommandList.remove(0);
		}
		Log.i(LOG_NAME, "IMx :" + device.getMacAddress() + " - Command chain completed");
		device.setCommandComplete(CommandEvent.Complete);
	}
}
