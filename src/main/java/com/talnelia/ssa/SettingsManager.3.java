package com.talnelia.ssa;
import com.talnelia.ssa.drawing.data.PointL;
import com.talnelia.ssa.drawing.renderers.data.Region;
import com.talnelia.ssa.drawing.renderers.enums.OrientationEnum;
import java.io.Serializable;
import java.util.ArrayList;

public class SettingsManager implements Serializable 
{	
	private int _activeRegionId;

	private PointL _divider = new PointL(0, 0);

	private ArrayList<Region> _regions = new ArrayList<Region>();

	private ArrayList<Region> _regionsFromFile = new ArrayList<Region>();
	
	private boolean _useRegionsFromFile = false;
	
	/**
	 * Every band edge is scaled by _divider.x. Fractional edges go through double and are
	 * truncated by the cast, so with x = 1000 the value 433.075 becomes 433075, and with x = 1 the
	 * value 457.5 becomes 457.
	 */
	public void initRegions() 
	{
		// The public clearRegions sends a settings change, and each addRegion below sends another
		// one plus a save request.
		clearRegions();
		
		Region region = new Region();
		region.title = "FM radio";
		region.startFrequency = 100 * _divider.x;
		region.stopFrequency = 108 * _divider.x;
		region.alpha = 0xFF;
		region.red = 0x33;
		region.green = 0x00;
		region.blue = 0x88;
		addRegion(region);

		region = new Region();
		region.title = "LPD stations";
		region.startFrequency = (long)(433.075 * _divider.x);
		region.stopFrequency = (long)(434.775 * _divider.x);
		region.alpha = 0xFF;
		region.red = 0x77;
		region.green = 0x00;
		region.blue = 0x77;
		addRegion(region);
		
		Region cdma450_band_up_region = new Region();
		cdma450_band_up_region.title = "CDMA 450 Uplink";
		cdma450_band_up_region.startFrequency = 453 * _divider.x;
		cdma450_band_up_region.stopFrequency = (long)(457.5 * _divider.x);
		cdma450_band_up_region.alpha = 0xFF;
		cdma450_band_up_region.red = 0x00;
		cdma450_band_up_region.green  = 0x77;
		cdma450_band_up_region.blue  = 0x00;
		
		Region cdma450_band_down_region = new Region();
		cdma450_band_down_region.title = "CDMA 450 Downlink";
		cdma450_band_down_region.startFrequency = 463 * _divider.x;
		cdma450_band_down_region.stopFrequency = (long)(467.5 * _divider.x);
		cdma450_band_down_region.alpha = 0xFF;
		cdma450_band_down_region.red = 0x00;
		cdma450_band_down_region.green  = 0x00;
		cdma450_band_down_region.blue  = 0x77;
		
		// Regions are added only here, so ids follow this call order, not the order the objects
		// were built.
		addRegion(cdma450_band_up_region);
		addRegion(cdma450_band_down_region);
		
		Region lte800_band_up_region = new Region();
		lte800_band_up_region.title = "LTE-800 Uplink";
		lte800_band_up_region.startFrequency = 791 * _divider.x;
		lte800_band_up_region.stopFrequency = 821 * _divider.x;
		lte800_band_up_region.alpha = 0xFF;
		lte800_band_up_region.red = 0x00;
		lte800_band_up_region.green  = 0x77;
		lte800_band_up_region.blue  = 0x00;
		
		Region lte800_band_down_region = new Region();
		lte800_band_down_region.title = "LTE-800 Downlink";
		lte800_band_down_region.startFrequency = 832 * _divider.x;
		lte800_band_down_region.stopFrequency = 862 * _divider.x;
		lte800_band_down_region.alpha = 0xFF;
		lte800_band_down_region.red = 0x00;
		lte800_band_down_region.green  = 0x00;
		lte800_band_down_region.blue  = 0x77;
		
		addRegion(lte800_band_up_region);
		addRegion(lte800_band_down_region);
		
		Region analog_phone_region = new Region();
		analog_phone_region.title = "Analog wireless phone";
		analog_phone_region.startFrequency = 864 * _divider.x;
		analog_phone_region.stopFrequency = (long)(868.2 * _divider.x);
		analog_phone_region.alpha = 0xFF;
		analog_phone_region.red = 0x77;
		analog_phone_region.green = 0x00;
		analog_phone_region.blue = 0x00;
		addRegion(analog_phone_region);

		Region egsm_band_up_region = new Region();
		egsm_band_up_region.title = "EGSM Uplink";
		egsm_band_up_region.startFrequency = 880 * _divider.x;
		egsm_band_up_region.stopFrequency = 890 * _divider.x;
		egsm_band_up_region.alpha = 0xFF;
		egsm_band_up_region.red = 0x00;
		egsm_band_up_region.green  = 0x77;
		egsm_band_up_region.blue  = 0x00;
		
		Region egsm_band_down_region = new Region();
		egsm_band_down_region.title = "EGSM Downlink";
		egsm_band_down_region.startFrequency = 925 * _divider.x;
		egsm_band_down_region.stopFrequency = 935 * _divider.x;
		egsm_band_down_region.alpha = 0xFF;
		egsm_band_down_region.red = 0x00;
		egsm_band_down_region.green  = 0x00;
		egsm_band_down_region.blue  = 0x77;
		
		addRegion(egsm_band_up_region);
		addRegion(egsm_band_down_region);
		
		Region gsm900_band_up_region = new Region();
		gsm900_band_up_region.title = "GSM Uplink";
		gsm900_band_up_region.startFrequency = 890 * _divider.x;
		gsm900_band_up_region.stopFrequency = 915 * _divider.x;
		gsm900_band_up_region.alpha = 0xFF;
		gsm900_band_up_region.red = 0x33;
		gsm900_band_up_region.green  = 0xAA;
		gsm900_band_up_region.blue  = 0x33;
		
		Region gsm900_band_down_region = new Region();
		gsm900_band_down_region.title = "GSM Downlink";
		gsm900_band_down_region.startFrequency = 935 * _divider.x;
		gsm900_band_down_region.stopFrequency = 960 * _divider.x;
		gsm900_band_down_region.alpha = 0xFF;
		gsm900_band_down_region.red = 0x33;
		gsm900_band_down_region.green  = 0x33;
		gsm900_band_down_region.blue  = 0xAA;
		
		addRegion(gsm900_band_up_region);
		addRegion(gsm900_band_down_region);
		
		Region ism900_band_region = new Region();
		ism900_band_region.title = "ISM";
		ism900_band_region.startFrequency = 902 * _divider.x;
		ism900_band_region.stopFrequency = 928 * _divider.x;
		ism900_band_region.alpha = 0xFF;
		ism900_band_region.red = 0x33;
		ism900_band_region.green = 0x77;
		ism900_band_region.blue = 0x77;
		addRegion(ism900_band_region);
		
		Region dcs1800_band_up_region = new Region();
		dcs1800_band_up_region.title = "DCS Uplink";
		dcs1800_band_up_region.startFrequency = 1710 * _divider.x;
		dcs1800_band_up_region.stopFrequency = 1785 * _divider.x;
		dcs1800_band_up_region.alpha = 0xFF;
		dcs1800_band_up_region.red = 0x00;
		dcs1800_band_up_region.green  = 0x77;
		dcs1800_band_up_region.blue  = 0x00;
		
		Region dcs1800_band_down_region = new Region();
		dcs1800_band_down_region.title = "DCS Downlink";
		dcs1800_band_down_region.startFrequency = 1805 * _divider.x;
		dcs1800_band_down_region.stopFrequency = 1880 * _divider.x;
		dcs1800_band_down_region.alpha = 0xFF;
		dcs1800_band_down_region.red = 0x00;
		dcs1800_band_down_region.green  = 0x00;
		dcs1800_band_down_region.blue  = 0x77;
		
		addRegion(dcs1800_band_up_region);
		addRegion(dcs1800_band_down_region);

		Region dect_region = new Region();
		dect_region.title = "DECT";
		dect_region.startFrequency = 1880 * _divider.x;
		dect_region.stopFrequency = 1900 * _divider.x;
		dect_region.alpha = 0xFF;
		dect_region.red = 0x77;
		dect_region.green = 0x00;
		dect_region.blue = 0x77;
		addRegion(dect_region);
		
		Region umts_tdd_band_region = new Region();
		umts_tdd_band_region.title = "UMTS-TDD";
		umts_tdd_band_region.startFrequency = 2010 * _divider.x;
		umts_tdd_band_region.stopFrequency = 2025 * _divider.x;
		umts_tdd_band_region.alpha = 0xFF;
		umts_tdd_band_region.red = 0x77;
		umts_tdd_band_region.green = 0x00;
		umts_tdd_band_region.blue = 0x00;
		
		Region umts_band_up_region = new Region();
		umts_band_up_region.title = "UMTS-FDD Uplink";
		umts_band_up_region.startFrequency = 1920 * _divider.x;
		umts_band_up_region.stopFrequency = 1980 * _divider.x;
		umts_band_up_region.alpha = 0xFF;
		umts_band_up_region.red = 0x00;
		umts_band_up_region.green  = 0x77;
		umts_band_up_region.blue  = 0x00;
		
		Region umts_band_down_region = new Region();
		umts_band_down_region.title = "UMTS-FDD Dowlink";
		umts_band_down_region.startFrequency = 2100 * _divider.x;
		umts_band_down_region.stopFrequency = 2170 * _divider.x;
		umts_band_down_region.alpha = 0xFF;
		umts_band_down_region.red = 0x00;
		umts_band_down_region.green  = 0x00;
		umts_band_down_region.blue  = 0x77;

		// UMTS-TDD is added before the FDD pair, so it gets the lower id of the three.
		addRegion(umts_tdd_band_region);
		addRegion(umts_band_up_region);
		addRegion(umts_band_down_region);

		Region wifi_band_region = new Region();
		wifi_band_region.title = "WI-FI";
		wifi_band_region.startFrequency = 2401 * _divider.x;
		wifi_band_region.stopFrequency = 2483 * _divider.x;
		wifi_band_region.alpha = 0xFF;
		wifi_band_region.red = 0x00;
		wifi_band_region.green = 0x55;
		wifi_band_region.blue = 0x00;
		
		Region wifi_band_region_ch1 = new Region();
		wifi_band_region_ch1.title = "WI-FI-CH1";
		wifi_band_region_ch1.startFrequency = 2401 * _divider.x;
		wifi_band_region_ch1.stopFrequency = 2423 * _divider.x;
		wifi_band_region_ch1.alpha = 0xFF;
		wifi_band_region_ch1.red = 0x00;
		wifi_band_region_ch1.green = 0x77;
		wifi_band_region_ch1.blue = 0x00;
		
		Region wifi_band_region_ch2 = new Region();
		wifi_band_region_ch2.title = "WI-FI-CH2";
		wifi_band_region_ch2.startFrequency = 2406 * _divider.x;
		wifi_band_region_ch2.stopFrequency = 2428 * _divider.x;
		wifi_band_region_ch2.alpha = 0xFF;
		wifi_band_region_ch2.red = 0x00;
		wifi_band_region_ch2.green = 0x55;
		wifi_band_region_ch2.blue = 0x00;
		
		Region wifi_band_region_ch3 = new Region();
		wifi_band_region_ch3.title = "WI-FI-CH3";
		wifi_band_region_ch3.startFrequency = 2411 * _divider.x;
		wifi_band_region_ch3.stopFrequency = 2433 * _divider.x;
		wifi_band_region_ch3.alpha = 0xFF;
		wifi_band_region_ch3.red = 0x00;
		wifi_band_region_ch3.green = 0x77;
		wifi_band_region_ch3.blue = 0x00;
		
		Region wifi_band_region_ch4 = new Region();
		wifi_band_region_ch4.title = "WI-FI-CH4";
		wifi_band_region_ch4.startFrequency = 2416 * _divider.x;
		wifi_band_region_ch4.stopFrequency = 2438 * _divider.x;
		wifi_band_region_ch4.alpha = 0xFF;
		wifi_band_region_ch4.red = 0x00;
		wifi_band_region_ch4.green = 0x55;
		wifi_band_region_ch4.blue = 0x00;
		
		Region wifi_band_region_ch5 = new Region();
		wifi_band_region_ch5.title = "WI-FI-CH5";
		wifi_band_region_ch5.startFrequency = 2421 * _divider.x;
		wifi_band_region_ch5.stopFrequency = 2443 * _divider.x;
		wifi_band_region_ch5.alpha = 0xFF;
		wifi_band_region_ch5.red = 0x00;
		wifi_band_region_ch5.green = 0x77;
		wifi_band_region_ch5.blue = 0x00;
		
		Region wifi_band_region_ch6 = new Region();
		wifi_band_region_ch6.title = "WI-FI-CH6";
		wifi_band_region_ch6.startFrequency = 2426 * _divider.x;
		wifi_band_region_ch6.stopFrequency = 2448 * _divider.x;
		wifi_band_region_ch6.alpha = 0xFF;
		wifi_band_region_ch6.red = 0x00;
		wifi_band_region_ch6.green = 0x55;
		wifi_band_region_ch6.blue = 0x00;
		
		Region wifi_band_region_ch7 = new Region();
		wifi_band_region_ch7.title = "WI-FI-CH7";
		wifi_band_region_ch7.startFrequency = 2431 * _divider.x;
		wifi_band_region_ch7.stopFrequency = 2453 * _divider.x;
		wifi_band_region_ch7.alpha = 0xFF;
		wifi_band_region_ch7.red = 0x00;
		wifi_band_region_ch7.green = 0x77;
		wifi_band_region_ch7.blue = 0x00;
		
		Region wifi_band_region_ch8 = new Region();
		wifi_band_region_ch8.title = "WI-FI-CH8";
		wifi_band_region_ch8.startFrequency = 2436 * _divider.x;
		wifi_band_region_ch8.stopFrequency = 2458 * _divider.x;
		wifi_band_region_ch8.alpha = 0xFF;
		wifi_band_region_ch8.red = 0x00;
		wifi_band_region_ch8.green = 0x55;
		wifi_band_region_ch8.blue = 0x00;
		
		Region wifi_band_region_ch9 = new Region();
		wifi_band_region_ch9.title = "WI-FI-CH9";
		wifi_band_region_ch9.startFrequency = 2441 * _divider.x;
		wifi_band_region_ch9.stopFrequency = 2463 * _divider.x;
		wifi_band_region_ch9.alpha = 0xFF;
		wifi_band_region_ch9.red = 0x00;
		wifi_band_region_ch9.green = 0x77;
		wifi_band_region_ch9.blue = 0x00;
		
		Region wifi_band_region_ch10 = new Region();
		wifi_band_region_ch10.title = "WI-FI-CH10";
		wifi_band_region_ch10.startFrequency = 2446 * _divider.x;
		wifi_band_region_ch10.stopFrequency = 2468 * _divider.x;
		wifi_band_region_ch10.alpha = 0xFF;
		wifi_band_region_ch10.red = 0x00;
		wifi_band_region_ch10.green = 0x55;
		wifi_band_region_ch10.blue = 0x00;
		
		Region wifi_band_region_ch11 = new Region();
		wifi_band_region_ch11.title = "WI-FI-CH11";
		wifi_band_region_ch11.startFrequency = 2451 * _divider.x;
		wifi_band_region_ch11.stopFrequency = 2473 * _divider.x;
		wifi_band_region_ch11.alpha = 0xFF;
		wifi_band_region_ch11.red = 0x00;
		wifi_band_region_ch11.green = 0x77;
		wifi_band_region_ch11.blue = 0x00;
		
		Region wifi_band_region_ch12 = new Region();
		wifi_band_region_ch12.title = "WI-FI-CH12";
		wifi_band_region_ch12.startFrequency = 2456 * _divider.x;
		wifi_band_region_ch12.stopFrequency = 2478 * _divider.x;
		wifi_band_region_ch12.alpha = 0xFF;
		wifi_band_region_ch12.red = 0x00;
		wifi_band_region_ch12.green = 0x55;
		wifi_band_region_ch12.blue = 0x00;
		
		Region wifi_band_region_ch13 = new Region();
		wifi_band_region_ch13.title = "WI-FI-CH13";
		wifi_band_region_ch13.startFrequency = 2461 * _divider.x;
		wifi_band_region_ch13.stopFrequency = 2483 * _divider.x;
		wifi_band_region_ch13.alpha = 0xFF;
		wifi_band_region_ch13.red = 0x00;
		wifi_band_region_ch13.green = 0x77;
		wifi_band_region_ch13.blue = 0x00;

		// The full Wi-Fi band and CH1 share the same start. The wider full band takes the lower
		// row first, and the overlapping channels spread over further levels.
		addRegion(wifi_band_region);
		addRegion(wifi_band_region_ch1);
		addRegion(wifi_band_region_ch2);
		addRegion(wifi_band_region_ch3);
		addRegion(wifi_band_region_ch4);
		addRegion(wifi_band_region_ch5);
		addRegion(wifi_band_region_ch6);
		addRegion(wifi_band_region_ch7);
		addRegion(wifi_band_region_ch8);
		addRegion(wifi_band_region_ch9);
		addRegion(wifi_band_region_ch10);
		addRegion(wifi_band_region_ch11);
		addRegion(wifi_band_region_ch12);
		addRegion(wifi_band_region_ch13);

		Region lte_tdd_band_region = new Region();
		lte_tdd_band_region.title = "LTE TDD";
		lte_tdd_band_region.startFrequency = 2570 * _divider.x;
		lte_tdd_band_region.stopFrequency = 2620 * _divider.x;
		lte_tdd_band_region.alpha = 0xFF;
		lte_tdd_band_region.red = 0x77;
		lte_tdd_band_region.green  = 0x00;
		lte_tdd_band_region.blue  = 0x00;
		
		Region lte_band_up_region = new Region();
		lte_band_up_region.title = "LTE Uplink";
		lte_band_up_region.startFrequency = 2500 * _divider.x;
		lte_band_up_region.stopFrequency = 2570 * _divider.x;
		lte_band_up_region.alpha = 0xFF;
		lte_band_up_region.red = 0x00;
		lte_band_up_region.green  = 0x77;
		lte_band_up_region.blue  = 0x00;
		
		Region lte_band_down_region = new Region();
		lte_band_down_region.title = "LTE Downlink";
		lte_band_down_region.startFrequency = 2620 * _divider.x;
		lte_band_down_region.stopFrequency = 2690 * _divider.x;
		lte_band_down_region.alpha = 0xFF;
		lte_band_down_region.red = 0x00;
		lte_band_down_region.green  = 0x00;
		lte_band_down_region.blue  = 0x77;

		addRegion(lte_tdd_band_region);
		addRegion(lte_band_up_region);
		addRegion(lte_band_down_region);
	}

