/*
 * Feeds ad JSON through AdResponseParser.parseAd and checks the AdData it builds. The tests cover
 * a full ad's fields, defaults for absent ones, skipping of bad resource entries and failure on
 * malformed input. Test JSON uses single quotes that parse swaps for double quotes, and a nested
 * escaped single quote becomes an escaped double quote. That is how each prelaunch action arrives
 * as a JSON string holding an object.
 */
package com.velrovo.naga.plugin.ads.core.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.velrovo.naga.plugin.ads.data.model.AdData;
import com.velrovo.naga.plugin.ads.data.model.AdDetails;
import com.velrovo.naga.plugin.ads.data.model.ConfigRules;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdResponseParserTest {

    final ConfigRules rules = new ConfigRules();

    AdData parse(String json) throws JSONException {
        // Every single quote becomes a double quote, so a test string cannot hold an apostrophe as
        // text.
        return new AdResponseParser(rules).parseAd(json.replace('\'', '"'));
    }

    @Test
    public void parsesAFullAd() throws Exception {
        AdData ad = parse("{'price':1.5,'property':{'style':3,'interstitial_style':4},'config':{'x':1},"
                + "'adm':{'title':'T','reward_item':'coin','end_card_url':'http://h/e','close_track':'http://h/c1,http://h/c2',"
                + "'prelaunch_actions':['{\\'type\\':1,\\'uri\\':\\'app://x\\'}'],'deeplink':{'uri':'app://d'},"
                + "'media_open_data':{'k':'v','m_title':'server'},'video':{'src':'http://h/v.mp4','start':['http://h/s']}}}");
        // The ad keeps the very ConfigRules instance given to the parser.
        assertSame(rules, ad.configRules);
        assertEquals(1.5, ad.price, 0);
        // style 3 is taken as given even though interstitial_style is 4; the defaults test shows
        // interstitial_style fills in only when style is absent.
        assertEquals(3, ad.property.style);
        assertEquals(1, ad.config.adConfig.getInt("x"));
        AdDetails d = ad.details;
        assertEquals("coin", d.rewardItem);
        assertEquals("http://h/e", d.endCardUrl);
        // close_track is one comma-separated string, split into a list.
        assertEquals(Arrays.asList("http://h/c1", "http://h/c2"), d.closeTrack);
        // Each prelaunch action is a JSON string parsed a second time into an object.
        assertEquals("app://x", d.prelaunchActions.get(0).uri);
        assertEquals("app://d", d.deeplink.uri);
        assertEquals(Arrays.asList("http://h/s"), d.video.start);
        // The server's keys come first, in their order, and the other m_ keys follow; m_title
        // keeps the place the server gave it.
        assertEquals(Arrays.asList("k", "m_title", "m_desc", "m_icon_url", "m_image_url", "m_video_url",
                "m_video_cover_image_url"), Arrays.asList(d.mediaOpenData.keySet().toArray()));
        // The server's m_title value is replaced by the ad title T, and m_video_url is filled from
        // the video src.
        assertEquals("T", d.mediaOpenData.get("m_title"));
        assertEquals("http://h/v.mp4", d.mediaOpenData.get("m_video_url"));
    }

    @Test
    public void defaultsAndAMissingVideo() throws Exception {
        AdData ad = parse("{'property':{'interstitial_style':4},'adm':{}}");
        // An absent price is NaN, not zero.
        assertTrue(Double.isNaN(ad.price));
        assertEquals(-1, ad.property.etime);
        assertEquals(2, ad.property.autoplay);
        assertEquals(4, ad.property.style);
        assertEquals(2, ad.details.orientation);
        assertTrue(ad.details.autoInstall);
        assertEquals(1.0f, ad.details.rewardCloseMagnification, 0);
        assertTrue(ad.details.closeTrack.isEmpty());
        assertNull(ad.details.images);
        assertNull(ad.details.mediaOpenData.get("m_video_url"));
        assertNull(ad.config.adConfig);
        // Without either style field, style is 0.
        assertEquals(0, parse("{'property':{}}").property.style);
        // No adm means no details at all.
        assertNull(parse("{}").details);
    }

    @Test
    public void badResourceEntriesAreSkippedAndABrokenListDropped() throws Exception {
        AdData ad = parse("{'adm':{'clickthrough_resource':[{'url':'http://h/a.js','key':'a'},{'key':'nourl'},"
                + "{'url':'','key':'empty'},{'url':'http://h/b.png','key':'b'},{'url':'http://h/c','key':'c','mime':'text/x'}],"
                + "'reward_html_resources':[{'url':'http://h/a.js','key':'a'},'text']}}");
        // Of the five entries, the one without a url and the one with an empty url are dropped.
        assertEquals(3, ad.details.clickthroughResources.size());
        // A .js URL gets an inferred mime; the .png stays null and an explicit mime is kept.
        assertEquals("application/x-javascript", ad.details.clickthroughResources.get(0).mime);
        assertNull(ad.details.clickthroughResources.get(1).mime);
        assertEquals("text/x", ad.details.clickthroughResources.get(2).mime);
        // One non-object entry discards the whole list instead of being skipped.
        assertNull(ad.details.rewardHtmlResources);
    }

    @Test
    public void malformedInputFails() {
        // A truncated document and a prelaunch action with no uri each throw JSONException.
        for (String json : new String[]{"{'adm':", "{'adm':{'prelaunch_actions':['{\\'type\\':1}']}}"}) {
            try {
                parse(json);
                fail(json);
            } catch (JSONException expected) {
            }
        }
    }
}
