/*
 * Applies stored activity data from ConfigStore and reports the outcome to RemoteConfig. It reads
 * the activity record and goes on only when its data is "0". It then takes the record's source as
 * the group name and applies that group's data if the store has any. The true or false result is
 * passed to onActivationChanged.
 */
package com.zenratra.sdk.cconfig.task;

import android.content.Context;
import android.text.TextUtils;

import com.zenratra.sdk.cconfig.RemoteConfig;
import com.zenratra.sdk.cconfig.store.ConfigStore;
import com.zenratra.sdk.cconfig.model2.ConfigRecord;
import com.zenratra.sdk.cconfig.json.RemoteConfigLog;

public class ActivityDataTask implements Runnable {
    private Context context;

    public ActivityDataTask(Context context) {
        this.context = context;
    }

    private boolean loadActivityData() {
        try {
            ConfigRecord configRecord = ConfigStore.getInstance(context).getActivityRecord();
            // Any other data value, including null, ends with false.
            if (!"0".equals(configRecord.data)){
                return false;
            }
            String gName = configRecord.source;
            if (TextUtils.isEmpty(gName)) return false;
            boolean hasData = ConfigStore.getInstance(context).hasActivityData(gName);
            if (hasData){
                ConfigStore.getInstance(context).applyActivityData(gName);
                return hasData;
            }
            return  false;
        } catch (Exception exception){
            // A null record or any store failure is logged and reported as false.
            RemoteConfigLog.log("YFRemoteConfigException " + exception.getMessage());
            return false;
        }
    }

    @Override
    public void run() {
        try {
            Boolean status = loadActivityData();
            RemoteConfigLog.log("YFRemoteConfigactivity data status:" + status);
            RemoteConfig.getInstance().onActivationChanged(3, status);
        } catch (Exception ignored) {
        }
    }
}
