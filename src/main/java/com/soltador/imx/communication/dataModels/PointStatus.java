/*
 * Decodes a packed status word into one boolean per known flag and renders the set flags as text.
 * The constructor tests each flag's mask against the word, so bits that no mask covers are
 * ignored. toString lists the set flags in field order.
 */
package com.soltador.imx.communication.dataModels;

/**
 * @class PointStatus
 * @brief A Point Status structure
 *
 *
 */
public class PointStatus {

	/**
	 * Every mask is positive and below the sign bit, so the constructor's > 0 test is true exactly
	 * when that bit is set.
	 */
	private static final int POINT_STATUS_LOCK       =          1;
	private static final int POINT_STATUS_LW         =        0x40;
	private static final int POINT_STATUS_LA         =        0x200;
	private static final int POINT_STATUS_HW         =        0x80;
	private static final int POINT_STATUS_HA         =        0x100;
	private static final int POINT_STATUS_OOR        =        0x400;
	private static final int POINT_STATUS_CABLE      =        0x800;
	private static final int POINT_STATUS_CW         =        0x4000;
	private static final int POINT_STATUS_CA         =        0x2000;
	private static final int POINT_STATUS_CAPTURE    =        0x40000;
	private static final int POINT_STATUS_TA         =        0x80000;
	private static final int POINT_STATUS_CUSTOM     =        0x100000;
	private static final int POINT_STATUS_JA         =        0x200000;
	private static final int POINT_STATUS_RA         =        0x800000;
	private static final int POINT_STATUS_AA         =        0x2000000;
	private static final int POINT_STATUS_UNDEFINED  =        0x8000000;
	private static final int POINT_STATUS_UNSTABLE   =        0x10000000;
	private static final int POINT_STATUS_TRANSIENT  =        0x20000000;

	public boolean lock;
	public boolean lowWarning ;
	public boolean lowAlarm;
	public boolean highWarning;
	public boolean highAlarm;
	public boolean oor;
	public boolean cable;
	public boolean circleWarning;
	public boolean circleAlarm;
	public boolean capture;
	public boolean trendAlarm;
	public boolean custom;
	public boolean jumpAlarm;
	public boolean relationAlarm;
	public boolean airGapAlarm;
	public boolean undefined;
	public boolean unstable;
	public boolean transient_;

	public PointStatus(int status) {
		// For example, a status of 0xC00 sets oor and cable and leaves every other flag false.
		lock = (status & POINT_STATUS_LOCK) > 0;
		lowWarning = (status & POINT_STATUS_LW) > 0;
		lowAlarm = (status & POINT_STATUS_LA) > 0;
		highWarning = (status & POINT_STATUS_HW) > 0;
		highAlarm = (status & POINT_STATUS_HA) > 0;
		oor = (status & POINT_STATUS_OOR) > 0;
		cable = (status & POINT_STATUS_CABLE) > 0;
		circleWarning = (status & POINT_STATUS_CW) > 0;
		circleAlarm = (status & POINT_STATUS_CA) > 0;
		capture = (status & POINT_STATUS_CAPTURE) > 0;
		trendAlarm = (status & POINT_STATUS_TA) > 0;
		custom = (status & POINT_STATUS_CUSTOM) > 0;
		jumpAlarm = (status & POINT_STATUS_JA) > 0;
		relationAlarm = (status & POINT_STATUS_RA) > 0;
		airGapAlarm =  (status & POINT_STATUS_AA) > 0;
		// undefined is decoded like the other flags, but toString labels it as having no status.
		undefined = (status & POINT_STATUS_UNDEFINED) > 0;
		unstable = (status & POINT_STATUS_UNSTABLE) > 0;
		transient_ = (status & POINT_STATUS_TRANSIENT) > 0;
	}
	
	/**
	 * Builds a bracketed list with a trailing space after each entry; for example, 0x101 gives
	 * "PointStatus: [lock] [highAlarm] ".
	 */
	public String toString() {
		String resp = "";
		if (this.lock) {
			resp += "[lock] ";
		}
		if (this.lowWarning) {
			resp += "[lowWarning] ";
		}
		if (this.lowAlarm) {
			resp += "[lowAlarm] ";
		}
		if (this.highWarning) {
			resp += "[highWarning] ";
		}
		if (this.highAlarm) {
			resp += "[highAlarm] ";
		}
		if (this.oor) {
			resp += "[oor] ";
		}
		if (this.cable) {
			resp += "[cable] ";
		}
		if (this.circleWarning) {
			resp += "[circleWarning] ";
		}
		if (this.circleAlarm) {
			resp += "[circleAlarm] ";
		}
		if (this.capture) {
			resp += "[capture] ";
		}
		if (this.trendAlarm) {
			resp += "[trendAlarm] ";
		}
		if (this.custom) {
			resp += "[custom] ";
		}
		if (this.jumpAlarm) {
			resp += "[jumpAlarm] ";
		}
		if (this.relationAlarm) {
			resp += "[relationAlarm] ";
		}
		if (this.airGapAlarm) {
			resp += "[airGapAlarm] ";
		}
		if (this.undefined) {
			resp += "[undefined - no status] ";
		}
		if (this.unstable) {
			resp += "[unstable] ";
		}
		if (this.transient_) {
			resp += "[transient] ";
		}
		// When no flag is set the list becomes a single dash, giving "PointStatus: -".
		if (resp.equals("")) {
			resp += "-";
		}
		return "PointStatus: " + resp;
	}
}
