/*
 * Builds a VideoInfo from a camera's XML video listing. Each List element is one video: its start
 * tag creates a Video and raises inVideoInfo. The Name, Length, Size, Resolution, Thumbnail, URI
 * and Time text then fill that Video through onCharacters. The List end tag appends the Video to
 * the response's video list and resets the state. A TotalVideo value is written straight to the
 * response, whether or not it sits inside a List.
 */
package com.BelreVo.smartphone.parser;

import com.BelreVo.smartphone.pojo.Video;
import com.BelreVo.smartphone.pojo.VideoInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetVideoListParser extends BaseParser<VideoInfo> {

    private static final String TAG = "parser";
    private static final String TAG_VIDEO_INFO = "List";//xml video info tag 定义
    private static final String TAG_TOTALVIDEO  ="TotalVideo";
    private static final String TAG_NAME = "Name";
    private static final String TAG_LENGTH = "Length";
    private static final String TAG_SIZE = "Size";
    private static final String TAG_RESOLUTION = "Resolution";
    private static final String TAG_THUMBNAIL = "Thumbnail";
    private static final String TAG_URI = "URI";
    private static final String TAG_TIME = "Time";

    
    private int totalVideo;
    private String name;
    private String length;
    private String size;
    private String resolution;
    private String thumbnail;
    private String uri;
    private String time;

    
    /**
     * Video under construction; set at a List start tag and nulled at its end, so it exists only
     * while inVideoInfo is true.
     */
    private Video video;

    private VideoInfo response = new VideoInfo();
    
   
    boolean inVideoInfo = false;

   


    @Override
    protected void onElementStart(String uri, String localName, String qName, Attributes attributes) throws SAXException {

        if (TAG_VIDEO_INFO.equals(localName)) {
        	video = new Video();
            inVideoInfo = true;
        }
    }

    @Override
    protected void onCharacters(char[] ch, int start, int length) throws SAXException {
        if (TAG_TOTALVIDEO.equals(currentTag)) {
            // TotalVideo is read as an int and, unlike the per-video fields, needs no open List to
            // be stored.
            totalVideo = getIntValue(ch, start, length);
            response.setTotalVideo(totalVideo);
        } else if (TAG_NAME.equals(currentTag)) {
            name = getStringValue(ch, start, length);
            if (inVideoInfo)
            	video.setName(name);
        } else if (TAG_LENGTH.equals(currentTag)) {
            // The explicit this is needed because the length parameter, the character count,
            // shadows the field of the same name.
            this.length = getStringValue(ch, start, length);
            if (inVideoInfo)
            	video.setLength(this.length);
        } else if (TAG_SIZE.equals(currentTag)) {
            size = getStringValue(ch, start, length);
            if (inVideoInfo)
            	video.setSize(size);
        } else if (TAG_RESOLUTION.equals(currentTag)) {
            resolution = getStringValue(ch, start, length);
            if (inVideoInfo)
            	video.setResolution(resolution);
        } else if (TAG_THUMBNAIL.equals(currentTag)) {
            thumbnail = getStringValue(ch, start, length);
            if (inVideoInfo)
            	video.setThumbnail(thumbnail);
        } else if (TAG_URI.equals(currentTag)) {
            uri = getStringValue(ch, start, length);
            if (inVideoInfo)
            	video.setUri(uri);
        } else if (TAG_TIME.equals(currentTag)) {
            time = getStringValue(ch, start, length);
            if (inVideoInfo)
            	video.setTime(time);
        } 
    }

    @Override
    protected void onElementEnd(String uri, String localName, String qName) throws SAXException {
        if (TAG_VIDEO_INFO.equals(localName)) {
                // For <List><Name>a.mp4</Name><Size>1024</Size></List>, this appends one Video
                // with name a.mp4 and size 1024, and leaves its other fields as the Video
                // constructor set them.
                response.getVideoList().add(video);
                video = null;
                inVideoInfo = false;
        }
    }

    @Override
    protected VideoInfo getResponse() {
        return response;
    }
}
