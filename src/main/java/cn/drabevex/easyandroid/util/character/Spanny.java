/*
 * A SpannableStringBuilder whose append returns Spanny, so appends chain without casts.
 */
package cn.drabevex.easyandroid.util.character;

import android.text.SpannableStringBuilder;

public class Spanny extends SpannableStringBuilder {

    @Override
    public Spanny append(CharSequence text) {
        super.append(text);
        return this;
    }
}
