/*
 * Collects the clock fields Year through Minute from a time reply into one GSetting, wrapped in a
 * CameraTimeSetting. Values stay as the camera's text, so converting them to numbers is up to the
 * reader, and a missing element leaves its field null.
 */
package com.BelreVo.smartphone.parser;

import com.BelreVo.smartphone.pojo.CameraTimeSetting;
import com.BelreVo.smartphone.pojo.GSetting;

import org.xml.sax.SAXException;

/**
 * The camera's clock, as the Time element CameraSetup takes: Year, Month (1 to 12), Day, Hour,
 * Minute.
 */
public class GetCameraTimeSettingParser extends BaseParser<CameraTimeSetting> {

    private static final String TAG_YEAR = "Year";
    private static final String TAG_MONTH = "Month";
    private static final String TAG_DAY = "Day";
    private static final String TAG_HOUR = "Hour";
    private static final String TAG_MINUTE = "Minute";

    /**
     * Shared with the response from construction onward, so getResponse always returns a wrapper
     * around this object.
     */
    private GSetting gSetting = new GSetting();

    private CameraTimeSetting response = new CameraTimeSetting();

    public GetCameraTimeSettingParser() {
        response.setCameraTimeSetting(gSetting);
    }

    @Override
    protected void onCharacters(char[] ch, int start, int length) throws SAXException {
        // Only these five tags are read; the text of any other element is dropped.
        if (TAG_YEAR.equals(currentTag)) {
            gSetting.setYear(getStringValue(ch, start, length));
        } else if (TAG_MONTH.equals(currentTag)) {
            gSetting.setMonth(getStringValue(ch, start, length));
        } else if (TAG_DAY.equals(currentTag)) {
            gSetting.setDay(getStringValue(ch, start, length));
        } else if (TAG_HOUR.equals(currentTag)) {
            gSetting.setHour(getStringValue(ch, start, length));
        } else if (TAG_MINUTE.equals(currentTag)) {
            gSetting.setMinute(getStringValue(ch, start, length));
        }
    }

    @Override
    protected CameraTimeSetting getResponse() {
        return response;
    }
}
