package com.ellavik.adapter;

public class BlackberryAdapter extends BaseDeviceAdapter {
    public String getParamString() {
	return ";deviceside=true";
    }

    public String getMemoryCardPath(){
	// The device property wins; the SD card root is used only when it is absent.
	String path=super.getMemoryCardPath();
	/*Default location for blackberry devices for accessing mem card*/
	if(path==null)
	    path="file:///SDCard/";
	return path;
    }
}
