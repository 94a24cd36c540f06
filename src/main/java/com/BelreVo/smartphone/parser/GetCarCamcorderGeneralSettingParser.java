/*
 * Reads the car camcorder options of a settings reply into one GSetting, wrapped in a
 * CarCamcorderGeneralSetting. Each option's text is stored as sent, under the upper-case
 * underscore tags listed here. Options absent from the reply keep null, as do all non-car fields
 * of the GSetting.
 */
package com.BelreVo.smartphone.parser;

import com.BelreVo.smartphone.pojo.CarCamcorderGeneralSetting;
import com.BelreVo.smartphone.pojo.GSetting;

import org.xml.sax.SAXException;

/**
 * The car camcorder items of a CameraSetting reply, under the tags CameraSetup takes them.
 */
public class GetCarCamcorderGeneralSettingParser extends BaseParser<CarCamcorderGeneralSetting> {

    private static final String TAG_AUTO_RECORDING = "AUTO_RECORDING";
    private static final String TAG_MOTION_DETECTOR = "MOTION_DETECTOR";
    /**
     * Fills GSetting's voiceRecording. The status parser reads a differently cased VoiceRecording
     * tag into CameraStatus instead.
     */
    private static final String TAG_VOICE_RECORDING = "VOICE_RECORDING";
    private static final String TAG_RECORD_INTERVAL = "RECORD_INTERVAL";
    /**
     * Stored through setDelayedShutdown, so the tag name and the GSetting field name differ.
     */
    private static final String TAG_DELAY_SHUTDOWN = "DELAY_SHUTDOWN";

    private GSetting gSetting = new GSetting();

    private CarCamcorderGeneralSetting response = new CarCamcorderGeneralSetting();

    public GetCarCamcorderGeneralSettingParser() {
        // Done in the constructor so the wrapper never holds null, even for a reply that contains
        // none of these tags.
        response.setCarCamGeneralSetting(gSetting);
    }

    @Override
    protected void onCharacters(char[] ch, int start, int length) throws SAXException {
        if (TAG_AUTO_RECORDING.equals(currentTag)) {
            gSetting.setAutoRecording(getStringValue(ch, start, length));
        } else if (TAG_MOTION_DETECTOR.equals(currentTag)) {
            gSetting.setMotionDetector(getStringValue(ch, start, length));
        } else if (TAG_VOICE_RECORDING.equals(currentTag)) {
            gSetting.setVoiceRecording(getStringValue(ch, start, length));
        } else if (TAG_RECORD_INTERVAL.equals(currentTag)) {
            gSetting.setRecordInterval(getStringValue(ch, start, length));
        } else if (TAG_DELAY_SHUTDOWN.equals(currentTag)) {
            gSetting.setDelayedShutdown(getStringValue(ch, start, length));
        }
    }

    @Override
    protected CarCamcorderGeneralSetting getResponse() {
        return response;
    }
}
