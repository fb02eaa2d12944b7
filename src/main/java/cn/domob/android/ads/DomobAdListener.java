package cn.domob.android.ads;

/**
 * 广告结果监听接口。
 * 
 */
public interface DomobAdListener {
	/**
	 * 在接收到新广告后调用。
	 * 
	 * @param adView
	 *            接收到的<code>AdView</code>对象
	 */
	public void onReceivedFreshAd(DomobAdView adView);

	/**
	 * 在获取新广告失败后调用。
	 * 
	 * @param adView
	 *            对应的<code>AdView</code>对象
	 */
	public void onFailedToReceiveFreshAd(DomobAdView adView);

	/**
	 * 在用户点击广告并使用内置的浏览器浏览时调用。该方法提供机会要求停止应用中需暂停的活动。
	 */
	public void onLandingPageOpening();

	/**
	 * 在用户关闭内置浏览器返回应用时调用。该方法提供机会要求恢复应用中的暂停的活动。
	 */
	public void onLandingPageClose();
}
