/*
 * Describes a sensor attached to a channel: its type, display name and a list of type-specific
 * parameters. It also converts the type to a channel kind, localized labels and text codes.
 * Instances come from direct construction, from a network SensorResponse, or from a parcel; the
 * response path parses the type text and fills the parameter list from the response's values. The
 * text codes and getTypeFromText are not exact inverses, so a type written out as text may read
 * back as a different type.
 */
package com.soltador.skf_imx_8.dataModels;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.soltador.skf_imx_8.R;
import com.soltador.skf_imx_8.network.enlight.SensorResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Sensor implements Parcelable, Serializable
{
	/**
	 * Left null by the no-argument and SensorResponse constructors.
	 */
	private String channelName;
	private String name = "";
	private SensorType type;
	private List<SensorParameter> sensorParameters;

	public Sensor()
    {
        sensorParameters = new ArrayList<>();
    }

	/**
	 * Stores the given list reference, so later changes by the caller show through
	 * getSensorParameters.
	 */
	public Sensor(String channelName, String name, List<SensorParameter> sensorParameters, SensorType type)
	{
		this.channelName = channelName;
		this.name = name;
		this.sensorParameters = sensorParameters;
		this.type = type;
	}

    /**
     * Accelerometer and CustomAccelerometer get four acceleration parameters. Other and
     * CustomTemperature get six temperature parameters, each built with the isCustom flag.
     * Velometer, Displacement and AcousticEmission get an empty list. channelName is not set here.
     */
    public Sensor(SensorResponse sensorResponse)
    {
        name = sensorResponse.getName();

        // Only the lowercased text before the first "+" is used: "ACC+TEMP" gives "acc" and so
        // Accelerometer. split takes a regex, so the plus must be escaped. Text without "+" yields
        // one element holding all of it, and an empty type yields one empty string, which maps to
        // Other.
        String[] types = sensorResponse.getType().toLowerCase().split("\\+");
        String typeString = types[0];

        type = getTypeFromText(typeString);
        sensorParameters = new ArrayList<>();
        boolean isCustom = (type == SensorType.CustomAccelerometer || type == SensorType.CustomTemperature);

        if (type == SensorType.CustomAccelerometer || type == SensorType.Accelerometer)
        {
            sensorParameters.add(new SensorParameter(SensorParameter.Preset.AccSensitivity, sensorResponse.getAccSensitivity().floatValue(), isCustom, true));
            sensorParameters.add(new SensorParameter(SensorParameter.Preset.AccBiasMin, sensorResponse.getAccBiasMin().floatValue(), isCustom, true));
            sensorParameters.add(new SensorParameter(SensorParameter.Preset.AccBiasMax, sensorResponse.getAccBiasMax().floatValue(), isCustom, true));
            sensorParameters.add(new SensorParameter(SensorParameter.Preset.AccScale, sensorResponse.getAccScale().floatValue(), isCustom, false));
        }
        else if (type == SensorType.Other || type == SensorType.CustomTemperature)
        {
            sensorParameters.add(new SensorParameter(SensorParameter.Preset.TempBiasMin, sensorResponse.getTempBiasMin().floatValue(), isCustom, true));
            sensorParameters.add(new SensorParameter(SensorParameter.Preset.TempBiasMax, sensorResponse.getTempBiasMax().floatValue(), isCustom, true));
            sensorParameters.add(new SensorParameter(SensorParameter.Preset.TempOffset, sensorResponse.getTempOffset().floatValue(), isCustom, true));
            sensorParameters.add(new SensorParameter(SensorParameter.Preset.TempMin, sensorResponse.getTempMin().floatValue(), isCustom, false));
            sensorParameters.add(new SensorParameter(SensorParameter.Preset.TempMax, sensorResponse.getTempMax().floatValue(), isCustom, false));
            sensorParameters.add(new SensorParameter(SensorParameter.Preset.TempScale, sensorResponse.getTempScale().floatValue(), isCustom, true));
        }
    }

    public boolean isSKFSensor()
    {
        // True only for a non-null name that starts with this prefix.
        return name != null && name.startsWith("CMSS");
    }

	/**
	 * Digital, Speed, TimeDifference and Torsion map to Digital, and every other type maps to
	 * Analog. type must be set: switching on a null enum throws NullPointerException. That can
	 * happen after the no-argument constructor or after unparcelling a sensor written without a
	 * type.
	 */
	public Channel.ChannelType getChannelType()
	{
		Channel.ChannelType channelType = null;
		switch (type)
		{
			case Accelerometer:
				channelType = Channel.ChannelType.Analog;
				break;
			case Velometer:
				channelType = Channel.ChannelType.Analog;
				break;
			case Displacement:
				channelType = Channel.ChannelType.Analog;
				break;
			case AcousticEmission:
				channelType = Channel.ChannelType.Analog;
				break;
			case Other:
				channelType = Channel.ChannelType.Analog;
				break;

			case Digital:
				channelType = Channel.ChannelType.Digital;
				break;
			case Speed:
				channelType = Channel.ChannelType.Digital;
				break;
			case TimeDifference:
				channelType = Channel.ChannelType.Digital;
				break;
			case Torsion:
				channelType = Channel.ChannelType.Digital;
				break;
            case CustomAccelerometer:
                channelType = Channel.ChannelType.Analog;
                break;
			case CustomTemperature:
				channelType = Channel.ChannelType.Analog;
				break;
		}
		return channelType;
	}

	public enum SensorType
	{
		Accelerometer,
		Velometer,
		Displacement,
		AcousticEmission,
		Other,
		Digital,
		Speed,
		TimeDifference,
		Torsion,
        CustomAccelerometer,
        CustomTemperature
    }

    /**
     * Matches six codes case-insensitively. Any other text, including "other" and "speed", falls
     * through to Other, so this never returns Digital, Speed, TimeDifference or Torsion.
     */
    public static SensorType getTypeFromText(String type)
    {
        switch (type.toLowerCase())
        {
            case "acc":
                return SensorType.Accelerometer;
            case "vel":
                return SensorType.Velometer;
            case "displ":
                return SensorType.Displacement;
            case "aee":
                return SensorType.AcousticEmission;
            case "custom_acc":
                return SensorType.CustomAccelerometer;
            case "custom_temp":
                return SensorType.CustomTemperature;
            default:
                return SensorType.Other;
        }
    }

	/**
	 * Gives the full localized label for every type; a null type throws at the switch.
	 */
	public String getLocalizedType(Context context)
	{
		String localizedString = null;

		switch (type)
		{
			case Accelerometer:
				localizedString = context.getString(R.string.accelerometer);
				break;
			case Velometer:
				localizedString = context.getString(R.string.velometer);
				break;
			case Displacement:
				localizedString = context.getString(R.string.displacement);
				break;
			case AcousticEmission:
				localizedString = context.getString(R.string.acoustic_emission);
				break;
			case Other:
				localizedString = context.getString(R.string.other);
				break;
			case Digital:
				localizedString = context.getString(R.string.digital);
				break;
			case Speed:
				localizedString = context.getString(R.string.speed);
				break;
			case TimeDifference:
				localizedString = context.getString(R.string.time_difference);
				break;
			case Torsion:
				localizedString = context.getString(R.string.torsion);
				break;
			case CustomAccelerometer:
				localizedString = context.getString(R.string.custom_accelerometer);
				break;
			case CustomTemperature:
				localizedString = context.getString(R.string.custom_temperature);
				break;
		}
		return localizedString;
	}

	/*
	The difference between this and getLocalizedType() is that getLocalizedType() will give the
	more detailed localized string, while getShortLocalizedType() will do some simplification
	to better fit the UI design. In some cases they will return the same string.

	 */
	public String getShortLocalizedType(Context context) {
		String shortLocalizedType;
		switch (type){
			case CustomAccelerometer: // This one will reside under the accelerometer group
				shortLocalizedType = context.getString(R.string.accelerometer);
				break;
			case CustomTemperature: // This one will reside under the other group
				shortLocalizedType = context.getString(R.string.other);
				break;
			default:
				shortLocalizedType = getLocalizedType(context); // Same string as what we would get from getLocalizedType()
		}
		return shortLocalizedType;
	}

    /**
     * Gives codes that keep the custom distinction. Custom types give "CUSTOM_ACC" and
     * "CUSTOM_TEMP", Speed gives "SPEED", and Digital, TimeDifference and Torsion give an empty
     * string. Lowercased and passed to getTypeFromText, "CUSTOM_ACC" reads back as
     * CustomAccelerometer, but "SPEED" reads back as Other.
     */
    public String getSensorTypeString()
    {
        String stringType = "";

        switch (type)
        {
            case Accelerometer:
                stringType = "ACC";
                break;
            case Velometer:
                stringType = "VEL";
                break;
            case Displacement:
                stringType = "DISPL";
                break;
            case AcousticEmission:
                stringType = "AEE";
                break;
            case Other:
                stringType = "OTHER";
                break;
            case CustomAccelerometer:
                stringType = "CUSTOM_ACC";
                break;
            case Digital:
                stringType = "";
                break;
            case Speed:
                stringType = "SPEED";
                break;
            case TimeDifference:
                stringType = "";
                break;
            case Torsion:
                stringType = "";
                break;
            case CustomTemperature:
                stringType = "CUSTOM_TEMP";
                break;
        }
        return stringType;
    }

	/**
	 * Unlike getSensorTypeString, folds the custom types into their base codes, "ACC" and "OTHER".
	 * Every digital-family type, Speed included, leaves the empty default.
	 */
	public String getRawType()
	{
		String rawString = "";

		switch (type)
		{
			case Accelerometer:
				rawString = "ACC";
				break;
			case Velometer:
				rawString = "VEL";
				break;
			case Displacement:
				rawString = "DISPL";
				break;
			case AcousticEmission:
				rawString = "AEE";
				break;
			case Other:
				rawString = "OTHER";
				break;
			case Digital:
				break;
			case Speed:
				break;
			case TimeDifference:
				break;
			case Torsion:
				break;
			case CustomAccelerometer:
				rawString = "ACC";
				break;
			case CustomTemperature:
				rawString = "OTHER";
				break;
		}
		return rawString;
	}

	public String getChannelName()
	{
		return channelName;
	}

	public void setChannelName(String channelName)
	{
		this.channelName = channelName;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public SensorType getType()
	{
		return type;
	}

	public void setType(SensorType type)
	{
		this.type = type;
	}

	/**
	 * Stops at the first parameter that reports itself editable; an empty list gives false.
	 * Iterating needs a non-null list.
	 */
	public boolean isEditable()
	{
		boolean isEditable = false;
		for (SensorParameter sensorParameter : sensorParameters)
		{
			if (sensorParameter.isEditable())
			{
				isEditable = true;
				break;
			}
		}
		return isEditable;
	}

	public List<SensorParameter> getSensorParameters()
	{
		return sensorParameters;
	}

	public void setSensorParameters(List<SensorParameter> sensorParameters)
	{
		this.sensorParameters = sensorParameters;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Writes the type as its ordinal, with -1 for null, then the name, the channel name and
		// the parameter list; the Parcel constructor reads them back in this same order.
		dest.writeInt(this.type == null ? -1 : this.type.ordinal());
		dest.writeString(this.name);
		dest.writeString(this.channelName);
		dest.writeTypedList(this.sensorParameters);
	}

    protected Sensor(Parcel in)
    {
        int tmpType = in.readInt();
        this.type = tmpType == -1 ? null : SensorType.values()[tmpType];
        this.name = in.readString();
        this.channelName = in.readString();
        // Builds a new list from the parcel with SensorParameter's creator, so nothing is shared
        // with the writing instance.
        this.sensorParameters = in.createTypedArrayList(SensorParameter.CREATOR);
    }

    public static final Parcelable.Creator<Sensor> CREATOR = new Parcelable.Creator<Sensor>()
    {
        @Override
        public Sensor createFromParcel(Parcel source)
        {
            return new Sensor(source);
        }

        @Override
        public Sensor[] newArray(int size)
        {
            return new Sensor[size];
        }
    };
}
