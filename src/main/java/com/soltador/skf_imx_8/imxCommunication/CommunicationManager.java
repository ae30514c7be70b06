/*
 * Holds the device-communication entry points and, for now, produces simulated readings that are
 * published on the event bus. Device list and device changes go out as OnDeviceListUpdated and
 * OnDeviceUpdated events. Each measurement point or SAT channel reading goes through
 * postFakeReadingsEvent, which the CommunicationManager_ subclass reroutes onto the UI thread. The
 * bus field must be set before afterInject runs, because afterInject starts a scan and registers
 * this object on the bus.
 */
package com.soltador.skf_imx_8.imxCommunication;

import com.soltador.skf_imx_8.dataModels.Channel;
import com.soltador.skf_imx_8.dataModels.Device;
import com.soltador.skf_imx_8.dataModels.MeasurementPoint;
import com.soltador.skf_imx_8.dataModels.SATChannelValues;
import com.soltador.skf_imx_8.dataModels.Threshold;
import com.soltador.skf_imx_8.dataModels.TrendComponent;
import com.soltador.skf_imx_8.dataholder.DataHolder;
import com.soltador.skf_imx_8.eventSystem.OttoBus;
import com.soltador.skf_imx_8.eventSystem.events.OnDeviceListUpdated;
import com.soltador.skf_imx_8.eventSystem.events.OnDeviceUpdated;
import com.soltador.skf_imx_8.eventSystem.events.OnMeasurementPointDataUpdate;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CommunicationManager {

   OttoBus bus;

   DataHolder dataHolder;

   /**
    * Static, so the flag is shared by every instance rather than held per manager.
    */
   private static boolean scanning = false;

   private ArrayList<Device> devicesInRange;

   /**
    * Runs once the bus and data holder have been assigned. In CommunicationManager_ the scan call
    * only queues background work, so registration on the bus follows right away.
    */
   void afterInject() {
      scan();
      bus.register(this);
   }

   public void startScan() {
      scan();
   }

   public void stopScan() {
      scanning = false;
   }

   public ArrayList<Device> getDevicesInRange() {
      return devicesInRange;
   }

   void notifyDeviceListUpdated(List<Device> devices) {
      bus.post(new OnDeviceListUpdated(devices));
   }

   void notifyDeviceChanged(Device device) {
      bus.post(new OnDeviceUpdated(device));
   }

   public void sendCommand(){}

   void scan() {}

   public void getSetting(String pointTitle, SettingType type) {}

   public enum SettingType {
      NETWORK_CONFIG,
      MACHINE_CONFIG,
      FIRMWARE
   }

   void fakeDataReadings(Channel channel) {
      for (MeasurementPoint point : channel.getMeasurementPoints()) {
         // top and bottom start at 0, so the range always spans zero. Overall thresholds 2, 5 and
         // 8 give bottom 0 and top 8. A point with no usable thresholds gives range 0, a value of
         // exactly 0 and status Clear.
         double top = 0;
         double bottom = 0;
         for (Threshold threshold : point.thresholdsForType(TrendComponent.TrendComponentType.Overall)) {
            if (threshold.getValue() != null && threshold.getValue().getValue() != null) {
               if (threshold.getValue().getValue() < bottom) {
                  bottom = threshold.getValue().getValue();
               } else if (threshold.getValue().getValue() > top) {
                  top = threshold.getValue().getValue();
               }
            }
         }

         // random value spread over the threshold range plus a 25% margin on each side
         double range = Math.abs(top - bottom);
         double margin = range * 0.25;
         // Uniform in [bottom - margin, top + margin). With bottom -10 and top 10, the range is
         // 20, the margin 5, and the value falls between -15 and 15.
         double value =  (new Random().nextDouble() * (margin+range+margin)) + (bottom-margin);

         // Danger breaches give Alarm and stop the loop. Alert breaches give Warning but keep
         // looking, so a later danger threshold can still raise the status to Alarm.
         OnMeasurementPointDataUpdate.Status status = OnMeasurementPointDataUpdate.Status.Clear;
         for (Threshold threshold : point.thresholdsForType(TrendComponent.TrendComponentType.Overall)) {
            if (threshold.getValue() != null && threshold.getValue().getValue() != null) {
               if (threshold.getType() == Threshold.ThresholdType.LowDanger && value < threshold.getValue().getValue()) {
                  status = OnMeasurementPointDataUpdate.Status.Alarm;
                  break;
               } else if (threshold.getType() == Threshold.ThresholdType.HighDanger && value > threshold.getValue().getValue()) {
                  status = OnMeasurementPointDataUpdate.Status.Alarm;
                  break;
               } else if (threshold.getType() == Threshold.ThresholdType.LowAlert && value < threshold.getValue().getValue()) {
                  status = OnMeasurementPointDataUpdate.Status.Warning;
               } else if (threshold.getType() == Threshold.ThresholdType.HighAlert && value > threshold.getValue().getValue()) {
                  status = OnMeasurementPointDataUpdate.Status.Warning;
               }
            }
         }

         // One event per point, keyed by its dbid, with the value narrowed to float.
         postFakeReadingsEvent(new OnMeasurementPointDataUpdate(point.getDbid(), (float) value, status));
      }
   }

   /**
    * Builds one simulated SATChannelValues for the channel. Every field comes from the same random
    * number, so the values rise and fall together.
    */
   void fakeSATReadings(Channel channel) {
      SATChannelValues values = new SATChannelValues(channel.getType(), channel.getNumber());
      double rand = Math.random();

      if(channel.getType() == Channel.ChannelType.Digital) {
         // rand is in [0, 1), so the truncated pulse count is 0 to 9.
         values.setPulsesPerMinute((int)(rand * 10));
      } else {
         // DC falls in [0, 25), AC in [0, 1) and frequency in [25, 75).
         values.setDc(25.0F * (float) rand);
         values.setAc((float) rand);
         values.setFrequency(25 + (rand * 50));
      }

      postFakeReadingsEvent(values);
   }

   void postFakeReadingsEvent(SATChannelValues values) {
      bus.post(values);
   }

   void postFakeReadingsEvent(OnMeasurementPointDataUpdate update) {
      bus.post(update);
   }

}
