package com.norlania.mechanicsbao.emoji;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;

/** Puts emoji text into views. The emoji are plain Unicode characters, so no image spans. */
public class EmojiUtil {

	/** Emoji offered by the face panel. */
	public static final String[] EMOJIS = { "😀", "😁", "😂", "😃", "😄", "😅", "😆", "😉",
			"😊", "😋", "😎", "😍", "😘", "😗", "🙂", "🤔", "😐", "😑", "😶", "🙄", "😏", "😣",
			"😥", "😮", "😯", "😪", "😫", "😴", "😌", "😛", "😜", "😝", "😒", "😓", "😔", "😕",
			"😲", "😞", "😟", "😤", "😢", "😭", "😨", "😩", "😬", "😰", "😱", "😳", "😡", "😠",
			"👍", "👎", "👏", "🙏", "💪", "👌", "✌", "❤", "💔", "🌹", "🎉", "☀", "🚜", "🏗" };

	/** Shows content (which may contain emoji) in the TextView. */
	public static void handlerEmojiTexts(TextView textView, String content, Context context)
			throws IOException {
		textView.setText(content);
	}

	/** Inserts an emoji at the cursor of the EditText. */
	public static void handlerEmojiText(EditText editText, String content, Context context)
			throws IOException {
		int start = Math.max(editText.getSelectionStart(), 0);
		editText.getText().insert(start, content);
	}
}
