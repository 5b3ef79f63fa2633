package com.velrovo.naga.plugin.ads.ui.component.reward;

import android.app.Activity;

/**
 * The activity an end card is shown in until it is handed over to {@link ModalActivity}.
 */
public class ModalHelper {

    /**
     * A strong reference: the activity stays reachable while this helper is.
     */
    public Activity host;
}
