/*
 * Checks once a minute whether the stored session has expired and, if it has, posts
 * OnSessionExpired on the app bus. logoutIfSessionExpired runs the same check once on demand.
 */
package com.soltador.skf_imx_8.utils;

import android.util.Log;

import com.soltador.skf_imx_8.dataholder.DataHolder;
import com.soltador.skf_imx_8.eventSystem.OttoBus;
import com.soltador.skf_imx_8.eventSystem.events.OnSessionExpired;
import com.soltador.skf_imx_8.network.enlight.EnlightSession;

public class SessionTimer
{
    private static int frequency = 1000 * 60;
    /**
     * Static, so it is shared by every instance. While one loop runs, further startTimer calls
     * return at once.
     */
    private static boolean active;

    DataHolder dataHolder;
    OttoBus bus;

    void register()
    {
        bus.register(this);
    }

    public void startTimer()
    {
        if (active)
        {
            return;
        }

        active = true;

        try
        {
            // Blocks the calling thread. After stopTimer, the loop ends only when the current
            // one-minute sleep finishes. An expired session is reported again on every pass until
            // it is replaced.
            while (active)
            {
                Thread.sleep(frequency);

                if (isCurrentSessionExpired())
                {
                    sendLogoutEvent();
                }
            }
        }
        catch (InterruptedException e)
        {
            // An interrupt ends the loop but leaves active set to true.
            Log.d(getClass().getName(), "The session timer was interrupted");
        }
    }

    public void stopTimer()
    {
        active = false;
    }

    void sendLogoutEvent()
    {
        Log.d(getClass().getName(), "Logging out");
        bus.post(new OnSessionExpired());
    }

    private boolean isCurrentSessionExpired()
    {
        Log.d(getClass().getName(), "Checking if the session has expired");

        EnlightSession session = dataHolder.getLastEnlightSession();
        if (session != null) //Just to be sure in case you dont have an active session yet
        {
            // An expiry strictly earlier than now counts as expired. With no session stored, the
            // result is false.
            return session.getExpiryDate().getTime() < System.currentTimeMillis();
        }
        return false;
    }

    public void logoutIfSessionExpired()
    {
        if (isCurrentSessionExpired())
        {
            sendLogoutEvent();
        }
    }
}
