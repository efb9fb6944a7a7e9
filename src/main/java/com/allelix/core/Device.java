package com.allelix.core;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;
import java.util.HashMap;

public class Device {
	private static Device defaultDevice=null;
	private String dirName = "/mvc/";
	private String deviceUniqueId; 
	private String manufacturerName;
	private String deviceResolution;
	private int width;
	private int height;
	private int density;

	/**
	 * Gets the default Device
	 * @return Device object
	 */
	public Device getDefaultDevice(){
		if (defaultDevice == null){
			defaultDevice= new Device();
		}
		return  defaultDevice;
	}

	/**
	 * Checks for memory location by using SdCardMemory status if SdCard is 
	 * available or has enough space then saves in SdCard else saves in phone 
	 * @return The String value location
	 */
	public String getPreferredSavedLocation(){
		String location;
		// External storage is used only when it is mounted and has more than 5 MB free. Exactly 5
		// MB falls back to phone storage.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && getSdcardMemoryStatus() > 5) {
			location = AppVariables.LOC_SD_CARD;
		}
		else{
			location = AppVariables.LOC_PHONE;
		}

		return location;
	}

	/**
	 * Gets the available space on the Sd Card.
	 * @return long value of available mb
	 */
	public long getSdcardMemoryStatus() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Both values are cast to long before multiplying so large cards don't overflow int. For
		// example, 4096-byte blocks × 1,000,000 free blocks = 4,096,000,000 bytes.
		long bytesAvailable = (long)stat.getBlockSize() *(long)stat.getAvailableBlocks();
		// Dividing by 1048576 (2^20) gives whole megabytes, rounded down: 4,096,000,000 bytes
		// becomes 3906.
		long megAvailable = bytesAvailable / 1048576 ;
		return megAvailable;	
	}

	/**
	 * Identifies the Device Indetity id
	 * @param mTelephony Takes TelePhonyManager object as a parameter to get Device Unique ID. 
	 * @return Returns Device Id as String value.
	 */

	public String getDeviceId(TelephonyManager mTelephony){		
		try{
			// On any failure, including a null manager or a null id, the previously stored id is
			// returned. That is null if no id was ever read.
			deviceUniqueId = mTelephony.getDeviceId().toString();	
		}
		catch (Exception e) {
		}

		return deviceUniqueId;
	}


	/**
	 * Determines the manufacturer name and a model of the device
	 * @return The Model name of the device with particular manufacturer 
	 */

	public String getDeviceManufacturer(){
		if(manufacturerName != null){
			return manufacturerName;
		}
		else{
			try {
				// MODEL is read once and then cached. A failure caches "(unavailable)", so later
				// calls don't retry.
				Field field = android.os.Build.class.getField("MODEL");
				manufacturerName = (String) field.get(new android.os.Build());

			}catch (Exception e) {
				manufacturerName = "(unavailable)";
			}
		}
		return manufacturerName;

	}

	/**
	 * Gets the device resolution
	 * @return The device resolution value
	 */
	public String getDeviceResolution() {
		return deviceResolution;
	}

	public void setDeviceResolution(HashMap<String, String> resolution) {
		// A null map leaves every field unchanged. A missing or non-numeric width, height or
		// density makes parseInt throw, and fields assigned before that one keep their new values.
		if(resolution != null){
			this.deviceResolution = resolution.get("value");
			this.width = Integer.parseInt(resolution.get("width"));
			this.height  = Integer.parseInt(resolution.get("height"));
			this.density = Integer.parseInt(resolution.get("density"));
		}
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getDensity() {
		return density;
	}



}
