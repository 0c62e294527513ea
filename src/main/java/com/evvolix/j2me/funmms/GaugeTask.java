package com.evvolix.j2me.funmms;

import java.util.TimerTask;

/**
 * One-shot task that fills the picker of a ProgressForm while its gauge advances.
 */
final class GaugeTask extends TimerTask {
    private final ProgressForm form;

    GaugeTask(ProgressForm form) {
        this.form = form;
    }

    /**
     * EffectsList passes true with the smiley gauge (maximum 29, 30 steps) and false with the
     * Bubble Font gauge (maximum 26, 27 steps).
     */
    public final void run() {
        if (ProgressForm.isSmileyMode(form)) {
            ProgressForm.showSmileys(form);
        } else {
            form.showAlphabets();
        }
    }
}
