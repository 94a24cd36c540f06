/*
 * Reads the resolution, light, night mode, slow motion, time lapse and self timer options of a C
 * series settings reply into one GSetting, wrapped in a CxxGeneralSetting. Each value is the text
 * as sent.
 */
package com.BelreVo.smartphone.parser;

import com.BelreVo.smartphone.pojo.CxxGeneralSetting;
import com.BelreVo.smartphone.pojo.GSetting;

import org.xml.sax.SAXException;

/**
 * The C series items of a CameraSetting reply, under the tags CameraSetup takes them. A reply
 * asked for fewer items leaves the others unset.
 */
public class GetCxxGeneralSettingParser extends BaseParser<CxxGeneralSetting> {

    private static final String TAG_RESOLUTION = "RESOLUTION";
    private static final String TAG_LIGHT = "LIGHT";
    private static final String TAG_NIGHT_MODE = "NIGHT_MODE";
    private static final String TAG_SLOW_MOTION = "SLOW_MOTION";
    private static final String TAG_TIME_LAPSE = "TIME_LAPSE";
    /**
     * Stored with setSelf_timer. GSetting's setSelfTimerStatus writes the same field, so either
     * path leaves the value readable through getSelf_timer.
     */
    private static final String TAG_SELF_TIMER = "SELF_TIMER";

    private GSetting gSetting = new GSetting();

    private CxxGeneralSetting response = new CxxGeneralSetting();

    public GetCxxGeneralSettingParser() {
        // Linking the GSetting here means the wrapper returned by getResponse reflects every value
        // set during parsing.
        response.setCxxGeneralSetting(gSetting);
    }

    @Override
    protected void onCharacters(char[] ch, int start, int length) throws SAXException {
        // Each tag maps to one underscore-named GSetting setter. A repeated tag overwrites its
        // field, so the last occurrence in the reply is the one kept.
        if (TAG_RESOLUTION.equals(currentTag)) {
            gSetting.setResolution(getStringValue(ch, start, length));
        } else if (TAG_LIGHT.equals(currentTag)) {
            gSetting.setLight(getStringValue(ch, start, length));
        } else if (TAG_NIGHT_MODE.equals(currentTag)) {
            gSetting.setNight_mode(getStringValue(ch, start, length));
        } else if (TAG_SLOW_MOTION.equals(currentTag)) {
            gSetting.setSlow_motion(getStringValue(ch, start, length));
        } else if (TAG_TIME_LAPSE.equals(currentTag)) {
            gSetting.setTime_lapse(getStringValue(ch, start, length));
        } else if (TAG_SELF_TIMER.equals(currentTag)) {
            gSetting.setSelf_timer(getStringValue(ch, start, length));
        }
    }

    @Override
    protected CxxGeneralSetting getResponse() {
        return response;
    }
}