	/**
	 * Returns the live list, so changes made by the caller bypass level updates and messages.
	 */
	public ArrayList<Region> getRegions() 
	{
		return _regions;
	}
	
	public void clearRegions()
	{
		clearRegions(true);
	}
	
	private void clearRegions(boolean needUpdate)
	{
		_regions.clear();
	
		if (needUpdate)
			sendSettingsChangeMessage();
		
		sendNeedSaveMessage();
	}
	
	public void addRegion(Region region)
	{
		addRegion(region, true);
	}

	/**
	 * Ids are one more than the largest id currently in _regions, so they follow add order and
	 * start at 1. After the region holding the largest id is removed, that id can be handed out
	 * again. The caller's level and id are overwritten.
	 */
	private void addRegion(Region region, boolean needUpdate)
	{
		int maxId = 0;
		for(int i=0;i<_regions.size();i++)
		{
			Region r = _regions.get(i);
			if (maxId<r.id)
				maxId = r.id;
		}
		
		region.level = 0;
		region.id = maxId + 1;
		
		// An empty or null title becomes "Region #" plus the new id. For example, the third added
		// untitled region becomes "Region #3".
		if ((region.title==null)||(region.title.contentEquals("")))
			region.title = "Region #"+Integer.toString(region.id);

		_regions.add(region);
		
		// Levels are recomputed on every add because a new region can push existing ones to other
		// rows.
		updateRegionsLevels();

		if (needUpdate)
			sendSettingsChangeMessage();
				
		// A save request is sent even when needUpdate suppresses the settings change message.
		sendNeedSaveMessage();
	}

