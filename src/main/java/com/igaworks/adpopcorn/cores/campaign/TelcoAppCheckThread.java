/*
 * Checks on a worker thread whether the fixed telcoPackage is installed and sends the result to
 * NetRequestSender under requestType.
 */
package com.igaworks.adpopcorn.cores.campaign;

import android.content.Context;

public class TelcoAppCheckThread extends Thread{
	private Context context;
	private int requestType;
	private String telcoPackage = "com.skt.skaf.A000Z00040";
	private boolean installed;
	final NetRequestSender owner;
	public TelcoAppCheckThread(NetRequestSender owner, Context context, int requestType){
		super();
		this.owner = owner;
		this.context = context;
		this.requestType = requestType;
		this.installed = false;
	}
	@Override
	public void run() {
		super.run();

		try{
			// Throws when the package is missing, which sets installed to false.
			context.getPackageManager().getApplicationInfo(telcoPackage, 0);
			installed = true;
		}catch(Exception e){
			installed = false;
		}
		
		// The response carries only the installed flag; prelaunch is left unset.
		NetResponse response = new NetResponse();
		response.setInstalled(installed);
		
		owner.deliverResponse(requestType, response);
	}
}
