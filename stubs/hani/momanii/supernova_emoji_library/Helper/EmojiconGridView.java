// Stand-in for the emoji keyboard library (hani.momanii.supernova_emoji_library, on no Maven
// registry): the grid of emoji keys, drawn with the system's emoji font (the smileys block,
// U+1F600 to U+1F64F).
package hani.momanii.supernova_emoji_library.Helper;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import hani.momanii.supernova_emoji_library.emoji.Emojicon;

import java.util.ArrayList;

public class EmojiconGridView extends GridView {
    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }

    private static final int FIRST_EMOJI = 0x1F600;
    private static final int LAST_EMOJI = 0x1F64F;

    private OnEmojiconClickedListener listener;

    public EmojiconGridView(Context context) {
        super(context);
        final ArrayList<Emojicon> emojicons = new ArrayList<>();
        for (int codePoint = FIRST_EMOJI; codePoint <= LAST_EMOJI; codePoint++) {
            emojicons.add(new Emojicon(new String(Character.toChars(codePoint))));
        }
        setNumColumns(8);
        setAdapter(new ArrayAdapter<Emojicon>(context, 0, emojicons) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView key = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
                key.setGravity(Gravity.CENTER);
                key.setTextSize(28);
                key.setText(getItem(position).getEmoji());
                return key;
            }
        });
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onEmojiconClicked(emojicons.get(position));
                }
            }
        });
    }

    void setOnEmojiconClickedListener(OnEmojiconClickedListener listener) {
        this.listener = listener;
    }
}
