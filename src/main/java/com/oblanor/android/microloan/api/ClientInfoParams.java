/*
 * Describes the running client for requests. create reads the OS version and channel from
 * DeviceInfo and pairs them with a fixed app version. toRequestParams adds the constant platform
 * value android.
 */
package com.oblanor.android.microloan.api;

import com.oblanor.android.microloan.Util.DeviceInfo;
import com.loopj.android.http.RequestParams;

public class ClientInfoParams {
	private String platformVersion;
	private String version;
	private String vendor;

	private ClientInfoParams(String platformVersion, String version, String vendor) {
		this.platformVersion = platformVersion;
		this.version = version;
		this.vendor = vendor;
	}

	public static ClientInfoParams create() {
		DeviceInfo info = DeviceInfo.getInstance();
		// The version string is a literal, so it does not follow the installed package version.
		return new ClientInfoParams(info.osVersion, "1.4.0", info.channel);
	}

	public RequestParams toRequestParams() {
		RequestParams params = new RequestParams();
		params.put("platform", "android");
		params.put("platform_version", platformVersion);
		params.put("version", version);
		params.put("vendor", vendor);

		return params;
	}
}
