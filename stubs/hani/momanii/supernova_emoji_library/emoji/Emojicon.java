// Stand-in for the emoji keyboard library (hani.momanii.supernova_emoji_library, on no Maven
// registry): one emoji of the keyboard.
package hani.momanii.supernova_emoji_library.emoji;

public class Emojicon {
    private final String emoji;

    public Emojicon(String emoji) {
        this.emoji = emoji;
    }

    public String getEmoji() {
        return emoji;
    }
}