	/**
	 * -1 means no active region. addRegion never assigns id 0, so the default 0 matches no region
	 * added through it.
	 */
	public void removeRegion()
	{
		if (_activeRegionId != -1)
		{
			Region activeRegion = getRegionById(_activeRegionId);
			if (activeRegion != null)
				removeRegion(activeRegion);
		}
	}
	
	/**
	 * Messages are sent only when the region was found in the list; an unknown region changes
	 * nothing.
	 */
	public void removeRegion(Region region)
	{ 
		if (_regions.indexOf(region)!=-1)
		{
			_regions.remove(region);
			
			updateRegionsLevels();
			
			sendSettingsChangeMessage();
			
			sendNeedSaveMessage();
		}
	}
	
	/**
	 * Returns the first region in list order with this id, or null when none matches.
	 */
	public Region getRegionById(int id)
	{
		Region result = null;
		
		for(int i=0;i<_regions.size();i++)
		{
			Region r = _regions.get(i);
			if (r.id==id)
			{
				result = r;
				break;
			}
		}
		
		return result;
	}
	
	public void setActiveRegion(int id)
	{
		_activeRegionId = id;
	}
	
	/**
	 * The given list is kept as is, not copied, so later adds and removes change the caller's
	 * list. Ids are not renumbered, and only a save request is sent, with no settings change
	 * message.
	 */
	public void setRegions(ArrayList<Region> regions)
	{
		_regions = regions;
		
		updateRegionsLevels();
		
		sendNeedSaveMessage();
	}
	
