package sdk.com.Joyreach.statistics.sale.data;

import java.io.Serializable;

/**
 * <p>
 * 销售统计信息：激活时间及当时的IMSI
 * </p>
 */
public final class StatsSaleInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 激活时间 */private String activeTime;
	/** IMSI */private String IMSI;

	public final String getActiveTime() {
		return activeTime;
	}

	public final void setActiveTime(String activeTime) {
		this.activeTime = activeTime;
	}

	public final String getIMSI() {
		return IMSI;
	}

	public final void setIMSI(String IMSI) {
		this.IMSI = IMSI;
	}
}
