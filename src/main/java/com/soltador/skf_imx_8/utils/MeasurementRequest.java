/*
 * Holds one polling request: the target device, whether spectra are wanted, and two filtered
 * copies of the caller's points. One copy holds every point with a usable ID, and the other holds
 * the subset that supports spectra.
 */
package com.soltador.skf_imx_8.utils;

import com.soltador.imx.communication.dataModels.IMxDevice;
import com.soltador.imx.communication.dataModels.IMxMeasurementPoint;

import java.util.ArrayList;

public class MeasurementRequest
{
    public IMxDevice device;
    public boolean withSpectra;
    public ArrayList<IMxMeasurementPoint> spectraPoints;

    public ArrayList<IMxMeasurementPoint> points;

    public MeasurementRequest(IMxDevice device, ArrayList<IMxMeasurementPoint> points, boolean withSpectra)
    {
        this.device = device;
        this.withSpectra = withSpectra;

        this.points = new ArrayList<IMxMeasurementPoint>();
        this.spectraPoints = new ArrayList<IMxMeasurementPoint>();
        for (IMxMeasurementPoint p : points) {
            // IDs that are null or "0" (any case) are dropped from both lists. For example, IDs
            // "12" (spectra), "0", null and "7" give points [12, 7] and spectraPoints [12]. Each
            // kept point is stored as a new copy.
            if (p.isSupportsSpectra() && p.databaseID != null &&!p.databaseID.equalsIgnoreCase("0") )
            {
                spectraPoints.add(new IMxMeasurementPoint(p));
            }
            if (p.databaseID != null &&!p.databaseID.equalsIgnoreCase("0")) {
                this.points.add(new IMxMeasurementPoint(p));
            }

        }
    }

    /**
     * Two requests match when their device names and their point IDs, in order, are equal ignoring
     * case. withSpectra and spectraPoints are not compared.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof MeasurementRequest))
        {
            return false;
        }

        MeasurementRequest other = (MeasurementRequest) obj;
        if (!other.device.getName().equalsIgnoreCase(this.device.getName()))
        {
            return false;
        }

        if (other.points.size() != this.points.size())
        {
            return false;
        }

        for (int i = 0; i < points.size(); i++)
        {
            if (!points.get(i).databaseID.equalsIgnoreCase(other.points.get(i).databaseID))
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Agrees with equals: the names and IDs compare ignoring case, so only the point count is used.
     */
    @Override
    public int hashCode()
    {
        return points.size();
    }
}
