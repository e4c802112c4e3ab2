/*
 * Callbacks through which ScanCore reports a saved picture and queries device orientation.
 */
package com.evvevex.homedisk.onlineplayer.photoTaker;

public interface ScanInterface {
	/**
	 * 截取图片以后调用的UI喻意
	 */
	void afterGetPicFile();

	/**
	 * 扫描时，网络出现异常时执行的方法
	 */
	void netWorkError(String error);

	/**
	 * 获取传入的组件到底是横着的还是竖着的
	 */
	int[] getOrientation();
	

}
