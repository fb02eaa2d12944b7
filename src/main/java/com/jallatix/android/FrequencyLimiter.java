/*
 * Reports active once more than "intervalcountlimit" checks fall inside one 10-second window. A
 * limit of 0 turns the limit off.
 */
package com.jallatix.android;

import android.text.format.Time;

final class FrequencyLimiter extends BaseCondition {

    private int count = 0;
    private long windowStart = 0;

	@Override
	public boolean isActive() {
		boolean active = false;

		int limit = (Integer) ConfigManager.getInstance().getConfigValue("intervalcountlimit");
		if(limit==0){
			windowStart = 0;// reset window
			active = false;
			return active;
		}

		Time time = new Time();
		time.setToNow();
		long now = time.toMillis(true);

		// 10-second counting window
		if (now - windowStart > 10000) {
			windowStart = now;
			count = 1;
		} else {
			count += 1;
		}
		
		// With a limit of 3, the fourth call within 10000 ms of the window's first call gives
		// count 4 and returns true.
		if(count > limit){
			active = true;
		}else{
			active = false;
		}
		
		return active;
	}

}
