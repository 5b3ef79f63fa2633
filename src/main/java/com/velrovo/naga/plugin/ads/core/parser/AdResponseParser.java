/*
 * Turns one ad response JSON string into an AdData object tree. parseAd reads the top-level bid
 * fields first. It then reads the optional "property" object into AdProperty plus an absolute
 * expiry time, and the optional "adm" object into AdDetails with its URL lists, deeplinks, reward
 * bar, video, resource lists and deferred deeplink. Last, it wraps the per-ad "config" object in a
 * ConfigParser. Missing keys fall back to org.json opt defaults or the defaults written here. A
 * malformed required part throws JSONException out of parseAd, except inside the two resource
 * lists, which handle their own errors.
 */
package com.velrovo.naga.plugin.ads.core.parser;

import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.velrovo.naga.plugin.ads.display.JsonUtils;
import com.velrovo.naga.plugin.ads.display.UrlUtil;
import com.velrovo.naga.plugin.ads.config.ConfigManager;
import com.velrovo.naga.plugin.ads.config.ConfigParser;
import com.velrovo.naga.plugin.ads.data.model.AdData;
import com.velrovo.naga.plugin.ads.data.model.AdDetails;
import com.velrovo.naga.plugin.ads.data.model.AdProperty;
import com.velrovo.naga.plugin.ads.data.model.AdResource;
import com.velrovo.naga.plugin.ads.data.model.ConfigRules;
import com.velrovo.naga.plugin.ads.data.model.DeferredDeeplink;
import com.velrovo.naga.plugin.ads.data.model.DelayedAction;
import com.velrovo.naga.plugin.ads.data.model.RewardToastBar;
import com.velrovo.naga.plugin.ads.data.model.VideoData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdResponseParser {

    /**
     * Attached by reference to every AdData this parser builds; it is the only state the parser
     * holds, so one instance can parse many responses.
     */
    public ConfigRules source;

    public AdResponseParser(ConfigRules source) {
        this.source = source;
    }

    /**
     * Builds a new AdData on each call and throws JSONException when jsonStr is not a JSON object,
     * in which case nothing is returned.
     */
    public AdData parseAd(String jsonStr) throws JSONException {
        AdData ad = new AdData();
        ad.configRules = source;
        // rawJson keeps the text exactly as received, before any parsing.
        ad.rawJson = jsonStr;
        JSONObject jsonObject = new JSONObject(jsonStr);
        // For missing keys org.json gives 0 for format, NaN for price and an empty string for piid
        // and report_info.
        ad.format = jsonObject.optInt("format");
        ad.price = jsonObject.optDouble("price");
        ad.piid = jsonObject.optString("piid");
        ad.reportInfo = jsonObject.optString("report_info");
        // Without a property object, ad.property and ad.expireTime keep AdData's defaults.
        JSONObject propertyObj = jsonObject.optJSONObject("property");
        if (propertyObj != null) {
            String propertyStr = propertyObj.toString();
            AdProperty property = new AdProperty();
            // Re-parsing the serialized text gives a separate JSONObject copy to read from.
            JSONObject jsonProperty = new JSONObject(propertyStr);
            // Missing etime, width and height become -1, and a missing autoplay becomes 2.
            property.etime = jsonProperty.optInt("etime", -1);
            property.width = jsonProperty.optInt("width", -1);
            property.height = jsonProperty.optInt("height", -1);
            property.autoplay = jsonProperty.optInt("autoplay", 2);
            // A present "style" wins even if "interstitial_style" is also sent; with neither key,
            // style becomes 0.
            if (jsonProperty.has("style")) {
                property.style = jsonProperty.optInt("style");
            } else {
                property.style = jsonProperty.optInt("interstitial_style");
            }
            ad.property = property;
            // etime is given in seconds
            ad.expireTime = SystemClock.elapsedRealtime() + ad.property.etime * 1000;
        }
        // AdDetails is built only when an adm object exists; otherwise ad.details is not assigned
        // here.
        JSONObject admObj = jsonObject.optJSONObject("adm");
        if (admObj != null) {
            String admStr = admObj.toString();
            AdDetails details = new AdDetails();
            JSONObject jsonDetails = new JSONObject(admStr);
            // Unless a default is written, org.json gives 0 for ints and longs, an empty string
            // for strings, NaN for doubles and false for booleans.
            details.mediaType = jsonDetails.optInt("mediatype");
            details.ids = jsonDetails.optString("ids");
            details.html = jsonDetails.optString("html");
            details.rewardBaseUrl = jsonDetails.optString("reward_base_url");
            details.rewardHtml = jsonDetails.optString("reward_html");
            details.rewardEndCardExtra = jsonDetails.optString("reward_end_card_extra");
            details.rewardEndCardAdvanceDelay = jsonDetails.optInt("reward_end_card_advance_delay");
            // The -1 default lets a missing advance type be told apart from type 0.
            details.rewardEndCardAdvanceType = jsonDetails.optInt("reward_end_card_advance_type", -1);
            details.rewardAck = jsonDetails.optInt("reward_ack");
            details.rewardItem = jsonDetails.optString("reward_item");
            details.rewardAmount = jsonDetails.optInt("reward_amount");
            details.rewardType = jsonDetails.optInt("reward_type");
            details.rewardExtra = jsonDetails.optString("reward_extra");
            details.source = jsonDetails.optString("source");
            details.title = jsonDetails.optString("title");
            details.desc = jsonDetails.optString("desc");
            details.icon = jsonDetails.optString("icon");
            // A missing rating becomes Float.NaN after the cast.
            details.rating = (float) jsonDetails.optDouble("rating");
            jsonDetails.optString("installed_num");
            details.cta = jsonDetails.optString("cta");
            details.ctaType = jsonDetails.optInt("cta_type");
            details.ctaUrl = jsonDetails.optString("cta_url");
            details.rewardBar = jsonDetails.optInt("reward_bar");
            details.image = jsonDetails.optString("image");
            // Read as a long, so large wait values are not cut to int; 0 when absent.
            details.showCloseWaitTime = jsonDetails.optLong("show_close_wait_time");
            details.clickthrough = jsonDetails.optString("clickthrough");
            details.clickthroughExtraData = jsonDetails.optString("clickthrough_extra_data");
            details.landingPageStyle = jsonDetails.optInt("landing_page_style");
            details.clickthroughAntidote = jsonDetails.optString("clickthrough_antidote");
            details.interactionType = jsonDetails.optInt("interaction_type");
            // Orientation defaults to 2, not 0, when absent.
            details.orientation = jsonDetails.optInt("orientation", 2);
            details.rewardBarClickArea = jsonDetails.optInt("reward_bar_click_area", 0);
            // A missing magnification defaults to 1.0.
            details.rewardCloseMagnification = (float) jsonDetails.optDouble("reward_close_magnification", 1.0f);
            details.clickthroughType = jsonDetails.optInt("clickthrough_type", 0);
            details.playClickType = jsonDetails.optInt("play_click_type", 0);
            details.appPkgName = jsonDetails.optString("app_pkg_name", "");
            jsonDetails.optString("app_pkg_label", "");
            details.landingDeeplinkClose = jsonDetails.optBoolean("landing_deeplink_close", false);
            // auto_install is the one boolean in this object that defaults to true.
            details.autoInstall = jsonDetails.optBoolean("auto_install", true);
            details.installFilterType = jsonDetails.optInt("install_filter_type", 0);
            details.endCardType = jsonDetails.optInt("end_card_type");
            details.endCardContent = jsonDetails.optString("end_card_content");
            details.endCardFlag = jsonDetails.optInt("end_card_flag");
            details.endCardUrl = jsonDetails.optString("end_card_url");
            details.rewardVerifyMode = jsonDetails.optInt("reward_verify_mode");
            details.downloadType = jsonDetails.optInt("download_type");
            details.downloadUrl = jsonDetails.optString("download_url");
            details.backupType = jsonDetails.optInt("backup_type");
            details.backupUrl = jsonDetails.optString("backup_url");
            details.apkName = jsonDetails.optString("apk_name");
            details.clickMode = jsonDetails.optInt("click_mode");
            details.visibility = jsonDetails.optInt("visibility");
            details.networkPolicy = jsonDetails.optInt("network_policy");
            // close_track is handed to JsonUtils.parseList as raw text rather than read as a
            // JSONArray.
            details.closeTrack = JsonUtils.parseList(jsonDetails.optString("close_track"));
            // Each URL list below stays null when its key is absent or not an array, becomes an
            // empty list for an empty array, and keeps server order. An element that getString
            // cannot read throws and aborts the whole parse.
            JSONArray imagesArray = jsonDetails.optJSONArray("images");
            if (imagesArray != null) {
                List<String> urls = new ArrayList<>();
                for (int i = 0; i < imagesArray.length(); i++) {
                    urls.add(imagesArray.getString(i));
                }
                details.images = urls;
            }

            JSONArray winNoticeArray = jsonDetails.optJSONArray("win_notice");
            if (winNoticeArray != null) {
                List<String> urls = new ArrayList<>();
                for (int i = 0; i < winNoticeArray.length(); i++) {
                    urls.add(winNoticeArray.getString(i));
                }
                details.winNotice = urls;
            }
            JSONArray lossNoticeArray = jsonDetails.optJSONArray("loss_notice");
            if (lossNoticeArray != null) {
                List<String> urls = new ArrayList<>();
                for (int i = 0; i < lossNoticeArray.length(); i++) {
                    urls.add(lossNoticeArray.getString(i));
                }
                details.lossNotice = urls;
            }

            JSONArray dopurlArray = jsonDetails.optJSONArray("dopurl");
            if (dopurlArray != null) {
                List<String> urls = new ArrayList<>();
                for (int i = 0; i < dopurlArray.length(); i++) {
                    urls.add(dopurlArray.getString(i));
                }
                details.dopUrls = urls;
            }

            JSONArray beaconurlArray = jsonDetails.optJSONArray("beaconurl");
            if (beaconurlArray != null) {
                List<String> urls = new ArrayList<>();
                for (int i = 0; i < beaconurlArray.length(); i++) {
                    urls.add(beaconurlArray.getString(i));
                }
                details.beaconUrls = urls;
            }

            JSONArray clickurlArray = jsonDetails.optJSONArray("clickurl");
            if (clickurlArray != null) {
                List<String> urls = new ArrayList<>();
                for (int i = 0; i < clickurlArray.length(); i++) {
                    urls.add(clickurlArray.getString(i));
                }
                details.clickUrls = urls;
            }

            JSONArray downstartUrlArray = jsonDetails.optJSONArray("downstart_url");
            if (downstartUrlArray != null) {
                List<String> urls = new ArrayList<>();
                for (int i = 0; i < downstartUrlArray.length(); i++) {
                    urls.add(downstartUrlArray.getString(i));
                }
                details.downStartUrls = urls;
            }

            JSONArray downsuccUrlArray = jsonDetails.optJSONArray("downsucc_url");
            if (downsuccUrlArray != null) {
                List<String> urls = new ArrayList<>();
                for (int i = 0; i < downsuccUrlArray.length(); i++) {
                    urls.add(downsuccUrlArray.getString(i));
                }
                details.downSuccUrls = urls;
            }

            JSONArray installstartUrlArray = jsonDetails.optJSONArray("installstart_url");
            if (installstartUrlArray != null) {
                List<String> urls = new ArrayList<>();
                for (int i = 0; i < installstartUrlArray.length(); i++) {
                    urls.add(installstartUrlArray.getString(i));
                }
                details.installStartUrls = urls;
            }

            JSONArray installsuccUrlArray = jsonDetails.optJSONArray("installsucc_url");
            if (installsuccUrlArray != null) {
                List<String> urls = new ArrayList<>();
                for (int i = 0; i < installsuccUrlArray.length(); i++) {
                    urls.add(installsuccUrlArray.getString(i));
                }
                details.installSuccUrls = urls;
            }

            // Each action is read as a string and parsed again, so an element may be an object or
            // a string holding one. type and uri are required, and a missing one aborts the parse;
            // delay defaults to 0.
            JSONArray prelaunchActionArray = jsonDetails.optJSONArray("prelaunch_actions");
            if (prelaunchActionArray != null) {
                List<DelayedAction> actions = new ArrayList<>();
                for (int i = 0; i < prelaunchActionArray.length(); i++) {
                    String actionStr = prelaunchActionArray.getString(i);
                    JSONObject jsonAction = new JSONObject(actionStr);
                    DelayedAction action = new DelayedAction();
                    action.type = jsonAction.getInt("type");
                    action.uri = jsonAction.getString("uri");
                    action.delay = jsonAction.optLong("delay");
                    actions.add(action);
                }
                details.prelaunchActions = actions;
            }

            // deeplink and market_deeplink each get a fresh DeeplinkParser fed the object's
            // serialized text; an absent object leaves its field unset.
            JSONObject deeplinkObj = jsonDetails.optJSONObject("deeplink");
            if (deeplinkObj != null) {
                details.deeplink = new DeeplinkParser().parse(deeplinkObj.toString());
            }

            JSONObject marketDeeplinkObj = jsonDetails.optJSONObject("market_deeplink");
            if (marketDeeplinkObj != null) {
                details.marketDeeplink = new DeeplinkParser().parse(marketDeeplinkObj.toString());
            }

            JSONObject rewardBarObj = jsonDetails.optJSONObject("reward_toast_bar");
            if (rewardBarObj != null) {
                String rewardBarStr = rewardBarObj.toString();
                RewardToastBar bar = new RewardToastBar();
                JSONObject jsonBar = new JSONObject(rewardBarStr);
                // Defaults when absent: appear_time 5, duration 10, aspect_ratio 0.75 and
                // toast_duration 3.5.
                bar.appearTime = jsonBar.optInt("appear_time", 5);
                bar.duration = jsonBar.optInt("duration", 10);
                jsonBar.optBoolean("show_close", true);
                bar.barType = jsonBar.optInt("bar_type");
                bar.barUrl = jsonBar.optString("bar_url");
                bar.toastContent = jsonBar.optString("toast_content");
                bar.aspectRatio = (float) jsonBar.optDouble("aspect_ratio", 0.75f);
                bar.toastDuration = (float) jsonBar.optDouble("toast_duration", 3.5f);
                // The two tracking lists follow the same null-versus-empty rule as the adm URL
                // lists.
                JSONArray toastShowTrackingArray = jsonBar.optJSONArray("toast_show_tracking");
                if (toastShowTrackingArray != null) {
                    List<String> urls = new ArrayList<>();
                    for (int i = 0; i < toastShowTrackingArray.length(); i++) {
                        urls.add(toastShowTrackingArray.getString(i));
                    }
                    bar.toastShowTracking = urls;
                }
                JSONArray deeplinkTrackingArray = jsonBar.optJSONArray("deeplink_tracking");
                if (deeplinkTrackingArray != null) {
                    List<String> urls = new ArrayList<>();
                    for (int i = 0; i < deeplinkTrackingArray.length(); i++) {
                        urls.add(deeplinkTrackingArray.getString(i));
                    }
                    bar.deeplinkTracking = urls;
                }
                details.rewardToastBar = bar;
            }

            JSONObject videoObj = jsonDetails.optJSONObject("video");
            if (videoObj != null) {
                String videoStr = videoObj.toString();
                VideoData data = new VideoData();
                JSONObject jsonVideo = new JSONObject(videoStr);
                // skipoffset and cache_type default to 0, and src and firstFrame to empty strings.
                data.skipOffset = jsonVideo.optInt("skipoffset");
                jsonVideo.optInt("duration");
                data.src = jsonVideo.optString("src");
                data.firstFrame = jsonVideo.optString("firstFrame");
                data.cacheType = jsonVideo.optInt("cache_type");
                // The seven progress lists, from start to pause, each stay null when absent and
                // are empty for an empty array.
                JSONArray startArray = jsonVideo.optJSONArray("start");
                if (startArray != null) {
                    List<String> urls = new ArrayList<>();
                    for (int i = 0; i < startArray.length(); i++) {
                        urls.add(startArray.getString(i));
                    }
                    data.start = urls;
                }
                JSONArray firstQuartileArray = jsonVideo.optJSONArray("firstQuartile");
                if (firstQuartileArray != null) {
                    List<String> urls = new ArrayList<>();
                    for (int i = 0; i < firstQuartileArray.length(); i++) {
                        urls.add(firstQuartileArray.getString(i));
                    }
                    data.firstQuartile = urls;
                }
                JSONArray midpointArray = jsonVideo.optJSONArray("midpoint");
                if (midpointArray != null) {
                    List<String> urls = new ArrayList<>();
                    for (int i = 0; i < midpointArray.length(); i++) {
                        urls.add(midpointArray.getString(i));
                    }
                    data.midpoint = urls;
                }
                JSONArray thirdQuartileArray = jsonVideo.optJSONArray("thirdQuartile");
                if (thirdQuartileArray != null) {
                    List<String> urls = new ArrayList<>();
                    for (int i = 0; i < thirdQuartileArray.length(); i++) {
                        urls.add(thirdQuartileArray.getString(i));
                    }
                    data.thirdQuartile = urls;
                }
                JSONArray completeArray = jsonVideo.optJSONArray("complete");
                if (completeArray != null) {
                    List<String> urls = new ArrayList<>();
                    for (int i = 0; i < completeArray.length(); i++) {
                        urls.add(completeArray.getString(i));
                    }
                    data.complete = urls;
                }
                JSONArray resumeArray = jsonVideo.optJSONArray("resume");
                if (resumeArray != null) {
                    List<String> urls = new ArrayList<>();
                    for (int i = 0; i < resumeArray.length(); i++) {
                        urls.add(resumeArray.getString(i));
                    }
                    data.resume = urls;
                }
                JSONArray pauseArray = jsonVideo.optJSONArray("pause");
                if (pauseArray != null) {
                    List<String> urls = new ArrayList<>();
                    for (int i = 0; i < pauseArray.length(); i++) {
                        urls.add(pauseArray.getString(i));
                    }
                    data.pause = urls;
                }
                details.video = data;
            }

            // use_template defaults to false and template to 0.
            details.useTemplate = jsonDetails.optBoolean("use_template");
            details.template = jsonDetails.optInt("template");
            JSONArray clickthroughResourceArray = jsonDetails.optJSONArray("clickthrough_resource");
            // resources stays null when the key is absent; otherwise it is a list, possibly empty.
            List<AdResource> resources = null;
            if (clickthroughResourceArray != null) {
                resources = new ArrayList<>();
                try {
                    for (int i = 0; i < clickthroughResourceArray.length(); i++) {
                        // An element that is not an object throws here and is caught outside the
                        // loop. That catch discards the whole list as null, including entries
                        // already collected.
                        JSONObject entry = clickthroughResourceArray.getJSONObject(i);
                        AdResource resource = null;
                        // A missing url or key skips only this entry.
                        try {
                            String url = entry.getString("url");
                            String key = entry.getString("key");
                            String mime = entry.optString("mime");
                            // With no mime given, the type is looked up by the URL's file
                            // extension in UrlUtil.mimeTypes. For example, a URL ending in
                            // banner.png looks up "png", and an extension the map lacks leaves
                            // mime null.
                            if (TextUtils.isEmpty(mime)) {
                                String mimeType = null;
                                String ext = MimeTypeMap.getFileExtensionFromUrl(url);
                                if (ext != null) {
                                    mimeType = UrlUtil.mimeTypes.get(ext);
                                }
                                mime = mimeType;
                            }
                            // An empty url string passes getString but is dropped here.
                            if (!TextUtils.isEmpty(url)) {
                                resource = new AdResource(url, key, mime);
                            }
                        } catch (JSONException e) {
                            // a malformed entry is skipped
                        }
                        if (resource != null) {
                            resources.add(resource);
                        }
                    }
                } catch (JSONException e) {
                    resources = null;
                }
            }
            details.clickthroughResources = resources;

            // Unlike the URL lists above, tracking and leave are always non-null lists here, empty
            // when absent.
            JSONObject deferredDeeplinkObj = jsonDetails.optJSONObject("deferred_deeplink");
            if (deferredDeeplinkObj != null) {
                String deferredDeeplinkString = deferredDeeplinkObj.toString();
                JSONObject jDeferredDeeplink = new JSONObject(deferredDeeplinkString);
                String uri = jDeferredDeeplink.optString("uri");
                String bundle = jDeferredDeeplink.optString("bundle");
                List<String> tracking = new ArrayList<>();
                JSONArray jTracking = jDeferredDeeplink.optJSONArray("tracking");
                if (jTracking != null) {
                    for (int i = 0; i < jTracking.length(); i++) {
                        tracking.add(jTracking.getString(i));
                    }
                }
                List<String> leave = new ArrayList<>();
                JSONArray jLeave = jDeferredDeeplink.optJSONArray("leave");
                if (jLeave != null) {
                    for (int i = 0; i < jLeave.length(); i++) {
                        leave.add(jLeave.getString(i));
                    }
                }
                // Both windows default to 1000 when missing.
                long leaveDetectWindow = jDeferredDeeplink.optLong("leave_detect_window", 1000);
                long leaveFireWindow = jDeferredDeeplink.optLong("leave_fire_window", 1000);
                DeferredDeeplink deferredDeeplink = new DeferredDeeplink(uri, bundle,
                        tracking, leave, leaveDetectWindow, leaveFireWindow);
                details.deferredDeeplink = deferredDeeplink;
            }

            JSONObject mediaOpenDataObj = jsonDetails.optJSONObject("media_open_data");
            // The map is built even without media_open_data, so it always ends up holding the six
            // m_ keys added below.
            Map<String, Object> mediaOpenData = new LinkedHashMap<>();
            if (mediaOpenDataObj != null) {
                Iterator<String> keys = mediaOpenDataObj.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Values are stored as org.json holds them, so nested objects, arrays and
                    // JSONObject.NULL pass through unconverted.
                    Object value = mediaOpenDataObj.opt(key);
                    mediaOpenData.put(key, value);
                }
            }
            // The m_ entries are written after the server keys. A server key with the same name is
            // therefore overwritten, but it keeps its original place in the LinkedHashMap order.
            mediaOpenData.put("m_title", details.title);
            mediaOpenData.put("m_desc", details.desc);
            mediaOpenData.put("m_icon_url", details.icon);
            mediaOpenData.put("m_image_url", details.image);
            // An adm without a "video" object keeps the empty default VideoData, so these are null.
            mediaOpenData.put("m_video_url", details.video.src);
            mediaOpenData.put("m_video_cover_image_url", details.video.firstFrame);
            details.mediaOpenData = mediaOpenData;

            details.clickthroughLoader = jsonDetails.optString("clickthrough_loader");
            details.rewardHtmlLoader = jsonDetails.optString("reward_html_loader");

            // Parsed by the same rules as clickthrough_resource: a bad entry is skipped, and a
            // non-object element turns the whole list into null.
            JSONArray rewardHtmlResourceArray = jsonDetails.optJSONArray("reward_html_resources");
            List<AdResource> rewardHtmlResources = null;
            if (rewardHtmlResourceArray != null) {
                rewardHtmlResources = new ArrayList<>();
                try {
                    for (int i = 0; i < rewardHtmlResourceArray.length(); i++) {
                        JSONObject entry = rewardHtmlResourceArray.getJSONObject(i);
                        AdResource resource = null;
                        try {
                            String url = entry.getString("url");
                            String key = entry.getString("key");
                            String mime = entry.optString("mime");
                            if (TextUtils.isEmpty(mime)) {
                                String mimeType = null;
                                String ext = MimeTypeMap.getFileExtensionFromUrl(url);
                                if (ext != null) {
                                    mimeType = UrlUtil.mimeTypes.get(ext);
                                }
                                mime = mimeType;
                            }
                            if (!TextUtils.isEmpty(url)) {
                                resource = new AdResource(url, key, mime);
                            }
                        } catch (JSONException e) {
                            // a malformed entry is skipped
                        }
                        if (resource != null) {
                            rewardHtmlResources.add(resource);
                        }
                    }
                } catch (JSONException e) {
                    rewardHtmlResources = null;
                }
            }
            details.rewardHtmlResources = rewardHtmlResources;
            ad.details = details;
        }
        // config is read whether or not property or adm existed; a missing config object is passed
        // as null together with ConfigManager's current config.
        JSONObject configObj = jsonObject.optJSONObject("config");
        ConfigParser config = new ConfigParser(configObj, ConfigManager.getInstance().getConfig());
        ad.config = config;
        return ad;
    }
}
