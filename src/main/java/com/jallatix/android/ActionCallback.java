package com.jallatix.android;

/**
 * 操作完成或者取消的回调。
 * 
 */
interface ActionCallback {
	/**
	 *	当操作完成是,执行回调方法.
	 */
	public void onActionComplete(JallaTixAction msAction);
	
	/**
	 * 当操作取消时，执行回调方法.
	 */
	public void onActionCancel(JallaTixAction msAction);
}
