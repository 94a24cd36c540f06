/*
 * Fills a single GSetting with the Sound and TVSystem text of a settings reply and returns it
 * wrapped in a CameraGeneralSetting; every other GSetting field stays null.
 */
package com.BelreVo.smartphone.parser;

import com.BelreVo.smartphone.pojo.CameraGeneralSetting;
import com.BelreVo.smartphone.pojo.GSetting;

import org.xml.sax.SAXException;

/**
 * The sound and TV system of a CameraSetting reply, under the tags CameraSetup takes them.
 */
public class GetCameraGeneralSettingParser extends BaseParser<CameraGeneralSetting> {

    private static final String TAG_SOUND = "Sound";
    private static final String TAG_TV_SYSTEM = "TVSystem";

    /**
     * Attached to the response in the constructor, so the returned wrapper always holds this same
     * GSetting and sees values as they are set.
     */
    private GSetting gSetting = new GSetting();

    private CameraGeneralSetting response = new CameraGeneralSetting();

    public GetCameraGeneralSettingParser() {
        response.setCameraGeneralSetting(gSetting);
    }

    @Override
    protected void onCharacters(char[] ch, int start, int length) throws SAXException {
        // Tags are compared exactly and case-sensitively; the text of any other element is
        // ignored.
        if (TAG_SOUND.equals(currentTag)) {
            gSetting.setSound(getStringValue(ch, start, length));
        } else if (TAG_TV_SYSTEM.equals(currentTag)) {
            gSetting.setTVSystem(getStringValue(ch, start, length));
        }
    }

    @Override
    protected CameraGeneralSetting getResponse() {
        return response;
    }
}
