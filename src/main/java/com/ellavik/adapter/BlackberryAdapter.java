package com.ellavik.adapter;

public class BlackberryAdapter extends BaseDeviceAdapter {
    public String getParamString() {
	return ";deviceside=true";
    }

    public String getMemoryCardPath(){
	// The device property wins; the SD card root is used only when it is absent.
	String str=super.getMemoryCardPath();
	/*Default location for blackberry devices for accessing mem card*/
	if(str==null)
	    str="file:///SDCard/";
	return str;
    }
}
