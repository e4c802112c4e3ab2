/*
 * Lifecycle contract a menu layout implements: view setup, listeners, data refresh and teardown.
 */
package com.calratec.box.view;

public interface ShadowCallBack {
	
	public void destroy();
	
	public void updateData();
	
	public void initListener();
	
	public void initView();
}
