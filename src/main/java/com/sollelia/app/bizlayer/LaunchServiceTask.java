/*
 * Runs one server request on a background thread and routes its outcome to four callbacks on the
 * main thread. doInBackground posts the request's JSON to the current server address plus its
 * profix and parses the reply; any exception yields a null response. onPostExecute calls
 * jobsWhenResultReceived, then the success handler for respCode 0 or the failure handler
 * otherwise. A null response goes to jobsWhenResultIsNull with a message instead. setRequest must
 * run before execution, as MasoudService.launch does.
 */
package com.sollelia.app.bizlayer;

import android.app.Application;
import android.os.AsyncTask;
import android.util.Log;

import com.sollelia.app.R;
import com.sollelia.app.app.KarenApplication;
import com.sollelia.app.cloud.CloudAgent;
import com.sollelia.app.data.Statics;

import org.json.JSONObject;

public abstract class LaunchServiceTask extends AsyncTask<Void, Void, ResponseObject> {
    /**
     * Set by setRequest before execution; subclasses read it, e.g. for its trace number in
     * jobsWhenResultIsNull.
     */
    protected RequestObject request;
    /**
     * The address this request used, kept so onPostExecute can tell whether another request has
     * already switched servers.
     */
    private String usedServerAddress;
    private boolean clientErrorStatus;

    void setRequest(RequestObject request) {
        this.request = request;
    }

    @Override
    protected ResponseObject doInBackground(Void... valueChange) {
        ResponseObject response = null;
        try {
            Log.d("MasAsyncTask", "Send to cloud: " + request.getJSONObject().toString());
            usedServerAddress = Statics.getServerAddress();
            String res = CloudAgent.invokeSendService(KarenApplication.getInstance(), usedServerAddress + request.getProfix(), request.getJSONObject(), true);
            Log.d("LaunchTask", "Received from cloud:" + res);
            response = ResponseObject.fromJSON(new JSONObject(res));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Read from Statics right after this call. A 400 to 499 status then picks
        // message_error_1200 and skips the server switch.
        clientErrorStatus = Statics.getLastConnectionStatusCode() >= 400 && Statics.getLastConnectionStatusCode() < 500;
        return response;
    }

    public abstract void jobsWhenResultIsFailed(ResponseObject responseObject);

    public abstract void jobsWhenResultIsNull(String result);

    public abstract void jobsWhenResultIsSuccessful(ResponseObject responseObject);

    public abstract void jobsWhenResultReceived(ResponseObject responseObject);

    @Override
    protected void onPostExecute(ResponseObject responseObject) {
        Log.w("LaunchTask", "onPostExecute");
        if (responseObject != null) {
            jobsWhenResultReceived(responseObject);
            if (responseObject.getRespCode() == 0)
                jobsWhenResultIsSuccessful(responseObject);
            else jobsWhenResultIsFailed(responseObject);

        } else {
            Application instance;
            int messageId;
            if (clientErrorStatus) {
                instance = KarenApplication.getInstance();
                messageId = R.string.message_error_1200;
            } else {
                // Switch to the other server address for the next request, unless another request
                // has already switched away from the address this one used
                if (usedServerAddress != null && usedServerAddress.equals(Statics.getServerAddress()))
                    Statics.setServerAddress(usedServerAddress.equals(KarenApplication.getInstance().getString(R.string.server_address)) ?
                            KarenApplication.getInstance().getString(R.string.server_address_alternative) : KarenApplication.getInstance().getString(R.string.server_address));
                instance = KarenApplication.getInstance();
                messageId = R.string.connection_error_fa;
            }
            jobsWhenResultIsNull(instance.getString(messageId));
        }
        cancel(true);
    }
}
