/*
 * Holds a user information response: an integer result code and message, plus account identifiers,
 * nickname, gender and a certificate value, all as strings. Every field stays null, or 0 for ret,
 * until its setter runs.
 */
package cn.com.ixvolio.spark.sdk.openapi.javabeans;

/**
 * 用户信息实体
 */
public class UserInfoBean {

	/**
	 * Being an int, an unset bean reports 0 here, the same as a response that set 0.
	 */
	private int ret;
	private String msg;
	private String sparkID;
	private String loginAccount;
	private String nickName;
	private String gender;
	private String certvalue;

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getSparkID() {
		return sparkID;
	}

	public void setSparkID(String sparkID) {
		this.sparkID = sparkID;
	}

	public String getLoginAccount() {
		return loginAccount;
	}

	public void setLoginAccount(String loginAccount) {
		this.loginAccount = loginAccount;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getCertvalue() {
		return certvalue;
	}

	public void setCertvalue(String certvalue) {
		this.certvalue = certvalue;
	}
}
