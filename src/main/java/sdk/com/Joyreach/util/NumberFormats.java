package sdk.com.Joyreach.util;

import java.text.DecimalFormat;

/**
 * 常用数字格式化器
 * 
 */
public final class NumberFormats {
	/**
	 * 无小数点
	 */
	public static final DecimalFormat NO_DECIMAL = new DecimalFormat("#0");
	
	/*
	 * 一位小数
	 */
	public static final DecimalFormat ONE_DECIMAL = new DecimalFormat("#0.0");

	/**
	 * 两位小数
	 */
	public static final DecimalFormat TWO_DECIMALS = new DecimalFormat("#0.00");

}
