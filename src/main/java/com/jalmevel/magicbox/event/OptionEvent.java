package com.jalmevel.magicbox.event;

/**
 * Answer of one step of the per-app privacy wizard. optionType: 0 start, 1 auto clean,
 * 2 lightning switch, 3 message wrapper; choiceId: R.id.set_now, R.id.set_later, or 0 for the start.
 */
public class OptionEvent {

    private int optionType;
    private int choiceId;

    public OptionEvent(int optionType, int choiceId) {
        this.optionType = optionType;
        this.choiceId = choiceId;
    }

    public int getOptionType() {
        return optionType;
    }

    public int getChoiceId() {
        return choiceId;
    }
}
