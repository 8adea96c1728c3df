/*
 * Shows a spinner progress dialog while a background thread sends the HTTP request described by an
 * AhoHttpParameter, then hands the parsed JSON result to an AhoHttpListener. The worker thread
 * never touches the dialog itself; it posts MessageParameter objects to handler, which updates the
 * dialog text and, when a message asks to close, dismisses the dialog, stops the thread and calls
 * onClose. The UI thread and the worker share the isQuit and isStopped flags: Cancel sets isQuit,
 * which the worker checks between steps, and the worker sets isStopped when it returns. Build it
 * with a parameter whose context is set, attach a listener, then call showDialog.
 */
package com.ixsaro.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixsaro.util.AhoUtil;

import org.json.JSONObject;

public class AhoHttpDialog 
{
	private ProgressDialog dlg = null;
	private static String title = "Request";
	private AhoHttpParameter ahoHttpParameter;
	private RequestThread thread = null;
	
	private boolean isQuit = false;
	private boolean isStopped = false;
	private boolean isCompleted = false;
	
	private Context context = null;
	private AhoHttpListener ahoHttpListener = null;
	
	public AhoHttpListener getAhoHttpListener() 
	{
		return ahoHttpListener;
	}
	public void setAhoHttpListener(AhoHttpListener ahoHttpListener) 
	{
		this.ahoHttpListener = ahoHttpListener;
	}
	/**
	 * Fails fast when the parameter or its context is missing, so InitializeDialog always has a
	 * context to build the ProgressDialog from.
	 */
	public AhoHttpDialog(AhoHttpParameter ahoHttpParameter) throws Exception 
	{
		this.ahoHttpParameter = ahoHttpParameter;
		if (ahoHttpParameter == null)
		{
			throw new Exception("ahoHttpParameter is null");
		}
		this.context = ahoHttpParameter.getContext();
		if (this.context == null)
		{
			throw new Exception("ahoHttpParameter.getContext() is null");
		}
		InitializeDialog();
	}
	
