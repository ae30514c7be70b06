/*
 * Bus event carrying the name of a permission the communication layer needs, read back through
 * getPermission.
 */
package com.soltador.imx.communication.eventSystem.events;

/**
 * Event triggered when a permission is needed
 */
public class OnCommunicationPermissionNeeded extends Events
{
    private String permission;

    public OnCommunicationPermissionNeeded(String permission) {
        this.permission = permission;
    }

    public String getPermission() {
        return permission;
    }
}
