/*
 * Text-link banner whose size and styling come from the caller rather than from JallaTixAdSize.
 * Both publisher-ID constructors pass Size_word_Banner, for which the size lookups give 0, so
 * setBannerAttribute supplies the width and height. setWordAttribute supplies a CSS font string
 * and colors converted to rgba() form. On each ad load, onLoadAdFinish resizes viewSwitcher and
 * installs the animation pair from factory 68, whose hide animation swaps the front and back web
 * views when it ends.
 */
package com.jallatix.android;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.FrameLayout;

public class JallaTixAdWordBanner extends RefreshingAdView {
	public JallaTixAdWordBanner(Context context, String publisherID, String keyword, String customData) {
		super(context, JallaTixAdSize.Size_word_Banner, publisherID, keyword, customData);
	}

	public JallaTixAdWordBanner(Context context, int mode, String publisherID, String keyword, String customData) {
		super(context, JallaTixAdSize.Size_word_Banner, publisherID, keyword, customData);
	}

	public JallaTixAdWordBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置锚文本banner的属性，其中宽度和高度是必须的
	 * 
	 * @param width
	 *            该banner的宽度
	 * @param height
	 *            该banner的高度
	 */
	public void setBannerAttribute(int width, int height) {
		// Stored in inherited fields that onLoadAdFinish reads, so values set after a load take
		// effect at the next one.
		this.width = width;
		this.height = height;
	}

	/**
	 * 设置锚文本版式的字体及颜色，其中字体大小和颜色是必须的，背景为可选
	 * 
	 * @param fontSizeAndFamily
	 *            字体大小及字型。注：请务必按照实际的css的表现方式书写。以下是正确书写的范例：14px Georgia,
	 *            Helvetica, Arial, sans-serif
	 * @param fontColorAndAlpha
	 *            字体的颜色。注：如果是普通16进制的颜色请直接按照css的书写方式写。
	 *            如果需要有透明度的rgba(r,g,b,a)，请用8位的16进制，比如#ffffffff其中前两位是透明度，比如#00ffffff是全透明的,#ffffffff是不透明的.
	 * @param backColorAndAlpha
	 *            字体背景的颜色。用法同第二个字体前景颜色设置
	 */
	public void setWordAttribute(String fontSizeAndFamily, String fontColorAndAlpha, String backColorAndAlpha) {
		this.fontSize = fontSizeAndFamily;
		this.fontColor = toRgba(fontColorAndAlpha);
		this.backgroundColor = toRgba(backColorAndAlpha);
	}
	
	private static String toRgba(String fontColorAndAlpha) {
		// Only nine-character input ('#' plus eight hex digits, alpha first) is converted;
		// anything else, such as "#ff0000", is returned unchanged.
		if(fontColorAndAlpha.length()==9){
			String x = fontColorAndAlpha.substring(1, fontColorAndAlpha.length());
			String[] arr = {"a","b","c","d","e","f"};
			int result = 0;
			int mark = 1;
			// Digits are read from the right, with a to f in either case rewritten as "10" to
			// "15". Each is multiplied by the place value mark, which grows 16-fold per digit. A
			// non-hex character makes parseInt throw NumberFormatException.
			for(int i =x.length()-1;i>=0;i--){
				String s = x.substring(i,i+1);
				for(int k=0;k<arr.length;k++){
					if(s.equalsIgnoreCase(arr[k])){
						s = "1"+k;
					}
				}
				result += Integer.parseInt(s)*mark;
				mark<<=4;
			}
			// Example: "#80ff0000" gives alpha 128, so the result is
			// rgba(255,0,0,0.5019607843137255). The top digit landing in the int sign bit does not
			// matter, because Color.alpha takes only the top byte.
			double a = Color.alpha(result)/(double)255;
			int r = Color.red(result);
			int g = Color.green(result);
			int b = Color.blue(result);
			fontColorAndAlpha = "rgba("+r+","+g+","+b+","+a+")";
		}
		return fontColorAndAlpha;
	}

	final class WordBannerAnimationListener implements Animation.AnimationListener {
		private JallaTixAdWordBanner jallatixAdBanner = JallaTixAdWordBanner.this;

		@Override
		public final void onAnimationStart(Animation animation) {
		}

		@Override
		public final void onAnimationEnd(Animation animation) {
			BannerWebView temp = jallatixAdBanner.frontWebView;
			jallatixAdBanner.frontWebView = jallatixAdBanner.backWebView;
			jallatixAdBanner.backWebView = temp;

			// release the content of the web view that is now hidden
			jallatixAdBanner.backWebView.clearCache(true);
			jallatixAdBanner.backWebView.destroyDrawingCache();
			jallatixAdBanner.backWebView.clearView();
		}

		@Override
		public final void onAnimationRepeat(Animation animation) {
		}
	}

	@Override
	protected void onLoadAdFinish() {
		// The dimensions come from setBannerAttribute. Unlike JallaTixAdBanner, this class
		// rebuilds the animation pair on every load.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height, 153);
		viewSwitcher.setLayoutParams(layoutParams);

		AnimationFactory f = AnimationRegistry.factoryFor(68);
		viewSwitcher.setInAnimation(f.createShowAnimation(adSize));
		Animation animation = f.createHideAnimation(adSize);
		animation.setAnimationListener(new WordBannerAnimationListener());
		viewSwitcher.setOutAnimation(animation);

		super.onLoadAdFinish();
	}

	@Override
	protected void switchAdView() {
		adViewState = 0;
	}
}