	/**
	 * Runs only after a listener has been notified, and clears the isStopped that close() has just
	 * set.
	 */
	private void InitializeFlag()
	{
		isQuit = false;
		isStopped = false;
		isCompleted = false;
	}
	protected void InitializeDialog()
	{
		if (ahoHttpParameter == null)	return;
		if (context == null)	return;

		dlg = new ProgressDialog(context);
		
		dlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);		
		dlg.setMessage("Request to server.");
		// The back key cannot dismiss the dialog, so it ends only through a close message or the
		// Cancel button.
		dlg.setCancelable(false);
		dlg.setButton("Cancel", new DialogInterface.OnClickListener() 
		{
		    public void onClick(DialogInterface dialog, int whichButton) 
		    {
		    	// request() checks isQuit before sending and before posting each later message, so
		    	// the worker stops at its next check rather than at once.
		    	isQuit = true;
		    	// Wait up to about one second for the request thread to stop
		    	for(int i=0; !isStopped && i < 20; i++)
		    	{
		    		try
		    		{
		    			Thread.sleep(50);
		    		}
		    		catch(InterruptedException e)
		    		{
		    		}
		    	}
                // Passes through the same handler path as a normal finish, so the listener gets
                // onClose(false, "", null): session keeps its "" default and no data object is
                // set.
                MessageParameter msgParam = new MessageParameter();
                msgParam.setClose(true);
                msgParam.setSuccess(false);
                msgParam.setMessgae("Canceled");
                
                Message msg = handler.obtainMessage();
                msg.obj = msgParam;
                handler.sendMessage(msg);
		    }
		});
	}
	
	/**
	 * Setting isStopped first lets a Cancel wait loop end, and nulling dlg makes later handler
	 * messages skip setMessage. Null checks make repeated calls harmless.
	 */
	public void close()
	{
		isStopped = true;
		
		if (dlg != null)
		{
			dlg.dismiss();
			dlg = null;
		}
		
		if (thread != null)
		{
			thread.interrupt();
			thread = null;
		}
	}
	
	/**
	 * Carries one status update from the worker to handler. Defaults are not closing, success,
	 * empty message, empty session and no data.
	 */
	class MessageParameter
	{
		private boolean isClose = false;
		private boolean isSuccess = true;
		private String messgae = "";
		private String session = "";
		private int step = 0;
		private JSONObject dataObject = null;
		
		
		public JSONObject getDataObject() 
		{
			return dataObject;
		}
		public void setDataObject(JSONObject dataObject) 
		{
			this.dataObject = dataObject;
		}
		public String getMessgae() 
		{
			return messgae;
		}
		public String getSession() 
		{
			return session;
		}
		public int getStep() 
		{
			return step;
		}
		public boolean isClose() 
		{
			return isClose;
		}
		public boolean isSuccess() 
		{
			return isSuccess;
		}
		public void setClose(boolean isClose) 
		{
			this.isClose = isClose;
		}
		public void setMessgae(String messgae) 
		{
			this.messgae = messgae;
		}
		public void setSession(String session) 
		{
			this.session = session;
		}
		public void setStep(int step) 
		{
			this.step = step;
		}
		public void setSuccess(boolean isSuccess) 
		{
			this.isSuccess = isSuccess;
		}
		
	}
	/**
	 * Created with no looper argument, so it binds to the thread that constructs this object,
	 * which must have a looper, normally the UI thread.
	 */
	Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) 
        {
            // Assumes every message carries a MessageParameter in obj.
            MessageParameter msgParam = (MessageParameter)msg.obj;
            if (dlg != null)
            {
                dlg.setMessage(msgParam.getMessgae());
            }
            
            if (msgParam.isClose())
            {	
                // The dialog is dismissed before the listener runs, so onClose sees it already
                // gone.
                close();
                if (ahoHttpListener != null)
                {
                    ahoHttpListener.onClose(msgParam.isSuccess(), msgParam.getSession(), msgParam.getDataObject());
                    InitializeFlag();
                }
            }
        }
    };
    class RequestThread extends Thread
    {
    	/**
    	 * Returns true only when the response was fetched, parsed as JSON and the final close
    	 * message posted.
    	 */
    	public boolean request(AhoHttpParameter ahoHttpParam)
    	{
    		try
			{
				Thread.sleep(50);
			}
			catch(InterruptedException e)
			{
				
			}
    		try
    		{
    			String encoding = ahoHttpParam.getEncoding();
    			
    			if (isQuit) return false;
    			AhoHttp http = new AhoHttp();
    			byte[] responseData = http.requestToBytes(ahoHttpParam);
    			// Only a status code of exactly "0" counts as success; null or any other code
    			// posts a closing failure, with the status message as text when one exists and ""
    			// otherwise.
    			if (http.getAnyStatusCode() == null || !http.getAnyStatusCode().equals("0"))
				{
					MessageParameter msgParam = new MessageParameter();
	                msgParam.setClose(true);
	                msgParam.setSuccess(false);
	                if (http.getAnyStatusMsg() != null)
	                {
	                	msgParam.setMessgae(http.getAnyStatusMsg());
	                }
	                
	                Message msg = handler.obtainMessage();
	                msg.obj = msgParam;
	                handler.sendMessage(msg);
	                return false;
				}
    			
    			MessageParameter msgParam = new MessageParameter();
                msgParam.setClose(false);
                msgParam.setSuccess(true);
                msgParam.setMessgae("Parsing response data.");
                
                Message msg = handler.obtainMessage();
                msg.obj = msgParam;
                
                // A Cancel that arrives during the network call stops the worker here before any
                // progress message is posted.
                if (isQuit) return false;
                handler.sendMessage(msg);
    			
    			// Uses the parameter's encoding, "UTF-8" by default; an unknown encoding name or a
    			// body that is not JSON throws into the catch below.
    			String strRet = new String(responseData,encoding);
    			JSONObject jsonResult = new JSONObject(strRet);
    			
    			MessageParameter msgParam2 = new MessageParameter();
    			msgParam2.setClose(true);
    			msgParam2.setSuccess(true);

                msgParam2.setSession(AhoUtil.getSession(jsonResult));
                msgParam2.setDataObject(jsonResult);
    			msgParam2.setMessgae("Finished.");
                
                Message msg2 = handler.obtainMessage();
                msg2.obj = msgParam2;
                
                if (isQuit) return false;
                
                // Marked before the final message is posted, once the last isQuit check has
                // passed.
                isCompleted = true;
                
                handler.sendMessage(msg2);
    		}
    		catch (Exception e)
    		{
    			// The message posted here has isClose false, so handler only replaces the dialog
    			// text with the exception string; this path neither dismisses the dialog nor calls
    			// onClose.
    			Log.e(title, e.toString());
    			e.printStackTrace();
                MessageParameter msgParam = new MessageParameter();
                msgParam.setClose(false);
                msgParam.setSuccess(false);
                msgParam.setMessgae(e.toString());
                
                Message msg = handler.obtainMessage();
                msg.obj = msgParam;
                handler.sendMessage(msg);
                return false;
    		}
    		finally
    		{
    			// Runs on every exit from the try block, including the early isQuit returns, so a
    			// waiting Cancel handler can stop waiting.
    			isStopped = true;
    		}
    		return true;
    	}
    	
    	public void run()
    	{
    		request(ahoHttpParameter);
    	}
    }
    
    /**
     * Needs the dialog built by the constructor; close() sets dlg to null, so call this once per
     * instance. The daemon thread does not keep the process alive.
     */
    public void showDialog()
    {
    	dlg.show();
    	thread = new RequestThread();
    	thread.setDaemon(true);
    	thread.start();
    	
    }
 	
}
