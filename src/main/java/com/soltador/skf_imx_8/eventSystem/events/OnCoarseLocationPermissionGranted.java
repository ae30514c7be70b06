/*
 * Event with no payload; its type alone signals that coarse location permission was granted.
 */
package com.soltador.skf_imx_8.eventSystem.events;

public class OnCoarseLocationPermissionGranted {
}