	/**
	 * Only title, frequencies and colour are copied. addRegion then gives the copy a new id and
	 * level and sends both messages.
	 */
	public Region copyRegion(Region sourceRegion)
	{
		Region newRegion = new Region();

		newRegion.title = sourceRegion.title + " (copy)";
		newRegion.startFrequency = sourceRegion.startFrequency;
		newRegion.stopFrequency = sourceRegion.stopFrequency;
	    newRegion.alpha = sourceRegion.alpha;
	    newRegion.red = sourceRegion.red;
		newRegion.green = sourceRegion.green;
		newRegion.blue = sourceRegion.blue;
		addRegion(newRegion);
		
		return newRegion;
	}
	
	/**
	 * Assigns each region a display row so overlapping regions never share one. All levels are
	 * reset to -1, then rows are filled greedily from the lowest start upward, and a region that
	 * starts exactly at the previous stop stays on the same row. For example, DCS Downlink ending
	 * at 1880 * x and DECT starting at 1880 * x land on one level.
	 */
	private void updateRegionsLevels()
	{
		for(int i=0;i<_regions.size();i++)
		{
			Region r = _regions.get(i);
			if (r!=null)
				r.level = -1;
		}
		
		int curLevel = 0;
		
		Region curRegion = getNextRegion(0);
		
		while (curRegion!=null)
		{
			curRegion.level = curLevel;
			
			// The next region on this row must start at or after this stop. When none is left, the
			// row is closed and the scan restarts from 0 for the next level among the still
			// unassigned regions.
			curRegion = getNextRegion(curRegion.stopFrequency);
			if (curRegion==null)
			{
				curLevel++;
				
				curRegion = getNextRegion(0);
			}
		}
	}
	
