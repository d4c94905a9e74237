/*
 * A shared singleton that turns Chinese text into toneless ASCII pinyin, using ICU's Han-Latin
 * then Latin-ASCII transliteration, and removes all spaces.
 */
package fenlerix.listview.sreach.side;

import android.icu.text.Transliterator;

/**
 * 汉字转换为拼音（全拼、小写、不带声调和空格），英文等原样保留
 */
public class CharacterParser {
	private static CharacterParser characterParser = new CharacterParser();
	private Transliterator transliterator;

	public static CharacterParser getInstance() {
		return characterParser;
	}

	public synchronized String getSelling(String chs) {
		// The transliterator is built lazily on the first call; synchronized guards both its
		// creation and its shared use.
		if (transliterator == null) {
			transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
		}
		return transliterator.transliterate(chs).replace(" ", "");
	}
}
