/*
 * Callback interface that receives the BeanRequest describing an API call's outcome.
 */
package com.welrotro.cartoon.api;

/**
 * 接口请求回调，在主线程调用
 */
public interface ApiRequest {
	public void onResult(BeanRequest bean);
}
