/*
 * Holds one emoji as a string, plus a static array of ready-made entries for the emoji panel. Each
 * entry is written as a UTF-16 escape literal: most are surrogate pairs and one is a single char.
 */
package com.lormevio.emoji;

/**
 * 一个表情字符
 */
public class Emojicon {

    /** 表情面板中的表情 */
    public static final Emojicon[] DATA = {
            new Emojicon("\uD83D\uDE00"), new Emojicon("\uD83D\uDE01"), new Emojicon("\uD83D\uDE02"),
            new Emojicon("\uD83D\uDE03"), new Emojicon("\uD83D\uDE04"), new Emojicon("\uD83D\uDE05"),
            new Emojicon("\uD83D\uDE06"), new Emojicon("\uD83D\uDE09"), new Emojicon("\uD83D\uDE0A"),
            new Emojicon("\uD83D\uDE0B"), new Emojicon("\uD83D\uDE0D"), new Emojicon("\uD83D\uDE0E"),
            new Emojicon("\uD83D\uDE0F"), new Emojicon("\uD83D\uDE12"), new Emojicon("\uD83D\uDE13"),
            new Emojicon("\uD83D\uDE14"), new Emojicon("\uD83D\uDE18"), new Emojicon("\uD83D\uDE1C"),
            new Emojicon("\uD83D\uDE1D"), new Emojicon("\uD83D\uDE22"), new Emojicon("\uD83D\uDE2D"),
            new Emojicon("\uD83D\uDE31"), new Emojicon("\uD83D\uDE33"), new Emojicon("\uD83D\uDE21"),
            new Emojicon("\uD83D\uDC4D"), new Emojicon("\uD83D\uDC4E"), new Emojicon("\uD83D\uDC4F"),
            new Emojicon("\uD83D\uDE4F"), new Emojicon("\u2764"), new Emojicon("\uD83C\uDF39")
    };

    /**
     * The text for this entry can be one or two Java chars long, so callers should not assume
     * length one.
     */
    private final String emoji;

    public Emojicon(String emoji) {
        this.emoji = emoji;
    }

    public String getEmoji() {
        return emoji;
    }
}
