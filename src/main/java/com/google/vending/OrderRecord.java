/*
 * Wraps one purchase JSON object and mirrors its purchaseTime, status and uploaded values in
 * fields. parseJson must be called first, because the setters write each new value back into that
 * same object, so saving the JSON keeps the fields.
 */
package com.google.vending;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public final class OrderRecord
{
	public JSONObject json;
	public String purchaseTime;
	public int status;
	public boolean uploaded;
	
	public OrderRecord()
	{
		purchaseTime = "";
		status = 0;
		uploaded = false;
	}
	
	public final OrderRecord parseJson(@NonNull JSONObject json) throws JSONException
	{
		this.json = json;
		purchaseTime = this.json.getString("purchaseTime");
		
		return this;
	}
	
	public final OrderRecord setStatus(int status) throws JSONException
	{
		this.status = status;
		json.put("status", this.status);
		
		return this;
	}
	
	public final OrderRecord setUploaded(boolean uploaded) throws JSONException
	{
		this.uploaded = uploaded;
		json.put("uploaded", this.uploaded);
		
		return this;
	}
}
