/*
 * Turns the camera's AP mode XML reply into one APModeInfo2 by tracking which container element is
 * open. onElementStart opens a Site or an AP2, or raises the APList flag. Text from onCharacters
 * and the empty-value reset both go through setValue. onElementEnd then appends the finished Site
 * or AP2 to the response's lists. setValue picks its target by checking for an open AP first, then
 * the APList flag, then an open Site, so the same tag name lands in different places depending on
 * nesting, and text outside all three containers is dropped.
 */
package com.BelreVo.smartphone.parser;

import com.BelreVo.smartphone.pojo.AP2;
import com.BelreVo.smartphone.pojo.APModeInfo2;
import com.BelreVo.smartphone.pojo.Site;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import java.util.ArrayList;

/**
 * The AP mode reply, laid out as the CloudSetting that the setup screen saves: one element per
 * cloud site (Ustream, Sensr, Yoics) in reply order, and an APList with its STATUS and AP
 * entries. An element that opens sets its value to "" first, so an empty element reads as ""
 * rather than null.
 */
public class GetAPModeSettingParser extends BaseParser<APModeInfo2> {

    /**
     * Each of the three site tags starts a fresh Site when it opens and appends that Site when it
     * closes, so a reply with Ustream, Sensr and Yoics gives a site list of three in document
     * order.
     */
    private static final String TAG_USTREAM = "Ustream";
    private static final String TAG_SENSR = "Sensr";
    private static final String TAG_YOICS = "Yoics";
    private static final String TAG_AP_LIST = "APList";
    private static final String TAG_AP = "AP";

    private static final String TAG_NEW = "NEW";
    private static final String TAG_STATUS = "STATUS";
    private static final String TAG_USERNAME = "USERNAME";
    private static final String TAG_EMAIL = "EMAIL";
    private static final String TAG_PASSWORD = "PASSWORD";
    private static final String TAG_ACCESS_TOKEN = "ACCESS_TOKEN";
    private static final String TAG_MAC_KEY = "MAC_KEY";
    private static final String TAG_CREATED_AT = "CREATED_AT";
    private static final String TAG_CHANNEL_NAME = "CHANNEL_NAME";
    private static final String TAG_CHANNEL_ID = "CHANNEL_ID";
    private static final String TAG_CAMERA_NAME = "CAMERA_NAME";
    private static final String TAG_FTP_URL = "FTP_URL";
    private static final String TAG_FTP_USERNAME = "FTP_USERNAME";
    private static final String TAG_FTP_PASSWORD = "FTP_PASSWORD";
    private static final String TAG_TIME_ZONE = "TIME_ZONE";
    private static final String TAG_ACTIVE = "ACTIVE";
    private static final String TAG_SSID = "SSID";
    private static final String TAG_CIPHER = "CIPHER";
    private static final String TAG_CLOUD_ACTIVE = "CloudACTIVE";

    /**
     * The Site or AP2 being filled. Each is non-null only between its own start and end tags,
     * which is how setValue knows where a child value belongs.
     */
    private Site site;
    private AP2 ap;
    /**
     * True between the APList start and end tags. setValue consults it only when no AP is open, so
     * a STATUS directly under APList sets the AP status, while a STATUS inside an AP matches
     * nothing and is dropped.
     */
    boolean inAPList = false;

    /**
     * Created once per parser instance, so parsing a second reply with the same instance appends
     * to the same lists.
     */
    private APModeInfo2 response = new APModeInfo2();

    public GetAPModeSettingParser() {
        // The AP list starts empty rather than null, so a reply without an APList still yields a
        // list callers can iterate; the site list is created by APModeInfo2 itself.
        response.setAPList(new ArrayList<AP2>());
    }

    @Override
    protected void onElementStart(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (TAG_USTREAM.equals(localName) || TAG_SENSR.equals(localName) || TAG_YOICS.equals(localName)) {
            site = new Site();
        } else if (TAG_AP_LIST.equals(localName)) {
            inAPList = true;
        } else if (TAG_AP.equals(localName)) {
            ap = new AP2();
        } else {
            setValue(localName, "");
        }
    }

    @Override
    protected void onCharacters(char[] ch, int start, int length) throws SAXException {
        // currentTag is the element BaseParser records as current, and each text callback
        // overwrites whatever field that tag maps to under the present nesting.
        setValue(currentTag, getStringValue(ch, start, length));
    }

    @Override
    protected void onElementEnd(String uri, String localName, String qName) throws SAXException {
        if (TAG_USTREAM.equals(localName) || TAG_SENSR.equals(localName) || TAG_YOICS.equals(localName)) {
            // The Site is added even if none of its children matched, so an empty Sensr element
            // still appears in the list as a Site with every field null.
            response.getSiteList().add(site);
            site = null;
        } else if (TAG_AP_LIST.equals(localName)) {
            inAPList = false;
        } else if (TAG_AP.equals(localName)) {
            response.getAPList().add(ap);
            ap = null;
        }
    }

    /**
     * The order of checks decides where a tag lands. PASSWORD under an AP sets the AP's password,
     * and the same tag under a site sets the site's password, because the AP test runs first.
     */
    private void setValue(String tag, String value) {
        if (ap != null) {
            if (TAG_SSID.equals(tag)) {
                ap.setSSID(value);
            } else if (TAG_PASSWORD.equals(tag)) {
                ap.setPassword(value);
            } else if (TAG_CIPHER.equals(tag)) {
                ap.setCipher(value);
            } else if (TAG_CLOUD_ACTIVE.equals(tag)) {
                ap.setCloudActive(value);
            }
        } else if (inAPList) {
            if (TAG_STATUS.equals(tag)) {
                response.setAP_Status(value);
            }
        } else if (site != null) {
            if (TAG_NEW.equals(tag)) {
                site.setNew(value);
            } else if (TAG_STATUS.equals(tag)) {
                site.setStatus(value);
            } else if (TAG_USERNAME.equals(tag)) {
                site.setUsername(value);
            } else if (TAG_EMAIL.equals(tag)) {
                site.setEmail(value);
            } else if (TAG_PASSWORD.equals(tag)) {
                site.setPassword(value);
            } else if (TAG_ACCESS_TOKEN.equals(tag)) {
                site.setAccessToken(value);
            } else if (TAG_MAC_KEY.equals(tag)) {
                site.setMacKey(value);
            } else if (TAG_CREATED_AT.equals(tag)) {
                site.setCreatedAt(value);
            } else if (TAG_CHANNEL_NAME.equals(tag) || TAG_CAMERA_NAME.equals(tag)) {
                site.setCName(value);
            } else if (TAG_CHANNEL_ID.equals(tag)) {
                site.setChID(value);
            } else if (TAG_FTP_URL.equals(tag)) {
                site.setFTPUrl(value);
            } else if (TAG_FTP_USERNAME.equals(tag)) {
                site.setFTPAcc(value);
            } else if (TAG_FTP_PASSWORD.equals(tag)) {
                site.setFTPPas(value);
            } else if (TAG_TIME_ZONE.equals(tag)) {
                site.setTime_Zone(value);
            } else if (TAG_ACTIVE.equals(tag)) {
                site.setActive(value);
            }
        }
    }

    @Override
    protected APModeInfo2 getResponse() {
        return response;
    }
}
