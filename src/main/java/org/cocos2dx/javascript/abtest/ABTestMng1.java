/*
 * Reads level-control parameters as plain RemoteConfig strings and pushes them into JavaScript.
 * init configures RemoteConfig and DataAcquisition without enabling A/B testing or registering an
 * A/B listener. getABTestTypeParam then reads through the lazily created singleton's getParam and
 * joins the parsed fields with dashes. initABTestData escapes that result and evaluates it on the
 * Cocos GL thread.
 */
package org.cocos2dx.javascript.abtest;

import android.app.Application;
import android.util.Log;

import com.zenratra.sdk.cconfig.ConfigOptions;
import com.zenratra.sdk.cconfig.RemoteConfig;
import com.zenratra.sdk.cconfig.json.RemoteConfigLog;
import com.zenratra.sdk.dataacqu.DataAcquisition;
import com.google.gson.Gson;

import org.cocos2dx.javascript.event.EasManager;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class ABTestMng1 {
    private static ABTestMng1 instance;
	
	private Application application = null;

	/**
	 * Chooses Level_ctrl_1_2 for 玩法类型 "new" and Level_ctrl_new otherwise, then produces the same
	 * field layout as ABTestMng.getABTestTypeParam. A null 玩法类型 throws before the try.
	 */
	public static String getABTestTypeParam(String 玩法类型) {
		boolean isNew = 玩法类型.equals("new");
		try {
			String 逻辑配置 = "Level_ctrl_new";
			if (isNew) {
				逻辑配置 = "Level_ctrl_1_2";
			}
			String paramsStr = "";

			//统计开始获取逻辑ab参数
			EasManager.trackEvent2("send_data", "start_get_data-1");
			String testString = ABTestMng1.getInstance().getParam(逻辑配置);
			System.out.println("abtest：testString" + testString);
			EasManager.trackEvent2("send_data", "get_data_success-1");

			// Only null and empty are screened here; a "-1" value goes straight to Gson, and any
			// parse failure is tracked as get_data_fail-1 in the catch block.
			if (testString == null || testString.length() <= 0) {
				EasManager.trackEvent2("send_data", "get_data_fail-1");
				return paramsStr;
			}

			if (玩法类型.equals("new")) {
				NewParamResult json = new Gson().fromJson(testString, NewParamResult.class);
				paramsStr = json.getTestType() + "-" + json.getScoreDeadline()
						+ "-"
						+ json.getScoreDeadlineInterval() + "-" + json.getScoreTopInterval() + "-" + json.getReviveRatio()
						+ "-" + json.getItemRatioArray() + "-" + json.getItemRatioArrayByMoney() + "-"
						+ json.getLevel1().get("bottomScore") + "," + json.getLevel1().get("topScore")
						+ "," + json.getLevel1().get("bottomUserItem") + "," + json.getLevel1().get("middleUseItem")
						+ "," + json.getLevel1().get("topUseItem") + "-" + json.getLevel2().get("bottomScore")
						+ "," + json.getLevel2().get("topScore") + "," + json.getLevel2().get("bottomUserItem")
						+ "," + json.getLevel2().get("middleUseItem") + "," + json.getLevel2().get("topUseItem");
			} else {
				ParamResult json = new Gson().fromJson(testString, ParamResult.class);
				paramsStr = json.getTestType() + "-" + json.getScoreDeadline()
						+ "-" + json.getScoreDeadlineInterval() + "-" + json.getScoreTopInterval() + "-"
						+ json.getReviveRatio() + "-" + json.getItemRatioArray() + "-" + json.getItemRatioArrayByMoney()
						+ "-"
						+ json.getBottomUserItem() + "-" + json.getMiddleUseItem() + "-" + json.getTopUseItem() + "-"
						+ json.getScoreDeadline1() + "-" + json.getScoreDeadline2() + "-" + json.getScoreDeadline3()
						+ "-" + json.getScoreDeadline4() + "-" + json.getScoreDeadline5();
			}
			System.out.println("abtest：return strs:" + paramsStr);
			return paramsStr;
		} catch (Exception e) {
			EasManager.trackEvent2("send_data", "get_data_fail-1");
			System.out.println("abtest：error:" + e.getMessage());
			e.printStackTrace();
		}
		return "";
	}

	public static void initABTestData(String 玩法类型) {

		String paramsStr = getABTestTypeParam(玩法类型);
		// Backslashes are doubled before quotes are escaped so the text stays a valid
		// double-quoted JavaScript string.
		final String script = String.format("window.ABTestUtils.callABTestParamFunc(\"%s\");",
				paramsStr.replace("\\", "\\\\").replace("\"", "\\\""));
		System.out.println("initABTestData："+paramsStr);
		// Evaluation is posted to the Cocos GL thread; errors there are only logged.
		Cocos2dxHelper.runOnGLThread(new Runnable() {
			public void run() {
				try {
					Cocos2dxJavascriptJavaBridge.evalString(script);
				} catch (Exception e) {
					Log.e("initABTestData:", e.getMessage());
				}
			}
		});
	}


	/**
	 * Lazily creates the instance on first use and reuses it afterwards.
	 */
	public static ABTestMng1 getInstance() {
		if (instance == null) {
			instance = new ABTestMng1();
		}
		return instance;
	}

	
	public void setActive(Application application) {
		this.application = application;
	}

	public Application getActive() {
		return application;
	}


	/**
	 * Turns on debug logging, sets disabled options and registers the load-status listener before
	 * RemoteConfig.init, then starts DataAcquisition with the same Application; exceptions are
	 * printed, not rethrown.
	 */
	public void init(final Application application) {
		try {
			RemoteConfigLog.setDebug(true);
			this.application = application;

			ConfigOptions options = new ConfigOptions.Builder().setEnabled(false).build();
			RemoteConfig.getInstance().setOptions(options);

			com.zenratra.sdk.cconfig.update.StatusCallback listener = new com.zenratra.sdk.cconfig.update.StatusCallback() {
				@Override
				public void onLoaded() {
					String s = "onActiveComplete = ";
					Log.i("YFRemoteConfig", s);
					s = "value = " + RemoteConfig.getInstance().getString("_cc_template_versio");
					Log.i("YFRemoteConfig", s);
				}

				@Override
				public void onFailed() {
					Log.i("YFRemoteConfig", "手动激活成功onFetchComplete");
					RemoteConfig.getInstance().triggerUpdate();
				}
			};
			RemoteConfig.getInstance().setListener(listener);//设置回调监听
			RemoteConfig.getInstance().init(this.application);

			DataAcquisition.init(application, new com.zenratra.sdk.dataacqu.init.InitCallback() {
				@Override
				public void onInitSuccess() {
					Log.i("YFRemoteConfig", "主实例初始化成功");
				}

				@Override
				public void onInitFailed(String s) {
					Log.i("YFRemoteConfig", "主实例初始化失败" + s);
				}
			});

		} catch (Exception e) {
			System.out.println("abtest 主实例初始化失败" + e.getMessage());
			e.printStackTrace();
		}

	}


	
	/**
	 * Returns the raw config string for the key as RemoteConfig gives it, with no default
	 * substituted.
	 */
	public String getParam(String key) {
		return RemoteConfig.getInstance().getString(key);
	}
	
}
