/*
 * Carries one sensor's description as delivered by the sensor-list download: its name and type
 * plus accelerometer and temperature calibration numbers (bias ranges, sensitivity, offset, scales
 * and temperature limits). CacheManager receives a list of these from GlobalFilesAPI and stores it
 * through DataHolder.setSensorList. Every field is public and also has a getter and setter, so
 * both routes read and write the same value. The numeric fields are boxed Float, so a missing
 * value stays null rather than 0. The class implements Serializable, so instances can be written
 * with Java object serialization.
 */
package com.soltador.skf_imx_8.network.enlight;

import java.io.Serializable;

public class SensorResponse implements Serializable {

  /**
   * Sensor name
   */
  public String Name;

  /**
   * Sensor type
   */
  public String Type;

  /**
   * Sensor accelerometer bias minimum
   */
  public Float AccBiasMin;

  /**
   * Sensor accelerometer bias maximum
   */
  public Float AccBiasMax;

  /**
   * Sensor accelerometer sensitivity
   */
  public Float AccSensitivity;

  /**
   * Sensor accelerometer scale
   */
  public Float AccScale;

  /**
   * Sensor temperature bias minimum
   */
  public Float TempBiasMin;

  /**
   * Sensor temperature bias maximum
   */
  public Float TempBiasMax;

  /**
   * Sensor temperature offset
   */
  public Float TempOffset;

  /**
   * Sensor temperature scale
   */
  public Float TempScale;

  /**
   * Sensor temperature minimum
   */
  public Float TempMin;

  /**
   * Sensor temperature maximum
   */
  public Float TempMax;

  /**
   * Accessors pass values straight through with no checks or conversion, including null.
   */
  public Float getAccBiasMax() {
    return AccBiasMax;
  }
  public void setAccBiasMax(Float AccBiasMax) {
    this.AccBiasMax = AccBiasMax;
  }
  public Float getAccBiasMin() {
    return AccBiasMin;
  }
  public void setAccBiasMin(Float AccBiasMin) {
    this.AccBiasMin = AccBiasMin;
  }
  public Float getAccScale() {
    return AccScale;
  }
  public void setAccScale(Float AccScale) {
    this.AccScale = AccScale;
  }
  public Float getAccSensitivity() {
    return AccSensitivity;
  }
  public void setAccSensitivity(Float AccSensitivity) {
    this.AccSensitivity = AccSensitivity;
  }
  public String getName() {
    return Name;
  }
  public void setName(String Name) {
    this.Name = Name;
  }
  public Float getTempBiasMax() {
    return TempBiasMax;
  }
  public void setTempBiasMax(Float TempBiasMax) {
    this.TempBiasMax = TempBiasMax;
  }
  public Float getTempBiasMin() {
    return TempBiasMin;
  }
  public void setTempBiasMin(Float TempBiasMin) {
    this.TempBiasMin = TempBiasMin;
  }
  public Float getTempMax() {
    return TempMax;
  }
  public void setTempMax(Float TempMax) {
    this.TempMax = TempMax;
  }
  public Float getTempMin() {
    return TempMin;
  }
  public void setTempMin(Float TempMin) {
    this.TempMin = TempMin;
  }
  public Float getTempOffset() {
    return TempOffset;
  }
  public void setTempOffset(Float TempOffset) {
    this.TempOffset = TempOffset;
  }
  public Float getTempScale() {
    return TempScale;
  }
  public void setTempScale(Float TempScale) {
    this.TempScale = TempScale;
  }
  public String getType() {
    return Type;
  }
  public void setType(String Type) {
    this.Type = Type;
  }

}
