package com.tormelin.advertise;

import android.content.Context;

/**
 * 激励视频统一抽象
 * @param <T> 不同平台具体的实现类型
 */
public abstract class RewardAd<T> {

	/**
	 * Platform-specific ad object; it may be null, as DefaultRewardAd passes null.
	 */
	protected T target;

	public RewardAd(T target) {
		this.target = target;
	}

	/**
	 * 加载广告资源
	 */
	public abstract void load();

	/**
	 * 附加在ui上
	 * @param context
	 */
	public void attach(Context context) {

	}

	/**
	 * 设置广告代码位
	 * @param posId
	 */
	public void setUnitId(String posId) {

	}

	/**
	 * 展示广告
	 */
	public void show() {

	}

	/**
	 *为需要在某锚点view 上面展示广告的实现方法
	 * @param context
	 */
	public void showIn(Context context) {

	}

	/**
	 * 关闭广告
	 */
	public void dismiss() {

	}

	/**
	 * 从ui上取下
	 * @param context
	 */
	public void dismissFrom(Context context) {

	}

}
