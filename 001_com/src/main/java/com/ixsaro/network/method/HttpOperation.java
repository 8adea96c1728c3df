/*
 * Runs one AhoHttp request with the parameter from setParameter and keeps the raw response bytes,
 * which callers parse afterwards as a JSON object or array. onPreExecute sets status to START and
 * sends it to the receiver. The background step ends with status COMPLATE, or ERROR with the
 * exception message. onPostExecute then sends that final status with a "success" bundle, and a
 * cancel sends -1 with "fail". onProgressUpdate is empty, so the receiver never sees the request
 * stages.
 */
package com.ixsaro.network.method;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.ixsaro.network.AhoHttp;
import com.ixsaro.network.AhoHttpParameter;
import com.ixsaro.service.ResultReceiver;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpOperation extends AsyncTask<String, Integer, Long> {
    Context mContext = null;
    public static final String BUNDLE_MESSAGE_STRING = "message";
    Handler handler = null;
    private int status = HttpOperationStatus.START;
    private String status_message = null;
    AhoHttpParameter _param = null;
    byte[] responseBytes = null;

    ResultReceiver mReceiver = null;

    public HttpOperation(Context _ctx) {
        this.mContext = _ctx;
    }

    @Override
    protected Long doInBackground(String... params) {

        // Values set before the check below are replaced: status ends as COMPLATE unless the catch
        // set ERROR.
        status = HttpOperationStatus.DATA_RES;
        AhoHttp aho = new AhoHttp();
        try {

            publishProgress(HttpOperationStatus.DATA_REQ);
            responseBytes = aho.requestToBytes(_param);
            publishProgress(HttpOperationStatus.DATA_RES);
            status = HttpOperationStatus.DATA_REQ;
        } catch (Exception e) {
            e.printStackTrace();
            status = HttpOperationStatus.ERROR;
            // Kept for getOperationStatus_message. It stays null after a success.
            status_message = e.getMessage();
        }

        if (status != HttpOperationStatus.ERROR) {
            status = HttpOperationStatus.COMPLATE;
        }
        return 0L;
    }

    /**
     * Parses the bytes as UTF-8 on each call. Before a response arrives the bytes are null, and
     * the String constructor's NullPointerException is caught, so the result is null, as it is for
     * text that is not an object.
     */
    public JSONObject getDataObjResponse() {
        JSONObject r = null;
        try {
            r = new JSONObject(new String(responseBytes, "UTF-8"));
            return r;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Works like getDataObjResponse, but a body that is an object rather than an array gives null.
     */
    public JSONArray getDataObjects() {

        JSONArray r = null;
        try {
            r = new JSONArray(new String(responseBytes, "UTF-8"));
            return r;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public int getOperationStatus() {
        return status;
    }

    public String getOperationStatus_message() {
        return status_message;
    }

    @Override
    protected void onCancelled() {
        if (mReceiver != null) {
            Bundle b = new Bundle();
            b.putString(BUNDLE_MESSAGE_STRING, "fail");
            // -1 is the same value as HttpOperationStatus.ERROR.
            mReceiver.send(-1, b);
        }
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Long result) {
        Toast.makeText(mContext, "end download", Toast.LENGTH_SHORT);
        try {
            if (mReceiver != null) {
                Bundle b = new Bundle();
                b.putString(BUNDLE_MESSAGE_STRING, "success");
                // The bundle says "success" for both codes, so receivers must tell 0 (COMPLATE)
                // from -1 (ERROR) by the result code.
                mReceiver.send(status, b);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPreExecute() {
        Toast.makeText(mContext, "start download", Toast.LENGTH_SHORT);
        status = HttpOperationStatus.START;
        // The receiver must be set before start to get START.
        if (mReceiver != null) {
            mReceiver.send(status, null);
        }
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {

    }

    public void setParameter(AhoHttpParameter _param) {
        this._param = _param;
    }

    public void setReceiver(ResultReceiver resultReceiver) {
        mReceiver = resultReceiver;
    }

    public void start() {
        this.execute();
    }
}
