package com.zenratra.sdk.dataacqu.net;

import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeSyncClock {

	/**
	 * 是否已同步
	 */
	public boolean synced;
	/**
	 * 是否正在同步
	 */
	public boolean syncing;
	private static TimeSyncClock instance;
	private SyncListener listener;
	/**
	 * Per-host NTP timeout in milliseconds.
	 */
	private final int timeoutMillis = 3000;
	/**
	 * 同步所用UTC时间
	 */
	private long syncedTimeMillis = 0L;
	/**
	 * 同步时的启动时间
	 */
	private volatile long elapsedAtSync = 0L;
	/**
	 * 开始同步时的启动时间
	 */
	private long syncStartElapsed;
	/**
	 * 与系统时间的差异毫秒
	 */
	private long offsetMillis;

	/**
	 * 同步监听
	 */
	public interface SyncListener {
		/**
		 * 同步回调
		 */
		void onSynced();
	}

	private TimeSyncClock() {
		this.synced = false;
		this.syncing = false;
		this.listener = null;
	}

	/**
	 * Left-pads n with zeros to pad digits. For example, pad 2 and n 5 give "05". Longer numbers
	 * are not cut.
	 */
	private static void appendPadded(StringBuilder b, int pad, int n) {
		String s = Integer.toString(n);
		for (int i = 0; i < pad - s.length(); i++) {
			b.append('0');
		}
		b.append(s);
	}

	/**
	 * 获取 TimeSyncClock 实例.<br>
	 * <b>使用方式：</b> TimeSyncClock.getInstance()...
	 *
	 * @return TimeSyncClock 实例
	 */
	public static TimeSyncClock getInstance() {
		if (instance == null) {
			instance = new TimeSyncClock();
		}
		return instance;
	}

	/**
	 * 取得当前系统所用时区与UTC的差距
	 * @return 例如：东八区为 "+0800"，西三区为 "-0300"
	 */
	public static String getTimezoneOffsetString() {
		// The raw offset leaves out daylight saving. For example, -10800000 ms / 60000 = -180
		// minutes, giving "-0300".
		int offset = TimeZone.getDefault().getRawOffset() / 60000;
		char sign;
		if (offset < 0) {
			sign = '-';
			offset = -offset;
		} else {
			sign = '+';
		}
		StringBuilder b = new StringBuilder(9);
		b.append(sign);
		appendPadded(b, 2, offset / 60);
		appendPadded(b, 2, offset % 60);
		return b.toString();
	}

	private void syncTime() {
		NtpClient ntpClient;
		// Hosts are tried in order, and the first one that answers ends the loop.
		for (String host : com.zenratra.sdk.dataacqu.NtpServers.HOSTS) {
			ntpClient = new NtpClient();
			if(ntpClient.queryOffset(host,timeoutMillis)){
				if(!synced){
					// Elapsed time and adjusted wall time are captured together to anchor
					// getSyncedDate. elapsedAtSync is stored last, so a reader that sees it
					// non-zero also sees syncedTimeMillis.
					long elapsed = SystemClock.elapsedRealtime();
					this.offsetMillis = ntpClient.getOffset();
					syncedTimeMillis = System.currentTimeMillis() + ntpClient.getOffset();
					elapsedAtSync = elapsed;
					synced = true;
					if(listener != null) listener.onSynced();
				}
				return;
			}
		}
	}

	/**
	 * 开始同步 NTP 时间
	 *
	 */
	public void startSync(){
		// At most one background query runs. Once synced, further calls do nothing.
		if(synced) return;
		if(syncing) return;
		syncing = true;
		syncStartElapsed = SystemClock.elapsedRealtime();
		new Thread(()-> syncTime()).start();
	}
	/**
	 * 取得目前已同步NTP时间。
	 * @return 已同步的日期对象
	 */
	public Date getSyncedDate() {
		long elapsedInvoke = SystemClock.elapsedRealtime();
		Date result;
		//尚未同步时使用系统时间
		if (elapsedAtSync == 0L) {
			// Works out to the current system time.
			result = new Date(System.currentTimeMillis() - SystemClock.elapsedRealtime() + elapsedInvoke);
		} else {
			// Advances the synced time by elapsed realtime, so later wall clock changes have no
			// effect. For example, a sync at elapsed 5000 ms read at 8000 ms gives
			// syncedTimeMillis + 3000.
			result = new Date(elapsedInvoke - elapsedAtSync + syncedTimeMillis);
		}
		return result;
	}

	/**
	 * 重新取得最后与 NTP时间的差距
	 * @return 与 NTP时间 毫秒的差异
	 */
	public long getOffset(){
		return offsetMillis;
	}

	/**
	 * 1970年1月1日00:00:00以来的毫秒数
	 */
	public long getServerTimeMillis(){
		return getSyncedDate().getTime();
	}

	/***
	 * 返回时间字符串
	 * @param format 如："yyyy-MM-dd HH:mm.ss.SSS"
	 * @return 格式化字符
	 */
	public String formatServerTime(String format){
		Date date = new Date(getServerTimeMillis());
		// Uses the device's default locale and time zone.
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(date);
	}

	/**
	 * 初始化是否已经准备好，同步已经超过10秒也判定为同步完成。
	 * @return 是否已经同步或是同步启动超过十秒了
	 */
	public boolean isSynced(){
		// Also true once syncing started more than 10 000 ms of elapsed realtime ago, even with no
		// result.
		return synced || (syncing && (syncStartElapsed < (SystemClock.elapsedRealtime() - 10 * 1000L)));
	}
	public void setListener(SyncListener listener) {
		// Only the first listener is kept, and later ones are ignored.
		if(this.listener == null) this.listener = listener;
	}

}