	/**
	 * Among the unassigned regions that share the lowest start at or above minLimit, this returns
	 * the widest. On equal width, the first one in list order wins. Zero width is accepted because
	 * of the <= test, but when every candidate has stop below start, this returns null and the
	 * current row ends.
	 */
	private Region getNextRegion(double minLimit)
	{
		ArrayList<Region> arrayOfMinimals = getNextRegions(minLimit);
		
		double minRegionWidth = 0.0;
		
		for(int i=0;i<arrayOfMinimals.size();i++)
		{
			Region r = arrayOfMinimals.get(i);
			if (r!=null)
			{
				if (minRegionWidth<=(r.stopFrequency-r.startFrequency))
					minRegionWidth = (r.stopFrequency-r.startFrequency);
			}
		}
		
		for(int i=0;i<arrayOfMinimals.size();i++)
		{
			Region r = arrayOfMinimals.get(i);
			if (r!=null)
			{
				if (minRegionWidth==(r.stopFrequency-r.startFrequency))
					return r;
			}
		}
		
		return null;
	}
	
	/**
	 * The first loop finds the smallest start that is at least minLimit and not above the value
	 * from getMaxLimit. The second loop collects every unassigned region with exactly that start.
	 * When nothing qualifies, the bound itself is the start that gets matched.
	 */
	private ArrayList<Region> getNextRegions(double minLimit)
	{
		double nextStartFrequency = getMaxLimit(OrientationEnum.HORIZONTAL, true);
				
		for(int i=0;i<_regions.size();i++)
		{
			Region r = _regions.get(i);
			if (r!=null)
				if (r.level==-1)
					if (nextStartFrequency>=r.startFrequency)
						if (r.startFrequency>=minLimit)
							nextStartFrequency = r.startFrequency;
		}
		
		ArrayList<Region> results = new ArrayList<Region>();
				
		for(int i=0;i<_regions.size();i++)
		{
			Region r = _regions.get(i);
			if (r!=null)
			{
				if (r.startFrequency==nextStartFrequency&&r.level==-1)
					results.add(r);
			}
		}	

		return results;
	}
	
