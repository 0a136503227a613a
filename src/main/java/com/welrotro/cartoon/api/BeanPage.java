/*
 * Page number, page size and total count of a paged API result.
 */
package com.welrotro.cartoon.api;

/**
 * 接口返回的分页信息("page")
 */
public class BeanPage {
	private int pageNo;
	private int pageSize;
	private int totalCount;
}
