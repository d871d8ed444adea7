// Stand-in (outside SDK): stands for AMap search SDK's RegeocodeAddress, the address found for a point.
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
	private final String formatAddress;
	private final String province;

	RegeocodeAddress(String formatAddress, String province) {
		this.formatAddress = formatAddress;
		this.province = province;
	}

	/** 完整地址, 如 "浙江省嘉兴市桐乡市梧桐街道" */
	public String getFormatAddress() {
		return formatAddress;
	}

	public String getProvince() {
		return province;
	}
}
