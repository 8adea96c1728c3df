/*
 * Callback that receives an AhoHttpDialog request's final outcome.
 */
package com.ixsaro.network;

import org.json.JSONObject;

public interface AhoHttpListener 
{
	public void onClose(boolean isSuccess, String session, JSONObject jsonData);
}
