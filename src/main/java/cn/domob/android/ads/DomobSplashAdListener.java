package cn.domob.android.ads;

/**
 * 开屏广告监听接口。
 *
 */
public interface DomobSplashAdListener {
	
	/**
	 * 无广告或者广告载入失败
	 */
	public void onSplashLoadFailed();
	
	/**
	 * 广告展示在屏幕上
	 */
	public void onSplashPresent();
	
	/**
	 * 广告可以关闭
	 */
	public void onSplashDismiss();
	
}
