package com.velrovo.naga.plugin.ads.core.splash;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.velrovo.naga.plugin.ads.browser.BrowserActivity;
import com.velrovo.naga.plugin.ads.event.AdException;
import com.velrovo.naga.plugin.ads.html.HtmlAdView;
import com.velrovo.naga.plugin.ads.html.HtmlEventListener;
import com.velrovo.naga.plugin.ads.internal.widget.base.AdView;
import com.velrovo.naga.plugin.ads.internal.widget.base.Displayable;
import com.velrovo.naga.plugin.ads.model.AdEvent;
import com.velrovo.naga.plugin.ads.model.AdSession;
import com.velrovo.naga.plugin.ads.ui.component.reward.EndCardView;
import com.velrovo.naga.plugin.ads.web.AdInfo;

/**
 * Builds the view a session is shown in: the reward video view for rewarded ads, and a view holding
 * the ad's html page for the other kinds. A click on the page opens the landing page.
 */
public class AdViewLoader {

    public interface Callback {
        void onViewReady(Displayable d);

        void onError(AdEvent event);
    }

    public final Callback callback;

    public AdViewLoader(Callback callback) {
        this.callback = callback;
    }

    public void load(final Context context, final AdSession session) {
        AdView view;
        try {
            // Type 16 takes the reward video view and no html page. A session without adInfo gets
            // the html page.
            if (session.adInfo != null && session.adInfo.type == 16) {
                view = new EndCardView(context);
            } else {
                view = new AdView(context);
                HtmlAdView htmlView = new HtmlAdView(context);
                // The listener is set before the page starts loading, so a click on the loaded
                // page always has somewhere to go.
                htmlView.listener = new ClickListener(context, session);
                htmlView.setContent(session.adData.details.html).load();
                view.addView(htmlView);
            }
            // Both kinds of view get the session, its state listener and the ad data.
            view.session = session;
            view.setAdStateListener(session.listener);
            view.setData(session.adData);
        } catch (AdException e) {
            callback.onError(e.event);
            return;
        } catch (RuntimeException e) {
            callback.onError(AdEvent.VIEW_LOAD_ERROR);
            return;
        }
        callback.onViewReady(view);
    }

    /**
     * Opens the landing page for a click on the ad page: the url the page opened, else the ad's
     * click-through url.
     */
    public static class ClickListener implements HtmlEventListener {

        public final Context context;
        public final AdSession session;

        public ClickListener(Context context, AdSession session) {
            this.context = context;
            this.session = session;
        }

        public void onClick(String url, String area) {
            // A null or empty url falls back to the click-through url, which is always the case
            // for onCtaClick.
            String target = TextUtils.isEmpty(url) ? session.adData.details.clickthrough : url;
            Intent intent = BrowserActivity.getStartIntent(context, target, AdInfo.create(session, target), null);
            context.startActivity(intent);
        }

        public void onCtaClick(String area) {
            // A CTA click carries no url of its own, so it opens the click-through url.
            onClick(null, area);
        }

        // The host's listeners have no close, load or show callback: the page's other events
        // are kept on the session, as steps of the ad's life.
        public void onClose(String area) {
            session.record("close", area);
        }

        public void onWebLoaded() {
            // Times are elapsedRealtime milliseconds since boot; they compare only with other
            // records made the same way.
            session.record("webloaded", String.valueOf(SystemClock.elapsedRealtime()));
        }

        public void onVisible() {
            session.record("visible", String.valueOf(SystemClock.elapsedRealtime()));
        }

        public void onEvent(String type, String data) {
            // Any other page event is recorded under its own type, unchanged.
            session.record(type, data);
        }
    }
}
