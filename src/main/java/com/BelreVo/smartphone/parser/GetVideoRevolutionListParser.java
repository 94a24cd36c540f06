/*
 * Fills a VideoRList with video resolution entries from a camera's XML reply. Unlike the
 * List-based parsers, an entry is bounded by its own fields. The Vindex start tag creates a
 * VideoRevolution. The Vindex, String and IconUrl text fill its index, name and icon URL. The
 * IconUrl end tag appends the entry to the response list and resets the state.
 */
package com.BelreVo.smartphone.parser;

import com.BelreVo.smartphone.pojo.VideoRList;
import com.BelreVo.smartphone.pojo.VideoRevolution;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetVideoRevolutionListParser extends BaseParser<VideoRList> {

    private static final String TAG_VIDEO_RESOLUTION_INFO = "List";//xml video info tag 定义
    private static final String TAG_VIDEO_INDEX  ="Vindex";
    private static final String TAG_VIDEO_NAME = "String";
    private static final String TAG_VIDEO_ICON = "IconUrl";
    
    private int index;
    private String name;
    private String iconUrl;
    
    private VideoRevolution videoResolution;

    private VideoRList response = new VideoRList();
    
   
    /**
     * True from a Vindex start tag until the next IconUrl end tag; the entry setters run only
     * while it is set.
     */
    boolean inVideoResolutionInfo = false;

   


    @Override
    protected void onElementStart(String uri, String localName, String qName, Attributes attributes) throws SAXException {

        // each entry starts with its index tag
        if (TAG_VIDEO_INDEX.equals(localName)) {
        	videoResolution = new VideoRevolution();
            inVideoResolutionInfo = true;
        }
    }

    @Override
    protected void onCharacters(char[] ch, int start, int length) throws SAXException {
        if (TAG_VIDEO_INDEX.equals(currentTag)) {
            // Vindex text is read as an int; for
            // <Vindex>2</Vindex><String>1080P</String><IconUrl>u</IconUrl> the entry gets index 2,
            // name 1080P and icon URL u, then is appended when IconUrl closes.
            index = getIntValue(ch, start, length);
            if (inVideoResolutionInfo)
            	videoResolution.setVideoRIndex(index);
        } else if (TAG_VIDEO_NAME.equals(currentTag)) {
            name = getStringValue(ch, start, length);
            if (inVideoResolutionInfo)
            	videoResolution.setVideoRName(name);
        } else if (TAG_VIDEO_ICON.equals(currentTag)) {
            iconUrl = getStringValue(ch, start, length);
            if (inVideoResolutionInfo)
            	videoResolution.setVideoRIconUrl(iconUrl);
        } 
    }

    @Override
    protected void onElementEnd(String uri, String localName, String qName) throws SAXException {
        // each entry ends with its icon tag
        if (TAG_VIDEO_ICON.equals(localName)) {
                response.getVideoResolutionList().add(videoResolution);
                videoResolution = null;
                inVideoResolutionInfo = false;
        }
    }

    @Override
    protected VideoRList getResponse() {
        return response;
    }
}
