package com.hyphenate.easeui.model.styles;

/**
 * Stand-in for EaseIMKit (the Hyphenate UI kit, not runnable here): the look of the message list
 * rows. The stand-in rows have one look, so it holds no settings.
 */
public class EaseMessageListItemStyle {
}
