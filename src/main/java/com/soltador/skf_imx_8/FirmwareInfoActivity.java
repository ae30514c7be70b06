/*
 * Shows the release notes of the firmware whose identifier this screen was given, as a bulleted
 * list under a heading, read from the data holder's firmware list.
 */
package com.soltador.skf_imx_8;

import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.soltador.skf_imx_8.dataModels.Firmware;

import java.util.List;

public class FirmwareInfoActivity extends BaseActivity {

    TextView firmwareInfoTextView;

    Toolbar toolbar;

    String identifier;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    void afterViewsInjected() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        List<Firmware> firmwares = dataHolder.getFirmwareList();
        firmwareInfoTextView.setContentDescription("firmwareInfoTextView");
        firmwareInfoTextView.setText(getString(R.string.firmware) + " " + identifier + "\n\n");
        for (int i = 0; i < firmwares.size(); i++) {
            if (firmwares.get(i).getIdentifier().equals(identifier)) {
                // Each entry with a matching identifier appends its notes: the text is split at
                // line breaks and blank pieces are skipped, so notes of A, an empty line and B add
                // just two bullet lines.
                String[] changes = firmwares.get(i).getReleaseNotes().split("\\n");
                for (String change : changes) {
                    if (!(change.length() <= 0))
                        firmwareInfoTextView.setText(firmwareInfoTextView.getText() + "\u2022" + change.toString() + "\n");
                }
            }

        }

    }
}
