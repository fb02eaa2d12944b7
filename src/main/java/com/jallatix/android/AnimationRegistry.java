/*
 * Looks up one of three shared factory instances by animation code; they are created once and
 * reused for every banner.
 */
package com.jallatix.android;

/**
 * Maps an animation code onto one of the factories. Codes 65 to 69 are the ones the banners pick
 * from; 65 and 66 slide sideways, 67 and 69 slide vertically, and 68 fades. Any other code fades,
 * so a factory is always returned.
 */
final class AnimationRegistry {
	private static final AnimationFactory fade = new FadeAnimationFactory();
	private static final AnimationFactory horizontal = new HorizontalSlideAnimations();
	private static final AnimationFactory vertical = new VerticalSlideAnimations();

	private AnimationRegistry() {
	}

	static AnimationFactory factoryFor(int code) {
		switch (code) {
		case 65:
		case 66:
			return horizontal;
		case 67:
		case 69:
			return vertical;
		// Code 68 has no case of its own and gets the fade through default.
		default:
			return fade;
		}
	}
}
