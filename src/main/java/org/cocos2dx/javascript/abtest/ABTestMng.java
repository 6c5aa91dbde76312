/*
 * Reads remote-config and A/B-test values through the RemoteConfig SDK and turns them into
 * dash-separated strings for the game's JavaScript side. init must run first: it registers the
 * A/B-test and load-status callbacks, then starts RemoteConfig and DataAcquisition with the stored
 * Application. The static getters read through the lazily created singleton's getABTestParam
 * (default "-1") or getConfigParam. Most of them parse JSON with Gson and return an empty string
 * when the value is missing, "-1" or unparseable, often tracking a get_data_fail-1 event through
 * EasManager. initABTestData pushes the getABTestTypeParam result into JavaScript on the GL
 * thread.
 */
package org.cocos2dx.javascript.abtest;

import android.app.Application;
import android.util.Log;

import com.zenratra.sdk.cconfig.ConfigOptions;
import com.zenratra.sdk.cconfig.RemoteConfig;
import com.zenratra.sdk.cconfig.json.RemoteConfigLog;
import com.zenratra.sdk.dataacqu.DataAcquisition;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.javascript.event.EasManager;
import org.cocos2dx.javascript.util.UtilManager;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class ABTestMng {
    /**
     * Shared instance created by getInstance; every static getter reads config through it.
     */
    private static ABTestMng instance;
	
	/**
	 * Application handed to RemoteConfig and DataAcquisition in init; it can also be replaced
	 * through setActive.
	 */
	private Application application = null;
	
	/**
	 * Returns the raw A/B-test value stored under the 玩法类型 key, or "-1" when the SDK has none,
	 * since getABTestParam supplies that default.
	 */
	public static String getAppOpenAdParam(String 玩法类型) {
		return ABTestMng.getInstance().getABTestParam(玩法类型);
	}

	/**
	 * Reads the gdprFlag config string; only an exception from the lookup falls back to "0", and
	 * any other result is returned exactly as the SDK gives it.
	 */
	public static String getGdpr() {
		try {
			return ABTestMng.getInstance().getConfigParam("gdprFlag");
		} catch (Exception e) {
			System.out.println("abtest：error:" + e.getMessage());
			e.printStackTrace();
		}
		return "0";
	}

	/**
	 * Builds the interstitial-ad setting string for one 玩法类型 from the JSON under
	 * adInterstitialStrategy. For endless, daily, puzzle and limit it collects level-frequency
	 * pairs for the fail, win and restart pages, plus newLevel for puzzle and limit; 关卡 only
	 * matters for limit. Any exception, such as a missing key or a non-numeric level, is tracked
	 * as get_data_fail-1 and yields an empty string.
	 */
	public static String getAdInterstitialParam(String 玩法类型, String 关卡) {
		try {

			String 逻辑配置 = "adInterstitialStrategy";

			System.out.println("YFRemoteConfig abtest： code:" + 逻辑配置);

			String testString = ABTestMng.getInstance().getConfigParam(逻辑配置);
			System.out.println("YFRemoteConfig abtest： getConfigValue response00:" + testString);
			// Falls back to the same key with an _1 suffix when the primary value is null or
			// empty; the -1 check below applies to whichever value is left.
			if (testString == null || testString.length() == 0) {
				testString = ABTestMng.getInstance().getConfigParam(逻辑配置 + "_1");
			}
			System.out.println("YFRemoteConfig abtest： getConfigValue response11:" + testString);
			if (testString == null || testString.length() == 0 || testString.equals("-1")) {
				return "";
			}

			// Gson maps untyped JSON numbers to Double, which is why level, frequency and newLevel
			// are read with Double.valueOf and truncated by intValue.
			Map<String, Object> map = new Gson().fromJson(testString, HashMap.class);

			String returnStr = "";

			// For country the raw country value is kept; failStr stays empty for this type, so the
			// assembly block at the end does not overwrite it.
			if ("country".equals(玩法类型)) {
				returnStr = map.get("country").toString();
			}

			String winStr = "";
			String failStr = "";
			String restartStr = "";

			if ("endless".equals(玩法类型)) {
				// The nested array is turned back into text with toString and parsed again into a
				// list of page maps; if two entries share a page name, the later one wins.
				List<Map<String, Object>> pages = new Gson().fromJson(map.get("endless").toString(), ArrayList.class);
				for (int index = 0; index < pages.size(); index++) {
					String page = pages.get(index).get("page").toString();
					if ("fail".equals(page)) {
						// A page entry with page fail, level 3 and frequency 2 arrives as 3.0 and
						// 2.0 and gives failStr "3-2".
						failStr = Double.valueOf(pages.get(index).get("level").toString()).intValue() + "-"
								+ Double.valueOf(pages.get(index).get("frequency").toString()).intValue();
					}
					if ("win".equals(page)) {
						winStr = Double.valueOf(pages.get(index).get("level").toString()).intValue() + "-"
								+ Double.valueOf(pages.get(index).get("frequency").toString()).intValue();
					}
					if ("restart".equals(page)) {
						restartStr = Double.valueOf(pages.get(index).get("level").toString()).intValue() + "-"
								+ Double.valueOf(pages.get(index).get("frequency").toString()).intValue();
					}
				}
			}

			if ("daily".equals(玩法类型)) {
				List<Map<String, Object>> pages = new Gson().fromJson(map.get("daily").toString(), ArrayList.class);
				for (int index = 0; index < pages.size(); index++) {
					String page = pages.get(index).get("page").toString();
					if ("fail".equals(page)) {
						failStr = Double.valueOf(pages.get(index).get("level").toString()).intValue() + "-"
								+ Double.valueOf(pages.get(index).get("frequency").toString()).intValue();
					}
					if ("win".equals(page)) {
						winStr = Double.valueOf(pages.get(index).get("level").toString()).intValue() + "-"
								+ Double.valueOf(pages.get(index).get("frequency").toString()).intValue();
					}
					if ("restart".equals(page)) {
						restartStr = Double.valueOf(pages.get(index).get("level").toString()).intValue() + "-"
								+ Double.valueOf(pages.get(index).get("frequency").toString()).intValue();
					}
				}
			}

			String newLevelStr = "";

			if ("puzzle".equals(玩法类型)) {
				System.out.println("getAdInterstitialParam endless:" + map.get("puzzle"));
				// Unlike endless and daily, puzzle holds an object whose page field is the list
				// and whose optional newLevel sits beside it.
				Map<String, Object> puzzleMap = new Gson().fromJson(map.get("puzzle").toString(), HashMap.class);
				System.out.println("getAdInterstitialParam puzzleMap:" + puzzleMap);
				List<Map<String, Object>> pages = new Gson().fromJson(puzzleMap.get("page").toString(),
						ArrayList.class);
				System.out.println("getAdInterstitialParam lsit:" + pages);
				for (int index = 0; index < pages.size(); index++) {
					String page = pages.get(index).get("page").toString();
					if ("fail".equals(page)) {
						failStr = Double.valueOf(pages.get(index).get("level").toString()).intValue() + "-"
								+ Double.valueOf(pages.get(index).get("frequency").toString()).intValue();
					}
					if ("win".equals(page)) {
						winStr = Double.valueOf(pages.get(index).get("level").toString()).intValue() + "-"
								+ Double.valueOf(pages.get(index).get("frequency").toString()).intValue();
					}
					if ("restart".equals(page)) {
						restartStr = Double.valueOf(pages.get(index).get("level").toString()).intValue() + "-"
								+ Double.valueOf(pages.get(index).get("frequency").toString()).intValue();
					}
				}
				if (puzzleMap.get("newLevel")!=null) {
					newLevelStr = Double.valueOf(puzzleMap.get("newLevel").toString()).intValue()+"";
				}
			}

			if ("limit".equals(玩法类型)) {
				System.out.println("getAdInterstitialParam limit:" + map.get("limit"));
				Map<String, Object> limitMap = new Gson().fromJson(map.get("limit").toString(), HashMap.class);
				System.out.println("getAdInterstitialParam limit:" + limitMap);
				// 关卡 "2" selects level2, "3" selects level3 and any other text selects level1; a
				// null 关卡 throws and ends in the catch block.
				String levelKey = "level1";
				if (关卡.equals("2")) {
					levelKey = "level2";
				} else if (关卡.equals("3")) {
					levelKey = "level3";
				}
				List<Map<String, Object>> pages = new Gson().fromJson(limitMap.get(levelKey).toString(),
						ArrayList.class);
				System.out.println("getAdInterstitialParam lsit:" + pages);
				for (int index = 0; index < pages.size(); index++) {
					String page = pages.get(index).get("page").toString();
					if ("fail".equals(page)) {
						failStr = Double.valueOf(pages.get(index).get("level").toString()).intValue() + "-"
								+ Double.valueOf(pages.get(index).get("frequency").toString()).intValue();
					}
					if ("win".equals(page)) {
						winStr = Double.valueOf(pages.get(index).get("level").toString()).intValue() + "-"
								+ Double.valueOf(pages.get(index).get("frequency").toString()).intValue();
					}
					if ("restart".equals(page)) {
						restartStr = Double.valueOf(pages.get(index).get("level").toString()).intValue() + "-"
								+ Double.valueOf(pages.get(index).get("frequency").toString()).intValue();
					}
				}
				if (limitMap.get("newLevel")!=null) {
					newLevelStr = Double.valueOf(limitMap.get("newLevel").toString()).intValue()+"";
				}
			}

			// Win, restart and newLevel are only appended after a fail pair was found. Example:
			// fail 3-2, win 5-1, no restart, newLevel 4 gives "3-2-5-1-4"; absent parts are
			// skipped, so later values shift position.
			if (failStr.length() > 0) {

				returnStr = failStr;
				if (winStr.length() > 0) {
					returnStr = failStr + "-" + winStr;
				}
				if (restartStr.length() > 0) {
					returnStr = returnStr + "-" + restartStr;
				}
				if (newLevelStr.length() > 0) {
					returnStr = returnStr + "-" + newLevelStr;
				}
			}
			
			return returnStr;
		} catch (Exception e) {
			EasManager.trackEvent2("send_data", "get_data_fail-1");
			System.out.println("abtest：error:" + e.getMessage());
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Builds the dash-joined level-control parameters: 玩法类型 "new" reads Level_ctrl_1_2 into
	 * NewParamResult, anything else reads Level_ctrl_new into ParamResult. The equals call sits
	 * outside the try, so a null 玩法类型 throws to the caller.
	 */
	public static String getABTestTypeParam(String 玩法类型) {
		boolean isNew = 玩法类型.equals("new");

		try {
			String 逻辑配置 = "Level_ctrl_new";
			if (isNew) {
				逻辑配置 = "Level_ctrl_1_2";
			}

			System.out.println("YFRemoteConfig abtest： code:" + 逻辑配置);
			String testString = ABTestMng.getInstance().getConfigParam(逻辑配置);
			System.out.println("YFRemoteConfig abtest： getConfigValue response:" + testString);
			// The A/B-test value for the same key is only logged; the result is built from the
			// config string.
			String testString1 = ABTestMng.getInstance().getABTestParam(逻辑配置);
			System.out.println("YFRemoteConfig abtest：getABTestValue response2:" + testString1);
			// A null, empty or "-1" config value counts as a failed fetch: get_data_fail-1 is
			// tracked and an empty string returned.
			if (testString == null || testString.length() <= 0 || testString.equals("-1")) {
				EasManager.trackEvent2("send_data", "get_data_fail-1");
				return "";
			}
			String paramsStr = "";
			if (玩法类型.equals("new")) {
				NewParamResult json = new Gson().fromJson(testString, NewParamResult.class);
				// Seven shared fields joined by dashes, then level1 and level2 as five
				// comma-joined values each; a key missing from a level map prints as null, while a
				// missing level map throws into the catch block.
				paramsStr = json.getTestType() + "-" + json.getScoreDeadline() + "-"
						+
						json.getScoreDeadlineInterval() + "-" + json.getScoreTopInterval() + "-" + json.getReviveRatio()
						+
						"-" + json.getItemRatioArray() + "-" + json.getItemRatioArrayByMoney() + "-"
						+
						json.getLevel1().get("bottomScore") + "," + json.getLevel1().get("topScore")
						+
						"," + json.getLevel1().get("bottomUserItem") + "," + json.getLevel1().get("middleUseItem")
						+
						"," + json.getLevel1().get("topUseItem") + "-" + json.getLevel2().get("bottomScore")
						+
						"," + json.getLevel2().get("topScore") + "," + json.getLevel2().get("bottomUserItem")
						+
						"," + json.getLevel2().get("middleUseItem") + "," + json.getLevel2().get("topUseItem");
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

	/**
	 * Returns the bottom-top pair for stage a, b or c from the firstScoreParam JSON, with an empty
	 * 关卡 treated as a. Numbers come back as Gson Doubles, so {"a":{"bottom":10,"top":50}} with 关卡
	 * a gives "10.0-50.0". Other stage names return an empty string without a tracked event; a
	 * missing or "-1" value tracks get_data_fail-1.
	 */
	public static String getABTestFirstScoreParam(String 关卡) {
		try {
			String abFirstScoreCode="firstScoreParam";
			System.out.println("YFRemoteConfig getABTestFirstScoreParam： code:" + abFirstScoreCode);
			String firstScoreValue = ABTestMng.getInstance().getConfigParam(abFirstScoreCode);
			System.out.println("YFRemoteConfig abtest： getConfigValue response:" + firstScoreValue);
			if ("".equals(关卡)) {
				关卡 = "a";
			}
			if (firstScoreValue != null && firstScoreValue.length() > 0 && !firstScoreValue.equals("-1")) {
				
				Map<String, Object> map = new Gson().fromJson(firstScoreValue, HashMap.class);
				System.out.println("getABTestFirstScoreParam :" + map.get("a"));
				String returnStr = "";

				if (关卡.equals("a")) {
					HashMap<String, Object> levelStageMap = new Gson().fromJson(map.get("a").toString(), HashMap.class);
					returnStr = levelStageMap.get("bottom")+"-"+levelStageMap.get("top");
				}

				if (关卡.equals("b")) {
					HashMap<String, Object> levelStageMap = new Gson().fromJson(map.get("b").toString(), HashMap.class);
					returnStr = levelStageMap.get("bottom")+"-"+levelStageMap.get("top");
				}

				if (关卡.equals("c")) {
					HashMap<String, Object> levelStageMap = new Gson().fromJson(map.get("c").toString(), HashMap.class);
					returnStr = levelStageMap.get("bottom")+"-"+levelStageMap.get("top");
				}

				System.out.println("abtest：return strs1:" + returnStr);

				return returnStr;
			}
			EasManager.trackEvent2("send_data", "get_data_fail-1");
		} catch (Exception e) {
			EasManager.trackEvent2("send_data", "get_data_fail-1");
			System.out.println("abtest：error:" + e.getMessage());
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Fetches the level-control string and passes it to window.ABTestUtils.callABTestParamFunc in
	 * the JavaScript engine; an empty result is still delivered, as an empty argument.
	 */
	public static void initABTestData(String 玩法类型) {

		String paramsStr = getABTestTypeParam(玩法类型);
		final String script = String.format("window.ABTestUtils.callABTestParamFunc(\"%s\");",
				paramsStr.replace("\\", "\\\\").replace("\"", "\\\""));
		// The script is posted to the Cocos GL thread instead of being evaluated on the caller's
		// thread; failures there are only logged.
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
	 * Lazily creates the instance on first use and returns the same object afterwards.
	 */
	public static ABTestMng getInstance() {
		if (instance == null) {
			instance = new ABTestMng();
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
	 * Configures RemoteConfig before starting it: A/B testing and debug logging are switched on,
	 * options are built with setEnabled(false), and both listeners are registered before init so
	 * their callbacks exist when loading begins. Exceptions are printed and not rethrown.
	 */
	public void init(final Application application) {
		try {
			RemoteConfig.getInstance().setAbTestEnabled(true);

			RemoteConfigLog.setDebug(true);
			this.application = application;
		
			ConfigOptions options = new ConfigOptions.Builder().setEnabled(false).build();
			RemoteConfig.getInstance().setOptions(options);
			//AB测试监听回调
			RemoteConfig.getInstance().setAbTestListener(new com.zenratra.sdk.cconfig.update.SimpleCallback() {
				@Override
				public void onComplete() {
					System.out.println("abtest 当前ab测试配置有更新");
					String abStr = RemoteConfig.getInstance().getValue("appOpenAd", "-1");
					
					if("-1".equals(abStr)) {
						System.out.println("abtest appOpenAd");
					} else if ("0".equals(abStr)) {
						UtilManager.callbackABtestAppOpenInfo(abStr);
						
					}  else if ("1".equals(abStr)) {
						UtilManager.callbackABtestAppOpenInfo(abStr);
					}
					
					System.out.println("abtest key= appOpenAd" + "value = " + abStr);
				}
			});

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

			// DataAcquisition starts after RemoteConfig with the same Application; its outcome is
			// only logged.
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
	 * Reads an A/B-test value, returning "-1" when the key has no value.
	 */
	public String getABTestParam(String key) {
		return RemoteConfig.getInstance().getValue(key, "-1");
	}
	
	/**
	 * Reads a plain config string; callers check the result for null, empty and "-1" themselves.
	 */
	public String getConfigParam(String key) {
		return RemoteConfig.getInstance().getString(key);
	}
	
}
