/*
 * Holds one firmware build's identifier, leading numeric version, stage, stage version, release
 * notes and file name. It is built either from a server response with data or from the quoted text
 * of a device firmware-version reply. Both paths keep the full identifier and derive the version
 * from its leading digits and dots; the release check and the display name then work on the stored
 * identifier.
 */
package com.soltador.skf_imx_8.dataModels;

import android.content.Context;
import android.util.Log;

import com.soltador.skf_imx_8.R;
import com.soltador.skf_imx_8.network.enlight.FirmwareResponseWithData;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Firmware implements Serializable {

    String filename = "";
    String version;

    String stage = "";
    int stageVersion;

    String releaseNotes = "";

    String identifier = "";

    private final static Pattern namePattern = Pattern.compile("(fw/ver=\")?(\\d+(?:\\.\\d+)?)(.*)");

    /**
     * Returns the leading run of digits and dots, or an empty string when the text does not start
     * with a digit; for "2.4.1_rc" the first group takes "2.4.1" and "_rc" falls to the second.
     */
    static String versionFromIdentifier(String str) {
        Pattern p = Pattern.compile("((?:\\d+\\.?)+)(.*)");
        Matcher m = p.matcher(str);
        String ver = "";
        if (m.matches()) {
            ver = m.group(1);
        }
        return ver;
    }

    public Firmware() {
    }

    public Firmware(FirmwareResponseWithData m) {

        this.filename = m.getRawFirmwareResponse().getFilename();
        this.version = versionFromIdentifier(m.getIdentifier());
        this.stage = m.getRawFirmwareResponse().getStage();

        // An empty stage version means 0; any other text must parse as an int or the constructor
        // throws NumberFormatException.
        if (m.getRawFirmwareResponse().getStageVersion().isEmpty()) {
            this.stageVersion = 0;
        } else {
            this.stageVersion = Integer.parseInt(m.getRawFirmwareResponse().getStageVersion());
        }

        this.releaseNotes = m.getRawFirmwareResponse().getReleaseNotesContent();

        this.identifier = m.getIdentifier();
    }

    public static Firmware fromFwVerCommandString(String str) {

        Firmware fw = new Firmware();

        try {
            str = str.trim();
            Log.d("Firmware", "matching: " + str);
            // Takes the text between the first and last double quote, so fw/ver="2.4.1_rc" gives
            // "2.4.1_rc"; with no quote the end index is -1, substring throws and the catch
            // returns null, as it also does for null input.
            String identifier = str.substring(str.indexOf("\"") + 1, str.lastIndexOf("\""));
            fw.setFilename("");
            fw.identifier = identifier;
            fw.setVersion(versionFromIdentifier(identifier));

        } catch (Exception e) {
            e.printStackTrace();
            fw = null;
        }

        return fw;
    }

    public boolean isRelease() {
        return isRelease(this.identifier);
    }

    private static boolean isRelease(final String str) {

        // The outer group is non-capturing, so group 1 is whatever follows the digits and dots:
        // "2.4.1" gives true, "2.4.1_rc" false, and an empty identifier matches nothing and gives
        // false.
        Pattern p = Pattern.compile("(?:(?:\\d+\\.?)+)(.*)");
        Matcher m = p.matcher(str);
        return m.matches() && m.group(1).isEmpty();
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(final String filename) {
        this.filename = filename;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(final String version) {
        this.version = version;
    }

    public String getDisplayName(final Context context) {
        // Release here only means no underscore in the identifier, a looser test than isRelease;
        // only then are the localized firmware word and a space put in front.
        boolean _isRelease = !identifier.contains("_");
        String name = "";
        if (_isRelease) {
            name = context.getString(R.string.firmware) + " ";
        }
        name += identifier;
        return name;
    }

    public String getStage() {
        return stage;
    }

    public void setStage(String stage) {
        this.stage = stage;
    }

    public int getStageVersion() {
        return stageVersion;
    }

    public void setStageVersion(int stageVersion) {
        this.stageVersion = stageVersion;
    }

    public String getReleaseNotes() {
        return releaseNotes;
    }

    public void setReleaseNotes(String releaseNotes) {
        this.releaseNotes = releaseNotes;
    }

}
