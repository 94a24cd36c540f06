/*
 * Turns a camera's XML self-timer reply into a CameraGeneralSetting. A SELF_TIMER start tag opens
 * a fresh GSetting. The text inside that tag becomes its self-timer status. The matching end tag
 * hands the GSetting to the response and clears the in-progress state.
 */
package com.BelreVo.smartphone.parser;

import com.BelreVo.smartphone.pojo.CameraGeneralSetting;
import com.BelreVo.smartphone.pojo.GSetting;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetSelfTimerSettingParser extends BaseParser<CameraGeneralSetting> {

    private static final String TAG_SELFTIMER  ="SELF_TIMER";//xml self-timer tag 定义
    private static final String TAG_SOUND = "Sound";
    private static final String TAG_TV_SYSTEM = "TVSystem";
    
    
    private String selftimer;
    private String sound;

    /**
     * Holds the setting being filled; set at a SELF_TIMER start tag and nulled again at its end
     * tag.
     */
    private GSetting gSetting;

    private CameraGeneralSetting response = new CameraGeneralSetting();
    
   
    boolean inGSetting = false;

   


    @Override
    protected void onElementStart(String uri, String localName, String qName, Attributes attributes) throws SAXException {

        // setting
        if (TAG_SELFTIMER.equals(localName)) {
        	gSetting = new GSetting();
            inGSetting = true;
        }
    }

    @Override
    protected void onCharacters(char[] ch, int start, int length) throws SAXException {
        //selftimer
        if (TAG_SELFTIMER.equals(currentTag)) {
            selftimer = getStringValue(ch, start, length);
            if (inGSetting)
                gSetting.setSelfTimerStatus(selftimer);
        } 
    }

    @Override
    protected void onElementEnd(String uri, String localName, String qName) throws SAXException {
        if (TAG_SELFTIMER.equals(localName) && inGSetting) {
                // For <SELF_TIMER>ON</SELF_TIMER>, the GSetting holding status ON is passed here;
                // a later SELF_TIMER element would go through this same setter again with its own
                // GSetting.
                response.setCameraGeneralSetting(gSetting);
                gSetting = null;
                inGSetting = false;
        }
    }


    @Override
    protected CameraGeneralSetting getResponse() {
        return response;
    }

}
