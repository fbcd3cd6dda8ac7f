/*
 * Checks on a worker thread whether packageName is installed, then sends that result and the
 * prelaunch flag to NetRequestSender under requestType.
 */
package com.igaworks.adpopcorn.cores.campaign;

import android.content.Context;

public class PackageCheckThread extends Thread{
	private Context context;
	private int requestType;
	private String packageName = "";
	private boolean installed;
	private boolean prelaunch;
	final NetRequestSender owner;
	public PackageCheckThread(NetRequestSender owner, Context context, int requestType, String packageName, String prelaunch){
		super();
		this.owner = owner;
		this.context = context;
		this.requestType = requestType;
		this.packageName = packageName;
		this.installed = false;
		// True only for the exact string "PRE". A null argument throws a NullPointerException
		// here.
		this.prelaunch = prelaunch.equals("PRE")?true:false;
	}
	@Override
	public void run() {
		super.run();
		
		
		// The lookup runs whenever packageName is non-null; a null name leaves installed false.
		if(packageName != null ||(packageName != null && !packageName.equals("default_schema"))){
			try{
				// Throws when the package is absent, which leaves installed false.
				context.getPackageManager().getApplicationInfo(packageName, 0);
				installed = true;
			}catch(Exception e){
				installed = false;
			}
		}
		
		NetResponse response = new NetResponse();
		response.setInstalled(installed);
		response.setPrelaunch(prelaunch);
		
		owner.deliverResponse(requestType, response);
	}
}
