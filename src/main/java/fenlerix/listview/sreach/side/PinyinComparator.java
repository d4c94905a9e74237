/*
 * Orders SortModel items by sort letters, with "@" first, "#" last and all others in String order.
 */
package fenlerix.listview.sreach.side;

import java.util.Comparator;

public class PinyinComparator implements Comparator<SortModel> {

	public int compare(SortModel o1, SortModel o2) {
		if (o1.GetSortLetters().equals(o2.GetSortLetters())) {
			return 0;
		} else if (o1.GetSortLetters().equals("@")
				|| o2.GetSortLetters().equals("#")) {
			return -1;
		} else if (o1.GetSortLetters().equals("#")
				|| o2.GetSortLetters().equals("@")) {
			return 1;
		} else {
			return o1.GetSortLetters().compareTo(o2.GetSortLetters());
		}
	}

}
