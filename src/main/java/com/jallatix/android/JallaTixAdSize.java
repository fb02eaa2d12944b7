/*
 * Integer ad-size codes and static lookups over them. The lookups give the width and height for
 * each code, fold any code into one of three poster codes, pick the widest standard banner that
 * fits the device's short side, and return a per-code refresh constant. Unknown codes yield 0 from
 * the dimension lookups and 102 from getRefreshInterval.
 */
package com.jallatix.android;

public final class JallaTixAdSize {

	/**
	 * No lookup matches this code, so it gives 0 width and height, the 320 x 320 poster and a
	 * refresh constant of 102.
	 */
	protected static final int Size_NA = -1;

	/**
	 * 20, poster size: 480 x 800
	 */
	public static final int Poster_480X800 = 20;

	/**
	 * 21, poster size: 480 x 480
	 */
	public static final int Poster_480X480 = 21;

	/**
	 * 22, poster size: 320 x 320
	 */
	public static final int Poster_320X320 = 22;

	/**
	 * 25, no banner (1 x 1)
	 */
	public static final int Size_No_Banner = 25;

	/**
	 * 26, word banner size
	 */
	public static final int Size_word_Banner = 26;

	/**
	 * 38, Size 320x50
	 */
	public static final int Size_320X50 = 38;

	/**
	 * 40, 300x250
	 */
	public static final int Size_300X250 = 40;

	/**
	 * 41, 468x60
	 */
	public static final int Size_468X60 = 41;

	/**
	 * 42, 728x90
	 */
	public static final int Size_728X90 = 42;

	/**
	 * 46, 480x75
	 */
	public static final int Size_480X75 = 46;

	/**
	 * 47, 540*84
	 */
	public static final int Size_540X84 = 47;

	/** convert a size number into a poster size */
	static final int toPosterSize(int size) {
		// Only codes 20 and 21 keep their own poster size; every other code falls back to 320 x
		// 320.
		int posterSize = Poster_320X320; // default: Poster_320X320
		switch (size) {
		case Poster_480X800:
			posterSize = Poster_480X800;
			break;
		case Poster_480X480:
			posterSize = Poster_480X480;
			break;
		}
		return posterSize;
	}

	static final int getSizeWidth(int size) {
		int sizeWidth = 0;
		// Unknown sizes give 0. The word banner also gives 0; JallaTixAdWordBanner takes its size
		// from setBannerAttribute.
		switch (size) {
		case Size_No_Banner:
			sizeWidth = 1;
			break;
		case Poster_480X800:
		case Poster_480X480:
			sizeWidth = 480;
			break;
		case Poster_320X320:
		case Size_320X50:
			sizeWidth = 320;
			break;
		case Size_word_Banner:
			sizeWidth = 0;
			break;
		case Size_300X250:
			sizeWidth = 300;
			break;
		case Size_468X60:
			sizeWidth = 468;
			break;
		case Size_728X90:
			sizeWidth = 728;
			break;
		case Size_480X75:
			sizeWidth = 480;
			break;
		case Size_540X84:
			sizeWidth = 540;
			break;
		}
		return sizeWidth;
	}

	static final int getSizeHeight(int size) {
		int sizeHeight = 0;
		// As with getSizeWidth, unknown codes and the word banner give 0.
		switch (size) {
		case Size_No_Banner:
			sizeHeight = 1;
			break;
		case Poster_480X800:
			sizeHeight = 800;
			break;
		case Poster_480X480:
			sizeHeight = 480;
			break;
		case Poster_320X320:
			sizeHeight = 320;
			break;
		case Size_word_Banner:
			sizeHeight = 0;
			break;
		case Size_320X50:
			sizeHeight = 50;
			break;
		case Size_300X250:
			sizeHeight = 250;
			break;
		case Size_468X60:
			sizeHeight = 60;
			break;
		case Size_728X90:
			sizeHeight = 90;
			break;
		case Size_480X75:
			sizeHeight = 75;
			break;
		case Size_540X84:
			sizeHeight = 84;
			break;
		}
		return sizeHeight;
	}

	static int chooseBannerSize() {
		// Starts from 320x50 and moves to a wider banner only if it fits within the short side and
		// leaves a smaller gap; because the candidates get wider, the result is the widest that
		// fits. Example: a shortSide of 600 gives gaps of 132, 120 and 60 for 468, 480 and 540,
		// and 728 does not fit, so the result is Size_540X84. Below 468 the result stays
		// Size_320X50.
		int minDistance = DeviceInfo.shortSide - 320; // 最短边减去banner宽度；

		int distance = 0; // 差距，越小越接近；
		int bestSize = Size_320X50; // 最优的要显示的banner尺寸；
		distance = DeviceInfo.shortSide - 468;
		if (distance >= 0 && minDistance > distance) { // width <= 屏宽，且更接近；
			minDistance = distance;
			bestSize = Size_468X60;
		}
		distance = DeviceInfo.shortSide - 480;
		if (distance >= 0 && minDistance > distance) { // width <= 屏宽，且更接近；
			minDistance = distance;
			bestSize = Size_480X75;
		}
		distance = DeviceInfo.shortSide - 540;
		if (distance >= 0 && minDistance > distance) { // width <= 屏宽，且更接近；
			minDistance = distance;
			bestSize = Size_540X84;
		}
		distance = DeviceInfo.shortSide - 728;
		if (distance >= 0 && minDistance > distance) { // width <= 屏宽，且更接近；
			minDistance = distance;
			bestSize = Size_728X90;
		}

		return bestSize;
	}

	static long getRefreshInterval(int adSize) {
		// Only the word banner (1) and the no-banner size (70) differ; posters and all other codes
		// give 102.
		long intervalConst = 102;

		if (adSize == Size_word_Banner) {
			intervalConst = 1;
		} else if (adSize == Poster_480X800 || adSize == Poster_480X480 || adSize == Poster_320X320) {
			intervalConst = 102;
		} else if (adSize == Size_No_Banner) {
			intervalConst = 70;
		}

		return intervalConst;
	}
}