	public void setUseRegionsFromFile(boolean value)
	{
		_useRegionsFromFile = value;
	}
	
	public boolean getUseRegionsFromFile()
	{
		return _useRegionsFromFile;
	}
	
	public ArrayList<Region> getRegionsFromFile()
	{
		return _regionsFromFile;
	}
	
	/**
	 * Levels of the remaining file regions are not touched because the list is emptied.
	 */
	public void clearRegionsFromFile()
	{
		_regionsFromFile.clear();
	}

	/**
	 * Ids here are counted only within _regionsFromFile, so they can repeat ids used in _regions.
	 * No messages are sent for file regions.
	 */
	public void addRegionFromFile(Region region)
	{
		int maxId = 0;
		for(int i=0;i<_regionsFromFile.size();i++)
		{
			Region r = _regionsFromFile.get(i);
			if (maxId<r.id)
				maxId = r.id;
		}
		
		region.level = 0;
		region.id = maxId + 1;
		
		if ((region.title==null)||(region.title.contentEquals("")))
			region.title = "Region #"+Integer.toString(region.id);

		_regionsFromFile.add(region);
		
		updateRegionsFromFileLevels();
	}

	/**
	 * Same row packing as updateRegionsLevels, but kept separate so file regions never share rows
	 * with _regions.
	 */
	private void updateRegionsFromFileLevels()
	{
		for(int i=0;i<_regionsFromFile.size();i++)
		{
			Region r = _regionsFromFile.get(i);
			if (r!=null)
				r.level = -1;
		}
		
		int curLevel = 0;
		
		Region curRegion = getNextRegionFromFile(0);
		
		while (curRegion!=null)
		{
			curRegion.level = curLevel;
			
			curRegion = getNextRegionFromFile(curRegion.stopFrequency);
			if (curRegion==null)
			{
				curLevel++;
				
				curRegion = getNextRegionFromFile(0);
			}
		}
	}
	
