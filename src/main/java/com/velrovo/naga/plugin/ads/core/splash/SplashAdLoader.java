/*
 * Holds the listener, context and slot info that the splash load callbacks read, and provides the
 * two steps they share. AdRequest turns one AdSession into an AdDetail, loads its view through
 * AdViewLoader, and reports either onSplashAdLoaded or onError. preloadNextAd starts a new request
 * whose result goes to PreloadCallback. The ad field must be set before a callback or
 * preloadNextAd runs, since they read its slot.
 */
package com.velrovo.naga.plugin.ads.core.splash;

import android.content.Context;
import android.view.View;

import com.velrovo.naga.ads.NagaAdLoader;
import com.velrovo.naga.plugin.ads.core.AdInfo;
import com.velrovo.naga.plugin.ads.core.display.splash.AdDetail;
import com.velrovo.naga.plugin.ads.internal.widget.base.AdView;
import com.velrovo.naga.plugin.ads.internal.widget.base.Displayable;
import com.velrovo.naga.plugin.ads.model.AdEvent;
import com.velrovo.naga.plugin.ads.model.AdSession;

public class SplashAdLoader extends BaseSplashAd {

    public int position;

    public NagaAdLoader.SplashAdListener listener;
    public AdInfo ad;

    public static class AdRequest {

        public AdDetail result;
        public NagaAdLoader.SplashAdListener listener;
        public Context context;

        public AdRequest(NagaAdLoader.SplashAdListener listener, Context context) {
            this.listener = listener;
            this.context = context;
        }

        public void load(AdSession session) {
            // A null session, or one without ad data, reports NO_USABLE_AD and stops.
            if (session == null || session.adData == null) {
                AdEvent adEvent = AdEvent.NO_USABLE_AD;
                // Each listener call checks for null, so a request without a listener loads
                // silently.
                if (listener != null) {
                    listener.onError(adEvent.code, adEvent.message);
                }
                return;
            }
            // result is assigned before the view load starts because onViewReady reads it. The
            // session shares the detail's viewHolder, so the view set later is visible through
            // both.
            result = new AdDetail(session);
            session.viewHolder = result.viewHolder;
            new AdViewLoader(new AdViewLoader.Callback() {
                @Override
                public void onError(AdEvent event) {
                    if (listener != null) {
                        listener.onError(event.code, event.message);
                    }
                }

                @Override
                public void onViewReady(Displayable ad) {
                    AdDetail detail = result;
                    // The displayable is cast to AdView, so any other Displayable type would throw
                    // here. The view is stored on the detail and its holder before the listener is
                    // told.
                    View view = detail.view = ((AdView) ad).getView();
                    detail.viewHolder.view = view;
                    if (listener != null) {
                        listener.onSplashAdLoaded(result);
                    }
                }
            }).load(context, session);
        }
    }

    // Requests another ad whose result is handled by PreloadCallback.
    public static void preloadNextAd(SplashAdLoader loader) {
        // loader.context and loader.ad are read when this is called, not when the loader was
        // built.
        new SplashAdRequester().request(loader.context, loader.ad, new PreloadCallback(loader));
    }

    public SplashAdLoader(Context context) {
        super(context);
    }

}
