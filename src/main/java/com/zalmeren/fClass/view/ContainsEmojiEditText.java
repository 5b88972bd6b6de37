/*
 * Sends every insertion into the field through one InputFilter. The filter drops the code points
 * that isEmoji accepts and shows a toast whenever it dropped any.
 */
package com.zalmeren.fClass.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

import com.zalmeren.fClass.R;
import com.zalmeren.fClass.util.ToastUtil;

/**
 * An EditText that takes no emoji: typed or pasted emoji are left out, with a toast.
 */
public class ContainsEmojiEditText extends EditText {

    public ContainsEmojiEditText(Context context) {
        super(context);
        init();
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // setFilters replaces any filters set before, such as a length limit from XML.
        setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder kept = new StringBuilder();
                int i = start;
                // Walks by code point, not by char, so a surrogate pair is kept or dropped whole.
                // For example, 'a', a supplementary character (two chars) and 'b' leave "ab".
                while (i < end) {
                    int codePoint = Character.codePointAt(source, i);
                    if (!isEmoji(codePoint)) {
                        kept.appendCodePoint(codePoint);
                    }
                    i += Character.charCount(codePoint);
                }
                // Nothing was dropped: returning null lets the framework insert the source
                // unchanged.
                if (kept.length() == end - start) {
                    return null;
                }
                ToastUtil.showToast(getContext(), R.string.circle_no_emoji);
                // The kept text stands in for source[start, end). Any spans on the dropped input
                // are not carried over.
                return kept;
            }
        }});
    }

    /** Emoji and other pictographs: outside the basic plane, or the symbol blocks and variation selectors. */
    static boolean isEmoji(int codePoint) {
        // Every supplementary code point counts, not only pictographs.
        return Character.isSupplementaryCodePoint(codePoint)
                || (codePoint >= 0x2600 && codePoint <= 0x27BF)
                || (codePoint >= 0xFE00 && codePoint <= 0xFE0F)
                || codePoint == 0x200D;
    }
}
