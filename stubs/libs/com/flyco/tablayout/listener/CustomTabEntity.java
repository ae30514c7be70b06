// Stand-in for the FlycoTabLayout library, written from the app's calls.
package com.flyco.tablayout.listener;

/** A tab's title and its icons (0 for none). */
public interface CustomTabEntity {

    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
