package com.belbevo.sdk.open;

/**
 * 初始化结果
 */
public class InitResult {
}
