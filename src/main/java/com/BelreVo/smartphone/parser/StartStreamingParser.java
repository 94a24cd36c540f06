/*
 * Copies the video and audio stream links from a camera's XML start-streaming reply into a
 * StreamingInfo. Text inside videoLink or audioLink goes straight to the matching response setter;
 * text in any other tag is ignored.
 */
package com.BelreVo.smartphone.parser;

import com.BelreVo.smartphone.pojo.StreamingInfo;

import org.xml.sax.SAXException;

public class StartStreamingParser extends BaseParser<StreamingInfo> {

    private static final String TAG = "parser";
    private static final String TAG_VIDEOLINK= "videoLink";//xml video info tag 定义
    private static final String TAG_AUDIOLINK = "audioLink";
    
    
    private String videoLink, audioLink;
    private StreamingInfo response = new StreamingInfo();

    @Override
    protected void onCharacters(char[] ch, int start, int length) throws SAXException {
        // Tag names match case-sensitively, so a VideoLink tag would not match videoLink.
        if (TAG_VIDEOLINK.equals(currentTag)) {
            videoLink = getStringValue(ch, start, length);
            response.setVideoLink(videoLink);
        } else if (TAG_AUDIOLINK.equals(currentTag)) {
            audioLink = getStringValue(ch, start, length);
            response.setAudioLink(audioLink);
        }
    }

    @Override
    protected StreamingInfo getResponse() {
        return response;
    }

}
