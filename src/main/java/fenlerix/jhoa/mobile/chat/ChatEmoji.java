/*
 * One cell of the emoji grid or the "more" page. A local item carries a drawable id and a face
 * name; a server app carries an image URL, guid, link and code. A cell created with no values has
 * id 0 and a null character, which is what page padding uses.
 */
package fenlerix.jhoa.mobile.chat;

/**
 * 表情或“更多”页面的一个应用图标
 */
public class ChatEmoji {
	/** 图片资源 id */
	private int id;
	/** 图片名（或服务器应用的图片地址） */
	private String faceName;
	/** 表情代码（或应用名称） */
	private String character;
	/** 服务器应用：guid、链接、是否认证（isTrans） */
	private String appId;
	/**
	 * Server app link, taken from the fourth field of its line.
	 */
	private String loadUrl;
	/**
	 * Fifth field of a server app line.
	 */
	private String code;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFaceName() {
		return faceName;
	}

	public void setFaceName(String faceName) {
		this.faceName = faceName;
	}

	public String getCharacter() {
		return character;
	}

	public void setCharacter(String character) {
		this.character = character;
	}

	public String GetAppId() {
		return appId;
	}

	public void SetAppId(String appId) {
		this.appId = appId;
	}

	public String GetLoadUrl() {
		return loadUrl;
	}

	public void SetLoadUrl(String loadUrl) {
		this.loadUrl = loadUrl;
	}

	public String GetCode() {
		return code;
	}

	public void SetCode(String code) {
		this.code = code;
	}
}
