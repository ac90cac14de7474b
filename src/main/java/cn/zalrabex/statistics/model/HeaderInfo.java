/*
 * Holds one header of collected statistics: channel id and number, country code and name taken
 * from the IP, plus the nested network and device info objects. The constructor sets only the two
 * nested objects, so the four string fields stay null until their setters are called.
 */
package cn.zalrabex.statistics.model;

import cn.zalrabex.statistics.model.header.DeviceInfo;
import cn.zalrabex.statistics.model.header.NetworkInfo;

public class HeaderInfo {
	private String channelid;
	private String channelnum;
	private String country_code_from_ip;
	private String country_from_ip;

	private NetworkInfo networkinfo;
	private DeviceInfo deviceinfo;

	/**
	 * Argument order is device first, then network, which is the reverse of the field order above.
	 */
	public HeaderInfo(DeviceInfo aDeviceInfo, NetworkInfo aNetworkInfo) {
		networkinfo = aNetworkInfo;
		deviceinfo = aDeviceInfo;
	}

	public String getChannelid() {
		return channelid;
	}

	public void setChannelid(String channelid) {
		this.channelid = channelid;
	}

	public String getChannelnum() {
		return channelnum;
	}

	public void setChannelnum(String channelnum) {
		this.channelnum = channelnum;
	}

	public String getCountry_code_from_ip() {
		return country_code_from_ip;
	}

	public void setCountry_code_from_ip(String country_code_from_ip) {
		this.country_code_from_ip = country_code_from_ip;
	}

	public String getCountry_from_ip() {
		return country_from_ip;
	}

	public void setCountry_from_ip(String country_from_ip) {
		this.country_from_ip = country_from_ip;
	}

	public NetworkInfo getNetworkinfo() {
		return networkinfo;
	}

	public void setNetworkinfo(NetworkInfo networkinfo) {
		this.networkinfo = networkinfo;
	}

	public DeviceInfo getDeviceinfo() {
		return deviceinfo;
	}

	public void setDeviceinfo(DeviceInfo deviceinfo) {
		this.deviceinfo = deviceinfo;
	}

}
