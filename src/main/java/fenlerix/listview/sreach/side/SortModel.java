/*
 * Holds one contact's display name, sort letters and guid in mutable fields that are set and read
 * through paired accessors.
 */
package fenlerix.listview.sreach.side;

public class SortModel {

	private String name;   //显示的数据
	private String sortLetters;  //显示数据拼音的首字母
	private String user_guid;   //联系人 guid
	


	public String GetName() {
		return name;
	}
	public void SetName(String name) {
		this.name = name;
	}
	
	//联系人 guid
	public void SetUserGuid(String user_guid) {
		  this.user_guid=user_guid;
		
	}
	
	//获取联系人guid
	public  String GetUserGuid() {
		  return user_guid;
		
	}
	
	/**
	 * Stays null until SetSortLetters runs; nothing here derives it from the name.
	 */
	public String GetSortLetters() {
		return sortLetters;
	}
	public void SetSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

}
