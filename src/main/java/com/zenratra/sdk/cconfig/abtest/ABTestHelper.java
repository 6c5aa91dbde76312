/*
 * Drives fetching of experiment configuration: init loads the stored experiments and registers for
 * "uabtest" config changes, and each change starts a retry chain. Each attempt is a RetryTask
 * posted on TaskRunner's handler that makes a fresh ABTestRequester call. Its RetryCallback either
 * steps the chain down, or on success or error code 2001 hands over to scheduleLoop, whose single
 * Timer repeats the chain periodically.
 */
package com.zenratra.sdk.cconfig.abtest;

import android.content.Context;
import android.os.SystemClock;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import com.zenratra.sdk.cconfig.model.Experiment;
import com.zenratra.sdk.cconfig.update.SimpleCallback;
import com.zenratra.sdk.cconfig.util.Logger;
import com.zenratra.sdk.cconfig.util.JsonFormatter;
import com.zenratra.sdk.cconfig.util.TaskRunner;
import com.zenratra.sdk.dataacqu.config.ConfigCallback;
import com.zenratra.sdk.dataacqu.config.ConfigManager;

public class ABTestHelper {

    private Context context;

    SimpleCallback listener;

    /**
     * At most one loop timer is live, because scheduleLoop cancels the previous one before storing
     * the next.
     */
    private Timer loopTimer;

    public void init(Context context, SimpleCallback listener) {
        this.context = context;
        this.listener = listener;

        //加载本地配置
        ABTestCacheManager.getInstance().loadFromDiskCache();

        // Nothing removes tasks that are already posted, so a change arriving while a chain is
        // pending starts a second chain alongside it.
        ConfigManager.getInstance(context).registerListener("uabtest", new ConfigCallback() {
            @Override
            public void onConfigChanged(JSONObject cfg, String type) {
                Logger.debug("YFemoeABTestHelperConfigChangedListener onStateChanged" + cfg);
                scheduleRetry(cfg, 4, 0);

            }
        });
    }

    /**
     * 重试请求实验更新
     */
    final void scheduleRetry(JSONObject cfg, int count, long startTime) {
        // The chain ends once the count drops below zero, after at most five attempts.
        if (count < 0) {
            return;
        }

        long elapsedRealtime = SystemClock.elapsedRealtime();
        // Delays by count: 4 runs at once, 3 to 1 wait 20 s each, and 0 waits 300 s; a chain that
        // fails all the way spans about 6 minutes.
        long delay = 20000L;
        if (count == 0) {
            delay = 300000L;
        }else if (count == 4){
            delay = 0;
        }

        Logger.debug("YFemoeABTestHelper " + "当前请求重试次数:" + count + " " + "当前请求等待时间:" + delay / 1000 + "秒");

        // The task gets the current elapsed realtime in place of the startTime passed in.
        ABTestHelper.RetryTask task = new ABTestHelper.RetryTask(cfg, count, elapsedRealtime);
        TaskRunner.getHandler().postDelayed(task, delay);
    }

    /**
     * 定时循环请求实验配置
     */
    final synchronized void scheduleLoop(JSONObject cfg, long delay) {

        // Each call replaces the previous loop with a new Timer that repeats every delay ms, with
        // each tick starting a new retry chain.
        if (loopTimer != null) {
            // Cancelling also ends the old Timer's background thread, so repeated calls do not
            // pile up threads.
            loopTimer.cancel();
        }
        Timer timer = new Timer();
        loopTimer = timer;
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Logger.debug("倒计时重新请求AB测试参数");
                scheduleRetry(cfg,4, 0);
            }
        };

        // A zero delay means the success case and is turned into 4 hours, 14,400,000 ms.
        if (delay == 0){
            delay = 4 * 60 * 60 * 1000;
        }

        Logger.debug("循环定时请求时间"+ delay);
        // Fixed-delay repeat, with the first run one full delay from now, not immediately.
        timer.schedule(task, delay, delay);
    }



    /**
     * 请求实验配置的任务
     */
    class RetryTask implements Runnable {
        final JSONObject cfg;
        final int retryCount;
        final long startTime;

        RetryTask(JSONObject cfg, int retryCount, long startTime) {
            this.cfg = cfg;
            this.retryCount = retryCount;
            this.startTime = startTime;
        }

        @Override
        public void run() {
            Logger.debug("YFemoeABTestHelper" + " 开始一个请求ab测试配置任务");
            // A new requester is created for every attempt, so no state carries over between
            // attempts.
            ABTestRequester<Map<String, Experiment>> requester = new ABTestRequester<>();

            requester.request(null, cfg, new RetryCallback(this));
        }


        /**
         * 请求ab配置后回调
         */
        class RetryCallback implements ABTestCallback<Map<String, Experiment>> {
            final RetryTask retryTask;

            RetryCallback(RetryTask retryTask) {
                this.retryTask = retryTask;
            }

            @Override
            public void onError(int code, String msg) {
                Logger.debug("YFemoeABTestHelper code:" + code + "请求ABLog错误，重试" + msg);

                // Code 2001 ends the retry chain and polls every 5 minutes instead, replacing any
                // 4-hour loop.
                if (code == 2001){
                    //3.定时轮询
                    ABTestHelper.this.scheduleLoop(retryTask.cfg,300000L);
                } else {
                    // 1.重试机制
                    ABTestHelper.this.scheduleRetry(retryTask.cfg, retryTask.retryCount - 1, retryTask.startTime);
                }
            }

            /**
             * 请求成功后通知监听并进行循环请求
             */
            @Override
            public void onSuccess(Map<String, Experiment> result) {

                //打印当前请求完成的实验
                Logger.debug("当前请求并更新完成的配置" + JsonFormatter.mapToString(result));

                if (ABTestHelper.this.listener != null) {
                    ABTestHelper.this.listener.onComplete();
                } else {
                    Logger.debug("当前请求配置更新监听为null");
                }
                // 2.循环拉取
                ABTestHelper.this.scheduleLoop(retryTask.cfg, 0);
            }
        }
    }
}
