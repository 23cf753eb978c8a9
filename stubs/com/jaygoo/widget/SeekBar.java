// Stand-in for com.jaygoo.widget.SeekBar of Jay-Goo's RangeSeekBar (not on Maven Central): one thumb's value.
package com.jaygoo.widget;

public class SeekBar {
    private final RangeSeekBar owner;

    SeekBar(RangeSeekBar owner) {
        this.owner = owner;
    }

    public float getProgress() {
        return owner.getProgress();
    }
}