	/**
	 * Same selection as getNextRegion, but over _regionsFromFile.
	 */
	private Region getNextRegionFromFile(double minLimit)
	{
		ArrayList<Region> arrayOfMinimals = getNextRegionsFromFile(minLimit);
		
		double minRegionWidth = 0.0;
		
		for(int i=0;i<arrayOfMinimals.size();i++)
		{
			Region r = arrayOfMinimals.get(i);
			if (r!=null)
			{
				if (minRegionWidth<=(r.stopFrequency-r.startFrequency))
					minRegionWidth = (r.stopFrequency-r.startFrequency);
			}
		}
		
		for(int i=0;i<arrayOfMinimals.size();i++)
		{
			Region r = arrayOfMinimals.get(i);
			if (r!=null)
			{
				if (minRegionWidth==(r.stopFrequency-r.startFrequency))
					return r;
			}
		}
		
		return null;
	}
	
	/**
	 * Same search as getNextRegions, but over _regionsFromFile and its own levels.
	 */
	private ArrayList<Region> getNextRegionsFromFile(double minLimit)
	{
		double nextStartFrequency = getMaxLimit(OrientationEnum.HORIZONTAL, true);
		
		for(int i=0;i<_regionsFromFile.size();i++)
		{
			Region r = _regionsFromFile.get(i);
			if (r!=null)
				if (r.level==-1)
					if (nextStartFrequency>=r.startFrequency)
						if (r.startFrequency>=minLimit)
							nextStartFrequency = r.startFrequency;
		}
		
		ArrayList<Region> results = new ArrayList<Region>();
				
		for(int i=0;i<_regionsFromFile.size();i++)
		{
			Region r = _regionsFromFile.get(i);
			if (r!=null)
			{
				if (r.startFrequency==nextStartFrequency&&r.level==-1)
					results.add(r);
			}
		}	

		return results;
	}
}
