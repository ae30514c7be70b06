/*
 * Shows the parameters of the sensor passed in as an extra as an editable list and returns the
 * edited sensor. afterViewsInjected titles the toolbar and fills the adapter with the sensor's
 * parameters. onDone checks the rows, writes accepted values back into that same sensor and sends
 * it back as the result.
 */
package com.soltador.skf_imx_8;

import android.content.Intent;
import android.os.Parcelable;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soltador.skf_imx_8.adapters.EditableSensorParameterAdapter;
import com.soltador.skf_imx_8.adapters.EditableSensorParameterView;
import com.soltador.skf_imx_8.dataModels.Sensor;
import com.soltador.skf_imx_8.utils.Validation;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_edit_sensor_values)
@OptionsMenu(R.menu.done_cancel_menu)
public class EditSensorValuesActivity extends BaseActivity {
    @ViewById Toolbar toolbar;
    @ViewById TextView title;
    @ViewById RecyclerView parameterList;

    @Bean
    EditableSensorParameterAdapter adapter;

    @Extra
    Sensor sensor;

    @AfterViews
    void afterViewsInjected(){
        // The toolbar gets the edit string plus the sensor type in lower case, while the heading
        // below shows the type as is.
        toolbar.setTitle(getString(R.string.edit) + " " + sensor.getLocalizedType(this).toLowerCase());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        title.setText(sensor.getLocalizedType(this));

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        parameterList.setLayoutManager(layoutManager);
        parameterList.setAdapter(adapter);

        adapter.setItems(sensor.getSensorParameters());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @OptionsItem(R.id.done)
    void onDone() {
        // Starts valid and is replaced by a failing row's result, so it stays valid only if no
        // checked row failed.
        Validation valid = new Validation();

        // every row is checked; valid rows are stored, the last invalid one is reported
        for (int p = 0; p < adapter.getItemCount(); p++) {
            // Row p maps to parameter p of the sensor, which is how its value is written back
            // below.
            EditableSensorParameterView view = (EditableSensorParameterView) parameterList.getLayoutManager().findViewByPosition(p);
            if (view == null) {
                // Rows without a laid-out view keep the sensor's current value.
                continue;
            }
            Validation rowValidation = view.validate();

            if (rowValidation.isValid()) {
                // Values are converted using the preferred measurement system; valid rows are
                // stored even when another row fails, so the sensor can be partly updated when the
                // error is shown.
                sensor.getSensorParameters().get(p).setValue(view.getEditTextValue(), dataHolder.getPreferredMeasurementSystem());
            }
            else {
                valid = rowValidation;
            }
        }

        if (valid.isValid()) {
            Intent data = new Intent();
            // The sensor goes back as a Parcelable under "sensor_tag", the key the caller must
            // read it with.
            data.putExtra("sensor_tag", (Parcelable) sensor);
            setResult(SENSOR_VALUES_REQUEST_CODE, data);
            onBackPressed();
        }
        else {
            showSnackbar(valid.getErrorMessage(), SnackbarStatus.critical);
        }
    }
}
