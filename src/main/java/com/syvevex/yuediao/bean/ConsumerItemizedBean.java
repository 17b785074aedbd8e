package com.syvevex.yuediao.bean;

/**
 * One bill row of 5000. type: "0" pay, "1" top-up, "2" income, "3" withdraw, "4" refund;
 * state: 支付成功, 待支付 or 已关闭. All values are kept as the server's text.
 */
public class ConsumerItemizedBean {
	private String type;
	private String money;
	private String state;
	private String close_msg;
	private String createtime;
	private String balance_after;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getClose_msg() {
		return close_msg;
	}

	public void setClose_msg(String close_msg) {
		this.close_msg = close_msg;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getBalance_after() {
		return balance_after;
	}

	public void setBalance_after(String balance_after) {
		this.balance_after = balance_after;
	}
}
