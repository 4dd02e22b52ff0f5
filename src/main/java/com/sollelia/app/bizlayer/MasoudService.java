/*
 * Builds a RequestObject from app and device state plus the given mti, prCode and extra data, and
 * launch sends it through the supplied LaunchServiceTask. launch picks a trace number and records
 * the service. When Tools.isTransactionStarting says so, it also records a TransactionRecordItem.
 * It then starts the task.
 */
package com.sollelia.app.bizlayer;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.sollelia.app.app.KarenApplication;
import com.sollelia.app.data.Statics;
import com.sollelia.app.data.TransactionRecordItem;
import com.sollelia.app.database.DatabaseManager;
import com.sollelia.app.utilities.Tools;

import org.json.JSONObject;

public class MasoudService {
    protected LaunchServiceTask launchServiceTask;
    protected Context context;
    protected String label;
    protected RequestObject reqObj;

    public MasoudService(Context context, int mti, int prCode, JSONObject exData, LaunchServiceTask launchServiceTask) {
        this.context = context;
        reqObj = new RequestObject();
        reqObj.setAppId(Statics.getApplicationId());
        reqObj.setAppInfo(Statics.getApplicationInfo(context));
        reqObj.setAddress(Statics.getAddress(context));
        reqObj.setDevCode(KarenApplication.getDeviceIdentifier());
        reqObj.setMti(mti);
        reqObj.setCldt(Statics.getLocalDate());
        reqObj.setPrCode(prCode);
        reqObj.setExtraData(exData);
        this.launchServiceTask = launchServiceTask;
    }

    public Context getContext() {
        return context;
    }

    public String getLabel() {
        return label;
    }

    public RequestObject getReqObj() {
        return reqObj;
    }

    public void jobsWhenServiceDoneSuccessfully(String... params) {
    }

    public void launch() {
        int maxTranId = DatabaseManager.dbh.getMaxTranId();
        long traceNum = PreferenceManager.getDefaultSharedPreferences(context).getLong("trace_no", 0);
        boolean shouldIncreaseTraceNum = Tools.increaseTraceNumber(MasoudService.this);
        // With no transaction stored (max 0), the saved trace_no preference plus 1 is used, e.g.
        // 41 gives 42. Otherwise the max id is reused, or incremented when
        // Tools.increaseTraceNumber returns true, e.g. 57 gives 57 or 58.
        reqObj.setTraceNo(maxTranId == 0 ? traceNum + 1 : (shouldIncreaseTraceNum ? maxTranId + 1 : maxTranId));
        launchServiceTask.setRequest(reqObj);
        // Database errors are printed and ignored; the request is still sent.
        try {
            if (Tools.isTransactionStarting(this)) {
                TransactionRecordItem tran = new TransactionRecordItem(this);
                DatabaseManager.dbh.addFinancialTransaction(tran);
            }

            DatabaseManager.dbh.addService(reqObj.getTraceNo(), reqObj.getPrCode());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The thread pool lets requests run in parallel instead of queuing on AsyncTask's serial
        // default executor.
        launchServiceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
