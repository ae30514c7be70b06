/*
 * Card that lets the user choose between a manual measurement configuration and one taken from a
 * machine template. Two radio buttons switch modes: template mode shows only the template row,
 * while manual mode shows the measurement and Modbus rows and resets the template title. Taps on
 * the three SingleChoiceCard rows become callbacks on a single action listener. populateData
 * restores radio state, row visibility, template title and Modbus title from a saved
 * MeasurementConfiguration. The child views are bound from outside this class, so every method
 * assumes they are already set.
 */
package com.soltador.skf_imx_8.customViews.viewgroups;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.soltador.skf_imx_8.R;
import com.soltador.skf_imx_8.dataModels.MeasurementConfiguration;
import com.soltador.skf_imx_8.dataModels.ModbusConfig;

public class MeasurementConfigurationType extends LinearLayout {

	private ConfigurationType configurationType = ConfigurationType.Manual;
	private MeasurementConfigurationActionListener actionListener;

	public MeasurementConfigurationType(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	RadioButton manual;
	RadioButton template;

	SingleChoiceCard selectMachineTemplate;
	SingleChoiceCard measurementConfiguration;
	SingleChoiceCard modBusConfiguration;

	/**
	 * Must run after the three cards are bound, since it dereferences each one; it sets their
	 * default titles and hooks the row click listeners. The Modbus row starts with the slave title
	 * until setModbusTitle changes it.
	 */
	void initialize() {
		selectMachineTemplate.initialize("", getContext().getString(R.string.select_a_machine_template), "", "selectMachineTemplateCell");
		selectMachineTemplate.setOnRowClickedListener(machineTemplateRowListener);
		measurementConfiguration.initialize("", getContext().getString(R.string.measurement_configuration), "", "channelsAndRelayCell");
		measurementConfiguration.setOnRowClickedListener(measurementConfigurationRowListener);
		modBusConfiguration.initialize("", getContext().getString(R.string.modbus_slave));
		modBusConfiguration.setOnRowClickedListener(modbusCommunicationRowListener);
	}

	/**
	 * A null configuration leaves the card unchanged. Row visibility follows whether a template
	 * name is present, not the isFromTemplate flag that drives the radio buttons.
	 */
	public void populateData(MeasurementConfiguration measurementConfiguration) {
		if (measurementConfiguration == null) return;

		manual.setChecked(!measurementConfiguration.isFromTemplate());
		template.setChecked(measurementConfiguration.isFromTemplate());

		// An empty name counts as no template, the same as null.
		if (measurementConfiguration.getTemplateName() != null &&
                !measurementConfiguration.getTemplateName().isEmpty()) {
			selectMachineTemplate.setVisibility(VISIBLE);
			this.measurementConfiguration.setVisibility(GONE);
			modBusConfiguration.setVisibility(GONE);

			setTemplate(measurementConfiguration.getTemplateName());
		} else {
			selectMachineTemplate.setVisibility(GONE);
			this.measurementConfiguration.setVisibility(VISIBLE);
			modBusConfiguration.setVisibility(VISIBLE);
		}

		setModbusTitle(measurementConfiguration.getModbusConfig());
	}

	public enum ConfigurationType {
		Manual,
		Template
	}

	public void setMeasurementConfigurationActionListener(MeasurementConfigurationActionListener measurementConfigurationActionListener) {
		actionListener = measurementConfigurationActionListener;
	}

	/**
	 * Shows the name as the template row's title and makes the measurement and Modbus rows
	 * visible, whatever they were before.
	 */
	public void setTemplateName(String templateName) {
		selectMachineTemplate.initialize("", templateName);
		measurementConfiguration.setVisibility(VISIBLE);
		modBusConfiguration.setVisibility(VISIBLE);
	}

	public void setTemplate(String templateName) {
		configurationType = ConfigurationType.Template;
		setTemplateName(templateName);
	}

	/**
	 * Switches back to manual and restores the prompt text as the template row's title.
	 */
	public void removeTemplate() {
		configurationType = ConfigurationType.Manual;
		setTemplateName(getContext().getString(R.string.select_a_machine_template));
	}

	/**
	 * A missing config or missing state is shown as slave; only a non-null state other than Slave
	 * gives the master title.
	 */
	public void setModbusTitle(ModbusConfig modbusConfig) {
		if (modbusConfig == null || modbusConfig.getState() == null || modbusConfig.getState() == ModbusConfig.ModbusState.Slave) {
			modBusConfiguration.initialize("", getContext().getString(R.string.modbus_slave));
		} else {
			modBusConfiguration.initialize("", getContext().getString(R.string.modbus_master));
		}
	}

	/**
	 * Each of the three row listeners does nothing while no action listener has been set.
	 */
	private SingleChoiceCard.OnRowClickedListener machineTemplateRowListener = new SingleChoiceCard.OnRowClickedListener() {

		@Override
		public void onRowClicked(SingleChoiceCard singleChoiceCard) {
			if (actionListener != null) {
				actionListener.onMachineTemplateRequested();
			}
		}
	};

	private SingleChoiceCard.OnRowClickedListener measurementConfigurationRowListener = new SingleChoiceCard.OnRowClickedListener() {

		@Override
		public void onRowClicked(SingleChoiceCard singleChoiceCard) {
			if (actionListener != null) {
				actionListener.onMeasurementConfigurationRequested();
			}
		}
	};

	private SingleChoiceCard.OnRowClickedListener modbusCommunicationRowListener = new SingleChoiceCard.OnRowClickedListener() {

		@Override
		public void onRowClicked(SingleChoiceCard singleChoiceCard) {
			if (actionListener != null) {
				actionListener.onModbusCommunicationRequested();
			}
		}
	};

	/**
	 * Derived from the template row's visibility, not from the radio buttons: it becomes true
	 * after template() and false after manual().
	 */
	public boolean isTemplateChosen() {
		return selectMachineTemplate.getVisibility() == VISIBLE;
	}

	/**
	 * Reached from the manual radio button; the listener is told only after the rows and template
	 * title are reset, so it sees the manual layout.
	 */
	void manual () {
        this.selectMachineTemplate.setVisibility(View.GONE);
        this.measurementConfiguration.setVisibility(View.VISIBLE);
        this.modBusConfiguration.setVisibility(View.VISIBLE);
        removeTemplate();

        if (this.actionListener != null) {
            this.actionListener.onTemplateTabSelected(false);
        }
    }

    /**
     * Unlike manual(), this keeps the current template title, so a template name chosen earlier
     * stays on the row.
     */
    void template () {
        this.selectMachineTemplate.setVisibility(View.VISIBLE);
        this.measurementConfiguration.setVisibility(View.GONE);
        this.modBusConfiguration.setVisibility(View.GONE);

        if (this.actionListener != null) {
            this.actionListener.onTemplateTabSelected(true);
        }
    }

    /**
     * Each row tap maps to one method, and onTemplateTabSelected reports the mode picked with the
     * radio buttons.
     */
    public interface MeasurementConfigurationActionListener {
		void onMachineTemplateRequested();
		void onMeasurementConfigurationRequested();
		void onModbusCommunicationRequested();
        void onTemplateTabSelected(boolean isTemplate);
	}
}
